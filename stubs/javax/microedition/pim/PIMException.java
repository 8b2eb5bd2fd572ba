/* Stand-in for JSR-75's PIMException: the error thrown by the file-backed PIM stand-in. */
package javax.microedition.pim;

public class PIMException extends Exception {
    public PIMException(String message) {
        super(message);
    }
}
