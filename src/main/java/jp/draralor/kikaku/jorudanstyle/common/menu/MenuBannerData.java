package jp.draralor.kikaku.jorudanstyle.common.menu;

/**
 * One menu banner, read by MenuBannerLoader.
 */
public class MenuBannerData {
    public String mName;
    public String mURL;
}
