package javax.wireless.messaging;

/**
 * Stand-in for WMA 2.0's MessagePart (one part of an MMS), which the emulator's JSR-120 jar
 * lacks: keeps its own copy of the bytes, the MIME type, content id and encoding.
 */
public class MessagePart {
    private final byte[] content;
    private final String mimeType;
    private final String contentId;
    private final String encoding;

    /**
     * contentLocation is accepted for the real signature; nothing here uses it.
     */
    public MessagePart(byte[] contents, int offset, int length, String mimeType,
            String contentId, String contentLocation, String enc) {
        this.content = new byte[length];
        System.arraycopy(contents, offset, this.content, 0, length);
        this.mimeType = mimeType;
        this.contentId = contentId;
        this.encoding = enc;
    }

    public byte[] getContent() {
        return content;
    }

    public String getMIMEType() {
        return mimeType;
    }

    public String getContentID() {
        return contentId;
    }

    public String getEncoding() {
        return encoding;
    }
}
