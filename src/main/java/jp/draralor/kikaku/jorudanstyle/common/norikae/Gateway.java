/*
 * Builds form parameters for route searches, station timetables, line selection and a token
 * request, sends them to a caller-supplied URL as an HTTP POST body or a GET query string, and
 * parses the XML reply with a SAX handler. Every request method follows the same path. It collects
 * NameValuePairs, adds headers through HttpMessageSetRequestHeader, and sends through
 * executeHttpClientWithRetry on the instance's shared client. A null or non-200 response counts as
 * failure; otherwise the body from JDSNetworkUtil.HttpResponseGetContent is parsed. Failures are
 * caught inside each method and become null, or an empty token for norikaeOpen, instead of being
 * thrown. The HttpClient and the three date formatters are reused by every call on an instance,
 * and the static HttpResponseIsNull flag is shared by all instances.
 */
package jp.draralor.kikaku.jorudanstyle.common.norikae;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.SocketTimeoutException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import jp.draralor.kikaku.jorudanstyle.common.AppSetting;
import jp.draralor.kikaku.jorudanstyle.common.JDSBuildConfig;
import jp.draralor.kikaku.jorudanstyle.common.LogManager;
import jp.draralor.kikaku.jorudanstyle.common.StringUtil;
import jp.draralor.kikaku.jorudanstyle.common.appconfig.JDSAppConfigData;
import jp.draralor.kikaku.jorudanstyle.common.appconfig.JDSAppConfigManager;
import jp.draralor.kikaku.jorudanstyle.common.network.JDSNetworkUtil;
import jp.draralor.kikaku.jorudanstyle.common.norikae.diagram.GetDiagramForStationAPIData;
import jp.draralor.kikaku.jorudanstyle.common.norikae.diagram.GetDiagramForStationHandler;
import jp.draralor.kikaku.jorudanstyle.common.norikae.diagram.GetDiagramSelectLinesAPIData;
import jp.draralor.kikaku.jorudanstyle.common.norikae.diagram.GetDiagramSelectLinesHandler;

import org.apache.http.HttpMessage;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.xml.sax.SAXException;

/**
 * 乗りかえGatewayクラス
 */
public class Gateway {

    /**
     * Form key under which metaDataValue(context) is sent; every request method adds it, except
     * GetSearchRouteDiagramMultiIOGET when railModeDefaultNoSet is true.
     */
    private static final String _KEY_META_DATA = "strRailMode";

    // IIS用URLパラメータkey
    private static final String _KEY_OS = "OS";


    /**
     * These keys appear both in the URL query built by appendURLParamForIIS and in the
     * comma-joined string from metaDataValue; userID always carries AppSetting.UUID().
     */
    private static final String _KEY_USER_ID = "userID";
    private static final String _KEY_APP_ID = "appID";

    /**
     * One DefaultHttpClient per Gateway, reused by every request; executeHttpClientWithRetry
     * rewrites its timeout params on each call, so the values in effect come from the most recent
     * config read.
     */
    final HttpClient client = new DefaultHttpClient();
    /**
     * Default-time-zone formatters: ymdFormat gives zero-padded "yyyy/MM/dd", while hFormat and
     * mFormat give an unpadded 24-hour hour and minute, so 09:05 is sent as "9" and "5".
     */
    final SimpleDateFormat ymdFormat = new SimpleDateFormat("yyyy/MM/dd");
    final SimpleDateFormat hFormat = new SimpleDateFormat("H");
    final SimpleDateFormat mFormat = new SimpleDateFormat("m");

    //マルチIO用
    public static Boolean HttpResponseIsNull;


    /**
     * All state comes from the field initializers, so each new Gateway has its own client and
     * formatters and needs no setup before its request methods are called.
     */
    public Gateway() {
    }

    /**
     * リトライ付きでHTTPリクエストを実行する
     */
    public HttpResponse executeHttpClientWithRetry(HttpClient httpClient, HttpRequestBase request) {

	    // res always holds the latest response actually received; an attempt that ends in a
	    // timeout does not clear it, so after the loop it may be an earlier attempt's response.
	    HttpResponse res = null;
		// A null client skips all work and returns null, which every caller in this class treats
		// as failure.
		if (httpClient != null) {
	        // The config is read on each call, so changes to timeout or retry count take effect on
	        // the next request.
	        JDSAppConfigData config = JDSAppConfigManager.getInstance().Data();
	        LogManager.d(config.toString());
	        HttpParams httpParams = httpClient.getParams();
	        // Connect timeout is a fixed 15000 ms; the socket read timeout is
	        // mNorikaeTimeoutDuration from config, in the milliseconds HttpConnectionParams
	        // expects.
	        HttpConnectionParams.setConnectionTimeout(httpParams, 15000);
			HttpConnectionParams.setSoTimeout(httpParams, config.mNorikaeTimeoutDuration);

	        // Up to mNorikaeTryMax attempts. For example, with 3, the responses 500, 500, 200 end
	        // on the third attempt with the 200. With 0 or a negative value no request is sent at
	        // all and null is returned after the "failed" log.
	        for(int i = 0; i < config.mNorikaeTryMax; i++){
				try {
					LogManager.d("execute start[" + request.getURI() + "]");
					res = httpClient.execute(request);
					if(res != null){
						// The first 200 ends the loop at once; any other status falls through and
						// tries again while attempts remain.
						if(res.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
							break;
						}
						// Before a retry the non-200 body is consumed so the client's connection
						// is freed for the next execute; on the last attempt the body is kept so
						// callers can read and log it with EntityUtils.toString.
						if(i + 1 < config.mNorikaeTryMax && res.getEntity() != null) {
							res.getEntity().consumeContent();
						}
					}
				} catch (SocketTimeoutException e){
					// Only the two timeout exceptions are retried. Both are IOException subtypes,
					// so their catches must stay above the IOException catch or the compiler
					// rejects them as unreachable.
					LogManager.w("SocketTimeoutException");
				}catch (ConnectTimeoutException e){
					LogManager.w("ConnectTimeoutException");
				} catch (UnsupportedEncodingException e) {
					// Encoding, protocol and other I/O failures end the retries at once and return
					// null, even if an earlier attempt had produced a response.
					e.printStackTrace();
					return null;
				} catch (ClientProtocolException e) {
					e.printStackTrace();
					return null;
				} catch (IOException e) {
					e.printStackTrace();
					return null;
				}
			}

			if(res == null){
				// Reached when every attempt timed out or mNorikaeTryMax was not positive; a final
				// non-200 response is returned without this log.
				LogManager.e("failed");
			}
		}

	    return res;
    }

    /**
     * Always appends a new "?" query, so the base URL must not already carry one. For example
     * "URL" becomes "URL?appID=<build target>&userID=<uuid>&OS=Android". The values are
     * concatenated as-is, not URL-encoded.
     */
    private String appendURLParamForIIS(Context context, String URL) {
        AppSetting setting = new AppSetting(context);
        String newURL = URL;
        newURL += "?";
        newURL += _KEY_APP_ID + "=" + JDSBuildConfig.getBuildTargetName(context);
        newURL += "&" + _KEY_USER_ID + "=" + setting.UUID();
        newURL += "&" + _KEY_OS + "=" + "Android";

        return newURL;
    }


    //メタデータ連結
    public static String metaDataValue(Context context){
        // Same three pairs as appendURLParamForIIS but joined by commas, e.g.
        // "appID=<target>,userID=<uuid>,OS=Android". The whole string becomes one form value, so
        // it is encoded together with the other parameters.
        AppSetting setting = new AppSetting(context);
        String val = _KEY_APP_ID + "=" + JDSBuildConfig.getBuildTargetName(context);
        val += "," + _KEY_USER_ID + "=" + setting.UUID();
        val += "," + _KEY_OS + "=" + "Android";
        return val;
    }



    /**
     * A null message is ignored. addHeader appends rather than replaces, so a second call would
     * send each header twice. Content-Type is also set on GET requests, which carry no body.
     */
    private void HttpMessageSetRequestHeader(HttpMessage message, boolean isAcceptEncodingGzip) {
        if (message != null) {
            //Content-Type指定
            message.addHeader("Content-Type", "application/x-www-form-urlencoded");

            //Accept-Encodingでgzipを要求
            if (isAcceptEncodingGzip) {
                message.addHeader("Accept-Encoding", "gzip");
            }
        }
    }

    //トークンを取得する（失敗時は空文字）
    public String norikaeOpen(Context context, String URL, String strLicenseCode, String strPassword, String strUserId) {
    	// foundToken starts empty and is replaced only after parse returns normally, so every
    	// caught exception leads to a return of "".
    	NorikaeOpenHandler saxHandler = new NorikaeOpenHandler();
    	String foundToken = "";
        // The credentials go in the form body, while appID, userID and OS go in the URL query.
        String url = appendURLParamForIIS(context, URL);

    	HttpPost request = new HttpPost(url);

    	HttpMessageSetRequestHeader(request, true);

        List<NameValuePair> postParameters = new ArrayList<NameValuePair>();
        postParameters.add(new BasicNameValuePair("strLicenseCode", strLicenseCode));
        postParameters.add(new BasicNameValuePair("strPassword", strPassword));
        postParameters.add(new BasicNameValuePair("strUserId", strUserId));

        postParameters.add(new BasicNameValuePair(_KEY_META_DATA, metaDataValue(context)));


    	try {
	    	// The entity must be set before executing, because the request object is sent as
	    	// built; UTF-8 keeps non-ASCII values intact in the form encoding.
	    	request.setEntity(new UrlEncodedFormEntity(postParameters, HTTP.UTF_8));

	        // A null result is turned into an Exception so that it reaches the final catch block
	        // with the other failures and leaves the token empty.
	        HttpResponse response_ret = executeHttpClientWithRetry(client, request);
	        if(response_ret == null)
	        {
	        	throw new Exception("executeHttpClientWithRetry failed");
	        }
	        // A non-200 body is read and logged as a warning before the method fails, so the
	        // server's error text shows up in the log.
	        if (response_ret.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
                String entityStr = EntityUtils.toString(response_ret.getEntity());
                LogManager.w(entityStr);

				throw new Exception("Invalid status code " + response_ret.getStatusLine().getStatusCode());
			}
	    	else
	    	{

		    	// A new factory and parser are made on every call; only the handler's token is
		    	// kept, and it is read only after parse has finished.
		    	SAXParserFactory saxParserFactory =  SAXParserFactory.newInstance();
		    	SAXParser saxParser = saxParserFactory.newSAXParser();

                // The body is read through JDSNetworkUtil.HttpResponseGetContent rather than
                // straight from the entity, since gzip was requested in the headers.
                InputStream in = JDSNetworkUtil.HttpResponseGetContent(response_ret);

		    	saxParser.parse(in, saxHandler);

		    	foundToken = saxHandler.getFoundToken();
	    	}
    	} catch (UnsupportedEncodingException e1) {
    		e1.printStackTrace();
    	} catch (ClientProtocolException e) {
    		e.printStackTrace();
    	} catch (IOException e) {
    		e.printStackTrace();
    	} catch (ParserConfigurationException e) {
    		e.printStackTrace();
    	} catch (SAXException e) {
    		e.printStackTrace();
    	} catch (Exception e) {
    		e.printStackTrace();
    	}


    	// Returns the parsed token, or "" after any failure, so callers must treat an empty string
    	// as failure.
    	return foundToken;
    }

    public List<Path> GetSearchRouteDiagram(Context context, String URL, String strLicenseCode, String strGUID,
    										float latitudeFrom,
    										float longitudeFrom,
    										float latitudeTo,
    										float longitudeTo,
    										int fromDistance,
    										int toDistance,
    										String passEki1,
    										String passEki2,
    										String passEki3,
    										String passEki4,
    										Date keyTime,
    										TimeType timeType) {
    	// Posts a coordinate-based route search and returns the handler's paths, or null after any
    	// failure. A fresh handler on each call keeps results from different searches apart.
    	GetSearchRouteDiagramHandler saxHandler = new GetSearchRouteDiagramHandler();

        // Like norikaeOpen, this adds appID, userID and OS to the URL query in addition to the
        // form body.
        String url = appendURLParamForIIS(context, URL);

    	HttpPost request = new HttpPost(url);

        HttpMessageSetRequestHeader(request, true);

        List<NameValuePair> postParameters = new ArrayList<NameValuePair>();
        postParameters.add(new BasicNameValuePair("strLicenseCode", strLicenseCode));
        postParameters.add(new BasicNameValuePair("strGUID", strGUID));
        // dteYMD always comes from keyTime, also for FIRST and LAST, which replace only the hour
        // and minute.
        postParameters.add(new BasicNameValuePair("dteYMD", ymdFormat.format(keyTime)));
        // A null timeType throws NullPointerException at this switch, which is outside the try, so
        // it reaches the caller instead of becoming null. FIRST sends a fixed 4:00 and then counts
        // as DEPARTING; LAST sends a fixed 27:59 and then counts as ARRIVING.
        switch (timeType) {
	        case FIRST:
	        	postParameters.add(new BasicNameValuePair("intHour", "4"));
	        	postParameters.add(new BasicNameValuePair("intMinute", "0"));
	            // Reassigning the parameter affects only the blnArrival value further down; the
	            // hour and minute have already been added.
	            timeType = TimeType.DEPARTING;
	            break;
	        case LAST:
	        	postParameters.add(new BasicNameValuePair("intHour", "27"));
	        	postParameters.add(new BasicNameValuePair("intMinute", "59"));
	            timeType = TimeType.ARRIVING;
	        	break;
	        case DEPARTING:
	        case ARRIVING:
				postParameters.add(new BasicNameValuePair("intHour", hFormat.format(keyTime)));
				postParameters.add(new BasicNameValuePair("intMinute", mFormat.format(keyTime)));
		        break;
	        // Any other constant adds no intHour or intMinute at all, and the request is still
	        // sent.
	        default:
		        break;
        }
        // Each coordinate is multiplied by 3600000 in float and truncated toward zero by the int
        // cast. For example 35.5 gives 127800000 and -0.5 gives -1800000.
        postParameters.add(new BasicNameValuePair("fromLatitude", String.valueOf((int) (latitudeFrom * 3600000))));
        postParameters.add(new BasicNameValuePair("fromLongitude", String.valueOf((int) (longitudeFrom * 3600000))));
        postParameters.add(new BasicNameValuePair("toLatitude", String.valueOf((int) (latitudeTo * 3600000))));
        postParameters.add(new BasicNameValuePair("toLongitude", String.valueOf((int) (longitudeTo * 3600000))));
    	// The distances are sent as plain decimal integers, unconverted.
    	postParameters.add(new BasicNameValuePair("fromDistance", String.valueOf(fromDistance)));
    	postParameters.add(new BasicNameValuePair("toDistance", String.valueOf(toDistance)));

        // A null via station becomes "", so all four strPassEki keys are always present.
        postParameters.add(new BasicNameValuePair("strPassEki1", passEki1 == null ? "" : passEki1));
        postParameters.add(new BasicNameValuePair("strPassEki2", passEki2 == null ? "" : passEki2));
        postParameters.add(new BasicNameValuePair("strPassEki3", passEki3 == null ? "" : passEki3));
        postParameters.add(new BasicNameValuePair("strPassEki4", passEki4 == null ? "" : passEki4));

        // Seat type and the round-trip flag are fixed values, not taken from the caller.
        postParameters.add(new BasicNameValuePair("intSeatType", "0"));

        postParameters.add(new BasicNameValuePair("blnOufuku", "false"));
        // "true" only when timeType ended up as DEPARTING, i.e. DEPARTING or FIRST was passed;
        // ARRIVING and LAST send "false".
        postParameters.add(new BasicNameValuePair("blnArrival", (timeType == TimeType.DEPARTING) ? "true" : "false"));

        postParameters.add(new BasicNameValuePair(_KEY_META_DATA, metaDataValue(context)));

    	try
    	{

            // The debug log shows the full parameter list, including license code and GUID.
            LogManager.d(postParameters.toString());

	    	// The form entity is built inside the try, so an encoding failure is caught and
	    	// returns null.
	    	request.setEntity(new UrlEncodedFormEntity(postParameters, HTTP.UTF_8));

	        HttpResponse response_ret = executeHttpClientWithRetry(client, request);

	        // A null response becomes an Exception, caught by the last catch, so the method
	        // returns null.
	        if(response_ret == null)
	        {
	        	throw new Exception("executeHttpClientWithRetry failed");
	        }

	        if (response_ret.getStatusLine().getStatusCode() != HttpStatus.SC_OK)
	        {
                String entityStr = EntityUtils.toString(response_ret.getEntity());
                LogManager.w(entityStr);

				throw new Exception("Invalid status code " + response_ret.getStatusLine().getStatusCode());
			}
	    	else
	    	{

		    	// The parser is created only on the 200 branch; a failure to create it is caught
		    	// as ParserConfigurationException.
		    	SAXParserFactory saxParserFactory =  SAXParserFactory.newInstance();
		    	SAXParser saxParser = saxParserFactory.newSAXParser();

                InputStream in = JDSNetworkUtil.HttpResponseGetContent(response_ret);

		    	saxParser.parse(in, saxHandler);

		    	// Returns whatever list the handler collected, with no further processing.
		    	return saxHandler.getResultPaths();
	    	}
    	} catch (UnsupportedEncodingException e1) {
    		e1.printStackTrace();
    	} catch (ClientProtocolException e) {
    		e.printStackTrace();
    	} catch (IOException e) {
    		e.printStackTrace();
    	} catch (IllegalStateException e) {
    		e.printStackTrace();
    	} catch (SAXException e) {
    		e.printStackTrace();
    	} catch (ParserConfigurationException e) {
    		e.printStackTrace();
    	} catch (Exception e) {
    		e.printStackTrace();
    	}


    	// Reached only after a caught exception; null is the single failure signal of this method.
    	return null;
    }

/**
 * Same POST route search as GetSearchRouteDiagram, but without fromDistance and toDistance; the
 * other parameters, URL query and failure handling are the same.
 */
public List<Path> GetSearchRouteDiagram2(Context context, String URL, String strLicenseCode, String strGUID,
		float latitudeFrom,
		float longitudeFrom,
		float latitudeTo,
		float longitudeTo,
		String passEki1,
		String passEki2,
		String passEki3,
		String passEki4,
		Date keyTime,
		TimeType timeType) {
	// A fresh handler on each call, so no paths remain from a previous search.
	GetSearchRouteDiagramHandler saxHandler = new GetSearchRouteDiagramHandler();

    // The URL query gets appID, userID and OS through appendURLParamForIIS.
    String url = appendURLParamForIIS(context, URL);

	HttpPost request = new HttpPost(url);

    HttpMessageSetRequestHeader(request, true);

    List<NameValuePair> postParameters = new ArrayList<NameValuePair>();
    postParameters.add(new BasicNameValuePair("strLicenseCode", strLicenseCode));
    postParameters.add(new BasicNameValuePair("strGUID", strGUID));
    postParameters.add(new BasicNameValuePair("dteYMD", ymdFormat.format(keyTime)));
    // The same timeType mapping as in GetSearchRouteDiagram: FIRST becomes 4:00 DEPARTING, LAST
    // becomes 27:59 ARRIVING, and a null value throws before the try.
    switch (timeType) {
        case FIRST:
        	postParameters.add(new BasicNameValuePair("intHour", "4"));
        	postParameters.add(new BasicNameValuePair("intMinute", "0"));
            timeType = TimeType.DEPARTING;
            break;
        case LAST:
        	postParameters.add(new BasicNameValuePair("intHour", "27"));
        	postParameters.add(new BasicNameValuePair("intMinute", "59"));
            timeType = TimeType.ARRIVING;
        	break;
        case DEPARTING:
        case ARRIVING:
			postParameters.add(new BasicNameValuePair("intHour", hFormat.format(keyTime)));
			postParameters.add(new BasicNameValuePair("intMinute", mFormat.format(keyTime)));
	        break;
        default:
	        break;
    }
    // Same float scaling and truncation, e.g. 139.75 × 3600000 = 503100000.
    postParameters.add(new BasicNameValuePair("fromLatitude", String.valueOf((int) (latitudeFrom * 3600000))));
    postParameters.add(new BasicNameValuePair("fromLongitude", String.valueOf((int) (longitudeFrom * 3600000))));
    postParameters.add(new BasicNameValuePair("toLatitude", String.valueOf((int) (latitudeTo * 3600000))));
    postParameters.add(new BasicNameValuePair("toLongitude", String.valueOf((int) (longitudeTo * 3600000))));

    postParameters.add(new BasicNameValuePair("strPassEki1", passEki1 == null ? "" : passEki1));
    postParameters.add(new BasicNameValuePair("strPassEki2", passEki2 == null ? "" : passEki2));
    postParameters.add(new BasicNameValuePair("strPassEki3", passEki3 == null ? "" : passEki3));
    postParameters.add(new BasicNameValuePair("strPassEki4", passEki4 == null ? "" : passEki4));

    postParameters.add(new BasicNameValuePair("intSeatType", "0"));

    postParameters.add(new BasicNameValuePair("blnOufuku", "false"));
    // blnArrival is "true" only for DEPARTING, including FIRST after the switch rewrote it.
    postParameters.add(new BasicNameValuePair("blnArrival", (timeType == TimeType.DEPARTING) ? "true" : "false"));

    postParameters.add(new BasicNameValuePair(_KEY_META_DATA, metaDataValue(context)));

	try
	{
        LogManager.d(postParameters.toString());

    	request.setEntity(new UrlEncodedFormEntity(postParameters, HTTP.UTF_8));

        // The retry helper's null result is thrown as an Exception so that it ends in the common
        // catch and return null.
        HttpResponse response_ret = executeHttpClientWithRetry(client, request);

        if(response_ret == null)
        {
        	throw new Exception("executeHttpClientWithRetry failed");
        }

        if (response_ret.getStatusLine().getStatusCode() != HttpStatus.SC_OK)
        {
            String entityStr = EntityUtils.toString(response_ret.getEntity());
            LogManager.w(entityStr);

			throw new Exception("Invalid status code " + response_ret.getStatusLine().getStatusCode());
		}
    	else
    	{

	    	SAXParserFactory saxParserFactory =  SAXParserFactory.newInstance();
	    	SAXParser saxParser = saxParserFactory.newSAXParser();

            InputStream in = JDSNetworkUtil.HttpResponseGetContent(response_ret);

	    	saxParser.parse(in, saxHandler);

	    	return saxHandler.getResultPaths();
    	}
	} catch (UnsupportedEncodingException e1) {
		e1.printStackTrace();
	} catch (ClientProtocolException e) {
		e.printStackTrace();
	} catch (IOException e) {
		e.printStackTrace();
	} catch (IllegalStateException e) {
		e.printStackTrace();
	} catch (SAXException e) {
		e.printStackTrace();
	} catch (ParserConfigurationException e) {
		e.printStackTrace();
	} catch (Exception e) {
		e.printStackTrace();
	}


	// Reached only after a caught exception.
	return null;
}

    public List<Path> GetSearchRouteDiagramMultiIO(Context context, String URL, String strLicenseCode, String strGUID,
                                          float latitudeFrom,
                                          float longitudeFrom,
                                          float latitudeTo,
                                          float longitudeTo,
                                          String strFromEkis,
                                          String strToEkis,
                                          String passEki1,
                                          String passEki2,
                                          String passEki3,
                                          String passEki4,
                                          Date keyTime,
                                          TimeType timeType) {
        // Route search that also posts departure and arrival station lists; otherwise it builds
        // the same parameters as GetSearchRouteDiagram2.
        GetSearchRouteDiagramHandler saxHandler = new GetSearchRouteDiagramHandler();

        String url = appendURLParamForIIS(context, URL);

        HttpPost request = new HttpPost(url);

        HttpMessageSetRequestHeader(request, true);

        List<NameValuePair> postParameters = new ArrayList<NameValuePair>();
        postParameters.add(new BasicNameValuePair("strLicenseCode", strLicenseCode));
        postParameters.add(new BasicNameValuePair("strGUID", strGUID));
        postParameters.add(new BasicNameValuePair("dteYMD", ymdFormat.format(keyTime)));
        // Same timeType mapping; a null timeType throws NullPointerException here, outside the
        // try.
        switch (timeType) {
            case FIRST:
                postParameters.add(new BasicNameValuePair("intHour", "4"));
                postParameters.add(new BasicNameValuePair("intMinute", "0"));
                timeType = TimeType.DEPARTING;
                break;
            case LAST:
                postParameters.add(new BasicNameValuePair("intHour", "27"));
                postParameters.add(new BasicNameValuePair("intMinute", "59"));
                timeType = TimeType.ARRIVING;
                break;
            case DEPARTING:
            case ARRIVING:
                postParameters.add(new BasicNameValuePair("intHour", hFormat.format(keyTime)));
                postParameters.add(new BasicNameValuePair("intMinute", mFormat.format(keyTime)));
                break;
            default:
                break;
        }
        postParameters.add(new BasicNameValuePair("fromLatitude", String.valueOf((int) (latitudeFrom * 3600000))));
        postParameters.add(new BasicNameValuePair("fromLongitude", String.valueOf((int) (longitudeFrom * 3600000))));
        postParameters.add(new BasicNameValuePair("toLatitude", String.valueOf((int) (latitudeTo * 3600000))));
        postParameters.add(new BasicNameValuePair("toLongitude", String.valueOf((int) (longitudeTo * 3600000))));
        // A non-empty station list gets ",0" appended, so "X" is sent as "X,0". When
        // StringUtil.isEmpty reports it empty the key is still sent, with "".
        postParameters.add(new BasicNameValuePair("strFromEkis", StringUtil.isEmpty(strFromEkis) ? "" : strFromEkis + "," + "0"));
        postParameters.add(new BasicNameValuePair("strToEkis", StringUtil.isEmpty(strToEkis) ? "" : strToEkis + "," + "0"));

        postParameters.add(new BasicNameValuePair("strPassEki1", passEki1 == null ? "" : passEki1));
        postParameters.add(new BasicNameValuePair("strPassEki2", passEki2 == null ? "" : passEki2));
        postParameters.add(new BasicNameValuePair("strPassEki3", passEki3 == null ? "" : passEki3));
        postParameters.add(new BasicNameValuePair("strPassEki4", passEki4 == null ? "" : passEki4));

        postParameters.add(new BasicNameValuePair("intSeatType", "0"));

        postParameters.add(new BasicNameValuePair("blnOufuku", "false"));
        // Computed after the switch, so FIRST counts as DEPARTING and LAST as ARRIVING.
        postParameters.add(new BasicNameValuePair("blnArrival", (timeType == TimeType.DEPARTING) ? "true" : "false"));

        postParameters.add(new BasicNameValuePair(_KEY_META_DATA, metaDataValue(context)));

        try
        {
            LogManager.d(postParameters.toString());

            request.setEntity(new UrlEncodedFormEntity(postParameters, HTTP.UTF_8));

            // A null result is thrown so it is handled like every other failure and returns null.
            HttpResponse response_ret = executeHttpClientWithRetry(client, request);

            if(response_ret == null)
            {
                throw new Exception("executeHttpClientWithRetry failed");
            }

            if (response_ret.getStatusLine().getStatusCode() != HttpStatus.SC_OK)
            {
                String entityStr = EntityUtils.toString(response_ret.getEntity());
                LogManager.w(entityStr);

                throw new Exception("Invalid status code " + response_ret.getStatusLine().getStatusCode());
            }
            else
            {

                SAXParserFactory saxParserFactory =  SAXParserFactory.newInstance();
                SAXParser saxParser = saxParserFactory.newSAXParser();

                InputStream in = JDSNetworkUtil.HttpResponseGetContent(response_ret);

                saxParser.parse(in, saxHandler);

                // The parsed paths from the handler, returned directly.
                return saxHandler.getResultPaths();
            }
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (SAXException e) {
            e.printStackTrace();
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }


        // Reached only after a caught exception.
        return null;
    }

    public List<Path> GetSearchRouteDiagram2GET(Context context, String URL, String strLicenseCode, String strGUID,
                                             float latitudeFrom,
                                             float longitudeFrom,
                                             float latitudeTo,
                                             float longitudeTo,
                                             String passEki1,
                                             String passEki2,
                                             String passEki3,
                                             String passEki4,
                                             Date keyTime,
                                             TimeType timeType) {

        // GET variant of GetSearchRouteDiagram2. The parameters go in the query string of URL,
        // which is not passed through appendURLParamForIIS, so the appID, userID and OS query keys
        // are not added.
        GetSearchRouteDiagramHandler saxHandler = new GetSearchRouteDiagramHandler();

        List<NameValuePair> postParameters = new ArrayList<NameValuePair>();
        postParameters.add(new BasicNameValuePair("strLicenseCode", strLicenseCode));
        postParameters.add(new BasicNameValuePair("strGUID", strGUID));
        // 名古屋交通の場合は日付と時刻について例外処理を行う
        String strYmd;
        String strHour;
        String strMin;
        // Defaults from the shared formatters; only the date check below can replace them.
        strYmd = ymdFormat.format(keyTime);
        strHour = hFormat.format(keyTime);
        strMin = mFormat.format(keyTime);
        // Calendar.MONTH is zero-based, so month + 1 == 3 means March; the Calendar uses the
        // default time zone, the same as the formatters.
        if(JDSBuildConfig.BUILD_TARGET == JDSBuildConfig.BuildTarget.NagoyaKotsu) {
            Calendar cal = Calendar.getInstance();
            cal.setTime(keyTime);
            int year = cal.get(Calendar.YEAR);
            int month = cal.get(Calendar.MONTH);
            int day = cal.get(Calendar.DAY_OF_MONTH);
            int hour = cal.get(Calendar.HOUR_OF_DAY);
            // 3月31日0-3時の場合は前日の24-27時として送る
            if((month + 1) == 3 && day == 31 && (hour >= 0 && hour <= 3)) {
                // Day 31 minus one is always 30, so no month rollover is needed. For example day
                // 31 of month 3 at 02:15 is sent as "yyyy/03/30" with intHour "26" and intMinute
                // "15". The date is rebuilt with zero padding to match ymdFormat.
                day -= 1;
                hour += 24;
                strYmd = String.format("%04d", year) + "/" + String.format("%02d", month + 1) + "/" + String.format("%02d", day);
                strHour = String.valueOf(hour);
            }
            // 最終（LAST）の場合の3月31日の日付のみ前日となる
            else if(timeType == TimeType.LAST && (month + 1) == 3 && day == 31) {
                // For LAST on day 31 at hour 4 or later, only the date moves back, since LAST
                // sends its fixed 27:59. When the hour is 0–3 the first branch has already moved
                // the date for every timeType, and FIRST and LAST then ignore the adjusted
                // strHour.
                day -= 1;
                strYmd = String.format("%04d", year) + "/" + String.format("%02d", month + 1) + "/" + String.format("%02d", day);
            }
        }
        // Added after the adjustment, so the build-target check must stay before this line.
        postParameters.add(new BasicNameValuePair("dteYMD", strYmd));
        switch (timeType) {
            case FIRST:
                postParameters.add(new BasicNameValuePair("intHour", "4"));
                postParameters.add(new BasicNameValuePair("intMinute", "0"));
                timeType = TimeType.DEPARTING;
                break;
            case LAST:
                postParameters.add(new BasicNameValuePair("intHour", "27"));
                postParameters.add(new BasicNameValuePair("intMinute", "59"));
                timeType = TimeType.ARRIVING;
                break;
            case DEPARTING:
            case ARRIVING:
                // Uses the possibly adjusted hour, which can be 24–27 only for the checked build
                // target on day 31 of month 3.
                postParameters.add(new BasicNameValuePair("intHour", strHour));
                postParameters.add(new BasicNameValuePair("intMinute", strMin));
                break;
            default:
                break;
        }
        postParameters.add(new BasicNameValuePair("fromLatitude", String.valueOf((int) (latitudeFrom * 3600000))));
        postParameters.add(new BasicNameValuePair("fromLongitude", String.valueOf((int) (longitudeFrom * 3600000))));
        postParameters.add(new BasicNameValuePair("toLatitude", String.valueOf((int) (latitudeTo * 3600000))));
        postParameters.add(new BasicNameValuePair("toLongitude", String.valueOf((int) (longitudeTo * 3600000))));

        postParameters.add(new BasicNameValuePair("strPassEki1", passEki1 == null ? "" : passEki1));
        postParameters.add(new BasicNameValuePair("strPassEki2", passEki2 == null ? "" : passEki2));
        postParameters.add(new BasicNameValuePair("strPassEki3", passEki3 == null ? "" : passEki3));
        postParameters.add(new BasicNameValuePair("strPassEki4", passEki4 == null ? "" : passEki4));

        postParameters.add(new BasicNameValuePair("intSeatType", "0"));

        postParameters.add(new BasicNameValuePair("blnOufuku", "false"));
        // Same rule as the POST variants: "true" only for DEPARTING or FIRST.
        postParameters.add(new BasicNameValuePair("blnArrival", (timeType == TimeType.DEPARTING) ? "true" : "false"));

        postParameters.add(new BasicNameValuePair(_KEY_META_DATA, metaDataValue(context)));

        try
        {
            // The query is URL + "?" + URLEncodedUtils output, which form-encodes each name and
            // value in UTF-8, so the "=" inside the strRailMode value is sent as %3D. URL must not
            // already contain a query.
            StringBuilder reqURL = new StringBuilder(URL);
            String paramString = URLEncodedUtils.format(postParameters, "utf-8");
            reqURL.append("?");
            reqURL.append(paramString);

            // HttpRequestGET
            final HttpGet request = new HttpGet(reqURL.toString());
            // Headers are added after the request is built from the full URL; the Content-Type
            // header is sent even though a GET has no body.
            HttpMessageSetRequestHeader(request, true);

            // The logged URL holds every parameter, including license code and GUID.
            LogManager.d(reqURL.toString());

            // The same retry rules apply: only timeouts are retried, and a null result means no
            // usable response.
            HttpResponse response_ret = executeHttpClientWithRetry(client, request);

            if(response_ret == null)
            {
                throw new Exception("executeHttpClientWithRetry failed");
            }

            if (response_ret.getStatusLine().getStatusCode() != HttpStatus.SC_OK)
            {
                LogManager.w(EntityUtils.toString(response_ret.getEntity()));

                throw new Exception("Invalid status code " + response_ret.getStatusLine().getStatusCode());
            }
            else
            {

                SAXParserFactory saxParserFactory =  SAXParserFactory.newInstance();
                SAXParser saxParser = saxParserFactory.newSAXParser();

                InputStream in = JDSNetworkUtil.HttpResponseGetContent(response_ret);

                saxParser.parse(in, saxHandler);

                // The parsed paths from the handler.
                return saxHandler.getResultPaths();
            }
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (SAXException e) {
            e.printStackTrace();
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }


        // Reached only after a caught exception.
        return null;
    }

    public List<Path> GetSearchRouteDiagramMultiIOGET(Context context, String URL, String strLicenseCode, String strGUID,
                                                   float latitudeFrom,
                                                   float longitudeFrom,
                                                   float latitudeTo,
                                                   float longitudeTo,
                                                      String strFromEkis,
                                                      String strToEkis,
                                                   String passEki1,
                                                   String passEki2,
                                                   String passEki3,
                                                   String passEki4,
                                                   Date keyTime,
                                                   TimeType timeType,
                                                   boolean railModeDefaultNoSet,
                                                   HashMap<String, String> paramMap
                                                   ) {

        // GET multi-station search with two extra controls: railModeDefaultNoSet drops the
        // strRailMode pair, and paramMap adds caller-supplied pairs.
        GetSearchRouteDiagramHandler saxHandler = new GetSearchRouteDiagramHandler();

        List<NameValuePair> postParameters = new ArrayList<NameValuePair>();
        postParameters.add(new BasicNameValuePair("strLicenseCode", strLicenseCode));
        postParameters.add(new BasicNameValuePair("strGUID", strGUID));
        // 名古屋交通の場合は日付と時刻について例外処理を行う
        String strYmd;
        String strHour;
        String strMin;
        // Defaults from the shared formatters, replaced only by the day-31 check for the one build
        // target.
        strYmd = ymdFormat.format(keyTime);
        strHour = hFormat.format(keyTime);
        strMin = mFormat.format(keyTime);
        if(JDSBuildConfig.BUILD_TARGET == JDSBuildConfig.BuildTarget.NagoyaKotsu) {
            Calendar cal = Calendar.getInstance();
            cal.setTime(keyTime);
            int year = cal.get(Calendar.YEAR);
            int month = cal.get(Calendar.MONTH);
            int day = cal.get(Calendar.DAY_OF_MONTH);
            int hour = cal.get(Calendar.HOUR_OF_DAY);
            // 3月31日0-3時の場合は前日の24-27時として送る
            if((month + 1) == 3 && day == 31 && (hour >= 0 && hour <= 3)) {
                day -= 1;
                hour += 24;
                strYmd = String.format("%04d", year) + "/" + String.format("%02d", month + 1) + "/" + String.format("%02d", day);
                strHour = String.valueOf(hour);
            }
            // 最終（LAST）の場合の3月31日の日付のみ前日となる
            else if(timeType == TimeType.LAST && (month + 1) == 3 && day == 31) {
                // Same as the two-parameter GET method: for LAST only the date is moved back, and
                // the fixed 27:59 is still sent.
                day -= 1;
                strYmd = String.format("%04d", year) + "/" + String.format("%02d", month + 1) + "/" + String.format("%02d", day);
            }
        }
        // Added after the adjustment, so it carries the shifted date when one applies.
        postParameters.add(new BasicNameValuePair("dteYMD", strYmd));
        switch (timeType) {
            case FIRST:
                postParameters.add(new BasicNameValuePair("intHour", "4"));
                postParameters.add(new BasicNameValuePair("intMinute", "0"));
                timeType = TimeType.DEPARTING;
                break;
            case LAST:
                postParameters.add(new BasicNameValuePair("intHour", "27"));
                postParameters.add(new BasicNameValuePair("intMinute", "59"));
                timeType = TimeType.ARRIVING;
                break;
            case DEPARTING:
            case ARRIVING:
                postParameters.add(new BasicNameValuePair("intHour", strHour));
                postParameters.add(new BasicNameValuePair("intMinute", strMin));
                break;
            default:
                break;
        }
        postParameters.add(new BasicNameValuePair("fromLatitude", String.valueOf((int) (latitudeFrom * 3600000))));
        postParameters.add(new BasicNameValuePair("fromLongitude", String.valueOf((int) (longitudeFrom * 3600000))));
        postParameters.add(new BasicNameValuePair("toLatitude", String.valueOf((int) (latitudeTo * 3600000))));
        postParameters.add(new BasicNameValuePair("toLongitude", String.valueOf((int) (longitudeTo * 3600000))));
        // Same list rule as the POST multi variant: a non-empty value gets ",0" appended, and an
        // empty one is sent as "".
        postParameters.add(new BasicNameValuePair("strFromEkis", StringUtil.isEmpty(strFromEkis) ? "" : strFromEkis + "," + "0"));
        postParameters.add(new BasicNameValuePair("strToEkis", StringUtil.isEmpty(strToEkis) ? "" : strToEkis + "," + "0"));

        postParameters.add(new BasicNameValuePair("strPassEki1", passEki1 == null ? "" : passEki1));
        postParameters.add(new BasicNameValuePair("strPassEki2", passEki2 == null ? "" : passEki2));
        postParameters.add(new BasicNameValuePair("strPassEki3", passEki3 == null ? "" : passEki3));
        postParameters.add(new BasicNameValuePair("strPassEki4", passEki4 == null ? "" : passEki4));

        postParameters.add(new BasicNameValuePair("intSeatType", "0"));

        postParameters.add(new BasicNameValuePair("blnOufuku", "false"));
        postParameters.add(new BasicNameValuePair("blnArrival", (timeType == TimeType.DEPARTING) ? "true" : "false"));

        // With railModeDefaultNoSet true the strRailMode pair is left out completely; a caller can
        // still add its own through paramMap.
        if(!railModeDefaultNoSet) {
            postParameters.add(new BasicNameValuePair(_KEY_META_DATA, metaDataValue(context)));
        }

        //追加したいパラメータがある場合
        if(paramMap != null){
            for(String key : paramMap.keySet()){
                String val = paramMap.get(key);
                postParameters.add(new BasicNameValuePair(key,val));
            }

        }

        try
        {
            StringBuilder reqURL = new StringBuilder(URL);
            String paramString = URLEncodedUtils.format(postParameters, "utf-8");
            reqURL.append("?");
            reqURL.append(paramString);

            // HttpRequestGET
            final HttpGet request = new HttpGet(reqURL.toString());
            HttpMessageSetRequestHeader(request, true);

            LogManager.d(reqURL.toString());

            // The static flag, shared by every Gateway, is reset to false before sending and set
            // true only when executeHttpClientWithRetry returns null. Non-200 and parse failures
            // leave it false, so after a null return a caller can tell "no response" apart from
            // other failures.
            HttpResponseIsNull = false;

            HttpResponse response_ret = executeHttpClientWithRetry(client, request);

            // Unlike the other methods, this null case returns directly instead of throwing into
            // the common catch; the result is the same null.
            if(response_ret == null){
                HttpResponseIsNull = true;

                return null;
            }

            if (response_ret.getStatusLine().getStatusCode() != HttpStatus.SC_OK)
            {
                // A non-200 body is logged before the throw; the flag stays false for this case.
                LogManager.w(EntityUtils.toString(response_ret.getEntity()));

                throw new Exception("Invalid status code " + response_ret.getStatusLine().getStatusCode());
            }
            else
            {

                SAXParserFactory saxParserFactory =  SAXParserFactory.newInstance();
                SAXParser saxParser = saxParserFactory.newSAXParser();

                InputStream in = JDSNetworkUtil.HttpResponseGetContent(response_ret);

                saxParser.parse(in, saxHandler);

                // The parsed paths from the handler.
                return saxHandler.getResultPaths();
            }
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (SAXException e) {
            e.printStackTrace();
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }


        // Reached only after a caught exception; HttpResponseIsNull is false at this point unless
        // the exception happened before the reset above.
        return null;
    }

    //駅の時刻表
    public List<GetDiagramForStationAPIData> GetDiagramForStation(Context context, String URL, String licenseCode, String strGUID,
                                                                  Date keyTime,
                                                                  String ekiname) {

        // Posts a station timetable request to URL unchanged, so no appID, userID or OS query is
        // added, and returns the handler's getResultDiagrams list or null after any failure.
        GetDiagramForStationHandler saxHandler = new GetDiagramForStationHandler();
        HttpPost request = new HttpPost(URL);

        HttpMessageSetRequestHeader(request, true);

        List<NameValuePair> postParameters = new ArrayList<NameValuePair>();
        postParameters.add(new BasicNameValuePair("strLicenseCode", licenseCode));
        postParameters.add(new BasicNameValuePair("strGUID", strGUID));
        // Only the date part of keyTime is sent; the time of day plays no part in this request.
        postParameters.add(new BasicNameValuePair("dteYMD", ymdFormat.format(keyTime)));
        // A null station name becomes "", so strFromEki is always present.
        postParameters.add(new BasicNameValuePair("strFromEki", ekiname == null ? "" : ekiname));
        postParameters.add(new BasicNameValuePair(_KEY_META_DATA, metaDataValue(context)));

        try
        {
            LogManager.d(postParameters.toString());

            // UTF-8 form body; it is built inside the try so an encoding failure returns null.
            request.setEntity(new UrlEncodedFormEntity(postParameters, HTTP.UTF_8));

            // A null result is thrown and caught below, which ends in the null return.
            HttpResponse response_ret = executeHttpClientWithRetry(client, request);

            if(response_ret == null)
            {
                throw new Exception("executeHttpClientWithRetry failed");
            }

            if (response_ret.getStatusLine().getStatusCode() != HttpStatus.SC_OK)
            {
                String entityStr = EntityUtils.toString(response_ret.getEntity());
                LogManager.w(entityStr);

                throw new Exception("Invalid status code " + response_ret.getStatusLine().getStatusCode());
            }
            else
            {

                SAXParserFactory saxParserFactory =  SAXParserFactory.newInstance();
                SAXParser saxParser = saxParserFactory.newSAXParser();

                InputStream in = JDSNetworkUtil.HttpResponseGetContent(response_ret);

                saxParser.parse(in, saxHandler);

                // The handler's collected timetable entries, returned directly.
                return saxHandler.getResultDiagrams();
            }
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (SAXException e) {
            e.printStackTrace();
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }


        // Reached only after a caught exception.
        return null;
    }

    public List<GetDiagramForStationAPIData> GetDiagramForStationGET(Context context, String URL, String licenseCode, String strGUID,
                                                                  Date keyTime,
                                                                  String ekiname) {

        // GET variant of GetDiagramForStation with the same five parameters placed in the query
        // string of URL.
        GetDiagramForStationHandler saxHandler = new GetDiagramForStationHandler();

        List<NameValuePair> postParameters = new ArrayList<NameValuePair>();
        postParameters.add(new BasicNameValuePair("strLicenseCode", licenseCode));
        postParameters.add(new BasicNameValuePair("strGUID", strGUID));
        postParameters.add(new BasicNameValuePair("dteYMD", ymdFormat.format(keyTime)));
        postParameters.add(new BasicNameValuePair("strFromEki", ekiname == null ? "" : ekiname));
        postParameters.add(new BasicNameValuePair(_KEY_META_DATA, metaDataValue(context)));

        // Logged before the try, so the parameters appear in the log even if building the URL
        // fails.
        LogManager.d(postParameters.toString());

        try
        {
            // URL + "?" + UTF-8 form-encoded pairs; URL must not already contain a query.
            StringBuilder reqURL = new StringBuilder(URL);
            String paramString = URLEncodedUtils.format(postParameters, "utf-8");
            reqURL.append("?");
            reqURL.append(paramString);

            // HttpRequestGET
            final HttpGet request = new HttpGet(reqURL.toString());
            // Headers are added after the request is built, as in the other GET methods.
            HttpMessageSetRequestHeader(request, true);

            // The same retry rules: only timeouts are retried, and a null result means no response
            // to use.
            HttpResponse response_ret = executeHttpClientWithRetry(client, request);

            if(response_ret == null)
            {
                throw new Exception("executeHttpClientWithRetry failed");
            }

            if (response_ret.getStatusLine().getStatusCode() != HttpStatus.SC_OK)
            {
                String entityStr = EntityUtils.toString(response_ret.getEntity());
                LogManager.w(entityStr);

                throw new Exception("Invalid status code " + response_ret.getStatusLine().getStatusCode());
            }
            else
            {

                SAXParserFactory saxParserFactory =  SAXParserFactory.newInstance();
                SAXParser saxParser = saxParserFactory.newSAXParser();

                InputStream in = JDSNetworkUtil.HttpResponseGetContent(response_ret);

                saxParser.parse(in, saxHandler);

                // Returns the timetable entries the handler collected.
                return saxHandler.getResultDiagrams();
            }
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (SAXException e) {
            e.printStackTrace();
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }


        // Reached only after a caught exception.
        return null;
    }


    //路線選択
    public List<GetDiagramSelectLinesAPIData> GetDiagramSelectLines(Context context, String URL, String licenseCode, String strGUID,
                                         Date keyTime,
                                         String fromEki,
                                         String toEki) {
        // Posts a line-selection request for a station pair and date to URL unchanged, and returns
        // the handler's list or null after any failure.
        GetDiagramSelectLinesHandler saxHandler = new GetDiagramSelectLinesHandler();
        HttpPost request = new HttpPost(URL);

        HttpMessageSetRequestHeader(request, true);

        List<NameValuePair> postParameters = new ArrayList<NameValuePair>();
        postParameters.add(new BasicNameValuePair("strLicenseCode", licenseCode));
        postParameters.add(new BasicNameValuePair("strGUID", strGUID));
        postParameters.add(new BasicNameValuePair("dteYMD", ymdFormat.format(keyTime)));
        // A null station becomes "", so both strFromEki and strToEki are always sent.
        postParameters.add(new BasicNameValuePair("strFromEki", fromEki == null ? "" : fromEki));
        postParameters.add(new BasicNameValuePair("strToEki", toEki == null ? "" : toEki));
        // strRosenImmutableId is always sent, and always empty; no argument sets it.
        postParameters.add(new BasicNameValuePair("strRosenImmutableId", ""));

        postParameters.add(new BasicNameValuePair(_KEY_META_DATA, metaDataValue(context)));

        try
        {
            LogManager.d(postParameters.toString());

            // UTF-8 form body, built inside the try so encoding failures return null.
            request.setEntity(new UrlEncodedFormEntity(postParameters, HTTP.UTF_8));

            // A null result is thrown and caught, leading to the null return.
            HttpResponse response_ret = executeHttpClientWithRetry(client, request);

            if(response_ret == null)
            {
                throw new Exception("executeHttpClientWithRetry failed");
            }

            if (response_ret.getStatusLine().getStatusCode() != HttpStatus.SC_OK)
            {
                String entityStr = EntityUtils.toString(response_ret.getEntity());
                LogManager.w(entityStr);

                throw new Exception("Invalid status code " + response_ret.getStatusLine().getStatusCode());
            }
            else
            {

                SAXParserFactory saxParserFactory =  SAXParserFactory.newInstance();
                SAXParser saxParser = saxParserFactory.newSAXParser();

                InputStream in = JDSNetworkUtil.HttpResponseGetContent(response_ret);

                saxParser.parse(in, saxHandler);

                // The handler's collected entries, returned directly.
                return saxHandler.getResultDiagrams();
            }
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (SAXException e) {
            e.printStackTrace();
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Reached only after a caught exception.
        return null;
    }

    public List<GetDiagramSelectLinesAPIData> GetDiagramSelectLinesGET(Context context, String URL, String licenseCode, String strGUID,
                                                                    Date keyTime,
                                                                    String fromEki,
                                                                    String toEki) {
        // GET variant of GetDiagramSelectLines with the same parameters, including the empty
        // strRosenImmutableId, sent in the query string of URL.
        GetDiagramSelectLinesHandler saxHandler = new GetDiagramSelectLinesHandler();

        List<NameValuePair> postParameters = new ArrayList<NameValuePair>();
        postParameters.add(new BasicNameValuePair("strLicenseCode", licenseCode));
        postParameters.add(new BasicNameValuePair("strGUID", strGUID));
        postParameters.add(new BasicNameValuePair("dteYMD", ymdFormat.format(keyTime)));
        postParameters.add(new BasicNameValuePair("strFromEki", fromEki == null ? "" : fromEki));
        postParameters.add(new BasicNameValuePair("strToEki", toEki == null ? "" : toEki));
        postParameters.add(new BasicNameValuePair("strRosenImmutableId", ""));

        postParameters.add(new BasicNameValuePair(_KEY_META_DATA, metaDataValue(context)));

        try
        {
            LogManager.d(postParameters.toString());

            // URL + "?" + UTF-8 form-encoded pairs; URL must not already contain a query.
            StringBuilder reqURL = new StringBuilder(URL);
            String paramString = URLEncodedUtils.format(postParameters, "utf-8");
            reqURL.append("?");
            reqURL.append(paramString);

            // HttpRequestGET
            final HttpGet request = new HttpGet(reqURL.toString());
            // Headers are added after the request is created from the full URL.
            HttpMessageSetRequestHeader(request, true);

            // The same retry rules: only timeouts are retried, and a null result becomes an
            // Exception below.
            HttpResponse response_ret = executeHttpClientWithRetry(client, request);

            if(response_ret == null)
            {
                throw new Exception("executeHttpClientWithRetry failed");
            }

            if (response_ret.getStatusLine().getStatusCode() != HttpStatus.SC_OK)
            {
                String entityStr = EntityUtils.toString(response_ret.getEntity());
                LogManager.w(entityStr);

                throw new Exception("Invalid status code " + response_ret.getStatusLine().getStatusCode());
            }
            else
            {

                SAXParserFactory saxParserFactory =  SAXParserFactory.newInstance();
                SAXParser saxParser = saxParserFactory.newSAXParser();

                InputStream in = JDSNetworkUtil.HttpResponseGetContent(response_ret);

                saxParser.parse(in, saxHandler);

                // Returns the entries the handler collected.
                return saxHandler.getResultDiagrams();
            }
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (SAXException e) {
            e.printStackTrace();
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Reached only after a caught exception; null is this method's only failure signal.
        return null;
    }

}
