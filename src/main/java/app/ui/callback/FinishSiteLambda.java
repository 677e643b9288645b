/*
 * Kotlin no-argument function that finishes the single-site activity when invoked and returns
 * Unit, so Java code can pass it wherever a Function0 callback is expected.
 */
package app.ui.callback;

import com.belneno.juyuange.ui.MainActivityForSingleSite;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class FinishSiteLambda extends Lambda<Unit> implements Function0<Unit> {

    public final MainActivityForSingleSite site;

    public FinishSiteLambda(MainActivityForSingleSite mainSite) {
        super(0);
        this.site=mainSite;
    }

    @Override
	public final Unit invoke() {
        site.finish();
        return Unit.INSTANCE;
    }
}
