/*
 * Runs one of two actions on a BaseActivity, chosen by the id fixed at construction. Id 0 opens
 * the system app-details settings page for the activity's own package, and id 1 shows the
 * activity's storage-permission-denied notice.
 */
package unnamed;

import android.content.Intent;
import android.net.Uri;

import com.belneno.juyuange.notification.ui.base.BaseActivity;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class AppSettingsAction extends Lambda<Unit> implements Function0<Unit> {
    public final Object activity;
    public final int switchId;

    @Override
    public final Unit invoke() {
        int id = this.switchId;
        if (id != 0) {
            if (id != 1) {
                // Ids other than 0 and 1 end in a NullPointerException.
                throw null;
            }
            BaseActivity baseActivity = (BaseActivity) this.activity;
            baseActivity.showStoragePermissionDenied();
            return Unit.INSTANCE;
        }
        final BaseActivity baseActivity = (BaseActivity) this.activity;
        final Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
        intent.setData(Uri.fromParts("package", baseActivity.getPackageName(), null));
        // Request code 11 lets the activity recognise the result when the user comes back from
        // settings.
        baseActivity.startActivityForResult(intent, 11);
        return Unit.INSTANCE;
    }

    public AppSettingsAction(int id, Object obj) {
        super(0);
        this.switchId = id;
        this.activity = obj;
    }
}
