/*
 * Parcelable.Creator for DebugInfo. createFromParcel delegates to the DebugInfo(Parcel)
 * constructor, and newArray returns a null-filled array of the requested size.
 */
package pl.polidea.apphance.common;

import android.os.Parcel;
import android.os.Parcelable;

final class DebugInfoCreator implements Parcelable.Creator<DebugInfo> {
		@Override
		public DebugInfo createFromParcel(Parcel in) {
			return createDebugInfo(in);
		}
		@Override
		public DebugInfo[] newArray(int size) {
			return createDebugInfoArray(size);
		}
		public DebugInfo createDebugInfo(Parcel in) {
			return new DebugInfo(in);
		}
		public DebugInfo[] createDebugInfoArray(int size) {
			return new DebugInfo[size];
		}
}
