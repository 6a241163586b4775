package com.fenvetra.android.alpha;

import android.content.Context;
import android.util.Log;

import com.fenvetra.alpha.WAQuery;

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
 * Keeps favorites in memory and stores them in the app-private file "favorites" as a version byte,
 * an int count, then each record's own encoding. The file is read once in the constructor, and
 * changes are saved only when write() is called.
 */
public class Favorites {
    private List<FavoritesRecord> mFavorites;
    private Context mContext;

    private static final String FAVORITES_FILE = "favorites";
    private static final int SERIALIZATION_VERSION = 2;

    public Favorites(Context context) {
        super();

        mContext = context;
        mFavorites = new ArrayList<FavoritesRecord>();
        readFavoritesFromFile();
    }


    public int numFavorites() {
        return mFavorites.size();
    }


    public FavoritesRecord get(int index) {
        return mFavorites.get(index);
    }


    /**
     * Adds the given query as a favorite.
     *
     * Replaces the first existing favorite with the same query with our new
     * query and returns true.  Does not add an additional favorite.
     *
     * @return true if a new favorite was added, false if a replacement occured
     */
    public synchronized boolean add(WAQuery query) {
        FavoritesRecord newRecord = new FavoritesRecord(query);

        return checkAddFavorite(newRecord);
    }

    /**
     * Adds the given string as a favorite, but only if it is the help query.
     */
    public synchronized void add(String imageURL) {
        // Only the help query is accepted here
        if (imageURL.equals(mContext.getString(R.string.com_wolframalpha_help))) {
            FavoritesRecord newRecord = new FavoritesRecord(imageURL);
            checkAddFavorite(newRecord);
        }
    }

    /**
     * Adds the supplied FavoritesRecord as a favorite, replacing an existing
     * favorite with the same input and assumptions if there is one.
     *
     * @return true if a new favorite was added, false if a replacement occured
     */
    private synchronized boolean checkAddFavorite(FavoritesRecord newFavoritesRecord) {
        boolean replacedExisting = false;

        for(ListIterator<FavoritesRecord> iter = mFavorites.listIterator(); iter.hasNext(); ){
            FavoritesRecord record = iter.next();
            // A favorite is identified by its input plus its assumptions in order. Pod states are
            // not compared, so a replacement takes on the new record's pod states.
            if (newFavoritesRecord.input.equals(record.input)
                && Arrays.equals(newFavoritesRecord.assumptions, record.assumptions)) {
                // The replacing record keeps the old entry's position in the list.
                iter.set(newFavoritesRecord);
                replacedExisting = true;
                break;
            }
        }

        if (!replacedExisting) {
            mFavorites.add(newFavoritesRecord);
        }

        // true means the list grew by exactly one entry.
        return !replacedExisting;
    }


    /**
     * Removes the given query from the the list of favorites.
     */
    public synchronized void remove(WAQuery query) {
        for(ListIterator<FavoritesRecord> iter = mFavorites.listIterator(); iter.hasNext(); ){
            FavoritesRecord record = iter.next();
            // Matching is on input and assumptions, as in checkAddFavorite; only the first match
            // is removed.
            if (query.getInput().equals(record.input)
                && Arrays.equals(query.getAssumptions(), record.assumptions)) {
                iter.remove();
                break;
            }
        }
    }


    /**
     * Removes the FavoritesRecord from our favorites list
     */
    public synchronized void remove(FavoritesRecord toRemove) {
        for(ListIterator<FavoritesRecord> iter = mFavorites.listIterator(); iter.hasNext(); ){
            FavoritesRecord record = iter.next();
            // This is a reference comparison, so only the same instance (for example one returned
            // by get()) is removed, not an equal-valued copy.
            if (toRemove == record) {
                iter.remove();
                break;
            }
        }
    }


    private void readFavoritesFromFile() {
        DataInputStream in = null;

        try {
            FileInputStream inputStream = mContext.openFileInput(FAVORITES_FILE);
            if (inputStream != null) {
                in = new DataInputStream(inputStream);

                // check version
                if (in.readByte() != SERIALIZATION_VERSION) {
                    return;
                }

                int size = in.readInt();
                // This replaces the list created in the constructor; size is only a capacity hint.
                mFavorites = new ArrayList<FavoritesRecord>(size);

                for (int i = 0; i < size; i++) {
                    FavoritesRecord newRecord = FavoritesRecord.createFromStream(in);

                    // Records that fail to parse are skipped, so the list may hold fewer than size
                    // entries.
                    if (newRecord != null) {
                        mFavorites.add(newRecord);
                    }
                }
            }
        } catch (IOException e) {
            // No readable favorites file; keep the current list
        } finally {
            try {
                if (in != null) in.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }


    synchronized public void write() {

        DataOutputStream out = null;

        try {
            // MODE_PRIVATE overwrites the existing file, so the whole list is rewritten on every
            // call.
            FileOutputStream outputStream = mContext.openFileOutput(FAVORITES_FILE,
                                                                                        Context.MODE_PRIVATE);
            if (outputStream != null) {
                out = new DataOutputStream(outputStream);

                // write version
                out.writeByte(SERIALIZATION_VERSION);

                // write size
                out.writeInt(mFavorites.size());

                // Exactly mFavorites.size() records must follow the count, because
                // readFavoritesFromFile reads that many.
                for (FavoritesRecord record : mFavorites) {
                    record.writeToStream(out);
                }

                out.flush();
            }
        } catch (IOException e) {
            Log.e("Wolfram|Alpha", "write() favorites", e);
        } finally {
            try {
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

}
