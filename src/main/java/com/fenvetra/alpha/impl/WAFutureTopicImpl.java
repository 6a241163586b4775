/*
 * Copies the two attributes into final fields once, in the constructor, so the object never
 * changes after construction and the getters just return them.
 */
package com.fenvetra.alpha.impl;

import com.fenvetra.alpha.WAFutureTopic;

import org.w3c.dom.Element;

/**
 * Implementation class
 *
 * A futuretopic element (topic, msg).
 */
public class WAFutureTopicImpl implements WAFutureTopic
{
	private static final long serialVersionUID = 6029410357368840176L;

	private final String topic;
	private final String message;

	public WAFutureTopicImpl(Element e)
	{
		// Under DOM, an attribute that is absent reads as an empty string, so a missing topic or
		// msg gives "" rather than null.
		topic = e.getAttribute("topic");
		message = e.getAttribute("msg");
	}

	@Override
	public final String getTopic()
	{
		return topic;
	}

	@Override
	public final String getMessage()
	{
		return message;
	}
}
