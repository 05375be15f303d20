/*
 * Tests Game.intersect and the unit finders. The spirit is set at (50,100) with a spearman 6
 * pixels to its right, and a spirit's shot is placed far off at (200,60) until a test moves it.
 */
import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.Test;

/**
 * Game's geometry: where two segments cross, and which box each finder reads.
 */
public class FindersTest extends Driver {
	Unit spirit;
	Unit host;
	Unit shot;

	@Before
	public void place() {
		newGame();
		spirit=Game.player;
		spirit.setPosition(50, 100);
		host=add(1, 56, 100);
		shot=add(29, 200, 60);
	}

	Unit add(int type, int x, int y) {
		Unit unit=new Unit(type);
		unit.setPosition(x, y);
		unit.setAnimation(0, true);
		Game.units.addElement(unit);
		return unit;
	}

	@Test
	public void intersectGivesTheCrossingOrMinusOne() {
		assertArrayEquals(new int[] {5,5}, Game.intersect(0, 0, 10, 10, 0, 10, 10, 0));
		// A crossing at a segment's end counts: x=10 meets y=4 at (10,4). Parallel segments give
		// {-1,-1}. So do lines that cross at (10,10), past the second segment's end at (11,9).
		assertArrayEquals(new int[] {10,4}, Game.intersect(10, 0, 10, 8, 20, 4, 10, 4));
		assertArrayEquals(new int[] {-1,-1}, Game.intersect(0, 0, 10, 0, 0, 5, 10, 5));
		assertArrayEquals(new int[] {-1,-1}, Game.intersect(0, 0, 10, 10, 20, 0, 11, 9));
	}

	@Test
	public void findOverlapReadsTheBodyBoxes() {
		assertSame(host, Game.findOverlap(spirit, 1));
		assertSame(spirit, Game.findOverlap(host, 0));
		assertNull(Game.findOverlap(spirit, 29));
		// No unit finds itself: the spirit searching for type 0 gets null.
		assertNull(Game.findOverlap(spirit, 0));
		host.setPosition(80, 100);
		assertNull(Game.findOverlap(spirit, 1));
	}

	@Test
	public void findContactReadsTheOtherUnitsFrameBox() {
		// the host's idle frame has no frame box, so touching bodies are no contact; the
		// spirit's frame box is its body
		assertNull(Game.findContact(spirit, 1));
		assertNull(Game.findAnyContact(spirit));
		assertSame(spirit, Game.findContact(host, 0));
		spirit.setPosition(20, 100);
		shot.setPosition(56, 90);
		assertSame(shot, Game.findContact(host, 29));
		assertSame(shot, Game.findAnyContact(host));
		assertNull(Game.findContact(host, 0));
		assertNull(Game.findContact(shot, 1));
	}
}
