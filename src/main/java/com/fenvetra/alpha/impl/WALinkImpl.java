package com.fenvetra.alpha.impl;

import com.fenvetra.alpha.WALink;

import org.w3c.dom.Element;

/**
 * Implementation class
 *
 * A link element of an info: url, text, title (each "" when absent).
 */
public class WALinkImpl implements WALink
{
	private static final long serialVersionUID = -2216473591650871907L;

	private final String url;
	private final String text;
	private final String title;

	public WALinkImpl(Element e)
	{
		url = e.getAttribute("url");
		text = e.getAttribute("text");
		title = e.getAttribute("title");
	}

	@Override
	public final String getUrl()
	{
		return url;
	}

	@Override
	public final String getText()
	{
		return text;
	}

	@Override
	public final String getTitle()
	{
		return title;
	}
}
