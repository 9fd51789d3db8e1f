/*
 * From a fight, the left soft key opens the pause menu, up wraps to its last row, and fire on that
 * row ends the MIDlet.
 */
import static org.junit.Assert.assertFalse;

import org.junit.Test;
import org.microemu.MIDletBridge;

// Ends the MIDlet, so it runs in a JVM of its own (surefire does not reuse forks)
public class PauseExitTest {

    @Test
    public void theExitRowOfThePauseMenuEndsTheMidlet() {
        GameCanvas c = Harness.fight(0, 2);
        Harness.press(c, -6);
        Harness.press(c, -1);
        Harness.press(c, -5);
        assertFalse(MIDletBridge.getCurrentMIDlet() instanceof start);
    }
}
