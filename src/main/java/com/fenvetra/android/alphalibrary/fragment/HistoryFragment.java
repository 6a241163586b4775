package com.fenvetra.android.alphalibrary.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.b1_2;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvetra.android.alpha.R;
import com.fenvetra.android.alpha.fragment.HistoryFragment$HistoryParameters;
import com.fenvetra.android.alpha.history.HistoryRecord;
import com.fenvetra.android.alphalibrary.DrawableTint;
import com.fenvetra.android.alphalibrary.WolframAlphaApplication;
import com.fenvetra.android.alphalibrary.activity.WolframAlphaActivity;

import app.assumptions.HistoryHeaderItem;
import app.assumptions.HistoryItem;
import app.assumptions.HistorySectionItem;
import common.HttpClientFactory;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.common.SmoothScrollLinearLayoutManager;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Lists history records: for today and each of the seven days before it, a day header with its
 * records, then an "all queries" header with one section per calendar month. The three date
 * formats are static, so every instance shares the ones set by the latest onViewCreated.
 */
public class HistoryFragment extends BaseWolframFragment {
    public static final WolframAlphaApplication application = WolframAlphaApplication.instance;
    public WolframAlphaActivity activity;
    public HttpClientFactory historyStore;
    public RecyclerView recyclerView;
    public FlexibleAdapter historyAdapter;
    public ArrayList historyItems;
    public List sections;
    public int activatedPosition = RecyclerView.NO_POSITION;
    public View rootView;
    public View emptyView;
    public static SimpleDateFormat dayFormat;
    public static SimpleDateFormat timeFormat;
    public static SimpleDateFormat monthFormat;
    public String oneMonthSectionItemName;
	public static boolean flagOne = false;
	public static boolean flagTwo = false;

    /**
     * Mutates the given record. Unless skipLookup is set, it copies waQuery and waQueryResult from
     * the first stored record with the same input and assumptions. With no store or no match, the
     * record's own values are returned.
     */
    public static HistoryFragment$HistoryParameters getHistoryParameters(HistoryRecord record, boolean skipLookup) {
        final HttpClientFactory store = WolframAlphaApplication.instance.historyManager;
        if (store != null) {
            List<HistoryRecord> storedRecords = store.getRecordList();
            if (!skipLookup) {
                // Reuse the stored query and result of a record with the same input and assumptions.
                for (HistoryRecord storedRecord : storedRecords) {
                    // Arrays.equals compares element by element and counts two null arrays as
                    // equal. storedRecord.input must be non-null.
                    if (storedRecord.input.equals(record.input)
                            && Arrays.equals(storedRecord.assumptions, record.assumptions)) {
                        record.waQuery = storedRecord.waQuery;
                        record.waQueryResult = storedRecord.waQueryResult;
                        break;
                    }
                }
            }
        }
        return new HistoryFragment$HistoryParameters(record.waQuery, record.waQueryResult,
                record.uploadedImageUriString);
    }

    @Override
    public final void I(Bundle outBundle) {
        if (activity != null && activity.getTitle() != null) {
            outBundle.putString("title",
                    activity.getTitle().toString());
        }
        outBundle.putSerializable("one_month_history_section_item_name",
                oneMonthSectionItemName);
        if (activatedPosition != RecyclerView.NO_POSITION) {
            // Serialize and persist the activated item position.
            outBundle.putInt("activated_position", activatedPosition);
        }
    }
	/**
	 * Uses the text of resource future_splat_icon as the stylesheet for the prepared xml.
	 */
	public final void splatToString(final String xml) {
		final var xslText = application.readResource(R.drawable.future_splat_icon);
		final var xslString = WolframAlphaApplication.toText(xslText);
		final var xmlBytes = WolframAlphaApplication.prepare(xml);
		final var xslBytes = xslString.getBytes();
		final var transformedBytes = WolframAlphaApplication.transform(xmlBytes, xslBytes);
		// The result is not used.
		final var transformedString = new String(transformedBytes, StandardCharsets.UTF_8);
	}
    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        activity = (WolframAlphaActivity) g();
        if (activity != null) {
            activity.prepareScreen();
            // Date patterns for the app language; Chinese uses its own patterns below.
            String dateFmt = "MMMM d, yyyy";
            String monthFmt = "MMMM yyyy";
            if (WolframAlphaApplication.getLanguage(application, application.appLanguage).equals("es")) {
                dateFmt = "d 'de' MMMM 'de' yyyy";
                monthFmt = "MMMM 'de' yyyy";
            }
            if (application.isChinese()) {
                dayFormat = new SimpleDateFormat("yyyy \u5E74 MM \u6708 dd \u65E5", Locale.CHINA);
            } else {
                dayFormat = new SimpleDateFormat(dateFmt, new Locale(
                        WolframAlphaApplication.getLanguage(application, application.appLanguage)));
            }
            if (application.isChinese()) {
                timeFormat = new SimpleDateFormat("a hh:mm", Locale.CHINA);
            } else {
                timeFormat = new SimpleDateFormat("h:mm aa", new Locale(
                        WolframAlphaApplication.getLanguage(application, application.appLanguage)));
            }
            if (application.isChinese()) {
                monthFormat = new SimpleDateFormat("yyyy \u5E74 MM \u6708", Locale.CHINA);
            } else {
                monthFormat = new SimpleDateFormat(monthFmt, new Locale(
                        WolframAlphaApplication.getLanguage(application, application.appLanguage)));
            }
        }
        // rootView is set in onCreateView, which the fragment lifecycle runs before onViewCreated.
        historyStore = application.historyManager;
        recyclerView = (RecyclerView) rootView.findViewById(R.id.history_recycler_view);
        emptyView = rootView.findViewById(R.id.history_fragment_empty_favorites_history_view);
        emptyView.setVisibility(View.GONE);
        ImageView imageView = emptyView.findViewById(R.id.empty_favorites_history_imageView);
        imageView.setImageDrawable(application.getDrawable(R.drawable.empty_history_vector_drawable));
        TextView textView = emptyView.findViewById(R.id.empty_favorites_history_textView);
        textView.setText(application.getString(g(), R.string.empty_history_text));
        final View progressView = rootView.findViewById(R.id.history_progress_spinner_webview);
        final ProgressBar progressBar = progressView.findViewById(R.id.progressbar_webview);
        DrawableTint.tint(progressBar.getIndeterminateDrawable(), R().getColor(R.color.progressbar_history_color));
        final TextView mIntroTextView = progressView.findViewById(R.id.progressbar_text_webview);
        mIntroTextView.setText(application.getString(g(), R.string.loading_history));
        if (g() != null) {
            recyclerView.setLayoutManager(new SmoothScrollLinearLayoutManager(g()));
        }
        recyclerView.setHasFixedSize(true);
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey("title")) {
                activity.setTitle(savedInstanceState.getString("title"));
            }

            // Repeats the month grouping of buildHistoryItems and stops at the section whose saved
            // name matches. A section is named after the index of the first record that is not in
            // it. If no name matches, localSections ends up holding the oldest month group.
            if (savedInstanceState.containsKey("one_month_history_section_item_name")) {
                String sectionItemName = (String) savedInstanceState.getSerializable("one_month_history_section_item_name");
                List localSections = new ArrayList<>();
                if (historyStore != null) {
                    int i;
                    List<HistoryRecord> allRecords;
                    int startTimestamp;
                    Calendar cal = Calendar.getInstance();
                    // Milliseconds are not cleared; dividing by 1000 drops them from the
                    // timestamp.
                    setStartOfDay(cal, 0);
                    allRecords = historyStore.getRecords(false);
                    if (allRecords.size() > 0) {
                        // Groups start at midnight on the 1st of the current month. A record older
                        // than the group start closes the group. This relies on the records being
                        // ordered newest first.
                        cal.set(Calendar.DAY_OF_MONTH, 1);
                        startTimestamp = (int) (cal.getTimeInMillis() / 1000L);
                        for (i = 0; i < allRecords.size(); i++) {
                            HistoryRecord hr = allRecords.get(i);
                            int date = hr.dateInSeconds;
                            if (date > startTimestamp) {
                                localSections.add(hr);
                            } else {
                                if (localSections.size() > 0) {
                                    if (sectionItemName != null && sectionItemName.equals("HISTORY_MONTH_SECTION_ITEM_" + i)) {
                                        break;
                                    }
                                }
                                localSections = new ArrayList<>();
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
                // Empty when there is no store or no records.
                sections = localSections;
                if (!activity.getTitle().equals(application.getString(g(),
                        R.string.history))) {
                    activity.setTitle(application.getString(g(), R.string.history));
                }
            }
        }
		// new Handler() binds to the looper of the calling thread, which here is the thread
		// running onViewCreated.
		final var handler = new Handler();
		final var delayedCallback = new HttpClientFactory(this, handler, progressView, 12, false);
		final var backgroundTask = new BackgroundLoadTask(delayedCallback);
		backgroundTask.execute();
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        super.w(savedInstanceState);
        rootView = inflater.inflate(R.layout.frag_history_recycler_view, container, false);
        return rootView;
    }

    /**
     * A value of 0 for ms keeps the calendar's current instant, so epoch 0 cannot be requested.
     * The calendar moves to midnight in its own time zone, and its milliseconds are left as they
     * were.
     */
    public static void setStartOfDay(Calendar cal, long ms) {
        if (ms != 0) {
            cal.setTimeInMillis(ms);
        }
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
    }

    public final void buildHistoryItems() {
        // Create section items
        historyItems = new ArrayList<>();
        String sectionNamePrefix;
        String sectionName;
        String headerName;
        if (historyStore != null) {
            List<HistoryRecord> currentRecords;
            int startTimestamp;
            currentRecords = historyStore.getRecords(false);
            if (currentRecords.size() > 0) {
                Calendar cal = Calendar.getInstance();
                setStartOfDay(cal, 0);
                startTimestamp = (int) (cal.getTimeInMillis() / 1000);
                // Each day is the half-open range [startDay, endDay) of 86400 seconds. If today's
                // midnight is T, then d = -1 covers [T - 86400, T). Newer records are skipped and
                // the first older one ends the scan, so the order must be newest first.
                for (int d = 0; d >= -7; d--) {
                    ArrayList<HistoryRecord> dayRecords = new ArrayList<>();
                    int startDay = startTimestamp + d * 60 * 60 * 24;
                    int endDay = startDay + 60 * 60 * 24;
                    for (HistoryRecord hr : currentRecords) {
                        int date = hr.dateInSeconds;
                        if (date >= endDay) {
                            continue;
                        } else if (date < startDay) {
                            break;
                        }
                        dayRecords.add(hr);
                    }
                    if (dayRecords.size() > 0) {
                        // stepsBack runs from 0 to 7 and names the headers HISTORY_HEADER_ITEM_0
                        // to _7. That keeps them apart from the _8 header used below.
                        addDayItems(dayRecords, d == 0, -d, historyItems, false);
                    }
                }
            }
        }

        // This second pass takes every record again, so records from the last week appear both
        // under their day and under their month.
        if (historyStore != null) {
            Calendar cal = Calendar.getInstance();
            setStartOfDay(cal, 0);
            int startTimestamp;
            List<HistoryRecord> allRecords = historyStore.getRecords(false);
            if (allRecords.size() > 0) {
                sectionNamePrefix = "HISTORY_MONTH_SECTION_ITEM_";
                headerName = application.getString(g(),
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
                    if (date > startTimestamp) {
                        localSections.add(hr);
                    } else {
                        // This is empty only when the very first record already predates the
                        // current month.
                        if (localSections.size() > 0) {
                            // Indices only grow, so section names are unique. The final section is
                            // named after allRecords.size(), which no earlier section can use.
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

                if (localSections.size() > 0) {
                    HistoryHeaderItem lastHeaderOfLastWeek = null;
                    // Every section added in this pass was given header, so both branches resolve
                    // to it.
                    if (historyItems.get(historyItems.size() - 1) instanceof HistorySectionItem) {
                        HistorySectionItem item = (HistorySectionItem) (historyItems
                                .get(historyItems.size() - 1));
                        lastHeaderOfLastWeek = item.header;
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
     * With isNextSection false, records must be non-empty, and a new header is added. It reads
     * "Today" or shows the first record's date. With isNextSection true, the header is taken from
     * the last output item, or left null if that item is not a HistoryItem. Item names restart at
     * 0 for each call.
     */
    public final void addDayItems(ArrayList<HistoryRecord> records, boolean isToday, int stepsBack,
            ArrayList output, boolean isNextSection) {
        String sectionName;
        HistoryHeaderItem header = null;
        if (!isNextSection) {
            final var headerName = "HISTORY_HEADER_ITEM_" + stepsBack;
            String text = "";
            if (isToday) {
                text = application.getString(g(), R.string.today);
            } else {
                int dateInSeconds = records.get(0).dateInSeconds;
                // dayFormat is static and is set only in onViewCreated when an activity is
                // present.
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
                sectionName = "HISTORY_QUERY_SECTION_ITEM_" + i;
                output.add(new HistoryItem(sectionName, header, sr));
            }
        }
    }

    public final void refreshAdapter() {
        // The check runs before the items are built, so a first build does not enable the back
        // button.
        if (activity != null && historyItems != null && historyItems.size() != 0) {
            activity.setBackButtonEnabled(true);
        }
        if (historyItems == null) {
            buildHistoryItems();
        }
        final var items = historyItems;
        clearAdapterItems();
        if (historyAdapter != null) {
        	historyAdapter.p(0, items);
        } else {
        	historyAdapter = new FlexibleAdapter<>(items);
        }
        if (activity != null && application != null) {
            activity.setTitle(application.getString(g(), R.string.history));
        }
    }

    public final void clearAdapterItems() {
        if (historyAdapter != null) {
            final var itemCount = historyAdapter.l.size();
            for (var i = itemCount - 1; i >= 0; i--) {
            	historyAdapter.K(i);
            }
        }
    }

    @Override
    public final void w(Bundle savedInstanceState) {
        super.w(savedInstanceState);
        k().X("common dialog fragment request key", this, new b1_2(3, this));
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey("activated_position")) {
                int position = savedInstanceState.getInt("activated_position");
                if (historyAdapter.g == 1) {
                    activatedPosition = position;
                    recyclerView.postDelayed(
                            new DeferredRunnable(position, 1,
                                    this), 1000);
                }
            }
        }
    }
}
