/**
 * Models one game entity whose position, speed and acceleration are fixed-point values with 8
 * fractional bits, animated and drawn from a FrameData set and given logic by its type. On each
 * tick, update adds acceleration to speed, lets a type handler or behaviour method choose
 * nextMode, applies it through setAnimation, then moves the unit and resolves walls with
 * snapToGrid and blocking units. Types 1 to 8 have a branch that reads Stage.getMark when the unit
 * is Game.player, and a computer branch that actOnOwn extends with one tactic method per type.
 * combat and checkAttacks apply damage by passing boxes from getHitBox and getFrameHitBox to
 * overlapsBox, while isPassable, snapToGrid and handleEdges read Stage grids of 16-pixel cells
 * whose row 0 starts at pixel 16. The finished flag that most handlers wait on is set only by
 * advanceFrame, which draw calls, so animations advance only for units that are drawn.
 */
public class Unit {
	/**
	 * Fixed point with 8 fractional bits: the pixel position is posX>>8, so pixel 100 is stored as
	 * 25600 and 25728 lies half a pixel further; on-screen x adds Stage.scrollX to the pixel
	 * value.
	 */
	int posX;
	int posY;
	/**
	 * Added to the position once per update of a non-zero type, so 256 moves one pixel per tick;
	 * accelX and accelY are added to these first in the same update.
	 */
	int speedX;
	int speedY;
	int accelX;
	int accelY;
	/**
	 * Shared by every unit: -1 lets the player's behaviour read marks and lets handleEdges run,
	 * while handleEdges stores 0, 1, 2 or 3 for the bottom, right, left or top exit it reached,
	 * after which both stop acting.
	 */
	static int actionLock=-1;
	byte height;
	byte width;
	byte facing;
	/**
	 * Its meaning depends on type: a row of Stage.lines or Stage.boxes for object types, a slot 0
	 * to 2 for type-28 followers, and for types 1 to 8 a value that the capture and release checks
	 * compare with Stage.number.
	 */
	byte index;
	/**
	 * Reduced by combat; at 0 or below the unit is removed and, unless it is type 9, replaced by a
	 * type-30 unit at its body centre.
	 */
	int hitPoints;
	/**
	 * Fixed-point anchor set by init; range checks measure posX against startX, and a released
	 * unit far enough from it is moved back here.
	 */
	int startX;
	int startY;
	byte attackState=-1;
	/**
	 * Stored shifted by 8 in init and multiplied by 16 when compared, so a value of 3 passed to
	 * init lets the unit go 3*16 = 48 pixels from startX; entry 0 bounds travel while mirrored and
	 * entry 1 otherwise.
	 */
	int[] range=new int[2];
	/**
	 * Incremented at the start of each update of a non-zero type and reset to 0 after the handlers
	 * once it passes 20, so handlers see 1 to 21 in a 21-tick cycle: tests for ==20 pass on one
	 * tick of it and tests for >=20 on two.
	 */
	byte actionTimer=20;
	int type;
	FrameData frameSet;
	/**
	 * Entry 0 mirrors the unit horizontally, negating x motion and x hit-box values; entry 1 flips
	 * it vertically for drawing and for Y presets; entry 2 makes update return at once.
	 */
	boolean[] flags=new boolean[4];
	/**
	 * Frame index into frameSet; -1 means nothing is shown, and update, advanceFrame and
	 * updateHitBox then do nothing.
	 */
	int frame;
	int animation;
	/**
	 * Position in the current animation's point list: getPointX(animation, point) gives the frame
	 * and getPointY(animation, point) how many advanceFrame calls it is held.
	 */
	int point;
	/**
	 * Counts calls spent on the current point; reset to 0 on every move to a new point.
	 */
	byte subStep;
	/**
	 * Set by advanceFrame when it runs past the last point and cleared by setAnimation; most
	 * handlers in update wait on it before changing mode.
	 */
	boolean finished;
	/**
	 * Offset x, offset y, width and height of the body box relative to the origin, in pixels;
	 * while mirrored the x offset and the width are stored negated.
	 */
	byte[] hitBox=new byte[4];
	/**
	 * mode holds the animation running at the start of this update; nextMode starts equal to it
	 * and is what handlers change to request another animation.
	 */
	int mode;
	int nextMode;
	
	/**
	 * Leaves frameSet null, so it must be assigned before setAnimation, updateHitBox or draw is
	 * called.
	 */
	public Unit() {
	}
	
	/**
	 * Takes frameSet, width and height from Game tables indexed by type, so type must be a valid
	 * index into Game.frameSets and into both rows of Game.unitSizes.
	 */
	public Unit(int type) {
		this.type=type;
		frameSet=Game.frameSets[type];
		width=Game.unitSizes[0][type];
		height=Game.unitSizes[1][type];
	}

	/**
	 * Starts animation i from its first point; -1 clears the frame. With loadPresets set, bits
	 * 0x01..0x08 of pointFlags[i] load speedX, speedY, accelX and accelY from the four pointExtras
	 * entries of that animation (animation 3 uses 12..15). X values are negated when mirrored and
	 * Y values when flipped. Cleared bits leave the current motion as it is.
	 */
	void setAnimation(int i,boolean loadPresets) {
		// Cleared first, so a handler waiting on finished does not see the end of the previous
		// animation.
		finished=false;
		animation=i;
		if(animation==-1) {
			frame=-1;
			point=-1;
			// With frame -1, updateHitBox returns at once, so hitBox keeps the values of the last
			// frame.
			updateHitBox();
		} else {
			point=0;
			subStep=0;
			// Point 0 gives the first frame; subStep 0 holds it for the full count that getPointY
			// gives.
			frame=frameSet.getPointX(animation, point);
			updateHitBox();
			if(loadPresets) {
				// One flag byte per animation selects which of its four presets replace the
				// current motion.
				byte b=frameSet.pointFlags[animation];
				if((b&0x01)!=0) {
					speedX=frameSet.pointExtras[animation*4+0];
					if(flags[0]) {
						speedX=-speedX;
					}
				}
				if((b&0x02)!=0) {
					speedY=frameSet.pointExtras[animation*4+1];
					if(flags[1]) {
						speedY=-speedY;
					}
				}
				if((b&0x04)!=0) {
					accelX=frameSet.pointExtras[animation*4+2];
					if(flags[0]) {
						accelX=-accelX;
					}
				}
				if((b&0x08)!=0) {
					accelY=frameSet.pointExtras[animation*4+3];
					if(flags[1]) {
						accelY=-accelY;
					}
				}
			}
		}
	}
	
	/**
	 * Reads the first four of the eight bytes that frameOffsets holds per frame, so frame 3 reads
	 * bytes 24 to 27; getFrameHitBox reads the other four. Mirroring negates the x offset and
	 * width, which makes hitBox[0]+hitBox[2] the left end: offsets 2 and 6 give 2..8 unmirrored
	 * and -8..-2 mirrored.
	 */
	void updateHitBox() {
		byte[] bytes=frameSet.frameOffsets;
		// With no frame or no offset table the method returns without change, keeping the last
		// box.
		if(frame==-1||bytes==null) {
			return;
		}
		hitBox[1]=bytes[frame*4*2+1];
		hitBox[3]=bytes[frame*4*2+3];
		// The y offset and height are copied as they are; only x values follow the mirror.
		if(flags[0]) {
			hitBox[0]=(byte) -bytes[frame*4*2+0];
			hitBox[2]=(byte) -bytes[frame*4*2+2];
		} else {
			hitBox[0]=bytes[frame*4*2+0];
			hitBox[2]=bytes[frame*4*2+2];
		}
	}
	
	/**
	 * Draws at the pixel position minus (offsetX,offsetY), then advances one tick. Animations
	 * therefore only run while the unit is drawn.
	 */
	public void draw(int offsetX,int offsetY) {
		// Converts to pixels before subtracting the camera offset and passes the mirror and flip
		// flags so the frame is drawn reversed as needed.
		frameSet.drawFrame((posX>>8)-offsetX, (posY>>8)-offsetY, flags[0], flags[1], frame);
		// Advancing after drawing means the frame shown on this call is the one chosen by the
		// previous call.
		advanceFrame(0);
	}
	
	/**
	 * Steps the animation. With i==0 the current point is held for as many calls as
	 * frameSet.getPointY gives it: for 3, calls one and two return the same frame and call three
	 * moves on. Any other i jumps i points at once. Past the last point the index stays on the
	 * last point and finished is set. Nothing loops here: update restarts the animation. Returns
	 * -1 when there is no frame.
	 */
	int advanceFrame(int i) {
		if(frame<0) {
			return -1;
		}
		if(i==0) {
			if(subStep<0) {
				return -1;
			}
			subStep++;
			if(subStep<frameSet.getPointY(animation, point)) {
				return frame;
			}
			i=1;
		}
		point+=i;
		// Every further call past the end repeats this step, so the last frame keeps showing and
		// finished stays set until setAnimation clears it.
		if(point>=frameSet.pointCounts[animation]) {
			point--;
			finished=true;
		}
		frame=frameSet.getPointX(animation, point);
		// Refreshes the body box so collision checks made before the next draw use the frame about
		// to be shown.
		updateHitBox();
		subStep=0;
		return frame;
	}

	void flip(boolean flag) {
		// Calling with the current facing does nothing, so behaviours can call it every tick
		// without reversing motion each time.
		if(flags[0]==flag) {
			return;
		}
		flags[0]=flag;
		// Negating speed and acceleration together reverses the current movement at once instead
		// of waiting for a preset load; vertical motion and flags[1] are left alone.
		speedX=-speedX;
		accelX=-accelX;
		// Needed because the x offset and width in hitBox are stored in mirrored form.
		updateHitBox();
	}

	public void update() {
		// A unit with flags[2] set, or any raised pause flag, skips the whole tick: no motion, no
		// handler and no actionTimer count.
		if(flags[2]||Game.pauseFlags[0]>0||Game.pauseFlags[1]>0||Game.pauseFlags[2]>0) {
			return;
		}
		// Units with no frame stay where they are.
		if(frame==-1) {
			return;
		}
		
		speedX+=accelX;
		speedY+=accelY;
		// 0x10*0x10*16 is 4096, which is 16 pixels per tick; reaching it sets the speed to 3840,
		// 15 pixels per tick. Negative speedY has no cap here.
		if(speedY>=0x10*0x10*16) {
			speedY=0x10*0xf*16;
		}
		if(speedX>=0x10*0x10*16) {
			speedX=0x10*0xf*16;
		}
		if(speedX<=-0x10*0x10*16) {
			speedX=-0x10*0xf*16;
		}
		// Handlers compare mode with their cases and write nextMode; the switch of animation
		// happens only after all of them have run.
		mode=nextMode=animation;
		
		// Type 0 units get only the acceleration above and the test at the end; their position,
		// animation switches and wall checks are not handled in this method.
		if(type>=1) {
			actionTimer++;
			
			// While Game.storyState is 0 or more, no type handler and no actOnOwn run, but units
			// still change animation and move with their current speed.
			if(Game.storyState<0) {
				
				// A unit of types 1 to 8 whose capture animation has finished on its own stage
				// moves to its release animation; a type-5 player goes to mode 4 instead.
				if(type>=1&&type<=8&&mode==Game.captureAnimations[type-1]) {
					if(finished&&index==Stage.number) {
						nextMode=Game.releaseAnimations[type-1];
						if(Game.player==this&&type==5) {
							nextMode=4;
						}
					}
				} else if(this==Game.player&&(Stage.getMark((byte) 11)==1&&mode==Game.releaseAnimations[type-1]||Game.hostHealth<=0||(Stage.number==5||Stage.number==11||Stage.number==14)&&(posX>>8)>=48||Stage.number==20&&(posY>>8)<=128||Game.findOverlap(this,24)!=null||(posY>>8)<16*11&&Stage.tiles!=null&&Math.abs(Stage.tiles[(((posY>>8)-16)/16)][((posX>>8)/16)])==97||(posY>>8)<16&&Game.player.type==8)) {
					
					//Control goes back to the first unit of type 0
					Unit unit=null;
					// Reached when this unit is Game.player and a condition holds: mark 11 at 1
					// during its release animation, hostHealth at or below 0, x of 48 or more on
					// stages 5, 11 or 14, y of 128 or less on stage 20, overlap with a type-24
					// unit, a ±97 tile at its position while y is less than 176, or y under 16
					// with a type-8 player.
					for(int i=0;i<Game.units.size();i++) {
						unit=(Unit) Game.units.elementAt(i);
						if(unit.type==0) {
							break;
						}
					}
					// The type-0 unit restarts animation 6 with presets and takes this unit's
					// mirroring, so it faces the same way where control passes back.
					unit.setAnimation(6, true);
					unit.flags[0]=Game.player.flags[0];
					// This unit, still Game.player here, starts its release animation before
					// Game.player is replaced below.
					setAnimation(Game.releaseAnimations[type-1], true);
					unit.posX=posX;
					// The returning unit keeps this unit's x; its y depends on why control ended:
					// pixel 144 beside a type-24 unit, 32 pixels less on a ±97 tile, otherwise
					// this unit's y.
					if(Game.findOverlap(this,24)!=null) {
						unit.posY=(16*9)<<8;
					} else if(Math.abs(Stage.tiles[(((posY>>8)-16)/16)][((posX>>8)/16)])==97) {
						unit.posY=posY-(32<<8);
					} else {
						unit.posY=posY;
					}
					// Types 8 and 7 override that choice with fixed heights: 17920 is pixel 70 and
					// 16*9<<8 is pixel 144.
					if(Game.player.type==8) {
						unit.posY=17920;
					} else if(Game.player.type==7) {
						unit.posY=16*9<<8;
					}
					
					// The released unit is removed if it is outside its own stage
					// (index!=Stage.number) or within two widths of its start. Otherwise it is sent
					// back to its start. Width 10 gives 20 pixels, which is 5120 in fixed point.
					if(Game.player.index!=Stage.number) {
						Game.removeUnit(Game.player);
					} else if(Math.abs(Game.player.posX-Game.player.startX)<=((Game.player.width)*2)<<8) {
						Game.removeUnit(Game.player);
					} else {
						Game.player.posX=Game.player.startX;
						Game.player.posY=Game.player.startY;
					}
					// Game.player changes only after the removal checks above, which read the old
					// player; the return skips movement and collision for the released unit this
					// tick.
					Game.player=unit;
					
					return;
				} else switch(type) {
					case 1:
						behaveSpearman();
						break;
					case 2:
						behaveArcher();
						break;
					case 3:
						behaveRider();
						break;
					case 4:
						behaveMage();
						break;
					case 5:
						behaveGuard();
						break;
					case 6:
						behaveBomber();
						break;
					case 7:
						behaveHealer();
						break;
					case 8:
						behaveShield();
						break;
					case 10:
						// In mode 1, a type-10 unit touched by any unit of the player's current
						// type switches straight to animation 2, fires event 1 and restarts
						// Stage.tick at 0.
						if(mode==1&&Game.findOverlap(this, Game.player.type)!=null) {
							setAnimation(2, false);
							Game.triggerEvent(1);
							Stage.tick=0;
							break;
						}
						// In mode 0, Stage.tick rises by one per tick while it is not positive; on
						// reaching 0 it goes back to -10 and eventTimer becomes 25, so each round
						// takes 10 ticks.
						if(mode==0&&Stage.tick<=0) {
							Stage.tick++;
							if(Stage.tick==0) {
								Stage.tick=-10;
								Game.eventTimer=5*5;
							}
						}
						break;
					
					case 21:
						// State 1 in entry 10 of the unit's line row starts the drop: the origin
						// moves to the bottom centre of the body box, animation 2 starts with
						// presets and the state becomes 2. The break also skips the limits update
						// at the end of this case for the tick.
						if(Stage.lines[index][10]==1) {
							posX=(((posX>>8)+hitBox[0]+hitBox[2]/2)<<8);
							posY=(((posY>>8)+hitBox[1]+hitBox[3])<<8);
							setAnimation(2, true);
							Stage.lines[index][10]=2;
							break;
						}
						switch(mode) {
							case 0: {
								Stage.weightTimer++;
								// While in mode 0, the three stored points in entries 2 to 7 track
								// the top centre of the body box, so the line's stored end follows
								// the unit.
								Stage.lines[index][2]=Stage.lines[index][4]=Stage.lines[index][6]=(posX>>8)+hitBox[0]+hitBox[2]/2;
								Stage.lines[index][3]=Stage.lines[index][5]=Stage.lines[index][7]=(posY>>8)+hitBox[1];
								// weightTimer counts ticks in mode 0. The switch needs 98 ticks
								// (14*7) and the animation finished; weightTimer restarts at 0.
								if(Stage.weightTimer>=14*7&&finished) {
									nextMode=1;
									Stage.weightTimer=0;
								}
							} break;
							case 1: {
								// On stage 12, mode 1 reads Stage.limits[2] and [3]: one at 1 and
								// the other at -1 gives mode 3, both at 1 gives mode 4, and
								// anything else keeps mode 1.
								if(Stage.number==12) {
									if(Stage.limits[2]==1&&Stage.limits[3]==-1||Stage.limits[2]==-1&&Stage.limits[3]==1) {
										nextMode=3;
									} else if(Stage.limits[3]==Stage.limits[2]&&Stage.limits[2]==1){
										nextMode=4;
									}
								} else {
									// On other stages, a type-1 unit touching it while its line
									// state is 0 sends both units to mode 0.
									Unit unit=Game.findContact(this, 1);
									if(unit!=null&&Stage.lines[index][10]==0) {
										nextMode=0;
										unit.nextMode=0;
									}
									if(Stage.number==7&&((posX>>8)+Stage.scrollX<-15||(posX>>8)+Stage.scrollX>11*16+15)&&Stage.lines[3][10]!=0) {
										setPosition(17*16+8,123);
										Stage.lines[3][2]=Stage.lines[3][4]=Stage.lines[3][6]=17*16+8;
										Stage.lines[3][3]=Stage.lines[3][5]=Stage.lines[3][7]=16*6+2;
										Stage.weightTimer=0;
										Stage.lines[3][10]=0;
									}
								}
								break;
							} case 2: {
								// In mode 2 it falls until either it reaches pixel 176 and is
								// removed with line state 4, or its position enters a negative
								// tile and it settles in mode 1 with state 3.
								if((posY>>8)>=11*16) {
									Game.removeUnit(this);
									Stage.lines[index][10]=4;
								} else if(Stage.tiles[(((posY>>8)-16)/16)][((posX>>8)/16)]<0) {
									nextMode=1;
									Stage.lines[index][10]=3;
								}
								break;
							} case 3: case 4: {
								// Modes 3 and 4 end once vertical speed is 0; the first of
								// limits[2] or limits[3] that is 1 is set back to -1.
								if(speedY==0) {
									nextMode=5;
									if(Stage.limits[2]==1) {
										Stage.limits[2]=-1;
									} else if(Stage.limits[3]==1) {
										Stage.limits[3]=-1;
									}
								}
								break;
							} case 5: {
								// Mode 5 stops exactly at pixel 144 and returns to mode 1.
								if((posY>>8)>=16*9) {
									posY=16*9<<8;
									nextMode=1;
								}
								break;
							}
						}
						// limits[1] takes the top of the box at the next position, capped at pixel
						// 115 (7*16+3).
						Stage.limits[1]=(posY+speedY>>8)+hitBox[1];
						if(Stage.limits[1]>=(7*16+3)) {
							Stage.limits[1]=(7*16+3);
						}
						break;
						
					case 14: {
						if(finished) {
							Game.removeUnit(this);
						}
					} break;
					// Type 16 waits in mode 0 for a type-27 contact; when mode 1 finishes it
					// removes itself and sets Stage.slots entries by stage. On stages other than
					// 1, 3 and 13 it is removed at once.
					case 16: {
						switch(mode) {
							case 0:
								if(Game.findContact(this, 27)!=null) {
									nextMode=1;
								}
								break;
							case 1:
								if(finished) {
									Game.removeUnit(this);
									if(Stage.number==1||Stage.number==3) {
										Stage.slots[0]=1;
										Stage.slots[1]=1;
									} else if(Stage.number==13) {
										Stage.slots[2]=1;
									}
								}
								break;
						}
						if(Stage.number!=1&&Stage.number!=13&&Stage.number!=3) {
							Game.removeUnit(this);
						}
					} break;
					case 17: {
						// Modes 0, 2, 4 and 6 remove the unit once finished, and 0, 2 and 4 also
						// write a Stage.slotFlags entry; the other modes wait for a contact or a
						// line state to pick the next one.
						switch(mode) {
							case 2:
								if(finished) {
									Game.removeUnit(this);
									Stage.slotFlags[2]=1;
								}
								break;
							case 3:
								if(Game.findContact(this, 13)!=null) {
									nextMode=2;
								}
								break;
							case 1:
								// In mode 1 an overlapping type-13 unit is consumed: it is
								// removed, a burst spawns 8 pixels below the next position, and
								// this unit goes to mode 0.
								if(Game.findOverlap(this, 13)!=null) {
									nextMode=0;
									Game.removeUnit(Game.findOverlap(this, 13));
									Game.spawnBurst((posX+speedX>>8),(posY+speedY>>8)+8);
								}
								break;
							case 0:
								if(finished) {
									Game.removeUnit(this);
									Stage.slotFlags[3]=2;
								}
								break;
							case 4:
								if(finished) {
									Game.removeUnit(this);
									Stage.slotFlags[index]=1;
								}
								break;
							case 5:
								if(Game.findContact(this, 14)!=null) {
									// Mode 5 jumps straight to animation 4 on contact with a
									// type-14 unit; the mode-4 handler then removes it when
									// finished.
									setAnimation(4, true);
								}
								break;
							case 6:
								if(finished) {
									Game.removeUnit(this);
								}
								break;
							case 7:
								if(Stage.lines[4][10]==4) {
									nextMode=6;
								}
								break;
						}
					} break;
					case 22: {
						// Any touching type-15 unit is removed on every tick, before the mode
						// logic.
						if(Game.findContact(this, 15)!=null) {
							Game.removeUnit(Game.findContact(this, 15));
						}
						
						// On stage 19, units with index 11 or 12 stop in mode 4 at fixed pixel
						// rows between 80 and 128; when mode 4 finishes, the row they rest on
						// picks mode 2 or 3, with a separate rule when boxes 11 and 12 are both
						// non-zero.
						if(Stage.number==19) {
							switch(mode) {
								case 2:
									if((posY>>8)==5*16&&index==11) {
										nextMode=4;
									} else if((posY>>8)==16*7&&index==12) {
										nextMode=4;
									}
									break;
								case 3:
									if((posY>>8)==16*8&&index==12) {
										nextMode=4;
									} else if((posY>>8)==16*6&&index==11) {
										nextMode=4;
									}
									break;
								case 4:
									if(finished) {
										if(Stage.boxes[11][0]!=0&&Stage.boxes[12][0]!=0) {
											if((posY>>8)==16*7&&index==12) {
												nextMode=3;
											} if((posY>>8)==16*6) {
												nextMode=2;
											}
										} else if(index==11) {
											if((posY>>8)==5*16) {
												nextMode=3;
											} else if((posY>>8)==16*6) {
												nextMode=2;
											}
										} else if(index==12) {
											if((posY>>8)==16*8) {
												nextMode=2;
											} else if((posY>>8)==16*7) {
												nextMode=3;
											}
										}
									}
									break;
							}
						} else {
							// On other stages, touching a type-21 unit removes this one and
							// records it in Stage.lines[5][8] on stage 10 or in Stage.limits[0] on
							// stage 12.
							if(Game.findAnyContact(this)!=null&&Game.findAnyContact(this).type==21) {
								Game.removeUnit(this);
								if(Stage.number==10) {
									Stage.lines[5][8]=2;
								} else if(Stage.number==12) {
									Stage.limits[0]=1;
								}
							}
							// On stage 2, Stage.timers[0][1] counts up each tick once it is 0 or
							// more, and the unit is removed when it reaches 5.
							if(Stage.number==2&&Stage.timers[0][1]>=0) {
								Stage.timers[0][1]++;
								if(Stage.timers[0][1]==5) {
									Game.removeUnit(this);
								}
							}
						}
					} break;
					case 23: {
						if(Game.findContact(this, 15)!=null) {
							Game.removeUnit(Game.findContact(this, 15));
						}
						// Type 23 follows its Stage.boxes row: box state 1 removes it, either at
						// once from mode 6 or through mode 4 from mode 3, while state 4 sends mode
						// 6 to mode 1. On stage 17, mode 2 waits for boxes 9 and 10 before mode 0,
						// which removes it when finished.
						switch(mode) {
							case 6:
								if(Stage.boxes[index][0]==4) {
									nextMode=1;
								} else if(Stage.boxes[index][0]==1) {
									Game.removeUnit(this);
									Stage.boxes[index][0]=2;
									// The cell row is (y-16)/16, the same shifted grid that
									// isPassable reads: a box at pixel y 48 frees row 2.
									Stage.cells[((Stage.boxes[index][2]-16)/16)][(Stage.boxes[index][1]/16)]=0;
								}
								break;
							case 4:
								if(finished) {
									Game.removeUnit(this);
									Stage.boxes[index][0]=2;
									Stage.cells[((Stage.boxes[index][2]-16)/16)][(Stage.boxes[index][1]/16)]=0;
									if(Stage.ids[0]==-1) {
										Stage.ids[0]=1;
									}
								}
								break;
							case 5:
								if(finished) {
									nextMode=3;
								}
								break;
							case 3:
								if(Stage.boxes[index][0]==1) {
									nextMode=4;
								}
								break;
							case 1:
								if(finished) {
									if(Stage.boxes[index][0]==3) {
										nextMode=0;
									} else {
										nextMode=2;
										Stage.boxes[index][0]=0;
									}
								}
								break;
							case 2:
								if(Stage.number==17) {
									if(Stage.boxes[9][0]!=0&&Stage.boxes[10][0]!=0) {
										nextMode=0;
										Stage.ids[2]=-2;
									}
								} else if(Stage.boxes[index][0]==3||Stage.boxes[index][0]==1) {
									nextMode=0;
								}
								break;
							case 0:
								if(Stage.number==17) {
									if(finished) {
										Game.removeUnit(this);
									}
									break;
								} else {
									if(finished) {
										nextMode=6;
									}
									break;
								}
						}
					} break;
					case 24: {
						// Types 0 to 8 are scanned through findOverlap, so each tick hits the unit
						// it returns for each type, if any.
						for(int i=0;i<=8;i++) {
							if(Game.findOverlap(this, i)==null) {
								continue;
							}
							// Every overlapping type 0..8 is hit on every tick. Type 0 loses
							// playerHealth; the others lose five times the amount from hitPoints.
							if(i==0) {
								Game.playerHealth-=Game.damageValues[6]*Game.difficulty;
								if(Game.player.type==0) {
									Game.player.posY=Game.player.posY+(((Game.player.hitBox[1]+Game.player.hitBox[3]/2)-hitBox[1]-hitBox[3]/2-16)<<8);
								}
							} else {
								Game.findOverlap(this, i).hitPoints-=Game.damageValues[6]*Game.difficulty*5;
							}
						}
						switch(mode) {
							case 1:
								// Mode 1 waits for its box to reach state 1; mode 0 then removes
								// the unit when finished, frees the box's cell and raises
								// Stage.ids[1] from -1 to 1.
								if(index>=0&&Stage.boxes[index][0]==1) {
									nextMode=0;
								}
								break;
							case 0: {
								if(finished) {
									Game.removeUnit(this);
									Stage.boxes[index][0]=2;
									Stage.cells[((Stage.boxes[index][2]-16)/16)][(Stage.boxes[index][1]/16)]=0;
									if(Stage.ids[1]==-1) {
										Stage.ids[1]=1;
									}
								}
							} break;
							case 2: {
								if(finished) {
									nextMode=1;
								}
							} break;
						}
					} break;
					case 25: {
						switch(mode) {
							// Modes 0, 3, 1 and 2 form a cycle on finished animations, where mode
							// 2 waits for a type-1 contact and records it in limits[2], limits[3]
							// or slotFlags[3] by index. Modes 4, 7, 5 and 6 form a second cycle
							// driven by overlap with type 2, writing box state 3 when it starts
							// and 4 when it ends.
							case 8: {
								if(Game.findContact(this,13)!=null) {
									Game.findOverlap(this,13).setAnimation(5, true);
								}
							} break;
							case 0:
								if(finished) {
									nextMode=3;
								}
								break;
							case 1:
								if(finished) {
									nextMode=2;
								}
								break;
							case 2: {
								if(Game.findContact(this,1)!=null) {
									nextMode=0;
									if(index==0) {
										Stage.limits[2]=1;
									} else if(index==1) {
										Stage.limits[3]=1;
									} else if(index==3) {
										Stage.slotFlags[3]=1;
									}
								}
							} break;
							case 3:
								if(finished) {
									nextMode=1;
								}
								break;
							case 4:
								if(Game.findOverlap(this, 2)!=null) {
									nextMode=7;
									Stage.boxes[index][0]=3;
								}
								break;
							case 7:
								if(finished) {
									nextMode=5;
								}
								break;
							case 5:
								if(Game.findOverlap(this, 2)==null) {
									nextMode=6;
									Stage.boxes[index][0]=4;
								}
								break;
							case 6:
								if(finished) {
									nextMode=4;
								}
								break;
						}
					} break;
					case 26: {
						// Type 26 drops like type 21: state 1 moves the origin to the bottom
						// centre of the box, starts animation 1 and sets state 2, and on stage 1
						// it also clears three overlay cells in row 8.
						if(index>=0&&Stage.lines[index][10]==1) {
							posX=(((posX>>8)+hitBox[0]+hitBox[2]/2)<<8);
							posY=(((posY>>8)+hitBox[1]+hitBox[3])<<8);
							setAnimation(1, true);
							if(Stage.number==1) {
								Stage.overlay[8][25]=0;
								Stage.overlay[8][26]=0;
								Stage.overlay[8][27]=0;
							}
							Stage.lines[index][10]=2;
							break;
						}
						switch(mode) {
							case 0: {
								Stage.lines[index][2]=Stage.lines[index][4]=Stage.lines[index][6]=(posX>>8)+hitBox[0]+hitBox[2]/2;
								Stage.lines[index][3]=Stage.lines[index][5]=Stage.lines[index][7]=(posY>>8)+hitBox[1];
							} break;
							case 1: {
								// While falling, solid terrain at either end of the box at the
								// origin's height ends the drop with state 3, removing the unit on
								// stage 13; overlap with a type-24 unit ends it with state 4 and,
								// for index 6, marks three overlay cells -99, which isTerrainClear
								// treats as solid.
								if(!isPassable((posX>>8)+hitBox[0]+hitBox[2],(posY>>8))||!isPassable((posX>>8)+hitBox[0],(posY>>8))) {
									nextMode=2;
									Stage.lines[index][10]=3;
									if(Stage.number==13) {
										Game.removeUnit(this);
									}
								}
								if(Game.findOverlap(this, 24)!=null) {
									nextMode=2;
									Stage.lines[index][10]=4;
									if(index==6) {
										Stage.overlay[8][49]=-99;
										Stage.overlay[8][50]=-99;
										Stage.overlay[8][51]=-99;
									}
								}
								// Reaching pixel 175 removes it.
								if((posY>>8)>=11*16-1) {
									Game.removeUnit(this);
								}
							} break;
							case 2: {
								// On stage 19, a landed unit more than 24 pixels left of the view
								// or beyond 200 returns to animation 0 and line state 0 with its
								// stored line end at height 104; index 6 also returns to x 792.
								if(Stage.number==19&&((((posX>>8)+Stage.scrollX)<-8*3||((posX>>8)+Stage.scrollX)>200)&&Stage.lines[index][10]!=0&&Stage.lines[index][10]!=4)) {
									if(index==6) {
										setPosition(792,112);
										Stage.lines[6][2]=Stage.lines[6][4]=Stage.lines[6][6]=792;
									}
									setAnimation(0, true);
									Stage.lines[index][3]=Stage.lines[index][5]=Stage.lines[index][7]=104;
									Stage.lines[index][10]=0;
								}
							} break;
						}
					} break;
					case 18: {
						switch(mode) {
							case 0:
								// Mode 0 moves to mode 1 when storyState is -10 or, outside stage
								// 0, when a type-0 unit overlaps it.
								if(Game.storyState==-10) {
									nextMode=1;
								}
								if(Game.findOverlap(this, 0)!=null&&Stage.number!=0) {
									nextMode=1;
								}
								break;
							case 1:
								if(finished) {
									// On stage 0 finishing completes the stage; elsewhere it plays
									// animation 2, fires event 0, marks one free Stage.timers row
									// and sets the stage's Stage.keys entry to 2. Both branches
									// give the player animation 8.
									if(Stage.number==0) {
										Game.completeStage();
										Game.player.setAnimation(8, true);
										Game.triggerEvent(-1);
										nextMode=2;
									} else {
										setAnimation(2, false);
										Game.triggerEvent(0);
										Game.player.setAnimation(8, true);
										int i;
										// Draws randomInt(4) until it finds a row whose entry 0 is
										// 0, then marks that row 1.
										do {
											i=Game.randomInt(2*2);
										} while(Stage.timers[i][0]!=0);
										Game.playSound(0);
										Stage.timers[i][0]=1;
										switch(Stage.number) {
											case 0:
												Stage.keys[0]=2;
												break;
											case 5:
												Stage.keys[1]=2;
												break;
											case 11:
												Stage.keys[2]=2;
												break;
											case 14:
												Stage.keys[3]=2;
												break;
											case 20:
												Stage.keys[4]=2;
												break;
										}
									}
								}
								break;
						}
						if(Stage.number!=5&&Stage.number!=11&&Stage.number!=14&&Stage.number!=20&&Stage.number!=0) {
							Game.removeUnit(this);
						}
					} break;
					case 19: {
						// Each tick, type 19 is placed at the player's pixel x and half the
						// player's height above the player's origin; it acts only once its
						// animation finishes.
						setPosition(Game.player.posX>>8,(Game.player.posY>>8)-Game.player.height/2);
						if(finished) {
							Game.removeUnit(this);
							
							// A finished mode-0 unit with index -1 sets storyState to 0, and with
							// index 0 or -1 on stage 20 turns a storyState of -3 into 2 and shows
							// message 7.
							if(mode==0) {
								if(index==0||index==-1) {
									if(index==-1) {
										Game.storyState=0;
									}
									if(Stage.number==20) {
										if(Game.storyState==-3) {
											Game.storyState=2;
											Game.showMessage(Game.messages[7],2,6);
										}
									}
								}
							}
							
							// On stage 21, finishing sets Stage.tick to -30 and, if the partner is
							// in mode 2, restarts the partner's animation 0 with x reduced by 4
							// pixels and y raised by 16, and gives the player animation 7.
							if(Stage.number==21) {
								Stage.tick=-6*5;
								if(Game.partner.mode==2) {
									Game.partner.setAnimation(0, false);
									Game.partner.posX-=256*4;
									Game.partner.posY+=256*16;
									Game.player.setAnimation(7, true);
								}
							}
						}
					} break;
					case 27: {
						if(finished) {
							// Type 27 is removed when finished only in mode 0; types 29 and 30 are
							// removed after any finished animation.
							if(mode==0) {
								Game.removeUnit(this);
							}
						}
					} break;
					case 29:
					case 30: {
						if(finished) {
							Game.removeUnit(this);
						}
					} break;
					case 20: {
						// Type 20 moves the type-1 unit it overlaps along with its own mode
						// changes: mode 0 ends at pixel 24 or less (at 152 or less with a rider on
						// stage 12), mode 1 on stage 7 ends at 148 or more, and when mode 3
						// finishes the rider is placed at pixel y 143 at this unit's x.
						Unit unit=Game.findOverlap(this, 1);
						switch(mode) {
							case 0:
								if(Stage.number==12) {
									if(unit!=null&&(posY>>8)<=152) {
										unit.setAnimation(0, true);
										nextMode=2;
									}
									break;
								}
								if((posY>>8)<=24) {
									nextMode=2;
									if(unit!=null) {
										unit.setAnimation(0, true);
									}
								}
								break;
							case 1:
								if(Stage.number==7&&(posY>>8)>=148) {
									nextMode=3;
									if(unit!=null) {
										unit.setAnimation(1, true);
									}
								}
								break;
							case 2:
								// On stage 7, mode 2 also counts Stage.timers[1][1] from 0 up to 5
								// and then restarts animation 1 directly; moving to mode 1 after
								// finishing needs stage 12 or that count at 5.
								if(Stage.number==7&&Stage.timers[1][1]<5&&Stage.timers[1][1]>=0) {
									Stage.timers[1][1]++;
									if(Stage.timers[1][1]==5) {
										setAnimation(1, true);
									}
								}
								if(finished) {
									if(Stage.number==12||Stage.timers[1][1]>=5) {
										nextMode=1;
									}
									if(unit!=null) {
										unit.setAnimation(6, true);
									}
								} else {
									if(unit!=null&&Stage.number==7) {
										unit.setAnimation(0, true);
									}
								}
								break;
							case 3:
								if(finished) {
									nextMode=0;
									if(unit!=null) {
										unit.setAnimation(4, true);
										unit.posY=143*256;
										unit.posX=posX;
									}
								}
								break;
						}
					} break;
					case 11: case 12: {
						// Types 11 and 12 are removed when the next position leaves the 176-pixel
						// view, reaches y 0 or 176, or when the box centre is in solid terrain.
						if((((posX+speedX)>>8)+Stage.scrollX>=16*11)||(((posX+speedX)>>8)+Stage.scrollX<=0)||(((posY+speedY)>>8)<=0)||(((posY+speedY)>>8)>=16*11)||!isPassable((posX>>8)+hitBox[0]+hitBox[2]/2,(posY>>8)+hitBox[1]+hitBox[3]/2)) {
							Game.removeUnit(this);
						}
						if(type==11) {
							// A type-11 unit tests every line of the current stage not yet marked
							// in entry 8 against a horizontal segment across the middle of its
							// body box.
							for(int i=0;i<Stage.lines.length;i++) {
								if(Stage.lines[i][9]!=Stage.number||Stage.lines[i][8]==1) {
									continue;
								}
								int[] pos=Game.intersect(Stage.lines[i][0], Stage.lines[i][1], Stage.lines[i][2], Stage.lines[i][3], (posX>>8)+hitBox[0]+hitBox[2], (posY>>8)+hitBox[1]+hitBox[3]/2, (posX>>8)+hitBox[0], (posY>>8)+hitBox[1]+hitBox[3]/2);
								// Game.intersect returns a pair that is -1 and -1 when there is no
								// crossing, so any other pair counts as a hit: entries 3 and 5
								// take pos[1], entry 8 is marked, and a line in state 0 moves to
								// state 1, which the type-13, 21 and 26 handlers answer by
								// dropping.
								if(pos[0]!=pos[1]||pos[0]!=-1) {
									Stage.lines[i][2]=Stage.lines[i][0];
									Stage.lines[i][4]=Stage.lines[i][6];
									Stage.lines[i][5]=Stage.lines[i][3]=pos[1];
									Stage.lines[i][8]=1;
									if(Stage.lines[i][10]==0) {
										Stage.lines[i][10]=1;
									}
								}
							}
						}
					} break;
					case 13: {
						// In mode 3 type 13 drops until its origin enters a negative tile, then
						// goes to mode 2 with line state 3; mode 2 waits for line state 1 to drop
						// again, or for a type-27 contact, which leads to mode 4 and removal when
						// finished.
						switch(mode) {
							case 3: {
								if(Stage.tiles[(((posY>>8)-16)/16)][((posX>>8)/16)]<0) {
									nextMode=2;
									Stage.lines[index][10]=3;
								}
							} break;
							case 2: {
								if(Stage.lines[index][10]==1) {
									nextMode=3;
									Stage.lines[index][10]=2;
									break;
								}
								if(Game.findContact(this, 27)!=null) {
									nextMode=4;
									Stage.lines[index][10]=4;
								}
							} break;
							case 4:
								if(finished) {
									Game.removeUnit(this);
								}
								break;
							case 1: case 0: {
								// Modes 0 and 1 keep the unit only while its box end is inside the
								// view past pixel 16, its next y is under 176, both probes at that
								// end are clear and its second box does not touch the player's
								// body; a blocked or touching unit leaves a burst, while one
								// outside the view is removed without one.
								if(((posX>>8)+hitBox[0]+hitBox[2]+Stage.scrollX)<=16*11&&((posX>>8)+hitBox[0]+hitBox[2]+Stage.scrollX)>16&&((posY+speedY>>8)<16*11)) {
									if(isPassable((posX>>8)+hitBox[0]+hitBox[2],(posY>>8)+hitBox[1]+hitBox[3])&&isPassable((posX>>8)+hitBox[0]+hitBox[2],(posY>>8)+hitBox[1])) {
										if(!Game.player.collidesWith(this)) {
											break;
										}
									}
									Game.removeUnit(this);
									Game.spawnBurst((posX+speedX>>8),(posY+speedY>>8)+8);
									break;
								}
								Game.removeUnit(this);
							} break;
						}
					} break;
					case 15: {
						// In mode 1 on stages 17 and 19, each box in state 1 removes the unit,
						// frees the box's cell, sets the row to 2 and raises the stage's Stage.ids
						// entry from -1 to 1; on other stages the unit is removed when finished.
						switch(mode) {
							case 1:
								if(Stage.number==17) {
									if(Stage.boxes[9][0]==1) {
										Game.removeUnit(this);
										Stage.boxes[9][0]=2;
										Stage.cells[((Stage.boxes[9][2]-16)/16)][(Stage.boxes[9][1]/16)]=0;
										if(Stage.ids[2]==-1) {
											Stage.ids[2]=1;
										}
									}
									if(Stage.boxes[10][0]==1) {
										Game.removeUnit(this);
										Stage.boxes[10][0]=2;
										Stage.cells[((Stage.boxes[10][2]-16)/16)][(Stage.boxes[10][1]/16)]=0;
										if(Stage.ids[2]==-1) {
											Stage.ids[2]=1;
										}
									}
								} else if(Stage.number==19) {
									if(Stage.boxes[11][0]!=0&&Stage.boxes[12][0]!=0) {
										Stage.ids[3]=-2;
									}
									if(Stage.boxes[11][0]==1) {
										Game.removeUnit(this);
										Stage.boxes[11][0]=2;
										Stage.cells[((Stage.boxes[11][2]-16)/16)][(Stage.boxes[11][1]/16)]=0;
										if(Stage.ids[3]==-1) {
											Stage.ids[3]=1;
										}
									}
									if(Stage.boxes[12][0]==1) {
										Game.removeUnit(this);
										Stage.boxes[12][0]=2;
										Stage.cells[((Stage.boxes[12][2]-16)/16)][(Stage.boxes[12][1]/16)]=0;
										if(Stage.ids[3]==-1) {
											Stage.ids[3]=1;
										}
									}
								} else {
									if(finished) {
										Game.removeUnit(this);
									}
								}
								break;
							case 0:
								// Mode 0 considers only boxes of this stage whose own cell, at row
								// y/16-1 in the shifted grid, holds 42 when the unit is mirrored
								// or 41 when it is not.
								for(int i=0;i<Stage.boxes.length;i++) {
									if(Stage.number!=Stage.boxes[i][3]) {
										continue;
									}
									if(flags[0]&&Stage.cells[((Stage.boxes[i][2]/16)-1)][(Stage.boxes[i][1]/16)]==42) {
									} else if(!flags[0]&&Stage.cells[((Stage.boxes[i][2]/16)-1)][(Stage.boxes[i][1]/16)]==41) {
									} else {
										continue;
									}
									// The box is a vertical segment at its x spanning the 16-pixel
									// band of its y less 4 pixels at each end; if it crosses the
									// diagonal of the unit's box and the box is not in state 2,
									// the box goes to state 1, the unit's box end snaps to the
									// box's x and animation 1 starts.
									int[] pos=Game.intersect(Stage.boxes[i][1], (Stage.boxes[i][2]/16)*16+4, Stage.boxes[i][1], (Stage.boxes[i][2]/16+1)*16-4, (posX>>8)+hitBox[0]+hitBox[2], (posY>>8)+hitBox[1]+hitBox[3], (posX>>8)+hitBox[0], (posY>>8)+hitBox[1]);
									if((pos[0]!=-1||pos[1]!=-1)&&Stage.boxes[i][0]!=2) {
										Stage.boxes[i][0]=1;
										posX=Stage.boxes[i][1]-hitBox[0]-hitBox[2]<<8;
										posY=Stage.boxes[i][2]<<8;
										setAnimation(1,true);
									}
								}
								// Its body lies ahead of its origin: it leaves when the middle of its body,
								// where the terrain is probed, is about to leave the view.
								if(((posX+speedX>>8)+hitBox[0]+hitBox[2]/2+Stage.scrollX>16*11)||((posX+speedX>>8)+hitBox[0]+hitBox[2]/2+Stage.scrollX<=0)||!isPassable((posX>>8)+hitBox[0]+hitBox[2]/2,(posY>>8)+hitBox[1]+hitBox[3]/2)) {
									if(mode!=1) {
										Game.removeUnit(this);
									}
								}
								break;
						}
					} break;
				}
				// Runs after the type handler for every type; actOnOwn itself returns for the
				// player and for types outside 1 to 9.
				actOnOwn();
			}
			
			if(actionTimer>20) {
				actionTimer=0;
			}
			
			// A changed nextMode starts with presets, replacing the speeds that animation defines;
			// an unchanged mode whose animation finished restarts without presets and keeps
			// current motion, which is how animations loop. A setAnimation call made directly
			// inside a handler lasts only if nextMode stayed equal to mode and the new animation
			// has not finished.
			if(mode!=nextMode) {
				setAnimation(nextMode, true);
			} else if(finished) {
				setAnimation(nextMode,false);
			}

			// Moving after the switch lets new preset speeds act on the same tick, and the
			// corrections below then work on the new position.
			posX+=speedX;
			posY+=speedY;
			
			// Types 1 to 9 except 7 are pushed out of terrain and out of blocking units; other
			// types pass through.
			if(type>=1&&type<=9&&type!=7) {
				snapToGrid();
				
				//Blocking units push the mover back
				Unit collided=null;
				for(int i=0;i<Game.units.size();i++) {
					
					collided=(Unit) Game.units.elementAt(i);
					// Types 16, 17, 22 and 23 block, and each overlap undoes this tick's step on
					// every axis that moved.
					if(collided.type==17||collided.type==16||collided.type==23||collided.type==22||(collided.type==26&&type==0)) {
						if(hitBy(collided)) {
							if(speedX!=0) {
								posX-=speedX;
							}
							if(speedY!=0) {
								posY-=speedY;
							}
							// A type-5 unit in mode 6 that meets a blocker switches to animation
							// 4; in mode 4, meeting a type-16 unit moves it 4 more pixels, +x when
							// mirrored and -x otherwise.
							if(type==5&&mode==6) {
								setAnimation(4, true);
							}
							if(collided.type==16&&type==5&&mode==4) {
								if(flags[0]) {
									posX+=4<<8;
								} else {
									posX-=4<<8;
								}
							}
						}
					}
				}
				// Touching a type-22 unit moves the unit 48 pixels toward smaller x whatever its
				// facing.
				if(Game.findContact(this, 22)!=null) {
					posX-=48<<8;
				}
			}
		}
		
		if((((posX>>8)+Stage.scrollX)<=-(30))&&(((posX>>8)+Stage.scrollX)>=(176+30))) {
			flags[2]=true;
		}
	}

	/**
	 * Turns hitBox into edges relative to the origin in the order left, top, right, bottom,
	 * swapping the x ends while mirrored because the stored width is then negative; a new array is
	 * returned on each call.
	 */
	byte[] getHitBox() {
		if(hitBox==null) {
			updateHitBox();
		}
		byte[] edges=new byte[4];
		edges[1]=hitBox[1];
		edges[3]=(byte) (hitBox[3]+hitBox[1]);
		if(flags[0]) {
			edges[0]=(byte) (hitBox[0]+hitBox[2]);
			edges[2]=hitBox[0];
		} else {
			edges[0]=hitBox[0];
			edges[2]=(byte) (hitBox[0]+hitBox[2]);
		}
		return edges;
	}
	
	/**
	 * Same conversion for the frame's second box, bytes 4 to 7 of its eight, read afresh from
	 * frameOffsets: b0=2 and b2=6 give 2..8 unmirrored and -8..-2 mirrored. Without a frame the
	 * result is all zeros, which overlapsBox rejects because left equals right.
	 */
	byte[] getFrameHitBox() {
		byte[] bytes=frameSet.frameOffsets;
		byte[] edges=new byte[4];
		if(frame==-1||bytes==null) {
			return edges;
		}
		edges[1]=bytes[frame*4*2+4+1];
		edges[3]=(byte) (bytes[frame*4*2+4+1]+bytes[frame*4*2+4+3]);
		if(flags[0]) {
			edges[0]=(byte) -(bytes[frame*4*2+4+0]+bytes[frame*4*2+4+2]);
			edges[2]=(byte) -(bytes[frame*4*2+4+0]);
		} else {
			edges[0]=(bytes[frame*4*2+4+0]);
			edges[2]=(byte) (bytes[frame*4*2+4+0]+bytes[frame*4*2+4+2]);
		}
		return edges;
	}

	/**
	 * Compares the other unit's second box with this unit's body box; combat uses it so the
	 * player's second box hurts this unit.
	 */
	boolean collidesWith(Unit unit) {
		return overlapsBox(unit.posX, unit.posY, unit.getFrameHitBox());
	}
	
	/**
	 * Compares the other unit's body box with this unit's body box.
	 */
	boolean hitBy(Unit unit) {
		return overlapsBox(unit.posX, unit.posY, unit.getHitBox());
	}

	/**
	 * While attackState is -1, damages this unit from a type-29 touch when the player is type 0,
	 * or, when the player is types 1 to 8, from the player's second box and from projectiles of
	 * types 11 to 15 and 27; it then removes the unit if hitPoints fell to 0 or below, whatever
	 * attackState is.
	 */
	public void combat() {
		
		// attackState -1 means the unit can be hit, and a hit sets it to 0. -2 is set on release:
		// behaviours check attackState<-1 and stop choosing modes, and actOnOwn returns early.
		if(attackState==-1) {
			if(Game.player.type==0) {
				// A type-29 touch costs a type-9 unit 100 hit points and restarts its animation 0;
				// any other type is released: attackState -2, the player's nextMode 0 and this
				// unit's release animation.
				if(Game.findContact(this, 29)!=null) {
					if(type==9) {
						hitPoints-=100;
						attackState=0;
						setAnimation(0, true);
					} else {
						attackState=-2;
						Game.player.nextMode=0;
						setAnimation(Game.releaseAnimations[type-1], true);
					}
				}
			} else if(Game.player.type>=1&&Game.player.type<=8) {
				if(collidesWith(Game.player)) {
					attackState=0;
					// The scale (5+rank%5)/5 runs from 1.0 to 1.8, and division comes last. Damage 10,
					// difficulty 2, rank 3 gives 10*2*8/5 = 32.
					hitPoints-=(Game.damageValues[Game.player.type-1])*Game.difficulty*(5+Game.rank%5)/5;
					// A type-7 player heals on each hit by damageValues[6]*difficulty*5, up to
					// 100+rank*20: at rank 2 playerHealth stops at 140.
					if(Game.player.type==7&&Game.playerHealth<100+Game.rank*(16+4)) {
						Game.regenTimer=0;
						Game.playerHealth+=Game.damageValues[6]*Game.difficulty*5;
						if(Game.playerHealth>100+Game.rank*(16+4)) {
							Game.playerHealth=(100+Game.rank*(16+4));
						}
					}
				}
				// Every listed projectile whose second box touches this unit applies the damage
				// entry for its type; type 14 sets attackState to 0 but has no damage case.
				Unit unit=null;
				for(int i=0;i<Game.units.size();i++) {
					unit=(Unit) Game.units.elementAt(i);
					if(((unit.type>=(11)&&unit.type<=(15))||unit.type==27)) {
						if(collidesWith(unit)) {
							attackState=0;
							switch(unit.type) {
								case 11:
									hitPoints-=(Game.damageValues[4])*Game.difficulty*(5+Game.rank%5)/5;
									break;
								case 12:
									hitPoints-=(Game.damageValues[5])*Game.difficulty*(5+Game.rank%5)/5;
									break;
								case 13:
									hitPoints-=(Game.damageValues[1])*Game.difficulty*(5+Game.rank%5)/5;
									break;
								case 15:
									hitPoints-=(Game.damageValues[3])*Game.difficulty*(5+Game.rank%5)/5;
									break;
								case 27:
									hitPoints-=(Game.damageValues[2])*Game.difficulty*(5+Game.rank%5)/5;
									break;
							}
						}
					}
				}
			}
		}
		
		if(hitPoints<=0) {
			if(type!=9) {
				// The type-30 unit is added at the centre of this unit's body box before removal,
				// while hitBox still holds this frame's values.
				Unit unit=new Unit(30);
				Game.units.addElement(unit);
				unit.setAnimation(0, false);
				unit.setPosition((posX>>8)+hitBox[0]+hitBox[2]/2,(posY>>8)+hitBox[1]+hitBox[3]/2);
			}
			Game.removeUnit(this);
			// Type 9 leaves an effect half its height above its origin and gives no reward; the
			// others add rewardValues[type-1]*difficulty to both score and experience.
			if(type==9) {
				Game.spawnEffect((posX>>8),(posY>>8)-height/2,1);
			} else {
				Game.score+=Game.rewardValues[type-1]*Game.difficulty;
				Game.experience+=Game.rewardValues[type-1]*Game.difficulty;
				Game.playSound(1);
			}
		}
	}
	
	/**
	 * Applies contact damage to Game.hostHealth or Game.playerHealth, not to this unit's hitPoints.
	 * It runs only while attackState is -1. Each matching unit in the list hits on the same call,
	 * because the loop does not stop after a hit.
	 */
	public void checkAttacks() {
		if(attackState==-1) {
			Unit unit;
			for(int i=0;i<Game.units.size();i++) {
				unit=(Unit) Game.units.elementAt(i);
				
				// The player is skipped; every other unit is compared with this unit's boxes.
				if(unit==Game.player) {
					continue;
				}
				// These tests do not depend on the scanned unit, so a type-0 player in mode 5 or
				// 6, or a type-7 player whose box bottom is below pixel 168, takes no hit from any
				// unit on this call.
				if(Game.player.type==0) {
					if((Game.player.mode==6)||(Game.player.mode==5)) {
						continue;
					}
				} else if(Game.player.type==7) {
					if((Game.player.posY>>8)+Game.player.hitBox[1]+Game.player.hitBox[3]>168) {
						continue;
					}
				}

				if(collidesWith(unit)) {
					// Type 12 always counts here, while types 11, 13 and 15 count only with index
					// 0.
					if((unit.type==12)||((unit.type==11||unit.type==13||unit.type==15)&&unit.index==0)) {
						attackState=0;
						int damageIndex=0;
						
						switch(unit.type) {
							case 11:
							case 12:
								// Types 11 and 12 map to entries 4 and 5 (type minus 7), the same
								// damageValues entries combat uses for them.
								damageIndex=unit.type-6-1;
								break;
							case 13:
								damageIndex=1;
								break;
							case 15:
								damageIndex=3;
								break;
						}
						// With a player of any type but 0, hostHealth loses the hostDamage entry
						// for the difficulty and playerHealth loses damageValues times
						// (difficulty/3)+2; a type-0 player takes twice that. Integer division
						// makes the factor 2 at difficulty 1 or 2 and 3 at difficulty 3.
						if(Game.player.type!=0) {
							Game.hostHealth-=(Game.hostDamage[Game.difficulty-1][damageIndex]);
							Game.playerHealth-=(Game.damageValues[damageIndex])*((Game.difficulty/3)+2);
						} else {
							Game.playerHealth-=(Game.damageValues[damageIndex])*((Game.difficulty/3)+2)*2;
						}
					}
				}
				// Body contact with types 1 to 9; a type-9 unit costs commanderDamage[1]*3
				// whatever the player's type.
				if(hitBy(unit)) {
					if((unit.type>=1&&unit.type<=9)) {
						attackState=0;
						if(unit.type==9) {
							Game.playerHealth-=Game.commanderDamage[1]*3;
						} else {
							if(Game.player.type!=0) {
								Game.hostHealth-=(Game.hostDamage[Game.difficulty-1][unit.type-1]);
							} else {
								Game.playerHealth-=(Game.damageValues[unit.type-1])*((Game.difficulty/3)+2);
							}
						}
						
					}
				}
				// The other unit's second box against this body: types 1 to 8 hit with the entries
				// of their own type.
				if(collidesWith(unit)){
					if((unit.type>=1&&unit.type<=8)) {
						attackState=0;
						
						if(Game.player.type!=0) {
							Game.hostHealth-=(Game.hostDamage[Game.difficulty-1][unit.type-1]);
						} else {
							Game.playerHealth-=(Game.damageValues[unit.type-1])*((Game.difficulty/3)+2);
						}
					} else if((unit.type==27&&unit.index==3)) {
						if(Game.player.type!=3) {
							attackState=0;
							// The rider's projectile hurts as the rider's entry (index 2), as in combat.
							if(Game.player.type!=0) {
								Game.hostHealth-=(Game.hostDamage[Game.difficulty-1][2]);
								Game.playerHealth-=(Game.damageValues[2])*((Game.difficulty/3)+2);
							} else {
								Game.playerHealth-=(Game.damageValues[2])*((Game.difficulty/3)+2)*2;
							}
						}
					} else if(unit.type==9||(unit.type==27&&unit.index==9)) {
						attackState=0;
						Game.playerHealth-=(Game.commanderDamage[1]*6);
						
					}
				}
			}
		}
	}
	
	/**
	 * otherEdges holds another unit's edges relative to its origin (otherX,otherY), and they are
	 * compared with this unit's getHitBox. The bounds are inclusive, so boxes that only share an
	 * edge still overlap. A box whose left equals its right never overlaps.
	 */
	boolean overlapsBox(int otherX, int otherY, byte[] otherEdges) {
		if(otherEdges[0]==otherEdges[2]) {
			return false;
		}

		byte[] edges=getHitBox();
		
		// The subtraction comes before the shift, so the offset is the fixed-point difference in
		// whole pixels: positions 25600 and 24320 give 5.
		int x=otherX-posX>>8;
		int y=otherY-posY>>8;
		
		// Rejects when the other box starts past this box's right or bottom edge, or ends before
		// its left or top edge.
		if(((x+otherEdges[0])>edges[2])||(y+otherEdges[1]>edges[3])) {
			return false;
		}
		if(((x+otherEdges[2])<edges[0])||(y+otherEdges[3]<edges[1])) {
			return false;
		}
		return true;
	}
	
	/**
	 * Takes whole pixels and clears any fractional part.
	 */
	public void setPosition(int x, int y) {
		posX=x<<8;
		posY=y<<8;
	}
	
	/**
	 * Unlike setPosition, also stores the start point and the travel limits, which range checks
	 * and the release return need; units placed only with setPosition keep startX and range at 0.
	 */
	public void init(int x, int y, int r0, int r1) {
		setPosition(x, y);
		startX=x<<8;
		startY=y<<8;
		range[0]=r0<<8;
		range[1]=r1<<8;
	}
	
	/**
	 * Chooses nextMode for type 1: as the player, only while actionLock is negative and from
	 * Stage.getMark values, and otherwise from terrain and position; actOnOwn adds the tactical
	 * choices afterwards.
	 */
	private void behaveSpearman() {
		if(this==Game.player) {
			if(actionLock<0) {
				switch(mode) {
					case 4:
						if(Stage.number==12) {
							// On stage 12, mode 4 does not let y go under pixel 148.
							if((posY>>8)<=148) {
								posY=148*256;
							}
						} 
						break;
					case 1:
						// Mark 4 or 6 walks in mode 1, flip(true) with mark 4 and flip(false) with
						// mark 6 alone; with neither, mode 1 stops in mode 0, and from mode 0 mark
						// 5 starts mode 5, which returns to 0 when finished.
						if(Stage.getMark((byte) 4)>=1||Stage.getMark((byte) 6)>=1) {
							flip(Stage.getMark((byte) 4)>=1);
							nextMode=1;
						} else {
							nextMode=0;
						}
						break;
					case 0:
						if(Stage.getMark((byte) 4)>=1||Stage.getMark((byte) 6)>=1) {
							flip(Stage.getMark((byte) 4)>=1);
							nextMode=1;
						} else if(Stage.getMark((byte) 5)>=1) {
							nextMode=5;
						}
						break;
					case 3:
					case 6:
						// Probes at the next x, 3 pixels inside each half of the unit's width and
						// at the origin's y: width 16 gives x-5 and x+5. Either solid ends the
						// fall in mode 0; otherwise on stage 12 overlap with a type-20 unit
						// selects mode 6.
						if(!(isPassable(((posX+speedX>>8)-(Game.unitSizes[0][type]/2))+3,(posY>>8))&&isPassable(((posX+speedX>>8)+(Game.unitSizes[0][type]/2))-3,(posY>>8)))) {
							nextMode=0;
						} else {
							if(Stage.number==12) {
								if(Game.findOverlap(this, 20)!=null) {
									nextMode=6;
								}
							}
						}
						break;
					case 5:
						if(finished) {
							nextMode=0;
						}
						break;
					default:
				}
			}
			// Standing or walking with both bottom corners clear 8 pixels below the origin starts
			// a fall in mode 3, unless a type-20 unit overlaps it.
			if(mode==0||mode==1) {
				if(isPassable((posX>>8)+hitBox[0],(posY>>8)+8)&&isPassable((posX>>8)+hitBox[0]+hitBox[2],(posY>>8)+8)) {
					if(Game.findOverlap(this, 20)==null) {
						nextMode=3;
					}
				}
			}
		} else {
			switch(mode) {
				case 3: {
					if(!(isPassable(((posX+speedX>>8)-(Game.unitSizes[0][type]/2))+3,(posY>>8))&&isPassable(((posX+speedX>>8)+(Game.unitSizes[0][type]/2))-3,(posY>>8)))) {
						nextMode=0;
					}
				} break;
				case 5:
					if(finished) {
						nextMode=0;
					}
					break;
				case 0:
					if(attackState<-1) {
						break;
					}
					// A computer spearman at rest starts walking once y passes 80, unless it has
					// been released.
					if((posY>>8)>5*16) {
						nextMode=1;
					}
					break;
			}
		}
	}
	
	/**
	 * Player input works as for type 1, but mark 5 selects mode 4; in modes 2 and 4 an arrow
	 * spawns while frame 3 shows, 6/5 of the box width from its offset and 4 pixels above its top,
	 * and finishing leads to mode 1.
	 */
	private void behaveArcher() {
		if(this==Game.player) {
			if(actionLock<0) {
				switch(mode) {
					case 0:
						if(Stage.getMark((byte) 4)>=1||Stage.getMark((byte) 6)>=1) {
							flip(Stage.getMark((byte) 4)>=1);
							nextMode=1;
						} else if(Stage.getMark((byte) 5)>=1) {
							nextMode=4;
						}
						break;
					case 1:
						if(Stage.getMark((byte) 4)<1&&Stage.getMark((byte) 6)<1) {
							nextMode=0;
						} else {
							flip(Stage.getMark((byte) 4)>=1);
							nextMode=1;
						}
						break;
					case 5:
						// Mode 5 ends in mode 0 when a point one pixel above the next position is
						// solid on either side.
						if(!(isPassable(((posX+speedX>>8)-(Game.unitSizes[0][type]/2))+3,(posY+speedY>>8)-1)&&isPassable(((posX+speedX>>8)+(Game.unitSizes[0][type]/2))-3,(posY+speedY>>8)-1))) {
							nextMode=0;
						}
						break;
					case 2:
					case 4:
						if(frame==3) {
							Game.spawnArrow((posX>>8)+hitBox[0]+hitBox[2]*6/5, (posY>>8)+hitBox[1]-4, 0, flags[0], 1);
						}
						if(finished) {
							nextMode=1;
						}
						break;
					case 3:
						if(finished) {
							nextMode=0;
						}
						break;
					default:
				}
			}
			if(mode==0||mode==1) {
				if(isPassable((posX>>8)+hitBox[0],(posY>>8)+8)&&isPassable((posX>>8)+hitBox[0]+hitBox[2],(posY>>8)+8)) {
					// Called directly, so the fall lasts only while nextMode still equals mode; a
					// walk chosen above on the same tick replaces it.
					setAnimation(5, true);
				}
			}
		} else {
			switch(mode) {
				case 2:
				case 4:
					if(finished) {
						nextMode=1;
					}
					if(frame==3) {
						// Computer arrows pass 0 for mode 2 and 1 for mode 4 as their third
						// argument, and 0 as their last.
						Game.spawnArrow((posX>>8)+hitBox[0]+hitBox[2]*6/5, (posY>>8)+hitBox[1]-4, mode==2?0:1, flags[0], 0);
					}
					break;
				case 0:
					if(attackState<-1) {
						break;
					}
					nextMode=1;
					break;
			}
		}
	}
	
	/**
	 * As the player, marks 2 and 8 hold modes 2 and 3 only while pressed, and mark 5 at exactly 1
	 * fires a type-3 projectile when Game.attackLock is 0, setting it to 1 so no other shot comes
	 * until it is 0 again.
	 */
	private void behaveRider() {
		if(this==Game.player) {
			if(actionLock<0) {
				switch(mode) {
					case 0:
						if(Stage.getMark((byte) 4)>=1||Stage.getMark((byte) 6)>=1) {
							flip(Stage.getMark((byte) 4)>=1);
							nextMode=1;
						} else if(Stage.getMark((byte) 2)>=1) {
							nextMode=2;
						} else if(Stage.getMark((byte) 8)>=1) {
							nextMode=3;
						} else if(Stage.getMark((byte) 5)==1&&Game.attackLock==0) {
							Game.attackLock=1;
							Game.spawnProjectile((posX>>8)+hitBox[0]+hitBox[2],(posY>>8)-(height/2)+8,flags[0],3);
						}
						break;
					case 1:
						if(Stage.getMark((byte) 4)<1&&Stage.getMark((byte) 6)<1) {
							nextMode=0;
						} else {
							flip(Stage.getMark((byte) 4)>=1);
							nextMode=1;
						}
						break;
					case 2:
						if(Stage.getMark((byte) 2)<1) {
							nextMode=0;
						}
						break;
					case 3:
						if(Stage.getMark((byte) 8)<1) {
							nextMode=0;
						}
						break;
					default:
				}
			}
		} else {
			switch(mode) {
				case 0: {
					if(finished) {
						if(attackState<-1) {
							break;
						}
						// Two separate rolls: a first below 50 picks mode 2, otherwise a second
						// above 50 picks mode 3, and anything else walks in mode 1; with
						// actionTimer under 20 it always walks.
						if(actionTimer>=20&&Game.randomInt(5*20)<50) {
							nextMode=2;
						} else if(actionTimer>=20&&Game.randomInt(5*20)>50) {
							nextMode=3;
						} else {
							nextMode=1;
						}
					}
					break;
				}
				case 1:
					// Walking reverses when the box end at the next x meets solid terrain at the
					// top or bottom of the box.
					if(!((isPassable(((posX+speedX>>8)+hitBox[0]+hitBox[2]),(posY>>8)+hitBox[1])&&isPassable(((posX+speedX>>8)+hitBox[0]+hitBox[2]),(posY>>8)+hitBox[1]+hitBox[3])))) {
						flip(!flags[0]);
					}
					break;
				case 2: {
					// Modes 2 and 3 bounce: mode 2 turns into 3 when the top edge at the next y is
					// blocked, and mode 3 into 2 when the bottom edge is.
					if(!((isPassable(((posX>>8)+hitBox[0]),(posY+speedY>>8)+hitBox[1])&&isPassable(((posX>>8)+hitBox[0]+hitBox[2]),(posY+speedY>>8)+hitBox[1])))) {
						nextMode=3;
					}
					break;
				} case 3: {
					if(!((isPassable(((posX>>8)+hitBox[0]),(posY+speedY>>8)+hitBox[1]+hitBox[3])&&isPassable(((posX>>8)+hitBox[0]+hitBox[2]),(posY+speedY>>8)+hitBox[1]+hitBox[3])))) {
						nextMode=2;
					}
					break;
				}
				default:
			}
		}
	}
	
	/**
	 * As the player, mode 0 turns on marks 4 and 6, rises with mark 2, casts with mark 5 and
	 * otherwise enters mode 6 when the point at its origin is clear; mode 6 returns to 0 when a
	 * bottom corner is solid but can still rise or cast.
	 */
	private void behaveMage() {
		if(this==Game.player) {
			if(actionLock<0) {
				switch(mode) {
					case 0:
						if(Stage.getMark((byte) 4)>=1||Stage.getMark((byte) 6)>=1) {
							flip(Stage.getMark((byte) 4)>=1);
							nextMode=1;
						} else if(Stage.getMark((byte) 2)>=1) {
							nextMode=2;
						} else if(Stage.getMark((byte) 5)>=1) {
							nextMode=4;
						} else if(isPassable((posX>>8),(posY>>8))) {
							nextMode=6;
						}
						break;
					case 1:
						if(Stage.getMark((byte) 4)<1&&Stage.getMark((byte) 6)<1) {
							nextMode=0;
						} else {
							flip(Stage.getMark((byte) 4)>=1);
							nextMode=1;
						} 
						break;
					case 6:
						if(!(isPassable(((posX>>8)+hitBox[0])+hitBox[2],((posY>>8)+hitBox[1])+hitBox[3])&&isPassable(((posX>>8)+hitBox[0]),((posY>>8)+hitBox[1])+hitBox[3]))) {
							nextMode=0;
						}
						if(Stage.getMark((byte) 2)>=1) {
							nextMode=2;
						} else if(Stage.getMark((byte) 5)>=1) {
							nextMode=4;
						}
						break;
					case 2:
						if(Stage.getMark((byte) 2)<1) {
							nextMode=0;
						}
						break;
					case 4:
						if(frame==4) {
							// Magic spawns while frame 4 shows, 5 pixels below the box centre; the
							// first argument is 1 for the player and 0 for computer units.
							Game.spawnMagic(1, posX>>8, 5+(posY>>8)+hitBox[1]+(hitBox[3]/2), flags[0]);
						}
						if(finished) {
							nextMode=0;
						}
						break;
					default:
				}
			}
		} else {
			switch(mode) {
				case 0: {
					if(attackState<-1) {
						break;
					}
					if(finished) {
						nextMode=1;
					}
					break;
				} case 1:
					if(!(isPassable(((posX+speedX>>8)+hitBox[0]+hitBox[2]),(posY>>8)+hitBox[1]+hitBox[3]/2))) {
						// A computer mage walking into a wall at mid-height ahead turns round.
						if(flags[0]) {
							flip(false);
						} else {
							flip(true);
						}
					}
					break;
				case 2:
					// Mode 2 continues while the next y stays over 48 and the top centre is clear,
					// then switches to mode 3.
					if(!(((posY+speedY>>8)>48&&isPassable(((posX>>8)+hitBox[0])+(hitBox[2]/2),((posY+speedY>>8)+hitBox[1]))))) {
						nextMode=3;
					}
					break;
				case 3:
					if(!(((posY+speedY>>8)<9*16&&isPassable(((posX>>8)+hitBox[0])+(hitBox[2]/2),((posY+speedY>>8)+hitBox[1])+hitBox[3])))) {
						// Mode 3 ends at pixel 144 or at solid terrain under the box centre; then
						// a roll below 80 lifts it 4 pixels into walking mode 1, otherwise it
						// rises again in mode 2.
						if(Game.randomInt(5*20)<4*20) {
							nextMode=1;
							posY-=4*256;
						} else {
							nextMode=2;
						}
					}
					break;
				case 4:
					if(frame==4) {
						Game.spawnMagic(0, posX>>8, 5+(posY>>8)+hitBox[1]+(hitBox[3]/2), flags[0]);
					}
					if(finished) {
						nextMode=0;
					}
					break;
				default:
			}
			
		}
	}
	
	/**
	 * As the player, modes 0 and 1 shoot in mode 7 on mark 5 with attackLock 0; mode 3 rises while
	 * speedY is negative and the top is clear, then falls in mode 4; modes 3 and 4 can start mode
	 * 6 with mark 6 unmirrored or mark 4 mirrored when y is between 48 and 144 and the point 15
	 * pixels ahead and below is clear.
	 */
	private void behaveGuard() {
		
		if(this==Game.player) {
			if(actionLock<0) {
				switch(mode) {
					case 0:
					case 1:
						if(Stage.getMark((byte) 5)>=1&&Game.attackLock==0) {
							nextMode=7;
						} else if(Stage.getMark((byte) 6)>=1||Stage.getMark((byte) 4)>=1) {
							flip(Stage.getMark((byte) 4)>=1);
							nextMode=1;
						} else if(Stage.getMark((byte) 2)>=1) {
							nextMode=3;
						} else {
							nextMode=0;
						}
						break;
					case 3:
						if(speedY<0&&((isPassable((posX>>8)+hitBox[0]+hitBox[2],(posY>>8)+hitBox[1])&&isPassable((posX>>8)+hitBox[0],(posY>>8)+hitBox[1])))) {
							if(Stage.getMark((byte) 5)>=1&&Game.attackLock==0) {
								nextMode=2;
							} else if(!((posY>>8)>9*16||(posY>>8)<3*16)) {
								if(Stage.getMark((byte) 6)==1&&!flags[0]) {
									if(isPassable((posX>>8)+15,(posY>>8)+(15)+hitBox[1]+hitBox[3])) {
										nextMode=6;
									}
								} else if(Stage.getMark((byte) 4)==1&&flags[0]) {
									if(isPassable((posX>>8)-15,(posY>>8)+(15)+hitBox[1]+hitBox[3])) {
										nextMode=6;
									}
								}
							}
						} else {
							nextMode=4;
						}
						break;
					case 4:
						if(Stage.getMark((byte) 5)>=1&&Game.attackLock==0) {
							nextMode=2;
						}
						if(!((posY>>8)>9*16||(posY>>8)<3*16)) {
							if(Stage.getMark((byte) 6)==1&&!flags[0]) {
								if(isPassable((posX>>8)+15,(posY>>8)+(15)+hitBox[1]+hitBox[3])) {
									nextMode=6;
								}
							} else if(Stage.getMark((byte) 4)==1&&flags[0]) {
								if(isPassable((posX>>8)-15,(posY>>8)+(15)+hitBox[1]+hitBox[3])) {
									nextMode=6;
								}
							}
						}
						break;
					case 6:
						// Mode 6 switches to animation 4 at pixel 144 or over a negative overlay
						// cell; solid terrain under the origin ends it in mode 0 and a wall ahead
						// ends it in mode 4.
						if((posY+speedY>>8)>=9*16||Stage.overlay[(((posY>>8)+hitBox[1]+hitBox[3]/2)-16)/16][(((posX>>8)+hitBox[0]+hitBox[2])/16)]<0) {
							setAnimation(4, true);
						}
						if(!isPassable((posX>>8),(posY>>8)+hitBox[1]+hitBox[3])) {
							nextMode=0;
						}
						if(!(isPassable(((posX+speedX>>8)+hitBox[0]+hitBox[2]),(posY>>8)+hitBox[1]+hitBox[3])&&isPassable(((posX+speedX>>8)+hitBox[0]+hitBox[2]),(posY>>8)+hitBox[1]))) {
							nextMode=4;
						}
						// Keeps the box end inside the 176-pixel view by moving the origin so that
						// end lands on screen x 0 or 176.
						if((posX+speedX>>8)+hitBox[0]+hitBox[2]<=-Stage.scrollX) {
							posX=-(hitBox[0]+hitBox[2]+Stage.scrollX)<<8;
							
						} else if((posX+speedX>>8)+hitBox[0]+hitBox[2]>=176-Stage.scrollX) {
							posX=(176-(hitBox[0]+hitBox[2]+Stage.scrollX))<<8;
							
						}
						break;
					case 2:
					case 7:
						if(finished) {
							if(mode==2) {
								nextMode=4;
							} else {
								nextMode=0;
							}
							// Modes 2 and 7 shoot on finishing and set attackLock; mode 2 then
							// falls in mode 4 and mode 7 stands in mode 0.
							Game.attackLock=1;
							Game.spawnShot(1, (posX>>8)+hitBox[0]+hitBox[2], (posY>>8)-hitBox[3]+16, flags[0]);
						}
						break;
					default:
				}
			}
		} else {
			switch(mode) {
				case 0:
					if(attackState<-1) {
						break;
					}
					nextMode=1;
					break;
				case 5:
					if(!(speedY<0&&isPassable((posX>>8)+hitBox[0]+hitBox[2],(posY>>8)+hitBox[1])&&isPassable((posX>>8)+hitBox[0],(posY>>8)+hitBox[1]))) {
						nextMode=4;
					}
					// With i from randomInt(100), i below 25 fires only if the player's y is 20 to
					// 40 pixels less (posY difference between -10240 and -5120), i above 75 only
					// if it is 20 to 40 pixels more, and otherwise only if within 16 pixels
					// (4096).
					int i=Game.randomInt(2*50);
					if(i<50/2) {
						if(Game.player.posY-posY>-5*2048&&Game.player.posY-posY<-5*1024) {
							nextMode=2;
						}
						break;
					}
					if(i>(4-1)*50/2) {
						if(Game.player.posY-posY<5*2048&&Game.player.posY-posY>5*1024) {
							nextMode=2;
						}
						break;
					}
					if(Game.player.posY-posY<=4*1024&&Game.player.posY-posY>=-4*1024) {
						nextMode=2;
					}
					break;
				case 2:
					if(finished) {
						nextMode=4;
						Game.spawnShot(0, (posX>>8)+hitBox[0]+hitBox[2], (posY>>8)-hitBox[3]+16, flags[0]);
					}
					break;
				case 7:
					if(finished) {
						nextMode=0;
						Game.spawnShot(0, (posX>>8)+hitBox[0]+hitBox[2], (posY>>8)-hitBox[3]+16, flags[0]);
					}
					break;
				case 1:
					if(posX-startX>=range[1]*16) {
						flip(true);
					}
					if(startX-posX>=range[0]*16) {
						flip(false);
					}
					break;
			}
		}
		// For every guard, modes 0, 1 and 8 fall into mode 4 when points 15 pixels below, at 1/6
		// and 5/6 across the box, are clear and no type-26 unit overlaps it.
		if(mode==0||mode==1||mode==8) {
			if(isPassable((posX>>8)+hitBox[0]+(hitBox[2]/6),(posY>>8)+15)&&isPassable((posX>>8)+hitBox[0]+(hitBox[2]*5/6),(posY>>8)+15)) {
				if(Game.findOverlap(this, 26)==null) {
					nextMode=4;
				}
			}
		}
	}
	
	/**
	 * As the player, marks 4 and 6 only turn, marks 2 and 8 move in modes 2 and 1, and mark 5
	 * drops a bomb when mode 3 finishes; without marks the unit stops in mode 0 with y clamped
	 * into 73..144.
	 */
	private void behaveBomber() {
		if(this==Game.player) {
			if(actionLock<0) {
				switch(mode) {
					case 0:
						if(Stage.getMark((byte) 4)>=1||Stage.getMark((byte) 6)>=1) {
							flip(Stage.getMark((byte) 4)>=1);
						} else if(Stage.getMark((byte) 2)>=1) {
							nextMode=2;
						} else if(Stage.getMark((byte) 8)>=1) {
							nextMode=1;
						} else if(Stage.getMark((byte) 5)>=1) {
							nextMode=3;
						}
						break;
					case 2:
					case 1:
						if(Stage.getMark((byte) 4)>=1||Stage.getMark((byte) 6)>=1) {
							flip(Stage.getMark((byte) 4)>=1);
						} else if(Stage.getMark((byte) 2)>=1&&(posY>>8)>73) {
							nextMode=2;
						} else if(Stage.getMark((byte) 8)>=1&&(posY>>8)<9*16) {
							nextMode=1;
						} else {
							nextMode=0;
							if((posY>>8)<73) {
								posY=73*256;
							} else if((posY>>8)>9*16) {
								posY=(9*16)<<8;
							}
						}
						break;
					case 3:
						if(finished) {
							// The bomb starts 3/2 of hitBox[2] less in x, which flips with
							// mirroring, and 8 pixels below the origin plus the box height.
							Game.spawnBomb(((posX>>8)-(hitBox[2])*3/2),(posY>>8)+hitBox[3]+8,flags[0],0);
							nextMode=0;
						}
						break;
					default:
				}
			}
		} else {
			switch(mode) {
				case 0:
					if(attackState<-1) {
						break;
					}
					// A computer bomber at rest picks mode 1 or 2 from randomInt(2).
					switch(Game.randomInt(2)) {
						case 0:
							nextMode=1;
							break;
						case 1:
							nextMode=2;
							break;
					}
					break;
				case 3:
					if(finished) {
						Game.spawnBomb(((posX>>8)-(hitBox[2])*3/2),(posY>>8)+hitBox[3]+8,flags[0],0);
						nextMode=0;
					}
					break;
				case 1:
					// Mode 1 switches to 2 when either bottom corner is solid or y reaches 144;
					// mode 2 switches back when either top corner is solid or y is 48 or less.
					if(!((isPassable(((posX>>8)+hitBox[0]),(posY>>8)+hitBox[1]+hitBox[3])))) {
						nextMode=2;
						break;
					}
					if(!((isPassable(((posX>>8)+hitBox[0]+hitBox[2]),(posY>>8)+hitBox[1]+hitBox[3])))) {
						nextMode=2;
						break;
					}
					if(!((posY>>8)<9*16)) {
						nextMode=2;
					}
					break;
				case 2:
					if(!((isPassable(((posX>>8)+hitBox[0]),(posY>>8)+hitBox[1])))) {
						nextMode=1;
						break;
					}
					if(!((isPassable(((posX>>8)+hitBox[0]+hitBox[2]),(posY>>8)+hitBox[1])))) {
						nextMode=1;
						break;
					}
					if(!((posY>>8)>3*16)) {
						nextMode=1;
					}
					break;
			}
		}
	}
	
	/**
	 * As the player, two resting modes 0 and 1 each have a walking mode, 2 and 3; mark 8 goes from
	 * 0 through 6 to 1 and mark 2 from 1 through 5 to 0, while mark 5 plays 9 then 6 from mode 0,
	 * or 7 from mode 1, both ending in mode 1.
	 */
	private void behaveHealer() {
		if(this==Game.player) {
			if(actionLock<0) {
				switch(mode) {
					case 0:
						if(Stage.getMark((byte) 4)>=1||Stage.getMark((byte) 6)>=1) {
							flip(Stage.getMark((byte) 4)>=1);
							nextMode=2;
						} else if(Stage.getMark((byte) 8)>=1) {
							nextMode=6;
						} else if(Stage.getMark((byte) 5)>=1) {
							nextMode=9;
						}
						break;
					case 2:
						if(Stage.getMark((byte) 4)>=1||Stage.getMark((byte) 6)>=1) {
							flip(Stage.getMark((byte) 4)>=1);
							nextMode=2;
						} else {
							nextMode=0;
						}
						break;
					case 1:
						if(Stage.getMark((byte) 4)>=1||Stage.getMark((byte) 6)>=1) {
							flip(Stage.getMark((byte) 4)>=1);
							nextMode=3;
						}  else if(Stage.getMark((byte) 2)>=1) {
							nextMode=5;
						}  else if(Stage.getMark((byte) 5)>=1) {
							nextMode=7;
						}
						break;
					case 3:
						if(Stage.getMark((byte) 4)>=1||Stage.getMark((byte) 6)>=1) {
							flip(Stage.getMark((byte) 4)>=1);
							nextMode=3;
						} else {
							nextMode=1;
						}
						break;
					case 5:
						if(finished) {
							nextMode=0;
						}
						break;
					case 9:
						if(finished) {
							nextMode=6;
						}
						break;
					case 7:
						if(finished) {
							nextMode=1;
						}
						break;
					case 6:
						if(finished) {
							nextMode=1;
						}
						break;
					default:
				}
			}
			// The healer and shield keep their travel limits even while controlled: passing one
			// turns the unit and forces a mode.
			if(flags[0]) {
				if(startX-posX>=range[0]*16) {
					flip(false);
					nextMode=1;
				}
			} else if(posX-startX>=range[1]*16) {
				flip(true);
				nextMode=1;
			}
		} else {
			switch(mode) {
				case 0: {
					if(attackState<-1) {
						break;
					}
					nextMode=2;
					break;
				}
				case 2:
					// In modes 2 and 3, a roll above 80 on ticks where actionTimer is 20 or more
					// starts mode 4 or 5, and both return to mode 2 when finished.
					if(actionTimer>=20&&Game.randomInt(5*20)>80) {
						nextMode=4;
					}
					break;
				case 1:
					// Mode 1 moves on to mode 3 on the same tick.
					nextMode=3;
					break;
				case 3:
					if(actionTimer>=20&&Game.randomInt(5*20)>80) {
						nextMode=5;
						break;
					}
					nextMode=3;
					break;
				case 4: {
					if(finished) {
						nextMode=2;
					}
					break;
				}
				case 5: {
					if(finished) {
						nextMode=2;
					}
					break;
				}
				case 9: {
					if(finished) {
						nextMode=6;
					}
					break;
				}
				case 7: {
					if(finished) {
						nextMode=3;
					}
					break;
				}
				case 6: {
					if(finished) {
						nextMode=3;
					}
					break;
				}
			}
		}
	}
	
	/**
	 * As the player, walking stops in mode 0 at a wall at mid-height ahead, and mark 5 or passing
	 * a travel limit selects mode 3.
	 */
	private void behaveShield() {
		if(this==Game.player) {
			if(actionLock<0) {
				switch(mode) {
					case 0:
						if(Stage.getMark((byte) 4)>=1||Stage.getMark((byte) 6)>=1) {
							flip(Stage.getMark((byte) 4)>=1);
							nextMode=1;
						} else if(Stage.getMark((byte) 5)>=1) {
							nextMode=3;
						}
						break;
					case 1:
						if(Stage.getMark((byte) 4)<1&&Stage.getMark((byte) 6)<1) {
							nextMode=0;
						} else {
							flip(Stage.getMark((byte) 4)>=1);
							if(!(isPassable(((posX+speedX>>8)+hitBox[0]+hitBox[2]),(posY>>8)+hitBox[1]+hitBox[3]/2))) {
								nextMode=0;
							} else {
								nextMode=1;
							}
						}
						break;
					case 4:
						if(finished) {
							nextMode=0;
						}
						break;
					case 5:
						if(finished) {
							nextMode=2;
						}
						break;
					default:
				}
			}
			if(flags[0]) {
				if(startX-posX>=range[0]*16) {
					flip(false);
					nextMode=3;
				}
			} else if(posX-startX>=range[1]*16) {
				flip(true);
				nextMode=3;
			}
		} else {
			switch(mode) {
				case 0: {
					if(attackState<-1) {
						break;
					}
					if(finished) {
						nextMode=1;
					}
					break;
				}
				case 4: {
					if(finished) {
						nextMode=0;
					}
					break;
				}
				case 3: {
					// A computer shield in mode 3 answers body contact with the player by entering
					// mode 5, which leads to mode 2 when finished.
					if(hitBy(Game.player)) {
						nextMode=5;
					}
					break;
				}
				case 5: {
					if(finished) {
						nextMode=2;
					}
					break;
				}
			}
		}
	}

	//Runs the computer-controlled behaviour of units the player does not control
	void actOnOwn() {
		// Type 9 goes to updateCommander before the other checks; the player and types outside 1
		// to 8 then return.
		if(type==9) {
			updateCommander();
			return;
		} else if(Game.player==this||(type<1||type>8)) {
			return;
		}
		if(attackState<-1) {
			return;
		}
		// A unit at its travel limit only turns on this tick and makes no tactical choice.
		if(flags[0]) {
			if(startX-posX>=range[0]*16) {
				flip(false);
				return;
			}
		} else {
			if(posX-startX>=range[1]*16) {
				flip(true);
				return;
			}
		}
		// No tactic runs while the player's attackState is not -1.
		if(Game.player.attackState!=-1) {
			return;
		}
		// Uses the same ±97 tile and top-row tests that end the player's control in update, but
		// here they remove the unit.
		if(((posY>>8)<11*16&&Stage.tiles!=null&&Math.abs(Stage.tiles[(((posY>>8)-16)/16)][((posX>>8)/16)])==97)||((posY>>8)<16&&Game.player.type==8)) {
			Game.removeUnit(this);
		} else {
			switch(type) {
				case 1: {
					approachEnemy();
					break;
				} case 2: {
					dodgeVertical();
					break;
				} case 3: {
					retreat();
					break;
				} case 4: {
					alignVertical();
					break;
				} case 5: {
					pursue();
					break;
				} case 6: {
					alignHorizontal();
					break;
				} case 7: {
					ambush();
					break;
				} case 8: {
					flankEnemy();
					break;
				}
			}
		}
	}

	/**
	 * In modes 0 and 1, type 1 rolls randomInt(100) against Game.spearmanOdds for the difficulty:
	 * row 1 when its top is below the player's bottom, row 0 for other attacks, row 2 for turning.
	 * Gaps run from the player's origin less half its box width: origin 120 and width 12 give 114,
	 * so a box end at 80 leaves 34, inside 0..48, and a passing row-0 roll picks mode 5.
	 */
	void approachEnemy() {
		if(!(mode==0||mode==1)) {
			return;
		} else if(flags[0]) {
			// On stage 12, a mirrored unit exactly at pixel 688 with limits[3] at -1 goes to mode
			// 5.
			if(Stage.number==12&&(posX>>8)==688&&Stage.limits[3]==-1) {
				nextMode=5;
				return;
			}
			if((posY>>8)+hitBox[1]>(Game.player.posY>>8)+Game.player.hitBox[1]+Game.player.hitBox[3]) {
				if(actionTimer>=20&&(Game.player.posX>>8)-Math.abs((Game.player.hitBox[2]/2))-(((posX>>8)+hitBox[0]+hitBox[2]))>=0&&(Game.player.posX>>8)-Math.abs((Game.player.hitBox[2]/2))-(((posX>>8)+hitBox[0]+hitBox[2]))<=48&&Game.randomInt(100)<=Game.spearmanOdds[1][Game.difficulty-1]) {
					nextMode=5;
				} else if(startX-posX>=range[0]*16) {
					flip(false);
				}
			} else if(actionTimer>=20&&(posX>>8)+hitBox[0]+hitBox[2]-(Game.player.posX>>8)-Math.abs((Game.player.hitBox[2]/2))>=0&&(posX>>8)+hitBox[0]+hitBox[2]-(Game.player.posX>>8)-Math.abs((Game.player.hitBox[2]/2))<=48&&Game.randomInt(100)<=Game.spearmanOdds[0][Game.difficulty-1]) {
				nextMode=5;
			} else if(actionTimer>=20&&(posX>>8)+hitBox[0]+hitBox[2]-(Game.player.posX>>8)-Math.abs((Game.player.hitBox[2]/2))>48&&Game.randomInt(100)<=Game.spearmanOdds[2][Game.difficulty-1]) {
				if(startX-posX>=range[0]*16) {
					flip(false);
				}
			} else if(actionTimer>=20&&(Game.player.posX>>8)-Math.abs((Game.player.hitBox[2]/2))-(((posX>>8)+hitBox[0]))>=0&&(Game.player.posX>>8)-Math.abs((Game.player.hitBox[2]/2))-(((posX>>8)+hitBox[0]))<=32&&Game.randomInt(100)<=Game.spearmanOdds[2][Game.difficulty-1]) {
				flip(false);
			} else if(startX-posX>=range[0]*16) {
				flip(false);
			}
			// After the rolls, a wall at mid-height in front of the next x turns the unit round.
			if(!(isPassable(((posX+speedX>>8)+hitBox[0]+hitBox[2]),(posY>>8)+hitBox[1]+hitBox[3]/2))) {
				flip(false);
			}
		} else {
			if(Stage.number==7&&(posX>>8)==24*9&&Stage.weightTimer==0&&Stage.lines[3][10]==0) {
				nextMode=5;
				return;
			}
			if((posY>>8)+hitBox[1]>(Game.player.posY>>8)+Game.player.hitBox[1]+Game.player.hitBox[3]) {
				if(actionTimer>=20&&(Game.player.posX>>8)-Math.abs((Game.player.hitBox[2]/2))-(((posX>>8)+hitBox[0]+hitBox[2]))>=0&&(Game.player.posX>>8)-Math.abs((Game.player.hitBox[2]/2))-(((posX>>8)+hitBox[0]+hitBox[2]))<=48&&Game.randomInt(100)<=Game.spearmanOdds[1][Game.difficulty-1]) {
					nextMode=5;
				} else if(posX-startX>=range[1]*16) {
					flip(true);
				}
			} else if(actionTimer>=20&&(Game.player.posX>>8)-Math.abs((Game.player.hitBox[2]/2))-(((posX>>8)+hitBox[0]+hitBox[2]))>=0&&(Game.player.posX>>8)-Math.abs((Game.player.hitBox[2]/2))-(((posX>>8)+hitBox[0]+hitBox[2]))<=48&&Game.randomInt(100)<=Game.spearmanOdds[0][Game.difficulty-1]) {
				nextMode=5;
			} else if(actionTimer>=20&&(Game.player.posX>>8)-Math.abs((Game.player.hitBox[2]/2))-(((posX>>8)+hitBox[0]+hitBox[2]))>48&&Game.randomInt(100)<=Game.spearmanOdds[2][Game.difficulty-1]) {
				if(posX-startX>=range[1]*16) {
					flip(true);
				}
			} else if(actionTimer>=20&&((posX>>8)+hitBox[0])-((Game.player.posX>>8)+Math.abs((Game.player.hitBox[2]/2)))>=0&&((posX>>8)+hitBox[0])-((Game.player.posX>>8)+Math.abs((Game.player.hitBox[2]/2)))<=32&&Game.randomInt(100)<=Game.spearmanOdds[2][Game.difficulty-1]) {
				flip(true);
			} else if(posX-startX>=range[1]*16) {
				flip(true);
			} 
			if(!(isPassable(((posX+speedX>>8)+hitBox[0]+hitBox[2]),(posY>>8)+hitBox[1]+hitBox[3]/2))) {
				flip(true);
			}
		}
	}

	/**
	 * Type 2 acts only while its box overlaps the player's vertically, and its rolls only when
	 * actionTimer is exactly 20, once per 21-tick cycle: a gap of 0 to 24 pixels shoots in mode 4,
	 * 25 to 48 in mode 2, so a gap of 30 picks mode 2.
	 */
	void dodgeVertical() {
		if(!((((hitBox[1]+(posY>>8))-((Game.player.posY>>8)+Game.player.hitBox[1]+Game.player.hitBox[3])<=0)&&((hitBox[1]+(posY>>8)+hitBox[3])-((Game.player.posY>>8)+Game.player.hitBox[1])>=0)))) {
			return;
		} else if(!(flags[0])) {
			if(actionTimer==20&&(Game.player.posX>>8)-Math.abs((Game.player.hitBox[2]))/2-(hitBox[0]+hitBox[2]+(posX>>8))<=48&&(Game.player.posX>>8)-Math.abs((Game.player.hitBox[2]))/2-(hitBox[0]+hitBox[2]+(posX>>8))>=0&&Game.randomInt(100)<=Game.archerOdds[0][Game.difficulty-1]) {
				if((Game.player.posX>>8)-Math.abs((Game.player.hitBox[2]))/2-(hitBox[0]+hitBox[2]+(posX>>8))<=24) {
					nextMode=4;
				} else {
					nextMode=2;
				}
			} else if(actionTimer==20&&((hitBox[0]+(posX>>8))-((Game.player.posX>>8)+Math.abs((Game.player.hitBox[2]))/2)<=32)&&((hitBox[0]+(posX>>8))-((Game.player.posX>>8)+Math.abs((Game.player.hitBox[2]))/2)>=0)&&Game.randomInt(100)<=Game.archerOdds[2][Game.difficulty-1]) {
				flip(true);
			} else if(actionTimer==20&&(Game.player.posX>>8)-Math.abs((Game.player.hitBox[2]))/2-(hitBox[0]+(posX>>8)+hitBox[2])>48&&(Game.player.posX>>8)-Math.abs((Game.player.hitBox[2]))/2-(hitBox[0]+(posX>>8)+hitBox[2])<=96&&Game.randomInt(100)>=Game.archerOdds[1][Game.difficulty-1]) {
				flip(true);
			} else if((Game.player.posX>>8)-Math.abs((Game.player.hitBox[2]))/2-(hitBox[0]+(posX>>8)+hitBox[2])>96) {
				if(posX-startX>=range[1]*16) {
					flip(true);
				}
			}  else if(!(isPassable(((posX+speedX>>8)+hitBox[0]+hitBox[2]),(posY>>8)-8))||Stage.cells[(((posY>>8)+(8)-16)/16)][((((posX+speedX>>8)+hitBox[0]+hitBox[2]))/16)]==37||Stage.cells[(((posY>>8)-(8)-16)/16)][((((posX+speedX>>8)+hitBox[0]+hitBox[2]))/16)]==37) {
				flip(!flags[0]);
			}
		} else {
			if(actionTimer==20&&((hitBox[0]+hitBox[2]+(posX>>8))-((Game.player.posX>>8)+Math.abs(Game.player.hitBox[2])/2)<=48)&&((hitBox[0]+hitBox[2]+(posX>>8))-((Game.player.posX>>8)+Math.abs(Game.player.hitBox[2])/2))>=0&&Game.randomInt(100)<=Game.archerOdds[0][Game.difficulty-1]) {
				if((hitBox[0]+hitBox[2]+(posX>>8))-((Game.player.posX>>8)+Math.abs(Game.player.hitBox[2])/2)<=24) {
					nextMode=4;
				} else {
					nextMode=2;
				}
			} else if(actionTimer==20&&((Game.player.posX>>8)-Math.abs(Game.player.hitBox[2])/2-(hitBox[0]+(posX>>8))<=32)&&((Game.player.posX>>8)-Math.abs(Game.player.hitBox[2])/2-(hitBox[0]+(posX>>8))>=0)&&Game.randomInt(100)<=Game.archerOdds[2][Game.difficulty-1]) {
				flip(false);
			} else if(actionTimer==20&&((hitBox[0]+(posX>>8)+hitBox[2])-((Game.player.posX>>8)+Math.abs(Game.player.hitBox[2])/2)>48)&&((hitBox[0]+(posX>>8)+hitBox[2])-((Game.player.posX>>8)+Math.abs(Game.player.hitBox[2])/2)<=96)&&Game.randomInt(100)>=Game.archerOdds[1][Game.difficulty-1]) {
				flip(false);
			} else if(((hitBox[0]+(posX>>8)+hitBox[2])-((Game.player.posX>>8)+Math.abs(Game.player.hitBox[2])/2)>96)) {
				if(startX-posX>=range[0]*16) {
					flip(false);
				}
			} else if(!(isPassable(((posX+speedX>>8)+hitBox[0]+hitBox[2]),(posY>>8)-8))||Stage.cells[(((posY>>8)+(8)-16)/16)][((((posX+speedX>>8)+hitBox[0]+hitBox[2]))/16)]==37||Stage.cells[(((posY>>8)-(8)-16)/16)][((((posX+speedX>>8)+hitBox[0]+hitBox[2]))/16)]==37) {
				flip(!flags[0]);
			}
		}
	}

	/**
	 * Type 3 acts when a roll at or below Game.riderOdds passes with actionTimer at 20 or more and
	 * the gap to the player is 0 to 32 pixels: it turns first, then picks a move from the player's
	 * position.
	 */
	void retreat() {
		if(flags[0]) {
			if(actionTimer>=20&&((Game.player.posX>>8)-Math.abs(Game.player.hitBox[2])/2)-(((posX>>8)+hitBox[0]))<=32&&((Game.player.posX>>8)-Math.abs(Game.player.hitBox[2])/2)-(((posX>>8)+hitBox[0]))>=0&&Game.randomInt(100)<=Game.riderOdds[Game.difficulty-1]) {
				flip(false);
				// flip runs first and refreshes hitBox, so these tests already use the box for the
				// new facing.
				if(((posX>>8)+hitBox[0])>=(Game.player.posX>>8)+Math.abs(Game.player.hitBox[2])/2) {
					// A player whose bottom is at most 4 below this unit's top gives mode 2, one
					// whose top is at least 4 above this unit's bottom gives mode 3, and otherwise
					// it shoots when within 64 pixels or walks in mode 1.
					if(((Game.player.posY>>8)+Game.player.hitBox[1]+Game.player.hitBox[3])<=((posY>>8)+hitBox[1]+4)) {
						nextMode=2;
					} else if(((Game.player.posY>>8)+Game.player.hitBox[1])>=((posY>>8)+hitBox[1]+hitBox[3]-4)) {
						nextMode=3;
					} else {
						if(((posX>>8)+hitBox[0])-((Game.player.posX>>8)+Math.abs(Game.player.hitBox[2])/2)<64) {
							Game.spawnProjectile((posX>>8)+hitBox[0]+hitBox[2],(posY>>8)-(height/2)+8,flags[0],3);
						} else {
							nextMode=1;
						}
					}
				}
			}
		} else {
			if(actionTimer>=20&&((posX>>8)+hitBox[0])-((Game.player.posX>>8)+Math.abs(Game.player.hitBox[2])/2)<=32&&((posX>>8)+hitBox[0])-((Game.player.posX>>8)+Math.abs(Game.player.hitBox[2])/2)>=0&&Game.randomInt(100)<=Game.riderOdds[Game.difficulty-1]) {
				flip(true);
				if(((posX>>8)+hitBox[0]+hitBox[2])<=((Game.player.posX>>8)-Math.abs(Game.player.hitBox[2])/2)) {
					if(((Game.player.posY>>8)+Game.player.hitBox[1]+Game.player.hitBox[3])<=(((posY>>8)+hitBox[1]+4))) {
						nextMode=2;
					} else if(((Game.player.posY>>8)+Game.player.hitBox[1])>=(((posY>>8)+hitBox[1]+hitBox[3]-4))) {
						nextMode=3;
					} else {
						if(((posX>>8)+hitBox[0]+hitBox[2])-((Game.player.posX>>8)-Math.abs(Game.player.hitBox[2])/2)>-64) {
							Game.spawnProjectile((posX>>8)+hitBox[0]+hitBox[2],(posY>>8)-(height/2)+8,flags[0],3);
						} else {
							nextMode=1;
						}
					}
				}
			}
		}
	}
	
	/**
	 * Type 4 compares its box centre at the next y with the player's box: at or below the player's
	 * bottom less 4 it rises in mode 2, or drops 4 pixels and walks when blocked above; at or
	 * above the player's top plus 4 it descends in mode 3; in between it faces the player and
	 * casts in mode 4.
	 */
	void alignVertical() {
		if(((posY+speedY>>8)+hitBox[1]+hitBox[3]/2-((Game.player.posY>>8)+Game.player.hitBox[1]+Game.player.hitBox[3]))>=-4) {
			if(actionTimer>=20&&Game.randomInt(100)<=Game.mageOdds[1][Game.difficulty-1]) {
				if(!(isPassable((posX>>8)+hitBox[0]+hitBox[2],(posY+speedY>>8)+hitBox[1])&&isPassable((posX>>8)+hitBox[0],(posY+speedY>>8)+hitBox[1]))) {
					posY+=4*256;
					nextMode=1;
				} else {
					nextMode=2;
				}
			}
		} else if((((posY+speedY>>8)+hitBox[1]+hitBox[3]/2)-(((Game.player.posY>>8)+Game.player.hitBox[1]))<=4)) {
			if(actionTimer>=20&&Game.randomInt(100)<=Game.mageOdds[1][Game.difficulty-1]) {
				nextMode=3;
			}
		} else if(actionTimer>=20&&Game.randomInt(100)<=Game.mageOdds[0][Game.difficulty-1]) {
			if((posX>>8)+hitBox[0]+hitBox[2]>((Game.player.posX>>8)+(Math.abs(Game.player.hitBox[2]))/2)) {
				flip(true);
			} else {
				flip(false);
			}
			nextMode=4;
		}
	}
	
	/**
	 * Type 5 acts only in modes 0 and 1 while its screen x is 20 to 156; a player bottom 8 or more
	 * pixels below its top leads to shot mode 7 through guardOdds rows 0 and 2, and one at 8 or
	 * less to mode 5 through rows 1 and 3, turning only within 64 pixels.
	 */
	void pursue() {
		if(!(mode==0||mode==1)) {
			return;
		} else if(!((posX>>8)+Stage.scrollX>=16+4&&(posX>>8)+Stage.scrollX<=156)) {
			return;
		} else if(((Game.player.posY>>8)+Game.player.hitBox[1]+Game.player.hitBox[3]-((posY>>8)+hitBox[1]))>=8) {
			if(Stage.number==1&&(Stage.scrollX+(posX>>8)<168)&&Stage.lines[0][10]==0) {
				if(flags[0]) {
					nextMode=7;
					return;
				}
			}
			int i=Game.randomInt(100);
			// The roll in i is drawn once for this test, while each later branch draws its own.
			if(actionTimer>=20&&(Game.player.posX>>8)-Math.abs(Game.player.hitBox[2]/2)>=(posX>>8)+hitBox[0]+hitBox[2]&&!flags[0]&&i<=Game.guardOdds[0][Game.difficulty-1]) {
				nextMode=7;
			} else if(actionTimer>=20&&(posX>>8)+hitBox[0]>=(Game.player.posX>>8)+Math.abs(Game.player.hitBox[2]/2)&&(posX>>8)+hitBox[0]-((Game.player.posX>>8)+(Math.abs(Game.player.hitBox[2]/2)))<=4*16&&!flags[0]&&Game.randomInt(100)<=Game.guardOdds[2][Game.difficulty-1]) {
				flip(true);
			} else if(actionTimer>=20&&(Game.player.posX>>8)+Math.abs(Game.player.hitBox[2]/2)<=(posX>>8)+hitBox[0]+hitBox[2]&&flags[0]&&Game.randomInt(100)<=Game.guardOdds[0][Game.difficulty-1]) {
				nextMode=7;
			} else if(actionTimer>=20&&(posX>>8)+hitBox[0]<=(Game.player.posX>>8)-Math.abs(Game.player.hitBox[2]/2)&&(Game.player.posX>>8)-(Math.abs(Game.player.hitBox[2]/2))-((posX>>8)+hitBox[0])<=4*16&&flags[0]&&Game.randomInt(100)<=Game.guardOdds[2][Game.difficulty-1]) {
				flip(false);
			}
		} else if(((Game.player.posY>>8)+Game.player.hitBox[1]+Game.player.hitBox[3]-((posY>>8)+hitBox[1]))<=8) {
			if(Stage.number==1&&(Stage.scrollX+(posX>>8)<168)&&Stage.lines[0][10]==0) {
				if(flags[0]) {
					nextMode=5;
					return;
				}
			}
			if(actionTimer>=20&&(Game.player.posX>>8)-Math.abs(Game.player.hitBox[2]/2)>=(posX>>8)+hitBox[0]+hitBox[2]&&!flags[0]&&Game.randomInt(100)<=Game.guardOdds[1][Game.difficulty-1]) {
				nextMode=5;
			} else if(actionTimer>=20&&(posX>>8)+hitBox[0]>=(Game.player.posX>>8)+Math.abs(Game.player.hitBox[2]/2)&&(posX>>8)+hitBox[0]-((Game.player.posX>>8)+(Math.abs(Game.player.hitBox[2]/2)))<=4*16&&!flags[0]&&Game.randomInt(100)<=Game.guardOdds[3][Game.difficulty-1]) {
				flip(true);
				nextMode=5;
			} else if(actionTimer>=20&&(Game.player.posX>>8)+Math.abs(Game.player.hitBox[2]/2)<=(posX>>8)+hitBox[0]+hitBox[2]&&flags[0]&&Game.randomInt(100)<=Game.guardOdds[1][Game.difficulty-1]) {
				nextMode=5;
			} else if(actionTimer>=20&&(posX>>8)+hitBox[0]<=(Game.player.posX>>8)-Math.abs(Game.player.hitBox[2]/2)&&(Game.player.posX>>8)-(Math.abs(Game.player.hitBox[2]/2))-((posX>>8)+hitBox[0])<=4*16&&flags[0]&&Game.randomInt(100)<=Game.guardOdds[3][Game.difficulty-1]) {
				flip(false);
				nextMode=5;
			}
		}
	}
	
	/**
	 * Type 6 acts in modes 0 to 2 while x is 0 to 176 pixels, and faces the player when they are
	 * at least 16 pixels apart.
	 */
	void alignHorizontal() {
		if(!(mode==0||mode==1||mode==2)) {
			return;
		} else if(!(posX>=0&&posX<=16*11*256)) {
			return;
		}
		if((Game.player.posX-posX>>8)>=16) {
			flip(true);
		} else if((posX-Game.player.posX>>8)>=16) {
			flip(false);
		}
		// The posY test avoids dividing by zero; the ratio of x to y distance times 10 must lie
		// between 6 and 17, so 40 pixels across and 30 down gives 13 and, on a passing bomberOdds
		// roll, a bomb in mode 3.
		if(actionTimer>=20&&posY!=Game.player.posY&&Math.abs(((posX-Game.player.posX)*10)/((posY-Game.player.posY)))>=5+1&&Math.abs(((posX-Game.player.posX)*10)/(posY-Game.player.posY))<=16+1&&Game.randomInt(100)<=Game.bomberOdds[Game.difficulty-1]) {
			nextMode=3;
		} else if(Game.player.posY<=posY-(hitBox[3]<<8) && (posY>>8)>3*16) {
			nextMode=2;
		} else if(posY<=Game.player.posY-(Game.player.hitBox[3]<<8) && (posY>>8)<9*16) {
			nextMode=1;
		}
	}
	
	/**
	 * Type 7 acts only when its top is within 8 pixels of the player's bottom; a gap of 0 to 24
	 * pixels attacks on half the healerOdds[0] chance, from mode 3 into 7 or from mode 2 into 9,
	 * and other gaps turn it on healerOdds rolls.
	 */
	void ambush() {
		if(!(Math.abs((hitBox[1]+(posY>>8))-((Game.player.posY>>8)+Game.player.hitBox[1]+Game.player.hitBox[3]))<=8)) {
			return;
		} else if(!(flags[0])) {
			if(actionTimer>=20&&(Game.player.posX>>8)-Math.abs(Game.player.hitBox[2])/2-(hitBox[0]+hitBox[2]+(posX>>8))<=24&&(Game.player.posX>>8)-Math.abs(Game.player.hitBox[2])/2-(hitBox[0]+hitBox[2]+(posX>>8))>=0&&Game.randomInt(100)<=Game.healerOdds[0][Game.difficulty-1]/2) {
				if(mode==3) {
					nextMode=7;
				} else if(mode==2) {
					nextMode=9;
				}
			} else if(actionTimer>=20&&(hitBox[0]+(posX>>8))-((Game.player.posX>>8)+Math.abs(Game.player.hitBox[2])/2)<=24&&(hitBox[0]+(posX>>8))-((Game.player.posX>>8)+Math.abs(Game.player.hitBox[2])/2)>=0&&Game.randomInt(100)<=Game.healerOdds[0][Game.difficulty-1]) {
				flip(true);
			} else if(actionTimer>=20&&(hitBox[0]+(posX>>8))-((Game.player.posX>>8)+Math.abs(Game.player.hitBox[2])/2)>=24&&(hitBox[0]+(posX>>8))-((Game.player.posX>>8)+Math.abs(Game.player.hitBox[2])/2)<=72&&Game.randomInt(100)>=Game.healerOdds[1][Game.difficulty-1]) {
				flip(true);
			}
		} else {
			if(actionTimer>=20&&((hitBox[0]+hitBox[2]+(posX>>8))-((Game.player.posX>>8)+Math.abs(Game.player.hitBox[2])/2)<=24)&&((hitBox[0]+hitBox[2]+(posX>>8))-((Game.player.posX>>8)+Math.abs(Game.player.hitBox[2])/2))>=0&&Game.randomInt(100)<=Game.healerOdds[0][Game.difficulty-1]/2) {
				if(mode==3) {
					nextMode=7;
				} else if(mode==2) {
					nextMode=9;
				}
			} else if(actionTimer>=20&&((Game.player.posX>>8)-Math.abs(Game.player.hitBox[2])/2-((hitBox[0]+(posX>>8))))<=24&&((Game.player.posX>>8)-Math.abs(Game.player.hitBox[2])/2-((hitBox[0]+(posX>>8))))>=0&&Game.randomInt(100)<=Game.healerOdds[0][Game.difficulty-1]) {
				flip(false);
			} else if(actionTimer>=20&&((Game.player.posX>>8)-Math.abs(Game.player.hitBox[2])/2-((hitBox[0]+(posX>>8))))>=24&&((Game.player.posX>>8)-Math.abs(Game.player.hitBox[2])/2-((hitBox[0]+(posX>>8))))<=72&&Game.randomInt(100)>=Game.healerOdds[1][Game.difficulty-1]) {
				flip(false);
			}
		}
	}
	
	/**
	 * Type 8 reads nextMode, so a change made earlier this tick by behaveShield blocks the choice.
	 * Origins 100 and 130 with half widths 8 and 6 give gaps 16 and -44, both under 32; since 108
	 * is less than 124 it calls flip(false), and only boxes overlapping in x roll shieldOdds for
	 * mode 3.
	 */
	void flankEnemy() {
		if((nextMode==1||nextMode==0)&&actionTimer>=20&&(Game.player.posX>>8)-Math.abs(Game.player.hitBox[2]/2)-((posX>>8)+Math.abs(hitBox[2]/2))<(2*16)&&((posX>>8)-Math.abs(hitBox[2]/2)-((Game.player.posX>>8)+(Math.abs(Game.player.hitBox[2]/2))))<(2*16)) {
			if((posX>>8)+Math.abs(hitBox[2]/2)<(Game.player.posX>>8)-Math.abs(Game.player.hitBox[2]/2)) {
				flip(false);
			} else if((posX>>8)-Math.abs(hitBox[2]/2)>(Game.player.posX>>8)+Math.abs(Game.player.hitBox[2]/2)) {
				flip(true);
			}
			else if(Game.randomInt(100)<=Game.shieldOdds[Game.difficulty-1]) {
				nextMode=3;
			} 
		}
	}
	
	/**
	 * After a finished animation, type 9 turns toward the player and picks mode 1, 2, 3 or 0 from
	 * the vertical positions and actionTimer; on levels other than 1 it attacks on the actionTimer
	 * 20 tick and runs combat, while on level 1 it leads its type-28 followers.
	 */
	void updateCommander() {
		if(finished) {
			// Both tests can pass on the same call, and the second flip then decides: posX above 0
			// but below the player's posX ends unmirrored.
			if(posX>Game.player.posX||posX>0) {
				flip(true);
			}
			if(posX<Game.player.posX||posX<0) {
				flip(false);
			}
			if(((posY>>8)+hitBox[1]+4-((Game.player.posY>>8)+Game.player.hitBox[1]+Game.player.hitBox[3]))>0) {
				nextMode=1;
			} else if(((Game.player.posY>>8)+Game.player.hitBox[1]-((posY>>8)+hitBox[1]+hitBox[3]-4))>0) {
				nextMode=2;
			} else if(actionTimer>=20) {
				nextMode=3;
			} else {
				nextMode=0;
			}
		}
		if(Stage.level!=1) {
			if(actionTimer==20) {
				// In mode 0, within 20 pixels of the player's middle height and with the box end
				// at least 15 pixels from its origin, a roll under 50 fires a type-9 projectile,
				// otherwise two magic shots and image 11; failing that a 6..17 ratio between x and
				// y distance drops two bombs and loads image 13.
				if(Math.abs((Game.player.posY>>8)-Game.player.height/2-((posY>>8)-(height/2)))<=16+4&&Math.abs((posX>>8)+hitBox[0]+hitBox[2]-(posX>>8))>=16-1&&mode==0) {
					setAnimation(0,true);
					if(Game.randomInt(5*20)<5*10) {
						Game.spawnProjectile((posX>>8)+hitBox[0]+hitBox[2],(posY>>8)-(height/2)+4,flags[0],9);
					} else {
						Game.spawnMagic(0,(posX>>8)+hitBox[0]+hitBox[2]/2,(posY>>8)-(height/2)-4,flags[0]);
						Game.spawnMagic(0,(posX>>8)+hitBox[0]+hitBox[2]/2,(posY>>8)-(height/2)+1+16-3,flags[0]);
						Stage.loadImage((byte) 11, "/gongjian.png");
					}
				} else if(posY-(height/2)!=Game.player.posY-(Game.player.height/2)&&Math.abs(((posX-Game.player.posX)*10)/((posY-(height/2))-Game.player.posY+(Game.player.height/2)))>=5+1&&Math.abs(((posX-Game.player.posX)*10)/((posY-(height/2))-Game.player.posY+(Game.player.height/2)))<=16+1) {
					setAnimation(0,true);
					Game.spawnBomb((posX>>8)+hitBox[0]+hitBox[2]/2,(posY>>8)-(height/2)-16+2, flags[0],(2));
					Game.spawnBomb((posX>>8)+hitBox[0]+hitBox[2]/2,(posY>>8), flags[0],1);
					Stage.loadImage((byte) 13, "/bianfu.png");
				}
			}
			// The commander takes damage only through this call, made from actOnOwn.
			combat();
		} else {
			
			// flank is +1 when mirrored and -1 otherwise, so followers sit on the side the
			// commander faces in x.
			int flank=0;
			if(flags[0]) {
				flank=1;
			} else {
				flank=-1;
			}
			
			//Units of type 28 follow the commander until touched
			Unit unit=null;
			for(int i=0;i<Game.units.size();i++) {
				unit=(Unit) Game.units.elementAt(i);
				// Each follower in mode 0 touched by type 29 is removed, flagged in minionsShot
				// and, on the first touch, starts minionTimer; followers take the commander's
				// mirroring and are placed by index at 28 pixels and 16 up, 8 pixels and 33 up, or
				// 8 pixels on the same row.
				if(unit.mode==0&&(unit.type==28)) {
					if(Game.findContact(unit, 29)!=null) {
						Game.removeUnit(unit);
						Stage.minionsShot[unit.index]=true;
						if(Stage.minionTimer==-1) {
							Stage.minionTimer=0;
						}
					}
					if(flags[0]) {
						unit.flip(true);
					} else {
						unit.flip(false);
					}
					switch(unit.index) {
						case 0: {
							unit.setPosition(((posX>>8)+28*flank),(posY>>8)-16);
							break;
						}
						case 1: {
							unit.setPosition(((posX>>8)+8*flank),(posY>>8)-33);
							break;
						}
						case 2: {
							unit.setPosition(((posX>>8)+8*flank),(posY>>8));
							break;
						}
					}
				}
			}
			// The first pickup starts a 100-tick window. If every Stage.minionsShot entry is set when
			// it closes, level 2 starts. Otherwise each picked unit is spawned back and all flags
			// are cleared.
			if(Stage.minionTimer>=0) {
				Stage.minionTimer++;
				if(Stage.minionTimer>=100) {
					for(int i=0;i<Stage.minionsShot.length;i++) {
						if(Stage.minionsShot[i]==false) {
							// -2 marks that a follower is still missing, which makes the branch
							// below spawn back the ones picked up, at slightly different offsets,
							// and return minionTimer to -1 to wait for the next first pickup.
							Stage.minionTimer=-2;
							break;
						}
					}
					if(Stage.minionTimer==-2) {
						for(int i=0;i<Stage.minionsShot.length;i++) {
							if(Stage.minionsShot[i]) {
								switch(i) {
									case 0:
										Game.spawnMinion((posX>>8)+20*flank,(posY>>8)-16,0,0);
										break;
									case 1:
										Game.spawnMinion((posX>>8)+5*flank,(posY>>8)-36,0,1);
										break;
									case 2:
										Game.spawnMinion((posX>>8)+5*flank,(posY>>8),0,2);
										break;
								}
								Stage.minionsShot[i]=false;
							}
						}
						Stage.minionTimer=-1;
					} else {
						Stage.level=2;
						return;
					}
				}
			}
		}
	}

	/**
	 * Clamps y into pixels 16 to 175 and, for the player only, x into the 176-pixel view, then
	 * subtracts 16 because grid row 0 starts at pixel 16: pixel y 40 reads row 1.
	 */
	public boolean isPassable(int x, int y) {
		if(y>=16*11) {
			y=((16*11)-1);
		} else if(y<16) {
			y=16;
		}
		if(this==Game.player) {
			if(x+Stage.scrollX>=16*11) {
				x=(16*11)-Stage.scrollX-1;
			} else if(x+Stage.scrollX<0) {
				x=-Stage.scrollX;
			}
		}
		return isTerrainClear(x,y-16);
	}
	
	/**
	 * Reads the tile, cell and overlay grids at one cell and returns false when a blocking rule
	 * holds: a negative tile, tile 0 on stage 1, listed cell or overlay values, a ±97 tile for
	 * type 0, or for types 0 and 4 any overlap with a type-26 unit.
	 */
	public boolean isTerrainClear(int x, int y) {
		boolean clear=true;
		byte cell=Stage.cells[y/16][x/16];
		byte overlay=Stage.overlay[y/16][x/16];
		if(Game.findOverlap(this, 26)!=null&&(type==0||type==4)) {
			clear=false;
		}
		if(Math.abs(Stage.tiles[y/16][x/16])==97&&type==0) {
			clear=false;
		}
		if(Stage.tiles[y/16][x/16]<0||Stage.tiles[y/16][x/16]==0&&Stage.number==1||cell==33||cell==40||overlay==30||overlay==0x22||overlay==-99||cell==-35||cell==-37||cell==-38) {
			clear=false;
			// On stage 15, the player touching overlay -99 raises pauseFlags[2], which also stops
			// every unit's update, and shows message 14.
			if(overlay==-99&&Stage.number==15&&this==Game.player) {
				Game.pauseFlags[2]=1;
				Game.showMessage(Game.messages[14], 2, 6);
			}
		}
		return clear;
	}

	/**
	 * For a unit moving toward an edge, clamps it to the playfield; over a negative overlay value
	 * whose exitTable row allows that direction it sets actionLock and stops, and otherwise wide
	 * stages scroll Stage.scrollX.
	 */
	public void handleEdges() {
		if(actionLock!=-1) {
			return;
		}
		//Top edge
		if(speedY<0) {
			if((posY>>8)+hitBox[1]-16<0) {
				posY=(16-hitBox[1])<<8;
			}
			// An overlay value of -n reads exitTable row n-1, so -2 reads row 1; column 3 is the
			// top exit, 0 bottom, 1 right and 2 left.
			Game.edgeTile=Stage.overlay[(((posY>>8)+hitBox[1]-16)/16)][(((posX>>8)+hitBox[0]+hitBox[2]/2)/16)];
			if((posY+speedY>>8)+hitBox[1]<=16*3&&Game.edgeTile<0&&Game.exitTable[-Game.edgeTile-1][3]!=-1) {
				actionLock=3;
				return;
			}
		}
		//Bottom edge
		if(speedY>0) {
			if((posY+speedY>>8)+hitBox[1]+hitBox[3]/2-16>=(16*11)) {
				// Places the box middle after this tick's step at pixel 191, which the overlay
				// read below finds in row 10.
				posY=((191-(hitBox[1]+hitBox[3]/2))<<8)-speedY;
			}
			Game.edgeTile=Stage.overlay[(((posY+speedY>>8)+hitBox[1]+hitBox[3]/2-16)/16)][(((posX>>8)+hitBox[0]+hitBox[2]/2)/16)];
			if((posY+speedY>>8)+hitBox[1]+hitBox[3]>=(16*9) && Game.edgeTile<0&&Game.exitTable[-Game.edgeTile-1][0]!=-1) {
				actionLock=0;
				return;
			}
		}
		//Right edge
		if(speedX>0) {
			if((posX>>8)+Stage.scrollX>=(16*11)) {
				posX=((16*11)-1-Stage.scrollX<<8);
			}
			Game.edgeTile=Stage.overlay[(((posY>>8)-(height/2)-16)/16)][((posX>>8)/16)];
			// The right exit needs the next x plus half the width to reach 160 over such a cell.
			if((posX+speedX>>8)+ (width/2) >= (16*10) && Game.edgeTile<0&&Game.exitTable[-Game.edgeTile-1][1]!=-1) {
				actionLock=1;
				return;
			}
			// Stages of 16 or more columns scroll once screen x reaches 96, by the pixel part of
			// speed plus acceleration, never past 176-columns*16: with 20 columns scrolling stops
			// at -144.
			if(Stage.columns>=16&&(posX>>8)+Stage.scrollX>=16*6) {
				if(Stage.scrollX>-(Stage.columns*16-(16*11))) {
					Stage.scrollX-=((speedX+accelX)>>8);
					if(Stage.scrollX+Stage.columns*16<(16*11)) {
						Stage.scrollX=(16*11)-Stage.columns*16;
					}
				}
			}
		}
		//Left edge
		if(speedX<0) {
			if((posX>>8)<0) {
				posX=0;
			}
			Game.edgeTile=Stage.overlay[(((posY>>8)-(height/2)-16)/16)][((posX>>8)/16)];
			if((posX+speedX>>8)-(width/2)<=(16*1) && Game.edgeTile<0&&Game.exitTable[-Game.edgeTile-1][2]!=-1) {
				actionLock=2;
				return;
			}
			// Scrolls back when screen x is 80 or less, stopping at 0.
			if(Stage.columns>=16&&(posX>>8)+Stage.scrollX<=16*5&&Stage.scrollX<0) {
				Stage.scrollX-=(speedX+accelX)>>8;
				if(Stage.scrollX>0) {
					Stage.scrollX=0;
				}
			}
		}
	}
	
	/**
	 * Pushes the unit out of solid terrain after a move, probing at 1/6 and 5/6 across each edge
	 * so a corner that just grazes solid does not count.
	 */
	public void snapToGrid() {
		if(speedY<0) {
			if(!(isPassable((posX>>8)+hitBox[0]+hitBox[2]/6,(posY>>8)+hitBox[1])&&isPassable((posX>>8)+hitBox[0]+hitBox[2]*5/6,(posY>>8)+hitBox[1]))) {
				// Moves down to the next multiple of 16: a top at 37 has 37%16 = 5, so it moves 11
				// pixels to 48.
				posY+=(0x10-((posY>>8)+hitBox[1])%0x10)<<8;
				// Hitting a ceiling switches a type-8 unit in mode 2 to animation 4 and any type-1
				// unit to animation 3.
				if(type==8&&mode==2) {
					setAnimation(4, true);
				}
				if(type==1) {
					setAnimation(3, true);
				}
			}
		}
		if(speedY>0) {
			if(!(isPassable((posX>>8)+hitBox[0]+hitBox[2]/6,(posY>>8)+hitBox[1]+hitBox[3])&&isPassable((posX>>8)+hitBox[0]+hitBox[2]*5/6,(posY>>8)+hitBox[1]+hitBox[3]))) {
				// Moves up by the bottom's remainder: a bottom at 50 rises 2 pixels to 48, and a
				// type-8 unit in mode 3 or a type-5 unit in mode 4 gets its landing animation.
				posY-=(((posY>>8)+hitBox[1]+hitBox[3])%0x10)<<8;
				if(type==8&&mode==3) {
					setAnimation(5, true);
				} else if(type==5&&mode==4) {
					setAnimation(0, true);
				}
			}
		}
		if(speedX<0) {
			// Horizontal tests use hitBox[0]+hitBox[2], the right end of the box unmirrored and
			// the left end mirrored.
			if(!(isPassable((posX>>8)+hitBox[0]+hitBox[2],(posY>>8)+hitBox[1]+hitBox[3]*5/6)&&isPassable((posX>>8)+hitBox[0]+hitBox[2],(posY>>8)+hitBox[1]+hitBox[3]/6))) {
				// A blocked negative move pushes that end up to the next multiple of 16: 37 moves
				// to 48.
				posX+=(0x10-((posX>>8)+hitBox[0]+hitBox[2])%0x10)<<8;
			}
		}
		if(speedX>0) {
			if(!(isPassable((posX>>8)+hitBox[0]+hitBox[2],(posY>>8)+hitBox[1]+hitBox[3]*5/6)&&isPassable((posX>>8)+hitBox[0]+hitBox[2],(posY>>8)+hitBox[1]+hitBox[3]/6))) {
				// A blocked positive move pulls that end back to the multiple of 16 below: 50
				// moves to 48.
				posX-=(((posX>>8)+hitBox[0]+hitBox[2])%16)<<8;
			}
		}
	}
}
