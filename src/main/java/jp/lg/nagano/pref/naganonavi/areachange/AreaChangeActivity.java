/*
 * Shows the list of area groups and, when a row is tapped, opens the detail screen for that group.
 * It passes the group's area code as GROUP_AREACODE and forwards the TYPE flag from its own
 * launching intent, so the detail screen can choose where to go after an area is picked. The group
 * list is fetched from the shared JDSAreaChangeDataManager instance each time update runs, and
 * mGroups is kept so the click handler can map a row position back to its group.
 */
package jp.lg.nagano.pref.naganonavi.areachange;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.List;

import jp.draralor.kikaku.jorudanstyle.common.CommonActivity;
import jp.draralor.kikaku.jorudanstyle.common.analytics.JDSTrackingManager;
import jp.draralor.kikaku.jorudanstyle.common.areachange.JDSAreaChangeDataManager;
import jp.draralor.kikaku.jorudanstyle.common.areachange.JDSAreaChangeGroupData;
import jp.draralor.kikaku.jorudanstyle.common.bundle.JDSBundleUtil;
import jp.lg.nagano.pref.naganonavi.R;

/**
 * エリア切替トップアクティビティ
 *
 */
public class AreaChangeActivity extends CommonActivity {

	/** エリアグループ情報のリスト */
	List<JDSAreaChangeGroupData> mGroups;

	/**
	 * 生成
	 * 
	 * @param savedInstanceState 保存されているインスタンス状態
	 */
	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, R.layout.activity_areachange);

		onNewIntent(getIntent());
		update();
	}

	/**
	 * インテントを受け取る
	 * 
	 * @param intent インテント
	 */
	@Override
	protected void onNewIntent(final Intent intent) {
		// The passed intent is not read; the list is rebuilt from the manager's current groups.
		update();
	}

	/**
	 * 開始
	 */
	@Override
	protected void onStart() {
		super.onStart();

		// AnalyticsでScreen名を送信
		JDSTrackingManager.getInstance().sendScreenName("エリア切替TOP");
	}

	/**
	 * アップデート
	 */
	void update() {
		// エリアグループ定義データのリストを作成
		mGroups = JDSAreaChangeDataManager.getInstance().groups();

		final AreaChangeAdapter adapter = new AreaChangeAdapter(this, 0, mGroups);

		final ListView listView = (ListView) findViewById(R.id.listview);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
				// The row position indexes mGroups directly, which lines up because the adapter
				// was built on this same list.
				final JDSAreaChangeGroupData item = mGroups.get(position);

				// インテント
				final Intent intent = new Intent(AreaChangeActivity.this, AreaChangeDetailActivity.class);
				intent.putExtra("GROUP_AREACODE", item.mAreaCode);
				// TYPE comes from the intent that opened this screen, not from the tapped row, so
				// every group opened from here carries the same flag.
				final boolean type = JDSBundleUtil.getBoolean(getIntent().getExtras(), "TYPE");
				intent.putExtra("TYPE", type);
				// インテント開始
				startActivity(intent);
				// Slides the detail screen in from the right while this one leaves to the left.
				overridePendingTransition(R.animator.slide_in_right, R.animator.slide_out_left);
			}
		});
	}

}
