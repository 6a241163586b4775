package com.fenvetra.alpha.impl;

import com.fenvetra.alpha.WAImage;
import com.fenvetra.alpha.WARelatedExample;

import java.io.File;

import org.w3c.dom.Element;

import http.HttpClient;

/**
 * Implementation class
 *
 * A relatedexample element (input, desc, category, categorythumb).
 */
public class WARelatedExampleImpl implements WARelatedExample
{
	private static final long serialVersionUID = -1342931530226839770L;
	public final static WARelatedExampleImpl[] EMPTY = new WARelatedExampleImpl[0];

	private final String input;
	private final String description;
	private final String category;
	private final WAImage categoryThumb;

	/**
	 * A missing category becomes null; the thumbnail is always an image, with an empty URL when
	 * the element names none (such an image is never downloaded).
	 */
	public WARelatedExampleImpl(Element e, HttpClient http, File downloadDir)
	{
		input = e.getAttribute("input");
		description = e.getAttribute("desc");
		String c = e.getAttribute("category");
		category = c.isEmpty() ? null : c;
		categoryThumb = new WAImageImpl(e.getAttribute("categorythumb"), http, downloadDir);
	}

	@Override
	public final String getInput()
	{
		return input;
	}

	@Override
	public final String getDescription()
	{
		return description;
	}

	@Override
	public final String getCategory()
	{
		return category;
	}

	@Override
	public final WAImage getCategoryThumb()
	{
		return categoryThumb;
	}
}
