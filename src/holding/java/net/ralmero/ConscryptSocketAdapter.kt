/*
 * Adapts Conscrypt-backed TLS sockets to the SocketAdapter contract. Each per-socket call first
 * asks Conscrypt whether the socket is one of its own. If it is, the call reads the negotiated
 * ALPN protocol, or it turns on session tickets and sets the application protocol list. ALPN
 * support is decided once in the companion.
 */
package net.ralmero

import javax.net.ssl.SSLSocket
import org.conscrypt.Conscrypt

/** Links in the Conscrypt library to manage TLS on Android platforms. */
class ConscryptSocketAdapter : SocketAdapter {
    override fun isSupported(sslSocket: SSLSocket): Boolean =
      Conscrypt.isConscrypt(sslSocket)

    override fun getSelectedProtocol(sslSocket: SSLSocket): String? {
      // A socket that Conscrypt does not recognise gives null, and no Conscrypt call is made on
      // it.
      return if (isSupported(sslSocket)) {
        Conscrypt.getApplicationProtocol(sslSocket)
      } else {
        null
      }
    }

    override fun isAlpnSupported(): Boolean = available

    override fun configureProtocols(sslSocket: SSLSocket, hostname: String?, protocols: List<Protocol>) {
        if (!isSupported(sslSocket)) return

        // Session tickets are turned on before the protocol list is set, and only for Conscrypt
        // sockets.
        Conscrypt.setUseSessionTickets(sslSocket, true)
        Conscrypt.setApplicationProtocols(
          sslSocket,
          r4.f_2.r(protocols).toTypedArray()
        )
    }

    companion object {
        @JvmField
        val available = try {
          // Passing false for initialize only checks that the class can be found. The flag is true
          // only when Conscrypt reports itself available and ConscryptSupport.isSupported also
          // agrees.
          Class
            .forName("org.conscrypt.Conscrypt\$Version", false, ConscryptSupport::class.java.classLoader)

            when {
                Conscrypt.isAvailable() && ConscryptSupport.isSupported() -> true
                else -> false
            }
        } catch (_: NoClassDefFoundError ) {
            false
        } catch (e: ClassNotFoundException) {
            false
        }
    }
}
