/*
 * Builds one assumption from an assumption element. Its single settings come from the element's
 * attributes, and the value elements below it fill parallel arrays with one index per value. The
 * image, when present, is built from the same element. The getters hand out the stored arrays
 * themselves, not copies.
 */
package com.fenvetra.alpha.impl;

import com.fenvetra.alpha.WAAssumption;
import com.fenvetra.alpha.WAImage;

import java.io.File;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import http.HttpClient;

/**
 * Implementation class
 *
 */
public class WAAssumptionImpl implements WAAssumption
{
    private static final long serialVersionUID = -7699189119552569080L;
    public final static WAAssumptionImpl[] EMPTY = new WAAssumptionImpl[0];

    /**
     * Index of the chosen value; it stays -1 when the current attribute is absent or not an
     * integer.
     */
    private int current = -1;

    private String template;

    private String[] names;

    private String version;
    private boolean pulldown;
    private String imageUrl;
    private String defaultValue;
    private WAImage image;
    private String type;
    private String[] inputs;
    private String[] words;
    private String word;
    private String description;
    private String[] descriptions;
    
    private int count;

    private boolean[] valids;

    public WAAssumptionImpl(Element e, HttpClient http, File mDownloadDir) {
        template = e.getAttribute("template");
        // An absent attribute reads as an empty string, so version stays null unless a template is
        // given.
        if (!template.isEmpty())
        	version = "WAASSUMPTION_VERSION_2";
        // The pulldown flag is set only by the exact text true.
        pulldown = e.getAttribute("pulldown").equals("true");
        defaultValue = e.getAttribute("default");
        imageUrl = e.getAttribute("image");
        if (!imageUrl.isEmpty()) image = new WAImageImpl(e, http, mDownloadDir);
        type = e.getAttribute("type");
        word = e.getAttribute("word");
        // An empty word and an empty description become null here, while the per-value attributes
        // below keep empty strings.
        if (word.isEmpty()) word = null;
        description = e.getAttribute("desc");
        if (description.isEmpty()) description = null;
        try
        {
            count = Integer.parseInt(e.getAttribute("count"));
        } catch (final NumberFormatException ex)
        {
        	// NOOP default is zero
        }
        try
        {
            current = Integer.parseInt(e.getAttribute("current"));
        } catch (final NumberFormatException ex)
        {
        	// NOOP keep the default
        }
        // Matches value elements at any depth below e, in document order; with none, every array
        // has length zero.
        NodeList l = e.getElementsByTagName("value");
        int length = l.getLength();
        names = new String[length];
        inputs = new String[length];
        descriptions = new String[length];
        words = new String[length];
        valids = new boolean[length];

        for(int i = 0; i < length; ++i) {
            Element el = (Element)l.item(i);
            names[i] = el.getAttribute("name");
            inputs[i] = el.getAttribute("input");
            descriptions[i] = el.getAttribute("desc");
            words[i] = el.getAttribute("word");
            // A value is valid unless its valid attribute is exactly false, so a missing attribute
            // counts as valid.
            valids[i] = !el.getAttribute("valid").equals("false");
        }
    }

    public final String getType() {
        return type;
    }

    public final String getDescription() {
        return description;
    }

	public final WAImage getImage()
	{
        return image;
	}

    public final int getCount() {
        return this.count;
    }
    
    public final int getCurrent() {
    	return this.current;
    }

    public final String getTemplate() {
        return this.template;
    }

	public final String[] getDescriptions()
	{
		return descriptions;
	}

	public final String[] getInputs()
	{
		return inputs;
	}

	@Override
	public final boolean isPulldown() {
		return pulldown;
	}
}
