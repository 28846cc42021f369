package jp.lg.nagano.pref.naganonavi;

/**
 * Manifestクラス
 *
 */
public final class Manifest {

    /**
     * permissionクラス
     *
     */
    public static final class permission {

        /** プッシュ通知  */
        public static final String C2D_MESSAGE = "jp.lg.nagano.pref.naganonavi.permission.C2D_MESSAGE";
    }
}
