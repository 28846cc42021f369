/*
 * Shows the user's saved spots in one list that switches between landmarks and places through two
 * buttons. On creation the landmark store is refreshed in the background when it reports that an
 * update is needed. DataUpdateComplete then picks the starting tab: landmarks if any exist, else
 * places, unless the launching intent's extras name a type and row. Every rebuild goes through
 * ButtonAction or Update, which create a new adapter from the current stored data. Deleting from
 * either list asks for confirmation, removes the item and rebuilds with the removed row's index so
 * the selection stays near it; mType is the tab state these steps share.
 */
package jp.draralor.kikaku.jorudanstyle.activity.myspot2;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import java.util.ArrayList;

import jp.draralor.kikaku.jorudanstyle.R;
import jp.draralor.kikaku.jorudanstyle.activity.landmark.LandmarkAdapter;
import jp.draralor.kikaku.jorudanstyle.activity.landmark.LandmarkData;
import jp.draralor.kikaku.jorudanstyle.activity.landmark.LandmarkDetailActivity;
import jp.draralor.kikaku.jorudanstyle.activity.myspot.MYSPOT_TYPE;
import jp.draralor.kikaku.jorudanstyle.common.CommonActivity;
import jp.draralor.kikaku.jorudanstyle.common.CommonUtil;
import jp.draralor.kikaku.jorudanstyle.common.LogManager;
import jp.draralor.kikaku.jorudanstyle.common.UI.JDSProgressDialog;
import jp.draralor.kikaku.jorudanstyle.common.analytics.JDSTrackingManager;

/**
 * マイスポットActivity
 */
public class MyspotActivity2 extends CommonActivity {

	/**
	 * Current tab; it stays Unknown when both lists are empty, and while it is Unknown, Update
	 * draws nothing.
	 */
	private Type mType;

	/**
	 * Order matters: the intent extra under BUNDLE_KEY_TYPE is read as an ordinal, so 0 is
	 * Landmark, 1 is Place and 2 is Unknown.
	 */
	public enum Type {
		Landmark,
		Place,
		Unknown,
	}
	
	@Override
	@SuppressLint("MissingSuperCall")
	protected void onCreate(Bundle savedInstanceState) {
		// Calls CommonActivity's overload that takes a layout id instead of the plain
		// super.onCreate(Bundle), which is why the MissingSuperCall lint check is suppressed.
		super.onCreate(savedInstanceState, R.layout.activity_myspot2);
		initLocationService();
		Init();
	}

	@Override
	protected void onStart() {
		super.onStart();
		JDSTrackingManager.getInstance().sendScreenName("マイスポット");
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}

	private void Init() {
		mType = Type.Unknown;
		// The list stays hidden until a tab has been chosen and an adapter has been set.
		findViewById(R.id.listview).setVisibility(View.GONE);
		DataUpdate();
	}

	/**
	 * iIndex is -1 for a fresh build (first load or tab switch) and the removed row's index after
	 * a deletion; the list methods use it to choose between an empty-list toast and restoring the
	 * selection.
	 */
	private void Update(int iIndex) {
		if (mType == Type.Landmark) {
			ListUpdateLandmark(iIndex);
		} else if (mType == Type.Place) {
			ListUpdatePlace(iIndex);
		}
	}

	private void DataUpdate() {
		if (JDSMySpotLandmarkDataManager.getInstance().UpdateIsNeed()) {
			// Runs the landmark store update on AsyncTask's thread pool rather than the serial
			// default executor; the progress dialog is created and shown on the UI thread before
			// the work and dismissed afterwards, then DataUpdateComplete runs on the UI thread.
			// The Boolean result is always true and is not read.
			AsyncTask<Void, Void, Boolean> task = new AsyncTask<Void, Void, Boolean>() {
				JDSProgressDialog dialog;

				@Override
				protected void onPreExecute() {
					dialog = new JDSProgressDialog(MyspotActivity2.this, false);
					dialog.show();
				}

				@Override
				protected Boolean doInBackground(Void... params) {
					JDSMySpotLandmarkDataManager.getInstance().Update(MyspotActivity2.this);
					return true;
				}

				@Override
				protected void onPostExecute(Boolean res) {
					dialog.dismissIfNeed();
					DataUpdateComplete();
				}
			};
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
		} else {
			// No update is needed, so the stored data is used at once.
			DataUpdateComplete();
		}
	}

	private void DataUpdateComplete() {
		// Extras are read first so that a valid type and index from the intent can override the
		// default tab chosen below.
		BundleInit();

		ArrayList<JDSMySpotData> landmarkItems = JDSMySpotDataManager.getInstance().Data(getApplicationContext(), MYSPOT_TYPE.MYSPOT_TYPE_LANDMARK);
		ArrayList<JDSMySpotData> placeItems = JDSMySpotDataManager.getInstance().Data(getApplicationContext(), MYSPOT_TYPE.MYSPOT_TYPE_PLACE);
		// The landmark tab wins when both kinds have items; emptiness is checked on
		// JDSMySpotDataManager's lists, while the landmark tab later displays
		// JDSMySpotLandmarkDataManager's data.
		if (!CommonUtil.isListEmpty(landmarkItems)) {
			mType = Type.Landmark;
		} else if (!CommonUtil.isListEmpty(placeItems)) {
			mType = Type.Place;
		} else {
			// With both lists empty, mType stays Unknown, so the button bar stays hidden and
			// ButtonAction below builds nothing.
			Toast.makeText(this, R.string.err_msg_no_contents, Toast.LENGTH_SHORT).show();
		}

		// The intent's type replaces the default even when that list is empty; the list method
		// then shows the no-contents toast because the first build passes -1.
		if (BundleIsValid()) {
			mType = mBundleType;
		}

		ButtonInit();
		ButtonAction(mType);
	}

	/**
	 * Extra keys that callers use to open a given tab and row; the type value is an int ordinal of
	 * Type.
	 */
	public static String BUNDLE_KEY_TYPE = "type";
	public static String BUNDLE_KEY_INDEX = "index";
	private Type mBundleType;
	private int mBundleIndex;
	/**
	 * The index is read only when the type key is present, so a type without an index leaves
	 * mBundleIndex at -1 and BundleIsValid rejects it. Example: type 1 with index 3 opens the
	 * place tab at row 3. A type value outside 0..2 makes values()[i] throw.
	 */
	private void BundleInit() {
		mBundleType = Type.Unknown;
		mBundleIndex = -1;
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			if (bundle.containsKey(BUNDLE_KEY_TYPE)) {
				int i = bundle.getInt(BUNDLE_KEY_TYPE);
				mBundleType = Type.values()[i];
				if (bundle.containsKey(BUNDLE_KEY_INDEX)) {
					mBundleIndex = bundle.getInt(BUNDLE_KEY_INDEX);
					LogManager.d(String.format("TYPE[%d] NO[%d]", mBundleType.ordinal(), mBundleIndex));
				}
			}
		}
	}

	/**
	 * This also turns false once a list method has applied the index and reset it to -1.
	 */
	private boolean BundleIsValid() {
		return mBundleType != Type.Unknown && mBundleIndex >= 0;
	}

	/**
	 * The bar is hidden first and shown only when some tab has data; the click listeners are set
	 * on every call.
	 */
	private void ButtonInit() {
		findViewById(R.id.button_layout).setVisibility(View.GONE);
		if (mType != Type.Unknown) {
			findViewById(R.id.button_layout).setVisibility(View.VISIBLE);
		}

		findViewById(R.id.button_landmark).setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				ButtonAction(Type.Landmark);
			}
		});
		findViewById(R.id.button_place).setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				ButtonAction(Type.Place);
			}
		});
	}

	/**
	 * Unknown is ignored, leaving the selection states and the list untouched; otherwise the
	 * button states are synced and the list is rebuilt from scratch with index -1.
	 */
	private void ButtonAction(Type type) {
		if (type != Type.Unknown) {
			if (type == Type.Landmark) {
				findViewById(R.id.button_landmark).setSelected(true);
				findViewById(R.id.button_place).setSelected(false);
			} else if (type == Type.Place) {
				findViewById(R.id.button_landmark).setSelected(false);
				findViewById(R.id.button_place).setSelected(true);
			}
			mType = type;
			Update(-1);
		}
	}

	/**
	 * Fetches the landmark list again on every call, so each deletion or tab switch shows current
	 * data.
	 */
	private void ListUpdateLandmark(int iIndex) {
		final ArrayList<LandmarkData> array = JDSMySpotLandmarkDataManager.getInstance().Landmarks(getApplicationContext());
		if (CommonUtil.isListEmpty(array)) {
			findViewById(R.id.listview).setVisibility(View.GONE);
			// The toast appears only for a fresh build; after the last item is deleted (iIndex >=
			// 0) the list simply disappears.
			if (iIndex < 0) {
				Toast.makeText(this,R.string.err_msg_no_contents, Toast.LENGTH_SHORT).show();
			}
		} else {
			LandmarkAdapter adapter = new LandmarkAdapter(MyspotActivity2.this, 0, array, new LandmarkAdapter.OnMySpotDelete() {
				@Override
				public void OnDelete(final LandmarkData item) {
					final LandmarkData targetItem = item;
					// 削除確認ダイアログ表示
					AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(MyspotActivity2.this);
					alertDialogBuilder.setTitle(R.string.myspot_title);
					alertDialogBuilder.setMessage(R.string.msg_delete_myspotitem_confirm);
					alertDialogBuilder.setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							// 削除処理
							int iIndex = array.indexOf(targetItem);
							// The adapter's LandmarkData is mapped back by ItemId to the stored
							// JDSMySpotData record, which is what DataRemove receives.
							JDSMySpotData data = JDSMySpotDataManager.getInstance().ItemID2Data(getApplicationContext(), MYSPOT_TYPE.MYSPOT_TYPE_LANDMARK, targetItem.ItemId);
							JDSMySpotDataManager.getInstance().DataRemove(getApplicationContext(), MYSPOT_TYPE.MYSPOT_TYPE_LANDMARK, data);
							Update(iIndex);
						}
					});
					alertDialogBuilder.setNegativeButton(R.string.common_cancel, null);
					alertDialogBuilder.setCancelable(true);
					AlertDialog alertDialog = alertDialogBuilder.create();
					alertDialog.show();
				}
			});

			ListView listview = (ListView) findViewById(R.id.listview);
			listview.setVisibility(View.VISIBLE);
			listview.setAdapter(adapter);
			//when click item on list
			listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
					// arg2 indexes array directly because the adapter was built from this same
					// list.
					LandmarkData ld = array.get(arg2);
					//start detail activity
					Intent intent = new Intent(MyspotActivity2.this, LandmarkDetailActivity.class);
					intent.putExtra("ITEM_ID", ld.ItemId);
					// The flag is passed as the string "true", not as a boolean extra.
					intent.putExtra("MYSPOT_ITEM", "true");
					startActivity(intent);
					overridePendingTransition(R.animator.slide_in_right,R.animator.slide_out_left);

				}
			});

			// A row named by the intent is applied once: it is skipped if it lies past the end,
			// and is then cleared so that later rebuilds use the deletion branch.
			if (BundleIsValid() && mBundleType == Type.Landmark) {
				if (mBundleIndex < listview.getCount()) {
					listview.setSelection(mBundleIndex);
				}
				mBundleIndex = -1;
			} else if (iIndex >= 0) {
				// Keeps the selection in range after a removal: deleting row 4 of 5 leaves 4 rows,
				// and bounds 0 and 3 bring the selection to row 3.
				int iNewIndex = CommonUtil.clampInt(iIndex, 0, listview.getCount() -1);
				listview.setSelection(iNewIndex);
			}
		}
	}

	private void ListUpdatePlace(int iIndex) {

		// Places show the stored JDSMySpotData records directly, so the deleted item goes straight
		// to DataRemove without the ItemId lookup that the landmark list needs.
		final ArrayList<JDSMySpotData> array = JDSMySpotDataManager.getInstance().Data(getApplicationContext(), MYSPOT_TYPE.MYSPOT_TYPE_PLACE);
		if (CommonUtil.isListEmpty(array)) {
			findViewById(R.id.listview).setVisibility(View.GONE);
			if (iIndex < 0) {
				Toast.makeText(this, R.string.err_msg_no_contents, Toast.LENGTH_SHORT).show();
			}
		} else {
			JDSMySpotPlaceAdapter adapter = new JDSMySpotPlaceAdapter(MyspotActivity2.this, 0, array, new JDSMySpotPlaceAdapter.OnMySpotDelete() {
				@Override
				public void OnDelete(final JDSMySpotData item) {
					final JDSMySpotData targetItem = item;

					// 削除確認ダイアログ表示
					AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(MyspotActivity2.this);
					alertDialogBuilder.setTitle(R.string.myspot_title);
					alertDialogBuilder.setMessage(R.string.msg_delete_myspotitem_confirm);
					alertDialogBuilder.setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							// 削除処理
							int iIndex = array.indexOf(targetItem);
							JDSMySpotDataManager.getInstance().DataRemove(getApplicationContext(), MYSPOT_TYPE.MYSPOT_TYPE_PLACE, targetItem);
							Update(iIndex);
						}
					});
					alertDialogBuilder.setNegativeButton(R.string.common_cancel, null);
					alertDialogBuilder.setCancelable(true);
					AlertDialog alertDialog = alertDialogBuilder.create();
					alertDialog.show();
				}
			});

			ListView listview = (ListView) findViewById(R.id.listview);
			listview.setVisibility(View.VISIBLE);
			listview.setAdapter(adapter);
			// Same one-shot intent selection and post-deletion selection as the landmark list.
			if (BundleIsValid() && mBundleType == Type.Place) {
				if (mBundleIndex < listview.getCount()) {
					listview.setSelection(mBundleIndex);
				}
				mBundleIndex = -1;
			} else if (iIndex >= 0) {
				int iNewIndex = CommonUtil.clampInt(iIndex, 0, listview.getCount() -1);
				listview.setSelection(iNewIndex);
			}
		}
	}

}
