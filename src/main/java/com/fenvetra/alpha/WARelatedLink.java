package com.fenvetra.alpha;

import java.io.Serializable;

public interface WARelatedLink extends Serializable
{
	String getUrl();

	String getTitle();

	/** The excerpt, or null when the element gives none. */
	String getExcerpt();

	String getSource();
}
