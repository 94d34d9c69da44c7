import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public class SplashScreen extends Canvas implements Runnable {

  private int frameInterval;
  private long maxTime;
  private long elapsed;

  public static MIDlet midlet;

  private Image splash;

  private byte version;

  private final byte[] sbox;
  private int rc4I;
  private int rc4J;

  private int hash0;
  private int hash1;
  private int hash2;
  private int hash3;
  private int hash4;

  private long byteCount;

  private int bufferLen;

  private byte[] block;

  private int[] words;

  private static String[] strings = new String[] {unmask(""), unmask(""), unmask("")};

  public static int[] keyTable = {872650983, -1773813733, -1640289803, 715116016, 56854094, 1310279736, 1168199283,
      26150755, -407697465, 1549684244, 401516508, 840429223, -972856442, 1168199283, 208832001, -2041702072,
      487159931, 1211663979, 1704868649, -9811188 };

  private int decodeIndex = 0;

  // XORs each char with a repeating five-value mask, then prints "good".
  private static String unmask(String masked) {
    char[] chars = masked.toCharArray();
    for (int i = 0; i < chars.length; i++) {
      int mask;
      switch (i % 5) {
        case 0:
          mask = 48;
          break;
        case 1:
          mask = 105;
          break;
        case 2:
          mask = 50;
          break;
        case 3:
          mask = 80;
          break;
        default:
          mask = 53;
          break;
      }
      chars[i] = (char) (chars[i] ^ mask);
    }
    String result = new String(chars);
    System.out.println("good");
    return result;
  }

  private final void rc4Init(byte[] key) {
    for (int i = 0; i < 256; i++) {
      sbox[i] = (byte) i;
    }
    int j = 0;
    for (int i = 0; i < 256; i++) {
      j = (j + (sbox[i] & 255) + key[i % key.length]) & 255;
      byte b = sbox[i];
      sbox[i] = sbox[j];
      sbox[j] = b;
    }
    rc4I = 0;
    rc4J = 0;
  }

  private final void rc4Apply(byte[] data, int offset, int length) {
    rc4Transform(data, offset, data, offset, length);
  }

  private final void rc4Transform(byte[] in, int inOffset, byte[] out, int outOffset, int length) {
    int i = rc4I;
    int j = rc4J;
    for (int k = 0; k < length; k++) {
      i = (i + 1) & 255;
      j = (j + (sbox[i] & 255)) & 255;
      byte b = sbox[i];
      sbox[i] = sbox[j];
      sbox[j] = b;
      out[outOffset + k] = (byte) (in[inOffset + k] ^ sbox[(sbox[i] + sbox[j]) & 255]);
    }
    rc4I = i;
    rc4J = j;
  }

  private final void sha1Init() {
    hash0 = 0x67452301;
    hash1 = 0xefcdab89;
    hash2 = 0x98badcfe;
    hash3 = 0x10325476;
    hash4 = 0;
    byteCount = 0;
    bufferLen = 0;
    hash4 = -1009589776;
    block = new byte[64];
    words = new int[80];
  }

  private final void sha1Update(byte[] data, int offset, int length) {
    if (bufferLen > 0) {
      int offset2 = 64 - bufferLen;

      if (length >= offset2) {
        System.arraycopy(data, offset, block, bufferLen, offset2);

        sha1Block(block, 0);

        bufferLen = 0;
        offset += offset2;
        length -= offset2;
      }
    }

    while (length >= 64) {
      sha1Block(data, offset);

      offset += 64;
      length -= 64;
    }

    System.arraycopy(data, offset, block, bufferLen, length);
    bufferLen += length;
  }

  private final byte[] sha1Digest() {
    byte[] digest = new byte[20];
    sha1Finish(digest, 0);
    return digest;
  }

  private final void sha1Finish(byte[] digest, int offset) {
    if (block != null) {
      long bitCount = byteCount + (bufferLen << 3);

      byte[] buffer = block;

      int i = bufferLen;

      buffer[i++] = (byte) 0x80;

      if (i > 56) {
        while (i < 64) {
          buffer[i++] = 0;
        }
        sha1Block(buffer, 0);
        i = 0;
      }

      while (i < 56) {
        buffer[i++] = 0;
      }

      writeInt(buffer, 56, (int) (bitCount >> 32));
      writeInt(buffer, 56 + 4, (int) bitCount);

      sha1Block(buffer, 0);

      block = null;
      words = null;
    }

    writeInt(digest, offset, hash0);
    writeInt(digest, offset + 4, hash1);
    writeInt(digest, offset + 8, hash2);
    writeInt(digest, offset + 12, hash3);
    writeInt(digest, offset + 16, hash4);
  }

  private final void sha1Block(byte[] data, int offset) {
    int[] w = words;

    for (int i = 0; i < 16; i++) {
      w[i] = (data[offset] << 24) | ((data[offset + 1] & 255) << 16) | ((data[offset + 2] & 255) << 8)
          | (data[offset + 3] & 255);
      offset += 4;
    }

    for (int i = 16; i < 80; i++) {
      int val = w[i - 3] ^ w[i - 8] ^ w[i - 14] ^ w[i - 16];
      w[i] = (val << 1) | (val >>> 31);
    }

    int A = hash0;
    int B = hash1;
    int C = hash2;
    int D = hash3;
    int E = hash4;

    int i;

    for (i = 0; i < 16 + 4;) {
      int tmp = ((A << 5) | (A >>> 27)) + ((B & C) | (~B & D)) + E + w[i++] + 0x5a827999;
      E = D;
      D = C;
      C = (B << 30) | (B >>> 2);
      B = A;
      A = tmp;
    }

    for (; i < 16 + 4 + 16;) {
      int tmp = ((A << 5) | (A >>> 27)) + (B ^ C ^ D) + E + w[i++] + 0x6ed9eba1;
      E = D;
      D = C;
      C = (B << 30) | (B >>> 2);
      B = A;
      A = tmp;
    }

    for (; i < 16 + 4 + 16 + 20;) {
      int tmp = ((A << 5) | (A >>> 27)) + ((B & C) | (B & D) | (C & D)) + E + w[i++] - 0x70e44324;
      E = D;
      D = C;
      C = (B << 30) | (B >>> 2);
      B = A;
      A = tmp;
    }

    for (; i < 16 + 4 + 16 + 20 + 20;) {
      int tmp = ((A << 5) | (A >>> 27)) + (B ^ C ^ D) + E + w[i++] - 0x359d3e2a;
      E = D;
      D = C;
      C = (B << 30) | (B >>> 2);
      B = A;
      A = tmp;
    }

    hash0 += A;
    hash1 += B;
    hash2 += C;
    hash3 += D;
    hash4 += E;

    byteCount += 512;
  }

  private static void writeInt(byte[] buffer, int offset, int value) {
    buffer[offset + 0] = (byte) (value >>> 24);
    buffer[offset + 1] = (byte) (value >>> 16);
    buffer[offset + 2] = (byte) (value >>> 8);
    buffer[offset + 3] = (byte) (value);
  }

  public SplashScreen() {
    version = 2;
    sbox = new byte[256];
  }

  public SplashScreen(MIDlet midlet) {
    version = 2;
    sbox = new byte[256];
    frameInterval = 50;
    maxTime = 2000;
    elapsed = 0;
    SplashScreen.midlet = midlet;
    loadSplash();
    setFullScreenMode(true);
    Display.getDisplay(SplashScreen.midlet).setCurrent(this);
  }

  public static Displayable getForeignDisplayable() {
    if (Display.getDisplay(midlet).getCurrent() == null) {
      return null;
    }
    if (Display.getDisplay(midlet).getCurrent() instanceof SplashScreen) {
      return null;
    }
    return Display.getDisplay(midlet).getCurrent();
  }

  public final void start2() {
    new Thread(this).start();
  }

  public final void run() {
    while (elapsed <= maxTime) {
      if (isShown()) {
        long startTime = System.currentTimeMillis();
        decodeKeyChar();
        repaint();
        serviceRepaints();
        int renderTime = (int) (System.currentTimeMillis() - startTime);
        if (renderTime < frameInterval) {
          try {
            Thread.sleep(frameInterval - renderTime);
          } catch (Exception e) {
          }
          elapsed += (frameInterval - renderTime);
        } else {
          elapsed += frameInterval;
        }
      }
    }
    cleanup();
    try {
      finishIntro();
    } catch (Exception e) {
    }
  }

  private final void cleanup() {
  }

  private final void loadSplash() {
    try {
      byte[] dataBytes = decryptStream(decodeKey("").getClass().getResourceAsStream(decodeKey(strings[0])));
      splash = Image.createImage(dataBytes, 0, dataBytes.length);
    } catch (Exception e) {
      e.printStackTrace();
      midlet.notifyDestroyed();
    }
  }

  public final byte[] decryptStream(InputStream in) {
    byte[] buf = new byte[1024];
    int num = -1;
    try {
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      while ((num = in.read(buf)) > 0) {
        out.write(buf, 0, num);
      }
      byte[] key = new byte[16];
      System.arraycopy(decodeKey(strings[2]).getBytes(), 0, key, 0, 8);
      System.arraycopy(decodeKey(strings[1]).getBytes(), 0, key, 8, 8);
      return decryptPayload(key, out.toByteArray());
    } catch (Exception e) {
      return null;
    }
  }

  private final void decodeKeyChar() {
    if (decodeIndex < keyTable.length) {
      keyTable[decodeIndex] = decodeKey("" + (char) keyTable[decodeIndex]).charAt(0);
    }
    decodeIndex++;
  }

  public final void finishIntro() throws Exception {
    ((Mir2) midlet).resumeApp();
    ((Mir2) midlet).restoreView();
  }

  protected final void paint(Graphics g) {
    g.setColor(0x000000);
    g.fillRect(0, 0, getWidth(), getHeight());
    g.setColor(0xffffff);
    if (splash != null) {
      g.drawImage(splash, getWidth() / 2, getHeight() / 2, Graphics.VCENTER | Graphics.HCENTER);
    }
  }

  // Decrypts a version-2 blob: RC4 keyed by SHA-1 of header and key, checked by a trailing SHA-1.
  private final byte[] decryptPayload(byte[] key, byte[] data) {
    int length = data.length;
    if (length < 4 + 32 || data[0] != version) {
      throw new IllegalArgumentException();
    }
    sha1Init();
    sha1Update(data, 1, 7);
    sha1Update(key, 0, key.length);
    rc4Init(sha1Digest());
    byte[] payload = new byte[length - 8];
    rc4Transform(data, 8, payload, 0, length - 8);
    sha1Init();
    sha1Update(data, 0, 8);
    sha1Update(payload, 0, length - 28);
    byte[] digest = sha1Digest();
    for (int i = 0; i < 20; i++) {
      if (digest[i] != payload[length - 28 + i]) {
        throw new IllegalArgumentException();
      }
    }
    int uncompressedLength = readInt(payload, 0);
    int uncompressedCRC = readInt(payload, 4);
    byte[] uncompressedBytes = new byte[uncompressedLength];
    if (uncompressedCRC == -1) {
      System.arraycopy(payload, 8, uncompressedBytes, 0, length - 36);
    } else {
      throw new IllegalArgumentException();
    }
    return uncompressedBytes;
  }

  private static int readInt(byte[] buffer, int offset) {
    return ((buffer[offset + 0] & 255) << 24) | ((buffer[offset + 1] & 255) << 16) | ((buffer[offset + 2] & 255) << 8)
        | (buffer[offset + 3] & 255);
  }

  public static String decodeKey(String key) {
    char[] chars = new char[key.length()];
    key.getChars(0, key.length(), chars, 0);
    for (int i = 0, j = 0; i < chars.length; i++, j++) {
      chars[i] = (char) ((chars[i] - 1) ^ j);
    }
    return new String(chars);
  }

}
