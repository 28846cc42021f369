/*
 * Runs the facility map screen, which has two tabs. The map tab shows landmark and station markers
 * and has a route search box; the list tab shows landmarks filtered by area, type or keyword.
 * onCreate wires sensors, category managers, filter rows, tabs and both modes in a fixed order.
 * The map is only usable after onMapReady, which starts a background marker load; when that load
 * completes, the launching Intent's extras are applied and the question screen may open. Start,
 * goal and temporary point markers share one map keyed by MapPointType and feed the route search
 * Intent, while keyword loads in the list run one at a time with rapid typing merged.
 */
package jp.draralor.kikaku.jorudanstyle.activity.landmarkmap;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.WorkerThread;
import android.text.SpannableStringBuilder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import jp.draralor.kikaku.jorudanstyle.R;
import jp.draralor.kikaku.jorudanstyle.activity.landmark.LandmarkAdapter;
import jp.draralor.kikaku.jorudanstyle.activity.landmark.LandmarkData;
import jp.draralor.kikaku.jorudanstyle.activity.landmark.LandmarkDataLoader;
import jp.draralor.kikaku.jorudanstyle.activity.landmark.LandmarkDetailActivity;
import jp.draralor.kikaku.jorudanstyle.activity.myspot.MYSPOT_TYPE;
import jp.draralor.kikaku.jorudanstyle.activity.myspot2.JDSMySpotData;
import jp.draralor.kikaku.jorudanstyle.activity.myspot2.JDSMySpotDataManager;
import jp.draralor.kikaku.jorudanstyle.activity.myspot2.JDSMySpotLandmarkDataManager;
import jp.draralor.kikaku.jorudanstyle.activity.myspot2.MyspotActivity2;
import jp.draralor.kikaku.jorudanstyle.activity.norikae.NorikaeMapActivity;
import jp.draralor.kikaku.jorudanstyle.activity.norikae.NorikaeMarker;
import jp.draralor.kikaku.jorudanstyle.activity.norikae.NorikaeTimetableDialogFragment;
import jp.draralor.kikaku.jorudanstyle.activity.norikae.NorikaeTimetableDirectionDialogFragment;
import jp.draralor.kikaku.jorudanstyle.activity.norikae.SearchSettingDialog;
import jp.draralor.kikaku.jorudanstyle.activity.norikae.infowindow.MySupportMapFragment;
import jp.draralor.kikaku.jorudanstyle.activity.norikae.infowindow.OnInfoWindowElemTouchListener;
import jp.draralor.kikaku.jorudanstyle.activity.question.JDSQuestionUtil;
import jp.draralor.kikaku.jorudanstyle.activity.question.QuestionActivity;
import jp.draralor.kikaku.jorudanstyle.activity.question.QuestionDataLoader2;
import jp.draralor.kikaku.jorudanstyle.common.CommonActivity;
import jp.draralor.kikaku.jorudanstyle.common.CommonUtil;
import jp.draralor.kikaku.jorudanstyle.common.CustomSensor;
import jp.draralor.kikaku.jorudanstyle.common.ImageUtil;
import jp.draralor.kikaku.jorudanstyle.common.JDSApplicationManager;
import jp.draralor.kikaku.jorudanstyle.common.JDSBuildConfig;
import jp.draralor.kikaku.jorudanstyle.common.LogManager;
import jp.draralor.kikaku.jorudanstyle.common.StringUtil;
import jp.draralor.kikaku.jorudanstyle.common.UI.JDSProgressDialog;
import jp.draralor.kikaku.jorudanstyle.common.UI.JDSProgressDialogManager;
import jp.draralor.kikaku.jorudanstyle.common.UI.JDSTextView;
import jp.draralor.kikaku.jorudanstyle.common.UIUtil;
import jp.draralor.kikaku.jorudanstyle.common.WGSLatLon;
import jp.draralor.kikaku.jorudanstyle.common.analytics.JDSTrackingManager;
import jp.draralor.kikaku.jorudanstyle.common.areamanager.JDSAreaManager;
import jp.draralor.kikaku.jorudanstyle.common.async.JDSAsyncTask;
import jp.draralor.kikaku.jorudanstyle.common.async.JDSAsyncTaskManager;
import jp.draralor.kikaku.jorudanstyle.common.bundle.JDSBundleUtil;
import jp.draralor.kikaku.jorudanstyle.common.category.CategoryManager;
import jp.draralor.kikaku.jorudanstyle.common.category.JDSCategoryManager;
import jp.draralor.kikaku.jorudanstyle.common.category.JDSCategoryManagerInterface;
import jp.draralor.kikaku.jorudanstyle.common.code.CodeManager;
import jp.draralor.kikaku.jorudanstyle.common.filter.JDSFilterStateLayout;
import jp.draralor.kikaku.jorudanstyle.common.filter.JDSFilterStateLayoutInterface;
import jp.draralor.kikaku.jorudanstyle.common.intent.JDSIntentUtil;
import jp.draralor.kikaku.jorudanstyle.common.keyboard.JDSKeyboardManager;
import jp.draralor.kikaku.jorudanstyle.common.keyboard.JDSKeyboardManagerInterface;
import jp.draralor.kikaku.jorudanstyle.common.keyword.JDSKeywordLayout;
import jp.draralor.kikaku.jorudanstyle.common.keyword.JDSKeywordLayoutInterface;
import jp.draralor.kikaku.jorudanstyle.common.localize.JDSLocalizeManager;
import jp.draralor.kikaku.jorudanstyle.common.marker.JDSMarker;
import jp.draralor.kikaku.jorudanstyle.common.marker.JDSMarkerLandmarkManager;
import jp.draralor.kikaku.jorudanstyle.common.marker.JDSMarkerManagerArgument;
import jp.draralor.kikaku.jorudanstyle.common.marker.JDSMarkerStationManager;
import jp.draralor.kikaku.jorudanstyle.common.norikae.RMNode;
import jp.draralor.kikaku.jorudanstyle.common.norikae.TimeType;
import jp.draralor.kikaku.jorudanstyle.common.norikae.diagram.DiagramData;
import jp.draralor.kikaku.jorudanstyle.common.norikae.diagram.DiagramDataLoader;
import jp.draralor.kikaku.jorudanstyle.common.norikae.diagram.DiagramDataTotal;
import jp.draralor.kikaku.jorudanstyle.common.norikae_history.JDSNorikaeHistoryData;
import jp.draralor.kikaku.jorudanstyle.common.norikae_history.JDSNorikaeHistoryDataManager;
import jp.draralor.kikaku.jorudanstyle.common.suggest.JDSLandmarkDataManager;
import jp.draralor.kikaku.jorudanstyle.common.suggest.JDSNodeDataManager;
import jp.draralor.kikaku.jorudanstyle.common.suggest.JDSSuggestAPIData;
import jp.draralor.kikaku.jorudanstyle.common.suggest.JDSSuggestLayout;
import jp.draralor.kikaku.jorudanstyle.common.suggest.JDSSuggestLayoutInterface;
import jp.draralor.kikaku.jorudanstyle.common.suggest.JDSTranslateDataManager;

/**
 * The activity implements the map, marker, dialog, keyboard, keyword, category, filter-state and
 * suggest callbacks itself, so each listener registered with this is routed into the matching
 * region below.
 */
public class JDSLandmarkMapActivity extends CommonActivity
		implements
		GoogleMap.OnMapClickListener,
		GoogleMap.OnMapLongClickListener,
		GoogleMap.OnMarkerClickListener,
		OnMapReadyCallback,
		DiagramDataLoader.OnLoadCompleteListener,
		NorikaeTimetableDialogFragment.OnItemClickListener,
		NorikaeTimetableDirectionDialogFragment.OnItemClickListener,
		SearchSettingDialog.OnItemClickListener,
		JDSKeyboardManagerInterface,
		JDSKeywordLayoutInterface,
		JDSCategoryManagerInterface,
		JDSFilterStateLayoutInterface,
		JDSSuggestLayoutInterface{

	/**
	 * Requested action, carried in the "TYPE" extra as an ordinal; BundleRunMode maps it back with
	 * values()[num], so reordering these constants changes what existing Intents mean.
	 */
	public enum RunMode {
		None,
		SelectItem,
		Search,
		List,
	}

	/**
	 * Tab or panel to show first, stored as an ordinal under "KEY_ACTIVITY_MODE"; the same ordinal
	 * rule as RunMode applies.
	 */
	public enum InitialMode {
		Default,
		SearchBox,
		List,
	}

	/**
	 * Marker draw order: the own-position marker (0.6) is above landmark markers (0.5), which are
	 * above start, goal and temp point markers (0.4). Station markers set no z-index, so they use
	 * the map default of 0, below all of these.
	 */
	private static final float MAP_Z_INDEX_DEFAULT = 0.5f;
	private static final float MAP_Z_INDEX_POINT = 0.4f;
	private static final float MAP_Z_INDEX_MYPOS = 0.6f;

	/**
	 * Width and height passed to ImageUtil.ImageResize for the own-position icon.
	 */
	private static final int MARKER_SIZE_MYPOS = 64;

	/**
	 * Vertical offset in dp added to a marker's screen point before centring the camera; being
	 * negative, it centres on a point above the marker, so the marker ends up below centre with
	 * room for its info window.
	 */
	private static final int _MOVE_CAM_Y_PLUS = -50;
	/**
	 * Camera animation length in ms, used when focusing a marker and when placing a point marker.
	 */
	private static final int _CAMERA_DURATION_LONG = 500;
	/**
	 * Upper bound passed to StringUtil.substring for names typed in the My spot naming dialog.
	 */
	private static final int _PLACE_NAME_MAX = 32;

	private static final String BUNDLE_KEY_CATEGORY_ID = "CategoryID";

	/**
	 * Landmark list from the most recent marker load; it is written from the background thread in
	 * MapModeMarkerLoad and, being static, is not tied to one activity instance.
	 */
	public static ArrayList<LandmarkData> mLandmarks;

	private WGSLatLon mCurLocation = null;
	/**
	 * Last compass heading from CustomSensor; -1 means none received yet, and SensorUpdate applies
	 * a rotation only when the value is 0 or more.
	 */
	private float mCurrentDirection = -1f;

	/**
	 * Current tab; it starts as None so the first TabSetSelected(Map) in TabInit is not skipped by
	 * its same-mode check.
	 */
	private TabMode mTabMode;

	@Override
	protected void onCreate(Bundle bundle) {
		// Order matters here. The category managers must exist before FilterStateInit hands them
		// to the filter rows, and before TabInit, whose TabSetSelected cancels a manager and
		// updates a filter row. The map itself is only requested in MapModeInit and arrives later
		// in onMapReady.
		super.onCreate(bundle, R.layout.activity_landmarkmap);

		SensorInit();
		CategoryManagerInit();
		QuestionInit();
		FilterStateInit();
		TabInit();
		FilterButtonInit();
		MapModeInit();
		ListModeInit();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Reports this screen to analytics each time it becomes visible.
		JDSTrackingManager.getInstance().sendScreenName("施設マップ");
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Sensor and keyboard watching run only while the activity is in the foreground; onPause
		// stops both.
		SensorOnResume();
		JDSKeyboardManager.getInstance().start(this);
	}

	@Override
	protected void onPause() {
		super.onPause();

		SensorOnPause();
		JDSKeyboardManager.getInstance().stop();
	}

	/**
	 * Stores each non-null fix and moves the own-position marker without moving the camera; null
	 * fixes are dropped, so the last known position stays.
	 */
	@Override
	public void onLocationChangedWGS(WGSLatLon latLng) {
		if (latLng == null){
			return;
		}

		mCurLocation = latLng;

		SensorUpdate(false);
	}

	//region Bundle
	//--------------------------------------------------------------------------------
	public static Intent Intent(
			CommonActivity activity,
			RunMode runMode,
			String name,
			WGSLatLon latLng,
			String itemID)
	{
		// Shorthand with no category and InitialMode.Default.
		return Intent(
				activity,
				runMode,
				name,
				latLng,
				itemID,
				null,
				JDSLandmarkMapActivity.InitialMode.Default);
	}

	public static Intent Intent(
			CommonActivity activity,
			RunMode runMode,
			String name,
			WGSLatLon latLng,
			String itemID,
			String categoryID)
	{
		// Shorthand with InitialMode.Default.
		return Intent(
				activity,
				runMode,
				name,
				latLng,
				itemID,
				categoryID,
				InitialMode.Default);
	}

	/**
	 * Builds the launch Intent. Empty strings and a null position are simply not stored, so the
	 * Bundle readers below later see them as absent. The position travels as WGSLatLon.toString()
	 * and is rebuilt by the WGSLatLon(String) constructor in BundleLatLng, so the two must agree
	 * on format.
	 */
	public static Intent Intent(
			CommonActivity activity,
			RunMode runMode,
			String name,
			WGSLatLon latLng,
			String itemID,
			String categoryID,
			InitialMode initmode)
	{
		Intent res = new Intent(activity, JDSLandmarkMapActivity.class);
        res.putExtra("TYPE", new Integer(runMode.ordinal()));

        if (!StringUtil.isEmpty(name)) {
            res.putExtra("NAME", name);
        }

        if (latLng != null) {
            res.putExtra("TO_LATLON", latLng.toString());
        }

        if (!StringUtil.isEmpty(itemID)) {
            res.putExtra("ITEM_ID", itemID);
        }

        if (!StringUtil.isEmpty(categoryID)) {
        	res.putExtra(BUNDLE_KEY_CATEGORY_ID, categoryID);
        }

        res.putExtra("KEY_ACTIVITY_MODE", new Integer(initmode.ordinal()));

        return res;
	}

	private String BundleItemID(){
		Bundle bundle = getIntent().getExtras();
		String res = JDSBundleUtil.getString(bundle, "ITEM_ID");
		return res;
	}

	private String BundleCategoryID(){
		Bundle bundle = getIntent().getExtras();
		String res = JDSBundleUtil.getString(bundle, BUNDLE_KEY_CATEGORY_ID);
		return res;
	}

	private String BundleName(){
		Bundle bundle = getIntent().getExtras();
		String res = JDSBundleUtil.getString(bundle, "NAME");
		return res;
	}

	/**
	 * Returns null when no position extra was stored.
	 */
	private WGSLatLon BundleLatLng(){
		Bundle bundle = getIntent().getExtras();
		String str = JDSBundleUtil.getString(bundle, "TO_LATLON");
		WGSLatLon res = null;
		if (!StringUtil.isEmpty(str)) {
			res = new WGSLatLon(str);
		}
		return res;
	}

	/**
	 * A missing "TYPE" extra yields RunMode.None, which BundleSetParam treats as nothing to do.
	 */
	private RunMode BundleRunMode(){
		Bundle bundle = getIntent().getExtras();
		Integer num = JDSBundleUtil.getInteger(bundle, "TYPE");
		return (num == null) ? RunMode.None : RunMode.values()[num];
	}

	/**
	 * Applies the launch extras once markers exist. It runs from MapModeMarkerOnCompleteLoad,
	 * after JDSMarkerLandmarkManager has received its markers, because SelectItem and Search look
	 * markers up by item ID.
	 */
	private void BundleSetParam(){
		RunMode runMode = BundleRunMode();

		// モード別処理
		InitialMode inimode = BundleInitialMode();
		// The initial mode is applied first, and the run mode may then switch tabs again; for
		// example, InitialMode.List with RunMode.SelectItem ends on the map tab.
		if (inimode != null) {
			if (inimode == InitialMode.SearchBox){
				TabSetSelected(TabMode.Map);
				MapModeSearchBoxOpen();
			}else
			if (inimode == InitialMode.List){
				// The start position must be set before TabSetSelected(List), because that call
				// runs ListModeStart, which uses mListLatLngStart as the sort origin and then
				// clears it.
				mListLatLngStart = BundleLatLng();
				TabSetSelected(TabMode.List);
			}
		}

		if (runMode == RunMode.SelectItem) {
			BundleSetParamSelectItem();
			TabSetSelected(TabMode.Map);

		}else
		if (runMode == RunMode.Search) {
			BundleSetParamSearch();
			TabSetSelected(TabMode.Map);

		}else
		if (runMode == RunMode.List){

			TabSetSelected(TabMode.List);
			BundleSetParamList();
		}

		// 画面表示後かつ一度だけ必要な設定は上書き防止のためIntentを初期化
		JDSBundleUtil.removeAllKeys(getIntent());

	}

	/**
	 * Focuses one landmark. With an item ID and loaded landmark markers, it looks up the manager's
	 * marker, makes sure it is on the map and visible, and centres on it, which then opens its
	 * info window. Otherwise, given a name and position, it adds a standalone orange marker tagged
	 * with a LandmarkData that holds only a title. Having no ItemId, that marker is treated like a
	 * user-placed point by the info window, history and My spot code.
	 */
	private void BundleSetParamSelectItem(){
		String name = BundleName();
		WGSLatLon latLng = BundleLatLng();
		String itemID = BundleItemID();
		if (
				!StringUtil.isEmpty(itemID) &&
				JDSMarkerLandmarkManager.getInstance().MarkerArray().size() > 0){
			JDSMarker marker = JDSMarkerLandmarkManager.getInstance().MarkerLandmarkID2Marker(itemID);
			JDSMarkerLandmarkManager.getInstance().MarkerAdd2MapIfNeed(marker);
			marker.mMarker.setVisible(true);
			MapModeCameraMove2Marker(marker.mMarker, _CAMERA_DURATION_LONG);

		}else
		if (
				!StringUtil.isEmpty(name) &&
				latLng != null){
			MarkerOptions markerOptions = new MarkerOptions();
			markerOptions.position(latLng.toLatLng());
			markerOptions.title(name);
			markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.marker_orange));
			markerOptions.draggable(false);

			markerOptions.zIndex(MAP_Z_INDEX_DEFAULT);

			final Marker marker = mMap.addMarker(markerOptions);

			LandmarkData landmark = new LandmarkData();
			landmark.Title = name;
			marker.setTag(landmark);

			MapModeCameraMove2Marker(marker, _CAMERA_DURATION_LONG);
		}
	}

	/**
	 * Sets the goal from the item's marker, or from the name and position, then starts the route
	 * search at once unless a question is Ready. In that case MapModeMarkerOnCompleteLoad opens
	 * the question screen right after this runs, in place of the route screen.
	 */
	private void BundleSetParamSearch(){
		String name = BundleName();
		WGSLatLon latLng = BundleLatLng();
		String itemID = BundleItemID();
		if (
				!StringUtil.isEmpty(itemID) &&
				JDSMarkerLandmarkManager.getInstance().MarkerArray().size() > 0){
			JDSMarker marker = JDSMarkerLandmarkManager.getInstance().MarkerLandmarkID2Marker(itemID);
			JDSMarkerLandmarkManager.getInstance().MarkerAdd2MapIfNeed(marker);
			MapModePointMarkerSet(
					MapPointType.Goal,
					marker.mMarker.getTitle(),
					marker.mMarker.getPosition());
			if (QuestionState() != CommonUtil.State.Ready){
				MapModeSearchBoxSearch();
			}
		}else
		if (
				!StringUtil.isEmpty(name) &&
				latLng != null){
			MapModePointMarkerSet(
					MapPointType.Goal,
					name,
					latLng.toLatLng());
			if (QuestionState() != CommonUtil.State.Ready){
				MapModeSearchBoxSearch();
			}
		}
	}

	/**
	 * Preselects a type category (category 2) for the list: it opens the list manager on that
	 * category, clicks the matching button programmatically, then closes the manager.
	 */
	private void BundleSetParamList(){
		String categoryID = BundleCategoryID();
		if (!StringUtil.isEmpty(categoryID)) {
			mCategoryManagerList.open(this, 2);

			final View button = mCategoryManagerList.ButtonView(2, categoryID);
			if (button != null){
				button.performClick();
				mCategoryManagerList.close();
			}
		}
	}

    /**
     * A missing extra yields InitialMode.Default, which BundleSetParam leaves unhandled.
     */
    private InitialMode BundleInitialMode(){
    	Bundle bundle = getIntent().getExtras();
    	Integer num = JDSBundleUtil.getInteger(bundle, "KEY_ACTIVITY_MODE");
    	return (num == null) ? InitialMode.Default : InitialMode.values()[num];
    }
    //--------------------------------------------------------------------------------
    //endregion

	//region Sensor
	//--------------------------------------------------------------------------------
	private CustomSensor mSensor;

	/**
	 * Each heading update is stored and reapplied to the own-position marker; SensorUpdate does
	 * nothing until a location fix has arrived.
	 */
	private void SensorInit(){
		mSensor = new CustomSensor(this);
		mSensor.setDirectionCallBack(new CustomSensor.DirectionCallBack() {
			@Override
			public void onDirectionCallBack(float direction) {
				mCurrentDirection = direction;
				SensorUpdate(false);
			}
		});
	}

	private void SensorOnResume(){
		if (mSensor != null){
			mSensor.Resume();
		}
	}

	private void SensorOnPause(){
		if (mSensor != null){
			mSensor.Pause();
		}
	}

	/**
	 * Creates the own-position marker on the first call that has a location, and afterwards only
	 * moves and rotates it. The marker is anchored at its centre (0.5, 0.5), so rotation turns it
	 * in place. Both callers in this class pass false, so the camera moves only when a caller asks
	 * for it; the target is first clipped with clipLimitedArea.
	 */
	private void SensorUpdate(boolean moveCamera){
		if (mCurLocation != null){

			LatLng curPosition = new LatLng(mCurLocation.Lat, mCurLocation.Lon);
			if (mGpsMarker == null){

				// マーカ設定
				MarkerOptions markerOptions = new MarkerOptions();
				markerOptions.position(curPosition);
				if (mCurrentDirection >= 0){
					markerOptions.rotation(mCurrentDirection);
				}

				Bitmap resizedBMP = ImageUtil.ImageResize(getResources(),
	                    R.drawable.ico_mypos_for_map, MARKER_SIZE_MYPOS, MARKER_SIZE_MYPOS);
				markerOptions.icon(BitmapDescriptorFactory.fromBitmap(resizedBMP));

				markerOptions.anchor(0.5f, 0.5f);
				markerOptions.zIndex(MAP_Z_INDEX_MYPOS);
	            mGpsMarker = mMap.addMarker(markerOptions);

			}else{
				mGpsMarker.setPosition(curPosition);
				if (mCurrentDirection >= 0){
					mGpsMarker.setRotation(mCurrentDirection);
				}
			}

    		// 現在地に移動
    		if (moveCamera){
        		WGSLatLon clipPos = clipLimitedArea(mCurLocation);
        		moveCamera(mMap, true, clipPos);
    		}
		}
	}
	//--------------------------------------------------------------------------------
	//endregion

	//region Filter
	//--------------------------------------------------------------------------------
	private JDSCategoryManager mCategoryManagerMap;
	private JDSCategoryManager mCategoryManagerList;

	/**
	 * The map tab gets its own manager, and every other mode, including None, maps to the list
	 * manager. So the cancel that TabSetSelected issues on the initial None mode cancels the list
	 * manager.
	 */
	private JDSCategoryManager CategoryManager(TabMode mode){
		return (mode == TabMode.Map) ? mCategoryManagerMap : mCategoryManagerList;
	}

	/**
	 * Both managers start in single-selection mode; the filter buttons set it again before each
	 * open.
	 */
	private void CategoryManagerInit(){
		mCategoryManagerMap = new JDSCategoryManager(this);
		mCategoryManagerList = new JDSCategoryManager(this);

		mCategoryManagerMap.SelectedMapSetMode(CategoryManager.SelectMode.Single);
		mCategoryManagerList.SelectedMapSetMode(CategoryManager.SelectMode.Single);
	}
    /**
     * Question screen state: None until QuestionLoad runs, then Ready when questions loaded or
     * Complete when they did not. QuestionStartActivityIfNeed moves Ready to Complete.
     */
    private CommonUtil.State mQuestionState;

	private void QuestionInit(){
		QuestionStateSet(CommonUtil.State.None);
	}

	private CommonUtil.State QuestionState() {
		return mQuestionState;
	}

	private void QuestionStateSet(CommonUtil.State state) {
		mQuestionState = state;
	}

	/**
	 * Runs inside the marker load's background work, so it is attempted on every marker reload but
	 * acts only while the state is None; once the state is Ready or Complete it returns at once.
	 * The build flag can switch it off entirely.
	 */
	@WorkerThread
	private void QuestionLoad(){

		if (JDSBuildConfig.isEnableQuestionNorikae() == false){
			return;
		}

		if (QuestionState() != CommonUtil.State.None){
			return;
		}

		QuestionDataLoader2 loader = new QuestionDataLoader2();
		boolean res = loader.load(JDSQuestionUtil.Type.Default);

		CommonUtil.State state = CommonUtil.State.Complete;
		if (res == true){
			state = CommonUtil.State.Ready;
		}
		QuestionStateSet(state);
	}

    /**
     * Called after each marker load. Setting Complete before starting the activity means later
     * reloads, such as those from filter changes, do not open the question screen again.
     */
    private void QuestionStartActivityIfNeed(){

		if (QuestionState() != CommonUtil.State.Ready){
			return;
		}

		QuestionStateSet(CommonUtil.State.Complete);

    	Intent intent = new Intent(this, QuestionActivity.class);
    	intent.putExtra("TYPE", JDSQuestionUtil.Type.Default.ordinal());
    	startIntent(intent, true);
    }
	//--------------------------------------------------------------------------------
	//endregion

	//region SuggestProc
	//--------------------------------------------------------------------------------

	private void HistoryAddSuggest(JDSSuggestAPIData suggest){
		// Builds a route history record from a suggestion: the name is localized, the timestamp is
		// now, and a route-search name is kept only for stations and bus stops. Type matching
		// ignores case, and anything other than Station or Busstop is recorded as a landmark.
		JDSNorikaeHistoryData historyData = new JDSNorikaeHistoryData();

		historyData.mName = JDSTranslateDataManager.getInstance().localizedString(suggest.mName);
		historyData.mLatLng = suggest.mLatLng;
		historyData.mDate = Calendar.getInstance();
		historyData.mNameForRouteSearch =
				(StringUtil.isEqualIgnoreCase(suggest.mType, "Station") ||
				 StringUtil.isEqualIgnoreCase(suggest.mType, "Busstop")) ?
						suggest.mNameRouteSearch : "";

		NorikaeMarker.ITEM_TYPE itemType = NorikaeMarker.ITEM_TYPE.ITEM_TYPE_LANDMARK;
		if      (StringUtil.isEqualIgnoreCase(suggest.mType, "Station")){
			itemType = NorikaeMarker.ITEM_TYPE.ITEM_TYPE_STATION;
		}else if(StringUtil.isEqualIgnoreCase(suggest.mType, "Busstop")){
			itemType = NorikaeMarker.ITEM_TYPE.ITEM_TYPE_BUSSTOP;
		}
		historyData.mItemType = itemType;

		JDSNorikaeHistoryDataManager.getInstance().DataAdd(
				JDSApplicationManager.getInstance().getApplicationContext(),
				CommonUtil.getRequestLanguageId(),
				historyData);
	}

	/**
	 * Records a tapped marker in history. Landmark tags need a non-empty ItemId, so user-placed
	 * points and Intent-supplied markers are skipped; station nodes are recorded; untagged markers
	 * are ignored.
	 */
	private void HistoryAddMarker(Marker marker){
		if (marker == null){
			return;
		}

		Object obj = marker.getTag();
		if (obj == null){
			return;
		}

		if      (obj instanceof LandmarkData && !StringUtil.isEmpty(((LandmarkData)obj).ItemId)) {
			HistoryAddMarkerLandmark((LandmarkData)obj);
		}else
		if      (obj instanceof RMNode){
			HistoryAddMarkerStation((RMNode)obj);
		}
	}

	/**
	 * Landmark entries carry no route-search name, since HistoryAddSuggest keeps one only for
	 * stations and bus stops.
	 */
	private void HistoryAddMarkerLandmark(LandmarkData data){
		if (StringUtil.isEmpty(data.ItemId)){
			return;
		}

		JDSSuggestAPIData suggest = new JDSSuggestAPIData();

		suggest.mName = data.Title;
		suggest.mLatLng = data.LatLon;
		suggest.mType = "Landmark";

		HistoryAddSuggest(suggest);
	}

	/**
	 * Every node that is not RMNode.Type.Station is recorded as a bus stop.
	 */
	private void HistoryAddMarkerStation(RMNode data){

		JDSSuggestAPIData suggest = new JDSSuggestAPIData();

		suggest.mName = data.nameForRouteSearch;
		suggest.mNameRouteSearch = data.nameForRouteSearch;
		suggest.mLatLng = data.coord;
		suggest.mType = "Busstop";
		if (data.type == RMNode.Type.Station){
			suggest.mType = "Station";
		}

		HistoryAddSuggest(suggest);
	}
	//--------------------------------------------------------------------------------
	//endregion

	//region MySpotProc
	//--------------------------------------------------------------------------------

	private void MySpotAdd(Marker marker){

		// Dispatches by tag. A LandmarkData without ItemId is a point placed by the user (long
		// press, or name and position from the Intent) and goes to the naming dialog. Landmarks
		// with an ID are fetched in full, and station nodes are saved directly.
		if (marker == null){
			return;
		}

		Object obj = marker.getTag();
		if (obj == null){
			return;
		}

		if (obj instanceof LandmarkData && StringUtil.isEmpty(((LandmarkData) obj).ItemId)){
			MySpotAddUserSet(new WGSLatLon(mSelectedMarker.getPosition()));
			return;
		}

		if (obj instanceof LandmarkData){

			LandmarkData landmark = (LandmarkData)obj;
			MySpotAddLandmark(landmark.ItemId, landmark.Title, landmark.LatLon);

		}else
		if (obj instanceof RMNode){

			RMNode station = (RMNode)obj;
			NorikaeMarker.ITEM_TYPE itemType = NorikaeMarker.ITEM_TYPE.ITEM_TYPE_BUSSTOP;
			if (station.type == RMNode.Type.Station){
				itemType = NorikaeMarker.ITEM_TYPE.ITEM_TYPE_STATION;
			}

			MySpotAddStation(station.nameForRouteSearch, station.coord, itemType);
		}
	}

	/**
	 * Fetches the full landmark by ID on a pool thread behind a progress dialog, then saves it as
	 * a landmark spot. If the loader returns nothing, landmark stays null and the passed name and
	 * position are saved as a plain place instead. Either way, MyspotActivity2 opens on the index
	 * that DataAdd returned.
	 */
	private void MySpotAddLandmark(final String itemID, final String name, final WGSLatLon latLng){

		if (StringUtil.isEmpty(itemID)){
			LogManager.e("itemID is empty.");
			return;
		}

		AsyncTask<Void, Void, Boolean> task = new AsyncTask<Void, Void, Boolean>()
		{
			LandmarkData landmark;
			JDSProgressDialog dialog;

			@Override
			protected void onPreExecute() {
				LogManager.d("start");

				dialog = new JDSProgressDialog(JDSLandmarkMapActivity.this, false);
				dialog.show();
			}

			@Override
			protected Boolean doInBackground(Void... params) {
				LandmarkDataLoader loader = new LandmarkDataLoader();
				loader.setItemId(itemID);

				List<LandmarkData> landmarks = loader.doLoadLandmark(JDSLandmarkMapActivity.this);
				if (CommonUtil.isListEmpty(landmarks)){
					return false;
				}

				// Only the first loaded result is used.
				landmark = landmarks.get(0);

				try {
					Thread.sleep(500);
				}catch(InterruptedException e){
					e.printStackTrace();
				}

				return true;
			}

			@Override
			protected void onPostExecute(Boolean result) {
				LogManager.d("end");

				dialog.dismissIfNeed();

				int idx = 0;
				MyspotActivity2.Type type = MyspotActivity2.Type.Landmark;
				if (landmark == null) {
					JDSMySpotData data = new JDSMySpotData();

					data.mName = name;
					data.mLatLng = latLng;
					data.mItemType = NorikaeMarker.ITEM_TYPE.ITEM_TYPE_UNKNOWN;

					idx = JDSMySpotDataManager.getInstance().DataAdd(
							JDSLandmarkMapActivity.this.getApplicationContext(),
							MYSPOT_TYPE.MYSPOT_TYPE_PLACE,
							data);
					type = MyspotActivity2.Type.Place;

				}else {
					JDSMySpotData data = JDSMySpotLandmarkDataManager.getInstance().LandmarkData2MySpotData(landmark);
					idx = JDSMySpotDataManager.getInstance().DataAdd(
							JDSLandmarkMapActivity.this.getApplicationContext(),
							MYSPOT_TYPE.MYSPOT_TYPE_LANDMARK,
							data);
					type = MyspotActivity2.Type.Landmark;
				}

				Intent intent = new Intent(JDSLandmarkMapActivity.this, MyspotActivity2.class);

				intent.putExtra(MyspotActivity2.BUNDLE_KEY_TYPE, type.ordinal());
				intent.putExtra(MyspotActivity2.BUNDLE_KEY_INDEX, idx);

				JDSLandmarkMapActivity.this.startActivity(intent);
				JDSLandmarkMapActivity.this.overridePendingTransition(R.animator.slide_in_right, R.animator.slide_out_left);
			}
		};
		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

    /**
     * Saves a station or bus stop as a place-type spot, keeping both the localized display name
     * and the raw route-search name, then opens it in MyspotActivity2.
     */
    private void MySpotAddStation(final String nameForRouteSearch, final WGSLatLon latLng, NorikaeMarker.ITEM_TYPE itemType){

		JDSMySpotData data = new JDSMySpotData();

		data.mName = JDSTranslateDataManager.getInstance().localizedString(nameForRouteSearch);
		data.mNameForRouteSearch = nameForRouteSearch;
		data.mLatLng = latLng;
		data.mItemType = itemType;

        int idx = JDSMySpotDataManager.getInstance().DataAdd(getApplicationContext(), MYSPOT_TYPE.MYSPOT_TYPE_PLACE, data);

        Intent intent = new Intent(this, MyspotActivity2.class);

        intent.putExtra(MyspotActivity2.BUNDLE_KEY_TYPE, MyspotActivity2.Type.Place.ordinal());
        intent.putExtra(MyspotActivity2.BUNDLE_KEY_INDEX,idx);

        startActivity(intent);
        JDSLandmarkMapActivity.this.overridePendingTransition(R.animator.slide_in_right, R.animator.slide_out_left);
	}

    /**
     * Asks for a name before saving a user-placed point as a place spot.
     */
    private void MySpotAddUserSet(final WGSLatLon latLng){

    	// 名付け処理
    	final EditText editText = new EditText(this);
    	editText.setHint(getString(R.string.place_name));

    	AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.button_title_add_myspot));
		builder.setView(editText);

		// OKボタン
		builder.setPositiveButton(getString(R.string.common_comfirm_ok), null);

		// Cancelボタン
		builder.setNegativeButton(getString(R.string.common_cancel), null);

		// The positive button gets its listener after show(). Buttons wired through the builder
		// always dismiss the dialog, whereas this listener keeps it open for empty text and
		// dismisses only on a non-empty name.
		final AlertDialog dialog = builder.show();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				String text = editText.getText().toString();
				if (!StringUtil.isEmpty(text)){
					dialog.dismiss();

			        JDSMySpotData data = new JDSMySpotData();

			        // The saved name is bounded with _PLACE_NAME_MAX; the item type is unknown
			        // because the point is not tied to any landmark or station.
			        data.mName = StringUtil.substring(text, 0, _PLACE_NAME_MAX);
			        data.mLatLng = latLng;
			        data.mItemType = NorikaeMarker.ITEM_TYPE.ITEM_TYPE_UNKNOWN;

			        int idx = JDSMySpotDataManager.getInstance().DataAdd(JDSLandmarkMapActivity.this.getApplicationContext(), MYSPOT_TYPE.MYSPOT_TYPE_PLACE, data);

			        Intent intent = new Intent(JDSLandmarkMapActivity.this, MyspotActivity2.class);

			        intent.putExtra(MyspotActivity2.BUNDLE_KEY_TYPE, MyspotActivity2.Type.Place.ordinal());
			        intent.putExtra(MyspotActivity2.BUNDLE_KEY_INDEX,idx);

			        JDSLandmarkMapActivity.this.startActivity(intent);
			        JDSLandmarkMapActivity.this.overridePendingTransition(R.animator.slide_in_right, R.animator.slide_out_left);
				}
			}
		});

		// Cancelボタン
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				dialog.dismiss();
			}
		});
    }

    //--------------------------------------------------------------------------------
    //endregion

    //region Tab
    //--------------------------------------------------------------------------------
    private enum TabMode {
    	/**
    	 * Only the initial value; within this class, TabSetSelected is called with Map or List.
    	 */
    	None,
    	Map,
    	List,
    }

    /**
     * Resets the tab to None so that the closing TabSetSelected(Map) passes its same-mode check
     * and runs the full map-mode setup.
     */
    private void TabInit(){
    	mTabMode = TabMode.None;

        findViewById(R.id.layout_tab_map).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				TabSetSelected(TabMode.Map);
			}
		});

        findViewById(R.id.layout_tab_list).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				TabSetSelected(TabMode.List);
			}
		});

        // レイアウト調整
        int baseC = getResources().getColor(R.color.color_white);
        int subC = getResources().getColor(R.color.color_lightgray);

        UIUtil.ViewSetBackgroundDrawableCornerRadius(
        		findViewById(R.id.layout_tab_map),
        		subC, baseC, 3, UIUtil.CournerRadius(), 0, 0);
        UIUtil.ViewSetBackgroundDrawableCornerRadius(
        		findViewById(R.id.layout_tab_list),
        		subC, baseC, 3, UIUtil.CournerRadius(), 0, 0);

        // 初期値設定
        TabSetSelected(TabMode.Map);
    }

    /**
     * A selected tab uses the text colour and the normal icon; an unselected one switches to white
     * text and the white icon variant.
     */
    private void TabMapSetSelected(boolean b){
    	findViewById(R.id.layout_tab_map).setSelected(b);
        if (b == true){
        	int color = getResources().getColor(R.color.color_text);
            ((TextView)findViewById(R.id.textview_tab_map)).setTextColor(color);
            ((ImageView)findViewById(R.id.imageview_tab_map)).setImageResource(R.drawable.ico_tab_map);
        }else{
        	int color = getResources().getColor(R.color.color_white);
        	((TextView)findViewById(R.id.textview_tab_map)).setTextColor(color);
            ((ImageView)findViewById(R.id.imageview_tab_map)).setImageResource(R.drawable.ico_tab_map_white);
        }
    }

    private void TabListSetSelected(boolean b){
    	findViewById(R.id.layout_tab_list).setSelected(b);
        if (b == true){
        	int color = getResources().getColor(R.color.color_text);
            ((TextView)findViewById(R.id.textview_tab_list)).setTextColor(color);
            ((ImageView)findViewById(R.id.imageview_tab_list)).setImageResource(R.drawable.ico_tab_list);
        }else{
        	int color = getResources().getColor(R.color.color_white);
        	((TextView)findViewById(R.id.textview_tab_list)).setTextColor(color);
            ((ImageView)findViewById(R.id.imageview_tab_list)).setImageResource(R.drawable.ico_tab_list_white);
        }
    }

    /**
     * Switches tabs and resets transient UI. The filter buttons are updated for the new mode
     * first; then the previous tab's category manager is cancelled, all filter buttons and the
     * keyword input are cleared, and the map search box is closed. After that, the matching layout
     * is shown and its Start method refreshes state. Repeating the current tab does nothing.
     */
    private void TabSetSelected(TabMode mode){
    	if (mTabMode == mode){
    		return;
    	}

    	// 一旦非選択
        TabListSetSelected(false);
    	TabMapSetSelected(false);

    	// 現在のモードを更新しフィルタボタンの選択を更新
    	TabMode oldMode = mTabMode;
    	mTabMode = mode;
    	FilterButtonUpdate(mTabMode);

    	// カテゴリマネージャを閉じる
    	CategoryManager(oldMode).cancel();

    	// フィルタボタンを一旦非選択にする
    	FilterButtonSelect(FilterMode.None);

    	// マップモード検索ボックスを閉じる
    	MapModeSearchBoxClose();

    	// リストモードのキーワードボタンを閉じる
    	((JDSKeywordLayout)findViewById(R.id.layout_keyword)).stop();

    	// 表示更新
        if (mTabMode == TabMode.Map){
            TabMapSetSelected(true);
            findViewById(R.id.layout_map).setVisibility(View.VISIBLE);
            findViewById(R.id.layout_list).setVisibility(View.GONE);
            MapModeStart();

        }else{
        	TabListSetSelected(true);
            findViewById(R.id.layout_map).setVisibility(View.GONE);
            findViewById(R.id.layout_list).setVisibility(View.VISIBLE);
            ListModeStart();
        }
    }
    //--------------------------------------------------------------------------------
    //endregion

    //region FilterButton
    //--------------------------------------------------------------------------------
    private enum FilterMode {
    	/**
    	 * None clears all three filter buttons; Area and Type open category 1 and 2 of the current
    	 * tab's manager; Keyword starts keyword entry in the list.
    	 */
    	None,
    	Area,
    	Type,
    	Keyword
    }

    /**
     * Hooks the three filter header buttons to FilterButtonSelect and draws their unselected look.
     * It ends with FilterButtonUpdate so keyword visibility matches the tab chosen in TabInit,
     * which runs earlier in onCreate.
     */
    private void FilterButtonInit(){

    	// ボタンイベントの設定
        findViewById(R.id.layout_filterheader_area).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				FilterButtonSelect(FilterMode.Area);
			}
		});

        findViewById(R.id.layout_filterheader_type).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				FilterButtonSelect(FilterMode.Type);
			}
		});

        findViewById(R.id.layout_filterheader_keyword).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				FilterButtonSelect(FilterMode.Keyword);
			}
		});

        // レイアウト調整
        int baseC = getResources().getColor(R.color.color_white);
        int subC = getResources().getColor(R.color.color_button);

        UIUtil.ViewSetBackgroundDrawableCornerRadius(
        		findViewById(R.id.layout_filterheader_area),
        		baseC, subC, 5,
        		UIUtil.CournerRadiusLarge(), 3, subC);

        UIUtil.ViewSetBackgroundDrawableCornerRadius(
        		findViewById(R.id.layout_filterheader_type),
        		baseC, subC, 10,
        		UIUtil.CournerRadiusLarge(), 3, subC);

        UIUtil.ViewSetBackgroundDrawableCornerRadius(
				findViewById(R.id.layout_filterheader_keyword),
				baseC, subC, 10,
				UIUtil.CournerRadiusLarge(), 3, subC);

        // アイコン更新
        ((ImageView)findViewById(R.id.imageview_filterheader_area)).setImageResource(R.drawable.ico_filter_area);
        ((ImageView)findViewById(R.id.imageview_filterheader_type)).setImageResource(R.drawable.ico_filter_type);
        ((ImageView)findViewById(R.id.imageview_filterheader_keyword)).setImageResource(R.drawable.ico_filter_keyword);

        // テキストカラー更新
        ((TextView)findViewById(R.id.textview_filterheader_area)).setTextColor(getResources().getColor(R.color.color_button));
        ((TextView)findViewById(R.id.textview_filterheader_type)).setTextColor(getResources().getColor(R.color.color_button));
        ((TextView)findViewById(R.id.textview_filterheader_keyword)).setTextColor(getResources().getColor(R.color.color_button));

        // 各フィルタの選択状態を初期化
        FilterButtonUpdate(mTabMode);
    }

    /**
     * Map mode hides the keyword button and draws the type button with CournerRadiusLarge; list
     * mode shows the keyword button and draws the type button with radius 0.
     */
    private void FilterButtonUpdate(TabMode mode){
        int baseC = getResources().getColor(R.color.color_white);
        int subC = getResources().getColor(R.color.color_button);

        if (mode == TabMode.Map){

            // マップモード時はキーワードボタン非表示
            UIUtil.ViewSetBackgroundDrawableCornerRadius(
            		findViewById(R.id.layout_filterheader_type),
            		baseC, subC, 10,
            		UIUtil.CournerRadiusLarge(), 3, getResources().getColor(R.color.color_button));
            ((View)findViewById(R.id.layout_filterheader_keyword)).setVisibility(View.GONE);

        }else{

            // リストモード時はキーワードボタン表示
            UIUtil.ViewSetBackgroundDrawableCornerRadius(
            		findViewById(R.id.layout_filterheader_type),
            		baseC, subC, 0, 0.0f, 3, getResources().getColor(R.color.color_button));
            ((View)findViewById(R.id.layout_filterheader_keyword)).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Colour and icon follow the new state. The area category (1) of the current tab's manager
     * opens only on a change from unselected to selected, so re-selecting an already selected
     * button does not reopen it.
     */
    private void FilterButtonAreaSetSelected(boolean b){
		View layout = findViewById(R.id.layout_filterheader_area);
		TextView textview = (TextView)findViewById(R.id.textview_filterheader_area);

		boolean isSelected = layout.isSelected();
		layout.setSelected(b);

        if (b == true){
        	textview.setTextColor(getResources().getColor(R.color.color_white));
            ((ImageView)findViewById(R.id.imageview_filterheader_area)).setImageResource(R.drawable.ico_filter_area_white);
        }else{
        	textview.setTextColor(getResources().getColor(R.color.color_button));
            ((ImageView)findViewById(R.id.imageview_filterheader_area)).setImageResource(R.drawable.ico_filter_area);
        }

        if (isSelected == false && b == true){
            CategoryManager(mTabMode).SelectedMapSetMode(CategoryManager.SelectMode.Single);
            CategoryManager(mTabMode).open(this, 1);
        }
    }

    /**
     * Works like the area button but for category 2, and the manager opens only when it has
     * landmark categories; with none (null or empty), the button still turns selected but nothing
     * opens.
     */
    private void FilterButtonTypeSetSelected(boolean b){

        View layout = findViewById(R.id.layout_filterheader_type);
		TextView textview = (TextView)findViewById(R.id.textview_filterheader_type);

		boolean isSelected = layout.isSelected();
		layout.setSelected(b);

        if (b == true){
        	textview.setTextColor(getResources().getColor(R.color.color_white));
            ((ImageView)findViewById(R.id.imageview_filterheader_type)).setImageResource(R.drawable.ico_filter_type_white);
        }else{
        	textview.setTextColor(getResources().getColor(R.color.color_button));
            ((ImageView)findViewById(R.id.imageview_filterheader_type)).setImageResource(R.drawable.ico_filter_type);
        }

        if (CategoryManager(mTabMode).getLandmarks() != null && CategoryManager(mTabMode).getLandmarks().length != 0 &&
        		isSelected == false && b == true){
            CategoryManager(mTabMode).SelectedMapSetMode(CategoryManager.SelectMode.Single);
            CategoryManager(mTabMode).open(this, 2);
        }
    }

    /**
     * Deselecting ends keyword entry, which is a no-op unless entry was running. A change to
     * selected cancels any open category manager and starts keyword entry in the list.
     */
    private void FilterButtonKeywordSetSelected(boolean b){

        View layout = findViewById(R.id.layout_filterheader_keyword);
		TextView textview = (TextView)findViewById(R.id.textview_filterheader_keyword);

		boolean isSelected = layout.isSelected();
		layout.setSelected(b);

        if (b == true){

        	textview.setTextColor(getResources().getColor(R.color.color_white));
            ((ImageView)findViewById(R.id.imageview_filterheader_keyword)).setImageResource(R.drawable.ico_filter_keyword_white);

        }else{

        	textview.setTextColor(getResources().getColor(R.color.color_button));
            ((ImageView)findViewById(R.id.imageview_filterheader_keyword)).setImageResource(R.drawable.ico_filter_keyword);
            ListModeKeywordEnd();
        }

        if (isSelected == false && b == true){
            CategoryManager(mTabMode).cancel();
            ListModeKeywordStart();
        }
    }

    /**
     * Clears all three buttons first, so the chosen one always goes through an
     * unselected-to-selected change and opens its manager or keyword entry; FilterMode.None just
     * leaves everything cleared.
     */
    private void FilterButtonSelect(FilterMode mode){

    	// ボタンをすべて非選択にする
    	FilterButtonAreaSetSelected(false);
    	FilterButtonTypeSetSelected(false);
    	FilterButtonKeywordSetSelected(false);

    	// 選択ボタンを有効にする（これによりカテゴリーマネージャが開く）
    	if (mode == FilterMode.Area){
    		FilterButtonAreaSetSelected(true);
    	}else
    	if (mode == FilterMode.Type){
    		FilterButtonTypeSetSelected(true);
    	}else
    	if (mode == FilterMode.Keyword){
    		FilterButtonKeywordSetSelected(true);
    	}
    }
    //--------------------------------------------------------------------------------
    //endregion

    //region FilterState
    //--------------------------------------------------------------------------------
    private void FilterStateInit(){

    	// Each tab's filter state row reports to this activity, reads selections from that tab's
    	// own category manager, and shows categories 1 (area) and 2 (type).
    	FilterStateLayout(TabMode.Map).setObserver(this);
        FilterStateLayout(TabMode.Map).setCategoryManager(CategoryManager(TabMode.Map));
        FilterStateLayout(TabMode.Map).setCategorys(
        		new ArrayList<Integer>(){{
        			add(1);
        			add(2);
        		}});

        FilterStateLayout(TabMode.List).setObserver(this);
        FilterStateLayout(TabMode.List).setCategoryManager(CategoryManager(TabMode.List));
        FilterStateLayout(TabMode.List).setCategorys(
        		new ArrayList<Integer>(){{
        			add(1);
        			add(2);
        		}});
    }

    /**
     * Map returns the map row; any other mode returns the list row.
     */
    private JDSFilterStateLayout FilterStateLayout(TabMode mode){
    	return (mode == TabMode.Map) ?
        		(JDSFilterStateLayout)findViewById(R.id.layout_filter_state_map) :
    			(JDSFilterStateLayout)findViewById(R.id.layout_filter_state_list);
    }


	/**
	 * Identifies which row was cleared by reference. The map row reloads all markers with no item
	 * focus; the list row reloads the list behind a progress dialog, with no keyword and the
	 * latest fix as sort origin.
	 */
	@Override
	public void onClear(JDSFilterStateLayout layout) {

		if (FilterStateLayout(TabMode.Map) == layout){
        	MapModeMapInfoSetFilterStateSpace(FilterStateLayout(mTabMode).getVisibility() == View.VISIBLE);
        	MapModeMarkerLoad(null);

		}else
		if (FilterStateLayout(TabMode.List) == layout){
			ListModeDataLoad(null, null, true);
		}
	}

	/**
	 * Runs when a category selection is confirmed. The filter buttons are always cleared, but
	 * reloading happens only when the selection changed. On the map, an area choice (category 1)
	 * also animates to the first selected area's position and zoom. In the list, keyword entry is
	 * ended first so that the reload uses only the category filters.
	 */
	@Override
	public void onDecide(int category, boolean isChange) {

    	// フィルタボタンの選択解除
    	FilterButtonSelect(FilterMode.None);

        if (mTabMode == TabMode.Map && isChange == true){

        	// フィルタ状態を更新しマーカーを再読込
        	FilterStateLayout(mTabMode).update();
        	MapModeMapInfoSetFilterStateSpace(FilterStateLayout(mTabMode).getVisibility() == View.VISIBLE);
        	MapModeMarkerLoad(null);

        	// エリアを選択した場合は地図の位置とズームを変更
        	if (category == 1) {
        		ArrayList<CategoryManager.CodeAndName> categorys = CategoryManager(mTabMode).SelectedMap(1);
        		if (!CommonUtil.isListEmpty(categorys)) {
		            CategoryManager.CodeAndName category_obj = categorys.get(0);
		            mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(category_obj.WGS.toLatLng(), category_obj.Zoom));
        		}
        	}

        }else
        if (mTabMode == TabMode.List && isChange == true){
        	// キーワード入力を終了
        	ListModeKeywordEnd();

        	// カテゴリーを更新しロード
        	FilterStateLayout(mTabMode).update();
	        ListModeDataLoad(null, null, true);
        }

	}

	/**
	 * Cancelling a selection needs no action here.
	 */
	@Override
	public void onCancel(int category) {

	}
	//--------------------------------------------------------------------------------
    //endregion

	//region Keyboard
	//--------------------------------------------------------------------------------
    @Override
    public void onShow() {

    }

    /**
     * Keyboard show and hide events need no handling on this screen.
     */
    @Override
    public void onHide() {

    }
    //--------------------------------------------------------------------------------
    //endregion

    //region KeywordLayout
    //--------------------------------------------------------------------------------
    @Override
   	public void onChange() {

		// Called as the keyword changes. An empty keyword empties the list at once without a load.
		// Otherwise a load starts without a progress dialog, so typing is not blocked and
		// ListModeDataLoad can merge rapid changes.
		String keyword = ((JDSKeywordLayout)findViewById(R.id.layout_keyword)).Keyword();

		if (StringUtil.isEmpty(keyword)){
			ListModeDataClear();
			ListModeDataLoadComplete(false);

		}else{
        	ListModeDataLoad(keyword, null, false);
		}
	}
	//--------------------------------------------------------------------------------
	//endregion

	//region SuggestLayout
	//--------------------------------------------------------------------------------
	@Override
	public void onSelect(JDSSuggestAPIData suggest) {
    	// Suggestions picked from the list are added to history; history picks are not added
    	// again.
    	MapModeSearchBoxSuggest(false, suggest);
	}

	@Override
	public void onSelectHistory(JDSSuggestAPIData history) {
    	MapModeSearchBoxSuggest(true, history);
	}
	//--------------------------------------------------------------------------------
	//endregion

    //region MapMode
	//--------------------------------------------------------------------------------
	// SubEnums
	//--------------------------------------------------------------------------------
	private enum MapPointType {
		/**
		 * Unknown marks any marker that is not a point marker; Temp is the long-press point, which
		 * has no search box field.
		 */
		Unknown,
		Start,
		Goal,
		Temp,
	}

	// Fields
    //--------------------------------------------------------------------------------
    private Marker mGpsMarker;

    //マップ
    private GoogleMap mMap;

    private MySupportMapFragment mMapFragment;
    private JDSProgressDialog mProgressDialog;

    /**
     * Marker whose info window was last built. The info window actions read its title, position
     * and tag; map taps and MapModePointMarkerSet clear it.
     */
    private Marker mSelectedMarker;
    /**
     * Holds at most one marker per point type; setting a type removes and replaces the previous
     * marker.
     */
    private HashMap<MapPointType, Marker> mPointMarkerMap;
    /**
     * The point the suggest panel is choosing for; it is set when the start or goal field is
     * tapped and read when a suggestion comes back.
     */
    private MapPointType mMapPointType;

    private ViewGroup mInfoWindow;

    // 乗換検索
    private TimeType mSearchTimeType;
    /**
     * Search time; MapModeSearchBoxSetDate zeroes its seconds and milliseconds, and it is also the
     * key time for timetable loads.
     */
    private Calendar mSearchCalendar;

    // 運行ダイヤ
    private ArrayList<DiagramDataTotal> mDiagramDataTotals;
    /**
     * Kept, together with the list and calendar beside it, so the timetable dialog can return to
     * the direction dialog with the same data.
     */
    private String mDiagramEkiName;
    private Calendar mDiagramCalender;

    // 地図情報
	//--------------------------------------------------------------------------------

	private void MapModeInit(){

		// The search box setup also sets the default date (departing now); the map is only
		// requested here and arrives asynchronously in onMapReady.
		MapModeMapInfoInit();
		MapModeButtonInit();
		MapModeSearchBoxInit();
		MapModeMapInit();
		MapModePointMarkerInit();
	}

	private void MapModeStart(){

		// Refreshes the map filter row and shows or hides the info panel's spacer to match the
		// row's visibility.
		FilterStateLayout(mTabMode).update();
    	MapModeMapInfoSetFilterStateSpace(FilterStateLayout(mTabMode).getVisibility() == View.VISIBLE);
	}

	private void MapModeMapInfoInit(){
		// The build flag picks one of two info layouts; MapModeMapInfoSetFilterStateSpace uses the
		// same flag to pick the matching spacer.
		if (JDSBuildConfig.isEnableMapInfo2()){
			findViewById(R.id.layout_mapinfo).setVisibility(View.GONE);
			findViewById(R.id.layout_mapinfo2).setVisibility(View.VISIBLE);
		}else{
			findViewById(R.id.layout_mapinfo).setVisibility(View.VISIBLE);
			findViewById(R.id.layout_mapinfo2).setVisibility(View.GONE);
		}

        UIUtil.ViewSetBackgroundDrawableCornerRadius(
        		findViewById(R.id.view_mapinfo),
        		getResources().getColor(R.color.color_white),
        		getResources().getColor(R.color.color_white),
        		UIUtil.CournerRadius(),
        		0,
        		0);

        UIUtil.ViewSetBackgroundDrawableCornerRadius(
        		findViewById(R.id.view_mapinfo2),
        		getResources().getColor(R.color.color_white),
        		getResources().getColor(R.color.color_white),
        		UIUtil.CournerRadius(),
        		0,
        		0);
	}

	private void MapModeMapInfoSetFilterStateSpace(boolean isVisible){
		View space = findViewById(R.id.view_mapinfo_filterstate_space);
		if (JDSBuildConfig.isEnableMapInfo2()){
			space = findViewById(R.id.view_mapinfo_filterstate_space2);
		}

		if (isVisible == true){
			space.setVisibility(View.VISIBLE);
		}else{
			space.setVisibility(View.GONE);
		}
	}
	//--------------------------------------------------------------------------------
	// ボタン
	//--------------------------------------------------------------------------------
	private void MapModeButtonInit(){
		//---------------
		// 検索ボタン
		//---------------

		findViewById(R.id.view_searchbox_open).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {

				MapModeSearchBoxOpen();
			}
		});

		//---------------
		// 現在地へボタン
		//---------------

		findViewById(R.id.view_current_location).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {

			    // The latest fix is clipped to the limited area; with no usable position, a toast
			    // is shown instead.
			    WGSLatLon wgsLatLon = getLatestWGS();
				WGSLatLon clipPos = clipLimitedArea(wgsLatLon);
			    if (clipPos != null){
				    mMap.animateCamera(CameraUpdateFactory.newLatLng(new LatLng(clipPos.Lat, clipPos.Lon)));
			    }else {
			    	Toast.makeText(JDSLandmarkMapActivity.this, R.string.err_msg_no_gps, Toast.LENGTH_SHORT).show();
			    }
			}
		});

		// レイアウト調整
		//---------------------

        UIUtil.ViewSetBackgroundDrawableOval(
        		findViewById(R.id.view_current_location),
        		getResources().getColor(R.color.color_button),
        		getResources().getColor(R.color.color_select));

        UIUtil.ViewSetBackgroundDrawableCornerRadius(
        		findViewById(R.id.view_searchbox_open),
        		getResources().getColor(R.color.color_button),
        		getResources().getColor(R.color.color_select),
        		UIUtil.CournerRadius(),
        		0,
        		0);
	}
	//--------------------------------------------------------------------------------
	// 検索ボックス
	//--------------------------------------------------------------------------------
	private void MapModeSearchBoxInit(){

		findViewById(R.id.layout_searchbox_close).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {

				MapModeSearchBoxClose();
			}
		});

		findViewById(R.id.layout_searchbox_exchange).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {

				MapModePointMarkerExchange();
			}
		});

		findViewById(R.id.layout_searchbox_start).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {

				MapModeSearchBoxSearch();
			}
		});

		// Tapping a field records which point is being chosen before the suggest panel opens; the
		// pick comes back through onSelect or onSelectHistory.
		findViewById(R.id.textview_searchbox_start_value).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				mMapPointType = MapPointType.Start;
				((JDSSuggestLayout)findViewById(R.id.layout_suggest)).open(findViewById(R.id.layout_content));
			}
		});

		findViewById(R.id.textview_searchbox_goal_value).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				mMapPointType = MapPointType.Goal;
				((JDSSuggestLayout)findViewById(R.id.layout_suggest)).open(findViewById(R.id.layout_content));
			}
		});

		findViewById(R.id.layout_searchbox_date).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {

				UIUtil.ViewSetDisableTime(view);
            	SearchSettingDialog.show(JDSLandmarkMapActivity.this, mSearchTimeType, mSearchCalendar);
			}
		});

		// レイアウト調整
		//--------------------------

        UIUtil.ViewSetBackgroundDrawableCornerRadius(
        		findViewById(R.id.textview_searchbox_start_title),
        		getResources().getColor(R.color.color_blue3),
        		getResources().getColor(R.color.color_blue3),
        		5,
        		UIUtil.CournerRadius(),
        		0,
        		0);

        UIUtil.ViewSetBackgroundDrawableCornerRadius(
        		findViewById(R.id.textview_searchbox_start_value),
        		getResources().getColor(R.color.color_white),
        		getResources().getColor(R.color.color_select),
        		10,
        		UIUtil.CournerRadius(),
        		0,
        		0);

        UIUtil.ViewSetBackgroundDrawableCornerRadius(
        		findViewById(R.id.textview_searchbox_goal_title),
        		getResources().getColor(R.color.color_red4),
        		getResources().getColor(R.color.color_red4),
        		5,
        		UIUtil.CournerRadius(),
        		0,
        		0);

        UIUtil.ViewSetBackgroundDrawableCornerRadius(
        		findViewById(R.id.textview_searchbox_goal_value),
        		getResources().getColor(R.color.color_white),
        		getResources().getColor(R.color.color_select),
        		10,
        		UIUtil.CournerRadius(),
        		0,
        		0);

        UIUtil.ViewSetBackgroundDrawableCornerRadius(
        		findViewById(R.id.layout_searchbox_exchange),
        		getResources().getColor(R.color.color_white),
        		getResources().getColor(R.color.color_select),
        		UIUtil.CournerRadius(),
        		0,
        		0);

        UIUtil.ViewSetBackgroundDrawableCornerRadius(
        		findViewById(R.id.layout_searchbox_start),
        		getResources().getColor(R.color.color_button),
        		getResources().getColor(R.color.color_select),
        		UIUtil.CournerRadius(),
        		0,
        		0);

        UIUtil.ViewSetBackgroundDrawableCornerRadius(
        		findViewById(R.id.layout_searchbox_close),
        		getResources().getColor(R.color.color_black),
        		getResources().getColor(R.color.color_select),
        		12,
        		UIUtil.CournerRadius(),
        		0,
        		0);

        UIUtil.ViewSetBackgroundDrawableCornerRadius(
        		findViewById(R.id.layout_searchbox_date),
        		getResources().getColor(R.color.color_white),
        		getResources().getColor(R.color.color_select),
        		UIUtil.CournerRadius(),
        		0,
        		0);

        // Default search time: departing now.
        MapModeSearchBoxSetDate(TimeType.DEPARTING, Calendar.getInstance());
	}

	private void MapModeSearchBoxOpen(){
		findViewById(R.id.view_searchbox_bg).setVisibility(View.VISIBLE);
		findViewById(R.id.layout_searchbox).setVisibility(View.VISIBLE);
	}

	private void MapModeSearchBoxClose(){
		findViewById(R.id.view_searchbox_bg).setVisibility(View.GONE);
		findViewById(R.id.layout_searchbox).setVisibility(View.GONE);
	}

	/**
	 * Starts a route search to the goal and does nothing without one. Without a start marker, the
	 * start is the clipped current position, named with the common_mypos string. For each end, the
	 * _jp value comes from the Japanese resources or the landmark's Japanese name, and the _nr
	 * value is the route-search name for stations and bus stops. User points without an ItemId use
	 * the marker-position string in Japanese.
	 */
	private void MapModeSearchBoxSearch(){

		Marker startMarker = mPointMarkerMap.get(MapPointType.Start);
		Marker goalMarker = mPointMarkerMap.get(MapPointType.Goal);

		if (goalMarker == null){
			return;
		}

        String from      = getString(R.string.common_mypos);
        String from_jp   = JDSLocalizeManager.getInstance().ResourcesJapan().getString(R.string.common_mypos);
        String from_nr   = "";
        WGSLatLon from_latlon = clipLimitedArea(getLatestWGS());

        String to_jp     = "";
        String to_nr     = "";

        if (startMarker != null) {
        	from             = startMarker.getTitle();
            from_latlon      = new WGSLatLon(startMarker.getPosition());
            Object obj = startMarker.getTag();
            if (obj instanceof RMNode) {
                from_nr      = ((RMNode) obj).nameForRouteSearch;
                from_jp      = ((RMNode) obj).nameForRouteSearch;
            }else
            if (obj instanceof LandmarkData){

            	LandmarkData landmark = (LandmarkData)obj;
            	if (StringUtil.isEmpty(landmark.ItemId)) {
            		from_jp = JDSLocalizeManager.getInstance().ResourcesJapan().getString(R.string.norikae_marker_position);
            	}else{
            		from_jp = JDSLandmarkDataManager.getInstance().nameJP(landmark.ItemId, "");
            	}
            }
        }

        String to        = goalMarker.getTitle();
        WGSLatLon to_latlon   = new WGSLatLon(goalMarker.getPosition());

        Object obj = goalMarker.getTag();
        if (obj instanceof RMNode) {
            to_nr        = ((RMNode) obj).nameForRouteSearch;
            to_jp        = ((RMNode) obj).nameForRouteSearch;
        }else
        if (obj instanceof LandmarkData){

            LandmarkData landmark = (LandmarkData)obj;
        	if (StringUtil.isEmpty(landmark.ItemId)) {
        		to_jp = JDSLocalizeManager.getInstance().ResourcesJapan().getString(R.string.norikae_marker_position);
        	}else{
        		to_jp = JDSLandmarkDataManager.getInstance().nameJP(landmark.ItemId, "");
        	}
        }

		Intent intent = new Intent(this, NorikaeMapActivity.class);

		// ルート地図のクラスが指定されていればそちらを使用
		Class<?> clazzRouteMap = CommonUtil.getClassFromName(getString(R.string.class_routemap));
		if (clazzRouteMap != null) {
			intent = new Intent(this, clazzRouteMap);
		}

        intent.putExtra("FROM_NAME",           from);
        intent.putExtra("FROM_NAME_NO_LOCALIZE",       from_jp);
        intent.putExtra("FROM_LATLON",         from_latlon.toString());
        // Route-search names are added only when present.
        if (!StringUtil.isEmpty(from_nr)) {
            intent.putExtra("FROM_NR",         from_nr);
        }

        intent.putExtra("TO_NAME",             to);
        intent.putExtra("TO_NAME_NO_LOCALIZE",         to_jp);
        intent.putExtra("TO_LATLON",           to_latlon.toString());
        if (!StringUtil.isEmpty(to_nr)) {
            intent.putExtra("TO_NR",           to_nr);
        }

        JDSIntentUtil.setTimeTypeInteger(intent, mSearchTimeType);
        JDSIntentUtil.setCalendarInteger(intent, mSearchCalendar);

        intent.putExtra("WITH_WALK_ROUTE", false);
        // Walk routes are requested only for departing and arriving searches; other time types
        // send false.
        if (mSearchTimeType == TimeType.DEPARTING || mSearchTimeType == TimeType.ARRIVING){
        	intent.putExtra("WITH_WALK_ROUTE", true);
        }
        intent.putExtra("TO_MARKER_ICO_GOAL",  true);

        startIntent(intent, true);
	}

	/**
	 * Start and Goal have search box fields; Temp has none, so the point marker code skips text
	 * updates for it.
	 */
	private HashMap<MapPointType, Integer> MapModeSearchBoxValueTextViewIDMap(){
		HashMap<MapPointType, Integer> res = new HashMap<MapPointType, Integer>(){{
			put(MapPointType.Start, R.id.textview_searchbox_start_value);
			put(MapPointType.Goal,  R.id.textview_searchbox_goal_value);
		}};

		return res;
	}

	//----------------------------------------------------------------------------------------------
	// Date
	//----------------------------------------------------------------------------------------------
	@Override
	public void onItemClick(SearchSettingDialog dialog) {

		TimeType timeType = dialog.BundleTimeType();
		Calendar calendar = dialog.getCurrentCalender();

		MapModeSearchBoxSetDate(timeType, calendar);
	}

	/**
	 * Closes the suggest panel and sets the chosen point. An empty history entry stands for the
	 * current position and sets the point to the clipped latest fix. Station and bus stop
	 * suggestions get an RMNode tag so the route search uses their route-search names; other
	 * suggestions get no tag.
	 */
	private void MapModeSearchBoxSuggest(boolean isHistory, JDSSuggestAPIData suggest){
		((JDSSuggestLayout)findViewById(R.id.layout_suggest)).close();

		if (isHistory && suggest.isEmpty()){
			MapModePointMarkerSet(
					mMapPointType,
					getString(R.string.common_mypos),
					clipLimitedArea(getLatestWGS()).toLatLng());
			return;
		}

		RMNode obj = null;
		if (StringUtil.isEqualIgnoreCase(suggest.mType, "Station") || StringUtil.isEqualIgnoreCase(suggest.mType, "Busstop")){
			obj = new RMNode();
			obj.name = suggest.mName;
			obj.nameForRouteSearch = suggest.mNameRouteSearch;
			obj.coord = suggest.mLatLng;
		}

		MapModePointMarkerSet(
				mMapPointType,
				suggest.mName,
				suggest.mLatLng.toLatLng(),
				obj);

		if (!isHistory){
			HistoryAddSuggest(suggest);
		}
	}

	/**
	 * Stores the time type and calendar, zeroing seconds and milliseconds on the passed Calendar
	 * itself before showing it in the date field; for example, 10:15:42.123 becomes 10:15:00.000.
	 */
	private void MapModeSearchBoxSetDate(TimeType timetype, Calendar calendar){

		mSearchTimeType = timetype;
		mSearchCalendar = calendar;
		mSearchCalendar.set(Calendar.SECOND,0);
		mSearchCalendar.set(Calendar.MILLISECOND,0);

        SpannableStringBuilder stringBuilder = (SpannableStringBuilder)CommonUtil.getCalenderToString(
        		this,
        		mSearchCalendar,
        		mSearchTimeType,
        		true, true);
		((TextView)findViewById(R.id.textview_searchbox_date)).setText(stringBuilder);
	}
	//--------------------------------------------------------------------------------
	// マップ初期化
	//--------------------------------------------------------------------------------

	private void MapModeMapInit() {

		// A progress dialog stays up until onMapReady dismisses it.
		mProgressDialog = JDSProgressDialogManager.getInstance().dialog(this, ID(), false);
		mProgressDialog.show();

		mMapFragment = (MySupportMapFragment)getSupportFragmentManager().findFragmentById(R.id.fragment_detail_map);
		mMapFragment.getMapAsync(this);
	}

	@Override
	public void onMapReady(GoogleMap map) {

		MapModeMapOnReady(map);
	}

	/**
	 * Configures the map, then centres on the clipped current position or, without one, the area's
	 * default position, always at zoom 15. Finally it sets up the marker managers and starts the
	 * marker load with the Intent's item ID.
	 */
	private void MapModeMapOnReady(GoogleMap map){

		JDSProgressDialogManager.getInstance().dismissIfNeed(mProgressDialog);

		mMap = map;
		mMap.getUiSettings().setRotateGesturesEnabled(false);
		mMap.getUiSettings().setTiltGesturesEnabled(false);

		mMap.getUiSettings().setZoomControlsEnabled(false);
		mMap.getUiSettings().setMapToolbarEnabled(false);

		mMap.setOnMapClickListener(this);
		mMap.setOnMapLongClickListener(this);
		mMap.setOnMarkerClickListener(this);

		// Every camera change asks both marker managers to update.
		mMap.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {
			@Override
			public void onCameraChange(CameraPosition cameraPosition) {

				JDSMarkerLandmarkManager.getInstance().update();
				JDSMarkerStationManager.getInstance().update();
			}
		});

		OriginalOnlineMapTileInit(mMap);

		OSMCopyrightInit((JDSTextView)findViewById(R.id.textview_osm_copyright));

		initLocationService();

		// The info window setup needs mMap and the fragment's wrapper layout, so it runs here
		// rather than in onCreate.
		MapModeInfoWindowInit();

		// 初期位置
		WGSLatLon start = JDSAreaManager.getInstance().defaultWGS(this);
		WGSLatLon cur = clipLimitedArea(getLatestWGS());
		if (cur != null){
			start = cur;
		}
        start.zoom = 15.0f;

        moveCamera(map, false, start);

        // The item ID goes to the landmark loader; the full set of extras is applied, then
        // removed, once the load completes.
        String itemID = BundleItemID();

        MapModeMarkerInit();
        MapModeMarkerLoad(itemID);
	}

	private void MapModeMarkerInit(){
		JDSMarkerLandmarkManager.getInstance().initialize(mMap);
		JDSMarkerStationManager.getInstance().initialize(mMap);
	}

    /**
     * Loads landmarks and stations in the background behind a progress dialog and hands the built
     * marker arguments to MapModeMarkerOnCompleteLoad. The task is registered with
     * JDSAsyncTaskManager under this activity's ID. Translation data is loaded first because
     * station marker titles are localized while the arguments are built.
     */
    private void MapModeMarkerLoad(final String itemID){
    	JDSAsyncTask<Void, Void, Boolean> task = new JDSAsyncTask<Void, Void, Boolean>(ID()) {

    		JDSProgressDialog dialog;
    		private ArrayList<JDSMarkerManagerArgument> markerManagerArgument;

    		@Override
    		protected void onPreExecute() {
        		dialog = JDSProgressDialogManager.getInstance().dialog(JDSLandmarkMapActivity.this, JDSLandmarkMapActivity.this.ID(), false);
        		dialog.show();
    		}

			@Override
			protected Boolean doInBackground(Void... arg) {

				JDSTranslateDataManager.getInstance().load(JDSApplicationManager.getInstance().getApplicationContext());

				List<LandmarkData> landmarks = MapModeMarkerLoadLandmark(itemID);
				mLandmarks = (ArrayList<LandmarkData>) landmarks;

				ArrayList<RMNode> stations = MapModeMarkerLoadStation();

				this.markerManagerArgument = MapModeMarkerLoadMarkerManagerArgument(landmarks, stations);

        		QuestionLoad();

				return true;
			}

			@Override
			protected void onPostExecute(Boolean result) {
				super.onPostExecute(result);

				JDSProgressDialogManager.getInstance().dismissIfNeed(dialog);

				MapModeMarkerOnCompleteLoad(markerManagerArgument);
			}
		};
		JDSAsyncTaskManager.getInstance().add(task);
		task.exec();
    }

	/**
	 * Uses the map manager's type selections (category 2) joined with commas; for example, two
	 * selected codes X and Y become "X,Y".
	 */
	private List<LandmarkData> MapModeMarkerLoadLandmark(final String itemID){
		String landmarks = CategoryManager(TabMode.Map).SelectedMapJoinedString(2, ",");

		List<LandmarkData> res = JDSLandmarkDataManager.getInstance().loadMap(
				JDSApplicationManager.getInstance().getApplicationContext(),
				itemID, landmarks);
		return res;
	}

	/**
	 * Polls every 1 ms until the node data manager reports State.None, then loads the nodes. The
	 * counter grows only on uninterrupted sleeps and stops the wait after more than 30000 of them,
	 * so the wait lasts at least about 30 s before the timeout is logged and loading proceeds
	 * anyway.
	 */
	private ArrayList<RMNode> MapModeMarkerLoadStation(){

		int cnt = 0;
		final int _TIME_MSEC = 1;
		final int _TIME_OUT_MSEC = 30000;

		// ノードデータの読込処理が終わるまで待機
		while(true){
			try{
				Thread.sleep(_TIME_MSEC);

				if (cnt > _TIME_OUT_MSEC){
					LogManager.e("NodeDataLoad state is processing. longtime.");
					break;
				}

				if (JDSNodeDataManager.getInstance().state() == CommonUtil.State.None){
					LogManager.i("NodeDataLoad state == is none.");
					break;
				}

				cnt ++;

			}catch(InterruptedException e){
				e.printStackTrace();
			}
		}

		ArrayList<RMNode> res = JDSNodeDataManager.getInstance().load(JDSApplicationManager.getInstance().getApplicationContext());
		return res;
	}

	/**
	 * Builds the argument pair in a fixed order, index 0 for landmarks and index 1 for stations,
	 * as MapModeMarkerOnCompleteLoad expects. A null list returns null, which is reported as a
	 * network error. If either list is empty, two new arguments are returned with no options
	 * filled in, even when the other list has items.
	 */
	private ArrayList<JDSMarkerManagerArgument> MapModeMarkerLoadMarkerManagerArgument(List<LandmarkData> landmarks, List<RMNode> stations){

		if (landmarks == null || stations == null){
			return null;
		}else
		if (CommonUtil.isListEmpty(landmarks) || CommonUtil.isListEmpty(stations)){
			final JDSMarkerManagerArgument manager1 = new JDSMarkerManagerArgument();
			final JDSMarkerManagerArgument manager2 = new JDSMarkerManagerArgument();
			return new ArrayList<JDSMarkerManagerArgument>(){{
				add(manager1);
				add(manager2);
			}};
		}

		// A build-specific icon set is used only when map info 2 is enabled and the build target
		// is KOBEKankyo.
		if (JDSBuildConfig.isEnableMapInfo2() && JDSBuildConfig.BUILD_TARGET == JDSBuildConfig.BuildTarget.KOBEKankyo){
			return MapModeMarkerLoadMarkerManagerArgumentKobeKankyo(landmarks, stations);
		}

		return MapModeMarkerLoadMarkerManagerArgumentDefault(landmarks, stations);
	}

	/**
	 * Builds one marker option per landmark and per station, each paired by index with its source
	 * object in mObjects.
	 */
	private ArrayList<JDSMarkerManagerArgument> MapModeMarkerLoadMarkerManagerArgumentDefault(List<LandmarkData> landmarks, List<RMNode> stations){

        ArrayList<MarkerOptions> landmarkMarkerOptionsArray = new ArrayList<>();
        ArrayList<Object>        landmarkObjArray    = new ArrayList<>();
        BitmapDescriptor bmpDesc = BitmapDescriptorFactory.fromResource(R.drawable.marker_orange);
        BitmapDescriptor bmpDesc2 = BitmapDescriptorFactory.fromResource(R.drawable.marker_lndtype10);

        for(LandmarkData elm : landmarks){

            MarkerOptions markerOptions = new MarkerOptions();
            markerOptions.position(elm.LatLon.toLatLng());
            markerOptions.title(elm.Title);

            // A landmark whose first category is LNDTYPE10 gets its own icon when that build flag
            // is on; the others, including landmarks with no categories, get the orange icon.
            if (elm.CategoryIds.length != 0){
	            if (elm.CategoryIds[0].equals("LNDTYPE10") && JDSBuildConfig.isEnableImageMarkerLNDTYPE10()) {
		            markerOptions.icon(bmpDesc2);
	            }else{
	            	markerOptions.icon(bmpDesc);
	            }
            }else{
            	markerOptions.icon(bmpDesc);
            }

            markerOptions.draggable(false);

            markerOptions.zIndex(MAP_Z_INDEX_DEFAULT);

            landmarkMarkerOptionsArray.add(markerOptions);
            landmarkObjArray.add(elm);
        }

        ArrayList<MarkerOptions> busstopMarkerOptionsArray = new ArrayList<>();
        ArrayList<Object>      busstopObjArray    = new ArrayList<>();
        // Station options reuse one green descriptor and set no z-index.
        bmpDesc = BitmapDescriptorFactory.fromResource(R.drawable.marker_green);

        for(RMNode elm : stations){

            MarkerOptions markerOptions = new MarkerOptions();
            markerOptions.position(elm.coord.toLatLng());
            markerOptions.title(JDSTranslateDataManager.getInstance().localizedString(elm.nameForRouteSearch));
            markerOptions.icon(bmpDesc);
            markerOptions.draggable(false);

            busstopMarkerOptionsArray.add(markerOptions);
            busstopObjArray.add(elm);
        }

		final JDSMarkerManagerArgument lm = new JDSMarkerManagerArgument();
		final JDSMarkerManagerArgument bm = new JDSMarkerManagerArgument();

		lm.mMarkerOptions = landmarkMarkerOptionsArray;
        lm.mObjects = landmarkObjArray;

        bm.mMarkerOptions = busstopMarkerOptionsArray;
        bm.mObjects = busstopObjArray;

		return new ArrayList<JDSMarkerManagerArgument>(){{
			add(lm);
			add(bm);
		}};
	}

	private ArrayList<JDSMarkerManagerArgument> MapModeMarkerLoadMarkerManagerArgumentKobeKankyo(List<LandmarkData> landmarks, List<RMNode> stations){

        ArrayList<MarkerOptions> landmarkMarkerOptionsArray = new ArrayList<>();
        ArrayList<Object>        landmarkObjArray    = new ArrayList<>();
        BitmapDescriptor bmpDesc = BitmapDescriptorFactory.fromResource(R.drawable.marker_mapinfo_3);

        for(LandmarkData elm : landmarks){

            MarkerOptions markerOptions = new MarkerOptions();
            markerOptions.position(elm.LatLon.toLatLng());
            markerOptions.title(elm.Title);

			// A landmark gets the mapinfo_2 icon if LNDTYPE6 appears anywhere among its
			// categories, otherwise mapinfo_3; stations use mapinfo_1.
			if (CommonUtil.indexOfStringArray(elm.CategoryIds, "LNDTYPE6", true) >= 0) {
	            markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.marker_mapinfo_2));
			}else{
            	markerOptions.icon(bmpDesc);
			}

            markerOptions.draggable(false);

            markerOptions.zIndex(MAP_Z_INDEX_DEFAULT);

            landmarkMarkerOptionsArray.add(markerOptions);
            landmarkObjArray.add(elm);
        }

        ArrayList<MarkerOptions> busstopMarkerOptionsArray = new ArrayList<>();
        ArrayList<Object>      busstopObjArray    = new ArrayList<>();
        bmpDesc = BitmapDescriptorFactory.fromResource(R.drawable.marker_mapinfo_1);

        for(RMNode elm : stations){

            MarkerOptions markerOptions = new MarkerOptions();
            markerOptions.position(elm.coord.toLatLng());
            markerOptions.title(JDSTranslateDataManager.getInstance().localizedString(elm.nameForRouteSearch));
            markerOptions.icon(bmpDesc);
            markerOptions.draggable(false);

            busstopMarkerOptionsArray.add(markerOptions);
            busstopObjArray.add(elm);
        }

		final JDSMarkerManagerArgument lm = new JDSMarkerManagerArgument();
		final JDSMarkerManagerArgument bm = new JDSMarkerManagerArgument();

		lm.mMarkerOptions = landmarkMarkerOptionsArray;
        lm.mObjects = landmarkObjArray;

        bm.mMarkerOptions = busstopMarkerOptionsArray;
        bm.mObjects = busstopObjArray;

		return new ArrayList<JDSMarkerManagerArgument>(){{
			add(lm);
			add(bm);
		}};
	}

	/**
	 * A null argument list means the load failed, and only a toast is shown. Otherwise the markers
	 * are set, then the Intent extras are applied and the question screen may open, in that order,
	 * so a pending question replaces the immediate route search in BundleSetParamSearch.
	 */
	private void MapModeMarkerOnCompleteLoad(ArrayList<JDSMarkerManagerArgument> markerManagerArgument){

        if (markerManagerArgument == null) {
            Toast.makeText(this, R.string.err_msg_network_error2, Toast.LENGTH_SHORT).show();
            return;
        }

        if (markerManagerArgument.isEmpty()) {
            Toast.makeText(this, R.string.err_msg_no_contents, Toast.LENGTH_SHORT).show();
            return;
        }

        JDSMarkerLandmarkManager.getInstance().set(markerManagerArgument.get(0));
        JDSMarkerStationManager.getInstance().set(markerManagerArgument.get(1));

        // マーカー読込後にIntentで指定された情報を反映
    	BundleSetParam();
    	QuestionStartActivityIfNeed();
	}
	//--------------------------------------------------------------------------------
	// マーカークリック
	//--------------------------------------------------------------------------------
    private void MapModeMarkerSelectedMarkerSet(Marker marker){
    	// Hides the previous info window before replacing the selection; passing null just clears
    	// it.
    	if (mSelectedMarker != null){
    		mSelectedMarker.hideInfoWindow();
    	}
    	mSelectedMarker = marker;
    }
	//--------------------------------------------------------------------------------
	// インフォウィンドウ
	//--------------------------------------------------------------------------------
	private void MapModeInfoWindowInit(){

		// The wrapper layout is given the green marker's height; the info window view is inflated
		// once and reused for every marker.
		Point point = ImageUtil.ImageGetSize(this, R.drawable.marker_green);
		mMapFragment.mMapWrapperLayout.init(mMap, point.y);

		mInfoWindow = (ViewGroup)getLayoutInflater().inflate(R.layout.layout_infowindow, null);

		// 現状は施設詳細と乗換地点指定のイベント処理
		//---------------------------------------------
		final View btndetail = mInfoWindow.findViewById(R.id.button_detail);
		// The map draws info window contents as an image, so child buttons receive no clicks
		// themselves. Each button therefore gets an OnInfoWindowElemTouchListener and is
		// registered with mMapWrapperLayout through ClickableViewAdd.
		OnInfoWindowElemTouchListener detailClickListener = new OnInfoWindowElemTouchListener(
				btndetail, mMapFragment.mMapWrapperLayout) {
			@Override
			protected void onClickConfirmed() {

				MapModeInfoWindowActionDetail();
			}
		};

		btndetail.setOnTouchListener(detailClickListener);
		mMapFragment.mMapWrapperLayout.ClickableViewAdd(btndetail);

		UIUtil.ViewSetBackgroundDrawableCornerRadius(
				btndetail,
				getResources().getColor(R.color.color_white),
				getResources().getColor(R.color.color_select),
				UIUtil.CournerRadius(),
				3,
				getResources().getColor(R.color.color_lightgray3));

		final View btnstart = mInfoWindow.findViewById(R.id.button_start);
		OnInfoWindowElemTouchListener startClickListener = new OnInfoWindowElemTouchListener(
				btnstart, mMapFragment.mMapWrapperLayout) {
			@Override
			protected void onClickConfirmed() {

				MapModeInfoWindowActionStart();
			}
		};

		btnstart.setOnTouchListener(startClickListener);
		mMapFragment.mMapWrapperLayout.ClickableViewAdd(btnstart);

		UIUtil.ViewSetBackgroundDrawableCornerRadius(
				btnstart,
				getResources().getColor(R.color.color_white),
				getResources().getColor(R.color.color_select),
				UIUtil.CournerRadius(),
				3,
				getResources().getColor(R.color.color_lightgray3));

		final View btngoal = mInfoWindow.findViewById(R.id.button_goal);
		OnInfoWindowElemTouchListener goalClickListener = new OnInfoWindowElemTouchListener(
				btngoal, mMapFragment.mMapWrapperLayout) {
			@Override
			protected void onClickConfirmed() {

				MapModeInfoWindowActionGoal();
			}
		};

		btngoal.setOnTouchListener(goalClickListener);
		mMapFragment.mMapWrapperLayout.ClickableViewAdd(btngoal);

		UIUtil.ViewSetBackgroundDrawableCornerRadius(
				btngoal,
				getResources().getColor(R.color.color_white),
				getResources().getColor(R.color.color_select),
				UIUtil.CournerRadius(),
				3,
				getResources().getColor(R.color.color_lightgray3));

		// Myスポット追加
		//---------------------------------------------
		final View imageview_myspot = mInfoWindow.findViewById(R.id.imageview_myspot);
		// INVISIBLE rather than GONE, so the icon keeps its space when My spot is disabled.
		imageview_myspot.setVisibility(View.INVISIBLE);
		if (JDSBuildConfig.isEnableMySpot2()) {
			imageview_myspot.setVisibility(View.VISIBLE);
		}

		OnInfoWindowElemTouchListener myspotClickListener = new OnInfoWindowElemTouchListener(
				imageview_myspot, mMapFragment.mMapWrapperLayout) {
			@Override
			protected void onClickConfirmed() {

				MapModeInfoWindowActionMySpot();
			}
		};

		imageview_myspot.setOnTouchListener(myspotClickListener);
		mMapFragment.mMapWrapperLayout.ClickableViewAdd(imageview_myspot);

		// イベント設定
		//---------------------------------------------
		GoogleMap.InfoWindowAdapter adapter = new GoogleMap.InfoWindowAdapter() {


			// Returning null here and from getInfoWindow lets the map fall back to its default
			// info window.
			@Override
			public View getInfoContents(Marker marker) {

				return null;
			}

			// Fills the shared view for the tapped marker. Landmarks show their title, a Japanese
			// subtitle for non-Japanese requests when enabled, and a detail button only when they
			// have an ItemId. Stations show a localized name, the raw name as subtitle, and a
			// timetable button. Untagged markers, or an empty title, fall back to the default
			// window. The marker is also recorded as selected, which the button actions rely on.
			@Override
			public ViewGroup getInfoWindow(Marker marker) {
				ViewGroup res = null;

				Object obj = marker.getTag();
				if (obj == null){
					return res;
				}

				String title     = null;
				String subtitle  = null;
				String btnTitle  = null;
				if (obj instanceof LandmarkData) {

					title = ((LandmarkData) obj).Title;
					if (!CommonUtil.isRequestLanguageIDJP() && JDSBuildConfig.isEnableRouteSearchSubJapanese()) {
						subtitle = JDSLandmarkDataManager.getInstance().nameJP(((LandmarkData) obj).ItemId, ((LandmarkData)obj).Title);
					}
					if (!StringUtil.isEmpty(((LandmarkData) obj).ItemId)){
						btnTitle = getString(R.string.special_file_show);
					}

				}else
				if (obj instanceof RMNode)
				{
					title = JDSTranslateDataManager.getInstance().localizedString(((RMNode) obj).nameForRouteSearch);
					if (!CommonUtil.isRequestLanguageIDJP() && JDSBuildConfig.isEnableRouteSearchSubJapanese()) {
						subtitle = ((RMNode) obj).nameForRouteSearch;
					}

					btnTitle = getString(R.string.norikae_ballon_timetable);
				}

				if (StringUtil.isEmpty(title)){
					return res;
				}

				((TextView)mInfoWindow.findViewById(R.id.textview_title)).setText(title);
				((TextView)mInfoWindow.findViewById(R.id.textview_subtitle)).setText(subtitle);
				mInfoWindow.findViewById(R.id.textview_subtitle).setVisibility(View.GONE);
		        if (!StringUtil.isEmpty(subtitle)){
		            mInfoWindow.findViewById(R.id.textview_subtitle).setVisibility(View.VISIBLE);
		        }

				((TextView)mInfoWindow.findViewById(R.id.button_detail)).setText(btnTitle);
				mInfoWindow.findViewById(R.id.button_detail).setVisibility(View.GONE);
		        if (!StringUtil.isEmpty(btnTitle)){
		            mInfoWindow.findViewById(R.id.button_detail).setVisibility(View.VISIBLE);
		        }

		        // ボタンの押下状態をリセット
		        mInfoWindow.findViewById(R.id.button_detail).setPressed(false);
		        // Pressed states are reset because the same view is reused for each marker.
		        mInfoWindow.findViewById(R.id.button_start).setPressed(false);
		        mInfoWindow.findViewById(R.id.button_goal).setPressed(false);

				mMapFragment.mMapWrapperLayout.setMarkerWithInfoWindow(
						marker, mInfoWindow, CommonUtil.DPToPX(JDSLandmarkMapActivity.this, 0));
				MapModeMarkerSelectedMarkerSet(marker);

				res = mInfoWindow;
				return res;
			}
		};

		mMap.setInfoWindowAdapter(adapter);
	}

	private void MapModeInfoWindowShow(Marker marker){
		if (marker != null &&
			!marker.isInfoWindowShown()){

			marker.showInfoWindow();
		}
	}

	/**
	 * Landmarks open the detail screen by ItemId; stations load the timetable keyed by
	 * mSearchCalendar.
	 */
	private void MapModeInfoWindowActionDetail() {
		LogManager.d("");

		Object obj = mSelectedMarker.getTag();

		if (obj instanceof LandmarkData){

			Intent intent = new Intent(JDSLandmarkMapActivity.this, LandmarkDetailActivity.class);
	        intent.putExtra("ITEM_ID", ((LandmarkData)obj).ItemId);
	        startActivity(intent);

	        overridePendingTransition(R.animator.slide_in_right, R.animator.slide_out_left);

		}else
		if (obj instanceof RMNode){
			MapModeTimetableLoad(((RMNode)obj).nameForRouteSearch);
		}
	}

	/**
	 * History is recorded before MapModePointMarkerSet, which clears mSelectedMarker. The selected
	 * marker's tag is copied to the new point marker, and any temp marker is removed afterwards.
	 */
	private void MapModeInfoWindowActionStart() {
		LogManager.d("");

		HistoryAddMarker(mSelectedMarker);

		MapModePointMarkerSet(
				MapPointType.Start,
				mSelectedMarker.getTitle(),
				mSelectedMarker.getPosition(),
				mSelectedMarker.getTag());
        MapModePointMarkerClear(MapPointType.Temp);
	}

	/**
	 * Same order as the start action, with the goal as the target point.
	 */
	private void MapModeInfoWindowActionGoal() {
		LogManager.d("");

		HistoryAddMarker(mSelectedMarker);

		MapModePointMarkerSet(
				MapPointType.Goal,
				mSelectedMarker.getTitle(),
				mSelectedMarker.getPosition(),
				mSelectedMarker.getTag());
        MapModePointMarkerClear(MapPointType.Temp);
	}

	/**
	 * The temp marker is removed after saving starts; for a user point, the naming dialog has
	 * already captured the position.
	 */
	private void MapModeInfoWindowActionMySpot() {
		LogManager.d("");

		MySpotAdd(mSelectedMarker);
		MapModePointMarkerClear(MapPointType.Temp);
	}
	//--------------------------------------------------------------------------------
	// マップ
	//--------------------------------------------------------------------------------
	@Override
	public boolean onMarkerClick(final Marker marker) {

		// Returning true consumes the click and suppresses the map's default behaviour. Ordinary
		// markers are instead centred with an offset, and their info window opens after the
		// animation; start, goal and temp markers ignore taps.
		if (MapModePointMarkerType(marker) == MapPointType.Unknown){
			MapModeCameraMove2Marker(marker, _CAMERA_DURATION_LONG);
		}

        return true;
	}

	/**
	 * Centres on a point _MOVE_CAM_Y_PLUS dp above the marker. For example, at 2 px per dp, a
	 * marker at screen y 800 gives a target at y 700, leaving the marker 100 px below centre. The
	 * info window opens only when the animation finishes, not when it is cancelled.
	 */
	private void MapModeCameraMove2Marker(final Marker marker, final int duration){
		if (marker == null){
			LogManager.e("marker is null.");
			return;
		}

		final Point markerPosOnMap = mMap.getProjection().toScreenLocation(marker.getPosition());
        markerPosOnMap.y += CommonUtil.DPToPX(JDSLandmarkMapActivity.this, _MOVE_CAM_Y_PLUS);
        final LatLng latLng = mMap.getProjection().fromScreenLocation(markerPosOnMap);
        mMap.animateCamera(CameraUpdateFactory.newLatLng(latLng), duration, new GoogleMap.CancelableCallback() {

    		@Override
			public void onFinish() {
    			MapModeInfoWindowShow(marker);
			}
    		@Override
			public void onCancel() {
			}
		});
	}
	//--------------------------------------------------------------------------------
	// マップ マップタッチ
	//--------------------------------------------------------------------------------
	@Override
	public void onMapClick(LatLng point) {
		// A tap on empty map hides the current info window and clears the selection.
		MapModeMarkerSelectedMarkerSet(null);
	}

	@Override
	public void onMapLongClick(LatLng point) {
	    // Places the temp point with a LandmarkData tag holding only a title. The missing ItemId
	    // is what the other code checks to treat it as a user point: naming dialog,
	    // marker-position name, no detail button and no history.
	    LandmarkData landmark = new LandmarkData();
	    landmark.Title = getString(R.string.norikae_marker_position);

	    MapModePointMarkerSet(
				MapPointType.Temp,
				getString(R.string.norikae_marker_position),
				point,
				landmark);

	    MapModeInfoWindowShow(mPointMarkerMap.get(MapPointType.Temp));
	}
	//--------------------------------------------------------------------------------
	// ポイントマーカー
	//--------------------------------------------------------------------------------
    private void MapModePointMarkerInit(){
		// Must run before any point marker is set; it starts with no points and no pending suggest
		// target.
		mPointMarkerMap     = new HashMap<>();
		mMapPointType       = MapPointType.Unknown;
    }

    private void MapModePointMarkerSet(MapPointType type, String name, LatLng position){
    	MapModePointMarkerSet(type, name, position, null);
    }

	/**
	 * Replaces any marker of this type, tags the new one with obj (null from the three-argument
	 * form), shows the name in the matching search box field, clears the selection and pans there.
	 * The type must be Start, Goal or Temp, the keys of MapModePointTypeResourceIDMap, because the
	 * icon lookup is unboxed.
	 */
	private void MapModePointMarkerSet(MapPointType type, String name, LatLng position, Object obj){

		Marker marker = mPointMarkerMap.get(type);
		if (marker != null){
			marker.remove();
			mPointMarkerMap.remove(type);
		}

		BitmapDescriptor bmpDesc = BitmapDescriptorFactory.fromResource(MapModePointTypeResourceIDMap().get(type));

		MarkerOptions markerOptions = new MarkerOptions();
		markerOptions.title(name);
		markerOptions.position(position);
		markerOptions.icon(bmpDesc);
		markerOptions.draggable(false);
		markerOptions.zIndex(MAP_Z_INDEX_POINT);

		marker = mMap.addMarker(markerOptions);
		marker.setTag(obj);
		mPointMarkerMap.put(type, marker);

		if (MapModeSearchBoxValueTextViewIDMap().containsKey(type)){
			TextView textView = (TextView)findViewById(MapModeSearchBoxValueTextViewIDMap().get(type));
			textView.setText(name);
		}

		MapModeMarkerSelectedMarkerSet(null);
        mMap.animateCamera(CameraUpdateFactory.newLatLng(marker.getPosition()), _CAMERA_DURATION_LONG, null);
	}

	/**
	 * Does nothing when no marker of the type exists; otherwise it removes the marker and empties
	 * its search box field, if it has one.
	 */
	private void MapModePointMarkerClear(MapPointType type){

		Marker marker = mPointMarkerMap.get(type);
		if (marker != null){
			marker.remove();
			mPointMarkerMap.remove(type);

			if (MapModeSearchBoxValueTextViewIDMap().containsKey(type)){
				((TextView)findViewById(MapModeSearchBoxValueTextViewIDMap().get(type))).setText("");
			}
		}
	}

	/**
	 * Tags are read before the markers are removed. The start's title, position and tag become the
	 * goal and the goal's become the start; a missing side leaves the other side empty.
	 */
	private void MapModePointMarkerExchange(){
		Marker startMarker = mPointMarkerMap.get(MapPointType.Start);
		Marker goalMarker = mPointMarkerMap.get(MapPointType.Goal);

		Object startObj = null;
		if (startMarker != null){
			startObj = startMarker.getTag();
		}

		Object goalObj = null;
		if (goalMarker != null){
			goalObj = goalMarker.getTag();
		}

		MapModePointMarkerClear(MapPointType.Start);
		MapModePointMarkerClear(MapPointType.Goal);

		if (startMarker != null){
			MapModePointMarkerSet(MapPointType.Goal, startMarker.getTitle(), startMarker.getPosition(), startObj);
		}

		if (goalMarker != null){
			MapModePointMarkerSet(MapPointType.Start, goalMarker.getTitle(), goalMarker.getPosition(), goalObj);
		}
	}

	/**
	 * Scans the point markers by equality; any other marker is Unknown.
	 */
	private MapPointType MapModePointMarkerType(Marker marker){
		MapPointType res = MapPointType.Unknown;
		for(MapPointType type : mPointMarkerMap.keySet()){
			Marker elm = mPointMarkerMap.get(type);
			if (marker.equals(elm)){
				res = type;
				break;
			}
		}
		return res;
	}

	private HashMap<MapPointType, Integer> MapModePointTypeResourceIDMap(){

		// Icon per point type; there is no entry for Unknown.
		HashMap<MapPointType, Integer> res = new HashMap<MapPointType, Integer>(){{
			put(MapPointType.Start, R.drawable.ico_start);
			put(MapPointType.Goal,  R.drawable.ico_goal);
			put(MapPointType.Temp,  R.drawable.ico_temp);
		}};

		return res;
	}

	// Timetable
    //--------------------------------------------------------------------------------

	private void MapModeTimetableLoad(String ekiName){
		// 時刻表データを取得
		DiagramDataLoader diagramDataLoader = new DiagramDataLoader();
		// The search time is the key time; results come back through onLoadComplete on this
		// activity.
		diagramDataLoader.mKeyTime = mSearchCalendar;
		diagramDataLoader.mFromEkiName = ekiName;
		diagramDataLoader.listener = this;
		diagramDataLoader.loadAsync(this, DiagramDataLoader.APIType.GetDiagramForStation);
	}

	@Override
	public void onLoadComplete(ArrayList<DiagramDataTotal> result, String ekiname, Calendar keytime) {

		// A null result shows nothing; otherwise the results are kept for returning to the
		// direction dialog.
		if (result != null) {
			mDiagramDataTotals = result;
			mDiagramEkiName = ekiname;
			mDiagramCalender = keytime;
			NorikaeTimetableDirectionDialogFragment.show(this, ekiname, mSearchCalendar, keytime, result);
		}
	}

	@Override
	public void onItemClick(NorikaeTimetableDirectionDialogFragment dialog, DiagramDataTotal dataTotal) {

		// 方向選択ダイアログの引数から表示情報を保持
		mDiagramDataTotals = (ArrayList<DiagramDataTotal>) JDSBundleUtil.getSerializable(dialog.getArguments(), "ARRAY");
		// The direction fields are refreshed from the dialog's own arguments, so they match the
		// dialog that was shown.
		mDiagramEkiName = JDSBundleUtil.getString(dialog.getArguments(), "NAME");
		mDiagramCalender = (Calendar) JDSBundleUtil.getSerializable(dialog.getArguments(), "CALENDAR2");
		NorikaeTimetableDialogFragment.show(this, DiagramDataLoader.APIType.GetDiagramForStation, dataTotal);
	}

	@Override
	public void onItemClick(NorikaeTimetableDialogFragment dialog, DiagramData diagramData) {

		dialog.dismiss();
		// A null selection means going back, so the direction dialog is shown again from the
		// stored fields.
		if (diagramData == null){

			// 方向選択ダイアログに戻る
			NorikaeTimetableDirectionDialogFragment.show(this, mDiagramEkiName, mSearchCalendar, mDiagramCalender, mDiagramDataTotals);
		}
	}
	//--------------------------------------------------------------------------------
    //endregion

    //region ListMode
    //--------------------------------------------------------------------------------
    private CommonUtil.State mListState;
    /**
     * Null until the first list load. ListModeDataClear sets it to an empty list, so only the
     * first entry into the list tab triggers the load in ListModeStart.
     */
    private List<LandmarkData> mListLandmarks;
    /**
     * One-shot sort origin from an InitialMode.List launch; ListModeStart uses it and then clears
     * it.
     */
    private WGSLatLon mListLatLngStart;

    private void ListModeInit(){
    	findViewById(R.id.textview_sort_comments).setVisibility(View.VISIBLE);
    	ListModeDataInit();
    }

    private void ListModeStart(){
    	FilterStateLayout(mTabMode).update();

    	if (mListLandmarks == null){
            ListModeDataLoad(null, mListLatLngStart, true);
            mListLatLngStart = null;
    	}
    }

    private void ListModeDataInit(){
    	mListState = CommonUtil.State.None;
    	ListModeDataLoadCancelInit();
    }

    private void ListModeDataClear(){
    	mListLandmarks = new ArrayList<>();
    	ListModeDataLoadCancelClear();
    }

    /**
     * Loads list landmarks filtered by the list manager's area (1) and type (2) selections and by
     * the keyword, sorted by distance from latLng or the latest fix. Progress loads show a dialog
     * and always run. Loads without progress run one at a time: while one is Processing, a new
     * request only records its keyword and returns, and the last recorded keyword is loaded when
     * the running load ends. For example, typing a, ab, abc quickly runs a, then abc, and ab is
     * dropped.
     */
    private void ListModeDataLoad(final String keyword, final WGSLatLon latLng, final boolean isProgress){

    	if (isProgress == false){

    		ListModeDataLoadCancelUpdate(keyword);

    		if (mListState == CommonUtil.State.Processing){
    			return;
    		}
    		mListState =  CommonUtil.State.Processing;
    	}

        JDSAsyncTask<Void, Void, Boolean> task = new JDSAsyncTask<Void, Void, Boolean>(ID()) {

			JDSProgressDialog dialog;

			@Override
			protected void onPreExecute() {
				if (isProgress == true) {
					dialog = JDSProgressDialogManager.getInstance().dialog(JDSLandmarkMapActivity.this, JDSLandmarkMapActivity.this.ID(), false);
					dialog.show();
				}
			}

			@Override
			protected Boolean doInBackground(Void... params) {
				// Blocks this background thread until CodeManager's update process finishes.
				CodeManager.getInstance().waitUpdateProcess();

			    LandmarkDataLoader landmarkLoader = new LandmarkDataLoader();
			    String realareas = JDSLandmarkMapActivity.this.CategoryManager(TabMode.List).SelectedMapJoinedString(1, ",");
			    String landmarks = JDSLandmarkMapActivity.this.CategoryManager(TabMode.List).SelectedMapJoinedString(2, ",");

			    landmarkLoader.setAreaFilter(    realareas);
			    landmarkLoader.setCategoryFilter(landmarks);
			    landmarkLoader.keyword = keyword;
		    	if (latLng != null) {
			    	landmarkLoader.setWgsSort(latLng);
		    	}else{
		    		landmarkLoader.setWgsSort(JDSLandmarkMapActivity.this.getLatestWGS());
		    	}
			    landmarkLoader.setSortType(LandmarkDataLoader.SORTTYPE.WGS_SORT);
			    // Written on the background thread and read in onPostExecute through
			    // ListModeDataLoadComplete.
			    mListLandmarks = landmarkLoader.doLoadLandmark(JDSApplicationManager.getInstance().getApplicationContext());
				return true;
			}

			@Override
			protected void onPostExecute(Boolean result) {
				super.onPostExecute(result);

				JDSLandmarkMapActivity.this.ListModeDataLoadComplete(isProgress);

				if (isProgress == true) {
					JDSProgressDialogManager.getInstance().dismissIfNeed(dialog);
				}else{
					mListState = CommonUtil.State.None;
					// 処理中に入力されたキーワードがあれば再読込
					JDSLandmarkMapActivity.this.ListModeDataLoadCancelKeywordLoad();
				}
			}
		};
		JDSAsyncTaskManager.getInstance().add(task);
		task.exec();
    }

    /**
     * A null list after a progress load means a failed load and shows a network error; after a
     * keyword load, a null list shows nothing. Otherwise a new adapter replaces the list contents.
     */
    private void ListModeDataLoadComplete(boolean isProgress){

        if (mListLandmarks == null && isProgress == true){
			Toast.makeText(JDSLandmarkMapActivity.this, R.string.err_msg_network_error, Toast.LENGTH_SHORT).show();

        }else
        if (mListLandmarks != null){
            // The click handler uses this captured list, so taps index into the rows the adapter
            // was built from, even after mListLandmarks is replaced.
            final List<LandmarkData> shown = mListLandmarks;
            //表示
            LandmarkAdapter adapter = new LandmarkAdapter(JDSLandmarkMapActivity.this, 0, mListLandmarks);
            ListView listView = (ListView)findViewById(R.id.listview_landmark);
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1, int idx, long arg3) {

					if (shown.size() != 0){
						LandmarkData landmarkdata = shown.get(idx);

				        Intent intent = new Intent(JDSLandmarkMapActivity.this, LandmarkDetailActivity.class);
				        intent.putExtra("ITEM_ID", landmarkdata.ItemId);
				        JDSLandmarkMapActivity.this.startActivity(intent);

				        JDSLandmarkMapActivity.this.overridePendingTransition(R.animator.slide_in_right, R.animator.slide_out_left);
					}
				}
			});
        }
    }

    // キャンセルに関して
    //----------------------------------------
    private String mListKeywordCanceled;

    private void ListModeDataLoadCancelInit(){
    	ListModeDataLoadCancelClear();
    }

    private void ListModeDataLoadCancelClear(){
    	mListKeywordCanceled = "";
    }

    /**
     * Records only while a keyword load is running, and the latest call wins.
     */
    private void ListModeDataLoadCancelUpdate(String keyword){
    	if (mListState == CommonUtil.State.Processing){
    		mListKeywordCanceled = keyword;
    	}
    }

    /**
     * Copies and clears the pending keyword before reloading, so the reload cannot pick it up
     * twice; an empty pending keyword triggers nothing.
     */
    private void ListModeDataLoadCancelKeywordLoad(){
    	if (!StringUtil.isEmpty(mListKeywordCanceled)){

    		String keyword = new String(mListKeywordCanceled);
    		ListModeDataLoadCancelClear();

			ListModeDataLoad(keyword, null, false);
    	}
    }
    //----------------------------------------

    private void ListModeKeywordStart(){
    	// Starting keyword entry clears the list filter row, empties the list, and swaps the sort
    	// hint for the keyword hint before the input opens.
    	FilterStateLayout(mTabMode).clear();
    	ListModeDataClear();
        ListModeDataLoadComplete(false);

        findViewById(R.id.textview_sort_comments).setVisibility(View.GONE);
        findViewById(R.id.textview_keyword_comments).setVisibility(View.VISIBLE);

        ((JDSKeywordLayout)findViewById(R.id.layout_keyword)).start(this, findViewById(R.id.layout_content));
    }

    private void ListModeKeywordEnd(){
    	// Does nothing unless keyword entry is running; then it empties the list, restores the
    	// sort hint and stops the input. mListLandmarks becomes empty rather than null, so
    	// switching tabs does not reload it by itself.
    	if (((JDSKeywordLayout)findViewById(R.id.layout_keyword)).isStarting()){
	    	ListModeDataClear();
	        ListModeDataLoadComplete(false);

	        findViewById(R.id.textview_sort_comments).setVisibility(View.VISIBLE);
	        findViewById(R.id.textview_keyword_comments).setVisibility(View.GONE);

	        ((JDSKeywordLayout)findViewById(R.id.layout_keyword)).stop();
    	}
    }
    //--------------------------------------------------------------------------------
    //endregion

}
