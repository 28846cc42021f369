/*
 * Holds one info item parsed from the API, filled field by field by InfoBaseDataLoader.
 * getCategoryIDType maps the category id to one of two display types, and hash2Url turns an image
 * hash into a URL using the shared imageAPIURL.
 */
package jp.draralor.kikaku.jorudanstyle.common.infobase;

import android.content.Context;

import java.util.Calendar;

import jp.draralor.kikaku.jorudanstyle.common.APIData;
import jp.draralor.kikaku.jorudanstyle.common.JDSBuildConfig;

public class InfoBaseData extends APIData{
    /**
     * Static, so every instance builds its image URLs from the same base.
     */
    public static String imageAPIURL;
    public String   ItemId;
    public Calendar UpdateDate;
    public String   Title;
    public String   Place;
    public String   MainText;
    public String CategoryId;
    public String[] LandmarkIds;
    public String ShopId;
    public String ShopName;

    enum CategoryIDType{
        One,
        Two,
    }

    /**
     * null gives One, "CATEGORY1" gives One, and "CATEGORY2" gives Two only on the Kamomen build
     * target; any other value gives One.
     */
    public CategoryIDType getCategoryIDType(){
        if (CategoryId == null){
            return CategoryIDType.One;
        }else if (CategoryId.equals("CATEGORY1")){
            return CategoryIDType.One;
        }else if (JDSBuildConfig.BUILD_TARGET == JDSBuildConfig.BuildTarget.Kamomen && CategoryId.equals("CATEGORY2")){
            return CategoryIDType.Two;
        }
        return CategoryIDType.One;
    }

    @Override
    public String hash2Url(Context context, String hash){
        // A null or empty hash gives null; otherwise the base is joined as is, e.g. hash "abc"
        // becomes imageAPIURL + "hash=abc", so any '?' or '&' before "hash=" has to come from
        // imageAPIURL.
        return ((hash == null) || hash.isEmpty()) ? null : imageAPIURL + "hash=" + hash;
    }
}
