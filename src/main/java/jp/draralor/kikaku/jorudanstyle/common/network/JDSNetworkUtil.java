/*
 * Wraps Android connectivity queries and HttpURLConnection traffic in static helpers that report
 * failure by returning null, false, -1 or an empty string instead of throwing. The fetch and
 * download methods share one sequence. They open and configure a connection, then call
 * connectWithRetry, then getResponseCodeWithRetry and, where a body is read,
 * getInputStreamWithRetry, and each of those three retries only on socket timeouts. The body is
 * then copied in READ_BUFFER_SIZE chunks, with gzip unwrapped in some of them. The POST helpers
 * write the request body first and then hand the connection to doHTTPURLConnection for the same
 * sequence, and the string helpers decode those byte results as UTF-8.
 */
package jp.draralor.kikaku.jorudanstyle.common.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.zip.GZIPInputStream;

import jp.draralor.kikaku.jorudanstyle.common.JDSNetworkUtilInterface;
import jp.draralor.kikaku.jorudanstyle.common.LogManager;
import jp.draralor.kikaku.jorudanstyle.common.StringUtil;

import org.apache.http.Header;
import org.apache.http.HttpMessage;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;

/**
 * No mutable state is kept; the methods share only the READ_BUFFER_SIZE constant and pass
 * HttpURLConnection objects between one another.
 */
public class JDSNetworkUtil {
    /**
     * Coarse connection kind returned by status(); Unknown is never produced by status() itself
     * and only maps to the fallback text in reachabilityStatus2String.
     */
    public enum ReachabilityStatus {
        Unknown,
        Not,
        WiFi,
        Mobile,
    }

    /**
     * Size of the byte array each download loop reads into, 16384 bytes; a read may return fewer
     * bytes, so those loops write only the count actually read.
     */
    public static final int READ_BUFFER_SIZE = 16384;

	/**
	 * ネットワーク状態取得
	 * @return ネットワーク状態Enum
	 */
	public static ReachabilityStatus status(Context context) {
        // Starts from Not so that a missing active network and one that exists but is not
        // connected both report Not.
        ReachabilityStatus			status	= ReachabilityStatus.Not;
		ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo					ni = cm.getActiveNetworkInfo();
		if (ni == null) {
			status = ReachabilityStatus.Not;
		} else {
			// WiMAX is grouped with Wi-Fi, and every other connected type, such as cellular or
			// Ethernet, counts as Mobile.
			if (cm.getActiveNetworkInfo().isConnected()) {
				int nwType = cm.getActiveNetworkInfo().getType();

                if (nwType == ConnectivityManager.TYPE_WIFI ||
                    nwType == ConnectivityManager.TYPE_WIMAX) {
                    status = ReachabilityStatus.WiFi;
                } else {
                    status = ReachabilityStatus.Mobile;
                }
			} else {
				status = ReachabilityStatus.Not;
			}
		}
		
		return status;
	}

	/**
	 * ネットワーク状態を文字列で取得
	 * @param status ネットワーク状態Enum
	 * @return ネットワーク状態の文字列
	 */
	public static String reachabilityStatus2String(ReachabilityStatus status) {
        // Null and Unknown both fall through to the text Unknown; WiFi is rendered with a hyphen
        // as Wi-Fi.
        return  (status == ReachabilityStatus.Not)? "Not" :
                (status == ReachabilityStatus.WiFi)? "Wi-Fi" :
                (status == ReachabilityStatus.Mobile)? "Mobile" :
                "Unknown";
	}

	/**
	 * 機内モード判定
	 * @param context コンテキスト
	 * @return true:機内モード中 false:機内モード以外
	 */
	public static boolean isAirplaneMode(Context context) {
		boolean 	res = false;
		try {
			// Reads the airplane-mode flag from the system settings provider; only the value 1
			// counts as on.
			res = (Settings.System.getInt(context.getContentResolver(),
		                Settings.System.AIRPLANE_MODE_ON) == 1);
		} catch (Settings.SettingNotFoundException ex) {
			ex.printStackTrace();
		}
		return res;
	}

	/**
	 * 接続済みWiFi-SSID取得
	 * @param context コンテキスト
	 * @return WiFi-SSID
	 */
	public static String connectedWiFiSSID(Context context) {
		// Every failure path returns an empty string rather than null, so callers can compare the
		// result directly.
		if (context == null) {
			return 	"";
		}

		WifiManager 	wifiManager = null;
		wifiManager = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
		WifiInfo 		info = wifiManager.getConnectionInfo();
		
		if (info == null) {
			return "";
		}
		
		String 		SSID = info.getSSID();
		if (StringUtil.isEmpty(SSID)) {
			return "";
		}
		
		// The platform returns the SSID wrapped in double quotes when it is readable text; all
		// quote characters are stripped, for example "HomeNet" becomes HomeNet.
		SSID = SSID.replace("\"", "");
		// A result equal to 0x, in any letter case, is reported as no SSID.
		if (StringUtil.isEqualIgnoreCase(SSID, "0x")) {
			SSID = "";
		}
		
		return SSID;
	}
	
	/**
	 * 接続済みWiFi-BSSID取得
	 * @param context コンテキスト
	 * @return WiFi-BSSID
	 */
	public static String connectedWiFiBSSID(Context context) {
		if (context == null) {
			return 	"";
		}
		
		WifiManager 	wifiManager = null;
		wifiManager = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
		WifiInfo 		info = wifiManager.getConnectionInfo();
		
		if (info == null) {
			return "";
		}
		
		// Treated exactly like the SSID: quotes are stripped and 0x maps to empty, although a
		// BSSID is normally a colon-separated MAC address string.
		String 		BSSID = info.getBSSID();
		if (StringUtil.isEmpty(BSSID)) {
			return "";
		}
		
		BSSID = BSSID.replace("\"", "");
		if (StringUtil.isEqualIgnoreCase(BSSID, "0x")) {
			BSSID = "";
		}
		
		return BSSID;
	}	
	
	/**
	 * WiFi使用可能かを取得
	 * @param context コンテキスト
	 * @return true:使用可能 false:使用不可
	 */
	public static boolean isWiFiEnable(Context context) {
	    // The do/while(false) block acts as a single exit point: each break jumps to the shared
	    // return.
	    boolean res = false;
	    do {
	        if (context == null) {
	        	res = false;
	            break;
	        }

	        WifiManager wifiManager = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
	        if (wifiManager == null) {
	        	res = false;
	            break;
	        }

	        int wifiState = wifiManager.getWifiState();
	        switch (wifiState) {
	        // ENABLING counts as usable, so true can be returned while the radio is still starting
	        // and before any network is joined.
	        case WifiManager.WIFI_STATE_ENABLED:
	        case WifiManager.WIFI_STATE_ENABLING:
	        	res = true;
	            break;
	        // DISABLING and UNKNOWN are grouped with DISABLED; any unlisted state code also yields
	        // false through default.
	        case WifiManager.WIFI_STATE_DISABLED:
	        case WifiManager.WIFI_STATE_DISABLING:
	        case WifiManager.WIFI_STATE_UNKNOWN:
	        default:
	        	res = false;
	            break;
	        }
	    } while (false);

	    return res;
	}

	/**
	 * 指定URL へ接続テスト。
	 * @param strUrl 接続テスト先のURL
	 * @return true:接続可能 false:接続不可
	 */
	public static boolean rechableTest(String strUrl) {
		boolean			res = false;
		do {
			// A URL that StringUtil.isEmpty rejects is logged and reported unreachable without
			// opening a connection.
			if (StringUtil.isEmpty(strUrl)) {
				LogManager.e("URL is empty.");
				break;
			}
			
			HttpURLConnection 	urlConn = null;
			try {
		        URL 				url = new URL(strUrl);
				urlConn = (HttpURLConnection)url.openConnection();
				// Both timeouts are fixed at 10 seconds here and no retry helper is used, so a
				// single slow attempt is enough to return false.
				urlConn.setConnectTimeout(10000);
				urlConn.setReadTimeout(10000);
				urlConn.connect();
				// Only status 200 counts as reachable; any other final code, including 204, gives
				// false.
				if (urlConn.getResponseCode() == HttpURLConnection.HTTP_OK) {
					res = true;
				}
			} catch (MalformedURLException ex) {
				ex.printStackTrace();
			} catch (IOException ex) {
				ex.printStackTrace();
			} finally {
				// urlConn stays null when the URL is malformed, hence the guard before
				// disconnecting.
				if (urlConn != null) {
					urlConn.disconnect();
				}
			}
		} while (false);
		
		return res;
	}

    /**
     * Uses a 15-second timeout and three attempts per stage, the same defaults as the
     * single-argument retry helpers.
     */
    public static byte[] doHTTPURLConnection(HttpURLConnection con) {
        return doHTTPURLConnection(con, 15000, 3);
    }

    public static byte[] doHTTPURLConnection(HttpURLConnection con, int timeout, int retryMax) {
        // バッファ
        ByteArrayOutputStream out = null;
        byte[] buffer = new byte[READ_BUFFER_SIZE];
        // 戻り値
        byte[] 				result = null;
        boolean 			gzip = false;
        InputStream			in = null;
        // con must be non-null: its URL is read here before any guard.
        LogManager.d("start URL[" + con.getURL().toString() + "]");
        try {
            // 接続
        	if (!JDSNetworkUtil.connectWithRetry(con, timeout, retryMax)) {
            	throw new Exception("connect filed.");
            }
        	
            // 結果
            int response = JDSNetworkUtil.getResponseCodeWithRetry(con, timeout, retryMax);
            // Any status other than 200, including -1 from the retry helper, ends the request with
            // a null result.
            if (response != HttpURLConnection.HTTP_OK) {
                throw new Exception("getResponseCode filed");
            }
            
            String encode = con.getHeaderField("Content-Encoding");
            // Only the response header decides gzip handling; this method does not add
            // Accept-Encoding, leaving that to the caller as postByteArrayFromURL does.
            if (StringUtil.isEqualIgnoreCase(encode, "gzip")) {
                gzip = true;
            }

            InputStream is = JDSNetworkUtil.getInputStreamWithRetry(con, timeout, retryMax);
            if (is == null) {
            	throw new Exception("getInputStream failed.");
            }
            
            // InputStreamの内容を読み込む
            int size = 0;
            if (gzip) {
                in = new GZIPInputStream(is);
            } else {
                in = is;
            }
            out = new ByteArrayOutputStream();
            // Collects the whole body in memory; size is the byte count of each read, for example
            // a 40000-byte body could arrive as 16384, 16384 and 7232.
            while ((size = in.read(buffer)) != -1) {
                out.write(buffer, 0, size);
            }
            
            result = out.toByteArray();
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            // Failures while disconnecting or closing are printed and do not change the returned
            // result.
            try {
                if (con != null) {
                    con.disconnect();
                }
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
                LogManager.d("end URL[" + con.getURL().toString() + "]");
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        
        return result;
    }

    public static byte[] getByteArrayFromURL(String strUrl) {
        // バッファ
        HttpURLConnection con = null;
        ByteArrayOutputStream out = null;
        byte[] buffer = new byte[READ_BUFFER_SIZE];
        // 戻り値
        byte[] 				result = null;
        boolean 			gzip = false;
        InputStream			in = null;
        try {
            // A malformed URL throws before con is assigned, so the finally guard sees null.
            URL url = new URL(strUrl);
            con = (HttpURLConnection) url.openConnection();
            con.setRequestMethod("GET");
            con.setInstanceFollowRedirects(true);
            // Asks the server for gzip, which the Content-Encoding check below then unwraps.
            con.setRequestProperty( "Accept-Encoding", "gzip" );

            // 接続
            if (!JDSNetworkUtil.connectWithRetry(con)) {
            	throw new Exception("connect filed.");
            }
        	
            // 結果
            int response = JDSNetworkUtil.getResponseCodeWithRetry(con);
            // Unlike the other fetch helpers, 204 No Content is accepted as success and the read
            // loop runs on whatever body stream follows; rejected codes are logged together with
            // the URL.
            if ((response != HttpURLConnection.HTTP_OK) && (response != HttpURLConnection.HTTP_NO_CONTENT)) {
            	LogManager.e("response:" + response);
            	LogManager.e("URL:" + strUrl);
            	throw new Exception("getResponseCode filed.");
            }
            
            String encode = con.getHeaderField("Content-Encoding");
            if ("gzip".equalsIgnoreCase(encode)) {
                gzip = true;
            }

            InputStream is = JDSNetworkUtil.getInputStreamWithRetry(con);
            if (is == null) {
            	throw new Exception("getInputStream failed.");
            }

            // InputStreamの内容を読み込む
            int size = 0;
            if (gzip) {
                in = new GZIPInputStream(is);
            } else {
                in = is;
            }
            out = new ByteArrayOutputStream();
            while ((size = in.read(buffer)) != -1) {
                out.write(buffer, 0, size);
            }

            result = out.toByteArray();

        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            try {
                if (con != null) {
                    con.disconnect();
                }
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        
        return result;
    }

    /**
     * ヘッダーからMimeType を取得.
     * 
     * @param strUrl 指定URL
     * @return MimeType。取得できなかった場合はnull
     */
    public static String getMIMEType(String strUrl) {
    	// Issues a GET only to read the response header; no body is read before disconnecting.
    	HttpURLConnection 	con = null;
    	String 				mime = null;
        try {
            URL url = new URL(strUrl);
            con = (HttpURLConnection) url.openConnection();
            con.setRequestMethod("GET");
            con.setInstanceFollowRedirects(true);

            if (!JDSNetworkUtil.connectWithRetry(con)) {
            	throw new Exception("connect filed.");
            }
        	
            // A non-200 status or a connection failure leaves mime null.
            int response = JDSNetworkUtil.getResponseCodeWithRetry(con);
            if (response != HttpURLConnection.HTTP_OK) {
                throw new Exception("getResponseCode filed.");
            }
            
            // The full Content-Type value is returned, including any parameters such as a charset.
            mime = con.getContentType();

        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            try {
            	if (con != null) {
            		con.disconnect();
            	}
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        
        return mime;
    }
    
    /**
     * URLからbyte配列(データ)とMimeType を取得.
     * 
     * @param strUrl 指定URL
     * @param outMimetype 結果MimeType outMimetype[0]に格納される
     * @return byte[] データ、取得できなかった場合はnull
     */
    public static byte[] getByteArrayFromURLWithMimeType(String strUrl, String[] outMimetype) {
        // バッファ
        HttpURLConnection con = null;
        ByteArrayOutputStream out = null;
        byte[] buffer = new byte[READ_BUFFER_SIZE];
        // 戻り値
        byte[] 				result = null;
        InputStream			in = null;
        try {
            URL url = new URL(strUrl);
            con = (HttpURLConnection) url.openConnection();
            con.setRequestMethod("GET");
            con.setInstanceFollowRedirects(true);

            if (!JDSNetworkUtil.connectWithRetry(con)) {
            	throw new Exception("connect filed.");
            }
        	
            int response = JDSNetworkUtil.getResponseCodeWithRetry(con);
            if (response != HttpURLConnection.HTTP_OK) {
                throw new Exception("getResponseCode filed.");
            }
            
            // Filled before the body is read, so outMimetype[0] can hold a type even when the
            // method returns null; the array must have at least one slot.
            outMimetype[0] = con.getContentType();

            InputStream is = JDSNetworkUtil.getInputStreamWithRetry(con);
            if (is == null) {
            	throw new Exception("getInputStream failed.");
            }
            
            // InputStreamの内容を読み込む
            int size = 0;
            in = is;
            // No Accept-Encoding is requested and no gzip unwrapping is done, so bytes are passed
            // on as the stream delivers them.
            out = new ByteArrayOutputStream();
            while ((size = in.read(buffer)) != -1) {
                out.write(buffer, 0, size);
            }
            
            result = out.toByteArray();
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            try {
            	if (con != null) {
            		con.disconnect();
            	}
            	if (in != null) {
            		in.close();
            	}
            	if (out != null) {
            		out.close();
            	}
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        
        return result;
    }

    /**
     * 指定URL からファイルへ書き出す.
     * 
     * @param strUrl 指定URL
     * @param file 書き込み先
     * @param fileMIME 書き込み先MimeType。指定MimeTypeと異なる場合は、書き込みしない。
     * 					NULLまたは空文字の場合は条件を見ない
     * @return 取得できたMimeType。取得できなかった場合はnull。
     */
    public static String streamWriteToFile(String strUrl, File file, String fileMIME) {
        // バッファ
        HttpURLConnection con = null;
        byte[] buffer = new byte[READ_BUFFER_SIZE];
        // 戻り値
        InputStream			in = null;
        FileOutputStream 	out = null;
        String 				mime = null;
        try {
            URL url = new URL(strUrl);
            con = (HttpURLConnection) url.openConnection();
            con.setRequestMethod("GET");
            con.setInstanceFollowRedirects(true);

            // 接続
            if (!JDSNetworkUtil.connectWithRetry(con)) {
            	throw new Exception("connect filed.");
            }
        	
            // 結果
            int response = JDSNetworkUtil.getResponseCodeWithRetry(con);
            if (response != HttpURLConnection.HTTP_OK) {
                throw new Exception("getResponseCode filed.");
            }

            // mime is assigned before the checks below, so it is returned even when writing is
            // refused or fails afterwards; a non-null result alone does not mean the file was
            // written.
            mime = con.getContentType();
            
            if (StringUtil.isEmpty(mime)) {
            	throw new Exception("mime is null");
            }
            
            // The comparison is against the whole header value, ignoring case, so text/plain
            // matches TEXT/PLAIN but not text/plain; charset=UTF-8.
            if (!StringUtil.isEmpty(fileMIME) && !fileMIME.equalsIgnoreCase(mime)) {
            	// 指定MimeType と異なる場合は書き込みしない
            	throw new Exception("no write.");
            }
            
            InputStream is = JDSNetworkUtil.getInputStreamWithRetry(con);
            if (is == null) {
            	throw new Exception("getInputStream failed.");
            }

            int sum = 0;
            int size = 0;
            in = is;
            // The file is created only after all checks pass; a read failure midway leaves a
            // partly written file in place.
            out = new FileOutputStream(file);
            while ((size = in.read(buffer)) != -1) {
                out.write(buffer, 0, size);
                sum += size;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            try {
                if (con != null) {
                    con.disconnect();
                }
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        
        return mime;
    }

    public static boolean downloadFile(JDSNetworkUtilInterface observer, String strUrl, File file) {
        // バッファ
        HttpURLConnection con = null;
        byte[] buffer = new byte[READ_BUFFER_SIZE];
        // 戻り値
        boolean 			res = true;
        InputStream			in = null;
        FileOutputStream 	out = null;

        try {
            URL url = new URL(strUrl);
            con = (HttpURLConnection) url.openConnection();
            con.setRequestMethod("GET");
            con.setInstanceFollowRedirects(true);

            // 接続
            if (!JDSNetworkUtil.connectWithRetry(con)) {
            	throw new Exception("connect filed.");
            }
        	
            // 結果
            int response = JDSNetworkUtil.getResponseCodeWithRetry(con);
            if (response != HttpURLConnection.HTTP_OK) {
                throw new Exception("getResponseCode filed.");
            }
            
            InputStream is = JDSNetworkUtil.getInputStreamWithRetry(con);
            if (is == null) {
            	throw new Exception("getInputStream failed.");
            }

            int sum = 0;
            int size = 0;
            in = is;
            // getContentLength returns -1 when the server sends no length, so observers must
            // handle a total of -1.
            int len = con.getContentLength();
            out = new FileOutputStream(file);

            while ((size = in.read(buffer)) != -1) {
                out.write(buffer, 0, size);
                sum += size;
                if (observer != null) {
                	// Called synchronously on the calling thread after each chunk with the running
                	// byte count and the total, for example 16384 of 40000, then 32768, then
                	// 40000.
                	observer.onDownloadProgress(sum, len);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            res = false;
        } finally {
            try {
                if (con != null) {
                    con.disconnect();
                }
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        
        return res;
    }
    
    
    /**
     * NameValuePairのリストをURLエンコードした文字列に変換.
     * 
     * @param params パラメータ
     * @return String "name=value&..." 形式の文字列
     */
    private static String getNameValuePairListToString(ArrayList<NameValuePair> params) {
        // Builds a form-style string in list order, for example pairs (q, "a b") and (n, 1) give
        // q=a%20b&n=1; an empty list gives an empty string.
        StringBuilder result = new StringBuilder();
        boolean first = true;
        for (NameValuePair pair : params) {
            // パラメータを追加する
            if (first) {
                first = false;
            } else {
                result.append("&");
            }

            result.append(JDSNetworkUtil.encodeURL(pair.getName()));
            result.append("=");
            result.append(JDSNetworkUtil.encodeURL(pair.getValue()));
        }

        return result.toString();
    }

    public static byte[]	postByteArrayFromURL(String strUrl, String contentType, boolean acceptGZIP, String postdata) {
    	byte[] 		result = null;

		try {
			URL 				url = new URL(strUrl);
			HttpURLConnection 	con = (HttpURLConnection)url.openConnection();
			con.setRequestMethod("POST");
			con.setRequestProperty("Content-Type", contentType);
			if (acceptGZIP) {
				con.setRequestProperty( "Accept-Encoding", "gzip" );
			}
			con.setInstanceFollowRedirects(true);

			// The body is sent before doHTTPURLConnection runs; getOutputStream opens the
			// connection, and closing the PrintWriter flushes the text using the platform default
			// charset.
			con.setDoOutput(true);
			PrintWriter printWriter = new PrintWriter(con.getOutputStream());
			printWriter.print(postdata);
			printWriter.close();

			// Connecting, status check, gzip unwrapping and reading are all delegated, with the
			// 15-second, three-attempt defaults.
			result = JDSNetworkUtil.doHTTPURLConnection(con);

		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return result;
	}

	/**
	 * 指定URL へPOST。(multipartで)
	 *
	 * @param strUrl 指定URL
	 * @param paramMap 送るデータ（文字列系）
	 * @param filefield ファイルがある場合、そのフィールド名。NULLの場合ファイルはなし
	 * @param filepath ファイルがある場合、そのファイルパス。NULLの場合ファイルはなし
	 * @return byte[] データ、取得できなかった場合はnull
	 */
	public static byte[]	postByteArrayFromURLMultipart(String strUrl, Map<String, String> paramMap,
									String filefield, File filepath) {
		HttpURLConnection connection = null;
		DataOutputStream outputStream = null;

		// ファイル(画像など)の送受信をする際の境界文字列を決定する
		final String BOUNDARY = "*****" + UUID.randomUUID().toString() + "*****";

		// The boundary wraps a random UUID in asterisks so it is unlikely to appear in the
		// payload; parts are written in order: the optional file part, one text part per map
		// entry, then the closing boundary with trailing dashes.
		try {
			// HttpURLConnectionを生成
			URL url = new URL(strUrl);
			connection = (HttpURLConnection)url.openConnection();

			// メソッドをPOSTに指定
			connection.setRequestMethod("POST");

			// リダイレクトを自動で許可する設定
			connection.setInstanceFollowRedirects(true);

			// 入出力を許可する
			connection.setDoInput(true);
			connection.setDoOutput(true);

			// ファイルをアップロードするためのヘッダを設定
			connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);

			// データを書き込み
			outputStream = new DataOutputStream(connection.getOutputStream());

			// 送るファイルがある場合
			if (!StringUtil.isEmpty(filefield)) {
				// ヘッダーを書き込み
				outputStream.writeBytes("--" + BOUNDARY + "\r\n");
				// filepath must be non-null whenever filefield is non-empty, since its name is
				// read here.
				outputStream.writeBytes("Content-Disposition: form-data; name=\"" + filefield + "\"; filename=\"" + filepath.getName() + "\"\r\n");
				outputStream.writeBytes("Content-Type: application/octet-stream\r\n");
				outputStream.writeBytes("Content-Transfer-Encoding: binary\r\n");
				outputStream.writeBytes("\r\n");

				// ファイルのデータを直接書き込み
				FileInputStream fileInputStream = new FileInputStream(filepath);
				try {
					// File bytes are copied in chunks of at most 3 MiB, each sized from
					// available(), and the loop stops when read returns zero or less.
					int maxBufferSize = 3 * 1024 * 1024;
					int bufferSize = Math.min(fileInputStream.available(), maxBufferSize);
					byte[] buffer = new byte[bufferSize];

					int size = 0;
					while ((size = fileInputStream.read(buffer, 0, bufferSize)) > 0) {
						outputStream.write(buffer, 0, bufferSize);
						bufferSize = Math.min(fileInputStream.available(), maxBufferSize);
					}
				} finally {
					fileInputStream.close();
				}

				outputStream.writeBytes("\r\n");
			}

			// paramMap must be non-null; every entry becomes its own text/plain part in the map's
			// iteration order.
			for (Map.Entry<String,String> entry : paramMap.entrySet()) {
				outputStream.writeBytes("--" + BOUNDARY + "\r\n");
				outputStream.writeBytes("Content-Disposition: form-data; name=\"" + entry.getKey() + "\""  + "\r\n");
				outputStream.writeBytes("Content-Type: text/plain\r\n");
				outputStream.writeBytes("\r\n");
				// Values go through the helper below because DataOutputStream.writeBytes keeps
				// only the low eight bits of each char, which would mangle non-ASCII text; the
				// helper writes the String.getBytes output instead.
				writeBytes(outputStream, entry.getValue());
				outputStream.writeBytes("\r\n");
			}

			// フッターを書き込み
			outputStream.writeBytes("--" + BOUNDARY + "--" + "\r\n");
			// アウトプットストリームを閉じる
			outputStream.close();

		} catch (IOException ex) {
			// Only an IOException while writing the request is handled here: the stream is closed,
			// the connection released and null returned.
			ex.printStackTrace();
			if (outputStream != null) {
				try {
					outputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (connection != null) {
				connection.disconnect();
			}
			return null;
		}

		// The connection is handed over with the body fully written; doHTTPURLConnection reads the
		// response and disconnects it.
		byte[] result = doHTTPURLConnection(connection);
		return result;
	}

	private static void writeBytes(DataOutputStream outputStream, String str) {
		try {
			// getBytes uses the platform default charset, and a write failure is printed and
			// swallowed, so the caller goes on writing the remaining parts.
			byte[] bytes = str.getBytes();

			for (int i = 0; i < bytes.length; i++) {
				outputStream.writeByte(bytes[i]);
			}
		} catch (IOException ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Uses a 15-second connect timeout and three attempts.
	 */
	public static boolean connectWithRetry(HttpURLConnection con) {
        return connectWithRetry(con, 15000, 3);
    }

	public static boolean connectWithRetry(HttpURLConnection con, int timeout, int retryMax) {
        boolean res = false;

        if (con == null) {
        	return res;
        }

		// Only the connect timeout is set here; read timeouts are set by the response-code and
		// input-stream helpers.
		con.setConnectTimeout(timeout);
		// With retryMax of zero or less the loop never runs and this true is returned without
		// connecting.
		res = true;

        // A SocketTimeoutException leaves res false and moves to the next attempt, while any other
        // exception stops at once with false; with the defaults, three timeouts can take about 45
        // seconds before false is returned.
        for (int i = 0; i < retryMax; i++) {
        	res = true;
	        try {
	        	con.connect();
			} catch (SocketTimeoutException ex) {
				LogManager.w("timeout: no-" + i + ",max-" + retryMax);
				
	        	res = false;
			} catch (Exception ex) {
	        	LogManager.e("Exception");
	        	res = false;
	        	break;
			}
			
	        if (res) {
	        	break;
	        }
		}

        return res;
    }

	public static int getResponseCodeWithRetry(HttpURLConnection con) {
        return getResponseCodeWithRetry(con, 15000, 3);
    }

	/**
	 * Returns -1 for a null connection, when every attempt times out, or when another exception
	 * happens first; callers in this class treat -1 like any rejected status code.
	 */
	public static int getResponseCodeWithRetry(HttpURLConnection con, int timeout, int retryMax) {
        int 		res = -1;

        if (con == null) {
        	return res;
        }
        
        // The read timeout bounds the wait for the status line on each attempt.
        con.setReadTimeout(timeout);
        
        for (int i = 0; i < retryMax; i++) {
        	boolean succeeded;
        	succeeded = true;
	        try {
	        	res = con.getResponseCode();
			} catch (SocketTimeoutException ex) {
				LogManager.w("timeout: no-" + i + ",max-" + retryMax);
				
	        	succeeded = false;
			} catch (Exception ex) {
	        	LogManager.e("Exception");
	        	succeeded = false;
	        	return res;
			}
	        
	        if (succeeded) {
	        	break;
	        }
		}

        return res;
    }

	public static InputStream getInputStreamWithRetry(HttpURLConnection con) {
        return getInputStreamWithRetry(con, 15000, 3);
    }

	public static InputStream getInputStreamWithRetry(HttpURLConnection con, int timeout, int retryMax) {
		InputStream res = null;

        if (con == null) {
        	return res;
        }
        
        con.setReadTimeout(timeout);
        
        for (int i = 0; i < retryMax; i++) {
        	boolean succeeded;
        	succeeded = true;
	        try {
	        	// HttpURLConnection throws an IOException from getInputStream for error statuses,
	        	// which lands in the generic branch and returns null immediately.
	        	res = con.getInputStream();
			} catch (SocketTimeoutException ex) {
				LogManager.w("timeout: no-" + i + ",max-" + retryMax);

	        	succeeded = false;
			} catch (Exception ex) {
	        	LogManager.e("Exception");
	        	succeeded = false;
	        	return res;
			}
	        
	        if (succeeded) {
	        	break;
	        }
		}

        return res;
    }

	
	/**
	 * 指定文字列に対してエンコード。
	 * 
	 * @param str エンコードする文字列
	 * @return String エンコード後、失敗の場合は入力文字列をそのまま返す
	 */
	public   static String encodeURL(String str) {
		// Starts as the input so the original string is returned if UTF-8 is reported unsupported.
		String 	encodedStr = str;
		try {
			encodedStr = URLEncoder.encode(str, "UTF-8");
			// URLEncoder leaves * and - unescaped and turns spaces into +, so these replacements
			// escape them: a b*c-d becomes a+b*c-d and then a%20b%2ac%2dd; a literal + in the
			// input is already %2B, so the last replace touches only spaces.
			encodedStr = encodedStr.replace("*", "%2a");
			encodedStr = encodedStr.replace("-", "%2d");
			encodedStr = encodedStr.replace("+", "%20");
		} catch (UnsupportedEncodingException ex) {
			ex.printStackTrace();
		}
		
		return encodedStr;
	}
	

    public static String fileInputStreamToString(FileInputStream stream) {
        String res;
        // inputBuffer is never null, so the result is always a string, possibly holding only the
        // lines read before an IOException.
        StringBuffer     inputBuffer = new StringBuffer();
        try {
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(stream));
            String line;
            
            // readLine strips line terminators, so lines are joined with no separator, for example
            // the lines a and b yield ab; the reader uses the platform default charset and is not
            // closed here, leaving the stream to the caller.
            while((line = bufferedReader.readLine()) != null) {
                inputBuffer.append(line);
            }
        } catch ( FileNotFoundException ex ) {
            ex.printStackTrace();
        } catch ( IOException ex ) {
            ex.printStackTrace();
        }
        
        res = (inputBuffer == null) ? null : inputBuffer.toString();
        
        return res;
    }
    
    public static String HTTPMessageHeaderLog(HttpMessage msg) {
        String 		res = "";
        
        if (msg == null) {
            return res;
        }
        
        Header[]    headers = msg.getAllHeaders();
        if (headers == null) {
            return res;
        }
        
        // Each header becomes [Name : Value] and the pieces are concatenated with no separator,
        // for example [Host : x][Accept : y].
        for (Header header : headers) {
            res += "[" + header.getName() + " : " + header.getValue() + "]";
        }
        
        return res;
    }
    
    public static String getStringFromURL(String strUrl) {
        String res;
        byte[]    buffer = JDSNetworkUtil.getByteArrayFromURL(strUrl);
        if (buffer == null) {
            res = null;
        } else {
            try {
                // Decoded as UTF-8 regardless of any charset the server declared.
                res = new String(buffer, "UTF-8");
                
                // 先頭のBOMを除去
                if ((0 < res.length()) && (res.charAt(0) == '\uFEFF')) {
                    res = res.substring(1);
                }
            } catch (UnsupportedEncodingException ex) {
                ex.printStackTrace();
                res = null;
            }
        }
        
        return res;
    }
    
    public static String postStringFromURL(String strUrl, String json, boolean acceptGZIP) {
        String res = null;
        // Sends the string as an application/json body; a null byte result or a decoding failure
        // leaves the result null.
        byte[]    buffer = JDSNetworkUtil.postByteArrayFromURL(strUrl, "application/json", acceptGZIP, json);
        if (buffer != null) {
            try {
                res = new String(buffer, "UTF-8");
            } catch (UnsupportedEncodingException ex) {
                ex.printStackTrace();
           }
        }

        return res;
    }

	public static String postFormData(String strUrl, HashMap<String,String> paramMap) {
		String res = null;
		// Passes null file arguments so only the text parts are sent.
		byte[]    buffer = JDSNetworkUtil.postByteArrayFromURLMultipart(strUrl, paramMap, null, null);
		if (buffer != null) {
			try {
				res = new String(buffer, "UTF-8");
			} catch (UnsupportedEncodingException ex) {
				ex.printStackTrace();
			}
		}

		return res;
	}


	
	
	/**
	 * ヘッダがGZIP圧縮された状態かを判定します。
	 * 
	 * @param resp HttpResponse
	 * @return true:GZIP圧縮された状態 false:それ以外、またはインスタンスがnull
	 */
	private static boolean HttpResponseIsGZipEncode(HttpResponse resp) {
		boolean 	isGzip = false;
		
		if (resp == null) {
			return isGzip;
		}
		
		// resp must carry an entity because getEntity is dereferenced; a missing Content-Encoding
		// header means not gzip.
		Header header = resp.getEntity().getContentEncoding();
		if (header != null) {
			isGzip = StringUtil.isEqualIgnoreCase(header.getValue(), "gzip");
		}
		
		return isGzip;
	}
	
	/**
	 * HttpResponseのデータを取得します。
	 * 本メソッドは、GZIP圧縮を解凍し、その内容をInputStreamにて返却します。
	 * 
	 * @param resp HttpResponse
	 * @return InputStream GZIP圧縮を解凍した内容のInputStream、respがnullの場合はnull
	 * @throws IOException
	 */
	public static InputStream HttpResponseGetContent(HttpResponse resp) throws IOException {
		// When the entity is gzip-encoded the content stream is wrapped so callers read
		// decompressed bytes; constructing GZIPInputStream reads the gzip header at once and can
		// throw IOException.
		return (resp == null)? null : 
							((HttpResponseIsGZipEncode(resp))? (InputStream)(new GZIPInputStream(resp.getEntity().getContent()))
									: resp.getEntity().getContent());
	}
	

}
