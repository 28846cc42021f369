/*
 * Shows the areas belonging to one area group, identified by the GROUP_AREACODE extra of the
 * launching intent, with the group's name as the screen title. Tapping an area stores it as the
 * current setting through JDSAreaChangeDataManager and shows a confirmation toast. It then opens
 * the weather screen when the TYPE extra is true, or the main screen otherwise. mAreas holds the
 * shown list so the click handler can turn a row position into an area.
 */
package jp.lg.nagano.pref.naganonavi.areachange;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.List;

import jp.draralor.kikaku.jorudanstyle.activity.top.MainActivity;
import jp.draralor.kikaku.jorudanstyle.common.CommonActivity;
import jp.draralor.kikaku.jorudanstyle.common.CommonUtil;
import jp.draralor.kikaku.jorudanstyle.common.LogManager;
import jp.draralor.kikaku.jorudanstyle.common.StringUtil;
import jp.draralor.kikaku.jorudanstyle.common.analytics.JDSTrackingManager;
import jp.draralor.kikaku.jorudanstyle.common.areachange.JDSAreaChangeData;
import jp.draralor.kikaku.jorudanstyle.common.areachange.JDSAreaChangeDataManager;
import jp.draralor.kikaku.jorudanstyle.common.areachange.JDSAreaChangeGroupData;
import jp.draralor.kikaku.jorudanstyle.common.bundle.JDSBundleUtil;
import jp.lg.nagano.pref.naganonavi.R;
import jp.lg.nagano.pref.naganonavi.weather.APPWeatherActivity;

/**
 * エリア切替詳細アクティビティ
 *
 */
public class AreaChangeDetailActivity extends CommonActivity {

	/** 該当するグループ内のエリア情報のリスト */
	List<JDSAreaChangeData> mAreas;

	/**
	 * 生成
	 * 
	 * @param savedInstanceState 保存されているインスタンス状態
	 */
	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		// 基底クラスの処理を呼び出し
		super.onCreate(savedInstanceState, R.layout.activity_areachange_detail);

		update();
	}

	/**
	 * インテントを受け取る
	 * 
	 * @param intent インテント
	 */
	@Override
	protected void onNewIntent(final Intent intent) {
		// update reads its extras from getIntent(), not from the intent passed in here.
		update();
	}

	/**
	 * 開始
	 */
	@Override
	protected void onStart() {
		super.onStart();

		// AnalyticsでScreen名を送信
		JDSTrackingManager.getInstance().sendScreenName("エリア切替詳細");
	}

	/**
	 * アップデート
	 */
	void update() {
		// エリアコード
		final String groupAreaCode = JDSBundleUtil.getString(getIntent().getExtras(), "GROUP_AREACODE");

		// エリアコードが存在しない場合は処理しない
		if (StringUtil.isEmpty(groupAreaCode)) {
			// Without a group code nothing is looked up, so the title and list keep whatever the
			// layout defines.
			LogManager.e("group area code is empty.");
			return;
		}

		// グループを求める
		final JDSAreaChangeGroupData groupData = JDSAreaChangeDataManager.getInstance().groupByAreaCode(groupAreaCode);

		// タイトル
		final TextView title = (TextView) findViewById(R.id.textview_title);
		// The group record is found from the code, and its name is shown in the current request
		// language.
		title.setText(groupData.mNameMap.get(CommonUtil.getRequestLanguageId()));

		// エリアグループに属するエリア情報のリストを作成
		mAreas = JDSAreaChangeDataManager.getInstance().areaByAreaCode(groupAreaCode);

		// リストビューのアダプター作成
		final AreaChangeDetailAdapter adapter = new AreaChangeDetailAdapter(this, 0, mAreas);

		// リストビューのセットアップ
		final ListView listView = (ListView) findViewById(R.id.listview);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {

				// Positions match mAreas because the adapter above was built on the same list.
				final JDSAreaChangeData item = mAreas.get(position);

				// AppSettingの該当箇所を更新
				JDSAreaChangeDataManager.getInstance().AppSettingUpdate(getApplicationContext(),
						item.mNameMap.get(CommonUtil.LANGID_JP));

				// 設定完了のTOASTを表示
				final String message = "\"" + item.mNameMap.get(CommonUtil.getRequestLanguageId()) + "\" "
						+ getString(R.string.msg_areaset);
				// The setting is stored under the area's Japanese name whatever the display
				// language, while the toast uses the display-language name; for a name N the text
				// is "N" followed by a space and msg_areaset.
				Toast.makeText(AreaChangeDetailActivity.this, message, Toast.LENGTH_SHORT).show();

				// TYPE is read again from this screen's launching intent, where the group list put
				// it, and decides the next screen.
				final boolean type = JDSBundleUtil.getBoolean(getIntent().getExtras(), "TYPE");
				if (type) {
					startActivity(APPWeatherActivity.class, false);
				} else {
					startActivity(MainActivity.class, false);
				}
			}
		});
	}

}
