/*
 * Plays the bought story using time-up rounds only. Each match is two rounds ending on dialogue
 * screen 9, where dialogIndex tells a win from a loss. Winning goes through opponents 3, 2 and 1
 * with tracks 1, 2 and 3 to ending screen 11. Losing returns through screen 4 to the menu.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class StoryTest {

    // Two rounds won or lost by time-up, up to the dialogue
    private static void match(GameCanvas c, boolean playerWins) {
        for (int round = 0; round < 2; round++) {
            Harness.timeUp(c, playerWins);
        }
        assertEquals(9, c.screenState);
        assertEquals(playerWins ? 1 : 2, c.dialogIndex);
    }

    // Beats the current opponent; returns at the next fight, or at the ending
    private static void beat(GameCanvas c) {
        match(c, true);
        // Screen 2 is the next fight and 11 the ending, and the loop stops at whichever comes
        // first.
        for (int i = 0; i < 200 && c.screenState != 2 && c.screenState != 11; i++) {
            Harness.frame(c);
        }
    }

    @Test
    public void theStoryBeatsThreeOpponentsEachWithItsTrackThenShowsTheEndingAndReturnsToTheMenu() {
        // Story bought, by the test's own call
        GameData.storyState = 2;
        GameCanvas c = Harness.story();
        assertEquals(3, c.rightCharacter);
        assertEquals(1, AudioPlayer.track);
        beat(c);
        assertEquals(2, c.screenState);
        assertEquals(2, c.rightCharacter);
        assertEquals(2, AudioPlayer.track);
        // round restarts at 0 for each new opponent.
        assertEquals(0, c.round);
        beat(c);
        assertEquals(1, c.rightCharacter);
        assertEquals(3, AudioPlayer.track);
        beat(c);
        assertEquals(11, c.screenState);
        Harness.frames(c, 3);
        // Three frames into the ending creditsY is 3, and the left soft key then returns to the
        // menu with track 0.
        assertEquals(3, c.creditsY);
        Harness.press(c, -6);
        Harness.until(c, 1, 20);
        assertEquals(0, AudioPlayer.track);
        assertEquals(0, c.creditsY);
    }

    @Test
    public void losingAStoryMatchShowsTheLossDialogueAndReturnsToTheMenu() {
        // Story bought, by the test's own call
        GameData.storyState = 2;
        GameCanvas c = Harness.story();
        match(c, false);
        Harness.until(c, 4, 40);
        Harness.until(c, 1, 20);
        assertEquals(0, AudioPlayer.track);
        assertEquals(0, c.p2Wins);
    }
}
