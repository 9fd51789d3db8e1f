/*
 * showMessage records the mode and sets active before taking the display. The only key handler
 * clears active and ends the MIDlet, whatever key arrives.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Stand-in for the purchase/unlock screen the game sold its modes through. There is no billing
 * service here: it always answers unpaid. showMessage(n) takes the display with a plain screen
 * saying that mode n (0 story, 1 versus) is not bought, and any key answers "not bought" and
 * ends the game. Only a test's own call may set a paid value: versusUnlocked 1, storyState 2.
 */
public class GameData extends Canvas {

    // True while this screen has the display
    public static boolean active;
    // 0 until the story trial round has been played, then 1: story is not bought; 2: bought
    public static int storyState;
    // 0: versus is not bought
    public static int versusUnlocked;
    public static int trackId;
    public static boolean soundOn;

    int message;

    public GameData() {
        setFullScreenMode(true);
    }

    // A real service would be told which item the next prompt offers; this stand-in has none.
    public static void play(int id) {
    }

    public void showMessage(int n) {
        message = n;
        active = true;
        Display.getDisplay(start.instance).setCurrent(this);
    }

    protected void paint(Graphics g) {
        g.setClip(0, 0, getWidth(), getHeight());
        g.setColor(0);
        g.fillRect(0, 0, getWidth(), getHeight());
        g.setColor(0xFFFFFF);
        g.setFont(Font.getFont(0, 0, 8));
        // "Story mode is not bought" / "Versus mode is not bought", then "press any key to exit"
        g.drawString(message == 0 ? "\u5267\u60c5\u6a21\u5f0f\u672a\u8d2d\u4e70" : "\u5bf9\u6218\u6a21\u5f0f\u672a\u8d2d\u4e70", 20, 140, 0);
        g.drawString("\u6309\u4efb\u610f\u952e\u9000\u51fa", 20, 170, 0);
    }

    protected void keyPressed(int keyCode) {
        active = false;
        start.instance.exit();
    }
}
