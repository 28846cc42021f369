/*
 * This LRU bitmap cache measures its capacity in bytes, because each entry is weighted by its
 * bitmap's byte count.
 */
package jp.draralor.kikaku.jorudanstyle.common.cache;

import android.graphics.Bitmap;
import android.util.LruCache;

public class JDSBitmapCache extends LruCache<String, Bitmap>
{
    public JDSBitmapCache(int maxSize)
    {
        super(maxSize);
    }

    @Override
    protected int sizeOf(String key, Bitmap value)
    {
        return value.getByteCount();
    }
}
