// Stand-in for Google Play services' com.google.android.gms.fitness.result.DataReadResult, written
// from the project's calls.
package com.google.android.gms.fitness.result;

import com.google.android.gms.fitness.data.Bucket;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The answer to a DataReadRequest: the buckets it was given (none unless given).
 */
public final class DataReadResult {
	private final List<Bucket> mBuckets;

	public DataReadResult(List<Bucket> buckets) {
		mBuckets = Collections.unmodifiableList(new ArrayList<Bucket>(buckets));
	}

	public List<Bucket> getBuckets() {
		return mBuckets;
	}
}
