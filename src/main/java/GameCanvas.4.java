import java.util.Random;

import javax.microedition.lcdui.Canvas;

public final class GameCanvas extends Canvas implements Runnable {

	// Picks the next state at random from the current state, mode and positions.
	private void updateGameLogic() {
		// This key check runs first. Setting level2 to 25 makes the 0-or-3 test below fail, so no
		// random choice is made on the same call. It applies only when level2 is 0 or 3 and leftX
		// and playerX are under 40 apart.
		if (((level2 == 0) || (level2 == 3 ))&& (Math.abs(leftX - playerX) < 40)) {
			if (keyCode == 68) {
				level2 = 25;
				hero.e = 0;
				movingLeft = false;
				movingRight = false;
				reduceGuard(0, 3, false);
				
			}
		}

		// Modes 4, 5, 6 and 25 have no branch of their own. With level above 0 they only reach the
		// last switch in this block.
		if (((level2 == 0) || (level2 == 3 )) && ((mode == 4) || (mode == 5) || (mode == 6) || (mode == 15) || (mode == 16) || (mode == 17) || (mode == 25) || leftActive || rightActive || bonusTaken)) {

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
						level2 = 2;
						hero.e = 0;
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
						level2 = 2;
						hero.e = 0;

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
								level2 = 2;
								hero.e = 0;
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
								level2 = 2;
								hero.e = 0;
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
						level2 = 11;
						timer = 0;
						hero.e = 0;
						movingLeft = false;
						movingRight = false;
					}
					if ((rightActive) && (blockPos + 40 - 20 > playerX && blockPos + 40 - 20 < playerX + 46)) {
						acting = false;
						level2 = 11;
						timer = 0;
						hero.e = 0;
						movingLeft = false;
						movingRight = false;
					}

					if (bonusTaken) {
						if (bonusReverse) {
							if ((bonusTimer + 35 + 20 >= playerX)
									&& (bonusTimer + 35 + 20 < playerX + 46)) {
								acting = false;
								level2 = 11;
								timer = 0;
								hero.e = 0;
								movingLeft = false;
								movingRight = false;
							}
						} else {
							if ((bonusTimer <= playerX + 26 + 20)
									&& (bonusTimer + 46 >= playerX + 26 + 20)) {
								acting = false;
								level2 = 11;
								hero.e = 0;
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
						level2 = 12;
						hero.e = 0;
						movingLeft = false;
						movingRight = false;
					}
					if ((rightActive) && (blockPos + 40 - 20 > playerX && blockPos + 40 - 20 < playerX + 46)) {
						acting = false;
						level2 = 12;
						timer = 0;
						hero.e = 0;
						movingLeft = false;
						movingRight = false;
					}

					if (bonusTaken) {
						if (bonusReverse) {
							if ((bonusTimer + 35 + 20 >= playerX)
									&& (bonusTimer + 35 + 20 < playerX + 46)) {
								acting = false;
								level2 = 12;
								timer = 0;
								hero.e = 0;
								movingLeft = false;
								movingRight = false;
							}
						} else {
							if ((bonusTimer <= playerX + 26 + 20)
									&& (bonusTimer + 46 >= playerX + 26 + 20)) {
								acting = false;
								level2 = 12;
								timer = 0;
								hero.e = 0;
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
							level2 = 2;
							hero.e = 0;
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
							level2 = 2;
							hero.e = 0;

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
									level2 = 2;
									hero.e = 0;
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
									level2 = 2;
									hero.e = 0;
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
							level2 = 12;
							hero.e = 0;
							movingLeft = false;
							movingRight = false;
						}
						if ((rightActive)
								&& (blockPos + 40 - 20 > playerX && blockPos + 40
										- 20 < playerX + 46)) {
							acting = false;
							level2 = 12;
							timer = 0;
							hero.e = 0;
							movingLeft = false;
							movingRight = false;
						}

						if (bonusTaken) {
							if (bonusReverse) {
								if ((bonusTimer + 35 + 20 >= playerX)
										&& (bonusTimer + 35 + 20 < playerX + 46)) {
									acting = false;
									level2 = 12;
									timer = 0;
									hero.e = 0;
									movingLeft = false;
									movingRight = false;
								}
							} else {
								if ((bonusTimer <= playerX + 26 + 20)
										&& (bonusTimer + 46 >= playerX + 26
												+ 20)) {
									acting = false;
									level2 = 12;
									timer = 0;
									hero.e = 0;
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
							level2 = 2;
							hero.e = 0;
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
							level2 = 2;
							hero.e = 0;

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
									level2 = 2;
									hero.e = 0;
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
									level2 = 2;
									hero.e = 0;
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
						level2 = 3;
						hero.e = 0;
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
							level2 = 11;
							timer = 0;
							hero.e = 0;
							movingLeft = false;
							movingRight = false;
						}
						if ((rightActive)
								&& (blockPos + 40 - 20 > playerX && blockPos + 40
										- 20 < playerX + 46)) {
							acting = false;
							level2 = 11;
							timer = 0;
							hero.e = 0;
							movingLeft = false;
							movingRight = false;
						}

						if (bonusTaken) {
							if (bonusReverse) {
								if ((bonusTimer + 35 + 20 >= playerX)
										&& (bonusTimer + 35 + 20 < playerX + 46)) {
									acting = false;
									level2 = 11;
									timer = 0;
									hero.e = 0;
									movingLeft = false;
									movingRight = false;
								}
							} else {
								if ((bonusTimer <= playerX + 26 + 20)
										&& (bonusTimer + 46 >= playerX + 26
												+ 20)) {
									acting = false;
									level2 = 11;
									hero.e = 0;
									timer = 0;
									movingLeft = false;
									movingRight = false;
								}
							}
						}
					} else {
						level2 = 2;
						hero.e = 0;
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
							level2 = 12;
							hero.e = 0;
							movingLeft = false;
							movingRight = false;
						}
						if ((rightActive)
								&& (blockPos + 40 - 20 > playerX && blockPos + 40
										- 20 < playerX + 46)) {
							acting = false;
							level2 = 12;
							timer = 0;
							hero.e = 0;
							movingLeft = false;
							movingRight = false;
						}

						if (bonusTaken) {
							if (bonusReverse) {
								if ((bonusTimer + 35 + 20 >= playerX)
										&& (bonusTimer + 35 + 20 < playerX + 46)) {
									acting = false;
									level2 = 12;
									timer = 0;
									hero.e = 0;
									movingLeft = false;
									movingRight = false;
								}
							} else {
								if ((bonusTimer <= playerX + 26 + 20)
										&& (bonusTimer + 46 >= playerX + 26
												+ 20)) {
									acting = false;
									level2 = 12;
									timer = 0;
									hero.e = 0;
									movingLeft = false;
									movingRight = false;
								}
							}
						}

					} else {
						acting = true;
						level2 = 3;
						hero.e = 0;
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

			// This runs after the switch above and does not recheck level2. Within range it can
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
						level2 = 4;
						hero.e = 0;
						movingLeft = false;
						movingRight = false;
						break;

					case 1:
						acting = false;
						hero.e = 0;
						level2 = 15;
						movingLeft = false;
						movingRight = false;
						break;

					case 2:
						acting = false;
						level2 = 11;
						hero.e  = 0;
						timer = 0;
						movingLeft = false;
						movingRight = false;
						break;

					case 3:
						acting = false;
						level2 = 12;
						timer = 0;
						hero.e = 0;
						movingLeft = false;
						movingRight = false;
						break;

					case 4:
						hero.e = 0;
						level2 = 16;
						// The walk toward the mirrored side happens only when rightMode is 0.
						// Otherwise level2 is 16 with no movement.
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
						hero.e = 0;
						level2 = 5;
						movingLeft = false;
						movingRight = false;
						break;

					case 6:
						acting = true;
						level2 = 6;
						hero.e = 0;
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
							level2 = 11;
							hero.e = 0;
							timer = 0;
							movingLeft = false;
							movingRight = false;
						} else if (level == 0) {
							acting = true;
							level2 = 2;
							hero.e = 0;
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
							level2 = 4;
							hero.e = 0;
							movingLeft = false;
							movingRight = false;
						} else if (level == 0) {
							acting = true;
							level2 = 2;
							hero.e = 0;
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
							hero.e = 0;
							level2 = 15;
							movingLeft = false;
							movingRight = false;
						} else if (level == 0) {
							acting = true;
							level2 = 2;
							hero.e = 0;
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
							hero.e = 0;
							level2 = 5;
							movingLeft = false;
							movingRight = false;
						} else if (level == 0) {
							acting = true;
							level2 = 2;
							hero.e = 0;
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
							level2 = 11;
							hero.e = 0;
							timer = 0;
							movingLeft = false;
							movingRight = false;
						} else if (level == 0) {
							acting = true;
							level2 = 2;
							hero.e = 0;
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
							level2 = 4;
							hero.e = 0;
							movingLeft = false;
							movingRight = false;
						} else if (level == 0) {
							acting = true;
							level2 = 2;
							hero.e = 0;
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
							hero.e = 0;
							level2 = 15;
							movingLeft = false;
							movingRight = false;
						} else if (level == 0) {
							acting = true;
							level2 = 2;
							hero.e = 0;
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
							hero.e = 0;
							level2 = 5;
							movingLeft = false;
							movingRight = false;
						} else if (level == 0) {
							acting = true;
							level2 = 2;
							hero.e = 0;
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

			// This test sees level2 after both switches. It can still replace 0, 3, 11 and 12, but
			// leaves 2, 4, 5, 6, 15 and 16 as chosen.
			if ((level > 0) && ((level2 == 0) || (level2 == 3) || (level2 == 11) || (level2 == 12))) {

				// Only 0 to 3 are handled, so 4 to 9 keep the current state: six chances in ten.
				action = ((rd.nextInt()) >>> 1) % 10;
				switch (action) {

				case 0:
					// Case 0 reaches 10 further than the others. With attackRange 50 the x
					// distance must be under 80, against under 70 for cases 1 to 3.
					if ((attackRange + 30) > (Math.abs(leftX - playerX))) {
						acting = false;
						level2 = 11;
						timer = 0;
						hero.e = 0;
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
						level2 = 12;
						timer = 0;
						hero.e = 0;
						movingLeft = false;
						movingRight = false;
						return;
					}
					break;

				case 2:
					if ((attackRange + 20) > (Math.abs(leftX - playerX))) {
						acting = false;
						level2 = 4;
						hero.e = 0;
						movingLeft = false;
						movingRight = false;
						return;
					}
					break;

				case 3:
					if ((attackRange + 20) > (Math.abs(leftX - playerX))) {
						acting = false;
						hero.e = 0;
						level2 = 15;
						movingLeft = false;
						movingRight = false;
					}
					break;

				}

			}
		}
	}

	/**
	 * Level 0 swaps several overlap results for plain moves. Some choices need level above 0 and
	 * others above 1.
	 */
	public int level = 0;
	public int counter;
	public int level2; //state
	public int rightMode;
	public int leftX, playerX; 
	/**
	 * The branches above always set movingLeft and movingRight as a pair, so at most one of them
	 * is true after a transition.
	 */
	public boolean movingLeft, movingRight, mirrored;
	public int mode;
	public int attackRange;
	public Sprite hero;
	public int action;
	public boolean acting;
	public int timer;
	public boolean leftActive, rightActive;
	public int blockPos;
	public int bonusTimer;
	public boolean bonusTaken;
	public boolean bonusReverse;
	public int keyCode;
	public int[][] grid;
}
