package jp.draralor.kikaku.jorudanstyle.activity.norikae.route_detail_information;

/**
 * JDSRouteDetailInformationLayout の選択通知
 */
public interface JDSRouteDetailInformationInterface {
    /**
     * Called when a row is tapped, before the layout closes.
     */
    void onSelect(JDSRouteDetailInformationLayout.JDSRouteDetailInformationType type);
}
