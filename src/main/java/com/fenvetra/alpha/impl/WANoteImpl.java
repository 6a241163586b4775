/*
 * Keeps a note's text as the value of its element's first child node, or an empty string when the
 * element has no children.
 */
package com.fenvetra.alpha.impl;

import com.fenvetra.alpha.WANote;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Implementation class
 * 
 */
public class WANoteImpl implements WANote
{
	private static final long serialVersionUID = -7203835830471026902L;
	public final static WANoteImpl[] EMPTY = new WANoteImpl[0];
	
	private String noteText;

	public WANoteImpl(Element e)
	{
		NodeList nList = e.getChildNodes();
		noteText = nList.getLength() > 0 ? nList.item(0).getNodeValue() : "";
	}

	public final String getNoteText()
	{
		return noteText;
	}
}
