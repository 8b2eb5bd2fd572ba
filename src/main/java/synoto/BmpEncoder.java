/*
 * Encodes an Image as an uncompressed 24-bit BMP byte array: a 54-byte header, then pixel rows
 * from bottom to top in blue, green, red order, each followed by padding bytes. Alpha is dropped.
 * The precomputed size is compared with the bytes written, and any error is rethrown unchecked.
 */
package synoto;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Image;

public final class BmpEncoder {

    public static byte[] encodeBmp(Image image) {
        try {
            int width  = image.getWidth();
            int height = image.getHeight();

            int[] pixels = new int[width * height];
            image.getRGB(pixels, 0, width, 0, 0, width, height);

            // Padding is derived from width mod 4: width 5 gives (4 - 1) % 4 = 3 zero bytes after
            // each row's 15 pixel bytes.
            int rowPadding = (4 - width % 4) % 4;
            // The 0x36-byte header plus every padded row; this value fills the header's size field
            // and is checked after writing.
            int fileSize   = 0x36 + height * (rowPadding + width * 3);

            ByteArrayOutputStream baos = new ByteArrayOutputStream(fileSize);
            DataOutputStream out = new DataOutputStream(baos);

            out.writeByte('B');
            out.writeByte('M');
            out.writeInt(swapBytes32(fileSize));
            out.writeInt(0);
            out.writeInt(swapBytes32(0x36));    // pixel data offset
            out.writeInt(swapBytes32(0x28));    // DIB header size
            out.writeInt(swapBytes32(width));
            out.writeInt(swapBytes32(height));
            out.writeShort(swapBytes16((short) 1));
            out.writeShort(swapBytes16((short) 24)); // bits per pixel
            out.writeInt(0);    // no compression
            // The remaining DIB fields, image size, resolutions and palette counts, are left zero.
            out.writeInt(0);
            out.writeInt(0);
            out.writeInt(0);
            out.writeInt(0);
            out.writeInt(0);

            // BMP stores the bottom row first, so rows are written from height - 1 down to 0.
            for (int row = height - 1; row >= 0; row--) {
                for (int col = 0; col < width; col++) {
                    int pixel = pixels[col + width * row];
                    out.writeByte(pixel & 0xFF);        // blue
                    out.writeByte(pixel >>> 8 & 0xFF);  // green
                    out.writeByte(pixel >>> 16 & 0xFF); // red
                }
                for (int pad = 0; pad < rowPadding; pad++) {
                    out.writeByte(0);
                }
            }

            byte[] result = baos.toByteArray();
            baos.close();

            if (result.length != fileSize) {
                throw new RuntimeException("bad math");
            }
            return result;
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    // BMP header fields are little-endian.
    private static int swapBytes32(int value) {
        // DataOutputStream writes big-endian, so reversing the bytes first gives little-endian
        // output: 0x36 becomes 0x36000000 and is written as 36 00 00 00.
        return (value & 0xFF) << 24
             | ((value >> 8) & 0xFF) << 16
             | ((value >> 16) & 0xFF) << 8
             | value >>> 24;
    }

    private static short swapBytes16(short value) {
        return (short) ((value & 0xFF) << 8 | (value >> 8 & 0xFF));
    }

    // Rethrows any throwable unchanged without declaring it.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
