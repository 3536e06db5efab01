/**
 * Constants for implementing classes: four identical `stageLayouts` grids of five three-value
 * rows, four `stageCounts`, plus everything inherited from `Tables`.
 */
public interface LayoutTable extends Tables {
   int[][][] stageLayouts = new int[][][]{
      {{5, 1, 0}, {0, 5, 1}, {1, 0, 5}, {10, 5, 0}, {1, 10, 1}},
      {{5, 1, 0}, {0, 5, 1}, {1, 0, 5}, {10, 5, 0}, {1, 10, 1}},
      {{5, 1, 0}, {0, 5, 1}, {1, 0, 5}, {10, 5, 0}, {1, 10, 1}},
      {{5, 1, 0}, {0, 5, 1}, {1, 0, 5}, {10, 5, 0}, {1, 10, 1}}
   };
   int[] stageCounts = new int[]{3, 5, 6, 8};
}
