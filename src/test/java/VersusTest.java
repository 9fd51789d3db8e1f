/*
 * Sets difficulty to hard, then buys versus only for the select panel, picks characters 1 and 3,
 * and wins two time-up rounds. It checks that the opponent cycle skips the player's character,
 * that aiLevel copies difficulty, the round tally, and the return to the versus panel.
 */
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
        // Two lefts from the options item reach item 1, versus.
        Harness.press(c, -3);
        Harness.press(c, -3);

        GameData.versusUnlocked = 1;
        Harness.press(c, -5);
        Harness.frames(c, 4);
        Harness.press(c, -4);
        assertEquals(1, c.leftCharacter);
        Harness.press(c, -5);
        assertEquals(0, c.rightCharacter);
        // The opponent skips the player's own character both ways
        Harness.press(c, -4);
        // With the player on 1, right from 0 jumps to 2, left from 2 skips back to 0, and left
        // from 0 wraps to 3.
        assertEquals(2, c.rightCharacter);
        Harness.press(c, -3);
        assertEquals(0, c.rightCharacter);
        Harness.press(c, -3);
        assertEquals(3, c.rightCharacter);
        Harness.press(c, -5);
        GameData.versusUnlocked = 0;
        Harness.until(c, 3, 10);
        Harness.until(c, 10, 20);
        Harness.press(c, -6);
        // Hard was difficulty 2 and aiLevel takes it, and gameMode 2 marks this fight as versus.
        assertEquals(2, c.aiLevel);
        assertEquals(2, c.gameMode);
        assertEquals(1, AudioPlayer.track);

        Harness.timeUp(c, true);
        // The tally of the won round counted its energy into the total
        assertTrue(c.totalScore >= 68);
        assertEquals(2, c.screenState);
        Harness.timeUp(c, true);
        assertEquals(4, c.screenState);
        Harness.until(c, 1, 20);
        // The menu comes back showing the versus panel, slid 240 left, and four frames bring the
        // slide back to 0.
        assertEquals(-240, c.slideOffset);
        assertEquals(0, c.versusPanelY);
        Harness.frames(c, 4);
        assertEquals(0, c.slideOffset);
    }
}
