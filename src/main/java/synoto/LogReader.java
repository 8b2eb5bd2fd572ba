/*
 * A standalone MIDlet that lists the records of the LogReader record store on a form, one item per
 * record, reading IDs 1 through the record count. The store is read and closed in the constructor,
 * so the form shows the log as it was at startup. Clear deletes the whole store and empties the
 * form; Exit runs destroyApp and then two showAtEnd calls.
 */
package synoto;

import framework.VSERV_BCI_CLASS_000;
import framework.VservAgent;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public class LogReader extends MIDlet implements CommandListener {

    private RecordStore store;
    private Form logForm;
    private Command clearCommand;
    private Command exitCommand;

    public LogReader() {
        this.clearCommand = new Command("Clear", Command.BACK, 1);
        this.exitCommand = new Command("Exit", Command.ITEM, 1);
        try {
            // Passing true creates the store if it does not exist, so the first run shows an empty
            // log.
            this.store = RecordStore.openRecordStore("LogReader", true);
        } catch (Exception e) {
            System.out.println("Error opening the recordstore " + e);
        }

        this.logForm = new Form("Log");
        this.logForm.addCommand(this.clearCommand);
        this.logForm.addCommand(this.exitCommand);
        this.logForm.setCommandListener(this);

        try {
            // Any failure while reading, including a store that could not be opened, is printed
            // and leaves the form with whatever was appended.
            loadRecords();
        } catch (Exception e) {
            System.out.println("Error while reading the records");
        }
    }

    public void startApp() {
        Display.getDisplay(this).setCurrent(this.logForm);
    }

    public void destroyApp(boolean unconditional) {}

    public void pauseApp() {}

    /**
     * Record bytes are decoded with the platform default charset; the store is closed once all are
     * appended.
     */
    private void loadRecords() throws RecordStoreException {
        int count = this.store.getNumRecords();
        for (int i = 0; i < count; i++) {
            byte[] data = this.store.getRecord(i + 1);
            String line = new String(data);
            this.logForm.append(line);
        }
        this.store.closeRecordStore();
    }

    public void commandAction(Command cmd, Displayable dis) {
        // A record store must be closed before it can be deleted, which loadRecords has already
        // done; a failure is printed and the form is left as is.
        if (cmd == this.clearCommand) {
            try {
                RecordStore.deleteRecordStore("LogReader");
                this.store = null;
                this.logForm.deleteAll();
            } catch (Exception e) {
                System.out.println("Exception in clearrecords " + e);
                return;
            }
        } else if (cmd == this.exitCommand) {
            // Any exception from the exit calls is ignored.
            try {
                destroyApp(true);
                new VservAgent(this).showAtEnd();
                new VSERV_BCI_CLASS_000(this).showAtEnd();
            } catch (Exception e) {
            }
        }
    }
}
