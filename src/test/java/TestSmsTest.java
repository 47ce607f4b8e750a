/*
 * Checks that TestSms opens on the Send screen and that the Recv, Send and Loop commands each
 * switch to their screen, ending back on Send for the other tests that share the session.
 */
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

public class TestSmsTest {
    @BeforeClass
    public static void start() {
        Phone.start();
    }

    @Test
    public void startsOnSendAndCommandsSwitchScreens() {
        assertTrue(Phone.firstScreen instanceof SmsSendCanvas);
        Phone.command("Recv", SmsRecvCanvas.class);
        Phone.command("Send", SmsSendCanvas.class);
        Phone.command("Loop", SmsLoopCanvas.class);
        Phone.command("Send", SmsSendCanvas.class);
    }
}
