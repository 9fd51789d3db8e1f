import javax.microedition.lcdui.Canvas;

/**
 * Game canvas whose public fields carry all the per-frame state shared between the player (hero,
 * playerX) and the opposing sprite (leftSprite, leftX). Other code reads and writes these fields
 * directly, so no invariant here is enforced by the class itself.
 */
public final class GameCanvas extends Canvas implements Runnable {
    public int leftX;
    public int playerX;
    public int state;
    public boolean forward = true;
    public boolean movingLeft;
    public boolean movingRight;
    /**
     * Distance leftX is pushed per call by the pushback branches below; with the default of 8,
     * each pushback moves leftX by 8.
     */
    public int moveStep = 8;
    /**
     * Compared against -104 and -8 in updateState; the initial -100 matches neither, so no
     * pushback happens until lastKey is set elsewhere.
     */
    public int lastKey = -100;
    public Sprite hero;
    public Sprite leftSprite;
    public int mode;
    public int attackRange;
    public boolean enteredA;
    public boolean enteredB;
    public int animIndex;
    public int hitX;
    public int koTimer;
    public boolean actionPending;
    public int ceilingY;
    public int pendingX;
    public boolean keyA;
    public boolean keyB;
    public int countB;
    public int beamX;
    public boolean armed;
    public int dialogCount;
    public boolean cleared;
    public boolean beamFacingRight;
    public int level2;

    /**
     * Resolves contact between leftSprite and the player for the current mode. Each hit path
     * either takes the "state 11 or 12" branch (latch enteredB, pushback, movement flags) or sets
     * state and usually calls applyHit. Nothing is done for modes other than 4, 5, 6, 16, 17, 20,
     * 21 and 25.
     */
    private void updateState() {
        // Only acts when leftX lies on the side forward points to: left of the player when forward
        // is true, right of it when false. Equal positions never pass.
        if ((leftX < playerX && forward) || (leftX > playerX && !forward)) {
            switch (mode) {
                case 4:
                    // Strict range check: with attackRange 40, a distance of 40 does not count.
                    // Contact only registers on leftSprite frame 1.
                    if (Math.abs(leftX - playerX) < attackRange && leftSprite.frame == 1) {
                        // States 11 and 12 take the no-hit branch; any other state is hit.
                        if (state == 11 || state == 12) {
                            // One-shot latch: koTimer and animIndex reset only on the first entry.
                            // Nothing here clears enteredB, so a later entry needs it cleared
                            // elsewhere.
                            if (!enteredB) {
                                enteredB = true;
                                koTimer = 0;
                                animIndex = 0;
                            }
                            // When lastKey is -104 and playerX is exactly 204, leftX moves down by
                            // moveStep. When lastKey is -8 and playerX is exactly 16, it moves up.
                            // Both are exact equality checks, so any other playerX gives no
                            // pushback.
                            if (lastKey == -104 && playerX == 204) {
                                leftX -= moveStep;
                            }
                            if (lastKey == -8 && playerX == 16) {
                                leftX += moveStep;
                            }
                            // Exactly one of movingLeft and movingRight ends up true, chosen by
                            // forward.
                            if (forward) {
                                movingLeft = true;
                                movingRight = false;
                            } else {
                                movingRight = true;
                                movingLeft = false;
                            }
                        } else {
                            hero.frame = 0;
                            state = 7;
                            // Case 4 has no state guard around the hit. State 7 is not 11 or 12,
                            // so applyHit runs again on every call while the range and frame
                            // conditions hold.
                            applyHit(3, 0, false);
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
                            if (forward) {
                                movingLeft = true;
                                movingRight = false;
                            } else {
                                movingRight = true;
                                movingLeft = false;
                            }
                        }
                    }
                    break;
                case 5:
                    if (Math.abs(leftX - playerX) < attackRange && leftSprite.frame == 1) {
                        // Unlike modes 4, 6 and 16, only state 12 takes the no-hit branch here;
                        // state 11 is hit.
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
                            if (forward) {
                                movingLeft = true;
                                movingRight = false;
                            } else {
                                movingRight = true;
                                movingLeft = false;
                            }
                        } else {
                            // State 13 marks an applied hit, so applyHit runs once per entry.
                            // Pushback and movement flags below still run on every call.
                            if (state != 13) {
                                hero.frame = 0;
                                state = 13;
                                applyHit(3, 0, false);
                                if (!enteredA) {
                                    enteredA = true;
                                    hitX = 0;
                                    animIndex = 1;
                                }
                            }
                            if (lastKey == -104 && playerX == 204) {
                                leftX -= moveStep;
                            }
                            if (lastKey == -8 && playerX == 16) {
                                leftX += moveStep;
                            }
                            if (forward) {
                                movingLeft = true;
                                movingRight = false;
                            } else {
                                movingRight = true;
                                movingLeft = false;
                            }
                        }
                    }
                    break;
                case 6:
                case 20:
                case 21:
                    // Contact needs leftSprite frame 3, 4 or 5. The facing test repeats the outer
                    // condition and always holds here.
                    if (Math.abs(leftX - playerX) < attackRange && (leftSprite.frame == 3 || leftSprite.frame == 4 || leftSprite.frame == 5) && ((forward && leftX < playerX) || (!forward && leftX > playerX))) {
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
                            if (forward) {
                                movingLeft = true;
                                movingRight = false;
                            } else {
                                movingRight = true;
                                movingLeft = false;
                            }
                        } else if (state != 13) {
                            // Reached only when state is not 11, 12 or 13. When state is already
                            // 13 nothing happens at all, not even pushback, unlike mode 5.
                            hero.frame = 0;
                            state = 13;
                            applyHit(3, 0, false);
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
                            if (forward) {
                                movingLeft = true;
                                movingRight = false;
                            } else {
                                movingRight = true;
                                movingLeft = false;
                            }
                        }
                    }
                    break;
                case 15:
                    // Mode 15 ends the method with no effect, as does the default branch.
                    return;
                case 16:
                    // Contact is a band rather than a radius. With attackRange 60, only distances
                    // 21 to 59 count, so a player closer than attackRange - 40 is not hit.
                    if (Math.abs(leftX - playerX) < attackRange && Math.abs(leftX - playerX) > attackRange - 40 && leftSprite.frame > 1) {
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
                            if (forward) {
                                movingLeft = true;
                                movingRight = false;
                            } else {
                                movingRight = true;
                                movingLeft = false;
                            }
                        } else {
                            // State 10 marks the hit. Pushback is not applied on this path, only
                            // the movement flags, and only on the call that sets state 10.
                            if (state != 10) {
                                hero.frame = 0;
                                state = 10;
                                applyHit(3, 2, false);
                                actionPending = true;
                                if (forward) {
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
                case 17:
                    // Any leftSprite frame above 0 counts as contact.
                    if (Math.abs(leftX - playerX) < attackRange && leftSprite.frame > 0) {
                        if (state == 11 || state == 12) {
                            if (!enteredB) {
                                enteredB = true;
                                koTimer = 0;
                                animIndex = 0;
                            }
                            // In the no-hit branch, pushback and movement flags apply only for
                            // frames 1 and 2. From frame 3 on, only the latch runs.
                            if (leftSprite.frame < 3) {
                                if (lastKey == -104 && playerX == 204) {
                                    leftX -= moveStep;
                                }
                                if (lastKey == -8 && playerX == 16) {
                                    leftX += moveStep;
                                }
                                if (forward) {
                                    movingLeft = true;
                                    movingRight = false;
                                } else {
                                    movingRight = true;
                                    movingLeft = false;
                                }
                            }
                        } else {
                            if (state != 10) {
                                hero.frame = 0;
                                state = 10;
                                applyHit(3, 3, false);
                                actionPending = true;
                                if (forward) {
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
                case 25:
                    // Each frame band of 4 checks a window for leftX that shifts 35 further left.
                    // With keyB, frames 4-7 need pendingX - 40 < leftX < pendingX, frames 8-11
                    // need pendingX - 75 < leftX < pendingX - 25, and frames 12-15 need pendingX -
                    // 110 < leftX < pendingX - 60. Only the first matching branch clears its flag
                    // and zeroes pendingX.
                    if (leftSprite.frame >= 4 && leftSprite.frame < 8 && keyB && pendingX + 40 - 40 > leftX && pendingX - 40 < leftX) {
                        keyB = false;
                        pendingX = 0;
                    } else if (leftSprite.frame >= 8 && leftSprite.frame < 12 && keyB && pendingX + 50 - 40 - 35 > leftX && pendingX - 40 - 35 < leftX) {
                        keyB = false;
                        pendingX = 0;
                    } else if (leftSprite.frame >= 12 && leftSprite.frame < 16 && keyB && pendingX + 50 - 40 - 35 - 35 > leftX && pendingX - 40 - 35 - 35 < leftX) {
                        keyB = false;
                        pendingX = 0;
                    } else if (leftSprite.frame >= 4 && leftSprite.frame < 8 && keyA && pendingX + 40 + 40 > leftX && pendingX + 40 + 40 < leftX + 30) {
                        keyA = false;
                        pendingX = 0;
                    } else if (leftSprite.frame >= 8 && leftSprite.frame < 12 && keyA && pendingX + 40 + 40 + 35 > leftX && pendingX + 40 + 40 + 35 < leftX + 50) {
                        keyA = false;
                        pendingX = 0;
                    } else if (leftSprite.frame >= 12 && leftSprite.frame < 16 && keyA && pendingX + 40 + 40 + 35 + 35 > leftX && pendingX + 40 + 40 + 35 + 35 < leftX + 50) {
                        keyA = false;
                        pendingX = 0;
                    }
                    if (armed) {
                        // The beam is tested against the fixed point leftX + 61 (26 + 35). Facing
                        // left in frames 4-7, it matches when beamX <= leftX + 61 <= beamX + 40.
                        // Frames 8-11 shift the span 35 left, to beamX - 35 through beamX + 15.
                        if (leftSprite.frame >= 4 && leftSprite.frame < 8 && !beamFacingRight && beamX <= leftX + 26 + 35 && beamX + 40 >= leftX + 26 + 35) {
                            dialogCount = 0;
                            armed = false;
                            cleared = false;
                        } else if (leftSprite.frame >= 8 && leftSprite.frame < 12 && !beamFacingRight && beamX - 35 <= leftX + 26 + 35 && beamX + 50 - 35 >= leftX + 26 + 35) {
                            dialogCount = 0;
                            armed = false;
                            cleared = false;
                        } else if (leftSprite.frame >= 12 && leftSprite.frame < 16 && !beamFacingRight && beamX - 35 - 35 <= leftX + 26 + 35 && beamX + 50 - 35 - 35 >= leftX + 26 + 35) {
                            dialogCount = 0;
                            armed = false;
                            cleared = false;
                        } else if (leftSprite.frame >= 4 && leftSprite.frame < 8 && beamFacingRight && beamX + 35 + 35 >= leftX && beamX + 35 + 35 < leftX + 30) {
                            dialogCount = 0;
                            armed = false;
                            cleared = false;
                        } else if (leftSprite.frame >= 8 && leftSprite.frame < 12 && beamFacingRight && beamX + 35 + 35 + 35 >= leftX && beamX + 35 + 35 + 35 < leftX + 30) {
                            dialogCount = 0;
                            armed = false;
                            cleared = false;
                        } else if (leftSprite.frame >= 12 && leftSprite.frame < 16 && beamFacingRight && beamX + 35 + 35 + 35 + 35 >= leftX && beamX + 35 + 35 + 35 + 35 < leftX + 30) {
                            dialogCount = 0;
                            armed = false;
                            cleared = false;
                        }
                    }
                    // Frames 4, 8 and 12 give reach 50, 90 and 130, growing by 40 per band.
                    if (leftSprite.frame == 4) {
                        if (Math.abs(leftX - playerX) < 50) {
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
                                if (forward) {
                                    movingLeft = true;
                                    movingRight = false;
                                } else {
                                    movingRight = true;
                                    movingLeft = false;
                                }
                            } else {
                                // There is no state-10 guard here, so on frame 4 applyHit runs on
                                // every call while the player stays within 50.
                                hero.frame = 0;
                                state = 10;
                                applyHit(3, 4, false);
                                actionPending = true;
                                if (forward) {
                                    movingLeft = true;
                                    movingRight = false;
                                } else {
                                    movingRight = true;
                                    movingLeft = false;
                                }
                            }
                        }
                    } else if (leftSprite.frame == 8) {
                        if (Math.abs(leftX - playerX) < 90) {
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
                                if (forward) {
                                    movingLeft = true;
                                    movingRight = false;
                                } else {
                                    movingRight = true;
                                    movingLeft = false;
                                }
                            } else {
                                // Frames 8 and 12 differ from frame 4 only in setting hero.frame
                                // to 1 and ceilingY to 1.
                                hero.frame = 1;
                                state = 10;
                                applyHit(3, 4, false);
                                actionPending = true;
                                ceilingY = 1;
                                if (forward) {
                                    movingLeft = true;
                                    movingRight = false;
                                } else {
                                    movingRight = true;
                                    movingLeft = false;
                                }
                            }
                        }
                    } else if (leftSprite.frame == 12 && Math.abs(leftX - playerX) < 130) {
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
                            if (forward) {
                                movingLeft = true;
                                movingRight = false;
                            } else {
                                movingRight = true;
                                movingLeft = false;
                            }
                        } else {
                            hero.frame = 1;
                            state = 10;
                            applyHit(3, 4, false);
                            actionPending = true;
                            ceilingY = 1;
                            if (forward) {
                                movingLeft = true;
                                movingRight = false;
                            } else {
                                movingRight = true;
                                movingLeft = false;
                            }
                        }
                    }
                    // Second pass over the same distances with shifted ranges: frames 4-6, 7-10
                    // and 11-14. Frame 15 and frames 0-3 are never matched here.
                    if (leftSprite.frame > 3) {
                        // Frames 4, 8 and 12 match both passes. In states 11 and 12 the pushback
                        // then runs twice in one call, moving leftX by 2 * moveStep (16 by
                        // default). In other states the first pass already sets actionPending, so
                        // this pass adds no second hit.
                        if (leftSprite.frame < 7) {
                            if (Math.abs(leftX - playerX) < 50) {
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
                                    if (forward) {
                                        movingLeft = true;
                                        movingRight = false;
                                    } else {
                                        movingRight = true;
                                        movingLeft = false;
                                    }
                                } else if (!actionPending) {
                                    // A hit from this pass sets state 10 and actionPending without
                                    // calling applyHit. The !actionPending guard limits it to once
                                    // until actionPending is cleared elsewhere.
                                    hero.frame = 0;
                                    state = 10;
                                    actionPending = true;
                                    if (forward) {
                                        movingLeft = true;
                                        movingRight = false;
                                    } else {
                                        movingRight = true;
                                        movingLeft = false;
                                    }
                                }
                            }
                        } else if (leftSprite.frame < 11) {
                            if (Math.abs(leftX - playerX) < 90) {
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
                                    if (forward) {
                                        movingLeft = true;
                                        movingRight = false;
                                    } else {
                                        movingRight = true;
                                        movingLeft = false;
                                    }
                                } else if (!actionPending) {
                                    hero.frame = 0;
                                    state = 10;
                                    actionPending = true;
                                    if (forward) {
                                        movingLeft = true;
                                        movingRight = false;
                                    } else {
                                        movingRight = true;
                                        movingLeft = false;
                                    }
                                }
                            }
                        } else if (leftSprite.frame < 15 && Math.abs(leftX - playerX) < 130) {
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
                                if (forward) {
                                    movingLeft = true;
                                    movingRight = false;
                                } else {
                                    movingRight = true;
                                    movingLeft = false;
                                }
                            } else if (!actionPending) {
                                hero.frame = 0;
                                state = 10;
                                actionPending = true;
                                if (forward) {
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
                default:
                    return;
            }
        }
    }

}
