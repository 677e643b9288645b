/*
 * Wraps a Kotlin function as a DialogInterface click listener; each click calls it once, and
 * neither the dialog nor the button index is used.
 */
package app.ui.dialog;

import android.content.DialogInterface;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class PositiveDialogClickListener implements DialogInterface.OnClickListener {

    public final Function0<Unit> action;

    public PositiveDialogClickListener(Function0<Unit> action) {
        this.action = action;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        action.invoke();
    }
}
