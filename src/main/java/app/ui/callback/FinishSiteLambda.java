package app.ui.callback;

import com.belneno.juyuange.ui.MainActivityForSingleSite;

/**
 * Zero-argument callback, where super(0) sets the arity, that finishes the single-site activity.
 */
public final class FinishSiteLambda extends j.l.c.k_2 implements j.l.b.a {

    public final MainActivityForSingleSite site;

    public FinishSiteLambda(MainActivityForSingleSite mainSite) {
        super(0);
        this.site=mainSite;
    }

    @Override
	public final Object invoke() {
        site.finish();
        return j.h_2.ʻ;
    }
}
