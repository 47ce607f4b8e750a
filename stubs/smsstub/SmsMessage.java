/*
 * Stand-in for a phone's WMA (JSR 120) messages: a text and a binary SMS, told apart by instanceof.
 */
package smsstub;

import java.util.Date;

import javax.wireless.messaging.BinaryMessage;
import javax.wireless.messaging.Message;
import javax.wireless.messaging.TextMessage;

abstract class SmsMessage implements Message {
    private String address;
    /**
     * Set by SmsNetwork when the message arrives.
     */
    Date timestamp;

    SmsMessage(String address) {
        this.address = address;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public Date getTimestamp() {
        return timestamp;
    }

    /**
     * What the network carries: the payload as it was at send, from the sender's address.
     */
    SmsMessage copy(String from) {
        if (this instanceof Text) {
            return new Text(from, ((Text) this).text);
        }
        byte[] data = ((Binary) this).data;
        return new Binary(from, data == null ? null : (byte[]) data.clone());
    }

    static class Text extends SmsMessage implements TextMessage {
        private String text;

        Text(String address, String text) {
            super(address);
            this.text = text;
        }

        public String getPayloadText() {
            return text;
        }

        public void setPayloadText(String text) {
            this.text = text;
        }
    }

    static class Binary extends SmsMessage implements BinaryMessage {
        private byte[] data;

        Binary(String address, byte[] data) {
            super(address);
            this.data = data;
        }

        public byte[] getPayloadData() {
            return data;
        }

        public void setPayloadData(byte[] data) {
            this.data = data;
        }
    }
}
