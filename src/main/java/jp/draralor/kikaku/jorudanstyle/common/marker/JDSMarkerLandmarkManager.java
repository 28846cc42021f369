package jp.draralor.kikaku.jorudanstyle.common.marker;

/**
 * Singleton for the landmark markers; the counterpart of JDSMarkerStationManager. Its overrides
 * repeat the base values and are where block size and zoom limit are tuned for landmarks.
 */
public class JDSMarkerLandmarkManager extends JDSMarkerManager {

    private static final JDSMarkerLandmarkManager ourInstance = new JDSMarkerLandmarkManager();

    public static JDSMarkerLandmarkManager getInstance() {
        return ourInstance;
    }

    private JDSMarkerLandmarkManager() {
    }

    protected double ParamBlockUnit() { return 0.05; }
    protected float ParamZoomLimit() {
        return 14.0f;
    }
}
