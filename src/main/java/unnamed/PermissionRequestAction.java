/*
 * Runs one of two actions on a BaseActivity, chosen by the constructor id. Id 0 asks the system
 * for the storage permissions listed in AppConstants, and id 1 shows the activity's
 * storage-permission-denied notice.
 */
package unnamed;

import androidx.core.app.ActivityCompat;

import app.task.AppConstants;
import com.belneno.juyuange.notification.ui.base.BaseActivity;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class PermissionRequestAction extends Lambda<Unit> implements Function0<Unit> {
    public final Object activity;
    public final int switchId;

    @Override
    public final Unit invoke() {
        int id = this.switchId;
        if (id != 0) {
            if (id != 1) {
                throw null;
            }
            BaseActivity baseActivity = (BaseActivity) this.activity;
            baseActivity.showStoragePermissionDenied();
            return Unit.INSTANCE;
        }
        BaseActivity baseActivity = (BaseActivity) this.activity;
        // The grant or denial comes back later through the activity's permission-result callback
        // with request code 10, so nothing is settled when this call returns.
        ActivityCompat.requestPermissions(baseActivity, AppConstants.STORAGE_PERMISSIONS, 10);
        return Unit.INSTANCE;
    }

    public PermissionRequestAction(int id, Object obj) {
        super(0);
        this.switchId = id;
        this.activity = obj;
    }
}
