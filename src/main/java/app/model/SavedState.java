/*
 * Parcelable snapshot of a title, a subtitle, an optional filter and settings. The reading
 * constructor and writeToParcel must handle fields in the same order: base class data first, then
 * title, subtitle, filter and settings.
 */
package app.model;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

public final class SavedState extends BaseParcelable<SavedState,Object> {
	public final static Parcelable.Creator<SavedState> CREATOR = new Parcelable.Creator<SavedState>() {
		@Override
		public SavedState createFromParcel(Parcel source) {
			return new SavedState(source);
		}

		@Override
		public SavedState[] newArray(int size) {
			return new SavedState[size];
		}
	};
	public final FilterParams filter;
	public final SettingsParams settings;
	public final String title;
	public final String subtitle;

	public SavedState(Parcel source) {
		super(source);
		this.title = source.readString();
		this.subtitle = source.readString();
		// The filter is rebuilt through a builder seeded from the parceled value rather than kept
		// as read.
		FilterParams.FilterParamsBuilder fpb = new FilterParams.FilterParamsBuilder().copy(source.readParcelable(FilterParams.class.getClassLoader()));
		// Nothing was set on the builder, so there is no filter to keep
		this.filter = fpb.content == null && fpb.reference == null ? null : fpb.build();
		// Settings are never null after restoring. If none was written, an empty builder is built;
		// otherwise its extras are copied into a new Bundle and its config is reused.
		SettingsParams.SettingsParamsBuilder spb = new SettingsParams.SettingsParamsBuilder();
		SettingsParams settings = source.readParcelable(SettingsParams.class.getClassLoader());
		if (settings != null) {
			spb.extras.putAll(new Bundle(settings.extras));
			spb.config = settings.config;
		}
		this.settings = spb.build();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeString(title);
		dest.writeString(subtitle);
		// The write order here must stay in step with the constructor's reads, or the fields will
		// be restored into the wrong places.
		dest.writeParcelable(filter, 0);
		dest.writeParcelable(settings, 0);
	}
}
