/*
 * Kotlin Function0 whose invoke does nothing but return Unit; use the static INSTANCE rather than
 * creating new objects.
 */
package app.ui.callback;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class UnitLambda extends Lambda<Unit> implements Function0<Unit> {

	public final static UnitLambda INSTANCE = new UnitLambda();

	public UnitLambda() {
        super(0);
    }

    @Override
	public final Unit invoke() {
        return Unit.INSTANCE;
    }
}
