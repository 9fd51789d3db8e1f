/*
 * Follows the shared AudioPlayer through a story start with sound on. The menu track plays, and
 * the player is gone through states 3 and 10. The fight's left soft key loads track 1. hideNotify
 * and showNotify move that same player between PREFETCHED and STARTED.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import javax.microedition.media.Player;

import org.junit.Test;

public class MusicTest {

    @Test
    public void theMenuTrackStopsBeforeAFightLoadsTheOpponentsTrackPlaysAndPausesWhileHidden() {
        GameCanvas c = Harness.canvas();
        Harness.until(c, -2, 30);
        Harness.press(c, -6);
        assertEquals(0, AudioPlayer.track);
        assertNotNull(AudioPlayer.player);
        Harness.until(c, 1, 60);
        Harness.ready(c);
        Harness.startStory(c);
        Harness.until(c, 3, 10);
        assertNull(AudioPlayer.player);
        Harness.until(c, 10, 20);
        assertNull(AudioPlayer.player);
        Harness.press(c, -6);
        assertEquals(1, AudioPlayer.track);
        assertEquals(Player.STARTED, AudioPlayer.player.getState());
        c.hideNotify();
        assertEquals(Player.PREFETCHED, AudioPlayer.player.getState());
        c.showNotify();
        assertEquals(Player.STARTED, AudioPlayer.player.getState());
    }
}
