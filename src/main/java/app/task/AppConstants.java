/*
 * Holds shared constants: the two storage permission names from the Android Manifest, keyword
 * lists in Chinese and English, and network error code strings. All are public static fields read
 * directly.
 */
package app.task;

import android.Manifest;

import kotlin.collections.CollectionsKt;

import java.util.List;

public final class AppConstants {

    public static final AppConstants INSTANCE = new AppConstants();

    public static final String[] STORAGE_PERMISSIONS = new String[] {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    /**
     * Both simplified and traditional Chinese forms sit beside the English phrases.
     */
    public static final List<String> ERROR_KEYWORDS = CollectionsKt.listOf(new String[] {"无法", "無法", "找不到", "can't be reached", "not available", "could not be satisfied"});

    public static final List<String> PAGE_KEYWORDS = CollectionsKt.listOf(new String[] {"网页", "網頁", "页面", "頁面", "网站", "網站", "site", "webpage", "website"});
    /**
     * Each code is listed in both an ERR_ and an ERROR_ spelling.
     */
    public static final List<String> TIMEOUT_ERROR_CODES = CollectionsKt.listOf(new String[] {"net::ERR_TIMED_OUT", "net::ERROR_TIMED_OUT", "net::ERR_CONNECTION_RESET", "net::ERROR_CONNECTION_RESET"});
}
