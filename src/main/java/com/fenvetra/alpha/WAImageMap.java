package com.fenvetra.alpha;

import com.fenvetra.alpha.visitor.Visitable;

import java.io.Serializable;

public interface WAImageMap extends Visitable, Serializable
{
	String[] getQueryUrls();

	/** One {left, top, right, bottom} row per rect. */
	int[][] getRectClickables();

	String[] getTitles();

	String[] getWebUrls();

	int getNumElements();

	boolean[] getOneClicks();
}
