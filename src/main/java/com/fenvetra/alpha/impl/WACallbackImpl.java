package com.fenvetra.alpha.impl;

import com.fenvetra.alpha.WACallback;
import com.fenvetra.alpha.WAException;

/**
 * The callback the app hands to pods, banners, images and sounds so that their downloads go
 * through the app's own connection.
 */
public abstract class WACallbackImpl implements WACallback
{
	private static final long serialVersionUID = -2480386021355720731L;

	/** The largest texture the device can draw, in pixels. */
	public int sMaxTextureSize;

	/** The Content-Length of the last streamed response, or 0 when unknown. */
	public abstract long getContentLength();

	/**
	 * Fetches the URL. With streamed false it returns the body as a String (or the WAException
	 * that describes the failure); with streamed true it returns an InputStream over the body.
	 */
	public abstract Object fetchUrl(String url, boolean streamed) throws WAException;

	/** No time limit of its own; the app's connection applies its timeouts. */
	@Override
	public long getTimeout()
	{
		return 0;
	}

	/**
	 * Compressed data is only usable as a stream, so it is fetched streamed. A failure is
	 * returned as the WAException.
	 */
	@Override
	public Object resolve(String fullURL, boolean compressed)
	{
		try
		{
			return fetchUrl(fullURL, compressed);
		} catch (WAException ex)
		{
			return ex;
		}
	}
}
