/*
 * Shows a hidden overlay in which a typed keyword drives place suggestions, split into landmark,
 * station and bus-stop tabs, or, while the keyword is empty, a list of the current position, route
 * history and saved spots. open() wires the keyword field, takes the hosting context as observer,
 * resets the data and selects the Station tab; close() undoes this. Keyword changes arrive through
 * onChange, which either empties the results or starts a background suggestion load. A keyword
 * typed while a load runs is kept and replayed once that load ends. Every data or tab change ends
 * in ListUpdate, which builds a new adapter and maps a tapped row back to its data for the
 * observer.
 */
package jp.draralor.kikaku.jorudanstyle.common.suggest;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

import jp.draralor.kikaku.jorudanstyle.R;
import jp.draralor.kikaku.jorudanstyle.activity.myspot.MYSPOT_TYPE;
import jp.draralor.kikaku.jorudanstyle.activity.myspot2.JDSMySpotData;
import jp.draralor.kikaku.jorudanstyle.activity.myspot2.JDSMySpotDataManager;
import jp.draralor.kikaku.jorudanstyle.activity.norikae.NorikaeMarker;
import jp.draralor.kikaku.jorudanstyle.common.CommonActivity;
import jp.draralor.kikaku.jorudanstyle.common.CommonUtil;
import jp.draralor.kikaku.jorudanstyle.common.JDSApplicationManager;
import jp.draralor.kikaku.jorudanstyle.common.JDSBuildConfig;
import jp.draralor.kikaku.jorudanstyle.common.StringUtil;
import jp.draralor.kikaku.jorudanstyle.common.UIUtil;
import jp.draralor.kikaku.jorudanstyle.common.async.JDSAsyncTask;
import jp.draralor.kikaku.jorudanstyle.common.async.JDSAsyncTaskManager;
import jp.draralor.kikaku.jorudanstyle.common.keyword.JDSKeywordLayout;
import jp.draralor.kikaku.jorudanstyle.common.keyword.JDSKeywordLayoutInterface;
import jp.draralor.kikaku.jorudanstyle.common.listitem.JDSCommonListItemAdapter;
import jp.draralor.kikaku.jorudanstyle.common.listitem.JDSCommonListItemData;
import jp.draralor.kikaku.jorudanstyle.common.norikae_history.JDSNorikaeHistoryData;
import jp.draralor.kikaku.jorudanstyle.common.norikae_history.JDSNorikaeHistoryDataManager;

public class JDSSuggestLayout extends android.widget.FrameLayout implements JDSKeywordLayoutInterface
{
    //----------------------------------------
    // Field
    //----------------------------------------
    private enum FilterType { Landmark, Station, Bus };

    /**
     * Hosting context, cast to the listener interface in open(); ListUpdate and DataLoad also cast
     * it to CommonActivity, so the host must implement both. It is null after close(), which keeps
     * late task results from redrawing the list.
     */
    private JDSSuggestLayoutInterface mObserver;
    /**
     * Suggestion results per tab; replaced as a whole by DataClear and per tab by DataSet, and
     * null until the first DataInit.
     */
    private HashMap<FilterType, ArrayList<JDSSuggestAPIData>> mMap;
    /**
     * Tab whose data is shown; null until FilterInit selects Station.
     */
    private FilterType mFilterType;

    /**
     * Processing while a suggestion task runs; DataLoad starts no second task until this is back
     * to None.
     */
    private CommonUtil.State mState;
    /**
     * Newest keyword that arrived while a load was running; the empty string means there is
     * nothing to replay.
     */
    private String mKeywordCanceled;

    /**
     * コンストラクタ
     * @param context Context
     */
    public JDSSuggestLayout(Context context) {
        super(context);
        // Each constructor only inflates the views and hides them; the observer, data and tab
        // state wait for open().
        init(context);
    }

    /**
     * コンストラクタ
     * @param context Context
     * @param attrs AttributeSet
     */
    public JDSSuggestLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * コンストラクタ
     * @param context Context
     * @param attrs AttributeSet
     * @param defStyle int
     */
    public JDSSuggestLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }


    @Override
    public void onChange() {
        // Callback from the keyword layout, which open() registers through start(this, ...). An
        // empty keyword empties every tab and redraws, which shows the history list because
        // HistoryIsUse then holds; any other text goes to DataLoad.
        JDSKeywordLayout layout_keyword = (JDSKeywordLayout)findViewById(R.id.layout_keyword);
        String word = layout_keyword.Keyword();
        if(StringUtil.isEmpty(word) == true) {
            DataClear();
            DataLoadComplete();
        }
        else {
            DataLoad(word);
        }
    }

    /**
     * 初期化
     * @param context Context
     */
    private void init(Context context) {
        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // attachToRoot is true, so the inflated views become children of this layout and
        // findViewById on this finds them.
        inflater.inflate(R.layout.layout_suggest, this, true);

        // Close
        setVisibility(GONE);

        findViewById(R.id.imageview_close).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        });

        // View Setting
        {
            UIUtil.ViewSetBackgroundDrawableCornerRadius(findViewById(R.id.layout_header)
                    , getResources().getColor(R.color.color_white)
                    , getResources().getColor(R.color.color_white), 3, UIUtil.CournerRadius(), 0, 0);
            UIUtil.ViewSetBackgroundDrawableCornerRadius(findViewById(R.id.layout_detail)
                    , getResources().getColor(R.color.color_base)
                    , getResources().getColor(R.color.color_base), 12, UIUtil.CournerRadius(), 0, 0);
        }
    }

    /**
     * 表示
     * @param viewDoneFocus View
     */
    public void open(View viewDoneFocus) {
        setVisibility(VISIBLE);
        ((JDSKeywordLayout)findViewById(R.id.layout_keyword))
                .start(this, viewDoneFocus);

        // Order matters: mObserver must be set before FilterInit and ListInit, since ListUpdate
        // casts it to CommonActivity for the adapter, and DataInit must create mMap before any
        // refresh may read it.
        mObserver = (JDSSuggestLayoutInterface)getContext();
        DataInit();
        FilterInit();
        ListInit();
        DataLoadComplete();
    }

    /**
     * 非表示
     */
    public void close() {
        setVisibility(GONE);
        ((JDSKeywordLayout)findViewById(R.id.layout_keyword)).stop();
        // With mObserver null, DataLoadComplete skips the redraw, so a task still running when the
        // overlay closes updates mMap but not the list.
        mObserver = null;
        DataClear();

        // Clear List
        ListView listview = (ListView) findViewById(R.id.listview);
        // getAdapter returns null if no adapter was ever set on the list, hence the check.
        JDSCommonListItemAdapter adapter = (JDSCommonListItemAdapter)listview.getAdapter();
        if(adapter != null) {
            adapter.clear();
        }
    }

    // region データ

    /**
     * データ初期化
     */
    private void DataInit() {
        // Called once per open(): resets the load state, gives every tab an empty list and drops
        // any pending keyword.
        mState = CommonUtil.State.None;
        DataClear();
        DataLoadCancelInit();
    }

    /**
     * データクリア
     */
    private void DataClear() {
        // Builds a fresh map with an empty list for each of the three tabs, so Data() returns a
        // list for every tab after a clear; the pending keyword is dropped too.
        mMap = new HashMap<FilterType, ArrayList<JDSSuggestAPIData>>() {
            {
                put(FilterType.Landmark, new ArrayList<JDSSuggestAPIData>());
                put(FilterType.Station, new ArrayList<JDSSuggestAPIData>());
                put(FilterType.Bus, new ArrayList<JDSSuggestAPIData>());
            }
        };
        DataLoadCancelClear();
    }

    /**
     * データ取得
     * @param filterType FilterType
     * @return ArrayList<JDSSuggestAPIData>
     */
    private ArrayList<JDSSuggestAPIData> Data(FilterType filterType) {
        // Returns null before the first DataClear, when DataSet stored null, or for a null tab.
        return mMap.get(filterType);
    }

    /**
     * データ設定
     * @param filterType FilterType
     * @param array ArrayList<JDSSuggestAPIData>
     */
    private void DataSet(FilterType filterType, ArrayList<JDSSuggestAPIData> array) {
        // Replaces the whole list for the tab; only the load task's onPostExecute calls this.
        mMap.put(filterType, array);
    }

    /**
     * データロード
     * @param keyword String
     */
    private void DataLoad(final String keyword) {
        // The keyword is recorded first: if a task is running it becomes the pending keyword and
        // no new task starts. Example: typing a, ab, abc quickly starts one task for a, leaves abc
        // pending, and one more load follows when the first ends, so the keystroke ab is never
        // queried.
        DataLoadCancelUpdate(keyword);

        if(mState != CommonUtil.State.Processing) {
            // Load
            mState = CommonUtil.State.Processing;

            // The host is cast to CommonActivity so its ID can be passed to the task's
            // constructor.
            CommonActivity activity = (CommonActivity)mObserver;
            JDSAsyncTask<Void, Void, Boolean> task = new JDSAsyncTask<Void, Void, Boolean>(activity.ID()) {
                // This field shadows the keyword parameter: onPreExecute fills it from the field's
                // current text, so every load, replays included, queries what is typed at that
                // moment.
                String keyword;
                // These start empty, so when the API returns no map the tabs receive empty lists.
                ArrayList<JDSSuggestAPIData> landmarks = new ArrayList<>();
                ArrayList<JDSSuggestAPIData> buses = new ArrayList<>();
                ArrayList<JDSSuggestAPIData> stations = new ArrayList<>();

                @Override
                protected void onPreExecute() {
                    keyword = ((JDSKeywordLayout)findViewById(R.id.layout_keyword)).Keyword();
                }

                @Override
                protected Boolean doInBackground(Void... params) {
                    // Runs off the UI thread; the keys read below are the categories
                    // DataLoadSuggest requests.
                    HashMap<String, ArrayList<JDSSuggestAPIData>> map = DataLoadSuggest(keyword);
                    if(map != null) {
                        landmarks = map.get("Landmarks");
                        buses = map.get("Bus");
                        stations = map.get("Station");
                    }
                    return true;
                }

                @Override
                protected void onPostExecute(Boolean result) {
                    super.onPostExecute(result);

                    // Set Data
                    DataSet(FilterType.Landmark, landmarks);
                    DataSet(FilterType.Bus, buses);
                    DataSet(FilterType.Station, stations);

                    // View Update
                    DataLoadComplete();

                    // The state is reset before the replay, so the pending keyword starts a new
                    // task instead of just being recorded as pending again.
                    mState = CommonUtil.State.None;

                    // Load Keyword Load
                    DataLoadCancelKeywordLoad();
                }
            };
            JDSAsyncTaskManager.getInstance().add(task);
            task.exec();
        }
    }

    /**
     * 候補取得
     * @param keyword String
     * @return HashMap<String, ArrayList<JDSSuggestAPIData>>
     */
    private HashMap<String, ArrayList<JDSSuggestAPIData>> DataLoadSuggest(String keyword) {
        // Requests all three categories in one call, using the application context rather than the
        // view's context.
        HashMap<String, ArrayList<JDSSuggestAPIData>> map = JDSSuggestAPIDataManager.getInstance()
                .SuggestLoad(JDSApplicationManager.getInstance().getApplicationContext()
                    , new String[]{"Landmarks", "Station", "Bus"}, keyword);
        return map;
    }

    /**
     * データ読み込み完了
     */
    private void DataLoadComplete() {
        // Redraws only while open (mObserver set) and when the current tab has a list; before
        // FilterInit runs, mFilterType is null, mMap.get(null) returns null and nothing is drawn.
        if(mObserver != null && Data(mFilterType) != null){
            ListUpdate();
        }
    }

    /**
     * データキャンセル初期化
     */
    private void DataLoadCancelInit() {
        DataLoadCancelClear();
    }

    /**
     * データ読み込みキャンセルクリア
     */
    private void DataLoadCancelClear() {
        // The empty string is the marker for no pending keyword, tested with StringUtil.isEmpty in
        // DataLoadCancelKeywordLoad.
        mKeywordCanceled = "";
    }

    /**
     * データ読み込みキャンセル更新
     * @param keyword String
     */
    private void DataLoadCancelUpdate(String keyword) {
        // Only a keyword arriving during a running task is stored; each one overwrites the last,
        // so only the newest is replayed.
        if(mState == CommonUtil.State.Processing) {
            mKeywordCanceled = keyword;
        }
    }

    /**
     * データキャンセルロード
     */
    private void DataLoadCancelKeywordLoad() {
        // Copies and clears the pending keyword before DataLoad, which then starts a fresh task
        // since the state is already None; a keyword typed during that task becomes pending again.
        if(StringUtil.isEmpty(mKeywordCanceled) == false) {
            String keyword = new String(mKeywordCanceled);
            DataLoadCancelClear();
            DataLoad(keyword);
        }
    }
    // endregion データ

    // region Filter
    /**
     * フィルタ初期化
     */
    private void FilterInit() {
        // Wires each tab button on every open(); the enhanced-for variable is effectively final,
        // so each listener keeps its own tab.
        HashMap<FilterType, Integer> map = FilterButtonMap();
        HashMap<FilterType, String> map_text = FilterButtonTextMap();

        for(FilterType filterType : FilterType.values()) {
            LinearLayout layout = (LinearLayout) findViewById(map.get(filterType));
            layout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    FilterButtonAction(filterType);
                }
            });
            TextView textview = (TextView)UIUtil.ViewInstanceOfChild(layout, TextView.class);
            textview.setText(map_text.get(filterType));
            textview.setTextColor(getResources().getColor(R.color.color_button));
        }

        // View Design
        {
            int backColor = getResources().getColor(R.color.color_white);
            int lineColor = getResources().getColor(R.color.color_button);
            // All three buttons share a white fill and the button color; station and landmark get
            // the large corner radius with different corner arguments, bus stop gets none.
            UIUtil.ViewSetBackgroundDrawableCornerRadius(findViewById(R.id.layout_filter_station)
                    , backColor, lineColor
                    , 5, UIUtil.CournerRadiusLarge(), 3, lineColor);
            UIUtil.ViewSetBackgroundDrawableCornerRadius(findViewById(R.id.layout_filter_busstop)
                    , backColor, lineColor, 0, 0, 3, lineColor);
            UIUtil.ViewSetBackgroundDrawableCornerRadius(findViewById(R.id.layout_filter_landmark)
                    , backColor, lineColor
                    , 10, UIUtil.CournerRadiusLarge(), 3, lineColor);
        }
        // Station is the default tab, and selecting it also runs the first ListUpdate.
        FilterButtonSetSelected(FilterType.Station);
    }

    /**
     * フィルタボタンマップ
     * @return HashMap<FilterType, Integer>
     */
    private HashMap<FilterType, Integer> FilterButtonMap() {
        HashMap<FilterType, Integer> map = new HashMap<FilterType, Integer>() {
            {
                put(FilterType.Landmark, R.id.layout_filter_landmark);
                put(FilterType.Station, R.id.layout_filter_station);
                put(FilterType.Bus, R.id.layout_filter_busstop);
            }
        };
        return  map;
    }

    /**
     * フィルタボタンテキストマップ
     * @return HashMap<FilterType, String>
     */
    private HashMap<FilterType, String> FilterButtonTextMap() {
        HashMap<FilterType, String> map = new HashMap<FilterType, String>() {
            {
                put(FilterType.Landmark
                        , JDSApplicationManager.getInstance().getApplicationContext().getString(R.string.norikae_category_landmark));
                put(FilterType.Station
                        , JDSApplicationManager.getInstance().getApplicationContext().getString(R.string.station));
                put(FilterType.Bus
                        , JDSApplicationManager.getInstance().getApplicationContext().getString(R.string.busstop));
            }
        };
        return  map;
    }

    /**
     * フィルタアクション
     * @param filterType FilterType
     */
    private void FilterButtonAction(FilterType filterType) {
        FilterButtonSetSelected(filterType);
    }

    /**
     * フィルタボタン選択設定
     * @param filterType FilterType
     */
    private void FilterButtonSetSelected(FilterType filterType) {
        // Resets every button to unselected with button-colored text, then marks only the chosen
        // one selected with white text, and redraws the list for that tab.
        mFilterType = filterType;

        HashMap<FilterType, Integer> map = FilterButtonMap();

        // 更新表示
        for(FilterType key : FilterType.values()) {
            LinearLayout layout = (LinearLayout)findViewById(map.get(key));
            layout.setSelected(false);
            TextView textview = (TextView)UIUtil.ViewInstanceOfChild(layout, TextView.class);
            textview.setTextColor(getResources().getColor(R.color.color_button));
        }
        findViewById(map.get(mFilterType)).setSelected(true);
        TextView textview = (TextView)UIUtil.ViewInstanceOfChild(findViewById(map.get((mFilterType))), TextView.class);
        textview.setTextColor(getResources().getColor(R.color.color_white));

        ListUpdate();
    }
    // endregion Filter

    // region List

    /**
     * リスト初期化
     */
    private void ListInit() {
        // Makes the list visible and fills it before any load has finished.
        findViewById(R.id.listview).setVisibility(VISIBLE);
        ListUpdate();
    }

    /**
     * リスト表示更新
     */
    private void ListUpdate() {
        // A new adapter and click listener are built on each redraw; history mode uses icon rows
        // with gray text, suggestion mode uses plain rows with the normal text color.
        ArrayList<JDSCommonListItemData> array = ListArray();
        JDSCommonListItemAdapter.Type adapterType = JDSCommonListItemAdapter.Type.Default;
        int adapterTextColor = JDSApplicationManager.getInstance().getApplicationContext().getResources().getColor(R.color.color_text);
        if(HistoryIsUse() == true) {
            adapterType = JDSCommonListItemAdapter.Type.ImageIcon;
            adapterTextColor = JDSApplicationManager.getInstance().getApplicationContext().getResources().getColor(R.color.color_gray3);
        }
        JDSCommonListItemAdapter adapter = new JDSCommonListItemAdapter((CommonActivity)mObserver
                , 0, adapterType, array);
        adapter.TextColorSet(adapterTextColor);

        ListView listview = (ListView) findViewById(R.id.listview);
        listview.setAdapter(adapter);
        listview.setOnItemClickListener(new ListView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
                                    long arg3) {
                // A row position is used directly as an index: HistoryData rows line up with
                // HistoryArray rows, and suggestion rows with Data(mFilterType). History is read
                // again on each tap, and taps past the list end are ignored.
                if(HistoryIsUse() == true) {
                    ArrayList<JDSSuggestAPIData> array = HistoryData(mFilterType);
                    if(arg2 < CommonUtil.getListSize(array)) {
                        JDSSuggestAPIData data = array.get(arg2);
                        // Row 0 hands over the empty JDSSuggestAPIData that HistoryData adds for
                        // the current-position row.
                        mObserver.onSelectHistory(data);
                    }
                }
                else {
                    ArrayList<JDSSuggestAPIData> array = Data(mFilterType);
                    if(arg2 < CommonUtil.getListSize(array)) {
                        JDSSuggestAPIData data = array.get(arg2);
                        mObserver.onSelect(data);
                    }
                }
            }
        });
    }

    /**
     * リスト表示配列
     * @return ArrayList<JDSCommonListItemData>
     */
    private ArrayList<JDSCommonListItemData> ListArray() {
        ArrayList<JDSCommonListItemData> array = new ArrayList<>();

        // An empty keyword selects history rows; otherwise the suggestions for the current tab are
        // shown.
        array = HistoryIsUse() ? HistoryArray() : ListArraySuggest();
        return array;
    }

    /**
     * リスト配列：候補
     * @return ArrayList<JDSCommonListItemData>
     */
    private ArrayList<JDSCommonListItemData> ListArraySuggest() {
        ArrayList<JDSCommonListItemData> commonArray = new ArrayList<>();

        ArrayList<JDSSuggestAPIData> array = Data(mFilterType);
        for(JDSSuggestAPIData elm : array){
            String name_sub = null;
            // A sub name for route search is shown only when the request language is not Japanese
            // and the build enables it; otherwise the sub name stays null.
            if(CommonUtil.isRequestLanguageIDJP() == false
                    && JDSBuildConfig.isEnableRouteSearchSubJapanese() == true) {
                name_sub = elm.mNameRouteSearch;
            }
            JDSCommonListItemData commonData = new JDSCommonListItemData(elm.mName, name_sub, false, 0);
            commonArray.add(commonData);
        }
        return commonArray;
    }

    /**
     * 履歴使用有無
     * @return boolean
     */
    private boolean HistoryIsUse() {
        JDSKeywordLayout layout_keyword = (JDSKeywordLayout)findViewById(R.id.layout_keyword);
        String keyword = layout_keyword.Keyword();
        // ListArray, ListUpdate and the click handler all decide with this same test, so they
        // agree on which list is shown.
        return StringUtil.isEmpty(keyword);
    }
    /**
     * 履歴：データ
     * @param filterType FilterType
     * @return ArrayList<JDSSuggestAPIData>
     */
    private ArrayList<JDSSuggestAPIData> HistoryData(FilterType filterType) {
        // The order fixes row positions: index 0 is an empty entry for the current position, then
        // matching history, then matching my-spots; HistoryArray relies on this order to pick its
        // icons.
        ArrayList<JDSSuggestAPIData> array = new ArrayList<JDSSuggestAPIData>();

        // 自分の位置
        array.add(new JDSSuggestAPIData());
        {
            // 履歴
            ArrayList<JDSSuggestAPIData> history = HistoryDataHistory(filterType);
            array.addAll(history);

            // マイスポット
            ArrayList<JDSSuggestAPIData> myspot = HistoryDataMySpot(filterType);
            array.addAll(myspot);
        }
        return array;
    }

    /**
     * 履歴を取得する
     * @param filterType FilterType
     * @return ArrayList<JDSSuggestAPIData>
     */
    private ArrayList<JDSSuggestAPIData> HistoryDataHistory(FilterType filterType) {
        ArrayList<JDSSuggestAPIData> array = new ArrayList<>();

        // Reads the history for the current request language and keeps only entries whose item
        // type matches the tab.
        ArrayList<JDSNorikaeHistoryData> history_array = JDSNorikaeHistoryDataManager.getInstance()
                .Data(JDSApplicationManager.getInstance().getApplicationContext()
                        , CommonUtil.getRequestLanguageId());
        for (JDSNorikaeHistoryData elm : history_array) {
            // Category - Landmark
            if (filterType == FilterType.Landmark
                    && elm.mItemType != NorikaeMarker.ITEM_TYPE.ITEM_TYPE_LANDMARK) {
                continue;
            }

            // Category - Station
            if (filterType == FilterType.Station
                    && elm.mItemType != NorikaeMarker.ITEM_TYPE.ITEM_TYPE_STATION) {
                continue;
            }

            // Category - Busstop
            if (filterType == FilterType.Bus
                    && elm.mItemType != NorikaeMarker.ITEM_TYPE.ITEM_TYPE_BUSSTOP) {
                continue;
            }

            JDSSuggestAPIData data = new JDSSuggestAPIData();
            data.mName = elm.mName;
            data.mNameRouteSearch = elm.mNameForRouteSearch;
            data.mLatLng = elm.mLatLng;
            // The type string follows the tab, not the entry: Landmark by default, Busstop or
            // Station on those tabs.
            data.mType = "Landmark";
            if (filterType == FilterType.Bus) {
                data.mType = "Busstop";
            }
            if (filterType == FilterType.Station) {
                data.mType = "Station";
            }
            array.add(data);
        }
        return array;
    }

    /**
     * マイスポットを取得する
     * @param filterType FilterType
     * @return ArrayList<JDSSuggestAPIData>
     */
    private ArrayList<JDSSuggestAPIData> HistoryDataMySpot(FilterType filterType) {
        ArrayList<JDSSuggestAPIData> array = new ArrayList<JDSSuggestAPIData>();

        {
            // Landmark-type spots appear only on the Landmark tab and carry no route-search name.
            ArrayList<JDSMySpotData> landmarks = JDSMySpotDataManager.getInstance()
                    .Data(JDSApplicationManager.getInstance().getApplicationContext()
                            , MYSPOT_TYPE.MYSPOT_TYPE_LANDMARK);
            for (JDSMySpotData elm : landmarks) {
                // Category - Landmark
                if (filterType == FilterType.Landmark) {
                    JDSSuggestAPIData data = new JDSSuggestAPIData();
                    data.mName = elm.mName;
                    data.mLatLng = elm.mLatLng;
                    data.mType = "Landmark";
                    array.add(data);
                }
            }
        }

        {
            ArrayList<JDSMySpotData> places = JDSMySpotDataManager.getInstance()
                    .Data(JDSApplicationManager.getInstance().getApplicationContext()
                            , MYSPOT_TYPE.MYSPOT_TYPE_PLACE);
            // Place-type spots are filtered by item type, but the Station and Bus tabs also accept
            // ITEM_TYPE_UNKNOWN, so an untyped place shows on both; the Landmark tab does not
            // accept it.
            for (JDSMySpotData elm : places) {
                // Category - Landmark
                if (filterType == FilterType.Landmark
                        && elm.mItemType != NorikaeMarker.ITEM_TYPE.ITEM_TYPE_LANDMARK) {
                    continue;
                }

                // Category - Station
                if (filterType == FilterType.Station
                        && elm.mItemType != NorikaeMarker.ITEM_TYPE.ITEM_TYPE_STATION
                        && elm.mItemType != NorikaeMarker.ITEM_TYPE.ITEM_TYPE_UNKNOWN) {
                    continue;
                }

                // Category - Busstop
                if (filterType == FilterType.Bus
                        && elm.mItemType != NorikaeMarker.ITEM_TYPE.ITEM_TYPE_BUSSTOP
                        && elm.mItemType != NorikaeMarker.ITEM_TYPE.ITEM_TYPE_UNKNOWN) {
                    continue;
                }

                JDSSuggestAPIData data = new JDSSuggestAPIData();
                data.mName = elm.mName;
                data.mNameRouteSearch = elm.mNameForRouteSearch;
                data.mLatLng = elm.mLatLng;
                data.mType = "Landmark";
                if (filterType == FilterType.Bus) {
                    data.mType = "Busstop";
                }
                if (filterType == FilterType.Station) {
                    data.mType = "Station";
                }
                array.add(data);
            }
        }
        return array;
    }

    /**
     * リスト配列：履歴
     * @return ArrayList<JDSCommonListItemData>
     */
    private ArrayList<JDSCommonListItemData> HistoryArray() {
        ArrayList<JDSCommonListItemData> array = new ArrayList<>();

        // Builds display rows parallel to HistoryData so row i shows entry i; HistoryDataHistory
        // is read again only to count the history entries. Example: 2 history entries and 3 spots
        // give 6 entries; rows 1 and 2 get the clock icon, rows 3 to 5 the my-spot icon.
        ArrayList<JDSSuggestAPIData> history_array = HistoryData(mFilterType);

        // 自分の位置
        {
            JDSCommonListItemData data = new JDSCommonListItemData();
            data.mName = JDSApplicationManager.getInstance().getApplicationContext().getString(R.string.common_mypos);
            data.mImageID = R.drawable.ico_mypos_for_map;
            array.add(data);
        }

        // 履歴・マイスポット
        ArrayList<JDSSuggestAPIData> history = HistoryDataHistory(mFilterType);
        for(int i=1;i<history_array.size();i++) {
            JDSSuggestAPIData elm = history_array.get(i);
            JDSCommonListItemData data = new JDSCommonListItemData();
            data.mName = elm.mName;
            // i starts at 1 because of the current-position entry, which is why the test is <=
            // rather than <.
            if(i <= history.size()) {
                data.mImageID = R.drawable.ico_clock;
            }
            else {
                data.mImageID = R.drawable.icon_mysopt_gray;
            }
            array.add(data);

        }
        return  array;
    }
    // endregion List
}
