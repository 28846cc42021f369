package jp.draralor.kikaku.jorudanstyle.common.topcharalink;

/**
 * Top character link manager, built by name in TopCharaLinkManager.setupFromClassName.
 */
public interface TopCharaLinkManagerInterface {
    void setup();
}
