/* Stand-in for an mms:// message connection (WMA 2.0), which MicroEmulator loads for
   Connector.open("mms://..."). It only sends: each message is written to a new folder
   msg1, msg2, ... (first free number) under the folder named by the system property
   funpix.outbox. The folder holds message.txt (UTF-8) with the lines
       address: <address>
       subject: <subject>
       part: <contentId> <mimeType> <encoding or ->     (one line per part, in order)
   and one file per part, named by its content id, holding the part's bytes exactly. */
package org.microemu.cldc.mms;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Date;

import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.MessageListener;
import javax.wireless.messaging.MessagePart;
import javax.wireless.messaging.MultipartMessage;

import org.microemu.cldc.ClosedConnection;

public class Connection implements ClosedConnection, MessageConnection {
    private static final Object outboxLock = new Object();

    private String address;
    private boolean closed;

    public Connection() {
    }

    public javax.microedition.io.Connection open(String name) throws IOException {
        Connection connection = new Connection();
        connection.address = name;
        return connection;
    }

    public Message newMessage(String type) {
        return newMessage(type, address);
    }

    public Message newMessage(String type, String address) {
        if (!"multipart".equals(type)) {
            throw new IllegalArgumentException("an mms connection only makes multipart messages, not " + type);
        }
        return new MmsMessage(address);
    }

    public int numberOfSegments(Message message) {
        return 1;
    }

    public Message receive() throws IOException {
        throw new IOException("this mms connection can only send");
    }

    public void setMessageListener(MessageListener listener) throws IOException {
        throw new IOException("this mms connection can only send");
    }

    public void close() throws IOException {
        closed = true;
    }

    public void send(Message message) throws IOException {
        if (!(message instanceof MultipartMessage)) {
            throw new IllegalArgumentException("an mms connection only sends multipart messages");
        }
        if (closed) {
            throw new IOException("connection closed");
        }
        String outbox = System.getProperty("funpix.outbox");
        if (outbox == null) {
            throw new IOException("no outbox set: funpix.outbox");
        }
        MultipartMessage mms = (MultipartMessage) message;
        if (mms.getAddress() == null) {
            throw new IllegalArgumentException("the message has no address");
        }
        MessagePart[] parts = mms.getMessageParts();
        StringBuffer summary = new StringBuffer();
        summary.append("address: ").append(oneLine(mms.getAddress())).append('\n');
        summary.append("subject: ").append(oneLine(mms.getSubject())).append('\n');
        for (int i = 0; i < parts.length; i++) {
            String id = parts[i].getContentID();
            if (id.length() == 0 || id.equals(".") || id.equals("..") || id.equals("message.txt")
                    || id.indexOf('/') >= 0 || id.indexOf('\\') >= 0) {
                throw new IOException("content id cannot name a file: " + id);
            }
            String encoding = parts[i].getEncoding();
            summary.append("part: ").append(id).append(' ').append(parts[i].getMIMEType())
                    .append(' ').append(encoding == null ? "-" : encoding).append('\n');
        }
        File folder = newMessageFolder(new File(outbox));
        write(new File(folder, "message.txt"), summary.toString().getBytes("UTF-8"));
        for (int i = 0; i < parts.length; i++) {
            write(new File(folder, parts[i].getContentID()), parts[i].getContent());
        }
        if (mms instanceof MmsMessage) {
            ((MmsMessage) mms).setTimestamp(new Date());
        }
    }

    /* null gives ""; line breaks become spaces so each entry stays on its line. */
    private static String oneLine(String text) {
        return text == null ? "" : text.replace('\r', ' ').replace('\n', ' ');
    }

    /* Creates outbox/msgN for the first N not taken yet. */
    private static File newMessageFolder(File outbox) throws IOException {
        synchronized (outboxLock) {
            if (!outbox.isDirectory() && !outbox.mkdirs()) {
                throw new IOException("cannot create outbox " + outbox);
            }
            for (int n = 1; ; n++) {
                File folder = new File(outbox, "msg" + n);
                if (!folder.exists()) {
                    if (!folder.mkdir()) {
                        throw new IOException("cannot create " + folder);
                    }
                    return folder;
                }
            }
        }
    }

    private static void write(File file, byte[] bytes) throws IOException {
        OutputStream out = new FileOutputStream(file);
        try {
            out.write(bytes);
        } finally {
            out.close();
        }
    }
}
