package com.fenvetra.alpha.impl;

import java.io.Serializable;

import org.w3c.dom.Element;

/**
 * Implementation class
 *
 * An examplepage element: the examples category to show for an input that was not understood.
 */
public class WAExamplePageImpl implements Serializable
{
	private static final long serialVersionUID = -8812263069734416934L;

	private final String category;

	public WAExamplePageImpl(Element e)
	{
		category = e.getAttribute("category");
	}

	public final String getCategory()
	{
		return category;
	}
}
