package unnamed;

public final class TrigTable {

	private TrigTable() {
		// DON'T INSTANTIATE THIS CLASS
	}

	// sin(angle) * 1000 for angle = 0, 10, ..., 90 degrees
	public static int[] sineTable = { 0, 174, 342, 500, 643, 766, 866, 940, 985, 1000 };

	// Interpolate between values. 
	private static int interpolate(int angle) {
		int index = angle / 10;
		// Exact multiples of ten skip the index+1 lookup, so angle 90 stays in bounds. Example 45:
		// 643 + 123*5/10 = 704.
		return angle % 10 == 0 ? sineTable[index] : sineTable[index] + (sineTable[index + 1] - sineTable[index]) * (angle % 10) / 10;
	}

	// Returns asin(value / 1000) in degrees, value clamped to 0..1000
	public static int asin(int value) {
		
		if (value < 0)
			value = 0;
		if (value > 1000) 
			value = 1000;

		for (int i = 0; i < 10; i++) {
			if (value == sineTable[i])
				return i*10;
			// i is at least 1 here, because value is at least 0 and equality with sineTable[0]
			// returns first. Example value 600: 30 + 100*10/143 = 36.
			if (value < sineTable[i])
				return ((value -sineTable[i-1])*10 / (sineTable[i]-sineTable[i-1]) + (i-1)*10);
		}
		return 0;
	}

	// Returns acos(value / 1000) in degrees
	public static int acos(int value) {
		return 90-asin(value);
	}

	// Returns sin (angle) * 1000
	public static int sin(int angle) {
		angle = angle % 360;
		int sign = 1;
		// Java % keeps the dividend's sign, so -30 stays -30 and folds via sign.
		if (angle < 0) {
			angle = -angle;
			sign = -sign;
		}

		if (angle <= 90) {
			return sign*interpolate(angle);
		} else if (angle <= 180) {
			return sign*interpolate(180 -angle);
		} else if (angle <= 270) {
			angle -= 180;
			return -(sign*interpolate(angle));
		} else {
			angle = 360-angle;
			return -(sign*interpolate(angle));
		}
	}

	// Return cos (angle) * 1000
	public static int cos(int angle) {
		angle = angle % 360;
		if (angle < 0) 
			angle = -angle;
		if (angle <=90 ) {
			angle = 90-angle;
			return interpolate(angle);
		} else if (angle <= 180) {
			angle -= 90;
			return -(interpolate(angle));
		} else if (angle <= 270) {
			angle = 270-angle;
			return -(interpolate(angle));
		} else {
			angle = angle-270;
			return interpolate(angle);
		}
	}

	// Returns sqrt(value), rounded down
	// Newton's method, until the guess stops falling
	public static int sqrt(int c) {
		if (c < 1)
			return c;

		int t, x0 = c/7; // initial guess
		if (x0 == 0) 
			x0 = 1;

		// Example c=10: guess 1 becomes 5, then 3, and the next guess 3 is not smaller, so 3 is
		// returned.
		x0 = (c/x0 + x0)/2; // now at or above the root
		while ((t = (c/x0 + x0)/2) < x0) {
			x0 = t;
		}

		return x0;
	}
}
