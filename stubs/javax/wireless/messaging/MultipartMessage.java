package javax.wireless.messaging;

/**
 * Stand-in for WMA 2.0's MultipartMessage (MMS), which the emulator's JSR-120 jar lacks:
 * the members the app uses.
 */
public interface MultipartMessage extends Message {
    void addMessagePart(MessagePart part);

    void setSubject(String subject);

    String getSubject();

    MessagePart[] getMessageParts();
}
