package com.fenvetra.alpha.impl;

import com.fenvetra.alpha.WACallback;
import com.fenvetra.alpha.WASound;

import java.io.File;

import org.w3c.dom.Element;

import http.HttpClient;

/**
 * Implementation class
 *
 * A sound element (url, type); the sound is downloaded only when it is to be played.
 */
public class WASoundImpl implements WASound
{
	private static final long serialVersionUID = 7357011958286407629L;
	public final static WASoundImpl[] EMPTY = new WASoundImpl[0];

	private final String url;
	private final File downloadDir;
	private volatile File file;

	private transient final HttpClient http;

	public WASoundImpl(Element e, HttpClient http, File downloadDir)
	{
		this.url = e.getAttribute("url");
		this.http = http;
		this.downloadDir = downloadDir;
	}

	/**
	 * Downloads the sound into the download directory, unless its file is already there, the
	 * same way images are downloaded.
	 */
	@Override
	public final synchronized void acquireSound(WACallback callback)
	{
		if (getFile() == null && !url.isEmpty())
		{
			file = WAImageImpl.download(url, callback, http, downloadDir, "sound", ".wav");
		}
	}

	@Override
	public final String getUrl()
	{
		return url;
	}

	/** The downloaded file, or null when it has not been downloaded or has been deleted. */
	@Override
	public final File getFile()
	{
		File f = file;
		return f != null && f.exists() ? f : null;
	}
}
