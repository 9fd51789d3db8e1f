/*
 * Keeps one static MIDP Player that loops background music. play and soundOn both go through open,
 * which always stops and closes any current player before building a new one, so two players never
 * exist at once. The off flag blocks open, but track survives soundOff, so soundOn can reopen the
 * last track. onHide and onShow only stop and restart the existing player without loading
 * anything.
 */
import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/**
 * Background music through javax.microedition.media. Track 0 is the menu, 1 the fight against
 * characters 0 and 3, 2 against character 2, 3 against character 1. One track plays at a time,
 * looped; nothing plays while the sound is off.
 */
public class AudioPlayer {

    static Player player;
    private static boolean off;
    // The last track asked for, so turning the sound on again can restart it
    static int track = -1;

    /**
     * An instance method that writes the static track, so every instance drives the same shared
     * player.
     */
    public void play(int track) {
        AudioPlayer.track = track;
        open();
    }

    public static void soundOn() {
        off = false;
        if (player == null && track >= 0) {
            open();
        }
    }

    public static void soundOff() {
        off = true;
        stop();
        release();
    }

    public static void stop() {
        if (player != null) {
            try {
                player.stop();
            } catch (Exception e) {
                System.out.println("stop e:" + e);
            }
        }
    }

    public static void release() {
        if (player != null) {
            player.close();
            player = null;
        }
    }

    // Pauses while the screen is hidden
    public static void onHide() {
        stop();
    }

    public static void onShow() {
        if (player != null) {
            try {
                player.start();
            } catch (Exception e) {
                System.out.println("start e:" + e);
            }
        }
    }

    private static void open() {
        stop();
        release();
        // Checked after the old player is closed, so with sound off a new track still silences the
        // previous one.
        if (off) {
            return;
        }
        // Without a sound device no player can be made, and the game goes on silently.
        try {
            // The resource name is built from the number, so track 2 loads /music2.mid.
            InputStream in = AudioPlayer.class.getResourceAsStream("/music" + track + ".mid");
            player = Manager.createPlayer(in, "audio/midi");
            player.realize();
            player.prefetch();
            // A loop count of -1 repeats the track with no end.
            player.setLoopCount(-1);
            player.start();
        } catch (Exception e) {
            System.out.println("play e:" + e);
            // Nulls player after a failed build, so onShow does nothing and a later soundOn tries
            // open again.
            release();
        }
    }
}
