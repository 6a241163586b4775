package com.fenvetra.alpha;

import com.fenvetra.alpha.visitor.Visitable;

import java.io.Serializable;

public interface WAInfo extends Serializable
{
	String getText();

	/** Images, links and units, in document order. */
	Visitable[] getContentElements();
}
