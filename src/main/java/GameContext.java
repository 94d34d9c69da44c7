import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The game engine that GameCanvas hands over to after the intro: it draws the current state,
 * turns keys into moves and state switches, and has ResourceLoader load what each state needs.
 * States: 0 start, 3 menu, 4 prologue, 100 prologue stage, 5/6/16/17 field, 7/8 talk, 61 action
 * stage, 104 tutorial, 27 ending.
 */
public class GameContext {
   public static boolean popupVisible = false;
   GameCanvas owner;
   Graphics graphics;
   ResourceLoader loader;
   GameView view;
   GameImages images = new GameImages();
   GameDataStore dataStore;
   SoundPlayer soundPlayer;
   Popup popup;
   public int state;
   public boolean paused;
   public boolean active;
   public int mode;
   public int frameCount;
   public boolean needsRepaint;
   public boolean skyBackground;
   // Set by ResourceLoader's load thread.
   public boolean loading;
   public boolean ready;
   public int progress;
   public int nextState;
   public String scenarioName;
   public int scenarioNum;
   public byte soundId;
   public int fastMode;
   public int saveSlot = 1;
   public byte[] partyIds = {0, 1, 2};
   // The current map's objects; an object's state is 1 once its action stage is cleared.
   public boolean hasExtraData;
   public MapData extraData;
   // Four tile layers indexed [column][row]; layer 0 and 1 use tile sets 0 and 1, layers 2 and 3
   // set 2.
   public byte[][] tileLayer0;
   public byte[][] tileLayer1;
   public byte[][] tileLayer2;
   public byte[][] tileLayer3;
   public int mapRows;
   public int mapCols;
   int menuIndex;
   int textPage;
   int actionObject;

   public GameContext(GameCanvas owner) {
      this.owner = owner;
      this.view = new GameView(this);
      this.dataStore = new GameDataStore(this);
   }

   /**
    * Starts a state switch: taskId names the state being left, subId the state being entered.
    */
   void load(int taskId, int subId) {
      this.loading = true;
      this.loader.startLoad(taskId, subId);
   }

   public void drawScreen() {
      this.frameCount++;
      if (this.state == 0 && !this.loading) {
         this.load(0, 3);
      }

      if (this.loading) {
         this.graphics.setColor(0x404040);
         this.graphics.fillRect(20, 296, 200, 8);
         this.graphics.setColor(0xffff00);
         this.graphics.fillRect(20, 296, Math.min(this.progress * 5, 200), 8);
         this.needsRepaint = true;
         return;
      }

      switch(this.state) {
      case 3:
         this.drawImage(this.images.menuBackImages[0], 0, 0);
         for(int i = 0; i < 5; i++) {
            this.drawImage(i == this.menuIndex ? this.images.menuTextImages2[i] : this.images.menuTextImages1[i], 90, 150 + i * 30);
         }
         this.drawImage(this.images.menuPointImages[0], 60, 150 + this.menuIndex * 30);
         break;
      case 4:
         this.drawImage(this.images.prologueFace[0], 0, 0);
         this.drawImage(this.images.prologueFace[1], 120, 0);
         this.drawImage(this.images.prologueFace[2], 0, 100);
         this.drawImage(this.images.prologueFace[3], 120, 100);
         this.drawText(this.scenarioName, 30);
         break;
      case 100:
         this.drawImage(this.images.backgrounds[0], 0, 0);
         this.drawImage(this.images.prologueImages[0], 40, 120);
         this.drawImage(this.images.charGA[0], 160, 120);
         this.drawText(this.scenarioName, this.dataStore.span);
         break;
      case 7:
      case 8:
         this.drawField();
         this.drawText(this.scenarioName, 30);
         break;
      case 61:
         this.drawImage(this.images.backgrounds[0], 0, 0);
         this.drawImage(this.images.charGA[0], 50, 160);
         this.drawImage(this.images.monEffects[0], 170, 160);
         this.drawImage(this.images.keyInfoImage, 0, 280);
         break;
      case 104:
         this.drawImage(this.images.tutorialImage, 0, 0);
         break;
      case 27:
         this.drawImage(this.images.menuBackImages[0], 0, 0);
         this.drawText(this.scenarioName, 30);
         break;
      default:
         this.drawField();
      }
   }

   void drawImage(Image image, int x, int y) {
      this.graphics.drawImage(image, x, y, Graphics.TOP | Graphics.LEFT);
   }

   /**
    * Draws one page (7 rows of cols characters) of text in a box at the bottom of the screen.
    */
   void drawText(String text, int cols) {
      text = shownText(text);
      this.graphics.setColor(0x000040);
      this.graphics.fillRect(0, 200, 240, 120);
      this.graphics.setColor(0xffffff);
      for(int row = 0; row < 7; row++) {
         int start = (this.textPage * 7 + row) * cols;
         if (start >= text.length()) {
            break;
         }

         this.graphics.drawString(text.substring(start, Math.min(text.length(), start + cols)), 6, 204 + row * 16, Graphics.TOP | Graphics.LEFT);
      }
   }

   /**
    * Turns the page; false when the text has no page left, and the next text starts at its first.
    */
   boolean nextPage(String text, int cols) {
      this.textPage++;
      if (this.textPage * 7 * cols < shownText(text).length()) {
         return true;
      }

      this.textPage = 0;
      return false;
   }

   /**
    * The text without the scenario-number marker that ends it: the two characters before its last
    * '$', which the loader reads as scenarioNum.
    */
   static String shownText(String text) {
      int marker = text.lastIndexOf('$');
      return marker < 2 ? text : text.substring(0, marker - 2);
   }

   /**
    * The map's 15 by 20 tiles around the party, its uncleared objects and the party in the middle.
    */
   void drawField() {
      int left = Settings.myPointX - 7;
      int top = Settings.myPointY - 10;
      byte[][][] layers = new byte[][][]{this.tileLayer0, this.tileLayer1, this.tileLayer2, this.tileLayer3};
      for(int l = 0; l < 4; l++) {
         Image[] tiles = this.images.mapTiles[l < 2 ? l : 2];
         for(int c = 0; c < 15; c++) {
            for(int r = 0; r < 20; r++) {
               int x = left + c;
               int y = top + r;
               if (x >= 0 && y >= 0 && x < this.mapCols && y < this.mapRows) {
                  int tile = layers[l][x][y] & 255;
                  if (tile != 0 && tile < tiles.length && tiles[tile] != null) {
                     this.drawImage(tiles[tile], c * 16, r * 16);
                  }
               }
            }
         }
      }

      for(int i = 0; i < this.extraData.tileCount; i++) {
         if (this.extraData.states[i] == 0) {
            this.drawImage(this.images.npcImages[i % this.images.npcImages.length], (this.extraData.positions[i][0] - left) * 16, (this.extraData.positions[i][1] - top) * 16);
         }
      }

      this.drawImage(this.images.gcharImages[Settings.facing], 112, 160);
   }

   public void handleKeyPressed(int keyCode) {
      if (this.loading || this.paused) {
         return;
      }

      popupVisible = false;
      this.needsRepaint = true;
      switch(this.state) {
      case 3:
         if (keyCode == -1) {
            this.menuIndex = (this.menuIndex + 4) % 5;
         } else if (keyCode == -2) {
            this.menuIndex = (this.menuIndex + 1) % 5;
         } else if (keyCode == -5) {
            this.selectMenu();
         }
         break;
      case 4:
         if (keyCode == -5 && !this.nextPage(this.scenarioName, 30)) {
            this.load(4, 100);
         }
         break;
      case 100:
         if (keyCode == -5 && !this.nextPage(this.scenarioName, this.dataStore.span)) {
            this.load(61, 5);
         }
         break;
      case 7:
      case 8:
         if (keyCode == -5 && !this.nextPage(this.scenarioName, 30)) {
            Settings.scene++;
            this.state = this.nextState != 0 ? this.nextState : 5;
            this.nextState = 0;
         }
         break;
      case 61:
         if (keyCode == -5) {
            this.clearObject();
         }
         break;
      case 104:
         if (keyCode == -5) {
            this.load(28, 3);
         }
         break;
      case 27:
         if (keyCode == -6) {
            this.load(27, 5);
         } else if (keyCode == -5 && !this.nextPage(this.scenarioName, 30)) {
            this.load(27, 3);
         }
         break;
      default:
         this.fieldKey(keyCode);
      }
   }

   void selectMenu() {
      if (this.menuIndex == 0) {
         this.newGame();
         this.load(3, 4);
      } else if (this.menuIndex == 1) {
         if (this.dataStore.loadRecord("game_data_1" + this.saveSlot) != null) {
            // The field is always the 50 by 40 map; its type is not part of the save.
            Settings.mapType = 2;
            this.load(3, 5);
         }
      } else if (this.menuIndex == 2) {
         this.load(3, 104);
      } else if (this.menuIndex == 3) {
         this.dataStore.uploadRanking((byte)1);
      } else {
         this.owner.exitApp();
      }
   }

   /**
    * The party and story position of a new game: one member at level 1 in the middle of stage 0.
    */
   void newGame() {
      Settings.stage = 0;
      Settings.chapter = 0;
      Settings.scene = 0;
      Settings.playTime = 0L;
      Settings.partySize = 1;
      Settings.memberLevels[0] = 1;
      Settings.memberHp[0] = Settings.memberMaxHp[0] = 100;
      Settings.memberMp[0] = Settings.memberMaxMp[0] = 50;
      Settings.memberAttack[0] = 10;
      Settings.memberDefense[0] = 10;
      Settings.myPointX = 25;
      Settings.myPointY = 20;
      Settings.facing = 0;
      this.unlock(this.partyIds[0]);
      this.extraData = null;
      this.hasExtraData = false;
      this.dataStore.startTimer();
   }

   void fieldKey(int keyCode) {
      if (keyCode == -6) {
         this.dataStore.stopTimer();
         this.dataStore.saveGameData1((short)this.saveSlot);
         this.dataStore.saveGameData2((short)this.saveSlot);
         this.dataStore.saveInventory((short)this.saveSlot);
         this.view.showPopup("SAVE");
      } else if (keyCode == -7) {
         this.load(5, 3);
      } else if (keyCode >= -4 && keyCode <= -1) {
         // facing: 0 up, 1 down, 2 left, 3 right.
         Settings.facing = (byte)(-1 - keyCode);
         int x = Settings.myPointX + (keyCode == -3 ? -1 : keyCode == -4 ? 1 : 0);
         int y = Settings.myPointY + (keyCode == -1 ? -1 : keyCode == -2 ? 1 : 0);
         if (x >= 0 && y >= 0 && x < this.mapCols && y < this.mapRows) {
            Settings.myPointX = (short)x;
            Settings.myPointY = (short)y;
            Settings.stepCount++;
            for(int i = 0; i < this.extraData.tileCount; i++) {
               if (this.extraData.states[i] == 0 && this.extraData.positions[i][0] == x && this.extraData.positions[i][1] == y) {
                  this.actionObject = i;
                  this.load(5, 61);
                  return;
               }
            }
         }
      }
   }

   /**
    * Clears the action stage's object; the last one of the map leads to the ending, whose clear
    * time is recorded.
    */
   void clearObject() {
      this.extraData.states[this.actionObject] = 1;
      for(int i = 0; i < this.extraData.tileCount; i++) {
         if (this.extraData.states[i] == 0) {
            this.load(61, 5);
            return;
         }
      }

      this.dataStore.stopTimer();
      this.dataStore.savePlayTime(0, (byte)this.saveSlot);
      this.load(61, 27);
   }

   public void handleKeyReleased(int keyCode) {
      // Every move and choice happens on the key press.
   }

   public void pause() {
      this.paused = true;
      this.soundPlayer.stop();
      this.view.showPopup("PAUSE");
   }

   public void resume() {
      this.paused = false;
      popupVisible = false;
      this.soundPlayer.resume();
      this.view.refresh();
   }

   public void startMusic(String path, boolean loop, int track) {
      // As GameCanvas.startMusic, on the player the game took over from the intro.
      if (Settings.soundLevel != 0) {
         try {
            this.soundPlayer.pendingTrack = track;
            this.soundPlayer.setTrack(path, loop);
            this.soundPlayer.playTrack();
         } catch (Exception e) {
         }
      }
   }

   /**
    * The objects of the current stage's map, from MapData.lookupTable: pairs of row and column.
    */
   public void prepareExtraData() {
      this.extraData = new MapData();
      int[][] objects = this.extraData.lookupTable[Settings.stage];
      this.extraData.index = Settings.stage;
      this.extraData.tileCount = objects.length;
      this.extraData.allocateArrays();
      for(int i = 0; i < objects.length; i++) {
         this.extraData.positions[i][0] = objects[i][1];
         this.extraData.positions[i][1] = objects[i][0];
      }

      this.hasExtraData = true;
   }

   /**
    * Kind 0 and 1 (the loader's tasks 100 and 200) have no scene data to play. Kind 2 opens the
    * map of the stage just set, as the ending's way into stage 24 needs.
    */
   public void playScene(int kind, byte sceneId) {
      if (kind == 2) {
         this.loader.loadMapTiles(2, 0);
         this.enterStage(Settings.stage);
      }
   }

   /**
    * Stage 100 lays out its text; a field stage keeps its objects while it stays the same stage.
    */
   public void enterStage(int stage) {
      this.textPage = 0;
      if (stage == 100) {
         // Laid out as blocks of a speaker marker ("1$"), the name padded to span and two lines of
         // span characters; without the markers, each block is three rows.
         this.dataStore.compactText();
         String laid = this.dataStore.decodeText(this.dataStore.data, this.dataStore.length);
         StringBuffer rows = new StringBuffer();
         for(int i = 0; i < laid.length(); i++) {
            if (i + 1 < laid.length() && laid.charAt(i + 1) == '$') {
               i++;
            } else {
               rows.append(laid.charAt(i));
            }
         }

         this.scenarioName = rows.toString();
      } else if (stage != 61 && stage != 104 && (this.extraData == null || this.extraData.index != Settings.stage)) {
         this.prepareExtraData();
      }
   }

   /**
    * Drops the field's tile layers when the field is left for the menu.
    */
   public void clearBuffers() {
      this.tileLayer0 = null;
      this.tileLayer1 = null;
      this.tileLayer2 = null;
      this.tileLayer3 = null;
      System.gc();
   }

   /**
    * After an action stage or the tutorial: the next stage starts unloaded.
    */
   public void resetStates() {
      this.ready = false;
   }

   /**
    * Before the prologue stage loads.
    */
   public void resetBattle() {
      this.ready = false;
      this.textPage = 0;
   }

   /**
    * The restored party size: at 2 the second member has joined.
    */
   public int readFlag() {
      return Settings.partySize;
   }

   public void unlock(int partyId) {
      Settings.unlocked[partyId] = 1;
   }
}
