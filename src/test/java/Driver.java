import java.util.Random;

import javax.microedition.lcdui.Image;

/**
 * Drives the game as the MIDlet does, but deterministically: the game's own tick and paint, and
 * its key handlers, on a device that MicroEmulator brings up without a window.
 */
class Driver {
	static boolean deviceUp;
	static Game game;
	static Image screen;

	static Game newGame() {
		if(!deviceUp) {
			org.microemu.app.Headless.main(new String[] {"--rms","memory"});
			deviceUp=true;
		}
		game=new Game();
		screen=Image.createImage(176, 176);
		Game.random=new Random();
		return game;
	}

	/** Adds a host of this type, idle at x,y, and makes it the player, as Actor does on taking one. */
	static Unit playAs(int type, int x, int y) {
		Unit host=new Unit(type);
		host.setPosition(x, y);
		host.setAnimation(0, true);
		Game.units.addElement(host);
		Game.player=host;
		Game.hostHealth=100;
		Game.spirit.setAnimation(7, true);
		return host;
	}

	/** Every draw a host makes comes out 0, so that each of its odds holds. */
	static void oddsAlwaysHold() {
		Game.random=new Random() {
			public int nextInt(int n) {
				return 0;
			}
		};
	}

	static void step(int ticks) {
		for(int i=0;i<ticks;i++) {
			game.tick();
			game.paint(screen.getGraphics());
		}
	}

	/** Holds the key of a game action down for some ticks, then lets it go. */
	static void hold(int action, int ticks) {
		press(game.getKeyCode(action), ticks);
	}

	static void press(int keyCode, int ticks) {
		game.keyPressed(keyCode);
		step(ticks);
		game.keyReleased(keyCode);
		step(1);
	}

	/** Loads a stage and keeps, beside the spirit, only its units of the given types. */
	static void stageWith(int stage, int[] types) {
		Game.loadStage(stage);
		for(int i=Game.units.size()-1;i>0;i--) {
			Unit unit=(Unit) Game.units.elementAt(i);
			boolean kept=false;
			for(int j=0;j<types.length;j++) {
				kept|=unit.type==types[j];
			}
			if(!kept) {
				Game.units.removeElementAt(i);
			}
		}
	}

	static Unit first(int type) {
		for(int i=0;i<Game.units.size();i++) {
			Unit unit=(Unit) Game.units.elementAt(i);
			if(unit.type==type) {
				return unit;
			}
		}
		return null;
	}

	static int pixel(int x, int y) {
		int[] rgb=new int[1];
		screen.getRGB(rgb, 0, 1, x, y, 1, 1);
		return rgb[0]&0xffffff;
	}
}
