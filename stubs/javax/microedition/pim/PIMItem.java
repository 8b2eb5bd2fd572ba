package javax.microedition.pim;

/**
 * Stand-in for JSR-75's PIMItem: read access to the values of one entry.
 */
public interface PIMItem {
    int countValues(int field);

    String getString(int field, int index);

    String[] getStringArray(int field, int index);

    int getAttributes(int field, int index);
}
