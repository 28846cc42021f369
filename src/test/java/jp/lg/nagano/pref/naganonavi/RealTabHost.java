package jp.lg.nagano.pref.naganonavi;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Stands in for Robolectric's own TabHost shadows, which keep tabs in a list and look the tab
 * widget up in the activity only: with these the framework's TabHost and TabSpec run as on a
 * device (tab indicators in the host's own TabWidget, also inside a dialog).
 */
@Implements(TabHost.class)
public class RealTabHost extends ShadowViewGroup {

	/** The framework's TabSpec, unshadowed. */
	@Implements(TabHost.TabSpec.class)
	public static class Spec {
	}
}
