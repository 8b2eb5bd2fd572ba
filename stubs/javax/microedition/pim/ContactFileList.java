package javax.microedition.pim;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Enumeration;
import java.util.Vector;

/**
 * Stand-in for the phone's contact list (JSR-75): reads a plain contacts file, UTF-8, named by
 * the system property funpix.contacts. Format: contacts are separated by blank lines; each
 * other line is KEY:VALUE with the keys
 *     FN          formatted name, e.g. "FN:Alice Smith"
 *     N           name parts separated by ';', e.g. "N:Smith;Alice"
 *     TEL         a phone number
 *     TEL;MOBILE  a phone number marked mobile
 * Lines with another key or without ':' are skipped.
 * A missing property or file gives an empty list.
 */
class ContactFileList implements PIMList {
    private final String path;

    ContactFileList(String path) {
        this.path = path;
    }

    public Enumeration items() throws PIMException {
        Vector contacts = new Vector();
        if (path == null || !new File(path).isFile()) {
            return contacts.elements();
        }
        try {
            BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(path), "UTF-8"));
            FileContact current = new FileContact();
            for (String line; (line = in.readLine()) != null;) {
                line = line.trim();
                if (line.length() == 0) {
                    if (!current.isEmpty()) {
                        contacts.addElement(current);
                        current = new FileContact();
                    }
                } else {
                    addLine(current, line);
                }
            }
            in.close();
            if (!current.isEmpty()) {
                contacts.addElement(current);
            }
        } catch (IOException e) {
            throw new PIMException("cannot read the contacts file " + path + ": " + e.getMessage());
        }
        return contacts.elements();
    }

    private static void addLine(FileContact contact, String line) {
        int colon = line.indexOf(':');
        if (colon < 0) {
            return;
        }
        String key = line.substring(0, colon).trim().toUpperCase();
        String value = line.substring(colon + 1).trim();
        if (key.equals("FN")) {
            contact.add(Contact.FORMATTED_NAME, value, 0);
        } else if (key.equals("N")) {
            contact.add(Contact.NAME, splitParts(value), 0);
        } else if (key.equals("TEL")) {
            contact.add(Contact.TEL, value, 0);
        } else if (key.equals("TEL;MOBILE")) {
            contact.add(Contact.TEL, value, Contact.ATTR_MOBILE);
        }
    }

    /**
     * "Smith;Alice" gives {"Smith", "Alice"}; empty parts stay as empty strings.
     */
    private static String[] splitParts(String value) {
        Vector parts = new Vector();
        int start = 0;
        int end;
        while ((end = value.indexOf(';', start)) >= 0) {
            parts.addElement(value.substring(start, end).trim());
            start = end + 1;
        }
        parts.addElement(value.substring(start).trim());
        String[] result = new String[parts.size()];
        parts.copyInto(result);
        return result;
    }

    public boolean isSupportedField(int field) {
        return field == Contact.FORMATTED_NAME || field == Contact.NAME || field == Contact.TEL;
    }

    public boolean isSupportedAttribute(int field, int attribute) {
        return field == Contact.TEL && attribute == Contact.ATTR_MOBILE;
    }

    /**
     * items() reads the file whole and closes it, so there is nothing left to release.
     */
    public void close() {
    }
}
