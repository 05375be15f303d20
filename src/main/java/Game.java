import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;

/**
 * The game canvas. It holds the units of the stage, runs one tick of the game at a time on its own
 * thread, draws the stage and turns keys into Stage.marks. Positions are 8.8 fixed point as in Unit.
 */
public class Game extends Canvas implements Runnable {
	static Vector units=new Vector();
	static Unit player;
	static Unit partner;
	static FrameData[] frameSets=new FrameData[31];
	// Input and behaviour run only while this is negative.
	static int storyState=-1;
	static byte[] pauseFlags=new byte[3];
	static String[] messages={
		null,
		null,
		"A host is near. Press # to take it over.",
		null,
		null,
		null,
		null,
		"The way ahead is open.",
		null,
		null,
		null,
		null,
		"A block bars the way.",
		"The lift will carry you. Wait on it.",
		"This way is closed.",
	};
	static int difficulty=1;
	static int rank=0;
	static int playerHealth=100;
	static int hostHealth=0;
	static int score=0;
	static int experience=0;
	static int regenTimer=0;
	static int eventTimer=0;
	static int attackLock=0;
	static int edgeTile=0;
	static int progress=0;
	static int[] unlockProgress={1,1,1,1,1,1,1,1};
	static int[] hintsShown=new int[2];
	static int actionCounter=0;
	// One past the Stage.timers slot whose [1] Actor reads before the lift's hint: slot 3, which
	// nothing raises (slot 1 is the lift's own wait, raised before the spirit sees it waiting).
	static int activeSlot=4;
	static int cursorFrame=0;

	// Indices by type-1: spearman, archer (arrow), rider (projectile), mage (magic), guard (shot),
	// bomber (bomb), healer (heal and spikes), shield.
	static int[] damageValues={5,4,6,5,4,8,2,3};
	// What a host under control loses, by difficulty-1 and then by the same index.
	static int[][] hostDamage={
		{6,5,7,6,5,8,3,4},
		{8,6,9,8,6,10,4,5},
		{10,8,11,10,8,12,5,6},
		{12,9,13,12,9,14,6,7},
		{14,11,15,14,11,16,7,8},
	};
	static int[] commanderDamage={2,3};
	static int[] rewardValues={10,10,15,15,10,15,10,20};
	// Width and height in pixels of each type 0..30.
	static byte[][] unitSizes={
		{12,14,14,24,14,14,16,16,16,32,12,6,8,10,12,8,16,16,16,16,32,24,16,16,16,12,16,8,8,6,12},
		{16,22,22,22,22,22,16,16,22,32,12,4,8,4,12,8,48,16,16,16,8,25,16,16,16,16,16,6,8,6,8},
	};
	// The animation a host is given when it is taken, and the idle one in which it can be let go.
	static int[] captureAnimations={2,3,4,5,8,4,8,6};
	static int[] releaseAnimations={0,0,0,0,0,0,0,0};
	// Target stage of exit n (overlay value -n) for leaving by the bottom, right, left and top edge.
	static int[][] exitTable={
		{-1,1,-1,-1},
		{-1,5,-1,-1},
		{-1,7,1,-1},
		{-1,17,5,-1},
		{-1,21,7,-1},
		{-1,-1,17,-1},
		{7,-1,-1,12},
		{-1,2,12,-1},
		{-1,15,2,-1},
		{-1,1,19,-1},
		{-1,19,20,-1},
	};
	// Odds in percent, by difficulty-1.
	static int[][] spearmanOdds={{40,50,60,70,80},{30,40,50,60,70},{20,30,40,50,60}};
	static int[][] archerOdds={{40,50,60,70,80},{50,40,30,20,10},{20,30,40,50,60}};
	static int[] riderOdds={40,50,60,70,80};
	static int[][] mageOdds={{30,40,50,60,70},{20,30,40,50,60}};
	static int[][] guardOdds={{30,40,50,60,70},{30,40,50,60,70},{20,30,40,50,60},{20,30,40,50,60}};
	static int[] bomberOdds={40,50,60,70,80};
	static int[][] healerOdds={{40,50,60,70,80},{50,40,30,20,10}};
	static int[] shieldOdds={30,40,50,60,70};

	static final int TICK_MILLIS=60;
	// Ticks after a hit during which a unit cannot be hit again.
	static final int HIT_WINDOW=16;
	static final int REGEN_TICKS=30;
	static final int RANK_EXPERIENCE=100;
	static final String[] imageNames={
		null,"/spirit.png","/weight.png","/pillar.png","/tiles.png","/chest.png",null,"/flash.png",
		"/spearman.png","/archer.png","/rider.png","/gongjian.png","/guard.png","/bianfu.png",
		"/healer.png","/shield.png","/commander.png","/item.png","/minion.png","/lift.png",
		"/remains.png","/decor.png",
	};

	static Actor spirit;
	static String message;
	static int messageColour;
	static int messageMargin;
	static Random random=new Random();

	public Game() {
		try {
			DataInputStream in=new DataInputStream(Game.class.getResourceAsStream("/frames.bin"));
			for(int i=0;i<frameSets.length;i++) {
				frameSets[i]=new FrameData();
				frameSets[i].load(in);
				frameSets[i].remapSequence();
			}
			in.close();
		} catch(Exception e) {
			throw new RuntimeException("frame sets: "+e);
		}
		for(int i=0;i<imageNames.length;i++) {
			if(imageNames[i]!=null) {
				Stage.loadImage((byte) i, imageNames[i]);
			}
		}
		Stage.background=Image.createImage(208, 176);
		Stage.offscreen=Stage.background.getGraphics();
		units=new Vector();
		spirit=new Actor(0);
		player=spirit;
		playerHealth=100;
		loadStage(0);
	}

	public void run() {
		while(true) {
			long begin=System.currentTimeMillis();
			tick();
			repaint();
			serviceRepaints();
			long wait=TICK_MILLIS-(System.currentTimeMillis()-begin);
			try {
				Thread.sleep(wait>0?wait:1);
			} catch(InterruptedException e) {
			}
		}
	}

	/**
	 * One step of the game: every unit's update, the hits between the units, the player's edges,
	 * then the counters and the marks.
	 */
	synchronized void tick() {
		// The message box waits for the key that closes it.
		if(message!=null) {
			return;
		}
		if(Unit.actionLock!=-1) {
			takeExit();
			return;
		}
		Unit[] list=snapshot();
		for(int i=0;i<list.length;i++) {
			// A unit removed by another one earlier in this tick does not act any more.
			if(units.contains(list[i])) {
				list[i].update();
			}
		}
		list=snapshot();
		for(int i=0;i<list.length;i++) {
			if(list[i].type>=1&&list[i].type<=8&&list[i]!=player&&units.contains(list[i])) {
				list[i].combat();
			}
		}
		player.checkAttacks();
		player.handleEdges();

		list=snapshot();
		for(int i=0;i<list.length;i++) {
			if(list[i].attackState>=0) {
				list[i].attackState++;
				if(list[i].attackState>HIT_WINDOW) {
					list[i].attackState=-1;
				}
			}
		}
		for(int k=0;k<Stage.timers.length;k++) {
			if(Stage.timers[k][0]>=1&&Stage.timers[k][0]<=75) {
				Stage.timers[k][0]++;
			}
		}
		if(eventTimer>0) {
			eventTimer--;
		}
		rank=experience/RANK_EXPERIENCE;
		regenTimer++;
		if(regenTimer>=REGEN_TICKS) {
			regenTimer=0;
			if(playerHealth<100+rank*20) {
				playerHealth++;
			}
		}
		if(playerHealth<=0) {
			player=spirit;
			loadStage(Stage.number);
			playerHealth=100+rank*20;
		}

		for(int m=0;m<Stage.marks.length;m++) {
			if(Stage.seenMarks[m]!=0) {
				if(Stage.marks[m]<100) {
					Stage.marks[m]++;
				}
				// 2 is a press that was let go before this tick saw it: it counts once.
				if(Stage.seenMarks[m]==2) {
					Stage.seenMarks[m]=0;
				}
			} else {
				Stage.marks[m]=0;
			}
		}
		if(Stage.marks[5]==0) {
			attackLock=0;
		}
	}

	private static Unit[] snapshot() {
		Unit[] list=new Unit[units.size()];
		units.copyInto(list);
		return list;
	}

	protected synchronized void paint(Graphics g) {
		Stage.canvas=g;
		Stage.repaintViewport(-Stage.scrollX, -16);
		Stage.drawCells(16);
		for(int i=0;i<units.size();i++) {
			((Unit) units.elementAt(i)).draw(-Stage.scrollX, 0);
		}
		Stage.drawOverlay(16);
		if(Actor.selectedIndex>=0&&Actor.hitIndex<units.size()) {
			Unit target=(Unit) units.elementAt(Actor.hitIndex);
			int x=(target.posX>>8)+Stage.scrollX-4;
			int y=(target.posY>>8)+target.hitBox[1]-6;
			Stage.drawCursor(x, y, x+4, y-10);
		}

		Font font=Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
		g.setFont(font);
		g.setClip(0, 0, getWidth(), getHeight());
		g.setColor(0);
		g.fillRect(0, 0, 176, 16);
		// a screen taller than the game's 176 pixels stays black below it
		g.fillRect(0, 176, getWidth(), getHeight()-176);
		g.setColor(Stage.palette[2]);
		g.drawString("HP "+playerHealth, 2, 2, Graphics.TOP|Graphics.LEFT);
		if(player.type>=1&&player.type<=8) {
			g.drawString("HOST "+hostHealth, 60, 2, Graphics.TOP|Graphics.LEFT);
		}
		g.drawString("SCORE "+score, 174, 2, Graphics.TOP|Graphics.RIGHT);

		if(message!=null) {
			int width=176-2*messageMargin;
			Vector lines=wrap(message, font, width-2*messageMargin);
			int height=lines.size()*font.getHeight()+2*messageMargin;
			int top=176-messageMargin-height;
			g.setColor(0);
			g.fillRect(messageMargin, top, width, height);
			g.setColor(Stage.palette[messageColour]);
			g.drawRect(messageMargin, top, width-1, height-1);
			for(int i=0;i<lines.size();i++) {
				g.drawString((String) lines.elementAt(i), 2*messageMargin, top+messageMargin+i*font.getHeight(), Graphics.TOP|Graphics.LEFT);
			}
		}
	}

	private static Vector wrap(String text, Font font, int width) {
		Vector lines=new Vector();
		String line="";
		int from=0;
		while(from<text.length()) {
			int to=text.indexOf(' ', from);
			if(to<0) {
				to=text.length();
			}
			String word=text.substring(from, to);
			if(line.length()>0&&font.stringWidth(line+" "+word)>width) {
				lines.addElement(line);
				line=word;
			} else {
				line=line.length()>0?line+" "+word:word;
			}
			from=to+1;
		}
		lines.addElement(line);
		return lines;
	}

	protected void keyPressed(int keyCode) {
		// A key first closes the message box, or ends a story step that waits with none.
		if(message!=null||storyState>=0) {
			message=null;
			storyState=-1;
			pauseFlags[0]=pauseFlags[1]=pauseFlags[2]=0;
			// keys held while the box showed do not act on after it
			Stage.clearMarks();
			return;
		}
		int m=markOf(keyCode);
		if(m>=0) {
			Stage.seenMarks[m]=1;
		}
	}

	protected void keyReleased(int keyCode) {
		int m=markOf(keyCode);
		if(m>=0&&Stage.seenMarks[m]==1) {
			Stage.seenMarks[m]=(byte) (Stage.marks[m]==0?2:0);
		}
	}

	/**
	 * Digits are marks 0..9, * is 10 and # is 11; the game actions up, left, fire, right and down
	 * are the marks of the keys 2, 4, 5, 6 and 8 that stand for them on a phone.
	 */
	int markOf(int keyCode) {
		if(keyCode>=KEY_NUM0&&keyCode<=KEY_NUM9) {
			return keyCode-KEY_NUM0;
		}
		if(keyCode==KEY_STAR) {
			return 10;
		}
		if(keyCode==KEY_POUND) {
			return 11;
		}
		int action;
		try {
			action=getGameAction(keyCode);
		} catch(IllegalArgumentException e) {
			return -1;
		}
		switch(action) {
			case UP:
				return 2;
			case LEFT:
				return 4;
			case FIRE:
				return 5;
			case RIGHT:
				return 6;
			case DOWN:
				return 8;
		}
		return -1;
	}

	/**
	 * Reads stage n from its text resource and places its units; the spirit, and the host it
	 * controls, stay.
	 */
	static void loadStage(int n) {
		try {
			InputStream in=Game.class.getResourceAsStream("/stage"+n+".txt");
			Stage.number=(byte) n;
			Stage.columns=(byte) readInt(in);
			Stage.tiles=readGrid(in);
			Stage.cells=readGrid(in);
			Stage.overlay=readGrid(in);
			units=new Vector();
			units.addElement(spirit);
			if(player!=spirit) {
				units.addElement(player);
			}
			int count=readInt(in);
			for(int i=0;i<count;i++) {
				Unit unit=new Unit(readInt(in));
				unit.init(readInt(in), readInt(in), readInt(in), readInt(in));
				unit.index=(byte) readInt(in);
				unit.flip(readInt(in)==1);
				unit.hitPoints=readInt(in);
				unit.setAnimation(readInt(in), true);
				// What the stage records as gone stays gone: an opened chest (its index is its
				// Stage.keys entry) and a broken wall (its index is its Stage.slots entry). The
				// host that the player is, brought back home, is not placed a second time.
				if(unit.type==18&&Stage.keys[unit.index]==2||unit.type==16&&Stage.slots[unit.index]==1
						||unit.type==player.type&&unit.index==player.index&&unit.startX==player.startX&&unit.startY==player.startY) {
					continue;
				}
				units.addElement(unit);
				if(unit.type==0) {
					partner=unit;
				}
			}
			count=readInt(in);
			for(int i=0;i<count;i++) {
				int[] line=Stage.lines[readInt(in)];
				for(int j=0;j<line.length;j++) {
					line[j]=readInt(in);
				}
			}
			count=readInt(in);
			for(int i=0;i<count;i++) {
				int[] box=Stage.boxes[readInt(in)];
				for(int j=0;j<box.length;j++) {
					box[j]=readInt(in);
				}
			}
			storyState=readInt(in);
			if(player==spirit) {
				spirit.setPosition(readInt(in), readInt(in));
				spirit.setAnimation(0, true);
			}
			in.close();
		} catch(IOException e) {
			throw new RuntimeException("stage "+n+": "+e);
		}
		// the commander's stage starts again at its first level, and stage 12 with its levers up
		Stage.limits=new int[] {-1,115,-1,-1};
		Stage.level=1;
		Stage.minionTimer=-1;
		Stage.minionsShot=new boolean[3];
		Stage.scrollX=0;
		Stage.firstFrame=true;
		Stage.clearMarks();
		Unit.actionLock=-1;
		Actor.selectedIndex=-1;
		message=null;
	}

	/**
	 * Leaves the stage by the exit that Unit.handleEdges found (edgeTile -n, exit n): the player,
	 * with the spirit, enters the target stage at the opposite edge.
	 */
	static void takeExit() {
		int edge=Unit.actionLock;
		int x=player.posX>>8;
		int y=player.posY>>8;
		loadStage(exitTable[-edgeTile-1][edge]);
		switch(edge) {
			case 0:
				y=20-player.hitBox[1];
				break;
			case 1:
				x=player.width/2+4;
				break;
			case 2:
				x=Stage.columns*16-player.width/2-4;
				break;
			case 3:
				y=160;
				break;
		}
		x=Math.min(x, Stage.columns*16-1);
		player.setPosition(x, y);
		if(Stage.columns>=16) {
			Stage.scrollX=Math.max(176-Stage.columns*16, Math.min(0, 88-x));
		}
	}

	private static byte[][] readGrid(InputStream in) throws IOException {
		byte[][] grid=new byte[Stage.rows][Stage.columns];
		for(int y=0;y<Stage.rows;y++) {
			for(int x=0;x<Stage.columns;x++) {
				grid[y][x]=(byte) readInt(in);
			}
		}
		return grid;
	}

	/**
	 * The next whole number in a stage file. Words between numbers are labels, and # starts a
	 * comment that runs to the end of its line.
	 */
	private static int readInt(InputStream in) throws IOException {
		int c=in.read();
		while(c!='-'&&(c<'0'||c>'9')) {
			if(c=='#') {
				while(c!='\n'&&c!=-1) {
					c=in.read();
				}
			}
			if(c==-1) {
				throw new IOException("file ends early");
			}
			c=in.read();
		}
		boolean negative=c=='-';
		if(negative) {
			c=in.read();
		}
		int value=0;
		while(c>='0'&&c<='9') {
			value=value*10+c-'0';
			c=in.read();
		}
		return negative?-value:value;
	}

	/**
	 * The first other unit of type t whose body box meets u's body box.
	 */
	static Unit findOverlap(Unit u, int t) {
		for(int i=0;i<units.size();i++) {
			Unit v=(Unit) units.elementAt(i);
			if(v!=u&&v.type==t&&u.hitBy(v)) {
				return v;
			}
		}
		return null;
	}

	/**
	 * The first other unit of type t whose frame box (its hit or attack box) meets u's body box.
	 */
	static Unit findContact(Unit u, int t) {
		for(int i=0;i<units.size();i++) {
			Unit v=(Unit) units.elementAt(i);
			if(v!=u&&v.type==t&&u.collidesWith(v)) {
				return v;
			}
		}
		return null;
	}

	static Unit findAnyContact(Unit u) {
		for(int i=0;i<units.size();i++) {
			Unit v=(Unit) units.elementAt(i);
			if(v!=u&&u.collidesWith(v)) {
				return v;
			}
		}
		return null;
	}

	static void removeUnit(Unit u) {
		units.removeElement(u);
	}

	static int randomInt(int n) {
		return random.nextInt(n);
	}

	/**
	 * Where segment (x1,y1)-(x2,y2) crosses segment (x3,y3)-(x4,y4), ends included, or {-1,-1}
	 * when they do not cross or are parallel.
	 */
	static int[] intersect(int x1, int y1, int x2, int y2, int x3, int y3, int x4, int y4) {
		int d=(x2-x1)*(y4-y3)-(y2-y1)*(x4-x3);
		int t=(x3-x1)*(y4-y3)-(y3-y1)*(x4-x3);
		int u=(x3-x1)*(y2-y1)-(y3-y1)*(x2-x1);
		if(d<0) {
			d=-d;
			t=-t;
			u=-u;
		}
		if(d==0||t<0||t>d||u<0||u>d) {
			return new int[] {-1,-1};
		}
		return new int[] {x1+(x2-x1)*t/d, y1+(y2-y1)*t/d};
	}

	private static Unit spawn(int type, int x, int y, boolean flip, int animation, int index) {
		Unit unit=new Unit(type);
		unit.setPosition(x, y);
		unit.flip(flip);
		unit.setAnimation(animation, true);
		unit.index=(byte) index;
		units.addElement(unit);
		return unit;
	}

	static void spawnArrow(int x, int y, int a, boolean f, int i) {
		spawn(13, x, y, f, a, i);
	}

	static void spawnShot(int i, int x, int y, boolean f) {
		spawn(11, x, y, f, 0, i);
	}

	static void spawnMagic(int i, int x, int y, boolean f) {
		spawn(15, x, y, f, 0, i);
	}

	static void spawnBomb(int x, int y, boolean f, int a) {
		spawn(12, x, y, f, a, 0);
	}

	static void spawnProjectile(int x, int y, boolean f, int i) {
		spawn(27, x, y, f, 0, i);
	}

	static void spawnMinion(int x, int y, int a, int i) {
		spawn(28, x, y, false, a, i);
	}

	static void spawnBurst(int x, int y) {
		spawn(14, x, y, false, 0, 0);
	}

	static void spawnEffect(int x, int y, int a) {
		spawn(10, x, y, false, a, 0);
	}

	static void triggerEvent(int e) {
		spawn(19, player.posX>>8, player.posY>>8, false, 0, e);
	}

	/**
	 * The stage's goal is reached.
	 */
	static void completeStage() {
		progress++;
	}

	static void playSound(int i) {
		try {
			Manager.playTone(72+i*5, 60, 80);
		} catch(Exception e) {
			// no sound on this device
		}
	}

	static void showMessage(String text, int colour, int margin) {
		message=text;
		messageColour=colour;
		messageMargin=margin;
	}
}
