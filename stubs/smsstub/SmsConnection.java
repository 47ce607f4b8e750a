/*
 * Stand-in for a phone's WMA (JSR 120) MessageConnection over SMS: sms://:PORT holds this device's
 * PORT and receives there, sms://+NUMBER:PORT sends to that number. SmsNetwork carries the messages.
 */
package smsstub;

import java.io.IOException;

import javax.wireless.messaging.BinaryMessage;
import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.MessageListener;
import javax.wireless.messaging.TextMessage;

class SmsConnection implements MessageConnection {
    /**
     * The GSM 03.38 default alphabet, basic set without the escape code: a text of these goes 7-bit.
     */
    private static final String GSM_CHARS =
        "@\u00A3$\u00A5\u00E8\u00E9\u00F9\u00EC\u00F2\u00C7\n\u00D8\u00F8\r\u00C5\u00E5"
        + "\u0394_\u03A6\u0393\u039B\u03A9\u03A0\u03A8\u03A3\u0398\u039E\u00C6\u00E6\u00DF\u00C9"
        + " !\"#\u00A4%&'()*+,-./0123456789:;<=>?"
        + "\u00A1ABCDEFGHIJKLMNOPQRSTUVWXYZ\u00C4\u00D6\u00D1\u00DC\u00A7"
        + "\u00BFabcdefghijklmnopqrstuvwxyz\u00E4\u00F6\u00F1\u00FC\u00E0";

    /**
     * What 1, 2 and 3 segments hold, for 7-bit, 8-bit and UCS-2; the port header takes some room.
     */
    private static final int[][] WITH_PORT = { { 152, 290, 435 }, { 133, 254, 381 }, { 66, 126, 189 } };
    private static final int[][] WITHOUT_PORT = { { 160, 304, 456 }, { 140, 266, 399 }, { 70, 134, 201 } };

    private final String url;
    /**
     * The port this server connection holds; null for a client connection.
     */
    final String port;
    volatile boolean open = true;
    volatile MessageListener listener;

    SmsConnection(String url) throws IOException {
        this.url = url;
        port = SmsNetwork.number(url).length() == 0 ? SmsNetwork.port(url) : null;
        if (port != null) {
            SmsNetwork.open(this);
        }
    }

    public Message newMessage(String type) {
        return newMessage(type, port == null ? url : null);
    }

    public Message newMessage(String type, String address) {
        if (BINARY_MESSAGE.equals(type)) {
            return new SmsMessage.Binary(address, null);
        }
        // Any type other than BINARY_MESSAGE, including an unknown one, gives a text message here,
        // whereas WMA's newMessage throws IllegalArgumentException for an unsupported type.
        return new SmsMessage.Text(address, null);
    }

    public int numberOfSegments(Message msg) {
        int encoding = 1;
        int length;
        if (msg instanceof TextMessage) {
            String text = ((TextMessage) msg).getPayloadText();
            length = text == null ? 0 : text.length();
            encoding = 0;
            for (int i = 0; i < length; i++) {
                if (GSM_CHARS.indexOf(text.charAt(i)) < 0) {
                    encoding = 2;
                }
            }
        } else {
            byte[] data = ((BinaryMessage) msg).getPayloadData();
            length = data == null ? 0 : data.length;
        }
        int[] limits = (SmsNetwork.port(msg.getAddress()) != null ? WITH_PORT : WITHOUT_PORT)[encoding];
        for (int i = 0; i < limits.length; i++) {
            if (length <= limits[i]) {
                return i + 1;
            }
        }
        return 0;
    }

    public void send(Message msg) throws IOException {
        if (!open) {
            throw new IOException("connection closed");
        }
        if (numberOfSegments(msg) == 0) {
            throw new IllegalArgumentException("message needs more than three segments");
        }
        SmsNetwork.send(this, (SmsMessage) msg);
    }

    public Message receive() throws IOException {
        if (port == null || !open) {
            throw new IOException(port == null ? "client connection" : "connection closed");
        }
        return SmsNetwork.receive(this);
    }

    public void setMessageListener(MessageListener listener) throws IOException {
        if (!open) {
            throw new IOException("connection closed");
        }
        SmsNetwork.listen(this, listener);
    }

    public void close() {
        if (open) {
            open = false;
            if (port != null) {
                SmsNetwork.close(this);
            }
        }
    }
}
