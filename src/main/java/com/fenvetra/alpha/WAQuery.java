package com.fenvetra.alpha;

/**
 * One query sent to the API: its parameters, built from the engine's defaults.
 */
public interface WAQuery extends WAQueryParameters
{
}
