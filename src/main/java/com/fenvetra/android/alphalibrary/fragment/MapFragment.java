package com.fenvetra.android.alphalibrary.fragment;

import android.os.Bundle;
import android.os.Looper;
import android.util.Log;
import android.view.Menu;

import com.fenvetra.android.alphalibrary.WolframAlphaApplication;
import com.fenvetra.android.alphalibrary.activity.WolframAlphaActivity;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

/**
 * Shows a Google map in the activity.
 */
public class MapFragment extends m3.c_2 {
  public MapData mapData;

  public MapFragment() {
    String[] locationPermissions = WolframAlphaApplication.locationPermissions;
  }

  /** Parse a map url into the internal MapData structure */
  public static MapData parseMapData(String title, String url) {
    MapData mapData = new MapData();
    mapData.title = title;
    mapData.url = url;

    // Strip the prefix off of the URL
    String params = url.substring(url.indexOf('?') + 1);
    try {
      // Decoding happens before splitting, so an encoded & or = inside a value becomes a
      // separator.
      params = URLDecoder.decode(params, "UTF-8");
    } catch (UnsupportedEncodingException e) {
      Log.e("Wolfram|Alpha", "MapData", e);
    }

    String[] vars = params.split("&");
    for (String kv : vars) {
      String[] var = kv.split("=");
      // Pairs without exactly one '=' are ignored.
      if (var.length == 2) {
        switch (var[0]) {
          case "cp":
            // cp is latitude~longitude, e.g. cp=47.6~-122.3; ll uses a comma; lvl and z both set
            // the zoom, the later pair winning.
            String[] cp = var[1].split("~");
            mapData.latitude = cp[0];
            mapData.longitude = cp[1];
            break;
          case "lvl":
            mapData.zoomLevel = var[1];
            break;
          case "z":
            mapData.zoomLevel = var[1];
            break;
          case "ll":
            String[] ll = var[1].split(",");
            mapData.latitude = ll[0];
            mapData.longitude = ll[1];
            break;
        }
      }
    }

    return mapData;
  }

  @Override
  public final void I(Bundle outState) {
    outState.putParcelable("map_data", mapData);
    super.I(outState);
  }

  @Override
  public final void w(Bundle savedInstanceState) {
    super.w(savedInstanceState);
    W();

    if (savedInstanceState != null) {
      // Restored under the same key written in I().
      if (savedInstanceState.containsKey("map_data"))
        mapData = savedInstanceState.getParcelable("map_data");
    }
  }

  @Override
  public final void s(Bundle savedInstanceState) {
    super.s(savedInstanceState);
    WolframAlphaActivity activity = (WolframAlphaActivity) g();
    WolframAlphaActivity.setFragmentTitle(mapData.title, activity);
    if (Looper.getMainLooper() != Looper.myLooper()) {
      throw new IllegalStateException("getMapAsync must be called on the main thread.");
    }
    // request the map, or queue the request until the map is ready
    m3.e_2 delegate = this.c0;
    a2.b_2 map = delegate.a;
    if (map != null) {
      map.E(this);
      return;
    }
    delegate.h.add(this);
  }

  @Override
  public final void x(Menu menu) {
    if (g() != null
        && ((WolframAlphaActivity) g()).isMenuVisible()) {
      WolframAlphaActivity.setupOptionsMenu(menu);
    }
  }
}
