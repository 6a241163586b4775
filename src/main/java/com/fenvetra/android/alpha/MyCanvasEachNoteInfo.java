/*
 * Bundles one note's query data, float arrays, time, widget values and a file path into a
 * Serializable object with no methods.
 */
package com.fenvetra.android.alpha;

import com.fenvetra.alpha.WAQuery;
import com.fenvetra.alpha.WAQueryResult;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

public class MyCanvasEachNoteInfo implements Serializable {
	private static final long serialVersionUID = 8600041416425637532L;
	private ArrayList<Object> entirePath_Info = null;
	/**
	 * Serialization fails unless WAQuery, WAQueryResult and all stored elements are Serializable.
	 */
	public WAQuery waquery;
	private WAQueryResult waqueryResult;
	private String inputs=null;
	private ArrayList<float[]> sObjectInfos;
	private Integer time;

	private HashMap<Integer,ArrayList> widget_all_values=null;
	private  String samm_data_file_path=null;
}
