package javax.microedition.pim;

import java.util.Hashtable;
import java.util.Vector;

/**
 * Stand-in for one JSR-75 contact read from the contacts file: each field keeps its values,
 * with their attributes, in file order.
 */
class FileContact implements Contact {
    // field number (Integer) -> Vector of values (String, or String[] for NAME)
    private final Hashtable values = new Hashtable();
    // field number (Integer) -> Vector of Integer attributes, parallel to values
    private final Hashtable attributes = new Hashtable();

    void add(int field, Object value, int attribute) {
        Integer key = new Integer(field);
        Vector list = (Vector) values.get(key);
        if (list == null) {
            list = new Vector();
            values.put(key, list);
            attributes.put(key, new Vector());
        }
        list.addElement(value);
        ((Vector) attributes.get(key)).addElement(new Integer(attribute));
    }

    boolean isEmpty() {
        return values.isEmpty();
    }

    public int countValues(int field) {
        Vector list = (Vector) values.get(new Integer(field));
        return list == null ? 0 : list.size();
    }

    private Object value(Hashtable table, int field, int index) {
        Vector list = (Vector) table.get(new Integer(field));
        if (list == null) {
            throw new IndexOutOfBoundsException("no value for field " + field);
        }
        return list.elementAt(index);
    }

    public String getString(int field, int index) {
        return (String) value(values, field, index);
    }

    public String[] getStringArray(int field, int index) {
        return (String[]) value(values, field, index);
    }

    public int getAttributes(int field, int index) {
        return ((Integer) value(attributes, field, index)).intValue();
    }
}
