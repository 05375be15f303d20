/*
 * Tests stage loading, exits and the objects of several stages by driving the game with helpers
 * inherited from Driver and then reading Game and Stage state. Each test feeds keys with hold,
 * press or keyPressed/keyReleased, advances with step, and finds units with first. Many waits are
 * loops bounded by a tick count that stop as soon as the awaited state appears. Game and Stage
 * keep their state in static fields, so every test begins from the reset in start and a fresh
 * newGame. Positions are fixed point with 8 fractional bits, so >>8 gives pixels.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.Before;
import org.junit.Test;

/**
 * The stages: the loader, exits, and the objects of stages 0, 5, 7 and 17.
 */
public class StagesTest extends Driver {
	/**
	 * The player unit from newGame, kept here because control and exits replace Game.player with a
	 * host.
	 */
	Unit spirit;

	@Before
	public void start() {
		// The static arrays are replaced before newGame so that keys, slots and timers left over
		// from an earlier test cannot open chests or hold the spirit.
		Stage.keys=new byte[5];
		Stage.slots=new byte[3];
		Stage.timers=new byte[][] {{0,0},{0,0},{0,0},{0,0}};
		Game.progress=0;
		newGame();
		// Read only after newGame, which sets Game.player.
		spirit=Game.player;
	}

	/**
	 * Makes the first unit of the type the player with 20 host health and leaves the spirit in
	 * Game.units with animation 7. The exit test checks that the spirit and the host both remain
	 * in Game.units.
	 */
	Unit control(int type) {
		Unit host=first(type);
		Game.player=host;
		Game.hostHealth=20;
		spirit.setAnimation(7, true);
		host.attackState=-1;
		return host;
	}

	@Test
	public void theStartOpensTheChestThenWaitsForAKey() {
		Unit chest=first(18);
		// After 40 ticks the opening chest has raised progress to 1 and left storyState at 0.
		step(40);
		assertEquals(2, chest.animation);
		assertEquals(1, Game.progress);
		assertEquals(0, Game.storyState);
		int x=spirit.posX;
		// The first key press does not move the spirit; it only ends the story state by setting it
		// to -1.
		hold(Canvas.RIGHT, 5);
		assertEquals(x, spirit.posX);
		assertEquals(-1, Game.storyState);
		hold(Canvas.RIGHT, 5);
		assertTrue(spirit.posX>x);
	}

	@Test
	public void walkingOffAnEdgeWithAnExitLoadsTheNextStageAndTheWayBackReturns() {
		Game.loadStage(1);
		Game.storyState=-1;
		// With 48 columns, 176-768 = -592 scrolls the view to the right end, and x 748 puts the
		// spirit 20 px from the edge.
		Stage.scrollX=176-48*16;
		spirit.setPosition(48*16-20, 100);
		int right=game.getKeyCode(Canvas.RIGHT);
		game.keyPressed(right);
		// The loop stops on the first tick in stage 5 so the held key does not carry the spirit
		// deeper into the new stage.
		for(int i=0;i<20&&Stage.number==1;i++) {
			step(1);
		}
		game.keyReleased(right);
		assertEquals(5, Stage.number);
		// The row is kept across the exit (y 100), and x restarts near the left edge.
		assertEquals(100, spirit.posY>>8);
		assertTrue((spirit.posX>>8)<16);
		assertEquals(-1, Unit.actionLock);

		hold(Canvas.LEFT, 20);
		assertEquals(1, Stage.number);
		assertTrue((spirit.posX>>8)>48*16-16);
		assertEquals(176-48*16, Stage.scrollX);
	}

	@Test
	public void everyExitCellOnAnEdgeLeadsToOpenSpace() {
		// the shipped stages: the first one and every exit's target
		boolean[] shipped=new boolean[32];
		shipped[0]=true;
		for(int n=0;n<Game.exitTable.length;n++) {
			for(int e=0;e<4;e++) {
				// A missing exit is -1 here; Math.max maps it to stage 0, which is already marked.
				shipped[Math.max(0, Game.exitTable[n][e])]=true;
			}
		}
		for(int s=0;s<shipped.length;s++) {
			for(int r=0;r<Stage.rows&&shipped[s];r++) {
				for(int side=0;side<2;side++) {
					// the highest and the lowest spirit whose middle is in row r
					for(int y=24+16*r;y<=39+16*r;y+=15) {
						// The stage is reloaded on every pass because the previous pass may have
						// left it through an exit.
						stageWith(s, new int[0]);
						Game.storyState=-1;
						int column=side==0?0:Stage.columns-1;
						// A negative overlay cell is an exit whose exitTable row is -exit-1, so -3
						// means row 2. Column 2 is the target on the left edge and column 1 the
						// target on the right edge.
						int exit=Stage.overlay[r][column];
						if(exit>=0||Game.exitTable[-exit-1][side==0?2:1]==-1) {
							continue;
						}
						// Math.min keeps a stage no wider than the 176 px view at scroll 0; for 11
						// columns, 176-176 gives 0.
						Stage.scrollX=side==0?0:Math.min(0, 176-Stage.columns*16);
						spirit.setPosition(side==0?10:Stage.columns*16-10, y);
						// Start positions where the hit box overlaps a wall are skipped, so only
						// positions the spirit could reach are checked.
						if(!bodyInOpenSpace()) {
							continue;
						}
						int key=game.getKeyCode(side==0?Canvas.LEFT:Canvas.RIGHT);
						game.keyPressed(key);
						for(int i=0;i<20&&Stage.number==s;i++) {
							step(1);
						}
						game.keyReleased(key);
						assertEquals(Game.exitTable[-exit-1][side==0?2:1], Stage.number);
						assertTrue("stage "+s+" row "+r+" y "+y, bodyInOpenSpace());
					}
				}
			}
		}
	}

	/**
	 * Checks the four corners of the hit box, whose offsets box[0..3] run left, top, right,
	 * bottom. The right and bottom edges get -1 because those bounds are exclusive.
	 */
	boolean bodyInOpenSpace() {
		byte[] box=spirit.getHitBox();
		int x=spirit.posX>>8;
		int y=spirit.posY>>8;
		return spirit.isPassable(x+box[0], y+box[1])&&spirit.isPassable(x+box[2]-1, y+box[1])
				&&spirit.isPassable(x+box[0], y+box[3]-1)&&spirit.isPassable(x+box[2]-1, y+box[3]-1);
	}

	@Test
	public void aHostBroughtThroughAnExitComesWithTheSpirit() {
		Game.loadStage(7);
		Unit guard=control(5);
		guard.setPosition(24*16-12, 96);
		// Stage 7 has 24 columns, so 176-384 = -208 shows its right end with the guard 12 px from
		// the edge.
		Stage.scrollX=176-24*16;
		hold(Canvas.RIGHT, 6);
		assertEquals(17, Stage.number);
		assertSame(guard, Game.player);
		assertTrue(Game.units.contains(guard));
		assertTrue(Game.units.contains(spirit));
	}

	@Test
	public void theChestGivesItsKeyAndTheSpiritWaitsForItsTimer() {
		Game.loadStage(5);
		Unit chest=first(18);
		spirit.setPosition(116, 144);
		step(20);
		assertEquals(2, chest.animation);
		// Opening this chest sets key 1 to 2 and adds a type 19 unit.
		assertEquals(2, Stage.keys[1]);
		assertNotNull(first(19));
		int slot=0;
		// Finds the first timer slot that has started.
		while(Stage.timers[slot][0]==0) {
			slot++;
		}
		int x=spirit.posX;
		// While the timer runs, the held key does not move the spirit. After 40 more ticks the
		// slot reads 76 and walking works again.
		hold(Canvas.LEFT, 40);
		assertEquals(x, spirit.posX);
		step(40);
		assertEquals(76, Stage.timers[slot][0]);
		hold(Canvas.LEFT, 4);
		assertTrue(spirit.posX<x);
	}

	@Test
	public void aGuardsShotCutsTheRopeAndTheWeightFallsAndLands() {
		stageWith(7, new int[] {5,21});
		Unit guard=control(5);
		Unit weight=first(21);
		guard.setPosition(248, 96);
		Stage.scrollX=-150;
		hold(Canvas.FIRE, 1);
		for(int i=0;i<40&&Stage.lines[3][10]==0;i++) {
			step(1);
		}
		step(1);
		assertEquals(2, Stage.lines[3][10]);
		assertEquals(2, weight.animation);
		assertEquals(1, Stage.lines[3][8]);
		step(30);
		// After landing, the line reads 3, the weight is back in animation 1 and its y is 144 or
		// more.
		assertEquals(3, Stage.lines[3][10]);
		assertEquals(1, weight.animation);
		assertTrue((weight.posY>>8)>=144);
	}

	@Test
	public void theLiftsHintShowsOnceWhenTheSpiritTouchesItWaitingAtTheTop() {
		stageWith(7, new int[] {20});
		Unit lift=first(20);
		for(int i=0;i<140&&lift.animation!=2;i++) {
			step(1);
		}
		// Places the spirit 4 px below the top of the lift once the lift has reached animation 2.
		spirit.setPosition(lift.posX>>8, (lift.posY>>8)+4);
		step(2);
		assertSame(Game.messages[13], Game.message);
		assertEquals(1, Game.hintsShown[1]);
		// FIRE clears the hint. Because hintsShown[1] is now 1, it is not shown again on the next
		// ticks.
		press(game.getKeyCode(Canvas.FIRE), 1);
		assertNull(Game.message);
		step(2);
		assertNull(Game.message);
	}

	@Test
	public void theLiftGoesUpAndComesDown() {
		stageWith(7, new int[] {20});
		Unit lift=first(20);
		for(int i=0;i<140&&lift.animation==0;i++) {
			step(1);
		}
		assertEquals(2, lift.animation);
		assertTrue((lift.posY>>8)<=24);
		for(int i=0;i<160&&lift.animation!=3;i++) {
			step(1);
		}
		assertTrue((lift.posY>>8)>=148);
	}

	@Test
	public void bothEyesHitByMagicOpenTheGate() {
		stageWith(17, new int[] {4,23});
		Unit mage=control(4);
		Unit gate=first(23);
		mage.setPosition(60, 112);
		mage.setAnimation(4, true);
		step(30);
		// One eye (box 9, state 2) clears cell [5][6] but leaves the gate. Only the second eye,
		// box 10, removes it.
		assertEquals(2, Stage.boxes[9][0]);
		assertEquals(0, Stage.cells[5][6]);
		assertTrue(Game.units.contains(gate));

		mage.setPosition(260, 84);
		mage.flip(true);
		mage.setAnimation(4, true);
		Stage.scrollX=-120;
		step(30);
		assertEquals(2, Stage.boxes[10][0]);
		assertFalse(Game.units.contains(gate));
	}

	@Test
	public void spikesHurtAndAFallingWeightRemovesTheBlock() {
		stageWith(17, new int[] {24,22,21});
		Stage.scrollX=-208;
		spirit.setPosition(312, 144);
		// Standing on the spikes costs health and pushes the spirit above y 144.
		step(1);
		assertTrue(Game.playerHealth<100);
		assertTrue((spirit.posY>>8)<144);

		Unit block=first(22);
		// Marking rope 5 lets the weight fall onto the block, which is gone after 30 ticks.
		Stage.lines[5][10]=1;
		step(30);
		assertFalse(Game.units.contains(block));
	}

	/** Steps until the weight leaves its rest and comes back to it; gives its highest y. */
	int riseAndFall(Unit weight) {
		for(int i=0;i<150&&weight.animation==1;i++) {
			step(1);
		}
		// Y grows downward, so the smallest y seen is the highest point. Each loop is capped at
		// 150 ticks, and the asserts require the weight to rest again at 144.
		int top=weight.posY>>8;
		for(int i=0;i<150&&weight.animation!=1;i++) {
			step(1);
			top=Math.min(top, weight.posY>>8);
		}
		assertEquals(1, weight.animation);
		assertEquals(144, weight.posY>>8);
		return top;
	}

	@Test
	public void stage12sLeversThrowTheWeightUpAndBothThrowItHigher() {
		Game.loadStage(12);
		Unit weight=first(21);
		Unit guard=first(1);
		// the spearman at 688 strikes lever 1 by itself, and again each time the weight, stopping
		// high, gives it back
		riseAndFall(weight);
		// Lever 1 stays reset at -1 after each fall.
		assertEquals(-1, Stage.limits[3]);
		int one=riseAndFall(weight);
		assertEquals(-1, Stage.limits[3]);

		// a taken spearman strikes lever 0 as the one at 688 strikes lever 1
		guard.attackState=-2;
		guard.setPosition(688, 144);
		guard.flip(true);
		guard.setAnimation(0, true);
		step(40);
		playAs(1, 386, 144);
		int fire=game.getKeyCode(Canvas.FIRE);
		game.keyPressed(fire);
		step(1);
		guard.setAnimation(5, true);
		game.keyReleased(fire);
		int both=riseAndFall(weight);
		// A smaller y is higher, so the weight thrown by both levers must peak at least 40 px
		// above the weight thrown by one lever.
		assertTrue(both+" not above "+one, both<one-40);
	}

	@Test
	public void stage12sLiftMeetsASpearmanFromStage7AndCarriesItDownAsTheWeightCrushesTheBlock() {
		stageWith(7, new int[] {1,20});
		Unit spearman=control(1);
		// on stage 7's lift at the bottom; riding it up leads into stage 12's shaft
		first(20).setAnimation(3, true);
		// Stage 7's limits are overwritten before the ride; the assert below shows stage 12 sets
		// its own {-1,115,-1,-1} on load.
		Stage.limits=new int[] {1,90,1,1};
		for(int i=0;i<200&&Stage.number==7;i++) {
			step(1);
		}
		assertEquals(12, Stage.number);
		assertSame(spearman, Game.player);
		// it starts with its block whole and its levers up
		assertArrayEquals(new int[] {-1,115,-1,-1}, Stage.limits);
		Unit lift=first(20);
		for(int i=0;i<40&&lift.animation!=2;i++) {
			step(1);
		}
		assertEquals(152, lift.posY>>8);
		assertEquals(0, spearman.animation);
		for(int i=0;i<60&&lift.animation==2;i++) {
			step(1);
		}
		step(2);
		assertEquals(6, spearman.animation);
		// 148<<8 puts the pixel bound into fixed point for the comparison.
		assertTrue(spearman.posY>148<<8);
		// meanwhile the spearman at 688 has struck lever 1, and the weight has fallen on the block
		assertNull(first(22));
		assertEquals(1, Stage.limits[0]);
		// Riding on down leads back to stage 7 within 20 ticks.
		for(int i=0;i<20&&Stage.number==12;i++) {
			step(1);
		}
		assertEquals(7, Stage.number);
	}

	/** Holds a key down until a message shows, at most some ticks. */
	void walkUntilAMessage(int action, int ticks) {
		int key=game.getKeyCode(action);
		game.keyPressed(key);
		// Stops at the first tick a message appears, or after the given number of ticks, and then
		// releases the key.
		for(int i=0;i<ticks&&Game.message==null;i++) {
			step(1);
		}
		game.keyReleased(key);
	}

	@Test
	public void stage2sBlockGoesOnTheFirstVisitAndLaterBarsTheWayWithItsMessageOnce() {
		// hintsShown is cleared so the block's message counts as unseen.
		Game.hintsShown=new int[2];
		Game.loadStage(2);
		step(5);
		// On the first visit the block is gone after 5 ticks; on reload it stands and stops the
		// spirit.
		assertNull(first(22));
		Game.loadStage(2);
		spirit.setPosition(60, 144);
		walkUntilAMessage(Canvas.RIGHT, 40);
		assertSame(Game.messages[12], Game.message);
		int x=spirit.posX;
		press(game.getKeyCode(Canvas.FIRE), 1);
		hold(Canvas.RIGHT, 10);
		assertEquals(x, spirit.posX);
		assertNull(Game.message);
		assertNotNull(first(22));
	}

	@Test
	public void stage15sClosedWayStopsEverythingUntilAKey() {
		Game.loadStage(15);
		spirit.setPosition(140, 144);
		walkUntilAMessage(Canvas.RIGHT, 20);
		assertSame(Game.messages[14], Game.message);
		// pauseFlags[2] stays 1 while the message shows. The next key press clears the message and
		// the flag without moving the spirit.
		assertEquals(1, Game.pauseFlags[2]);
		int x=spirit.posX;
		press(game.getKeyCode(Canvas.RIGHT), 1);
		assertNull(Game.message);
		assertEquals(0, Game.pauseFlags[2]);
		assertEquals(x, spirit.posX);
		hold(Canvas.LEFT, 4);
		assertTrue(spirit.posX<x);
	}

	@Test
	public void stage19sEyesSettleItsGatesAndItsRockMakesAPlatformOnTheSpikesOrIsHungAgain() {
		// the guard's shot cuts rope 6: the rock falls on the spikes and makes a platform of the pit
		Game.loadStage(19);
		control(5);
		Stage.scrollX=88-736;
		hold(Canvas.FIRE, 1);
		step(40);
		assertEquals(4, Stage.lines[6][10]);
		assertEquals(-99, Stage.overlay[8][50]);

		// magic takes both eyes: the spikes (eye 12's) go in, and the gates stay open
		Game.loadStage(19);
		Unit mage=control(4);
		Stage.scrollX=88-256;
		hold(Canvas.FIRE, 1);
		step(30);
		hold(Canvas.RIGHT, 1);
		hold(Canvas.FIRE, 1);
		step(30);
		assertEquals(2, Stage.boxes[11][0]);
		assertEquals(2, Stage.boxes[12][0]);
		// Both eyes hit: both cells are cleared and the spike unit, type 24, is gone.
		assertEquals(0, Stage.cells[7][11]+Stage.cells[7][20]);
		assertNull(first(24));
		// The second gate is taken as the unit after the first type 22 unit in Game.units, so this
		// depends on the order in which units are added.
		Unit[] gates={first(22), (Unit) Game.units.elementAt(1+Game.units.indexOf(first(22)))};
		step(60);
		// For 64 ticks the gates must stay at y 80 and 128.
		for(int i=0;i<64;i++) {
			step(1);
			assertEquals(80, gates[0].posY>>8);
			assertEquals(128, gates[1].posY>>8);
		}
		// now the rock falls to the bottom of the pit, and out of view it hangs again
		Unit rock=first(26);
		control(5);
		Stage.scrollX=88-736;
		hold(Canvas.FIRE, 1);
		step(40);
		assertEquals(3, Stage.lines[6][10]);
		Stage.scrollX=0;
		step(1);
		assertEquals(0, Stage.lines[6][10]);
		assertEquals(0, rock.animation);
		assertEquals(792, rock.posX>>8);
		assertEquals(112, rock.posY>>8);
		assertEquals(0, Stage.overlay[8][50]);
	}

	@Test
	public void stage20sChestShowsMessage7AndAHostRisingAbove128IsLetGo() {
		// Progress 1 is set before loading so that stage 20's chest shows message 7.
		Game.progress=1;
		Game.loadStage(20);
		spirit.setPosition(110, 144);
		walkUntilAMessage(Canvas.LEFT, 100);
		assertSame(Game.messages[7], Game.message);
		// storyState is 2 while the message shows, and the chest has set key 4 to 2. FIRE sets
		// storyState back to -1.
		assertEquals(2, Game.storyState);
		assertEquals(2, Stage.keys[4]);
		press(game.getKeyCode(Canvas.FIRE), 1);
		assertEquals(-1, Game.storyState);

		Unit guard=control(5);
		hold(Canvas.UP, 1);
		// After one UP press, waits up to 20 ticks for control to return to the spirit with the
		// guard at or above y 128.
		for(int i=0;i<20&&Game.player==guard;i++) {
			step(1);
		}
		assertSame(spirit, Game.player);
		assertTrue((guard.posY>>8)<=128);
	}

	@Test
	public void anOpenedChestAndABrokenWallAreNotPlacedAgain() {
		Game.loadStage(5);
		assertNotNull(first(18));
		Game.loadStage(1);
		assertNotNull(first(16));
		// Key 1 at 2 and slot 0 at 1 make the reloads skip the chest and the wall, and stage 1
		// then places a type 26 unit.
		Stage.keys[1]=2;
		Stage.slots[0]=1;
		Game.loadStage(5);
		assertNull(first(18));
		Game.loadStage(1);
		assertNull(first(16));
		assertNotNull(first(26));
	}
}
