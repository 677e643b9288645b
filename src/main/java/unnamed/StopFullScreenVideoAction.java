/*
 * Acts on a MainActivityWithFullScreenWebVideo according to the constructor id. Id 0 stops loading
 * in the web view reached through the activity's view binding, and ids 1 and 2 both finish the
 * activity. Any other id ends in a NullPointerException.
 */
package unnamed;

import com.belneno.juyuange.databinding.ActivityMainWithFullscreenWebVideoBinding;
import com.belneno.juyuange.ui.MainActivityWithFullScreenWebVideo;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class StopFullScreenVideoAction extends Lambda<Unit> implements Function0<Unit> {
    public final Object activity;
    public final int switchId;

    @Override
    public final Unit invoke() {
        int id = this.switchId;
        if (id == 0) {
            ActivityMainWithFullscreenWebVideoBinding activityMainWithFullscreenWebVideoBinding = ((MainActivityWithFullScreenWebVideo) this.activity).binding;
            // If the activity has not yet assigned its binding, id 0 throws an
            // UninitializedPropertyAccessException naming binding instead of stopping anything,
            // and the throw after it is never reached.
            if (activityMainWithFullscreenWebVideoBinding != null) {
                activityMainWithFullscreenWebVideoBinding.appBar.content.webView.stopLoading();
                return Unit.INSTANCE;
            }
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            throw null;
        } else if (id == 1) {
            ((MainActivityWithFullScreenWebVideo) this.activity).finish();
            return Unit.INSTANCE;
        } else if (id != 2) {
            throw null;
        } else {
            ((MainActivityWithFullScreenWebVideo) this.activity).finish();
            return Unit.INSTANCE;
        }
    }

    public StopFullScreenVideoAction(int id, Object obj) {
        super(0);
        this.switchId = id;
        this.activity = obj;
    }
}
