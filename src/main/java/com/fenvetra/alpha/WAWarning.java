package com.fenvetra.alpha;

import java.io.Serializable;

public interface WAWarning extends Serializable
{
	String getText();

	/** The element name, for example "reinterpret" or "spellcheck". */
	String getType();
}
