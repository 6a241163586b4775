/*
 * Serializable pair of a word and its description, with getters only.
 */
package com.fenvetra.alpha;

import java.io.Serializable;

public interface WADefinition extends Serializable
{
	String getWord();

	String getDescription();
}
