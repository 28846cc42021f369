/*
 * Lists mail items fetched by MailDataLoader.doLoadList and opens MailDetailActivity for a tapped
 * row, passing that item's id as "ITEM_ID". loadDataOnBackground loads the items on a pool thread
 * behind a progress dialog. loadDataFinishOnMainThread then picks between a network-error toast
 * (null), a no-contents toast (empty) and filling the ListView. The inner adapter renders each
 * row's received date and time and its title.
 */
package jp.draralor.kikaku.jorudanstyle.activity.mail;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.List;

import jp.draralor.kikaku.jorudanstyle.R;
import jp.draralor.kikaku.jorudanstyle.common.CalendarUtil;
import jp.draralor.kikaku.jorudanstyle.common.CommonActivity;
import jp.draralor.kikaku.jorudanstyle.common.UI.JDSProgressDialog;
import jp.draralor.kikaku.jorudanstyle.common.analytics.JDSTrackingManager;

public class MailListActivity extends CommonActivity {

	/**
	 * Replaced wholesale from the background thread and may become null on failure. The click
	 * listener indexes into this same list.
	 */
	private List<MailData> mItems;

	@SuppressLint("MissingSuperCall")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, R.layout.activity_mail_list);

		loadDataOnBackground();

	}

	@Override
	protected void onStart() {
		super.onStart();
		JDSTrackingManager.getInstance().sendScreenName("防災メール一覧");
	}

	// バックグラウンドでデータをロード
	@SuppressLint("NewApi")
	public void loadDataOnBackground() {

		// Reset before each load, but doInBackground overwrites it with the loader's result, which
		// may be null.
		mItems = new ArrayList<MailData>();

		AsyncTask <Void, Void, Boolean> asynctask = new AsyncTask<Void, Void, Boolean>() {
			JDSProgressDialog dialog;

			// (2)バックグラウンド処理を実装
			@Override
			protected Boolean doInBackground( Void... params ) {

				MailDataLoader loader = new MailDataLoader();
				mItems = loader.doLoadList(getApplicationContext());

				// The result is always true and is ignored in onPostExecute.
				return true;
			}

			// (1)doInBackgroundメソッドの前処理
			@Override
			protected void onPreExecute() {
				// ダイアログ表示
				dialog = new JDSProgressDialog(MailListActivity.this, true);
				dialog.show();
			}

			// (3)バックグラウンド処理の後処理
			@Override
			protected void onPostExecute( Boolean result ) {

				// ダイアログ終了
				try{
					// As in the detail screen, the list is built only if the dialog is still
					// showing. Exceptions are swallowed.
					if( dialog.isShowing() ) {
						loadDataFinishOnMainThread();
					}
					dialog.dismiss();
				} catch( Exception e ) {
				}
			}
		};

		// 非同期タスクの実行
		asynctask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	void loadDataFinishOnMainThread()
	{
		// エラー確認
		if (mItems == null) {
			Toast.makeText(this, R.string.err_msg_network_error, Toast.LENGTH_SHORT).show();
		} else if (mItems.size() == 0) {
			Toast.makeText(this, R.string.hazard_mail_nocontents, Toast.LENGTH_SHORT).show();
		} else {

			// リストビューに表示
			MailDataAdapter adapter = new MailDataAdapter(this, 0, mItems);
			ListView listView = (ListView)findViewById(R.id.listview);
			listView.setAdapter(adapter);


			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick( AdapterView<?> arg0, View arg1, int arg2, long arg3 ) {

					// arg2 is the row position. It indexes mItems directly because the adapter was
					// built over this same list object.
					MailData data = mItems.get(arg2);

					Intent intent = new Intent(MailListActivity.this, MailDetailActivity.class);
					intent.putExtra("ITEM_ID", data.ItemId);
					startActivity(intent);

					// Pairs the detail screen's entry with a slide-in-from-right and
					// slide-out-to-left animation.
					overridePendingTransition(R.animator.slide_in_right, R.animator.slide_out_left);
				}
			});
		}

	}


	/**
	 * The resource id passed in is 0 because getView inflates info_list_item itself, so
	 * ArrayAdapter's default view creation is never used.
	 */
	public class MailDataAdapter extends ArrayAdapter<MailData> {
		private LayoutInflater layoutInflater_;

		public MailDataAdapter( Context context, int textViewResourceId, List<MailData> objects ) {
			super(context, textViewResourceId, objects);
			layoutInflater_ = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public View getView( int position, View convertView, ViewGroup parent ) {
			MailData item = getItem(position);
			// 特に再利用するViewがない場合は生成する
			if (null == convertView) {
				// A new row is inflated only when no recycled view is offered; recycled rows are
				// overwritten field by field below.
				convertView = layoutInflater_.inflate(R.layout.info_list_item, null);
			}

			// 日付
			TextView textView = (TextView) convertView.findViewById(R.id.info_list_item_date);
			// The date is cleared when Received is null, so a recycled row does not keep the
			// previous item's date.
			if (item.Received != null) {
				String dateStr = CalendarUtil.string2(getContext(), item.Received);

				// The time part follows the device's 12- or 24-hour setting. It is joined to the
				// CalendarUtil date string with a single space.
				DateFormat dateFormat = android.text.format.DateFormat.getTimeFormat(MailListActivity.this);
				String timeStr = dateFormat.format(item.Received.getTime());
				textView.setText(dateStr + " " + timeStr);
			} else {
				textView.setText("");
			}

			// タイトル
			textView = (TextView) convertView.findViewById(R.id.info_list_item_title);
			textView.setText(item.Title);

			return convertView;
		}

	}

}
