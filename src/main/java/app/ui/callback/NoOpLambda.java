package app.ui.callback;

/**
 * Shared stateless zero-argument callback with no effect, so reuse INSTANCE.
 */
public final class NoOpLambda extends j.l.c.k_2 implements j.l.b.a {

    public final static NoOpLambda INSTANCE = new NoOpLambda();

    public NoOpLambda() {super(0);}

    @Override
    public final Object invoke() {
        return j.h_2.ʻ;
    }
}
