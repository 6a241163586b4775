package com.fenvetra.android.alphalibrary.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.fenvetra.alpha.impl.WAQueryImpl;
import com.fenvetra.alpha.impl.WAQueryParametersImpl;
import com.fenvetra.alpha.impl.WAQueryResultImpl;
import com.fenvetra.android.alpha.R;
import com.fenvetra.android.alpha.location.WolframAlphaLocation;
import com.fenvetra.android.alphalibrary.WolframAlphaApplication;
import com.fenvetra.android.alphalibrary.fragment.AboutFragment;
import com.fenvetra.android.alphalibrary.fragment.AssumptionsFragment;
import com.fenvetra.android.alphalibrary.fragment.ExamplesListFragment;
import com.fenvetra.android.alphalibrary.fragment.FavoritesFragment;
import com.fenvetra.android.alphalibrary.fragment.HistoryFragment;
import com.fenvetra.android.alphalibrary.fragment.QueryFragment2;
import com.fenvetra.android.alphalibrary.fragment.SettingsFragment;
import com.fenvetra.android.alphalibrary.fragment.WebFragment;
import com.fenvetra.android.alphalibrary.fragment.WebViewFragment;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Random;

import permissions.PermissionHelper;

/**
 * The app's single activity: a toolbar, the content container and the bottom navigation bar whose
 * tabs show the app's screens. Sub-screens are pushed onto the back stack by tag.
 */
public class WolframAlphaActivity extends AppCompatActivity {

    public static final String COMMON_DIALOG_REQUEST_KEY = "common dialog fragment request key";
    public static final String COMMON_DIALOG_POSITION = "common dialog fragment position";
    public static final String COMMON_DIALOG_TYPE = "common dialog fragment type";

    /** Literal option-menu item ids that the fragments handle. */
    public static final int MENU_SHARE = 5;
    public static final int MENU_SEARCH = 8;

    public Binding binding;
    public Toolbar toolbar;
    public BottomNavigationView bottomBar;
    public int currentTabIndex;
    public int bottomNavigationHeight;
    public boolean isUsedAsSdk;

    /** The views of R.layout.wolfram_alpha_bottom_navigation_view_activity. */
    public static final class Binding {
        public final View root;
        public final Toolbar toolbar;
        public final BottomNavigationView carouselLayout;

        private Binding(View root) {
            this.root = root;
            this.toolbar = root.findViewById(R.id.toolbar);
            this.carouselLayout = root.findViewById(R.id.carousel_layout);
        }

        public static Binding inflate(LayoutInflater inflater) {
            return new Binding(inflater.inflate(R.layout.wolfram_alpha_bottom_navigation_view_activity, null, false));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = Binding.inflate(getLayoutInflater());
        setContentView(binding.root);
        toolbar = binding.toolbar;
        setSupportActionBar(toolbar);
        // Another app that embeds the answer screen says so with this extra (QueryFragment2 reads the same one).
        isUsedAsSdk = getIntent().getBooleanExtra("com.fenvetra.android.alpha.activity.WolframAlpha.ISUSEDASSDKKEY", false);
        bottomBar = binding.carouselLayout;
        // Back on a tab's own screen, the toolbar shows the tab's name again.
        getSupportFragmentManager().addOnBackStackChangedListener(() -> {
            if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
                resetToolbar();
            }
        });
        bottomBar.setOnItemSelectedListener(item -> {
            Menu tabs = bottomBar.getMenu();
            for (int i = 0; i < tabs.size(); i++) {
                if (tabs.getItem(i) == item) {
                    showTab(i);
                }
            }
            return true;
        });
        bottomBar.post(() -> bottomNavigationHeight = bottomBar.getHeight());
        if (savedInstanceState == null) {
            showTab(0);
        } else {
            // The fragment manager restores the screens and the bar its checked tab.
            currentTabIndex = savedInstanceState.getInt("current tab index");
            queryFragment = (QueryFragment2) getSupportFragmentManager().findFragmentByTag("tab0");
            resetToolbar();
        }
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("current tab index", currentTabIndex);
    }

    /** Selects the tab at the index (0 query, 1 examples, 2 history, 3 about, 4 favorites) and shows its screen. */
    public void selectTab(int index) {
        bottomBar.setSelectedItemId(bottomBar.getMenu().getItem(index).getItemId());
    }

    private void showTab(int index) {
        currentTabIndex = index;
        FragmentManager fm = getSupportFragmentManager();
        fm.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        Fragment screen = createTabFragment(index);
        Fragment shown = fm.findFragmentById(R.id.wolfram_alpha_bottom_navigation_view_activity_content);
        if (screen != null) {
            FragmentTransaction show = fm.beginTransaction().replace(R.id.wolfram_alpha_bottom_navigation_view_activity_content, screen, "tab" + index);
            if (commitTabLater) show.commit(); else show.commitNow();
        } else if (shown != null) {
            fm.beginTransaction().remove(shown).commitNow();
        }
        prepareScreen();
        invalidateOptionsMenu();
    }

    /** The screen of each tab (the query screen is kept and shows its last result again); an unknown index returns null and shows the empty container. */
    private Fragment createTabFragment(int index) {
        switch (index) {
            case 0:
                if (queryFragment == null) return queryFragment = new QueryFragment2();
                // The kept query screen starts no second licence check: it ran when the screen first showed.
                queryFragment.setSignInHandled(true);
                return queryFragment;
            case 1:
                return examplesPage("index", "", false, false, "");
            case 2:
                return new HistoryFragment();
            case 3:
                return new AboutFragment();
            case 4:
                return new FavoritesFragment();
            default:
                return null;
        }
    }

    /** Shows the examples tab for the given example page. */
    public void showExamplePage(String examplePage, String input, boolean fromResult) {
        selectTab(1);
        replaceFragment(getSupportFragmentManager(), examplesPage(examplePage, "", false, fromResult, input), examplePage);
    }

    /** An examples screen for the page (the index, a category or a sub-category), as ExamplesListFragment.addCategory takes it. */
    private static ExamplesListFragment examplesPage(String page, String categoryLink, boolean isSubCategory, boolean reloadCategories, String input) {
        ExamplesListFragment examples = new ExamplesListFragment();
        examples.addCategory(page, categoryLink, isSubCategory, reloadCategories, input);
        return examples;
    }

    /** Opens an examples page (a category or sub-category of the category link) above the examples tab. */
    public void openExamples(String page, String categoryLink, boolean isSubCategory, boolean reloadCategories) {
        replaceFragment(getSupportFragmentManager(), examplesPage(page, categoryLink, isSubCategory, reloadCategories, ""), page);
    }

    /**
     * Runs the query on the query screen, which takes it as a new query (DO_QUERY "new") when it is
     * created. "RANDOM_EXAMPLE" runs one of the example inputs read so far, picked at random.
     */
    public void submitQuery(String query) {
        WolframAlphaApplication app = WolframAlphaApplication.instance;
        List<String> examples = app.examplesByLanguage == null ? null : app.examplesByLanguage.get(WolframAlphaApplication.getLanguage2(app, app.languageIndex));
        if (query.equals("RANDOM_EXAMPLE") && examples != null && !examples.isEmpty()) {
            query = examples.get(new Random().nextInt(examples.size()));
        }
        setIntent(new Intent("com.fenvetra.android.alphalibrary.activity.WolframAlpha.DO_QUERY")
                .putExtra("com.fenvetra.android.alphalibrary.searchresults.querytype", "new")
                .putExtra("user_query", query));
        selectTab(0);
    }

    /** Rebuilds the favorites screen when it is the current tab. */
    public void refreshFavorites(boolean reload, boolean scrollToTop) {
        if (currentTabIndex == 4) {
            showTab(4);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(Menu.NONE, MENU_SHARE, 0, R.string.menu_share);
        menu.add(Menu.NONE, MENU_SEARCH, 1, R.string.menu_search);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        if (shouldHideMenu()) {
            hideMenuItems(menu);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    /** Sub-screens and the tabs other than the query screen hide the query screen's menu items. */
    public boolean shouldHideMenu() {
        return currentTabIndex != 0 || getSupportFragmentManager().getBackStackEntryCount() > 0;
    }

    /** Hides the activity's own items (share, search); the items a screen adds itself stay. */
    public static void hideMenuItems(Menu menu) {
        for (int id : new int[] {MENU_SHARE, MENU_SEARCH}) {
            MenuItem item = menu.findItem(id);
            if (item != null) {
                item.setVisible(false);
            }
        }
    }

    public static void setActionBarTitle(String title, Activity activity) {
        if (activity instanceof AppCompatActivity) {
            ActionBar bar = ((AppCompatActivity) activity).getSupportActionBar();
            if (bar != null) {
                bar.setTitle(title);
            }
        }
    }

    /** Pushes the fragment onto the content container, named by its tag on the back stack. */
    public static void addFragment(FragmentManager fm, Fragment fragment, String tag) {
        fm.beginTransaction().add(R.id.wolfram_alpha_bottom_navigation_view_activity_content, fragment, tag).addToBackStack(tag).commit();
    }

    /** Replaces the shown screen by the fragment, named by its tag on the back stack. */
    public static void replaceFragment(FragmentManager fm, Fragment fragment, String tag) {
        fm.beginTransaction().replace(R.id.wolfram_alpha_bottom_navigation_view_activity_content, fragment, tag).addToBackStack(tag).commit();
    }

    public static void dismissPopups(WolframAlphaActivity activity) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof DialogFragment) {
                ((DialogFragment) f).dismissAllowingStateLoss();
            }
        }
    }

    /**
     * The common dialog. Its answer goes to the fragment-result listeners of the manager under
     * COMMON_DIALOG_REQUEST_KEY: the button (DialogInterface.BUTTON_POSITIVE -1 or BUTTON_NEGATIVE -2) and
     * the dialog's type (1 no internet, 4 location off, 5 unlicensed, ...).
     */
    public static void showCommonDialog(FragmentManager fm, String message, String title, String positive, String negative, int type) {
        CommonDialogFragment.create(message, title, positive, negative, type, null).show(fm, "CommonDialogFragment");
    }

    /** The link of a map that can't be shown here: its positive button opens the link. */
    public static void showMapLinkDialog(WolframAlphaActivity activity, Object unused, FragmentManager fm, String title, String link, int flags) {
        CommonDialogFragment.create(link, title, activity.getString(R.string.ok_label), "", flags, link).show(fm, "CommonDialogFragment");
    }

    public static class CommonDialogFragment extends DialogFragment {
        static CommonDialogFragment create(String message, String title, String positive, String negative, int type, String link) {
            CommonDialogFragment dialog = new CommonDialogFragment();
            Bundle args = new Bundle();
            args.putString("message", message);
            args.putString("title", title);
            args.putString("positive", positive);
            args.putString("negative", negative);
            args.putInt("type", type);
            args.putString("link", link);
            dialog.setArguments(args);
            return dialog;
        }

        @NonNull
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            Bundle args = requireArguments();
            AlertDialog.Builder builder = new AlertDialog.Builder(requireContext())
                    .setTitle(args.getString("title"))
                    .setMessage(args.getString("message"));
            String positive = args.getString("positive"), negative = args.getString("negative");
            if (positive != null && !positive.isEmpty()) {
                builder.setPositiveButton(positive, (d, which) -> answer(which));
            }
            if (negative != null && !negative.isEmpty()) {
                builder.setNegativeButton(negative, (d, which) -> answer(which));
            }
            return builder.create();
        }

        private void answer(int which) {
            Bundle args = requireArguments();
            String link = args.getString("link");
            if (link != null && which == Dialog.BUTTON_POSITIVE) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
            }
            Bundle result = new Bundle();
            result.putInt(COMMON_DIALOG_POSITION, which);
            result.putInt(COMMON_DIALOG_TYPE, args.getInt("type"));
            getParentFragmentManager().setFragmentResult(COMMON_DIALOG_REQUEST_KEY, result);
        }
    }

    /** Asks the speech recognizer for a query; the answer goes to voiceLauncher's WolframAlphaCallback (the code is not needed). */
    public void startVoiceRecognitionActivity(int requestCode) {
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        try {
            voiceLauncher.launch(intent);
        } catch (ActivityNotFoundException e) {
            // No speech recognizer is installed: voice input does nothing.
        }
    }

    /** Hidden strings stay hidden: nothing is decoded, the text comes back as it is. */
    public static String decode(String encoded) {
        return encoded;
    }

    public static String decodeString(String encoded) {
        return decode(encoded);
    }

    /** The key that prefixes the signed query parameters: the salt as it is (hidden strings stay hidden). */
    public static String computeSignatureKey(String salt) {
        return decode(salt);
    }

    /** The argument for LicensePresenter.checkLicense: the licence source as text. */
    public static String createLicenseChecker(Object licenseSource) {
        return String.valueOf(licenseSource);
    }

    /** The app name followed by the app's version, as sent in the User-Agent header. */
    public static String buildUserAgent(String appName) {
        return appName + " " + WolframAlphaApplication.instance.getAppVersionName();
    }

    /** The app name for the connection's User-Agent; nothing is added to it here. */
    public static String decorateAppName(String appName) {
        return appName;
    }

    /** The settings screen last opened (openSettings); SettingsCallback turns its location switch off. */
    public SettingsFragment settingsFragment;
    /** The location permission and provider check behind the location setting. */
    public WolframAlphaLocation locationTracker = new WolframAlphaLocation(this, null);

    /**
     * A tab's screen became visible: the activity's title and the toolbar show the tab's name. The
     * activity's title stays the tab's while sub-screens set the toolbar's (AboutFragment reads it).
     */
    public void resetToolbar() {
        String name = String.valueOf(bottomBar.getMenu().getItem(currentTabIndex).getTitle());
        setTitle(name);
        setActionBarTitle(name, this);
    }

    /** The History and Favorites tabs' screens show: the toolbar shows the tab's name, without the up button. */
    public void prepareScreen() {
        setBackButtonEnabled(false);
        resetToolbar();
    }

    public void onFragmentViewCreated() {
        prepareScreen();
    }

    /** The toolbar's up button, which goes back as the back key does. */
    public void setBackButtonEnabled(boolean enabled) {
        getSupportActionBar().setDisplayHomeAsUpEnabled(enabled);
    }

    @Override
    public boolean onSupportNavigateUp() {
        getOnBackPressedDispatcher().onBackPressed();
        return true;
    }

    /** Rows of the history or favorites list are selected (true: the toolbar counts them, setSelectionCount) or no longer are (false). */
    public void setSelectionMode(boolean selecting) {
        if (!selecting) resetToolbar();
    }

    public void setSelectionCount(int count) {
        setActionBarTitle(String.valueOf(count), this);
    }

    /** Opens the settings screen; the flags add the developer settings (SettingsFragment). */
    public void openSettings(boolean showDeveloperOptions, boolean showDeveloperOptionsFromFavorites) {
        settingsFragment = new SettingsFragment();
        settingsFragment.showDeveloperOptions = showDeveloperOptions;
        settingsFragment.showDeveloperOptionsFromFavorites = showDeveloperOptionsFromFavorites;
        addFragment(getSupportFragmentManager(), settingsFragment, "SettingsFragment");
    }

    /**
     * AboutFragment found the activity's title naming another screen than About or Account: that
     * screen is shown (the settings screen, unless it is already on top).
     */
    public void showFragmentForTitle(String title) {
        if (getString(R.string.settings).equals(title) && !(WolframAlphaApplication.getTopFragment(getSupportFragmentManager()) instanceof SettingsFragment)) {
            openSettings(false, false);
        }
    }

    /** The query screen (tab 0), once created. */
    public QueryFragment2 queryFragment;

    public QueryFragment2 getQueryFragment() { return queryFragment; }

    /**
     * Runs the last query again, on the query screen, with the assumptions chosen on the assumptions
     * screen: the tapped choice (the view; its tag is the choice's input) and, from a formula field
     * (enter) or a choice on the formula screen, the formula's picked and typed variable values. Each
     * replaces the query's assumption of the same variable (QueryFragment2.updateAssumption).
     */
    public void performSearch(View view, boolean fromFormulaField, boolean isFormula) {
        WolframAlphaApplication app = WolframAlphaApplication.instance;
        WAQueryResultImpl result = (WAQueryResultImpl) app.getLastQueryResult();
        QueryFragment2 query = queryFragment;
        if (result == null || result.getQuery() == null || query == null) {
            return;
        }
        List<String> chosen = new ArrayList<>(), labels = new ArrayList<>();
        if (view != null && view.getTag() instanceof String) {
            chosen.add((String) view.getTag());
        }
        Fragment top = WolframAlphaApplication.getTopFragment(getSupportFragmentManager());
        if ((fromFormulaField || isFormula) && top instanceof AssumptionsFragment) {
            // A picked variable row holds its whole input; a typed value is held under "name->" as its quoted text.
            for (Map.Entry<String, Object> input : ((AssumptionsFragment) top).getMFormulaVarInputsHashMap().entrySet()) {
                chosen.add(input.getKey().endsWith("->") ? input.getKey() + input.getValue() : String.valueOf(input.getValue()));
            }
            // The chosen variables' labels go with the query to its history and favorites rows.
            for (Map.Entry<String, Object> label : ((AssumptionsFragment) top).getMAssumptionsTextHashMap().entrySet()) {
                labels.add(label.getKey() + label.getValue());
            }
        }
        WAQueryParametersImpl lastQuery = (WAQueryParametersImpl) result.getQuery();
        query.setAssumptionList(new ArrayList<>(Arrays.asList(lastQuery.getAssumptions())));
        for (String assumption : chosen) {
            query.updateAssumption(assumption, assumption);
        }
        WAQueryImpl newQuery = new WAQueryImpl(app.getEngine(), false);
        newQuery.setInput(lastQuery.getInput());
        for (String assumption : query.getAssumptionList()) {
            newQuery.addAssumption(assumption);
        }
        app.assumptionsText.put(newQuery, labels);
        showQueryFragment(false, false);
        app.setQuery(newQuery);
        query.startQuery(newQuery, null, false, false, true);
    }

    /** The assumptions screen above the result (the assumptions row opens it; isFormula: on the formula's variables). */
    public static void showQueryScreen(WolframAlphaActivity activity, FragmentManager fm, boolean isFormula) {
        AssumptionsFragment assumptions = new AssumptionsFragment();
        assumptions.setFormula(isFormula);
        addFragment(fm, assumptions, "AssumptionsFragment");
    }

    /**
     * Back to the query screen: the pushed screens are popped, and the query tab is selected when another tab
     * shows. From a history or favorites row, which then hands the screen its query, the new screen is
     * committed after this call, so its onViewCreated finds the query.
     */
    public void showQueryFragment(boolean scrollToTop, boolean fromList) {
        commitTabLater = fromList;
        getSupportFragmentManager().popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        if (currentTabIndex != 0) selectTab(0);
        commitTabLater = false;
    }

    /** Refreshes the query screen after its task ends (reload: the cancelled query is shown again from the start). */
    public static void refreshActivity(WolframAlphaActivity activity, FragmentManager fm, boolean reload) {
        if (reload || activity.currentTabIndex != 0) activity.showQueryFragment(false, false);
        activity.invalidateOptionsMenu();
    }

    /** As showWebFragment, for the query screen's web pages. */
    public static WebViewFragment showWebViewFragment(Activity activity, WebViewFragment reuse, FragmentManager fm, String url, String title, int rawResId) {
        WebViewFragment fragment = reuse != null && !reuse.isAdded() ? reuse : new WebViewFragment();
        fragment.url = url;
        fragment.title = title;
        fragment.resId = rawResId;
        addFragment(fm, fragment, "WebViewFragment");
        return fragment;
    }

    /** Pushes a web page (a URL, or the raw resource when rawResId is set) and returns its fragment. */
    public static WebFragment showWebFragment(WolframAlphaActivity activity, WebFragment reuse, FragmentManager fm, String url, String title, int rawResId) {
        WebFragment fragment = reuse != null && !reuse.isAdded() ? reuse : new WebFragment();
        fragment.url = url;
        fragment.title = title;
        fragment.resourceId = rawResId;
        addFragment(fm, fragment, "WebFragment");
        return fragment;
    }

    /** The common dialog (type 1) telling that there is no connection, or that the server failed. */
    public static void showNoConnectionDialog(FragmentManager fm, boolean noConnection, Context context) {
        showCommonDialog(fm, context.getString(noConnection ? R.string.no_internet_connection : R.string.issue_communicating_with_wolfram_alpha_server),
                "", context.getString(R.string.ok_label), "", 1);
    }

    /** The feedback was sent: its screen closes. */
    public void onFeedbackSent(boolean sent) {
        if (sent) {
            getSupportFragmentManager().popBackStack();
        }
    }

    /** The location permission asked by locationTracker (request code 50): granted starts the updates. */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 50 && PermissionHelper.hasLocationPermissions(this)) {
            locationTracker.setLocationParametersAndStartLocationUpdates();
        } else if (requestCode == 50 && settingsFragment != null && settingsFragment.locationPreference != null) {
            settingsFragment.locationPreference.setChecked(false);
        }
    }

    // --- Input: voice input and permission answers, both through app.search.WolframAlphaCallback ---
    /** The speech recognizer's answer (startVoiceRecognitionActivity) goes into the query input (kind 0). */
    public final androidx.activity.result.ActivityResultLauncher<Intent> voiceLauncher = registerForActivityResult(
            new androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult(), new app.search.WolframAlphaCallback(this, 0));
    /** Asks for permissions; the answers are counted by WolframAlphaCallback (kind 1). */
    public final androidx.activity.result.ActivityResultLauncher<String[]> permissionsLauncher = registerForActivityResult(
            new androidx.activity.result.contract.ActivityResultContracts.RequestMultiplePermissions(), new app.search.WolframAlphaCallback(this, 1));
    /** The permissions granted so far through permissionsLauncher. */
    public final int[] grantedPermissionCounter = new int[1];
    /** Runs when the second permission is granted; set by whoever launches permissionsLauncher. */
    public helpers.PermissionsCallback permissionsCallback;

    // History, favorites and intents.

    /** showTab commits the tab's screen later (showQueryFragment from a history or favorites row). */
    private boolean commitTabLater;

    /**
     * A link or DO_QUERY intent for the running app (the activity is singleTask): the query screen
     * shows and handles it as it handles the intent it was started with.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        showQueryFragment(false, false);
        if (queryFragment != null && queryFragment.getView() != null) {
            queryFragment.handleIntent(intent);
        }
    }
}
