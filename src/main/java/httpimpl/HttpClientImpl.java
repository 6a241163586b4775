/*
 * Sends plain GET requests through one OkHttp client and returns the whole body as bytes or as
 * text. Both getters go through execute, which builds the request, adds the User-Agent and turns a
 * non-2xx status into an IOException after closing the response. body then rejects a response with
 * no body, and try-with-resources closes the response once it has been read.
 */
package httpimpl;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import http.HttpClient;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * {@link HttpClient} on OkHttp. Every request carries the User-Agent set with setUserAgent.
 */
public class HttpClientImpl implements HttpClient
{
	/**
	 * Connecting gives up after 30 seconds, while a read may wait up to 600 seconds, so slow
	 * responses are allowed far more time than setting up the connection.
	 */
	private final OkHttpClient client = new OkHttpClient.Builder()
			.connectTimeout(30, TimeUnit.SECONDS)
			.readTimeout(600, TimeUnit.SECONDS)
			.retryOnConnectionFailure(true)
			.build();

	private volatile String userAgent = "answer-engine Java Binding 1.1";

	public final void setUserAgent(String userAgent)
	{
		this.userAgent = userAgent;
	}

	@Override
	public final byte[] getBytes(String url) throws IOException
	{
		try (Response response = execute(url))
		{
			return body(response, url).bytes();
		}
	}

	@Override
	public final String getString(String url) throws IOException
	{
		try (Response response = execute(url))
		{
			return body(response, url).string();
		}
	}

	private Response execute(String url) throws IOException
	{
		Request.Builder builder;
		try
		{
			builder = new Request.Builder().url(url);
		} catch (IllegalArgumentException ex)
		{
			// not an http or https URL
			throw new IOException("Bad URL: " + url, ex);
		}
		// The field is copied to a local once, so a concurrent setUserAgent cannot change it
		// between the check and the header; a null or empty value adds no User-Agent header here.
		String agent = userAgent;
		if (agent != null && !agent.isEmpty())
		{
			builder.header("User-Agent", agent);
		}
		Response response = client.newCall(builder.get().build()).execute();
		if (!response.isSuccessful())
		{
			// The code is read before close, and the close is needed because the caller never
			// receives this response to close it.
			int code = response.code();
			response.close();
			throw new IOException("HTTP " + code + " for " + url);
		}
		return response;
	}

	private static ResponseBody body(Response response, String url) throws IOException
	{
		ResponseBody body = response.body();
		if (body == null)
		{
			throw new IOException("No body for " + url);
		}
		return body;
	}
}
