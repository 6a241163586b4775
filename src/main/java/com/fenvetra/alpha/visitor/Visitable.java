package com.fenvetra.alpha.visitor;

/**
 * Marker for the content elements of a subpod, an info or a banner (images, plain text, image
 * maps, input in the engine's input syntax, links, units). Callers tell them apart with instanceof.
 */
public interface Visitable
{
	Visitable[] EMPTY = new Visitable[0];
}
