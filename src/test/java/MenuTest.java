/*
 * Drives the menu of a canvas from Harness.menu through its items and sub-screens by key code,
 * checking menuIndex, menuScreen, slide offsets and pixels. Keys -3 and 52 move left, -4 moves
 * right, -5 fires, -1 and -2 move up and down, and the soft keys -6 and -7 open or leave a screen.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class MenuTest {

    @Test
    public void rightAndLeftMoveThroughTheFiveItemsClampedAtBothEnds() {
        GameCanvas c = Harness.menu();
        // Left at index 0 stays at 0, and six rights stop at 4.
        Harness.press(c, -3);
        assertEquals(0, c.menuIndex);
        for (int i = 0; i < 6; i++) {
            Harness.press(c, -4);
        }
        assertEquals(4, c.menuIndex);
        // The pressed flag lasts until the next painted frame clears it.
        assertTrue(c.menuRightPressed);
        Harness.frame(c);
        assertFalse(c.menuRightPressed);
        Harness.press(c, 52);
        assertEquals(3, c.menuIndex);
    }

    @Test
    public void fireOpensTheHelpScreenWhichSlidesInAndTurnsThreePagesClamped() {
        GameCanvas c = Harness.menu();
        // Item 2 is help: it sets menuScreen 3, and four frames slide the menu 240 pixels left.
        Harness.press(c, -4);
        Harness.press(c, -4);
        Harness.press(c, -5);
        assertEquals(3, c.menuScreen);
        Harness.frames(c, 4);
        assertEquals(-240, c.slideOffset);
        // The page marker line of the help screen
        assertEquals(0xFF00FF, Harness.pixel(230, 150));
        Harness.press(c, -1);
        // Pages are counted in creditsY from 0 to 2. Up at 0 and a third down both stay in range.
        assertEquals(0, c.creditsY);
        for (int i = 0; i < 3; i++) {
            Harness.press(c, -2);
        }
        assertEquals(2, c.creditsY);
        Harness.press(c, -1);
        assertEquals(1, c.creditsY);
        // After the right soft key and four frames, the menu is back at offset 0 with the help
        // panel parked 320 above.
        Harness.press(c, -7);
        Harness.frames(c, 4);
        assertEquals(0, c.menuScreen);
        assertEquals(0, c.slideOffset);
        assertEquals(-320, c.helpPanelY);
    }

    @Test
    public void optionsTurnTheSoundAtOnceCycleTheDifficultyAndCopyItIntoTheAiLevel() {
        GameCanvas c = Harness.menu();
        for (int i = 0; i < 3; i++) {
            Harness.press(c, -4);
        }
        // Item 3 opens options, here with the left soft key.
        Harness.press(c, -6);
        assertEquals(4, c.menuScreen);
        Harness.frames(c, 4);
        // The menu was reached with the sound off; the menu track starts at once when it is on
        assertNull(AudioPlayer.player);
        // Row 0 is sound. Right sets 0 and starts the player at once, and left sets 1 and drops
        // the player.
        Harness.press(c, -4);
        assertEquals(0, c.soundSetting);
        assertNotNull(AudioPlayer.player);
        Harness.press(c, -3);
        assertEquals(1, c.soundSetting);
        assertNull(AudioPlayer.player);
        // Row 1 is difficulty. Left takes it to 2, and two rights from 2 give 1, so the value
        // cycles instead of stopping at an end.
        Harness.press(c, -2);
        assertEquals(1, c.optionsRow);
        Harness.press(c, -3);
        assertEquals(2, c.difficulty);
        Harness.press(c, -4);
        Harness.press(c, -4);
        assertEquals(1, c.difficulty);
        // aiLevel keeps its old value until the right soft key leaves options and copies
        // difficulty into it.
        assertEquals(0, c.aiLevel);
        Harness.press(c, -7);
        assertEquals(1, c.aiLevel);
        assertEquals(0, c.menuScreen);
    }
}
