import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

/**
 * A canvas holding two fighters. The hero is tracked by playerX, state, hero.phase and mirrored.
 * The other is tracked by leftX, mode, leftSprite.phase and forward. Both x positions are kept
 * between 16 and 204 by the movement code.
 */
public final class GameCanvas extends Canvas implements Runnable {

    public Image background;
    public Sprite hero;
    public Sprite leftSprite;
    public int animIndex;
    public boolean forward = true;
    public boolean fadeOut;
    public boolean enteredA;
    public boolean hitAVisible;
    /**
     * Used as the background x in drawBackground and as the scroll value in the movement code,
     * where -104 and -8 act as its limits.
     */
    public int lastKey = -100;
    public int playerX;
    public int state;
    public int leftX;
    public boolean movingRight;
    public boolean movingLeft;
    public int mode;
    public int attackRange;
    /**
     * Every position change in this class uses moveStep. The equality tests against 16, 204, -8
     * and -104 only match if positions land exactly on those values, so changing the step or a
     * start value can stop the edge handling from triggering.
     */
    public int moveStep = 8;
    public int scrollX = 0;
    public boolean keyA;
    public boolean keyB;
    public int speedLevel;
    public int blockPos;
    public int hitX;
    public boolean leftActive;
    public boolean rightActive;
    public boolean movingRight2;
    public boolean movingLeft2;
    public boolean mirrored;
    public boolean enteredB;
    public boolean hitA;
    public boolean hitB;
    public boolean bonusTaken;
    public int bonusTimer;
    public boolean armed;
    public int beamX;
    public int pendingX;
    public int koTimer;
    public int countD;

    // Reacts to the left fighter's attack frames once it is in range and facing the player.
    private void approachTarget() {
        // Runs only when the left fighter faces the player, using the same leftX/playerX test that
        // updateFacing uses to set forward. With equal x positions nothing happens.
        if (leftX < playerX && forward
                || (leftX > playerX && !forward)) {
            // Each mode has its own window of leftSprite.phase values in which contact counts.
            // Modes not listed here do nothing. In every mode, state 11 or 12 takes the enteredB
            // path with koTimer and a push. Other states take the hit path, which sets the hero's
            // state and calls applyHit.
            switch (mode) {
                case 4:
                    if (Math.abs(leftX - playerX) < attackRange) {
                        if (state == 11 || state == 12) {
                            // enteredB and enteredA make the koTimer, hitX and animIndex resets
                            // happen only on the first frame of contact. Without them the counters
                            // would restart every frame while in range.
                            if (!enteredB) {
                                enteredB = true;
                                koTimer = 0;
                                animIndex = 0;
                            }
                            // If the player is pinned at the right limit with the scroll at -104,
                            // the push is applied to the left fighter instead, because neither the
                            // player nor the view can move further.
                            if (lastKey == -104 && playerX == 204) {
                                leftX -= moveStep;
                            }
                            if (lastKey == -8 && playerX == 16) {
                                leftX += moveStep;
                            }
                            // The push direction is away from the left fighter. When forward is
                            // clear the left fighter is on the right, so the player is sent right
                            // through movingRight, which slideMirrored consumes.
                            if (!forward) {
                                movingRight = true;
                                movingLeft = false;
                            } else {
                                movingLeft = true;
                                movingRight = false;
                            }
                        } else {
                            hero.phase = 0;
                            state = 7;
                            applyHit(0, 0, false);
                            if (!enteredA) {
                                enteredA = true;
                                hitX = 0;
                                animIndex = 0;
                            }
                            if (lastKey == -104 && playerX == 204) {
                                leftX -= moveStep;
                            }
                            if (lastKey == -8 && playerX == 16) {
                                leftX += moveStep;
                            }
                            if (!forward) {
                                movingRight = true;
                                movingLeft = false;
                            } else {
                                movingLeft = true;
                                movingRight = false;
                            }
                        }
                        return;
                    }
                    return;
                case 5:
                    if (Math.abs(leftX - playerX) < attackRange) {
                        if (state == 12) {
                            if (!enteredB) {
                                enteredB = true;
                                koTimer = 0;
                                animIndex = 1;
                            }
                            if (lastKey == -104 && playerX == 204) {
                                leftX -= moveStep;
                            }
                            if (lastKey == -8 && playerX == 16) {
                                leftX += moveStep;
                            }
                            if (!forward) {
                                movingRight = true;
                                movingLeft = false;
                            } else {
                                movingLeft = true;
                                movingRight = false;
                            }
                        } else if (state != 13) {
                            if (lastKey == -104 && playerX == 204) {
                                leftX -= moveStep;
                            }
                            if (lastKey == -8 && playerX == 16) {
                                leftX += moveStep;
                            }
                            if (!forward) {
                                movingRight = true;
                                movingLeft = false;
                            } else {
                                movingLeft = true;
                                movingRight = false;
                            }
                            hero.phase = 0;
                            state = 13;
                            applyHit(0, 0, false);
                            if (!enteredA) {
                                enteredA = true;
                                hitX = 0;
                                animIndex = 1;
                            }
                        }
                        return;
                    }
                    return;
                case 6:
                case 20:
                case 21:
                    if (!(Math.abs(leftX - playerX) >= attackRange)) {
                        if (state == 11 || state == 12) {
                            // Modes 6, 20 and 21 register contact only on phases 4 and 5.
                            if (leftSprite.phase != 4 && leftSprite.phase != 5) {
                                return;
                            }
                            if (!enteredB) {
                                enteredB = true;
                                koTimer = 0;
                                animIndex = 3;
                            }
                            if (lastKey == -104 && playerX == 204) {
                                leftX -= moveStep;
                            }
                            if (lastKey == -8 && playerX == 16) {
                                leftX += moveStep;
                            }
                            if (!forward) {
                                movingRight = true;
                                movingLeft = false;
                            } else {
                                movingLeft = true;
                                movingRight = false;
                            }
                        } else if (!((leftSprite.phase == 4 || leftSprite.phase == 5)
                                && ((forward && leftX < playerX) || (!forward && leftX > playerX))
                                && state != 13)) {
                            return;
                        } else {
                            hero.phase = 0;
                            state = 13;
                            applyHit(0, 0, false);
                            if (!enteredA) {
                                enteredA = true;
                                hitX = 0;
                                animIndex = 3;
                            }
                            if (lastKey == -104 && playerX == 204) {
                                leftX -= moveStep;
                            }
                            if (lastKey == -8 && playerX == 16) {
                                leftX += moveStep;
                            }
                            if (!forward) {
                                movingRight = true;
                                movingLeft = false;
                                return;
                            } else {
                                movingLeft = true;
                                movingRight = false;
                                return;
                            }
                        }
                        return;
                    }
                    return;
                case 15:
                    // Mode 15 needs phase above 0 and a gap under attackRange. Phases 1 to 9 hold
                    // the hero in state 24 without a hit. From phase 10 on, applyHit(0, 1, false)
                    // is applied once, guarded by state 14.
                    if (!(Math.abs(leftX - playerX) >= attackRange || leftSprite.phase <= 0)) {
                        if (state == 11 || state == 12) {
                            if (!enteredB) {
                                enteredB = true;
                                koTimer = 0;
                                animIndex = 0;
                            }
                            // On the enteredB path the push starts only at phase 10, matching the
                            // phase at which the hit path strikes.
                            if (leftSprite.phase >= 10) {
                                if (lastKey == -104 && playerX == 204) {
                                    leftX -= moveStep;
                                }
                                if (lastKey == -8 && playerX == 16) {
                                    leftX += moveStep;
                                }
                                if (!forward) {
                                    movingRight = true;
                                    movingLeft = false;
                                    return;
                                } else {
                                    movingLeft = true;
                                    movingRight = false;
                                    return;
                                }
                            }
                            return;
                        } else if (leftSprite.phase <= 0) {
                            return;
                        } else {
                            if (leftSprite.phase < 10) {
                                if (state == 24 || state == 14) {
                                    return;
                                }
                                hero.phase = 0;
                                state = 24;
                                movingRight = false;
                                movingLeft = false;
                                return;
                            } else if (state != 14) {
                                if (lastKey == -104 && playerX == 204) {
                                    leftX -= moveStep;
                                }
                                if (lastKey == -8 && playerX == 16) {
                                    leftX += moveStep;
                                }
                                hero.phase = 0;
                                state = 14;
                                applyHit(0, 1, false);
                                if (!forward) {
                                    movingRight = true;
                                    movingLeft = false;
                                    return;
                                } else {
                                    movingLeft = true;
                                    movingRight = false;
                                    return;
                                }
                            } else {
                                return;
                            }
                        }
                    }
                    return;
                case 16:
                    if (!(Math.abs(leftX - playerX) >= attackRange)) {
                        if (state == 11 || state == 12) {
                            // Mode 16 counts contact from phase 3. On the enteredB path the
                            // counters are set from phase 3, but the push is only applied during
                            // phases 4 to 6.
                            if (leftSprite.phase < 3) {
                                return;
                            }
                            if (!enteredB) {
                                enteredB = true;
                                koTimer = 0;
                                animIndex = 0;
                            }
                            if (leftSprite.phase < 4 || leftSprite.phase > 6) {
                                return;
                            }
                            if (lastKey == -104 && playerX == 204) {
                                leftX -= moveStep;
                            }
                            if (lastKey == -8 && playerX == 16) {
                                leftX += moveStep;
                            }
                            if (!forward) {
                                movingRight = true;
                                movingLeft = false;
                                return;
                            } else {
                                movingLeft = true;
                                movingRight = false;
                                return;
                            }
                        } else if (leftSprite.phase < 3 || state == 14) {
                            return;
                        } else {
                            hero.phase = 0;
                            state = 14;
                            applyHit(0, 2, false);
                            if (!forward) {
                                movingRight = true;
                                movingLeft = false;
                                return;
                            } else {
                                movingLeft = true;
                                movingRight = false;
                                return;
                            }
                        }
                    }
                    return;
                case 17:
                    if (!(Math.abs(leftX - playerX) >= attackRange)) {
                        if (state == 11 || state == 12) {
                            // Mode 17 uses phases 4 to 7. The push happens on phases 5 and 6. On
                            // phase 7 the left fighter's own movement flags are cleared.
                            if (!(leftSprite.phase > 3 && leftSprite.phase < 8)) {
                                return;
                            }
                            if (!enteredB) {
                                enteredB = true;
                                koTimer = 0;
                                animIndex = 0;
                            }
                            if (leftSprite.phase > 4 && leftSprite.phase < 7) {
                                if (lastKey == -104 && playerX == 204) {
                                    leftX -= moveStep;
                                }
                                if (lastKey == -8 && playerX == 16) {
                                    leftX += moveStep;
                                }
                                if (!forward) {
                                    movingRight = true;
                                    movingLeft = false;
                                    return;
                                } else {
                                    movingLeft = true;
                                    movingRight = false;
                                    return;
                                }
                            } else if (leftSprite.phase == 7) {
                                movingLeft2 = false;
                                movingRight2 = false;
                                return;
                            } else {
                                return;
                            }
                        } else if (!(leftSprite.phase > 3 && leftSprite.phase < 8)) {
                            return;
                        } else {
                            if (state != 14) {
                                hero.phase = 0;
                                state = 14;
                                applyHit(0, 3, false);
                                if (!forward) {
                                    movingRight = true;
                                    movingLeft = false;
                                    return;
                                } else {
                                    movingLeft = true;
                                    movingRight = false;
                                    return;
                                }
                            }
                            return;
                        }
                    }
                    return;
                case 25:
                    // Mode 25 ignores attackRange and uses fixed distances instead. This first
                    // test is true when phase is above 10 or the gap is at least 50. So the
                    // gap-under-40 branch below can only run for phases 11 to 17, and only phase
                    // 15 acts in it. A gap under 50 with phase 10 or less falls through to the
                    // state-24 and phase-9 handling further down.
                    if (leftSprite.phase > 10 || Math.abs(leftX - playerX) >= 50) {
                        if (leftSprite.phase <= 17 && Math.abs(leftX - playerX) < 40) {
                            if (leftSprite.phase != 15) {
                                return;
                            }
                            if (state == 11 || state == 12) {
                                if (!enteredB) {
                                    enteredB = true;
                                    koTimer = 0;
                                    animIndex = 0;
                                }
                                if (lastKey == -104 && playerX == 204) {
                                    leftX -= moveStep;
                                }
                                if (lastKey == -8 && playerX == 16) {
                                    leftX += moveStep;
                                }
                                if (!forward) {
                                    movingRight = true;
                                    movingLeft = false;
                                    return;
                                } else {
                                    movingLeft = true;
                                    movingRight = false;
                                    return;
                                }
                            } else {
                                hero.phase = 0;
                                state = 14;
                                applyHit(0, 2, false);
                                if (!forward) {
                                    movingRight = true;
                                    movingLeft = false;
                                    return;
                                } else {
                                    movingLeft = true;
                                    movingRight = false;
                                    return;
                                }
                            }
                        } else if (leftSprite.phase < 28 && Math.abs(leftX - playerX) < 88 && leftSprite.phase > 20 && leftSprite.phase < 24) {
                            if (state != 11 && state != 12) {
                                if (leftSprite.phase == 21) {
                                    hero.phase = 0;
                                    state = 14;
                                    applyHit(0, 4, false);
                                    if (!forward) {
                                        movingRight = true;
                                        movingLeft = false;
                                        return;
                                    } else {
                                        movingLeft = true;
                                        movingRight = false;
                                        return;
                                    }
                                }
                                return;
                            } else {
                                if (!enteredB) {
                                    enteredB = true;
                                    koTimer = 0;
                                    animIndex = 0;
                                }
                                if (leftSprite.phase != 22 && leftSprite.phase != 23) {
                                    return;
                                }
                                if (lastKey == -104 && playerX == 204) {
                                    leftX -= moveStep;
                                }
                                if (lastKey == -8 && playerX == 16) {
                                    leftX += moveStep;
                                }
                                if (!forward) {
                                    movingRight = true;
                                    movingLeft = false;
                                    return;
                                } else {
                                    movingLeft = true;
                                    movingRight = false;
                                    return;
                                }
                            }
                        } else {
                            return;
                        }
                    } else if (state != 11 && state != 12) {
                        // The state check stops the hero's phase from being reset to 0 on every
                        // frame while the left fighter is still winding up.
                        if (leftSprite.phase < 9) {
                            if (state != 24) {
                                hero.phase = 0;
                                state = 24;
                                movingRight = false;
                                movingLeft = false;
                                return;
                            }
                            return;
                        } else if (leftSprite.phase != 9) {
                            return;
                        } else {
                            hero.phase = 0;
                            state = 14;
                            applyHit(0, 1, false);
                            if (!forward) {
                                movingRight = true;
                                movingLeft = false;
                                return;
                            } else {
                                movingLeft = true;
                                movingRight = false;
                                return;
                            }
                        }
                    } else if (leftSprite.phase < 9) {
                        if (!enteredB) {
                            enteredB = true;
                            koTimer = 0;
                            animIndex = 0;
                        }
                        return;
                    } else if (leftSprite.phase == 9) {
                        if (!enteredB) {
                            enteredB = true;
                            koTimer = 0;
                            animIndex = 0;
                        }
                        if (lastKey == -104 && playerX == 204) {
                            leftX -= moveStep;
                        }
                        if (lastKey == -8 && playerX == 16) {
                            leftX += moveStep;
                        }
                        if (!forward) {
                            movingRight = true;
                            movingLeft = false;
                            return;
                        } else {
                            movingLeft = true;
                            movingRight = false;
                            return;
                        }
                    } else {
                        return;
                    }
                default:
                    return;
            }
        }
    }

    /**
     * Moves the left fighter, or scrolls the world in its place, according to movingRight2 and
     * movingLeft2. The forward branch and the non-forward branch use mirrored edge thresholds.
     */
    private void slideForward() {
        if (forward) {
            if (movingRight2) {
                // Scroll instead of move. With the left fighter near the left side (leftX under
                // 48) and the player past 128, the background and the player shift left by one
                // step while leftX stays put. lastKey must still be above -104 for this to happen.
                if (leftX < 48 && lastKey > -104 && playerX > 128) {
                    lastKey -= moveStep;
                    playerX -= moveStep;
                    if (bonusTaken) {
                        bonusTimer -= moveStep;
                    }
                    if (armed) {
                        beamX -= moveStep;
                    }
                    if (rightActive || leftActive) {
                        blockPos -= moveStep;
                    }
                    if (keyB || keyA) {
                        // lastKey is the x at which drawBackground draws the background.
                        // bonusTimer, beamX, blockPos and pendingX move by the same moveStep
                        // whenever lastKey scrolls, so they keep their place against the
                        // background. A new world-positioned value must be added to every one of
                        // these blocks, or it will drift when the screen scrolls.
                        pendingX -= moveStep;
                    }
                } else if (Math.abs(leftX - playerX) <= 24 && mode != 2 && mode != 6 && lastKey >= -104) {
                    if (lastKey > -104) {
                        lastKey -= moveStep;
                        if (bonusTaken) {
                            bonusTimer -= moveStep;
                        }
                        if (armed) {
                            beamX -= moveStep;
                        }
                        if (rightActive || leftActive) {
                            blockPos -= moveStep;
                        }
                        if (keyB || keyA) {
                            pendingX -= moveStep;
                        }
                    } else if (lastKey == -104 && playerX < 204) {
                        leftX += moveStep;
                        playerX += moveStep;
                    }
                } else if (Math.abs(leftX - playerX) <= 24 && leftSprite.phase > 3 && (mode == 2 || mode == 6) && lastKey == -104 && playerX == 204) {
                    leftX -= moveStep;
                } else if (Math.abs(leftX - playerX) <= 24 && leftSprite.phase > 3 && (mode == 2 || mode == 6)) {
                    if (leftX >= playerX) {
                        // Near the right limit the player is pulled back one step and the scroll
                        // advances to make room. Otherwise the left fighter simply steps past.
                        if (playerX >= 196) {
                            playerX -= moveStep;
                            lastKey += moveStep;
                        } else {
                            leftX += moveStep;
                        }
                    } else if (playerX > 128 && lastKey > -104) {
                        lastKey -= moveStep;
                        leftX -= moveStep;
                        if (bonusTaken) {
                            bonusTimer -= moveStep;
                        }
                        if (armed) {
                            beamX -= moveStep;
                        }
                        if (rightActive || leftActive) {
                            blockPos -= moveStep;
                        }
                        if (keyB || keyA) {
                            pendingX -= moveStep;
                        }
                    } else {
                        if (playerX < 204) {
                            playerX += moveStep;
                        }
                        leftX -= moveStep;
                    }
                } else if (leftX < 204) {
                    leftX += moveStep;
                }
            }
            // This is not an else of the movingRight2 branch. When forward is set, both flags can
            // act in one call, and their steps can cancel out.
            if (movingLeft2) {
                if (lastKey < -8 && leftX < 48 && playerX < 204) {
                    lastKey += moveStep;
                    playerX += moveStep;
                    if (bonusTaken) {
                        bonusTimer += moveStep;
                    }
                    if (armed) {
                        beamX += moveStep;
                    }
                    if (rightActive || leftActive) {
                        blockPos += moveStep;
                    }
                    if (keyB || keyA) {
                        pendingX += moveStep;
                        return;
                    }
                    return;
                } else if (leftX > 16) {
                    leftX -= moveStep;
                    return;
                } else {
                    return;
                }
            }
            return;
        }
        // With forward clear, this mirrors the forward branch with the edges swapped. Here
        // scrolling happens when the left fighter is past 128 and the player is above 16. The
        // else-if below means only one of movingRight2 and movingLeft2 acts per call.
        if (movingRight2) {
            if (lastKey > -104 && leftX > 128 && playerX > 16) {
                lastKey -= moveStep;
                playerX -= moveStep;
                if (bonusTaken) {
                    bonusTimer -= moveStep;
                }
                if (armed) {
                    beamX -= moveStep;
                }
                if (rightActive || leftActive) {
                    blockPos -= moveStep;
                }
                if (keyB || keyA) {
                    pendingX -= moveStep;
                    return;
                }
                return;
            } else if (leftX < 204) {
                leftX += moveStep;
                return;
            } else {
                return;
            }
        } else if (movingLeft2) {
            if (leftX > 128 && lastKey < -8 && playerX < 48) {
                lastKey += moveStep;
                playerX += moveStep;
                if (bonusTaken) {
                    bonusTimer += moveStep;
                }
                if (armed) {
                    beamX += moveStep;
                }
                if (rightActive || leftActive) {
                    blockPos += moveStep;
                }
                if (keyB || keyA) {
                    pendingX += moveStep;
                    return;
                }
                return;
            } else if (Math.abs(leftX - playerX) <= 24 && mode != 2 && mode != 6 && lastKey <= -8) {
                if (lastKey < -8) {
                    lastKey += moveStep;
                    if (bonusTaken) {
                        bonusTimer += moveStep;
                    }
                    if (armed) {
                        beamX += moveStep;
                    }
                    if (rightActive || leftActive) {
                        blockPos += moveStep;
                    }
                    if (keyB || keyA) {
                        pendingX += moveStep;
                        return;
                    }
                    return;
                } else if (lastKey == -8 && playerX > 16) {
                    leftX -= moveStep;
                    playerX -= moveStep;
                    return;
                } else {
                    return;
                }
            } else if (Math.abs(leftX - playerX) <= 24 && leftSprite.phase > 3 && (mode == 2 || mode == 6) && lastKey == -8 && playerX == 16) {
                leftX += moveStep;
                return;
            } else if (Math.abs(leftX - playerX) <= 24 && leftSprite.phase > 3 && (mode == 2 || mode == 6)) {
                if (leftX <= playerX) {
                    // The player is within one step of the left limit. It is nudged right and the
                    // scroll is moved back so the left fighter can keep advancing.
                    if (playerX <= 24) {
                        playerX += moveStep;
                        lastKey -= moveStep;
                        return;
                    }
                    leftX -= moveStep;
                    return;
                } else if (playerX >= 48 || lastKey >= -8) {
                    if (playerX > 16) {
                        playerX -= moveStep;
                    }
                    leftX += moveStep;
                    return;
                } else {
                    lastKey += moveStep;
                    leftX += moveStep;
                    if (bonusTaken) {
                        bonusTimer += moveStep;
                    }
                    if (armed) {
                        beamX += moveStep;
                    }
                    if (rightActive || leftActive) {
                        blockPos += moveStep;
                    }
                    if (keyB || keyA) {
                        pendingX += moveStep;
                        return;
                    }
                    return;
                }
            } else if (leftX > 16) {
                leftX -= moveStep;
                return;
            } else {
                return;
            }
        } else {
            return;
        }
    }

    /**
     * Same movement rules as slideForward with the roles swapped. playerX, state, hero.phase,
     * mirrored and movingLeft/movingRight take the places of leftX, mode, leftSprite.phase,
     * forward and movingRight2/movingLeft2. A change to one method usually needs the matching
     * change in the other.
     */
    private void slideMirrored() {
        if (mirrored) {
            if (movingLeft) {
                if (playerX < 48 && lastKey > -104 && leftX > 128) {
                    lastKey -= moveStep;
                    leftX -= moveStep;
                    if (bonusTaken) {
                        bonusTimer -= moveStep;
                    }
                    if (armed) {
                        beamX -= moveStep;
                    }
                    if (rightActive || leftActive) {
                        blockPos -= moveStep;
                    }
                    if (keyB || keyA) {
                        pendingX -= moveStep;
                    }
                } else if (Math.abs(leftX - playerX) <= 24 && state != 2 && state != 6 && lastKey >= -104) {
                    if (lastKey > -104) {
                        lastKey -= moveStep;
                        if (bonusTaken) {
                            bonusTimer -= moveStep;
                        }
                        if (armed) {
                            beamX -= moveStep;
                        }
                        if (rightActive || leftActive) {
                            blockPos -= moveStep;
                        }
                        if (keyB || keyA) {
                            pendingX -= moveStep;
                        }
                    } else if (lastKey == -104 && leftX < 204) {
                        leftX += moveStep;
                        playerX += moveStep;
                    }
                } else if (Math.abs(leftX - playerX) <= 24 && hero.phase > 3 && (state == 2 || state == 6) && lastKey == -104 && leftX == 204) {
                    playerX -= moveStep;
                } else if (Math.abs(leftX - playerX) <= 24 && hero.phase > 3 && (state == 2 || state == 6)) {
                    if (playerX >= leftX) {
                        if (leftX >= 196) {
                            leftX -= moveStep;
                            lastKey += moveStep;
                        } else {
                            playerX += moveStep;
                        }
                    } else if (leftX > 128 && lastKey > -104) {
                        lastKey -= moveStep;
                        playerX -= moveStep;
                        if (bonusTaken) {
                            bonusTimer -= moveStep;
                        }
                        if (armed) {
                            beamX -= moveStep;
                        }
                        if (rightActive || leftActive) {
                            blockPos -= moveStep;
                        }
                        if (keyB || keyA) {
                            pendingX -= moveStep;
                        }
                    } else {
                        if (leftX < 204) {
                            leftX += moveStep;
                        }
                        playerX -= moveStep;
                    }
                } else if (playerX < 204) {
                    playerX += moveStep;
                }
            }
            if (movingRight) {
                if (lastKey < -8 && playerX < 48 && leftX < 204) {
                    lastKey += moveStep;
                    leftX += moveStep;
                    if (bonusTaken) {
                        bonusTimer += moveStep;
                    }
                    if (armed) {
                        beamX += moveStep;
                    }
                    if (rightActive || leftActive) {
                        blockPos += moveStep;
                    }
                    if (keyB || keyA) {
                        pendingX += moveStep;
                        return;
                    }
                    return;
                } else if (playerX > 16) {
                    playerX -= moveStep;
                    return;
                } else {
                    return;
                }
            }
            return;
        }
        // Unlike the mirrored branch, this movingLeft block does not return. The movingRight block
        // below also runs when both flags are set.
        if (movingLeft) {
            if (lastKey > -104 && playerX > 128 && leftX > 16) {
                lastKey -= moveStep;
                leftX -= moveStep;
                if (bonusTaken) {
                    bonusTimer -= moveStep;
                }
                if (armed) {
                    beamX -= moveStep;
                }
                if (rightActive || leftActive) {
                    blockPos -= moveStep;
                }
                if (keyB || keyA) {
                    pendingX -= moveStep;
                }
            } else if (playerX < 204) {
                playerX += moveStep;
            }
        }
        if (!movingRight) {
            return;
        }
        if (playerX > 128 && lastKey < -8 && leftX < 48) {
            lastKey += moveStep;
            leftX += moveStep;
            if (bonusTaken) {
                bonusTimer += moveStep;
            }
            if (armed) {
                beamX += moveStep;
            }
            if (rightActive || leftActive) {
                blockPos += moveStep;
            }
            if (keyB || keyA) {
                pendingX += moveStep;
                return;
            }
            return;
        } else if (Math.abs(leftX - playerX) <= 24 && state != 2 && state != 6 && lastKey <= -8) {
            if (lastKey < -8) {
                lastKey += moveStep;
                if (bonusTaken) {
                    bonusTimer += moveStep;
                }
                if (armed) {
                    beamX += moveStep;
                }
                if (rightActive || leftActive) {
                    blockPos += moveStep;
                }
                if (keyB || keyA) {
                    pendingX += moveStep;
                    return;
                }
                return;
            } else if (lastKey == -8 && leftX > 16) {
                leftX -= moveStep;
                playerX -= moveStep;
                return;
            } else {
                return;
            }
        } else if (Math.abs(leftX - playerX) <= 24 && hero.phase > 3 && (state == 2 || state == 6) && lastKey == -8 && leftX == 16) {
            playerX += moveStep;
            return;
        } else if (Math.abs(leftX - playerX) <= 24 && hero.phase > 3 && (state == 2 || state == 6)) {
            if (playerX <= leftX) {
                if (leftX <= 24) {
                    leftX += moveStep;
                    lastKey -= moveStep;
                    return;
                }
                playerX -= moveStep;
                return;
            } else if (leftX >= 48 || lastKey >= -8) {
                if (leftX > 16) {
                    leftX -= moveStep;
                }
                playerX += moveStep;
                return;
            } else {
                lastKey += moveStep;
                playerX += moveStep;
                if (bonusTaken) {
                    bonusTimer += moveStep;
                }
                if (armed) {
                    beamX += moveStep;
                }
                if (rightActive || leftActive) {
                    blockPos += moveStep;
                }
                if (keyB || keyA) {
                    pendingX += moveStep;
                    return;
                }
                return;
            }
        } else if (playerX > 16) {
            playerX -= moveStep;
            return;
        } else {
            return;
        }
    }

    /**
     * Facing only updates in the listed modes and states, so in every other value the current
     * facing is kept even if the fighters cross. Each pair of tests is exclusive. With equal x
     * positions neither flag changes.
     */
    private void updateFacing() {
        if (mode == 0 || mode == 1 || mode == 3 || mode == 7 || mode == 8
                || mode == 11 || mode == 12 || mode == 13 || mode == 14) {
            if (forward && leftX > playerX) {
                forward = false;
            }
            if (!forward && leftX < playerX) {
                forward = true;
            }
        }
        if (state == 0 || state == 1 || state == 3 || state == 7 || state == 8
                || state == 11 || state == 12 || state == 13 || state == 14) {
            if (mirrored && playerX > leftX) {
                mirrored = false;
            }
            if (!mirrored && playerX < leftX) {
                mirrored = true;
            }
        }
    }

    // Clears the screen and draws the background image twice side by side at the scroll offset.
    private void drawBackground() {
        // Clears the 240 by 320 area to colour 0 before the background is drawn.
        fillColorRect(0, 0, 240, 320, 0);
        // The y position bottom-aligns the image against a 320-high screen, shifted by scrollX.
        // For example, an image 200 high with scrollX 0 is drawn at y 120.
        drawClippedImage(lastKey, scrollX + (320 - background.getHeight()),
                background.getWidth(), background.getHeight(), 0, 0, background);
        // The second copy starts where the first ends, so a negative lastKey leaves no gap. For
        // example, if the image were 256 wide and lastKey were -104, the copies would cover x -104
        // to 152 and 152 to 408.
        drawImageRegion(lastKey + background.getWidth(),
                scrollX + (320 - background.getHeight()),
                background.getWidth(), background.getHeight(), 0, 0, background);
    }
}
