// Stand-in for the HMS Scan Kit (com.huawei.hms.hmsscankit.ScanUtil): not served by any registry
// here. Draws and reads codes by handing the work to ZXing (com.google.zxing:core).
package com.huawei.hms.hmsscankit;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.EncodeHintType;
import com.google.zxing.LuminanceSource;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.GlobalHistogramBinarizer;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.multi.GenericMultipleBarcodeReader;
import com.huawei.hms.ml.scan.HmsBuildBitmapOption;
import com.huawei.hms.ml.scan.HmsScan;
import com.huawei.hms.ml.scan.HmsScanAnalyzerOptions;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ScanUtil {

    /** Largest side of a picture loaded by compressBitmap. */
    private static final int MAX_PICTURE_SIDE = 2048;

    // HmsScan format bit <-> ZXing format.
    private static final Map<Integer, BarcodeFormat> FORMATS = new LinkedHashMap<>();

    static {
        FORMATS.put(HmsScan.QRCODE_SCAN_TYPE, BarcodeFormat.QR_CODE);
        FORMATS.put(HmsScan.AZTEC_SCAN_TYPE, BarcodeFormat.AZTEC);
        FORMATS.put(HmsScan.DATAMATRIX_SCAN_TYPE, BarcodeFormat.DATA_MATRIX);
        FORMATS.put(HmsScan.PDF417_SCAN_TYPE, BarcodeFormat.PDF_417);
        FORMATS.put(HmsScan.CODE39_SCAN_TYPE, BarcodeFormat.CODE_39);
        FORMATS.put(HmsScan.CODE93_SCAN_TYPE, BarcodeFormat.CODE_93);
        FORMATS.put(HmsScan.CODE128_SCAN_TYPE, BarcodeFormat.CODE_128);
        FORMATS.put(HmsScan.EAN13_SCAN_TYPE, BarcodeFormat.EAN_13);
        FORMATS.put(HmsScan.EAN8_SCAN_TYPE, BarcodeFormat.EAN_8);
        FORMATS.put(HmsScan.ITF14_SCAN_TYPE, BarcodeFormat.ITF);
        FORMATS.put(HmsScan.UPCCODE_A_SCAN_TYPE, BarcodeFormat.UPC_A);
        FORMATS.put(HmsScan.UPCCODE_E_SCAN_TYPE, BarcodeFormat.UPC_E);
        FORMATS.put(HmsScan.CODABAR_SCAN_TYPE, BarcodeFormat.CODABAR);
    }

    /** Draws text as a code of the given HmsScan format, width x height pixels. */
    public static Bitmap buildBitmap(String content, int type, int width, int height,
                                     HmsBuildBitmapOption option) throws WriterException {
        BarcodeFormat format = FORMATS.get(type);
        if (format == null) {
            throw new WriterException("unsupported format " + type);
        }
        if (option == null) {
            option = new HmsBuildBitmapOption.Creator().create();
        }
        Map<EncodeHintType, Object> hints = new EnumMap<>(EncodeHintType.class);
        boolean twoD = format == BarcodeFormat.QR_CODE || format == BarcodeFormat.AZTEC
                || format == BarcodeFormat.DATA_MATRIX || format == BarcodeFormat.PDF_417;
        // 1D codes keep ZXing's quiet zone, which their readers need.
        if (twoD && format != BarcodeFormat.PDF_417) {
            hints.put(EncodeHintType.MARGIN, option.bitmapMargin);
        }
        if (twoD && content != null && !StandardCharsets.ISO_8859_1.newEncoder().canEncode(content)) {
            hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        }
        BitMatrix matrix;
        try {
            matrix = new MultiFormatWriter().encode(content, format, width, height, hints);
        } catch (com.google.zxing.WriterException | IllegalArgumentException e) {
            throw new WriterException(e.getMessage(), e);
        }
        // Scale the matrix (which may be larger than asked) to exactly width x height.
        int mw = matrix.getWidth();
        int mh = matrix.getHeight();
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            int my = (int) ((long) y * mh / height);
            for (int x = 0; x < width; x++) {
                int mx = (int) ((long) x * mw / width);
                pixels[y * width + x] = matrix.get(mx, my) ? option.bitmapColor : option.bitmapBackgroundColor;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }

    /** Loads a picture file, scaled down so no side exceeds MAX_PICTURE_SIDE; null when unreadable. */
    public static Bitmap compressBitmap(Context context, String path) {
        if (path == null) {
            return null;
        }
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, bounds);
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
            return null;
        }
        int sample = 1;
        while (Math.max(bounds.outWidth, bounds.outHeight) / sample > MAX_PICTURE_SIDE) {
            sample *= 2;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, options);
    }

    /** Decodes every code in the picture within the options' formats (0 = all); empty when none. */
    public static HmsScan[] decodeWithBitmap(Context context, Bitmap bitmap, HmsScanAnalyzerOptions options) {
        // Only the options' format mask reaches ZXing, so photoMode has no effect here, whereas
        // Scan Kit uses it to treat the bitmap as a photo rather than a camera frame.
        return decode(bitmap, options == null ? 0 : options.mode);
    }

    static HmsScan[] decode(Bitmap bitmap, int mask) {
        if (bitmap == null) {
            return new HmsScan[0];
        }
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        LuminanceSource source = new RGBLuminanceSource(w, h, pixels);

        Set<BarcodeFormat> possible = EnumSet.noneOf(BarcodeFormat.class);
        for (Map.Entry<Integer, BarcodeFormat> e : FORMATS.entrySet()) {
            if (mask == 0 || (mask & e.getKey()) != 0) {
                possible.add(e.getValue());
            }
        }
        if (possible.isEmpty()) {
            return new HmsScan[0];
        }
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.POSSIBLE_FORMATS, possible);
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);

        Result[] results = null;
        for (BinaryBitmap binary : new BinaryBitmap[]{
                new BinaryBitmap(new HybridBinarizer(source)),
                new BinaryBitmap(new GlobalHistogramBinarizer(source))}) {
            try {
                results = new GenericMultipleBarcodeReader(new MultiFormatReader()).decodeMultiple(binary, hints);
                if (results.length > 0) break;
            } catch (NotFoundException | RuntimeException ignored) {
                // try the next binarizer
            }
        }
        List<HmsScan> scans = new ArrayList<>();
        if (results != null) {
            List<String> seen = new ArrayList<>();
            for (Result r : results) {
                Integer type = typeOf(r.getBarcodeFormat());
                String key = r.getBarcodeFormat() + "\n" + r.getText();
                if (type == null || r.getText() == null || seen.contains(key)) continue;
                seen.add(key);
                scans.add(new HmsScan(r.getText(), type));
            }
        }
        return scans.toArray(new HmsScan[0]);
    }

    private static Integer typeOf(BarcodeFormat format) {
        for (Map.Entry<Integer, BarcodeFormat> e : FORMATS.entrySet()) {
            if (e.getValue() == format) return e.getKey();
        }
        return null;
    }

    /** True when the frame is too dark to scan well (mean luminance of a sample grid below 50). */
    static boolean isDark(Bitmap frame) {
        int w = frame.getWidth();
        int h = frame.getHeight();
        if (w == 0 || h == 0) return true;
        int stepX = Math.max(1, w / 32);
        int stepY = Math.max(1, h / 32);
        long sum = 0;
        int n = 0;
        for (int y = stepY / 2; y < h; y += stepY) {
            for (int x = stepX / 2; x < w; x += stepX) {
                int c = frame.getPixel(x, y);
                sum += (((c >> 16) & 0xff) * 299 + ((c >> 8) & 0xff) * 587 + (c & 0xff) * 114) / 1000;
                n++;
            }
        }
        return n == 0 || sum / n < 50;
    }
}
