/*
 * Builds a PNG file from ARGB pixels: the signature, an IHDR chunk for 8-bit RGBA, one IDAT chunk
 * holding every scanline as an uncompressed zlib stream from ZlibStream, and an empty IEND chunk.
 * Each chunk carries its length, type, data and a CRC-32 over type and data. The CRC table is
 * built on first use and kept in a static field. pixels is read row by row and must hold width *
 * height entries.
 */
package synoto;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class PngEncoder {

    /**
     * Built lazily by updateCrc and reused by every later call.
     */
    private static int[] crcTable = null;

    public static byte[] encodePng(int width, int height, int[] pixels) throws IOException {
        byte[] signature = {-119, 80, 78, 71, 13, 10, 26, 10};

        // Build IHDR chunk data
        ByteArrayOutputStream ihdrBuf = new ByteArrayOutputStream(13);
        DataOutputStream ihdrOut = new DataOutputStream(ihdrBuf);
        ihdrOut.writeInt(width);
        ihdrOut.writeInt(height);
        ihdrOut.writeByte(8);   // bit depth
        ihdrOut.writeByte(6);   // color type: RGBA
        ihdrOut.writeByte(0);   // compression method
        ihdrOut.writeByte(0);   // filter method
        ihdrOut.writeByte(0);   // interlace method

        byte[] ihdrChunk = writeChunk("IHDR", ihdrBuf.toByteArray());
        byte[] idatChunk = buildScanlines(width, height, pixels);
        byte[] iendChunk = writeChunk("IEND", new byte[0]);

        ByteArrayOutputStream full = new ByteArrayOutputStream(
                signature.length + ihdrChunk.length + idatChunk.length + iendChunk.length);
        full.write(signature);
        full.write(ihdrChunk);
        full.write(idatChunk);
        full.write(iendChunk);
        return full.toByteArray();
    }

    private static byte[] buildScanlines(int width, int height, int[] pixels) throws IOException {
        // Each scanline is one filter byte plus four bytes per pixel, so a 2x3 image needs 3 +
        // 2*3*4 = 27 bytes.
        byte[] raw = new byte[height + width * height * 4];
        int src = 0;
        int dst = 0;

        for (int y = 0; y < height; y++) {
            raw[dst++] = 0; // filter type None for each scanline
            for (int x = 0; x < width; x++) {
                int argb = pixels[src++];
                raw[dst++] = (byte) (argb >> 16 & 0xFF); // R
                raw[dst++] = (byte) (argb >> 8 & 0xFF);  // G
                raw[dst++] = (byte) (argb & 0xFF);        // B
                // The byte cast keeps only the low eight bits, so sign extension from the shift
                // does not matter.
                raw[dst++] = (byte) (argb >> 24);          // A
            }
        }

        // PNG image data must be zlib-framed; zlibStore supplies the framing without compressing.
        byte[] compressed = ZlibStream.zlibStore(raw);
        return writeChunk("IDAT", compressed);
    }

    private static byte[] writeChunk(String type, byte[] data) throws IOException {
        // Twelve extra bytes: four each for length, type and CRC.
        ByteArrayOutputStream baos = new ByteArrayOutputStream(data.length + 12);
        DataOutputStream out = new DataOutputStream(baos);
        out.writeInt(data.length); // chunk length

        byte[] typeBytes = new byte[4];
        for (int i = 0; i < 4; i++) {
            // Each character is cast to one byte; type must have at least four characters or
            // charAt throws.
            typeBytes[i] = (byte) type.charAt(i);
        }

        out.write(typeBytes);
        out.write(data);

        // The CRC starts at all ones, runs over type then data, and is inverted when written, as
        // PNG's CRC-32 requires; the length field is not covered.
        int crc = 0xFFFFFFFF;
        crc = updateCrc(crc, typeBytes);
        crc = updateCrc(crc, data);
        out.writeInt(~crc);

        return baos.toByteArray();
    }

    /**
     * Table-driven CRC-32: entry n is n put through eight shift-and-xor steps with the reflected
     * polynomial, and each data byte then selects an entry by its xor with the low CRC byte.
     */
    private static int updateCrc(int crc, byte[] data) {
        if (crcTable == null) {
            crcTable = new int[256];
            for (int n = 0; n < 256; n++) {
                int c = n;
                for (int k = 0; k < 8; k++) {
                    c = (c & 1) > 0 ? 0xEDB88320 ^ c >>> 1 : c >>> 1;
                }
                crcTable[n] = c;
            }
        }

        for (int i = 0; i < data.length; i++) {
            crc = crcTable[(crc ^ data[i]) & 255] ^ crc >>> 8;
        }
        return crc;
    }
}
