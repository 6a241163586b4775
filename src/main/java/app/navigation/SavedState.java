/*
 * Parcelable saved state that adds one Bundle to what its parent class writes. writeToParcel
 * writes the parent state first and the bundle second, and the Parcel constructor reads them in
 * that same order, which must stay matched.
 */
package app.navigation;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import r0.b_2;

public final class SavedState extends b_2
{
	public Bundle bundle;
	public static final Parcelable.Creator<SavedState> CREATOR = new a0.g(8);

	public SavedState(Parcel parcel, ClassLoader classLoader)
	{
		super(parcel, classLoader);
		bundle = parcel.readBundle(classLoader);
	}

	@Override
	public final void writeToParcel(Parcel parcel, int flags)
	{
		super.writeToParcel(parcel, flags);
		parcel.writeBundle(bundle);
	}

	/**
	 * This constructor leaves bundle null until a caller assigns it.
	 */
	public SavedState(Parcelable superState)
	{
		super(superState);
	}
}
