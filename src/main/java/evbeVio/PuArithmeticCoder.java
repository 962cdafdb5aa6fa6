package evbeVio;

import jv.vecmath.PiVector;

/**
 * 	This class implements an arithmetic coder.
 */


public final class PuArithmeticCoder {

	// Member variables
	// ----------------
	private int					m_low;				// Current range.
	private int					m_high;
	private int					m_code;
	protected int				m_streamBytes=0;	// Output stream (in bytes)
	private byte[]				m_stream;
	private int					m_underflowBits;	// Number of underflow bits pending.
	private PuCumulatedTree		m_codingModel = null;

	protected int				m_streamBitsLeft;
	/**
	 * Standard constructor
	 */
	public PuArithmeticCoder() {
		m_stream = new byte[100];
	}


	public void encodeBounds(int min, int max) {
		if ((min<=-128) || (min>=128)) {
			outputByte((byte)-128);
			outputByte((byte)((min >> 24) & 0xff));
			outputByte((byte)((min >> 16) & 0xff));
			outputByte((byte)((min >> 8) & 0xff));
			outputByte((byte)(min & 0xff));
		} else
			outputByte((byte)min);
		if ((max<=-128) || (max>=128)) {
			outputByte((byte)-128);
			outputByte((byte)((max >> 24) & 0xff));
			outputByte((byte)((max >> 16) & 0xff));
			outputByte((byte)((max >>  8) & 0xff));
			outputByte((byte)( max        & 0xff));
		} else
			outputByte((byte)max);
	}

	/**
	 * Encode a whole sequence of symbols.
	 */
	public byte[] encode(int[] message, int len, boolean permutation, int alphaMin, int alphaMax) {
		m_codingModel = new  PuCumulatedTree(alphaMax + 2);
		m_codingModel.setConstant(1);
		m_low = 0;m_high = 0x7fffffff;
		m_underflowBits = 0;

		int i;
		if (permutation) {
			int c;
			for (i=0;i<len;i++){
				c= message[i]-alphaMin;
				encodeSymbol(c);
				m_codingModel.changeValue(c,-1);
			}
		} else
			for (i=0;i<len;i++){
				int c = message[i]-alphaMin;
				encodeSymbol(c);
				m_codingModel.changeValue(c,1);
			}
		// Encode the EOF symbol
		encodeSymbol(alphaMax+1);
		flushEncoder();
		byte[] shortStream = new byte[m_streamBytes];
		System.arraycopy(m_stream,0,shortStream,0,m_streamBytes);
		return shortStream;
	}

	/**
	 * Decode a given byte sequence.
	 * Return the sequence of symbols as an array of integers.
	 */
	public int[] decode(byte[] code, boolean bPermutation, 
			boolean bDecodeArray, // continue at current byte position if true
			boolean bBooleans, // bounds are fixed to 0 and 1 if true
			boolean bCompactBitPacking) {// continue at current bit position if true
		if (code==null)
			return null;
		m_stream = code;
		PiVector message = new PiVector(2*m_stream.length);
		
		if (!bDecodeArray)
			m_streamBytes = 0;
		if (!bCompactBitPacking)
			m_streamBitsLeft = 0;
			
		int lowerBound =0;
		int upperBound =1;
		if (!bBooleans) {
			//Read in bounds
			lowerBound = inputByte();
			if (lowerBound==-128) 
				lowerBound = ((inputByte() & 0xff) << 24) | 
							 ((inputByte() & 0xff) << 16) |
							 ((inputByte() & 0xff) << 8) |
							  (inputByte() & 0xff);
			
			upperBound = inputByte();
			if (upperBound==-128) 
				upperBound = ((inputByte() & 0xff) << 24) | 
							 ((inputByte() & 0xff) << 16) |
							 ((inputByte() & 0xff) << 8) |
							  (inputByte() & 0xff);
	}	
		// The alphabet plus EOF symbol must fit into the coder's quarter range.
		if (upperBound < -1 || upperBound > 0x20000000 - 2)
			return null;
		m_codingModel = new  PuCumulatedTree(upperBound + 2);
		m_codingModel.setConstant(1);
		
		m_low = 0;m_high = 0x7fffffff;
		m_code = 0;
		int i;
		for (i=0;i<31;i++) {
			m_code <<=1;m_code |= inputBit();
		}
		if (m_code==0 && 
			((m_streamBytes>m_stream.length) || 
			 (m_streamBytes==m_stream.length) && (m_stream[m_streamBytes-1] >> m_streamBitsLeft)!=0
			 ))
			return null;
		
		for (i=0;;i++) {
			int count = getCurrentCount();
			int c = m_codingModel.getIndex(count+1);
			removeSymbolFromStream(c);
			if (c>upperBound)// Check for EOF
				break;
			if (message.getSize()==i)
				message.setSize(2*message.m_data.length);
			message.setEntry(i,c);
			if (bPermutation)
				m_codingModel.changeValue(c,-1);
			else
				m_codingModel.changeValue(c,1);
		}

		int[] shortMessage = new int[i];
		System.arraycopy(message.m_data,0,shortMessage,0,shortMessage.length);
		for (i=0;i<shortMessage.length;i++)
			shortMessage[i]+=lowerBound;
		return shortMessage;
	}

	/**
	 * Decodes an array of sequences of terminals from a binary input stream.
	 */
	public int[][] decodeArray(byte[] code, boolean bBooleans) {
		if (code==null)
			return null;
		int i = 0;
		int[][] message = new int[20][];
		for (;m_streamBytes<code.length;i++) {
			if (i==message.length){
				int[][] temp = new int[2*i][];
				for (int j=0;j<i;j++)
					temp[j] = message[j];
				message = temp;
			}
			message[i] = decode(code,false, true, bBooleans, false);

			//alignment fixes
			if (message[i]==null) message[i] = new int[0];
			m_streamBytes -= (29+m_streamBitsLeft)/8;// step back over the bytes read ahead
		}
		int[][] shortMessage = new int[i][];
		for (i=0;i<shortMessage.length;i++)
			shortMessage[i] = message[i];

		return shortMessage;
	}
	/*
	 * Compression pass: update low & high
	 */
	private void updateRange(int c) {
		long range = (long)m_high-(long)m_low+1;
		
		int top = m_codingModel.getCumulatedValue(c);
		int bot = m_codingModel.getCumulatedValue(c-1);
		long tot = m_codingModel.getTotalSum();

		m_high = (int)(m_low + range*top/tot -1);
		m_low += (int)(range*bot/tot);
		
		return;
	}
	
	/**
	 * Encode a single symbol.
	 */
	private void encodeSymbol(int c) {
		updateRange(c);
		while (true) {// Now keep shifting bits out
			// High and low bits match?
			if ((m_low & 0x40000000) == (m_high & 0x40000000)) {
				outputBit(m_high & 0x40000000);
				while (m_underflowBits>0) {
					m_underflowBits--;
					outputBit(~m_high & 0x40000000);
				}
			} else
				// Do we have underflow?
				if ((m_low & 0x20000000) != 0 && (m_high & 0x20000000)==0) {
					m_underflowBits++;
					m_low &=0x1fffffff;
					m_high|=0x20000000;
				} else break;

			m_low <<=1;	m_low &= 0x7fffffff;
			m_high<<=1;	m_high &=0x7fffffff; m_high|= 1;
		}
		return;
	}

	/*
	 * Extract next count.
	 */
	private int getCurrentCount() {
		long range = (long)m_high-(long)m_low+1;
		long scaled= (long)m_code - (long)m_low+1;
		long tot = m_codingModel.getTotalSum();

		long freq = (scaled	*tot -1) / range;
		return (int)freq;
	}
	
	/* 
	 * Remove next symbol
	 */
	private void removeSymbolFromStream(int c) {
		updateRange(c);
		while (true) {// Now keep shifting bits out
			// High and low bits match?
			if ((m_low & 0x40000000) != (m_high & 0x40000000)) {
				if ((m_low & 0x20000000) !=0 && (m_high & 0x20000000)==0) {
					// Do we have underflow?
					m_code ^= 0x20000000;
					m_low &=0x1fffffff;
					m_high|=0x20000000;
				} else return;
			}
			m_low <<=1;	m_low &=0x7fffffff;
			m_high<<=1;	m_high&=0x7fffffff;	m_high|= 1;
			m_code<<=1; m_code&=0x7fffffff;	m_code+= inputBit();
		}
	}

	/*
	 * Write the final bits of the low bound.
	 */
	private void flushEncoder() {
		outputBit(m_low & 0x20000000);
		while (m_underflowBits --- 0>=0)	// Output the pending underflow bits plus one
			outputBit(~m_low & 0x20000000);
		return;
	}

	/* 
	 *	The following routines implement a bit stream on a byte array.
	 */
	
	// Write one byte to the output stream
	private void outputByte(byte b) {
		int [] bits = {128,64,32,16,8,4,2,1};
		for (int j=0;j<8;j++)
			outputBit(b & bits[j]);
	}

	// Write one bit to the output stream, most significant bit first
	private void outputBit(int b) {
		if (m_streamBitsLeft==0) {
			m_streamBitsLeft=8;
			m_streamBytes++;
			if (m_streamBytes==m_stream.length){
				byte[] temp = new byte[Math.max(2*m_streamBytes,256)];
				System.arraycopy(m_stream,0,temp,0,m_stream.length);
				m_stream = temp;
			}
		}
		m_streamBitsLeft--;
		if (b!=0)
			m_stream[m_streamBytes-1] |= (1<<m_streamBitsLeft);
	}

	// Extract next byte, most significant bit first
	private byte inputByte() {
		byte b = 0;
		for (int i=0;i<8;i++)
			b |=  (inputBit()<<(7-i));
		return b;
	}
	
	// Extract next bit.
	private int inputBit() {
		if (m_streamBitsLeft==0) {
			m_streamBitsLeft=8;
			m_streamBytes++;
		}
		m_streamBitsLeft--;
		
		if (m_streamBytes>m_stream.length) //EOF
			return 0;
		
		return (m_stream[m_streamBytes-1] >> m_streamBitsLeft) & 1;
	}
	
	public int getNumUsedBits(){
		return 8*m_streamBytes - m_streamBitsLeft;
		}


}
