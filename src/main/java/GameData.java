import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDletStateChangeException;

/**
 * The full-screen game canvas. It loads the text, sounds and images, runs the tick loop, and joins
 * the menu screens, the demo race behind them and the race that RaceRenderer draws.
 */
public final class GameData extends Canvas implements Runnable
{
	public static final int STATE_SPLASH = 0;
	public static final int STATE_INTRO = 1;
	public static final int STATE_MENU = 2;
	public static final int STATE_OPTIONS = 3;
	public static final int STATE_PITSTOP = 4;
	public static final int STATE_RACE = 5;

	public static final int SOFT_LEFT = -6;
	public static final int SOFT_RIGHT = -7;
	// One tick is 80 ms, handed to Racer as 8 hundredths of a second.
	private static final int TICK_MS = 80;
	private static final int ELAPSED = 8;
	private static final int LAPS = 3;

	public static int state = STATE_SPLASH;

	public static Image[] images;
	public static Image[] hudImages;
	public static Image[] menuImages;
	public static Image[] cursors;
	public static Image[] stageImages;
	public static Image[] optionImages;
	public static Image[] tiles;
	public static Image[] panelImages;
	public static Image[] dashImages;
	public static Image[] carImages;
	public static Image[] hillImages;
	public static Image[] trackImages;
	public static Image skyImage;
	// The arrow animation frame 0..5, read under three names.
	public static int imageOffset;
	public static int cursorFrame;
	public static int stageOffset;

	// Per track: segment types (0 plain, 1/2 sign left, -1/-2 sign right, 3 pit lane on the right,
	// -3 wide on the left), curves in degrees per row, theme and map points.
	public static int[][] segmentTypes = {
		{0, 0, 3, 3, 0, 1, 0, 0, 0, -1, 0, 0, 2, 0, 0, -2, 0, 0, 1, 0},
		{0, 0, 3, 3, 0, 0, 1, 0, 0, 0, 0, -1, 0, 0, 0, 2, 0, 0, 0, -2, 0, 0},
		{0, 0, 3, 3, 0, -1, 0, 0, 0, 1, 0, 0, 0, 0, -2, 0, 0, 0, 2, 0, 0, 0, 0, 0}
	};
	public static int[][] trackCurves = {
		{0, 0, 0, 0, 0, 0, 2, 3, 2, 0, -2, -2, 0, 3, 3, 0, 2, 3, 0, 0},
		{0, 0, 0, 0, 0, 0, 0, 3, 3, 1, 0, 0, -2, -1, 0, 0, 3, 3, 2, 0, 2, 0},
		{0, 0, 0, 0, 0, 0, -2, -3, 0, 0, 3, 3, 3, 0, 0, 3, 3, 2, 0, 3, 0, 0, 0, 0}
	};
	private static final int[] TRACK_THEMES = {2, 1, 0};
	public static int[][] trackX;
	public static int[][] trackY;
	public static int themeIndex = 2;
	public static int currentTrack;
	public static int segmentCount;

	// The demo race behind the menus drives the first track.
	public static int[] demoCurves = trackCurves[0];
	public static int[] demoSegmentTypes = segmentTypes[0];
	public static int demoSegmentCount = demoCurves.length;

	public static int playerIndex = 1;
	public static int countdown;
	public static boolean flash;
	public static int level = 1;
	public static boolean showHud;
	public static int wheelPhase;
	public static int needleOffset;
	public static int markerPad;
	public static int hillFarX;
	public static int hillNearX;
	public static int treeX;
	public static int flagX;
	public static int hillFarX2;
	public static int hillNearX2;

	public static int[] difficulty = new int[1];
	public static boolean carUnlocked;
	public static boolean trackUnlocked;
	public static String enteredCode = "";
	public static int highlightIndex;
	public static boolean highlightAll;

	public PitstopMIDlet midlet;
	public volatile boolean running;
	public Racer[] racers = new Racer[10];
	public Racer[] demoRacers = new Racer[10];
	public MenuScreen menu;
	public MenuScreen mainMenu;
	public MenuScreen optionsMenu;
	private int ticks;
	// Keys held in the race: steering and braking are applied on every tick.
	private boolean leftHeld;
	private boolean rightHeld;
	private boolean downHeld;
	// racers[0]'s place when it stopped racing, 0 while it races.
	private int finishPlace;

	public GameData(PitstopMIDlet midlet)
	{
		this.midlet = midlet;
		setFullScreenMode(true);
	}

	public final void init()
	{
		SpriteFont.loadResources(midlet, "en", true);
		SpriteFont.wrapText(24, 240 - 2 * 12, 1);
		SpriteFont.wrapText(26, 240 - 2 * 12, 1);
		SpriteFont.wrapText(28, 240 - 2 * 12, 1);
		MidiPlayer.init(midlet);

		images = loadImages("i", 19);
		hudImages = images;
		menuImages = cursors = stageImages = optionImages = loadImages("a", 17);
		tiles = loadImages("t", 18);
		panelImages = loadImages("p", 22);
		dashImages = loadImages("d", 20);
		carImages = loadImages("c", 80);
		hillImages = loadImages("h", 6);
		skyImage = loadImages("sky", 1)[0];
		trackImages = loadImages("map", segmentTypes.length);
		trackX = new int[segmentTypes.length][];
		trackY = new int[segmentTypes.length][];
		for (int t = 0; t < segmentTypes.length; t++)
		{
			buildMap(t);
		}

		RaceRenderer.setGameState(this);
		midlet.loadPitstop();
		startDemo();
		show(new MenuScreen(3, this), STATE_SPLASH);

		running = true;
		new Thread(this).start();
	}

	private static Image[] loadImages(String prefix, int count)
	{
		Image[] loaded = new Image[count];
		for (int i = 0; i < count; i++)
		{
			try
			{
				// Indices that no screen draws have no file and stay null.
				loaded[i] = Image.createImage("/" + prefix + i + ".png");
			}
			catch (IOException e)
			{
			}
		}
		return loaded;
	}

	/**
	 * One map point per segment: the heading turns by the segment's curve over its 25 rows, and the
	 * outline is scaled into the map panel with a 3 pixel margin.
	 */
	private static void buildMap(int t)
	{
		int count = trackCurves[t].length;
		trackX[t] = new int[count];
		trackY[t] = new int[count];
		int heading = 0;
		int x = 0;
		int y = 0;
		int minX = 0;
		int minY = 0;
		int maxX = 0;
		int maxY = 0;
		for (int i = 0; i < count; i++)
		{
			trackX[t][i] = x;
			trackY[t][i] = y;
			minX = Math.min(minX, x);
			minY = Math.min(minY, y);
			maxX = Math.max(maxX, x);
			maxY = Math.max(maxY, y);
			heading += trackCurves[t][i] * 25;
			x += SineTable.cos(2 * heading);
			y += SineTable.sin(2 * heading);
		}
		// Pixels per million units: a segment moves up to 10000 units, so the outline spans far more than the panel.
		int scale = Math.min((panelImages[17].getWidth() - 6) * 1000000 / Math.max(1, maxX - minX), (panelImages[17].getHeight() - 6) * 1000000 / Math.max(1, maxY - minY));
		for (int i = 0; i < count; i++)
		{
			trackX[t][i] = 3 + (trackX[t][i] - minX) * scale / 1000000;
			trackY[t][i] = 3 + (trackY[t][i] - minY) * scale / 1000000;
		}
	}

	public void run()
	{
		while (running)
		{
			long start = System.currentTimeMillis();
			tick();
			repaint();
			long wait = TICK_MS - (System.currentTimeMillis() - start);
			try
			{
				Thread.sleep(wait > 0 ? wait : 1);
			}
			catch (InterruptedException e)
			{
			}
		}
	}

	public final synchronized void tick()
	{
		ticks++;
		if (ticks % 3 == 0)
		{
			flash = !flash;
		}
		imageOffset = cursorFrame = stageOffset = ticks % 6;
		highlightAll = flash;
		markerPad = flash ? 2 : 0;
		if (state != STATE_RACE)
		{
			if (demoRacers[0].finishTicks >= 36)
			{
				startDemo();
			}
			drive(demoRacers, demoCurves, demoSegmentTypes, demoSegmentCount);
			scrollScenery(demoRacers[0], demoRacers[0], demoCurves);
		}
		else if (menu == null)
		{
			raceTick();
		}
	}

	protected void paint(Graphics g)
	{
		MenuScreen screen = menu;
		if (screen != null)
		{
			screen.paint(g);
		}
		else if (state == STATE_RACE)
		{
			RaceRenderer.drawFrame(g);
		}
	}

	// ------------------------------------------------------------------ racing

	/** Five lanes 3500 apart, more than the 3200 at which cars side by side touch. */
	private static int lane(int index)
	{
		return (index % 5 - 2) * 3500;
	}

	/** Two cars a row, four subsegments between rows, all in the segment before the line. */
	private static Racer newRacer(int index, int slot, int count, int top, boolean ai)
	{
		return new Racer(lane(index), 0, 0, count - 1, 22 - (slot / 2) * 4, 0, 0, top, 90, top + 1500, 120, count, LAPS, ai);
	}

	/** The demo's camera car starts at the back and is the fastest, so it drives through the field. */
	private void startDemo()
	{
		for (int i = 0; i < 10; i++)
		{
			demoRacers[i] = newRacer(i, 9 - i, demoSegmentCount, 5000 - i * 40, true);
			demoRacers[i].state = 1;
		}
	}

	/** Ten racers on the grid, the player at the back; they wait in state 0 for the countdown. */
	private void startRace(int track)
	{
		currentTrack = track;
		segmentCount = segmentTypes[track].length;
		themeIndex = TRACK_THEMES[track];
		racers[0] = newRacer(0, 9, segmentCount, carUnlocked ? 5600 : 5200, false);
		for (int i = 1; i < 10; i++)
		{
			racers[i] = newRacer(i, i - 1, segmentCount, 4600 + 400 * difficulty[0] - i * 30, true);
		}
		playerIndex = 1;
		countdown = 0;
		finishPlace = 0;
		leftHeld = rightHeld = downHeld = false;
		show(null, STATE_RACE);
		MidiPlayer.playEffect(3);
	}

	private void raceTick()
	{
		Racer me = racers[0];
		countdown++;
		if (countdown == 12)
		{
			MidiPlayer.playEffect(3);
		}
		else if (countdown == 36)
		{
			for (int i = 0; i < 10; i++)
			{
				racers[i].state = 1;
			}
			MidiPlayer.playMusic(0);
		}
		int lap = me.lap;
		int lastState = me.state;
		boolean spun = me.spinning;
		drive(racers, trackCurves[currentTrack], segmentTypes[currentTrack], segmentCount);
		if (me.spinning && !spun)
		{
			MidiPlayer.playEffect(5);
		}
		else if (me.state == 2 && lastState != 2)
		{
			MidiPlayer.playEffect(6);
		}
		else if (me.lap > lap && lap >= 0 && me.lap < LAPS)
		{
			MidiPlayer.playEffect(7);
		}
		if (me.state == 3 && finishPlace == 0)
		{
			finishPlace = me.lap >= me.totalLaps ? place(racers) : 10;
		}

		// The pit dashboard: the item in service, and its fill as the needle.
		wheelPhase = me.pitStage;
		if (me.pitStage == 0)
		{
			needleOffset = 200 * me.gauges[0] / 24000 - 100;
		}
		else if (me.pitStage < 5)
		{
			needleOffset = 200 * me.gauges[me.pitStage] / 20000 - 100;
		}
		else
		{
			needleOffset = 100;
		}
		scrollScenery(me, racers[playerIndex], trackCurves[currentTrack]);

		if (me.finishTicks >= 36)
		{
			finishRace();
		}
	}

	/**
	 * One step of every racer by its state, then every pair collides: 1 drives, 2 is serviced in the
	 * pit, 3 rolls on until it freezes, 0 waits for the countdown.
	 */
	private void drive(Racer[] field, int[] curves, int[] types, int count)
	{
		for (int i = 0; i < field.length; i++)
		{
			Racer car = field[i];
			if (car.state == 1)
			{
				car.advance();
				if (car.isAi)
				{
					steerAi(car, i, types[car.segment]);
				}
				else
				{
					if (downHeld)
					{
						car.brake();
					}
					if (leftHeld)
					{
						car.steerLeft();
					}
					else if (rightHeld)
					{
						car.steerRight();
					}
				}
			}
			if (car.state == 1 || car.state == 3)
			{
				car.step(ELAPSED, curves[car.segment], types[car.segment]);
				car.handleRoadEdge(types[car.segment]);
			}
			else if (car.state == 2)
			{
				car.updateGauges(ELAPSED);
			}
		}
		for (int i = 0; i < field.length; i++)
		{
			for (int j = i + 1; j < field.length; j++)
			{
				field[i].collide(field[j], count);
			}
		}
	}

	/** The HUD's warning bands: fuel at or below 8000, a tyre at or below 6666. */
	public static boolean needsPit(Racer car)
	{
		return car.gauges[0] <= 8000 || car.gauges[1] <= 6666 || car.gauges[2] <= 6666 || car.gauges[3] <= 6666 || car.gauges[4] <= 6666;
	}

	/**
	 * An AI racer holds its own lane, and on a pit-lane segment heads past the pit wall at 12000
	 * when it needs the pit.
	 */
	public static void steerAi(Racer car, int index, int type)
	{
		car.targetPos = lane(index);
		if (type == 3 && needsPit(car))
		{
			car.targetPos = 13000;
		}
		if (car.lateralPos < car.targetPos - 500)
		{
			car.steerRight();
		}
		else if (car.lateralPos > car.targetPos + 500)
		{
			car.steerLeft();
		}
	}

	/** 1 plus the racers strictly ahead of racers[0] by lap, then by distance into the lap. */
	public static int place(Racer[] field)
	{
		int place = 1;
		for (int n = 1; n < field.length; n++)
		{
			if (field[n].lap > field[0].lap || (field[n].lap == field[0].lap && (field[n].segment - field[0].segment) * 25 * 5000 + (field[n].subsegment - field[0].subsegment) * 5000 + field[n].fraction - field[0].fraction > 0))
			{
				place++;
			}
		}
		return place;
	}

	private void finishRace()
	{
		boolean won = finishPlace == 1;
		if (won && level < 6)
		{
			level++;
		}
		save();
		MidiPlayer.playMusic(2);
		MenuScreen result = message(32, won ? 33 : 34, mainMenu);
		show(result, STATE_RACE);
	}

	/**
	 * Hills, trees and the flag scroll against the followed car's curve times its speed, the far
	 * hills slowest. The lower view's hills follow the second car.
	 */
	private static void scrollScenery(Racer upper, Racer lower, int[] curves)
	{
		int width = hillImages[2 * themeIndex].getWidth();
		int turn = curves[upper.segment] * upper.speed;
		hillFarX = (hillFarX - turn / 4000) % width;
		hillNearX = (hillNearX - turn / 2000) % width;
		treeX = (treeX - turn / 1000) % panelImages[14].getWidth();
		flagX -= turn / 4000;
		if (flagX < -panelImages[0].getWidth())
		{
			flagX = 240;
		}
		else if (flagX > 240)
		{
			flagX = -panelImages[0].getWidth();
		}
		turn = curves[lower.segment] * lower.speed;
		hillFarX2 = (hillFarX2 - turn / 4000) % width;
		hillNearX2 = (hillNearX2 - turn / 2000) % width;
	}

	// ------------------------------------------------------------------ screens

	private void show(MenuScreen screen, int newState)
	{
		menu = screen;
		state = newState;
	}

	private MenuScreen list(int type, MenuScreen parent, int[] cells)
	{
		MenuScreen screen = new MenuScreen(type, this);
		screen.parent = parent;
		for (int i = 0; i < cells.length; i++)
		{
			screen.addItem(new OptionItem(cells[i]));
		}
		return screen;
	}

	private MenuScreen message(int title, int text, MenuScreen parent)
	{
		MenuScreen screen = list(10, parent, new int[0]);
		screen.titleIndex = title;
		screen.textIndex = text;
		return screen;
	}

	public final void showMainMenu()
	{
		if (mainMenu == null)
		{
			mainMenu = list(0, null, new int[] {0, 1, 2, 3, 4, 5});
		}
		show(mainMenu, STATE_MENU);
	}

	private void back()
	{
		MenuScreen parent = menu.parent;
		if (parent != null)
		{
			if (state == STATE_RACE)
			{
				MidiPlayer.playMusic(1);
			}
			show(parent, parent == optionsMenu ? STATE_OPTIONS : STATE_MENU);
		}
	}

	/** A list item chosen: each item's text cell names what it does. */
	private void choose(int cell)
	{
		MidiPlayer.playEffect(1);
		if (cell == 8 || cell == 9)
		{
			Settings.sfxEnabled = Settings.musicEnabled = cell == 8;
			MidiPlayer.playMusic(1);
			showMainMenu();
		}
		else if (cell == 0)
		{
			show(list(2, mainMenu, new int[0]), STATE_MENU);
		}
		else if (cell == 1)
		{
			optionsMenu = list(0, mainMenu, new int[] {59, 7});
			show(optionsMenu, STATE_OPTIONS);
		}
		else if (cell == 2)
		{
			show(list(4, mainMenu, new int[0]), STATE_MENU);
		}
		else if (cell == 3)
		{
			MenuScreen about = list(7, mainMenu, new int[0]);
			about.titleIndex = 3;
			about.textIndex = 26;
			show(about, STATE_PITSTOP);
		}
		else if (cell == 4)
		{
			show(list(5, mainMenu, new int[0]), STATE_MENU);
		}
		else if (cell == 5)
		{
			running = false;
			try
			{
				midlet.destroyApp(true);
			}
			catch (MIDletStateChangeException e)
			{
			}
			midlet.notifyDestroyed();
		}
		else if (cell >= 20 && cell <= 22)
		{
			// The last track is raced only once unlocked.
			if (cell == 22 && !trackUnlocked)
			{
				show(message(7, 11, menu), STATE_MENU);
			}
			else
			{
				save();
				startRace(cell - 20);
			}
		}
		else if (cell == 59 || cell == 7)
		{
			enteredCode = "";
			highlightIndex = 0;
			show(list(6, optionsMenu, new int[0]), STATE_OPTIONS);
		}
		else if (cell == 30)
		{
			show(null, STATE_RACE);
		}
		else if (cell == 31)
		{
			MidiPlayer.playMusic(1);
			showMainMenu();
		}
	}

	protected synchronized void keyPressed(int keyCode)
	{
		MenuScreen screen = menu;
		int action = 0;
		try
		{
			action = getGameAction(keyCode);
		}
		catch (Exception e)
		{
		}
		if (screen == null)
		{
			if (state == STATE_RACE)
			{
				raceKey(keyCode, action, true);
			}
			return;
		}
		int type = screen.screenType;
		if (type == 3)
		{
			MenuScreen intro = list(0, null, new int[] {19, 8, 9});
			((OptionItem) intro.items.elementAt(0)).selectable = false;
			intro.selectedIndex = 1;
			show(intro, STATE_INTRO);
		}
		else if (type == 6 && keyCode >= KEY_NUM0 && keyCode <= KEY_NUM9)
		{
			// Digit keys are read before game actions, which some phones give them.
			if (enteredCode.length() < 11)
			{
				enteredCode += (char) keyCode;
			}
			highlightIndex = enteredCode.length();
		}
		else if (type == 6 && action == LEFT)
		{
			if (enteredCode.length() > 0)
			{
				enteredCode = enteredCode.substring(0, enteredCode.length() - 1);
			}
			highlightIndex = enteredCode.length();
		}
		else if (type == 6 && keyCode == SOFT_LEFT)
		{
			// The unlock is a purchase check: no code is held here, so every code is refused.
			show(message(53, enteredCode.length() == 0 ? 36 : 35, screen), STATE_OPTIONS);
		}
		else if (type == 2 && (action == LEFT || action == RIGHT))
		{
			difficulty[0] = Math.max(0, Math.min(2, difficulty[0] + (action == LEFT ? -1 : 1)));
			MidiPlayer.playEffect(0);
		}
		else if (type == 2 && (keyCode == SOFT_LEFT || action == FIRE))
		{
			MidiPlayer.playEffect(1);
			show(list(0, screen, new int[] {20, 21, 22}), STATE_MENU);
		}
		else if (type == 7 && (action == UP || action == DOWN))
		{
			screen.scrollOffset += action == UP ? 15 : -15;
		}
		else if (type == 7 && (keyCode == SOFT_LEFT || action == FIRE))
		{
			showMainMenu();
		}
		else if ((type == 0 || type == 8) && (action == UP || action == DOWN))
		{
			if (action == UP)
			{
				screen.selectPrevious();
			}
			else
			{
				screen.selectNext();
			}
			MidiPlayer.playEffect(0);
		}
		else if ((type == 0 || type == 8) && (keyCode == SOFT_LEFT || action == FIRE))
		{
			choose(screen.getSelectedItem().textIndex);
		}
		else if (type == 8 && keyCode == SOFT_RIGHT)
		{
			show(null, STATE_RACE);
		}
		else if (keyCode == SOFT_RIGHT)
		{
			back();
		}
	}

	protected synchronized void keyReleased(int keyCode)
	{
		int action = 0;
		try
		{
			action = getGameAction(keyCode);
		}
		catch (Exception e)
		{
		}
		raceKey(keyCode, action, false);
	}

	/** In the race: held steering and braking, FIRE boosts, # the strips, right soft key pauses. */
	private void raceKey(int keyCode, int action, boolean pressed)
	{
		if (action == LEFT)
		{
			leftHeld = pressed;
		}
		else if (action == RIGHT)
		{
			rightHeld = pressed;
		}
		else if (action == DOWN)
		{
			downHeld = pressed;
		}
		else if (pressed && keyCode == KEY_POUND)
		{
			showHud = !showHud;
		}
		else if (pressed && keyCode == SOFT_RIGHT)
		{
			MenuScreen pause = list(8, null, new int[] {30, 31});
			pause.titleIndex = 15;
			pause.textIndex = 29;
			show(pause, STATE_RACE);
		}
		else if (pressed && action == FIRE && racers[0].state == 1 && !racers[0].boosting)
		{
			racers[0].boost();
			MidiPlayer.playEffect(4);
		}
	}

	// ------------------------------------------------------------------ pages and save

	public static void drawSplash(Graphics g)
	{
		g.drawImage(images[0], (240 - images[0].getWidth()) / 2, 100, 0);
		if (flash)
		{
			SpriteFont.drawFrame(18, 0, (240 - SpriteFont.frameWidth(18, 0)) / 2, 240, g);
		}
	}

	public static void drawHelp(Graphics g)
	{
		drawPage(g, 2, 24);
	}

	public static void drawCredits(Graphics g)
	{
		drawPage(g, 4, 28);
	}

	/** A title bar, the cell's wrapped lines on a line and a half pitch, and the back soft key. */
	private static void drawPage(Graphics g, int title, int cell)
	{
		RaceRenderer.drawTopBar(g, title);
		for (int i = 0; i < SpriteFont.frames[cell].length; i++)
		{
			SpriteFont.drawFrame(cell, i, 12, images[13].getHeight() + SpriteFont.imageHeights[1] + i * (3 * SpriteFont.imageHeights[1] / 2), g);
		}
		RaceRenderer.drawSoftKeys(g, -1, 14);
	}

	/** The 258-byte save: car and track unlock flags, difficulty and level, the rest zero. */
	public static void save()
	{
		byte[] buff = new byte[258];
		buff[0] = (byte) (carUnlocked ? 1 : 0);
		buff[1] = (byte) (trackUnlocked ? 1 : 0);
		buff[2] = (byte) difficulty[0];
		buff[3] = (byte) level;
		PitstopMIDlet.savePitstop(buff);
	}

	public static void restore(byte[] buff)
	{
		carUnlocked = buff[0] != 0;
		trackUnlocked = buff[1] != 0;
		difficulty[0] = buff[2];
		level = buff[3];
	}
}
