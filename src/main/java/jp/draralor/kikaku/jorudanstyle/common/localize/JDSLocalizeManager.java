/*
 * Hands out Resources for a chosen locale from one shared instance, regardless of the device's
 * current language. Resources builds them from a copy of the application's configuration with the
 * locale replaced. ResourcesJapan is a shortcut for Japanese.
 */
package jp.draralor.kikaku.jorudanstyle.common.localize;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.Locale;

import jp.draralor.kikaku.jorudanstyle.common.JDSApplicationManager;

/**
 *
 * リソースのローカライズ
 *
 */

public class JDSLocalizeManager {



    private static final JDSLocalizeManager ourInstance = new JDSLocalizeManager();

    public static JDSLocalizeManager getInstance() {

        return ourInstance;

    }

    private JDSLocalizeManager() {

        super();

    }



    public Resources Resources(Locale locale) {



            // A null locale returns the application's own resources, which follow the current
            // device locale.
            if (locale == null){


                    return JDSApplicationManager.getInstance().getApplicationContext().getResources();


            }else{


                    Configuration conf = JDSApplicationManager.getInstance().getApplicationContext().getResources().getConfiguration();
                    // Only the copy is changed, not the application's configuration, so other code
                    // that reads the app's resources keeps its locale.
                    Configuration nowConf = new Configuration(conf);
                    nowConf.setLocale(locale);

                    // A fresh configuration context is created on every call; nothing is cached
                    // between calls.
                    Context locContext = JDSApplicationManager.getInstance().getApplicationContext().createConfigurationContext(nowConf);
                    Resources rs2 = locContext.getResources();
                    return rs2;
            }

    }



    public Resources ResourcesJapan() {


        Resources res = Resources(LocaleJapan());


        return res;

    }




    private Locale LocaleJapan() {


        Locale locale = Locale.JAPAN;

        return locale;

    }




}
