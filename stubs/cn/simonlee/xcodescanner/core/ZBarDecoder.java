// Stand-in for the XCodeScanner ZBar decoder (cn.simonlee.xcodescanner.core): reads QR codes with ZXing
// instead of the native ZBar library.
package cn.simonlee.xcodescanner.core;

import android.graphics.Bitmap;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.util.EnumMap;
import java.util.Map;

public class ZBarDecoder extends GraphicDecoder {
    private final Map<DecodeHintType, Object> mHints = new EnumMap<>(DecodeHintType.class);

    /** codeTypes is accepted for the callers (null: the default); only QR codes are read. */
    public ZBarDecoder(DecodeListener listener, int[] codeTypes) {
        super(listener);
        mHints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        mHints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
    }

    @Override
    protected Result decodeBitmap(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        BinaryBitmap binary = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels)));
        try {
            return new QRCodeReader().decode(binary, mHints);
        } catch (ReaderException e) {
            return null;
        }
    }
}
