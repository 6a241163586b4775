package com.fenvetra.alpha.impl;

import com.fenvetra.alpha.WACallback;
import com.fenvetra.alpha.WADefinition;
import com.fenvetra.alpha.WAException;
import com.fenvetra.alpha.WAInfo;
import com.fenvetra.alpha.WANote;
import com.fenvetra.alpha.WAPod;
import com.fenvetra.alpha.WAPodState;
import com.fenvetra.alpha.WASound;
import com.fenvetra.alpha.WASubpod;
import com.fenvetra.alpha.visitor.Visitable;

import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.util.List;

import org.w3c.dom.Element;
import org.xml.sax.InputSource;

import http.HttpClient;

/**
 * Implementation class
 *
 * A pod element (title, id, position, error, async) with its subpod children and its states,
 * infos, sounds, definitions and notes. An async pod comes without subpods; finishAsync fetches
 * its async URL, whose answer is the complete pod element, and fills the pod from it.
 */
public class WAPodImpl implements WAPod
{
	private static final long serialVersionUID = -4717016622960506914L;
	public final static WAPodImpl[] EMPTY = new WAPodImpl[0];

	private volatile String title = "";
	private volatile String id = "";
	private volatile int position;
	private volatile boolean error;
	private volatile String errorMessage;
	private volatile String asyncURL;

	private volatile WASubpodImpl[] subpods = WASubpodImpl.EMPTY;
	private volatile WAPodStateImpl[] states = WAPodStateImpl.EMPTY;
	private volatile WAInfoImpl[] infos = WAInfoImpl.EMPTY;
	private volatile WASoundImpl[] sounds = WASoundImpl.EMPTY;
	private volatile WADefinitionImpl[] definitions = WADefinitionImpl.EMPTY;
	private volatile WANoteImpl[] notes = WANoteImpl.EMPTY;

	private volatile boolean expanded;

	private final File downloadDir;
	private transient final HttpClient http;

	public WAPodImpl(Element e, HttpClient http, File downloadDir)
	{
		this.http = http;
		this.downloadDir = downloadDir;
		read(e);
	}

	/**
	 * Attributes that the element lacks keep their values, so an async answer that leaves out
	 * the position does not move the pod.
	 */
	private synchronized void read(Element e)
	{
		if (e.hasAttribute("title"))
			title = e.getAttribute("title");
		if (e.hasAttribute("id"))
			id = e.getAttribute("id");
		try
		{
			if (e.hasAttribute("position"))
				position = Integer.parseInt(e.getAttribute("position").trim());
		} catch (NumberFormatException ex)
		{
			// NOOP keep the position
		}
		error = "true".equals(e.getAttribute("error"));
		errorMessage = null;
		if (error)
		{
			List<Element> errors = WAQueryResultImpl.children(e, "error");
			errorMessage = errors.isEmpty() ? "" : WAQueryResultImpl.childText(errors.get(0), "msg");
		}
		String async = e.getAttribute("async");
		asyncURL = async.isEmpty() ? null : async;

		List<Element> list = WAQueryResultImpl.children(e, "subpod");
		WASubpodImpl[] newSubpods = WAQueryResultImpl.build(list, WASubpodImpl[]::new, item -> new WASubpodImpl(item, http, downloadDir));

		list = WAQueryResultImpl.grandchildren(e, "states", "state", "statelist");
		WAPodStateImpl[] newStates = WAQueryResultImpl.build(list, WAPodStateImpl[]::new, item -> new WAPodStateImpl(item, true));

		list = WAQueryResultImpl.grandchildren(e, "infos", "info");
		WAInfoImpl[] newInfos = WAQueryResultImpl.build(list, WAInfoImpl[]::new, item -> new WAInfoImpl(item, http, downloadDir));

		list = WAQueryResultImpl.grandchildren(e, "sounds", "sound");
		WASoundImpl[] newSounds = WAQueryResultImpl.build(list, WASoundImpl[]::new, item -> new WASoundImpl(item, http, downloadDir));

		list = WAQueryResultImpl.grandchildren(e, "definitions", "definition");
		WADefinitionImpl[] newDefinitions = WAQueryResultImpl.build(list, WADefinitionImpl[]::new, WADefinitionImpl::new);

		list = WAQueryResultImpl.grandchildren(e, "notes", "note");
		WANoteImpl[] newNotes = WAQueryResultImpl.build(list, WANoteImpl[]::new, WANoteImpl::new);

		// The arrays are replaced whole, so a reader on another thread sees the old or the new set.
		subpods = newSubpods;
		states = newStates;
		infos = newInfos;
		sounds = newSounds;
		definitions = newDefinitions;
		notes = newNotes;
	}

	/**
	 * Downloads the images of the subpods. Images that are already there are not fetched again.
	 */
	@Override
	public final void acquireImages(WACallback callback)
	{
		for (WASubpodImpl subpod : subpods)
		{
			for (Visitable v : subpod.getVisitables())
			{
				if (v instanceof WAImageImpl)
					((WAImageImpl) v).acquireImage(callback);
			}
		}
	}

	/**
	 * Fetches the async URL (with the callback when it is a WACallbackImpl, else with the
	 * HttpClient), fills the pod from the pod element it returns and downloads the new images.
	 * Does nothing for a pod that is not async. On failure the pod is marked as an error, keeps
	 * its async URL, and the WAException is thrown.
	 */
	@Override
	public final void finishAsync(WACallback callback) throws WAException
	{
		String url = asyncURL;
		if (url == null)
			return;
		try
		{
			String xml;
			if (callback instanceof WACallbackImpl)
			{
				Object data = ((WACallbackImpl) callback).fetchUrl(url, false);
				if (data instanceof WAException)
					throw (WAException) data;
				if (!(data instanceof String))
					throw new WAException("No answer for the async pod " + url);
				xml = (String) data;
			} else if (http != null)
			{
				try
				{
					xml = http.getString(url);
				} catch (IOException ex)
				{
					throw new WAException(ex);
				}
			} else
			{
				throw new WAException("Nothing to fetch the async pod " + url + " with");
			}

			Element root = WAQueryResultImpl.parse(new InputSource(new StringReader(xml)));
			Element pod = root;
			if (!"pod".equals(root.getNodeName()))
			{
				List<Element> pods = WAQueryResultImpl.children(root, "pod");
				if (pods.isEmpty())
					throw new WAException("No pod in the answer of " + url);
				pod = pods.get(0);
			}
			read(pod);
			// An answer that names the same URL again must not be fetched forever.
			if (url.equals(asyncURL))
				asyncURL = null;
		} catch (WAException ex)
		{
			error = true;
			asyncURL = url;
			throw ex;
		}
		acquireImages(callback);
	}

	@Override
	public final String getTitle()
	{
		return title;
	}

	@Override
	public final String getPodId()
	{
		return id;
	}

	@Override
	public final int getPosition()
	{
		return position;
	}

	@Override
	public final boolean isError()
	{
		return error;
	}

	/** The error message ("" when the pod gives none), or null when the pod has no error. */
	@Override
	public final String getError()
	{
		return error ? (errorMessage == null ? "" : errorMessage) : null;
	}

	@Override
	public final WASubpod[] getSubpods()
	{
		return subpods;
	}

	@Override
	public final int getNumSubpods()
	{
		return subpods.length;
	}

	@Override
	public final WAPodState[] getStates()
	{
		return states;
	}

	@Override
	public final WAInfo[] getInfos()
	{
		return infos;
	}

	@Override
	public final WADefinition[] getDefinitions()
	{
		return definitions;
	}

	@Override
	public final WANote[] getNotes()
	{
		return notes;
	}

	@Override
	public final WASound[] getSounds()
	{
		return sounds;
	}

	@Override
	public final String getAsyncURL()
	{
		return asyncURL;
	}

	@Override
	public final boolean isExpanded()
	{
		return expanded;
	}

	@Override
	public final void setExpanded(boolean expanded)
	{
		this.expanded = expanded;
	}

	/**
	 * Covers what a pod row shows, so the hash changes when the async content arrives or an
	 * image has been downloaded.
	 */
	@Override
	public final int hashCode()
	{
		int result = 17;
		result = result * 37 + title.hashCode();
		result = result * 37 + id.hashCode();
		result = result * 37 + position;
		result = result * 37 + (error ? 1 : 0);
		result = result * 37 + (asyncURL == null ? 0 : 1);
		result = result * 37 + states.length;
		for (WASubpodImpl subpod : subpods)
			result = result * 37 + subpod.hashCode();
		return result;
	}
}
