/**
 * Starts Mir2 behind its splash check, for tests and tries only (never in the shipped jar): it
 * puts the state the splash leaves when its check passes, then takes the game's own relaunch path.
 */
public class Mir2Launcher extends Mir2 {
	public static Mir2Launcher current;

	public void startApp() {
		SplashScreen.keyTable[14] = ResourceLoader.checkA;
		SplashScreen.keyTable[15] = ResourceLoader.checkB;
		SplashScreen.keyTable[16] = ResourceLoader.checkC;
		SplashScreen.keyTable[17] = ResourceLoader.checkD;
		SplashScreen.keyTable[18] = GameDataStore.vposite_L;
		SplashScreen.keyTable[19] = GameDataStore.holdLoop_B;
		SplashScreen.midlet = this;
		Mir2.launchCount = 1;
		current = this;
		super.startApp();
	}
}
