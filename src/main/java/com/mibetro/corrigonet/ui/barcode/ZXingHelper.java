/*
 * Launches the ZXing capture screen for a result and turns the intent it returns into a barcode
 * string. A caller starts the scan with its own request code, then passes the result intent for
 * that code to getBarCodeFromZXingIntent.
 */
package com.mibetro.corrigonet.ui.barcode;

import android.app.Activity;
import android.content.Intent;

import com.mibetro.common.Log;
import com.mibetro.common.Tools;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.client.android.CaptureActivity;

public class ZXingHelper {
    private static final String TAG = ZXingHelper.class.getSimpleName();

    public static void showScanBarcode(Activity parentActivity, int requestCode, boolean showResultsScreen) {
        Intent intent = new Intent(parentActivity, CaptureActivity.class);
        intent.setAction("com.google.zxing.client.android.SCAN.customerportal");
        // The display-duration extra is added only when showResultsScreen is false, so the
        // scanner's default applies otherwise.
        if(!showResultsScreen) {
            intent.putExtra("RESULT_DISPLAY_DURATION_MS", Long.valueOf(-1L));
        }
        intent.putExtra("SAVE_HISTORY", false);
        parentActivity.startActivityForResult(intent, requestCode);
    }

    public static String getBarCodeFromZXingIntent(Intent intent) {
        String extrasInfo = Tools.getExtrasInfoForLog(intent);
        Log.i(TAG, "Scanned data " + extrasInfo);
        String barcode = intent.getStringExtra("SCAN_RESULT");
        BarcodeFormat barcodeFormat = BarcodeFormat.valueOf(intent.getStringExtra("SCAN_RESULT_FORMAT"));
        // An EAN-13 code with a leading zero loses that digit, so "0123456789012" becomes the
        // 12-digit "123456789012", its UPC-A form.
        if (BarcodeFormat.EAN_13 == barcodeFormat && barcode.startsWith("0")) {
            Log.i(TAG, "Converting EAN_13 -> UPC-A");
            barcode = barcode.substring(1);
        }
        return barcode;
    }

}
