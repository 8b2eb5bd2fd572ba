package javax.microedition.pim;

/**
 * Stand-in for JSR-75's Contact: the field and attribute numbers the app uses.
 */
public interface Contact extends PIMItem {
    int FORMATTED_NAME = 105;
    int NAME = 106;
    int TEL = 115;
    int ATTR_MOBILE = 16;
}
