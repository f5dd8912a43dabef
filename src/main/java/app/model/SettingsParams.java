/*
 * Holds a screen's settings as a Bundle of extras plus a config name, written to a Parcel as the
 * Bundle then the string and read back in that same order. The builder starts with an empty Bundle
 * that callers fill in place before calling build.
 */
package app.model;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * Settings of a saved screen: a Bundle of extras and a config name.
 */
public final class SettingsParams implements Parcelable {
	public final static Parcelable.Creator<SettingsParams> CREATOR = new Parcelable.Creator<SettingsParams>() {
		@Override
		public SettingsParams createFromParcel(Parcel source) {
			// The class's own loader lets Parcelable values inside the Bundle be recreated when it
			// is read.
			return new SettingsParams(source.readBundle(SettingsParams.class.getClassLoader()), source.readString());
		}

		@Override
		public SettingsParams[] newArray(int size) {
			return new SettingsParams[size];
		}
	};
	public final Bundle extras;
	public final String config;

	public SettingsParams(Bundle extras, String config) {
		this.extras = extras;
		this.config = config;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeBundle(extras);
		dest.writeString(config);
	}

	public static final class SettingsParamsBuilder {
		/**
		 * The built SettingsParams gets this same Bundle object, not a copy.
		 */
		public final Bundle extras = new Bundle();
		public String config;

		public SettingsParams build() {
			return new SettingsParams(extras, config);
		}
	}
}
