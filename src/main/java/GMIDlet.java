import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class GMIDlet extends MIDlet	{
	public static GMIDlet instance;
	public static Game gameCanvas = null;
	public static Display display;

	public GMIDlet() {
		instance = this;
		gameCanvas = new Game();
		display = Display.getDisplay(this);

		// The game thread starts before the canvas is displayed, so Game runs as soon as the
		// MIDlet is constructed.
		Thread gameThread = new Thread(gameCanvas);
		gameThread.start();

		display.getCurrent();
		display.setCurrent(gameCanvas);
		gameCanvas.setFullScreenMode(true);
	}

	public void startApp() {}
	public void pauseApp() {}

	public void destroyApp(boolean unconditional) {
		notifyDestroyed();
	}
}
