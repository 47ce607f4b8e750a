/*
 * Picks random characters from the GSM 7-bit basic character set, so a text built from them fits
 * the 7-bit SMS encoding; because the generator is shared and seeded, every run draws the same
 * sequence.
 */
import java.util.Random;

/**
 * Characters of the GSM 03.38 7-bit default alphabet, for texts that fit the 7-bit encoding.
 */
public class GsmText {
    /**
     * The basic character set in code order, 0x00 to 0x7F, without the escape code 0x1B.
     */
    private static final String GSM_CHARS =
        "@\u00A3$\u00A5\u00E8\u00E9\u00F9\u00EC\u00F2\u00C7\n\u00D8\u00F8\r\u00C5\u00E5"
        + "\u0394_\u03A6\u0393\u039B\u03A9\u03A0\u03A8\u03A3\u0398\u039E\u00C6\u00E6\u00DF\u00C9"
        + " !\"#\u00A4%&'()*+,-./0123456789:;<=>?"
        + "\u00A1ABCDEFGHIJKLMNOPQRSTUVWXYZ\u00C4\u00D6\u00D1\u00DC\u00A7"
        + "\u00BFabcdefghijklmnopqrstuvwxyz\u00E4\u00F6\u00F1\u00FC\u00E0";

    /**
     * Fixed seed, so the random texts repeat on every run.
     */
    private static Random random = new Random(1);

    public static char getRandomGsmChar() {
        // Each character of the table is equally likely, since nextInt returns an index from 0 to
        // length minus one.
        return GSM_CHARS.charAt(random.nextInt(GSM_CHARS.length()));
    }
}
