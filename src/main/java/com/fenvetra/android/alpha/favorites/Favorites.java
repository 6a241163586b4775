/*
 * Keeps an in-memory list of favorite queries, each identified by input text plus assumptions. The
 * list is loaded from a private app file at construction and saved back only when write() is
 * called. Adding a record that matches an existing one replaces it in place, so add never creates
 * a second entry. Mutators and write() lock on this instance.
 */
package com.fenvetra.android.alpha.favorites;

import android.content.Context;
import android.util.Log;

import com.fenvetra.alpha.WAQuery;
import com.fenvetra.android.alpha.R;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.ListIterator;

/**
 * Stores WolframAlpha Queries as Favorites. The favorites are read from and
 * written to a file.
 */

public class Favorites {

    private static final String FAVORITES_FILE = "favorites"; // File that the
                                                              // favorites will
                                                              // be written to
                                                              // and read from
    private Context mContext; // The application context
    private List<FavoritesRecord> mFavorites; // The favorites queries
    /**
     * A file written with any other version is ignored at load, which leaves the list empty.
     */
    private static final int SERIALIZATION_VERSION = 2;

    public Favorites(Context context) {
        mContext = context;
        mFavorites = new ArrayList<>();
        readFavoritesFromFile();
    }

    public int numFavorites() {
        return mFavorites.size();
    }

    public FavoritesRecord get(int index) {
        return mFavorites.get(index);
    }

    /**
     * Returns true when the query was new and appended, and false when it replaced a matching
     * favorite.
     */
    public synchronized boolean add(WAQuery query) {
        FavoritesRecord fav = new FavoritesRecord(query);
        return checkAddFavorite(fav);
    }

    /**
     * Only the help entry's name is accepted; any other string is silently ignored.
     */
    public synchronized void add(String favoriteName) {
        if (favoriteName.equals(mContext.getString(R.string.com_wolframalpha_help))) {
            FavoritesRecord fav = new FavoritesRecord(favoriteName);
            checkAddFavorite(fav);
        }
    }

    /**
     * Matches on equal input and element-wise equal assumption arrays, where two null arrays count
     * as equal. Example: with [A, B], adding a record with B's input and assumptions overwrites
     * index 1, keeps the order and returns false.
     */
    private boolean checkAddFavorite(FavoritesRecord fav) {
        synchronized (this) {
            boolean added = false;
            ListIterator<FavoritesRecord> i = mFavorites.listIterator();
            while (i.hasNext()) {
                FavoritesRecord r = i.next();
                if (fav.input.equals(r.input) && Arrays.equals(fav.assumptions, r.assumptions)) {
                    added = true;
                    i.set(fav);
                    break;
                }
            }
            if (!added)
                mFavorites.add(fav);
            return !added;
        }
    }

    public void remove(WAQuery query) {
        synchronized (this) {
            ListIterator<FavoritesRecord> i = mFavorites.listIterator();
            while (i.hasNext()) {
                FavoritesRecord r = i.next();
                if (query.getInput().equals(r.input)
                        && Arrays.equals(query.getAssumptions(), r.assumptions)) {
                    // Stops at the first match; add never creates duplicates, so one removal is
                    // enough.
                    i.remove();
                    break;
                }
            }
        }
    }

    public void remove(FavoritesRecord favRec) {
        synchronized (this) {
            ListIterator<FavoritesRecord> i = mFavorites.listIterator();
            while (i.hasNext()) {
                FavoritesRecord r = i.next();
                // Identity comparison: only the very record instance is removed, not an equal
                // copy.
                if (favRec == r) {
                    i.remove();
                    break;
                }
            }
        }
    }

    private void readFavoritesFromFile() {
        DataInputStream dis = null;
        try {
            FileInputStream fis = mContext.openFileInput(FAVORITES_FILE);
            if (fis != null) {
                dis = new DataInputStream(fis);
                // The layout must match write(): a version byte, then an int count, then the
                // records in order.
                int version = dis.readByte();
                if (version != SERIALIZATION_VERSION) {
                    // Returning here still runs the finally block, and the list stays empty as the
                    // constructor set it.
                    return;
                }
                int n = dis.readInt(); // Number of favorites in file
                // The list is swapped in before the loop, which is what lets a failure midway keep
                // a partial list.
                mFavorites = new ArrayList<>(n);
                for (int i = 0; i < n; i++) {
                    FavoritesRecord fav = FavoritesRecord.createFromStream(dis);
                    // Records the factory returns as null are skipped, so the list can end up
                    // shorter than n.
                    if (fav != null) {
                        mFavorites.add(fav);
                    }
                }
            }
        } catch (IOException e) {
            // Missing or unreadable file: keep what has been read so far
        } finally {
            if (dis != null) {
                try {
                    dis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public void write() {
        synchronized (this) {
            FileOutputStream fos = null;
            DataOutputStream dos = null;
            try {
                // MODE_PRIVATE overwrites the whole file rather than appending.
                fos = mContext.openFileOutput(FAVORITES_FILE, Context.MODE_PRIVATE);
                if (fos != null) {
                    dos = new DataOutputStream(fos);
                    dos.writeByte(SERIALIZATION_VERSION);
                    dos.writeInt(mFavorites.size());
                    for (FavoritesRecord favRec : mFavorites)
                        favRec.writeToStream(dos);
                    dos.flush();
                }
            } catch (IOException e) {
                // The error is only logged, and the file may be left partly written.
                Log.e("Wolfram|Alpha", "write() favorites", e);
            } finally {
                if (dos != null) {
                    try {
                        dos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }


}
