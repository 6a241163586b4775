package com.fenvetra.alpha.impl;

import com.fenvetra.alpha.WASubpodState;

import org.w3c.dom.Element;

/**
 * Implementation class
 *
 * The state or statelist of a subpod; the pod state it wraps is what a query sends.
 */
public class WASubpodStateImpl implements WASubpodState
{
	private static final long serialVersionUID = 5160385829207725423L;
	public final static WASubpodStateImpl[] EMPTY = new WASubpodStateImpl[0];

	private final WAPodStateImpl state;

	public WASubpodStateImpl(Element e)
	{
		state = new WAPodStateImpl(e, true);
	}

	@Override
	public final String[] getTexts()
	{
		return state.getTexts();
	}

	@Override
	public final int getSelectedIndex()
	{
		return state.getSelectedIndex();
	}

	@Override
	public final WAPodStateImpl getState()
	{
		return state;
	}
}
