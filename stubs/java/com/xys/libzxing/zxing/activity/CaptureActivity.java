/*
 * Stand-in for the libzxing scanner module's CaptureActivity, which no registry serves; the camera
 * is a device. In place of the camera it decodes, with zxing core, the QR code in the picture file
 * that the system property capture.image names, and returns its text in the "result" extra.
 */
package com.xys.libzxing.zxing.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

public class CaptureActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELED);
        try {
            BufferedImage image = ImageIO.read(new File(System.getProperty("capture.image")));
            int width = image.getWidth();
            int height = image.getHeight();
            int[] pixels = image.getRGB(0, 0, width, height, null, 0, width);
            String text = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                    new RGBLuminanceSource(width, height, pixels)))).getText();
            setResult(RESULT_OK, new Intent().putExtra("result", text));
        } catch (Exception e) {
            // no property, no file or no code found: the scan is cancelled
        }
        // Finishes within onCreate and never shows a preview, whereas the library's scanner stays
        // open on the camera until it reads a code or is backed out of.
        finish();
    }
}
