/*
 * Serializable banner: a title, visitable content elements and pod states, with an image loaded
 * through a callback.
 */
package com.fenvetra.alpha;

import com.fenvetra.alpha.visitor.Visitable;

import java.io.Serializable;

public interface WABanner extends Serializable
{
	String getTitle();

	Visitable[] getContentElements();

	WAPodState[] getPodStates();

	void loadImage(WACallback callback);
}
