package jp.draralor.kikaku.jorudanstyle.common.code;

/**
 * One landmark category code, read by CodeDataLoader.
 */
public class CodeData {

    /**
     * Screens the code is offered on.
     */
    public enum ENABLE_SCENE {
        ALL,
        AROUNDMAP,
        LANDMARK,
    }

    /**
     * Label size in the category list.
     */
    public enum TEXT_SIZE {
        NORMAL,
        SMALL,
    }

    public String mCode;
    public String mName;
    public TEXT_SIZE mTextSize;
    public ENABLE_SCENE mEnableScene;
}
