package app.ui.callback;

import com.belneno.juyuange.ui.MainActivityWithFullScreenWebVideo;

/**
 * Zero-argument callback, where super(0) sets the arity, that finishes the full-screen video
 * activity.
 */
public final class FinishVideoLambda extends j.l.c.k_2 implements j.l.b.a {

    public final   MainActivityWithFullScreenWebVideo  video;

    public FinishVideoLambda(MainActivityWithFullScreenWebVideo mainVideo) {
        super(0);
        this.video=mainVideo;
    }

    @Override
    public final Object invoke() {
        video.finish();
        return j.h_2.ʻ;
    }
}
