package com.fenvetra.alpha.impl;

import com.fenvetra.alpha.WAPodState;

import java.util.List;
import java.util.concurrent.ThreadLocalRandom;

import org.w3c.dom.Element;

/**
 * Implementation class
 *
 * A state element is one button: one text, one input. A statelist element is a list of choices:
 * one text and input per state child, and the choice named by its value attribute is selected.
 */
public class WAPodStateImpl implements WAPodState
{
	private static final long serialVersionUID = 2964417730986120351L;
	public final static WAPodStateImpl[] EMPTY = new WAPodStateImpl[0];

	private final String[] texts;
	private final String[] inputs;
	private final int selectedIndex;
	private final long id;

	/**
	 * The id of a list comes from its inputs, so the same list in a later result has the same id
	 * and a query keeps only one choice of it. The id of a single button is new for every button
	 * when accumulate is set, so pressing it again adds its input again ("More digits" twice);
	 * without accumulate it also comes from the input.
	 */
	public WAPodStateImpl(Element e, boolean accumulate)
	{
		if ("statelist".equals(e.getNodeName()))
		{
			List<Element> states = WAQueryResultImpl.children(e, "state");
			int size = states.size();
			texts = new String[size];
			inputs = new String[size];
			String value = e.getAttribute("value");
			int selected = -1;
			for (int i = 0; i < size; i++)
			{
				texts[i] = states.get(i).getAttribute("name");
				inputs[i] = states.get(i).getAttribute("input");
				if (selected < 0 && texts[i].equals(value))
				{
					selected = i;
				}
			}
			selectedIndex = selected;
			id = idOf(inputs);
		} else
		{
			texts = new String[] { e.getAttribute("name") };
			inputs = new String[] { e.getAttribute("input") };
			selectedIndex = 0;
			id = accumulate ? newId() : idOf(inputs);
		}
	}

	/**
	 * A single button state for the given input, as kept in favorites; the input is also its
	 * text.
	 */
	public WAPodStateImpl(String input, long id)
	{
		texts = new String[] { input };
		inputs = new String[] { input };
		selectedIndex = 0;
		this.id = id;
	}

	private WAPodStateImpl(WAPodStateImpl list, int index)
	{
		texts = list.texts;
		inputs = list.inputs;
		selectedIndex = index;
		id = list.id;
	}

	static long newId()
	{
		return ThreadLocalRandom.current().nextLong();
	}

	private static long idOf(String[] inputs)
	{
		long h = 1125899906842597L;
		for (String input : inputs)
		{
			for (int i = 0; i < input.length(); i++)
			{
				h = 31 * h + input.charAt(i);
			}
			h = 31 * h + '\n';
		}
		return h;
	}

	/**
	 * The state that sends the choice at index; the same state when the index is out of range.
	 */
	public final WAPodStateImpl selectState(int index)
	{
		if (index < 0 || index >= inputs.length)
		{
			return this;
		}
		return new WAPodStateImpl(this, index);
	}

	@Override
	public final String[] getTexts()
	{
		return texts;
	}

	@Override
	public final String[] getInputs()
	{
		return inputs;
	}

	@Override
	public final int getSelectedIndex()
	{
		return selectedIndex;
	}

	@Override
	public final int getCurrentIndex()
	{
		return selectedIndex < 0 ? 0 : selectedIndex;
	}

	@Override
	public final long getID()
	{
		return id;
	}
}
