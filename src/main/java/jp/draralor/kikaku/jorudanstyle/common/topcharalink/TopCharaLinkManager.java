/*
 * Wires a character image on the main screen so that tapping it runs the activity's character link
 * action. setupFromClassName builds such a manager by class name through reflection: it resolves
 * the class, creates it with the activity, then calls its setup method.
 */
package jp.draralor.kikaku.jorudanstyle.common.topcharalink;

import android.view.View;
import android.widget.ImageView;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import jp.draralor.kikaku.jorudanstyle.activity.top.MainActivity;
import jp.draralor.kikaku.jorudanstyle.common.CommonActivity;
import jp.draralor.kikaku.jorudanstyle.common.CommonUtil;
import jp.draralor.kikaku.jorudanstyle.common.LogManager;

public class TopCharaLinkManager implements TopCharaLinkManagerInterface {

    public CommonActivity activity;

    public TopCharaLinkManager(CommonActivity activity) {
        this.activity = activity;
    }

    @Override
    public void setup() {

        if(this.activity == null) {
            LogManager.e("this.activity == null");
            return;
        }

        // The cast requires the stored activity to be a MainActivity; any other CommonActivity
        // throws ClassCastException here.
        final MainActivity activity = (MainActivity)this.activity;

        ImageView imageView = activity.CharaImageView();

        // With no image view nothing is wired, and setup returns quietly.
        if(imageView != null) {
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    activity.CharaLinkDo();

                }
            });
        }

    }

    /**
     * The named class needs a public constructor taking exactly CommonActivity and a public
     * no-argument setup method. Reflection failures are only printed, and the result turns true as
     * soon as the class name resolves, whether or not setup ran.
     */
    public static boolean setupFromClassName(String className, CommonActivity activity) {

        boolean result = false;

        Class clazz = CommonUtil.getClassFromName(className);

        if(clazz == null) {
            LogManager.i("clazz == null");
        } else {

            try {

                Constructor ctor = clazz.getConstructor(CommonActivity.class);
                Object instance = ctor.newInstance(activity);

                Method method = clazz.getMethod("setup");
                method.invoke(instance);

            } catch (InvocationTargetException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InstantiationException e) {
                e.printStackTrace();
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            }

            result = true;
        }

        return result;
    }
}
