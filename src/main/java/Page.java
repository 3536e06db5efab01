import javax.microedition.lcdui.Image;

/**
 * One page of PageScreen. Each row of its table becomes an option; the second-last row is also
 * rightOption and the last row leftOption.
 */
public class Page
{
	public static int unlockedCount;
	public int type;
	public int state;
	public int stringIndex;
	public int labelIndex;
	public int optionCount;
	public int selected;
	public String title;
	public String subtitle;
	public Option[] options;
	public Option leftOption;
	public Option rightOption;
	public Sprite sprite;
	public Image image;

	public Page(int[][] rows, int count, int type, int stringIndex, int labelIndex) {
		this.type = type;
		this.stringIndex = stringIndex;
		this.labelIndex = labelIndex;
		this.options = new Option[count];
		for (int i = 0; i < count; i++) {
			this.options[i] = new Option(rows[i][0], rows[i][1]);
		}
		this.rightOption = this.options[count - 2];
		this.leftOption = this.options[count - 1];
	}

	/**
	 * A standard page (type 1). state is 0 for text, 1 for a list, 2 for a list with optionCount
	 * checkboxes and 3 for a yes/no question. imageId is not used.
	 */
	public Page(int[][] rows, int count, int state, int stringIndex, int labelIndex, short imageId, int optionCount) {
		this(rows, count, 1, stringIndex, labelIndex);
		this.state = state;
		this.optionCount = optionCount;
	}

	/**
	 * A table row: frame is the button glyph (41 and up are buttonSprite frames), command is what
	 * PageScreen.runCommand does.
	 */
	public static class Option
	{
		public int frame;
		public int command;

		public Option(int frame, int command) {
			this.frame = frame;
			this.command = command;
		}
	}
}
