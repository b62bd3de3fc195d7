/*
 * Abstract Parcelable base holding a label field; subclasses supply getLabel.
 */
package pl.polidea.apphance.common;

import android.os.Parcelable;

abstract class TreeItem implements Parcelable{
	protected String label = null;
	protected TreeItem() {
	}
	
	public abstract String getLabel();
}
