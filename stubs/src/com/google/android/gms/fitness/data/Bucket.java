// Stand-in for Google Play services' com.google.android.gms.fitness.data.Bucket, written from the
// project's calls.
package com.google.android.gms.fitness.data;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * The data sets of one time bucket of an aggregated read.
 */
public final class Bucket {
	private final long mStartTimeMillis;
	private final long mEndTimeMillis;
	private final List<DataSet> mDataSets;

	/** Made by the read that fills the bucket (and by tests). */
	public Bucket(long startTimeMillis, long endTimeMillis, List<DataSet> dataSets) {
		mStartTimeMillis = startTimeMillis;
		mEndTimeMillis = endTimeMillis;
		mDataSets = Collections.unmodifiableList(new ArrayList<DataSet>(dataSets));
	}

	public long getStartTime(TimeUnit timeUnit) {
		return timeUnit.convert(mStartTimeMillis, TimeUnit.MILLISECONDS);
	}

	public List<DataSet> getDataSets() {
		return mDataSets;
	}
}
