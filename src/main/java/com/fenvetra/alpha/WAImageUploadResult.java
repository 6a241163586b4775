package com.fenvetra.alpha;

import java.io.Serializable;

/**
 * The answer to an image upload.
 */
public interface WAImageUploadResult extends Serializable
{
	String getXML();

	boolean isError();

	int getErrorCode();

	String getErrorMessage();

	String getUploadid();

	String getHost();

	String getServer();
}
