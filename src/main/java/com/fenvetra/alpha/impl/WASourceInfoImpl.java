/*
 * Keeps the url and text attributes of one source element; WAQueryResultImpl.read builds one
 * through a constructor reference for each source inside sources, and an absent attribute yields
 * "" rather than null.
 */
package com.fenvetra.alpha.impl;

import com.fenvetra.alpha.WASourceInfo;

import org.w3c.dom.Element;

/**
 * Implementation class
 *
 * A source element (url, text).
 */
public class WASourceInfoImpl implements WASourceInfo
{
	private static final long serialVersionUID = -5630164021845393436L;
	public final static WASourceInfoImpl[] EMPTY = new WASourceInfoImpl[0];

	private final String url;
	private final String text;

	public WASourceInfoImpl(Element e)
	{
		url = e.getAttribute("url");
		text = e.getAttribute("text");
	}

	@Override
	public final String getURL()
	{
		return url;
	}

	@Override
	public final String getText()
	{
		return text;
	}
}
