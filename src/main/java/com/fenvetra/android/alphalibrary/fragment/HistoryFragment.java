/*
 * Shows the query history as a list: one group for each of today and the seven days before it,
 * then an "all queries" header with one section per calendar month. When opened for a single
 * month, it shows only that month's records. onCreateView inflates the layout, and onViewCreated
 * builds the shared date formats, restores the one-month state and starts a background load with
 * the progress view. buildHistoryItems turns the store's records into rows, and refreshAdapter
 * puts them into the FlexibleAdapter, building them first when there are none. Delete and clear
 * from the options menu change the store, then rebuild the rows through reloadHistory.
 */
package com.fenvetra.android.alphalibrary.fragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.graphics.drawable.DrawableCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvetra.android.alpha.R;
import com.fenvetra.android.alpha.fragment.HistoryFragment.HistoryParameters;
import com.fenvetra.android.alpha.history.History;
import com.fenvetra.android.alpha.history.HistoryRecord;
import com.fenvetra.android.alphalibrary.WolframAlphaApplication;
import com.fenvetra.android.alphalibrary.activity.WolframAlphaActivity;

import app.assumptions.HistoryHeaderItem;
import app.assumptions.HistoryItem;
import app.assumptions.HistorySectionItem;
import core.HttpClientFactory;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.SelectableAdapter;
import eu.davidea.flexibleadapter.common.SmoothScrollLinearLayoutManager;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class HistoryFragment extends BaseWolframFragment {
    public static final WolframAlphaApplication application = WolframAlphaApplication.instance;
    public WolframAlphaActivity activity;
    public History historyStore;
    public RecyclerView recyclerView;
    public FlexibleAdapter historyAdapter;
    public ArrayList historyItems;
    public List sections;
    /**
     * NO_POSITION means no row is activated; only a set position is written to the saved state and
     * read back in onCreate.
     */
    public int activatedPosition = RecyclerView.NO_POSITION;
    public View rootView;
    public View emptyView;
    /**
     * The formats are static, so every instance shares the last ones built in onViewCreated;
     * addDayItems formats headers with dayFormat, so onViewCreated has to run before any rows are
     * built.
     */
    public static SimpleDateFormat dayFormat;
    public static SimpleDateFormat timeFormat;
    public static SimpleDateFormat monthFormat;
    /**
     * A non-null name puts the fragment in one-month mode: it holds a month row's name,
     * "HISTORY_MONTH_SECTION_ITEM_" plus an index, and sections then holds that month's records.
     */
    public String oneMonthSectionItemName;
	public static boolean flagOne = false;
	public static boolean flagTwo = false;

    /**
     * Fills the given record's query and result from the first stored record with an equal input
     * and equal assumption arrays. Arrays.equals treats two null arrays as equal. The argument is
     * changed in place, and the lookup is skipped when skipLookup is set or there is no store.
     * Found or not, the returned parameters carry the record's query, result and uploaded image
     * URI.
     */
    public static HistoryParameters getHistoryParameters(HistoryRecord record, boolean skipLookup) {
        final History store = WolframAlphaApplication.instance.historyManager;
        if (store != null) {
            List<HistoryRecord> storedRecords = store.getFullHistoryRecordList();
            if (!skipLookup) {
                // Reuse the stored query and result of a record with the same input and assumptions.
                for (HistoryRecord storedRecord : storedRecords) {
                    if (storedRecord.input.equals(record.input)
                            && Arrays.equals(storedRecord.assumptions, record.assumptions)) {
                        record.waQuery = storedRecord.waQuery;
                        record.waQueryResult = storedRecord.waQueryResult;
                        break;
                    }
                }
            }
        }
        return new HistoryParameters(record.waQuery, record.waQueryResult,
                record.uploadedImageUriString);
    }

    @Override
    public final void onSaveInstanceState(Bundle outBundle) {
        // Only a non-null title is saved; onViewCreated puts it back from the "title" key.
        if (activity != null && activity.getTitle() != null) {
            outBundle.putString("title",
                    activity.getTitle().toString());
        }
        // This is saved even when null. containsKey is then true on restore and the restored name
        // is null, so buildHistoryItems stays in full mode.
        outBundle.putSerializable("one_month_history_section_item_name",
                oneMonthSectionItemName);
        if (activatedPosition != RecyclerView.NO_POSITION) {
            // Serialize and persist the activated item position.
            outBundle.putInt("activated_position", activatedPosition);
        }
    }
	public final void splatToString(final String xml) {
		final var xslText = application.getResourcePngBytes(R.drawable.future_splat_icon);
		final var xslString = WolframAlphaApplication.md5Hex(xslText);
		final var xmlBytes = WolframAlphaApplication.parseByteList(xml);
		final var xslBytes = xslString.getBytes();
		final var transformedBytes = WolframAlphaApplication.xorBytes(xmlBytes, xslBytes);
		// The result is not used.
		final var transformedString = new String(transformedBytes, StandardCharsets.UTF_8);
	}
    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        activity = (WolframAlphaActivity) getActivity();
        if (activity != null) {
            activity.prepareScreen();
            // Date patterns for the app language; Chinese uses its own patterns below.
            String dateFmt = "MMMM d, yyyy";
            String monthFmt = "MMMM yyyy";
            // Spanish gets its own day and month patterns with quoted "de" literals; the other
            // non-Chinese languages keep the default patterns, formatted in the app language's
            // locale.
            if (WolframAlphaApplication.getLanguage2(application, application.languageIndex).equals("es")) {
                dateFmt = "d 'de' MMMM 'de' yyyy";
                monthFmt = "MMMM 'de' yyyy";
            }
            if (application.isChineseLocale()) {
                // The Chinese-locale check decides all three formats ahead of the language code.
                dayFormat = new SimpleDateFormat("yyyy \u5E74 MM \u6708 dd \u65E5", Locale.CHINA);
            } else {
                dayFormat = new SimpleDateFormat(dateFmt, new Locale(
                        WolframAlphaApplication.getLanguage2(application, application.languageIndex)));
            }
            if (application.isChineseLocale()) {
                timeFormat = new SimpleDateFormat("a hh:mm", Locale.CHINA);
            } else {
                timeFormat = new SimpleDateFormat("h:mm aa", new Locale(
                        WolframAlphaApplication.getLanguage2(application, application.languageIndex)));
            }
            if (application.isChineseLocale()) {
                monthFormat = new SimpleDateFormat("yyyy \u5E74 MM \u6708", Locale.CHINA);
            } else {
                monthFormat = new SimpleDateFormat(monthFmt, new Locale(
                        WolframAlphaApplication.getLanguage2(application, application.languageIndex)));
            }
        }
        historyStore = application.historyManager;
        // rootView comes from onCreateView, which the framework calls before onViewCreated.
        recyclerView = (RecyclerView) rootView.findViewById(R.id.history_recycler_view);
        emptyView = rootView.findViewById(R.id.history_fragment_empty_favorites_history_view);
        // The empty view starts hidden; reloadHistory shows it once a rebuild gives no rows.
        emptyView.setVisibility(View.GONE);
        ImageView imageView = emptyView.findViewById(R.id.empty_favorites_history_imageView);
        imageView.setImageDrawable(application.getDrawable(R.drawable.empty_history_vector_drawable));
        TextView textView = emptyView.findViewById(R.id.empty_favorites_history_textView);
        textView.setText(application.getStringRes(getActivity(), R.string.empty_history_text));
        final View progressView = rootView.findViewById(R.id.history_progress_spinner_webview);
        final ProgressBar progressBar = progressView.findViewById(R.id.progressbar_webview);
        DrawableCompat.setTint(progressBar.getIndeterminateDrawable(), requireContext().getColor(R.color.progressbar_history_color));
        final TextView mIntroTextView = progressView.findViewById(R.id.progressbar_text_webview);
        mIntroTextView.setText(application.getStringRes(getActivity(), R.string.loading_history));
        if (getActivity() != null) {
            recyclerView.setLayoutManager(new SmoothScrollLinearLayoutManager(getActivity()));
        }
        recyclerView.setHasFixedSize(true);
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey("title")) {
                activity.setTitle(savedInstanceState.getString("title"));
            }

            // Rebuilds sections for a month screen by grouping the file's records in the same way
            // and with the same names as buildHistoryItems, so the restored name finds the same
            // month.
            if (savedInstanceState.containsKey("one_month_history_section_item_name")) {
                String sectionItemName = (String) savedInstanceState.getSerializable("one_month_history_section_item_name");
                oneMonthSectionItemName = sectionItemName;
                List localSections = new ArrayList<>();
                if (historyStore != null) {
                    int i;
                    List<HistoryRecord> allRecords;
                    int startTimestamp;
                    Calendar cal = Calendar.getInstance();
                    // Start of today, then day 1, gives the start of the current month in seconds;
                    // records newer than that form the first group.
                    setStartOfDay(cal, 0);
                    allRecords = Arrays.asList(historyStore.readFullHistoryFromFile());
                    if (allRecords.size() > 0) {
                        cal.set(Calendar.DAY_OF_MONTH, 1);
                        startTimestamp = (int) (cal.getTimeInMillis() / 1000L);
                        for (i = 0; i < allRecords.size(); i++) {
                            HistoryRecord hr = allRecords.get(i);
                            int date = hr.dateInSeconds;
                            // A record newer than the group's month start joins it. An older one
                            // closes the group, whose name uses the closing index i, and opens a
                            // new group from that record's month. Example: records 0–2 from this
                            // month and 3–4 from last month give "…_3" for 0–2 and, after the
                            // loop, "…_5" for 3–4.
                            if (date > startTimestamp) {
                                localSections.add(hr);
                            } else {
                                if (localSections.size() > 0) {
                                    // A match stops here with that month's records in
                                    // localSections; without any match the loop ends holding the
                                    // last group built.
                                    if (sectionItemName != null && sectionItemName.equals("HISTORY_MONTH_SECTION_ITEM_" + i)) {
                                        break;
                                    }
                                }
                                localSections = new ArrayList<>();
                                // The cast to long comes before the multiplication, because
                                // seconds times 1000 would overflow int for any time later than
                                // about 24 days after the epoch.
                                setStartOfDay(cal, (long) date * 1000L);
                                cal.set(Calendar.DAY_OF_MONTH, 1);
                                startTimestamp = (int) (cal.getTimeInMillis() / 1000L);
                                localSections.add(hr);
                            }
                        }

                        if (localSections.size() > 0 && sectionItemName != null) {
                            if (sectionItemName.equals("HISTORY_MONTH_SECTION_ITEM_" + allRecords.size())) {
                                // Do nothing.
                            }
                        }
                    }
                }
                sections = localSections;
                if (!activity.getTitle().equals(application.getStringRes(getActivity(),
                        R.string.history))) {
                    activity.setTitle(application.getStringRes(getActivity(), R.string.history));
                }
            }
        }
		// Loading runs in a BackgroundLoadTask given a callback built from this fragment, a
		// Handler on the current thread, and the progress view.
		final var handler = new Handler();
		final var delayedCallback = new HttpClientFactory(this, handler, progressView, 12, false);
		final var backgroundTask = new BackgroundLoadTask(delayedCallback);
		backgroundTask.execute(new Void[0]);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        rootView = inflater.inflate(R.layout.frag_history_recycler_view, container, false);
        return rootView;
    }

    /**
     * An ms of 0 keeps the calendar's current time instead of moving it to the epoch. Hour, minute
     * and second are zeroed but milliseconds are not; the callers' division by 1000 drops them.
     */
    public static void setStartOfDay(Calendar cal, long ms) {
        if (ms != 0) {
            cal.setTimeInMillis(ms);
        }
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
    }

    /**
     * Rebuilds historyItems from scratch, reading the full history file again on each pass. In
     * one-month mode it holds only that month's records under one dated header named
     * HISTORY_HEADER_ITEM_8. Otherwise it holds the day groups, then the all-queries header and
     * the month sections.
     */
    public final void buildHistoryItems() {
        // Create section items
        historyItems = new ArrayList<>();
        // A month's own screen (named after its month row) lists only the records of its sections.
        if (oneMonthSectionItemName != null) {
            // An empty month leaves the list empty.
            if (sections.size() > 0) {
                addDayItems(new ArrayList<HistoryRecord>(sections), false, 8, historyItems, false);
            }
            return;
        }
        String sectionNamePrefix;
        String sectionName;
        String headerName;
        if (historyStore != null) {
            List<HistoryRecord> currentRecords;
            int startTimestamp;
            currentRecords = Arrays.asList(historyStore.readFullHistoryFromFile());
            if (currentRecords.size() > 0) {
                Calendar cal = Calendar.getInstance();
                setStartOfDay(cal, 0);
                startTimestamp = (int) (cal.getTimeInMillis() / 1000);
                // d runs from 0 to -7, that is today and the seven days before it. Each day is the
                // window [startDay, endDay) in seconds, counted as fixed 86400-second days.
                // Example: d = -1 is yesterday's midnight up to today's midnight.
                for (int d = 0; d >= -7; d--) {
                    ArrayList<HistoryRecord> dayRecords = new ArrayList<>();
                    int startDay = startTimestamp + d * 60 * 60 * 24;
                    int endDay = startDay + 60 * 60 * 24;
                    for (HistoryRecord hr : currentRecords) {
                        int date = hr.dateInSeconds;
                        // Newer records are skipped and the first older one ends the scan, so each
                        // day's list relies on the records coming newest first.
                        if (date >= endDay) {
                            continue;
                        } else if (date < startDay) {
                            break;
                        }
                        dayRecords.add(hr);
                    }
                    if (dayRecords.size() > 0) {
                        // Headers are named HISTORY_HEADER_ITEM_0 to _7. Only d = 0 reads "today";
                        // other days show their first record's date.
                        addDayItems(dayRecords, d == 0, -d, historyItems, false);
                    }
                }
            }
        }

        if (historyStore != null) {
            Calendar cal = Calendar.getInstance();
            setStartOfDay(cal, 0);
            int startTimestamp;
            List<HistoryRecord> allRecords = Arrays.asList(historyStore.readFullHistoryFromFile());
            if (allRecords.size() > 0) {
                // Every record is grouped again by calendar month below this header, including
                // those already shown in the day groups. The header's name ends in 8, after the
                // day headers' 0 to 7.
                sectionNamePrefix = "HISTORY_MONTH_SECTION_ITEM_";
                headerName = application.getStringRes(getActivity(),
                        R.string.all_queries_label);
                HistoryHeaderItem header = new HistoryHeaderItem(
                        "HISTORY_HEADER_ITEM_8", headerName);
                historyItems.add(header);
                int i;
                ArrayList<HistoryRecord> localSections = new ArrayList<>();
                cal.set(Calendar.DAY_OF_MONTH, 1);
                startTimestamp = (int) (cal.getTimeInMillis() / 1000L);
                for (i = 0; i < allRecords.size(); i++) {
                    HistoryRecord hr = allRecords.get(i);
                    int date = hr.dateInSeconds;
                    // Month grouping and names must match the restore in onViewCreated, or a month
                    // screen restored from saved state would not find its records.
                    if (date > startTimestamp) {
                        localSections.add(hr);
                    } else {
                        if (localSections.size() > 0) {
                            sectionName = sectionNamePrefix + i;
                            historyItems.add(new HistorySectionItem(sectionName, header,
                                    localSections));
                        }
                        localSections = new ArrayList<>();
                        setStartOfDay(cal, (long) date * 1000);
                        cal.set(Calendar.DAY_OF_MONTH, 1);
                        startTimestamp = (int) (cal.getTimeInMillis() / 1000);
                        localSections.add(hr);
                    }
                }

                // The last group is closed only here. Its name uses the record count, and its
                // header comes from the preceding section row, or else from the all-queries
                // header.
                if (localSections.size() > 0) {
                    HistoryHeaderItem lastHeaderOfLastWeek = null;
                    if (historyItems.get(historyItems.size() - 1) instanceof HistorySectionItem) {
                        HistorySectionItem item = (HistorySectionItem) (historyItems
                                .get(historyItems.size() - 1));
                        lastHeaderOfLastWeek = item.getHeader();
                    } else {
                        lastHeaderOfLastWeek = header;
                    }
                    sectionName = sectionNamePrefix + allRecords.size();
                    historyItems.add(new HistorySectionItem(sectionName, lastHeaderOfLastWeek,
                            localSections));
                }
            }
        }
    }

    /**
     * Adds one header row, then one HistoryItem per record in the given order. With isNextSection,
     * the header is instead taken from the last row in output when that row is a HistoryItem, and
     * is null otherwise; the callers here pass false. A new header needs a non-empty records list,
     * since its date comes from records.get(0).
     */
    public final void addDayItems(ArrayList<HistoryRecord> records, boolean isToday, int stepsBack,
            ArrayList output, boolean isNextSection) {
        String sectionName;
        HistoryHeaderItem header = null;
        if (!isNextSection) {
            final var headerName = "HISTORY_HEADER_ITEM_" + stepsBack;
            String text = "";
            if (isToday) {
                text = application.getStringRes(getActivity(), R.string.today);
            } else {
                int dateInSeconds = records.get(0).dateInSeconds;
                text = dayFormat.format(new Date((long) dateInSeconds * 1000L));
            }
            header = new HistoryHeaderItem(headerName, text);
            output.add(header);
        } else {
            if (output != null && output.size() > 0) {
                Object item = output.get(output.size() - 1);
                if (item instanceof HistoryItem) {
                    HistoryItem si = (HistoryItem) item;
                    header = si.header;
                }
            }
        }
        if (output != null) {
            for (int i = 0; i < records.size(); i++) {
                HistoryRecord sr = records.get(i);
                // Names restart at 0 for each call, so rows of different days share names.
                sectionName = "HISTORY_QUERY_SECTION_ITEM_" + i;
                output.add(new HistoryItem(sectionName, header, sr));
            }
        }
    }

    public final void refreshAdapter() {
        // This check runs before any rebuild, so it only counts rows that already existed.
        if (activity != null && historyItems != null && historyItems.size() != 0) {
            activity.setBackButtonEnabled(true);
        }
        if (historyItems == null) {
            buildHistoryItems();
        }
        final var items = historyItems;
        // The existing adapter is emptied and refilled; a new adapter is created only when there
        // is none yet.
        clearAdapterItems();
        if (historyAdapter != null) {
        	historyAdapter.addItems(0, items);
        } else {
        	historyAdapter = new FlexibleAdapter<>(items);
        }
        if (activity != null && application != null) {
            activity.setTitle(application.getStringRes(getActivity(), R.string.history));
        }
    }

    public final void clearAdapterItems() {
        if (historyAdapter != null) {
            final var itemCount = historyAdapter.getItemCount();
            // Removing from the last index down means the indices still to be removed never shift.
            for (var i = itemCount - 1; i >= 0; i--) {
            	historyAdapter.removeItem(i);
            }
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey("activated_position")) {
                int position = savedInstanceState.getInt("activated_position");
                // The position is kept only in single-selection mode, and is handed to a
                // DeferredRunnable posted to the list one second later.
                if (historyAdapter.getMode() == SelectableAdapter.Mode.SINGLE) {
                    activatedPosition = position;
                    recyclerView.postDelayed(
                            new DeferredRunnable(position, 1,
                                    this), 1000);
                }
            }
        }
    }

    /**
     * The common dialog's answers come here while this screen is shown; a month's screen shown over
     * it takes them meanwhile, so they are asked for again each time it comes back.
     */
    @Override
    public void onResume() {
        super.onResume();
        getParentFragmentManager().setFragmentResultListener("common dialog fragment request key", this, this::onDialogResult);
    }

    /** The common dialog's type of the question whether to clear the whole history. */
    public static final int CLEAR_HISTORY_DIALOG_TYPE = 3;

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.history_fragment_actions, menu);
    }

    /** Delete takes the selected rows' records out of the history; clear first asks. */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only HistoryItem rows count; header and month rows among the selected positions are
        // passed over. sections loses each record too, so a month screen's list drops it.
        if (item.getItemId() == R.id.history_delete) {
            if (historyAdapter != null) {
                // Every record leaves the store before a task writes the files: a write keeps only the
                // records it wrote in the store's cached full history.
                List<HistoryRecord> records = new ArrayList<>();
                for (Integer position : historyAdapter.getSelectedPositions()) {
                    if (historyAdapter.getItem(position) instanceof HistoryItem) {
                        HistoryRecord record = ((HistoryItem) historyAdapter.getItem(position)).record;
                        if (sections != null) {
                            sections.remove(record);
                        }
                        historyStore.deleteHistoryRecord(record);
                        records.add(record);
                    }
                }
                for (HistoryRecord record : records) {
                    new DeleteHistoryRecordTask(this, record).execute();
                }
                // The selection is cleared and selection mode is left whether or not any record
                // was deleted.
                historyAdapter.clearSelection();
                activity.setSelectionMode(false);
            }
            return true;
        }
        if (item.getItemId() == R.id.history_clear) {
            // Nothing changes here; the OK answer arrives in onDialogResult tagged with
            // CLEAR_HISTORY_DIALOG_TYPE.
            WolframAlphaActivity.showCommonDialog(getParentFragmentManager(),
                    application.getStringRes(getActivity(), R.string.history_clear_message),
                    application.getStringRes(getActivity(), R.string.history_clear_label),
                    application.getStringRes(getActivity(), R.string.ok_label),
                    application.getStringRes(getActivity(), R.string.cancel_button_label), CLEAR_HISTORY_DIALOG_TYPE);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /** The common dialog's answer: OK to the clear question empties the history, both its files and the image caches. */
    public final void onDialogResult(String requestKey, Bundle result) {
        // Both the dialog type and the positive button must match; any other answer is ignored.
        if (result.getInt(WolframAlphaActivity.COMMON_DIALOG_TYPE) == CLEAR_HISTORY_DIALOG_TYPE
                && result.getInt(WolframAlphaActivity.COMMON_DIALOG_POSITION) == DialogInterface.BUTTON_POSITIVE) {
            historyStore.clear();
            // clear leaves today's file as it was; it is written again, now empty.
            historyStore.writeTodaysHistoryToFile();
            new ClearCacheTask(0).execute();
            new ClearCacheTask(1).execute();
            // sections is emptied so that a month screen shows no records afterwards.
            if (sections != null) {
                sections.clear();
            }
            reloadHistory();
        }
    }

    /** Builds the rows again from the store, after a delete or a clear; no rows show the empty view. */
    public final void reloadHistory() {
        historyItems = null;
        refreshAdapter();
        // refreshAdapter has just rebuilt historyItems, so it is not null here.
        emptyView.setVisibility(historyItems.size() == 0 ? View.VISIBLE : View.GONE);
    }
}
