package com.fenvetra.alpha;

import java.io.Serializable;

/**
 * A pod state: one button (one text) or a list of choices (several texts).
 */
public interface WAPodState extends Serializable
{
	String[] getTexts();

	String[] getInputs();

	/** The index of the current choice of a list, or -1 when none matches. */
	int getSelectedIndex();

	/** The index of the input that a query sends for this state. */
	int getCurrentIndex();

	/** Queries keep one state per id: a state with the same id replaces the older one. */
	long getID();
}
