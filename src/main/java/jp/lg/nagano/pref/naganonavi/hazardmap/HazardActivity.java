/*
 * Shows a hazard map screen: a map with no base layer, covered by offline tiles bundled in the
 * assets, evacuation-site markers loaded from a per-language JSON asset, and a heading-aware
 * marker for the user's own position. onCreate only requests the map and sets up the sensor and
 * button. The real setup runs in onMapReady, which sets the camera limits, tile overlays, legend
 * and then a background marker load, so the map field must be set before the later steps run.
 * Every camera change is checked against a fixed zoom range and area, and the camera is pushed
 * back inside when it leaves them.
 */
package jp.lg.nagano.pref.naganonavi.hazardmap;

import android.annotation.SuppressLint;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Tile;
import com.google.android.gms.maps.model.TileOverlay;
import com.google.android.gms.maps.model.TileOverlayOptions;
import com.google.android.gms.maps.model.TileProvider;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import jp.draralor.kikaku.jorudanstyle.common.CommonActivity;
import jp.draralor.kikaku.jorudanstyle.common.CommonUtil;
import jp.draralor.kikaku.jorudanstyle.common.CustomSensor;
import jp.draralor.kikaku.jorudanstyle.common.ImageUtil;
import jp.draralor.kikaku.jorudanstyle.common.JSONUtil;
import jp.draralor.kikaku.jorudanstyle.common.LogManager;
import jp.draralor.kikaku.jorudanstyle.common.StringUtil;
import jp.draralor.kikaku.jorudanstyle.common.UI.JDSProgressDialog;
import jp.draralor.kikaku.jorudanstyle.common.UI.JDSProgressDialogManager;
import jp.draralor.kikaku.jorudanstyle.common.WGSLatLon;
import jp.draralor.kikaku.jorudanstyle.common.analytics.JDSTrackingManager;
import jp.lg.nagano.pref.naganonavi.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HazardActivity extends CommonActivity  implements GoogleMap.OnCameraChangeListener,OnMapReadyCallback
{
	/**
	 * Tile asset name pattern, filled as zoom, x, y; for example zoom 12, x 3630, y 1610 gives
	 * "12_3630_1610.png".
	 */
	static final String OSM_TILES_FILE_FORMAT = "%d_%d_%d.png" ;
	// OnCreate
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState, R.layout.activity_hazard);
		// The map arrives asynchronously, so the map field stays null here; the work that needs it
		// waits for onMapReady.
		MapInit();
		SensorInit() ;
		UIInit();
	}

	@Override
	protected void onStart()
	{
		super.onStart() ;
		JDSTrackingManager.getInstance().sendScreenName( "\u30cf\u30b6\u30fc\u30c9\u30de\u30c3\u30d7" ) ;
	}

	@Override
	protected void onResume()
	{
		super.onResume() ;
		// The sensor is only paused and resumed with the activity lifecycle, which keeps heading
		// updates from running while the screen is hidden.
		if( mCustomSensor != null ) {
			mCustomSensor.Resume();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if( mCustomSensor != null ) {
			mCustomSensor.Pause() ;
		}
	}

	// データのリロード
	@SuppressLint("NewApi")
	private void DataLoad() {
        // Low speed processing is executed with background thread of background task
        AsyncTask<Void, Void, Boolean> task = new AsyncTask<Void, Void, Boolean>() {

            // Show progress dialog
            JDSProgressDialog dialog;

            // Runs on the main thread and blocks input with a progress dialog until the markers
            // are placed.
            @Override
            protected void onPreExecute() {
                dialog = new JDSProgressDialog(HazardActivity.this, false);
                dialog.show();
            }

            @Override
            protected Boolean doInBackground(Void... params) {
                // low speed process
                MarkerInit();
                return Boolean.TRUE;
            }

            @Override
            protected void onPostExecute(Boolean result) {
                try {
                    // MarkerUpdate is called here, after the background parse, because adding
                    // markers to the map must run on the main thread.
                    MarkerUpdate(); // update on main thread
                    dialog.dismissIfNeed(); // close progress dialog
                }
                catch( Exception e )
                {
                    e.printStackTrace();
                }
            }
        };
        // Uses the thread pool so the parse does not wait behind other AsyncTasks on the serial
        // executor.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	// GUI初期化
	void UIInit() {
		ImageButton ib ;
		ib = (ImageButton) findViewById(R.id.move_mypos_imagebutton) ;
		ib.setOnClickListener( new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Turns tracking on so that, if no position is known yet, the first fix later
				// moves the camera there (see onLocationChangedWGS).
				locationTrackEnabled = true ;
				// The position is clamped into the allowed area first, so the camera never
				// animates outside the bounds enforced in onCameraChange; null means no position
				// is known yet.
				WGSLatLon l = clipLimitedArea(getLatestWGS()) ;
				if( l != null )
				{
					mMap.animateCamera( CameraUpdateFactory.newLatLng( new LatLng( l.Lat, l.Lon ) ) );
				}
				else
				{
					Toast.makeText( HazardActivity.this,  R.string.err_msg_no_gps, Toast.LENGTH_SHORT ).show() ;
				}
			}
		}) ;
	}

	// マーカー初期化
	void MarkerInit() {
		// The lists are replaced before the asset is read, so a failed open or read leaves them
		// empty, and MarkerUpdate then returns early.
		mMarkers = new ArrayList<MarkerData>() ;
		mAddedMarkers  = new ArrayList<Marker>() ;

		// 言語判定
		String lang = CommonUtil.getRequestLanguageId() ;

		InputStream is = null ;
		try {
			// Japanese is the fallback for any language not listed below. The legend image in
			// HanreiImage falls back to English instead.
			String jsonName = "hinangps_ja.json" ;
			if( StringUtil.isEqualIgnoreCase( lang, CommonUtil.LANGID_EN ) ) {
				jsonName = "hinangps_en.json" ;
			}
			else if( StringUtil.isEqualIgnoreCase( lang, CommonUtil.LANGID_KO ) ) {
				jsonName = "hinangps_ko.json" ;
			}
			else if( StringUtil.isEqualIgnoreCase( lang, CommonUtil.LANGID_TH ) ) {
				jsonName = "hinangps_th.json" ;
			}
			else if( StringUtil.isEqualIgnoreCase( lang, CommonUtil.LANGID_ZN_CN ) ) {
				jsonName = "hinangps_hans.json" ;
			}
			else if( StringUtil.isEqualIgnoreCase( lang, CommonUtil.LANGID_ZN_HK ) ) {
				jsonName = "hinangps_hant.json" ;
			}
			is =  getAssets().open( jsonName );
		} catch ( IOException e ) {
			e.printStackTrace();
			return ;
		}

		// The whole asset is collected into one string because JSONArray parses from a complete
		// text.
		BufferedReader br = new BufferedReader(new InputStreamReader(is)) ;
		StringBuilder sb = new StringBuilder() ;
		try {
			while( true ) {
				String line = br.readLine() ;
				if( line == null ) break ;
				sb.append( line ) ;
				sb.append("\n") ;
			}
		} catch ( IOException e ) {
			e.printStackTrace();
			return ;
		} finally {
			try { br.close(); } catch ( IOException ignore ){}
		}

		try {
			JSONArray array = new JSONArray( sb.toString() ) ;
			// Each array element must hold "name", "latlon" (a text form that WGSLatLon parses)
			// and "title". If a JSONException is thrown partway, the elements read before it stay
			// in the list.
			for( int i = 0 ; i < array.length() ; ++ i ) {
				JSONObject obj = array.getJSONObject(i) ;
				MarkerData data = new MarkerData() ;
				data.mName = JSONUtil.getString( obj, "name" );
				data.mLatLon = new WGSLatLon( JSONUtil.getString( obj, "latlon" ));
				data.mTitle = JSONUtil.getString( obj, "title" ) ;
				mMarkers.add( data ) ;
			}
		} catch ( JSONException e ) {
			e.printStackTrace();
		}
	}

	void MarkerUpdate() {

		// With no data there is nothing to place, and the markers already shown are left as they
		// are.
		if( mMarkers == null || mMarkers.size() == 0 ) {
			return ;
		}

		// 一旦すべて消す
		for( Marker marker : mAddedMarkers ){
			marker.remove();
		}
		mAddedMarkers = new ArrayList<Marker>() ;

		// The icon is scaled once to 64×80 and shared by every marker.
		Bitmap bitmap = ImageUtil.ImageResize( getResources(), R.drawable.ping1, 64, 80 ) ;
		BitmapDescriptor bitmapDesc = BitmapDescriptorFactory.fromBitmap(bitmap);

		for( MarkerData data : mMarkers ) {
			MarkerOptions options = new MarkerOptions() ;
			options.position( data.mLatLon.toLatLng() );
			options.title( data.mTitle ) ;
			options.icon( bitmapDesc ) ;
			mAddedMarkers.add( mMap.addMarker( options ));
		}
	}


	// センサー
	void SensorInit() {
		// The heading callback only stores the angle and redraws the own-position marker. It never
		// moves the camera.
		mCustomSensor = new CustomSensor( this ) ;
		mCustomSensor.setDirectionCallBack( new CustomSensor.DirectionCallBack() {
			@Override
			public void onDirectionCallBack( float direction ) {
				mCurrentDirection = direction ;
				updateMyPos(false) ;
			}
		});
	}

	// 位置情報更新
	@Override
	public void onLocationChangedWGS(WGSLatLon location) {
		if( location != null )
		{
			// The camera follows only the first fix, and only when tracking is on. Later fixes
			// just move the marker, so the user can pan freely.
			boolean moveCamera = false ;
			if( mCurLocation == null && locationTrackEnabled ) moveCamera = true ;;
			mCurLocation = location ;
			updateMyPos(moveCamera) ;
		}
	}
	/**
	 * The zoom range that onCameraChange enforces. The values are 10 to 13.5, with 12 as the
	 * initial zoom.
	 */
	final float LimitMinZoom = 10.f ;
	final float LimitMaxZoom = 13.5f ;
	final float DefaultZoom = 12.0f ;
	/**
	 * A value of -1 means no heading has arrived yet. Rotation is applied only once a value of 0
	 * or more is stored.
	 */
	float mCurrentDirection = -1.f ;
	WGSLatLon mCurLocation = null ;

	/**
	 * Does nothing until a position is known, so early heading callbacks are ignored.
	 */
	private void updateMyPos(boolean moveCamera) {
		if( mCurLocation != null )
		{
			// 自位置の更新
			LatLng location = new LatLng( mCurLocation.Lat, mCurLocation.Lon ) ;

			// The first call creates the marker. Later calls move and rotate the same marker
			// instead of adding new ones.
			if( mGpsMarker == null )
			{
				// マーカーがなければ追加して、対象補正だけしておく
				MarkerOptions options = new MarkerOptions() ;
				options.position( location ) ;
				if( mCurrentDirection >= 0.f )
				{
					options.rotation( mCurrentDirection ) ;
				}
				options.icon( BitmapDescriptorFactory.fromResource( R.drawable.ico_mypos_for_map)) ;
				// Centres the icon on the position so that rotating it turns it in place.
				options.anchor( 0.5f, 0.5f ) ;
				mGpsMarker = mMap.addMarker( options ) ;
			}
			else
			{
				// マーカーがあれば値を変更して、必要なら行けるカメラスクロール
				mGpsMarker.setPosition( location ); ;
				// 方位だけ変更する
				if( mCurrentDirection >= 0.f )
				{
					mGpsMarker.setRotation( mCurrentDirection ) ;
				}
			}

			// カメラのスクロール必要なら
			if( moveCamera )
			{
				// The clamped point is used so the animation stays within the area that
				// onCameraChange enforces.
				WGSLatLon wgs = clipLimitedArea( mCurLocation ) ;
				mMap.animateCamera( CameraUpdateFactory.newLatLng( new LatLng( wgs.Lat, wgs.Lon) ));
			}
		}
	}


	// カメラ移動位置の訂正
	@Override
	public void onCameraChange( CameraPosition position ) {
		// ズームレベルの訂正
		float newZoom = -1.f ;
		// Clamps the zoom. For example, 15 becomes 13.5 and 8 becomes 10; an in-range zoom leaves
		// newZoom at -1, meaning no change.
		if( position.zoom > LimitMaxZoom ) {
			newZoom = LimitMaxZoom ;
		} else if( position.zoom < LimitMinZoom ) {
			newZoom = LimitMinZoom ;
		}

		LatLng ll = position.target ;
		// When the target leaves the box, it is moved back inside by this offset rather than
		// placed exactly on the edge, so the corrected camera does not sit on the boundary.
		float correctOffset = CommonUtil.getResourceFloat( this, R.dimen.hazard_correct_offset );
		double newlat = 0.0 ;
		double newlon = 0.0 ;

		// For example, a latitude above the north-east limit becomes that limit minus the offset.
		// A value of 0.0 in newlat or newlon means that axis needs no correction.
		if( ll.latitude > getLimitNE().Lat ) {
			newlat = getLimitNE().Lat - correctOffset ;
		} else if( ll.latitude < getLimitSW().Lat ) {
			newlat = getLimitSW().Lat + correctOffset ;
		}

		if( ll.longitude > getLimitNE().Lon ) {
			newlon = getLimitNE().Lon - correctOffset ;
		} else if( ll.longitude < getLimitSW().Lon ) {
			newlon = getLimitSW().Lon + correctOffset ;
		}

		// Animates only when at least one axis or the zoom was corrected. Axes that were not
		// corrected keep their current value. The animation fires this callback again, and by then
		// the position is in range, so the correction stops.
		if( ! ( newlat == 0.0 && newlon == 0.0 && newZoom < 0.0f ) )
		{
			// どれかの訂正を実施
			if( newlat == 0.0 ) newlat = ll.latitude ;
			if( newlon == 0.0 ) newlon = ll.longitude ;
			LatLng latlng = new LatLng( newlat, newlon ) ;

			if( newZoom < 0.f ) newZoom = position.zoom  ;
			mMap.animateCamera( CameraUpdateFactory.newLatLngZoom( latlng, newZoom ) );
		}
	}

	//MAP初期化
	void MapInit()
	{
		// The dialog covers the wait for getMapAsync and is dismissed in onMapReady.
		mProgressDialog = JDSProgressDialogManager.getInstance().dialog(this, ID(), false) ;
        mProgressDialog.show() ;

		SupportMapFragment mapFragment =
				(SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.MapViewArea) ;
		mapFragment.getMapAsync( this );
	}

	@Override
	public void onMapReady(GoogleMap googleMap) {

		JDSProgressDialogManager.getInstance().dismissIfNeed(mProgressDialog);

		MapInitOnReady( googleMap ) ;
	}

	private void MapInitOnReady( GoogleMap map ){
		// The map must be stored first, because every step below and the camera and marker methods
		// use this field.
		mMap = map ;

		// The built-in location layer is turned off; the own-position marker drawn in updateMyPos
		// is used instead.
		mMap.setMyLocationEnabled( false );

		// カメラ位置変更系
		mMap.setOnCameraChangeListener(this) ;
		mMap.getUiSettings().setMapToolbarEnabled(false);

		// ズーム値の強制
		float defaultZoom = 10.f ;
		// The zoom is set to the minimum before the area check, so onCameraChange inside
		// AreaRangeSetArea starts from a zoom within the allowed range.
		mMap.moveCamera( CameraUpdateFactory.zoomTo( defaultZoom ) );

		//　許容範囲設定
		AreaRangeSetArea() ;

		// カメラ2次フォーカス
		setCameraFirstPos( mMap, DefaultZoom ) ;

		// マップのタイプ
		mMap.setMapType(GoogleMap.MAP_TYPE_NONE);

		// マーカーのタイトル用
		mMap.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {

			@Override
			public android.view.View getInfoWindow(Marker marker) {
				// Returning null keeps the default window frame, and getInfoContents supplies only
				// the inner view: the marker title in bold, centred, black text.
				return null ;
			}

			@Override
			public android.view.View getInfoContents(Marker marker) {
				LinearLayout info = new LinearLayout( HazardActivity.this );
				info.setOrientation( LinearLayout.VERTICAL );
				TextView title = new TextView( HazardActivity.this );
				title.setTextColor( Color.BLACK );
				title.setGravity( Gravity.CENTER );
				title.setTypeface( null, Typeface.BOLD );
				title.setText( marker.getTitle() );
				info.addView( title );

				return info ;
			}
		});

		// 位置監視
		initLocationService();

		// タイル
		TileInit() ;

		// 凡例
		HanreiInit() ;

		// データの準備
		DataLoad() ;
	}

	// タイル関連
	// タイルのイメージして設定
	private AssetManager mAssetManager ;
	private String mBaseDir ;
	private String[] mTileDirs ;
	/**
	 * Returned for any tile that cannot be loaded. It is null if the raw resource could not be
	 * read.
	 */
	Tile mDummyTile ;
	Marker mGpsMarker ;
	GoogleMap mMap;
	List<MarkerData> mMarkers ;
	List<Marker> mAddedMarkers ;
	CustomSensor mCustomSensor ;
	private JDSProgressDialog mProgressDialog;

	// タイルの設定
	void TileInit() {
		// These three fields must be set before the providers are attached, because the map may
		// call getTile from another thread as soon as an overlay is added.
		mAssetManager = getResources().getAssets() ;
		mBaseDir = getString(R.string.hazard_basetile_dir) ;
		mTileDirs = getResources().getStringArray(R.array.hazardtile_dirs) ;

		// ダミーのイメージを生成
		mDummyTile = TileCreateDummyTile() ;

		// タイルの設定
		TileProvider tileProvider = new MapTileProvider();
		// The base tiles sit at z-index 0. The hazard layers stack above them at z-index 1 to 8.
		mMap.addTileOverlay( new TileOverlayOptions().zIndex( 0 ).tileProvider(tileProvider));

		// Eight hazard layers are created, one per entry of the tile directory array. If the array
		// has fewer entries, the out-of-range index is caught in getTile and the dummy tile is
		// returned.
		HZTileOverlays = new TileOverlay[8] ;
		for( int i = 0 ; i < HZTileOverlays.length ; ++i ) {
			HZTileOverlays[i] = mMap.addTileOverlay(new TileOverlayOptions().zIndex( i + 1 ).tileProvider(new HZTileProvider(i)));
		}

		// 全部消しておく
		for( TileOverlay tile : HZTileOverlays ) {
			// All layers are hidden first, so exactly one hazard layer, index 0, starts visible.
			tile.setVisible( false );
		}

		// とりあえず0番目
		HZTileOverlays[0].setVisible( true );
	}

	// このクラスの定義
	class MarkerData {
		public String mName ;
		public WGSLatLon mLatLon ;
		public String mTitle ;
	}

	// ダミーのTile
	Tile TileCreateDummyTile() {
		Tile tile = null ;
		try {
			InputStream istream = getResources().openRawResource( R.raw.dummy_tile );
			try {
				// The buffer size comes from available(), and a single read fills it. The tile is
				// given as 512×512.
				byte[] data = new byte[istream.available()];
				istream.read(data);
				tile = new Tile( 512, 512, data ) ;
			} finally {
				istream.close();
			}
		} catch( IOException e ) {
			e.printStackTrace();
		}

		return tile ;
	}

	TileOverlay[] HZTileOverlays ;
	// 基本タイルクラス
	class MapTileProvider implements TileProvider {
		@Override
		public synchronized Tile getTile( int x, int y, int zoom )
		{
			final Tile tile;
			String filename = String.format( OSM_TILES_FILE_FORMAT, zoom, x, y );
			InputStream is = null;
			try {
				is = mAssetManager.open( mBaseDir + "/" +  filename );
				final byte[] data = new byte[is.available()];
				is.read(data);

				tile = new Tile( 512, 512, data ) ;
			} catch ( Exception e ) {
				LogManager.d( e.toString() );
				return mDummyTile ;
			} finally {
				if( is != null ) {
					try { is.close(); } catch ( IOException ignore ){}
				}
			}

			return tile;
		}
	}

	// ハザードタイルクラス
	class HZTileProvider implements TileProvider
	{
		/**
		 * The index into mTileDirs that picks this layer's asset directory.
		 */
		int HazardType ;
		public HZTileProvider( int HazardType ) {
			this.HazardType = HazardType ;
		}
		@Override
		public synchronized Tile getTile(int x, int y, int zoom) 
		{
			final Tile tile;
			String filename = String.format( OSM_TILES_FILE_FORMAT, zoom, x, y );
			InputStream is = null;
			try {
				is = mAssetManager.open( mTileDirs[HazardType] + "/" +  filename );
				final byte[] data = new byte[is.available()];
				is.read(data);

				tile = new Tile( 512, 512, data ) ;
			} catch ( Exception e ) {
				LogManager.d( e.toString() );
				return mDummyTile ;
			} finally {
				if( is != null ) {
					try { is.close(); } catch ( IOException ignore ){}
				}
			}

			return tile;
		}
	};

	// 許容エリア設定
	void AreaRangeSetArea() {
		// Both corners are parsed from resource strings. The current camera is then checked right
		// away, so a start outside the area is corrected.
		LimitSW = new WGSLatLon( getString(R.string.wgs_target_area_southwest_for_hazard) ) ;
		LimitNE = new WGSLatLon( getString(R.string.wgs_target_area_northeast_for_hazard) ) ;
		CameraPosition camPos = mMap.getCameraPosition() ;
		onCameraChange( camPos ) ;
	}
	/////////////////////////////////////////////////////////////////
	//凡例の登録
	private void HanreiInit() {
		ImageButton button = (ImageButton)findViewById( R.id.hanrei_image_button );
		// The small button and the enlarged image both toggle the enlarged legend, so tapping
		// either one opens or closes it.
		button.setOnClickListener( new OnClickListener() {
			@Override
			public void onClick(View v) {
				ImageButton ibv = (ImageButton)findViewById( R.id.hanrei_image_button_view );
				ibv.setVisibility( (ibv.getVisibility() == View.VISIBLE) ? View.GONE : View.VISIBLE ) ;
			}
		});
		ImageButton button1 = (ImageButton)findViewById( R.id.hanrei_image_button_view );
		button1.setOnClickListener( new OnClickListener() {
			@Override
			public void onClick(View v) {
				ImageButton ibv = (ImageButton)findViewById(R.id.hanrei_image_button_view);
				ibv.setVisibility((ibv.getVisibility() == View.VISIBLE) ? View.GONE : View.VISIBLE);
			}
		});
		// An alpha of 204 out of 255 gives the enlarged legend about 80% opacity.
		button1.getBackground().setAlpha(204);
		HanreiUpdate();
	}

	// 凡例表示更新
	private void HanreiUpdate() {
		ImageButton button = (ImageButton)findViewById(R.id.hanrei_image_button);
		TextView buttonText = (TextView)findViewById(R.id.textView_hanrei);
		ImageButton viewButton = (ImageButton)findViewById(R.id.hanrei_image_button_view);

		int resID = HanreiImage(CommonUtil.getRequestLanguageId());
		// The enlarged legend always starts hidden. The button and its label are shown only when a
		// legend image was resolved.
		viewButton.setVisibility(View.GONE);
		if (resID == 0) {
			button.setVisibility(View.GONE);
			buttonText.setVisibility(View.GONE);
		} else {
			button.setVisibility(View.VISIBLE);
			buttonText.setVisibility(View.VISIBLE);
			viewButton.setImageResource(resID);
		}
	}

	// 凡例の取得
	private int HanreiImage(String lang) {
		// English is the default, so both English and any unlisted language get the English
		// legend. Only Japanese and the four listed languages change it.
		int resId = R.drawable.nagano_sediment_disaster_en;

		if (StringUtil.isEqualIgnoreCase(lang, CommonUtil.LANGID_JP)) {
			resId = R.drawable.nagano_sediment_disaster_ja ;
		} else if ( !StringUtil.isEqualIgnoreCase(lang, CommonUtil.LANGID_EN) ) {
			if ( StringUtil.isEqualIgnoreCase(lang, CommonUtil.LANGID_KO) ) {
				resId = R.drawable.nagano_sediment_disaster_ko ;
			} else if ( StringUtil.isEqualIgnoreCase(lang, CommonUtil.LANGID_TH) ) {
				resId = R.drawable.nagano_sediment_disaster_th ;
			} else if ( StringUtil.isEqualIgnoreCase(lang, CommonUtil.LANGID_ZN_CN) ) {
				resId = R.drawable.nagano_sediment_disaster_hans ;
			} else if ( StringUtil.isEqualIgnoreCase(lang, CommonUtil.LANGID_ZN_HK) ) {
				resId = R.drawable.nagano_sediment_disaster_hant ;
			}
		}

		return resId;
	}
}
