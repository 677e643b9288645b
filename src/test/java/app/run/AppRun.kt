/*
 * Helpers that drive the app under Robolectric. They provide a local HTTPS server that the JVM
 * trusts, system properties keyed by SOURCE1, SOURCE2 and TOKEN that name the server's URLs, and a
 * document tree provider. Loops run the main looper until the UI reaches a given state. The usual
 * order is startServer, then launch, then homeLoaded; the dialog, toast and service helpers read
 * what the screen produced.
 */
package app.run

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.provider.DocumentsContract
import android.util.Base64
import android.webkit.WebView
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import com.belneno.juyuange.R
import com.belneno.juyuange.notification.ui.base.BaseActivity
import androidx.appcompat.app.AlertDialog
import app.download.ResourceRegistry
import app.stub.LocalTreeProvider
import app.stub.SourceServer
import okhttp3.mockwebserver.MockWebServer
import okhttp3.tls.HeldCertificate
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.io.FileOutputStream
import java.nio.file.Files
import java.security.KeyStore
import java.util.logging.Level
import java.util.logging.Logger
import javax.net.ssl.HttpsURLConnection
import javax.net.ssl.SSLContext
import javax.net.ssl.TrustManagerFactory

/**
 * What a run does in Android's place: the stand-in server on loopback, trusted through the JVM's
 * settings, the decoder stand-in's properties pointed at it, the document tree behind the picker,
 * and the main looper run until something shows.
 */
object AppRun {
    /**
     * startServer uses these constants as system property names.
     */
    const val SOURCE1 = "003ac75ba2af3990544b6baa1cfea0d2b559e8ff5ae13eae952e3f4c4d3c2bea80be0a2f00033450d650bf2a3f7dd06b600e2523e1f04b240ded9003834d8b"
    const val SOURCE2 = "436779806e0133de868315d4eacdbe4bdb1e5c9865e981e03160c7edcdb69d0f2f642a1807350dc00082e39a029d1796"
    const val TOKEN = "jyg2026home"

    /**
     * Built once, on first use, and building it also installs it as trusted, so the trust is in
     * place before any server uses it. Both localhost and its canonical host name are listed, so
     * either name passes host name checks.
     */
    private val certificate: HeldCertificate by lazy {
        HeldCertificate.Builder().addSubjectAlternativeName("localhost")
            .addSubjectAlternativeName(java.net.InetAddress.getByName("localhost").canonicalHostName)
            .build().also { trust(it) }
    }

    /** The JVM's default trust store and SSL context get the loopback certificate. */
    private fun trust(certificate: HeldCertificate) {
        val store = KeyStore.getInstance("PKCS12")
        // Loading with null creates an empty store.
        store.load(null, null)
        store.setCertificateEntry("loopback", certificate.certificate())
        val file = File.createTempFile("loopback-trust", ".p12").apply { deleteOnExit() }
        // The same password must be given as trustStorePassword below.
        FileOutputStream(file).use { store.store(it, "changeit".toCharArray()) }
        // The properties reach code that reads the JSSE settings; setDefault and the
        // HttpsURLConnection factory cover the default SSL context and URL connections.
        System.setProperty("javax.net.ssl.trustStore", file.path)
        System.setProperty("javax.net.ssl.trustStorePassword", "changeit")
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12")
        val factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm())
        factory.init(store)
        val context = SSLContext.getInstance("TLS")
        context.init(null, factory.trustManagers, null)
        SSLContext.setDefault(context)
        HttpsURLConnection.setDefaultSSLSocketFactory(context.socketFactory)
    }

    /**
     * Serves a copy of stubs/site; the source values point at it and the token maps to the home
     * page (Base64-encoded twice for the drawer screen).
     */
    fun startServer(drawer: Boolean = false): SourceServer {
        ResourceRegistry.resources.clear()
        // Quiets the server's per-request info logging.
        Logger.getLogger(MockWebServer::class.java.name).level = Level.WARNING
        val root = Files.createTempDirectory("site").toFile()
        // Works on a copy, so changes made during a run never touch stubs/site.
        File("stubs/site").copyRecursively(root)
        val server = SourceServer(root, certificate)
        System.setProperty(SOURCE1, server.url("/source1.txt"))
        System.setProperty(SOURCE2, server.url("/source2.html"))
        // Drawer screens get the home address Base64-encoded twice, the form MenuItemData's url
        // takes.
        System.setProperty(TOKEN, if (drawer) base64Twice(server.url("/home.html")) else server.url("/home.html"))
        return server
    }

    /**
     * NO_WRAP keeps line breaks out of both passes: "ab" gives "YWI=" and then "WVdJPQ==".
     */
    fun base64Twice(text: String): String =
        Base64.encodeToString(Base64.encodeToString(text.toByteArray(), Base64.NO_WRAP).toByteArray(), Base64.NO_WRAP)

    /** Registers the picker's provider over a fresh folder and returns the tree URI it answers. */
    fun registerTree(folder: File = Files.createTempDirectory("tree").toFile()): Uri {
        // The root is set before the provider is created, and the default folder is a new temp
        // folder on each call.
        LocalTreeProvider.setRoot(folder)
        Robolectric.buildContentProvider(LocalTreeProvider::class.java).create(LocalTreeProvider.AUTHORITY)
        return DocumentsContract.buildTreeDocumentUri(LocalTreeProvider.AUTHORITY, "root")
    }

    /**
     * Starts a screen as the launcher would while the server holds its answers, so that the
     * options menu exists before the home address arrives, as over a real network.
     */
    fun <T : BaseActivity> launch(screen: Class<T>, server: SourceServer): T {
        // Held requests wait, so the screen builds its menu before any answer arrives.
        server.hold()
        val activity = Robolectric.buildActivity(screen).setup().get()
        // The result of idleUntil isn't checked, so after the timeout the server is released
        // anyway.
        idleUntil { activity.findViewById<Toolbar>(R.id.toolbar).menu.size() > 0 }
        server.release()
        return activity
    }

    /** Waits for the screen's first page and reports it loaded, as the WebView would. */
    fun homeLoaded(activity: Activity): WebView {
        val webView = activity.findViewById<WebView>(R.id.webView)
        // lastLoadedUrl becomes non-null once the screen has asked the WebView to load something.
        idleUntil { shadowOf(webView).lastLoadedUrl != null }
        pageFinished(webView)
        return webView
    }

    /** What the WebView reports once the page it was given has loaded. */
    fun pageFinished(webView: WebView) {
        // Progress 100 comes before onPageFinished, the order a WebView reports them; the chrome
        // client may be absent.
        shadowOf(webView).webChromeClient?.onProgressChanged(webView, 100)
        shadowOf(webView).webViewClient.onPageFinished(webView, shadowOf(webView).lastLoadedUrl)
        // A condition that holds at once runs the looper a single time, which lets work posted by
        // the callbacks run.
        idleUntil { true }
    }

    /** Runs the main looper until the condition holds, at most timeoutMs of real time. */
    fun idleUntil(timeoutMs: Long = 10_000, condition: () -> Boolean): Boolean {
        val end = System.currentTimeMillis() + timeoutMs
        while (true) {
            // Runs every task that is due on the main looper.
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return true
            // The condition is always checked at least once, so a zero timeout still gives one
            // pass. A false result means the condition never held.
            if (System.currentTimeMillis() > end) return false
            // The pause lets the server and worker threads make progress between passes.
            Thread.sleep(10)
        }
    }

    /**
     * Null when no dialog was shown or the latest one isn't an AlertDialog.
     */
    fun latestDialog(): AlertDialog? = ShadowDialog.getLatestDialog() as? AlertDialog

    /**
     * Null once the dialog is dismissed, or when it has no message view.
     */
    fun dialogText(dialog: AlertDialog? = latestDialog()): String? =
        dialog?.takeIf { it.isShowing }?.findViewById<TextView>(android.R.id.message)?.text?.toString()

    /** Taps a button of the dialog on top and lets its action run. */
    fun clickDialog(which: Int = AlertDialog.BUTTON_POSITIVE) {
        // Throws a NullPointerException when there is no latest AlertDialog.
        latestDialog()!!.getButton(which).performClick()
        idleUntil { true }
    }

    /**
     * The text of the most recent toast, or null when no toast was shown.
     */
    fun latestToast(): String? = ShadowToast.getTextOfLatestToast()?.toString()

    /** Starts the service from the intent the activity asked for, as the system would. */
    fun nextServiceIntent(activity: Activity): Intent? = shadowOf(activity.application).nextStartedService
}
