/*
 * Keeps the single MIDlet in a static field that tests and GameData use to reach the display.
 * startApp builds the canvas only once, so a resume shows the same game, and exit closes the music
 * before telling the host it is done.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet the host starts. It shows one GameCanvas, whose constructor starts the game thread.
 */
public class start extends MIDlet {

    public static start instance;
    public GameCanvas canvas;

    public start() {
        instance = this;
    }

    protected void startApp() {
        if (canvas == null) {
            canvas = new GameCanvas();
        }
        Display.getDisplay(this).setCurrent(canvas);
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
        AudioPlayer.stop();
        AudioPlayer.release();
    }

    public void exit() {
        destroyApp(true);
        notifyDestroyed();
    }
}
