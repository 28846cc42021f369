package jp.draralor.kikaku.jorudanstyle.common;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Message;
import android.view.View;
import android.webkit.GeolocationPermissions;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ProgressBar;

public class WebViewUtil {

	/****************************************************************************
	 定数

	 ****************************************************************************/

	public final static String URL_PREFIX_JSTYLE			= "jstyle://";
	public final static String URL_CLOSE					= URL_PREFIX_JSTYLE + "WebViewClose";

	public final static String URL_CAMERA_START				= URL_PREFIX_JSTYLE + "CameraStart";
	public final static String URL_QR_CAMERA_START			= URL_PREFIX_JSTYLE + "QRCameraStart";
	public final static String URL_LANDMARK_MAP				= URL_PREFIX_JSTYLE + "LandmarkMap";
	public final static String URL_LANDMARK_MAP_VIEW_LIST	= URL_PREFIX_JSTYLE + "LandmarkMapViewList";
	public final static String URL_LANDMARK_MAP_VIEW_SEARCH	= URL_PREFIX_JSTYLE + "LandmarkMapViewSearch";
	public final static String URL_LANDMARK_DETAIL			= URL_PREFIX_JSTYLE + "LandmarkDetail";
	public final static String URL_SEARCH_SET				= URL_PREFIX_JSTYLE + "SearchSet";
	public final static String URL_SPECIAL					= URL_PREFIX_JSTYLE + "Special";
	public final static String URL_SPECIAL_GROUP			= URL_PREFIX_JSTYLE + "SpecialGroup";
	public final static String URL_SPECIAL_DETAIL			= URL_PREFIX_JSTYLE + "SpecialDetail";
	public final static String URL_NEXTWEB					= URL_PREFIX_JSTYLE + "NextWeb";
	public final static String URL_TREASURE					= URL_PREFIX_JSTYLE + "Treasure";
	public final static String URL_BLE_SCAN					= URL_PREFIX_JSTYLE + "BLEScan";
	public final static String URL_WEBSITE_ARCHIVE_LINK				= URL_PREFIX_JSTYLE + "WebSiteArchiveLink";
	public final static String URL_WEBSITE_ARCHIVE_DOWNLOAD			= URL_PREFIX_JSTYLE + "WebSiteArchiveDownload";
	public final static String URL_EVENT					= URL_PREFIX_JSTYLE + "Event";
	public final static String URL_EVENT_DETAIL				= URL_PREFIX_JSTYLE + "EventDetail";
	public final static String URL_PHOTO_SELECT				= URL_PREFIX_JSTYLE + "PhotoSelect";
	public final static String URL_WIFI_CONNECTED_INFO		= URL_PREFIX_JSTYLE + "WiFiConnectedInfo";

	/*** QUERY ***/                                                                                                      
	public final static String QUERY_KEY_TYPE		= "type";                                                                   
	/**
	 * Query parameter names and fixed values, kept here as shared constants.
	 */
	public final static String QUERY_KEY_ID		= "id";                                                                     
	public final static String QUERY_KEY_URL		= "url";                                                                    
	public final static String QUERY_VALUE_SAVED	= "saved";

	/**
	 * The from_ and to_ keys come in matching sets of nr, name, latitude, longitude and type.
	 */
	public final static String QUERY_KEY_FROM_NR	= "from_nr";                                                        
	public final static String QUERY_KEY_FROM_NAME	= "from_name";                                                      
	public final static String QUERY_KEY_FROM_LAT	= "from_lat";                                                       
	public final static String QUERY_KEY_FROM_LON	= "from_lon";                                                       
	public final static String QUERY_KEY_FROM_TYPE	= "from_type";                                                      
	public final static String QUERY_KEY_TO_NR		= "to_nr";                                                          
	public final static String QUERY_KEY_TO_NAME	= "to_name";                                                        
	public final static String QUERY_KEY_TO_LAT		= "to_lat";                                                         
	public final static String QUERY_KEY_TO_LON		= "to_lon";                                                         
	public final static String QUERY_KEY_TO_TYPE	= "to_type";                                                        
	public final static String QUERY_VALUE_CAMERA			= "camera";

	/**
	 * The context argument serves only the confirm dialog; the new-window intent uses the view's
	 * own context.
	 */
	public static void setChromeClient(
			WebView webView
			, final Context context
			, final boolean enableGPS
			, final boolean enableAppAlert
			, final ProgressBar progressBar)
	{
		// A null view is ignored and no client is installed.
		if (webView != null) {
			// Multiple-window support has to be on, or the WebView never calls onCreateWindow
			// below.
			webView.getSettings().setSupportMultipleWindows(true);
			webView.getSettings().setGeolocationEnabled(enableGPS);

			webView.setWebChromeClient(new WebChromeClient() {

				@Override
				public boolean onCreateWindow(WebView view
						, boolean dialog
						, boolean userGesture
						, Message resultMsg)
				{
					// When the request came from a tapped link, the hit-test extra holds the
					// link's target. That target goes to an external ACTION_VIEW intent, and if no
					// app can open it, the miss is only logged.
					final WebView.HitTestResult result = view.getHitTestResult();
					String data = result.getExtra();
					if (data != null) {
						Context context = view.getContext();
						Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(data));
						try {
							context.startActivity(browserIntent);
						} catch (ActivityNotFoundException e) {
							LogManager.d("no activity for [" + data + "]");
						}
					}
					// Returning false tells the WebView that no window was created, so resultMsg
					// is left unused and the current page stays.
					return false;
				}

				@Override
				public void onGeolocationPermissionsShowPrompt(String origin
						, GeolocationPermissions.Callback callback)
				{
					LogManager.d("");
					if (enableGPS == true)
					{
						// Allows this origin without retaining the grant, so the permission is not
						// remembered for later requests.
						callback.invoke(origin, true, false);
					}
				}

				@Override
				public boolean onJsConfirm(WebView view
						, String url
						, String message
						, final JsResult result)
				{
					boolean ret = false;
					// Returning true takes over the JsResult, so exactly one of confirm or cancel
					// must follow. Yes confirms, while cancel and dismissing the dialog both
					// cancel. With false the WebView handles the confirm itself.
					if (enableAppAlert == true) {
						ret = true;

						AlertDialog.Builder builder = new AlertDialog.Builder(context);
						builder.setTitle(view.getTitle());
						builder.setMessage(message);

						builder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								result.confirm();
							}
						});

						builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								result.cancel();
							}
						});

						builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
							@Override
							public void onCancel(DialogInterface dialogInterface) {
								result.cancel();
							}
						});

						AlertDialog dialog = builder.create();
						dialog.show();
					}

					return ret;
				}

				@Override
				public void onProgressChanged(WebView view, int progress) {
					if (progressBar != null) {
						// progress: 0-100
						final float progressFloat = (float) progress / (float) 100;
						int progressVar = (int) (progressBar.getMax() * progressFloat);
						LogManager.d("progress[" + progressVar + "]");
						progressBar.setProgress(progressVar);

						// プログレスバーの表示・非表示が変わるようにする
						if (progress < 100 && progressBar.getVisibility() == View.GONE) {
							LogManager.d("visible");
							progressBar.setVisibility(View.VISIBLE);
						}
						if (progress == 100) {
							LogManager.d("gone");
							progressBar.setVisibility(View.GONE);
						}
					}
				}
			});
		}
	}
}
