import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Draws two fighters: the left one (leftSprite at leftX, leftY, facing by forward) and the right
 * one (hero at playerX, rightY, facing by mirrored). Animation counters advance only while
 * screenState is 2, and on the left side also when it is 10. In any other state each call redraws
 * the same frames.
 */
public final class GameCanvas extends Canvas implements Runnable {

    public Graphics graphics;

    public int screenState = -1;

    public int counter = 0;

    public int level;
    public int leftMode;
    public int rightMode;
    public int leftX;
    /**
     * The Y values are each fighter's baseline. Bodies are drawn from Y - 74 down to Y, and
     * shadows are centred vertically on it.
     */
    public int leftY = 310;
    public int playerX;
    public int rightY = 310;
    public int leftAction;
    public int rightAction;

    public boolean movingRight2;
    public boolean movingLeft;
    public boolean movingLeft2;
    public boolean movingRight;

    public boolean forward = true;
    public boolean mirrored;

    public Fighter leftSprite;
    public Fighter hero;

    public boolean fadeIn;
    public boolean hitCVisible;
    public boolean gameOver;
    public boolean bannerShown;
    public int buttonFrame;

    public Image cloudImage;
    public Image groundImage;
    public int frameTick;
    public Image bigHead1;
    public Image bigHead2;
    public Image bigHead3;
    public Image bigHead4;
    public Image barImage;
    public Image panelImage;

    public Image arrowImage;
    public Image bombImage;
    public Image arrowImage2;

    public int bgOffsetX;
    public int bgScroll2;

    public Image shadowImage;
    public Image charIdleB;
    public Image ballImage;
    public Image dropSheet;

    public boolean enteredB;
    public boolean dodgePending;
    public int koTimer;
    public int comboLeft;
    public int introTimer;
    public boolean leftActive;
    public boolean rightActive;
    /**
     * X of the left fighter's shot. The rightward (leftActive) and leftward (rightActive) shots
     * share it, along with introTimer, so only one of them can be in flight. It is reset to 0
     * whenever a shot ends.
     */
    public int blockPos;
    public int p2Wave;
    public boolean keyA;
    public boolean keyB;
    /**
     * X of the right fighter's shot, shared the same way by keyA (rightward) and keyB (leftward).
     */
    public int pendingX;
    public boolean bonusTaken;
    public int leftBlinkTick;
    public int clockSecs;
    public boolean armed;
    public int charSlot;
    public int charSlotRight;
    public int animIndex;

    /**
     * dropOffsetsA/B, dropWidths and dropFrames are indexed by gravity or groundY, which reach at
     * most 2. dropYOffsets is indexed by ceilingY or hitLevel, and its length sets how many
     * animated ticks one drop burst lasts.
     */
    public int[] dropOffsetsA;
    public int[] dropOffsetsB;
    public int[] dropWidths;
    public int[] dropFrames;
    public int[] dropYOffsets;
    public int gravity;
    public int groundY;
    public int ceilingY;
    public int hitLevel;
    public boolean actionPending;
    public boolean hasSfx;

    /**
     * Full-area flashes drawn over the scene, one switch per side. Mode 0 hands off to the target
     * drawing. Mode 1 alternates white and black by counter parity while action 25 is held. Modes
     * 2 and 3 flash white only on frames 0 and 1.
     */
    private void drawOverlays() {
        switch (leftMode) {
            case 0:
                drawLeftTarget(graphics);
                break;

            case 1:
                if (leftAction == 25) {
                    if (leftBlinkTick % 2 == 0) {
                        fillColorRect(0, 0, 240, 320, 0xFFFFFF);
                    } else {
                        fillColorRect(0, 0, 240, 320, 0x000000);
                    }
                }
                break;

            case 2:
                if (leftAction == 25
                        && (leftSprite.frame == 0
                        || leftSprite.frame == 1)) {
                    fillColorRect(0, 0, 240, 320, 0xFFFFFF);
                }
                break;

            case 3:
                if (leftAction == 25
                        && (leftSprite.frame == 0
                        || leftSprite.frame == 1)) {
                    fillColorRect(0, 0, 240, 320, 0xFFFFFF);
                }
                break;
            default:
                break;
        }

        // The right side's mode 1 flicker keys on clockSecs rather than a blink counter, so it
        // changes colour only as often as clockSecs changes.
        switch (rightMode) {
            case 0:
                drawRightTarget(graphics);
                break;

            case 1:
                if (rightAction == 25) {
                    if (clockSecs % 2 == 0) {
                        fillColorRect(0, 0, 240, 320, 0xFFFFFF);
                    } else {
                        fillColorRect(0, 0, 240, 320, 0x000000);
                    }
                }
                break;

            case 2:
                if (rightAction == 25 && (hero.frame == 0 || hero.frame == 1)) {
                    fillColorRect(
                            0,
                            0,
                            240,
                            320,
                            0xFFFFFF);
                }
                break;

            case 3:
                if (rightAction == 25 && (hero.frame == 0 || hero.frame == 1)) {
                    fillColorRect(
                            0,
                            0,
                            240,
                            320,
                            0xFFFFFF);
                }
                break;

            default:
                break;
        }
    }

    /**
     * Action 25 flashes white on frames 0 and 1. Action 17 blacks out the whole 240x320 area on
     * frames 0 to 2 and draws a circle that shrinks onto one point. From frame 3 on, nothing is
     * drawn here.
     */
    private void drawLeftTarget(Graphics g) {
        if (leftAction == 25) {
            if (leftSprite.frame == 0 || leftSprite.frame == 1) {
                fillColorRect(0, 0, 240, 320, 0xFFFFFF);
            }
        } else if (leftAction == 17 && leftSprite.frame < 3) {
            fillColorRect(0, 0, 240, 320, 0x000000);
            // shrinking circle marks the spot, size by animation frame
            if (leftSprite.frame == 0) {
                // The clip stays at this rectangle on return. Later drawing on g that does not set
                // its own clip is cut to it.
                g.setClip(leftX - 20 - (forward ? 15 : 0), 250, 50, 50);
                g.setColor(220, 255, 255);
                g.fillRoundRect(leftX - 20 - (forward ? 15 : 0), 250, 50, 50,
                        180, 180);

            } else if (leftSprite.frame == 1) {
                g.setClip(leftX - 10 - (forward ? 15 : 0), 260, 30, 30);
                g.setColor(180, 255, 200);
                g.fillRoundRect(leftX - 10 - (forward ? 15 : 0), 260, 30, 30,
                        180, 180);
            } else if (leftSprite.frame == 2) {
                g.setClip(leftX - (forward ? 15 : 0), 270, 10, 10);
                g.setColor(150, 255, 150);
                g.fillRoundRect(leftX - (forward ? 15 : 0), 270, 10, 10,
                        180, 180);
            }
        }
    }

    /**
     * Counterpart of drawLeftTarget for the right fighter, with mirrored in place of forward. The
     * frame tests are separate ifs, but only one frame value can match, so they behave like the
     * left side's else-if chain.
     */
    private void drawRightTarget(Graphics g) {
        if (rightAction == 25) {
            if (hero.frame == 0 || hero.frame == 1) {
                fillColorRect(0, 0, 240, 320, 0xFFFFFF);
            }
        } else if (rightAction == 17 && hero.frame < 3) {
            fillColorRect(0, 0, 240, 320, 0x000000);
            if (hero.frame == 0) {
                g.setClip(playerX - 20 - (mirrored ? 15 : 0), 250, 50, 50);
                g.setColor(220, 255, 255);
                g.fillRoundRect(playerX - 20 - (mirrored ? 15 : 0), 250, 50,
                        50, 180, 180);

            }
            if (hero.frame == 1) {
                g.setClip(playerX - 10 - (mirrored ? 15 : 0), 260, 30, 30);
                g.setColor(180, 255, 200);
                g.fillRoundRect(playerX - 10 - (mirrored ? 15 : 0), 260, 30,
                        30, 180, 180);
            }
            if (hero.frame == 2) {
                g.setClip(playerX - 0 - (mirrored ? 15 : 0), 270, 10, 10);
                g.setColor(150, 255, 150);
                g.fillRoundRect(playerX - 0 - (mirrored ? 15 : 0), 270, 10,
                        10, 180, 180);
            }
        }
    }

    /**
     * Each shadow starts 15 left of its fighter's x and is centred vertically on that fighter's
     * baseline.
     */
    private void drawWheels() {

        drawClippedImage(
                leftX - 15,
                leftY - shadowImage.getHeight() / 2,
                shadowImage.getWidth(),
                (shadowImage.getHeight()),
                0,
                0,
                shadowImage);
        drawClippedImage(
                playerX - 15,
                rightY - shadowImage.getHeight() / 2,
                shadowImage.getWidth(),
                (shadowImage.getHeight()),
                0,
                0,
                shadowImage);

    }

    private void drawActors() {
        // in these actions the right fighter is drawn on top of the left one
        if (rightAction != 15
                && rightAction != 16
                && rightAction != 17
                && rightAction != 25) {
            drawRightPlayer();
        }

        drawLeftPlayer();

        if (rightAction == 15
                || rightAction == 16
                || rightAction == 17 || rightAction == 25) {
            drawRightPlayer();
        }

        // Shots are drawn after both fighters so they appear in front of them. These calls also
        // move the shots and resolve hits, so hits are checked once per draw and only in mode 3.
        if (leftMode == 3) {
            updateLeftShots();
        }
        if (rightMode == 3) {
            updateRightShots();
        }
    }

    /**
     * Draw order is icon, body, character, projectile, effect, then drops; each later layer covers
     * the earlier ones. The frame advances after drawing, so the stored value is the frame that
     * will be drawn next.
     */
    private void drawLeftPlayer() {
        if (leftMode == 1) {
            drawLeftIcon();
        }

        if (leftMode == 1 && leftAction == 25) {
            if (forward) {
                drawClippedImage(leftX - 27, leftY - 74, 55, 74, 0, 0,
                        charIdleB);
                // Overlays a 37-pixel-high band from column 55. charSlot 0 or 1 picks source row 0
                // or 37, so the top half alternates between two poses on each animated tick.
                drawClippedImage(leftX - 27, leftY - 74, 55, 37, 55,
                        charSlot * 37, charIdleB);
            } else {
                drawImageRegion(leftX - 27, leftY - 74, 55, 74, 0, 0,
                        charIdleB);
                drawImageRegion(leftX - 27, leftY - 74, 55, 37, 55,
                        charSlot * 37, charIdleB);
            }

            if (screenState == 2
                    || screenState == 10) {
                charSlot++;
            }
            // This check runs on every call, so charSlot stays 0 or 1 even in states that do not
            // advance it.
            if (charSlot > 1)
                charSlot = 0;

        } else {
            leftSprite.draw(0, leftAction,
                    leftX, leftY, graphics, forward);

            if (screenState == 2 || screenState == 10)
                leftSprite.frame++;
            // This also runs when the frame did not advance, so any frame at or past frameCount is
            // brought back to 0 before the next draw.
            if (leftSprite.frame >= leftSprite.frameCount)
                leftSprite.frame = 0;
        }

        if (leftMode == 1) {
            drawLeftCharacter();
            if (bonusTaken) {
                updateLeftProjectile();
            }
        }

        drawLeftEffect();

        if (forward) {
            drawLeftDrops();
        } else {
            drawLeftDropsAlt();
        }
    }

    /**
     * Right-hand counterpart. Its counters advance only in screenState 2, not 10. In action 25 it
     * draws only the full 74-pixel body without the charSlotRight band, though charSlotRight still
     * toggles.
     */
    private void drawRightPlayer() {
        if (rightMode == 1) {
            drawRightIcon();
        }

        if (rightMode == 1 && rightAction == 25) {
            if (mirrored) {
                drawClippedImage(playerX - 27, rightY - 74, 55, 74, 0, 0,
                        charIdleB);
            } else {
                drawImageRegion(playerX - 27, rightY - 74, 55, 74, 0, 0,
                        charIdleB);
            }

            if (screenState == 2) {
                charSlotRight++;
            }
            if (charSlotRight > 1)
                charSlotRight = 0;

        } else {
            hero.draw(0, rightAction, playerX, rightY, graphics, mirrored);

            if (screenState == 2)
                hero.frame++;
            if (hero.frame >= hero.frameCount)
                hero.frame = 0;
        }

        if (rightMode == 1) {
            drawRightCharacter();
            if (armed) {
                updateRightProjectile();
            }
        }

        drawRightEffect();

        if (!mirrored) {
            drawRightDropsAlt();
        } else {
            drawRightDrops();
        }

    }

    /**
     * The ball overlay shows on even frames only, so it blinks on alternate ticks. It depends on
     * the opposite fighter's mode, rightMode, being 1.
     */
    private void drawLeftEffect() {
        if (rightMode == 1 && leftAction == 22
                && (leftSprite.frame % 2 == 0)) {
            if (forward) {

                drawClippedImage(leftX - 25, leftY - 60, 51, 71, 0, 0,
                        ballImage);

            } else {
                drawImageRegion(leftX - 30, leftY - 60,
                        51, 71, 0, 0, ballImage);

            }
        }
    }

    private void drawRightEffect() {
        if (leftMode == 1 && rightAction == 22
                && (hero.frame % 2 == 0)) {
            if (mirrored) {

                drawClippedImage(playerX - 25, rightY - 60, 51, 71, 0, 0,
                        ballImage);

            } else {
                drawImageRegion(playerX - 30, rightY - 60, 51, 71, 0, 0,
                        ballImage);

            }
        }
    }

    /**
     * One drop burst for the right fighter while actionPending is set. ceilingY walks dropYOffsets
     * once. gravity cycles 0, 1, 2 over dropOffsetsB, dropWidths and dropFrames, so those arrays
     * need at least three entries. With 6 dropYOffsets, the burst draws at ceilingY 0 to 5 and
     * lasts 6 animated ticks.
     */
    private void drawRightDrops() {
        if (actionPending) {

            drawClippedImage(
                    playerX - 25 + dropOffsetsB[gravity],
                    rightY - 70 + dropYOffsets[ceilingY],
                    dropWidths[gravity],
                    41,
                    dropFrames[gravity],
                    0,
                    dropSheet);
            drawClippedImage(
                    playerX - 25,
                    rightY - 29 + dropYOffsets[ceilingY],
                    43,
                    38,
                    37,
                    41,
                    dropSheet);
            if (screenState == 2) {
                ceilingY++;
            }

            // The test follows the increment, so the last entry is drawn before the reset.
            // Clearing actionPending is what ends the burst.
            if (ceilingY > dropYOffsets.length - 1) {
                ceilingY = 0;
                gravity = 0;
                actionPending = false;
            }

            if (screenState == 2) {
                gravity++;
            }

            if (gravity > 2) {
                gravity = 0;
            }

        }
    }

    /**
     * The same burst for the other facing. It uses dropOffsetsA shifted 10 right, and gravity
     * cycles only 0 and 1 here.
     */
    private void drawRightDropsAlt() {
        if (actionPending) {

            drawImageRegion(
                    playerX - 25 + 10 + dropOffsetsA[gravity],
                    rightY - 70 + dropYOffsets[ceilingY],
                    dropWidths[gravity],
                    41,
                    dropFrames[gravity],
                    0,
                    dropSheet);
            drawImageRegion(
                    playerX - 25,
                    rightY - 29 + dropYOffsets[ceilingY],
                    43,
                    38,
                    37,
                    41,
                    dropSheet);
            if (screenState == 2) {
                ceilingY++;
            }

            if (ceilingY > dropYOffsets.length - 1) {
                ceilingY = 0;
                gravity = 0;
                actionPending = false;
            }

            if (screenState == 2) {
                gravity++;
            }

            if (gravity > 1) {
                gravity = 0;
            }

        }
    }

    /**
     * The left fighter's burst, flagged by hasSfx. hitLevel walks dropYOffsets once, and groundY
     * cycles 0 and 1 in both facings.
     */
    private void drawLeftDrops() {
        if (hasSfx) {
            drawClippedImage(
                    leftX - 25 + dropOffsetsB[groundY],
                    leftY - 70 + dropYOffsets[hitLevel],
                    dropWidths[groundY],
                    41,
                    dropFrames[groundY],
                    0,
                    dropSheet);
            drawClippedImage(
                    leftX - 25,
                    leftY - 29 + dropYOffsets[hitLevel],
                    43,
                    38,
                    37,
                    41,
                    dropSheet);
            if (screenState == 2) {
                hitLevel++;
            }

            if (hitLevel > dropYOffsets.length - 1) {
                hitLevel = 0;
                groundY = 0;
                hasSfx = false;
            }

            if (screenState == 2) {
                groundY++;
            }

            if (groundY > 1) {
                groundY = 0;
            }

        }
    }

    private void drawLeftDropsAlt() {
        if (hasSfx) {
            drawImageRegion(
                    leftX - 25 + 10 + dropOffsetsA[groundY],
                    leftY - 70 + dropYOffsets[hitLevel],
                    dropWidths[groundY],
                    41,
                    dropFrames[groundY],
                    0,
                    dropSheet);
            drawImageRegion(
                    leftX - 25,
                    leftY - 29 + dropYOffsets[hitLevel],
                    43,
                    38,
                    37,
                    41,
                    dropSheet);
            if (screenState == 2) {
                hitLevel++;
            }

            if (hitLevel > dropYOffsets.length - 1) {
                hitLevel = 0;
                groundY = 0;
                hasSfx = false;
            }

            if (screenState == 2) {
                groundY++;
            }

            if (groundY > 1) {
                groundY = 0;
            }

        }
    }

    /**
     * The left fighter's shots. leftActive moves one right and rightActive moves one left, both
     * drawn at leftY - 40 from leftSprite.sheet.
     */
    private void updateLeftShots() {
        if (leftActive) {
            if (screenState == 2
                    || screenState == 10) {
                introTimer++;
            }

            // introTimer cycles 0, 1, 2 and picks the source rectangles at (167,120), (168,140)
            // and (168,162).
            if (introTimer > 2)
                introTimer = 0;

            if (introTimer == 0) {
                drawClippedImage(
                        blockPos,
                        leftY - 40,
                        33,
                        19,
                        167,
                        120,
                        leftSprite.sheet);
            } else if (introTimer == 1) {
                drawClippedImage(
                        blockPos,
                        leftY - 40,
                        32,
                        21,
                        168,
                        140,
                        leftSprite.sheet);
            } else if (introTimer == 2) {
                drawClippedImage(
                        blockPos,
                        leftY - 40,
                        32,
                        18,
                        168,
                        162,
                        leftSprite.sheet);
            }

            if (screenState == 2
                    || screenState == 10) {
                // The shot moves 10 pixels per animated tick and stands still in other states.
                blockPos += 10;
            }

            // shot reaches the right fighter
            if (blockPos + 40 > playerX
                    && blockPos + 40 < playerX + 46) {
                // A hit needs blockPos + 40 strictly between playerX and playerX + 46. With
                // playerX 150, that is blockPos 111 to 155. In actions 11 and 12 the shot is
                // absorbed without damage. Only the first absorb sets enteredB and resets koTimer
                // and animIndex; every absorb removes the shot and pushes the fighter.
                if (rightAction == 11
                        || rightAction == 12) {
                    if (!enteredB) {
                        enteredB = true;
                        koTimer = 0;
                        animIndex = 0;
                    }
                    leftActive = false;
                    blockPos = 0;
                    if (mirrored) {
                        movingRight = true;
                        movingLeft = false;
                    } else {
                        movingLeft = true;
                        movingRight = false;
                    }
                } else if (!((rightAction == 2 || rightAction == 6)
                        && hero.frame > 0
                        && hero.frame < 5)
                        && rightAction != 14) {
                    // Reached only when the fighter is neither in action 2 or 6 at frames 1 to 4
                    // nor already in action 14. Otherwise the shot is not removed and keeps flying
                    // through.
                    leftActive = false;
                    blockPos = 0;
                    hero.frame = 0;
                    rightAction = 14;
                    applyHit(3, 1, false);
                    if (mirrored) {
                        movingRight = true;
                        movingLeft = false;
                    } else {
                        movingLeft = true;
                        movingRight = false;
                    }
                }

            }

            // In action 17 the right fighter cancels the shot within a narrower window that
            // depends on its mode and frame. Mode 1 covers frames 1 to 7 with blockPos + 80 inside
            // playerX..playerX + 26. Mode 0 covers frames 3 to 9 with + 100. Mode 2 covers frames
            // 3 and 4 with + 80 and a 30-wide window. This runs after the hit test, so a shot
            // consumed there already has blockPos 0.
            if (rightMode == 1
                    && rightAction == 17
                    && hero.frame > 0 && hero.frame < 8) {
                if (blockPos + 40 + 40 > playerX
                        && blockPos + 40
                        + 40 < playerX
                        + 26) {

                    leftActive = false;
                    blockPos = 0;
                }
            } else if (rightMode == 0
                    && rightAction == 17
                    && hero.frame > 2 && hero.frame < 10) {
                if (blockPos + 40 + 60 > playerX
                        && blockPos + 40
                        + 60 < playerX
                        + 26) {

                    leftActive = false;
                    blockPos = 0;
                }
            } else if (rightMode == 2
                    && rightAction == 17
                    && hero.frame > 2 && hero.frame < 5) {
                if (blockPos + 40 + 40 > playerX
                        && blockPos + 40
                        + 40 < playerX
                        + 30) {

                    leftActive = false;
                    blockPos = 0;
                }
            }

            // Past x 240 the shot has left the area and ends.
            if (blockPos > 240) {
                leftActive = false;
                blockPos = 0;
            }

        }

        // The leftward shot follows the same rules. It hits while blockPos lies between playerX -
        // 46 and playerX, and blockPos falls by 10 per animated tick.
        if (rightActive) {
            if (screenState == 2
                    || screenState == 10) {
                introTimer++;
            }

            if (introTimer > 2)
                introTimer = 0;

            if (introTimer == 0) {
                drawImageRegion(
                        blockPos,
                        leftY - 40,
                        33,
                        19,
                        167,
                        120,
                        leftSprite.sheet);
            } else if (introTimer == 1) {
                drawImageRegion(
                        blockPos,
                        leftY - 40,
                        32,
                        21,
                        168,
                        140,
                        leftSprite.sheet);
            } else if (introTimer == 2) {
                drawImageRegion(
                        blockPos,
                        leftY - 40,
                        32,
                        18,
                        168,
                        162,
                        leftSprite.sheet);
            }

            if (screenState == 2
                    || screenState == 10) {
                blockPos -= 10;
            }

            if (blockPos + 46 > playerX
                    && blockPos < playerX) {
                if (rightAction == 11
                        || rightAction == 12) {
                    if (!enteredB) {
                        enteredB = true;
                        koTimer = 0;
                        animIndex = 0;
                    }
                    rightActive = false;
                    blockPos = 0;
                    if (mirrored) {
                        movingRight = true;
                        movingLeft = false;
                    } else {
                        movingLeft = true;
                        movingRight = false;
                    }
                } else if (!((rightAction == 2 || rightAction == 6)
                        && hero.frame > 0
                        && hero.frame < 5)
                        && rightAction != 14) {
                    rightActive = false;
                    blockPos = 0;
                    hero.frame = 0;
                    rightAction = 14;
                    applyHit(3, 1, false);
                    if (mirrored) {
                        movingRight = true;
                        movingLeft = false;
                    } else {
                        movingLeft = true;
                        movingRight = false;
                    }
                }

            }

            // The cancel windows for the leftward direction are shifted the other way and use
            // slightly different frame ranges from the rightward ones.
            if (rightMode == 1
                    && rightAction == 17
                    && hero.frame > 1 && hero.frame < 9) {

                if (blockPos + 26 - 40 > playerX
                        && blockPos - 40 < playerX) {
                    rightActive = false;
                    blockPos = 0;
                }
            } else if (rightMode == 0
                    && rightAction == 17
                    && hero.frame > 3 && hero.frame < 10) {

                if (blockPos + 36 - 60 > playerX
                        && blockPos - 60 < playerX) {
                    rightActive = false;
                    blockPos = 0;
                }
            } else if (rightMode == 2
                    && rightAction == 17
                    && hero.frame > 2 && hero.frame < 5) {
                if (blockPos + 30 - 40 > playerX
                        && blockPos - 40 < playerX) {
                    rightActive = false;
                    blockPos = 0;
                }
            }

            // 33 is the widest shot frame, so below -33 the shot is fully past the left edge.
            if (blockPos < -33) {
                rightActive = false;
                blockPos = 0;
            }
        }
    }

    /**
     * The right fighter's shots. keyA moves right and keyB moves left, with p2Wave as the frame
     * counter and pendingX as the position; both advance only in screenState 2. Hits and cancels
     * mirror updateLeftShots but test against leftX and the left fighter's action and frame. They
     * set dodgePending and comboLeft on the first absorb and pass true to applyHit.
     */
    private void updateRightShots() {
        if (keyA) {

            if (screenState == 2) {
                p2Wave++;
            }

            if (p2Wave > 2)
                p2Wave = 0;

            if (p2Wave == 0) {
                drawClippedImage(
                        pendingX,
                        rightY - 40,
                        33,
                        19,
                        167,
                        120,
                        hero.sheet);
            } else if (p2Wave == 1) {
                drawClippedImage(
                        pendingX,
                        rightY - 40,
                        32,
                        21,
                        168,
                        140,
                        hero.sheet);
            } else if (p2Wave == 2) {
                drawClippedImage(
                        pendingX,
                        rightY - 40,
                        32,
                        18,
                        168,
                        162,
                        hero.sheet);
            }

            if (screenState == 2) {
                pendingX += 10;
            }

            // shot reaches the left fighter
            if (pendingX + 40 > leftX
                    && pendingX + 40 < leftX + 46) {
                // Actions 11 and 12 absorb the shot without damage. Only the first absorb resets
                // comboLeft and animIndex.
                if (leftAction == 11
                        || leftAction == 12) {
                    if (!dodgePending) {
                        dodgePending = true;
                        comboLeft = 0;
                        animIndex = 0;
                    }
                    keyA = false;
                    pendingX = 0;
                    if (forward) {
                        movingLeft2 = true;
                        movingRight2 = false;
                    } else {
                        movingRight2 = true;
                        movingLeft2 = false;
                    }
                } else if (!((leftAction == 2 || leftAction == 6)
                        && leftSprite.frame > 0
                        && leftSprite.frame < 5)
                        && leftAction != 14) {
                    // Reached only when the left fighter is neither in action 2 or 6 at frames 1
                    // to 4 nor already in action 14. Otherwise the shot keeps flying.
                    keyA = false;
                    pendingX = 0;
                    leftSprite.frame = 0;
                    leftAction = 14;
                    applyHit(3, 1, true);
                    if (forward) {
                        movingLeft2 = true;
                        movingRight2 = false;
                    } else {
                        movingRight2 = true;
                        movingLeft2 = false;
                    }
                }

            }

            if (leftMode == 1
                    && leftAction == 17
                    && leftSprite.frame > 0 && leftSprite.frame < 8) {
                if (pendingX + 40 + 40 > leftX
                        && pendingX + 40
                        + 40 < leftX
                        + 26) {

                    keyA = false;
                    pendingX = 0;
                }
            } else if (leftMode == 0
                    && leftAction == 17
                    && leftSprite.frame > 2 && leftSprite.frame < 10) {
                if (pendingX + 40 + 60 > leftX
                        && pendingX + 40
                        + 60 < leftX
                        + 26) {

                    keyA = false;
                    pendingX = 0;
                }
            } else if (leftMode == 2
                    && leftAction == 17
                    && leftSprite.frame > 2 && leftSprite.frame < 5) {

                if (pendingX + 40 + 40 > leftX
                        && pendingX + 40
                        + 40 < leftX
                        + 30) {
                    keyA = false;
                    pendingX = 0;
                }
            }

            if (pendingX > 240) {
                keyA = false;
                pendingX = 0;
            }

        }

        if (keyB) {

            if (screenState == 2) {
                p2Wave++;
            }

            if (p2Wave > 2)
                p2Wave = 0;

            if (p2Wave == 0) {
                drawImageRegion(
                        pendingX,
                        rightY - 40,
                        33,
                        19,
                        167,
                        120,
                        hero.sheet);
            } else if (p2Wave == 1) {
                drawImageRegion(
                        pendingX,
                        rightY - 40,
                        32,
                        21,
                        168,
                        140,
                        hero.sheet);
            } else if (p2Wave == 2) {
                drawImageRegion(
                        pendingX,
                        rightY - 40,
                        32,
                        18,
                        168,
                        162,
                        hero.sheet);
            }

            if (screenState == 2) {
                pendingX -= 10;
            }

            if (pendingX + 46 > leftX
                    && pendingX < leftX) {

                if (leftAction == 11
                        || leftAction == 12) {
                    if (!dodgePending) {
                        dodgePending = true;
                        comboLeft = 0;
                        animIndex = 0;
                    }
                    keyB = false;
                    pendingX = 0;
                    if (forward) {
                        movingLeft2 = true;
                        movingRight2 = false;
                    } else {
                        movingRight2 = true;
                        movingLeft2 = false;
                    }
                } else if (!((leftAction == 2 || leftAction == 6)
                        && leftSprite.frame > 0
                        && leftSprite.frame < 5)
                        && leftAction != 14) {
                    keyB = false;
                    pendingX = 0;
                    leftSprite.frame = 0;
                    leftAction = 14;
                    applyHit(3, 1, true);
                    if (forward) {
                        movingLeft2 = true;
                        movingRight2 = false;
                    } else {
                        movingRight2 = true;
                        movingLeft2 = false;
                    }
                }

            }
            if (leftMode == 1
                    && leftAction == 17
                    && leftSprite.frame > 1 && leftSprite.frame < 9) {

                if (pendingX + 26 - 40 > leftX
                        && pendingX - 40 < leftX) {
                    keyB = false;
                    pendingX = 0;
                }
            } else if (leftMode == 0
                    && leftAction == 17
                    && leftSprite.frame > 2 && leftSprite.frame < 10) {

                if (pendingX + 36 - 60 > leftX
                        && pendingX - 60 < leftX) {
                    keyB = false;
                    pendingX = 0;
                }
            } else if (leftMode == 2
                    && leftAction == 17
                    && leftSprite.frame > 2 && leftSprite.frame < 5) {

                if (pendingX + 30 - 40 > leftX
                        && pendingX - 40 < leftX) {
                    keyB = false;
                    pendingX = 0;
                }
            }

            // Past -33 the widest frame is fully off the left edge.
            if (pendingX < -33) {
                keyB = false;
                pendingX = 0;
            }

        }
    }

    /**
     * A four-frame sequence for action 23, where frame 3 reuses frame 1's source so the motion
     * runs 0, 1, 2, 1. Frames past 3 draw nothing. Frames 1 and 3 are 43 pixels tall against 41,
     * so they start 2 pixels higher and keep the same bottom.
     */
    private void drawRightIcon() {
        if (rightAction == 23) {

            if (mirrored) {

                // This facing draws at playerX - 5 (playerX + 20 - 25); the other draws at playerX
                // - 31.
                if (hero.frame == 0) {
                    drawImageRegion(
                            playerX + 20 - 25,
                            rightY - 40,
                            37,
                            41,
                            161,
                            77,
                            hero.sheet);
                } else if (hero.frame == 1) {
                    drawImageRegion(
                            playerX + 20 - 25,
                            rightY - 42,
                            37,
                            43,
                            181,
                            172,
                            hero.sheet);
                } else if (hero.frame == 2) {
                    drawImageRegion(
                            playerX + 20 - 25,
                            rightY - 40,
                            39,
                            40,
                            179,
                            216,
                            hero.sheet);
                } else if (hero.frame == 3) {
                    drawImageRegion(
                            playerX + 20 - 25,
                            rightY - 42,
                            37,
                            43,
                            181,
                            172,
                            hero.sheet);
                }

            } else {

                if (hero.frame == 0) {
                    drawClippedImage(
                            playerX - 56 + 25,
                            rightY - 40,
                            37,
                            41,
                            161,
                            77,
                            hero.sheet);
                } else if (hero.frame == 1) {
                    drawClippedImage(
                            playerX - 56 + 25,
                            rightY - 42,
                            37,
                            43,
                            181,
                            172,
                            hero.sheet);
                } else if (hero.frame == 2) {
                    drawClippedImage(
                            playerX - 56 + 25,
                            rightY - 40,
                            39,
                            40,
                            179,
                            216,
                            hero.sheet);
                } else if (hero.frame == 3) {
                    drawClippedImage(
                            playerX - 56 + 25,
                            rightY - 42,
                            37,
                            43,
                            181,
                            172,
                            hero.sheet);
                }

            }
        }
    }

    /**
     * Left counterpart of drawRightIcon. Here forward selects drawImageRegion where the right side
     * uses mirrored, so the two flags have opposite senses for the same call.
     */
    private void drawLeftIcon() {
        if (leftAction == 23) {

            if (forward) {

                if (leftSprite.frame == 0) {
                    drawImageRegion(
                            leftX + 20 - 25,
                            leftY - 40,
                            37,
                            41,
                            161,
                            77,
                            leftSprite.sheet);
                } else if (leftSprite.frame == 1) {
                    drawImageRegion(
                            leftX + 20 - 25,
                            leftY - 42,
                            37,
                            43,
                            181,
                            172,
                            leftSprite.sheet);
                } else if (leftSprite.frame == 2) {
                    drawImageRegion(
                            leftX + 20 - 25,
                            leftY - 40,
                            39,
                            40,
                            179,
                            216,
                            leftSprite.sheet);
                } else if (leftSprite.frame == 3) {
                    drawImageRegion(
                            leftX + 20 - 25,
                            leftY - 42,
                            37,
                            43,
                            181,
                            172,
                            leftSprite.sheet);
                }

            } else {

                if (leftSprite.frame == 0) {
                    drawClippedImage(
                            leftX - 56 + 25,
                            leftY - 40,
                            37,
                            41,
                            161,
                            77,
                            leftSprite.sheet);
                } else if (leftSprite.frame == 1) {
                    drawClippedImage(
                            leftX - 56 + 25,
                            leftY - 42,
                            37,
                            43,
                            181,
                            172,
                            leftSprite.sheet);
                } else if (leftSprite.frame == 2) {
                    drawClippedImage(
                            leftX - 56 + 25,
                            leftY - 40,
                            39,
                            40,
                            179,
                            216,
                            leftSprite.sheet);
                } else if (leftSprite.frame == 3) {
                    drawClippedImage(
                            leftX - 56 + 25,
                            leftY - 42,
                            37,
                            43,
                            181,
                            172,
                            leftSprite.sheet);
                }

            }
        }
    }

}
