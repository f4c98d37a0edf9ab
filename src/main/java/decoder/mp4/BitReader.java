/*
 * Extracts big-endian bit fields of up to 32 bits from a byte array, keeping its place in a
 * VideoHeader that holds a byte index and a bit offset counted from the most significant bit of
 * that byte. setCursor must be called before any read, because every method reads and updates that
 * header in place rather than keeping its own position. peekBits and peekBits24 look ahead without
 * moving it, while readBits, readBit and skipBits advance it and carry whole bytes out of
 * bitOffset into bytePosition. The byte array is passed to each call rather than stored, so the
 * caller decides which buffer the cursor walks. Reads that run past the end of the array fall back
 * to readInt32, which leaves missing bytes as zeros.
 */
package decoder.mp4;

public final class BitReader {

	/**
	 * Stays null until setCursor is called, and every method except readInt32 dereferences it;
	 * bytePosition indexes the array and bitOffset counts the bits already consumed at the top of
	 * that byte.
	 */
	VideoHeader showCursor = null;

	/**
	 * Keeps the caller's header by reference, so each advance made here is seen by any other
	 * holder of the same object, and changes made there move this reader too.
	 */
	public final void setCursor(VideoHeader cur) {
		showCursor = cur;
	}

	/**
	 * Packs the four bytes starting at cursor big-endian, the first byte in the top eight bits;
	 * the int is negative when that byte's high bit is set, so callers mask it before shifting
	 * right.
	 */
	private static int readInt32(byte[] show, int cursor) { // read 32 bit
												// currently being processed
		int result = 0;
		try {
			// Fast path for a full word inside the array; any index past the end throws and sends
			// control to the byte-by-byte path below.
			result = ((show[cursor] & 0xff) << 24)
					+ ((show[cursor + 1] & 0xff) << 16)
					+ ((show[cursor + 2] & 0xff) << 8) + (show[(cursor + 3)] & 0xff);

		} catch (Exception E) {
			// Each byte is added only while cursor is still in range, so missing low bytes stay
			// zero: with just 0xAB and 0xCD left, the result is 0xABCD0000.
			if (cursor < show.length)
				result = (show[cursor++] & 0xff) << 24;
			if (cursor < show.length)
				result += (show[cursor++] & 0xff) << 16;
			if (cursor < show.length)
				result += (show[cursor++] & 0xff) << 8;
			if (cursor < show.length)
				result += show[(cursor)] & 0xff;
		}
		return result;
	}

	// returns the next count bits without moving the cursor
	public final int peekBits(int count, byte[] show) {
		// Returns the count bits that start at bitOffset in the byte at bytePosition,
		// right-aligned; show is only read and the cursor is not moved, so the same bits can be
		// read again or skipped with skipBits afterwards.
		int result = 0;
		try {
			// Byte-aligned path: count alone decides how many whole bytes are loaded, one for 1 to
			// 8, two for 9 to 16, three for 17 to 24 and a full word beyond, and the shift then
			// drops the bits past the field.
			if (showCursor.bitOffset == 0) {
				switch (count) {
				case 1:
					// Keeps only the top bit of the byte, so any byte from 0x80 up gives 1.
					result = (show[showCursor.bytePosition] & 0xff) >> 7;
					break;
				case 2:
					result = (show[showCursor.bytePosition] & 0xff) >> 6;
					break;
				case 3:
					result = (show[showCursor.bytePosition] & 0xff) >> 5;
					break;
				case 4:
					result = (show[showCursor.bytePosition] & 0xff) >> 4;
					break;
				case 5:
					result = (show[showCursor.bytePosition] & 0xff) >> 3;
					break;
				case 6:
					result = (show[showCursor.bytePosition] & 0xff) >> 2;
					break;
				case 7:
					result = (show[showCursor.bytePosition] & 0xff) >> 1;
					break;
				case 8:
					result = (show[showCursor.bytePosition] & 0xff);
					break;
				case 9:
					// Two bytes make a 16-bit value and the shift of 16 - count drops the unwanted
					// low bits; for bytes 0xFF and 0x80, 0xFF80 shifted right by 7 gives 0x1FF.
					result = (((show[showCursor.bytePosition] & 0xff) << 8) | (show[showCursor.bytePosition + 1] & 0xff)) >> 7;
					break;
				case 10:
					result = (((show[showCursor.bytePosition] & 0xff) << 8) | (show[showCursor.bytePosition + 1] & 0xff)) >> 6;
					break;
				case 11:
					result = (((show[showCursor.bytePosition] & 0xff) << 8) | (show[showCursor.bytePosition + 1] & 0xff)) >> 5;
					break;
				case 12:
					result = (((show[showCursor.bytePosition] & 0xff) << 8) | (show[showCursor.bytePosition + 1] & 0xff)) >> 4;
					break;
				case 13:
					result = (((show[showCursor.bytePosition] & 0xff) << 8) | (show[showCursor.bytePosition + 1] & 0xff)) >> 3;
					break;
				case 14:
					result = (((show[showCursor.bytePosition] & 0xff) << 8) | (show[showCursor.bytePosition + 1] & 0xff)) >> 2;
					break;
				case 15:
					result = (((show[showCursor.bytePosition] & 0xff) << 8) | (show[showCursor.bytePosition + 1] & 0xff)) >> 1;
					break;
				case 16:
					result = ((show[showCursor.bytePosition] & 0xff) << 8)
							| (show[showCursor.bytePosition + 1] & 0xff);
					break;
				case 17:
					// Three bytes make a 24-bit value and the shift is 24 - count; no mask is
					// needed because the value never reaches the sign bit.
					result = (((show[showCursor.bytePosition] & 0xff) << 16)
							| ((show[showCursor.bytePosition + 1] & 0xff) << 8) | (show[showCursor.bytePosition + 2] & 0xff)) >> 7;
					break;
				case 18:
					result = (((show[showCursor.bytePosition] & 0xff) << 16)
							| ((show[showCursor.bytePosition + 1] & 0xff) << 8) | (show[showCursor.bytePosition + 2] & 0xff)) >> 6;
					break;
				case 19:
					result = (((show[showCursor.bytePosition] & 0xff) << 16)
							| ((show[showCursor.bytePosition + 1] & 0xff) << 8) | (show[showCursor.bytePosition + 2] & 0xff)) >> 5;
					break;
				case 20:
					result = (((show[showCursor.bytePosition] & 0xff) << 16)
							| ((show[showCursor.bytePosition + 1] & 0xff) << 8) | (show[showCursor.bytePosition + 2] & 0xff)) >> 4;
					break;
				case 21:
					result = (((show[showCursor.bytePosition] & 0xff) << 16)
							| ((show[showCursor.bytePosition + 1] & 0xff) << 8) | (show[showCursor.bytePosition + 2] & 0xff)) >> 3;
					break;
				case 22:
					result = (((show[showCursor.bytePosition] & 0xff) << 16)
							| ((show[showCursor.bytePosition + 1] & 0xff) << 8) | (show[showCursor.bytePosition + 2] & 0xff)) >> 2;
					break;
				case 23:
					result = (((show[showCursor.bytePosition] & 0xff) << 16)
							| ((show[showCursor.bytePosition + 1] & 0xff) << 8) | (show[showCursor.bytePosition + 2] & 0xff)) >> 1;
					break;
				case 24:
					result = ((show[showCursor.bytePosition] & 0xff) << 16)
							| ((show[showCursor.bytePosition + 1] & 0xff) << 8)
							| (show[showCursor.bytePosition + 2] & 0xff);
					break;
				case 25:
					// Widening with 0xffffffffL makes the right shift bring in zeros; an int shift
					// of a word with its top bit set would fill the result with ones.
					result = (int) ((readInt32(show, showCursor.bytePosition) & 0xffffffffL) >> 7);
					break;
				case 26:
					result = (int) ((readInt32(show, showCursor.bytePosition) & 0xffffffffL) >> 6);
					break;
				case 27:
					result = (int) ((readInt32(show, showCursor.bytePosition) & 0xffffffffL) >> 5);
					break;
				case 28:
					result = (int) ((readInt32(show, showCursor.bytePosition) & 0xffffffffL) >> 4);
					break;
				case 29:
					result = (int) ((readInt32(show, showCursor.bytePosition) & 0xffffffffL) >> 3);
					break;
				case 30:
					result = (int) ((readInt32(show, showCursor.bytePosition) & 0xffffffffL) >> 2);
					break;
				case 31:
					result = (int) ((readInt32(show, showCursor.bytePosition) & 0xffffffffL) >> 1);
					break;
				default:
					// A count of 32 lands here, as does any value not listed, and gets the whole
					// word with no shift, its sign taken from the top bit.
					result = (int) (readInt32(show, showCursor.bytePosition) & 0xffffffffL);
					break;
				}

			} else {
				// mask is the bit index, counted from the top of the current byte, just past the
				// end of the field, so it decides how many bytes are touched: bitOffset 3 with
				// count 7 gives 10, needing two bytes.
				int mask = showCursor.bitOffset + count;
				// Clears the bitOffset bits already consumed at the top of the first byte;
				// bitOffset 3 gives 0x1F.
				int bmask = 0xff >> (showCursor.bitOffset);
				switch (mask) {
				case 1:
					result = (show[showCursor.bytePosition] & bmask) >> 7;
					break;
				case 2:
					result = (show[showCursor.bytePosition] & bmask) >> 6;
					break;
				case 3:
					result = (show[showCursor.bytePosition] & bmask) >> 5;
					break;
				case 4:
					// bitOffset 3 with count 1 gives mask 4: the byte 0b10110110 masked with 0x1F
					// is 0b10110, and the shift of 8 - mask = 4 leaves 1, which is the bit at
					// index 3.
					result = (show[showCursor.bytePosition] & bmask) >> 4;
					break;
				case 5:
					result = (show[showCursor.bytePosition] & bmask) >> 3;
					break;
				case 6:
					result = (show[showCursor.bytePosition] & bmask) >> 2;
					break;
				case 7:
					result = (show[showCursor.bytePosition] & bmask) >> 1;
					break;
				case 8:
					result = (show[showCursor.bytePosition] & bmask);
					break;
				case 9:
					// The first byte is masked and the second taken whole, then the shift of 16 -
					// mask drops the bits after the field.
					result = (((show[showCursor.bytePosition] & bmask) << 8) | (show[showCursor.bytePosition + 1] & 0xff)) >> 7;
					break;
				case 10:
					result = (((show[showCursor.bytePosition] & bmask) << 8) | (show[showCursor.bytePosition + 1] & 0xff)) >> 6;
					break;
				case 11:
					result = (((show[showCursor.bytePosition] & bmask) << 8) | (show[showCursor.bytePosition + 1] & 0xff)) >> 5;
					break;
				case 12:
					result = (((show[showCursor.bytePosition] & bmask) << 8) | (show[showCursor.bytePosition + 1] & 0xff)) >> 4;
					break;
				case 13:
					result = (((show[showCursor.bytePosition] & bmask) << 8) | (show[showCursor.bytePosition + 1] & 0xff)) >> 3;
					break;
				case 14:
					result = (((show[showCursor.bytePosition] & bmask) << 8) | (show[showCursor.bytePosition + 1] & 0xff)) >> 2;
					break;
				case 15:
					result = (((show[showCursor.bytePosition] & bmask) << 8) | (show[showCursor.bytePosition + 1] & 0xff)) >> 1;
					break;
				case 16:
					result = ((show[showCursor.bytePosition] & bmask) << 8)
							| (show[showCursor.bytePosition + 1] & 0xff);
					break;
				case 17:
					result = (((show[showCursor.bytePosition] & bmask) << 16)
							| ((show[showCursor.bytePosition + 1] & 0xff) << 8) | (show[showCursor.bytePosition + 2] & 0xff)) >> 7;
					break;
				case 18:
					result = (((show[showCursor.bytePosition] & bmask) << 16)
							| ((show[showCursor.bytePosition + 1] & 0xff) << 8) | (show[showCursor.bytePosition + 2] & 0xff)) >> 6;
					break;
				case 19:
					result = (((show[showCursor.bytePosition] & bmask) << 16)
							| ((show[showCursor.bytePosition + 1] & 0xff) << 8) | (show[showCursor.bytePosition + 2] & 0xff)) >> 5;
					break;
				case 20:
					result = (((show[showCursor.bytePosition] & bmask) << 16)
							| ((show[showCursor.bytePosition + 1] & 0xff) << 8) | (show[showCursor.bytePosition + 2] & 0xff)) >> 4;
					break;
				case 21:
					result = (((show[showCursor.bytePosition] & bmask) << 16)
							| ((show[showCursor.bytePosition + 1] & 0xff) << 8) | (show[showCursor.bytePosition + 2] & 0xff)) >> 3;
					break;
				case 22:
					result = (((show[showCursor.bytePosition] & bmask) << 16)
							| ((show[showCursor.bytePosition + 1] & 0xff) << 8) | (show[showCursor.bytePosition + 2] & 0xff)) >> 2;
					break;
				case 23:
					result = (((show[showCursor.bytePosition] & bmask) << 16)
							| ((show[showCursor.bytePosition + 1] & 0xff) << 8) | (show[showCursor.bytePosition + 2] & 0xff)) >> 1;
					break;
				case 24:
					result = ((show[showCursor.bytePosition] & bmask) << 16)
							| ((show[showCursor.bytePosition + 1] & 0xff) << 8)
							| (show[showCursor.bytePosition + 2] & 0xff);
					break;
				case 25:
					// 0x7fffffff >> (bitOffset - 1) keeps the low 32 - bitOffset bits of the word,
					// as bmask does for one byte: bitOffset 1 keeps 31 bits and 7 keeps 25. It
					// also clears the sign bit, so the int right shift brings in zeros.
					result = (readInt32(show, showCursor.bytePosition) & (0x7fffffff >> (showCursor.bitOffset - 1))) >> 7;
					break;
				case 26:
					result = (readInt32(show, showCursor.bytePosition) & (0x7fffffff >> (showCursor.bitOffset - 1))) >> 6;
					break;
				case 27:
					result = (readInt32(show, showCursor.bytePosition) & (0x7fffffff >> (showCursor.bitOffset - 1))) >> 5;
					break;
				case 28:
					result = (readInt32(show, showCursor.bytePosition) & (0x7fffffff >> (showCursor.bitOffset - 1))) >> 4;
					break;
				case 29:
					result = (readInt32(show, showCursor.bytePosition) & (0x7fffffff >> (showCursor.bitOffset - 1))) >> 3;
					break;
				case 30:
					result = (readInt32(show, showCursor.bytePosition) & (0x7fffffff >> (showCursor.bitOffset - 1))) >> 2;
					break;
				case 31:
					result = (readInt32(show, showCursor.bytePosition) & (0x7fffffff >> (showCursor.bitOffset - 1))) >> 1;
					break;
				case 32:
					// mask 32 means the field ends exactly at the end of the fourth byte, so no
					// shift is needed.
					result = (readInt32(show, showCursor.bytePosition) & (0x7fffffff >> (showCursor.bitOffset - 1)));
					break;
				default:
					// A field ending past the fourth byte, mask 33 to 39, moves the masked word
					// left by mask - 32 and fills the freed low bits from the top of the fifth
					// byte; bitOffset 5 with count 30 gives mask 35, a left shift of 3 and the
					// fifth byte shifted right by 5.
					result = (readInt32(show, showCursor.bytePosition) & (0x7fffffff >> (showCursor.bitOffset - 1))) << (mask - 32);
					result |= (show[showCursor.bytePosition + 4] & 0xff) >> (40 - mask);
				}
			}
		} catch (Exception E) {
			// Reached when the switch indexes past the end of show; the field is rebuilt from
			// readInt32, which leaves missing bytes as zero, so bits beyond the buffer read as
			// zeros and the call still returns a value.
			if (showCursor.bitOffset == 0)
				result = (int) ((readInt32(show, showCursor.bytePosition) & 0xffffffffL) >> (32 - count));
			else if ((32 - showCursor.bitOffset - count) >= 0)
				result = (readInt32(show, showCursor.bytePosition) & (0x7fffffff >> (showCursor.bitOffset - 1))) >> (32
						- showCursor.bitOffset - count);
			else {
				// Same join as the five-byte case of the switch, but the fifth byte is OR-ed in
				// only when it lies inside the array; otherwise its bits stay zero.
				result = (readInt32(show, showCursor.bytePosition) & (0x7fffffff >> (showCursor.bitOffset - 1))) << (showCursor.bitOffset + count - 32);
				if (showCursor.bytePosition + 4 < show.length)
					result |= (show[showCursor.bytePosition + 4] & 0xff) >> (40 - showCursor.bitOffset - count);
			}
		}
		return result;
	}

	/**
	 * Ignores bitOffset: it takes the word at bytePosition, keeps the low 24 bits, which come from
	 * the three bytes after bytePosition, and returns their top count bits; count 8 returns the
	 * byte at bytePosition + 1.
	 */
	public final int peekBits24(int count, byte[] show) {
		int result = 0;
		try {
			result = (readInt32(show, showCursor.bytePosition) & 0x00ffffff) >> (24 - count);
		} catch (Exception E) {
			result = (readInt32(show, showCursor.bytePosition) & 0x00ffffff) >> (24 - count);
		}
		return result;
	}

	/**
	 * With bitOffset kept from 0 to 7 by the advancing methods, the result runs from 8 at a byte
	 * boundary down to 1; bitOffset 3 leaves 5.
	 */
	public final int remainingBitsInByte() { // how many bits are left in this
											// byte int
		int remaining = 8 - showCursor.bitOffset;
		// Zero would only come from a bitOffset of 8, which the advancing methods here always
		// carry into bytePosition; that case also reports 8.
		if (remaining == 0)
			return 8;
		else
			return remaining;
	}

	/**
	 * Moves the cursor count bits forward without reading the array, so it pairs with peekBits
	 * once the length of a field is known.
	 */
	public final void skipBits(int count) {
		try {
			showCursor.bitOffset += count;
			if (showCursor.bitOffset > 7) {
				// Whole bytes are carried out of bitOffset: offset 6 plus 13 bits gives 19, so
				// bytePosition moves by 2 and bitOffset becomes 3.
				int skip = showCursor.bitOffset >> 3;
				showCursor.bytePosition += skip;
				showCursor.bitOffset -= (skip << 3);
			}
		} catch (Exception E) {
		}
	}

	// reads the next count bits and moves the cursor past them
	public final int readBits(int count, byte[] show) {
		// Extracts exactly as peekBits does and only then advances; every case indexes from the
		// old bytePosition and masks with the old bitOffset, so the cursor must not move before
		// the value is taken.
		int result = 0;
		try {
			// Byte-aligned path, the same table as peekBits: one to four whole bytes depending on
			// count.
			if (showCursor.bitOffset == 0) {
				switch (count) {
				case 1:
					result = (show[showCursor.bytePosition] & 0xff) >> 7;
					break;
				case 2:
					result = (show[showCursor.bytePosition] & 0xff) >> 6;
					break;
				case 3:
					result = (show[showCursor.bytePosition] & 0xff) >> 5;
					break;
				case 4:
					result = (show[showCursor.bytePosition] & 0xff) >> 4;
					break;
				case 5:
					result = (show[showCursor.bytePosition] & 0xff) >> 3;
					break;
				case 6:
					result = (show[showCursor.bytePosition] & 0xff) >> 2;
					break;
				case 7:
					result = (show[showCursor.bytePosition] & 0xff) >> 1;
					break;
				case 8:
					result = (show[showCursor.bytePosition] & 0xff);
					break;
				case 9:
					// For count 12 at a byte boundary, bytes 0xAB and 0xCD form 0xABCD and the
					// shift of 4 returns 0xABC.
					result = (((show[showCursor.bytePosition] & 0xff) << 8) | (show[showCursor.bytePosition + 1] & 0xff)) >> 7;
					break;
				case 10:
					result = (((show[showCursor.bytePosition] & 0xff) << 8) | (show[showCursor.bytePosition + 1] & 0xff)) >> 6;
					break;
				case 11:
					result = (((show[showCursor.bytePosition] & 0xff) << 8) | (show[showCursor.bytePosition + 1] & 0xff)) >> 5;
					break;
				case 12:
					result = (((show[showCursor.bytePosition] & 0xff) << 8) | (show[showCursor.bytePosition + 1] & 0xff)) >> 4;
					break;
				case 13:
					result = (((show[showCursor.bytePosition] & 0xff) << 8) | (show[showCursor.bytePosition + 1] & 0xff)) >> 3;
					break;
				case 14:
					result = (((show[showCursor.bytePosition] & 0xff) << 8) | (show[showCursor.bytePosition + 1] & 0xff)) >> 2;
					break;
				case 15:
					result = (((show[showCursor.bytePosition] & 0xff) << 8) | (show[showCursor.bytePosition + 1] & 0xff)) >> 1;
					break;
				case 16:
					result = ((show[showCursor.bytePosition] & 0xff) << 8)
							| (show[showCursor.bytePosition + 1] & 0xff);
					break;
				case 17:
					result = (((show[showCursor.bytePosition] & 0xff) << 16)
							| ((show[showCursor.bytePosition + 1] & 0xff) << 8) | (show[showCursor.bytePosition + 2] & 0xff)) >> 7;
					break;
				case 18:
					result = (((show[showCursor.bytePosition] & 0xff) << 16)
							| ((show[showCursor.bytePosition + 1] & 0xff) << 8) | (show[showCursor.bytePosition + 2] & 0xff)) >> 6;
					break;
				case 19:
					result = (((show[showCursor.bytePosition] & 0xff) << 16)
							| ((show[showCursor.bytePosition + 1] & 0xff) << 8) | (show[showCursor.bytePosition + 2] & 0xff)) >> 5;
					break;
				case 20:
					result = (((show[showCursor.bytePosition] & 0xff) << 16)
							| ((show[showCursor.bytePosition + 1] & 0xff) << 8) | (show[showCursor.bytePosition + 2] & 0xff)) >> 4;
					break;
				case 21:
					result = (((show[showCursor.bytePosition] & 0xff) << 16)
							| ((show[showCursor.bytePosition + 1] & 0xff) << 8) | (show[showCursor.bytePosition + 2] & 0xff)) >> 3;
					break;
				case 22:
					result = (((show[showCursor.bytePosition] & 0xff) << 16)
							| ((show[showCursor.bytePosition + 1] & 0xff) << 8) | (show[showCursor.bytePosition + 2] & 0xff)) >> 2;
					break;
				case 23:
					result = (((show[showCursor.bytePosition] & 0xff) << 16)
							| ((show[showCursor.bytePosition + 1] & 0xff) << 8) | (show[showCursor.bytePosition + 2] & 0xff)) >> 1;
					break;
				case 24:
					result = ((show[showCursor.bytePosition] & 0xff) << 16)
							| ((show[showCursor.bytePosition + 1] & 0xff) << 8)
							| (show[showCursor.bytePosition + 2] & 0xff);
					break;
				case 25:
					// Mask with 0xffffffffL before shifting so a set top bit in the word does not
					// fill the result with ones.
					result = (int) ((readInt32(show, showCursor.bytePosition) & 0xffffffffL) >> 7);
					break;
				case 26:
					result = (int) ((readInt32(show, showCursor.bytePosition) & 0xffffffffL) >> 6);
					break;
				case 27:
					result = (int) ((readInt32(show, showCursor.bytePosition) & 0xffffffffL) >> 5);
					break;
				case 28:
					result = (int) ((readInt32(show, showCursor.bytePosition) & 0xffffffffL) >> 4);
					break;
				case 29:
					result = (int) ((readInt32(show, showCursor.bytePosition) & 0xffffffffL) >> 3);
					break;
				case 30:
					result = (int) ((readInt32(show, showCursor.bytePosition) & 0xffffffffL) >> 2);
					break;
				case 31:
					result = (int) ((readInt32(show, showCursor.bytePosition) & 0xffffffffL) >> 1);
					break;
				default:
					// A count of 32 returns the full word; the result is negative when its first
					// bit is set.
					result = (int) (readInt32(show, showCursor.bytePosition) & 0xffffffffL);
					break;
				}

			} else {
				// Same end-bit index as in peekBits: bitOffset plus count picks the case and
				// therefore the number of bytes read.
				int mask = showCursor.bitOffset + count;
				// Removes the bits before the cursor; for bitOffset 6 only the two lowest bits of
				// the first byte remain.
				int bmask = 0xff >> (showCursor.bitOffset);
				switch (mask) {
				case 1:
					result = (show[showCursor.bytePosition] & bmask) >> 7;
					break;
				case 2:
					result = (show[showCursor.bytePosition] & bmask) >> 6;
					break;
				case 3:
					result = (show[showCursor.bytePosition] & bmask) >> 5;
					break;
				case 4:
					result = (show[showCursor.bytePosition] & bmask) >> 4;
					break;
				case 5:
					result = (show[showCursor.bytePosition] & bmask) >> 3;
					break;
				case 6:
					result = (show[showCursor.bytePosition] & bmask) >> 2;
					break;
				case 7:
					result = (show[showCursor.bytePosition] & bmask) >> 1;
					break;
				case 8:
					result = (show[showCursor.bytePosition] & bmask);
					break;
				case 9:
					result = (((show[showCursor.bytePosition] & bmask) << 8) | (show[showCursor.bytePosition + 1] & 0xff)) >> 7;
					break;
				case 10:
					result = (((show[showCursor.bytePosition] & bmask) << 8) | (show[showCursor.bytePosition + 1] & 0xff)) >> 6;
					break;
				case 11:
					result = (((show[showCursor.bytePosition] & bmask) << 8) | (show[showCursor.bytePosition + 1] & 0xff)) >> 5;
					break;
				case 12:
					result = (((show[showCursor.bytePosition] & bmask) << 8) | (show[showCursor.bytePosition + 1] & 0xff)) >> 4;
					break;
				case 13:
					result = (((show[showCursor.bytePosition] & bmask) << 8) | (show[showCursor.bytePosition + 1] & 0xff)) >> 3;
					break;
				case 14:
					result = (((show[showCursor.bytePosition] & bmask) << 8) | (show[showCursor.bytePosition + 1] & 0xff)) >> 2;
					break;
				case 15:
					result = (((show[showCursor.bytePosition] & bmask) << 8) | (show[showCursor.bytePosition + 1] & 0xff)) >> 1;
					break;
				case 16:
					result = ((show[showCursor.bytePosition] & bmask) << 8)
							| (show[showCursor.bytePosition + 1] & 0xff);
					break;
				case 17:
					result = (((show[showCursor.bytePosition] & bmask) << 16)
							| ((show[showCursor.bytePosition + 1] & 0xff) << 8) | (show[showCursor.bytePosition + 2] & 0xff)) >> 7;
					break;
				case 18:
					result = (((show[showCursor.bytePosition] & bmask) << 16)
							| ((show[showCursor.bytePosition + 1] & 0xff) << 8) | (show[showCursor.bytePosition + 2] & 0xff)) >> 6;
					break;
				case 19:
					result = (((show[showCursor.bytePosition] & bmask) << 16)
							| ((show[showCursor.bytePosition + 1] & 0xff) << 8) | (show[showCursor.bytePosition + 2] & 0xff)) >> 5;
					break;
				case 20:
					result = (((show[showCursor.bytePosition] & bmask) << 16)
							| ((show[showCursor.bytePosition + 1] & 0xff) << 8) | (show[showCursor.bytePosition + 2] & 0xff)) >> 4;
					break;
				case 21:
					result = (((show[showCursor.bytePosition] & bmask) << 16)
							| ((show[showCursor.bytePosition + 1] & 0xff) << 8) | (show[showCursor.bytePosition + 2] & 0xff)) >> 3;
					break;
				case 22:
					result = (((show[showCursor.bytePosition] & bmask) << 16)
							| ((show[showCursor.bytePosition + 1] & 0xff) << 8) | (show[showCursor.bytePosition + 2] & 0xff)) >> 2;
					break;
				case 23:
					result = (((show[showCursor.bytePosition] & bmask) << 16)
							| ((show[showCursor.bytePosition + 1] & 0xff) << 8) | (show[showCursor.bytePosition + 2] & 0xff)) >> 1;
					break;
				case 24:
					result = ((show[showCursor.bytePosition] & bmask) << 16)
							| ((show[showCursor.bytePosition + 1] & 0xff) << 8)
							| (show[showCursor.bytePosition + 2] & 0xff);
					break;
				case 25:
					// The word mask keeps the low 32 - bitOffset bits, so for bitOffset 2 and
					// count 24, mask 26, the shift of 6 leaves exactly 24 bits.
					result = (readInt32(show, showCursor.bytePosition) & (0x7fffffff >> (showCursor.bitOffset - 1))) >> 7;
					break;
				case 26:
					result = (readInt32(show, showCursor.bytePosition) & (0x7fffffff >> (showCursor.bitOffset - 1))) >> 6;
					break;
				case 27:
					result = (readInt32(show, showCursor.bytePosition) & (0x7fffffff >> (showCursor.bitOffset - 1))) >> 5;
					break;
				case 28:
					result = (readInt32(show, showCursor.bytePosition) & (0x7fffffff >> (showCursor.bitOffset - 1))) >> 4;
					break;
				case 29:
					result = (readInt32(show, showCursor.bytePosition) & (0x7fffffff >> (showCursor.bitOffset - 1))) >> 3;
					break;
				case 30:
					result = (readInt32(show, showCursor.bytePosition) & (0x7fffffff >> (showCursor.bitOffset - 1))) >> 2;
					break;
				case 31:
					result = (readInt32(show, showCursor.bytePosition) & (0x7fffffff >> (showCursor.bitOffset - 1))) >> 1;
					break;
				case 32:
					result = (readInt32(show, showCursor.bytePosition) & (0x7fffffff >> (showCursor.bitOffset - 1)));
					break;
				default:
					// A field crossing into the fifth byte gets its last mask - 32 bits from the
					// top of that byte.
					result = (readInt32(show, showCursor.bytePosition) & (0x7fffffff >> (showCursor.bitOffset - 1))) << (mask - 32);
					result |= (show[showCursor.bytePosition + 4] & 0xff) >> (40 - mask);
				}
			}
		} catch (Exception E) { // fudge to stop array out of bounds
							// constraints for null returns at end of buffer
			if (showCursor.bitOffset == 0)
				result = (int) ((readInt32(show, showCursor.bytePosition) & 0xffffffffL) >> (32 - count));
			else if ((32 - showCursor.bitOffset - count) >= 0)
				result = (readInt32(show, showCursor.bytePosition) & (0x7fffffff >> (showCursor.bitOffset - 1))) >> (32
						- showCursor.bitOffset - count);
			else {
				// Past the buffer end a field longer than the rest of the word takes its tail from
				// the fifth byte only when that byte exists.
				result = (readInt32(show, showCursor.bytePosition) & (0x7fffffff >> (showCursor.bitOffset - 1))) << (showCursor.bitOffset + count - 32);
				if (showCursor.bytePosition + 4 < show.length)
					result |= (show[showCursor.bytePosition + 4] & 0xff) >> (40 - showCursor.bitOffset - count);
			}
		}
		// The advance sits outside the try, so it also runs after the fallback and the cursor
		// always moves count bits; reading 5 bits at bitOffset 6 moves bytePosition by 1 and
		// leaves bitOffset 3.
		showCursor.bitOffset += count;
		if (showCursor.bitOffset > 7) {
			int skip = showCursor.bitOffset >> 3;
			showCursor.bytePosition += skip;
			showCursor.bitOffset -= (skip << 3);
		}
		return result;
	}

	/**
	 * Returns the single bit at the cursor and advances by one, giving the same value as
	 * readBits(1, show) without the switch.
	 */
	public final int readBit(byte[] show) {
		int result = 0;
		try {
			// The bit at offset b is isolated by masking off the b bits above it and shifting
			// right by 7 - b; at bitOffset 2 the byte 0b00100000 is masked with 0x3F and shifted
			// by 5, giving 1.
			if (showCursor.bitOffset == 0)
				result = (show[showCursor.bytePosition] & 0xff) >> 7;
			else
				result = (show[showCursor.bytePosition] & (0xff >> showCursor.bitOffset)) >> (7 - showCursor.bitOffset);
		} catch (Exception E) {
			// An index past the end leaves result at 0, and the cursor below still moves one bit.
			;
		}
		// A bitOffset that reaches 8 wraps to 0 with bytePosition one higher, keeping the offset
		// from 0 to 7.
		showCursor.bitOffset++;
		if (showCursor.bitOffset > 7) {
			int skip = showCursor.bitOffset >> 3;
			showCursor.bytePosition += skip;
			showCursor.bitOffset -= (skip << 3);
		}
		return result;
	}
}
