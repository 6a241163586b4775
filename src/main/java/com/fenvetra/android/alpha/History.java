/*
 * Keeps a query history in two private app files. Today's records live in a map keyed by input
 * plus assumptions and are saved to one file, while earlier days are appended as serialized lists
 * to a second file. The constructor loads today's file and, if its first record is from another
 * day, moves those records into the full history. Both add methods flush the map into the full
 * file whenever the day changes, and readFullHistoryFromFile merges both stores newest first.
 * Reads and writes pass their lists through the shared mHistoryRecordList field, so they run under
 * the object's lock.
 */
package com.fenvetra.android.alpha;

import android.content.Context;
import android.util.Log;

import com.fenvetra.alpha.WAQuery;
import com.fenvetra.alpha.WAQueryResult;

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
  
  /**
   * Scratch list refilled by each file read and each write; its contents only mean something right
   * after the call that set it.
   */
  public List<HistoryRecord> mHistoryRecordList;

  /**
   * Today's records keyed by createKey, so a query repeated on the same day keeps only its latest
   * record.
   */
  private HashMap<String, HistoryRecord> mTodaysHistory;
  
  private Context mContext;
  
  /**
   * Calendar year and day-of-year the map belongs to; each add compares them with a calendar date
   * to detect a day change.
   */
  private int mYearOfTodaysHistory;
  private int mDayOfTodaysHistory;
  
  private static final String TODAYS_HISTORY_FILE = "history_today";
  private static final String HISTORY_FILE = "history";
  
  /**
   * Each row holds an input, a string whose length is the number of assumptions to add, and a time
   * in the format testHistory parses.
   */
  private static final String[][] sHistoryTestData = new String[][] {
    { "January 10, 2009", "",        "1:45 AM January 10, 2009"   },
    { "January 10, 2009", "",        "2:00 PM January 10, 2009"   },
    { "January 10, 2009", "a",       "2:00 PM January 10, 2009"   },
    { "January 15, 2009", "",        "6:00 PM January 15, 2009"   },
    { "February 10, 2009", "",       "7:00 PM February 10, 2009"  },
    { "February 10, 2009", "aa",     "7:00 PM February 10, 2009"  },
    { "March 20, 2009", "",          "8:00 PM March 20, 2009"     },
    { "April 1, 2009", "",           "7:00 PM April 1, 2009"      },
    { "July, 2009", "",              "11:30 AM July 22, 2009"     },
    { "December 31, 2009", "",       "11:59 PM December 31, 2009" },
    { "January 1, 2010", "",         "12:00 AM January 1, 2010"  }
  };

  /**
   * Clears the history and replays the rows, in order, through the dated add. For example, the
   * first two rows share the key "January 10, 2009", so the second replaces the first. The "a" row
   * adds one assumption and gets its own key. The January 15 row then flushes those two January 10
   * records to the full history file.
   */
  public static void testHistory() {
    WolframAlphaApplication wolframAlpha = WolframAlphaApplication.getWolframAlphaApplication();
    SimpleDateFormat dateFormatter = new SimpleDateFormat("h:mm aa MMMM d, yyyy", Locale.US);
    History history = wolframAlpha.getHistory();
    history.clear();
    
    for (String[] rec : sHistoryTestData) {
      String input = rec[0];
      int numAssumptions = rec[1].length();
      String[] assumptions = new String[numAssumptions];
      for (int i=0; i < numAssumptions; i++) {
        assumptions[i] = "*C.pi-_*Movie-";
      }
      Date date = null;
      try {
        date = dateFormatter.parse(rec[2]);
      } catch (Exception e) {
        date = new Date();
      }
      WAQuery query = wolframAlpha.getWAEngine().createQuery(input);
      for (String s : assumptions) {
        query.addAssumption(s);
      }
      history.add(query, date);
    }
  }
  
  /**
   * The day is captured before reading, because readTodaysHistory compares the stored records
   * against these fields.
   */
  public History(Context context) {
    mContext = context;
    Calendar todaysCalendar = Calendar.getInstance();
    mYearOfTodaysHistory = todaysCalendar.get(Calendar.YEAR);
    mDayOfTodaysHistory = todaysCalendar.get(Calendar.DAY_OF_YEAR);
    readTodaysHistory();
  }

  /**
   * Loads today's file and keeps its records in the map only when they belong to the constructor's
   * day; otherwise they are first appended to the full history.
   */
  private void readTodaysHistory() {
    HistoryRecord[] todaysHistory = readTodaysHistoryFromFile();
    
    if (todaysHistory.length > 0) {
      HistoryRecord todaysHistoryArrayFirstRecord = todaysHistory[0];
      if (todaysHistoryArrayFirstRecord != null) {
        
        Calendar todaysHistoryArrayCalendar = Calendar.getInstance();
        // Widened to long before multiplying, since current seconds times 1000 overflows an int.
        todaysHistoryArrayCalendar.setTimeInMillis(((long)todaysHistoryArrayFirstRecord.dateInSeconds)*1000);
        
        // Only the first record's date is checked; a mismatch sends the whole array to the full
        // history, and today's set starts empty.
        if (mYearOfTodaysHistory != todaysHistoryArrayCalendar.get(Calendar.YEAR) ||
          mDayOfTodaysHistory != todaysHistoryArrayCalendar.get(Calendar.DAY_OF_YEAR)) {

          // The todaysHistory date does not match today's date -- hence it's
          // the last todaysHistory that wasn't closed properly. Close it up now.
          if (mTodaysHistory != null) {
            HistoryRecord lastHistoryRecord = todaysHistoryArrayFirstRecord;
            add(lastHistoryRecord.waQueryResult, lastHistoryRecord.waQuery);
          }
          appendTodaysHistoryToFullHistoryAndWriteToFile(Arrays.asList(todaysHistory));
          todaysHistory = EMPTY_ARRAY;
        }
      }
    }
    // Rebuilt with the same key scheme as createKey, so a later add of the same query replaces the
    // loaded record.
    mTodaysHistory = new HashMap<String, HistoryRecord>(30);
    
    for (HistoryRecord rec : todaysHistory) {
      if (rec != null) {
        StringBuilder key = new StringBuilder(rec.input);
        for (String a : rec.assumptions) {
          key.append(a);
        }
        mTodaysHistory.put(key.toString(), rec);
      }
    }
  }
  
  /**
   * Returns every stored record, newest first. A missing full-history file is normal and yields
   * only today's in-memory records; other errors are logged.
   */
  public synchronized HistoryRecord[] readFullHistoryFromFile() {

    List<HistoryRecord> allRecords = new LinkedList<HistoryRecord>();

    FileInputStream is = null;
    try {
      is = mContext.openFileInput(HISTORY_FILE);
      readHistoryRecordListFromFile(is);
      allRecords.addAll(mHistoryRecordList);
    } catch (FileNotFoundException e) {
      // It's ok if there is no history or just todaysHistory
    } catch (Exception e) {
      Log.e("Wolfram|Alpha", "readFullHistoryFromFile", e);
    } finally {
      if (is != null) {
        try {
          is.close();
        } catch (IOException e) {
          e.printStackTrace();
        }
      }
    }

    // Append the in-memory version of todaysHistory
    allRecords.addAll(mTodaysHistory.values());
    // The sort is needed because the map's values come in hash order and are placed after the
    // file's records.
    Collections.sort(allRecords, new HistoryRecord.HistoryRecordComparator());
    HistoryRecord[] result = allRecords.toArray(new HistoryRecord[allRecords.size()]);
    return result;
  }
  
  /**
   * Stores a finished query under the current day. If the clock's day or year differs from the
   * tracked day, the old map is first appended to the full history file and cleared, so each day's
   * records are filed together.
   */
  public synchronized void add(WAQueryResult sqr, WAQuery query) {

    Calendar todaysCalendar = Calendar.getInstance();
    if (mDayOfTodaysHistory != todaysCalendar.get(Calendar.DAY_OF_YEAR) ||
      mYearOfTodaysHistory != todaysCalendar.get(Calendar.YEAR)) {
      // We've crossed a midnight boundary since the app was started. Write
      // out today's previous date and start a new one
      appendTodaysHistoryToFullHistoryAndWriteToFile(mTodaysHistory.values());
      mTodaysHistory.clear();
      mDayOfTodaysHistory = todaysCalendar.get(Calendar.DAY_OF_YEAR);
      mYearOfTodaysHistory = todaysCalendar.get(Calendar.YEAR);
    }

    HistoryRecord hr = new HistoryRecord(sqr, query);
    String key = hr.createKey();
    HistoryRecord r = mTodaysHistory.get(key);
    // Removing and then putting drops the older record for the same input and assumptions, which
    // leaves the newer timestamp.
    if (r != null) {
      mTodaysHistory.remove(key);
    }
    mTodaysHistory.put(key, hr);
  }
  
  private void printHistoryRecordList(List<HistoryRecord> lh) {
    for (HistoryRecord r : lh) {
      System.out.println("Sita Rama = " + r.input);
    }
  }
  
  /**
   * Empties today's map and truncates the full history file to zero length by opening it in
   * overwrite mode and closing it at once. The next append then sees an empty file and writes a
   * fresh stream header. Today's file keeps its contents until writeTodaysHistoryToFile next
   * overwrites it.
   */
  public synchronized void clear() {
    mTodaysHistory.clear();
    FileOutputStream os = null;
    try {
      os = mContext.openFileOutput(HISTORY_FILE, Context.MODE_PRIVATE);
      if (os != null) {
        os.close();
      }
    } catch (IOException e) {
      Log.e("Wolfram|Alpha", "clear", e);
    }
  }

  /**
   * Overwrites today's file with one list of the map's values; it uses a normal stream header
   * because the file is replaced, not appended to.
   */
  public synchronized void writeTodaysHistoryToFile() {
    FileOutputStream os = null;
    try {
      os = mContext.openFileOutput(TODAYS_HISTORY_FILE, Context.MODE_PRIVATE);
      writeHistoryToFile(os, mTodaysHistory.values(), false);
    } catch (FileNotFoundException e) {
      Log.e("Wolfram|Alpha", "writeTodaysHistoryToFile", e);
    }
  }

  private static final HistoryRecord[] EMPTY_ARRAY = new HistoryRecord[0];
  
  /**
   * Returns an empty array, not null, when the file is missing or unreadable, so readTodaysHistory
   * can loop without a null check.
   */
  private synchronized HistoryRecord[] readTodaysHistoryFromFile() {
    HistoryRecord[] result = EMPTY_ARRAY;
    FileInputStream is = null;
    try {
      is = mContext.openFileInput(TODAYS_HISTORY_FILE);
      readHistoryRecordListFromFile(is);
      if (mHistoryRecordList == null) {
        mContext.deleteFile(TODAYS_HISTORY_FILE);
        throw new IOException("Could not read history record");
      }
      result = new HistoryRecord[mHistoryRecordList.size()];
      for (int i=0; i < mHistoryRecordList.size(); i++) {
        result[i] = mHistoryRecordList.get(i);
      }
    } catch (FileNotFoundException e) {
      // It's ok if there is no todaysHistory
    } catch (Exception e) {
      Log.e("Wolfram|Alpha", "readTodaysHistoryFromFile", e);
    } finally {
      if (is != null) {
        try {
          is.close();
        } catch (IOException e) {
          e.printStackTrace();
        }
      }
    }
    return result;
  }
  
  private synchronized void appendTodaysHistoryToFullHistoryAndWriteToFile(Collection<HistoryRecord> prevDayHistory) {
    // An empty collection writes nothing, so a day with no queries adds nothing to the file.
    if (prevDayHistory.size() > 0) {
      FileOutputStream os = null;
      try {
        // getFileStreamPath gives the path whether or not the file exists, and a missing file has
        // length 0, so it gets a full header just like an emptied one.
        boolean fileExists = mContext.getFileStreamPath(HISTORY_FILE).length() > 0;
        os = mContext.openFileOutput(HISTORY_FILE, Context.MODE_APPEND);
        
        // A non-empty file gets no second stream header, so a single ObjectInputStream can read
        // every appended list.
        writeHistoryToFile(os, prevDayHistory, fileExists);
      } catch (FileNotFoundException e) {
        Log.e("Wolfram|Alpha", "appendTodaysHistoryToFullHistoryAndWriteToFile", e);
      }
    }
  }
  
  /**
   * The values are copied into an ArrayList because a HashMap values view is not Serializable;
   * readHistoryRecordListFromFile casts each segment back to a List.
   */
  private synchronized void writeHistoryToFile(FileOutputStream os, Collection<HistoryRecord> history, boolean historyFileExists) {
    mHistoryRecordList = new ArrayList<HistoryRecord>();
    
    mHistoryRecordList.addAll(history);
    
    writeHistoryRecordListToFile(os, historyFileExists);
  }
  
  // Skips the stream header so that objects can be appended to an existing file
  private class AppendingObjectOutputStream extends ObjectOutputStream {
    AppendingObjectOutputStream(OutputStream out) throws IOException {
      super(out);
    }

    @Override
    protected void writeStreamHeader() throws IOException {
      // reset() writes a reset marker in place of the header. The reader clears its back-reference
      // table on that marker, so handles in the new segment, which restart from zero, do not point
      // at objects from earlier segments.
      this.reset();
    }
  }
  
  /**
   * Closing the object stream also closes the FileOutputStream; this is the only point where these
   * write paths close it.
   */
  private void writeHistoryRecordListToFile(FileOutputStream os, boolean appendToExistingFile) {
    ObjectOutputStream oos = null;
    ObjectOutputStream aoos = null;
    try {
      
      try {
        if (appendToExistingFile) {
          aoos = new AppendingObjectOutputStream(os);
          aoos.writeObject(mHistoryRecordList);
        } else {
          oos = new ObjectOutputStream(os);
          oos.writeObject(mHistoryRecordList);
        }
      } catch (IOException e) {
        Log.e("Wolfram|Alpha", "Write to stream", e);
      }
      
    } finally {
      try {
        if (oos != null) {
          oos.close();
        }
        if (aoos != null) {
          aoos.close();
        }
      } catch (IOException e) {
        Log.e("Wolfram|Alpha", "Closing Write to stream", e);
      }
    }
  }

  /**
   * Reads the segments in turn from one stream. The first segment carries the header, and each
   * appended segment begins with a reset marker. Every segment is one List whose records are added
   * to mHistoryRecordList. Any exception stops the loop and keeps what was read so far.
   */
  private void readHistoryRecordListFromFile(FileInputStream is) {

    ObjectInputStream ois = null;
    try {
      mHistoryRecordList = new ArrayList<HistoryRecord>();

      ois = new ObjectInputStream(is);

      while (true) {
        Object obj = ois.readObject();
        if (obj == null) {
          break;
        }
        List<HistoryRecord> list = (List<HistoryRecord>) obj;
        mHistoryRecordList.addAll(list);
      }
    } catch (Exception e) {
      // The end of the stream is reached through an exception
    } finally {
      if (ois != null) {
        try {
          ois.close();
        } catch (IOException e) {
        }
      }
    }
  }

  // This is for testing only!
  private synchronized void add(WAQuery query, Date pretendItsThisDay) {
    // Same steps as the other add, but the given date takes the place of the clock, both for the
    // day-change check and for the record's timestamp, and the record carries no query result.
    Calendar todaysCalendar = Calendar.getInstance();
    todaysCalendar.setTime(pretendItsThisDay);
    if (mDayOfTodaysHistory != todaysCalendar.get(Calendar.DAY_OF_YEAR) ||
      mYearOfTodaysHistory != todaysCalendar.get(Calendar.YEAR)) {
      // We've crossed a midnight boundary since the app was started. Write
      // out today's previous date and start a new one
      appendTodaysHistoryToFullHistoryAndWriteToFile(mTodaysHistory.values());
      mTodaysHistory.clear();
      mDayOfTodaysHistory = todaysCalendar.get(Calendar.DAY_OF_YEAR);
      mYearOfTodaysHistory = todaysCalendar.get(Calendar.YEAR);
    }

    HistoryRecord hr = new HistoryRecord(query, pretendItsThisDay);
    String key = hr.createKey();
    HistoryRecord r = mTodaysHistory.get(key);
    if (r != null) {
      mTodaysHistory.remove(key);
    }
    mTodaysHistory.put(key, hr);
  }
}
