package com.fenvetra.alpha.impl;

import com.fenvetra.alpha.WAPlainText;

import org.w3c.dom.Element;

/**
 * Implementation class
 *
 */
public class WAPlainTextImpl implements WAPlainText
{
	private static final long serialVersionUID = 4413528460167310342L;

	private final String text;

	/**
	 * The whole text of the plaintext element; an empty element gives an empty string.
	 */
	public WAPlainTextImpl(Element e)
	{
		text = e.getTextContent();
	}

	@Override
	public final String getText()
	{
		return text;
	}
}
