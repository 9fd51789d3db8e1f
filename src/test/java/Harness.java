/*
 * Gives every test the same way into the game. A static block boots the emulator and the start
 * MIDlet once per JVM. Keys are sent as a press followed by a release. Navigation helpers chain
 * menu, story and fight setup to return a canvas already on a given screen state. until and
 * waitFor bound their loops and throw AssertionError, so a stuck screen fails the test instead of
 * hanging it.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;

import org.microemu.app.Headless;

/**
 * Starts the MIDlet once in MicroEmulator's headless runner, then drives fresh GameCanvas
 * instances frame by frame: each frame is painted through GameCanvas.paint into an off-screen
 * image. A fresh canvas is not the one on the display, so its own thread paints nothing.
 */
final class Harness {

    static {
        // Runs before Harness is first used, so start.instance exists by the time waitFor and the
        // stub prompts need it.
        Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "start"});
    }

    /**
     * 240 by 320, the size the tests' pixel positions assume.
     */
    static final Image screen = Image.createImage(240, 320);

    private Harness() {
    }

    static GameCanvas canvas() {
        return new GameCanvas();
    }

    static void frame(GameCanvas c) {
        // Calling paint directly advances the canvas by one step with no timer, so tests count
        // frames exactly.
        c.paint(screen.getGraphics());
    }

    static void frames(GameCanvas c, int n) {
        for (int i = 0; i < n; i++) {
            frame(c);
        }
    }

    // Paints frames until the screen state is reached; fails after max frames.
    static void until(GameCanvas c, int state, int max) {
        for (int i = 0; i < max && c.screenState != state; i++) {
            frame(c);
        }
        if (c.screenState != state) {
            throw new AssertionError("screen state " + c.screenState + ", not " + state);
        }
    }

    // The display changes screens on its own thread
    static void waitFor(Displayable shown) {
        Display display = Display.getDisplay(start.instance);
        // Polls up to 100 times at 20 ms, about two seconds, before failing.
        for (int i = 0; i < 100 && display.getCurrent() != shown; i++) {
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        if (display.getCurrent() != shown) {
            throw new AssertionError("shown: " + display.getCurrent());
        }
    }

    static void press(GameCanvas c, int key) {
        c.keyPressed(key);
        c.keyReleased(key);
    }

    static int pixel(int x, int y) {
        int[] rgb = new int[1];
        screen.getRGB(rgb, 0, 1, x, y, 1, 1);
        // Masks off alpha so callers compare plain 0xRRGGBB values.
        return rgb[0] & 0xFFFFFF;
    }

    // A fresh game past the splash and the sound prompt (sound off), with the menu ready for keys
    static GameCanvas menu() {
        GameCanvas c = canvas();
        // State -2 is the sound prompt. The right soft key answers it with sound off, and state 1
        // is the menu.
        until(c, -2, 30);
        press(c, -7);
        until(c, 1, 60);
        ready(c);
        return c;
    }

    // Paints until the menu's button row is open and takes keys
    static void ready(GameCanvas c) {
        // menuTicks must pass 35 before the menu takes keys.
        while (c.menuTicks <= 35) {
            frame(c);
        }
    }

    // From the main menu: opens the story panel and starts the story
    static void startStory(GameCanvas c) {
        // Fire opens the story panel, four frames let it slide in, and a second fire starts the
        // story.
        press(c, -5);
        frames(c, 4);
        press(c, -5);
    }

    // A versus fight (bought by the test's own call) between two characters, past the curtain
    static GameCanvas fight(int player, int opponent) {
        GameCanvas c = menu();
        // Set only across the presses that check it and cleared before the fight, so other tests
        // still see versus unbought.
        GameData.versusUnlocked = 1;
        // Right then fire opens the versus panel. Right cycles each side's character until it
        // matches, and fire confirms it.
        press(c, -4);
        press(c, -5);
        while (c.leftCharacter != player) {
            press(c, -4);
        }
        press(c, -5);
        while (c.rightCharacter != opponent) {
            press(c, -4);
        }
        press(c, -5);
        GameData.versusUnlocked = 0;
        until(c, 10, 60);
        press(c, -6);
        // A limit of 1 checks that the left soft key on practice screen 10 reaches fight state 2
        // within at most one painted frame.
        until(c, 2, 1);
        while (c.curtainClosing) {
            frame(c);
        }
        return c;
    }

    // The story from the menu to its first fight, past the practice screen and the curtain
    static GameCanvas story() {
        GameCanvas c = menu();
        startStory(c);
        until(c, 10, 60);
        press(c, -6);
        while (c.curtainClosing) {
            frame(c);
        }
        return c;
    }

    // Past the curtain, ends the round by time-up, won by the side with more energy, and paints up
    // to the next screen
    static void timeUp(GameCanvas c, boolean playerWins) {
        while (c.curtainClosing) {
            frame(c);
        }
        if (playerWins) {
            c.p2Energy = 10;
        } else {
            c.p1Energy = 10;
        }
        // Pushing startTime back 61 seconds runs the clock out in one frame, and the side left at
        // 10 energy loses.
        c.startTime -= 61000;
        until(c, 6, 300);
        // After time-up, paints up to 100 more frames unless a purchase prompt has taken over, as
        // it does after the story trial round.
        for (int i = 0; i < 100 && c.screenState == 6 && !GameData.active; i++) {
            frame(c);
        }
    }
}
