/*
 * Checks startup on two canvases: the one the booted MIDlet runs on its own thread, and a fresh
 * one painted by hand. Both go from splash -1 to prompt -2. At the prompt the left soft key starts
 * track 0 with sound on, and the right soft key leaves the player null.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class LaunchTest {

    @Test
    public void theMidletShowsTheSplashThenTheSoundPromptWhoseLeftSoftKeyStartsTheMenuTrack() throws Exception {
        GameCanvas c = Harness.canvas();
        Harness.waitFor(start.instance.canvas);
        // The started MIDlet's own thread runs its canvas past the splash
        for (int i = 0; i < 100 && start.instance.canvas.screenState == -1; i++) {
            Thread.sleep(50);
        }
        assertEquals(-2, start.instance.canvas.screenState);

        Harness.frame(c);
        assertEquals(-1, c.screenState);
        Harness.until(c, -2, 30);
        // By the prompt the splash logo image has been dropped.
        assertNull(c.logo1);
        Harness.frame(c);
        // The white check at (120, 60) is on the prompt screen painted one frame later.
        assertEquals(0xFFFFFF, Harness.pixel(120, 60));
        Harness.press(c, -6);
        assertEquals(0, c.screenState);
        assertEquals(0, c.soundSetting);
        assertEquals(0, AudioPlayer.track);
        assertNotNull(AudioPlayer.player);
        // The intro bands, then the banner drops and the button row opens
        Harness.until(c, 1, 60);
        int y = c.slideY;
        Harness.frames(c, 3);
        assertTrue(c.slideY > y);
        Harness.frames(c, 30);
        assertTrue(c.bannerDropped);
        // Three plus thirty frames into state 1, menuTicks is exactly 40.
        assertEquals(40, c.menuTicks);
    }

    @Test
    public void theRightSoftKeyAtThePromptTurnsTheSoundOff() {
        GameCanvas c = Harness.canvas();
        Harness.until(c, -2, 30);
        Harness.press(c, -7);
        assertEquals(0, c.screenState);
        assertEquals(1, c.soundSetting);
        assertNull(AudioPlayer.player);
        // AudioPlayer's off flag is static, so it is turned back on here for later tests in this
        // JVM.
        AudioPlayer.soundOn();
    }
}
