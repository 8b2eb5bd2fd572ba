/*
 * Reads one language's strings from a binary resource into a caller's Vector. The file,
 * little-endian throughout, holds a language count, a string count, each language name's byte
 * length and two-byte characters, one 64-bit offset per language, then a table of string byte
 * lengths for each language, then string data. The code skips to the chosen language's length
 * table, then past the remaining tables and by that language's offset, and appends numStrings
 * strings. A nonzero language index also sets the static flag reported by isActive. Errors are
 * printed and leave any strings already appended.
 */
package synoto;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

public final class StringTable {

    /**
     * Static; true after the last load asked for any language other than index 0.
     */
    private static boolean active = false;
    private StringBuffer buffer;
    private byte[] readBuffer;

    public static boolean isActive() {
        return active;
    }

    public final void loadStrings(Vector strings, String path, int langIndex) {
        InputStream raw = null;
        try {
            if (langIndex == 0) {
                active = false;
            } else {
                active = true;
            }
            raw = "".getClass().getResourceAsStream("/" + path);
            DataInputStream in = new DataInputStream(raw);
            this.readBuffer = new byte[2];
            this.buffer = new StringBuffer();
            byte numLanguages = (byte) readUnsigned(in, 1);
            short numStrings  = (short) readUnsigned(in, 2);
            if (numLanguages == 0 || numStrings == 0) {
                throw new Exception("no languages or text id's are present in the file");
            }
            byte[] nameSizes = new byte[numLanguages];
            for (int i = 0; i < numLanguages; i++) {
                nameSizes[i] = (byte) readUnsigned(in, 1);
            }
            String[] langNames = new String[numLanguages];
            for (int i = 0; i < numLanguages; i++) {
                langNames[i] = readUnicodeString(in, nameSizes[i] & 0xFF);
            }
            byte targetLang = (byte) langIndex;
            long[] offsets = new long[numLanguages];
            for (int i = 0; i < numLanguages; i++) {
                offsets[i] = readLong64(in);
            }
            // Length tables sit back to back, each numStrings two-byte entries; language 2 with 10
            // strings skips 2*10*2 = 40 bytes to reach its table.
            if (targetLang != 0) {
                in.skip(targetLang * numStrings << 1);
            }
            short[] ids = new short[numStrings];
            for (int i = 0; i < numStrings; i++) {
                ids[i] = (short) readUnsigned(in, 2);
            }
            // Skips the tables after the chosen one: with 3 languages, 10 strings and language 1
            // this is 60 - 20 - 20 = 20 bytes, ending at the start of the string data.
            int skipRemaining = (numStrings * numLanguages << 1)
                    - (targetLang * numStrings << 1)
                    - (numStrings << 1);
            if (skipRemaining > 0) {
                in.skip(skipRemaining);
            }
            // The offset is skipped from the start of the string data, so an offset of 0 needs no
            // skip.
            if (offsets[targetLang] > 0L) {
                in.skip(offsets[targetLang]);
            }
            for (int i = 0; i < numStrings; i++) {
                // The values in ids are byte lengths handed to readUnicodeString, which consumes
                // two bytes per character.
                strings.addElement(readUnicodeString(in, ids[i] & 0xFFFF));
            }
            this.buffer = null;
            this.readBuffer = null;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The DataInputStream holds nothing of its own, so closing raw is enough.
            try {
                if (raw != null) {
                    raw.close();
                }
            } catch (IOException e) {
            }
        }
    }

    /**
     * Reuses one StringBuffer and a two-byte buffer; each pair is low byte then high byte, so 0x41
     * 0x00 gives 'A'. Lengths are read in whole pairs, so 3 reads four bytes.
     */
    private String readUnicodeString(DataInputStream in, int byteLength) throws IOException {
        if (this.buffer.length() > 0) {
            this.buffer.delete(0, this.buffer.length());
        }
        for (int i = 0; i < byteLength; i += 2) {
            in.read(this.readBuffer);
            this.buffer.append((char) (
                    ((this.readBuffer[1] & 0xFF) << 8)
                  + (this.readBuffer[0] & 0xFF)
            ));
        }
        return this.buffer.toString();
    }

    /**
     * Byte i is shifted left by 8*i, so bytes 0x34 0x12 give 0x1234.
     */
    private static int readUnsigned(InputStream in, int byteCount) throws IOException {
        int result = 0;
        for (int i = 0; i < byteCount; i++) {
            result += (in.read() & 0xFF) << i * 8;
        }
        return result;
    }

    /**
     * Assembles eight bytes least significant first, as readUnsigned does.
     */
    private static long readLong64(InputStream in) throws IOException {
        long result = 0L;
        for (int i = 0; i < 8; i++) {
            result += (in.read() & 0xFF) << i * 8;
        }
        return result;
    }
}
