import javax.microedition.lcdui.Canvas;

/**
 * Canvas that also runs as a Runnable. The public fields below are the shared state that
 * checkCollision reads and writes.
 */
public final class GameCanvas extends Canvas implements Runnable {

    public int subState;
    public int moveStep   = 8;
    /**
     * lastKey starts at -100, which matches neither -104 nor -8, so checkCollision pushes nothing
     * until a key is recorded.
     */
    public int lastKey    = -100;
    public int animIndex;

    public int mode, state, playerX;
    public int leftX, hitX;

    public boolean movingRight, movingRight2, movingLeft, movingLeft2;
    public boolean forward = true;

    public int attackRange;
    public Sprite hero;
    public Sprite leftSprite;
    public int tickCount;

    public boolean keyA, keyB;
    public int pendingX;
    public boolean armed, cleared, beamFacingRight;
    public int beamX;
    public int dialogCount;

    public boolean enteredA, enteredB;
    public int koTimer;

    /**
     * Resolves contact between leftSprite and the player for the current mode. Nothing happens
     * unless leftX is on the side playerX faces: below playerX when forward, above it otherwise.
     * Equal positions never pass, and modes without a case are ignored.
     */
    private void checkCollision() {
        if ((leftX < playerX && forward) || (leftX > playerX && !forward)) {
            switch (mode) {

                case 4:
                    // Contact needs a distance strictly under attackRange and leftSprite in
                    // exactly pose 1.
                    if (Math.abs(leftX - playerX) < attackRange && leftSprite.pose == 1) {
                        // States 11 and 12 skip applyHit. enteredB latches, so koTimer and
                        // animIndex reset only on the first such contact.
                        if (state == 11 || state == 12) {
                            if (!enteredB) { enteredB = true; koTimer = 0; animIndex = 0; }
                            // If lastKey is -104 with playerX at exactly 204, or -8 with playerX
                            // at exactly 16, leftX moves by moveStep (8 by default): down for
                            // -104, up for -8.
                            if (lastKey == -104 && playerX == 204) leftX -= moveStep;
                            if (lastKey == -8   && playerX == 16)  leftX += moveStep;
                            // Exactly one of movingLeft/movingRight ends up true: movingLeft when
                            // forward, movingRight otherwise.
                            if (!forward) { movingRight = true; movingLeft = false; }
                            else          { movingLeft  = true; movingRight = false; }
                        } else {
                            // There is no state guard here, so applyHit runs on every call while
                            // the contact holds.
                            hero.pose = 0; state = 7; applyHit(2, 0, false);
                            if (!enteredA) { enteredA = true; hitX = 0; animIndex = 0; }
                            if (lastKey == -104 && playerX == 204) leftX -= moveStep;
                            if (lastKey == -8   && playerX == 16)  leftX += moveStep;
                            if (!forward) { movingRight = true; movingLeft = false; }
                            else          { movingLeft  = true; movingRight = false; }
                        }
                    }
                    break;

                case 5:
                    if (Math.abs(leftX - playerX) < attackRange && leftSprite.pose == 1) {
                        if (state == 11 || state == 12) {
                            if (!enteredB) { enteredB = true; koTimer = 0; animIndex = 2; }
                            if (lastKey == -104 && playerX == 204) leftX -= moveStep;
                            if (lastKey == -8   && playerX == 16)  leftX += moveStep;
                            if (!forward) { movingRight = true; movingLeft = false; }
                            else          { movingLeft  = true; movingRight = false; }
                        } else {
                            // The state 8 guard makes the hit fire once per contact. The push and
                            // movement flags below still run on each call.
                            if (state != 8) {
                                hero.pose = 0; state = 8; applyHit(2, 0, false);
                                if (!enteredA) { enteredA = true; hitX = 0; animIndex = 2; }
                            }
                            if (lastKey == -104 && playerX == 204) leftX -= moveStep;
                            if (lastKey == -8   && playerX == 16)  leftX += moveStep;
                            if (!forward) { movingRight = true; movingLeft = false; }
                            else          { movingLeft  = true; movingRight = false; }
                        }
                    }
                    break;

                case 6:
                case 20:
                case 21:
                    // Only poses 3 to 5 count here. The facing test repeats the outer one.
                    if (Math.abs(leftX - playerX) < attackRange
                            && (leftSprite.pose == 3 || leftSprite.pose == 4 || leftSprite.pose == 5)
                            && ((forward && leftX < playerX) || (!forward && leftX > playerX))) {
                        if (state == 11 || state == 12) {
                            if (!enteredB) { enteredB = true; koTimer = 0; animIndex = 3; }
                            if (lastKey == -104 && playerX == 204) leftX -= moveStep;
                            if (lastKey == -8   && playerX == 16)  leftX += moveStep;
                            if (!forward) { movingRight = true; movingLeft = false; }
                            else          { movingLeft  = true; movingRight = false; }
                        } else if (state != 13) {
                            hero.pose = 0; state = 13; applyHit(2, 0, false);
                            if (!enteredA) { enteredA = true; hitX = 0; animIndex = 3; }
                            if (lastKey == -104 && playerX == 204) leftX -= moveStep;
                            if (lastKey == -8   && playerX == 16)  leftX += moveStep;
                            if (!forward) { movingRight = true; movingLeft = false; }
                            else          { movingLeft  = true; movingRight = false; }
                        }
                    }
                    break;

                case 15:
                    // pose > 1 accepts every pose from 2 up. The hit branch sets movement flags
                    // but never moves leftX.
                    if (Math.abs(leftX - playerX) < attackRange && leftSprite.pose > 1) {
                        if (state == 11 || state == 12) {
                            if (!enteredB) { enteredB = true; koTimer = 0; animIndex = 0; }
                            if (lastKey == -104 && playerX == 204) leftX -= moveStep;
                            if (lastKey == -8   && playerX == 16)  leftX += moveStep;
                            if (!forward) { movingRight = true; movingLeft = false; }
                            else          { movingLeft  = true; movingRight = false; }
                        } else if (state != 13) {
                            hero.pose = 0; state = 13; applyHit(2, 1, false);
                            if (!forward) { movingRight = true; movingLeft = false; }
                            else          { movingLeft  = true; movingRight = false; }
                        }
                    }
                    break;

                case 16:
                    if (Math.abs(leftX - playerX) < attackRange && leftSprite.pose > 1) {
                        if (state == 11 || state == 12) {
                            if (!enteredB) { enteredB = true; koTimer = 0; animIndex = 0; }
                            // In states 11 and 12, only pose 3 pushes, and pose 4 stops
                            // movingRight2 and movingLeft2. Other poses change nothing beyond the
                            // latch.
                            if (leftSprite.pose == 3) {
                                if (lastKey == -104 && playerX == 204) leftX -= moveStep;
                                if (lastKey == -8   && playerX == 16)  leftX += moveStep;
                                if (!forward) { movingRight = true; movingLeft = false; }
                                else          { movingLeft  = true; movingRight = false; }
                            } else if (leftSprite.pose == 4) {
                                movingRight2 = movingLeft2 = false;
                            }
                        } else if (state != 14) {
                            hero.pose = 0; state = 14; applyHit(2, 2, false);
                            if (!forward) { movingRight = true; movingLeft = false; }
                            else          { movingLeft  = true; movingRight = false; }
                        }
                    }
                    break;

                case 17:
                    if (Math.abs(leftX - playerX) < attackRange && leftSprite.pose > 2) {
                        if (state == 11 || state == 12) {
                            if (!enteredB) { enteredB = true; koTimer = 0; animIndex = 0; }
                            // Poses 3 and 4 push, while pose 5 clears the second movement pair.
                            if (leftSprite.pose < 5) {
                                if (lastKey == -104 && playerX == 204) leftX -= moveStep;
                                if (lastKey == -8   && playerX == 16)  leftX += moveStep;
                                if (!forward) { movingRight = true; movingLeft = false; }
                                else          { movingLeft  = true; movingRight = false; }
                            } else if (leftSprite.pose == 5) {
                                movingRight2 = movingLeft2 = false;
                            }
                        } else if (state != 14) {
                            hero.pose = 0; state = 14; applyHit(2, 3, false);
                            if (!forward) { movingRight = true; movingLeft = false; }
                            else          { movingLeft  = true; movingRight = false; }
                        }
                    }
                    break;

                case 25:
                    // keyB is consumed when leftX falls in an open window below pendingX. The
                    // window is 30 wide for poses 4-6 and 50 wide after that, and it slides 35
                    // lower per pose band. Example with pendingX = 100: poses 4-6 accept leftX 61
                    // to 89, and poses 7-9 accept 26 to 74.
                    if (leftSprite.pose >= 4 && leftSprite.pose < 7 && keyB
                            && pendingX + 30 - 40 > leftX && pendingX - 40 < leftX) {
                        keyB = false; pendingX = 0;
                    } else if (leftSprite.pose >= 7 && leftSprite.pose < 10 && keyB
                            && pendingX + 50 - 40 - 35 > leftX && pendingX - 40 - 35 < leftX) {
                        keyB = false; pendingX = 0;
                    } else if (leftSprite.pose >= 10 && leftSprite.pose < 13 && keyB
                            && pendingX + 50 - 40 - 35 - 35 > leftX && pendingX - 40 - 35 - 35 < leftX) {
                        keyB = false; pendingX = 0;
                    } else if (leftSprite.pose >= 13 && leftSprite.pose < 16 && keyB
                            && pendingX + 50 - 40 - 35 - 35 - 35 > leftX && pendingX - 40 - 35 - 35 - 35 < leftX) {
                        keyB = false; pendingX = 0;
                    }
                    else if (leftSprite.pose >= 4 && leftSprite.pose < 7 && keyA
                            && pendingX + 40 + 40 > leftX && pendingX + 40 + 40 < leftX + 30) {
                        keyA = false; pendingX = 0;
                    } else if (leftSprite.pose >= 7 && leftSprite.pose < 10 && keyA
                            && pendingX + 40 + 40 + 35 > leftX && pendingX + 40 + 40 + 35 < leftX + 50) {
                        keyA = false; pendingX = 0;
                    } else if (leftSprite.pose >= 10 && leftSprite.pose < 13 && keyA
                            && pendingX + 40 + 40 + 35 + 35 > leftX && pendingX + 40 + 40 + 35 + 35 < leftX + 50) {
                        keyA = false; pendingX = 0;
                    } else if (leftSprite.pose >= 13 && leftSprite.pose < 16 && keyA
                            && pendingX + 40 + 40 + 35 + 35 + 35 > leftX && pendingX + 40 + 40 + 35 + 35 + 35 < leftX + 50) {
                        keyA = false; pendingX = 0;
                    }

                    // While armed is set, a matching beam clears armed and cleared and zeroes
                    // dialogCount. When not facing right, the point leftX + 61 must sit within
                    // beamX..beamX+30 for poses 4-6, shifting by 35 per band. Example with leftX =
                    // 100: beamX 131 to 161.
                    if (armed) {
                        if (leftSprite.pose >= 4 && leftSprite.pose < 7 && !beamFacingRight
                                && beamX <= leftX + 26 + 35 && beamX + 30 >= leftX + 26 + 35) {
                            dialogCount = 0; armed = cleared = false;
                        } else if (leftSprite.pose >= 7 && leftSprite.pose < 10 && !beamFacingRight
                                && beamX - 35 <= leftX + 26 + 35 && beamX + 50 - 35 >= leftX + 26 + 35) {
                            dialogCount = 0; armed = cleared = false;
                        } else if (leftSprite.pose >= 10 && leftSprite.pose < 13 && !beamFacingRight
                                && beamX - 35 - 35 <= leftX + 26 + 35 && beamX + 50 - 35 - 35 >= leftX + 26 + 35) {
                            dialogCount = 0; armed = cleared = false;
                        } else if (leftSprite.pose >= 13 && leftSprite.pose < 16 && !beamFacingRight
                                && beamX - 35 - 35 - 35 <= leftX + 26 + 35 && beamX + 50 - 35 - 35 - 35 >= leftX + 26 + 35) {
                            dialogCount = 0; armed = cleared = false;
                        } else if (leftSprite.pose >= 4 && leftSprite.pose < 7 && beamFacingRight
                                && beamX + 35 + 35 >= leftX && beamX + 35 + 35 < leftX + 30) {
                            dialogCount = 0; armed = cleared = false;
                        } else if (leftSprite.pose >= 7 && leftSprite.pose < 10 && beamFacingRight
                                && beamX + 35 + 35 + 35 >= leftX && beamX + 35 + 35 + 35 < leftX + 30) {
                            dialogCount = 0; armed = cleared = false;
                        } else if (leftSprite.pose >= 10 && leftSprite.pose < 13 && beamFacingRight
                                && beamX + 35 + 35 + 35 + 35 >= leftX && beamX + 35 + 35 + 35 + 35 < leftX + 30) {
                            dialogCount = 0; armed = cleared = false;
                        } else if (leftSprite.pose >= 13 && leftSprite.pose < 16 && beamFacingRight
                                && beamX + 35 + 35 + 35 + 35 + 35 >= leftX && beamX + 35 + 35 + 35 + 35 + 35 < leftX + 30) {
                            dialogCount = 0; armed = cleared = false;
                        }
                    }

                    // Only the first pose of each band gets here: 4, 7, 10 and 13, with ranges 40,
                    // 75, 110 and 145. The range grows by 35 per band, like the windows above.
                    // These checks run after the key and beam checks even when one of those
                    // matched, and they do not use attackRange.
                    if (leftSprite.pose == 4 && Math.abs(leftX - playerX) < 40) {
                        if (state == 11 || state == 12) {
                            if (!enteredB) { enteredB = true; koTimer = 0; animIndex = 3; }
                            if (lastKey == -104 && playerX == 204) leftX -= moveStep;
                            if (lastKey == -8   && playerX == 16)  leftX += moveStep;
                            if (!forward) { movingRight = true; movingLeft = false; }
                            else          { movingLeft  = true; movingRight = false; }
                        } else {
                            // There is no state guard, so applyHit(2, 4, false) repeats on every
                            // call while the pose and distance hold.
                            hero.pose = 0; state = 14; applyHit(2, 4, false);
                            if (!forward) { movingRight = true; movingLeft = false; }
                            else          { movingLeft  = true; movingRight = false; }
                        }
                    } else if (leftSprite.pose == 7 && Math.abs(leftX - playerX) < 75) {
                        if (state == 11 || state == 12) {
                            if (!enteredB) { enteredB = true; koTimer = 0; animIndex = 3; }
                            if (lastKey == -104 && playerX == 204) leftX -= moveStep;
                            if (lastKey == -8   && playerX == 16)  leftX += moveStep;
                            if (!forward) { movingRight = true; movingLeft = false; }
                            else          { movingLeft  = true; movingRight = false; }
                        } else {
                            hero.pose = 0; state = 14; applyHit(2, 4, false);
                            if (!forward) { movingRight = true; movingLeft = false; }
                            else          { movingLeft  = true; movingRight = false; }
                        }
                    } else if (leftSprite.pose == 10 && Math.abs(leftX - playerX) < 110) {
                        if (state == 11 || state == 12) {
                            if (!enteredB) { enteredB = true; koTimer = 0; animIndex = 3; }
                            if (lastKey == -104 && playerX == 204) leftX -= moveStep;
                            if (lastKey == -8   && playerX == 16)  leftX += moveStep;
                            if (!forward) { movingRight = true; movingLeft = false; }
                            else          { movingLeft  = true; movingRight = false; }
                        } else {
                            hero.pose = 0; state = 14; applyHit(2, 4, false);
                            if (!forward) { movingRight = true; movingLeft = false; }
                            else          { movingLeft  = true; movingRight = false; }
                        }
                    } else if (leftSprite.pose == 13 && Math.abs(leftX - playerX) < 145) {
                        if (state == 11 || state == 12) {
                            if (!enteredB) { enteredB = true; koTimer = 0; animIndex = 3; }
                            if (lastKey == -104 && playerX == 204) leftX -= moveStep;
                            if (lastKey == -8   && playerX == 16)  leftX += moveStep;
                            if (!forward) { movingRight = true; movingLeft = false; }
                            else          { movingLeft  = true; movingRight = false; }
                        } else {
                            hero.pose = 0; state = 14; applyHit(2, 4, false);
                            if (!forward) { movingRight = true; movingLeft = false; }
                            else          { movingLeft  = true; movingRight = false; }
                        }
                    }
                    break;

                default:
                    break;
            }
        }
    }

}
