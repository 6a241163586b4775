/*
 * Search reads the typed text from the search intent, matches it case-insensitively against the
 * favorites and the history loaded by StartupTask, and lists the matches. Favorites come first,
 * tagged by their index, with count 0 and sort order 0. Past queries follow, merged by exact
 * input, each tagged with the parameters of the first matching record, with count and sort order
 * 1. A tapped row becomes a DO_QUERY intent for WolframAlphaActivity, and this screen then closes.
 */
package com.fenvetra.android.alphalibrary.activity;

import android.app.SearchManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.fenvetra.android.alpha.R;
import com.fenvetra.android.alpha.favorites.Favorites;
import com.fenvetra.android.alpha.favorites.FavoritesRecord;
import com.fenvetra.android.alpha.fragment.HistoryFragment.HistoryParameters;
import com.fenvetra.android.alpha.history.HistoryRecord;
import com.fenvetra.android.alphalibrary.WolframAlphaApplication;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import app.search.EmptySearchResultsAdapter;
import app.search.SearchResultItem;
import app.search.SearchResultsAdapter;

/**
 * The search of the query screen's menu (item 8): the system's search box hands its text here
 * (ACTION_SEARCH). It lists the favorites, then the past queries, whose input contains the text,
 * each past query once with how often it was asked. A row runs its query on the query screen, as a
 * DO_QUERY intent of type "favorites" (its tag is the favorite's index) or "history" (its tag is
 * the newest record's HistoryParameters, whose stored result is shown).
 */
public class SearchResultsActivity extends AppCompatActivity implements AdapterView.OnItemClickListener {
    public LayoutInflater layoutInflater;
    public String singularLabel;
    public String pluralLabel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        layoutInflater = getLayoutInflater();
        singularLabel = getString(R.string.search_result_time);
        pluralLabel = getString(R.string.search_result_times);
        String text = getIntent().getStringExtra(SearchManager.QUERY);
        // A missing query extra becomes the empty string, so the title and the search below never
        // see null.
        text = text == null ? "" : text.trim();
        setTitle(getString(R.string.search_results_title, text));
        ListView list = new ListView(this);
        // Both the text here and each input in search are lower-cased with Locale.ROOT, so
        // matching does not depend on the device language.
        SearchResultItem[] items = search(WolframAlphaApplication.instance, text.toLowerCase(Locale.ROOT));
        // Empty text is contained in every input, so search would return everything; that case is
        // sent to the empty adapter instead, like a search with no matches.
        list.setAdapter(items.length == 0 || text.isEmpty() ? new EmptySearchResultsAdapter(this, getString(R.string.search_no_results), text)
                : new SearchResultsAdapter(this, items));
        list.setOnItemClickListener(this);
        setContentView(list);
    }

    /** The favorites and past queries whose input contains the lower-case text. */
    static SearchResultItem[] search(WolframAlphaApplication app, String text) {
        List<SearchResultItem> items = new ArrayList<>();
        Favorites favorites = app.favoritesManager;
        for (int i = 0; favorites != null && i < favorites.numFavorites(); i++) {
            FavoritesRecord favorite = favorites.get(i);
            if (favorite.input != null && favorite.input.toLowerCase(Locale.ROOT).contains(text)) {
                // The tag is the favorite's position i, boxed to an Integer, which onItemClick
                // later tells apart from a HistoryParameters tag.
                items.add(item(favorite.input, i, 0, 0));
            }
        }
        // Newest first: the first record of an input is the one shown again.
        Map<String, SearchResultItem> asked = new LinkedHashMap<>();
        HistoryRecord[] history = app.historyManager == null ? new HistoryRecord[0] : app.historyManager.readFullHistoryFromFile();
        for (HistoryRecord record : history) {
            if (record.input == null || !record.input.toLowerCase(Locale.ROOT).contains(text)) {
                continue;
            }
            // The map is keyed by the input's exact case, so "Pi" and "pi" both match "pi" but
            // appear as two rows.
            SearchResultItem item = asked.get(record.input);
            if (item == null) {
                asked.put(record.input, item(record.input, new HistoryParameters(record.waQuery, record.waQueryResult, record.uploadedImageUriString), 1, 1));
            } else {
                // The stored item is changed in place. For example, three matching records of "sin
                // x" give one row with count 3 and the first record's parameters.
                item.count++;
            }
        }
        // LinkedHashMap keeps the order in which each input was first seen, and the merged history
        // rows go after all the favorites.
        items.addAll(asked.values());
        return items.toArray(new SearchResultItem[0]);
    }

    private static SearchResultItem item(String title, java.io.Serializable tag, int count, int sortOrder) {
        SearchResultItem item = new SearchResultItem();
        item.title = title;
        item.tag = tag;
        item.count = count;
        item.sortOrder = sortOrder;
        return item;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Object tag = parent.getAdapter().getItem(position) == null ? null : ((SearchResultItem) parent.getAdapter().getItem(position)).tag;
        Intent query = new Intent("com.fenvetra.android.alphalibrary.activity.WolframAlpha.DO_QUERY", null, this, WolframAlphaActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        if (tag instanceof HistoryParameters) {
            query.putExtra("com.fenvetra.android.alphalibrary.searchresults.querytype", "history")
                    .putExtra("com.fenvetra.android.alphalibrary.searchresults.historyparameters", (HistoryParameters) tag);
        } else if (tag instanceof Integer) {
            // The Integer tag is unboxed and used as the index into the favorites as they are at
            // the time of the tap.
            FavoritesRecord favorite = WolframAlphaApplication.instance.favoritesManager.get((Integer) tag);
            query.putExtra("com.fenvetra.android.alphalibrary.searchresults.querytype", "favorites")
                    .putExtra("com.fenvetra.android.alphalibrary.favorites_input", favorite.input)
                    .putExtra("com.fenvetra.android.alphalibrary.favorites_assumptions", favorite.assumptions)
                    .putExtra("com.fenvetra.android.alphalibrary.favorites_podstates_inputs", favorite.podStateInputs)
                    .putExtra("com.fenvetra.android.alphalibrary.favorites_podstates_ids", favorite.podStateIDs);
        } else {
            return;
        }
        startActivity(query);
        // Closing the search list means that pressing back from the query screen does not return
        // to it.
        finish();
    }
}
