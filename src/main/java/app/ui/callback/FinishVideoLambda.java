/*
 * Kotlin Function0 that finishes the full-screen video activity on invoke and returns Unit.
 */
package app.ui.callback;

import com.belneno.juyuange.ui.MainActivityWithFullScreenWebVideo;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class FinishVideoLambda extends Lambda<Unit> implements Function0<Unit> {

    public final   MainActivityWithFullScreenWebVideo  video;

    public FinishVideoLambda(MainActivityWithFullScreenWebVideo mainVideo) {
        // The arity passed to the Lambda base class is 0, matching Function0's no-argument invoke.
        super(0);
        this.video=mainVideo;
    }

    @Override
    public final Unit invoke() {
        video.finish();
        return Unit.INSTANCE;
    }
}
