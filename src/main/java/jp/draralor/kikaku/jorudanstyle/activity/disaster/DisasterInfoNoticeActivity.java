/*
 * Shows a notice screen with one button that opens DisasterInfoActivity, and reports a fixed
 * screen name to analytics each time the screen starts.
 */
package jp.draralor.kikaku.jorudanstyle.activity.disaster;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import jp.draralor.kikaku.jorudanstyle.R;
import jp.draralor.kikaku.jorudanstyle.common.CommonActivity;
import jp.draralor.kikaku.jorudanstyle.common.analytics.JDSTrackingManager;

public class DisasterInfoNoticeActivity extends CommonActivity {

	@SuppressLint("MissingSuperCall")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, R.layout.activity_disaster_info_notice);
	 
		Button button = (Button)findViewById(R.id.button);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = null;
				intent = new Intent(DisasterInfoNoticeActivity.this, DisasterInfoActivity.class);
				startActivity(intent);
				// The new screen slides in from the right while this one slides out to the left.
				// This activity is not finished, so Back returns to the notice.
				overridePendingTransition(R.animator.slide_in_right, R.animator.slide_out_left);
			}
		});
	}

	@Override
	protected void onStart() {
		super.onStart();
		JDSTrackingManager.getInstance().sendScreenName("\u707d\u5bb3\u60c5\u5831\u6ce8\u610f\u4e8b\u9805");
	}
}
