/**
 * Actor is a Unit driven by input marks from Stage. Each update maps the held marks to a requested
 * nextMode, then changes the animation when that mode differs from the current one. While the
 * actor is Game.player, findTarget fills the static hitIndex and selectedIndex that modes 0 and 5
 * read. When a dash in mode 5 reaches that target, Game.player passes to the target and this actor
 * follows it in mode 7. The player's step is undone on contact with blocking unit types.
 */
public class Actor extends Unit {

	public Actor(int type)	{
		super(type);
	}

	/**
	 * Stays -1 while no target is in range; findTarget sets it to 0 once one is found, and mode 0
	 * starts the dash only when it is at least 0.
	 */
	static int selectedIndex = -1;
	/**
	 * Index into Game.units of the last target findTarget found; it keeps that value when a later
	 * search finds nothing.
	 */
	static byte hitIndex;

	public void update()	{
		super.update();
		// read input only while no tutorial step is pending and no timer is in its active range
		if (Game.storyState < 0 && (Stage.timers[0][0] < 1 || Stage.timers[0][0] > 75) && (Stage.timers[1][0] < 1 || Stage.timers[1][0] > 75) && (Stage.timers[2][0] < 1 || Stage.timers[2][0] > 75) && (Stage.timers[3][0] < 1 || Stage.timers[3][0] > 75))	{
			switch (mode)	{
				case 0:
					// Checked before the movement marks, so mark 5 overrides them.
					if (Stage.getMark((byte)5) == 1)	{
						nextMode = 4;
						break;
					}
					if (Stage.getMark((byte)11) >= 1)	{
						if (selectedIndex >= 0)	{
							setAnimation(5, true);
						}
					} else
					if (Stage.getMark((byte)6) >= 1)	{
						flip(false);
						nextMode = 1;
					} else
					if (Stage.getMark((byte)4) >= 1)	{
						flip(true);
						nextMode = 1;
					} else
					if (Stage.getMark((byte)2) >= 1)	{
						nextMode = 3;
					} else
					if (Stage.getMark((byte)8) >= 1)	{
						nextMode = 2;
					}
					break;
				case 1:
					if (Stage.getMark((byte)4) >= 1 || Stage.getMark((byte)6) >= 1)	{
						// When marks 4 and 6 are both held, mark 4 decides the facing.
						flip(Stage.getMark((byte)4) >= 1);
						nextMode = 1;
					} else
						nextMode = 0;
					break;
				case 2:
				case 3:
					if (Stage.getMark((byte)2) >= 1)	{
						nextMode = 3;
					} else
					if (Stage.getMark((byte)8) >= 1)	{
						nextMode = 2;
					} else
						nextMode = 0;
					break;
				case 4:
					// when the animation ends, spawn a type 29 unit in front of the actor
					if (finished)	{
						nextMode = 0;
						Unit unit = new Unit(29);
						Game.units.addElement(unit);
						// Pixel position plus the offsets, e.g. posX 2560 (10 px) and hitBox
						// {2,4,8,20} give x = 10+2+16 = 28 and y = py+4+4.
						unit.setPosition((posX>>8) + hitBox[0] + hitBox[2]*2, (posY>>8) + hitBox[1] + hitBox[3]/5);
						unit.setAnimation(0, true);
						unit.flip(flags[0]);
					}
					break;
				case 5:
				{
					Unit unit;
					unit = (Unit)(Game.units.elementAt(hitIndex));
					if (hitBy(unit))	{
						posX = -100;
						posY = 0;
						Game.player = unit;
						Game.hostHealth = unit.hitPoints;
						nextMode = 7;
						selectedIndex = -1;
						Game.actionCounter = 0;
						unit.attackState = -1;
						// Puts the captured unit into a type-specific animation.
						switch (unit.type)	{
							case 1: unit.setAnimation(2, true); break;
							case 2: unit.setAnimation(3, true); break;
							case 3: unit.setAnimation(4, true); break;
							case 4: unit.setAnimation(5, true); break;
							case 5: unit.setAnimation(8, true); break;
							case 6: unit.setAnimation(4, true); break;
							case 7: unit.setAnimation(8, true); break;
							case 8: unit.setAnimation(6, true); break;
						}
					} else
					// Terrain one pixel past the front edge ends the dash; facing left the front edge is the
					// body's own first pixel, which snapToGrid has just pushed out of the terrain.
					if (!isPassable((posX>>8) + hitBox[0] + hitBox[2] - (flags[0] ? 1 : 0), (posY>>8) + hitBox[1] + hitBox[3]/6) || !isPassable((posX>>8) + hitBox[0] + hitBox[2] - (flags[0] ? 1 : 0), (posY>>8) + hitBox[1] + hitBox[3]*5/6) || Game.findContact(this, 16) != null || Game.findContact(this, 17) != null || Game.findContact(this, 23) != null || Game.findContact(this, 22) != null || Game.findContact(this, 26) != null || (Game.findContact(this, 20) != null && Game.findContact(this, 20).mode == 2) || Math.abs((posX>>8) - (unit.posX>>8)) >= 80)	{
						// The dash also stops at 80 px or more from the target.
						nextMode = 0;
					}
					break;
				}
				case 6:
					if (finished)	{
							nextMode = 0;
							Game.actionCounter = 0;
					}
					break;
				case 8:
					if (finished)	{
							nextMode = 0;
					}
					break;
			}
		}

		if (this == Game.player)	{
			findTarget();
		} else
		if (mode == 7)	{
			// In mode 7 the actor's position tracks the controlled unit.
			posX = Game.player.posX;
			posY = Game.player.posY;
		}

		// A changed mode restarts with true; an unchanged one is reapplied with false once it
		// finishes.
		if (mode != nextMode)	{
			setAnimation(nextMode, true);
		} else
		if (finished)	{
			setAnimation(nextMode, false);
		}
		// Positions carry 8 fraction bits, so >>8 yields pixels.
		posX += speedX;
		posY += speedY;
		if (this == Game.player)	{
			snapToGrid();

			Unit unit;
			for (int i = 0; i < Game.units.size(); i++)	{
				unit = (Unit)(Game.units.elementAt(i));
				// Type 26 blocks only a type 0 actor, and type 20 only in mode 2.
				if ((unit.type == 17 || unit.type == 16 || unit.type == 23 || unit.type == 22 || (unit.type == 26 && type == 0) || (unit.type == 20 && unit.mode == 2)))	{
					if (hitBy(unit))	{

						// The hintsShown flags keep each hint to a single display.
						if (Game.findContact(unit, Game.player.type) != null && unit.type == 20 && Stage.timers[Game.activeSlot - 1][1] <= 0 && Game.hintsShown[1] <= 0)	{
							Game.hintsShown[1] = 1;
							Game.showMessage(Game.messages[13], 2, 6);
						}
						if (Stage.number == 2 && Game.findContact(Game.player, 22) != null && Game.hintsShown[0] <= 0)	{
							Game.hintsShown[0] = 1;
							Game.showMessage(Game.messages[12], 2, 6);
						}
						// Undo this frame's step so the player stays clear of the blocking unit.
						if (speedX != 0)	posX -= speedX;
						if (speedY != 0)	posY -= speedY;
					}
				}
			}
			// 12288 is 48 px in this fixed-point scale.
			if (Game.findOverlap(this, 22) != null)	{ this.posX -= 12288; }
		}
	}

	/**
	 * Takes the first unit, in list order, of types 1 to 8 that is unlocked by progress and
	 * overlaps the actor vertically. For types other than 8 it must face the same way, with its
	 * left edge within 48 px of the actor's front edge. For type 8 it must be in mode 0 or 1, with
	 * centers within 48 px plus both half widths.
	 */
	public void findTarget()	{
		byte i;
		boolean enemyFound = false;
		Unit unit;
		for (i = 0; i < Game.units.size(); i++)	{
			unit = (Unit)(Game.units.elementAt(i));
			if (unit.type > 0 && unit.type <= 8 && Game.progress >= Game.unlockProgress[unit.type - 1] && (unit.posY>>8) + unit.hitBox[1] + unit.hitBox[3] > (posY>>8) + hitBox[1] && (unit.posY>>8) + unit.hitBox[1] < (posY>>8) + hitBox[1] + hitBox[3])	{
				if (unit.type != 8)	{
					if (unit.flags[0] == flags[0] && Math.abs((posX>>8) + hitBox[0] + hitBox[2] - ((unit.posX>>8) + unit.hitBox[0])) <= 48)	{
						enemyFound = true;
						hitIndex = i;
						break;
					}
				} else
				if (unit.type == 8 && (unit.mode == 0 || unit.mode == 1) && Math.abs((posX>>8) + hitBox[0] + (hitBox[2]/2) - ((unit.posX>>8) + unit.hitBox[0] + (unit.hitBox[2]/2))) <= 48 + Math.abs(unit.hitBox[2]/2) + Math.abs(hitBox[2]/2))	{
					enemyFound = true;
					hitIndex = i;
					break;
				}
			}
		}
		if (enemyFound)	{
			if (selectedIndex < 0)
				selectedIndex = 0;
			// On stage 1 the first target found moves the story from -2 to 1 and shows a message.
			if (Stage.number == 1 && Game.storyState == -2)	{
				Game.storyState = 1;
				Game.showMessage(Game.messages[2], 2, 6);
				Game.player.setAnimation(0, true);
			}
		} else	{
			selectedIndex = -1;
		}
	}
}
