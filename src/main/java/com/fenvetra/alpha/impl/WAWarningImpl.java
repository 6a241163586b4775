package com.fenvetra.alpha.impl;

import com.fenvetra.alpha.WAWarning;

import org.w3c.dom.Element;

/**
 * Implementation class
 *
 * A child of the warnings element. Its type is the element name and its text the text
 * attribute.
 */
public class WAWarningImpl implements WAWarning
{
	private static final long serialVersionUID = -6398101672519640474L;
	public final static WAWarningImpl[] EMPTY = new WAWarningImpl[0];

	private final String type;
	private final String text;

	public WAWarningImpl(Element e)
	{
		type = e.getNodeName();
		text = e.getAttribute("text");
	}

	@Override
	public final String getText()
	{
		return text;
	}

	@Override
	public final String getType()
	{
		return type;
	}
}
