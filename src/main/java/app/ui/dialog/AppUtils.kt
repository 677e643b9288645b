/*
 * Static helpers that Java code can call through @JvmStatic: alert dialogs, toasts, a preference
 * write, a byte-to-hex formatter, and thin wrappers over OkHttp and Jsoup. The two dialog builders
 * share one pattern. They aren't cancelable, so only a button closes them, and a button falls back
 * to a default label when the caller passes no text.
 */
package app.ui.dialog

import android.content.Context
import android.util.Log
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.preference.PreferenceManager
import com.belneno.juyuange.MyApp
import okhttp3.ConnectionSpec
import org.jsoup.Connection
import org.jsoup.Jsoup
import org.jsoup.nodes.Document
import org.jsoup.nodes.Element
import org.jsoup.select.Elements
import org.jsoup.select.Evaluator

object AppUtils {

    /**
     * A one-button message dialog; onDismiss runs when its button closes it.
     */
    @JvmStatic
    fun showMessage(
        context: Context,
        title: String? = null,
        message: String,
        positiveText: String? = null,
        onDismiss: (() -> Unit)? = null
    ) {
        // With onDismiss null, the button gets no listener and only closes the dialog.
        AlertDialog.Builder(context)
            .setTitle(title)
            .setMessage(message)
            .setCancelable(false)
            .setPositiveButton(positiveText ?: "确定", onDismiss?.let { PositiveDialogClickListener(it) })
            .show()
    }

    /**
     * A yes/no dialog; onConfirm runs on yes, onCancel (if any) on no.
     */
    @JvmStatic
    fun showConfirm(
        context: Context,
        title: String? = null,
        message: String,
        positiveText: String? = null,
        onConfirm: () -> Unit,
        onCancel: (() -> Unit)? = null,
        negativeText: String? = null
    ) {
        AlertDialog.Builder(context)
            .setTitle(title)
            .setMessage(message)
            .setCancelable(false)
            .setPositiveButton(positiveText ?: "确定", PositiveClickListener(onConfirm))
            .setNegativeButton(negativeText ?: "取消", onCancel?.let { NegativeClickListener(it) })
            .show()
    }

    @JvmStatic
    @JvmOverloads
    fun showToast(context: Context, message: String, longDuration: Boolean = false) {
        Toast.makeText(context, message, if (longDuration) Toast.LENGTH_LONG else Toast.LENGTH_SHORT).show()
    }

    /**
     * Saves the value in the default preferences under the key getString(resId).
     */
    @JvmStatic
    fun putStringPref(resId: Int, value: String) {
        // The application context lets this run without an activity. apply() updates the in-memory
        // preferences at once and writes them to disk in the background.
        val context = MyApp.getAppContext()
        PreferenceManager.getDefaultSharedPreferences(context).edit()
            .putString(context.getString(resId), value).apply()
    }

    /**
     * Each byte becomes two lowercase hex digits, negative bytes included: the bytes 0x0A and -1
     * give "0aff". An empty array gives an empty string.
     */
    @JvmStatic
    fun toHexString(bytes: ByteArray): String = bytes.joinToString("") { "%02x".format(it) }

    @JvmStatic
    fun singleSpecList(spec: ConnectionSpec): List<ConnectionSpec> = listOf(spec)

    @JvmStatic
    fun connect(url: String): Connection = Jsoup.connect(url)

    @JvmStatic
    fun select(evaluator: Evaluator, element: Element): Elements = element.select(evaluator)

    @JvmStatic
    fun parseHtml(html: String): Document = Jsoup.parse(html)

    @JvmStatic
    fun logMessage(text: String) {
        Log.d("AppUtils", text)
    }
}
