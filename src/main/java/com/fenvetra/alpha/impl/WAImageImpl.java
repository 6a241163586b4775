package com.fenvetra.alpha.impl;

import com.fenvetra.alpha.WACallback;
import com.fenvetra.alpha.WAException;
import com.fenvetra.alpha.WAImage;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.w3c.dom.Element;

import http.HttpClient;

/**
 * Implementation class
 *
 * An image: its URL, its size and, once acquired, the file it was downloaded to.
 */
public class WAImageImpl implements WAImage
{
	private static final long serialVersionUID = -1850246335012287245L;

	private final String url;
	private final int[] dimensions;
	private final File downloadDir;
	private volatile File file;

	private transient final HttpClient http;

	/**
	 * Reads an img element (src, width, height). An element without src, such as an assumption
	 * with an image attribute, gives its image attribute as the URL. Without a parsable width and
	 * height the dimensions are null.
	 */
	public WAImageImpl(Element e, HttpClient http, File downloadDir)
	{
		this(e.hasAttribute("src") ? e.getAttribute("src") : e.getAttribute("image"), dimensionsOf(e), http, downloadDir);
	}

	/**
	 * An image known only by its URL, such as the thumbnail of a related example.
	 */
	public WAImageImpl(String url, HttpClient http, File downloadDir)
	{
		this(url, null, http, downloadDir);
	}

	private WAImageImpl(String url, int[] dimensions, HttpClient http, File downloadDir)
	{
		this.url = url == null ? "" : url;
		this.dimensions = dimensions;
		this.http = http;
		this.downloadDir = downloadDir;
	}

	private static int[] dimensionsOf(Element e)
	{
		try
		{
			return new int[] { Integer.parseInt(e.getAttribute("width")), Integer.parseInt(e.getAttribute("height")) };
		} catch (NumberFormatException ex)
		{
			return null;
		}
	}

	/**
	 * Downloads the image into the download directory, unless its file is already there. The
	 * callback fetches it when it is a WACallbackImpl, else the HttpClient does. A failed download
	 * leaves getFile() null.
	 */
	@Override
	public final synchronized void acquireImage(WACallback callback)
	{
		if (getFile() == null && !url.isEmpty())
		{
			file = download(url, callback, http, downloadDir, "image", ".png");
		}
	}

	/**
	 * Fetches url into a new file in dir (the system temporary directory when dir is null), named
	 * with the given prefix and suffix. Returns null when nothing could fetch it or the fetch
	 * failed.
	 */
	static File download(String url, WACallback callback, HttpClient http, File dir, String prefix, String suffix)
	{
		InputStream in = null;
		File target = null;
		try
		{
			if (callback instanceof WACallbackImpl)
			{
				Object data = ((WACallbackImpl) callback).fetchUrl(url, true);
				if (!(data instanceof InputStream))
				{
					return null;
				}
				in = (InputStream) data;
			} else if (http != null)
			{
				in = new ByteArrayInputStream(http.getBytes(url));
			} else
			{
				return null;
			}
			if (dir != null && !dir.isDirectory())
			{
				dir.mkdirs();
			}
			target = File.createTempFile(prefix, suffix, dir);
			try (OutputStream out = new FileOutputStream(target))
			{
				byte[] buffer = new byte[8192];
				int n;
				while ((n = in.read(buffer)) > 0)
				{
					out.write(buffer, 0, n);
				}
			}
			return target;
		} catch (WAException | IOException ex)
		{
			if (target != null)
			{
				target.delete();
			}
			return null;
		} finally
		{
			if (in != null)
			{
				try
				{
					in.close();
				} catch (IOException ex)
				{
					// nothing left to do
				}
			}
		}
	}

	@Override
	public final int[] getDimensions()
	{
		return dimensions;
	}

	/** The downloaded file, or null when it has not been downloaded or has been deleted. */
	@Override
	public final File getFile()
	{
		File f = file;
		return f != null && f.exists() ? f : null;
	}

	/**
	 * The hash changes once the image is downloaded, so views built before that are rebuilt.
	 */
	@Override
	public final int hashCode()
	{
		int result = 17;
		result = result * 37 + url.hashCode();
		result = result * 37 + (dimensions == null ? 0 : dimensions[0] * 31 + dimensions[1]);
		result = result * 37 + (file == null ? 0 : 1);
		return result;
	}
}
