/*
 * Parcelable.Creator for Tree. Instances are rebuilt through Tree's Parcel constructor, and
 * newArray returns an empty array of the requested size.
 */
package pl.polidea.apphance.common;

import android.os.Parcel;
import android.os.Parcelable;

final class TreeCreator implements Parcelable.Creator<Tree> {
	@Override
	public Tree createFromParcel(Parcel in) {
		return createTree(in);
	}

	@Override
	public Tree[] newArray(int size) {
		return createTreeArray(size);
	}

	public Tree createTree(Parcel in) {
		return new Tree(in);
	}

	public Tree[] createTreeArray(int size) {
		return new Tree[size];
	}
}
