/*
 * Checks how DebugInfo, Version and Tree write to Robolectric's Parcel. write() serializes an item
 * and rewinds the parcel so it can be read from the start. One test reads DebugInfo's fields back
 * in the order they were written, and the other checks that reading an item back and writing it
 * again gives identical bytes.
 */
package pl.polidea.apphance.common;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.IOException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ApphanceParcelTest {

	private static Parcel write(Parcelable item) {
		Parcel parcel = Parcel.obtain();
		item.writeToParcel(parcel, 0);
		// Without the rewind, reads would start after the written data and return defaults.
		parcel.setDataPosition(0);
		return parcel;
	}

	private static <T extends Parcelable> void roundTrip(T item, Parcelable.Creator<T> creator) {
		Parcel parcel = write(item);
		// Comparing marshalled bytes catches any field the creator reads differently from how
		// writeToParcel wrote it.
		assertArrayEquals(parcel.marshall(), write(creator.createFromParcel(parcel)).marshall());
	}

	@Test
	public void debugInfoFromThrowableListsCause() {
		IOException cause = new IOException("inner");
		cause.setStackTrace(new StackTraceElement[] {new StackTraceElement("x.Inner", "run", "Inner.java", 7)});
		Exception outer = new IllegalStateException("outer", cause);
		outer.setStackTrace(new StackTraceElement[] {new StackTraceElement("x.Outer", "go", "Outer.java", 3)});

		Parcel parcel = write(DebugInfo.fromThrowable(outer));
		// The trace is written first: each frame as class.method (file:line) ending in a newline,
		// then for a cause a "--- caused by <class> (<message>)" line followed by its frames.
		assertEquals("x.Outer.go (Outer.java:3)\n--- caused by java.io.IOException (inner)\nx.Inner.run (Inner.java:7)\n",
				parcel.readString());
		// After the trace come the top frame's file name, line number and class-qualified method,
		// in that order.
		assertEquals("Outer.java", parcel.readString());
		assertEquals(3, parcel.readInt());
		assertEquals("x.Outer.go", parcel.readString());

		// An empty stack trace is written as the text "(empty)".
		assertEquals("(empty)", write(DebugInfo.fromStackTrace(new StackTraceElement[0])).readString());

		// a throwable without frames still records its cause
		outer.setStackTrace(new StackTraceElement[0]);
		// With no frames of its own, the trace starts directly with the cause line.
		assertEquals("--- caused by java.io.IOException (inner)\nx.Inner.run (Inner.java:7)\n",
				write(DebugInfo.fromThrowable(outer)).readString());
	}

	@Test
	public void parcelRoundTripGivesSameBytes() {
		roundTrip(DebugInfo.fromThrowable(new RuntimeException("boom")), DebugInfo.CREATOR);
		roundTrip(new Version(12, "1.2"), Version.CREATOR);
		roundTrip(new Tree("root"), Tree.CREATOR);
	}
}
