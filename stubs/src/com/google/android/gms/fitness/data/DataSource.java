// Stand-in for Google Play services' com.google.android.gms.fitness.data.DataSource, written from
// the project's calls.
package com.google.android.gms.fitness.data;

/**
 * Where fitness data comes from: the data type, raw or derived, the publishing app's package and a
 * stream name.
 */
public final class DataSource {
	public static final int TYPE_RAW = 0;
	public static final int TYPE_DERIVED = 1;

	public static final class Builder {
		private DataType mDataType;
		private int mType = -1;
		private String mAppPackageName;
		private String mStreamName = "";

		public Builder() {
		}

		public Builder setDataType(DataType dataType) {
			mDataType = dataType;
			return this;
		}

		/** TYPE_RAW or TYPE_DERIVED */
		public Builder setType(int type) {
			mType = type;
			return this;
		}

		public Builder setAppPackageName(String packageName) {
			mAppPackageName = packageName;
			return this;
		}

		public Builder setStreamName(String streamName) {
			mStreamName = streamName;
			return this;
		}

		/** Throws IllegalStateException without a data type or a type, as the real builder does. */
		public DataSource build() {
			if (mDataType == null) {
				throw new IllegalStateException("Must set data type");
			}
			if (mType < 0) {
				throw new IllegalStateException("Must set data source type");
			}
			return new DataSource(this);
		}
	}

	private final DataType mDataType;
	private final int mType;
	private final String mAppPackageName;
	private final String mStreamName;

	private DataSource(Builder builder) {
		mDataType = builder.mDataType;
		mType = builder.mType;
		mAppPackageName = builder.mAppPackageName;
		mStreamName = builder.mStreamName;
	}

	DataType getDataType() {
		return mDataType;
	}

	/** Like "derived:com.google.step_count.delta:com.google.android.gms:estimated_steps". */
	String getStreamIdentifier() {
		return (mType == TYPE_RAW ? "raw" : "derived") + ":" + mDataType.getName()
				+ (mAppPackageName != null ? ":" + mAppPackageName : "") + (mStreamName.length() > 0 ? ":" + mStreamName : "");
	}

	@Override
	public String toString() {
		return "DataSource{" + getStreamIdentifier() + "}";
	}
}
