package com.fenvetra.android.alpha;

import com.fenvetra.alpha.WAQuery;
import com.fenvetra.alpha.WAQueryResult;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The query screen's state kept in filesDir/state_wolframalpha between runs: the last query, its
 * result, the uploaded image it was asked about, the assumption labels and the examples list.
 * QueryFragment2 reads it with ObjectInputStream.readUnshared when the screen is created again.
 */
public class InstanceState implements Serializable {

    /**
     * Changing this makes previously written state files unreadable.
     */
    private static final long serialVersionUID = 1L;

    public WAQuery waQuery;
    public WAQueryResult waQueryResult;
    public String uploadedImageUriString;
    public HashMap<WAQuery, List<String>> assumptionsText;
    public ArrayList allExamplesList;
}
