import javax.microedition.lcdui.Canvas;

/**
 * Fight screen state held in public fields. The two contact resolvers shown here read and write
 * these fields directly, so each field's meaning is shared with every other caller that touches
 * it.
 */
public final class FightCanvas extends Canvas implements Runnable {
    public int screen;
    /**
     * Distance playerX is shifted by one push-back correction. With the default 8, a player at 190
     * moves to 182 when lastKey is -104 and leftX is 204.
     */
    public int moveStep = 8;
    /**
     * Starts at -100, which matches neither -104 nor -8. No push-back correction can happen until
     * lastKey is set to one of those values.
     */
    public int lastKey = -100;
    public int leftX;
    public int playerX;
    public int mode;
    public int state;
    public boolean movingRight2;
    public boolean movingRight;
    public boolean movingLeft2;
    public boolean movingLeft;
    public boolean mirrored;
    public int bonus;
    public Thread gameThread;
    public Fighter leftSprite;
    public Fighter hero;
    public boolean hitPending;
    public int hitCounter;
    public boolean dodgePending;
    public int comboLeft;
    public boolean leftActive;
    public boolean rightActive;
    public int blockPos;
    public boolean bonusTaken;
    public boolean bonusReverse;
    public boolean battleOver;
    public int bonusTimer;
    public int guardTimer;
    public int clockSecs;
    public int animIndex;

    // Resolves the opponent's move against the player when facing each other; modes 11 and 12 take the guarded path.
    private void resolveSlideContact() {
        // Acts only when the opponent is on the side the player faces: leftX below playerX when
        // not mirrored, above it when mirrored. When leftX equals playerX, neither side holds and
        // nothing happens.
        if (leftX < playerX && !mirrored || leftX > playerX && mirrored) {
            switch (state) {
                case 4:
                    // Lands only when the gap is under bonus and hero.frame is exactly 1. Any
                    // other frame of state 4 falls through to break.
                    if (Math.abs(leftX - playerX) < bonus && hero.frame == 1) {
                        // In modes 11 and 12 the contact is absorbed. No applyHit call is made and
                        // mode is left unchanged, but the push-back still runs.
                        if (mode == 11 || mode == 12) {
                            // dodgePending guards the reset, so comboLeft and animIndex are set
                            // only on the first absorbed contact and not on every call while
                            // contact lasts.
                            if (!dodgePending) {
                                dodgePending = true;
                                comboLeft = 0;
                                animIndex = 0;
                            }
                            // This correction applies only when leftX is exactly 204 or exactly 16
                            // and lastKey matches. Any other leftX leaves playerX as it is.
                            if (lastKey == -104 && leftX == 204) {
                                playerX -= moveStep;
                            }
                            if (lastKey == -8 && leftX == 16) {
                                playerX += moveStep;
                            }
                            // Exactly one of movingLeft2 and movingRight2 is set, chosen by
                            // mirrored. The other is cleared so the two are never both true after
                            // this step.
                            if (!mirrored) {
                                movingLeft2 = true;
                                movingRight2 = false;
                            } else {
                                movingRight2 = true;
                                movingLeft2 = false;
                            }
                            return;
                        }
                        // State 4 has no mode check. While the gap stays under bonus and
                        // hero.frame stays 1, every call resets leftSprite.frame and calls
                        // applyHit again.
                        leftSprite.frame = 0;
                        mode = 7;
                        applyHit(2, 0, true);
                        // hitPending guards the reset, so hitCounter and animIndex are zeroed only
                        // when a hit begins, not on repeated contact.
                        if (!hitPending) {
                            hitPending = true;
                            hitCounter = 0;
                            animIndex = 0;
                        }
                        if (lastKey == -104 && leftX == 204) {
                            playerX -= moveStep;
                        }
                        if (lastKey == -8 && leftX == 16) {
                            playerX += moveStep;
                        }
                        if (!mirrored) {
                            movingLeft2 = true;
                            movingRight2 = false;
                        } else {
                            movingRight2 = true;
                            movingLeft2 = false;
                        }
                        return;
                    }
                    break;
                case 5:
                    if (Math.abs(leftX - playerX) < bonus && hero.frame == 1) {
                        if (mode == 11 || mode == 12) {
                            if (!dodgePending) {
                                dodgePending = true;
                                comboLeft = 0;
                                animIndex = 2;
                            }
                            if (lastKey == -104 && leftX == 204) {
                                playerX -= moveStep;
                            }
                            if (lastKey == -8 && leftX == 16) {
                                playerX += moveStep;
                            }
                            if (!mirrored) {
                                movingLeft2 = true;
                                movingRight2 = false;
                            } else {
                                movingRight2 = true;
                                movingLeft2 = false;
                            }
                            return;
                        }
                        // A mode check stops a repeat hit once mode is already 8. The push-back
                        // below still runs on every call, because it sits outside the check.
                        if (mode != 8) {
                            leftSprite.frame = 0;
                            mode = 8;
                            applyHit(2, 0, true);
                            if (!hitPending) {
                                hitPending = true;
                                hitCounter = 0;
                                // animIndex depends on the state: 0 for state 4, 2 for state 5,
                                // and 3 for states 6, 20 and 21. The guarded path uses the same
                                // values.
                                animIndex = 2;
                            }
                        }
                        if (lastKey == -104 && leftX == 204) {
                            playerX -= moveStep;
                        }
                        if (lastKey == -8 && leftX == 16) {
                            playerX += moveStep;
                        }
                        if (!mirrored) {
                            movingLeft2 = true;
                            movingRight2 = false;
                        } else {
                            movingRight2 = true;
                            movingLeft2 = false;
                        }
                        return;
                    }
                    break;
                case 6:
                case 20:
                case 21:
                    // States 6, 20 and 21 land on hero.frame 3 through 5, a three-frame window
                    // rather than the single frame used by states 4 and 5.
                    if (Math.abs(leftX - playerX) < bonus && (hero.frame == 3 || hero.frame == 4 || hero.frame == 5)) {
                        if (mode == 11 || mode == 12) {
                            if (!dodgePending) {
                                dodgePending = true;
                                comboLeft = 0;
                                animIndex = 3;
                            }
                            if (lastKey == -104 && leftX == 204) {
                                playerX -= moveStep;
                            }
                            if (lastKey == -8 && leftX == 16) {
                                playerX += moveStep;
                            }
                            if (!mirrored) {
                                movingLeft2 = true;
                                movingRight2 = false;
                            } else {
                                movingRight2 = true;
                                movingLeft2 = false;
                            }
                            return;
                        }
                        // When mode is already 13, this case breaks with no push-back at all. This
                        // differs from state 5, which pushes back on every call.
                        if (mode != 13) {
                            leftSprite.frame = 0;
                            mode = 13;
                            applyHit(2, 0, true);
                            if (!hitPending) {
                                hitPending = true;
                                hitCounter = 0;
                                animIndex = 3;
                            }
                            if (lastKey == -104 && leftX == 204) {
                                playerX -= moveStep;
                            }
                            if (lastKey == -8 && leftX == 16) {
                                playerX += moveStep;
                            }
                            if (!mirrored) {
                                movingLeft2 = true;
                                movingRight2 = false;
                            } else {
                                movingRight2 = true;
                                movingLeft2 = false;
                            }
                            return;
                        }
                        break;
                    }
                    break;
                case 15:
                    // Any hero.frame above 1 can land. Repeat hits are stopped only by the mode 13
                    // check.
                    if (Math.abs(leftX - playerX) < bonus && hero.frame > 1) {
                        if (mode == 11 || mode == 12) {
                            if (!dodgePending) {
                                dodgePending = true;
                                comboLeft = 0;
                                animIndex = 0;
                            }
                            if (lastKey == -104 && leftX == 204) {
                                playerX -= moveStep;
                            }
                            if (lastKey == -8 && leftX == 16) {
                                playerX += moveStep;
                            }
                            if (!mirrored) {
                                movingLeft2 = true;
                                movingRight2 = false;
                            } else {
                                movingRight2 = true;
                                movingLeft2 = false;
                            }
                            return;
                        }
                        if (mode != 13) {
                            leftSprite.frame = 0;
                            mode = 13;
                            // State 15 does not touch hitPending, hitCounter or animIndex. Only
                            // mode, leftSprite.frame and the push-back change.
                            applyHit(2, 1, true);
                            if (!mirrored) {
                                movingLeft2 = true;
                                movingRight2 = false;
                            } else {
                                movingRight2 = true;
                                movingLeft2 = false;
                            }
                            return;
                        }
                        break;
                    }
                    break;
                case 16:
                    if (Math.abs(leftX - playerX) < bonus && hero.frame > 1) {
                        if (mode == 11 || mode == 12) {
                            if (!dodgePending) {
                                dodgePending = true;
                                comboLeft = 0;
                                animIndex = 0;
                            }
                            // In the guarded path of state 16, frame 3 pushes back and frame 4
                            // stops movingLeft and movingRight. Frame 4 leaves movingLeft2 and
                            // movingRight2 unchanged. Frames above 4 only set dodgePending and
                            // break.
                            if (hero.frame == 3) {
                                if (lastKey == -104 && leftX == 204) {
                                    playerX -= moveStep;
                                }
                                if (lastKey == -8 && leftX == 16) {
                                    playerX += moveStep;
                                }
                                if (!mirrored) {
                                    movingLeft2 = true;
                                    movingRight2 = false;
                                } else {
                                    movingRight2 = true;
                                    movingLeft2 = false;
                                }
                                return;
                            }
                            if (hero.frame == 4) {
                                movingLeft = false;
                                movingRight = false;
                                return;
                            }
                            break;
                        }
                        // States 16 and 17 share mode 14 as their check. A hit from either one
                        // therefore blocks a repeat hit from the other until mode changes.
                        if (mode != 14) {
                            leftSprite.frame = 0;
                            mode = 14;
                            applyHit(2, 2, true);
                            if (!mirrored) {
                                movingLeft2 = true;
                                movingRight2 = false;
                            } else {
                                movingRight2 = true;
                                movingLeft2 = false;
                            }
                            return;
                        }
                        break;
                    }
                    break;
                case 17:
                    if (Math.abs(leftX - playerX) < bonus && hero.frame > 2) {
                        if (mode == 11 || mode == 12) {
                            if (!dodgePending) {
                                dodgePending = true;
                                comboLeft = 0;
                                animIndex = 0;
                            }
                            // In the guarded path of state 17, frames 3 and 4 push back and frame
                            // 5 stops movement. Frames from 6 up only set dodgePending and break.
                            if (hero.frame < 5) {
                                if (lastKey == -104 && leftX == 204) {
                                    playerX -= moveStep;
                                }
                                if (lastKey == -8 && leftX == 16) {
                                    playerX += moveStep;
                                }
                                if (!mirrored) {
                                    movingLeft2 = true;
                                    movingRight2 = false;
                                } else {
                                    movingRight2 = true;
                                    movingLeft2 = false;
                                }
                                return;
                            }
                            if (hero.frame == 5) {
                                movingLeft = false;
                                movingRight = false;
                                return;
                            }
                            break;
                        }
                        if (mode != 14) {
                            leftSprite.frame = 0;
                            mode = 14;
                            applyHit(2, 3, true);
                            if (!mirrored) {
                                movingLeft2 = true;
                                movingRight2 = false;
                            } else {
                                movingRight2 = true;
                                movingLeft2 = false;
                            }
                            return;
                        }
                        break;
                    }
                    break;
                case 25:
                    // Each three-frame band of hero.frame shifts the right-side window 35 lower.
                    // For frames 4 to 6, rightActive clears when playerX is between blockPos-40
                    // and blockPos-10, exclusive. For frames 7 to 9, the window is blockPos-75 to
                    // blockPos-25, exclusive.
                    if (hero.frame >= 4 && hero.frame < 7 && rightActive && blockPos + 30 - 40 > playerX && blockPos - 40 < playerX) {
                        rightActive = false;
                        blockPos = 0;
                    } else if (hero.frame >= 7 && hero.frame < 10 && rightActive && blockPos + 50 - 40 - 35 > playerX && blockPos - 40 - 35 < playerX) {
                        rightActive = false;
                        blockPos = 0;
                    } else if (hero.frame >= 10 && hero.frame < 13 && rightActive && blockPos + 50 - 40 - 35 - 35 > playerX && blockPos - 40 - 35 - 35 < playerX) {
                        rightActive = false;
                        blockPos = 0;
                    } else if (hero.frame >= 13 && hero.frame < 16 && rightActive && blockPos + 50 - 40 - 35 - 35 - 35 > playerX && blockPos - 40 - 35 - 35 - 35 < playerX) {
                        rightActive = false;
                        blockPos = 0;
                    } else if (hero.frame >= 4 && hero.frame < 7 && leftActive && blockPos + 40 + 40 > playerX && blockPos + 40 + 40 < playerX + 30) {
                        leftActive = false;
                        blockPos = 0;
                    } else if (hero.frame >= 7 && hero.frame < 10 && leftActive && blockPos + 40 + 40 + 35 > playerX && blockPos + 40 + 40 + 35 < playerX + 50) {
                        leftActive = false;
                        blockPos = 0;
                    } else if (hero.frame >= 10 && hero.frame < 13 && leftActive && blockPos + 40 + 40 + 35 + 35 > playerX && blockPos + 40 + 40 + 35 + 35 < playerX + 50) {
                        leftActive = false;
                        blockPos = 0;
                    } else if (hero.frame >= 13 && hero.frame < 16 && leftActive && blockPos + 40 + 40 + 35 + 35 + 35 > playerX && blockPos + 40 + 40 + 35 + 35 + 35 < playerX + 50) {
                        leftActive = false;
                        blockPos = 0;
                    }
                    // The bonus checks use the fixed point playerX+61. For frames 4 to 6 without
                    // bonusReverse, the bonus clears when bonusTimer is at most playerX+61 and
                    // bonusTimer+30 is at least playerX+61. Each later band lowers both bounds by
                    // 35.
                    if (bonusTaken) {
                        if (hero.frame >= 4 && hero.frame < 7 && !bonusReverse && bonusTimer <= playerX + 26 + 35 && bonusTimer + 30 >= playerX + 26 + 35) {
                            guardTimer = 0;
                            bonusTaken = false;
                            battleOver = false;
                        } else if (hero.frame >= 7 && hero.frame < 10 && !bonusReverse && bonusTimer - 35 <= playerX + 26 + 35 && bonusTimer + 50 - 35 >= playerX + 26 + 35) {
                            guardTimer = 0;
                            bonusTaken = false;
                            battleOver = false;
                        } else if (hero.frame >= 10 && hero.frame < 13 && !bonusReverse && bonusTimer - 35 - 35 <= playerX + 26 + 35 && bonusTimer + 50 - 35 - 35 >= playerX + 26 + 35) {
                            guardTimer = 0;
                            bonusTaken = false;
                            battleOver = false;
                        } else if (hero.frame >= 13 && hero.frame < 16 && !bonusReverse && bonusTimer - 35 - 35 - 35 <= playerX + 26 + 35 && bonusTimer + 50 - 35 - 35 - 35 >= playerX + 26 + 35) {
                            guardTimer = 0;
                            bonusTaken = false;
                            battleOver = false;
                        } else if (hero.frame >= 4 && hero.frame < 7 && bonusReverse && bonusTimer + 35 + 35 >= playerX && bonusTimer + 35 + 35 < playerX + 30) {
                            guardTimer = 0;
                            bonusTaken = false;
                            battleOver = false;
                        } else if (hero.frame >= 7 && hero.frame < 10 && bonusReverse && bonusTimer + 35 + 35 + 35 >= playerX && bonusTimer + 35 + 35 + 35 < playerX + 30) {
                            guardTimer = 0;
                            bonusTaken = false;
                            battleOver = false;
                        } else if (hero.frame >= 10 && hero.frame < 13 && bonusReverse && bonusTimer + 35 + 35 + 35 + 35 >= playerX && bonusTimer + 35 + 35 + 35 + 35 < playerX + 30) {
                            guardTimer = 0;
                            bonusTaken = false;
                            battleOver = false;
                        } else if (hero.frame >= 13 && hero.frame < 16 && bonusReverse && bonusTimer + 35 + 35 + 35 + 35 + 35 >= playerX && bonusTimer + 35 + 35 + 35 + 35 + 35 < playerX + 30) {
                            guardTimer = 0;
                            bonusTaken = false;
                            battleOver = false;
                        }
                    }
                    // Reach grows by 35 for each band of hero.frame: under 40 at frame 4, 75 at
                    // frame 7, 110 at frame 10 and 145 at frame 13. These steps match the 35-unit
                    // shift of the windows above.
                    if (hero.frame == 4 && Math.abs(leftX - playerX) < 40) {
                        if (mode == 11 || mode == 12) {
                            if (!dodgePending) {
                                dodgePending = true;
                                comboLeft = 0;
                                animIndex = 0;
                            }
                            if (lastKey == -104 && leftX == 204) {
                                playerX -= moveStep;
                            }
                            if (lastKey == -8 && leftX == 16) {
                                playerX += moveStep;
                            }
                            if (!mirrored) {
                                movingLeft2 = true;
                                movingRight2 = false;
                            } else {
                                movingRight2 = true;
                                movingLeft2 = false;
                            }
                            return;
                        }
                        // State 25 has no mode check. Each matching frame sets mode 14 and calls
                        // applyHit again.
                        leftSprite.frame = 0;
                        mode = 14;
                        // The slide resolver passes 2 as the first argument to applyHit, where the
                        // bump resolver passes 1. The second argument differs by state.
                        applyHit(2, 4, true);
                        if (!mirrored) {
                            movingLeft2 = true;
                            movingRight2 = false;
                        } else {
                            movingRight2 = true;
                            movingLeft2 = false;
                        }
                        return;
                    }
                    if (hero.frame == 7 && Math.abs(leftX - playerX) < 75) {
                        if (mode == 11 || mode == 12) {
                            if (!dodgePending) {
                                dodgePending = true;
                                comboLeft = 0;
                                animIndex = 0;
                            }
                            if (lastKey == -104 && leftX == 204) {
                                playerX -= moveStep;
                            }
                            if (lastKey == -8 && leftX == 16) {
                                playerX += moveStep;
                            }
                            if (!mirrored) {
                                movingLeft2 = true;
                                movingRight2 = false;
                            } else {
                                movingRight2 = true;
                                movingLeft2 = false;
                            }
                            return;
                        }
                        leftSprite.frame = 0;
                        mode = 14;
                        applyHit(2, 4, true);
                        if (!mirrored) {
                            movingLeft2 = true;
                            movingRight2 = false;
                        } else {
                            movingRight2 = true;
                            movingLeft2 = false;
                        }
                        return;
                    }
                    if (hero.frame == 10 && Math.abs(leftX - playerX) < 110) {
                        if (mode == 11 || mode == 12) {
                            if (!dodgePending) {
                                dodgePending = true;
                                comboLeft = 0;
                                animIndex = 0;
                            }
                            if (lastKey == -104 && leftX == 204) {
                                playerX -= moveStep;
                            }
                            if (lastKey == -8 && leftX == 16) {
                                playerX += moveStep;
                            }
                            if (!mirrored) {
                                movingLeft2 = true;
                                movingRight2 = false;
                            } else {
                                movingRight2 = true;
                                movingLeft2 = false;
                            }
                            return;
                        }
                        leftSprite.frame = 0;
                        mode = 14;
                        applyHit(2, 4, true);
                        if (!mirrored) {
                            movingLeft2 = true;
                            movingRight2 = false;
                        } else {
                            movingRight2 = true;
                            movingLeft2 = false;
                        }
                        return;
                    }
                    if (hero.frame == 13 && Math.abs(leftX - playerX) < 145) {
                        if (mode == 11 || mode == 12) {
                            if (!dodgePending) {
                                dodgePending = true;
                                comboLeft = 0;
                                animIndex = 0;
                            }
                            if (lastKey == -104 && leftX == 204) {
                                playerX -= moveStep;
                            }
                            if (lastKey == -8 && leftX == 16) {
                                playerX += moveStep;
                            }
                            if (!mirrored) {
                                movingLeft2 = true;
                                movingRight2 = false;
                            } else {
                                movingRight2 = true;
                                movingLeft2 = false;
                            }
                            return;
                        }
                        leftSprite.frame = 0;
                        mode = 14;
                        applyHit(2, 4, true);
                        if (!mirrored) {
                            movingLeft2 = true;
                            movingRight2 = false;
                        } else {
                            movingRight2 = true;
                            movingLeft2 = false;
                        }
                        return;
                    }
                    break;
            }

        }
    }

    /**
     * Bump counterpart of the slide resolver, with the same facing rule. Several states here land
     * on distance alone, with no check on hero.frame.
     */
    private void resolveBumpContact() {
        if (leftX < playerX && !mirrored || leftX > playerX && mirrored) {
            switch (state) {
                case 4:
                    // States 4 and 5 need only the gap to be under bonus, on any hero.frame. They
                    // also have no mode check, so each call while in range calls applyHit again.
                    if (Math.abs(leftX - playerX) < bonus) {
                        if (mode == 11 || mode == 12) {
                            if (!dodgePending) {
                                dodgePending = true;
                                comboLeft = 0;
                                animIndex = 0;
                            }
                            if (lastKey == -104 && leftX == 204) {
                                playerX -= moveStep;
                            }
                            if (lastKey == -8 && leftX == 16) {
                                playerX += moveStep;
                            }
                            if (!mirrored) {
                                movingLeft2 = true;
                                movingRight2 = false;
                            } else {
                                movingRight2 = true;
                                movingLeft2 = false;
                            }
                            return;
                        }
                        leftSprite.frame = 0;
                        mode = 7;
                        applyHit(1, 0, true);
                        if (!hitPending) {
                            hitPending = true;
                            hitCounter = 0;
                            animIndex = 0;
                        }
                        if (lastKey == -104 && leftX == 204) {
                            playerX -= moveStep;
                        }
                        if (lastKey == -8 && leftX == 16) {
                            playerX += moveStep;
                        }
                        if (!mirrored) {
                            movingLeft2 = true;
                            movingRight2 = false;
                        } else {
                            movingRight2 = true;
                            movingLeft2 = false;
                        }
                        return;
                    }
                    break;
                case 5:
                    if (Math.abs(leftX - playerX) < bonus) {
                        if (mode == 11 || mode == 12) {
                            if (!dodgePending) {
                                dodgePending = true;
                                comboLeft = 0;
                                animIndex = 2;
                            }
                            if (lastKey == -104 && leftX == 204) {
                                playerX -= moveStep;
                            }
                            if (lastKey == -8 && leftX == 16) {
                                playerX += moveStep;
                            }
                            if (!mirrored) {
                                movingLeft2 = true;
                                movingRight2 = false;
                            } else {
                                movingRight2 = true;
                                movingLeft2 = false;
                            }
                            return;
                        }
                        leftSprite.frame = 0;
                        mode = 8;
                        applyHit(1, 0, true);
                        if (!hitPending) {
                            hitPending = true;
                            hitCounter = 0;
                            animIndex = 2;
                        }
                        if (lastKey == -104 && leftX == 204) {
                            playerX -= moveStep;
                        }
                        if (lastKey == -8 && leftX == 16) {
                            playerX += moveStep;
                        }
                        if (!mirrored) {
                            movingLeft2 = true;
                            movingRight2 = false;
                        } else {
                            movingRight2 = true;
                            movingLeft2 = false;
                        }
                        return;
                    }
                    break;
                case 6:
                case 20:
                case 21:
                    // Lands only on hero.frame 4 or 5. This is narrower than the slide resolver,
                    // which also accepts frame 3.
                    if (Math.abs(leftX - playerX) < bonus && (hero.frame == 4 || hero.frame == 5) && (mirrored && leftX > playerX || !mirrored && leftX < playerX)) {
                        if (mode == 11 || mode == 12) {
                            if (!dodgePending) {
                                dodgePending = true;
                                comboLeft = 0;
                                animIndex = 3;
                            }
                            if (lastKey == -104 && leftX == 204) {
                                playerX -= moveStep;
                            }
                            if (lastKey == -8 && leftX == 16) {
                                playerX += moveStep;
                            }
                            if (!mirrored) {
                                movingLeft2 = true;
                                movingRight2 = false;
                            } else {
                                movingRight2 = true;
                                movingLeft2 = false;
                            }
                            return;
                        }
                        if (mode != 13) {
                            leftSprite.frame = 0;
                            mode = 13;
                            applyHit(1, 0, true);
                            if (!hitPending) {
                                hitPending = true;
                                hitCounter = 0;
                                animIndex = 3;
                            }
                            if (lastKey == -104 && leftX == 204) {
                                playerX -= moveStep;
                            }
                            if (lastKey == -8 && leftX == 16) {
                                playerX += moveStep;
                            }
                            if (!mirrored) {
                                movingLeft2 = true;
                                movingRight2 = false;
                            } else {
                                movingRight2 = true;
                                movingLeft2 = false;
                            }
                            return;
                        }
                        break;
                    }
                    break;
                case 16:
                    if (Math.abs(leftX - playerX) < bonus) {
                        if (mode == 11 || mode == 12) {
                            if (!dodgePending) {
                                dodgePending = true;
                                comboLeft = 0;
                                animIndex = 0;
                            }
                            // In the guarded path of state 16, frame 5 pushes back and frame 6
                            // stops movingLeft and movingRight. Every other frame only sets
                            // dodgePending and breaks.
                            if (hero.frame == 5) {
                                if (lastKey == -104 && leftX == 204) {
                                    playerX -= moveStep;
                                }
                                if (lastKey == -8 && leftX == 16) {
                                    playerX += moveStep;
                                }
                                if (!mirrored) {
                                    movingLeft2 = true;
                                    movingRight2 = false;
                                } else {
                                    movingRight2 = true;
                                    movingLeft2 = false;
                                }
                                return;
                            }
                            if (hero.frame == 6) {
                                movingLeft = false;
                                movingRight = false;
                                return;
                            }
                            break;
                        }
                        // Before frame 5, contact only moves to mode 22 and halts both movingLeft2
                        // and movingRight2, with no hit. After mode 22 is set, later early frames
                        // break without further change.
                        if (hero.frame < 5) {
                            if (mode != 22) {
                                leftSprite.frame = 0;
                                mode = 22;
                                movingLeft2 = false;
                                movingRight2 = false;
                                return;
                            }
                            break;
                        }
                        // Only frame 5 itself lands a hit in the unguarded path. Frames 6 and
                        // above fall through to break.
                        if (hero.frame < 6) {
                            leftSprite.frame = 0;
                            mode = 14;
                            applyHit(1, 3, true);
                            if (!mirrored) {
                                movingLeft2 = true;
                                movingRight2 = false;
                            } else {
                                movingRight2 = true;
                                movingLeft2 = false;
                            }
                            return;
                        }
                        break;
                    }
                    break;
                case 17:
                    // The gap must lie inside a band 40 wide that ends just below bonus. With
                    // bonus 60, only gaps from 21 to 59 count, so a gap that is too close misses
                    // as well as one that is too far.
                    if (Math.abs(leftX - playerX) < bonus && Math.abs(leftX - playerX) > bonus - 40 && (leftX < playerX && !mirrored || leftX > playerX && mirrored)) {
                        if (mode == 11 || mode == 12) {
                            // In the guarded path of state 17, only frames 1 to 5 set
                            // dodgePending. Frame 4 pushes back, frame 5 stops movement, and
                            // frames 1 to 3 then break with no movement change.
                            if (hero.frame > 0 && hero.frame < 6) {
                                if (!dodgePending) {
                                    dodgePending = true;
                                    comboLeft = 0;
                                    animIndex = 0;
                                }
                                if (hero.frame == 4) {
                                    if (lastKey == -104 && leftX == 204) {
                                        playerX -= moveStep;
                                    }
                                    if (lastKey == -8 && leftX == 16) {
                                        playerX += moveStep;
                                    }
                                    if (!mirrored) {
                                        movingLeft2 = true;
                                        movingRight2 = false;
                                    } else {
                                        movingRight2 = true;
                                        movingLeft2 = false;
                                    }
                                    return;
                                }
                                if (hero.frame == 5) {
                                    movingLeft = false;
                                    movingRight = false;
                                    return;
                                }
                            }
                            break;
                        }
                        if (hero.frame < 5) {
                            if (mode != 22) {
                                leftSprite.frame = 0;
                                mode = 22;
                                movingLeft2 = false;
                                movingRight2 = false;
                                return;
                            }
                            break;
                        }
                        if (hero.frame < 6) {
                            leftSprite.frame = 0;
                            mode = 14;
                            applyHit(1, 3, true);
                            if (!mirrored) {
                                movingLeft2 = true;
                                movingRight2 = false;
                            } else {
                                movingRight2 = true;
                                movingLeft2 = false;
                            }
                            return;
                        }
                        break;
                    }
                    break;
                case 25:
                    // State 25 uses a fixed reach of 45 and ignores bonus.
                    if (Math.abs(leftX - playerX) < 45) {
                        // While clockSecs is under 12, unguarded contact first only sets mode 22
                        // and leftSprite.frame 0. The applyHit call comes on a later call, and
                        // only while mode is still 22 and leftSprite.frame is still 0.
                        if (clockSecs < 12) {
                            if (mode != 11 && mode != 12) {
                                if (mode == 22 && leftSprite.frame == 0) {
                                    applyHit(1, 4, true);
                                }
                                // mode 22 is checked after the hit check, so the call that first
                                // enters mode 22 returns without a hit. Later calls break after
                                // any hit.
                                if (mode != 22) {
                                    leftSprite.frame = 0;
                                    mode = 22;
                                    movingLeft2 = false;
                                    movingRight2 = false;
                                    return;
                                }
                                break;
                            }
                            // Guarded contact before 12 seconds marks the dodge only. It returns
                            // without any push-back, unlike every other guarded path.
                            if (!dodgePending) {
                                dodgePending = true;
                                comboLeft = 0;
                                animIndex = 0;
                            }
                            return;
                        }
                        // From 12 seconds on, mode 14 blocks everything, including the guarded
                        // dodge. Otherwise a guarded contact pushes back, and an unguarded one
                        // takes applyHit(1, 2) and enters mode 14.
                        if (mode != 14) {
                            if (mode == 11 || mode == 12) {
                                if (!dodgePending) {
                                    dodgePending = true;
                                    comboLeft = 0;
                                    animIndex = 0;
                                }
                                if (lastKey == -104 && leftX == 204) {
                                    playerX -= moveStep;
                                }
                                if (lastKey == -8 && leftX == 16) {
                                    playerX += moveStep;
                                }
                                if (!mirrored) {
                                    movingLeft2 = true;
                                    movingRight2 = false;
                                } else {
                                    movingRight2 = true;
                                    movingLeft2 = false;
                                }
                                return;
                            }
                            leftSprite.frame = 0;
                            mode = 14;
                            applyHit(1, 2, true);
                            if (!mirrored) {
                                movingLeft2 = true;
                                movingRight2 = false;
                            } else {
                                movingRight2 = true;
                                movingLeft2 = false;
                            }
                            return;
                        }
                        break;
                    }
                    break;

            }


        }
    }

}
