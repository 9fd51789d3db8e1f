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
        Harness.press(c, -3);
        assertEquals(0, c.buttonFrame);
        for (int i = 0; i < 6; i++) {
            Harness.press(c, -4);
        }
        assertEquals(4, c.buttonFrame);
        assertTrue(c.menuRightPressed);
        Harness.frame(c);
        assertFalse(c.menuRightPressed);
        Harness.press(c, 52);
        assertEquals(3, c.buttonFrame);
    }

    @Test
    public void fireOpensTheHelpScreenWhichSlidesInAndTurnsThreePagesClamped() {
        GameCanvas c = Harness.menu();
        Harness.press(c, -4);
        Harness.press(c, -4);
        Harness.press(c, -5);
        assertEquals(3, c.fx2);
        Harness.frames(c, 4);
        assertEquals(-240, c.slideOffset);
        // The page marker line of the help screen
        assertEquals(0xFF00FF, Harness.pixel(230, 150));
        Harness.press(c, -1);
        assertEquals(0, c.creditsY);
        for (int i = 0; i < 3; i++) {
            Harness.press(c, -2);
        }
        assertEquals(2, c.creditsY);
        Harness.press(c, -1);
        assertEquals(1, c.creditsY);
        Harness.press(c, -7);
        Harness.frames(c, 4);
        assertEquals(0, c.fx2);
        assertEquals(0, c.slideOffset);
        assertEquals(-320, c.fxY3);
    }

    @Test
    public void optionsTurnTheSoundAtOnceCycleTheDifficultyAndCopyItIntoTheAiLevel() {
        GameCanvas c = Harness.menu();
        for (int i = 0; i < 3; i++) {
            Harness.press(c, -4);
        }
        Harness.press(c, -6);
        assertEquals(4, c.fx2);
        Harness.frames(c, 4);
        // The menu was reached with the sound off; the menu track starts at once when it is on
        assertNull(AudioPlayer.player);
        Harness.press(c, -4);
        assertEquals(0, c.choiceIndex);
        assertNotNull(AudioPlayer.player);
        Harness.press(c, -3);
        assertEquals(1, c.choiceIndex);
        assertNull(AudioPlayer.player);
        Harness.press(c, -2);
        assertEquals(1, c.optionsRow);
        Harness.press(c, -3);
        assertEquals(2, c.bannerY);
        Harness.press(c, -4);
        Harness.press(c, -4);
        assertEquals(1, c.bannerY);
        assertEquals(0, c.level);
        Harness.press(c, -7);
        assertEquals(1, c.level);
        assertEquals(0, c.fx2);
    }
}
