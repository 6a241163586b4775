package com.fenvetra.alpha;

import com.fenvetra.alpha.visitor.Visitable;

import java.io.Serializable;

public interface WAUnits extends Visitable, Serializable
{
	/** The image of the units table, or null. */
	WAImage getImage();
}
