/*
 * Adds to a warning read from a reinterpret element, whose type and text the superclass already
 * takes, the new attribute and the trimmed text of each alternative child; WAQueryResultImpl.read
 * picks this class only for reinterpret children of warnings.
 */
package com.fenvetra.alpha.impl;

import com.fenvetra.alpha.WAReinterpretWarning;

import java.util.List;

import org.w3c.dom.Element;

/**
 * Implementation class
 *
 * A reinterpret warning: the interpretation used (new) and the alternative children.
 */
public class WAReinterpretWarningImpl extends WAWarningImpl implements WAReinterpretWarning
{
	private static final long serialVersionUID = 8650906137904346812L;

	private final String newInterpretation;
	private final String[] alternatives;

	public WAReinterpretWarningImpl(Element e)
	{
		super(e);
		newInterpretation = e.getAttribute("new");
		// Only direct children count, and an element without any alternative gives an empty array.
		List<Element> list = WAQueryResultImpl.children(e, "alternative");
		alternatives = WAQueryResultImpl.build(list, String[]::new, a -> a.getTextContent().trim());
	}

	@Override
	public final String getNew()
	{
		return newInterpretation;
	}

	@Override
	public final String[] getAlternatives()
	{
		return alternatives;
	}
}
