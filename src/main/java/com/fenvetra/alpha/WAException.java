package com.fenvetra.alpha;

/**
 * A failure while querying the API or reading its answer. Network and parse failures keep their
 * original exception as the cause.
 */
public class WAException extends Exception
{
	private static final long serialVersionUID = 3129876094781283164L;

	public WAException(String message)
	{
		super(message);
	}

	public WAException(Throwable cause)
	{
		super(cause);
	}
}
