package jp.draralor.kikaku.jorudanstyle.common.cache;

import android.graphics.Bitmap;

/**
 * Result of JDSImageManager.LoadAsync. bitmap is null when the image could not be loaded.
 */
public interface JDSImageManagerListener {
    void OnLoadFinished(Bitmap bitmap);
}
