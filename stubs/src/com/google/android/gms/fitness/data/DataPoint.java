// Stand-in for Google Play services' com.google.android.gms.fitness.data.DataPoint, written from
// the project's calls.
package com.google.android.gms.fitness.data;

import java.util.LinkedHashMap;

/**
 * One reading of a data source: a value for each field of its data type. Made by
 * DataSet.createDataPoint.
 */
public final class DataPoint {
	private final DataSource mDataSource;
	private final LinkedHashMap<Field, Value> mValues = new LinkedHashMap<Field, Value>();

	DataPoint(DataSource dataSource) {
		mDataSource = dataSource;
		for (Field field : dataSource.getDataType().getFields()) {
			mValues.put(field, new Value(field.format()));
		}
	}

	DataSource getDataSource() {
		return mDataSource;
	}

	/**
	 * The value of a field, to read or to set. Throws IllegalArgumentException for a field the data
	 * type does not have.
	 */
	public Value getValue(Field field) {
		Value value = mValues.get(field);
		if (value == null) {
			throw new IllegalArgumentException(field + " not a field of " + mDataSource.getDataType());
		}
		return value;
	}

	@Override
	public String toString() {
		return "DataPoint{" + mValues + "}";
	}
}
