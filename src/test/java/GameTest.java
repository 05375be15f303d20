/*
 * Tests the fresh game: stage 0 with the spirit (an Actor) at (40,144), a frame set for every unit
 * type, the first painted screen, frame loading from a slow stream, viewport repainting, and the
 * spirit's walk, flight and shot driven through the key handlers.
 */
import static org.junit.Assert.*;

import java.io.DataInputStream;
import java.io.FilterInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Canvas;

import org.junit.Before;
import org.junit.Test;

/**
 * The game as it starts: stage 0 with the spirit.
 */
public class GameTest extends Driver {
	@Before
	public void start() {
		newGame();
	}

	@Test
	public void startsInStageZeroWithTheSpirit() {
		assertEquals(0, Stage.number);
		assertTrue(Game.player instanceof Actor);
		assertEquals(40, Game.player.posX>>8);
		assertEquals(144, Game.player.posY>>8);
		for(int t=0;t<Game.frameSets.length;t++) {
			assertNotNull(new Unit(t).frameSet);
		}
		step(1);
		int sky=pixel(100, 60);
		assertEquals(0x8b5a2b, pixel(100, 150));
		assertTrue(pixel(40, 136)!=sky);
		assertTrue(pixel(60, 136)==sky);
	}

	@Test
	public void frameSetsReadFromAStreamThatGivesOneByteAtATimeAreTheSame() throws Exception {
		// Each read call is capped at one byte, so FrameData.load must loop over partial reads to
		// match the loaded sets.
		DataInputStream in=new DataInputStream(new FilterInputStream(Game.class.getResourceAsStream("/frames.bin")) {
			public int read(byte[] b, int off, int len) throws IOException {
				return super.read(b, off, Math.min(len, 1));
			}
		});
		// frames.bin holds the sets one after another in type order, so they are read back in that
		// same order.
		for(int t=0;t<Game.frameSets.length;t++) {
			FrameData set=new FrameData();
			set.load(in);
			assertArrayEquals(Game.frameSets[t].frameCommands, set.frameCommands);
			assertArrayEquals(Game.frameSets[t].frameOffsets, set.frameOffsets);
			assertArrayEquals(Game.frameSets[t].pointCoords, set.pointCoords);
			assertArrayEquals(Game.frameSets[t].pointExtras, set.pointExtras);
		}
	}

	@Test
	public void aViewScrolledDownByARowPaintsTheRowItUncovers() {
		Stage.canvas=screen.getGraphics();
		// These calls draw into Stage.canvas, which is set to the test screen so pixel can read
		// what they paint.
		Stage.repaintViewport(0, -32);
		Stage.repaintViewport(0, -16);
		// row 9, the ground, at the bottom of the screen
		assertEquals(0x8b5a2b, pixel(100, 168));
	}

	@Test
	public void theSpiritWalksFliesAndShoots() {
		Unit spirit=Game.player;
		Game.storyState=-1;
		Game.units.removeElement(first(18));
		hold(Canvas.RIGHT, 8);
		assertFalse(spirit.flags[0]);
		assertTrue((spirit.posX>>8)>50);
		int x=spirit.posX;
		step(3);
		assertEquals(x, spirit.posX);

		hold(Canvas.LEFT, 2);
		assertTrue(spirit.flags[0]);
		assertTrue(spirit.posX<x);

		int y=spirit.posY;
		hold(Canvas.UP, 10);
		assertTrue(spirit.posY<y-(16<<8));
		// After 40 ticks holding DOWN, the spirit ends exactly at its starting y, where the ground
		// stops it.
		hold(Canvas.DOWN, 40);
		assertEquals(y, spirit.posY);

		// Holding FIRE for zero ticks presses the key and releases it on the next step. The spirit
		// faces left, so the shot appears left of it, moves on, and is gone after 30 ticks.
		hold(Canvas.FIRE, 0);
		Unit shot=null;
		for(int i=0;i<10&&shot==null;i++) {
			step(1);
			shot=first(29);
		}
		assertTrue(shot.posX<spirit.posX);
		int shotX=shot.posX;
		step(4);
		assertTrue(shot.posX<shotX-(8<<8));
		step(30);
		assertFalse(Game.units.contains(shot));
	}
}
