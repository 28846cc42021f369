// Stand-in for Google Play services' com.google.android.gms.fitness.data.Field, written from the
// project's calls.
package com.google.android.gms.fitness.data;

/**
 * One field of a fitness data type: a name and a value format.
 */
public final class Field {
	public static final int FORMAT_INT32 = 1;

	public static final Field FIELD_STEPS = new Field("steps", FORMAT_INT32);

	private final String mName;
	private final int mFormat;

	private Field(String name, int format) {
		mName = name;
		mFormat = format;
	}

	int format() {
		return mFormat;
	}

	@Override
	public String toString() {
		return mName;
	}
}
