/**
 * Direction keys held down: keyPressed sets them and keyReleased clears them.
 */
public class KeyFlags {

    /**
     * Static: every canvas in the JVM shares these same three flags.
     */
    public static boolean left;
    public static boolean right;
    public static boolean down;
}
