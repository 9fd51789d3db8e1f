import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameCanvas extends Canvas implements Runnable {
   public Graphics graphics;
   public int screenState = -1;
   public long startTime;
   public long elapsedSeconds;
   public boolean animating;
   public int level2;
   public int leftMode;
   public int rightMode;
   public int leftX;
   public int leftY = 310;
   public int playerX;
   public int rightY = 310;
   public int mode;
   public int state;
   public boolean movingRight2;
   public boolean movingLeft2;
   public boolean ready;
   public boolean forward = true;
   public boolean mirrored;
   public int attackRange;
   public int bonus;
   public int p1Energy;
   public int p2Energy;
   public int p1Power;
   public int p2Power;
   public int[][] grid;
   public int[][] thresholds;
   public boolean active;
   public boolean active2;
   public int roundTimer;
   public int p1Wins;
   public int p2Wins;
   public Sprite leftSprite;
   public int countA;
   public int countB;
   public int countC;
   public int countD;
   public boolean hitA;
   public boolean fadeOut;
   public boolean hitB;
   public boolean effectActive;
   public boolean fadeIn;
   public boolean effectDone;
   public boolean gameOver;
   public int buttonFrame;
   public Image bigHead1;
   public Image bigHead2;
   public Image bigHead3;
   public Image bigHead4;
   public int bannerX;
   public int bannerY;
   public int slideOffset;
   public Image banner;
   public Image button;
   public Image arrow;
   public int slideY;
   public int slideStep;
   public int menuMax;
   public boolean menuOpen;
   public int[] shakeOffsets;
   public int shakeIndex;
   public int shakeTimer;
   public int bounce;
   public boolean arrowLeftPressed;
   public boolean arrowRightPressed;
   public Image pip;
   public Image digits;
   public Image endBanner;
   public Image pauseBanner;
   public Image barImage2;
   public Image arrowIcon;
   public Image da1;
   public Image da2;
   public boolean hitPending;
   public boolean enteredA;
   public int hitX;
   public int hitCounter;
   public boolean enteredB;
   public boolean dodgePending;
   public int koTimer;
   public int comboLeft;
   public boolean keyA;
   public boolean keyB;
   public boolean armed;
   public boolean curtainClosing;
   public int curtainWidth;
   public int curtainFrame;
   public int animIndex;
   public int[] comboDamage;
   public int lastMove;
   public int lastDir;
   public boolean leftHitFlag;
   public boolean p2Attacking;
   public int barFrame;
   public boolean leftComboFlag;
   public boolean rightComboFlag;
   public int leftStunFrame;
   public int rightStunFrame;
   public int endCounter;

   private void update() {
      this.tickCounters();
      this.updateEffects();
      this.updateLeftFighter();
      this.updateRightFighter();
      // Player and AI decisions are skipped while the curtain or a round result is showing;
      // movement and drawing below still run every frame. Right modes 0 and 2 use one AI path, and
      // modes 1 and 3 use the Alt path.
      if (!this.curtainClosing && !this.active && !this.active2) {
         if (this.rightMode != 0 && this.rightMode != 2) {
            if (this.rightMode == 1 || this.rightMode == 3) {
               if (!this.animating) {
                  this.updateGameLogicAlt();
               }

               if (this.mode != 26) {
                  this.chooseActionAlt();
               }
            }
         } else {
            if (!this.animating) {
               this.updateGameLogic();
            }

            if (this.mode != 26) {
               this.chooseAction();
            }
         }
      }

      this.updateFrame();
      this.drawStage();
      this.drawActors();
      this.updateCombo();
      this.updateHits();
      this.updateStates();
      this.drawLeftEffects();
      this.drawRightEffects();
      this.updateFade();
      this.drawOverlays();
      this.updateEffects();
      this.drawHud();
      // the round clock only runs while no intro curtain or round result is showing
      if (!this.curtainClosing && !this.active && !this.active2) {
         this.elapsedSeconds = (System.currentTimeMillis() - this.startTime) / 1000L;
      }

      this.drawTimer((int) this.elapsedSeconds);
      this.drawCurtain();
   }

   /**
    * Two black bars close in from the screen edges; at curtainWidth 120 they meet at the middle of
    * the 240-wide screen. Each frame narrows them by 5, so the opening takes 24 frames.
    */
   private void drawCurtain() {
       if (this.curtainClosing) {
           this.fillColorRect(0, 0, this.curtainWidth, 320, 0);
           this.fillColorRect(240 - this.curtainWidth, 0, this.curtainWidth, 320, 0);
           this.curtainWidth -= 5;
           if (this.curtainWidth < 0) {
            // Past zero, the width counts frames for the banners: -5 to -15 shows one banner strip
            // with a 20-pixel cell picked by curtainFrame, and -20 to -35 shows the centred banner
            // ((240-60)>>1 = 90).
            if (this.curtainWidth > -20) {
                   this.drawClippedImage(80, 147, 60, 25, 0, 35, this.pauseBanner);
                   this.drawClippedImage(150, 151, 20, 18, this.curtainFrame * 20, 60, this.pauseBanner);
               return;
            }

            if (this.curtainWidth > -40) {
                   this.drawClippedImage((240-60) >> 1, 147, 60, 35, 0, 0, this.pauseBanner);
               return;
            }

            // The curtain ends at the first width from -40 to -55. The width is reset for the next
            // use, and startTime restarts so the time spent behind the curtain does not count
            // against the 60-second round.
            if (this.curtainWidth > -60) {
                   this.curtainClosing = false;
                   this.curtainWidth = 120;
                   this.startTime = System.currentTimeMillis();
            }
         }
      }
   }

    private void drawLeftEffects() {
        // The da1 effect has 2 frames of 32 pixels and the da2 effect has 3 frames of 14 pixels.
        // Each plays once, one frame per update, then clears its flag. The x offset depends on
        // facing.
        if (this.hitPending) {
            this.drawClippedImage(this.playerX + (this.mirrored ? -10 : -20), this.rightY - this.comboDamage[this.animIndex], 32, 28, this.hitX * 32, 0, this.da1);
            ++this.hitX;
            if (this.hitX > 1) {
                this.hitX = 0;
                this.hitPending = false;
            }
        }

        if (this.enteredB) {
            this.drawClippedImage(this.playerX + (this.mirrored ? -5 : -15), this.rightY - this.comboDamage[this.animIndex], 14, 17, this.koTimer * 14, 0, this.da2);
            ++this.koTimer;
            if (this.koTimer > 2) {
                this.koTimer = 0;
                this.enteredB = false;
            }
        }

    }

    private void drawRightEffects() {
        if (this.enteredA) {
            this.drawClippedImage(this.leftX + (this.forward ? -10 : -20), this.leftY - this.comboDamage[this.animIndex], 32, 28, this.hitCounter * 32, 0, this.da1);
            ++this.hitCounter;
            if (this.hitCounter > 1) {
                this.hitCounter = 0;
                this.enteredA = false;
            }
        }

        if (this.dodgePending) {
            this.drawClippedImage(this.leftX + (this.forward ? -5 : -15), this.leftY - this.comboDamage[this.animIndex], 14, 17, this.comboLeft * 14, 0, this.da2);
            ++this.comboLeft;
            if (this.comboLeft > 2) {
                this.comboLeft = 0;
                this.dodgePending = false;
            }
        }

    }

    private void updateStates() {
        // Only the key matching the current facing opens mode 11, and only from mode 0 or 3. The
        // sprite restarts at frame 0 and horizontal motion stops.
        if (Keys.primary && this.forward) {
            if (this.state != 0 && this.state != 1 && this.state != 3 && this.state != 11 && this.state != 12 && this.state != 13 && this.state != 14 && (this.mode == 0 || this.mode == 3)) {
                this.mode = 11;
                this.leftSprite.frame = 0;
                this.movingLeft2 = false;
                this.movingRight2 = false;
            }

            // keyA, keyB or armed opens mode 11 whatever the current state is.
            if (this.keyA || this.keyB || this.armed) {
                if (this.mode == 0 || this.mode == 3) {
                    this.mode = 11;
                    this.leftSprite.frame = 0;
                    this.movingLeft2 = false;
                    this.movingRight2 = false;
                }
            }
        }

        if (Keys.secondary && !this.forward) {
            if (this.state != 0 && this.state != 1 && this.state != 3 && this.state != 11 && this.state != 12 && this.state != 13 && this.state != 14 && (this.mode == 0 || this.mode == 3)) {
                this.mode = 11;
                this.leftSprite.frame = 0;
                this.movingLeft2 = false;
                this.movingRight2 = false;
            }

            if (this.keyA || this.keyB || this.armed) {
                if (this.mode == 0 || this.mode == 3) {
                    this.mode = 11;
                    this.leftSprite.frame = 0;
                    this.movingLeft2 = false;
                    this.movingRight2 = false;
                }
            }
        }

        // Mode 23 fills left power by 2 per frame. The cap of 68 matches the 68-pixel power bar
        // drawn in drawHud.
        if (this.mode == 23) {
            if (this.leftMode == 1) {
                this.p1Power += 2;
                if (this.p1Power > 68) {
                    this.p1Power = 68;
                    this.leftComboFlag = true;
                }
            } else if (this.leftMode == 3) {
                this.p1Power += 2;
                if (this.p1Power > 68) {
                    this.p1Power = 68;
                    this.leftComboFlag = true;
                }
            }
        }

        // The clears come before the sets, so after this method each combo flag is true exactly
        // when its power is at 68.
        if (this.p1Power < 68) {
            this.leftComboFlag = false;
        }

        if (this.p2Power < 68) {
            this.rightComboFlag = false;
        }

        if (this.p1Power >= 68) {
            this.p1Power = 68;
            this.leftComboFlag = true;
        }

        if (this.p2Power >= 68) {
            this.p2Power = 68;
            this.rightComboFlag = true;
        }

    }

    private void animateSlide() {
        if (this.menuOpen && this.shakeIndex < this.shakeOffsets.length) {
            this.slideY += this.shakeOffsets[this.shakeIndex];
            ++this.shakeIndex;
        }

        // The drop speeds up over 11 frames. Each step is menuMax²/3 with integer division:
        // 0,1,3,5,8,12,16,21,27,33,40, which moves the banner 166 pixels in total. After that the
        // shake offsets are applied one per frame.
        if (!this.menuOpen && this.menuMax < 11) {
            ++this.menuMax;
            this.slideStep = 1 * this.menuMax * this.menuMax / 3;
            this.slideY += this.slideStep;
            if (this.menuMax == 11) {
                this.menuOpen = true;
            }
        }

        this.drawFadeTransition();
        this.drawClippedImage(this.slideOffset + 32, this.slideY + 10, this.banner.getWidth(), this.banner.getHeight(), 0, 0, this.banner);
        if (this.shakeIndex == this.shakeOffsets.length) {
            // Button and arrows are drawn 48 pixels lower. The translate back at the end of this
            // block must stay paired with this one.
            this.graphics.translate(0, 48);
            // Once shakeTimer reaches 40, bounce alternates between -1 and 1 each frame (0 goes to
            // 2, wraps to -1, then goes to 1).
            if (this.shakeTimer > 35) {
                this.bounce += 2;
            }

            if (this.bounce > 1) {
                this.bounce = -1;
            }

            this.drawClippedImage(93 + this.slideOffset, 176 + this.bounce, 54, 15, 0, this.buttonFrame * 15, this.button);
            this.drawClippedImage(83 - (this.arrowLeftPressed ? 3 : 0) + this.slideOffset, 181, 4, 7, this.arrowLeftPressed ? 8 : 0, 0, this.arrow);
            this.drawClippedImage(153 + (this.arrowRightPressed ? 3 : 0) + this.slideOffset, 181, 4, 7, 4 + (this.arrowRightPressed ? 8 : 0), 0, this.arrow);
            // Press flags are cleared every frame, so a press moves its arrow outward by 3 pixels
            // for one frame only.
            this.arrowLeftPressed = false;
            this.arrowRightPressed = false;
            // Black bars over the button row shrink 5 pixels per frame from the centre outward
            // until shakeTimer reaches 40.
            if (this.shakeTimer < 40) {
                this.shakeTimer += 5;
                this.graphics.setColor(0);
                this.graphics.setClip(0, 174, 240, 20);
                this.graphics.fillRect(0, 174, 88 - this.shakeTimer, 20);
                this.graphics.fillRect(88 + this.shakeTimer, 174, 88, 20);
            }

            this.graphics.translate(0, -48);
        }

    }

    private void drawHud() {
        this.fillColorRect(0, 0, 240, 90, 0);
        switch(this.leftMode) {
        case 0:
            this.drawClippedImage(0, 0, 52, 60, 0, 0, this.bigHead1);
            // Source row 12 - frame*12 gives row 12 normally and row 0 on flash frames. Modes 1
            // and 3 use the icon column at x 18.
            this.drawClippedImage(100, 66, 18, 12, 0, 12 - this.leftStunFrame * 12, this.arrowIcon);
            break;
        case 1:
            this.drawClippedImage(0, 0, 52, 60, 0, 0, this.bigHead2);
            this.drawClippedImage(100, 66, 18, 12, 18, 12 - this.leftStunFrame * 12, this.arrowIcon);
            break;
        case 2:
            this.drawClippedImage(0, 0, 52, 60, 0, 0, this.bigHead3);
            this.drawClippedImage(100, 66, 18, 12, 0, 12 - this.leftStunFrame * 12, this.arrowIcon);
            break;
        case 3:
            this.drawClippedImage(0, 0, 52, 60, 0, 0, this.bigHead4);
            this.drawClippedImage(100, 66, 18, 12, 18, 12 - this.leftStunFrame * 12, this.arrowIcon);
            break;
        default:
            break;
        }

        switch(this.rightMode) {
        case 0:
            this.drawImageRegion(188, 0, 52, 60, 0, 0, this.bigHead1);
            this.drawClippedImage(122, 66, 18, 12, 0, 12 - this.rightStunFrame * 12, this.arrowIcon);
            break;
        case 1:
            this.drawImageRegion(188, 0, 52, 60, 0, 0, this.bigHead2);
            this.drawClippedImage(122, 66, 18, 12, 18, 12 - this.rightStunFrame * 12, this.arrowIcon);
            break;
        case 2:
            this.drawImageRegion(188, 0, 52, 60, 0, 0, this.bigHead3);
            this.drawClippedImage(122, 66, 18, 12, 0, 12 - this.rightStunFrame * 12, this.arrowIcon);
            break;
        case 3:
            this.drawImageRegion(188, 0, 52, 60, 0, 0, this.bigHead4);
            this.drawClippedImage(122, 66, 18, 12, 18, 12 - this.rightStunFrame * 12, this.arrowIcon);
            break;
        default:
            break;
        }

        // While a combo is ready, the icon toggles between its two rows every frame. Otherwise it
        // is held on row 12.
        if (this.leftComboFlag) {
            ++this.leftStunFrame;
            if (this.leftStunFrame > 1) {
                this.leftStunFrame = 0;
            }
        } else {
            this.leftStunFrame = 0;
        }

        if (this.rightComboFlag) {
            ++this.rightStunFrame;
            if (this.rightStunFrame > 1) {
                this.rightStunFrame = 0;
            }
        } else {
            this.rightStunFrame = 0;
        }

        this.graphics.setColor(16289792);
        // The clip limits the fading hit trails to the 10-pixel energy bar row.
        this.graphics.setClip(0, 48, 240, 10);
        // The trail is drawn just past the current energy edge, and its width (lastMove or
        // lastDir) shrinks by 1 per frame. The flag clears once the width drops below zero.
        if (this.leftHitFlag) {
            if (this.p1Energy > 0) {
                this.graphics.fillRect(52 + this.p1Energy, 48, this.lastMove, 10);
            }

            --this.lastMove;
            if (this.lastMove < 0) {
                this.leftHitFlag = false;
            }
        }

        if (this.p2Attacking) {
            if (this.p2Energy > 0) {
                this.graphics.fillRect(188 - this.p2Energy - this.lastDir, 48, this.lastDir, 10);
            }

            --this.lastDir;
            if (this.lastDir < 0) {
                this.p2Attacking = false;
            }
        }

        this.drawClippedImage(52, 48, 68, 10, 0, 0, this.barImage2);
        this.drawImageRegion(120, 48, 68, 10, 0, 0, this.barImage2);
        this.drawClippedImage(52, 49, this.p1Energy, 8, 0, 10, this.barImage2);
        // Left energy grows rightward from x 52, and right energy grows leftward so that it ends
        // at x 186.
        this.drawClippedImage(186 - this.p2Energy, 49, this.p2Energy, 8, 0, 10, this.barImage2);
        this.drawClippedImage(24, 68, 68, 8, 0, 18, this.barImage2);
        this.drawImageRegion(148, 68, 68, 8, 0, 18, this.barImage2);
        // The power fill cycles through three 6-pixel rows (source y 26, 32, 38) to animate.
        ++this.barFrame;
        if (this.barFrame > 2) {
            this.barFrame = 0;
        }

        this.drawClippedImage(24, 69, this.p1Power, 6, 0, 26 + this.barFrame * 6, this.barImage2);
        this.drawImageRegion(216 - this.p2Power, 69, this.p2Power, 6, 0, 26 + this.barFrame * 6, this.barImage2);

        // Win pips start at x 58 for the left side and x 174 for the right, and each step 10
        // pixels toward the centre.
        for(int i = 0; i < this.p1Wins; ++i) {
            this.drawClippedImage(58 + i * 10, 32, 8, 12, 0, 0, this.pip);
        }

        for(int i = 0; i < this.p2Wins; ++i) {
            this.drawClippedImage(174 - i * 10, 32, 8, 12, 0, 0, this.pip);
        }

    }

    // A round lasts 60 seconds; the remaining time is drawn as two digits.
    private void drawTimer(int seconds) {
        int tens = 0;
        int ones = 0;
        // At 60 seconds tens and ones stay 0, so the clock reads "00". The end banner is shown for
        // more than 10 frames before any fighter in an action mode is forced back to mode 0.
        if (seconds >= 60) {
            this.animating = true;
            this.drawClippedImage(65, 142, 109, 35, 0, 0, this.endBanner);
            ++this.endCounter;
            if (this.endCounter > 10 && (this.mode == 1 || this.mode == 3 || this.mode == 11 || this.mode == 12 || this.mode == 23)) {
                this.mode = 0;
                this.leftSprite.frame = 0;
            }

            // The screenState check makes this branch run only once per timeout. A tie in energy
            // takes the same branch as the right side having more.
            if (this.endCounter > 10 && this.mode == 0 && this.state == 0 && this.screenState != 6) {
                this.endCounter = 0;
                this.screenState = 6;
                this.roundTimer = 18;
                if (this.p1Energy > this.p2Energy) {
                    this.active2 = true;
                    this.active = false;
                } else {
                    this.active = true;
                    this.active2 = false;
                }
            }
        } else {
            // For example, 7 elapsed seconds leaves 53: tens 5 and ones 3. Each digit is a 7-pixel
            // cell in the digits strip.
            ones = (60 - seconds) % 10;
            tens = (60 - seconds) / 10;
        }

        this.drawClippedImage(112, 20, 7, 10, 7 * tens, 0, this.digits);
        this.drawClippedImage(120, 20, 7, 10, 7 * ones, 0, this.digits);
    }

    private void tickCounters() {
        // Each counter stops at 9. Once a counter is set back below 3, its flag clears on the
        // update where it reaches 3.
        if (this.countA < 9) {
            ++this.countA;
        }

        if (this.countA == 3) {
            this.hitA = false;
        }

        if (this.countB < 9) {
            ++this.countB;
        }

        if (this.countB == 3) {
            this.hitB = false;
        }

        if (this.countC < 9) {
            ++this.countC;
        }

        if (this.countC == 3) {
            this.fadeIn = false;
        }

        if (this.countD < 9) {
            ++this.countD;
        }

        if (this.countD == 3) {
            this.gameOver = false;
        }

    }
}
