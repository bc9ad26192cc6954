/*
 * Static helpers that turn raw protocol bytes into numbers. Each byte is first widened without its
 * sign, then shifted into place. The LE methods take the least significant byte first, and
 * bytesToIntBE takes it last.
 */
package com.fennolor.lib.protocolmgr;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Collection of short-hand methods
 */

public class Utility {

  /**
   * Masking removes sign extension, so byte -1 gives 255.
   */
  public static int toUnsigned(byte b) {
    return b & 0xFF;
  }

  public static long toUnsignedLong(byte b) {
    return b & 0x00000000000000FF;
  }

  /**
   * Example: (0x01, 0x02, 0x03, 0x04) gives 0x01020304.
   */
  public static int bytesToIntBE(byte b4, byte b3, byte b2, byte b1) {
    return
        toUnsigned(b1)|
        (toUnsigned(b2) << 8)|
        (toUnsigned(b3) << 16)|
        (toUnsigned(b4) << 24);
  }

  public static int bytesToIntLE(byte b1, byte b2, byte b3, byte b4) {
    return
        toUnsigned(b1)|
        (toUnsigned(b2) << 8)|
        (toUnsigned(b3) << 16)|
        (toUnsigned(b4) << 24);
  }

  public static long bytesToLongLE(byte b1, byte b2, byte b3, byte b4, byte b5, byte b6, byte b7, byte b8) {
    return

        toUnsignedLong(b1)|
        (toUnsignedLong(b2) << 8)|
        (toUnsignedLong(b3) << 16)|
        (toUnsignedLong(b4) << 24)|
        (toUnsignedLong(b5) << 32)|
        (toUnsignedLong(b6) << 40)|
        (toUnsignedLong(b7) << 48)|
        (toUnsignedLong(b8) << 56);
  }

  public static int bytesToUnsignedShortLE(byte low, byte high) {
    return toUnsigned(low)|
        (toUnsigned(high) << 8);
  }

  /**
   * The cast back to short restores the sign: low 0xFF with high 0xFF gives -1.
   */
  public static short bytesToShortLE(byte low, byte high) {
    return (short)bytesToUnsignedShortLE(low, high);
  }

  /**
   * Rounding percent * 100 and then dividing by 100.0 gives back the same whole number, so the
   * result is |percent| * 255. For example, -2 gives 510.
   */
  public static int percentToByte(int percent) {
    percent = Math.abs(percent);
    int i = (int) Math.round(Math.round(percent * 100) / 100.0 * 255);
    return i;
  }

  public static String stripLastChar(String s) {
    return s != null ?
        s.substring(0, s.length() - 1): "";
  }

  /**
   * Reads 4 bytes starting at offset in little-endian order. val needs at least offset + 4 bytes.
   */
  public static float readFloat(byte[] val, int offset) {
    return ByteBuffer.wrap(val, offset, 4).order(ByteOrder.LITTLE_ENDIAN).getFloat();
  }

  public static byte[] floatToBytes(float value) {
    byte[] bytes = new byte[4];
    ByteBuffer.wrap(bytes).putFloat(value).order(ByteOrder.LITTLE_ENDIAN);
    return bytes;
  }


}
