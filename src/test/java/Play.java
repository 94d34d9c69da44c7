import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import static org.junit.Assert.fail;

/**
 * Drives the game from the tests as a player does: keys on the canvas, then a wait for the
 * game thread or the load thread to get there.
 */
public class Play {
	static GameCanvas canvas;

	/** A new game view through the game's relaunch path, up to the intro's sound prompt. */
	static GameCanvas toSoundPrompt() throws InterruptedException {
		Object old = Display.getDisplay(Mir2Launcher.current).getCurrent();
		Mir2Launcher.current.showView();
		// The display changes a moment later, and at the first start the launcher's own view may
		// still be on its way: follow whatever view is current.
		for (int i = 0; i < 800; i++) {
			Object current = Display.getDisplay(Mir2Launcher.current).getCurrent();
			if (current != old && current instanceof GameCanvas) {
				canvas = (GameCanvas) current;
				if (canvas.introScreen.stage == 3) {
					return canvas;
				}
			}
			Thread.sleep(25);
		}
		fail("the intro did not reach its sound prompt");
		return canvas;
	}

	/** Through the intro (sound on or off) to the main menu. */
	static GameContext toMenu(boolean sound) throws InterruptedException {
		toSoundPrompt();
		key(sound ? -6 : -7);
		key(-5);
		for (int i = 0; i < 400 && canvas.startupMode; i++) {
			Thread.sleep(25);
		}
		waitState(3);
		return canvas.game;
	}

	/** From the menu, a new game up to its field on stage 0, through the prologue and the opening talk. */
	static GameContext toField() throws InterruptedException {
		GameContext game = toMenu(false);
		key(-5);
		waitState(4);
		selectUntil(100);
		selectUntil(7);
		selectUntil(5);
		return game;
	}

	/** Presses select until the game is in the given state. */
	static void selectUntil(int state) throws InterruptedException {
		for (int i = 0; i < 20 && canvas.game.state != state; i++) {
			key(-5);
			waitLoaded();
		}
		waitState(state);
	}

	/** The text the next frame draws, caught by standing in for the engine's Graphics. */
	static String page(GameContext game) throws InterruptedException {
		final StringBuffer drawn = new StringBuffer();
		Graphics screen = game.graphics;
		game.graphics = new Graphics() {
			public void setColor(int rgb) {
			}

			public void fillRect(int x, int y, int width, int height) {
			}

			public void drawImage(Image image, int x, int y, int anchor) {
			}

			public void drawString(String text, int x, int y, int anchor) {
				drawn.append(text);
			}
		};
		game.needsRepaint = true;
		for (int i = 0; i < 400 && (game.needsRepaint || drawn.length() == 0); i++) {
			Thread.sleep(25);
		}
		Thread.sleep(100);
		game.graphics = screen;
		return drawn.toString();
	}

	static void key(int keyCode) {
		canvas.keyPressed(keyCode);
		canvas.keyReleased(keyCode);
	}

	static void waitLoaded() throws InterruptedException {
		for (int i = 0; i < 800 && canvas.game.loading; i++) {
			Thread.sleep(25);
		}
	}

	static void waitState(int state) throws InterruptedException {
		for (int i = 0; i < 800 && (canvas.game == null || canvas.game.loading || canvas.game.state != state); i++) {
			Thread.sleep(25);
		}
		if (canvas.game.loading || canvas.game.state != state) {
			fail("expected state " + state + " but the game is in " + canvas.game.state + (canvas.game.loading ? ", loading" : ""));
		}
	}
}
