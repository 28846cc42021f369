package jp.draralor.kikaku.jorudanstyle.common;

import android.graphics.Color;

public class JDSColorUtil {

    /**
     * Return a color-int from color value with its alpha replaced by the given value between 0.0 and 1.0.
     * For example, if `setAlpha(0xAAFF0000, 0.5)` is called, return `0x7FFF0000`.
     * Alpha will be clamped between 0 and 255.
     *
     * @param color 色
     * @param alpha [0.0 ~ 1.0]
     * @return 変換結果
     */
    public static int setAlpha(int color, float alpha) {
        // The cast truncates, so 0.5 gives 127 (0x7F), not 128. The input's own alpha is dropped,
        // and its red, green and blue are kept.
        int as = (int) (255f * alpha);
        as = CommonUtil.clamp(as, 0, 255); // 0 ~ 255

        int argb = Color.argb(as, Color.red(color), Color.green(color), Color.blue(color));

        return argb;
    }
}
