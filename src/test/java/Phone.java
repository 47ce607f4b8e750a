/*
 * Drives one shared headless MicroEmulator run of TestSms for the tests. start launches it once
 * and captures System.out; the other helpers then choose commands, press keys, and read back the
 * printed text or the strings a screen paints. Every check polls through waitFor, because the
 * MIDlet runs on the emulator's own threads, so screen changes and output arrive later. start must
 * run before any other helper, since display, output and drawn expect the MIDlet and the captured
 * stream to exist.
 */
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Enumeration;
import java.util.Vector;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.List;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.DeviceFactory;
import org.microemu.device.impl.SoftButton;
import org.microemu.device.impl.ui.CommandManager;

/**
 * TestSms started once, as MicroEmulator starts it, for all tests; presses keys and commands on the
 * current screen and reads what it prints and draws.
 */
class Phone {
    /**
     * Holds everything printed after start. It is null until then, and start also uses that null
     * as its run-once flag.
     */
    private static ByteArrayOutputStream out;
    /**
     * The screen that was current once the start had shown one.
     */
    static Displayable firstScreen;

    static synchronized void start() {
        // Both test classes call start from BeforeClass; with this check inside a synchronized
        // method, the emulator launches only once per JVM.
        if (out == null) {
            out = new ByteArrayOutputStream();
            System.setOut(new PrintStream(out, true));
            Headless.main(new String[] { "--appclassloader", "system", "--impl", "smsstub.SmsImplementation",
                "TestSms" });
            // The MIDlet's access object and its first screen appear on the emulator's side, so
            // this polls until both exist.
            waitFor(() -> display() != null && display().getCurrent() != null);
            firstScreen = current();
        }
    }

    static DisplayAccess display() {
        // Gives null until the MIDlet is registered with the bridge, which lets start's wait poll
        // without a NullPointerException.
        return MIDletBridge.getMIDletAccess() == null ? null : MIDletBridge.getMIDletAccess().getDisplayAccess();
    }

    static Displayable current() {
        return display().getCurrent();
    }

    /**
     * Chooses the command labelled label as a user does, on its soft key or else from the Menu, and
     * waits until screen is shown.
     */
    static void command(String label, Class screen) {
        // Stays CMD_MENU only if no soft key carries the label, and in that case the command is
        // looked up in the menu list instead.
        Command menu = CommandManager.CMD_MENU;
        for (Enumeration e = DeviceFactory.getDevice().getSoftButtons().elements(); e.hasMoreElements();) {
            Command command = ((SoftButton) e.nextElement()).getCommand();
            // Every soft key with a matching label is fired, not only the first.
            if (command != null && command.getLabel().equals(label)) {
                menu = null;
                display().commandAction(command, current());
            }
        }
        if (menu != null) {
            CommandManager.getInstance().commandAction(menu);
            // The menu appears as a List; waiting for it keeps the loop below from reading the
            // previous screen.
            waitFor(() -> current() instanceof List);
            List list = (List) current();
            for (int i = 0; i < list.size(); i++) {
                if (list.getString(i).equals(label)) {
                    // Marking the entry as selected first lets the host read it as the choice when
                    // SELECT_COMMAND arrives.
                    list.setSelectedIndex(i, true);
                    // On the host's event thread, as the phone's select key does: from another thread
                    // the host may rebuild the menu while it reads the choice.
                    display().getDisplay().callSerially(() -> display().commandAction(List.SELECT_COMMAND, list));
                }
            }
        }
        // The check covers isShown as well as the class, because a screen of that class can
        // already be current before it is actually displayed.
        waitFor(() -> screen.isInstance(current()) && current().isShown());
    }

    static void key(char key) {
        // The char widens to int, so '1' sends key code 49, which is MIDP's code for the 1 key.
        display().keyPressed(key);
    }

    /**
     * What the program printed since the last call, once it has printed last and ended its line.
     */
    static String output(String last) {
        // Waiting for a trailing newline as well keeps a line that is still being printed out of
        // the result.
        waitFor(() -> out.toString().contains(last) && out.toString().endsWith("\n"));
        // ByteArrayOutputStream's own methods lock the same object, so a write cannot land between
        // toString and reset and be lost.
        synchronized (out) {
            String text = out.toString();
            out.reset();
            return text;
        }
    }

    /**
     * The lines that the current screen's paint draws.
     */
    static Vector drawn() {
        Vector lines = new Vector();
        // Records text instead of drawing it: colours and fills are discarded, so only the
        // drawString strings end up in the vector, in paint order.
        Graphics g = new Graphics() {
            public Font getFont() {
                // Returns a real default font, so a paint that asks for the font gets one.
                return Font.getDefaultFont();
            }

            public void setColor(int rgb) {
            }

            public void fillRect(int x, int y, int width, int height) {
            }

            public void drawString(String str, int x, int y, int anchor) {
                lines.addElement(str);
            }
        };
        try {
            // Each canvas of TestSms makes paint public.
            current().getClass().getMethod("paint", Graphics.class).invoke(current(), g);
        } catch (Exception e) {
            // A missing paint method, or an exception thrown inside paint, fails the test.
            throw new AssertionError(e);
        }
        return lines;
    }

    /**
     * What the current screen draws, once it draws line.
     */
    static Vector drawnOnceShows(String line) {
        // The screen is painted again on every poll, because the MIDlet's threads update its
        // lines; a final paint gives the lines that are returned.
        waitFor(() -> drawn().contains(line));
        return drawn();
    }

    static void waitFor(BooleanSupplier condition) {
        // Gives twenty seconds in all, checked every 20 ms; a condition that never holds ends the
        // test with "timed out".
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
