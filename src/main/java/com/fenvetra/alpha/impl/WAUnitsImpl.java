package com.fenvetra.alpha.impl;

import com.fenvetra.alpha.WAImage;
import com.fenvetra.alpha.WAUnits;

import java.io.File;
import java.util.List;

import org.w3c.dom.Element;

import http.HttpClient;

/**
 * Implementation class
 *
 * A units element of an info; its first img child is the units table.
 */
public class WAUnitsImpl implements WAUnits
{
	private static final long serialVersionUID = 1404823946519862790L;

	private final WAImage image;

	public WAUnitsImpl(Element e, HttpClient http, File downloadDir)
	{
		List<Element> images = WAQueryResultImpl.children(e, "img");
		image = images.isEmpty() ? null : new WAImageImpl(images.get(0), http, downloadDir);
	}

	@Override
	public final WAImage getImage()
	{
		return image;
	}
}
