/*
 * Read-only, serializable accessors for an assumption: its type, template, choice descriptions and
 * inputs, their count and the current one.
 */
package com.fenvetra.alpha;

import java.io.Serializable;

public interface WAAssumption extends Serializable
{
	String getType();

	String getDescription();

	WAImage getImage();

	int getCount();

	int getCurrent();

	String getTemplate();

	String[] getDescriptions();

	String[] getInputs();

	boolean isPulldown();
}
