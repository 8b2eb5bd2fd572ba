package javax.microedition.pim;

/**
 * Stand-in for JSR-75's PIM entry point: opens the contact list read from the plain
 * contacts file named by the system property funpix.contacts (format in ContactFileList).
 */
public abstract class PIM {
    public static final int CONTACT_LIST = 1;
    public static final int READ_ONLY = 1;

    public static PIM getInstance() {
        return new PIM() {
        };
    }

    /**
     * Only the contact list exists, and it is read only.
     */
    public PIMList openPIMList(int pimListType, int mode) throws PIMException {
        return new ContactFileList(System.getProperty("funpix.contacts"));
    }
}
