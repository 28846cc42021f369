// Stand-in for Google Play services' com.google.android.gms.fitness.data.Value, written from the
// project's calls.
package com.google.android.gms.fitness.data;

/**
 * The value of one field of a data point; unset until a setter is called.
 */
public final class Value {
	private final int mFormat;
	private boolean mSet;
	private int mInt;

	Value(int format) {
		mFormat = format;
	}

	/** Throws IllegalStateException for a field that is not an integer, as the real class does. */
	public int asInt() {
		if (mFormat != Field.FORMAT_INT32) {
			throw new IllegalStateException("Value is not in int format");
		}
		return mInt;
	}

	public void setInt(int value) {
		if (mFormat != Field.FORMAT_INT32) {
			throw new IllegalStateException("Attempting to set an int value to a field that is not in INT32 format.");
		}
		mSet = true;
		mInt = value;
	}

	@Override
	public String toString() {
		return mSet ? String.valueOf(mInt) : "unset";
	}
}
