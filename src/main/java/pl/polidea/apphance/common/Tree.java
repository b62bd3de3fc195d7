/*
 * Parcelable tree item that carries only its label. The Parcel constructor and writeToParcel read
 * and write that single string, so both sides must keep the same fields in the same order.
 */
package pl.polidea.apphance.common;

import android.os.Parcel;
import android.os.Parcelable;

public class Tree extends TreeItem {

	/**
	 * Android looks up this static field to rebuild Tree objects from a Parcel.
	 */
	public static final Parcelable.Creator<Tree> CREATOR = new TreeCreator();

	public Tree(String label) {
		this.label = label;
	}

	public Tree(Parcel in) {
		readFromParcel(in);
	}

	@Override
	public String getLabel() {
		return label;
	}

	public void readFromParcel(Parcel source) {
		this.label = source.readString();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.label);
	}
}
