/*
 * Holds a generalization's topic, description and URL, copied once from the topic, desc and url
 * attributes of one element; absent attributes come back as empty strings.
 */
package com.fenvetra.alpha.impl;

import com.fenvetra.alpha.WAGeneralization;

import org.w3c.dom.Element;

/**
 * Implementation class
 * 
 */
public class WAGeneralizationImpl implements WAGeneralization
{
	private static final long serialVersionUID = -1088416166180229737L;

	private String topic;
	private String description;
	private String url;

	public WAGeneralizationImpl(Element e)
	{
		topic = e.getAttribute("topic");
		description = e.getAttribute("desc");
		url = e.getAttribute("url");
	}

	public final String getDescription()
	{
		return description;
	}

	public final String getTopic()
	{
		return topic;
	}

	public final String getUrl()
	{
		return url;
	}
}
