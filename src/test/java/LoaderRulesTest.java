/*
 * Works on the game's own ResourceLoader after Play has reached the menu. It covers reading
 * numbered entries of a bundle, the entry-base tables, loading a range of frames, filling the map
 * layers and the state a load ends in. The tests that go through GameContext.load wait for the
 * load thread before checking fields.
 */
import javax.microedition.lcdui.Image;

import org.junit.Test;
import org.junit.runner.RunWith;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

/**
 * ResourceLoader's bundle format, tables and the state each load leaves, on the running game.
 */
@RunWith(MidletRunner.class)
public class LoaderRulesTest {
	@Test
	public void entriesRunToTheNextStartOrTheEndAndAZeroStartIsEmpty() throws Exception {
		ResourceLoader loader = Play.toMenu(false).loader;
		// Entry 0 and a missing file both give null; entries 1 and 2 run up to the next entry's
		// start or to the end of the file.
		assertNull(loader.readResourceEntry(0, "/entries.dat"));
		assertEquals("abc", new String(loader.readResourceEntry(1, "/entries.dat")));
		assertEquals("defg", new String(loader.readResourceEntry(2, "/entries.dat")));
		assertNull(loader.readResourceEntry(0, "/no_such.dat"));
	}

	@Test
	public void offsetTablesStepFromTheirAnchors() throws Exception {
		ResourceLoader loader = Play.toMenu(false).loader;
		// Sample stages of the two tables; stage 24's layer base is what EngineTest reads its map
		// from.
		assertEquals(0x30, loader.layerEntryBase[2]);
		assertEquals(0x4c, loader.layerEntryBase[9]);
		assertEquals(0x6c, loader.layerEntryBase[10]);
		assertEquals(0x110, loader.layerEntryBase[34]);
		assertEquals(0x24, loader.tileSetEntryBase[2]);
		assertEquals(0x2a, loader.tileSetEntryBase[7]);
		assertEquals(0xae, loader.tileSetEntryBase[34]);
	}

	@Test
	public void skippedAndFilledFramesStayWhileTheRestLoadInOrder() throws Exception {
		ResourceLoader loader = Play.toMenu(false).loader;
		Image kept = Image.createImage(1, 1);
		Image[] frames = new Image[8];
		frames[6] = kept;
		// Loads frames 0 to 7 except 2 and 5; frame 6 is already filled and keeps its image.
		loader.loadMpngRange(frames, "/image/map/map_tile_20_1", 0, 7, new byte[] {2, 5});
		assertNull(frames[2]);
		assertNull(frames[5]);
		assertNotNull(frames[7]);
		assertEquals(kept, frames[6]);
		// A map tile is 16 pixels wide, the grid size drawField uses.
		assertEquals(16, frames[3].getWidth());
		// A frame past the file's last one gives null.
		assertNull(loader.loadMpngFrame("/image/menu/menu_text1", 6));
	}

	@Test
	public void stage0MapFillsEachLayerWithItsMapEntry() throws Exception {
		GameContext game = Play.toMenu(false);
		Settings.stage = 0;
		game.loader.loadMapTiles(2, 0);
		// Layers are indexed [column][row]: 50 columns of 40 rows.
		assertEquals(50, game.tileLayer0.length);
		assertEquals(40, game.tileLayer0[0].length);
		byte[][][] layers = {game.tileLayer0, game.tileLayer1, game.tileLayer2, game.tileLayer3};
		// Layers 0 to 2 are entries 0 to 2; stage 0's layer 3 is the entry before stage 1's run.
		int[] entries = {0, 1, 2, game.loader.layerEntryBase[1] - 1};
		for (int l = 0; l < 4; l++) {
			byte[] entry = game.loader.readResourceEntry(entries[l], "/data/map.dat");
			for (int c = 0; c < 50; c++) {
				byte[] column = new byte[40];
				// Each entry holds its layer column by column, 40 bytes per column.
				System.arraycopy(entry, c * 40, column, 0, 40);
				assertArrayEquals(column, layers[l][c]);
			}
		}
		assertEquals(2, Settings.mapType);
		assertEquals(0, Settings.mapIndex);
	}

	@Test
	public void aLoadEndsInItsTargetStateOrTheOneTheStoryRedirectsTo() throws Exception {
		GameContext game = Play.toMenu(false);
		game.newGame();
		// Scene 1 is past the opening talk, so this load stays in the field.
		Settings.scene = 1;
		load(game, 3, 5);
		assertEquals(5, game.state);
		// Stage 0, chapter 0, scene 0 opens with its scenario as a talk.
		Settings.scene = 0;
		load(game, 61, 5);
		assertEquals(7, game.state);
		game.nextState = 16;
		// A set nextState wins over the story's talk and is cleared once used.
		load(game, 61, 5);
		assertEquals(16, game.state);
		assertEquals(0, game.nextState);
		load(game, 5, 3);
		assertEquals(3, game.state);
		// Leaving the field for the menu drops the tile layers.
		assertNull(game.tileLayer0);
	}

	/**
	 * Starts a load and returns once the load thread has finished it.
	 */
	static void load(GameContext game, int taskId, int subId) throws InterruptedException {
		game.load(taskId, subId);
		Play.waitLoaded();
	}
}
