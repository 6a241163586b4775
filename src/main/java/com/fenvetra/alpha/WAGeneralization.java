/*
 * Serializable generalization of a result: a topic, a description and a URL.
 */
package com.fenvetra.alpha;

import java.io.Serializable;

public interface WAGeneralization extends Serializable
{
	String getTopic();

	String getDescription();

	String getUrl();
}
