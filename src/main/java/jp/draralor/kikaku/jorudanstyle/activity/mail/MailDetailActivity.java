/*
 * Shows the title and body of one mail whose id arrives in the "ITEM_ID" intent extra. onCreate
 * clears both text views and checks the extra. UpdateData then runs MailDataLoader.doLoad on a
 * pool thread behind a progress dialog. Back on the main thread, applayInfoData either fills the
 * views or shows a toast. The result travels through the mItems field, not through the task's
 * return value.
 */
package jp.draralor.kikaku.jorudanstyle.activity.mail;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.TextView;
import android.widget.Toast;

import java.util.List;

import jp.draralor.kikaku.jorudanstyle.R;
import jp.draralor.kikaku.jorudanstyle.common.CommonActivity;
import jp.draralor.kikaku.jorudanstyle.common.UI.JDSProgressDialog;
import jp.draralor.kikaku.jorudanstyle.common.analytics.JDSTrackingManager;

public class MailDetailActivity extends CommonActivity {

	private MailDataLoader mMailDataLoader;
	/**
	 * Written on the background thread and read in onPostExecute. Null means the fetch or parse
	 * failed, and an empty list means no contents.
	 */
	private List<MailData> mItems;


	@SuppressLint("MissingSuperCall")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, R.layout.activity_mail_detail);

		mMailDataLoader = new MailDataLoader();

		((TextView)findViewById(R.id.MailDetailTitle)).setText("");
		((TextView)findViewById(R.id.MailDetailMsg)).setText("");

		Bundle b = getIntent().getExtras();
		// Without extras, or without the ITEM_ID key, the screen closes. The return keeps
		// UpdateData from running with no id.
		if (b == null) {
			finish();
			return;
		}
		if (b.containsKey("ITEM_ID")) {
			mMailDataLoader.setItemId(b.getString("ITEM_ID"));
		} else {
			finish();
			return;
		}


		UpdateData();
	}

	@Override
	protected void onStart() {
		super.onStart();

		JDSTrackingManager.getInstance().sendScreenName("防災メール詳細");
	}

	@SuppressLint("NewApi")
	void UpdateData()
	{
		AsyncTask <Void, Void, Boolean> asynctask = new AsyncTask<Void, Void, Boolean>() {
			JDSProgressDialog dialog;


			// (2)バックグラウンド処理を実装
			@Override
			protected Boolean doInBackground( Void... params ) {

				mItems = mMailDataLoader.doLoad(getApplicationContext());

				// The return value is unused, because onPostExecute reads mItems instead.
				return null;
			}

			// (1)doInBackgroundメソッドの前処理
			@Override
			protected void onPreExecute() {
				dialog = new JDSProgressDialog(MailDetailActivity.this, true);
				dialog.show();
			}

			// (3)バックグラウンド処理の後処理
			@Override
			protected void onPostExecute( Boolean result ) {

				// ダイアログ終了
				try {
					// The views are filled only while the dialog is still showing; otherwise the
					// loaded data is dropped. Any exception here, including from dismiss, is
					// swallowed.
					if (dialog.isShowing()) {
						applayInfoData();
					}
					dialog.dismiss();
				} catch( Exception e ) {
				}
			}
		};

		// Runs on the shared thread pool, so it does not wait behind other AsyncTasks on the
		// default serial executor.
		asynctask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	void applayInfoData()
	{
		if (mItems == null) {
			Toast.makeText(this, R.string.err_msg_network_error, Toast.LENGTH_SHORT).show();
		} else if( mItems.size() == 0 ){
			Toast.makeText(this, R.string.err_msg_no_contents, Toast.LENGTH_SHORT).show();
		}else {

			// Only the first element is used; doLoad puts at most one item in the list.
			MailData data = mItems.get(0);

			TextView tv = (TextView)findViewById(R.id.MailDetailTitle);
			tv.setText( data.Title );

			tv = (TextView)findViewById(R.id.MailDetailMsg);
			tv.setText( data.MainText );

		}
	}

}
