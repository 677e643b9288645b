/*
 * Kotlin Function0 that does nothing and returns Unit; the shared INSTANCE serves wherever an
 * empty callback is needed.
 */
package app.ui.callback;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class NoOpLambda extends Lambda<Unit> implements Function0<Unit> {

    public final static NoOpLambda INSTANCE = new NoOpLambda();

    public NoOpLambda() {super(0);}

    @Override
    public final Unit invoke() {
        return Unit.INSTANCE;
    }
}
