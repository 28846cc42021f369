// Stand-in for Google Play services' com.google.android.gms.fitness.data.DataType, written from the
// project's calls.
package com.google.android.gms.fitness.data;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * A kind of fitness data and the fields each of its points has.
 */
public final class DataType {
	/** Steps taken since the previous point. */
	public static final DataType TYPE_STEP_COUNT_DELTA = new DataType("com.google.step_count.delta", Field.FIELD_STEPS);
	/** Step deltas summed over a bucket: the same type. */
	public static final DataType AGGREGATE_STEP_COUNT_DELTA = TYPE_STEP_COUNT_DELTA;

	private final String mName;
	private final List<Field> mFields;

	private DataType(String name, Field... fields) {
		mName = name;
		mFields = Collections.unmodifiableList(Arrays.asList(fields));
	}

	String getName() {
		return mName;
	}

	List<Field> getFields() {
		return mFields;
	}

	@Override
	public String toString() {
		return "DataType{" + mName + mFields + "}";
	}
}
