/*
 * A serializable source entry that gives a URL and its text.
 */
package com.fenvetra.alpha;

import java.io.Serializable;

public interface WASourceInfo extends Serializable
{
	String getURL();

	String getText();
}
