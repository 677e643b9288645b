/*
 * Offers one static method for each of the six DefaultLifecycleObserver callbacks, from create to
 * destroy. Every method takes an observer and an owner and has an empty body. Calling any of them
 * leaves the observer and the owner's lifecycle as they were.
 */
package app.lifecycle;

import androidx.annotation.NonNull;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;

/**
 * No-op lifecycle observer callbacks.
 */
@SuppressWarnings("unused")
public final class LifecycleCallbacks {

    @SuppressWarnings("unused")
    public static void onCreate(@NonNull DefaultLifecycleObserver observer, 
                               @NonNull LifecycleOwner owner) {
    }

    @SuppressWarnings("unused")
    public static void onStart(@NonNull DefaultLifecycleObserver observer, 
                               @NonNull LifecycleOwner owner) {
    }

    @SuppressWarnings("unused")
    public static void onResume(@NonNull DefaultLifecycleObserver observer, 
                                @NonNull LifecycleOwner owner) {
    }

    @SuppressWarnings("unused")
    public static void onPause(@NonNull DefaultLifecycleObserver observer, 
                               @NonNull LifecycleOwner owner) {
    }

    @SuppressWarnings("unused")
    public static void onStop(@NonNull DefaultLifecycleObserver observer, 
                              @NonNull LifecycleOwner owner) {
    }

    /**
     * Like the other five methods, this returns at once without touching the observer or the
     * owner.
     */
    @SuppressWarnings("unused")
    public static void onDestroy(@NonNull DefaultLifecycleObserver observer, 
                                 @NonNull LifecycleOwner owner) {
    }
}
