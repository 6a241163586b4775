package com.fenvetra.alpha;

import com.fenvetra.alpha.impl.WAExamplePageImpl;

import java.io.Serializable;

/**
 * The parsed answer to a query.
 */
public interface WAQueryResult extends Serializable
{
	WAQuery getQuery();

	boolean isSuccess();

	boolean isError();

	/** The text of the error element, or null. */
	String getErrorMessage();

	/** The host the answer came from, with its scheme; pod-state queries go back to it. */
	String getHost();

	WAPod[] getPods();

	WABanner[] getBanners();

	WAAssumption[] getAssumptions();

	WAWarning[] getWarnings();

	String[] getDidYouMeans();

	String[] getTips();

	String[] getDataTypes();

	String[] getTimedoutScanners();

	/** "" when the scan did not time out. */
	String getRecalculateURL();

	/** {english, other}, or an empty array. */
	String[] getLanguageMessage();

	WAGeneralization getGeneralization();

	WARelatedExample[] getRelatedExamples();

	WARelatedLink[] getRelatedLinks();

	WASourceInfo[] getSources();

	WAFutureTopic getFutureTopic();

	WAExamplePageImpl getExamplePage();

	int getGeneralizationViewPosition();

	void setGeneralizationViewPosition(int position);

	boolean getComputationView();

	void setComputationView(boolean computationView);
}
