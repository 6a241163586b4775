/*
 * Holds one evaluation's parsed input, exact and approximate result strings and an assumptions
 * flag; the constructor fills all four and the getters only read them back.
 */
package com.fenvetra.nblite.mcore;

/**
 * Result returned by the native InstantMath library.
 */
public class InstantMathResult {
	public String parsedInput;
	public boolean assumptionsMade;
	public String exactResult;
	public String approximateResult;

	public InstantMathResult(String parsedInput, boolean assumptionsMade, String exactResult, String approximateResult) {
		this.parsedInput = parsedInput;
		this.assumptionsMade = assumptionsMade;
		this.exactResult = exactResult;
		this.approximateResult = approximateResult;
	}

	public String getApproximateResult() {
		return approximateResult;
	}

	public boolean getAssumptionsMade() {
		return assumptionsMade;
	}

	public String getExactResult() {
		return exactResult;
	}

	public String getParsedInput() {
		return parsedInput;
	}

	public String toString() {
		// Non-null strings are wrapped in quotes, and null ones print as nothing. For example,
		// input 2+3 with no assumptions, a null exact result and approximate result 5. gives
		// InstantMathResult (parsedInput="2+3", assumptionsMade=false, exactResult=,
		// approximateResult="5.").
		return "InstantMathResult (parsedInput=" + (parsedInput != null ? "\"" + parsedInput + "\"" : "") + ", assumptionsMade="
				+ (assumptionsMade ? "true" : "false") + ", exactResult=" + (exactResult != null ? "\"" + exactResult + "\"" : "") +
				", approximateResult=" + (approximateResult != null ? "\"" + approximateResult + "\"" : "") + ")";
	}
}
