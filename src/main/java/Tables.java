/**
 * Holds constant integer tables; interface fields are implicitly public static final, so any class
 * naming or implementing the interface reads them directly. Most are one-dimensional lists of
 * small counts, timings and limits, and their lengths differ, so an index valid for one table need
 * not be valid for another. The menu tables are arrays of two-int rows. Only the array references
 * are final, so a write to an element changes it for every reader.
 */
public interface Tables {

	public int[] stepOffsets = {
		0, 1, 1, 1, 1, 1, 1, 2
	};

	public int[] frameDurations = {
		8, 7, 7, 7, 7, 7, 7, 6
	};

	public int[] hitRadii = {
		11, 11, 11, 10, 9, 9, 9
	};

	public int[] jumpHeights = {
		3, 3, 3, 4, 5, 5, 5
	};

	public int[] spawnCounts = {
		6, 4, 0
	};

	public int[] ringCounts = {
		4, 3, 2, 3, 4
	};

	public int[] pauseTimes = {
		5, 5, 20, 5, 5
	};

	public int[] speedLimits = {
		120, 200, 90, 100
	};

	public int[] pickupTypes = {
		0, 0, 0, 0, 2, 3, 4, 3, 4, 3, 1, 0
	};

	public int[] damageValues = {
		10, 5, 10, 5, 10, 10, 10, 10, 10, 10, 15, 5
	};

	public int[] shotDelays = {
		10, 40, 10, 10, 10
	};

	public int[][] spriteFrames = {
		{0, 1, 1, 15, 17, 15, 1, 0},
		{-1}
	};

	public int[][] bounceSteps = {
		{0, 0, 14, 9, 12, 13, 0},
		{4, -4, -8, -4, 4, 4, 4}
	};

	public int[] timeouts = {
		20, 20, 20, 20
	};

	/**
	 * Each menu row is a pair of two ints.
	 */
	public int[][] storyMenu = {
		{47, 0}, {46, 0}, {45, 100}, {41, 100}
	};

	public int[][] mainMenu = {
		{0, 107}, {0, 106}, {0, 101}, {0, 102}, {0, 103}, {45, 1}, {42, 104}
	};

	public int[][] levelSelectMenu = {
		{0, 3}, {0, 3}, {0, 3},
		{43, 100}, {45, 1}
	};

	public int[][] textMenu = {
		{47, 0}, {46, 0}, {45, 2}, {43, 2}
	};

	public int[][] settingsMenu = {
		{0, 200}, {0, 400},
		{43, 2}, {45, 2}
	};

	public int[][] exitMenu = {
		{44, 4}, {45, 2}
	};

	public int[][] resetMenu = {
		{44, 5}, {45, 2}
	};

	public int[][] panelMenu = {
		{0, 6}, {0, 12}, {0, 10}, {0, 9}, {0, 200}
	};

	public int[][] listMenu = {
		{0, 10}, {0, 9}
	};

	public int[][] choiceBMenu = {
		{0, 8}, {0, 11}
	};

	public int[][] choiceAMenu = {
		{0, 7}, {0, 11}
	};

	public int[][] highScoreMenu = {
		{45, 2}, {44, 2}
	};
}
