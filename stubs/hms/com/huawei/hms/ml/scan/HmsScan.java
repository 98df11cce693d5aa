// Stand-in for the HMS Scan Kit (com.huawei.hms.ml.scan.HmsScan): not served by any registry here.
// Holds one decoded code; the decoding itself is handed to ZXing by ScanUtil and RemoteView.
package com.huawei.hms.ml.scan;

import java.util.Locale;
import java.util.regex.Pattern;

public class HmsScan {

    // Format constants: one bit each, so a mask of every format is 8191 (0 also means every format).
    public static final int QRCODE_SCAN_TYPE = 1;
    public static final int AZTEC_SCAN_TYPE = 1 << 1;
    public static final int DATAMATRIX_SCAN_TYPE = 1 << 2;
    public static final int PDF417_SCAN_TYPE = 1 << 3;
    public static final int CODE39_SCAN_TYPE = 1 << 4;
    public static final int CODE93_SCAN_TYPE = 1 << 5;
    public static final int CODE128_SCAN_TYPE = 1 << 6;
    public static final int EAN13_SCAN_TYPE = 1 << 7;
    public static final int EAN8_SCAN_TYPE = 1 << 8;
    public static final int ITF14_SCAN_TYPE = 1 << 9;
    public static final int UPCCODE_A_SCAN_TYPE = 1 << 10;
    public static final int UPCCODE_E_SCAN_TYPE = 1 << 11;
    public static final int CODABAR_SCAN_TYPE = 1 << 12;

    // Form constants: what the decoded text is.
    public static final int OTHER_FORM = -1;
    public static final int PURE_TEXT_FORM = 0;
    public static final int EVENT_INFO_FORM = 1;
    public static final int CONTACT_DETAIL_FORM = 2;
    public static final int DRIVER_INFO_FORM = 3;
    public static final int EMAIL_CONTENT_FORM = 4;
    public static final int LOCATION_COORDINATE_FORM = 5;
    public static final int TEL_PHONE_NUMBER_FORM = 6;
    public static final int SMS_FORM = 7;
    public static final int WIFI_CONNECT_INFO_FORM = 8;
    public static final int URL_FORM = 9;
    public static final int ISBN_NUMBER_FORM = 10;
    public static final int ARTICLE_NUMBER_FORM = 11;

    private static final Pattern URL =
            Pattern.compile("^([a-z][a-z0-9+.-]*://|www\\.)[^\\s]+$", Pattern.CASE_INSENSITIVE);

    private final String originalValue;
    private final int scanType;
    private final int scanTypeForm;

    public HmsScan(String originalValue, int scanType) {
        this.originalValue = originalValue;
        this.scanType = scanType;
        // The form here is guessed only from the text and the format, whereas Scan Kit reports the
        // form its own decoder parsed.
        this.scanTypeForm = formOf(originalValue, scanType);
    }

    public String getOriginalValue() {
        return originalValue;
    }

    public int getScanType() {
        return scanType;
    }

    public int getScanTypeForm() {
        return scanTypeForm;
    }

    /** Works the form out from the text, as a scanner does. */
    static int formOf(String text, int scanType) {
        if (text == null) return PURE_TEXT_FORM;
        if (scanType == EAN13_SCAN_TYPE) {
            return text.startsWith("978") || text.startsWith("979") ? ISBN_NUMBER_FORM : ARTICLE_NUMBER_FORM;
        }
        if (scanType == EAN8_SCAN_TYPE || scanType == UPCCODE_A_SCAN_TYPE || scanType == UPCCODE_E_SCAN_TYPE) {
            return ARTICLE_NUMBER_FORM;
        }
        String t = text.trim();
        String u = t.toUpperCase(Locale.ROOT);
        if (u.startsWith("WIFI:")) return WIFI_CONNECT_INFO_FORM;
        if (u.startsWith("SMSTO:") || u.startsWith("SMS:")) return SMS_FORM;
        if (u.startsWith("TEL:")) return TEL_PHONE_NUMBER_FORM;
        if (u.startsWith("MAILTO:") || u.startsWith("MATMSG:")) return EMAIL_CONTENT_FORM;
        if (u.startsWith("GEO:")) return LOCATION_COORDINATE_FORM;
        if (u.startsWith("BEGIN:VCARD") || u.startsWith("MECARD:")) return CONTACT_DETAIL_FORM;
        if (u.contains("BEGIN:VEVENT")) return EVENT_INFO_FORM;
        // Another vObject (a to-do, a journal, a note): recognised, but no form of its own.
        if (u.startsWith("BEGIN:V")) return OTHER_FORM;
        if (u.startsWith("MEBKM:") || URL.matcher(t).matches()) return URL_FORM;
        return PURE_TEXT_FORM;
    }
}
