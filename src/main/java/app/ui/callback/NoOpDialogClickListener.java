package app.ui.callback;

import android.content.DialogInterface;

import com.belneno.juyuange.ui.MainActivityWithFullScreenWebVideo;

public final class NoOpDialogClickListener implements DialogInterface.OnClickListener {
    public static final NoOpDialogClickListener instance = new NoOpDialogClickListener();

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface $noName_0, int $noName_1) {
        int i = MainActivityWithFullScreenWebVideo.initialIndex;
    }
}
