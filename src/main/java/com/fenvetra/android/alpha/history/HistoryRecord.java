/*
 * One history entry: the input, its assumptions and a timestamp in whole seconds, plus the query,
 * its result and assumption labels when built from a live query. createKey yields the key History
 * uses to keep one record per query per day. writeToStream and createFromStream form a compact
 * binary format, and the comparator orders records newest first.
 */
package com.fenvetra.android.alpha.history;

import com.fenvetra.alpha.WAQuery;
import com.fenvetra.alpha.WAQueryResult;
import com.fenvetra.android.alphalibrary.WolframAlphaApplication;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class HistoryRecord implements Serializable {
  public WAQueryResult waQueryResult;
  public WAQuery waQuery;
  public String input;
  public String[] assumptions;
  public int dateInSeconds;
  public List<String> assumptionsLabels;
  /** The image the query was asked about, if any; the file goes with the record when it is deleted. */
  public String uploadedImageUriString;
  
  /**
   * Fixed so records serialized into the history files still deserialize after compatible class
   * changes.
   */
  private static final long serialVersionUID = -4949124675576036925L;

  // Used by createFromStream
  private HistoryRecord() {
  }

  HistoryRecord(WAQueryResult sqr, WAQuery query) {
    this.waQueryResult = sqr;
    this.waQuery = query;
    this.input = query.getInput();
    this.assumptions = query.getAssumptions();
    this.assumptionsLabels = WolframAlphaApplication.instance.assumptionsText.get(query);
    // Truncated to whole seconds; History multiplies by 1000 to get milliseconds back.
    this.dateInSeconds = (int)(System.currentTimeMillis() / 1000);
  }
  
  /**
   * Used by History's dated test path; the query, result and labels stay null.
   */
  HistoryRecord(WAQuery query, Date pretendItsThisDay) {
    this.input = query.getInput();
    this.assumptions = query.getAssumptions();
    this.dateInSeconds = (int)(pretendItsThisDay.getTime() / 1000);
  }

  /**
   * For example, input "pi" with assumptions "x" and "y" gives "pixy", and with no assumptions the
   * key is the input itself.
   */
  public String createKey() {
    if (assumptions.length == 0) {
      return input;
    }
    StringBuilder key = new StringBuilder(input);
    for (String s : assumptions) {
      key.append(s);
    }
    return key.toString();
  }

  private static final String[] EMPTY_STRING_ARRAY = new String[0];
  
  public static HistoryRecord createFromStream(DataInputStream stream) {
    HistoryRecord p;
    try {
      p = new HistoryRecord();
      p.input = stream.readUTF();
      // The count is one signed byte, as written by writeToStream, so the format round-trips at
      // most 127 assumptions.
      int assumptionsLength = stream.readByte();
      if (assumptionsLength == 0) {
        p.assumptions = EMPTY_STRING_ARRAY;
      } else {
        p.assumptions = new String[assumptionsLength];
        for (int i=0; i < assumptionsLength; i++) {
          p.assumptions[i] = stream.readUTF();
        }
      }
      p.dateInSeconds = stream.readInt();
    } catch (Exception e) {
      p = null;
    }
    return p;
  }

  void writeToStream(DataOutputStream stream) throws IOException {
    stream.writeUTF(input);
    stream.writeByte(assumptions.length);
    for (String a : assumptions) {
      stream.writeUTF(a);
    }
    stream.writeInt(dateInSeconds);
  }

  // Sorts the newest records first
  static class HistoryRecordComparator implements Comparator<HistoryRecord> {
    @Override
    public int compare(HistoryRecord historyRecord, HistoryRecord historyRecord1) {
      int date1 = historyRecord1.dateInSeconds;
      int date0 = historyRecord.dateInSeconds;
      // For example, dates 100 and 200 give 1, so the record at 200 sorts first.
      return date0 < date1 ? 1 : date0 > date1 ? -1 : 0;
    }
  }
}
