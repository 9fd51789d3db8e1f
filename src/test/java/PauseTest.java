/*
 * Checks pause screen 7, which the left soft key opens from a fight. Its rows move with -1 and -2
 * and wrap both ways: up from 0 gives 3, and three downs from 3 give 2. The right soft key
 * resumes.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class PauseTest {

    @Test
    public void thePauseMenuFreezesTheFightTurnsSoundAndResumesWithoutThePausedTimeOrReleasedKeys() throws Exception {
        GameCanvas c = Harness.fight(0, 2);
        c.keyPressed(-4);
        Harness.frame(c);
        long seconds = c.elapsedSeconds;
        Harness.press(c, -6);
        assertEquals(7, c.screenState);
        // The key is released while paused, and resuming must not keep the walk going: leftAction
        // is 0 afterwards.
        c.keyReleased(-4);
        int x = c.leftX - c.stageX;
        Harness.frames(c, 3);
        // More than a second of real time passes while paused, and the clock must not count it
        // after resume.
        Thread.sleep(1100);
        Harness.frame(c);
        assertEquals(x, c.leftX - c.stageX);
        Harness.press(c, -1);
        assertEquals(3, c.pauseIndex);
        Harness.press(c, -2);
        Harness.press(c, -2);
        Harness.press(c, -2);
        assertEquals(2, c.pauseIndex);
        // Row 2 is sound, flipped by each left press.
        Harness.press(c, -3);
        assertEquals(0, c.soundSetting);
        Harness.press(c, -3);
        assertEquals(1, c.soundSetting);
        assertNull(AudioPlayer.player);
        Harness.press(c, -7);
        assertEquals(2, c.screenState);
        assertEquals(0, c.leftAction);
        Harness.frame(c);
        assertEquals(seconds, c.elapsedSeconds);
    }

    @Test
    public void theMainMenuRowStopsTheMusicAndLoadsTheMenu() {
        GameCanvas c = Harness.fight(0, 2);
        AudioPlayer.soundOn();
        Harness.press(c, -6);
        // Row 1 leaves for screen 4 with the player closed, and the menu then loads track 0.
        Harness.press(c, -2);
        Harness.press(c, -5);
        assertEquals(4, c.screenState);
        assertNull(AudioPlayer.player);
        Harness.until(c, 1, 20);
        assertEquals(0, AudioPlayer.track);
        assertEquals(0, c.menuScreen);
        // Restores the sound-off flag that Harness.menu's prompt answer set.
        AudioPlayer.soundOff();
    }

    @Test
    public void hidingTheScreenPausesAFightButNotBehindTheCurtain() {
        GameCanvas c = Harness.fight(0, 2);
        // hideNotify leaves the state alone while the curtain closes. Otherwise it opens the pause
        // menu at row 0.
        c.curtainClosing = true;
        c.hideNotify();
        assertEquals(2, c.screenState);
        c.curtainClosing = false;
        c.hideNotify();
        assertEquals(7, c.screenState);
        assertEquals(0, c.pauseIndex);
    }
}
