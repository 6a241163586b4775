/*
 * Exception that carries a numeric error code from the native evaluator; toString maps the four
 * known codes to their names.
 */
package com.fenvetra.nblite.mcore;

public class InstantMathException extends Exception {
	public static final int UNEVALUATED = 2;
	public static final int UNKNOWN = 3;
	public static final int PARSE_FAILED = 4;
	public static final int EVALUATE_FAILED = 5;
	public int error;

	public InstantMathException(int error) {
		this.error = error;
	}

	public int getError() {
		return error;
	}

	public String toString() {
		String prefix = "InstantMathException: ";
		switch (error) {
		case UNEVALUATED:
			prefix = prefix + "UNEVALUATED";
			break;
		case UNKNOWN:
			prefix = prefix + "UNKNOWN";
			break;
		case PARSE_FAILED:
			prefix = prefix + "PARSE_FAILED";
			break;
		case EVALUATE_FAILED:
			prefix = prefix + "EVALUATE_FAILED";
			break;
		}
		// A code that matches no case returns only the bare prefix.
		return prefix;
	}
}
