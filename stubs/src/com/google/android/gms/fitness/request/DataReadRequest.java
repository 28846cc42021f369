// Stand-in for Google Play services' com.google.android.gms.fitness.request.DataReadRequest,
// written from the project's calls.
package com.google.android.gms.fitness.request;

import com.google.android.gms.fitness.data.DataSource;
import com.google.android.gms.fitness.data.DataType;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * A request to read fitness history: which sources to aggregate into which types, the time range,
 * and the length of the time buckets.
 */
public final class DataReadRequest {

	public static final class Builder {
		private final ArrayList<DataSource> mAggregatedSources = new ArrayList<DataSource>();
		private final ArrayList<DataType> mAggregatedTypes = new ArrayList<DataType>();
		private long mStartTimeMillis;
		private long mEndTimeMillis;
		private long mBucketDurationMillis;

		public Builder() {
		}

		/** Reads the source's data aggregated into outputType. */
		public Builder aggregate(DataSource dataSource, DataType outputType) {
			mAggregatedSources.add(dataSource);
			mAggregatedTypes.add(outputType);
			return this;
		}

		/** Groups the data into buckets of this length from the start of the range. */
		public Builder bucketByTime(int duration, TimeUnit timeUnit) {
			mBucketDurationMillis = timeUnit.toMillis(duration);
			return this;
		}

		public Builder setTimeRange(long start, long end, TimeUnit timeUnit) {
			mStartTimeMillis = timeUnit.toMillis(start);
			mEndTimeMillis = timeUnit.toMillis(end);
			return this;
		}

		public DataReadRequest build() {
			return new DataReadRequest(this);
		}
	}

	/** Kept for the read, which the Fit service does; nothing reads them here. */
	private final List<DataSource> mAggregatedSources;
	private final List<DataType> mAggregatedTypes;
	private final long mStartTimeMillis;
	private final long mEndTimeMillis;
	private final long mBucketDurationMillis;

	private DataReadRequest(Builder builder) {
		mAggregatedSources = new ArrayList<DataSource>(builder.mAggregatedSources);
		mAggregatedTypes = new ArrayList<DataType>(builder.mAggregatedTypes);
		mStartTimeMillis = builder.mStartTimeMillis;
		mEndTimeMillis = builder.mEndTimeMillis;
		mBucketDurationMillis = builder.mBucketDurationMillis;
	}
}
