import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class VersusTest {

    @Test
    public void aBoughtVersusPicksTwoDifferentCharactersFightsAtTheChosenDifficultyTalliesAndReturnsToTheSelectPanel() {
        GameCanvas c = Harness.menu();
        // Difficulty hard in the options
        for (int i = 0; i < 3; i++) {
            Harness.press(c, -4);
        }
        Harness.press(c, -5);
        Harness.frames(c, 4);
        Harness.press(c, -2);
        Harness.press(c, -3);
        Harness.press(c, -7);
        Harness.frames(c, 4);
        Harness.press(c, -3);
        Harness.press(c, -3);

        GameData.versusUnlocked = 1;
        Harness.press(c, -5);
        Harness.frames(c, 4);
        Harness.press(c, -4);
        assertEquals(1, c.leftMode);
        Harness.press(c, -5);
        assertEquals(0, c.rightMode);
        // The opponent skips the player's own character both ways
        Harness.press(c, -4);
        assertEquals(2, c.rightMode);
        Harness.press(c, -3);
        assertEquals(0, c.rightMode);
        Harness.press(c, -3);
        assertEquals(3, c.rightMode);
        Harness.press(c, -5);
        GameData.versusUnlocked = 0;
        Harness.until(c, 3, 10);
        Harness.until(c, 10, 20);
        Harness.press(c, -6);
        assertEquals(2, c.level);
        assertEquals(2, c.level2);
        assertEquals(1, AudioPlayer.track);

        Harness.timeUp(c, true);
        // The tally of the won round counted its energy into the total
        assertTrue(c.p1Base >= 68);
        assertEquals(2, c.screenState);
        Harness.timeUp(c, true);
        assertEquals(4, c.screenState);
        Harness.until(c, 1, 20);
        assertEquals(-240, c.slideOffset);
        assertEquals(0, c.fxY2);
        Harness.frames(c, 4);
        assertEquals(0, c.slideOffset);
    }
}
