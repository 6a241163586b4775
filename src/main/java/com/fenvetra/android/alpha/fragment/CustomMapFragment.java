/*
 * Shows one location, parsed from a map URL's query string, on a Google map. createMapData turns a
 * title and URL into a parcelable MapData, which the host passes in through setMapParameters and
 * onCreate restores after recreation. Once the activity exists, initializeLayout requests the map
 * asynchronously, and onMapReady centres a satellite map with a fixed marker on the parsed point.
 * Static helpers decide whether Google Maps can run by combining the Play services check with the
 * device's OpenGL ES major version, and ErrorDialogFragment shows Play services' own error dialog
 * for a given code.
 */
package com.fenvetra.android.alpha.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.FeatureInfo;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDialog;
import androidx.fragment.app.DialogFragment;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.fenvetra.android.alpha.WolframAlphaApplication;
import com.fenvetra.android.alpha.activity.WolframAlphaActivity;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class CustomMapFragment extends SupportMapFragment implements OnMapReadyCallback {
    /**
     * Bundle key under which mMapData is saved in onSaveInstanceState and read back in onCreate.
     */
    private static final String STATE_MAP_DATA = "map_data";
    // Fragment tag for Error Dialog, to avoid displaying multiple error dialogs.
    static final String ERROR_DIALOG_FRAGMENT_ID = "Error Dialog Fragment";
    private MapData mMapData;
    private WolframAlphaApplication mWolframAlphaApplication;

    public CustomMapFragment() {
        super();
        mWolframAlphaApplication = WolframAlphaApplication.getWolframAlphaApplication();
    }

    /**
     * Keeps coordinates and zoom as the raw strings taken from the URL; they are only turned into
     * numbers in setLocation.
     */
    public static class MapData implements Parcelable {
        public static final Creator<MapData> CREATOR = new Creator<MapData>() {
            @Override
            public MapData createFromParcel(Parcel in) {
                return new MapData(in);
            }

            @Override
            public MapData[] newArray(int size) {
                return new MapData[size];
            }
        };
        public String title;
        public String url;
        String longitude;
        String latitude;
        String zoom;

        MapData() {
        }

        /**
         * Reads the fields in exactly the order writeToParcel writes them (title, url, latitude,
         * longitude, zoom), so changing one side without the other would mix the fields up.
         */
        MapData(Parcel in) {
            title = in.readString();
            url = in.readString();
            latitude = in.readString();
            longitude = in.readString();
            zoom = in.readString();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(title);
            dest.writeString(url);
            dest.writeString(latitude);
            dest.writeString(longitude);
            dest.writeString(zoom);
        }
    }

    public static MapData createMapData(String title, String url) {
        MapData res = new MapData();
        res.title = title;
        res.url = url;
        // Takes the text after the first '?'. If there is no '?', indexOf gives -1, so the whole
        // URL is treated as parameters.
        String params = url.substring(url.indexOf('?') + 1);
        try {
            // The whole query is decoded before it is split, so an encoded '&' or '=' inside a
            // value becomes a separator.
            params = URLDecoder.decode(params, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is always supported by Java, so this only logs and keeps the undecoded text.
            Log.d("Wolfram|Alpha", "MapData", e);
        }
        // For example, "...?ll=40.7,-74.0&z=10" gives latitude "40.7", longitude "-74.0" and zoom
        // "10". "cp=40.7~-74.0&lvl=10" gives the same values with other separators. Unknown keys
        // are ignored, and a later key overwrites an earlier one.
        String[] paramsList = params.split("&");
        for (String param : paramsList) {
            String[] keyvalue = param.split("=");
            // Pairs that do not split into exactly one key and one value, such as "a" or "a=b=c",
            // are skipped.
            if (keyvalue.length == 2)
                switch (keyvalue[0]) {
                    case "ll": {
                        String[] laglon = keyvalue[1].split(",");
                        res.latitude = laglon[0];
                        res.longitude = laglon[1];
                        break;
                    }
                    case "z": {
                        res.zoom = keyvalue[1];
                        break;
                    }
                    case "cp": {
                        String[] laglon = keyvalue[1].split("~");
                        res.latitude = laglon[0];
                        res.longitude = laglon[1];
                        break;
                    }
                    case "lvl":
                        res.zoom = keyvalue[1];
                        break;
                }
        }
        return res;
    }

    //--------------------------------------------------------------------------------------------
    // Google API Availability

    // Extracts the major OpenGL ES version from the packed version number.
    static private int getMajorVersion(int openGlVersion) {
        // The major version sits in the upper 16 bits and the minor version in the lower 16 bits,
        // so 0x00030001 yields 3.
        return (openGlVersion & 0xffff0000) >> 16;
    }

    /**
     * The system feature whose name is null carries the OpenGL ES version in reqGlEsVersion. The
     * method returns its major version, or 1 when there is no such entry or its version is 0.
     */
    private static int getVersionFromPackageManager(Context context) {
        FeatureInfo[] featureInfos =
                context.getPackageManager().getSystemAvailableFeatures();
        if (featureInfos != null && featureInfos.length > 0) {
            for (FeatureInfo featureInfo : featureInfos) {
                if (featureInfo.name == null) {
                    if (featureInfo.reqGlEsVersion != 0) {
                        return getMajorVersion(featureInfo.reqGlEsVersion);
                    }
                    return 1; // Configuration.GL_ES_VERSION_UNDEFINED
                }
            }
        }
        return 1; // Configuration.GL_ES_VERSION_UNDEFINED
    }

    public static final String GOOGLE_MAPS_AVAILABLE = "GOOGLE_MAPS_AVAILABLE";
    public static final String GOOGLE_MAPS_ERROR_RESOLVABLE = "GOOGLE_MAPS_ERROR_RESOLVABLE";
    public static final String GOOGLE_MAPS_NOT_AVAILABLE = "GOOGLE_MAPS_NOT_AVAILABLE";

    /**
     * Returns one of the three constants above. Play services must report SUCCESS and the device
     * must have OpenGL ES 2 or higher to count as available, so a reqGlEsVersion of 0x00020000
     * passes and a result of 1 does not. Other errors are split into those the user can resolve
     * and those that cannot be resolved.
     */
    public static String isGoogleApiAvailable(AppCompatActivity activity) {
        GoogleApiAvailability gApi = GoogleApiAvailability.getInstance();
        int isAvailable = gApi.isGooglePlayServicesAvailable(activity);
        if (isAvailable == ConnectionResult.SUCCESS) {
            return getVersionFromPackageManager(activity) >= 2 ? GOOGLE_MAPS_AVAILABLE : GOOGLE_MAPS_NOT_AVAILABLE;
        } else if (gApi.isUserResolvableError(isAvailable)) {
            return GOOGLE_MAPS_ERROR_RESOLVABLE;
        } else {
            // Google Play Services is not available and cannot be fixed.
            return GOOGLE_MAPS_NOT_AVAILABLE;
        }
    }

    /**
     * DialogFragment used to display Google Error Dialogs.
     */
    public static class ErrorDialogFragment extends DialogFragment {
        static final String ARG_ERROR_CODE = "errorCode";

        public ErrorDialogFragment() {
        }

        /**
         * Create a new error dialog fragment that will be displayed for
         * this error code.
         *
         * @param errorCode the error code indicating the problem
         */
        static ErrorDialogFragment newInstance(int errorCode) {
            // The error code is stored in the fragment arguments, so onCreateDialog can still read
            // it after the fragment is recreated.
            Bundle args = new Bundle();
            ErrorDialogFragment fragment = new ErrorDialogFragment();
            args.putInt(ARG_ERROR_CODE, errorCode);
            fragment.setArguments(args);
            return fragment;
        }

        /**
         * Creates the error dialog for the error code that the fragment
         * was created with.
         *
         * @param savedInstanceState
         * @return the error dialog for the error code that the fragment
         * was created with.
         */
        @Override
        public AppCompatDialog onCreateDialog(Bundle savedInstanceState) {
            Bundle args = getArguments();
            // Builds the Play services dialog for the stored code with request code 0.
            return (AppCompatDialog) GoogleApiAvailability.getInstance().getErrorDialog(getActivity(),
                    args.getInt(ARG_ERROR_CODE), 0);
        }

        /**
         * Intentionally does nothing when the dialog is dismissed.
         *
         * @param dialog
         */
        @Override
        public void onDismiss(DialogInterface dialog) {
        }

        @Override
        public void onStart() {
            // Hides the dialog that was already created if the host activity is missing or
            // finishing.
            super.onStart();
            // Do not show the dialog when the activity is gone or finishing.
            if ((getActivity() == null || getActivity().isFinishing()) && getDialog() != null)
                getDialog().hide();
        }
    }

    /**
     * For a fresh instance, nothing else sets mMapData, so this has to be called before
     * onActivityCreated, where setLocation and the title code read it.
     */
    public void setMapParameters(MapData mapData) {
        mMapData = mapData;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Opts in to onCreateOptionsMenu so the host activity's menu items can be hidden while the
        // map shows.
        setHasOptionsMenu(true);
        if(savedInstanceState != null)
            if(savedInstanceState.containsKey(STATE_MAP_DATA)) {
                // A restored value replaces anything passed to setMapParameters.
                mMapData = savedInstanceState.getParcelable(STATE_MAP_DATA);
            }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putParcelable(STATE_MAP_DATA, mMapData);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Casts the host to WolframAlphaActivity, so this fragment works only inside that
        // activity.
        if ( ((WolframAlphaActivity) getActivity()).isHideMenu() ) {
            // Remove all the menu items from the action bar.
            WolframAlphaActivity.hideMenu(menu);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initializeLayout(savedInstanceState);
    }

    /**
     * Initializes the layout of the fragment.
     *
     * @param savedInstanceState Reference to a Bundle object that is passed into the onCreate method
     *                           of every Android Activity
     */
    private void initializeLayout(Bundle savedInstanceState) {
        WolframAlphaActivity activity = (WolframAlphaActivity) getActivity();
        activity.setUpBackButtonAndLockNavigationDrawer();
        // The title is set here only when the fragment is being recreated, using the MapData
        // restored in onCreate.
        if (savedInstanceState != null) {
            activity.hideWolframAlphaLogoAndSetActivityTitle(mMapData.title);
        }
        // onMapReady runs once the map is available.
        getMapAsync(this);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        setLocation(googleMap);
    }

    private void setLocation(GoogleMap googleMap) {
        // Each value is parsed on its own. A null or unparseable value keeps its default: latitude
        // 0, longitude 0, zoom 12.
        String latString = mMapData.latitude, lonString = mMapData.longitude, zoomString = mMapData.zoom;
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
                // A parsed zoom is raised by one, so "z=10" gives zoom level 11. The default of 12
                // is not raised.
                zoom++;
            } catch (NumberFormatException ignore) {
            }
        }
        if (googleMap != null) {
            LatLng latLng = new LatLng(lat, lon);
            CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLng(latLng);
            CameraUpdate zoomUpdate = CameraUpdateFactory.zoomTo(zoom);
            // The camera jumps straight to the point, then animates only the zoom change. The
            // marker is placed at the same point and cannot be dragged.
            googleMap.moveCamera(cameraUpdate);
            googleMap.animateCamera(zoomUpdate);
            googleMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
            googleMap.addMarker(new MarkerOptions().
                    position(latLng).
                    draggable(false));
        }
    }

    public MapData getMapData() {
        // Returns the same instance held by the fragment, so changes made by a caller affect what
        // is saved and shown.
        return mMapData;
    }
}
