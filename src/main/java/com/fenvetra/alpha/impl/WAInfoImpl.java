/*
 * Reads an info element's text attribute and turns its direct img, link and units children into
 * content objects, in document order, for visitors to walk.
 */
package com.fenvetra.alpha.impl;

import com.fenvetra.alpha.WAInfo;
import com.fenvetra.alpha.visitor.Visitable;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import http.HttpClient;

/**
 * Implementation class
 * 
 */
public class WAInfoImpl implements WAInfo
{
	private static final long serialVersionUID = 687066271144463657L;
	public final static WAInfoImpl[] EMPTY = new WAInfoImpl[0];
	
	private String text;

	private Visitable[] contentElements = Visitable.EMPTY;

	public transient final HttpClient http;

	public WAInfoImpl(Element e, HttpClient http, File mDownloadDir)
	{
		// An absent text attribute gives an empty string.
		this.text = e.getAttribute("text");

		this.http = http;
		NodeList children = e.getChildNodes();
		int length = children.getLength();

		List<Object> contentList = new ArrayList<Object>(length);
		for (int j = 0; j < length; j++)
		{
			Node child = children.item(j);
			String name = child.getNodeName();
			// Any other child, including text nodes, is skipped, so the content holds only these
			// three kinds.
			switch (name)
			{
			case "img":
				contentList.add(new WAImageImpl((Element) child, http, mDownloadDir));
				break;
			case "link":
				contentList.add(new WALinkImpl((Element) child));
				break;
			case "units":
				contentList.add(new WAUnitsImpl((Element) child, http, mDownloadDir));
				break;
			}

		}
		// The result is a non-null array even when no child matched.
		this.contentElements = (Visitable[]) contentList.toArray(this.contentElements);
	}

	public final Visitable[] getContentElements()
	{
		return this.contentElements;
	}

	public final String getText()
	{
		return this.text;
	}
}
