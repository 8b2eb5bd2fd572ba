package org.microemu.cldc.mms;

import java.util.Date;
import java.util.Vector;

import javax.wireless.messaging.MessagePart;
import javax.wireless.messaging.MultipartMessage;

/**
 * Stand-in for an MMS made by the mms:// stand-in connection: address, subject and the parts in
 * the order they were added.
 */
class MmsMessage implements MultipartMessage {
    private String address;
    private String subject;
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

    public Date getTimestamp() {
        return null;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getSubject() {
        return subject;
    }

    public void addMessagePart(MessagePart part) {
        parts.addElement(part);
    }

    public MessagePart[] getMessageParts() {
        MessagePart[] result = new MessagePart[parts.size()];
        parts.copyInto(result);
        return result;
    }
}
