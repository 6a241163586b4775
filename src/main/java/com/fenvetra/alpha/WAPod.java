package com.fenvetra.alpha;

import java.io.Serializable;

/**
 * A titled result card with its subpods, states, infos, sounds, definitions and notes.
 */
public interface WAPod extends Serializable
{
	String getTitle();

	String getPodId();

	int getPosition();

	boolean isError();

	/** The error message, or null when the pod has no error. */
	String getError();

	WASubpod[] getSubpods();

	int getNumSubpods();

	WAPodState[] getStates();

	WAInfo[] getInfos();

	WADefinition[] getDefinitions();

	WANote[] getNotes();

	WASound[] getSounds();

	/** The URL of the pod's content when it comes later, else null. */
	String getAsyncURL();

	boolean isExpanded();

	void setExpanded(boolean expanded);

	void acquireImages(WACallback callback);

	void finishAsync(WACallback callback) throws WAException;
}
