// Stand-in for the HMS Scan Kit (com.huawei.hms.hmsscankit.RemoteView): not served by any registry
// here. There is no camera: the view decodes the frames handed to onFrame with ZXing (through
// ScanUtil) and gives the results to its OnResultCallback, as the camera view does.
package com.huawei.hms.hmsscankit;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

import com.huawei.hms.ml.scan.HmsScan;

public class RemoteView extends FrameLayout {

    public interface OnResultCallback {
        void onResult(HmsScan[] result);
    }

    public interface OnLightVisibleCallback {
        void onVisibleChanged(boolean visible);
    }

    private final Rect boundingBox;
    private final int formatMask;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private OnResultCallback resultCallback;
    private OnLightVisibleCallback lightVisibleCallback;
    // The "camera" runs between onResume and onPause; frames handed at other times are dropped.
    private volatile boolean running = false;
    private volatile boolean destroyed = false;
    private volatile boolean continuousPaused = false;
    private volatile boolean lightOn = false;
    // Last darkness reported to the light callback; null before the first frame.
    private Boolean lastDark = null;

    private RemoteView(Context context, Rect boundingBox, int formatMask) {
        super(context);
        this.boundingBox = boundingBox == null ? null : new Rect(boundingBox);
        this.formatMask = formatMask;
    }

    public static class Builder {
        private Activity activity;
        private Rect boundingBox;
        private int format = 0;

        public Builder setContext(Activity activity) {
            this.activity = activity;
            return this;
        }

        /** The scan area on screen. Frames handed to onFrame already show only what is to be scanned. */
        public Builder setBoundingBox(Rect rect) {
            this.boundingBox = rect;
            return this;
        }

        /** HmsScan format bits to decode; 0 means every format. */
        public Builder setFormat(int format, int... moreFormats) {
            int m = format;
            for (int f : moreFormats) m |= f;
            this.format = m;
            return this;
        }

        public RemoteView build() {
            if (activity == null) {
                throw new IllegalStateException("setContext was not called");
            }
            return new RemoteView(activity, boundingBox, format);
        }
    }

    public void setOnResultCallback(OnResultCallback callback) {
        this.resultCallback = callback;
    }

    public void setOnLightVisibleCallback(OnLightVisibleCallback callback) {
        this.lightVisibleCallback = callback;
    }

    /**
     * Hands the view one camera frame. It tells the light callback when the frame turns dark or
     * light, and, unless scanning is paused, decodes the frame within the format mask and gives
     * any codes found to the result callback. Callbacks run on the main thread.
     */
    public void onFrame(Bitmap frame) {
        if (frame == null || !running || destroyed) {
            return;
        }
        final boolean dark = ScanUtil.isDark(frame);
        final HmsScan[] scans = continuousPaused ? new HmsScan[0] : ScanUtil.decode(frame, formatMask);
        Runnable deliver = new Runnable() {
            @Override
            public void run() {
                if (!running || destroyed) return;
                if (lastDark == null || lastDark != dark) {
                    lastDark = dark;
                    if (lightVisibleCallback != null) lightVisibleCallback.onVisibleChanged(dark);
                }
                if (scans.length > 0 && !continuousPaused && resultCallback != null) {
                    resultCallback.onResult(scans);
                }
            }
        };
        if (Looper.myLooper() == Looper.getMainLooper()) {
            deliver.run();
        } else {
            mainHandler.post(deliver);
        }
    }

    public void pauseContinuouslyScan() {
        continuousPaused = true;
    }

    public void resumeContinuouslyScan() {
        continuousPaused = false;
    }

    /** Turns the torch on or off. */
    public void switchLight() {
        // Only a flag flips here, and no light changes; Scan Kit's RemoteView switches the camera
        // flashlight. getLightStatus just reads this flag back.
        lightOn = !lightOn;
    }

    /** Whether the torch is on. */
    public boolean getLightStatus() {
        return lightOn;
    }

    // Lifecycle, forwarded by the activity. Without a camera only the running state is kept.

    public void onCreate(Bundle savedInstanceState) {
        destroyed = false;
    }

    public void onStart() {
    }

    public void onResume() {
        running = true;
    }

    public void onPause() {
        running = false;
    }

    public void onStop() {
        running = false;
    }

    public void onDestroy() {
        running = false;
        destroyed = true;
        lightOn = false;
        mainHandler.removeCallbacksAndMessages(null);
    }
}
