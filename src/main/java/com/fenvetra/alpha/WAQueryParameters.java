/*
 * Getters and setters are mixed here. Input, host and scan timeout can be read back, assumptions,
 * pod states and formats are added one at a time, and the remaining options only have setters in
 * this interface.
 */
package com.fenvetra.alpha;

import java.io.Serializable;
import java.util.List;

/**
 * The request parameters of a query: its input, assumptions and pod states, and the options
 * sent with it.
 */
public interface WAQueryParameters extends Serializable
{
	String getInput();

	void setInput(String input);

	String[] getAssumptions();

	void addAssumption(String assumption);

	WAPodState[] getPodStates();

	void addPodState(WAPodState podState);

	void addFormat(String format);

	void setWidth(int width);

	void setMaxWidth(int maxWidth);

	void setMagnification(double magnification);

	void setScanEnabled(boolean enabled);

	double getScanTimeout();

	void setScanTimeout(double seconds);

	void setTimeout(double seconds);

	void setLatitude(double latitude);

	void setLongitude(double longitude);

	/**
	 * The boxed Boolean lets callers pass null as well as true or false.
	 */
	void setUnitsPreference(Boolean metric);

	void setColorMode(String colorMode);

	void setAsync(boolean async);

	void setReinterpret(boolean reinterpret);

	String getHost();

	void setHost(String host);

	void setSignature(String signature);

	List<String[]> getHeaders();
}
