/*
 * Kotlin extensions that let an Activity show dialogs and toasts and save a preference by handing
 * the work to AppUtils. isActivityAlive checks that the activity is neither finishing nor
 * destroyed.
 */
package app.core.download.util.ui

import android.app.Activity
import app.ui.dialog.AppUtils

fun isActivityAlive(activity: Activity): Boolean = !activity.isFinishing && !activity.isDestroyed

fun Activity.savePrefString(resId: Int, value: String) = AppUtils.putStringPref(resId, value)

/**
 * negativeText and onNegative are passed in the order showConfirm declares them; with onNegative
 * null, the negative button only closes the dialog.
 */
fun Activity.showActionDialog(
    title: String?,
    message: String,
    positiveText: String,
    onPositive: () -> Unit,
    negativeText: String? = null,
    onNegative: (() -> Unit)? = null
) = AppUtils.showConfirm(this, title, message, positiveText, onPositive, onNegative, negativeText)

fun Activity.showInfoDialog(title: String?, message: String, buttonText: String) =
    AppUtils.showMessage(this, title, message, buttonText)

fun Activity.showMessage(message: String) = AppUtils.showToast(this, message)
