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
    public int aiLevel = 0;
    public long startTime;
    public long elapsedSeconds;
    public boolean timeUp;
    public int gameMode;
    /**
     * Characters are numbered 0..3 and the selection screens wrap within that range.
     */
    public int leftCharacter;
    public int rightCharacter;
    public int totalScore;
    public int tallyPause;
    public int energyScore;
    public int powerScore;
    public int timeScore;
    public int superScore;
    public int superCount;
    /**
     * Every position change in this class uses moveStep. The equality tests against 16, 204, -8
     * and -104 only match if positions land exactly on those values, so changing the step or a
     * start value can stop the edge handling from triggering.
     */
    public int moveStep = 8;
    /**
     * Compared against -104 and -8 in resolveLeftAttack3; the initial -100 matches neither, so no
     * pushback happens until stageX is set elsewhere.
     */
    public int stageX = -100;
    public int stageY = 0;
    public int leftX;
    /**
     * leftY and rightY are baselines, and sprite tops are drawn upward from them. With leftY 310,
     * the 69-high frame 0 drawn at leftY - 68 spans y 242 to 310.
     */
    public int leftY = 310;
    public int rightX;
    public int rightY = 310;
    /**
     * Left side's current move. It is set to 7, 10 or 13 when hit by the right side, and held at
     * 26 after a knockout.
     */
    public int leftAction;
    /**
     * Right side's current move. Read as the attack in resolveRightAttack3, and held at 26
     * after a knockout.
     */
    public int rightAction;
    public boolean leftMovingRight;
    /**
     * The branches above always set rightMovingLeft and rightMovingRight as a pair, so at most one of them
     * is true after a transition.
     */
    public boolean rightMovingLeft;
    public boolean leftMovingLeft;
    /**
     * The branches above always set rightMovingLeft and rightMovingRight as a pair, so at most one of them
     * is true after a transition.
     */
    public boolean rightMovingRight;
    public boolean paused;
    public boolean leftFacingRight = true;
    /**
     * Flips the facing test and which of leftMovingLeft or leftMovingRight is set on contact.
     */
    public boolean rightFacingRight;
    public int leftReach;
    public int rightReach;
    /**
     * Reduced by damage the left side takes; clamped to 0 when a knockout triggers.
     */
    public int p1Energy;
    /**
     * Reduced by damage the right side takes; clamped to 0 when a knockout triggers.
     */
    public int p2Energy;
    /**
     * Kept within 0..68. It rises by twice the damage taken for leftCharacter 0 or 2 and falls through
     * spendPower.
     */
    public int p1Power;
    /**
     * Compared against specialCosts before each special, and raised by 2 per tick of an acting rightAction
     * 23, up to 68.
     */
    public int p2Power;
    /**
     * Damage table indexed [row][col]; every call shown uses row 3.
     */
    public int[][] damageTable;
    /**
     * Read as specialCosts[0][0] when rightCharacter is 1 and as specialCosts[1][0] when rightCharacter is 3.
     * Both rows need at least one entry before updateGameLogicAlt reaches those branches.
     */
    public int[][] specialCosts;
    /**
     * Set once the left side is knocked out; it guards the one-time reset and pins leftAction at 26.
     */
    public boolean p1Lost;
    /**
     * Set once the right side is knocked out; it pins rightAction at 26.
     */
    public boolean p2Lost;
    public int flashCounter;
    public int roundEndFrame;
    public int p1Wins;
    public int p2Wins;
    public AudioPlayer audio;
    public Thread gameThread;
    public Sprite leftSprite;
    public Sprite rightSprite;
    public int key7Timer;
    public int key9Timer;
    public int key0Timer;
    public int hashTimer;
    public boolean key7Pressed;
    public boolean key7Repeated;
    public boolean key9Pressed;
    public boolean key9Repeated;
    public boolean key0Pressed;
    public boolean key0Repeated;
    public boolean hashPressed;
    public boolean hashRepeated;
    public int menuIndex;
    public Image logo1;
    public Image logo2;
    public int logoFrame;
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
    public int introSlide;
    public int introFrame;
    public int difficulty;
    public Image menuBack;
    public Image choiceOn;
    public Image choiceOff;
    public Image pickOn;
    public Image pickOff;
    public Image setOff;
    public Image setOn;
    public int leftPickBlink;
    public int rightPickBlink;
    /**
     * 0 means sound on, 1 means off.
     */
    public int soundSetting;
    public int menuScreen;
    public int slideOffset;
    public int optionsRow;
    public int optionsBlink;
    public int storyPanelY;
    public int versusPanelY;
    public int helpPanelY;
    public int optionsPanelY;
    public boolean choosingOpponent;
    public Image blinkImage;
    public Image fireImage;
    public int fireFrame;
    public int loadProgress;
    public Image softKeyLabel;
    public Image circleImage;
    public Image menuWordGame;
    public Image banner;
    public Image button;
    public Image arrow;
    public int slideY;
    public int slideStep;
    public int bannerDropFrame;
    public boolean bannerDropped;
    public int[] shakeOffsets;
    public int shakeIndex;
    public int menuTicks;
    public int bounce;
    public boolean menuLeftPressed;
    public boolean menuRightPressed;
    public int pauseIndex;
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
    public Image powerIcon;
    public Image hitSpark;
    public Image blockSpark;
    public boolean rightHitSpark;
    public boolean leftHitSpark;
    public int rightHitSparkFrame;
    public int leftHitSparkFrame;
    public boolean rightBlockSpark;
    /**
     * Set on the first blocked contact and not reset here, so later blocks keep leftBlockSparkFrame and
     * sparkLevel.
     */
    public boolean leftBlockSpark;
    public int rightBlockSparkFrame;
    public int leftBlockSparkFrame;
    public int leftShotFrame;
    public boolean leftShotRight;
    public boolean leftShotLeft;
    /**
     * X of the left fighter's shot. The rightward (leftShotRight) and leftward (leftShotLeft) shots
     * share it, along with leftShotFrame, so only one of them can be in flight. It is reset to 0
     * whenever a shot ends.
     */
    public int leftShotX;
    public int rightShotFrame;
    /**
     * On a launch updateGameLogicAlt sets exactly one of rightShotRight and rightShotLeft to true and never clears either; while
     * one is true, the rightCharacter 3 launch branches do nothing.
     */
    public boolean rightShotRight;
    public boolean rightShotLeft;
    /**
     * X of the right fighter's shot, shared the same way by rightShotRight (rightward) and rightShotLeft (leftward).
     */
    public int rightShotX;
    public boolean leftFireballActive;
    public boolean leftFireballRight;
    public boolean leftFireballHit;
    public int leftFireballX;
    public int leftFireballImpact;
    public int leftSuperTick;
    public int rightSuperTick;
    /**
     * updateGameLogicAlt sets this on a rightCharacter 1 launch and never clears it.
     */
    public boolean rightFireballActive;
    public boolean rightFireballRight;
    public boolean rightFireballHit;
    public int rightFireballX;
    public int rightFireballImpact;
    public int aiRoll;
    public int leftSuperPose;
    public int rightSuperPose;
    public int dialogTimer;
    public int dialogIndex;
    public int portraitSlide;
    public String[] dialogLines;
    public int creditsY;
    public GameData gameData;
    public int pauseTimer;
    public int blinkPhase;
    public boolean scoreDone;
    public int confirmFlag;
    public int rightPreviewFrame;
    public boolean busyLoading;
    public int startFlashFrame;
    public boolean curtainClosing;
    public int curtainWidth;
    public int round;
    public int sparkLevel;
    public int[] sparkHeights;
    public int leftDamageTrail;
    public int rightDamageTrail;
    public boolean leftHitFlag;
    public boolean rightHitFlag;
    public int barFrame;
    public boolean leftPowerFull;
    /**
     * Set when a rightAction 23 refill tries to go past 68; this method never clears it.
     */
    public boolean rightPowerFull;
    public int leftPowerIconFrame;
    public int rightPowerIconFrame;
    /**
     * dropOffsetsA/B, dropWidths and dropFrames are indexed by rightDropFrame or leftDropFrame, which reach at
     * most 2. dropYOffsets is indexed by rightDropStep or leftDropStep, and its length sets how many
     * animated ticks one drop burst lasts.
     */
    public int[] dropOffsetsA;
    public int[] dropOffsetsB;
    public int[] dropWidths;
    public int[] dropFrames;
    public int[] dropYOffsets;
    public int rightDropFrame;
    public int leftDropFrame;
    public int rightDropStep;
    public int leftDropStep;
    public boolean rightDrops;
    public boolean leftDrops;
    /**
     * True while a stand, walk or rest started by chooseActionAlt is running, and cleared when its
     * timer runs out.
     */
    public boolean acting;
    /**
     * Reset to 0 by updateGameLogicAlt on most state changes. Right actions 4, 5, 15 and 25, and the rightAction 2 choices
     * made near a shot or fireball, leave it as it was.
     */
    public int timer;
    public int timeUpTimer;
    public int[] fillBuffer;

    public GameCanvas() {
        setFullScreenMode(true);
        audio = new AudioPlayer();
        gameData = new GameData();
        logo1 = loadImage("logo1");
        logo2 = loadImage("logo2");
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
        storyPanelY = -320;
        versusPanelY = -320;
        helpPanelY = -320;
        optionsPanelY = -320;
        // Damage by attacking character (row 4: chip damage) and move column
        damageTable = new int[][] {{3, 8, 9, 10, 6}, {3, 6, 9, 10, 6}, {3, 8, 9, 10, 6}, {3, 6, 9, 10, 6}, {2, 2, 2, 2, 2}};
        // Power costs of moves 15, 16, 17 and the super, for characters 1 and 3
        specialCosts = new int[][] {{10, 20, 30, 68}, {10, 20, 30, 68}};
        sparkHeights = new int[] {40, 25, 25, 55};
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
                runFightLoading();
                break;
            case 4:
                runMenuLoading();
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
        drawShadowText("是否开启声音？", 120, 150, Graphics.TOP | Graphics.HCENTER, 7669504, 15321660);
        drawShadowText("是", 5, 300, 0, 7669504, 15321660);
        drawShadowText("否", 235, 300, Graphics.TOP | Graphics.RIGHT, 7669504, 15321660);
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
            return Image.createImage("/" + name + ".png");
        } catch (IOException e) {
            throw new RuntimeException("image " + name + ": " + e);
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
        powerIcon = loadImage("powerIcon");
        hitSpark = loadImage("hitSpark");
        blockSpark = loadImage("blockSpark");
        koImage = loadImage("koImage");
        circleImage = loadImage("circleImage");
        menuWordGame = loadImage("menuWordGame");
        softKeyLabel = loadImage("softKeyLabel");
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
        powerIcon = null;
        hitSpark = null;
        blockSpark = null;
        koImage = null;
        circleImage = null;
        menuWordGame = null;
        softKeyLabel = null;
        ballImage = null;
        dropSheet = null;
    }

    // The two fighters' sheets
    private void loadFightImages() {
        leftSprite = new Sprite(leftCharacter, loadImage("fighter" + leftCharacter));
        rightSprite = new Sprite(rightCharacter, loadImage("fighter" + rightCharacter));
    }

    // Starts the match: round 0 behind the closing curtain.
    private void initFighters() {
        round = 0;
        curtainWidth = 120;
        curtainClosing = true;
        resetRound();
    }

    private void resetRound() {
        leftX = 64;
        rightX = 176;
        leftY = 310;
        rightY = 310;
        stageX = -56;
        leftFacingRight = true;
        rightFacingRight = false;
        leftAction = 0;
        rightAction = 0;
        rightMovingLeft = false;
        rightMovingRight = false;
        leftMovingLeft = false;
        leftMovingRight = false;
        p1Lost = false;
        p2Lost = false;
        timeUp = false;
        timeUpTimer = 0;
        elapsedSeconds = 0;
        startTime = System.currentTimeMillis();
        p1Energy = 68;
        p2Energy = 68;
        p1Power = 0;
        p2Power = 0;
        leftShotRight = false;
        leftShotLeft = false;
        leftShotX = 0;
        leftShotFrame = 0;
        rightShotRight = false;
        rightShotLeft = false;
        rightShotX = 0;
        leftFireballActive = false;
        leftFireballRight = false;
        leftFireballHit = false;
        leftFireballX = 0;
        leftFireballImpact = 0;
        rightFireballActive = false;
        rightFireballHit = false;
        rightFireballImpact = 0;
        rightFireballX = 0;
        rightFireballRight = false;
        leftHitSpark = false;
        rightHitSpark = false;
        rightBlockSpark = false;
        leftBlockSpark = false;
        rightHitSparkFrame = 0;
        leftHitSparkFrame = 0;
        rightBlockSparkFrame = 0;
        leftBlockSparkFrame = 0;
        leftDrops = false;
        rightDrops = false;
        leftDropStep = 0;
        rightDropStep = 0;
        rightDropFrame = 0;
        leftDropFrame = 0;
        leftHitFlag = false;
        rightHitFlag = false;
        leftSuperTick = 0;
        rightSuperTick = 0;
        acting = false;
        timer = 0;
        key7Pressed = false;
        key7Repeated = false;
        key9Pressed = false;
        key9Repeated = false;
        key0Pressed = false;
        key0Repeated = false;
        hashPressed = false;
        hashRepeated = false;
        key7Timer = 0;
        key9Timer = 0;
        key0Timer = 0;
        hashTimer = 0;
        energyScore = 0;
        powerScore = 0;
        timeScore = 0;
        superScore = 0;
        tallyPause = 0;
        scoreDone = false;
        superCount = 0;
    }

    private void drawPracticeScreen() {
        // Fixed positions and facing for the demo fighter, set again every frame so the demo never
        // drifts.
        fillColorRect(0, 0, 240, 320, 0);
        leftX = 45;
        rightX = 240;
        leftY = 210;
        leftFacingRight = true;
        p1Power = 72;
        tickCounters();
        drawLeftPlayer();
        updateLeftState();
        updateRightState();
        // Only leftCharacter 3 has shots to advance on this screen.
        if (leftCharacter == 3) {
            updateLeftShots();
        }
        drawShadowText("\u53cc\u51fb7\u8fde\u62801", 70, 100, 0, 7669504, 15321660);
        drawShadowText("\u53cc\u51fb0\u8fde\u62802", 70, 130, 0, 7669504, 15321660);
        drawShadowText("\u53cc\u51fb9\u8fde\u62803", 70, 160, 0, 7669504, 15321660);
        drawShadowText("\u8d85\u5fc5\u6740\u53cc\u51fb#\u91ca\u653e", 70, 190, 0, 7669504, 15321660);
        drawShadowText("\u8bf7\u5728\u6e38\u620f\u4e2d\u4f53\u9a8c", 70, 220, 0, 7669504, 15321660);
        if (leftCharacter == 3 || leftCharacter == 1) {
            drawShadowText("*\u952e\uff1a\u84c4\u6c14", 110, 250, 0, 7669504, 15321660);
        }
        drawClippedImage(5, 300, 27, 13, 0, 0, this.softKeyLabel);
    }

    private void drawGameFrame() {
        drawBackground();
        if (leftCharacter == 1) {
            drawLeftCharging();
        }
        drawOverlays();
        if (p2Lost) {
            switch (leftCharacter) {
                case 0:
                    if (leftFacingRight) {
                        drawClippedImage(leftX - 18, leftY - 48, 36, 48, 0, 0, charIdleA);
                    } else {
                        drawImageRegion(leftX - 18, leftY - 48, 36, 48, 0, 0, charIdleA);
                    }
                    break;
                case 1:
                    if (leftFacingRight) {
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
                    if (leftFacingRight) {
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
                    if (leftFacingRight) {
                        drawClippedImage(leftX - 18, leftY - 54, 37, 54, 37, 0, charAttackB);
                    } else {
                        drawImageRegion(leftX - 18, leftY - 54, 37, 54, 37, 0, charAttackB);
                    }
                    break;
            }
        } else {
            // Without the static image, the sprite is pinned to leftAction 0, frame 0.
            leftAction = 0;
            leftSprite.frame = 0;
            leftSprite.draw(0, leftAction, leftX, leftY, graphics, leftFacingRight);
        }
        if (leftCharacter == 1) {
            drawLeftCharacter();
        }
        if (rightCharacter == 1) {
            drawRightCharging();
        }
        if (p1Lost) {
            switch (rightCharacter) {
                case 0:
                    if (rightFacingRight) {
                        drawClippedImage(rightX - 18, rightY - 48, 36, 48, 0, 0, charIdleA);
                    } else {
                        drawImageRegion(rightX - 18, rightY - 48, 36, 48, 0, 0, charIdleA);
                    }
                    break;
                case 1:
                    if (rightFacingRight) {
                        drawClippedImage(rightX - 27, rightY - 74, 55, 74, 0, 0, charIdleB);
                        drawClippedImage(rightX - 27, rightY - 74, 55, 74 / 2, 55, 0, charIdleB);
                    } else {
                        drawImageRegion(rightX - 27, rightY - 74, 55, 74, 0, 0, charIdleB);
                        drawImageRegion(rightX - 27, rightY - 74, 55, 74 / 2, 55, 0, charIdleB);
                    }
                    break;
                case 2:
                    if (rightFacingRight) {
                        drawClippedImage(rightX - 25, rightY - 30, 50, 30, 0, 30, charAttackA);
                        drawClippedImage(rightX - 25, rightY - 30 - 30, 50, 30, 50, 30, charAttackA);
                    } else {
                        drawImageRegion(rightX - 25, rightY - 30, 50, 30, 0, 30, charAttackA);
                        drawImageRegion(rightX - 25, rightY - 30 - 30, 50, 30, 50, 30, charAttackA);
                    }
                    break;
                case 3:
                    if (rightFacingRight) {
                        drawClippedImage(rightX - 18, rightY - 54, 37, 54, 37, 0, charAttackB);
                    } else {
                        drawImageRegion(rightX - 18, rightY - 54, 37, 54, 37, 0, charAttackB);
                    }
                    break;
            }
        } else {
            rightAction = 0;
            rightSprite.frame = 0;
            rightSprite.draw(0, rightAction, rightX, rightY, graphics, rightFacingRight);
        }
        if (rightCharacter == 1) {
            drawRightCharacter();
        }
        drawHud();
        drawTimer((int) this.elapsedSeconds);
        // After 21 frames (counter past 20) the screen hands over to state 6 and the counter
        // restarts at 0.
        ++timeUpTimer;
        if (timeUpTimer > 20) {
            timeUp = false;
            timeUpTimer = 0;
            screenState = 6;
        }
    }

    private void drawStoryDialogue() {
        drawFadeTransition();
        // fireFrame cycles 0, 1, 2, stepping the source across three 26-pixel cells.
        drawClippedImage(107, 141, 26, 37, 26 * fireFrame, 0, fireImage);
        drawClippedImage(110, 160, 20, 19, 0, 0, blinkImage);
        ++fireFrame;
        if (fireFrame > 2) {
            fireFrame = 0;
        }
        drawClippedImage(0, 40, 52, 60, 0, 0, bigHead1);
        // rightCharacter 0 draws no second portrait.
        switch (rightCharacter) {
            case 1:
                drawClippedImage(188 + portraitSlide, 220, 52, 60, 0, 0, bigHead2);
                break;
            case 2:
                drawClippedImage(188 + portraitSlide, 220, 52, 60, 0, 0, bigHead3);
                break;
            case 3:
                drawClippedImage(188 + portraitSlide, 220, 52, 60, 0, 0, bigHead4);
                break;
        }
        // Dialog text is hidden on pages 29 to 37 while the portrait slides out and back.
        if (dialogTimer < 29 || dialogTimer > 37) {
            // Six lines per opponent and two per dialogIndex, so rightCharacter must be 1..3. For
            // example, rightCharacter 2 and dialogIndex 1 read lines 8 and 9. rightCharacter 0 would index
            // below zero.
            drawWrappedText(graphics, dialogLines[(rightCharacter - 1) * 6 + dialogIndex * 2], 62, 30, 180, 80, 180, 16776960);
            drawWrappedText(graphics, dialogLines[(rightCharacter - 1) * 6 + 1 + dialogIndex * 2], 30, 215, 180, 80, 180, 16776960);
        }
        ++dialogTimer;
        if (p1Wins >= 2) {
            // Pages 30 to 32 add 60 in total and pages 34 to 36 remove it again. Page 33 falls
            // between the two and is where the opponent changes.
            if (dialogTimer > 29 && dialogTimer < 33) {
                portraitSlide += 20;
            } else if (dialogTimer > 33 && dialogTimer < 37) {
                portraitSlide -= 20;
            }
            if (dialogTimer == 33) {
                // With rightCharacter at 1 there is no next opponent, so the credits screen starts at
                // its top.
                if (rightCharacter == 1) {
                    screenState = 11;
                    creditsY = 0;
                    return;
                }
                --rightCharacter;
                ++aiLevel;
                dialogIndex = 0;
            } else if (dialogTimer > 66) {
                dialogTimer = 0;
                p1Wins = 0;
                p2Wins = 0;
                busyLoading = true;
            }
        } else if (dialogTimer > 30) {
            screenState = 4;
            dialogTimer = 0;
            p1Wins = 0;
            p2Wins = 0;
            portraitSlide = 0;
        }
    }

    private void drawPauseMenu() {
        drawBackground();
        drawShadows();
        drawOverlays();
        drawActors();
        drawHud();
        drawTimer((int) this.elapsedSeconds);
        // pauseTimer goes 0, 1, 2 and then stays at 2. The circle grows over three frames and the
        // black bottom strip grows 5, 10, then 20 px.
        if (pauseTimer == 0) {
            drawClippedImage(112, 150, 15, 20, 3, 3, circleImage);
            fillColorRect(0, 315, 240, 5, 0);
        } else if (pauseTimer == 1) {
            drawClippedImage(90, 125, 60, 70, 3, 3, circleImage);
            fillColorRect(0, 310, 240, 10, 0);
        } else if (pauseTimer == 2) {
            drawClippedImage(65, 100, 110, 120, 0, 0, circleImage);
            // The cursor moves 20 px per row, so rows 0..3 sit at y 120..180.
            drawClippedImage(78, 120 + 20 * pauseIndex, 14, 13, 0, 0, menuWordGame);
            drawClippedImage(92, 120, 56, 13, 14, 0, menuWordGame);
            drawClippedImage(92, 140, 42, 13, 70, 0, menuWordGame);
            drawClippedImage(92, 160, 42, 13, 112, 0, menuWordGame);
            // soundSetting 0 shows source cell 11 and any other value shows cell 12, each 14 px
            // wide.
            drawClippedImage(148, 160, 14, 13, 14 * (soundSetting == 0 ? 11 : 12), 0, menuWordGame);
            if (pauseIndex == 2) {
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
        if (pauseTimer < 2) {
            ++pauseTimer;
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
        ++roundEndFrame;
        // roundEndFrame has already been incremented, so "< 2" is the first frame only. The fill
        // flashes on frames 1 and 11. The second half of the image appears from frame 11.
        if (!timeUp && roundEndFrame < 30) {
            if (roundEndFrame < 2) {
                fillColorRect(0, 0, 240, 320, 16711680);
            } else if (roundEndFrame == 11) {
                fillColorRect(0, 0, 240, 320, 16711680);
            }
            drawClippedImage(102, 151, 18, 17, 0, 0, koImage);
            if (roundEndFrame > 10) {
                drawClippedImage(120, 151, 18, 17, 17, 0, koImage);
            }
        }
        if (timeUp) {
            if (p1Lost) {
                leftAction = 0;
                leftSprite.frame = 0;
            }
            if (p2Lost) {
                rightAction = 0;
                rightSprite.frame = 0;
            }
        } else {
            // If both flags are set, the p2Lost block runs last, so leftAction ends at 0 and rightAction at
            // 26.
            if (p1Lost) {
                leftAction = 26;
                leftSprite.frame = 7;
                rightAction = 0;
                rightSprite.frame = 0;
            }
            if (p2Lost) {
                rightAction = 26;
                rightSprite.frame = 7;
                leftAction = 0;
                leftSprite.frame = 0;
            }
        }
        drawOverlays();
        // From frame 21 a flagged side stops using its sprite and shows the static image for its
        // character.
        if (roundEndFrame > 20 && p2Lost) {
            switch (leftCharacter) {
                case 0:
                    if (leftFacingRight) {
                        drawClippedImage(leftX - 18, leftY - 48, 36, 48, 0, 0, charIdleA);
                    } else {
                        drawImageRegion(leftX - 18, leftY - 48, 36, 48, 0, 0, charIdleA);
                    }
                    break;
                case 1:
                    if (leftFacingRight) {
                        drawClippedImage(leftX - 27, leftY - 74, 55, 74, 0, 0, charIdleB);
                        drawClippedImage(leftX - 27, leftY - 74, 55, 74 / 2, 55, 0, charIdleB);
                    } else {
                        drawImageRegion(leftX - 27, leftY - 74, 55, 74, 0, 0, charIdleB);
                        drawImageRegion(leftX - 27, leftY - 74, 55, 74 / 2, 55, 0, charIdleB);
                    }
                    break;
                case 2:
                    if (leftFacingRight) {
                        drawClippedImage(leftX - 25, leftY - 30, 50, 30, 0, 30, charAttackA);
                        drawClippedImage(leftX - 25, leftY - 30 - 30, 50, 30, 50, 30, charAttackA);
                    } else {
                        drawImageRegion(leftX - 25, leftY - 30, 50, 30, 0, 30, charAttackA);
                        drawImageRegion(leftX - 25, leftY - 30 - 30, 50, 30, 50, 30, charAttackA);
                    }
                    break;
                case 3:
                    if (leftFacingRight) {
                        drawClippedImage(leftX - 18, leftY - 54, 37, 54, 37, 0, charAttackB);
                    } else {
                        drawImageRegion(leftX - 18, leftY - 54, 37, 54, 37, 0, charAttackB);
                    }
                    break;
            }
        } else {
            leftSprite.draw(0, leftAction, leftX, leftY, graphics, leftFacingRight);
        }
        if (roundEndFrame > 20 && p1Lost) {
            switch (rightCharacter) {
                case 0:
                    if (rightFacingRight) {
                        drawClippedImage(rightX - 18, rightY - 48, 36, 48, 0, 0, charIdleA);
                    } else {
                        drawImageRegion(rightX - 18, rightY - 48, 36, 48, 0, 0, charIdleA);
                    }
                    break;
                case 1:
                    if (rightFacingRight) {
                        drawClippedImage(rightX - 27, rightY - 74, 55, 74, 0, 0, charIdleB);
                        drawClippedImage(rightX - 27, rightY - 74, 55, 74 / 2, 55, 0, charIdleB);
                    } else {
                        drawImageRegion(rightX - 27, rightY - 74, 55, 74, 0, 0, charIdleB);
                        drawImageRegion(rightX - 27, rightY - 74, 55, 74 / 2, 55, 0, charIdleB);
                    }
                    break;
                case 2:
                    if (rightFacingRight) {
                        drawClippedImage(rightX - 25, rightY - 30, 50, 30, 0, 30, charAttackA);
                        drawClippedImage(rightX - 25, rightY - 30 - 30, 50, 30, 50, 30, charAttackA);
                    } else {
                        drawImageRegion(rightX - 25, rightY - 30, 50, 30, 0, 30, charAttackA);
                        drawImageRegion(rightX - 25, rightY - 30 - 30, 50, 30, 50, 30, charAttackA);
                    }
                    break;
                case 3:
                    if (rightFacingRight) {
                        drawClippedImage(rightX - 18, rightY - 54, 37, 54, 37, 0, charAttackB);
                    } else {
                        drawImageRegion(rightX - 18, rightY - 54, 37, 54, 37, 0, charAttackB);
                    }
                    break;
            }
        } else {
            rightSprite.draw(0, rightAction, rightX, rightY, graphics, rightFacingRight);
        }
        drawHud();
        drawTimer((int) this.elapsedSeconds);
        // The score tally runs only when gameMode is 2 and p2Lost is set. The circle grows on
        // frames 31 and 32 and is full from 33.
        if (gameMode == 2 && roundEndFrame > 30 && p2Lost) {
            if (roundEndFrame == 31) {
                drawClippedImage(112, 150, 15, 20, 3, 3, circleImage);
            } else if (roundEndFrame == 32) {
                drawClippedImage(90, 125, 60, 70, 3, 3, circleImage);
            } else if (roundEndFrame > 32) {
                drawClippedImage(65, 100, 110, 120, 0, 0, circleImage);
                // Count each score item up in turn, then add them to the total once
                if (energyScore < p1Energy) {
                    // Large targets climb in steps of one tenth, clamped at the target. For
                    // example, p1Energy 73 gives steps of 7: 7, 14, ..., 70, then 73.
                    if (p1Energy > 20) {
                        energyScore += p1Energy / 10;
                        if (energyScore > p1Energy) {
                            energyScore = p1Energy;
                        }
                    } else {
                        ++energyScore;
                    }
                } else if (powerScore < p1Power) {
                    if (p1Power > 20) {
                        powerScore += p1Power / 10;
                        if (powerScore > p1Power) {
                            powerScore = p1Power;
                        }
                    } else {
                        ++powerScore;
                    }
                } else if (timeScore < 60 - this.elapsedSeconds) {
                    if (60 - this.elapsedSeconds > 20) {
                        timeScore += (60 - this.elapsedSeconds) / 10;
                        if (timeScore > 60 - this.elapsedSeconds) {
                            timeScore = 60 - (int) this.elapsedSeconds;
                        }
                    } else {
                        ++timeScore;
                    }
                } else if (superScore < superCount) {
                    ++superScore;
                } else if (tallyPause < 10) {
                    ++tallyPause;
                    if (tallyPause == 1) {
                        totalScore += energyScore + powerScore + timeScore + superScore;
                    }
                } else {
                    scoreDone = true;
                }
                // Shown values are the stored counts times 10.
                drawShadowText("\u8840\u91cf:  " + energyScore * 10, 82, 110, 0, 7669504, 15321660);
                drawShadowText("\u80fd\u91cf:  " + powerScore * 10, 82, 128, 0, 7669504, 15321660);
                drawShadowText("\u65f6\u95f4:  " + timeScore * 10, 82, 146, 0, 7669504, 15321660);
                drawShadowText("\u5fc5\u6740:  " + superScore * 10, 82, 164, 0, 7669504, 15321660);
                drawShadowText("\u603b\u5206:  " + totalScore * 10, 82, 182, 0, 7669504, 15321660);
            }
        }
        if (roundEndFrame > 30) {
            // Wins are counted only on frame 31, so each round adds at most one win per flag. If
            // both flags are set, both sides gain a win.
            if (roundEndFrame == 31) {
                if (p1Lost) {
                    ++p2Wins;
                }
                if (p2Lost) {
                    ++p1Wins;
                }
            }
            switch (gameMode) {
                case 1:
                    // round counts rounds already replayed. At 2 the third round has ended,
                    // so the match returns to the menu whatever the score.
                    if (round == 2) {
                        unloadStageImages();
                        leftSprite.image = null;
                        rightSprite.image = null;
                        loadMenuImages();
                        storyPanelY = 0;
                        if (p1Wins >= 2) {
                            dialogIndex = 1;
                        } else {
                            dialogIndex = 2;
                        }
                        aiLevel = 0;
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
                    // First to two wins ends the match early. dialogIndex 1 marks the left side
                    // winning and 2 the right.
                    if (round < 2 && (p1Wins >= 2 || p2Wins >= 2)) {
                        if (p1Wins >= 2) {
                            dialogIndex = 1;
                        } else if (p2Wins >= 2) {
                            dialogIndex = 2;
                        }
                        aiLevel = 0;
                        screenState = 9;
                        unloadStageImages();
                        leftSprite.image = null;
                        rightSprite.image = null;
                        loadMenuImages();
                        storyPanelY = 0;
                        AudioPlayer.stop();
                        AudioPlayer.release();
                        return;
                    }
                    // Otherwise the next round begins: the counter moves on, the round resets and
                    // both sprites restart at frame 0.
                    ++round;
                    screenState = 2;
                    roundEndFrame = 0;
                    resetRound();
                    leftSprite.frame = 0;
                    rightSprite.frame = 0;
                    curtainClosing = true;
                    return;
                case 2:
                    // With p2Lost set, the round waits for the tally to finish. Otherwise it
                    // moves on at once, since roundEndFrame is already past 30 here.
                    if (p2Lost ? scoreDone : roundEndFrame > 30) {
                        if (round == 2) {
                            screenState = 4;
                            p1Wins = 0;
                            p2Wins = 0;
                            totalScore = 0;
                            AudioPlayer.stop();
                            AudioPlayer.release();
                            return;
                        }
                        // Neither side has two wins and fewer than three rounds are done, so
                        // another round is played.
                        if (p1Wins < 2 && p2Wins < 2) {
                            ++round;
                            screenState = 2;
                            roundEndFrame = 0;
                            resetRound();
                            leftSprite.frame = 0;
                            rightSprite.frame = 0;
                            curtainClosing = true;
                            return;
                        }
                        screenState = 4;
                        p1Wins = 0;
                        p2Wins = 0;
                        totalScore = 0;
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
        graphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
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

    private void runMenuLoading() {
        // loadProgress goes 8, 16, 24, ... 96, then 104, clamped to 100, which takes 13 frames. Each
        // open window below contains exactly one of these values (16, 32, 88), so each step runs
        // once. Changing the step of 8 could skip a window or hit one twice.
        loadProgress += 8;
        if (loadProgress > 10 && loadProgress < 20) {
            unloadStageImages();
        }
        if (loadProgress > 30 && loadProgress < 40) {
            leftSprite.image = null;
            rightSprite.image = null;
        }
        if (loadProgress > 80 && loadProgress < 90) {
            loadMenuImages();
            slideOffset = 0;
            storyPanelY = -320;
            versusPanelY = -320;
            helpPanelY = -320;
            optionsPanelY = -320;
            menuScreen = 0;
        }
        // The clamp makes the test below reach exactly 100.
        if (loadProgress > 100) {
            loadProgress = 100;
        }
        drawLoadingBar(graphics);
        if (loadProgress == 100) {
            screenState = 1;
            audio.play(0);
            loadProgress = 0;
            // gameMode 2 also resets both characters and places the slide one screen width to the left.
            if (gameMode == 2) {
                menuScreen = 0;
                versusPanelY = 0;
                slideOffset = -240;
                leftCharacter = 0;
                rightCharacter = 0;
            }
        }
    }

    private void runFightLoading() {
        // Same 8-per-frame counter. The windows catch 16, 32, 56, 72 and 88, so unloading,
        // collection, stage images, fight images and fighter setup run once each and in that
        // order.
        loadProgress += 8;
        if (loadProgress > 10 && loadProgress < 20) {
            unloadLogoImages();
            unloadMenuImages();
        }
        if (loadProgress > 30 && loadProgress < 40) {
            System.gc();
        }
        if (loadProgress > 50 && loadProgress < 60) {
            loadStageImages();
        }
        if (loadProgress > 70 && loadProgress < 80) {
            loadFightImages();
        }
        if (loadProgress > 80 && loadProgress < 90) {
            initFighters();
        }
        if (loadProgress > 100) {
            loadProgress = 100;
        }
        drawLoadingBar(graphics);
        if (loadProgress == 100) {
            // gameMode 1 with an opponent below 3 goes to the menu page chosen by rightCharacter.
            // Everything else goes to state 10.
            if (gameMode == 1 && rightCharacter < 3) {
                screenState = 2;
                switch (rightCharacter) {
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
            loadProgress = 0;
        }
    }

    private void drawLoadingBar(Graphics graphics) {
        fillColorRect(0, 0, 240, 320, 0);
        // The 100-pixel track matches the clamped maximum of loadProgress, so the bar width in pixels
        // equals the percentage.
        fillColorRect(70, 199, 100, 1, 21670);
        fillColorRect(70, 197, loadProgress, 2, 6737151);
        graphics.setClip(0, 0, 240, 320);
        graphics.drawString("\u8bfb\u53d6\u4e2d... " + loadProgress + " %", 72, 210, 0);
    }

    private void drawLogoSplash() {
        fillColorRect(0, 0, 240, 320, 16777215);
        ++logoFrame;
        // Frames 1 to 9 show the first image and 10 to 19 the second. Frame 20 draws only the
        // white fill, moves to state -2 and drops both images.
        if (logoFrame < 10) {
            drawClippedImage(65, 100, logo1.getWidth(), logo1.getHeight(), 0, 0, logo1);
        } else if (logoFrame < 20) {
            drawClippedImage(0, 0, logo2.getWidth(), logo2.getHeight(), 0, 0, logo2);
        }
        if (logoFrame > 19) {
            screenState = -2;
            logo2 = null;
            logo1 = null;
        }
    }

    private void drawStoryPanel() {
        // This is the same layout as the select scene, shifted by 240 + slideOffset and raised by
        // storyPanelY. A slideOffset of -240 puts it at the select scene's x positions.
        drawClippedImage(240 + slideOffset, storyPanelY + 40, 52, 60, 0, 0, bigHead1);
        switch (rightCharacter) {
            case 1:
                drawClippedImage(240 + slideOffset + 188, storyPanelY + 260 - 40, 52, 60, 0, 0, bigHead2);
                break;
            case 2:
                drawClippedImage(240 + slideOffset + 188, storyPanelY + 260 - 40, 52, 60, 0, 0, bigHead3);
                break;
            case 3:
                drawClippedImage(240 + slideOffset + 188, storyPanelY + 260 - 40, 52, 60, 0, 0, bigHead4);
                break;
        }
        drawClippedImage(240 + slideOffset + 107, storyPanelY + 141, 26, 37, 26 * fireFrame, 0, fireImage);
        drawClippedImage(240 + slideOffset + 110, storyPanelY + 150 + 10, 20, 19, 0, 0, blinkImage);
        ++fireFrame;
        if (fireFrame > 2) {
            fireFrame = 0;
        }
        // Same line indexing as the select scene, so rightCharacter must again be 1..3.
        drawWrappedText(graphics, dialogLines[(rightCharacter - 1) * 6 + dialogIndex * 2], 240 + slideOffset + 52 + 10, storyPanelY + 30, 180, 80, 180, 16776960);
        drawWrappedText(graphics, dialogLines[(rightCharacter - 1) * 6 + 1 + dialogIndex * 2], 240 + slideOffset + 10, storyPanelY + 215, 180, 80, 180, 16776960);
    }

    // Draws text wrapped to maxWidth; '_' forces a line break.
    private static void drawWrappedText(Graphics g, String str, int x, int y, int clipWidth, int clipHeight, int maxWidth, int color) {
        String flag = "_";
        g.setClip(x, y, clipWidth, clipHeight);
        g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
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
                // The anchor is the baseline, and line is incremented before drawing, so the
                // first baseline sits one lineHeight below y. With a 12 px font, baselines fall at
                // y+17, y+34 and so on.
                g.drawString(str.substring(start, end), x, y + lineHeight * line, Graphics.BASELINE | Graphics.LEFT);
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
        drawClippedImage(240 + slideOffset + 50, versusPanelY + 60, 20, 24, 0, 0, headZ);
        drawClippedImage(240 + slideOffset + 50 + pickX2, versusPanelY + 60, 20, 24, 0, 0, headS);
        drawClippedImage(240 + slideOffset + 50 + pickX2 + pickX2, versusPanelY + 60, 20, 24, 0, 0, headM);
        drawClippedImage(240 + slideOffset + 50 + pickX2 + pickX2 + pickX2, versusPanelY + 60, 20, 24, 0, 0, headL);
        if (!choosingOpponent) {
            // The left pick frame blinks between its two images each frame until confirmed, then
            // stays on pickOn.
            leftPickBlink++;
            if (leftPickBlink > 1) {
                leftPickBlink = 0;
            }
        } else {
            leftPickBlink = 1;
        }
        // The 26x29 frame starts 3 px left and above the 20x24 head so it surrounds it.
        drawClippedImage(240 + slideOffset + 50 + pickX2 * leftCharacter - 3, versusPanelY + 60 - 3, 26, 29, 0, 0, leftPickBlink == 0 ? pickOff : pickOn);
        if (choosingOpponent) {
            rightPickBlink++;
            if (rightPickBlink > 1) {
                rightPickBlink = 0;
            }
            drawClippedImage(240 + slideOffset + 50 + pickX2 * rightCharacter - 3, versusPanelY + 60 - 3, 26, 29, 0, 0, rightPickBlink == 0 ? choiceOff : choiceOn);
        }
        fireFrame++;
        if (fireFrame > 2) {
            fireFrame = 0;
        }
        drawClippedImage(240 + slideOffset + 107, versusPanelY + 141 + 50, 26, 37, 26 * fireFrame, 0, fireImage);
        drawClippedImage(240 + slideOffset + 110, versusPanelY + 150 + 10 + 50, 20, 19, 0, 0, blinkImage);
        // blinkPhase is the frame counter for the left character. Characters 0 and 3 cycle two frames,
        // characters 1 and 2 cycle three.
        switch (leftCharacter) {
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
        // The right character is drawn only after confirmation and uses rightPreviewFrame as its own frame
        // counter. It sits 140 px right, with its big head 108 px right.
        if (choosingOpponent) {
            switch (rightCharacter) {
                case 0:
                    drawClippedImage(240 + slideOffset + 30 + 140, 140, 36, 48, rightPreviewFrame * 36, 0, charIdleA);
                    rightPreviewFrame++;
                    if (rightPreviewFrame > 1) {
                        rightPreviewFrame = 0;
                    }
                    drawClippedImage(240 + slideOffset + 40 + 108, 220, 52, 60, 0, 0, bigHead1);
                    break;
                case 1:
                    drawClippedImage(240 + slideOffset + 20 + 140, 120, 55, 74, 0, 0, charIdleB);
                    drawClippedImage(240 + slideOffset + 20 + 140, 120, 55, 37, 55, rightPreviewFrame * 37, charIdleB);
                    rightPreviewFrame++;
                    if (rightPreviewFrame > 2) {
                        rightPreviewFrame = 0;
                    }
                    drawClippedImage(240 + slideOffset + 40 + 108, 220, 52, 60, 0, 0, bigHead2);
                    break;
                case 2:
                    if (rightPreviewFrame == 2) {
                        drawClippedImage(240 + slideOffset + 20 + 140, 130, 50, 30, 0, 0, charAttackA);
                    }
                    drawClippedImage(240 + slideOffset + 20 + 140, 160, 50, 30, 0, 30, charAttackA);
                    drawClippedImage(240 + slideOffset + 20 + 140, 130, 50, 30, 50, rightPreviewFrame * 30, charAttackA);
                    rightPreviewFrame++;
                    if (rightPreviewFrame > 2) {
                        rightPreviewFrame = 0;
                    }
                    drawClippedImage(240 + slideOffset + 40 + 108, 220, 52, 60, 0, 0, bigHead3);
                    break;
                case 3:
                    drawClippedImage(240 + slideOffset + 20 + 140, 135, 37, 54, rightPreviewFrame * 37, 0, charAttackB);
                    rightPreviewFrame++;
                    if (rightPreviewFrame > 1) {
                        rightPreviewFrame = 0;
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
        int panelY = 80 + helpPanelY;
        int panelH = 200;
        int panelW = 1;
        fillColorRect(panelX, panelY, panelW, panelH, 0xFF00FF);
        // The marker moves 96 px per page. For creditsY 0, 1 and 2 its top sits at 0, 96 and
        // 192, so on the last page its 8 px bottom ends exactly at the 200 px end of the line.
        fillColorRect(panelX - 1, panelY + creditsY * 96, 3, 8, 0xCE00CE);
        // creditsY picks the page. Any value outside 0..2 draws only the line and the marker.
        if (creditsY == 0) {
            drawShadowText("游戏简介：", 240 + slideOffset + 120, helpPanelY, Graphics.TOP | Graphics.HCENTER, 0x750700, 0xE9CA3C);
            drawWrappedText(graphics, introText, 270 + slideOffset, 20 + helpPanelY, 240, 300, 180, 0xFFFF00);
        } else if (creditsY == 1) {
            drawShadowText("游戏操作：", 240 + slideOffset + 120, helpPanelY, Graphics.TOP | Graphics.HCENTER, 0x750700, 0xE9CA3C);
            drawWrappedText(graphics, controlsText, 270 + slideOffset, 20 + helpPanelY, 240, 300, 180, 0xFFFF00);
        } else if (creditsY == 2) {
            drawShadowText("游戏关于：", 240 + slideOffset + 120, helpPanelY, Graphics.TOP | Graphics.HCENTER, 0x750700, 0xE9CA3C);
            drawWrappedText(graphics, aboutText, 270 + slideOffset, 20 + helpPanelY, 240, 300, 180, 0xFFFF00);
        }
    }

    private void drawSettingsPanel() {
        // This translate must stay paired with the reverse one at the end. Every other drawing on
        // graphics would be shifted if one were removed.
        graphics.translate(20, 50);
        optionsBlink++;
        if (optionsBlink > 1) {
            optionsBlink = 0;
        }
        // Rows are 50 px apart: optionsRow 0 puts the cursor at the music heading (y 50) and 1 at
        // the difficulty heading (y 100).
        drawClippedImage(240 + slideOffset + 10, 50 + optionsPanelY + optionsRow * 50, 12, 12, 0, 0, optionsBlink == 0 ? setOff : setOn);
        drawShadowText("音乐设置", 240 + slideOffset + 30, 50 + optionsPanelY, 0, 0x750700, 0xE9CA3C);

        drawShadowText("开", 240 + slideOffset + 30, 70 + optionsPanelY, 0, soundSetting == 0 ? 0xFFFFFF : 0x750700, soundSetting == 0 ? 0xFF0000 : 0xE9CA3C);
        drawShadowText("关", 240 + slideOffset + 60, 70 + optionsPanelY, 0, soundSetting == 1 ? 0xFFFFFF : 0x750700, soundSetting == 1 ? 0xFF0000 : 0xE9CA3C);

        drawShadowText("对战模式难度设置", 240 + slideOffset + 30, 100 + optionsPanelY, 0, 0x750700, 0xE9CA3C);
        drawShadowText("简单", 240 + slideOffset + 30, 120 + optionsPanelY, 0, difficulty == 0 ? 0xFFFFFF : 0x750700, difficulty == 0 ? 0xFF0000 : 0xE9CA3C);
        drawShadowText("一般", 240 + slideOffset + 70, 120 + optionsPanelY, 0, difficulty == 1 ? 0xFFFFFF : 0x750700, difficulty == 1 ? 0xFF0000 : 0xE9CA3C);
        drawShadowText("困难", 240 + slideOffset + 110, 120 + optionsPanelY, 0, difficulty == 2 ? 0xFFFFFF : 0x750700, difficulty == 2 ? 0xFF0000 : 0xE9CA3C);

        graphics.translate(-20, -50);
    }

    private void drawIntroAnimation() {

        // Paired with the translate(0, -50) at the end, so the whole intro sits 50 px lower. Its
        // bands then cover y 20..84 and 136..200 before the shift.
        graphics.translate(0, 50);
        fillColorRect(0, 0, 240, 320, 0x000000);
        // Frame timeline: scenes 1 and 2 run on frames 4..24 and scenes 3 and 4 on frames 29..48.
        // The band overlays below are drawn after the scenes so they cover them.
        if (introFrame > 0x1c && introFrame < 0x31) {
            drawSideSprites();
            drawScene(3);
            drawScene(4);
        } else if (introFrame > 3 && introFrame < 25) {
            drawSideSprites();
            drawScene(1);
            drawScene(2);
        }
        // Frames 0..4 grow white boxes to full bands: widths 11, 44, 88, 132, 240 and heights 4,
        // 16, 32, 48, 64. The top box grows from the left edge, the bottom one from the
        // bottom-right corner (229 + 11 = 240, 196 + 4 = 200).
        if (introFrame == 0) {

            fillColorRect(0, 20, 11, 4, 0xFFFFFF);
            fillColorRect(229, 196, 11, 4, 0xFFFFFF);
        } else if (introFrame == 1) {
            fillColorRect(0, 20, 44, 16, 0xFFFFFF);
            fillColorRect(196, 184, 44, 16, 0xFFFFFF);
        } else if (introFrame == 2) {
            fillColorRect(0, 20, 88, 32, 0xFFFFFF);
            fillColorRect(152, 168, 88, 32, 0xFFFFFF);
        } else if (introFrame == 3) {
            fillColorRect(0, 20, 132, 48, 0xFFFFFF);
            fillColorRect(108, 152, 132, 48, 0xFFFFFF);
        } else if (introFrame == 4) {
            fillColorRect(0, 20, 240, 64, 0xFFFFFF);
            fillColorRect(0, 136, 240, 64, 0xFFFFFF);
        } else if (introFrame == 5 || introFrame == 30) {
            graphics.setClip(0, 20, 240, 64);
            fillTranslucentRect(graphics, 0, 20, 240, 64, 255, 255, 255);
            graphics.setClip(0, 136, 240, 64);
            fillTranslucentRect(graphics, 0, 136, 240, 64, 255, 255, 255);
        } else if (introFrame == 6 || introFrame == 31) {
            graphics.setClip(0, 20, 240, 64);
            fillTranslucentRect(graphics, 0, 20, 240, 64, 215, 215, 215);
            graphics.setClip(0, 136, 240, 64);
            fillTranslucentRect(graphics, 0, 136, 240, 64, 215, 215, 215);
        } else if (introFrame == 20 || introFrame == 45) {
            graphics.setClip(0, 20, 240, 64);
            fillTranslucentRect(graphics, 0, 20, 240, 64, 130, 130, 130);
            graphics.setClip(0, 136, 240, 64);
            fillTranslucentRect(graphics, 0, 136, 240, 64, 130, 130, 130);
        } else if (introFrame == 21 || introFrame == 46) {
            graphics.setClip(0, 20, 240, 64);
            fillTranslucentRect(graphics, 0, 20, 240, 64, 80, 80, 80);
            graphics.setClip(0, 136, 240, 64);
            fillTranslucentRect(graphics, 0, 136, 240, 64, 80, 80, 80);
        } else if (introFrame == 22 || introFrame == 47) {
            graphics.setClip(0, 20, 240, 64);
            fillTranslucentRect(graphics, 0, 20, 240, 64, 40, 40, 40);
            graphics.setClip(0, 136, 240, 64);
            fillTranslucentRect(graphics, 0, 136, 240, 64, 40, 40, 40);
        } else if (introFrame == 23 || introFrame == 48) {
            graphics.setClip(0, 20, 240, 64);
            fillTranslucentRect(graphics, 0, 20, 240, 64, 0, 0, 0);
            graphics.setClip(0, 136, 240, 64);
            fillTranslucentRect(graphics, 0, 136, 240, 64, 0, 0, 0);
        } else if (introFrame == 24 || introFrame == 49 || introFrame == 50) {
            fillColorRect(0, 20, 240, 64, 0x000000);
            fillColorRect(0, 136, 240, 64, 0x000000);
        }
        // Frames 25..29 repeat the white wipe mirrored: the top box now grows from the right and
        // the bottom one from the left.
        if (introFrame == 25) {

            fillColorRect(229, 20, 11, 4, 0xFFFFFF);
            fillColorRect(0, 196, 11, 4, 0xFFFFFF);
        } else if (introFrame == 26) {
            fillColorRect(0, 184, 44, 16, 0xFFFFFF);
            fillColorRect(196, 20, 44, 16, 0xFFFFFF);
        } else if (introFrame == 27) {
            fillColorRect(0, 168, 88, 32, 0xFFFFFF);
            fillColorRect(152, 20, 88, 32, 0xFFFFFF);
        } else if (introFrame == 28) {
            fillColorRect(0, 152, 132, 48, 0xFFFFFF);
            fillColorRect(108, 20, 132, 48, 0xFFFFFF);
        } else if (introFrame == 29) {
            fillColorRect(0, 136, 240, 64, 0xFFFFFF);
            fillColorRect(0, 20, 240, 64, 0xFFFFFF);
        }


        // introFrame advances after drawing, so frame 50 is the last one drawn. On reaching 51 the
        // state switches to 1; introFrame itself is not reset here.
        introFrame++;
        if (introFrame == 51) {
            screenState = 1;
        }

        graphics.translate(0, -50);
    }

    private void drawSideSprites() {
        // Runs before drawScene, so the sprites use the previous frame's introSlide. They show on
        // frames 5..21 and 30..45, and the second pair takes rows 36 and 54 of arrowImage2.
        if (introFrame < 22 && introFrame > 4) {
            drawClippedImage(10 + introSlide, 90, 34, 18, 0, 0, arrowImage2);
            drawClippedImage(194 - introSlide, 110, 34, 18, 0, 18, arrowImage2);

        } else if (introFrame > 29 && introFrame < 46) {
            drawClippedImage(194 - introSlide, 90, 34, 18, 0, 36, arrowImage2);
            drawClippedImage(10 + introSlide, 110, 34, 18, 0, 54, arrowImage2);
        }
    }

    private void drawScene(int scene) {
        // drawScene runs twice per intro frame, so introSlide and bgOffsetX advance twice. That
        // gives 2 px and 60 px per frame.
        introSlide++;
        // On frame 29 both calls reset introSlide to 0, so the heads of scenes 3 and 4 start their
        // slide from the edge again.
        if (introFrame == 29) {
            introSlide = 0;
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
                drawClippedImage(introSlide, 24, 52, 60, 0, 0, bigHead1);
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
                drawClippedImage(240 - 52 - introSlide, 140, 52, 60, 0, 0, bigHead2);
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
                drawClippedImage(240 - 52 - introSlide, 24, 52, 60, 0, 0, bigHead3);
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
                drawClippedImage(introSlide, 140, 52, 60, 0, 0, bigHead4);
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
        switch (menuScreen) {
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
                    storyPanelY = -320;
                    versusPanelY = -320;
                    helpPanelY = -320;
                    optionsPanelY = -320;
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
        if (storyPanelY == 0) {
            drawStoryPanel();
        }
        if (versusPanelY == 0) {
            drawVersusPanel();
        }
        if (helpPanelY == 0) {
            drawHelpPanel();
        }
        if (optionsPanelY == 0) {
            drawSettingsPanel();
        }
    }

    private void drawFadeTransition() {
        fillColorRect(0, 0, 240, 320, 0x000000);
        if (busyLoading) {
            rightPickBlink = 1;
            // White on counts 0, 2 and 4 over the black fill gives three flashes in six frames.
            // When the count passes 5, the state switches to 3 and the battle starts.
            if (startFlashFrame == 0 || startFlashFrame == 2 || startFlashFrame == 4) {
                fillColorRect(0, 0, 240, 320, 0xFFFFFF);
            }

            startFlashFrame++;
            if (startFlashFrame > 5) {
                // The flags and the counter are cleared before the music stops, so this flash
                // does not replay on later frames.
                screenState = 3;
                busyLoading = false;
                choosingOpponent = false;
                startFlashFrame = 0;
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
      // movement and drawing below still run every frame. Right characters 0 and 2 use one AI path, and
      // characters 1 and 3 use the Alt path.
      if (!this.curtainClosing && !this.p1Lost && !this.p2Lost) {
         if (this.rightCharacter != 0 && this.rightCharacter != 2) {
            if (this.rightCharacter == 1 || this.rightCharacter == 3) {
               if (!this.timeUp) {
                  this.updateGameLogicAlt();
               }

               if (this.leftAction != 26) {
                  this.chooseActionAlt();
               }
            }
         } else {
            if (!this.timeUp) {
               this.updateGameLogic();
            }

            if (this.leftAction != 26) {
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
      this.drawRightSparks();
      this.drawLeftSparks();
      this.drawShadows();
      this.drawOverlays();
      this.updateFacing();
      this.drawHud();
      // the round clock only runs while no intro curtain or round result is showing
      if (!this.curtainClosing && !this.p1Lost && !this.p2Lost) {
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
            // with a 20-pixel cell picked by round, and -20 to -35 shows the centred banner
            // ((240-60)>>1 = 90).
            if (this.curtainWidth > -20) {
                   this.drawClippedImage(80, 147, 60, 25, 0, 35, this.pauseBanner);
                   this.drawClippedImage(150, 151, 20, 18, this.round * 20, 60, this.pauseBanner);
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

    private void drawRightSparks() {
        // The hit spark has 2 frames of 32 pixels and the block spark has 3 frames of 14 pixels.
        // Each plays once, one frame per update, then clears its flag. The x offset depends on
        // facing.
        if (this.rightHitSpark) {
            this.drawClippedImage(this.rightX + (this.rightFacingRight ? -10 : -20), this.rightY - this.sparkHeights[this.sparkLevel], 32, 28, this.rightHitSparkFrame * 32, 0, this.hitSpark);
            ++this.rightHitSparkFrame;
            if (this.rightHitSparkFrame > 1) {
                this.rightHitSparkFrame = 0;
                this.rightHitSpark = false;
            }
        }

        if (this.rightBlockSpark) {
            this.drawClippedImage(this.rightX + (this.rightFacingRight ? -5 : -15), this.rightY - this.sparkHeights[this.sparkLevel], 14, 17, this.rightBlockSparkFrame * 14, 0, this.blockSpark);
            ++this.rightBlockSparkFrame;
            if (this.rightBlockSparkFrame > 2) {
                this.rightBlockSparkFrame = 0;
                this.rightBlockSpark = false;
            }
        }

    }

    private void drawLeftSparks() {
        if (this.leftHitSpark) {
            this.drawClippedImage(this.leftX + (this.leftFacingRight ? -10 : -20), this.leftY - this.sparkHeights[this.sparkLevel], 32, 28, this.leftHitSparkFrame * 32, 0, this.hitSpark);
            ++this.leftHitSparkFrame;
            if (this.leftHitSparkFrame > 1) {
                this.leftHitSparkFrame = 0;
                this.leftHitSpark = false;
            }
        }

        if (this.leftBlockSpark) {
            this.drawClippedImage(this.leftX + (this.leftFacingRight ? -5 : -15), this.leftY - this.sparkHeights[this.sparkLevel], 14, 17, this.leftBlockSparkFrame * 14, 0, this.blockSpark);
            ++this.leftBlockSparkFrame;
            if (this.leftBlockSparkFrame > 2) {
                this.leftBlockSparkFrame = 0;
                this.leftBlockSpark = false;
            }
        }

    }

    private void updateStates() {
        // Only the key matching the current facing opens leftAction 11, and only from leftAction 0 or 3. The
        // sprite restarts at frame 0 and horizontal motion stops.
        if (KeyFlags.left && this.leftFacingRight) {
            if (this.rightAction != 0 && this.rightAction != 1 && this.rightAction != 3 && this.rightAction != 11 && this.rightAction != 12 && this.rightAction != 13 && this.rightAction != 14 && (this.leftAction == 0 || this.leftAction == 3)) {
                this.leftAction = 11;
                this.leftSprite.frame = 0;
                this.leftMovingLeft = false;
                this.leftMovingRight = false;
            }

            // rightShotRight, rightShotLeft or rightFireballActive opens leftAction 11 whatever rightAction is.
            if (this.rightShotRight || this.rightShotLeft || this.rightFireballActive) {
                if (this.leftAction == 0 || this.leftAction == 3) {
                    this.leftAction = 11;
                    this.leftSprite.frame = 0;
                    this.leftMovingLeft = false;
                    this.leftMovingRight = false;
                }
            }
        }

        if (KeyFlags.right && !this.leftFacingRight) {
            if (this.rightAction != 0 && this.rightAction != 1 && this.rightAction != 3 && this.rightAction != 11 && this.rightAction != 12 && this.rightAction != 13 && this.rightAction != 14 && (this.leftAction == 0 || this.leftAction == 3)) {
                this.leftAction = 11;
                this.leftSprite.frame = 0;
                this.leftMovingLeft = false;
                this.leftMovingRight = false;
            }

            if (this.rightShotRight || this.rightShotLeft || this.rightFireballActive) {
                if (this.leftAction == 0 || this.leftAction == 3) {
                    this.leftAction = 11;
                    this.leftSprite.frame = 0;
                    this.leftMovingLeft = false;
                    this.leftMovingRight = false;
                }
            }
        }

        // Left action 23 fills left power by 2 per frame. The cap of 68 matches the 68-pixel power bar
        // drawn in drawHud.
        if (this.leftAction == 23) {
            if (this.leftCharacter == 1) {
                this.p1Power += 2;
                if (this.p1Power > 68) {
                    this.p1Power = 68;
                    this.leftPowerFull = true;
                }
            } else if (this.leftCharacter == 3) {
                this.p1Power += 2;
                if (this.p1Power > 68) {
                    this.p1Power = 68;
                    this.leftPowerFull = true;
                }
            }
        }

        // The clears come before the sets, so after this method each combo flag is true exactly
        // when its power is at 68.
        if (this.p1Power < 68) {
            this.leftPowerFull = false;
        }

        if (this.p2Power < 68) {
            this.rightPowerFull = false;
        }

        if (this.p1Power >= 68) {
            this.p1Power = 68;
            this.leftPowerFull = true;
        }

        if (this.p2Power >= 68) {
            this.p2Power = 68;
            this.rightPowerFull = true;
        }

    }

    private void animateSlide() {
        if (this.bannerDropped && this.shakeIndex < this.shakeOffsets.length) {
            this.slideY += this.shakeOffsets[this.shakeIndex];
            ++this.shakeIndex;
        }

        // The drop speeds up over 11 frames. Each step is bannerDropFrame²/3 with integer division:
        // 0,1,3,5,8,12,16,21,27,33,40, which moves the banner 166 pixels in total. After that the
        // shake offsets are applied one per frame.
        if (!this.bannerDropped && this.bannerDropFrame < 11) {
            ++this.bannerDropFrame;
            this.slideStep = this.bannerDropFrame * this.bannerDropFrame / 3;
            this.slideY += this.slideStep;
            if (this.bannerDropFrame == 11) {
                this.bannerDropped = true;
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

            this.drawClippedImage(93 + this.slideOffset, 176 + this.bounce, 54, 15, 0, this.menuIndex * 15, this.button);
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
        switch(this.leftCharacter) {
        case 0:
            this.drawClippedImage(0, 0, 52, 60, 0, 0, this.bigHead1);
            // Source row 12 - frame*12 gives row 12 normally and row 0 on flash frames. Characters 1
            // and 3 use the icon column at x 18.
            this.drawClippedImage(100, 66, 18, 12, 0, 12 - this.leftPowerIconFrame * 12, this.powerIcon);
            break;
        case 1:
            this.drawClippedImage(0, 0, 52, 60, 0, 0, this.bigHead2);
            this.drawClippedImage(100, 66, 18, 12, 18, 12 - this.leftPowerIconFrame * 12, this.powerIcon);
            break;
        case 2:
            this.drawClippedImage(0, 0, 52, 60, 0, 0, this.bigHead3);
            this.drawClippedImage(100, 66, 18, 12, 0, 12 - this.leftPowerIconFrame * 12, this.powerIcon);
            break;
        case 3:
            this.drawClippedImage(0, 0, 52, 60, 0, 0, this.bigHead4);
            this.drawClippedImage(100, 66, 18, 12, 18, 12 - this.leftPowerIconFrame * 12, this.powerIcon);
            break;
        default:
            break;
        }

        switch(this.rightCharacter) {
        case 0:
            this.drawImageRegion(188, 0, 52, 60, 0, 0, this.bigHead1);
            this.drawClippedImage(122, 66, 18, 12, 0, 12 - this.rightPowerIconFrame * 12, this.powerIcon);
            break;
        case 1:
            this.drawImageRegion(188, 0, 52, 60, 0, 0, this.bigHead2);
            this.drawClippedImage(122, 66, 18, 12, 18, 12 - this.rightPowerIconFrame * 12, this.powerIcon);
            break;
        case 2:
            this.drawImageRegion(188, 0, 52, 60, 0, 0, this.bigHead3);
            this.drawClippedImage(122, 66, 18, 12, 0, 12 - this.rightPowerIconFrame * 12, this.powerIcon);
            break;
        case 3:
            this.drawImageRegion(188, 0, 52, 60, 0, 0, this.bigHead4);
            this.drawClippedImage(122, 66, 18, 12, 18, 12 - this.rightPowerIconFrame * 12, this.powerIcon);
            break;
        default:
            break;
        }

        // While a combo is ready, the icon toggles between its two rows every frame. Otherwise it
        // is held on row 12.
        if (this.leftPowerFull) {
            ++this.leftPowerIconFrame;
            if (this.leftPowerIconFrame > 1) {
                this.leftPowerIconFrame = 0;
            }
        } else {
            this.leftPowerIconFrame = 0;
        }

        if (this.rightPowerFull) {
            ++this.rightPowerIconFrame;
            if (this.rightPowerIconFrame > 1) {
                this.rightPowerIconFrame = 0;
            }
        } else {
            this.rightPowerIconFrame = 0;
        }

        this.graphics.setColor(16289792);
        // The clip limits the fading hit trails to the 10-pixel energy bar row.
        this.graphics.setClip(0, 48, 240, 10);
        // The trail is drawn just past the current energy edge, and its width (leftDamageTrail or
        // rightDamageTrail) shrinks by 1 per frame. The flag clears once the width drops below zero.
        if (this.leftHitFlag) {
            if (this.p1Energy > 0) {
                this.graphics.fillRect(52 + this.p1Energy, 48, this.leftDamageTrail, 10);
            }

            --this.leftDamageTrail;
            if (this.leftDamageTrail < 0) {
                this.leftHitFlag = false;
            }
        }

        if (this.rightHitFlag) {
            if (this.p2Energy > 0) {
                this.graphics.fillRect(188 - this.p2Energy - this.rightDamageTrail, 48, this.rightDamageTrail, 10);
            }

            --this.rightDamageTrail;
            if (this.rightDamageTrail < 0) {
                this.rightHitFlag = false;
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
        // more than 10 frames before any fighter in an action is forced back to leftAction 0.
        if (seconds >= 60) {
            this.timeUp = true;
            this.drawClippedImage(65, 142, 109, 35, 0, 0, this.endBanner);
            ++this.timeUpTimer;
            if (this.timeUpTimer > 10 && (this.leftAction == 1 || this.leftAction == 3 || this.leftAction == 11 || this.leftAction == 12 || this.leftAction == 23)) {
                this.leftAction = 0;
                this.leftSprite.frame = 0;
            }

            // The screenState check makes this branch run only once per timeout. A tie in energy
            // takes the same branch as the right side having more.
            if (this.timeUpTimer > 10 && this.leftAction == 0 && this.rightAction == 0 && this.screenState != 6) {
                this.timeUpTimer = 0;
                this.screenState = 6;
                this.roundEndFrame = 18;
                if (this.p1Energy > this.p2Energy) {
                    this.p2Lost = true;
                    this.p1Lost = false;
                } else {
                    this.p1Lost = true;
                    this.p2Lost = false;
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
        if (this.key7Timer < 9) {
            ++this.key7Timer;
        }

        if (this.key7Timer == 3) {
            this.key7Pressed = false;
        }

        if (this.key9Timer < 9) {
            ++this.key9Timer;
        }

        if (this.key9Timer == 3) {
            this.key9Pressed = false;
        }

        if (this.key0Timer < 9) {
            ++this.key0Timer;
        }

        if (this.key0Timer == 3) {
            this.key0Pressed = false;
        }

        if (this.hashTimer < 9) {
            ++this.hashTimer;
        }

        if (this.hashTimer == 3) {
            this.hashPressed = false;
        }

    }

	// Picks the next state at random from rightAction, leftAction and the positions.
	private void updateGameLogic() {
		// This key check runs first. Setting rightAction to 25 makes the 0-or-3 test below fail, so no
		// random choice is made on the same call. It applies only when rightAction is 0 or 3 and leftX
		// and rightX are under 40 apart.
		if (((rightAction == 0) || (rightAction == 3 ))&& (Math.abs(leftX - rightX) < 40)) {
			if (p2Power == 68) {
				rightAction = 25;
				rightSprite.frame = 0;
				rightMovingLeft = false;
				rightMovingRight = false;
				spendPower(0, 3, false);
				
			}
		}

		// Left actions 4, 5, 6 and 25 have no branch of their own. With level above 0 they only reach the
		// last switch in this block.
		if (((rightAction == 0) || (rightAction == 3 )) && ((leftAction == 4) || (leftAction == 5) || (leftAction == 6) || (leftAction == 15) || (leftAction == 16) || (leftAction == 17) || (leftAction == 25) || leftShotRight || leftShotLeft || leftFireballActive)) {

			Random rd = new Random();

			if (leftShotRight || leftShotLeft || leftFireballActive) {

				// The >>> 1 clears the sign bit, so the remainder is 0 to 9. A negative nextInt
				// with plain % would give -9 to -1 and match no case. Value 5 has no case and
				// changes nothing.
				aiRoll = ((rd.nextInt()) >>> 1) % 10;
				
				switch (aiRoll) {

				case 0:
					// The point leftShotX + 60 must lie strictly inside (rightX, rightX + 46).
					// For example, with rightX 100, leftShotX must be 41 to 85.
					if ((leftShotRight) && (leftShotX + 40 + 20 > rightX && leftShotX + 40 + 20 < rightX + 46)) {
						rightAction = 2;
						rightSprite.frame = 0;
						// This move goes toward the side rightFacingRight points to. The level-0 fallbacks in the
						// leftAction switch below move the opposite way.
						if (rightFacingRight) {
							rightMovingLeft = true;
							rightMovingRight = false;
						} else {
							rightMovingRight = true;
							rightMovingLeft = false;
						}
					}
					// Here the point is leftShotX + 20, so with rightX 100, leftShotX must be 81 to
					// 125.
					if ((leftShotLeft) && (leftShotX + 40 - 20 > rightX && leftShotX + 40 - 20 < rightX + 46)) {
						rightAction = 2;
						rightSprite.frame = 0;

						if (rightFacingRight) {
							rightMovingLeft = true;
							rightMovingRight = false;
						} else {
							rightMovingRight = true;
							rightMovingLeft = false;
						}
					}

					// The tests in a case are not exclusive. A later match assigns again, but with
					// the same values as the earlier one.
					if (leftFireballActive) {
						if (leftFireballRight) {
							// The start is inclusive here, unlike the block tests. With rightX
							// 100, leftFireballX must be 45 to 90.
							if ((leftFireballX + 35 + 20 >= rightX)
									&& (leftFireballX + 35 + 20 < rightX + 46)) {
								rightAction = 2;
								rightSprite.frame = 0;
								if (rightFacingRight) {
									rightMovingLeft = true;
									rightMovingRight = false;
								} else {
									rightMovingRight = true;
									rightMovingLeft = false;
								}
							}
						} else {
							// This tests the point rightX + 46 against [leftFireballX, leftFireballX +
							// 46]. With rightX 100, leftFireballX must be 100 to 146.
							if ((leftFireballX <= rightX + 26 + 20)
									&& (leftFireballX + 46 >= rightX + 26 + 20)) {
								rightAction = 2;
								rightSprite.frame = 0;
								if (rightFacingRight) {
									rightMovingLeft = true;
									rightMovingRight = false;
								} else {
									rightMovingRight = true;
									rightMovingLeft = false;
								}
							}
						}
					}
					break;

				case 1:
					if ((leftShotRight) && (leftShotX + 40 + 20 > rightX && leftShotX + 40 + 20 < rightX + 46)) {
						acting = false;
						rightAction = 11;
						timer = 0;
						rightSprite.frame = 0;
						rightMovingLeft = false;
						rightMovingRight = false;
					}
					if ((leftShotLeft) && (leftShotX + 40 - 20 > rightX && leftShotX + 40 - 20 < rightX + 46)) {
						acting = false;
						rightAction = 11;
						timer = 0;
						rightSprite.frame = 0;
						rightMovingLeft = false;
						rightMovingRight = false;
					}

					if (leftFireballActive) {
						if (leftFireballRight) {
							if ((leftFireballX + 35 + 20 >= rightX)
									&& (leftFireballX + 35 + 20 < rightX + 46)) {
								acting = false;
								rightAction = 11;
								timer = 0;
								rightSprite.frame = 0;
								rightMovingLeft = false;
								rightMovingRight = false;
							}
						} else {
							if ((leftFireballX <= rightX + 26 + 20)
									&& (leftFireballX + 46 >= rightX + 26 + 20)) {
								acting = false;
								rightAction = 11;
								rightSprite.frame = 0;
								timer = 0;
								rightMovingLeft = false;
								rightMovingRight = false;
							}
						}
					}
					break;

				// Value 6 shares this branch, so rightAction 12 gets two of the ten outcomes even before
				// cases 4 and 9.
				case 6:
				case 2:
					if ((leftShotRight) && (leftShotX + 40 + 20 > rightX && leftShotX + 40 + 20 < rightX + 46)) {
						acting = false;
						timer = 0;
						rightAction = 12;
						rightSprite.frame = 0;
						rightMovingLeft = false;
						rightMovingRight = false;
					}
					if ((leftShotLeft) && (leftShotX + 40 - 20 > rightX && leftShotX + 40 - 20 < rightX + 46)) {
						acting = false;
						rightAction = 12;
						timer = 0;
						rightSprite.frame = 0;
						rightMovingLeft = false;
						rightMovingRight = false;
					}

					if (leftFireballActive) {
						if (leftFireballRight) {
							if ((leftFireballX + 35 + 20 >= rightX)
									&& (leftFireballX + 35 + 20 < rightX + 46)) {
								acting = false;
								rightAction = 12;
								timer = 0;
								rightSprite.frame = 0;
								rightMovingLeft = false;
								rightMovingRight = false;
							}
						} else {
							if ((leftFireballX <= rightX + 26 + 20)
									&& (leftFireballX + 46 >= rightX + 26 + 20)) {
								acting = false;
								rightAction = 12;
								timer = 0;
								rightSprite.frame = 0;
								rightMovingLeft = false;
								rightMovingRight = false;
							}
						}
					}

					break;

				case 3:
					// Values 3 and 4 need level above 1. At levels 0 and 1 they change nothing.
					if (aiLevel > 1) {
						if ((leftShotRight)
								&& (leftShotX + 40 + 20 > rightX && leftShotX + 40
										+ 20 < rightX + 46)) {
							rightAction = 2;
							rightSprite.frame = 0;
							if (rightFacingRight) {
								rightMovingLeft = true;
								rightMovingRight = false;
							} else {
								rightMovingRight = true;
								rightMovingLeft = false;
							}
						}
						if ((leftShotLeft)
								&& (leftShotX + 40 - 20 > rightX && leftShotX + 40
										- 20 < rightX + 46)) {
							rightAction = 2;
							rightSprite.frame = 0;

							if (rightFacingRight) {
								rightMovingLeft = true;
								rightMovingRight = false;
							} else {
								rightMovingRight = true;
								rightMovingLeft = false;
							}
						}

						if (leftFireballActive) {
							if (leftFireballRight) {
								if ((leftFireballX + 35 + 20 >= rightX)
										&& (leftFireballX + 35 + 20 < rightX + 46)) {
									rightAction = 2;
									rightSprite.frame = 0;
									if (rightFacingRight) {
										rightMovingLeft = true;
										rightMovingRight = false;
									} else {
										rightMovingRight = true;
										rightMovingLeft = false;
									}
								}
							} else {
								if ((leftFireballX <= rightX + 26 + 20)
										&& (leftFireballX + 46 >= rightX + 26
												+ 20)) {
									rightAction = 2;
									rightSprite.frame = 0;
									if (rightFacingRight) {
										rightMovingLeft = true;
										rightMovingRight = false;
									} else {
										rightMovingRight = true;
										rightMovingLeft = false;
									}
								}
							}
						}
					}
					break;
				case 4:

					if (aiLevel > 1) {
						if ((leftShotRight)
								&& (leftShotX + 40 + 20 > rightX && leftShotX + 40
										+ 20 < rightX + 46)) {
							acting = false;
							timer = 0;
							rightAction = 12;
							rightSprite.frame = 0;
							rightMovingLeft = false;
							rightMovingRight = false;
						}
						if ((leftShotLeft)
								&& (leftShotX + 40 - 20 > rightX && leftShotX + 40
										- 20 < rightX + 46)) {
							acting = false;
							rightAction = 12;
							timer = 0;
							rightSprite.frame = 0;
							rightMovingLeft = false;
							rightMovingRight = false;
						}

						if (leftFireballActive) {
							if (leftFireballRight) {
								if ((leftFireballX + 35 + 20 >= rightX)
										&& (leftFireballX + 35 + 20 < rightX + 46)) {
									acting = false;
									rightAction = 12;
									timer = 0;
									rightSprite.frame = 0;
									rightMovingLeft = false;
									rightMovingRight = false;
								}
							} else {
								if ((leftFireballX <= rightX + 26 + 20)
										&& (leftFireballX + 46 >= rightX + 26
												+ 20)) {
									acting = false;
									rightAction = 12;
									timer = 0;
									rightSprite.frame = 0;
									rightMovingLeft = false;
									rightMovingRight = false;
								}
							}
						}

					}
					break;

				case 7:
					// At level 0, value 7 moves without any overlap test, and so do 8 and 9 in
					// their else branches.
					if (aiLevel > 0) {
						if ((leftShotRight)
								&& (leftShotX + 40 + 20 > rightX && leftShotX + 40
										+ 20 < rightX + 46)) {
							rightAction = 2;
							rightSprite.frame = 0;
							if (rightFacingRight) {
								rightMovingLeft = true;
								rightMovingRight = false;
							} else {
								rightMovingRight = true;
								rightMovingLeft = false;
							}
						}
						if ((leftShotLeft)
								&& (leftShotX + 40 - 20 > rightX && leftShotX + 40
										- 20 < rightX + 46)) {
							rightAction = 2;
							rightSprite.frame = 0;

							if (rightFacingRight) {
								rightMovingLeft = true;
								rightMovingRight = false;
							} else {
								rightMovingRight = true;
								rightMovingLeft = false;
							}
						}

						if (leftFireballActive) {
							if (leftFireballRight) {
								if ((leftFireballX + 35 + 20 >= rightX)
										&& (leftFireballX + 35 + 20 < rightX + 46)) {
									rightAction = 2;
									rightSprite.frame = 0;
									if (rightFacingRight) {
										rightMovingLeft = true;
										rightMovingRight = false;
									} else {
										rightMovingRight = true;
										rightMovingLeft = false;
									}
								}
							} else {
								if ((leftFireballX <= rightX + 26 + 20)
										&& (leftFireballX + 46 >= rightX + 26
												+ 20)) {
									rightAction = 2;
									rightSprite.frame = 0;
									if (rightFacingRight) {
										rightMovingLeft = true;
										rightMovingRight = false;
									} else {
										rightMovingRight = true;
										rightMovingLeft = false;
									}
								}
							}
						}
					} else {
						// Unlike the overlap branches, this one sets acting to true and resets
						// timer along with the move.
						acting = true;
						rightAction = 3;
						rightSprite.frame = 0;
						timer = 0;
						if (rightFacingRight) {
							rightMovingLeft = true;
							rightMovingRight = false;
						} else {
							rightMovingRight = true;
							rightMovingLeft = false;
						}
					}
					break;

				case 8:

					if (aiLevel > 0) {
						if ((leftShotRight)
								&& (leftShotX + 40 + 20 > rightX && leftShotX + 40
										+ 20 < rightX + 46)) {
							acting = false;
							rightAction = 11;
							timer = 0;
							rightSprite.frame = 0;
							rightMovingLeft = false;
							rightMovingRight = false;
						}
						if ((leftShotLeft)
								&& (leftShotX + 40 - 20 > rightX && leftShotX + 40
										- 20 < rightX + 46)) {
							acting = false;
							rightAction = 11;
							timer = 0;
							rightSprite.frame = 0;
							rightMovingLeft = false;
							rightMovingRight = false;
						}

						if (leftFireballActive) {
							if (leftFireballRight) {
								if ((leftFireballX + 35 + 20 >= rightX)
										&& (leftFireballX + 35 + 20 < rightX + 46)) {
									acting = false;
									rightAction = 11;
									timer = 0;
									rightSprite.frame = 0;
									rightMovingLeft = false;
									rightMovingRight = false;
								}
							} else {
								if ((leftFireballX <= rightX + 26 + 20)
										&& (leftFireballX + 46 >= rightX + 26
												+ 20)) {
									acting = false;
									rightAction = 11;
									rightSprite.frame = 0;
									timer = 0;
									rightMovingLeft = false;
									rightMovingRight = false;
								}
							}
						}
					} else {
						rightAction = 2;
						rightSprite.frame = 0;
						if (rightFacingRight) {
							rightMovingLeft = true;
							rightMovingRight = false;
						} else {
							rightMovingRight = true;
							rightMovingLeft = false;
						}
					}
					break;

				case 9:

					if (aiLevel > 0) {
						if ((leftShotRight)
								&& (leftShotX + 40 + 20 > rightX && leftShotX + 40
										+ 20 < rightX + 46)) {
							acting = false;
							timer = 0;
							rightAction = 12;
							rightSprite.frame = 0;
							rightMovingLeft = false;
							rightMovingRight = false;
						}
						if ((leftShotLeft)
								&& (leftShotX + 40 - 20 > rightX && leftShotX + 40
										- 20 < rightX + 46)) {
							acting = false;
							rightAction = 12;
							timer = 0;
							rightSprite.frame = 0;
							rightMovingLeft = false;
							rightMovingRight = false;
						}

						if (leftFireballActive) {
							if (leftFireballRight) {
								if ((leftFireballX + 35 + 20 >= rightX)
										&& (leftFireballX + 35 + 20 < rightX + 46)) {
									acting = false;
									rightAction = 12;
									timer = 0;
									rightSprite.frame = 0;
									rightMovingLeft = false;
									rightMovingRight = false;
								}
							} else {
								if ((leftFireballX <= rightX + 26 + 20)
										&& (leftFireballX + 46 >= rightX + 26
												+ 20)) {
									acting = false;
									rightAction = 12;
									timer = 0;
									rightSprite.frame = 0;
									rightMovingLeft = false;
									rightMovingRight = false;
								}
							}
						}

					} else {
						acting = true;
						rightAction = 3;
						rightSprite.frame = 0;
						timer = 0;
						if (rightFacingRight) {
							rightMovingLeft = true;
							rightMovingRight = false;
						} else {
							rightMovingRight = true;
							rightMovingLeft = false;
						}
					}
					break;
				}
			}

			// This runs after the switch above and does not recheck rightAction. Within range it can
			// replace a state chosen there.
			if ((leftAction == 15) || (leftAction == 16) || (leftAction == 17)) {
				// With leftReach 50, the x distance must be under 70.
				if (leftReach + 20> (Math.abs(leftX - rightX))) {
					// The remainder here is 0 to 14. Values 0 to 6 act at any level, and the rest
					// depend on level.
					aiRoll = ((rd.nextInt()) >>> 1) % 15;
					
					switch (aiRoll) {
					case 0:
						acting = false;
						rightAction = 4;
						rightSprite.frame = 0;
						rightMovingLeft = false;
						rightMovingRight = false;
						break;

					case 1:
						acting = false;
						rightSprite.frame = 0;
						rightAction = 15;
						rightMovingLeft = false;
						rightMovingRight = false;
						break;

					case 2:
						acting = false;
						rightAction = 11;
						rightSprite.frame  = 0;
						timer = 0;
						rightMovingLeft = false;
						rightMovingRight = false;
						break;

					case 3:
						acting = false;
						rightAction = 12;
						timer = 0;
						rightSprite.frame = 0;
						rightMovingLeft = false;
						rightMovingRight = false;
						break;

					case 4:
						rightSprite.frame = 0;
						rightAction = 16;
						// The walk toward the side rightFacingRight points to happens only when rightCharacter is 0.
						// Otherwise rightAction is 16 with no movement.
						if (rightCharacter == 0) {
							if (rightFacingRight) {
								rightMovingLeft = true;
								rightMovingRight = false;

							} else {
								rightMovingRight = true;
								rightMovingLeft = false;

							}
						} else {
							rightMovingLeft = false;
							rightMovingRight = false;
						}
						break;

					case 5:
						acting = false;
						rightSprite.frame = 0;
						rightAction = 5;
						rightMovingLeft = false;
						rightMovingRight = false;
						break;

					case 6:
						acting = true;
						rightAction = 6;
						rightSprite.frame = 0;
						timer = 0;
						// This move goes the opposite way to the overlap moves in the first
						// switch.
						if (rightFacingRight) {
							rightMovingLeft = false;
							rightMovingRight = true;
						} else {
							rightMovingRight = false;
							rightMovingLeft = true;
						}
						break;

					case 7:
						// The tests are aiLevel > 0 and aiLevel == 0. A negative aiLevel matches neither
						// and leaves the state unchanged.
						if (aiLevel > 0) {
							acting = false;		
							rightAction = 11;
							rightSprite.frame = 0;
							timer = 0;
							rightMovingLeft = false;
							rightMovingRight = false;
						} else if (aiLevel == 0) {
							acting = true;
							rightAction = 2;
							rightSprite.frame = 0;
							timer = 0;
							if (rightFacingRight) {
								rightMovingLeft = false;
								rightMovingRight = true;
							} else {
								rightMovingRight = false;
								rightMovingLeft = true;
							}
						}
						break;

					case 8:
						if (aiLevel > 0) {
							acting = false;
							rightAction = 4;
							rightSprite.frame = 0;
							rightMovingLeft = false;
							rightMovingRight = false;
						} else if (aiLevel == 0) {
							acting = true;
							rightAction = 2;
							rightSprite.frame = 0;
							timer = 0;
							if (rightFacingRight) {
								rightMovingLeft = false;
								rightMovingRight = true;
							} else {
								rightMovingRight = false;
								rightMovingLeft = true;
							}
						}
						break;

					case 9:
						if (aiLevel > 0) {
							acting = false;
							rightSprite.frame = 0;
							rightAction = 15;
							rightMovingLeft = false;
							rightMovingRight = false;
						} else if (aiLevel == 0) {
							acting = true;
							rightAction = 2;
							rightSprite.frame = 0;
							timer = 0;
							if (rightFacingRight) {
								rightMovingLeft = false;
								rightMovingRight = true;
							} else {
								rightMovingRight = false;
								rightMovingLeft = true;
							}
						}
						break;

					case 10:
						if (aiLevel > 0) {
							acting = false;
							rightSprite.frame = 0;
							rightAction = 5;
							rightMovingLeft = false;
							rightMovingRight = false;
						} else if (aiLevel == 0) {
							acting = true;
							rightAction = 2;
							rightSprite.frame = 0;
							timer = 0;
							if (rightFacingRight) {
								rightMovingLeft = false;
								rightMovingRight = true;
							} else {
								rightMovingRight = false;
								rightMovingLeft = true;
							}
						}
						break;

					case 11:
						// Values 11 to 14 need level above 1. At level 1 they match neither branch
						// and change nothing.
						if (aiLevel > 1) {
							acting = false;
							rightAction = 11;
							rightSprite.frame = 0;
							timer = 0;
							rightMovingLeft = false;
							rightMovingRight = false;
						} else if (aiLevel == 0) {
							acting = true;
							rightAction = 2;
							rightSprite.frame = 0;
							timer = 0;
							if (rightFacingRight) {
								rightMovingLeft = false;
								rightMovingRight = true;
							} else {
								rightMovingRight = false;
								rightMovingLeft = true;
							}
						}
						break;

					case 12:
						if (aiLevel > 1) {
							acting = false;
							rightAction = 4;
							rightSprite.frame = 0;
							rightMovingLeft = false;
							rightMovingRight = false;
						} else if (aiLevel == 0) {
							acting = true;
							rightAction = 2;
							rightSprite.frame = 0;
							timer = 0;
							if (rightFacingRight) {
								rightMovingLeft = false;
								rightMovingRight = true;
							} else {
								rightMovingRight = false;
								rightMovingLeft = true;
							}
						}
						break;

					case 13:
						if (aiLevel > 1) {
							acting = false;
							rightSprite.frame = 0;
							rightAction = 15;
							rightMovingLeft = false;
							rightMovingRight = false;
						} else if (aiLevel == 0) {
							acting = true;
							rightAction = 2;
							rightSprite.frame = 0;
							timer = 0;
							if (rightFacingRight) {
								rightMovingLeft = false;
								rightMovingRight = true;
							} else {
								rightMovingRight = false;
								rightMovingLeft = true;
							}
						}
						break;

					case 14:
						if (aiLevel > 1) {
							acting = false;
							rightSprite.frame = 0;
							rightAction = 5;
							rightMovingLeft = false;
							rightMovingRight = false;
						} else if (aiLevel == 0) {
							acting = true;
							rightAction = 2;
							rightSprite.frame = 0;
							timer = 0;
							if (rightFacingRight) {
								rightMovingLeft = false;
								rightMovingRight = true;
							} else {
								rightMovingRight = false;
								rightMovingLeft = true;
							}
						}
						break;
					}
				}
			}

			// This test sees rightAction after both switches. It can still replace 0, 3, 11 and 12, but
			// leaves 2, 4, 5, 6, 15 and 16 as chosen.
			if ((aiLevel > 0) && ((rightAction == 0) || (rightAction == 3) || (rightAction == 11) || (rightAction == 12))) {

				// Only 0 to 3 are handled, so 4 to 9 keep the current state: six chances in ten.
				aiRoll = ((rd.nextInt()) >>> 1) % 10;
				switch (aiRoll) {

				case 0:
					// Case 0 reaches 10 further than the others. With leftReach 50 the x
					// distance must be under 80, against under 70 for cases 1 to 3.
					if ((leftReach + 30) > (Math.abs(leftX - rightX))) {
						acting = false;
						rightAction = 11;
						timer = 0;
						rightSprite.frame = 0;
						rightMovingLeft = false;
						rightMovingRight = false;
						// Nothing follows this switch, so a return here ends the call the same way
						// as reaching the end.
						return;
					}
					break;

				case 1:
					if ((leftReach + 20) > (Math.abs(leftX - rightX))) {
						acting = false;
						rightAction = 12;
						timer = 0;
						rightSprite.frame = 0;
						rightMovingLeft = false;
						rightMovingRight = false;
						return;
					}
					break;

				case 2:
					if ((leftReach + 20) > (Math.abs(leftX - rightX))) {
						acting = false;
						rightAction = 4;
						rightSprite.frame = 0;
						rightMovingLeft = false;
						rightMovingRight = false;
						return;
					}
					break;

				case 3:
					if ((leftReach + 20) > (Math.abs(leftX - rightX))) {
						acting = false;
						rightSprite.frame = 0;
						rightAction = 15;
						rightMovingLeft = false;
						rightMovingRight = false;
					}
					break;

				}

			}
		}
	}

    // Picks the computer-controlled fighter's next state at random, depending on range and level.
    private void updateGameLogicAlt() {
        // The rightAction 25 check runs before any random choice and only from right actions 0 or 3. Once it
        // fires, every later block in this call sees a state it does not accept, so nothing
        // rerolls it.
        if (rightCharacter == 1) {
            // With rightCharacter 1 this also needs the fighters under 45 apart; with any other
            // rightCharacter the same change to rightAction 25 happens at any distance. p2Power must equal
            // exactly 68, and p1Energy must be 0 to 23.
            if (Math.abs(leftX - rightX) < 45 && (rightAction == 0 || rightAction == 3) && p2Power == 68 && p1Energy < 24) {
                rightAction = 25;
                // Every state change in updateGameLogicAlt resets rightSprite.frame, so rightSprite must be non-null
                // before updateGameLogicAlt runs.
                rightSprite.frame = 0;
                rightMovingLeft = false;
                rightMovingRight = false;
                spendPower(0, 3, false);
            }
        } else if ((rightAction == 0 || rightAction == 3) && p2Power == 68 && p1Energy < 24) {
            rightAction = 25;
            rightSprite.frame = 0;
            rightMovingLeft = false;
            rightMovingRight = false;
            spendPower(0, 3, false);
        }
        // Only leftAction 14 rolls here, and only from rightAction 0 or 3.
        if ((rightAction == 0 || rightAction == 3) && leftAction == 14) {
            // The unsigned shift clears the sign bit before the modulo, so the result is always 0
            // to 5. A plain % on a negative nextInt would give -5 to 0 and miss every positive
            // case.
            aiRoll = (new Random().nextInt() >>> 1) % 6;
            // The six outcomes are equally likely. Outcomes 2 and 3 walk at level 0, outcome 5
            // walks at levels 0 and 1, and outcome 4 does nothing below level 2.
            switch (aiRoll) {
                case 0:
                    // Right action 23 is chosen only while p2Power is below 68. At exactly 68 the check
                    // above may already have picked rightAction 25.
                    if (p2Power < 68) {
                        acting = true;
                        rightAction = 23;
                        rightSprite.frame = 0;
                        timer = 0;
                        rightMovingLeft = false;
                        rightMovingRight = false;
                    }
                    break;
                case 1:
                    // rightCharacter 3 and rightCharacter 1 use different rows of specialCosts and different
                    // position fields. Any other rightCharacter makes this outcome do nothing.
                    if (rightCharacter == 3) {
                        // While rightShotRight or rightShotLeft is true this outcome does nothing. Neither the launch
                        // nor the rightAction 23 fallback happens until both are false.
                        if (!rightShotRight && !rightShotLeft) {
                            // Only a p2Power strictly above specialCosts[1][0] launches; equal or
                            // below falls through to the rightAction 23 choice after this block.
                            if (p2Power > specialCosts[1][0]) {
                                rightSprite.frame = 0;
                                rightAction = 15;
                                rightMovingLeft = false;
                                rightMovingRight = false;
                                spendPower(1, 0, false);
                                if (rightFacingRight) {
                                    rightShotX = rightX;
                                    rightShotRight = true;
                                    rightShotLeft = false;
                                    // This break leaves the whole switch, not just the if, so the
                                    // rightAction 23 fallback below is skipped after a launch. The same
                                    // holds for every break inside a launch branch in this method.
                                    break;
                                }
                                // When rightFacingRight is false, the start point is 32 left of rightX; rightX
                                // 100 gives rightShotX 68.
                                rightShotX = rightX - 32;
                                rightShotLeft = true;
                                rightShotRight = false;
                                break;
                            }
                            acting = true;
                            rightAction = 23;
                            rightSprite.frame = 0;
                            timer = 0;
                            rightMovingLeft = false;
                            rightMovingRight = false;
                        }
                    } else if (rightCharacter == 1 && !rightFireballActive) {
                        if (p2Power > specialCosts[0][0]) {
                            rightSprite.frame = 0;
                            rightAction = 15;
                            rightMovingLeft = false;
                            rightMovingRight = false;
                            spendPower(0, 0, false);
                            rightFireballActive = true;
                            // This copies rightFacingRight's current value, so later changes to rightFacingRight do
                            // not alter rightFireballRight.
                            rightFireballRight = rightFacingRight;
                            if (rightFireballRight) {
                                rightFireballX = rightX;
                                break;
                            }
                            // When rightFacingRight is false, rightFireballX starts 20 left of rightX; rightX 100 gives
                            // 80. This offset differs from the 32 used for rightShotX.
                            rightFireballX = rightX - 20;
                            break;
                        }
                        acting = true;
                        rightAction = 23;
                        rightSprite.frame = 0;
                        timer = 0;
                        rightMovingLeft = false;
                        rightMovingRight = false;
                    }
                    break;
                case 2:
                    if (aiLevel > 0) {
                        if (p2Power < 68) {
                            acting = true;
                            rightAction = 23;
                            rightSprite.frame = 0;
                            timer = 0;
                            rightMovingLeft = false;
                            rightMovingRight = false;
                        }
                    } else {
                        acting = true;
                        rightAction = 3;
                        rightSprite.frame = 0;
                        timer = 0;
                        if (rightFacingRight) {
                            rightMovingLeft = true;
                            rightMovingRight = false;
                        } else {
                            rightMovingRight = true;
                            rightMovingLeft = false;
                        }
                    }
                    break;
                case 3:
                    if (aiLevel > 0) {
                        if (rightCharacter == 3) {
                            if (!rightShotRight && !rightShotLeft) {
                                if (p2Power > specialCosts[1][0]) {
                                    rightSprite.frame = 0;
                                    rightAction = 15;
                                    rightMovingLeft = false;
                                    rightMovingRight = false;
                                    spendPower(1, 0, false);
                                    if (rightFacingRight) {
                                        rightShotX = rightX;
                                        rightShotRight = true;
                                        rightShotLeft = false;
                                        break;
                                    }
                                    rightShotX = rightX - 32;
                                    rightShotLeft = true;
                                    rightShotRight = false;
                                    break;
                                }
                                acting = true;
                                rightAction = 23;
                                rightSprite.frame = 0;
                                timer = 0;
                                rightMovingLeft = false;
                                rightMovingRight = false;
                            }
                        } else if (rightCharacter == 1 && !rightFireballActive) {
                            if (p2Power > specialCosts[0][0]) {
                                rightSprite.frame = 0;
                                rightAction = 15;
                                rightMovingLeft = false;
                                rightMovingRight = false;
                                spendPower(0, 0, false);
                                rightFireballActive = true;
                                rightFireballRight = rightFacingRight;
                                if (rightFireballRight) {
                                    rightFireballX = rightX;
                                    break;
                                }
                                rightFireballX = rightX - 20;
                                break;
                            }
                            acting = true;
                            rightAction = 23;
                            rightSprite.frame = 0;
                            timer = 0;
                            rightMovingLeft = false;
                            rightMovingRight = false;
                        }
                    } else {
                        acting = true;
                        rightAction = 3;
                        rightSprite.frame = 0;
                        timer = 0;
                        if (rightFacingRight) {
                            rightMovingLeft = true;
                            rightMovingRight = false;
                        } else {
                            rightMovingRight = true;
                            rightMovingLeft = false;
                        }
                    }
                    break;
                case 4:
                    if (aiLevel > 1 && p2Power < 68) {
                        acting = true;
                        rightAction = 23;
                        rightSprite.frame = 0;
                        timer = 0;
                        rightMovingLeft = false;
                        rightMovingRight = false;
                    }
                    break;
                case 5:
                    if (aiLevel > 1) {
                        if (rightCharacter == 3) {
                            if (!rightShotRight && !rightShotLeft) {
                                if (p2Power > specialCosts[1][0]) {
                                    rightSprite.frame = 0;
                                    rightAction = 15;
                                    rightMovingLeft = false;
                                    rightMovingRight = false;
                                    spendPower(1, 0, false);
                                    if (rightFacingRight) {
                                        rightShotX = rightX;
                                        rightShotRight = true;
                                        rightShotLeft = false;
                                        break;
                                    }
                                    rightShotX = rightX - 32;
                                    rightShotLeft = true;
                                    rightShotRight = false;
                                    break;
                                }
                                acting = true;
                                rightAction = 23;
                                rightSprite.frame = 0;
                                timer = 0;
                                rightMovingLeft = false;
                                rightMovingRight = false;
                            }
                        } else if (rightCharacter == 1 && !rightFireballActive) {
                            if (p2Power > specialCosts[0][0]) {
                                rightSprite.frame = 0;
                                rightAction = 15;
                                rightMovingLeft = false;
                                rightMovingRight = false;
                                spendPower(0, 0, false);
                                rightFireballActive = true;
                                rightFireballRight = rightFacingRight;
                                if (rightFireballRight) {
                                    rightFireballX = rightX;
                                    break;
                                }
                                rightFireballX = rightX - 20;
                                break;
                            }
                            acting = true;
                            rightAction = 23;
                            rightSprite.frame = 0;
                            timer = 0;
                            rightMovingLeft = false;
                            rightMovingRight = false;
                        }
                    } else {
                        acting = true;
                        rightAction = 3;
                        rightSprite.frame = 0;
                        timer = 0;
                        if (rightFacingRight) {
                            rightMovingLeft = true;
                            rightMovingRight = false;
                        } else {
                            rightMovingRight = true;
                            rightMovingLeft = false;
                        }
                    }
                    break;
            }
        }
        // This block runs after the leftAction 14 roll and can overwrite a rightAction 3 walk chosen there,
        // because 3 still passes this test. A choice of 15, 23 or 25 made earlier stops this
        // block. It is entered for the listed left actions, or whenever a left shot or the left fireball is
        // active, whatever leftAction is.
        if ((rightAction == 0 || rightAction == 3)
                && (leftAction == 4 || leftAction == 5 || leftAction == 6 || leftAction == 15 || leftAction == 16 || leftAction == 17 || leftAction == 25 || leftShotRight || leftShotLeft || leftFireballActive)) {
            // One generator serves all the rolls below, so a single call can draw up to three
            // values from it.
            Random random = new Random();
            if (leftShotRight || leftShotLeft || leftFireballActive) {
                aiRoll = (random.nextInt() >>> 1) % 6;
                // Each outcome tests the rightward shot, then the leftward shot, then the fireball. When
                // several overlap, each match rewrites the state, but within one outcome they all
                // choose the same state.
                switch (aiRoll) {
                    case 0:
                        // Rightward shot: the point leftShotX + 60 must lie strictly between rightX
                        // and rightX + 46. With rightX 100, leftShotX 41 to 85 matches (points
                        // 101 to 145).
                        if (leftShotRight && leftShotX + 40 + 20 > rightX && leftShotX + 40 + 20 < rightX + 46) {
                            rightAction = 2;
                            rightSprite.frame = 0;
                            // Right action 2 here follows rightFacingRight the same way as the rightAction 3 walk:
                            // rightFacingRight sets rightMovingLeft.
                            if (rightFacingRight) {
                                rightMovingLeft = true;
                                rightMovingRight = false;
                            } else {
                                rightMovingRight = true;
                                rightMovingLeft = false;
                            }
                        }
                        // The leftward shot uses leftShotX + 20 instead. With rightX 100, leftShotX 81 to
                        // 125 matches.
                        if (leftShotLeft && leftShotX + 40 - 20 > rightX && leftShotX + 40 - 20 < rightX + 46) {
                            rightAction = 2;
                            rightSprite.frame = 0;
                            if (rightFacingRight) {
                                rightMovingLeft = true;
                                rightMovingRight = false;
                            } else {
                                rightMovingRight = true;
                                rightMovingLeft = false;
                            }
                        }
                        if (leftFireballActive) {
                            if (leftFireballRight) {
                                // Rightward fireball: the point leftFireballX + 55 must lie from rightX
                                // inclusive to rightX + 46 exclusive. With rightX 100,
                                // leftFireballX 45 to 90 matches.
                                if (leftFireballX + 35 + 20 >= rightX && leftFireballX + 35 + 20 < rightX + 46) {
                                    rightAction = 2;
                                    rightSprite.frame = 0;
                                    if (rightFacingRight) {
                                        rightMovingLeft = true;
                                        rightMovingRight = false;
                                    } else {
                                        rightMovingRight = true;
                                        rightMovingLeft = false;
                                    }
                                }
                            } else if (leftFireballX <= rightX + 26 + 20 && leftFireballX + 46 >= rightX + 26 + 20) {
                                rightAction = 2;
                                rightSprite.frame = 0;
                                if (rightFacingRight) {
                                    rightMovingLeft = true;
                                    rightMovingRight = false;
                                } else {
                                    rightMovingRight = true;
                                    rightMovingLeft = false;
                                }
                            }
                        }
                        break;
                    case 1:
                        if (leftShotRight && leftShotX + 40 + 20 > rightX && leftShotX + 40 + 20 < rightX + 46) {
                            // Right actions 11 and 12 clear acting and stop both movement flags. The
                            // rightAction 2 choices in this switch leave acting as it was.
                            acting = false;
                            rightAction = 11;
                            timer = 0;
                            rightSprite.frame = 0;
                            rightMovingLeft = false;
                            rightMovingRight = false;
                        }
                        if (leftShotLeft && leftShotX + 40 - 20 > rightX && leftShotX + 40 - 20 < rightX + 46) {
                            acting = false;
                            rightAction = 11;
                            timer = 0;
                            rightSprite.frame = 0;
                            rightMovingLeft = false;
                            rightMovingRight = false;
                        }
                        if (leftFireballActive) {
                            if (leftFireballRight) {
                                if (leftFireballX + 35 + 20 >= rightX && leftFireballX + 35 + 20 < rightX + 46) {
                                    acting = false;
                                    rightAction = 11;
                                    timer = 0;
                                    rightSprite.frame = 0;
                                    rightMovingLeft = false;
                                    rightMovingRight = false;
                                }
                            } else if (leftFireballX <= rightX + 26 + 20 && leftFireballX + 46 >= rightX + 26 + 20) {
                                acting = false;
                                rightAction = 11;
                                rightSprite.frame = 0;
                                timer = 0;
                                rightMovingLeft = false;
                                rightMovingRight = false;
                            }
                        }
                        break;
                    case 2:
                        if (leftShotRight && leftShotX + 40 + 20 > rightX && leftShotX + 40 + 20 < rightX + 46) {
                            acting = false;
                            timer = 0;
                            rightAction = 12;
                            rightSprite.frame = 0;
                            rightMovingLeft = false;
                            rightMovingRight = false;
                        }
                        if (leftShotLeft && leftShotX + 40 - 20 > rightX && leftShotX + 40 - 20 < rightX + 46) {
                            acting = false;
                            rightAction = 12;
                            timer = 0;
                            rightSprite.frame = 0;
                            rightMovingLeft = false;
                            rightMovingRight = false;
                        }
                        if (leftFireballActive) {
                            if (leftFireballRight) {
                                if (leftFireballX + 35 + 20 >= rightX && leftFireballX + 35 + 20 < rightX + 46) {
                                    acting = false;
                                    rightAction = 12;
                                    timer = 0;
                                    rightSprite.frame = 0;
                                    rightMovingLeft = false;
                                    rightMovingRight = false;
                                }
                            } else if (leftFireballX <= rightX + 26 + 20 && leftFireballX + 46 >= rightX + 26 + 20) {
                                acting = false;
                                rightAction = 12;
                                timer = 0;
                                rightSprite.frame = 0;
                                rightMovingLeft = false;
                                rightMovingRight = false;
                            }
                        }
                        break;
                    case 3:
                        // At level 0 this outcome sets rightAction 2 without testing any overlap.
                        if (aiLevel > 0) {
                            if (leftShotRight && leftShotX + 40 + 20 > rightX && leftShotX + 40 + 20 < rightX + 46) {
                                acting = false;
                                rightAction = 11;
                                timer = 0;
                                rightSprite.frame = 0;
                                rightMovingLeft = false;
                                rightMovingRight = false;
                            }
                            if (leftShotLeft && leftShotX + 40 - 20 > rightX && leftShotX + 40 - 20 < rightX + 46) {
                                acting = false;
                                rightAction = 11;
                                timer = 0;
                                rightSprite.frame = 0;
                                rightMovingLeft = false;
                                rightMovingRight = false;
                            }
                            if (leftFireballActive) {
                                if (leftFireballRight) {
                                    if (leftFireballX + 35 + 20 >= rightX && leftFireballX + 35 + 20 < rightX + 46) {
                                        acting = false;
                                        timer = 0;
                                        rightAction = 11;
                                        rightSprite.frame = 0;
                                        rightMovingLeft = false;
                                        rightMovingRight = false;
                                    }
                                } else if (leftFireballX <= rightX + 26 + 20 && leftFireballX + 46 >= rightX + 26 + 20) {
                                    acting = false;
                                    rightAction = 11;
                                    rightSprite.frame = 0;
                                    timer = 0;
                                    rightMovingLeft = false;
                                    rightMovingRight = false;
                                }
                            }
                        } else {
                            // This move ignores leftShotX and leftFireballX, so it fires even when
                            // nothing overlaps.
                            rightAction = 2;
                            rightSprite.frame = 0;
                            if (rightFacingRight) {
                                rightMovingLeft = true;
                                rightMovingRight = false;
                            } else {
                                rightMovingRight = true;
                                rightMovingLeft = false;
                            }
                        }
                        break;
                    case 4:
                        // Below level 2 this outcome changes nothing.
                        if (aiLevel > 1) {
                            if (leftShotRight && leftShotX + 40 + 20 > rightX && leftShotX + 40 + 20 < rightX + 46) {
                                acting = false;
                                rightAction = 11;
                                timer = 0;
                                rightSprite.frame = 0;
                                rightMovingLeft = false;
                                rightMovingRight = false;
                            }
                            if (leftShotLeft && leftShotX + 40 - 20 > rightX && leftShotX + 40 - 20 < rightX + 46) {
                                acting = false;
                                rightAction = 11;
                                timer = 0;
                                rightSprite.frame = 0;
                                rightMovingLeft = false;
                                rightMovingRight = false;
                            }
                            if (leftFireballActive) {
                                if (leftFireballRight) {
                                    if (leftFireballX + 35 + 20 >= rightX && leftFireballX + 35 + 20 < rightX + 46) {
                                        acting = false;
                                        timer = 0;
                                        rightAction = 11;
                                        rightSprite.frame = 0;
                                        rightMovingLeft = false;
                                        rightMovingRight = false;
                                    }
                                } else if (leftFireballX <= rightX + 26 + 20 && leftFireballX + 46 >= rightX + 26 + 20) {
                                    acting = false;
                                    rightAction = 11;
                                    rightSprite.frame = 0;
                                    timer = 0;
                                    rightMovingLeft = false;
                                    rightMovingRight = false;
                                }
                            }
                        }
                        break;
                    case 5:
                        // As in outcome 3, level 0 sets rightAction 2 without any overlap test.
                        if (aiLevel > 0) {
                            if (leftShotRight && leftShotX + 40 + 20 > rightX && leftShotX + 40 + 20 < rightX + 46) {
                                rightAction = 2;
                                rightSprite.frame = 0;
                                if (rightFacingRight) {
                                    rightMovingLeft = true;
                                    rightMovingRight = false;
                                } else {
                                    rightMovingRight = true;
                                    rightMovingLeft = false;
                                }
                            }
                            if (leftShotLeft && leftShotX + 40 - 20 > rightX && leftShotX + 40 - 20 < rightX + 46) {
                                rightAction = 2;
                                rightSprite.frame = 0;
                                if (rightFacingRight) {
                                    rightMovingLeft = true;
                                    rightMovingRight = false;
                                } else {
                                    rightMovingRight = true;
                                    rightMovingLeft = false;
                                }
                            }
                            if (leftFireballActive) {
                                if (leftFireballRight) {
                                    if (leftFireballX + 35 + 20 >= rightX && leftFireballX + 35 + 20 < rightX + 46) {
                                        rightAction = 2;
                                        rightSprite.frame = 0;
                                        if (rightFacingRight) {
                                            rightMovingLeft = true;
                                            rightMovingRight = false;
                                        } else {
                                            rightMovingRight = true;
                                            rightMovingLeft = false;
                                        }
                                    }
                                } else if (leftFireballX <= rightX + 26 + 20 && leftFireballX + 46 >= rightX + 26 + 20) {
                                    rightAction = 2;
                                    rightSprite.frame = 0;
                                    if (rightFacingRight) {
                                        rightMovingLeft = true;
                                        rightMovingRight = false;
                                    } else {
                                        rightMovingRight = true;
                                        rightMovingLeft = false;
                                    }
                                }
                            }
                        } else {
                            rightAction = 2;
                            rightSprite.frame = 0;
                            if (rightFacingRight) {
                                rightMovingLeft = true;
                                rightMovingRight = false;
                            } else {
                                rightMovingRight = true;
                                rightMovingLeft = false;
                            }
                        }
                        break;
                    case 6:
                        if (aiLevel > 1) {
                            if (leftShotRight && leftShotX + 40 + 20 > rightX && leftShotX + 40 + 20 < rightX + 46) {
                                rightAction = 2;
                                rightSprite.frame = 0;
                                if (rightFacingRight) {
                                    rightMovingLeft = true;
                                    rightMovingRight = false;
                                } else {
                                    rightMovingRight = true;
                                    rightMovingLeft = false;
                                }
                            }
                            if (leftShotLeft && leftShotX + 40 - 20 > rightX && leftShotX + 40 - 20 < rightX + 46) {
                                rightAction = 2;
                                rightSprite.frame = 0;
                                if (rightFacingRight) {
                                    rightMovingLeft = true;
                                    rightMovingRight = false;
                                } else {
                                    rightMovingRight = true;
                                    rightMovingLeft = false;
                                }
                            }
                            if (leftFireballActive) {
                                if (leftFireballRight) {
                                    if (leftFireballX + 35 + 20 >= rightX && leftFireballX + 35 + 20 < rightX + 46) {
                                        rightAction = 2;
                                        rightSprite.frame = 0;
                                        if (rightFacingRight) {
                                            rightMovingLeft = true;
                                            rightMovingRight = false;
                                        } else {
                                            rightMovingRight = true;
                                            rightMovingLeft = false;
                                        }
                                    }
                                } else if (leftFireballX <= rightX + 26 + 20 && leftFireballX + 46 >= rightX + 26 + 20) {
                                    rightAction = 2;
                                    rightSprite.frame = 0;
                                    if (rightFacingRight) {
                                        rightMovingLeft = true;
                                        rightMovingRight = false;
                                    } else {
                                        rightMovingRight = true;
                                        rightMovingLeft = false;
                                    }
                                }
                            }
                        }
                        break;
                }
            }
            // This roll runs whether or not the switch above already set a state, so it can
            // overwrite that choice. It only runs for left actions 15 to 17 and only when the fighters
            // are closer than leftReach + 20; with leftReach 25 the gap must be under 45.
            if ((leftAction == 15 || leftAction == 16 || leftAction == 17) && leftReach + 20 > Math.abs(leftX - rightX)) {
                aiRoll = (random.nextInt() >>> 1) % 10;
                // Outcomes 5 and 6, and the level 0 fallbacks of 7 and 9, set the movement flags
                // opposite to the rightFacingRight mapping used by every other choice in this method.
                // Outcome 1 at level 0 walks with the usual mapping.
                switch (aiRoll) {
                    case 0:
                        acting = false;
                        rightAction = 4;
                        rightSprite.frame = 0;
                        rightMovingLeft = false;
                        rightMovingRight = false;
                        break;
                    case 1:
                        // At level 0 outcome 1 walks in rightAction 3 instead of entering rightAction 5, and
                        // keeps the usual rightFacingRight mapping.
                        if (aiLevel == 0) {
                            acting = true;
                            rightAction = 3;
                            rightSprite.frame = 0;
                            timer = 0;
                            if (rightFacingRight) {
                                rightMovingLeft = true;
                                rightMovingRight = false;
                            } else {
                                rightMovingRight = true;
                                rightMovingLeft = false;
                            }
                        } else {
                            acting = false;
                            rightSprite.frame = 0;
                            rightAction = 5;
                            rightMovingLeft = false;
                            rightMovingRight = false;
                        }
                        break;
                    case 2:
                        acting = false;
                        rightAction = 11;
                        rightSprite.frame = 0;
                        timer = 0;
                        rightMovingLeft = false;
                        rightMovingRight = false;
                        break;
                    case 3:
                        acting = false;
                        rightAction = 12;
                        timer = 0;
                        rightSprite.frame = 0;
                        rightMovingLeft = false;
                        rightMovingRight = false;
                        break;
                    case 4:
                        if (rightCharacter == 3) {
                            if (!rightShotRight && !rightShotLeft) {
                                if (p2Power > specialCosts[1][0]) {
                                    rightSprite.frame = 0;
                                    rightAction = 15;
                                    rightMovingLeft = false;
                                    rightMovingRight = false;
                                    spendPower(1, 0, false);
                                    if (rightFacingRight) {
                                        rightShotX = rightX;
                                        rightShotRight = true;
                                        rightShotLeft = false;
                                        break;
                                    }
                                    rightShotX = rightX - 32;
                                    rightShotLeft = true;
                                    rightShotRight = false;
                                    break;
                                }
                                acting = true;
                                rightAction = 23;
                                rightSprite.frame = 0;
                                timer = 0;
                                rightMovingLeft = false;
                                rightMovingRight = false;
                            }
                        } else if (rightCharacter == 1 && !rightFireballActive) {
                            if (p2Power > specialCosts[0][0]) {
                                rightSprite.frame = 0;
                                rightAction = 15;
                                rightMovingLeft = false;
                                rightMovingRight = false;
                                spendPower(0, 0, false);
                                rightFireballActive = true;
                                rightFireballRight = rightFacingRight;
                                if (rightFireballRight) {
                                    rightFireballX = rightX;
                                    break;
                                }
                                rightFireballX = rightX - 20;
                                break;
                            }

                            acting = true;
                            rightAction = 23;
                            rightSprite.frame = 0;
                            timer = 0;
                            rightMovingLeft = false;
                            rightMovingRight = false;
                        }
                        break;
                    // Outcome 5 sets acting and resets timer, unlike the rightAction 2 choices made near
                    // a shot or fireball.
                    case 5:
                        acting = true;
                        rightAction = 2;
                        rightSprite.frame = 0;
                        timer = 0;
                        if (rightFacingRight) {
                            rightMovingLeft = false;
                            rightMovingRight = true;
                        } else {
                            rightMovingRight = false;
                            rightMovingLeft = true;
                        }
                        break;
                    case 6:
                        acting = true;
                        rightAction = 6;
                        rightSprite.frame = 0;
                        timer = 0;
                        if (rightFacingRight) {
                            rightMovingLeft = false;
                            rightMovingRight = true;
                        } else {
                            rightMovingRight = false;
                            rightMovingLeft = true;
                        }
                        break;
                    case 7:
                        if (aiLevel > 0) {
                            acting = false;
                            rightAction = 12;
                            timer = 0;
                            rightSprite.frame = 0;
                            rightMovingLeft = false;
                            rightMovingRight = false;
                        } else if (aiLevel == 0) {
                            acting = true;
                            rightAction = 2;
                            rightSprite.frame = 0;
                            timer = 0;
                            if (rightFacingRight) {
                                rightMovingLeft = false;
                                rightMovingRight = true;
                            } else {
                                rightMovingRight = false;
                                rightMovingLeft = true;
                            }
                        }
                        break;
                    case 8:
                        if (aiLevel > 0) {
                            if (rightCharacter == 3) {
                                if (!rightShotRight && !rightShotLeft) {
                                    if (p2Power > specialCosts[1][0]) {
                                        rightSprite.frame = 0;
                                        rightAction = 15;
                                        rightMovingLeft = false;
                                        rightMovingRight = false;
                                        spendPower(1, 0, false);
                                        if (rightFacingRight) {
                                            rightShotX = rightX;
                                            rightShotRight = true;
                                            rightShotLeft = false;
                                            break;
                                        }
                                        rightShotX = rightX - 32;
                                        rightShotLeft = true;
                                        rightShotRight = false;
                                        break;
                                    }
                                    acting = true;
                                    rightAction = 23;
                                    rightSprite.frame = 0;
                                    timer = 0;
                                    rightMovingLeft = false;
                                    rightMovingRight = false;
                                }
                            } else if (rightCharacter == 1 && !rightFireballActive) {
                                if (p2Power > specialCosts[0][0]) {
                                    rightSprite.frame = 0;
                                    rightAction = 15;
                                    rightMovingLeft = false;
                                    rightMovingRight = false;
                                    spendPower(0, 0, false);
                                    rightFireballActive = true;
                                    rightFireballRight = rightFacingRight;
                                    if (rightFireballRight) {
                                        rightFireballX = rightX;
                                        break;
                                    }
                                    rightFireballX = rightX - 20;
                                    break;
                                }
                                acting = true;
                                rightAction = 23;
                                rightSprite.frame = 0;
                                timer = 0;
                                rightMovingLeft = false;
                                rightMovingRight = false;
                            }
                        } else {
                            acting = true;
                            rightAction = 3;
                            rightSprite.frame = 0;
                            timer = 0;
                            if (rightFacingRight) {
                                rightMovingLeft = true;
                                rightMovingRight = false;
                            } else {
                                rightMovingRight = true;
                                rightMovingLeft = false;
                            }
                        }
                        break;
                    case 9:
                        if (aiLevel > 1) {
                            acting = false;
                            rightAction = 12;
                            timer = 0;
                            rightSprite.frame = 0;
                            rightMovingLeft = false;
                            rightMovingRight = false;
                        } else if (aiLevel == 0) {
                            acting = true;
                            rightAction = 2;
                            rightSprite.frame = 0;
                            timer = 0;
                            if (rightFacingRight) {
                                rightMovingLeft = false;
                                rightMovingRight = true;
                            } else {
                                rightMovingRight = false;
                                rightMovingLeft = true;
                            }
                        }
                        break;
                    case 10:
                        if (aiLevel > 1) {
                            if (rightCharacter == 3) {
                                if (!rightShotRight && !rightShotLeft) {
                                    if (p2Power > specialCosts[1][0]) {
                                        rightSprite.frame = 0;
                                        rightAction = 15;
                                        rightMovingLeft = false;
                                        rightMovingRight = false;
                                        spendPower(1, 0, false);
                                        if (rightFacingRight) {
                                            rightShotX = rightX;
                                            rightShotRight = true;
                                            rightShotLeft = false;
                                            break;
                                        }
                                        rightShotX = rightX - 32;
                                        rightShotLeft = true;
                                        rightShotRight = false;
                                        break;
                                    }
                                    acting = true;
                                    rightAction = 23;
                                    rightSprite.frame = 0;
                                    timer = 0;
                                    rightMovingLeft = false;
                                    rightMovingRight = false;
                                }
                            } else if (rightCharacter == 1 && !rightFireballActive) {
                                if (p2Power > specialCosts[0][0]) {
                                    rightSprite.frame = 0;
                                    rightAction = 15;
                                    rightMovingLeft = false;
                                    rightMovingRight = false;
                                    spendPower(0, 0, false);
                                    rightFireballActive = true;
                                    rightFireballRight = rightFacingRight;
                                    if (rightFireballRight) {
                                        rightFireballX = rightX;
                                        break;
                                    }
                                    rightFireballX = rightX - 20;
                                    break;
                                }

                                acting = true;
                                rightAction = 23;
                                rightSprite.frame = 0;
                                timer = 0;
                                rightMovingLeft = false;
                                rightMovingRight = false;
                            }
                        } else if (aiLevel == 0) {
                            acting = true;
                            rightAction = 2;
                            rightSprite.frame = 0;
                            timer = 0;
                            if (rightFacingRight) {
                                rightMovingLeft = false;
                                rightMovingRight = true;
                            } else {
                                rightMovingRight = false;
                                rightMovingLeft = true;
                            }
                        }
                        break;
                }
            }
            // This runs after both rolls above and also accepts right actions 11 and 12, so a choice made
            // above can be replaced here. Outcomes 4 to 9 change nothing, so this roll acts at
            // most 4 times in 10.
            if (aiLevel > 0 && (rightAction == 0 || rightAction == 3 || rightAction == 11 || rightAction == 12)) {
                aiRoll = (random.nextInt() >>> 1) % 10;
                switch (aiRoll) {
                    case 0:
                        // Outcome 0 reaches further, leftReach + 30, than the + 20 used by the
                        // others. With leftReach 25, a gap of 50 qualifies only here.
                        if (leftReach + 30 > Math.abs(leftX - rightX)) {
                            acting = false;
                            rightAction = 11;
                            timer = 0;
                            rightSprite.frame = 0;
                            rightMovingLeft = false;
                            rightMovingRight = false;
                        }
                        break;
                    case 1:
                        // Outcomes 1 to 3 share the leftReach + 20 reach; with leftReach 25
                        // the gap must be under 45.
                        if (leftReach + 20 > Math.abs(leftX - rightX)) {
                            acting = false;
                            rightAction = 12;
                            timer = 0;
                            rightSprite.frame = 0;
                            rightMovingLeft = false;
                            rightMovingRight = false;
                        }
                        break;
                    case 2:
                        if (leftReach + 20 > Math.abs(leftX - rightX)) {
                            acting = false;
                            rightAction = 4;
                            rightSprite.frame = 0;
                            rightMovingLeft = false;
                            rightMovingRight = false;
                        }
                        break;
                    case 3:
                        if (leftReach + 20 > Math.abs(leftX - rightX)) {
                            acting = false;
                            rightSprite.frame = 0;
                            rightAction = 5;
                            rightMovingLeft = false;
                            rightMovingRight = false;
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
	  if((rightAction == 0 || rightAction == 3) && !acting && !timeUp)
	  {
		  // The distance decides which table is used. Above 80 pixels both bands use the same five
		  // actions; closer bands draw from twenty and unlock moves by level.
		  if(Math.abs(leftX - rightX) > 120)
		  {
			// The unsigned shift clears the sign bit, so the remainder is always 0 to 4. With a
			// plain remainder, a negative nextInt() such as -7 would give -2, match no case, and
			// leave the enemy idle with no action chosen.
			aiRoll = (random.nextInt() >>> 1) % 5;
			switch(aiRoll)
			{
			  case 0:
				acting = true;
				rightAction = 0;
				rightSprite.frame = 0;
				timer = 0;
				rightMovingLeft = false;
				rightMovingRight = false;
				break;
			  // Cases 1 and 2 share this move, so it gets two of the five chances. The rightFacingRight
			  // flag decides which direction flag is set, and case 3 sets the opposite one.
			  case 1:
			  case 2:
				acting = true;
				rightAction = 3;
				rightSprite.frame = 0;
				timer = 0;
				if(rightFacingRight)
				{
				  rightMovingLeft = true;
				  rightMovingRight = false;
				}
				else
				{
				  rightMovingRight = true;
				  rightMovingLeft = false;
				}
				break;
			  case 3:
				acting = true;
				rightAction = 3;
				rightSprite.frame = 0;
				timer = 0;
				if(rightFacingRight)
				{
				  rightMovingLeft = false;
				  rightMovingRight = true;
				}
				else
				{
				  rightMovingRight = false;
				  rightMovingLeft = true;
				}
				break;
			  case 4:
				acting = true;
				rightAction = 2;
				rightSprite.frame = 0;
				timer = 0;
				if(rightFacingRight)
				{
				  rightMovingLeft = true;
				  rightMovingRight = false;
				}
				else
				{
				  rightMovingRight = true;
				  rightMovingLeft = false;
				}
				break;
			}
		  }
		  else if(Math.abs(leftX - rightX) > 80)
		  {
			aiRoll = (random.nextInt() >>> 1) % 5;
			switch(aiRoll)
			{
			  case 0:
				acting = true;
				rightAction = 0;
				rightSprite.frame = 0;
				timer = 0;
				rightMovingLeft = false;
				rightMovingRight = false;
				break;
			  case 1:
			  case 2:
				acting = true;
				rightAction = 3;
				rightSprite.frame = 0;
				timer = 0;
				if(rightFacingRight)
				{
				  rightMovingLeft = true;
				  rightMovingRight = false;
				}
				else
				{
				  rightMovingRight = true;
				  rightMovingLeft = false;
				}
				break;
			  case 3:
				acting = true;
				rightAction = 3;
				rightSprite.frame = 0;
				timer = 0;
				if(rightFacingRight)
				{
				  rightMovingLeft = false;
				  rightMovingRight = true;
				}
				else
				{
				  rightMovingRight = false;
				  rightMovingLeft = true;
				}
				break;
			  case 4:
				acting = true;
				rightAction = 2;
				rightSprite.frame = 0;
				timer = 0;
				if(rightFacingRight)
				{
				  rightMovingLeft = true;
				  rightMovingRight = false;
				}
				else
				{
				  rightMovingRight = true;
				  rightMovingLeft = false;
				}
				break;
			}
		  }
		  else if(Math.abs(leftX - rightX) > 40)
		  {
			// Values 4 and 5 fail every test here and fall to the final else, which is a walk.
			aiRoll = (random.nextInt() >>> 1) % 20;
			if(aiRoll <= 1)
			{
			  acting = true;
			  rightAction = 0;
			  rightSprite.frame = 0;
			  timer = 0;
			  rightMovingLeft = false;
			  rightMovingRight = false;
			}
			else if(aiRoll == 2)
			{
			  // When the level is too low for the special state, this falls back to a timed idle,
			  // so level 0 always gets a plain action.
			  if(aiLevel > 0)
			  {
				rightSprite.frame = 0;
				// Right actions 15, 16 and 17 are set without acting and without resetting timer. This
				// method never advances or ends them, and it will not pick a new action while
				// rightAction is not 0 or 3.
				rightAction = 15;
				rightMovingLeft = false;
				rightMovingRight = false;
			  }
			  else
			  {
				acting = true;
				rightAction = 0;
				rightSprite.frame = 0;
				timer = 0;
				rightMovingLeft = false;
				rightMovingRight = false;
			  }
			}
			else if(aiRoll == 3)
			{
			  if(aiLevel > 1)
			  {
				acting = true;
				rightAction = 6;
				rightSprite.frame = 0;
				timer = 0;
				if(rightFacingRight)
				{
				  rightMovingLeft = true;
				  rightMovingRight = false;
				}
				else
				{
				  rightMovingRight = true;
				  rightMovingLeft = false;
				}
			  }
			  else
			  {
				acting = true;
				rightAction = 0;
				rightSprite.frame = 0;
				timer = 0;
				rightMovingLeft = false;
				rightMovingRight = false;
			  }
			}
			else if(aiRoll > 5)
			{
			  if(aiRoll == 6)
			  {
				if(aiLevel > 1)
				{
				  rightSprite.frame = 0;
				  rightAction = 15;
				  rightMovingLeft = false;
				  rightMovingRight = false;
				}
				else
				{
				  acting = true;
				  rightAction = 3;
				  rightSprite.frame = 0;
				  timer = 0;
				  if(rightFacingRight)
				  {
					rightMovingLeft = true;
					rightMovingRight = false;
				  }
				  else
				  {
					rightMovingRight = true;
					rightMovingLeft = false;
				  }
				}
			  }
			  else if(aiRoll <= 8)
			  {
				if(aiLevel > 1)
				{
				  rightSprite.frame = 0;
				  rightAction = 15;
				  rightMovingLeft = false;
				  rightMovingRight = false;
				}
				else
				{
				  acting = true;
				  rightAction = 3;
				  rightSprite.frame = 0;
				  timer = 0;
				  if(rightFacingRight)
				  {
					rightMovingLeft = false;
					rightMovingRight = true;
				  }
				  else
				  {
					rightMovingRight = false;
					rightMovingLeft = true;
				  }
				}
			  }
			  else if(aiRoll <= 10)
			  {
				if(aiLevel == 0)
				{
				  acting = true;
				  rightAction = 2;
				  rightSprite.frame = 0;
				  timer = 0;
				  if(rightFacingRight)
				  {
					// On level 0 this sets rightAction 2 with direction flags opposite to case 4 in the
					// far bands: rightFacingRight sets rightMovingRight here.
					rightMovingRight = true;
					rightMovingLeft = false;
				  }
				  else
				  {
					rightMovingRight = false;
					rightMovingLeft = true;
				  }
				}
				else if(aiLevel == 2)
				{
				  rightSprite.frame = 0;
				  rightAction = 17;
				  rightMovingLeft = false;
				  rightMovingRight = false;
				}
				else
				{
				  acting = true;
				  rightAction = 6;
				  rightSprite.frame = 0;
				  timer = 0;
				  if(rightFacingRight)
				  {
					rightMovingLeft = true;
					rightMovingRight = false;
				  }
				  else
				  {
					rightMovingRight = true;
					rightMovingLeft = false;
				  }
				}
			  }
			  else if(aiRoll <= 11)
			  {
				rightSprite.frame = 0;
				rightAction = 15;
				rightMovingLeft = false;
				rightMovingRight = false;
			  }
			  else if(aiRoll <= 13)
			  {
				rightSprite.frame = 0;
				rightAction = 16;
				// Right action 16 moves only when rightCharacter is 0. Otherwise it plays in place with both
				// direction flags cleared.
				if(rightCharacter == 0)
				{
				  if(rightFacingRight)
				  {
					rightMovingLeft = true;
					rightMovingRight = false;
				  }
				  else
				  {
					rightMovingRight = true;
					rightMovingLeft = false;
				  }
				}
				else
				{
				  rightMovingLeft = false;
				  rightMovingRight = false;
				}
			  }
			  else if(aiRoll <= 16)
			  {
				if(aiLevel != 0)
				{
				  rightSprite.frame = 0;
				  rightAction = 16;
				  if(rightCharacter == 0)
				  {
					if(rightFacingRight)
					{
					  rightMovingLeft = true;
					  rightMovingRight = false;
					}
					else
					{
					  rightMovingRight = true;
					  rightMovingLeft = false;
					}
				  }
				  else
				  {
					rightMovingLeft = false;
					rightMovingRight = false;
				  }
				}
				else
				{
				  acting = true;
				  rightAction = 3;
				  rightSprite.frame = 0;
				  timer = 0;
				  if(!rightFacingRight)
				  {
					rightMovingRight = true;
					rightMovingLeft = false;
				  }
				  else
				  {
					rightMovingLeft = true;
					rightMovingRight = false;
				  }
				}
			  }
			  else if(aiRoll <= 17)
			  {
				rightSprite.frame = 0;
				rightAction = 17;
				rightMovingLeft = false;
				rightMovingRight = false;
			  }
			  else if(aiRoll <= 19)
			  {
				if(aiLevel != 0)
				{
				  rightSprite.frame = 0;
				  rightAction = 17;
				  rightMovingLeft = false;
				  rightMovingRight = false;
				}
				else
				{
				  acting = true;
				  rightAction = 3;
				  rightSprite.frame = 0;
				  timer = 0;
				  if(!rightFacingRight)
				  {
					rightMovingRight = true;
					rightMovingLeft = false;
				  }
				  else
				  {
					rightMovingLeft = true;
					rightMovingRight = false;
				  }
				}
			  }
			}
			else
			{
			  acting = true;
			  rightAction = 3;
			  rightSprite.frame = 0;
			  timer = 0;
			  if(!rightFacingRight)
			  {
				rightMovingRight = true;
				rightMovingLeft = false;
			  }
			  else
			  {
				rightMovingLeft = true;
				rightMovingRight = false;
			  }
			}
		  }
		  else
		  {
			aiRoll = (random.nextInt() >>> 1) % 20;
			if(aiRoll <= 1)
			{
			  acting = true;
			  rightAction = 0;
			  rightSprite.frame = 0;
			  timer = 0;
			  rightMovingLeft = false;
			  rightMovingRight = false;
			}
			else if(aiRoll == 2)
			{
			  if(aiLevel > 0)
			  {
				rightSprite.frame = 0;
				rightAction = 15;
				rightMovingLeft = false;
				rightMovingRight = false;
			  }
			  else
			  {
				acting = true;
				rightAction = 0;
				rightSprite.frame = 0;
				timer = 0;
				rightMovingLeft = false;
				rightMovingRight = false;
			  }
			}
			else if(aiRoll == 3)
			{
			  if(aiLevel > 1)
			  {
				acting = true;
				rightAction = 6;
				rightSprite.frame = 0;
				timer = 0;
				if(rightFacingRight)
				{
				  rightMovingLeft = true;
				  rightMovingRight = false;
				}
				else
				{
				  rightMovingRight = true;
				  rightMovingLeft = false;
				}
			  }
			  else
			  {
				acting = true;
				rightAction = 0;
				rightSprite.frame = 0;
				timer = 0;
				rightMovingLeft = false;
				rightMovingRight = false;
			  }
			}
			else if(aiRoll == 4)
			{
			  acting = true;
			  rightAction = 3;
			  rightSprite.frame = 0;
			  timer = 0;
			  if(!rightFacingRight)
			  {
				rightMovingRight = true;
				rightMovingLeft = false;
			  }
			  else
			  {
				rightMovingLeft = true;
				rightMovingRight = false;
			  }
			}
			else if(aiRoll == 5)
			{
			  if(aiLevel > 1)
			  {
				acting = true;
				rightAction = 6;
				rightSprite.frame = 0;
				timer = 0;
				if(rightFacingRight)
				{
				  rightMovingLeft = true;
				  rightMovingRight = false;
				}
				else
				{
				  rightMovingRight = true;
				  rightMovingLeft = false;
				}
			  }
			  else
			  {
				acting = true;
				rightAction = 3;
				rightSprite.frame = 0;
				timer = 0;
				if(!rightFacingRight)
				{
				  rightMovingRight = true;
				  rightMovingLeft = false;
				}
				else
				{
				  rightMovingLeft = true;
				  rightMovingRight = false;
				}
			  }
			}
			else if(aiRoll == 6)
			{
			  acting = true;
			  rightAction = 3;
			  rightSprite.frame = 0;
			  timer = 0;
			  if(!rightFacingRight)
			  {
				rightMovingRight = false;
				rightMovingLeft = true;
			  }
			  else
			  {
				rightMovingLeft = false;
				rightMovingRight = true;
			  }
			}
			else if(aiRoll == 7)
			{
			  if(aiLevel > 1)
			  {
				rightSprite.frame = 0;
				rightAction = 16;
				if(rightCharacter == 0)
				{
				  if(rightFacingRight)
				  {
					rightMovingLeft = true;
					rightMovingRight = false;
				  }
				  else
				  {
					rightMovingRight = true;
					rightMovingLeft = false;
				  }
				}
				else
				{
				  rightMovingLeft = false;
				  rightMovingRight = false;
				}
			  }
			  else
			  {
				acting = true;
				rightAction = 3;
				rightSprite.frame = 0;
				timer = 0;
				if(!rightFacingRight)
				{
				  rightMovingRight = false;
				  rightMovingLeft = true;
				}
				else
				{
				  rightMovingLeft = false;
				  rightMovingRight = true;
				}
			  }
			}
			else if(aiRoll <= 9)
			{
			  acting = true;
			  rightAction = 6;
			  rightSprite.frame = 0;
			  timer = 0;
			  if(rightFacingRight)
			  {
				rightMovingLeft = true;
				rightMovingRight = false;
			  }
			  else
			  {
				rightMovingRight = true;
				rightMovingLeft = false;
			  }
			}
			else if(aiRoll <= 10)
			{
			  rightSprite.frame = 0;
			  rightAction = 15;
			  rightMovingLeft = false;
			  rightMovingRight = false;
			}
			else if(aiRoll <= 12)
			{
			  if(aiLevel != 0)
			  {
				rightSprite.frame = 0;
				rightAction = 15;
				rightMovingLeft = false;
				rightMovingRight = false;
			  }
			  else
			  {
				acting = true;
				rightAction = 3;
				rightSprite.frame = 0;
				timer = 0;
				if(!rightFacingRight)
				{
				  rightMovingRight = true;
				  rightMovingLeft = false;
				}
				else
				{
				  rightMovingLeft = true;
				  rightMovingRight = false;
				}
			  }
			}
			else if(aiRoll <= 13)
			{
			  rightSprite.frame = 0;
			  rightAction = 16;
			  if(rightCharacter == 0)
			  {
				if(rightFacingRight)
				{
				  rightMovingLeft = true;
				  rightMovingRight = false;
				}
				else
				{
				  rightMovingRight = true;
				  rightMovingLeft = false;
				}
			  }
			  else
			  {
				rightMovingLeft = false;
				rightMovingRight = false;
			  }
			}
			else if(aiRoll <= 14)
			{
			  if(aiLevel != 0)
			  {
				rightSprite.frame = 0;
				rightAction = 16;
				if(rightCharacter == 0)
				{
				  if(rightFacingRight)
				  {
					rightMovingLeft = true;
					rightMovingRight = false;
				  }
				  else
				  {
					rightMovingRight = true;
					rightMovingLeft = false;
				  }
				}
				else
				{
				  rightMovingLeft = false;
				  rightMovingRight = false;
				}
			  }
			  else
			  {
				acting = true;
				rightAction = 3;
				rightSprite.frame = 0;
				timer = 0;
				if(!rightFacingRight)
				{
				  rightMovingRight = true;
				  rightMovingLeft = false;
				}
				else
				{
				  rightMovingLeft = true;
				  rightMovingRight = false;
				}
			  }
			}
			else if(aiRoll == 15)
			{
			  rightSprite.frame = 0;
			  rightAction = 17;
			  rightMovingLeft = false;
			  rightMovingRight = false;
			}
			else if(aiRoll == 16)
			{
			  if(aiLevel == 0)
			  {
				acting = true;
				rightAction = 0;
				rightSprite.frame = 0;
				timer = 0;
				rightMovingLeft = false;
				rightMovingRight = false;
			  }
			  else
			  {
				rightSprite.frame = 0;
				rightAction = 17;
				rightMovingLeft = false;
				rightMovingRight = false;
			  }
			}
			else if(aiRoll <= 18)
			{
			  // Values 17 and 18 choose rightAction 4 and value 19 chooses rightAction 5. These outcomes exist
			  // only in the closest band.
			  rightSprite.frame = 0;
			  rightAction = 4;
			  rightMovingLeft = false;
			  rightMovingRight = false;
			}
			else if(aiRoll <= 19)
			{
			  rightSprite.frame = 0;
			  rightAction = 5;
			  rightMovingLeft = false;
			  rightMovingRight = false;
			}
		  }
	  }
	  else if(rightAction == 0 && acting)
	  {
		timer++;
		// An idle pause lasts 7 ticks on level 0 and 5 ticks on other levels. After that acting
		// clears while rightAction stays 0, so the next call picks a new action.
		if(!(timer > (aiLevel == 0 ? 6 : 4)))
		  return;
		acting = false;
		timer = 0;
	  }
	  else if(rightAction == 1)
	  {
		// Right action 1 lasts 5 ticks whatever the level, then returns to idle.
		timer++;
		if(!(timer > 4))
		  return;
		rightAction = 0;
		rightSprite.frame = 0;
		acting = false;
		timer = 0;
	  }
	  else if(rightAction == 3 && acting)
	  {
		timer++;
		// A walk lasts 7 ticks on level 0 and 5 ticks on other levels, then drops back to idle
		// with the frame reset.
		if(!(timer > (aiLevel == 0 ? 6 : 4)))
		  return;
		rightAction = 0;
		rightSprite.frame = 0;
		acting = false;
		timer = 0;
	  }
	  else if(rightAction == 11)
	  {
		timer++;
		// This ends only when timer has passed 5 and leftAction is exactly 0. Until then timer keeps
		// counting, so the state ends on the first later tick where leftAction is 0.
		if(timer > 5 && leftAction == 0 && (leftAction == 0 || leftAction == 1 || leftAction == 3 || leftAction == 11 || leftAction == 12 || leftAction == 23))
		{
		  rightAction = 0;
		  rightSprite.frame = 0;
		  acting = false;
		  timer = 0;
		}
	  }
	  else if(rightAction == 12)
	  {
		timer++;
		// This ends once timer passes 6 and leftAction is one of the listed values. If leftAction is not in
		// that set, timer keeps growing and rightAction stays at 12.
		if(timer > 6 && (leftAction == 0 || leftAction == 1 || leftAction == 3 || leftAction == 11 || leftAction == 12 || leftAction == 23))
		{
		  rightAction = 0;
		  rightSprite.frame = 0;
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
        // Only a character in rightAction 0, 3 or 23 with acting and timeUp both false rolls a new
        // action; otherwise the call goes to the timer branches below. The distance bands are
        // checked widest first: more than 120, more than 80, more than 40, then 40 or less.
        if ((rightAction == 0 || rightAction == 3 || rightAction == 23) && !acting && !timeUp) {
            if (Math.abs(leftX - rightX) > 120) {
                // The unsigned shift clears the sign bit, so the roll is never negative and the
                // remainder is always 0 to 19. The default branches below are therefore never
                // taken.
                aiRoll = (rnd.nextInt() >>> 1) % 20;
                // Odds in this band are 2 in 20 stand, 4 in 20 walk (two each way), 1 in 20 rightAction
                // 2, 9 in 20 rest in rightAction 23 and 4 in 20 try a rightAction 15 special.
                switch (aiRoll) {
                    case 0:
                    case 1:
                        acting = true;
                        rightAction = 0;
                        rightSprite.frame = 0;
                        timer = 0;
                        rightMovingLeft = false;
                        rightMovingRight = false;
                        return;
                    case 2:
                    case 3:
                        acting = true;
                        rightAction = 3;
                        rightSprite.frame = 0;
                        timer = 0;
                        // rightFacingRight swaps direction. Cases 2 and 3 set rightMovingLeft when rightFacingRight is true and
                        // rightMovingRight otherwise, and cases 4 and 5 do the opposite. Right action 2 and
                        // rightAction 6 always move the same way as cases 4 and 5.
                        if (rightFacingRight) {
                            rightMovingLeft = true;
                            rightMovingRight = false;
                            return;
                        }
                        rightMovingRight = true;
                        rightMovingLeft = false;
                        return;
                    case 4:
                    case 5:
                        acting = true;
                        rightAction = 3;
                        rightSprite.frame = 0;
                        timer = 0;
                        if (rightFacingRight) {
                            rightMovingLeft = false;
                            rightMovingRight = true;
                            return;
                        }
                        rightMovingRight = false;
                        rightMovingLeft = true;
                        return;
                    case 6:
                        acting = true;
                        rightAction = 2;
                        rightSprite.frame = 0;
                        timer = 0;
                        if (rightFacingRight) {
                            rightMovingLeft = false;
                            rightMovingRight = true;
                            return;
                        }
                        rightMovingRight = false;
                        rightMovingLeft = true;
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
                        rightAction = 23;
                        rightSprite.frame = 0;
                        timer = 0;
                        rightMovingLeft = false;
                        rightMovingRight = false;
                        return;
                    case 16:
                    case 17:
                    case 18:
                    case 19:
                        if (rightCharacter == 3) {
                            // specialCosts row 1 belongs to rightCharacter 3 and row 0 to rightCharacter 1.
                            // Column 0 gates rightAction 15, column 1 gates rightAction 16 and column 2 gates
                            // rightAction 17. The same row and column are passed to spendPower, so the
                            // two indices always match. specialCosts needs at least two rows of
                            // three entries.
                            if (!rightShotRight && !rightShotLeft && p2Power > specialCosts[1][0]) {
                                rightSprite.frame = 0;
                                // The specials set rightAction and frame but neither acting nor timer.
                                // This method has no timer branch for right actions 15, 16 and 17, so it
                                // never returns them to rightAction 0 itself. Right action 15 also leaves
                                // rightMovingLeft and rightMovingRight as they were.
                                rightAction = 15;
                                spendPower(1, 0, false);
                                if (rightFacingRight) {
                                    rightShotX = rightX;
                                    // rightShotRight and rightShotLeft are both false on entry, and exactly one is
                                    // set here, chosen by rightFacingRight. While either stays set, no
                                    // further rightAction 15 can start in rightCharacter 3. On the other side
                                    // rightShotX starts 32 to the left of rightX.
                                    rightShotRight = true;
                                    rightShotLeft = false;
                                } else {
                                    rightShotX = rightX - 32;
                                    rightShotLeft = true;
                                    rightShotRight = false;
                                }
                            }
                        } else if (rightCharacter == 1 && !rightFireballActive && p2Power > specialCosts[0][0]) {
                            rightSprite.frame = 0;
                            rightAction = 15;
                            spendPower(0, 0, false);
                            // rightFireballActive blocks another rightAction 15 in rightCharacter 1, and this method never
                            // clears it. rightFireballX starts at rightX or 20 to the left of it,
                            // following rightFireballRight.
                            rightFireballActive = true;
                            rightFireballRight = rightFacingRight;
                            if (rightFireballRight) {
                                rightFireballX = rightX;
                            } else {
                                rightFireballX = rightX - 20;
                            }
                        }
                        // This check runs after a special has been tried. If the special fired,
                        // rightAction is now 15, so the test fails and the special stands. If none fired
                        // and p2Power is under 10, the character drops into an acting rightAction 23 to
                        // build p2Power back up. If the call started in rightAction 23, a failed special
                        // leaves it in rightAction 23 with acting false, so the next call rolls again.
                        if (p2Power < 10 && (rightAction == 0 || rightAction == 3)) {
                            acting = true;
                            rightAction = 23;
                            rightSprite.frame = 0;
                            timer = 0;
                            rightMovingLeft = false;
                            rightMovingRight = false;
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
            if (Math.abs(leftX - rightX) > 80) {
                aiRoll = (rnd.nextInt() >>> 1) % 20;
                switch (aiRoll) {
                    case 0:
                    case 1:
                        acting = true;
                        rightAction = 0;
                        rightSprite.frame = 0;
                        timer = 0;
                        rightMovingLeft = false;
                        rightMovingRight = false;
                        return;
                    case 2:
                    case 3:
                        acting = true;
                        rightAction = 3;
                        rightSprite.frame = 0;
                        timer = 0;
                        if (rightFacingRight) {
                            rightMovingLeft = true;
                            rightMovingRight = false;
                            return;
                        }
                        rightMovingRight = true;
                        rightMovingLeft = false;
                        return;
                    case 4:
                    case 5:
                        acting = true;
                        rightAction = 3;
                        rightSprite.frame = 0;
                        timer = 0;
                        if (rightFacingRight) {
                            rightMovingLeft = false;
                            rightMovingRight = true;
                            return;
                        }
                        rightMovingRight = false;
                        rightMovingLeft = true;
                        return;
                    case 6:
                        acting = true;
                        rightAction = 2;
                        rightSprite.frame = 0;
                        timer = 0;
                        if (rightFacingRight) {
                            rightMovingLeft = false;
                            rightMovingRight = true;
                            return;
                        }
                        rightMovingRight = false;
                        rightMovingLeft = true;
                        return;
                    case 7:
                    case 8:
                        // Here level 2 and above turn cases 7 and 8 into rightAction 6 and cases 9 and
                        // 10 into a rightAction 15 attempt. On levels 0 and 1 both fall back to resting
                        // in rightAction 23.
                        if (aiLevel > 1) {
                            acting = true;
                            rightAction = 6;
                            rightSprite.frame = 0;
                            timer = 0;
                            if (rightFacingRight) {
                                rightMovingLeft = false;
                                rightMovingRight = true;
                                return;
                            }
                            rightMovingRight = false;
                            rightMovingLeft = true;
                            return;
                        }
                        acting = true;
                        rightAction = 23;
                        rightSprite.frame = 0;
                        timer = 0;
                        rightMovingLeft = false;
                        rightMovingRight = false;
                        return;
                    case 9:
                    case 10:
                        if (aiLevel > 1) {
                            if (rightCharacter == 3) {
                                if (!rightShotRight && !rightShotLeft && p2Power > specialCosts[1][0]) {
                                    rightSprite.frame = 0;
                                    rightAction = 15;
                                    spendPower(1, 0, false);
                                    if (rightFacingRight) {
                                        rightShotX = rightX;
                                        rightShotRight = true;
                                        rightShotLeft = false;
                                    } else {
                                        rightShotX = rightX - 32;
                                        rightShotLeft = true;
                                        rightShotRight = false;
                                    }
                                }
                            } else if (rightCharacter == 1 && !rightFireballActive && p2Power > specialCosts[0][0]) {
                                rightSprite.frame = 0;
                                rightAction = 15;
                                spendPower(0, 0, false);
                                rightFireballActive = true;
                                rightFireballRight = rightFacingRight;
                                if (rightFireballRight) {
                                    rightFireballX = rightX;
                                } else {
                                    rightFireballX = rightX - 20;
                                }
                            }
                            if (p2Power < 10 && (rightAction == 0 || rightAction == 3)) {
                                acting = true;
                                rightAction = 23;
                                rightSprite.frame = 0;
                                timer = 0;
                                rightMovingLeft = false;
                                rightMovingRight = false;
                                return;
                            }
                            return;
                        }
                        acting = true;
                        rightAction = 23;
                        rightSprite.frame = 0;
                        timer = 0;
                        rightMovingLeft = false;
                        rightMovingRight = false;
                        return;
                    case 11:
                    case 12:
                    case 13:
                    case 14:
                    case 15:
                        acting = true;
                        rightAction = 23;
                        rightSprite.frame = 0;
                        timer = 0;
                        rightMovingLeft = false;
                        rightMovingRight = false;
                        return;
                    case 16:
                    case 17:
                    case 18:
                    case 19:
                        if (rightCharacter == 3) {
                            if (!rightShotRight && !rightShotLeft && p2Power > specialCosts[1][0]) {
                                rightSprite.frame = 0;
                                rightAction = 15;
                                spendPower(1, 0, false);
                                if (rightFacingRight) {
                                    rightShotX = rightX;
                                    rightShotRight = true;
                                    rightShotLeft = false;
                                } else {
                                    rightShotX = rightX - 32;
                                    rightShotLeft = true;
                                    rightShotRight = false;
                                }
                            }
                        } else if (rightCharacter == 1 && !rightFireballActive && p2Power > specialCosts[0][0]) {
                            rightSprite.frame = 0;
                            rightAction = 15;
                            spendPower(0, 0, false);
                            rightFireballActive = true;
                            rightFireballRight = rightFacingRight;
                            if (rightFireballRight) {
                                rightFireballX = rightX;
                            } else {
                                rightFireballX = rightX - 20;
                            }
                        }
                        if (p2Power < 10 && (rightAction == 0 || rightAction == 3)) {
                            acting = true;
                            rightAction = 23;
                            rightSprite.frame = 0;
                            timer = 0;
                            rightMovingLeft = false;
                            rightMovingRight = false;
                            break;
                        }
                        return;
                    default:
                        break;
                }
                return;
            }
            // This band is the first to offer the column 1 and 2 specials, right actions 16 and 17.
            if (Math.abs(leftX - rightX) > 40) {
                aiRoll = (rnd.nextInt() >>> 1) % 20;
                switch (aiRoll) {
                    case 0:
                    case 1:
                        if (aiLevel > 1) {
                            // Cases 0 and 1 try rightAction 16 only above level 1; lower levels just
                            // stand.
                            if (rightCharacter == 1 && p2Power > specialCosts[0][1] || rightCharacter == 3 && p2Power > specialCosts[1][1]) {
                                rightSprite.frame = 0;
                                rightAction = 16;
                                rightMovingLeft = false;
                                rightMovingRight = false;
                                if (rightCharacter == 1) {
                                    spendPower(0, 1, false);
                                } else if (rightCharacter == 3) {
                                    spendPower(1, 1, false);
                                }
                            }
                            if (p2Power < 10 && (rightAction == 0 || rightAction == 3)) {
                                acting = true;
                                rightAction = 23;
                                rightSprite.frame = 0;
                                timer = 0;
                                rightMovingLeft = false;
                                rightMovingRight = false;
                                return;
                            }
                            return;
                        }
                        acting = true;
                        rightAction = 0;
                        rightSprite.frame = 0;
                        timer = 0;
                        rightMovingLeft = false;
                        rightMovingRight = false;
                        return;
                    case 2:
                    case 3:
                    case 4:
                        acting = true;
                        rightAction = 0;
                        rightSprite.frame = 0;
                        timer = 0;
                        rightMovingLeft = false;
                        rightMovingRight = false;
                        return;
                    case 5:
                        acting = true;
                        rightAction = 3;
                        rightSprite.frame = 0;
                        timer = 0;
                        if (rightFacingRight) {
                            rightMovingLeft = true;
                            rightMovingRight = false;
                            return;
                        }
                        rightMovingRight = true;
                        rightMovingLeft = false;
                        return;
                    case 6:
                    case 7:
                        acting = true;
                        rightAction = 3;
                        rightSprite.frame = 0;
                        timer = 0;
                        if (rightFacingRight) {
                            rightMovingLeft = false;
                            rightMovingRight = true;
                            return;
                        }
                        rightMovingRight = false;
                        rightMovingLeft = true;
                        return;
                    case 8:
                    case 9:
                    case 10:
                        acting = true;
                        rightAction = 6;
                        rightSprite.frame = 0;
                        timer = 0;
                        if (rightFacingRight) {
                            rightMovingLeft = false;
                            rightMovingRight = true;
                            return;
                        }
                        rightMovingRight = false;
                        rightMovingLeft = true;
                        return;
                    case 11:
                    case 12:
                    case 13:
                        if (rightCharacter == 3) {
                            if (!rightShotRight && !rightShotLeft && p2Power > specialCosts[1][0]) {
                                rightSprite.frame = 0;
                                rightAction = 15;
                                spendPower(1, 0, false);
                                if (rightFacingRight) {
                                    rightShotX = rightX;
                                    rightShotRight = true;
                                    rightShotLeft = false;
                                } else {
                                    rightShotX = rightX - 32;
                                    rightShotLeft = true;
                                    rightShotRight = false;
                                }
                            }
                        } else if (rightCharacter == 1 && !rightFireballActive && p2Power > specialCosts[0][0]) {
                            rightSprite.frame = 0;
                            rightAction = 15;
                            spendPower(0, 0, false);
                            rightFireballActive = true;
                            rightFireballRight = rightFacingRight;
                            if (rightFireballRight) {
                                rightFireballX = rightX;
                            } else {
                                rightFireballX = rightX - 20;
                            }
                        }
                        if (p2Power < 10 && (rightAction == 0 || rightAction == 3)) {
                            acting = true;
                            rightAction = 23;
                            rightSprite.frame = 0;
                            timer = 0;
                            rightMovingLeft = false;
                            rightMovingRight = false;
                            return;
                        }
                        return;
                    case 14:
                    case 15:
                        if (rightCharacter == 1 && p2Power > specialCosts[0][1] || rightCharacter == 3 && p2Power > specialCosts[1][1]) {
                            rightSprite.frame = 0;
                            rightAction = 16;
                            rightMovingLeft = false;
                            rightMovingRight = false;
                            if (rightCharacter == 1) {
                                spendPower(0, 1, false);
                            } else if (rightCharacter == 3) {
                                spendPower(1, 1, false);
                            }
                        }
                        if (p2Power < 10 && (rightAction == 0 || rightAction == 3)) {
                            acting = true;
                            rightAction = 23;
                            rightSprite.frame = 0;
                            timer = 0;
                            rightMovingLeft = false;
                            rightMovingRight = false;
                            return;
                        }
                        return;
                    case 16:
                        // On level 0, cases 16 and 19 become a walk instead of a special. Level 0
                        // still reaches specials here through cases 11 to 15, 17 and 18.
                        if (aiLevel == 0) {
                            acting = true;
                            rightAction = 3;
                            rightSprite.frame = 0;
                            timer = 0;
                            if (rightFacingRight) {
                                rightMovingLeft = true;
                                rightMovingRight = false;
                                return;
                            }
                            rightMovingRight = true;
                            rightMovingLeft = false;
                            return;
                        }
                        if (rightCharacter == 1 && p2Power > specialCosts[0][1] || rightCharacter == 3 && p2Power > specialCosts[1][1]) {
                            rightSprite.frame = 0;
                            rightAction = 16;
                            rightMovingLeft = false;
                            rightMovingRight = false;
                            if (rightCharacter == 1) {
                                spendPower(0, 1, false);
                            } else if (rightCharacter == 3) {
                                spendPower(1, 1, false);
                            }
                        }
                        if (p2Power < 10 && (rightAction == 0 || rightAction == 3)) {
                            acting = true;
                            rightAction = 23;
                            rightSprite.frame = 0;
                            timer = 0;
                            rightMovingLeft = false;
                            rightMovingRight = false;
                            return;
                        }
                        return;
                    case 17:
                    case 18:
                        if (rightCharacter == 1 && p2Power > specialCosts[0][2] || rightCharacter == 3 && p2Power > specialCosts[1][2]) {
                            rightSprite.frame = 0;
                            rightAction = 17;
                            rightMovingLeft = false;
                            rightMovingRight = false;
                            if (rightCharacter == 1) {
                                spendPower(0, 2, false);
                            } else if (rightCharacter == 3) {
                                spendPower(1, 2, false);
                            }
                        }
                        if (p2Power < 10 && (rightAction == 0 || rightAction == 3)) {
                            acting = true;
                            rightAction = 23;
                            rightSprite.frame = 0;
                            timer = 0;
                            rightMovingLeft = false;
                            rightMovingRight = false;
                            return;
                        }
                        return;
                    case 19:
                        if (aiLevel == 0) {
                            acting = true;
                            rightAction = 3;
                            rightSprite.frame = 0;
                            timer = 0;
                            if (rightFacingRight) {
                                rightMovingLeft = true;
                                rightMovingRight = false;
                                return;
                            }
                            rightMovingRight = true;
                            rightMovingLeft = false;
                            return;
                        }
                        if (rightCharacter == 1 && p2Power > specialCosts[0][2] || rightCharacter == 3 && p2Power > specialCosts[1][2]) {
                            rightSprite.frame = 0;
                            rightAction = 17;
                            rightMovingLeft = false;
                            rightMovingRight = false;
                            if (rightCharacter == 1) {
                                spendPower(0, 2, false);
                            } else if (rightCharacter == 3) {
                                spendPower(1, 2, false);
                            }
                        }
                        if (p2Power < 10 && (rightAction == 0 || rightAction == 3)) {
                            acting = true;
                            rightAction = 23;
                            rightSprite.frame = 0;
                            timer = 0;
                            rightMovingLeft = false;
                            rightMovingRight = false;
                            break;
                        }
                        return;
                    default:
                        break;
                }
                return;
            }
            // Within 40 the odds lean towards standing and specials. Level 0 stands on cases 12
            // and 13 and moves into rightAction 2 on cases 18 and 19 instead of trying a special.
            aiRoll = (rnd.nextInt() >>> 1) % 20;
            switch (aiRoll) {
                case 0:
                case 1:
                case 2:
                case 3:
                    acting = true;
                    rightAction = 0;
                    rightSprite.frame = 0;
                    timer = 0;
                    rightMovingLeft = false;
                    rightMovingRight = false;
                    return;
                case 4:
                case 5:
                    // The test is aiLevel == 2 exactly, unlike the aiLevel > 1 tests in the wider
                    // bands, so levels 0, 1 and any level above 2 stand still here.
                    if (aiLevel == 2) {
                        if (rightCharacter == 1 && p2Power > specialCosts[0][1] || rightCharacter == 3 && p2Power > specialCosts[1][1]) {
                            rightSprite.frame = 0;
                            rightAction = 16;
                            rightMovingLeft = false;
                            rightMovingRight = false;
                            if (rightCharacter == 1) {
                                spendPower(0, 1, false);
                            } else if (rightCharacter == 3) {
                                spendPower(1, 1, false);
                            }
                        }
                        if (p2Power < 10 && (rightAction == 0 || rightAction == 3)) {
                            acting = true;
                            rightAction = 23;
                            rightSprite.frame = 0;
                            timer = 0;
                            rightMovingLeft = false;
                            rightMovingRight = false;
                            return;
                        }
                        return;
                    }
                    acting = true;
                    rightAction = 0;
                    rightSprite.frame = 0;
                    timer = 0;
                    rightMovingLeft = false;
                    rightMovingRight = false;
                    return;
                case 6:
                    acting = true;
                    rightAction = 3;
                    rightSprite.frame = 0;
                    timer = 0;
                    if (rightFacingRight) {
                        rightMovingLeft = true;
                        rightMovingRight = false;
                        return;
                    }
                    rightMovingRight = true;
                    rightMovingLeft = false;
                    return;
                case 7:
                case 8:
                    acting = true;
                    rightAction = 3;
                    rightSprite.frame = 0;
                    timer = 0;
                    if (rightFacingRight) {
                        rightMovingLeft = false;
                        rightMovingRight = true;
                        return;
                    }
                    rightMovingRight = false;
                    rightMovingLeft = true;
                    return;
                case 9:
                case 10:
                case 11:
                    acting = true;
                    rightAction = 2;
                    rightSprite.frame = 0;
                    timer = 0;
                    if (rightFacingRight) {
                        rightMovingLeft = false;
                        rightMovingRight = true;
                        return;
                    }
                    rightMovingRight = false;
                    rightMovingLeft = true;
                    return;
                case 12:
                case 13:
                    if (aiLevel == 0) {
                        acting = true;
                        rightAction = 0;
                        rightSprite.frame = 0;
                        timer = 0;
                        rightMovingLeft = false;
                        rightMovingRight = false;
                        return;
                    }
                    if (rightCharacter == 3) {
                        if (!rightShotRight && !rightShotLeft && p2Power > specialCosts[1][0]) {
                            rightSprite.frame = 0;
                            rightAction = 15;
                            spendPower(1, 0, false);
                            if (rightFacingRight) {
                                rightShotX = rightX;
                                rightShotRight = true;
                                rightShotLeft = false;
                            } else {
                                rightShotX = rightX - 32;
                                rightShotLeft = true;
                                rightShotRight = false;
                            }
                        }
                    } else if (rightCharacter == 1 && !rightFireballActive && p2Power > specialCosts[0][0]) {
                        rightSprite.frame = 0;
                        rightAction = 15;
                        spendPower(0, 0, false);
                        rightFireballActive = true;
                        rightFireballRight = rightFacingRight;
                        if (rightFireballRight) {
                            rightFireballX = rightX;
                        } else {
                            rightFireballX = rightX - 20;
                        }
                    }
                    if (p2Power < 10 && (rightAction == 0 || rightAction == 3)) {
                        acting = true;
                        rightAction = 23;
                        rightSprite.frame = 0;
                        timer = 0;
                        rightMovingLeft = false;
                        rightMovingRight = false;
                        return;
                    }
                    return;
                case 14:
                case 15:
                    if (rightCharacter == 1 && p2Power > specialCosts[0][1] || rightCharacter == 3 && p2Power > specialCosts[1][1]) {
                        rightSprite.frame = 0;
                        rightAction = 16;
                        rightMovingLeft = false;
                        rightMovingRight = false;
                        if (rightCharacter == 1) {
                            spendPower(0, 1, false);
                        } else if (rightCharacter == 3) {
                            spendPower(1, 1, false);
                        }
                    }
                    if (p2Power < 10 && (rightAction == 0 || rightAction == 3)) {
                        acting = true;
                        rightAction = 23;
                        rightSprite.frame = 0;
                        timer = 0;
                        rightMovingLeft = false;
                        rightMovingRight = false;
                        return;
                    }
                    return;
                case 16:
                case 17:
                    if (rightCharacter == 1 && p2Power > specialCosts[0][2] || rightCharacter == 3 && p2Power > specialCosts[1][2]) {
                        rightSprite.frame = 0;
                        rightAction = 17;
                        rightMovingLeft = false;
                        rightMovingRight = false;
                        if (rightCharacter == 1) {
                            spendPower(0, 2, false);
                        } else if (rightCharacter == 3) {
                            spendPower(1, 2, false);
                        }
                    }
                    if (p2Power < 10 && (rightAction == 0 || rightAction == 3)) {
                        acting = true;
                        rightAction = 23;
                        rightSprite.frame = 0;
                        timer = 0;
                        rightMovingLeft = false;
                        rightMovingRight = false;
                        return;
                    }
                    return;
                case 18:
                case 19:
                    if (aiLevel == 0) {
                        acting = true;
                        rightAction = 2;
                        rightSprite.frame = 0;
                        timer = 0;
                        if (rightFacingRight) {
                            rightMovingLeft = false;
                            rightMovingRight = true;
                            return;
                        }
                        rightMovingRight = false;
                        rightMovingLeft = true;
                        return;
                    }
                    if (rightCharacter == 1 && p2Power > specialCosts[0][2] || rightCharacter == 3 && p2Power > specialCosts[1][2]) {
                        rightSprite.frame = 0;
                        rightAction = 17;
                        rightMovingLeft = false;
                        rightMovingRight = false;
                        if (rightCharacter == 1) {
                            spendPower(0, 2, false);
                        } else if (rightCharacter == 3) {
                            spendPower(1, 2, false);
                        }
                    }
                    if (p2Power < 10 && (rightAction == 0 || rightAction == 3)) {
                        acting = true;
                        rightAction = 23;
                        rightSprite.frame = 0;
                        timer = 0;
                        rightMovingLeft = false;
                        rightMovingRight = false;
                        break;
                    }
                    return;
                default:
                    break;
            }
            return;
        }
        if (rightAction == 0 && acting) {
            timer++;
            // Standing lasts longer on level 0. The action ends once timer passes 6, after 7
            // ticks, instead of after 5 ticks on other levels.
            if (timer > (aiLevel == 0 ? 6 : 4)) {
                // Standing ends by clearing acting only; rightAction stays 0, so the next call rolls
                // again.
                acting = false;
                timer = 0;
                return;
            }
        } else if (rightAction == 1) {
            // Right action 1 counts whether or not acting is set, and returns to rightAction 0 after 5 ticks.
            timer++;
            if (timer > 4) {
                rightAction = 0;
                rightSprite.frame = 0;
                acting = false;
                timer = 0;
                return;
            }
        } else if (rightAction == 3 && acting) {
            timer++;
            // Walks use the same 7 or 5 tick limit as standing. The walk returns to rightAction 0 with
            // frame 0 and acting cleared, while rightMovingLeft and rightMovingRight keep their values here.
            if (timer > (aiLevel == 0 ? 6 : 4)) {
                rightAction = 0;
                rightSprite.frame = 0;
                acting = false;
                timer = 0;
                return;
            }
        } else if (rightAction == 11) {
            timer++;
            // Right actions 11 and 12 end only when timer has passed its limit and leftAction is one of the
            // listed values. With any other leftAction the timer keeps counting and the state holds,
            // ending on the first tick where leftAction matches.
            if (timer > 5 && (leftAction == 0 || leftAction == 1 || leftAction == 3 || leftAction == 11 || leftAction == 12 || leftAction == 23)) {
                rightAction = 0;
                rightSprite.frame = 0;
                acting = false;
                timer = 0;
                return;
            }
        } else if (rightAction == 12) {
            timer++;
            if (timer > 6 && (leftAction == 0 || leftAction == 1 || leftAction == 3 || leftAction == 11 || leftAction == 12 || leftAction == 23)) {
                rightAction = 0;
                rightSprite.frame = 0;
                acting = false;
                timer = 0;
                return;
            }
        } else if (rightAction == 23 && acting) {
            // Each tick of an acting rightAction 23 adds 2 to p2Power, so a full five-tick rest adds 10.
            // This is the only place in this method that raises p2Power, and every special below
            // is measured against it.
            p2Power += 2;
            // The cap is checked after adding, so rightPowerFull is set only when the step overshoots.
            // From 66, p2Power lands on exactly 68 and rightPowerFull is left unchanged. From 67 it
            // reaches 69, is clamped to 68 and rightPowerFull becomes true.
            if (p2Power > 68) {
                p2Power = 68;
                rightPowerFull = true;
            }
            timer++;
            // The rest lasts 5 ticks whether or not p2Power has reached the cap.
            if (timer > 4) {
                rightAction = 0;
                rightSprite.frame = 0;
                acting = false;
                timer = 0;
            }
        }
    }

    // Sets the reach of each side's current move from its character and move.
    private void applyHitWindows() {
        // A move not listed here leaves leftReach at its previous value, as does a leftCharacter
        // outside 0..3. The left and right tables hold the same numbers, so equal character and
        // move give equal reach.
        switch (leftCharacter) {
            case 0:
                switch (leftAction) {
                    case 4:
                        leftReach = 40;
                        break;
                    case 5:
                        leftReach = 45;
                        break;
                    case 6:
                        leftReach = 40;
                        break;
                    case 15:
                        leftReach = 55;
                        break;
                    case 16:
                        leftReach = 40;
                        break;
                    case 17:
                        leftReach = 88;
                        break;
                    case 20:
                        leftReach = 40;
                        break;
                    case 21:
                        leftReach = 40;
                        break;
                }
                break;
            case 1:
                switch (leftAction) {
                    case 4:
                        leftReach = 40;
                        break;
                    case 5:
                        leftReach = 40;
                        break;
                    case 6:
                        leftReach = 30;
                        break;
                    case 15:
                        leftReach = 60;
                        break;
                    case 16:
                        leftReach = 40;
                        break;
                    case 17:
                        leftReach = 70;
                        break;
                    case 20:
                        leftReach = 30;
                        break;
                    case 21:
                        leftReach = 30;
                        break;
                }
                break;
            case 2:
                switch (leftAction) {
                    case 4:
                        leftReach = 60;
                        break;
                    case 5:
                        leftReach = 60;
                        break;
                    case 6:
                        leftReach = 40;
                        break;
                    case 15:
                        leftReach = 70;
                        break;
                    case 16:
                        leftReach = 65;
                        break;
                    case 17:
                        leftReach = 80;
                        break;
                    case 20:
                        leftReach = 40;
                        break;
                    case 21:
                        leftReach = 40;
                        break;
                }
                break;
            case 3:
                switch (leftAction) {
                    case 4:
                        leftReach = 60;
                        break;
                    case 5:
                        leftReach = 60;
                        break;
                    case 6:
                        leftReach = 40;
                        break;
                    case 15:
                        leftReach = 70;
                        break;
                    case 16:
                        leftReach = 85;
                        break;
                    case 17:
                        leftReach = 50;
                        break;
                    case 20:
                        leftReach = 40;
                        break;
                    case 21:
                        leftReach = 40;
                        break;
                }
                break;
        }

        // rightReach is the right side's reach, and it is the distance limit resolveRightAttack3
        // tests against.
        switch (rightCharacter) {
            case 0:
                switch (rightAction) {
                    case 4:
                        rightReach = 40;
                        break;
                    case 5:
                        rightReach = 45;
                        break;
                    case 6:
                        rightReach = 40;
                        break;
                    case 15:
                        rightReach = 55;
                        break;
                    case 16:
                        rightReach = 40;
                        break;
                    case 17:
                        rightReach = 88;
                        break;
                    case 20:
                        rightReach = 40;
                        break;
                    case 21:
                        rightReach = 40;
                        break;
                }
                break;
            case 1:
                switch (rightAction) {
                    case 4:
                        rightReach = 40;
                        break;
                    case 5:
                        rightReach = 40;
                        break;
                    case 6:
                        rightReach = 30;
                        break;
                    case 15:
                        rightReach = 60;
                        break;
                    case 16:
                        rightReach = 40;
                        break;
                    case 17:
                        rightReach = 70;
                        break;
                    case 20:
                        rightReach = 30;
                        break;
                    case 21:
                        rightReach = 30;
                        break;
                }
                break;
            case 2:
                switch (rightAction) {
                    case 4:
                        rightReach = 60;
                        break;
                    case 5:
                        rightReach = 60;
                        break;
                    case 6:
                        rightReach = 40;
                        break;
                    case 15:
                        rightReach = 70;
                        break;
                    case 16:
                        rightReach = 65;
                        break;
                    case 17:
                        rightReach = 80;
                        break;
                    case 20:
                        rightReach = 40;
                        break;
                    case 21:
                        rightReach = 40;
                        break;
                }
                break;
            case 3:
                switch (rightAction) {
                    case 4:
                        rightReach = 60;
                        break;
                    case 5:
                        rightReach = 60;
                        break;
                    case 6:
                        rightReach = 40;
                        break;
                    case 15:
                        rightReach = 70;
                        break;
                    case 16:
                        rightReach = 85;
                        break;
                    case 17:
                        rightReach = 50;
                        break;
                    case 20:
                        rightReach = 40;
                        break;
                    case 21:
                        rightReach = 40;
                        break;
                }
                break;
        }
    }

    /**
     * Deals damageTable[row][col] to one side. With left true the left side is hit (p1Energy,
     * p1Power); with false the right side is hit (p2Energy, p2Power). Damage is skipped while
     * timeUp, but the knockout checks below still run.
     */
    private void applyHit(int row, int col, boolean left) {
        if (!timeUp) {
            if (left) {
                p1Energy -= damageTable[row][col];
                leftDamageTrail = damageTable[row][col];
                leftHitFlag = true;
                // Only leftCharacter 0 and 2 build p1Power, at twice the damage taken. For example, 60
                // plus a hit of 5 gives 70, which is clamped to 68, and leftPowerFull is set
                // whenever the cap is reached.
                if (leftCharacter == 0 || leftCharacter == 2) {
                    p1Power += damageTable[row][col] * 2;
                    if (p1Power >= 68) {
                        p1Power = 68;
                        leftPowerFull = true;
                    }
                }
            } else {
                p2Energy -= damageTable[row][col];
                rightDamageTrail = damageTable[row][col];
                rightHitFlag = true;
                // Same rule for the right side: rightCharacter 0 and 2 build p2Power up to 68 and then
                // set rightPowerFull.
                if (rightCharacter == 0 || rightCharacter == 2) {
                    p2Power += damageTable[row][col] * 2;
                    if (p2Power >= 68) {
                        p2Power = 68;
                        rightPowerFull = true;
                    }
                }
            }
        }

        // The p1Lost flag makes this knockout handling run once; later calls with p1Energy
        // still at or below 0 skip it. It clamps the value to 0, sets screenState to 5, puts the
        // left side in leftAction 26 from frame 0, and clears the shared round fields.
        if (p1Energy <= 0 && !p1Lost) {
            p1Energy = 0;
            screenState = 5;
            p1Lost = true;
            leftAction = 26;
            leftSprite.frame = 0;
            leftFireballImpact = 0;
            leftFireballActive = false;
            leftFireballHit = false;
            rightFireballImpact = 0;
            rightFireballActive = false;
            rightFireballHit = false;
            leftShotRight = false;
            leftShotLeft = false;
            leftShotX = 0;
            rightShotRight = false;
            rightShotLeft = false;
            rightShotX = 0;
        }

        // Mirror of the block above for the right side. Both blocks can fire in the same call, and
        // each resets the same shared fields.
        if (p2Energy <= 0 && !p2Lost) {
            p2Energy = 0;
            screenState = 5;
            p2Lost = true;
            rightAction = 26;
            rightSprite.frame = 0;
            leftFireballImpact = 0;
            leftFireballActive = false;
            leftFireballHit = false;
            rightFireballImpact = 0;
            rightFireballActive = false;
            rightFireballHit = false;
            leftShotRight = false;
            leftShotLeft = false;
            leftShotX = 0;
            rightShotRight = false;
            rightShotLeft = false;
            rightShotX = 0;
        }
    }

    /**
     * Takes specialCosts[row][col] off p1Power (left) or p2Power (right), floored at 0. For example,
     * a p1Power of 10 minus 15 leaves 0. Together with the cap in applyHit, this keeps both values
     * within 0..68.
     */
    private void spendPower(int row, int col, boolean left) {
        if (left) {
            p1Power -= specialCosts[row][col];
            if (p1Power < 0) {
                p1Power = 0;
            }
        } else {
            p2Power -= specialCosts[row][col];
            if (p2Power < 0) {
                p2Power = 0;
            }
        }
    }

    /**
     * Order matters: applyHitWindows refreshes leftReach and rightReach before either side's contact
     * code reads them. Each update then re-pins the opposite side at 26 if that side is knocked
     * out.
     */
    private void resolveContacts() {
        applyHitWindows();
        resolveLeftAttack();
        resolveRightAttack();
    }

    private void resolveLeftAttack() {
        switch (leftCharacter) {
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

        // Holds the right side in rightAction 26 from frame 0 once p2Lost is set, so nothing run above
        // can move it out of the knockout.
        if (p2Lost && rightAction != 26) {
            rightAction = 26;
            rightSprite.frame = 0;
        }
    }

    private void resolveRightAttack() {
        switch (rightCharacter) {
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

        // Same for the left side. A contact from resolveRightAttack3, which sets leftAction to 7, 10
        // or 13, is overwritten while p1Lost is set.
        if (p1Lost && leftAction != 26) {
            leftAction = 26;
            leftSprite.frame = 0;
        }
    }

    /**
     * Contact rules for the right side when rightCharacter is 3. They are keyed on its move in rightAction
     * and its animation step in rightSprite.frame. Damage always goes to the left side through
     * applyHit(..., true).
     */
    private void resolveRightAttack3() {
        // Contact is tested only while the right side faces the left side: the left side must be
        // at a lower x when rightFacingRight is false, and at a higher x when it is true. Equal x never passes.
        if ((leftX < rightX && !rightFacingRight) || (leftX > rightX && rightFacingRight)) {
            switch (rightAction) {
                case 4:
                    // rightSprite.frame 1 is the only frame of this move that can connect. A left side in
                    // leftAction 11 or 12 turns the contact into a block with no damage.
                    if (Math.abs(leftX - rightX) < rightReach && rightSprite.frame == 1) {
                        if (leftAction == 11 || leftAction == 12) {
                            if (!leftBlockSpark) {
                                leftBlockSpark = true;
                                leftBlockSparkFrame = 0;
                                sparkLevel = 0;
                            }
                            // rightX moves by moveStep only when the left side sits exactly at
                            // leftX 204 or 16 with the matching stageX. It goes down at 204 and
                            // up at 16.
                            if (stageX == -104 && leftX == 204) {
                                rightX -= moveStep;
                            }
                            if (stageX == -8 && leftX == 16) {
                                rightX += moveStep;
                            }
                            // leftMovingLeft and leftMovingRight are always set as an opposite pair,
                            // chosen by rightFacingRight, so exactly one of them is true after any
                            // contact.
                            if (!rightFacingRight) {
                                leftMovingLeft = true;
                                leftMovingRight = false;
                            } else {
                                leftMovingRight = true;
                                leftMovingLeft = false;
                            }
                        } else {
                            leftSprite.frame = 0;
                            leftAction = 7;
                            applyHit(3, 0, true);
                            // leftHitSpark, like leftBlockSpark, is armed only once. Repeated contact
                            // while it is set does not reset leftHitSparkFrame or sparkLevel.
                            if (!leftHitSpark) {
                                leftHitSpark = true;
                                leftHitSparkFrame = 0;
                                sparkLevel = 0;
                            }
                            if (stageX == -104 && leftX == 204) {
                                rightX -= moveStep;
                            }
                            if (stageX == -8 && leftX == 16) {
                                rightX += moveStep;
                            }
                            if (!rightFacingRight) {
                                leftMovingLeft = true;
                                leftMovingRight = false;
                            } else {
                                leftMovingRight = true;
                                leftMovingLeft = false;
                            }
                        }
                    }
                    break;
                case 5:
                    if (Math.abs(leftX - rightX) < rightReach && rightSprite.frame == 1) {
                        // Only leftAction 12 blocks this move; a left side in leftAction 11 is hit.
                        if (leftAction == 12) {
                            if (!leftBlockSpark) {
                                leftBlockSpark = true;
                                leftBlockSparkFrame = 0;
                                sparkLevel = 1;
                            }
                            if (stageX == -104 && leftX == 204) {
                                rightX -= moveStep;
                            }
                            if (stageX == -8 && leftX == 16) {
                                rightX += moveStep;
                            }
                            if (!rightFacingRight) {
                                leftMovingLeft = true;
                                leftMovingRight = false;
                            } else {
                                leftMovingRight = true;
                                leftMovingLeft = false;
                            }
                        } else {
                            // Left action 13 marks the left side as already hit by this move, so applyHit
                            // runs once rather than on every frame the range test passes.
                            if (leftAction != 13) {
                                leftSprite.frame = 0;
                                leftAction = 13;
                                applyHit(3, 0, true);
                                if (!leftHitSpark) {
                                    leftHitSpark = true;
                                    leftHitSparkFrame = 0;
                                    sparkLevel = 1;
                                }
                            }
                            // Unlike the other moves, this one sets rightMovingRight or rightMovingLeft near
                            // the edges instead of shifting rightX. That happens with leftX at
                            // 166 or more and stageX at most -172, or with leftX at 14 or less
                            // and stageX at least -8.
                            if (stageX <= -172 && leftX >= 166) {
                                rightMovingRight = true;
                            }
                            if (stageX >= -8 && leftX <= 14) {
                                rightMovingLeft = true;
                            }
                            if (!rightFacingRight) {
                                leftMovingLeft = true;
                                leftMovingRight = false;
                            } else {
                                leftMovingRight = true;
                                leftMovingLeft = false;
                            }
                        }
                    }
                    break;
                case 6:
                case 20:
                case 21:
                    if (Math.abs(leftX - rightX) < rightReach && (rightSprite.frame == 3 || rightSprite.frame == 4 || rightSprite.frame == 5)) {
                        if (leftAction == 11 || leftAction == 12) {
                            if (!leftBlockSpark) {
                                leftBlockSpark = true;
                                leftBlockSparkFrame = 0;
                                sparkLevel = 3;
                            }
                            if (rightSprite.frame >= 3) {
                                if (stageX == -104 && leftX == 204) {
                                    rightX -= moveStep;
                                }
                                if (stageX == -8 && leftX == 16) {
                                    rightX += moveStep;
                                }
                                if (!rightFacingRight) {
                                    leftMovingLeft = true;
                                    leftMovingRight = false;
                                } else {
                                    leftMovingRight = true;
                                    leftMovingLeft = false;
                                }
                            }
                        } else {
                            if (leftAction == 13) {
                                // This break leaves the whole state switch. Once the left side is
                                // in leftAction 13 it takes no more damage from this move, and the
                                // pushback and direction flags below are skipped as well.
                                break;
                            }
                            leftSprite.frame = 0;
                            leftAction = 13;
                            applyHit(3, 0, true);
                            if (!leftHitSpark) {
                                leftHitSpark = true;
                                leftHitSparkFrame = 0;
                                sparkLevel = 3;
                            }
                            if (stageX == -104 && leftX == 204) {
                                rightX -= moveStep;
                            }
                            if (stageX == -8 && leftX == 16) {
                                rightX += moveStep;
                            }
                            if (!rightFacingRight) {
                                leftMovingLeft = true;
                                leftMovingRight = false;
                            } else {
                                leftMovingRight = true;
                                leftMovingLeft = false;
                            }
                        }
                    }
                    break;
                case 16:
                    // This move hits only in a ring: the distance must be below rightReach and above
                    // rightReach-40. With rightCharacter 3 the table gives 85 for rightAction 16, so contact lands
                    // only at distances 46 to 84, and a left side standing closer is not hit.
                    if (Math.abs(leftX - rightX) < rightReach && Math.abs(leftX - rightX) > rightReach - 40 && rightSprite.frame > 1) {
                        if (leftAction == 11 || leftAction == 12) {
                            if (!leftBlockSpark) {
                                leftBlockSpark = true;
                                leftBlockSparkFrame = 0;
                                sparkLevel = 0;
                            }
                            if (stageX == -104 && leftX == 204) {
                                rightX -= moveStep;
                            }
                            if (stageX == -8 && leftX == 16) {
                                rightX += moveStep;
                            }
                            if (!rightFacingRight) {
                                leftMovingLeft = true;
                                leftMovingRight = false;
                            } else {
                                leftMovingRight = true;
                                leftMovingLeft = false;
                            }
                        } else {
                            if (leftAction == 10) {
                                // Left action 10 serves as the already-hit marker here. The break ends
                                // the switch, so damage is dealt once per contact.
                                break;
                            }
                            leftSprite.frame = 0;
                            leftAction = 10;
                            applyHit(3, 2, true);
                            leftDrops = true;
                            if (!rightFacingRight) {
                                leftMovingLeft = true;
                                leftMovingRight = false;
                            } else {
                                leftMovingRight = true;
                                leftMovingLeft = false;
                            }
                        }
                    }
                    break;
                case 17:
                    if (Math.abs(leftX - rightX) < rightReach && rightSprite.frame > 0) {
                        if (leftAction == 11 || leftAction == 12) {
                            if (!leftBlockSpark) {
                                leftBlockSpark = true;
                                leftBlockSparkFrame = 0;
                                sparkLevel = 0;
                            }
                            // leftBlockSpark is set on any frame above 0, but the pushback and
                            // direction flags apply only during phases 1 and 2.
                            if (rightSprite.frame < 3) {
                                if (stageX == -104 && leftX == 204) {
                                    rightX -= moveStep;
                                }
                                if (stageX == -8 && leftX == 16) {
                                    rightX += moveStep;
                                }
                                if (!rightFacingRight) {
                                    leftMovingLeft = true;
                                    leftMovingRight = false;
                                } else {
                                    leftMovingRight = true;
                                    leftMovingLeft = false;
                                }
                            }
                        } else {
                            if (leftAction == 10) {
                                break;
                            }
                            leftSprite.frame = 0;
                            leftAction = 10;
                            applyHit(3, 3, true);
                            leftDrops = true;
                            if (!rightFacingRight) {
                                leftMovingLeft = true;
                                leftMovingRight = false;
                            } else {
                                leftMovingRight = true;
                                leftMovingLeft = false;
                            }
                        }
                    }
                    break;
                case 25:
                    // Each band of four phases moves this check 35 further. With leftShotLeft the
                    // window for phases 4-7 is leftShotX-40 < rightX < leftShotX, for 8-11 it is
                    // leftShotX-75 < rightX < leftShotX-25, and for 12-15 it is leftShotX-110 <
                    // rightX < leftShotX-60. With leftShotRight the tested point is leftShotX+80, +115
                    // or +150, and it must fall strictly inside rightX..rightX+30 (first band)
                    // or rightX..rightX+50. The first match clears only that one flag and zeroes
                    // leftShotX, so at most one is cleared per frame.
                    if (rightSprite.frame >= 4 && rightSprite.frame < 8 && leftShotLeft && leftShotX + 40 - 40 > rightX && leftShotX - 40 < rightX) {
                        leftShotLeft = false;
                        leftShotX = 0;
                    } else if (rightSprite.frame >= 8 && rightSprite.frame < 12 && leftShotLeft && (leftShotX + 50) - 40 - 35 > rightX && leftShotX - 40 - 35 < rightX) {
                        leftShotLeft = false;
                        leftShotX = 0;
                    } else if (rightSprite.frame >= 12 && rightSprite.frame < 16 && leftShotLeft && (leftShotX + 50) - 40 - 35 - 35 > rightX && leftShotX - 40 - 35 - 35 < rightX) {
                        leftShotLeft = false;
                        leftShotX = 0;
                    } else if (rightSprite.frame >= 4 && rightSprite.frame < 8 && leftShotRight && leftShotX + 40 + 40 > rightX && leftShotX + 40 + 40 < rightX + 30) {
                        leftShotRight = false;
                        leftShotX = 0;
                    } else if (rightSprite.frame >= 8 && rightSprite.frame < 12 && leftShotRight && leftShotX + 40 + 40 + 35 > rightX && leftShotX + 40 + 40 + 35 < rightX + 50) {
                        leftShotRight = false;
                        leftShotX = 0;
                    } else if (rightSprite.frame >= 12 && rightSprite.frame < 16 && leftShotRight && leftShotX + 40 + 40 + 35 + 35 > rightX && leftShotX + 40 + 40 + 35 + 35 < rightX + 50) {
                        leftShotRight = false;
                        leftShotX = 0;
                    }

                    if (rightFireballActive) {
                        // Runs only while rightFireballActive. Without leftFireballRight the point rightX+61 must
                        // lie in leftFireballX..leftFireballX+40 for phases 4-7, and the range shifts 35
                        // lower for each later band (8-11: leftFireballX-35..leftFireballX+15). With
                        // leftFireballRight the point leftFireballX+70, +105 or +140 must lie in
                        // rightX..rightX+29. A match resets leftFireballImpact, leftFireballActive and
                        // leftFireballHit but leaves rightFireballActive set.
                        if (rightSprite.frame >= 4 && rightSprite.frame < 8 && !leftFireballRight && leftFireballX <= rightX + 35 + 26 && leftFireballX + 40 >= rightX + 35 + 26) {
                            leftFireballImpact = 0;
                            leftFireballActive = false;
                            leftFireballHit = false;
                        } else if (rightSprite.frame >= 8 && rightSprite.frame < 12 && !leftFireballRight && leftFireballX - 35 <= rightX + 35 + 26 && leftFireballX + 50 - 35 >= rightX + 35 + 26) {
                            leftFireballImpact = 0;
                            leftFireballActive = false;
                            leftFireballHit = false;
                        } else if (rightSprite.frame >= 12 && rightSprite.frame < 16 && !leftFireballRight && leftFireballX - 35 - 35 <= rightX + 35 + 26 && leftFireballX + 50 - 35 - 35 >= rightX + 35 + 26) {
                            leftFireballImpact = 0;
                            leftFireballActive = false;
                            leftFireballHit = false;
                        } else if (rightSprite.frame >= 4 && rightSprite.frame < 8 && leftFireballRight && leftFireballX + 35 + 35 >= rightX && leftFireballX + 35 + 35 < rightX + 30) {
                            leftFireballImpact = 0;
                            leftFireballActive = false;
                            leftFireballHit = false;
                        } else if (rightSprite.frame >= 8 && rightSprite.frame < 12 && leftFireballRight && leftFireballX + 35 + 35 + 35 >= rightX && leftFireballX + 35 + 35 + 35 < rightX + 30) {
                            leftFireballImpact = 0;
                            leftFireballActive = false;
                            leftFireballHit = false;
                        } else if (rightSprite.frame >= 12 && rightSprite.frame < 16 && leftFireballRight && leftFireballX + 35 + 35 + 35 + 35 >= rightX && leftFireballX + 35 + 35 + 35 + 35 < rightX + 30) {
                            leftFireballImpact = 0;
                            leftFireballActive = false;
                            leftFireballHit = false;
                        }
                    }

                    // The damaging strike lands only on the exact phases 4, 8 and 12, with reaches
                    // 50, 90 and 130, so each later band reaches further. All three deal
                    // damageTable[3][2]. Frames 8 and 12 also set leftSprite.frame and leftDropStep to 1.
                    if (rightSprite.frame == 4) {
                        if (Math.abs(leftX - rightX) < 50) {
                            if (leftAction == 11 || leftAction == 12) {
                                if (!leftBlockSpark) {
                                    leftBlockSpark = true;
                                    leftBlockSparkFrame = 0;
                                    sparkLevel = 3;
                                }
                                if (stageX == -104 && leftX == 204) {
                                    rightX -= moveStep;
                                }
                                if (stageX == -8 && leftX == 16) {
                                    rightX += moveStep;
                                }
                                if (!rightFacingRight) {
                                    leftMovingLeft = true;
                                    leftMovingRight = false;
                                } else {
                                    leftMovingRight = true;
                                    leftMovingLeft = false;
                                }
                            } else {
                                leftSprite.frame = 0;
                                leftAction = 10;
                                applyHit(3, 2, true);
                                leftDrops = true;
                                if (!rightFacingRight) {
                                    leftMovingLeft = true;
                                    leftMovingRight = false;
                                } else {
                                    leftMovingRight = true;
                                    leftMovingLeft = false;
                                }
                            }
                        }
                    } else if (rightSprite.frame == 8) {
                        if (Math.abs(leftX - rightX) < 90) {
                            if (leftAction == 11 || leftAction == 12) {
                                if (!leftBlockSpark) {
                                    leftBlockSpark = true;
                                    leftBlockSparkFrame = 0;
                                    sparkLevel = 3;
                                }
                                if (stageX == -104 && leftX == 204) {
                                    rightX -= moveStep;
                                }
                                if (stageX == -8 && leftX == 16) {
                                    rightX += moveStep;
                                }
                                if (!rightFacingRight) {
                                    leftMovingLeft = true;
                                    leftMovingRight = false;
                                } else {
                                    leftMovingRight = true;
                                    leftMovingLeft = false;
                                }
                            } else {
                                leftSprite.frame = 1;
                                leftAction = 10;
                                applyHit(3, 2, true);
                                leftDrops = true;
                                leftDropStep = 1;
                                if (!rightFacingRight) {
                                    leftMovingLeft = true;
                                    leftMovingRight = false;
                                } else {
                                    leftMovingRight = true;
                                    leftMovingLeft = false;
                                }
                            }
                        }
                    } else if (rightSprite.frame == 12) {
                        if (Math.abs(leftX - rightX) < 130) {
                            if (leftAction == 11 || leftAction == 12) {
                                if (!leftBlockSpark) {
                                    leftBlockSpark = true;
                                    leftBlockSparkFrame = 0;
                                    sparkLevel = 3;
                                }
                                if (stageX == -104 && leftX == 204) {
                                    rightX -= moveStep;
                                }
                                if (stageX == -8 && leftX == 16) {
                                    rightX += moveStep;
                                }
                                if (!rightFacingRight) {
                                    leftMovingLeft = true;
                                    leftMovingRight = false;
                                } else {
                                    leftMovingRight = true;
                                    leftMovingLeft = false;
                                }
                            } else {
                                leftSprite.frame = 1;
                                leftAction = 10;
                                applyHit(3, 2, true);
                                leftDrops = true;
                                leftDropStep = 1;
                                if (!rightFacingRight) {
                                    leftMovingLeft = true;
                                    leftMovingRight = false;
                                } else {
                                    leftMovingRight = true;
                                    leftMovingLeft = false;
                                }
                            }
                        }
                    }

                    // Bands 4-6, 7-10 and 11-14 repeat the reaches 50, 90 and 130 but never call
                    // applyHit. They only set the left side's leftAction, sprite frame and sound flag.
                    // Phase 15 gets no contact from this block. A set rightDrops leaves the
                    // switch without touching the left side.
                    if (rightSprite.frame > 3) {
                        if (rightSprite.frame < 7) {
                            if (Math.abs(leftX - rightX) < 50) {
                                if (leftAction == 11 || leftAction == 12) {
                                    if (!leftBlockSpark) {
                                        leftBlockSpark = true;
                                        leftBlockSparkFrame = 0;
                                        sparkLevel = 3;
                                    }
                                    if (stageX == -104 && leftX == 204) {
                                        rightX -= moveStep;
                                    }
                                    if (stageX == -8 && leftX == 16) {
                                        rightX += moveStep;
                                    }
                                    if (!rightFacingRight) {
                                        leftMovingLeft = true;
                                        leftMovingRight = false;
                                    } else {
                                        leftMovingRight = true;
                                        leftMovingLeft = false;
                                    }
                                } else {
                                    if (rightDrops) {
                                        break;
                                    }
                                    leftSprite.frame = 0;
                                    leftAction = 10;
                                    leftDrops = true;
                                    if (!rightFacingRight) {
                                        leftMovingLeft = true;
                                        leftMovingRight = false;
                                    } else {
                                        leftMovingRight = true;
                                        leftMovingLeft = false;
                                    }
                                }
                            }
                        } else if (rightSprite.frame < 11) {
                            if (Math.abs(leftX - rightX) < 90) {
                                if (leftAction == 11 || leftAction == 12) {
                                    if (!leftBlockSpark) {
                                        leftBlockSpark = true;
                                        leftBlockSparkFrame = 0;
                                        sparkLevel = 3;
                                    }
                                    if (stageX == -104 && leftX == 204) {
                                        rightX -= moveStep;
                                    }
                                    if (stageX == -8 && leftX == 16) {
                                        rightX += moveStep;
                                    }
                                    if (!rightFacingRight) {
                                        leftMovingLeft = true;
                                        leftMovingRight = false;
                                    } else {
                                        leftMovingRight = true;
                                        leftMovingLeft = false;
                                    }
                                } else {
                                    if (rightDrops) {
                                        break;
                                    }
                                    leftSprite.frame = 1;
                                    leftAction = 10;
                                    leftDrops = true;
                                    leftDropStep = 1;
                                    if (!rightFacingRight) {
                                        leftMovingLeft = true;
                                        leftMovingRight = false;
                                    } else {
                                        leftMovingRight = true;
                                        leftMovingLeft = false;
                                    }
                                }
                            }
                        } else if (rightSprite.frame < 15) {
                            if (Math.abs(leftX - rightX) < 130) {
                                if (leftAction == 11 || leftAction == 12) {
                                    if (!leftBlockSpark) {
                                        leftBlockSpark = true;
                                        leftBlockSparkFrame = 0;
                                        sparkLevel = 3;
                                    }
                                    if (stageX == -104 && leftX == 204) {
                                        rightX -= moveStep;
                                    }
                                    if (stageX == -8 && leftX == 16) {
                                        rightX += moveStep;
                                    }
                                    if (!rightFacingRight) {
                                        leftMovingLeft = true;
                                        leftMovingRight = false;
                                    } else {
                                        leftMovingRight = true;
                                        leftMovingLeft = false;
                                    }
                                } else {
                                    if (rightDrops) {
                                        break;
                                    }
                                    leftSprite.frame = 1;
                                    leftAction = 10;
                                    leftDrops = true;
                                    leftDropStep = 1;
                                    if (!rightFacingRight) {
                                        leftMovingLeft = true;
                                        leftMovingRight = false;
                                    } else {
                                        leftMovingRight = true;
                                        leftMovingLeft = false;
                                    }
                                }
                            }
                        }
                    }
                    break;
            }
        }
    }

    /** Resolves the move held in {@code rightAction} reaching the fighter whose move is {@code leftAction}. */
    private void resolveRightAttack0() {
        // Contact only resolves when leftX lies on the side of rightX chosen by rightFacingRight. When
        // leftX equals rightX, neither test holds and nothing happens.
        if (leftX < rightX && !rightFacingRight || leftX > rightX && rightFacingRight) {
            switch (rightAction) {
                case 4:
                    // The gap must be strictly below rightReach. If rightReach is 0 or less, no case that
                    // uses rightReach ever resolves.
                    if (Math.abs(leftX - rightX) >= rightReach) {
                        break;
                    }
                    if (leftAction == 11 || leftAction == 12) {
                        // This method never clears leftBlockSpark. The reset of leftBlockSparkFrame and
                        // sparkLevel therefore happens once per pending dodge, not on every call
                        // while contact lasts.
                        if (!leftBlockSpark) {
                            leftBlockSpark = true;
                            leftBlockSparkFrame = 0;
                            sparkLevel = 0;
                        }
                        // Pushback applies only when the defender sits at x 204 with stageX -104,
                        // or at x 16 with stageX -8. In that case the attacker is shifted by
                        // moveStep instead. With the default step of 8, leftX 204 and rightX 190
                        // give rightX 182.
                        if (stageX == -104 && leftX == 204) {
                            rightX -= moveStep;
                        }
                        if (stageX == -8 && leftX == 16) {
                            rightX += moveStep;
                        }
                        // The two flags are always written as a pair, one true and one false,
                        // chosen by rightFacingRight. The same pattern recurs in every branch below.
                        if (!rightFacingRight) {
                            leftMovingLeft = true;
                            leftMovingRight = false;
                        } else {
                            leftMovingRight = true;
                            leftMovingLeft = false;
                        }
                    } else {
                        // There is no guard on leftAction here. While rightAction stays 4 and the gap holds,
                        // every call resets leftSprite.frame and calls applyHit again.
                        leftSprite.frame = 0;
                        leftAction = 7;
                        applyHit(0, 0, true);
                        if (!leftHitSpark) {
                            leftHitSpark = true;
                            leftHitSparkFrame = 0;
                            sparkLevel = 0;
                        }
                        if (stageX == -104 && leftX == 204) {
                            rightX -= moveStep;
                        }
                        if (stageX == -8 && leftX == 16) {
                            rightX += moveStep;
                        }
                        if (!rightFacingRight) {
                            leftMovingLeft = true;
                            leftMovingRight = false;
                        } else {
                            leftMovingRight = true;
                            leftMovingLeft = false;
                        }
                    }
                    break;
                case 5:
                    if (Math.abs(leftX - rightX) >= rightReach) {
                        break;
                    }
                    // Only leftAction 12 blocks this move; leftAction 11 takes the hit.
                    if (leftAction == 12) {
                        if (!leftBlockSpark) {
                            leftBlockSpark = true;
                            leftBlockSparkFrame = 0;
                            sparkLevel = 1;
                        }
                        if (stageX == -104 && leftX == 204) {
                            rightX -= moveStep;
                        }
                        if (stageX == -8 && leftX == 16) {
                            rightX += moveStep;
                        }
                        if (!rightFacingRight) {
                            leftMovingLeft = true;
                            leftMovingRight = false;
                        } else {
                            leftMovingRight = true;
                            leftMovingLeft = false;
                        }
                    } else if (leftAction != 13) {
                        leftSprite.frame = 0;
                        leftAction = 13;
                        applyHit(0, 0, true);
                        if (!leftHitSpark) {
                            leftHitSpark = true;
                            leftHitSparkFrame = 0;
                            sparkLevel = 1;
                        }
                    }
                    break;
                case 6:
                case 20:
                case 21:
                    if (Math.abs(leftX - rightX) >= rightReach) {
                        break;
                    }
                    if (leftAction == 11 || leftAction == 12) {
                        // A blocker reacts only on rightSprite frames 4 and 5. Outside those frames the
                        // contact is ignored.
                        if (rightSprite.frame != 4 && rightSprite.frame != 5) {
                            break;
                        }
                        if (!leftBlockSpark) {
                            leftBlockSpark = true;
                            leftBlockSparkFrame = 0;
                            sparkLevel = 3;
                        }
                        if (stageX == -104 && leftX == 204) {
                            rightX -= moveStep;
                        }
                        if (stageX == -8 && leftX == 16) {
                            rightX += moveStep;
                        }
                        if (!rightFacingRight) {
                            leftMovingLeft = true;
                            leftMovingRight = false;
                        } else {
                            leftMovingRight = true;
                            leftMovingLeft = false;
                        }
                    } else if ((rightSprite.frame == 4 || rightSprite.frame == 5) && (rightFacingRight && leftX > rightX || !rightFacingRight && leftX < rightX) && leftAction != 13) {
                        leftSprite.frame = 0;
                        leftAction = 13;
                        applyHit(0, 0, true);
                        if (!leftHitSpark) {
                            leftHitSpark = true;
                            leftHitSparkFrame = 0;
                            sparkLevel = 3;
                        }
                        if (stageX == -104 && leftX == 204) {
                            rightX -= moveStep;
                        }
                        if (stageX == -8 && leftX == 16) {
                            rightX += moveStep;
                        }
                        if (!rightFacingRight) {
                            leftMovingLeft = true;
                            leftMovingRight = false;
                        } else {
                            leftMovingRight = true;
                            leftMovingLeft = false;
                        }
                    }
                    break;
                case 15:
                    // Frame 0 or below never connects.
                    if (Math.abs(leftX - rightX) >= rightReach || rightSprite.frame <= 0) {
                        break;
                    }
                    if (leftAction == 11 || leftAction == 12) {
                        if (!leftBlockSpark) {
                            leftBlockSpark = true;
                            leftBlockSparkFrame = 0;
                            sparkLevel = 0;
                        }
                        // Frame 11 stops the attacker's own movement flags, and frames 9 and 10
                        // push the blocker. Other frames only start the dodge.
                        if (rightSprite.frame == 11) {
                            rightMovingRight = false;
                            rightMovingLeft = false;
                        }
                        if (rightSprite.frame == 9 || rightSprite.frame == 10) {
                            if (stageX == -104 && leftX == 204) {
                                rightX -= moveStep;
                            }
                            if (stageX == -8 && leftX == 16) {
                                rightX += moveStep;
                            }
                            if (!rightFacingRight) {
                                leftMovingLeft = true;
                                leftMovingRight = false;
                            } else {
                                leftMovingRight = true;
                                leftMovingLeft = false;
                            }
                        }
                    } else if (rightSprite.frame > 0) {
                        // Frames 1 to 9 put an unblocking target into leftAction 24 without damage, and
                        // from frame 10 applyHit(0, 1, true) lands once. The leftAction checks stop 24
                        // from being re-entered and stop 14 from dropping back to 24.
                        if (rightSprite.frame < 10) {
                            if (leftAction != 24 && leftAction != 14) {
                                leftSprite.frame = 0;
                                leftAction = 24;
                                leftMovingLeft = false;
                                leftMovingRight = false;
                            }
                        } else if (leftAction != 14) {
                            leftSprite.frame = 0;
                            leftAction = 14;
                            applyHit(0, 1, true);
                            if (!rightFacingRight) {
                                leftMovingLeft = true;
                                leftMovingRight = false;
                            } else {
                                leftMovingRight = true;
                                leftMovingLeft = false;
                            }
                        }
                    }
                    break;
                case 16:
                    if (Math.abs(leftX - rightX) >= rightReach) {
                        break;
                    }
                    if (leftAction == 11 || leftAction == 12) {
                        // Blocking reacts from frame 3. Frames 3 and 4 push the blocker, and frame
                        // 5 halts the attacker's movement.
                        if (rightSprite.frame < 3) {
                            break;
                        }
                        if (!leftBlockSpark) {
                            leftBlockSpark = true;
                            leftBlockSparkFrame = 0;
                            sparkLevel = 0;
                        }
                        if (rightSprite.frame == 5) {
                            rightMovingRight = false;
                            rightMovingLeft = false;
                        }
                        if (rightSprite.frame >= 3 && rightSprite.frame < 5) {
                            if (stageX == -104 && leftX == 204) {
                                rightX -= moveStep;
                            }
                            if (stageX == -8 && leftX == 16) {
                                rightX += moveStep;
                            }
                            if (!rightFacingRight) {
                                leftMovingLeft = true;
                                leftMovingRight = false;
                            } else {
                                leftMovingRight = true;
                                leftMovingLeft = false;
                            }
                        }
                    } else if (rightSprite.frame >= 3 && leftAction != 14) {
                        leftSprite.frame = 0;
                        leftAction = 14;
                        applyHit(0, 2, true);
                        if (!rightFacingRight) {
                            leftMovingLeft = true;
                            leftMovingRight = false;
                        } else {
                            leftMovingRight = true;
                            leftMovingLeft = false;
                        }
                    }
                    break;
                case 17:
                    if (Math.abs(leftX - rightX) >= rightReach) {
                        break;
                    }
                    if (leftAction == 11 || leftAction == 12) {
                        // The blocked window is frames 4 to 7. Only frame 6 pushes, and frame 7
                        // halts the attacker's movement.
                        if (rightSprite.frame <= 3 || rightSprite.frame >= 8) {
                            break;
                        }
                        if (!leftBlockSpark) {
                            leftBlockSpark = true;
                            leftBlockSparkFrame = 0;
                            sparkLevel = 0;
                        }
                        if (rightSprite.frame == 7) {
                            rightMovingRight = false;
                            rightMovingLeft = false;
                        }
                        if (rightSprite.frame > 5 && rightSprite.frame < 7) {
                            if (stageX == -104 && leftX == 204) {
                                rightX -= moveStep;
                            }
                            if (stageX == -8 && leftX == 16) {
                                rightX += moveStep;
                            }
                            if (!rightFacingRight) {
                                leftMovingLeft = true;
                                leftMovingRight = false;
                            } else {
                                leftMovingRight = true;
                                leftMovingLeft = false;
                            }
                        }
                    } else if ((rightFacingRight && leftX > rightX || !rightFacingRight && leftX < rightX) && rightSprite.frame > 3 && rightSprite.frame < 8 && leftAction != 14) {
                        leftSprite.frame = 0;
                        leftAction = 14;
                        applyHit(0, 3, true);
                        if (!rightFacingRight) {
                            leftMovingLeft = true;
                            leftMovingRight = false;
                        } else {
                            leftMovingRight = true;
                            leftMovingLeft = false;
                        }
                    }
                    break;
                case 25:
                    // Frames 0 to 10 within 50 pixels go to the else-if chain further down.
                    // Everything else, whether a later frame or a wider gap, is tested against the
                    // two fixed windows here. Case 25 never reads rightReach.
                    if (rightSprite.frame > 10 || Math.abs(leftX - rightX) >= 50) {
                        if (rightSprite.frame <= 17 && Math.abs(leftX - rightX) < 40) {
                            // With the next test, only frame 15 gets past. Frames 11 to 17 within
                            // 40 pixels otherwise do nothing, and they do not fall through to the
                            // 88-pixel window.
                            if (rightSprite.frame < 15) {
                                break;
                            }
                            if (rightSprite.frame != 15) {
                                break;
                            }
                            if (leftAction == 11 || leftAction == 12) {
                                if (!leftBlockSpark) {
                                    leftBlockSpark = true;
                                    leftBlockSparkFrame = 0;
                                    sparkLevel = 0;
                                }
                                if (stageX == -104 && leftX == 204) {
                                    rightX -= moveStep;
                                }
                                if (stageX == -8 && leftX == 16) {
                                    rightX += moveStep;
                                }
                                if (!rightFacingRight) {
                                    leftMovingLeft = true;
                                    leftMovingRight = false;
                                } else {
                                    leftMovingRight = true;
                                    leftMovingLeft = false;
                                }
                            } else {
                                leftSprite.frame = 0;
                                leftAction = 14;
                                applyHit(0, 2, true);
                                if (!rightFacingRight) {
                                    leftMovingLeft = true;
                                    leftMovingRight = false;
                                } else {
                                    leftMovingRight = true;
                                    leftMovingLeft = false;
                                }
                            }
                        } else if (rightSprite.frame < 28 && Math.abs(leftX - rightX) < 88) {
                            if (rightSprite.frame <= 20 || rightSprite.frame >= 24) {
                                break;
                            }
                            if (leftAction == 11 || leftAction == 12) {
                                if (!leftBlockSpark) {
                                    leftBlockSpark = true;
                                    leftBlockSparkFrame = 0;
                                    sparkLevel = 0;
                                }
                                if (rightSprite.frame == 22 || rightSprite.frame == 23) {
                                    if (stageX == -104 && leftX == 204) {
                                        rightX -= moveStep;
                                    }
                                    if (stageX == -8 && leftX == 16) {
                                        rightX += moveStep;
                                    }
                                    if (!rightFacingRight) {
                                        leftMovingLeft = true;
                                        leftMovingRight = false;
                                    } else {
                                        leftMovingRight = true;
                                        leftMovingLeft = false;
                                    }
                                }
                            } else if (rightSprite.frame == 21) {
                                leftSprite.frame = 0;
                                leftAction = 14;
                                applyHit(0, 4, true);
                                if (!rightFacingRight) {
                                    leftMovingLeft = true;
                                    leftMovingRight = false;
                                } else {
                                    leftMovingRight = true;
                                    leftMovingLeft = false;
                                }
                            }
                        }
                    } else if (rightSprite.frame < 9) {
                        if (leftAction != 11 && leftAction != 12) {
                            if (leftAction != 24) {
                                leftSprite.frame = 0;
                                leftAction = 24;
                                leftMovingLeft = false;
                                leftMovingRight = false;
                            }
                        } else if (!leftBlockSpark) {
                            leftBlockSpark = true;
                            leftBlockSparkFrame = 0;
                            sparkLevel = 0;
                        }
                    } else if (rightSprite.frame == 9) {
                        if (leftAction == 11 || leftAction == 12) {
                            if (!leftBlockSpark) {
                                leftBlockSpark = true;
                                leftBlockSparkFrame = 0;
                                sparkLevel = 0;
                            }
                            if (stageX == -104 && leftX == 204) {
                                rightX -= moveStep;
                            }
                            if (stageX == -8 && leftX == 16) {
                                rightX += moveStep;
                            }
                            if (!rightFacingRight) {
                                leftMovingLeft = true;
                                leftMovingRight = false;
                            } else {
                                leftMovingRight = true;
                                leftMovingLeft = false;
                            }
                        } else {
                            leftSprite.frame = 0;
                            leftAction = 14;
                            applyHit(0, 1, true);
                            if (!rightFacingRight) {
                                leftMovingLeft = true;
                                leftMovingRight = false;
                            } else {
                                leftMovingRight = true;
                                leftMovingLeft = false;
                            }
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /** Resolves the move held in {@code leftAction} reaching the fighter whose move is {@code rightAction}. */
    private void resolveLeftAttack1() {
        // This is the same side test as resolveRightAttack0, driven by leftFacingRight instead of rightFacingRight.
        // Equal x values never resolve here either.
        if (leftX < rightX && leftFacingRight || leftX > rightX && !leftFacingRight) {
            switch (leftAction) {
                case 4:
                    if (Math.abs(leftX - rightX) < leftReach) {
                        if (rightAction == 11 || rightAction == 12) {
                            // rightBlockSpark and rightHitSpark do the work leftBlockSpark and leftHitSpark do on
                            // the other side. Neither is cleared in this method, so rightBlockSparkFrame, rightHitSparkFrame
                            // and sparkLevel reset once per entry.
                            if (!rightBlockSpark) {
                                rightBlockSpark = true;
                                rightBlockSparkFrame = 0;
                                sparkLevel = 0;
                            }
                            // This mirrors the pushback in resolveRightAttack0. Here the defender
                            // is tested at rightX, and leftX is the value shifted by moveStep.
                            if (stageX == -104 && rightX == 204) {
                                leftX -= moveStep;
                            }
                            if (stageX == -8 && rightX == 16) {
                                leftX += moveStep;
                            }
                            if (!leftFacingRight) {
                                rightMovingRight = true;
                                rightMovingLeft = false;
                            } else {
                                rightMovingLeft = true;
                                rightMovingRight = false;
                            }
                        } else {
                            rightSprite.frame = 0;
                            rightAction = 7;
                            applyHit(1, 0, false);
                            if (!rightHitSpark) {
                                rightHitSpark = true;
                                rightHitSparkFrame = 0;
                                sparkLevel = 0;
                            }
                            if (stageX == -104 && rightX == 204) {
                                leftX -= moveStep;
                            }
                            if (stageX == -8 && rightX == 16) {
                                leftX += moveStep;
                            }
                            if (!leftFacingRight) {
                                rightMovingRight = true;
                                rightMovingLeft = false;
                            } else {
                                rightMovingLeft = true;
                                rightMovingRight = false;
                            }
                        }
                    }
                    break;
                case 5:
                    if (Math.abs(leftX - rightX) < leftReach) {
                        if (rightAction == 11 || rightAction == 12) {
                            if (!rightBlockSpark) {
                                rightBlockSpark = true;
                                rightBlockSparkFrame = 0;
                                sparkLevel = 2;
                            }
                            if (stageX == -104 && rightX == 204) {
                                leftX -= moveStep;
                            }
                            if (stageX == -8 && rightX == 16) {
                                leftX += moveStep;
                            }
                            if (!leftFacingRight) {
                                rightMovingRight = true;
                                rightMovingLeft = false;
                            } else {
                                rightMovingLeft = true;
                                rightMovingRight = false;
                            }
                        } else {
                            // This side uses rightAction 8 for case 5, where resolveRightAttack0 uses
                            // leftAction 13. There is no guard, so the hit repeats while leftAction stays 5
                            // and the gap holds.
                            rightSprite.frame = 0;
                            rightAction = 8;
                            applyHit(1, 0, false);
                            if (!rightHitSpark) {
                                rightHitSpark = true;
                                rightHitSparkFrame = 0;
                                sparkLevel = 2;
                            }
                            if (stageX == -104 && rightX == 204) {
                                leftX -= moveStep;
                            }
                            if (stageX == -8 && rightX == 16) {
                                leftX += moveStep;
                            }
                            if (!leftFacingRight) {
                                rightMovingRight = true;
                                rightMovingLeft = false;
                            } else {
                                rightMovingLeft = true;
                                rightMovingRight = false;
                            }
                        }
                    }
                    break;
                case 6:
                case 20:
                case 21:
                    // The target is reached only on leftSprite frames 4 and 5, and only from the
                    // side set by leftFacingRight.
                    if (Math.abs(leftX - rightX) < leftReach && (leftSprite.frame == 4 || leftSprite.frame == 5) && (leftFacingRight && leftX < rightX || !leftFacingRight && leftX > rightX)) {
                        if (rightAction == 11 || rightAction == 12) {
                            if (!rightBlockSpark) {
                                rightBlockSpark = true;
                                rightBlockSparkFrame = 0;
                                sparkLevel = 3;
                            }
                            if (stageX == -104 && rightX == 204) {
                                leftX -= moveStep;
                            }
                            if (stageX == -8 && rightX == 16) {
                                leftX += moveStep;
                            }
                            if (!leftFacingRight) {
                                rightMovingRight = true;
                                rightMovingLeft = false;
                            } else {
                                rightMovingLeft = true;
                                rightMovingRight = false;
                            }
                        } else if (rightAction != 13) {
                            rightSprite.frame = 0;
                            rightAction = 13;
                            applyHit(1, 0, false);
                            if (!rightHitSpark) {
                                rightHitSpark = true;
                                rightHitSparkFrame = 0;
                                sparkLevel = 3;
                            }
                            if (stageX == -104 && rightX == 204) {
                                leftX -= moveStep;
                            }
                            if (stageX == -8 && rightX == 16) {
                                leftX += moveStep;
                            }
                            if (!leftFacingRight) {
                                rightMovingRight = true;
                                rightMovingLeft = false;
                            } else {
                                rightMovingLeft = true;
                                rightMovingRight = false;
                            }
                        }
                    }
                    break;
                case 16:
                    if (Math.abs(leftX - rightX) < leftReach) {
                        if (rightAction == 11 || rightAction == 12) {
                            if (!rightBlockSpark) {
                                rightBlockSpark = true;
                                rightBlockSparkFrame = 0;
                                sparkLevel = 0;
                            }
                            // Frame 5 pushes a blocker, and frame 6 clears the attacker's own
                            // leftMovingLeft and leftMovingRight. Other frames only start the dodge.
                            if (leftSprite.frame == 5) {
                                if (stageX == -104 && rightX == 204) {
                                    leftX -= moveStep;
                                }
                                if (stageX == -8 && rightX == 16) {
                                    leftX += moveStep;
                                }
                                if (!leftFacingRight) {
                                    rightMovingRight = true;
                                    rightMovingLeft = false;
                                } else {
                                    rightMovingLeft = true;
                                    rightMovingRight = false;
                                }
                            } else if (leftSprite.frame == 6) {
                                leftMovingLeft = false;
                                leftMovingRight = false;
                            }
                        } else if (leftSprite.frame < 5) {
                            if (rightAction != 22) {
                                rightSprite.frame = 0;
                                rightAction = 22;
                                rightMovingRight = false;
                                rightMovingLeft = false;
                            }
                        } else if (leftSprite.frame < 6) {
                            rightSprite.frame = 0;
                            rightAction = 14;
                            applyHit(1, 3, false);
                            if (!leftFacingRight) {
                                rightMovingRight = true;
                                rightMovingLeft = false;
                            } else {
                                rightMovingLeft = true;
                                rightMovingRight = false;
                            }
                        }
                    }
                    break;
                case 17:
                    // Both bounds are exclusive. With leftReach 60, the move only connects at
                    // gaps of 21 to 59 pixels. With leftReach 40 or less, the lower bound rules
                    // nothing out.
                    if (Math.abs(leftX - rightX) < leftReach && Math.abs(leftX - rightX) > leftReach - 40 && (leftX < rightX && leftFacingRight || leftX > rightX && !leftFacingRight)) {
                        if (rightAction == 11 || rightAction == 12) {
                            // A blocker reacts only on frames 1 to 6. Frames 4 and 5 push, and
                            // frame 6 clears the attacker's own flags.
                            if (leftSprite.frame > 0 && leftSprite.frame < 7) {
                                if (!rightBlockSpark) {
                                    rightBlockSpark = true;
                                    rightBlockSparkFrame = 0;
                                    sparkLevel = 0;
                                    // This call sits inside the rightBlockSpark gate, so a blocked move
                                    // still calls applyHit(4, 3, false), but once per entry rather
                                    // than on every call.
                                    applyHit(4, 3, false);
                                }
                                if (leftSprite.frame == 4 || leftSprite.frame == 5) {
                                    if (stageX == -104 && rightX == 204) {
                                        leftX -= moveStep;
                                    }
                                    if (stageX == -8 && rightX == 16) {
                                        leftX += moveStep;
                                    }
                                    if (!leftFacingRight) {
                                        rightMovingRight = true;
                                        rightMovingLeft = false;
                                    } else {
                                        rightMovingLeft = true;
                                        rightMovingRight = false;
                                    }
                                } else if (leftSprite.frame == 6) {
                                    leftMovingLeft = false;
                                    leftMovingRight = false;
                                }
                            }
                        } else if (leftSprite.frame < 5) {
                            if (rightAction != 22) {
                                rightSprite.frame = 0;
                                rightAction = 22;
                                rightMovingRight = false;
                                rightMovingLeft = false;
                            }
                        } else if (leftSprite.frame < 6) {
                            rightSprite.frame = 0;
                            rightAction = 14;
                            applyHit(1, 3, false);
                            if (!leftFacingRight) {
                                rightMovingRight = true;
                                rightMovingLeft = false;
                            } else {
                                rightMovingLeft = true;
                                rightMovingRight = false;
                            }
                        }
                    }
                    break;
                case 25:
                    // Case 25 uses a fixed 45-pixel reach and ignores leftReach. leftSuperTick
                    // then splits the outcome at 12.
                    if (Math.abs(leftX - rightX) < 45) {
                        // Before tick 12, a blocker only starts its dodge with no pushback, and an
                        // unblocked target is held in rightAction 22.
                        if (leftSuperTick < 12) {
                            if (rightAction == 11 || rightAction == 12) {
                                if (!rightBlockSpark) {
                                    rightBlockSpark = true;
                                    rightBlockSparkFrame = 0;
                                    sparkLevel = 3;
                                }
                            } else {
                                // This check runs before rightAction is set to 22 below. The entering
                                // call therefore only switches rightAction and zeroes rightSprite.frame, and
                                // applyHit(1, 4, false) fires on a later call that still finds
                                // rightSprite.frame at 0. Swapping the two ifs would also hit on the
                                // entering call.
                                if (rightAction == 22 && rightSprite.frame == 0) {
                                    applyHit(1, 4, false);
                                }
                                if (rightAction != 22) {
                                    rightSprite.frame = 0;
                                    rightAction = 22;
                                    rightMovingRight = false;
                                    rightMovingLeft = false;
                                }
                            }
                        } else if (rightAction != 14) {
                            if (rightAction == 11 || rightAction == 12) {
                                if (!rightBlockSpark) {
                                    rightBlockSpark = true;
                                    rightBlockSparkFrame = 0;
                                    sparkLevel = 3;
                                }
                                if (stageX == -104 && rightX == 204) {
                                    leftX -= moveStep;
                                }
                                if (stageX == -8 && rightX == 16) {
                                    leftX += moveStep;
                                }
                                if (!leftFacingRight) {
                                    rightMovingRight = true;
                                    rightMovingLeft = false;
                                } else {
                                    rightMovingLeft = true;
                                    rightMovingRight = false;
                                }
                            } else {
                                rightSprite.frame = 0;
                                rightAction = 14;
                                applyHit(1, 2, false);
                                if (!leftFacingRight) {
                                    rightMovingRight = true;
                                    rightMovingLeft = false;
                                } else {
                                    rightMovingLeft = true;
                                    rightMovingRight = false;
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
     * Resolves contact between leftSprite and the player for the current leftAction. Each hit path
     * either takes the "rightAction 11 or 12" branch (latch rightBlockSpark, pushback, movement flags) or sets
     * rightAction and usually calls applyHit. Nothing is done for left actions other than 4, 5, 6, 16, 17, 20,
     * 21 and 25.
     */
    private void resolveLeftAttack3() {
        // Only acts when leftX lies on the side leftFacingRight points to: left of the player when it
        // is true, right of it when false. Equal positions never pass.
        if ((leftX < rightX && leftFacingRight) || (leftX > rightX && !leftFacingRight)) {
            switch (leftAction) {
                case 4:
                    // Strict range check: with leftReach 40, a distance of 40 does not count.
                    // Contact only registers on leftSprite frame 1.
                    if (Math.abs(leftX - rightX) < leftReach && leftSprite.frame == 1) {
                        // Right actions 11 and 12 take the no-hit branch; any other state is hit.
                        if (rightAction == 11 || rightAction == 12) {
                            // One-shot latch: rightBlockSparkFrame and sparkLevel reset only on the first entry.
                            // Nothing here clears rightBlockSpark, so a later entry needs it cleared
                            // elsewhere.
                            if (!rightBlockSpark) {
                                rightBlockSpark = true;
                                rightBlockSparkFrame = 0;
                                sparkLevel = 0;
                            }
                            // When stageX is -104 and rightX is exactly 204, leftX moves down by
                            // moveStep. When stageX is -8 and rightX is exactly 16, it moves up.
                            // Both are exact equality checks, so any other rightX gives no
                            // pushback.
                            if (stageX == -104 && rightX == 204) {
                                leftX -= moveStep;
                            }
                            if (stageX == -8 && rightX == 16) {
                                leftX += moveStep;
                            }
                            // Exactly one of rightMovingLeft and rightMovingRight ends up true, chosen by
                            // leftFacingRight.
                            if (leftFacingRight) {
                                rightMovingLeft = true;
                                rightMovingRight = false;
                            } else {
                                rightMovingRight = true;
                                rightMovingLeft = false;
                            }
                        } else {
                            rightSprite.frame = 0;
                            rightAction = 7;
                            // Case 4 has no state guard around the hit. Right action 7 is not 11 or 12,
                            // so applyHit runs again on every call while the range and frame
                            // conditions hold.
                            applyHit(3, 0, false);
                            if (!rightHitSpark) {
                                rightHitSpark = true;
                                rightHitSparkFrame = 0;
                                sparkLevel = 0;
                            }
                            if (stageX == -104 && rightX == 204) {
                                leftX -= moveStep;
                            }
                            if (stageX == -8 && rightX == 16) {
                                leftX += moveStep;
                            }
                            if (leftFacingRight) {
                                rightMovingLeft = true;
                                rightMovingRight = false;
                            } else {
                                rightMovingRight = true;
                                rightMovingLeft = false;
                            }
                        }
                    }
                    break;
                case 5:
                    if (Math.abs(leftX - rightX) < leftReach && leftSprite.frame == 1) {
                        // Unlike left actions 4, 6 and 16, only rightAction 12 takes the no-hit branch here;
                        // rightAction 11 is hit.
                        if (rightAction == 12) {
                            if (!rightBlockSpark) {
                                rightBlockSpark = true;
                                rightBlockSparkFrame = 0;
                                sparkLevel = 1;
                            }
                            if (stageX == -104 && rightX == 204) {
                                leftX -= moveStep;
                            }
                            if (stageX == -8 && rightX == 16) {
                                leftX += moveStep;
                            }
                            if (leftFacingRight) {
                                rightMovingLeft = true;
                                rightMovingRight = false;
                            } else {
                                rightMovingRight = true;
                                rightMovingLeft = false;
                            }
                        } else {
                            // Right action 13 marks an applied hit, so applyHit runs once per entry.
                            // Pushback and movement flags below still run on every call.
                            if (rightAction != 13) {
                                rightSprite.frame = 0;
                                rightAction = 13;
                                applyHit(3, 0, false);
                                if (!rightHitSpark) {
                                    rightHitSpark = true;
                                    rightHitSparkFrame = 0;
                                    sparkLevel = 1;
                                }
                            }
                            if (stageX == -104 && rightX == 204) {
                                leftX -= moveStep;
                            }
                            if (stageX == -8 && rightX == 16) {
                                leftX += moveStep;
                            }
                            if (leftFacingRight) {
                                rightMovingLeft = true;
                                rightMovingRight = false;
                            } else {
                                rightMovingRight = true;
                                rightMovingLeft = false;
                            }
                        }
                    }
                    break;
                case 6:
                case 20:
                case 21:
                    // Contact needs leftSprite frame 3, 4 or 5. The facing test repeats the outer
                    // condition and always holds here.
                    if (Math.abs(leftX - rightX) < leftReach && (leftSprite.frame == 3 || leftSprite.frame == 4 || leftSprite.frame == 5) && ((leftFacingRight && leftX < rightX) || (!leftFacingRight && leftX > rightX))) {
                        if (rightAction == 11 || rightAction == 12) {
                            if (!rightBlockSpark) {
                                rightBlockSpark = true;
                                rightBlockSparkFrame = 0;
                                sparkLevel = 3;
                            }
                            if (stageX == -104 && rightX == 204) {
                                leftX -= moveStep;
                            }
                            if (stageX == -8 && rightX == 16) {
                                leftX += moveStep;
                            }
                            if (leftFacingRight) {
                                rightMovingLeft = true;
                                rightMovingRight = false;
                            } else {
                                rightMovingRight = true;
                                rightMovingLeft = false;
                            }
                        } else if (rightAction != 13) {
                            // Reached only when rightAction is not 11, 12 or 13. When rightAction is already
                            // 13 nothing happens at all, not even pushback, unlike leftAction 5.
                            rightSprite.frame = 0;
                            rightAction = 13;
                            applyHit(3, 0, false);
                            if (!rightHitSpark) {
                                rightHitSpark = true;
                                rightHitSparkFrame = 0;
                                sparkLevel = 3;
                            }
                            if (stageX == -104 && rightX == 204) {
                                leftX -= moveStep;
                            }
                            if (stageX == -8 && rightX == 16) {
                                leftX += moveStep;
                            }
                            if (leftFacingRight) {
                                rightMovingLeft = true;
                                rightMovingRight = false;
                            } else {
                                rightMovingRight = true;
                                rightMovingLeft = false;
                            }
                        }
                    }
                    break;
                case 15:
                    // Left action 15 ends the method with no effect, as does the default branch.
                    return;
                case 16:
                    // Contact is a band rather than a radius. With leftReach 60, only distances
                    // 21 to 59 count, so a player closer than leftReach - 40 is not hit.
                    if (Math.abs(leftX - rightX) < leftReach && Math.abs(leftX - rightX) > leftReach - 40 && leftSprite.frame > 1) {
                        if (rightAction == 11 || rightAction == 12) {
                            if (!rightBlockSpark) {
                                rightBlockSpark = true;
                                rightBlockSparkFrame = 0;
                                sparkLevel = 0;
                            }
                            if (stageX == -104 && rightX == 204) {
                                leftX -= moveStep;
                            }
                            if (stageX == -8 && rightX == 16) {
                                leftX += moveStep;
                            }
                            if (leftFacingRight) {
                                rightMovingLeft = true;
                                rightMovingRight = false;
                            } else {
                                rightMovingRight = true;
                                rightMovingLeft = false;
                            }
                        } else {
                            // Right action 10 marks the hit. Pushback is not applied on this path, only
                            // the movement flags, and only on the call that sets rightAction 10.
                            if (rightAction != 10) {
                                rightSprite.frame = 0;
                                rightAction = 10;
                                applyHit(3, 2, false);
                                rightDrops = true;
                                if (leftFacingRight) {
                                    rightMovingLeft = true;
                                    rightMovingRight = false;
                                } else {
                                    rightMovingRight = true;
                                    rightMovingLeft = false;
                                }
                            }
                        }
                    }
                    break;
                case 17:
                    // Any leftSprite frame above 0 counts as contact.
                    if (Math.abs(leftX - rightX) < leftReach && leftSprite.frame > 0) {
                        if (rightAction == 11 || rightAction == 12) {
                            if (!rightBlockSpark) {
                                rightBlockSpark = true;
                                rightBlockSparkFrame = 0;
                                sparkLevel = 0;
                            }
                            // In the no-hit branch, pushback and movement flags apply only for
                            // frames 1 and 2. From frame 3 on, only the latch runs.
                            if (leftSprite.frame < 3) {
                                if (stageX == -104 && rightX == 204) {
                                    leftX -= moveStep;
                                }
                                if (stageX == -8 && rightX == 16) {
                                    leftX += moveStep;
                                }
                                if (leftFacingRight) {
                                    rightMovingLeft = true;
                                    rightMovingRight = false;
                                } else {
                                    rightMovingRight = true;
                                    rightMovingLeft = false;
                                }
                            }
                        } else {
                            if (rightAction != 10) {
                                rightSprite.frame = 0;
                                rightAction = 10;
                                applyHit(3, 3, false);
                                rightDrops = true;
                                if (leftFacingRight) {
                                    rightMovingLeft = true;
                                    rightMovingRight = false;
                                } else {
                                    rightMovingRight = true;
                                    rightMovingLeft = false;
                                }
                            }
                        }
                    }
                    break;
                case 25:
                    // Each frame band of 4 checks a window for leftX that shifts 35 further left.
                    // With rightShotLeft, frames 4-7 need rightShotX - 40 < leftX < rightShotX, frames 8-11
                    // need rightShotX - 75 < leftX < rightShotX - 25, and frames 12-15 need rightShotX -
                    // 110 < leftX < rightShotX - 60. Only the first matching branch clears its flag
                    // and zeroes rightShotX.
                    if (leftSprite.frame >= 4 && leftSprite.frame < 8 && rightShotLeft && rightShotX + 40 - 40 > leftX && rightShotX - 40 < leftX) {
                        rightShotLeft = false;
                        rightShotX = 0;
                    } else if (leftSprite.frame >= 8 && leftSprite.frame < 12 && rightShotLeft && rightShotX + 50 - 40 - 35 > leftX && rightShotX - 40 - 35 < leftX) {
                        rightShotLeft = false;
                        rightShotX = 0;
                    } else if (leftSprite.frame >= 12 && leftSprite.frame < 16 && rightShotLeft && rightShotX + 50 - 40 - 35 - 35 > leftX && rightShotX - 40 - 35 - 35 < leftX) {
                        rightShotLeft = false;
                        rightShotX = 0;
                    } else if (leftSprite.frame >= 4 && leftSprite.frame < 8 && rightShotRight && rightShotX + 40 + 40 > leftX && rightShotX + 40 + 40 < leftX + 30) {
                        rightShotRight = false;
                        rightShotX = 0;
                    } else if (leftSprite.frame >= 8 && leftSprite.frame < 12 && rightShotRight && rightShotX + 40 + 40 + 35 > leftX && rightShotX + 40 + 40 + 35 < leftX + 50) {
                        rightShotRight = false;
                        rightShotX = 0;
                    } else if (leftSprite.frame >= 12 && leftSprite.frame < 16 && rightShotRight && rightShotX + 40 + 40 + 35 + 35 > leftX && rightShotX + 40 + 40 + 35 + 35 < leftX + 50) {
                        rightShotRight = false;
                        rightShotX = 0;
                    }
                    if (rightFireballActive) {
                        // The beam is tested against the fixed point leftX + 61 (26 + 35). Facing
                        // left in frames 4-7, it matches when rightFireballX <= leftX + 61 <= rightFireballX + 40.
                        // Frames 8-11 shift the span 35 left, to rightFireballX - 35 through rightFireballX + 15.
                        if (leftSprite.frame >= 4 && leftSprite.frame < 8 && !rightFireballRight && rightFireballX <= leftX + 26 + 35 && rightFireballX + 40 >= leftX + 26 + 35) {
                            rightFireballImpact = 0;
                            rightFireballActive = false;
                            rightFireballHit = false;
                        } else if (leftSprite.frame >= 8 && leftSprite.frame < 12 && !rightFireballRight && rightFireballX - 35 <= leftX + 26 + 35 && rightFireballX + 50 - 35 >= leftX + 26 + 35) {
                            rightFireballImpact = 0;
                            rightFireballActive = false;
                            rightFireballHit = false;
                        } else if (leftSprite.frame >= 12 && leftSprite.frame < 16 && !rightFireballRight && rightFireballX - 35 - 35 <= leftX + 26 + 35 && rightFireballX + 50 - 35 - 35 >= leftX + 26 + 35) {
                            rightFireballImpact = 0;
                            rightFireballActive = false;
                            rightFireballHit = false;
                        } else if (leftSprite.frame >= 4 && leftSprite.frame < 8 && rightFireballRight && rightFireballX + 35 + 35 >= leftX && rightFireballX + 35 + 35 < leftX + 30) {
                            rightFireballImpact = 0;
                            rightFireballActive = false;
                            rightFireballHit = false;
                        } else if (leftSprite.frame >= 8 && leftSprite.frame < 12 && rightFireballRight && rightFireballX + 35 + 35 + 35 >= leftX && rightFireballX + 35 + 35 + 35 < leftX + 30) {
                            rightFireballImpact = 0;
                            rightFireballActive = false;
                            rightFireballHit = false;
                        } else if (leftSprite.frame >= 12 && leftSprite.frame < 16 && rightFireballRight && rightFireballX + 35 + 35 + 35 + 35 >= leftX && rightFireballX + 35 + 35 + 35 + 35 < leftX + 30) {
                            rightFireballImpact = 0;
                            rightFireballActive = false;
                            rightFireballHit = false;
                        }
                    }
                    // Frames 4, 8 and 12 give reach 50, 90 and 130, growing by 40 per band.
                    if (leftSprite.frame == 4) {
                        if (Math.abs(leftX - rightX) < 50) {
                            if (rightAction == 11 || rightAction == 12) {
                                if (!rightBlockSpark) {
                                    rightBlockSpark = true;
                                    rightBlockSparkFrame = 0;
                                    sparkLevel = 3;
                                }
                                if (stageX == -104 && rightX == 204) {
                                    leftX -= moveStep;
                                }
                                if (stageX == -8 && rightX == 16) {
                                    leftX += moveStep;
                                }
                                if (leftFacingRight) {
                                    rightMovingLeft = true;
                                    rightMovingRight = false;
                                } else {
                                    rightMovingRight = true;
                                    rightMovingLeft = false;
                                }
                            } else {
                                // There is no rightAction 10 guard here, so on frame 4 applyHit runs on
                                // every call while the player stays within 50.
                                rightSprite.frame = 0;
                                rightAction = 10;
                                applyHit(3, 4, false);
                                rightDrops = true;
                                if (leftFacingRight) {
                                    rightMovingLeft = true;
                                    rightMovingRight = false;
                                } else {
                                    rightMovingRight = true;
                                    rightMovingLeft = false;
                                }
                            }
                        }
                    } else if (leftSprite.frame == 8) {
                        if (Math.abs(leftX - rightX) < 90) {
                            if (rightAction == 11 || rightAction == 12) {
                                if (!rightBlockSpark) {
                                    rightBlockSpark = true;
                                    rightBlockSparkFrame = 0;
                                    sparkLevel = 3;
                                }
                                if (stageX == -104 && rightX == 204) {
                                    leftX -= moveStep;
                                }
                                if (stageX == -8 && rightX == 16) {
                                    leftX += moveStep;
                                }
                                if (leftFacingRight) {
                                    rightMovingLeft = true;
                                    rightMovingRight = false;
                                } else {
                                    rightMovingRight = true;
                                    rightMovingLeft = false;
                                }
                            } else {
                                // Frames 8 and 12 differ from frame 4 only in setting rightSprite.frame
                                // to 1 and rightDropStep to 1.
                                rightSprite.frame = 1;
                                rightAction = 10;
                                applyHit(3, 4, false);
                                rightDrops = true;
                                rightDropStep = 1;
                                if (leftFacingRight) {
                                    rightMovingLeft = true;
                                    rightMovingRight = false;
                                } else {
                                    rightMovingRight = true;
                                    rightMovingLeft = false;
                                }
                            }
                        }
                    } else if (leftSprite.frame == 12 && Math.abs(leftX - rightX) < 130) {
                        if (rightAction == 11 || rightAction == 12) {
                            if (!rightBlockSpark) {
                                rightBlockSpark = true;
                                rightBlockSparkFrame = 0;
                                sparkLevel = 3;
                            }
                            if (stageX == -104 && rightX == 204) {
                                leftX -= moveStep;
                            }
                            if (stageX == -8 && rightX == 16) {
                                leftX += moveStep;
                            }
                            if (leftFacingRight) {
                                rightMovingLeft = true;
                                rightMovingRight = false;
                            } else {
                                rightMovingRight = true;
                                rightMovingLeft = false;
                            }
                        } else {
                            rightSprite.frame = 1;
                            rightAction = 10;
                            applyHit(3, 4, false);
                            rightDrops = true;
                            rightDropStep = 1;
                            if (leftFacingRight) {
                                rightMovingLeft = true;
                                rightMovingRight = false;
                            } else {
                                rightMovingRight = true;
                                rightMovingLeft = false;
                            }
                        }
                    }
                    // Second pass over the same distances with shifted ranges: frames 4-6, 7-10
                    // and 11-14. Frame 15 and frames 0-3 are never matched here.
                    if (leftSprite.frame > 3) {
                        // Frames 4, 8 and 12 match both passes. In right actions 11 and 12 the pushback
                        // then runs twice in one call, moving leftX by 2 * moveStep (16 by
                        // default). In other states the first pass already sets rightDrops, so
                        // this pass adds no second hit.
                        if (leftSprite.frame < 7) {
                            if (Math.abs(leftX - rightX) < 50) {
                                if (rightAction == 11 || rightAction == 12) {
                                    if (!rightBlockSpark) {
                                        rightBlockSpark = true;
                                        rightBlockSparkFrame = 0;
                                        sparkLevel = 3;
                                    }
                                    if (stageX == -104 && rightX == 204) {
                                        leftX -= moveStep;
                                    }
                                    if (stageX == -8 && rightX == 16) {
                                        leftX += moveStep;
                                    }
                                    if (leftFacingRight) {
                                        rightMovingLeft = true;
                                        rightMovingRight = false;
                                    } else {
                                        rightMovingRight = true;
                                        rightMovingLeft = false;
                                    }
                                } else if (!rightDrops) {
                                    // A hit from this pass sets rightAction 10 and rightDrops without
                                    // calling applyHit. The !rightDrops guard limits it to once
                                    // until rightDrops is cleared elsewhere.
                                    rightSprite.frame = 0;
                                    rightAction = 10;
                                    rightDrops = true;
                                    if (leftFacingRight) {
                                        rightMovingLeft = true;
                                        rightMovingRight = false;
                                    } else {
                                        rightMovingRight = true;
                                        rightMovingLeft = false;
                                    }
                                }
                            }
                        } else if (leftSprite.frame < 11) {
                            if (Math.abs(leftX - rightX) < 90) {
                                if (rightAction == 11 || rightAction == 12) {
                                    if (!rightBlockSpark) {
                                        rightBlockSpark = true;
                                        rightBlockSparkFrame = 0;
                                        sparkLevel = 3;
                                    }
                                    if (stageX == -104 && rightX == 204) {
                                        leftX -= moveStep;
                                    }
                                    if (stageX == -8 && rightX == 16) {
                                        leftX += moveStep;
                                    }
                                    if (leftFacingRight) {
                                        rightMovingLeft = true;
                                        rightMovingRight = false;
                                    } else {
                                        rightMovingRight = true;
                                        rightMovingLeft = false;
                                    }
                                } else if (!rightDrops) {
                                    rightSprite.frame = 0;
                                    rightAction = 10;
                                    rightDrops = true;
                                    if (leftFacingRight) {
                                        rightMovingLeft = true;
                                        rightMovingRight = false;
                                    } else {
                                        rightMovingRight = true;
                                        rightMovingLeft = false;
                                    }
                                }
                            }
                        } else if (leftSprite.frame < 15 && Math.abs(leftX - rightX) < 130) {
                            if (rightAction == 11 || rightAction == 12) {
                                if (!rightBlockSpark) {
                                    rightBlockSpark = true;
                                    rightBlockSparkFrame = 0;
                                    sparkLevel = 3;
                                }
                                if (stageX == -104 && rightX == 204) {
                                    leftX -= moveStep;
                                }
                                if (stageX == -8 && rightX == 16) {
                                    leftX += moveStep;
                                }
                                if (leftFacingRight) {
                                    rightMovingLeft = true;
                                    rightMovingRight = false;
                                } else {
                                    rightMovingRight = true;
                                    rightMovingLeft = false;
                                }
                            } else if (!rightDrops) {
                                rightSprite.frame = 0;
                                rightAction = 10;
                                rightDrops = true;
                                if (leftFacingRight) {
                                    rightMovingLeft = true;
                                    rightMovingRight = false;
                                } else {
                                    rightMovingRight = true;
                                    rightMovingLeft = false;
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
     * Resolves contact between leftSprite and the player for the current leftAction. Nothing happens
     * unless leftX is on the side rightX faces: below rightX when leftFacingRight, above it otherwise.
     * Equal positions never pass, and left actions without a case are ignored.
     */
    private void resolveLeftAttack2() {
        if ((leftX < rightX && leftFacingRight) || (leftX > rightX && !leftFacingRight)) {
            switch (leftAction) {

                case 4:
                    // Contact needs a distance strictly under leftReach and leftSprite in
                    // exactly frame 1.
                    if (Math.abs(leftX - rightX) < leftReach && leftSprite.frame == 1) {
                        // Right actions 11 and 12 skip applyHit. rightBlockSpark latches, so rightBlockSparkFrame and
                        // sparkLevel reset only on the first such contact.
                        if (rightAction == 11 || rightAction == 12) {
                            if (!rightBlockSpark) { rightBlockSpark = true; rightBlockSparkFrame = 0; sparkLevel = 0; }
                            // If stageX is -104 with rightX at exactly 204, or -8 with rightX
                            // at exactly 16, leftX moves by moveStep (8 by default): down for
                            // -104, up for -8.
                            if (stageX == -104 && rightX == 204) leftX -= moveStep;
                            if (stageX == -8   && rightX == 16)  leftX += moveStep;
                            // Exactly one of rightMovingLeft/rightMovingRight ends up true: rightMovingLeft when
                            // leftFacingRight, rightMovingRight otherwise.
                            if (!leftFacingRight) { rightMovingRight = true; rightMovingLeft = false; }
                            else          { rightMovingLeft  = true; rightMovingRight = false; }
                        } else {
                            // There is no state guard here, so applyHit runs on every call while
                            // the contact holds.
                            rightSprite.frame = 0; rightAction = 7; applyHit(2, 0, false);
                            if (!rightHitSpark) { rightHitSpark = true; rightHitSparkFrame = 0; sparkLevel = 0; }
                            if (stageX == -104 && rightX == 204) leftX -= moveStep;
                            if (stageX == -8   && rightX == 16)  leftX += moveStep;
                            if (!leftFacingRight) { rightMovingRight = true; rightMovingLeft = false; }
                            else          { rightMovingLeft  = true; rightMovingRight = false; }
                        }
                    }
                    break;

                case 5:
                    if (Math.abs(leftX - rightX) < leftReach && leftSprite.frame == 1) {
                        if (rightAction == 11 || rightAction == 12) {
                            if (!rightBlockSpark) { rightBlockSpark = true; rightBlockSparkFrame = 0; sparkLevel = 2; }
                            if (stageX == -104 && rightX == 204) leftX -= moveStep;
                            if (stageX == -8   && rightX == 16)  leftX += moveStep;
                            if (!leftFacingRight) { rightMovingRight = true; rightMovingLeft = false; }
                            else          { rightMovingLeft  = true; rightMovingRight = false; }
                        } else {
                            // The rightAction 8 guard makes the hit fire once per contact. The push and
                            // movement flags below still run on each call.
                            if (rightAction != 8) {
                                rightSprite.frame = 0; rightAction = 8; applyHit(2, 0, false);
                                if (!rightHitSpark) { rightHitSpark = true; rightHitSparkFrame = 0; sparkLevel = 2; }
                            }
                            if (stageX == -104 && rightX == 204) leftX -= moveStep;
                            if (stageX == -8   && rightX == 16)  leftX += moveStep;
                            if (!leftFacingRight) { rightMovingRight = true; rightMovingLeft = false; }
                            else          { rightMovingLeft  = true; rightMovingRight = false; }
                        }
                    }
                    break;

                case 6:
                case 20:
                case 21:
                    // Only poses 3 to 5 count here. The facing test repeats the outer one.
                    if (Math.abs(leftX - rightX) < leftReach
                            && (leftSprite.frame == 3 || leftSprite.frame == 4 || leftSprite.frame == 5)
                            && ((leftFacingRight && leftX < rightX) || (!leftFacingRight && leftX > rightX))) {
                        if (rightAction == 11 || rightAction == 12) {
                            if (!rightBlockSpark) { rightBlockSpark = true; rightBlockSparkFrame = 0; sparkLevel = 3; }
                            if (stageX == -104 && rightX == 204) leftX -= moveStep;
                            if (stageX == -8   && rightX == 16)  leftX += moveStep;
                            if (!leftFacingRight) { rightMovingRight = true; rightMovingLeft = false; }
                            else          { rightMovingLeft  = true; rightMovingRight = false; }
                        } else if (rightAction != 13) {
                            rightSprite.frame = 0; rightAction = 13; applyHit(2, 0, false);
                            if (!rightHitSpark) { rightHitSpark = true; rightHitSparkFrame = 0; sparkLevel = 3; }
                            if (stageX == -104 && rightX == 204) leftX -= moveStep;
                            if (stageX == -8   && rightX == 16)  leftX += moveStep;
                            if (!leftFacingRight) { rightMovingRight = true; rightMovingLeft = false; }
                            else          { rightMovingLeft  = true; rightMovingRight = false; }
                        }
                    }
                    break;

                case 15:
                    // frame > 1 accepts every frame from 2 up. The hit branch sets movement flags
                    // but never moves leftX.
                    if (Math.abs(leftX - rightX) < leftReach && leftSprite.frame > 1) {
                        if (rightAction == 11 || rightAction == 12) {
                            if (!rightBlockSpark) { rightBlockSpark = true; rightBlockSparkFrame = 0; sparkLevel = 0; }
                            if (stageX == -104 && rightX == 204) leftX -= moveStep;
                            if (stageX == -8   && rightX == 16)  leftX += moveStep;
                            if (!leftFacingRight) { rightMovingRight = true; rightMovingLeft = false; }
                            else          { rightMovingLeft  = true; rightMovingRight = false; }
                        } else if (rightAction != 13) {
                            rightSprite.frame = 0; rightAction = 13; applyHit(2, 1, false);
                            if (!leftFacingRight) { rightMovingRight = true; rightMovingLeft = false; }
                            else          { rightMovingLeft  = true; rightMovingRight = false; }
                        }
                    }
                    break;

                case 16:
                    if (Math.abs(leftX - rightX) < leftReach && leftSprite.frame > 1) {
                        if (rightAction == 11 || rightAction == 12) {
                            if (!rightBlockSpark) { rightBlockSpark = true; rightBlockSparkFrame = 0; sparkLevel = 0; }
                            // In right actions 11 and 12, only frame 3 pushes, and frame 4 stops
                            // leftMovingRight and leftMovingLeft. Other poses change nothing beyond the
                            // latch.
                            if (leftSprite.frame == 3) {
                                if (stageX == -104 && rightX == 204) leftX -= moveStep;
                                if (stageX == -8   && rightX == 16)  leftX += moveStep;
                                if (!leftFacingRight) { rightMovingRight = true; rightMovingLeft = false; }
                                else          { rightMovingLeft  = true; rightMovingRight = false; }
                            } else if (leftSprite.frame == 4) {
                                leftMovingRight = leftMovingLeft = false;
                            }
                        } else if (rightAction != 14) {
                            rightSprite.frame = 0; rightAction = 14; applyHit(2, 2, false);
                            if (!leftFacingRight) { rightMovingRight = true; rightMovingLeft = false; }
                            else          { rightMovingLeft  = true; rightMovingRight = false; }
                        }
                    }
                    break;

                case 17:
                    if (Math.abs(leftX - rightX) < leftReach && leftSprite.frame > 2) {
                        if (rightAction == 11 || rightAction == 12) {
                            if (!rightBlockSpark) { rightBlockSpark = true; rightBlockSparkFrame = 0; sparkLevel = 0; }
                            // Frames 3 and 4 push, while frame 5 clears the second movement pair.
                            if (leftSprite.frame < 5) {
                                if (stageX == -104 && rightX == 204) leftX -= moveStep;
                                if (stageX == -8   && rightX == 16)  leftX += moveStep;
                                if (!leftFacingRight) { rightMovingRight = true; rightMovingLeft = false; }
                                else          { rightMovingLeft  = true; rightMovingRight = false; }
                            } else if (leftSprite.frame == 5) {
                                leftMovingRight = leftMovingLeft = false;
                            }
                        } else if (rightAction != 14) {
                            rightSprite.frame = 0; rightAction = 14; applyHit(2, 3, false);
                            if (!leftFacingRight) { rightMovingRight = true; rightMovingLeft = false; }
                            else          { rightMovingLeft  = true; rightMovingRight = false; }
                        }
                    }
                    break;

                case 25:
                    // rightShotLeft is consumed when leftX falls in an open window below rightShotX. The
                    // window is 30 wide for poses 4-6 and 50 wide after that, and it slides 35
                    // lower per frame band. Example with rightShotX = 100: frames 4-6 accept leftX 61
                    // to 89, and poses 7-9 accept 26 to 74.
                    if (leftSprite.frame >= 4 && leftSprite.frame < 7 && rightShotLeft
                            && rightShotX + 30 - 40 > leftX && rightShotX - 40 < leftX) {
                        rightShotLeft = false; rightShotX = 0;
                    } else if (leftSprite.frame >= 7 && leftSprite.frame < 10 && rightShotLeft
                            && rightShotX + 50 - 40 - 35 > leftX && rightShotX - 40 - 35 < leftX) {
                        rightShotLeft = false; rightShotX = 0;
                    } else if (leftSprite.frame >= 10 && leftSprite.frame < 13 && rightShotLeft
                            && rightShotX + 50 - 40 - 35 - 35 > leftX && rightShotX - 40 - 35 - 35 < leftX) {
                        rightShotLeft = false; rightShotX = 0;
                    } else if (leftSprite.frame >= 13 && leftSprite.frame < 16 && rightShotLeft
                            && rightShotX + 50 - 40 - 35 - 35 - 35 > leftX && rightShotX - 40 - 35 - 35 - 35 < leftX) {
                        rightShotLeft = false; rightShotX = 0;
                    }
                    else if (leftSprite.frame >= 4 && leftSprite.frame < 7 && rightShotRight
                            && rightShotX + 40 + 40 > leftX && rightShotX + 40 + 40 < leftX + 30) {
                        rightShotRight = false; rightShotX = 0;
                    } else if (leftSprite.frame >= 7 && leftSprite.frame < 10 && rightShotRight
                            && rightShotX + 40 + 40 + 35 > leftX && rightShotX + 40 + 40 + 35 < leftX + 50) {
                        rightShotRight = false; rightShotX = 0;
                    } else if (leftSprite.frame >= 10 && leftSprite.frame < 13 && rightShotRight
                            && rightShotX + 40 + 40 + 35 + 35 > leftX && rightShotX + 40 + 40 + 35 + 35 < leftX + 50) {
                        rightShotRight = false; rightShotX = 0;
                    } else if (leftSprite.frame >= 13 && leftSprite.frame < 16 && rightShotRight
                            && rightShotX + 40 + 40 + 35 + 35 + 35 > leftX && rightShotX + 40 + 40 + 35 + 35 + 35 < leftX + 50) {
                        rightShotRight = false; rightShotX = 0;
                    }

                    // While rightFireballActive is set, a matching beam clears rightFireballActive and rightFireballHit and zeroes
                    // rightFireballImpact. When not facing right, the point leftX + 61 must sit within
                    // rightFireballX..rightFireballX+30 for poses 4-6, shifting by 35 per band. Example with leftX =
                    // 100: rightFireballX 131 to 161.
                    if (rightFireballActive) {
                        if (leftSprite.frame >= 4 && leftSprite.frame < 7 && !rightFireballRight
                                && rightFireballX <= leftX + 26 + 35 && rightFireballX + 30 >= leftX + 26 + 35) {
                            rightFireballImpact = 0; rightFireballActive = rightFireballHit = false;
                        } else if (leftSprite.frame >= 7 && leftSprite.frame < 10 && !rightFireballRight
                                && rightFireballX - 35 <= leftX + 26 + 35 && rightFireballX + 50 - 35 >= leftX + 26 + 35) {
                            rightFireballImpact = 0; rightFireballActive = rightFireballHit = false;
                        } else if (leftSprite.frame >= 10 && leftSprite.frame < 13 && !rightFireballRight
                                && rightFireballX - 35 - 35 <= leftX + 26 + 35 && rightFireballX + 50 - 35 - 35 >= leftX + 26 + 35) {
                            rightFireballImpact = 0; rightFireballActive = rightFireballHit = false;
                        } else if (leftSprite.frame >= 13 && leftSprite.frame < 16 && !rightFireballRight
                                && rightFireballX - 35 - 35 - 35 <= leftX + 26 + 35 && rightFireballX + 50 - 35 - 35 - 35 >= leftX + 26 + 35) {
                            rightFireballImpact = 0; rightFireballActive = rightFireballHit = false;
                        } else if (leftSprite.frame >= 4 && leftSprite.frame < 7 && rightFireballRight
                                && rightFireballX + 35 + 35 >= leftX && rightFireballX + 35 + 35 < leftX + 30) {
                            rightFireballImpact = 0; rightFireballActive = rightFireballHit = false;
                        } else if (leftSprite.frame >= 7 && leftSprite.frame < 10 && rightFireballRight
                                && rightFireballX + 35 + 35 + 35 >= leftX && rightFireballX + 35 + 35 + 35 < leftX + 30) {
                            rightFireballImpact = 0; rightFireballActive = rightFireballHit = false;
                        } else if (leftSprite.frame >= 10 && leftSprite.frame < 13 && rightFireballRight
                                && rightFireballX + 35 + 35 + 35 + 35 >= leftX && rightFireballX + 35 + 35 + 35 + 35 < leftX + 30) {
                            rightFireballImpact = 0; rightFireballActive = rightFireballHit = false;
                        } else if (leftSprite.frame >= 13 && leftSprite.frame < 16 && rightFireballRight
                                && rightFireballX + 35 + 35 + 35 + 35 + 35 >= leftX && rightFireballX + 35 + 35 + 35 + 35 + 35 < leftX + 30) {
                            rightFireballImpact = 0; rightFireballActive = rightFireballHit = false;
                        }
                    }

                    // Only the first frame of each band gets here: 4, 7, 10 and 13, with ranges 40,
                    // 75, 110 and 145. The range grows by 35 per band, like the windows above.
                    // These checks run after the key and beam checks even when one of those
                    // matched, and they do not use leftReach.
                    if (leftSprite.frame == 4 && Math.abs(leftX - rightX) < 40) {
                        if (rightAction == 11 || rightAction == 12) {
                            if (!rightBlockSpark) { rightBlockSpark = true; rightBlockSparkFrame = 0; sparkLevel = 3; }
                            if (stageX == -104 && rightX == 204) leftX -= moveStep;
                            if (stageX == -8   && rightX == 16)  leftX += moveStep;
                            if (!leftFacingRight) { rightMovingRight = true; rightMovingLeft = false; }
                            else          { rightMovingLeft  = true; rightMovingRight = false; }
                        } else {
                            // There is no state guard, so applyHit(2, 4, false) repeats on every
                            // call while the frame and distance hold.
                            rightSprite.frame = 0; rightAction = 14; applyHit(2, 4, false);
                            if (!leftFacingRight) { rightMovingRight = true; rightMovingLeft = false; }
                            else          { rightMovingLeft  = true; rightMovingRight = false; }
                        }
                    } else if (leftSprite.frame == 7 && Math.abs(leftX - rightX) < 75) {
                        if (rightAction == 11 || rightAction == 12) {
                            if (!rightBlockSpark) { rightBlockSpark = true; rightBlockSparkFrame = 0; sparkLevel = 3; }
                            if (stageX == -104 && rightX == 204) leftX -= moveStep;
                            if (stageX == -8   && rightX == 16)  leftX += moveStep;
                            if (!leftFacingRight) { rightMovingRight = true; rightMovingLeft = false; }
                            else          { rightMovingLeft  = true; rightMovingRight = false; }
                        } else {
                            rightSprite.frame = 0; rightAction = 14; applyHit(2, 4, false);
                            if (!leftFacingRight) { rightMovingRight = true; rightMovingLeft = false; }
                            else          { rightMovingLeft  = true; rightMovingRight = false; }
                        }
                    } else if (leftSprite.frame == 10 && Math.abs(leftX - rightX) < 110) {
                        if (rightAction == 11 || rightAction == 12) {
                            if (!rightBlockSpark) { rightBlockSpark = true; rightBlockSparkFrame = 0; sparkLevel = 3; }
                            if (stageX == -104 && rightX == 204) leftX -= moveStep;
                            if (stageX == -8   && rightX == 16)  leftX += moveStep;
                            if (!leftFacingRight) { rightMovingRight = true; rightMovingLeft = false; }
                            else          { rightMovingLeft  = true; rightMovingRight = false; }
                        } else {
                            rightSprite.frame = 0; rightAction = 14; applyHit(2, 4, false);
                            if (!leftFacingRight) { rightMovingRight = true; rightMovingLeft = false; }
                            else          { rightMovingLeft  = true; rightMovingRight = false; }
                        }
                    } else if (leftSprite.frame == 13 && Math.abs(leftX - rightX) < 145) {
                        if (rightAction == 11 || rightAction == 12) {
                            if (!rightBlockSpark) { rightBlockSpark = true; rightBlockSparkFrame = 0; sparkLevel = 3; }
                            if (stageX == -104 && rightX == 204) leftX -= moveStep;
                            if (stageX == -8   && rightX == 16)  leftX += moveStep;
                            if (!leftFacingRight) { rightMovingRight = true; rightMovingLeft = false; }
                            else          { rightMovingLeft  = true; rightMovingRight = false; }
                        } else {
                            rightSprite.frame = 0; rightAction = 14; applyHit(2, 4, false);
                            if (!leftFacingRight) { rightMovingRight = true; rightMovingLeft = false; }
                            else          { rightMovingLeft  = true; rightMovingRight = false; }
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
        // Runs only when the left fighter faces the player, using the same leftX/rightX test that
        // updateFacing uses to set leftFacingRight. With equal x positions nothing happens.
        if (leftX < rightX && leftFacingRight
                || (leftX > rightX && !leftFacingRight)) {
            // Each leftAction has its own window of leftSprite.frame values in which contact counts.
            // Left actions not listed here do nothing. In every one, rightAction 11 or 12 takes the rightBlockSpark
            // path with rightBlockSparkFrame and a push. Other states take the hit path, which sets the right fighter's
            // state and calls applyHit.
            switch (leftAction) {
                case 4:
                    if (Math.abs(leftX - rightX) < leftReach) {
                        if (rightAction == 11 || rightAction == 12) {
                            // rightBlockSpark and rightHitSpark make the rightBlockSparkFrame, rightHitSparkFrame and sparkLevel resets
                            // happen only on the first frame of contact. Without them the counters
                            // would restart every frame while in range.
                            if (!rightBlockSpark) {
                                rightBlockSpark = true;
                                rightBlockSparkFrame = 0;
                                sparkLevel = 0;
                            }
                            // If the player is pinned at the right limit with the scroll at -104,
                            // the push is applied to the left fighter instead, because neither the
                            // player nor the view can move further.
                            if (stageX == -104 && rightX == 204) {
                                leftX -= moveStep;
                            }
                            if (stageX == -8 && rightX == 16) {
                                leftX += moveStep;
                            }
                            // The push direction is away from the left fighter. When leftFacingRight is
                            // clear the left fighter is on the right, so the player is sent right
                            // through rightMovingRight, which moveRightFighter consumes.
                            if (!leftFacingRight) {
                                rightMovingRight = true;
                                rightMovingLeft = false;
                            } else {
                                rightMovingLeft = true;
                                rightMovingRight = false;
                            }
                        } else {
                            rightSprite.frame = 0;
                            rightAction = 7;
                            applyHit(0, 0, false);
                            if (!rightHitSpark) {
                                rightHitSpark = true;
                                rightHitSparkFrame = 0;
                                sparkLevel = 0;
                            }
                            if (stageX == -104 && rightX == 204) {
                                leftX -= moveStep;
                            }
                            if (stageX == -8 && rightX == 16) {
                                leftX += moveStep;
                            }
                            if (!leftFacingRight) {
                                rightMovingRight = true;
                                rightMovingLeft = false;
                            } else {
                                rightMovingLeft = true;
                                rightMovingRight = false;
                            }
                        }
                        return;
                    }
                    return;
                case 5:
                    if (Math.abs(leftX - rightX) < leftReach) {
                        if (rightAction == 12) {
                            if (!rightBlockSpark) {
                                rightBlockSpark = true;
                                rightBlockSparkFrame = 0;
                                sparkLevel = 1;
                            }
                            if (stageX == -104 && rightX == 204) {
                                leftX -= moveStep;
                            }
                            if (stageX == -8 && rightX == 16) {
                                leftX += moveStep;
                            }
                            if (!leftFacingRight) {
                                rightMovingRight = true;
                                rightMovingLeft = false;
                            } else {
                                rightMovingLeft = true;
                                rightMovingRight = false;
                            }
                        } else if (rightAction != 13) {
                            if (stageX == -104 && rightX == 204) {
                                leftX -= moveStep;
                            }
                            if (stageX == -8 && rightX == 16) {
                                leftX += moveStep;
                            }
                            if (!leftFacingRight) {
                                rightMovingRight = true;
                                rightMovingLeft = false;
                            } else {
                                rightMovingLeft = true;
                                rightMovingRight = false;
                            }
                            rightSprite.frame = 0;
                            rightAction = 13;
                            applyHit(0, 0, false);
                            if (!rightHitSpark) {
                                rightHitSpark = true;
                                rightHitSparkFrame = 0;
                                sparkLevel = 1;
                            }
                        }
                        return;
                    }
                    return;
                case 6:
                case 20:
                case 21:
                    if (!(Math.abs(leftX - rightX) >= leftReach)) {
                        if (rightAction == 11 || rightAction == 12) {
                            // Left actions 6, 20 and 21 register contact only on phases 4 and 5.
                            if (leftSprite.frame != 4 && leftSprite.frame != 5) {
                                return;
                            }
                            if (!rightBlockSpark) {
                                rightBlockSpark = true;
                                rightBlockSparkFrame = 0;
                                sparkLevel = 3;
                            }
                            if (stageX == -104 && rightX == 204) {
                                leftX -= moveStep;
                            }
                            if (stageX == -8 && rightX == 16) {
                                leftX += moveStep;
                            }
                            if (!leftFacingRight) {
                                rightMovingRight = true;
                                rightMovingLeft = false;
                            } else {
                                rightMovingLeft = true;
                                rightMovingRight = false;
                            }
                        } else if (!((leftSprite.frame == 4 || leftSprite.frame == 5)
                                && ((leftFacingRight && leftX < rightX) || (!leftFacingRight && leftX > rightX))
                                && rightAction != 13)) {
                            return;
                        } else {
                            rightSprite.frame = 0;
                            rightAction = 13;
                            applyHit(0, 0, false);
                            if (!rightHitSpark) {
                                rightHitSpark = true;
                                rightHitSparkFrame = 0;
                                sparkLevel = 3;
                            }
                            if (stageX == -104 && rightX == 204) {
                                leftX -= moveStep;
                            }
                            if (stageX == -8 && rightX == 16) {
                                leftX += moveStep;
                            }
                            if (!leftFacingRight) {
                                rightMovingRight = true;
                                rightMovingLeft = false;
                                return;
                            } else {
                                rightMovingLeft = true;
                                rightMovingRight = false;
                                return;
                            }
                        }
                        return;
                    }
                    return;
                case 15:
                    // Left action 15 needs frame above 0 and a gap under leftReach. Frames 1 to 9 hold
                    // the right fighter in rightAction 24 without a hit. From frame 10 on, applyHit(0, 1, false)
                    // is applied once, guarded by rightAction 14.
                    if (!(Math.abs(leftX - rightX) >= leftReach || leftSprite.frame <= 0)) {
                        if (rightAction == 11 || rightAction == 12) {
                            if (!rightBlockSpark) {
                                rightBlockSpark = true;
                                rightBlockSparkFrame = 0;
                                sparkLevel = 0;
                            }
                            // On the rightBlockSpark path the push starts only at frame 10, matching the
                            // frame at which the hit path strikes.
                            if (leftSprite.frame >= 10) {
                                if (stageX == -104 && rightX == 204) {
                                    leftX -= moveStep;
                                }
                                if (stageX == -8 && rightX == 16) {
                                    leftX += moveStep;
                                }
                                if (!leftFacingRight) {
                                    rightMovingRight = true;
                                    rightMovingLeft = false;
                                    return;
                                } else {
                                    rightMovingLeft = true;
                                    rightMovingRight = false;
                                    return;
                                }
                            }
                            return;
                        } else if (leftSprite.frame <= 0) {
                            return;
                        } else {
                            if (leftSprite.frame < 10) {
                                if (rightAction == 24 || rightAction == 14) {
                                    return;
                                }
                                rightSprite.frame = 0;
                                rightAction = 24;
                                rightMovingRight = false;
                                rightMovingLeft = false;
                                return;
                            } else if (rightAction != 14) {
                                if (stageX == -104 && rightX == 204) {
                                    leftX -= moveStep;
                                }
                                if (stageX == -8 && rightX == 16) {
                                    leftX += moveStep;
                                }
                                rightSprite.frame = 0;
                                rightAction = 14;
                                applyHit(0, 1, false);
                                if (!leftFacingRight) {
                                    rightMovingRight = true;
                                    rightMovingLeft = false;
                                    return;
                                } else {
                                    rightMovingLeft = true;
                                    rightMovingRight = false;
                                    return;
                                }
                            } else {
                                return;
                            }
                        }
                    }
                    return;
                case 16:
                    if (!(Math.abs(leftX - rightX) >= leftReach)) {
                        if (rightAction == 11 || rightAction == 12) {
                            // Left action 16 counts contact from frame 3. On the rightBlockSpark path the
                            // counters are set from frame 3, but the push is only applied during
                            // phases 4 to 6.
                            if (leftSprite.frame < 3) {
                                return;
                            }
                            if (!rightBlockSpark) {
                                rightBlockSpark = true;
                                rightBlockSparkFrame = 0;
                                sparkLevel = 0;
                            }
                            if (leftSprite.frame < 4 || leftSprite.frame > 6) {
                                return;
                            }
                            if (stageX == -104 && rightX == 204) {
                                leftX -= moveStep;
                            }
                            if (stageX == -8 && rightX == 16) {
                                leftX += moveStep;
                            }
                            if (!leftFacingRight) {
                                rightMovingRight = true;
                                rightMovingLeft = false;
                                return;
                            } else {
                                rightMovingLeft = true;
                                rightMovingRight = false;
                                return;
                            }
                        } else if (leftSprite.frame < 3 || rightAction == 14) {
                            return;
                        } else {
                            rightSprite.frame = 0;
                            rightAction = 14;
                            applyHit(0, 2, false);
                            if (!leftFacingRight) {
                                rightMovingRight = true;
                                rightMovingLeft = false;
                                return;
                            } else {
                                rightMovingLeft = true;
                                rightMovingRight = false;
                                return;
                            }
                        }
                    }
                    return;
                case 17:
                    if (!(Math.abs(leftX - rightX) >= leftReach)) {
                        if (rightAction == 11 || rightAction == 12) {
                            // Left action 17 uses phases 4 to 7. The push happens on phases 5 and 6. On
                            // frame 7 the left fighter's own movement flags are cleared.
                            if (!(leftSprite.frame > 3 && leftSprite.frame < 8)) {
                                return;
                            }
                            if (!rightBlockSpark) {
                                rightBlockSpark = true;
                                rightBlockSparkFrame = 0;
                                sparkLevel = 0;
                            }
                            if (leftSprite.frame > 4 && leftSprite.frame < 7) {
                                if (stageX == -104 && rightX == 204) {
                                    leftX -= moveStep;
                                }
                                if (stageX == -8 && rightX == 16) {
                                    leftX += moveStep;
                                }
                                if (!leftFacingRight) {
                                    rightMovingRight = true;
                                    rightMovingLeft = false;
                                    return;
                                } else {
                                    rightMovingLeft = true;
                                    rightMovingRight = false;
                                    return;
                                }
                            } else if (leftSprite.frame == 7) {
                                leftMovingLeft = false;
                                leftMovingRight = false;
                                return;
                            } else {
                                return;
                            }
                        } else if (!(leftSprite.frame > 3 && leftSprite.frame < 8)) {
                            return;
                        } else {
                            if (rightAction != 14) {
                                rightSprite.frame = 0;
                                rightAction = 14;
                                applyHit(0, 3, false);
                                if (!leftFacingRight) {
                                    rightMovingRight = true;
                                    rightMovingLeft = false;
                                    return;
                                } else {
                                    rightMovingLeft = true;
                                    rightMovingRight = false;
                                    return;
                                }
                            }
                            return;
                        }
                    }
                    return;
                case 25:
                    // Left action 25 ignores leftReach and uses fixed distances instead. This first
                    // test is true when frame is above 10 or the gap is at least 50. So the
                    // gap-under-40 branch below can only run for frames 11 to 17, and only frame
                    // 15 acts in it. A gap under 50 with frame 10 or less falls through to the
                    // rightAction 24 and frame-9 handling further down.
                    if (leftSprite.frame > 10 || Math.abs(leftX - rightX) >= 50) {
                        if (leftSprite.frame <= 17 && Math.abs(leftX - rightX) < 40) {
                            if (leftSprite.frame != 15) {
                                return;
                            }
                            if (rightAction == 11 || rightAction == 12) {
                                if (!rightBlockSpark) {
                                    rightBlockSpark = true;
                                    rightBlockSparkFrame = 0;
                                    sparkLevel = 0;
                                }
                                if (stageX == -104 && rightX == 204) {
                                    leftX -= moveStep;
                                }
                                if (stageX == -8 && rightX == 16) {
                                    leftX += moveStep;
                                }
                                if (!leftFacingRight) {
                                    rightMovingRight = true;
                                    rightMovingLeft = false;
                                    return;
                                } else {
                                    rightMovingLeft = true;
                                    rightMovingRight = false;
                                    return;
                                }
                            } else {
                                rightSprite.frame = 0;
                                rightAction = 14;
                                applyHit(0, 2, false);
                                if (!leftFacingRight) {
                                    rightMovingRight = true;
                                    rightMovingLeft = false;
                                    return;
                                } else {
                                    rightMovingLeft = true;
                                    rightMovingRight = false;
                                    return;
                                }
                            }
                        } else if (leftSprite.frame < 28 && Math.abs(leftX - rightX) < 88 && leftSprite.frame > 20 && leftSprite.frame < 24) {
                            if (rightAction != 11 && rightAction != 12) {
                                if (leftSprite.frame == 21) {
                                    rightSprite.frame = 0;
                                    rightAction = 14;
                                    applyHit(0, 4, false);
                                    if (!leftFacingRight) {
                                        rightMovingRight = true;
                                        rightMovingLeft = false;
                                        return;
                                    } else {
                                        rightMovingLeft = true;
                                        rightMovingRight = false;
                                        return;
                                    }
                                }
                                return;
                            } else {
                                if (!rightBlockSpark) {
                                    rightBlockSpark = true;
                                    rightBlockSparkFrame = 0;
                                    sparkLevel = 0;
                                }
                                if (leftSprite.frame != 22 && leftSprite.frame != 23) {
                                    return;
                                }
                                if (stageX == -104 && rightX == 204) {
                                    leftX -= moveStep;
                                }
                                if (stageX == -8 && rightX == 16) {
                                    leftX += moveStep;
                                }
                                if (!leftFacingRight) {
                                    rightMovingRight = true;
                                    rightMovingLeft = false;
                                    return;
                                } else {
                                    rightMovingLeft = true;
                                    rightMovingRight = false;
                                    return;
                                }
                            }
                        } else {
                            return;
                        }
                    } else if (rightAction != 11 && rightAction != 12) {
                        // The state check stops the right fighter's frame from being reset to 0 on every
                        // frame while the left fighter is still winding up.
                        if (leftSprite.frame < 9) {
                            if (rightAction != 24) {
                                rightSprite.frame = 0;
                                rightAction = 24;
                                rightMovingRight = false;
                                rightMovingLeft = false;
                                return;
                            }
                            return;
                        } else if (leftSprite.frame != 9) {
                            return;
                        } else {
                            rightSprite.frame = 0;
                            rightAction = 14;
                            applyHit(0, 1, false);
                            if (!leftFacingRight) {
                                rightMovingRight = true;
                                rightMovingLeft = false;
                                return;
                            } else {
                                rightMovingLeft = true;
                                rightMovingRight = false;
                                return;
                            }
                        }
                    } else if (leftSprite.frame < 9) {
                        if (!rightBlockSpark) {
                            rightBlockSpark = true;
                            rightBlockSparkFrame = 0;
                            sparkLevel = 0;
                        }
                        return;
                    } else if (leftSprite.frame == 9) {
                        if (!rightBlockSpark) {
                            rightBlockSpark = true;
                            rightBlockSparkFrame = 0;
                            sparkLevel = 0;
                        }
                        if (stageX == -104 && rightX == 204) {
                            leftX -= moveStep;
                        }
                        if (stageX == -8 && rightX == 16) {
                            leftX += moveStep;
                        }
                        if (!leftFacingRight) {
                            rightMovingRight = true;
                            rightMovingLeft = false;
                            return;
                        } else {
                            rightMovingLeft = true;
                            rightMovingRight = false;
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
     * Moves the left fighter, or scrolls the world in its place, according to leftMovingRight and
     * leftMovingLeft. The leftFacingRight branch and the other branch use mirrored edge thresholds.
     */
    private void moveLeftFighter() {
        if (leftFacingRight) {
            if (leftMovingRight) {
                // Scroll instead of move. With the left fighter near the left side (leftX under
                // 48) and the player past 128, the background and the player shift left by one
                // step while leftX stays put. stageX must still be above -104 for this to happen.
                if (leftX < 48 && stageX > -104 && rightX > 128) {
                    stageX -= moveStep;
                    rightX -= moveStep;
                    if (leftFireballActive) {
                        leftFireballX -= moveStep;
                    }
                    if (rightFireballActive) {
                        rightFireballX -= moveStep;
                    }
                    if (leftShotLeft || leftShotRight) {
                        leftShotX -= moveStep;
                    }
                    if (rightShotLeft || rightShotRight) {
                        // stageX is the x at which drawBackground draws the background.
                        // leftFireballX, rightFireballX, leftShotX and rightShotX move by the same moveStep
                        // whenever stageX scrolls, so they keep their place against the
                        // background. A new world-positioned value must be added to every one of
                        // these blocks, or it will drift when the screen scrolls.
                        rightShotX -= moveStep;
                    }
                } else if (Math.abs(leftX - rightX) <= 24 && leftAction != 2 && leftAction != 6 && stageX >= -104) {
                    if (stageX > -104) {
                        stageX -= moveStep;
                        if (leftFireballActive) {
                            leftFireballX -= moveStep;
                        }
                        if (rightFireballActive) {
                            rightFireballX -= moveStep;
                        }
                        if (leftShotLeft || leftShotRight) {
                            leftShotX -= moveStep;
                        }
                        if (rightShotLeft || rightShotRight) {
                            rightShotX -= moveStep;
                        }
                    } else if (stageX == -104 && rightX < 204) {
                        leftX += moveStep;
                        rightX += moveStep;
                    }
                } else if (Math.abs(leftX - rightX) <= 24 && leftSprite.frame > 3 && (leftAction == 2 || leftAction == 6) && stageX == -104 && rightX == 204) {
                    leftX -= moveStep;
                } else if (Math.abs(leftX - rightX) <= 24 && leftSprite.frame > 3 && (leftAction == 2 || leftAction == 6)) {
                    if (leftX >= rightX) {
                        // Near the right limit the player is pulled back one step and the scroll
                        // advances to make room. Otherwise the left fighter simply steps past.
                        if (rightX >= 196) {
                            rightX -= moveStep;
                            stageX += moveStep;
                        } else {
                            leftX += moveStep;
                        }
                    } else if (rightX > 128 && stageX > -104) {
                        stageX -= moveStep;
                        leftX -= moveStep;
                        if (leftFireballActive) {
                            leftFireballX -= moveStep;
                        }
                        if (rightFireballActive) {
                            rightFireballX -= moveStep;
                        }
                        if (leftShotLeft || leftShotRight) {
                            leftShotX -= moveStep;
                        }
                        if (rightShotLeft || rightShotRight) {
                            rightShotX -= moveStep;
                        }
                    } else {
                        if (rightX < 204) {
                            rightX += moveStep;
                        }
                        leftX -= moveStep;
                    }
                } else if (leftX < 204) {
                    leftX += moveStep;
                }
            }
            // This is not an else of the leftMovingRight branch. When leftFacingRight is set, both flags can
            // act in one call, and their steps can cancel out.
            if (leftMovingLeft) {
                if (stageX < -8 && leftX < 48 && rightX < 204) {
                    stageX += moveStep;
                    rightX += moveStep;
                    if (leftFireballActive) {
                        leftFireballX += moveStep;
                    }
                    if (rightFireballActive) {
                        rightFireballX += moveStep;
                    }
                    if (leftShotLeft || leftShotRight) {
                        leftShotX += moveStep;
                    }
                    if (rightShotLeft || rightShotRight) {
                        rightShotX += moveStep;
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
        // With leftFacingRight clear, this mirrors the leftFacingRight branch with the edges swapped. Here
        // scrolling happens when the left fighter is past 128 and the player is above 16. The
        // else-if below means only one of leftMovingRight and leftMovingLeft acts per call.
        if (leftMovingRight) {
            if (stageX > -104 && leftX > 128 && rightX > 16) {
                stageX -= moveStep;
                rightX -= moveStep;
                if (leftFireballActive) {
                    leftFireballX -= moveStep;
                }
                if (rightFireballActive) {
                    rightFireballX -= moveStep;
                }
                if (leftShotLeft || leftShotRight) {
                    leftShotX -= moveStep;
                }
                if (rightShotLeft || rightShotRight) {
                    rightShotX -= moveStep;
                    return;
                }
                return;
            } else if (leftX < 204) {
                leftX += moveStep;
                return;
            } else {
                return;
            }
        } else if (leftMovingLeft) {
            if (leftX > 128 && stageX < -8 && rightX < 48) {
                stageX += moveStep;
                rightX += moveStep;
                if (leftFireballActive) {
                    leftFireballX += moveStep;
                }
                if (rightFireballActive) {
                    rightFireballX += moveStep;
                }
                if (leftShotLeft || leftShotRight) {
                    leftShotX += moveStep;
                }
                if (rightShotLeft || rightShotRight) {
                    rightShotX += moveStep;
                    return;
                }
                return;
            } else if (Math.abs(leftX - rightX) <= 24 && leftAction != 2 && leftAction != 6 && stageX <= -8) {
                if (stageX < -8) {
                    stageX += moveStep;
                    if (leftFireballActive) {
                        leftFireballX += moveStep;
                    }
                    if (rightFireballActive) {
                        rightFireballX += moveStep;
                    }
                    if (leftShotLeft || leftShotRight) {
                        leftShotX += moveStep;
                    }
                    if (rightShotLeft || rightShotRight) {
                        rightShotX += moveStep;
                        return;
                    }
                    return;
                } else if (stageX == -8 && rightX > 16) {
                    leftX -= moveStep;
                    rightX -= moveStep;
                    return;
                } else {
                    return;
                }
            } else if (Math.abs(leftX - rightX) <= 24 && leftSprite.frame > 3 && (leftAction == 2 || leftAction == 6) && stageX == -8 && rightX == 16) {
                leftX += moveStep;
                return;
            } else if (Math.abs(leftX - rightX) <= 24 && leftSprite.frame > 3 && (leftAction == 2 || leftAction == 6)) {
                if (leftX <= rightX) {
                    // The player is within one step of the left limit. It is nudged right and the
                    // scroll is moved back so the left fighter can keep advancing.
                    if (rightX <= 24) {
                        rightX += moveStep;
                        stageX -= moveStep;
                        return;
                    }
                    leftX -= moveStep;
                    return;
                } else if (rightX >= 48 || stageX >= -8) {
                    if (rightX > 16) {
                        rightX -= moveStep;
                    }
                    leftX += moveStep;
                    return;
                } else {
                    stageX += moveStep;
                    leftX += moveStep;
                    if (leftFireballActive) {
                        leftFireballX += moveStep;
                    }
                    if (rightFireballActive) {
                        rightFireballX += moveStep;
                    }
                    if (leftShotLeft || leftShotRight) {
                        leftShotX += moveStep;
                    }
                    if (rightShotLeft || rightShotRight) {
                        rightShotX += moveStep;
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
     * Same movement rules as moveLeftFighter with the roles swapped. rightX, rightAction, rightSprite.frame,
     * rightFacingRight and rightMovingLeft/rightMovingRight take the places of leftX, leftAction, leftSprite.frame,
     * leftFacingRight and leftMovingRight/leftMovingLeft. A change to one method usually needs the matching
     * change in the other.
     */
    private void moveRightFighter() {
        if (rightFacingRight) {
            if (rightMovingLeft) {
                if (rightX < 48 && stageX > -104 && leftX > 128) {
                    stageX -= moveStep;
                    leftX -= moveStep;
                    if (leftFireballActive) {
                        leftFireballX -= moveStep;
                    }
                    if (rightFireballActive) {
                        rightFireballX -= moveStep;
                    }
                    if (leftShotLeft || leftShotRight) {
                        leftShotX -= moveStep;
                    }
                    if (rightShotLeft || rightShotRight) {
                        rightShotX -= moveStep;
                    }
                } else if (Math.abs(leftX - rightX) <= 24 && rightAction != 2 && rightAction != 6 && stageX >= -104) {
                    if (stageX > -104) {
                        stageX -= moveStep;
                        if (leftFireballActive) {
                            leftFireballX -= moveStep;
                        }
                        if (rightFireballActive) {
                            rightFireballX -= moveStep;
                        }
                        if (leftShotLeft || leftShotRight) {
                            leftShotX -= moveStep;
                        }
                        if (rightShotLeft || rightShotRight) {
                            rightShotX -= moveStep;
                        }
                    } else if (stageX == -104 && leftX < 204) {
                        leftX += moveStep;
                        rightX += moveStep;
                    }
                } else if (Math.abs(leftX - rightX) <= 24 && rightSprite.frame > 3 && (rightAction == 2 || rightAction == 6) && stageX == -104 && leftX == 204) {
                    rightX -= moveStep;
                } else if (Math.abs(leftX - rightX) <= 24 && rightSprite.frame > 3 && (rightAction == 2 || rightAction == 6)) {
                    if (rightX >= leftX) {
                        if (leftX >= 196) {
                            leftX -= moveStep;
                            stageX += moveStep;
                        } else {
                            rightX += moveStep;
                        }
                    } else if (leftX > 128 && stageX > -104) {
                        stageX -= moveStep;
                        rightX -= moveStep;
                        if (leftFireballActive) {
                            leftFireballX -= moveStep;
                        }
                        if (rightFireballActive) {
                            rightFireballX -= moveStep;
                        }
                        if (leftShotLeft || leftShotRight) {
                            leftShotX -= moveStep;
                        }
                        if (rightShotLeft || rightShotRight) {
                            rightShotX -= moveStep;
                        }
                    } else {
                        if (leftX < 204) {
                            leftX += moveStep;
                        }
                        rightX -= moveStep;
                    }
                } else if (rightX < 204) {
                    rightX += moveStep;
                }
            }
            if (rightMovingRight) {
                if (stageX < -8 && rightX < 48 && leftX < 204) {
                    stageX += moveStep;
                    leftX += moveStep;
                    if (leftFireballActive) {
                        leftFireballX += moveStep;
                    }
                    if (rightFireballActive) {
                        rightFireballX += moveStep;
                    }
                    if (leftShotLeft || leftShotRight) {
                        leftShotX += moveStep;
                    }
                    if (rightShotLeft || rightShotRight) {
                        rightShotX += moveStep;
                        return;
                    }
                    return;
                } else if (rightX > 16) {
                    rightX -= moveStep;
                    return;
                } else {
                    return;
                }
            }
            return;
        }
        // Unlike the rightFacingRight branch, this rightMovingLeft block does not return. The rightMovingRight block
        // below also runs when both flags are set.
        if (rightMovingLeft) {
            if (stageX > -104 && rightX > 128 && leftX > 16) {
                stageX -= moveStep;
                leftX -= moveStep;
                if (leftFireballActive) {
                    leftFireballX -= moveStep;
                }
                if (rightFireballActive) {
                    rightFireballX -= moveStep;
                }
                if (leftShotLeft || leftShotRight) {
                    leftShotX -= moveStep;
                }
                if (rightShotLeft || rightShotRight) {
                    rightShotX -= moveStep;
                }
            } else if (rightX < 204) {
                rightX += moveStep;
            }
        }
        if (!rightMovingRight) {
            return;
        }
        if (rightX > 128 && stageX < -8 && leftX < 48) {
            stageX += moveStep;
            leftX += moveStep;
            if (leftFireballActive) {
                leftFireballX += moveStep;
            }
            if (rightFireballActive) {
                rightFireballX += moveStep;
            }
            if (leftShotLeft || leftShotRight) {
                leftShotX += moveStep;
            }
            if (rightShotLeft || rightShotRight) {
                rightShotX += moveStep;
                return;
            }
            return;
        } else if (Math.abs(leftX - rightX) <= 24 && rightAction != 2 && rightAction != 6 && stageX <= -8) {
            if (stageX < -8) {
                stageX += moveStep;
                if (leftFireballActive) {
                    leftFireballX += moveStep;
                }
                if (rightFireballActive) {
                    rightFireballX += moveStep;
                }
                if (leftShotLeft || leftShotRight) {
                    leftShotX += moveStep;
                }
                if (rightShotLeft || rightShotRight) {
                    rightShotX += moveStep;
                    return;
                }
                return;
            } else if (stageX == -8 && leftX > 16) {
                leftX -= moveStep;
                rightX -= moveStep;
                return;
            } else {
                return;
            }
        } else if (Math.abs(leftX - rightX) <= 24 && rightSprite.frame > 3 && (rightAction == 2 || rightAction == 6) && stageX == -8 && leftX == 16) {
            rightX += moveStep;
            return;
        } else if (Math.abs(leftX - rightX) <= 24 && rightSprite.frame > 3 && (rightAction == 2 || rightAction == 6)) {
            if (rightX <= leftX) {
                if (leftX <= 24) {
                    leftX += moveStep;
                    stageX -= moveStep;
                    return;
                }
                rightX -= moveStep;
                return;
            } else if (leftX >= 48 || stageX >= -8) {
                if (leftX > 16) {
                    leftX -= moveStep;
                }
                rightX += moveStep;
                return;
            } else {
                stageX += moveStep;
                rightX += moveStep;
                if (leftFireballActive) {
                    leftFireballX += moveStep;
                }
                if (rightFireballActive) {
                    rightFireballX += moveStep;
                }
                if (leftShotLeft || leftShotRight) {
                    leftShotX += moveStep;
                }
                if (rightShotLeft || rightShotRight) {
                    rightShotX += moveStep;
                    return;
                }
                return;
            }
        } else if (rightX > 16) {
            rightX -= moveStep;
            return;
        } else {
            return;
        }
    }

    /**
     * Facing only updates in the listed left and right actions, so in every other value the current
     * facing is kept even if the fighters cross. Each pair of tests is exclusive. With equal x
     * positions neither flag changes.
     */
    private void updateFacing() {
        if (leftAction == 0 || leftAction == 1 || leftAction == 3 || leftAction == 7 || leftAction == 8
                || leftAction == 11 || leftAction == 12 || leftAction == 13 || leftAction == 14) {
            if (leftFacingRight && leftX > rightX) {
                leftFacingRight = false;
            }
            if (!leftFacingRight && leftX < rightX) {
                leftFacingRight = true;
            }
        }
        if (rightAction == 0 || rightAction == 1 || rightAction == 3 || rightAction == 7 || rightAction == 8
                || rightAction == 11 || rightAction == 12 || rightAction == 13 || rightAction == 14) {
            if (rightFacingRight && rightX > leftX) {
                rightFacingRight = false;
            }
            if (!rightFacingRight && rightX < leftX) {
                rightFacingRight = true;
            }
        }
    }

    // Clears the screen and draws the background image twice side by side at the scroll offset.
    private void drawBackground() {
        // Clears the 240 by 320 area to colour 0 before the background is drawn.
        fillColorRect(0, 0, 240, 320, 0);
        // The y position bottom-aligns the image against a 320-high screen, shifted by stageY.
        // For example, an image 200 high with stageY 0 is drawn at y 120.
        drawClippedImage(stageX, stageY + (320 - background.getHeight()),
                background.getWidth(), background.getHeight(), 0, 0, background);
        // The second copy starts where the first ends, so a negative stageX leaves no gap. For
        // example, if the image were 256 wide and stageX were -104, the copies would cover x -104
        // to 152 and 152 to 408.
        drawImageRegion(stageX + background.getWidth(),
                stageY + (320 - background.getHeight()),
                background.getWidth(), background.getHeight(), 0, 0, background);
    }

    /**
     * Full-area flashes drawn over the scene, one switch per side. Character 0 hands off to the target
     * drawing. Character 1 alternates white and black by counter parity while action 25 is held. Characters
     * 2 and 3 flash white only on frames 0 and 1.
     */
    private void drawOverlays() {
        switch (leftCharacter) {
            case 0:
                drawLeftTarget(graphics);
                break;

            case 1:
                if (leftAction == 25) {
                    if (leftSuperTick % 2 == 0) {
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

        // The right side's character 1 flicker keys on rightSuperTick rather than a blink counter, so it
        // changes colour only as often as rightSuperTick changes.
        switch (rightCharacter) {
            case 0:
                drawRightTarget(graphics);
                break;

            case 1:
                if (rightAction == 25) {
                    if (rightSuperTick % 2 == 0) {
                        fillColorRect(0, 0, 240, 320, 0xFFFFFF);
                    } else {
                        fillColorRect(0, 0, 240, 320, 0x000000);
                    }
                }
                break;

            case 2:
                if (rightAction == 25 && (rightSprite.frame == 0 || rightSprite.frame == 1)) {
                    fillColorRect(
                            0,
                            0,
                            240,
                            320,
                            0xFFFFFF);
                }
                break;

            case 3:
                if (rightAction == 25 && (rightSprite.frame == 0 || rightSprite.frame == 1)) {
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
                g.setClip(leftX - 20 - (leftFacingRight ? 15 : 0), 250, 50, 50);
                g.setColor(220, 255, 255);
                g.fillRoundRect(leftX - 20 - (leftFacingRight ? 15 : 0), 250, 50, 50,
                        180, 180);

            } else if (leftSprite.frame == 1) {
                g.setClip(leftX - 10 - (leftFacingRight ? 15 : 0), 260, 30, 30);
                g.setColor(180, 255, 200);
                g.fillRoundRect(leftX - 10 - (leftFacingRight ? 15 : 0), 260, 30, 30,
                        180, 180);
            } else if (leftSprite.frame == 2) {
                g.setClip(leftX - (leftFacingRight ? 15 : 0), 270, 10, 10);
                g.setColor(150, 255, 150);
                g.fillRoundRect(leftX - (leftFacingRight ? 15 : 0), 270, 10, 10,
                        180, 180);
            }
        }
    }

    /**
     * Counterpart of drawLeftTarget for the right fighter, with rightFacingRight in place of leftFacingRight. The
     * frame tests are separate ifs, but only one frame value can match, so they behave like the
     * left side's else-if chain.
     */
    private void drawRightTarget(Graphics g) {
        if (rightAction == 25) {
            if (rightSprite.frame == 0 || rightSprite.frame == 1) {
                fillColorRect(0, 0, 240, 320, 0xFFFFFF);
            }
        } else if (rightAction == 17 && rightSprite.frame < 3) {
            fillColorRect(0, 0, 240, 320, 0x000000);
            if (rightSprite.frame == 0) {
                g.setClip(rightX - 20 - (rightFacingRight ? 15 : 0), 250, 50, 50);
                g.setColor(220, 255, 255);
                g.fillRoundRect(rightX - 20 - (rightFacingRight ? 15 : 0), 250, 50,
                        50, 180, 180);

            }
            if (rightSprite.frame == 1) {
                g.setClip(rightX - 10 - (rightFacingRight ? 15 : 0), 260, 30, 30);
                g.setColor(180, 255, 200);
                g.fillRoundRect(rightX - 10 - (rightFacingRight ? 15 : 0), 260, 30,
                        30, 180, 180);
            }
            if (rightSprite.frame == 2) {
                g.setClip(rightX - (rightFacingRight ? 15 : 0), 270, 10, 10);
                g.setColor(150, 255, 150);
                g.fillRoundRect(rightX - (rightFacingRight ? 15 : 0), 270, 10,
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
                rightX - 15,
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
        // move the shots and resolve hits, so hits are checked once per draw and only for character 3.
        if (leftCharacter == 3) {
            updateLeftShots();
        }
        if (rightCharacter == 3) {
            updateRightShots();
        }
    }

    /**
     * Draw order is icon, body, character, projectile, effect, then drops; each later layer covers
     * the earlier ones. The frame advances after drawing, so the stored value is the frame that
     * will be drawn next.
     */
    private void drawLeftPlayer() {
        if (leftCharacter == 1) {
            drawLeftCharging();
        }

        if (leftCharacter == 1 && leftAction == 25) {
            if (leftFacingRight) {
                drawClippedImage(leftX - 27, leftY - 74, 55, 74, 0, 0,
                        charIdleB);
                // Overlays a 37-pixel-high band from column 55. leftSuperPose 0 or 1 picks source row 0
                // or 37, so the top half alternates between two poses on each animated tick.
                drawClippedImage(leftX - 27, leftY - 74, 55, 37, 55,
                        leftSuperPose * 37, charIdleB);
            } else {
                drawImageRegion(leftX - 27, leftY - 74, 55, 74, 0, 0,
                        charIdleB);
                drawImageRegion(leftX - 27, leftY - 74, 55, 37, 55,
                        leftSuperPose * 37, charIdleB);
            }

            if (screenState == 2
                    || screenState == 10) {
                leftSuperPose++;
            }
            // This check runs on every call, so leftSuperPose stays 0 or 1 even in states that do not
            // advance it.
            if (leftSuperPose > 1)
                leftSuperPose = 0;

        } else {
            leftSprite.draw(0, leftAction,
                    leftX, leftY, graphics, leftFacingRight);

            if (screenState == 2 || screenState == 10)
                leftSprite.frame++;
            // This also runs when the frame did not advance, so any frame at or past frameCount is
            // brought back to 0 before the next draw.
            if (leftSprite.frame >= leftSprite.frameCount)
                leftSprite.frame = 0;
        }

        if (leftCharacter == 1) {
            drawLeftCharacter();
            if (leftFireballActive) {
                updateLeftFireball();
            }
        }

        drawLeftEffect();

        if (leftFacingRight) {
            drawLeftDrops();
        } else {
            drawLeftDropsAlt();
        }
    }

    /**
     * Right-hand counterpart. Its counters advance only in screenState 2, not 10. In action 25 it
     * draws only the full 74-pixel body without the rightSuperPose band, though rightSuperPose still
     * toggles.
     */
    private void drawRightPlayer() {
        if (rightCharacter == 1) {
            drawRightCharging();
        }

        if (rightCharacter == 1 && rightAction == 25) {
            if (rightFacingRight) {
                drawClippedImage(rightX - 27, rightY - 74, 55, 74, 0, 0,
                        charIdleB);
            } else {
                drawImageRegion(rightX - 27, rightY - 74, 55, 74, 0, 0,
                        charIdleB);
            }

            if (screenState == 2) {
                rightSuperPose++;
            }
            if (rightSuperPose > 1)
                rightSuperPose = 0;

        } else {
            rightSprite.draw(0, rightAction, rightX, rightY, graphics, rightFacingRight);

            if (screenState == 2)
                rightSprite.frame++;
            if (rightSprite.frame >= rightSprite.frameCount)
                rightSprite.frame = 0;
        }

        if (rightCharacter == 1) {
            drawRightCharacter();
            if (rightFireballActive) {
                updateRightFireball();
            }
        }

        drawRightEffect();

        if (!rightFacingRight) {
            drawRightDropsAlt();
        } else {
            drawRightDrops();
        }

    }

    /**
     * The ball overlay shows on even frames only, so it blinks on alternate ticks. It depends on
     * the opposite fighter's character, rightCharacter, being 1.
     */
    private void drawLeftEffect() {
        if (rightCharacter == 1 && leftAction == 22
                && (leftSprite.frame % 2 == 0)) {
            if (leftFacingRight) {

                drawClippedImage(leftX - 25, leftY - 60, 51, 71, 0, 0,
                        ballImage);

            } else {
                drawImageRegion(leftX - 30, leftY - 60,
                        51, 71, 0, 0, ballImage);

            }
        }
    }

    private void drawRightEffect() {
        if (leftCharacter == 1 && rightAction == 22
                && (rightSprite.frame % 2 == 0)) {
            if (rightFacingRight) {

                drawClippedImage(rightX - 25, rightY - 60, 51, 71, 0, 0,
                        ballImage);

            } else {
                drawImageRegion(rightX - 30, rightY - 60, 51, 71, 0, 0,
                        ballImage);

            }
        }
    }

    /**
     * One drop burst for the right fighter while rightDrops is set. rightDropStep walks dropYOffsets
     * once. rightDropFrame cycles 0, 1, 2 over dropOffsetsB, dropWidths and dropFrames, so those arrays
     * need at least three entries. With 6 dropYOffsets, the burst draws at rightDropStep 0 to 5 and
     * lasts 6 animated ticks.
     */
    private void drawRightDrops() {
        if (rightDrops) {

            drawClippedImage(
                    rightX - 25 + dropOffsetsB[rightDropFrame],
                    rightY - 70 + dropYOffsets[rightDropStep],
                    dropWidths[rightDropFrame],
                    41,
                    dropFrames[rightDropFrame],
                    0,
                    dropSheet);
            drawClippedImage(
                    rightX - 25,
                    rightY - 29 + dropYOffsets[rightDropStep],
                    43,
                    38,
                    37,
                    41,
                    dropSheet);
            if (screenState == 2) {
                rightDropStep++;
            }

            // The test follows the increment, so the last entry is drawn before the reset.
            // Clearing rightDrops is what ends the burst.
            if (rightDropStep > dropYOffsets.length - 1) {
                rightDropStep = 0;
                rightDropFrame = 0;
                rightDrops = false;
            }

            if (screenState == 2) {
                rightDropFrame++;
            }

            if (rightDropFrame > 2) {
                rightDropFrame = 0;
            }

        }
    }

    /**
     * The same burst for the other facing. It uses dropOffsetsA shifted 10 right, and rightDropFrame
     * cycles only 0 and 1 here.
     */
    private void drawRightDropsAlt() {
        if (rightDrops) {

            drawImageRegion(
                    rightX - 25 + 10 + dropOffsetsA[rightDropFrame],
                    rightY - 70 + dropYOffsets[rightDropStep],
                    dropWidths[rightDropFrame],
                    41,
                    dropFrames[rightDropFrame],
                    0,
                    dropSheet);
            drawImageRegion(
                    rightX - 25,
                    rightY - 29 + dropYOffsets[rightDropStep],
                    43,
                    38,
                    37,
                    41,
                    dropSheet);
            if (screenState == 2) {
                rightDropStep++;
            }

            if (rightDropStep > dropYOffsets.length - 1) {
                rightDropStep = 0;
                rightDropFrame = 0;
                rightDrops = false;
            }

            if (screenState == 2) {
                rightDropFrame++;
            }

            if (rightDropFrame > 1) {
                rightDropFrame = 0;
            }

        }
    }

    /**
     * The left fighter's burst, flagged by leftDrops. leftDropStep walks dropYOffsets once, and leftDropFrame
     * cycles 0 and 1 in both facings.
     */
    private void drawLeftDrops() {
        if (leftDrops) {
            drawClippedImage(
                    leftX - 25 + dropOffsetsB[leftDropFrame],
                    leftY - 70 + dropYOffsets[leftDropStep],
                    dropWidths[leftDropFrame],
                    41,
                    dropFrames[leftDropFrame],
                    0,
                    dropSheet);
            drawClippedImage(
                    leftX - 25,
                    leftY - 29 + dropYOffsets[leftDropStep],
                    43,
                    38,
                    37,
                    41,
                    dropSheet);
            if (screenState == 2) {
                leftDropStep++;
            }

            if (leftDropStep > dropYOffsets.length - 1) {
                leftDropStep = 0;
                leftDropFrame = 0;
                leftDrops = false;
            }

            if (screenState == 2) {
                leftDropFrame++;
            }

            if (leftDropFrame > 1) {
                leftDropFrame = 0;
            }

        }
    }

    private void drawLeftDropsAlt() {
        if (leftDrops) {
            drawImageRegion(
                    leftX - 25 + 10 + dropOffsetsA[leftDropFrame],
                    leftY - 70 + dropYOffsets[leftDropStep],
                    dropWidths[leftDropFrame],
                    41,
                    dropFrames[leftDropFrame],
                    0,
                    dropSheet);
            drawImageRegion(
                    leftX - 25,
                    leftY - 29 + dropYOffsets[leftDropStep],
                    43,
                    38,
                    37,
                    41,
                    dropSheet);
            if (screenState == 2) {
                leftDropStep++;
            }

            if (leftDropStep > dropYOffsets.length - 1) {
                leftDropStep = 0;
                leftDropFrame = 0;
                leftDrops = false;
            }

            if (screenState == 2) {
                leftDropFrame++;
            }

            if (leftDropFrame > 1) {
                leftDropFrame = 0;
            }

        }
    }

    /**
     * The left fighter's shots. leftShotRight moves one right and leftShotLeft moves one left, both
     * drawn at leftY - 40 from leftSprite.image.
     */
    private void updateLeftShots() {
        if (leftShotRight) {
            if (screenState == 2
                    || screenState == 10) {
                leftShotFrame++;
            }

            // leftShotFrame cycles 0, 1, 2 and picks the source rectangles at (167,120), (168,140)
            // and (168,162).
            if (leftShotFrame > 2)
                leftShotFrame = 0;

            if (leftShotFrame == 0) {
                drawClippedImage(
                        leftShotX,
                        leftY - 40,
                        33,
                        19,
                        167,
                        120,
                        leftSprite.image);
            } else if (leftShotFrame == 1) {
                drawClippedImage(
                        leftShotX,
                        leftY - 40,
                        32,
                        21,
                        168,
                        140,
                        leftSprite.image);
            } else if (leftShotFrame == 2) {
                drawClippedImage(
                        leftShotX,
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
                leftShotX += 10;
            }

            // shot reaches the right fighter
            if (leftShotX + 40 > rightX
                    && leftShotX + 40 < rightX + 46) {
                // A hit needs leftShotX + 40 strictly between rightX and rightX + 46. With
                // rightX 150, that is leftShotX 111 to 155. In actions 11 and 12 the shot is
                // absorbed without damage. Only the first absorb sets rightBlockSpark and resets rightBlockSparkFrame
                // and sparkLevel; every absorb removes the shot and pushes the fighter.
                if (rightAction == 11
                        || rightAction == 12) {
                    if (!rightBlockSpark) {
                        rightBlockSpark = true;
                        rightBlockSparkFrame = 0;
                        sparkLevel = 0;
                    }
                    leftShotRight = false;
                    leftShotX = 0;
                    if (rightFacingRight) {
                        rightMovingRight = true;
                        rightMovingLeft = false;
                    } else {
                        rightMovingLeft = true;
                        rightMovingRight = false;
                    }
                } else if (!((rightAction == 2 || rightAction == 6)
                        && rightSprite.frame > 0
                        && rightSprite.frame < 5)
                        && rightAction != 14) {
                    // Reached only when the fighter is neither in action 2 or 6 at frames 1 to 4
                    // nor already in action 14. Otherwise the shot is not removed and keeps flying
                    // through.
                    leftShotRight = false;
                    leftShotX = 0;
                    rightSprite.frame = 0;
                    rightAction = 14;
                    applyHit(3, 1, false);
                    if (rightFacingRight) {
                        rightMovingRight = true;
                        rightMovingLeft = false;
                    } else {
                        rightMovingLeft = true;
                        rightMovingRight = false;
                    }
                }

            }

            // In action 17 the right fighter cancels the shot within a narrower window that
            // depends on its character and frame. Character 1 covers frames 1 to 7 with leftShotX + 80 inside
            // rightX..rightX + 26. Character 0 covers frames 3 to 9 with + 100. Character 2 covers frames
            // 3 and 4 with + 80 and a 30-wide window. This runs after the hit test, so a shot
            // consumed there already has leftShotX 0.
            if (rightCharacter == 1
                    && rightAction == 17
                    && rightSprite.frame > 0 && rightSprite.frame < 8) {
                if (leftShotX + 40 + 40 > rightX
                        && leftShotX + 40
                        + 40 < rightX
                        + 26) {

                    leftShotRight = false;
                    leftShotX = 0;
                }
            } else if (rightCharacter == 0
                    && rightAction == 17
                    && rightSprite.frame > 2 && rightSprite.frame < 10) {
                if (leftShotX + 40 + 60 > rightX
                        && leftShotX + 40
                        + 60 < rightX
                        + 26) {

                    leftShotRight = false;
                    leftShotX = 0;
                }
            } else if (rightCharacter == 2
                    && rightAction == 17
                    && rightSprite.frame > 2 && rightSprite.frame < 5) {
                if (leftShotX + 40 + 40 > rightX
                        && leftShotX + 40
                        + 40 < rightX
                        + 30) {

                    leftShotRight = false;
                    leftShotX = 0;
                }
            }

            // Past x 240 the shot has left the area and ends.
            if (leftShotX > 240) {
                leftShotRight = false;
                leftShotX = 0;
            }

        }

        // The leftward shot follows the same rules. It hits while leftShotX lies between rightX -
        // 46 and rightX, and leftShotX falls by 10 per animated tick.
        if (leftShotLeft) {
            if (screenState == 2
                    || screenState == 10) {
                leftShotFrame++;
            }

            if (leftShotFrame > 2)
                leftShotFrame = 0;

            if (leftShotFrame == 0) {
                drawImageRegion(
                        leftShotX,
                        leftY - 40,
                        33,
                        19,
                        167,
                        120,
                        leftSprite.image);
            } else if (leftShotFrame == 1) {
                drawImageRegion(
                        leftShotX,
                        leftY - 40,
                        32,
                        21,
                        168,
                        140,
                        leftSprite.image);
            } else if (leftShotFrame == 2) {
                drawImageRegion(
                        leftShotX,
                        leftY - 40,
                        32,
                        18,
                        168,
                        162,
                        leftSprite.image);
            }

            if (screenState == 2
                    || screenState == 10) {
                leftShotX -= 10;
            }

            if (leftShotX + 46 > rightX
                    && leftShotX < rightX) {
                if (rightAction == 11
                        || rightAction == 12) {
                    if (!rightBlockSpark) {
                        rightBlockSpark = true;
                        rightBlockSparkFrame = 0;
                        sparkLevel = 0;
                    }
                    leftShotLeft = false;
                    leftShotX = 0;
                    if (rightFacingRight) {
                        rightMovingRight = true;
                        rightMovingLeft = false;
                    } else {
                        rightMovingLeft = true;
                        rightMovingRight = false;
                    }
                } else if (!((rightAction == 2 || rightAction == 6)
                        && rightSprite.frame > 0
                        && rightSprite.frame < 5)
                        && rightAction != 14) {
                    leftShotLeft = false;
                    leftShotX = 0;
                    rightSprite.frame = 0;
                    rightAction = 14;
                    applyHit(3, 1, false);
                    if (rightFacingRight) {
                        rightMovingRight = true;
                        rightMovingLeft = false;
                    } else {
                        rightMovingLeft = true;
                        rightMovingRight = false;
                    }
                }

            }

            // The cancel windows for the leftward direction are shifted the other way and use
            // slightly different frame ranges from the rightward ones.
            if (rightCharacter == 1
                    && rightAction == 17
                    && rightSprite.frame > 1 && rightSprite.frame < 9) {

                if (leftShotX + 26 - 40 > rightX
                        && leftShotX - 40 < rightX) {
                    leftShotLeft = false;
                    leftShotX = 0;
                }
            } else if (rightCharacter == 0
                    && rightAction == 17
                    && rightSprite.frame > 3 && rightSprite.frame < 10) {

                if (leftShotX + 36 - 60 > rightX
                        && leftShotX - 60 < rightX) {
                    leftShotLeft = false;
                    leftShotX = 0;
                }
            } else if (rightCharacter == 2
                    && rightAction == 17
                    && rightSprite.frame > 2 && rightSprite.frame < 5) {
                if (leftShotX + 30 - 40 > rightX
                        && leftShotX - 40 < rightX) {
                    leftShotLeft = false;
                    leftShotX = 0;
                }
            }

            // 33 is the widest shot frame, so below -33 the shot is fully past the left edge.
            if (leftShotX < -33) {
                leftShotLeft = false;
                leftShotX = 0;
            }
        }
    }

    /**
     * The right fighter's shots. rightShotRight moves right and rightShotLeft moves left, with rightShotFrame as the frame
     * counter and rightShotX as the position; both advance only in screenState 2. Hits and cancels
     * mirror updateLeftShots but test against leftX and the left fighter's action and frame. They
     * set leftBlockSpark and leftBlockSparkFrame on the first absorb and pass true to applyHit.
     */
    private void updateRightShots() {
        if (rightShotRight) {

            if (screenState == 2) {
                rightShotFrame++;
            }

            if (rightShotFrame > 2)
                rightShotFrame = 0;

            if (rightShotFrame == 0) {
                drawClippedImage(
                        rightShotX,
                        rightY - 40,
                        33,
                        19,
                        167,
                        120,
                        rightSprite.image);
            } else if (rightShotFrame == 1) {
                drawClippedImage(
                        rightShotX,
                        rightY - 40,
                        32,
                        21,
                        168,
                        140,
                        rightSprite.image);
            } else if (rightShotFrame == 2) {
                drawClippedImage(
                        rightShotX,
                        rightY - 40,
                        32,
                        18,
                        168,
                        162,
                        rightSprite.image);
            }

            if (screenState == 2) {
                rightShotX += 10;
            }

            // shot reaches the left fighter
            if (rightShotX + 40 > leftX
                    && rightShotX + 40 < leftX + 46) {
                // Actions 11 and 12 absorb the shot without damage. Only the first absorb resets
                // leftBlockSparkFrame and sparkLevel.
                if (leftAction == 11
                        || leftAction == 12) {
                    if (!leftBlockSpark) {
                        leftBlockSpark = true;
                        leftBlockSparkFrame = 0;
                        sparkLevel = 0;
                    }
                    rightShotRight = false;
                    rightShotX = 0;
                    if (leftFacingRight) {
                        leftMovingLeft = true;
                        leftMovingRight = false;
                    } else {
                        leftMovingRight = true;
                        leftMovingLeft = false;
                    }
                } else if (!((leftAction == 2 || leftAction == 6)
                        && leftSprite.frame > 0
                        && leftSprite.frame < 5)
                        && leftAction != 14) {
                    // Reached only when the left fighter is neither in action 2 or 6 at frames 1
                    // to 4 nor already in action 14. Otherwise the shot keeps flying.
                    rightShotRight = false;
                    rightShotX = 0;
                    leftSprite.frame = 0;
                    leftAction = 14;
                    applyHit(3, 1, true);
                    if (leftFacingRight) {
                        leftMovingLeft = true;
                        leftMovingRight = false;
                    } else {
                        leftMovingRight = true;
                        leftMovingLeft = false;
                    }
                }

            }

            if (leftCharacter == 1
                    && leftAction == 17
                    && leftSprite.frame > 0 && leftSprite.frame < 8) {
                if (rightShotX + 40 + 40 > leftX
                        && rightShotX + 40
                        + 40 < leftX
                        + 26) {

                    rightShotRight = false;
                    rightShotX = 0;
                }
            } else if (leftCharacter == 0
                    && leftAction == 17
                    && leftSprite.frame > 2 && leftSprite.frame < 10) {
                if (rightShotX + 40 + 60 > leftX
                        && rightShotX + 40
                        + 60 < leftX
                        + 26) {

                    rightShotRight = false;
                    rightShotX = 0;
                }
            } else if (leftCharacter == 2
                    && leftAction == 17
                    && leftSprite.frame > 2 && leftSprite.frame < 5) {

                if (rightShotX + 40 + 40 > leftX
                        && rightShotX + 40
                        + 40 < leftX
                        + 30) {
                    rightShotRight = false;
                    rightShotX = 0;
                }
            }

            if (rightShotX > 240) {
                rightShotRight = false;
                rightShotX = 0;
            }

        }

        if (rightShotLeft) {

            if (screenState == 2) {
                rightShotFrame++;
            }

            if (rightShotFrame > 2)
                rightShotFrame = 0;

            if (rightShotFrame == 0) {
                drawImageRegion(
                        rightShotX,
                        rightY - 40,
                        33,
                        19,
                        167,
                        120,
                        rightSprite.image);
            } else if (rightShotFrame == 1) {
                drawImageRegion(
                        rightShotX,
                        rightY - 40,
                        32,
                        21,
                        168,
                        140,
                        rightSprite.image);
            } else if (rightShotFrame == 2) {
                drawImageRegion(
                        rightShotX,
                        rightY - 40,
                        32,
                        18,
                        168,
                        162,
                        rightSprite.image);
            }

            if (screenState == 2) {
                rightShotX -= 10;
            }

            if (rightShotX + 46 > leftX
                    && rightShotX < leftX) {

                if (leftAction == 11
                        || leftAction == 12) {
                    if (!leftBlockSpark) {
                        leftBlockSpark = true;
                        leftBlockSparkFrame = 0;
                        sparkLevel = 0;
                    }
                    rightShotLeft = false;
                    rightShotX = 0;
                    if (leftFacingRight) {
                        leftMovingLeft = true;
                        leftMovingRight = false;
                    } else {
                        leftMovingRight = true;
                        leftMovingLeft = false;
                    }
                } else if (!((leftAction == 2 || leftAction == 6)
                        && leftSprite.frame > 0
                        && leftSprite.frame < 5)
                        && leftAction != 14) {
                    rightShotLeft = false;
                    rightShotX = 0;
                    leftSprite.frame = 0;
                    leftAction = 14;
                    applyHit(3, 1, true);
                    if (leftFacingRight) {
                        leftMovingLeft = true;
                        leftMovingRight = false;
                    } else {
                        leftMovingRight = true;
                        leftMovingLeft = false;
                    }
                }

            }
            if (leftCharacter == 1
                    && leftAction == 17
                    && leftSprite.frame > 1 && leftSprite.frame < 9) {

                if (rightShotX + 26 - 40 > leftX
                        && rightShotX - 40 < leftX) {
                    rightShotLeft = false;
                    rightShotX = 0;
                }
            } else if (leftCharacter == 0
                    && leftAction == 17
                    && leftSprite.frame > 3 && leftSprite.frame < 10) {

                if (rightShotX + 36 - 60 > leftX
                        && rightShotX - 60 < leftX) {
                    rightShotLeft = false;
                    rightShotX = 0;
                }
            } else if (leftCharacter == 2
                    && leftAction == 17
                    && leftSprite.frame > 2 && leftSprite.frame < 5) {

                if (rightShotX + 30 - 40 > leftX
                        && rightShotX - 40 < leftX) {
                    rightShotLeft = false;
                    rightShotX = 0;
                }
            }

            // Past -33 the widest frame is fully off the left edge.
            if (rightShotX < -33) {
                rightShotLeft = false;
                rightShotX = 0;
            }

        }
    }

    /**
     * A four-frame sequence for action 23, where frame 3 reuses frame 1's source so the motion
     * runs 0, 1, 2, 1. Frames past 3 draw nothing. Frames 1 and 3 are 43 pixels tall against 41,
     * so they start 2 pixels higher and keep the same bottom.
     */
    private void drawRightCharging() {
        if (rightAction == 23) {

            if (rightFacingRight) {

                // This facing draws at rightX - 5 (rightX + 20 - 25); the other draws at rightX
                // - 31.
                if (rightSprite.frame == 0) {
                    drawImageRegion(
                            rightX + 20 - 25,
                            rightY - 40,
                            37,
                            41,
                            161,
                            77,
                            rightSprite.image);
                } else if (rightSprite.frame == 1) {
                    drawImageRegion(
                            rightX + 20 - 25,
                            rightY - 42,
                            37,
                            43,
                            181,
                            172,
                            rightSprite.image);
                } else if (rightSprite.frame == 2) {
                    drawImageRegion(
                            rightX + 20 - 25,
                            rightY - 40,
                            39,
                            40,
                            179,
                            216,
                            rightSprite.image);
                } else if (rightSprite.frame == 3) {
                    drawImageRegion(
                            rightX + 20 - 25,
                            rightY - 42,
                            37,
                            43,
                            181,
                            172,
                            rightSprite.image);
                }

            } else {

                if (rightSprite.frame == 0) {
                    drawClippedImage(
                            rightX - 56 + 25,
                            rightY - 40,
                            37,
                            41,
                            161,
                            77,
                            rightSprite.image);
                } else if (rightSprite.frame == 1) {
                    drawClippedImage(
                            rightX - 56 + 25,
                            rightY - 42,
                            37,
                            43,
                            181,
                            172,
                            rightSprite.image);
                } else if (rightSprite.frame == 2) {
                    drawClippedImage(
                            rightX - 56 + 25,
                            rightY - 40,
                            39,
                            40,
                            179,
                            216,
                            rightSprite.image);
                } else if (rightSprite.frame == 3) {
                    drawClippedImage(
                            rightX - 56 + 25,
                            rightY - 42,
                            37,
                            43,
                            181,
                            172,
                            rightSprite.image);
                }

            }
        }
    }

    /**
     * Left counterpart of drawRightCharging. Here leftFacingRight selects drawImageRegion where the right side
     * uses rightFacingRight, so the two flags have opposite senses for the same call.
     */
    private void drawLeftCharging() {
        if (leftAction == 23) {

            if (leftFacingRight) {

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
    private void updateLeftFireball() {
        if (leftFireballRight) {
            // Hit test while travelling right: the front edge at leftFireballX + 35 must lie in
            // [rightX, rightX + 46). With rightX 100, that is leftFireballX 65 to 110. Right actions 2
            // and 6 never register a hit, and neither does rightAction 17 while rightCharacter is 3.
            if (leftFireballX + 35 >= rightX && leftFireballX + 35 < rightX + 46 && rightAction != 2 && rightAction != 6 && (rightCharacter != 3 || rightAction != 17)) {
                leftFireballHit = true;
            }
            // This runs after the hit test above, so a right fighter in rightAction 16 on the listed
            // frames cancels a hit registered in the same tick. The projectile is then dropped and
            // no impact is drawn.
            if (rightAction == 16 && ((rightCharacter == 2 && rightSprite.frame > 2 && rightSprite.frame < 7) || (rightCharacter == 3 && rightSprite.frame > 0)) && leftFireballX + 35 + 35 >= rightX && leftFireballX + 35 + 35 < rightX + 30) {
                leftFireballImpact = 0;
                leftFireballActive = false;
                leftFireballHit = false;
            }
            // The projectile moves 10 per tick, and only in screen states 2 and 10. Past x 190,
            // leftFireballActive is cleared, but the sprite is still drawn this tick.
            if (!leftFireballHit) {
                if (screenState == 2 || screenState == 10) {
                    leftFireballX += 10;
                }
                if (leftFireballX > 190) {
                    leftFireballActive = false;
                }
                // The travelling sprite sits 10 above the owner's baseline.
                drawClippedImage(leftFireballX, leftY - 10, 21, 13, 118, 0, leftSprite.image);
            } else {
                if (screenState == 2 || screenState == 10) {
                    leftFireballImpact++;
                }
                // The impact plays over two ticks. Step 1 draws a single region. Step 2 draws
                // three regions, then resets the counter and both flags, which ends the
                // projectile. The counter only advances in screen states 2 and 10, so any other
                // screen state holds the current step.
                if (leftFireballImpact == 1) {
                    drawClippedImage(leftFireballX, leftY - 10 - 12, 28, 24, 118, 13, leftSprite.image);
                } else if (leftFireballImpact == 2) {
                    drawClippedImage(leftFireballX, leftY - 10 - 12 - 10, 13, 33, 147, 0, leftSprite.image);
                    drawClippedImage(leftFireballX + 13, leftY - 10 - 12 - 10 - 12, 10, 46, 149, 34, leftSprite.image);
                    drawClippedImage(leftFireballX + 23, leftY - 10 - 12 - 10 - 19, 14, 52, 200, 77, leftSprite.image);
                    leftFireballImpact = 0;
                    leftFireballActive = false;
                    leftFireballHit = false;
                    // In right actions 11 and 12 the right fighter gets no applyHit call. Only the first
                    // such impact sets rightBlockSpark, zeroes rightBlockSparkFrame and sets sparkLevel to 1.
                    if (rightAction == 12 || rightAction == 11) {
                        if (!rightBlockSpark) {
                            rightBlockSpark = true;
                            rightBlockSparkFrame = 0;
                            sparkLevel = 1;
                        }
                        // When the right fighter is at a screen edge (rightX at least 166 or at
                        // most 14) and stageX is in the matching range, the left fighter's
                        // movement flag is raised as well.
                        if (stageX <= -172 && rightX >= 166) {
                            leftMovingLeft = true;
                        }
                        if (stageX >= -8 && rightX <= 14) {
                            leftMovingRight = true;
                        }
                        // Which of the right fighter's flags is set depends only on rightFacingRight, not
                        // on the direction the projectile travelled.
                        if (rightFacingRight) {
                            rightMovingRight = true;
                            rightMovingLeft = false;
                        } else {
                            rightMovingLeft = true;
                            rightMovingRight = false;
                        }
                    } else {
                        // Any other state is interrupted: the frame restarts at 0 and the state
                        // becomes 14, whose end is handled in updateRightState.
                        // updateRightFireball makes the same call with true for the left
                        // fighter.
                        rightSprite.frame = 0;
                        rightAction = 14;
                        applyHit(1, 1, false);
                        if (rightFacingRight) {
                            rightMovingRight = true;
                            rightMovingLeft = false;
                        } else {
                            rightMovingLeft = true;
                            rightMovingRight = false;
                        }
                    }
                }
            }
        } else {
            // Hit test while travelling left: the span [leftFireballX, leftFireballX + 46] must contain
            // rightX + 26. With rightX 100, that is leftFireballX 80 to 126.
            if (leftFireballX <= rightX + 26 && leftFireballX + 46 >= rightX + 26 && rightAction != 2 && rightAction != 6 && (rightCharacter != 3 || rightAction != 17)) {
                leftFireballHit = true;
            }
            // Cancel window for the leftward case: rightX + 61 must fall within [leftFireballX,
            // leftFireballX + 30].
            if (rightAction == 16 && ((rightCharacter == 2 && rightSprite.frame > 2 && rightSprite.frame < 7) || (rightCharacter == 3 && rightSprite.frame > 0)) && leftFireballX <= rightX + 26 + 35 && leftFireballX + 30 >= rightX + 26 + 35) {
                leftFireballImpact = 0;
                leftFireballActive = false;
                leftFireballHit = false;
            }
            if (leftFireballHit) {
                if (screenState == 2 || screenState == 10) {
                    leftFireballImpact++;
                }
                if (leftFireballImpact == 1) {
                    drawImageRegion(leftFireballX - 13, leftY - 10 - 12, 28, 24, 118, 13, leftSprite.image);
                    return;
                }
                if (leftFireballImpact == 2) {
                    // These are the step-2 regions of the rightward case, shifted 15 to the left,
                    // with the x offsets 0, 13 and 23 swapped end for end.
                    drawImageRegion(leftFireballX + 23 - 15, leftY - 10 - 12 - 10, 13, 33, 147, 0, leftSprite.image);
                    drawImageRegion(leftFireballX + 13 - 15, leftY - 10 - 12 - 10 - 12, 10, 46, 149, 34, leftSprite.image);
                    drawImageRegion(leftFireballX - 15, leftY - 10 - 12 - 10 - 19, 14, 52, 200, 77, leftSprite.image);
                    leftFireballImpact = 0;
                    leftFireballActive = false;
                    leftFireballHit = false;
                    if (rightAction == 12 || rightAction == 11) {
                        if (!rightBlockSpark) {
                            rightBlockSpark = true;
                            rightBlockSparkFrame = 0;
                            sparkLevel = 1;
                        }
                        if (stageX <= -172 && rightX >= 166) {
                            leftMovingLeft = true;
                        }
                        if (stageX >= -8 && rightX <= 14) {
                            leftMovingRight = true;
                        }
                        if (rightFacingRight) {
                            rightMovingRight = true;
                            rightMovingLeft = false;
                        } else {
                            rightMovingLeft = true;
                            rightMovingRight = false;
                        }
                    } else {
                        rightSprite.frame = 0;
                        rightAction = 14;
                        applyHit(1, 1, false);
                        if (rightFacingRight) {
                            rightMovingRight = true;
                            rightMovingLeft = false;
                        } else {
                            rightMovingLeft = true;
                            rightMovingRight = false;
                        }
                    }
                }
            } else {
                if (screenState == 2 || screenState == 10) {
                    leftFireballX -= 10;
                }
                // leftFireballActive is cleared once x drops below -20, and the sprite is still drawn this
                // tick.
                if (leftFireballX < -20) {
                    leftFireballActive = false;
                }
                drawImageRegion(leftFireballX, leftY - 10, 21, 13, 118, 0, leftSprite.image);
            }
        }
    }

    // Moves the right fighter's projectile and plays its impact on the left fighter.
    private void updateRightFireball() {
        // This mirrors updateLeftFireball with the roles swapped. rightFireballX, rightFireballImpact, rightFireballActive and
        // rightFireballHit take the places of leftFireballX, leftFireballImpact, leftFireballActive and leftFireballHit. The checks
        // apply to the left fighter's leftAction, frame and flags.
        if (rightFireballRight) {
            if (rightFireballX + 35 >= leftX && rightFireballX + 35 < leftX + 46 && leftAction != 2 && leftAction != 6 && (leftCharacter != 3 || leftAction != 17)) {
                rightFireballHit = true;
            }
            if (leftAction == 16 && ((leftCharacter == 2 && leftSprite.frame > 2 && leftSprite.frame < 7) || (leftCharacter == 3 && leftSprite.frame > 0)) && rightFireballX + 35 + 35 >= leftX && rightFireballX + 35 + 35 < leftX + 30) {
                rightFireballImpact = 0;
                rightFireballActive = false;
                rightFireballHit = false;
            }
            if (!rightFireballHit) {
                // The right fighter's projectile and its impact counter advance only in screen
                // state 2. The left one also advances in screen state 10.
                if (screenState == 2) {
                    rightFireballX += 10;
                }
                if (rightFireballX > 190) {
                    rightFireballActive = false;
                }
                drawClippedImage(rightFireballX, rightY - 10, 21, 13, 118, 0, rightSprite.image);
            } else {
                if (screenState == 2) {
                    rightFireballImpact++;
                }
                if (rightFireballImpact == 1) {
                    drawClippedImage(rightFireballX, rightY - 10 - 12, 28, 24, 118, 13, rightSprite.image);
                } else if (rightFireballImpact == 2) {
                    drawClippedImage(rightFireballX, rightY - 10 - 12 - 10, 13, 33, 147, 0, rightSprite.image);
                    drawClippedImage(rightFireballX + 13, rightY - 10 - 12 - 10 - 12, 10, 46, 149, 34, rightSprite.image);
                    drawClippedImage(rightFireballX + 23, rightY - 10 - 12 - 10 - 19, 14, 52, 200, 77, rightSprite.image);
                    rightFireballImpact = 0;
                    rightFireballActive = false;
                    rightFireballHit = false;
                    if (leftAction == 11 || leftAction == 12) {
                        if (!leftBlockSpark) {
                            leftBlockSpark = true;
                            leftBlockSparkFrame = 0;
                            sparkLevel = 1;
                        }
                        // Here the edge test uses leftX and raises the right fighter's movement
                        // flags.
                        if (stageX <= -172 && leftX >= 166) {
                            rightMovingRight = true;
                        }
                        if (stageX >= -8 && leftX <= 14) {
                            rightMovingLeft = true;
                        }
                        if (leftFacingRight) {
                            leftMovingLeft = true;
                            leftMovingRight = false;
                        } else {
                            leftMovingRight = true;
                            leftMovingLeft = false;
                        }
                    } else {
                        leftSprite.frame = 0;
                        leftAction = 14;
                        applyHit(1, 1, true);
                        if (leftFacingRight) {
                            leftMovingLeft = true;
                            leftMovingRight = false;
                        } else {
                            leftMovingRight = true;
                            leftMovingLeft = false;
                        }
                    }
                }
            }
        } else {
            if (rightFireballX <= leftX + 26 && rightFireballX + 46 >= leftX + 26 && leftAction != 2 && leftAction != 6 && (leftCharacter != 3 || leftAction != 17)) {
                rightFireballHit = true;
            }
            if (leftAction == 16 && ((leftCharacter == 2 && leftSprite.frame > 2 && leftSprite.frame < 7) || (leftCharacter == 3 && leftSprite.frame > 0)) && rightFireballX <= leftX + 26 + 35 && rightFireballX + 30 >= leftX + 26 + 35) {
                rightFireballImpact = 0;
                rightFireballActive = false;
                rightFireballHit = false;
            }
            if (rightFireballHit) {
                if (screenState == 2) {
                    rightFireballImpact++;
                }
                if (rightFireballImpact == 1) {
                    drawImageRegion(rightFireballX - 13, rightY - 10 - 12, 28, 24, 118, 13, rightSprite.image);
                } else if (rightFireballImpact == 2) {
                    drawImageRegion(rightFireballX + 23 - 15, rightY - 10 - 12 - 10, 13, 33, 147, 0, rightSprite.image);
                    drawImageRegion(rightFireballX + 13 - 15, rightY - 10 - 12 - 10 - 12, 10, 46, 149, 34, rightSprite.image);
                    drawImageRegion(rightFireballX - 15, rightY - 10 - 12 - 10 - 19, 14, 52, 200, 77, rightSprite.image);
                    rightFireballImpact = 0;
                    rightFireballActive = false;
                    rightFireballHit = false;
                    if (leftAction == 11 || leftAction == 12) {
                        if (!leftBlockSpark) {
                            leftBlockSpark = true;
                            leftBlockSparkFrame = 0;
                            sparkLevel = 1;
                        }
                        if (stageX <= -172 && leftX >= 166) {
                            rightMovingRight = true;
                        }
                        if (stageX >= -8 && leftX <= 14) {
                            rightMovingLeft = true;
                        }
                        if (leftFacingRight) {
                            leftMovingLeft = true;
                            leftMovingRight = false;
                        } else {
                            leftMovingRight = true;
                            leftMovingLeft = false;
                        }
                    } else {
                        leftSprite.frame = 0;
                        leftAction = 14;
                        applyHit(1, 1, true);
                        if (leftFacingRight) {
                            leftMovingLeft = true;
                            leftMovingRight = false;
                        } else {
                            leftMovingRight = true;
                            leftMovingLeft = false;
                        }
                    }
                }
            } else {
                if (screenState == 2) {
                    rightFireballX -= 10;
                }
                if (rightFireballX < -20) {
                    rightFireballActive = false;
                }
                drawImageRegion(rightFireballX, rightY - 10, 21, 13, 118, 0, rightSprite.image);
            }
        }
    }

    // Draws the left fighter's frame for left actions 16 and 25.
    private void drawLeftCharacter() {
        // Frames 4 to 7 repeat the regions of frames 0 to 3. Facing forward, the sprite is drawn
        // at leftX - 4 with drawImageRegion. Otherwise it is drawn at leftX - 28 with
        // drawClippedImage. Frames outside 0 to 7 draw nothing.
        if (leftAction == 16) {
            if (leftFacingRight) {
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
        } else if (leftAction == 25) {
            // Both facings are drawn every tick, cycling through the same four regions by
            // leftSuperTick modulo 4. Values above 17 draw nothing.
            switch (leftSuperTick) {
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

    // Draws the right fighter's frame for right actions 16 and 25.
    private void drawRightCharacter() {
        if (rightAction == 16) {
            if (rightFacingRight) {
                if (rightSprite.frame == 0) {
                    drawImageRegion(rightX + 21 - 25, rightY - 68, 33, 69, 0, 189, rightSprite.image);
                } else if (rightSprite.frame == 1) {
                    drawImageRegion(rightX + 21 - 25, rightY - 62, 29, 55, 111, 203, rightSprite.image);
                } else if (rightSprite.frame == 2) {
                    drawImageRegion(rightX + 21 - 25, rightY - 68, 33, 66, 75, 192, rightSprite.image);
                } else if (rightSprite.frame == 3) {
                    drawImageRegion(rightX + 21 - 25, rightY - 70, 36, 69, 35, 189, rightSprite.image);
                } else if (rightSprite.frame == 4) {
                    drawImageRegion(rightX + 21 - 25, rightY - 68, 33, 69, 0, 189, rightSprite.image);
                } else if (rightSprite.frame == 5) {
                    drawImageRegion(rightX + 21 - 25, rightY - 62, 29, 55, 111, 203, rightSprite.image);
                } else if (rightSprite.frame == 6) {
                    drawImageRegion(rightX + 21 - 25, rightY - 68, 33, 66, 75, 192, rightSprite.image);
                } else if (rightSprite.frame == 7) {
                    drawImageRegion(rightX + 21 - 25, rightY - 70, 36, 69, 35, 189, rightSprite.image);
                }
            } else if (rightSprite.frame == 0) {
                drawClippedImage(rightX - 53 + 25, rightY - 68, 33, 69, 0, 189, rightSprite.image);
            } else if (rightSprite.frame == 1) {
                drawClippedImage(rightX - 53 + 25, rightY - 62, 29, 55, 111, 203, rightSprite.image);
            } else if (rightSprite.frame == 2) {
                drawClippedImage(rightX - 53 + 25, rightY - 68, 33, 66, 75, 192, rightSprite.image);
            } else if (rightSprite.frame == 3) {
                drawClippedImage(rightX - 53 + 25, rightY - 70, 36, 69, 35, 189, rightSprite.image);
            } else if (rightSprite.frame == 4) {
                drawClippedImage(rightX - 53 + 25, rightY - 68, 33, 69, 0, 189, rightSprite.image);
            } else if (rightSprite.frame == 5) {
                drawClippedImage(rightX - 53 + 25, rightY - 62, 29, 55, 111, 203, rightSprite.image);
            } else if (rightSprite.frame == 6) {
                drawClippedImage(rightX - 53 + 25, rightY - 68, 33, 66, 75, 192, rightSprite.image);
            } else if (rightSprite.frame == 7) {
                drawClippedImage(rightX - 53 + 25, rightY - 70, 36, 69, 35, 189, rightSprite.image);
            }
        } else if (rightAction == 25) {
            // The right fighter uses the same four-region cycle, keyed by rightSuperTick.
            switch (rightSuperTick) {
                case 0, 4, 8, 12, 16 -> {
                    drawClippedImage(rightX - 53 + 25, rightY - 68, 33, 69, 0, 189, rightSprite.image);
                    drawImageRegion(rightX + 21 - 25, rightY - 68, 33, 69, 0, 189, rightSprite.image);
                }
                case 1, 5, 9, 13, 17 -> {
                    drawClippedImage(rightX - 53 + 25, rightY - 62, 29, 55, 111, 203, rightSprite.image);
                    drawImageRegion(rightX + 21 - 25, rightY - 62, 29, 55, 111, 203, rightSprite.image);
                }
                case 2, 6, 10, 14 -> {
                    drawClippedImage(rightX - 53 + 25, rightY - 68, 33, 66, 75, 192, rightSprite.image);
                    drawImageRegion(rightX + 21 - 25, rightY - 68, 33, 66, 75, 192, rightSprite.image);
                }
                case 3, 7, 11, 15 -> {
                    drawClippedImage(rightX - 53 + 25, rightY - 70, 36, 69, 35, 189, rightSprite.image);
                    drawImageRegion(rightX + 21 - 25, rightY - 70, 36, 69, 35, 189, rightSprite.image);
                }
            }
        }
    }

    // Advances the left fighter's state once its current animation ends.
    private void updateLeftState() {
        // A state counts as finished once frame exceeds frameCount - 2. With frameCount 8, it ends
        // when frame reaches 7. Finished states return to 0 with the frame reset, except where a
        // case says otherwise.
        switch (leftAction) {
            case 0 -> {
                leftMovingRight = false;
                leftMovingLeft = false;
            }
            case 1 -> {
                leftMovingRight = false;
                leftMovingLeft = false;
            }
            case 2, 6, 18, 19, 20, 21 -> {
                if (leftSprite.frame > leftSprite.frameCount - 2) {
                    leftSprite.frame = 0;
                    leftAction = 0;
                    leftMovingLeft = false;
                    leftMovingRight = false;
                }
            }
            case 4, 7, 8, 15, 17 -> {
                if (leftSprite.frame > leftSprite.frameCount - 2) {
                    leftSprite.frame = 0;
                    leftAction = 0;
                }
            }
            // Left action 5 always continues into leftAction 1 here. The right fighter's case 5 depends on
            // KeyFlags.down instead.
            case 5 -> {
                if (leftSprite.frame > leftSprite.frameCount - 2) {
                    leftSprite.frame = 0;
                    leftAction = 1;
                }
            }
            // Movement stops from frame 4 on, while the animation keeps running to its end.
            case 10, 14 -> {
                if (leftSprite.frame >= 4) {
                    leftMovingRight = false;
                    leftMovingLeft = false;
                }
                if (leftSprite.frame > leftSprite.frameCount - 2) {
                    leftSprite.frame = 0;
                    leftAction = 0;
                }
            }
            case 11 -> {
                leftMovingRight = false;
                leftMovingLeft = false;
            }
            case 12 -> {
                leftMovingRight = false;
                leftMovingLeft = false;
            }
            case 13 -> {
                if (leftSprite.frame > 2) {
                    leftMovingRight = false;
                    leftMovingLeft = false;
                }
                if (leftSprite.frame > leftSprite.frameCount - 2) {
                    leftSprite.frame = 0;
                    leftAction = 0;
                }
            }
            case 16 -> {
                if (leftCharacter == 0 && leftSprite.frame > 4) {
                    leftMovingRight = false;
                    leftMovingLeft = false;
                }
                if (leftSprite.frame > leftSprite.frameCount - 2) {
                    leftSprite.frame = 0;
                    leftAction = 0;
                }
            }
            case 22, 24 -> {
                if (leftSprite.frame > leftSprite.frameCount - 2) {
                    leftSprite.frame = 0;
                    // leftAction returns to 0 in two cases only: rightCharacter is 0 and rightAction is neither 15
                    // nor 25, or rightCharacter is 1 and rightAction is not 16, 17 or 25. Otherwise leftAction
                    // stays 22 or 24 and the animation restarts from frame 0. Movement stops
                    // either way.
                    if ((rightCharacter != 0 || rightAction == 15 || rightAction == 25) && (rightCharacter != 1 || rightAction == 16 || rightAction == 17 | rightAction == 25)) {
                    } else {
                        leftAction = 0;
                    }
                    leftMovingRight = false;
                    leftMovingLeft = false;
                }
            }
            case 25 -> {
                // With leftCharacter 1, this state lasts a fixed 15 calls. leftSuperTick counts from 1
                // to 15, and the call that reaches 15 resets it and returns to leftAction 0.
                if (leftCharacter == 1) {
                    leftSuperTick++;
                    if (leftSuperTick > 14) {
                        leftSuperTick = 0;
                        leftSprite.frame = 0;
                        leftAction = 0;
                        leftMovingLeft = false;
                        leftMovingRight = false;
                    }
                } else {
                    // With leftCharacter 0, the fighter moves only on frames 10 to 18. It moves right
                    // when leftFacingRight is set and left otherwise.
                    if (leftCharacter == 0 && leftSprite.frame > 9 && leftSprite.frame < 19) {
                        if (leftFacingRight) {
                            leftMovingRight = true;
                            leftMovingLeft = false;
                        } else {
                            leftMovingLeft = true;
                            leftMovingRight = false;
                        }
                    } else {
                        leftMovingLeft = false;
                        leftMovingRight = false;
                    }
                    if (leftSprite.frame > leftSprite.frameCount - 2) {
                        leftSprite.frame = 0;
                        leftAction = 0;
                        leftMovingLeft = false;
                        leftMovingRight = false;
                    }
                }
            }
            case 26 -> {
                if (leftSprite.frame > 5) {
                    leftMovingLeft = false;
                    leftMovingRight = false;
                }
                if (leftSprite.frame > leftSprite.frameCount - 2) {
                    // At the end, screenState becomes 6 on every call. The frame is not reset, so
                    // this repeats until leftAction or screenState is changed elsewhere.
                    screenState = 6;
                }
            }
            default -> {
            }
        }
    }

    // Advances the right fighter's state once its current animation ends.
    private void updateRightState() {
        switch (rightAction) {
            case 0 -> {
                rightMovingLeft = false;
                rightMovingRight = false;
            }
            case 1 -> {
                rightMovingLeft = false;
                rightMovingRight = false;
            }
            case 2, 6, 18, 19, 20, 21 -> {
                if (rightSprite.frame > rightSprite.frameCount - 2) {
                    rightSprite.frame = 0;
                    rightAction = 0;
                    rightMovingRight = false;
                    rightMovingLeft = false;
                }
            }
            // Right action 23 also ends here for the right fighter; updateLeftState has no case for 23.
            case 4, 7, 8, 15, 17, 23 -> {
                if (rightSprite.frame > rightSprite.frameCount - 2) {
                    rightSprite.frame = 0;
                    rightAction = 0;
                }
            }
            case 5 -> {
                if (rightSprite.frame > rightSprite.frameCount - 2) {
                    rightSprite.frame = 0;
                    // Right action 5 goes to rightAction 1 only when KeyFlags.down is set, and to 0
                    // otherwise.
                    if (KeyFlags.down) {
                        rightAction = 1;
                    } else {
                        rightAction = 0;
                    }
                }
            }
            case 10, 14 -> {
                if (rightSprite.frame >= 4) {
                    rightMovingLeft = false;
                    rightMovingRight = false;
                }
                if (rightSprite.frame > rightSprite.frameCount - 2) {
                    rightSprite.frame = 0;
                    rightAction = 0;
                }
            }
            case 11 -> {
                rightMovingLeft = false;
                rightMovingRight = false;
            }
            case 12 -> {
                rightMovingLeft = false;
                rightMovingRight = false;
            }
            case 13 -> {
                if (rightSprite.frame > 2) {
                    rightMovingLeft = false;
                    rightMovingRight = false;
                }
                if (rightSprite.frame > rightSprite.frameCount - 2) {
                    rightSprite.frame = 0;
                    rightAction = 0;
                }
            }
            case 16 -> {
                if (rightCharacter == 0 && rightSprite.frame > 4) {
                    rightMovingLeft = false;
                    rightMovingRight = false;
                }
                if (rightSprite.frame > rightSprite.frameCount - 2) {
                    rightSprite.frame = 0;
                    rightAction = 0;
                    rightMovingLeft = false;
                    rightMovingRight = false;
                }
            }
            case 22, 24 -> {
                if (rightSprite.frame > rightSprite.frameCount - 2) {
                    rightSprite.frame = 0;
                    // This is the same rule as updateLeftState with the sides swapped. rightAction
                    // returns to 0 when leftCharacter is 0 and leftAction is neither 15 nor 25, or when
                    // leftCharacter is 1 and leftAction is not 16, 17 or 25.
                    if ((leftCharacter != 0 || leftAction == 15 || leftAction == 25) && (leftCharacter != 1 || leftAction == 16 || leftAction == 17 || leftAction == 25)) {
                    } else {
                        rightAction = 0;
                    }
                    rightMovingLeft = false;
                    rightMovingRight = false;
                }
            }
            case 25 -> {
                if (rightCharacter == 1) {
                    rightSuperTick++;
                    if (rightSuperTick > 14) {
                        rightSuperTick = 0;
                        rightSprite.frame = 0;
                        rightAction = 0;
                        rightMovingRight = false;
                        rightMovingLeft = false;
                    }
                } else {
                    // With rightCharacter 0, the right fighter moves on frames 10 to 18. It moves left
                    // when rightFacingRight is set and right otherwise.
                    if (rightCharacter == 0 && rightSprite.frame > 9 && rightSprite.frame < 19) {
                        if (rightFacingRight) {
                            rightMovingLeft = true;
                            rightMovingRight = false;
                        } else {
                            rightMovingRight = true;
                            rightMovingLeft = false;
                        }
                    } else {
                        rightMovingRight = false;
                        rightMovingLeft = false;
                    }
                    if (rightSprite.frame > rightSprite.frameCount - 2) {
                        rightSprite.frame = 0;
                        rightAction = 0;
                        rightMovingRight = false;
                        rightMovingLeft = false;
                    }
                }
            }
            case 26 -> {
                if (rightSprite.frame > 5) {
                    rightMovingRight = false;
                    rightMovingLeft = false;
                }
                if (rightSprite.frame > rightSprite.frameCount - 2) {
                    // The frame is pinned at 7. screenState becomes 6 only if the left fighter is
                    // in leftAction 0, 1, 3, 11, 12 or 23. Otherwise the right fighter holds this pose
                    // and the check repeats on each call.
                    rightSprite.frame = 7;
                    if (leftAction == 0 || leftAction == 1 || leftAction == 3 || leftAction == 11 || leftAction == 12 || leftAction == 23) {
                        screenState = 6;
                    }
                }
            }
            default -> {
            }
        }
    }

    // Key codes: -1..-4 are the arrow keys, -5 is fire, -6/-7 are the soft keys.
    public final void keyPressed(int keyCode) {
        // Direction flags are recorded before any state check, even in menus and pause. Resuming
        // from pause relies on them to tell which keys are still held.
        switch (keyCode) {
            case -4 :
            case KEY_NUM6 :
                KeyFlags.right = true;
                break;
            case -3 :
            case KEY_NUM4 :
                KeyFlags.left = true;
                break;
            case -2 :
            case KEY_NUM8 :
                KeyFlags.down = true;
                break;
            default :
                break;
        }
        // Sound prompt shown at start-up
        if (this.screenState == -2) {
            // The right soft key turns sound off and records soundSetting 1. The left soft key
            // turns it on and leaves soundSetting as it was. Both then go to state 0 and play
            // track 0.
            switch (keyCode) {
                case -7 :
                    AudioPlayer.soundOff();
                    this.screenState = 0;
                    this.audio.play(0);
                    this.soundSetting = 1;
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
            if (this.menuScreen == 0) {
                switch (keyCode) {
                    case -6 :
                    case -5 :
                        if (this.menuIndex == 0) {
                            this.menuScreen = 1;
                            this.storyPanelY = 0;
                            this.dialogIndex = 0;
                            this.rightCharacter = 3;
                            return;
                        }
                        if (this.menuIndex == 1) {
                            this.menuScreen = 2;
                            this.versusPanelY = 0;
                            this.leftCharacter = 0;
                            this.rightCharacter = 0;
                            return;
                        }
                        if (this.menuIndex == 2) {
                            this.menuScreen = 3;
                            this.helpPanelY = 0;
                            return;
                        }
                        if (this.menuIndex == 3) {
                            this.menuScreen = 4;
                            this.optionsPanelY = 0;
                            return;
                        }
                        if (this.menuIndex == 4) {
                            start.instance.exit();
                            break;
                        }
                        return;
                    case -4 :
                    case KEY_NUM6 :
                        this.menuRightPressed = true;
                        // The main menu index is clamped to 0..4 and does not wrap; 0 story, 1
                        // versus, 2 help, 3 options, 4 exit.
                        this.menuIndex++;
                        if (this.menuIndex > 4) {
                            this.menuIndex = 4;
                            return;
                        }
                        return;
                    case -3 :
                    case KEY_NUM4 :
                        this.menuLeftPressed = true;
                        this.menuIndex--;
                        if (this.menuIndex < 0) {
                            this.menuIndex = 0;
                            return;
                        }
                        return;
                    default :
                        break;
                }
                return;
            }
            if (this.menuScreen == 1) {
                switch (keyCode) {
                    case -7 :
                        this.menuScreen = 0;
                        return;
                    case -6 :
                    case -5 :
                        // While storyState is 1, confirming only shows message 0. Otherwise a
                        // gameMode 1 fight is queued at AI level 0, with character 0 against character
                        // 3.
                        if (GameData.storyState == 1) {
                            this.gameData.showMessage(0);
                            return;
                        }
                        this.aiLevel = 0;
                        this.gameMode = 1;
                        this.busyLoading = true;
                        this.leftCharacter = 0;
                        this.rightCharacter = 3;
                        break;
                    default :
                        break;
                }
                return;
            }
            if (this.menuScreen == 2) {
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
                            this.menuScreen = 0;
                            this.leftCharacter = 0;
                            this.rightCharacter = 0;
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
                            if (this.leftCharacter == 0) {
                                this.rightCharacter = 1;
                                return;
                            }
                            return;
                        }
                        // The second confirm starts a versus fight. Both win counters are reset
                        // and the AI level is copied from the difficulty setting, range 0..2.
                        this.busyLoading = true;
                        this.gameMode = 2;
                        this.p1Wins = 0;
                        this.p2Wins = 0;
                        this.aiLevel = this.difficulty;
                        break;
                    case -4 :
                    case KEY_NUM6 :
                        if (!this.choosingOpponent) {
                            this.blinkPhase = 0;
                            this.leftCharacter++;
                            if (this.leftCharacter > 3) {
                                this.leftCharacter = 0;
                                return;
                            }
                            return;
                        }
                        // The opponent can not be the player's own character
                        this.rightCharacter++;
                        // Picking the next opponent skips the player's own character. With player
                        // 2 and opponent 1, the step lands on 2 and moves on to 3; with player 3
                        // and opponent 2, it lands on 3, then 4, and the wrap below sends it to 0.
                        if (this.rightCharacter == this.leftCharacter) {
                            this.rightCharacter++;
                        }
                        // Wrapping past 3 goes to 0, or to 1 when the player is character 0.
                        // Without the extra step, player 0 with opponent 3 would wrap onto the
                        // player's own character.
                        if (this.rightCharacter > 3) {
                            this.rightCharacter = 0;
                            if (this.leftCharacter == 0) {
                                this.rightCharacter++;
                                return;
                            }
                        }
                        return;
                    case -3 :
                    case KEY_NUM4 :
                        if (!this.choosingOpponent) {
                            this.blinkPhase = 0;
                            this.leftCharacter--;
                            if (this.leftCharacter < 0) {
                                this.leftCharacter = 3;
                                return;
                            }
                            return;
                        }
                        this.rightCharacter--;
                        // Same skip going down. With player 1 and opponent 2, the step lands on 1
                        // and moves on to 0.
                        if (this.rightCharacter == this.leftCharacter) {
                            this.rightCharacter--;
                        }
                        // Wrapping below 0 goes to 3, or to 2 when the player is character 3. With
                        // player 0 and opponent 1, the step hits 0, skips to -1, then wraps to 3.
                        if (this.rightCharacter < 0) {
                            this.rightCharacter = 3;
                            if (this.leftCharacter == 3) {
                                this.rightCharacter--;
                                return;
                            }
                        }
                        return;
                    default :
                        break;
                }
                return;
            }
            if (this.menuScreen == 3) {
                switch (keyCode) {
                    case -7 :
                        this.menuScreen = 0;
                        return;
                    case -2 :
                    case KEY_NUM8 :
                        // Help pages are clamped to 0..2 and do not wrap.
                        this.creditsY++;
                        if (this.creditsY > 2) {
                            this.creditsY = 2;
                            return;
                        }
                        return;
                    case -1 :
                    case KEY_NUM2 :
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
            if (this.menuScreen == 4) {
                switch (keyCode) {
                    case -7 :
                        this.menuScreen = 0;
                        // Leaving options copies the chosen difficulty into aiLevel, so the new
                        // difficulty takes effect only on exit.
                        this.aiLevel = this.difficulty;
                        return;
                    case -4 :
                    case KEY_NUM6 :
                        if (this.optionsRow == 0) {
                            this.soundSetting++;
                            if (this.soundSetting > 1) {
                                this.soundSetting = 0;
                            }
                            // soundSetting 0 means sound on and 1 means off. The change is applied
                            // to AudioPlayer at once.
                            if (this.soundSetting == 0) {
                                AudioPlayer.soundOn();
                                return;
                            }
                            if (this.soundSetting == 1) {
                                AudioPlayer.soundOff();
                                return;
                            }
                            return;
                        }
                        if (this.optionsRow == 1) {
                            this.difficulty++;
                            // Difficulty cycles through 0, 1, 2 and wraps in both directions.
                            if (this.difficulty > 2) {
                                this.difficulty = 0;
                                return;
                            }
                        }
                        return;
                    case -3 :
                    case KEY_NUM4 :
                        if (this.optionsRow == 0) {
                            this.soundSetting--;
                            if (this.soundSetting < 0) {
                                this.soundSetting = 1;
                            }
                            if (this.soundSetting == 0) {
                                AudioPlayer.soundOn();
                                return;
                            }
                            if (this.soundSetting == 1) {
                                AudioPlayer.soundOff();
                                return;
                            }
                            return;
                        }
                        if (this.optionsRow == 1) {
                            this.difficulty--;
                            if (this.difficulty < 0) {
                                this.difficulty = 2;
                                break;
                            }
                        }
                        return;
                    case -2 :
                    case KEY_NUM8 :
                        // Options has two rows: 0 for sound, 1 for difficulty. The row index
                        // wraps.
                        this.optionsRow++;
                        if (this.optionsRow > 1) {
                            this.optionsRow = 0;
                            return;
                        }
                        return;
                    case -1 :
                    case KEY_NUM2 :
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
            if (!this.curtainClosing && this.rightAction != 26 && !this.timeUp && !this.p1Lost && !this.p2Lost) {
                switch (keyCode) {
                    case -6 :
                        this.screenState = 7;
                        this.pauseIndex = 0;
                        this.pauseTimer = 0;
                        return;
                    case -5 :
                    case KEY_NUM5 :
                        if (this.leftAction == 0) {
                            this.leftSprite.frame = 0;
                            this.leftAction = 4;
                            this.leftMovingLeft = false;
                            this.leftMovingRight = false;
                            return;
                        }
                        if (this.leftAction == 1) {
                            this.leftSprite.frame = 0;
                            this.leftAction = 5;
                            this.leftMovingLeft = false;
                            this.leftMovingRight = false;
                            return;
                        }
                        if (this.leftAction == 2) {
                            this.leftAction = 6;
                            return;
                        }
                        return;
                    case -4 :
                    case KEY_NUM6 :
                        // Pressing right while facing left moves away from the opponent. This
                        // becomes action 11 (stopping any walk), unless the enemy is in action 0,
                        // 3, 11, 12, 13, 14, 22 or 24, when it is a plain walk.
                        if (!this.leftFacingRight) {
                            if (this.rightAction != 0 && this.rightAction != 3 && this.rightAction != 11 && this.rightAction != 12 && this.rightAction != 13 && this.rightAction != 14 && this.rightAction != 22 && this.rightAction != 24) {
                                if (this.leftAction == 0 || this.leftAction == 3) {
                                    this.leftAction = 11;
                                    this.leftSprite.frame = 0;
                                    this.leftMovingLeft = false;
                                    this.leftMovingRight = false;
                                }
                            } else if (this.leftAction == 0) {
                                this.leftAction = 3;
                                this.leftSprite.frame = 0;
                                this.leftMovingRight = true;
                                this.leftMovingLeft = false;
                            }
                            // While crouching (action 1), moving away gives action 12 instead,
                            // whatever the enemy is doing.
                            if (this.leftAction == 1) {
                                this.leftAction = 12;
                                this.leftSprite.frame = 0;
                                this.leftMovingLeft = false;
                                this.leftMovingRight = false;
                            }
                        }
                        // The facing-left branch above does not return and falls through to here.
                        // Any action that started at 0 has already become 3 or 11, so this walk
                        // only applies when facing right.
                        if (this.leftAction == 0) {
                            this.leftAction = 3;
                            this.leftSprite.frame = 0;
                            this.leftMovingRight = true;
                            this.leftMovingLeft = false;
                            return;
                        }
                        return;
                    case -3 :
                    case KEY_NUM4 :
                        // Mirror of the right-key case: pressing left while facing right moves
                        // away from the opponent and follows the same enemy-action list.
                        if (this.leftFacingRight) {
                            if (this.rightAction != 0 && this.rightAction != 3 && this.rightAction != 11 && this.rightAction != 12 && this.rightAction != 13 && this.rightAction != 14 && this.rightAction != 22 && this.rightAction != 24) {
                                if (this.leftAction == 0 || this.leftAction == 3) {
                                    this.leftAction = 11;
                                    this.leftSprite.frame = 0;
                                    this.leftMovingLeft = false;
                                    this.leftMovingRight = false;
                                }
                            } else if (this.leftAction == 0) {
                                this.leftAction = 3;
                                this.leftSprite.frame = 0;
                                this.leftMovingLeft = true;
                                this.leftMovingRight = false;
                            }
                            if (this.leftAction == 1) {
                                this.leftAction = 12;
                                this.leftSprite.frame = 0;
                                this.leftMovingLeft = false;
                                this.leftMovingRight = false;
                                return;
                            }
                            return;
                        }
                        if (this.leftAction == 0) {
                            this.leftAction = 3;
                            this.leftSprite.frame = 0;
                            this.leftMovingLeft = true;
                            this.leftMovingRight = false;
                            return;
                        }
                        return;
                    case -2 :
                    case KEY_NUM8 :
                        // Down turns standing (0) into crouching (1) and action 11 into its
                        // crouched form 12.
                        if (this.leftAction == 0) {
                            this.leftAction = 1;
                            this.leftSprite.frame = 0;
                            return;
                        }
                        if (this.leftAction == 11) {
                            this.leftAction = 12;
                            this.leftSprite.frame = 0;
                            return;
                        }
                        return;
                    case -1 :
                    case KEY_NUM2 :
                        if (this.leftAction == 0) {
                            this.leftSprite.frame = 0;
                            this.leftAction = 2;
                            this.leftMovingLeft = false;
                            this.leftMovingRight = false;
                            return;
                        }
                        // Up undoes down: 1 goes back to 0 and 12 back to 11. From standing it
                        // starts action 2 with no sideways motion.
                        if (this.leftAction == 1) {
                            this.leftAction = 0;
                            return;
                        }
                        if (this.leftAction == 12) {
                            this.leftAction = 11;
                            return;
                        }
                        return;
                    case KEY_POUND :
                        // A double press of # with full power starts the super move
                        if (!this.hashPressed) {
                            this.hashTimer = 0;
                        }
                        // Double-press scheme: the first press sets hashPressed and restarts
                        // hashTimer, and a press while the flag is still set marks the repeat.
                        // Both flags are cleared in this method only when the super fires.
                        if (this.hashPressed) {
                            this.hashRepeated = true;
                        }
                        this.hashPressed = true;
                        // Power must equal 68 exactly; any other value blocks the super, even a
                        // higher one. The super is charged through spendPower with row 0, column 3
                        // whichever character is played. It also counts in superCount.
                        if (this.hashPressed && this.hashRepeated && this.p1Power == 68 && this.leftAction == 0) {
                            this.superCount++;
                            this.spendPower(0, 3, true);
                            this.leftSprite.frame = 0;
                            this.leftAction = 25;
                            this.hashPressed = false;
                            this.hashRepeated = false;
                            break;
                        }
                        return;
                    case KEY_STAR :
                        // Only characters 1 and 3 have the * move, and only from action 0.
                        if (this.leftCharacter != 1 && this.leftCharacter != 3 || this.leftAction != 0) {
                            return;
                        }
                        this.leftSprite.frame = 0;
                        this.leftAction = 23;
                        return;
                    case KEY_NUM0 :
                        // Same double-press scheme for key 0. The first press restarts key0Timer
                        // and the next press while key0Pressed is set counts as the repeat.
                        if (!this.key0Pressed) {
                            this.key0Timer = 0;
                        }
                        if (this.key0Pressed) {
                            this.key0Repeated = true;
                        }
                        this.key0Pressed = true;
                        if (this.key0Pressed && this.key0Repeated && this.leftAction == 0) {
                            if (this.leftCharacter == 1) {
                                // Characters 1 and 3 need power of at least column 1 of their cost
                                // row (row 0 for character 1, row 1 for character 3). Returning
                                // here leaves both key flags set, so a later press retries at
                                // once. Other characters use this move without power.
                                if (this.p1Power < this.specialCosts[0][1]) {
                                    return;
                                }
                                this.spendPower(0, 1, true);
                            } else if (this.leftCharacter == 3) {
                                if (this.p1Power < this.specialCosts[1][1]) {
                                    return;
                                }
                                this.spendPower(1, 1, true);
                            }
                            this.leftSprite.frame = 0;
                            this.leftAction = 16;
                            // During action 16 character 0 moves toward the side it faces; every
                            // other character stands still.
                            if (this.leftCharacter == 0) {
                                if (this.leftFacingRight) {
                                    this.leftMovingRight = true;
                                } else {
                                    this.leftMovingLeft = true;
                                }
                            } else {
                                this.leftMovingLeft = false;
                                this.leftMovingRight = false;
                            }
                            this.key0Pressed = false;
                            this.key0Repeated = false;
                            return;
                        }
                        return;
                    case KEY_NUM1 :
                        if (this.leftAction == 0) {
                            this.leftSprite.frame = 0;
                            this.leftAction = 2;
                            this.leftMovingLeft = true;
                            this.leftMovingRight = false;
                            return;
                        }
                        return;
                    case KEY_NUM3 :
                        if (this.leftAction == 0) {
                            this.leftSprite.frame = 0;
                            this.leftAction = 2;
                            this.leftMovingRight = true;
                            this.leftMovingLeft = false;
                            return;
                        }
                        return;
                    case KEY_NUM7 :
                        // Key 7 uses the same double-press scheme as # and 0. In the branches for
                        // characters 1 and 3, a failed condition returns without clearing the
                        // flags.
                        if (!this.key7Pressed) {
                            this.key7Timer = 0;
                        }
                        if (this.key7Pressed) {
                            this.key7Repeated = true;
                        }
                        this.key7Pressed = true;
                        if (this.key7Pressed && this.key7Repeated) {
                            if (this.leftCharacter == 1) {
                                // Character 1 needs power strictly above specialCosts[0][0], and
                                // only one fireball may be in flight. The fireball keeps the
                                // direction faced at launch even if the player turns later.
                                if (this.leftAction == 0 && !this.leftFireballActive && this.p1Power > this.specialCosts[0][0]) {
                                    this.spendPower(0, 0, true);
                                    this.leftSprite.frame = 0;
                                    this.leftAction = 15;
                                    this.leftFireballActive = true;
                                    this.leftFireballRight = this.leftFacingRight;
                                    if (this.leftFireballRight) {
                                        this.leftFireballX = this.leftX;
                                    } else {
                                        // Facing left, the fireball starts 20 to the left of
                                        // leftX. With leftX 100 it starts at 80.
                                        this.leftFireballX = this.leftX - 20;
                                    }
                                    this.key7Pressed = false;
                                    this.key7Repeated = false;
                                    return;
                                }
                                return;
                            }
                            if (this.leftCharacter == 3) {
                                // Character 3's projectile may be launched only when neither
                                // direction flag is set, so at most one is active. The power
                                // needed is strictly above specialCosts[1][0].
                                if (this.leftAction == 0 && !this.leftShotRight && !this.leftShotLeft && this.p1Power > this.specialCosts[1][0]) {
                                    this.spendPower(1, 0, true);
                                    this.leftSprite.frame = 0;
                                    this.leftAction = 15;
                                    this.key7Pressed = false;
                                    this.key7Repeated = false;
                                    if (this.leftFacingRight) {
                                        this.leftShotX = this.leftX;
                                        this.leftShotRight = true;
                                        this.leftShotLeft = false;
                                        return;
                                    }
                                    // Facing left, the projectile starts 32 to the left of
                                    // leftX. With leftX 100 it starts at 68.
                                    this.leftShotX = this.leftX - 32;
                                    this.leftShotLeft = true;
                                    this.leftShotRight = false;
                                    return;
                                }
                                return;
                            }
                            // Characters 0 and 2 get action 15 with no projectile and no power
                            // cost.
                            if (this.leftCharacter != 0 && this.leftCharacter != 2 || this.leftAction != 0) {
                                return;
                            }
                            this.leftSprite.frame = 0;
                            this.leftAction = 15;
                            this.key7Pressed = false;
                            this.key7Repeated = false;
                            this.leftMovingLeft = false;
                            this.leftMovingRight = false;
                            return;
                        }
                        return;
                    case KEY_NUM9 :
                        if (!this.key9Pressed) {
                            this.key9Timer = 0;
                        }
                        if (this.key9Pressed) {
                            this.key9Repeated = true;
                        }
                        this.key9Pressed = true;
                        if (this.key9Pressed && this.key9Repeated && this.leftAction == 0) {
                            if (this.leftCharacter == 1) {
                                // Key 9 uses the same power threshold as key 0, column 1 of the
                                // character's cost row, and charges through column 2.
                                if (this.p1Power < this.specialCosts[0][1]) {
                                    return;
                                }
                                this.spendPower(0, 2, true);
                            } else if (this.leftCharacter == 3) {
                                if (this.p1Power < this.specialCosts[1][1]) {
                                    return;
                                }
                                this.spendPower(1, 2, true);
                            }
                            this.leftSprite.frame = 0;
                            this.leftAction = 17;
                            this.leftMovingLeft = false;
                            this.leftMovingRight = false;
                            this.key9Pressed = false;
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
                            if (this.leftAction == 11) {
                                this.leftSprite.frame = 0;
                                this.leftAction = 0;
                            }
                            if (this.leftAction == 12) {
                                // A crouched action 12 falls back to crouching if down is still
                                // held, otherwise to standing.
                                if (KeyFlags.down) {
                                    this.leftSprite.frame = 0;
                                    this.leftAction = 1;
                                } else {
                                    this.leftSprite.frame = 0;
                                    this.leftAction = 0;
                                }
                            }
                            if (this.leftAction == 3) {
                                this.leftSprite.frame = 0;
                                this.leftAction = 0;
                                this.leftMovingLeft = false;
                            }
                        }
                        if (!KeyFlags.right) {
                            if (this.leftAction == 11) {
                                this.leftSprite.frame = 0;
                                this.leftAction = 0;
                            }
                            if (this.leftAction == 12) {
                                if (KeyFlags.down) {
                                    this.leftSprite.frame = 0;
                                    this.leftAction = 1;
                                } else {
                                    this.leftSprite.frame = 0;
                                    this.leftAction = 0;
                                }
                            }
                            if (this.leftAction == 3) {
                                this.leftSprite.frame = 0;
                                this.leftAction = 0;
                                this.leftMovingRight = false;
                            }
                        }
                        // This runs after the direction checks, so an action 12 kept above still
                        // drops to 11 when down is released.
                        if (!KeyFlags.down) {
                            if (this.leftAction == 1) {
                                this.leftAction = 0;
                                return;
                            }
                            if (this.leftAction == 12) {
                                this.leftAction = 11;
                                return;
                            }
                        }
                        return;
                    case -6 :
                    case -5 :
                        if (this.pauseIndex == 0) {
                            this.screenState = 2;
                            // Choosing "resume" (index 0) does the same resume and key
                            // reconciliation as the right soft key.
                            this.startTime = System.currentTimeMillis() - this.elapsedSeconds * 1000L;
                            if (!KeyFlags.left) {
                                if (this.leftAction == 11) {
                                    this.leftSprite.frame = 0;
                                    this.leftAction = 0;
                                }
                                if (this.leftAction == 12) {
                                    if (KeyFlags.down) {
                                        this.leftSprite.frame = 0;
                                        this.leftAction = 1;
                                    } else {
                                        this.leftSprite.frame = 0;
                                        this.leftAction = 0;
                                    }
                                }
                                if (this.leftAction == 3) {
                                    this.leftSprite.frame = 0;
                                    this.leftAction = 0;
                                    this.leftMovingLeft = false;
                                }
                            }
                            if (!KeyFlags.right) {
                                if (this.leftAction == 11) {
                                    this.leftSprite.frame = 0;
                                    this.leftAction = 0;
                                }
                                if (this.leftAction == 12) {
                                    if (KeyFlags.down) {
                                        this.leftSprite.frame = 0;
                                        this.leftAction = 1;
                                    } else {
                                        this.leftSprite.frame = 0;
                                        this.leftAction = 0;
                                    }
                                }
                                if (this.leftAction == 3) {
                                    this.leftSprite.frame = 0;
                                    this.leftAction = 0;
                                    this.leftMovingRight = false;
                                }
                            }
                            if (!KeyFlags.down) {
                                if (this.leftAction == 1) {
                                    this.leftAction = 0;
                                    return;
                                }
                                if (this.leftAction == 12) {
                                    this.leftAction = 11;
                                    return;
                                }
                            }
                            return;
                        }
                        // Index 1 leaves to state 4 and stops and releases audio; index 2 is the
                        // sound row; index 3 exits the application.
                        if (this.pauseIndex == 1) {
                            this.screenState = 4;
                            AudioPlayer.stop();
                            AudioPlayer.release();
                            return;
                        }
                        if (this.pauseIndex == 3) {
                            start.instance.exit();
                            return;
                        }
                        return;
                    case -4 :
                    case KEY_NUM6 :
                        // Sound has only two values, 0 for on and 1 for off. So this decrement and
                        // the increment under the left key both toggle it.
                        if (this.pauseIndex == 2) {
                            this.soundSetting--;
                            if (this.soundSetting < 0) {
                                this.soundSetting = 1;
                            }
                            if (this.soundSetting == 0) {
                                AudioPlayer.soundOn();
                                return;
                            }
                            if (this.soundSetting == 1) {
                                AudioPlayer.soundOff();
                                break;
                            }
                        }
                        return;
                    case -3 :
                    case KEY_NUM4 :
                        if (this.pauseIndex == 2) {
                            this.soundSetting++;
                            if (this.soundSetting > 1) {
                                this.soundSetting = 0;
                            }
                            if (this.soundSetting == 0) {
                                AudioPlayer.soundOn();
                                return;
                            }
                            if (this.soundSetting == 1) {
                                AudioPlayer.soundOff();
                                return;
                            }
                        }
                        return;
                    case -2 :
                    case KEY_NUM8 :
                        this.pauseIndex++;
                        if (this.pauseIndex > 3) {
                            // The pause index wraps through 0..3 in both directions.
                            this.pauseIndex = 0;
                            return;
                        }
                        return;
                    case -1 :
                    case KEY_NUM2 :
                        this.pauseIndex--;
                        if (this.pauseIndex < 0) {
                            this.pauseIndex = 3;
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
                // apply. The left soft key enters state 2 with a fresh round.
                switch (keyCode) {
                    case -6 :
                        this.screenState = 2;
                        this.resetRound();
                        // The music track follows the opponent: characters 0 and 3 share track 1,
                        // character 1 plays 3, character 2 plays 2.
                        switch (this.rightCharacter) {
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
                    case KEY_NUM5 :
                        if (this.leftAction == 0) {
                            this.leftSprite.frame = 0;
                            this.leftAction = 4;
                            this.leftMovingLeft = false;
                            this.leftMovingRight = false;
                            return;
                        }
                        if (this.leftAction == 1) {
                            this.leftSprite.frame = 0;
                            this.leftAction = 5;
                            this.leftMovingLeft = false;
                            this.leftMovingRight = false;
                            return;
                        }
                        if (this.leftAction == 2) {
                            this.leftAction = 6;
                            return;
                        }
                        return;
                    case -4 :
                    case KEY_NUM6 :
                        if (!this.leftFacingRight) {
                            if (this.rightAction != 0 && this.rightAction != 3 && this.rightAction != 11 && this.rightAction != 12 && this.rightAction != 13 && this.rightAction != 14 && this.rightAction != 22 && this.rightAction != 24) {
                                if (this.leftAction == 0 || this.leftAction == 3) {
                                    this.leftAction = 11;
                                    this.leftSprite.frame = 0;
                                    this.leftMovingLeft = false;
                                    this.leftMovingRight = false;
                                }
                            } else if (this.leftAction == 0) {
                                this.leftAction = 3;
                                this.leftSprite.frame = 0;
                                this.leftMovingRight = true;
                                this.leftMovingLeft = false;
                            }
                            if (this.leftAction == 1) {
                                this.leftAction = 12;
                                this.leftSprite.frame = 0;
                                this.leftMovingLeft = false;
                                this.leftMovingRight = false;
                            }
                        }
                        if (this.leftAction == 0) {
                            this.leftAction = 3;
                            this.leftSprite.frame = 0;
                            this.leftMovingRight = true;
                            this.leftMovingLeft = false;
                            return;
                        }
                        return;
                    case -3 :
                    case KEY_NUM4 :
                        if (this.leftFacingRight) {
                            if (this.rightAction != 0 && this.rightAction != 3 && this.rightAction != 11 && this.rightAction != 12 && this.rightAction != 13 && this.rightAction != 14 && this.rightAction != 22 && this.rightAction != 24) {
                                if (this.leftAction == 0 || this.leftAction == 3) {
                                    this.leftAction = 11;
                                    this.leftSprite.frame = 0;
                                    this.leftMovingLeft = false;
                                    this.leftMovingRight = false;
                                }
                            } else if (this.leftAction == 0) {
                                this.leftAction = 3;
                                this.leftSprite.frame = 0;
                                this.leftMovingLeft = true;
                                this.leftMovingRight = false;
                            }
                            if (this.leftAction == 1) {
                                this.leftAction = 12;
                                this.leftSprite.frame = 0;
                                this.leftMovingLeft = false;
                                this.leftMovingRight = false;
                                return;
                            }
                            return;
                        }
                        if (this.leftAction == 0) {
                            this.leftAction = 3;
                            this.leftSprite.frame = 0;
                            this.leftMovingLeft = true;
                            this.leftMovingRight = false;
                            return;
                        }
                        return;
                    case -2 :
                    case KEY_NUM8 :
                        if (this.leftAction == 0) {
                            this.leftAction = 1;
                            this.leftSprite.frame = 0;
                            return;
                        }
                        if (this.leftAction == 11) {
                            this.leftAction = 12;
                            this.leftSprite.frame = 0;
                            return;
                        }
                        return;
                    // Up only starts action 2 here. Unlike the fight state, it does not lift a
                    // crouch back to standing.
                    case -1 :
                    case KEY_NUM2 :
                        if (this.leftAction == 0) {
                            this.leftSprite.frame = 0;
                            this.leftAction = 2;
                            this.leftMovingLeft = false;
                            this.leftMovingRight = false;
                            return;
                        }
                        return;
                    case KEY_POUND :
                        if (!this.hashPressed) {
                            this.hashTimer = 0;
                        }
                        if (this.hashPressed) {
                            this.hashRepeated = true;
                        }
                        this.hashPressed = true;
                        // The super still needs power exactly 68 here. It neither charges power
                        // nor counts in superCount.
                        if (this.hashPressed && this.hashRepeated && this.p1Power == 68 && this.leftAction == 0) {
                            this.leftSprite.frame = 0;
                            this.leftAction = 25;
                            this.hashPressed = false;
                            this.hashRepeated = false;
                            break;
                        }
                        return;
                    case KEY_STAR :
                        if (this.leftCharacter != 1 && this.leftCharacter != 3 || this.leftAction != 0) {
                            return;
                        }
                        this.leftSprite.frame = 0;
                        this.leftAction = 23;
                        return;
                    case KEY_NUM0 :
                        if (!this.key0Pressed) {
                            this.key0Timer = 0;
                        }
                        if (this.key0Pressed) {
                            this.key0Repeated = true;
                        }
                        this.key0Pressed = true;
                        // Key 0 here has no power check for any character.
                        if (this.key0Pressed && this.key0Repeated && this.leftAction == 0) {
                            this.leftSprite.frame = 0;
                            this.leftAction = 16;
                            if (this.leftCharacter == 0) {
                                if (this.leftFacingRight) {
                                    this.leftMovingRight = true;
                                } else {
                                    this.leftMovingLeft = true;
                                }
                            } else {
                                this.leftMovingLeft = false;
                                this.leftMovingRight = false;
                            }
                            this.key0Pressed = false;
                            this.key0Repeated = false;
                            return;
                        }
                        return;
                    case KEY_NUM7 :
                        if (!this.key7Pressed) {
                            this.key7Timer = 0;
                        }
                        if (this.key7Pressed) {
                            this.key7Repeated = true;
                        }
                        this.key7Pressed = true;
                        if (this.key7Pressed && this.key7Repeated) {
                            if (this.leftCharacter == 1) {
                                // The fireball and projectile still need power above the cost and
                                // a free slot, but nothing is charged.
                                if (this.leftAction == 0 && !this.leftFireballActive && this.p1Power > this.specialCosts[0][0]) {
                                    this.leftSprite.frame = 0;
                                    this.leftAction = 15;
                                    this.leftFireballActive = true;
                                    this.leftFireballRight = this.leftFacingRight;
                                    if (this.leftFireballRight) {
                                        this.leftFireballX = this.leftX;
                                    } else {
                                        this.leftFireballX = this.leftX - 20;
                                    }
                                    this.key7Pressed = false;
                                    this.key7Repeated = false;
                                    return;
                                }
                                return;
                            }
                            if (this.leftCharacter == 3) {
                                if (this.leftAction == 0 && !this.leftShotRight && !this.leftShotLeft && this.p1Power > this.specialCosts[1][0]) {
                                    this.leftSprite.frame = 0;
                                    this.leftAction = 15;
                                    this.key7Pressed = false;
                                    this.key7Repeated = false;
                                    if (this.leftFacingRight) {
                                        this.leftShotX = this.leftX;
                                        this.leftShotRight = true;
                                        this.leftShotLeft = false;
                                        return;
                                    }
                                    this.leftShotX = this.leftX - 32;
                                    this.leftShotLeft = true;
                                    this.leftShotRight = false;
                                    return;
                                }
                                return;
                            }
                            if (this.leftCharacter != 0 && this.leftCharacter != 2 || this.leftAction != 0) {
                                return;
                            }
                            this.leftSprite.frame = 0;
                            this.leftAction = 15;
                            this.key7Pressed = false;
                            this.key7Repeated = false;
                            this.leftMovingLeft = false;
                            this.leftMovingRight = false;
                            return;
                        }
                        return;
                    case KEY_NUM9 :
                        if (!this.key9Pressed) {
                            this.key9Timer = 0;
                        }
                        if (this.key9Pressed) {
                            this.key9Repeated = true;
                        }
                        this.key9Pressed = true;
                        if (this.key9Pressed && this.key9Repeated && this.leftAction == 0) {
                            this.leftSprite.frame = 0;
                            this.leftAction = 17;
                            this.leftMovingLeft = false;
                            this.leftMovingRight = false;
                            this.key9Pressed = false;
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
                        this.dialogTimer = 0;
                        this.p1Wins = 0;
                        this.p2Wins = 0;
                        this.portraitSlide = 0;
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
		// stay held. Each key accepts a negative device code or its keypad digit.
		switch(keyCode) {
		case -4:
		case KEY_NUM6:
			KeyFlags.right = false;
			break;
		case -3:
		case KEY_NUM4:
			KeyFlags.left = false;
			break;
		case -2:
		case KEY_NUM8:
			KeyFlags.down = false;
			break;
		default:
			break;
		}

		if(screenState == 2 || screenState == 10) {
			switch(keyCode) {
			case -5:
			case KEY_NUM5:
				return;
			case -4:
			case KEY_NUM6:
				// Left action 11 returns to 0 and 12 to 1, and neither then matches the leftAction 3 check.
				if(this.leftAction == 11) {
					leftSprite.frame = 0;
					this.leftAction = 0;
				}

				if(this.leftAction == 12) {
					leftSprite.frame = 0;
					this.leftAction = 1;
				}

				if(this.leftAction == 3) {
					leftSprite.frame = 0;
					this.leftAction = 0;
					this.leftMovingRight = false;
					return;
				}
				break;
			case -3:
			case KEY_NUM4:
				if(this.leftAction == 11) {
					leftSprite.frame = 0;
					this.leftAction = 0;
				}

				if(this.leftAction == 12) {
					leftSprite.frame = 0;
					this.leftAction = 1;
				}

				if(this.leftAction == 3) {
					leftSprite.frame = 0;
					this.leftAction = 0;
					this.leftMovingLeft = false;
					return;
				}
				break;
			case -2:
			case KEY_NUM8:
				if(this.leftAction == 1) {
					this.leftAction = 0;
					return;
				}
				if(this.leftAction == 12) {
					this.leftAction = 11;
					return;
				}
				break;
			case -1:
			case KEY_NUM2:
				return;
			case KEY_STAR:
				if((leftCharacter == 1 || leftCharacter == 3) && this.leftAction == 23) {
					leftSprite.frame = 0;
					this.leftAction = 0;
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
        this.graphics.drawRegion(image, srcX, srcY, width, height, javax.microedition.lcdui.game.Sprite.TRANS_MIRROR, x, y, 0);
    }

    public final void hideNotify() {
        AudioPlayer.onHide();
        // Auto-pause applies only on screen 2, and only when no busy, message, transition or
        // rightAction 26 condition is active.
        if(!this.curtainClosing && this.rightAction != 26 && !this.timeUp && !this.p1Lost && !this.p2Lost && this.screenState == 2) {
            this.screenState = 7;
            this.pauseIndex = 0;
            this.pauseTimer = 0;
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

            long elapsed = System.currentTimeMillis() - start;
            // Paces frames to about 120 ms: a 30 ms draw leaves a 90 ms sleep, and a draw of 120
            // ms or more starts the next frame at once.
            if(elapsed < 120L) {
                try {
                    Thread.yield();
                    Thread.sleep(120L - elapsed);
                } catch (InterruptedException e) {
                    System.out.println("run e:" + e);
                }
            }
        }
    }

    // Resolves the opponent's move against the player when facing each other; left actions 11 and 12 take the guarded path.
    private void resolveRightAttack2() {
        // Acts only when the opponent is on the side the player faces: leftX below rightX when
        // rightFacingRight is false, above it when it is true. When leftX equals rightX, neither side holds and
        // nothing happens.
        if (leftX < rightX && !rightFacingRight || leftX > rightX && rightFacingRight) {
            switch (rightAction) {
                case 4:
                    // Lands only when the gap is under rightReach and rightSprite.frame is exactly 1. Any
                    // other frame of rightAction 4 falls through to break.
                    if (Math.abs(leftX - rightX) < rightReach && rightSprite.frame == 1) {
                        // In left actions 11 and 12 the contact is absorbed. No applyHit call is made and
                        // leftAction is left unchanged, but the push-back still runs.
                        if (leftAction == 11 || leftAction == 12) {
                            // leftBlockSpark guards the reset, so leftBlockSparkFrame and sparkLevel are set
                            // only on the first absorbed contact and not on every call while
                            // contact lasts.
                            if (!leftBlockSpark) {
                                leftBlockSpark = true;
                                leftBlockSparkFrame = 0;
                                sparkLevel = 0;
                            }
                            // This correction applies only when leftX is exactly 204 or exactly 16
                            // and stageX matches. Any other leftX leaves rightX as it is.
                            if (stageX == -104 && leftX == 204) {
                                rightX -= moveStep;
                            }
                            if (stageX == -8 && leftX == 16) {
                                rightX += moveStep;
                            }
                            // Exactly one of leftMovingLeft and leftMovingRight is set, chosen by
                            // rightFacingRight. The other is cleared so the two are never both true after
                            // this step.
                            if (!rightFacingRight) {
                                leftMovingLeft = true;
                                leftMovingRight = false;
                            } else {
                                leftMovingRight = true;
                                leftMovingLeft = false;
                            }
                            return;
                        }
                        // Right action 4 has no leftAction check. While the gap stays under rightReach and
                        // rightSprite.frame stays 1, every call resets leftSprite.frame and calls
                        // applyHit again.
                        leftSprite.frame = 0;
                        leftAction = 7;
                        applyHit(2, 0, true);
                        // leftHitSpark guards the reset, so leftHitSparkFrame and sparkLevel are zeroed only
                        // when a hit begins, not on repeated contact.
                        if (!leftHitSpark) {
                            leftHitSpark = true;
                            leftHitSparkFrame = 0;
                            sparkLevel = 0;
                        }
                        if (stageX == -104 && leftX == 204) {
                            rightX -= moveStep;
                        }
                        if (stageX == -8 && leftX == 16) {
                            rightX += moveStep;
                        }
                        if (!rightFacingRight) {
                            leftMovingLeft = true;
                            leftMovingRight = false;
                        } else {
                            leftMovingRight = true;
                            leftMovingLeft = false;
                        }
                        return;
                    }
                    break;
                case 5:
                    if (Math.abs(leftX - rightX) < rightReach && rightSprite.frame == 1) {
                        if (leftAction == 11 || leftAction == 12) {
                            if (!leftBlockSpark) {
                                leftBlockSpark = true;
                                leftBlockSparkFrame = 0;
                                sparkLevel = 2;
                            }
                            if (stageX == -104 && leftX == 204) {
                                rightX -= moveStep;
                            }
                            if (stageX == -8 && leftX == 16) {
                                rightX += moveStep;
                            }
                            if (!rightFacingRight) {
                                leftMovingLeft = true;
                                leftMovingRight = false;
                            } else {
                                leftMovingRight = true;
                                leftMovingLeft = false;
                            }
                            return;
                        }
                        // A leftAction check stops a repeat hit once leftAction is already 8. The push-back
                        // below still runs on every call, because it sits outside the check.
                        if (leftAction != 8) {
                            leftSprite.frame = 0;
                            leftAction = 8;
                            applyHit(2, 0, true);
                            if (!leftHitSpark) {
                                leftHitSpark = true;
                                leftHitSparkFrame = 0;
                                // sparkLevel depends on the state: 0 for rightAction 4, 2 for rightAction 5,
                                // and 3 for right actions 6, 20 and 21. The guarded path uses the same
                                // values.
                                sparkLevel = 2;
                            }
                        }
                        if (stageX == -104 && leftX == 204) {
                            rightX -= moveStep;
                        }
                        if (stageX == -8 && leftX == 16) {
                            rightX += moveStep;
                        }
                        if (!rightFacingRight) {
                            leftMovingLeft = true;
                            leftMovingRight = false;
                        } else {
                            leftMovingRight = true;
                            leftMovingLeft = false;
                        }
                        return;
                    }
                    break;
                case 6:
                case 20:
                case 21:
                    // Right actions 6, 20 and 21 land on rightSprite.frame 3 through 5, a three-frame window
                    // rather than the single frame used by right actions 4 and 5.
                    if (Math.abs(leftX - rightX) < rightReach && (rightSprite.frame == 3 || rightSprite.frame == 4 || rightSprite.frame == 5)) {
                        if (leftAction == 11 || leftAction == 12) {
                            if (!leftBlockSpark) {
                                leftBlockSpark = true;
                                leftBlockSparkFrame = 0;
                                sparkLevel = 3;
                            }
                            if (stageX == -104 && leftX == 204) {
                                rightX -= moveStep;
                            }
                            if (stageX == -8 && leftX == 16) {
                                rightX += moveStep;
                            }
                            if (!rightFacingRight) {
                                leftMovingLeft = true;
                                leftMovingRight = false;
                            } else {
                                leftMovingRight = true;
                                leftMovingLeft = false;
                            }
                            return;
                        }
                        // When leftAction is already 13, this case breaks with no push-back at all. This
                        // differs from rightAction 5, which pushes back on every call.
                        if (leftAction != 13) {
                            leftSprite.frame = 0;
                            leftAction = 13;
                            applyHit(2, 0, true);
                            if (!leftHitSpark) {
                                leftHitSpark = true;
                                leftHitSparkFrame = 0;
                                sparkLevel = 3;
                            }
                            if (stageX == -104 && leftX == 204) {
                                rightX -= moveStep;
                            }
                            if (stageX == -8 && leftX == 16) {
                                rightX += moveStep;
                            }
                            if (!rightFacingRight) {
                                leftMovingLeft = true;
                                leftMovingRight = false;
                            } else {
                                leftMovingRight = true;
                                leftMovingLeft = false;
                            }
                            return;
                        }
                        break;
                    }
                    break;
                case 15:
                    // Any rightSprite.frame above 1 can land. Repeat hits are stopped only by the leftAction 13
                    // check.
                    if (Math.abs(leftX - rightX) < rightReach && rightSprite.frame > 1) {
                        if (leftAction == 11 || leftAction == 12) {
                            if (!leftBlockSpark) {
                                leftBlockSpark = true;
                                leftBlockSparkFrame = 0;
                                sparkLevel = 0;
                            }
                            if (stageX == -104 && leftX == 204) {
                                rightX -= moveStep;
                            }
                            if (stageX == -8 && leftX == 16) {
                                rightX += moveStep;
                            }
                            if (!rightFacingRight) {
                                leftMovingLeft = true;
                                leftMovingRight = false;
                            } else {
                                leftMovingRight = true;
                                leftMovingLeft = false;
                            }
                            return;
                        }
                        if (leftAction != 13) {
                            leftSprite.frame = 0;
                            leftAction = 13;
                            // Right action 15 does not touch leftHitSpark, leftHitSparkFrame or sparkLevel. Only
                            // leftAction, leftSprite.frame and the push-back change.
                            applyHit(2, 1, true);
                            if (!rightFacingRight) {
                                leftMovingLeft = true;
                                leftMovingRight = false;
                            } else {
                                leftMovingRight = true;
                                leftMovingLeft = false;
                            }
                            return;
                        }
                        break;
                    }
                    break;
                case 16:
                    if (Math.abs(leftX - rightX) < rightReach && rightSprite.frame > 1) {
                        if (leftAction == 11 || leftAction == 12) {
                            if (!leftBlockSpark) {
                                leftBlockSpark = true;
                                leftBlockSparkFrame = 0;
                                sparkLevel = 0;
                            }
                            // In the guarded path of rightAction 16, frame 3 pushes back and frame 4
                            // stops rightMovingRight and rightMovingLeft. Frame 4 leaves leftMovingLeft and
                            // leftMovingRight unchanged. Frames above 4 only set leftBlockSpark and
                            // break.
                            if (rightSprite.frame == 3) {
                                if (stageX == -104 && leftX == 204) {
                                    rightX -= moveStep;
                                }
                                if (stageX == -8 && leftX == 16) {
                                    rightX += moveStep;
                                }
                                if (!rightFacingRight) {
                                    leftMovingLeft = true;
                                    leftMovingRight = false;
                                } else {
                                    leftMovingRight = true;
                                    leftMovingLeft = false;
                                }
                                return;
                            }
                            if (rightSprite.frame == 4) {
                                rightMovingRight = false;
                                rightMovingLeft = false;
                                return;
                            }
                            break;
                        }
                        // Right actions 16 and 17 share leftAction 14 as their check. A hit from either one
                        // therefore blocks a repeat hit from the other until leftAction changes.
                        if (leftAction != 14) {
                            leftSprite.frame = 0;
                            leftAction = 14;
                            applyHit(2, 2, true);
                            if (!rightFacingRight) {
                                leftMovingLeft = true;
                                leftMovingRight = false;
                            } else {
                                leftMovingRight = true;
                                leftMovingLeft = false;
                            }
                            return;
                        }
                        break;
                    }
                    break;
                case 17:
                    if (Math.abs(leftX - rightX) < rightReach && rightSprite.frame > 2) {
                        if (leftAction == 11 || leftAction == 12) {
                            if (!leftBlockSpark) {
                                leftBlockSpark = true;
                                leftBlockSparkFrame = 0;
                                sparkLevel = 0;
                            }
                            // In the guarded path of rightAction 17, frames 3 and 4 push back and frame
                            // 5 stops movement. Frames from 6 up only set leftBlockSpark and break.
                            if (rightSprite.frame < 5) {
                                if (stageX == -104 && leftX == 204) {
                                    rightX -= moveStep;
                                }
                                if (stageX == -8 && leftX == 16) {
                                    rightX += moveStep;
                                }
                                if (!rightFacingRight) {
                                    leftMovingLeft = true;
                                    leftMovingRight = false;
                                } else {
                                    leftMovingRight = true;
                                    leftMovingLeft = false;
                                }
                                return;
                            }
                            if (rightSprite.frame == 5) {
                                rightMovingRight = false;
                                rightMovingLeft = false;
                                return;
                            }
                            break;
                        }
                        if (leftAction != 14) {
                            leftSprite.frame = 0;
                            leftAction = 14;
                            applyHit(2, 3, true);
                            if (!rightFacingRight) {
                                leftMovingLeft = true;
                                leftMovingRight = false;
                            } else {
                                leftMovingRight = true;
                                leftMovingLeft = false;
                            }
                            return;
                        }
                        break;
                    }
                    break;
                case 25:
                    // Each three-frame band of rightSprite.frame shifts the right-side window 35 lower.
                    // For frames 4 to 6, leftShotLeft clears when rightX is between leftShotX-40
                    // and leftShotX-10, exclusive. For frames 7 to 9, the window is leftShotX-75 to
                    // leftShotX-25, exclusive.
                    if (rightSprite.frame >= 4 && rightSprite.frame < 7 && leftShotLeft && leftShotX + 30 - 40 > rightX && leftShotX - 40 < rightX) {
                        leftShotLeft = false;
                        leftShotX = 0;
                    } else if (rightSprite.frame >= 7 && rightSprite.frame < 10 && leftShotLeft && leftShotX + 50 - 40 - 35 > rightX && leftShotX - 40 - 35 < rightX) {
                        leftShotLeft = false;
                        leftShotX = 0;
                    } else if (rightSprite.frame >= 10 && rightSprite.frame < 13 && leftShotLeft && leftShotX + 50 - 40 - 35 - 35 > rightX && leftShotX - 40 - 35 - 35 < rightX) {
                        leftShotLeft = false;
                        leftShotX = 0;
                    } else if (rightSprite.frame >= 13 && rightSprite.frame < 16 && leftShotLeft && leftShotX + 50 - 40 - 35 - 35 - 35 > rightX && leftShotX - 40 - 35 - 35 - 35 < rightX) {
                        leftShotLeft = false;
                        leftShotX = 0;
                    } else if (rightSprite.frame >= 4 && rightSprite.frame < 7 && leftShotRight && leftShotX + 40 + 40 > rightX && leftShotX + 40 + 40 < rightX + 30) {
                        leftShotRight = false;
                        leftShotX = 0;
                    } else if (rightSprite.frame >= 7 && rightSprite.frame < 10 && leftShotRight && leftShotX + 40 + 40 + 35 > rightX && leftShotX + 40 + 40 + 35 < rightX + 50) {
                        leftShotRight = false;
                        leftShotX = 0;
                    } else if (rightSprite.frame >= 10 && rightSprite.frame < 13 && leftShotRight && leftShotX + 40 + 40 + 35 + 35 > rightX && leftShotX + 40 + 40 + 35 + 35 < rightX + 50) {
                        leftShotRight = false;
                        leftShotX = 0;
                    } else if (rightSprite.frame >= 13 && rightSprite.frame < 16 && leftShotRight && leftShotX + 40 + 40 + 35 + 35 + 35 > rightX && leftShotX + 40 + 40 + 35 + 35 + 35 < rightX + 50) {
                        leftShotRight = false;
                        leftShotX = 0;
                    }
                    // The bonus checks use the fixed point rightX+61. For frames 4 to 6 without
                    // leftFireballRight, the bonus clears when leftFireballX is at most rightX+61 and
                    // leftFireballX+30 is at least rightX+61. Each later band lowers both bounds by
                    // 35.
                    if (leftFireballActive) {
                        if (rightSprite.frame >= 4 && rightSprite.frame < 7 && !leftFireballRight && leftFireballX <= rightX + 26 + 35 && leftFireballX + 30 >= rightX + 26 + 35) {
                            leftFireballImpact = 0;
                            leftFireballActive = false;
                            leftFireballHit = false;
                        } else if (rightSprite.frame >= 7 && rightSprite.frame < 10 && !leftFireballRight && leftFireballX - 35 <= rightX + 26 + 35 && leftFireballX + 50 - 35 >= rightX + 26 + 35) {
                            leftFireballImpact = 0;
                            leftFireballActive = false;
                            leftFireballHit = false;
                        } else if (rightSprite.frame >= 10 && rightSprite.frame < 13 && !leftFireballRight && leftFireballX - 35 - 35 <= rightX + 26 + 35 && leftFireballX + 50 - 35 - 35 >= rightX + 26 + 35) {
                            leftFireballImpact = 0;
                            leftFireballActive = false;
                            leftFireballHit = false;
                        } else if (rightSprite.frame >= 13 && rightSprite.frame < 16 && !leftFireballRight && leftFireballX - 35 - 35 - 35 <= rightX + 26 + 35 && leftFireballX + 50 - 35 - 35 - 35 >= rightX + 26 + 35) {
                            leftFireballImpact = 0;
                            leftFireballActive = false;
                            leftFireballHit = false;
                        } else if (rightSprite.frame >= 4 && rightSprite.frame < 7 && leftFireballRight && leftFireballX + 35 + 35 >= rightX && leftFireballX + 35 + 35 < rightX + 30) {
                            leftFireballImpact = 0;
                            leftFireballActive = false;
                            leftFireballHit = false;
                        } else if (rightSprite.frame >= 7 && rightSprite.frame < 10 && leftFireballRight && leftFireballX + 35 + 35 + 35 >= rightX && leftFireballX + 35 + 35 + 35 < rightX + 30) {
                            leftFireballImpact = 0;
                            leftFireballActive = false;
                            leftFireballHit = false;
                        } else if (rightSprite.frame >= 10 && rightSprite.frame < 13 && leftFireballRight && leftFireballX + 35 + 35 + 35 + 35 >= rightX && leftFireballX + 35 + 35 + 35 + 35 < rightX + 30) {
                            leftFireballImpact = 0;
                            leftFireballActive = false;
                            leftFireballHit = false;
                        } else if (rightSprite.frame >= 13 && rightSprite.frame < 16 && leftFireballRight && leftFireballX + 35 + 35 + 35 + 35 + 35 >= rightX && leftFireballX + 35 + 35 + 35 + 35 + 35 < rightX + 30) {
                            leftFireballImpact = 0;
                            leftFireballActive = false;
                            leftFireballHit = false;
                        }
                    }
                    // Reach grows by 35 for each band of rightSprite.frame: under 40 at frame 4, 75 at
                    // frame 7, 110 at frame 10 and 145 at frame 13. These steps match the 35-unit
                    // shift of the windows above.
                    if (rightSprite.frame == 4 && Math.abs(leftX - rightX) < 40) {
                        if (leftAction == 11 || leftAction == 12) {
                            if (!leftBlockSpark) {
                                leftBlockSpark = true;
                                leftBlockSparkFrame = 0;
                                sparkLevel = 0;
                            }
                            if (stageX == -104 && leftX == 204) {
                                rightX -= moveStep;
                            }
                            if (stageX == -8 && leftX == 16) {
                                rightX += moveStep;
                            }
                            if (!rightFacingRight) {
                                leftMovingLeft = true;
                                leftMovingRight = false;
                            } else {
                                leftMovingRight = true;
                                leftMovingLeft = false;
                            }
                            return;
                        }
                        // Right action 25 has no leftAction check. Each matching frame sets leftAction 14 and calls
                        // applyHit again.
                        leftSprite.frame = 0;
                        leftAction = 14;
                        // The slide resolver passes 2 as the first argument to applyHit, where the
                        // bump resolver passes 1. The second argument differs by state.
                        applyHit(2, 4, true);
                        if (!rightFacingRight) {
                            leftMovingLeft = true;
                            leftMovingRight = false;
                        } else {
                            leftMovingRight = true;
                            leftMovingLeft = false;
                        }
                        return;
                    }
                    if (rightSprite.frame == 7 && Math.abs(leftX - rightX) < 75) {
                        if (leftAction == 11 || leftAction == 12) {
                            if (!leftBlockSpark) {
                                leftBlockSpark = true;
                                leftBlockSparkFrame = 0;
                                sparkLevel = 0;
                            }
                            if (stageX == -104 && leftX == 204) {
                                rightX -= moveStep;
                            }
                            if (stageX == -8 && leftX == 16) {
                                rightX += moveStep;
                            }
                            if (!rightFacingRight) {
                                leftMovingLeft = true;
                                leftMovingRight = false;
                            } else {
                                leftMovingRight = true;
                                leftMovingLeft = false;
                            }
                            return;
                        }
                        leftSprite.frame = 0;
                        leftAction = 14;
                        applyHit(2, 4, true);
                        if (!rightFacingRight) {
                            leftMovingLeft = true;
                            leftMovingRight = false;
                        } else {
                            leftMovingRight = true;
                            leftMovingLeft = false;
                        }
                        return;
                    }
                    if (rightSprite.frame == 10 && Math.abs(leftX - rightX) < 110) {
                        if (leftAction == 11 || leftAction == 12) {
                            if (!leftBlockSpark) {
                                leftBlockSpark = true;
                                leftBlockSparkFrame = 0;
                                sparkLevel = 0;
                            }
                            if (stageX == -104 && leftX == 204) {
                                rightX -= moveStep;
                            }
                            if (stageX == -8 && leftX == 16) {
                                rightX += moveStep;
                            }
                            if (!rightFacingRight) {
                                leftMovingLeft = true;
                                leftMovingRight = false;
                            } else {
                                leftMovingRight = true;
                                leftMovingLeft = false;
                            }
                            return;
                        }
                        leftSprite.frame = 0;
                        leftAction = 14;
                        applyHit(2, 4, true);
                        if (!rightFacingRight) {
                            leftMovingLeft = true;
                            leftMovingRight = false;
                        } else {
                            leftMovingRight = true;
                            leftMovingLeft = false;
                        }
                        return;
                    }
                    if (rightSprite.frame == 13 && Math.abs(leftX - rightX) < 145) {
                        if (leftAction == 11 || leftAction == 12) {
                            if (!leftBlockSpark) {
                                leftBlockSpark = true;
                                leftBlockSparkFrame = 0;
                                sparkLevel = 0;
                            }
                            if (stageX == -104 && leftX == 204) {
                                rightX -= moveStep;
                            }
                            if (stageX == -8 && leftX == 16) {
                                rightX += moveStep;
                            }
                            if (!rightFacingRight) {
                                leftMovingLeft = true;
                                leftMovingRight = false;
                            } else {
                                leftMovingRight = true;
                                leftMovingLeft = false;
                            }
                            return;
                        }
                        leftSprite.frame = 0;
                        leftAction = 14;
                        applyHit(2, 4, true);
                        if (!rightFacingRight) {
                            leftMovingLeft = true;
                            leftMovingRight = false;
                        } else {
                            leftMovingRight = true;
                            leftMovingLeft = false;
                        }
                        return;
                    }
                    break;
            }

        }
    }

    /**
     * Bump counterpart of the slide resolver, with the same facing rule. Several states here land
     * on distance alone, with no check on rightSprite.frame.
     */
    private void resolveRightAttack1() {
        if (leftX < rightX && !rightFacingRight || leftX > rightX && rightFacingRight) {
            switch (rightAction) {
                case 4:
                    // Right actions 4 and 5 need only the gap to be under rightReach, on any rightSprite.frame. They
                    // also have no leftAction check, so each call while in range calls applyHit again.
                    if (Math.abs(leftX - rightX) < rightReach) {
                        if (leftAction == 11 || leftAction == 12) {
                            if (!leftBlockSpark) {
                                leftBlockSpark = true;
                                leftBlockSparkFrame = 0;
                                sparkLevel = 0;
                            }
                            if (stageX == -104 && leftX == 204) {
                                rightX -= moveStep;
                            }
                            if (stageX == -8 && leftX == 16) {
                                rightX += moveStep;
                            }
                            if (!rightFacingRight) {
                                leftMovingLeft = true;
                                leftMovingRight = false;
                            } else {
                                leftMovingRight = true;
                                leftMovingLeft = false;
                            }
                            return;
                        }
                        leftSprite.frame = 0;
                        leftAction = 7;
                        applyHit(1, 0, true);
                        if (!leftHitSpark) {
                            leftHitSpark = true;
                            leftHitSparkFrame = 0;
                            sparkLevel = 0;
                        }
                        if (stageX == -104 && leftX == 204) {
                            rightX -= moveStep;
                        }
                        if (stageX == -8 && leftX == 16) {
                            rightX += moveStep;
                        }
                        if (!rightFacingRight) {
                            leftMovingLeft = true;
                            leftMovingRight = false;
                        } else {
                            leftMovingRight = true;
                            leftMovingLeft = false;
                        }
                        return;
                    }
                    break;
                case 5:
                    if (Math.abs(leftX - rightX) < rightReach) {
                        if (leftAction == 11 || leftAction == 12) {
                            if (!leftBlockSpark) {
                                leftBlockSpark = true;
                                leftBlockSparkFrame = 0;
                                sparkLevel = 2;
                            }
                            if (stageX == -104 && leftX == 204) {
                                rightX -= moveStep;
                            }
                            if (stageX == -8 && leftX == 16) {
                                rightX += moveStep;
                            }
                            if (!rightFacingRight) {
                                leftMovingLeft = true;
                                leftMovingRight = false;
                            } else {
                                leftMovingRight = true;
                                leftMovingLeft = false;
                            }
                            return;
                        }
                        leftSprite.frame = 0;
                        leftAction = 8;
                        applyHit(1, 0, true);
                        if (!leftHitSpark) {
                            leftHitSpark = true;
                            leftHitSparkFrame = 0;
                            sparkLevel = 2;
                        }
                        if (stageX == -104 && leftX == 204) {
                            rightX -= moveStep;
                        }
                        if (stageX == -8 && leftX == 16) {
                            rightX += moveStep;
                        }
                        if (!rightFacingRight) {
                            leftMovingLeft = true;
                            leftMovingRight = false;
                        } else {
                            leftMovingRight = true;
                            leftMovingLeft = false;
                        }
                        return;
                    }
                    break;
                case 6:
                case 20:
                case 21:
                    // Lands only on rightSprite.frame 4 or 5. This is narrower than the slide resolver,
                    // which also accepts frame 3.
                    if (Math.abs(leftX - rightX) < rightReach && (rightSprite.frame == 4 || rightSprite.frame == 5) && (rightFacingRight && leftX > rightX || !rightFacingRight && leftX < rightX)) {
                        if (leftAction == 11 || leftAction == 12) {
                            if (!leftBlockSpark) {
                                leftBlockSpark = true;
                                leftBlockSparkFrame = 0;
                                sparkLevel = 3;
                            }
                            if (stageX == -104 && leftX == 204) {
                                rightX -= moveStep;
                            }
                            if (stageX == -8 && leftX == 16) {
                                rightX += moveStep;
                            }
                            if (!rightFacingRight) {
                                leftMovingLeft = true;
                                leftMovingRight = false;
                            } else {
                                leftMovingRight = true;
                                leftMovingLeft = false;
                            }
                            return;
                        }
                        if (leftAction != 13) {
                            leftSprite.frame = 0;
                            leftAction = 13;
                            applyHit(1, 0, true);
                            if (!leftHitSpark) {
                                leftHitSpark = true;
                                leftHitSparkFrame = 0;
                                sparkLevel = 3;
                            }
                            if (stageX == -104 && leftX == 204) {
                                rightX -= moveStep;
                            }
                            if (stageX == -8 && leftX == 16) {
                                rightX += moveStep;
                            }
                            if (!rightFacingRight) {
                                leftMovingLeft = true;
                                leftMovingRight = false;
                            } else {
                                leftMovingRight = true;
                                leftMovingLeft = false;
                            }
                            return;
                        }
                        break;
                    }
                    break;
                case 16:
                    if (Math.abs(leftX - rightX) < rightReach) {
                        if (leftAction == 11 || leftAction == 12) {
                            if (!leftBlockSpark) {
                                leftBlockSpark = true;
                                leftBlockSparkFrame = 0;
                                sparkLevel = 0;
                            }
                            // In the guarded path of rightAction 16, frame 5 pushes back and frame 6
                            // stops rightMovingRight and rightMovingLeft. Every other frame only sets
                            // leftBlockSpark and breaks.
                            if (rightSprite.frame == 5) {
                                if (stageX == -104 && leftX == 204) {
                                    rightX -= moveStep;
                                }
                                if (stageX == -8 && leftX == 16) {
                                    rightX += moveStep;
                                }
                                if (!rightFacingRight) {
                                    leftMovingLeft = true;
                                    leftMovingRight = false;
                                } else {
                                    leftMovingRight = true;
                                    leftMovingLeft = false;
                                }
                                return;
                            }
                            if (rightSprite.frame == 6) {
                                rightMovingRight = false;
                                rightMovingLeft = false;
                                return;
                            }
                            break;
                        }
                        // Before frame 5, contact only moves to leftAction 22 and halts both leftMovingLeft
                        // and leftMovingRight, with no hit. After leftAction 22 is set, later early frames
                        // break without further change.
                        if (rightSprite.frame < 5) {
                            if (leftAction != 22) {
                                leftSprite.frame = 0;
                                leftAction = 22;
                                leftMovingLeft = false;
                                leftMovingRight = false;
                                return;
                            }
                            break;
                        }
                        // Only frame 5 itself lands a hit in the unguarded path. Frames 6 and
                        // above fall through to break.
                        if (rightSprite.frame < 6) {
                            leftSprite.frame = 0;
                            leftAction = 14;
                            applyHit(1, 3, true);
                            if (!rightFacingRight) {
                                leftMovingLeft = true;
                                leftMovingRight = false;
                            } else {
                                leftMovingRight = true;
                                leftMovingLeft = false;
                            }
                            return;
                        }
                        break;
                    }
                    break;
                case 17:
                    // The gap must lie inside a band 40 wide that ends just below rightReach. With
                    // rightReach 60, only gaps from 21 to 59 count, so a gap that is too close misses
                    // as well as one that is too far.
                    if (Math.abs(leftX - rightX) < rightReach && Math.abs(leftX - rightX) > rightReach - 40 && (leftX < rightX && !rightFacingRight || leftX > rightX && rightFacingRight)) {
                        if (leftAction == 11 || leftAction == 12) {
                            // In the guarded path of rightAction 17, only frames 1 to 5 set
                            // leftBlockSpark. Frame 4 pushes back, frame 5 stops movement, and
                            // frames 1 to 3 then break with no movement change.
                            if (rightSprite.frame > 0 && rightSprite.frame < 6) {
                                if (!leftBlockSpark) {
                                    leftBlockSpark = true;
                                    leftBlockSparkFrame = 0;
                                    sparkLevel = 0;
                                }
                                if (rightSprite.frame == 4) {
                                    if (stageX == -104 && leftX == 204) {
                                        rightX -= moveStep;
                                    }
                                    if (stageX == -8 && leftX == 16) {
                                        rightX += moveStep;
                                    }
                                    if (!rightFacingRight) {
                                        leftMovingLeft = true;
                                        leftMovingRight = false;
                                    } else {
                                        leftMovingRight = true;
                                        leftMovingLeft = false;
                                    }
                                    return;
                                }
                                if (rightSprite.frame == 5) {
                                    rightMovingRight = false;
                                    rightMovingLeft = false;
                                    return;
                                }
                            }
                            break;
                        }
                        if (rightSprite.frame < 5) {
                            if (leftAction != 22) {
                                leftSprite.frame = 0;
                                leftAction = 22;
                                leftMovingLeft = false;
                                leftMovingRight = false;
                                return;
                            }
                            break;
                        }
                        if (rightSprite.frame < 6) {
                            leftSprite.frame = 0;
                            leftAction = 14;
                            applyHit(1, 3, true);
                            if (!rightFacingRight) {
                                leftMovingLeft = true;
                                leftMovingRight = false;
                            } else {
                                leftMovingRight = true;
                                leftMovingLeft = false;
                            }
                            return;
                        }
                        break;
                    }
                    break;
                case 25:
                    // Right action 25 uses a fixed reach of 45 and ignores rightReach.
                    if (Math.abs(leftX - rightX) < 45) {
                        // While rightSuperTick is under 12, unguarded contact first only sets leftAction 22
                        // and leftSprite.frame 0. The applyHit call comes on a later call, and
                        // only while leftAction is still 22 and leftSprite.frame is still 0.
                        if (rightSuperTick < 12) {
                            if (leftAction != 11 && leftAction != 12) {
                                if (leftAction == 22 && leftSprite.frame == 0) {
                                    applyHit(1, 4, true);
                                }
                                // leftAction 22 is checked after the hit check, so the call that first
                                // enters leftAction 22 returns without a hit. Later calls break after
                                // any hit.
                                if (leftAction != 22) {
                                    leftSprite.frame = 0;
                                    leftAction = 22;
                                    leftMovingLeft = false;
                                    leftMovingRight = false;
                                    return;
                                }
                                break;
                            }
                            // Guarded contact before 12 seconds marks the dodge only. It returns
                            // without any push-back, unlike every other guarded path.
                            if (!leftBlockSpark) {
                                leftBlockSpark = true;
                                leftBlockSparkFrame = 0;
                                sparkLevel = 0;
                            }
                            return;
                        }
                        // From 12 seconds on, leftAction 14 blocks everything, including the guarded
                        // dodge. Otherwise a guarded contact pushes back, and an unguarded one
                        // takes applyHit(1, 2) and enters leftAction 14.
                        if (leftAction != 14) {
                            if (leftAction == 11 || leftAction == 12) {
                                if (!leftBlockSpark) {
                                    leftBlockSpark = true;
                                    leftBlockSparkFrame = 0;
                                    sparkLevel = 0;
                                }
                                if (stageX == -104 && leftX == 204) {
                                    rightX -= moveStep;
                                }
                                if (stageX == -8 && leftX == 16) {
                                    rightX += moveStep;
                                }
                                if (!rightFacingRight) {
                                    leftMovingLeft = true;
                                    leftMovingRight = false;
                                } else {
                                    leftMovingRight = true;
                                    leftMovingLeft = false;
                                }
                                return;
                            }
                            leftSprite.frame = 0;
                            leftAction = 14;
                            applyHit(1, 2, true);
                            if (!rightFacingRight) {
                                leftMovingLeft = true;
                                leftMovingRight = false;
                            } else {
                                leftMovingRight = true;
                                leftMovingLeft = false;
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
