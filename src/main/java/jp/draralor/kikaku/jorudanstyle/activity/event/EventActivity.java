/*
 * Builds the event calendar screen: a 42-cell month grid that shows, for each day, how many loaded
 * events cover it, plus a short event list. Two EventDataLoader instances run on the AsyncTask
 * thread pool. One is given the first and last day of the shown month and fills mEventItems, which
 * getEventCount scans while updateCalender paints the grid. The other is given a limit of 5 and
 * fills the list through EventAdapter. TargetDate holds the shown month; the previous and next
 * buttons move it, reset the loader range, redraw and reload. Choosing an area in the optional
 * selector sets one filter on both loaders and reloads both.
 */
package jp.draralor.kikaku.jorudanstyle.activity.event;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import jp.draralor.kikaku.jorudanstyle.R;
import jp.draralor.kikaku.jorudanstyle.common.CalendarUtil;
import jp.draralor.kikaku.jorudanstyle.common.CommonActivity;
import jp.draralor.kikaku.jorudanstyle.common.CommonUtil;
import jp.draralor.kikaku.jorudanstyle.common.JDSBuildConfig;
import jp.draralor.kikaku.jorudanstyle.common.StringUtil;
import jp.draralor.kikaku.jorudanstyle.common.UI.JDSProgressDialog;
import jp.draralor.kikaku.jorudanstyle.common.analytics.JDSTrackingManager;
import jp.draralor.kikaku.jorudanstyle.common.category.CategoryManager;

/**
 * イベントカレンダー画面を生成
 */
public class EventActivity extends CommonActivity {

    /**
     * Month loader: its range is set in onCreate and by the month buttons, and its mAreaFilter is
     * also passed to EventListActivity as "EVENT_AREA".
     */
    private EventDataLoader mEventDataLoader;
    /**
     * List loader: it is never given a date range, only the area filter and a limit of 5 set
     * before each load.
     */
    private EventDataLoader mEventDataLoaderFor2Line;
    /**
     * Replaced by an empty list when a load starts and by the loader's result when it ends; that
     * result may be null, which getEventCount counts as zero events.
     */
    private List<EventData> mEventItems;
    private List<EventData> mEventItemsFor2Line;
    private CategoryManager mCategoryManager;

    /**
     * Static, so another screen can set it; the next onRestart of this activity clears it and
     * finishes the activity.
     */
    public static boolean activityFinishFlag = false;

    /**
     * 42 cells, six weeks of seven days; CalDate, CalBtn and CalEventNum are index-aligned, so
     * index i in each names a part of the same grid cell.
     */
    int[] CalDate = {
            R.id.CalDate01,
            R.id.CalDate02,
            R.id.CalDate03,
            R.id.CalDate04,
            R.id.CalDate05,
            R.id.CalDate06,
            R.id.CalDate07,
            R.id.CalDate08,
            R.id.CalDate09,
            R.id.CalDate10,
            R.id.CalDate11,
            R.id.CalDate12,
            R.id.CalDate13,
            R.id.CalDate14,
            R.id.CalDate15,
            R.id.CalDate16,
            R.id.CalDate17,
            R.id.CalDate18,
            R.id.CalDate19,
            R.id.CalDate20,
            R.id.CalDate21,
            R.id.CalDate22,
            R.id.CalDate23,
            R.id.CalDate24,
            R.id.CalDate25,
            R.id.CalDate26,
            R.id.CalDate27,
            R.id.CalDate28,
            R.id.CalDate29,
            R.id.CalDate30,
            R.id.CalDate31,
        R.id.CalDate32,
        R.id.CalDate33,
        R.id.CalDate34,
        R.id.CalDate35,
        R.id.CalDate36,
        R.id.CalDate37,
        R.id.CalDate38,
        R.id.CalDate39,
        R.id.CalDate40,
        R.id.CalDate41,
        R.id.CalDate42
    };
    int[] CalBtn = {
            R.id.CalBtn01,
            R.id.CalBtn02,
            R.id.CalBtn03,
            R.id.CalBtn04,
            R.id.CalBtn05,
            R.id.CalBtn06,
            R.id.CalBtn07,
            R.id.CalBtn08,
            R.id.CalBtn09,
            R.id.CalBtn10,
            R.id.CalBtn11,
            R.id.CalBtn12,
            R.id.CalBtn13,
            R.id.CalBtn14,
            R.id.CalBtn15,
            R.id.CalBtn16,
            R.id.CalBtn17,
            R.id.CalBtn18,
            R.id.CalBtn19,
            R.id.CalBtn20,
            R.id.CalBtn21,
            R.id.CalBtn22,
            R.id.CalBtn23,
            R.id.CalBtn24,
            R.id.CalBtn25,
            R.id.CalBtn26,
            R.id.CalBtn27,
            R.id.CalBtn28,
            R.id.CalBtn29,
            R.id.CalBtn30,
            R.id.CalBtn31,
        R.id.CalBtn32,
        R.id.CalBtn33,
        R.id.CalBtn34,
        R.id.CalBtn35,
        R.id.CalBtn36,
        R.id.CalBtn37,
        R.id.CalBtn38,
        R.id.CalBtn39,
        R.id.CalBtn40,
        R.id.CalBtn41,
        R.id.CalBtn42
    };
    int[] CalEventNum = {
            R.id.CalEventNum01,
            R.id.CalEventNum02,
            R.id.CalEventNum03,
            R.id.CalEventNum04,
            R.id.CalEventNum05,
            R.id.CalEventNum06,
            R.id.CalEventNum07,
            R.id.CalEventNum08,
            R.id.CalEventNum09,
            R.id.CalEventNum10,
            R.id.CalEventNum11,
            R.id.CalEventNum12,
            R.id.CalEventNum13,
            R.id.CalEventNum14,
            R.id.CalEventNum15,
            R.id.CalEventNum16,
            R.id.CalEventNum17,
            R.id.CalEventNum18,
            R.id.CalEventNum19,
            R.id.CalEventNum20,
            R.id.CalEventNum21,
            R.id.CalEventNum22,
            R.id.CalEventNum23,
            R.id.CalEventNum24,
            R.id.CalEventNum25,
            R.id.CalEventNum26,
            R.id.CalEventNum27,
            R.id.CalEventNum28,
            R.id.CalEventNum29,
            R.id.CalEventNum30,
            R.id.CalEventNum31,
        R.id.CalEventNum32,
        R.id.CalEventNum33,
        R.id.CalEventNum34,
        R.id.CalEventNum35,
        R.id.CalEventNum36,
        R.id.CalEventNum37,
        R.id.CalEventNum38,
        R.id.CalEventNum39,
        R.id.CalEventNum40,
        R.id.CalEventNum41,
        R.id.CalEventNum42
    };
    /**
     * Any day within the shown month; only its year and month are used, since every use resets the
     * day to 1 or to the month's last day.
     */
    Calendar TargetDate = Calendar.getInstance();

    @SuppressLint("MissingSuperCall")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.activity_event);

        TargetDate = Calendar.getInstance();
        // The range runs from day 1 to getActualMaximum(DATE), e.g. 1 to 29 for a leap-year
        // February; clones keep TargetDate itself unchanged.
        final Calendar idFrom = (Calendar) TargetDate.clone();
        idFrom.set(Calendar.DATE, 1);
        final Calendar idTo = (Calendar) TargetDate.clone();
        idTo.set(Calendar.DATE, idTo.getActualMaximum(Calendar.DATE));

        mEventDataLoader = new EventDataLoader();
        mEventDataLoader.setFromTo(idFrom, idTo);
        mEventDataLoaderFor2Line = new EventDataLoader();
        // Draws the grid before any data arrives, so every count is empty until updateEventData's
        // onPostExecute redraws it.
        updateCalender();

        updateEventData();
        updateEventDataFor2Line();

        ImageButton ib = (ImageButton) findViewById(R.id.prev_month_button);
        ib.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //カレンダーを1か月戻す
                TargetDate.add(Calendar.MONTH, -1);

                // Calendar.add clamps the day (March 31 minus a month gives the last day of
                // February), which is harmless here because the range is rebuilt from day 1.
                final Calendar idFrom = (Calendar) TargetDate.clone();
                idFrom.set(Calendar.DATE, 1);
                final Calendar idTo = (Calendar) TargetDate.clone();
                idTo.set(Calendar.DATE, idTo.getActualMaximum(Calendar.DATE));

                // The range must be set before updateEventData, which reads it on the background
                // thread.
                mEventDataLoader.setFromTo(idFrom, idTo);

                // Redraws the new month at once, counting against whatever list is still held; the
                // reload below clears that list and redraws when its result arrives.
                updateCalender();

                //データ再取得
                updateEventData();
            }
        });

        ImageButton ib1 = (ImageButton) findViewById(R.id.next_month_button);
        ib1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //カレンダーを1か月進める
                TargetDate.add(Calendar.MONTH, 1);
                // Same range rebuild as the previous-month handler, one month forward.
                final Calendar idFrom = (Calendar) TargetDate.clone();
                idFrom.set(Calendar.DATE, 1);
                final Calendar idTo = (Calendar) TargetDate.clone();
                idTo.set(Calendar.DATE, idTo.getActualMaximum(Calendar.DATE));

                mEventDataLoader.setFromTo(idFrom, idTo);

                updateCalender();

                //データ再取得
                updateEventData();
            }
        });

        // Runs last because its selection handler calls both loaders and both update methods, so
        // all of them must already exist.
        AreaSelectInit();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Sent on every onStart, so returning from a detail or list screen reports the screen
        // again.
        JDSTrackingManager.getInstance().sendScreenName("イベントカレンダー");
    }

    @Override
    public void onRestart() {
        super.onRestart();
        // Finishes only on a restart, that is, when the user comes back to this screen after the
        // flag was set elsewhere.
        if (activityFinishFlag) {
            activityFinishFlag = false;
            finish();
        }
    }

    @SuppressLint("NewApi")
    void updateEventDataFor2Line() {
        // Set again on each call, including the reload after an area change.
        mEventDataLoaderFor2Line.setLimit(5);
        mEventItemsFor2Line = new ArrayList<EventData>();

        AsyncTask<Void, Void, String> asynctask = new AsyncTask<Void, Void, String>() {
            @Override
            protected void onPreExecute() {
            }

            @Override
            protected String doInBackground(Void... params) {
                // Assigned on the worker thread and read only after onPostExecute hands control
                // back to the UI thread.
                mEventItemsFor2Line = mEventDataLoaderFor2Line.doLoadEvent(getApplicationContext());
                return null;
            }

            @Override
            protected void onPostExecute(String result) {
                try {
                    applayEvent2LineList();
                } catch (Exception e) {
                }
            }
        };
        asynctask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    void applayEvent2LineList() {
        // A null result, or an empty one, becomes a single blank EventData; its empty ItemId makes
        // EventAdapter show the no-contents row and makes a tap on it do nothing.
        if (mEventItemsFor2Line == null) mEventItemsFor2Line = new ArrayList<EventData>();
        if (CommonUtil.isListEmpty(mEventItemsFor2Line)) mEventItemsFor2Line.add(new EventData());
        EventAdapter la = new EventAdapter(this, 0, mEventItemsFor2Line);
        ListView lv = (ListView) findViewById(R.id.event_new_2line_list_view);
        lv.setVisibility(View.VISIBLE);
        lv.setAdapter(la);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Rows come from mEventItemsFor2Line through the adapter, so the blank placeholder
                // reaches this check too.
                EventData ld = (EventData) parent.getItemAtPosition(position);
                if(StringUtil.isEmpty(ld.ItemId)) return;
                final Intent intent = new Intent(EventActivity.this, EventDetailActivity.class);
                intent.putExtra("ITEM_ID", ld.ItemId);
                // The article ID is the only extra passed to EventDetailActivity.
                startActivityOneshotIfNeed(intent);
                overridePendingTransition(R.animator.slide_in_right, R.animator.slide_out_left);
            }
        });
        // Recomputes the ListView height after the adapter is set, so the rows are measured.
        CommonUtil.updateListViewHeight(lv, la);
    }

    /**
     * カレンダーのデータをWEBから取得する
     */
    @SuppressLint("NewApi")
    void updateEventData() {
        //テーブルをクリア
        mEventItems = new ArrayList<EventData>();

        // The dialog is created in onPreExecute on the UI thread and is held by this task only, so
        // concurrent loads each show and dismiss their own dialog.
        AsyncTask<Void, Void, String> asynctask = new AsyncTask<Void, Void, String>() {
            JDSProgressDialog dialog;

            @Override
            protected void onPreExecute() {
                dialog = new JDSProgressDialog(EventActivity.this, true);
                dialog.show();
            }

            @Override
            protected String doInBackground(Void... params) {
                // The month load uses a limit of 0, unlike the 5 used by the list loader.
                mEventDataLoader.setLimit(0);
                mEventItems = mEventDataLoader.doLoadEvent(getApplicationContext());
                return null;
            }

            @Override
            protected void onPostExecute(String result) {
                try{
                    // Redraws only while the dialog is still showing, then dismisses it;
                    // exceptions from either step are caught and dropped.
                    if (dialog.isShowing()) {
                        updateCalender();
                    }
                    dialog.dismiss();

                    // A null result from doLoadEvent is shown to the user as a network-error
                    // toast, and getEventCount then counts zero for every day.
                    if (mEventItems == null) {
                        Toast.makeText(EventActivity.this, R.string.err_msg_network_error, Toast.LENGTH_SHORT).show();
                    }
                }catch(Exception e) {
                }
            }
        };
        asynctask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * 指定されたcalendarの日付にあるイベント数を取得する
     * @param date イベント数を調べたい日付
     * @return イベント数
     */
    int getEventCount(Calendar date) {
        // Example: an event with StartDate on the 3rd and EndDate on the 5th, both at the same
        // time of day as date, is counted for the 3rd, 4th and 5th.
        int EventCount = 0;
        if (mEventItems == null) return EventCount;

        for (EventData e : mEventItems) {
            // Events with a missing start or end date are skipped rather than counted.
            if (e.StartDate == null || e.EndDate == null) continue;

            // Both bounds are inclusive, and compareTo compares exact instants, including the time
            // of day.
            if (e.StartDate.compareTo(date) <= 0 && e.EndDate.compareTo(date) >= 0) {
                EventCount++;
            }
        }
        return EventCount;
    }

    void updateCalender() {
        // Works on a copy pinned to day 1 at trimmed time, so the TargetDate field is left
        // unchanged.
        final Calendar targetMonth = (Calendar) TargetDate.clone();
        // Stays -1 unless the shown month is the current month, so no cell matches it.
        int todayDay = -1;

        targetMonth.set(Calendar.DATE, 1);
        CalendarUtil.trimTime(targetMonth);

        //今日が何日か調べる
        Calendar now = Calendar.getInstance();
        if (now.get(Calendar.YEAR) == targetMonth.get(Calendar.YEAR) &&
                now.get(Calendar.MONTH) == targetMonth.get(Calendar.MONTH)) {
            todayDay = now.get(Calendar.DATE);
        }

        //ボタンの表示中の月
        Button meb = (Button) findViewById(R.id.month_event_button);
        // The pattern comes from a string resource; Locale.ENGLISH fixes month and day names to
        // English.
        SimpleDateFormat dateFormat = new SimpleDateFormat(getString(R.string.event_YM_format), Locale.ENGLISH);
        meb.setText(dateFormat.format(targetMonth.getTime()));
        // Captured per redraw, so the month button always opens the month that was on screen when
        // it was drawn.
        final Calendar monthFrom = (Calendar) targetMonth.clone();
        monthFrom.set(Calendar.DATE, 1);
        final Calendar monthTo = (Calendar) targetMonth.clone();
        monthTo.set(Calendar.DATE, targetMonth.getActualMaximum(Calendar.DATE));

        meb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Intent intent = new Intent(EventActivity.this, EventListActivity.class);
                intent.putExtra("EVENT_FROM", monthFrom.getTimeInMillis());
                intent.putExtra("EVENT_TO", monthTo.getTimeInMillis());
                intent.putExtra("EVENT_AREA", mEventDataLoader.mAreaFilter);
                startActivityOneshotIfNeed(intent);
                overridePendingTransition(R.animator.slide_in_right, R.animator.slide_out_left);
            }
        });

        int textColor = getResources().getColor(R.color.color_text);
        int whiteTextColor = getResources().getColor(R.color.color_white);
        // DAY_OF_WEEK is 1 for Sunday, so the offset is the count of blank cells before day 1; a
        // month starting on a Wednesday (4) gives 3.
        int dateoffset = targetMonth.get(Calendar.DAY_OF_WEEK) - 1;
        // Zero-based last day: 30 for a 31-day month.
        int dateMax = targetMonth.getActualMaximum(Calendar.DATE) - 1;

        for (int i = 0; i < 42; i++) {
            TextView caldate = (TextView) findViewById(CalDate[i]);
            Button calbutton = (Button) findViewById(CalBtn[i]);
            TextView caleventnum = (TextView) findViewById(CalEventNum[i]);

            // Example: with offset 3 and dateMax 30, cells 3 to 33 show days 1 to 31 (cell 3 gives
            // 3 - 3 + 1 = 1), and all other cells are blank.
            if (dateoffset <= i && dateoffset + dateMax >= i) {
                int thisDate = i - dateoffset + 1;
                caldate.setText(String.valueOf(thisDate));

                // A separate final Calendar for each cell, so each click listener keeps its own
                // day.
                final Calendar thisCal = (Calendar) targetMonth.clone();
                thisCal.set(Calendar.DATE, thisDate);
                CalendarUtil.trimTime(thisCal);

                int eventNum = getEventCount(thisCal);
                // Only days with at least one event get a count label and a tap handler; other
                // days have their listener cleared, because cells are reused for each month.
                if (eventNum > 0) {
                    caleventnum.setText("(" + eventNum + ")");
                    calbutton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            final Intent intent = new Intent(EventActivity.this, EventListActivity.class);
                            // The same instant is passed as both from and to, so the list screen
                            // gets a single-day range.
                            intent.putExtra("EVENT_FROM", thisCal.getTimeInMillis());
                            intent.putExtra("EVENT_TO", thisCal.getTimeInMillis());
                            intent.putExtra("EVENT_AREA", mEventDataLoader.mAreaFilter);
                            startActivityOneshotIfNeed(intent);
                            overridePendingTransition(R.animator.slide_in_right, R.animator.slide_out_left);
                        }
                    });
                } else {
                    caleventnum.setText("");
                    calbutton.setOnClickListener(null);
                }
                // Reset before the today check, since a cell may have been selected for a
                // different month.
                calbutton.setSelected(false);

                boolean isToday = false;
                if (todayDay == thisDate) {
                    calbutton.setSelected(true);
                    isToday = true;
                }
                calbutton.setEnabled(true);

                CommonUtil.DayType dayType = CommonUtil.getDayType(thisCal);

                // Sundays share the holiday background; the bold variant replaces the background
                // set just before it for today's cell.
                if(dayType == CommonUtil.DayType.Holiday || dayType == CommonUtil.DayType.Sunday) {
                    calbutton.setBackgroundResource(R.drawable.cal_button_background_holiday);
                    if (isToday)calbutton.setBackgroundResource(R.drawable.cal_button_background_holiday_bold);
                    caldate.setTextColor(whiteTextColor);
                    caleventnum.setTextColor(whiteTextColor);
                } else if (dayType == CommonUtil.DayType.Saturday) {
                    calbutton.setBackgroundResource(R.drawable.cal_button_background_saturday);
                    if (isToday)calbutton.setBackgroundResource(R.drawable.cal_button_background_saturday_bold);
                    caldate.setTextColor(whiteTextColor);
                    caleventnum.setTextColor(whiteTextColor);
                } else {
                    calbutton.setBackgroundResource(R.drawable.cal_button_background);
                    if (isToday)calbutton.setBackgroundResource(R.drawable.cal_button_background_bold);
                    caldate.setTextColor(textColor);
                    caleventnum.setTextColor(textColor);
                }
            } else {
                // Cells outside the month are blanked and disabled, so a listener left over from
                // an earlier month cannot fire.
                caldate.setText("");
                calbutton.setEnabled(false);
                calbutton.setSelected(false);
                caleventnum.setText("");
                calbutton.setBackgroundResource(R.drawable.cal_button_background);
            }
        }
    }

    /**
     * 都道府県選択のボタン、ダイアログの初期化. 都道府県選択ができない時は選択肢を非表示
     */
    private void AreaSelectInit() {
        // Without this build setting the selector stays hidden and no filter is ever set.
        if (JDSBuildConfig.isEnableEventSelectArea()) {
            findViewById(R.id.layout_selectbutton).setVisibility(View.VISIBLE);

            mCategoryManager = new CategoryManager(this);

            // Single selection is the default; the build setting switches it to multiple
            // selection.
            mCategoryManager.SelectedMapSetMode(CategoryManager.SelectMode.Single);
            if(JDSBuildConfig.isEnableLandmarkMultiCategory()) {
                mCategoryManager.SelectedMapSetMode(CategoryManager.SelectMode.Multi);
            }

            mCategoryManager.setOnCategorySelect(new CategoryManager.OnCategorySelect() {
                /**
                 * 選択が行われた後のハンドラ
                 */
                @Override
                public void OnSelect(int category, CategoryManager.CodeAndName ca) {
                    // Only category 1 selections act; any other category falls through the switch
                    // without effect.
                    switch (category) {
                        case 1:
                            // Selected codes are joined with commas, and the same filter goes to
                            // both loaders before both reload.
                            String filter = mCategoryManager.SelectedMapJoinedString(1, ",");
                            mEventDataLoader.setAreaFilter(filter);
                            mEventDataLoaderFor2Line.setAreaFilter(filter);

                            updateEventData();
                            updateEventDataFor2Line();
                            break;
                    }
                }
            });

            // ボタンの設定
            ImageButton button = (ImageButton) findViewById(R.id.button_select_area);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens category 1, the one the handler above acts on.
                    mCategoryManager.ShowCategory(1, EventActivity.this, false);
                }
            });

            // 初期値設定
            mCategoryManager.ShowCategory(0, this, false);
        }
    }

}
