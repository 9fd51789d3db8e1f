import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

/**
 * Holds both fighters' state as public fields, which the update and draw methods read and change
 * directly.
 */
public final class GameCanvas extends Canvas implements Runnable {

    /**
     * screenState starts at -1. Projectiles and impact steps advance only in screen states 2 and
     * 10.
     */
    public int screenState = -1;
    public int menuIndex;
    public int leftMode;
    public int rightMode;
    public int lastKey = -100;
    public int leftX;
    /**
     * leftY and rightY are baselines, and sprite tops are drawn upward from them. With leftY 310,
     * the 69-high frame 0 drawn at leftY - 68 spans y 242 to 310.
     */
    public int leftY = 310;
    public int playerX;
    public int rightY = 310;
    public int mode;
    public int state;
    public boolean movingRight2;
    public boolean movingLeft;
    public boolean movingLeft2;
    public boolean movingRight;
    public boolean forward = true;
    public boolean mirrored;
    public Sprite leftSprite;
    public Sprite hero;
    public Image bombImage;
    public Image arrowImage;
    public int bombX;
    public int bombY;
    public int arrowX;
    public int arrowY;
    public boolean enteredB;
    public boolean dodgePending;
    public int koTimer;
    public int comboLeft;
    public boolean bonusTaken;
    public boolean bonusReverse;
    public boolean battleOver;
    public int bonusTimer;
    public int guardTimer;
    public int leftBlinkTick;
    public int clockSecs;
    public boolean armed;
    public boolean beamFacingRight;
    public boolean cleared;
    public int beamX;
    public int dialogCount;
    public int animIndex;

    // Moves the left fighter's projectile and plays its impact on the right fighter.
    private void updateLeftProjectile() {
        if (bonusReverse) {
            // Hit test while travelling right: the front edge at bonusTimer + 35 must lie in
            // [playerX, playerX + 46). With playerX 100, that is bonusTimer 65 to 110. States 2
            // and 6 never register a hit, and neither does state 17 while rightMode is 3.
            if (bonusTimer + 35 >= playerX && bonusTimer + 35 < playerX + 46 && state != 2 && state != 6 && (rightMode != 3 || state != 17)) {
                battleOver = true;
            }
            // This runs after the hit test above, so a right fighter in state 16 on the listed
            // frames cancels a hit registered in the same tick. The projectile is then dropped and
            // no impact is drawn.
            if (state == 16 && ((rightMode == 2 && hero.frame > 2 && hero.frame < 7) || (rightMode == 3 && hero.frame > 0)) && bonusTimer + 35 + 35 >= playerX && bonusTimer + 35 + 35 < playerX + 30) {
                guardTimer = 0;
                bonusTaken = false;
                battleOver = false;
            }
            // The projectile moves 10 per tick, and only in screen states 2 and 10. Past x 190,
            // bonusTaken is cleared, but the sprite is still drawn this tick.
            if (!battleOver) {
                if (screenState == 2 || screenState == 10) {
                    bonusTimer += 10;
                }
                if (bonusTimer > 190) {
                    bonusTaken = false;
                }
                // The travelling sprite sits 10 above the owner's baseline.
                drawClippedImage(bonusTimer, leftY - 10, 21, 13, 118, 0, leftSprite.image);
            } else {
                if (screenState == 2 || screenState == 10) {
                    guardTimer++;
                }
                // The impact plays over two ticks. Step 1 draws a single region. Step 2 draws
                // three regions, then resets the counter and both flags, which ends the
                // projectile. The counter only advances in screen states 2 and 10, so any other
                // screen state holds the current step.
                if (guardTimer == 1) {
                    drawClippedImage(bonusTimer, leftY - 10 - 12, 28, 24, 118, 13, leftSprite.image);
                } else if (guardTimer == 2) {
                    drawClippedImage(bonusTimer, leftY - 10 - 12 - 10, 13, 33, 147, 0, leftSprite.image);
                    drawClippedImage(bonusTimer + 13, leftY - 10 - 12 - 10 - 12, 10, 46, 149, 34, leftSprite.image);
                    drawClippedImage(bonusTimer + 23, leftY - 10 - 12 - 10 - 19, 14, 52, 200, 77, leftSprite.image);
                    guardTimer = 0;
                    bonusTaken = false;
                    battleOver = false;
                    // In states 11 and 12 the right fighter gets no applyHit call. Only the first
                    // such impact sets enteredB, zeroes koTimer and sets animIndex to 1.
                    if (state == 12 || state == 11) {
                        if (!enteredB) {
                            enteredB = true;
                            koTimer = 0;
                            animIndex = 1;
                        }
                        // When the right fighter is at a screen edge (playerX at least 166 or at
                        // most 14) and lastKey is in the matching range, the left fighter's
                        // movement flag is raised as well.
                        if (lastKey <= -172 && playerX >= 166) {
                            movingLeft2 = true;
                        }
                        if (lastKey >= -8 && playerX <= 14) {
                            movingRight2 = true;
                        }
                        // Which of the right fighter's flags is set depends only on mirrored, not
                        // on the direction the projectile travelled.
                        if (mirrored) {
                            movingRight = true;
                            movingLeft = false;
                        } else {
                            movingLeft = true;
                            movingRight = false;
                        }
                    } else {
                        // Any other state is interrupted: the frame restarts at 0 and the state
                        // becomes 14, whose end is handled in updateRightState.
                        // updateRightProjectile makes the same call with true for the left
                        // fighter.
                        hero.frame = 0;
                        state = 14;
                        applyHit(1, 1, false);
                        if (mirrored) {
                            movingRight = true;
                            movingLeft = false;
                        } else {
                            movingLeft = true;
                            movingRight = false;
                        }
                    }
                }
            }
        } else {
            // Hit test while travelling left: the span [bonusTimer, bonusTimer + 46] must contain
            // playerX + 26. With playerX 100, that is bonusTimer 80 to 126.
            if (bonusTimer <= playerX + 26 && bonusTimer + 46 >= playerX + 26 && state != 2 && state != 6 && (rightMode != 3 || state != 17)) {
                battleOver = true;
            }
            // Cancel window for the leftward case: playerX + 61 must fall within [bonusTimer,
            // bonusTimer + 30].
            if (state == 16 && ((rightMode == 2 && hero.frame > 2 && hero.frame < 7) || (rightMode == 3 && hero.frame > 0)) && bonusTimer <= playerX + 26 + 35 && bonusTimer + 30 >= playerX + 26 + 35) {
                guardTimer = 0;
                bonusTaken = false;
                battleOver = false;
            }
            if (battleOver) {
                if (screenState == 2 || screenState == 10) {
                    guardTimer++;
                }
                if (guardTimer == 1) {
                    drawImageRegion(bonusTimer - 13, leftY - 10 - 12, 28, 24, 118, 13, leftSprite.image);
                    return;
                }
                if (guardTimer == 2) {
                    // These are the step-2 regions of the rightward case, shifted 15 to the left,
                    // with the x offsets 0, 13 and 23 swapped end for end.
                    drawImageRegion(bonusTimer + 23 - 15, leftY - 10 - 12 - 10, 13, 33, 147, 0, leftSprite.image);
                    drawImageRegion(bonusTimer + 13 - 15, leftY - 10 - 12 - 10 - 12, 10, 46, 149, 34, leftSprite.image);
                    drawImageRegion(bonusTimer - 15, leftY - 10 - 12 - 10 - 19, 14, 52, 200, 77, leftSprite.image);
                    guardTimer = 0;
                    bonusTaken = false;
                    battleOver = false;
                    if (state == 12 || state == 11) {
                        if (!enteredB) {
                            enteredB = true;
                            koTimer = 0;
                            animIndex = 1;
                        }
                        if (lastKey <= -172 && playerX >= 166) {
                            movingLeft2 = true;
                        }
                        if (lastKey >= -8 && playerX <= 14) {
                            movingRight2 = true;
                        }
                        if (mirrored) {
                            movingRight = true;
                            movingLeft = false;
                        } else {
                            movingLeft = true;
                            movingRight = false;
                        }
                    } else {
                        hero.frame = 0;
                        state = 14;
                        applyHit(1, 1, false);
                        if (mirrored) {
                            movingRight = true;
                            movingLeft = false;
                        } else {
                            movingLeft = true;
                            movingRight = false;
                        }
                    }
                }
            } else {
                if (screenState == 2 || screenState == 10) {
                    bonusTimer -= 10;
                }
                // bonusTaken is cleared once x drops below -20, and the sprite is still drawn this
                // tick.
                if (bonusTimer < -20) {
                    bonusTaken = false;
                }
                drawImageRegion(bonusTimer, leftY - 10, 21, 13, 118, 0, leftSprite.image);
            }
        }
    }

    // Moves the right fighter's projectile and plays its impact on the left fighter.
    private void updateRightProjectile() {
        // This mirrors updateLeftProjectile with the roles swapped. beamX, dialogCount, armed and
        // cleared take the places of bonusTimer, guardTimer, bonusTaken and battleOver. The checks
        // apply to the left fighter's mode, frame and flags.
        if (beamFacingRight) {
            if (beamX + 35 >= leftX && beamX + 35 < leftX + 46 && mode != 2 && mode != 6 && (leftMode != 3 || mode != 17)) {
                cleared = true;
            }
            if (mode == 16 && ((leftMode == 2 && leftSprite.frame > 2 && leftSprite.frame < 7) || (leftMode == 3 && leftSprite.frame > 0)) && beamX + 35 + 35 >= leftX && beamX + 35 + 35 < leftX + 30) {
                dialogCount = 0;
                armed = false;
                cleared = false;
            }
            if (!cleared) {
                // The right fighter's projectile and its impact counter advance only in screen
                // state 2. The left one also advances in screen state 10.
                if (screenState == 2) {
                    beamX += 10;
                }
                if (beamX > 190) {
                    armed = false;
                }
                drawClippedImage(beamX, rightY - 10, 21, 13, 118, 0, hero.image);
            } else {
                if (screenState == 2) {
                    dialogCount++;
                }
                if (dialogCount == 1) {
                    drawClippedImage(beamX, rightY - 10 - 12, 28, 24, 118, 13, hero.image);
                } else if (dialogCount == 2) {
                    drawClippedImage(beamX, rightY - 10 - 12 - 10, 13, 33, 147, 0, hero.image);
                    drawClippedImage(beamX + 13, rightY - 10 - 12 - 10 - 12, 10, 46, 149, 34, hero.image);
                    drawClippedImage(beamX + 23, rightY - 10 - 12 - 10 - 19, 14, 52, 200, 77, hero.image);
                    dialogCount = 0;
                    armed = false;
                    cleared = false;
                    if (mode == 11 || mode == 12) {
                        if (!dodgePending) {
                            dodgePending = true;
                            comboLeft = 0;
                            animIndex = 1;
                        }
                        // Here the edge test uses leftX and raises the right fighter's movement
                        // flags.
                        if (lastKey <= -172 && leftX >= 166) {
                            movingRight = true;
                        }
                        if (lastKey >= -8 && leftX <= 14) {
                            movingLeft = true;
                        }
                        if (forward) {
                            movingLeft2 = true;
                            movingRight2 = false;
                        } else {
                            movingRight2 = true;
                            movingLeft2 = false;
                        }
                    } else {
                        leftSprite.frame = 0;
                        mode = 14;
                        applyHit(1, 1, true);
                        if (forward) {
                            movingLeft2 = true;
                            movingRight2 = false;
                        } else {
                            movingRight2 = true;
                            movingLeft2 = false;
                        }
                    }
                }
            }
        } else {
            if (beamX <= leftX + 26 && beamX + 46 >= leftX + 26 && mode != 2 && mode != 6 && (leftMode != 3 || mode != 17)) {
                cleared = true;
            }
            if (mode == 16 && ((leftMode == 2 && leftSprite.frame > 2 && leftSprite.frame < 7) || (leftMode == 3 && leftSprite.frame > 0)) && beamX <= leftX + 26 + 35 && beamX + 30 >= leftX + 26 + 35) {
                dialogCount = 0;
                armed = false;
                cleared = false;
            }
            if (cleared) {
                if (screenState == 2) {
                    dialogCount++;
                }
                if (dialogCount == 1) {
                    drawImageRegion(beamX - 13, rightY - 10 - 12, 28, 24, 118, 13, hero.image);
                } else if (dialogCount == 2) {
                    drawImageRegion(beamX + 23 - 15, rightY - 10 - 12 - 10, 13, 33, 147, 0, hero.image);
                    drawImageRegion(beamX + 13 - 15, rightY - 10 - 12 - 10 - 12, 10, 46, 149, 34, hero.image);
                    drawImageRegion(beamX - 15, rightY - 10 - 12 - 10 - 19, 14, 52, 200, 77, hero.image);
                    dialogCount = 0;
                    armed = false;
                    cleared = false;
                    if (mode == 11 || mode == 12) {
                        if (!dodgePending) {
                            dodgePending = true;
                            comboLeft = 0;
                            animIndex = 1;
                        }
                        if (lastKey <= -172 && leftX >= 166) {
                            movingRight = true;
                        }
                        if (lastKey >= -8 && leftX <= 14) {
                            movingLeft = true;
                        }
                        if (forward) {
                            movingLeft2 = true;
                            movingRight2 = false;
                        } else {
                            movingRight2 = true;
                            movingLeft2 = false;
                        }
                    } else {
                        leftSprite.frame = 0;
                        mode = 14;
                        applyHit(1, 1, true);
                        if (forward) {
                            movingLeft2 = true;
                            movingRight2 = false;
                        } else {
                            movingRight2 = true;
                            movingLeft2 = false;
                        }
                    }
                }
            } else {
                if (screenState == 2) {
                    beamX -= 10;
                }
                if (beamX < -20) {
                    armed = false;
                }
                drawImageRegion(beamX, rightY - 10, 21, 13, 118, 0, hero.image);
            }
        }
    }

    // Draws the left fighter's frame for states 16 and 25.
    private void drawLeftCharacter() {
        // Frames 4 to 7 repeat the regions of frames 0 to 3. Facing forward, the sprite is drawn
        // at leftX - 4 with drawImageRegion. Otherwise it is drawn at leftX - 28 with
        // drawClippedImage. Frames outside 0 to 7 draw nothing.
        if (mode == 16) {
            if (forward) {
                if (leftSprite.frame == 0) {
                    drawImageRegion(leftX + 21 - 25, leftY - 68, 33, 69, 0, 189, leftSprite.image);
                } else if (leftSprite.frame == 1) {
                    drawImageRegion(leftX + 21 - 25, leftY - 62, 29, 55, 111, 203, leftSprite.image);
                } else if (leftSprite.frame == 2) {
                    drawImageRegion(leftX + 21 - 25, leftY - 68, 33, 66, 75, 192, leftSprite.image);
                } else if (leftSprite.frame == 3) {
                    drawImageRegion(leftX + 21 - 25, leftY - 70, 36, 69, 35, 189, leftSprite.image);
                } else if (leftSprite.frame == 4) {
                    drawImageRegion(leftX + 21 - 25, leftY - 68, 33, 69, 0, 189, leftSprite.image);
                } else if (leftSprite.frame == 5) {
                    drawImageRegion(leftX + 21 - 25, leftY - 62, 29, 55, 111, 203, leftSprite.image);
                } else if (leftSprite.frame == 6) {
                    drawImageRegion(leftX + 21 - 25, leftY - 68, 33, 66, 75, 192, leftSprite.image);
                } else if (leftSprite.frame == 7) {
                    drawImageRegion(leftX + 21 - 25, leftY - 70, 36, 69, 35, 189, leftSprite.image);
                }
            } else if (leftSprite.frame == 0) {
                drawClippedImage(leftX - 53 + 25, leftY - 68, 33, 69, 0, 189, leftSprite.image);
            } else if (leftSprite.frame == 1) {
                drawClippedImage(leftX - 53 + 25, leftY - 62, 29, 55, 111, 203, leftSprite.image);
            } else if (leftSprite.frame == 2) {
                drawClippedImage(leftX - 53 + 25, leftY - 68, 33, 66, 75, 192, leftSprite.image);
            } else if (leftSprite.frame == 3) {
                drawClippedImage(leftX - 53 + 25, leftY - 70, 36, 69, 35, 189, leftSprite.image);
            } else if (leftSprite.frame == 4) {
                drawClippedImage(leftX - 53 + 25, leftY - 68, 33, 69, 0, 189, leftSprite.image);
            } else if (leftSprite.frame == 5) {
                drawClippedImage(leftX - 53 + 25, leftY - 62, 29, 55, 111, 203, leftSprite.image);
            } else if (leftSprite.frame == 6) {
                drawClippedImage(leftX - 53 + 25, leftY - 68, 33, 66, 75, 192, leftSprite.image);
            } else if (leftSprite.frame == 7) {
                drawClippedImage(leftX - 53 + 25, leftY - 70, 36, 69, 35, 189, leftSprite.image);
            }
        } else if (mode == 25) {
            // Both facings are drawn every tick, cycling through the same four regions by
            // leftBlinkTick modulo 4. Values above 17 draw nothing.
            switch (leftBlinkTick) {
                case 0, 4, 8, 12, 16 -> {
                    drawClippedImage(leftX - 53 + 25, leftY - 68, 33, 69, 0, 189, leftSprite.image);
                    drawImageRegion(leftX + 21 - 25, leftY - 68, 33, 69, 0, 189, leftSprite.image);
                }
                case 1, 5, 9, 13, 17 -> {
                    drawClippedImage(leftX - 53 + 25, leftY - 62, 29, 55, 111, 203, leftSprite.image);
                    drawImageRegion(leftX + 21 - 25, leftY - 62, 29, 55, 111, 203, leftSprite.image);
                }
                case 2, 6, 10, 14 -> {
                    drawClippedImage(leftX - 53 + 25, leftY - 68, 33, 66, 75, 192, leftSprite.image);
                    drawImageRegion(leftX + 21 - 25, leftY - 68, 33, 66, 75, 192, leftSprite.image);
                }
                case 3, 7, 11, 15 -> {
                    drawClippedImage(leftX - 53 + 25, leftY - 70, 36, 69, 35, 189, leftSprite.image);
                    drawImageRegion(leftX + 21 - 25, leftY - 70, 36, 69, 35, 189, leftSprite.image);
                }
            }
        }
    }

    // Draws the right fighter's frame for states 16 and 25.
    private void drawRightCharacter() {
        if (state == 16) {
            if (mirrored) {
                if (hero.frame == 0) {
                    drawImageRegion(playerX + 21 - 25, rightY - 68, 33, 69, 0, 189, hero.image);
                } else if (hero.frame == 1) {
                    drawImageRegion(playerX + 21 - 25, rightY - 62, 29, 55, 111, 203, hero.image);
                } else if (hero.frame == 2) {
                    drawImageRegion(playerX + 21 - 25, rightY - 68, 33, 66, 75, 192, hero.image);
                } else if (hero.frame == 3) {
                    drawImageRegion(playerX + 21 - 25, rightY - 70, 36, 69, 35, 189, hero.image);
                } else if (hero.frame == 4) {
                    drawImageRegion(playerX + 21 - 25, rightY - 68, 33, 69, 0, 189, hero.image);
                } else if (hero.frame == 5) {
                    drawImageRegion(playerX + 21 - 25, rightY - 62, 29, 55, 111, 203, hero.image);
                } else if (hero.frame == 6) {
                    drawImageRegion(playerX + 21 - 25, rightY - 68, 33, 66, 75, 192, hero.image);
                } else if (hero.frame == 7) {
                    drawImageRegion(playerX + 21 - 25, rightY - 70, 36, 69, 35, 189, hero.image);
                }
            } else if (hero.frame == 0) {
                drawClippedImage(playerX - 53 + 25, rightY - 68, 33, 69, 0, 189, hero.image);
            } else if (hero.frame == 1) {
                drawClippedImage(playerX - 53 + 25, rightY - 62, 29, 55, 111, 203, hero.image);
            } else if (hero.frame == 2) {
                drawClippedImage(playerX - 53 + 25, rightY - 68, 33, 66, 75, 192, hero.image);
            } else if (hero.frame == 3) {
                drawClippedImage(playerX - 53 + 25, rightY - 70, 36, 69, 35, 189, hero.image);
            } else if (hero.frame == 4) {
                drawClippedImage(playerX - 53 + 25, rightY - 68, 33, 69, 0, 189, hero.image);
            } else if (hero.frame == 5) {
                drawClippedImage(playerX - 53 + 25, rightY - 62, 29, 55, 111, 203, hero.image);
            } else if (hero.frame == 6) {
                drawClippedImage(playerX - 53 + 25, rightY - 68, 33, 66, 75, 192, hero.image);
            } else if (hero.frame == 7) {
                drawClippedImage(playerX - 53 + 25, rightY - 70, 36, 69, 35, 189, hero.image);
            }
        } else if (state == 25) {
            // The right fighter uses the same four-region cycle, keyed by clockSecs.
            switch (clockSecs) {
                case 0, 4, 8, 12, 16 -> {
                    drawClippedImage(playerX - 53 + 25, rightY - 68, 33, 69, 0, 189, hero.image);
                    drawImageRegion(playerX + 21 - 25, rightY - 68, 33, 69, 0, 189, hero.image);
                }
                case 1, 5, 9, 13, 17 -> {
                    drawClippedImage(playerX - 53 + 25, rightY - 62, 29, 55, 111, 203, hero.image);
                    drawImageRegion(playerX + 21 - 25, rightY - 62, 29, 55, 111, 203, hero.image);
                }
                case 2, 6, 10, 14 -> {
                    drawClippedImage(playerX - 53 + 25, rightY - 68, 33, 66, 75, 192, hero.image);
                    drawImageRegion(playerX + 21 - 25, rightY - 68, 33, 66, 75, 192, hero.image);
                }
                case 3, 7, 11, 15 -> {
                    drawClippedImage(playerX - 53 + 25, rightY - 70, 36, 69, 35, 189, hero.image);
                    drawImageRegion(playerX + 21 - 25, rightY - 70, 36, 69, 35, 189, hero.image);
                }
            }
        }
    }

    // Advances the left fighter's state once its current animation ends.
    private void updateLeftState() {
        // A state counts as finished once frame exceeds frameCount - 2. With frameCount 8, it ends
        // when frame reaches 7. Finished states return to 0 with the frame reset, except where a
        // case says otherwise.
        switch (mode) {
            case 0 -> {
                movingRight2 = false;
                movingLeft2 = false;
            }
            case 1 -> {
                movingRight2 = false;
                movingLeft2 = false;
            }
            case 2, 6, 18, 19, 20, 21 -> {
                if (leftSprite.frame > leftSprite.frameCount - 2) {
                    leftSprite.frame = 0;
                    mode = 0;
                    movingLeft2 = false;
                    movingRight2 = false;
                }
            }
            case 4, 7, 8, 15, 17 -> {
                if (leftSprite.frame > leftSprite.frameCount - 2) {
                    leftSprite.frame = 0;
                    mode = 0;
                }
            }
            // State 5 always continues into state 1 here. The right fighter's case 5 depends on
            // KeyFlags.Config instead.
            case 5 -> {
                if (leftSprite.frame > leftSprite.frameCount - 2) {
                    leftSprite.frame = 0;
                    mode = 1;
                }
            }
            // Movement stops from frame 4 on, while the animation keeps running to its end.
            case 10, 14 -> {
                if (leftSprite.frame >= 4) {
                    movingRight2 = false;
                    movingLeft2 = false;
                }
                if (leftSprite.frame > leftSprite.frameCount - 2) {
                    leftSprite.frame = 0;
                    mode = 0;
                }
            }
            case 11 -> {
                movingRight2 = false;
                movingLeft2 = false;
            }
            case 12 -> {
                movingRight2 = false;
                movingLeft2 = false;
            }
            case 13 -> {
                if (leftSprite.frame > 2) {
                    movingRight2 = false;
                    movingLeft2 = false;
                }
                if (leftSprite.frame > leftSprite.frameCount - 2) {
                    leftSprite.frame = 0;
                    mode = 0;
                }
            }
            case 16 -> {
                if (leftMode == 0 && leftSprite.frame > 4) {
                    movingRight2 = false;
                    movingLeft2 = false;
                }
                if (leftSprite.frame > leftSprite.frameCount - 2) {
                    leftSprite.frame = 0;
                    mode = 0;
                }
            }
            case 22, 24 -> {
                if (leftSprite.frame > leftSprite.frameCount - 2) {
                    leftSprite.frame = 0;
                    // mode returns to 0 in two cases only: rightMode is 0 and state is neither 15
                    // nor 25, or rightMode is 1 and state is not 16, 17 or 25. Otherwise mode
                    // stays 22 or 24 and the animation restarts from frame 0. Movement stops
                    // either way.
                    if ((rightMode != 0 || state == 15 || state == 25) && (rightMode != 1 || state == 16 || state == 17 | state == 25)) {
                    } else {
                        mode = 0;
                    }
                    movingRight2 = false;
                    movingLeft2 = false;
                }
            }
            case 25 -> {
                // With leftMode 1, this state lasts a fixed 15 calls. leftBlinkTick counts from 1
                // to 15, and the call that reaches 15 resets it and returns to mode 0.
                if (leftMode == 1) {
                    leftBlinkTick++;
                    if (leftBlinkTick > 14) {
                        leftBlinkTick = 0;
                        leftSprite.frame = 0;
                        mode = 0;
                        movingLeft2 = false;
                        movingRight2 = false;
                    }
                } else {
                    // With leftMode 0, the fighter moves only on frames 10 to 18. It moves right
                    // when forward is set and left otherwise.
                    if (leftMode == 0 && leftSprite.frame > 9 && leftSprite.frame < 19) {
                        if (forward) {
                            movingRight2 = true;
                            movingLeft2 = false;
                        } else {
                            movingLeft2 = true;
                            movingRight2 = false;
                        }
                    } else {
                        movingLeft2 = false;
                        movingRight2 = false;
                    }
                    if (leftSprite.frame > leftSprite.frameCount - 2) {
                        leftSprite.frame = 0;
                        mode = 0;
                        movingLeft2 = false;
                        movingRight2 = false;
                    }
                }
            }
            case 26 -> {
                if (leftSprite.frame > 5) {
                    movingLeft2 = false;
                    movingRight2 = false;
                }
                if (leftSprite.frame > leftSprite.frameCount - 2) {
                    // At the end, screenState becomes 6 on every call. The frame is not reset, so
                    // this repeats until mode or screenState is changed elsewhere.
                    screenState = 6;
                }
            }
            default -> {
            }
        }
    }

    // Advances the right fighter's state once its current animation ends.
    private void updateRightState() {
        switch (state) {
            case 0 -> {
                movingLeft = false;
                movingRight = false;
            }
            case 1 -> {
                movingLeft = false;
                movingRight = false;
            }
            case 2, 6, 18, 19, 20, 21 -> {
                if (hero.frame > hero.frameCount - 2) {
                    hero.frame = 0;
                    state = 0;
                    movingRight = false;
                    movingLeft = false;
                }
            }
            // State 23 also ends here for the right fighter; updateLeftState has no case for 23.
            case 4, 7, 8, 15, 17, 23 -> {
                if (hero.frame > hero.frameCount - 2) {
                    hero.frame = 0;
                    state = 0;
                }
            }
            case 5 -> {
                if (hero.frame > hero.frameCount - 2) {
                    hero.frame = 0;
                    // State 5 goes to state 1 only when KeyFlags.Config is set, and to 0
                    // otherwise.
                    if (KeyFlags.Config) {
                        state = 1;
                    } else {
                        state = 0;
                    }
                }
            }
            case 10, 14 -> {
                if (hero.frame >= 4) {
                    movingLeft = false;
                    movingRight = false;
                }
                if (hero.frame > hero.frameCount - 2) {
                    hero.frame = 0;
                    state = 0;
                }
            }
            case 11 -> {
                movingLeft = false;
                movingRight = false;
            }
            case 12 -> {
                movingLeft = false;
                movingRight = false;
            }
            case 13 -> {
                if (hero.frame > 2) {
                    movingLeft = false;
                    movingRight = false;
                }
                if (hero.frame > hero.frameCount - 2) {
                    hero.frame = 0;
                    state = 0;
                }
            }
            case 16 -> {
                if (rightMode == 0 && hero.frame > 4) {
                    movingLeft = false;
                    movingRight = false;
                }
                if (hero.frame > hero.frameCount - 2) {
                    hero.frame = 0;
                    state = 0;
                    movingLeft = false;
                    movingRight = false;
                }
            }
            case 22, 24 -> {
                if (hero.frame > hero.frameCount - 2) {
                    hero.frame = 0;
                    // This is the same rule as updateLeftState with the sides swapped. state
                    // returns to 0 when leftMode is 0 and mode is neither 15 nor 25, or when
                    // leftMode is 1 and mode is not 16, 17 or 25.
                    if ((leftMode != 0 || mode == 15 || mode == 25) && (leftMode != 1 || mode == 16 || mode == 17 || mode == 25)) {
                    } else {
                        state = 0;
                    }
                    movingLeft = false;
                    movingRight = false;
                }
            }
            case 25 -> {
                if (rightMode == 1) {
                    clockSecs++;
                    if (clockSecs > 14) {
                        clockSecs = 0;
                        hero.frame = 0;
                        state = 0;
                        movingRight = false;
                        movingLeft = false;
                    }
                } else {
                    // With rightMode 0, the right fighter moves on frames 10 to 18. It moves left
                    // when mirrored is set and right otherwise.
                    if (rightMode == 0 && hero.frame > 9 && hero.frame < 19) {
                        if (mirrored) {
                            movingLeft = true;
                            movingRight = false;
                        } else {
                            movingRight = true;
                            movingLeft = false;
                        }
                    } else {
                        movingRight = false;
                        movingLeft = false;
                    }
                    if (hero.frame > hero.frameCount - 2) {
                        hero.frame = 0;
                        state = 0;
                        movingRight = false;
                        movingLeft = false;
                    }
                }
            }
            case 26 -> {
                if (hero.frame > 5) {
                    movingRight = false;
                    movingLeft = false;
                }
                if (hero.frame > hero.frameCount - 2) {
                    // The frame is pinned at 7. screenState becomes 6 only if the left fighter is
                    // in mode 0, 1, 3, 11, 12 or 23. Otherwise the right fighter holds this pose
                    // and the check repeats on each call.
                    hero.frame = 7;
                    if (mode == 0 || mode == 1 || mode == 3 || mode == 11 || mode == 12 || mode == 23) {
                        screenState = 6;
                    }
                }
            }
            default -> {
            }
        }
    }
}
