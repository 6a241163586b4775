/*
 * Parses a banner element into a title, an optional image and a list of pod states, and lets the
 * caller fetch that image once through loadImage. The client is stored so loadImage can check it;
 * because it is transient, it is null after deserialization, and loadImage then does nothing.
 */
package com.fenvetra.alpha.impl;

import com.fenvetra.alpha.WABanner;
import com.fenvetra.alpha.WACallback;
import com.fenvetra.alpha.WAPodState;
import com.fenvetra.alpha.visitor.Visitable;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import http.HttpClient;

public class WABannerImpl implements WABanner {

	private static final long serialVersionUID = 7782818521056194935L;
	public final static WABannerImpl[] EMPTY = new WABannerImpl[0];

	private final String weatherBannerTitle_daily = "Current weather summary for ";
	private final String weatherBannerTitle_hourly = "12-hour weather forecast for ";

	private String weatherBannerTitle = "";

	private Visitable[] contentElements = Visitable.EMPTY;

	private WAPodStateImpl[] weatherBannerPodStates = WAPodStateImpl.EMPTY;

	public transient final HttpClient http;

	/**
	 * Set after the first acquireImage call, so later loadImage calls return without fetching
	 * again.
	 */
	private volatile boolean imageAcquired;

	public WABannerImpl(Element e, HttpClient http, File mDownloadDir) {
		imageAcquired = false;
		this.http = http;

		synchronized (this) {

			Element banner = (Element) e.getElementsByTagName("banner").item(0);
			// The title is read from e itself, not from the banner child.
			weatherBannerTitle = e.getAttribute("title");
			// Only the first img found at any depth becomes content; without one, the content
			// stays empty.
			Element img = (Element) e.getElementsByTagName("img").item(0);
			if (img != null) {
				List<Object> contentList;
				contentList = new ArrayList<Object>(1);
				contentList.add(new WAImageImpl(img, http, mDownloadDir));
				this.contentElements = (Visitable[]) contentList.toArray(this.contentElements);
			}

			NodeList states = e.getElementsByTagName("states");
			// Each states element replaces the array, so when there are several, only the last
			// one's states survive.
			for (int i = 0, len = states.getLength(); i < len; i++) {
				Element stateItem = (Element) states.item(i);
				NodeList stateChildren = stateItem.getChildNodes();
				int length = stateChildren.getLength();
				List<Node> stateList = new ArrayList<Node>(length);
				for (int j = 0; j < length; j++) {
					Node child = stateChildren.item(j);
					String name = child.getNodeName();
					// Only direct state and statelist children are kept, in document order; text
					// nodes are skipped.
					if ("state".equals(name) || "statelist".equals(name))
						stateList.add(child);
				}
				int size = stateList.size();
				weatherBannerPodStates = new WAPodStateImpl[size];
				for (int j = 0; j < size; j++)
					weatherBannerPodStates[j] = new WAPodStateImpl(
							(Element) stateList.get(j), false);
			}
		}
	}
	
	public final void loadImage(WACallback callback)
	{
		// Nothing happens once the image is acquired, when there is no client, or when the banner
		// has no image.
		if (!this.imageAcquired && http != null && this.contentElements.length > 0) {
			WAImageImpl image = (WAImageImpl)this.contentElements[0];
			if(image != null)
			{
				int[] img_dimension = image.getDimensions();
				if (img_dimension != null)
				{
					int avr = Math.max(img_dimension[0],img_dimension[1]);
					int halfTextureSize = ((WACallbackImpl)callback).sMaxTextureSize / 2;
				}
			}
			
			image.acquireImage(callback);
			this.imageAcquired = true;
		}
	}

	public final Visitable[] getContentElements() {
		return contentElements;
	}

	public final WAPodState[] getPodStates()
	{
		return weatherBannerPodStates;
	}

	public final String getTitle()
	{
		return weatherBannerTitle;
	}

	public final synchronized int hashCode()
	{
		// Combines the title with the first image content; with an empty title (hash 0) and no
		// image, the result is 17 * 37 = 629.
		int result = 17;

		result = result * 37 + weatherBannerTitle.hashCode();

		for (Visitable c : contentElements) {
			if (c instanceof WAImageImpl) {
				result = result * 37 + c.hashCode();
				break;
			}
		}

		return result;
	}
}
