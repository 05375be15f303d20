import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.Test;

/**
 * The game as it starts: stage 0 with the spirit, driven through Game's own tick and paint.
 */
public class GameTest {
	static boolean deviceUp;
	Game game;
	Image screen=null;

	/**
	 * Brings MicroEmulator's device up without a window, once, and starts a new game.
	 */
	static Game newGame() {
		if(!deviceUp) {
			org.microemu.app.Headless.main(new String[] {"--rms","memory"});
			deviceUp=true;
		}
		return new Game();
	}

	@Before
	public void start() {
		game=newGame();
		screen=Image.createImage(176, 176);
	}

	void step(int ticks) {
		for(int i=0;i<ticks;i++) {
			game.tick();
			game.paint(screen.getGraphics());
		}
	}

	void hold(int action, int ticks) {
		game.keyPressed(game.getKeyCode(action));
		step(ticks);
		game.keyReleased(game.getKeyCode(action));
		step(1);
	}

	int pixel(int x, int y) {
		int[] rgb=new int[1];
		screen.getRGB(rgb, 0, 1, x, y, 1, 1);
		return rgb[0]&0xffffff;
	}

	@Test
	public void startsInStageZeroWithTheSpirit() {
		assertEquals(0, Stage.mode);
		assertTrue(Game.player instanceof Actor);
		assertEquals(40, Game.player.posX>>8);
		assertEquals(144, Game.player.posY>>8);
		for(int t=0;t<Game.frameSets.length;t++) {
			assertNotNull(new Unit(t).mapData);
		}
		step(1);
		int sky=pixel(100, 60);
		assertEquals(0x8b5a2b, pixel(100, 150));
		assertTrue(pixel(40, 136)!=sky);
		assertTrue(pixel(60, 136)==sky);
	}

	@Test
	public void theSpiritWalksFliesAndShoots() {
		Unit spirit=Game.player;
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
		hold(Canvas.DOWN, 40);
		assertEquals(y, spirit.posY);

		game.keyPressed(game.getKeyCode(Canvas.FIRE));
		game.keyReleased(game.getKeyCode(Canvas.FIRE));
		Unit shot=null;
		for(int i=0;i<10&&shot==null;i++) {
			step(1);
			if(Game.units.lastElement()!=spirit) {
				shot=(Unit) Game.units.lastElement();
			}
		}
		assertEquals(29, shot.type);
		assertTrue(shot.posX<spirit.posX);
		int shotX=shot.posX;
		step(4);
		assertTrue(shot.posX<shotX-(8<<8));
		step(30);
		assertFalse(Game.units.contains(shot));
	}
}
