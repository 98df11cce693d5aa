// Stand-in for the HMS Scan Kit (com.huawei.hms.ml.scan.HmsScanAnalyzerOptions): not served by any
// registry here. Carries the format mask that ScanUtil.decodeWithBitmap hands to ZXing.
package com.huawei.hms.ml.scan;

public class HmsScanAnalyzerOptions {

    /** HmsScan format bits; 0 means every format. */
    public final int mode;
    public final boolean photoMode;

    private HmsScanAnalyzerOptions(int mode, boolean photoMode) {
        this.mode = mode;
        this.photoMode = photoMode;
    }

    public static class Creator {
        private int mode = 0;
        private boolean photoMode = false;

        public Creator setHmsScanTypes(int type, int... moreTypes) {
            int m = type;
            for (int t : moreTypes) m |= t;
            mode = m;
            return this;
        }

        public Creator setPhotoMode(boolean photoMode) {
            this.photoMode = photoMode;
            return this;
        }

        public HmsScanAnalyzerOptions create() {
            return new HmsScanAnalyzerOptions(mode, photoMode);
        }
    }
}
