import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class Mir2 extends MIDlet {
 
	// true if paused or false if started or unpaused.
	boolean paused;
	
	public static int launchCount = 0;
	
	private GameCanvas gameView;

	public void destroyApp(boolean unconditional) {
		gameView = null;
		
		Display.getDisplay(this).setCurrent(null);
		notifyDestroyed();
	}
	
	public void pauseApp() {
		paused = true;

	}

	public void startApp() {
		// Check launch count.
		if (launchCount == 0) {
			new SplashScreen( this ).start2();
			launchCount++;
		} else {
			showView();
		}
	}

	public void clearPaused() {
		paused = false;
	}

	public void showView() {
		if (!paused) {
			gameView = new GameCanvas(this);
			Display.getDisplay(this).setCurrent(gameView);
			gameView.startThread();
		} else {
			paused = false;
		}
	}

	public void resumeApp() {
		clearPaused();
	}

	public void restoreView() {
		showView();
	}

}
