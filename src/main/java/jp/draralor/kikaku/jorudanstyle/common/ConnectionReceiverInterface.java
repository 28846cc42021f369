package jp.draralor.kikaku.jorudanstyle.common;

/**
 * Callbacks of ConnectionReceiver: the network became usable or was lost.
 */
public interface ConnectionReceiverInterface {
    void onConnect();
    void onDisconnect();
}
