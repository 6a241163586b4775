package net.ralmero

import javax.net.ssl.SSLSocket

/**
 * Select and wrap a platform-specific TLS extension configuration in a [SocketAdapter].
 *
 * @param selector Implementation of the [AdapterFactory] interface which decides whether
 * a given [SSLSocket] is supported and returns a [SocketAdapter] if it is.
 */
class DelegatingSocketAdapter(
        val selector: AdapterFactory
) : SocketAdapter {

    /**
     * Set by the first supported socket, then reused for every later socket whether or not that
     * socket matches.
     */
    var delegate: SocketAdapter? = null

    override fun isSupported(sslSocket: SSLSocket): Boolean = selector.matches(sslSocket)

    override fun getSelectedProtocol(sslSocket: SSLSocket): String? {
        return selectDelegate(sslSocket)?.getSelectedProtocol(sslSocket)
    }

    /**
     * Reports true regardless of the selector.
     */
    override fun isAlpnSupported(): Boolean = true

    override fun configureProtocols(sslSocket: SSLSocket, hostname: String?, protocols: List<Protocol>) {
        selectDelegate(sslSocket)?.configureProtocols(sslSocket, hostname, protocols)
    }

    /**
     * Synchronized, so concurrent callers create at most one delegate. Until a supported socket
     * arrives this returns null, and the callers above do nothing.
     */
    @Synchronized
    fun selectDelegate(sslSocket: SSLSocket): SocketAdapter? {
        if (delegate == null && isSupported(sslSocket)) {
            delegate = selector.create(sslSocket)
        }

        return delegate
    }
}
