package com.fenvetra.android.alphalibrary;

import android.app.Activity;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLSurface;
import android.opengl.GLES20;
import android.os.Build;
import android.os.LocaleList;
import android.preference.PreferenceManager;
import android.text.Html;
import android.text.Spanned;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.os.LocaleListCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.multidex.MultiDex;

import app.connection2.WolframAlphaConnection;

import calls.HttpClientFactory;

import com.fenvetra.alpha.WAEngine;
import com.fenvetra.alpha.WAException;
import com.fenvetra.alpha.WAQuery;
import com.fenvetra.alpha.WAQueryResult;
import com.fenvetra.alpha.impl.WACallbackImpl;
import com.fenvetra.android.alpha.R;
import com.fenvetra.android.alpha.favorites.Favorites;
import com.fenvetra.android.alpha.fragment.ExamplesFragment;
import com.fenvetra.android.alpha.history.History;
import com.fenvetra.android.alpha.location.WolframAlphaLocationManager;
import com.fenvetra.android.alphalibrary.activity.WolframAlphaActivity;
import com.fenvetra.android.alphalibrary.data.CompleteProData;
import com.fenvetra.nblite.mcore.InstantMath;

import http.HttpClient;
import http.HttpSettings;

import httpimpl.HttpClientImpl;

import language.LanguageCodes;

import nativelib.NativeHelper;

import okhttp3.Headers;
import okhttp3.OkHttpClient;
import okhttp3.Response;

import pod.PodSelection;

import tasks.DataLoader;
import tasks.QueryTask;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Locale;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Application context, and base class for the app.
 */
public class WolframAlphaApplication extends Application {

	public static final String[] locationPermissions = new String[] {
			android.Manifest.permission.ACCESS_COARSE_LOCATION,
			android.Manifest.permission.ACCESS_FINE_LOCATION };

	public static final String[] storagePermissions = new String[] {
			android.Manifest.permission.READ_EXTERNAL_STORAGE,
			android.Manifest.permission.WRITE_EXTERNAL_STORAGE };

	public static final String[] writeStoragePermission = new String[] {
		    android.Manifest.permission.WRITE_EXTERNAL_STORAGE };

	public static final String[] coarseLocationPermission = new String[] {
			android.Manifest.permission.ACCESS_COARSE_LOCATION };

	public static final String[] fineLocationPermission = new String[] {
			android.Manifest.permission.ACCESS_FINE_LOCATION };

	public static WolframAlphaApplication instance;

	public static int maxTextureSize;

	public static LinkedHashMap keyedTypedArrays;

	/**
	 * Roboto regular typeface.
	 */
	public static Typeface robotoTypeface;

	@Override
	public final void attachBaseContext(Context newBase) {
		// Read the language and theme preferences before the base context is
		// attached.
		try {
			// The preferences file is opened through newBase because this application's own
			// context is not attached yet.
			String name = PreferenceManager.getDefaultSharedPreferencesName(newBase);
			SharedPreferences prefs = newBase.getSharedPreferences(name,
					Context.MODE_PRIVATE);
			// languageIndex must be set before wrapLocaleContext runs below, since the locale is
			// derived from it.
			int lang = Integer.parseInt(prefs.getString(
					newBase.getString(R.string.prefs_language_key),
					Integer.toString(0)));
			languageIndex = lang;
			if (prefs.contains(newBase.getString(R.string.prefs_theme_key))) {
				int theme = Integer.parseInt(prefs.getString(
						newBase.getString(R.string.prefs_theme_key),
						Integer.toString(0)));
				themeMode = theme;
			} else if (prefs.contains("darkmode_preference")) {
				boolean dark = (Boolean) prefs.getBoolean(
						"darkmode_preference", false);
				int theme = dark ? 2 : 0;
				themeMode = theme;
				SharedPreferences.Editor prefsEdit = prefs.edit();
				prefsEdit.putString(newBase.getString(R.string.prefs_theme_key),
						Integer.toString(theme)).apply();
			} else {
				themeMode = 0;
			}

			applyTheme();
		} catch (Exception e) {
			// Ignore exceptions here.
		}

		// The locale wrapper has to be built before super.attachBaseContext, because the base
		// context is attached only once. MultiDex.install is called only after it is
		// attached.
		super.attachBaseContext(wrapLocaleContext(newBase));
		MultiDex.install(this);
	}

	public WolframAlphaApplication() {
		// The static instance is set before onCreate, and queryWithFallback reads it.
		instance = this;
		locationHelper = WolframAlphaLocationManager.getInstance();
	}

	public NativeHelper armHelper;

	public boolean keysLoaded;

	public boolean isGooglePlayStoreBuild;

	public boolean isGooglePlayInternalBuild;

	public boolean isAmazonAppStoreBuild;

	/** Query-screen state and the switches an embedding app sets through the intent extras. */
	public boolean isUsedAsSdk;

	public boolean hideAlphaLogo;

	public boolean hideQueryResultFading;

	public boolean hideImageMapLinks;

	public boolean hidePoweredByFooter;

	public boolean hideCreateOptions;

	public boolean isLicenseCheckStarted;

	public boolean alwaysRequery;

	public boolean cancelOnPodQuery;

	public boolean disableChooser;

	public boolean useSecureServer;

	public boolean usesOldApiVersion;

	public app.signin.LicensePresenter licensePresenter;

	public String lastPodStateInput;

	public String autocompleteUrlParameters = "";

	public String appKey = "";

	public String installKey = "";

	public String saveKey = "";

	public String encodedKey = "";

	public String encodedSecret = "";

	public ArrayList allExamplesList;

	public Object inputListener;

	public pod.PodSelection pendingQuery;

	public boolean stepByStepLoading;

	public boolean imageMapsDisabled;

	public boolean suggestionsDisabled;

	public boolean licensePending;

	public boolean useGlide = true;

	public boolean showIntermediateSteps;

	public boolean textEditorEnabled = true;

	public InstantMath suggestionProvider;

	public String subpodKeyMaterial = "";

	public String bannerKeyMaterial = "";

	public String imageKeyMaterial = "";

	/** The key material is one of the hidden strings, empty here: there is nothing to verify. */
	public final void verifyKeyMaterial(String keyMaterial) { }

	/** The query screen reads and sets licenseChecked as the property isLicenseChecked. */
	public final boolean isLicenseChecked() { return licenseChecked; }

	public final void setLicenseChecked(boolean checked) { licenseChecked = checked; }

	public final boolean isGlideDisabled() { return !useGlide; }

	/** The store build checks its licence before every query. */
	public final boolean requiresLicenseCheck() { return isGooglePlayStoreBuild && !getResources().getBoolean(R.bool.internal_build); }

	public final boolean isQueryHistoryDisabled() { return !historyEnabled; }

	public static int getScreenWidthDp(Activity activity) { return activity == null ? 0 : (int) (getScreenWidth(activity) / activity.getResources().getDisplayMetrics().density); }

	/** Whether the splash screen refuses installs that no store made (the store build checks). */
	public boolean detectSideloading = true;

	/**
	 * Called by the splash screen before it starts the app. This build has no app-version check, so
	 * nothing is checked.
	 */
	public final void setCheckAppVersion(Activity activity, Object listener) {
	}

	public final boolean isGooglePlayBuild() {
		return isGooglePlayStoreBuild || isGooglePlayInternalBuild;
	}

	public final String cachePrefix = "";

	public final String cacheSuffix ="";

	public String subscriptionDurationParts = "";

	public String publicKey = "";

	public String serviceIntentParts = "";

	public String categorySend = "";

	public boolean signedIn;
	
	public CompleteProData proData;

	/**
	 * Helper for location-based APIs.
	 */
	public final WolframAlphaLocationManager locationHelper;

	public boolean billingConnected;

	public boolean proUnlocked;

	public boolean appReady;

	public boolean billingChecked;

	public boolean licenseChecked;

	public PodSelection podStateTag;

	public boolean offlineMode;

	public boolean signInRequired;

	public float scanTimeout;

	public float asyncTimeout;

	public boolean screenUpdateAvailable;

	public byte[] keyMaterial;

	public boolean subscriptionActive;

	public int languageIndex;

	public int unitsIndex;

	public int fontSizeIndex;

	public int themeMode;

	public int cacheModeIndex;

	public int subscriptionRetryMinutes;

	public int uiModeOverride;

	public boolean recalcEnabled;

	public boolean historyEnabled = true;

	public boolean drawRectForImageMap;

	// Specifies maximum number of queries to be stored in query history.
	public int maxHistoryQueries;

	// Specifies maximum duration of queries to be stored in query history.
	public int maxHistoryDays;

	// Days between updates of the examples (a developer setting; SettingsFragment shows and sets it).
	public int examplesUpdateDuration;

	public boolean showTimeSincePurchase;

	public boolean showSubscriptionActivatedDialog;

	public String apiServerCategory;

	public boolean useCustomKeyboard;

	public ConcurrentHashMap requestCache;

	public HashMap extras;

	public HashMap extraString;

	public DataLoader dataLoader;

	public QueryTask queuedResult;

	/** User agent string. */
	public String userAgent;

	public boolean resultsLoaded;

	public String imageFormat;

	public boolean dialogShown;

	public HttpSettings httpSettings;

	public boolean searchEnabled;

	public String legacyAppId;

	public String proAppId;

	/** Directory for downloaded files. */
	public File downloadsDir;

	/** Directory for saved state. */
	public File stateDir;

	public boolean resultHolder;

	public boolean tosAccepted;

	public boolean helpShown;

	public boolean firstLaunch;

	public boolean interfaceReady;

	public boolean restoringState;

	public boolean allowQueries;

	public WAQuery lastQuery;

	public WAQuery currentQuery;

	public WAQueryResult lastQueryResult;

	public WAQueryResult currentQueryResult;

	public QueryTask resultBundle;

	public SessionState sessionState;

	/** Query history, loaded by StartupTask. */
	public History historyManager;

	/** Favorite queries, loaded by StartupTask. */
	public Favorites favoritesManager;

	/** Labels of the assumptions chosen for each query, kept with its history and favorites records. */
	public HashMap<WAQuery, List<String>> assumptionsText = new HashMap<>();

	/**
	 * Host the device will use for app billing.
	 * 
	 * @return String of the host that will be used for billing verification.
	 */
	public final String getBillingHost() {

		// Default to normal production server.
		String url = "billing.answers.example";

		// apiServer must be non-null, because a switch on a null String throws
		// NullPointerException. "production" and unknown names keep the default host.
		switch (apiServer) {

		case "production2":
			url = "billing2.answers.example";
			break;

		case "devel":
			url = "billing.devel.answers.example";
			break;

		case "devel2":
			url = "billing2.devel.answers.example";
			break;

		case "test":
		case "current":
			url = "billing.test.answers.example";
			break;

		case "test2":
			url = "billing2.test.answers.example";
			break;

		}

		return url;

	}

	public final synchronized void initEngine() {

		// Init correct hostname and URL query path for host.
		apiHost = getApiServerHost(apiServer, false);

		// Hosts starting with "api", and this one address, are served without the "/api" prefix.
		// queryWithFallback relies on that prefix when it rewrites the URL.
		String pageName = "/api/v2/query.jsp";
		if (apiHost.startsWith("api") || apiHost.equals("203.0.113.10"))
			pageName = "/v2/query.jsp";

		appId = resolvedAppId;
		engine = new WAEngine(appId, apiHost, pageName, downloadsDir);

		engine.useDefaults();

		// Dark Mode setup.
		int uiModeOverrideValue = uiModeOverride != 0 ? uiModeOverride
				: getUiModeValue(themeMode);
		boolean darkMode = (uiModeOverrideValue == Configuration.UI_MODE_NIGHT_YES);

		engineUiMode = darkMode ? Configuration.UI_MODE_NIGHT_YES
				: Configuration.UI_MODE_NIGHT_NO;
		if (darkMode) {
			engine.setColorMode("DARK_MODE");
			// A "png" preference becomes "transparentpng" in dark mode and "png" in light mode.
			// Any other imageFormat, including null, requests "image".
			engine.addFormat("png".equals(imageFormat) ? "transparentpng"
					: "image");
		} else {
			engine.setColorMode("LIGHT_MODE");
			engine.addFormat("png".equals(imageFormat) ? "png" : "image");
		}
		engine.addFormat("plaintext");
		engine.addFormat("imagemap");
		engine.addFormat("minput");
		engine.addFormat("sound");
		engine.setScanEnabled(true);
		engine.setScanTimeout(scanTimeout);
		engine.applyOptions();

		// The lock is reentrant, so nesting it inside this synchronized method does not block.
		synchronized (this) {
			// 1 passes TRUE, 2 passes FALSE, and any other index passes null.
			switch (unitsIndex) {
			case 1:
				engine.setUnitsPreference(Boolean.TRUE);
				break;
			case 2:
				engine.setUnitsPreference(Boolean.FALSE);
				break;
			default:
				engine.setUnitsPreference(null);
			}
		}

		synchronized (this) {
			// The multiplier scales with display density. At density 2.0, index 1 gives 3.0. Index
			// 0 gives 1.25 at density 1.0 but 2.0 at density 2.0. Indexes outside 0..6 keep 1.0 at
			// any density.
			float density = getDensity();
			double textSizeMultiplier = 1.0;
			switch (fontSizeIndex) {
			case 0:
				textSizeMultiplier = (density == 1.0f) ? 1.25 * density
						: 1.0f * density;
				break;
			case 1:
				textSizeMultiplier = 1.5 * density;
				break;
			case 2:
				textSizeMultiplier = 2.0f * density;
				break;
			case 3:
				textSizeMultiplier = 2.5 * density;
				break;
			case 4:
				textSizeMultiplier = 3.0f * density;
				break;
			case 5:
				textSizeMultiplier = 3.5 * density;
				break;
			case 6:
				textSizeMultiplier = 4.0f * density;
				break;
			default:
				break;
			}
			engine.setMagnification(textSizeMultiplier);
		}

		/* set the device identifier header */
		List<String[]> headers = engine.getHeaders();
		// Clearing first keeps repeated initEngine calls from stacking duplicate "device" headers.
		headers.clear();
		headers.add(new String[] { "device", "Android" });
		HttpClient httpClient = engine.getHttp();
		((HttpClientImpl) httpClient)
				.setUserAgent(getUserAgent());
	}

	public int engineUiMode;

	public String apiHost;

	public String apiServer;

	public String appId;

	/** The query engine. */
	public WAEngine engine;

	public WolframAlphaConnection queryService;

	/** OkHttp client of the query connection; null until the connection builds it. */
	public OkHttpClient httpClient;

	/** Set when the api server changes, so the connection cancels calls queued for the old host. */
	public boolean serverSwitched;

	/** Set when autocomplete falls back to the English server. */
	public boolean fallbackServerActive;

	/** Client of the connection's signed (OAuth) route. */
	public HttpClientFactory oauthClient;

	public boolean isLargeScreen;

	public boolean isXLargeScreen;

	public boolean queryInProgress;

	/** Callback used by the current query. */
	public WACallbackImpl callback;

	synchronized public final WAQueryResult getLastQueryResult() {
		return lastQueryResult;
	}

	synchronized public final void setQueryResult(WAQueryResult result) {
		// Both fields are set under the same lock, so synchronized readers never see them differ.
		lastQueryResult = result;
		currentQueryResult = result;
	}

	synchronized public final WAQuery getLastQuery() {
		return lastQuery;
	}

	synchronized public final void setQuery(WAQuery query) {
		lastQuery = query;
		currentQuery = query;
	}

	public long cacheAgeSeconds;

	/** The examples documents read so far, per language and category, with when they were stored. */
	public HashMap<String, HashMap<String, ExamplesFragment.ExamplesCacheInfo>> examplesCache;

	/** The example inputs read so far, per language; the random example picks from them. */
	public HashMap<String, ArrayList<String>> examplesByLanguage;

	/** How long a cached examples document stays fresh: the examples-update setting, in seconds. */
	public final long getCacheTimeoutSeconds() {
		return examplesUpdateDuration * 24L * 3600L;
	}

	/** Hidden key parts that the examples screen checks: hidden strings stay hidden, so they are empty. */
	public String y0 = "", N = "", M = "";

	// State of the query path (app/query QueryTask, ResultsAdapter, ResultListener).

	/** Set by a QueryTask built with a pod selection; its query then runs in mode 7. */
	public boolean podStateQuery;

	/** The salt pieces the last query was signed with. */
	public String querySalt;

	/** A query asked by another app: an answer it cannot use finishes the activity with result 5000. */
	public boolean externalQueryMode;

	/** The pod timeout of a query in seconds; a negative value leaves the query's own. */
	public float timeoutSetting = -1f;

	/** Halves the magnification of the next query only. */
	public boolean halveMagnification;

	/** Hides the connecting / computing status of a running query. */
	public boolean progressUpdatesDisabled;

	/** The pods kept for a query while its pod-state queries run. */
	public HashMap<WAQuery, List> podStateCache = new HashMap<>();

	/** The id of the pod state a query runs for; "-1" once it ended. */
	public String podStateId;

	/** Whether the shown result may be recalculated; false for a result from the cache. */
	public boolean recalculateAllowed;

	/** Makes the server ping wait longer, to show the connecting status. */
	public boolean debug;

	/** What the unlicensed dialog's retry checks the licence with. */
	public Object licenseSource;

	/** The no-network dialog's OK finishes the activity. */
	public boolean finishOnConfirm;

	// Rows of the result list an app using this one as an SDK hides (QueryFragment2 sets them
	// from the intent extras, ResultsAdapter reads them).
	public boolean hideQueryBar;
	public boolean hideWarnings;
	public boolean hideAssumptions;
	public boolean hideFormulas;
	public boolean hideWeatherBanner;
	public boolean hideSourceInformation;
	public boolean hideComputationTime;

	/**
	 * Returns the base URL of the current server.
	 * 
	 * @return String of the server URL.
	 */
	public final String getServerUrl(boolean overrideLanguage) {
		return ((apiServer.equals(getString(R.string.production_server))) && (overrideLanguage || getLanguage2(
				this, languageIndex).equals("en"))) ? "https://www.answerengine.example/"
				: "https://" + getApiServerHost(apiServer, overrideLanguage) + "/";
	}

	/**
	 * Returns the correct server hostname based on the language and resources set up in strings.xml
	 * @param serverName Server short name, parse from preferences.
	 * @param overrideLanguage Whether to use English instead of the selected language.
	 * @return apiServer hostname.
	 */
	public final String getApiServerHost(String serverName, boolean overrideLanguage) {

		// The es, ko, zh-CN and ja hosts take priority over serverName. For "es" the server name
		// is ignored entirely, and ko and zh-CN only distinguish "current".
		String lang = overrideLanguage ? "en" : getLanguage2(this, languageIndex);
		String apiHost;

		switch(lang) {
			// Language specific hosts, return early.
			case "es":
				apiHost = getString(R.string.es_wolframalpha_com);
				return apiHost;
			case "ko":
				apiHost = serverName.equals("current") ? getString(R.string.ko_current_wolframalpha_com): getString(R.string.ko_wolframalpha_com);
				return apiHost;
			case "zh-CN":
				apiHost = serverName.equals("current") ? getString(R.string.zh_current_wolframalpha_com): getString(R.string.zh_wolframalpha_com);
				return apiHost;
			case "ja":
				switch (serverName) {
					case "test":
						apiHost = getString(R.string.ja_test_wolframalpha_com);
						break;
					case "devel":
						apiHost = getString(R.string.ja_devel_wolframalpha_com);
						break;
					default:
						apiHost = getString(R.string.ja_wolframalpha_com);
						break;
				}
				return apiHost;
		}

		// Look up the host for the server short name.
		try {
			// Short and long names are paired by index, so both arrays must keep the same order. A
			// longer short-name array throws ArrayIndexOutOfBoundsException, which is not caught
			// here. Unknown names fall through to the default host.
			String[] shortNames = getResources().getStringArray(R.array.apiserver_short_names);
			String[] longNames = getResources().getStringArray(R.array.apiserver_long_names);

			for (int i = 0; i < shortNames.length; i++) {
				if (shortNames[i].equals(serverName)) {
					apiHost = longNames[i];
					return apiHost;
				}
			}
		} catch (Resources.NotFoundException err) {}

		// Default API host.
		apiHost = getString(R.string.api_wolframalpha_com);

		return apiHost;
	}

	/**
	 * Parse language from index.
	 * @param langIndex
	 * @return Language string.
	 */

	public static String getLanguage2(Context context, int langIndex) {
		// A null context or any package other than the pro package always uses index 1, whatever
		// was passed in.
		if (context == null || !context.getPackageName().equals(
					context.getString(R.string.com_fenvetra_android_alphapro_package_name))) {
			langIndex = 1;
		}
		// Index 0 follows the system locales. With two or more locales, the first one whose
		// toString has a region part wins: [en, fr_FR] gives "fr". If neither has a region, "" is
		// returned. With a single locale, its language is returned as is.
		if (langIndex == 0) {
			LocaleList localeList = Resources.getSystem().getConfiguration().getLocales();
			LocaleListCompat locs = LocaleListCompat.wrap(localeList);
			if (localeList.size() >= 2 && locs.get(0) != null && locs.get(1) != null) {
				if (locs.get(0).toString().contains("_"))
					return locs.get(0).getLanguage();
				if (locs.get(1).toString().contains("_"))
					return locs.get(1).getLanguage();
			} else if (locs.get(0) != null) {
				return locs.get(0).getLanguage();
			}
		} else if (langIndex == 1)
			return (String) ((ArrayList) LanguageCodes.getCodes(context)).get(0);
		else if (langIndex == 2)
			return (String) ((ArrayList) LanguageCodes.getCodes(context)).get(1);
		else if (langIndex == 3)
			return (String) ((ArrayList) LanguageCodes.getCodes(context)).get(2);
		else if (langIndex == 4)
			return (String) ((ArrayList) LanguageCodes.getCodes(context)).get(3);
		else if (langIndex == 5)
			return (String) ((ArrayList) LanguageCodes.getCodes(context)).get(4);
		return "";
	}

	public static Fragment getTopFragment(
			FragmentManager fragmentManager) {

		try {
			// Commit and execute any pending fragment transactions to ensure up
			// to date backstack values.
			fragmentManager.executePendingTransactions();
		} catch (Exception e) {
			// Ignore exception.
		}

		int backStackSize = fragmentManager.getBackStackEntryCount();
		// An empty back stack returns the content container's fragment. Otherwise the last
		// entry is used.
		if (backStackSize == 0) {
			// The back stack is empty, so return the fragment in the content
			// container.
			return fragmentManager.findFragmentById(
					R.id.wolfram_alpha_bottom_navigation_view_activity_content);
		}

		// Get the top fragment present on the back stack.
		int fragmentIndex = backStackSize
				- 1;
		Fragment topFragment = fragmentManager
				.findFragmentByTag(fragmentManager
						.getBackStackEntryAt(fragmentIndex).getName());

		return topFragment;
	}

	public static Spanned toSpanned(String text) {
		// Replace commas followed by weird simplified image tags with just the
		// image tag.
		String cachedText = text;
		// Commas next to quoted tags are stripped, so a,"<img>",b becomes a<img>b. Brackets are
		// removed only when both [" and "] occur, and then every occurrence goes.
		if (cachedText.contains(",\"<")) {
			cachedText = cachedText.replace(",\"<", "<");
		}
		// Replace ">", followed by a comma with the image tag.
		if (cachedText.contains(">\",")) {
			cachedText = cachedText.replace(">\",", ">");
		}

		// Text wrapped in ["..."].
		if (cachedText.contains("[\"") && cachedText.contains("\"]")) {

			// Remove [" and "]
			cachedText = cachedText.replace("[\"", "").replace("\"]", "");

		}

		Spanned html = Html.fromHtml(cachedText,
				Html.FROM_HTML_MODE_LEGACY);

		return html;
	}

	/**
	 * Parses a comma separated list of byte values; entries that cannot be
	 * parsed are left as 0.
	 */
	public static byte[] parseByteList(String text) {
		byte[] bytes = new byte[0];
		if (text != null) {
			String[] parts = text.split(",");
			bytes = new byte[parts.length];
			for (int i = 0; i < parts.length; i++) {
				try {
					// Values outside -128..127 or with spaces stay 0, so "1, 2" gives {1, 0}. An
					// empty string splits into one entry and yields {0}.
					bytes[i] = Byte.parseByte(parts[i]);
				} catch (Exception e) {
					// Ignore entries that are not bytes.
				}
			}
		}
		return bytes;
	}

	/**
	 * XORs two byte arrays. The longer array's remaining bytes are copied
	 * as-is and trailing zero bytes are trimmed.
	 */
	public static byte[] xorBytes(byte[] first, byte[] second) {
		// Example: {1,2,3} with {1,2} gives {0,0,3}. Equal inputs XOR to all zeros and are trimmed
		// to an empty array, so the result can be shorter than both inputs.
		int max = Math.max(first.length, second.length);
		byte[] result = new byte[max];
		for (int i = 0; i < first.length && i < second.length; i++) {
			result[i] = (byte) (first[i] ^ second[i]);
		}
		// When the lengths are equal, both copies run with length 0.
		if (first.length - second.length >= 0) {
			System.arraycopy(first, second.length, result, second.length, first.length - second.length);
		}
		if (second.length - first.length >= 0) {
			System.arraycopy(second, first.length, result, first.length, second.length - first.length);
		}
		int length = max;
		while (length > 0 && result[length - 1] == 0) {
			length--;
		}
		if (length < max) {
			return Arrays.copyOf(result, length);
		}
		return result;
	}

	/**
	 * @return Upper case hex MD5 digest of the given bytes, or an empty string
	 *         if MD5 is not available.
	 */
	public static String md5Hex(byte[] bytes) {
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			digest.update(bytes);
			// Signum 1 keeps the value non-negative, and the 032 width keeps leading zero nibbles.
			// Every digest therefore gives exactly 32 hex digits.
			return String.format("%1$032X", new BigInteger(1, digest.digest()));
		} catch (NoSuchAlgorithmException e) {
			return "";
		}
	}

	public static int getScreenWidth(Activity activity) {

		int width = 0;

		if (activity != null) {
			// On API 30 and above, system bar insets are subtracted even while the bars are
			// hidden. Older versions report the full display width. A null activity gives 0.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
				android.view.WindowManager wm = activity.getWindowManager();
				android.view.WindowMetrics metrics = wm.getCurrentWindowMetrics();
				android.graphics.Insets systemBars = metrics.getWindowInsets().getInsetsIgnoringVisibility
						(android.view.WindowInsets.Type.systemBars());
				width = metrics.getBounds().width() - systemBars.left - systemBars.right;
			} else {
				DisplayMetrics metrics = new DisplayMetrics();
				activity.getWindowManager().getDefaultDisplay().getMetrics
						(metrics);
				width = metrics.widthPixels;
			}
		}

		return width;

	}

	public static int getScreenHeight(Activity activity) {

		int height = 0;

		if (activity != null) {
			// This uses the same inset rule as getScreenWidth, applied to top and bottom bars.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
				android.view.WindowManager wm = activity.getWindowManager();
				android.view.WindowMetrics metrics = wm.getCurrentWindowMetrics();
				android.graphics.Insets systemBars = metrics.getWindowInsets().getInsetsIgnoringVisibility
						(android.view.WindowInsets.Type.systemBars());
				height = metrics.getBounds().height() - systemBars.bottom - systemBars.top;
			} else {
				DisplayMetrics metrics = new DisplayMetrics();
				activity.getWindowManager().getDefaultDisplay().getMetrics
						(metrics);
				height = metrics.heightPixels;
			}
		}

		return height;
	}

	public static void hideKeyboard(Activity activity, View view) {

		if (activity != null) {

			InputMethodManager mgr = (InputMethodManager) activity
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			View target = view;
			if (view == null) {
				target = activity.getCurrentFocus();
				// A fresh unattached view is used only so target is never null when nothing has
				// focus.
				if (target == null)
					target = new View(activity);
			}
			mgr.hideSoftInputFromWindow(target.getWindowToken(), 0);

		}

	}

	/**
	 * @return Whether there is an active network with validated internet
	 *         access.
	 */
	public final boolean isNetworkAvailable() {
		boolean isNetworkAvailable = false;

		try {
			ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
			if (connectivityManager == null)
				return false;

			android.net.Network activeNetwork = connectivityManager.getActiveNetwork();
			if (activeNetwork == null)
				return false;

			android.net.NetworkCapabilities capabilities = connectivityManager.getNetworkCapabilities(activeNetwork);
			if (capabilities == null)
				return false;

			boolean hasInternet = capabilities.hasCapability(android.net.NetworkCapabilities.NET_CAPABILITY_INTERNET);
			boolean isValidated = capabilities.hasCapability(android.net.NetworkCapabilities.NET_CAPABILITY_VALIDATED);

			// Both capabilities are required, so a connected network that has not passed
			// validation, such as one behind a captive portal, counts as unavailable. Any
			// exception also gives false.
			isNetworkAvailable = hasInternet && isValidated;
		} catch (Exception ignored) {
		}

		return isNetworkAvailable;
	}

	public final boolean isChineseLocale() {
		// Only the exact code "zh-CN" matches.
		return getLanguage2(this, languageIndex).equals("zh-CN");
	}

	/**
	 * @return The display density.
	 */
	public final float getDensity() {
		return getResources().getDisplayMetrics().density;
	}

	/**
	 * Determines if the user should see the custom keyboard.
	 *
	 * @return If the custom keyboard is enabled.
	 */
	public final boolean shouldUseCustomKeyboard() {
		// The custom keyboard is off for ja, ko and zh-CN whatever the preference says.
		return (!(getLanguage2(this, languageIndex).equals("ja"))
				&& !(getLanguage2(this, languageIndex)
						.equals("ko"))
				&& !isChineseLocale()
				&& useCustomKeyboard);
	}

	/**
	 * Whether a failed query should be retried on the English server.
	 *
	 * @param url
	 *            The url of the failed query.
	 * @param e
	 *            Error from previous call.
	 */
	public final boolean shouldRetryWithFallback(String url, Exception e) {

		// Use fallback when primary server is the production server.
		return apiServer.equals(getString(R.string.production_server))
				&& !url.contains("https://www.answerengine.example/")
				&& e.getMessage() != null
				&& !e.getMessage().equals(getString(R.string.interruptedioexception))
				// Only use fallback with non-production languages.
				&& (getLanguage2(this, languageIndex).equals("es")
						|| getLanguage2(this, languageIndex).equals("ja")
						|| getLanguage2(this, languageIndex).equals("ko")
						|| isChineseLocale());

	}

	public final String getStringRes(Context context, int id) {
		// A null context falls back to this application's resources.
		return (context == null) ? getString(id) : context.getString(id);
	}

	public final WAQueryResult queryWithFallback(WAQuery query, String url, int options, Context context) throws WAException {
		WolframAlphaApplication app = instance;
		WAEngine engine = app.getEngine();
		// Create a new callback instance that can return the raw byte stream
		// from the HTTP(s) query instead of a String.
		WACallbackImpl callback = new WACallbackImpl() {

			private static final long serialVersionUID = 1963026188911241745L;

			Object waQueryResultStringOrWAExceptionResponse;

			@Override
			public final long getContentLength() {
				// Content-Length is 0 until a streamed fetch has stored a response, when neither
				// header spelling is present, or when the value fails to parse. OkHttp matches
				// header names in any case, so "Content-Length" and "content-length" find the same
				// header.
				long length = 0;
				// Calculate length from headers, return 0 if not available.
				if (waQueryResultStringOrWAExceptionResponse instanceof Response) {
					Response resp = (Response) waQueryResultStringOrWAExceptionResponse;

					Headers headers = resp.headers();
					try {
						String lengthStr = (String) headers.get("Content-Length"), lengthStr2 = (String) headers
								.get("content-length");
						if ((lengthStr != null) || (lengthStr2 != null)) {
							length = Long.parseLong(lengthStr == null ? lengthStr2
									: lengthStr);
						}
					} catch (Exception e) {
						// Ignore exceptions
					}
				}
				return length;
			}

			@Override
			public final Object fetchUrl(String url2, boolean streamed) throws WAException {
				if (!streamed) {
					return app.getQueryService().request(url2, getStringRes(context, R.string.issue_communicating_with_wolfram_alpha_server), false, true);
				} else {
					Object res = app.getQueryService().request(url2, getStringRes(context, R.string.issue_communicating_with_wolfram_alpha_server), false, false);
					// A streamed fetch throws the error object, while an unknown response type
					// gives "".
					if (res instanceof WAException) {
						WAException wae = (WAException) res;
						Log.e("Answers|Engine", "QueryTask: ", wae);
						throw wae;
					} else {
						waQueryResultStringOrWAExceptionResponse = res;
						if (res instanceof Response) {
							Response resp = (Response) res;

							return new BufferedInputStream(resp.body().byteStream());
						} else
							return "";
					}
				}
			}
		};
		// This copies the size measured in onCreate, so onCreate must have run first.
		callback.sMaxTextureSize = WolframAlphaApplication.maxTextureSize;
		app.callback = callback;

		String queryUrl = engine.buildUrl(query, url, options);
		Object result = app.getQueryService().request(queryUrl, getStringRes(context, R.string.issue_communicating_with_wolfram_alpha_server), true, true);
		if (result instanceof WAException) {
			WAException ex = (WAException) result;

			// Fallback on Production Servers
			if (shouldRetryWithFallback(queryUrl, ex)) {
				// The retry swaps "<language host>/api" for the English host, which also drops the
				// "/api" path segment. If queryUrl does not contain that substring, replace
				// changes nothing and the same URL is fetched again.
				String switchUrl = queryUrl.replace(getApiServerHost(apiServer, false)
						+ "/api", getApiServerHost(apiServer, true));
				result = app.getQueryService().request(switchUrl,
						getStringRes(context, R.string.issue_communicating_with_wolfram_alpha_server), true, true);
				if (result instanceof WAException) {
					throw (WAException) result;
				} else {
					// A non-error result is expected to be a String; any other type throws
					// ClassCastException.
					return engine.createQueryResult(query, ((String)result).getBytes());
				}
			} else {
				throw ex;
			}
		} else {
			return engine.createQueryResult(query, ((String)result).getBytes());
		}
	}

	/**
	 * @return The night mode flag (Configuration.UI_MODE_NIGHT_YES or
	 *         Configuration.UI_MODE_NIGHT_NO) for the given theme option.
	 */
	public final int getUiModeValue(int theme) {
		if (theme == 2) {
			return Configuration.UI_MODE_NIGHT_YES;
		}
		if (theme == 1) {
			return Configuration.UI_MODE_NIGHT_NO;
		}
		// Themes other than 1 and 2 follow the night bits of the current configuration.
		if ((getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES) {
			return Configuration.UI_MODE_NIGHT_YES;
		}
		return Configuration.UI_MODE_NIGHT_NO;
	}

	/**
	 * Switches on the cache mode index and leaves the cache age set accordingly
	 */
	public final void updateCacheSettings() {
		// Indexes outside 0..2 leave cacheAgeSeconds unchanged. 604800 is 7 × 24 × 3600.
		switch (cacheModeIndex) {
		case 0:
			cacheAgeSeconds = 604800; // a week
			break;
		case 1:
			cacheAgeSeconds = 20;
			break;
		case 2:
			cacheAgeSeconds = 0;
			break;
		}

		// Resolve the app id.
		resolvedAppId = WolframAlphaActivity.decodeString(legacyAppId);
	}

	/**
	 * Applies the night mode for the selected theme option.
	 */
	public final void applyTheme() {
		// Any theme other than 1 or 2, including 0, is passed as -1.
		switch (themeMode) {
		case 1:
			AppCompatDelegate.setDefaultNightMode(1);
			break;
		case 2:
			AppCompatDelegate.setDefaultNightMode(2);
			break;
		default:
			AppCompatDelegate.setDefaultNightMode(-1);
			break;
		}
	}

	public String resolvedAppId;

	public boolean resetPending;

	public String pendingText;

	/** Clipboard manager for copy/paste functionality. */
	public ClipboardManager clipboardManager;

	/**
	 * @return Whether this is the Pro package.
	 */
	public final boolean isProBuildPackage() {
		return this.getPackageName().equals(
				getString(R.string.com_fenvetra_android_alphapro_package_name));
	}

	/**
	 * @return Whether this is a Google Play build that is not the Pro package.
	 */
	public final boolean isGooglePlayOnly() {
		return isGooglePlayBuild() && !isProBuildPackage();
	}

	public final String getAppVersionName() {
		try {
			return getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return "";
	}

	/**
	 * @return Whether the connection's user agent carries the decorated app name.
	 */
	public final boolean shouldDecorateAppName() {
		return false;
	}

	public final String getUserAgent() {
		// The value is built once and cached. The fallback is used when the version cannot be
		// read.
		if (userAgent == null) {
			try {
				userAgent = "Answers Android App/" + getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
			} catch (Exception e) {
				userAgent = "Answers " + "" + "Android App/";
			}
		}
		return userAgent;
	}

	public final synchronized WAEngine getEngine() {
		return engine;
	}

	public final WolframAlphaConnection getQueryService() {
		if (queryService == null) {
			queryService = new WolframAlphaConnection(0);
		}
		return queryService;
	}

	public final CompleteProData getProData() {
		if (proData == null) {
			proData = new CompleteProData();
		}
		return proData;
	}

	/**
	 * @return PNG bytes of the given drawable resource, or an empty array if
	 *         it cannot be decoded.
	 */
	public final byte[] getResourcePngBytes(int resId) {
		byte[] bytes = new byte[0];
		Bitmap bitmap = BitmapFactory.decodeResource(getResources(), resId);
		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		if (bitmap != null) {
			// PNG is lossless, so the quality argument has no effect. A resource that cannot be
			// decoded gives an empty array.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
			return stream.toByteArray();
		}
		return bytes;
	}

	/**
	 * Wraps the context with the selected language and a cleared ui mode.
	 */
	public final Context wrapLocaleContext(Context context) {
		Locale locale = Locale.forLanguageTag(getLanguage2(context, languageIndex));
		// This changes the process-wide default locale, not just the returned context.
		Locale.setDefault(locale);
		Resources resources = context.getResources();
		Configuration configuration = new Configuration(resources.getConfiguration());
		configuration.setLocales(new LocaleList(locale));
		// The wrapped configuration carries no night flag of its own.
		configuration.uiMode = 0;
		return context.createConfigurationContext(configuration);
	}

	/**
	 * XORs the given byte list with the MD5 hash of the splash screen image.
	 */
	public final void decodeKey(String encoded) {
		// The result depends on the exact PNG bytes of splash_screen re-encoded at runtime, so
		// changing that image changes it.
		byte[] hashBytes = md5Hex(getResourcePngBytes(R.drawable.splash_screen)).getBytes();
		byte[] decoded = xorBytes(parseByteList(encoded), hashBytes);
		new String(decoded, StandardCharsets.UTF_8);
	}

	/**
	 * @return The last known location, or null if location is disabled or
	 *         unknown.
	 */
	public final Location getLastKnownLocation() {
		// The helper tries the best provider, then the others from the last one.
		return this.locationHelper.getLocation();
	}

	@Override
	public final void onCreate() {
		super.onCreate();
		clipboardManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
		// These key, id and intent strings are built by appending resource pieces in a fixed order
		// spread through onCreate. Moving or reordering any append changes the assembled value.
		publicKey = publicKey + getString(R.string.base64_public_key_1);
		podStateTag = null;
		firstLaunch = false;
		serviceIntentParts = serviceIntentParts + getString(R.string.serviceIntent_base64_one_string);
		legacyAppId = "";
		publicKey = publicKey + getString(R.string.base64_public_two_key);
		requestCache = new ConcurrentHashMap<>();
		proAppId = "";
		serviceIntentParts = serviceIntentParts + getString(R.string.serviceIntent_base64_string_2);
		queryInProgress = false;
		publicKey = publicKey + getString(R.string.key_three_base64_public);
		resetPending = false;
		restoringState = false;
		allowQueries = true;
		downloadsDir = getDir("downloads", 0);
		stateDir = getDir("state", 0);
		legacyAppId = legacyAppId + getString(R.string.app_one_legacy_id);
		// Typed arrays are built only while keysLoaded is false.
		if (!keysLoaded) {
			if (getString(R.string.build_name).equals(getString(R.string.google_play_store_internal_build))) {
				isGooglePlayInternalBuild = true;
			}
			if (getString(R.string.build_name).equals(getString(R.string.google_play_store_build))) {
				isGooglePlayStoreBuild = true;
			}
			if (getString(R.string.build_name).equals(getString(R.string.amazon_app_store_build))) {
				isAmazonAppStoreBuild = true;
			}
			// Map the first string of each typed array to the typed array.
			keyedTypedArrays = new LinkedHashMap<>();
			TypedArray keys = getResources().obtainTypedArray(R.array.all_keys);
			int length = keys.length();
			int[] ids = new int[length];
			for (int index = 0; index < length; index++) {
				TypedArray entry;
				if ((ids[index] = keys.getResourceId(index, 0)) != 0) {
					entry = getResources().obtainTypedArray(ids[index]);
				} else {
					entry = null;
				}
				// Arrays whose first entry has no resource are skipped. A repeated first string
				// replaces the earlier entry, and the earlier TypedArray is not recycled. The
				// stored arrays are kept, so they are never recycled here.
				if (entry != null && entry.getResourceId(0, 0) != 0) {
					keyedTypedArrays.put(getString(entry.getResourceId(0, 0)), entry);
				}
			}
			keys.recycle();
		}
		proAppId = proAppId + getString(R.string.pro_app_one_id);
		proAppId = proAppId + getString(R.string.id_2_pro_app);

		// Create a temporary GL context to query the maximum texture size.
		EGLDisplay display = EGL14.eglGetDisplay(0);
		int[] version = new int[2];
		EGL14.eglInitialize(display, version, 0, version, 1);
		int[] configAttributes = {12351, 12430, 12329, 0, 12352, 4, 12339, 1, 12344};
		legacyAppId = legacyAppId + getString(R.string.id_2_legacy_app);
		EGLConfig[] configs = new EGLConfig[1];
		EGL14.eglChooseConfig(display, configAttributes, 0, configs, 0, 1, new int[1], 0);
		EGLConfig config = configs[0];
		EGLSurface surface = EGL14.eglCreatePbufferSurface(display, config, new int[]{12375, 64, 12374, 64, 12344}, 0);
		int[] contextAttributes = {12440, 2, 12344};
		EGLContext glContext = EGL14.eglCreateContext(display, config, EGL14.EGL_NO_CONTEXT, contextAttributes, 0);
		// The context is bound only long enough for the single read below. It is unbound before
		// the surface and context are destroyed.
		EGL14.eglMakeCurrent(display, surface, surface, glContext);
		int[] textureSize = new int[1];
		GLES20.glGetIntegerv(3379, textureSize, 0);
		EGLSurface noSurface = EGL14.EGL_NO_SURFACE;
		EGL14.eglMakeCurrent(display, noSurface, noSurface, EGL14.EGL_NO_CONTEXT);
		EGL14.eglDestroySurface(display, surface);
		EGL14.eglDestroyContext(display, glContext);
		EGL14.eglTerminate(display);
		maxTextureSize = textureSize[0];

		serviceIntentParts = serviceIntentParts + getString(R.string.serviceIntent_three_base64_string);
		subscriptionDurationParts = subscriptionDurationParts + getString(R.string.pro_subscription_one_duration);
		publicKey = publicKey + getString(R.string.four_base64_public_key);
		legacyAppId = legacyAppId + getString(R.string.appid_legacy_three);
		proAppId = proAppId + getString(R.string.pro_appid_three);
		// 3 or more means large or xlarge, and exactly 4 means xlarge.
		isLargeScreen = (getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= 3;
		isXLargeScreen = (getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == 4;
		subscriptionDurationParts = subscriptionDurationParts + getString(R.string.pro_2_subscription_duration);
		interfaceReady = true;
		publicKey = publicKey + getString(R.string.base64_five_public_key);
		WolframAlphaLocationManager helper = this.locationHelper;
		try {
			SharedPreferences sharedPreferences = getSharedPreferences(
					PreferenceManager.getDefaultSharedPreferencesName(this), 0);
			boolean locationEnabled = sharedPreferences.getBoolean(getString(R.string.prefs_location_key), false);
			// The restart runs only when location turns on from off. In continuous mode the updates
			// restart at once; otherwise the next search of the helper's handler loop is armed.
			helper.setLocationEnabled(locationEnabled);
			legacyAppId = legacyAppId + getString(R.string.four_legacy_appid);
			String interval = sharedPreferences.getString(getString(R.string.prefs_location_interval_key),
					Integer.toString(1));
			useCustomKeyboard = sharedPreferences.getBoolean(getString(R.string.prefs_use_custom_keyboard_key), true);
			// If the key is missing, the theme read in attachBaseContext is kept.
			if (sharedPreferences.contains(getString(R.string.prefs_theme_key))) {
				themeMode = Integer.parseInt(sharedPreferences.getString(getString(R.string.prefs_theme_key),
						Integer.toString(0)));
			}
			applyTheme();
			proAppId = proAppId + getString(R.string.four_proappid);
			unitsIndex = Integer.parseInt(sharedPreferences.getString(getString(R.string.prefs_units_key),
					Integer.toString(0)));
			subscriptionDurationParts = subscriptionDurationParts + getString(R.string.pro_subscription_duration_three);
			fontSizeIndex = Integer.parseInt(sharedPreferences.getString(getString(R.string.prefs_font_size_key),
					Integer.toString(0)));
			apiServer = sharedPreferences.getString(getString(R.string.prefs_apiserver_key), "production");
			recalcEnabled = sharedPreferences.getBoolean(getString(R.string.prefs_recalc_key), true);
			drawRectForImageMap = sharedPreferences.getBoolean(getString(R.string.prefs_drawrectforimagemap_key),
					false);
			imageFormat = sharedPreferences.getString(getString(R.string.prefs_imageformat_key), "png");
			subscriptionDurationParts = subscriptionDurationParts + getString(R.string.pro_subscription_4_duration);
			showTimeSincePurchase = sharedPreferences.getBoolean(
					getString(R.string.prefs_show_time_since_play_sub_pur_beside_pro_subscription_plan_key), false);
			showSubscriptionActivatedDialog = sharedPreferences.getBoolean(
					getString(R.string.prefs_show_subscription_activated_dialog_key), false);
			sharedPreferences.getBoolean(
					getString(R.string.prefs_always_allow_math_detection_model_to_be_used_key), false);
			// The default is decoded from subscriptionDurationParts, so all four of its pieces
			// must already be appended above this line. A value that does not parse keeps the
			// default of 0, as the timeouts below keep theirs.
			int defaultRetryMinutes = 0;
			try {
				defaultRetryMinutes = Integer.parseInt(WolframAlphaActivity.decodeString(subscriptionDurationParts));
			} catch (NumberFormatException e) {
				// Keep the default.
			}
			subscriptionRetryMinutes = Integer.parseInt(sharedPreferences.getString(
					getString(R.string.prefs_set_duration_for_ret_act_sub_wout_rel_on_subepoint_imm_aft_gplay_subpurc_inmins_key),
					Integer.toString(defaultRetryMinutes)));
			apiServerCategory = sharedPreferences.getString(getString(R.string.prefs_apiserver_category_key),
					"production");
			// The examples-update setting (days); SettingsFragment applies a change, this applies the saved one.
			examplesUpdateDuration = Integer.parseInt(sharedPreferences.getString(
					getString(R.string.prefs_examples_update_duration_key), "7"));
			float scan = 0.5F;
			try {
				// The empty default makes a missing value throw and keep 0.5.
				scan = Float.parseFloat(sharedPreferences.getString("scantimeout", ""));
			} catch (NumberFormatException e) {
				// Keep the default.
			}
			scanTimeout = scan;
			float async = 0.25F;
			try {
				async = Float.parseFloat(sharedPreferences.getString("asynctimeout", ""));
			} catch (NumberFormatException e) {
				// Keep the default.
			}
			asyncTimeout = async;
			// The location manager is assigned before setUpdateType below.
			helper.initialize((LocationManager) getSystemService(Context.LOCATION_SERVICE));
			helper.setUpdateType(Integer.parseInt(interval));
			// This must run before initEngine, because it sets resolvedAppId, which initEngine
			// copies into appId.
			updateCacheSettings();
			maxHistoryQueries = Integer.parseInt(sharedPreferences.getString(
					getString(R.string.prefs_max_number_of_history_queries_key), Integer.toString(50)));
			maxHistoryDays = Integer.parseInt(sharedPreferences.getString(
					getString(R.string.prefs_max_duration_of_history_queries_key), Integer.toString(30)));
			Context applicationContext = getApplicationContext();
			new StartupTask(this, applicationContext, true).execute();
			initEngine();
		} catch (Exception e) {
			Log.e("Answers|Engine", "Error reading preferences ", e);
		}
		try {
			Typeface.createFromAsset(getAssets(), "fonts/Roboto-Medium.ttf");
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			robotoTypeface = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Regular.ttf");
		} catch (Exception e) {
			// Ignore missing font.
		}
		try {
			Typeface.createFromAsset(getAssets(), "fonts/Robotorad-Regular.ttf");
		} catch (Exception e) {
			// Ignore missing font.
		}
		// The native helper is only created on ARM devices.
		for (String abi : Build.SUPPORTED_ABIS) {
			// The break ensures only the first ARM ABI creates a helper.
			if (abi.contains("arm")) {
				try {
					armHelper = new NativeHelper();
				} catch (Exception e) {
					e.printStackTrace();
				}
				// A failed construction leaves armHelper null.
				break;
			}
		}
		// The input preview's engine: left null when its native library does not load.
		try {
			suggestionProvider = new InstantMath();
		} catch (LinkageError e) {
			e.printStackTrace();
		}
	}

}
