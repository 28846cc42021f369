package jp.draralor.kikaku.jorudanstyle.common.norikae;

import jp.draralor.kikaku.jorudanstyle.common.StringUtil;
import jp.draralor.kikaku.jorudanstyle.common.WGSLatLon;

/**
 * 路線図ノード（駅・バス停・港）
 */
public class RMNode {
    /**
     * The constant names match the node type names sent by the node list and suggest APIs
     * ("Station", "Busstop", "Ferry"), ignoring case.
     */
    public enum Type {
        Station,
        Busstop,
        Ferry
    }

    public String name;                 // 名前
    public String nameView;             // 表示名
    public String nameForRouteSearch;   // 経路検索用の名前
    public WGSLatLon coord;             // 位置
    public Type type;                   // 種別

    private String typeName;            // 種別名 (APIの値そのまま)

    public String getTypeName() {
        return typeName;
    }

    /**
     * Keeps the name as given and sets type from it. Any name other than a station or ferry is a
     * bus stop.
     */
    public void setTypeName(String typeName) {
        this.typeName = typeName;
        this.type = Type.Busstop;
        for (Type t : Type.values()) {
            if (StringUtil.isEqualIgnoreCase(typeName, t.name())) {
                this.type = t;
                break;
            }
        }
    }
}
