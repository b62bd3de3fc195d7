/*
 * Parcelable.Creator for Version. It rebuilds instances through the Version(Parcel) constructor,
 * and newArray allocates an array of the requested size holding nulls.
 */
package pl.polidea.apphance.common;

import android.os.Parcel;
import android.os.Parcelable;

final class VersionCreator implements Parcelable.Creator<Version> {
		@Override
		public Version createFromParcel(Parcel in) {
			return createVersion(in);
		}
		@Override
		public Version[] newArray(int size) {
			return createVersionArray(size);
		}
		public Version createVersion(Parcel in) {
			return new Version(in);
		}
		public Version[] createVersionArray(int size) {
			return new Version[size];
		}
}
