// Stand-in for the HMS Scan Kit (com.huawei.hms.hmsscankit.WriterException): not served by any
// registry here. ScanUtil.buildBitmap throws it when ZXing cannot draw the content in the format.
package com.huawei.hms.hmsscankit;

public class WriterException extends Exception {
    public WriterException(String message) {
        super(message);
    }

    public WriterException(String message, Throwable cause) {
        super(message, cause);
    }
}
