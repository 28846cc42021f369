/*
 * Shop version of LandmarkData whose shop images are built from the url_shop_image resource. The
 * copy constructor builds a shop from a landmark for myspot use. It clones the array fields so the
 * copy does not share them. A null array, or a null LogoImageUrl, leaves the field at its own
 * default.
 */
package jp.draralor.kikaku.jorudanstyle.activity.shop;

import android.content.Context;

import jp.draralor.kikaku.jorudanstyle.R;
import jp.draralor.kikaku.jorudanstyle.activity.landmark.LandmarkData;

public class ShopData extends LandmarkData {

    public ShopData() {}
    public ShopData( LandmarkData landmark ){

        //Myspot対応
        ItemId      = landmark.ItemId;
        Businesshours = landmark.Businesshours;
        Tel      = landmark.Tel;
        Url      = landmark.Url;
        Address      = landmark.Address;
        Holiday      = landmark.Holiday;
        ZipCode      = landmark.ZipCode;

        if( landmark.AreaIds != null ) {
            AreaIds = landmark.AreaIds.clone();
        }
        if( landmark.CategoryIds != null ) {
            CategoryIds = landmark.CategoryIds.clone();
        }

        Title     = landmark.Title;
        MainText  = landmark.MainText;

        LatLon = landmark.LatLon;

        if( landmark.LogoImageUrl != null ) {
            LogoImageUrl = landmark.LogoImageUrl;
        }

        if( landmark.ImageURLs != null ) {
            ImageURLs = landmark.ImageURLs.clone();
        }
    }

    @Override
    public String hash2Url(Context context, String hash) {
        // A null or empty hash returns null, and otherwise the hash is appended as a hash=
        // parameter.
        if (hash != null && !hash.isEmpty())
        {
            return context.getString(R.string.url_shop_image) + "hash=" + hash;
        }
        return null;
    }
}
