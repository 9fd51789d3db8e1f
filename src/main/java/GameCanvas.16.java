import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameCanvas extends Canvas implements Runnable {
    public Graphics graphics;
    public int screenState = -1;
    public long lastTime;
    public boolean busy;
    public int counter;
    public int leftMode;
    public int step;
    public int mode;
    public int state;
    public boolean movingRight2;
    public boolean movingLeft2;
    public boolean messageShown;
    public boolean transitionActive;
    public Sprite leftSprite;
    public int pauseCounter;
    public AudioPlayer audioPlayer;
    public int pauseSelection;
    public boolean autoPauseDisabled;
    public int[] fillBuffer;

    public final void keyReleased(int keyCode) {
		// Key flags are cleared on every screen, so a key released after a screen change does not
		// stay held. Each key accepts a negative device code or its keypad digit, e.g. 54 is
		// KEY_NUM6.
		switch(keyCode) {
		case -4:
		case 54:
			KeyFlags.right = false;
			break;
		case -3:
		case 52:
			KeyFlags.left = false;
			break;
		case -2:
		case 56:
			KeyFlags.down = false;
			break;
		default:
			break;
		}

		if(screenState == 2 || screenState == 10) {
			switch(keyCode) {
			case -5:
			case 53:
				return;
			case -4:
			case 54:
				// Mode 11 returns to 0 and 12 to 1, and neither then matches the mode 3 check.
				if(this.mode == 11) {
					leftSprite.frame = 0;
					this.mode = 0;
				}

				if(this.mode == 12) {
					leftSprite.frame = 0;
					this.mode = 1;
				}

				if(this.mode == 3) {
					leftSprite.frame = 0;
					this.mode = 0;
					this.movingRight2 = false;
					return;
				}
				break;
			case -3:
			case 52:
				if(this.mode == 11) {
					leftSprite.frame = 0;
					this.mode = 0;
				}

				if(this.mode == 12) {
					leftSprite.frame = 0;
					this.mode = 1;
				}

				if(this.mode == 3) {
					leftSprite.frame = 0;
					this.mode = 0;
					this.movingLeft2 = false;
					return;
				}
				break;
			case -2:
			case 56:
				if(this.mode == 1) {
					this.mode = 0;
					return;
				}
				if(this.mode == 12) {
					this.mode = 11;
					return;
				}
				break;
			case -1:
			case 50:
				return;
			case 42:
				if((leftMode == 1 || leftMode == 3) && this.mode == 23) {
					leftSprite.frame = 0;
					this.mode = 0;
				}
				break;
			default:
				break;
			}

		}
	
    }

    private void fillTranslucentRect(Graphics g, int x, int y, int width, int height, int red, int blue, int green) {
        if(this.fillBuffer == null) {
            this.fillBuffer = new int[width * height];
            // ARGB with fixed alpha 191
            int color = 191 << 24 | red << 16 | green << 8 | blue;

            for(int i = 0; i < width * height; ++i) {
                this.fillBuffer[i] = color;
            }
        }

        // The buffer is released after each draw, so every call rebuilds it at the size and colour
        // passed in.
        g.drawRGB(this.fillBuffer, 0, 100, x, y, width, height, true);
        this.fillBuffer = null;
    }

    private void fillRect(int x, int y, int width, int height, int color) {
        this.graphics.setColor(color);
        // The clip stays set after return, so later drawing must set its own.
        this.graphics.setClip(x, y, width, height);
        this.graphics.fillRect(x, y, width, height);
    }

    private void drawClipped(int x, int y, int width, int height, int srcX, int srcY, Image image) {
        this.graphics.setClip(x, y, width, height);
        // The whole image is offset so that (srcX, srcY) lands at (x, y). With srcX 16 it is drawn
        // at x - 16, and the clip shows only the region.
        this.graphics.drawImage(image, x - srcX, y - srcY, 0);
    }

    private void drawClippedMirrored(int x, int y, int width, int height, int srcX, int srcY, Image image) {
        this.graphics.setClip(x, y, width, height);
        // transform 2 mirrors the region horizontally
        this.graphics.drawRegion(image, srcX, srcY, width, height, 2, x, y, 0);
    }

    public final void hideNotify() {
        Menu.onHide();
        // Auto-pause applies only on screen 2, and only when no busy, message, transition or
        // state-26 condition is active.
        if(!this.autoPauseDisabled && this.state != 26 && !this.busy && !this.messageShown && !this.transitionActive && this.screenState == 2) {
            this.screenState = 7;
            this.pauseCounter = 0;
            this.pauseSelection = 0;
        }

    }

    public final void showNotify() {
        Menu.onShow();
    }

    public final void run() {
        while(true) {
            long start = System.currentTimeMillis();
            if(!AudioPlayer.active) {
                this.repaint();
            } else {
                this.audioPlayer.repaint();
            }

            long elapsed;
            // Paces frames to about 120 ms: a 30 ms draw leaves a 90 ms sleep, and a draw of 120
            // ms or more starts the next frame at once.
            if((elapsed = System.currentTimeMillis() - start) < 120L) {
                try {
                    Thread.yield();
                    Thread.sleep(120L - elapsed);
                } catch (InterruptedException e) {
                    System.out.println(new StringBuffer("run e:").append(e).toString());
                }
            }
        }
    }
}
