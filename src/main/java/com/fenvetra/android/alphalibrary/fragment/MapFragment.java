/*
 * Shows one location described by a MapData on a Google map. parseMapData turns a map url into
 * that MapData, and onSaveInstanceState and onCreate carry it across recreation. onActivityCreated
 * sets the action bar title from it and requests the map; onMapReady then passes the map to
 * setLocation, which centers, zooms, marks the point and switches to satellite view. mapData must
 * be non-null by onActivityCreated, either assigned to the public field or restored from saved
 * state.
 */
package com.fenvetra.android.alphalibrary.fragment;

import android.os.Bundle;
import android.os.Looper;
import android.util.Log;
import android.view.Menu;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import com.fenvetra.android.alphalibrary.WolframAlphaApplication;
import com.fenvetra.android.alphalibrary.activity.WolframAlphaActivity;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

/**
 * Shows a Google map in the activity.
 */
public class MapFragment extends SupportMapFragment implements OnMapReadyCallback {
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
      // The whole query is decoded before splitting, so encoded & and = also act as separators; if
      // decoding throws, the raw text is split instead.
      params = URLDecoder.decode(params, "UTF-8");
    } catch (UnsupportedEncodingException e) {
      Log.e("Wolfram|Alpha", "MapData", e);
    }

    // Example: the query cp=47.6~-122.3&lvl=10 gives latitude 47.6, longitude -122.3 and zoomLevel
    // 10, while ll=40.1,-88.2&z=8 gives 40.1, -88.2 and 8.
    String[] vars = params.split("&");
    for (String kv : vars) {
      // Pairs without exactly one = are skipped, such as a bare flag or a=b=c. cp and ll values
      // need their separator, ~ or a comma, between latitude and longitude. Later keys overwrite
      // earlier ones, so when both lvl and z are present the last one sets zoomLevel.
      String[] var = kv.split("=");
      if (var.length == 2) {
        switch (var[0]) {
          case "cp":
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
  public final void onSaveInstanceState(Bundle outState) {
    outState.putParcelable("map_data", mapData);
    super.onSaveInstanceState(outState);
  }

  @Override
  public final void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Needed so that onPrepareOptionsMenu below is called for this fragment.
    setHasOptionsMenu(true);

    if (savedInstanceState != null) {
      // Restored under the same key written in onSaveInstanceState.
      if (savedInstanceState.containsKey("map_data"))
        mapData = savedInstanceState.getParcelable("map_data");
    }
  }

  @Override
  public final void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    WolframAlphaActivity activity = (WolframAlphaActivity) getActivity();
    WolframAlphaActivity.setActionBarTitle(mapData.title, activity);
    // request the map, or queue the request until the map is ready
    getMapAsync(this);
  }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        setLocation(googleMap);
    }

    private void setLocation(GoogleMap googleMap) {
        // Defaults are latitude 0, longitude 0 and zoom 12, and a missing or unparsable string
        // keeps its default. A parsed zoom is raised by one, so lvl=10 gives 11, while the default
        // 12 is used as is.
        String latString = mapData.latitude, lonString = mapData.longitude, zoomString = mapData.zoomLevel;
        double lat = 0, lon = 0;
        int zoom = 12;
        if (latString != null) {
            try {
                lat = Double.parseDouble(latString);
            } catch (NumberFormatException ignore) {
            }
        }
        if (lonString != null) {
            try {
                lon = Double.parseDouble(lonString);
            } catch (NumberFormatException ignore) {
            }
        }
        if (zoomString != null) {
            try {
                zoom = Integer.parseInt(zoomString);
                zoom++;
            } catch (NumberFormatException ignore) {
            }
        }
        if (googleMap != null) {
            LatLng latLng = new LatLng(lat, lon);
            CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLng(latLng);
            CameraUpdate zoomUpdate = CameraUpdateFactory.zoomTo(zoom);
            // The camera jumps to the point first, then the zoom is animated.
            googleMap.moveCamera(cameraUpdate);
            googleMap.animateCamera(zoomUpdate);
            googleMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
            googleMap.addMarker(new MarkerOptions().
                    position(latLng).
                    draggable(false));
        }
    }

  @Override
  public final void onPrepareOptionsMenu(Menu menu) {
    if (getActivity() != null
        && ((WolframAlphaActivity) getActivity()).shouldHideMenu()) {
      WolframAlphaActivity.hideMenuItems(menu);
    }
  }
}
