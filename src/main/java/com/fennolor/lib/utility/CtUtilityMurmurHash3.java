package com.fennolor.lib.utility;

//-----------------------------------------------------------------------------
public final class CtUtilityMurmurHash3
{
    /** Returns a 32-bit MurmurHash3 hash value of the given string. */
    public static int murmurHash3(String s)
    {
        // Encodes with the platform default charset, so the same text can hash differently on
        // platforms whose default charsets differ.
        byte[] data = s.getBytes();
        return murmurHash3(data, data.length);
    }

    /** Returns a 32-bit MurmurHash3 hash value of the given byte array. */
    public static int murmurHash3(byte[] data, int len)
    {
        return murmurHash3(data, 0, len, 0);
    }

    /** Returns a 32-bit MurmurHash3 hash value of the given byte array. */
    public static int murmurHash3(byte[] data, int offset, int len)
    {
        return murmurHash3(data, offset, len, 0);
    }

    /** Returns a 32-bit MurmurHash3 hash value of the given byte array. */
    public static int murmurHash3(byte[] data, int offset, int len, int seed)
    {
        final int mix1 = 0xcc9e2d51;
        final int mix2 = 0x1b873593;

        int h1 = seed;
        // Clears the low two bits of len, so for len 7 the block loop covers bytes
        // offset..offset+3 and the 3 trailing bytes go to the tail switch.
        int roundedEnd = offset + (len & ~0x03);

        for (int i = offset; i < roundedEnd; i += 4)
        {
            // Little-endian assembly of four bytes; the top byte needs no mask because shifting by
            // 24 drops any sign-extension bits.
            int k1 = (data[i] & 0xff) | ((data[i + 1] & 0xff) << 8) | ((data[i + 2] & 0xff) << 16) | (data[i + 3] << 24);

            k1 = k1 * mix1;
            k1 = Integer.rotateLeft(k1, 15);
            k1 = k1 * mix2;
            h1 = h1 ^ k1;
            h1 = Integer.rotateLeft(h1, 13);
            h1 = (h1 * 5) + 0xe6546b64;
        }

        int k1 = 0;

        // Cases fall through on purpose, so a 3-byte tail also folds in bytes 1 and 0 before
        // mixing once.
        switch (len & 3) {
        case 3:
            k1 ^= (data[roundedEnd + 2] & 0xff) << 16;

        case 2:
            k1 ^= (data[roundedEnd + 1] & 0xff) << 8;

        case 1:
            k1 ^= (data[roundedEnd] & 0xff);
            k1 *= mix1;
            k1 = Integer.rotateLeft(k1, 15);
            k1 *= mix2;
            h1 ^= k1;
        }

        // Mixing in the length makes inputs that differ only by trailing zero bytes hash
        // differently.
        h1 ^= len;
        h1 ^= h1 >>> 16;
        h1 *= 0x85ebca6b;
        h1 ^= h1 >>> 13;
        h1 *= 0xc2b2ae35;
        h1 ^= h1 >>> 16;

        return h1;
    }
}
//-------------------------------------------------------------------------
