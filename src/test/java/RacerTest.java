/*
 * Exercises Racer on its own, without Emulator: the road-edge rule, the pit stop run by repeated
 * updateGauges calls, and lap counting in step. Each car comes from the racer helper as a human
 * car already in state 1 at a given speed.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class RacerTest
{
	private static Racer racer(int lateral, int speed)
	{
		Racer racer = new Racer(lateral, 0, 0, 0, 0, 0, 0, 5000, 90, 6500, 120, 20, 3, false);
		racer.state = 1;
		racer.speed = speed;
		return racer;
	}

	@Test
	void theRoadEdgeHoldsTheCarAndWearsTheTyresOfThatSideOnlyAtSpeed()
	{
		// At 9000 the car is pushed back to 8000, its speed drops from 3000 to 2560, and gauges 2
		// and 4 on that side lose 1000 each.
		Racer fast = racer(9000, 3000);
		fast.handleRoadEdge(0);
		assertEquals(8000, fast.lateralPos);
		assertEquals(2560, fast.speed);
		assertEquals(19000, fast.gauges[2]);
		assertEquals(19000, fast.gauges[4]);
		assertEquals(20000, fast.gauges[1]);

		// At 1300 the left edge only clamps the car and slows it to 1100, while gauge 1 keeps its
		// 20000.
		Racer slow = racer(-9000, 1300);
		slow.handleRoadEdge(0);
		assertEquals(-8000, slow.lateralPos);
		assertEquals(1100, slow.speed);
		assertEquals(20000, slow.gauges[1]);

		// A worn tyre spins the car out of the race.
		Racer worn = racer(9000, 3000);
		worn.gauges[4] = 500;
		worn.handleRoadEdge(0);
		assertTrue(worn.spinning);
		assertEquals(3, worn.state);
	}

	@Test
	void thePitWallStopsTheCarAndTheStopRefillsFuelThenEachTyreAndLetsItGo()
	{
		// Edge type 3 is the pit wall, where the car stops at 12000 in state 2.
		Racer car = racer(12500, 3000);
		car.handleRoadEdge(3);
		assertEquals(2, car.state);
		assertEquals(0, car.speed);
		assertEquals(12000, car.lateralPos);

		// Fuel at 1000 and gauge 3 at 10000 give the stop something to fill, with each call adding
		// 8 to the total time.
		car.gauges[0] = 1000;
		car.gauges[3] = 10000;
		int calls = 0;
		while (car.state == 2 && calls < 1000)
		{
			car.updateGauges(8);
			calls++;
		}
		assertEquals(1, car.state);
		// Leaving puts the car at 5000 in state 1.
		assertEquals(5000, car.lateralPos);
		assertEquals(24000, car.gauges[0]);
		assertEquals(20000, car.gauges[3]);
		// 32 fills of fuel and 17 of one tyre, each stage one call more, and one call to leave.
		assertEquals(32 + 17 + 5 + 1, calls);
		assertEquals(calls * 8, car.totalTime);
	}

	@Test
	void crossingTheLineCountsLapsAndTheLastOneFinishes()
	{
		Racer car = racer(0, 5000);
		// From segment 19, subsegment 24, one step crosses the line to segment 0 of lap 0, and
		// this first crossing records no best lap.
		car.segment = 19;
		car.subsegment = 24;
		car.fraction = 4000;
		car.step(8, 0, 0);
		assertEquals(0, car.lap);
		assertEquals(0, car.segment);
		assertEquals(0, car.bestLap);

		// A lapTime of 500 is closed as the best lap, and the step's 8 start the new one.
		car.lapTime = 500;
		car.segment = 19;
		car.subsegment = 24;
		car.step(8, 0, 0);
		assertEquals(1, car.lap);
		// The lap time is closed before this step's time is added.
		assertEquals(500, car.bestLap);
		assertEquals(8, car.lapTime);
		assertEquals(1, car.state);

		// Crossing with two laps done finishes the race in state 3 with lap 3 shown; after 40 more
		// steps finishTicks has stopped at 36 and the lap never passes 3.
		car.lap = 2;
		car.segment = 19;
		car.subsegment = 24;
		car.step(8, 0, 0);
		assertEquals(3, car.state);
		assertEquals(3, car.shownLap);
		for (int i = 0; i < 40; i++)
		{
			car.step(8, 0, 0);
		}
		assertEquals(36, car.finishTicks);
		assertFalse(car.lap > 3);
	}
}
