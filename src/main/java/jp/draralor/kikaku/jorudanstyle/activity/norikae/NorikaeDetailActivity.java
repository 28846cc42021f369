/*
 * Shows one route of a transfer search result as a detail list and lets the user step through the
 * other routes. onCreate reads the route set from a static field on NorikaeMapActivity and the
 * starting index from the "NUM" extra. startGetRoute then fetches the chosen route off the main
 * thread; on success applayRoute fills the time, fare and title labels, and
 * applayNorikaeDetailList builds a fresh adapter for one of two list views. mCurRouteNo is shared
 * by the next and previous buttons, the fetch and the back buttons, which return it as the "NUM"
 * result. A row tap opens a timetable and stores a key that the later diagram load callback hands
 * back.
 */
package jp.draralor.kikaku.jorudanstyle.activity.norikae;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import jp.draralor.kikaku.jorudanstyle.R;
import jp.draralor.kikaku.jorudanstyle.common.CommonActivity;
import jp.draralor.kikaku.jorudanstyle.common.CommonUtil;
import jp.draralor.kikaku.jorudanstyle.common.JDSBuildConfig;
import jp.draralor.kikaku.jorudanstyle.common.LogManager;
import jp.draralor.kikaku.jorudanstyle.common.StringUtil;
import jp.draralor.kikaku.jorudanstyle.common.UI.JDSProgressDialog;
import jp.draralor.kikaku.jorudanstyle.common.analytics.JDSTrackingManager;
import jp.draralor.kikaku.jorudanstyle.common.norikae.JDSNorikaeRouteResult;
import jp.draralor.kikaku.jorudanstyle.common.norikae.NorikaeRouteFinder;
import jp.draralor.kikaku.jorudanstyle.common.norikae.diagram.DiagramData;
import jp.draralor.kikaku.jorudanstyle.common.norikae.diagram.DiagramDataLoader;
import jp.draralor.kikaku.jorudanstyle.common.norikae.diagram.DiagramDataTotal;

@SuppressLint("NewApi")
public class NorikaeDetailActivity extends CommonActivity implements
        AdapterView.OnItemClickListener, DiagramDataLoader.OnLoadCompleteListener,
        NorikaeTimetableDialogFragment.OnItemClickListener
{
    /**
     * Replaced by a new adapter for every displayed route, and null until the first route is
     * applied.
     */
    public NorikaeDetailAdapter listViewAdapter;
    private NorikaeRouteFinder mNorikaeRoute;
    /**
     * Written by the background task and read on the main thread. It is null until a fetch
     * succeeds.
     */
    private JDSNorikaeRouteResult mRouteResult;
    /**
     * Zero-based index into the route set; the title shows it one-based.
     */
    private int mCurRouteNo = 0;
    /**
     * Set by TimetableOpen on a row tap and passed back in onLoadComplete, so a tap must come
     * before the load callback uses it.
     */
    public String mTimetableKey;

    @SuppressLint("MissingSuperCall")
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState, R.layout.activity_norikae_detail);

        // ルートの取出し
        this.mNorikaeRoute = NorikaeMapActivity.sNorikaeRouteFroDetail;

        // Extraの取出し
        Bundle extras = getIntent().getExtras();

        // 引数のチェック
        if (extras == null || mNorikaeRoute == null || extras.containsKey("NUM") == false) {
            finish();
            return;
        }

        // ルート番号の取出し
        this.mCurRouteNo = extras.getInt("NUM", 0);

        // 戻るOnClickListener
        View.OnClickListener backToNorikaeMapOnClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                //戻る
                Intent result_intent = new Intent();
                // The caller receives the index the user ended on, which can differ from the one
                // it passed in because next and previous change it.
                result_intent.putExtra("NUM", mCurRouteNo);
                setResult(Activity.RESULT_OK,result_intent);
                finish();
            }
        };

        ImageButton mImageButtonMap = (ImageButton) findViewById(R.id.imageButtonNorikaeMap);
        mImageButtonMap.setOnClickListener(backToNorikaeMapOnClickListener);

        ImageButton backImageButtonMap = (ImageButton) findViewById(R.id.button_global_back);
        backImageButtonMap.setOnClickListener(backToNorikaeMapOnClickListener);
        
        ImageButton mImageButtonNext = (ImageButton) findViewById(R.id.imageButtonNorikaeNext);
        mImageButtonNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0)
            {
                // The pre-increment also writes the field, but roundInt's result replaces it.
                // roundInt is given the range 0..ResultCount()-1, so with 3 routes that is 0..2.
                // Each press starts a new fetch.
                mCurRouteNo = CommonUtil.roundInt(++mCurRouteNo, 0, mNorikaeRoute.ResultCount() - 1);
                startGetRoute();
            }
        });

        //地図
        if (getResources().getBoolean(R.bool.enable_route_backbutton)) {
            //地図
            findViewById(R.id.imageButtonNorikaeMap).setPadding(CommonUtil.DPToPX(this, 10), CommonUtil.DPToPX(this, 10), CommonUtil.DPToPX(this, 10), CommonUtil.DPToPX(this, 10));
            ViewGroup.MarginLayoutParams lp1 = (ViewGroup.MarginLayoutParams) findViewById(R.id.imageButtonNorikaeMap).getLayoutParams();
            lp1.setMargins(0, CommonUtil.DPToPX(this, 10), CommonUtil.DPToPX(this, 6), CommonUtil.DPToPX(this, 10));
            //<
            ViewGroup.MarginLayoutParams lp2 = (ViewGroup.MarginLayoutParams) findViewById(R.id.imageButtonNorikaeBefore).getLayoutParams();
            lp2.setMargins(0, CommonUtil.DPToPX(this, 10), CommonUtil.DPToPX(this, 6), CommonUtil.DPToPX(this, 10));
            //>
            ViewGroup.MarginLayoutParams lp3 = (ViewGroup.MarginLayoutParams) findViewById(R.id.imageButtonNorikaeNext).getLayoutParams();
            lp3.setMargins(0, CommonUtil.DPToPX(this, 10), CommonUtil.DPToPX(this, 6), CommonUtil.DPToPX(this, 10));
            // The previous button is only shown and wired when enable_route_backbutton is true;
            // otherwise only next moves between routes.
            findViewById(R.id.imageButtonNorikaeBefore).setVisibility(View.VISIBLE);
            findViewById(R.id.imageButtonNorikaeBefore).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0)
                {
                    mCurRouteNo = CommonUtil.roundInt(--mCurRouteNo, 0, mNorikaeRoute.ResultCount() - 1);
                    startGetRoute();
                }
            });
        }
        
        TextView textViewTime = (TextView) findViewById(R.id.labelNorikaeTime);
        // The labels start empty and the recommendation mark starts hidden until a fetched route
        // fills them.
        textViewTime.setText("");
        TextView textViewYen = (TextView) findViewById(R.id.labelNorikaeYen);
        textViewYen.setText("");
        findViewById(R.id.imageViewForOsusume).setVisibility(View.INVISIBLE);

        /* 経路検索を開始 */
        startGetRoute();

        /* リストビュー設定 */
        LayoutInflater inflater = (LayoutInflater) getApplicationContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Each list gets its own footer view. applayRoute keeps only one list visible at a
        // time.
        View footer = inflater.inflate(R.layout.norikae_list_item_footer, null, false);

        // Footers are added after the fetch has started, but onPostExecute runs on the main thread
        // only after onCreate returns. Each list therefore has its footer before
        // applayNorikaeDetailList sets an adapter.
        ListView lv = (ListView) findViewById(R.id.norikae_detail_list_view);
        lv.addFooterView(footer);

        lv = (ListView) findViewById(R.id.norikae_detail_list_view_special);
        lv.addFooterView(inflater.inflate(R.layout.norikae_list_item_footer, null, false));
    }

    @Override
    protected void onStart() {
        super.onStart();
        JDSTrackingManager trackingManager = JDSTrackingManager.getInstance();
        // Sent on every start, including when the user returns from another screen.
        trackingManager.sendScreenName("経路詳細");
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

	/* 経路の取得 */
    private void startGetRoute() {
        AsyncTask<Void, Void, Boolean>async = new AsyncTask<Void, Void, Boolean>() {
            JDSProgressDialog dlg;

            @Override
            protected void onPreExecute() {
                // Each call makes its own dialog and task, so every next or previous tap starts
                // another fetch.
                dlg = new JDSProgressDialog(NorikaeDetailActivity.this, true);
                dlg.show();
            }

            @Override
            protected Boolean doInBackground(Void... params) {
                // Runs on a worker thread and stores the result straight into the shared field. A
                // non-null result counts as success.
                mRouteResult = mNorikaeRoute.Result(getApplicationContext(), mCurRouteNo, true);
                return mRouteResult != null;
            }

            @Override
            protected void onPostExecute(Boolean result) {
                try {
                    // If the dialog is no longer showing when the fetch ends, the screen finishes
                    // instead of applying the result. A null result leaves the previously shown
                    // route in place and only shows a toast.
                    if (dlg.isShowing()) {
                        if (result) {
                            applayRoute();
                        } else {
                            Toast.makeText(getApplicationContext(), R.string.err_msg_route_found_faild, Toast.LENGTH_SHORT).show();
                        }
                    }
                    else {
                        finish();
                    }
                    dlg.dismiss();
                } catch (Exception e) {
                }
            }
        };
        // The pooled executor runs the fetch in parallel with other AsyncTasks instead of queuing
        // it on the default serial executor.
        async.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /* 取得した経路をUIへ反映 */
    void applayRoute() {

        if (mRouteResult == null) {
            LogManager.w("mRouteResult == null");
            return;
        }
        
        // 運賃情報取得
        NorikaeDetailFareInfo fareInfo = NorikaeDetailUtil.fareInfo(this, mRouteResult);

        // UI表示設定
        if (StringUtil.length(fareInfo.mDiscountFare) > 0) {
            // A non-empty discount fare or an except-tag fare switches to the special list and
            // note area; only the plain case uses the normal list. applayNorikaeDetailList repeats
            // this condition when it picks a list, so the two must stay in step.
            LinearLayout layNormal = (LinearLayout) findViewById(R.id.layoutNormal);
            layNormal.setVisibility(View.VISIBLE);
            findViewById(R.id.norikae_detail_list_view).setVisibility(View.GONE);
            findViewById(R.id.norikae_detail_list_view_special).setVisibility(View.VISIBLE);
            findViewById(R.id.layout_special).setVisibility(View.VISIBLE);
            
        } else if (mRouteResult.hasExceptTagRyoukin()) {
            LinearLayout layNormal = (LinearLayout) findViewById(R.id.layoutNormal);
            layNormal.setVisibility(View.VISIBLE);
            findViewById(R.id.norikae_detail_list_view).setVisibility(View.GONE);
            findViewById(R.id.norikae_detail_list_view_special).setVisibility(View.VISIBLE);
            findViewById(R.id.layout_special).setVisibility(View.VISIBLE);
        } else {
            LinearLayout layNormal = (LinearLayout) findViewById(R.id.layoutNormal);
            layNormal.setVisibility(View.VISIBLE);
            findViewById(R.id.norikae_detail_list_view).setVisibility(View.VISIBLE);
            findViewById(R.id.norikae_detail_list_view_special).setVisibility(View.GONE);
            findViewById(R.id.layout_special).setVisibility(View.GONE);
        }
        
        // 時分
        TextView textViewTime = (TextView) findViewById(R.id.labelNorikaeTime);
        // 運賃/乗車回数
        TextView textViewYen = (TextView) findViewById(R.id.labelNorikaeYen);
        // The mark is hidden again for each route because the screen is reused when stepping
        // between routes. Only a recommended route makes it visible below.
        findViewById(R.id.imageViewForOsusume).setVisibility(View.INVISIBLE);
        // おすすめ
        ImageView osusumeImageView = (ImageView) findViewById(R.id.imageViewForOsusume);

        if (StringUtil.length(fareInfo.mDiscountFare) > 0) {

            TextView tv_note = (TextView)findViewById(R.id.note_detail);

            // For this build target the note area gets weight 0.25 and shows the absolute discount
            // difference plus the yen unit. For example, a preFareDeltaDiscount() of -20 gives
            // "20" followed by common_yen.
            if (JDSBuildConfig.BUILD_TARGET == JDSBuildConfig.BuildTarget.NagoyaKotsu) {

                LinearLayout layout_note = (LinearLayout)findViewById(R.id.layout_note_detail);
                android.widget.LinearLayout.LayoutParams lp = (android.widget.LinearLayout.LayoutParams) layout_note.getLayoutParams();
                lp.weight = 0.25f;
                layout_note.setLayoutParams(lp);

                textViewYen.setText(fareInfo.mFare + " " + fareInfo.mNorikaeStr);

                String valueInsertedTmp = Math.abs(mRouteResult.preFareDeltaDiscount()) + getString(R.string.common_yen);
                String discount_detail = getString(R.string.discount_note_detail, valueInsertedTmp);
                tv_note.setText(discount_detail);

            } else {

                // 運賃情報
                if (JDSBuildConfig.isEnableRouteDetailNoteFooter()) {
                    LinearLayout layout_note = (LinearLayout)findViewById(R.id.layout_note_detail);
                    android.widget.LinearLayout.LayoutParams lp = (android.widget.LinearLayout.LayoutParams) layout_note.getLayoutParams();
                    lp.weight = 0.6f;
                    layout_note.setLayoutParams(lp);
                }
                // Other targets show both fares in the label; for example mFare "200",
                // mDiscountFare "180" and mNorikaeStr "x" give "200(180) x". The note repeats this
                // line above discount_note_detail, and the 0.6 weight applies only when the note
                // footer is enabled.
                textViewYen.setText(fareInfo.mFare + "(" + fareInfo.mDiscountFare + ") " + fareInfo.mNorikaeStr);
                tv_note.setText(fareInfo.mFare + "(" + fareInfo.mDiscountFare + ") " + fareInfo.mNorikaeStr + "\n" + getString(R.string.discount_note_detail));

            }

            // Japanese uses size 13 note text and any other language uses 11.
            if (CommonUtil.getRequestLanguageId().equals(CommonUtil.LANGID_JP)) {
                tv_note.setTextSize(13);
            } else {
                tv_note.setTextSize(11);
            }
        } else if (mRouteResult.hasExceptTagRyoukin()) {
            textViewYen.setText(fareInfo.mFare + " " + fareInfo.mNorikaeStr);
            TextView tv_note = (TextView)findViewById(R.id.note_detail);
            tv_note.setText(getString(R.string.ryoukin_note));
        } else {
            textViewYen.setText(fareInfo.mFare + " " + fareInfo.mNorikaeStr);
        }
        
        // The fare label is made smaller only for English.
        if (CommonUtil.getRequestLanguageId().equals(CommonUtil.LANGID_EN)) {
            textViewYen.setTextSize(10);
        }

        // 時分情報
        String strTimeInfo = NorikaeDetailUtil.timeString(this, mNorikaeRoute, mRouteResult);
        textViewTime.setText(strTimeInfo);

        // おすすめ表示
        boolean IsOsusume = CommonUtil.isOsusume(this, mCurRouteNo, mRouteResult);
        if (IsOsusume) {
            osusumeImageView.setVisibility(View.VISIBLE);
        }

        // タイトル設定
        TextView tv = (TextView) findViewById(R.id.TextViewTitle);
        // For example, index 1 of 3 routes gives a title ending in "2/3".
        tv.setText(getString(R.string.norikae_detail_title) + "  " + (mCurRouteNo + 1) + "/" + mNorikaeRoute.ResultCount());

        // 乗換え案内を画面に反映
        applayNorikaeDetailList(mRouteResult, fareInfo.mDiscountFare);
    }

    /**
     * 経路結果のリスト反映
     * @param rr 経路結果
     * @param DiscountedFare 割引運賃
     */
    void applayNorikaeDetailList(JDSNorikaeRouteResult rr, String DiscountedFare) {

        // 乗換えの情報リストを作成
        List<NorikaeDetailData> detailArray = NorikaeDetailUtil.getNorikaeDetailDataArray(this, mNorikaeRoute, rr);

        // A new adapter is built on each call, so the previous route's rows are discarded.
        listViewAdapter = new NorikaeDetailAdapter(this, 0, detailArray, this.mNorikaeRoute);
        // mRoutes is only set when the path and its routes exist; otherwise it keeps whatever the
        // adapter constructor gave it.
        if (rr != null && rr.NorikaePath != null && rr.NorikaePath.getRoutes() != null) {
            listViewAdapter.mRoutes = rr.NorikaePath.getRoutes();
        }
        ListView lv;
        // This must match the visibility choice in applayRoute, or the adapter goes to the hidden
        // list.
        if (DiscountedFare.length() > 0 || mRouteResult.hasExceptTagRyoukin()) {
            lv = (ListView) findViewById(R.id.norikae_detail_list_view_special);
        } else {
            lv = (ListView) findViewById(R.id.norikae_detail_list_view);
        }
        lv.setAdapter(listViewAdapter);
        lv.setOnItemClickListener(this);
    }

    // 時刻表表示
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The returned key is kept so that onLoadComplete can pass it on when the diagram data
        // arrives.
        mTimetableKey = NorikaeDetailUtil.TimetableOpen(position, this, mNorikaeRoute, mRouteResult, listViewAdapter);
    }

    //onLoadComplete（各駅時刻表）
    @Override
    public void onLoadComplete(ArrayList<DiagramDataTotal> result, String ekiName, Calendar keyTime) {
        // Passes back the key stored at the last row tap.
        NorikaeDetailUtil.onLoadCompleteDiagram(result, ekiName, keyTime, this, mTimetableKey);
    }

    //onItemClick（各駅時刻表）
    @Override
    public void onItemClick(NorikaeTimetableDialogFragment dialog,
            DiagramData diagramData) {
    }

}
