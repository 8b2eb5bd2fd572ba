package javax.microedition.pim;

/**
 * Stand-in for JSR-75's PIMException: the error thrown by the file-backed PIM stand-in.
 */
public class PIMException extends Exception {
    public PIMException(String message) {
        super(message);
    }
}
