/*
 * Holds a single, eagerly created marker manager for stations, reached through getInstance; its
 * cell-size and zoom-limit hooks return the base class values.
 */
package jp.draralor.kikaku.jorudanstyle.common.marker;

public class JDSMarkerStationManager extends JDSMarkerManager {

    private static final JDSMarkerStationManager ourInstance = new JDSMarkerStationManager();

    public static JDSMarkerStationManager getInstance() {
        return ourInstance;
    }

    private JDSMarkerStationManager() {
    }

    protected double ParamBlockUnit() { return 0.05; }
    protected float ParamZoomLimit() {
        return 14.0f;
    }
}
