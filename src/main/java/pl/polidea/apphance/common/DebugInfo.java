/*
 * Carries a crash or log location (file name, line number, method and a text stack trace) across
 * Android Parcels. The static factories build it from a plain message, a throwable with its cause
 * chain, or a bare frame array, and share formatStackTrace to render frames as text. writeToParcel
 * and readFromParcel must keep the same field order: stack trace, file name, line, method. CREATOR
 * rebuilds instances through the Parcel constructor.
 */
package pl.polidea.apphance.common;

import android.os.Parcel;
import android.os.Parcelable;

public class DebugInfo implements Parcelable{
	private String stackTrace = "";
	private String fileName = "";
	private int lineNumber = 0;
	private String methodName = "";

	public static final Parcelable.Creator<DebugInfo> CREATOR = new DebugInfoCreator();
	
	public DebugInfo() {
	}

	public DebugInfo(Parcel in) {
		readFromParcel(in);
	}

	public DebugInfo(String fileName, int lineNumber, String methodName, String stackTrace) {
		this.fileName = fileName;
		this.lineNumber = lineNumber;
		this.methodName = methodName;
		this.stackTrace = stackTrace;
	}

	/**
	 * Only the stack trace text is set; the message is stored as given, even if null.
	 */
	public static DebugInfo fromMessage(String message) {
		DebugInfo result = new DebugInfo();
		result.stackTrace = message;

		return result;
	}

	public static DebugInfo fromThrowable(Throwable t) {
		// File, line and method come from the top frame of the outermost throwable only; without
		// frames they stay empty and the line 0.
		String fileName = "";
		int lineNumber = 0;
		String methodName = "";
		if (t.getStackTrace().length > 0) {
			StackTraceElement top = t.getStackTrace()[0];

			fileName = top.getFileName();
			lineNumber = top.getLineNumber();
			methodName = top.getClassName() + "." + top.getMethodName();
		}

		StringBuilder stackTrace = new StringBuilder();

		// Walks the cause chain until getCause returns null. Each throwable's frames are followed
		// by a "--- caused by Class (message)" header for the next cause. For one outer exception
		// with one cause, the text is: outer frames, then the header, then the cause's frames. The
		// outermost throwable's own class and message are not written.
		Throwable cause = t;
		while (cause != null) {
			StackTraceElement[] frames = cause.getStackTrace();
			stackTrace.append(formatStackTrace(frames));

			if (cause.getCause() != null) {
				Throwable ex = cause.getCause();
				stackTrace.append("--- caused by " + ex.getClass().getName() + " (" + ex.getMessage() + ")\n");
			}

			cause = cause.getCause();
		}

		return new DebugInfo(fileName, lineNumber, methodName, stackTrace.toString());
	}
	
	/**
	 * A null array gives null. An empty array gives "(empty)" as the trace with no location.
	 * Otherwise the location comes from element 0.
	 */
	public static DebugInfo fromStackTrace(StackTraceElement[] stackTrace) {
		DebugInfo debugInfo = null;
		if (stackTrace == null) {
			debugInfo = null;
		} else if (stackTrace.length == 0) {
			debugInfo = DebugInfo.fromMessage("(empty)");
		} else {
			StackTraceElement top = stackTrace[0];

			String fileName = top.getFileName();
			int lineNumber = top.getLineNumber();
			String methodName = top.getClassName() + "." + top.getMethodName();

			debugInfo = new DebugInfo(fileName, lineNumber, methodName, formatStackTrace(stackTrace));
		}
		return debugInfo;
	}

	private static String formatStackTrace(StackTraceElement[] stackTrace) {

		String result = null;
		if (stackTrace == null) {
			result = null;
		} else {
			StringBuilder sb = new StringBuilder();

			for (StackTraceElement element : stackTrace) {
				sb.append(element.getClassName() + "." + element.getMethodName());
				sb.append(" (" + element.getFileName() + ":" + element.getLineNumber() + ")");
				sb.append("\n");
			}

			result = sb.toString();
		}

		return result;
	}

	public void readFromParcel(Parcel source) {
		// The read order must match writeToParcel exactly, or fields would be filled from the
		// wrong slots.
		this.stackTrace = source.readString();
		
		this.fileName = source.readString();
		this.lineNumber = source.readInt();
		this.methodName = source.readString();
		
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.stackTrace);
		
		dest.writeString(this.fileName);
		dest.writeInt(this.lineNumber);
		dest.writeString(this.methodName);
	}
	
}
