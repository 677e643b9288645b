/*
 * Checks that the sockets TlsSocketFactory creates, and those it adjusts through enableTls12,
 * allow only TLS 1.3 and 1.2. It also checks that a plain, non-SSL Socket comes back as the same
 * instance.
 */
package app.net.tls

import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import java.net.Socket
import javax.net.ssl.SSLContext
import javax.net.ssl.SSLSocket

/** The sockets the factory makes speak only TLS 1.3 and 1.2. */
class TlsSocketFactoryTest {

    /**
     * The non-empty check matters, because all() is true for an empty list.
     */
    private fun onlyModernTls(socket: SSLSocket) =
        socket.enabledProtocols.isNotEmpty() && socket.enabledProtocols.all { it == "TLSv1.3" || it == "TLSv1.2" }

    @Test
    fun socketsAreLimitedToTls13And12() {
        val factory = TlsSocketFactory()
        assertTrue(onlyModernTls(factory.createSocket() as SSLSocket))
        val wide = SSLContext.getDefault().socketFactory.createSocket() as SSLSocket
        // Every supported protocol is enabled first, so a pass shows that enableTls12 narrowed the
        // list.
        wide.enabledProtocols = wide.supportedProtocols
        assertTrue(onlyModernTls(factory.enableTls12(wide) as SSLSocket))
        val plain = Socket()
        assertSame(plain, factory.enableTls12(plain))
    }
}
