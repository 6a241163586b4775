/*
 * A serializable subpod state that gives texts, a selected index and a WAPodState.
 */
package com.fenvetra.alpha;

import java.io.Serializable;

public interface WASubpodState extends Serializable
{
	String[] getTexts();

	int getSelectedIndex();

	WAPodState getState();
}
