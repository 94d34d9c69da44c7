/*
 * Drives the game: startThread launches one thread whose loop asks for a full repaint and then
 * sleeps for a delay picked from startupMode, the game state and the speed settings. paint, key
 * and visibility callbacks go to IntroScreen while startupMode is true and to GameContext
 * afterwards. The SoundPlayer is created here and driven by startMusic and the visibility
 * callbacks. The game field is not assigned in this class, so it must be set before startupMode is
 * cleared, since run and paint then read it.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Runs the game thread and sends painting, keys and visibility changes either to the intro screen
 * (while startupMode is set) or to the game engine.
 */
public class GameCanvas extends Canvas implements Runnable {
   GameContext game;
   SoundPlayer soundPlayer;
   int centerX;
   int centerY;
   int width;
   int height;
   public boolean startupMode = true;
   public boolean inBackground = false;
   Mir2 app;
   Thread gameThread;
   IntroScreen introScreen;

   public GameCanvas(Mir2 app) {
      this.app = app;
      // The size is fixed at 240x320 whatever the device reports, so centerX is 120 and centerY
      // 160; painting and the border use these fields.
      this.width = 240;
      this.height = 320;
      this.centerX = this.width / 2;
      this.centerY = this.height / 2;
      this.setFullScreenMode(true);
      this.introScreen = new IntroScreen(this);
      this.soundPlayer = new SoundPlayer();
   }

   public void run() {
      try {
         // The loop has no exit: any exception lands in the catch below and ends the thread for
         // good, because gameThread stays set and startThread will not start another.
         while(true) {
            this.repaintCanvas();
            if (this.startupMode) {
               if (this.introScreen.stage >= 5) {
                  Thread.sleep(80L);
               } else {
                  Thread.sleep(80L);
               }
            } else if (this.game.state == 63 || this.game.state == 104) {
               // The delay is 85 - 5 × fieldSpeed ms for values 0 to 9, e.g. fieldSpeed 3 waits 70
               // ms.
               switch(Settings.fieldSpeed) {
               case 0:
                  Thread.sleep(85L);
                  break;
               case 1:
                  Thread.sleep(80L);
                  break;
               case 2:
                  Thread.sleep(75L);
                  break;
               case 3:
                  Thread.sleep(70L);
                  break;
               case 4:
                  Thread.sleep(65L);
                  break;
               case 5:
                  Thread.sleep(60L);
                  break;
               case 6:
                  Thread.sleep(55L);
                  break;
               case 7:
                  Thread.sleep(50L);
                  break;
               case 8:
                  Thread.sleep(45L);
                  break;
               case 9:
                  Thread.sleep(40L);
               }
            } else if (this.game.state == 5 || this.game.state == 7 && Settings.subState != 7) {
               switch(Settings.battleSpeed) {
               case 0:
                  Thread.sleep(80L);
                  break;
               case 1:
                  Thread.sleep(70L);
                  break;
               case 2:
                  Thread.sleep(60L);
                  break;
               case 3:
                  Thread.sleep(50L);
                  break;
               case 4:
                  Thread.sleep(40L);
               }
            } else if (this.game.state == 2) {
               Thread.sleep(80L);
            } else if (this.game.state == 100) {
               Thread.sleep(80L);
            } else if (this.game.state == 3) {
               Thread.sleep(10L);
            } else {
               Thread.sleep(150L);
            }
         }
      } catch (Exception e) {
         e.printStackTrace();
      }
   }

   public void repaintCanvas() {
      this.repaint(0, 0, this.width, this.height);
   }

   protected void paint(Graphics gr) {
      try {
         gr.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
         if (this.startupMode) {
            // The intro is drawn and then advanced, so it moves one step per painted frame.
            this.introScreen.render(gr);
            this.introScreen.update();
         } else {
            // The screen is cleared and redrawn only on request or while a popup shows.
            // needsRepaint is cleared before drawScreen, so a request made during drawing survives
            // to the next frame.
            if (this.game.needsRepaint || GameContext.popupVisible) {
               if (this.game.needsRepaint) {
                  this.game.needsRepaint = false;
               }

               if (this.game.skyBackground) {
                  gr.setColor(7181055);
                  gr.fillRect(0, 0, this.width, this.height);
               } else {
                  gr.setColor(0);
                  gr.fillRect(0, 0, this.width, this.height);
               }

               this.game.drawScreen();
            }

            if (GameContext.popupVisible) {
               // The popup is centred on its x, y and drawn through game.graphics, not the gr
               // passed in.
               this.game.graphics.drawImage(this.game.popup.image, this.game.popup.x, this.game.popup.y, Graphics.HCENTER | Graphics.VCENTER);
            }
         }
      } catch (Exception e) {
         e.printStackTrace();
      }

      // This sits outside the try, so the border is drawn even when the frame above throws.
      gr.setColor(16776960);
      gr.drawRect(0, 0, this.width - 1, this.height - 1);
   }

   protected void keyPressed(int keyCode) {
      if (this.startupMode) {
         this.introScreen.onKey(keyCode);
      } else {
         this.game.handleKeyPressed(keyCode);
      }

   }

   protected void keyReleased(int keyCode) {
      // Releases during the intro are dropped.
      if (!this.startupMode) {
         this.game.handleKeyReleased(keyCode);
      }

   }

   public void startThread() {
      // The guard keeps at most one loop thread per canvas.
      if (this.gameThread == null) {
         this.gameThread = new Thread(this);
         this.gameThread.start();
      }

   }

   public void showNotify() {
      // During the intro only the music pauses and resumes; afterwards the game is paused and
      // inBackground records it. The null check covers a game not yet set or cleared by exitApp.
      if (this.startupMode) {
         this.soundPlayer.resume();
      } else if (this.game != null) {
         this.inBackground = false;
         this.game.resume();
      }

   }

   public void hideNotify() {
      if (this.startupMode) {
         this.soundPlayer.stop();
      } else if (this.game != null) {
         this.inBackground = true;
         this.game.pause();
      }

   }

   public void startMusic(String path, boolean loop, int track) {
      // No music starts at all while Settings.soundLevel is 0.
      if (Settings.soundLevel != 0) {
         try {
            // pendingTrack must be set before playTrack, which reads it. Only track 0 starts a
            // MIDI player, and failures are swallowed.
            this.soundPlayer.pendingTrack = track;
            this.soundPlayer.setTrack(path, loop);
            this.soundPlayer.playTrack();
         } catch (Exception e) {
         }

      }
   }

   public void exitApp() {
      this.introScreen = null;
      this.game = null;
      // References are dropped first, then the app is destroyed and the platform is told.
      this.app.destroyApp(false);
      this.app.notifyDestroyed();
   }
}
