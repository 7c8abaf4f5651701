/*
 * Drives the demo race behind the menus through Emulator. The first test checks that every demo
 * racer moves forward and the scenery scrolls once a curve is reached. The second checks that a
 * fresh field replaces racer 0 once it reaches the finish threshold. The third checks that a spin
 * stores its spot and that the painted menu scene follows it.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;

@Order(3)
class DemoTest
{
	/**
	 * Linear distance along the race: 25 subsegments of 5000 make 125000 per segment, the same
	 * weights GameData.place uses.
	 */
	private static int distance(Racer racer)
	{
		return (racer.lap * GameData.demoSegmentCount + racer.segment) * 125000 + racer.subsegment * 5000 + racer.fraction;
	}

	@Test
	void demoRacersDriveTheDemoTrackAndTheSceneryScrollsOnCurves() throws Exception
	{
		GameData game = Emulator.mainMenu();
		int[] before = new int[10];
		for (int i = 0; i < 10; i++)
		{
			before[i] = distance(game.demoRacers[i]);
		}
		int hills = GameData.hillFarX;
		int trees = GameData.treeX;
		// Until racer 0 has passed the straight into the first curve of the demo track.
		for (int i = 0; i < 400 && GameData.demoCurves[game.demoRacers[0].segment] == 0; i++)
		{
			Emulator.ticks(1);
		}
		// Ten more ticks inside the curve, so the nonzero curve moves the hills and trees.
		Emulator.ticks(10);
		for (int i = 0; i < 10; i++)
		{
			assertTrue(distance(game.demoRacers[i]) > before[i], "demo racer " + i);
		}
		assertNotEquals(hills, GameData.hillFarX);
		assertNotEquals(trees, GameData.treeX);
		Emulator.paint();
	}

	@Test
	void theDemoRestartsOnceRacerZeroFreezes() throws Exception
	{
		GameData game = Emulator.mainMenu();
		Racer first = game.demoRacers[0];
		// 36 is the finish-tick count at which tick calls startDemo.
		first.finishTicks = 36;
		Emulator.ticks(1);
		assertNotSame(first, game.demoRacers[0]);
		// The fresh racer starts at lap -1 and already in state 1.
		assertEquals(-1, game.demoRacers[0].lap);
		assertEquals(1, game.demoRacers[0].state);
	}

	@Test
	void aSpinOfRacerZeroIsDrawnFromTheSpinSpot() throws Exception
	{
		GameData game = Emulator.mainMenu();
		Racer first = game.demoRacers[0];
		// A tyre worn through at the wall spins the car and stores where it happened.
		first.state = 1;
		first.speed = 3000;
		first.lateralPos = 9000;
		first.gauges[2] = 500;
		// With segment type 0 these values must start a spin.
		first.handleRoadEdge(0);
		assertTrue(first.spinning);
		assertEquals(first.segment * 25 + first.subsegment, Racer.savedPosition);
		// The menu scene's camera stands at that spot while the car spins.
		Image atSpin = Emulator.paint();
		// Moving the stored spot by 60 subsegments must change the painted picture.
		Racer.savedPosition += 60;
		assertTrue(Emulator.differ(atSpin, Emulator.paint()));
	}
}
