/*
 * Shows the treasure list. On creation it starts a background load of treasure records under a
 * progress dialog, and wires a button that opens the treasure point screen. The loaded list
 * reaches the UI only through DataLoadComplete, which shows either an error toast, an empty-list
 * toast or the filled ListView. Tapping a row opens the detail screen for that row's item.
 */
package jp.draralor.kikaku.jorudanstyle.common.treasure.list;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import java.util.ArrayList;

import jp.draralor.kikaku.jorudanstyle.R;
import jp.draralor.kikaku.jorudanstyle.common.CommonActivity;
import jp.draralor.kikaku.jorudanstyle.common.CommonUtil;
import jp.draralor.kikaku.jorudanstyle.common.LogManager;
import jp.draralor.kikaku.jorudanstyle.common.UI.JDSProgressDialog;
import jp.draralor.kikaku.jorudanstyle.common.UI.JDSProgressDialogManager;
import jp.draralor.kikaku.jorudanstyle.common.async.JDSAsyncTask;
import jp.draralor.kikaku.jorudanstyle.common.async.JDSAsyncTaskManager;
import jp.draralor.kikaku.jorudanstyle.common.treasure.api.JDSTreasureDataLoader;
import jp.draralor.kikaku.jorudanstyle.common.treasure.data.JDSTreasureData;
import jp.draralor.kikaku.jorudanstyle.common.treasure.point.JDSTreasurePointActivity;

public class JDSTreasureListActivity extends CommonActivity {
	
	@Override
	@SuppressLint("MissingSuperCall")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, R.layout.activity_treasure_list, false); 
		
		// The load starts before the button is wired, and the list view has no adapter until
		// DataLoadComplete runs.
		DataLoad();
		
		UIInit();
	}

    @Override
    protected void onStart() {
        super.onStart();

    }
    
    private void UIInit(){
    	
    	View view = findViewById(R.id.button_point);
    	view.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View clickedView) {
				
				LogManager.d("");
				
				JDSTreasureListActivity.this.startActivity(JDSTreasureListActivity.this, JDSTreasurePointActivity.class, true);
			}
		});
    }
    
    
    @SuppressLint("NewApi")
	private void DataLoad(){
    	
    	JDSAsyncTask<Void, Void, Boolean> task = new JDSAsyncTask<Void, Void, Boolean>(ID()) {
    		
			private JDSProgressDialog dialog;
			private ArrayList<JDSTreasureData> array;
			
			@Override
			protected void onPreExecute() {
				
				// The dialog is keyed by the same ID() that keys the task itself.
				this.dialog = JDSProgressDialogManager.getInstance().dialog(JDSTreasureListActivity.this, JDSTreasureListActivity.this.ID(), false);
				this.dialog.show();
				
			}
			
			@Override
			protected Boolean doInBackground(Void... params) {
			
				JDSTreasureDataLoader loader = new JDSTreasureDataLoader();  
				
				// A null list is how a failed load reaches DataLoadComplete; the Boolean returned
				// below is always true and onPostExecute does not read it.
				array = loader.load(JDSTreasureListActivity.this, JDSTreasureDataLoader.Type.Get, null);
				
				return true;
			}
			
			@Override
			protected void onPostExecute(Boolean result) {
				
				// The dialog is dismissed before the result is handled, so the toasts and the list
				// appear without the dialog over them.
				JDSProgressDialogManager.getInstance().dismissIfNeed(this.dialog);
				
				JDSTreasureListActivity.this.DataLoadComplete(array);
			}
		};

    	JDSAsyncTaskManager.getInstance().add(task);
    	
    	task.exec();
    	
    }


	
	private void DataLoadComplete(final ArrayList<JDSTreasureData> array) {
		
		// Null and empty are handled apart: null gets the network error message, an empty list
		// gets the no-contents message, and only a non-empty list builds the adapter.
		if( array == null ){
			
			Toast.makeText(this, R.string.err_msg_network_error2, Toast.LENGTH_SHORT).show();
			
		}else if(CommonUtil.isListEmpty(array)){
			
			Toast.makeText(this, R.string.err_msg_no_contents, Toast.LENGTH_SHORT).show();	
			
		}else{
			
			JDSTreasureAdapter adapter = new JDSTreasureAdapter(this, 0, array);
	    	
	        ListView listview = (ListView)this.findViewById(R.id.listview);       
			listview.setAdapter(adapter);
			
			listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					
					if(!CommonUtil.isListEmpty(array)){
						
						// position indexes the same list that was given to the adapter, so row n
						// maps to array.get(n).
						JDSTreasureData data = array.get(position);
						
						Intent intent = new Intent(JDSTreasureListActivity.this, JDSTreasureDetailActivity.class);
						
						// Only the item ID is passed to the detail screen, under the key ITEM_ID.
						intent.putExtra("ITEM_ID"		, data.mItemID);
						
						startActivity(intent);
						// This is called right after startActivity so the new screen slides in
						// from the right while this one slides out to the left.
						overridePendingTransition( R.animator.slide_in_right, R.animator.slide_out_left); 
					}
				}
			});		
		}

	}
  
}
