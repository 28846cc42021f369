/*
 * Displays one event fetched by the ID in the launching intent, then fetches the landmarks and
 * shop linked to that event and lists them below its details. Loading happens in two chained
 * background tasks. UpdateData fills mEventItem, and applayInfoData renders it and starts
 * UpdateConnectData, whose task fills mLandmarkItems and mShopItems for applayConnectData. These
 * three fields are written on worker threads and read on the UI thread in onPostExecute and in
 * click listeners. The shared map and route buttons point at the first related item, or at the
 * event's own coordinates when no related item is known. If the user closes a progress dialog
 * before its load ends, the screen finishes instead of rendering.
 */
package jp.draralor.kikaku.jorudanstyle.activity.event;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import jp.draralor.kikaku.jorudanstyle.R;
import jp.draralor.kikaku.jorudanstyle.activity.aroundmap.MapActivity;
import jp.draralor.kikaku.jorudanstyle.activity.landmark.LandmarkAdapter;
import jp.draralor.kikaku.jorudanstyle.activity.landmark.LandmarkData;
import jp.draralor.kikaku.jorudanstyle.activity.landmark.LandmarkDataLoader;
import jp.draralor.kikaku.jorudanstyle.activity.landmark.LandmarkDetailActivity;
import jp.draralor.kikaku.jorudanstyle.activity.landmarkmap.JDSLandmarkMapActivity;
import jp.draralor.kikaku.jorudanstyle.activity.norikae.NorikaeTouchActivity;
import jp.draralor.kikaku.jorudanstyle.activity.shop.ShopData;
import jp.draralor.kikaku.jorudanstyle.activity.shop.ShopDataLoader;
import jp.draralor.kikaku.jorudanstyle.activity.shop.ShopDetailActivity;
import jp.draralor.kikaku.jorudanstyle.common.CommonActivity;
import jp.draralor.kikaku.jorudanstyle.common.CommonUtil;
import jp.draralor.kikaku.jorudanstyle.common.JDSBuildConfig;
import jp.draralor.kikaku.jorudanstyle.common.LogManager;
import jp.draralor.kikaku.jorudanstyle.common.StringUtil;
import jp.draralor.kikaku.jorudanstyle.common.UI.DetailImageView;
import jp.draralor.kikaku.jorudanstyle.common.UI.DetailImageViewUtil;
import jp.draralor.kikaku.jorudanstyle.common.UI.JDSProgressDialog;
import jp.draralor.kikaku.jorudanstyle.common.analytics.JDSTrackingManager;
import jp.draralor.kikaku.jorudanstyle.common.detailbutton.JDSDetailButtonObserverManager;

/**
 * Detail screen for a single event; the detail buttons, location helpers and
 * startActivityOneshotIfNeed it calls come from CommonActivity.
 */
public class EventDetailActivity extends CommonActivity  {

	/**
	 * Holds the requested event ID set in onCreate and is read by the background task in
	 * UpdateData.
	 */
	EventDataLoader mEventDataLoader;
	/**
	 * Stays null until the event load returns at least one item; applayInfoData treats null as a
	 * network error, and onStart only reports tracking once it is set.
	 */
	private EventData           mEventItem;

    /**
     * Null until UpdateConnectData finds a relation, then an empty list that the loader result
     * replaces; a null value after loading means the landmark load returned nothing.
     */
    private List<LandmarkData> mLandmarkItems;
    /**
     * Same lifecycle as mLandmarkItems but filled by the shop loader; its elements are assignable
     * to LandmarkData, as the item click listener relies on.
     */
    private List<ShopData> mShopItems;

	@Override
	@SuppressLint("MissingSuperCall")
	protected void onCreate(Bundle savedInstanceState) {
		// Calls the CommonActivity overload that takes the layout resource; the one-argument
		// super.onCreate is not called, which is what the MissingSuperCall suppression covers.
		super.onCreate(savedInstanceState, R.layout.activity_event_detail);

	    // 単一画像表示の場合は画像ビューを非表示にする
        DetailImageView imageView = (DetailImageView)this.findViewById(R.id.detailImageView);
        if(imageView != null){
            // Only the Single image type is hidden up front; applayInfoData later hands this view
            // to DetailImageViewUtil.ImageSet.
            if(imageView.getType() == DetailImageView.Type.Single)
                imageView.singleSetVisibility(View.GONE);
        }
		
		mEventDataLoader = new EventDataLoader();
		
		((TextView)findViewById(R.id.InfoDetailTitle)).setText("");
		((TextView)findViewById(R.id.InfoDetailMsg)).setText("");


		// Without an ITEM_ID extra there is nothing to load, so the activity closes and no task is
		// started.
		Bundle b = getIntent().getExtras();
		if (b != null && b.containsKey("ITEM_ID")) {
			mEventDataLoader.setItemId(b.getString("ITEM_ID"));

			// Started before any load; UpdateConnectData later reads getLatestWGS, clipped by
			// clipLimitedArea, as the landmark sort position.
			initLocationService();
			UpdateData();
		}
		else {
            // エラー処理：不正なリクエスト
            finish();
        }
	}
	
	@Override
    protected void onStart() {
        super.onStart();
        // On the first start the event is usually still loading, so the report is left to
        // UpdateConnectData or applayConnectData. Later starts, such as returning from a detail
        // screen, resend it with the current fields, including ShopName once a shop was found.
        if(mEventItem != null){
            JDSTrackingManager.getInstance().sendScreenName(
                    "\u30a4\u30d9\u30f3\u30c8\u8a73\u7d30", new ArrayList<String>(Arrays.asList(mEventItem.ItemId, mEventItem.Title, mEventItem.ShopId, mEventItem.ShopName)));
        }
    }

	@SuppressLint("NewApi")
	void UpdateData() {
		AsyncTask<Void, Void, Boolean> asynctask = new AsyncTask<Void, Void, Boolean>(){
			JDSProgressDialog  dialog;
			
			@Override protected void onPreExecute(){ 
				// The dialog's showing state in onPostExecute tells whether the user dismissed it
				// during the load.
				dialog = new JDSProgressDialog(EventDetailActivity.this, true);
				dialog.show(); 
			}
			@Override protected Boolean doInBackground(Void... params) {
				// Runs on a worker thread; only the first returned event is kept, and a null or
				// empty list leaves mEventItem null.
				List<EventData> events = mEventDataLoader.doLoadEvent(getApplicationContext());
				if (events != null && events.size() > 0) {
					mEventItem = events.get(0);
					
				}
				// Always true; failure is signalled only by mEventItem staying null, which
				// applayInfoData checks.
				return true;
			}
			@Override protected void onPostExecute(Boolean result) {
				try{
				    // A dialog still showing means the load finished uninterrupted and the data is
				    // rendered; otherwise the user closed it and the screen is dismissed without
				    // rendering.
				    if(dialog.isShowing()){
				    	dialog.dismiss();
				    	applayInfoData();
				    }
				    else
				    {
                        // ダイアログが閉じられていた場合は画面を終了する
				        dialog.dismiss();
                        finish();
				    }
				}
				catch (Exception e)
				{
					// Any exception thrown while rendering is printed and not rethrown, so the
					// activity keeps running.
					e.printStackTrace();
				}
			}
		};
		
		// Uses the thread pool executor instead of the serial default, so this load does not queue
		// behind other AsyncTasks.
		asynctask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	void applayInfoData() {
		// Shows a toast and leaves the detail rows, related lists and buttons untouched.
		if (mEventItem == null) {
			Toast.makeText(this, R.string.err_msg_network_error, Toast.LENGTH_SHORT).show();
			return;
		}

		TextView tv;
		tv = (TextView)findViewById(R.id.InfoDetailTitle);
		tv.setText(mEventItem.Title);
		
        DetailImageView imageView;
        imageView = (DetailImageView)this.findViewById(R.id.detailImageView);
        // Image display is delegated to DetailImageViewUtil with the event and the inherited
        // mAreaImageId.
        DetailImageViewUtil.ImageSet(imageView, mEventItem, mAreaImageId);
		
		tv = (TextView)findViewById(R.id.InfoDetailMsg);
		tv.setText(mEventItem.MainText);
		// The body text view is hidden when empty, while the title is always shown even if blank.
		if(StringUtil.isEmpty(mEventItem.MainText)){
			tv.setVisibility(View.GONE);
		}

		// Each field has its own table row, hidden when the field is null or empty while its text
		// is still set; for example, an empty Admission hides TableRow2 and TextViewAddmission
		// still receives the empty string.
		if(mEventItem.EventDays == null || mEventItem.EventDays.isEmpty()){
			findViewById(R.id.TableRow1).setVisibility(View.GONE);
		}
		tv = (TextView)findViewById(R.id.TextViewEventDays);
		tv.setText(mEventItem.EventDays);

        if(mEventItem.Admission == null || mEventItem.Admission.isEmpty()){
            findViewById(R.id.TableRow2).setVisibility(View.GONE);
        }
		tv = (TextView)findViewById(R.id.TextViewAddmission);
		tv.setText(mEventItem.Admission);

		if( mEventItem.Holiday == null || mEventItem.Holiday.isEmpty()){
            findViewById(R.id.TableRow3).setVisibility(View.GONE);
        }
		tv = (TextView)findViewById(R.id.TextViewHoliday);
		tv.setText(mEventItem.Holiday);

        if(mEventItem.Access == null || mEventItem.Access.isEmpty()){
            findViewById(R.id.TableRow4).setVisibility(View.GONE);
        }
		tv = (TextView)findViewById(R.id.TextViewAccess);
		tv.setText(mEventItem.Access);

        if(mEventItem.Inquiry == null || mEventItem.Inquiry.isEmpty()){
            findViewById(R.id.TableRow5).setVisibility(View.GONE);
        }
		tv = (TextView)findViewById(R.id.TextViewInquiry);
		tv.setText(mEventItem.Inquiry);

        if(mEventItem.Memo == null || mEventItem.Memo.isEmpty()){
            findViewById(R.id.TableRow6).setVisibility(View.GONE);
        }
		tv = (TextView)findViewById(R.id.TextViewMemo);
		tv.setText(mEventItem.Memo);

        // Starts the related-data load, which returns at once. The UpdateMarkerData call that
        // follows therefore runs before that load's onPostExecute, and applayConnectWithData may
        // later replace the map and route listeners it sets.
        UpdateConnectData(mEventItem.LandmarkIds, mEventItem.ShopId);

        // 関連データがない場合はイベントの位置で地図・経路ボタンを表示する
        UpdateMarkerData();
	}

	@SuppressLint("NewApi")
	void UpdateConnectData(String[] landmarkIds, String shopID){
	    // Each flag marks one relation to load; a null or empty ID array or shop ID leaves it
	    // false.
	    boolean isLoadLandmark = false;
	    boolean isLoadShop = false;
	    if(landmarkIds != null && landmarkIds.length > 0){
	        isLoadLandmark = true;
	    }
        if(shopID != null && shopID.length() > 0){
            isLoadShop = true;
        }

        // With no relation the screen is reported here, because no task is started and
        // applayConnectData never runs; mLandmarkItems and mShopItems also stay as they were.
        if(!isLoadLandmark && !isLoadShop){
            // 関連データなし
            LogManager.d("no connect.");
            JDSTrackingManager.getInstance().sendScreenName(
                    "\u30a4\u30d9\u30f3\u30c8\u8a73\u7d30", new ArrayList<String>(Arrays.asList(mEventItem.ItemId, mEventItem.Title, mEventItem.ShopId, mEventItem.ShopName)));
            return;
        }

        // Both loaders are built even when only one relation exists; an unrequested loader gets no
        // setItemId call, and doInBackground skips it.
        final LandmarkDataLoader landmarkLoader = new LandmarkDataLoader();
        // Reset to empty lists on the UI thread before the task starts. This lets
        // applayConnectData tell a relation that was not requested (empty) from a load that
        // returned null.
        mLandmarkItems = new ArrayList<LandmarkData>();
        if(isLoadLandmark){
            // The landmark IDs go to the loader as one string joined with the "," separator, and
            // the clipped current position is set as its sort point.
            String itemIDStr = StringUtil.array2SeparateString(landmarkIds, ",");
            landmarkLoader.setItemId(itemIDStr);
            landmarkLoader.setWgsSort(clipLimitedArea(getLatestWGS()));
        }
        final ShopDataLoader shopDataLoader = new ShopDataLoader();
        mShopItems = new ArrayList<ShopData>();
        if(isLoadShop){
            shopDataLoader.setItemId(shopID);
        }

        AsyncTask<Void, Void, Boolean> asynctask = new AsyncTask<Void, Void, Boolean>(){
            JDSProgressDialog dialog;
            @Override protected void onPreExecute(){
                dialog = new JDSProgressDialog(EventDetailActivity.this, true);
                dialog.show();
            }
            @Override protected Boolean doInBackground(Void... params) {
                // Checks the loader's own item ID rather than the flags, so a loader is called
                // only when setItemId gave it a non-empty value.
                if(landmarkLoader.mItemId != null && landmarkLoader.mItemId.length() > 0){
                    // A null result from either loader overwrites the empty list and is reported
                    // later as a network error.
                    mLandmarkItems = landmarkLoader.doLoadLandmark(getApplicationContext());
                }
                if(shopDataLoader.mItemId != null && shopDataLoader.mItemId.length() > 0){
                    mShopItems = shopDataLoader.doLoadShop(getApplicationContext());
                }
                return true;
            }
            @Override protected void onPostExecute(Boolean result) {
                try
                {
                    // Same dismissal rule as in UpdateData: a closed dialog means the user
                    // cancelled, so the screen finishes instead of showing related items.
                    if(dialog.isShowing()){
                        dialog.dismiss();
                        applayConnectData();
                    }
                    else
                    {
                        // ダイアログが閉じられていた場合は画面を終了する
                        dialog.dismiss();
                        finish();
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        };

        asynctask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
	
	void applayConnectData() {
		// A null list means a loader produced no result, which is reported as a network error.
		if (mLandmarkItems == null || mShopItems == null) {
			Toast.makeText(this, R.string.err_msg_network_error, Toast.LENGTH_SHORT).show();
			return;
		}
		
		// Both lists empty means nothing came back for the requested relations; the early return
		// leaves the sections hidden and keeps whatever buttons UpdateMarkerData set.
		if(mLandmarkItems != null && mLandmarkItems.size() == 0 &&
				mShopItems != null && mShopItems.size() == 0)
		{
            // ランドマークもショップもいない場合は何もしない
		    // but 地図ボタン等は表示される
            LogManager.d("no connect.");
            return;
        }
		LogManager.d("LandmarkNum:" + mLandmarkItems.size());
		LogManager.d("ShopNum:" + mShopItems.size());
		
        // Only the first shop's Title is copied into ShopName, and tracking then includes shop ID
        // and name; without shops only the event ID and title are sent.
        if(mShopItems.size() > 0){
            // ショップ情報をセット
            mEventItem.ShopName = mShopItems.get(0).Title;
            JDSTrackingManager.getInstance().sendScreenName(
                    "\u30a4\u30d9\u30f3\u30c8\u8a73\u7d30", new ArrayList<String>(Arrays.asList(mEventItem.ItemId, mEventItem.Title, mEventItem.ShopId, mEventItem.ShopName)));
        }
        else{
            JDSTrackingManager.getInstance().sendScreenName(
                    "\u30a4\u30d9\u30f3\u30c8\u8a73\u7d30", new ArrayList<String>(Arrays.asList(mEventItem.ItemId, mEventItem.Title)));
        }

        // Landmarks are passed as they are, while shops go through ShopDataLoader.landmarkList so
        // the same adapter and section logic serve both.
        applayConnectWithData(mLandmarkItems, R.id.connect_landmark_title, R.id.connect_landmark_view, LandmarkDetailActivity.class);
        List<LandmarkData> shopList = ShopDataLoader.landmarkList(mShopItems);
        applayConnectWithData(shopList, R.id.connect_shop_title, R.id.connect_shop_view, ShopDetailActivity.class);

	}
	
	/**
	 * Shows one related-items section by revealing its title and ListView, binding a
	 * LandmarkAdapter and opening nextActivity with the tapped item's ITEM_ID. It also configures
	 * the shared map and route buttons from both related lists, so the two calls in
	 * applayConnectData can set those buttons twice.
	 */
	void applayConnectWithData(final List<LandmarkData> list, final int layoutIDTitle, final int layoutIDView, final Class<?> nextActivity){
	    // 空だったら
	    if(CommonUtil.isListEmpty(list)){
	        LogManager.d("list empty.");
	        return;
	    }
        
        findViewById(layoutIDTitle).setVisibility(View.VISIBLE);
        LandmarkAdapter la = new LandmarkAdapter(this, 0, list);
        final ListView lv = (ListView)findViewById(layoutIDView);
        lv.setVisibility(View.VISIBLE);
        lv.setAdapter(la);
        
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener(){
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
               // リスト項目をクリックしたときの処理
                LandmarkData data = null;
                // The item is read from the field matching the ListView's ID, not from the list
                // parameter; any other ID leaves data null and nothing opens.
                if(lv.getId() == R.id.connect_shop_view){
                    data = mShopItems.get(position);
                }
                else if(lv.getId() == R.id.connect_landmark_view){
                    data = mLandmarkItems.get(position);
                }
                
                if(data != null){
                    Intent intent = new Intent(EventDetailActivity.this, nextActivity);
                    intent.putExtra("ITEM_ID", data.ItemId);
                    // The slide animation is applied after the start call regardless of whether a
                    // screen was actually opened.
                    startActivityOneshotIfNeed(intent);
                    overridePendingTransition(R.animator.slide_in_right, R.animator.slide_out_left);
                }
                
            }
        });
        CommonUtil.updateListViewHeight(lv, la);


        // 地図ボタンの表示設定
        final List<LandmarkData> landmarkList = new ArrayList<LandmarkData>(mLandmarkItems);
        final List<LandmarkData> shopList = new ArrayList<LandmarkData>(ShopDataLoader.landmarkList(mShopItems));
        // The buttons appear when either relation has at least one item.
        if(landmarkList.size() > 0 || shopList.size() > 0)
        {
            DetailButtonFrameSetVisible(View.VISIBLE);
            DetailButtonMapSetVisible(View.VISIBLE);
            DetailButtonMapSetOnClickListener(new View.OnClickListener(){
                @Override public void onClick(View v) {
                    // With an observer installed, the map tap is handed to it with the first
                    // landmark's ID; if there are only shops, the tap does nothing.
                    if(JDSDetailButtonObserverManager.getInstance().observer() != null){
                        if(landmarkList.size() > 0){
                            LandmarkData landmark = landmarkList.get(0);
                            JDSDetailButtonObserverManager.getInstance().observer().onClickMap(EventDetailActivity.this, null, null, landmark.ItemId);
                        }
                    }
                    else{
                        Intent intent;
                        // The landmark map opens in SelectItem mode on the first landmark only,
                        // without shops; the RunMode ordinal travels as an Integer extra.
                        if(JDSBuildConfig.isEnableLandmarkMap()){
                            intent = new Intent(EventDetailActivity.this, JDSLandmarkMapActivity.class);
                            intent.putExtra("TYPE", new Integer(JDSLandmarkMapActivity.RunMode.SelectItem.ordinal()));
                            if (landmarkList.size() > 0 && !StringUtil.isEmpty(landmarkList.get(0).ItemId))
                                intent.putExtra("ITEM_ID", landmarkList.get(0).ItemId);
                        }
                        else {
                            intent = new Intent(EventDetailActivity.this, MapActivity.class);
                            if(landmarkList.size() > 0){
                                // The IDs are joined with a trailing comma; for example, landmarks
                                // L1 and L2 give "L1,L2,".
                                String ids = "";
                                for (LandmarkData data : landmarkList) {
                                    ids += data.ItemId + ",";
                                }
                                intent.putExtra("ITEM_ID_LANDMARK", ids);
                            }
                            if(shopList.size() > 0){
                                String ids = "";
                                for (LandmarkData data : shopList) {
                                    ids += data.ItemId + ",";
                                }
                                intent.putExtra("ITEM_ID_SHOP", ids);
                            }
                        }
                        EventDetailActivity.this.startActivity(intent);
                        EventDetailActivity.this.overridePendingTransition(R.animator.slide_in_right, R.animator.slide_out_left);
                    }
                }
            });
            
            // A boolean resource decides whether the route button shows, but its listener is set
            // either way.
            if(getResources().getBoolean(R.bool.enable_button_routenavi))
            {
                DetailButtonRouteSetVisible(View.VISIBLE);
            }
            else {
                DetailButtonRouteSetVisible(View.GONE);
            }
            DetailButtonRouteSetOnClickListener(new View.OnClickListener(){
                @Override public void onClick(View v) {
                    // The route targets the first landmark, or else the first shop, using that
                    // item's Title and LatLon.
                    LandmarkData landmarkData = null;
                    if(landmarkList.size() > 0){
                        landmarkData = landmarkList.get(0);
                    }
                    else if(shopList.size() > 0){
                        landmarkData = shopList.get(0);
                    }
                    if(landmarkData != null){
                        // The observer receives the LatLon object, while the built-in screens
                        // receive its toString form.
                        if(JDSDetailButtonObserverManager.getInstance().observer() != null){
                            JDSDetailButtonObserverManager.getInstance().observer().onClickRoute(EventDetailActivity.this, landmarkData.Title, landmarkData.LatLon, null);
                        }
                        else if(JDSBuildConfig.isEnableLandmarkMap()){
                            RouteSearchLandmarkMap(landmarkData.Title, landmarkData.LatLon.toString());
                        }
                        else{
                            RouteSearch(landmarkData.Title, landmarkData.LatLon.toString());
                        }
                    }
                }
            });
        }
	}

    /**
     * Serves the case with no related items. When CommonUtil.isListEmpty holds for both lists and
     * the event has a LatLon, the map and route buttons target the event's own title and
     * coordinates. Otherwise this method leaves the buttons unchanged.
     */
    public void UpdateMarkerData() {
        if(CommonUtil.isListEmpty(mLandmarkItems) &&
                CommonUtil.isListEmpty(mShopItems) &&
                mEventItem.LatLon != null)
        {
            DetailButtonFrameSetVisible(View.VISIBLE);
            DetailButtonMapSetVisible(View.VISIBLE);
            DetailButtonMapSetOnClickListener(new View.OnClickListener(){
                @Override public void onClick(View v) {
                    if(JDSDetailButtonObserverManager.getInstance().observer() != null){
                        // The observer gets the event's title and LatLon with no item ID, unlike
                        // the related-item branch, which passes only an ID.
                        JDSDetailButtonObserverManager.getInstance().observer().onClickMap(EventDetailActivity.this, mEventItem.Title, mEventItem.LatLon, null);
                    }
                    else
                    {
                        Intent intent;
                        if(JDSBuildConfig.isEnableLandmarkMap()){
                            intent = new Intent(EventDetailActivity.this, JDSLandmarkMapActivity.class);
                            intent.putExtra("TYPE", new Integer(JDSLandmarkMapActivity.RunMode.SelectItem.ordinal()));
                            // For the landmark map, the name and coordinates are added only when
                            // present, while MapActivity below always gets TO_NAME and TO_LATLON.
                            if (!StringUtil.isEmpty(mEventItem.Title))
                                intent.putExtra("NAME", mEventItem.Title);
                            if(mEventItem.LatLon != null)
                                intent.putExtra("TO_LATLON", mEventItem.LatLon.toString());
                        }
                        else {
                            intent = new Intent(EventDetailActivity.this, MapActivity.class);
                            intent.putExtra("TO_NAME", mEventItem.Title);
                            intent.putExtra("TO_LATLON", mEventItem.LatLon.toString());
                        }
                        EventDetailActivity.this.startActivity(intent);
                        EventDetailActivity.this.overridePendingTransition(R.animator.slide_in_right, R.animator.slide_out_left);
                    }
                }
            });
            
            // Same resource switch as in applayConnectWithData.
            if(getResources().getBoolean(R.bool.enable_button_routenavi))
            {
                DetailButtonRouteSetVisible(View.VISIBLE);
            }
            else {
                DetailButtonRouteSetVisible(View.GONE);
            }
            DetailButtonRouteSetOnClickListener(new View.OnClickListener(){
                @Override public void onClick(View v) {
                    if(JDSDetailButtonObserverManager.getInstance().observer() != null){
                        // LatLon was non-null when this listener was set and is read again from
                        // mEventItem at tap time.
                        JDSDetailButtonObserverManager.getInstance().observer().onClickRoute(EventDetailActivity.this, mEventItem.Title, mEventItem.LatLon, null);
                    }
                    else if(JDSBuildConfig.isEnableLandmarkMap()){
                        RouteSearchLandmarkMap(mEventItem.Title, mEventItem.LatLon.toString());
                    }
                    else{
                        RouteSearch(mEventItem.Title, mEventItem.LatLon.toString());
                    }
                }
            });
        }
    }

    /**
     * Opens the route search screen with the target as its destination; NORIKAE_RUN_MODE is passed
     * as an Integer extra.
     */
    private void RouteSearch(String name, String latLng){
        Intent intent = new Intent(this, NorikaeTouchActivity.class);
        intent.putExtra("TO_NAME", name);
        intent.putExtra("TO_LATLON", latLng);
        intent.putExtra("NORIKAE_RUN_MODE", new Integer(1));
        startActivity(intent);
        overridePendingTransition(R.animator.slide_in_right, R.animator.slide_out_left);
    }

    /**
     * Opens the landmark map in Search mode instead; an empty name or coordinate string is left
     * out of the intent.
     */
    private void RouteSearchLandmarkMap(String name, String latLng){
        Intent intent = new Intent(this, JDSLandmarkMapActivity.class);
        intent.putExtra("TYPE", new Integer(JDSLandmarkMapActivity.RunMode.Search.ordinal()));
        if (!StringUtil.isEmpty(name))
            intent.putExtra("NAME", name);
        if (!StringUtil.isEmpty(latLng))
            intent.putExtra("TO_LATLON", latLng);
        startActivity(intent);
        overridePendingTransition(R.animator.slide_in_right, R.animator.slide_out_left);
    }
}
