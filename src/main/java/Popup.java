import javax.microedition.lcdui.Image;

/**
 * A message box that GameCanvas draws over the screen while GameContext.popupVisible is set.
 */
public class Popup {
   public Image image;
   // The centre of the box on the screen.
   public int x;
   public int y;
}
