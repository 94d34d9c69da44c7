import java.io.File;
import java.net.Socket;

import org.junit.Test;
import org.junit.runner.RunWith;

import static org.junit.Assert.assertEquals;

@RunWith(MidletRunner.class)
public class RankingTest {
	@Test
	public void rankingStringHoldsTheSavedSlotsTimeLevelsAndEquipment() throws Exception {
		GameContext game = Play.toMenu(false);
		Settings.playTime = 125900L;
		game.dataStore.savePlayTime(0, (byte) 1);
		Settings.memberLevels[0] = 7;
		Settings.inventory[30][0] = 11;
		Settings.inventory[38][19] = 4;
		game.dataStore.saveGameData1((short) 1);
		game.dataStore.saveInventory((short) 1);
		Settings.memberLevels[0] = 1;
		Settings.inventory[38][19] = 0;
		long seconds = game.dataStore.loadPlayTime()[0] / 1000L;
		String ranking = game.dataStore.buildRankingString((byte) 1);
		String[] fields = ranking.split("/");
		assertEquals(5 + 9 * 19, fields.length);
		assertEquals("1/" + seconds + "/7/", ranking.substring(0, ranking.indexOf("/7/") + 3));
		assertEquals("11", fields[5]);
		assertEquals("4", fields[fields.length - 1]);
	}

	@Test
	public void theMenusRankingEntryGetsTheStandInsRankFromEveryRecordItKeeps() throws Exception {
		Process server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/RankingServer.java", "8642")
				.redirectErrorStream(true).redirectOutput(new File("target/ranking-server.log")).start();
		try {
			for (int i = 0; i < 300; i++) {
				try {
					new Socket("127.0.0.1", 8642).close();
					break;
				} catch (Exception e) {
					Thread.sleep(100);
				}
			}
			GameContext game = Play.toMenu(false);
			Settings.playTime = 300000L;
			game.dataStore.savePlayTime(0, (byte) 1);
			for (int i = 0; i < 3; i++) {
				Play.key(-2);
			}
			Play.key(-5);
			assertEquals("1/1", new String(game.dataStore.payload));
			Settings.playTime = 1000L;
			game.dataStore.savePlayTime(0, (byte) 1);
			Play.key(-5);
			assertEquals("1/2", new String(game.dataStore.payload));
		} finally {
			server.destroy();
		}
	}
}
