import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Display;

import org.junit.Test;

public class LaunchTest {

    @Test
    public void theMidletShowsTheSplashThenTheSoundPromptWhichTheLeftSoftKeyLeaves() throws Exception {
        GameCanvas c = Harness.canvas();
        assertSame(start.instance.canvas, Display.getDisplay(start.instance).getCurrent());
        // The started MIDlet's own thread runs its canvas past the splash
        for (int i = 0; i < 100 && start.instance.canvas.screenState == -1; i++) {
            Thread.sleep(50);
        }
        assertEquals(-2, start.instance.canvas.screenState);

        Harness.frame(c);
        assertEquals(-1, c.screenState);
        Harness.until(c, -2, 30);
        Harness.frame(c);
        assertEquals(0xFFFFFF, Harness.pixel(120, 60));
        Harness.press(c, -6);
        assertEquals(0, c.screenState);
        Harness.until(c, 1, 60);
        assertTrue(c.banner != null);
    }
}
