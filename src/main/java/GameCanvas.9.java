import javax.microedition.lcdui.Canvas;

/**
 * Both fighters' state is held in public fields. leftX, leftSprite, mode, mirrored, movingLeft2
 * and movingRight2 go together, as do playerX, hero, state, forward, movingLeft and movingRight.
 * Each resolver below reads one fighter's move and writes the other fighter's fields.
 */
public final class GameCanvas extends Canvas implements Runnable {

    public int level2;
    public int leftX;
    public int playerX;
    public int mode;
    public int state;
    public boolean movingRight2;
    public boolean movingLeft;
    public boolean movingLeft2;
    public boolean movingRight;
    public boolean forward = true;
    public boolean mirrored;
    public int bonus;
    public int attackRange;
    /**
     * lastKey starts at -100, which matches neither -104 nor -8, so neither resolver pushes anyone
     * until another key value is stored.
     */
    public int moveStep = 8, lastKey = -100;

    public Sprite leftSprite;
    public Sprite hero;

    // --- animation/timing state used by the hit & dodge ticks ---
    public int countA;
    public boolean enteredA;
    public boolean hitPending;
    public int hitX;
    public int hitCounter;
    public boolean enteredB;
    public boolean dodgePending;
    public int koTimer;
    public int comboLeft;
    public int leftBlinkTick;
    public int animIndex;

    /** Resolves the move held in {@code state} reaching the fighter whose move is {@code mode}. */
    private void resolveLeftContact() {
        // Contact only resolves when leftX lies on the side of playerX chosen by mirrored. When
        // leftX equals playerX, neither test holds and nothing happens.
        if (leftX < playerX && !mirrored || leftX > playerX && mirrored) {
            switch (state) {
                case 4:
                    // The gap must be strictly below bonus. If bonus is 0 or less, no case that
                    // uses bonus ever resolves.
                    if (Math.abs(leftX - playerX) >= bonus) {
                        break;
                    }
                    if (mode == 11 || mode == 12) {
                        // This method never clears dodgePending. The reset of comboLeft and
                        // animIndex therefore happens once per pending dodge, not on every call
                        // while contact lasts.
                        if (!dodgePending) {
                            dodgePending = true;
                            comboLeft = 0;
                            animIndex = 0;
                        }
                        // Pushback applies only when the defender sits at x 204 with lastKey -104,
                        // or at x 16 with lastKey -8. In that case the attacker is shifted by
                        // moveStep instead. With the default step of 8, leftX 204 and playerX 190
                        // give playerX 182.
                        if (lastKey == -104 && leftX == 204) {
                            playerX -= moveStep;
                        }
                        if (lastKey == -8 && leftX == 16) {
                            playerX += moveStep;
                        }
                        // The two flags are always written as a pair, one true and one false,
                        // chosen by mirrored. The same pattern recurs in every branch below.
                        if (!mirrored) {
                            movingLeft2 = true;
                            movingRight2 = false;
                        } else {
                            movingRight2 = true;
                            movingLeft2 = false;
                        }
                    } else {
                        // There is no guard on mode here. While state stays 4 and the gap holds,
                        // every call resets leftSprite.frame and calls applyHit again.
                        leftSprite.frame = 0;
                        mode = 7;
                        applyHit(0, 0, true);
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
                    }
                    break;
                case 5:
                    if (Math.abs(leftX - playerX) >= bonus) {
                        break;
                    }
                    // Only mode 12 blocks this move; mode 11 takes the hit.
                    if (mode == 12) {
                        if (!dodgePending) {
                            dodgePending = true;
                            comboLeft = 0;
                            animIndex = 1;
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
                    } else if (mode != 13) {
                        leftSprite.frame = 0;
                        mode = 13;
                        applyHit(0, 0, true);
                        if (!hitPending) {
                            hitPending = true;
                            hitCounter = 0;
                            animIndex = 1;
                        }
                    }
                    break;
                case 6:
                case 20:
                case 21:
                    if (Math.abs(leftX - playerX) >= bonus) {
                        break;
                    }
                    if (mode == 11 || mode == 12) {
                        // A blocker reacts only on hero frames 4 and 5. Outside those frames the
                        // contact is ignored.
                        if (hero.frame != 4 && hero.frame != 5) {
                            break;
                        }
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
                    } else if ((hero.frame == 4 || hero.frame == 5) && (mirrored && leftX > playerX || !mirrored && leftX < playerX) && mode != 13) {
                        leftSprite.frame = 0;
                        mode = 13;
                        applyHit(0, 0, true);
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
                    }
                    break;
                case 15:
                    // Frame 0 or below never connects.
                    if (Math.abs(leftX - playerX) >= bonus || hero.frame <= 0) {
                        break;
                    }
                    if (mode == 11 || mode == 12) {
                        if (!dodgePending) {
                            dodgePending = true;
                            comboLeft = 0;
                            animIndex = 0;
                        }
                        // Frame 11 stops the attacker's own movement flags, and frames 9 and 10
                        // push the blocker. Other frames only start the dodge.
                        if (hero.frame == 11) {
                            movingRight = false;
                            movingLeft = false;
                        }
                        if (hero.frame == 9 || hero.frame == 10) {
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
                        }
                    } else if (hero.frame > 0) {
                        // Frames 1 to 9 put an unblocking target into mode 24 without damage, and
                        // from frame 10 applyHit(0, 1, true) lands once. The mode checks stop 24
                        // from being re-entered and stop 14 from dropping back to 24.
                        if (hero.frame < 10) {
                            if (mode != 24 && mode != 14) {
                                leftSprite.frame = 0;
                                mode = 24;
                                movingLeft2 = false;
                                movingRight2 = false;
                            }
                        } else if (mode != 14) {
                            leftSprite.frame = 0;
                            mode = 14;
                            applyHit(0, 1, true);
                            if (!mirrored) {
                                movingLeft2 = true;
                                movingRight2 = false;
                            } else {
                                movingRight2 = true;
                                movingLeft2 = false;
                            }
                        }
                    }
                    break;
                case 16:
                    if (Math.abs(leftX - playerX) >= bonus) {
                        break;
                    }
                    if (mode == 11 || mode == 12) {
                        // Blocking reacts from frame 3. Frames 3 and 4 push the blocker, and frame
                        // 5 halts the attacker's movement.
                        if (hero.frame < 3) {
                            break;
                        }
                        if (!dodgePending) {
                            dodgePending = true;
                            comboLeft = 0;
                            animIndex = 0;
                        }
                        if (hero.frame == 5) {
                            movingRight = false;
                            movingLeft = false;
                        }
                        if (hero.frame >= 3 && hero.frame < 5) {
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
                        }
                    } else if (hero.frame >= 3 && mode != 14) {
                        leftSprite.frame = 0;
                        mode = 14;
                        applyHit(0, 2, true);
                        if (!mirrored) {
                            movingLeft2 = true;
                            movingRight2 = false;
                        } else {
                            movingRight2 = true;
                            movingLeft2 = false;
                        }
                    }
                    break;
                case 17:
                    if (Math.abs(leftX - playerX) >= bonus) {
                        break;
                    }
                    if (mode == 11 || mode == 12) {
                        // The blocked window is frames 4 to 7. Only frame 6 pushes, and frame 7
                        // halts the attacker's movement.
                        if (hero.frame <= 3 || hero.frame >= 8) {
                            break;
                        }
                        if (!dodgePending) {
                            dodgePending = true;
                            comboLeft = 0;
                            animIndex = 0;
                        }
                        if (hero.frame == 7) {
                            movingRight = false;
                            movingLeft = false;
                        }
                        if (hero.frame > 5 && hero.frame < 7) {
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
                        }
                    } else if ((mirrored && leftX > playerX || !mirrored && leftX < playerX) && hero.frame > 3 && hero.frame < 8 && mode != 14) {
                        leftSprite.frame = 0;
                        mode = 14;
                        applyHit(0, 3, true);
                        if (!mirrored) {
                            movingLeft2 = true;
                            movingRight2 = false;
                        } else {
                            movingRight2 = true;
                            movingLeft2 = false;
                        }
                    }
                    break;
                case 25:
                    // Frames 0 to 10 within 50 pixels go to the else-if chain further down.
                    // Everything else, whether a later frame or a wider gap, is tested against the
                    // two fixed windows here. Case 25 never reads bonus.
                    if (hero.frame > 10 || Math.abs(leftX - playerX) >= 50) {
                        if (hero.frame <= 17 && Math.abs(leftX - playerX) < 40) {
                            // With the next test, only frame 15 gets past. Frames 11 to 17 within
                            // 40 pixels otherwise do nothing, and they do not fall through to the
                            // 88-pixel window.
                            if (hero.frame < 15) {
                                break;
                            }
                            if (hero.frame != 15) {
                                break;
                            }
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
                            } else {
                                leftSprite.frame = 0;
                                mode = 14;
                                applyHit(0, 2, true);
                                if (!mirrored) {
                                    movingLeft2 = true;
                                    movingRight2 = false;
                                } else {
                                    movingRight2 = true;
                                    movingLeft2 = false;
                                }
                            }
                        } else if (hero.frame < 28 && Math.abs(leftX - playerX) < 88) {
                            if (hero.frame <= 20 || hero.frame >= 24) {
                                break;
                            }
                            if (mode == 11 || mode == 12) {
                                if (!dodgePending) {
                                    dodgePending = true;
                                    comboLeft = 0;
                                    animIndex = 0;
                                }
                                if (hero.frame == 22 || hero.frame == 23) {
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
                                }
                            } else if (hero.frame == 21) {
                                leftSprite.frame = 0;
                                mode = 14;
                                applyHit(0, 4, true);
                                if (!mirrored) {
                                    movingLeft2 = true;
                                    movingRight2 = false;
                                } else {
                                    movingRight2 = true;
                                    movingLeft2 = false;
                                }
                            }
                        }
                    } else if (hero.frame < 9) {
                        if (mode != 11 && mode != 12) {
                            if (mode != 24) {
                                leftSprite.frame = 0;
                                mode = 24;
                                movingLeft2 = false;
                                movingRight2 = false;
                            }
                        } else if (!dodgePending) {
                            dodgePending = true;
                            comboLeft = 0;
                            animIndex = 0;
                        }
                    } else if (hero.frame == 9) {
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
                        } else {
                            leftSprite.frame = 0;
                            mode = 14;
                            applyHit(0, 1, true);
                            if (!mirrored) {
                                movingLeft2 = true;
                                movingRight2 = false;
                            } else {
                                movingRight2 = true;
                                movingLeft2 = false;
                            }
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /** Resolves the move held in {@code mode} reaching the fighter whose move is {@code state}. */
    private void resolveRightContact() {
        // This is the same side test as resolveLeftContact, driven by forward instead of mirrored.
        // Equal x values never resolve here either.
        if (leftX < playerX && forward || leftX > playerX && !forward) {
            switch (mode) {
                case 4:
                    if (Math.abs(leftX - playerX) < attackRange) {
                        if (state == 11 || state == 12) {
                            // enteredB and enteredA do the work dodgePending and hitPending do on
                            // the other side. Neither is cleared in this method, so koTimer, hitX
                            // and animIndex reset once per entry.
                            if (!enteredB) {
                                enteredB = true;
                                koTimer = 0;
                                animIndex = 0;
                            }
                            // This mirrors the pushback in resolveLeftContact. Here the defender
                            // is tested at playerX, and leftX is the value shifted by moveStep.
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
                        } else {
                            hero.frame = 0;
                            state = 7;
                            applyHit(1, 0, false);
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
                    }
                    break;
                case 5:
                    if (Math.abs(leftX - playerX) < attackRange) {
                        if (state == 11 || state == 12) {
                            if (!enteredB) {
                                enteredB = true;
                                koTimer = 0;
                                animIndex = 2;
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
                        } else {
                            // This side uses state 8 for case 5, where resolveLeftContact uses
                            // mode 13. There is no guard, so the hit repeats while mode stays 5
                            // and the gap holds.
                            hero.frame = 0;
                            state = 8;
                            applyHit(1, 0, false);
                            if (!enteredA) {
                                enteredA = true;
                                hitX = 0;
                                animIndex = 2;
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
                    }
                    break;
                case 6:
                case 20:
                case 21:
                    // The target is reached only on leftSprite frames 4 and 5, and only from the
                    // side set by forward.
                    if (Math.abs(leftX - playerX) < attackRange && (leftSprite.frame == 4 || leftSprite.frame == 5) && (forward && leftX < playerX || !forward && leftX > playerX)) {
                        if (state == 11 || state == 12) {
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
                        } else if (state != 13) {
                            hero.frame = 0;
                            state = 13;
                            applyHit(1, 0, false);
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
                            } else {
                                movingLeft = true;
                                movingRight = false;
                            }
                        }
                    }
                    break;
                case 16:
                    if (Math.abs(leftX - playerX) < attackRange) {
                        if (state == 11 || state == 12) {
                            if (!enteredB) {
                                enteredB = true;
                                koTimer = 0;
                                animIndex = 0;
                            }
                            // Frame 5 pushes a blocker, and frame 6 clears the attacker's own
                            // movingLeft2 and movingRight2. Other frames only start the dodge.
                            if (leftSprite.frame == 5) {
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
                            } else if (leftSprite.frame == 6) {
                                movingLeft2 = false;
                                movingRight2 = false;
                            }
                        } else if (leftSprite.frame < 5) {
                            if (state != 22) {
                                hero.frame = 0;
                                state = 22;
                                movingRight = false;
                                movingLeft = false;
                            }
                        } else if (leftSprite.frame < 6) {
                            hero.frame = 0;
                            state = 14;
                            applyHit(1, 3, false);
                            if (!forward) {
                                movingRight = true;
                                movingLeft = false;
                            } else {
                                movingLeft = true;
                                movingRight = false;
                            }
                        }
                    }
                    break;
                case 17:
                    // Both bounds are exclusive. With attackRange 60, the move only connects at
                    // gaps of 21 to 59 pixels. With attackRange 40 or less, the lower bound rules
                    // nothing out.
                    if (Math.abs(leftX - playerX) < attackRange && Math.abs(leftX - playerX) > attackRange - 40 && (leftX < playerX && forward || leftX > playerX && !forward)) {
                        if (state == 11 || state == 12) {
                            // A blocker reacts only on frames 1 to 6. Frames 4 and 5 push, and
                            // frame 6 clears the attacker's own flags.
                            if (leftSprite.frame > 0 && leftSprite.frame < 7) {
                                if (!enteredB) {
                                    enteredB = true;
                                    koTimer = 0;
                                    animIndex = 0;
                                    // This call sits inside the enteredB gate, so a blocked move
                                    // still calls applyHit(4, 3, false), but once per entry rather
                                    // than on every call.
                                    applyHit(4, 3, false);
                                }
                                if (leftSprite.frame == 4 || leftSprite.frame == 5) {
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
                                } else if (leftSprite.frame == 6) {
                                    movingLeft2 = false;
                                    movingRight2 = false;
                                }
                            }
                        } else if (leftSprite.frame < 5) {
                            if (state != 22) {
                                hero.frame = 0;
                                state = 22;
                                movingRight = false;
                                movingLeft = false;
                            }
                        } else if (leftSprite.frame < 6) {
                            hero.frame = 0;
                            state = 14;
                            applyHit(1, 3, false);
                            if (!forward) {
                                movingRight = true;
                                movingLeft = false;
                            } else {
                                movingLeft = true;
                                movingRight = false;
                            }
                        }
                    }
                    break;
                case 25:
                    // Case 25 uses a fixed 45-pixel reach and ignores attackRange. leftBlinkTick
                    // then splits the outcome at 12.
                    if (Math.abs(leftX - playerX) < 45) {
                        // Before tick 12, a blocker only starts its dodge with no pushback, and an
                        // unblocked target is held in state 22.
                        if (leftBlinkTick < 12) {
                            if (state == 11 || state == 12) {
                                if (!enteredB) {
                                    enteredB = true;
                                    koTimer = 0;
                                    animIndex = 3;
                                }
                            } else {
                                // This check runs before state is set to 22 below. The entering
                                // call therefore only switches state and zeroes hero.frame, and
                                // applyHit(1, 4, false) fires on a later call that still finds
                                // hero.frame at 0. Swapping the two ifs would also hit on the
                                // entering call.
                                if (state == 22 && hero.frame == 0) {
                                    applyHit(1, 4, false);
                                }
                                if (state != 22) {
                                    hero.frame = 0;
                                    state = 22;
                                    movingRight = false;
                                    movingLeft = false;
                                }
                            }
                        } else if (state != 14) {
                            if (state == 11 || state == 12) {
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
                            } else {
                                hero.frame = 0;
                                state = 14;
                                applyHit(1, 2, false);
                                if (!forward) {
                                    movingRight = true;
                                    movingLeft = false;
                                } else {
                                    movingLeft = true;
                                    movingRight = false;
                                }
                            }
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    }
}
