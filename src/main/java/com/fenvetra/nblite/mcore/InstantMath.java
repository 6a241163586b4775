/*
 * Command-line check of the native evaluator: the InstantMath library is loaded when the class
 * initializes, then the first argument (default 2+3) is evaluated and its parsed, exact and
 * approximate forms are printed, or the thrown exception.
 */
package com.fenvetra.nblite.mcore;

public class InstantMath {
	public static final int loadState;

	public static native InstantMathResult getResult(String input);

	public static void main(String[] args) {
		String input = (args.length != 0) ? args[0] : "2+3";
		try {
			InstantMathResult result = getResult(input);
			System.out.println(input + " = " + result.getParsedInput() + " = " + result.getExactResult() + " = "
					+ result.getApproximateResult());
		} catch (Exception e) {
			System.out.println(e);
		}
	}

	static {
		int err = 0;
		loadState = err;
		System.loadLibrary("InstantMath");
	}
}
