/*
 * Reads one subpod element in a single pass over its direct children. img, plaintext, imagemap and
 * minput become content objects kept in document order, while the state and statelist children of
 * a states element become subpod states. Other names and non-element nodes are skipped.
 * WAQueryResultImpl.deleteFiles walks getVisitables to delete downloaded images.
 */
package com.fenvetra.alpha.impl;

import com.fenvetra.alpha.WASubpod;
import com.fenvetra.alpha.WASubpodState;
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
 * A subpod: its title, its img, plaintext, imagemap and minput children in document order, and
 * the state and statelist children of its states element.
 */
public class WASubpodImpl implements WASubpod
{
	private static final long serialVersionUID = -2793306226472851307L;
	public final static WASubpodImpl[] EMPTY = new WASubpodImpl[0];

	private final String title;
	private final Visitable[] contents;
	private final WASubpodStateImpl[] states;

	public WASubpodImpl(Element e, HttpClient http, File downloadDir)
	{
		title = e.getAttribute("title");

		NodeList children = e.getChildNodes();
		int length = children.getLength();
		// Sized to the child count, the most contents the loop can add.
		List<Visitable> contentList = new ArrayList<Visitable>(length);
		List<WASubpodStateImpl> stateList = new ArrayList<WASubpodStateImpl>();
		for (int i = 0; i < length; i++)
		{
			Node child = children.item(i);
			if (child.getNodeType() != Node.ELEMENT_NODE)
			{
				continue;
			}
			Element el = (Element) child;
			switch (el.getNodeName())
			{
			case "img":
				contentList.add(new WAImageImpl(el, http, downloadDir));
				break;
			case "plaintext":
				contentList.add(new WAPlainTextImpl(el));
				break;
			case "imagemap":
				contentList.add(new WAImageMapImpl(el));
				break;
			case "minput":
				contentList.add(new WAMathematicaInputImpl(el));
				break;
			case "states":
				// Only direct children of states are taken, and several states elements all add to
				// the same list.
				for (Element state : WAQueryResultImpl.children(el, "state", "statelist"))
				{
					stateList.add(new WASubpodStateImpl(state));
				}
				break;
			}
		}
		contents = contentList.toArray(Visitable.EMPTY);
		states = stateList.toArray(WASubpodStateImpl.EMPTY);
	}

	@Override
	public final String getTitle()
	{
		return title;
	}

	@Override
	public final Visitable[] getVisitables()
	{
		return contents;
	}

	@Override
	public final WASubpodState[] getStates()
	{
		return states;
	}

	/**
	 * Covers the title, the texts and the images (which hash differently once downloaded).
	 */
	@Override
	public final int hashCode()
	{
		// Image maps and input are left out, so subpods differing only there hash alike; for
		// example, title "a" with no contents gives 17*37 + 97 = 726.
		int result = 17;
		result = result * 37 + title.hashCode();
		for (Visitable v : contents)
		{
			if (v instanceof WAImageImpl)
			{
				result = result * 37 + v.hashCode();
			} else if (v instanceof WAPlainTextImpl)
			{
				result = result * 37 + ((WAPlainTextImpl) v).getText().hashCode();
			}
		}
		return result;
	}
}
