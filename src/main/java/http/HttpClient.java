package http;

import java.io.IOException;

/**
 * The binding's own HTTP access. Pods and images use it when no callback fetches for them.
 */
public interface HttpClient
{
	/** GETs the URL and returns the body; a status outside 2xx is an IOException. */
	byte[] getBytes(String url) throws IOException;

	/** GETs the URL and returns the body decoded with the charset the response names (UTF-8 if none). */
	String getString(String url) throws IOException;
}
