/*
 * Shows the contents of one special group. It needs the "GROUP_ID" extra, and without it the
 * activity finishes before loading anything. Two loaders share that id: one uses it as a group id
 * to fetch the content rows, the other uses it as an item id to fetch the group's own header
 * record. Both run one after the other in a single background task. The first header element then
 * supplies the logo, the title and description block, and the tracking parameters. Tracking is
 * sent after the load and again on later starts once the header is present.
 */
package jp.draralor.kikaku.jorudanstyle.activity.special;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import jp.draralor.kikaku.jorudanstyle.R;
import jp.draralor.kikaku.jorudanstyle.common.CommonActivity;
import jp.draralor.kikaku.jorudanstyle.common.CommonUtil;
import jp.draralor.kikaku.jorudanstyle.common.StringUtil;
import jp.draralor.kikaku.jorudanstyle.common.UI.JDSProgressDialog;
import jp.draralor.kikaku.jorudanstyle.common.analytics.JDSTrackingManager;
import jp.draralor.kikaku.jorudanstyle.common.cache.JDSImageManager;
import jp.draralor.kikaku.jorudanstyle.common.cache.JDSImageManagerListener;

public class SpecialListActivity extends CommonActivity {
	private List<SpecialData> mSpecialItems;
	/**
	 * This is the group's own record, loaded by item id. Only element 0 is ever read.
	 */
	private List<SpecialData> mSpecialItemsHeader;
	private SpecialDataLoader mSpecialDataLoader;
	/**
	 * A separate loader is needed because the header is selected by item id while the content rows
	 * are selected by group id.
	 */
	private SpecialDataLoader mSpecialDataLoaderForHeader;

	@SuppressLint("MissingSuperCall")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState, R.layout.activity_special_list);
	    mSpecialDataLoader = new SpecialDataLoader();
	    mSpecialDataLoaderForHeader = new SpecialDataLoader();

	    Bundle extras = getIntent().getExtras();
        if ( extras != null && extras.containsKey("GROUP_ID") ) {
        	String groupId = extras.getString("GROUP_ID");
        	mSpecialDataLoader.setGroupId(groupId);
        	// The group id is reused as the item id, so the header request returns the group's own
        	// entry.
        	mSpecialDataLoaderForHeader.setItemId(groupId);
        	DataLoad();
        }
        else {
        	finish();
        }
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// On the first start this list is still the empty list set in DataLoad, so nothing is sent
		// here and DataLoadComplete sends the first screen name instead.
		if (!CommonUtil.isListEmpty(mSpecialItemsHeader)){
			SpecialData data = mSpecialItemsHeader.get(0);
			ArrayList<String> list = new ArrayList<String>(Arrays.asList(data.ItemId, data.Title));
			JDSTrackingManager.getInstance().sendScreenName("スペシャルコンテンツ一覧", list);
		}
	}
	
	//スペシャルコンテンツ一覧データロード
	@SuppressLint("NewApi")
	private void DataLoad(){
		// Both lists start empty so that onStart treats them as not loaded until the background
		// task replaces them.
		mSpecialItems = new ArrayList<SpecialData>();
		mSpecialItemsHeader = new ArrayList<SpecialData>();
		AsyncTask<Void, Void, String> task = new AsyncTask<Void, Void, String>() {
			JDSProgressDialog dialog;

		    @Override
		    protected void onPreExecute() {
		        dialog = new JDSProgressDialog(SpecialListActivity.this, true);
		        dialog.show();
		    }

		    @Override
		    protected String doInBackground(Void... params) {
		        // The two requests run one after the other on the same worker thread, and either
		        // may come back null.
		        mSpecialItems = mSpecialDataLoader.doLoadSpecial(getApplicationContext());
		        mSpecialItemsHeader = mSpecialDataLoaderForHeader.doLoadSpecial(getApplicationContext());
		        return null;
		    }

		    @Override
		    protected void onPostExecute(String result) {
		        try {
		            if (dialog.isShowing()) {
			        	DataLoadComplete();
		            }
		            dialog.dismissIfNeed();
		        }catch(Exception e) {
		            e.printStackTrace();
		            // dismissIfNeed is also called in the catch block, so the dialog closes even
		            // when building the screen throws.
		            dialog.dismissIfNeed();
		        }
		    }
		};

		// This uses the default executor, unlike the group list, so it runs serially with other
		// AsyncTasks started this way.
		task.execute();
	}
	
	private void DataLoadComplete(){
		// A null from either request shows the network error. An empty content list is still
		// shown, as an empty list with no message.
		if (mSpecialItems == null || mSpecialItemsHeader == null){
			Toast.makeText(this, R.string.err_msg_network_error, Toast.LENGTH_SHORT).show();
		}
		else{
			//構成リストに表示生成
			SpecialAdapter adapter = new SpecialAdapter(this, 0, mSpecialItems);
			ListView listView = (ListView)findViewById(R.id.special_list_view);
			listView.setAdapter(adapter);
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
	            @Override
				public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id){
					// The position indexes mSpecialItems, which is the same list the adapter was
					// built from.
					SpecialData data = mSpecialItems.get(position);
					Intent intent = new Intent(SpecialListActivity.this, SpecialDetailActivity.class);
					intent.putExtra("ITEM_ID", data.ItemId);
					startActivityOneshotIfNeed(intent);
					overridePendingTransition(R.animator.slide_in_right, R.animator.slide_out_left);
	            }
	        });

			if (!CommonUtil.isListEmpty(mSpecialItemsHeader) && mSpecialItemsHeader.get(0).LogoImageUrl != null){
				final ImageView iv = (ImageView)findViewById(R.id.SpecialTitleImageView);
				// The logo is requested at high size. A null bitmap is ignored, so the layout's
				// default image stays in place.
				String imageURL = JDSImageManager.URLAddSizeParam(mSpecialItemsHeader.get(0).LogoImageUrl, JDSImageManager.SIZE_HIGH);
				JDSImageManager.getInstance().LoadAsync(imageURL, new JDSImageManagerListener(){
					@Override
					public void OnLoadFinished(Bitmap bitmap) {
						if (bitmap != null){
							iv.setImageBitmap(bitmap);
						}
					}
				});
			}
			
			// The title and description block is shown only when MainText is non-empty, so a title
			// alone is never displayed.
			if(!CommonUtil.isListEmpty(mSpecialItemsHeader) && !StringUtil.isEmpty(mSpecialItemsHeader.get(0).MainText)){
				findViewById(R.id.layout_text).setVisibility(View.VISIBLE);
				TextView titleView = (TextView)findViewById(R.id.title);
				TextView descView = (TextView)findViewById(R.id.desc);
				titleView.setText(mSpecialItemsHeader.get(0).Title);
				descView.setText(mSpecialItemsHeader.get(0).MainText);
			}

			if (!CommonUtil.isListEmpty(mSpecialItemsHeader)){
				SpecialData data = mSpecialItemsHeader.get(0);
				ArrayList<String> list = new ArrayList<String>(Arrays.asList(data.ItemId, data.Title));
				// This sends the first screen name for this visit, because onStart ran before the
				// header had loaded.
				JDSTrackingManager.getInstance().sendScreenName("スペシャルコンテンツ一覧", list);
			}

			// The height is recalculated after the adapter is set, so it uses the loaded row
			// count.
			CommonUtil.updateListViewHeight(listView, adapter);
		}
	}
}
