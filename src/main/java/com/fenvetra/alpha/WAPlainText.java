/*
 * Visitable, serializable element that carries a single plain text string.
 */
package com.fenvetra.alpha;

import com.fenvetra.alpha.visitor.Visitable;

import java.io.Serializable;

public interface WAPlainText extends Visitable, Serializable
{
	String getText();
}
