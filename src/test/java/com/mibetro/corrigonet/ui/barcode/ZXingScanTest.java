/*
 * Checks the barcode scan flow in Robolectric: a QR code picture is generated, its path is handed
 * to CaptureActivity through a system property, ZXingHelper starts the scanner from a host
 * activity, and the scanner's result intent must carry the encoded text. scan captures the intent
 * the host sent and builds the scanner from it, so the test runs on the same extras ZXingHelper
 * sets. tearDown clears the property so a later test does not pick up a leftover picture path.
 */
package com.mibetro.corrigonet.ui.barcode;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.client.android.CaptureActivity;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

/** Issue 6: the scanner, started as ZXingHelper starts it, answers with the text of the QR code in its picture. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ZXingScanTest {
    /**
     * The request code is checked to come back unchanged on the started intent.
     */
    private static final int REQUEST = 17;

    @Rule
    public TemporaryFolder _tmp = new TemporaryFolder();

    @After
    public void tearDown() {
        System.clearProperty(CaptureActivity.IMAGE_PROPERTY);
    }

    private File qrPicture(String text) throws Exception {
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 200, 200);
        BufferedImage image = new BufferedImage(matrix.getWidth(), matrix.getHeight(), BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < matrix.getWidth(); x++) {
            // Set modules become black pixels and unset ones white, giving a plain black-on-white
            // picture for the decoder.
            for (int y = 0; y < matrix.getHeight(); y++) image.setRGB(x, y, matrix.get(x, y) ? 0x000000 : 0xFFFFFF);
        }
        // The picture lives in the rule's temporary folder, which is removed after each test.
        File file = _tmp.newFile("tag.png");
        ImageIO.write(image, "png", file);
        return file;
    }

    /** Starts the scan from a host activity and runs the scanner on the intent it sent. */
    private ShadowActivity scan() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ZXingHelper.showScanBarcode(host, REQUEST, false);
        // Robolectric records the intent instead of starting the activity, so it is taken here to
        // check its request code and target class.
        ShadowActivity.IntentForResult started = shadowOf(host).getNextStartedActivityForResult();
        assertEquals(REQUEST, started.requestCode);
        assertEquals(CaptureActivity.class.getName(), started.intent.getComponent().getClassName());
        // The result is read right after create(), so the scanner must have decoded the picture
        // and set its result during creation.
        return shadowOf(Robolectric.buildActivity(CaptureActivity.class, started.intent).create().get());
    }

    @Test
    public void scannerReturnsTheTextOfTheQrPicture() throws Exception {
        // The property has to be set before scan(), since the scanner reads the picture while it
        // is created.
        System.setProperty(CaptureActivity.IMAGE_PROPERTY, qrPicture("https://tags.example/t/AB-1234").getPath());

        ShadowActivity scanner = scan();

        assertEquals(Activity.RESULT_OK, scanner.getResultCode());
        Intent result = scanner.getResultIntent();
        assertEquals("QR_CODE", result.getStringExtra("SCAN_RESULT_FORMAT"));
        assertEquals("https://tags.example/t/AB-1234", ZXingHelper.getBarCodeFromZXingIntent(result));
    }
}
