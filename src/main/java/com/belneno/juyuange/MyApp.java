/*
 * Captures the application context once in onCreate into a static field, so getAppContext can
 * return it anywhere afterwards; before onCreate has run, getAppContext throws Kotlin's
 * uninitialized-property exception.
 */
package com.belneno.juyuange;

import android.app.Application;
import android.content.Context;

import kotlin.jvm.internal.Intrinsics;

public final class MyApp extends Application {

    public static Context appContext;

    @Override
    public void onCreate() {
        super.onCreate();
        // 在整个应用程序生命周期内，访问此值
        Context context = getApplicationContext();
        Intrinsics.checkNotNullExpressionValue(context, "applicationContext");
        appContext = context;
    }

    public static final Context getAppContext() {
        Context context = appContext;
        if (context != null) {
            return context;
        }
        Intrinsics.throwUninitializedPropertyAccessException("appContext");
        // Unreachable, because the previous call always throws.
        throw null;
    }
}
