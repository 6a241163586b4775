/*
 * Keeps the value of an element's first child node, usually its text, or an empty string when the
 * element has no children.
 */
package com.fenvetra.alpha.impl;

import com.fenvetra.alpha.WAMathematicaInput;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class WAMathematicaInputImpl implements WAMathematicaInput
{
	private static final long serialVersionUID = -5385538199376858198L;

	private String mInput;

	public WAMathematicaInputImpl(Element e)
	{
		NodeList nList = e.getChildNodes();

		mInput = nList.getLength() > 0 ? nList.item(0).getNodeValue() : "";
	}

	public final String getInput()
	{
		return mInput;
	}
}
