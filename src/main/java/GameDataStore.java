/*
 * Keeps game options, two save blocks and an inventory per slot, best play times and ranking
 * uploads in RecordStore records, with fields written as little-endian bytes at fixed offsets that
 * the matching load methods read back. Text resources are decoded from UTF-8 into characters plus
 * per-character byte offsets, held in offsets and count. compactText then uses those offsets to
 * reflow the bytes in data to the width span. startTimer and stopTimer add elapsed milliseconds to
 * Settings.playTime. Every method except the constructor first compares a static value with
 * SplashScreen.keyTable and returns early, with null, 0 or nothing, when they differ.
 */
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.rms.RecordStore;

/**
 * 持久化设置、存档与排行榜数据。
 *
 * 提供文本读取与排版、记录存取和计时工具。
 */
public class GameDataStore {
    /**
     * Set to 17 by the constructor. compactText pads each '$' word out to span columns and inserts
     * a repeat of that word after every span*2 body characters, so changing it changes both widths
     * at once.
     */
    public int span;                        // 文本排版时单行的宽度

    /**
     * Supplies hasExtraData, extraData and prepareExtraData, which saveGameData2 and loadGameData2
     * use to write or read the variable-length tail of the second save block.
     */
    GameContext game;

    /**
     * Rebuilt at exact size on each decodeText call, so its length equals count. compactText
     * indexes data through it, so it only fits the bytes it was decoded from.
     */
    public int[] offsets;              // decodeText 解码后每个字符在原始字节中的位置

    public int count;                       // decodeText 解码得到的字符数

    /**
     * Set by loadText when mode is non-zero, and replaced by compactText with the reflowed bytes.
     * decodeText and loadText have locals of the same name, so a plain data inside them is not
     * this field.
     */
    byte[] data;               // 最近一次读取或排版得到的原始文本数据

    /**
     * Milliseconds between the last startTimer and the following stopTimer. Only the latest
     * interval is kept; the running total lives in Settings.playTime.
     */
    private long elapsedMs;

    /**
     * Set by submitRecord and uploadRanking and cleared by cancelRequest; payload keeps the last
     * response after it is cleared.
     */
    HttpRequest request;

    /**
     * Its length, not its contents, becomes the first number of each request string, so each
     * response changes the value sent next. The first request sends 49.
     */
    byte[] payload = new byte[49];           // 最近一次请求返回的数据

    /**
     * Seeded once from the clock at construction, so randomInt sequences differ between runs.
     */
    Random random = new Random(System.currentTimeMillis());

    /**
     * Byte length of the text last loaded by loadText, or three less when a BOM was dropped.
     * decodeText sizes its position table from it, and compactText uses it as the end of the last
     * character before setting it to the reflowed length.
     */
    public int length = 0;              // 当前文本数据的字节长度

    /**
     * Millisecond timestamp from the last startTimer. It stays 0 until that is called, so a
     * stopTimer before any startTimer adds the whole clock value to Settings.playTime.
     */
    private long startTime;

    // 校验值：与 SplashScreen.keyTable 中对应项不一致时，各方法直接返回
    public static int vposite_L = 15144;
    /**
     * Methods compare this value with keyTable[19] and vposite_L with keyTable[18]; each method
     * checks just one of the two.
     */
    public static int holdLoop_B = 19211;

/**
 * 初始化实例并载入游戏设置。
 *
 * @param context 所属的 {@link GameContext}
 */
    public GameDataStore(GameContext context) {
        count = 0;
        // Default line width for compactText; the field is public, so callers can change it before
        // reflowing.
        span = 17;
        game = context;
        // Settings are filled here, so they hold stored values, or defaults that are also written
        // to game_option, as soon as the store exists.
        loadOptions();
    }

/**
 * 按行宽重新排版文本数据，结果写回 data。
 */
synchronized void compactText() {
        if(GameDataStore.holdLoop_B != SplashScreen.keyTable[19])
            return;
        System.out.println("Hehehehehehehehehe");
        // buffer holds the output and is reallocated at exact size on every append, with the old
        // bytes carried over through a temporary copy, so bufferLength always equals
        // buffer.length.
        byte buffer[] = new byte[0];
        int bufferLength = 0;
        int index = 0;
        int lineWidth = 0;
        int wordLength = 0;
        // inMarker is 1 while the word after a '$' is being copied. inWord is set at that word's
        // first character and cleared at the first non-space after it. first stays 1 until the
        // first '$' is seen.
        int inMarker = 0;
        int inWord = 0;
        int markerCount = 0;
        byte marker = 0;
        // Byte offsets in data of the current '$' word: wordStart is its first byte and wordEnd
        // the space that ends it, so wordEnd - wordStart is the byte length copied into each
        // repeat.
        int wordStart = 0;
        int wordEnd = 0;
        int startPending = 1;
        // padding is span minus the word's character count. It is used both after the word itself
        // and after each repeat of it.
        int padding = 0;
        int first = 1;
        System.out.println((new StringBuffer())
				.append("m_nstrlen").append(count).toString());
        // Every pass advances index by at least one character, so the loop runs at most count
        // times. It walks characters, and offsets turns each one into a byte position in data.
        while(index < count)
        {
            System.out.println((new StringBuffer()).append("index = ")
					.append(index).toString());
            System.out.println("wwwwwwwwwwwwwwwwww 0");
            // 36 is '$', which opens a new heading word and resets the body count lineWidth.
            if(data[offsets[index]] == 36)
            {
                System.out.println("wwwwwwwwwwwwwwwwww 1");
                lineWidth = 0;
                first = 0;
                inMarker = 1;
                // The character before '$' is raised by markerCount, the number of repeats emitted
                // so far, and kept as marker for later repeats. A text that starts with '$' has
                // none.
                if(bufferLength > 0)
                {
                    buffer[bufferLength - 1] += markerCount;
                    marker = buffer[bufferLength - 1];
                }
                int oldLength = bufferLength;
                byte copy[] = new byte[oldLength];
                System.arraycopy(buffer, 0, copy, 0, oldLength);
                bufferLength++;
                buffer = new byte[bufferLength];
                System.arraycopy(copy, 0, buffer, 0, oldLength);
                buffer[bufferLength - 1] = '$';
                index++;
                System.out.println((new StringBuffer())
						.append("index = ").append(index).toString());
                wordLength = 0;
                // A '$' as the last character ends the loop here, since the code below would read
                // offsets[count].
                if(index == count)
                {
                    break;
                }
            }
            // While a '$' word is open, each non-space character is copied with all its UTF-8
            // bytes and counted in wordLength. Spaces are never copied in this state.
            if(inMarker == 1)
            {
                System.out.println("wwwwwwwwwwwwwwwwww 2");
                if(data[offsets[index]] == 32)
                {
                    if(inWord == 1)
                    {
                        wordEnd = offsets[index];
                        startPending = 1;
                        inMarker = 0;
                    }
                    index++;
                    continue;
                }
                inWord = 1;
                // The first copied character fixes wordStart, so a later repeat starts at the
                // word's first byte. startPending returns to 1 when the word ends.
                if(startPending == 1)
                {
                    wordStart = offsets[index];
                    startPending = 0;
                }
                int oldLength = bufferLength;
                byte copy[] = new byte[oldLength];
                System.arraycopy(buffer, 0, copy, 0, oldLength);
                int charBytes;
                // The last character's bytes run to length, the end of the text.
                if(index != count - 1)
                    charBytes = offsets[index + 1] - offsets[index];
                else
                    charBytes = length - offsets[index];
                bufferLength += charBytes;
                buffer = new byte[bufferLength];
                System.arraycopy(copy, 0, buffer, 0, oldLength);
                System.arraycopy(data, offsets[index], buffer, oldLength, charBytes);
                // wordLength counts characters, not bytes, so the padding below lines up columns
                // by character.
                wordLength++;
                index++;
                System.out.println((new StringBuffer())
						.append("index = ").append(index).toString());
                continue;
            }
            System.out.println("wwwwwwwwwwwwwwwwww 3");
            // After the word, further spaces are skipped. The first non-space gets the padding in
            // front of it and is counted as the first body character.
            if(inWord == 1)
            {
                if(data[offsets[index]] != 32)
                {
                    inWord = 0;
                    // For span 17 and "$AB  x", wordLength is 2 and padding is 15, so the output
                    // is "$AB", then 15 spaces, then "x"; the source spaces are replaced, not
                    // kept. A word longer than span makes padding negative and the new buffer
                    // shorter than copy, and the arraycopy then throws.
                    padding = span - wordLength;
                    int oldLength = bufferLength;
                    byte copy[] = new byte[oldLength];
                    System.arraycopy(buffer, 0, copy, 0, oldLength);
                    int paddedLength = bufferLength + padding;
                    int charBytes;
                    if(index != count - 1)
                        charBytes = offsets[index + 1] - offsets[index];
                    else
                        charBytes = length - offsets[index];
                    bufferLength = paddedLength + charBytes;
                    buffer = new byte[bufferLength];
                    // Filling with spaces first turns the gap between the old bytes and the new
                    // character into the padding; the two copies then overwrite both ends.
                    for(int fill = 0; fill < bufferLength; fill++)
                    {
                        buffer[fill] = ' ';
                    }

                    System.arraycopy(copy, 0, buffer, 0, oldLength);
                    // The character goes at the very end, after the padding.
                    System.arraycopy(data, offsets[index], buffer, bufferLength - charBytes, charBytes);
                    index++;
                    // lineWidth counts body characters since the last '$' or repeat; the heading
                    // word itself is not counted.
                    lineWidth++;
                } else
                {
                    index++;
                }
                System.out.println((new StringBuffer())
						.append("index = ").append(index).toString());
                continue;
            }
            System.out.println("wwwwwwwwwwwwwwwwww 4");
            // Checked before the current character is appended and matched exactly, which works
            // because lineWidth grows by one per appended character. With span 17, a repeat is
            // inserted after every 34 body characters.
            if(lineWidth == span * 2)
            {
                int oldLength = bufferLength;
                byte copy[] = new byte[oldLength];
                System.arraycopy(buffer, 0, copy, 0, oldLength);
                // Example: word "ABC" (3 bytes) with padding 14 grows the buffer by 2 + 3 + 14 =
                // 19 bytes. These are the marker byte, '$', the word, and 14 spaces left by the
                // fill.
                bufferLength += 2 + wordEnd - wordStart + padding;
                buffer = new byte[bufferLength];
                for(int fill = 0; fill < bufferLength; fill++)
                {
                    buffer[fill] = ' ';
                }

                System.arraycopy(copy, 0, buffer, 0, oldLength);
                // Every repeat of the same heading gets marker + 1, however many repeats follow;
                // markerCount only feeds the byte raised at the next '$'. Example: a marker of
                // 0x41 gives 0x42 for each repeat.
                buffer[oldLength] = (byte)(marker + 1);
                markerCount++;
                buffer[oldLength + 1] = '$';
                // The word bytes come from data, not from buffer, so multi-byte characters are
                // copied unchanged.
                System.arraycopy(data, wordStart, buffer, oldLength + 2, wordEnd - wordStart);
                lineWidth = 0;
            }
            // first is still 1 only before the first '$'.
            if(first != 1)
            {
                int oldLength = bufferLength;
                byte copy[] = new byte[oldLength];
                System.arraycopy(buffer, 0, copy, 0, oldLength);
                int charBytes;
                if(index != count - 1)
                    charBytes = offsets[index + 1] - offsets[index];
                else
                    charBytes = length - offsets[index];
                bufferLength += charBytes;
                buffer = new byte[bufferLength];
                System.arraycopy(copy, 0, buffer, 0, oldLength);
                System.arraycopy(data, offsets[index], buffer, oldLength, charBytes);
                index++;
                lineWidth++;
            } else
            {
                // Text before the first '$' is reduced to its first byte, which becomes the byte
                // raised and kept as marker at that '$'.
                buffer = new byte[1];
                bufferLength = 1;
                System.arraycopy(data, 0, buffer, 0, 1);
                index++;
            }
            System.out.println((new StringBuffer())
					.append("index = ").append(index)
					.toString());
        }

        // data and length now describe the reflowed bytes, but offsets and count still index the
        // old text, so decodeText(data, length) must run before another compactText.
        length = bufferLength;
        data = null;
        data = new byte[bufferLength];
        System.arraycopy(buffer, 0, data, 0, length);
    }

/**
 * 将一维整型数组全部重置为 0。
 *
 * @param values 目标整型数组
 */
public void clearInts(int values[])
    {
        if(GameDataStore.holdLoop_B != SplashScreen.keyTable[19])
            return;
        // The short counter handles up to 32767 elements; a longer array would wrap i negative and
        // the index would throw.
        for(short i = 0; i < values.length; i = (short) (i + 1))
            values[i] = 0;
        // Each clear ends with a collection request, so loadGameData1, which clears many arrays in
        // a row, requests several.
        System.gc();
    }

/**
 * 清空二维整型数组。
 *
 * @param values 待清空的 int 二维数组
 */
public void clearIntGrid(int values[][])
    {
        if(GameDataStore.holdLoop_B != SplashScreen.keyTable[19])
            return;
        for(short i = 0; i < values.length; i = (short) (i + 1))
        {
            // Row lengths are read per row, so ragged rows are cleared fully; a null row throws.
            for(short j = 0; j < values[i].length; j = (short) (j + 1))
                values[i][j] = 0;

        }

        System.gc();
    }
/**
 * 清零一维短整型数组。
 *
 * @param values short 数组
 */
public void clearShorts(short values[])
    {
        if(GameDataStore.holdLoop_B != SplashScreen.keyTable[19])
            return;
        for(short i = 0; i < values.length; i = (short) (i + 1))
            values[i] = 0;

        System.gc();
    }
/**
 * 将二维 short 数组置零。
 *
 * @param values short 二维数组
 */
public void clearShortGrid(short values[][])
    {
        if(GameDataStore.vposite_L != SplashScreen.keyTable[18])
            return;
        for(short i = 0; i < values.length; i = (short) (i + 1))
        {
            for(short j = 0; j < values[i].length; j = (short) (j + 1))
                values[i][j] = 0;

        }

        System.gc();
    }
/**
 * 对一维字节数组元素清零。
 *
 * @param values byte 数组
 */
public void clearBytes(byte values[])
    {
        if(GameDataStore.holdLoop_B != SplashScreen.keyTable[19])
            return;
        for(short i = 0; i < values.length; i = (short) (i + 1))
            values[i] = 0;

        System.gc();
    }
/**
 * 清空二维字节数组所有元素。
 *
 * @param values byte 二维数组
 */
public void clearByteGrid(byte values[][])
    {
        if(GameDataStore.vposite_L != SplashScreen.keyTable[18])
            return;
        for(short i = 0; i < values.length; i = (short) (i + 1))
        {
            for(short j = 0; j < values[i].length; j = (short) (j + 1))
                values[i][j] = 0;

        }

        System.gc();
    }
/**
 * 将长整型数值按字节写入缓冲区的指定偏移（小端）。
 *
 * @param value  待写入的 long
 * @param buf    字节缓冲
 * @param offset 起始偏移
 */
private void writeLong(long value, byte buf[], int offset)
    {
        if(GameDataStore.vposite_L != SplashScreen.keyTable[18])
            return;
        // Little-endian: the least significant byte goes to offset and the most significant to
        // offset + 7, so buf needs 8 bytes from offset. Example: 0x0102 writes 0x02, 0x01 and six
        // zero bytes.
        buf[offset] = (byte)(value & 0xffL);
        buf[offset + 1] = (byte)((value & 0xff00L) >> 8);
        buf[offset + 2] = (byte)((value & 0xff0000L) >> 16);
        buf[offset + 3] = (byte)((value & 0xff000000L) >> 24);
        buf[offset + 4] = (byte)((value & 0xff00000000L) >> 32);
        buf[offset + 5] = (byte)((value & 0xff0000000000L) >> 40);
        buf[offset + 6] = (byte)((value & 0xff000000000000L) >> 48);
        buf[offset + 7] = (byte)((value & 0xff00000000000000L) >>> 56);
    }
/**
 * 将整型数值按字节写入缓冲区（小端）。
 *
 * @param value  int 数值
 * @param buf    输出缓冲
 * @param offset 偏移
 */
private void writeInt(int value, byte buf[], int offset)
    {
        if(GameDataStore.holdLoop_B != SplashScreen.keyTable[19])
            return;
        // Same order over 4 bytes: 10000 (0x2710) writes 0x10, 0x27, 0, 0.
        buf[offset] = (byte)(value & 0xff);
        buf[offset + 1] = (byte)((value & 0xff00) >> 8);
        buf[offset + 2] = (byte)((value & 0xff0000) >> 16);
        buf[offset + 3] = (byte)((value & 0xff000000) >>> 24);
    }
/**
 * 将短整型值写入缓冲区（小端）。
 *
 * @param value  short 数值
 * @param buf    目标缓冲
 * @param offset 写入偏移
 */
private void writeShort(short value, byte buf[], int offset)
    {
        if(GameDataStore.holdLoop_B != SplashScreen.keyTable[19])
            return;
        // Two bytes, low first, matching readShort.
        buf[offset] = (byte)(value & 0xff);
        buf[offset + 1] = (byte)((value & 0xff00) >> 8);
    }
/**
 * 从字节缓冲中解析长整型数值（小端），并与初始值按位或。
 *
 * @param value  初始值
 * @param buf    源缓冲
 * @param offset 起始偏移
 * @return 解析后的 long
 */
private long readLong(long value, byte buf[], int offset)
    {
        if(GameDataStore.holdLoop_B != SplashScreen.keyTable[19])
            return 0L;
        // Each byte is masked to 0..255 before shifting, so sign extension of negative bytes sets
        // no high bits. Callers here pass 0 or a field they have just reset to 0, so the OR yields
        // only the stored value.
        value |= buf[offset] & 255L;
        value |= (buf[offset + 1] & 255L) << 8;
        value |= (buf[offset + 2] & 255L) << 16;
        value |= (buf[offset + 3] & 255L) << 24;
        value |= (buf[offset + 4] & 255L) << 32;
        value |= (buf[offset + 5] & 255L) << 40;
        value |= (buf[offset + 6] & 255L) << 48;
        value |= (buf[offset + 7] & 255L) << 56;
        return value;
    }
/**
 * 从缓冲区读取整型值（小端），并与初始值按位或。
 *
 * @param value  初始值
 * @param buf    源字节数组
 * @param offset 偏移
 * @return int
 */
private int readInt(int value, byte buf[], int offset)
    {
        if(GameDataStore.vposite_L != SplashScreen.keyTable[18])
            return 0;
        // Reverse of writeInt: 0x10, 0x27, 0, 0 gives 10000.
        value |= buf[offset] & 0xff;
        value |= (buf[offset + 1] & 0xff) << 8;
        value |= (buf[offset + 2] & 0xff) << 16;
        value |= (buf[offset + 3] & 0xff) << 24;
        return value;
    }
/**
 * 从字节缓冲中读取 short 值（小端），并与初始值按位或。
 *
 * @param value  初始值
 * @param buf    数据缓冲
 * @param offset 偏移
 * @return 读取到的 short
 */
private short readShort(short value, byte buf[], int offset)
    {
        if(GameDataStore.holdLoop_B != SplashScreen.keyTable[19])
            return 0;
        // The compound assignment narrows back to short, so 0x34, 0x12 gives 0x1234 = 4660, and a
        // high byte of 0x80 or more gives a negative value.
        value |= buf[offset] & 0xff;
        value |= (buf[offset + 1] & 0xff) << 8;
        return value;
    }
/**
 * 停止计时并累计本次运行时间，随后重新开始计时。
 */
public void stopTimer()
    {
        if(GameDataStore.holdLoop_B != SplashScreen.keyTable[19])
            return;
        // Measures from the startTime of the last startTimer. The restart below makes consecutive
        // calls add separate intervals: a start at 1000 and a stop at 4000 add 3000, and a second
        // stop at 5000 adds 1000 more.
        elapsedMs = System.currentTimeMillis() - startTime;
        Settings.playTime += elapsedMs;
        startTimer();
    }

/**
 * 从 RecordStore 中读取指定名称的记录。
 *
 * @param filename 记录名称
 * @return 字节数组；失败时返回 null
 */
private byte[] readRecord(String filename)
    {
        if(GameDataStore.holdLoop_B != SplashScreen.keyTable[19])
            return null;
        byte retVal[] = null;
        try
        {
            // Opens without creating, so in MIDP a missing store throws and ends in the catch with
            // null. Only record id 1 is read; a store with no records also returns null.
            RecordStore recordStore = RecordStore.openRecordStore(filename, false);
            if(recordStore == null)
            {
                System.out.println("this is the problem");
                return null;
            }
            if(recordStore.getNumRecords() > 0)
            {
                ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(recordStore.getRecord(1));
                DataInputStream dataInputStream = new DataInputStream(byteArrayInputStream);
                // For an in-memory stream, available() is the whole remaining record, so retVal
                // gets the full record length.
                retVal = new byte[dataInputStream.available()];
                dataInputStream.read(retVal, 0, retVal.length);
                dataInputStream.close();
                byteArrayInputStream = null;
            }
            recordStore.closeRecordStore();
            recordStore = null;
            return retVal;
        }
        catch(Exception exception)
        {
            System.out.println((new StringBuffer()).append("Read Error!").append("filename = ").append(filename).toString());
            return null;
        }
    }
/**
 * 将字节数组写入 RecordStore 中指定名称的记录。
 *
 * @param data     待写入的数据
 * @param filename 记录名称
 */
private void writeRecord(byte[] data, String filename)
    {
        if(GameDataStore.vposite_L != SplashScreen.keyTable[18])
            return;
        RecordStore saveRecord = null;
        try
        {
            // Opens with create set, so a new store is made when needed. data always goes to
            // record 1: it replaces that record, or is added when the store has no records.
            saveRecord = RecordStore.openRecordStore(filename, true);
            if(saveRecord.getNumRecords() > 0)
                saveRecord.setRecord(1, data, 0, data.length);
            else
                saveRecord.addRecord(data, 0, data.length);
            saveRecord.closeRecordStore();
            saveRecord = null;
        }
        catch(Exception exception)
        {
            // Failures, including a null data array, are only logged. Nothing reaches the caller,
            // so a failed save looks the same as one that worked.
            System.out.println((new StringBuffer()).append("Write Error!").append("filename = ").append(filename)
				.toString());
            try
            {
                // The store is closed on the failure path too, and any error while closing it is
                // ignored.
                if(saveRecord != null)
                    saveRecord.closeRecordStore();
            }
            catch(Exception closeException)
            {
            }
        }
    }
/**
 * 生成随机整数，取值按 max 缩放。
 *
 * @param max 上界
 * @return int 随机值
 */
public int randomInt(int max)
    {
        if(GameDataStore.holdLoop_B != SplashScreen.keyTable[19])
            return 0;
        // The top 16 bits give 0..65535, which is divided by 65535 / max with integer division.
        // For max 10 the divisor is 6553 and results run 0..10, so max itself can occur. A max of
        // 0 or above 65535 makes the divisor 0 and throws ArithmeticException.
        return ((random.nextInt() >>> 16) & 0xffff) / (0xffff / max);
    }
/**
 * 读取游戏设置；记录不存在时使用默认值并保存。
 */
public void loadOptions()
    {
        if(GameDataStore.holdLoop_B != SplashScreen.keyTable[19])
            return;
        // game_option holds six bytes: 0 optionFlag, 1 soundVolume, 2 gameSpeed, 3 vibration, 4
        // soundEnabled, 5 keyLayout. Byte 0 is written by saveOptions but not read back here.
        byte options[] = readRecord("game_option");
        if(options == null)
        {
            Settings.soundEnabled = 1;
            Settings.soundVolume = 2;
            Settings.gameSpeed = 4;
            Settings.vibration = 0;
            Settings.keyLayout = 0;
            // Writing the defaults at once means the next load finds a record.
            saveOptions();
        } else
        {
            Settings.soundEnabled = options[4];
            Settings.soundVolume = options[1];
            Settings.gameSpeed = options[2];
            Settings.vibration = options[3];
            Settings.keyLayout = options[5];
        }
        options = null;
    }
/**
 * 从 RecordStore 读取指定记录的完整字节数据。
 *
 * @param recordName 记录名
 * @return byte[]，如果记录不存在则为 null
 */
public byte[] loadRecord(String recordName)
    {
        if(GameDataStore.vposite_L != SplashScreen.keyTable[18])
            return null;
        // Returns null for a missing store, an empty store or a read error, since readRecord turns
        // each of these into null.
        return readRecord(recordName);
    }
/**
 * 解码 UTF-8 文本，并记录每个字符对应的字节偏移。
 *
 * @param source 原始字节数组
 * @param length 有效长度
 * @return String
 */
public String decodeText(byte[] source, int length)
    {
        if(GameDataStore.vposite_L != SplashScreen.keyTable[18])
            return null;
        char chars[] = new char[length];
        // Works on a local copy of the first length bytes; the field data is not touched.
        byte data[] = new byte[length];
        int i = 0, j = 0;
        // Sized from the field length, not the parameter, so this.length must be at least the
        // number of characters decoded; loadText sets it before calling.
        int positions[] = new int[this.length];
        System.arraycopy(source, 0, data, 0, length);
        for(i = 0; i < length;)
        {
            int lead = data[i] & 0xff;
            // The high nibble of the lead byte picks the UTF-8 form: 0-7 is one byte, 12-13 two
            // bytes and 14 three bytes. Nibbles 8-11 (continuation bytes) and 15 are skipped one
            // byte at a time and produce no character.
            switch(lead >> 4)
            {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
                i++;
                chars[j++] = (char)lead;
                // Each character's offset is the position of its lead byte, i.e. i before it was
                // advanced.
                positions[j - 1] = i - 1;
                break;

            case 12:
            case 13:
                i += 2;
                byte trail = data[i - 1];
                // Example: 0xC3 0xA9 0x41 decodes to characters 233 and 65, with offsets 0 and 2.
                // A two- or three-byte lead among the last bytes reads past data and throws.
                chars[j++] = (char)(((lead & 0x1f) << 6) | (trail & 0x3f));
                positions[j - 1] = i - 2;
                break;

            case 14:
                i += 3;
                byte second = data[i - 2];
                byte third = data[i - 1];
                chars[j++] = (char)(((lead & 0xf) << 12) | (second & 0x3f) << 6 | (third & 0x3f));
                positions[j - 1] = i - 3;
                break;

            default:
                i++;
                continue;
            }
        }

        {
            // offsets and count are replaced together only after the whole input decodes, so they
            // always describe the same decode.
            offsets = null;
            offsets = new int[j];
            System.arraycopy(positions, 0, offsets, 0, j);
            count = j;
            return new String(chars, 0, j);
        }
    }
/**
 * 读取 play_time 记录。
 *
 * @return long[]，顺序为 {第一项时长, 第二项时长, 附加字节}
 */
public long[] loadPlayTime()
    {
        if(GameDataStore.holdLoop_B != SplashScreen.keyTable[19])
            return null;
        // play_time holds 17 bytes: bytes 0-7 and 8-15 are two little-endian times in
        // milliseconds, and byte 16 is an extra byte that buildRankingString uses as a slot
        // number. A missing record leaves all three values 0.
        long playTime[] = new long[3];
        byte recordData[] = readRecord("play_time");
        if(recordData != null)
        {
            playTime[0] = readLong(playTime[0], recordData, 0);
            playTime[1] = readLong(playTime[1], recordData, 8);
            playTime[2] = recordData[16];
        }
        return playTime;
    }
/**
 * 将游戏设置写入 game_option 记录。
 */
public void saveOptions()
    {
        if(GameDataStore.holdLoop_B != SplashScreen.keyTable[19])
            return;
        // The byte order must match loadOptions, which reads soundEnabled from index 4, not first.
        byte save_temp[] = new byte[6];
        save_temp[0] = Settings.optionFlag;
        save_temp[1] = Settings.soundVolume;
        save_temp[2] = Settings.gameSpeed;
        save_temp[3] = Settings.vibration;
        save_temp[4] = Settings.soundEnabled;
        save_temp[5] = Settings.keyLayout;
        writeRecord(save_temp, "game_option");
        save_temp = null;
    }
/**
 * 将第 3 档的存档与背包复制到第 2 档。
 */
public void saveAll()
    {
        if(GameDataStore.holdLoop_B != SplashScreen.keyTable[19])
            return;
        // Record names are the block prefix followed by the slot, so game_data_13 is block 1 of
        // slot 3 and game_data_12 is block 1 of slot 2. A missing source record yields null, which
        // writeRecord logs without replacing the target.
        byte savegame_temp[] = loadRecord("game_data_13");
        byte savegame_temp2[] = loadRecord("game_data_23");
        byte savegame_itemInventory[] = loadRecord("inven_data3");
        writeRecord(savegame_temp, "game_data_12");
        writeRecord(savegame_temp2, "game_data_22");
        writeRecord(savegame_itemInventory, "inven_data2");
        savegame_temp = null;
        savegame_temp2 = null;
        savegame_itemInventory = null;
    }
/**
 * 加载指定档案的物品背包数据。
 *
 * @param index 存档编号
 */
public void loadInventory(short index)
    {
        if(GameDataStore.holdLoop_B != SplashScreen.keyTable[19])
            return;
        byte inventoryData[] = loadRecord((new StringBuffer()).append("inven_data").append(index).toString());
        if(inventoryData != null)
        {
            // The record is the inventory flattened row by row at row 0's width: with 20 columns,
            // entry [2][5] is byte 45. A record shorter than rows times width throws.
            for(int i = 0; i < Settings.inventory.length; i++)
            {
                for(int j = 0; j < Settings.inventory[0].length; j++)
                    Settings.inventory[i][j] = inventoryData[i * Settings.inventory[0].length + j];

            }

        }
        inventoryData = null;
    }
/**
 * 将物品背包数据写入对应档案。
 *
 * @param index 存档编号
 */
public void saveInventory(short index)
    {
        if(GameDataStore.vposite_L != SplashScreen.keyTable[18])
            return;
        // Uses the same row-major layout that loadInventory reads; every row is taken to be as
        // wide as row 0.
        byte inventoryData[] = new byte[Settings.inventory.length * Settings.inventory[0].length];
        for(int i = 0; i < Settings.inventory.length; i++)
        {
            for(int j = 0; j < Settings.inventory[0].length; j++)
                inventoryData[i * Settings.inventory[0].length + j] = Settings.inventory[i][j];

        }

        writeRecord(inventoryData, (new StringBuffer()).append("inven_data").append(index).toString());
        inventoryData = null;
    }
/**
 * 保存游戏时间：按模式更新对应时长，仅在当前时长更小时替换。
 *
 * @param mode  模式标识
 * @param extra 附加数据
 */
public void savePlayTime(int mode, byte extra)
    {
        if(GameDataStore.vposite_L != SplashScreen.keyTable[18])
            return;
        byte data[] = readRecord("play_time");
        // Always writes a full 17-byte record, laid out as loadPlayTime reads it.
        byte data_new[] = new byte[17];
        if(data == null)
        {
            // With no record yet, only this mode's slot gets the current time and the other slot
            // is 0.
            writeLong(mode == 1 ? 0L : Settings.playTime, data_new, 0);
            writeLong(mode == 1 ? Settings.playTime : 0L, data_new, 8);
        } else
        {
            long first = 0L;
            long second = 0L;
            first = readLong(first, data, 0);
            second = readLong(second, data, 8);
            // Mode 1 updates only the second slot, and other modes only the first. Each slot keeps
            // the smaller of the stored and the current time; 0 marks a slot with no time yet.
            if(mode == 1)
            {
                writeLong(first, data_new, 0);
                if(second == 0L || Settings.playTime < second)
                    writeLong(Settings.playTime, data_new, 8);
                else
                    writeLong(second, data_new, 8);
            } else
            {
                // Example: with a stored first time of 120000, a Settings.playTime of 90000 and
                // mode 0, first becomes 90000; with a playTime of 150000 it stays 120000.
                if(first == 0L || Settings.playTime < first)
                    writeLong(Settings.playTime, data_new, 0);
                else
                    writeLong(first, data_new, 0);
                writeLong(second, data_new, 8);
            }
        }
        // The extra byte is replaced on every call, whether or not a time changed.
        data_new[16] = extra;
        writeRecord(data_new, "play_time");
        data = null;
        data_new = null;
    }
/**
 * 保存玩家进度到指定槽位的第一组存档数据。
 *
 * @param index 存档编号
 */
public void saveGameData1(short index)
    {
        if(GameDataStore.holdLoop_B != SplashScreen.keyTable[19])
            return;
        // Block 1 holds 115 bytes: 0-7 playTime, 8-10 levels, 11-46 HP, max HP, MP, max MP, attack
        // and defense as three shorts each, 47-58 experience as three ints, 59-62 gold, 63-74
        // member 0's 12 skill bytes, 75-89 and 90-104 for members 1 and 2, 105-107 jobs, 108-113
        // two equipment bytes per member, 114 partySize. loadGameData1 reads the same offsets.
        byte filedata[] = new byte[115];
        writeLong(Settings.playTime, filedata, 0);
        filedata[8] = Settings.memberLevels[0];
        filedata[9] = Settings.memberLevels[1];
        filedata[10] = Settings.memberLevels[2];
        writeShort(Settings.memberHp[0], filedata, 11);
        writeShort(Settings.memberHp[1], filedata, 13);
        writeShort(Settings.memberHp[2], filedata, 15);
        writeShort(Settings.memberMaxHp[0], filedata, 17);
        writeShort(Settings.memberMaxHp[1], filedata, 19);
        writeShort(Settings.memberMaxHp[2], filedata, 21);
        writeShort(Settings.memberMp[0], filedata, 23);
        writeShort(Settings.memberMp[1], filedata, 25);
        writeShort(Settings.memberMp[2], filedata, 27);
        writeShort(Settings.memberMaxMp[0], filedata, 29);
        writeShort(Settings.memberMaxMp[1], filedata, 31);
        writeShort(Settings.memberMaxMp[2], filedata, 33);
        writeShort(Settings.memberAttack[0], filedata, 35);
        writeShort(Settings.memberAttack[1], filedata, 37);
        writeShort(Settings.memberAttack[2], filedata, 39);
        writeShort(Settings.memberDefense[0], filedata, 41);
        writeShort(Settings.memberDefense[1], filedata, 43);
        writeShort(Settings.memberDefense[2], filedata, 45);
        writeInt(Settings.memberExp[0], filedata, 47);
        writeInt(Settings.memberExp[1], filedata, 51);
        writeInt(Settings.memberExp[2], filedata, 55);
        writeInt(Settings.gold, filedata, 59);
        for(int i = 0; i < 12; i++)
        {
            filedata[63 + i] = Settings.memberSkills[0][i];
        }

        for(int i = 0; i < 15; i++)
        {
            filedata[75 + i] = Settings.memberSkills[1][i];
        }

        for(int i = 0; i < 15; i++)
        {
            filedata[90 + i] = Settings.memberSkills[2][i];
        }

        filedata[105] = Settings.memberJobs[0];
        filedata[106] = Settings.memberJobs[1];
        filedata[107] = Settings.memberJobs[2];
        filedata[108] = Settings.memberEquipSlots[0][0];
        filedata[109] = Settings.memberEquipSlots[0][1];
        filedata[110] = Settings.memberEquipSlots[1][0];
        filedata[111] = Settings.memberEquipSlots[1][1];
        filedata[112] = Settings.memberEquipSlots[2][0];
        filedata[113] = Settings.memberEquipSlots[2][1];
        filedata[114] = Settings.partySize;
        writeRecord(filedata, (new StringBuffer()).append("game_data_1").append(index).toString());
        filedata = null;
    }
/**
 * 从资源 /text/&lt;name&gt;.txt 读取并解码文本；mode 非 0 时去掉 UTF-8 BOM 并把数据保留在 data 中。
 *
 * @param name 文件名
 * @param mode 模式标记（0 为默认）
 * @return String
 */
public String loadText(String name, int mode)
    {
        if(GameDataStore.holdLoop_B != SplashScreen.keyTable[19])
            return null;
        String text = null;
        // A missing resource gives null here, so is.available() throws inside the try, the catch
        // finds is null, and the method returns null.
        InputStream is = (getClass()).getResourceAsStream((new StringBuffer()).append("/text/").append(name).append(".txt").toString());
        try
        {
            // The stream is read with a single read call into a buffer sized by available(), and
            // length keeps that size for decodeText and compactText.
            byte data[] = new byte[is.available()];
            length = is.available();
            is.read(data);
            // Mode 0 decodes a local copy only and leaves the field data as it was; any other mode
            // keeps the bytes in the field data for compactText.
            if(mode == 0)
            {
                text = decodeText(data, data.length);
            } else
            {
                // -17 is the byte 0xEF that starts a UTF-8 byte order mark. Only this first byte
                // is checked, and three bytes are dropped when it matches.
                if(data[0] == -17)
                {
                    this.data = new byte[length - 3];
                    length -= 3;
                    System.arraycopy(data, 3, this.data, 0, length);
                    data = null;
                } else
                {
                    this.data = new byte[length];
                    System.arraycopy(data, 0, this.data, 0, length);
                }
                text = decodeText(this.data, length);
            }
        }
        catch(Exception exception)
        {
            // Closing here and setting is to null stops the finally block from closing it a second
            // time.
            if(is != null)
                try
                {
                    is.close();
                    is = null;
                    System.gc();
                }
                catch(IOException ioexception) { }
        }
        finally
        {
            if(is != null)
                try
                {
                    is.close();
                    is = null;
                    System.gc();
                }
                catch(IOException ioexception1) { }
        }
        return text;
    }
/**
 * 读取一段文字。
 *
 * @param fileName 文字文件名
 * @return String
 */
public String readText(String fileName)
    {
        if(GameDataStore.vposite_L != SplashScreen.keyTable[18])
            return null;
        // Mode 0 decodes the text but leaves the field data unchanged; offsets, count and length
        // are still updated.
        return loadText(fileName, 0);
    }
/**
 * 写入第二组存档数据。
 *
 * @param index 存档编号
 */
public void saveGameData2(short index)
    {
        if(GameDataStore.holdLoop_B != SplashScreen.keyTable[19])
            return;
        // The fixed part is 95 bytes: 0-11 three x/y short pairs, 12 mapIndex, 13 facing, 14-17
        // stepCount, 18 chapter, then storyFlags from 19, questFlags from 22 and eventFlags from
        // 31. These offsets leave room for 3 story, 9 quest and 64 event flag bytes, and
        // loadGameData2 reads the same positions.
        byte filedata[] = new byte[95];
        writeShort(Settings.myPointX, filedata, 0);
        writeShort(Settings.myPointY, filedata, 2);
        writeShort(Settings.msPointX, filedata, 4);
        writeShort(Settings.msPointY, filedata, 6);
        writeShort(Settings.mePointX, filedata, 8);
        writeShort(Settings.mePointY, filedata, 10);
        filedata[12] = Settings.mapIndex;
        filedata[13] = Settings.facing;
        writeInt(Settings.stepCount, filedata, 14);
        filedata[18] = Settings.chapter;
        for(int i = 0; i < Settings.storyFlags.length; i++)
            filedata[19 + i] = Settings.storyFlags[i];

        for(int i = 0; i < Settings.questFlags.length; i++)
            filedata[22 + i] = Settings.questFlags[i];

        for(int i = 0; i < Settings.eventFlags.length; i++)
            filedata[31 + i] = Settings.eventFlags[i];

        // The extra data follows byte 95, in order: each state as 4 bytes, each timer as 4 bytes,
        // the flag bytes, then each position as two 4-byte ints. Example: 2 states, 1 timer, 5
        // flags and 3 positions make 95 + 8 + 4 + 5 + 24 = 136 bytes.
        if(game.hasExtraData)
        {
            // The fixed part is copied out and back because the array is reallocated at the larger
            // size.
            byte header[] = new byte[filedata.length];
            System.arraycopy(filedata, 0, header, 0, header.length);
            filedata = null;
            filedata = new byte[header.length + game.extraData.states.length * 4 + game.extraData.timers.length * 4 + game.extraData.flags.length + game.extraData.positions.length * 8];
            int offset = 0;
            System.arraycopy(header, 0, filedata, 0, header.length);
            offset += header.length;
            for(int i = 0; i < game.extraData.states.length; i++)
            {
                writeInt(game.extraData.states[i], filedata, offset);
                offset += 4;
            }

            for(int i = 0; i < game.extraData.timers.length; i++)
            {
                writeInt(game.extraData.timers[i], filedata, offset);
                offset += 4;
            }

            System.arraycopy(game.extraData.flags, 0, filedata, offset, game.extraData.flags.length);
            offset += game.extraData.flags.length;
            for(int i = 0; i < game.extraData.positions.length; i++)
            {
                for(int j = 0; j < 2; j++)
                {
                    writeInt(game.extraData.positions[i][j], filedata, offset);
                    offset += 4;
                }

            }

        }
        writeRecord(filedata, (new StringBuffer()).append("game_data_2").append(index).toString());
        filedata = null;
    }
/**
 * 开始计时并记录起始时间戳。
 */
public void startTimer()
    {
        if(GameDataStore.vposite_L != SplashScreen.keyTable[18])
            return;
        // Pairs with stopTimer, which reads startTime and then calls this again.
        startTime = System.currentTimeMillis();
    }
/**
 * 读取指定槽位的第一组存档数据。
 *
 * @param index 存档编号
 */
public void loadGameData1(short index)
    {
        if(GameDataStore.vposite_L != SplashScreen.keyTable[18])
            return;
        byte filedata[] = loadRecord((new StringBuffer()).append("game_data_1").append(index).toString());
        // A missing record, or level 0 for the first member, marks an empty slot, and no field is
        // changed.
        if(filedata == null || filedata[8] == 0)
            return;
        // Fields are zeroed before the OR-based readers below, which would otherwise merge the
        // stored bits into the old values.
        Settings.playTime = 0L;
        clearBytes(Settings.memberLevels);
        clearShorts(Settings.memberHp);
        clearShorts(Settings.memberMaxHp);
        clearShorts(Settings.memberMp);
        clearShorts(Settings.memberMaxMp);
        clearShorts(Settings.memberAttack);
        clearShorts(Settings.memberDefense);
        clearInts(Settings.memberExp);
        Settings.gold = 0;
        clearByteGrid(Settings.memberSkills);
        clearBytes(Settings.memberJobs);
        clearByteGrid(Settings.memberEquipSlots);
        Settings.partySize = 0;
        // The offsets match the layout written by saveGameData1.
        Settings.playTime = readLong(Settings.playTime, filedata, 0);
        Settings.memberLevels[0] = filedata[8];
        Settings.memberLevels[1] = filedata[9];
        Settings.memberLevels[2] = filedata[10];
        Settings.memberHp[0] = readShort(Settings.memberHp[0], filedata, 11);
        Settings.memberHp[1] = readShort(Settings.memberHp[1], filedata, 13);
        Settings.memberHp[2] = readShort(Settings.memberHp[2], filedata, 15);
        Settings.memberMaxHp[0] = readShort(Settings.memberMaxHp[0], filedata, 17);
        Settings.memberMaxHp[1] = readShort(Settings.memberMaxHp[1], filedata, 19);
        Settings.memberMaxHp[2] = readShort(Settings.memberMaxHp[2], filedata, 21);
        Settings.memberMp[0] = readShort(Settings.memberMp[0], filedata, 23);
        Settings.memberMp[1] = readShort(Settings.memberMp[1], filedata, 25);
        Settings.memberMp[2] = readShort(Settings.memberMp[2], filedata, 27);
        Settings.memberMaxMp[0] = readShort(Settings.memberMaxMp[0], filedata, 29);
        Settings.memberMaxMp[1] = readShort(Settings.memberMaxMp[1], filedata, 31);
        Settings.memberMaxMp[2] = readShort(Settings.memberMaxMp[2], filedata, 33);
        Settings.memberAttack[0] = readShort(Settings.memberAttack[0], filedata, 35);
        Settings.memberAttack[1] = readShort(Settings.memberAttack[1], filedata, 37);
        Settings.memberAttack[2] = readShort(Settings.memberAttack[2], filedata, 39);
        Settings.memberDefense[0] = readShort(Settings.memberDefense[0], filedata, 41);
        Settings.memberDefense[1] = readShort(Settings.memberDefense[1], filedata, 43);
        Settings.memberDefense[2] = readShort(Settings.memberDefense[2], filedata, 45);
        Settings.memberExp[0] = readInt(Settings.memberExp[0], filedata, 47);
        Settings.memberExp[1] = readInt(Settings.memberExp[1], filedata, 51);
        Settings.memberExp[2] = readInt(Settings.memberExp[2], filedata, 55);
        Settings.gold = readInt(Settings.gold, filedata, 59);
        for(int i = 0; i < 12; i++)
        {
            Settings.memberSkills[0][i] = filedata[63 + i];
        }

        for(int i = 0; i < 15; i++)
        {
            Settings.memberSkills[1][i] = filedata[75 + i];
        }

        for(int i = 0; i < 15; i++)
        {
            Settings.memberSkills[2][i] = filedata[90 + i];
        }

        Settings.memberJobs[0] = filedata[105];
        Settings.memberJobs[1] = filedata[106];
        Settings.memberJobs[2] = filedata[107];
        Settings.memberEquipSlots[0][0] = filedata[108];
        Settings.memberEquipSlots[0][1] = filedata[109];
        Settings.memberEquipSlots[1][0] = filedata[110];
        Settings.memberEquipSlots[1][1] = filedata[111];
        Settings.memberEquipSlots[2][0] = filedata[112];
        Settings.memberEquipSlots[2][1] = filedata[113];
        Settings.partySize = filedata[114];
    }
/**
 * 读取指定槽位的第二组存档数据。
 *
 * @param index 存档编号
 */
    public void loadGameData2(short index)
    { if(GameDataStore.holdLoop_B != SplashScreen.keyTable[19])
           {return;}
        byte filedata[] = loadRecord((new StringBuffer()).append("game_data_2").append(index).toString());
        // Runs only when Settings.memberLevels[0] is non-zero, which loadGameData1 sets from a
        // filled slot, so call that first for the same slot.
        if(filedata == null || Settings.memberLevels[0] == 0)
            return;
        Settings.myPointX = 0;
        Settings.myPointY = 0;
        Settings.msPointX = 0;
        Settings.msPointY = 0;
        Settings.mePointX = 0;
        Settings.mePointY = 0;
        Settings.mapIndex = 0;
        Settings.facing = 0;
        Settings.stepCount = 0;
        clearBytes(Settings.eventFlags);
        clearBytes(Settings.storyFlags);
        // The offsets match the fixed part written by saveGameData2.
        Settings.myPointX = readShort(Settings.myPointX, filedata, 0);
        Settings.myPointY = readShort(Settings.myPointY, filedata, 2);
        System.out.println((new StringBuffer()).append("PlayerInfo.MY_point_X = ").append(Settings.myPointX).toString());
        System.out.println((new StringBuffer()).append("PlayerInfo.MY_point_Y = ").append(Settings.myPointY).toString());
        Settings.msPointX = readShort(Settings.msPointX, filedata, 4);
        Settings.msPointY = readShort(Settings.msPointY, filedata, 6);
        System.out.println((new StringBuffer()).append("PlayerInfo.MS_point_X = ").append(Settings.msPointX).toString());
        System.out.println((new StringBuffer()).append("PlayerInfo.MS_point_Y = ").append(Settings.msPointY).toString());
        Settings.mePointX = readShort(Settings.mePointX, filedata, 8);
        Settings.mePointY = readShort(Settings.mePointY, filedata, 10);
        System.out.println((new StringBuffer()).append("PlayerInfo.ME_point_X = ").append(Settings.mePointX)
				.toString());
        System.out.println((new StringBuffer()).append("PlayerInfo.ME_point_Y = ").append(Settings.mePointY)
				.toString());
        Settings.mapIndex = filedata[12];
        Settings.facing = filedata[13];
        Settings.stepCount = readInt(Settings.stepCount, filedata, 14);
        Settings.chapter = filedata[18];
        for(int i = 0; i < Settings.storyFlags.length; i++)
            Settings.storyFlags[i] = filedata[19 + i];

        for(int i = 0; i < Settings.questFlags.length; i++)
            Settings.questFlags[i] = filedata[22 + i];

        for(int i = 0; i < Settings.eventFlags.length; i++)
            Settings.eventFlags[i] = filedata[31 + i];

        // prepareExtraData runs before hasExtraData is checked. The tail is then read from offset
        // 95 in the order saveGameData2 wrote it, so the extraData arrays must have the sizes they
        // had when saved, or values land in the wrong fields or the read throws.
        game.prepareExtraData();
        if(game.hasExtraData)
        {
            int offset = 95;
            for(int i = 0; i < game.extraData.states.length; i++)
            {
                game.extraData.states[i] = readInt(0, filedata, offset);
                offset += 4;
            }

            for(int i = 0; i < game.extraData.timers.length; i++)
            {
                game.extraData.timers[i] = readInt(0, filedata, offset);
                offset += 4;
            }

            System.arraycopy(filedata, offset, game.extraData.flags, 0, game.extraData.flags.length);
            offset += game.extraData.flags.length;
            for(int i = 0; i < game.extraData.positions.length; i++)
            {
                for(int j = 0; j < 2; j++)
                {
                    game.extraData.positions[i][j] = readInt(0, filedata, offset);
                    offset += 4;
                }

            }

        }
    }
/**
 * 提交分数。
 *
 * @param score 分数
 */
	public void submitRecord(int score)
    { if(GameDataStore.vposite_L != SplashScreen.keyTable[18])
          {return;}
        // With a payload length of 49 and a score of 500, the request string is
        // "49/500/2000000/0/0".
        String scoreText = (new StringBuffer()).append(score).append("/2000000/0/0").toString();
        request = new HttpRequest(42020, (new StringBuffer()).append(payload.length).append("/").append(scoreText).toString());
        // The response replaces payload, so its length becomes the first number of the next
        // request.
        payload = request.getResponse();
    }
/**
 * 根据存档数据拼接排行榜需要的数据字符串。
 *
 * @param mode 模式（0 时读取第 2 档）
 * @return String
 */
	public String buildRankingString(byte mode)
    {  if(GameDataStore.holdLoop_B != SplashScreen.keyTable[19])
        {return null;}
        StringBuffer stringbuffer = new StringBuffer();
        // Loads a save slot into Settings as a side effect, replacing the current party levels,
        // stats and inventory.
        long value[] = loadPlayTime();
        stringbuffer.append(mode);
        // Mode 0 uses slot 2 with the second stored time; other modes use the slot stored in byte
        // 16 of play_time with the first time. Times are sent in whole seconds, so 90500 ms
        // becomes 90.
        if(mode == 0)
        {
            loadGameData1((short)2);
            loadInventory((short)2);
            stringbuffer.append("/").append(value[1] / 1000L);
        } else
        {
            loadGameData1((short)value[2]);
            loadInventory((short)value[2]);
            stringbuffer.append("/").append(value[0] / 1000L);
        }
        stringbuffer.append("/").append(Settings.memberLevels[0]).append("/").append(Settings.memberLevels[1]).append("/").append(Settings.memberLevels[2]);
        // Then come 9 groups, one per inventory row from 30 to 38, of 19 numbers each: column 0,
        // column 2 and columns 3 to 19. That makes 171 numbers after the mode, the time and the
        // three levels.
        for(int i = 0; i < 9; i++)
        {
            stringbuffer.append("/").append(Settings.inventory[30 + i][0]).append("/").append(Settings.inventory[30 + i][2]);
            for(int j = 0; j < 17; j++)
                stringbuffer.append("/").append(Settings.inventory[30 + i][3 + j]);

        }

        return stringbuffer.toString();
    }
/**
 * 收集排行榜数据并提交。
 *
 * @param mode 模式
 */
	public void uploadRanking(byte mode)
    {if(GameDataStore.vposite_L != SplashScreen.keyTable[18])
         {return;}
        String s = buildRankingString(mode);
        // The request is "hon_ranking/", then the payload length, then the ranking string, for
        // example "hon_ranking/49/0/90/..." while payload still has 49 bytes.
        request = new HttpRequest(62077, (new StringBuffer()).append("hon_ranking/").append(payload.length).append("/").append(s).toString());
        payload = request.getResponse();
    }
/**
 * 释放请求对象。
 */
	public void cancelRequest()
    {if(GameDataStore.holdLoop_B != SplashScreen.keyTable[19])
            {return;}
        // Only the reference is dropped. payload keeps the last response, and its length is still
        // used by the next request.
        request = null;
    }
}
