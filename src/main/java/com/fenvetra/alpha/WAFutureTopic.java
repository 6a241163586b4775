/*
 * Serializable topic with a message, both read through getters only.
 */
package com.fenvetra.alpha;

import java.io.Serializable;

public interface WAFutureTopic extends Serializable
{
	String getTopic();

	String getMessage();
}
