import java.util.Random;

import javax.microedition.lcdui.Canvas;

public final class GameCanvas extends Canvas implements Runnable
{
	public int level = 0;
	public boolean animating;
	public int phase;
	public int rightMode;
	public int leftX;
	public int playerX;
	public int mode;
	public int state;
	public boolean movingLeft;
	public boolean movingRight;
	public boolean mirrored;
	public boolean active;
	public Sprite hero;
	public int action;
	public boolean acting;
	public int timer;
	
	// When idle, picks a random next action weighted by the distance to the player;
	// otherwise advances the timer of the running action and returns to idle when it ends.
	private void updateAi()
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
}
