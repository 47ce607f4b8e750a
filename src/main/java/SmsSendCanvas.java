/*
 * Sends test SMS messages to one fixed destination and logs each outcome to standard output. Keys
 * 1 to 9 each pick a payload (a fixed text, one Unicode character, random GSM or Unicode text, or
 * binary data) sent once, ten times, or 256 times with growing sizes. Each send opens its own
 * connection to dest, builds one message, sends it and closes the connection, and returns false
 * when any of these throws IOException. printResult turns that result into OK or NG. No receive
 * side exists, and no state is kept between sends apart from the seeded Random.
 */
import java.io.IOException;
import java.util.Random;

import javax.microedition.io.Connector;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.wireless.messaging.BinaryMessage;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

public class SmsSendCanvas extends Canvas {
    private String dest;
    /**
     * Seeded, so random payloads are the same on every run when keys are pressed in the same
     * order; keys 6 and 9 share this generator.
     */
    private Random random = new Random(1);

    public SmsSendCanvas(String dest) {
        this.dest = dest;
    }

    /**
     * Draws only the key menu; results go to standard output, not to the screen.
     */
    public void paint(Graphics g) {
        int line = 0;
        int lineHeight = g.getFont().getHeight();
        g.setColor(0, 0, 0);
        g.drawString("1:Send Hello", 0, line * lineHeight, Graphics.TOP | Graphics.LEFT);
        line++;
        g.drawString("2:Send 10 Hello", 0, line * lineHeight, Graphics.TOP | Graphics.LEFT);
        line++;
        g.drawString("3:Send 256 Rand txt", 0, line * lineHeight, Graphics.TOP | Graphics.LEFT);
        line++;
        g.drawString("4:Send \u2208", 0, line * lineHeight, Graphics.TOP | Graphics.LEFT);
        line++;
        g.drawString("5:Send 10 \u2208", 0, line * lineHeight, Graphics.TOP | Graphics.LEFT);
        line++;
        g.drawString("6:Send 256 Rand Uni", 0, line * lineHeight, Graphics.TOP | Graphics.LEFT);
        line++;

        g.drawString("7:Send binary", 0, line * lineHeight, Graphics.TOP | Graphics.LEFT);
        line++;
        g.drawString("8:Send 10 binary", 0, line * lineHeight, Graphics.TOP | Graphics.LEFT);
        line++;
        g.drawString("9:Send 256 Rand bin", 0, line * lineHeight, Graphics.TOP | Graphics.LEFT);
        line++;
    }

    public void keyPressed(int keyCode) {
        switch (keyCode) {
        case '1':
            // Printed without a newline so that printResult finishes the same log line.
            System.out.print("\nSend 'Hello!' : result ");
            printResult(sendText("Hello!"));
            break;
        case '2':
            System.out.println("\nSend 'Hello!' 10 times.");
            for (int i = 0; i < 10; i++) {
                System.out.print(i + ": result ");
                printResult(sendText("Hello!"));
            }
            break;
        case '3':
            System.out.println("\nSend random text 256 times");
            // Sizes run from 0 to 255, so the first message has an empty payload.
            for (int i = 0; i < 256; i++) {
                System.out.print(i + ": result ");
                printResult(sendGsm7Text(i));
            }
            break;
        case '4':
            System.out.print("\nSend Unicode text : result ");
            printResult(sendText("\u2208"));
            break;
        case '5':
            System.out.println("\nSend Unicode text 10 times");
            for (int i = 0; i < 10; i++) {
                System.out.print(i + ": result ");
                printResult(sendText("\u2208"));
            }
            break;
        case '6':
            System.out.println("\nSend random Unicode text 256 times");
            for (int i = 0; i < 256; i++) {
                System.out.print(i + ": result ");
                boolean result = false;
                // sendText does not catch IllegalArgumentException, so it reaches this block;
                // other send failures still come back as false.
                try {
                    result = sendUnicodeText(i);
                } catch (IllegalArgumentException e) {
                    System.out.print("throws IllegalArgumentException; ");
                    // The exception counts as expected (OK) only for sizes of 190 and up, and as a
                    // failure below that.
                    if (i < 190) {
                        System.out.println("NG!");
                    } else {
                        System.out.println("OK!");
                    }
                    // Skips printResult, because a verdict line has already been printed.
                    continue;
                }
                printResult(result);
            }
            break;
        case '7':
            byte[] b0 = { 0, 1, 2, 3, 4, 5, 6, 7, 8, 9 };
            System.out.print("\nSend binary data : result ");
            printResult(sendBinary(b0));
            break;
        case '8':

            // The same ten bytes are sent each time, so any failure shows whether repeated sends
            // keep succeeding.
            byte[] b1 = { 0, 1, 2, 3, 4, 5, 6, 7, 8, 9 };
            System.out.println("\nSend binary data 10 times");
            for (int i = 0; i < 10; i++) {
                System.out.print(i + ": result ");
                printResult(sendBinary(b1));
            }
            break;
        case '9':
            System.out.println("\nSend random binary data 256 times");
            // Sizes run from 0 to 255; size 0 sends an empty byte array.
            for (int i = 0; i < 256; i++) {
                System.out.print(i + ": result ");
                printResult(sendBinary(i));
            }
            break;
        }
    }

    private boolean sendGsm7Text(int size) {
        StringBuffer buf = new StringBuffer(size);
        for (int i = 0; i < size; i++)
            buf.append(GsmText.getRandomGsmChar());
        return sendText(buf.toString());
    }

    private boolean sendUnicodeText(int size) {
        StringBuffer buf = new StringBuffer(size);
        for (int i = 0; i < size; i++) {
            // The signed shift keeps the top 16 bits and the char cast reads them as 0 to 0xFFFF,
            // so any UTF-16 code unit can appear, including lone surrogates.
            buf.append((char) (random.nextInt() >> 16));
        }
        return sendText(buf.toString());
    }

    private boolean sendText(String text) {
        boolean result = true;
        MessageConnection conn = null;
        try {
            conn = (MessageConnection) Connector.open(dest);
            // The one-argument newMessage takes its address from the URL the connection was opened
            // with.
            TextMessage msg = (TextMessage) conn.newMessage("text");
            msg.setPayloadText(text);
            conn.send(msg);
        } catch (IOException e) {
            // Only IOException becomes false; runtime exceptions such as IllegalArgumentException
            // propagate up to keyPressed.
            result = false;
        } finally {
            // conn is null when Connector.open itself failed, so there is nothing to close. A
            // close failure is only printed and does not change the result.
            if (conn != null) {
                try {
                    conn.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }

    private boolean sendBinary(int size) {
        byte[] buf = new byte[size];
        for (int i = 0; i < size; i++)
            buf[i] = (byte) (random.nextInt() >> 24);
        return sendBinary(buf);
    }

    private boolean sendBinary(byte[] bin) {
        boolean result = true;
        MessageConnection conn = null;
        try {
            conn = (MessageConnection) Connector.open(dest);
            BinaryMessage msg = (BinaryMessage) conn.newMessage("binary");
            msg.setPayloadData(bin);
            conn.send(msg);
        } catch (IOException e) {
            result = false;
        } finally {
            if (conn != null) {
                try {
                    conn.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }

    /**
     * false is always reported as an IOException, because that is the only case that produces
     * false.
     */
    private void printResult(boolean result) {
        if (result) {
            System.out.println("OK!");
        } else {
            System.out.println("throws IOException; NG!");
        }
    }
}
