import javax.microedition.rms.RecordStore;

import org.junit.Test;
import org.junit.runner.RunWith;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

/**
 * GameDataStore's record layouts and rules, on the running game's store.
 */
@RunWith(MidletRunner.class)
public class StoreRulesTest {
	@Test
	public void gameData1KeepsEveryFieldOfItsLayoutAndAnEmptySlotChangesNothing() throws Exception {
		GameDataStore store = Play.toMenu(false).dataStore;
		Settings.playTime = 123456789012L;
		for (int m = 0; m < 3; m++) {
			Settings.memberLevels[m] = (byte) (10 + m);
			Settings.memberHp[m] = (short) (300 + m);
			Settings.memberMaxHp[m] = (short) (400 + m);
			Settings.memberMp[m] = (short) (-5 - m);
			Settings.memberDefense[m] = (short) (600 + m);
			Settings.memberExp[m] = 70000 + m;
			Settings.memberJobs[m] = (byte) m;
			Settings.memberEquipSlots[m][1] = (byte) (20 + m);
			for (int s = 0; s < 15; s++) {
				Settings.memberSkills[m][s] = (byte) (s + 1);
			}
		}
		Settings.gold = 987654;
		Settings.partySize = 3;
		store.saveGameData1((short) 7);
		Settings.memberHp[2] = 0;
		Settings.memberExp[1] = 0;
		Settings.gold = 0;
		Settings.playTime = 0L;
		store.loadGameData1((short) 7);
		assertEquals(123456789012L, Settings.playTime);
		assertEquals(302, Settings.memberHp[2]);
		assertEquals(-7, Settings.memberMp[2]);
		assertEquals(70001, Settings.memberExp[1]);
		assertEquals(987654, Settings.gold);
		assertEquals(22, Settings.memberEquipSlots[2][1]);
		assertEquals(3, Settings.partySize);
		// The first member keeps 12 skills, the others 15.
		assertEquals(12, Settings.memberSkills[0][11]);
		assertEquals(0, Settings.memberSkills[0][12]);
		assertEquals(15, Settings.memberSkills[1][14]);

		Settings.gold = 5;
		store.loadGameData1((short) 8);
		assertEquals(5, Settings.gold);
	}

	@Test
	public void gameData2KeepsPositionFlagsAndObjectsOnlyBehindALoadedGameData1() throws Exception {
		GameContext game = Play.toField();
		GameDataStore store = game.dataStore;
		Settings.myPointX = 31;
		Settings.mePointY = -2;
		Settings.stepCount = 65538;
		Settings.chapter = 4;
		Settings.eventFlags[63] = 9;
		game.extraData.states[13] = 1;
		game.extraData.timers[0] = 1000;
		store.saveGameData1((short) 6);
		store.saveGameData2((short) 6);
		Settings.myPointX = 0;
		Settings.eventFlags[63] = 0;
		game.extraData.states[13] = 0;

		Settings.memberLevels[0] = 0;
		store.loadGameData2((short) 6);
		assertEquals(0, Settings.myPointX);

		store.loadGameData1((short) 6);
		// A step count still in memory is replaced, not mixed with the saved one.
		Settings.stepCount = 1;
		store.loadGameData2((short) 6);
		assertEquals(31, Settings.myPointX);
		assertEquals(-2, Settings.mePointY);
		assertEquals(65538, Settings.stepCount);
		assertEquals(4, Settings.chapter);
		assertEquals(9, Settings.eventFlags[63]);
		assertEquals(1, game.extraData.states[13]);
		assertEquals(1000, game.extraData.timers[0]);
		assertEquals(45, game.extraData.positions[13][0]);
	}

	@Test
	public void playTimeKeepsTheSmallerTimeOfEachMode() throws Exception {
		GameDataStore store = Play.toMenu(false).dataStore;
		try {
			RecordStore.deleteRecordStore("play_time");
		} catch (Exception e) {
		}
		Settings.playTime = 5000L;
		store.savePlayTime(0, (byte) 3);
		Settings.playTime = 9000L;
		store.savePlayTime(0, (byte) 4);
		long[] times = store.loadPlayTime();
		assertEquals(5000L, times[0]);
		assertEquals(4, times[2]);
		Settings.playTime = 2000L;
		store.savePlayTime(0, (byte) 4);
		assertEquals(2000L, store.loadPlayTime()[0]);
		// Mode 1 has no time yet, so its first one is kept.
		Settings.playTime = 8000L;
		store.savePlayTime(1, (byte) 4);
		assertEquals(8000L, store.loadPlayTime()[1]);
		assertEquals(2000L, store.loadPlayTime()[0]);

		RecordStore.deleteRecordStore("play_time");
		store.savePlayTime(1, (byte) 5);
		times = store.loadPlayTime();
		assertEquals(0L, times[0]);
		assertEquals(8000L, times[1]);
		store.savePlayTime(0, (byte) 5);
		assertEquals(8000L, store.loadPlayTime()[0]);
	}

	@Test
	public void stopTimerAddsEachIntervalOnce() throws Exception {
		GameDataStore store = Play.toMenu(false).dataStore;
		Settings.playTime = 0L;
		store.startTimer();
		Thread.sleep(120);
		store.stopTimer();
		long first = Settings.playTime;
		Thread.sleep(120);
		store.stopTimer();
		assertFalse(first < 100 || first > 1000);
		assertFalse(Settings.playTime - first < 100 || Settings.playTime - first > 1000);
	}

	@Test
	public void compactTextPadsTheSpeakerAndRepeatsItAfterTwoLines() throws Exception {
		GameDataStore store = Play.toMenu(false).dataStore;
		String raw = store.loadText("prologue_1", 1);
		assertEquals('2', raw.charAt(raw.length() - 2));
		store.compactText();
		String laid = new String(store.data, 0, store.length, "UTF-8");
		// "Narrator" (8 letters) is padded to span (17) columns, then 34 columns of text follow
		// before the next marker ('1' + 1) repeats the speaker.
		assertEquals("1$Narrator         ", laid.substring(0, 19));
		assertEquals("2$Narrator", laid.substring(19 + 34, 19 + 34 + 10));
		assertNull(store.readText("no_such_text"));

		// A text may start with the marker sign, with no marker character before it.
		store.data = "$Narrator Hello".getBytes("UTF-8");
		store.length = store.data.length;
		store.decodeText(store.data, store.length);
		store.compactText();
		assertEquals("$Narrator         ", new String(store.data, 0, 18, "UTF-8"));
	}
}
