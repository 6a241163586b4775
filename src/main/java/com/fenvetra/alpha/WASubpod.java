package com.fenvetra.alpha;

import com.fenvetra.alpha.visitor.Visitable;

import java.io.Serializable;

public interface WASubpod extends Serializable
{
	String getTitle();

	/** Images, plain text, image maps and input in the engine's input syntax, in document order. */
	Visitable[] getVisitables();

	WASubpodState[] getStates();
}
