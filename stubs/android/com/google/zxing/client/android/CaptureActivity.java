// Stand-in for com.google.zxing.client.android.CaptureActivity, the screen of ZXing's Barcode
// Scanner app (not published as a library). The camera is replaced by a picture: the system
// property "zxing.capture.image" names an image file on this machine. The picture is decoded with
// zxing core (BitmapFactory + RGBLuminanceSource + MultiFormatReader) and the activity answers as
// the scanner does: RESULT_OK with the extras SCAN_RESULT (the text) and SCAN_RESULT_FORMAT (the
// BarcodeFormat name). No property, an unreadable file or no barcode found gives RESULT_CANCELED.
// The caller's extras (RESULT_DISPLAY_DURATION_MS, SAVE_HISTORY) concern the scanner's own screens
// and history and are ignored.
package com.google.zxing.client.android;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;

public class CaptureActivity extends Activity {

    /**
     * System property naming the image file that stands in for the camera.
     */
    public static final String IMAGE_PROPERTY = "zxing.capture.image";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Result result = decode(System.getProperty(IMAGE_PROPERTY));
        if (result == null) {
            setResult(RESULT_CANCELED);
        } else {
            Intent intent = new Intent(getIntent().getAction());
            intent.putExtra("SCAN_RESULT", result.getText());
            intent.putExtra("SCAN_RESULT_FORMAT", result.getBarcodeFormat().toString());
            setResult(RESULT_OK, intent);
        }
        finish();
    }

    private static Result decode(String imagePath) {
        if (imagePath == null) {
            return null;
        }
        Bitmap bitmap = BitmapFactory.decodeFile(imagePath);
        if (bitmap == null) {
            return null;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        try {
            return new MultiFormatReader().decode(
                    new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels))));
        } catch (ReaderException e) {
            return null;
        }
    }
}
