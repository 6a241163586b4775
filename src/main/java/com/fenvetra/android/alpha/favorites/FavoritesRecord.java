package com.fenvetra.android.alpha.favorites;

import com.fenvetra.alpha.WAPodState;
import com.fenvetra.alpha.WAQuery;
import com.fenvetra.android.alpha.R;
import com.fenvetra.android.alphalibrary.WolframAlphaApplication;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.List;

/**
 * One saved query: the input, its ordered assumptions, and for each pod state the selected input
 * and its ID, kept in parallel arrays of equal length.
 */
public class FavoritesRecord {
    public String input;
    public String[] assumptions;
    public List<String> assumptionsLabels;
    public String[] podStateInputs;
    public long[] podStateIDs;
    /** The image the query was asked about, if any; it is not written to the favorites file. */
    public String uploadedImageUriString;

    private WolframAlphaApplication mWolframAlphaApplication;
    /**
     * Shared zero-length arrays are used so that writeToStream can iterate without null checks.
     */
    private static final String[] EMPTY_STRING_ARRAY = new String[0];
    private static final long[] EMPTY_LONG_ARRAY = new long[0];

    private FavoritesRecord() {
        mWolframAlphaApplication = WolframAlphaApplication.instance;
    }


    FavoritesRecord(WAQuery request) {
        this();

        input = request.getInput();
        assumptions = request.getAssumptions();
        // assumptionsLabels is not serialized, so records read back from the file leave it null.
        assumptionsLabels = mWolframAlphaApplication.assumptionsText.get(request);
        WAPodState[] podStates = request.getPodStates();
        int numPodStates = podStates.length;
        podStateInputs = numPodStates > 0 ? new String[numPodStates] : EMPTY_STRING_ARRAY;
        podStateIDs = numPodStates > 0 ? new long[numPodStates] : EMPTY_LONG_ARRAY;

        for (int i = 0; i < numPodStates; i++) {
            WAPodState podState = podStates[i];
            // Only the currently selected input of each pod state is kept.
            podStateInputs[i] = podState.getInputs()[podState.getCurrentIndex()];
            podStateIDs[i] = podState.getID();
        }
    }

    /**
     * Is only called by Favorites.add(String) to make sure a local
     * echo query is stored in the record
     */
    FavoritesRecord(String imageURL) {
        this();
        // Only the help query is accepted
        if (imageURL.equals(mWolframAlphaApplication.getString(R.string.com_wolframalpha_help))) {
            input = imageURL;
            assumptions = EMPTY_STRING_ARRAY;
            podStateInputs = EMPTY_STRING_ARRAY;
            podStateIDs = EMPTY_LONG_ARRAY;
        }
    }

    public static FavoritesRecord createFromStream(DataInputStream in) {
        FavoritesRecord result = null;

        try {
            // Read the query components of the favorites record
            result = new FavoritesRecord();
            result.input = in.readUTF();

            // Counts are single bytes, matching writeByte in writeToStream.
            int numAssumptions = in.readByte();
            if (numAssumptions == 0) {
                result.assumptions = EMPTY_STRING_ARRAY;
            }
            else {
                result.assumptions = new String[numAssumptions];

                for (int i = 0; i < numAssumptions; i++) {
                    result.assumptions[i] = in.readUTF();
                }
            }

            // Read the per pod states of the favorites record
            int numPodStates = in.readByte();
            if (numPodStates == 0) {
                result.podStateInputs = EMPTY_STRING_ARRAY;
                result.podStateIDs = EMPTY_LONG_ARRAY;
            }
            else {
                result.podStateInputs = new String[numPodStates];
                result.podStateIDs = new long[numPodStates];

                for (int j = 0; j < numPodStates; j++) {
                    result.podStateInputs[j] = in.readUTF();
                    result.podStateIDs[j] = in.readLong();
                }
            }

        } catch (Exception e) { // Deliberately catches all exceptions
            // The stream we are reading from is malformed, exit gracefully
            result = null;
        }

        // null tells the caller to skip this record.
        return result;
    }


    /**
     * Field order and widths here must match createFromStream exactly. Changing them calls for a
     * new SERIALIZATION_VERSION in Favorites.
     */
    void writeToStream(DataOutputStream out) throws IOException {
        // Write out the query components of the favorites record
        out.writeUTF(input);
        out.writeByte(assumptions.length);

        for (String assumption : assumptions) {
            out.writeUTF(assumption);
        }

        // Write out the per pod states of the favorites record
        int podStatesCount = podStateInputs.length;
        // podStateIDs has the same length as podStateInputs wherever a record is built, so this
        // one count covers both arrays.
        out.writeByte(podStatesCount);

        for (int i = 0; i < podStatesCount; i++) {
            out.writeUTF(podStateInputs[i]);
            out.writeLong(podStateIDs[i]);
        }
    }

}
