import javax.microedition.lcdui.Canvas;

/**
 * Canvas that handles input for every screen, all driven by the state field. Each key either
 * changes that state or sets the action codes of the player's fighter.
 */
public final class GameCanvas extends Canvas implements Runnable {
    /**
     * Starts at -1. In the states handled here, -2 is the sound prompt, 1 the menus, 2 the fight,
     * 7 the pause menu; 10 and 11 are further screens.
     */
    public int state = -1;
    public int aiLevel = 0;
    public long startTime;
    public long elapsedSeconds;
    public boolean roundOver;
    public int mode;
    /**
     * Characters are numbered 0..3 and the selection screens wrap within that range.
     */
    public int playerCharacter;
    public int opponentCharacter;
    public int superCount;
    public int playerX;
    public int action;
    public int enemyAction;
    public boolean movingRight;
    public boolean movingLeft;
    public boolean facingRight = true;
    /**
     * A super can start only when this equals exactly 68.
     */
    public int power;
    /**
     * Row 0 holds costs for character 1 and row 1 for character 3. Column 0 is the key 7 cost and
     * column 1 the threshold for keys 0 and 9.
     */
    public int[][] specialCosts;
    public boolean playerStunned;
    public boolean enemyStunned;
    public int playerWins;
    public int enemyWins;
    public AudioPlayer audio;
    public Sprite player;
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
    public int difficulty;
    /**
     * 0 means sound on, 1 means off.
     */
    public int soundSetting;
    public int menuScreen;
    public int optionsRow;
    public int storyTimer;
    public int selectTimer;
    public int helpTimer;
    public int optionsTimer;
    public boolean choosingOpponent;
    public int menuTicks;
    public boolean menuLeftPressed;
    public boolean menuRightPressed;
    public int pauseIndex;
    public boolean projectileRight;
    public boolean projectileLeft;
    public int projectileX;
    public boolean fireballActive;
    public boolean fireballRight;
    public int fireballX;
    public int resultTimer;
    public int storyScroll;
    public int resultStep;
    public int helpPage;
    public GameData gameData;
    public int pauseTimer;
    public int selectBlink;
    public boolean loadingFight;
    public boolean fightIntro;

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
        if (this.state == -2) {
            // The right soft key turns sound off and records soundSetting 1. The left soft key
            // turns it on and leaves soundSetting as it was. Both then go to state 0 and play
            // track 0.
            switch (keyCode) {
                case -7 :
                    AudioPlayer.soundOff();
                    this.state = 0;
                    this.audio.play(0);
                    this.soundSetting = 1;
                    break;
                case -6 :
                    AudioPlayer.soundOn();
                    this.state = 0;
                    this.audio.play(0);
                    break;
                default :
                    break;
            }
        }
        // Menu keys are ignored until menuTicks passes 35.
        if (this.state == 1 && this.menuTicks > 35) {
            if (this.menuScreen == 0) {
                switch (keyCode) {
                    case -6 :
                    case -5 :
                        if (this.menuIndex == 0) {
                            this.menuScreen = 1;
                            this.storyTimer = 0;
                            this.storyScroll = 0;
                            this.opponentCharacter = 3;
                            return;
                        }
                        if (this.menuIndex == 1) {
                            this.menuScreen = 2;
                            this.selectTimer = 0;
                            this.playerCharacter = 0;
                            this.opponentCharacter = 0;
                            return;
                        }
                        if (this.menuIndex == 2) {
                            this.menuScreen = 3;
                            this.helpTimer = 0;
                            return;
                        }
                        if (this.menuIndex == 3) {
                            this.menuScreen = 4;
                            this.optionsTimer = 0;
                            return;
                        }
                        if (this.menuIndex == 4) {
                            start.instance.exit();
                            break;
                        }
                        return;
                    case -4 :
                    case 54 :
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
                    case 52 :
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
                        // mode-1 fight is queued at AI level 0, with character 0 against character
                        // 3.
                        if (GameData.storyState == 1) {
                            this.gameData.showMessage(0);
                            return;
                        }
                        this.aiLevel = 0;
                        this.mode = 1;
                        this.loadingFight = true;
                        this.playerCharacter = 0;
                        this.opponentCharacter = 3;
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
                        if (!this.loadingFight) {
                            this.menuScreen = 0;
                            this.playerCharacter = 0;
                            this.opponentCharacter = 0;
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
                            if (this.playerCharacter == 0) {
                                this.opponentCharacter = 1;
                                return;
                            }
                            return;
                        }
                        // The second confirm starts a versus fight. Both win counters are reset
                        // and the AI level is copied from the difficulty setting, range 0..2.
                        this.loadingFight = true;
                        this.mode = 2;
                        this.playerWins = 0;
                        this.enemyWins = 0;
                        this.aiLevel = this.difficulty;
                        break;
                    case -4 :
                    case 54 :
                        if (!this.choosingOpponent) {
                            this.selectBlink = 0;
                            this.playerCharacter++;
                            if (this.playerCharacter > 3) {
                                this.playerCharacter = 0;
                                return;
                            }
                            return;
                        }
                        // The opponent can not be the player's own character
                        this.opponentCharacter++;
                        // Picking the next opponent skips the player's own character. With player
                        // 2 and opponent 1, the step lands on 2 and moves on to 3; with player 3
                        // and opponent 2, it lands on 3, then 4, and the wrap below sends it to 0.
                        if (this.opponentCharacter == this.playerCharacter) {
                            this.opponentCharacter++;
                        }
                        // Wrapping past 3 goes to 0, or to 1 when the player is character 0.
                        // Without the extra step, player 0 with opponent 3 would wrap onto the
                        // player's own character.
                        if (this.opponentCharacter > 3) {
                            this.opponentCharacter = 0;
                            if (this.playerCharacter == 0) {
                                this.opponentCharacter++;
                                return;
                            }
                        }
                        return;
                    case -3 :
                    case 52 :
                        if (!this.choosingOpponent) {
                            this.selectBlink = 0;
                            this.playerCharacter--;
                            if (this.playerCharacter < 0) {
                                this.playerCharacter = 3;
                                return;
                            }
                            return;
                        }
                        this.opponentCharacter--;
                        // Same skip going down. With player 1 and opponent 2, the step lands on 1
                        // and moves on to 0.
                        if (this.opponentCharacter == this.playerCharacter) {
                            this.opponentCharacter--;
                        }
                        // Wrapping below 0 goes to 3, or to 2 when the player is character 3. With
                        // player 0 and opponent 1, the step hits 0, skips to -1, then wraps to 3.
                        if (this.opponentCharacter < 0) {
                            this.opponentCharacter = 3;
                            if (this.playerCharacter == 3) {
                                this.opponentCharacter--;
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
                    case 56 :
                        // Help pages are clamped to 0..2 and do not wrap.
                        this.helpPage++;
                        if (this.helpPage > 2) {
                            this.helpPage = 2;
                            return;
                        }
                        return;
                    case -1 :
                    case 50 :
                        this.helpPage--;
                        if (this.helpPage < 0) {
                            this.helpPage = 0;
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
                    case 54 :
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
                    case 52 :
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
        } else if (this.state == 2) {
            // Every fight key is ignored, the pause key included, while the intro plays, while the
            // enemy is in action 26, after the round ends, or while either fighter is stunned.
            if (!this.fightIntro && this.enemyAction != 26 && !this.roundOver && !this.playerStunned && !this.enemyStunned) {
                switch (keyCode) {
                    case -6 :
                        this.state = 7;
                        this.pauseIndex = 0;
                        this.pauseTimer = 0;
                        return;
                    case -5 :
                    case 53 :
                        if (this.action == 0) {
                            this.player.frame = 0;
                            this.action = 4;
                            this.movingLeft = false;
                            this.movingRight = false;
                            return;
                        }
                        if (this.action == 1) {
                            this.player.frame = 0;
                            this.action = 5;
                            this.movingLeft = false;
                            this.movingRight = false;
                            return;
                        }
                        if (this.action == 2) {
                            this.action = 6;
                            return;
                        }
                        return;
                    case -4 :
                    case 54 :
                        // Pressing right while facing left moves away from the opponent. This
                        // becomes action 11 (stopping any walk), unless the enemy is in action 0,
                        // 3, 11, 12, 13, 14, 22 or 24, when it is a plain walk.
                        if (!this.facingRight) {
                            if (this.enemyAction != 0 && this.enemyAction != 3 && this.enemyAction != 11 && this.enemyAction != 12 && this.enemyAction != 13 && this.enemyAction != 14 && this.enemyAction != 22 && this.enemyAction != 24) {
                                if (this.action == 0 || this.action == 3) {
                                    this.action = 11;
                                    this.player.frame = 0;
                                    this.movingLeft = false;
                                    this.movingRight = false;
                                }
                            } else if (this.action == 0) {
                                this.action = 3;
                                this.player.frame = 0;
                                this.movingRight = true;
                                this.movingLeft = false;
                            }
                            // While crouching (action 1), moving away gives action 12 instead,
                            // whatever the enemy is doing.
                            if (this.action == 1) {
                                this.action = 12;
                                this.player.frame = 0;
                                this.movingLeft = false;
                                this.movingRight = false;
                            }
                        }
                        // The facing-left branch above does not return and falls through to here.
                        // Any action that started at 0 has already become 3 or 11, so this walk
                        // only applies when facing right.
                        if (this.action == 0) {
                            this.action = 3;
                            this.player.frame = 0;
                            this.movingRight = true;
                            this.movingLeft = false;
                            return;
                        }
                        return;
                    case -3 :
                    case 52 :
                        // Mirror of the right-key case: pressing left while facing right moves
                        // away from the opponent and follows the same enemy-action list.
                        if (this.facingRight) {
                            if (this.enemyAction != 0 && this.enemyAction != 3 && this.enemyAction != 11 && this.enemyAction != 12 && this.enemyAction != 13 && this.enemyAction != 14 && this.enemyAction != 22 && this.enemyAction != 24) {
                                if (this.action == 0 || this.action == 3) {
                                    this.action = 11;
                                    this.player.frame = 0;
                                    this.movingLeft = false;
                                    this.movingRight = false;
                                }
                            } else if (this.action == 0) {
                                this.action = 3;
                                this.player.frame = 0;
                                this.movingLeft = true;
                                this.movingRight = false;
                            }
                            if (this.action == 1) {
                                this.action = 12;
                                this.player.frame = 0;
                                this.movingLeft = false;
                                this.movingRight = false;
                                return;
                            }
                            return;
                        }
                        if (this.action == 0) {
                            this.action = 3;
                            this.player.frame = 0;
                            this.movingLeft = true;
                            this.movingRight = false;
                            return;
                        }
                        return;
                    case -2 :
                    case 56 :
                        // Down turns standing (0) into crouching (1) and action 11 into its
                        // crouched form 12.
                        if (this.action == 0) {
                            this.action = 1;
                            this.player.frame = 0;
                            return;
                        }
                        if (this.action == 11) {
                            this.action = 12;
                            this.player.frame = 0;
                            return;
                        }
                        return;
                    case -1 :
                    case 50 :
                        if (this.action == 0) {
                            this.player.frame = 0;
                            this.action = 2;
                            this.movingLeft = false;
                            this.movingRight = false;
                            return;
                        }
                        // Up undoes down: 1 goes back to 0 and 12 back to 11. From standing it
                        // starts action 2 with no sideways motion.
                        if (this.action == 1) {
                            this.action = 0;
                            return;
                        }
                        if (this.action == 12) {
                            this.action = 11;
                            return;
                        }
                        return;
                    case 35 :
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
                        if (this.hashPressed && this.hashRepeated && this.power == 68 && this.action == 0) {
                            this.superCount++;
                            this.spendPower(0, 3, true);
                            this.player.frame = 0;
                            this.action = 25;
                            this.hashPressed = false;
                            this.hashRepeated = false;
                            break;
                        }
                        return;
                    case 42 :
                        // Only characters 1 and 3 have the * move, and only from action 0.
                        if (this.playerCharacter != 1 && this.playerCharacter != 3 || this.action != 0) {
                            return;
                        }
                        this.player.frame = 0;
                        this.action = 23;
                        return;
                    case 48 :
                        // Same double-press scheme for key 0. The first press restarts key0Timer
                        // and the next press while key0Pressed is set counts as the repeat.
                        if (!this.key0Pressed) {
                            this.key0Timer = 0;
                        }
                        if (this.key0Pressed) {
                            this.key0Repeated = true;
                        }
                        this.key0Pressed = true;
                        if (this.key0Pressed && this.key0Repeated && this.action == 0) {
                            if (this.playerCharacter == 1) {
                                // Characters 1 and 3 need power of at least column 1 of their cost
                                // row (row 0 for character 1, row 1 for character 3). Returning
                                // here leaves both key flags set, so a later press retries at
                                // once. Other characters use this move without power.
                                if (this.power < this.specialCosts[0][1]) {
                                    return;
                                }
                                this.spendPower(0, 1, true);
                            } else if (this.playerCharacter == 3) {
                                if (this.power < this.specialCosts[1][1]) {
                                    return;
                                }
                                this.spendPower(1, 1, true);
                            }
                            this.player.frame = 0;
                            this.action = 16;
                            // During action 16 character 0 moves toward the side it faces; every
                            // other character stands still.
                            if (this.playerCharacter == 0) {
                                if (this.facingRight) {
                                    this.movingRight = true;
                                } else {
                                    this.movingLeft = true;
                                }
                            } else {
                                this.movingLeft = false;
                                this.movingRight = false;
                            }
                            this.key0Pressed = false;
                            this.key0Repeated = false;
                            return;
                        }
                        return;
                    case 49 :
                        if (this.action == 0) {
                            this.player.frame = 0;
                            this.action = 2;
                            this.movingLeft = true;
                            this.movingRight = false;
                            return;
                        }
                        return;
                    case 51 :
                        if (this.action == 0) {
                            this.player.frame = 0;
                            this.action = 2;
                            this.movingRight = true;
                            this.movingLeft = false;
                            return;
                        }
                        return;
                    case 55 :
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
                            if (this.playerCharacter == 1) {
                                // Character 1 needs power strictly above specialCosts[0][0], and
                                // only one fireball may be in flight. The fireball keeps the
                                // direction faced at launch even if the player turns later.
                                if (this.action == 0 && !this.fireballActive && this.power > this.specialCosts[0][0]) {
                                    this.spendPower(0, 0, true);
                                    this.player.frame = 0;
                                    this.action = 15;
                                    this.fireballActive = true;
                                    this.fireballRight = this.facingRight;
                                    if (this.fireballRight) {
                                        this.fireballX = this.playerX;
                                    } else {
                                        // Facing left, the fireball starts 20 to the left of
                                        // playerX. With playerX 100 it starts at 80.
                                        this.fireballX = this.playerX - 20;
                                    }
                                    this.key7Pressed = false;
                                    this.key7Repeated = false;
                                    return;
                                }
                                return;
                            }
                            if (this.playerCharacter == 3) {
                                // Character 3's projectile may be launched only when neither
                                // direction flag is set, so at most one is active. The power
                                // needed is strictly above specialCosts[1][0].
                                if (this.action == 0 && !this.projectileRight && !this.projectileLeft && this.power > this.specialCosts[1][0]) {
                                    this.spendPower(1, 0, true);
                                    this.player.frame = 0;
                                    this.action = 15;
                                    this.key7Pressed = false;
                                    this.key7Repeated = false;
                                    if (this.facingRight) {
                                        this.projectileX = this.playerX;
                                        this.projectileRight = true;
                                        this.projectileLeft = false;
                                        return;
                                    }
                                    // Facing left, the projectile starts 32 to the left of
                                    // playerX. With playerX 100 it starts at 68.
                                    this.projectileX = this.playerX - 32;
                                    this.projectileLeft = true;
                                    this.projectileRight = false;
                                    return;
                                }
                                return;
                            }
                            // Characters 0 and 2 get action 15 with no projectile and no power
                            // cost.
                            if (this.playerCharacter != 0 && this.playerCharacter != 2 || this.action != 0) {
                                return;
                            }
                            this.player.frame = 0;
                            this.action = 15;
                            this.key7Pressed = false;
                            this.key7Repeated = false;
                            this.movingLeft = false;
                            this.movingRight = false;
                            return;
                        }
                        return;
                    case 57 :
                        if (!this.key9Pressed) {
                            this.key9Timer = 0;
                        }
                        if (this.key9Pressed) {
                            this.key9Repeated = true;
                        }
                        this.key9Pressed = true;
                        if (this.key9Pressed && this.key9Repeated && this.action == 0) {
                            if (this.playerCharacter == 1) {
                                // Key 9 uses the same power threshold as key 0, column 1 of the
                                // character's cost row, and charges through column 2.
                                if (this.power < this.specialCosts[0][1]) {
                                    return;
                                }
                                this.spendPower(0, 2, true);
                            } else if (this.playerCharacter == 3) {
                                if (this.power < this.specialCosts[1][1]) {
                                    return;
                                }
                                this.spendPower(1, 2, true);
                            }
                            this.player.frame = 0;
                            this.action = 17;
                            this.movingLeft = false;
                            this.movingRight = false;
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
            if (this.state == 7) {
                switch (keyCode) {
                    case -7 :
                        this.state = 2;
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
                            if (this.action == 11) {
                                this.player.frame = 0;
                                this.action = 0;
                            }
                            if (this.action == 12) {
                                // A crouched action 12 falls back to crouching if down is still
                                // held, otherwise to standing.
                                if (KeyFlags.down) {
                                    this.player.frame = 0;
                                    this.action = 1;
                                } else {
                                    this.player.frame = 0;
                                    this.action = 0;
                                }
                            }
                            if (this.action == 3) {
                                this.player.frame = 0;
                                this.action = 0;
                                this.movingLeft = false;
                            }
                        }
                        if (!KeyFlags.right) {
                            if (this.action == 11) {
                                this.player.frame = 0;
                                this.action = 0;
                            }
                            if (this.action == 12) {
                                if (KeyFlags.down) {
                                    this.player.frame = 0;
                                    this.action = 1;
                                } else {
                                    this.player.frame = 0;
                                    this.action = 0;
                                }
                            }
                            if (this.action == 3) {
                                this.player.frame = 0;
                                this.action = 0;
                                this.movingRight = false;
                            }
                        }
                        // This runs after the direction checks, so an action 12 kept above still
                        // drops to 11 when down is released.
                        if (!KeyFlags.down) {
                            if (this.action == 1) {
                                this.action = 0;
                                return;
                            }
                            if (this.action == 12) {
                                this.action = 11;
                                return;
                            }
                        }
                        return;
                    case -6 :
                    case -5 :
                        if (this.pauseIndex == 0) {
                            this.state = 2;
                            // Choosing "resume" (index 0) does the same resume and key
                            // reconciliation as the right soft key.
                            this.startTime = System.currentTimeMillis() - this.elapsedSeconds * 1000L;
                            if (!KeyFlags.left) {
                                if (this.action == 11) {
                                    this.player.frame = 0;
                                    this.action = 0;
                                }
                                if (this.action == 12) {
                                    if (KeyFlags.down) {
                                        this.player.frame = 0;
                                        this.action = 1;
                                    } else {
                                        this.player.frame = 0;
                                        this.action = 0;
                                    }
                                }
                                if (this.action == 3) {
                                    this.player.frame = 0;
                                    this.action = 0;
                                    this.movingLeft = false;
                                }
                            }
                            if (!KeyFlags.right) {
                                if (this.action == 11) {
                                    this.player.frame = 0;
                                    this.action = 0;
                                }
                                if (this.action == 12) {
                                    if (KeyFlags.down) {
                                        this.player.frame = 0;
                                        this.action = 1;
                                    } else {
                                        this.player.frame = 0;
                                        this.action = 0;
                                    }
                                }
                                if (this.action == 3) {
                                    this.player.frame = 0;
                                    this.action = 0;
                                    this.movingRight = false;
                                }
                            }
                            if (!KeyFlags.down) {
                                if (this.action == 1) {
                                    this.action = 0;
                                    return;
                                }
                                if (this.action == 12) {
                                    this.action = 11;
                                    return;
                                }
                            }
                            return;
                        }
                        // Index 1 leaves to state 4 and stops and releases audio; index 2 is the
                        // sound row; index 3 exits the application.
                        if (this.pauseIndex == 1) {
                            this.state = 4;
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
                    case 54 :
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
                    case 52 :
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
                    case 56 :
                        this.pauseIndex++;
                        if (this.pauseIndex > 3) {
                            // The pause index wraps through 0..3 in both directions.
                            this.pauseIndex = 0;
                            return;
                        }
                        return;
                    case -1 :
                    case 50 :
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
            if (this.state == 10) {
                // In state 10 there is no pause key and none of the fight-state input guards
                // apply. The right soft key enters state 2 with a fresh round.
                switch (keyCode) {
                    case -6 :
                        this.state = 2;
                        this.resetRound();
                        // The music track follows the opponent: characters 0 and 3 share track 1,
                        // character 1 plays 3, character 2 plays 2.
                        switch (this.opponentCharacter) {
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
                        if (this.action == 0) {
                            this.player.frame = 0;
                            this.action = 4;
                            this.movingLeft = false;
                            this.movingRight = false;
                            return;
                        }
                        if (this.action == 1) {
                            this.player.frame = 0;
                            this.action = 5;
                            this.movingLeft = false;
                            this.movingRight = false;
                            return;
                        }
                        if (this.action == 2) {
                            this.action = 6;
                            return;
                        }
                        return;
                    case -4 :
                    case 54 :
                        if (!this.facingRight) {
                            if (this.enemyAction != 0 && this.enemyAction != 3 && this.enemyAction != 11 && this.enemyAction != 12 && this.enemyAction != 13 && this.enemyAction != 14 && this.enemyAction != 22 && this.enemyAction != 24) {
                                if (this.action == 0 || this.action == 3) {
                                    this.action = 11;
                                    this.player.frame = 0;
                                    this.movingLeft = false;
                                    this.movingRight = false;
                                }
                            } else if (this.action == 0) {
                                this.action = 3;
                                this.player.frame = 0;
                                this.movingRight = true;
                                this.movingLeft = false;
                            }
                            if (this.action == 1) {
                                this.action = 12;
                                this.player.frame = 0;
                                this.movingLeft = false;
                                this.movingRight = false;
                            }
                        }
                        if (this.action == 0) {
                            this.action = 3;
                            this.player.frame = 0;
                            this.movingRight = true;
                            this.movingLeft = false;
                            return;
                        }
                        return;
                    case -3 :
                    case 52 :
                        if (this.facingRight) {
                            if (this.enemyAction != 0 && this.enemyAction != 3 && this.enemyAction != 11 && this.enemyAction != 12 && this.enemyAction != 13 && this.enemyAction != 14 && this.enemyAction != 22 && this.enemyAction != 24) {
                                if (this.action == 0 || this.action == 3) {
                                    this.action = 11;
                                    this.player.frame = 0;
                                    this.movingLeft = false;
                                    this.movingRight = false;
                                }
                            } else if (this.action == 0) {
                                this.action = 3;
                                this.player.frame = 0;
                                this.movingLeft = true;
                                this.movingRight = false;
                            }
                            if (this.action == 1) {
                                this.action = 12;
                                this.player.frame = 0;
                                this.movingLeft = false;
                                this.movingRight = false;
                                return;
                            }
                            return;
                        }
                        if (this.action == 0) {
                            this.action = 3;
                            this.player.frame = 0;
                            this.movingLeft = true;
                            this.movingRight = false;
                            return;
                        }
                        return;
                    case -2 :
                    case 56 :
                        if (this.action == 0) {
                            this.action = 1;
                            this.player.frame = 0;
                            return;
                        }
                        if (this.action == 11) {
                            this.action = 12;
                            this.player.frame = 0;
                            return;
                        }
                        return;
                    // Up only starts action 2 here. Unlike the fight state, it does not lift a
                    // crouch back to standing.
                    case -1 :
                    case 50 :
                        if (this.action == 0) {
                            this.player.frame = 0;
                            this.action = 2;
                            this.movingLeft = false;
                            this.movingRight = false;
                            return;
                        }
                        return;
                    case 35 :
                        if (!this.hashPressed) {
                            this.hashTimer = 0;
                        }
                        if (this.hashPressed) {
                            this.hashRepeated = true;
                        }
                        this.hashPressed = true;
                        // The super still needs power exactly 68 here. It neither charges power
                        // nor counts in superCount.
                        if (this.hashPressed && this.hashRepeated && this.power == 68 && this.action == 0) {
                            this.player.frame = 0;
                            this.action = 25;
                            this.hashPressed = false;
                            this.hashRepeated = false;
                            break;
                        }
                        return;
                    case 42 :
                        if (this.playerCharacter != 1 && this.playerCharacter != 3 || this.action != 0) {
                            return;
                        }
                        this.player.frame = 0;
                        this.action = 23;
                        return;
                    case 48 :
                        if (!this.key0Pressed) {
                            this.key0Timer = 0;
                        }
                        if (this.key0Pressed) {
                            this.key0Repeated = true;
                        }
                        this.key0Pressed = true;
                        // Key 0 here has no power check for any character.
                        if (this.key0Pressed && this.key0Repeated && this.action == 0) {
                            this.player.frame = 0;
                            this.action = 16;
                            if (this.playerCharacter == 0) {
                                if (this.facingRight) {
                                    this.movingRight = true;
                                } else {
                                    this.movingLeft = true;
                                }
                            } else {
                                this.movingLeft = false;
                                this.movingRight = false;
                            }
                            this.key0Pressed = false;
                            this.key0Repeated = false;
                            return;
                        }
                        return;
                    case 55 :
                        if (!this.key7Pressed) {
                            this.key7Timer = 0;
                        }
                        if (this.key7Pressed) {
                            this.key7Repeated = true;
                        }
                        this.key7Pressed = true;
                        if (this.key7Pressed && this.key7Repeated) {
                            if (this.playerCharacter == 1) {
                                // The fireball and projectile still need power above the cost and
                                // a free slot, but nothing is charged.
                                if (this.action == 0 && !this.fireballActive && this.power > this.specialCosts[0][0]) {
                                    this.player.frame = 0;
                                    this.action = 15;
                                    this.fireballActive = true;
                                    this.fireballRight = this.facingRight;
                                    if (this.fireballRight) {
                                        this.fireballX = this.playerX;
                                    } else {
                                        this.fireballX = this.playerX - 20;
                                    }
                                    this.key7Pressed = false;
                                    this.key7Repeated = false;
                                    return;
                                }
                                return;
                            }
                            if (this.playerCharacter == 3) {
                                if (this.action == 0 && !this.projectileRight && !this.projectileLeft && this.power > this.specialCosts[1][0]) {
                                    this.player.frame = 0;
                                    this.action = 15;
                                    this.key7Pressed = false;
                                    this.key7Repeated = false;
                                    if (this.facingRight) {
                                        this.projectileX = this.playerX;
                                        this.projectileRight = true;
                                        this.projectileLeft = false;
                                        return;
                                    }
                                    this.projectileX = this.playerX - 32;
                                    this.projectileLeft = true;
                                    this.projectileRight = false;
                                    return;
                                }
                                return;
                            }
                            if (this.playerCharacter != 0 && this.playerCharacter != 2 || this.action != 0) {
                                return;
                            }
                            this.player.frame = 0;
                            this.action = 15;
                            this.key7Pressed = false;
                            this.key7Repeated = false;
                            this.movingLeft = false;
                            this.movingRight = false;
                            return;
                        }
                        return;
                    case 57 :
                        if (!this.key9Pressed) {
                            this.key9Timer = 0;
                        }
                        if (this.key9Pressed) {
                            this.key9Repeated = true;
                        }
                        this.key9Pressed = true;
                        if (this.key9Pressed && this.key9Repeated && this.action == 0) {
                            this.player.frame = 0;
                            this.action = 17;
                            this.movingLeft = false;
                            this.movingRight = false;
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
            if (this.state == 11) {
                switch (keyCode) {
                    case -6 :
                        // Leaving this state for 4 clears both win counts and restarts the result
                        // sequence from step 0.
                        this.state = 4;
                        this.resultTimer = 0;
                        this.playerWins = 0;
                        this.enemyWins = 0;
                        this.resultStep = 0;
                        break;
                    default :
                        break;
                }
            }
        }
    }
}
