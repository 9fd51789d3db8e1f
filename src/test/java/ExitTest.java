/*
 * Opens the menu with sound off and moves right four times to the last of the five items. Firing
 * that item means the current MIDlet is no longer start.
 */
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.microemu.MIDletBridge;

// Ends the MIDlet, so it runs in a JVM of its own (surefire does not reuse forks)
public class ExitTest {

    @Test
    public void theExitItemEndsTheMidlet() {
        GameCanvas c = Harness.menu();
        assertTrue(MIDletBridge.getCurrentMIDlet() instanceof start);
        for (int i = 0; i < 4; i++) {
            Harness.press(c, -4);
        }
        Harness.press(c, -5);
        assertFalse(MIDletBridge.getCurrentMIDlet() instanceof start);
    }
}
