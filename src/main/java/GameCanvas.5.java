import java.util.Random;

import javax.microedition.lcdui.Canvas;

/**
 * Canvas holding one fight's state as public fields. update2 chooses the computer-controlled
 * fighter's next state by writing state, hero.frameIndex, timer, acting and the two movement flags
 * together.
 */
public final class GameCanvas extends Canvas implements Runnable {
    /**
     * Gates the choices in update2. At 0 several outcomes become a plain walk, and values above 1
     * enable every branch.
     */
    public int level = 0;
    public int stage;
    public int rightMode;
    public int leftX;
    public int playerX;
    public int mode;
    public int state;
    /**
     * update2 always assigns movingLeft and movingRight as a pair, and never sets both true.
     */
    public boolean movingLeft;
    public boolean movingRight;
    public boolean flipped;
    public int attackRange;
    public int bounceCount;
    public int keyCode;
    /**
     * Read as thresholds[0][0] when rightMode is 1 and as thresholds[1][0] when rightMode is 3.
     * Both rows need at least one entry before update2 reaches those branches.
     */
    public int[][] thresholds;
    public Sprite hero;
    public boolean leftActive;
    public boolean rightActive;
    public int blockPos;
    /**
     * On a launch update2 sets exactly one of keyA and keyB to true and never clears either; while
     * one is true, the rightMode 3 launch branches do nothing.
     */
    public boolean keyA;
    public boolean keyB;
    public int pendingX;
    public boolean bonusTaken;
    public boolean bonusReverse;
    public int bonusTimer;
    /**
     * update2 sets this on a rightMode 1 launch and never clears it.
     */
    public boolean armed;
    public boolean beamFacingRight;
    public int beamX;
    public int action;
    public boolean acting;
    /**
     * Reset to 0 by update2 on most state changes. States 4, 5, 15 and 25, and the state 2 choices
     * made near a block or bonus, leave it as it was.
     */
    public int timer;

    // Picks the computer-controlled fighter's next state at random, depending on range and level.
    private void update2() {
        // The state 25 check runs before any random choice and only from states 0 or 3. Once it
        // fires, every later block in this call sees a state it does not accept, so nothing
        // rerolls it.
        if (rightMode == 1) {
            // With rightMode 1 this also needs the fighters under 45 apart; with any other
            // rightMode the same change to state 25 happens at any distance. keyCode must equal
            // exactly 68, and bounceCount must be 0 to 23.
            if (Math.abs(leftX - playerX) < 45 && (state == 0 || state == 3) && keyCode == 68 && bounceCount < 24) {
                state = 25;
                // Every state change in update2 resets hero.frameIndex, so hero must be non-null
                // before update2 runs.
                hero.frameIndex = 0;
                movingLeft = false;
                movingRight = false;
                reduceGuard(0, 3, false);
            }
        } else if ((state == 0 || state == 3) && keyCode == 68 && bounceCount < 24) {
            state = 25;
            hero.frameIndex = 0;
            movingLeft = false;
            movingRight = false;
            reduceGuard(0, 3, false);
        }
        // Only mode 14 rolls here, and only from states 0 or 3.
        if ((state == 0 || state == 3) && mode == 14) {
            // The unsigned shift clears the sign bit before the modulo, so the result is always 0
            // to 5. A plain % on a negative nextInt would give -5 to 0 and miss every positive
            // case.
            action = (new Random().nextInt() >>> 1) % 6;
            // The six outcomes are equally likely. Outcomes 2 and 3 walk at level 0, outcome 5
            // walks at levels 0 and 1, and outcome 4 does nothing below level 2.
            switch (action) {
                case 0:
                    // State 23 is chosen only while keyCode is below 68. At exactly 68 the check
                    // above may already have picked state 25.
                    if (keyCode < 68) {
                        acting = true;
                        state = 23;
                        hero.frameIndex = 0;
                        timer = 0;
                        movingLeft = false;
                        movingRight = false;
                    }
                    break;
                case 1:
                    // rightMode 3 and rightMode 1 use different rows of thresholds and different
                    // position fields. Any other rightMode makes this outcome do nothing.
                    if (rightMode == 3) {
                        // While keyA or keyB is true this outcome does nothing. Neither the launch
                        // nor the state 23 fallback happens until both are false.
                        if (!keyA && !keyB) {
                            // Only a keyCode strictly above thresholds[1][0] launches; equal or
                            // below falls through to the state 23 choice after this block.
                            if (keyCode > thresholds[1][0]) {
                                hero.frameIndex = 0;
                                state = 15;
                                movingLeft = false;
                                movingRight = false;
                                reduceGuard(1, 0, false);
                                if (flipped) {
                                    pendingX = playerX;
                                    keyA = true;
                                    keyB = false;
                                    // This break leaves the whole switch, not just the if, so the
                                    // state 23 fallback below is skipped after a launch. The same
                                    // holds for every break inside a launch branch in this method.
                                    break;
                                }
                                // When not flipped, the start point is 32 left of playerX; playerX
                                // 100 gives pendingX 68.
                                pendingX = playerX - 32;
                                keyB = true;
                                keyA = false;
                                break;
                            }
                            acting = true;
                            state = 23;
                            hero.frameIndex = 0;
                            timer = 0;
                            movingLeft = false;
                            movingRight = false;
                        }
                    } else if (rightMode == 1 && !armed) {
                        if (keyCode > thresholds[0][0]) {
                            hero.frameIndex = 0;
                            state = 15;
                            movingLeft = false;
                            movingRight = false;
                            reduceGuard(0, 0, false);
                            armed = true;
                            // This copies flipped's current value, so later changes to flipped do
                            // not alter beamFacingRight.
                            beamFacingRight = flipped;
                            if (beamFacingRight) {
                                beamX = playerX;
                                break;
                            }
                            // When not flipped, beamX starts 20 left of playerX; playerX 100 gives
                            // 80. This offset differs from the 32 used for pendingX.
                            beamX = playerX - 20;
                            break;
                        }
                        acting = true;
                        state = 23;
                        hero.frameIndex = 0;
                        timer = 0;
                        movingLeft = false;
                        movingRight = false;
                    }
                    break;
                case 2:
                    if (level > 0) {
                        if (keyCode < 68) {
                            acting = true;
                            state = 23;
                            hero.frameIndex = 0;
                            timer = 0;
                            movingLeft = false;
                            movingRight = false;
                        }
                    } else {
                        acting = true;
                        state = 3;
                        hero.frameIndex = 0;
                        timer = 0;
                        if (flipped) {
                            movingLeft = true;
                            movingRight = false;
                        } else {
                            movingRight = true;
                            movingLeft = false;
                        }
                    }
                    break;
                case 3:
                    if (level > 0) {
                        if (rightMode == 3) {
                            if (!keyA && !keyB) {
                                if (keyCode > thresholds[1][0]) {
                                    hero.frameIndex = 0;
                                    state = 15;
                                    movingLeft = false;
                                    movingRight = false;
                                    reduceGuard(1, 0, false);
                                    if (flipped) {
                                        pendingX = playerX;
                                        keyA = true;
                                        keyB = false;
                                        break;
                                    }
                                    pendingX = playerX - 32;
                                    keyB = true;
                                    keyA = false;
                                    break;
                                }
                                acting = true;
                                state = 23;
                                hero.frameIndex = 0;
                                timer = 0;
                                movingLeft = false;
                                movingRight = false;
                            }
                        } else if (rightMode == 1 && !armed) {
                            if (keyCode > thresholds[0][0]) {
                                hero.frameIndex = 0;
                                state = 15;
                                movingLeft = false;
                                movingRight = false;
                                reduceGuard(0, 0, false);
                                armed = true;
                                beamFacingRight = flipped;
                                if (beamFacingRight) {
                                    beamX = playerX;
                                    break;
                                }
                                beamX = playerX - 20;
                                break;
                            }
                            acting = true;
                            state = 23;
                            hero.frameIndex = 0;
                            timer = 0;
                            movingLeft = false;
                            movingRight = false;
                        }
                    } else {
                        acting = true;
                        state = 3;
                        hero.frameIndex = 0;
                        timer = 0;
                        if (flipped) {
                            movingLeft = true;
                            movingRight = false;
                        } else {
                            movingRight = true;
                            movingLeft = false;
                        }
                    }
                    break;
                case 4:
                    if (level > 1 && keyCode < 68) {
                        acting = true;
                        state = 23;
                        hero.frameIndex = 0;
                        timer = 0;
                        movingLeft = false;
                        movingRight = false;
                    }
                    break;
                case 5:
                    if (level > 1) {
                        if (rightMode == 3) {
                            if (!keyA && !keyB) {
                                if (keyCode > thresholds[1][0]) {
                                    hero.frameIndex = 0;
                                    state = 15;
                                    movingLeft = false;
                                    movingRight = false;
                                    reduceGuard(1, 0, false);
                                    if (flipped) {
                                        pendingX = playerX;
                                        keyA = true;
                                        keyB = false;
                                        break;
                                    }
                                    pendingX = playerX - 32;
                                    keyB = true;
                                    keyA = false;
                                    break;
                                }
                                acting = true;
                                state = 23;
                                hero.frameIndex = 0;
                                timer = 0;
                                movingLeft = false;
                                movingRight = false;
                            }
                        } else if (rightMode == 1 && !armed) {
                            if (keyCode > thresholds[0][0]) {
                                hero.frameIndex = 0;
                                state = 15;
                                movingLeft = false;
                                movingRight = false;
                                reduceGuard(0, 0, false);
                                armed = true;
                                beamFacingRight = flipped;
                                if (beamFacingRight) {
                                    beamX = playerX;
                                    break;
                                }
                                beamX = playerX - 20;
                                break;
                            }
                            acting = true;
                            state = 23;
                            hero.frameIndex = 0;
                            timer = 0;
                            movingLeft = false;
                            movingRight = false;
                        }
                    } else {
                        acting = true;
                        state = 3;
                        hero.frameIndex = 0;
                        timer = 0;
                        if (flipped) {
                            movingLeft = true;
                            movingRight = false;
                        } else {
                            movingRight = true;
                            movingLeft = false;
                        }
                    }
                    break;
            }
        }
        // This block runs after the mode 14 roll and can overwrite a state 3 walk chosen there,
        // because 3 still passes this test. A choice of 15, 23 or 25 made earlier stops this
        // block. It is entered for the listed modes, or whenever a block side or the bonus is
        // active, whatever the mode.
        if ((state == 0 || state == 3)
                && (mode == 4 || mode == 5 || mode == 6 || mode == 15 || mode == 16 || mode == 17 || mode == 25 || leftActive || rightActive || bonusTaken)) {
            // One generator serves all the rolls below, so a single call can draw up to three
            // values from it.
            Random random = new Random();
            if (leftActive || rightActive || bonusTaken) {
                action = (random.nextInt() >>> 1) % 6;
                // Each outcome tests the left block, then the right block, then the bonus. When
                // several overlap, each match rewrites the state, but within one outcome they all
                // choose the same state.
                switch (action) {
                    case 0:
                        // Left block: the point blockPos + 60 must lie strictly between playerX
                        // and playerX + 46. With playerX 100, blockPos 41 to 85 matches (points
                        // 101 to 145).
                        if (leftActive && blockPos + 40 + 20 > playerX && blockPos + 40 + 20 < playerX + 46) {
                            state = 2;
                            hero.frameIndex = 0;
                            // State 2 here follows flipped the same way as the state 3 walk:
                            // flipped sets movingLeft.
                            if (flipped) {
                                movingLeft = true;
                                movingRight = false;
                            } else {
                                movingRight = true;
                                movingLeft = false;
                            }
                        }
                        // Right block uses blockPos + 20 instead. With playerX 100, blockPos 81 to
                        // 125 matches.
                        if (rightActive && blockPos + 40 - 20 > playerX && blockPos + 40 - 20 < playerX + 46) {
                            state = 2;
                            hero.frameIndex = 0;
                            if (flipped) {
                                movingLeft = true;
                                movingRight = false;
                            } else {
                                movingRight = true;
                                movingLeft = false;
                            }
                        }
                        if (bonusTaken) {
                            if (bonusReverse) {
                                // Reversed bonus: the point bonusTimer + 55 must lie from playerX
                                // inclusive to playerX + 46 exclusive. With playerX 100,
                                // bonusTimer 45 to 90 matches.
                                if (bonusTimer + 35 + 20 >= playerX && bonusTimer + 35 + 20 < playerX + 46) {
                                    state = 2;
                                    hero.frameIndex = 0;
                                    if (flipped) {
                                        movingLeft = true;
                                        movingRight = false;
                                    } else {
                                        movingRight = true;
                                        movingLeft = false;
                                    }
                                }
                            } else if (bonusTimer <= playerX + 26 + 20 && bonusTimer + 46 >= playerX + 26 + 20) {
                                state = 2;
                                hero.frameIndex = 0;
                                if (flipped) {
                                    movingLeft = true;
                                    movingRight = false;
                                } else {
                                    movingRight = true;
                                    movingLeft = false;
                                }
                            }
                        }
                        break;
                    case 1:
                        if (leftActive && blockPos + 40 + 20 > playerX && blockPos + 40 + 20 < playerX + 46) {
                            // States 11 and 12 clear acting and stop both movement flags. The
                            // state 2 choices in this switch leave acting as it was.
                            acting = false;
                            state = 11;
                            timer = 0;
                            hero.frameIndex = 0;
                            movingLeft = false;
                            movingRight = false;
                        }
                        if (rightActive && blockPos + 40 - 20 > playerX && blockPos + 40 - 20 < playerX + 46) {
                            acting = false;
                            state = 11;
                            timer = 0;
                            hero.frameIndex = 0;
                            movingLeft = false;
                            movingRight = false;
                        }
                        if (bonusTaken) {
                            if (bonusReverse) {
                                if (bonusTimer + 35 + 20 >= playerX && bonusTimer + 35 + 20 < playerX + 46) {
                                    acting = false;
                                    state = 11;
                                    timer = 0;
                                    hero.frameIndex = 0;
                                    movingLeft = false;
                                    movingRight = false;
                                }
                            } else if (bonusTimer <= playerX + 26 + 20 && bonusTimer + 46 >= playerX + 26 + 20) {
                                acting = false;
                                state = 11;
                                hero.frameIndex = 0;
                                timer = 0;
                                movingLeft = false;
                                movingRight = false;
                            }
                        }
                        break;
                    case 2:
                        if (leftActive && blockPos + 40 + 20 > playerX && blockPos + 40 + 20 < playerX + 46) {
                            acting = false;
                            timer = 0;
                            state = 12;
                            hero.frameIndex = 0;
                            movingLeft = false;
                            movingRight = false;
                        }
                        if (rightActive && blockPos + 40 - 20 > playerX && blockPos + 40 - 20 < playerX + 46) {
                            acting = false;
                            state = 12;
                            timer = 0;
                            hero.frameIndex = 0;
                            movingLeft = false;
                            movingRight = false;
                        }
                        if (bonusTaken) {
                            if (bonusReverse) {
                                if (bonusTimer + 35 + 20 >= playerX && bonusTimer + 35 + 20 < playerX + 46) {
                                    acting = false;
                                    state = 12;
                                    timer = 0;
                                    hero.frameIndex = 0;
                                    movingLeft = false;
                                    movingRight = false;
                                }
                            } else if (bonusTimer <= playerX + 26 + 20 && bonusTimer + 46 >= playerX + 26 + 20) {
                                acting = false;
                                state = 12;
                                timer = 0;
                                hero.frameIndex = 0;
                                movingLeft = false;
                                movingRight = false;
                            }
                        }
                        break;
                    case 3:
                        // At level 0 this outcome sets state 2 without testing any overlap.
                        if (level > 0) {
                            if (leftActive && blockPos + 40 + 20 > playerX && blockPos + 40 + 20 < playerX + 46) {
                                acting = false;
                                state = 11;
                                timer = 0;
                                hero.frameIndex = 0;
                                movingLeft = false;
                                movingRight = false;
                            }
                            if (rightActive && blockPos + 40 - 20 > playerX && blockPos + 40 - 20 < playerX + 46) {
                                acting = false;
                                state = 11;
                                timer = 0;
                                hero.frameIndex = 0;
                                movingLeft = false;
                                movingRight = false;
                            }
                            if (bonusTaken) {
                                if (bonusReverse) {
                                    if (bonusTimer + 35 + 20 >= playerX && bonusTimer + 35 + 20 < playerX + 46) {
                                        acting = false;
                                        timer = 0;
                                        state = 11;
                                        hero.frameIndex = 0;
                                        movingLeft = false;
                                        movingRight = false;
                                    }
                                } else if (bonusTimer <= playerX + 26 + 20 && bonusTimer + 46 >= playerX + 26 + 20) {
                                    acting = false;
                                    state = 11;
                                    hero.frameIndex = 0;
                                    timer = 0;
                                    movingLeft = false;
                                    movingRight = false;
                                }
                            }
                        } else {
                            // This move ignores blockPos and bonusTimer, so it fires even when
                            // nothing overlaps.
                            state = 2;
                            hero.frameIndex = 0;
                            if (flipped) {
                                movingLeft = true;
                                movingRight = false;
                            } else {
                                movingRight = true;
                                movingLeft = false;
                            }
                        }
                        break;
                    case 4:
                        // Below level 2 this outcome changes nothing.
                        if (level > 1) {
                            if (leftActive && blockPos + 40 + 20 > playerX && blockPos + 40 + 20 < playerX + 46) {
                                acting = false;
                                state = 11;
                                timer = 0;
                                hero.frameIndex = 0;
                                movingLeft = false;
                                movingRight = false;
                            }
                            if (rightActive && blockPos + 40 - 20 > playerX && blockPos + 40 - 20 < playerX + 46) {
                                acting = false;
                                state = 11;
                                timer = 0;
                                hero.frameIndex = 0;
                                movingLeft = false;
                                movingRight = false;
                            }
                            if (bonusTaken) {
                                if (bonusReverse) {
                                    if (bonusTimer + 35 + 20 >= playerX && bonusTimer + 35 + 20 < playerX + 46) {
                                        acting = false;
                                        timer = 0;
                                        state = 11;
                                        hero.frameIndex = 0;
                                        movingLeft = false;
                                        movingRight = false;
                                    }
                                } else if (bonusTimer <= playerX + 26 + 20 && bonusTimer + 46 >= playerX + 26 + 20) {
                                    acting = false;
                                    state = 11;
                                    hero.frameIndex = 0;
                                    timer = 0;
                                    movingLeft = false;
                                    movingRight = false;
                                }
                            }
                        }
                        break;
                    case 5:
                        // As in outcome 3, level 0 sets state 2 without any overlap test.
                        if (level > 0) {
                            if (leftActive && blockPos + 40 + 20 > playerX && blockPos + 40 + 20 < playerX + 46) {
                                state = 2;
                                hero.frameIndex = 0;
                                if (flipped) {
                                    movingLeft = true;
                                    movingRight = false;
                                } else {
                                    movingRight = true;
                                    movingLeft = false;
                                }
                            }
                            if (rightActive && blockPos + 40 - 20 > playerX && blockPos + 40 - 20 < playerX + 46) {
                                state = 2;
                                hero.frameIndex = 0;
                                if (flipped) {
                                    movingLeft = true;
                                    movingRight = false;
                                } else {
                                    movingRight = true;
                                    movingLeft = false;
                                }
                            }
                            if (bonusTaken) {
                                if (bonusReverse) {
                                    if (bonusTimer + 35 + 20 >= playerX && bonusTimer + 35 + 20 < playerX + 46) {
                                        state = 2;
                                        hero.frameIndex = 0;
                                        if (flipped) {
                                            movingLeft = true;
                                            movingRight = false;
                                        } else {
                                            movingRight = true;
                                            movingLeft = false;
                                        }
                                    }
                                } else if (bonusTimer <= playerX + 26 + 20 && bonusTimer + 46 >= playerX + 26 + 20) {
                                    state = 2;
                                    hero.frameIndex = 0;
                                    if (flipped) {
                                        movingLeft = true;
                                        movingRight = false;
                                    } else {
                                        movingRight = true;
                                        movingLeft = false;
                                    }
                                }
                            }
                        } else {
                            state = 2;
                            hero.frameIndex = 0;
                            if (flipped) {
                                movingLeft = true;
                                movingRight = false;
                            } else {
                                movingRight = true;
                                movingLeft = false;
                            }
                        }
                        break;
                    case 6:
                        if (level > 1) {
                            if (leftActive && blockPos + 40 + 20 > playerX && blockPos + 40 + 20 < playerX + 46) {
                                state = 2;
                                hero.frameIndex = 0;
                                if (flipped) {
                                    movingLeft = true;
                                    movingRight = false;
                                } else {
                                    movingRight = true;
                                    movingLeft = false;
                                }
                            }
                            if (rightActive && blockPos + 40 - 20 > playerX && blockPos + 40 - 20 < playerX + 46) {
                                state = 2;
                                hero.frameIndex = 0;
                                if (flipped) {
                                    movingLeft = true;
                                    movingRight = false;
                                } else {
                                    movingRight = true;
                                    movingLeft = false;
                                }
                            }
                            if (bonusTaken) {
                                if (bonusReverse) {
                                    if (bonusTimer + 35 + 20 >= playerX && bonusTimer + 35 + 20 < playerX + 46) {
                                        state = 2;
                                        hero.frameIndex = 0;
                                        if (flipped) {
                                            movingLeft = true;
                                            movingRight = false;
                                        } else {
                                            movingRight = true;
                                            movingLeft = false;
                                        }
                                    }
                                } else if (bonusTimer <= playerX + 26 + 20 && bonusTimer + 46 >= playerX + 26 + 20) {
                                    state = 2;
                                    hero.frameIndex = 0;
                                    if (flipped) {
                                        movingLeft = true;
                                        movingRight = false;
                                    } else {
                                        movingRight = true;
                                        movingLeft = false;
                                    }
                                }
                            }
                        }
                        break;
                }
            }
            // This roll runs whether or not the switch above already set a state, so it can
            // overwrite that choice. It only runs for modes 15 to 17 and only when the fighters
            // are closer than attackRange + 20; with attackRange 25 the gap must be under 45.
            if ((mode == 15 || mode == 16 || mode == 17) && attackRange + 20 > Math.abs(leftX - playerX)) {
                action = (random.nextInt() >>> 1) % 10;
                // Outcomes 5 and 6, and the level 0 fallbacks of 7 and 9, set the movement flags
                // opposite to the flipped mapping used by every other choice in this method.
                // Outcome 1 at level 0 walks with the usual mapping.
                switch (action) {
                    case 0:
                        acting = false;
                        state = 4;
                        hero.frameIndex = 0;
                        movingLeft = false;
                        movingRight = false;
                        break;
                    case 1:
                        // At level 0 outcome 1 walks in state 3 instead of entering state 5, and
                        // keeps the usual flipped mapping.
                        if (level == 0) {
                            acting = true;
                            state = 3;
                            hero.frameIndex = 0;
                            timer = 0;
                            if (flipped) {
                                movingLeft = true;
                                movingRight = false;
                            } else {
                                movingRight = true;
                                movingLeft = false;
                            }
                        } else {
                            acting = false;
                            hero.frameIndex = 0;
                            state = 5;
                            movingLeft = false;
                            movingRight = false;
                        }
                        break;
                    case 2:
                        acting = false;
                        state = 11;
                        hero.frameIndex = 0;
                        timer = 0;
                        movingLeft = false;
                        movingRight = false;
                        break;
                    case 3:
                        acting = false;
                        state = 12;
                        timer = 0;
                        hero.frameIndex = 0;
                        movingLeft = false;
                        movingRight = false;
                        break;
                    case 4:
                        if (rightMode == 3) {
                            if (!keyA && !keyB) {
                                if (keyCode > thresholds[1][0]) {
                                    hero.frameIndex = 0;
                                    state = 15;
                                    movingLeft = false;
                                    movingRight = false;
                                    reduceGuard(1, 0, false);
                                    if (flipped) {
                                        pendingX = playerX;
                                        keyA = true;
                                        keyB = false;
                                        break;
                                    }
                                    pendingX = playerX - 32;
                                    keyB = true;
                                    keyA = false;
                                    break;
                                }
                                acting = true;
                                state = 23;
                                hero.frameIndex = 0;
                                timer = 0;
                                movingLeft = false;
                                movingRight = false;
                            }
                        } else if (rightMode == 1 && !armed) {
                            if (keyCode > thresholds[0][0]) {
                                hero.frameIndex = 0;
                                state = 15;
                                movingLeft = false;
                                movingRight = false;
                                reduceGuard(0, 0, false);
                                armed = true;
                                beamFacingRight = flipped;
                                if (beamFacingRight) {
                                    beamX = playerX;
                                    break;
                                }
                                beamX = playerX - 20;
                                break;
                            }

                            acting = true;
                            state = 23;
                            hero.frameIndex = 0;
                            timer = 0;
                            movingLeft = false;
                            movingRight = false;
                        }
                        break;
                    // Outcome 5 sets acting and resets timer, unlike the state 2 choices made near
                    // a block or bonus.
                    case 5:
                        acting = true;
                        state = 2;
                        hero.frameIndex = 0;
                        timer = 0;
                        if (flipped) {
                            movingLeft = false;
                            movingRight = true;
                        } else {
                            movingRight = false;
                            movingLeft = true;
                        }
                        break;
                    case 6:
                        acting = true;
                        state = 6;
                        hero.frameIndex = 0;
                        timer = 0;
                        if (flipped) {
                            movingLeft = false;
                            movingRight = true;
                        } else {
                            movingRight = false;
                            movingLeft = true;
                        }
                        break;
                    case 7:
                        if (level > 0) {
                            acting = false;
                            state = 12;
                            timer = 0;
                            hero.frameIndex = 0;
                            movingLeft = false;
                            movingRight = false;
                        } else if (level == 0) {
                            acting = true;
                            state = 2;
                            hero.frameIndex = 0;
                            timer = 0;
                            if (flipped) {
                                movingLeft = false;
                                movingRight = true;
                            } else {
                                movingRight = false;
                                movingLeft = true;
                            }
                        }
                        break;
                    case 8:
                        if (level > 0) {
                            if (rightMode == 3) {
                                if (!keyA && !keyB) {
                                    if (keyCode > thresholds[1][0]) {
                                        hero.frameIndex = 0;
                                        state = 15;
                                        movingLeft = false;
                                        movingRight = false;
                                        reduceGuard(1, 0, false);
                                        if (flipped) {
                                            pendingX = playerX;
                                            keyA = true;
                                            keyB = false;
                                            break;
                                        }
                                        pendingX = playerX - 32;
                                        keyB = true;
                                        keyA = false;
                                        break;
                                    }
                                    acting = true;
                                    state = 23;
                                    hero.frameIndex = 0;
                                    timer = 0;
                                    movingLeft = false;
                                    movingRight = false;
                                }
                            } else if (rightMode == 1 && !armed) {
                                if (keyCode > thresholds[0][0]) {
                                    hero.frameIndex = 0;
                                    state = 15;
                                    movingLeft = false;
                                    movingRight = false;
                                    reduceGuard(0, 0, false);
                                    armed = true;
                                    beamFacingRight = flipped;
                                    if (beamFacingRight) {
                                        beamX = playerX;
                                        break;
                                    }
                                    beamX = playerX - 20;
                                    break;
                                }
                                acting = true;
                                state = 23;
                                hero.frameIndex = 0;
                                timer = 0;
                                movingLeft = false;
                                movingRight = false;
                            }
                        } else {
                            acting = true;
                            state = 3;
                            hero.frameIndex = 0;
                            timer = 0;
                            if (flipped) {
                                movingLeft = true;
                                movingRight = false;
                            } else {
                                movingRight = true;
                                movingLeft = false;
                            }
                        }
                        break;
                    case 9:
                        if (level > 1) {
                            acting = false;
                            state = 12;
                            timer = 0;
                            hero.frameIndex = 0;
                            movingLeft = false;
                            movingRight = false;
                        } else if (level == 0) {
                            acting = true;
                            state = 2;
                            hero.frameIndex = 0;
                            timer = 0;
                            if (flipped) {
                                movingLeft = false;
                                movingRight = true;
                            } else {
                                movingRight = false;
                                movingLeft = true;
                            }
                        }
                        break;
                    case 10:
                        if (level > 1) {
                            if (rightMode == 3) {
                                if (!keyA && !keyB) {
                                    if (keyCode > thresholds[1][0]) {
                                        hero.frameIndex = 0;
                                        state = 15;
                                        movingLeft = false;
                                        movingRight = false;
                                        reduceGuard(1, 0, false);
                                        if (flipped) {
                                            pendingX = playerX;
                                            keyA = true;
                                            keyB = false;
                                            break;
                                        }
                                        pendingX = playerX - 32;
                                        keyB = true;
                                        keyA = false;
                                        break;
                                    }
                                    acting = true;
                                    state = 23;
                                    hero.frameIndex = 0;
                                    timer = 0;
                                    movingLeft = false;
                                    movingRight = false;
                                }
                            } else if (rightMode == 1 && !armed) {
                                if (keyCode > thresholds[0][0]) {
                                    hero.frameIndex = 0;
                                    state = 15;
                                    movingLeft = false;
                                    movingRight = false;
                                    reduceGuard(0, 0, false);
                                    armed = true;
                                    beamFacingRight = flipped;
                                    if (beamFacingRight) {
                                        beamX = playerX;
                                        break;
                                    }
                                    beamX = playerX - 20;
                                    break;
                                }

                                acting = true;
                                state = 23;
                                hero.frameIndex = 0;
                                timer = 0;
                                movingLeft = false;
                                movingRight = false;
                            }
                        } else if (level == 0) {
                            acting = true;
                            state = 2;
                            hero.frameIndex = 0;
                            timer = 0;
                            if (flipped) {
                                movingLeft = false;
                                movingRight = true;
                            } else {
                                movingRight = false;
                                movingLeft = true;
                            }
                        }
                        break;
                }
            }
            // This runs after both rolls above and also accepts states 11 and 12, so a choice made
            // above can be replaced here. Outcomes 4 to 9 change nothing, so this roll acts at
            // most 4 times in 10.
            if (level > 0 && (state == 0 || state == 3 || state == 11 || state == 12)) {
                action = (random.nextInt() >>> 1) % 10;
                switch (action) {
                    case 0:
                        // Outcome 0 reaches further, attackRange + 30, than the + 20 used by the
                        // others. With attackRange 25, a gap of 50 qualifies only here.
                        if (attackRange + 30 > Math.abs(leftX - playerX)) {
                            acting = false;
                            state = 11;
                            timer = 0;
                            hero.frameIndex = 0;
                            movingLeft = false;
                            movingRight = false;
                        }
                        break;
                    case 1:
                        // Outcomes 1 to 3 share the attackRange + 20 reach; with attackRange 25
                        // the gap must be under 45.
                        if (attackRange + 20 > Math.abs(leftX - playerX)) {
                            acting = false;
                            state = 12;
                            timer = 0;
                            hero.frameIndex = 0;
                            movingLeft = false;
                            movingRight = false;
                        }
                        break;
                    case 2:
                        if (attackRange + 20 > Math.abs(leftX - playerX)) {
                            acting = false;
                            state = 4;
                            hero.frameIndex = 0;
                            movingLeft = false;
                            movingRight = false;
                        }
                        break;
                    case 3:
                        if (attackRange + 20 > Math.abs(leftX - playerX)) {
                            acting = false;
                            hero.frameIndex = 0;
                            state = 5;
                            movingLeft = false;
                            movingRight = false;
                        }
                        break;
                }
            }
        }
    }
}
