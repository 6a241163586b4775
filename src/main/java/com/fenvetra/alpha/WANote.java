/*
 * Serializable note that exposes its text through a single getter.
 */
package com.fenvetra.alpha;

import java.io.Serializable;

public interface WANote extends Serializable
{
	String getNoteText();
}
