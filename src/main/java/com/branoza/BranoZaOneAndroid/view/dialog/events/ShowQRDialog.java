/*
 * A dialog with no title bar that, when created, shows the QRText from UserPreferences as a square
 * QR code 512 pixels on a side. encode turns ZXing's BitMatrix into an ARGB bitmap one pixel at a
 * time.
 */
package com.branoza.BranoZaOneAndroid.view.dialog.events;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Window;
import android.widget.ImageView;

import com.branoza.BranoZaOneAndroid.R;
import com.branoza.BranoZaOneAndroid.utils.UserPreferences;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

/**
 * Shows the member's stored QRText as a QR code.
 */
public class ShowQRDialog extends Dialog {

    private static final int QR_SIZE = 512;

    public ShowQRDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This has to come before setContentView, because Android rejects window feature requests
        // once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_show_qr);
        ImageView ivQR = findViewById(R.id.dialog_show_qr_iv_code);
        try {
            // UserPreferences must already be initialized here, or getInstance() returns null and
            // the call fails outside the caught exceptions.
            ivQR.setImageBitmap(encode(UserPreferences.getInstance().getQRText()));
        } catch (WriterException | IllegalArgumentException e) {
            // No stored QRText (or one too long to encode) leaves the image empty.
        }
    }

    private Bitmap encode(String text) throws WriterException {
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, QR_SIZE, QR_SIZE);
        int[] pixels = new int[QR_SIZE * QR_SIZE];
        for (int y = 0; y < QR_SIZE; y++) {
            for (int x = 0; x < QR_SIZE; x++) {
                // Pixels are laid out row by row. For example, x=3 and y=2 map to index 2*512+3 =
                // 1027. Set modules are black and all others white.
                pixels[y * QR_SIZE + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(QR_SIZE, QR_SIZE, Bitmap.Config.ARGB_8888);
        // The stride of QR_SIZE matches the row length used to fill the pixel array.
        bitmap.setPixels(pixels, 0, QR_SIZE, 0, 0, QR_SIZE, QR_SIZE);
        return bitmap;
    }
}
