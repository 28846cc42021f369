package jp.draralor.kikaku.jorudanstyle.common;

/**
 * One drawer-menu item, drawn by CommonActivity.CustomAdapter. Ids are resource ids; 0 in
 * textSubId means no sub title. A non-empty text replaces textId.
 */
public class CustomData {
    public int icon;
    public int textId;
    public int textSubId;
    public int textcolorId;
    public int bgcolorId;
    public String text;
    /**
     * Null for an item that only closes the drawer.
     */
    public CustomDataAction action;

    public CustomData(int icon, int textId, int textcolorId, int bgcolorId, CustomDataAction action) {
        this(icon, textId, 0, textcolorId, bgcolorId, action);
    }

    public CustomData(int icon, int textId, int textSubId, int textcolorId, int bgcolorId, CustomDataAction action) {
        this.icon = icon;
        this.textId = textId;
        this.textSubId = textSubId;
        this.textcolorId = textcolorId;
        this.bgcolorId = bgcolorId;
        this.action = action;
    }
}
