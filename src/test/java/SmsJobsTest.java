/*
 * Runs the Loop, Send and Recv screens of the shared TestSms session against the SMS stub, and
 * checks what they draw and print. Each test starts on the Send screen and returns to it, because
 * later tests press keys on whatever screen is current; c_ relies on this and presses '1' without
 * choosing a command first. The results helper gathers the numbered result lines that one key's
 * batch of 256 sends prints.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.wireless.messaging.MessageConnection;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The jobs of the Send, Recv and Loop screens over the SMS network stand-in, this device being
 * +12345678. In name order: the Loop and Recv tests need port 2000 free of the messages that the Send
 * tests leave waiting there.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SmsJobsTest {
    @BeforeClass
    public static void start() {
        Phone.start();
    }

    @Test
    public void a_loopCountsRoundTripsAndAnotherAddressAsFailed() throws IOException {
        // Port 2000 held elsewhere when Loop is first shown: a key's send fails and is counted.
        MessageConnection other = (MessageConnection) Connector.open("sms://:2000");
        Phone.command("Loop", SmsLoopCanvas.class);
        Phone.key('1');
        Phone.drawnOnceShows("try:1");
        Phone.key('0');
        // Key 0 sets the try count back to 0, so the counts below start from zero.
        Phone.drawnOnceShows("try:0");
        // Closing the connection frees port 2000 for the Loop screen when it is shown again.
        other.close();

        // From Recv through the Menu: the host shows Recv again, then Loop before it hides Recv.
        Phone.command("Recv", SmsRecvCanvas.class);
        Phone.command("Loop", SmsLoopCanvas.class);
        Phone.key('1');
        // With the port free, each numbered press now shows up under success, and failed stays 0.
        Phone.drawnOnceShows("success:1");
        Phone.key('2');
        Phone.drawnOnceShows("success:2");
        Phone.key('3');
        Vector drawn = Phone.drawnOnceShows("success:3");
        assertTrue(drawn.contains("try:3"));
        assertTrue(drawn.contains("failed:0"));

        // The Send screen's text comes back from its client connection, so without port 2000.
        Phone.command("Send", SmsSendCanvas.class);
        Phone.key('1');
        // output also clears the captured text, so the later output("failed:") sees only what is
        // printed after this send.
        Phone.output("Send 'Hello!' : result OK!");
        Phone.command("Loop", SmsLoopCanvas.class);
        // The Send screen's message reaches port 2000 while Loop holds it, so Loop counts it as
        // failed.
        drawn = Phone.drawnOnceShows("failed:1");
        assertTrue(drawn.contains("success:3"));
        // The failure line names Loop's own address and the sender's; the sender's address has no
        // port, because the stub's copy for a client connection leaves it out.
        assertTrue(Phone.output("failed:").contains("failed: address( sms://+12345678:2000 : sms://+12345678 )"));

        Phone.key('0');
        drawn = Phone.drawnOnceShows("try:0");
        assertTrue(drawn.contains("success:0"));
        assertTrue(drawn.contains("failed:0"));
        // Goes back to Send, the screen the next test expects.
        Phone.command("Send", SmsSendCanvas.class);
    }

    @Test
    public void b_recvDrawsWhatTheSendScreenSentAndKey0Clears() {
        Phone.command("Send", SmsSendCanvas.class);
        Phone.key('1');
        // Port 2000 is not held while Send is current, so the message waits in the stub's queue
        // until Recv takes it.
        Phone.output("Send 'Hello!' : result OK!");
        Phone.command("Recv", SmsRecvCanvas.class);
        Vector drawn = Phone.drawnOnceShows("data:Hello!");
        assertTrue(drawn.contains("from:sms://+12345678"));
        // The date is the fourth line painted; only its digits are checked because its value
        // changes from run to run.
        assertTrue(((String) drawn.elementAt(3)).matches("date:\\d+"));
        assertTrue(drawn.contains("type:text"));
        // Six is the number of characters in "Hello!".
        assertTrue(drawn.contains("length:6"));

        Phone.key('0');
        // After key 0, two lines remain drawn.
        Phone.waitFor(() -> Phone.drawn().size() == 2);
        Phone.command("Send", SmsSendCanvas.class);
    }

    /**
     * The lines "i: result ..." that key prints for its 256 messages, in order.
     */
    private static String[] results(char key) {
        Phone.key(key);
        // Waiting for the line of message 255 makes sure all 256 lines have been printed.
        String output = Phone.output("255: result ");
        // Cuts the text after the line of message 255, dropping anything printed later.
        output = output.substring(0, output.indexOf('\n', output.indexOf("255: result ")));
        // Starts at the line of message 0 and drops any earlier lines; indexOf finds that line
        // before "10: result", because it is printed first.
        String[] lines = output.substring(output.indexOf("0: result ")).split("\n");
        // Exactly 256 lines are required, so a missing or extra line fails here, before the
        // per-line checks.
        assertEquals(256, lines.length);
        return lines;
    }

    @Test
    public void c_sendTextOnceAnd256RandomGsmTexts() {
        Phone.key('1');
        assertTrue(Phone.output("OK!").contains("Send 'Hello!' : result OK!"));
        // The first of them is empty.
        String[] lines = results('3');
        for (int i = 0; i < 256; i++) {
            assertEquals(i + ": result OK!", lines[i]);
        }
    }

    @Test
    public void d_sendUnicodeRefusedFrom190Characters() {
        String[] lines = results('6');
        for (int i = 0; i < 256; i++) {
            // Messages below 190 are expected to be accepted and those from 190 on refused; in the
            // stub, three UCS-2 segments with a port hold at most 189 characters. A refused line
            // still ends in OK!, after the exception text.
            assertEquals(i + ": result " + (i < 190 ? "" : "throws IllegalArgumentException; ") + "OK!", lines[i]);
        }
    }

    @Test
    public void e_send256RandomBinaries() {
        String[] lines = results('9');
        for (int i = 0; i < 256; i++) {
            assertEquals(i + ": result OK!", lines[i]);
        }
    }
}
