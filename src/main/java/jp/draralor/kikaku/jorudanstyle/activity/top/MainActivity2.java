/*
 * Builds the top screen: a menu button and a transfer-search button, an hourly weather panel, a
 * weekly weather popup, and a news area whose tab buttons switch among a news list, a web page and
 * a disaster-mail list. onCreate registers a connectivity receiver and wires the views, and
 * onStart starts the background loads of news tabs, news categories and hourly weather. Loads run
 * in AsyncTasks that write activity fields in doInBackground and apply them to views in
 * onPostExecute on the UI thread. mNewsLoadState lets only one news load run at a time.
 * mNewsTabCurrentNo is shared under a lock so that a header image download can tell whether the
 * user has since moved to another tab.
 */
package jp.draralor.kikaku.jorudanstyle.activity.top;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import jp.draralor.kikaku.jorudanstyle.R;
import jp.draralor.kikaku.jorudanstyle.activity.flayer.Flyer2DetailActivity;
import jp.draralor.kikaku.jorudanstyle.activity.initial.InitialActivity;
import jp.draralor.kikaku.jorudanstyle.activity.mail.MailData;
import jp.draralor.kikaku.jorudanstyle.activity.mail.MailDataLoader;
import jp.draralor.kikaku.jorudanstyle.activity.mail.MailDetailActivity;
import jp.draralor.kikaku.jorudanstyle.activity.menu.MenuFragment2;
import jp.draralor.kikaku.jorudanstyle.activity.news.NewsAdapter;
import jp.draralor.kikaku.jorudanstyle.activity.news.NewsData;
import jp.draralor.kikaku.jorudanstyle.activity.news.NewsDataLoader;
import jp.draralor.kikaku.jorudanstyle.activity.news.NewsDetailActivity;
import jp.draralor.kikaku.jorudanstyle.activity.news.NewsSettingActivity;
import jp.draralor.kikaku.jorudanstyle.activity.news.NewsSettingManager;
import jp.draralor.kikaku.jorudanstyle.activity.news.NewsTabData;
import jp.draralor.kikaku.jorudanstyle.activity.news.NewsTabDataLoader;
import jp.draralor.kikaku.jorudanstyle.activity.norikae.NorikaeTouchActivity;
import jp.draralor.kikaku.jorudanstyle.activity.weather.JDSWeatherData;
import jp.draralor.kikaku.jorudanstyle.activity.weather.JDSWeatherDataLoader;
import jp.draralor.kikaku.jorudanstyle.activity.weather.WeekWeatherFragment;
import jp.draralor.kikaku.jorudanstyle.common.AppSetting;
import jp.draralor.kikaku.jorudanstyle.common.CalendarUtil;
import jp.draralor.kikaku.jorudanstyle.common.CommonUtil;
import jp.draralor.kikaku.jorudanstyle.common.ConnectionReceiver;
import jp.draralor.kikaku.jorudanstyle.common.ConnectionReceiverInterface;
import jp.draralor.kikaku.jorudanstyle.common.JDSBuildConfig;
import jp.draralor.kikaku.jorudanstyle.common.LogManager;
import jp.draralor.kikaku.jorudanstyle.common.StringUtil;
import jp.draralor.kikaku.jorudanstyle.common.UI.JDSButton;
import jp.draralor.kikaku.jorudanstyle.common.UI.JDSProgressDialog;
import jp.draralor.kikaku.jorudanstyle.common.UIUtil;
import jp.draralor.kikaku.jorudanstyle.common.WebViewUtil;
import jp.draralor.kikaku.jorudanstyle.common.analytics.JDSTrackingManager;
import jp.draralor.kikaku.jorudanstyle.common.cache.JDSImageManager;
import jp.draralor.kikaku.jorudanstyle.common.code.CodeManager;

/**
 * Top-screen activity that also receives network connect and disconnect callbacks; in this class
 * both callbacks only log.
 */
public class MainActivity2 extends InitialActivity implements ConnectionReceiverInterface {
	
	/** ネットワーク切断・復旧を受け取る */
	private ConnectionReceiver connectionReceiver;
	// --------------------------------------------------------------
	// ライフサイクル,マニフェスト
	// --------------------------------------------------------------
	@SuppressLint("MissingSuperCall")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
        // Runs first, ahead of the superclass setup, so the build target is set before any other
        // call in this activity.
        JDSBuildConfig.init(JDSBuildConfig.getBuildTargetName(this));
		// The last argument is true only when the class named by the class_launcher string
		// resource is exactly this class.
		super.onCreate(savedInstanceState, R.layout.activity_main2, true, CommonUtil.getClassFromName(getString(R.string.class_launcher)) == getClass());
        //ConnectReceiverを登録する
        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        // Registered here and unregistered in onDestroy, so register and unregister are paired
        // over the activity's lifetime.
        connectionReceiver = new ConnectionReceiver(this);
        this.registerReceiver(connectionReceiver, filter);
        // Must be created before any NewsLoad call, because NewsTabNoCurrent synchronizes on it
        // and synchronizing on null throws NullPointerException.
        mLockForNewsTabCurrentNo = new Object();
        mNewsTabCurrentNo = 0;
		//ボタン初期化
		ButtonInit();
		WeatherInit();
		NewsInit();
	}
	@Override
	protected void onStart() {
		super.onStart();
		JDSTrackingManager.getInstance().sendScreenName("TOP");
		CodeManager.getInstance().update(getApplicationContext());
		//遅延処理系
		NewsLoad((byte) (_LOAD_FLAG_TAB | _LOAD_FLAG_CATEGORY), "","", false);
		// Repeated on every onStart, so the hourly panel is refreshed each time the screen comes
		// back.
		WeatherHourLoad();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		//ネットワークの接続・切断の監視を解除する
        this.unregisterReceiver(this.connectionReceiver);
	}
	@Override
	public void onPause() {
		super.onPause();
	}
	@Override
	public void onResume() {
		super.onResume();
		LogManager.i("");
	}
	// --------------------------------------------------------------
	// ネットワーク
	// --------------------------------------------------------------
	@Override
	public void onConnect() {
		LogManager.i("");
	}

	@Override
	public void onDisconnect() {
		LogManager.i("");
	}
	// --------------------------------------------------------------
	// 初期化処理
	// --------------------------------------------------------------
	/** 初期化処理の通知 */
	@Override
	protected void InitialStateOnChange(CommonUtil.State state) {
		super.InitialStateOnChange(state);
		// When initialisation finishes, list and tabs are redrawn from whatever data is already
		// loaded, with both error flags false so no toast appears. NewsLoad's onPostExecute skips
		// its update while initialisation is incomplete, and this call covers that case.
		// isTabUpdate and isUserAction are true so the list is rebuilt and the New tab action
		// fires. It is posted to the UI thread because it touches views.
		if (state == CommonUtil.State.Complete) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					NewsUpdate(false, false, true, true);
				}
			});
		}
	}
	// --------------------------------------------------------------
	// ボタン
	// --------------------------------------------------------------
	private void ButtonInit() {
		findViewById(R.id.layout_menu).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				UIUtil.ViewSetDisableTime(v);
				MenuFragment2.show(MainActivity2.this);
			}
		});
		UIUtil.ViewSetBackgroundDrawable(findViewById(R.id.layout_menu), CommonUtil.SimpleStateDrawableList(this, R.color.menu2_button, R.color.color_gray2));
		findViewById(R.id.layout_norikae).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivityOnTop(MainActivity2.class, NorikaeTouchActivity.class);
			}
		});
		UIUtil.ViewSetBackgroundDrawable(findViewById(R.id.layout_norikae), CommonUtil.SimpleStateDrawableList(this, R.color.color1, R.color.color_gray2));
	}
	// --------------------------------------------------------------
	// 天気
	// --------------------------------------------------------------
	/** 天気時間別のレスポンス */
	private ArrayList<JDSWeatherData> mWeatherDataHourResp;
	/** 天気１週間データローダ */
	private JDSWeatherDataLoader mWeatherWeekDataLoader;
	/** 天気時間別データローダ */
	private JDSWeatherDataLoader mWeatherHourDataLoader;
	/** 天気１週間のレスポンス */
	private ArrayList<JDSWeatherData> mWeatherDataWeekResp;
	/** 天気初期化 */
	private void WeatherInit() {
		//ボタン初期化
		findViewById(R.id.layout_weather).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				WeatherWeekLoad();
			}
		});
		//Load系
		mWeatherWeekDataLoader = new JDSWeatherDataLoader();
		// The weekly loader's station comes from a string resource here, but WeatherWeekLoad may
		// override it from settings; the hourly loader gets its station on each load.
		mWeatherWeekDataLoader.mType = JDSWeatherDataLoader.TYPE.WEEK;
		mWeatherWeekDataLoader.mEki = getString(R.string.url_week_weather_eki);
		mWeatherHourDataLoader = new JDSWeatherDataLoader();
		mWeatherHourDataLoader.mType = JDSWeatherDataLoader.TYPE.HOUR;
	}
	/**
	 * 天気時間読み込み
	 */
	private void WeatherHourLoad() {
		AsyncTask<Void, Void, Boolean> asynctask = new AsyncTask<Void, Void, Boolean>() {
			@Override
			protected void onPreExecute() {
			}
			@Override
			protected Boolean doInBackground(Void... params) {
				//天気更新
				mWeatherHourDataLoader.mEki = CommonUtil.currentHourWeatherEki(MainActivity2.this);
				// Written on the background thread and read by WeatherHourUpdate in onPostExecute;
				// a null or empty result makes the panel hide itself.
				mWeatherDataHourResp = mWeatherHourDataLoader.doLoad(getApplicationContext());
				return true;
			}
			@Override
			protected void onPostExecute(final Boolean res) {
				WeatherHourUpdate();
			}
		};
		// Uses plain execute(), unlike the news and weekly tasks, which run on
		// THREAD_POOL_EXECUTOR.
		asynctask.execute();
	}
	/**
	 * 天気時間更新
	 */
	private void WeatherHourUpdate() {
		TextView textviewPoint = (TextView) findViewById(R.id.textview_weatherpoint);
		ImageView imageView = (ImageView) findViewById(R.id.image_weathericon);
		TextView textviewName = (TextView) findViewById(R.id.textview_weathername);
		//該当データを検索する
		JDSWeatherData targetElm = null;
		// Entries are matched on hour of day and day of month only; the month is not compared. For
		// example at 14:xx on day 5, the first entry with mHour 14 whose mDate falls on day 5 is
		// chosen, and the loop stops there.
		int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
		int day = Calendar.getInstance().get(Calendar.DATE);
		if (CommonUtil.isListEmpty(mWeatherDataHourResp) == false) {
			for (JDSWeatherData elm : mWeatherDataHourResp) {
				Calendar cal = elm.mDate;
				if (cal != null) {
					int elmDay = cal.get(Calendar.DATE);
					int elmHour = elm.mHour;
					if (hour == elmHour && day == elmDay) {
						targetElm = elm;
						break;
					}
				}
			}
		}
		// With no matching hour, all three views become INVISIBLE rather than GONE, so the panel
		// keeps its layout space.
		if (targetElm == null) {
			textviewPoint.setVisibility(View.INVISIBLE);
			imageView.setVisibility(View.INVISIBLE);
			textviewName.setVisibility(View.INVISIBLE);
		}
		else {
			int iconResID = JDSWeatherData.code2ImageResourceTop(targetElm.mCode);
			// A code that maps to resource 0 leaves the previous icon in place.
			if (iconResID != 0) {
				imageView.setImageResource(iconResID);
			}
			String weatherName = JDSWeatherData.stringWithCode(this, targetElm.mCode);
			textviewName.setText(weatherName);
			// Pattern "yyyy/M/d" prints month and day without zero padding. The date is the
			// device's current date, not the matched entry's.
			SimpleDateFormat fmt = new SimpleDateFormat("yyyy/M/d");
			textviewPoint.setText(fmt.format(new Date()) + "\n" + getString(R.string.top_tag_tenki2_name) + getString(R.string.weather_week_title2));
			textviewPoint.setVisibility(View.VISIBLE);
			imageView.setVisibility(View.VISIBLE);
			textviewName.setVisibility(View.VISIBLE);
		}
	}
	/**
	 * 天気１週間読み込み
	 */
	@SuppressLint("NewApi")
	private void WeatherWeekLoad() {
		AsyncTask<Void, Void, Boolean> task = new AsyncTask<Void, Void, Boolean>() {
			JDSProgressDialog dialog;
			@Override
			protected void onPreExecute() {
				//読み込み時は一旦nullを入れる（読み込み中を表現する）
				mWeatherDataWeekResp = null;
				dialog = new JDSProgressDialog(MainActivity2.this, false);
				dialog.show();
				// When enabled, the station is taken from app settings on the UI thread before the
				// background load starts, replacing the resource default.
				if (JDSBuildConfig.isEnableWeekWeatherStation()) {
					AppSetting setting = new AppSetting(MainActivity2.this);
					mWeatherWeekDataLoader.mEki = setting.PriorityHourWeatherEki();
				}
			}
			@Override
			protected Boolean doInBackground(Void... params) {
				mWeatherDataWeekResp = mWeatherWeekDataLoader.doLoad(getApplicationContext());
				// The return value is not read by onPostExecute; success is judged only from
				// mWeatherDataWeekResp.
				return null;
			}
			@Override
			protected void onPostExecute(final Boolean result) {
				dialog.dismiss();
				if (!CommonUtil.isListEmpty(mWeatherDataWeekResp)) {
					WeekWeatherFragment.show(MainActivity2.this, mWeatherDataWeekResp);
				}
				else {
					LogManager.e("weather failed.");
					Toast.makeText(MainActivity2.this, R.string.err_msg_network_error, Toast.LENGTH_SHORT).show();
				}
			}
		};
		// Runs on the thread pool, so it is not queued behind tasks started with plain execute().
		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
	// --------------------------------------------------------------
	// ニュース
	// --------------------------------------------------------------
	private static final byte _LOAD_FLAG_LIST = 0x01;
	private static final byte _LOAD_FLAG_TAB = 0x02;
	private static final byte _LOAD_FLAG_CATEGORY = 0x04;
	private List<NewsData> mNewsList;
	private List<NewsTabData> mNewsTabList;
	/**
	 * Index of the selected tab button. It is written on the UI thread and read from background
	 * threads, so access goes through the two synchronized accessors below.
	 */
	private int mNewsTabCurrentNo;
	private Object mLockForNewsTabCurrentNo;
	/**
	 * null before the first load, Processing while a news load runs, and Complete after its
	 * onPostExecute; NewsLoad refuses to start while it is Processing.
	 */
	private CommonUtil.State mNewsLoadState;
	/**
	 * Header image handed from the image task's onPostExecute to NewsListUpdateNewImage; null
	 * means show the blank placeholder.
	 */
	private Bitmap mNewsNewBitmap;
	private void NewsInit() {
		NewsListInit();
		NewsTabInit();
	}
	@SuppressLint("NewApi")
	private void NewsLoad(final byte loadFlag, final String category, final String keyword, final boolean isUserAction) {
		// A request made while a load is running is dropped, not queued. For example, a tab tapped
		// during the onStart tab load is selected but its list is not fetched.
		if (mNewsLoadState == CommonUtil.State.Processing) {
			LogManager.d("already processing.");
		}
		else {
			mNewsLoadState = CommonUtil.State.Processing;
			AsyncTask<Void, Void, Boolean> task = new AsyncTask<Void, Void, Boolean>() {
				JDSProgressDialog dialog;
				boolean isTabUpdate = false;
				@Override
				protected void onPreExecute() {
					// The dialog is shown only after initialisation; otherwise it stays null,
					// which onPostExecute checks before dismissing.
					if (InitialStateGet() == CommonUtil.State.Complete) {
						dialog = new JDSProgressDialog(MainActivity2.this, true);
						dialog.show();
					}
					// Runs on the UI thread before the background work, because it resets views.
					if (CommonUtil.hasBit(loadFlag, _LOAD_FLAG_LIST)) {
						NewsListLoadPrepare();
					}
				}
				@Override
				protected Boolean doInBackground(Void... params) {
					LogManager.d("news");
					// isTabUpdate becomes true only when the fetched tabs differ from the previous
					// ones; it is set in the background and read in onPostExecute.
					if (CommonUtil.hasBit(loadFlag, _LOAD_FLAG_TAB)) {
						isTabUpdate = NewsTabLoad();
					}
					if (CommonUtil.hasBit(loadFlag, _LOAD_FLAG_CATEGORY)) {
						NewsSettingManager.getInstance().load(MainActivity2.this);
					}
					if (CommonUtil.hasBit(loadFlag, _LOAD_FLAG_LIST)) {
						NewsListLoad(category, keyword);
					}
					return true;
				}
				@Override
				protected void onPostExecute(final Boolean result) {
					if (result) {
						try {
							LogManager.d("news");
							// Set to Complete before NewsUpdate runs, so the list load that
							// NewsTabUpdate can chain through the New tab action is not rejected
							// as already processing.
							mNewsLoadState = CommonUtil.State.Complete;
							if (dialog != null && dialog.isShowing()) {
								dialog.dismiss();
							}
							// Before initialisation completes, the views are left untouched here;
							// InitialStateOnChange redraws them later.
							if (InitialStateGet() == CommonUtil.State.Complete) {
								// Error toasts are allowed only for the parts this call actually
								// requested, so a tabs-only load never reports an empty list.
								NewsUpdate(CommonUtil.hasBit(loadFlag, _LOAD_FLAG_LIST), CommonUtil.hasBit(loadFlag, _LOAD_FLAG_TAB), isTabUpdate,
										isUserAction);
							}
						}
						catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			};
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
	}
	/**
	 * The list is updated before the tabs because the tab update can start a fresh list load
	 * through the New tab action.
	 */
	private void NewsUpdate(final boolean showErrorList, final boolean showErrorTab, final boolean isTabUpdate, final boolean isUserAction) {
		NewsListUpdate(showErrorList, isTabUpdate, isUserAction);
		NewsTabUpdate(showErrorTab, isTabUpdate);
	}
	private void NewsListInit() {
		findViewById(R.id.imageview_news_new).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				// Tapping the header image opens the first list item, the same item whose title is
				// shown as the headline.
				if (CommonUtil.isListEmpty(mNewsList) == false) {
					final NewsData data = mNewsList.get(0);
					NewsListStartActivity(data);
				}
			}
		});
	}
	private void NewsListLoadPrepare() {
		// Clears the previous image and shows the placeholder and spinner; NewsListUpdateNewImage
		// hides the spinner when the image task finishes.
		mNewsNewBitmap = null;
		ImageView imageView = (ImageView) findViewById(R.id.imageview_news_new);
		imageView.setImageResource(R.drawable.ico_brank);
		findViewById(R.id.progress).setVisibility(View.VISIBLE);
	}
	/**
	 * Called from doInBackground, so the network load and the image task setup run off the UI
	 * thread.
	 */
	private void NewsListLoad(final String category, final String keyword) {
		NewsDataLoader loader = new NewsDataLoader();
		loader.setLimit(20);
		loader.setCategory(category);
		loader.setKeyword(keyword);
		loader.setType(NewsDataLoader.Type.News);
		// With neither category nor keyword, as the New tab passes, the loader requests the
		// combined news-and-flyer type with limit 0; any category or keyword keeps the 20-item
		// news-only request.
		if (StringUtil.isEmpty(category) && StringUtil.isEmpty(keyword)) {
			loader.setLimit(0);
			loader.setCategory("");
			loader.setKeyword("");
			loader.setType(NewsDataLoader.Type.NewsAndFlayer);
		}
		// NewsListUpdate later treats a null result as a network error and an empty one as no
		// contents.
		mNewsList = loader.load(this);
		String imageURL = "";
		// The tab number is captured now and passed to the image task, so the task can compare it
		// with the tab selected once the download finishes.
		final String currentTabNoStr = Integer.toString(NewsTabNoCurrent());
		LogManager.d("start tab[" + currentTabNoStr + "]");
		if (CommonUtil.isListEmpty(mNewsList) == false) {
			NewsData dataNew = mNewsList.get(0);
			// Only the first item's first image URL is used, with the high size parameter added.
			if (StringUtil.isEmpty(dataNew.ImageURLs[0]) == false) {
				imageURL = JDSImageManager.URLAddSizeParam(dataNew.ImageURLs[0], JDSImageManager.SIZE_HIGH);
			}
		}
		AsyncTask<String, Void, Boolean> asynctask = new AsyncTask<String, Void, Boolean>() {
			private Bitmap mImage;
			@Override
			protected void onPreExecute() {
				mImage = null;
			}
			@SuppressLint("NewApi")
			@Override
			protected Boolean doInBackground(final String... params) {
				// An empty URL skips the download, leaving mImage null so the placeholder is
				// shown.
				if (StringUtil.isEmpty(params[0]) == false) {
					mImage = JDSImageManager.getInstance().LoadSync(params[0]);
				}
				LogManager.d("imageURL[" + params[0] + "]");
				LogManager.d("current[" + params[1] + "]");
				LogManager.d("current2[" + NewsTabNoCurrent() + "]");
				final int currentTabNo = Integer.parseInt(params[1]);
				// If the user changed tabs during the download, the image is dropped. For example,
				// a load started on tab 0 with the user now on tab 2 gives 2 != 0, so mImage
				// becomes null.
				if (currentTabNo != NewsTabNoCurrent()) {
					mImage = null;
				}
				return true;
			}
			@Override
			protected void onPostExecute(final Boolean result) {
				mNewsNewBitmap = mImage;
				NewsListUpdateNewImage();
			}
		};
		// params[0] is the image URL, which may be empty, and params[1] is the captured tab number
		// as text.
		asynctask.execute(imageURL, currentTabNoStr);
	}
	private void NewsListUpdate(final boolean showError, final boolean isTabUpdate, final boolean isUserAction) {
		LogManager.d("");
		ListView listView = (ListView) findViewById(R.id.listview_news);
		ListAdapter adapter = listView.getAdapter();
		// The list is kept as it is when it already has rows, the tabs did not change and no user
		// action asked for a reload. This is the case when onStart runs again with unchanged tabs.
		if (adapter != null && isTabUpdate == false && adapter.getCount() > 0 && isUserAction == false) {
			// すでに一度更新済みなのでしない
		}
		else {
			boolean err = false;
			// null and empty lists get different toasts, but both clear the list and hide the
			// headline.
			if (mNewsList == null) {
				// NWなどの接続エラーでリストがNULLになっている場合
				if (showError) {
					LogManager.e("network error");
					Toast.makeText(this, R.string.err_msg_network_error, Toast.LENGTH_SHORT).show();
				}
				err = true;
			}
			else if (CommonUtil.getListSize(mNewsList) == 0) {
				// リストが空の場合
				if (showError) {
					LogManager.e("list is too short");
					Toast.makeText(this, R.string.err_msg_no_contents, Toast.LENGTH_SHORT).show();
				}
				err = true;
			}
			if (err) {
				NewsListUpdateList(new ArrayList<NewsData>());
				NewsListUpdateNew(null);
			}
			else {
				// The adapter gets its own ArrayList, so a later load that replaces mNewsList does
				// not change the rows already shown.
				List<NewsData> list = new ArrayList<NewsData>();
				list.addAll(mNewsList);
				// The checks above guarantee at least one item, so index 0 is the headline entry.
				final NewsData dataNew = list.get(0);
				NewsListUpdateList(list);
				NewsListUpdateNew(dataNew);
			}
		}
	}
	private void NewsListUpdateNew(final NewsData data) {
		TextView textView = (TextView) findViewById(R.id.textview_news_new);
		if (data == null) {
			findViewById(R.id.imageview_new).setVisibility(View.INVISIBLE);
			textView.setVisibility(View.INVISIBLE);
		}
		else {
			findViewById(R.id.imageview_new).setVisibility(View.VISIBLE);
			textView.setText(data.mTitle);
			textView.setVisibility(View.VISIBLE);
		}
	}
	private void NewsListUpdateNewImage() {
		ImageView imageView = (ImageView) findViewById(R.id.imageview_news_new);
		// Hides the spinner whether or not an image arrived.
		findViewById(R.id.progress).setVisibility(View.INVISIBLE);
		if (mNewsNewBitmap == null) {
			imageView.setImageResource(R.drawable.ico_brank);
		}
		else {
			imageView.setImageBitmap(mNewsNewBitmap);
		}
	}
	private void NewsListUpdateList(final List<NewsData> list) {
		NewsAdapter adapter = new NewsAdapter(this, 0, list);
		ListView listView = (ListView) findViewById(R.id.listview_news);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
				// The clicked position indexes a fresh copy of mNewsList, not the adapter's list,
				// so positions line up only while mNewsList holds the rows on screen.
				if (CommonUtil.getListSize(mNewsList) == 0) {
					// なにもしない
				}
				else {
					List<NewsData> list = new ArrayList<NewsData>();
					list.addAll(mNewsList);
					final NewsData data = list.get(position);
					NewsListStartActivity(data);
				}
			}
		});
		CommonUtil.updateListViewHeight(listView, adapter);
		final ScrollView scrollView = (ScrollView) findViewById(R.id.scrollview);
		// スクロール位置を先頭に戻す
		scrollView.post(new Runnable() {
			@Override
			public void run() {
				scrollView.fullScroll(ScrollView.FOCUS_UP);
			}
		});
	}
	private void NewsListStartActivity(final NewsData data) {
		Class<?> clazz;
		// Any item type other than News opens the flyer detail screen; both screens receive the
		// item id under the ITEM_ID extra.
		if (data.mType == NewsData.Type.News) {
			clazz = NewsDetailActivity.class;
		}
		else {
			clazz = Flyer2DetailActivity.class;
		}
		final Intent intent = new Intent(MainActivity2.this, clazz);
		intent.putExtra("ITEM_ID", data.mItemID);
		startActivity(intent);
		overridePendingTransition(R.animator.slide_in_right, R.animator.slide_out_left);
	}
	// --------------------------------------------------------------
	// ニュースタブ
	// --------------------------------------------------------------
	private void NewsTabInit() {
		NewsTabClear();
	}
	private void NewsTabClear() {
		int tabNo = 0;
		// tabNo is incremented before use, so the loop walks indexes 0, 1, 2 and so on, hiding
		// each button until the mapping returns 0 after the sixteenth.
		while (true) {
			tabNo += 1;
			int tabResID = NewsTabNo2ResourceID(tabNo - 1);
			if (tabResID == 0) {
				break;
			}
			findViewById(tabResID).setVisibility(View.GONE);
		}
	}
	private int NewsTabNo2ResourceID(final int no) {
		int res[] = { R.id.button_news_category_1, R.id.button_news_category_2, R.id.button_news_category_3, R.id.button_news_category_4,
				R.id.button_news_category_5, R.id.button_news_category_6, R.id.button_news_category_7, R.id.button_news_category_8,
				R.id.button_news_category_9, R.id.button_news_category_10, R.id.button_news_category_11, R.id.button_news_category_12,
				R.id.button_news_category_13, R.id.button_news_category_14, R.id.button_news_category_15, R.id.button_news_category_16, };
		// Indexes past the 16 buttons return 0, which callers use as a stop marker.
		return no < res.length ? res[no] : 0;
	}
	private void NewsTabNoCurrentSet(final int no) {
		synchronized (mLockForNewsTabCurrentNo) {
			mNewsTabCurrentNo = no;
		}
	}
	private int NewsTabNoCurrent() {
		synchronized (mLockForNewsTabCurrentNo) {
			final int no = mNewsTabCurrentNo;
			return no;
		}
	}
	private boolean NewsTabLoad() {
		boolean isUpdate = false;
		NewsTabDataLoader loader = new NewsTabDataLoader();
		List<NewsTabData> list = loader.load(this);
		// The flag depends only on IsEqualList; the stored list is replaced either way, including
		// with a null result.
		if (NewsTabData.IsEqualList(mNewsTabList, list) == false) {
			isUpdate = true;
		}
		mNewsTabList = list;
		return isUpdate;
	}
	private void NewsTabUpdate(final boolean showError, final boolean isUpdate) {
		LogManager.d("");
		// A null or empty tab list leaves the current buttons untouched; only the toast differs,
		// and it appears only when showError is set.
		if (mNewsTabList == null) {
			// NWなどの接続エラーでリストがNULLになっている場合
			if (showError) {
				LogManager.e("network error");
				Toast.makeText(this, R.string.err_msg_network_error, Toast.LENGTH_SHORT).show();
			}
		}
		else if (CommonUtil.isListEmpty(mNewsTabList)) {
			// リストが空の場合
			if (showError) {
				LogManager.e("list is empty");
				Toast.makeText(this, R.string.err_msg_no_contents, Toast.LENGTH_SHORT).show();
			}
		}
		else {
			NewsTabClear();
			if (!CommonUtil.isListEmpty(mNewsTabList)) {
				JDSButton buttonNew = null;
				NewsTabData dataNew = null;
				for (int i = 0; i < mNewsTabList.size(); i++) {
					final NewsTabData data = mNewsTabList.get(i);
					final int resID = NewsTabNo2ResourceID(i);
					// Tabs beyond the sixteenth button are not shown; the loop logs and stops.
					if (resID == 0) {
						LogManager.e("resID is Invalid.");
						break;
					}
					JDSButton button = (JDSButton) findViewById(resID);
					button.setVisibility(View.VISIBLE);
					button.setText(data.mTitle);
					// Color.parseColor accepts strings such as #RRGGBB and throws
					// IllegalArgumentException for anything it cannot parse.
					button.setTextColor(Color.parseColor(data.mTextColor));
					button.setTypeface(Typeface.DEFAULT_BOLD);
					UIUtil.ViewSetBackgroundDrawable(button, data.mBackgroundDrawable);
					// 最新NewsTabへアクションを打ったように見せかけるために記憶
					if (data.mType == NewsTabData.Type.New) {
						buttonNew = button;
						dataNew = data;
					}
					// アクションをセット
					NewsTabButtonSetAction(button, data);
				}
				// When the tabs changed, the New tab is clicked in code, which selects it and
				// loads the combined list. With no New tab, both values stay null and
				// NewsTabButtonAction returns at once.
				if (isUpdate) {
					// 最新NewsTabからアクションを打ったことにする
					NewsTabButtonAction(buttonNew, dataNew);
				}
			}
		}
	}
	private void NewsTabButtonSetAction(final JDSButton button, final NewsTabData data) {
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				NewsTabButtonAction(button, data);
			}
		});
	}
	private void NewsTabButtonAction(final JDSButton button, final NewsTabData data) {
		if (button == null || data == null) {
			return;
		}
		// Selection and the current tab number change before the type branch, so even Web and
		// Bosai tabs update the number the image task compares against.
		NewsTabButtonSetSelectedExclusive(button);
		if (data.mType == NewsTabData.Type.New) {
			NewsTabSwitchScrollView();
			NewsLoad(_LOAD_FLAG_LIST, "", "", true);
		}
		else if (data.mType == NewsTabData.Type.MyNews) {
			// A My News tab without saved settings opens the settings screen instead of loading,
			// though the tab is already shown as selected.
			if (NewsSettingManager.getInstance().hasSetting(this)) {
				NewsTabSwitchScrollView();
				// Category codes are joined with commas into one category string for the loader.
				String category = StringUtil.array2SeparateString(NewsSettingManager.getInstance().codeList(this), ",");
				NewsLoad(_LOAD_FLAG_LIST, category, NewsSettingManager.getInstance().keyword(this), true);
			}
			else {
				Intent intent = new Intent(this, NewsSettingActivity.class);
				startActivity(intent);
				overridePendingTransition(R.animator.slide_in_right, R.animator.slide_out_left);
			}
		}
		else if (data.mType == NewsTabData.Type.News) {
			NewsTabSwitchScrollView();
			NewsLoad(_LOAD_FLAG_LIST, data.mCategory, "", true);
		}
		else if (data.mType == NewsTabData.Type.Web) {
			// Web and Bosai tabs bypass NewsLoad, so mNewsLoadState does not block them.
			NewsTabSwitchWebView();
			NewsTabLoadWeb(data.mURL);
		}
		else if (data.mType == NewsTabData.Type.Bosai) {
			NewsTabSwitchBosai();
			NewsTabLoadBosai();
		}
	}
	private void NewsTabButtonSetSelectedExclusive(final JDSButton target) {
		if (CommonUtil.getListSize(mNewsTabList) == 0) {
			return;
		}
		// Stays 0 when the target is not one of the visible tab buttons.
		int no = 0;
		for (int i = 0; i < CommonUtil.getListSize(mNewsTabList); i++) {
			final int resID = NewsTabNo2ResourceID(i);
			if (resID == 0) {
				LogManager.e("resID is Invalid.");
				break;
			}
			JDSButton button = (JDSButton) findViewById(resID);
			button.setSelected(false);
			if (target == button) {
				no = i;
			}
		}
		// The target is non-null here because NewsTabButtonAction returns early on null.
		target.setSelected(true);
		NewsTabNoCurrentSet(no);
	}
	// --------------------------------------------------------------
	// スクロールビュー・Webビュー・防災サービス
	// --------------------------------------------------------------
	private void NewsTabSwitchScrollView() {
		// The three switch methods each leave exactly one of the scroll view, web view and mail
		// list visible.
		findViewById(R.id.scrollview).setVisibility(View.VISIBLE);
		findViewById(R.id.webview).setVisibility(View.GONE);
		findViewById(R.id.listview).setVisibility(View.GONE);
	}
	private void NewsTabSwitchWebView() {
		findViewById(R.id.scrollview).setVisibility(View.GONE);
		findViewById(R.id.webview).setVisibility(View.VISIBLE);
		findViewById(R.id.listview).setVisibility(View.GONE);
	}
	private void NewsTabSwitchBosai() {
		findViewById(R.id.scrollview).setVisibility(View.GONE);
		findViewById(R.id.webview).setVisibility(View.GONE);
		findViewById(R.id.listview).setVisibility(View.VISIBLE);
	}
	private void NewsTabLoadWeb(final String URL) {
		final WebView webView = (WebView) findViewById(R.id.webview);
		// The cache is cleared on every Web tab open. Wide viewport with overview mode fits the
		// page to the view width, and zoom works by gesture without on-screen buttons.
		webView.clearCache(true);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setUseWideViewPort(true);
		webView.getSettings().setLoadWithOverviewMode(true);
		webView.getSettings().setBuiltInZoomControls(true);
		webView.getSettings().setDisplayZoomControls(false);
		WebViewUtil.setChromeClient(webView, this, false, false, null);
		// Setting a WebViewClient keeps link navigation inside this WebView; its callbacks here
		// only log.
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageStarted(final WebView view, final String url, final Bitmap favicon) {
				LogManager.d("URL:" + url);
			}
			@Override
			public void onPageFinished(final WebView view, final String url) {
				LogManager.d("URL:" + url);
			}
			@Override
			public void onReceivedError(final WebView view, final int errorCode, final String description, final String failingUrl) {
				LogManager.e("");
			}
		});
		LogManager.d("URL:" + URL);
		webView.loadUrl(URL);
	}
	private List<MailData> mMailList;
    private JDSProgressDialog mDialogWebView;
	@SuppressLint("NewApi")
	private void NewsTabLoadBosai() {
		LogManager.d("");
		ListView listView = (ListView) findViewById(R.id.listview);
		// Kept in a field so onPostExecute can check and dismiss it.
		mDialogWebView = new JDSProgressDialog(listView.getContext(), true);
		mDialogWebView.show();
		// An empty list is set first and then replaced by the loader's result, which may be null.
		mMailList = new ArrayList<MailData>();
		AsyncTask<Void, Void, Boolean> asynctask = new AsyncTask<Void, Void, Boolean>() {
			@Override
			protected void onPreExecute() {
			}
			@Override
			protected Boolean doInBackground(final Void... params) {
				MailDataLoader loader = new MailDataLoader();
				mMailList = loader.doLoadList(getApplicationContext());
				return true;
			}
			@Override
			protected void onPostExecute(final Boolean result) {
				try {
					// The result is shown only if the dialog is still showing; exceptions thrown
					// during dismiss or display are swallowed.
					if (mDialogWebView != null && mDialogWebView.isShowing()) {
						mDialogWebView.dismiss();
						NewsTabLoadFinishBosai();
					}
				}
				catch (Exception e) {
				}
			}
		};
		asynctask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
	private void NewsTabLoadFinishBosai() {
		// null means the load failed and empty means no mails; each gets its own toast and leaves
		// the previous adapter in place.
		if (mMailList == null) {
			// NWなどの接続エラーでリストがNULLになっている場合
			Toast.makeText(this, R.string.err_msg_network_error, Toast.LENGTH_SHORT).show();
		}
		else if (mMailList.size() == 0) {
			// リストが空の場合
			Toast.makeText(this, R.string.hazard_mail_nocontents, Toast.LENGTH_SHORT).show();
		}
		else {
			MailDataAdapter adapter = new MailDataAdapter(this, 0, mMailList);
			ListView listView = (ListView) findViewById(R.id.listview);
			listView.setAdapter(adapter);
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
					// The position indexes mMailList, the same list object handed to the adapter.
					final MailData data = mMailList.get(position);
					final Intent intent = new Intent(MainActivity2.this, MailDetailActivity.class);
					intent.putExtra("ITEM_ID", data.ItemId);
					startActivity(intent);
					overridePendingTransition(R.animator.slide_in_right, R.animator.slide_out_left);
				}
			});
		}
	}
	/**
	 * Non-static inner class, so getView can use the activity as the Context for date and time
	 * formatting.
	 */
	public class MailDataAdapter extends ArrayAdapter<MailData> {
		private LayoutInflater layoutInflater_;
		public MailDataAdapter(final Context context, final int textViewResourceId, final List<MailData> objects) {
			super(context, textViewResourceId, objects);
			layoutInflater_ = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
		@Override
		public View getView(final int position, final View convertView, final ViewGroup parent) {
			MailData item = this.getItem(position);
			View view = convertView;
			// Recycled rows are reused; new rows are inflated from info_list_item without a
			// parent.
			if (convertView == null) {
				view = layoutInflater_.inflate(R.layout.info_list_item, null);
			}
			TextView textView;
			// 日時
			textView = (TextView) view.findViewById(R.id.info_list_item_date);
			if (item.Received != null) {
				String dateStr = CalendarUtil.string2(MainActivity2.this, item.Received);
				// getTimeFormat follows the device's 12- or 24-hour setting, so the time part
				// changes with that setting.
				DateFormat formatTime = android.text.format.DateFormat.getTimeFormat(MainActivity2.this);
				String timeStr = formatTime.format(item.Received.getTime());
				textView.setText(dateStr + " " + timeStr);
			}
			else {
				// The date is cleared explicitly so a recycled row does not keep an earlier item's
				// date.
				textView.setText("");
			}
			// タイトル
			textView = (TextView) view.findViewById(R.id.info_list_item_title);
			textView.setText(item.Title);
			return view;
		}
	}
}
