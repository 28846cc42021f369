/*
 * Resolves the app's current area and default map position from stored settings, with fixed
 * fallbacks when nothing is stored. One shared instance does the work: area() reads the saved area
 * code through AppSetting and looks it up with CategoryManager. set() writes a new code only when
 * it differs from what area() resolves. defaultWGS() uses coordinates the activity has stored, and
 * otherwise falls back to string resources.
 */
package jp.draralor.kikaku.jorudanstyle.common.areamanager;

import jp.draralor.kikaku.jorudanstyle.R;
import jp.draralor.kikaku.jorudanstyle.common.AppSetting;
import jp.draralor.kikaku.jorudanstyle.common.CommonActivity;
import jp.draralor.kikaku.jorudanstyle.common.JDSApplicationManager;
import jp.draralor.kikaku.jorudanstyle.common.StringUtil;
import jp.draralor.kikaku.jorudanstyle.common.WGSLatLon;
import jp.draralor.kikaku.jorudanstyle.common.category.CategoryManager;

public class JDSAreaManager {

    private static final JDSAreaManager ourInstance = new JDSAreaManager();

    public static JDSAreaManager getInstance() {
        return ourInstance;
    }

    private JDSAreaManager() {
    }

    /**
     * An empty stored code is looked up as "AREA1", so callers get an area lookup even before any
     * code has been saved.
     */
    public CategoryManager.CodeAndName area(){

        AppSetting setting = new AppSetting(JDSApplicationManager.getInstance().getApplicationContext());
        String code = setting.DefaultAreaCode();

        CategoryManager.CodeAndName data = null;
        if(StringUtil.isEmpty(code)){
            data = new CategoryManager(JDSApplicationManager.getInstance().getApplicationContext()).getArea("AREA1");
        }
        else {
            CategoryManager manager = new CategoryManager(JDSApplicationManager.getInstance().getApplicationContext());
            data = manager.getArea(code);
        }

        return data;

    }

    public WGSLatLon defaultWGS(CommonActivity activity){

        WGSLatLon wgsOnAppSetting = activity.getWGSOnAppSetting();

        // Both default coordinates come from string resources and are passed to WGSLatLon as
        // strings.
        WGSLatLon wgs = wgsOnAppSetting != null ? wgsOnAppSetting : new WGSLatLon(JDSApplicationManager.getInstance().getApplicationContext().getString(R.string.wgs_default_map_center_latitude), JDSApplicationManager.getInstance().getApplicationContext().getString(R.string.wgs_default_map_center_longitude));

        return wgs;

    }

    public void set(String areaCode){

        // Compared case-insensitively with the resolved area's code. So when nothing is stored and
        // the argument matches the fallback area's code, nothing is written and the stored code
        // stays empty.
        if(!StringUtil.isEqualIgnoreCase(areaCode, area().Code)){
            AppSetting setting = new AppSetting(JDSApplicationManager.getInstance().getApplicationContext());
            setting.SetDefaultAreaCode(areaCode);
        }

    }

}
