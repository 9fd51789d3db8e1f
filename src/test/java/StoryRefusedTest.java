/*
 * With storyState 1, meaning the trial has been played, starting the story raises the GameData
 * prompt for mode 0 instead of loading a fight. The test waits until that prompt holds the
 * display.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

// Leaves the prompt on the display, so it runs in a JVM of its own (surefire does not reuse forks)
public class StoryRefusedTest {

    @Test
    public void onceTheTrialIsPlayedTheStoryItemShowsPromptZeroAndLoadsNoFight() {
        GameData.storyState = 1;
        GameCanvas c = Harness.menu();
        Harness.startStory(c);
        assertTrue(GameData.active);
        assertEquals(0, c.gameData.message);
        assertFalse(c.busyLoading);
        Harness.waitFor(c.gameData);
    }
}
