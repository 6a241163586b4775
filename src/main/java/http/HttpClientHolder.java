package http;

import httpimpl.HttpClientImpl;

/**
 * Holds the one HTTP client that all engines share. Callers lock on this class while they read
 * or set it.
 */
public final class HttpClientHolder
{
	public static HttpClientImpl instance;

	private HttpClientHolder()
	{
	}
}
