/*
 * Adapts Bouncy Castle JSSE sockets to the SocketAdapter contract by reading the negotiated ALPN
 * protocol from the socket and, past the isSupported guard, writing a protocol list into its
 * parameters. isAlpnSupported returns a flag that the companion computes once.
 */
package net.ralmero

import javax.net.ssl.SSLSocket

import org.bouncycastle.jsse.BCSSLSocket

/** Links in the Bouncy Castle library to manage TLS on Android platforms. */
class BouncyCastleSocketAdapter : SocketAdapter {

    override fun isSupported(sslSocket: SSLSocket): Boolean = false

    override fun getSelectedProtocol(sslSocket: SSLSocket): String? {
        val socket = sslSocket as BCSSLSocket
        // An empty protocol string becomes null, so callers get either null or a non-empty name.
        return socket.applicationProtocol
                ?.takeUnless { it.isEmpty() }
    }

    override fun isAlpnSupported(): Boolean = available

    override fun configureProtocols(sslSocket: SSLSocket, hostname: String?, protocols: List<Protocol>) {
        if (!isSupported(sslSocket)) return

        val bcSocket = sslSocket as BCSSLSocket
        val sslParameters = bcSocket.parameters.apply {
            applicationProtocols = r4.f_2.r(protocols).toTypedArray()
        }
        bcSocket.parameters = sslParameters
    }

    companion object {
        @JvmField
        val available = try {
            // Passing false for initialize only checks that the provider class can be found
            // through MapsUtil's class loader; its static setup does not run.
            // ClassNotFoundException gives false.
            Class.forName(
                    "org.bouncycastle.jsse.provider.BouncyCastleJsseProvider",
                    false,
                    MapsUtil::class.java.classLoader)

            true
        } catch (e: ClassNotFoundException) {
            false
        }
    }
}
