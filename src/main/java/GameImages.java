/*
 * A holder of image fields that ResourceLoader fills and GameContext draws from. A field stays
 * null until a load fills it, and a later load can empty it again: the tutorial image is null once
 * the tutorial has returned to the menu.
 */
import javax.microedition.lcdui.Image;

/**
 * Holds every image ResourceLoader loads; each array is sized to the highest index it fills.
 */
public class GameImages {
   public Image abilityTextImage;
   public Image fieldImage;
   public Image fieldKeyInfo;
   public Image fieldKeyRect;
   public Image hmpCheckImage;
   /**
    * Drawn at the foot of the action stage screen, at y 280.
    */
   public Image keyInfoImage;
   public Image levelUpImage;
   public Image mapBigImage;
   public Image mapImage;
   public Image menuIcons;
   public Image menuText;
   public Image movePointImage;
   public Image nameImage;
   public Image otherImage;
   public Image other1Image;
   /**
    * The whole tutorial screen; it is only held while the tutorial is open.
    */
   public Image tutorialImage;
   public Image[] actionCharImages = new Image[3];
   public Image[] backgrounds = new Image[13];
   public Image[] charBA = new Image[18];
   public Image[] charDA = new Image[18];
   public Image[] charGA = new Image[25];
   public Image[] choImages = new Image[3];
   public Image[] effectB = new Image[5];
   public Image[] effectB1 = new Image[13];
   public Image[] effectD = new Image[11];
   public Image[] effectD1 = new Image[3];
   public Image[] effectG = new Image[7];
   public Image[] effectG1 = new Image[8];
   public Image[] extraEffects = new Image[1];
   public Image[] fieldChars = new Image[4];
   /**
    * drawField indexes this by Settings.facing, which fieldKey only sets to 0 to 3.
    */
   public Image[] gcharImages = new Image[12];
   public Image[] iceBall = new Image[8];
   public Image[] icons = new Image[2];
   public Image[] itemImages = new Image[5];
   public Image[] keyTextImages = new Image[3];
   public Image[] menuBackImages = new Image[4];
   public Image[] menuPointImages = new Image[2];
   /**
    * drawScreen uses entries 0 to 4, one per menu line; the entry for menuIndex comes from
    * menuTextImages2 instead.
    */
   public Image[] menuTextImages1 = new Image[6];
   public Image[] menuTextImages2 = new Image[6];
   public Image[] monEffects = new Image[23];
   /**
    * drawField draws object i with entry i % 47, so maps with more objects reuse images.
    */
   public Image[] npcImages = new Image[47];
   public Image[] numImages = new Image[4];
   /**
    * Four quarters of one picture, drawn at x 0 or 120 and y 0 or 100.
    */
   public Image[] prologueFace = new Image[4];
   public Image[] prologueImages = new Image[7];
   public Image[] shipImages = new Image[2];
   public Image[] swordEffects = new Image[13];
   public Image[] swordImages = new Image[15];
   public Image[] windowImages = new Image[2];
   // Tile sets of the current map: three sets of frames, indexed by the layers' bytes.
   public Image[][] mapTiles = new Image[][]{new Image[120], new Image[127], new Image[125]};
}
