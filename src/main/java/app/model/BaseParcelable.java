package app.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable base of the saved models. It has no fields of its own, so it reads and writes
 * nothing before the fields of its subclass.
 */
public abstract class BaseParcelable<P, E> implements Parcelable {

	public BaseParcelable(Parcel source) {
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
	}
}
