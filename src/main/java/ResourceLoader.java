/*
 * Loads and releases the game's images and map data on a background thread, filling the image
 * arrays in game.images, the four tile grids and the shared game.progress counter held by
 * GameContext. startLoad stores a task id and a sub id and starts a thread. Its run method first
 * releases the image groups picked by the task id, then loads the group picked by the sub id, sets
 * game.state and clears the loading flag through stopLoadThread. Images come from .png resources
 * or from .mpng files, which hold image records each prefixed by a two-byte little-endian length.
 * Map layers and per-tile-set skip tables come from indexed bundles read by readResourceEntry.
 * Every method except the constructor first compares one of checkA to checkD with an entry of
 * SplashScreen.keyTable and returns early, with null, 0 or no effect, when they differ.
 */
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

/**
 * Implements Runnable so that run can carry out the load chosen by startLoad on its own thread.
 */
public class ResourceLoader implements Runnable
{
    /**
     * checkA, checkB, checkC and checkD are compared with SplashScreen.keyTable entries 14, 15, 16
     * and 17 in that order at the top of the methods. Changing either side of a pair makes every
     * method guarded by that pair return early.
     */
    public static int checkA = 0x8600;
    public static int checkB = 0x1947;
    public static int checkC = 0x787a;
    public static int checkD = 0x866a;
    /**
     * Shared context. Image arrays live in game.images, map grids in game.tileLayer0 to
     * tileLayer3, and game.progress is the counter that the loading steps advance.
     */
    GameContext game;
    /**
     * Thread created by startLoad. stopLoadThread drops this reference but does not interrupt the
     * thread, which ends when run returns.
     */
    Thread thread;
    /**
     * Chooses the release step in run and, for 100, 200 and 300, the scene to play. startLoad sets
     * it before the thread starts.
     */
    int taskId;
    /**
     * Chooses the load step in run and becomes game.state at the end. run may rewrite it first,
     * for example to 7 when a scenario text is loaded.
     */
    int subId;
    /**
     * Indexed by Settings.stage. Each value is the first of three consecutive entries in
     * /nulldata/nullmap.dat, used as skip tables for the three tile image sets.
     */
    public int[] tileSetEntryBase;
    /**
     * Indexed by Settings.stage. Each value is the first entry in /data/map.dat for that stage's
     * tile layers.
     */
    public int[] layerEntryBase;

    /**
     * Builds both 35-entry lookup tables. A few anchor indices get fixed offsets, and every other
     * index continues from the one before it, by 4 layer entries or 3 tile-set entries. Because
     * both arrays have 35 slots, Settings.stage must be 0 to 34 whenever loadMapTiles indexes
     * them.
     */
    public ResourceLoader(GameContext game)
    {
        this.game = game;
        layerEntryBase = new int[35];
        // Anchors mark stages whose value is not the previous stage's plus 4. Stage 0's battle
        // layers for tileIndex above 100 start at 0x17, which lies between layerEntryBase[0] and
        // layerEntryBase[1].
        layerEntryBase[0] = 0x0;
        layerEntryBase[1] = 0x2c;
        layerEntryBase[10] = 0x6c;
        layerEntryBase[13] = 0x94;
        layerEntryBase[16] = 0xc8;
        // The fill must run in ascending order because each value reads the one before it. Example:
        // layerEntryBase[2] = 0x2c + 4 = 0x30, layerEntryBase[9] = 0x4c, layerEntryBase[11] = 0x70,
        // layerEntryBase[34] = 0xc8 + 18 * 4 = 0x110.
        for (int i = 0; i < 35; i++)
        {
            // The continue keeps the anchors set above from being overwritten. Index 0 must be
            // skipped as well, because it has no predecessor to read.
            if (i == 0 || i == 1 || i == 10 ||
                i == 13 || i == 16) continue;
            layerEntryBase[i] = layerEntryBase[i - 1] + 4;
        }

        tileSetEntryBase = new int[35];
        tileSetEntryBase[0] = 0x0;
        // Tile-set anchors mark stages whose value is not the previous one plus 3. Stage 0's
        // battle tile sets for tileIndex above 100 start at 0x12, between tileSetEntryBase[0] and
        // tileSetEntryBase[1].
        tileSetEntryBase[1] = 0x21;
        tileSetEntryBase[6] = 0x27;
        tileSetEntryBase[10] = 0x48;
        tileSetEntryBase[13] = 0x66;
        tileSetEntryBase[16] = 0x8d;
        tileSetEntryBase[19] = 0x90;
        tileSetEntryBase[30] = 0xa5;
        tileSetEntryBase[32] = 0xa8;
        // Anchored indices are skipped so the fill does not overwrite them. Example:
        // tileSetEntryBase[2] = 0x21 + 3 = 0x24, tileSetEntryBase[7] = 0x27 + 3 = 0x2a,
        // tileSetEntryBase[34] = 0xa8 + 2 * 3 = 0xae.
        for (int i = 0; i < 35; i++)
        {
            if (i == 0 || i == 1 || i == 6 ||
                i == 10 || i == 13 || i == 16 ||
                i == 19 || i == 30 || i == 32) continue;
            tileSetEntryBase[i] = tileSetEntryBase[i - 1] + 3;
        }
    }

    /**
     * Builds a little-endian int from four bytes at offset, least significant byte first. Each
     * byte is masked with 0xFF so that sign extension of Java's signed bytes does not spill into
     * the higher bits. Example: bytes 0x2c, 0x01, 0x00, 0x00 give 0x12c = 300. offset + 3 must lie
     * inside input, or the read throws ArrayIndexOutOfBoundsException.
     */
    public int readIntLE(byte[] input, int offset)
    {
        if (checkA != SplashScreen.keyTable[14]) return 0;
        int b0 = input[offset + 0] & 0xFF;
        int b1 = input[offset + 1] & 0xFF;
        int b2 = input[offset + 2] & 0xFF;
        int b3 = input[offset + 3] & 0xFF;
        // When b3 is 0x80 or more the shift puts it in the sign bit, so the result is negative.
        // Example: FF FF FF FF gives -1.
        return (b3 << 24) | (b2 << 16) | (b1 << 8) | b0;
    }

    /**
     * Nulls every slot in place and keeps the array itself for reuse, then requests a garbage
     * collection so the decoded images can be freed before the next load. imgs must not be null.
     * An empty array only triggers the gc call.
     */
    public void clearImages(Image[] imgs)
    {
        if (checkB != SplashScreen.keyTable[15]) return;
        for (int i = imgs.length - 1; i >= 0; i--)
            imgs[i] = null;
        System.gc();
    }

    /**
     * Appends .png to path and decodes the whole resource into one Image. It returns null, after
     * printing a message, when the resource is missing or any exception occurs while reading or
     * decoding, so callers must tolerate null slots.
     */
    public Image loadImage(String path)
    {
        if (checkA != SplashScreen.keyTable[14]) return null;
        InputStream is = null;
        Image img = null;

        try
        {
            is = Runtime.getRuntime().getClass().getResourceAsStream(path + ".png");

            // A missing resource gives a null stream here rather than an exception, so this case
            // is handled before any read.
            if (is == null)
            {
                System.out.println("this file can not read = " + path);
                return null;
            }

            // The buffer is sized from the byte count the stream reports as available and is
            // filled by a single read call.
            int length = is.available();

            byte[] imageData = new byte[length];
            is.read(imageData);

            // Image.createImage throws IllegalArgumentException on data it cannot decode. The
            // catch below turns that into a null result.
            img = Image.createImage(imageData, 0, imageData.length);

            if (img == null)
                System.out.println("this is uncorrect Image = " + path);

            is.close();
            is = null;

        }
        catch (Exception _ex)
        {
            System.out.println("Image loading Error!");
            return null;
        }
        return img;
    }

    /**
     * Returns record number frame, counted from 0, of path.mpng. The records carry no index, so
     * every record before the target is read and thrown away: frame 10 reads eleven
     * length-prefixed records and decodes only the last. Each call reopens the file, so fetching
     * several frames this way rescans the file from the start each time. Any exception, including
     * a missing file, gives null.
     */
    public Image loadMpngFrame(String path, int frame)
    {
        if (checkB != SplashScreen.keyTable[15]) return null;
        Image img = null;
        // getResourceAsStream returns null for a missing file. The first read then throws
        // NullPointerException, which the catch below absorbs, so the method returns null.
        InputStream is = getClass().getResourceAsStream(path + ".mpng");

        try
        {
            // The loop runs frame + 1 times. Frame 0 decodes the first record without skipping
            // any.
            for (int i = 0; i <= frame; i++)
            {
                int b0 = is.read();
                int b1 = is.read();
                // The length is two bytes, little-endian. Example: b0 = 0x34 and b1 = 0x12 give
                // 0x1234 = 4660 bytes. At end of stream both reads return -1, so the length
                // becomes -1 | (-1 << 8) = -1. Allocating the buffer then throws
                // NegativeArraySizeException, which ends the loop through the catch.
                int length = b0 | (b1 << 8);
                byte[] buffer = new byte[length];
                // Records before the target are read only to move the stream past them.
                is.read(buffer, 0, length);

                if (i == frame)
                    img = Image.createImage(buffer, 0, length);

                // Dropping the reference lets each skipped record's buffer be collected while the
                // loop continues.
                buffer = null;
            }
        }
        catch (Exception _ex) {}
        finally
        {
            // Runs on every path, including after an exception. It closes the stream and requests
            // collection of the discarded buffers.
            if(is != null)
            {
            	try
                    {
                        is.close();
                        is = null;
                        System.gc();
                    }
                    catch(IOException e) { }
            }
        }

        return img;
    }

    /**
     * Decodes records into images[from..to], one record per slot, reading path.mpng in order from
     * its start. The stream always begins at record 0, so slot i receives record i - from. Every
     * call here passes from 0, so slot i gets record i. An exception, such as a missing file or
     * reading past the last record, stops the loop and leaves the slots filled so far.
     */
    public void loadMpngRange(Image[] images, String path, int from, int to, byte[] skipTable)
    {
        if (checkC != SplashScreen.keyTable[16]) return;
        InputStream is = getClass().getResourceAsStream(path + ".mpng");

        try
        {
            for (int i = from; i <= to; i++)
            {
                boolean shouldLoad = true;

                // A null skipTable loads every record. readMapTile returns null when its entry is
                // missing.
                if (skipTable != null)
                {
                    for (int j = 0; j < skipTable.length; j++)
                    {
                        // The early break assumes skipTable is sorted in ascending order: once an
                        // entry exceeds i, no later entry can match. Example: with skipTable {2,
                        // 5}, i = 3 stops at 5 and loads, while i = 5 matches and is skipped.
                        if (skipTable[j] > i) break;
                        if (skipTable[j] == i) shouldLoad = false;
                    }
                }

                // Every record's bytes are consumed even when the record is skipped. This keeps
                // the stream aligned with the next record's length prefix.
                int b0 = is.read();
                int b1 = is.read();
                int length = b0 | (b1 << 8);
                byte[] buffer = new byte[length];
                is.read(buffer, 0, length);

                // Only empty slots are decoded. A non-null slot keeps its image and the record is
                // thrown away. A skipped slot stays as it was, which may be null.
                if (shouldLoad && images[i] == null)
                    images[i] = Image.createImage(buffer, 0, length);

                buffer = null;
            }
        }
        catch (Exception _ex) {}
        finally
        {
        	if(is != null)
            {
            	try
                    {
                        is.close();
                        is = null;
                        System.gc();
                    }
                    catch(IOException e) { }
            }
        }

    }

    /**
     * Drops every image that loadStageImages and loadBackgrounds set, plus extraEffects. Otherwise
     * loadMpngRange would keep the previous stage's frames in non-null slots at the next stage
     * load. Each clearImages call also requests a collection.
     */
    public void releaseStageImages()
    {
        if (checkD != SplashScreen.keyTable[17]) return;
        game.images.tutorialImage = null;
        game.images.hmpCheckImage = null;
        game.images.keyInfoImage = null;
        game.images.mapBigImage = null;
        game.images.levelUpImage = null;
        clearImages(game.images.extraEffects);
        // icons[1] holds either the stage's phy image or the field's inven image, whichever loader
        // ran last. Both release methods clear it.
        game.images.icons[1] = null;
        clearImages(game.images.monEffects);
        clearImages(game.images.effectD1);
        clearImages(game.images.effectD);
        clearImages(game.images.effectB1);
        clearImages(game.images.effectB);
        clearImages(game.images.effectG1);
        clearImages(game.images.effectG);
        clearImages(game.images.swordEffects);
        clearImages(game.images.swordImages);
        clearImages(game.images.charDA);
        clearImages(game.images.charBA);
        clearImages(game.images.iceBall);
        clearImages(game.images.prologueImages);
        clearImages(game.images.charGA);
        clearImages(game.images.backgrounds);
    }

    /**
     * Drops everything loadFieldImages sets. keyTextImages[2] and the other images from
     * loadCommonImages stay in place.
     */
    public void releaseFieldImages()
    {
        if (checkB != SplashScreen.keyTable[15]) return;
        game.images.keyTextImages[0] = null;
        game.images.keyTextImages[1] = null;
        game.images.mapImage = null;
        clearImages(game.images.choImages);
        game.images.fieldKeyInfo = null;
        game.images.fieldKeyRect = null;
        game.images.fieldImage = null;
        game.images.icons[1] = null;
        game.images.itemImages[1] = null;
        game.images.itemImages[2] = null;
        game.images.itemImages[3] = null;
        game.images.itemImages[4] = null;
        clearImages(game.images.actionCharImages);
        clearImages(game.images.npcImages);
        clearImages(game.images.gcharImages);
    }

    /**
     * Drops exactly the five images that loadInventoryImages sets. menuIcons, menuText and
     * nameImage are single images rather than arrays, so nulling the field is enough.
     */
    public void releaseMenuIcons()
    {
        if (checkC != SplashScreen.keyTable[16]) return;
        game.images.menuIcons = null;
        game.images.menuText = null;
        game.images.nameImage = null;
        game.images.icons[0] = null;
        game.images.itemImages[0] = null;
    }

    /**
     * Has no effect beyond the guard comparison.
     */
    public void unusedHookA()
    {
        if (checkC != SplashScreen.keyTable[16]) return;
    }

    /**
     * Clears the three tile image arrays so the next loadMpngRange calls decode fresh frames
     * instead of keeping old slots. Then it clears the four layer arrays with
     * dataStore.clearByteGrid in order 3 to 0.
     */
    public void loadTileSets()
    {
        if (checkC != SplashScreen.keyTable[16]) return;
        clearImages(game.images.mapTiles[2]);
        clearImages(game.images.mapTiles[1]);
        clearImages(game.images.mapTiles[0]);
        game.dataStore.clearByteGrid(game.tileLayer3);
        game.dataStore.clearByteGrid(game.tileLayer2);
        game.dataStore.clearByteGrid(game.tileLayer1);
        game.dataStore.clearByteGrid(game.tileLayer0);
        // In this class, shipImages is filled only by loadMapTiles for stages 32 and 33. The check
        // on slot 0 skips the clear, and its gc call, when no ship was loaded.
        if (game.images.shipImages[0] != null)
        {
            clearImages(game.images.shipImages);
        }
    }

    /**
     * Drops the four image arrays that loadMenuBackgrounds fills and keeps the arrays themselves
     * for the next menu load.
     */
    public void releaseMenuSprites()
    {
        if (checkA != SplashScreen.keyTable[14]) return;
        clearImages(game.images.menuTextImages2);
        clearImages(game.images.menuTextImages1);
        clearImages(game.images.menuPointImages);
        clearImages(game.images.menuBackImages);
    }

    /**
     * Loads the action-stage image set. stage is the sub id that run passes: 61, 100 or 104. Sub
     * id 100 loads a short set made of F_char, prologue and ice_ball. Any other value loads the
     * GA, BA and DA character sheets, and 104 adds the tutorial image. The sword frames depend on
     * Settings.inventory[30][0], and game.progress advances between groups. Any image that fails
     * to load stays null.
     */
    public void loadStageImages(int stage)
    {
        if (checkC != SplashScreen.keyTable[16]) return;
        // Backgrounds load first. For stage 100 the set is fixed; otherwise it follows
        // Settings.stage, not this parameter.
        loadBackgrounds(stage);
        if (stage == 100)
        {
            game.progress++;
            loadMpngRange(game.images.charGA, "/image/action/F_char", 0, 10, null);
            game.progress++;
            loadMpngRange(game.images.prologueImages, "/image/action/prologue", 0, 6, null);
            game.progress++;
            loadMpngRange(game.images.iceBall, "/image/action/ice_ball", 0, 7, null);
            game.progress++;
        }
        else
        {
            game.progress++;
            // The non-100 path loads 25 GA frames, 0 to 24, where the stage 100 path loads 11
            // F_char frames.
            loadMpngRange(game.images.charGA, "/image/action/GA_char", 0, 24, null);
            if (Settings.inventory[30][0] == 11 ||
                Settings.inventory[30][0] == 15 ||
                Settings.inventory[30][0] == 17)
            {
                // For Settings.inventory[30][0] values 11, 15 and 17, slot 0 comes from a
                // standalone PNG instead of the first .mpng frame. It is nulled first so the
                // old image can be released before the new one loads.
                game.images.charGA[0] = null;
                game.images.charGA[0] = loadImage("/image/action/GA_char_0");
            }
            game.progress++;
            loadMpngRange(game.images.charBA, "/image/action/BA_char", 0, 17, null);
            game.progress++;
            loadMpngRange(game.images.charDA, "/image/action/DA_char", 0, 17, null);
            game.progress++;
        }
        // The same Settings.inventory[30][0] groups choose the sword set: 11/15/17 use G_sword_3
        // (10 frames), 10/13/16 use G_sword_2, and all others use G_sword_1 (15 frames each).
        if (Settings.inventory[30][0] == 11 ||
            Settings.inventory[30][0] == 15 ||
            Settings.inventory[30][0] == 17)
        {
            loadMpngRange(game.images.swordImages, "/image/action/G_sword_3", 0, 9, null);
        }
        else if (Settings.inventory[30][0] == 10 ||
                 Settings.inventory[30][0] == 13 ||
                 Settings.inventory[30][0] == 16)
        {
            loadMpngRange(game.images.swordImages, "/image/action/G_sword_2", 0, 14, null);
        }
        else
        {
            loadMpngRange(game.images.swordImages, "/image/action/G_sword_1", 0, 14, null);
        }
        game.progress++;
        if (Settings.inventory[30][0] == 11 ||
            Settings.inventory[30][0] == 15 ||
            Settings.inventory[30][0] == 17)
        {
            // These nine slots mix frames from two files, each fetched through loadMpngFrame,
            // which reopens and rescans the file for every frame. sword_eff frame 10 alone reads
            // eleven records.
            game.images.swordEffects[0] = loadMpngFrame("/image/action/sword_eff_1", 0);
            game.images.swordEffects[1] = loadMpngFrame("/image/action/sword_eff", 10);
            game.images.swordEffects[2] = loadMpngFrame("/image/action/sword_eff", 8);
            game.images.swordEffects[3] = loadMpngFrame("/image/action/sword_eff_1", 1);
            game.images.swordEffects[4] = loadMpngFrame("/image/action/sword_eff_1", 2);
            game.images.swordEffects[5] = loadMpngFrame("/image/action/sword_eff_1", 3);
            game.images.swordEffects[6] = loadMpngFrame("/image/action/sword_eff", 4);
            game.images.swordEffects[7] = loadMpngFrame("/image/action/sword_eff", 6);
            game.images.swordEffects[8] = loadMpngFrame("/image/action/sword_eff", 7);
        }
        else
        {
            // Slots 0 to 10 come from sword_eff in order, and slots 11 and 12 from sword_eff_1
            // frames 1 and 2. The other branch fills only slots 0 to 8.
            loadMpngRange(game.images.swordEffects, "/image/action/sword_eff", 0, 10, null);
            game.images.swordEffects[11] = loadMpngFrame("/image/action/sword_eff_1", 1);
            game.images.swordEffects[12] = loadMpngFrame("/image/action/sword_eff_1", 2);
        }
        game.progress++;
        loadMpngRange(game.images.effectG, "/image/action/G_effect", 0, 6, null);
        game.progress++;
        loadMpngRange(game.images.effectG1, "/image/action/G_effect_1", 0, 7, null);
        game.progress++;
        loadMpngRange(game.images.effectB, "/image/action/B_effect", 0, 4, null);
        game.progress++;
        loadMpngRange(game.images.effectB1, "/image/action/B_effect_1", 0, 12, null);
        game.progress++;
        loadMpngRange(game.images.effectD, "/image/action/D_effect", 0, 10, null);
        game.progress++;
        loadMpngRange(game.images.effectD1, "/image/action/D_effect_1", 0, 2, null);
        game.progress++;
        loadMpngRange(game.images.monEffects, "/image/monster/mon_eff", 0, 22, null);
        game.progress++;
        // icons[1] is shared with the field set, which puts inven there. Stage loading replaces it
        // with phy.
        game.images.icons[1] = loadImage("/image/inven/phy");
        game.images.levelUpImage = loadImage("/image/action/level_up");
        game.progress++;
        game.images.mapBigImage = loadImage("/image/action/action_map_big");
        game.images.keyInfoImage = loadImage("/image/action/action_keyinfo");
        game.images.hmpCheckImage = loadImage("/image/action/hmp_check");
        game.progress++;
        // Only sub id 104 gets the tutorial image, and releaseStageImages clears it again.
        if (stage == 104)
            game.images.tutorialImage = loadImage("/image/common/tutorial");
    }

    /**
     * Fills backgrounds from index 0 with 4 to 13 images, depending on the stage group. Slots past
     * the group's count are not touched here and keep their earlier contents. Settings.stage
     * values without a case, such as 15, load no backgrounds.
     */
    void loadBackgrounds(int stage)
    {
        if (checkC != SplashScreen.keyTable[16]) return;
        // Sub id 100 uses the same thirteen images as Settings.stage groups 17, 18 and 26 to 29,
        // whatever Settings.stage holds.
        if (stage == 100)
        {
            game.images.backgrounds[0] = loadImage("/image/action/back_ground_002");
            game.images.backgrounds[1] = loadImage("/image/action/back_ground_010");
            game.images.backgrounds[2] = loadImage("/image/action/back_ground_011");
            game.images.backgrounds[3] = loadImage("/image/action/back_ground_043");
            game.images.backgrounds[4] = loadImage("/image/action/back_ground_044");
            game.images.backgrounds[5] = loadImage("/image/action/back_ground_045");
            game.images.backgrounds[6] = loadImage("/image/action/back_ground_046");
            game.images.backgrounds[7] = loadImage("/image/action/back_ground_047");
            game.images.backgrounds[8] = loadImage("/image/action/back_ground_048");
            game.images.backgrounds[9] = loadImage("/image/action/back_ground_049");
            game.images.backgrounds[10] = loadImage("/image/action/back_ground_050");
            game.images.backgrounds[11] = loadImage("/image/action/back_ground_051");
            game.images.backgrounds[12] = loadImage("/image/action/back_ground_052");
        }
        else
        {
            switch (Settings.stage)
            {
                case 0:
                case 1:
                case 2:
                case 10:
                case 11:
                case 13:
                case 14:
                    game.images.backgrounds[0] = loadImage("/image/action/back_ground_003");
                    game.images.backgrounds[1] = loadImage("/image/action/back_ground_004");
                    game.images.backgrounds[2] = loadImage("/image/action/back_ground_055");
                    game.images.backgrounds[3] = loadImage("/image/action/back_ground_054");
                    game.images.backgrounds[4] = loadImage("/image/action/back_ground_014");
                    game.images.backgrounds[5] = loadImage("/image/action/back_ground_015");
                    break;
                case 3:
                case 4:
                case 5:
                    game.images.backgrounds[0] = loadImage("/image/action/back_ground_000");
                    game.images.backgrounds[1] = loadImage("/image/action/back_ground_001");
                    game.images.backgrounds[2] = loadImage("/image/action/back_ground_008");
                    game.images.backgrounds[3] = loadImage("/image/action/back_ground_009");
                    break;
                case 6:
                case 7:
                case 8:
                case 21:
                    game.images.backgrounds[0] = loadImage("/image/action/back_ground_003");
                    game.images.backgrounds[1] = loadImage("/image/action/back_ground_004");
                    game.images.backgrounds[2] = loadImage("/image/action/back_ground_007");
                    game.images.backgrounds[3] = loadImage("/image/action/back_ground_014");
                    game.images.backgrounds[4] = loadImage("/image/action/back_ground_015");
                    game.images.backgrounds[5] = loadImage("/image/action/back_ground_054");
                    break;
                case 9:
                    game.images.backgrounds[0] = loadImage("/image/action/back_ground_004");
                    game.images.backgrounds[1] = loadImage("/image/action/back_ground_006");
                    game.images.backgrounds[2] = loadImage("/image/action/back_ground_055");
                    game.images.backgrounds[3] = loadImage("/image/action/back_ground_054");
                    game.images.backgrounds[4] = loadImage("/image/action/back_ground_014");
                    game.images.backgrounds[5] = loadImage("/image/action/back_ground_015");
                    break;
                case 17:
                case 18:
                case 26:
                case 27:
                case 28:
                case 29:
                    game.images.backgrounds[0] = loadImage("/image/action/back_ground_002");
                    game.images.backgrounds[1] = loadImage("/image/action/back_ground_010");
                    game.images.backgrounds[2] = loadImage("/image/action/back_ground_011");
                    game.images.backgrounds[3] = loadImage("/image/action/back_ground_043");
                    game.images.backgrounds[4] = loadImage("/image/action/back_ground_044");
                    game.images.backgrounds[5] = loadImage("/image/action/back_ground_045");
                    game.images.backgrounds[6] = loadImage("/image/action/back_ground_046");
                    game.images.backgrounds[7] = loadImage("/image/action/back_ground_047");
                    game.images.backgrounds[8] = loadImage("/image/action/back_ground_048");
                    game.images.backgrounds[9] = loadImage("/image/action/back_ground_049");
                    game.images.backgrounds[10] = loadImage("/image/action/back_ground_050");
                    game.images.backgrounds[11] = loadImage("/image/action/back_ground_051");
                    game.images.backgrounds[12] = loadImage("/image/action/back_ground_052");
                    break;
                case 12:
                case 16:
                case 22:
                case 23:
                    game.images.backgrounds[0] = loadImage("/image/action/back_ground_057");
                    game.images.backgrounds[1] = loadImage("/image/action/back_ground_021");
                    game.images.backgrounds[2] = loadImage("/image/action/back_ground_023");
                    game.images.backgrounds[3] = loadImage("/image/action/back_ground_024");
                    game.images.backgrounds[4] = loadImage("/image/action/back_ground_025");
                    game.images.backgrounds[5] = loadImage("/image/action/back_ground_026");
                    game.images.backgrounds[6] = loadImage("/image/action/back_ground_058");
                    game.images.backgrounds[7] = loadImage("/image/action/back_ground_056");
                    game.images.backgrounds[8] = loadImage("/image/action/back_ground_059");
                    break;
                case 19:
                case 20:
                case 24:
                case 25:
                case 30:
                case 34:
                    game.images.backgrounds[0] = loadImage("/image/action/back_ground_003");
                    game.images.backgrounds[1] = loadImage("/image/action/back_ground_004");
                    game.images.backgrounds[2] = loadImage("/image/action/back_ground_007");
                    game.images.backgrounds[3] = loadImage("/image/action/back_ground_055");
                    game.images.backgrounds[4] = loadImage("/image/action/back_ground_060");
                    game.images.backgrounds[5] = loadImage("/image/action/back_ground_017");
                    game.images.backgrounds[6] = loadImage("/image/action/back_ground_018");
                    break;
                case 31:
                    game.images.backgrounds[0] = loadImage("/image/action/back_ground_033");
                    game.images.backgrounds[1] = loadImage("/image/action/back_ground_034");
                    game.images.backgrounds[2] = loadImage("/image/action/back_ground_035");
                    game.images.backgrounds[3] = loadImage("/image/action/back_ground_036");
                    game.images.backgrounds[4] = loadImage("/image/action/back_ground_037");
                    game.images.backgrounds[5] = loadImage("/image/action/back_ground_038");
                    game.images.backgrounds[6] = loadImage("/image/action/back_ground_039");
                    game.images.backgrounds[7] = loadImage("/image/action/back_ground_040");
                    game.images.backgrounds[8] = loadImage("/image/action/back_ground_041");
                    game.images.backgrounds[9] = loadImage("/image/action/back_ground_042");
                    break;
                case 32:
                case 33:
                    game.images.backgrounds[0] = loadImage("/image/action/back_ground_014");
                    game.images.backgrounds[1] = loadImage("/image/action/back_ground_056");
                    game.images.backgrounds[2] = loadImage("/image/action/back_ground_028");
                    game.images.backgrounds[3] = loadImage("/image/action/back_ground_029");
                    game.images.backgrounds[4] = loadImage("/image/action/back_ground_030");
                    game.images.backgrounds[5] = loadImage("/image/action/back_ground_031");
                    game.images.backgrounds[6] = loadImage("/image/action/back_ground_015");
                    break;
            }
        }
    }

    /**
     * Returns entry index of a bundle, in a new array. The bundle is laid out as a 4-byte
     * little-endian entry count, then a table of 4-byte little-endian offsets from the start of
     * the file, then the entry data. An entry runs from its offset to the next entry's offset, and
     * the last entry runs to the end of the file. A zero offset, a missing bundle or any read
     * error returns null.
     */
    public byte[] readResourceEntry(int index, String bundlePath)
    {
        if (checkA != SplashScreen.keyTable[14]) return null;
        try
        {
            InputStream is = getClass().getResourceAsStream(bundlePath);
            // The total length is taken before any read, while the stream still reports the whole
            // resource. The size of the last entry depends on it.
            int totalLen = is.available();
            byte[] header = new byte[4];
            is.read(header, 0, 4);
            int entryCount = readIntLE(header, 0);
            int offsetPos = index * 4;
            // After the 4-byte header, skipping index * 4 bytes puts the stream on the offset for
            // this index. Example: index 3 skips 12 bytes and reaches position 16.
            is.skip(offsetPos);
            byte[] offsetBytes = new byte[8];
            // Reads this entry's offset and the next one together. For the last index the second
            // int is read but not used.
            is.read(offsetBytes, 0, 8);
            int startOffset = readIntLE(offsetBytes, 0);
            // An offset of 0 marks an empty entry, since offsets count from the start of the file
            // and position 0 is the header.
            if (startOffset == 0)
            {
                is.close();
                return null;
            }
            int entrySize;
            // Example: with 10 entries and offsets 0x30 and 0x50 at index 2, the entry is 0x20
            // bytes long. Index 9, the last, runs to totalLen instead.
            if (index < entryCount - 1)
            {
                int endOffset = readIntLE(offsetBytes, 4);
                entrySize = endOffset - startOffset;
            }
            else
            {
                entrySize = totalLen - startOffset;
            }
            // The stream now sits at 4 + offsetPos + 8, so this skip lands exactly on startOffset.
            // Example: index 2 leaves the stream at 20, and a startOffset of 0x100 = 256 skips 236
            // bytes.
            is.skip(startOffset - (offsetPos + 8) - 4);
            byte[] entryData = new byte[entrySize];
            is.read(entryData, 0, entryData.length);
            is.close();
            is = null;
            return entryData;
        }
        catch (Exception _ex)
        {
            return null;
        }
    }

    /**
     * Loads images that no release method in this class clears. fieldChars take single frames:
     * Gchar_img frame 0, and npc frames 27 and 31, which rescan the npc file twice.
     */
    public void loadCommonImages()
    {
        if (checkC != SplashScreen.keyTable[16]) return;
        game.images.fieldChars[0] = loadMpngFrame("/image/field/Gchar_img", 0);
        game.images.fieldChars[1] = loadMpngFrame("/image/field/npc", 27);
        game.images.fieldChars[2] = loadMpngFrame("/image/field/npc", 31);
        game.images.fieldChars[3] = loadImage("/image/action/sface_3");
        game.images.numImages[0] = loadImage("/image/common/num_1");
        game.images.numImages[1] = loadImage("/image/common/num_4");
        game.images.numImages[2] = loadImage("/image/common/num_5");
        game.images.numImages[3] = loadImage("/image/common/num_6");
        game.images.movePointImage = loadImage("/image/common/move_point");
        game.images.windowImages[0] = loadImage("/image/common/window_0");
        game.images.windowImages[1] = loadImage("/image/common/window_1");
        game.images.abilityTextImage = loadImage("/image/common/ability_text");
        game.images.otherImage = loadImage("/image/common/other");
        // Only otherImage is checked, and only with a console message; loading continues either
        // way.
        if (game.images.otherImage == null) System.out.println("there is problem of the loadCommon Image");
        game.images.other1Image = loadImage("/image/common/other_1");
        game.images.keyTextImages[2] = loadImage("/image/common/key_text");
    }

    /**
     * Loads the walking-field set, which releaseFieldImages drops again. Gchar_img frames 0 to 11
     * and npc frames 0 to 46 fill whole arrays. actionCharImages gets only frame 0 of each of the
     * three action character sheets, each read through loadMpngFrame.
     */
    public void loadFieldImages()
    {
        if (checkC != SplashScreen.keyTable[16]) return;
        loadMpngRange(game.images.gcharImages, "/image/field/Gchar_img", 0, 11, null);
        loadMpngRange(game.images.npcImages, "/image/field/npc", 0, 46, null);
        game.images.actionCharImages[0] = loadMpngFrame("/image/action/GA_char", 0);
        game.images.actionCharImages[1] = loadMpngFrame("/image/action/BA_char", 0);
        game.images.actionCharImages[2] = loadMpngFrame("/image/action/DA_char", 0);
        game.images.itemImages[1] = loadImage("/image/inven/item_2");
        game.images.itemImages[2] = loadImage("/image/inven/item_3");
        game.images.itemImages[3] = loadImage("/image/inven/item_4");
        game.images.itemImages[4] = loadImage("/image/inven/item_5");
        // icons[1] gets inven here. loadStageImages later overwrites the same slot with phy.
        game.images.icons[1] = loadImage("/image/inven/inven");
        game.images.fieldImage = loadImage("/image/field/field");
        game.images.fieldKeyInfo = loadImage("/image/field/field_keyinfo");
        game.images.fieldKeyRect = loadImage("/image/field/field_keyrect");
        game.images.choImages[0] = loadImage("/image/field/cho_1");
        game.images.choImages[1] = loadImage("/image/field/cho_2");
        game.images.choImages[2] = loadImage("/image/field/cho_3");
        game.images.mapImage = loadImage("/image/field/w_map");
        game.images.keyTextImages[0] = loadImage("/image/common/key_box");
        game.images.keyTextImages[1] = loadImage("/image/common/key_text_1");
    }

    /**
     * Loads the menu and inventory images that releaseMenuIcons drops.
     */
    public void loadInventoryImages()
    {
        if (checkA != SplashScreen.keyTable[14]) return;
        game.images.itemImages[0] = loadImage("/image/inven/item_1");
        game.images.icons[0] = loadImage("/image/inven/skill");
        game.images.nameImage = loadImage("/image/inven/name");
        game.images.menuIcons = loadImage("/image/common/menu_icon");
        game.images.menuText = loadImage("/image/common/menu_text");
    }

    /**
     * Has no effect beyond the guard comparison.
     */
    public void unusedHookB()
    {
        if (checkA != SplashScreen.keyTable[14]) return;
    }

    /**
     * Rebuilds the map. It allocates four empty tile grids sized by layerType, loads three tile
     * image sets into game.images.mapTiles, fills the grids from /data/map.dat, patches single
     * tiles according to story progress, and records layerType and tileIndex in Settings.
     * layerType 2 selects the stage's field map by Settings.stage. Any other value selects a
     * battle-size map, where tileIndex can pick entries beyond the stage's base. game.progress
     * advances after each step.
     */
    public void loadMapTiles(int layerType, int tileIndex)
    {
        if (checkB != SplashScreen.keyTable[15]) return;
        // Field maps are 40 by 50 and battle maps 22 by 22.
        if (layerType == 2)
        {
            game.mapRows = 40;
            game.mapCols = 50;
        }
        else
        {
            game.mapRows = 22;
            game.mapCols = 22;
        }
        if (game.tileLayer0 != null)
        {
            game.tileLayer0 = null;
        }
        // Grids are indexed [col][row]: the first index runs to mapCols and the second to mapRows,
        // so a field grid is byte[50][40]. Setting the old reference to null first leaves the old
        // grid unreferenced while the new one is allocated.
        game.tileLayer0 = new byte[game.mapCols][game.mapRows];
        if (game.tileLayer1 != null)
        {
            game.tileLayer1 = null;
        }
        game.tileLayer1 = new byte[game.mapCols][game.mapRows];
        if (game.tileLayer2 != null)
        {
            game.tileLayer2 = null;
        }
        game.tileLayer2 = new byte[game.mapCols][game.mapRows];
        if (game.tileLayer3 != null)
        {
            game.tileLayer3 = null;
        }
        game.tileLayer3 = new byte[game.mapCols][game.mapRows];
        // Requests collection of the four old grids before the tile images load.
        System.gc();
        game.progress++;
        System.out.println("***********************************");
        if (layerType == 2)
        {
            switch (Settings.stage)
            {
                case 3:
                case 4:
                case 5:
                    game.progress++;
                    // These stage groups pass no skip table, so every record from 0 to the upper
                    // bound is decoded.
                    loadMpngRange(game.images.mapTiles[0], "/image/map/map_tile_11_1", 0, 15, null);
                    game.progress++;
                    loadMpngRange(game.images.mapTiles[1], "/image/map/map_tile_11_2", 0, 65, null);
                    game.progress++;
                    loadMpngRange(game.images.mapTiles[2], "/image/map/map_tile_11_3", 0, 5, null);
                    break;
                case 12:
                case 15:
                case 16:
                case 22:
                case 23:
                    game.progress++;
                    // The three tile sets use consecutive nullmap entries starting at the stage's
                    // tileSetEntryBase entry.
                    int index08 = tileSetEntryBase[Settings.stage];
                    loadMpngRange(game.images.mapTiles[0], "/image/map/map_tile_22_1", 0, 87, readMapTile(index08));
                    game.progress++;
                    index08++;
                    loadMpngRange(game.images.mapTiles[1], "/image/map/map_tile_22_2", 0, 125, readMapTile(index08));
                    game.progress++;
                    index08++;
                    loadMpngRange(game.images.mapTiles[2], "/image/map/map_tile_22_3", 0, 59, readMapTile(index08));
                    break;
                case 17:
                case 18:
                case 26:
                case 27:
                case 28:
                case 29:
                    game.progress++;
                    loadMpngRange(game.images.mapTiles[0], "/image/map/map_tile_16_1", 0, 32, null);
                    game.progress++;
                    loadMpngRange(game.images.mapTiles[1], "/image/map/map_tile_16_2", 0, 97, null);
                    game.progress++;
                    loadMpngRange(game.images.mapTiles[2], "/image/map/map_tile_16_3", 0, 23, null);
                    break;
                case 0:
                    game.progress++;
                    // Stage 0 reads the same nullmap entries the general group would, since
                    // tileSetEntryBase[0] is 0. Its middle tile set comes from map_tile_10_2, with
                    // 127 frames.
                    int index00 = tileSetEntryBase[0];
                    loadMpngRange(game.images.mapTiles[0], "/image/map/map_tile_20_1", 0, 119, readMapTile(index00));
                    game.progress++;
                    index00++;
                    loadMpngRange(game.images.mapTiles[1], "/image/map/map_tile_10_2", 0, 126, readMapTile(index00));
                    game.progress++;
                    index00++;
                    loadMpngRange(game.images.mapTiles[2], "/image/map/map_tile_20_3", 0, 124, readMapTile(index00));
                    break;
                case 1:
                case 2:
                case 6:
                case 7:
                case 8:
                case 10:
                case 11:
                case 13:
                case 14:
                case 19:
                case 20:
                case 24:
                case 25:
                case 30:
                case 34:
                    // Example: stage 2 reads nullmap entries tileSetEntryBase[2] = 0x24, then 0x25
                    // and 0x26.
                    int index01 = tileSetEntryBase[Settings.stage];
                    System.out.println("untill here there is no problem.");
                    game.progress++;
                    loadMpngRange(game.images.mapTiles[0], "/image/map/map_tile_20_1", 0, 119, readMapTile(index01));
                    game.progress++;
                    index01++;
                    loadMpngRange(game.images.mapTiles[1], "/image/map/map_tile_20_2", 0, 108, readMapTile(index01));
                    game.progress++;
                    index01++;
                    loadMpngRange(game.images.mapTiles[2], "/image/map/map_tile_20_3", 0, 124, readMapTile(index01));
                    break;
                case 9:
                case 21:
                case 32:
                case 33:
                    game.progress++;
                    // Example: stage 21 reads nullmap entries 0x96, 0x97 and 0x98.
                    int index09 = tileSetEntryBase[Settings.stage];
                    loadMpngRange(game.images.mapTiles[0], "/image/map/map_tile_21_1", 0, 111, readMapTile(index09));
                    game.progress++;
                    index09++;
                    loadMpngRange(game.images.mapTiles[1], "/image/map/map_tile_21_2", 0, 125, readMapTile(index09));
                    game.progress++;
                    index09++;
                    loadMpngRange(game.images.mapTiles[2], "/image/map/map_tile_21_3", 0, 124, readMapTile(index09));
                    break;
                case 31:
                    game.progress++;
                    loadMpngRange(game.images.mapTiles[0], "/image/map/map_tile_18_1", 0, 51, null);
                    game.progress++;
                    loadMpngRange(game.images.mapTiles[1], "/image/map/map_tile_18_2", 0, 90, null);
                    game.progress++;
                    loadMpngRange(game.images.mapTiles[2], "/image/map/map_tile_18_3", 0, 73, null);
                    break;
            }
            // Layer 0 to 2 entries are consecutive from layerEntryBase[stage], and layer 3 is
            // chosen below.
            int layerEntry = layerEntryBase[Settings.stage];
            // Example: stage 2 reads layers 0x30, 0x31 and 0x32 here, then 0x33 for layer 3.
            readMapTileRows(game.tileLayer0, layerEntry);
            game.progress++;
            layerEntry++;
            readMapTileRows(game.tileLayer1, layerEntry);
            game.progress++;
            layerEntry++;
            readMapTileRows(game.tileLayer2, layerEntry);
            game.progress++;
            if (Settings.stage == 0 || Settings.stage == 9 ||
                Settings.stage == 12 || Settings.stage == 15)
            {
                // For stages 0, 9, 12 and 15, layer 3 is the last entry before the next stage's
                // run, not base + 3. Example: stage 9 uses layerEntryBase[10] - 1 = 0x6b instead of
                // 0x4f, and stage 0 uses layerEntryBase[1] - 1 = 0x2b.
                layerEntry = layerEntryBase[Settings.stage + 1] - 1;
            }
            else
            {
                layerEntry++;
            }
            readMapTileRows(game.tileLayer3, layerEntry);
            game.progress++;
        }
        else
        {
            // Battle maps always use the map_tile_30 image files. Only their skip tables and
            // layers vary with stage and tileIndex.
            int battleTileSetBase = tileSetEntryBase[Settings.stage];
            // With tileIndex 91 to 99, the tile sets are taken from triples after the stage's own:
            // tileSetEntryBase[stage] + 3 + (tileIndex - 91) * 3. Example: tileIndex 92 gives
            // tileSetEntryBase[stage] + 6. Values 90 and 100 keep the stage's base.
            if (tileIndex > 90 && tileIndex < 100)
            {
                // 0x5b is 91. tileIndex 91 gives tileSetEntryBase[stage] + 3, and 99 gives + 27.
                battleTileSetBase = tileSetEntryBase[Settings.stage] + 0x3 + (tileIndex - 0x5b) * 0x3;
            }
            // Above 100, only stages 0, 9, 12 and 15 pick other entries, and every other stage
            // keeps tileSetEntryBase[stage]. Example: stage 0 with tileIndex 102 gives 0x12 + 3 =
            // 0x15.
            if (tileIndex > 100)
            {
                if (Settings.stage == 0)
                {
                    // 0x65 is 101. Example: tileIndex 101 gives 0x12, and 103 gives 0x18.
                    battleTileSetBase = 0x12 + (tileIndex - 0x65) * 0x3;
                }
                if (Settings.stage == 9)
                {
                    // tileIndex 101 and 102 share entry 0x3f. From 103 (0x67) the triples start at
                    // 0x42, so 104 gives 0x45.
                    if (tileIndex > 102)
                    {
                        battleTileSetBase = 0x42 + (tileIndex - 0x67) * 0x3;
                    }
                    else
                    {
                        battleTileSetBase = 0x3f;
                    }
                }
                if (Settings.stage == 12)
                {
                    // Example: tileIndex 101 gives 0x5d, and 102 gives 0x60.
                    battleTileSetBase = 0x5d + (tileIndex - 0x65) * 0x3;
                }
                if (Settings.stage == 15)
                {
                    // 0x69 is 105, and it is pinned to 0x8a. The formula gives 0x8a for 104 as
                    // well, since 0x81 + 3 * 3 = 0x8a, so 104 and 105 read the same tile sets.
                    if (tileIndex == 0x69)
                    {
                        battleTileSetBase = 0x8a;
                    }
                    else
                    {
                        battleTileSetBase = 0x81 + (tileIndex - 0x65) * 0x3;
                    }
                }
            }
            game.progress++;
            // Loads frames 0 to 52, 0 to 117 and 0 to 61 of the three battle files, skipping the
            // records listed in consecutive nullmap entries.
            loadMpngRange(game.images.mapTiles[0], "/image/map/map_tile_30_1", 0, 52, readMapTile(battleTileSetBase));
            game.progress++;
            battleTileSetBase++;
            loadMpngRange(game.images.mapTiles[1], "/image/map/map_tile_30_2", 0, 117, readMapTile(battleTileSetBase));
            game.progress++;
            battleTileSetBase++;
            loadMpngRange(game.images.mapTiles[2], "/image/map/map_tile_30_3", 0, 61, readMapTile(battleTileSetBase));
            int battleLayerBase = layerEntryBase[Settings.stage];
            // Layer entries follow the same tileIndex rules as the tile sets above, but step by 4
            // because each map has four layers. Example: tileIndex 92 gives layerEntryBase[stage] +
            // 3 + 4. Keep both calculations in step, or tile images and layers will come from
            // different maps.
            if (tileIndex > 90 && tileIndex < 100)
            {
                // Example: stage 3 with tileIndex 91 gives layerEntryBase[3] + 3 = 0x34 + 3 =
                // 0x37.
                battleLayerBase = layerEntryBase[Settings.stage] + 0x3 + (tileIndex - 0x5b) * 0x4;
            }
            if (tileIndex > 100)
            {
                if (Settings.stage == 0)
                {
                    // Example: stage 0 with tileIndex 101 reads layers 0x17 to 0x1a, and 102 reads
                    // 0x1b to 0x1e.
                    battleLayerBase = 0x17 + (tileIndex - 0x65) * 0x4;
                }
                if (Settings.stage == 9)
                {
                    if (tileIndex > 102)
                    {
                        // 103 gives 0x63. 101 and 102 share 0x5f, just as their tile sets share
                        // 0x3f.
                        battleLayerBase = 0x63 + (tileIndex - 0x67) * 0x4;
                    }
                    else
                    {
                        battleLayerBase = 0x5f;
                    }
                }
                if (Settings.stage == 12)
                {
                    // Example: tileIndex 101 gives 0x87, and 102 gives 0x8b.
                    battleLayerBase = 0x87 + (tileIndex - 0x65) * 0x4;
                }
                if (Settings.stage == 15)
                {
                    if (tileIndex == 0x69)
                    {
                        // 105 is pinned to 0xc3, which the formula also gives for 104 (0xb7 + 12).
                        // This matches the shared tile-set entry above.
                        battleLayerBase = 0xc3;
                    }
                    else
                    {
                        battleLayerBase = 0xb7 + (tileIndex - 0x65) * 0x4;
                    }
                }
            }
            // Battle maps always read four consecutive layer entries, with no special rule for
            // layer 3.
            readMapTileRows(game.tileLayer0, battleLayerBase);
            game.progress++;
            battleLayerBase++;
            readMapTileRows(game.tileLayer1, battleLayerBase);
            game.progress++;
            battleLayerBase++;
            readMapTileRows(game.tileLayer2, battleLayerBase);
            game.progress++;
            battleLayerBase++;
            readMapTileRows(game.tileLayer3, battleLayerBase);
            game.progress++;
        }
        // Story patches write single tiles over the loaded layers, mostly layer 3. The else-if
        // chain applies at most one branch, chosen by stage, chapter, scene, layerType or event
        // flags. Grid indices are [col][row], within the sizes set above.
        if (Settings.stage == 0 && layerType == 1 && tileIndex == 91 && Settings.chapter == 2)
        {
            game.tileLayer3[11][14] = 26;
        }
        else if (Settings.stage == 0 && layerType == 1 && tileIndex == 91 && Settings.chapter > 2)
        {
            game.tileLayer3[13][14] = 22;
        }
        else if (Settings.stage == 2 && Settings.chapter < 2 && Settings.scene < 2)
        {
            game.tileLayer3[10][26] = 28;
        }
        else if (Settings.stage == 3 && Settings.chapter < 2 && Settings.scene < 9)
        {
            game.tileLayer3[4][7] = 22;
        }
        else if (Settings.stage == 4 && Settings.chapter == 2 && Settings.scene < 5)
        {
            game.tileLayer3[15][3] = 31;
        }
        else if (Settings.stage == 7 && layerType == 2 && Settings.eventFlags[5] == 1)
        {
            game.tileLayer3[18][24] = 8;
        }
        else if (Settings.stage == 9 && layerType == 2 && Settings.chapter == 2 && Settings.scene >= 8 && Settings.scene <= 11)
        {
            // Writes six adjacent tiles at first index 3, second indices 31 to 36. Second indices
            // above 21 fit only the 50 by 40 field grid, which this branch requires through
            // layerType 2.
            game.tileLayer3[3][31] = 8;
            game.tileLayer3[3][32] = 3;
            game.tileLayer3[3][33] = 24;
            game.tileLayer3[3][34] = 12;
            game.tileLayer3[3][35] = 5;
            game.tileLayer3[3][36] = 6;
        }
        else if (Settings.stage == 11)
        {
            // The two conditions are checked separately. At chapter 2 scene 10 both patches apply;
            // at scene 18 only the second does.
            if (Settings.chapter <= 2 && Settings.scene <= 15)
            {
                game.tileLayer3[31][11] = 36;
            }
            if (Settings.chapter <= 2 && Settings.scene <= 20)
            {
                game.tileLayer3[8][14] = 12;
                game.tileLayer3[8][15] = 35;
            }
        }
        else if (Settings.stage == 14 && Settings.chapter < 4 && Settings.scene < 15)
        {
            // Stage 14 patches layer 1, not layer 3. A 2-by-2 pattern, 85 and 86 over 95 and 96,
            // is placed twice: at second indices 7 to 8 and 9 to 10.
            game.tileLayer1[16][7] = 85;
            game.tileLayer1[16][8] = 86;
            game.tileLayer1[17][7] = 95;
            game.tileLayer1[17][8] = 96;
            game.tileLayer1[16][9] = 85;
            game.tileLayer1[16][10] = 86;
            game.tileLayer1[17][9] = 95;
            game.tileLayer1[17][10] = 96;
        }
        else if (Settings.stage == 15 && layerType == 2)
        {
            // run sets event flag 17 when stage 18, chapter 4, scene 6 loads.
            if (Settings.eventFlags[17] == 1)
            {
                game.tileLayer3[44][30] = 9;
            }
            if (Settings.chapter == 7 && Settings.scene >= 4)
            {
                game.tileLayer3[5][20] = 42;
            }
        }
        else if (Settings.stage == 18 && Settings.chapter == 4 && Settings.scene < 6)
        {
            game.tileLayer3[6][6] = 21;
        }
        else if (Settings.stage == 20 && Settings.chapter < 5)
        {
            game.tileLayer3[9][32] = 27;
            game.tileLayer3[9][33] = 24;
        }
        else if (Settings.stage == 21 && Settings.chapter == 5 && Settings.scene < 2)
        {
            game.tileLayer3[5][24] = 19;
            game.tileLayer3[7][24] = 32;
        }
        else if (Settings.stage == 29 && Settings.chapter == 6 && Settings.scene < 6)
        {
            game.tileLayer3[27][24] = 20;
        }
        else if (Settings.stage == 31 && Settings.chapter == 6 && Settings.scene < 9)
        {
            game.tileLayer3[27][8] = 21;
        }
        else if (Settings.stage == 32 || Settings.stage == 33)
        {
            // The ship images load on every stage 32 or 33 map. Slot 0 is then non-null, so
            // loadTileSets clears them.
            game.images.shipImages[0] = loadImage("/image/field/ship_0");
            game.images.shipImages[1] = loadImage("/image/field/ship_1");
            if (Settings.chapter == 3 && Settings.scene >= 3 && Settings.scene < 7)
            {
                game.tileLayer3[35][26] = 38;
            }
            else
            {
                // The bound 1 + randomInt(2) sits in the loop condition, so it is drawn anew
                // before each pass. Each pass writes tile 38 when game.scenarioNum is 2, and 37
                // otherwise, at first index 35 and second index 8 + randomInt(24).
                for (int b = 0; b < 1 + game.dataStore.randomInt(2); b++)
                    game.tileLayer3[35][8 + game.dataStore.randomInt(24)] = (game.scenarioNum == 2) ? (byte)38 : (byte)37;
            }
        }
        // Recorded so that the restore path in run can rebuild this map with
        // loadMapTiles(Settings.mapType, Settings.mapIndex). The byte casts keep values up to 127
        // unchanged, and the tileIndex thresholds used above, 91 to 105, fit.
        Settings.mapType = (byte)layerType;
        Settings.mapIndex = (byte)tileIndex;
        game.progress++;
    }

    /**
     * Loads the menu set that releaseMenuSprites drops: four backgrounds, two pointer images, and
     * frames 0 to 5 of two text sheets. game.progress rises by eight in all.
     */
    public void loadMenuBackgrounds()
    {
        if (checkB != SplashScreen.keyTable[15]) return;
        game.progress++;
        game.images.menuBackImages[0] = loadImage("/image/menu/menu_back_240_000");
        game.images.menuBackImages[1] = loadImage("/image/menu/menu_back_240_001");
        game.images.menuBackImages[2] = loadImage("/image/menu/menu_back_240_002");
        game.images.menuBackImages[3] = loadImage("/image/menu/menu_back_240_003");
        game.progress++;
        game.progress++;
        game.progress++;
        game.progress++;
        game.images.menuPointImages[0] = loadImage("/image/menu/menu_point_000");
        game.progress++;
        game.images.menuPointImages[1] = loadImage("/image/menu/menu_point_001");
        game.progress++;
        loadMpngRange(game.images.menuTextImages1, "/image/menu/menu_text1", 0, 5, null);
        loadMpngRange(game.images.menuTextImages2, "/image/menu/menu_text2", 0, 5, null);
        game.progress++;
    }

    /**
     * Marks loading as finished through game.loading and drops the thread reference. It does not
     * stop a running thread; run calls it as its last step.
     */
    public void stopLoadThread()
    {
        if (checkC != SplashScreen.keyTable[16]) return;
        game.loading = false;
        thread = null;
    }

    /**
     * run reads taskId and subId from these fields, so they are stored before the thread starts.
     * Each call creates a new thread and replaces any previous reference.
     */
    public void startLoad(int taskId, int subId)
    {
        if (checkA != SplashScreen.keyTable[14]) return;
        this.taskId = taskId;
        this.subId = subId;
        thread = new Thread(this);
        thread.start();
    }

    /**
     * Returns a skip table for loadMpngRange, taken from entry index of /nulldata/nullmap.dat. For
     * a missing or empty entry, readResourceEntry returns null, the length access throws
     * NullPointerException, and the catch leaves result null. The tile set then loads without
     * skipping.
     */
    byte[] readMapTile(int index)
    {
        if (checkD != SplashScreen.keyTable[17]) return null;
        byte[] result = null;
        try
        {
            byte[] entry = readResourceEntry(index, "/nulldata/nullmap.dat");
            result = new byte[entry.length];
            System.arraycopy(entry, 0, result, 0, entry.length);
        }
        catch (Exception _ex) {}
        return result;
    }

    /**
     * Fills tileMap from entry index of /data/map.dat, which is stored row after row,
     * tileMap[row].length bytes each, game.mapCols rows in all. Example: a field map copies 50
     * rows of 40 bytes, 2000 bytes in total. If the entry is missing or too short, the exception
     * stops the copy, and the remaining rows keep the zeros they got at allocation.
     */
    void readMapTileRows(byte[][] tileMap, int index)
    {
        if (checkA != SplashScreen.keyTable[14]) return;
        try
        {
            byte[] entry = readResourceEntry(index, "/data/map.dat");
            int offset = 0;
            for (int row = 0; row < game.mapCols; row++)
            {
                System.arraycopy(entry, offset, tileMap[row], 0, tileMap[row].length);
                offset += tileMap[row].length;
            }
        }
        catch (Exception _ex) {}
    }

    //task dispatcher for all load/release operations
    public void run()
    {
        // Runs on the loader thread in two phases chosen by the fields. taskId picks what to
        // release, and subId picks what to load and the final game.state.
        if (checkD != SplashScreen.keyTable[17]) return;
        try
        {
            // taskId 100 and 200 play scene 0 or 1 and then switch to nextState. 300 plays scene 2
            // and leaves game.state alone. Any other taskId first releases images, then subId
            // chooses what to load.
            if (taskId == 100 || taskId == 200)
            {
                // taskId 100 plays scene 0 and 200 plays scene 1, with subId cast to byte as the
                // scene argument.
                if (taskId == 100)
                {
                    game.playScene(0, (byte)subId);
                }
                else
                {
                    game.playScene(1, (byte)subId);
                }
                // Six increments and then a reset to 0. game.state is then taken from
                // game.nextState as it stands.
                game.progress++;
                game.progress++;
                game.progress++;
                game.progress++;
                game.progress++;
                game.progress++;
                game.progress = 0;
                game.state = game.nextState;
            }
            else if (taskId == 300)
            {
                // Here game.progress advances six times but is not reset, and neither game.state
                // nor game.nextState changes.
                game.playScene(2, (byte)subId);
                game.progress++;
                game.progress++;
                game.progress++;
                game.progress++;
                game.progress++;
                game.progress++;
            }
            else
            {
                // Release phase. taskId 3 and 27 drop the menu sprites, 4 the prologue faces, 61
                // the stage images with a state reset, 28 the stage images and menu icons, and 5
                // the field images plus more depending on subId. Any other taskId releases
                // nothing.
                if (taskId == 3) releaseMenuSprites();
                else if (taskId == 4)
                {
                    // Only the four prologue faces are dropped. The prologue text in
                    // game.scenarioName is kept.
                    game.images.prologueFace[0] = null;
                    game.images.prologueFace[1] = null;
                    game.images.prologueFace[2] = null;
                    game.images.prologueFace[3] = null;
                }
                else if (taskId == 5)
                {
                    // For taskId 5, subId 27 drops only the field images. subId 61 or 104, which
                    // enter a stage, also clear the tile sets and map layers. Any other subId also
                    // drops the menu icons and calls game.clearBuffers.
                    if (subId != 61 && subId != 104)
                    {
                        if (subId == 27)
                        {
                            releaseFieldImages();
                        }
                        else
                        {
                            releaseMenuIcons();
                            releaseFieldImages();
                            loadTileSets();
                            game.clearBuffers();
                        }
                    }
                    else
                    {
                        releaseFieldImages();
                        loadTileSets();
                    }
                }
                else if (taskId == 61)
                {
                    releaseStageImages();
                    game.resetStates();
                }
                else if (taskId == 27)
                {
                    releaseMenuSprites();
                }
                else if (taskId == 28)
                {
                    // taskId 28 drops the stage images and menu icons, then resets states and
                    // clears buffers.
                    releaseStageImages();
                    releaseMenuIcons();
                    game.resetStates();
                    game.clearBuffers();
                }
                // Load phase is keyed by subId. subId also becomes the new game.state at the end,
                // so branches below may rewrite it.
                if (subId == 3)
                {
                    // subId 3 is the menu load, with seven more progress steps after the eight
                    // inside loadMenuBackgrounds.
                    loadMenuBackgrounds();
                    game.progress++;
                    game.progress++;
                    game.progress++;
                    game.progress++;
                    game.progress++;
                    game.progress++;
                    game.progress++;
                }
                else if (subId == 4)
                {
                    game.progress++;
                    game.progress++;
                    // The scenario number is the two characters before the last '$' in the text,
                    // trimmed and parsed. Example: a text ending in " 7$" gives 7, and one ending
                    // in "12$" gives 12. A text without '$' makes substring throw; run's catch
                    // prints the trace, and stopLoadThread is skipped.
                    game.scenarioName = game.dataStore.readText("prologue");
                    game.scenarioNum = Integer.parseInt(game.scenarioName.substring(game.scenarioName.lastIndexOf('$') - 2, game.scenarioName.lastIndexOf('$')).trim());
                    game.progress++;
                    game.images.prologueFace[0] = loadImage("/image/intro/prologue_240_000");
                    game.progress++;
                    game.images.prologueFace[1] = loadImage("/image/intro/prologue_240_001");
                    game.progress++;
                    game.images.prologueFace[2] = loadImage("/image/intro/prologue_240_002");
                    game.progress++;
                    game.images.prologueFace[3] = loadImage("/image/intro/prologue_240_003");
                    game.progress++;
                    game.startMusic("/sound/prologue.mid", true, 0);
                }
                else if (subId == 5)
                {
                    // subId 5 enters the field. With taskId 61 it loads field map 2, 0 and may
                    // switch to a scenario (subId 7), a talk (8) or state 6. With taskId 27 it
                    // sets stage 24 and plays scene 82. Any other taskId restores a saved game.
                    if (taskId == 61)
                    {
                        // In fast mode the three data blocks are saved to slot 2, the same slot
                        // that the restore path below reads in fast mode.
                        if (game.fastMode == 1)
                        {
                            game.dataStore.startTimer();
                            game.dataStore.saveGameData1((short)2);
                            game.dataStore.saveGameData2((short)2);
                            game.dataStore.saveInventory((short)2);
                        }
                        // This path always loads the field layout, layerType 2 with tileIndex 0,
                        // for the current Settings.stage.
                        loadMapTiles(2, 0);
                        loadFieldImages();
                        game.progress++;
                        game.progress++;
                        // Each matching combination of stage, chapter and scene loads the text
                        // scenario_<chapter>_<scene>, for example scenario_0_0 here, and switches
                        // subId to 7. The chain tests one combination at a time, so the first
                        // match wins.
                        if (Settings.stage == 0 && Settings.chapter == 0 && Settings.scene == 0)
                        {
                            game.scenarioName = game.dataStore.readText("scenario_" + Settings.chapter + "_" + Settings.scene);
                            game.scenarioNum = Integer.parseInt(game.scenarioName.substring(game.scenarioName.lastIndexOf('$') - 2, game.scenarioName.lastIndexOf('$')).trim());
                            // Switching subId to 7 makes the final game.state 7 instead of 5.
                            subId = 7;
                        }
                        else if (Settings.stage == 0 && Settings.chapter == 0 && Settings.scene == 3)
                        {
                            game.scenarioName = game.dataStore.readText("scenario_" + Settings.chapter + "_" + Settings.scene);
                            game.scenarioNum = Integer.parseInt(game.scenarioName.substring(game.scenarioName.lastIndexOf('$') - 2, game.scenarioName.lastIndexOf('$')).trim());
                            subId = 7;
                        }
                        else if (Settings.stage == 3 && Settings.chapter == 1 && Settings.scene == 11)
                        {
                            game.scenarioName = game.dataStore.readText("scenario_" + Settings.chapter + "_" + Settings.scene);
                            game.scenarioNum = Integer.parseInt(game.scenarioName.substring(game.scenarioName.lastIndexOf('$') - 2, game.scenarioName.lastIndexOf('$')).trim());
                            subId = 7;
                        }
                        else if (Settings.stage == 4 && Settings.chapter == 2 && Settings.scene == 3)
                        {
                            game.scenarioName = game.dataStore.readText("scenario_" + Settings.chapter + "_" + Settings.scene);
                            game.scenarioNum = Integer.parseInt(game.scenarioName.substring(game.scenarioName.lastIndexOf('$') - 2, game.scenarioName.lastIndexOf('$')).trim());
                            subId = 7;
                        }
                        else if (Settings.stage == 9)
                        {
                            if (Settings.chapter == 2 && (Settings.scene == 9 || Settings.scene == 10 || Settings.scene == 11))
                            {
                                game.scenarioName = game.dataStore.readText("scenario_" + Settings.chapter + "_" + Settings.scene);
                                game.scenarioNum = Integer.parseInt(game.scenarioName.substring(game.scenarioName.lastIndexOf('$') - 2, game.scenarioName.lastIndexOf('$')).trim());
                                subId = 7;
                            }
                            else
                            {
                                // Otherwise stage 9 loads talk_9_1_2 and ends in state 8, with
                                // nextState set to 5.
                                game.scenarioName = game.dataStore.readText("talk_" + Settings.stage + "_1_2");
                                game.scenarioNum = Integer.parseInt(game.scenarioName.substring(game.scenarioName.lastIndexOf('$') - 2, game.scenarioName.lastIndexOf('$')).trim());
                                game.nextState = 5;
                                subId = 8;
                            }
                        }
                        else if (Settings.stage == 11)
                        {
                            if (Settings.chapter == 2 && (Settings.scene == 20 || Settings.scene == 21))
                            {
                                game.scenarioName = game.dataStore.readText("scenario_" + Settings.chapter + "_" + Settings.scene);
                                game.scenarioNum = Integer.parseInt(game.scenarioName.substring(game.scenarioName.lastIndexOf('$') - 2, game.scenarioName.lastIndexOf('$')).trim());
                                subId = 7;
                            }
                            else if (Settings.chapter == 2 && Settings.scene == 22)
                            {
                                // Stage 11, chapter 2, scene 22 only advances the scene to 23;
                                // subId stays 5.
                                Settings.scene = 23;
                            }
                        }
                        else if (Settings.stage == 4 && Settings.chapter == 3 && Settings.scene == 2)
                        {
                            game.scenarioName = game.dataStore.readText("scenario_" + Settings.chapter + "_" + Settings.scene);
                            game.scenarioNum = Integer.parseInt(game.scenarioName.substring(game.scenarioName.lastIndexOf('$') - 2, game.scenarioName.lastIndexOf('$')).trim());
                            subId = 7;
                        }
                        else if (Settings.stage == 32 || Settings.stage == 33)
                        {
                            if (Settings.chapter == 3 &&
                                (Settings.scene == 4 || Settings.scene == 5 || Settings.scene == 6))
                            {
                                game.scenarioName = game.dataStore.readText("scenario_" + Settings.chapter + "_" + Settings.scene);
                                game.scenarioNum = Integer.parseInt(game.scenarioName.substring(game.scenarioName.lastIndexOf('$') - 2, game.scenarioName.lastIndexOf('$')).trim());
                                // soundId becomes 2 for the scenario case. Otherwise it takes the
                                // current scenarioNum cast to a byte, and subId becomes 6.
                                game.soundId = 2;
                                subId = 7;
                            }
                            else
                            {
                                game.soundId = (byte)game.scenarioNum;
                                subId = 6;
                            }
                        }
                        else if (Settings.stage == 12 && Settings.chapter == 3 && Settings.scene == 12)
                        {
                            game.scenarioName = game.dataStore.readText("scenario_" + Settings.chapter + "_" + Settings.scene);
                            game.scenarioNum = Integer.parseInt(game.scenarioName.substring(game.scenarioName.lastIndexOf('$') - 2, game.scenarioName.lastIndexOf('$')).trim());
                            subId = 7;
                        }
                        else if (Settings.stage == 14 && Settings.chapter == 3 && Settings.scene == 15)
                        {
                            game.scenarioName = game.dataStore.readText("scenario_" + Settings.chapter + "_" + Settings.scene);
                            game.scenarioNum = Integer.parseInt(game.scenarioName.substring(game.scenarioName.lastIndexOf('$') - 2, game.scenarioName.lastIndexOf('$')).trim());
                            subId = 7;
                        }
                        else if (Settings.stage == 18 && Settings.chapter == 4 && Settings.scene == 6)
                        {
                            // Sets the flag that loadMapTiles checks to place tile 9 on stage 15's
                            // field map.
                            Settings.eventFlags[17] = 1;
                            game.scenarioName = game.dataStore.readText("scenario_" + Settings.chapter + "_" + Settings.scene);
                            game.scenarioNum = Integer.parseInt(game.scenarioName.substring(game.scenarioName.lastIndexOf('$') - 2, game.scenarioName.lastIndexOf('$')).trim());
                            subId = 7;
                        }
                        else if (Settings.stage == 21 && Settings.chapter == 5 && Settings.scene == 3)
                        {
                            game.scenarioName = game.dataStore.readText("scenario_" + Settings.chapter + "_" + Settings.scene);
                            game.scenarioNum = Integer.parseInt(game.scenarioName.substring(game.scenarioName.lastIndexOf('$') - 2, game.scenarioName.lastIndexOf('$')).trim());
                            subId = 7;
                        }
                        else if (Settings.stage == 24 && Settings.chapter == 6 && (Settings.scene == 1 || Settings.scene == 2 || Settings.scene == 3))
                        {
                            game.scenarioName = game.dataStore.readText("scenario_" + Settings.chapter + "_" + Settings.scene);
                            game.scenarioNum = Integer.parseInt(game.scenarioName.substring(game.scenarioName.lastIndexOf('$') - 2, game.scenarioName.lastIndexOf('$')).trim());
                            subId = 7;
                        }
                        else if (Settings.stage == 29 && Settings.chapter == 6 && Settings.scene == 6)
                        {
                            game.scenarioName = game.dataStore.readText("scenario_" + Settings.chapter + "_" + Settings.scene);
                            game.scenarioNum = Integer.parseInt(game.scenarioName.substring(game.scenarioName.lastIndexOf('$') - 2, game.scenarioName.lastIndexOf('$')).trim());
                            subId = 7;
                        }
                        else if (Settings.stage == 31 && Settings.chapter == 6 && (Settings.scene == 9 || Settings.scene == 12))
                        {
                            game.scenarioName = game.dataStore.readText("scenario_" + Settings.chapter + "_" + Settings.scene);
                            game.scenarioNum = Integer.parseInt(game.scenarioName.substring(game.scenarioName.lastIndexOf('$') - 2, game.scenarioName.lastIndexOf('$')).trim());
                            subId = 7;
                        }
                        game.progress++;
                        game.progress++;
                        game.progress++;
                        game.progress++;
                        // For stage 12, chapter 0, scene 8, this path only starts the field_3
                        // music and skips game.enterStage.
                        if (Settings.stage == 12 && Settings.chapter == 0 && Settings.scene == 8)
                        {
                            game.startMusic("/sound/field_3.mid", true, 0);
                        }
                        else
                        {
                            game.enterStage(Settings.stage);
                        }
                    }
                    else if (taskId == 27)
                    {
                        // The stage is forced to 24 before scene 82 plays and the field images
                        // load. This path loads no map.
                        Settings.stage = 24;
                        game.playScene(2, (byte)82);
                        if (Settings.chapter == 7 && Settings.scene == 4)
                        {
                            game.scenarioName = game.dataStore.readText("scenario_" + Settings.chapter + "_" + Settings.scene);
                            game.scenarioNum = Integer.parseInt(game.scenarioName.substring(game.scenarioName.lastIndexOf('$') - 2, game.scenarioName.lastIndexOf('$')).trim());
                            subId = 7;
                        }
                        game.progress++;
                        game.progress++;
                        loadFieldImages();
                        game.progress++;
                        game.progress++;
                        game.progress++;
                        game.progress++;
                    }
                    else
                    {
                        // Restore path: fast mode reads slot 2, otherwise game.saveSlot.
                        if (game.fastMode == 1)
                        {
                            game.dataStore.loadGameData1((short)2);
                            game.dataStore.loadGameData2((short)2);
                            game.dataStore.loadInventory((short)2);
                        }
                        else
                        {
                            game.dataStore.loadGameData1((short)game.saveSlot);
                            game.dataStore.loadGameData2((short)game.saveSlot);
                            game.dataStore.loadInventory((short)game.saveSlot);
                        }
                        if (game.readFlag() == 2 && Settings.unlocked[game.partyIds[1]] == 0)
                        {
                            game.unlock(game.partyIds[1]);
                        }
                        game.dataStore.startTimer();
                        // Rebuilds the saved map from Settings.mapType and Settings.mapIndex as
                        // they stand after the data is loaded. loadMapTiles writes the same values
                        // back.
                        loadMapTiles(Settings.mapType, Settings.mapIndex);
                        game.progress++;
                        loadFieldImages();
                        game.progress++;
                        game.progress++;
                        loadInventoryImages();
                        game.progress++;
                        game.progress++;
                        game.progress++;
                        game.enterStage(Settings.stage);
                    }
                }
                else if (subId == 61 || subId == 100 || subId == 104)
                {
                    // subId 100, 61 and 104 enter a stage. For 100 it also resets the battle and
                    // loads the inventory images, one face image, the prologue_1 text and the
                    // field_4 music. enterStage runs before loadStageImages, and game.ready is set
                    // only after every image load has been attempted.
                    if (subId == 100)
                    {
                        game.resetBattle();
                        loadInventoryImages();
                        game.images.prologueFace[0] = loadImage("/image/common/face_5");
                        game.scenarioName = game.dataStore.loadText("prologue_1", 1);
                        game.scenarioNum = Integer.parseInt(game.scenarioName.substring(game.scenarioName.lastIndexOf('$') - 2, game.scenarioName.lastIndexOf('$')).trim());
                        game.startMusic("/sound/field_4.mid", true, 0);
                    }
                    else if (subId == 61 && game.fastMode == 1)
                    {
                        // In fast mode, entering stage 61 stops the timer that
                        // dataStore.startTimer started on the field paths.
                        game.dataStore.stopTimer();
                    }
                    game.enterStage(subId);
                    loadStageImages(subId);
                    game.ready = true;
                }
                else if (subId == 27)
                {
                    // subId 27 reloads the menu backgrounds and reads the ending text.
                    // game.scenarioNum is left unchanged.
                    loadMenuBackgrounds();
                    game.scenarioName = game.dataStore.readText("ending");
                    game.progress++;
                    game.progress++;
                    game.progress++;
                    game.progress++;
                    game.progress++;
                }
                // game.state takes subId as possibly rewritten above. nextState 16 or 17 overrides
                // it once and is then reset to 0.
                game.progress = 0;
                // A subId with no load branch, such as 7, still becomes game.state here.
                game.state = subId;
                if (game.nextState == 16)
                {
                    game.nextState = 0;
                    game.state = 16;
                }
                else if (game.nextState == 17)
                {
                    game.nextState = 0;
                    game.state = 17;
                }
            }
            // Reached only when no exception escaped. On an exception the catch prints the trace
            // and leaves game.loading as it was.
            stopLoadThread();
        }
        catch (Exception exc)
        {
            exc.printStackTrace();
        }
    }
}
