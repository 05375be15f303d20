import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.Before;
import org.junit.Test;

/**
 * The eight hosts of stage 1: taking one, playing it, letting it go, and the fights between the
 * hosts and the player.
 */
public class HostsTest extends Driver {
	static final int POUND=Canvas.KEY_POUND;
	Unit spirit;

	@Before
	public void start() {
		newGame();
		spirit=Game.player;
		Game.progress=1;
		Game.difficulty=1;
		Game.rank=0;
		Game.score=0;
		Game.experience=0;
	}

	/** Keeps a host still, as the spirit's shot does, so that its own odds do not move it. */
	static void freeze(Unit host) {
		host.attackState=-2;
		host.setAnimation(Game.releaseAnimations[host.type-1], true);
	}

	/** Takes the host of the given type as Actor does, and waits until it stands idle. */
	Unit take(int type) {
		stageWith(1, new int[] {type});
		Game.storyState=-1;
		Unit host=first(type);
		host.flip(false);
		freeze(host);
		Stage.scrollX=Math.max(176-Stage.columns*16, Math.min(0, 88-(host.posX>>8)));
		// level with it, but not below the floor: the healer swims lower, at the pool's surface
		spirit.setPosition((host.posX>>8)-30, Math.min(host.posY>>8, 144));
		step(1);
		press(POUND, 1);
		for(int i=0;i<40&&Game.player!=host;i++) {
			step(1);
		}
		step(20);
		return host;
	}

	@Test
	public void theSpiritTakesAHostFromBehind() {
		stageWith(1, new int[] {1});
		Unit spearman=first(1);
		spearman.flip(false);
		freeze(spearman);
		spirit.setPosition(80, 144);
		step(1);
		// the first host in reach starts the tutorial, and a key ends it
		assertEquals(0, Actor.selectedIndex);
		assertSame(spearman, Game.units.elementAt(Actor.hitIndex));
		assertSame(Game.messages[2], Game.message);
		assertEquals(1, Game.storyState);
		press(POUND, 1);
		assertNull(Game.message);
		assertEquals(-1, Game.storyState);

		press(POUND, 1);
		assertEquals(5, spirit.animation);
		for(int i=0;i<30&&Game.player==spirit;i++) {
			step(1);
		}
		assertSame(spearman, Game.player);
		assertEquals(spearman.hitPoints, Game.hostHealth);
		assertEquals(7, spirit.animation);
		assertEquals(Game.captureAnimations[0], spearman.animation);
		step(20);
		assertEquals(0, spearman.animation);
		assertEquals(spearman.posX, spirit.posX);
	}

	@Test
	public void theViewKeepsThePlayerBetween80And96BothWays() {
		int[] types={0,1,2,3,4,5};
		for(int k=0;k<types.length;k++) {
			stageWith(1, new int[0]);
			Game.storyState=-1;
			Unit unit=types[k]==0?spirit:playAs(types[k], 432, 144);
			unit.init(432, 144, 10, 10);
			Stage.scrollX=88-432;
			for(int way=1;way>=-1;way-=2) {
				int key=game.getKeyCode(way>0?Canvas.RIGHT:Canvas.LEFT);
				game.keyPressed(key);
				for(int i=0;i<40;i++) {
					step(1);
					int x=(unit.posX>>8)+Stage.scrollX;
					assertTrue("type "+types[k]+" at "+x, x>=80&&x<=96);
				}
				game.keyReleased(key);
				step(2);
			}
		}
	}

	@Test
	public void theSpiritsDashStopsAtTheHedgeBothWays() {
		stageWith(1, new int[] {1});
		Game.storyState=-1;
		Unit spearman=first(1);
		freeze(spearman);
		// the hedge fills column 11, rows 6 and 7: x 176..191, in the middle of the view
		Stage.scrollX=88-184;
		for(int way=-1;way<=1;way+=2) {
			spearman.flip(way<0);
			spearman.setPosition(184+way*30, 144);
			spirit.flip(way<0);
			spirit.setPosition(184-way*22, 144);
			step(1);
			assertEquals(0, Actor.selectedIndex);
			press(POUND, 1);
			step(10);
			assertEquals(0, spirit.animation);
			assertSame(spirit, Game.player);
		}
	}

	@Test
	public void aHostCarriedBackHomeIsNotPlacedAgain() {
		Unit spearman=take(1);
		Game.loadStage(5);
		Game.loadStage(1);
		int spearmen=0;
		for(int i=0;i<Game.units.size();i++) {
			spearmen+=((Unit) Game.units.elementAt(i)).type==1?1:0;
		}
		assertEquals(1, spearmen);
		assertSame(spearman, Game.player);
	}

	@Test
	public void aHostFacingTheSpiritCannotBeTaken() {
		stageWith(1, new int[] {1});
		first(1).flip(true);
		spirit.setPosition(80, 144);
		step(1);
		assertEquals(-1, Actor.selectedIndex);
	}

	@Test
	public void theArcherPlaysWithItsOwnMovesAndItsArrowFliesBothWays() {
		Unit archer=take(2);
		assertSame(archer, Game.player);
		int x=archer.posX;
		hold(Canvas.LEFT, 20);
		assertTrue(archer.flags[0]);
		assertTrue(archer.posX<x);
		assertArrowFlies(-1);
		hold(Canvas.RIGHT, 4);
		assertArrowFlies(1);
	}

	/** Shoots and follows the arrow: it leaves the archer and flies on, not a burst at once. */
	void assertArrowFlies(int way) {
		hold(Canvas.FIRE, 1);
		Unit arrow=null;
		for(int i=0;i<12&&arrow==null;i++) {
			step(1);
			arrow=first(13);
		}
		assertEquals(1, arrow.index);
		int arrowX=arrow.posX;
		step(4);
		assertTrue(Game.units.contains(arrow));
		assertNull(first(14));
		assertEquals(arrowX+way*4*1280, arrow.posX);
		Game.units.removeElement(arrow);
	}

	@Test
	public void aTakenHealerTurnedBelowComesUpOnItsSurfaceRow() {
		Unit healer=take(7);
		assertSame(healer, Game.player);
		int surface=healer.posY;
		int right=game.getKeyCode(Canvas.RIGHT);
		game.keyPressed(right);
		for(int i=0;i<40&&!healer.flags[0];i++) {
			step(1);
		}
		game.keyReleased(right);
		step(2);
		// the end of the pool turns it and puts it below: its body is lower, its origin is not
		assertEquals(1, healer.animation);
		assertEquals(surface, healer.posY);
		assertEquals(16, healer.hitBox[1]+healer.hitBox[3]);
		hold(Canvas.UP, 1);
		step(12);
		assertEquals(0, healer.animation);
		assertEquals(surface, healer.posY);
		assertEquals(0, healer.hitBox[1]+healer.hitBox[3]);
	}

	@Test
	public void poundInTheIdleAnimationGivesControlBack() {
		Unit rider=take(3);
		int right=game.getKeyCode(Canvas.RIGHT);
		game.keyPressed(right);
		step(50);
		// not while it rides
		press(POUND, 1);
		assertSame(rider, Game.player);
		game.keyReleased(right);
		step(2);
		press(POUND, 1);
		assertSame(spirit, Game.player);
		assertEquals(6, spirit.animation);
		// far from its start, it goes back there
		assertTrue(Game.units.contains(rider));
		assertEquals(rider.startX, rider.posX);
		step(10);
		assertEquals(0, spirit.animation);
	}

	@Test
	public void aRiderRisingOnItsOwnTurnsDownUnderTheCeiling() {
		stageWith(1, new int[] {3});
		Game.storyState=-1;
		oddsAlwaysHold();
		Unit rider=first(3);
		// it rises, as it does when the player is above it, until its top meets terrain
		rider.setAnimation(2, true);
		int top=rider.posY;
		for(int i=0;i<120;i++) {
			step(1);
			top=Math.min(top, rider.posY);
		}
		assertEquals(32, (top>>8)+rider.hitBox[1]);
		assertTrue(rider.posY>top);
	}

	@Test
	public void anEnemysThrustLowersHostHealthAndAtZeroLetsTheHostGo() {
		stageWith(1, new int[] {1,2});
		Game.storyState=-1;
		Unit archer=first(2);
		Unit spearman=first(1);
		Game.player=archer;
		Game.hostHealth=10;
		spirit.setAnimation(7, true);
		spearman.flip(false);
		spearman.setPosition((archer.posX>>8)-14, archer.posY>>8);
		spearman.setAnimation(5, true);
		for(int i=0;i<8&&Game.hostHealth==10;i++) {
			step(1);
		}
		assertEquals(10-Game.hostDamage[0][0], Game.hostHealth);
		Game.hostHealth=0;
		step(1);
		assertSame(spirit, Game.player);
	}

	@Test
	public void aHostBroughtToZeroLeavesRemainsAndScores() {
		Unit spearman=take(1);
		stageWith(1, new int[] {1,4});
		Game.player=spearman;
		Game.units.addElement(spearman);
		Unit mage=first(4);
		mage.hitPoints=5;
		mage.setPosition((spearman.posX>>8)+18, spearman.posY>>8);
		hold(Canvas.FIRE, 8);
		assertFalse(Game.units.contains(mage));
		assertNotNull(first(30));
		assertEquals(Game.rewardValues[3], Game.score);
	}
}
