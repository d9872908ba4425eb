/*
 * Encrypts and decrypts 8-byte blocks for the v2 connection check in PrinterConnection.
 * encryptBlock runs 16 rounds that mix each 16-bit word with the other three and a table entry and
 * then rotate it; decryptBlock undoes those steps in reverse order. The table is refilled by every
 * constructor, and block is scratch space the caller uses to keep a plain challenge.
 */
package rego.printlib.printdeviceorganizer.device;

// Block cipher on four 16-bit words with a fixed 64-entry key table.
public final class WordCipher {

    /**
     * Static, so all instances share one table and each new instance refills it.
     */
    private static int[] keyTable;

    /**
     * Holds the caller's plain challenge; the cipher methods themselves never read it.
     */
    public byte[] block;

    WordCipher() {
        keyTable = new int[64];
        initKeyTable();
        block = new byte[8];
    }

    private static int rotateLeft16(int word, int shift) {
        // Masks to 16 bits before shifting but not after: rotateLeft16(0x8001, 1) returns 0x10003,
        // which callers mask to 0x0003.
        word &= 0xffff;
        return (word >> 16 - shift | word << shift);
    }

    private static int rotateRight16(int word, int shift) {
        word &= 0xffff;
        // Inverse of rotateLeft16 for the same shift: rotateRight16(0x0003, 1) returns 0x18001,
        // masked to 0x8001.
        return (word << 16 - shift | word >> shift);
    }

    private static void initKeyTable() {
        for (int i = 0; i < 63; i++) {
            keyTable[i] = 0x7A7A;
        }
        keyTable[63] = 0xE27A;
    }

    final void encryptBlock(byte[] inBuf, byte[] outBuf) {
        // Bytes are read as little-endian words: 0x34 then 0x12 gives 0x1234.
        int v1 = inBuf[0] & 0xff | (inBuf[1] & 0xff) << 8;
        int v2 = inBuf[2] & 0xff | (inBuf[3] & 0xff) << 8;
        int v3 = inBuf[4] & 0xff | (inBuf[5] & 0xff) << 8;
        int v4 = inBuf[6] & 0xff | (inBuf[7] & 0xff) << 8;

        int i = 0;
        while (true) {
            if (i >= 16) break;
            // Each sum may pass 16 bits; the mask inside the rotate call brings it back. Round i
            // uses table entries 4i to 4i+3, so the 16 rounds use all 64.
            v1 += ((~v4 & v2) + (v3 & v4) + keyTable[(i * 4)]);
            v1 = rotateLeft16(v1 & 0xffff, 1) & 0xffff;
            v2 += ((~v1 & v3) + (v4 & v1) + keyTable[(i * 4 + 1)]);
            v2 = rotateLeft16(v2 & 0xffff, 2) & 0xffff;
            v3 += ((~v2 & v4) + (v1 & v2) + keyTable[(i * 4 + 2)]);
            v3 = rotateLeft16(v3 & 0xffff, 3) & 0xffff;
            v4 += ((~v3 & v1) + (v2 & v3) + keyTable[(i * 4 + 3)]);
            v4 = rotateLeft16(v4 & 0xffff, 5) & 0xffff;

            // After rounds 4 and 10 each word also gains the table entry picked by the low six
            // bits of the word updated just before it.
            if ((i == 4) || (i == 10)) {
                v1 = v1 + keyTable[(v4 & 0x3F)] & 0xffff;
                v2 = v2 + keyTable[(v1 & 0x3F)] & 0xffff;
                v3 = v3 + keyTable[(v2 & 0x3F)] & 0xffff;
                v4 = v4 + keyTable[(v3 & 0x3F)] & 0xffff;
            }
            i++;
        }

        // Written back little-endian; each byte cast keeps the low 8 bits.
        outBuf[0] = (byte) v1;
        outBuf[1] = (byte) (v1 >> 8);

        outBuf[2] = (byte) v2;
        outBuf[3] = (byte) (v2 >> 8);

        outBuf[4] = (byte) v3;
        outBuf[5] = (byte) (v3 >> 8);
        outBuf[6] = (byte) v4;
        outBuf[7] = (byte) (v4 >> 8);
    }

    final void decryptBlock(byte[] inBuf, byte[] outBuf) {
        int v1 = inBuf[0] & 0xff | (inBuf[1] & 0xff) << 8;
        int v2 = inBuf[2] & 0xff | (inBuf[3] & 0xff) << 8;
        int v3 = inBuf[4] & 0xff | (inBuf[5] & 0xff) << 8;
        int v4 = inBuf[6] & 0xff | (inBuf[7] & 0xff) << 8;

        int i = 15;
        while (true) {
            if (i < 0) break;
            // Undone in reverse word order so each index word still holds the value it had when
            // used during encryption; v4 is restored before v1 needs it.
            if ((i == 4) || (i == 10)) {
                v4 = v4 - keyTable[(v3 & 0x3F)] & 0xffff;
                v3 = v3 - keyTable[(v2 & 0x3F)] & 0xffff;
                v2 = v2 - keyTable[(v1 & 0x3F)] & 0xffff;
                v1 = v1 - keyTable[(v4 & 0x3F)] & 0xffff;
            }
            // Each word is rotated back first and then has the same mix term subtracted, going
            // from v4 to v1, the reverse of encryption.
            v4 = rotateRight16(v4, 5) & 0xffff;
            v4 = v4 - ((~v3 & v1) + (v2 & v3) + keyTable[(i * 4 + 3)]) & 0xffff;

            v3 = rotateRight16(v3, 3) & 0xffff;
            v3 = v3 - ((~v2 & v4) + (v1 & v2) + keyTable[(i * 4 + 2)]) & 0xffff;

            v2 = rotateRight16(v2, 2) & 0xffff;
            v2 = v2 - ((~v1 & v3) + (v4 & v1) + keyTable[(i * 4 + 1)]) & 0xffff;

            v1 = rotateRight16(v1, 1) & 0xffff;
            v1 = v1 - ((~v4 & v2) + (v3 & v4) + keyTable[(i * 4)]) & 0xffff;

            i--;
        }
        outBuf[0] = (byte) v1;
        outBuf[1] = (byte) (v1 >> 8);
        outBuf[2] = (byte) v2;
        outBuf[3] = (byte) (v2 >> 8);
        outBuf[4] = (byte) v3;
        outBuf[5] = (byte) (v3 >> 8);
        outBuf[6] = (byte) v4;
        outBuf[7] = (byte) (v4 >> 8);
    }

}
