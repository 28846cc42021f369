/*
 * Shows the user's saved spots as two lists, landmarks and shops, and lets the user open an item's
 * detail screen or delete it after a confirmation dialog. On every resume, UpdateList reloads both
 * lists from MyspotDataControl, sorts them by distance from the latest position and rebuilds the
 * list adapters. The item fields point at the same list objects that dataControl holds, so sorting
 * here also reorders dataControl's lists. A deletion rewrites the stored list for its type and
 * then runs UpdateList again.
 */
package jp.draralor.kikaku.jorudanstyle.activity.myspot;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import jp.draralor.kikaku.jorudanstyle.R;
import jp.draralor.kikaku.jorudanstyle.activity.landmark.LandmarkAdapter;
import jp.draralor.kikaku.jorudanstyle.activity.landmark.LandmarkData;
import jp.draralor.kikaku.jorudanstyle.activity.landmark.LandmarkDetailActivity;
import jp.draralor.kikaku.jorudanstyle.activity.shop.ShopAdapter;
import jp.draralor.kikaku.jorudanstyle.activity.shop.ShopData;
import jp.draralor.kikaku.jorudanstyle.activity.shop.ShopDetailActivity;
import jp.draralor.kikaku.jorudanstyle.common.CommonActivity;
import jp.draralor.kikaku.jorudanstyle.common.CommonUtil;
import jp.draralor.kikaku.jorudanstyle.common.WGSLatLon;
import jp.draralor.kikaku.jorudanstyle.common.analytics.JDSTrackingManager;

public class MyspotActivity extends CommonActivity {
	/**
	 * Set by UpdateList to the list object dataControl holds, not a copy, so the sort and the
	 * item-click index both act on dataControl's data.
	 */
	private List<LandmarkData> mLandmarkItems;
	private List<ShopData> mShopItems;
	private MyspotDataControl dataControl;

    @SuppressLint("MissingSuperCall")
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        // The two-argument onCreate belongs to CommonActivity and takes the layout resource.
        super.onCreate(savedInstanceState, R.layout.activity_myspot);
        // The constructor already loads from preferences; UpdateList loads again on each resume,
        // so this instance is reused for the activity's lifetime.
        dataControl = new MyspotDataControl(this);
        initLocationService();
    }

    @Override
    protected void onStart() {
        super.onStart();
        JDSTrackingManager.getInstance().sendScreenName("マイスポット");
    }

	@Override
	public void onResume() {
		super.onResume();
		// Reloading on every resume picks up whatever is stored at that moment, for example after
		// returning from a detail screen.
		UpdateList();
	}


	void UpdateList() {
		// load replaces dataControl's lists with new objects, so the lists from a previous pass
		// are dropped here.
		dataControl.load(this);
		mLandmarkItems = (List<LandmarkData>)dataControl.getDatas(MYSPOT_TYPE.MYSPOT_TYPE_LANDMARK);
		// The null guards give sortItems and the adapters a non-null list even when getDatas finds
		// no matching type.
		if( mLandmarkItems == null ) {
			mLandmarkItems = new ArrayList<LandmarkData>();
		}
		mShopItems = (List<ShopData>) dataControl.getDatas(MYSPOT_TYPE.MYSPOT_TYPE_SHOP);
		if (mShopItems == null) {
			mShopItems = new ArrayList<ShopData>();
		}

		// Sorting happens in place on dataControl's lists, so a later delete writes the remaining
		// items back in this distance order.
		sortItems();
		// If both lists are empty, a toast is shown and all four views are hidden. Otherwise each
		// section hides or shows itself based only on its own list.
		if (CommonUtil.isListEmpty(mLandmarkItems) && CommonUtil.isListEmpty(mShopItems)) {
			Toast.makeText(this, R.string.err_msg_no_contents, Toast.LENGTH_SHORT).show();
			findViewById(R.id.landmark_title).setVisibility(View.GONE);
			findViewById(R.id.landmark_listview).setVisibility(View.GONE);
			findViewById(R.id.shop_title).setVisibility(View.GONE);
			findViewById(R.id.shop_listview).setVisibility(View.GONE);
		} else {
			UpdateListLandmark();
			UpdateListShop();
		}
	}

	private void UpdateListLandmark() {

		if (CommonUtil.isListEmpty(mLandmarkItems)) {
			findViewById(R.id.landmark_title).setVisibility(View.GONE);
			findViewById(R.id.landmark_listview).setVisibility(View.GONE);
		} else {

			// The adapter gets the delete callback. Only the dialog's OK button calls
			// deleteMyspotItem; cancel, back or an outside tap just dismisses it.
			LandmarkAdapter landmarkAdapter = new LandmarkAdapter(this, 0, mLandmarkItems, new LandmarkAdapter.OnMySpotDelete() {
				@Override
				public void OnDelete(LandmarkData item) {
					final LandmarkData targetItem = item;
					AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(MyspotActivity.this);
					alertDialogBuilder.setTitle(R.string.myspot_title);
					alertDialogBuilder.setMessage(R.string.msg_delete_myspotitem_confirm);
					alertDialogBuilder.setPositiveButton(R.string.common_ok,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,int which) {
									deleteMyspotItem(MYSPOT_TYPE.MYSPOT_TYPE_LANDMARK,targetItem);
								}
							});
					alertDialogBuilder.setNegativeButton(R.string.common_cancel, null);
					alertDialogBuilder.setCancelable(true);
					AlertDialog alertDialog = alertDialogBuilder.create();
					alertDialog.show();
				}
			});
			findViewById(R.id.landmark_title).setVisibility(View.VISIBLE);
			findViewById(R.id.landmark_listview).setVisibility(View.VISIBLE);

			ListView listview = (ListView) findViewById(R.id.landmark_listview);
			listview.setVisibility(View.VISIBLE);
			listview.setAdapter(landmarkAdapter);
			listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
										int position, long id) {
					// The position indexes mLandmarkItems, which is the same sorted list the
					// adapter displays, so the row and the item match.
					LandmarkData ld = mLandmarkItems.get(position);
					Intent intent = new Intent(MyspotActivity.this, LandmarkDetailActivity.class);
					intent.putExtra("ITEM_ID", ld.ItemId);
					// The flag is sent as the string "true", not a boolean extra, so the receiver
					// must read it as a string.
					intent.putExtra("MYSPOT_ITEM", "true");

					startActivity(intent);
					overridePendingTransition(R.animator.slide_in_right, R.animator.slide_out_left);
				}
			});
		}
	}

	private void UpdateListShop() {

		if( CommonUtil.isListEmpty(mShopItems) ) {
			findViewById(R.id.shop_title).setVisibility(View.GONE);
			findViewById(R.id.shop_listview).setVisibility(View.GONE);
		} else {
			ShopAdapter shopAdapter = new ShopAdapter(this, 0, mShopItems, new ShopAdapter.OnMySpotDelete() {
				@Override
				public void OnDelete(ShopData item) {
					final ShopData targetItem = item;
					AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(MyspotActivity.this);
					alertDialogBuilder.setTitle(R.string.myspot_title);
					alertDialogBuilder.setMessage(R.string.msg_delete_myspotitem_confirm);
					alertDialogBuilder.setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            deleteMyspotItem(MYSPOT_TYPE.MYSPOT_TYPE_SHOP, targetItem);
                        }
                    });
					alertDialogBuilder.setNegativeButton(R.string.common_cancel, null);
					alertDialogBuilder.setCancelable(true);
					AlertDialog alertDialog = alertDialogBuilder.create();
					alertDialog.show();
                }
			});
			findViewById(R.id.shop_title).setVisibility(View.VISIBLE);
			findViewById(R.id.shop_listview).setVisibility(View.VISIBLE);

			ListView listview = (ListView) findViewById(R.id.shop_listview);

			listview.setAdapter(shopAdapter);
			listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // This assignment compiles only because a ShopData is assignable to
                    // LandmarkData, which deleteMyspotItem's cast also relies on.
                    LandmarkData ld = mShopItems.get(position);
                    Intent intent = new Intent(MyspotActivity.this, ShopDetailActivity.class);
                    intent.putExtra("ITEM_ID", ld.ItemId);
                    intent.putExtra("MYSPOT_ITEM", "true");

					startActivity(intent);
					overridePendingTransition(R.animator.slide_in_right, R.animator.slide_out_left);
				}
			});
		}
	}
	/**
	 * Rebuilds the list without any entry whose ItemId equals the deleted item's, so duplicates of
	 * that id are removed too. For example, [A,B,C] with B deleted becomes [A,C]. The new list is
	 * written, and UpdateList then reloads it from preferences.
	 */
	void deleteMyspotItem(MYSPOT_TYPE type,LandmarkData item) {
		List<?> datas = dataControl.getDatas(type);
		List<LandmarkData> newDatasLandmark = new ArrayList<LandmarkData>();
		List<ShopData> newDatasShop = new ArrayList<ShopData>();
		for (int i = 0; i < datas.size(); i++) {
			// Shop elements are read through the LandmarkData cast too. For the shop type, each
			// kept element is copied into a new ShopData before it is stored.
			LandmarkData data = (LandmarkData)datas.get(i);
			if (item.ItemId.equals(data.ItemId)) {
				continue;
			}
			if(type==MYSPOT_TYPE.MYSPOT_TYPE_LANDMARK){
				newDatasLandmark.add(data);
			}
			else{
				newDatasShop.add(new ShopData(data));
			}
		}
		// writeLandmark serves both types; the type argument picks the preference key and the JSON
		// root key.
		if(type==MYSPOT_TYPE.MYSPOT_TYPE_LANDMARK)
			dataControl.writeLandmark(this,type,newDatasLandmark);
		else
			dataControl.writeLandmark(this,type,newDatasShop);
		UpdateList();
	}


	public void sortItems() {
		// With no position (null after clipping), both lists keep their stored order.
		final WGSLatLon curLatLon = clipLimitedArea(getLatestWGS());
		if (curLatLon != null) {
			Collections.sort(mLandmarkItems, new Comparator<LandmarkData>() {
				public int compare(LandmarkData lhs, LandmarkData rhs) {
					if (lhs != null) {
						if (rhs == null) {
							return -1;
						} else {
							// The sort is ascending by distance. For distances 300 and 120, df =
							// 180 > 0 returns 1, so the nearer item comes first. Equal distances
							// return 0, which keeps their order because Collections.sort is
							// stable.
							double df = WGSLatLon.Distance(lhs.LatLon, curLatLon) - WGSLatLon.Distance(rhs.LatLon, curLatLon);
							if (df == 0.0) {
								return 0;
							} else if (df > 0) {
								return 1;
							} else {
								return -1;
							}
						}
					}
                    // A null lhs always returns 1, and a null rhs against a non-null lhs returns
                    // -1, so null entries sort after real items.
                    return 1;
                }
			});
			// The same distance order is applied to the shop list.
			Collections.sort(mShopItems, new Comparator<ShopData>() {
				public int compare(ShopData lhs, ShopData rhs) {
					if (lhs != null) {
						if (rhs == null) {
							return -1;
						} else {
							double df = WGSLatLon.Distance(lhs.LatLon, curLatLon) - WGSLatLon.Distance(rhs.LatLon, curLatLon);
							if (df == 0.0) {
								return 0;
							} else if (df > 0) {
								return 1;
							} else {
								return -1;
							}
						}
					}
                    return 1;
                }
			});
		}
	}
}
