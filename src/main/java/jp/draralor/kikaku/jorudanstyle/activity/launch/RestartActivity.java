package jp.draralor.kikaku.jorudanstyle.activity.launch;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Process;

/**
 * Restarts the app: ends the process that asked for the restart, then opens the launcher
 * activity in a fresh process. It has no screen of its own. The manifest must run it in its own
 * process (android:process=":restart"), so that it outlives the process it ends.
 */
public class RestartActivity extends Activity {

	private static final String EXTRA_MAIN_PID = "RestartActivity.main_pid";

	/**
	 * Intent that restarts the app when started from the calling process.
	 */
	public static Intent createIntent(Context context) {
		Intent intent = new Intent(context, RestartActivity.class);
		// Started from the application context, so it needs its own task.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra(EXTRA_MAIN_PID, Process.myPid());
		return intent;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The app's process is ended first, so the launcher below starts with freshly read
		// settings.
		int mainPid = getIntent().getIntExtra(EXTRA_MAIN_PID, -1);
		if (mainPid != -1 && mainPid != Process.myPid()) {
			Process.killProcess(mainPid);
		}

		Intent intent = getPackageManager().getLaunchIntentForPackage(getPackageName());
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		startActivity(intent);

		finish();
		// This process is only for the restart.
		Process.killProcess(Process.myPid());
	}
}
