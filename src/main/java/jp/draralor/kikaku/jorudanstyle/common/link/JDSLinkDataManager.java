/*
 * Holds one shared copy of the link data and refreshes it on a background thread. update starts a
 * load unless link data is disabled in the build config or a load is already Processing. The task
 * sets Processing before loading and sets Complete after storing the result on the main thread.
 * waitUpdateProcess blocks its caller until the state leaves Processing or about ten seconds pass.
 * header and elements read the last stored data and return null while none is stored.
 */
package jp.draralor.kikaku.jorudanstyle.common.link;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;

import java.util.ArrayList;

import jp.draralor.kikaku.jorudanstyle.common.CommonUtil.State;
import jp.draralor.kikaku.jorudanstyle.common.JDSBuildConfig;
import jp.draralor.kikaku.jorudanstyle.common.LogManager;

public class JDSLinkDataManager {
	public static JDSLinkDataManager getInstance() {
		return ourInstance;
	}
	private static JDSLinkDataManager ourInstance = new JDSLinkDataManager();

	/**
	 * Guards mState, which a waiting thread polls while the main thread writes it.
	 */
	private Object mLockForState = new Object();
	private State mState;

	private JDSLinkData mLinkData;

	private JDSLinkDataManager() {
		mState = State.None;
		mLinkData = null;
	}

	private State State() {
		synchronized (mLockForState) {
			return mState;
		}
	}

	private void StateSet(State state) {
		synchronized (mLockForState) {
			mState = state;
		}
	}

	/** 最新の情報にアップデートする(非同期) */
	public void update(final Context context) {
		if (JDSBuildConfig.isEnableLinkData() == false)            return;
		// Skips a new load while one is running; the check and the switch to Processing in
		// onPreExecute are separate steps.
		if (this.State() == State.Processing)        return;
		updateOnBackground(context);
	}

	@SuppressLint("NewApi")
	private void updateOnBackground(final Context context) {
		AsyncTask<Void, Void, JDSLinkData> mTask = new AsyncTask<Void, Void, JDSLinkData>() {
			@Override
			protected void onPreExecute() {
				LogManager.d("start");
				StateSet(State.Processing);
			}
	
			@Override
			protected JDSLinkData doInBackground(Void... params) {
				JDSLinkDataLoader loader = new JDSLinkDataLoader();
				JDSLinkData data = loader.load(context);
				return data;
			}
	
			@Override
			protected void onPostExecute(JDSLinkData result) {
				try {
					LogManager.d("end");
					// A failed load stores null over any earlier data and still reaches Complete,
					// so waiters stop.
					mLinkData = result;
					StateSet(State.Complete);
				}
				catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		mTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	/** 非同期処理待ち */
	public void waitUpdateProcess() {
		if( JDSBuildConfig.isEnableLinkData() == false )
			return;
		LogManager.d("start");
		final long TIME = 1;
		// With 1 ms sleeps this allows about 10000 polls, roughly ten seconds plus sleep overhead,
		// before the timeout.
		final int  CNTMAX = (10 * 1000) / (int)TIME;
		int cnt = 0;
		while (true) {
			try {
				Thread.sleep(TIME);
				if (cnt > CNTMAX) {
					LogManager.e("timeout.");
					break;
				}
				cnt++;

				// Also returns after one sleep when no load was ever started, since None is not
				// Processing.
				if (this.State() != State.Processing) {
					LogManager.i("process is finish.");
					break;
				}
			}
			catch (InterruptedException e) {
				// An interrupt is only logged, and polling continues.
				e.printStackTrace();
			}
		}
		LogManager.d("end");
	}

	public JDSLinkDataHeader header() {
		return mLinkData == null ? null : mLinkData.mHeader;
	}

	public ArrayList<JDSLinkDataElement> elements(String itemID) {
		return mLinkData == null ? null : mLinkData.mElementMap.get(itemID);
	}
}
