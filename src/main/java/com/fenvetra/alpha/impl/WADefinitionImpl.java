/*
 * Holds a word and its description, read from the word and desc attributes of one element; absent
 * attributes give empty strings.
 */
package com.fenvetra.alpha.impl;

import com.fenvetra.alpha.WADefinition;

import org.w3c.dom.Element;

/**
 * Implementation class
 * 
 */
public class WADefinitionImpl implements WADefinition
{
	private static final long serialVersionUID = -4644093578347599956L;
	public final static WADefinitionImpl[] EMPTY = new WADefinitionImpl[0];
	
	private String word;
	private String description;

	public WADefinitionImpl(Element e)
	{
		word = e.getAttribute("word");
		description = e.getAttribute("desc");
	}	

	public final String getDescription()
	{
		return description;
	}

	public final String getWord()
	{
		return word;
	}
}
