/*
 * Fetches timetable ("diagram") data through Gateway on a background AsyncTask and hands it to a
 * listener as a list of DiagramDataTotal. loadAsync picks one of two loaders by APIType. Each
 * loader opens a session token, fixes the search time and calls the GET or POST gateway variant
 * according to the build target. The station search groups rows by getGroupName into one
 * DiagramDataTotal per group, sorting each group by departure and the groups by name. The line
 * search puts every row into a single DiagramDataTotal sorted by departure.
 */
package jp.draralor.kikaku.jorudanstyle.common.norikae.diagram;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import jp.draralor.kikaku.jorudanstyle.R;
import jp.draralor.kikaku.jorudanstyle.common.JDSBuildConfig;
import jp.draralor.kikaku.jorudanstyle.common.LogManager;
import jp.draralor.kikaku.jorudanstyle.common.UI.JDSProgressDialog;
import jp.draralor.kikaku.jorudanstyle.common.norikae.Gateway;

/**
 * Callers set mFromEkiName (and mToEkiName for line searches), and optionally mKeyTime and
 * listener, then call loadAsync. These fields are read from the background thread without
 * synchronization.
 */
public class DiagramDataLoader {
	// 時刻キー.
	public Calendar mKeyTime;
	// 現在時刻に足す分数.
	final int mKeyTimeOffsetMin = 5;
	// APIから取得した駅名1つに対するクロステーブルデータのリスト.
	public ArrayList<DiagramDataTotal> totalResultList;
	// APIのタイプを定義.
	public static enum APIType { GetDiagramForStation, GetDiagramSelectLines };
	// 駅/路線名.
	public String mFromEkiName;
	// スレッド処理が終わった時に呼ばれるリスナー.
	public OnLoadCompleteListener listener;
	// 到着駅/路線名.
	public String mToEkiName;
	// norikaeOpenで取得したトークン.
	private String mToken;

	// APIライセンス証ビルダーを使用しない場合....
	final String mLicenseCode = "";	// ｼｽﾃﾑｺｰﾄﾞ (ライセンス証と、ライセンス登録証を参照)
	final String mPassword = "";	// お客様ﾊﾟｽﾜｰﾄﾞ (↑と同上)
	final String mUserId = "";	// ﾕｰｻﾞID (SDKから払い出したユーザIDを入れてください)
	
	/**
	 * 既定のコンストラクタ.
	 */
	public DiagramDataLoader() {
		// Both start null, so a listener fired before any successful load receives a null list.
		this.totalResultList = null;
		this.listener = null;
	}
	
	/**
	 * 駅名検索タイプのクロステーブル.
	 * 駅名のクロステーブルを取得し、totalResultListに格納する.
	 */
	private boolean loadGetDiagramForStation(Context context) {

		// ゲートウェイオブジェクトをインスタンス化.
		Gateway gw = new Gateway();	

		// APIライセンス証ビルダーを使用しない場合....
		mToken = gw.norikaeOpen(context, context.getString(R.string.url_norikae_open), mPassword, mUserId, mLicenseCode);

		// A null token means no session was opened; the method returns before touching mKeyTime or
		// the earlier results.
		if (mToken == null) {
			LogManager.e("norikaeOpen() is null.");
			return false;
		}

		// mKeyTime is filled only when unset, so later loads on the same instance reuse it unless
		// the caller resets it. For example, a call at 10:00 searches from 10:05.
		if (mKeyTime == null) {
			// 現在の時刻に5分足す.
			mKeyTime = Calendar.getInstance();
			mKeyTime.add(Calendar.MINUTE, mKeyTimeOffsetMin);
		}
		Date keyDate = mKeyTime.getTime();

		// Earlier results are dropped here, so the null check further down always passes and a
		// fresh grouped list is built.
		if (this.totalResultList != null) {
			this.totalResultList.clear();
			this.totalResultList = null;
		}
		/*  今回追加される路線名リスト. */
		// 路線の系統.
		ArrayList<String> rosenAddList = new ArrayList<String>();
		// 路線名.
		ArrayList<String> linenameList = new ArrayList<String>();
		// 路線の名前.
		ArrayList<String> rosennnameList = new ArrayList<String>();
		// 行き先の名前.
		ArrayList<String> directionnnameList = new ArrayList<String>();
		List<String> groupList = new ArrayList<String>();
		// 今回の新しいデータのリストを受け取る用のリスト.
		List<GetDiagramForStationAPIData> results = null;
		List<DiagramAPIData> resultRowList = new ArrayList<>();

		// UIの「ななえ」バージョンの場合は、GET版のAPIを呼ぶ。それ以外は、すべてのバージョンでPOST版のAPIを呼ぶ.
		if (JDSBuildConfig.BUILD_TARGET == JDSBuildConfig.BuildTarget.Nanae) {
			// The build target decides the transport: the Nanae target calls the GET variant,
			// every other target the POST variant, with the same arguments.
			results = gw.GetDiagramForStationGET(
					context, context.getString(R.string.url_diagram_for_station),
					"", mToken, keyDate, mFromEkiName);
		} else {
			results = gw.GetDiagramForStation(
						context, context.getString(R.string.url_diagram_for_station),
						"", mToken, keyDate, mFromEkiName);
		}
		// Only a null result aborts here. An empty list goes on, leaves totalResultList empty, and
		// loadAsync then reports that as a failure.
		if (results == null) {
			LogManager.e("GetDiagramForStation() == null");
			return false;
		}

		// Rows are copied into a list of the shared DiagramAPIData type so that getGroupName can
		// take them.
		for(GetDiagramForStationAPIData station : results){
			resultRowList.add(station);
		}
		if (resultRowList == null) {
			// 時刻表が取得できない場合は、ログを出力して、保存処理を飛ばす.
			LogManager.e("getDiagramForStation() == null");
			return false;
		} else {
			// The first pass collects distinct group names in first-seen order, with the rosenAdd,
			// lineName, rosenName and directionName of each group's first row. The four lists stay
			// index-aligned with groupList; for example, rows keyed A, B, A give groupList [A, B].
			groupList = new ArrayList<String>();
			for (DiagramAPIData diagramData : resultRowList) {
				// 路線情報が含まれているかチェック.
				String groupName = getGroupName(diagramData);
				int groupIndex = groupList.indexOf(groupName);
				if (groupIndex < 0) {
			        // 今回の新しい部分の路線名リストから、重複がなかったものをここ（別の配列）で管理する.
			        groupList.add(groupName);
			        rosenAddList.add(diagramData.rosenAdd);
			        linenameList.add(diagramData.lineName);
			        rosennnameList.add(diagramData.rosenName);
			        directionnnameList.add(diagramData.directionName);

			        LogManager.d("groupName:" + groupName);
				}
			}

			if (this.totalResultList == null) {
				this.totalResultList = new ArrayList<DiagramDataTotal>();
				// The second pass scans every row once per group, so work grows with groups times
				// rows. Each row lands in exactly one group because the same key is used in both
				// passes.
				for (int j = 0; j < groupList.size(); j++) {
					// 1路線に紐づく時刻表のリスト.
					List<DiagramData> resultList = new ArrayList<>();
					for (int i = 0; i < resultRowList.size(); i++) {
						GetDiagramForStationAPIData diagramData;
						// The cast holds because resultRowList was filled only with
						// GetDiagramForStationAPIData in this method.
						diagramData = (GetDiagramForStationAPIData)resultRowList.get(i);
						String groupName = getGroupName(diagramData);

						if (groupList.get(j).equals(groupName) == true) {
							DiagramData data = new DiagramData();
							data.fromTime = diagramData.fromTime;
							// 系統の取得.
							data.lineName = diagramData.lineName;
							data.rosenAdd = diagramData.rosenAdd;
							// 路線種別.
							data.lineType = diagramData.lineType;
							// 発車ホーム.
							data.platformImmuTableID = diagramData.platformImmutableID;
							// 路線名.
							data.rosenName = diagramData.rosenName;
							// 行先方面.
							data.directionName = diagramData.directionName;
							resultList.add(data);// 末尾に追加していく.
						}
					}
					// 時刻をシーケンシャルにするため、ソート.
					Collections.sort(resultList, new DiagramDataCompartor());
					// クロステーブルから、1駅1路線に対してのダイヤデータリストを取り出す.
					DiagramDataTotal dataTotal = new DiagramDataTotal();
					// Every group gets the same from and to names; mToEkiName is whatever the
					// caller left set.
					dataTotal.stationNameFrom = mFromEkiName;// 出発地.
					dataTotal.stationNameTo = mToEkiName;
					// 路線の系統を指定.
					dataTotal.rosenAdd = rosenAddList.get(j);
					// 路線名を指定.
					dataTotal.lineName = linenameList.get(j);
					dataTotal.rosenName = rosennnameList.get(j);
					dataTotal.directionName = directionnnameList.get(j);
					// データを指定.
					dataTotal.dataList = resultList;
					this.totalResultList.add(dataTotal);
				}
				// 路線（行き先方向を加味）順にソート.
				Collections.sort(totalResultList, new DiagramDataTotalCompartor());
			}
		}
		return true;
	}

	/**
	 * 路線検索タイプのクロステーブル.
	 * 出発駅から到着駅までのクロステーブルを取得し、totalResultListに格納する.
	 * @param context
	 */
	private boolean loadGetDiagramSelectLines(Context context) {
		// ゲートウェイオブジェクトをインスタンス化.
		Gateway gw = new Gateway();

		// APIライセンス証ビルダーを使用しない場合....
		mToken = gw.norikaeOpen(context, context.getString(R.string.url_norikae_open), mPassword, mUserId, mLicenseCode);

		// The same token check, key-time default and reset of earlier results as in the station
		// search apply here.
		if (mToken == null) {
			LogManager.e("norikaeOpen() is null.");
			return false;
		}

		if (mKeyTime == null) {
			// 現在の時刻に5分足す.
			mKeyTime = Calendar.getInstance();
			mKeyTime.add(Calendar.MINUTE, mKeyTimeOffsetMin);
		}
		Date keyDate = mKeyTime.getTime();

		if (this.totalResultList != null) {
			this.totalResultList.clear();
			this.totalResultList = null;
		}
		// 今回の新しいデータのリストを受け取る用のリスト.
		List<GetDiagramSelectLinesAPIData> results = null;
		// 1路線に紐づく時刻表のリスト.
		List<DiagramData> resultList;

		List<DiagramAPIData> resultRowList = new ArrayList<>();

		// UIの「ななえ」バージョンの場合は、GET版のAPIを呼ぶ。それ以外は、すべてのバージョンでPOST版のAPIを呼ぶ.
		if (JDSBuildConfig.BUILD_TARGET == JDSBuildConfig.BuildTarget.Nanae) {
			results = gw.GetDiagramSelectLinesGET(
					context,
					context.getString(R.string.url_diagram_select_lines),
					"",
					mToken,
					keyDate,
					mFromEkiName,
					mToEkiName);
		} else {
			results = gw.GetDiagramSelectLines(
					context,
					context.getString(R.string.url_diagram_select_lines),
					"",
					mToken,
					keyDate,
					mFromEkiName,
					mToEkiName);
		}
		if (results == null) {
			LogManager.e("GetDiagramSelectLines() == null");
			return false;
		}

		for(GetDiagramSelectLinesAPIData station : results){
			resultRowList.add(station);
		}
		if (resultRowList == null) {
			// 時刻表が取得できない場合は、ログを出力して、保存処理を飛ばす.
			LogManager.e("getDiagramForStation() == null");
			return false;
		} else {
			// No grouping is done here: every row goes into one list, and toTime is copied as
			// well.
			resultList = new ArrayList<DiagramData>();
			for (int i = 0; i < resultRowList.size(); i++) {
				GetDiagramSelectLinesAPIData diagramData;
				diagramData = (GetDiagramSelectLinesAPIData)resultRowList.get(i);
				DiagramData data = new DiagramData();
				data.fromTime = diagramData.fromTime;
				data.toTime = diagramData.toTime;
				// 系統の取得.
				data.lineName = diagramData.lineName;
				data.rosenAdd = diagramData.rosenAdd;
				// 路線種別.
				data.lineType = diagramData.lineType;
				// 路線名.
				data.rosenName = diagramData.rosenName;
				// 行先方面.
				data.directionName = diagramData.directionName;
				resultList.add(data);// 末尾に追加していく.
			}
			if (this.totalResultList == null) {
				this.totalResultList = new ArrayList<DiagramDataTotal>();
				// Exactly one DiagramDataTotal is produced, with its rosenAdd, lineName, rosenName
				// and directionName left unset. For example, 12 rows become one entry holding 12
				// departures sorted by fromTime.
				DiagramDataTotal dataTotal = new DiagramDataTotal();
				dataTotal.stationNameFrom = mFromEkiName;// 乗車駅.
				dataTotal.stationNameTo = mToEkiName;// 降車駅.
				// 時刻をシーケンシャルにするため、ソート.
				Collections.sort(resultList, new DiagramDataCompartor());
				// データを指定.
				dataTotal.dataList = resultList;
				this.totalResultList.add(dataTotal);
			}
		}
		return true;
	}

	/**
	 * グループ名（路線名+行先方面、または系統名+系統）を返す
	 */
	public static String getGroupName(DiagramAPIData data) {
		String name;
		// The key depends on a build flag: with the flag it is route name plus direction, without
		// it line name plus rosenAdd. For rosenName "X" and directionName "Y" the key is "X(Y)"; a
		// null field shows up as the text "null".
		if (JDSBuildConfig.isEnableTimetableDirection2()) {
			name = data.rosenName + "(" + data.directionName + ")";
		} else {
			name = data.lineName + "(" + data.rosenAdd + ")";
		}
		return name;
	}
	/**
	 * Builds the same key from a DiagramDataTotal, so sorting totals matches the grouping applied
	 * to raw rows.
	 */
	public static String getGroupName(DiagramDataTotal data) {
		String name;
		if (JDSBuildConfig.isEnableTimetableDirection2()) {
			name = data.rosenName + "(" + data.directionName + ")";
		} else {
			name = data.lineName + "(" + data.rosenAdd + ")";
		}
		return name;
	}
	
	@SuppressLint("NewApi")
	public void loadAsync(final Context context, final APIType typeAPI) {
		// With a null context nothing runs and the listener is never called.
		if (context != null) {
			AsyncTask<Void, Void, Boolean> asynctask = new AsyncTask<Void, Void, Boolean>() {
				JDSProgressDialog dialog;
	
				@Override
				protected void onPreExecute() {
					// Runs on the UI thread before the work starts; clearing totalResultList here
					// keeps a stale list from being reported.
					dialog = new JDSProgressDialog(context, true);
					dialog.show();
					totalResultList = null;
				}
	
				@Override
				protected Boolean doInBackground(Void... args) {
					LogManager.i("");
	
					// タイプ別にAPIのハンドリングを呼び出す.
					boolean ret = false;
					// An APIType other than these two leaves ret false.
					if (typeAPI == APIType.GetDiagramForStation) {
						ret = loadGetDiagramForStation(context);
					} else if (typeAPI == APIType.GetDiagramSelectLines) {
						ret = loadGetDiagramSelectLines(context);
					}
					// ダイヤ表取得結果から判定
					if (totalResultList == null || totalResultList.size() == 0) {
						ret = false;
					}
					return ret;
				}
	
				@Override
				protected void onPostExecute(Boolean result) {
					try {
						LogManager.i("");

						// The no-contents toast appears only on failure, and only while the dialog
						// is still showing.
						if (dialog.isShowing() && !result) {
							// 「表シートが無い」のメッセージ表示.
							Toast.makeText(context, R.string.err_msg_no_contents, Toast.LENGTH_SHORT).show();
						}
	
						// data loadが終わったことをホストのUIスレッドに伝えるリスナー.
						if (listener != null) {
							// Called on both success and failure. On failure totalList may be null
							// or empty; keyTime is the time that was actually searched.
							listener.onLoadComplete(totalResultList, mFromEkiName, mKeyTime);
						}
						dialog.dismiss();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			};
	
			// Uses the thread-pool executor, so several loads on one instance can run at once
			// while sharing its fields.
			asynctask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
	}

	/**
	 * data loadが終わったことをホストのUIスレッドに伝えるリスナー.
	 */
	public interface OnLoadCompleteListener {
		/**
		 * Called on the UI thread from onPostExecute.
		 */
		void onLoadComplete(ArrayList<DiagramDataTotal> totalList, String fromStation, Calendar keyTime);
	}


}
