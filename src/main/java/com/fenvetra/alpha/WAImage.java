package com.fenvetra.alpha;

import com.fenvetra.alpha.visitor.Visitable;

import java.io.File;
import java.io.Serializable;

public interface WAImage extends Visitable, Serializable
{
	/** {width, height}, or null when the element gives none. */
	int[] getDimensions();

	/** The downloaded file, or null before acquireImage has fetched it. */
	File getFile();

	void acquireImage(WACallback callback);
}
