/*
 * Takes each refreshed Firebase Instance ID token and posts it to the server named by the url_push
 * string resource. The network calls run on a background AsyncTask, off the main thread. Only a
 * status 200 response stores the token through AppSetting.SetPushFCMId; any other status or an
 * exception leads to a retry. JDSBuildConfig.isEnablePush2 picks the request format: either a JSON
 * object with the token and the app's UUID sent as the raw body, or a one-element JSON array sent
 * as a form field named json.
 */
package jp.draralor.kikaku.jorudanstyle.common.push;

import android.os.AsyncTask;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import jp.draralor.kikaku.jorudanstyle.R;
import jp.draralor.kikaku.jorudanstyle.common.AppSetting;
import jp.draralor.kikaku.jorudanstyle.common.JDSApplicationManager;
import jp.draralor.kikaku.jorudanstyle.common.JDSBuildConfig;
import jp.draralor.kikaku.jorudanstyle.common.LogManager;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

public class JDSFirebaseInstanceIdService extends FirebaseInstanceIdService {

    @Override
    public void onTokenRefresh() {
        // Get updated InstanceID token.
        String token = FirebaseInstanceId.getInstance().getToken();
        LogManager.d(String.format("token[%s]",token));

        // 自前サーバーにトークンIDを保存する
        TokenSend3rdServerOnBackground(token);
    }

    /**
     * FCM用プッシュ通知用トークンIDをサーバーへ送信
     * @param token
     */
    private void TokenSend3rdServerOnBackground(final String token) {
        AsyncTask<Void, Void, Boolean> task = new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected void onPreExecute() {
            }

            @Override
            protected Boolean doInBackground(Void... params) {
                // 送信先
                String URL = JDSApplicationManager.getInstance().getApplicationContext().getString(R.string.url_push);

                // 失敗時1秒間隔でリトライ(最大3回)
                int i;
                // Up to three attempts, each failure followed by a one-second sleep, including the
                // last. A server that keeps failing therefore returns false after about three
                // seconds plus the request times.
                for(i = 0; i < 3; i++){
                    //Sending parameters
                    DefaultHttpClient httpClient = new DefaultHttpClient();
                    HttpPost httpPost = new HttpPost(URL);
                    String json = null;
                    if(JDSBuildConfig.isEnablePush2()) {
                        httpPost.setHeader("Content-Type", "application/json");
                        // Push2 format: a JSON object with PushServiceType 1, the token and the
                        // UUID from AppSetting, placed between quotes by plain concatenation.
                        json = "{\"PushServiceType\":\"1\",\"PushDeviceId\":\"" + token + "\",\"uuid\":\"" + ((new AppSetting(JDSApplicationManager.getInstance().getApplicationContext())).UUID()) + "\"}";
                        LogManager.d("JSON:"+json);
                    }else {
                        // Legacy format: a one-element array with only the type and token,
                        // URL-encoded below as the value of the json form field.
                        json = "[{\"PushServiceType\":\"1\",\"PushDeviceId\":\""+token+"\"}]";
                    }
                    try {
                        if(JDSBuildConfig.isEnablePush2()) {
                            StringEntity entity = new StringEntity(json, "utf-8");
                            httpPost.setEntity(entity);
                        }else{
                            List<NameValuePair> jsonparam = new ArrayList<NameValuePair>();
                            jsonparam.add(new BasicNameValuePair("json", json));
                            httpPost.setEntity(new UrlEncodedFormEntity(jsonparam, "utf-8"));
                        }
                        HttpResponse httpResponse = httpClient.execute(httpPost);
                        int status = httpResponse.getStatusLine().getStatusCode();
                        // Returning true leaves the loop at once, so the token is stored at most
                        // once per task.
                        if(status==HttpStatus.SC_OK){
                            LogManager.i("FCM regist dev-server success");
                            AppSetting setting = new AppSetting(JDSApplicationManager.getInstance().getApplicationContext());
                            setting.SetPushFCMId(token);
                            LogManager.d(String.format("FCM ID[%s]",token));
                            return true;
                        }else{
                            LogManager.e("status:"+status);
                        }
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    } catch (ClientProtocolException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    } finally {
                        // Runs after every attempt, whether it returned true, got another status
                        // or threw, so each attempt's new client is released.
                        httpClient.getConnectionManager().shutdown();
                    }
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        // An interrupted sleep stops retrying and falls through to return false.
                        break;
                    }
                }
                return false;
            }

            @Override
            protected void onPostExecute(Boolean connected) {
            }
        };
        task.execute();
    }
}
