import java.util.Random;

import javax.microedition.lcdui.Canvas;

/**
 * Canvas holding the state of a character that picks its own actions from its distance between
 * leftX and playerX, a random roll, level and rightMode, then times those actions out.
 */
public final class GameCanvas extends Canvas implements Runnable {
    public int level = 0;
    public boolean animating;
    public int level2;
    public int rightMode;
    public int leftX;
    public int playerX;
    public int mode;
    public int state;
    public boolean movingLeft;
    public boolean movingRight;
    public boolean mirrored;
    /**
     * Compared against thresholds before each special, and raised by 2 per tick of an acting state
     * 23, up to 68.
     */
    public int keyCode;
    /**
     * Indexed by row for rightMode (0 for mode 1, 1 for mode 3) and by column for the special (0,
     * 1, 2 for states 15, 16, 17).
     */
    public int[][] thresholds;
    public boolean active;
    public Sprite hero;
    public boolean keyA;
    public boolean keyB;
    public int pendingX;
    public boolean armed;
    public boolean beamFacingRight;
    public int beamX;
    public int action;
    /**
     * Set when a state 23 refill tries to go past 68; this method never clears it.
     */
    public boolean finished;
    /**
     * True while a stand, walk or rest started by chooseAction is running, and cleared when its
     * timer runs out.
     */
    public boolean acting;
    /**
     * Counts ticks of the current action and is reset to 0 whenever chooseAction starts or ends
     * one.
     */
    public int timer;

    // Chooses the next action from the distance and a random roll while idle,
    // otherwise advances the timer of the action in progress.
    private void chooseAction() {
        // A new Random is created on every call.
        Random rnd = new Random();
        // Only a character in state 0, 3 or 23 with acting and animating both false rolls a new
        // action; otherwise the call goes to the timer branches below. The distance bands are
        // checked widest first: more than 120, more than 80, more than 40, then 40 or less.
        if ((state == 0 || state == 3 || state == 23) && !acting && !animating) {
            if (Math.abs(leftX - playerX) > 120) {
                // The unsigned shift clears the sign bit, so the roll is never negative and the
                // remainder is always 0 to 19. The default branches below are therefore never
                // taken.
                action = (rnd.nextInt() >>> 1) % 20;
                // Odds in this band are 2 in 20 stand, 4 in 20 walk (two each way), 1 in 20 state
                // 2, 9 in 20 rest in state 23 and 4 in 20 try a state 15 special.
                switch (action) {
                    case 0:
                    case 1:
                        acting = true;
                        state = 0;
                        hero.frame = 0;
                        timer = 0;
                        movingLeft = false;
                        movingRight = false;
                        return;
                    case 2:
                    case 3:
                        acting = true;
                        state = 3;
                        hero.frame = 0;
                        timer = 0;
                        // mirrored swaps direction. Cases 2 and 3 set movingLeft when mirrored and
                        // movingRight otherwise, and cases 4 and 5 do the opposite. State 2 and
                        // state 6 always move the same way as cases 4 and 5.
                        if (mirrored) {
                            movingLeft = true;
                            movingRight = false;
                            return;
                        }
                        movingRight = true;
                        movingLeft = false;
                        return;
                    case 4:
                    case 5:
                        acting = true;
                        state = 3;
                        hero.frame = 0;
                        timer = 0;
                        if (mirrored) {
                            movingLeft = false;
                            movingRight = true;
                            return;
                        }
                        movingRight = false;
                        movingLeft = true;
                        return;
                    case 6:
                        acting = true;
                        state = 2;
                        hero.frame = 0;
                        timer = 0;
                        if (mirrored) {
                            movingLeft = false;
                            movingRight = true;
                            return;
                        }
                        movingRight = false;
                        movingLeft = true;
                        return;
                    case 7:
                    case 8:
                    case 9:
                    case 10:
                    case 11:
                    case 12:
                    case 13:
                    case 14:
                    case 15:
                        acting = true;
                        state = 23;
                        hero.frame = 0;
                        timer = 0;
                        movingLeft = false;
                        movingRight = false;
                        return;
                    case 16:
                    case 17:
                    case 18:
                    case 19:
                        if (rightMode == 3) {
                            // thresholds row 1 belongs to rightMode 3 and row 0 to rightMode 1.
                            // Column 0 gates state 15, column 1 gates state 16 and column 2 gates
                            // state 17. The same row and column are passed to reduceGuard, so the
                            // two indices always match. thresholds needs at least two rows of
                            // three entries.
                            if (!keyA && !keyB && keyCode > thresholds[1][0]) {
                                hero.frame = 0;
                                // The specials set state and frame but neither acting nor timer.
                                // This method has no timer branch for states 15, 16 and 17, so it
                                // never returns them to state 0 itself. State 15 also leaves
                                // movingLeft and movingRight as they were.
                                state = 15;
                                reduceGuard(1, 0, false);
                                if (mirrored) {
                                    pendingX = playerX;
                                    // keyA and keyB are both false on entry, and exactly one is
                                    // set here, chosen by mirrored. While either stays set, no
                                    // further state 15 can start in rightMode 3. On the other side
                                    // pendingX starts 32 to the left of playerX.
                                    keyA = true;
                                    keyB = false;
                                } else {
                                    pendingX = playerX - 32;
                                    keyB = true;
                                    keyA = false;
                                }
                            }
                        } else if (rightMode == 1 && !armed && keyCode > thresholds[0][0]) {
                            hero.frame = 0;
                            state = 15;
                            reduceGuard(0, 0, false);
                            // armed blocks another state 15 in rightMode 1, and this method never
                            // clears it. beamX starts at playerX or 20 to the left of it,
                            // following beamFacingRight.
                            armed = true;
                            beamFacingRight = mirrored;
                            if (beamFacingRight) {
                                beamX = playerX;
                            } else {
                                beamX = playerX - 20;
                            }
                        }
                        // This check runs after a special has been tried. If the special fired,
                        // state is now 15, so the test fails and the special stands. If none fired
                        // and keyCode is under 10, the character drops into an acting state 23 to
                        // build keyCode back up. If the call started in state 23, a failed special
                        // leaves it in state 23 with acting false, so the next call rolls again.
                        if (keyCode < 10 && (state == 0 || state == 3)) {
                            acting = true;
                            state = 23;
                            hero.frame = 0;
                            timer = 0;
                            movingLeft = false;
                            movingRight = false;
                            // This break leaves the switch and lands on the return after it, so it
                            // behaves the same as the return statements in the other cases.
                            break;
                        }
                        return;
                    default:
                        break;
                }
                return;
            }
            // This band has the same shape as the one above, except that cases 7 to 10 depend on
            // level.
            if (Math.abs(leftX - playerX) > 80) {
                action = (rnd.nextInt() >>> 1) % 20;
                switch (action) {
                    case 0:
                    case 1:
                        acting = true;
                        state = 0;
                        hero.frame = 0;
                        timer = 0;
                        movingLeft = false;
                        movingRight = false;
                        return;
                    case 2:
                    case 3:
                        acting = true;
                        state = 3;
                        hero.frame = 0;
                        timer = 0;
                        if (mirrored) {
                            movingLeft = true;
                            movingRight = false;
                            return;
                        }
                        movingRight = true;
                        movingLeft = false;
                        return;
                    case 4:
                    case 5:
                        acting = true;
                        state = 3;
                        hero.frame = 0;
                        timer = 0;
                        if (mirrored) {
                            movingLeft = false;
                            movingRight = true;
                            return;
                        }
                        movingRight = false;
                        movingLeft = true;
                        return;
                    case 6:
                        acting = true;
                        state = 2;
                        hero.frame = 0;
                        timer = 0;
                        if (mirrored) {
                            movingLeft = false;
                            movingRight = true;
                            return;
                        }
                        movingRight = false;
                        movingLeft = true;
                        return;
                    case 7:
                    case 8:
                        // Here level 2 and above turn cases 7 and 8 into state 6 and cases 9 and
                        // 10 into a state 15 attempt. On levels 0 and 1 both fall back to resting
                        // in state 23.
                        if (level > 1) {
                            acting = true;
                            state = 6;
                            hero.frame = 0;
                            timer = 0;
                            if (mirrored) {
                                movingLeft = false;
                                movingRight = true;
                                return;
                            }
                            movingRight = false;
                            movingLeft = true;
                            return;
                        }
                        acting = true;
                        state = 23;
                        hero.frame = 0;
                        timer = 0;
                        movingLeft = false;
                        movingRight = false;
                        return;
                    case 9:
                    case 10:
                        if (level > 1) {
                            if (rightMode == 3) {
                                if (!keyA && !keyB && keyCode > thresholds[1][0]) {
                                    hero.frame = 0;
                                    state = 15;
                                    reduceGuard(1, 0, false);
                                    if (mirrored) {
                                        pendingX = playerX;
                                        keyA = true;
                                        keyB = false;
                                    } else {
                                        pendingX = playerX - 32;
                                        keyB = true;
                                        keyA = false;
                                    }
                                }
                            } else if (rightMode == 1 && !armed && keyCode > thresholds[0][0]) {
                                hero.frame = 0;
                                state = 15;
                                reduceGuard(0, 0, false);
                                armed = true;
                                beamFacingRight = mirrored;
                                if (beamFacingRight) {
                                    beamX = playerX;
                                } else {
                                    beamX = playerX - 20;
                                }
                            }
                            if (keyCode < 10 && (state == 0 || state == 3)) {
                                acting = true;
                                state = 23;
                                hero.frame = 0;
                                timer = 0;
                                movingLeft = false;
                                movingRight = false;
                                return;
                            }
                            return;
                        }
                        acting = true;
                        state = 23;
                        hero.frame = 0;
                        timer = 0;
                        movingLeft = false;
                        movingRight = false;
                        return;
                    case 11:
                    case 12:
                    case 13:
                    case 14:
                    case 15:
                        acting = true;
                        state = 23;
                        hero.frame = 0;
                        timer = 0;
                        movingLeft = false;
                        movingRight = false;
                        return;
                    case 16:
                    case 17:
                    case 18:
                    case 19:
                        if (rightMode == 3) {
                            if (!keyA && !keyB && keyCode > thresholds[1][0]) {
                                hero.frame = 0;
                                state = 15;
                                reduceGuard(1, 0, false);
                                if (mirrored) {
                                    pendingX = playerX;
                                    keyA = true;
                                    keyB = false;
                                } else {
                                    pendingX = playerX - 32;
                                    keyB = true;
                                    keyA = false;
                                }
                            }
                        } else if (rightMode == 1 && !armed && keyCode > thresholds[0][0]) {
                            hero.frame = 0;
                            state = 15;
                            reduceGuard(0, 0, false);
                            armed = true;
                            beamFacingRight = mirrored;
                            if (beamFacingRight) {
                                beamX = playerX;
                            } else {
                                beamX = playerX - 20;
                            }
                        }
                        if (keyCode < 10 && (state == 0 || state == 3)) {
                            acting = true;
                            state = 23;
                            hero.frame = 0;
                            timer = 0;
                            movingLeft = false;
                            movingRight = false;
                            break;
                        }
                        return;
                    default:
                        break;
                }
                return;
            }
            // This band is the first to offer the column 1 and 2 specials, states 16 and 17.
            if (Math.abs(leftX - playerX) > 40) {
                action = (rnd.nextInt() >>> 1) % 20;
                switch (action) {
                    case 0:
                    case 1:
                        if (level > 1) {
                            // Cases 0 and 1 try state 16 only above level 1; lower levels just
                            // stand.
                            if (rightMode == 1 && keyCode > thresholds[0][1] || rightMode == 3 && keyCode > thresholds[1][1]) {
                                hero.frame = 0;
                                state = 16;
                                movingLeft = false;
                                movingRight = false;
                                if (rightMode == 1) {
                                    reduceGuard(0, 1, false);
                                } else if (rightMode == 3) {
                                    reduceGuard(1, 1, false);
                                }
                            }
                            if (keyCode < 10 && (state == 0 || state == 3)) {
                                acting = true;
                                state = 23;
                                hero.frame = 0;
                                timer = 0;
                                movingLeft = false;
                                movingRight = false;
                                return;
                            }
                            return;
                        }
                        acting = true;
                        state = 0;
                        hero.frame = 0;
                        timer = 0;
                        movingLeft = false;
                        movingRight = false;
                        return;
                    case 2:
                    case 3:
                    case 4:
                        acting = true;
                        state = 0;
                        hero.frame = 0;
                        timer = 0;
                        movingLeft = false;
                        movingRight = false;
                        return;
                    case 5:
                        acting = true;
                        state = 3;
                        hero.frame = 0;
                        timer = 0;
                        if (mirrored) {
                            movingLeft = true;
                            movingRight = false;
                            return;
                        }
                        movingRight = true;
                        movingLeft = false;
                        return;
                    case 6:
                    case 7:
                        acting = true;
                        state = 3;
                        hero.frame = 0;
                        timer = 0;
                        if (mirrored) {
                            movingLeft = false;
                            movingRight = true;
                            return;
                        }
                        movingRight = false;
                        movingLeft = true;
                        return;
                    case 8:
                    case 9:
                    case 10:
                        acting = true;
                        state = 6;
                        hero.frame = 0;
                        timer = 0;
                        if (mirrored) {
                            movingLeft = false;
                            movingRight = true;
                            return;
                        }
                        movingRight = false;
                        movingLeft = true;
                        return;
                    case 11:
                    case 12:
                    case 13:
                        if (rightMode == 3) {
                            if (!keyA && !keyB && keyCode > thresholds[1][0]) {
                                hero.frame = 0;
                                state = 15;
                                reduceGuard(1, 0, false);
                                if (mirrored) {
                                    pendingX = playerX;
                                    keyA = true;
                                    keyB = false;
                                } else {
                                    pendingX = playerX - 32;
                                    keyB = true;
                                    keyA = false;
                                }
                            }
                        } else if (rightMode == 1 && !armed && keyCode > thresholds[0][0]) {
                            hero.frame = 0;
                            state = 15;
                            reduceGuard(0, 0, false);
                            armed = true;
                            beamFacingRight = mirrored;
                            if (beamFacingRight) {
                                beamX = playerX;
                            } else {
                                beamX = playerX - 20;
                            }
                        }
                        if (keyCode < 10 && (state == 0 || state == 3)) {
                            acting = true;
                            state = 23;
                            hero.frame = 0;
                            timer = 0;
                            movingLeft = false;
                            movingRight = false;
                            return;
                        }
                        return;
                    case 14:
                    case 15:
                        if (rightMode == 1 && keyCode > thresholds[0][1] || rightMode == 3 && keyCode > thresholds[1][1]) {
                            hero.frame = 0;
                            state = 16;
                            movingLeft = false;
                            movingRight = false;
                            if (rightMode == 1) {
                                reduceGuard(0, 1, false);
                            } else if (rightMode == 3) {
                                reduceGuard(1, 1, false);
                            }
                        }
                        if (keyCode < 10 && (state == 0 || state == 3)) {
                            acting = true;
                            state = 23;
                            hero.frame = 0;
                            timer = 0;
                            movingLeft = false;
                            movingRight = false;
                            return;
                        }
                        return;
                    case 16:
                        // On level 0, cases 16 and 19 become a walk instead of a special. Level 0
                        // still reaches specials here through cases 11 to 15, 17 and 18.
                        if (level == 0) {
                            acting = true;
                            state = 3;
                            hero.frame = 0;
                            timer = 0;
                            if (mirrored) {
                                movingLeft = true;
                                movingRight = false;
                                return;
                            }
                            movingRight = true;
                            movingLeft = false;
                            return;
                        }
                        if (rightMode == 1 && keyCode > thresholds[0][1] || rightMode == 3 && keyCode > thresholds[1][1]) {
                            hero.frame = 0;
                            state = 16;
                            movingLeft = false;
                            movingRight = false;
                            if (rightMode == 1) {
                                reduceGuard(0, 1, false);
                            } else if (rightMode == 3) {
                                reduceGuard(1, 1, false);
                            }
                        }
                        if (keyCode < 10 && (state == 0 || state == 3)) {
                            acting = true;
                            state = 23;
                            hero.frame = 0;
                            timer = 0;
                            movingLeft = false;
                            movingRight = false;
                            return;
                        }
                        return;
                    case 17:
                    case 18:
                        if (rightMode == 1 && keyCode > thresholds[0][2] || rightMode == 3 && keyCode > thresholds[1][2]) {
                            hero.frame = 0;
                            state = 17;
                            movingLeft = false;
                            movingRight = false;
                            if (rightMode == 1) {
                                reduceGuard(0, 2, false);
                            } else if (rightMode == 3) {
                                reduceGuard(1, 2, false);
                            }
                        }
                        if (keyCode < 10 && (state == 0 || state == 3)) {
                            acting = true;
                            state = 23;
                            hero.frame = 0;
                            timer = 0;
                            movingLeft = false;
                            movingRight = false;
                            return;
                        }
                        return;
                    case 19:
                        if (level == 0) {
                            acting = true;
                            state = 3;
                            hero.frame = 0;
                            timer = 0;
                            if (mirrored) {
                                movingLeft = true;
                                movingRight = false;
                                return;
                            }
                            movingRight = true;
                            movingLeft = false;
                            return;
                        }
                        if (rightMode == 1 && keyCode > thresholds[0][2] || rightMode == 3 && keyCode > thresholds[1][2]) {
                            hero.frame = 0;
                            state = 17;
                            movingLeft = false;
                            movingRight = false;
                            if (rightMode == 1) {
                                reduceGuard(0, 2, false);
                            } else if (rightMode == 3) {
                                reduceGuard(1, 2, false);
                            }
                        }
                        if (keyCode < 10 && (state == 0 || state == 3)) {
                            acting = true;
                            state = 23;
                            hero.frame = 0;
                            timer = 0;
                            movingLeft = false;
                            movingRight = false;
                            break;
                        }
                        return;
                    default:
                        break;
                }
                return;
            }
            // Within 40 the odds lean towards standing and specials. Level 0 stands on cases 12
            // and 13 and moves into state 2 on cases 18 and 19 instead of trying a special.
            action = (rnd.nextInt() >>> 1) % 20;
            switch (action) {
                case 0:
                case 1:
                case 2:
                case 3:
                    acting = true;
                    state = 0;
                    hero.frame = 0;
                    timer = 0;
                    movingLeft = false;
                    movingRight = false;
                    return;
                case 4:
                case 5:
                    // The test is level == 2 exactly, unlike the level > 1 tests in the wider
                    // bands, so levels 0, 1 and any level above 2 stand still here.
                    if (level == 2) {
                        if (rightMode == 1 && keyCode > thresholds[0][1] || rightMode == 3 && keyCode > thresholds[1][1]) {
                            hero.frame = 0;
                            state = 16;
                            movingLeft = false;
                            movingRight = false;
                            if (rightMode == 1) {
                                reduceGuard(0, 1, false);
                            } else if (rightMode == 3) {
                                reduceGuard(1, 1, false);
                            }
                        }
                        if (keyCode < 10 && (state == 0 || state == 3)) {
                            acting = true;
                            state = 23;
                            hero.frame = 0;
                            timer = 0;
                            movingLeft = false;
                            movingRight = false;
                            return;
                        }
                        return;
                    }
                    acting = true;
                    state = 0;
                    hero.frame = 0;
                    timer = 0;
                    movingLeft = false;
                    movingRight = false;
                    return;
                case 6:
                    acting = true;
                    state = 3;
                    hero.frame = 0;
                    timer = 0;
                    if (mirrored) {
                        movingLeft = true;
                        movingRight = false;
                        return;
                    }
                    movingRight = true;
                    movingLeft = false;
                    return;
                case 7:
                case 8:
                    acting = true;
                    state = 3;
                    hero.frame = 0;
                    timer = 0;
                    if (mirrored) {
                        movingLeft = false;
                        movingRight = true;
                        return;
                    }
                    movingRight = false;
                    movingLeft = true;
                    return;
                case 9:
                case 10:
                case 11:
                    acting = true;
                    state = 2;
                    hero.frame = 0;
                    timer = 0;
                    if (mirrored) {
                        movingLeft = false;
                        movingRight = true;
                        return;
                    }
                    movingRight = false;
                    movingLeft = true;
                    return;
                case 12:
                case 13:
                    if (level == 0) {
                        acting = true;
                        state = 0;
                        hero.frame = 0;
                        timer = 0;
                        movingLeft = false;
                        movingRight = false;
                        return;
                    }
                    if (rightMode == 3) {
                        if (!keyA && !keyB && keyCode > thresholds[1][0]) {
                            hero.frame = 0;
                            state = 15;
                            reduceGuard(1, 0, false);
                            if (mirrored) {
                                pendingX = playerX;
                                keyA = true;
                                keyB = false;
                            } else {
                                pendingX = playerX - 32;
                                keyB = true;
                                keyA = false;
                            }
                        }
                    } else if (rightMode == 1 && !armed && keyCode > thresholds[0][0]) {
                        hero.frame = 0;
                        state = 15;
                        reduceGuard(0, 0, false);
                        armed = true;
                        beamFacingRight = mirrored;
                        if (beamFacingRight) {
                            beamX = playerX;
                        } else {
                            beamX = playerX - 20;
                        }
                    }
                    if (keyCode < 10 && (state == 0 || state == 3)) {
                        acting = true;
                        state = 23;
                        hero.frame = 0;
                        timer = 0;
                        movingLeft = false;
                        movingRight = false;
                        return;
                    }
                    return;
                case 14:
                case 15:
                    if (rightMode == 1 && keyCode > thresholds[0][1] || rightMode == 3 && keyCode > thresholds[1][1]) {
                        hero.frame = 0;
                        state = 16;
                        movingLeft = false;
                        movingRight = false;
                        if (rightMode == 1) {
                            reduceGuard(0, 1, false);
                        } else if (rightMode == 3) {
                            reduceGuard(1, 1, false);
                        }
                    }
                    if (keyCode < 10 && (state == 0 || state == 3)) {
                        acting = true;
                        state = 23;
                        hero.frame = 0;
                        timer = 0;
                        movingLeft = false;
                        movingRight = false;
                        return;
                    }
                    return;
                case 16:
                case 17:
                    if (rightMode == 1 && keyCode > thresholds[0][2] || rightMode == 3 && keyCode > thresholds[1][2]) {
                        hero.frame = 0;
                        state = 17;
                        movingLeft = false;
                        movingRight = false;
                        if (rightMode == 1) {
                            reduceGuard(0, 2, false);
                        } else if (rightMode == 3) {
                            reduceGuard(1, 2, false);
                        }
                    }
                    if (keyCode < 10 && (state == 0 || state == 3)) {
                        acting = true;
                        state = 23;
                        hero.frame = 0;
                        timer = 0;
                        movingLeft = false;
                        movingRight = false;
                        return;
                    }
                    return;
                case 18:
                case 19:
                    if (level == 0) {
                        acting = true;
                        state = 2;
                        hero.frame = 0;
                        timer = 0;
                        if (mirrored) {
                            movingLeft = false;
                            movingRight = true;
                            return;
                        }
                        movingRight = false;
                        movingLeft = true;
                        return;
                    }
                    if (rightMode == 1 && keyCode > thresholds[0][2] || rightMode == 3 && keyCode > thresholds[1][2]) {
                        hero.frame = 0;
                        state = 17;
                        movingLeft = false;
                        movingRight = false;
                        if (rightMode == 1) {
                            reduceGuard(0, 2, false);
                        } else if (rightMode == 3) {
                            reduceGuard(1, 2, false);
                        }
                    }
                    if (keyCode < 10 && (state == 0 || state == 3)) {
                        acting = true;
                        state = 23;
                        hero.frame = 0;
                        timer = 0;
                        movingLeft = false;
                        movingRight = false;
                        break;
                    }
                    return;
                default:
                    break;
            }
            return;
        }
        if (state == 0 && acting) {
            timer++;
            // Standing lasts longer on level 0. The action ends once timer passes 6, after 7
            // ticks, instead of after 5 ticks on other levels.
            if (timer > (level == 0 ? 6 : 4)) {
                // Standing ends by clearing acting only; state stays 0, so the next call rolls
                // again.
                acting = false;
                timer = 0;
                return;
            }
        } else if (state == 1) {
            // State 1 counts whether or not acting is set, and returns to state 0 after 5 ticks.
            timer++;
            if (timer > 4) {
                state = 0;
                hero.frame = 0;
                acting = false;
                timer = 0;
                return;
            }
        } else if (state == 3 && acting) {
            timer++;
            // Walks use the same 7 or 5 tick limit as standing. The walk returns to state 0 with
            // frame 0 and acting cleared, while movingLeft and movingRight keep their values here.
            if (timer > (level == 0 ? 6 : 4)) {
                state = 0;
                hero.frame = 0;
                acting = false;
                timer = 0;
                return;
            }
        } else if (state == 11) {
            timer++;
            // States 11 and 12 end only when timer has passed its limit and mode is one of the
            // listed values. With any other mode the timer keeps counting and the state holds,
            // ending on the first tick where mode matches.
            if (timer > 5 && (mode == 0 || mode == 1 || mode == 3 || mode == 11 || mode == 12 || mode == 23)) {
                state = 0;
                hero.frame = 0;
                acting = false;
                timer = 0;
                return;
            }
        } else if (state == 12) {
            timer++;
            if (timer > 6 && (mode == 0 || mode == 1 || mode == 3 || mode == 11 || mode == 12 || mode == 23)) {
                state = 0;
                hero.frame = 0;
                acting = false;
                timer = 0;
                return;
            }
        } else if (state == 23 && acting) {
            // Each tick of an acting state 23 adds 2 to keyCode, so a full five-tick rest adds 10.
            // This is the only place in this method that raises keyCode, and every special below
            // is measured against it.
            keyCode += 2;
            // The cap is checked after adding, so finished is set only when the step overshoots.
            // From 66, keyCode lands on exactly 68 and finished is left unchanged. From 67 it
            // reaches 69, is clamped to 68 and finished becomes true.
            if (keyCode > 68) {
                keyCode = 68;
                finished = true;
            }
            timer++;
            // The rest lasts 5 ticks whether or not keyCode has reached the cap.
            if (timer > 4) {
                state = 0;
                hero.frame = 0;
                acting = false;
                timer = 0;
            }
        }
    }
}
