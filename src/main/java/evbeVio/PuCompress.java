package evbeVio;

import java.awt.Color;

import jv.object.PsDebug;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;

/**
 *  The compression finds an optimal lossless compression of a sequence of
 *  independent modulo values (all moduli not necessarily equal).
 *  NOTE: The decoding might be low since no use of past entries is made.
 *
 * @see PuArithmeticCoder
 */
public final class PuCompress {

private PuCompress() {
  super();
}
/** 
 * Compress the given message and return the code.<br>
 * message[...][i] is the i-th value of the message whereas length[i] is
 * the length of the corresponding message entry, i.e. all values lie 
 * between 0 and length[i]-1. All message entries must have the same
 * lengths.
 * @param message The message to compress.
 * @param length The upper bound for all message entries.
 * @return The compressed message, can be null.
 */
public static byte[] encode(int[][] message, int[] length) {
	// Each row i is encoded on its own with length[i] as its entry count. If any row fails, the
	// whole result is null.
	if (message == null) return null;
	byte[][] stream = new byte[message.length][];
	int outputLength = 0;
	for (int i=0; i<message.length; i++) {
		stream[i] = encode(message[i], length[i]);
		if (stream[i] == null) return null;
		outputLength += stream[i].length;
	}
	// concatenate streams
	byte[] shortStream = new byte[outputLength];
	// Streams are joined as whole bytes in row order, with no separator or count between them.
	int position = 0;
	for (int i=0; i<message.length; i++) {
	    System.arraycopy(stream[i], 0, shortStream, position, stream[i].length);
	    position += stream[i].length;
	}
	return shortStream;
}

/** 
 * Compress the given message and return the code.<br>
 * message[...][i] is the i-th value of the message whereas length[i] is
 * the length of the corresponding message entry.
 * @param message The message to compress.
 * @param length The upper bound for all message entries.
 * @return The compressed message, can be null.
 */
public static byte[] encode(boolean[][] message, int[] length) {
	if (message == null) return null;
	byte[][] stream = new byte[message.length][];
	int outputLength = 0;
	for (int i=0; i<message.length; i++) {
		stream[i] = encode(message[i], length[i]);
		if (stream[i] == null) return null;
		outputLength += stream[i].length;
	}
	// concatenate streams
	byte[] shortStream = new byte[outputLength];
	int position = 0;
	for (int i=0; i<message.length; i++) {
	    System.arraycopy(stream[i], 0, shortStream, position, stream[i].length);
	    position += stream[i].length;
	}
	return shortStream;
}
/** 
 * Compress the given message and return the code.<br>
 * message[...][i] is the i-th value of the message whereas length[i] is
 * the length of the corresponding message entry.
 * @param message The message to compress.
 * @param length The upper bound for all message entries.
 * @param usedBits if not null used bits per entry
 * @return The compressed message, can be null.
 */
public static byte[] encodeCompact(boolean[][] message, int[] length, PiVector usedBits) {
	// Unlike encode(boolean[][], int[]), each row is coded with fixed bounds 0..1 and no
	// encodeBounds call. The exact bit count is kept so the rows can be packed without byte
	// padding.
	if (message == null) return null;
	byte[][] stream = new byte[message.length][];
	int[] bitLength = new int[message.length];
	for (int i=0; i<message.length; i++) {
		int[] msg = booleansToInts(message[i], length[i]);
		PuArithmeticCoder ac = new PuArithmeticCoder();
		stream[i] = ac.encode(msg, length[i], false, 0, 1);
		bitLength[i] = ac.getNumUsedBits();
		if (stream[i] == null) return null;
	}
	// concatenate streams bitwise
	byte[] shortStream = concatenateBytes(stream, bitLength);
	// usedBits receives one bit count per row, in row order.
	if (usedBits != null) {
		usedBits.setSize(bitLength.length);
		usedBits.set(bitLength);
	}
	return shortStream;
}
private static byte[] concatenateBytes(byte[][] stream, int[] bitLength) {
	int numBits = 0;
	for (int i = 0; i < stream.length; ++i) numBits += bitLength[i];
	// Rounds up to whole bytes: 17 bits give 3 bytes. Zero bits still give 1 byte, since (-1)/8 is
	// 0 in Java.
	byte[] shortStream = new byte[(numBits - 1)/8 + 1];
	int outBit = 0;
	for (int i = 0; i < stream.length; ++i) 
		for (int bit = 0; bit < bitLength[i]; ++bit) {
			// Bits are read most significant first within each byte, so bit 0 of a stream is 0x80
			// of its first byte. Only the first bitLength[i] bits of each stream are copied.
			int readByte = bit/8;
			int readBit = 7 - bit % 8;
			int writeByte = outBit / 8;
			int writeBit = 7 - outBit % 8;
			// OR is enough because the new array starts all zero and each output bit is written
			// once.
			shortStream[writeByte] |= ((1 & (stream[i][readByte] >> readBit)) << writeBit);
			++outBit;
		}
	return shortStream;
}
/**
 * This is a random access version of a long long array.
 * It compresses each digit of the long separately. Indices and
 * values start with 0.
 */
public static byte[] encode(long[][] message) {
	if (message == null) return null;
	// message[0] fixes the column count dim, and every row must have that length.
	if (message[0] == null) {
		PsDebug.warning("Message array contains null entries.");
		return null;
	}
	int dim = message[0].length;
	int len = message.length;
	for (int i=0; i<len; i++) {
		if (message[i] == null || dim != message[i].length) {
			PsDebug.warning("Message array contains null entries or has different lengths.");
			return null;
		}
	}		
	// Row j*8+k holds byte k of column j for all rows, with k=0 the most significant byte. Each
	// byte position is coded as its own stream of values 0..255.
	int[][] intArray = new int[8*dim][message.length];
	for (int i=0; i<len; i++) {
		for (int j=0; j<dim; j++) {
			for (int k=0; k<8; k++) {
				// Example: 0x0102030405060708 gives bytes 1,2,...,8 for k=0..7. The mask also
				// strips the sign extension of the arithmetic shift.
				intArray[j*8+k][i] = (int)((message[i][j] >> (7-k)*8) & 0xFF);
			}
		}
	}
	int[] length = new int[dim*8];
	for (int i=0; i<dim*8; i++) {
		length[i] = len;
	}
	return encode(intArray, length);
}
/**
 * The given byte stream must correspond to an array with 2 entries!<br>
 * Decode given input.
 * NOTE: An extra zero bit will be written (eight bits boundary).
 */
public static boolean[][] decodeBooleanArray(byte[] code) {
	PuArithmeticCoder ac = new PuArithmeticCoder();
	
	int[][] intMessage = ac.decodeArray(code, true);
	if (intMessage == null) return null;
	boolean[][] boolMessage = new boolean[intMessage.length][];
	for (int i=0; i<intMessage.length; i++) 
		boolMessage[i] = intsToBooleans(intMessage[i]);
	return boolMessage;
}
/** 
 * Decode given input.
 * NOTE: An extra zero bit will be written (eight bits boundary).
 */
public static boolean[][] decodeCompactBooleanArray(byte[] code) {
	PuArithmeticCoder ac = new PuArithmeticCoder();
	int count = 0;
	int[][] message = new int[20][];
	// Rows are decoded until the used bit count reaches the end of code, so the number of rows is
	// not stored.
	while (ac.getNumUsedBits() < 8 * code.length) {
		// Capacity starts at 20 and doubles when full.
		if (count == message.length) {
			int[][] grown = new int[2*count][];
			for (int i = 0; i < count; ++i)
				grown[i] = message[i];
			message = grown;
		}
		message[count] = ac.decode(code, false, true, true, true);
		int usedBits = ac.getNumUsedBits() - 29; // 29 for hack, needed here to find new byte start
		// TODO: hack for bug in arithmetic coder !!
		ac.m_streamBytes = usedBits/8 + 1; 
		ac.m_streamBitsLeft = 8 - usedBits % 8;
		++count;
	}
	boolean[][] boolMessage = new boolean[count][];
	for (int i=0; i<count; i++) 
		boolMessage[i] = (message[i] == null)  ? new boolean[0] : intsToBooleans(message[i]);
	return boolMessage;
}
/**
 * Decode given input to a long long array.
 * It decompresses each digit of the long separately. Indices and
 * values start with 0.
 */
public static long[][] decodeLongArray(byte[] code) {
	int[][] intArray = decodeArray(code);
	if (intArray == null || intArray.length == 0 || intArray[0] == null) {
		return null;
	}
	int len = intArray[0].length;
	// Eight byte rows per long column, the inverse of encode(long[][]).
	int dim = intArray.length/8;
	long[][] message = new long[len][dim];
	for (int i=0; i<len; i++) {
		for (int j=0; j<dim; j++) {
			for (int k=0; k<8; k++) {
				// Each row value is 0..255, so OR-ing the shifted bytes rebuilds the long without
				// carries.
				message[i][j] |= ((long)intArray[j*8+k][i]) << (7-k)*8;
			}
		}
	}
	return message;
}
/**
 * Decompress the given code into a 2D array.
 */
public static int[][] decodeArray(byte[] code) {
	PuArithmeticCoder ac = new PuArithmeticCoder();
	return ac.decodeArray(code, false);
}
/**
 * Compress the given message with given upper bounds and return the code.
 * The message upper bounds have to be significantly large or set to -1 for 
 * automatic determination.
 * @return The compressed message, can be null.
 */
public static byte[] encode(int[] message, int length) {
	return encode(message, length, false);
}
/**
 * Compress the given message with given upper bounds and return the code.
 * The message upper bounds have to be significantly large or set to -1 for 
 * automatic determination.<br>
 * The values of the message are assumed to be lie in the interval 0...length-1.<br>
 * They will be sorted, i.e. the input message vector might be sorted!
 * 
 * @return The compressed message, can be null.
 */
public static byte[] encodePermutation(int[] message, int length) {
	return encode(message, length, true);
}
private static byte[] encode(int[] message, int length, boolean permutation) {

	int min = 0;
	int max = 0;
	if (message == null) return null;
	// A negative length means all entries. A length past the array end returns null.
	if (length < 0) {
		length = message.length;
	} else if (length > message.length) {
		return null;
	}
	// regard this automatic length check as a dirty hack!
	if (message.length > 0) {
		min = message[0];
		max = message[0];
		for (int i=1; i<length; i++) {
			if (message[i] < min) min=message[i];
			if (message[i] > max) max=message[i];
		}
	}
	PuArithmeticCoder ac = new PuArithmeticCoder();
	// The coder gets the offset min and the span max-min. For example, values 3..10 give min 3 and
	// span 7.
	max -= min;
	ac.encodeBounds(min, max);
	return ac.encode(message, length, permutation, min, max);
}
/**
 * Compress the given message with given upper bounds and return the code.
 * The message upper bounds have to be significantly large or set to -1 for 
 * automatic determination.<br>
 * The message will be returned in the array message, and the actual 
 * message length as value 'length'.
 * 
 * @return The compressed message, can be null.
 */
public static byte[] encode(boolean[] message, int length) {
	
	if (message == null || length > message.length) {
		PsDebug.warning("Input message is missing or has wrong size.");
	}
	// Only the first length flags are coded, as 0/1 with fixed bounds 0..1 and no encodeBounds
	// call.
	int[] msg = booleansToInts(message, length);
	PuArithmeticCoder ac = new PuArithmeticCoder();
	return ac.encode(msg, length, false, 0,1);
}
/**
 * Decompress the given code into array message.<br>
 * The lower bound will be 0.<br>
 * The actual message length 'length' will be modified.<br>
 * @return decompressed message
 */
public static int[] decode(byte[] code) {

	PuArithmeticCoder ac = new PuArithmeticCoder();
	return ac.decode(code, false,false,false,false);
}
public static int[] decodePermutation(byte[] code) {

	PuArithmeticCoder ac = new PuArithmeticCoder();
	return ac.decode(code, true,false,false,false);
}
/** Decompress the code with given length into array message.
 * The lower bound will be 0;
 * The actual message length 'length' will be modified.
 * EXPERIMENTAL ROUTINE: doesn't work so far!
 */
public static boolean[] decodeBoolean(byte[] code) {

	PuArithmeticCoder ac = new PuArithmeticCoder();
	int[] msg = ac.decode(code, false, false, true, false);
	boolean[] bools = intsToBooleans(msg);
	return bools;
}
/**
 * Get the biased exponent bits of the given double (0 for zero).
 */
private static int getExponent(double d) {
	// The mask keeps 11 bits and drops the sign bit that the signed shift carries down. Example:
	// 1.0 gives 1023, 2.0 gives 1024, 0.0 gives 0.
	return (int) ((Double.doubleToLongBits(d) >> 52) & 0x7ff);
}
/**
 * Get the maximum exponent of the box entries.
 * @return array of size 'dim' holding the maximum exponent for all dimension.
 */
public static int[] getBoxMaxExponent(PdVector[] box, int dim) {
	int[] me = new int[dim];
	if (box == null) {
		// Without a box, every dimension uses 1023, the exponent field of values in [1,2).
		for (int i=0; i<dim; i++) me[i] = 1023;
		return me;
	}
	for (int i=0; i<dim; i++)
		me[i] = Math.max(getExponent(box[0].m_data[i]), getExponent(box[1].m_data[i]));
	return me;
}
/**
 * Compress the given PdVector and return the code.<br>
 * If all numbers are zero the method returns null (depending on parameter).<br>
 * The result is only uncompressed for resolution = 12, otherwise
 * there will be some logarithmic scale error (is it an error or just
 * filtering?).
 * @param data The PdVectors to compress.
 * @param resolution Resolution of the floating point representation, larger
 * resolution leads to lower error, but larger code size (2-52, max 52).
 *               If 16 is given the relative error is reduced to 2 ^-36
 * @param bEncodeIfZero Flag whether the code should be returned if
 * the code holds zero values only.
 * @return The compressed message, can be null.
 */
public static byte[] PdVectorEncode(PdVector[] data,  int resolution, boolean bEncodeIfZero) {
	return PdVectorEncode( data, null, resolution, bEncodeIfZero);
}
public static byte[] PdVectorEncode(PdVector[] data, PdVector[] bndBox, int resolution, boolean bEncodeIfZero) {
	if (data == null || data.length == 0) return null;
	int dim = data[0].getSize();
	int numEntries = data.length;
	// Determine the maximum exponent per dimension from the bounding box
	int[] maxExponent = getBoxMaxExponent(bndBox, dim);
	// TODO: instead of copying, use PuArithmeticCoder directly !!
	int[][] intArray = new int[8*dim][numEntries];
	int[] len = new int[8*dim];
	boolean allZero = true;
	for (int i=0; i<numEntries; i++) {
		for (int j=0; j<dim; j++) {
			// convert to bit representation
			long longBits = Double.doubleToLongBits(data[i].m_data[j]);
			// truncate the last bits (leads to exact lower bound [left interval point])
			if (resolution != 0) {
				// cutBits low bits are cleared, so precision is fixed relative to the largest
				// exponent of dimension j. A value at maxExponent keeps resolution+1 mantissa
				// bits: resolution 12 clears 39 and keeps 13. Each exponent step lower clears one
				// more bit. A negative cutBits leaves the value unchanged, and above 52 the value
				// becomes 0.
				int cutBits = 52 - resolution + maxExponent[j] - getExponent(data[i].m_data[j]) - 1;
				if (cutBits >= 0) {
					if (cutBits > 52) {
						longBits = 0;
					} else {
						// At most 52 bits are cleared, so the sign and exponent stay. Clearing
						// bits of the magnitude moves the value toward zero.
						longBits &= (0xFFFFFFFFFFFFFFFFL << cutBits);
					}
				}
			}
			// Tested after truncation, so values truncated to zero count as zero.
			allZero &= (longBits == 0);
			// convert to byte array
			intArray[0+j*8][i] = ((int) (longBits >> 63)) & 0x1;
			intArray[1+j*8][i] = ((int) (longBits >> 52)) & 0x7FF;
			intArray[2+j*8][i] = ((int) (longBits >> 44)) & 0xFF;
			intArray[3+j*8][i] = ((int) (longBits >> 36)) & 0xFF;
			intArray[4+j*8][i] = ((int) (longBits >> 28)) & 0xFF;
			intArray[5+j*8][i] = ((int) (longBits >> 20)) & 0xFF;
			intArray[6+j*8][i] = ((int) (longBits >> 10)) & 0x3FF;
			intArray[7+j*8][i] = ((int) longBits) & 0x3FF;
			// bring to range 0...2047
			if (intArray[1+j*8][i] < 1024) intArray[1+j*8][i] -= 1;
			if (intArray[1+j*8][i] == -1) intArray[1+j*8][i] = 1023;
		}
	}
	// All-zero input returns null unless bEncodeIfZero is set. The decoders return null for null
	// code.
	if (allZero && bEncodeIfZero == false) return null;
	// NOTE: all entries are non negative (no sign bits !!)
	for (int i=0; i<8*dim; i++) len[i] = numEntries;
	return encode(intArray, len);
}
/**
 * Compress a single PdVector.
 */
public static byte[] encodePdVector(PdVector data,  int resolution) {

	if (data == null) return null;
	// Determine the utlized exponent range over all entries.
	// NOTE: the last bits will be truncated in the binary representation.
	// TODO: get rid of the minimum one could utilize, however 
	//       then the truncation will not reach the exact lower bound. 
	//		 It is possible to change this automatically if this is needed!
	double min = data.min();
	double interval = data.max()-min;
	double width=1.;
	while (width/2 > interval) width /= 2;
	if (interval != 0) {
		while (width <= interval) width *= 2;
	}
	// min+width is included so that the exponent scale covers the whole value range.
	int maxExponent = Math.max(getExponent(min), getExponent(min+width));
	int size = data.getSize();
	int[][] intArray = new int[8][size];
	for (int i=0; i<size; i++) {
		long longBits = Double.doubleToLongBits(data.m_data[i]);
		if (resolution != 0) {
			int cutBits = 52 - resolution + maxExponent - getExponent(data.m_data[i]) - 1;
			if (cutBits >= 0) {
				if (cutBits > 52) {
					longBits = 0;
				} else {
					longBits &= (0xFFFFFFFFFFFFFFFFL << cutBits);
				}
			}
		}
		// convert to byte array
		intArray[0][i] = ((int) (longBits >> 63)) & 0x1;
		intArray[1][i] = ((int) (longBits >> 52)) & 0x7FF;
		intArray[2][i] = ((int) (longBits >> 44)) & 0xFF;
		intArray[3][i] = ((int) (longBits >> 36)) & 0xFF;
		intArray[4][i] = ((int) (longBits >> 28)) & 0xFF;
		intArray[5][i] = ((int) (longBits >> 20)) & 0xFF;
		intArray[6][i] = ((int) (longBits >> 10)) & 0x3FF;
		intArray[7][i] = ((int) longBits) & 0x3FF;
		// bring to range 0...2047
		if (intArray[1][i] < 1024) intArray[1][i] -= 1;
		if (intArray[1][i] == -1) intArray[1][i] = 1023;
	}
	return encode(intArray, new int[] {size, size, size, size, size, size, size, size});
}
/**
 * Decompress the given code into a PdVector array of length size.
 */
public static PdVector decodePdVector(byte[] code) {
	if (code == null) return null;
	int[][] intArray = decodeArray(code);
	// The entry count is the length of the sign row.
	int numEntries = intArray[0].length;
	PdVector data = new PdVector(numEntries);
	for (int i=0; i<numEntries; i++) {
		// convert back to array range -1023...1023
		if (intArray[1][i] == 1023) intArray[1][i] = -1;
		if (intArray[1][i]  < 1024) intArray[1][i] += 1;
		long lde = intArray[7][i];
		lde |= ((long) intArray[6][i]) << 10;
		lde |= ((long) intArray[5][i]) << 20;
		lde |= ((long) intArray[4][i]) << 28;
		lde |= ((long) intArray[3][i]) << 36;
		lde |= ((long) intArray[2][i]) << 44;
		lde |= ((long) intArray[1][i]) << 52;
		lde |= ((long) intArray[0][i]) << 63;
		data.m_data[i] = Double.longBitsToDouble(lde);
	}
	return data;
}
/**
 * Decompress the given code into a PdVector array.
 * The number of data entries is determined by the input code itself.
 */
public static PdVector[] PdVectorDecode(byte[] code) {
	if (code == null) return null;
	int[][] intArray = decodeArray(code);
	int numEntries = intArray[0].length;
	// Eight rows per dimension, as written by PdVectorEncode.
	int dim = intArray.length/8;
	PdVector[] PdVectorArray = new PdVector[numEntries];
	for (int i=0; i<numEntries; i++) {
		PdVectorArray[i] = new PdVector(dim);
		for (int j=0; j<dim; j++) {
			// convert back to array range -1023...1023
			if (intArray[1+j*8][i] == 1023) intArray[1+j*8][i] = -1;
			if (intArray[1+j*8][i]  < 1024) intArray[1+j*8][i] += 1;
			long lde = intArray[7+j*8][i];
			lde |= ((long) intArray[6+j*8][i]) << 10;
			lde |= ((long) intArray[5+j*8][i]) << 20;
			lde |= ((long) intArray[4+j*8][i]) << 28;
			lde |= ((long) intArray[3+j*8][i]) << 36;
			lde |= ((long) intArray[2+j*8][i]) << 44;
			lde |= ((long) intArray[1+j*8][i]) << 52;
			lde |= ((long) intArray[0+j*8][i]) << 63;
			PdVectorArray[i].m_data[j] = Double.longBitsToDouble(lde);
		}
	}
	return PdVectorArray;
}
/**
 * Compress the given color array and return the code.
 * First the traversal order is used, than the parent vertex to predict the color
 * value (prediction is before traversal order, if nv not given).<br>
 * Note: colors need 3 bytes per entry
 * @param parent The parent vertex in the octree structure.
 * @param traversalOrder The traversal order of vertex insertion.
 * @param colors The colors to compress.
 * @param doubleResolution Resolution of the floating point representation, larger
 *               resolution leads to lower error, but larger code size (up to 16).
 * @return The compressed message, can be null.
 */
public static byte[] encodeColors(
		int[] parent,           // The parent vertex the current vertex is inserted after
		int[] traversalOrder,   // The traversal order of vertex insertion.
		Color[] colors,
		int doubleResolution) {
	
	if (parent == null || traversalOrder == null || colors == null) return null;
	
	int[] rgb = new int[parent.length];

	int mask = 0xFFFFFF;
	int[][] channels = new int[3][];
	// The mask clears the alpha byte. Up to resolution 12 it also clears the low two bits of each
	// channel (0xFF becomes 0xFC); up to 16 it clears one bit; above 16 it keeps all bits.
	if (doubleResolution <= 12) mask = 0xFCFCFC;
	else if (doubleResolution <= 16) mask = 0xFEFEFE;
	
	for (int i=0; i<parent.length; i++) {
		// change order w.r.t. traversal order of insertion
		rgb[i] = colors[traversalOrder[i]].getRGB() & mask;
	}
	for (int j=0; j<3; j++) {
		int shift = 16-j*8;
		channels[j] = new int[parent.length];
		for (int i=0; i<parent.length; i++) {
			if (parent[i] >= 0) {
				// store the difference to the parent color
				channels[j][i] = 
				((rgb[i] >> shift) & 0xFF) -
				((rgb[parent[i]] >> shift) & 0xFF);
			} else {
				// A negative parent marks a vertex stored as its raw channel value.
				channels[j][i] = (rgb[i] >> shift) & 0xFF;
			}
		}
	}
	return encode(channels, new int[] {
		parent.length, parent.length, parent.length});
}
/**
 * Decompress the given code into Color array.
 * @param parent The parent vertex in the octree structure.
 * @param code The compressed byte code.
 * @return The decompressed colors, can be null.
 */
public static Color[] decodeColors(
		int[] parent,           // The parent array
		byte[] code) {
	
	if (code == null || parent == null) return null;
	Color[] colors = new Color[parent.length];
	int[][] rgb = decodeArray(code);
	// Entries are restored by increasing i, so parent[i] must be less than i for the parent to be
	// restored already. Colors come out in traversal order, and traversalOrder is not undone.
	for (int j=0; j<rgb.length; j++) {
		for (int i=0; i<rgb[j].length; i++) {
			if (parent[i] >= 0) {
				rgb[j][i] = rgb[j][i] + rgb[j][parent[i]];
			}
		}
	}
	for (int i=0; i<parent.length; i++) {
		// Channels restored from encodeColors lie in 0..255, as Color requires.
		colors[i] = new Color(rgb[0][i],rgb[1][i],rgb[2][i]);
	}
	return colors;
}

/**
 * Compress the given texture coordinate array and return the code.
 * First the traversal order is used, than the parent vertex to predict the
 * texture coordinate.
 * @param parent The parent vertex in the octree structure.
 * @param traversalOrder The traversal order of vertex insertion.
 * @param tex The texture coordinates.
 * @param doubleResolution Resolution of the floating point representation, larger
 *               resolution leads to lower error, but larger code size.
 * @return The compressed message, can be null.
 */
public static byte[] encodeTextures(
		int[] parent,           // The parent vertex the current vertex is inserted after (index 0...nv-1)
		int[] traversalOrder,   // The traversal order of vertex insertion.
		// If traversalOrder[i]==i, then parent[i] is the
		// index of the corresponding parent
		PdVector[] tex,                 // The textures coordinates
		int doubleResolution) {
	
	if (parent == null || traversalOrder == null || tex == null) return null;
	PdVector[] a = new PdVector[tex.length];
	for (int i=0; i<parent.length; i++) {
		if (parent[i] >= 0) {
			// textures = (textures - textures[parent])
			a[i] = PdVector.subNew(tex[traversalOrder[i]], tex[traversalOrder[parent[i]]]);
		} else {
			a[i] = tex[traversalOrder[i]];
		}
	}
	// With false, differences that are all zero after truncation give null, and decodeTextures
	// returns null for that.
	return PdVectorEncode(a, doubleResolution, false);
}
/**
 * Decompress the given code into a texture coordinates.
 * @param parent The parent vertex in the octree structure (index 0...nv-1).
 * @param code The compressed byte code.
 * @return The decompressed texture coordinates, can be null.
 */
public static PdVector[] decodeTextures(
		int[] parent,           // The parent array
		byte[] code) {
	
	if (code == null || parent == null) return null;
	PdVector[] tex = PdVectorDecode(code);
	// Needs parent[i] < i, as in decodeColors. add changes tex[i] in place, and the result stays
	// in traversal order.
	for (int i=0; i<parent.length; i++) {
		if (parent[i] >= 0) {
			// texture = pred + parent texture
			tex[i].add(tex[parent[i]]);
		}
	}
	return tex;
}
// ================= finally some methods to make life easier ========

/**
 * Convert integer entries 0 and !=0 to Booleans.
 */
protected static boolean[] intsToBooleans(int[] msg) {
	if (msg == null) return null;
	int length = msg.length;
	boolean[] bools = new boolean[length];
	for (int i = 0; i < length; ++i) bools[i] = (msg[i] != 0);
	return bools;
}
/**
 * Convert the first length entries of a boolean[] message to int[].
 */
protected static int[] booleansToInts(boolean[] message, int length) {
	
	// Reads only the first length flags, so message must hold at least that many.
	int[] msg = new int[length];
	for (int i=0; i<length; i++) msg[i] = message[i] ? 1 : 0;
	return msg;
}
/**
 * Computes the compressed size for this input array, assuming 
 * an independent distribution of the values and given array upper bounds.
 * @param nv nv[i] is the occurence count of the value i.
 * @return The estimated compressed size in bits.
 */
public static double computeCompressedSize(int[] nv) {

	double entropy = 0;
	int sum = 0;
	int minInd = Integer.MAX_VALUE;
	int maxInd = Integer.MIN_VALUE;

	for (int i=0; i<nv.length; i++) {
		sum += nv[i];
		if (nv[i] > 0) {
			if (i<minInd) minInd = i;
			maxInd = i;
		}
	}
	// With k the span from the first to the last nonzero count and n the total, the estimate is
	// log((n+k)!/(k! * prod nv[i]!)). Zero counts inside the span widen k but add nothing to the
	// product.
	entropy = logFactorial(maxInd-minInd+1 + sum);
	entropy -= logFactorial(maxInd-minInd+1);

	for (int i=0; i<nv.length; i++) {
		if (nv[i] > 0) entropy -= logFactorial(nv[i]);
	}
	// Converts natural log to bits.
	return entropy/Math.log(2);
}
/**
 * Computes the compressed size for this input vector, assuming 
 * an independent distribution of the values and given array upper bounds.
 * @return The estimated compressed size in bits.
 */
public static double computeCompressedSize(PiVector a) {
	int min = a.min();
	int max = a.max();
	// Counts are shifted by min, so negative values are allowed.
	int[] nv = new int[max-min+1];
	
	for (int i=0; i<a.getSize(); i++) {
		nv[a.m_data[i]-min]++;
	}
	return computeCompressedSize(nv);
}
/**
 * Computes the entropy for this input vector, assuming 
 * an independent distribution of the values and given array upper bounds.
 * @return The entropy in bits.
 */
public static double computeEntropy(PiVector a) {
	int sum = 0;
	int min = a.min();
	int max = a.max();
	int[] nv = new int[max-min+1];
	
	for (int i=0; i<a.getSize(); i++) {
		nv[a.m_data[i]-min]++;
	}
	double entropy = 0;
	// Computes n*log n - sum nv*log nv, the total bits for all n values rather than per value.
	// Example: 0 and 1 once each give 2 bits.
	for (int i=min; i<=max; i++) {
		sum += nv[i-min];
		if (nv[i-min]>0) 
			entropy -= nv[i-min]*Math.log(nv[i-min]);
	}
	if (sum > 0) entropy += sum*Math.log(sum);
	return entropy/Math.log(2);
}
/**
 * Compute the logarithm of n! using Stirling's formula for n>2.<br>
 */
private static double logFactorial(int n) {
	// 0!, 1! and 2! are exact; larger n uses Stirling with the 1/(12n) term.
	if (n == 0 || n == 1) return 0;
	if (n == 2) return Math.log(2);
	return ((n+0.5) * Math.log(n) - n + 1./12 / n + 0.5*Math.log(2*Math.PI));
}
} // end of class
