/**
 * Integer sine and cosine from a quarter-wave table, where a full turn is 720 angle units and
 * results run from -10000 to 10000.
 */
public final class SineTable {
	
	/**
	 * Entry i is the sine at step i of a 180-step quarter wave, rising from 0 to 10000 at index
	 * 180.
	 */
	public static final int[] sinTable = new int[] {
	0, 87, 174, 261, 348, 436, 523, 610, 697, 784, 871, 958, 1045, 1132, 1218, 1305, 1391, 1478, 1564, 1650, 1736, 1822, 1908, 1993, 2079, 2164, 2249, 2334, 2419, 2503, 2588, 2672, 2756, 2840, 2923, 3007, 3090, 3173, 3255, 3338, 3420, 3502, 3583, 3665, 3746, 3826, 3907, 3987, 4067, 4146, 4226, 4305, 4383, 4461, 4539, 4617, 4694, 4771, 4848, 4924, 4999, 5075, 5150, 5224, 5299, 5372, 5446, 5519, 5591, 5664, 5735, 5807, 5877, 5948, 6018, 6087, 6156, 6225, 6293, 6360, 6427, 6494, 6560, 6626, 6691, 6755, 6819, 6883, 6946, 7009, 7071, 7132, 7193, 7253, 7313, 7372, 7431, 7489, 7547, 7604, 7660, 7716, 7771, 7826, 7880, 7933, 7986, 8038, 8090, 8141, 8191, 8241, 8290, 8338, 8386, 8433, 8480, 8526, 8571, 8616, 8660, 8703, 8746, 8788, 8829, 8870, 8910, 8949, 8987, 9025, 9063, 9099, 9135, 9170, 9205, 9238, 9271, 9304, 9335, 9366, 9396, 9426, 9455, 9483, 9510, 9537, 9563, 9588, 9612, 9636, 9659, 9681, 9702, 9723, 9743, 9762, 9781, 9799, 9816, 9832, 9848, 9862, 9876, 9890, 9902, 9914, 9925, 9935, 9945, 9953, 9961, 9969, 9975, 9981, 9986, 9990, 9993, 9996, 9998, 9999, 10000
	
	};
	
	public static int sin(int angle)
	{
		// Adding 7200 before the modulo keeps the result in 0..719 for any angle down to -7200.
		// Each branch then folds its quadrant onto the table; for example, angle 450 stays 450,
		// takes the third branch and gives -sinTable[90] = -7071.
		int adjustedAngle = (angle+7200)%720;
		
		if(adjustedAngle >= 0 && adjustedAngle <= 180)
		return sinTable[adjustedAngle];
		else if(adjustedAngle >= 180 && adjustedAngle <= 360)
		return sinTable[360-adjustedAngle];
		else if(adjustedAngle >= 360 && adjustedAngle <= 540)
		return sinTable[adjustedAngle-360] * -1;
		else if(adjustedAngle >= 540 && adjustedAngle <= 720)
		return sinTable[720-adjustedAngle] * -1;
		
		return 100000;
	} 
	
	public static int cos(int angle)
	{
		// Shifting by a quarter turn of 180 units turns sine into cosine, so cos(0) = sin(180) =
		// sinTable[180] = 10000.
		return SineTable.sin(angle + 180);
	}
}
