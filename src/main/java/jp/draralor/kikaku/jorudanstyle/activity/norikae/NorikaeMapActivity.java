/*
 * Shows transit routes on a Google map. onCreate reads the destination, the optional origin and
 * the search time from the launching intent, then sets up the header, the map and the sensors.
 * Once the map is ready, a background search runs and each chosen route is fetched in turn and
 * drawn as coloured polylines with stop markers, while the header shows its fare, transfers and
 * times. The field mCurRouteNo selects the route. It is changed by the next and previous buttons
 * and by results from the detail screen, which receives the finder through a static field.
 */
package jp.draralor.kikaku.jorudanstyle.activity.norikae;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import jp.draralor.kikaku.jorudanstyle.R;
import jp.draralor.kikaku.jorudanstyle.common.CommonActivity;
import jp.draralor.kikaku.jorudanstyle.common.CommonUtil;
import jp.draralor.kikaku.jorudanstyle.common.CustomSensor;
import jp.draralor.kikaku.jorudanstyle.common.JDSBuildConfig;
import jp.draralor.kikaku.jorudanstyle.common.LogManager;
import jp.draralor.kikaku.jorudanstyle.common.StringUtil;
import jp.draralor.kikaku.jorudanstyle.common.UI.JDSProgressDialog;
import jp.draralor.kikaku.jorudanstyle.common.UI.JDSProgressDialogManager;
import jp.draralor.kikaku.jorudanstyle.common.UI.JDSTextView;
import jp.draralor.kikaku.jorudanstyle.common.UI.MapFuncButton;
import jp.draralor.kikaku.jorudanstyle.common.WGSLatLon;
import jp.draralor.kikaku.jorudanstyle.common.analytics.JDSTrackingManager;
import jp.draralor.kikaku.jorudanstyle.common.bundle.JDSBundleUtil;
import jp.draralor.kikaku.jorudanstyle.common.company_link.CompanyLinkDataManager;
import jp.draralor.kikaku.jorudanstyle.common.intent.JDSIntentUtil;
import jp.draralor.kikaku.jorudanstyle.common.localize.JDSLocalizeManager;
import jp.draralor.kikaku.jorudanstyle.common.norikae.GpSet;
import jp.draralor.kikaku.jorudanstyle.common.norikae.GpSetList;
import jp.draralor.kikaku.jorudanstyle.common.norikae.JDSNorikaeRouteResult;
import jp.draralor.kikaku.jorudanstyle.common.norikae.NorikaeRouteFinder;
import jp.draralor.kikaku.jorudanstyle.common.norikae.Route;
import jp.draralor.kikaku.jorudanstyle.common.suggest.JDSTranslateDataManager;

public class NorikaeMapActivity extends CommonActivity implements
		OnMapReadyCallback {
	/**
	 * Request code for the detail screen, so onActivityResult only handles results coming back
	 * from that launch.
	 */
	private static final int NORIKAE_MAP_REQ_CODE = 901;

	// 乗換えリクエスト変化量の設定
	public enum ParamType
	{
		/**
		 * The ordinal is passed as the int extra "TYPE" and rebuilt with values()[...], so
		 * reordering these constants changes what received ints mean. With RouteNo, "NUM" is a
		 * route index; with TimeChange, "NUM" is a minute offset.
		 */
		RouteNo, TimeChange
	};

	private GoogleMap mMap;
	private NorikaeRouteFinder mNorikaeRoute;
	/**
	 * Static handoff of the finder to the detail activity; it is assigned just before that
	 * activity is started.
	 */
	public static NorikaeRouteFinder sNorikaeRouteFroDetail;
	/**
	 * Index of the route on screen; DataLoadPath results for any other index are discarded.
	 */
	private int mCurRouteNo = 0;
	private JDSNorikaeRouteResult mCurRouteResult; // 現在表示中の経路情報
	private List<Polyline> mPolylines; // 線要素
	private List<Marker> mStationMarkers; //駅マーカー
	private MapFuncButton mMapFuncButton;
	private Marker mGpsMarker;
	private JDSProgressDialog mProgressDialog;
	/**
	 * -1 means no compass reading yet; rotation is applied only for values of 0 or more.
	 */
	private float mCurrentDirection = -1f;
	/**
	 * Stays null until the first location fix; SensorUpdate draws nothing while it is null.
	 */
	private WGSLatLon mCurLocation = null;
	private CustomSensor mCustomSensor;

	@SuppressLint("MissingSuperCall")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Calls CommonActivity's overload that also takes the layout, which is why the lint check
		// for the plain super call is suppressed.
		super.onCreate(savedInstanceState, R.layout.activity_norikae_map);
		// The control bar stays hidden until the route search succeeds in DataLoadRoute.
		findViewById(R.id.layout_control).setVisibility(View.INVISIBLE);
		// DataInit returns false when the extras lack TO_LATLON or TO_NAME; the activity then
		// finishes without setting up the header, map or sensors.
		if (!DataInit()) {
			finish();
		} else {
			HeaderInit();
			MapInit();
			SensorInit();
		}
	}


	@Override
	protected void onStart() {
		super.onStart();
		// トラッキング処理
		JDSTrackingManager.getInstance().sendScreenName("経路マップ");
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Sensor updates follow the resume/pause lifecycle, so direction callbacks only arrive
		// while the screen is in front.
		mCustomSensor.Resume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mCustomSensor.Pause();
	}

	// 帰ってきた情報を反映
	public void onActivityResult(int req, int res, Intent data) {
		if (req == NORIKAE_MAP_REQ_CODE && res == RESULT_OK) {
			int paramTypeInt = data.getIntExtra("TYPE",
					ParamType.RouteNo.ordinal());
			// Turns the int back into the enum by ordinal; the default is RouteNo when "TYPE" is
			// absent.
			ParamType paramType = ParamType.values()[paramTypeInt];
			if (paramType == ParamType.RouteNo) {
				// If "NUM" is missing, the current index is kept and simply reloaded.
				mCurRouteNo = data.getIntExtra("NUM", mCurRouteNo);
				DataLoadPath(mCurRouteNo);

			} else if (paramType == ParamType.TimeChange) {
				int deltaMinute = data.getIntExtra("NUM", 0);
				// A time shift restarts at the first route. TimeChangeSet must run before
				// DataInit, because DataInit rebuilds the finder from the intent extras that
				// TimeChangeSet has just rewritten.
				mCurRouteNo = 0;

				TimeChangeSet(deltaMinute);
				DataInit();
				DataLoadRoute();
			}
		}
	}

	@Override
	public void onLocationChangedWGS(WGSLatLon latlon) {
		// Null fixes are ignored; a valid fix refreshes the position marker without moving the
		// camera.
		if (latlon != null) {
			mCurLocation = latlon;
			SensorUpdate(false);

		}

	}

	private void SensorInit() {
		mCustomSensor = new CustomSensor(this);
		// Each compass reading is stored and redraws the position marker, which reuses the last
		// known location.
		mCustomSensor.setDirectionCallBack(new CustomSensor.DirectionCallBack() {
			@Override
			public void onDirectionCallBack(float direction) {
				mCurrentDirection = direction;
				SensorUpdate(false);
			}
		});
	}

	/** カスタムセンサー情報処理を更新する **/
	private void SensorUpdate(boolean cameramove) {

		if (mCurLocation != null) {
			LatLng latlng = new LatLng(mCurLocation.Lat, mCurLocation.Lon);

			// When the map function button is in ROTATE state, the marker is drawn unrotated (0)
			// even if a direction is known.
			boolean isMapFuncButtonRotate=false;

			if (JDSBuildConfig.isEnableMapFuncButtonOnRouteMap()){
				if (mMapFuncButton.getState()== MapFuncButton.STATE.ROTATE){
					isMapFuncButtonRotate=true;
				}
			}

			// The marker is created on the first fix, centred on the position by the 0.5/0.5
			// anchor; later calls only move and rotate it.
			if (mGpsMarker == null) {
				MarkerOptions markerOptions = new MarkerOptions();
				markerOptions.position(latlng);
				if (mCurrentDirection >= 0 && (!isMapFuncButtonRotate)) {

					markerOptions.rotation(mCurrentDirection);
				} else {
					markerOptions.rotation(0);
				}

				markerOptions.icon(BitmapDescriptorFactory.fromResource(
						R.drawable.ico_mypos_for_map));
				markerOptions.anchor(0.5f, 0.5f);
				mGpsMarker = mMap.addMarker(markerOptions);
			} else {
				mGpsMarker.setPosition(latlng);
				if (mCurrentDirection >= 0 && (!isMapFuncButtonRotate) ) {
					mGpsMarker.setRotation(mCurrentDirection);
				} else {
					mGpsMarker.setRotation(0);
				}
			}

			// The camera follows only when cameramove is true; both callers shown here pass false.
			if (cameramove) {
				moveCamera(mMap, true, new WGSLatLon(latlng.latitude,
						latlng.longitude));
			}
			if (JDSBuildConfig.isEnableMapFuncButtonOnRouteMap()){
				mMapFuncButton.update(mCurLocation, mCurrentDirection);
			}

		}
	}




	// Map処理まわり----------------------------------------------
	// Map処理の初期化（データに依存しない初回のセットアップ）
	private void MapInit() {
		// This dialog covers the wait for the asynchronous map and is dismissed in onMapReady.
		mProgressDialog = JDSProgressDialogManager.getInstance().dialog(this, ID(), false);
		mProgressDialog.show();

		SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.MapViewArea);
		mapFragment.getMapAsync(this);

	}

	@Override
	public void onMapReady(GoogleMap googleMap) {
		JDSProgressDialogManager.getInstance().dismissIfNeed(mProgressDialog);
		MapInitOnReady(googleMap);
	}

	private void MapInitOnReady(GoogleMap googleMap){ // セットアップが終わってから
		mMap = googleMap;

		mMap.getUiSettings().setMapToolbarEnabled(false);
		{ // デフォルトセンター位置変更処理
			WGSLatLon firstPos = new WGSLatLon(
					getString(R.string.wgs_default_map_center_latitude),
					getString(R.string.wgs_default_map_center_longitude));
			moveCamera(mMap, false, firstPos);
		}

		OriginalOnlineMapTileInit(mMap);
		OSMCopyrightInit((JDSTextView)findViewById(R.id.textview_osm_copyright));

		initLocationService();

		// These steps need mMap, so they run only after the map is ready. DataLoadRoute comes last
		// because drawing the route in MapUpdate also needs the map and the markers.
		FuncButtonInit();
		MarkerInit();

		DataLoadRoute();
	}


	/**
	 * Removes the previous route's polylines and stop markers, then rebuilds both lists from
	 * mCurRouteResult. The start and goal pins from MarkerInit are not in these lists, so they
	 * stay.
	 */
	private void MapUpdate() {

		// Polyline
		if (mPolylines != null) {
			for (Polyline p : mPolylines)
				p.remove();
		}
		if (mStationMarkers != null) {
			for (Marker m : mStationMarkers)
				m.remove();
		}
		mStationMarkers = new ArrayList<Marker>();
		mPolylines = new ArrayList<Polyline>();

		// One polyline is drawn per segment list. A segment with a null Type gets neither a
		// polyline nor markers, because the whole body sits inside the null check.
		for (GpSetList gpsl : mCurRouteResult.GpSetLists) {
			// Polyline Create
			PolylineOptions po = new PolylineOptions().geodesic(true);

			BitmapDescriptor icon = null;
			boolean iconcenter = false;
			if (gpsl.Type != null) {
			switch (gpsl.Type) {
				case Walk:
				case Car:
				case Bicycle:
					// Colours are ARGB. Walking, car and bicycle share the 0xcc-alpha blue at
					// width 15, while transit modes are wider at 20.
					po.color(0xcc006cff);
					po.width(15);
					break;
				case Bus:
					icon = BitmapDescriptorFactory
							.fromResource(R.drawable.ico_busstop);
					po.color(0xccff3550);
					po.width(20);
					break;
				case Rail:
					icon = BitmapDescriptorFactory
							.fromResource(R.drawable.ico_map_station);
					iconcenter = true;
					po.color(0xccff3550);
					po.width(20);
					break;
				case Ferry:
					icon = BitmapDescriptorFactory
							.fromResource(R.drawable.ico_ferry);
					po.color(0xccff3550);
					po.width(20);
					break;
				// Taxi gets an opaque line and no stop icon, so no markers are added for its
				// points.
				case Taxi:
					po.color(0xffffc014);
					po.width(20);
					break;
				default:
					po.color(0xccff3550);
					po.width(20);
					break;

				}

			for (GpSet gs : gpsl.GpSets) {
				// Every point extends the line. A marker is added only where the point has a
				// station name and the mode has an icon, which means bus, rail or ferry.
				po.add(gs.LatLon.toLatLng());

				// Marker Create
				if (gs.Station != null && icon != null) {
					MarkerOptions mo = new MarkerOptions();
					mo.position(gs.LatLon.toLatLng());
					mo.title(JDSTranslateDataManager.getInstance().localizedString(gs.Station));
					mo.icon(icon);
					// Only rail icons are centred on the point; bus and ferry icons keep the
					// default bottom-centre anchor.
					if (iconcenter)
						mo.anchor(0.5f, 0.5f);
					mStationMarkers.add(mMap.addMarker(mo));
				}
			}
			Polyline polyline=mMap.addPolyline(po);
			polyline.setZIndex(100);//前面に表示するために
			mPolylines.add(polyline);
			}
		}

		// Frames the camera around the route that was just drawn.
		MapSetBoundingBox();

	}

	/** 出発-目的地まで含んだ範囲を表示する **/
	private void MapSetBoundingBox() {
		// Bounds take in the origin (when known), the destination and every stop marker. DataInit
		// always sets the destination, so the builder never builds empty; the padding is 100
		// pixels.
		LatLngBounds.Builder bd = LatLngBounds.builder();
		if (mNorikaeRoute.mParamLatLngFrom != null) {
			bd.include(mNorikaeRoute.mParamLatLngFrom.toLatLng());
		}
		if (mNorikaeRoute.mParamLatLngTo != null) {
			bd.include(mNorikaeRoute.mParamLatLngTo.toLatLng());
		}
		if (mStationMarkers != null) {
			for (Marker m : mStationMarkers)
				bd.include(m.getPosition());
		}

		//BoundingBox表示調整
		mMap.animateCamera(CameraUpdateFactory.newLatLngBounds(bd.build(), 100));

	}

	// Data処理
	// データの読み込みとセットアップ
	private boolean DataInit() {

		// Reads the launching intent and fills a fresh finder with search parameters. It is called
		// again after a time shift so that the new time is picked up.
		Bundle bundle = getIntent().getExtras();
		if ((bundle != null) && bundle.containsKey("TO_LATLON")
				&& bundle.containsKey("TO_NAME")) {
			// "条件あり、読み込み成功"
		} else {
			return false;
		}

		// リクエストの設定
		mNorikaeRoute = new NorikaeRouteFinder();
		// The names may be localized; the NO_LOCALIZE variants keep the raw strings next to them.
		mNorikaeRoute.mParamNameTo = bundle.getString("TO_NAME");
		// ローカライズしない文字列を保持しておく
		mNorikaeRoute.mParamNameToNoLocalize = bundle
				.getString("TO_NAME_NO_LOCALIZE");
		mNorikaeRoute.mParamLatLngTo = new WGSLatLon(
				bundle.getString("TO_LATLON"));

		// With no FROM_LATLON the search starts from the device position. The name is "my
		// position", and its non-localized twin is read from the Japanese resources.
		if (!bundle.containsKey("FROM_LATLON")) {
			mNorikaeRoute.mParamNameFrom = getString(R.string.common_mypos);
			mNorikaeRoute.mParamNameFromNoLocalize = JDSLocalizeManager
					.getInstance().ResourcesJapan()
					.getString(R.string.common_mypos);
			// The start point is the current location clipped by clipLimitedArea and may be null.
			// MarkerInit then places no start pin.
			mNorikaeRoute.mParamLatLngFrom = clipLimitedArea(getLatestWGS());
		} else {
			mNorikaeRoute.mParamNameFrom = bundle.getString("FROM_NAME");
			// ローカライズしない文字列を保持しておく
			mNorikaeRoute.mParamNameFromNoLocalize = bundle
					.getString("FROM_NAME_NO_LOCALIZE");
			mNorikaeRoute.mParamLatLngFrom = new WGSLatLon(
					bundle.getString("FROM_LATLON"));
		}

		// Station codes are optional and are set only when their keys are present.
		if (bundle.containsKey("FROM_NR"))
			mNorikaeRoute.mParamEkiFrom = bundle.getString("FROM_NR");
		if (bundle.containsKey("TO_NR"))
			mNorikaeRoute.mParamEkiTo = bundle.getString("TO_NR");

		// The search time and the time type (for example departure or arrival) are read from the
		// bundle through JDSBundleUtil.
		mNorikaeRoute.mParamTargetTime = JDSBundleUtil.getCalendarInteger(bundle);
		mNorikaeRoute.mParamTimeType = JDSBundleUtil.getTimeTypeInteger(bundle);
		if (bundle.containsKey("WITH_WALK_ROUTE"))
			mNorikaeRoute.mParamWithWalk = bundle.getBoolean("WITH_WALK_ROUTE");

		return true; // success
	}

	@SuppressLint("NewApi")
	private void DataLoadRoute() {
		// Runs the route search off the UI thread and then shows route 0. A progress dialog covers
		// the whole wait.
		AsyncTask<Void, Void, Boolean> task = new AsyncTask<Void, Void, Boolean>() {
			JDSProgressDialog dialog;

			@Override
			protected void onPreExecute() {
				dialog = new JDSProgressDialog(NorikaeMapActivity.this, true);
				dialog.show();
			}

			@Override
			protected Boolean doInBackground(Void... args) {

				// When company links are enabled, their update is also started and awaited on this
				// background thread, so the data is ready before onPostExecute.
				Boolean rtn = mNorikaeRoute
						.load(NorikaeMapActivity.this.getApplicationContext());
				//会社リンク情報を読み込む
				if (JDSBuildConfig.isEnableRouteCompanyLink()) {
					CompanyLinkDataManager.getInstance().update(NorikaeMapActivity.this);
					CompanyLinkDataManager.getInstance().waitUpdateProcess();
				}
				return rtn;
			}

			@Override
			protected void onPostExecute(Boolean result) {
				try {
					// A dialog that is no longer showing means the wait was abandoned, so the
					// activity closes instead of showing the results.
					if (dialog.isShowing()) {
						if (result) {
							findViewById(R.id.layout_control).setVisibility(View.VISIBLE);
							DataLoadPath(0);
						} else {
							Toast.makeText(
									NorikaeMapActivity.this
											.getApplicationContext(),
									R.string.err_msg_route_found_faild,
									Toast.LENGTH_SHORT).show();
						}
					} else {
						// ダイアログが閉じられている場合
						NorikaeMapActivity.this.finish();
					}
					dialog.dismiss();
				} catch (Exception e) {

				}
			}
		};
		// The thread pool executor lets this task run alongside DataLoadPath tasks rather than
		// queueing behind them.
		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	@SuppressLint("NewApi")
	private void DataLoadPath(final int routeNo) {
		// Fetches one route in the background, then redraws the header and map if that route is
		// still the one selected.
		AsyncTask<Void, Void, Boolean> task = new AsyncTask<Void, Void, Boolean>() {
			JDSProgressDialog dialog;
			JDSNorikaeRouteResult routeResult;

			@Override
			protected void onPreExecute() {
				dialog = new JDSProgressDialog(NorikaeMapActivity.this, true);
				dialog.show();
			}

			@Override
			protected Boolean doInBackground(Void... args) {
				routeResult = mNorikaeRoute.Result(
						NorikaeMapActivity.this.getApplicationContext(),
						routeNo, true);
				// A null result counts as failure and leads to the toast below.
				return routeResult != null;
			}

			@Override
			protected void onPostExecute(Boolean result) {
				try {
					if (result) {
						// Stale results are dropped. For example, tapping next twice starts tasks
						// for routes 1 and 2; if route 1 finishes after mCurRouteNo became 2, it
						// is ignored.
						if (routeNo == mCurRouteNo) {
							mCurRouteResult = routeResult;
							HeaderUpdate(routeNo);
							MapUpdate();
						}
					} else {
						// The failure toast appears only if the user has not already closed the
						// dialog.
						if (dialog.isShowing()) {
							Toast.makeText(
									NorikaeMapActivity.this
											.getApplicationContext(),
									R.string.err_msg_route_found_faild,
									Toast.LENGTH_SHORT).show();
						}
					}
					dialog.dismiss();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	private void HeaderInit() {
		// 乗換詳細画面起動
		ImageButton btn = (ImageButton) findViewById(R.id.imageButtonNorikaeDetail);
		btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent;
				// The build flag chooses which detail screen opens; both get the current index as
				// "NUM".
				if (JDSBuildConfig.isEnableRouteDetail2()){
					intent=new Intent(NorikaeMapActivity.this, NorikaeDetailActivity2.class);
				}else {
					intent=new Intent( NorikaeMapActivity.this, NorikaeDetailActivity.class);
				}
				intent.putExtra("NUM", mCurRouteNo);
				// Set right before launch so the detail screen sees the finder for the current
				// search.
				sNorikaeRouteFroDetail = mNorikaeRoute;
				startActivityForResult(intent, NORIKAE_MAP_REQ_CODE);
			}
		});

		// 次経路への切替
		ImageButton nextBtn = (ImageButton) findViewById(R.id.imageButtonNorikaeNext);
		nextBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Moves to the next index, bounded by 0 and ResultCount()-1 through
				// CommonUtil.roundInt, then loads it.
				mCurRouteNo = CommonUtil.roundInt(++mCurRouteNo, 0,
						mNorikaeRoute.ResultCount() - 1);
				DataLoadPath(mCurRouteNo);
			}
		});

		// The previous button and the larger spacing apply only when the enable_route_backbutton
		// resource is true; dp values are converted to pixels.
		if (getResources().getBoolean(R.bool.enable_route_backbutton)) {
			//詳細表示ボタンの見た目を大きくする
			findViewById(R.id.imageButtonNorikaeDetail).setPadding(CommonUtil.DPToPX(this, 10),
					CommonUtil.DPToPX(this, 10), CommonUtil.DPToPX(this, 10),
					CommonUtil.DPToPX(this, 10));

			//ボタンのマージンを調整
			ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) findViewById(R.id.imageButtonNorikaeDetail).getLayoutParams();
			lp.setMargins(0, CommonUtil.DPToPX(this, 10), CommonUtil.DPToPX(this, 6), CommonUtil.DPToPX(this, 10));

			//前ボタン
			lp = (ViewGroup.MarginLayoutParams) findViewById(R.id.imageButtonNorikaeBefore).getLayoutParams();
			lp.setMargins(0, CommonUtil.DPToPX(this, 10), CommonUtil.DPToPX(this, 6), CommonUtil.DPToPX(this, 10));

			//次ボタン
			lp = (ViewGroup.MarginLayoutParams) findViewById(R.id.imageButtonNorikaeNext).getLayoutParams();
			lp.setMargins(0, CommonUtil.DPToPX(this, 10), CommonUtil.DPToPX(this, 6), CommonUtil.DPToPX(this, 10));

         	findViewById(R.id.imageButtonNorikaeBefore).setVisibility(View.VISIBLE);

			/**
			 * ボタンイベントリスナー
			 */
			findViewById(R.id.imageButtonNorikaeBefore).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The same bounds apply as for the next button, moving one step back.
					mCurRouteNo = CommonUtil.roundInt(--mCurRouteNo, 0,
							mNorikaeRoute.ResultCount() - 1);
					DataLoadPath(mCurRouteNo);
				}
			});
		}

		// 時間・運賃クリア
		((TextView) findViewById(R.id.labelNorikaeTime)).setText("");
		((TextView) findViewById(R.id.labelNorikaeYen)).setText("");
		// The recommendation icons start hidden until HeaderUpdate decides whether one applies.
		ImageView os = (ImageView) findViewById(R.id.imageViewForOsusume);
		os.setVisibility(View.INVISIBLE);
		ImageView os2 = (ImageView) findViewById(R.id.imageViewForOsusume2);
		os2.setVisibility(View.INVISIBLE);
	}

	/**
	 * Builds the header from the route's fare, transfer count and times. It picks the normal
	 * layout or the discount layout depending on whether a discounted fare exists.
	 */
	private void HeaderUpdate(int routeNo) {
		JDSNorikaeRouteResult rr = mNorikaeRoute.Result(
				this.getApplicationContext(), routeNo, false);
		String YenString;
		String NorikaeString;

		if (rr == null) {
			LogManager.e("rr == null");
		} else {
			YenString = "";
			String discountYenString="";
			NorikaeString = "";

			// For walk-only results, the first segment list supplies the distance. Car routes with
			// a taxi fare show the fare and the distance (prefixed "rough" for OSM); otherwise
			// only a mode label and metres are shown.
			if (rr.IsWalkOnly) {
				GpSetList gpsets = rr.GpSetLists.get(0);
				if (rr.IsUseCar) {
					if (gpsets.TaxiFare > 0) {
						String rough_prefix = "";
						if (rr.IsOSM) {
							rough_prefix = getString(R.string.rough_fare) + " ";
						}
						YenString = rough_prefix
								+ StringUtil.formattedNumber(gpsets.TaxiFare)
								+ getString(R.string.common_yen) + " "
								+ StringUtil.formattedNumber(gpsets.DistanceMeter) + "m";
					} else {
						YenString = StringUtil.formattedNumber(gpsets.DistanceMeter) + "m";
					}
				} else if (rr.IsBicycle) {
					YenString = getString(R.string.common_bicycle_route) + " "
							+ StringUtil.formattedNumber(gpsets.DistanceMeter) + "m";
				} else {
					YenString = getString(R.string.common_walking_route) + " "
							+ StringUtil.formattedNumber(gpsets.DistanceMeter) + "m";
				}
			} else {
				// With a fare of 300 and preFareDeltaDiscount -10, the discount text becomes 290
				// yen. On the Hakodate and Nanae targets, a negative postFareDeltaDiscount then
				// replaces it.
				if (rr.NorikaePath.getFare() > 0) {
					//IC割引
					if (rr.preFareDeltaDiscount()<0){
						discountYenString = StringUtil.formattedNumber(rr.NorikaePath.getFare() + rr.preFareDeltaDiscount())
						+ getString(R.string.common_yen);
						}

					//往復割引
					if (JDSBuildConfig.BUILD_TARGET == JDSBuildConfig.BuildTarget.Hakodate ||
							JDSBuildConfig.BUILD_TARGET == JDSBuildConfig.BuildTarget.Nanae){
					if (rr.postFareDeltaDiscount()<0){
						discountYenString = StringUtil.formattedNumber(rr.NorikaePath.getFare() + rr.postFareDeltaDiscount())
						+ getString(R.string.common_yen);
						}
					}

					YenString = StringUtil.formattedNumber(rr.NorikaePath.getFare()) + getString(R.string.common_yen);


				}

				// Transfers are the split count minus one: a count of 3 shows 2 transfers, and a
				// count of 1 shows nothing.
				if (rr.norikaeCountUseSplit() > 1)
					NorikaeString = getString(R.string.common_norikae)
							+ (rr.norikaeCountUseSplit() - 1)
							+ getString(R.string.common_norikae_step);
			}
			if(JDSBuildConfig.BUILD_TARGET==JDSBuildConfig.BuildTarget.NagoyaKotsu){//名古屋交通は割引表示なし
				discountYenString="";
				}


			TextView tv;
			TextView discountTv;
			// With a discount, the second layout and its labels plus a note are used, and the fare
			// reads "fare(discount) transfers". Otherwise the normal layout shows "fare
			// transfers".
			if (discountYenString.length()>0){
				LinearLayout lay1 = (LinearLayout) findViewById(R.id.layoutNormal);
				lay1.setVisibility(View.GONE);

				LinearLayout lay2 = (LinearLayout) findViewById(R.id.layout2);
				lay2.setVisibility(View.VISIBLE);

				tv = (TextView) findViewById(R.id.labelNorikaeTime2);
				discountTv=(TextView) findViewById(R.id.labelNorikaeYen2);

				TextView noteTv=(TextView) findViewById(R.id.labelNote);
				noteTv.setText(R.string.discount_note);
			}else {

				LinearLayout lay1 = (LinearLayout)findViewById(R.id.layoutNormal);
				lay1.setVisibility(View.VISIBLE);

				LinearLayout lay2 = (LinearLayout)findViewById(R.id.layout2);
				lay2.setVisibility(View.GONE);

				tv = (TextView)findViewById(R.id.labelNorikaeTime);

				discountTv=(TextView) findViewById(R.id.labelNorikaeYen);

			}

			if (discountYenString.length()>0) {
				discountTv.setText(YenString+"("+discountYenString+") "+NorikaeString);
			}else {
				discountTv.setText(YenString + " " + NorikaeString);
			}
			if (CommonUtil.getRequestLanguageId().equals(CommonUtil.LANGID_EN)) { // 英語圏の場合のみもっと小さくする
				discountTv.setTextSize(10);
			}

			Date dep; // 出発時刻
			Date arr; // 到着時刻
			// Walk-only results take their times from the finder; other results take departure
			// from the first leg and arrival from ArrTime.
			if (rr.IsWalkOnly) {
				dep = mNorikaeRoute.timeOnlyWalkDeparting; // 全て徒歩のとき
				arr = mNorikaeRoute.timeOnlyWalkArriving;

			} else {
				dep = rr.NorikaePath.getRoutes().get(0).getFromDateTime();
				arr = rr.ArrTime;
			}

			// 表示用データの作成
			SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
			boolean hideJrTimeTable = getResources().getBoolean(R.bool.hide_jr_timetable);
			// When the route uses a JR line and the hide_jr_timetable resource is set, only the
			// duration is shown instead of clock times.
			if (rr.hasJRLine() && hideJrTimeTable) {
				tv.setText(getString(R.string.common_duration) + StringUtil.formattedNumber(rr.DurationMin) + getString(R.string.common_min));
			} else {
				tv.setText(sdf.format(dep) + " -> " + sdf.format(arr) + " ("	+ StringUtil.formattedNumber(rr.DurationMin) + getString(R.string.common_min) + ")");
			}

			// おすすめ表示
			ImageView os = (ImageView) findViewById(R.id.imageViewForOsusume);
			os.setVisibility(View.INVISIBLE);
			ImageView os2 = (ImageView) findViewById(R.id.imageViewForOsusume2);
			os2.setVisibility(View.INVISIBLE);
			// The recommendation icon shown matches the active layout: icon 2 with the discount
			// layout, icon 1 otherwise.
			if (CommonUtil.isOsusume(this, mCurRouteNo, rr)) {

				if (discountYenString.length()>0) {
					ImageView os_ = (ImageView) findViewById(R.id.imageViewForOsusume2);
					os_.setVisibility(View.VISIBLE);
				}else {
					ImageView os_ = (ImageView) findViewById(R.id.imageViewForOsusume);
					os_.setVisibility(View.VISIBLE);
				}

			}


			{ // Titleインジケーター表示;
				// The indicator is one-based: routeNo 0 of 5 results shows "1/5".
				TextView tvTitle = (TextView) findViewById(R.id.TextViewTitle);
				tvTitle.setText(getString(R.string.norikae_map_title) + "  "
					+ (routeNo + 1) + "/" + mNorikaeRoute.ResultCount());
			}
		}
	}

	/**
	 * Either the map function button, bound to mMap, or a plain button that centres the camera on
	 * the current position is made visible, never both.
	 */
	private void FuncButtonInit(){
		// 機能ボタンの初期化
		if (JDSBuildConfig.isEnableMapFuncButtonOnRouteMap()){
			mMapFuncButton =  (MapFuncButton)findViewById(R.id.imagebutton_mapfunc);
			mMapFuncButton.setVisibility(View.VISIBLE);
			mMapFuncButton.init(mMap);
		}else {
			ImageButton moveMyposButton = (ImageButton) this.findViewById(R.id.move_mypos_imagebutton);
			moveMyposButton.setVisibility(View.VISIBLE);
			moveMyposButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// A null from clipLimitedArea (no fix, or a fix outside the allowed area)
					// shows the no-GPS toast instead of moving the camera.
					WGSLatLon l = clipLimitedArea(getLatestWGS());
					if (l != null) {
						mMap.animateCamera(CameraUpdateFactory.newLatLng(new LatLng(l.Lat, l.Lon)));
					} else {
						Toast.makeText(NorikaeMapActivity.this, R.string.err_msg_no_gps, Toast.LENGTH_SHORT ).show();
					}
				}
			});
		}

	}

	/**
	 * The start pin is added only when an origin is known. The same MarkerOptions is then reused
	 * for the goal, with position, title and icon all overwritten.
	 */
	private void MarkerInit() {
		// 出発ピンを配置
		MarkerOptions markerOptions = new MarkerOptions();
		// 現在地が取得できていない場合は出発ピンを置かない
		if (mNorikaeRoute.mParamLatLngFrom != null) {
			markerOptions.position(mNorikaeRoute.mParamLatLngFrom.toLatLng());
			markerOptions.title(mNorikaeRoute.mParamNameFrom);
			markerOptions.icon(BitmapDescriptorFactory
					.fromResource(R.drawable.ico_start));

			mMap.addMarker(markerOptions);
		}
		// 目的ピンを配置
		markerOptions.position(mNorikaeRoute.mParamLatLngTo.toLatLng());
		markerOptions.title(mNorikaeRoute.mParamNameTo);
		// Only the presence of this key matters, not its value; it switches the goal icon from the
		// generic marker to the goal flag.
		if (getIntent().getExtras().containsKey("TO_MARKER_ICO_GOAL")) {
			markerOptions.icon(BitmapDescriptorFactory
					.fromResource(R.drawable.ico_goal));
		} else {
			markerOptions.icon(BitmapDescriptorFactory
					.fromResource(R.drawable.ico_marker));
		}
		mMap.addMarker(markerOptions);
	}

	/**
	 * Shifts the search time stored in the intent by TimeDelta minutes, for example 10:00 with -15
	 * gives 09:45. Calendar.add carries the change across hour and day boundaries, and nothing
	 * changes when no time is stored.
	 */
	private void TimeChangeSet(int TimeDelta) {
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			// 指定時刻から引数で渡された分数だけずらす
			Calendar time = JDSBundleUtil.getCalendarInteger(bundle);
			if (time != null) {
				time = (Calendar) time.clone();
				LogManager.d(String.format("time[%s]", time.toString()));
				time.add(Calendar.MINUTE, TimeDelta);
				LogManager.d(String.format("time2[%s]", time.toString()));
				// 変更した時間をセットする
				JDSIntentUtil.setCalendarInteger(getIntent(), time);
			}
		}
	}


}
