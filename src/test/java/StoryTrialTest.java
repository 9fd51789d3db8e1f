/*
 * With storyState 0, losing the first story round by time-up sets storyState to 1 and shows the
 * unbought-story prompt. A key on that prompt ends the MIDlet, so the trial allows one round.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.microemu.MIDletBridge;

// Ends the MIDlet, so it runs in a JVM of its own (surefire does not reuse forks)
public class StoryTrialTest {

    @Test
    public void theFirstStoryRoundEndsOnPromptZeroAndAKeyOnItEndsTheMidlet() {
        GameData.storyState = 0;
        GameCanvas c = Harness.story();
        Harness.timeUp(c, false);
        assertTrue(GameData.active);
        assertEquals(0, c.gameData.message);
        assertEquals(1, GameData.storyState);
        Harness.waitFor(c.gameData);
        c.gameData.keyPressed(-5);
        assertFalse(MIDletBridge.getCurrentMIDlet() instanceof start);
    }
}
