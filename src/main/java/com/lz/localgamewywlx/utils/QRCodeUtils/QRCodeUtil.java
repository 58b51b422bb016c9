/*
 * Encodes text into a QR code bitmap with zxing, then paints the modules pixel by pixel. Dark
 * modules can take the pixels of an optional image, and an optional logo can be drawn over the
 * centre. Returns null instead of throwing, for bad input or failed encoding.
 */
package com.lz.localgamewywlx.utils.QRCodeUtils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.text.TextUtils;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.util.EnumMap;
import java.util.Map;

/**
 * QR code images.
 */
public class QRCodeUtil {

    /**
     * Encodes content (UTF-8) as a width x height QR code with a 1-module quiet zone. Slow for
     * large sizes, so call it off the UI thread.
     *
     * @param colorBlack  colour of the dark modules
     * @param colorWhite  colour of the light modules
     * @param logoBitmap  optional image drawn in the centre (null for none)
     * @param logoPercent logo width as a share of the code width, 0..1 (0 for no logo)
     * @param blackBitmap optional image whose pixels, scaled to the code size, fill the dark
     *                    modules instead of colorBlack (null for none)
     * @return the bitmap, or null if content is empty, a size is not positive or encoding fails
     */
    public static Bitmap createQRCodeBitmap(String content, int width, int height, ErrorCorrectionLevel errorCorrectionLevel,
                                            int colorBlack, int colorWhite, Bitmap logoBitmap, float logoPercent, Bitmap blackBitmap) {
        // A null or empty content and non-positive sizes return null before any encoding work.
        if (TextUtils.isEmpty(content) || width <= 0 || height <= 0) {
            return null;
        }
        Map<EncodeHintType, Object> hints = new EnumMap<>(EncodeHintType.class);
        hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        // A null level falls back to M.
        hints.put(EncodeHintType.ERROR_CORRECTION, errorCorrectionLevel == null ? ErrorCorrectionLevel.M : errorCorrectionLevel);
        // A margin of one module keeps the quiet zone narrow so the code fills more of the bitmap.
        hints.put(EncodeHintType.MARGIN, 1);
        BitMatrix bitMatrix;
        try {
            // IllegalArgumentException is caught as well as WriterException, so bad arguments also
            // end in null.
            bitMatrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, width, height, hints);
        } catch (WriterException | IllegalArgumentException e) {
            return null;
        }
        if (blackBitmap != null) {
            // Scaling the image to the code size keeps getPixel(x, y) inside its bounds; false
            // turns filtering off, so each pixel is copied from its nearest source pixel.
            blackBitmap = Bitmap.createScaledBitmap(blackBitmap, width, height, false);
        }
        // Pixels are stored row by row, so with width 200 the point x=3, y=2 goes to index 2*200+3
        // = 403.
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                if (bitMatrix.get(x, y)) {
                    pixels[y * width + x] = blackBitmap != null ? blackBitmap.getPixel(x, y) : colorBlack;
                } else {
                    pixels[y * width + x] = colorWhite;
                }
            }
        }
        // ARGB_8888 keeps the alpha of the colours and of the image pixels.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        // The logo is drawn only for a share strictly between 0 and 1, so 0 or 1 draws nothing.
        if (logoBitmap != null && logoPercent > 0 && logoPercent < 1) {
            addLogo(bitmap, logoBitmap, logoPercent);
        }
        return bitmap;
    }

    /** Draws the logo, keeping its aspect ratio, in the centre of the code. */
    private static void addLogo(Bitmap qrBitmap, Bitmap logo, float logoPercent) {
        // Example: a 400px code with 0.2 gives an 80px logo width; a 100x50 logo then gets height
        // 40 and is placed at left 160, top 180.
        int logoWidth = (int) (qrBitmap.getWidth() * logoPercent);
        // This check guards the division by the logo width below, and skips a logo that would be
        // narrower than one pixel.
        if (logoWidth <= 0 || logo.getWidth() <= 0) {
            return;
        }
        int logoHeight = logoWidth * logo.getHeight() / logo.getWidth();
        int left = (qrBitmap.getWidth() - logoWidth) / 2;
        int top = (qrBitmap.getHeight() - logoHeight) / 2;
        // A null source rect scales the whole logo into the target rect, drawing over the modules
        // under it.
        new Canvas(qrBitmap).drawBitmap(logo, null, new Rect(left, top, left + logoWidth, top + logoHeight), null);
    }
}
