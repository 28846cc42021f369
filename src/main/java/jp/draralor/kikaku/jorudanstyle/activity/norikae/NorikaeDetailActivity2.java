/*
 * Shows the details of routes already found by a NorikaeRouteFinder, which it takes from a static
 * field on NorikaeMapActivity. onCreate reads the requested route index from the "NUM" extra and
 * hides all panels. It then builds one JDSNorikaeRouteResult per finder result on a background
 * task and, when that finishes, fills one of four selector frames per result and expands the
 * requested route. Tapping a frame goes through RouteSet: the open note and list views are hidden
 * first, and only when both are gone does ScrollViewScroll fill the new route's note and list and
 * scroll to its frame. Tapping the open route again collapses it. The back and time-shift buttons
 * return a "TYPE"/"NUM" result to the caller and finish.
 */
package jp.draralor.kikaku.jorudanstyle.activity.norikae;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import jp.draralor.kikaku.jorudanstyle.R;
import jp.draralor.kikaku.jorudanstyle.activity.norikae.route_detail_information.JDSRouteDetailInformationInterface;
import jp.draralor.kikaku.jorudanstyle.activity.norikae.route_detail_information.JDSRouteDetailInformationLayout;
import jp.draralor.kikaku.jorudanstyle.common.CommonActivity;
import jp.draralor.kikaku.jorudanstyle.common.CommonUtil;
import jp.draralor.kikaku.jorudanstyle.common.JDSApplicationManager;
import jp.draralor.kikaku.jorudanstyle.common.JDSBuildConfig;
import jp.draralor.kikaku.jorudanstyle.common.LogManager;
import jp.draralor.kikaku.jorudanstyle.common.StringUtil;
import jp.draralor.kikaku.jorudanstyle.common.UI.JDSProgressDialog;
import jp.draralor.kikaku.jorudanstyle.common.UI.JDSTextView;
import jp.draralor.kikaku.jorudanstyle.common.UIUtil;
import jp.draralor.kikaku.jorudanstyle.common.analytics.JDSTrackingManager;
import jp.draralor.kikaku.jorudanstyle.common.norikae.JDSNorikaeRouteResult;
import jp.draralor.kikaku.jorudanstyle.common.norikae.NorikaeRouteFinder;
import jp.draralor.kikaku.jorudanstyle.common.norikae.TimeType;
import jp.draralor.kikaku.jorudanstyle.common.norikae.diagram.DiagramData;
import jp.draralor.kikaku.jorudanstyle.common.norikae.diagram.DiagramDataLoader;
import jp.draralor.kikaku.jorudanstyle.common.norikae.diagram.DiagramDataTotal;

public class NorikaeDetailActivity2 extends CommonActivity implements AdapterView.OnItemClickListener,
		DiagramDataLoader.OnLoadCompleteListener, NorikaeTimetableDialogFragment.OnItemClickListener,
		JDSRouteDetailInformationInterface {

	/**
	 * Finder shared through NorikaeMapActivity's static field; when it is null BundleInit fails
	 * and the screen closes.
	 */
	private NorikaeRouteFinder mNorikaeRoute;
	/**
	 * Adapter of the most recently filled list, replaced on each ListViewSetRoute; the row-click
	 * and information-chooser handlers use it to find timetable rows.
	 */
	public NorikaeDetailAdapter mListViewAdapter;

	/**
	 * One result per finder index, so index i here is also the index of frame, list and note i.
	 */
	private List<JDSNorikaeRouteResult> mRouteResults;
	/**
	 * Index of the expanded route, where Integer.MAX_VALUE means none is expanded; until loading
	 * finishes it holds the requested index from the extras.
	 */
	private int mCurRouteNo = Integer.MAX_VALUE;
	/**
	 * Copy of the requested index, returned by the back button when no route is expanded.
	 */
	private int mCurRouteNoTemp = 0;

	/**
	 * Key returned when a timetable is opened, handed back to onLoadCompleteDiagram when diagram
	 * data arrives.
	 */
	public String mTimetableKey;
	/**
	 * List row remembered when the information chooser opens, read later by onSelect.
	 */
	private int mRouteDetailInformationNo;

	/**************************************************************************************
	 * 基本的なライフサイクルメソド
	 *************************************************************************************/

	@Override
	@SuppressLint("MissingSuperCall")
	protected void onCreate(Bundle savedInstanceState) {	
		super.onCreate(savedInstanceState, R.layout.activity_norikae_detail2);
		// The finder must be read before BundleInit, which rejects a null finder.
		mNorikaeRoute = NorikaeMapActivity.sNorikaeRouteFroDetail;
		// Without "NUM" or a finder the screen closes without setting a result.
		if (!BundleInit()) {
			finish();
		} else {
			// Initialisation only hides views and wires listeners; the background load comes last
			// because its completion handler fills those views.
			UIInit();
			RouteDetailInformationInit();
			TimeChangeInit();
			DataLoadOnBackground();
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Sent on every start, so returning to this screen counts as another view.
		JDSTrackingManager.getInstance().sendScreenName("経路詳細");
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@SuppressLint("NewApi")
	private void DataLoadOnBackground() {

		// The progress dialog is shown in onPreExecute, the results are built off the main thread,
		// and the views are filled in onPostExecute back on the main thread.
		AsyncTask<Void, Void, Boolean> task = new AsyncTask<Void, Void, Boolean>() {
			JDSProgressDialog dialog;

			@Override
			protected void onPreExecute() {
				dialog = new JDSProgressDialog(NorikaeDetailActivity2.this, true);
				dialog.show();
				// The list is replaced with an empty one on the main thread before the background
				// loop starts appending to it.
				mRouteResults = new ArrayList<JDSNorikaeRouteResult>();
			}

			@Override
			protected Boolean doInBackground(Void... params) {
				// Builds every result in finder order, so list index matches the finder's result
				// index; the method returns true once all are built.
				for (int i = 0; i < mNorikaeRoute.ResultCount(); i++) {
					JDSNorikaeRouteResult route = mNorikaeRoute.Result(getApplicationContext(), i, true);
					mRouteResults.add(route);
				}
				return true;
			}

			@Override
			protected void onPostExecute(Boolean result) {
				try {
					// If the dialog was closed before loading finished, the screen is closed
					// instead of being filled.
					if (dialog.isShowing()) {
						if (result) {
							DataLoadCompleteOnMainThread();
						} else {
							Toast.makeText(getApplicationContext(), R.string.err_msg_route_found_faild,
									Toast.LENGTH_SHORT).show();
						}
					} else {
						finish();
					}
					dialog.dismiss();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		// Runs on the thread pool rather than the default serial executor, so it is not queued
		// behind other AsyncTasks; this call needs API 11, hence the NewApi suppression.
		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

	}

	private void DataLoadCompleteOnMainThread() {
		ButtonSetRoutes();
		TimeChangeUpdate();

		// mCurRouteNo is reset before RouteSet so RouteSet takes its select branch; left equal it
		// would collapse instead. Example: "NUM" 2 gives mCurRouteNo 2, reset to MAX_VALUE, then
		// RouteSet(2, false) expands route 2 with no animation.
		int tempIndex = mCurRouteNo;
		mCurRouteNo = Integer.MAX_VALUE;
		RouteSet(tempIndex, false);
	}

	private boolean BundleInit() {
		boolean result = false;
		Bundle extras = getIntent().getExtras();
		// All three conditions are needed; "NUM" without a finder still fails.
		if (extras != null && mNorikaeRoute != null && extras.containsKey("NUM")) {

			// 指定された経路No.へ経路詳細を表示
			mCurRouteNo = extras.getInt("NUM", 0);
			// Kept so the back button can report the requested route even after the user collapses
			// everything.
			mCurRouteNoTemp = mCurRouteNo;
			result = true;
		}

		return result;
	}

	private void UIInit() {
		ButtonInit();
		ListViewInit();
		SpecialViewInit();

		// back
		ImageButton backButton = (ImageButton) findViewById(R.id.button_global_back);
		backButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent();
				// Reports the expanded route, or the originally requested one when MAX_VALUE says
				// nothing is expanded.
				int no = mCurRouteNo;
				if (no == Integer.MAX_VALUE) {
					no = mCurRouteNoTemp;
				}
				// The RouteNo type tells the caller that "NUM" is a route index rather than a time
				// offset.
				intent.putExtra("TYPE", NorikaeMapActivity.ParamType.RouteNo.ordinal());
				intent.putExtra("NUM", no);
				setResult(RESULT_OK, intent);
				finish();
			}
		});
	}

	/**************************************************************************************
	 * 経路選択ボタン
	 *************************************************************************************/

	private void ButtonInit() {
		// ボタンパーツの枠を消す
		ArrayList<LinearLayout> frames = ButtonFrames();
		// Frames stay hidden until ButtonSetRoutes shows one per loaded result.
		for (LinearLayout layout : frames) {
			layout.setVisibility(View.GONE);
		}

		// ボタンイベントのセット
		findViewById(R.id.button1_left).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				ButtonAction1();
			}
		});
		findViewById(R.id.button1_right).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				ButtonAction1();
			}
		});
		findViewById(R.id.button2_left).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				ButtonAction2();
			}
		});
		findViewById(R.id.button2_right).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				ButtonAction2();
			}
		});
		findViewById(R.id.button3_left).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				ButtonAction3();
			}
		});
		findViewById(R.id.button3_right).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				ButtonAction3();
			}
		});
		findViewById(R.id.button4_left).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				ButtonAction4();
			}
		});
		findViewById(R.id.button4_right).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				ButtonAction4();
			}
		});

	}

	/**
	 * The four frames in fixed order, looked up again on every call; position i belongs to route
	 * i, and the text and image helpers below follow the same order.
	 */
	private ArrayList<LinearLayout> ButtonFrames() {
		ArrayList<LinearLayout> array = new ArrayList<LinearLayout>();
		array.add(((LinearLayout) (findViewById(R.id.frame1))));
		array.add(((LinearLayout) (findViewById(R.id.frame2))));
		array.add(((LinearLayout) (findViewById(R.id.frame3))));
		array.add(((LinearLayout) (findViewById(R.id.frame4))));
		return array;
	}

	private void ButtonFramesGone() {
		ArrayList<LinearLayout> frames = ButtonFrames();
		for (LinearLayout layout : frames) {
			layout.setVisibility(View.GONE);
		}
	}

	private ArrayList<TextView> ButtonTopTextViews() {
		ArrayList<TextView> array = new ArrayList<TextView>();
		array.add(((TextView) (findViewById(R.id.texttop1))));
		array.add(((TextView) (findViewById(R.id.texttop2))));
		array.add(((TextView) (findViewById(R.id.texttop3))));
		array.add(((TextView) (findViewById(R.id.texttop4))));
		return array;
	}

	private ArrayList<TextView> ButtonBottomTextViews() {
		ArrayList<TextView> array = new ArrayList<TextView>();
		array.add(((TextView) (findViewById(R.id.textbottom1))));
		array.add(((TextView) (findViewById(R.id.textbottom2))));
		array.add(((TextView) (findViewById(R.id.textbottom3))));
		array.add(((TextView) (findViewById(R.id.textbottom4))));
		return array;
	}

	private ArrayList<ImageView> ButtonOsusumeImageViews() {
		ArrayList<ImageView> array = new ArrayList<ImageView>();
		array.add(((ImageView) (findViewById(R.id.imageViewForOsusume1))));
		array.add(((ImageView) (findViewById(R.id.imageViewForOsusume2))));
		array.add(((ImageView) (findViewById(R.id.imageViewForOsusume3))));
		array.add(((ImageView) (findViewById(R.id.imageViewForOsusume4))));
		return array;
	}

	/**
	 * Hides all frames, then shows frame i for each result i, so frames past the result count stay
	 * hidden.
	 */
	private void ButtonSetRoutes() {
		ButtonFramesGone();

		if (!CommonUtil.isListEmpty(mRouteResults)) {
			ArrayList<LinearLayout> frames = ButtonFrames();
			for (int i = 0; i < mRouteResults.size(); i++) {
				frames.get(i).setVisibility(View.VISIBLE);
				ButtonSetRoute(i);
			}

		}
	}

	/**
	 * An empty list or an index past its end only logs a warning and leaves the frame unchanged.
	 */
	private void ButtonSetRoute(int no) {
		if (CommonUtil.isListEmpty(mRouteResults)) {
			LogManager.w("mRouteResult is empty");
		} else if (no >= mRouteResults.size()) {
			LogManager.w("mRouteResult size is too short.");
		} else {
			JDSNorikaeRouteResult route = mRouteResults.get(no);

			// 乗車運賃時間。
			NorikaeDetailFareInfo fareInfo = NorikaeDetailUtil.fareInfo(this, route);

			// 運賃
			TextView textViewBottom = ButtonBottomTextViews().get(no);
			// With a discount fare the text is "fare(discount) transfers", except on the
			// NagoyaKotsu build which leaves the discount out; without one it is "fare transfers".
			if (StringUtil.length(fareInfo.mDiscountFare) > 0) {
				if (JDSBuildConfig.BUILD_TARGET == JDSBuildConfig.BuildTarget.NagoyaKotsu) {
					// 割引後の運賃は表示しない
					textViewBottom.setText(fareInfo.mFare + " " + fareInfo.mNorikaeStr);
				} else {				
					textViewBottom.setText(fareInfo.mFare + "(" + fareInfo.mDiscountFare + ") " + fareInfo.mNorikaeStr);
				}
			} else if (route.hasExceptTagRyoukin()) {	
				textViewBottom.setText(fareInfo.mFare + " " + fareInfo.mNorikaeStr);
			} else {
				textViewBottom.setText(fareInfo.mFare + " " + fareInfo.mNorikaeStr);
			}

			// English requests get size 10; other languages keep the size from the layout.
			if (CommonUtil.getRequestLanguageId().equals(CommonUtil.LANGID_EN)) {
				textViewBottom.setTextSize(10);
			}

			// 時間
			String timeStr = NorikaeDetailUtil.timeString(this, mNorikaeRoute, route);
			TextView textViewTop = ButtonTopTextViews().get(no);
			textViewTop.setText(timeStr);

			// 　おすすめ矢印
			ImageView imageViewOsusume = ButtonOsusumeImageViews().get(no);
			// Hidden first, then shown only for a recommended route, so a reused frame never keeps
			// a stale arrow.
			boolean isOsusume = CommonUtil.isOsusume(this, no, route);
			imageViewOsusume.setVisibility(View.GONE);
			if (isOsusume) {
				imageViewOsusume.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Buttons 1 to 4 select routes 0 to 3, always with animation.
	 */
	private void ButtonAction1() {
		RouteSet(0, true);
	}

	private void ButtonAction2() {
		RouteSet(1, true);
	}

	private void ButtonAction3() {
		RouteSet(2, true);
	}

	private void ButtonAction4() {
		RouteSet(3, true);
	}

	/**************************************************************************************
	 * 特殊運賃メモ
	 *************************************************************************************/

	private void SpecialViewInit() {
		// Notes start hidden and appear only when SpecialViewSetRoute finds a discount or excepted
		// fare.
		ArrayList<TextView> array = SpecialViews();
		for (TextView view : array) {
			view.setVisibility(View.GONE);
		}
	}

	private ArrayList<TextView> SpecialViews() {
		ArrayList<TextView> array = new ArrayList<TextView>();
		array.add(((TextView) (findViewById(R.id.note1))));
		array.add(((TextView) (findViewById(R.id.note2))));
		array.add(((TextView) (findViewById(R.id.note3))));
		array.add(((TextView) (findViewById(R.id.note4))));
		return array;
	}

	/**
	 * True once no note is visible, either because none was or because hiding finished;
	 * ScrollViewScroll waits for this and mIsGoneListView.
	 */
	private boolean mIsGoneSpecialView;

	/**
	 * Each visible note is hidden at once, or after the slide-out when goneAnim is set; on hiding
	 * it raises the flag and retries ScrollViewScroll with the current mCurRouteNo, so the new
	 * route is filled only after the last hide completes.
	 */
	private void SpecialViewsGone(boolean goneAnim, final boolean scrollAnim) {

		ArrayList<TextView> array = SpecialViews();
		for (final TextView view : array) {
			if (view.getVisibility() == View.VISIBLE) {
				if (!goneAnim) {
					view.setVisibility(View.GONE);
					mIsGoneSpecialView = true;
					ScrollViewScroll(mCurRouteNo, scrollAnim);
				} else {
					Animation anim = AnimationUtils.loadAnimation(this, R.anim.slide_out_route_detail2);
					anim.setAnimationListener(new Animation.AnimationListener() {
						@Override
						public void onAnimationStart(Animation animation) {
						}

						@Override
						public void onAnimationRepeat(Animation animation) {
						}

						@Override
						public void onAnimationEnd(Animation animation) {
							view.setVisibility(View.GONE);
							mIsGoneSpecialView = true;
							ScrollViewScroll(mCurRouteNo, scrollAnim);
						}
					});
					view.startAnimation(anim);
				}
			}
		}
	}

	/**
	 * True as soon as any of the four notes is visible.
	 */
	private boolean SpecialViewIsVisible() {
		boolean result = false;
		ArrayList<TextView> array = SpecialViews();
		for (TextView view : array) {
			if (view.getVisibility() == View.VISIBLE) {
				result = true;
				break;
			}
		}
		return result;
	}

	/**
	 * Shows note no only for a discount fare or an excepted fare tag; otherwise it stays hidden.
	 */
	private void SpecialViewSetRoute(int no, boolean isAnim) {
		if (CommonUtil.isListEmpty(mRouteResults)) {
			LogManager.w("mRouteResult is empty");
		} else if (no >= mRouteResults.size()) {
			LogManager.w("mRouteResult size is too short.");
		} else {
			JDSNorikaeRouteResult route = mRouteResults.get(no);

			TextView textView = SpecialViews().get(no);
			textView.setVisibility(View.GONE);

			// 乗車運賃時間。
			NorikaeDetailFareInfo fareInfo = NorikaeDetailUtil.fareInfo(this, route);

			// 運賃
			if (StringUtil.length(fareInfo.mDiscountFare) > 0) {
				textView.setVisibility(View.VISIBLE);
				if (JDSBuildConfig.BUILD_TARGET == JDSBuildConfig.BuildTarget.NagoyaKotsu) {
					// NagoyaKotsu shows the discount as a positive yen amount; for example
					// preFareDeltaDiscount -120 is formatted as "120" followed by the yen string.
					LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) textView.getLayoutParams();
					param.weight = 0.25f;
			        textView.setLayoutParams(param);
			        
			        String discount_detail;
			        discount_detail = getString(R.string.discount_note_detail,
			                Math.abs(route.preFareDeltaDiscount()) + getString(R.string.common_yen));
			        textView.setText(discount_detail);
				} else {
					// With the note footer enabled the note takes weight 0.6 in its row.
					if (JDSBuildConfig.isEnableRouteDetailNoteFooter()) {
						LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) textView.getLayoutParams();
						param.weight = 0.6f;
						textView.setLayoutParams(param);
					}
					String note = fareInfo.mFare + "(" + fareInfo.mDiscountFare + ") " + fareInfo.mNorikaeStr
							+ "\n"
							+ getString(R.string.discount_note_detail);
					textView.setText(note);
				}

				// Japanese requests use size 13, every other language 11.
				if (CommonUtil.getRequestLanguageId().equals(CommonUtil.LANGID_JP)) {
					textView.setTextSize(13);

				} else {
					textView.setTextSize(11);
				}
			} else if (route.hasExceptTagRyoukin()) {
				textView.setVisibility(View.VISIBLE);
				textView.setText(getString(R.string.ryoukin_note));
			}
			if (textView.getVisibility() == View.VISIBLE) {
				// setAnimation, not startAnimation, so the slide-in plays when the newly visible
				// note is next drawn.
				if (isAnim) {
					Animation anim = AnimationUtils.loadAnimation(this, R.anim.slide_in_route_detail2);
					textView.setAnimation(anim);
				}
			}
		}
	}

	/**************************************************************************************
	 * ListView
	 *************************************************************************************/

	private void ListViewInit() {
		// Each list is hidden and gets its footer once here, before any adapter is set, which
		// ListView on older Android versions requires; the footer layout depends on the
		// note-footer setting.
		ArrayList<ListView> array = ListViews();
		for (ListView view : array) {
			view.setVisibility(View.GONE);

			// フッターの追加
			if (JDSBuildConfig.isEnableRouteDetailNoteFooter())	{
		        LayoutInflater inflater = (LayoutInflater)this.getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		        View listFooterView = inflater.inflate(R.layout.norikae_list_item_footer2, null, false);
				view.addFooterView(listFooterView);
			}
			else
			{
		        LayoutInflater inflater = (LayoutInflater)this.getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		        View listFooterView = inflater.inflate(R.layout.norikae_list_item_footer, null, false);
				view.addFooterView(listFooterView);
			}
		}
	}

	private ArrayList<ListView> ListViews() {
		ArrayList<ListView> array = new ArrayList<ListView>();
		array.add((ListView) (findViewById(R.id.listview1)));
		array.add((ListView) (findViewById(R.id.listview2)));
		array.add((ListView) (findViewById(R.id.listview3)));
		array.add((ListView) (findViewById(R.id.listview4)));
		return array;
	}

	/**
	 * Same role as mIsGoneSpecialView, for the four lists.
	 */
	private boolean mIsGoneListView;

	/**
	 * Same hide-then-retry pattern as SpecialViewsGone, so whichever group finishes hiding last
	 * triggers the fill and scroll.
	 */
	private void ListViewsGone(boolean goneAnim, final boolean scrollAnim) {
		ArrayList<ListView> array = ListViews();
		for (final ListView view : array) {
			if (view.getVisibility() == View.VISIBLE) {
				if (!goneAnim) {
					view.setVisibility(View.GONE);
					mIsGoneListView = true;
					ScrollViewScroll(mCurRouteNo, scrollAnim);
				} else {
					Animation anim = AnimationUtils.loadAnimation(this, R.anim.slide_out_route_detail2);
					anim.setAnimationListener(new Animation.AnimationListener() {
						@Override
						public void onAnimationStart(Animation animation) {
							LogManager.d("");
						}

						@Override
						public void onAnimationRepeat(Animation animation) {
							LogManager.d("");
						}

						@Override
						public void onAnimationEnd(Animation animation) {
							LogManager.d("");
							view.setVisibility(View.GONE);
							mIsGoneListView = true;
							ScrollViewScroll(mCurRouteNo, scrollAnim);
						}
					});
					view.startAnimation(anim);
				}
			}
		}

	}

	/**
	 * True as soon as any of the four lists is visible.
	 */
	private boolean ListViewIsVisible() {
		boolean result = false;
		ArrayList<ListView> array = ListViews();
		for (ListView view : array) {
			if (view.getVisibility() == View.VISIBLE) {
				result = true;
				break;
			}
		}
		return result;
	}

	/**
	 * Builds the detail rows for route no into a new adapter, which becomes the one row clicks
	 * use.
	 */
	private void ListViewSetRoute(int no, boolean isAnim) {
		JDSNorikaeRouteResult routeResult = mRouteResults.get(no);
		ArrayList<NorikaeDetailData> array = NorikaeDetailUtil.getNorikaeDetailDataArray(this, mNorikaeRoute,
				routeResult);
		mListViewAdapter = new NorikaeDetailAdapter(this, 0, array, mNorikaeRoute);

		// The adapter's routes are copied from the result's path only when every step of that
		// chain is non-null.
		if (routeResult != null) {
			if (routeResult.NorikaePath != null) {
				if (routeResult.NorikaePath.getRoutes() != null) {
					mListViewAdapter.mRoutes = routeResult.NorikaePath.getRoutes();
				}
			}
		}

		ListView listview = ListViews().get(no);
		listview.setAdapter(mListViewAdapter);
		listview.setOnItemClickListener(this);
		listview.setVisibility(View.VISIBLE);

		if (isAnim) {
			Animation anim = AnimationUtils.loadAnimation(this, R.anim.slide_in_route_detail2);
			listview.setAnimation(anim);
		}

		// リストの高さ調整
		if (JDSBuildConfig.isEnableRouteDetailNoteFooter()) {
			CommonUtil.updateListViewHeight(listview, mListViewAdapter, 400);
		} else {
			CommonUtil.updateListViewHeight(listview, mListViewAdapter, 70);
		}
	}

	/**************************************************************************************
	 * 経路項目クリック時処理。
	 *************************************************************************************/
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		// Rows belong to the expanded route; when it is collapsed, MAX_VALUE is never below the
		// size, so the click is ignored.
		if (!CommonUtil.isListEmpty(mRouteResults) && mCurRouteNo < mRouteResults.size()) {
			JDSNorikaeRouteResult routeResult = mRouteResults.get(mCurRouteNo);
			// 時刻表ボタンの状態チェック。有効ならダイアログを表示
			if (NorikaeDetailUtil.TimetableIsEnable(position, this, routeResult, mListViewAdapter)) {

				// バスロケーションが有効なら、時刻表とバスロケーションを選択できる画面を表示
				if (!JDSBusLocationUtil.BusLocationIsEnable(position, mListViewAdapter)) {
					// 時刻表ダイアログを表示
					mTimetableKey = NorikaeDetailUtil.TimetableOpen(position, this, mNorikaeRoute, routeResult,
							mListViewAdapter);
				} else {
					// With bus location available the chooser opens, and onSelect later opens
					// either the timetable or bus location for this row.
					RouteDetailInformationOpen(position);
				}
			}
		}
	}

	// 時刻表データ読み込み完了
	@Override
	public void onLoadComplete(ArrayList<DiagramDataTotal> result, String ekiName, Calendar keyTime) {
		// The key saved when the timetable was opened tells the helper which request this data
		// answers.
		NorikaeDetailUtil.onLoadCompleteDiagram(result, ekiName, keyTime, this, mTimetableKey);
	}

	/**
	 * Required by the timetable dialog interface; picking an entry does nothing here.
	 */
	@Override
	public void onItemClick(NorikaeTimetableDialogFragment dialog, DiagramData data) {
		// NOP
	}

	/**************************************************************************************
	 * 経路選択
	 *************************************************************************************/

	// スクロール対応を含むセレクタの実装。
	// スクロールは、特殊運賃・ListViewのアニメーションがすべて完了した後に実行。
	// アニメーションはgooneがtrueの時のみ。

	private void RouteSet(int no, boolean anim) {
		// Flags are cleared so ScrollViewScroll waits until both groups are hidden.
		mIsGoneListView = false;
		mIsGoneSpecialView = false;

		// 選択クリアのチェック
		if (mCurRouteNo == no) {
			// Collapse: hiding is animated, and mCurRouteNo becomes MAX_VALUE before the
			// animations end, so their ScrollViewScroll calls fill nothing.
			SpecialViewsGone(true, anim);
			ListViewsGone(true, anim);
			mCurRouteNo = Integer.MAX_VALUE;
		} else {
			// Select: the new index is stored first so hide callbacks scroll to it; groups already
			// hidden get their flag at once.
			mCurRouteNo = no;
			if (!SpecialViewIsVisible()) {
				mIsGoneSpecialView = true;
			}
			if (!ListViewIsVisible()) {
				mIsGoneListView = true;
			}
			// Hiding here is immediate; if nothing was visible both flags are already true and the
			// call below fills and scrolls.
			SpecialViewsGone(false, anim);
			ListViewsGone(false, anim);

			ScrollViewScroll(no, anim);
		}
	}

	private void ScrollViewScroll(final int no, final boolean anim) {
		// Proceeds only when both groups are hidden and a route is selected.
		if (mIsGoneSpecialView && mIsGoneListView && no != Integer.MAX_VALUE) {

			final ScrollView scrollView = (ScrollView) findViewById(R.id.scrollView);

			// 特殊運賃・ListViewの内容を更新
			SpecialViewSetRoute(no, anim);
			ListViewSetRoute(no, anim);

			// The 15 ms delay gives the newly shown note and list a layout pass before the frame's
			// top is read.
			scrollView.postDelayed(new Runnable() {
				@Override
				public void run() {
					ArrayList<LinearLayout> frames = ButtonFrames();
					LinearLayout frame = frames.get(no);

					// スクロール
					LogManager.d("top:" + frame.getTop());
					LogManager.d("toy:" + (frame.getTop() - CommonUtil.DPToPX(NorikaeDetailActivity2.this, 10)));
					// Puts the frame 10 dp below the top of the scroll view; for example a top of
					// 600 px at density 2 scrolls to 580 px.
					scrollView.scrollTo(0, frame.getTop() - CommonUtil.DPToPX(NorikaeDetailActivity2.this, 10));

				}
			}, 15);
		}

	}

	/**************************************************************************************
	 * 経路詳細情報
	 *************************************************************************************/

	private void RouteDetailInformationInit() {
		// Hidden until a row with bus location opens the chooser.
		findViewById(R.id.layout_route_detail_information).setVisibility(View.GONE);
	}

	private void RouteDetailInformationOpen(int no) {
		// Stored so onSelect knows which row the chooser was opened for.
		mRouteDetailInformationNo = no;
		JDSRouteDetailInformationLayout layout = (JDSRouteDetailInformationLayout) findViewById(R.id.layout_route_detail_information);
		layout.open(this);
	}

	@Override
	public void onSelect(JDSRouteDetailInformationLayout.JDSRouteDetailInformationType type) {
		if (type == JDSRouteDetailInformationLayout.JDSRouteDetailInformationType.JDSRouteDetailInformationTypeTimetable) {
			// Uses the expanded route, which is the route whose row opened the chooser.
			JDSNorikaeRouteResult routeResult = mRouteResults.get(mCurRouteNo);
			mTimetableKey = NorikaeDetailUtil.TimetableOpen(mRouteDetailInformationNo, this, mNorikaeRoute, routeResult,
					mListViewAdapter);
		} else if (type == JDSRouteDetailInformationLayout.JDSRouteDetailInformationType.JDSRouteDetailInformationTypeBusLocation) {
			// Bus location is opened for the same remembered row.
			JDSBusLocationUtil.BusLocationWebOpen(this, mRouteDetailInformationNo, mListViewAdapter);
		}
	}

	/**************************************************************************************
	 * 時刻変更
	 *************************************************************************************/

	private void TimeChangeInit() {
		// The time-change panel stays hidden until TimeChangeUpdate runs after loading.
		findViewById(R.id.layout_timechange).setVisibility(View.GONE);

		UIUtil.ViewSetBackgroundDrawableCornerRadius(findViewById(R.id.layout_timechange_prev),
				JDSApplicationManager.getInstance().getApplicationContext().getResources()
						.getColor(R.color.color_white),
				JDSApplicationManager.getInstance().getApplicationContext().getResources()
						.getColor(R.color.color_select), UIUtil.CournerRadius(), 2,
				JDSApplicationManager.getInstance().getApplicationContext().getResources()
						.getColor(R.color.color_gray));
		JDSTextView prevTextView = (JDSTextView) findViewById(R.id.textview_timechange_prev);
		// "%1" is replaced with "10" so the label matches the offset this button sends.
		prevTextView.setText(JDSApplicationManager.getInstance().getApplicationContext()
				.getString(R.string.min_before).replace("%1", "10"));
		findViewById(R.id.layout_timechange_prev).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent();
				intent.putExtra("TYPE", NorikaeMapActivity.ParamType.TimeChange.ordinal());
				// The TimeChange type tells the caller that "NUM" is an offset of -10 rather than
				// a route index.
				intent.putExtra("NUM", -10);
				setResult(RESULT_OK, intent);
				finish();
			}
		});

		UIUtil.ViewSetBackgroundDrawableCornerRadius(findViewById(R.id.layout_timechange_next),
				JDSApplicationManager.getInstance().getApplicationContext().getResources()
						.getColor(R.color.color_white),
				JDSApplicationManager.getInstance().getApplicationContext().getResources()
						.getColor(R.color.color_select), UIUtil.CournerRadius(), 2,
				JDSApplicationManager.getInstance().getApplicationContext().getResources()
						.getColor(R.color.color_gray));
		JDSTextView nextTextView = (JDSTextView) findViewById(R.id.textview_timechange_next);
		nextTextView.setText(JDSApplicationManager.getInstance().getApplicationContext()
				.getString(R.string.min_later).replace("%1", "10"));
		findViewById(R.id.layout_timechange_next).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent();
				intent.putExtra("TYPE", NorikaeMapActivity.ParamType.TimeChange.ordinal());
				// Same as the previous button, with an offset of +10.
				intent.putExtra("NUM", 10);
				setResult(RESULT_OK, intent);
				finish();
			}
		});

	}

	private void TimeChangeUpdate() {
		// 機能の有効/無効チェック
		if (TimeChangeIsEnable()) {
			findViewById(R.id.layout_timechange).setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Enabled when the build allows time changes and the search time type is neither FIRST nor
	 * LAST.
	 */
	private boolean TimeChangeIsEnable() {
		// 機能の有効/無効
		return JDSBuildConfig.isEnableRouteSearchTimeChange()
				&& ((mNorikaeRoute.mParamTimeType != TimeType.FIRST) && (mNorikaeRoute.mParamTimeType != TimeType.LAST));

	}
}
