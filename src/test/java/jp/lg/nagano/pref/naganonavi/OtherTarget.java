package jp.lg.nagano.pref.naganonavi;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import jp.draralor.kikaku.jorudanstyle.common.CommonUtil;
import jp.draralor.kikaku.jorudanstyle.common.JDSBuildConfig;

/**
 * Runs the app as another build target's build would, without changing a resource: after the
 * Application's own start, the build switch and every later read of the target's name (each
 * screen's onCreate inits the switch again from it) give that target, and the class-name strings
 * that build sets differently (class_launcher, class_*_manager) name that build's classes. Use
 * with {@code @Config(shadows = {OtherTarget.class, OtherTarget.ClassNames.class})} and call
 * {@link #clear()} after each test.
 */
@Implements(JDSBuildConfig.class)
public class OtherTarget {

	private static String sName;
	private static final Map<String, Class<?>> sClasses = new HashMap<>();

	/**
	 * Switches to the target, named as JDSBuildConfig.buildTargeStringToEnum reads it. classes:
	 * pairs of a class-name string resource id and the class the target's build names there.
	 */
	public static void set(String name, Object... classes) {
		Context app = RuntimeEnvironment.getApplication();
		for (int i = 0; i < classes.length; i += 2) {
			sClasses.put(app.getString((Integer) classes[i]), (Class<?>) classes[i + 1]);
		}
		sName = name;
		JDSBuildConfig.init(name);
	}

	/** Back to the build's own target and classes. */
	public static void clear() {
		sName = null;
		sClasses.clear();
		JDSBuildConfig.init(JDSBuildConfig.getBuildTargetName(RuntimeEnvironment.getApplication()));
	}

	@Implementation
	protected static String getBuildTargetName(Context context) {
		if (context == null) {
			return "";
		}
		return sName != null ? sName : context.getString(R.string.build_target);
	}

	/** Class names read from the strings: the target's class where its build names another. */
	@Implements(CommonUtil.class)
	public static class ClassNames {

		@Implementation
		protected static Class<?> getClassFromName(String name) {
			Class<?> clazz = sClasses.get(name);
			if (clazz != null || name.length() == 0) {
				return clazz;
			}
			try {
				return Class.forName(name);
			} catch (ClassNotFoundException e) {
				return null;
			}
		}
	}
}
