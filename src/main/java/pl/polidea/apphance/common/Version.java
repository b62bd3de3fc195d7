/*
 * Pairs an integer version code with a version name and carries both through Parcels.
 * readFromParcel reads the int, then the string, matching the order writeToParcel writes them.
 * CREATOR delegates reconstruction to VersionCreator.
 */
package pl.polidea.apphance.common;

import android.os.Parcel;
import android.os.Parcelable;

public class Version implements Parcelable{
	private int versionCode = 0;
	/**
	 * Stays null in a no-argument instance.
	 */
	private String versionName = null;

	public static final Parcelable.Creator<Version> CREATOR = new VersionCreator();
	
	public Version() {
	}

	public Version(int versionCode, String versionName) {
		this.versionCode = versionCode;
		this.versionName = versionName;
	}

	public Version(Parcel in) {
		readFromParcel(in);
	}

	public void readFromParcel(Parcel source) {
		// The code must come before the name here, mirroring writeToParcel.
		this.versionCode = source.readInt();
		
		this.versionName = source.readString();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		
		dest.writeInt(this.versionCode);
		dest.writeString(this.versionName);
	}
	
}
