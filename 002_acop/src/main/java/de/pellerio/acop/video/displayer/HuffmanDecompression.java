package de.pellerio.acop.video.displayer;

/**
 * Unpacks HuffYUV compressed gray 8-bit frames. The stream starts with 256 bytes, the code length
 * in bits (0 = unused, 1..32) of each residual 0..255; the codes are canonical Huffman codes
 * (shorter codes first, equal lengths in residual order). Then follow the codes, most significant
 * bit first, one per pixel: the residual is the pixel minus its left neighbour (the pixel before
 * it in the frame, 0 for the first one) modulo 256.
 */
public final class HuffmanDecompression {

	private static final int TABLE_SIZE = 256;

	private HuffmanDecompression() {}

	/**
	 * Unpacks <code>dstLen</code> pixels from <code>src</code> into <code>dst</code>. Decoding
	 * stops early if the stream ends or holds a code the table does not know.
	 */
	public static void decompressHuffYUV(byte[] src, int srcOff, byte[] dst, int dstOff, int dstLen) {
		// Lengths must be 0..32; a larger byte falls outside count.
		int[] count = new int[33];
		for (int i = 0; i < TABLE_SIZE; i++) {
			count[src[srcOff + i] & 0xFF]++;
		}
		// Length 0 marks unused residuals, which get no code.
		count[0] = 0;
		// symbols ordered by code length, then by value
		int[] symbols = new int[TABLE_SIZE];
		int[] offset = new int[34];
		for (int len = 1; len <= 32; len++) {
			// offset[len] is where the codes of that length start in symbols.
			offset[len + 1] = offset[len] + count[len];
		}
		int[] next = offset.clone();
		for (int i = 0; i < TABLE_SIZE; i++) {
			int len = src[srcOff + i] & 0xFF;
			if (len > 0) {
				symbols[next[len]++] = i;
			}
		}

		int pos = srcOff + TABLE_SIZE;
		int bitPos = 7;
		int left = 0;
		for (int n = 0; n < dstLen; n++) {
			long code = 0;
			long first = 0;
			int len = 0;
			int symbol = -1;
			while (len < 32) {
				if (pos >= src.length) {
					return;
				}
				code = (code << 1) | ((src[pos] >> bitPos) & 1);
				if (--bitPos < 0) {
					bitPos = 7;
					pos++;
				}
				len++;
				// For lengths 1, 2, 2 on residuals 0, 1, 2 the codes are 0, 10 and 11.
				if (code - first < count[len]) {
					symbol = symbols[offset[len] + (int) (code - first)];
					break;
				}
				first = (first + count[len]) << 1;
			}
			if (symbol < 0) {
				return;
			}
			// Adds the residual to the left pixel modulo 256, undoing the prediction.
			left = (left + symbol) & 0xFF;
			dst[dstOff + n] = (byte) left;
		}
	}
}
