/*
 * Holds one top image entry: item id, title, update time, logo URL and an optional decoded logo
 * bitmap.
 */
package jp.draralor.kikaku.jorudanstyle.activity.top;

import android.graphics.Bitmap;

import java.util.Calendar;

public class TopImageData
{
    public String   ItemId = null;
    public String   LogoImageUrl = null;
    public Bitmap LogoImageBitmap = null;
    public String   Title = null;
    public Calendar UpdateDate = null;

    TopImageData(){
    }

    /**
     * A null source leaves all fields null; otherwise references are copied, so the Bitmap and
     * Calendar stay shared with the source.
     */
    TopImageData(TopImageData src){
        if(src != null){
            ItemId = src.ItemId;
            LogoImageUrl = src.LogoImageUrl;
            Title = src.Title;
            UpdateDate = src.UpdateDate;
            LogoImageBitmap = src.LogoImageBitmap;
        }
    }
}
