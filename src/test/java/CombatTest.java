/*
 * Checks the damage and release rules on stage 1 with only the spirit left. start fixes
 * difficulty, rank, both healths and score. add places a unit with 50 hit points and index 1, and
 * control also makes that unit Game.player and parks the spirit in animation 7. Tests call combat
 * or checkAttacks directly or run whole ticks with step. Expected values come from
 * Game.damageValues and Game.hostDamage, so the tests do not depend on those tables' contents.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.Before;
import org.junit.Test;

/**
 * The rules the fights rest on: Unit.combat (hosts take hits), Unit.checkAttacks (the player
 * takes hits) and the release test in Unit.update.
 */
public class CombatTest extends Driver {
	Unit spirit;

	@Before
	public void start() {
		newGame();
		spirit=Game.player;
		stageWith(1, new int[0]);
		Game.storyState=-1;
		Game.difficulty=1;
		Game.rank=0;
		Game.playerHealth=100;
		Game.hostHealth=50;
		Game.score=0;
	}

	Unit add(int type, int x, int y, int animation) {
		Unit unit=new Unit(type);
		unit.setPosition(x, y);
		unit.setAnimation(animation, true);
		// Index 1 matches stage 1. aHostFromAnotherStageIsGoneWhenLetGo shows that a host whose
		// index differs is removed when let go, so this value keeps released hosts in Game.units.
		unit.index=1;
		unit.hitPoints=50;
		Game.units.addElement(unit);
		return unit;
	}

	Unit control(int type, int x, int y, int animation) {
		Unit host=add(type, x, y, animation);
		Game.player=host;
		spirit.setAnimation(7, true);
		return host;
	}

	@Test
	public void aHitScalesWithDifficultyAndRankAndCountsOncePerWindow() {
		Unit spearman=control(1, 60, 144, 5);
		spearman.advanceFrame(1);
		Unit mage=add(4, 80, 144, 0);
		Game.difficulty=2;
		Game.rank=3;
		mage.combat();
		// The loss is the table value times 2 and then times 8/5, in integer steps from left to
		// right. With a table value of 10 that is 10*2=20, 20*8=160 and 160/5=32, so 18 hit points
		// would remain.
		assertEquals(50-Game.damageValues[0]*2*8/5, mage.hitPoints);
		assertEquals(0, mage.attackState);
		// A second call inside the hit window leaves hit points unchanged. attackState returns to
		// -1 only after HIT_WINDOW ticks.
		mage.combat();
		assertEquals(50-Game.damageValues[0]*2*8/5, mage.hitPoints);
		step(Game.HIT_WINDOW+1);
		assertEquals(-1, mage.attackState);
	}

	@Test
	public void theHealersStrikeHealsUpToTheCap() {
		Unit healer=control(7, 60, 156, 9);
		Unit archer=add(2, 75, 156, 0);
		Game.rank=2;
		Game.playerHealth=130;
		archer.combat();
		assertEquals(130+Game.damageValues[6]*5, Game.playerHealth);
		// Resetting attackState lets the next call count as a fresh strike. Starting from 139, the
		// gain is clipped to 140.
		archer.attackState=-1;
		Game.playerHealth=139;
		archer.combat();
		assertEquals(140, Game.playerHealth);
		assertSame(healer, Game.player);
	}

	@Test
	public void theSpiritsShotFreezesAHostInItsIdle() {
		Unit guard=add(5, 80, 144, 1);
		add(29, 80, 134, 0);
		guard.combat();
		// The shot lies ten pixels above the guard and does no damage. Instead it sets attackState
		// -2 and the guard's release animation, the same pair HostsTest.freeze sets by hand.
		assertEquals(-2, guard.attackState);
		assertEquals(Game.releaseAnimations[4], guard.animation);
		assertEquals(50, guard.hitPoints);
	}

	@Test
	public void projectilesHurtThePlayerByTheirSide() {
		spirit.setPosition(60, 144);
		Unit arrow=add(13, 60, 124, 0);
		// With index 1 the arrow leaves the spirit unhurt. Only after its index becomes 0 does the
		// same arrow count against the player.
		arrow.index=1;
		spirit.checkAttacks();
		assertEquals(100, Game.playerHealth);
		arrow.index=0;
		spirit.checkAttacks();
		// the spirit alone takes double
		assertEquals(100-Game.damageValues[1]*2*2, Game.playerHealth);
		spirit.checkAttacks();
		assertEquals(100-Game.damageValues[1]*2*2, Game.playerHealth);

		// Once a host is played, the same arrow costs hostHealth its hostDamage entry and costs
		// playerHealth damageValues[1]*2, half of what the spirit alone took.
		Unit spearman=control(1, 60, 144, 0);
		arrow.setPosition(60, 124);
		spearman.checkAttacks();
		assertEquals(50-Game.hostDamage[0][1], Game.hostHealth);
		assertEquals(100-Game.damageValues[1]*2*2-Game.damageValues[1]*2, Game.playerHealth);
	}

	@Test
	public void theRidersProjectileSparesARiderAndHurtsOtherHosts() {
		Unit rider=control(3, 60, 144, 0);
		add(27, 60, 140, 0).index=3;
		rider.checkAttacks();
		assertEquals(50, Game.hostHealth);
		assertEquals(-1, rider.attackState);
		Game.units.removeElement(rider);

		Unit spearman=control(1, 60, 144, 0);
		spearman.checkAttacks();
		assertEquals(50-Game.hostDamage[0][2], Game.hostHealth);
		assertEquals(100-Game.damageValues[2]*2, Game.playerHealth);
	}

	@Test
	public void whatAHostThrowsNeverHitsItself() {
		// the mage's magic, the archer's arrow and the guard's shot, each thrown by itself
		int[][] throwers={{4,4,15},{2,2,13},{5,7,11}};
		for(int k=0;k<throwers.length;k++) {
			stageWith(1, new int[0]);
			control(1, 20, 144, 0);
			Unit host=add(throwers[k][0], 100, 144, throwers[k][1]);
			for(int i=0;i<15&&first(throwers[k][2])==null;i++) {
				step(1);
			}
			assertNotNull(first(throwers[k][2]));
			step(3);
			assertEquals(50, host.hitPoints);
		}
	}

	@Test
	public void magicCastAtAStagesEndLeavesThereBothWays() {
		Unit mage=control(4, 70, 144, 0);
		// scroll, x and facing (1: left): at each end of stage 1 its body lies past the grid while
		// its origin is still in view
		int[][] casts={{0,70,1},{176-48*16,48*16-60,0}};
		for(int k=0;k<casts.length;k++) {
			Stage.scrollX=casts[k][0];
			mage.setPosition(casts[k][1], 144);
			mage.flip(casts[k][2]==1);
			hold(Canvas.FIRE, 1);
			step(8);
			assertNotNull(first(15));
			step(22);
			assertNull(first(15));
		}
		assertTrue(Game.units.contains(mage));
	}

	@Test
	public void anArchersArrowHitsTheSpiritOnItsFloor() {
		add(2, 60, 144, 2).init(60, 144, 2, 2);
		// it arrives while the spirit's idle shows its lower frame
		spirit.setPosition(140, 144);
		for(int i=0;i<25&&Game.playerHealth==100;i++) {
			step(1);
		}
		assertEquals(100-Game.damageValues[1]*2*2, Game.playerHealth);
	}

	@Test
	public void aRiderTurnsOnAPlayerBetweenItsOriginAndItsBody() {
		// Every random draw returns 0, so each of the rider's odds holds. With actionTimer at 19,
		// one tick is enough for the rider to act.
		oddsAlwaysHold();
		control(1, 100, 144, 0);
		Unit rider=add(3, 100, 144, 0);
		rider.init(100, 144, 2, 2);
		rider.flip(true);
		rider.actionTimer=19;
		step(1);
		// level with it, it turns and shoots, and its shot leaves it unhurt
		assertFalse(rider.flags[0]);
		assertEquals(3, first(27).index);
		step(6);
		assertEquals(50, rider.hitPoints);

		// the spirit above or below makes it fly up or down
		int[][] spiritY={{60,144,2},{144,100,3}};
		// Each row holds the spirit's y, the rider's y and the expected animation. The spirit 84
		// pixels above gives animation 2, and 44 pixels below gives 3.
		for(int k=0;k<spiritY.length;k++) {
			stageWith(1, new int[0]);
			Game.player=spirit;
			spirit.setAnimation(0, true);
			spirit.setPosition(100, spiritY[k][0]);
			rider=add(3, 100, spiritY[k][1], 0);
			rider.init(100, spiritY[k][1], 2, 2);
			rider.flip(true);
			rider.actionTimer=19;
			step(1);
			assertEquals(spiritY[k][2], rider.animation);
		}
	}

	@Test
	public void touchingAHostsBodyHurts() {
		spirit.setPosition(60, 144);
		add(1, 66, 144, 0);
		spirit.checkAttacks();
		assertEquals(100-Game.damageValues[0]*2, Game.playerHealth);
	}

	@Test
	public void aHostIsLetGoAtZeroHealthOrPastX48InStage5() {
		Unit archer=control(2, 100, 144, 0);
		// Positions are fixed point with 8 fraction bits, so 20<<8 is x 20. A host let go at zero
		// health is put back at startX.
		archer.startX=20<<8;
		Game.hostHealth=0;
		step(1);
		assertSame(spirit, Game.player);
		assertEquals(20<<8, archer.posX);

		// stage 5's rule, on this map
		Stage.number=5;
		Unit guard=control(5, 40, 144, 0);
		guard.index=5;
		guard.startX=guard.posX;
		Game.hostHealth=50;
		step(1);
		assertSame(guard, Game.player);
		guard.setPosition(50, 144);
		step(1);
		assertSame(spirit, Game.player);
		// let go within two widths of its start, it is gone
		assertFalse(Game.units.contains(guard));
	}

	@Test
	public void aHostFromAnotherStageIsGoneWhenLetGo() {
		Unit mage=control(4, 100, 144, 0);
		mage.startX=20<<8;
		// Index 0 differs from stage 1, so when let go the mage is removed instead of being sent
		// back to startX.
		mage.index=0;
		Game.hostHealth=0;
		step(1);
		assertSame(spirit, Game.player);
		assertFalse(Game.units.contains(mage));
	}
}
