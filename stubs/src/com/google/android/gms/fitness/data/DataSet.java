// Stand-in for Google Play services' com.google.android.gms.fitness.data.DataSet, written from the
// project's calls.
package com.google.android.gms.fitness.data;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The data points of one data source.
 */
public final class DataSet {
	private final DataSource mDataSource;
	private final ArrayList<DataPoint> mDataPoints = new ArrayList<DataPoint>();

	private DataSet(DataSource dataSource) {
		mDataSource = dataSource;
	}

	public static DataSet create(DataSource dataSource) {
		return new DataSet(dataSource);
	}

	/** A new point of this set's source, not yet in the set (see add). */
	public DataPoint createDataPoint() {
		return new DataPoint(mDataSource);
	}

	/** Throws IllegalArgumentException for a point of another source. */
	public void add(DataPoint dataPoint) {
		if (dataPoint.getDataSource() != mDataSource) {
			throw new IllegalArgumentException("Conflicting data sources found");
		}
		mDataPoints.add(dataPoint);
	}

	public List<DataPoint> getDataPoints() {
		return Collections.unmodifiableList(mDataPoints);
	}
}
