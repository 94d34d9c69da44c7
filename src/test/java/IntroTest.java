/*
 * Checks the intro's sound prompt and the hand-over to GameContext. With sound on, the intro's
 * player plays and the game keeps that same player for the field music; with sound off, no track
 * is ever set. Hiding the canvas pauses the game and ignores keys until it is shown again.
 */
import org.junit.Test;
import org.junit.runner.RunWith;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(MidletRunner.class)
public class IntroTest {
	@Test
	public void soundOnPlaysIntroMusicThenTheGameTakesOverWithFieldMusic() throws Exception {
		GameCanvas canvas = Play.toSoundPrompt();
		SoundPlayer player = canvas.soundPlayer;
		// Key -6 answers yes to sound (level 1); key -7 below answers no (level 0).
		Play.key(-6);
		assertEquals(1, Settings.soundLevel);
		assertEquals("/sound/intro_2.mid", player.trackPath);
		assertEquals(4, canvas.introScreen.stage);
		Play.key(-5);
		Play.waitState(3);
		GameContext game = canvas.game;
		assertFalse(canvas.startupMode);
		// The same SoundPlayer object, not a copy.
		assertTrue(game.soundPlayer == player);
		assertEquals("/sound/field_1.mid", player.trackPath);
	}

	@Test
	public void soundOffRequestsNoMusic() throws Exception {
		GameCanvas canvas = Play.toSoundPrompt();
		Play.key(-7);
		assertEquals(0, Settings.soundLevel);
		canvas.startMusic("/sound/intro_2.mid", true, 0);
		assertNull(canvas.soundPlayer.trackPath);
		Play.key(-5);
		Play.waitState(3);
		assertNull(canvas.game.soundPlayer.trackPath);
	}

	@Test
	public void hidingPausesTheGameUnderItsPopupAndShowingResumesIt() throws Exception {
		GameContext game = Play.toMenu(true);
		Play.canvas.hideNotify();
		assertTrue(game.paused);
		assertTrue(GameContext.popupVisible);
		// This key is dropped while paused, so the menu line stays 0.
		Play.key(-2);
		assertEquals(0, game.menuIndex);
		Play.canvas.showNotify();
		assertFalse(game.paused);
		assertFalse(GameContext.popupVisible);
		Play.key(-2);
		assertEquals(1, game.menuIndex);
	}
}
