/*
 * Full-screen panel that lets the user pick a place for a point of the given
 * APPCommonUtil.PointType in one of three ways: typing a keyword, browsing suggestions near the
 * activity's latest position, or drilling down from agency to line to station. open picks a run
 * mode from the point type, resets tab, filter, progress and cached data, and at once loads the
 * Search tab with the keyword layout's current text. After that, tab, filter and keyword changes
 * go back through TabStart or SearchDataLoad. Each load runs in a JDSAsyncTask that stores its
 * results in mTabSuggestMap or the Rosen lists during the background step, and onPostExecute
 * renders them only if that tab is still the active one. Picks go to the observer handed to open,
 * which close clears.
 */
package jp.lg.nagano.pref.naganonavi.common.suggest;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import jp.draralor.kikaku.jorudanstyle.activity.norikae.NorikaeMarker;
import jp.draralor.kikaku.jorudanstyle.common.CommonActivity;
import jp.draralor.kikaku.jorudanstyle.common.CommonUtil;
import jp.draralor.kikaku.jorudanstyle.common.JDSApplicationManager;
import jp.draralor.kikaku.jorudanstyle.common.StringUtil;
import jp.draralor.kikaku.jorudanstyle.common.UI.JDSTextView;
import jp.draralor.kikaku.jorudanstyle.common.UIUtil;
import jp.draralor.kikaku.jorudanstyle.common.WGSLatLon;
import jp.draralor.kikaku.jorudanstyle.common.async.JDSAsyncTask;
import jp.draralor.kikaku.jorudanstyle.common.async.JDSAsyncTaskManager;
import jp.draralor.kikaku.jorudanstyle.common.keyword.JDSKeywordLayoutInterface;
import jp.draralor.kikaku.jorudanstyle.common.listitem.JDSCommonListItemAdapter;
import jp.draralor.kikaku.jorudanstyle.common.listitem.JDSCommonListItemData;
import jp.draralor.kikaku.jorudanstyle.common.norikae.agency.JDSNorikaeAgencyData;
import jp.draralor.kikaku.jorudanstyle.common.norikae.agency.JDSNorikaeAgencyDataLoader;
import jp.draralor.kikaku.jorudanstyle.common.norikae.line.JDSNorikaeLineData;
import jp.draralor.kikaku.jorudanstyle.common.norikae.line.JDSNorikaeLineDataLoader;
import jp.draralor.kikaku.jorudanstyle.common.norikae.station.JDSNorikaeStationData;
import jp.draralor.kikaku.jorudanstyle.common.norikae.station.JDSNorikaeStationDataLoader;
import jp.draralor.kikaku.jorudanstyle.common.norikae_history.JDSNorikaeHistoryData;
import jp.draralor.kikaku.jorudanstyle.common.norikae_history.JDSNorikaeHistoryDataManager;
import jp.draralor.kikaku.jorudanstyle.common.suggest.JDSSuggestAPIData;
import jp.draralor.kikaku.jorudanstyle.common.suggest.JDSSuggestAPIDataManager;
import jp.lg.nagano.pref.naganonavi.R;
import jp.lg.nagano.pref.naganonavi.common.APPCommonUtil;
import jp.lg.nagano.pref.naganonavi.common.keyword.APPKeywordLayout;

/**
 * Acts both as the keyword layout's listener (onChange) and as the suggest adapter's listener
 * (onClickAccessory), so both callbacks arrive here while the panel is open.
 */
public class APPSuggestLayout extends FrameLayout implements JDSKeywordLayoutInterface, APPSuggestAdapterInterface {
    /**
     * Length in milliseconds of one sweep of the progress bar across its track, used as the
     * divisor in ProgressUpdate.
     */
    private static final int _PROGRESS_DURATION = 1000;
    /**
     * Delay in milliseconds between progress frames; 1000 / 16 gives about 62 position updates per
     * second.
     */
    private static final int _PROGRESS_UPDATE_INTERVAL = 16;

    private RunMode mRunMode;
    private TabMode mTabMode;
    private FilterMode mFilterMode;
    /**
     * Guard for keyword searches: Processing while a keyword load is running, None otherwise; open
     * resets it to None.
     */
    private CommonUtil.State mState;
    /**
     * Newest keyword that arrived while a keyword load was running; empty means nothing is
     * waiting. Only the last one is kept, because each new arrival overwrites it.
     */
    private String mKeywordCanceled;
    /**
     * Current step of the agency, line and station drill-down on the Rosen tab.
     */
    private RosenSelectScene mRosenSelectScene;
    /**
     * Japanese name of the chosen agency; it is the key passed to the line loader and is matched
     * again when going back.
     */
    private String mRosenAgency;
    private String mRosenLine;
    /**
     * Cached Rosen lists; going back re-renders from these without loading again.
     */
    private ArrayList<JDSNorikaeAgencyData> mRosenAgencies;
    private ArrayList<JDSNorikaeLineData> mRosenLines;
    private APPSuggestLayoutInterface mObserver;
    private APPCommonUtil.PointType mPointType;
    /**
     * Per-tab results keyed "SBA" and "Landmarks" (Rosen uses only "SBA"); the Data*Init methods
     * refill each entry with empty lists before loads replace them.
     */
    private HashMap<TabMode, HashMap<String, ArrayList<JDSSuggestAPIData>>> mTabSuggestMap;
    /**
     * Created fresh by ProgressInit on every open, so ProgressStart and ProgressStop only work
     * after open has run.
     */
    private Handler mProgressHandler;
    private Runnable mProgressRunnable;
    /**
     * Processing while the bar should move; ProgressUpdate does nothing when this is None, even if
     * a frame is still posted.
     */
    private CommonUtil.State mProgressState;
    /**
     * Start time of the current sweep; ProgressUpdate resets it once a full _PROGRESS_DURATION has
     * passed.
     */
    private Date mProgresLastStartDate;

    /**
     * Default for ordinary points, Transportation when the point type is Pass, Timetable only
     * through openTimetable; it decides the default filter, whether the filter bar shows, and
     * whether rows can be clicked.
     */
    private enum RunMode {
        Default,
        Transportation,
        Timetable,
    }
    private enum TabMode {
        Search,
        Near,
        Rosen,
    }
    /**
     * Each mode maps to suggest keys through FilterMode2SuggestKeys: All to both, Station to
     * "SBA", Spot to "Landmarks".
     */
    private enum FilterMode {
        All,
        Station,
        Spot,
    }
    /**
     * Declaration order matters: RosenSelectSceneBack steps back by ordinal, so Agency must stay
     * first and Station last.
     */
    private enum RosenSelectScene {
        Agency,
        Rosen,
        Station,
    }

    /**
     * All three constructors end in the same init, so the panel is built the same way whether it
     * comes from code or from XML.
     */
    public APPSuggestLayout(Context context) {
        super(context);
        init(context);
    }

    public APPSuggestLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public APPSuggestLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * The map has to exist before the data-init calls, and UIInit has to run first because every
     * later step looks up views in the inflated layout.
     */
    private void init(Context context) {
        mTabSuggestMap = new HashMap<>();

        UIInit(context);
        HeaderInit();
        TabInit();
        FilterInit();
        ListViewInit();

        SearchInit();
        NearInit();
        RosenInit();
    }

    /**
     * A Pass point opens in Transportation mode, which shows stations only and hides the filter
     * bar; every other point type opens in Default mode.
     */
    public void open(APPSuggestLayoutInterface observer, View viewDoneFocus, APPCommonUtil.PointType pointType) {
        RunMode runMode = RunMode.Default;
        if (pointType == APPCommonUtil.PointType.Pass) {
            runMode = RunMode.Transportation;
        }
        open(runMode, observer, viewDoneFocus, pointType);
    }

    /**
     * The timetable flow always uses the Start point type, but open hides the close button and the
     * title, and the completion handlers leave out the current-location row and the row click
     * listener.
     */
    public void openTimetable(APPSuggestLayoutInterface observer, View viewDoneFocus) {
        open(RunMode.Timetable, observer, viewDoneFocus, APPCommonUtil.PointType.Start);
    }

    private void open(RunMode runMode, APPSuggestLayoutInterface observer, View viewDoneFocus, APPCommonUtil.PointType pointType) {
        setVisibility(View.VISIBLE);

        RunModeSet(runMode);
        mObserver = observer;
        mPointType = pointType;
        // The close button is shown first and hidden only for Timetable, so a panel reused after a
        // timetable session gets it back.
        findViewById(R.id.textview_close).setVisibility(View.VISIBLE);
        if (RunMode() == RunMode.Timetable) {
            findViewById(R.id.textview_close).setVisibility(View.GONE);
        }

        // The keyword bar's title is the display name of the point type, for example the name
        // mapped to Start; Timetable mode blanks it.
        HashMap<APPCommonUtil.PointType, String> pointNameMap = APPCommonUtil.PointNameMap();
        String keywordTitle = pointNameMap.get(mPointType);
        if (RunMode() == RunMode.Timetable) {
            keywordTitle = "";
        }
        ((APPKeywordLayout) findViewById(R.id.layout_keyword)).start(this, viewDoneFocus, keywordTitle);
        // The tab is set before the filter because TabSetMode shows or hides the filter bar based
        // on the run mode stored just above.
        TabSetMode(TabMode.Search);
        FilterSetRunMode(RunMode());
        FilterSetMode(FilterModeDefault());

        // Creates a new handler and runnable on each open; this has to run before any Rosen load
        // calls ProgressStart.
        ProgressInit();

        ListViewClear();

        // Resetting the guard here means a keyword load left over from an earlier session cannot
        // block the first search of this one.
        mState = CommonUtil.State.None;
        SearchDataInit();
        NearDataInit();
        RosenDataInit();

        // Search
        {
            // Loads right away with whatever text the keyword layout holds after start; an empty
            // text shows the history list instead.
            String keyword = ((APPKeywordLayout) findViewById(R.id.layout_keyword)).Keyword();
            SearchDataLoad(keyword);
        }
    }

    /**
     * Hides the panel and stops the keyword layout. Search and Near completions that arrive later
     * see a null observer and render nothing.
     */
    public void close() {
        setVisibility(View.GONE);
        ((APPKeywordLayout) findViewById(R.id.layout_keyword)).stop();
        mObserver = null;
    }

    /**
     * Inflates the layout straight into this FrameLayout and keeps it hidden until open is called.
     */
    private void UIInit(Context context) {
        // layout
        {
            ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.app_layout_suggest, this, true);
            setVisibility(View.GONE);
            UIUtil.ViewSetBackgroundDrawableCornerRadius(findViewById(R.id.view_footer), getResources().getColor(R.color.color_white), getResources().getColor(R.color.color_white), 12, UIUtil.CournerRadiusLarge(), 0, 0);
        }
        // 閉じる
        {
            findViewById(R.id.textview_close).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    close();
                }
            });
        }
    }

    private void HeaderInit() {
        // レイアウト
        UIUtil.ViewSetBackgroundDrawableCornerRadius(findViewById(R.id.layout_header), getResources().getColor(R.color.app_color_main), getResources().getColor(R.color.app_color_main), 3, UIUtil.CournerRadiusLarge(), 0, 0);
    }

    /**
     * Only the Search tab accepts keyword input; Near and Rosen turn the keyword layout off.
     */
    private void HeaderUpdate(TabMode mode) {
        // 検索バー
        findViewById(R.id.layout_keyword).setEnabled(false);
        if (mode == TabMode.Search) {
            findViewById(R.id.layout_keyword).setEnabled(true);
        }
    }

    private void RunModeSet(RunMode runMode) {
        mRunMode = runMode;
    }

    private RunMode RunMode() {
        return mRunMode;
    }

    private void TabModeSet(TabMode tabMode) {
        mTabMode = tabMode;
    }

    private TabMode TabMode() {
        return mTabMode;
    }

    /**
     * Each tab's click listener captures its own final enum value, so a tap selects exactly that
     * tab.
     */
    private void TabInit() {
        HashMap<TabMode, LinearLayout> layoutMap = TabLayoutMap();
        for (final TabMode elm : TabMode.values()) {
            LinearLayout layout = layoutMap.get(elm);
            UIUtil.ViewSetBackgroundDrawableCornerRadius(layout, getResources().getColor(R.color.color_white), getResources().getColor(R.color.color_select), 0f, 0,0);
            layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    TabSelect(elm);
                }
            });
        }
    }

    private HashMap<TabMode, LinearLayout> TabLayoutMap() {
        HashMap<TabMode, LinearLayout> res = new HashMap<TabMode, LinearLayout>() {{
            put(TabMode.Search, (LinearLayout) findViewById(R.id.layout_tab_search));
            put(TabMode.Near, (LinearLayout) findViewById(R.id.layout_tab_near));
            put(TabMode.Rosen, (LinearLayout) findViewById(R.id.layout_tab_rosen));
        }};
        return res;
    }

    private HashMap<TabMode, View> TabBottomLayoutMap() {
        HashMap<TabMode, View> res = new HashMap<TabMode, View>() {{
            put(TabMode.Search, findViewById(R.id.view_tab_search_bottom));
            put(TabMode.Near, findViewById(R.id.view_tab_near_bottom));
            put(TabMode.Rosen, findViewById(R.id.view_tab_rosen_bottom));
        }};
        return res;
    }

    /**
     * The bottom strip is hidden under the selected tab and shown under the others. The filter bar
     * shows only in Default mode on Search or Near, and the Rosen header only on Rosen.
     */
    private void TabSetMode(TabMode mode) {
        TabModeSet(mode);

        HashMap<TabMode, View> bottomLayoutMap = TabBottomLayoutMap();
        for (final TabMode elm : TabMode.values()) {
            View view = bottomLayoutMap.get(elm);
            view.setVisibility(View.VISIBLE);
            if (mode == elm) {
                view.setVisibility(View.GONE);
            }
        }

        HeaderUpdate(mode);

        findViewById(R.id.layout_filter).setVisibility(View.GONE);
        if (RunMode() == RunMode.Default && (mode == TabMode.Search || mode == TabMode.Near)) {
            findViewById(R.id.layout_filter).setVisibility(View.VISIBLE);
        }
        findViewById(R.id.layout_rosen_header).setVisibility(View.GONE);
        if (mode == TabMode.Rosen) {
            findViewById(R.id.layout_rosen_header).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Tapping the tab that is already active does nothing. Any other tab resets the filter to the
     * run mode's default, empties the list and starts a fresh load, so Near fetches again and
     * Rosen starts over at Agency each time.
     */
    private void TabSelect(TabMode mode) {
        if (mode == TabMode()) {
            return;
        }
        TabSetMode(mode);
        FilterSetMode(FilterModeDefault());

        ListViewClear();

        TabStart(TabMode());
    }

    /**
     * Sends the tab to its own start routine, each of which resets that tab's data before loading.
     */
    private void TabStart(TabMode mode) {
        if (mode == TabMode.Search) {
            SearchStart();
        } else if (mode == TabMode.Near) {
            NearStart();
        } else if (mode == TabMode.Rosen) {
            RosenStart();
        }
    }

    private void FilterModeSet(FilterMode mode) {
        mFilterMode = mode;
    }

    private FilterMode FilterMode() {
        return mFilterMode;
    }

    /**
     * Timetable and Transportation both default to Station, and Default mode to All, so timetable
     * and pass-point lists show only "SBA" results.
     */
    private FilterMode FilterModeDefault() {
        return RunMode() == RunMode.Timetable ? FilterMode.Station : RunMode() == RunMode.Transportation ? FilterMode.Station : FilterMode.All;
    }

    /**
     * The order of the keys sets the order of the rows: for All, every "SBA" item comes before
     * every "Landmarks" item.
     */
    private ArrayList<String> FilterMode2SuggestKeys(FilterMode filterMode) {
        ArrayList<String> res = new ArrayList<>();
        if (filterMode == FilterMode.All || filterMode == FilterMode.Station) {
            res.add("SBA");
        }
        if (filterMode == FilterMode.All || filterMode == FilterMode.Spot) {
            res.add("Landmarks");
        }
        return res;
    }

    /**
     * Each button gets its own background call; the numeric arguments differ between them.
     */
    private void FilterInit() {
        HashMap<FilterMode, JDSTextView> layoutMap = FilterLayoutMap();
        // All
        {
            UIUtil.ViewSetBackgroundDrawableCornerRadius(layoutMap.get(FilterMode.All), getResources().getColor(R.color.color_white), getResources().getColor(R.color.app_color_gray_light), 5, UIUtil.CournerRadiusLarge(), 3, getResources().getColor(R.color.app_color_gray));
            layoutMap.get(FilterMode.All).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    FilterSelect(FilterMode.All);
                }
            });
        }
        // Station
        {
            UIUtil.ViewSetBackgroundDrawableCornerRadius(layoutMap.get(FilterMode.Station), getResources().getColor(R.color.color_white), getResources().getColor(R.color.app_color_gray_light), 0, 0f, 3, getResources().getColor(R.color.app_color_gray));
            layoutMap.get(FilterMode.Station).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    FilterSelect(FilterMode.Station);
                }
            });
        }
        // Spot
        {
            UIUtil.ViewSetBackgroundDrawableCornerRadius(layoutMap.get(FilterMode.Spot), getResources().getColor(R.color.color_white), getResources().getColor(R.color.app_color_gray_light), 10, UIUtil.CournerRadiusLarge(), 3, getResources().getColor(R.color.app_color_gray));
            layoutMap.get(FilterMode.Spot).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    FilterSelect(FilterMode.Spot);
                }
            });
        }
    }

    private HashMap<FilterMode, JDSTextView> FilterLayoutMap() {
        HashMap<FilterMode, JDSTextView> res = new HashMap<FilterMode, JDSTextView>() {{
            put(FilterMode.All, (JDSTextView) findViewById(R.id.textview_filter_all));
            put(FilterMode.Station, (JDSTextView) findViewById(R.id.textview_filter_station));
            put(FilterMode.Spot, (JDSTextView) findViewById(R.id.textview_filter_spot));
        }};
        return res;
    }

    /**
     * Exactly one filter button ends up selected, the one matching the given mode.
     */
    private void FilterSetMode(FilterMode mode) {
        FilterModeSet(mode);

        HashMap<FilterMode, JDSTextView> layoutMap = FilterLayoutMap();
        for (final FilterMode elm : FilterMode.values()) {
            JDSTextView textView = layoutMap.get(elm);
            textView.setSelected(false);
            if (mode == elm) {
                textView.setSelected(true);
            }
        }
    }

    /**
     * A tap on the current filter is ignored; otherwise the active tab starts again, which clears
     * and refetches its data instead of just filtering what is cached.
     */
    private void FilterSelect(FilterMode mode) {
        if (mode == FilterMode()) {
            return;
        }
        FilterSetMode(mode);

        TabStart(TabMode());
    }

    /**
     * Filter bar visibility is decided from the run mode alone here; TabSetMode later narrows it
     * further by tab.
     */
    private void FilterSetRunMode(RunMode runMode) {
        if (runMode == RunMode.Default) {
            findViewById(R.id.layout_filter).setVisibility(View.VISIBLE);
        }
        else {
            findViewById(R.id.layout_filter).setVisibility(View.GONE);
        }
    }

    private void ListViewInit() {

    }

    /**
     * Empties the current adapter instead of replacing it. The cast means every adapter set on
     * this list must be an ArrayAdapter.
     */
    private void ListViewClear() {
        ListView listView = (ListView)findViewById(R.id.listview);
        if (listView != null) {
            ArrayAdapter adapter = (ArrayAdapter)listView.getAdapter();
            if (adapter != null) {
                adapter.clear();
            }
        }
    }

    /**
     * Near gives Distance, but Timetable mode overrides any tab: Near in Timetable mode yields
     * TimetableAndFloor.
     */
    private APPSuggestAdapter.AccessoryType AccessoryType(RunMode runMode, TabMode tabMode) {
        APPSuggestAdapter.AccessoryType res = APPSuggestAdapter.AccessoryType.None;
        if (tabMode == TabMode.Near) {
            res = APPSuggestAdapter.AccessoryType.Distance;
        }
        if (runMode == RunMode.Timetable) {
            res = APPSuggestAdapter.AccessoryType.TimetableAndFloor;
        }
        return res;
    }

    /**
     * Forwards to the observer without a null check, so this relies on an accessory tap coming
     * only between open and close.
     */
    @Override
    public void onClickAccessory(JDSSuggestAPIData data) {
        mObserver.onClickAccessory(data);
    }

    private void SearchInit() {

    }

    /**
     * Clears cached search results and any waiting keyword, then loads with the keyword layout's
     * current text.
     */
    private void SearchStart() {
        SearchDataInit();
        String keyword = ((APPKeywordLayout) findViewById(R.id.layout_keyword)).Keyword();
        SearchDataLoad(keyword);
    }

    /**
     * Runs the same steps as SearchStart whenever the keyword layout reports a change.
     */
    @Override
    public void onChange() {
        SearchDataInit();
        String keyword = ((APPKeywordLayout) findViewById(R.id.layout_keyword)).Keyword();
        SearchDataLoad(keyword);
    }

    /**
     * Both keys are created empty so that the lookups in SearchDataLoadComplete never get null
     * before a load fills the map. This also drops any pending keyword. mState is left as it is,
     * so a running load still holds off new ones.
     */
    private void SearchDataInit() {
        mTabSuggestMap.put(TabMode.Search, new HashMap<String, ArrayList<JDSSuggestAPIData>>() {{
            put("SBA", new ArrayList<JDSSuggestAPIData>());
            put("Landmarks", new ArrayList<JDSSuggestAPIData>());
        }});
        SearchDataLoadCancelInit();
    }

    /**
     * Only one keyword load runs at a time. An empty keyword clears the waiting keyword and loads
     * history without checking or setting mState. A non-empty keyword that arrives mid-load is
     * parked in mKeywordCanceled and the call returns. Example: "a" starts a load, then "ab" and
     * "abc" arrive and "abc" overwrites "ab"; when "a" finishes, only "abc" is loaded.
     */
    private void SearchDataLoad(String keyword) {
        if (StringUtil.isEmpty(keyword)) {
            SearchDataLoadCancelClear();
        }
        else {
            SearchDataLoadCancelUpdate(keyword);
            // SearchDataLoadCancelUpdate has already parked the keyword, so returning here defers
            // it instead of dropping it.
            if (mState == CommonUtil.State.Processing) {
                return;
            }
            mState = CommonUtil.State.Processing;
        }
        // The context must be a CommonActivity; its ID is passed to the task, and the task is
        // registered with JDSAsyncTaskManager before exec.
        final CommonActivity activity = (CommonActivity) getContext();
        JDSAsyncTask<Void, Void, Boolean> task = new JDSAsyncTask<Void, Void, Boolean>(activity.ID()) {
            @Override
            protected void onPreExecute() {
            }

            @Override
            protected Boolean doInBackground(Void... params) {
                // The background step picks history or keyword suggestions from the same captured
                // keyword that later sets the view mode in SearchDataLoadComplete.
                if (StringUtil.isEmpty(keyword)) {
                    SearchDataLoadHistory();
                }
                else {
                    SearchDataLoadKeyword(keyword);
                }
                return true;
            }

            @Override
            protected void onPostExecute(Boolean result) {
                super.onPostExecute(result);
                SearchDataLoadComplete(keyword);
                // mState must be None before the waiting keyword is replayed, or SearchDataLoad
                // would park it again and return without loading.
                mState = CommonUtil.State.None;
                SearchDataLoadCancelKeywordLoad();
            }

            @Override
            protected void onCancelled() {
                super.onCancelled();
                // A pause cancels the task before onPostExecute, so the guard is released here too.
                mState = CommonUtil.State.None;
                SearchDataLoadCancelKeywordLoad();
            }
        };
        JDSAsyncTaskManager.getInstance().add(task);
        task.exec();
    }

    /**
     * A null result leaves the empty lists from SearchDataInit in place. Otherwise the returned
     * map replaces them wholesale, and SearchDataLoadComplete reads its "SBA" and "Landmarks"
     * lists.
     */
    private void SearchDataLoadKeyword(String keyword) {
        HashMap<String, ArrayList<JDSSuggestAPIData>> map = JDSSuggestAPIDataManager.getInstance().SuggestLoad(JDSApplicationManager.getInstance().getApplicationContext(), new String[]{"Landmarks", "SBA"}, keyword);
        if (map != null) {
            mTabSuggestMap.put(TabMode.Search, map);
        }
    }

    /**
     * History entries of type ITEM_TYPE_LANDMARK go under "Landmarks" and all others under "SBA",
     * keeping history order within each. An empty history leaves the map as SearchDataInit set it.
     */
    private void SearchDataLoadHistory() {
        ArrayList<JDSNorikaeHistoryData> historys = JDSNorikaeHistoryDataManager.getInstance().Data(JDSApplicationManager.getInstance().getApplicationContext(), CommonUtil.getRequestLanguageId());
        if (!CommonUtil.isListEmpty(historys)) {
            HashMap<String, ArrayList<JDSSuggestAPIData>> res = new HashMap<String, ArrayList<JDSSuggestAPIData>>() {{
                put("SBA", new ArrayList<JDSSuggestAPIData>());
                put("Landmarks", new ArrayList<JDSSuggestAPIData>());
            }};
            for(JDSNorikaeHistoryData history: historys) {
                String key = "SBA";
                if (history.mItemType == NorikaeMarker.ITEM_TYPE.ITEM_TYPE_LANDMARK) {
                    key = "Landmarks";
                }
                res.get(key).add(APPCommonUtil.History2SuggestAPIData(history));
            }
            mTabSuggestMap.put(TabMode.Search, res);
        }
    }

    /**
     * Builds the list only if the panel is still open and still on Search, so a load that finishes
     * after a tab switch or close is discarded. An empty keyword renders in History view mode.
     */
    private void SearchDataLoadComplete(String keyword) {
        if (mObserver == null) {
            return;
        }
        if (TabMode() != TabMode.Search) {
            return;
        }
        APPSuggestAdapter.ViewMode viewMode = APPSuggestAdapter.ViewMode.Default;
        if (StringUtil.isEmpty(keyword)) {
            viewMode = APPSuggestAdapter.ViewMode.History;
        }

        final ArrayList<JDSSuggestAPIData> array = new ArrayList<>();
        ArrayList<String> keys = FilterMode2SuggestKeys((FilterMode()));
        for (String key: keys) {
            array.addAll(mTabSuggestMap.get(TabMode.Search).get(key));
        }

        APPSuggestAdapter.AccessoryType accessoryType = AccessoryType(RunMode(), TabMode());

        // For a Start point outside Timetable mode, an empty item is put at row 0 as the
        // current-location row. Three results therefore become four rows, and the click handler
        // treats row 0 as current location.
        if (mPointType == APPCommonUtil.PointType.Start && RunMode() != RunMode.Timetable) {
            array.add(0, new JDSSuggestAPIData());
        }

        APPSuggestAdapter adapter = new APPSuggestAdapter(getContext(), this, 0, array, viewMode, accessoryType, null);
        final ListView listView = (ListView) findViewById(R.id.listview);
        listView.setAdapter(adapter);
        // The old listener is removed first so that Timetable mode, which sets none, leaves the
        // rows unclickable.
        listView.setOnItemClickListener(null);
        if (RunMode() != RunMode.Timetable) {
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                    // The index check stops clicks on rows outside the captured array, such as
                    // rows the list adds beyond the adapter's items.
                    if (arg2 < array.size()) {
                        JDSSuggestAPIData elm = array.get(arg2);
                        if (mObserver != null) {
                            // Row 0 counts as current location only when its item is empty, which
                            // matches the item inserted above; otherwise row 0 is an ordinary
                            // pick.
                            if (arg2 == 0 && elm.isEmpty()) {
                                mObserver.onSelectCurrentLocation(mPointType);
                            } else {
                                mObserver.onSelect(mPointType, elm);
                            }
                        }
                    }
                }
            });
        }
    }

    private void SearchDataLoadCancelInit() {
        SearchDataLoadCancelClear();
    }

    private void SearchDataLoadCancelClear() {
        mKeywordCanceled = "";
    }

    /**
     * Records the keyword only while a load is running; when idle, SearchDataLoad goes on to load
     * it directly.
     */
    private void SearchDataLoadCancelUpdate(String keyword) {
        if (mState == CommonUtil.State.Processing) {
            mKeywordCanceled = keyword;
        }
    }

    /**
     * The waiting keyword is copied and cleared before it is loaded again. If it were not cleared,
     * the end of that load would find the same keyword and load it a second time.
     */
    private void SearchDataLoadCancelKeywordLoad() {
        if (!StringUtil.isEmpty(mKeywordCanceled)) {
            String keyword2 = new String(mKeywordCanceled);
            SearchDataLoadCancelClear();
            SearchDataLoad(keyword2);
        }
    }

    private void NearInit() {

    }

    /**
     * Near always fetches again on start; nothing is reused from an earlier visit.
     */
    private void NearStart() {
        NearDataInit();
        NearDataLoad();
    }

    private void NearDataInit() {
        mTabSuggestMap.put(TabMode.Near, new HashMap<String, ArrayList<JDSSuggestAPIData>>() {{
            put("SBA", new ArrayList<JDSSuggestAPIData>());
            put("Landmarks", new ArrayList<JDSSuggestAPIData>());
        }});
    }

    /**
     * The location is read from the activity inside the background step. If the fetch returns
     * null, the empty lists from NearDataInit stay and the tab renders an empty list.
     */
    private void NearDataLoad() {
        final CommonActivity activity = (CommonActivity) getContext();
        JDSAsyncTask<Void, Void, Boolean> task = new JDSAsyncTask<Void, Void, Boolean>(activity.ID()) {
            @Override
            protected void onPreExecute() {
            }

            @Override
            protected Boolean doInBackground(Void... params) {
                WGSLatLon latLng = activity.getLatestWGS();
                HashMap<String, ArrayList<JDSSuggestAPIData>> map = JDSSuggestAPIDataManager.getInstance().SuggestLoad(JDSApplicationManager.getInstance().getApplicationContext(), new String[]{"Landmarks", "SBA"}, latLng);
                boolean b = false;
                if (map == null) {
                    b = true;
                }
                else{
                    mTabSuggestMap.put(TabMode.Near, map);
                    b = true;
                }
                return b;
            }

            @Override
            protected void onPostExecute(Boolean result) {
                super.onPostExecute(result);
                NearDataLoadComplete();
            }
        };
        JDSAsyncTaskManager.getInstance().add(task);
        task.exec();
    }

    /**
     * Works like SearchDataLoadComplete but has no current-location row. The adapter receives the
     * activity's latest position, read again at render time for the Distance accessory.
     */
    private void NearDataLoadComplete() {
        if (mObserver == null) {
            return;
        }
        if (TabMode() != TabMode.Near) {
            return;
        }

        final ArrayList<JDSSuggestAPIData> array = new ArrayList<>();
        ArrayList<String> keys = FilterMode2SuggestKeys((FilterMode()));
        for (String key: keys) {
            array.addAll(mTabSuggestMap.get(TabMode.Near).get(key));
        }

        APPSuggestAdapter.AccessoryType accessoryType = AccessoryType(RunMode(), TabMode());

        APPSuggestAdapter adapter = new APPSuggestAdapter(getContext(), this, 0, array, APPSuggestAdapter.ViewMode.Default, accessoryType, ((CommonActivity)getContext()).getLatestWGS());
        final ListView listView = (ListView) findViewById(R.id.listview);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(null);
        if (RunMode() != RunMode.Timetable) {
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                    if (arg2 < array.size()) {
                        JDSSuggestAPIData elm = array.get(arg2);
                        if (mObserver != null) {
                            mObserver.onSelect(mPointType, elm);
                        }
                    }
                }
            });
        }
    }

    private void RosenInit() {

    }

    /**
     * The order matters: data and scene reset to Agency, the back button gets its handler, the
     * title and back button follow the Agency scene (button invisible), and only then does the
     * load begin.
     */
    private void RosenStart() {
        RosenInit();
        RosenDataInit();
        RosenSelectSceneInit();
        RosenHeaderInit();
        RosenHeaderUpdate();
        RosenHeaderBackButtonUpdate();
        RosenDataLoad();
    }

    /**
     * Clears both cached Rosen lists and the chosen names, and gives the Rosen tab a single empty
     * "SBA" list, the only key the station step uses.
     */
    private void RosenDataInit() {
        mRosenAgencies = new ArrayList<>();
        mRosenLines = new ArrayList<>();
        mRosenAgency = "";
        mRosenLine = "";
        mTabSuggestMap.put(TabMode.Rosen, new HashMap<String, ArrayList<JDSSuggestAPIData>>() {{
            put("SBA", new ArrayList<JDSSuggestAPIData>());
        }});
    }

    /**
     * The list is cleared and the back button hidden while the load runs, and the progress bar
     * starts. onPostExecute always stops the bar, even if the user has left the tab, but it
     * renders and restores the back button only on Rosen.
     */
    private void RosenDataLoad() {
        final CommonActivity activity = (CommonActivity) getContext();
        ProgressStart();
        ListViewClear();
        RosenHeaderBackButtonSetVisible(View.INVISIBLE);
        JDSAsyncTask<Void, Void, Boolean> task = new JDSAsyncTask<Void, Void, Boolean>(activity.ID()) {
            @Override
            protected void onPreExecute() {
            }

            @Override
            protected Boolean doInBackground(Void... params) {
                try {
                    // Each Rosen step waits one second before loading, so the progress bar runs
                    // for at least that long.
                    Thread.sleep(1000);
                } catch (InterruptedException exp) {
                    exp.printStackTrace();
                }
                // The scene is read in the background thread; the agency or line name it uses was
                // stored by the click that moved to this scene.
                if (RosenSelectScene() == RosenSelectScene.Agency) {
                    RosenDataLoadAgency();
                }
                else if(RosenSelectScene() == RosenSelectScene.Rosen) {
                    RosenDataLoadLine(mRosenAgency);
                }
                else if(RosenSelectScene() == RosenSelectScene.Station) {
                    RosenDataLoadStation(mRosenLine);
                }
                return true;
            }

            @Override
            protected void onPostExecute(Boolean result) {
                super.onPostExecute(result);
                ProgressStop();
                RosenDataLoadComplete();
            }
        };
        JDSAsyncTaskManager.getInstance().add(task);
        task.exec();
    }

    private void RosenDataLoadAgency() {
        JDSNorikaeAgencyDataLoader loader = new JDSNorikaeAgencyDataLoader();
        mRosenAgencies = loader.load();
    }

    /**
     * The agency's Japanese name is the loader key; the result replaces mRosenLines even when it
     * is null or empty.
     */
    private void RosenDataLoadLine(String agency) {
        JDSNorikaeLineDataLoader loader = new JDSNorikaeLineDataLoader();
        mRosenLines = loader.load(agency);
    }

    /**
     * The "SBA" list is emptied first so that a failed or empty load shows no stations instead of
     * the previous line's.
     */
    private void RosenDataLoadStation(String line) {
        mTabSuggestMap.get(TabMode.Rosen).put("SBA", new ArrayList<JDSSuggestAPIData>());
        JDSNorikaeStationDataLoader loader = new JDSNorikaeStationDataLoader();
        ArrayList<JDSNorikaeStationData> array = loader.load(line);
        if (!CommonUtil.isListEmpty(array)) {
            ArrayList<JDSSuggestAPIData> suggestArray = new ArrayList<>();
            for (JDSNorikaeStationData elm : array) {
                JDSSuggestAPIData suggest = JDSNorikaeStationData.SuggestAPIData(elm);
                suggestArray.add(suggest);
            }
            mTabSuggestMap.get(TabMode.Rosen).put("SBA", suggestArray);
        }
    }

    /**
     * Restores the back button for the current scene (hidden at Agency, shown otherwise) and
     * renders that scene's cached list. RosenSelectSceneBack also calls this directly to redraw
     * without loading.
     */
    private void RosenDataLoadComplete() {
        if (TabMode() != TabMode.Rosen) {
            return;
        }
        RosenHeaderBackButtonUpdate();
        if (RosenSelectScene() == RosenSelectScene.Agency) {
            RosenDataLoadCompleteAgency();
        }
        else if (RosenSelectScene() == RosenSelectScene.Rosen) {
            RosenDataLoadCompleteLine();
        }
        else if(RosenSelectScene() == RosenSelectScene.Station) {
            RosenDataLoadCompleteStation();
        }
    }

    /**
     * Agency rows show the name in the request language, and the click stores the Japanese name.
     * An empty or null list leaves the list view cleared and without a new click listener.
     */
    private void RosenDataLoadCompleteAgency() {
        if (!CommonUtil.isListEmpty(mRosenAgencies)) {
            ArrayList<JDSCommonListItemData> array = new ArrayList<>();
            for (JDSNorikaeAgencyData elm : mRosenAgencies) {
                String name = CommonUtil.localizedStringFromMap(elm.mNameMap, CommonUtil.getRequestLanguageId());
                JDSCommonListItemData data = new JDSCommonListItemData(name, "", false, 0);
                array.add(data);
            }
            JDSCommonListItemAdapter adapter = new JDSCommonListItemAdapter(getContext(), 0, JDSCommonListItemAdapter.Type.Default, array);
            final ListView listView = (ListView) findViewById(R.id.listview);
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                    // The listener reads mRosenAgencies at click time and uses the row index
                    // directly as the list index.
                    if (arg2 < CommonUtil.getListSize(mRosenAgencies)) {
                        JDSNorikaeAgencyData elm = mRosenAgencies.get(arg2);
                        mRosenAgency = elm.mNameMap.get(CommonUtil.LANGID_JP);
                        // The scene changes before the load starts so the background step loads
                        // lines for the chosen agency; the title is updated afterwards for the new
                        // scene.
                        RosenSelectSceneSetAndDataLoad(RosenSelectScene.Rosen);
                        RosenHeaderUpdate();
                    }
                }
            });
        }
    }

    private void RosenDataLoadCompleteLine() {
        if (!CommonUtil.isListEmpty(mRosenLines)) {
            ArrayList<JDSCommonListItemData> array = new ArrayList<>();
            for (JDSNorikaeLineData elm : mRosenLines) {
                String name = CommonUtil.localizedStringFromMap(elm.mNameMap, CommonUtil.getRequestLanguageId());
                JDSCommonListItemData data = new JDSCommonListItemData(name, "", false, 0);
                array.add(data);
            }
            JDSCommonListItemAdapter adapter = new JDSCommonListItemAdapter(getContext(), 0, JDSCommonListItemAdapter.Type.Default, array);
            final ListView listView = (ListView) findViewById(R.id.listview);
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                    if (arg2 < CommonUtil.getListSize(mRosenLines)) {
                        JDSNorikaeLineData elm = mRosenLines.get(arg2);
                        // The line's Japanese name becomes the key for the station load, and
                        // RosenSelectSceneBack matches it again to scroll back to this row.
                        mRosenLine = elm.mNameMap.get(CommonUtil.LANGID_JP);
                        RosenSelectSceneSetAndDataLoad(RosenSelectScene.Station);
                        RosenHeaderUpdate();
                    }
                }
            });
        }
    }

    /**
     * Stations are shown with the suggest adapter, so their picks reach the observer like Search
     * and Near picks. An empty station list leaves the view cleared.
     */
    private void RosenDataLoadCompleteStation() {
        final ArrayList<JDSSuggestAPIData> array = new ArrayList<>();
        array.addAll(mTabSuggestMap.get(TabMode.Rosen).get("SBA"));
        if (!CommonUtil.isListEmpty(array)) {
            APPSuggestAdapter.AccessoryType accessoryType = AccessoryType(RunMode(), TabMode());
            APPSuggestAdapter adapter = new APPSuggestAdapter(getContext(), this, 0, array, APPSuggestAdapter.ViewMode.Default, accessoryType, null);
            final ListView listView = (ListView) findViewById(R.id.listview);
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(null);
            if (RunMode() != RunMode.Timetable) {
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                        if (arg2 < array.size()) {
                            JDSSuggestAPIData elm = array.get(arg2);
                            if (mObserver != null) {
                                mObserver.onSelect(mPointType, elm);
                            }
                        }
                    }
                });
            }
        }
    }

    private void RosenSelectSceneInit() {
        mRosenSelectScene = RosenSelectScene.Agency;
    }

    private void RosenSelectSceneSetAndDataLoad(RosenSelectScene scene) {
        RosenSelectSceneSet(scene);
        RosenDataLoad();
    }

    private void RosenSelectSceneSet(RosenSelectScene scene) {
        mRosenSelectScene = scene;
    }

    private RosenSelectScene RosenSelectScene() {
        return mRosenSelectScene;
    }

    /**
     * Going back from Agency does nothing. Otherwise the scene steps back one ordinal and is
     * re-rendered from cache without loading. Example: at Station, going back shows the cached
     * lines and scrolls to the row whose Japanese name equals mRosenLine; if no name matches, row
     * 0 is used.
     */
    private void RosenSelectSceneBack() {
        if (RosenSelectScene().ordinal() == 0) {
            return;
        }
        RosenSelectSceneSet(RosenSelectScene.values()[RosenSelectScene().ordinal() - 1]);

        ListViewClear();
        RosenDataLoadComplete();

        String elmTarget = "";
        ArrayList<HashMap<String, String>> arrayTarget = new ArrayList<>();
        if (RosenSelectScene() == RosenSelectScene.Agency) {
            elmTarget = mRosenAgency;
            for (JDSNorikaeAgencyData elm : mRosenAgencies) {
                arrayTarget.add(elm.mNameMap);
            }
        }
        else if (RosenSelectScene() == RosenSelectScene.Rosen) {
            elmTarget = mRosenLine;
            for(JDSNorikaeLineData elm : mRosenLines) {
                arrayTarget.add(elm.mNameMap);
            }
        }

        int row = 0;
        for (int i = 0; i < arrayTarget.size(); i++) {
            HashMap<String, String> nameMap = arrayTarget.get(i);
            if (StringUtil.isEqual(elmTarget, nameMap.get(CommonUtil.LANGID_JP))) {
                row = i;
                break;
            }
        }
        ListView listView = (ListView)findViewById(R.id.listview);
        // The row is scrolled to only if it fits in the rebuilt list, which can be shorter or
        // empty.
        if (row < listView.getCount()) {
            listView.setSelection(row);
        }
    }

    /**
     * Called on each Rosen start; setting the listener replaces any earlier one, so a single tap
     * goes back only one step.
     */
    private void RosenHeaderInit() {
        findViewById(R.id.layout_rosen_header_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                RosenSelectSceneBack();
                RosenHeaderUpdate();
            }
        });
    }

    /**
     * Shows the localized title for the current scene.
     */
    private void RosenHeaderUpdate() {
        HashMap<RosenSelectScene, String> nameMap = RosenHeaderNameMap();
        ((JDSTextView)findViewById(R.id.textview_rosen_header_title)).setText(nameMap.get(RosenSelectScene()));
    }

    private void RosenHeaderBackButtonUpdate() {
        HashMap<RosenSelectScene, Integer> backButtonStateMap = RosenHeaderBackButtonStateMap();
        RosenHeaderBackButtonSetVisible(backButtonStateMap.get(RosenSelectScene()));
    }

    private void RosenHeaderBackButtonSetVisible(int visible) {
        findViewById(R.id.layout_rosen_header_back).setVisibility(visible);
    }

    private HashMap<RosenSelectScene, String> RosenHeaderNameMap() {
        HashMap<RosenSelectScene, String> res = new HashMap<RosenSelectScene, String>() {{
            put(RosenSelectScene.Agency, JDSApplicationManager.getInstance().getApplicationContext().getString(R.string.agency_select));
            put(RosenSelectScene.Rosen, JDSApplicationManager.getInstance().getApplicationContext().getString(R.string.rosen_select));
            put(RosenSelectScene.Station, JDSApplicationManager.getInstance().getApplicationContext().getString(R.string.station_bus_select));
        }};
        return res;
    }

    /**
     * INVISIBLE rather than GONE keeps the back button's space, so the header layout does not
     * shift when it hides at Agency or during a load.
     */
    private HashMap<RosenSelectScene, Integer> RosenHeaderBackButtonStateMap() {
        HashMap<RosenSelectScene, Integer> res = new HashMap<RosenSelectScene, Integer>() {{
            put(RosenSelectScene.Agency, View.INVISIBLE);
            put(RosenSelectScene.Rosen, View.VISIBLE);
            put(RosenSelectScene.Station, View.VISIBLE);
        }};
        return res;
    }

    /**
     * The runnable reposts itself every _PROGRESS_UPDATE_INTERVAL until removeCallbacks in
     * ProgressStop stops the chain.
     */
    private void ProgressInit() {
        mProgressHandler = new Handler();
        mProgressRunnable = new Runnable() {
            @Override
            public void run() {
                ProgressUpdate();
                mProgressHandler.postDelayed(mProgressRunnable, _PROGRESS_UPDATE_INTERVAL);
            }
        };
    }

    private void ProgressStart() {
        mProgressState = CommonUtil.State.Processing;
        ProgressView().setVisibility(View.VISIBLE);
        // Starts the bar one full width to the left of the track, out of view, before the first
        // frame moves it.
        ProgressView().setX(-ProgressView().getWidth());
        mProgresLastStartDate = new Date();
        // Removing any posted frame before posting again keeps a single chain of frames, even when
        // a new load starts while one is already running.
        mProgressHandler.removeCallbacks(mProgressRunnable);
        mProgressHandler.post(mProgressRunnable);
    }

    private void ProgressStop() {
        mProgressState = CommonUtil.State.None;
        ProgressView().setVisibility(View.INVISIBLE);
        ProgressView().setX(-ProgressView().getWidth());
        mProgressHandler.removeCallbacks(mProgressRunnable);
    }

    /**
     * Sweep fraction cnt is elapsed ms divided by 1000, and restarts at 0 once it passes 1. The
     * eased fraction spans the track width plus two bar widths, shifted left by one bar width.
     * Example: track 1000 px, bar 100 px, LerpSFS giving 0.5: x = 1200 × 0.5 − 100 = 500.
     */
    private void ProgressUpdate() {
        if (mProgressState == CommonUtil.State.Processing) {
            Date date = new Date();
            int time = CommonUtil.diffMilliSecond(mProgresLastStartDate, date);
            double cnt = (double)time / (double)_PROGRESS_DURATION;
            if (cnt > 1.0) {
                mProgresLastStartDate = new Date();
                cnt = 0;
            }
            int x = (int) ((findViewById(R.id.layout_progress).getWidth() + ProgressView().getWidth() * 2) * CommonUtil.LerpSFS(cnt));
            x -= ProgressView().getWidth();
            ProgressView().setX(x);
        }
    }

    /**
     * The bar is looked up again on every call instead of being cached in a field.
     */
    private View ProgressView() {
        View res = findViewById(R.id.view_progress);
        return res;
    }
}
