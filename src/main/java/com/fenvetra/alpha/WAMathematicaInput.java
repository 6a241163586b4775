/*
 * Visitable, serializable element that carries a single input string.
 */
package com.fenvetra.alpha;

import com.fenvetra.alpha.visitor.Visitable;

import java.io.Serializable;

public interface WAMathematicaInput extends Visitable, Serializable
{
	String getInput();
}
