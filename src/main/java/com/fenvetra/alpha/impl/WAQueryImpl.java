package com.fenvetra.alpha.impl;

import com.fenvetra.alpha.WAEngine;
import com.fenvetra.alpha.WAQuery;

/**
 * A query. It starts from the engine's defaults unless it is built bare.
 */
public class WAQueryImpl extends WAQueryParametersImpl implements WAQuery
{
	private static final long serialVersionUID = -3416528931420575180L;

	/**
	 * @param engine
	 *            the engine whose request options (formats, sizes, timeouts, units, color mode,
	 *            scanner, async, reinterpret, headers) the query copies; may be null
	 * @param bare
	 *            true to copy nothing, for a query filled later with setFromQueryString
	 */
	public WAQueryImpl(WAEngine engine, boolean bare)
	{
		if (!bare && engine != null)
		{
			copyFrom(engine, false);
		}
	}

	/** A new query with every parameter of this one, including its signature and host. */
	public final WAQueryImpl copy()
	{
		WAQueryImpl query = new WAQueryImpl(null, true);
		query.copyFrom(this, true);
		return query;
	}
}
