/*
 * Shows the launch layout without a title bar, then one second later starts the activity whose
 * class name is read from the class_launcher string resource. The launch is skipped if this screen
 * is already finishing.
 */
package jp.draralor.kikaku.jorudanstyle.activity.launch;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.view.Window;

import jp.draralor.kikaku.jorudanstyle.R;
import jp.draralor.kikaku.jorudanstyle.common.CommonUtil;
import jp.draralor.kikaku.jorudanstyle.common.LogManager;

public class LaunchActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		LogManager.d("");

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_launch);

		// The target class is resolved by name at run time, so the destination is set by a
		// resource string rather than by a fixed class reference.
		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				LogManager.d("");
				// ルート用アクティビティ起動
				Intent intent = new Intent(getApplicationContext(), CommonUtil.getClassFromName( getApplicationContext().getString(R.string.class_launcher) ));
				// フラグ FLAG_ACTIVITY_CLEAR_TOP でバックスタックを削除
				// Intent.FLAG_ACTIVITY_SINGLE_TOP で起動中のアクティビティを再利用
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

				// This check is the only thing that stops the launch, because nothing removes the
				// posted callback when the activity finishes.
				if (!isFinishing()) {	// このActivityがfinishしていた場合にはスキップする（バックボタンでこのActivityを終了した場合など）
					startActivity(intent);
				}
			}
		};
		// The Handler is created on the main thread, so run executes there after a delay of 1000
		// ms.
		new Handler().postDelayed(runnable, 1000);
	}
}
