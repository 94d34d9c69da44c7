/**
 * The game's shared state: options, the party, the story position and the flags that
 * GameDataStore saves and loads.
 */
public class Settings {
   // Options (game_option record).
   public static byte soundEnabled;
   public static byte soundVolume;
   public static byte gameSpeed;
   public static byte vibration;
   public static byte keyLayout;
   public static byte optionFlag;
   // 0 mutes the music; set by the intro's sound prompt.
   public static int soundLevel;
   // Frame delays that GameCanvas.run picks from.
   public static int fieldSpeed;
   public static int battleSpeed;
   public static int subState;

   // Party (game_data_1 record).
   public static long playTime;
   public static byte partySize;
   public static int gold;
   public static byte[] memberLevels = new byte[3];
   public static byte[] memberJobs = new byte[3];
   public static short[] memberHp = new short[3];
   public static short[] memberMaxHp = new short[3];
   public static short[] memberMp = new short[3];
   public static short[] memberMaxMp = new short[3];
   public static short[] memberAttack = new short[3];
   public static short[] memberDefense = new short[3];
   public static int[] memberExp = new int[3];
   public static byte[][] memberSkills = new byte[3][15];
   public static byte[][] memberEquipSlots = new byte[3][2];
   // Items (inven_data record); row 30 onwards holds equipment.
   public static byte[][] inventory = new byte[39][20];

   // Story position (game_data_2 record).
   public static int stage;
   public static int scene;
   public static byte chapter;
   public static byte mapIndex;
   public static byte mapType;
   public static byte facing;
   public static int stepCount;
   public static short myPointX;
   public static short myPointY;
   public static short msPointX;
   public static short msPointY;
   public static short mePointX;
   public static short mePointY;
   public static byte[] storyFlags = new byte[3];
   public static byte[] questFlags = new byte[9];
   public static byte[] eventFlags = new byte[64];
   // One entry a party member id; 1 once that member has joined.
   public static byte[] unlocked = new byte[3];
}
