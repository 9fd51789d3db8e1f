import java.io.IOException;
import java.util.Random;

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
    /**
     * Starts at -1. In the states handled here, -2 is the sound prompt, 1 the menus, 2 the fight,
     * 7 the pause menu; 10 and 11 are further screens.
     */
    public int screenState = -1;
    /**
     * Gates the choices in updateGameLogicAlt. At 0 several outcomes become a plain walk, and values above 1
     * enable every branch.
     */
    public int level = 0;
    public long startTime;
    public long elapsedSeconds;
    public boolean animating;
    public int level2;
    /**
     * Characters are numbered 0..3 and the selection screens wrap within that range.
     */
    public int leftMode;
    public int rightMode;
    public int p1Base;
    public int killCount;
    public int healthBar;
    public int energyBar;
    public int p1Stun;
    public int killBar;
    public int killGoal;
    /**
     * Every position change in this class uses moveStep. The equality tests against 16, 204, -8
     * and -104 only match if positions land exactly on those values, so changing the step or a
     * start value can stop the edge handling from triggering.
     */
    public int moveStep = 8;
    /**
     * Compared against -104 and -8 in resolveLeftAttack3; the initial -100 matches neither, so no
     * pushback happens until lastKey is set elsewhere.
     */
    public int lastKey = -100;
    public int scrollX = 0;
    public int leftX;
    /**
     * leftY and rightY are baselines, and sprite tops are drawn upward from them. With leftY 310,
     * the 69-high frame 0 drawn at leftY - 68 spans y 242 to 310.
     */
    public int leftY = 310;
    public int playerX;
    public int rightY = 310;
    /**
     * Left side's current move. It is set to 7, 10 or 13 when hit by the right side, and held at
     * 26 after a knockout.
     */
    public int mode;
    /**
     * Right side's current move. Read as the attack in resolveRightAttack3, and held at 26
     * after a knockout.
     */
    public int state;
    public boolean movingRight2;
    /**
     * The branches above always set movingLeft and movingRight as a pair, so at most one of them
     * is true after a transition.
     */
    public boolean movingLeft;
    public boolean movingLeft2;
    /**
     * The branches above always set movingLeft and movingRight as a pair, so at most one of them
     * is true after a transition.
     */
    public boolean movingRight;
    public boolean paused;
    public boolean forward = true;
    /**
     * Flips the facing test and which of movingLeft2 or movingRight2 is set on contact.
     */
    public boolean mirrored;
    public int attackRange;
    public int bonus;
    /**
     * Reduced by damage the left side takes; clamped to 0 when a knockout triggers.
     */
    public int bounceCount;
    /**
     * Reduced by damage the right side takes; clamped to 0 when a knockout triggers.
     */
    public int p2Energy;
    /**
     * Kept within 0..68. It rises by twice the damage taken for leftMode 0 or 2 and falls through
     * spendPower.
     */
    public int balance;
    /**
     * Compared against thresholds before each special, and raised by 2 per tick of an acting state
     * 23, up to 68.
     */
    public int keyCode;
    /**
     * Damage table indexed [row][col]; every call shown uses row 3.
     */
    public int[][] grid;
    /**
     * Read as thresholds[0][0] when rightMode is 1 and as thresholds[1][0] when rightMode is 3.
     * Both rows need at least one entry before updateGameLogicAlt reaches those branches.
     */
    public int[][] thresholds;
    /**
     * Set once the left side is knocked out; it guards the one-time reset and pins mode at 26.
     */
    public boolean active;
    /**
     * Set once the right side is knocked out; it pins state at 26.
     */
    public boolean active2;
    public int flashCounter;
    public int roundTimer;
    public int p1Wins;
    public int p2Wins;
    public AudioPlayer audio;
    public Thread gameThread;
    public Sprite leftSprite;
    public Sprite hero;
    public int countA;
    public int countB;
    public int countC;
    public int countD;
    public boolean hitA;
    public boolean fadeOut;
    public boolean hitB;
    public boolean key9Repeated;
    public boolean fadingIn;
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
    public Image headZ;
    public Image headS;
    public Image headM;
    public Image headL;
    public String introText;
    public String controlsText;
    public String aboutText;
    public Image barImage;
    public Image panelImage;
    public Image arrowImage;
    public Image bombImage;
    public Image arrowImage2;
    public int bgOffsetX;
    public int bgScroll2;
    public int bannerX;
    public int bannerY;
    public Image menuBack;
    public Image choiceOn;
    public Image choiceOff;
    public Image pickOn;
    public Image pickOff;
    public Image setOff;
    public Image setOn;
    public int selectMax;
    public int hoverIndex;
    /**
     * 0 means sound on, 1 means off.
     */
    public int choiceIndex;
    public int fx2;
    public int slideOffset;
    public int optionsRow;
    public int cursorY;
    public int fxY1;
    public int fxY2;
    public int fxY3;
    public int endTimer;
    public boolean choosingOpponent;
    public Image blinkImage;
    public Image fireImage;
    public int flashX;
    public int flashY;
    public Image tgImage;
    public Image circleImage;
    public Image menuWordGame;
    public Image banner;
    public Image button;
    public Image arrow;
    public int slideY;
    public int slideStep;
    public int menuMax;
    public boolean menuOpen;
    public int[] shakeOffsets;
    public int shakeIndex;
    public int menuTicks;
    public int bounce;
    public boolean menuLeftPressed;
    public boolean menuRightPressed;
    public int cursorRow;
    public Image koImage;
    public Image background;
    public Image shadowImage;
    public Image charIdleA;
    public Image charIdleB;
    public Image charAttackA;
    public Image charAttackB;
    public Image ballImage;
    public Image dropSheet;
    public Image pip;
    public Image digits;
    public Image endBanner;
    public Image pauseBanner;
    public Image barImage2;
    public Image arrowIcon;
    public Image da1;
    public Image da2;
    public boolean enteredA;
    public boolean hitPending;
    public int hitX;
    public int hitCounter;
    public boolean enteredB;
    /**
     * Set on the first blocked contact and not reset here, so later blocks keep comboLeft and
     * animIndex.
     */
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
    /**
     * On a launch updateGameLogicAlt sets exactly one of keyA and keyB to true and never clears either; while
     * one is true, the rightMode 3 launch branches do nothing.
     */
    public boolean keyA;
    public boolean keyB;
    /**
     * X of the right fighter's shot, shared the same way by keyA (rightward) and keyB (leftward).
     */
    public int pendingX;
    public boolean bonusTaken;
    public boolean bonusReverse;
    public boolean battleOver;
    public int bonusTimer;
    public int guardTimer;
    public int leftBlinkTick;
    public int clockSecs;
    /**
     * updateGameLogicAlt sets this on a rightMode 1 launch and never clears it.
     */
    public boolean armed;
    public boolean beamFacingRight;
    public boolean cleared;
    public int beamX;
    public int dialogCount;
    public int action;
    public int charSlot;
    public int charSlotRight;
    public int dialogPage;
    public int cursorIndex;
    public int dialogWidth;
    public String[] dialogLines;
    public int creditsY;
    public GameData gameData;
    public int introStep;
    public int blinkPhase;
    public boolean scoreDone;
    public int confirmFlag;
    public int cursorX;
    public boolean busyLoading;
    public int cursorSpeed;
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
    /**
     * Set when a state 23 refill tries to go past 68; this method never clears it.
     */
    public boolean finished;
    public int leftStunFrame;
    public int rightStunFrame;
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
     * True while a stand, walk or rest started by chooseActionAlt is running, and cleared when its
     * timer runs out.
     */
    public boolean acting;
    /**
     * Reset to 0 by updateGameLogicAlt on most state changes. States 4, 5, 15 and 25, and the state 2 choices
     * made near a block or bonus, leave it as it was.
     */
    public int timer;
    public int endCounter;
    public int[] fillBuffer;

    public GameCanvas() {
        setFullScreenMode(true);
        audio = new AudioPlayer();
        gameData = new GameData();
        cloudImage = loadImage("cloudImage");
        groundImage = loadImage("groundImage");
        barImage = loadImage("barImage");
        panelImage = loadImage("panelImage");
        arrowImage = loadImage("arrowImage");
        bombImage = loadImage("bombImage");
        arrowImage2 = loadImage("arrowImage2");
        // Heads and poses are drawn in the menus and in the fight, so they stay loaded.
        bigHead1 = loadImage("bigHead1");
        bigHead2 = loadImage("bigHead2");
        bigHead3 = loadImage("bigHead3");
        bigHead4 = loadImage("bigHead4");
        charIdleA = loadImage("charIdleA");
        charIdleB = loadImage("charIdleB");
        charAttackA = loadImage("charAttackA");
        charAttackB = loadImage("charAttackB");
        loadMenuImages();
        // Per opponent 1..3: before the fight, after a win, after a loss; the player's line first.
        dialogLines = new String[] {
                "你的速度不错，_但还不够快！", "那就来试试吧！",
                "我赢了！", "下次我不会输。",
                "还要多练习……", "回去再练吧！",
                "只剩你了！", "没人能打败我。",
                "我又赢了！", "你真的很强。",
                "我会回来的……", "太弱了！",
                "我来了！", "想打败我？_先过这一关！",
                "这一战结束了！", "你是真正的高手。",
                "不可能……", "你还差得远！"};
        introText = "四位格斗家，一决高下。_剧情模式：连续打败三位对手。_对战模式：自选角色对战。";
        controlsText = "4/6：移动_2：跳跃，1/3：斜跳_8：下蹲_5/确定：攻击_向后：防御_双击7/0/9：连技1/2/3_双击#：超必杀（能量满）_*：蓄气（部分角色）_左软键：暂停";
        aboutText = "格斗游戏_版本 1.0";
        shakeOffsets = new int[] {-6, 6, -4, 4, -2, 2};
        slideY = 20 - 166;
        fxY1 = -320;
        fxY2 = -320;
        fxY3 = -320;
        endTimer = -320;
        // Damage by attacking character (row 4: chip damage) and move column
        grid = new int[][] {{3, 8, 9, 10, 6}, {3, 6, 9, 10, 6}, {3, 8, 9, 10, 6}, {3, 6, 9, 10, 6}, {2, 2, 2, 2, 2}};
        // Power costs of moves 15, 16, 17 and the super, for characters 1 and 3
        thresholds = new int[][] {{10, 20, 30, 68}, {10, 20, 30, 68}};
        comboDamage = new int[] {40, 25, 25, 55};
        dropOffsetsA = new int[] {0, 4};
        dropOffsetsB = new int[] {0, 4, 8};
        dropWidths = new int[] {24, 26, 30};
        dropFrames = new int[] {0, 24, 50};
        dropYOffsets = new int[] {0, -4, -8, -12, -16, -20};
        gameThread = new Thread(this);
        gameThread.start();
    }

    protected void paint(Graphics g) {
        graphics = g;
        switch (screenState) {
            case -2:
                drawSoundPrompt();
                break;
            case -1:
                drawLogoSplash();
                break;
            case 0:
                drawIntroAnimation();
                break;
            case 1:
                updateMenuSlide();
                break;
            case 2:
                update();
                break;
            case 3:
                runLoadingSequence();
                break;
            case 4:
                updateLoadingIn();
                break;
            case 5:
                flashScreen();
                break;
            case 6:
                drawRoundEnd();
                break;
            case 7:
                drawPauseMenu();
                break;
            case 9:
                drawStoryDialogue();
                break;
            case 10:
                drawPracticeScreen();
                break;
            case 11:
                drawEnding();
                break;
        }
    }

    // Asks whether to turn the sound on; keyPressed takes the two soft keys.
    private void drawSoundPrompt() {
        fillColorRect(0, 0, 240, 320, 16777215);
        drawShadowText("是否开启声音？", 120, 150, 17, 7669504, 15321660);
        drawShadowText("是", 5, 300, 0, 7669504, 15321660);
        drawShadowText("否", 235, 300, 24, 7669504, 15321660);
    }

    // The story ending scrolls up from the bottom and rests; the left soft key leaves it.
    private void drawEnding() {
        fillColorRect(0, 0, 240, 320, 0);
        if (creditsY < 60) {
            ++creditsY;
        }
        drawWrappedText(graphics, "你打败了所有对手，_成为真正的格斗之王！_感谢游玩！", 30, 320 - creditsY * 4, 180, creditsY * 4, 180, 16776960);
        drawShadowText("返回", 5, 300, 0, 7669504, 15321660);
    }

    private static Image loadImage(String name) {
        try {
            return Image.createImage(new StringBuffer("/").append(name).append(".png").toString());
        } catch (IOException e) {
            throw new RuntimeException(new StringBuffer("image ").append(name).append(": ").append(e).toString());
        }
    }

    private void loadMenuImages() {
        menuBack = loadImage("menuBack");
        banner = loadImage("banner");
        button = loadImage("button");
        arrow = loadImage("arrow");
        pickOn = loadImage("pickOn");
        pickOff = loadImage("pickOff");
        choiceOn = loadImage("choiceOn");
        choiceOff = loadImage("choiceOff");
        setOn = loadImage("setOn");
        setOff = loadImage("setOff");
        headZ = loadImage("headZ");
        headS = loadImage("headS");
        headM = loadImage("headM");
        headL = loadImage("headL");
        fireImage = loadImage("fireImage");
        blinkImage = loadImage("blinkImage");
    }

    private void unloadMenuImages() {
        menuBack = null;
        banner = null;
        button = null;
        arrow = null;
        pickOn = null;
        pickOff = null;
        choiceOn = null;
        choiceOff = null;
        setOn = null;
        setOff = null;
        headZ = null;
        headS = null;
        headM = null;
        headL = null;
        fireImage = null;
        blinkImage = null;
    }

    // The intro is never shown again.
    private void unloadLogoImages() {
        barImage = null;
        panelImage = null;
        arrowImage = null;
        bombImage = null;
        arrowImage2 = null;
    }

    private void loadStageImages() {
        background = loadImage("background");
        shadowImage = loadImage("shadowImage");
        pip = loadImage("pip");
        digits = loadImage("digits");
        endBanner = loadImage("endBanner");
        pauseBanner = loadImage("pauseBanner");
        barImage2 = loadImage("barImage2");
        arrowIcon = loadImage("arrowIcon");
        da1 = loadImage("da1");
        da2 = loadImage("da2");
        koImage = loadImage("koImage");
        circleImage = loadImage("circleImage");
        menuWordGame = loadImage("menuWordGame");
        tgImage = loadImage("tgImage");
        ballImage = loadImage("ballImage");
        dropSheet = loadImage("dropSheet");
    }

    private void unloadStageImages() {
        background = null;
        shadowImage = null;
        pip = null;
        digits = null;
        endBanner = null;
        pauseBanner = null;
        barImage2 = null;
        arrowIcon = null;
        da1 = null;
        da2 = null;
        koImage = null;
        circleImage = null;
        menuWordGame = null;
        tgImage = null;
        ballImage = null;
        dropSheet = null;
    }

    // The two fighters' sheets
    private void loadFightImages() {
        leftSprite = new Sprite(leftMode, loadImage(new StringBuffer("fighter").append(leftMode).toString()));
        hero = new Sprite(rightMode, loadImage(new StringBuffer("fighter").append(rightMode).toString()));
    }

    // Starts the match: round 0 behind the closing curtain.
    private void initFighters() {
        curtainFrame = 0;
        curtainWidth = 120;
        curtainClosing = true;
        resetRound();
    }

    private void resetRound() {
        leftX = 64;
        playerX = 176;
        leftY = 310;
        rightY = 310;
        lastKey = -56;
        forward = true;
        mirrored = false;
        mode = 0;
        state = 0;
        movingLeft = false;
        movingRight = false;
        movingLeft2 = false;
        movingRight2 = false;
        active = false;
        active2 = false;
        animating = false;
        endCounter = 0;
        elapsedSeconds = 0;
        startTime = System.currentTimeMillis();
        bounceCount = 68;
        p2Energy = 68;
        balance = 0;
        keyCode = 0;
        leftActive = false;
        rightActive = false;
        blockPos = 0;
        introTimer = 0;
        keyA = false;
        keyB = false;
        pendingX = 0;
        bonusTaken = false;
        bonusReverse = false;
        battleOver = false;
        bonusTimer = 0;
        guardTimer = 0;
        armed = false;
        cleared = false;
        dialogCount = 0;
        beamX = 0;
        beamFacingRight = false;
        hitPending = false;
        enteredA = false;
        enteredB = false;
        dodgePending = false;
        hitX = 0;
        hitCounter = 0;
        koTimer = 0;
        comboLeft = 0;
        hasSfx = false;
        actionPending = false;
        hitLevel = 0;
        ceilingY = 0;
        gravity = 0;
        groundY = 0;
        leftHitFlag = false;
        p2Attacking = false;
        leftBlinkTick = 0;
        clockSecs = 0;
        acting = false;
        timer = 0;
        hitA = false;
        fadeOut = false;
        hitB = false;
        key9Repeated = false;
        fadingIn = false;
        hitCVisible = false;
        gameOver = false;
        bannerShown = false;
        countA = 0;
        countB = 0;
        countC = 0;
        countD = 0;
        healthBar = 0;
        energyBar = 0;
        p1Stun = 0;
        killBar = 0;
        killCount = 0;
        scoreDone = false;
        killGoal = 0;
    }

    private void drawPracticeScreen() {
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
        drawBackground();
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

    private void drawStoryDialogue() {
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

    private void drawPauseMenu() {
        drawBackground();
        drawShadows();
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
        GameData.soundOn = false;
        drawBackground();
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
                        AudioPlayer.stop();
                        AudioPlayer.release();
                        return;
                    }
                    // storyState guards the restart so the track is started once, not on every frame.
                    if (GameData.storyState == 0) {
                        GameData.storyState = 1;
                        GameData.play(GameData.trackId);
                        gameData.showMessage(0);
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
                        AudioPlayer.stop();
                        AudioPlayer.release();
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
                            AudioPlayer.stop();
                            AudioPlayer.release();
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
                        AudioPlayer.stop();
                        AudioPlayer.release();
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
            audio.play(0);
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
                        audio.play(1);
                        break;
                    case 1:
                        audio.play(3);
                        break;
                    case 2:
                        audio.play(2);
                        break;
                    case 3:
                        audio.play(1);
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

    private void drawStoryPanel() {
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

    private void drawVersusPanel() {
        int pickX2 = 40;
        // Heads are spaced 40 px apart. At slideOffset 0 they lie beyond x 240, and at -240 they
        // are on screen.
        drawClippedImage(240 + slideOffset + 50, fxY2 + 60, 20, 24, 0, 0, headZ);
        drawClippedImage(240 + slideOffset + 50 + pickX2, fxY2 + 60, 20, 24, 0, 0, headS);
        drawClippedImage(240 + slideOffset + 50 + pickX2 + pickX2, fxY2 + 60, 20, 24, 0, 0, headM);
        drawClippedImage(240 + slideOffset + 50 + pickX2 + pickX2 + pickX2, fxY2 + 60, 20, 24, 0, 0, headL);
        if (!choosingOpponent) {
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
        if (choosingOpponent) {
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
        // blinkPhase is the frame counter for the left character. Modes 0 and 3 cycle two frames,
        // modes 1 and 2 cycle three.
        switch (leftMode) {
            case 0:
                drawClippedImage(240 + slideOffset + 30, 140, 36, 48, blinkPhase * 36, 0, charIdleA);
                blinkPhase++;
                if (blinkPhase > 1) {
                    blinkPhase = 0;
                }
                drawClippedImage(240 + slideOffset + 40, 220, 52, 60, 0, 0, bigHead1);
                break;
            case 1:
                drawClippedImage(240 + slideOffset + 20, 120, 55, 74, 0, 0, charIdleB);
                drawClippedImage(240 + slideOffset + 20, 120, 55, 37, 55, blinkPhase * 37, charIdleB);
                blinkPhase++;
                if (blinkPhase > 2) {
                    blinkPhase = 0;
                }
                drawClippedImage(240 + slideOffset + 40, 220, 52, 60, 0, 0, bigHead2);
                break;
            case 2:
                if (blinkPhase == 2) {
                    drawClippedImage(240 + slideOffset + 20, 130, 50, 30, 0, 0, charAttackA);
                }
                drawClippedImage(240 + slideOffset + 20, 160, 50, 30, 0, 30, charAttackA);
                drawClippedImage(240 + slideOffset + 20, 130, 50, 30, 50, blinkPhase * 30, charAttackA);

                blinkPhase++;
                if (blinkPhase > 2) {
                    blinkPhase = 0;
                }
                drawClippedImage(240 + slideOffset + 40, 220, 52, 60, 0, 0, bigHead3);
                break;
            case 3:
                drawClippedImage(240 + slideOffset + 20, 135, 37, 54, blinkPhase * 37, 0, charAttackB);
                blinkPhase++;
                if (blinkPhase > 1) {
                    blinkPhase = 0;
                }
                drawClippedImage(240 + slideOffset + 40, 220, 52, 60, 0, 0, bigHead4);
                break;
            default:
                break;
        }
        // The right character is drawn only after confirmation and uses cursorX as its own frame
        // counter. It sits 140 px right, with its big head 108 px right.
        if (choosingOpponent) {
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

    private void drawHelpPanel() {
        int panelX = 240 + slideOffset + 230;
        int panelY = 80 + fxY3;
        int panelH = 200;
        int panelW = 1;
        fillColorRect(panelX, panelY, panelW, panelH, 0xFF00FF);
        // The marker moves 96 px per page. For creditsY 0, 1 and 2 its top sits at 0, 96 and
        // 192, so on the last page its 8 px bottom ends exactly at the 200 px end of the line.
        fillColorRect(panelX - 1, panelY + creditsY * 96, 3, 8, 0xCE00CE);
        // creditsY picks the page. Any value outside 0..2 draws only the line and the marker.
        if (creditsY == 0) {
            drawShadowText("游戏简介：", 240 + slideOffset + 120, fxY3, 17, 0x750700, 0xE9CA3C);
            drawWrappedText(graphics, introText, 270 + slideOffset, 20 + fxY3, 240, 300, 180, 0xFFFF00);
        } else if (creditsY == 1) {
            drawShadowText("游戏操作：", 240 + slideOffset + 120, fxY3, 17, 0x750700, 0xE9CA3C);
            drawWrappedText(graphics, controlsText, 270 + slideOffset, 20 + fxY3, 240, 300, 180, 0xFFFF00);
        } else if (creditsY == 2) {
            drawShadowText("游戏关于：", 240 + slideOffset + 120, fxY3, 17, 0x750700, 0xE9CA3C);
            drawWrappedText(graphics, aboutText, 270 + slideOffset, 20 + fxY3, 240, 300, 180, 0xFFFF00);
        }
    }

    private void drawSettingsPanel() {
        // This translate must stay paired with the reverse one at the end. Every other drawing on
        // graphics would be shifted if one were removed.
        graphics.translate(20, 50);
        cursorY++;
        if (cursorY > 1) {
            cursorY = 0;
        }
        // Rows are 50 px apart: optionsRow 0 puts the cursor at the music heading (y 50) and 1 at
        // the difficulty heading (y 100).
        drawClippedImage(240 + slideOffset + 10, 50 + endTimer + optionsRow * 50, 12, 12, 0, 0, cursorY == 0 ? setOff : setOn);
        drawShadowText("音乐设置", 240 + slideOffset + 30, 50 + endTimer, 0, 0x750700, 0xE9CA3C);

        drawShadowText("开", 240 + slideOffset + 30, 70 + endTimer, 0, choiceIndex == 0 ? 0xFFFFFF : 0x750700, choiceIndex == 0 ? 0xFF0000 : 0xE9CA3C);
        drawShadowText("关", 240 + slideOffset + 60, 70 + endTimer, 0, choiceIndex == 1 ? 0xFFFFFF : 0x750700, choiceIndex == 1 ? 0xFF0000 : 0xE9CA3C);

        drawShadowText("对战模式难度设置", 240 + slideOffset + 30, 100 + endTimer, 0, 0x750700, 0xE9CA3C);
        drawShadowText("简单", 240 + slideOffset + 30, 120 + endTimer, 0, bannerY == 0 ? 0xFFFFFF : 0x750700, bannerY == 0 ? 0xFF0000 : 0xE9CA3C);
        drawShadowText("一般", 240 + slideOffset + 70, 120 + endTimer, 0, bannerY == 1 ? 0xFFFFFF : 0x750700, bannerY == 1 ? 0xFF0000 : 0xE9CA3C);
        drawShadowText("困难", 240 + slideOffset + 110, 120 + endTimer, 0, bannerY == 2 ? 0xFFFFFF : 0x750700, bannerY == 2 ? 0xFF0000 : 0xE9CA3C);

        graphics.translate(-20, -50);
    }

    private void drawIntroAnimation() {

        // Paired with the translate(0, -50) at the end, so the whole intro sits 50 px lower. Its
        // bands then cover y 20..84 and 136..200 before the shift.
        graphics.translate(0, 50);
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
            graphics.setClip(0, 20, 240, 64);
            fillTranslucentRect(graphics, 0, 20, 240, 64, 255, 255, 255);
            graphics.setClip(0, 136, 240, 64);
            fillTranslucentRect(graphics, 0, 136, 240, 64, 255, 255, 255);
        } else if (bannerX == 6 || bannerX == 31) {
            graphics.setClip(0, 20, 240, 64);
            fillTranslucentRect(graphics, 0, 20, 240, 64, 215, 215, 215);
            graphics.setClip(0, 136, 240, 64);
            fillTranslucentRect(graphics, 0, 136, 240, 64, 215, 215, 215);
        } else if (bannerX == 20 || bannerX == 45) {
            graphics.setClip(0, 20, 240, 64);
            fillTranslucentRect(graphics, 0, 20, 240, 64, 130, 130, 130);
            graphics.setClip(0, 136, 240, 64);
            fillTranslucentRect(graphics, 0, 136, 240, 64, 130, 130, 130);
        } else if (bannerX == 21 || bannerX == 46) {
            graphics.setClip(0, 20, 240, 64);
            fillTranslucentRect(graphics, 0, 20, 240, 64, 80, 80, 80);
            graphics.setClip(0, 136, 240, 64);
            fillTranslucentRect(graphics, 0, 136, 240, 64, 80, 80, 80);
        } else if (bannerX == 22 || bannerX == 47) {
            graphics.setClip(0, 20, 240, 64);
            fillTranslucentRect(graphics, 0, 20, 240, 64, 40, 40, 40);
            graphics.setClip(0, 136, 240, 64);
            fillTranslucentRect(graphics, 0, 136, 240, 64, 40, 40, 40);
        } else if (bannerX == 23 || bannerX == 48) {
            graphics.setClip(0, 20, 240, 64);
            fillTranslucentRect(graphics, 0, 20, 240, 64, 0, 0, 0);
            graphics.setClip(0, 136, 240, 64);
            fillTranslucentRect(graphics, 0, 136, 240, 64, 0, 0, 0);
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
            screenState = 1;
        }

        graphics.translate(0, -50);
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
            drawStoryPanel();
        }
        if (fxY2 == 0) {
            drawVersusPanel();
        }
        if (fxY3 == 0) {
            drawHelpPanel();
        }
        if (endTimer == 0) {
            drawSettingsPanel();
        }
    }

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
                // The flags and the counter are cleared before the music stops, so this flash
                // does not replay on later frames.
                screenState = 3;
                busyLoading = false;
                choosingOpponent = false;
                cursorSpeed = 0;
                AudioPlayer.stop();
                AudioPlayer.release();
            }

        }
        // The clip is reset to the full screen first, because earlier drawing in the frame can
        // leave a narrower clip. menuBack is drawn on top even on flash frames.
        graphics.setClip(0, 0, 240, 320);
        graphics.drawImage(menuBack, 32, 70, 0);
    }

   private void update() {
      this.tickCounters();
      this.updateFacing();
      this.updateLeftState();
      this.updateRightState();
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

      this.resolveContacts();
      this.drawBackground();
      this.drawActors();
      this.moveLeftFighter();
      this.moveRightFighter();
      this.updateStates();
      this.drawLeftEffects();
      this.drawRightEffects();
      this.drawShadows();
      this.drawOverlays();
      this.updateFacing();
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
        if (this.enteredA) {
            this.drawClippedImage(this.playerX + (this.mirrored ? -10 : -20), this.rightY - this.comboDamage[this.animIndex], 32, 28, this.hitX * 32, 0, this.da1);
            ++this.hitX;
            if (this.hitX > 1) {
                this.hitX = 0;
                this.enteredA = false;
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
        if (this.hitPending) {
            this.drawClippedImage(this.leftX + (this.forward ? -10 : -20), this.leftY - this.comboDamage[this.animIndex], 32, 28, this.hitCounter * 32, 0, this.da1);
            ++this.hitCounter;
            if (this.hitCounter > 1) {
                this.hitCounter = 0;
                this.hitPending = false;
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
        if (KeyFlags.left && this.forward) {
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

        if (KeyFlags.right && !this.forward) {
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
                this.balance += 2;
                if (this.balance > 68) {
                    this.balance = 68;
                    this.leftComboFlag = true;
                }
            } else if (this.leftMode == 3) {
                this.balance += 2;
                if (this.balance > 68) {
                    this.balance = 68;
                    this.leftComboFlag = true;
                }
            }
        }

        // The clears come before the sets, so after this method each combo flag is true exactly
        // when its power is at 68.
        if (this.balance < 68) {
            this.leftComboFlag = false;
        }

        if (this.keyCode < 68) {
            this.finished = false;
        }

        if (this.balance >= 68) {
            this.balance = 68;
            this.leftComboFlag = true;
        }

        if (this.keyCode >= 68) {
            this.keyCode = 68;
            this.finished = true;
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
            // Once menuTicks reaches 40, bounce alternates between -1 and 1 each frame (0 goes to
            // 2, wraps to -1, then goes to 1).
            if (this.menuTicks > 35) {
                this.bounce += 2;
            }

            if (this.bounce > 1) {
                this.bounce = -1;
            }

            this.drawClippedImage(93 + this.slideOffset, 176 + this.bounce, 54, 15, 0, this.buttonFrame * 15, this.button);
            this.drawClippedImage(83 - (this.menuLeftPressed ? 3 : 0) + this.slideOffset, 181, 4, 7, this.menuLeftPressed ? 8 : 0, 0, this.arrow);
            this.drawClippedImage(153 + (this.menuRightPressed ? 3 : 0) + this.slideOffset, 181, 4, 7, 4 + (this.menuRightPressed ? 8 : 0), 0, this.arrow);
            // Press flags are cleared every frame, so a press moves its arrow outward by 3 pixels
            // for one frame only.
            this.menuLeftPressed = false;
            this.menuRightPressed = false;
            // Black bars over the button row shrink 5 pixels per frame from the centre outward
            // until menuTicks reaches 40.
            if (this.menuTicks < 40) {
                this.menuTicks += 5;
                this.graphics.setColor(0);
                this.graphics.setClip(0, 174, 240, 20);
                this.graphics.fillRect(0, 174, 88 - this.menuTicks, 20);
                this.graphics.fillRect(88 + this.menuTicks, 174, 88, 20);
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

        if (this.finished) {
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
            if (this.bounceCount > 0) {
                this.graphics.fillRect(52 + this.bounceCount, 48, this.lastMove, 10);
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
        this.drawClippedImage(52, 49, this.bounceCount, 8, 0, 10, this.barImage2);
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

        this.drawClippedImage(24, 69, this.balance, 6, 0, 26 + this.barFrame * 6, this.barImage2);
        this.drawImageRegion(216 - this.keyCode, 69, this.keyCode, 6, 0, 26 + this.barFrame * 6, this.barImage2);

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
                if (this.bounceCount > this.p2Energy) {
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
            this.fadingIn = false;
        }

        if (this.countD < 9) {
            ++this.countD;
        }

        if (this.countD == 3) {
            this.gameOver = false;
        }

    }

	// Picks the next state at random from the current state, mode and positions.
	private void updateGameLogic() {
		// This key check runs first. Setting state to 25 makes the 0-or-3 test below fail, so no
		// random choice is made on the same call. It applies only when state is 0 or 3 and leftX
		// and playerX are under 40 apart.
		if (((state == 0) || (state == 3 ))&& (Math.abs(leftX - playerX) < 40)) {
			if (keyCode == 68) {
				state = 25;
				hero.frame = 0;
				movingLeft = false;
				movingRight = false;
				spendPower(0, 3, false);
				
			}
		}

		// Modes 4, 5, 6 and 25 have no branch of their own. With level above 0 they only reach the
		// last switch in this block.
		if (((state == 0) || (state == 3 )) && ((mode == 4) || (mode == 5) || (mode == 6) || (mode == 15) || (mode == 16) || (mode == 17) || (mode == 25) || leftActive || rightActive || bonusTaken)) {

			Random rd = new Random();

			if (leftActive || rightActive || bonusTaken) {

				// The >>> 1 clears the sign bit, so the remainder is 0 to 9. A negative nextInt
				// with plain % would give -9 to -1 and match no case. Value 5 has no case and
				// changes nothing.
				action = ((rd.nextInt()) >>> 1) % 10;
				
				switch (action) {

				case 0:
					// The point blockPos + 60 must lie strictly inside (playerX, playerX + 46).
					// For example, with playerX 100, blockPos must be 41 to 85.
					if ((leftActive) && (blockPos + 40 + 20 > playerX && blockPos + 40 + 20 < playerX + 46)) {
						state = 2;
						hero.frame = 0;
						// This move goes toward the mirrored side. The level-0 fallbacks in the
						// mode switch below move the opposite way.
						if (mirrored) {
							movingLeft = true;
							movingRight = false;
						} else {
							movingRight = true;
							movingLeft = false;
						}
					}
					// Here the point is blockPos + 20, so with playerX 100, blockPos must be 81 to
					// 125.
					if ((rightActive) && (blockPos + 40 - 20 > playerX && blockPos + 40 - 20 < playerX + 46)) {
						state = 2;
						hero.frame = 0;

						if (mirrored) {
							movingLeft = true;
							movingRight = false;
						} else {
							movingRight = true;
							movingLeft = false;
						}
					}

					// The tests in a case are not exclusive. A later match assigns again, but with
					// the same values as the earlier one.
					if (bonusTaken) {
						if (bonusReverse) {
							// The start is inclusive here, unlike the block tests. With playerX
							// 100, bonusTimer must be 45 to 90.
							if ((bonusTimer + 35 + 20 >= playerX)
									&& (bonusTimer + 35 + 20 < playerX + 46)) {
								state = 2;
								hero.frame = 0;
								if (mirrored) {
									movingLeft = true;
									movingRight = false;
								} else {
									movingRight = true;
									movingLeft = false;
								}
							}
						} else {
							// This tests the point playerX + 46 against [bonusTimer, bonusTimer +
							// 46]. With playerX 100, bonusTimer must be 100 to 146.
							if ((bonusTimer <= playerX + 26 + 20)
									&& (bonusTimer + 46 >= playerX + 26 + 20)) {
								state = 2;
								hero.frame = 0;
								if (mirrored) {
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

				case 1:
					if ((leftActive) && (blockPos + 40 + 20 > playerX && blockPos + 40 + 20 < playerX + 46)) {
						acting = false;
						state = 11;
						timer = 0;
						hero.frame = 0;
						movingLeft = false;
						movingRight = false;
					}
					if ((rightActive) && (blockPos + 40 - 20 > playerX && blockPos + 40 - 20 < playerX + 46)) {
						acting = false;
						state = 11;
						timer = 0;
						hero.frame = 0;
						movingLeft = false;
						movingRight = false;
					}

					if (bonusTaken) {
						if (bonusReverse) {
							if ((bonusTimer + 35 + 20 >= playerX)
									&& (bonusTimer + 35 + 20 < playerX + 46)) {
								acting = false;
								state = 11;
								timer = 0;
								hero.frame = 0;
								movingLeft = false;
								movingRight = false;
							}
						} else {
							if ((bonusTimer <= playerX + 26 + 20)
									&& (bonusTimer + 46 >= playerX + 26 + 20)) {
								acting = false;
								state = 11;
								hero.frame = 0;
								timer = 0;
								movingLeft = false;
								movingRight = false;
							}
						}
					}
					break;

				// Value 6 shares this branch, so state 12 gets two of the ten outcomes even before
				// cases 4 and 9.
				case 6:
				case 2:
					if ((leftActive) && (blockPos + 40 + 20 > playerX && blockPos + 40 + 20 < playerX + 46)) {
						acting = false;
						timer = 0;
						state = 12;
						hero.frame = 0;
						movingLeft = false;
						movingRight = false;
					}
					if ((rightActive) && (blockPos + 40 - 20 > playerX && blockPos + 40 - 20 < playerX + 46)) {
						acting = false;
						state = 12;
						timer = 0;
						hero.frame = 0;
						movingLeft = false;
						movingRight = false;
					}

					if (bonusTaken) {
						if (bonusReverse) {
							if ((bonusTimer + 35 + 20 >= playerX)
									&& (bonusTimer + 35 + 20 < playerX + 46)) {
								acting = false;
								state = 12;
								timer = 0;
								hero.frame = 0;
								movingLeft = false;
								movingRight = false;
							}
						} else {
							if ((bonusTimer <= playerX + 26 + 20)
									&& (bonusTimer + 46 >= playerX + 26 + 20)) {
								acting = false;
								state = 12;
								timer = 0;
								hero.frame = 0;
								movingLeft = false;
								movingRight = false;
							}
						}
					}

					break;

				case 3:
					// Values 3 and 4 need level above 1. At levels 0 and 1 they change nothing.
					if (level > 1) {
						if ((leftActive)
								&& (blockPos + 40 + 20 > playerX && blockPos + 40
										+ 20 < playerX + 46)) {
							state = 2;
							hero.frame = 0;
							if (mirrored) {
								movingLeft = true;
								movingRight = false;
							} else {
								movingRight = true;
								movingLeft = false;
							}
						}
						if ((rightActive)
								&& (blockPos + 40 - 20 > playerX && blockPos + 40
										- 20 < playerX + 46)) {
							state = 2;
							hero.frame = 0;

							if (mirrored) {
								movingLeft = true;
								movingRight = false;
							} else {
								movingRight = true;
								movingLeft = false;
							}
						}

						if (bonusTaken) {
							if (bonusReverse) {
								if ((bonusTimer + 35 + 20 >= playerX)
										&& (bonusTimer + 35 + 20 < playerX + 46)) {
									state = 2;
									hero.frame = 0;
									if (mirrored) {
										movingLeft = true;
										movingRight = false;
									} else {
										movingRight = true;
										movingLeft = false;
									}
								}
							} else {
								if ((bonusTimer <= playerX + 26 + 20)
										&& (bonusTimer + 46 >= playerX + 26
												+ 20)) {
									state = 2;
									hero.frame = 0;
									if (mirrored) {
										movingLeft = true;
										movingRight = false;
									} else {
										movingRight = true;
										movingLeft = false;
									}
								}
							}
						}
					}
					break;
				case 4:

					if (level > 1) {
						if ((leftActive)
								&& (blockPos + 40 + 20 > playerX && blockPos + 40
										+ 20 < playerX + 46)) {
							acting = false;
							timer = 0;
							state = 12;
							hero.frame = 0;
							movingLeft = false;
							movingRight = false;
						}
						if ((rightActive)
								&& (blockPos + 40 - 20 > playerX && blockPos + 40
										- 20 < playerX + 46)) {
							acting = false;
							state = 12;
							timer = 0;
							hero.frame = 0;
							movingLeft = false;
							movingRight = false;
						}

						if (bonusTaken) {
							if (bonusReverse) {
								if ((bonusTimer + 35 + 20 >= playerX)
										&& (bonusTimer + 35 + 20 < playerX + 46)) {
									acting = false;
									state = 12;
									timer = 0;
									hero.frame = 0;
									movingLeft = false;
									movingRight = false;
								}
							} else {
								if ((bonusTimer <= playerX + 26 + 20)
										&& (bonusTimer + 46 >= playerX + 26
												+ 20)) {
									acting = false;
									state = 12;
									timer = 0;
									hero.frame = 0;
									movingLeft = false;
									movingRight = false;
								}
							}
						}

					}
					break;

				case 7:
					// At level 0, value 7 moves without any overlap test, and so do 8 and 9 in
					// their else branches.
					if (level > 0) {
						if ((leftActive)
								&& (blockPos + 40 + 20 > playerX && blockPos + 40
										+ 20 < playerX + 46)) {
							state = 2;
							hero.frame = 0;
							if (mirrored) {
								movingLeft = true;
								movingRight = false;
							} else {
								movingRight = true;
								movingLeft = false;
							}
						}
						if ((rightActive)
								&& (blockPos + 40 - 20 > playerX && blockPos + 40
										- 20 < playerX + 46)) {
							state = 2;
							hero.frame = 0;

							if (mirrored) {
								movingLeft = true;
								movingRight = false;
							} else {
								movingRight = true;
								movingLeft = false;
							}
						}

						if (bonusTaken) {
							if (bonusReverse) {
								if ((bonusTimer + 35 + 20 >= playerX)
										&& (bonusTimer + 35 + 20 < playerX + 46)) {
									state = 2;
									hero.frame = 0;
									if (mirrored) {
										movingLeft = true;
										movingRight = false;
									} else {
										movingRight = true;
										movingLeft = false;
									}
								}
							} else {
								if ((bonusTimer <= playerX + 26 + 20)
										&& (bonusTimer + 46 >= playerX + 26
												+ 20)) {
									state = 2;
									hero.frame = 0;
									if (mirrored) {
										movingLeft = true;
										movingRight = false;
									} else {
										movingRight = true;
										movingLeft = false;
									}
								}
							}
						}
					} else {
						// Unlike the overlap branches, this one sets acting to true and resets
						// timer along with the move.
						acting = true;
						state = 3;
						hero.frame = 0;
						timer = 0;
						if (mirrored) {
							movingLeft = true;
							movingRight = false;
						} else {
							movingRight = true;
							movingLeft = false;
						}
					}
					break;

				case 8:

					if (level > 0) {
						if ((leftActive)
								&& (blockPos + 40 + 20 > playerX && blockPos + 40
										+ 20 < playerX + 46)) {
							acting = false;
							state = 11;
							timer = 0;
							hero.frame = 0;
							movingLeft = false;
							movingRight = false;
						}
						if ((rightActive)
								&& (blockPos + 40 - 20 > playerX && blockPos + 40
										- 20 < playerX + 46)) {
							acting = false;
							state = 11;
							timer = 0;
							hero.frame = 0;
							movingLeft = false;
							movingRight = false;
						}

						if (bonusTaken) {
							if (bonusReverse) {
								if ((bonusTimer + 35 + 20 >= playerX)
										&& (bonusTimer + 35 + 20 < playerX + 46)) {
									acting = false;
									state = 11;
									timer = 0;
									hero.frame = 0;
									movingLeft = false;
									movingRight = false;
								}
							} else {
								if ((bonusTimer <= playerX + 26 + 20)
										&& (bonusTimer + 46 >= playerX + 26
												+ 20)) {
									acting = false;
									state = 11;
									hero.frame = 0;
									timer = 0;
									movingLeft = false;
									movingRight = false;
								}
							}
						}
					} else {
						state = 2;
						hero.frame = 0;
						if (mirrored) {
							movingLeft = true;
							movingRight = false;
						} else {
							movingRight = true;
							movingLeft = false;
						}
					}
					break;

				case 9:

					if (level > 0) {
						if ((leftActive)
								&& (blockPos + 40 + 20 > playerX && blockPos + 40
										+ 20 < playerX + 46)) {
							acting = false;
							timer = 0;
							state = 12;
							hero.frame = 0;
							movingLeft = false;
							movingRight = false;
						}
						if ((rightActive)
								&& (blockPos + 40 - 20 > playerX && blockPos + 40
										- 20 < playerX + 46)) {
							acting = false;
							state = 12;
							timer = 0;
							hero.frame = 0;
							movingLeft = false;
							movingRight = false;
						}

						if (bonusTaken) {
							if (bonusReverse) {
								if ((bonusTimer + 35 + 20 >= playerX)
										&& (bonusTimer + 35 + 20 < playerX + 46)) {
									acting = false;
									state = 12;
									timer = 0;
									hero.frame = 0;
									movingLeft = false;
									movingRight = false;
								}
							} else {
								if ((bonusTimer <= playerX + 26 + 20)
										&& (bonusTimer + 46 >= playerX + 26
												+ 20)) {
									acting = false;
									state = 12;
									timer = 0;
									hero.frame = 0;
									movingLeft = false;
									movingRight = false;
								}
							}
						}

					} else {
						acting = true;
						state = 3;
						hero.frame = 0;
						timer = 0;
						if (mirrored) {
							movingLeft = true;
							movingRight = false;
						} else {
							movingRight = true;
							movingLeft = false;
						}
					}
					break;
				}
			}

			// This runs after the switch above and does not recheck state. Within range it can
			// replace a state chosen there.
			if ((mode == 15) || (mode == 16) || (mode == 17)) {
				// With attackRange 50, the x distance must be under 70.
				if (attackRange + 20> (Math.abs(leftX - playerX))) {
					// The remainder here is 0 to 14. Values 0 to 6 act at any level, and the rest
					// depend on level.
					action = ((rd.nextInt()) >>> 1) % 15;
					
					switch (action) {
					case 0:
						acting = false;
						state = 4;
						hero.frame = 0;
						movingLeft = false;
						movingRight = false;
						break;

					case 1:
						acting = false;
						hero.frame = 0;
						state = 15;
						movingLeft = false;
						movingRight = false;
						break;

					case 2:
						acting = false;
						state = 11;
						hero.frame  = 0;
						timer = 0;
						movingLeft = false;
						movingRight = false;
						break;

					case 3:
						acting = false;
						state = 12;
						timer = 0;
						hero.frame = 0;
						movingLeft = false;
						movingRight = false;
						break;

					case 4:
						hero.frame = 0;
						state = 16;
						// The walk toward the mirrored side happens only when rightMode is 0.
						// Otherwise state is 16 with no movement.
						if (rightMode == 0) {
							if (mirrored) {
								movingLeft = true;
								movingRight = false;

							} else {
								movingRight = true;
								movingLeft = false;

							}
						} else {
							movingLeft = false;
							movingRight = false;
						}
						break;

					case 5:
						acting = false;
						hero.frame = 0;
						state = 5;
						movingLeft = false;
						movingRight = false;
						break;

					case 6:
						acting = true;
						state = 6;
						hero.frame = 0;
						timer = 0;
						// This move goes the opposite way to the overlap moves in the first
						// switch.
						if (mirrored) {
							movingLeft = false;
							movingRight = true;
						} else {
							movingRight = false;
							movingLeft = true;
						}
						break;

					case 7:
						// The tests are level > 0 and level == 0. A negative level matches neither
						// and leaves the state unchanged.
						if (level > 0) {
							acting = false;		
							state = 11;
							hero.frame = 0;
							timer = 0;
							movingLeft = false;
							movingRight = false;
						} else if (level == 0) {
							acting = true;
							state = 2;
							hero.frame = 0;
							timer = 0;
							if (mirrored) {
								movingLeft = false;
								movingRight = true;
							} else {
								movingRight = false;
								movingLeft = true;
							}
						}
						break;

					case 8:
						if (level > 0) {
							acting = false;
							state = 4;
							hero.frame = 0;
							movingLeft = false;
							movingRight = false;
						} else if (level == 0) {
							acting = true;
							state = 2;
							hero.frame = 0;
							timer = 0;
							if (mirrored) {
								movingLeft = false;
								movingRight = true;
							} else {
								movingRight = false;
								movingLeft = true;
							}
						}
						break;

					case 9:
						if (level > 0) {
							acting = false;
							hero.frame = 0;
							state = 15;
							movingLeft = false;
							movingRight = false;
						} else if (level == 0) {
							acting = true;
							state = 2;
							hero.frame = 0;
							timer = 0;
							if (mirrored) {
								movingLeft = false;
								movingRight = true;
							} else {
								movingRight = false;
								movingLeft = true;
							}
						}
						break;

					case 10:
						if (level > 0) {
							acting = false;
							hero.frame = 0;
							state = 5;
							movingLeft = false;
							movingRight = false;
						} else if (level == 0) {
							acting = true;
							state = 2;
							hero.frame = 0;
							timer = 0;
							if (mirrored) {
								movingLeft = false;
								movingRight = true;
							} else {
								movingRight = false;
								movingLeft = true;
							}
						}
						break;

					case 11:
						// Values 11 to 14 need level above 1. At level 1 they match neither branch
						// and change nothing.
						if (level > 1) {
							acting = false;
							state = 11;
							hero.frame = 0;
							timer = 0;
							movingLeft = false;
							movingRight = false;
						} else if (level == 0) {
							acting = true;
							state = 2;
							hero.frame = 0;
							timer = 0;
							if (mirrored) {
								movingLeft = false;
								movingRight = true;
							} else {
								movingRight = false;
								movingLeft = true;
							}
						}
						break;

					case 12:
						if (level > 1) {
							acting = false;
							state = 4;
							hero.frame = 0;
							movingLeft = false;
							movingRight = false;
						} else if (level == 0) {
							acting = true;
							state = 2;
							hero.frame = 0;
							timer = 0;
							if (mirrored) {
								movingLeft = false;
								movingRight = true;
							} else {
								movingRight = false;
								movingLeft = true;
							}
						}
						break;

					case 13:
						if (level > 1) {
							acting = false;
							hero.frame = 0;
							state = 15;
							movingLeft = false;
							movingRight = false;
						} else if (level == 0) {
							acting = true;
							state = 2;
							hero.frame = 0;
							timer = 0;
							if (mirrored) {
								movingLeft = false;
								movingRight = true;
							} else {
								movingRight = false;
								movingLeft = true;
							}
						}
						break;

					case 14:
						if (level > 1) {
							acting = false;
							hero.frame = 0;
							state = 5;
							movingLeft = false;
							movingRight = false;
						} else if (level == 0) {
							acting = true;
							state = 2;
							hero.frame = 0;
							timer = 0;
							if (mirrored) {
								movingLeft = false;
								movingRight = true;
							} else {
								movingRight = false;
								movingLeft = true;
							}
						}
						break;
					}
				}
			}

			// This test sees state after both switches. It can still replace 0, 3, 11 and 12, but
			// leaves 2, 4, 5, 6, 15 and 16 as chosen.
			if ((level > 0) && ((state == 0) || (state == 3) || (state == 11) || (state == 12))) {

				// Only 0 to 3 are handled, so 4 to 9 keep the current state: six chances in ten.
				action = ((rd.nextInt()) >>> 1) % 10;
				switch (action) {

				case 0:
					// Case 0 reaches 10 further than the others. With attackRange 50 the x
					// distance must be under 80, against under 70 for cases 1 to 3.
					if ((attackRange + 30) > (Math.abs(leftX - playerX))) {
						acting = false;
						state = 11;
						timer = 0;
						hero.frame = 0;
						movingLeft = false;
						movingRight = false;
						// Nothing follows this switch, so a return here ends the call the same way
						// as reaching the end.
						return;
					}
					break;

				case 1:
					if ((attackRange + 20) > (Math.abs(leftX - playerX))) {
						acting = false;
						state = 12;
						timer = 0;
						hero.frame = 0;
						movingLeft = false;
						movingRight = false;
						return;
					}
					break;

				case 2:
					if ((attackRange + 20) > (Math.abs(leftX - playerX))) {
						acting = false;
						state = 4;
						hero.frame = 0;
						movingLeft = false;
						movingRight = false;
						return;
					}
					break;

				case 3:
					if ((attackRange + 20) > (Math.abs(leftX - playerX))) {
						acting = false;
						hero.frame = 0;
						state = 15;
						movingLeft = false;
						movingRight = false;
					}
					break;

				}

			}
		}
	}

    // Picks the computer-controlled fighter's next state at random, depending on range and level.
    private void updateGameLogicAlt() {
        // The state 25 check runs before any random choice and only from states 0 or 3. Once it
        // fires, every later block in this call sees a state it does not accept, so nothing
        // rerolls it.
        if (rightMode == 1) {
            // With rightMode 1 this also needs the fighters under 45 apart; with any other
            // rightMode the same change to state 25 happens at any distance. keyCode must equal
            // exactly 68, and bounceCount must be 0 to 23.
            if (Math.abs(leftX - playerX) < 45 && (state == 0 || state == 3) && keyCode == 68 && bounceCount < 24) {
                state = 25;
                // Every state change in updateGameLogicAlt resets hero.frame, so hero must be non-null
                // before updateGameLogicAlt runs.
                hero.frame = 0;
                movingLeft = false;
                movingRight = false;
                spendPower(0, 3, false);
            }
        } else if ((state == 0 || state == 3) && keyCode == 68 && bounceCount < 24) {
            state = 25;
            hero.frame = 0;
            movingLeft = false;
            movingRight = false;
            spendPower(0, 3, false);
        }
        // Only mode 14 rolls here, and only from states 0 or 3.
        if ((state == 0 || state == 3) && mode == 14) {
            // The unsigned shift clears the sign bit before the modulo, so the result is always 0
            // to 5. A plain % on a negative nextInt would give -5 to 0 and miss every positive
            // case.
            action = (new Random().nextInt() >>> 1) % 6;
            // The six outcomes are equally likely. Outcomes 2 and 3 walk at level 0, outcome 5
            // walks at levels 0 and 1, and outcome 4 does nothing below level 2.
            switch (action) {
                case 0:
                    // State 23 is chosen only while keyCode is below 68. At exactly 68 the check
                    // above may already have picked state 25.
                    if (keyCode < 68) {
                        acting = true;
                        state = 23;
                        hero.frame = 0;
                        timer = 0;
                        movingLeft = false;
                        movingRight = false;
                    }
                    break;
                case 1:
                    // rightMode 3 and rightMode 1 use different rows of thresholds and different
                    // position fields. Any other rightMode makes this outcome do nothing.
                    if (rightMode == 3) {
                        // While keyA or keyB is true this outcome does nothing. Neither the launch
                        // nor the state 23 fallback happens until both are false.
                        if (!keyA && !keyB) {
                            // Only a keyCode strictly above thresholds[1][0] launches; equal or
                            // below falls through to the state 23 choice after this block.
                            if (keyCode > thresholds[1][0]) {
                                hero.frame = 0;
                                state = 15;
                                movingLeft = false;
                                movingRight = false;
                                spendPower(1, 0, false);
                                if (mirrored) {
                                    pendingX = playerX;
                                    keyA = true;
                                    keyB = false;
                                    // This break leaves the whole switch, not just the if, so the
                                    // state 23 fallback below is skipped after a launch. The same
                                    // holds for every break inside a launch branch in this method.
                                    break;
                                }
                                // When not mirrored, the start point is 32 left of playerX; playerX
                                // 100 gives pendingX 68.
                                pendingX = playerX - 32;
                                keyB = true;
                                keyA = false;
                                break;
                            }
                            acting = true;
                            state = 23;
                            hero.frame = 0;
                            timer = 0;
                            movingLeft = false;
                            movingRight = false;
                        }
                    } else if (rightMode == 1 && !armed) {
                        if (keyCode > thresholds[0][0]) {
                            hero.frame = 0;
                            state = 15;
                            movingLeft = false;
                            movingRight = false;
                            spendPower(0, 0, false);
                            armed = true;
                            // This copies mirrored's current value, so later changes to mirrored do
                            // not alter beamFacingRight.
                            beamFacingRight = mirrored;
                            if (beamFacingRight) {
                                beamX = playerX;
                                break;
                            }
                            // When not mirrored, beamX starts 20 left of playerX; playerX 100 gives
                            // 80. This offset differs from the 32 used for pendingX.
                            beamX = playerX - 20;
                            break;
                        }
                        acting = true;
                        state = 23;
                        hero.frame = 0;
                        timer = 0;
                        movingLeft = false;
                        movingRight = false;
                    }
                    break;
                case 2:
                    if (level > 0) {
                        if (keyCode < 68) {
                            acting = true;
                            state = 23;
                            hero.frame = 0;
                            timer = 0;
                            movingLeft = false;
                            movingRight = false;
                        }
                    } else {
                        acting = true;
                        state = 3;
                        hero.frame = 0;
                        timer = 0;
                        if (mirrored) {
                            movingLeft = true;
                            movingRight = false;
                        } else {
                            movingRight = true;
                            movingLeft = false;
                        }
                    }
                    break;
                case 3:
                    if (level > 0) {
                        if (rightMode == 3) {
                            if (!keyA && !keyB) {
                                if (keyCode > thresholds[1][0]) {
                                    hero.frame = 0;
                                    state = 15;
                                    movingLeft = false;
                                    movingRight = false;
                                    spendPower(1, 0, false);
                                    if (mirrored) {
                                        pendingX = playerX;
                                        keyA = true;
                                        keyB = false;
                                        break;
                                    }
                                    pendingX = playerX - 32;
                                    keyB = true;
                                    keyA = false;
                                    break;
                                }
                                acting = true;
                                state = 23;
                                hero.frame = 0;
                                timer = 0;
                                movingLeft = false;
                                movingRight = false;
                            }
                        } else if (rightMode == 1 && !armed) {
                            if (keyCode > thresholds[0][0]) {
                                hero.frame = 0;
                                state = 15;
                                movingLeft = false;
                                movingRight = false;
                                spendPower(0, 0, false);
                                armed = true;
                                beamFacingRight = mirrored;
                                if (beamFacingRight) {
                                    beamX = playerX;
                                    break;
                                }
                                beamX = playerX - 20;
                                break;
                            }
                            acting = true;
                            state = 23;
                            hero.frame = 0;
                            timer = 0;
                            movingLeft = false;
                            movingRight = false;
                        }
                    } else {
                        acting = true;
                        state = 3;
                        hero.frame = 0;
                        timer = 0;
                        if (mirrored) {
                            movingLeft = true;
                            movingRight = false;
                        } else {
                            movingRight = true;
                            movingLeft = false;
                        }
                    }
                    break;
                case 4:
                    if (level > 1 && keyCode < 68) {
                        acting = true;
                        state = 23;
                        hero.frame = 0;
                        timer = 0;
                        movingLeft = false;
                        movingRight = false;
                    }
                    break;
                case 5:
                    if (level > 1) {
                        if (rightMode == 3) {
                            if (!keyA && !keyB) {
                                if (keyCode > thresholds[1][0]) {
                                    hero.frame = 0;
                                    state = 15;
                                    movingLeft = false;
                                    movingRight = false;
                                    spendPower(1, 0, false);
                                    if (mirrored) {
                                        pendingX = playerX;
                                        keyA = true;
                                        keyB = false;
                                        break;
                                    }
                                    pendingX = playerX - 32;
                                    keyB = true;
                                    keyA = false;
                                    break;
                                }
                                acting = true;
                                state = 23;
                                hero.frame = 0;
                                timer = 0;
                                movingLeft = false;
                                movingRight = false;
                            }
                        } else if (rightMode == 1 && !armed) {
                            if (keyCode > thresholds[0][0]) {
                                hero.frame = 0;
                                state = 15;
                                movingLeft = false;
                                movingRight = false;
                                spendPower(0, 0, false);
                                armed = true;
                                beamFacingRight = mirrored;
                                if (beamFacingRight) {
                                    beamX = playerX;
                                    break;
                                }
                                beamX = playerX - 20;
                                break;
                            }
                            acting = true;
                            state = 23;
                            hero.frame = 0;
                            timer = 0;
                            movingLeft = false;
                            movingRight = false;
                        }
                    } else {
                        acting = true;
                        state = 3;
                        hero.frame = 0;
                        timer = 0;
                        if (mirrored) {
                            movingLeft = true;
                            movingRight = false;
                        } else {
                            movingRight = true;
                            movingLeft = false;
                        }
                    }
                    break;
            }
        }
        // This block runs after the mode 14 roll and can overwrite a state 3 walk chosen there,
        // because 3 still passes this test. A choice of 15, 23 or 25 made earlier stops this
        // block. It is entered for the listed modes, or whenever a block side or the bonus is
        // active, whatever the mode.
        if ((state == 0 || state == 3)
                && (mode == 4 || mode == 5 || mode == 6 || mode == 15 || mode == 16 || mode == 17 || mode == 25 || leftActive || rightActive || bonusTaken)) {
            // One generator serves all the rolls below, so a single call can draw up to three
            // values from it.
            Random random = new Random();
            if (leftActive || rightActive || bonusTaken) {
                action = (random.nextInt() >>> 1) % 6;
                // Each outcome tests the left block, then the right block, then the bonus. When
                // several overlap, each match rewrites the state, but within one outcome they all
                // choose the same state.
                switch (action) {
                    case 0:
                        // Left block: the point blockPos + 60 must lie strictly between playerX
                        // and playerX + 46. With playerX 100, blockPos 41 to 85 matches (points
                        // 101 to 145).
                        if (leftActive && blockPos + 40 + 20 > playerX && blockPos + 40 + 20 < playerX + 46) {
                            state = 2;
                            hero.frame = 0;
                            // State 2 here follows mirrored the same way as the state 3 walk:
                            // mirrored sets movingLeft.
                            if (mirrored) {
                                movingLeft = true;
                                movingRight = false;
                            } else {
                                movingRight = true;
                                movingLeft = false;
                            }
                        }
                        // Right block uses blockPos + 20 instead. With playerX 100, blockPos 81 to
                        // 125 matches.
                        if (rightActive && blockPos + 40 - 20 > playerX && blockPos + 40 - 20 < playerX + 46) {
                            state = 2;
                            hero.frame = 0;
                            if (mirrored) {
                                movingLeft = true;
                                movingRight = false;
                            } else {
                                movingRight = true;
                                movingLeft = false;
                            }
                        }
                        if (bonusTaken) {
                            if (bonusReverse) {
                                // Reversed bonus: the point bonusTimer + 55 must lie from playerX
                                // inclusive to playerX + 46 exclusive. With playerX 100,
                                // bonusTimer 45 to 90 matches.
                                if (bonusTimer + 35 + 20 >= playerX && bonusTimer + 35 + 20 < playerX + 46) {
                                    state = 2;
                                    hero.frame = 0;
                                    if (mirrored) {
                                        movingLeft = true;
                                        movingRight = false;
                                    } else {
                                        movingRight = true;
                                        movingLeft = false;
                                    }
                                }
                            } else if (bonusTimer <= playerX + 26 + 20 && bonusTimer + 46 >= playerX + 26 + 20) {
                                state = 2;
                                hero.frame = 0;
                                if (mirrored) {
                                    movingLeft = true;
                                    movingRight = false;
                                } else {
                                    movingRight = true;
                                    movingLeft = false;
                                }
                            }
                        }
                        break;
                    case 1:
                        if (leftActive && blockPos + 40 + 20 > playerX && blockPos + 40 + 20 < playerX + 46) {
                            // States 11 and 12 clear acting and stop both movement flags. The
                            // state 2 choices in this switch leave acting as it was.
                            acting = false;
                            state = 11;
                            timer = 0;
                            hero.frame = 0;
                            movingLeft = false;
                            movingRight = false;
                        }
                        if (rightActive && blockPos + 40 - 20 > playerX && blockPos + 40 - 20 < playerX + 46) {
                            acting = false;
                            state = 11;
                            timer = 0;
                            hero.frame = 0;
                            movingLeft = false;
                            movingRight = false;
                        }
                        if (bonusTaken) {
                            if (bonusReverse) {
                                if (bonusTimer + 35 + 20 >= playerX && bonusTimer + 35 + 20 < playerX + 46) {
                                    acting = false;
                                    state = 11;
                                    timer = 0;
                                    hero.frame = 0;
                                    movingLeft = false;
                                    movingRight = false;
                                }
                            } else if (bonusTimer <= playerX + 26 + 20 && bonusTimer + 46 >= playerX + 26 + 20) {
                                acting = false;
                                state = 11;
                                hero.frame = 0;
                                timer = 0;
                                movingLeft = false;
                                movingRight = false;
                            }
                        }
                        break;
                    case 2:
                        if (leftActive && blockPos + 40 + 20 > playerX && blockPos + 40 + 20 < playerX + 46) {
                            acting = false;
                            timer = 0;
                            state = 12;
                            hero.frame = 0;
                            movingLeft = false;
                            movingRight = false;
                        }
                        if (rightActive && blockPos + 40 - 20 > playerX && blockPos + 40 - 20 < playerX + 46) {
                            acting = false;
                            state = 12;
                            timer = 0;
                            hero.frame = 0;
                            movingLeft = false;
                            movingRight = false;
                        }
                        if (bonusTaken) {
                            if (bonusReverse) {
                                if (bonusTimer + 35 + 20 >= playerX && bonusTimer + 35 + 20 < playerX + 46) {
                                    acting = false;
                                    state = 12;
                                    timer = 0;
                                    hero.frame = 0;
                                    movingLeft = false;
                                    movingRight = false;
                                }
                            } else if (bonusTimer <= playerX + 26 + 20 && bonusTimer + 46 >= playerX + 26 + 20) {
                                acting = false;
                                state = 12;
                                timer = 0;
                                hero.frame = 0;
                                movingLeft = false;
                                movingRight = false;
                            }
                        }
                        break;
                    case 3:
                        // At level 0 this outcome sets state 2 without testing any overlap.
                        if (level > 0) {
                            if (leftActive && blockPos + 40 + 20 > playerX && blockPos + 40 + 20 < playerX + 46) {
                                acting = false;
                                state = 11;
                                timer = 0;
                                hero.frame = 0;
                                movingLeft = false;
                                movingRight = false;
                            }
                            if (rightActive && blockPos + 40 - 20 > playerX && blockPos + 40 - 20 < playerX + 46) {
                                acting = false;
                                state = 11;
                                timer = 0;
                                hero.frame = 0;
                                movingLeft = false;
                                movingRight = false;
                            }
                            if (bonusTaken) {
                                if (bonusReverse) {
                                    if (bonusTimer + 35 + 20 >= playerX && bonusTimer + 35 + 20 < playerX + 46) {
                                        acting = false;
                                        timer = 0;
                                        state = 11;
                                        hero.frame = 0;
                                        movingLeft = false;
                                        movingRight = false;
                                    }
                                } else if (bonusTimer <= playerX + 26 + 20 && bonusTimer + 46 >= playerX + 26 + 20) {
                                    acting = false;
                                    state = 11;
                                    hero.frame = 0;
                                    timer = 0;
                                    movingLeft = false;
                                    movingRight = false;
                                }
                            }
                        } else {
                            // This move ignores blockPos and bonusTimer, so it fires even when
                            // nothing overlaps.
                            state = 2;
                            hero.frame = 0;
                            if (mirrored) {
                                movingLeft = true;
                                movingRight = false;
                            } else {
                                movingRight = true;
                                movingLeft = false;
                            }
                        }
                        break;
                    case 4:
                        // Below level 2 this outcome changes nothing.
                        if (level > 1) {
                            if (leftActive && blockPos + 40 + 20 > playerX && blockPos + 40 + 20 < playerX + 46) {
                                acting = false;
                                state = 11;
                                timer = 0;
                                hero.frame = 0;
                                movingLeft = false;
                                movingRight = false;
                            }
                            if (rightActive && blockPos + 40 - 20 > playerX && blockPos + 40 - 20 < playerX + 46) {
                                acting = false;
                                state = 11;
                                timer = 0;
                                hero.frame = 0;
                                movingLeft = false;
                                movingRight = false;
                            }
                            if (bonusTaken) {
                                if (bonusReverse) {
                                    if (bonusTimer + 35 + 20 >= playerX && bonusTimer + 35 + 20 < playerX + 46) {
                                        acting = false;
                                        timer = 0;
                                        state = 11;
                                        hero.frame = 0;
                                        movingLeft = false;
                                        movingRight = false;
                                    }
                                } else if (bonusTimer <= playerX + 26 + 20 && bonusTimer + 46 >= playerX + 26 + 20) {
                                    acting = false;
                                    state = 11;
                                    hero.frame = 0;
                                    timer = 0;
                                    movingLeft = false;
                                    movingRight = false;
                                }
                            }
                        }
                        break;
                    case 5:
                        // As in outcome 3, level 0 sets state 2 without any overlap test.
                        if (level > 0) {
                            if (leftActive && blockPos + 40 + 20 > playerX && blockPos + 40 + 20 < playerX + 46) {
                                state = 2;
                                hero.frame = 0;
                                if (mirrored) {
                                    movingLeft = true;
                                    movingRight = false;
                                } else {
                                    movingRight = true;
                                    movingLeft = false;
                                }
                            }
                            if (rightActive && blockPos + 40 - 20 > playerX && blockPos + 40 - 20 < playerX + 46) {
                                state = 2;
                                hero.frame = 0;
                                if (mirrored) {
                                    movingLeft = true;
                                    movingRight = false;
                                } else {
                                    movingRight = true;
                                    movingLeft = false;
                                }
                            }
                            if (bonusTaken) {
                                if (bonusReverse) {
                                    if (bonusTimer + 35 + 20 >= playerX && bonusTimer + 35 + 20 < playerX + 46) {
                                        state = 2;
                                        hero.frame = 0;
                                        if (mirrored) {
                                            movingLeft = true;
                                            movingRight = false;
                                        } else {
                                            movingRight = true;
                                            movingLeft = false;
                                        }
                                    }
                                } else if (bonusTimer <= playerX + 26 + 20 && bonusTimer + 46 >= playerX + 26 + 20) {
                                    state = 2;
                                    hero.frame = 0;
                                    if (mirrored) {
                                        movingLeft = true;
                                        movingRight = false;
                                    } else {
                                        movingRight = true;
                                        movingLeft = false;
                                    }
                                }
                            }
                        } else {
                            state = 2;
                            hero.frame = 0;
                            if (mirrored) {
                                movingLeft = true;
                                movingRight = false;
                            } else {
                                movingRight = true;
                                movingLeft = false;
                            }
                        }
                        break;
                    case 6:
                        if (level > 1) {
                            if (leftActive && blockPos + 40 + 20 > playerX && blockPos + 40 + 20 < playerX + 46) {
                                state = 2;
                                hero.frame = 0;
                                if (mirrored) {
                                    movingLeft = true;
                                    movingRight = false;
                                } else {
                                    movingRight = true;
                                    movingLeft = false;
                                }
                            }
                            if (rightActive && blockPos + 40 - 20 > playerX && blockPos + 40 - 20 < playerX + 46) {
                                state = 2;
                                hero.frame = 0;
                                if (mirrored) {
                                    movingLeft = true;
                                    movingRight = false;
                                } else {
                                    movingRight = true;
                                    movingLeft = false;
                                }
                            }
                            if (bonusTaken) {
                                if (bonusReverse) {
                                    if (bonusTimer + 35 + 20 >= playerX && bonusTimer + 35 + 20 < playerX + 46) {
                                        state = 2;
                                        hero.frame = 0;
                                        if (mirrored) {
                                            movingLeft = true;
                                            movingRight = false;
                                        } else {
                                            movingRight = true;
                                            movingLeft = false;
                                        }
                                    }
                                } else if (bonusTimer <= playerX + 26 + 20 && bonusTimer + 46 >= playerX + 26 + 20) {
                                    state = 2;
                                    hero.frame = 0;
                                    if (mirrored) {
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
                }
            }
            // This roll runs whether or not the switch above already set a state, so it can
            // overwrite that choice. It only runs for modes 15 to 17 and only when the fighters
            // are closer than attackRange + 20; with attackRange 25 the gap must be under 45.
            if ((mode == 15 || mode == 16 || mode == 17) && attackRange + 20 > Math.abs(leftX - playerX)) {
                action = (random.nextInt() >>> 1) % 10;
                // Outcomes 5 and 6, and the level 0 fallbacks of 7 and 9, set the movement flags
                // opposite to the mirrored mapping used by every other choice in this method.
                // Outcome 1 at level 0 walks with the usual mapping.
                switch (action) {
                    case 0:
                        acting = false;
                        state = 4;
                        hero.frame = 0;
                        movingLeft = false;
                        movingRight = false;
                        break;
                    case 1:
                        // At level 0 outcome 1 walks in state 3 instead of entering state 5, and
                        // keeps the usual mirrored mapping.
                        if (level == 0) {
                            acting = true;
                            state = 3;
                            hero.frame = 0;
                            timer = 0;
                            if (mirrored) {
                                movingLeft = true;
                                movingRight = false;
                            } else {
                                movingRight = true;
                                movingLeft = false;
                            }
                        } else {
                            acting = false;
                            hero.frame = 0;
                            state = 5;
                            movingLeft = false;
                            movingRight = false;
                        }
                        break;
                    case 2:
                        acting = false;
                        state = 11;
                        hero.frame = 0;
                        timer = 0;
                        movingLeft = false;
                        movingRight = false;
                        break;
                    case 3:
                        acting = false;
                        state = 12;
                        timer = 0;
                        hero.frame = 0;
                        movingLeft = false;
                        movingRight = false;
                        break;
                    case 4:
                        if (rightMode == 3) {
                            if (!keyA && !keyB) {
                                if (keyCode > thresholds[1][0]) {
                                    hero.frame = 0;
                                    state = 15;
                                    movingLeft = false;
                                    movingRight = false;
                                    spendPower(1, 0, false);
                                    if (mirrored) {
                                        pendingX = playerX;
                                        keyA = true;
                                        keyB = false;
                                        break;
                                    }
                                    pendingX = playerX - 32;
                                    keyB = true;
                                    keyA = false;
                                    break;
                                }
                                acting = true;
                                state = 23;
                                hero.frame = 0;
                                timer = 0;
                                movingLeft = false;
                                movingRight = false;
                            }
                        } else if (rightMode == 1 && !armed) {
                            if (keyCode > thresholds[0][0]) {
                                hero.frame = 0;
                                state = 15;
                                movingLeft = false;
                                movingRight = false;
                                spendPower(0, 0, false);
                                armed = true;
                                beamFacingRight = mirrored;
                                if (beamFacingRight) {
                                    beamX = playerX;
                                    break;
                                }
                                beamX = playerX - 20;
                                break;
                            }

                            acting = true;
                            state = 23;
                            hero.frame = 0;
                            timer = 0;
                            movingLeft = false;
                            movingRight = false;
                        }
                        break;
                    // Outcome 5 sets acting and resets timer, unlike the state 2 choices made near
                    // a block or bonus.
                    case 5:
                        acting = true;
                        state = 2;
                        hero.frame = 0;
                        timer = 0;
                        if (mirrored) {
                            movingLeft = false;
                            movingRight = true;
                        } else {
                            movingRight = false;
                            movingLeft = true;
                        }
                        break;
                    case 6:
                        acting = true;
                        state = 6;
                        hero.frame = 0;
                        timer = 0;
                        if (mirrored) {
                            movingLeft = false;
                            movingRight = true;
                        } else {
                            movingRight = false;
                            movingLeft = true;
                        }
                        break;
                    case 7:
                        if (level > 0) {
                            acting = false;
                            state = 12;
                            timer = 0;
                            hero.frame = 0;
                            movingLeft = false;
                            movingRight = false;
                        } else if (level == 0) {
                            acting = true;
                            state = 2;
                            hero.frame = 0;
                            timer = 0;
                            if (mirrored) {
                                movingLeft = false;
                                movingRight = true;
                            } else {
                                movingRight = false;
                                movingLeft = true;
                            }
                        }
                        break;
                    case 8:
                        if (level > 0) {
                            if (rightMode == 3) {
                                if (!keyA && !keyB) {
                                    if (keyCode > thresholds[1][0]) {
                                        hero.frame = 0;
                                        state = 15;
                                        movingLeft = false;
                                        movingRight = false;
                                        spendPower(1, 0, false);
                                        if (mirrored) {
                                            pendingX = playerX;
                                            keyA = true;
                                            keyB = false;
                                            break;
                                        }
                                        pendingX = playerX - 32;
                                        keyB = true;
                                        keyA = false;
                                        break;
                                    }
                                    acting = true;
                                    state = 23;
                                    hero.frame = 0;
                                    timer = 0;
                                    movingLeft = false;
                                    movingRight = false;
                                }
                            } else if (rightMode == 1 && !armed) {
                                if (keyCode > thresholds[0][0]) {
                                    hero.frame = 0;
                                    state = 15;
                                    movingLeft = false;
                                    movingRight = false;
                                    spendPower(0, 0, false);
                                    armed = true;
                                    beamFacingRight = mirrored;
                                    if (beamFacingRight) {
                                        beamX = playerX;
                                        break;
                                    }
                                    beamX = playerX - 20;
                                    break;
                                }
                                acting = true;
                                state = 23;
                                hero.frame = 0;
                                timer = 0;
                                movingLeft = false;
                                movingRight = false;
                            }
                        } else {
                            acting = true;
                            state = 3;
                            hero.frame = 0;
                            timer = 0;
                            if (mirrored) {
                                movingLeft = true;
                                movingRight = false;
                            } else {
                                movingRight = true;
                                movingLeft = false;
                            }
                        }
                        break;
                    case 9:
                        if (level > 1) {
                            acting = false;
                            state = 12;
                            timer = 0;
                            hero.frame = 0;
                            movingLeft = false;
                            movingRight = false;
                        } else if (level == 0) {
                            acting = true;
                            state = 2;
                            hero.frame = 0;
                            timer = 0;
                            if (mirrored) {
                                movingLeft = false;
                                movingRight = true;
                            } else {
                                movingRight = false;
                                movingLeft = true;
                            }
                        }
                        break;
                    case 10:
                        if (level > 1) {
                            if (rightMode == 3) {
                                if (!keyA && !keyB) {
                                    if (keyCode > thresholds[1][0]) {
                                        hero.frame = 0;
                                        state = 15;
                                        movingLeft = false;
                                        movingRight = false;
                                        spendPower(1, 0, false);
                                        if (mirrored) {
                                            pendingX = playerX;
                                            keyA = true;
                                            keyB = false;
                                            break;
                                        }
                                        pendingX = playerX - 32;
                                        keyB = true;
                                        keyA = false;
                                        break;
                                    }
                                    acting = true;
                                    state = 23;
                                    hero.frame = 0;
                                    timer = 0;
                                    movingLeft = false;
                                    movingRight = false;
                                }
                            } else if (rightMode == 1 && !armed) {
                                if (keyCode > thresholds[0][0]) {
                                    hero.frame = 0;
                                    state = 15;
                                    movingLeft = false;
                                    movingRight = false;
                                    spendPower(0, 0, false);
                                    armed = true;
                                    beamFacingRight = mirrored;
                                    if (beamFacingRight) {
                                        beamX = playerX;
                                        break;
                                    }
                                    beamX = playerX - 20;
                                    break;
                                }

                                acting = true;
                                state = 23;
                                hero.frame = 0;
                                timer = 0;
                                movingLeft = false;
                                movingRight = false;
                            }
                        } else if (level == 0) {
                            acting = true;
                            state = 2;
                            hero.frame = 0;
                            timer = 0;
                            if (mirrored) {
                                movingLeft = false;
                                movingRight = true;
                            } else {
                                movingRight = false;
                                movingLeft = true;
                            }
                        }
                        break;
                }
            }
            // This runs after both rolls above and also accepts states 11 and 12, so a choice made
            // above can be replaced here. Outcomes 4 to 9 change nothing, so this roll acts at
            // most 4 times in 10.
            if (level > 0 && (state == 0 || state == 3 || state == 11 || state == 12)) {
                action = (random.nextInt() >>> 1) % 10;
                switch (action) {
                    case 0:
                        // Outcome 0 reaches further, attackRange + 30, than the + 20 used by the
                        // others. With attackRange 25, a gap of 50 qualifies only here.
                        if (attackRange + 30 > Math.abs(leftX - playerX)) {
                            acting = false;
                            state = 11;
                            timer = 0;
                            hero.frame = 0;
                            movingLeft = false;
                            movingRight = false;
                        }
                        break;
                    case 1:
                        // Outcomes 1 to 3 share the attackRange + 20 reach; with attackRange 25
                        // the gap must be under 45.
                        if (attackRange + 20 > Math.abs(leftX - playerX)) {
                            acting = false;
                            state = 12;
                            timer = 0;
                            hero.frame = 0;
                            movingLeft = false;
                            movingRight = false;
                        }
                        break;
                    case 2:
                        if (attackRange + 20 > Math.abs(leftX - playerX)) {
                            acting = false;
                            state = 4;
                            hero.frame = 0;
                            movingLeft = false;
                            movingRight = false;
                        }
                        break;
                    case 3:
                        if (attackRange + 20 > Math.abs(leftX - playerX)) {
                            acting = false;
                            hero.frame = 0;
                            state = 5;
                            movingLeft = false;
                            movingRight = false;
                        }
                        break;
                }
            }
        }
    }

	// When idle, picks a random next action weighted by the distance to the player;
	// otherwise advances the timer of the running action and returns to idle when it ends.
	private void chooseAction()
	{
	  Random random = new Random();
		
	  // New actions are chosen only when idle or walking, with no action running and no animation
	  // playing. Any other state is finished by the branches below.
	  if((state == 0 || state == 3) && !acting && !animating)
	  {
		  // The distance decides which table is used. Above 80 pixels both bands use the same five
		  // actions; closer bands draw from twenty and unlock moves by level.
		  if(Math.abs(leftX - playerX) > 120)
		  {
			// The unsigned shift clears the sign bit, so the remainder is always 0 to 4. With a
			// plain remainder, a negative nextInt() such as -7 would give -2, match no case, and
			// leave the enemy idle with no action chosen.
			action = (random.nextInt() >>> 1) % 5;
			switch(action)
			{
			  case 0:
				acting = true;
				state = 0;
				hero.frame = 0;
				timer = 0;
				movingLeft = false;
				movingRight = false;
				break;
			  // Cases 1 and 2 share this move, so it gets two of the five chances. The mirrored
			  // flag decides which direction flag is set, and case 3 sets the opposite one.
			  case 1:
			  case 2:
				acting = true;
				state = 3;
				hero.frame = 0;
				timer = 0;
				if(mirrored)
				{
				  movingLeft = true;
				  movingRight = false;
				}
				else
				{
				  movingRight = true;
				  movingLeft = false;
				}
				break;
			  case 3:
				acting = true;
				state = 3;
				hero.frame = 0;
				timer = 0;
				if(mirrored)
				{
				  movingLeft = false;
				  movingRight = true;
				}
				else
				{
				  movingRight = false;
				  movingLeft = true;
				}
				break;
			  case 4:
				acting = true;
				state = 2;
				hero.frame = 0;
				timer = 0;
				if(mirrored)
				{
				  movingLeft = true;
				  movingRight = false;
				}
				else
				{
				  movingRight = true;
				  movingLeft = false;
				}
				break;
			}
		  }
		  else if(Math.abs(leftX - playerX) > 80)
		  {
			action = (random.nextInt() >>> 1) % 5;
			switch(action)
			{
			  case 0:
				acting = true;
				state = 0;
				hero.frame = 0;
				timer = 0;
				movingLeft = false;
				movingRight = false;
				break;
			  case 1:
			  case 2:
				acting = true;
				state = 3;
				hero.frame = 0;
				timer = 0;
				if(mirrored)
				{
				  movingLeft = true;
				  movingRight = false;
				}
				else
				{
				  movingRight = true;
				  movingLeft = false;
				}
				break;
			  case 3:
				acting = true;
				state = 3;
				hero.frame = 0;
				timer = 0;
				if(mirrored)
				{
				  movingLeft = false;
				  movingRight = true;
				}
				else
				{
				  movingRight = false;
				  movingLeft = true;
				}
				break;
			  case 4:
				acting = true;
				state = 2;
				hero.frame = 0;
				timer = 0;
				if(mirrored)
				{
				  movingLeft = true;
				  movingRight = false;
				}
				else
				{
				  movingRight = true;
				  movingLeft = false;
				}
				break;
			}
		  }
		  else if(Math.abs(leftX - playerX) > 40)
		  {
			// Values 4 and 5 fail every test here and fall to the final else, which is a walk.
			action = (random.nextInt() >>> 1) % 20;
			if(action <= 1)
			{
			  acting = true;
			  state = 0;
			  hero.frame = 0;
			  timer = 0;
			  movingLeft = false;
			  movingRight = false;
			}
			else if(action == 2)
			{
			  // When the level is too low for the special state, this falls back to a timed idle,
			  // so level 0 always gets a plain action.
			  if(level > 0)
			  {
				hero.frame = 0;
				// States 15, 16 and 17 are set without acting and without resetting timer. This
				// method never advances or ends them, and it will not pick a new action while
				// state is not 0 or 3.
				state = 15;
				movingLeft = false;
				movingRight = false;
			  }
			  else
			  {
				acting = true;
				state = 0;
				hero.frame = 0;
				timer = 0;
				movingLeft = false;
				movingRight = false;
			  }
			}
			else if(action == 3)
			{
			  if(level > 1)
			  {
				acting = true;
				state = 6;
				hero.frame = 0;
				timer = 0;
				if(mirrored)
				{
				  movingLeft = true;
				  movingRight = false;
				}
				else
				{
				  movingRight = true;
				  movingLeft = false;
				}
			  }
			  else
			  {
				acting = true;
				state = 0;
				hero.frame = 0;
				timer = 0;
				movingLeft = false;
				movingRight = false;
			  }
			}
			else if(action > 5)
			{
			  if(action == 6)
			  {
				if(level > 1)
				{
				  hero.frame = 0;
				  state = 15;
				  movingLeft = false;
				  movingRight = false;
				}
				else
				{
				  acting = true;
				  state = 3;
				  hero.frame = 0;
				  timer = 0;
				  if(mirrored)
				  {
					movingLeft = true;
					movingRight = false;
				  }
				  else
				  {
					movingRight = true;
					movingLeft = false;
				  }
				}
			  }
			  else if(action <= 8)
			  {
				if(level > 1)
				{
				  hero.frame = 0;
				  state = 15;
				  movingLeft = false;
				  movingRight = false;
				}
				else
				{
				  acting = true;
				  state = 3;
				  hero.frame = 0;
				  timer = 0;
				  if(mirrored)
				  {
					movingLeft = false;
					movingRight = true;
				  }
				  else
				  {
					movingRight = false;
					movingLeft = true;
				  }
				}
			  }
			  else if(action <= 10)
			  {
				if(level == 0)
				{
				  acting = true;
				  state = 2;
				  hero.frame = 0;
				  timer = 0;
				  if(mirrored)
				  {
					// On level 0 this sets state 2 with direction flags opposite to case 4 in the
					// far bands: mirrored sets movingRight here.
					movingRight = true;
					movingLeft = false;
				  }
				  else
				  {
					movingRight = false;
					movingLeft = true;
				  }
				}
				else if(level == 2)
				{
				  hero.frame = 0;
				  state = 17;
				  movingLeft = false;
				  movingRight = false;
				}
				else
				{
				  acting = true;
				  state = 6;
				  hero.frame = 0;
				  timer = 0;
				  if(mirrored)
				  {
					movingLeft = true;
					movingRight = false;
				  }
				  else
				  {
					movingRight = true;
					movingLeft = false;
				  }
				}
			  }
			  else if(action <= 11)
			  {
				hero.frame = 0;
				state = 15;
				movingLeft = false;
				movingRight = false;
			  }
			  else if(action <= 13)
			  {
				hero.frame = 0;
				state = 16;
				// State 16 moves only when rightMode is 0. Otherwise it plays in place with both
				// direction flags cleared.
				if(rightMode == 0)
				{
				  if(mirrored)
				  {
					movingLeft = true;
					movingRight = false;
				  }
				  else
				  {
					movingRight = true;
					movingLeft = false;
				  }
				}
				else
				{
				  movingLeft = false;
				  movingRight = false;
				}
			  }
			  else if(action <= 16)
			  {
				if(level != 0)
				{
				  hero.frame = 0;
				  state = 16;
				  if(rightMode == 0)
				  {
					if(mirrored)
					{
					  movingLeft = true;
					  movingRight = false;
					}
					else
					{
					  movingRight = true;
					  movingLeft = false;
					}
				  }
				  else
				  {
					movingLeft = false;
					movingRight = false;
				  }
				}
				else
				{
				  acting = true;
				  state = 3;
				  hero.frame = 0;
				  timer = 0;
				  if(!mirrored)
				  {
					movingRight = true;
					movingLeft = false;
				  }
				  else
				  {
					movingLeft = true;
					movingRight = false;
				  }
				}
			  }
			  else if(action <= 17)
			  {
				hero.frame = 0;
				state = 17;
				movingLeft = false;
				movingRight = false;
			  }
			  else if(action <= 19)
			  {
				if(level != 0)
				{
				  hero.frame = 0;
				  state = 17;
				  movingLeft = false;
				  movingRight = false;
				}
				else
				{
				  acting = true;
				  state = 3;
				  hero.frame = 0;
				  timer = 0;
				  if(!mirrored)
				  {
					movingRight = true;
					movingLeft = false;
				  }
				  else
				  {
					movingLeft = true;
					movingRight = false;
				  }
				}
			  }
			}
			else
			{
			  acting = true;
			  state = 3;
			  hero.frame = 0;
			  timer = 0;
			  if(!mirrored)
			  {
				movingRight = true;
				movingLeft = false;
			  }
			  else
			  {
				movingLeft = true;
				movingRight = false;
			  }
			}
		  }
		  else
		  {
			action = (random.nextInt() >>> 1) % 20;
			if(action <= 1)
			{
			  acting = true;
			  state = 0;
			  hero.frame = 0;
			  timer = 0;
			  movingLeft = false;
			  movingRight = false;
			}
			else if(action == 2)
			{
			  if(level > 0)
			  {
				hero.frame = 0;
				state = 15;
				movingLeft = false;
				movingRight = false;
			  }
			  else
			  {
				acting = true;
				state = 0;
				hero.frame = 0;
				timer = 0;
				movingLeft = false;
				movingRight = false;
			  }
			}
			else if(action == 3)
			{
			  if(level > 1)
			  {
				acting = true;
				state = 6;
				hero.frame = 0;
				timer = 0;
				if(mirrored)
				{
				  movingLeft = true;
				  movingRight = false;
				}
				else
				{
				  movingRight = true;
				  movingLeft = false;
				}
			  }
			  else
			  {
				acting = true;
				state = 0;
				hero.frame = 0;
				timer = 0;
				movingLeft = false;
				movingRight = false;
			  }
			}
			else if(action == 4)
			{
			  acting = true;
			  state = 3;
			  hero.frame = 0;
			  timer = 0;
			  if(!mirrored)
			  {
				movingRight = true;
				movingLeft = false;
			  }
			  else
			  {
				movingLeft = true;
				movingRight = false;
			  }
			}
			else if(action == 5)
			{
			  if(level > 1)
			  {
				acting = true;
				state = 6;
				hero.frame = 0;
				timer = 0;
				if(mirrored)
				{
				  movingLeft = true;
				  movingRight = false;
				}
				else
				{
				  movingRight = true;
				  movingLeft = false;
				}
			  }
			  else
			  {
				acting = true;
				state = 3;
				hero.frame = 0;
				timer = 0;
				if(!mirrored)
				{
				  movingRight = true;
				  movingLeft = false;
				}
				else
				{
				  movingLeft = true;
				  movingRight = false;
				}
			  }
			}
			else if(action == 6)
			{
			  acting = true;
			  state = 3;
			  hero.frame = 0;
			  timer = 0;
			  if(!mirrored)
			  {
				movingRight = false;
				movingLeft = true;
			  }
			  else
			  {
				movingLeft = false;
				movingRight = true;
			  }
			}
			else if(action == 7)
			{
			  if(level > 1)
			  {
				hero.frame = 0;
				state = 16;
				if(rightMode == 0)
				{
				  if(mirrored)
				  {
					movingLeft = true;
					movingRight = false;
				  }
				  else
				  {
					movingRight = true;
					movingLeft = false;
				  }
				}
				else
				{
				  movingLeft = false;
				  movingRight = false;
				}
			  }
			  else
			  {
				acting = true;
				state = 3;
				hero.frame = 0;
				timer = 0;
				if(!mirrored)
				{
				  movingRight = false;
				  movingLeft = true;
				}
				else
				{
				  movingLeft = false;
				  movingRight = true;
				}
			  }
			}
			else if(action <= 9)
			{
			  acting = true;
			  state = 6;
			  hero.frame = 0;
			  timer = 0;
			  if(mirrored)
			  {
				movingLeft = true;
				movingRight = false;
			  }
			  else
			  {
				movingRight = true;
				movingLeft = false;
			  }
			}
			else if(action <= 10)
			{
			  hero.frame = 0;
			  state = 15;
			  movingLeft = false;
			  movingRight = false;
			}
			else if(action <= 12)
			{
			  if(level != 0)
			  {
				hero.frame = 0;
				state = 15;
				movingLeft = false;
				movingRight = false;
			  }
			  else
			  {
				acting = true;
				state = 3;
				hero.frame = 0;
				timer = 0;
				if(!mirrored)
				{
				  movingRight = true;
				  movingLeft = false;
				}
				else
				{
				  movingLeft = true;
				  movingRight = false;
				}
			  }
			}
			else if(action <= 13)
			{
			  hero.frame = 0;
			  state = 16;
			  if(rightMode == 0)
			  {
				if(mirrored)
				{
				  movingLeft = true;
				  movingRight = false;
				}
				else
				{
				  movingRight = true;
				  movingLeft = false;
				}
			  }
			  else
			  {
				movingLeft = false;
				movingRight = false;
			  }
			}
			else if(action <= 14)
			{
			  if(level != 0)
			  {
				hero.frame = 0;
				state = 16;
				if(rightMode == 0)
				{
				  if(mirrored)
				  {
					movingLeft = true;
					movingRight = false;
				  }
				  else
				  {
					movingRight = true;
					movingLeft = false;
				  }
				}
				else
				{
				  movingLeft = false;
				  movingRight = false;
				}
			  }
			  else
			  {
				acting = true;
				state = 3;
				hero.frame = 0;
				timer = 0;
				if(!mirrored)
				{
				  movingRight = true;
				  movingLeft = false;
				}
				else
				{
				  movingLeft = true;
				  movingRight = false;
				}
			  }
			}
			else if(action == 15)
			{
			  hero.frame = 0;
			  state = 17;
			  movingLeft = false;
			  movingRight = false;
			}
			else if(action == 16)
			{
			  if(level == 0)
			  {
				acting = true;
				state = 0;
				hero.frame = 0;
				timer = 0;
				movingLeft = false;
				movingRight = false;
			  }
			  else
			  {
				hero.frame = 0;
				state = 17;
				movingLeft = false;
				movingRight = false;
			  }
			}
			else if(action <= 18)
			{
			  // Values 17 and 18 choose state 4 and value 19 chooses state 5. These outcomes exist
			  // only in the closest band.
			  hero.frame = 0;
			  state = 4;
			  movingLeft = false;
			  movingRight = false;
			}
			else if(action <= 19)
			{
			  hero.frame = 0;
			  state = 5;
			  movingLeft = false;
			  movingRight = false;
			}
		  }
	  }
	  else if(state == 0 && acting)
	  {
		timer++;
		// An idle pause lasts 7 ticks on level 0 and 5 ticks on other levels. After that acting
		// clears while state stays 0, so the next call picks a new action.
		if(!(timer > (level == 0 ? 6 : 4)))
		  return;
		acting = false;
		timer = 0;
	  }
	  else if(state == 1)
	  {
		// State 1 lasts 5 ticks whatever the level, then returns to idle.
		timer++;
		if(!(timer > 4))
		  return;
		state = 0;
		hero.frame = 0;
		acting = false;
		timer = 0;
	  }
	  else if(state == 3 && acting)
	  {
		timer++;
		// A walk lasts 7 ticks on level 0 and 5 ticks on other levels, then drops back to idle
		// with the frame reset.
		if(!(timer > (level == 0 ? 6 : 4)))
		  return;
		state = 0;
		hero.frame = 0;
		acting = false;
		timer = 0;
	  }
	  else if(state == 11)
	  {
		timer++;
		// This ends only when timer has passed 5 and mode is exactly 0. Until then timer keeps
		// counting, so the state ends on the first later tick where mode is 0.
		if(timer > 5 && mode == 0 && (mode == 0 || mode == 1 || mode == 3 || mode == 11 || mode == 12 || mode == 23))
		{
		  state = 0;
		  hero.frame = 0;
		  acting = false;
		  timer = 0;
		}
	  }
	  else if(state == 12)
	  {
		timer++;
		// This ends once timer passes 6 and mode is one of the listed values. If mode is not in
		// that set, timer keeps growing and the state stays at 12.
		if(timer > 6 && (mode == 0 || mode == 1 || mode == 3 || mode == 11 || mode == 12 || mode == 23))
		{
		  state = 0;
		  hero.frame = 0;
		  acting = false;
		  timer = 0;
		}
	  }
	}

    // Chooses the next action from the distance and a random roll while idle,
    // otherwise advances the timer of the action in progress.
    private void chooseActionAlt() {
        // A new Random is created on every call.
        Random rnd = new Random();
        // Only a character in state 0, 3 or 23 with acting and animating both false rolls a new
        // action; otherwise the call goes to the timer branches below. The distance bands are
        // checked widest first: more than 120, more than 80, more than 40, then 40 or less.
        if ((state == 0 || state == 3 || state == 23) && !acting && !animating) {
            if (Math.abs(leftX - playerX) > 120) {
                // The unsigned shift clears the sign bit, so the roll is never negative and the
                // remainder is always 0 to 19. The default branches below are therefore never
                // taken.
                action = (rnd.nextInt() >>> 1) % 20;
                // Odds in this band are 2 in 20 stand, 4 in 20 walk (two each way), 1 in 20 state
                // 2, 9 in 20 rest in state 23 and 4 in 20 try a state 15 special.
                switch (action) {
                    case 0:
                    case 1:
                        acting = true;
                        state = 0;
                        hero.frame = 0;
                        timer = 0;
                        movingLeft = false;
                        movingRight = false;
                        return;
                    case 2:
                    case 3:
                        acting = true;
                        state = 3;
                        hero.frame = 0;
                        timer = 0;
                        // mirrored swaps direction. Cases 2 and 3 set movingLeft when mirrored and
                        // movingRight otherwise, and cases 4 and 5 do the opposite. State 2 and
                        // state 6 always move the same way as cases 4 and 5.
                        if (mirrored) {
                            movingLeft = true;
                            movingRight = false;
                            return;
                        }
                        movingRight = true;
                        movingLeft = false;
                        return;
                    case 4:
                    case 5:
                        acting = true;
                        state = 3;
                        hero.frame = 0;
                        timer = 0;
                        if (mirrored) {
                            movingLeft = false;
                            movingRight = true;
                            return;
                        }
                        movingRight = false;
                        movingLeft = true;
                        return;
                    case 6:
                        acting = true;
                        state = 2;
                        hero.frame = 0;
                        timer = 0;
                        if (mirrored) {
                            movingLeft = false;
                            movingRight = true;
                            return;
                        }
                        movingRight = false;
                        movingLeft = true;
                        return;
                    case 7:
                    case 8:
                    case 9:
                    case 10:
                    case 11:
                    case 12:
                    case 13:
                    case 14:
                    case 15:
                        acting = true;
                        state = 23;
                        hero.frame = 0;
                        timer = 0;
                        movingLeft = false;
                        movingRight = false;
                        return;
                    case 16:
                    case 17:
                    case 18:
                    case 19:
                        if (rightMode == 3) {
                            // thresholds row 1 belongs to rightMode 3 and row 0 to rightMode 1.
                            // Column 0 gates state 15, column 1 gates state 16 and column 2 gates
                            // state 17. The same row and column are passed to spendPower, so the
                            // two indices always match. thresholds needs at least two rows of
                            // three entries.
                            if (!keyA && !keyB && keyCode > thresholds[1][0]) {
                                hero.frame = 0;
                                // The specials set state and frame but neither acting nor timer.
                                // This method has no timer branch for states 15, 16 and 17, so it
                                // never returns them to state 0 itself. State 15 also leaves
                                // movingLeft and movingRight as they were.
                                state = 15;
                                spendPower(1, 0, false);
                                if (mirrored) {
                                    pendingX = playerX;
                                    // keyA and keyB are both false on entry, and exactly one is
                                    // set here, chosen by mirrored. While either stays set, no
                                    // further state 15 can start in rightMode 3. On the other side
                                    // pendingX starts 32 to the left of playerX.
                                    keyA = true;
                                    keyB = false;
                                } else {
                                    pendingX = playerX - 32;
                                    keyB = true;
                                    keyA = false;
                                }
                            }
                        } else if (rightMode == 1 && !armed && keyCode > thresholds[0][0]) {
                            hero.frame = 0;
                            state = 15;
                            spendPower(0, 0, false);
                            // armed blocks another state 15 in rightMode 1, and this method never
                            // clears it. beamX starts at playerX or 20 to the left of it,
                            // following beamFacingRight.
                            armed = true;
                            beamFacingRight = mirrored;
                            if (beamFacingRight) {
                                beamX = playerX;
                            } else {
                                beamX = playerX - 20;
                            }
                        }
                        // This check runs after a special has been tried. If the special fired,
                        // state is now 15, so the test fails and the special stands. If none fired
                        // and keyCode is under 10, the character drops into an acting state 23 to
                        // build keyCode back up. If the call started in state 23, a failed special
                        // leaves it in state 23 with acting false, so the next call rolls again.
                        if (keyCode < 10 && (state == 0 || state == 3)) {
                            acting = true;
                            state = 23;
                            hero.frame = 0;
                            timer = 0;
                            movingLeft = false;
                            movingRight = false;
                            // This break leaves the switch and lands on the return after it, so it
                            // behaves the same as the return statements in the other cases.
                            break;
                        }
                        return;
                    default:
                        break;
                }
                return;
            }
            // This band has the same shape as the one above, except that cases 7 to 10 depend on
            // level.
            if (Math.abs(leftX - playerX) > 80) {
                action = (rnd.nextInt() >>> 1) % 20;
                switch (action) {
                    case 0:
                    case 1:
                        acting = true;
                        state = 0;
                        hero.frame = 0;
                        timer = 0;
                        movingLeft = false;
                        movingRight = false;
                        return;
                    case 2:
                    case 3:
                        acting = true;
                        state = 3;
                        hero.frame = 0;
                        timer = 0;
                        if (mirrored) {
                            movingLeft = true;
                            movingRight = false;
                            return;
                        }
                        movingRight = true;
                        movingLeft = false;
                        return;
                    case 4:
                    case 5:
                        acting = true;
                        state = 3;
                        hero.frame = 0;
                        timer = 0;
                        if (mirrored) {
                            movingLeft = false;
                            movingRight = true;
                            return;
                        }
                        movingRight = false;
                        movingLeft = true;
                        return;
                    case 6:
                        acting = true;
                        state = 2;
                        hero.frame = 0;
                        timer = 0;
                        if (mirrored) {
                            movingLeft = false;
                            movingRight = true;
                            return;
                        }
                        movingRight = false;
                        movingLeft = true;
                        return;
                    case 7:
                    case 8:
                        // Here level 2 and above turn cases 7 and 8 into state 6 and cases 9 and
                        // 10 into a state 15 attempt. On levels 0 and 1 both fall back to resting
                        // in state 23.
                        if (level > 1) {
                            acting = true;
                            state = 6;
                            hero.frame = 0;
                            timer = 0;
                            if (mirrored) {
                                movingLeft = false;
                                movingRight = true;
                                return;
                            }
                            movingRight = false;
                            movingLeft = true;
                            return;
                        }
                        acting = true;
                        state = 23;
                        hero.frame = 0;
                        timer = 0;
                        movingLeft = false;
                        movingRight = false;
                        return;
                    case 9:
                    case 10:
                        if (level > 1) {
                            if (rightMode == 3) {
                                if (!keyA && !keyB && keyCode > thresholds[1][0]) {
                                    hero.frame = 0;
                                    state = 15;
                                    spendPower(1, 0, false);
                                    if (mirrored) {
                                        pendingX = playerX;
                                        keyA = true;
                                        keyB = false;
                                    } else {
                                        pendingX = playerX - 32;
                                        keyB = true;
                                        keyA = false;
                                    }
                                }
                            } else if (rightMode == 1 && !armed && keyCode > thresholds[0][0]) {
                                hero.frame = 0;
                                state = 15;
                                spendPower(0, 0, false);
                                armed = true;
                                beamFacingRight = mirrored;
                                if (beamFacingRight) {
                                    beamX = playerX;
                                } else {
                                    beamX = playerX - 20;
                                }
                            }
                            if (keyCode < 10 && (state == 0 || state == 3)) {
                                acting = true;
                                state = 23;
                                hero.frame = 0;
                                timer = 0;
                                movingLeft = false;
                                movingRight = false;
                                return;
                            }
                            return;
                        }
                        acting = true;
                        state = 23;
                        hero.frame = 0;
                        timer = 0;
                        movingLeft = false;
                        movingRight = false;
                        return;
                    case 11:
                    case 12:
                    case 13:
                    case 14:
                    case 15:
                        acting = true;
                        state = 23;
                        hero.frame = 0;
                        timer = 0;
                        movingLeft = false;
                        movingRight = false;
                        return;
                    case 16:
                    case 17:
                    case 18:
                    case 19:
                        if (rightMode == 3) {
                            if (!keyA && !keyB && keyCode > thresholds[1][0]) {
                                hero.frame = 0;
                                state = 15;
                                spendPower(1, 0, false);
                                if (mirrored) {
                                    pendingX = playerX;
                                    keyA = true;
                                    keyB = false;
                                } else {
                                    pendingX = playerX - 32;
                                    keyB = true;
                                    keyA = false;
                                }
                            }
                        } else if (rightMode == 1 && !armed && keyCode > thresholds[0][0]) {
                            hero.frame = 0;
                            state = 15;
                            spendPower(0, 0, false);
                            armed = true;
                            beamFacingRight = mirrored;
                            if (beamFacingRight) {
                                beamX = playerX;
                            } else {
                                beamX = playerX - 20;
                            }
                        }
                        if (keyCode < 10 && (state == 0 || state == 3)) {
                            acting = true;
                            state = 23;
                            hero.frame = 0;
                            timer = 0;
                            movingLeft = false;
                            movingRight = false;
                            break;
                        }
                        return;
                    default:
                        break;
                }
                return;
            }
            // This band is the first to offer the column 1 and 2 specials, states 16 and 17.
            if (Math.abs(leftX - playerX) > 40) {
                action = (rnd.nextInt() >>> 1) % 20;
                switch (action) {
                    case 0:
                    case 1:
                        if (level > 1) {
                            // Cases 0 and 1 try state 16 only above level 1; lower levels just
                            // stand.
                            if (rightMode == 1 && keyCode > thresholds[0][1] || rightMode == 3 && keyCode > thresholds[1][1]) {
                                hero.frame = 0;
                                state = 16;
                                movingLeft = false;
                                movingRight = false;
                                if (rightMode == 1) {
                                    spendPower(0, 1, false);
                                } else if (rightMode == 3) {
                                    spendPower(1, 1, false);
                                }
                            }
                            if (keyCode < 10 && (state == 0 || state == 3)) {
                                acting = true;
                                state = 23;
                                hero.frame = 0;
                                timer = 0;
                                movingLeft = false;
                                movingRight = false;
                                return;
                            }
                            return;
                        }
                        acting = true;
                        state = 0;
                        hero.frame = 0;
                        timer = 0;
                        movingLeft = false;
                        movingRight = false;
                        return;
                    case 2:
                    case 3:
                    case 4:
                        acting = true;
                        state = 0;
                        hero.frame = 0;
                        timer = 0;
                        movingLeft = false;
                        movingRight = false;
                        return;
                    case 5:
                        acting = true;
                        state = 3;
                        hero.frame = 0;
                        timer = 0;
                        if (mirrored) {
                            movingLeft = true;
                            movingRight = false;
                            return;
                        }
                        movingRight = true;
                        movingLeft = false;
                        return;
                    case 6:
                    case 7:
                        acting = true;
                        state = 3;
                        hero.frame = 0;
                        timer = 0;
                        if (mirrored) {
                            movingLeft = false;
                            movingRight = true;
                            return;
                        }
                        movingRight = false;
                        movingLeft = true;
                        return;
                    case 8:
                    case 9:
                    case 10:
                        acting = true;
                        state = 6;
                        hero.frame = 0;
                        timer = 0;
                        if (mirrored) {
                            movingLeft = false;
                            movingRight = true;
                            return;
                        }
                        movingRight = false;
                        movingLeft = true;
                        return;
                    case 11:
                    case 12:
                    case 13:
                        if (rightMode == 3) {
                            if (!keyA && !keyB && keyCode > thresholds[1][0]) {
                                hero.frame = 0;
                                state = 15;
                                spendPower(1, 0, false);
                                if (mirrored) {
                                    pendingX = playerX;
                                    keyA = true;
                                    keyB = false;
                                } else {
                                    pendingX = playerX - 32;
                                    keyB = true;
                                    keyA = false;
                                }
                            }
                        } else if (rightMode == 1 && !armed && keyCode > thresholds[0][0]) {
                            hero.frame = 0;
                            state = 15;
                            spendPower(0, 0, false);
                            armed = true;
                            beamFacingRight = mirrored;
                            if (beamFacingRight) {
                                beamX = playerX;
                            } else {
                                beamX = playerX - 20;
                            }
                        }
                        if (keyCode < 10 && (state == 0 || state == 3)) {
                            acting = true;
                            state = 23;
                            hero.frame = 0;
                            timer = 0;
                            movingLeft = false;
                            movingRight = false;
                            return;
                        }
                        return;
                    case 14:
                    case 15:
                        if (rightMode == 1 && keyCode > thresholds[0][1] || rightMode == 3 && keyCode > thresholds[1][1]) {
                            hero.frame = 0;
                            state = 16;
                            movingLeft = false;
                            movingRight = false;
                            if (rightMode == 1) {
                                spendPower(0, 1, false);
                            } else if (rightMode == 3) {
                                spendPower(1, 1, false);
                            }
                        }
                        if (keyCode < 10 && (state == 0 || state == 3)) {
                            acting = true;
                            state = 23;
                            hero.frame = 0;
                            timer = 0;
                            movingLeft = false;
                            movingRight = false;
                            return;
                        }
                        return;
                    case 16:
                        // On level 0, cases 16 and 19 become a walk instead of a special. Level 0
                        // still reaches specials here through cases 11 to 15, 17 and 18.
                        if (level == 0) {
                            acting = true;
                            state = 3;
                            hero.frame = 0;
                            timer = 0;
                            if (mirrored) {
                                movingLeft = true;
                                movingRight = false;
                                return;
                            }
                            movingRight = true;
                            movingLeft = false;
                            return;
                        }
                        if (rightMode == 1 && keyCode > thresholds[0][1] || rightMode == 3 && keyCode > thresholds[1][1]) {
                            hero.frame = 0;
                            state = 16;
                            movingLeft = false;
                            movingRight = false;
                            if (rightMode == 1) {
                                spendPower(0, 1, false);
                            } else if (rightMode == 3) {
                                spendPower(1, 1, false);
                            }
                        }
                        if (keyCode < 10 && (state == 0 || state == 3)) {
                            acting = true;
                            state = 23;
                            hero.frame = 0;
                            timer = 0;
                            movingLeft = false;
                            movingRight = false;
                            return;
                        }
                        return;
                    case 17:
                    case 18:
                        if (rightMode == 1 && keyCode > thresholds[0][2] || rightMode == 3 && keyCode > thresholds[1][2]) {
                            hero.frame = 0;
                            state = 17;
                            movingLeft = false;
                            movingRight = false;
                            if (rightMode == 1) {
                                spendPower(0, 2, false);
                            } else if (rightMode == 3) {
                                spendPower(1, 2, false);
                            }
                        }
                        if (keyCode < 10 && (state == 0 || state == 3)) {
                            acting = true;
                            state = 23;
                            hero.frame = 0;
                            timer = 0;
                            movingLeft = false;
                            movingRight = false;
                            return;
                        }
                        return;
                    case 19:
                        if (level == 0) {
                            acting = true;
                            state = 3;
                            hero.frame = 0;
                            timer = 0;
                            if (mirrored) {
                                movingLeft = true;
                                movingRight = false;
                                return;
                            }
                            movingRight = true;
                            movingLeft = false;
                            return;
                        }
                        if (rightMode == 1 && keyCode > thresholds[0][2] || rightMode == 3 && keyCode > thresholds[1][2]) {
                            hero.frame = 0;
                            state = 17;
                            movingLeft = false;
                            movingRight = false;
                            if (rightMode == 1) {
                                spendPower(0, 2, false);
                            } else if (rightMode == 3) {
                                spendPower(1, 2, false);
                            }
                        }
                        if (keyCode < 10 && (state == 0 || state == 3)) {
                            acting = true;
                            state = 23;
                            hero.frame = 0;
                            timer = 0;
                            movingLeft = false;
                            movingRight = false;
                            break;
                        }
                        return;
                    default:
                        break;
                }
                return;
            }
            // Within 40 the odds lean towards standing and specials. Level 0 stands on cases 12
            // and 13 and moves into state 2 on cases 18 and 19 instead of trying a special.
            action = (rnd.nextInt() >>> 1) % 20;
            switch (action) {
                case 0:
                case 1:
                case 2:
                case 3:
                    acting = true;
                    state = 0;
                    hero.frame = 0;
                    timer = 0;
                    movingLeft = false;
                    movingRight = false;
                    return;
                case 4:
                case 5:
                    // The test is level == 2 exactly, unlike the level > 1 tests in the wider
                    // bands, so levels 0, 1 and any level above 2 stand still here.
                    if (level == 2) {
                        if (rightMode == 1 && keyCode > thresholds[0][1] || rightMode == 3 && keyCode > thresholds[1][1]) {
                            hero.frame = 0;
                            state = 16;
                            movingLeft = false;
                            movingRight = false;
                            if (rightMode == 1) {
                                spendPower(0, 1, false);
                            } else if (rightMode == 3) {
                                spendPower(1, 1, false);
                            }
                        }
                        if (keyCode < 10 && (state == 0 || state == 3)) {
                            acting = true;
                            state = 23;
                            hero.frame = 0;
                            timer = 0;
                            movingLeft = false;
                            movingRight = false;
                            return;
                        }
                        return;
                    }
                    acting = true;
                    state = 0;
                    hero.frame = 0;
                    timer = 0;
                    movingLeft = false;
                    movingRight = false;
                    return;
                case 6:
                    acting = true;
                    state = 3;
                    hero.frame = 0;
                    timer = 0;
                    if (mirrored) {
                        movingLeft = true;
                        movingRight = false;
                        return;
                    }
                    movingRight = true;
                    movingLeft = false;
                    return;
                case 7:
                case 8:
                    acting = true;
                    state = 3;
                    hero.frame = 0;
                    timer = 0;
                    if (mirrored) {
                        movingLeft = false;
                        movingRight = true;
                        return;
                    }
                    movingRight = false;
                    movingLeft = true;
                    return;
                case 9:
                case 10:
                case 11:
                    acting = true;
                    state = 2;
                    hero.frame = 0;
                    timer = 0;
                    if (mirrored) {
                        movingLeft = false;
                        movingRight = true;
                        return;
                    }
                    movingRight = false;
                    movingLeft = true;
                    return;
                case 12:
                case 13:
                    if (level == 0) {
                        acting = true;
                        state = 0;
                        hero.frame = 0;
                        timer = 0;
                        movingLeft = false;
                        movingRight = false;
                        return;
                    }
                    if (rightMode == 3) {
                        if (!keyA && !keyB && keyCode > thresholds[1][0]) {
                            hero.frame = 0;
                            state = 15;
                            spendPower(1, 0, false);
                            if (mirrored) {
                                pendingX = playerX;
                                keyA = true;
                                keyB = false;
                            } else {
                                pendingX = playerX - 32;
                                keyB = true;
                                keyA = false;
                            }
                        }
                    } else if (rightMode == 1 && !armed && keyCode > thresholds[0][0]) {
                        hero.frame = 0;
                        state = 15;
                        spendPower(0, 0, false);
                        armed = true;
                        beamFacingRight = mirrored;
                        if (beamFacingRight) {
                            beamX = playerX;
                        } else {
                            beamX = playerX - 20;
                        }
                    }
                    if (keyCode < 10 && (state == 0 || state == 3)) {
                        acting = true;
                        state = 23;
                        hero.frame = 0;
                        timer = 0;
                        movingLeft = false;
                        movingRight = false;
                        return;
                    }
                    return;
                case 14:
                case 15:
                    if (rightMode == 1 && keyCode > thresholds[0][1] || rightMode == 3 && keyCode > thresholds[1][1]) {
                        hero.frame = 0;
                        state = 16;
                        movingLeft = false;
                        movingRight = false;
                        if (rightMode == 1) {
                            spendPower(0, 1, false);
                        } else if (rightMode == 3) {
                            spendPower(1, 1, false);
                        }
                    }
                    if (keyCode < 10 && (state == 0 || state == 3)) {
                        acting = true;
                        state = 23;
                        hero.frame = 0;
                        timer = 0;
                        movingLeft = false;
                        movingRight = false;
                        return;
                    }
                    return;
                case 16:
                case 17:
                    if (rightMode == 1 && keyCode > thresholds[0][2] || rightMode == 3 && keyCode > thresholds[1][2]) {
                        hero.frame = 0;
                        state = 17;
                        movingLeft = false;
                        movingRight = false;
                        if (rightMode == 1) {
                            spendPower(0, 2, false);
                        } else if (rightMode == 3) {
                            spendPower(1, 2, false);
                        }
                    }
                    if (keyCode < 10 && (state == 0 || state == 3)) {
                        acting = true;
                        state = 23;
                        hero.frame = 0;
                        timer = 0;
                        movingLeft = false;
                        movingRight = false;
                        return;
                    }
                    return;
                case 18:
                case 19:
                    if (level == 0) {
                        acting = true;
                        state = 2;
                        hero.frame = 0;
                        timer = 0;
                        if (mirrored) {
                            movingLeft = false;
                            movingRight = true;
                            return;
                        }
                        movingRight = false;
                        movingLeft = true;
                        return;
                    }
                    if (rightMode == 1 && keyCode > thresholds[0][2] || rightMode == 3 && keyCode > thresholds[1][2]) {
                        hero.frame = 0;
                        state = 17;
                        movingLeft = false;
                        movingRight = false;
                        if (rightMode == 1) {
                            spendPower(0, 2, false);
                        } else if (rightMode == 3) {
                            spendPower(1, 2, false);
                        }
                    }
                    if (keyCode < 10 && (state == 0 || state == 3)) {
                        acting = true;
                        state = 23;
                        hero.frame = 0;
                        timer = 0;
                        movingLeft = false;
                        movingRight = false;
                        break;
                    }
                    return;
                default:
                    break;
            }
            return;
        }
        if (state == 0 && acting) {
            timer++;
            // Standing lasts longer on level 0. The action ends once timer passes 6, after 7
            // ticks, instead of after 5 ticks on other levels.
            if (timer > (level == 0 ? 6 : 4)) {
                // Standing ends by clearing acting only; state stays 0, so the next call rolls
                // again.
                acting = false;
                timer = 0;
                return;
            }
        } else if (state == 1) {
            // State 1 counts whether or not acting is set, and returns to state 0 after 5 ticks.
            timer++;
            if (timer > 4) {
                state = 0;
                hero.frame = 0;
                acting = false;
                timer = 0;
                return;
            }
        } else if (state == 3 && acting) {
            timer++;
            // Walks use the same 7 or 5 tick limit as standing. The walk returns to state 0 with
            // frame 0 and acting cleared, while movingLeft and movingRight keep their values here.
            if (timer > (level == 0 ? 6 : 4)) {
                state = 0;
                hero.frame = 0;
                acting = false;
                timer = 0;
                return;
            }
        } else if (state == 11) {
            timer++;
            // States 11 and 12 end only when timer has passed its limit and mode is one of the
            // listed values. With any other mode the timer keeps counting and the state holds,
            // ending on the first tick where mode matches.
            if (timer > 5 && (mode == 0 || mode == 1 || mode == 3 || mode == 11 || mode == 12 || mode == 23)) {
                state = 0;
                hero.frame = 0;
                acting = false;
                timer = 0;
                return;
            }
        } else if (state == 12) {
            timer++;
            if (timer > 6 && (mode == 0 || mode == 1 || mode == 3 || mode == 11 || mode == 12 || mode == 23)) {
                state = 0;
                hero.frame = 0;
                acting = false;
                timer = 0;
                return;
            }
        } else if (state == 23 && acting) {
            // Each tick of an acting state 23 adds 2 to keyCode, so a full five-tick rest adds 10.
            // This is the only place in this method that raises keyCode, and every special below
            // is measured against it.
            keyCode += 2;
            // The cap is checked after adding, so finished is set only when the step overshoots.
            // From 66, keyCode lands on exactly 68 and finished is left unchanged. From 67 it
            // reaches 69, is clamped to 68 and finished becomes true.
            if (keyCode > 68) {
                keyCode = 68;
                finished = true;
            }
            timer++;
            // The rest lasts 5 ticks whether or not keyCode has reached the cap.
            if (timer > 4) {
                state = 0;
                hero.frame = 0;
                acting = false;
                timer = 0;
            }
        }
    }

    // Sets the reach of each side's current move from its character and move.
    private void applyHitWindows() {
        // A move not listed here leaves attackRange at its previous value, as does a leftMode
        // outside 0..3. The left and right tables hold the same numbers, so equal character and
        // move give equal reach.
        switch (leftMode) {
            case 0:
                switch (mode) {
                    case 4:
                        attackRange = 40;
                        break;
                    case 5:
                        attackRange = 45;
                        break;
                    case 6:
                        attackRange = 40;
                        break;
                    case 15:
                        attackRange = 55;
                        break;
                    case 16:
                        attackRange = 40;
                        break;
                    case 17:
                        attackRange = 88;
                        break;
                    case 20:
                        attackRange = 40;
                        break;
                    case 21:
                        attackRange = 40;
                        break;
                }
                break;
            case 1:
                switch (mode) {
                    case 4:
                        attackRange = 40;
                        break;
                    case 5:
                        attackRange = 40;
                        break;
                    case 6:
                        attackRange = 30;
                        break;
                    case 15:
                        attackRange = 60;
                        break;
                    case 16:
                        attackRange = 40;
                        break;
                    case 17:
                        attackRange = 70;
                        break;
                    case 20:
                        attackRange = 30;
                        break;
                    case 21:
                        attackRange = 30;
                        break;
                }
                break;
            case 2:
                switch (mode) {
                    case 4:
                        attackRange = 60;
                        break;
                    case 5:
                        attackRange = 60;
                        break;
                    case 6:
                        attackRange = 40;
                        break;
                    case 15:
                        attackRange = 70;
                        break;
                    case 16:
                        attackRange = 65;
                        break;
                    case 17:
                        attackRange = 80;
                        break;
                    case 20:
                        attackRange = 40;
                        break;
                    case 21:
                        attackRange = 40;
                        break;
                }
                break;
            case 3:
                switch (mode) {
                    case 4:
                        attackRange = 60;
                        break;
                    case 5:
                        attackRange = 60;
                        break;
                    case 6:
                        attackRange = 40;
                        break;
                    case 15:
                        attackRange = 70;
                        break;
                    case 16:
                        attackRange = 85;
                        break;
                    case 17:
                        attackRange = 50;
                        break;
                    case 20:
                        attackRange = 40;
                        break;
                    case 21:
                        attackRange = 40;
                        break;
                }
                break;
        }

        // bonus is the right side's reach, and it is the distance limit resolveRightAttack3
        // tests against.
        switch (rightMode) {
            case 0:
                switch (state) {
                    case 4:
                        bonus = 40;
                        break;
                    case 5:
                        bonus = 45;
                        break;
                    case 6:
                        bonus = 40;
                        break;
                    case 15:
                        bonus = 55;
                        break;
                    case 16:
                        bonus = 40;
                        break;
                    case 17:
                        bonus = 88;
                        break;
                    case 20:
                        bonus = 40;
                        break;
                    case 21:
                        bonus = 40;
                        break;
                }
                break;
            case 1:
                switch (state) {
                    case 4:
                        bonus = 40;
                        break;
                    case 5:
                        bonus = 40;
                        break;
                    case 6:
                        bonus = 30;
                        break;
                    case 15:
                        bonus = 60;
                        break;
                    case 16:
                        bonus = 40;
                        break;
                    case 17:
                        bonus = 70;
                        break;
                    case 20:
                        bonus = 30;
                        break;
                    case 21:
                        bonus = 30;
                        break;
                }
                break;
            case 2:
                switch (state) {
                    case 4:
                        bonus = 60;
                        break;
                    case 5:
                        bonus = 60;
                        break;
                    case 6:
                        bonus = 40;
                        break;
                    case 15:
                        bonus = 70;
                        break;
                    case 16:
                        bonus = 65;
                        break;
                    case 17:
                        bonus = 80;
                        break;
                    case 20:
                        bonus = 40;
                        break;
                    case 21:
                        bonus = 40;
                        break;
                }
                break;
            case 3:
                switch (state) {
                    case 4:
                        bonus = 60;
                        break;
                    case 5:
                        bonus = 60;
                        break;
                    case 6:
                        bonus = 40;
                        break;
                    case 15:
                        bonus = 70;
                        break;
                    case 16:
                        bonus = 85;
                        break;
                    case 17:
                        bonus = 50;
                        break;
                    case 20:
                        bonus = 40;
                        break;
                    case 21:
                        bonus = 40;
                        break;
                }
                break;
        }
    }

    /**
     * Deals grid[row][col] to one side. With left true the left side is hit (bounceCount,
     * balance); with false the right side is hit (p2Energy, keyCode). Damage is skipped while
     * animating, but the knockout checks below still run.
     */
    private void applyHit(int row, int col, boolean left) {
        if (!animating) {
            if (left) {
                bounceCount -= grid[row][col];
                lastMove = grid[row][col];
                leftHitFlag = true;
                // Only leftMode 0 and 2 build balance, at twice the damage taken. For example, 60
                // plus a hit of 5 gives 70, which is clamped to 68, and leftComboFlag is set
                // whenever the cap is reached.
                if (leftMode == 0 || leftMode == 2) {
                    balance += grid[row][col] * 2;
                    if (balance >= 68) {
                        balance = 68;
                        leftComboFlag = true;
                    }
                }
            } else {
                p2Energy -= grid[row][col];
                lastDir = grid[row][col];
                p2Attacking = true;
                // Same rule for the right side: rightMode 0 and 2 build keyCode up to 68 and then
                // set finished.
                if (rightMode == 0 || rightMode == 2) {
                    keyCode += grid[row][col] * 2;
                    if (keyCode >= 68) {
                        keyCode = 68;
                        finished = true;
                    }
                }
            }
        }

        // The active flag makes this knockout handling run once; later calls with bounceCount
        // still at or below 0 skip it. It clamps the value to 0, sets screenState to 5, puts the
        // left side in mode 26 from frame 0, and clears the shared round fields.
        if (bounceCount <= 0 && !active) {
            bounceCount = 0;
            screenState = 5;
            active = true;
            mode = 26;
            leftSprite.frame = 0;
            guardTimer = 0;
            bonusTaken = false;
            battleOver = false;
            dialogCount = 0;
            armed = false;
            cleared = false;
            leftActive = false;
            rightActive = false;
            blockPos = 0;
            keyA = false;
            keyB = false;
            pendingX = 0;
        }

        // Mirror of the block above for the right side. Both blocks can fire in the same call, and
        // each resets the same shared fields.
        if (p2Energy <= 0 && !active2) {
            p2Energy = 0;
            screenState = 5;
            active2 = true;
            state = 26;
            hero.frame = 0;
            guardTimer = 0;
            bonusTaken = false;
            battleOver = false;
            dialogCount = 0;
            armed = false;
            cleared = false;
            leftActive = false;
            rightActive = false;
            blockPos = 0;
            keyA = false;
            keyB = false;
            pendingX = 0;
        }
    }

    /**
     * Takes thresholds[row][col] off balance (left) or keyCode (right), floored at 0. For example,
     * a balance of 10 minus 15 leaves 0. Together with the cap in applyHit, this keeps both values
     * within 0..68.
     */
    private void spendPower(int row, int col, boolean left) {
        if (left) {
            balance -= thresholds[row][col];
            if (balance < 0) {
                balance = 0;
            }
        } else {
            keyCode -= thresholds[row][col];
            if (keyCode < 0) {
                keyCode = 0;
            }
        }
    }

    /**
     * Order matters: applyHitWindows refreshes attackRange and bonus before either side's contact
     * code reads them. Each update then re-pins the opposite side at 26 if that side is knocked
     * out.
     */
    private void resolveContacts() {
        applyHitWindows();
        resolveLeftAttack();
        resolveRightAttack();
    }

    private void resolveLeftAttack() {
        switch (leftMode) {
            case 0:
                resolveLeftAttack0();
                break;
            case 1:
                resolveLeftAttack1();
                break;
            case 2:
                resolveLeftAttack2();
                break;
            case 3:
                resolveLeftAttack3();
                break;
        }

        // Holds the right side in state 26 from frame 0 once active2 is set, so nothing run above
        // can move it out of the knockout.
        if (active2 && state != 26) {
            state = 26;
            hero.frame = 0;
        }
    }

    private void resolveRightAttack() {
        switch (rightMode) {
            case 0:
                resolveRightAttack0();
                break;
            case 1:
                resolveRightAttack1();
                break;
            case 2:
                resolveRightAttack2();
                break;
            case 3:
                resolveRightAttack3();
                break;
        }

        // Same for the left side. A contact from resolveRightAttack3, which sets mode to 7, 10
        // or 13, is overwritten while active is set.
        if (active && mode != 26) {
            mode = 26;
            leftSprite.frame = 0;
        }
    }

    /**
     * Contact rules for the right side when rightMode is 3. They are keyed on its move in state
     * and its animation step in hero.frame. Damage always goes to the left side through
     * applyHit(..., true).
     */
    private void resolveRightAttack3() {
        // Contact is tested only while the right side faces the left side: the left side must be
        // at a lower x when not mirrored, and at a higher x when mirrored. Equal x never passes.
        if ((leftX < playerX && !mirrored) || (leftX > playerX && mirrored)) {
            switch (state) {
                case 4:
                    // hero.frame 1 is the only frame of this move that can connect. A left side in
                    // mode 11 or 12 turns the contact into a block with no damage.
                    if (Math.abs(leftX - playerX) < bonus && hero.frame == 1) {
                        if (mode == 11 || mode == 12) {
                            if (!dodgePending) {
                                dodgePending = true;
                                comboLeft = 0;
                                animIndex = 0;
                            }
                            // playerX moves by moveStep only when the left side sits exactly at
                            // leftX 204 or 16 with the matching lastKey. It goes down at 204 and
                            // up at 16.
                            if (lastKey == -104 && leftX == 204) {
                                playerX -= moveStep;
                            }
                            if (lastKey == -8 && leftX == 16) {
                                playerX += moveStep;
                            }
                            // movingLeft2 and movingRight2 are always set as an opposite pair,
                            // chosen by mirrored, so exactly one of them is true after any
                            // contact.
                            if (!mirrored) {
                                movingLeft2 = true;
                                movingRight2 = false;
                            } else {
                                movingRight2 = true;
                                movingLeft2 = false;
                            }
                        } else {
                            leftSprite.frame = 0;
                            mode = 7;
                            applyHit(3, 0, true);
                            // hitPending, like dodgePending, is armed only once. Repeated contact
                            // while it is set does not reset hitCounter or animIndex.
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
                    }
                    break;
                case 5:
                    if (Math.abs(leftX - playerX) < bonus && hero.frame == 1) {
                        // Only mode 12 blocks this move; a left side in mode 11 is hit.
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
                        } else {
                            // Mode 13 marks the left side as already hit by this move, so applyHit
                            // runs once rather than on every frame the range test passes.
                            if (mode != 13) {
                                leftSprite.frame = 0;
                                mode = 13;
                                applyHit(3, 0, true);
                                if (!hitPending) {
                                    hitPending = true;
                                    hitCounter = 0;
                                    animIndex = 1;
                                }
                            }
                            // Unlike the other moves, this one sets movingRight or movingLeft near
                            // the edges instead of shifting playerX. That happens with leftX at
                            // 166 or more and lastKey at most -172, or with leftX at 14 or less
                            // and lastKey at least -8.
                            if (lastKey <= -172 && leftX >= 166) {
                                movingRight = true;
                            }
                            if (lastKey >= -8 && leftX <= 14) {
                                movingLeft = true;
                            }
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
                case 6:
                case 20:
                case 21:
                    if (Math.abs(leftX - playerX) < bonus && (hero.frame == 3 || hero.frame == 4 || hero.frame == 5)) {
                        if (mode == 11 || mode == 12) {
                            if (!dodgePending) {
                                dodgePending = true;
                                comboLeft = 0;
                                animIndex = 3;
                            }
                            if (hero.frame >= 3) {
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
                        } else {
                            if (mode == 13) {
                                // This break leaves the whole state switch. Once the left side is
                                // in mode 13 it takes no more damage from this move, and the
                                // pushback and direction flags below are skipped as well.
                                break;
                            }
                            leftSprite.frame = 0;
                            mode = 13;
                            applyHit(3, 0, true);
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
                    }
                    break;
                case 16:
                    // This move hits only in a ring: the distance must be below bonus and above
                    // bonus-40. With rightMode 3 the table gives 85 for state 16, so contact lands
                    // only at distances 46 to 84, and a left side standing closer is not hit.
                    if (Math.abs(leftX - playerX) < bonus && Math.abs(leftX - playerX) > bonus - 40 && hero.frame > 1) {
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
                            if (mode == 10) {
                                // Mode 10 serves as the already-hit marker here. The break ends
                                // the switch, so damage is dealt once per contact.
                                break;
                            }
                            leftSprite.frame = 0;
                            mode = 10;
                            applyHit(3, 2, true);
                            hasSfx = true;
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
                case 17:
                    if (Math.abs(leftX - playerX) < bonus && hero.frame > 0) {
                        if (mode == 11 || mode == 12) {
                            if (!dodgePending) {
                                dodgePending = true;
                                comboLeft = 0;
                                animIndex = 0;
                            }
                            // dodgePending is set on any frame above 0, but the pushback and
                            // direction flags apply only during phases 1 and 2.
                            if (hero.frame < 3) {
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
                        } else {
                            if (mode == 10) {
                                break;
                            }
                            leftSprite.frame = 0;
                            mode = 10;
                            applyHit(3, 3, true);
                            hasSfx = true;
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
                case 25:
                    // Each band of four phases moves this check 35 further. With rightActive the
                    // window for phases 4-7 is blockPos-40 < playerX < blockPos, for 8-11 it is
                    // blockPos-75 < playerX < blockPos-25, and for 12-15 it is blockPos-110 <
                    // playerX < blockPos-60. With leftActive the tested point is blockPos+80, +115
                    // or +150, and it must fall strictly inside playerX..playerX+30 (first band)
                    // or playerX..playerX+50. The first match clears only that one flag and zeroes
                    // blockPos, so at most one is cleared per frame.
                    if (hero.frame >= 4 && hero.frame < 8 && rightActive && blockPos + 40 - 40 > playerX && blockPos - 40 < playerX) {
                        rightActive = false;
                        blockPos = 0;
                    } else if (hero.frame >= 8 && hero.frame < 12 && rightActive && (blockPos + 50) - 40 - 35 > playerX && blockPos - 40 - 35 < playerX) {
                        rightActive = false;
                        blockPos = 0;
                    } else if (hero.frame >= 12 && hero.frame < 16 && rightActive && (blockPos + 50) - 40 - 35 - 35 > playerX && blockPos - 40 - 35 - 35 < playerX) {
                        rightActive = false;
                        blockPos = 0;
                    } else if (hero.frame >= 4 && hero.frame < 8 && leftActive && blockPos + 40 + 40 > playerX && blockPos + 40 + 40 < playerX + 30) {
                        leftActive = false;
                        blockPos = 0;
                    } else if (hero.frame >= 8 && hero.frame < 12 && leftActive && blockPos + 40 + 40 + 35 > playerX && blockPos + 40 + 40 + 35 < playerX + 50) {
                        leftActive = false;
                        blockPos = 0;
                    } else if (hero.frame >= 12 && hero.frame < 16 && leftActive && blockPos + 40 + 40 + 35 + 35 > playerX && blockPos + 40 + 40 + 35 + 35 < playerX + 50) {
                        leftActive = false;
                        blockPos = 0;
                    }

                    if (armed) {
                        // Runs only while armed. Without bonusReverse the point playerX+61 must
                        // lie in bonusTimer..bonusTimer+40 for phases 4-7, and the range shifts 35
                        // lower for each later band (8-11: bonusTimer-35..bonusTimer+15). With
                        // bonusReverse the point bonusTimer+70, +105 or +140 must lie in
                        // playerX..playerX+29. A match resets guardTimer, bonusTaken and
                        // battleOver but leaves armed set.
                        if (hero.frame >= 4 && hero.frame < 8 && !bonusReverse && bonusTimer <= playerX + 35 + 26 && bonusTimer + 40 >= playerX + 35 + 26) {
                            guardTimer = 0;
                            bonusTaken = false;
                            battleOver = false;
                        } else if (hero.frame >= 8 && hero.frame < 12 && !bonusReverse && bonusTimer - 35 <= playerX + 35 + 26 && bonusTimer + 50 - 35 >= playerX + 35 + 26) {
                            guardTimer = 0;
                            bonusTaken = false;
                            battleOver = false;
                        } else if (hero.frame >= 12 && hero.frame < 16 && !bonusReverse && bonusTimer - 35 - 35 <= playerX + 35 + 26 && bonusTimer + 50 - 35 - 35 >= playerX + 35 + 26) {
                            guardTimer = 0;
                            bonusTaken = false;
                            battleOver = false;
                        } else if (hero.frame >= 4 && hero.frame < 8 && bonusReverse && bonusTimer + 35 + 35 >= playerX && bonusTimer + 35 + 35 < playerX + 30) {
                            guardTimer = 0;
                            bonusTaken = false;
                            battleOver = false;
                        } else if (hero.frame >= 8 && hero.frame < 12 && bonusReverse && bonusTimer + 35 + 35 + 35 >= playerX && bonusTimer + 35 + 35 + 35 < playerX + 30) {
                            guardTimer = 0;
                            bonusTaken = false;
                            battleOver = false;
                        } else if (hero.frame >= 12 && hero.frame < 16 && bonusReverse && bonusTimer + 35 + 35 + 35 + 35 >= playerX && bonusTimer + 35 + 35 + 35 + 35 < playerX + 30) {
                            guardTimer = 0;
                            bonusTaken = false;
                            battleOver = false;
                        }
                    }

                    // The damaging strike lands only on the exact phases 4, 8 and 12, with reaches
                    // 50, 90 and 130, so each later band reaches further. All three deal
                    // grid[3][2]. Frames 8 and 12 also set leftSprite.frame and hitLevel to 1.
                    if (hero.frame == 4) {
                        if (Math.abs(leftX - playerX) < 50) {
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
                            } else {
                                leftSprite.frame = 0;
                                mode = 10;
                                applyHit(3, 2, true);
                                hasSfx = true;
                                if (!mirrored) {
                                    movingLeft2 = true;
                                    movingRight2 = false;
                                } else {
                                    movingRight2 = true;
                                    movingLeft2 = false;
                                }
                            }
                        }
                    } else if (hero.frame == 8) {
                        if (Math.abs(leftX - playerX) < 90) {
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
                            } else {
                                leftSprite.frame = 1;
                                mode = 10;
                                applyHit(3, 2, true);
                                hasSfx = true;
                                hitLevel = 1;
                                if (!mirrored) {
                                    movingLeft2 = true;
                                    movingRight2 = false;
                                } else {
                                    movingRight2 = true;
                                    movingLeft2 = false;
                                }
                            }
                        }
                    } else if (hero.frame == 12) {
                        if (Math.abs(leftX - playerX) < 130) {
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
                            } else {
                                leftSprite.frame = 1;
                                mode = 10;
                                applyHit(3, 2, true);
                                hasSfx = true;
                                hitLevel = 1;
                                if (!mirrored) {
                                    movingLeft2 = true;
                                    movingRight2 = false;
                                } else {
                                    movingRight2 = true;
                                    movingLeft2 = false;
                                }
                            }
                        }
                    }

                    // Bands 4-6, 7-10 and 11-14 repeat the reaches 50, 90 and 130 but never call
                    // applyHit. They only set the left side's mode, sprite frame and sound flag.
                    // Phase 15 gets no contact from this block. A set actionPending leaves the
                    // switch without touching the left side.
                    if (hero.frame > 3) {
                        if (hero.frame < 7) {
                            if (Math.abs(leftX - playerX) < 50) {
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
                                } else {
                                    if (actionPending) {
                                        break;
                                    }
                                    leftSprite.frame = 0;
                                    mode = 10;
                                    hasSfx = true;
                                    if (!mirrored) {
                                        movingLeft2 = true;
                                        movingRight2 = false;
                                    } else {
                                        movingRight2 = true;
                                        movingLeft2 = false;
                                    }
                                }
                            }
                        } else if (hero.frame < 11) {
                            if (Math.abs(leftX - playerX) < 90) {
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
                                } else {
                                    if (actionPending) {
                                        break;
                                    }
                                    leftSprite.frame = 1;
                                    mode = 10;
                                    hasSfx = true;
                                    hitLevel = 1;
                                    if (!mirrored) {
                                        movingLeft2 = true;
                                        movingRight2 = false;
                                    } else {
                                        movingRight2 = true;
                                        movingLeft2 = false;
                                    }
                                }
                            }
                        } else if (hero.frame < 15) {
                            if (Math.abs(leftX - playerX) < 130) {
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
                                } else {
                                    if (actionPending) {
                                        break;
                                    }
                                    leftSprite.frame = 1;
                                    mode = 10;
                                    hasSfx = true;
                                    hitLevel = 1;
                                    if (!mirrored) {
                                        movingLeft2 = true;
                                        movingRight2 = false;
                                    } else {
                                        movingRight2 = true;
                                        movingLeft2 = false;
                                    }
                                }
                            }
                        }
                    }
                    break;
            }
        }
    }

    /** Resolves the move held in {@code state} reaching the fighter whose move is {@code mode}. */
    private void resolveRightAttack0() {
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
    private void resolveLeftAttack1() {
        // This is the same side test as resolveRightAttack0, driven by forward instead of mirrored.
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
                            // This mirrors the pushback in resolveRightAttack0. Here the defender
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
                            // This side uses state 8 for case 5, where resolveRightAttack0 uses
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

    /**
     * Resolves contact between leftSprite and the player for the current mode. Each hit path
     * either takes the "state 11 or 12" branch (latch enteredB, pushback, movement flags) or sets
     * state and usually calls applyHit. Nothing is done for modes other than 4, 5, 6, 16, 17, 20,
     * 21 and 25.
     */
    private void resolveLeftAttack3() {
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

    /**
     * Resolves contact between leftSprite and the player for the current mode. Nothing happens
     * unless leftX is on the side playerX faces: below playerX when forward, above it otherwise.
     * Equal positions never pass, and modes without a case are ignored.
     */
    private void resolveLeftAttack2() {
        if ((leftX < playerX && forward) || (leftX > playerX && !forward)) {
            switch (mode) {

                case 4:
                    // Contact needs a distance strictly under attackRange and leftSprite in
                    // exactly frame 1.
                    if (Math.abs(leftX - playerX) < attackRange && leftSprite.frame == 1) {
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
                            hero.frame = 0; state = 7; applyHit(2, 0, false);
                            if (!enteredA) { enteredA = true; hitX = 0; animIndex = 0; }
                            if (lastKey == -104 && playerX == 204) leftX -= moveStep;
                            if (lastKey == -8   && playerX == 16)  leftX += moveStep;
                            if (!forward) { movingRight = true; movingLeft = false; }
                            else          { movingLeft  = true; movingRight = false; }
                        }
                    }
                    break;

                case 5:
                    if (Math.abs(leftX - playerX) < attackRange && leftSprite.frame == 1) {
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
                                hero.frame = 0; state = 8; applyHit(2, 0, false);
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
                            && (leftSprite.frame == 3 || leftSprite.frame == 4 || leftSprite.frame == 5)
                            && ((forward && leftX < playerX) || (!forward && leftX > playerX))) {
                        if (state == 11 || state == 12) {
                            if (!enteredB) { enteredB = true; koTimer = 0; animIndex = 3; }
                            if (lastKey == -104 && playerX == 204) leftX -= moveStep;
                            if (lastKey == -8   && playerX == 16)  leftX += moveStep;
                            if (!forward) { movingRight = true; movingLeft = false; }
                            else          { movingLeft  = true; movingRight = false; }
                        } else if (state != 13) {
                            hero.frame = 0; state = 13; applyHit(2, 0, false);
                            if (!enteredA) { enteredA = true; hitX = 0; animIndex = 3; }
                            if (lastKey == -104 && playerX == 204) leftX -= moveStep;
                            if (lastKey == -8   && playerX == 16)  leftX += moveStep;
                            if (!forward) { movingRight = true; movingLeft = false; }
                            else          { movingLeft  = true; movingRight = false; }
                        }
                    }
                    break;

                case 15:
                    // frame > 1 accepts every frame from 2 up. The hit branch sets movement flags
                    // but never moves leftX.
                    if (Math.abs(leftX - playerX) < attackRange && leftSprite.frame > 1) {
                        if (state == 11 || state == 12) {
                            if (!enteredB) { enteredB = true; koTimer = 0; animIndex = 0; }
                            if (lastKey == -104 && playerX == 204) leftX -= moveStep;
                            if (lastKey == -8   && playerX == 16)  leftX += moveStep;
                            if (!forward) { movingRight = true; movingLeft = false; }
                            else          { movingLeft  = true; movingRight = false; }
                        } else if (state != 13) {
                            hero.frame = 0; state = 13; applyHit(2, 1, false);
                            if (!forward) { movingRight = true; movingLeft = false; }
                            else          { movingLeft  = true; movingRight = false; }
                        }
                    }
                    break;

                case 16:
                    if (Math.abs(leftX - playerX) < attackRange && leftSprite.frame > 1) {
                        if (state == 11 || state == 12) {
                            if (!enteredB) { enteredB = true; koTimer = 0; animIndex = 0; }
                            // In states 11 and 12, only frame 3 pushes, and frame 4 stops
                            // movingRight2 and movingLeft2. Other poses change nothing beyond the
                            // latch.
                            if (leftSprite.frame == 3) {
                                if (lastKey == -104 && playerX == 204) leftX -= moveStep;
                                if (lastKey == -8   && playerX == 16)  leftX += moveStep;
                                if (!forward) { movingRight = true; movingLeft = false; }
                                else          { movingLeft  = true; movingRight = false; }
                            } else if (leftSprite.frame == 4) {
                                movingRight2 = movingLeft2 = false;
                            }
                        } else if (state != 14) {
                            hero.frame = 0; state = 14; applyHit(2, 2, false);
                            if (!forward) { movingRight = true; movingLeft = false; }
                            else          { movingLeft  = true; movingRight = false; }
                        }
                    }
                    break;

                case 17:
                    if (Math.abs(leftX - playerX) < attackRange && leftSprite.frame > 2) {
                        if (state == 11 || state == 12) {
                            if (!enteredB) { enteredB = true; koTimer = 0; animIndex = 0; }
                            // Frames 3 and 4 push, while frame 5 clears the second movement pair.
                            if (leftSprite.frame < 5) {
                                if (lastKey == -104 && playerX == 204) leftX -= moveStep;
                                if (lastKey == -8   && playerX == 16)  leftX += moveStep;
                                if (!forward) { movingRight = true; movingLeft = false; }
                                else          { movingLeft  = true; movingRight = false; }
                            } else if (leftSprite.frame == 5) {
                                movingRight2 = movingLeft2 = false;
                            }
                        } else if (state != 14) {
                            hero.frame = 0; state = 14; applyHit(2, 3, false);
                            if (!forward) { movingRight = true; movingLeft = false; }
                            else          { movingLeft  = true; movingRight = false; }
                        }
                    }
                    break;

                case 25:
                    // keyB is consumed when leftX falls in an open window below pendingX. The
                    // window is 30 wide for poses 4-6 and 50 wide after that, and it slides 35
                    // lower per frame band. Example with pendingX = 100: frames 4-6 accept leftX 61
                    // to 89, and poses 7-9 accept 26 to 74.
                    if (leftSprite.frame >= 4 && leftSprite.frame < 7 && keyB
                            && pendingX + 30 - 40 > leftX && pendingX - 40 < leftX) {
                        keyB = false; pendingX = 0;
                    } else if (leftSprite.frame >= 7 && leftSprite.frame < 10 && keyB
                            && pendingX + 50 - 40 - 35 > leftX && pendingX - 40 - 35 < leftX) {
                        keyB = false; pendingX = 0;
                    } else if (leftSprite.frame >= 10 && leftSprite.frame < 13 && keyB
                            && pendingX + 50 - 40 - 35 - 35 > leftX && pendingX - 40 - 35 - 35 < leftX) {
                        keyB = false; pendingX = 0;
                    } else if (leftSprite.frame >= 13 && leftSprite.frame < 16 && keyB
                            && pendingX + 50 - 40 - 35 - 35 - 35 > leftX && pendingX - 40 - 35 - 35 - 35 < leftX) {
                        keyB = false; pendingX = 0;
                    }
                    else if (leftSprite.frame >= 4 && leftSprite.frame < 7 && keyA
                            && pendingX + 40 + 40 > leftX && pendingX + 40 + 40 < leftX + 30) {
                        keyA = false; pendingX = 0;
                    } else if (leftSprite.frame >= 7 && leftSprite.frame < 10 && keyA
                            && pendingX + 40 + 40 + 35 > leftX && pendingX + 40 + 40 + 35 < leftX + 50) {
                        keyA = false; pendingX = 0;
                    } else if (leftSprite.frame >= 10 && leftSprite.frame < 13 && keyA
                            && pendingX + 40 + 40 + 35 + 35 > leftX && pendingX + 40 + 40 + 35 + 35 < leftX + 50) {
                        keyA = false; pendingX = 0;
                    } else if (leftSprite.frame >= 13 && leftSprite.frame < 16 && keyA
                            && pendingX + 40 + 40 + 35 + 35 + 35 > leftX && pendingX + 40 + 40 + 35 + 35 + 35 < leftX + 50) {
                        keyA = false; pendingX = 0;
                    }

                    // While armed is set, a matching beam clears armed and cleared and zeroes
                    // dialogCount. When not facing right, the point leftX + 61 must sit within
                    // beamX..beamX+30 for poses 4-6, shifting by 35 per band. Example with leftX =
                    // 100: beamX 131 to 161.
                    if (armed) {
                        if (leftSprite.frame >= 4 && leftSprite.frame < 7 && !beamFacingRight
                                && beamX <= leftX + 26 + 35 && beamX + 30 >= leftX + 26 + 35) {
                            dialogCount = 0; armed = cleared = false;
                        } else if (leftSprite.frame >= 7 && leftSprite.frame < 10 && !beamFacingRight
                                && beamX - 35 <= leftX + 26 + 35 && beamX + 50 - 35 >= leftX + 26 + 35) {
                            dialogCount = 0; armed = cleared = false;
                        } else if (leftSprite.frame >= 10 && leftSprite.frame < 13 && !beamFacingRight
                                && beamX - 35 - 35 <= leftX + 26 + 35 && beamX + 50 - 35 - 35 >= leftX + 26 + 35) {
                            dialogCount = 0; armed = cleared = false;
                        } else if (leftSprite.frame >= 13 && leftSprite.frame < 16 && !beamFacingRight
                                && beamX - 35 - 35 - 35 <= leftX + 26 + 35 && beamX + 50 - 35 - 35 - 35 >= leftX + 26 + 35) {
                            dialogCount = 0; armed = cleared = false;
                        } else if (leftSprite.frame >= 4 && leftSprite.frame < 7 && beamFacingRight
                                && beamX + 35 + 35 >= leftX && beamX + 35 + 35 < leftX + 30) {
                            dialogCount = 0; armed = cleared = false;
                        } else if (leftSprite.frame >= 7 && leftSprite.frame < 10 && beamFacingRight
                                && beamX + 35 + 35 + 35 >= leftX && beamX + 35 + 35 + 35 < leftX + 30) {
                            dialogCount = 0; armed = cleared = false;
                        } else if (leftSprite.frame >= 10 && leftSprite.frame < 13 && beamFacingRight
                                && beamX + 35 + 35 + 35 + 35 >= leftX && beamX + 35 + 35 + 35 + 35 < leftX + 30) {
                            dialogCount = 0; armed = cleared = false;
                        } else if (leftSprite.frame >= 13 && leftSprite.frame < 16 && beamFacingRight
                                && beamX + 35 + 35 + 35 + 35 + 35 >= leftX && beamX + 35 + 35 + 35 + 35 + 35 < leftX + 30) {
                            dialogCount = 0; armed = cleared = false;
                        }
                    }

                    // Only the first frame of each band gets here: 4, 7, 10 and 13, with ranges 40,
                    // 75, 110 and 145. The range grows by 35 per band, like the windows above.
                    // These checks run after the key and beam checks even when one of those
                    // matched, and they do not use attackRange.
                    if (leftSprite.frame == 4 && Math.abs(leftX - playerX) < 40) {
                        if (state == 11 || state == 12) {
                            if (!enteredB) { enteredB = true; koTimer = 0; animIndex = 3; }
                            if (lastKey == -104 && playerX == 204) leftX -= moveStep;
                            if (lastKey == -8   && playerX == 16)  leftX += moveStep;
                            if (!forward) { movingRight = true; movingLeft = false; }
                            else          { movingLeft  = true; movingRight = false; }
                        } else {
                            // There is no state guard, so applyHit(2, 4, false) repeats on every
                            // call while the frame and distance hold.
                            hero.frame = 0; state = 14; applyHit(2, 4, false);
                            if (!forward) { movingRight = true; movingLeft = false; }
                            else          { movingLeft  = true; movingRight = false; }
                        }
                    } else if (leftSprite.frame == 7 && Math.abs(leftX - playerX) < 75) {
                        if (state == 11 || state == 12) {
                            if (!enteredB) { enteredB = true; koTimer = 0; animIndex = 3; }
                            if (lastKey == -104 && playerX == 204) leftX -= moveStep;
                            if (lastKey == -8   && playerX == 16)  leftX += moveStep;
                            if (!forward) { movingRight = true; movingLeft = false; }
                            else          { movingLeft  = true; movingRight = false; }
                        } else {
                            hero.frame = 0; state = 14; applyHit(2, 4, false);
                            if (!forward) { movingRight = true; movingLeft = false; }
                            else          { movingLeft  = true; movingRight = false; }
                        }
                    } else if (leftSprite.frame == 10 && Math.abs(leftX - playerX) < 110) {
                        if (state == 11 || state == 12) {
                            if (!enteredB) { enteredB = true; koTimer = 0; animIndex = 3; }
                            if (lastKey == -104 && playerX == 204) leftX -= moveStep;
                            if (lastKey == -8   && playerX == 16)  leftX += moveStep;
                            if (!forward) { movingRight = true; movingLeft = false; }
                            else          { movingLeft  = true; movingRight = false; }
                        } else {
                            hero.frame = 0; state = 14; applyHit(2, 4, false);
                            if (!forward) { movingRight = true; movingLeft = false; }
                            else          { movingLeft  = true; movingRight = false; }
                        }
                    } else if (leftSprite.frame == 13 && Math.abs(leftX - playerX) < 145) {
                        if (state == 11 || state == 12) {
                            if (!enteredB) { enteredB = true; koTimer = 0; animIndex = 3; }
                            if (lastKey == -104 && playerX == 204) leftX -= moveStep;
                            if (lastKey == -8   && playerX == 16)  leftX += moveStep;
                            if (!forward) { movingRight = true; movingLeft = false; }
                            else          { movingLeft  = true; movingRight = false; }
                        } else {
                            hero.frame = 0; state = 14; applyHit(2, 4, false);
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

    // Reacts to the left fighter's attack frames once it is in range and facing the player.
    private void resolveLeftAttack0() {
        // Runs only when the left fighter faces the player, using the same leftX/playerX test that
        // updateFacing uses to set forward. With equal x positions nothing happens.
        if (leftX < playerX && forward
                || (leftX > playerX && !forward)) {
            // Each mode has its own window of leftSprite.frame values in which contact counts.
            // Modes not listed here do nothing. In every mode, state 11 or 12 takes the enteredB
            // path with koTimer and a push. Other states take the hit path, which sets the hero's
            // state and calls applyHit.
            switch (mode) {
                case 4:
                    if (Math.abs(leftX - playerX) < attackRange) {
                        if (state == 11 || state == 12) {
                            // enteredB and enteredA make the koTimer, hitX and animIndex resets
                            // happen only on the first frame of contact. Without them the counters
                            // would restart every frame while in range.
                            if (!enteredB) {
                                enteredB = true;
                                koTimer = 0;
                                animIndex = 0;
                            }
                            // If the player is pinned at the right limit with the scroll at -104,
                            // the push is applied to the left fighter instead, because neither the
                            // player nor the view can move further.
                            if (lastKey == -104 && playerX == 204) {
                                leftX -= moveStep;
                            }
                            if (lastKey == -8 && playerX == 16) {
                                leftX += moveStep;
                            }
                            // The push direction is away from the left fighter. When forward is
                            // clear the left fighter is on the right, so the player is sent right
                            // through movingRight, which moveRightFighter consumes.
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
                            applyHit(0, 0, false);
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
                        return;
                    }
                    return;
                case 5:
                    if (Math.abs(leftX - playerX) < attackRange) {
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
                            if (!forward) {
                                movingRight = true;
                                movingLeft = false;
                            } else {
                                movingLeft = true;
                                movingRight = false;
                            }
                        } else if (state != 13) {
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
                            hero.frame = 0;
                            state = 13;
                            applyHit(0, 0, false);
                            if (!enteredA) {
                                enteredA = true;
                                hitX = 0;
                                animIndex = 1;
                            }
                        }
                        return;
                    }
                    return;
                case 6:
                case 20:
                case 21:
                    if (!(Math.abs(leftX - playerX) >= attackRange)) {
                        if (state == 11 || state == 12) {
                            // Modes 6, 20 and 21 register contact only on phases 4 and 5.
                            if (leftSprite.frame != 4 && leftSprite.frame != 5) {
                                return;
                            }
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
                        } else if (!((leftSprite.frame == 4 || leftSprite.frame == 5)
                                && ((forward && leftX < playerX) || (!forward && leftX > playerX))
                                && state != 13)) {
                            return;
                        } else {
                            hero.frame = 0;
                            state = 13;
                            applyHit(0, 0, false);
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
                                return;
                            } else {
                                movingLeft = true;
                                movingRight = false;
                                return;
                            }
                        }
                        return;
                    }
                    return;
                case 15:
                    // Mode 15 needs frame above 0 and a gap under attackRange. Frames 1 to 9 hold
                    // the hero in state 24 without a hit. From frame 10 on, applyHit(0, 1, false)
                    // is applied once, guarded by state 14.
                    if (!(Math.abs(leftX - playerX) >= attackRange || leftSprite.frame <= 0)) {
                        if (state == 11 || state == 12) {
                            if (!enteredB) {
                                enteredB = true;
                                koTimer = 0;
                                animIndex = 0;
                            }
                            // On the enteredB path the push starts only at frame 10, matching the
                            // frame at which the hit path strikes.
                            if (leftSprite.frame >= 10) {
                                if (lastKey == -104 && playerX == 204) {
                                    leftX -= moveStep;
                                }
                                if (lastKey == -8 && playerX == 16) {
                                    leftX += moveStep;
                                }
                                if (!forward) {
                                    movingRight = true;
                                    movingLeft = false;
                                    return;
                                } else {
                                    movingLeft = true;
                                    movingRight = false;
                                    return;
                                }
                            }
                            return;
                        } else if (leftSprite.frame <= 0) {
                            return;
                        } else {
                            if (leftSprite.frame < 10) {
                                if (state == 24 || state == 14) {
                                    return;
                                }
                                hero.frame = 0;
                                state = 24;
                                movingRight = false;
                                movingLeft = false;
                                return;
                            } else if (state != 14) {
                                if (lastKey == -104 && playerX == 204) {
                                    leftX -= moveStep;
                                }
                                if (lastKey == -8 && playerX == 16) {
                                    leftX += moveStep;
                                }
                                hero.frame = 0;
                                state = 14;
                                applyHit(0, 1, false);
                                if (!forward) {
                                    movingRight = true;
                                    movingLeft = false;
                                    return;
                                } else {
                                    movingLeft = true;
                                    movingRight = false;
                                    return;
                                }
                            } else {
                                return;
                            }
                        }
                    }
                    return;
                case 16:
                    if (!(Math.abs(leftX - playerX) >= attackRange)) {
                        if (state == 11 || state == 12) {
                            // Mode 16 counts contact from frame 3. On the enteredB path the
                            // counters are set from frame 3, but the push is only applied during
                            // phases 4 to 6.
                            if (leftSprite.frame < 3) {
                                return;
                            }
                            if (!enteredB) {
                                enteredB = true;
                                koTimer = 0;
                                animIndex = 0;
                            }
                            if (leftSprite.frame < 4 || leftSprite.frame > 6) {
                                return;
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
                                return;
                            } else {
                                movingLeft = true;
                                movingRight = false;
                                return;
                            }
                        } else if (leftSprite.frame < 3 || state == 14) {
                            return;
                        } else {
                            hero.frame = 0;
                            state = 14;
                            applyHit(0, 2, false);
                            if (!forward) {
                                movingRight = true;
                                movingLeft = false;
                                return;
                            } else {
                                movingLeft = true;
                                movingRight = false;
                                return;
                            }
                        }
                    }
                    return;
                case 17:
                    if (!(Math.abs(leftX - playerX) >= attackRange)) {
                        if (state == 11 || state == 12) {
                            // Mode 17 uses phases 4 to 7. The push happens on phases 5 and 6. On
                            // frame 7 the left fighter's own movement flags are cleared.
                            if (!(leftSprite.frame > 3 && leftSprite.frame < 8)) {
                                return;
                            }
                            if (!enteredB) {
                                enteredB = true;
                                koTimer = 0;
                                animIndex = 0;
                            }
                            if (leftSprite.frame > 4 && leftSprite.frame < 7) {
                                if (lastKey == -104 && playerX == 204) {
                                    leftX -= moveStep;
                                }
                                if (lastKey == -8 && playerX == 16) {
                                    leftX += moveStep;
                                }
                                if (!forward) {
                                    movingRight = true;
                                    movingLeft = false;
                                    return;
                                } else {
                                    movingLeft = true;
                                    movingRight = false;
                                    return;
                                }
                            } else if (leftSprite.frame == 7) {
                                movingLeft2 = false;
                                movingRight2 = false;
                                return;
                            } else {
                                return;
                            }
                        } else if (!(leftSprite.frame > 3 && leftSprite.frame < 8)) {
                            return;
                        } else {
                            if (state != 14) {
                                hero.frame = 0;
                                state = 14;
                                applyHit(0, 3, false);
                                if (!forward) {
                                    movingRight = true;
                                    movingLeft = false;
                                    return;
                                } else {
                                    movingLeft = true;
                                    movingRight = false;
                                    return;
                                }
                            }
                            return;
                        }
                    }
                    return;
                case 25:
                    // Mode 25 ignores attackRange and uses fixed distances instead. This first
                    // test is true when frame is above 10 or the gap is at least 50. So the
                    // gap-under-40 branch below can only run for frames 11 to 17, and only frame
                    // 15 acts in it. A gap under 50 with frame 10 or less falls through to the
                    // state-24 and frame-9 handling further down.
                    if (leftSprite.frame > 10 || Math.abs(leftX - playerX) >= 50) {
                        if (leftSprite.frame <= 17 && Math.abs(leftX - playerX) < 40) {
                            if (leftSprite.frame != 15) {
                                return;
                            }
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
                                if (!forward) {
                                    movingRight = true;
                                    movingLeft = false;
                                    return;
                                } else {
                                    movingLeft = true;
                                    movingRight = false;
                                    return;
                                }
                            } else {
                                hero.frame = 0;
                                state = 14;
                                applyHit(0, 2, false);
                                if (!forward) {
                                    movingRight = true;
                                    movingLeft = false;
                                    return;
                                } else {
                                    movingLeft = true;
                                    movingRight = false;
                                    return;
                                }
                            }
                        } else if (leftSprite.frame < 28 && Math.abs(leftX - playerX) < 88 && leftSprite.frame > 20 && leftSprite.frame < 24) {
                            if (state != 11 && state != 12) {
                                if (leftSprite.frame == 21) {
                                    hero.frame = 0;
                                    state = 14;
                                    applyHit(0, 4, false);
                                    if (!forward) {
                                        movingRight = true;
                                        movingLeft = false;
                                        return;
                                    } else {
                                        movingLeft = true;
                                        movingRight = false;
                                        return;
                                    }
                                }
                                return;
                            } else {
                                if (!enteredB) {
                                    enteredB = true;
                                    koTimer = 0;
                                    animIndex = 0;
                                }
                                if (leftSprite.frame != 22 && leftSprite.frame != 23) {
                                    return;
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
                                    return;
                                } else {
                                    movingLeft = true;
                                    movingRight = false;
                                    return;
                                }
                            }
                        } else {
                            return;
                        }
                    } else if (state != 11 && state != 12) {
                        // The state check stops the hero's frame from being reset to 0 on every
                        // frame while the left fighter is still winding up.
                        if (leftSprite.frame < 9) {
                            if (state != 24) {
                                hero.frame = 0;
                                state = 24;
                                movingRight = false;
                                movingLeft = false;
                                return;
                            }
                            return;
                        } else if (leftSprite.frame != 9) {
                            return;
                        } else {
                            hero.frame = 0;
                            state = 14;
                            applyHit(0, 1, false);
                            if (!forward) {
                                movingRight = true;
                                movingLeft = false;
                                return;
                            } else {
                                movingLeft = true;
                                movingRight = false;
                                return;
                            }
                        }
                    } else if (leftSprite.frame < 9) {
                        if (!enteredB) {
                            enteredB = true;
                            koTimer = 0;
                            animIndex = 0;
                        }
                        return;
                    } else if (leftSprite.frame == 9) {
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
                        if (!forward) {
                            movingRight = true;
                            movingLeft = false;
                            return;
                        } else {
                            movingLeft = true;
                            movingRight = false;
                            return;
                        }
                    } else {
                        return;
                    }
                default:
                    return;
            }
        }
    }

    /**
     * Moves the left fighter, or scrolls the world in its place, according to movingRight2 and
     * movingLeft2. The forward branch and the non-forward branch use mirrored edge thresholds.
     */
    private void moveLeftFighter() {
        if (forward) {
            if (movingRight2) {
                // Scroll instead of move. With the left fighter near the left side (leftX under
                // 48) and the player past 128, the background and the player shift left by one
                // step while leftX stays put. lastKey must still be above -104 for this to happen.
                if (leftX < 48 && lastKey > -104 && playerX > 128) {
                    lastKey -= moveStep;
                    playerX -= moveStep;
                    if (bonusTaken) {
                        bonusTimer -= moveStep;
                    }
                    if (armed) {
                        beamX -= moveStep;
                    }
                    if (rightActive || leftActive) {
                        blockPos -= moveStep;
                    }
                    if (keyB || keyA) {
                        // lastKey is the x at which drawBackground draws the background.
                        // bonusTimer, beamX, blockPos and pendingX move by the same moveStep
                        // whenever lastKey scrolls, so they keep their place against the
                        // background. A new world-positioned value must be added to every one of
                        // these blocks, or it will drift when the screen scrolls.
                        pendingX -= moveStep;
                    }
                } else if (Math.abs(leftX - playerX) <= 24 && mode != 2 && mode != 6 && lastKey >= -104) {
                    if (lastKey > -104) {
                        lastKey -= moveStep;
                        if (bonusTaken) {
                            bonusTimer -= moveStep;
                        }
                        if (armed) {
                            beamX -= moveStep;
                        }
                        if (rightActive || leftActive) {
                            blockPos -= moveStep;
                        }
                        if (keyB || keyA) {
                            pendingX -= moveStep;
                        }
                    } else if (lastKey == -104 && playerX < 204) {
                        leftX += moveStep;
                        playerX += moveStep;
                    }
                } else if (Math.abs(leftX - playerX) <= 24 && leftSprite.frame > 3 && (mode == 2 || mode == 6) && lastKey == -104 && playerX == 204) {
                    leftX -= moveStep;
                } else if (Math.abs(leftX - playerX) <= 24 && leftSprite.frame > 3 && (mode == 2 || mode == 6)) {
                    if (leftX >= playerX) {
                        // Near the right limit the player is pulled back one step and the scroll
                        // advances to make room. Otherwise the left fighter simply steps past.
                        if (playerX >= 196) {
                            playerX -= moveStep;
                            lastKey += moveStep;
                        } else {
                            leftX += moveStep;
                        }
                    } else if (playerX > 128 && lastKey > -104) {
                        lastKey -= moveStep;
                        leftX -= moveStep;
                        if (bonusTaken) {
                            bonusTimer -= moveStep;
                        }
                        if (armed) {
                            beamX -= moveStep;
                        }
                        if (rightActive || leftActive) {
                            blockPos -= moveStep;
                        }
                        if (keyB || keyA) {
                            pendingX -= moveStep;
                        }
                    } else {
                        if (playerX < 204) {
                            playerX += moveStep;
                        }
                        leftX -= moveStep;
                    }
                } else if (leftX < 204) {
                    leftX += moveStep;
                }
            }
            // This is not an else of the movingRight2 branch. When forward is set, both flags can
            // act in one call, and their steps can cancel out.
            if (movingLeft2) {
                if (lastKey < -8 && leftX < 48 && playerX < 204) {
                    lastKey += moveStep;
                    playerX += moveStep;
                    if (bonusTaken) {
                        bonusTimer += moveStep;
                    }
                    if (armed) {
                        beamX += moveStep;
                    }
                    if (rightActive || leftActive) {
                        blockPos += moveStep;
                    }
                    if (keyB || keyA) {
                        pendingX += moveStep;
                        return;
                    }
                    return;
                } else if (leftX > 16) {
                    leftX -= moveStep;
                    return;
                } else {
                    return;
                }
            }
            return;
        }
        // With forward clear, this mirrors the forward branch with the edges swapped. Here
        // scrolling happens when the left fighter is past 128 and the player is above 16. The
        // else-if below means only one of movingRight2 and movingLeft2 acts per call.
        if (movingRight2) {
            if (lastKey > -104 && leftX > 128 && playerX > 16) {
                lastKey -= moveStep;
                playerX -= moveStep;
                if (bonusTaken) {
                    bonusTimer -= moveStep;
                }
                if (armed) {
                    beamX -= moveStep;
                }
                if (rightActive || leftActive) {
                    blockPos -= moveStep;
                }
                if (keyB || keyA) {
                    pendingX -= moveStep;
                    return;
                }
                return;
            } else if (leftX < 204) {
                leftX += moveStep;
                return;
            } else {
                return;
            }
        } else if (movingLeft2) {
            if (leftX > 128 && lastKey < -8 && playerX < 48) {
                lastKey += moveStep;
                playerX += moveStep;
                if (bonusTaken) {
                    bonusTimer += moveStep;
                }
                if (armed) {
                    beamX += moveStep;
                }
                if (rightActive || leftActive) {
                    blockPos += moveStep;
                }
                if (keyB || keyA) {
                    pendingX += moveStep;
                    return;
                }
                return;
            } else if (Math.abs(leftX - playerX) <= 24 && mode != 2 && mode != 6 && lastKey <= -8) {
                if (lastKey < -8) {
                    lastKey += moveStep;
                    if (bonusTaken) {
                        bonusTimer += moveStep;
                    }
                    if (armed) {
                        beamX += moveStep;
                    }
                    if (rightActive || leftActive) {
                        blockPos += moveStep;
                    }
                    if (keyB || keyA) {
                        pendingX += moveStep;
                        return;
                    }
                    return;
                } else if (lastKey == -8 && playerX > 16) {
                    leftX -= moveStep;
                    playerX -= moveStep;
                    return;
                } else {
                    return;
                }
            } else if (Math.abs(leftX - playerX) <= 24 && leftSprite.frame > 3 && (mode == 2 || mode == 6) && lastKey == -8 && playerX == 16) {
                leftX += moveStep;
                return;
            } else if (Math.abs(leftX - playerX) <= 24 && leftSprite.frame > 3 && (mode == 2 || mode == 6)) {
                if (leftX <= playerX) {
                    // The player is within one step of the left limit. It is nudged right and the
                    // scroll is moved back so the left fighter can keep advancing.
                    if (playerX <= 24) {
                        playerX += moveStep;
                        lastKey -= moveStep;
                        return;
                    }
                    leftX -= moveStep;
                    return;
                } else if (playerX >= 48 || lastKey >= -8) {
                    if (playerX > 16) {
                        playerX -= moveStep;
                    }
                    leftX += moveStep;
                    return;
                } else {
                    lastKey += moveStep;
                    leftX += moveStep;
                    if (bonusTaken) {
                        bonusTimer += moveStep;
                    }
                    if (armed) {
                        beamX += moveStep;
                    }
                    if (rightActive || leftActive) {
                        blockPos += moveStep;
                    }
                    if (keyB || keyA) {
                        pendingX += moveStep;
                        return;
                    }
                    return;
                }
            } else if (leftX > 16) {
                leftX -= moveStep;
                return;
            } else {
                return;
            }
        } else {
            return;
        }
    }

    /**
     * Same movement rules as moveLeftFighter with the roles swapped. playerX, state, hero.frame,
     * mirrored and movingLeft/movingRight take the places of leftX, mode, leftSprite.frame,
     * forward and movingRight2/movingLeft2. A change to one method usually needs the matching
     * change in the other.
     */
    private void moveRightFighter() {
        if (mirrored) {
            if (movingLeft) {
                if (playerX < 48 && lastKey > -104 && leftX > 128) {
                    lastKey -= moveStep;
                    leftX -= moveStep;
                    if (bonusTaken) {
                        bonusTimer -= moveStep;
                    }
                    if (armed) {
                        beamX -= moveStep;
                    }
                    if (rightActive || leftActive) {
                        blockPos -= moveStep;
                    }
                    if (keyB || keyA) {
                        pendingX -= moveStep;
                    }
                } else if (Math.abs(leftX - playerX) <= 24 && state != 2 && state != 6 && lastKey >= -104) {
                    if (lastKey > -104) {
                        lastKey -= moveStep;
                        if (bonusTaken) {
                            bonusTimer -= moveStep;
                        }
                        if (armed) {
                            beamX -= moveStep;
                        }
                        if (rightActive || leftActive) {
                            blockPos -= moveStep;
                        }
                        if (keyB || keyA) {
                            pendingX -= moveStep;
                        }
                    } else if (lastKey == -104 && leftX < 204) {
                        leftX += moveStep;
                        playerX += moveStep;
                    }
                } else if (Math.abs(leftX - playerX) <= 24 && hero.frame > 3 && (state == 2 || state == 6) && lastKey == -104 && leftX == 204) {
                    playerX -= moveStep;
                } else if (Math.abs(leftX - playerX) <= 24 && hero.frame > 3 && (state == 2 || state == 6)) {
                    if (playerX >= leftX) {
                        if (leftX >= 196) {
                            leftX -= moveStep;
                            lastKey += moveStep;
                        } else {
                            playerX += moveStep;
                        }
                    } else if (leftX > 128 && lastKey > -104) {
                        lastKey -= moveStep;
                        playerX -= moveStep;
                        if (bonusTaken) {
                            bonusTimer -= moveStep;
                        }
                        if (armed) {
                            beamX -= moveStep;
                        }
                        if (rightActive || leftActive) {
                            blockPos -= moveStep;
                        }
                        if (keyB || keyA) {
                            pendingX -= moveStep;
                        }
                    } else {
                        if (leftX < 204) {
                            leftX += moveStep;
                        }
                        playerX -= moveStep;
                    }
                } else if (playerX < 204) {
                    playerX += moveStep;
                }
            }
            if (movingRight) {
                if (lastKey < -8 && playerX < 48 && leftX < 204) {
                    lastKey += moveStep;
                    leftX += moveStep;
                    if (bonusTaken) {
                        bonusTimer += moveStep;
                    }
                    if (armed) {
                        beamX += moveStep;
                    }
                    if (rightActive || leftActive) {
                        blockPos += moveStep;
                    }
                    if (keyB || keyA) {
                        pendingX += moveStep;
                        return;
                    }
                    return;
                } else if (playerX > 16) {
                    playerX -= moveStep;
                    return;
                } else {
                    return;
                }
            }
            return;
        }
        // Unlike the mirrored branch, this movingLeft block does not return. The movingRight block
        // below also runs when both flags are set.
        if (movingLeft) {
            if (lastKey > -104 && playerX > 128 && leftX > 16) {
                lastKey -= moveStep;
                leftX -= moveStep;
                if (bonusTaken) {
                    bonusTimer -= moveStep;
                }
                if (armed) {
                    beamX -= moveStep;
                }
                if (rightActive || leftActive) {
                    blockPos -= moveStep;
                }
                if (keyB || keyA) {
                    pendingX -= moveStep;
                }
            } else if (playerX < 204) {
                playerX += moveStep;
            }
        }
        if (!movingRight) {
            return;
        }
        if (playerX > 128 && lastKey < -8 && leftX < 48) {
            lastKey += moveStep;
            leftX += moveStep;
            if (bonusTaken) {
                bonusTimer += moveStep;
            }
            if (armed) {
                beamX += moveStep;
            }
            if (rightActive || leftActive) {
                blockPos += moveStep;
            }
            if (keyB || keyA) {
                pendingX += moveStep;
                return;
            }
            return;
        } else if (Math.abs(leftX - playerX) <= 24 && state != 2 && state != 6 && lastKey <= -8) {
            if (lastKey < -8) {
                lastKey += moveStep;
                if (bonusTaken) {
                    bonusTimer += moveStep;
                }
                if (armed) {
                    beamX += moveStep;
                }
                if (rightActive || leftActive) {
                    blockPos += moveStep;
                }
                if (keyB || keyA) {
                    pendingX += moveStep;
                    return;
                }
                return;
            } else if (lastKey == -8 && leftX > 16) {
                leftX -= moveStep;
                playerX -= moveStep;
                return;
            } else {
                return;
            }
        } else if (Math.abs(leftX - playerX) <= 24 && hero.frame > 3 && (state == 2 || state == 6) && lastKey == -8 && leftX == 16) {
            playerX += moveStep;
            return;
        } else if (Math.abs(leftX - playerX) <= 24 && hero.frame > 3 && (state == 2 || state == 6)) {
            if (playerX <= leftX) {
                if (leftX <= 24) {
                    leftX += moveStep;
                    lastKey -= moveStep;
                    return;
                }
                playerX -= moveStep;
                return;
            } else if (leftX >= 48 || lastKey >= -8) {
                if (leftX > 16) {
                    leftX -= moveStep;
                }
                playerX += moveStep;
                return;
            } else {
                lastKey += moveStep;
                playerX += moveStep;
                if (bonusTaken) {
                    bonusTimer += moveStep;
                }
                if (armed) {
                    beamX += moveStep;
                }
                if (rightActive || leftActive) {
                    blockPos += moveStep;
                }
                if (keyB || keyA) {
                    pendingX += moveStep;
                    return;
                }
                return;
            }
        } else if (playerX > 16) {
            playerX -= moveStep;
            return;
        } else {
            return;
        }
    }

    /**
     * Facing only updates in the listed modes and states, so in every other value the current
     * facing is kept even if the fighters cross. Each pair of tests is exclusive. With equal x
     * positions neither flag changes.
     */
    private void updateFacing() {
        if (mode == 0 || mode == 1 || mode == 3 || mode == 7 || mode == 8
                || mode == 11 || mode == 12 || mode == 13 || mode == 14) {
            if (forward && leftX > playerX) {
                forward = false;
            }
            if (!forward && leftX < playerX) {
                forward = true;
            }
        }
        if (state == 0 || state == 1 || state == 3 || state == 7 || state == 8
                || state == 11 || state == 12 || state == 13 || state == 14) {
            if (mirrored && playerX > leftX) {
                mirrored = false;
            }
            if (!mirrored && playerX < leftX) {
                mirrored = true;
            }
        }
    }

    // Clears the screen and draws the background image twice side by side at the scroll offset.
    private void drawBackground() {
        // Clears the 240 by 320 area to colour 0 before the background is drawn.
        fillColorRect(0, 0, 240, 320, 0);
        // The y position bottom-aligns the image against a 320-high screen, shifted by scrollX.
        // For example, an image 200 high with scrollX 0 is drawn at y 120.
        drawClippedImage(lastKey, scrollX + (320 - background.getHeight()),
                background.getWidth(), background.getHeight(), 0, 0, background);
        // The second copy starts where the first ends, so a negative lastKey leaves no gap. For
        // example, if the image were 256 wide and lastKey were -104, the copies would cover x -104
        // to 152 and 152 to 408.
        drawImageRegion(lastKey + background.getWidth(),
                scrollX + (320 - background.getHeight()),
                background.getWidth(), background.getHeight(), 0, 0, background);
    }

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
                if (mode == 25) {
                    if (leftBlinkTick % 2 == 0) {
                        fillColorRect(0, 0, 240, 320, 0xFFFFFF);
                    } else {
                        fillColorRect(0, 0, 240, 320, 0x000000);
                    }
                }
                break;

            case 2:
                if (mode == 25
                        && (leftSprite.frame == 0
                        || leftSprite.frame == 1)) {
                    fillColorRect(0, 0, 240, 320, 0xFFFFFF);
                }
                break;

            case 3:
                if (mode == 25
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
                if (state == 25) {
                    if (clockSecs % 2 == 0) {
                        fillColorRect(0, 0, 240, 320, 0xFFFFFF);
                    } else {
                        fillColorRect(0, 0, 240, 320, 0x000000);
                    }
                }
                break;

            case 2:
                if (state == 25 && (hero.frame == 0 || hero.frame == 1)) {
                    fillColorRect(
                            0,
                            0,
                            240,
                            320,
                            0xFFFFFF);
                }
                break;

            case 3:
                if (state == 25 && (hero.frame == 0 || hero.frame == 1)) {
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
        if (mode == 25) {
            if (leftSprite.frame == 0 || leftSprite.frame == 1) {
                fillColorRect(0, 0, 240, 320, 0xFFFFFF);
            }
        } else if (mode == 17 && leftSprite.frame < 3) {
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
        if (state == 25) {
            if (hero.frame == 0 || hero.frame == 1) {
                fillColorRect(0, 0, 240, 320, 0xFFFFFF);
            }
        } else if (state == 17 && hero.frame < 3) {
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
    private void drawShadows() {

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
        if (state != 15
                && state != 16
                && state != 17
                && state != 25) {
            drawRightPlayer();
        }

        drawLeftPlayer();

        if (state == 15
                || state == 16
                || state == 17 || state == 25) {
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

        if (leftMode == 1 && mode == 25) {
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
            leftSprite.draw(0, mode,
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

        if (rightMode == 1 && state == 25) {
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
            hero.draw(0, state, playerX, rightY, graphics, mirrored);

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
        if (rightMode == 1 && mode == 22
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
        if (leftMode == 1 && state == 22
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
     * drawn at leftY - 40 from leftSprite.image.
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
                        leftSprite.image);
            } else if (introTimer == 1) {
                drawClippedImage(
                        blockPos,
                        leftY - 40,
                        32,
                        21,
                        168,
                        140,
                        leftSprite.image);
            } else if (introTimer == 2) {
                drawClippedImage(
                        blockPos,
                        leftY - 40,
                        32,
                        18,
                        168,
                        162,
                        leftSprite.image);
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
                if (state == 11
                        || state == 12) {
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
                } else if (!((state == 2 || state == 6)
                        && hero.frame > 0
                        && hero.frame < 5)
                        && state != 14) {
                    // Reached only when the fighter is neither in action 2 or 6 at frames 1 to 4
                    // nor already in action 14. Otherwise the shot is not removed and keeps flying
                    // through.
                    leftActive = false;
                    blockPos = 0;
                    hero.frame = 0;
                    state = 14;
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
                    && state == 17
                    && hero.frame > 0 && hero.frame < 8) {
                if (blockPos + 40 + 40 > playerX
                        && blockPos + 40
                        + 40 < playerX
                        + 26) {

                    leftActive = false;
                    blockPos = 0;
                }
            } else if (rightMode == 0
                    && state == 17
                    && hero.frame > 2 && hero.frame < 10) {
                if (blockPos + 40 + 60 > playerX
                        && blockPos + 40
                        + 60 < playerX
                        + 26) {

                    leftActive = false;
                    blockPos = 0;
                }
            } else if (rightMode == 2
                    && state == 17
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
                        leftSprite.image);
            } else if (introTimer == 1) {
                drawImageRegion(
                        blockPos,
                        leftY - 40,
                        32,
                        21,
                        168,
                        140,
                        leftSprite.image);
            } else if (introTimer == 2) {
                drawImageRegion(
                        blockPos,
                        leftY - 40,
                        32,
                        18,
                        168,
                        162,
                        leftSprite.image);
            }

            if (screenState == 2
                    || screenState == 10) {
                blockPos -= 10;
            }

            if (blockPos + 46 > playerX
                    && blockPos < playerX) {
                if (state == 11
                        || state == 12) {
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
                } else if (!((state == 2 || state == 6)
                        && hero.frame > 0
                        && hero.frame < 5)
                        && state != 14) {
                    rightActive = false;
                    blockPos = 0;
                    hero.frame = 0;
                    state = 14;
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
                    && state == 17
                    && hero.frame > 1 && hero.frame < 9) {

                if (blockPos + 26 - 40 > playerX
                        && blockPos - 40 < playerX) {
                    rightActive = false;
                    blockPos = 0;
                }
            } else if (rightMode == 0
                    && state == 17
                    && hero.frame > 3 && hero.frame < 10) {

                if (blockPos + 36 - 60 > playerX
                        && blockPos - 60 < playerX) {
                    rightActive = false;
                    blockPos = 0;
                }
            } else if (rightMode == 2
                    && state == 17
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
                        hero.image);
            } else if (p2Wave == 1) {
                drawClippedImage(
                        pendingX,
                        rightY - 40,
                        32,
                        21,
                        168,
                        140,
                        hero.image);
            } else if (p2Wave == 2) {
                drawClippedImage(
                        pendingX,
                        rightY - 40,
                        32,
                        18,
                        168,
                        162,
                        hero.image);
            }

            if (screenState == 2) {
                pendingX += 10;
            }

            // shot reaches the left fighter
            if (pendingX + 40 > leftX
                    && pendingX + 40 < leftX + 46) {
                // Actions 11 and 12 absorb the shot without damage. Only the first absorb resets
                // comboLeft and animIndex.
                if (mode == 11
                        || mode == 12) {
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
                } else if (!((mode == 2 || mode == 6)
                        && leftSprite.frame > 0
                        && leftSprite.frame < 5)
                        && mode != 14) {
                    // Reached only when the left fighter is neither in action 2 or 6 at frames 1
                    // to 4 nor already in action 14. Otherwise the shot keeps flying.
                    keyA = false;
                    pendingX = 0;
                    leftSprite.frame = 0;
                    mode = 14;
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
                    && mode == 17
                    && leftSprite.frame > 0 && leftSprite.frame < 8) {
                if (pendingX + 40 + 40 > leftX
                        && pendingX + 40
                        + 40 < leftX
                        + 26) {

                    keyA = false;
                    pendingX = 0;
                }
            } else if (leftMode == 0
                    && mode == 17
                    && leftSprite.frame > 2 && leftSprite.frame < 10) {
                if (pendingX + 40 + 60 > leftX
                        && pendingX + 40
                        + 60 < leftX
                        + 26) {

                    keyA = false;
                    pendingX = 0;
                }
            } else if (leftMode == 2
                    && mode == 17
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
                        hero.image);
            } else if (p2Wave == 1) {
                drawImageRegion(
                        pendingX,
                        rightY - 40,
                        32,
                        21,
                        168,
                        140,
                        hero.image);
            } else if (p2Wave == 2) {
                drawImageRegion(
                        pendingX,
                        rightY - 40,
                        32,
                        18,
                        168,
                        162,
                        hero.image);
            }

            if (screenState == 2) {
                pendingX -= 10;
            }

            if (pendingX + 46 > leftX
                    && pendingX < leftX) {

                if (mode == 11
                        || mode == 12) {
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
                } else if (!((mode == 2 || mode == 6)
                        && leftSprite.frame > 0
                        && leftSprite.frame < 5)
                        && mode != 14) {
                    keyB = false;
                    pendingX = 0;
                    leftSprite.frame = 0;
                    mode = 14;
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
                    && mode == 17
                    && leftSprite.frame > 1 && leftSprite.frame < 9) {

                if (pendingX + 26 - 40 > leftX
                        && pendingX - 40 < leftX) {
                    keyB = false;
                    pendingX = 0;
                }
            } else if (leftMode == 0
                    && mode == 17
                    && leftSprite.frame > 3 && leftSprite.frame < 10) {

                if (pendingX + 36 - 60 > leftX
                        && pendingX - 60 < leftX) {
                    keyB = false;
                    pendingX = 0;
                }
            } else if (leftMode == 2
                    && mode == 17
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
        if (state == 23) {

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
                            hero.image);
                } else if (hero.frame == 1) {
                    drawImageRegion(
                            playerX + 20 - 25,
                            rightY - 42,
                            37,
                            43,
                            181,
                            172,
                            hero.image);
                } else if (hero.frame == 2) {
                    drawImageRegion(
                            playerX + 20 - 25,
                            rightY - 40,
                            39,
                            40,
                            179,
                            216,
                            hero.image);
                } else if (hero.frame == 3) {
                    drawImageRegion(
                            playerX + 20 - 25,
                            rightY - 42,
                            37,
                            43,
                            181,
                            172,
                            hero.image);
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
                            hero.image);
                } else if (hero.frame == 1) {
                    drawClippedImage(
                            playerX - 56 + 25,
                            rightY - 42,
                            37,
                            43,
                            181,
                            172,
                            hero.image);
                } else if (hero.frame == 2) {
                    drawClippedImage(
                            playerX - 56 + 25,
                            rightY - 40,
                            39,
                            40,
                            179,
                            216,
                            hero.image);
                } else if (hero.frame == 3) {
                    drawClippedImage(
                            playerX - 56 + 25,
                            rightY - 42,
                            37,
                            43,
                            181,
                            172,
                            hero.image);
                }

            }
        }
    }

    /**
     * Left counterpart of drawRightIcon. Here forward selects drawImageRegion where the right side
     * uses mirrored, so the two flags have opposite senses for the same call.
     */
    private void drawLeftIcon() {
        if (mode == 23) {

            if (forward) {

                if (leftSprite.frame == 0) {
                    drawImageRegion(
                            leftX + 20 - 25,
                            leftY - 40,
                            37,
                            41,
                            161,
                            77,
                            leftSprite.image);
                } else if (leftSprite.frame == 1) {
                    drawImageRegion(
                            leftX + 20 - 25,
                            leftY - 42,
                            37,
                            43,
                            181,
                            172,
                            leftSprite.image);
                } else if (leftSprite.frame == 2) {
                    drawImageRegion(
                            leftX + 20 - 25,
                            leftY - 40,
                            39,
                            40,
                            179,
                            216,
                            leftSprite.image);
                } else if (leftSprite.frame == 3) {
                    drawImageRegion(
                            leftX + 20 - 25,
                            leftY - 42,
                            37,
                            43,
                            181,
                            172,
                            leftSprite.image);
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
                            leftSprite.image);
                } else if (leftSprite.frame == 1) {
                    drawClippedImage(
                            leftX - 56 + 25,
                            leftY - 42,
                            37,
                            43,
                            181,
                            172,
                            leftSprite.image);
                } else if (leftSprite.frame == 2) {
                    drawClippedImage(
                            leftX - 56 + 25,
                            leftY - 40,
                            39,
                            40,
                            179,
                            216,
                            leftSprite.image);
                } else if (leftSprite.frame == 3) {
                    drawClippedImage(
                            leftX - 56 + 25,
                            leftY - 42,
                            37,
                            43,
                            181,
                            172,
                            leftSprite.image);
                }

            }
        }
    }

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
            // KeyFlags.down instead.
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
                    // State 5 goes to state 1 only when KeyFlags.down is set, and to 0
                    // otherwise.
                    if (KeyFlags.down) {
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

    // Key codes: -1..-4 are the arrow keys, -5 is fire, -6/-7 are the soft keys, 48..57 are the digits.
    public final void keyPressed(int keyCode) {
        // Direction flags are recorded before any state check, even in menus and pause. Resuming
        // from pause relies on them to tell which keys are still held.
        switch (keyCode) {
            case -4 :
            case 54 :
                KeyFlags.right = true;
                break;
            case -3 :
            case 52 :
                KeyFlags.left = true;
                break;
            case -2 :
            case 56 :
                KeyFlags.down = true;
                break;
            default :
                break;
        }
        // Sound prompt shown at start-up
        if (this.screenState == -2) {
            // The right soft key turns sound off and records choiceIndex 1. The left soft key
            // turns it on and leaves choiceIndex as it was. Both then go to state 0 and play
            // track 0.
            switch (keyCode) {
                case -7 :
                    AudioPlayer.soundOff();
                    this.screenState = 0;
                    this.audio.play(0);
                    this.choiceIndex = 1;
                    break;
                case -6 :
                    AudioPlayer.soundOn();
                    this.screenState = 0;
                    this.audio.play(0);
                    break;
                default :
                    break;
            }
        }
        // Menu keys are ignored until menuTicks passes 35.
        if (this.screenState == 1 && this.menuTicks > 35) {
            if (this.fx2 == 0) {
                switch (keyCode) {
                    case -6 :
                    case -5 :
                        if (this.buttonFrame == 0) {
                            this.fx2 = 1;
                            this.fxY1 = 0;
                            this.cursorIndex = 0;
                            this.rightMode = 3;
                            return;
                        }
                        if (this.buttonFrame == 1) {
                            this.fx2 = 2;
                            this.fxY2 = 0;
                            this.leftMode = 0;
                            this.rightMode = 0;
                            return;
                        }
                        if (this.buttonFrame == 2) {
                            this.fx2 = 3;
                            this.fxY3 = 0;
                            return;
                        }
                        if (this.buttonFrame == 3) {
                            this.fx2 = 4;
                            this.endTimer = 0;
                            return;
                        }
                        if (this.buttonFrame == 4) {
                            start.instance.exit();
                            break;
                        }
                        return;
                    case -4 :
                    case 54 :
                        this.menuRightPressed = true;
                        // The main menu index is clamped to 0..4 and does not wrap; 0 story, 1
                        // versus, 2 help, 3 options, 4 exit.
                        this.buttonFrame++;
                        if (this.buttonFrame > 4) {
                            this.buttonFrame = 4;
                            return;
                        }
                        return;
                    case -3 :
                    case 52 :
                        this.menuLeftPressed = true;
                        this.buttonFrame--;
                        if (this.buttonFrame < 0) {
                            this.buttonFrame = 0;
                            return;
                        }
                        return;
                    default :
                        break;
                }
                return;
            }
            if (this.fx2 == 1) {
                switch (keyCode) {
                    case -7 :
                        this.fx2 = 0;
                        return;
                    case -6 :
                    case -5 :
                        // While storyState is 1, confirming only shows message 0. Otherwise a
                        // mode-1 fight is queued at AI level 0, with character 0 against character
                        // 3.
                        if (GameData.storyState == 1) {
                            this.gameData.showMessage(0);
                            return;
                        }
                        this.level = 0;
                        this.level2 = 1;
                        this.busyLoading = true;
                        this.leftMode = 0;
                        this.rightMode = 3;
                        break;
                    default :
                        break;
                }
                return;
            }
            if (this.fx2 == 2) {
                // While versus is locked, every key only shows message 1, the back soft key
                // included, so this screen cannot be left by a key.
                if (GameData.versusUnlocked == 0) {
                    this.gameData.showMessage(1);
                    return;
                }
                switch (keyCode) {
                    case -7 :
                        // Backing out is refused once a fight is loading, so the chosen characters
                        // cannot be cleared mid-load.
                        if (!this.busyLoading) {
                            this.fx2 = 0;
                            this.leftMode = 0;
                            this.rightMode = 0;
                            this.choosingOpponent = false;
                            return;
                        }
                        return;
                    case -6 :
                    case -5 :
                        if (!this.choosingOpponent) {
                            this.choosingOpponent = true;
                            // The first confirm switches to choosing the opponent. The opponent
                            // was set to 0 on entering this screen, so it only has to move when
                            // the player also chose 0; otherwise 0 already differs from the
                            // player.
                            if (this.leftMode == 0) {
                                this.rightMode = 1;
                                return;
                            }
                            return;
                        }
                        // The second confirm starts a versus fight. Both win counters are reset
                        // and the AI level is copied from the difficulty setting, range 0..2.
                        this.busyLoading = true;
                        this.level2 = 2;
                        this.p1Wins = 0;
                        this.p2Wins = 0;
                        this.level = this.bannerY;
                        break;
                    case -4 :
                    case 54 :
                        if (!this.choosingOpponent) {
                            this.blinkPhase = 0;
                            this.leftMode++;
                            if (this.leftMode > 3) {
                                this.leftMode = 0;
                                return;
                            }
                            return;
                        }
                        // The opponent can not be the player's own character
                        this.rightMode++;
                        // Picking the next opponent skips the player's own character. With player
                        // 2 and opponent 1, the step lands on 2 and moves on to 3; with player 3
                        // and opponent 2, it lands on 3, then 4, and the wrap below sends it to 0.
                        if (this.rightMode == this.leftMode) {
                            this.rightMode++;
                        }
                        // Wrapping past 3 goes to 0, or to 1 when the player is character 0.
                        // Without the extra step, player 0 with opponent 3 would wrap onto the
                        // player's own character.
                        if (this.rightMode > 3) {
                            this.rightMode = 0;
                            if (this.leftMode == 0) {
                                this.rightMode++;
                                return;
                            }
                        }
                        return;
                    case -3 :
                    case 52 :
                        if (!this.choosingOpponent) {
                            this.blinkPhase = 0;
                            this.leftMode--;
                            if (this.leftMode < 0) {
                                this.leftMode = 3;
                                return;
                            }
                            return;
                        }
                        this.rightMode--;
                        // Same skip going down. With player 1 and opponent 2, the step lands on 1
                        // and moves on to 0.
                        if (this.rightMode == this.leftMode) {
                            this.rightMode--;
                        }
                        // Wrapping below 0 goes to 3, or to 2 when the player is character 3. With
                        // player 0 and opponent 1, the step hits 0, skips to -1, then wraps to 3.
                        if (this.rightMode < 0) {
                            this.rightMode = 3;
                            if (this.leftMode == 3) {
                                this.rightMode--;
                                return;
                            }
                        }
                        return;
                    default :
                        break;
                }
                return;
            }
            if (this.fx2 == 3) {
                switch (keyCode) {
                    case -7 :
                        this.fx2 = 0;
                        return;
                    case -2 :
                    case 56 :
                        // Help pages are clamped to 0..2 and do not wrap.
                        this.creditsY++;
                        if (this.creditsY > 2) {
                            this.creditsY = 2;
                            return;
                        }
                        return;
                    case -1 :
                    case 50 :
                        this.creditsY--;
                        if (this.creditsY < 0) {
                            this.creditsY = 0;
                            break;
                        }
                        return;
                    default :
                        break;
                }
                return;
            }
            if (this.fx2 == 4) {
                switch (keyCode) {
                    case -7 :
                        this.fx2 = 0;
                        // Leaving options copies the chosen difficulty into level, so the new
                        // difficulty takes effect only on exit.
                        this.level = this.bannerY;
                        return;
                    case -4 :
                    case 54 :
                        if (this.optionsRow == 0) {
                            this.choiceIndex++;
                            if (this.choiceIndex > 1) {
                                this.choiceIndex = 0;
                            }
                            // choiceIndex 0 means sound on and 1 means off. The change is applied
                            // to AudioPlayer at once.
                            if (this.choiceIndex == 0) {
                                AudioPlayer.soundOn();
                                return;
                            }
                            if (this.choiceIndex == 1) {
                                AudioPlayer.soundOff();
                                return;
                            }
                            return;
                        }
                        if (this.optionsRow == 1) {
                            this.bannerY++;
                            // Difficulty cycles through 0, 1, 2 and wraps in both directions.
                            if (this.bannerY > 2) {
                                this.bannerY = 0;
                                return;
                            }
                        }
                        return;
                    case -3 :
                    case 52 :
                        if (this.optionsRow == 0) {
                            this.choiceIndex--;
                            if (this.choiceIndex < 0) {
                                this.choiceIndex = 1;
                            }
                            if (this.choiceIndex == 0) {
                                AudioPlayer.soundOn();
                                return;
                            }
                            if (this.choiceIndex == 1) {
                                AudioPlayer.soundOff();
                                return;
                            }
                            return;
                        }
                        if (this.optionsRow == 1) {
                            this.bannerY--;
                            if (this.bannerY < 0) {
                                this.bannerY = 2;
                                break;
                            }
                        }
                        return;
                    case -2 :
                    case 56 :
                        // Options has two rows: 0 for sound, 1 for difficulty. The row index
                        // wraps.
                        this.optionsRow++;
                        if (this.optionsRow > 1) {
                            this.optionsRow = 0;
                            return;
                        }
                        return;
                    case -1 :
                    case 50 :
                        this.optionsRow--;
                        if (this.optionsRow < 0) {
                            this.optionsRow = 1;
                            return;
                        }
                        return;
                    default :
                        break;
                }
                return;
            }
        } else if (this.screenState == 2) {
            // Every fight key is ignored, the pause key included, while the intro plays, while the
            // enemy is in action 26, after the round ends, or while either fighter is stunned.
            if (!this.curtainClosing && this.state != 26 && !this.animating && !this.active && !this.active2) {
                switch (keyCode) {
                    case -6 :
                        this.screenState = 7;
                        this.cursorRow = 0;
                        this.introStep = 0;
                        return;
                    case -5 :
                    case 53 :
                        if (this.mode == 0) {
                            this.leftSprite.frame = 0;
                            this.mode = 4;
                            this.movingLeft2 = false;
                            this.movingRight2 = false;
                            return;
                        }
                        if (this.mode == 1) {
                            this.leftSprite.frame = 0;
                            this.mode = 5;
                            this.movingLeft2 = false;
                            this.movingRight2 = false;
                            return;
                        }
                        if (this.mode == 2) {
                            this.mode = 6;
                            return;
                        }
                        return;
                    case -4 :
                    case 54 :
                        // Pressing right while facing left moves away from the opponent. This
                        // becomes action 11 (stopping any walk), unless the enemy is in action 0,
                        // 3, 11, 12, 13, 14, 22 or 24, when it is a plain walk.
                        if (!this.forward) {
                            if (this.state != 0 && this.state != 3 && this.state != 11 && this.state != 12 && this.state != 13 && this.state != 14 && this.state != 22 && this.state != 24) {
                                if (this.mode == 0 || this.mode == 3) {
                                    this.mode = 11;
                                    this.leftSprite.frame = 0;
                                    this.movingLeft2 = false;
                                    this.movingRight2 = false;
                                }
                            } else if (this.mode == 0) {
                                this.mode = 3;
                                this.leftSprite.frame = 0;
                                this.movingRight2 = true;
                                this.movingLeft2 = false;
                            }
                            // While crouching (action 1), moving away gives action 12 instead,
                            // whatever the enemy is doing.
                            if (this.mode == 1) {
                                this.mode = 12;
                                this.leftSprite.frame = 0;
                                this.movingLeft2 = false;
                                this.movingRight2 = false;
                            }
                        }
                        // The facing-left branch above does not return and falls through to here.
                        // Any action that started at 0 has already become 3 or 11, so this walk
                        // only applies when facing right.
                        if (this.mode == 0) {
                            this.mode = 3;
                            this.leftSprite.frame = 0;
                            this.movingRight2 = true;
                            this.movingLeft2 = false;
                            return;
                        }
                        return;
                    case -3 :
                    case 52 :
                        // Mirror of the right-key case: pressing left while facing right moves
                        // away from the opponent and follows the same enemy-action list.
                        if (this.forward) {
                            if (this.state != 0 && this.state != 3 && this.state != 11 && this.state != 12 && this.state != 13 && this.state != 14 && this.state != 22 && this.state != 24) {
                                if (this.mode == 0 || this.mode == 3) {
                                    this.mode = 11;
                                    this.leftSprite.frame = 0;
                                    this.movingLeft2 = false;
                                    this.movingRight2 = false;
                                }
                            } else if (this.mode == 0) {
                                this.mode = 3;
                                this.leftSprite.frame = 0;
                                this.movingLeft2 = true;
                                this.movingRight2 = false;
                            }
                            if (this.mode == 1) {
                                this.mode = 12;
                                this.leftSprite.frame = 0;
                                this.movingLeft2 = false;
                                this.movingRight2 = false;
                                return;
                            }
                            return;
                        }
                        if (this.mode == 0) {
                            this.mode = 3;
                            this.leftSprite.frame = 0;
                            this.movingLeft2 = true;
                            this.movingRight2 = false;
                            return;
                        }
                        return;
                    case -2 :
                    case 56 :
                        // Down turns standing (0) into crouching (1) and action 11 into its
                        // crouched form 12.
                        if (this.mode == 0) {
                            this.mode = 1;
                            this.leftSprite.frame = 0;
                            return;
                        }
                        if (this.mode == 11) {
                            this.mode = 12;
                            this.leftSprite.frame = 0;
                            return;
                        }
                        return;
                    case -1 :
                    case 50 :
                        if (this.mode == 0) {
                            this.leftSprite.frame = 0;
                            this.mode = 2;
                            this.movingLeft2 = false;
                            this.movingRight2 = false;
                            return;
                        }
                        // Up undoes down: 1 goes back to 0 and 12 back to 11. From standing it
                        // starts action 2 with no sideways motion.
                        if (this.mode == 1) {
                            this.mode = 0;
                            return;
                        }
                        if (this.mode == 12) {
                            this.mode = 11;
                            return;
                        }
                        return;
                    case 35 :
                        // A double press of # with full power starts the super move
                        if (!this.gameOver) {
                            this.countD = 0;
                        }
                        // Double-press scheme: the first press sets gameOver and restarts
                        // countD, and a press while the flag is still set marks the repeat.
                        // Both flags are cleared in this method only when the super fires.
                        if (this.gameOver) {
                            this.bannerShown = true;
                        }
                        this.gameOver = true;
                        // Power must equal 68 exactly; any other value blocks the super, even a
                        // higher one. The super is charged through spendPower with row 0, column 3
                        // whichever character is played. It also counts in killGoal.
                        if (this.gameOver && this.bannerShown && this.balance == 68 && this.mode == 0) {
                            this.killGoal++;
                            this.spendPower(0, 3, true);
                            this.leftSprite.frame = 0;
                            this.mode = 25;
                            this.gameOver = false;
                            this.bannerShown = false;
                            break;
                        }
                        return;
                    case 42 :
                        // Only characters 1 and 3 have the * move, and only from action 0.
                        if (this.leftMode != 1 && this.leftMode != 3 || this.mode != 0) {
                            return;
                        }
                        this.leftSprite.frame = 0;
                        this.mode = 23;
                        return;
                    case 48 :
                        // Same double-press scheme for key 0. The first press restarts countC
                        // and the next press while fadingIn is set counts as the repeat.
                        if (!this.fadingIn) {
                            this.countC = 0;
                        }
                        if (this.fadingIn) {
                            this.hitCVisible = true;
                        }
                        this.fadingIn = true;
                        if (this.fadingIn && this.hitCVisible && this.mode == 0) {
                            if (this.leftMode == 1) {
                                // Characters 1 and 3 need power of at least column 1 of their cost
                                // row (row 0 for character 1, row 1 for character 3). Returning
                                // here leaves both key flags set, so a later press retries at
                                // once. Other characters use this move without power.
                                if (this.balance < this.thresholds[0][1]) {
                                    return;
                                }
                                this.spendPower(0, 1, true);
                            } else if (this.leftMode == 3) {
                                if (this.balance < this.thresholds[1][1]) {
                                    return;
                                }
                                this.spendPower(1, 1, true);
                            }
                            this.leftSprite.frame = 0;
                            this.mode = 16;
                            // During action 16 character 0 moves toward the side it faces; every
                            // other character stands still.
                            if (this.leftMode == 0) {
                                if (this.forward) {
                                    this.movingRight2 = true;
                                } else {
                                    this.movingLeft2 = true;
                                }
                            } else {
                                this.movingLeft2 = false;
                                this.movingRight2 = false;
                            }
                            this.fadingIn = false;
                            this.hitCVisible = false;
                            return;
                        }
                        return;
                    case 49 :
                        if (this.mode == 0) {
                            this.leftSprite.frame = 0;
                            this.mode = 2;
                            this.movingLeft2 = true;
                            this.movingRight2 = false;
                            return;
                        }
                        return;
                    case 51 :
                        if (this.mode == 0) {
                            this.leftSprite.frame = 0;
                            this.mode = 2;
                            this.movingRight2 = true;
                            this.movingLeft2 = false;
                            return;
                        }
                        return;
                    case 55 :
                        // Key 7 uses the same double-press scheme as # and 0. In the branches for
                        // characters 1 and 3, a failed condition returns without clearing the
                        // flags.
                        if (!this.hitA) {
                            this.countA = 0;
                        }
                        if (this.hitA) {
                            this.fadeOut = true;
                        }
                        this.hitA = true;
                        if (this.hitA && this.fadeOut) {
                            if (this.leftMode == 1) {
                                // Character 1 needs power strictly above thresholds[0][0], and
                                // only one fireball may be in flight. The fireball keeps the
                                // direction faced at launch even if the player turns later.
                                if (this.mode == 0 && !this.bonusTaken && this.balance > this.thresholds[0][0]) {
                                    this.spendPower(0, 0, true);
                                    this.leftSprite.frame = 0;
                                    this.mode = 15;
                                    this.bonusTaken = true;
                                    this.bonusReverse = this.forward;
                                    if (this.bonusReverse) {
                                        this.bonusTimer = this.leftX;
                                    } else {
                                        // Facing left, the fireball starts 20 to the left of
                                        // leftX. With leftX 100 it starts at 80.
                                        this.bonusTimer = this.leftX - 20;
                                    }
                                    this.hitA = false;
                                    this.fadeOut = false;
                                    return;
                                }
                                return;
                            }
                            if (this.leftMode == 3) {
                                // Character 3's projectile may be launched only when neither
                                // direction flag is set, so at most one is active. The power
                                // needed is strictly above thresholds[1][0].
                                if (this.mode == 0 && !this.leftActive && !this.rightActive && this.balance > this.thresholds[1][0]) {
                                    this.spendPower(1, 0, true);
                                    this.leftSprite.frame = 0;
                                    this.mode = 15;
                                    this.hitA = false;
                                    this.fadeOut = false;
                                    if (this.forward) {
                                        this.blockPos = this.leftX;
                                        this.leftActive = true;
                                        this.rightActive = false;
                                        return;
                                    }
                                    // Facing left, the projectile starts 32 to the left of
                                    // leftX. With leftX 100 it starts at 68.
                                    this.blockPos = this.leftX - 32;
                                    this.rightActive = true;
                                    this.leftActive = false;
                                    return;
                                }
                                return;
                            }
                            // Characters 0 and 2 get action 15 with no projectile and no power
                            // cost.
                            if (this.leftMode != 0 && this.leftMode != 2 || this.mode != 0) {
                                return;
                            }
                            this.leftSprite.frame = 0;
                            this.mode = 15;
                            this.hitA = false;
                            this.fadeOut = false;
                            this.movingLeft2 = false;
                            this.movingRight2 = false;
                            return;
                        }
                        return;
                    case 57 :
                        if (!this.hitB) {
                            this.countB = 0;
                        }
                        if (this.hitB) {
                            this.key9Repeated = true;
                        }
                        this.hitB = true;
                        if (this.hitB && this.key9Repeated && this.mode == 0) {
                            if (this.leftMode == 1) {
                                // Key 9 uses the same power threshold as key 0, column 1 of the
                                // character's cost row, and charges through column 2.
                                if (this.balance < this.thresholds[0][1]) {
                                    return;
                                }
                                this.spendPower(0, 2, true);
                            } else if (this.leftMode == 3) {
                                if (this.balance < this.thresholds[1][1]) {
                                    return;
                                }
                                this.spendPower(1, 2, true);
                            }
                            this.leftSprite.frame = 0;
                            this.mode = 17;
                            this.movingLeft2 = false;
                            this.movingRight2 = false;
                            this.hitB = false;
                            this.key9Repeated = false;
                            return;
                        }
                        return;
                    default :
                        break;
                }
                return;
            }
        } else {
            // Pause menu
            if (this.screenState == 7) {
                switch (keyCode) {
                    case -7 :
                        this.screenState = 2;
                        // Moving startTime back by the elapsed time keeps the pause out of the
                        // clock. With 30 seconds elapsed, startTime becomes now minus 30000 ms, so
                        // the count carries on from 30.
                        this.startTime = System.currentTimeMillis() - this.elapsedSeconds * 1000L;
                        // Key flags stay set while paused, because they are recorded at the top of
                        // this method whatever the state. This step undoes any movement or stance
                        // whose key is no longer held. Each direction block resets actions 11 and
                        // 12 on its own, so these survive only while both left and right are still
                        // flagged.
                        if (!KeyFlags.left) {
                            if (this.mode == 11) {
                                this.leftSprite.frame = 0;
                                this.mode = 0;
                            }
                            if (this.mode == 12) {
                                // A crouched action 12 falls back to crouching if down is still
                                // held, otherwise to standing.
                                if (KeyFlags.down) {
                                    this.leftSprite.frame = 0;
                                    this.mode = 1;
                                } else {
                                    this.leftSprite.frame = 0;
                                    this.mode = 0;
                                }
                            }
                            if (this.mode == 3) {
                                this.leftSprite.frame = 0;
                                this.mode = 0;
                                this.movingLeft2 = false;
                            }
                        }
                        if (!KeyFlags.right) {
                            if (this.mode == 11) {
                                this.leftSprite.frame = 0;
                                this.mode = 0;
                            }
                            if (this.mode == 12) {
                                if (KeyFlags.down) {
                                    this.leftSprite.frame = 0;
                                    this.mode = 1;
                                } else {
                                    this.leftSprite.frame = 0;
                                    this.mode = 0;
                                }
                            }
                            if (this.mode == 3) {
                                this.leftSprite.frame = 0;
                                this.mode = 0;
                                this.movingRight2 = false;
                            }
                        }
                        // This runs after the direction checks, so an action 12 kept above still
                        // drops to 11 when down is released.
                        if (!KeyFlags.down) {
                            if (this.mode == 1) {
                                this.mode = 0;
                                return;
                            }
                            if (this.mode == 12) {
                                this.mode = 11;
                                return;
                            }
                        }
                        return;
                    case -6 :
                    case -5 :
                        if (this.cursorRow == 0) {
                            this.screenState = 2;
                            // Choosing "resume" (index 0) does the same resume and key
                            // reconciliation as the right soft key.
                            this.startTime = System.currentTimeMillis() - this.elapsedSeconds * 1000L;
                            if (!KeyFlags.left) {
                                if (this.mode == 11) {
                                    this.leftSprite.frame = 0;
                                    this.mode = 0;
                                }
                                if (this.mode == 12) {
                                    if (KeyFlags.down) {
                                        this.leftSprite.frame = 0;
                                        this.mode = 1;
                                    } else {
                                        this.leftSprite.frame = 0;
                                        this.mode = 0;
                                    }
                                }
                                if (this.mode == 3) {
                                    this.leftSprite.frame = 0;
                                    this.mode = 0;
                                    this.movingLeft2 = false;
                                }
                            }
                            if (!KeyFlags.right) {
                                if (this.mode == 11) {
                                    this.leftSprite.frame = 0;
                                    this.mode = 0;
                                }
                                if (this.mode == 12) {
                                    if (KeyFlags.down) {
                                        this.leftSprite.frame = 0;
                                        this.mode = 1;
                                    } else {
                                        this.leftSprite.frame = 0;
                                        this.mode = 0;
                                    }
                                }
                                if (this.mode == 3) {
                                    this.leftSprite.frame = 0;
                                    this.mode = 0;
                                    this.movingRight2 = false;
                                }
                            }
                            if (!KeyFlags.down) {
                                if (this.mode == 1) {
                                    this.mode = 0;
                                    return;
                                }
                                if (this.mode == 12) {
                                    this.mode = 11;
                                    return;
                                }
                            }
                            return;
                        }
                        // Index 1 leaves to state 4 and stops and releases audio; index 2 is the
                        // sound row; index 3 exits the application.
                        if (this.cursorRow == 1) {
                            this.screenState = 4;
                            AudioPlayer.stop();
                            AudioPlayer.release();
                            return;
                        }
                        if (this.cursorRow == 3) {
                            start.instance.exit();
                            return;
                        }
                        return;
                    case -4 :
                    case 54 :
                        // Sound has only two values, 0 for on and 1 for off. So this decrement and
                        // the increment under the left key both toggle it.
                        if (this.cursorRow == 2) {
                            this.choiceIndex--;
                            if (this.choiceIndex < 0) {
                                this.choiceIndex = 1;
                            }
                            if (this.choiceIndex == 0) {
                                AudioPlayer.soundOn();
                                return;
                            }
                            if (this.choiceIndex == 1) {
                                AudioPlayer.soundOff();
                                break;
                            }
                        }
                        return;
                    case -3 :
                    case 52 :
                        if (this.cursorRow == 2) {
                            this.choiceIndex++;
                            if (this.choiceIndex > 1) {
                                this.choiceIndex = 0;
                            }
                            if (this.choiceIndex == 0) {
                                AudioPlayer.soundOn();
                                return;
                            }
                            if (this.choiceIndex == 1) {
                                AudioPlayer.soundOff();
                                return;
                            }
                        }
                        return;
                    case -2 :
                    case 56 :
                        this.cursorRow++;
                        if (this.cursorRow > 3) {
                            // The pause index wraps through 0..3 in both directions.
                            this.cursorRow = 0;
                            return;
                        }
                        return;
                    case -1 :
                    case 50 :
                        this.cursorRow--;
                        if (this.cursorRow < 0) {
                            this.cursorRow = 3;
                            return;
                        }
                        return;
                    default :
                        break;
                }
                return;
            }
            if (this.screenState == 10) {
                // In state 10 there is no pause key and none of the fight-state input guards
                // apply. The right soft key enters state 2 with a fresh round.
                switch (keyCode) {
                    case -6 :
                        this.screenState = 2;
                        this.resetRound();
                        // The music track follows the opponent: characters 0 and 3 share track 1,
                        // character 1 plays 3, character 2 plays 2.
                        switch (this.rightMode) {
                            case 0 :
                                this.audio.play(1);
                                return;
                            case 1 :
                                this.audio.play(3);
                                return;
                            case 2 :
                                this.audio.play(2);
                                return;
                            case 3 :
                                this.audio.play(1);
                                break;
                            default :
                                break;
                        }
                        return;
                    // These controls mirror the fight state. In this state, though, no special or
                    // super spends power or checks the cost table.
                    case -5 :
                    case 53 :
                        if (this.mode == 0) {
                            this.leftSprite.frame = 0;
                            this.mode = 4;
                            this.movingLeft2 = false;
                            this.movingRight2 = false;
                            return;
                        }
                        if (this.mode == 1) {
                            this.leftSprite.frame = 0;
                            this.mode = 5;
                            this.movingLeft2 = false;
                            this.movingRight2 = false;
                            return;
                        }
                        if (this.mode == 2) {
                            this.mode = 6;
                            return;
                        }
                        return;
                    case -4 :
                    case 54 :
                        if (!this.forward) {
                            if (this.state != 0 && this.state != 3 && this.state != 11 && this.state != 12 && this.state != 13 && this.state != 14 && this.state != 22 && this.state != 24) {
                                if (this.mode == 0 || this.mode == 3) {
                                    this.mode = 11;
                                    this.leftSprite.frame = 0;
                                    this.movingLeft2 = false;
                                    this.movingRight2 = false;
                                }
                            } else if (this.mode == 0) {
                                this.mode = 3;
                                this.leftSprite.frame = 0;
                                this.movingRight2 = true;
                                this.movingLeft2 = false;
                            }
                            if (this.mode == 1) {
                                this.mode = 12;
                                this.leftSprite.frame = 0;
                                this.movingLeft2 = false;
                                this.movingRight2 = false;
                            }
                        }
                        if (this.mode == 0) {
                            this.mode = 3;
                            this.leftSprite.frame = 0;
                            this.movingRight2 = true;
                            this.movingLeft2 = false;
                            return;
                        }
                        return;
                    case -3 :
                    case 52 :
                        if (this.forward) {
                            if (this.state != 0 && this.state != 3 && this.state != 11 && this.state != 12 && this.state != 13 && this.state != 14 && this.state != 22 && this.state != 24) {
                                if (this.mode == 0 || this.mode == 3) {
                                    this.mode = 11;
                                    this.leftSprite.frame = 0;
                                    this.movingLeft2 = false;
                                    this.movingRight2 = false;
                                }
                            } else if (this.mode == 0) {
                                this.mode = 3;
                                this.leftSprite.frame = 0;
                                this.movingLeft2 = true;
                                this.movingRight2 = false;
                            }
                            if (this.mode == 1) {
                                this.mode = 12;
                                this.leftSprite.frame = 0;
                                this.movingLeft2 = false;
                                this.movingRight2 = false;
                                return;
                            }
                            return;
                        }
                        if (this.mode == 0) {
                            this.mode = 3;
                            this.leftSprite.frame = 0;
                            this.movingLeft2 = true;
                            this.movingRight2 = false;
                            return;
                        }
                        return;
                    case -2 :
                    case 56 :
                        if (this.mode == 0) {
                            this.mode = 1;
                            this.leftSprite.frame = 0;
                            return;
                        }
                        if (this.mode == 11) {
                            this.mode = 12;
                            this.leftSprite.frame = 0;
                            return;
                        }
                        return;
                    // Up only starts action 2 here. Unlike the fight state, it does not lift a
                    // crouch back to standing.
                    case -1 :
                    case 50 :
                        if (this.mode == 0) {
                            this.leftSprite.frame = 0;
                            this.mode = 2;
                            this.movingLeft2 = false;
                            this.movingRight2 = false;
                            return;
                        }
                        return;
                    case 35 :
                        if (!this.gameOver) {
                            this.countD = 0;
                        }
                        if (this.gameOver) {
                            this.bannerShown = true;
                        }
                        this.gameOver = true;
                        // The super still needs power exactly 68 here. It neither charges power
                        // nor counts in killGoal.
                        if (this.gameOver && this.bannerShown && this.balance == 68 && this.mode == 0) {
                            this.leftSprite.frame = 0;
                            this.mode = 25;
                            this.gameOver = false;
                            this.bannerShown = false;
                            break;
                        }
                        return;
                    case 42 :
                        if (this.leftMode != 1 && this.leftMode != 3 || this.mode != 0) {
                            return;
                        }
                        this.leftSprite.frame = 0;
                        this.mode = 23;
                        return;
                    case 48 :
                        if (!this.fadingIn) {
                            this.countC = 0;
                        }
                        if (this.fadingIn) {
                            this.hitCVisible = true;
                        }
                        this.fadingIn = true;
                        // Key 0 here has no power check for any character.
                        if (this.fadingIn && this.hitCVisible && this.mode == 0) {
                            this.leftSprite.frame = 0;
                            this.mode = 16;
                            if (this.leftMode == 0) {
                                if (this.forward) {
                                    this.movingRight2 = true;
                                } else {
                                    this.movingLeft2 = true;
                                }
                            } else {
                                this.movingLeft2 = false;
                                this.movingRight2 = false;
                            }
                            this.fadingIn = false;
                            this.hitCVisible = false;
                            return;
                        }
                        return;
                    case 55 :
                        if (!this.hitA) {
                            this.countA = 0;
                        }
                        if (this.hitA) {
                            this.fadeOut = true;
                        }
                        this.hitA = true;
                        if (this.hitA && this.fadeOut) {
                            if (this.leftMode == 1) {
                                // The fireball and projectile still need power above the cost and
                                // a free slot, but nothing is charged.
                                if (this.mode == 0 && !this.bonusTaken && this.balance > this.thresholds[0][0]) {
                                    this.leftSprite.frame = 0;
                                    this.mode = 15;
                                    this.bonusTaken = true;
                                    this.bonusReverse = this.forward;
                                    if (this.bonusReverse) {
                                        this.bonusTimer = this.leftX;
                                    } else {
                                        this.bonusTimer = this.leftX - 20;
                                    }
                                    this.hitA = false;
                                    this.fadeOut = false;
                                    return;
                                }
                                return;
                            }
                            if (this.leftMode == 3) {
                                if (this.mode == 0 && !this.leftActive && !this.rightActive && this.balance > this.thresholds[1][0]) {
                                    this.leftSprite.frame = 0;
                                    this.mode = 15;
                                    this.hitA = false;
                                    this.fadeOut = false;
                                    if (this.forward) {
                                        this.blockPos = this.leftX;
                                        this.leftActive = true;
                                        this.rightActive = false;
                                        return;
                                    }
                                    this.blockPos = this.leftX - 32;
                                    this.rightActive = true;
                                    this.leftActive = false;
                                    return;
                                }
                                return;
                            }
                            if (this.leftMode != 0 && this.leftMode != 2 || this.mode != 0) {
                                return;
                            }
                            this.leftSprite.frame = 0;
                            this.mode = 15;
                            this.hitA = false;
                            this.fadeOut = false;
                            this.movingLeft2 = false;
                            this.movingRight2 = false;
                            return;
                        }
                        return;
                    case 57 :
                        if (!this.hitB) {
                            this.countB = 0;
                        }
                        if (this.hitB) {
                            this.key9Repeated = true;
                        }
                        this.hitB = true;
                        if (this.hitB && this.key9Repeated && this.mode == 0) {
                            this.leftSprite.frame = 0;
                            this.mode = 17;
                            this.movingLeft2 = false;
                            this.movingRight2 = false;
                            this.hitB = false;
                            this.key9Repeated = false;
                            return;
                        }
                        return;
                    default :
                        break;
                }
                return;
            }
            if (this.screenState == 11) {
                switch (keyCode) {
                    case -6 :
                        // Leaving this state for 4 clears both win counts and restarts the result
                        // sequence from step 0.
                        this.screenState = 4;
                        this.dialogPage = 0;
                        this.p1Wins = 0;
                        this.p2Wins = 0;
                        this.dialogWidth = 0;
                        // The ending scrolled with creditsY, which the help screen reads as its page.
                        this.creditsY = 0;
                        break;
                    default :
                        break;
                }
            }
        }
    }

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
        g.drawRGB(this.fillBuffer, 0, width, x, y, width, height, true);
        this.fillBuffer = null;
    }

    private void fillColorRect(int x, int y, int width, int height, int color) {
        this.graphics.setColor(color);
        // The clip stays set after return, so later drawing must set its own.
        this.graphics.setClip(x, y, width, height);
        this.graphics.fillRect(x, y, width, height);
    }

    private void drawClippedImage(int x, int y, int width, int height, int srcX, int srcY, Image image) {
        this.graphics.setClip(x, y, width, height);
        // The whole image is offset so that (srcX, srcY) lands at (x, y). With srcX 16 it is drawn
        // at x - 16, and the clip shows only the region.
        this.graphics.drawImage(image, x - srcX, y - srcY, 0);
    }

    private void drawImageRegion(int x, int y, int width, int height, int srcX, int srcY, Image image) {
        this.graphics.setClip(x, y, width, height);
        // transform 2 mirrors the region horizontally
        this.graphics.drawRegion(image, srcX, srcY, width, height, 2, x, y, 0);
    }

    public final void hideNotify() {
        AudioPlayer.onHide();
        // Auto-pause applies only on screen 2, and only when no busy, message, transition or
        // state-26 condition is active.
        if(!this.curtainClosing && this.state != 26 && !this.animating && !this.active && !this.active2 && this.screenState == 2) {
            this.screenState = 7;
            this.cursorRow = 0;
            this.introStep = 0;
        }

    }

    public final void showNotify() {
        AudioPlayer.onShow();
    }

    public final void run() {
        while(true) {
            long start = System.currentTimeMillis();
            if(!GameData.active) {
                this.repaint();
            } else {
                this.gameData.repaint();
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

    // Resolves the opponent's move against the player when facing each other; modes 11 and 12 take the guarded path.
    private void resolveRightAttack2() {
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
                            // stops movingRight and movingLeft. Frame 4 leaves movingLeft2 and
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
                                movingRight = false;
                                movingLeft = false;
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
                                movingRight = false;
                                movingLeft = false;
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
    private void resolveRightAttack1() {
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
                            // stops movingRight and movingLeft. Every other frame only sets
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
                                movingRight = false;
                                movingLeft = false;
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
                                    movingRight = false;
                                    movingLeft = false;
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
