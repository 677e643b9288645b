package app.ui.callback;

/**
 * Shared stateless zero-argument callback that does nothing, so reuse INSTANCE.
 */
public final class UnitLambda extends j.l.c.k_2 implements j.l.b.a {

	public final static UnitLambda INSTANCE = new UnitLambda();

	public UnitLambda() {
        super(0);
    }

    @Override
	public final Object invoke() {
        return j.h_2.ʻ;
    }
}
