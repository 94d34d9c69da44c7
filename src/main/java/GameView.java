import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Sets up the engine's popup and asks GameCanvas for frames.
 */
public class GameView {
   GameContext game;

   public GameView(GameContext game) {
      this.game = game;
   }

   public void prepare() {
      this.game.popup = new Popup();
      this.game.popup.image = Image.createImage(140, 40);
      this.game.popup.x = this.game.owner.centerX;
      this.game.popup.y = this.game.owner.centerY;
   }

   /**
    * GameCanvas calls drawScreen only while needsRepaint is set.
    */
   public void refresh() {
      this.game.needsRepaint = true;
   }

   /**
    * Writes text into the popup's box and shows it.
    */
   public void showPopup(String text) {
      Graphics g = this.game.popup.image.getGraphics();
      g.setColor(0x000080);
      g.fillRect(0, 0, 140, 40);
      g.setColor(0xffffff);
      g.drawRect(0, 0, 139, 39);
      g.drawString(text, 70, 12, Graphics.TOP | Graphics.HCENTER);
      GameContext.popupVisible = true;
   }
}
