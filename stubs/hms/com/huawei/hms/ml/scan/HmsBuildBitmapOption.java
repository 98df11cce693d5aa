// Stand-in for the HMS Scan Kit (com.huawei.hms.ml.scan.HmsBuildBitmapOption): not served by any
// registry here. The app only asks for the defaults: black code on white, a one-module margin.
package com.huawei.hms.ml.scan;

import android.graphics.Color;

public class HmsBuildBitmapOption {

    public final int bitmapColor;
    public final int bitmapBackgroundColor;
    public final int bitmapMargin;

    private HmsBuildBitmapOption(int bitmapColor, int bitmapBackgroundColor, int bitmapMargin) {
        this.bitmapColor = bitmapColor;
        this.bitmapBackgroundColor = bitmapBackgroundColor;
        this.bitmapMargin = bitmapMargin;
    }

    public static class Creator {
        public HmsBuildBitmapOption create() {
            // This stub always gives the defaults, while Scan Kit's Creator can also set the
            // colours and the margin.
            return new HmsBuildBitmapOption(Color.BLACK, Color.WHITE, 1);
        }
    }
}
