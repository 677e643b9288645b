/*
 * Starts a download of the held FileInfo through the held BaseActivity. Both are stored as Object
 * and cast on each call, so they must have those types. Ids 0 and 1 take identical paths, and any
 * other id ends in a NullPointerException.
 */
package unnamed;

import app.download.event.FileInfo;
import com.belneno.juyuange.notification.ui.base.BaseActivity;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class PermissionResultAction extends Lambda<Unit> implements Function0<Unit> {
    public final Object activity;
    public final Object result;
    public final int switchId;

    @Override
    public final Unit invoke() {
        int id = this.switchId;
        if (id != 0) {
            if (id != 1) {
                throw null;
            }
            BaseActivity baseActivity = (BaseActivity) this.activity;
            FileInfo fileInfo = (FileInfo) this.result;
            baseActivity.startDownload(fileInfo);
            return Unit.INSTANCE;
        }
        BaseActivity baseActivity = (BaseActivity) this.activity;
        FileInfo fileInfo = (FileInfo) this.result;
        baseActivity.startDownload(fileInfo);
        return Unit.INSTANCE;
    }

    /**
     * obj is the activity and obj2 is the file to download, and the id only picks a branch in
     * invoke.
     */
    public PermissionResultAction(int id, Object obj, Object obj2) {
        super(0);
        this.switchId = id;
        this.activity = obj;
        this.result = obj2;
    }
}
