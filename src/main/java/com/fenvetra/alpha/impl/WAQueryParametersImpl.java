package com.fenvetra.alpha.impl;

import com.fenvetra.alpha.WAPodState;
import com.fenvetra.alpha.WAQueryParameters;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * The request parameters of a query. The engine holds the defaults that new queries copy.
 * toString() gives the parameters as a URL query string that starts with "&", because
 * WAEngine.buildUrl appends it right after "?appid=X".
 */
public class WAQueryParametersImpl implements WAQueryParameters
{
	private static final long serialVersionUID = 8414271207264307312L;

	/** The web page of a query, used in shared text. */
	private static final String WEB_INPUT_URL = "https://www.answerengine.example/input/?i=";

	private String input;
	private final ArrayList<String> assumptions = new ArrayList<String>();
	private final ArrayList<WAPodState> podStates = new ArrayList<WAPodState>();
	private final ArrayList<String> formats = new ArrayList<String>();
	private final ArrayList<String[]> headers = new ArrayList<String[]>();
	/** Parameters read by setFromQueryString that have no field of their own, in their order. */
	private final ArrayList<String[]> otherParameters = new ArrayList<String[]>();

	// Zero or negative values, and NaN for the location, mean "not set": the parameter is not sent.
	private int width;
	private int maxWidth;
	private double magnification;
	private double scanTimeout = -1;
	private double timeout = -1;
	private double latitude = Double.NaN;
	private double longitude = Double.NaN;
	private Boolean unitsPreference;
	private String colorMode;
	private boolean scanEnabled = true;
	private boolean async;
	private boolean reinterpret;

	private String signature;
	private String host;

	public WAQueryParametersImpl()
	{
	}

	/**
	 * Copies the request options of another parameter set: formats, sizes, timeouts, location,
	 * units, color mode, scanner, async and reinterpret flags and headers. With all set, it also
	 * copies the input, assumptions, pod states, other parameters, signature and host.
	 */
	protected final void copyFrom(WAQueryParametersImpl from, boolean all)
	{
		synchronized (from)
		{
			formats.clear();
			formats.addAll(from.formats);
			headers.clear();
			for (String[] header : from.headers)
			{
				headers.add(header.clone());
			}
			width = from.width;
			maxWidth = from.maxWidth;
			magnification = from.magnification;
			scanTimeout = from.scanTimeout;
			timeout = from.timeout;
			latitude = from.latitude;
			longitude = from.longitude;
			unitsPreference = from.unitsPreference;
			colorMode = from.colorMode;
			scanEnabled = from.scanEnabled;
			async = from.async;
			reinterpret = from.reinterpret;
			if (all)
			{
				input = from.input;
				assumptions.clear();
				assumptions.addAll(from.assumptions);
				podStates.clear();
				podStates.addAll(from.podStates);
				otherParameters.clear();
				for (String[] parameter : from.otherParameters)
				{
					otherParameters.add(parameter.clone());
				}
				signature = from.signature;
				host = from.host;
			}
		}
	}

	/**
	 * Resets every request option to its default: no formats, sizes, timeouts, location, units or
	 * color mode; scanner on; async and reinterpret off. Input, assumptions, pod states and
	 * headers stay.
	 */
	public final synchronized void useDefaults()
	{
		formats.clear();
		width = 0;
		maxWidth = 0;
		magnification = 0;
		scanTimeout = -1;
		timeout = -1;
		latitude = Double.NaN;
		longitude = Double.NaN;
		unitsPreference = null;
		colorMode = null;
		scanEnabled = true;
		async = false;
		reinterpret = false;
	}

	/** Turns on the options the app always asks for: async pods and reinterpretation. */
	public final synchronized void applyOptions()
	{
		async = true;
		reinterpret = true;
	}

	@Override
	public final synchronized String getInput()
	{
		return input == null ? "" : input;
	}

	@Override
	public final synchronized void setInput(String input)
	{
		this.input = input;
	}

	@Override
	public final synchronized String[] getAssumptions()
	{
		return assumptions.toArray(new String[assumptions.size()]);
	}

	@Override
	public final synchronized void addAssumption(String assumption)
	{
		if (assumption != null)
		{
			assumptions.add(assumption);
		}
	}

	@Override
	public final synchronized WAPodState[] getPodStates()
	{
		return podStates.toArray(new WAPodState[podStates.size()]);
	}

	/**
	 * A state with the id of one already held replaces it (another choice of the same list);
	 * any other state is appended.
	 */
	@Override
	public final synchronized void addPodState(WAPodState podState)
	{
		if (podState == null)
		{
			return;
		}
		for (int i = 0; i < podStates.size(); i++)
		{
			if (podStates.get(i).getID() == podState.getID())
			{
				podStates.set(i, podState);
				return;
			}
		}
		podStates.add(podState);
	}

	/** Adds one of plaintext, image, png, transparentpng, imagemap, minput, sound. */
	@Override
	public final synchronized void addFormat(String format)
	{
		if (format != null && !format.isEmpty() && !formats.contains(format))
		{
			formats.add(format);
		}
	}

	@Override
	public final synchronized void setWidth(int width)
	{
		this.width = width;
	}

	@Override
	public final synchronized void setMaxWidth(int maxWidth)
	{
		this.maxWidth = maxWidth;
	}

	@Override
	public final synchronized void setMagnification(double magnification)
	{
		this.magnification = magnification;
	}

	/** With the scanner off, the query sends scanner=false. */
	@Override
	public final synchronized void setScanEnabled(boolean enabled)
	{
		this.scanEnabled = enabled;
	}

	/** The scan timeout in seconds, or -1 when none is set. */
	@Override
	public final synchronized double getScanTimeout()
	{
		return scanTimeout;
	}

	@Override
	public final synchronized void setScanTimeout(double seconds)
	{
		this.scanTimeout = seconds;
	}

	/** The pod timeout in seconds; a negative value sends none. */
	@Override
	public final synchronized void setTimeout(double seconds)
	{
		this.timeout = seconds;
	}

	@Override
	public final synchronized void setLatitude(double latitude)
	{
		this.latitude = latitude;
	}

	@Override
	public final synchronized void setLongitude(double longitude)
	{
		this.longitude = longitude;
	}

	/** TRUE asks for metric units, FALSE for non-metric, null leaves the choice to the server. */
	@Override
	public final synchronized void setUnitsPreference(Boolean metric)
	{
		this.unitsPreference = metric;
	}

	/** "DARK_MODE" or "LIGHT_MODE". */
	@Override
	public final synchronized void setColorMode(String colorMode)
	{
		this.colorMode = colorMode;
	}

	@Override
	public final synchronized void setAsync(boolean async)
	{
		this.async = async;
	}

	@Override
	public final synchronized void setReinterpret(boolean reinterpret)
	{
		this.reinterpret = reinterpret;
	}

	/** The host, with its scheme, that a pod-state query goes to (WAEngine.buildUrl mode 7). */
	@Override
	public final synchronized String getHost()
	{
		return host;
	}

	@Override
	public final synchronized void setHost(String host)
	{
		this.host = host;
	}

	/** The signature, sent as the sig parameter at the end of toString(). */
	@Override
	public final synchronized void setSignature(String signature)
	{
		this.signature = signature;
	}

	/** The extra HTTP headers, as {name, value} pairs. The list is live. */
	@Override
	public final List<String[]> getHeaders()
	{
		return headers;
	}

	/**
	 * Reads parameters from a URL or its query string, for example
	 * "&input=sin+x&assumption=..." or "https://host/api/v2/query.jsp?id=1&input=pi".
	 * Everything before a "?" is skipped, names and values are URL-decoded, and appid is skipped
	 * (the engine adds it). Known names set their parameter; other names are kept and sent
	 * as they are.
	 */
	public final synchronized void setFromQueryString(String queryString)
	{
		if (queryString == null)
		{
			return;
		}
		int start = queryString.indexOf('?');
		if (start >= 0)
		{
			queryString = queryString.substring(start + 1);
		}
		for (String pair : queryString.split("&"))
		{
			if (pair.isEmpty())
			{
				continue;
			}
			int eq = pair.indexOf('=');
			String name = decode(eq < 0 ? pair : pair.substring(0, eq));
			String value = eq < 0 ? "" : decode(pair.substring(eq + 1));
			setParameter(name, value);
		}
	}

	private void setParameter(String name, String value)
	{
		try
		{
			switch (name)
			{
			case "appid":
				break;
			case "input":
				input = value;
				break;
			case "assumption":
				assumptions.add(value);
				break;
			case "podstate":
				addPodState(new WAPodStateImpl(value, WAPodStateImpl.newId()));
				break;
			case "format":
				formats.clear();
				for (String format : value.split(","))
				{
					addFormat(format.trim());
				}
				break;
			case "width":
				width = Integer.parseInt(value);
				break;
			case "maxwidth":
				maxWidth = Integer.parseInt(value);
				break;
			case "mag":
				magnification = Double.parseDouble(value);
				break;
			case "scantimeout":
				scanTimeout = Double.parseDouble(value);
				break;
			case "podtimeout":
				timeout = Double.parseDouble(value);
				break;
			case "latlong":
				int comma = value.indexOf(',');
				if (comma > 0)
				{
					latitude = Double.parseDouble(value.substring(0, comma).trim());
					longitude = Double.parseDouble(value.substring(comma + 1).trim());
				}
				break;
			case "units":
				unitsPreference = "metric".equals(value) ? Boolean.TRUE
						: "nonmetric".equals(value) ? Boolean.FALSE : null;
				break;
			case "colormode":
				colorMode = value;
				break;
			case "scanner":
				scanEnabled = !"false".equals(value);
				break;
			case "async":
				async = "true".equals(value);
				break;
			case "reinterpret":
				reinterpret = "true".equals(value);
				break;
			case "sig":
				signature = value;
				break;
			default:
				otherParameters.add(new String[] { name, value });
			}
		} catch (NumberFormatException ex)
		{
			// a malformed number leaves that parameter unset
		}
	}

	/**
	 * The {name, value} pairs of the request, not encoded and without the signature: the pairs
	 * that get signed. Each call returns a new list.
	 */
	public final synchronized ArrayList<String[]> getParameters()
	{
		ArrayList<String[]> list = new ArrayList<String[]>();
		if (input != null)
		{
			list.add(new String[] { "input", input });
		}
		for (String assumption : assumptions)
		{
			list.add(new String[] { "assumption", assumption });
		}
		for (WAPodState state : podStates)
		{
			String[] inputs = state.getInputs();
			int index = state.getCurrentIndex();
			if (index >= 0 && index < inputs.length)
			{
				list.add(new String[] { "podstate", inputs[index] });
			}
		}
		if (!formats.isEmpty())
		{
			list.add(new String[] { "format", String.join(",", formats) });
		}
		if (width > 0)
		{
			list.add(new String[] { "width", String.valueOf(width) });
		}
		if (maxWidth > 0)
		{
			list.add(new String[] { "maxwidth", String.valueOf(maxWidth) });
		}
		if (magnification > 0)
		{
			list.add(new String[] { "mag", String.valueOf(magnification) });
		}
		if (scanTimeout >= 0)
		{
			list.add(new String[] { "scantimeout", String.valueOf(scanTimeout) });
		}
		if (timeout >= 0)
		{
			list.add(new String[] { "podtimeout", String.valueOf(timeout) });
		}
		if (!Double.isNaN(latitude) && !Double.isNaN(longitude))
		{
			list.add(new String[] { "latlong", latitude + "," + longitude });
		}
		if (unitsPreference != null)
		{
			list.add(new String[] { "units", unitsPreference.booleanValue() ? "metric" : "nonmetric" });
		}
		if (colorMode != null && !colorMode.isEmpty())
		{
			list.add(new String[] { "colormode", colorMode });
		}
		if (!scanEnabled)
		{
			list.add(new String[] { "scanner", "false" });
		}
		if (async)
		{
			list.add(new String[] { "async", "true" });
		}
		if (reinterpret)
		{
			list.add(new String[] { "reinterpret", "true" });
		}
		for (String[] parameter : otherParameters)
		{
			list.add(parameter.clone());
		}
		return list;
	}

	/**
	 * The web page of the query, "https://www.answerengine.example/input/?i=INPUT&a=ASSUMPTION...",
	 * for shared text.
	 */
	public final synchronized String getWebUrl()
	{
		StringBuilder sb = new StringBuilder(WEB_INPUT_URL);
		sb.append(encode(getInput()));
		for (String assumption : assumptions)
		{
			sb.append("&a=").append(encode(assumption));
		}
		return sb.toString();
	}

	/**
	 * "&name=value..." for every parameter, URL-encoded, with "&sig=..." last when a signature
	 * is set. Empty when nothing is set.
	 */
	@Override
	public synchronized String toString()
	{
		StringBuilder sb = new StringBuilder(256);
		for (String[] parameter : getParameters())
		{
			sb.append('&').append(encode(parameter[0])).append('=').append(encode(parameter[1]));
		}
		if (signature != null && !signature.isEmpty())
		{
			sb.append("&sig=").append(encode(signature));
		}
		return sb.toString();
	}

	private static String encode(String s)
	{
		try
		{
			return URLEncoder.encode(s, "UTF-8");
		} catch (UnsupportedEncodingException ex)
		{
			// UTF-8 is always supported
			return s;
		}
	}

	private static String decode(String s)
	{
		try
		{
			return URLDecoder.decode(s, "UTF-8");
		} catch (UnsupportedEncodingException | IllegalArgumentException ex)
		{
			// a malformed escape is kept as it is
			return s;
		}
	}
}
