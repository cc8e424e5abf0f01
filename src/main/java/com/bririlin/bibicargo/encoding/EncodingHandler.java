/*
 * Turns a string into a square QR code bitmap. ZXing encodes the content into a BitMatrix, each
 * set module becomes an opaque black pixel in an int array, and that array is copied into a new
 * ARGB_8888 Bitmap.
 */
package com.bririlin.bibicargo.encoding;

import android.graphics.Bitmap;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

import java.util.Hashtable;

public final class EncodingHandler {

    /**
     * Opaque black in ARGB (alpha byte 0xff). Pixels left unset stay 0, which ARGB_8888 reads as
     * fully transparent rather than white.
     */
    private static final int BLACK = 0xff000000;
    
    public static Bitmap createQRCode(String content, int widthAndHeight) throws WriterException {
        Hashtable<EncodeHintType, String> hints = new Hashtable<EncodeHintType, String>();  
        // Asks the writer to encode non-ASCII content as UTF-8.
        hints.put(EncodeHintType.CHARACTER_SET, "utf-8");  
        BitMatrix matrix = new MultiFormatWriter().encode(content,  
                BarcodeFormat.QR_CODE, widthAndHeight, widthAndHeight, hints); 
        // Takes the size from the matrix rather than from widthAndHeight, so the bitmap matches
        // the dimensions the writer returned.
        int width = matrix.getWidth();
        int height = matrix.getHeight();
        int[] pixels = new int[width * height];  
        for (int y = 0; y < height; y++) {  
            for (int x = 0; x < width; x++) {  
                if (matrix.get(x, y)) {  
                    // Row-major index: at width 200, module (3, 1) lands at 1 * 200 + 3 = 203.
                    pixels[y * width + x] = BLACK;  
                }  
            }  
        }  

        Bitmap bitmap = Bitmap.createBitmap(width, height,  
                Bitmap.Config.ARGB_8888);  
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height); 
        return bitmap;  
    }
}
