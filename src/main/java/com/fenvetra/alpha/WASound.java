package com.fenvetra.alpha;

import java.io.File;
import java.io.Serializable;

public interface WASound extends Serializable
{
	String getUrl();

	/** The downloaded file, or null before acquireSound has fetched it. */
	File getFile();

	void acquireSound(WACallback callback);
}
