/*
 * Without versusUnlocked, firing item 1 still opens the versus panel. The right soft key, the way
 * back, then brings up GameData's mode-1 prompt while menuScreen stays 2, and a key on that prompt
 * ends the MIDlet.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.microemu.MIDletBridge;

// Ends the MIDlet, so it runs in a JVM of its own (surefire does not reuse forks)
public class VersusUnpaidTest {

    @Test
    public void unpaidVersusAnswersEvenTheBackKeyWithPromptOneAndAKeyOnItEndsTheMidlet() {
        GameCanvas c = Harness.menu();
        Harness.press(c, -4);
        Harness.press(c, -5);
        assertEquals(2, c.menuScreen);
        Harness.frames(c, 4);
        Harness.press(c, -7);
        assertTrue(GameData.active);
        assertEquals(1, c.gameData.message);
        assertEquals(2, c.menuScreen);
        Harness.waitFor(c.gameData);
        c.gameData.keyPressed(-5);
        assertFalse(MIDletBridge.getCurrentMIDlet() instanceof start);
    }
}
