/*
 * Drives the running game through Play's key and wait helpers and checks the state each path
 * reaches. The paths are a new game through the prologue and opening talk to the field, saving and
 * continuing, clearing one action stage, clearing the last one into the ending and stage 24, and
 * the tutorial. Each wait names the state that the loader thread has to reach before the checks
 * can run.
 */
import javax.microedition.rms.RecordStore;

import org.junit.Test;
import org.junit.runner.RunWith;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(MidletRunner.class)
public class EngineTest {
	@Test
	public void newGameGoesThroughThePrologueAndTheOpeningTalkToTheField() throws Exception {
		GameContext game = Play.toMenu(false);
		// Key -5 picks the first menu line, the new game.
		Play.key(-5);
		Play.waitState(4);
		assertNotNull(game.images.prologueFace[3]);
		assertEquals(1, game.scenarioNum);
		// The page shows the text without the scenario marker the loader read.
		String page = Play.page(game);
		assertTrue(page, page.endsWith("stands in for it."));
		Play.selectUntil(100);
		// prologue_1 laid out by compactText: the speaker's name padded to the line width, then
		// two lines of text before the name comes again.
		assertTrue(game.scenarioName, game.scenarioName.startsWith("Narrator         Placeholder"));
		// The name padded to 17 characters plus two 17-character lines makes 51, so the next
		// block's name starts there.
		assertEquals("Narrator", game.scenarioName.substring(51, 59));
		Play.selectUntil(7);
		assertTrue(game.scenarioName.indexOf("opening scenario") >= 0);
		assertEquals(0, Settings.scene);
		Play.selectUntil(5);
		// Ending the talk advances the scene by one and enters field state 5.
		assertEquals(1, Settings.scene);
		// Stage 0's map has 14 objects.
		assertEquals(14, game.extraData.tileCount);
		assertNotNull(game.images.mapTiles[0][1]);
	}

	@Test
	public void continueRestoresTheSavedPositionAndStats() throws Exception {
		GameContext game = Play.toField();
		// Steps right from the new game's x of 25 to 26 before saving.
		Play.key(-4);
		Settings.memberHp[0] = 77;
		Play.key(-6);
		assertTrue(GameContext.popupVisible);
		Settings.memberHp[0] = 1;
		// Changes the position and the HP after the save, so the continue check can only pass if
		// the saved values come back.
		Play.key(-3);
		Play.key(-7);
		Play.waitState(3);
		Play.key(-2);
		Play.key(-5);
		Play.waitState(5);
		assertEquals(26, Settings.myPointX);
		assertEquals(20, Settings.myPointY);
		assertEquals(77, Settings.memberHp[0]);
		// Continue always opens the 50 by 40 map.
		assertEquals(40, game.mapRows);
	}

	@Test
	public void clearingAnActionStageReturnsToTheFieldWithItsObjectCleared() throws Exception {
		GameContext game = Play.toField();
		// Object 11 of stage 0 stands at column 24, row 21.
		Settings.myPointX = 24;
		Settings.myPointY = 20;
		// Pressing down from row 20 steps onto row 21, where object 11 stands, and that starts its
		// action stage.
		Play.key(-2);
		Play.waitState(61);
		assertNotNull(game.images.charGA[0]);
		Play.key(-5);
		Play.waitState(5);
		assertEquals(1, game.extraData.states[11]);
		// The object next to it is left uncleared.
		assertEquals(0, game.extraData.states[10]);
	}

	@Test
	public void clearingTheLastObjectEndsTheGameWithItsTimeRecordedThenStage24Opens() throws Exception {
		GameContext game = Play.toField();
		try {
			// Removes any earlier clear time, so the record read below is the one this clear
			// writes.
			RecordStore.deleteRecordStore("play_time");
		} catch (Exception e) {
		}
		// Every object except 11 is already cleared, so clearing 11 is the last clear and leads to
		// the ending.
		for (int i = 0; i < game.extraData.tileCount; i++) {
			game.extraData.states[i] = (byte) (i == 11 ? 0 : 1);
		}
		Settings.myPointX = 24;
		Settings.myPointY = 20;
		Play.key(-2);
		Play.waitState(61);
		Play.key(-5);
		Play.waitState(27);
		assertTrue(game.scenarioName.indexOf("ending") >= 0);
		long[] time = game.dataStore.loadPlayTime();
		assertEquals(Settings.playTime, time[0]);
		assertEquals(game.saveSlot, time[2]);
		// Key -6 in the ending opens stage 24 rather than the menu.
		Play.key(-6);
		Play.waitState(5);
		assertEquals(24, Settings.stage);
		assertEquals(16, game.extraData.tileCount);
		// Stage 24's layer 0 starts with the first byte of its map entry.
		assertEquals(game.loader.readResourceEntry(game.loader.layerEntryBase[24], "/data/map.dat")[0], game.tileLayer0[0][0]);
	}

	@Test
	public void tutorialOpensFromTheMenuAndReturnsToIt() throws Exception {
		GameContext game = Play.toMenu(false);
		Play.key(-2);
		Play.key(-2);
		// Two presses down move from the first menu line to the third, the tutorial.
		Play.key(-5);
		Play.waitState(104);
		assertNotNull(game.images.tutorialImage);
		Play.key(-5);
		Play.waitState(3);
		assertEquals(null, game.images.tutorialImage);
	}
}
