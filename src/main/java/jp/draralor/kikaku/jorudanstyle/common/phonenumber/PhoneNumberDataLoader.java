/*
 * Looks up one phone number, set beforehand in the public field mNumber, at the url_phone_number
 * service and turns the JSON reply into PhoneNumberData entries. The request URL is the resource
 * string followed by the phone_number parameter and, for non-Japanese request languages,
 * language_id. The reply needs a true status and a values array, and each usable element becomes
 * one entry. Every failure path returns null, while a reply whose elements are all skipped gives
 * an empty list.
 */
package jp.draralor.kikaku.jorudanstyle.common.phonenumber;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import jp.draralor.kikaku.jorudanstyle.R;
import jp.draralor.kikaku.jorudanstyle.common.CommonUtil;
import jp.draralor.kikaku.jorudanstyle.common.JSONUtil;
import jp.draralor.kikaku.jorudanstyle.common.LogManager;
import jp.draralor.kikaku.jorudanstyle.common.StringUtil;
import jp.draralor.kikaku.jorudanstyle.common.WGSLatLon;
import jp.draralor.kikaku.jorudanstyle.common.network.JDSNetworkUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * PhoneNumberアクセス処理.
 */
public class PhoneNumberDataLoader
{
	// --------------------------------------------------------------------------------
	// public member
	// --------------------------------------------------------------------------------

	/** アクセス対象の電話番号を設定.（外部設定用） */
	public String mNumber;

	// --------------------------------------------------------------------------------
	// private const
	// --------------------------------------------------------------------------------

	private static final String _JSONKEY_STATUS = "status";
	private static final String _JSONKEY_VALUES = "values";

	private static final String _JSONKEY_PHONENUMBER = "phone_number";
	private static final String _JSONKEY_NAME_KANA = "name_kana";
	private static final String _JSONKEY_NAME = "name";
	private static final String _JSONKEY_POSTAL_CODE = "postal_code";
	private static final String _JSONKEY_ADDRESS = "address";
	private static final String _JSONKEY_LAT = "lat";
	private static final String _JSONKEY_LON = "lng";

	// --------------------------------------------------------------------------------
	// public func
	// --------------------------------------------------------------------------------

	/**
	 * データのロード.
	 * @param context コンテキスト.
	 * @return 一覧データ.
	 */
	public List<PhoneNumberData> doLoad(Context context)
	{
		// 設定 URL の取得
		String url = context.getString(R.string.url_phone_number);
		if(StringUtil.isEmpty(url))
		{
			LogManager.e( "url is empty." );
			return null;
		}
		if(StringUtil.isEmpty(mNumber))
		{
			LogManager.e( "number is empty." );
			return null;
		}

		// URL生成
		url = url + "phone_number=" + mNumber;
		String lang = CommonUtil.getRequestLanguageId();
		// Japanese is the default, so the parameter is sent only for other languages; for a
		// language id X the URL gains &language_id=X.
		if(!CommonUtil.LANGID_JP.equals(lang)) url = url + "&language_id=" + lang;

		// アクセス
		String result = JDSNetworkUtil.getStringFromURL(url);
		// Only null counts as failure here; an empty string goes on to the parser, which throws
		// and so also returns null.
		if(result == null)
		{
			LogManager.e( "result is null." );
			return null;
		}

		// パース
		List<PhoneNumberData> list = null;
		try
		{
			JSONObject root = new JSONObject(result);
			if(root == null)
			{
				LogManager.e( "root is null." );
				return null;
			}

			// status
			if(!JSONUtil.getBool(root, _JSONKEY_STATUS))
			{
				LogManager.d( "status is false." );
				// A false status is treated as no result and logged at debug level rather than as
				// an error.
				return null;
			}

			// values
			JSONArray values = JSONUtil.getArray(root, _JSONKEY_VALUES);
			if(values == null)
			{
				LogManager.d( "values is null." );
				return null;
			}

			// values
			list = new ArrayList<PhoneNumberData>();
			// Elements that are not objects, or that have no name, are skipped one by one, so a
			// bad element does not drop the rest.
			for(int i = 0;i < values.length();i ++)
			{
				JSONObject value = JSONUtil.getArrayElement(values, i);
				if(value == null)
				{
					LogManager.e( "NO[" + i + "] value is null." );
					continue;
				}

				PhoneNumberData data = new PhoneNumberData();

				{
					data.mPhoneNumber = JSONUtil.getString(root, _JSONKEY_PHONENUMBER);
					data.mPostalCode = JSONUtil.getString(value, _JSONKEY_POSTAL_CODE);
					data.mNameKana = JSONUtil.getString(value, _JSONKEY_NAME_KANA);
					data.mName = JSONUtil.getString(value, _JSONKEY_NAME);
					// Name is the only required field; when it is empty, the entry is discarded
					// even though three fields were already read.
					if(StringUtil.isEmpty(data.mName))
					{
						LogManager.e( "NO[" + i + "] name is empty." );
						continue;
					}
					data.mAddress = JSONUtil.getString(value, _JSONKEY_ADDRESS);
					double lat = JSONUtil.getDouble(value, _JSONKEY_LAT);
					double lon = JSONUtil.getDouble(value, _JSONKEY_LON);
					// Coordinates are taken as getDouble returns them, so entries are not filtered
					// on position.
					data.mLatLon = new WGSLatLon(lat, lon);
				}

				list.add(data);
			}
		}
		catch (JSONException e)
		{
			// A parse error anywhere, including inside the loop, discards the entries already
			// collected and returns null.
			e.printStackTrace();
			return null;
		}

		return list;
	}
}
