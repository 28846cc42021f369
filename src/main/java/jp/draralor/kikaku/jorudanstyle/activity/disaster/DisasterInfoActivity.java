/*
 * Shows a list of disaster information that can be searched and filtered by area, and reloads it
 * on a timer while the screen is in the foreground. Picking an area, pressing the star or all
 * button, or editing the search box each sets a filter on the shared DisasterInfoDataLoader and
 * then calls DataLoad. DataLoad runs the loader in a thread-pool AsyncTask and passes the result
 * to DataLoadComplete on the UI thread. A generation counter lets only the newest load's result
 * reach items, so an older load that finishes late cannot overwrite newer data. Tapping a row
 * opens the detail screen with that item's id, and the traffic button opens the traffic screen.
 */
package jp.draralor.kikaku.jorudanstyle.activity.disaster;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.DrawerLayout;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import jp.draralor.kikaku.jorudanstyle.R;
import jp.draralor.kikaku.jorudanstyle.common.CommonActivity;
import jp.draralor.kikaku.jorudanstyle.common.CommonUtil;
import jp.draralor.kikaku.jorudanstyle.common.LogManager;
import jp.draralor.kikaku.jorudanstyle.common.UI.JDSProgressDialog;
import jp.draralor.kikaku.jorudanstyle.common.analytics.JDSTrackingManager;
import jp.draralor.kikaku.jorudanstyle.common.category.CategoryManager;
import jp.draralor.kikaku.jorudanstyle.common.network.JDSNetworkUtil;

public class DisasterInfoActivity extends CommonActivity implements TextView.OnEditorActionListener, CategoryManager.OnCategorySelect, View.OnClickListener, TextWatcher {
    CategoryManager mCategoryManager;
    /**
     * Result of the latest applied load; null means that load failed.
     */
    private List<DisasterInfoData> items;
    /**
     * Each DataLoad call increments this, and a finished task keeps its result only if its
     * captured value still matches. For example, with loads 3 and 4 in flight, load 3 is discarded
     * if it finishes last.
     */
    private int mLoadGeneration;
    InputMethodManager inputMethodManager;
    EditText editText;
    DisasterInfoDataLoader dataLoader;
    DrawerLayout mainLayout;

    Handler mHandler;
    Runnable mRunnable;
    /**
     * Start time of the last load, manual or automatic. Automatic loads are skipped until
     * _AUTO_UPDATE_INTERVAL has passed since this time.
     */
    Date mLastLoadDate;
    private static final int _AUTO_UPDATE_INTERVAL = 60 * 1000; //自動更新間隔

    @Override
    @SuppressLint("MissingSuperCall")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.activity_disaster_info);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        // Set now so that the first auto-reload tick after onResume does not load again right
        // after the initial load.
        mLastLoadDate = new Date();
        mainLayout = (DrawerLayout)findViewById(R.id.drawer_layout);
        editText = (EditText)findViewById(R.id.editText);
        editText.setOnEditorActionListener(this);


        editText.addTextChangedListener(this);



        // キーボード管理クラスの作成
        inputMethodManager = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);

        // The loader must exist before setSelectAreaTextView runs below, because that method
        // writes the area into the loader and starts a load.
        dataLoader = new DisasterInfoDataLoader();
        mCategoryManager = new CategoryManager(this);
        mCategoryManager.setOnCategorySelect(this);
        ImageButton button = (ImageButton) findViewById(R.id.button_select_area);
        button.setOnClickListener(this);

        Button button_star = (Button) findViewById(R.id.button_star);
        button_star.setOnClickListener(this);
        Button button_all = (Button) findViewById(R.id.button_all);
        button_all.setOnClickListener(this);

        mCategoryManager.setUpperArrowPos(5, 0.045f);

        mCategoryManager.ShowCategory(0, this, false);
        // Selects the first area by default; setSelectAreaTextView also starts the screen's
        // initial load with a progress dialog.
        this.setSelectAreaTextView(mCategoryManager.getAreasD()[0]);

        Button trafficButton = (Button)findViewById(R.id.button_traffic);
        trafficButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(DisasterInfoActivity.this, DisasterInfoTrafficActivity.class);
                startActivity(intent);
                overridePendingTransition(R.animator.slide_in_right, R.animator.slide_out_left);
            }
        });


        findViewById(R.id.editTextClearButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the text fires afterTextChanged, which reloads with an empty keyword.
                editText.getEditableText().clear();
            }
        });

    }

    @Override
    protected void onStart() {
        super.onStart();

        JDSTrackingManager.getInstance().sendScreenName("災害情報一覧");
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Starts the reload loop each time the screen comes to the front; onPause stops it.
        AutoReloadInit();
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Stops the reload loop, but a load already running still finishes and updates the list.
        AutoReloadFinalize();
    }

    @Override
    public void onClick(View v) {
        // Each view is compared by identity against a fresh lookup, so one listener serves all
        // three buttons.
        if (v == findViewById(R.id.button_star)) {
            dataLoader.isStar = true;
            DataLoad(true, false);
        }

        if (v == findViewById(R.id.button_all)) {
            dataLoader.isStar = false;
            // Clearing the box fires afterTextChanged, which may start its own load without a
            // dialog. The DataLoad call just after gets a higher generation, so its result is the
            // one kept.
            editText.getEditableText().clear();
            DataLoad(true, false);
        }

        if (v == findViewById(R.id.button_select_area)) {
            onClickSelectArea();
        }
    }

    public void onClickSelectArea() {
        mCategoryManager.ShowCategory(5, this, false);
    }

    @Override
    public void OnSelect(int category, CategoryManager.CodeAndName codeAndName) {
        // Category 5 is the area list opened by onClickSelectArea; picks from other categories are
        // ignored.
        if (category == 5) {
            this.setSelectAreaTextView(codeAndName);
        }
    }

    public void setSelectAreaTextView(CategoryManager.CodeAndName codeAndName) {
        TextView text_select_area = (TextView)findViewById(R.id.text_select_area);
        String area = this.getString(R.string.common_area);
        text_select_area.setText(area + " : " + codeAndName.Name);
        dataLoader.area = codeAndName.Code;

        DataLoad(true, false);
    }

    private void AutoReloadInit() {
        LogManager.d("");

        mHandler = new Handler();
        mRunnable = new Runnable() {
            @Override
            public void run() {
                LogManager.d("");
                DataLoad(true, true);
                // The runnable re-posts itself every second, but DataLoad does nothing until the
                // interval has passed. For example, after a manual load at 0 s, the next automatic
                // load happens at about 60 s.
                mHandler.postDelayed(mRunnable, 1000);
            }
        };

        mHandler.post(mRunnable);
    }

    private void AutoReloadFinalize() {
        LogManager.d("");

        mHandler.removeCallbacks(mRunnable);
    }

    @SuppressLint("NewApi")
    void DataLoad(final boolean isWaitDialog, final boolean isAuto)
    {
        if(isAuto) {
            // Automatic loads are throttled against the last load of any kind. For example, if
            // 45000 ms have passed since the last load, the method returns here without loading.
            if(CommonUtil.diffMilliSecond(mLastLoadDate, new Date()) < _AUTO_UPDATE_INTERVAL){
                return;
            }

            if(JDSNetworkUtil.status(this) == JDSNetworkUtil.ReachabilityStatus.Not) {  //ネットワークに接続できない場合は何もしない
                return;
            }
        }

        LogManager.d("load isAuto:" + isAuto);

        // Recorded before the request starts, so even a slow or failing load delays the next
        // automatic load by a full interval.
        mLastLoadDate = new Date();
        final int generation = ++mLoadGeneration;

        // items becomes an empty list at once and stays that way until a current result arrives.
        items = new ArrayList<DisasterInfoData>();

        AsyncTask<Void, Void, Boolean> loadTask = new AsyncTask<Void, Void, Boolean>() {
            JDSProgressDialog dialog = null;
            List<DisasterInfoData> loaded = null;
            @Override
            protected void onPreExecute() {
                if(isWaitDialog) {
                    dialog = new JDSProgressDialog(DisasterInfoActivity.this, true);
                    dialog.show();
                }
            }

            @Override
            protected Boolean doInBackground(Void... params) {
                // Runs on a pool thread. A null result from the loader is passed on unchanged and
                // handled in DataLoadComplete.
                loaded = dataLoader.doLoad(getApplicationContext());
                return true;
            }

            @Override
            protected void onPostExecute(Boolean res) {
                if (!res) {
                    // 非同期処理のエラー
                    return;
                }

                try {
                    // The dialog is closed even when this result turns out to be stale, so each
                    // task dismisses its own dialog.
                    if (dialog != null) {
                        if (dialog.isShowing()) {
                            dialog.dismiss();
                        }
                    }

                    if (generation != mLoadGeneration) {
                        return;
                    }
                    items = loaded;

                    // Any exception from dismissing the dialog or rebinding the list is logged.
                    DataLoadComplete(isWaitDialog, isAuto);
                } catch (Exception e) {
                    LogManager.d("load complete error: " + e);
                    e.printStackTrace();
                }
            }
        };
        loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * isShowToast receives DataLoad's isWaitDialog flag. On a manual load with a dialog, a null
     * result shows a network error, an empty result shows a no-contents message, and both cases
     * hide and clear the list. In all other cases a non-null result is bound to the list.
     */
    void DataLoadComplete(boolean isShowToast, boolean isAuto)
    {
        ListView lv = (ListView)findViewById(R.id.listview);

        // A keyword load (no dialog) that returns null matches none of the branches, so the old
        // rows stay on screen.
        if (items == null && isShowToast && !isAuto) {
            lv.setVisibility(View.GONE);

            // 読込み失敗
            Toast.makeText(DisasterInfoActivity.this, R.string.err_msg_network_error, Toast.LENGTH_SHORT).show();

            if (lv.getAdapter() != null) {
                ((DisasterInfoAdapter) lv.getAdapter()).clear();
                ((DisasterInfoAdapter) lv.getAdapter()).notifyDataSetChanged();
            }
        } else if (items != null && items.size() == 0 && isShowToast && !isAuto) {
            lv.setVisibility(View.GONE);

            // データなし
            Toast.makeText(DisasterInfoActivity.this, R.string.err_msg_no_contents, Toast.LENGTH_SHORT).show();

            if (lv.getAdapter() != null) {
                ((DisasterInfoAdapter) lv.getAdapter()).clear();
                ((DisasterInfoAdapter) lv.getAdapter()).notifyDataSetChanged();
            }
        } else if (items != null && (!isAuto || items.size() != 0)) {
            lv.setVisibility(View.VISIBLE);

            // アダプターに設定
            DisasterInfoAdapter adapter = new DisasterInfoAdapter(this, 0, items);
            ListView listView = (ListView)findViewById(R.id.listview);
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    DisasterInfoData data = (DisasterInfoData) adapterView.getItemAtPosition(i);

                    Intent intent = new Intent(DisasterInfoActivity.this, DisasterInfoDetailActivity.class);
                    intent.putExtra("ITEM_ID", data.ItemId);
                    startActivity(intent);
                    overridePendingTransition(R.animator.slide_in_right, R.animator.slide_out_left);
                }
            });
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        boolean ret = false;

        switch (actionId) {
            // Done, None and Next close the keyboard by moving focus to the drawer layout. The
            // search has already run from afterTextChanged; other actions return false and get the
            // default handling.
            case EditorInfo.IME_ACTION_DONE:    // 完了
            case EditorInfo.IME_ACTION_NONE:
            case EditorInfo.IME_ACTION_NEXT:
                mainLayout.requestFocus();
                inputMethodManager.hideSoftInputFromWindow(mainLayout.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                ret = true;
                break;
            default:
                break;
        }

        return ret;
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
    }

    @Override
    public void afterTextChanged(Editable editable) {
        SpannableStringBuilder sb = (SpannableStringBuilder) this.editText.getText();
        String key = sb.toString();
        // Reloads only when the text really differs from the current keyword. Because keyword
        // starts null, the first edit always loads.
        if (dataLoader.keyword == null || !dataLoader.keyword.equals(key)) {
            dataLoader.keyword = key;
            // No dialog and no toasts, so each keystroke can start a quiet load; the generation
            // check keeps only the newest result.
            DataLoad(false, false);
        }

    }
}
