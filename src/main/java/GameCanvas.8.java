import javax.microedition.lcdui.Canvas;

/**
 * Canvas holding the state of two opposing sides as public fields. The left side uses leftMode,
 * mode, bounceCount and balance; the right side uses rightMode, state, p2Energy and keyCode.
 */
public final class GameCanvas extends Canvas implements Runnable {

    // Public state fields

    public int screenState = -1;

    public boolean animating;

    public int level2;

    public int leftMode;

    public int rightMode;

    /**
     * Distance playerX is shifted when the left side is pinned at leftX 204 or 16.
     */
    public int moveStep = 8;

    public int lastKey = -100;

    public int leftX;

    public int playerX;

    /**
     * Left side's current move. It is set to 7, 10 or 13 when hit by the right side, and held at
     * 26 after a knockout.
     */
    public int mode;

    /**
     * Right side's current move. Read as the attack in handleRightPlayerInput, and held at 26
     * after a knockout.
     */
    public int state;

    public boolean movingRight2;

    public boolean movingLeft;

    public boolean movingLeft2;

    public boolean movingRight;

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
     * reduceGuard.
     */
    public int balance;

    /**
     * Right-side counterpart of balance, kept within 0..68.
     */
    public int keyCode;

    /**
     * Damage table indexed [row][col]; every call shown uses row 3.
     */
    public int[][] grid;

    /**
     * Amounts reduceGuard removes, indexed like grid.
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

    public int roundStep;

    public int p2Wins;

    public Menu menu;

    public Thread gameThread;

    public Sprite leftSprite;

    public Sprite hero;

    public int countA;

    public int countB;

    public int countC;

    public int countD;

    public boolean hitPending;

    public int hitCounter;

    /**
     * Set on the first blocked contact and not reset here, so later blocks keep comboLeft and
     * animIndex.
     */
    public boolean dodgePending;

    public int comboLeft;

    public boolean leftActive;

    public boolean rightActive;

    public int blockPos;

    public boolean keyA;

    public boolean keyB;

    public int pendingX;

    public boolean bonusTaken;

    public boolean bonusReverse;

    public boolean battleOver;

    public int bonusTimer;

    public int guardTimer;

    public boolean armed;

    public boolean cleared;

    public int dialogCount;

    public int animIndex;

    public int lastMove;

    public int lastDir;

    public boolean leftHitFlag;

    public boolean p2Attacking;

    public boolean leftComboFlag;

    public boolean finished;

    public int hitLevel;

    public boolean actionPending;

    public boolean hasSfx;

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

        // bonus is the right side's reach, and it is the distance limit handleRightPlayerInput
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
        // left side in mode 26 from phase 0, and clears the shared round fields.
        if (bounceCount <= 0 && !active) {
            bounceCount = 0;
            screenState = 5;
            active = true;
            mode = 26;
            leftSprite.phase = 0;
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
            hero.phase = 0;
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
    private void reduceGuard(int row, int col, boolean left) {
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
    private void updateFrame() {
        applyHitWindows();
        updateLeftState();
        updateRightPlayer();
    }

    private void updateLeftState() {
        switch (leftMode) {
            case 0:
                updateLeftIdle();
                break;
            case 1:
                updateLeftAttack();
                break;
            case 2:
                checkCollision();
                break;
            case 3:
                updateState();
                break;
        }

        // Holds the right side in state 26 from phase 0 once active2 is set, so nothing run above
        // can move it out of the knockout.
        if (active2 && state != 26) {
            state = 26;
            hero.phase = 0;
        }
    }

    private void updateRightPlayer() {
        switch (rightMode) {
            case 0:
                updateRightIdle();
                break;
            case 1:
                resolveBumpContact();
                break;
            case 2:
                resolveSlideContact();
                break;
            case 3:
                handleRightPlayerInput();
                break;
        }

        // Same for the left side. A contact from handleRightPlayerInput, which sets mode to 7, 10
        // or 13, is overwritten while active is set.
        if (active && mode != 26) {
            mode = 26;
            leftSprite.phase = 0;
        }
    }

    /**
     * Contact rules for the right side when rightMode is 3. They are keyed on its move in state
     * and its animation step in hero.phase. Damage always goes to the left side through
     * applyHit(..., true).
     */
    private void handleRightPlayerInput() {
        // Contact is tested only while the right side faces the left side: the left side must be
        // at a lower x when not mirrored, and at a higher x when mirrored. Equal x never passes.
        if ((leftX < playerX && !mirrored) || (leftX > playerX && mirrored)) {
            switch (state) {
                case 4:
                    // hero.phase 1 is the only phase of this move that can connect. A left side in
                    // mode 11 or 12 turns the contact into a block with no damage.
                    if (Math.abs(leftX - playerX) < bonus && hero.phase == 1) {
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
                            leftSprite.phase = 0;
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
                    if (Math.abs(leftX - playerX) < bonus && hero.phase == 1) {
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
                                leftSprite.phase = 0;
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
                    if (Math.abs(leftX - playerX) < bonus && (hero.phase == 3 || hero.phase == 4 || hero.phase == 5)) {
                        if (mode == 11 || mode == 12) {
                            if (!dodgePending) {
                                dodgePending = true;
                                comboLeft = 0;
                                animIndex = 3;
                            }
                            if (hero.phase < 3) {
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
                            leftSprite.phase = 0;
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
                    if (Math.abs(leftX - playerX) < bonus && Math.abs(leftX - playerX) > bonus - 40 && hero.phase > 1) {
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
                            leftSprite.phase = 0;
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
                    if (Math.abs(leftX - playerX) < bonus && hero.phase > 0) {
                        if (mode == 11 || mode == 12) {
                            if (!dodgePending) {
                                dodgePending = true;
                                comboLeft = 0;
                                animIndex = 0;
                            }
                            // dodgePending is set on any phase above 0, but the pushback and
                            // direction flags apply only during phases 1 and 2.
                            if (hero.phase < 3) {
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
                            leftSprite.phase = 0;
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
                    if (hero.phase >= 4 && hero.phase < 8 && rightActive && blockPos + 40 - 40 > playerX && blockPos - 40 < playerX) {
                        rightActive = false;
                        blockPos = 0;
                    } else if (hero.phase >= 8 && hero.phase < 12 && rightActive && (blockPos + 50) - 40 - 35 > playerX && blockPos - 40 - 35 < playerX) {
                        rightActive = false;
                        blockPos = 0;
                    } else if (hero.phase >= 12 && hero.phase < 16 && rightActive && (blockPos + 50) - 40 - 35 - 35 > playerX && blockPos - 40 - 35 - 35 < playerX) {
                        rightActive = false;
                        blockPos = 0;
                    } else if (hero.phase >= 4 && hero.phase < 8 && leftActive && blockPos + 40 + 40 > playerX && blockPos + 40 + 40 < playerX + 30) {
                        leftActive = false;
                        blockPos = 0;
                    } else if (hero.phase >= 8 && hero.phase < 12 && leftActive && blockPos + 40 + 40 + 35 > playerX && blockPos + 40 + 40 + 35 < playerX + 50) {
                        leftActive = false;
                        blockPos = 0;
                    } else if (hero.phase >= 12 && hero.phase < 16 && leftActive && blockPos + 40 + 40 + 35 + 35 > playerX && blockPos + 40 + 40 + 35 + 35 < playerX + 50) {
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
                        if (hero.phase >= 4 && hero.phase < 8 && !bonusReverse && bonusTimer <= playerX + 35 + 26 && bonusTimer + 40 >= playerX + 35 + 26) {
                            guardTimer = 0;
                            bonusTaken = false;
                            battleOver = false;
                        } else if (hero.phase >= 8 && hero.phase < 12 && !bonusReverse && bonusTimer - 35 <= playerX + 35 + 26 && bonusTimer + 50 - 35 >= playerX + 35 + 26) {
                            guardTimer = 0;
                            bonusTaken = false;
                            battleOver = false;
                        } else if (hero.phase >= 12 && hero.phase < 16 && !bonusReverse && bonusTimer - 35 - 35 <= playerX + 35 + 26 && bonusTimer + 50 - 35 - 35 >= playerX + 35 + 26) {
                            guardTimer = 0;
                            bonusTaken = false;
                            battleOver = false;
                        } else if (hero.phase >= 4 && hero.phase < 8 && bonusReverse && bonusTimer + 35 + 35 >= playerX && bonusTimer + 35 + 35 < playerX + 30) {
                            guardTimer = 0;
                            bonusTaken = false;
                            battleOver = false;
                        } else if (hero.phase >= 8 && hero.phase < 12 && bonusReverse && bonusTimer + 35 + 35 + 35 >= playerX && bonusTimer + 35 + 35 + 35 < playerX + 30) {
                            guardTimer = 0;
                            bonusTaken = false;
                            battleOver = false;
                        } else if (hero.phase >= 12 && hero.phase < 16 && bonusReverse && bonusTimer + 35 + 35 + 35 + 35 >= playerX && bonusTimer + 35 + 35 + 35 + 35 < playerX + 30) {
                            guardTimer = 0;
                            bonusTaken = false;
                            battleOver = false;
                        }
                    }

                    // The damaging strike lands only on the exact phases 4, 8 and 12, with reaches
                    // 50, 90 and 130, so each later band reaches further. All three deal
                    // grid[3][2]. Phases 8 and 12 also set leftSprite.phase and hitLevel to 1.
                    if (hero.phase == 4) {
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
                                leftSprite.phase = 0;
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
                    } else if (hero.phase == 8) {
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
                                leftSprite.phase = 1;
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
                    } else if (hero.phase == 12) {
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
                                leftSprite.phase = 1;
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
                    // applyHit. They only set the left side's mode, sprite phase and sound flag.
                    // Phase 15 gets no contact from this block. A set actionPending leaves the
                    // switch without touching the left side.
                    if (hero.phase > 3) {
                        if (hero.phase < 7) {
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
                                    leftSprite.phase = 0;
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
                        } else if (hero.phase < 11) {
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
                                    leftSprite.phase = 1;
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
                        } else if (hero.phase < 15) {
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
                                    leftSprite.phase = 1;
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

}
