package app.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A list filter: free text content and a reference, either of which may be null.
 */
public final class FilterParams implements Parcelable {
	public final static Parcelable.Creator<FilterParams> CREATOR = new Parcelable.Creator<FilterParams>() {
		@Override
		public FilterParams createFromParcel(Parcel source) {
			return new FilterParams(source.readString(), source.readString());
		}

		@Override
		public FilterParams[] newArray(int size) {
			return new FilterParams[size];
		}
	};
	public final String content;
	public final String reference;

	public FilterParams(String content, String reference) {
		this.content = content;
		this.reference = reference;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(content);
		dest.writeString(reference);
	}

	public static final class FilterParamsBuilder {
		public String content;
		public String reference;

		/**
		 * Takes the values of the given filter; a null filter leaves the builder as it is.
		 */
		public FilterParamsBuilder copy(FilterParams params) {
			if (params != null) {
				content = params.content;
				reference = params.reference;
			}
			return this;
		}

		public FilterParams build() {
			return new FilterParams(content, reference);
		}
	}
}
