/*
 * Copies the four attributes of one relatedlink element into immutable fields, one for each
 * getter; WAQueryResultImpl.read makes one for each relatedlink inside relatedlinks, in document
 * order.
 */
package com.fenvetra.alpha.impl;

import com.fenvetra.alpha.WARelatedLink;

import org.w3c.dom.Element;

/**
 * Implementation class
 *
 * A relatedlink element (url, title, excerpt, source).
 */
public class WARelatedLinkImpl implements WARelatedLink
{
	private static final long serialVersionUID = 2753091687206614125L;
	public final static WARelatedLinkImpl[] EMPTY = new WARelatedLinkImpl[0];

	private final String url;
	private final String title;
	private final String excerpt;
	private final String source;

	/**
	 * A missing excerpt becomes null; the other attributes become "".
	 */
	public WARelatedLinkImpl(Element e)
	{
		url = e.getAttribute("url");
		title = e.getAttribute("title");
		// getAttribute returns "" both for an absent attribute and an empty one, so either case
		// gives a null excerpt, which callers can test, while url, title and source stay "".
		String x = e.getAttribute("excerpt");
		excerpt = x.isEmpty() ? null : x;
		source = e.getAttribute("source");
	}

	@Override
	public final String getUrl()
	{
		return url;
	}

	@Override
	public final String getTitle()
	{
		return title;
	}

	@Override
	public final String getExcerpt()
	{
		return excerpt;
	}

	@Override
	public final String getSource()
	{
		return source;
	}
}
