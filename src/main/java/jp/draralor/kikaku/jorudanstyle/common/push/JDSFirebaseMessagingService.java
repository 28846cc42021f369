/*
 * Turns incoming Firebase data messages into system notifications when push is enabled in
 * AppSetting, and ignores messages whose data map is null or empty. The data keys headline,
 * original_id and type give the text, the item id for the detail screen and the screen opened on
 * tap. A static counter cycles notification ids 0 through 4 and also serves as the PendingIntent
 * request code. So up to five notifications can be shown at once, and each one after that replaces
 * the one in the next slot. On Android O and later a notification channel is created on first use
 * and the notification is built with it; earlier versions use the compat builder.
 */
package jp.draralor.kikaku.jorudanstyle.common.push;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

import jp.draralor.kikaku.jorudanstyle.R;
import jp.draralor.kikaku.jorudanstyle.activity.info.InfoDetailActivity;
import jp.draralor.kikaku.jorudanstyle.activity.mail.MailDetailActivity;
import jp.draralor.kikaku.jorudanstyle.activity.news.NewsDetailActivity;
import jp.draralor.kikaku.jorudanstyle.common.AppSetting;
import jp.draralor.kikaku.jorudanstyle.common.CommonUtil;
import jp.draralor.kikaku.jorudanstyle.common.JDSApplicationManager;
import jp.draralor.kikaku.jorudanstyle.common.JDSBuildConfig;
import jp.draralor.kikaku.jorudanstyle.common.LogManager;
import jp.draralor.kikaku.jorudanstyle.common.StringUtil;

public class JDSFirebaseMessagingService extends FirebaseMessagingService {
    //Static
    private static int mSeq = 0;  //通知時用にシークエンスを保持
    private static final int SEQ_MAX = 5;

    private static final String CHANNEL_ID = "JDSNotificationChannel";  //通知チャンネルの設定
    private static final String CHANNEL_NAME = "NOTIFICATION";  //通知チャンネルの設定

    /**
     * mSeq is static, so every instance of this service in the process shares the count, and it
     * starts at 0 again when the process is recreated.
     */
    protected int SeqCnt() { return mSeq; }
    private void SeqCntSet(int cnt) { mSeq = cnt; }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        AppSetting setting = new AppSetting(JDSApplicationManager.getInstance().getApplicationContext());
        if (!setting.IsPush()) {
            // プッシュ通知OFFなので何もしない
        } else {
            //Push受信
            Map<String, String> map = remoteMessage.getData();
            // データが空の場合は通知しない
            if(map!=null && !map.isEmpty()) {
                String from = remoteMessage.getFrom();
                String messageType = remoteMessage.getMessageType();
                String messageBody = "";
                // The notification payload's body is only logged; the text shown comes from the
                // data key headline.
                if (null != remoteMessage.getNotification()) {
                    messageBody = remoteMessage.getNotification().getBody();
                }

                LogManager.d(String.format("from[%s] messageType[%s] messageBody [%s] map[%s]", from, messageType, messageBody, map.toString()));

                // チャンネルの準備
                ChannelCreateIfNeed();

                // プッシュ通知
                NotifySend(map.get("headline"), map.get("original_id"), map.get("type"));
            }
        }
    }

    /**
     * OSバージョンにより、通知チャンネルが必要な場合は作成する
     */
    @TargetApi(Build.VERSION_CODES.O)
    private void ChannelCreateIfNeed() {
        // An existing channel is reused unchanged, so the name, importance and lock screen setting
        // here apply only when the channel is first created.
        if (ChannelIsNeed()) {
            NotificationManager notifyMan = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            NotificationChannel channel = notifyMan.getNotificationChannel(CHANNEL_ID);
            if (channel == null) {
                LogManager.d("");
                channel = new NotificationChannel(CHANNEL_ID, CHANNEL_NAME, NotificationManager.IMPORTANCE_DEFAULT);
                channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
                notifyMan.createNotificationChannel(channel);
            }
        }
    }

    /**
     * OSバージョンにより、必要かどうかを取得
     * @return true:必要, false:不要
     */
    private boolean ChannelIsNeed() {
        //OSバージョン別の通知処理の振り分け
        return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O);
    }

    /**
     * Notificationのインテントを設定
     *
     * @param type 種別
     * @param itemID item-id
     * @return pending-intent
     */
    protected PendingIntent NotifyPendingIntent(String type, String itemID) {
        PendingIntent res;
        // Mail types match by substring and the info type by exact string; any other type opens
        // only the launcher screen.
        if (StringUtil.isContains(type, "mailto:")) {
            //ランチャー画面を挟んで詳細画面を開く
            Intent topIntent = new Intent(this, CommonUtil.getClassFromName(getString(R.string.class_launcher)));
            topIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            Intent detailIntent = new Intent(this, MailDetailActivity.class);
            detailIntent.putExtra("ITEM_ID", itemID);
            // getActivities starts the launcher in a new, cleared task with the detail screen on
            // top, so Back from the detail returns to the launcher.
            Intent intents[] = new Intent[]{topIntent, detailIntent};
            // Using the rotating count as the request code gives each of the five slots its own
            // PendingIntent. FLAG_UPDATE_CURRENT replaces the extras when a slot is reused, e.g. a
            // new ITEM_ID in slot 0 after the counter wraps.
            res = PendingIntent.getActivities(this, SeqCnt(), intents, PendingIntent.FLAG_UPDATE_CURRENT);
        } else if (StringUtil.isEqual(type, "oshirase:INFOITEM")) {
            //ランチャー画面を挟んで詳細画面を開く
            Intent topIntent = new Intent(this, CommonUtil.getClassFromName(getString(R.string.class_launcher)));
            topIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            Intent detailIntent;
            // The build flag chooses between the news detail screen and the info detail screen;
            // both get the same ITEM_ID extra.
            if (JDSBuildConfig.isEnablePushNews()) {
                //新規News
                detailIntent = new Intent(this, NewsDetailActivity.class);
            } else {
                //従来
                detailIntent = new Intent(this, InfoDetailActivity.class);
            }
            detailIntent.putExtra("ITEM_ID", itemID);
            Intent intents[] = new Intent[]{topIntent, detailIntent};
            res = PendingIntent.getActivities(this, SeqCnt(), intents, PendingIntent.FLAG_UPDATE_CURRENT);
        } else {
            //お知らせ等はトップにしておく
            Intent topIntent = new Intent(this, CommonUtil.getClassFromName(getString(R.string.class_launcher)));
            topIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            res = PendingIntent.getActivity(this, SeqCnt(), topIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        }
        return res;
    }

    /**
     * Notificationの生成
     * @param contentIntent content-intent
     * @param msg message
     * @return notify data
     */
    private Notification NotifyObject(PendingIntent contentIntent, String msg) {
        // Notificationの生成
        // バージョン8からNotificationのインスタンス生成用にビルダーパターンが
        // 非推奨ビルダーと新しいビルダーの2種類へ分割

        return ChannelIsNeed() ? NotifyObjectWithChannel(contentIntent, msg) : NotifyObjectWithoutChannel(contentIntent, msg);
    }

    // @TargetApi引数で指定されているAPIレベルのみ対象にlintチェックされる
    @TargetApi(26)
    private Notification NotifyObjectWithChannel(PendingIntent contentIntent, String msg) {
        //バージョン8以上でのチャンネルをサポートした機能処理
        Notification.Builder builder = new Notification.Builder(this);

        //長文利用
        Notification.BigTextStyle big_style = new Notification.BigTextStyle();
        big_style.bigText(msg);
        builder.setStyle(big_style);

        // TapでnotificationのPushを消す
        builder.setAutoCancel(true);

        //アイコンの設定
        builder.setSmallIcon(R.drawable.ico_notify);
        builder.setContentTitle(getString(R.string.app_name));
        builder.setContentText(msg);

        //タップ時の遷移先設定
        builder.setContentIntent(contentIntent);

        //8以上のみ新しいチャンネルメソッド使用
        builder.setChannelId(CHANNEL_ID);

        // The channel id set above must name the channel made in ChannelCreateIfNeed, which
        // onMessageReceived calls before NotifySend.
        Notification res = builder.build();

        return res;
    }

    private Notification NotifyObjectWithoutChannel(PendingIntent contentIntent, String msg) {
        //バージョン8未満の機能処理
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this);

        //長文利用
        NotificationCompat.BigTextStyle big_style = new NotificationCompat.BigTextStyle();
        // Same text, style, icon, auto-cancel and tap intent as the channel variant, without a
        // channel id.
        big_style.bigText(msg);
        builder.setStyle(big_style);

        // TapでnotificationのPushを消す
        builder.setAutoCancel(true);

        //アイコンの設定
        builder.setSmallIcon(R.drawable.ico_notify);
        builder.setContentTitle(getString(R.string.app_name));
        builder.setContentText(msg);

        //タップ時の遷移先設定
        builder.setContentIntent(contentIntent);

        Notification res = builder.build();

        return res;
    }

    /**
     * リモート通知
     * @param msg message
     * @param itemId item_id
     * @param type type
     */
    private synchronized void NotifySend(String msg, String itemId, String type) {
        //通知
        if (SeqCnt() >= SEQ_MAX) {
            // The counter wraps before it is used: once ids 0 to 4 are taken, mSeq is 5, resets to
            // 0, and the next notification replaces the one posted with id 0.
            SeqCntSet(0);
        }
        LogManager.i(("seq:" + SeqCnt()));

        //Pending-Intent Setting
        PendingIntent contentIntent = NotifyPendingIntent(type, itemId);

        //To Notify Seting
        Notification notify = NotifyObject(contentIntent, msg);

        //実際に通知
        NotificationManager notifyMan = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // The id posted here and the intent's request code are the same value, both read before
        // the increment below.
        notifyMan.notify(SeqCnt(), notify);
        SeqCntSet(SeqCnt()+1);
    }
}
