/*
 * Builds the query string that is appended to a web page URL so the page gets the app's context
 * and the result of a native action. URL() appends a fixed set of parameters: timestamp, language,
 * OS, app version and the UUID from AppSetting. It then adds action, errorcode and data fields
 * only when they are present. The error-code constants give each action its own code range, and 0
 * means success in every range.
 */
package jp.draralor.kikaku.jorudanstyle.activity.Web;

import jp.draralor.kikaku.jorudanstyle.common.AppSetting;
import jp.draralor.kikaku.jorudanstyle.common.CommonUtil;
import jp.draralor.kikaku.jorudanstyle.common.JDSApplicationManager;
import jp.draralor.kikaku.jorudanstyle.common.StringUtil;
import jp.draralor.kikaku.jorudanstyle.common.network.JDSNetworkUtil;

/**
 * ActionType values are turned into the "action" query value by ActionType2String. The QR camera
 * activity's result codes come from the constants declared here.
 */
public class APPWebUtil {
	public enum ActionType {
		None,
		QRCameraResult,
		PhotoSelectResult,
		BLEScanResult
	};

	public static final Integer ERROR_CODE_SUCCESS = new Integer(0);

	public static final Integer QR_CAMERA_ERROR_CODE_SUCCUESS = new Integer(0);
	public static final Integer QR_CAMERA_ERROR_CODE_UNKNOWN = new Integer(100);
	public static final Integer QR_CAMERA_ERROR_CODE_DEVICE = new Integer(101);
	public static final Integer QR_CAMERA_ERROR_CODE_DENIED = new Integer(102);

	public static final Integer PHOTO_SELECT_ERROR_CODE_SUCCUESS = new Integer(0);
	public static final Integer PHOTO_SELECT_ERROR_CODE_UNKNOWN = new Integer(100);
	public static final Integer PHOTO_SELECT_ERROR_CODE_UPLOAD = new Integer(101);

	/**
	 * Format of URL(GET Method)
	 * @param URL URL
	 * @return Concat Format URL
	 */
	public static String URL(String URL, ActionType actionType, Integer errorCode, String data, String data2, String data3) {
		// Parameters are concatenated onto the caller's URL with no separator of their own, so the
		// URL must already end in "?" or "&". For example, "page?" with QRCameraResult, code 0 and
		// data "abc" gives
		// "page?timestamp=…&os=Android&…&action=qrcameraresult&errorcode=0&data=abc".
		String resultHTML = URL;
		resultHTML += "timestamp=" + CommonUtil.UnixTime();
		resultHTML += "&lang=" + CommonUtil.getRequestLanguageId();
		resultHTML += "&os=Android";
		resultHTML += "&version=" + CommonUtil.getVersionName(JDSApplicationManager.getInstance().getApplicationContext());
		AppSetting setting = new AppSetting(JDSApplicationManager.getInstance().getApplicationContext());
		resultHTML += "&uuid=" + setting.UUID();

		// action=xxx
		String action = ActionType2String(actionType);
		// None and null both map to an empty string, so no action parameter is added for them.
		if (!StringUtil.isEmpty(action)) {
			resultHTML += "&action=" + action;
		}

		// errorcode=xxx
		if (errorCode != null) {
			resultHTML += "&errorcode=" + errorCode.intValue();
		}

		// data=xxx
		if (!StringUtil.isEmpty(data)) {
			// Only the free-form data fields are URL-encoded. The other values are numbers or
			// app-generated strings that are appended as they are.
			resultHTML += "&data=" + JDSNetworkUtil.encodeURL(data);
		}

		// data2=xxx
		if (!StringUtil.isEmpty(data2)) {
			resultHTML += "&data2=" + JDSNetworkUtil.encodeURL(data2);
		}

		// data3=xxx
		if (!StringUtil.isEmpty(data3)) {
			resultHTML += "&data3=" + JDSNetworkUtil.encodeURL(data3);
		}

		return resultHTML;
	}

	private static String ActionType2String(ActionType actionType) {
		return (actionType == ActionType.QRCameraResult) ? "qrcameraresult" :
				(actionType == ActionType.PhotoSelectResult) ? "photoselectresult" :
				(actionType == ActionType.BLEScanResult) ? "bleresult" : "";
	}
}
