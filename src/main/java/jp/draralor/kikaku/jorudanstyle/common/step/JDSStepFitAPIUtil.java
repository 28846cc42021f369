/*
 * Builds a Google Fit history read for daily step totals and turns its buckets into the same
 * date/count maps that JDSStepDataManager stores. dataReadRequest describes an aggregated read
 * over a time range; a result read with such a request is handed to dataReadResult2Steps, which
 * yields one map per daily bucket that has data sets, in the order the result lists them.
 */
package jp.draralor.kikaku.jorudanstyle.common.step;

import com.google.android.gms.fitness.data.Bucket;
import com.google.android.gms.fitness.data.DataPoint;
import com.google.android.gms.fitness.data.DataSet;
import com.google.android.gms.fitness.data.DataSource;
import com.google.android.gms.fitness.data.DataType;
import com.google.android.gms.fitness.data.Field;
import com.google.android.gms.fitness.data.Value;
import com.google.android.gms.fitness.request.DataReadRequest;
import com.google.android.gms.fitness.result.DataReadResult;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import jp.draralor.kikaku.jorudanstyle.common.CalendarUtil;
import jp.draralor.kikaku.jorudanstyle.common.CommonUtil;
import jp.draralor.kikaku.jorudanstyle.common.LogManager;

/**
 *
 * GoogleFitAPIで歩数を取得するためのユーティリティ<br>
 */
public class JDSStepFitAPIUtil {

    // DataReadRequest
    public static DataReadRequest dataReadRequest(Calendar calStart, Calendar calEnd) {

        long startTime = calStart.getTimeInMillis();
        long endTime = calEnd.getTimeInMillis();

        // The locale's default date format is used only for this log line; stored dates go through
        // CalendarUtil.stringNoLocalize.
        java.text.DateFormat dateFormat = java.text.DateFormat.getDateInstance();
        LogManager.i("start[" + dateFormat.format(startTime) +"] end[" + dateFormat.format(endTime) +"]");

        // Reads the derived estimated_steps stream owned by Google Play services, aggregated into
        // step count deltas.
        DataSource ESTIMATED_STEP_DELTAS = new DataSource.Builder()
                .setAppPackageName("com.google.android.gms")
                .setDataType(DataType.TYPE_STEP_COUNT_DELTA)
                .setType(DataSource.TYPE_DERIVED)
                .setStreamName("estimated_steps")
                .build();

        // Results come back as one bucket per day of the range, each summing the step deltas for
        // that day.
        DataReadRequest readRequest = new DataReadRequest.Builder()
                // 推定歩数を日ごとの歩数に集計する
                .aggregate(ESTIMATED_STEP_DELTAS, DataType.AGGREGATE_STEP_COUNT_DELTA)
                // Analogous to a "Group By" in SQL, defines how data should be aggregated.
                .bucketByTime(1, TimeUnit.DAYS)
                .setTimeRange(startTime, endTime, TimeUnit.MILLISECONDS)
                .build();

        return readRequest;
    }

    // DataReadResult to steps
    public static List<HashMap<String, String>> dataReadResult2Steps(DataReadResult dataReadResult) {

        List<HashMap<String, String>> res = new ArrayList<>();

        // Null or bucket-less results yield an empty list, never null.
        if (dataReadResult == null) {
            LogManager.e("dataReadResult is null.");
            return res;
        }

        List<Bucket> buckets;
        buckets = dataReadResult.getBuckets();

        if (CommonUtil.isListEmpty(buckets)) {
            LogManager.e("buckets is empty.");
            return res;
        }

        LogManager.i("bucket size[" + buckets.size() + "]");

        for (Bucket bucket : buckets) {
            if (bucket == null) {
                continue;
            }

            long timeStart = bucket.getStartTime(TimeUnit.MILLISECONDS);
            Calendar startCal = Calendar.getInstance();
            startCal.setTimeInMillis(timeStart);
            // The bucket's start time, formatted with stringNoLocalize, becomes the date key,
            // matching the format JDSStepDataManager compares against.
            String startTimeStr = CalendarUtil.stringNoLocalize(startCal);

            List<DataSet> dataSets = bucket.getDataSets();
            // A bucket with no data sets produces no entry, so days can be missing from the
            // returned list.
            if (CommonUtil.isListEmpty(dataSets)) {
                LogManager.e("dataSets is empty.");
                continue;
            }

            int step = 0;
            // Sums the step field of every data point across all data sets in the bucket; points
            // of 1200 and 300 give "1500".
            for (DataSet dataSet : dataSets) {
                for (DataPoint dp : dataSet.getDataPoints()) {
                    Value value = dp.getValue(Field.FIELD_STEPS);
                    step += value.asInt();
                }
            }

            HashMap<String, String> map = new HashMap<>();
            map.put(JDSStepDataManager.KEY_DATE, startTimeStr);
            map.put(JDSStepDataManager.KEY_COUNT, String.valueOf(step));

            LogManager.d("DATE[" + map.get(JDSStepDataManager.KEY_DATE) + "] COUNT[" + map.get(JDSStepDataManager.KEY_COUNT) + "]");

            res.add(map);
        }
        return res;
    }
}
