/*
 * Holds a color as four public integer channels, built either from explicit values or from a
 * "#RRGGBB" string.
 */
package jp.draralor.kikaku.jorudanstyle.common;

public class JDSRGBA {

    public int mRed;
    public int mGreen;
    public int mBlue;
    public int mAlpha;

    public JDSRGBA(int red, int green, int blue, int alpha) {
        mRed = red;
        mGreen = green;
        mBlue = blue;
        mAlpha = alpha;
    }

    public JDSRGBA(String hexColor) { // #RRGGBB
        mRed = 0;
        mGreen = 0;
        mBlue = 0;
        // Defaults to opaque black, which is what any rejected string yields; the string form
        // never changes alpha.
        mAlpha = 255;

        // Only strings of exactly seven characters that begin with "#" are parsed.
        if (StringUtil.isEmpty(hexColor) || !StringUtil.hasPrefix(hexColor, "#") || StringUtil.length(hexColor) != 7) {
            return;
        }

        try {
            // Each pair is read as hex, so "#FF8000" gives 255, 128, 0. If a later pair fails,
            // channels already parsed keep their values and the rest stay 0.
            mRed = Integer.valueOf(hexColor.substring(1, 3), 16);
            mGreen = Integer.valueOf(hexColor.substring(3, 5), 16);
            mBlue = Integer.valueOf(hexColor.substring(5, 7), 16);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
    }
}
