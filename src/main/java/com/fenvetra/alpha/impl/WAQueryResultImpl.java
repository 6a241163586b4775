package com.fenvetra.alpha.impl;

import com.fenvetra.alpha.WAAssumption;
import com.fenvetra.alpha.WABanner;
import com.fenvetra.alpha.WAException;
import com.fenvetra.alpha.WAFutureTopic;
import com.fenvetra.alpha.WAGeneralization;
import com.fenvetra.alpha.WAImage;
import com.fenvetra.alpha.WAInfo;
import com.fenvetra.alpha.WAPod;
import com.fenvetra.alpha.WAQuery;
import com.fenvetra.alpha.WAQueryResult;
import com.fenvetra.alpha.WARelatedExample;
import com.fenvetra.alpha.WARelatedLink;
import com.fenvetra.alpha.WASound;
import com.fenvetra.alpha.WASourceInfo;
import com.fenvetra.alpha.WASubpod;
import com.fenvetra.alpha.WAWarning;
import com.fenvetra.alpha.visitor.Visitable;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Function;
import java.util.function.IntFunction;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.FactoryConfigurationError;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.ErrorHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

import http.HttpClient;

/**
 * Implementation class
 *
 * The queryresult element: its attributes (success, error, host, recalculate, datatypes,
 * timedout), its pods and banners, and the assumptions, warnings, didyoumeans, tips, sources,
 * generalization, relatedexamples, relatedlinks, languagemsg, futuretopic, examplepage and
 * error children. The merge methods fold the results of follow-up queries (pod states,
 * recalculation, generalization) into this one.
 */
public class WAQueryResultImpl implements WAQueryResult
{
	private static final long serialVersionUID = 2384926657139780471L;

	private static final String[] NO_STRINGS = new String[0];

	private final WAQuery query;

	private boolean success;
	private boolean error;
	private String errorMessage;
	private String host = "";
	private volatile String recalculateURL = "";
	private String[] dataTypes = NO_STRINGS;
	private volatile String[] timedoutScanners = NO_STRINGS;

	private volatile WAPodImpl[] pods = WAPodImpl.EMPTY;
	private volatile WABannerImpl[] banners = WABannerImpl.EMPTY;
	private WAAssumptionImpl[] assumptions = WAAssumptionImpl.EMPTY;
	private WAWarningImpl[] warnings = WAWarningImpl.EMPTY;
	private String[] didYouMeans = NO_STRINGS;
	private String[] tips = NO_STRINGS;
	private WASourceInfoImpl[] sources = WASourceInfoImpl.EMPTY;
	private WARelatedExampleImpl[] relatedExamples = WARelatedExampleImpl.EMPTY;
	private WARelatedLinkImpl[] relatedLinks = WARelatedLinkImpl.EMPTY;
	private String[] languageMessage = NO_STRINGS;
	private WAGeneralizationImpl generalization;
	private WAFutureTopicImpl futureTopic;
	private WAExamplePageImpl examplePage;

	private volatile int generalizationViewPosition;
	private volatile boolean computationView;

	private final File downloadDir;
	private transient final HttpClient http;

	/**
	 * @param query
	 *            the query this answers; null for recalculate and generalization results
	 * @param xml
	 *            the queryresult document
	 * @throws WAException
	 *             when the document does not parse (the cause is the parser's exception) or its
	 *             root is not queryresult
	 */
	public WAQueryResultImpl(WAQuery query, byte[] xml, HttpClient http, File downloadDir) throws WAException
	{
		this.query = query;
		this.http = http;
		this.downloadDir = downloadDir;
		if (xml == null)
		{
			throw new WAException("No query result");
		}
		Element root = parse(new InputSource(new ByteArrayInputStream(xml)));
		if (!"queryresult".equals(root.getNodeName()))
		{
			throw new WAException(new SAXException("Not a query result: " + root.getNodeName()));
		}
		read(root);
	}

	/**
	 * Parses a document with external entities off and returns its root element. Every failure
	 * becomes a WAException whose cause is the original exception.
	 */
	static Element parse(InputSource source) throws WAException
	{
		try
		{
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			try
			{
				factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
				factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			} catch (ParserConfigurationException ex)
			{
				// parser does not support these features
			}
			DocumentBuilder builder = factory.newDocumentBuilder();
			// Errors are thrown to the caller instead of being printed.
			builder.setErrorHandler(new ErrorHandler()
			{
				@Override
				public void warning(SAXParseException ex)
				{
				}

				@Override
				public void error(SAXParseException ex) throws SAXException
				{
					throw ex;
				}

				@Override
				public void fatalError(SAXParseException ex) throws SAXException
				{
					throw ex;
				}
			});
			Document doc = builder.parse(source);
			Element root = doc.getDocumentElement();
			if (root == null)
			{
				throw new WAException(new SAXException("Empty document"));
			}
			return root;
		} catch (ParserConfigurationException ex)
		{
			throw new WAException(ex);
		} catch (FactoryConfigurationError ex)
		{
			throw new WAException(ex);
		} catch (IOException ex)
		{
			throw new WAException(ex);
		} catch (SAXException ex)
		{
			throw new WAException(ex);
		} catch (DOMException ex)
		{
			throw new WAException(ex);
		}
	}

	/** The direct child elements of parent with one of the given names, in document order. */
	static List<Element> children(Element parent, String... names)
	{
		List<Element> list = new ArrayList<Element>();
		NodeList nodes = parent.getChildNodes();
		for (int i = 0, length = nodes.getLength(); i < length; i++)
		{
			Node node = nodes.item(i);
			if (node.getNodeType() == Node.ELEMENT_NODE)
			{
				for (String name : names)
				{
					if (name.equals(node.getNodeName()))
					{
						list.add((Element) node);
						break;
					}
				}
			}
		}
		return list;
	}

	/**
	 * The elements with one of the given names that are direct children of parent's direct
	 * children named container, such as the pod children of a pods wrapper.
	 */
	static List<Element> grandchildren(Element parent, String container, String... names)
	{
		List<Element> list = new ArrayList<Element>();
		for (Element wrapper : children(parent, container))
		{
			list.addAll(children(wrapper, names));
		}
		return list;
	}

	/** The trimmed text of the first child element with that name, or null when there is none. */
	static String childText(Element parent, String name)
	{
		List<Element> list = children(parent, name);
		return list.isEmpty() ? null : list.get(0).getTextContent().trim();
	}

	/** One item for each element, in document order, made by make. */
	static <T> T[] build(List<Element> list, IntFunction<T[]> array, Function<Element, T> make)
	{
		T[] items = array.apply(list.size());
		for (int i = 0; i < items.length; i++)
			items[i] = make.apply(list.get(i));
		return items;
	}

	private static String[] split(String list)
	{
		if (list.trim().isEmpty())
		{
			return NO_STRINGS;
		}
		String[] items = list.split(",");
		for (int i = 0; i < items.length; i++)
		{
			items[i] = items[i].trim();
		}
		return items;
	}

	private void read(Element e)
	{
		success = "true".equals(e.getAttribute("success"));
		error = "true".equals(e.getAttribute("error"));
		host = e.getAttribute("host");
		recalculateURL = e.getAttribute("recalculate");
		dataTypes = split(e.getAttribute("datatypes"));
		timedoutScanners = split(e.getAttribute("timedout"));

		List<Element> list = children(e, "error");
		if (!list.isEmpty())
		{
			errorMessage = childText(list.get(0), "msg");
		}

		list = children(e, "pod");
		WAPodImpl[] newPods = build(list, WAPodImpl[]::new, item -> new WAPodImpl(item, http, downloadDir));
		pods = newPods;

		list = children(e, "banner");
		list.addAll(grandchildren(e, "banners", "banner"));
		WABannerImpl[] newBanners = build(list, WABannerImpl[]::new, item -> new WABannerImpl(item, http, downloadDir));
		banners = newBanners;

		list = grandchildren(e, "assumptions", "assumption");
		assumptions = build(list, WAAssumptionImpl[]::new, item -> new WAAssumptionImpl(item, http, downloadDir));

		// Every child of warnings is a warning; its element name is its type.
		list = new ArrayList<Element>();
		for (Element wrapper : children(e, "warnings"))
		{
			NodeList nodes = wrapper.getChildNodes();
			for (int i = 0; i < nodes.getLength(); i++)
			{
				if (nodes.item(i).getNodeType() == Node.ELEMENT_NODE)
					list.add((Element) nodes.item(i));
			}
		}
		warnings = build(list, WAWarningImpl[]::new, w -> "reinterpret".equals(w.getNodeName()) ? new WAReinterpretWarningImpl(w) : new WAWarningImpl(w));

		list = grandchildren(e, "didyoumeans", "didyoumean");
		didYouMeans = build(list, String[]::new, item -> item.getTextContent().trim());

		list = grandchildren(e, "tips", "tip");
		tips = build(list, String[]::new, item -> item.getAttribute("text"));

		list = grandchildren(e, "sources", "source");
		sources = build(list, WASourceInfoImpl[]::new, WASourceInfoImpl::new);

		list = grandchildren(e, "relatedexamples", "relatedexample");
		relatedExamples = build(list, WARelatedExampleImpl[]::new, item -> new WARelatedExampleImpl(item, http, downloadDir));

		list = grandchildren(e, "relatedlinks", "relatedlink");
		relatedLinks = build(list, WARelatedLinkImpl[]::new, WARelatedLinkImpl::new);

		list = children(e, "generalization");
		generalization = list.isEmpty() ? null : new WAGeneralizationImpl(list.get(0));

		list = children(e, "languagemsg");
		languageMessage = list.isEmpty() ? NO_STRINGS
				: new String[] { list.get(0).getAttribute("english"), list.get(0).getAttribute("other") };

		list = children(e, "futuretopic");
		futureTopic = list.isEmpty() ? null : new WAFutureTopicImpl(list.get(0));

		list = children(e, "examplepage");
		examplePage = list.isEmpty() ? null : new WAExamplePageImpl(list.get(0));
	}

	// ---------------------------------------------------------------------------------------
	// Merges of follow-up results

	/**
	 * Takes the banners of a pod-state query on a banner. With as many banners as this result,
	 * they are replaced in place (the array is shared with the list adapter), else the array is
	 * replaced. A result without banners changes nothing.
	 */
	public final synchronized void replaceBanners(WAQueryResult result)
	{
		if (!(result instanceof WAQueryResultImpl))
			return;
		WABannerImpl[] newBanners = ((WAQueryResultImpl) result).banners;
		if (newBanners.length == 0)
			return;
		WABannerImpl[] current = banners;
		if (current.length == newBanners.length)
			System.arraycopy(newBanners, 0, current, 0, newBanners.length);
		else
			banners = newBanners.clone();
	}

	/**
	 * Takes the pods of a pod-state query: each pod replaces, in place, the pod of this result
	 * with the same id. Pods without a match are dropped.
	 */
	public final synchronized void replacePods(WAQueryResult result)
	{
		if (!(result instanceof WAQueryResultImpl))
			return;
		WAPodImpl[] current = pods;
		for (WAPodImpl pod : ((WAQueryResultImpl) result).pods)
		{
			for (int i = 0; i < current.length; i++)
			{
				if (current[i].getPodId().equals(pod.getPodId()))
				{
					current[i] = pod;
					break;
				}
			}
		}
	}

	/**
	 * Appends the pods of a generalization query after the pods of this result.
	 */
	public final synchronized void appendPods(WAQueryResult result)
	{
		if (!(result instanceof WAQueryResultImpl))
			return;
		WAPodImpl[] more = ((WAQueryResultImpl) result).pods;
		if (more.length == 0)
			return;
		WAPodImpl[] current = pods;
		WAPodImpl[] merged = Arrays.copyOf(current, current.length + more.length);
		System.arraycopy(more, 0, merged, current.length, more.length);
		pods = merged;
	}

	/**
	 * Merges the pods of a recalculate query by position, as the list adapter does (placeByPosition).
	 * The recalculate URL and the timed-out scanners become those of the recalculate result.
	 */
	public final synchronized void mergePods(WAQueryResult result)
	{
		if (!(result instanceof WAQueryResultImpl))
			return;
		WAQueryResultImpl other = (WAQueryResultImpl) result;
		List<WAPodImpl> list = new ArrayList<WAPodImpl>(Arrays.asList(pods));
		for (WAPodImpl pod : other.pods)
			placeByPosition(list, pod);
		pods = list.toArray(WAPodImpl.EMPTY);
		recalculateURL = other.recalculateURL;
		timedoutScanners = other.timedoutScanners;
	}

	/**
	 * Places a merged pod in the list: after the first pod whose position is not above its own and
	 * whose successor's position is above it, or after the last pod. For example, with positions
	 * 1, 3, 5, a pod at 4 lands between 3 and 5. A pod there with the same position and id is
	 * replaced instead, and then true is returned. A pod that finds no place (an empty list) is
	 * appended.
	 */
	public static boolean placeByPosition(List<WAPodImpl> list, WAPodImpl pod)
	{
		for (int i = 0; i < list.size(); i++)
		{
			WAPodImpl at = list.get(i);
			if (at.getPosition() <= pod.getPosition()
					&& (i == list.size() - 1 || list.get(i + 1).getPosition() > pod.getPosition()))
			{
				if (at.getPosition() == pod.getPosition() && at.getPodId().equals(pod.getPodId()))
				{
					list.set(i, pod);
					return true;
				}
				list.add(i + 1, pod);
				return false;
			}
		}
		list.add(pod);
		return false;
	}

	/**
	 * Deletes the downloaded files of this result: the images of pods, infos, banners,
	 * assumptions and related examples, and the sounds.
	 */
	public final void deleteFiles()
	{
		for (WAPodImpl pod : pods)
		{
			for (WASubpod subpod : pod.getSubpods())
				deleteFiles(subpod.getVisitables());
			for (WAInfo info : pod.getInfos())
				deleteFiles(info.getContentElements());
			for (WASound sound : pod.getSounds())
				delete(sound.getFile());
		}
		for (WABannerImpl banner : banners)
			deleteFiles(banner.getContentElements());
		for (WAAssumptionImpl assumption : assumptions)
			deleteFile(assumption.getImage());
		for (WARelatedExampleImpl example : relatedExamples)
			deleteFile(example.getCategoryThumb());
	}

	private static void deleteFiles(Visitable[] elements)
	{
		for (Visitable v : elements)
		{
			if (v instanceof WAImage)
				deleteFile((WAImage) v);
			else if (v instanceof WAUnitsImpl)
				deleteFile(((WAUnitsImpl) v).getImage());
		}
	}

	private static void deleteFile(WAImage image)
	{
		if (image != null)
			delete(image.getFile());
	}

	private static void delete(File file)
	{
		if (file != null)
			file.delete();
	}

	// ---------------------------------------------------------------------------------------
	// Accessors

	@Override
	public final WAQuery getQuery()
	{
		return query;
	}

	@Override
	public final boolean isSuccess()
	{
		return success;
	}

	@Override
	public final boolean isError()
	{
		return error;
	}

	@Override
	public final String getErrorMessage()
	{
		return errorMessage;
	}

	@Override
	public final String getHost()
	{
		return host;
	}

	/** The pods; the array is shared, not copied. */
	@Override
	public final WAPod[] getPods()
	{
		return pods;
	}

	/** The banners; the array is shared, not copied. */
	@Override
	public final WABanner[] getBanners()
	{
		return banners;
	}

	@Override
	public final WAAssumption[] getAssumptions()
	{
		return assumptions;
	}

	@Override
	public final WAWarning[] getWarnings()
	{
		return warnings;
	}

	@Override
	public final String[] getDidYouMeans()
	{
		return didYouMeans;
	}

	@Override
	public final String[] getTips()
	{
		return tips;
	}

	@Override
	public final String[] getDataTypes()
	{
		return dataTypes;
	}

	@Override
	public final String[] getTimedoutScanners()
	{
		return timedoutScanners;
	}

	@Override
	public final String getRecalculateURL()
	{
		return recalculateURL;
	}

	@Override
	public final String[] getLanguageMessage()
	{
		return languageMessage;
	}

	@Override
	public final WAGeneralization getGeneralization()
	{
		return generalization;
	}

	@Override
	public final WARelatedExample[] getRelatedExamples()
	{
		return relatedExamples;
	}

	@Override
	public final WARelatedLink[] getRelatedLinks()
	{
		return relatedLinks;
	}

	@Override
	public final WASourceInfo[] getSources()
	{
		return sources;
	}

	@Override
	public final WAFutureTopic getFutureTopic()
	{
		return futureTopic;
	}

	@Override
	public final WAExamplePageImpl getExamplePage()
	{
		return examplePage;
	}

	@Override
	public final int getGeneralizationViewPosition()
	{
		return generalizationViewPosition;
	}

	@Override
	public final void setGeneralizationViewPosition(int position)
	{
		generalizationViewPosition = position;
	}

	@Override
	public final boolean getComputationView()
	{
		return computationView;
	}

	@Override
	public final void setComputationView(boolean computationView)
	{
		this.computationView = computationView;
	}
}
