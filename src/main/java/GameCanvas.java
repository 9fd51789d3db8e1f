import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Game canvas whose screen methods each draw one frame and advance their own frame counters. All
 * drawing assumes a 240x320 area.
 */
public final class GameCanvas extends Canvas implements Runnable {

    public Graphics graphics;
    public int screenState = -1;
    public int level = 0;
    public long startTime;
    public long elapsedSeconds;
    public boolean animating;
    public int level2;
    public int leftMode;
    public int rightMode;
    public int p1Base;
    public int killCount;
    public int healthBar;
    public int energyBar;
    public int p1Stun;
    public int killBar;
    public int killGoal;
    public int moveStep = 8;
    public int lastKey = -100;
    public int scrollX = 0;
    public int leftX;
    public int leftY = 310;
    public int playerX;
    public int rightY = 310;
    public int mode;
    public int state;
    public boolean paused;
    public boolean forward = true;
    public boolean mirrored;
    public int bounceCount;
    public int balance;
    public int keyCode;
    public boolean active;
    public boolean active2;
    public int flashCounter;
    public int roundTimer;
    public int p1Wins;
    public int p2Wins;
    public Menu menu;
    public Sprite leftSprite;
    public Sprite hero;
    public boolean fadeOut;
    public boolean fadingIn;
    public boolean hitCVisible;
    public boolean gameOver;
    public boolean bannerShown;
    public Image cloudImage;
    public Image groundImage;
    public int frameTick;
    public Image bigHead1;
    public Image bigHead2;
    public Image bigHead3;
    public Image bigHead4;
    public Image panelImage;
    public Image arrowImage;
    public int bgOffsetX;
    public int bgScroll2;
    public int bannerX;
    public int bannerY;
    public int choiceIndex;
    public int fx2;
    public int slideOffset;
    public int fxY1;
    public int fxY2;
    public int fxY3;
    public int endTimer;
    public Image blinkImage;
    public Image fireImage;
    public int flashX;
    public int flashY;
    public Image tgImage;
    public Image circleImage;
    public Image menuWordGame;
    public int cursorRow;
    public Image koImage;
    public Image charIdleA;
    public Image charIdleB;
    public Image charAttackA;
    public Image charAttackB;
    public int dialogPage;
    public int cursorIndex;
    public int dialogWidth;
    public String[] dialogLines;
    public int creditsY;
    public AudioPlayer audioManager;
    public int introStep;
    public int blinkPhase;
    public boolean scoreDone;
    public boolean busyLoading;
    public boolean curtainClosing;
    public int curtainFrame;
    public int endCounter;

    private void drawHelpScreen() {
        // Fixed positions and facing for the demo fighter, set again every frame so the demo never
        // drifts.
        fillColorRect(0, 0, 240, 320, 0);
        leftX = 45;
        playerX = 240;
        leftY = 210;
        forward = true;
        balance = 72;
        tickCounters();
        drawLeftPlayer();
        updateLeftState();
        updateRightState();
        // Only leftMode 3 has shots to advance on this screen.
        if (leftMode == 3) {
            updateLeftShots();
        }
        drawShadowText("\u53cc\u51fb7\u8fde\u62801", 70, 100, 0, 7669504, 15321660);
        drawShadowText("\u53cc\u51fb0\u8fde\u62802", 70, 130, 0, 7669504, 15321660);
        drawShadowText("\u53cc\u51fb9\u8fde\u62803", 70, 160, 0, 7669504, 15321660);
        drawShadowText("\u8d85\u5fc5\u6740\u53cc\u51fb#\u91ca\u653e", 70, 190, 0, 7669504, 15321660);
        drawShadowText("\u8bf7\u5728\u6e38\u620f\u4e2d\u4f53\u9a8c", 70, 220, 0, 7669504, 15321660);
        if (leftMode == 3 || leftMode == 1) {
            drawShadowText("*\u952e\uff1a\u84c4\u6c14", 110, 250, 0, 7669504, 15321660);
        }
        drawClippedImage(5, 300, 27, 13, 0, 0, this.tgImage);
    }

    private void drawGameFrame() {
        updateFade();
        if (leftMode == 1) {
            drawLeftIcon();
        }
        drawOverlays();
        if (active2) {
            switch (leftMode) {
                case 0:
                    if (forward) {
                        drawClippedImage(leftX - 18, leftY - 48, 36, 48, 0, 0, charIdleA);
                    } else {
                        drawImageRegion(leftX - 18, leftY - 48, 36, 48, 0, 0, charIdleA);
                    }
                    break;
                case 1:
                    if (forward) {
                        drawClippedImage(leftX - 27, leftY - 74, 55, 74, 0, 0, charIdleB);
                        // Same target box, but the source is the upper 37 rows (74 / 2) of the
                        // second 55-wide cell, laid over the first cell.
                        drawClippedImage(leftX - 27, leftY - 74, 55, 74 / 2, 55, 0, charIdleB);
                    } else {
                        drawImageRegion(leftX - 27, leftY - 74, 55, 74, 0, 0, charIdleB);
                        drawImageRegion(leftX - 27, leftY - 74, 55, 74 / 2, 55, 0, charIdleB);
                    }
                    break;
                case 2:
                    if (forward) {
                        drawClippedImage(leftX - 25, leftY - 30, 50, 30, 0, 30, charAttackA);
                        // The second 50x30 cell sits 30 px higher, so the two cells stack into a
                        // 60-pixel figure.
                        drawClippedImage(leftX - 25, leftY - 30 - 30, 50, 30, 50, 30, charAttackA);
                    } else {
                        drawImageRegion(leftX - 25, leftY - 30, 50, 30, 0, 30, charAttackA);
                        drawImageRegion(leftX - 25, leftY - 30 - 30, 50, 30, 50, 30, charAttackA);
                    }
                    break;
                case 3:
                    if (forward) {
                        drawClippedImage(leftX - 18, leftY - 54, 37, 54, 37, 0, charAttackB);
                    } else {
                        drawImageRegion(leftX - 18, leftY - 54, 37, 54, 37, 0, charAttackB);
                    }
                    break;
            }
        } else {
            // Without the static image, the sprite is pinned to mode 0, frame 0.
            mode = 0;
            leftSprite.frame = 0;
            leftSprite.draw(0, mode, leftX, leftY, graphics, forward);
        }
        if (leftMode == 1) {
            drawLeftCharacter();
        }
        if (rightMode == 1) {
            drawRightIcon();
        }
        if (active) {
            switch (rightMode) {
                case 0:
                    if (mirrored) {
                        drawClippedImage(playerX - 18, rightY - 48, 36, 48, 0, 0, charIdleA);
                    } else {
                        drawImageRegion(playerX - 18, rightY - 48, 36, 48, 0, 0, charIdleA);
                    }
                    break;
                case 1:
                    if (mirrored) {
                        drawClippedImage(playerX - 27, rightY - 74, 55, 74, 0, 0, charIdleB);
                        drawClippedImage(playerX - 27, rightY - 74, 55, 74 / 2, 55, 0, charIdleB);
                    } else {
                        drawImageRegion(playerX - 27, rightY - 74, 55, 74, 0, 0, charIdleB);
                        drawImageRegion(playerX - 27, rightY - 74, 55, 74 / 2, 55, 0, charIdleB);
                    }
                    break;
                case 2:
                    if (mirrored) {
                        drawClippedImage(playerX - 25, rightY - 30, 50, 30, 0, 30, charAttackA);
                        drawClippedImage(playerX - 25, rightY - 30 - 30, 50, 30, 50, 30, charAttackA);
                    } else {
                        drawImageRegion(playerX - 25, rightY - 30, 50, 30, 0, 30, charAttackA);
                        drawImageRegion(playerX - 25, rightY - 30 - 30, 50, 30, 50, 30, charAttackA);
                    }
                    break;
                case 3:
                    if (mirrored) {
                        drawClippedImage(playerX - 18, rightY - 54, 37, 54, 37, 0, charAttackB);
                    } else {
                        drawImageRegion(playerX - 18, rightY - 54, 37, 54, 37, 0, charAttackB);
                    }
                    break;
            }
        } else {
            state = 0;
            hero.frame = 0;
            hero.draw(0, state, playerX, rightY, graphics, mirrored);
        }
        if (rightMode == 1) {
            drawRightCharacter();
        }
        drawHud();
        drawTimer((int) this.elapsedSeconds);
        // After 21 frames (counter past 20) the screen hands over to state 6 and the counter
        // restarts at 0.
        ++endCounter;
        if (endCounter > 20) {
            animating = false;
            endCounter = 0;
            screenState = 6;
        }
    }

    private void drawSelectAnimation() {
        drawFadeTransition();
        // flashX cycles 0, 1, 2, stepping the source across three 26-pixel cells.
        drawClippedImage(107, 141, 26, 37, 26 * flashX, 0, fireImage);
        drawClippedImage(110, 160, 20, 19, 0, 0, blinkImage);
        ++flashX;
        if (flashX > 2) {
            flashX = 0;
        }
        drawClippedImage(0, 40, 52, 60, 0, 0, bigHead1);
        // rightMode 0 draws no second portrait.
        switch (rightMode) {
            case 1:
                drawClippedImage(188 + dialogWidth, 220, 52, 60, 0, 0, bigHead2);
                break;
            case 2:
                drawClippedImage(188 + dialogWidth, 220, 52, 60, 0, 0, bigHead3);
                break;
            case 3:
                drawClippedImage(188 + dialogWidth, 220, 52, 60, 0, 0, bigHead4);
                break;
        }
        // Dialog text is hidden on pages 29 to 37 while the portrait slides out and back.
        if (dialogPage < 29 || dialogPage > 37) {
            // Six lines per opponent and two per cursorIndex, so rightMode must be 1..3. For
            // example, rightMode 2 and cursorIndex 1 read lines 8 and 9. rightMode 0 would index
            // below zero.
            drawWrappedText(graphics, dialogLines[(rightMode - 1) * 6 + cursorIndex * 2], 62, 30, 180, 80, 180, 16776960);
            drawWrappedText(graphics, dialogLines[(rightMode - 1) * 6 + 1 + cursorIndex * 2], 30, 215, 180, 80, 180, 16776960);
        }
        ++dialogPage;
        if (p1Wins >= 2) {
            // Pages 30 to 32 add 60 in total and pages 34 to 36 remove it again. Page 33 falls
            // between the two and is where the opponent changes.
            if (dialogPage > 29 && dialogPage < 33) {
                dialogWidth += 20;
            } else if (dialogPage > 33 && dialogPage < 37) {
                dialogWidth -= 20;
            }
            if (dialogPage == 33) {
                // With rightMode at 1 there is no next opponent, so the credits screen starts at
                // its top.
                if (rightMode == 1) {
                    screenState = 11;
                    creditsY = 0;
                    return;
                }
                --rightMode;
                ++level;
                cursorIndex = 0;
            } else if (dialogPage > 66) {
                dialogPage = 0;
                p1Wins = 0;
                p2Wins = 0;
                busyLoading = true;
            }
        } else if (dialogPage > 30) {
            screenState = 4;
            dialogPage = 0;
            p1Wins = 0;
            p2Wins = 0;
            dialogWidth = 0;
        }
    }

    private void drawStoryPanel() {
        updateFade();
        fadeIn();
        drawOverlays();
        drawActors();
        drawHud();
        drawTimer((int) this.elapsedSeconds);
        // introStep goes 0, 1, 2 and then stays at 2. The circle grows over three frames and the
        // black bottom strip grows 5, 10, then 20 px.
        if (introStep == 0) {
            drawClippedImage(112, 150, 15, 20, 3, 3, circleImage);
            fillColorRect(0, 315, 240, 5, 0);
        } else if (introStep == 1) {
            drawClippedImage(90, 125, 60, 70, 3, 3, circleImage);
            fillColorRect(0, 310, 240, 10, 0);
        } else if (introStep == 2) {
            drawClippedImage(65, 100, 110, 120, 0, 0, circleImage);
            // The cursor moves 20 px per row, so rows 0..3 sit at y 120..180.
            drawClippedImage(78, 120 + 20 * cursorRow, 14, 13, 0, 0, menuWordGame);
            drawClippedImage(92, 120, 56, 13, 14, 0, menuWordGame);
            drawClippedImage(92, 140, 42, 13, 70, 0, menuWordGame);
            drawClippedImage(92, 160, 42, 13, 112, 0, menuWordGame);
            // choiceIndex 0 shows source cell 11 and any other value shows cell 12, each 14 px
            // wide.
            drawClippedImage(148, 160, 14, 13, 14 * (choiceIndex == 0 ? 11 : 12), 0, menuWordGame);
            if (cursorRow == 2) {
                // blinkPhase alternates 0 and 1, so the two arrows around the row-2 choice shift
                // one pixel apart and back.
                ++blinkPhase;
                if (blinkPhase == 2) {
                    blinkPhase = 0;
                }
                drawClippedImage(162 - blinkPhase, 160, 14, 13, 0, 0, menuWordGame);
                drawImageRegion(134 + blinkPhase, 160, 14, 13, 0, 0, menuWordGame);
            }
            drawClippedImage(92, 180, 28, 13, 182, 0, menuWordGame);
            fillColorRect(0, 300, 240, 20, 0);
            drawClippedImage(0, 303, 28, 13, 210, 0, menuWordGame);
            drawClippedImage(212, 303, 28, 13, 238, 0, menuWordGame);
        }
        if (introStep < 2) {
            ++introStep;
        }
    }

    private void flashScreen() {
        // The counter rises before the test, so the flash lasts 11 frames. On the frame it
        // switches to state 2 the counter is 0, which draws the even colour.
        ++flashCounter;
        if (flashCounter > 10) {
            flashCounter = 0;
            screenState = 2;
        }
        if (flashCounter % 2 == 0) {
            fillColorRect(0, 0, 240, 320, 16711680);
        } else {
            fillColorRect(0, 0, 240, 320, 16777215);
        }
        drawActors();
        drawHud();
        drawTimer((int) this.elapsedSeconds);
    }

    private void drawRoundEnd() {
        // Sound is switched off on every frame of the round end.
        AudioPlayer.soundOn = false;
        updateFade();
        ++roundTimer;
        // roundTimer has already been incremented, so "< 2" is the first frame only. The fill
        // flashes on frames 1 and 11. The second half of the image appears from frame 11.
        if (!animating && roundTimer < 30) {
            if (roundTimer < 2) {
                fillColorRect(0, 0, 240, 320, 16711680);
            } else if (roundTimer == 11) {
                fillColorRect(0, 0, 240, 320, 16711680);
            }
            drawClippedImage(102, 151, 18, 17, 0, 0, koImage);
            if (roundTimer > 10) {
                drawClippedImage(120, 151, 18, 17, 17, 0, koImage);
            }
        }
        if (animating) {
            if (active) {
                mode = 0;
                leftSprite.frame = 0;
            }
            if (active2) {
                state = 0;
                hero.frame = 0;
            }
        } else {
            // If both flags are set, the active2 block runs last, so mode ends at 0 and state at
            // 26.
            if (active) {
                mode = 26;
                leftSprite.frame = 7;
                state = 0;
                hero.frame = 0;
            }
            if (active2) {
                state = 26;
                hero.frame = 7;
                mode = 0;
                leftSprite.frame = 0;
            }
        }
        drawOverlays();
        // From frame 21 a flagged side stops using its sprite and shows the static image for its
        // mode.
        if (roundTimer > 20 && active2) {
            switch (leftMode) {
                case 0:
                    if (forward) {
                        drawClippedImage(leftX - 18, leftY - 48, 36, 48, 0, 0, charIdleA);
                    } else {
                        drawImageRegion(leftX - 18, leftY - 48, 36, 48, 0, 0, charIdleA);
                    }
                    break;
                case 1:
                    if (forward) {
                        drawClippedImage(leftX - 27, leftY - 74, 55, 74, 0, 0, charIdleB);
                        drawClippedImage(leftX - 27, leftY - 74, 55, 74 / 2, 55, 0, charIdleB);
                    } else {
                        drawImageRegion(leftX - 27, leftY - 74, 55, 74, 0, 0, charIdleB);
                        drawImageRegion(leftX - 27, leftY - 74, 55, 74 / 2, 55, 0, charIdleB);
                    }
                    break;
                case 2:
                    if (forward) {
                        drawClippedImage(leftX - 25, leftY - 30, 50, 30, 0, 30, charAttackA);
                        drawClippedImage(leftX - 25, leftY - 30 - 30, 50, 30, 50, 30, charAttackA);
                    } else {
                        drawImageRegion(leftX - 25, leftY - 30, 50, 30, 0, 30, charAttackA);
                        drawImageRegion(leftX - 25, leftY - 30 - 30, 50, 30, 50, 30, charAttackA);
                    }
                    break;
                case 3:
                    if (forward) {
                        drawClippedImage(leftX - 18, leftY - 54, 37, 54, 37, 0, charAttackB);
                    } else {
                        drawImageRegion(leftX - 18, leftY - 54, 37, 54, 37, 0, charAttackB);
                    }
                    break;
            }
        } else {
            leftSprite.draw(0, mode, leftX, leftY, graphics, forward);
        }
        if (roundTimer > 20 && active) {
            switch (rightMode) {
                case 0:
                    if (mirrored) {
                        drawClippedImage(playerX - 18, rightY - 48, 36, 48, 0, 0, charIdleA);
                    } else {
                        drawImageRegion(playerX - 18, rightY - 48, 36, 48, 0, 0, charIdleA);
                    }
                    break;
                case 1:
                    if (mirrored) {
                        drawClippedImage(playerX - 27, rightY - 74, 55, 74, 0, 0, charIdleB);
                        drawClippedImage(playerX - 27, rightY - 74, 55, 74 / 2, 55, 0, charIdleB);
                    } else {
                        drawImageRegion(playerX - 27, rightY - 74, 55, 74, 0, 0, charIdleB);
                        drawImageRegion(playerX - 27, rightY - 74, 55, 74 / 2, 55, 0, charIdleB);
                    }
                    break;
                case 2:
                    if (mirrored) {
                        drawClippedImage(playerX - 25, rightY - 30, 50, 30, 0, 30, charAttackA);
                        drawClippedImage(playerX - 25, rightY - 30 - 30, 50, 30, 50, 30, charAttackA);
                    } else {
                        drawImageRegion(playerX - 25, rightY - 30, 50, 30, 0, 30, charAttackA);
                        drawImageRegion(playerX - 25, rightY - 30 - 30, 50, 30, 50, 30, charAttackA);
                    }
                    break;
                case 3:
                    if (mirrored) {
                        drawClippedImage(playerX - 18, rightY - 54, 37, 54, 37, 0, charAttackB);
                    } else {
                        drawImageRegion(playerX - 18, rightY - 54, 37, 54, 37, 0, charAttackB);
                    }
                    break;
            }
        } else {
            hero.draw(0, state, playerX, rightY, graphics, mirrored);
        }
        drawHud();
        drawTimer((int) this.elapsedSeconds);
        // The score tally runs only when level2 is 2 and active2 is set. The circle grows on
        // frames 31 and 32 and is full from 33.
        if (level2 == 2 && roundTimer > 30 && active2) {
            if (roundTimer == 31) {
                drawClippedImage(112, 150, 15, 20, 3, 3, circleImage);
            } else if (roundTimer == 32) {
                drawClippedImage(90, 125, 60, 70, 3, 3, circleImage);
            } else if (roundTimer > 32) {
                drawClippedImage(65, 100, 110, 120, 0, 0, circleImage);
                // Count each score item up in turn, then add them to the total once
                if (healthBar < bounceCount) {
                    // Large targets climb in steps of one tenth, clamped at the target. For
                    // example, bounceCount 73 gives steps of 7: 7, 14, ..., 70, then 73.
                    if (bounceCount > 20) {
                        healthBar += bounceCount / 10;
                        if (healthBar > bounceCount) {
                            healthBar = bounceCount;
                        }
                    } else {
                        ++healthBar;
                    }
                } else if (energyBar < balance) {
                    if (balance > 20) {
                        energyBar += balance / 10;
                        if (energyBar > balance) {
                            energyBar = balance;
                        }
                    } else {
                        ++energyBar;
                    }
                } else if (p1Stun < 60 - (int) this.elapsedSeconds) {
                    if (60 - (int) this.elapsedSeconds > 20) {
                        p1Stun += (60 - (int) this.elapsedSeconds) / 10;
                        if (p1Stun > 60 - (int) this.elapsedSeconds) {
                            p1Stun = 60 - (int) this.elapsedSeconds;
                        }
                    } else {
                        ++p1Stun;
                    }
                } else if (killBar < killGoal) {
                    ++killBar;
                } else if (killCount < 10) {
                    ++killCount;
                    if (killCount == 1) {
                        p1Base += healthBar + energyBar + p1Stun + killBar;
                    }
                } else {
                    scoreDone = true;
                }
                // Shown values are the stored counts times 10.
                drawShadowText(new StringBuffer("\u8840\u91cf:  ").append(healthBar * 10).toString(), 82, 110, 0, 7669504, 15321660);
                drawShadowText(new StringBuffer("\u80fd\u91cf:  ").append(energyBar * 10).toString(), 82, 128, 0, 7669504, 15321660);
                drawShadowText(new StringBuffer("\u65f6\u95f4:  ").append(p1Stun * 10).toString(), 82, 146, 0, 7669504, 15321660);
                drawShadowText(new StringBuffer("\u5fc5\u6740:  ").append(killBar * 10).toString(), 82, 164, 0, 7669504, 15321660);
                drawShadowText(new StringBuffer("\u603b\u5206:  ").append(p1Base * 10).toString(), 82, 182, 0, 7669504, 15321660);
            }
        }
        if (roundTimer > 30) {
            // Wins are counted only on frame 31, so each round adds at most one win per flag. If
            // both flags are set, both sides gain a win.
            if (roundTimer == 31) {
                if (active) {
                    ++p2Wins;
                }
                if (active2) {
                    ++p1Wins;
                }
            }
            switch (level2) {
                case 1:
                    // curtainFrame counts rounds already replayed. At 2 the third round has ended,
                    // so the match returns to the menu whatever the score.
                    if (curtainFrame == 2) {
                        unloadStageImages();
                        leftSprite.image = null;
                        hero.image = null;
                        loadMenuImages();
                        fxY1 = 0;
                        if (p1Wins >= 2) {
                            cursorIndex = 1;
                        } else {
                            cursorIndex = 2;
                        }
                        level = 0;
                        screenState = 9;
                        Menu.reset();
                        Menu.show();
                        return;
                    }
                    // phase guards the restart so the track is started once, not on every frame.
                    if (AudioPlayer.phase == 0) {
                        AudioPlayer.phase = 1;
                        AudioPlayer.play(AudioPlayer.trackId);
                        audioManager.start(0);
                    }
                    // First to two wins ends the match early. cursorIndex 1 marks the left side
                    // winning and 2 the right.
                    if (curtainFrame < 2 && (p1Wins >= 2 || p2Wins >= 2)) {
                        if (p1Wins >= 2) {
                            cursorIndex = 1;
                        } else if (p2Wins >= 2) {
                            cursorIndex = 2;
                        }
                        level = 0;
                        screenState = 9;
                        unloadStageImages();
                        leftSprite.image = null;
                        hero.image = null;
                        loadMenuImages();
                        fxY1 = 0;
                        Menu.reset();
                        Menu.show();
                        return;
                    }
                    // Otherwise the next round begins: the counter moves on, the round resets and
                    // both sprites restart at frame 0.
                    ++curtainFrame;
                    screenState = 2;
                    roundTimer = 0;
                    resetRound();
                    leftSprite.frame = 0;
                    hero.frame = 0;
                    curtainClosing = true;
                    return;
                case 2:
                    // With active2 set, the round waits for the tally to finish. Otherwise it
                    // moves on at once, since roundTimer is already past 30 here.
                    if (active2 ? scoreDone : roundTimer > 30) {
                        if (curtainFrame == 2) {
                            screenState = 4;
                            p1Wins = 0;
                            p2Wins = 0;
                            p1Base = 0;
                            Menu.reset();
                            Menu.show();
                            return;
                        }
                        // Neither side has two wins and fewer than three rounds are done, so
                        // another round is played.
                        if (p1Wins < 2 && p2Wins < 2) {
                            ++curtainFrame;
                            screenState = 2;
                            roundTimer = 0;
                            resetRound();
                            leftSprite.frame = 0;
                            hero.frame = 0;
                            curtainClosing = true;
                            return;
                        }
                        screenState = 4;
                        p1Wins = 0;
                        p2Wins = 0;
                        p1Base = 0;
                        Menu.reset();
                        Menu.show();
                        return;
                    }
                    break;
            }
        }
    }

    // Draws the text in textColor over a one-pixel outline in shadowColor
    private void drawShadowText(String text, int x, int y, int anchor, int shadowColor, int textColor) {
        // Face 0, style 0 and size 8 are the MIDP system face, plain style and small size.
        graphics.setFont(Font.getFont(0, 0, 8));
        graphics.setColor(shadowColor);
        // The clip is reset to the full screen so a clip left by earlier drawing does not cut the
        // text.
        graphics.setClip(0, 0, 240, 320);
        graphics.drawString(text, x + 1, y, anchor);
        graphics.drawString(text, x - 1, y, anchor);
        graphics.drawString(text, x, y + 1, anchor);
        graphics.drawString(text, x, y - 1, anchor);
        graphics.setColor(textColor);
        graphics.drawString(text, x, y, anchor);
    }

    private void updateLoadingIn() {
        // flashY goes 8, 16, 24, ... 96, then 104, clamped to 100, which takes 13 frames. Each
        // open window below contains exactly one of these values (16, 32, 88), so each step runs
        // once. Changing the step of 8 could skip a window or hit one twice.
        flashY += 8;
        if (flashY > 10 && flashY < 20) {
            unloadStageImages();
        }
        if (flashY > 30 && flashY < 40) {
            leftSprite.image = null;
            hero.image = null;
        }
        if (flashY > 80 && flashY < 90) {
            loadMenuImages();
            slideOffset = 0;
            fxY1 = -320;
            fxY2 = -320;
            fxY3 = -320;
            endTimer = -320;
            fx2 = 0;
        }
        // The clamp makes the test below reach exactly 100.
        if (flashY > 100) {
            flashY = 100;
        }
        drawLoadingBar(graphics);
        if (flashY == 100) {
            screenState = 1;
            menu.open(0);
            flashY = 0;
            // Level2 2 also resets both modes and places the slide one screen width to the left.
            if (level2 == 2) {
                fx2 = 0;
                fxY2 = 0;
                slideOffset = -240;
                leftMode = 0;
                rightMode = 0;
            }
        }
    }

    private void runLoadingSequence() {
        // Same 8-per-frame counter. The windows catch 16, 32, 56, 72 and 88, so unloading,
        // collection, stage images, fight images and fighter setup run once each and in that
        // order.
        flashY += 8;
        if (flashY > 10 && flashY < 20) {
            unloadLogoImages();
            unloadMenuImages();
        }
        if (flashY > 30 && flashY < 40) {
            System.gc();
        }
        if (flashY > 50 && flashY < 60) {
            loadStageImages();
        }
        if (flashY > 70 && flashY < 80) {
            loadFightImages();
        }
        if (flashY > 80 && flashY < 90) {
            initFighters();
        }
        if (flashY > 100) {
            flashY = 100;
        }
        drawLoadingBar(graphics);
        if (flashY == 100) {
            // Level2 1 with an opponent below 3 goes to the menu page chosen by rightMode.
            // Everything else goes to state 10.
            if (level2 == 1 && rightMode < 3) {
                screenState = 2;
                switch (rightMode) {
                    case 0:
                        menu.open(1);
                        break;
                    case 1:
                        menu.open(3);
                        break;
                    case 2:
                        menu.open(2);
                        break;
                    case 3:
                        menu.open(1);
                        break;
                }
            } else {
                screenState = 10;
            }
            flashY = 0;
        }
    }

    private void drawLoadingBar(Graphics graphics) {
        fillColorRect(0, 0, 240, 320, 0);
        // The 100-pixel track matches the clamped maximum of flashY, so the bar width in pixels
        // equals the percentage.
        fillColorRect(70, 199, 100, 1, 21670);
        fillColorRect(70, 197, flashY, 2, 6737151);
        graphics.setClip(0, 0, 240, 320);
        graphics.drawString(new StringBuffer("\u8bfb\u53d6\u4e2d... ").append(flashY).append(" %").toString(), 72, 210, 0);
    }

    private void drawLogoSplash() {
        fillColorRect(0, 0, 240, 320, 16777215);
        ++frameTick;
        // Frames 1 to 9 show the first image and 10 to 19 the second. Frame 20 draws only the
        // white fill, moves to state -2 and drops both images.
        if (frameTick < 10) {
            drawClippedImage(65, 100, cloudImage.getWidth(), cloudImage.getHeight(), 0, 0, cloudImage);
        } else if (frameTick < 20) {
            drawClippedImage(0, 0, groundImage.getWidth(), groundImage.getHeight(), 0, 0, groundImage);
        }
        if (frameTick > 19) {
            screenState = -2;
            groundImage = null;
            cloudImage = null;
        }
    }

    private void drawSlideIn() {
        // This is the same layout as the select scene, shifted by 240 + slideOffset and raised by
        // fxY1. A slideOffset of -240 puts it at the select scene's x positions.
        drawClippedImage(240 + slideOffset, fxY1 + 40, 52, 60, 0, 0, bigHead1);
        switch (rightMode) {
            case 1:
                drawClippedImage(240 + slideOffset + 188, fxY1 + 260 - 40, 52, 60, 0, 0, bigHead2);
                break;
            case 2:
                drawClippedImage(240 + slideOffset + 188, fxY1 + 260 - 40, 52, 60, 0, 0, bigHead3);
                break;
            case 3:
                drawClippedImage(240 + slideOffset + 188, fxY1 + 260 - 40, 52, 60, 0, 0, bigHead4);
                break;
        }
        drawClippedImage(240 + slideOffset + 107, fxY1 + 141, 26, 37, 26 * flashX, 0, fireImage);
        drawClippedImage(240 + slideOffset + 110, fxY1 + 150 + 10, 20, 19, 0, 0, blinkImage);
        ++flashX;
        if (flashX > 2) {
            flashX = 0;
        }
        // Same line indexing as the select scene, so rightMode must again be 1..3.
        drawWrappedText(graphics, dialogLines[(rightMode - 1) * 6 + cursorIndex * 2], 240 + slideOffset + 52 + 10, fxY1 + 30, 180, 80, 180, 16776960);
        drawWrappedText(graphics, dialogLines[(rightMode - 1) * 6 + 1 + cursorIndex * 2], 240 + slideOffset + 10, fxY1 + 215, 180, 80, 180, 16776960);
    }

}
