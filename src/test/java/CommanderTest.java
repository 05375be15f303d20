/*
 * Loads stage 21 and keeps its commander (type 9) for the level, minion and defeat tests. The
 * player is given 1000 health so that long runs of ticks never end the game. touchMinion drops a
 * spirit's shot onto each minion of an index and runs two ticks, and count tallies the units of
 * one type.
 */
import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.Test;

/**
 * The commander of stage 21 and its three minions (Unit.updateCommander).
 */
public class CommanderTest extends Driver {
	Unit spirit;
	Unit commander;

	@Before
	public void start() {
		newGame();
		spirit=Game.player;
		Game.loadStage(21);
		commander=first(9);
		Game.playerHealth=1000;
	}

	/** A spirit's shot where the minion of this index is. */
	void touchMinion(int index) {
		for(int i=0;i<Game.units.size();i++) {
			Unit unit=(Unit) Game.units.elementAt(i);
			if(unit.type==28&&unit.index==index) {
				Unit shot=new Unit(29);
				// The shot sits 2 pixels right of and 2 above the minion's origin, so it lands on
				// the minion's body.
				shot.setPosition((unit.posX>>8)+2, (unit.posY>>8)-2);
				shot.setAnimation(0, true);
				Game.units.addElement(shot);
			}
		}
		step(2);
	}

	int count(int type) {
		int n=0;
		for(int i=0;i<Game.units.size();i++) {
			n+=((Unit) Game.units.elementAt(i)).type==type?1:0;
		}
		return n;
	}

	@Test
	public void theMinionsFollowAndAllThreeTouchedInTimeStartLevelTwo() {
		// After two ticks the first minion stands 28 pixels right of the commander.
		step(2);
		Unit minion=first(28);
		assertEquals((commander.posX>>8)+28, minion.posX>>8);
		touchMinion(0);
		touchMinion(1);
		touchMinion(2);
		assertEquals(0, count(28));
		step(100);
		assertEquals(2, Stage.level);
		boolean fired=false;
		for(int i=0;i<200&&!fired;i++) {
			step(1);
			fired=first(27)!=null||first(15)!=null||first(12)!=null;
		}
		assertTrue(fired);
	}

	@Test
	public void minionsNotAllTouchedComeBack() {
		// With only two of the three touched, 100 ticks later the level stays 1. All three minions
		// are back, and the minion timer and flags are reset.
		touchMinion(0);
		touchMinion(2);
		assertEquals(1, count(28));
		step(100);
		assertEquals(1, Stage.level);
		assertEquals(3, count(28));
		assertEquals(-1, Stage.minionTimer);
		assertFalse(Stage.minionsShot[0]);
	}

	@Test
	public void theCommandersDefeatLeavesWhatFreesThePartner() {
		Unit partner=Game.partner;
		assertEquals(2, partner.animation);
		// At level 2 with 100 hit points, one shot is enough to remove the commander and leave
		// item 10.
		Stage.level=2;
		commander.hitPoints=100;
		Unit shot=new Unit(29);
		shot.setPosition((commander.posX>>8)-4, (commander.posY>>8)-16);
		shot.setAnimation(0, true);
		Game.units.addElement(shot);
		step(1);
		assertFalse(Game.units.contains(commander));
		Unit item=first(10);
		assertEquals(1, item.animation);

		spirit.setPosition(item.posX>>8, item.posY>>8);
		int partnerY=partner.posY;
		for(int i=0;i<60&&partner.animation==2;i++) {
			step(1);
		}
		assertEquals(0, partner.animation);
		assertEquals(partnerY+(16<<8), partner.posY);
		assertEquals(7, spirit.animation);
	}

	@Test
	public void theBombsItThrowsAtAHostLeaveTheCommanderUnhurt() {
		// A rider is played at (60,100) so the commander throws bombs (type 12). The commander's
		// hit points must stay at 300.
		Stage.level=2;
		playAs(3, 60, 100);
		Game.hostHealth=1000;
		for(int i=0;i<25&&first(12)==null;i++) {
			step(1);
		}
		assertNotNull(first(12));
		assertEquals(300, commander.hitPoints);
	}

	@Test
	public void theCommanderTakesNoHitsBeforeLevelTwo() {
		Unit shot=new Unit(29);
		shot.setPosition((commander.posX>>8)-4, (commander.posY>>8)-16);
		shot.setAnimation(0, true);
		Game.units.addElement(shot);
		step(2);
		assertEquals(300, commander.hitPoints);
	}
}
