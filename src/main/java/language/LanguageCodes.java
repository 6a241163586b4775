package language;

import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Codes of the languages the app offers, in the order of the language preference: index 1 of the
 * preference is the first code, index 5 the last. Index 0 follows the system locales instead.
 */
public final class LanguageCodes {

	public static ArrayList<String> getCodes(Context context) {
		// The context may be null (WolframAlphaApplication.getLanguage2), so nothing is read from it.
		return new ArrayList<>(Arrays.asList("en", "es", "ja", "ko", "zh-CN"));
	}
}
