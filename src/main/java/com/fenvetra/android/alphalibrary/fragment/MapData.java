/*
 * Parcelable holder for a map's title, source url, latitude, longitude and zoom level, all kept as
 * strings. writeToParcel and CREATOR must use the same field order (title, url, latitude,
 * longitude, zoomLevel) because parcel values are read back by position; any field may be null.
 */
package com.fenvetra.android.alphalibrary.fragment;

import android.os.Parcel;
import android.os.Parcelable;

public final class MapData implements Parcelable {
  public String title;
  public String url;
  public String latitude;
  public String longitude;
  public String zoomLevel;

  public static final Parcelable.Creator<MapData> CREATOR =
    new Parcelable.Creator<MapData>() {

      public MapData createFromParcel(Parcel in) {

        MapData data = new MapData();

        data.title = in.readString();
        data.url = in.readString();
        data.latitude = in.readString();
        data.longitude = in.readString();
        data.zoomLevel = in.readString();

        return data;
      }

      public MapData[] newArray(int size) {

        MapData[] array = new MapData[size];

        return array;
      }

    };

  @Override
  public final int describeContents() {
    return 0;
  }

  @Override
  public final void writeToParcel(Parcel dest, int flags) {

    dest.writeString(title);
    dest.writeString(url);
    dest.writeString(latitude);
    dest.writeString(longitude);
    dest.writeString(zoomLevel);
  }
}
