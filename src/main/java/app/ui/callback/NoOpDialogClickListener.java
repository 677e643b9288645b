/*
 * A stateless dialog click listener whose one shared instance ignores every click, for buttons
 * that need nothing beyond the dialog's default handling.
 */
package app.ui.callback;

import android.content.DialogInterface;

public final class NoOpDialogClickListener implements DialogInterface.OnClickListener {
    public static final NoOpDialogClickListener instance = new NoOpDialogClickListener();

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialog, int which) {
    }
}
