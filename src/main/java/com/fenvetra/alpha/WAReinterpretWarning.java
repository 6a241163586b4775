/*
 * A warning that adds a new interpretation and an array of alternatives.
 */
package com.fenvetra.alpha;

public interface WAReinterpretWarning extends WAWarning
{
	String getNew();

	String[] getAlternatives();
}
