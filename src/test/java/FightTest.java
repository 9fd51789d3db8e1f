/*
 * Drives versus fights built by Harness.fight and checks how the left fighter answers keys by
 * reading GameCanvas fields directly: action codes, positions, power, energy, the round clock and
 * the curtain. Between frames, tests often overwrite those fields to force a situation, such as an
 * attacking opponent or an exact power value, instead of playing it out.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class FightTest {

    private static void twice(GameCanvas c, int key) {
        Harness.press(c, key);
        Harness.press(c, key);
    }

    @Test
    public void theFightKeysWalkCrouchJumpAttackAndGuard() {
        GameCanvas c = Harness.fight(0, 2);
        // The distance from stageX is compared before and after, so a shift in stageX alone does
        // not count as a walk.
        int x = c.leftX - c.stageX;
        // Key -4 alone starts action 3, and one painted frame moves the fighter right.
        c.keyPressed(-4);
        assertEquals(3, c.leftAction);
        Harness.frame(c);
        assertTrue(c.leftX - c.stageX > x);
        c.keyReleased(-4);
        Harness.frame(c);
        // Away from an attacking opponent is a guard, else a walk back
        c.rightAction = 4;
        c.keyPressed(52);
        assertEquals(11, c.leftAction);
        c.keyReleased(52);
        c.leftAction = 0;
        c.rightAction = 0;
        c.keyPressed(52);
        assertEquals(3, c.leftAction);
        assertTrue(c.leftMovingLeft);
        c.keyReleased(52);
        c.leftAction = 0;
        // Fire with nothing held gives action 4.
        Harness.press(c, -5);
        assertEquals(4, c.leftAction);
        c.leftAction = 0;
        // Holding 56 gives action 1, and 53 pressed while 56 is held gives 5, so the held key
        // changes what 53 does.
        c.keyPressed(56);
        assertEquals(1, c.leftAction);
        Harness.press(c, 53);
        assertEquals(5, c.leftAction);
        c.keyReleased(56);
        c.leftAction = 0;
        // Key 50 gives action 2 with no sideways movement, while 51 gives action 2 moving right.
        Harness.press(c, 50);
        assertEquals(2, c.leftAction);
        assertFalse(c.leftMovingRight || c.leftMovingLeft);
        Harness.frames(c, 2);
        // Two frames into action 2, fire gives action 6 instead of 4.
        Harness.press(c, -5);
        assertEquals(6, c.leftAction);
        c.leftAction = 0;
        Harness.press(c, 51);
        assertEquals(2, c.leftAction);
        assertTrue(c.leftMovingRight);
    }

    @Test
    public void specialsCostPowerAndTheSuperNeedsExactly68() {
        GameCanvas c = Harness.fight(1, 0);
        // Character 1 charges while * is held
        c.keyPressed(42);
        assertEquals(23, c.leftAction);
        Harness.frames(c, 5);
        assertTrue(c.p1Power > 0);
        c.keyReleased(42);
        assertEquals(0, c.leftAction);
        // With power 5 the double press of 55 is refused. With 40 it starts action 15, subtracts
        // specialCosts[0][0] and launches a fireball.
        c.p1Power = 5;
        twice(c, 55);
        assertEquals(0, c.leftAction);
        c.p1Power = 40;
        twice(c, 55);
        assertEquals(15, c.leftAction);
        assertEquals(40 - c.specialCosts[0][0], c.p1Power);
        assertTrue(c.leftFireballActive);
        // One fireball at a time
        c.leftAction = 0;
        twice(c, 55);
        assertEquals(0, c.leftAction);
        int x = c.leftFireballX;
        Harness.frame(c);
        assertTrue(c.leftFireballX != x);
        c.leftAction = 0;
        // Power 67 is refused and exactly 68 is accepted. The super then empties the power and
        // counts itself in superCount.
        c.p1Power = 67;
        twice(c, 35);
        assertEquals(0, c.leftAction);
        c.p1Power = 68;
        twice(c, 35);
        assertEquals(25, c.leftAction);
        assertEquals(0, c.p1Power);
        assertEquals(1, c.superCount);
    }

    @Test
    public void aHitInReachTakesEnergyAndShowsASparkAndAHeldBackKeyGuardsALaterAttack() {
        GameCanvas c = Harness.fight(0, 2);
        // The computer may guard, so the attack is tried again until it lands
        for (int i = 0; i < 20 && c.p2Energy == 68; i++) {
            c.rightX = c.leftX + 24;
            c.rightAction = 0;
            c.leftAction = 4;
            c.leftSprite.frame = 0;
            Harness.frame(c);
        }
        assertTrue(c.p2Energy < 68);
        assertTrue(c.rightHitSpark);
        c.leftAction = 0;
        // leftAction is left at 0 while 52 is held, so reaching 11 shows the canvas itself
        // switching to the guard within 500 frames.
        c.keyPressed(52);
        for (int i = 0; i < 500 && c.leftAction != 11; i++) {
            Harness.frame(c);
        }
        assertEquals(11, c.leftAction);
    }

    @Test
    public void theClockCountsFromTheCurtainAndTimeUpEndsTheRoundByEnergy() {
        GameCanvas c = Harness.fight(0, 2);
        // startTime is moved back instead of waiting, so one frame reads 5 elapsed seconds.
        c.startTime -= 5000;
        Harness.frame(c);
        assertEquals(5, c.elapsedSeconds);
        // While the curtain closes the clock is frozen: 10 more seconds taken off startTime still
        // read 5.
        c.curtainClosing = true;
        c.startTime -= 10000;
        Harness.frame(c);
        assertEquals(5, c.elapsedSeconds);
        c.curtainClosing = false;
        // The lower p2Energy makes the right side lose at time-up, and the power set here must be
        // cleared when the next round starts.
        c.p2Energy = 30;
        c.p1Power = 40;
        c.p2Power = 40;
        c.startTime -= 60000;
        // Screen 6 follows time-up, and screen 2 is the next round, with energy refilled to 68.
        Harness.until(c, 6, 40);
        assertTrue(c.timeUp);
        assertTrue(c.p2Lost);
        Harness.until(c, 2, 200);
        assertEquals(1, c.p1Wins);
        assertTrue(c.curtainClosing);
        assertEquals(68, c.p2Energy);
        // Each round starts with no power on either side
        assertEquals(0, c.p1Power);
        assertEquals(0, c.p2Power);
    }

    @Test
    public void theComputerOpponentFightsAndWinsRoundsUntilTheMatchEnds() {
        for (int opponent = 0; opponent < 4; opponent++) {
            // The player is character 1 when the opponent is 0 and character 0 otherwise, so the
            // two always differ.
            GameCanvas c = Harness.fight(opponent == 0 ? 1 : 0, opponent);
            // No keys are pressed, so the computer wins the round: screen 5 comes with p1Energy 0.
            Harness.until(c, 5, 2000);
            assertEquals(0, c.p1Energy);
            Harness.until(c, 6, 100);
            Harness.until(c, 2, 40);
            assertEquals(1, c.p2Wins);
            assertEquals(1, c.round);
            assertTrue(c.curtainClosing);
            // Screen 4, reached later in the match, shows p2Wins cleared to 0.
            Harness.until(c, 4, 2500);
            assertEquals(0, c.p2Wins);
        }
    }

    @Test
    public void thePracticeScreenActsWithoutPowerAndTheLeftSoftKeyStartsAFreshRoundWithNoPower() {
        GameCanvas c = Harness.menu();
        Harness.startStory(c);
        // Story mode passes through screen 10, the practice screen, where fire attacks at once.
        Harness.until(c, 10, 60);
        Harness.frame(c);
        Harness.press(c, -5);
        assertEquals(4, c.leftAction);
        Harness.frames(c, 5);
        assertEquals(0, c.leftAction);
        // The special starts here without any power, and the power reads 72 one frame later.
        twice(c, 55);
        assertEquals(15, c.leftAction);
        Harness.frame(c);
        assertEquals(72, c.p1Power);
        // The left soft key leaves practice for screen 2, with fighters reset to x 64 and 176,
        // leftY 310, action 0 and no power.
        Harness.press(c, -6);
        assertEquals(2, c.screenState);
        assertEquals(310, c.leftY);
        assertEquals(64, c.leftX);
        assertEquals(176, c.rightX);
        assertEquals(0, c.leftAction);
        assertEquals(0, c.p1Power);
    }
}
