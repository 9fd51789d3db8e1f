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
        int x = c.leftX - c.lastKey;
        c.keyPressed(-4);
        assertEquals(3, c.mode);
        Harness.frame(c);
        assertTrue(c.leftX - c.lastKey > x);
        c.keyReleased(-4);
        Harness.frame(c);
        // Away from an attacking opponent is a guard, else a walk back
        c.state = 4;
        c.keyPressed(52);
        assertEquals(11, c.mode);
        c.keyReleased(52);
        c.mode = 0;
        c.state = 0;
        c.keyPressed(52);
        assertEquals(3, c.mode);
        assertTrue(c.movingLeft2);
        c.keyReleased(52);
        c.mode = 0;
        Harness.press(c, -5);
        assertEquals(4, c.mode);
        c.mode = 0;
        c.keyPressed(56);
        assertEquals(1, c.mode);
        Harness.press(c, 53);
        assertEquals(5, c.mode);
        c.keyReleased(56);
        c.mode = 0;
        Harness.press(c, 50);
        assertEquals(2, c.mode);
        assertFalse(c.movingRight2 || c.movingLeft2);
        Harness.frames(c, 2);
        Harness.press(c, -5);
        assertEquals(6, c.mode);
        c.mode = 0;
        Harness.press(c, 51);
        assertEquals(2, c.mode);
        assertTrue(c.movingRight2);
    }

    @Test
    public void specialsCostPowerAndTheSuperNeedsExactly68() {
        GameCanvas c = Harness.fight(1, 0);
        // Character 1 charges while * is held
        c.keyPressed(42);
        assertEquals(23, c.mode);
        Harness.frames(c, 5);
        assertTrue(c.balance > 0);
        c.keyReleased(42);
        assertEquals(0, c.mode);
        c.balance = 5;
        twice(c, 55);
        assertEquals(0, c.mode);
        c.balance = 40;
        twice(c, 55);
        assertEquals(15, c.mode);
        assertEquals(40 - c.thresholds[0][0], c.balance);
        assertTrue(c.bonusTaken);
        // One fireball at a time
        c.mode = 0;
        twice(c, 55);
        assertEquals(0, c.mode);
        int x = c.bonusTimer;
        Harness.frame(c);
        assertTrue(c.bonusTimer != x);
        c.mode = 0;
        c.balance = 67;
        twice(c, 35);
        assertEquals(0, c.mode);
        c.balance = 68;
        twice(c, 35);
        assertEquals(25, c.mode);
        assertEquals(0, c.balance);
        assertEquals(1, c.killGoal);
    }

    @Test
    public void aHitInReachTakesEnergyAndShowsASparkAndAHeldBackKeyGuardsALaterAttack() {
        GameCanvas c = Harness.fight(0, 2);
        // The computer may guard, so the attack is tried again until it lands
        for (int i = 0; i < 20 && c.p2Energy == 68; i++) {
            c.playerX = c.leftX + 24;
            c.state = 0;
            c.mode = 4;
            c.leftSprite.frame = 0;
            Harness.frame(c);
        }
        assertTrue(c.p2Energy < 68);
        assertTrue(c.enteredA);
        c.mode = 0;
        c.keyPressed(52);
        for (int i = 0; i < 500 && c.mode != 11; i++) {
            Harness.frame(c);
        }
        assertEquals(11, c.mode);
    }

    @Test
    public void theClockCountsFromTheCurtainAndTimeUpEndsTheRoundByEnergy() {
        GameCanvas c = Harness.fight(0, 2);
        c.startTime -= 5000;
        Harness.frame(c);
        assertEquals(5, c.elapsedSeconds);
        c.curtainClosing = true;
        c.startTime -= 10000;
        Harness.frame(c);
        assertEquals(5, c.elapsedSeconds);
        c.curtainClosing = false;
        c.p2Energy = 30;
        c.balance = 40;
        c.keyCode = 40;
        c.startTime -= 60000;
        Harness.until(c, 6, 40);
        assertTrue(c.animating);
        assertTrue(c.active2);
        Harness.until(c, 2, 200);
        assertEquals(1, c.p1Wins);
        assertTrue(c.curtainClosing);
        assertEquals(68, c.p2Energy);
        // Each round starts with no power on either side
        assertEquals(0, c.balance);
        assertEquals(0, c.keyCode);
    }

    @Test
    public void theComputerOpponentFightsAndWinsRoundsUntilTheMatchEnds() {
        for (int opponent = 0; opponent < 4; opponent++) {
            GameCanvas c = Harness.fight(opponent == 0 ? 1 : 0, opponent);
            Harness.until(c, 5, 2000);
            assertEquals(0, c.bounceCount);
            Harness.until(c, 6, 100);
            Harness.until(c, 2, 40);
            assertEquals(1, c.p2Wins);
            assertEquals(1, c.curtainFrame);
            assertTrue(c.curtainClosing);
            Harness.until(c, 4, 2500);
            assertEquals(0, c.p2Wins);
        }
    }

    @Test
    public void thePracticeScreenActsWithoutPowerAndTheLeftSoftKeyStartsAFreshRoundWithNoPower() {
        GameCanvas c = Harness.menu();
        Harness.startStory(c);
        Harness.until(c, 10, 60);
        Harness.frame(c);
        Harness.press(c, -5);
        assertEquals(4, c.mode);
        Harness.frames(c, 5);
        assertEquals(0, c.mode);
        twice(c, 55);
        assertEquals(15, c.mode);
        Harness.frame(c);
        assertEquals(72, c.balance);
        Harness.press(c, -6);
        assertEquals(2, c.screenState);
        assertEquals(310, c.leftY);
        assertEquals(64, c.leftX);
        assertEquals(176, c.playerX);
        assertEquals(0, c.mode);
        assertEquals(0, c.balance);
    }
}
