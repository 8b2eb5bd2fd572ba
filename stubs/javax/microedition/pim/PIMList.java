package javax.microedition.pim;

import java.util.Enumeration;

/**
 * Stand-in for JSR-75's PIMList: the part of the list interface the app uses.
 */
public interface PIMList {
    Enumeration items() throws PIMException;

    boolean isSupportedField(int field);

    boolean isSupportedAttribute(int field, int attribute);

    void close() throws PIMException;
}
