/*
 * Wraps bytes in a zlib stream without compression: a two-byte header, the data split into stored
 * deflate blocks of at most 32000 bytes with the last flagged final, and an Adler-32 checksum of
 * the whole input.
 */
package synoto;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

final class ZlibStream {

    public static byte[] zlibStore(byte[] data) throws IOException {
        // Capacity: data plus 6 bytes of header and checksum plus 5 header bytes per full block.
        ByteArrayOutputStream baos = new ByteArrayOutputStream(data.length + 6 + (data.length / 32000) * 5);
        DataOutputStream out = new DataOutputStream(baos);

        out.writeByte(8);   // zlib compression method
        out.writeByte(29);  // zlib flags

        int offset;
        // Full blocks are written while more than 32000 bytes remain, so the final block holds 1
        // to 32000 bytes, or 0 for empty input; 70000 bytes gives 32000, 32000 and 6000.
        for (offset = 0; data.length - offset > 32000; offset += 32000) {
            writeStoredBlock(out, false, data, offset, (char) 32000);
        }
        writeStoredBlock(out, true, data, offset, (char) (data.length - offset));

        out.writeInt(adler32(data));
        return baos.toByteArray();
    }

    private static void writeStoredBlock(DataOutputStream out, boolean finalBlock,
                                          byte[] data, int offset, char length) throws IOException {
        // Stored-block header: the final flag, then the length and its ones' complement, each low
        // byte first.
        out.writeByte((byte) (finalBlock ? 1 : 0));
        out.writeByte((byte) length);
        out.writeByte((byte) ((length >> 8) & 0xFF));
        out.writeByte((byte) (~length));
        out.writeByte((byte) ((~length >> 8) & 0xFF));
        out.write(data, offset, length);
    }

    private static int adler32(byte[] data) {
        int s1 = 1;
        int s2 = 0;
        for (int i = 0; i < data.length; i++) {
            // Bytes are made unsigned before summing, and both sums are reduced modulo 65521 at
            // every step so they never overflow.
            s1 = (s1 + (data[i] >= 0 ? data[i] : data[i] + 256)) % 65521;
            s2 = (s2 + s1) % 65521;
        }
        return (s2 << 16) + s1;
    }
}
