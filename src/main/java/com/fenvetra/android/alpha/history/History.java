/*
 * Keeps query history in two private app files: history_today holds the current day's records and
 * is rewritten whole after each add, and history gets past days' records appended as serialized
 * list segments. Today's records live in a map keyed by input plus assumptions, so a repeated
 * query replaces its older entry. When the calendar day changes, at construction or in add,
 * today's records are appended to the full file and the map starts over. readFullHistoryFromFile
 * merges the full history with today's map, sorts the result and trims it to the settings' limits.
 * mFullHistoryRecordList is shared scratch: both readers parse into it and each write replaces it,
 * while isHistoryFileAlreadyRead says whether it currently mirrors the full file.
 */
package com.fenvetra.android.alpha.history;

import android.content.Context;
import android.util.Log;

import com.fenvetra.alpha.WAQuery;
import com.fenvetra.alpha.WAQueryResult;
import com.fenvetra.android.alphalibrary.WolframAlphaApplication;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

public class History {
  private Context mContext;
  /**
   * Holds whatever was last parsed or written, so it mirrors the full history file only while
   * isHistoryFileAlreadyRead is true.
   */
  private List<HistoryRecord> mFullHistoryRecordList;
  private HistoryRecord[] mTodaysHistoryArray;
  private HashMap<String, HistoryRecord> mTodaysHistory;
  /**
   * Year and day-of-year that today's map belongs to; the add methods roll the map over when a
   * query's date differs from them.
   */
  private int mYearOfTodaysHistory;
  private int mDayOfTodaysHistory;
  /**
   * Set only after readFullHistoryFromFile has parsed the full file, and cleared by every write
   * and by clear, so the next full read returns to disk.
   */
  private boolean isHistoryFileAlreadyRead;
  private static final String HISTORY_FILE = "history";
  private static final String TODAYS_HISTORY_FILE = "history_today";
  private static final HistoryRecord[] EMPTY_ARRAY = new HistoryRecord[0];

  public History(Context context) {
    mContext = context;
    isHistoryFileAlreadyRead = false;
    // The current day is recorded before readTodaysHistory, because that method compares the saved
    // records against it.
    Calendar calendar = Calendar.getInstance();
    mYearOfTodaysHistory = calendar.get(Calendar.YEAR);
    mDayOfTodaysHistory = calendar.get(Calendar.DAY_OF_YEAR);
    readTodaysHistory();
  }

  public List<HistoryRecord> getFullHistoryRecordList() {
    return mFullHistoryRecordList;
  }

  public HashMap<String, HistoryRecord> getTodaysHistory() {
    return mTodaysHistory;
  }

  private void readTodaysHistory() {
    mTodaysHistoryArray = readTodaysHistoryFromFile();
    // Only the first saved record's date is checked; if it is from another day, all saved records
    // go to the full file and history_today is deleted.
    if ((mTodaysHistoryArray.length > 0) && (mTodaysHistoryArray[0] != null)) {
      HistoryRecord firstHistoryRecordFromTodaysHistory = mTodaysHistoryArray[0];
      Calendar historyDateForTheRecord = Calendar.getInstance();
      // the date is stored in seconds
      historyDateForTheRecord.setTimeInMillis(firstHistoryRecordFromTodaysHistory.dateInSeconds * 1000L);
      if ((mYearOfTodaysHistory != historyDateForTheRecord.get(Calendar.YEAR))
              || (this.mDayOfTodaysHistory != historyDateForTheRecord.get(Calendar.DAY_OF_YEAR))) {
        if (mTodaysHistory != null) {
          add(firstHistoryRecordFromTodaysHistory.waQueryResult, firstHistoryRecordFromTodaysHistory.waQuery);
        }
        appendTodaysHistoryToFullHistoryAndWriteToFile(Arrays.asList(mTodaysHistoryArray));
        mTodaysHistoryArray = EMPTY_ARRAY;
        mContext.deleteFile(TODAYS_HISTORY_FILE);
      }
    }
    mTodaysHistory = new HashMap<>(30);
    for (HistoryRecord historyRecord : mTodaysHistoryArray) {
      if (historyRecord != null) {
        // The key is the input followed by each assumption with no separator, so input "x" with
        // assumptions "a" and "b" gives "xab".
        StringBuilder stringBuilder = new StringBuilder(historyRecord.input);
        for (String assumption : historyRecord.assumptions) {
          stringBuilder.append(assumption);
        }
        mTodaysHistory.put(stringBuilder.toString(), historyRecord);
      }
    }
  }

  public HistoryRecord[] readFullHistoryFromFile() {
    synchronized (History.this) {
      List<HistoryRecord> historyRecordList = new LinkedList<>();
      // An empty cached list counts as not read, so with no saved past records the file is opened
      // again on each call.
      if (isHistoryFileAlreadyRead && mFullHistoryRecordList != null && !mFullHistoryRecordList.isEmpty()) {
        historyRecordList.addAll(mFullHistoryRecordList);
      } else {
        isHistoryFileAlreadyRead = true;
        FileInputStream historyFile = null;
        try {
          try {
            mFullHistoryRecordList = new ArrayList<>();
            historyFile = mContext.openFileInput(HISTORY_FILE);
            readHistoryRecordListFromFile(historyFile);
            historyRecordList.addAll(mFullHistoryRecordList);
          } catch (FileNotFoundException ignored) {
          } catch (Exception e) {
            Log.e("Wolfram|Alpha", "readFullHistoryFromFile", e);
          }
        } finally {
          if (historyFile != null) {
            try {
              historyFile.close();
            } catch (IOException e) {
              e.printStackTrace();
            }
          }
        }
      }

      // Today's records are added to a fresh list, so the map and the cache are left unchanged by
      // the sort and the trim below.
      historyRecordList.addAll(mTodaysHistory.values());

      Collections.sort(historyRecordList, new HistoryRecord.HistoryRecordComparator());
      // The history limits of the settings: the newest maxHistoryQueries records, none older than
      // maxHistoryDays days. The list is newest first, so the first record past a limit ends it.
      WolframAlphaApplication application = WolframAlphaApplication.instance;
      long oldestDateInSeconds = System.currentTimeMillis() / 1000L
          - application.maxHistoryDays * 60L * 60L * 24L;
      int count = 0;
      for (HistoryRecord historyRecord : historyRecordList) {
        // For example, with maxHistoryDays 7 the cutoff is now minus 604800 seconds; with
        // maxHistoryQueries 3 and five records inside that window, count stops at 3 and the newest
        // three are returned.
        if (count == application.maxHistoryQueries || historyRecord.dateInSeconds < oldestDateInSeconds) {
          break;
        }
        count++;
      }
      return historyRecordList.subList(0, count).toArray(new HistoryRecord[0]);
    }
  }


  private void printHistoryRecordList(List<HistoryRecord> list) {
    for (HistoryRecord temp : list) {
      System.out.println("Sita Rama = " + temp.input + " ; " + list.size());
    }
  }

  public synchronized void clear() {
    // Opening the full file without MODE_APPEND and closing it at once truncates it to zero
    // length.
    mTodaysHistory.clear();
    mFullHistoryRecordList = new ArrayList<>();
    isHistoryFileAlreadyRead = false;
    try {
      FileOutputStream postedErrorsTimesFile = mContext.openFileOutput(HISTORY_FILE, Context.MODE_PRIVATE);
      if (postedErrorsTimesFile != null) {
        postedErrorsTimesFile.close();
      }
    } catch (IOException e) {
      Log.e("Wolfram|Alpha", "clear", e);
    }
  }

  public void deleteHistoryRecord(HistoryRecord historyRecord) {
    // Identity is compared, so a record is removed from today's map only when that exact object is
    // stored under its key; otherwise it is removed from the cached full list. Both changes are in
    // memory only until one of the write methods runs.
    if (mTodaysHistory != null && mTodaysHistory.get(historyRecord.createKey()) == historyRecord) {
      mTodaysHistory.remove(historyRecord.createKey());
    } else if (mFullHistoryRecordList != null) {
      mFullHistoryRecordList.remove(historyRecord);
    }
  }

  /**
   * Writes HISTORY_FILE again from the full history read last, so that a record deleteHistoryRecord
   * took from it stays deleted. Nothing is written unless the full history was read since the last
   * write.
   */
  public synchronized void writeFullHistoryToFile() {
    if (isHistoryFileAlreadyRead && mFullHistoryRecordList != null) {
      try {
        // Without MODE_APPEND the file is truncated, so the whole list becomes a single segment
        // with its own stream header.
        FileOutputStream historyFile = mContext.openFileOutput(HISTORY_FILE, Context.MODE_PRIVATE);
        writeHistoryToFile(historyFile, mFullHistoryRecordList, false);
      } catch (FileNotFoundException e) {
        Log.e("Wolfram|Alpha", "writeFullHistoryToFile", e);
      }
    }
  }

  public void writeTodaysHistoryToFile() {
    synchronized (this) {
      try {
        FileOutputStream historyFile = mContext.openFileOutput(TODAYS_HISTORY_FILE, Context.MODE_PRIVATE);
        // The whole map is written as a single new segment, replacing the file's previous
        // contents.
        writeHistoryToFile(historyFile, mTodaysHistory.values(), false);
        isHistoryFileAlreadyRead = false;
      } catch (FileNotFoundException e) {
        Log.e("Wolfram|Alpha", "writeTodaysHistoryToFile", e);
      }
    }
  }

  private HistoryRecord[] readTodaysHistoryFromFile() {
    synchronized (this) {
      HistoryRecord[] historyRecords = EMPTY_ARRAY;
      FileInputStream historyFile = null;
      try {
        try {
          // The shared list is used as the parse buffer, so after this call it holds today's
          // records rather than the full history.
          historyFile = mContext.openFileInput(TODAYS_HISTORY_FILE);
          readHistoryRecordListFromFile(historyFile);
          if (mFullHistoryRecordList == null) {
            mContext.deleteFile(TODAYS_HISTORY_FILE);
            throw new IOException("Could not read history record");
          }
          historyRecords = new HistoryRecord[mFullHistoryRecordList.size()];
          for (int i = 0; i < mFullHistoryRecordList.size(); i++) {
            historyRecords[i] = mFullHistoryRecordList.get(i);
          }
        } catch (FileNotFoundException ignored) {
        } catch (Exception e) {
          Log.e("Wolfram|Alpha", "readTodaysHistoryFromFile", e);
        }
      } finally {
        if (historyFile != null) {
          try {
            historyFile.close();
          } catch (IOException e) {
            e.printStackTrace();
          }
        }
      }
      return historyRecords;
    }
  }

  private synchronized void appendTodaysHistoryToFullHistoryAndWriteToFile(Collection<HistoryRecord> todaysHistoryList) {
    // An empty collection writes nothing and leaves the file uncreated.
    if (todaysHistoryList.size() > 0) {
      try {
        // This is checked before openFileOutput, which creates the file. Checked afterwards, it
        // would always report appending, and the first segment would get no stream header. The
        // empty file that clear leaves gets its header too.
        boolean isAppending = mContext.getFileStreamPath(HISTORY_FILE).length() > 0;
        FileOutputStream historyFile = mContext.openFileOutput(HISTORY_FILE, Context.MODE_PRIVATE | Context.MODE_APPEND);
        writeHistoryToFile(historyFile, todaysHistoryList, isAppending);
      } catch (FileNotFoundException e) {
        Log.e("Wolfram|Alpha", "appendTodaysHistoryToFullHistoryAndWriteToFile", e);
      }
    }
  }


  private synchronized void writeHistoryToFile(FileOutputStream historyFile,
                                               Collection<HistoryRecord> historyRecordList, boolean isAppending)
  {
    mFullHistoryRecordList = new ArrayList<>();
    // The records are copied because callers pass the live values view of today's map, which add
    // clears right after this returns.
    mFullHistoryRecordList.addAll(historyRecordList);
    // The cached list now holds only the records written, so the next full read goes to the file.
    isHistoryFileAlreadyRead = false;
    writeHistoryRecordListToFile(historyFile, isAppending);
  }


  private class AppendingObjectOutputStream extends ObjectOutputStream {
    AppendingObjectOutputStream(OutputStream out) throws IOException {
      super(out);
    }

    @Override
    protected void writeStreamHeader() throws IOException {
      reset();
    }
  }


  private void writeHistoryRecordListToFile(FileOutputStream historyFile, boolean isAppending) {
    ObjectOutputStream objectOutputStream = null;
    AppendingObjectOutputStream appendingObjectOutputStream = null;
    try {
      if (isAppending) {
        appendingObjectOutputStream = new AppendingObjectOutputStream(historyFile);
        // Each call writes the whole cached list as one object, so the file holds one list per
        // segment.
        appendingObjectOutputStream.writeObject(mFullHistoryRecordList);
        objectOutputStream = appendingObjectOutputStream;
      } else {
        objectOutputStream = new ObjectOutputStream(historyFile);
        objectOutputStream.writeObject(mFullHistoryRecordList);
      }
    } catch (IOException e) {
      Log.e("Wolfram|Alpha", "Write to stream", e);
    } finally {
      try {
        // Closing the object stream also closes the FileOutputStream it wraps.
        if (objectOutputStream != null)
          objectOutputStream.close();
        if (appendingObjectOutputStream != null)
          appendingObjectOutputStream.close();
      } catch (IOException e) {
        Log.e("Wolfram|Alpha", "Closing Write to stream", e);
      }
    }
  }


  private void readHistoryRecordListFromFile(FileInputStream historyFile) {
    ObjectInputStream objectInputStream = null;
    try {
      mFullHistoryRecordList = new ArrayList<>();
      objectInputStream = new ObjectInputStream(historyFile);
      Object historyRecordObj;
      // Each readObject returns one appended list; reaching the end of the file throws, and that
      // exception is swallowed here, which ends the loop. For example, a header, a list of three,
      // a reset and a list of two give five records. A damaged segment also stops the loop but
      // keeps the records read before it.
      while ((historyRecordObj = objectInputStream.readObject()) != null) {
        List<HistoryRecord> historyRecordList = (List<HistoryRecord>) historyRecordObj;
        mFullHistoryRecordList.addAll(historyRecordList);
      }
    } catch (Exception ignored) {
    } finally {
      if (objectInputStream != null) {
        try {
          objectInputStream.close();
        } catch (IOException ignored) {
        }
      }
    }
  }

  /**
   * Takes its date from the caller, so testHistory can file records under past days; unlike the
   * public add, it does not write history_today.
   */
  private synchronized void add(WAQuery waQuery, Date created) {
    Calendar requestCreated = Calendar.getInstance();
    requestCreated.setTime(created);
    // A date on another day moves the current map into the full file before the tracked day
    // switches to that date.
    if ((mDayOfTodaysHistory != requestCreated.get(Calendar.DAY_OF_YEAR)) ||
        (mYearOfTodaysHistory != requestCreated.get(Calendar.YEAR))) {
      appendTodaysHistoryToFullHistoryAndWriteToFile(mTodaysHistory.values());
      mTodaysHistory.clear();
      mDayOfTodaysHistory = requestCreated.get(Calendar.DAY_OF_YEAR);
      mYearOfTodaysHistory = requestCreated.get(Calendar.YEAR);
    }

    HistoryRecord historyRecord = new HistoryRecord(waQuery, created);
    String key = historyRecord.createKey();
    // A record with an equal key replaces the older one, so a repeated query keeps only its latest
    // time.
    if (mTodaysHistory.get(key) != null) mTodaysHistory.remove(key);
    mTodaysHistory.put(key, historyRecord);
  }


  public synchronized void add(WAQueryResult waQueryResult, WAQuery waQuery) {
    // The current time decides the day here, so the first query after midnight moves the previous
    // day's records into the full file.
    Calendar requestCreated = Calendar.getInstance();
    if ((mDayOfTodaysHistory != requestCreated.get(Calendar.DAY_OF_YEAR)) ||
        (mYearOfTodaysHistory != requestCreated.get(Calendar.YEAR))) {
      appendTodaysHistoryToFullHistoryAndWriteToFile(mTodaysHistory.values());
      mTodaysHistory.clear();
      mDayOfTodaysHistory = requestCreated.get(Calendar.DAY_OF_YEAR);
      mYearOfTodaysHistory = requestCreated.get(Calendar.YEAR);
    }

    HistoryRecord historyRecord = new HistoryRecord(waQueryResult, waQuery);
    String key = historyRecord.createKey();
    if (mTodaysHistory.get(key) != null) {
      mTodaysHistory.remove(key);
    }
    mTodaysHistory.put(key, historyRecord);
    // Every query is kept across restarts.
    writeTodaysHistoryToFile();
  }


  private static String[][] sHistoryTestData = new String[][]{
      /* { input ,  number of copies of assumption , date} */
      {"January 10, 2009", "", "1:45 AM January 10, 2009"},
      {"January 10, 2009", "", "2:00 PM January 10, 2009"},
      {"January 10, 2009", "a", "2:00 PM January 10, 2009"},
      {"January 15, 2009", "", "6:00 PM January 15, 2009"},
      {"February 10, 2009", "", "7:00 PM February 10, 2009"},
      {"February 10, 2009", "aa", "7:00 PM February 10, 2009"},
      {"March 20, 2009", "", "8:00 PM March 20, 2009"},
      {"April 1, 2009", "", "7:00 PM April 1, 2009"},
      {"July, 2009", "", "11:30 AM July 22, 2009"},
      {"December 31, 2009", "", "11:59 PM December 31, 2009"},
      {"January 1, 2010", "", "12:00 AM January 1, 2010"}
  };

  public static void testHistory() {
    final WolframAlphaApplication application = WolframAlphaApplication.instance;
    // Locale.US lets the English month names in the test data parse whatever the device's locale
    // is.
    SimpleDateFormat sdf = new SimpleDateFormat("h:mm aa MMMM d, yyyy", Locale.US);
    History history = application.historyManager;
    // This wipes the application's real history before the sample records are added.
    history.clear();
    for (String[] data : History.sHistoryTestData) {
      String input = data[0];
      // The copy count is the length of the second column, so "aa" adds two copies and an empty
      // string adds none.
      String[] assumptions = new String[data[1].length()];
      for (int index = 0; index < assumptions.length; ++index) {
        assumptions[index] = "*C.pi-_*Movie-";
      }
      Date created;
      try {
        created = sdf.parse(data[2]);
      } catch (Exception e) {
        // A date that fails to parse falls back to the current time.
        created = new Date();
      }
      WAQuery waQuery = application.getEngine().createQuery(input);
      for (String assumption : assumptions) {
        waQuery.addAssumption(assumption);
      }
      history.add(waQuery, created);
    }
  }
}
