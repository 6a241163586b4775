/*
 * Visitable, serializable link with a URL, display text and a title.
 */
package com.fenvetra.alpha;

import com.fenvetra.alpha.visitor.Visitable;

import java.io.Serializable;

public interface WALink extends Visitable, Serializable
{
	String getUrl();

	String getText();

	String getTitle();
}
