package com.fenvetra.alpha;

import java.io.Serializable;

public interface WARelatedExample extends Serializable
{
	String getInput();

	String getDescription();

	/** The category, or null when the element gives none. */
	String getCategory();

	WAImage getCategoryThumb();
}
