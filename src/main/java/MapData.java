/*
 * Holds one map's tile data as parallel per-tile arrays, plus a fixed table of coordinate pairs.
 * The constructor sets defaults and builds the table but leaves every per-tile array null. A
 * caller sets tileCount and then calls allocateArrays, after which index i in each of those arrays
 * describes the same tile. All fields are public and nothing here checks that counts and array
 * lengths agree, so tileCount should not change without a new allocateArrays call.
 */
import javax.microedition.lcdui.Image;

public class MapData {
   public Image[] tileImages;
   public byte[] tags;
   public int maxLevel;
   public int rowHeight;
   public int cursor;
   public int[] timers;
   public Image background;
   public int[] ids;
   public byte[] data;
   public int stride;
   public byte[] flags;
   public byte[] codes;
   public int[] lengths;
   public int[][] positions;
   public int[] types;
   public int[] heights;
   public int[][] offsets;
   public byte[] extras;
   public int frameCount;
   public byte[] levels;
   public int[] states;
   public int index;
   public int tileCount;
   public int[][][] lookupTable;

   public MapData() {
      // Because tileCount starts at 0, allocateArrays does nothing until a caller sets a positive
      // count.
      this.tileCount = 0;
      // tileImages below gets 6 slots, the same number as this starting maxLevel.
      this.maxLevel = 6;
      this.rowHeight = 20;
      this.stride = 40;
      // The table has 28 rows, each a list of {first, second} int pairs, and rows differ in
      // length: row 9 has 7 pairs and row 13 has 21, so readers must use lookupTable[r].length
      // rather than a fixed count. In every pair the first number lies between 1 and 37 and the
      // second between 3 and 47. The table is built anew in each constructor call, so every
      // MapData has its own copy to change.
      this.lookupTable = new int[][][]{
              {
                      {35, 36}, {31, 30}, {28, 19}, {24, 16}, {21, 10}, {31, 6}, {10, 9}, {8, 15}, {15, 21}, {5, 28}, {15, 36},
                      {21, 24}, {16, 44}, {6, 45}
              }, // 0
              {{5, 39}, {15, 43}, {30, 43}, {20, 33}, {28, 31}, {27, 19}, {14, 22}, {18, 10}, {34, 10}},    // 1
              {
                      {7, 45}, {21, 47}, {33, 47}, {30, 37}, {11, 33}, {25, 29}, {33, 26}, {32, 12}, {28, 8},
                      {20, 23}, {15, 13}, {22, 4}
              }, // 2
              {{23, 8}, {14, 4}, {8, 7}, {5, 25}, {12, 30}, {12, 19}, {21, 17}, {34, 17}, {32, 27}, {21, 28}, {16, 39}, {30, 43}, {7, 39}}, // 3
              {{33, 20}, {36, 9}, {25, 10}, {7, 6}, {6, 15}, {17, 24}, {26, 30}, {13, 35}, {2, 45}, {21, 42}, {33, 45}},    // 4
              {
                      {22, 6}, {34, 8}, {25, 13}, {8, 10}, {11, 16}, {19, 10}, {25, 25}, {32, 29}, {28, 42},
                      {22, 42}, {13, 43}, {12, 33}, {4, 31}
              }, // 5
              {{5, 30}, {10, 40}, {22, 42}, {31, 44}, {31, 32}, {23, 23}, {13, 23}, {11, 22}, {26, 13}, {34, 17}},   // 6
              {{6, 20}, {11, 22}, {9, 35}, {9, 42}, {21, 39}, {29, 35}, {29, 26}, {19, 14}, {25, 4}, {34, 7}},    // 7
              {
                      {8, 42}, {10, 37}, {19, 41}, {30, 45}, {30, 34}, {27, 25}, {19, 26}, {9, 26}, {7, 10},
                      {16, 5}, {23, 14}, {31, 14}, {31, 6}
              }, // 8
              {{13, 44}, {21, 13}, {13, 6}, {14, 19}, {32, 15}, {3, 30}, {13, 41}}, // 9
              {
                      {33, 41}, {33, 35}, {30, 27}, {33, 24}, {34, 17}, {33, 8}, {25, 7}, {20, 7}, {16, 15},
                      {16, 26}, {18, 38}, {13, 42}, {7, 35}, {5, 21}, {7, 10}
              }, // 10
              {
                      {34, 8}, {32, 11}, {29, 11}, {26, 19}, {33, 29}, {23, 41}, {11, 42}, {14, 32}, {7, 28},
                      {9, 24}, {9, 10}, {8, 5}
              }, // 11
              {
                      {34, 43}, {31, 33}, {24, 39}, {18, 45}, {14, 38}, {7, 39}, {10, 34}, {10, 28}, {17, 25},
                      {6, 20}, {10, 11}, {16, 12}, {27, 20}, {36, 19}, {32, 13}, {32, 7}
              }, // 12
              {
                      {22, 40}, {15, 36}, {5, 37}, {3, 45}, {2, 29}, {2, 17}, {5, 6}, {15, 3}, {21, 7}, {16, 12},
                      {9, 17}, {12, 24}, {18, 24}, {25, 17}, {29, 24}, {29, 33}, {29, 42}, {37, 33}, {35, 22},
                      {35, 16}, {32, 9}
              }, // 13
              {
                      {24, 10}, {31, 8}, {36, 20}, {29, 23}, {22, 31}, {28, 34}, {36, 36}, {33, 44}, {21, 44},
                      {5, 46}, {8, 40}, {8, 32}, {6, 25}
              }, // 14
              {{5, 44}, {19, 45}, {27, 43}, {32, 37}, {24, 21}, {13, 20}, {13, 14}, {9, 9}, {9, 25}, {11, 35}, {23, 32}, {22, 9}, {34, 13}}, // 15
              {{5, 36}, {10, 34}, {21, 29}, {10, 17}, {5, 8}, {18, 16}, {18, 10}, {28, 21}}, // 16
              {{5, 40}, {5, 33}, {7, 28}, {16, 28}, {21, 36}, {13, 41}, {24, 42}, {29, 33}, {22, 25}}, // 17
              {
                      {21, 44}, {17, 44}, {14, 37}, {20, 35}, {28, 22}, {16, 13}, {6, 12}, {5, 46}, {3, 32},
                      {33, 36}, {27, 9}, {16, 7}
              }, // 18
              {
                      {22, 45}, {26, 41}, {15, 43}, {10, 33}, {6, 29}, {12, 23}, {22, 35}, {30, 30},
                      {19, 24}, {21, 15}, {14, 8}, {23, 6}, {31, 12}, {30, 6}
              }, // 19
              {
                      {11, 43}, {12, 38}, {23, 41}, {29, 46}, {35, 32}, {27, 26}, {19, 23}, {25, 17},
                      {29, 13}, {29, 6}, {21, 6}, {14, 7}, {16, 28}, {1, 38}, {5, 20}
              }, // 20
              {
                      {6, 39}, {12, 40}, {26, 40}, {33, 39}, {28, 32}, {34, 31}, {36, 24}, {24, 24}, {13, 32},
                      {6, 18}, {12, 15}, {16, 10}, {33, 18}, {33, 6}
              }, // 21
              {{7, 44}, {16, 41}, {20, 45}, {32, 43}, {20, 39}, {30, 31}, {8, 32}, {19, 24}, {34, 24}, {20, 16}, {3, 17}, {8, 12}, {22, 10}, {29, 11}}, // 22
              {
                      {18, 14}, {11, 8}, {10, 16}, {24, 21}, {21, 31}, {29, 9}, {34, 12}, {32, 17}, {37, 18},
                      {33, 29}, {28, 42}, {35, 42}, {35, 43}, {24, 42}, {25, 47}, {15, 43}, {7, 44}, {14, 47}
              }, // 23
              {
                      {6, 7}, {6, 13}, {6, 21}, {4, 32}, {7, 39}, {12, 47}, {25, 47}, {28, 28}, {36, 36},
                      {20, 28}, {29, 28}, {18, 17}, {29, 6}, {29, 20}, {37, 21}, {37, 12}
              }, // 24
              {{11, 7}, {12, 14}, {24, 10}, {16, 25}, {5, 19}, {31, 16}, {35, 32}, {33, 43}, {30, 27}, {26, 44}, {20, 39}, {7, 43}}, // 25
              {
                      {6, 46}, {17, 45}, {6, 35}, {12, 34}, {21, 41}, {27, 46}, {34, 39}, {29, 37}, {22, 32},
                      {33, 28}, {29, 20}, {6, 19}, {16, 11}, {23, 13}, {29, 12}, {8, 7}, {29, 4}
              }, // 26
              {
                      {10, 42}, {18, 41}, {3, 36}, {12, 33}, {19, 33}, {26, 37}, {31, 40}, {6, 28}, {10, 32},
                      {17, 25}, {6, 15}, {10, 6}, {17, 5}, {25, 5}, {33, 15}, {33, 26}, {28, 31}, {17, 10}, {22, 16}, {29, 20}
              }
      };
      // The slots start null, and nothing in this class loads them.
      this.tileImages = new Image[6];
   }

   /**
    * Replaces every per-tile array with a fresh zeroed array of length tileCount, discarding
    * earlier contents, so it must run before per-tile values are written, not after. positions and
    * offsets hold two ints per tile: tileCount 3 gives positions as three {0, 0} rows. With
    * tileCount 0 the old arrays, or null if none were allocated, stay in place. A negative
    * tileCount throws NegativeArraySizeException at the first allocation.
    */
   void allocateArrays() {
      if (this.tileCount != 0) {
         this.positions = new int[this.tileCount][2];
         this.offsets = new int[this.tileCount][2];
         this.types = new int[this.tileCount];
         this.heights = new int[this.tileCount];
         this.ids = new int[this.tileCount];
         this.states = new int[this.tileCount];
         this.timers = new int[this.tileCount];
         this.lengths = new int[this.tileCount];
         this.flags = new byte[this.tileCount];
         this.codes = new byte[this.tileCount];
         this.data = new byte[this.tileCount];
         this.levels = new byte[this.tileCount];
         this.extras = new byte[this.tileCount];
         this.tags = new byte[this.tileCount];
      }
   }
}
