/* Stand-in for an outgoing MMS made by the mms:// stand-in connection: address, subject and
   parts in the order they were added. */
package org.microemu.cldc.mms;

import java.util.Date;
import java.util.Vector;

import javax.wireless.messaging.MessagePart;
import javax.wireless.messaging.MultipartMessage;

class MmsMessage implements MultipartMessage {
    private String address;
    private String subject;
    private Date timestamp;
    private final Vector parts = new Vector();

    MmsMessage(String address) {
        this.address = address;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    /* null until the message is sent */
    public Date getTimestamp() {
        return timestamp;
    }

    void setTimestamp(Date timestamp) {
        this.timestamp = timestamp;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getSubject() {
        return subject;
    }

    /* Content ids name the part files in the outbox, so two parts may not share one. */
    public void addMessagePart(MessagePart part) {
        for (int i = 0; i < parts.size(); i++) {
            if (((MessagePart) parts.elementAt(i)).getContentID().equals(part.getContentID())) {
                throw new IllegalArgumentException("duplicate content id " + part.getContentID());
            }
        }
        parts.addElement(part);
    }

    public MessagePart[] getMessageParts() {
        MessagePart[] result = new MessagePart[parts.size()];
        parts.copyInto(result);
        return result;
    }
}
