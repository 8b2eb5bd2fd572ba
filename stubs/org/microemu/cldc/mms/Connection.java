package org.microemu.cldc.mms;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.MessageListener;
import javax.wireless.messaging.MessagePart;
import javax.wireless.messaging.MultipartMessage;

import org.microemu.cldc.ClosedConnection;

/**
 * Stand-in for the MMS network: the mms:// connection that MicroEmulator loads for
 * Connector.open("mms://..."). It only sends: each message goes into a new folder msg1, msg2, ...
 * (the first free number) under the folder named by the system property funpix.outbox. The
 * folder holds message.txt (UTF-8) with the lines
 *     address: <address>
 *     subject: <subject>
 *     part: <contentId> <mimeType> <encoding or ->     (one line per part, in order)
 * and one file per part, named by its content id, holding the part's bytes.
 */
public class Connection implements ClosedConnection, MessageConnection {
    private String address;

    public javax.microedition.io.Connection open(String name) {
        Connection connection = new Connection();
        connection.address = name;
        return connection;
    }

    public Message newMessage(String type) {
        return newMessage(type, address);
    }

    public Message newMessage(String type, String address) {
        return new MmsMessage(address);
    }

    public int numberOfSegments(Message message) {
        return 1;
    }

    public Message receive() throws IOException {
        throw new IOException("this mms connection only sends");
    }

    public void setMessageListener(MessageListener listener) throws IOException {
        throw new IOException("this mms connection only sends");
    }

    public void close() {
    }

    public void send(Message message) throws IOException {
        String outbox = System.getProperty("funpix.outbox");
        if (outbox == null) {
            throw new IOException("no outbox set: funpix.outbox");
        }
        MultipartMessage mms = (MultipartMessage) message;
        MessagePart[] parts = mms.getMessageParts();
        StringBuffer summary = new StringBuffer();
        summary.append("address: ").append(mms.getAddress()).append('\n');
        summary.append("subject: ").append(mms.getSubject()).append('\n');
        for (int i = 0; i < parts.length; i++) {
            String encoding = parts[i].getEncoding();
            summary.append("part: ").append(parts[i].getContentID()).append(' ').append(parts[i].getMIMEType())
                    .append(' ').append(encoding == null ? "-" : encoding).append('\n');
        }
        File folder = new File(outbox, "msg1");
        for (int n = 2; folder.exists(); n++) {
            folder = new File(outbox, "msg" + n);
        }
        folder.mkdirs();
        write(new File(folder, "message.txt"), summary.toString().getBytes("UTF-8"));
        for (int i = 0; i < parts.length; i++) {
            write(new File(folder, parts[i].getContentID()), parts[i].getContent());
        }
    }

    private static void write(File file, byte[] bytes) throws IOException {
        OutputStream out = new FileOutputStream(file);
        out.write(bytes);
        out.close();
    }
}
