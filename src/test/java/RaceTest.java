/*
 * Plays races from the main menu through Emulator and checks the difficulty and track pickers, the
 * countdown, steering, pit stops, lap counting, the result screen, pausing, AI pit choice and
 * placing. The race helper picks a track, and racing also ticks until the player's car has crossed
 * the start line into lap 0. Most tests then set racer fields or GameData statics directly and
 * tick to see the outcome, resetting difficulty and unlock flags where they changed them.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;

@Order(6)
class RaceTest
{
	/** From the main menu: PLAY, OK on the difficulty, then the track at that index. */
	private static GameData race(int track) throws Exception
	{
		GameData game = Emulator.mainMenu();
		Emulator.choose(0);
		// The left soft key accepts the difficulty screen and opens the track list, where each
		// DOWN moves one track down.
		Emulator.key(GameData.SOFT_LEFT);
		for (int i = 0; i < track; i++)
		{
			Emulator.press(Canvas.DOWN);
		}
		Emulator.press(Canvas.FIRE);
		return game;
	}

	/** Past the countdown and onto the track's first segment. */
	private static GameData racing() throws Exception
	{
		GameData game = race(0);
		// The countdown takes 36 ticks to release the grid, and the car then needs more ticks to
		// reach the line, where lap goes from -1 to 0.
		Emulator.ticks(36);
		while (game.racers[0].lap < 0)
		{
			Emulator.ticks(1);
		}
		return game;
	}

	@Test
	void leftAndRightSetTheDifficultyWithinItsThreeSteps() throws Exception
	{
		GameData game = Emulator.mainMenu();
		// Difficulty starts at 0 so the LEFT press shows that it cannot go below.
		GameData.difficulty[0] = 0;
		Emulator.choose(0);
		assertEquals(2, game.menu.screenType);
		Image easy = Emulator.paint();
		Emulator.press(Canvas.LEFT);
		assertEquals(0, GameData.difficulty[0]);
		Emulator.press(Canvas.RIGHT);
		assertEquals(1, GameData.difficulty[0]);
		assertTrue(Emulator.differ(easy, Emulator.paint()));
		// Two more RIGHT presses from 1 stop at 2, the top step.
		Emulator.press(Canvas.RIGHT);
		Emulator.press(Canvas.RIGHT);
		assertEquals(2, GameData.difficulty[0]);

		// Accepting goes to the track list, type 0, on the item whose text index is 20, and FIRE
		// there starts a race.
		Emulator.key(GameData.SOFT_LEFT);
		assertEquals(0, game.menu.screenType);
		assertEquals(22, game.menu.getSelectedItem().textIndex + 2);
		Emulator.press(Canvas.FIRE);
		// The opponents' top speed follows the difficulty.
		assertEquals(4600 + 800 - 30, game.racers[1].maxSpeed);
		// Difficulty is reset so later tests race at the lowest step.
		GameData.difficulty[0] = 0;
	}

	@Test
	void theLockedLastTrackIsRefusedUntilUnlocked() throws Exception
	{
		GameData.trackUnlocked = false;
		// With the last track, index 2, locked, FIRE shows message 11 on a type 10 screen and the
		// state stays in the menu.
		GameData game = race(2);
		assertEquals(10, game.menu.screenType);
		assertEquals(11, game.menu.textIndex);
		assertEquals(GameData.STATE_MENU, GameData.state);
		Emulator.paint();
		Emulator.key(GameData.SOFT_RIGHT);
		assertEquals(0, game.menu.screenType);

		// The right soft key returned to the track list still on index 2, so once the track is
		// unlocked the same FIRE starts race 2 with theme 0.
		GameData.trackUnlocked = true;
		Emulator.press(Canvas.FIRE);
		assertEquals(GameData.STATE_RACE, GameData.state);
		assertEquals(2, GameData.currentTrack);
		assertEquals(0, GameData.themeIndex);
		GameData.trackUnlocked = false;
	}

	@Test
	void eachTracksMapPointsFillTheMapPanel() throws Exception
	{
		Emulator.game();
		// Map points must lie inside panel image 17, less a 3-pixel border on every side.
		int width = GameData.panelImages[17].getWidth() - 6;
		int height = GameData.panelImages[17].getHeight() - 6;
		for (int t = 0; t < GameData.trackCurves.length; t++)
		{
			// Minimums start at 240 and 320, the screen size, so any point inside the screen
			// lowers them.
			int minX = 240, maxX = 0, minY = 320, maxY = 0;
			for (int i = 0; i < GameData.trackX[t].length; i++)
			{
				minX = Math.min(minX, GameData.trackX[t][i]);
				maxX = Math.max(maxX, GameData.trackX[t][i]);
				minY = Math.min(minY, GameData.trackY[t][i]);
				maxY = Math.max(maxY, GameData.trackY[t][i]);
			}
			assertTrue(minX >= 3 && maxX <= 3 + width && minY >= 3 && maxY <= 3 + height);
			// Each track spans at least three quarters of the panel in width or height, so it
			// fills the panel rather than sitting in a corner.
			assertTrue(maxX - minX >= width * 3 / 4 || maxY - minY >= height * 3 / 4);
		}
	}

	@Test
	void theCountdownReleasesTheGridAndTheLineStartsLapZero() throws Exception
	{
		GameData game = race(0);
		// During a race there is no menu; the player's car 0 waits before the line at lap -1 and
		// car 1 is driven by the AI.
		assertNull(game.menu);
		assertEquals(-1, game.racers[0].lap);
		assertFalse(game.racers[0].isAi);
		assertTrue(game.racers[1].isAi);
		// For 35 ticks all ten cars stay in state 0, and the 36th tick moves every car to state 1.
		Emulator.ticks(35);
		for (int i = 0; i < 10; i++)
		{
			assertEquals(0, game.racers[i].state);
		}
		Emulator.paint();
		Emulator.ticks(1);
		for (int i = 0; i < 10; i++)
		{
			assertEquals(1, game.racers[i].state);
		}
		// The loop allows at most 200 ticks for the player's car to cross the line into lap 0 at
		// segment 0.
		for (int i = 0; i < 200 && game.racers[0].lap < 0; i++)
		{
			Emulator.ticks(1);
		}
		assertEquals(0, game.racers[0].lap);
		assertEquals(0, game.racers[0].segment);
		Emulator.paint();
	}

	@Test
	void heldKeysSteerAndBrakeThePlayersCarAndFireBoosts() throws Exception
	{
		GameData game = racing();
		Racer me = game.racers[0];
		int lateral = me.lateralPos;
		// keyPressed and keyReleased are called separately so the key stays held across ticks;
		// three held ticks move the car more than 1000 sideways, and after release it holds its
		// place.
		game.keyPressed(game.getKeyCode(Canvas.RIGHT));
		Emulator.ticks(3);
		assertTrue(me.lateralPos > lateral + 1000);
		game.keyReleased(game.getKeyCode(Canvas.RIGHT));
		lateral = me.lateralPos;
		Emulator.ticks(1);
		assertEquals(lateral, me.lateralPos);

		int speed = me.speed;
		// Holding DOWN for three ticks brakes the car.
		game.keyPressed(game.getKeyCode(Canvas.DOWN));
		Emulator.ticks(3);
		game.keyReleased(game.getKeyCode(Canvas.DOWN));
		assertTrue(me.speed < speed);

		int fuel = me.gauges[0];
		// FIRE starts a boost that costs at least 1000 of fuel, gauge 0.
		Emulator.press(Canvas.FIRE);
		assertTrue(me.boosting);
		assertTrue(me.gauges[0] <= fuel - 1000);

		boolean hud = GameData.showHud;
		// The pound key toggles the HUD flag.
		Emulator.key(Canvas.KEY_POUND);
		assertEquals(!hud, GameData.showHud);
		Emulator.paint();
	}

	@Test
	void aCarDrivenIntoThePitLaneIsServicedAndLeavesRefilled() throws Exception
	{
		GameData game = racing();
		Racer me = game.racers[0];
		// Ticks until the car is on a type 3 segment, where the pit lane opens.
		while (GameData.segmentTypes[0][me.segment] != 3)
		{
			Emulator.ticks(1);
		}
		// Fuel and tyre gauge 2 are set low so the stop has work to do, and from lateral 11000
		// three ticks of RIGHT steer into the pit, state 2.
		me.gauges[0] = 3000;
		me.gauges[2] = 5000;
		me.lateralPos = 11000;
		game.keyPressed(game.getKeyCode(Canvas.RIGHT));
		Emulator.ticks(3);
		game.keyReleased(game.getKeyCode(Canvas.RIGHT));
		assertEquals(2, me.state);
		Emulator.ticks(5);
		// After five ticks in the pit, the wheel phase is 0 and the needle offset lies within 100
		// either side.
		assertEquals(0, GameData.wheelPhase);
		assertTrue(GameData.needleOffset > -100 && GameData.needleOffset < 100);
		Emulator.paint();
		// While the car is stopped, the shown wheel phase follows its pit stage, and it falls to 0
		// once the car leaves.
		for (int i = 0; i < 200 && me.state == 2; i++)
		{
			Emulator.ticks(1);
			assertEquals(me.state == 2 ? me.pitStage : 0, GameData.wheelPhase);
		}
		// The car leaves in state 1 with fuel at 24000 and the tyre at 20000.
		assertEquals(1, me.state);
		assertEquals(24000, me.gauges[0]);
		assertEquals(20000, me.gauges[2]);
	}

	@Test
	void threeLapsEndInTheResultAndAWinRaisesTheSavedLevel() throws Exception
	{
		GameData game = racing();
		// Level 2 is set so a win can be seen raising it.
		GameData.level = 2;
		Racer me = game.racers[0];
		// Two laps done and nearly round the third, everyone else a lap behind.
		for (int i = 1; i < 10; i++)
		{
			game.racers[i].lap = 1;
		}
		me.lap = 2;
		// The car sits on the last segment at subsegment 20 in the lane centre, so ticking carries
		// it over the line.
		me.segment = GameData.segmentCount - 1;
		me.subsegment = 20;
		me.lateralPos = 0;
		for (int i = 0; i < 200 && game.menu == null; i++)
		{
			Emulator.ticks(1);
		}
		// The third lap ends the race; finishTicks runs to 36 before the result, message 33 on a
		// type 10 screen, appears, and the level rises to 3.
		assertEquals(3, me.lap);
		assertEquals(36, me.finishTicks);
		assertEquals(10, game.menu.screenType);
		assertEquals(33, game.menu.textIndex);
		assertEquals(3, GameData.level);
		Emulator.paint();

		// Level is set to 1 in memory and loading brings back 3, which shows the win was saved.
		GameData.level = 1;
		game.midlet.loadPitstop();
		assertEquals(3, GameData.level);
		Emulator.key(GameData.SOFT_RIGHT);
		assertEquals(game.mainMenu, game.menu);
		assertEquals(GameData.STATE_MENU, GameData.state);
	}

	@Test
	void aCarThatSpinsOutLosesTheRace() throws Exception
	{
		GameData game = racing();
		GameData.level = 2;
		// Fuel at 1 runs out within the loop, so the car spins and the result shows message 34
		// with the level left at 2.
		game.racers[0].gauges[0] = 1;
		for (int i = 0; i < 200 && game.menu == null; i++)
		{
			Emulator.ticks(1);
		}
		assertTrue(game.racers[0].spinning);
		assertEquals(34, game.menu.textIndex);
		assertEquals(2, GameData.level);
	}

	@Test
	void theRightSoftKeyPausesAndTheDialogContinuesOrQuits() throws Exception
	{
		GameData game = racing();
		// The right soft key pauses on a type 8 dialog, and five ticks leave the countdown counter
		// unchanged.
		Emulator.key(GameData.SOFT_RIGHT);
		assertEquals(8, game.menu.screenType);
		int countdown = GameData.countdown;
		Emulator.ticks(5);
		assertEquals(countdown, GameData.countdown);
		Emulator.paint();
		// FIRE continues the race and closes the dialog, and the next tick counts again.
		Emulator.press(Canvas.FIRE);
		assertNull(game.menu);
		Emulator.ticks(1);
		assertEquals(countdown + 1, GameData.countdown);

		// A second right soft key closes the pause dialog as well.
		Emulator.key(GameData.SOFT_RIGHT);
		Emulator.key(GameData.SOFT_RIGHT);
		assertNull(game.menu);

		// Choosing the dialog's second row quits to the main menu.
		Emulator.key(GameData.SOFT_RIGHT);
		Emulator.press(Canvas.DOWN);
		Emulator.press(Canvas.FIRE);
		assertEquals(game.mainMenu, game.menu);
		assertEquals(GameData.STATE_MENU, GameData.state);
	}

	@Test
	void anAiCarHeadsForThePitOnlyWhenWornAndOnThePitLane()
	{
		// With the gauges as built, a third argument of 3 leaves the target at 0.
		Racer car = new Racer(0, 0, 0, 0, 0, 0, 0, 5000, 90, 6500, 120, 20, 3, true);
		GameData.steerAi(car, 2, 3);
		assertEquals(0, car.targetPos);
		// At 6666 on gauge 3, a third argument of 0 still leaves the target at 0, while 3 aims the
		// car at 13000 and steers it right.
		car.gauges[3] = 6666;
		GameData.steerAi(car, 2, 0);
		assertEquals(0, car.targetPos);
		GameData.steerAi(car, 2, 3);
		assertEquals(13000, car.targetPos);
		assertTrue(car.steerRight);
		// Gauge 3 is filled again, yet with fuel at 8000 and a second argument of 4 the target
		// stays at 13000.
		car.gauges[3] = 20000;
		car.gauges[0] = 8000;
		GameData.steerAi(car, 4, 3);
		assertEquals(13000, car.targetPos);
	}

	@Test
	void theFieldIsRankedByLapThenDistanceAndTheSplitFollowsTheRival() throws Exception
	{
		GameData game = racing();
		Racer[] field = game.racers;
		// All ten cars are level at lap 0, segment 5, and the tie leaves the player first.
		for (int i = 0; i < 10; i++)
		{
			field[i].lap = 0;
			field[i].segment = 5;
			field[i].subsegment = 0;
			field[i].fraction = 0;
		}
		assertEquals(1, GameData.place(field));
		// Car 3, a fraction ahead, and car 4, a lap ahead, pass the player, while car 5 at segment
		// 4 is behind, so the place is 3.
		field[3].fraction = 1;
		field[4].lap = 1;
		field[4].segment = 0;
		field[5].segment = 4;
		field[5].subsegment = 24;
		assertEquals(3, GameData.place(field));

		// The split above the road reads "+" with the rival ahead and "-" with it behind.
		field[0].state = 1;
		// Car 0 and the car at playerIndex are set in state 1 at the same speed, so only their
		// distance changes the split.
		field[0].speed = field[GameData.playerIndex].speed = 4000;
		field[GameData.playerIndex].subsegment = 2;
		Image ahead = Emulator.paint();
		// Moving that car to segment 4, subsegment 23 puts it behind, and the 10-pixel band at y
		// 48 must change.
		field[GameData.playerIndex].subsegment = 0;
		field[GameData.playerIndex].segment = 4;
		field[GameData.playerIndex].subsegment = 23;
		assertTrue(Emulator.differ(ahead, Emulator.paint(), 48, 10));
	}
}
