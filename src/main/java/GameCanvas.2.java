import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Canvas whose menu and intro layout assumes a 240x320 screen. All drawing goes through
 * standStill.
 */
public final class GameCanvas extends Canvas implements Runnable {

    public Graphics standStill;
    /**
     * -1 at start. The intro sets this to 1 when it finishes, and the fade sets it to 3 before the
     * battle starts.
     */
    public int state = -1;
    public int fxY1;
    public int fxY2;
    public int fxY3;
    public int rightY = 310;
    public int endTimer;
    public Image menuBack;

    public Image choiceOn;

    public Image choiceOff;

    public Image pickOn;

    public Image pickOff;

    public Image setOff;

    public Image setOn;
    public int selectMax;
    public int mode;
    public int leftMode;
    public int rightMode;
    public int hoverIndex;
    public int choiceIndex;
    public boolean confirmed;
    public Image blinkImage;
    public Image fireImage;
    public int flashX;
    public Image charIdleA;
    public Image charIdleB;
    public Image charAttackA;
    public Image charAttackB;
    public Image bigHead1;
    public Image bigHead2;
    public Image bigHead3;
    public Image bigHead4;
    public Image headZ;
    public Image headS;
    public Image headM;
    public Image headL;
    public String introText;
    public String controlsText;

    public String aboutText;
    public int creditsSpeed;
    public int slideOffset;

    public int p2Energy;
    public Image barImage;
    public Image panelImage;
    public Image arrowImage;
    public Image bombImage;
    public Image arrowImage2;
    public int bgOffsetX;
    public int bannerX;
    public int bannerY;
    public int columnIndex;
    public int cursorY;
    public int bgScroll2;
    public int columnWidth;

    public int fx2;
    public int playerX;
    public int playerY;
    public boolean movingLeft;
    public boolean movingRight;
    public boolean movingLeft2;
    public boolean movingRight2;

    // Draws text wrapped to maxWidth; '_' forces a line break.
    private static void drawWrappedText(Graphics g, String str, int x, int y, int clipWidth, int clipHeight, int maxWidth, int color) {
        String flag = "_";
        g.setClip(x, y, clipWidth, clipHeight);
        g.setFont(Font.getFont(0, 0, 8));
        g.setColor(color);
        int lineHeight = g.getFont().getHeight() + 5;
        int length = str.length();
        int start = 0;
        int line = 0;
        int count = 0;
        // An empty string draws nothing. The clip and font set above stay in place on return.
        for (int idx = 0; idx < length; idx++) {
            count++;

            // A line is flushed when the measured width passes maxWidth - 8 (172 px for the 180
            // used by the info panel), when the current char is '_', or at the last char. On a
            // width break the current char is not drawn and starts the next line; on '_' the
            // underscore itself is skipped.
            if ((g.getFont().substringWidth(str, start, count) > maxWidth - 8) || (str.substring(idx, idx + 1).equals(flag)) || (idx >= length - 1)) {
                line++;
                // Only the final flush includes the current char, so the last char of the string
                // is never dropped.
                int end = idx >= length - 1 ? idx + 1 : idx;
                // Anchor 0x44 is BASELINE | LEFT, and line is incremented before drawing, so the
                // first baseline sits one lineHeight below y. With a 12 px font, baselines fall at
                // y+17, y+34 and so on.
                g.drawString(str.substring(start, end), x, y + lineHeight * line, 0x44);
                if (str.substring(idx, idx + 1).equals(flag)) {
                    start = idx + 1;
                } else {
                    start = idx;
                }
                count = 0;
            }
        }
    }

    private void drawMainMenu() {
        int pickX2 = 40;
        // Heads are spaced 40 px apart. At slideOffset 0 they lie beyond x 240, and at -240 they
        // are on screen.
        drawClippedImage(240 + slideOffset + 50, fxY2 + 60, 20, 24, 0, 0, headZ);
        drawClippedImage(240 + slideOffset + 50 + pickX2, fxY2 + 60, 20, 24, 0, 0, headS);
        drawClippedImage(240 + slideOffset + 50 + pickX2 + pickX2, fxY2 + 60, 20, 24, 0, 0, headM);
        drawClippedImage(240 + slideOffset + 50 + pickX2 + pickX2 + pickX2, fxY2 + 60, 20, 24, 0, 0, headL);
        if (!confirmed) {
            // The left pick frame blinks between its two images each frame until confirmed, then
            // stays on pickOn.
            selectMax++;
            if (selectMax > 1) {
                selectMax = 0;
            }
        } else {
            selectMax = 1;
        }
        // The 26x29 frame starts 3 px left and above the 20x24 head so it surrounds it.
        drawClippedImage(240 + slideOffset + 50 + pickX2 * leftMode - 3, fxY2 + 60 - 3, 26, 29, 0, 0, selectMax == 0 ? pickOff : pickOn);
        if (confirmed) {
            hoverIndex++;
            if (hoverIndex > 1) {
                hoverIndex = 0;
            }
            drawClippedImage(240 + slideOffset + 50 + pickX2 * rightMode - 3, fxY2 + 60 - 3, 26, 29, 0, 0, hoverIndex == 0 ? choiceOff : choiceOn);
        }
        flashX++;
        if (flashX > 2) {
            flashX = 0;
        }
        drawClippedImage(240 + slideOffset + 107, fxY2 + 141 + 50, 26, 37, 26 * flashX, 0, fireImage);
        drawClippedImage(240 + slideOffset + 110, fxY2 + 150 + 10 + 50, 20, 19, 0, 0, blinkImage);
        // p2Energy is the frame counter for the left character. Modes 0 and 3 cycle two frames,
        // modes 1 and 2 cycle three.
        switch (leftMode) {
            case 0:
                drawClippedImage(240 + slideOffset + 30, 140, 36, 48, p2Energy * 36, 0, charIdleA);
                p2Energy++;
                if (p2Energy > 1) {
                    p2Energy = 0;
                }
                drawClippedImage(240 + slideOffset + 40, 220, 52, 60, 0, 0, bigHead1);
                break;
            case 1:
                drawClippedImage(240 + slideOffset + 20, 120, 55, 74, 0, 0, charIdleB);
                drawClippedImage(240 + slideOffset + 20, 120, 55, 37, 55, p2Energy * 37, charIdleB);
                p2Energy++;
                if (p2Energy > 2) {
                    p2Energy = 0;
                }
                drawClippedImage(240 + slideOffset + 40, 220, 52, 60, 0, 0, bigHead2);
                break;
            case 2:
                if (p2Energy == 2) {
                    drawClippedImage(240 + slideOffset + 20, 130, 50, 30, 0, 0, charAttackA);
                }
                drawClippedImage(240 + slideOffset + 20, 160, 50, 30, 0, 30, charAttackA);
                drawClippedImage(240 + slideOffset + 20, 130, 50, 30, 50, p2Energy * 30, charAttackA);

                p2Energy++;
                if (p2Energy > 2) {
                    p2Energy = 0;
                }
                drawClippedImage(240 + slideOffset + 40, 220, 52, 60, 0, 0, bigHead3);
                break;
            case 3:
                drawClippedImage(240 + slideOffset + 20, 135, 37, 54, p2Energy * 37, 0, charAttackB);
                p2Energy++;
                if (p2Energy > 1) {
                    p2Energy = 0;
                }
                drawClippedImage(240 + slideOffset + 40, 220, 52, 60, 0, 0, bigHead4);
                break;
            default:
                break;
        }
        // The right character is drawn only after confirmation and uses cursorX as its own frame
        // counter. It sits 140 px right, with its big head 108 px right.
        if (confirmed) {
            switch (rightMode) {
                case 0:
                    drawClippedImage(240 + slideOffset + 30 + 140, 140, 36, 48, cursorX * 36, 0, charIdleA);
                    cursorX++;
                    if (cursorX > 1) {
                        cursorX = 0;
                    }
                    drawClippedImage(240 + slideOffset + 40 + 108, 220, 52, 60, 0, 0, bigHead1);
                    break;
                case 1:
                    drawClippedImage(240 + slideOffset + 20 + 140, 120, 55, 74, 0, 0, charIdleB);
                    drawClippedImage(240 + slideOffset + 20 + 140, 120, 55, 37, 55, cursorX * 37, charIdleB);
                    cursorX++;
                    if (cursorX > 2) {
                        cursorX = 0;
                    }
                    drawClippedImage(240 + slideOffset + 40 + 108, 220, 52, 60, 0, 0, bigHead2);
                    break;
                case 2:
                    if (cursorX == 2) {
                        drawClippedImage(240 + slideOffset + 20 + 140, 130, 50, 30, 0, 0, charAttackA);
                    }
                    drawClippedImage(240 + slideOffset + 20 + 140, 160, 50, 30, 0, 30, charAttackA);
                    drawClippedImage(240 + slideOffset + 20 + 140, 130, 50, 30, 50, cursorX * 30, charAttackA);
                    cursorX++;
                    if (cursorX > 2) {
                        cursorX = 0;
                    }
                    drawClippedImage(240 + slideOffset + 40 + 108, 220, 52, 60, 0, 0, bigHead3);
                    break;
                case 3:
                    drawClippedImage(240 + slideOffset + 20 + 140, 135, 37, 54, cursorX * 37, 0, charAttackB);
                    cursorX++;
                    if (cursorX > 1) {
                        cursorX = 0;
                    }
                    drawClippedImage(240 + slideOffset + 40 + 108, 220, 52, 60, 0, 0, bigHead4);
                    break;
                default:
                    break;
            }
        }
    }

    private void drawInfoPanel() {
        int panelX = 240 + slideOffset + 230;
        int panelY = 80 + fxY3;
        int panelH = 200;
        int panelW = 1;
        fillColorRect(panelX, panelY, panelW, panelH, 0xFF00FF);
        // The marker moves 96 px per page. For creditsSpeed 0, 1 and 2 its top sits at 0, 96 and
        // 192, so on the last page its 8 px bottom ends exactly at the 200 px end of the line.
        fillColorRect(panelX - 1, panelY + creditsSpeed * 96, 3, 8, 0xCE00CE);
        // creditsSpeed picks the page. Any value outside 0..2 draws only the line and the marker.
        if (creditsSpeed == 0) {
            drawShadowText("游戏简介：", 240 + slideOffset + 120, fxY3, 17, 0x750700, 0xE9CA3C);
            drawWrappedText(standStill, introText, 270 + slideOffset, 20 + fxY3, 240, 300, 180, 0xFFFF00);
        } else if (creditsSpeed == 1) {
            drawShadowText("游戏操作：", 240 + slideOffset + 120, fxY3, 17, 0x750700, 0xE9CA3C);
            drawWrappedText(standStill, controlsText, 270 + slideOffset, 20 + fxY3, 240, 300, 180, 0xFFFF00);
        } else if (creditsSpeed == 2) {
            drawShadowText("游戏关于：", 240 + slideOffset + 120, fxY3, 17, 0x750700, 0xE9CA3C);
            drawWrappedText(standStill, aboutText, 270 + slideOffset, 20 + fxY3, 240, 300, 180, 0xFFFF00);
        }
    }

    public int confirmFlag;
    public int cursorX;

    private void drawSettingsPanel() {
        // This translate must stay paired with the reverse one at the end. Every other drawing on
        // standStill would be shifted if one were removed.
        standStill.translate(20, 50);
        cursorY++;
        if (cursorY > 1) {
            cursorY = 0;
        }
        // Rows are 50 px apart: columnIndex 0 puts the cursor at the music heading (y 50) and 1 at
        // the difficulty heading (y 100).
        drawClippedImage(240 + slideOffset + 10, 50 + endTimer + columnIndex * 50, 12, 12, 0, 0, cursorY == 0 ? setOff : setOn);
        drawShadowText("音乐设置", 240 + slideOffset + 30, 50 + endTimer, 0, 0x750700, 0xE9CA3C);

        drawShadowText("开", 240 + slideOffset + 30, 70 + endTimer, 0, choiceIndex == 0 ? 0xFFFFFF : 0x750700, choiceIndex == 0 ? 0xFF0000 : 0xE9CA3C);
        drawShadowText("关", 240 + slideOffset + 60, 70 + endTimer, 0, choiceIndex == 1 ? 0xFFFFFF : 0x750700, choiceIndex == 1 ? 0xFF0000 : 0xE9CA3C);

        drawShadowText("对战模式难度设置", 240 + slideOffset + 30, 100 + endTimer, 0, 0x750700, 0xE9CA3C);
        drawShadowText("简单", 240 + slideOffset + 30, 120 + endTimer, 0, bannerY == 0 ? 0xFFFFFF : 0x750700, bannerY == 0 ? 0xFF0000 : 0xE9CA3C);
        drawShadowText("一般", 240 + slideOffset + 70, 120 + endTimer, 0, bannerY == 1 ? 0xFFFFFF : 0x750700, bannerY == 1 ? 0xFF0000 : 0xE9CA3C);
        drawShadowText("困难", 240 + slideOffset + 110, 120 + endTimer, 0, bannerY == 2 ? 0xFFFFFF : 0x750700, bannerY == 2 ? 0xFF0000 : 0xE9CA3C);

        standStill.translate(-20, -50);
    }


    private void drawIntroAnimation() {

        // Paired with the translate(0, -50) at the end, so the whole intro sits 50 px lower. Its
        // bands then cover y 20..84 and 136..200 before the shift.
        standStill.translate(0, 50);
        fillColorRect(0, 0, 240, 320, 0x000000);
        // Frame timeline: scenes 1 and 2 run on frames 4..24 and scenes 3 and 4 on frames 29..48.
        // The band overlays below are drawn after the scenes so they cover them.
        if (bannerX > 0x1c && bannerX < 0x31) {
            drawSideSprites();
            drawScene(3);
            drawScene(4);
        } else if (bannerX > 3 && bannerX < 25) {
            drawSideSprites();
            drawScene(1);
            drawScene(2);
        }
        // Frames 0..4 grow white boxes to full bands: widths 11, 44, 88, 132, 240 and heights 4,
        // 16, 32, 48, 64. The top box grows from the left edge, the bottom one from the
        // bottom-right corner (229 + 11 = 240, 196 + 4 = 200).
        if (bannerX == 0) {

            fillColorRect(0, 20, 11, 4, 0xFFFFFF);
            fillColorRect(229, 196, 11, 4, 0xFFFFFF);
        } else if (bannerX == 1) {
            fillColorRect(0, 20, 44, 16, 0xFFFFFF);
            fillColorRect(196, 184, 44, 16, 0xFFFFFF);
        } else if (bannerX == 2) {
            fillColorRect(0, 20, 88, 32, 0xFFFFFF);
            fillColorRect(152, 168, 88, 32, 0xFFFFFF);
        } else if (bannerX == 3) {
            fillColorRect(0, 20, 132, 48, 0xFFFFFF);
            fillColorRect(108, 152, 132, 48, 0xFFFFFF);
        } else if (bannerX == 4) {
            fillColorRect(0, 20, 240, 64, 0xFFFFFF);
            fillColorRect(0, 136, 240, 64, 0xFFFFFF);
        } else if (bannerX == 5 || bannerX == 30) {
            standStill.setClip(0, 20, 240, 64);
            fillTranslucentRect(standStill, 0, 20, 240, 64, 255, 255, 255);
            standStill.setClip(0, 136, 240, 64);
            fillTranslucentRect(standStill, 0, 136, 240, 64, 255, 255, 255);
        } else if (bannerX == 6 || bannerX == 31) {
            standStill.setClip(0, 20, 240, 64);
            fillTranslucentRect(standStill, 0, 20, 240, 64, 215, 215, 215);
            standStill.setClip(0, 136, 240, 64);
            fillTranslucentRect(standStill, 0, 136, 240, 64, 215, 215, 215);
        } else if (bannerX == 20 || bannerX == 45) {
            standStill.setClip(0, 20, 240, 64);
            fillTranslucentRect(standStill, 0, 20, 240, 64, 130, 130, 130);
            standStill.setClip(0, 136, 240, 64);
            fillTranslucentRect(standStill, 0, 136, 240, 64, 130, 130, 130);
        } else if (bannerX == 21 || bannerX == 46) {
            standStill.setClip(0, 20, 240, 64);
            fillTranslucentRect(standStill, 0, 20, 240, 64, 80, 80, 80);
            standStill.setClip(0, 136, 240, 64);
            fillTranslucentRect(standStill, 0, 136, 240, 64, 80, 80, 80);
        } else if (bannerX == 22 || bannerX == 47) {
            standStill.setClip(0, 20, 240, 64);
            fillTranslucentRect(standStill, 0, 20, 240, 64, 40, 40, 40);
            standStill.setClip(0, 136, 240, 64);
            fillTranslucentRect(standStill, 0, 136, 240, 64, 40, 40, 40);
        } else if (bannerX == 23 || bannerX == 48) {
            standStill.setClip(0, 20, 240, 64);
            fillTranslucentRect(standStill, 0, 20, 240, 64, 0, 0, 0);
            standStill.setClip(0, 136, 240, 64);
            fillTranslucentRect(standStill, 0, 136, 240, 64, 0, 0, 0);
        } else if (bannerX == 24 || bannerX == 49 || bannerX == 50) {
            fillColorRect(0, 20, 240, 64, 0x000000);
            fillColorRect(0, 136, 240, 64, 0x000000);
        }
        // Frames 25..29 repeat the white wipe mirrored: the top box now grows from the right and
        // the bottom one from the left.
        if (bannerX == 25) {

            fillColorRect(229, 20, 11, 4, 0xFFFFFF);
            fillColorRect(0, 196, 11, 4, 0xFFFFFF);
        } else if (bannerX == 26) {
            fillColorRect(0, 184, 44, 16, 0xFFFFFF);
            fillColorRect(196, 20, 44, 16, 0xFFFFFF);
        } else if (bannerX == 27) {
            fillColorRect(0, 168, 88, 32, 0xFFFFFF);
            fillColorRect(152, 20, 88, 32, 0xFFFFFF);
        } else if (bannerX == 28) {
            fillColorRect(0, 152, 132, 48, 0xFFFFFF);
            fillColorRect(108, 20, 132, 48, 0xFFFFFF);
        } else if (bannerX == 29) {
            fillColorRect(0, 136, 240, 64, 0xFFFFFF);
            fillColorRect(0, 20, 240, 64, 0xFFFFFF);
        }


        // bannerX advances after drawing, so frame 50 is the last one drawn. On reaching 51 the
        // state switches to 1; bannerX itself is not reset here.
        bannerX++;
        if (bannerX == 51) {
            state = 1;
        }

        standStill.translate(0, -50);
    }

    private void drawSideSprites() {
        // Runs before drawScene, so the sprites use the previous frame's bgScroll2. They show on
        // frames 5..21 and 30..45, and the second pair takes rows 36 and 54 of arrowImage2.
        if (bannerX < 22 && bannerX > 4) {
            drawClippedImage(10 + bgScroll2, 90, 34, 18, 0, 0, arrowImage2);
            drawClippedImage(194 - bgScroll2, 110, 34, 18, 0, 18, arrowImage2);

        } else if (bannerX > 29 && bannerX < 46) {
            drawClippedImage(194 - bgScroll2, 90, 34, 18, 0, 36, arrowImage2);
            drawClippedImage(10 + bgScroll2, 110, 34, 18, 0, 54, arrowImage2);
        }
    }

    private void drawScene(int scene) {
        // drawScene runs twice per intro frame, so bgScroll2 and bgOffsetX advance twice. That
        // gives 2 px and 60 px per frame.
        bgScroll2++;
        // On frame 29 both calls reset bgScroll2 to 0, so the heads of scenes 3 and 4 start their
        // slide from the edge again.
        if (bannerX == 29) {
            bgScroll2 = 0;
        }
        switch (scene) {
            case 1:

                fillColorRect(0, 20, 240, 64, 0x4EC201);

                // (scene - 1) times the strip height selects that scene's row in each strip image,
                // e.g. scene 3 reads bombImage from source y 48.
                drawClippedImage(bgOffsetX, 44, 70, 6, 0, (scene - 1) * 6, barImage);

                drawClippedImage(bgOffsetX - 175, 44, 70, 6, 0, (scene - 1) * 6, barImage);

                drawClippedImage(bgOffsetX + 150, 44, 70, 6, 0, (scene - 1) * 6, barImage);

                drawClippedImage(bgOffsetX, 55, 44, 12, 0, (scene - 1) * 12, panelImage);
                drawClippedImage(bgOffsetX + 90, 55, 44, 12, 0, (scene - 1) * 12, panelImage);
                drawClippedImage(bgOffsetX + 90 + 110, 55, 44, 12, 0, (scene - 1) * 12, panelImage);
                drawClippedImage(bgOffsetX - 115, 55, 44, 12, 0, (scene - 1) * 12, panelImage);
                drawClippedImage(bgOffsetX + 80 + 60, 20 + 4, 12, 12, 0, (scene - 1) * 12, arrowImage);
                drawClippedImage(bgOffsetX - 20, 20 + 18 + 4, 12, 12, 0, (scene - 1) * 12, arrowImage);
                drawClippedImage(bgOffsetX + 70, 44 + 12, 12, 12, 0, (scene - 1) * 12, arrowImage);

                drawClippedImage(bgOffsetX, 20, 129, 24, 0, (scene - 1) * 24, bombImage);

                drawClippedImage(bgOffsetX + 150, 20, 129, 24, 0, (scene - 1) * 24, bombImage);

                drawClippedImage(bgOffsetX - 175, 20, 129, 24, 0, (scene - 1) * 24, bombImage);

                drawClippedImage(bgOffsetX + 20, 74, 70, 6, 0, (scene - 1) * 6, barImage);

                drawClippedImage(bgOffsetX - 155, 74, 70, 6, 0, (scene - 1) * 6, barImage);

                drawClippedImage(bgOffsetX + 170, 74, 70, 6, 0, (scene - 1) * 6, barImage);
                // Scenes 1 and 4 slide their head in from the left. Scenes 2 and 3 start at 188
                // (240 - 52) and slide from the right.
                drawClippedImage(bgScroll2, 24, 52, 60, 0, 0, bigHead1);
                break;
            case 2:

                fillColorRect(0, 136, 240, 64, 0xFF00D8);

                drawClippedImage(bgOffsetX, 160, 70, 6, 0, (scene - 1) * 6, barImage);

                drawClippedImage(bgOffsetX - 175, 160, 70, 6, 0, (scene - 1) * 6, barImage);

                drawClippedImage(bgOffsetX + 150, 160, 70, 6, 0, (scene - 1) * 6, barImage);

                drawClippedImage(bgOffsetX, 171, 44, 12, 0, (scene - 1) * 12, panelImage);
                drawClippedImage(bgOffsetX + 90, 171, 44, 12, 0, (scene - 1) * 12, panelImage);
                drawClippedImage(bgOffsetX + 90 + 110, 171, 44, 12, 0, (scene - 1) * 12, panelImage);
                drawClippedImage(bgOffsetX - 115, 171, 44, 12, 0, (scene - 1) * 12, panelImage);

                drawClippedImage(bgOffsetX + 80 + 60, 136 + 4, 12, 12, 0, (scene - 1) * 12, arrowImage);
                drawClippedImage(bgOffsetX - 20, 136 + 18 + 4, 12, 12, 0, (scene - 1) * 12, arrowImage);
                drawClippedImage(bgOffsetX + 70, 160 + 12, 12, 12, 0, (scene - 1) * 12, arrowImage);

                drawClippedImage(bgOffsetX, 136, 129, 24, 0, (scene - 1) * 24, bombImage);

                drawClippedImage(bgOffsetX + 150, 136, 129, 24, 0, (scene - 1) * 24, bombImage);

                drawClippedImage(bgOffsetX - 175, 136, 129, 24, 0, (scene - 1) * 24, bombImage);

                drawClippedImage(bgOffsetX + 20, 190, 70, 6, 0, (scene - 1) * 6, barImage);

                drawClippedImage(bgOffsetX - 155, 190, 70, 6, 0, (scene - 1) * 6, barImage);

                drawClippedImage(bgOffsetX + 170, 190, 70, 6, 0, (scene - 1) * 6, barImage);
                drawClippedImage(240 - 52 - bgScroll2, 140, 52, 60, 0, 0, bigHead2);
                break;
            case 3:

                fillColorRect(0, 20, 240, 64, 0x0028F8);

                drawClippedImage(bgOffsetX, 44, 70, 6, 0, (scene - 1) * 6, barImage);

                drawClippedImage(bgOffsetX - 175, 44, 70, 6, 0, (scene - 1) * 6, barImage);

                drawClippedImage(bgOffsetX + 150, 44, 70, 6, 0, (scene - 1) * 6, barImage);

                drawClippedImage(bgOffsetX, 55, 44, 12, 0, (scene - 1) * 12, panelImage);
                drawClippedImage(bgOffsetX + 90, 55, 44, 12, 0, (scene - 1) * 12, panelImage);
                drawClippedImage(bgOffsetX + 90 + 110, 55, 44, 12, 0, (scene - 1) * 12, panelImage);
                drawClippedImage(bgOffsetX - 115, 55, 44, 12, 0, (scene - 1) * 12, panelImage);
                drawClippedImage(bgOffsetX + 80 + 60, 20 + 4, 12, 12, 0, (scene - 1) * 12, arrowImage);
                drawClippedImage(bgOffsetX - 20, 20 + 18 + 4, 12, 12, 0, (scene - 1) * 12, arrowImage);
                drawClippedImage(bgOffsetX + 70, 44 + 12, 12, 12, 0, (scene - 1) * 12, arrowImage);

                drawClippedImage(bgOffsetX, 20, 129, 24, 0, (scene - 1) * 24, bombImage);

                drawClippedImage(bgOffsetX + 150, 20, 129, 24, 0, (scene - 1) * 24, bombImage);

                drawClippedImage(bgOffsetX - 175, 20, 129, 24, 0, (scene - 1) * 24, bombImage);

                drawClippedImage(bgOffsetX + 20, 74, 70, 6, 0, (scene - 1) * 6, barImage);

                drawClippedImage(bgOffsetX - 155, 74, 70, 6, 0, (scene - 1) * 6, barImage);

                drawClippedImage(bgOffsetX + 170, 74, 70, 6, 0, (scene - 1) * 6, barImage);
                drawClippedImage(240 - 52 - bgScroll2, 24, 52, 60, 0, 0, bigHead3);
                break;
            case 4:

                fillColorRect(0, 136, 240, 64, 0xF82800);

                drawClippedImage(bgOffsetX, 160, 70, 6, 0, (scene - 1) * 6, barImage);

                drawClippedImage(bgOffsetX - 175, 160, 70, 6, 0, (scene - 1) * 6, barImage);

                drawClippedImage(bgOffsetX + 150, 160, 70, 6, 0, (scene - 1) * 6, barImage);

                drawClippedImage(bgOffsetX, 171, 44, 12, 0, (scene - 1) * 12, panelImage);
                drawClippedImage(bgOffsetX + 90, 171, 44, 12, 0, (scene - 1) * 12, panelImage);
                drawClippedImage(bgOffsetX + 90 + 110, 171, 44, 12, 0, (scene - 1) * 12, panelImage);
                drawClippedImage(bgOffsetX - 115, 171, 44, 12, 0, (scene - 1) * 12, panelImage);

                drawClippedImage(bgOffsetX + 80 + 60, 136 + 4, 12, 12, 0, (scene - 1) * 12, arrowImage);
                drawClippedImage(bgOffsetX - 20, 136 + 18 + 4, 12, 12, 0, (scene - 1) * 12, arrowImage);
                drawClippedImage(bgOffsetX + 70, 160 + 12, 12, 12, 0, (scene - 1) * 12, arrowImage);

                drawClippedImage(bgOffsetX, 136, 129, 24, 0, (scene - 1) * 24, bombImage);

                drawClippedImage(bgOffsetX + 150, 136, 129, 24, 0, (scene - 1) * 24, bombImage);

                drawClippedImage(bgOffsetX - 175, 136, 129, 24, 0, (scene - 1) * 24, bombImage);

                drawClippedImage(bgOffsetX + 20, 190, 70, 6, 0, (scene - 1) * 6, barImage);

                drawClippedImage(bgOffsetX - 155, 190, 70, 6, 0, (scene - 1) * 6, barImage);

                drawClippedImage(bgOffsetX + 170, 190, 70, 6, 0, (scene - 1) * 6, barImage);
                drawClippedImage(bgScroll2, 140, 52, 60, 0, 0, bigHead4);
                break;
            default:
                break;
        }
        bgOffsetX += 30;
        // With steps of 30, bgOffsetX wraps after passing 240. From -140 it returns after 13 steps
        // (-140 + 390 = 250).
        if (bgOffsetX > 240) {
            bgOffsetX = -140;
        }
    }

    private void updateMenuSlide() {
        switch (fx2) {
            case 0:
                // The slide moves 60 px per frame, so slideOffset must stay a multiple of 60 in
                // [-240, 0]. Otherwise the == 0 test below never matches and the bounds checks
                // overshoot.
                if (slideOffset < 0) {
                    slideOffset += 60;
                }
                // Once fully slid back, every panel Y is parked at -320. Each panel is drawn only
                // while its Y is exactly 0, so this hides all four.
                if (slideOffset == 0) {
                    fxY1 = -320;
                    fxY2 = -320;
                    fxY3 = -320;
                    endTimer = -320;
                }
                break;
            case 1:
                if (slideOffset > -240) {
                    slideOffset -= 60;
                }
                break;
            case 2:
                if (slideOffset > -240) {
                    slideOffset -= 60;
                }
                break;
            case 3:
                if (slideOffset > -240) {
                    slideOffset -= 60;
                }
                break;
            case 4:
                if (slideOffset > -240) {
                    slideOffset -= 60;
                }
                break;
            default:
                break;
        }
        animateSlide();
        // The panel Y values are read after animateSlide, so each panel draws in the same frame
        // its Y reaches 0.
        if (fxY1 == 0) {
            drawSlideIn();
        }
        if (fxY2 == 0) {
            drawMainMenu();
        }
        if (fxY3 == 0) {
            drawInfoPanel();
        }
        if (endTimer == 0) {
            drawSettingsPanel();
        }
    }

    public boolean busyLoading;
    public int cursorSpeed;

    private void drawFadeTransition() {
        fillColorRect(0, 0, 240, 320, 0x000000);
        if (busyLoading) {
            hoverIndex = 1;
            // White on counts 0, 2 and 4 over the black fill gives three flashes in six frames.
            // When the count passes 5, the state switches to 3 and the battle starts.
            if (cursorSpeed == 0 || cursorSpeed == 2 || cursorSpeed == 4) {
                fillColorRect(0, 0, 240, 320, 0xFFFFFF);
            }

            cursorSpeed++;
            if (cursorSpeed > 5) {
                // The flags and the counter are cleared before BattleScene starts, so this flash
                // does not replay on later frames.
                state = 3;
                busyLoading = false;
                confirmed = false;
                cursorSpeed = 0;
                BattleScene.init();
                BattleScene.start();
            }

        }
        // The clip is reset to the full screen first, because earlier drawing in the frame can
        // leave a narrower clip. menuBack is drawn on top even on flash frames.
        standStill.setClip(0, 0, 240, 320);
        standStill.drawImage(menuBack, 32, 70, 0);
    }
}
