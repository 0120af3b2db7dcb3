/*
 * Encodes text into a ZXing BitMatrix with QRCodeWriter, then paints that matrix into a libGDX
 * Pixmap with one pixel per matrix cell.
 */
package app.game2;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.EnumMap;
import java.util.Map;

/**
 * Makes the QR code images the game shows for links and payment codes.
 */
public class ImageLoader {
    /** Pixels per side of a generated code, quiet zone included. */
    static final int SIZE = 256;

    /** A square RGBA pixmap with the QR code of the text, dark modules black on white. */
    public Pixmap createPixmap(String text) {
        // UTF-8 lets non-ASCII text encode. A margin of 1 keeps the quiet zone to one module
        // instead of ZXing's wider default.
        Map<EncodeHintType, Object> hints = new EnumMap<>(EncodeHintType.class);
        hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        hints.put(EncodeHintType.MARGIN, 1);
        BitMatrix matrix;
        try {
            // The matrix can come out larger than SIZE when the code needs more modules than fit,
            // so the pixmap below takes its size from the matrix.
            matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, SIZE, SIZE, hints);
        } catch (WriterException e) {
            // The checked WriterException becomes unchecked, so callers must keep the text within
            // QR capacity.
            throw new IllegalArgumentException("Text does not fit in a QR code: " + text, e);
        }
        // The returned Pixmap is a libGDX Disposable that the caller must dispose.
        Pixmap pixmap = new Pixmap(matrix.getWidth(), matrix.getHeight(), Pixmap.Format.RGBA8888);
        pixmap.setColor(Color.WHITE);
        // The pixmap is filled white first, so only the set modules need drawing.
        pixmap.fill();
        pixmap.setColor(Color.BLACK);
        for (int y = 0; y < matrix.getHeight(); y++) {
            for (int x = 0; x < matrix.getWidth(); x++) {
                if (matrix.get(x, y)) {
                    pixmap.drawPixel(x, y);
                }
            }
        }
        return pixmap;
    }
}
