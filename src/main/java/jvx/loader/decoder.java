package jvx.loader;

import jv.object.PsDebug;

/************************************************************************
 * This class decompresses and decodes data.                            *
 ************************************************************************/
class decoder  {
   
    /********************************************************************
     * Class Attributes                                                 *
     ********************************************************************/
   
    /** High represents the high water mark of a decoding stream. */
    protected int      m_high             = 65535;
    
    /** Low represents the low water mark of a decoding stream. */
    protected int      m_low              = 0;

    /** m_underflowBits keeps track of the underflow bits. */
    protected int      m_underflowBits    = 0;
    
    /** m_numZeros represents the number of zeroes that have been encountered so far. */
    protected int      m_numZeros         = 0;
    /**
     * Escape count of the context -1 model; starts at 1 like a fresh escape count in the encoder's
     * contextManager.
     */
    private int        m_numEscapes       = 1;

    /** m_dataLocal represents the current data for this value class. */
    protected int      m_dataLocal; /* MSB left to LSB right */
    
    /**
     * The word after m_dataLocal, needed when a 15-bit read crosses a word boundary.
     */
    protected int      m_dataLocalNext;
    
    /** m_dataBitOffset represents the current bit offset into the data. */
    protected int      m_dataBitOffset    = 0;
    protected int      m_halfMask         = 0x8000;
    protected int      m_notHalfMask      = 0x7FFF;
    protected int      m_quarterMask      = 0x4000;
    protected int      m_notThreeQuarterMask = 0x3FFF;
    public static final int [] swap8 = {0,8,4,12,2,10,6,14,1,9,5,13,3,11,7,15};
    public static final int [] readCount = {4,3,2,2,1,1,1,1,0,0,0,0,0,0,0,0};
    public static final int [] m_fastNotMask = {0xFFFF,0x7FFF,0x3FFF,0x1FFF,0x0FFF};
    protected contextManager  m_cm;
    private static final  boolean m_bUseContextManager = false;
    
    // Makes the data compressed.
	protected boolean   m_bCompressed = true;
    
    /********************************************************************
     * Constant Declarations                                            *
     ********************************************************************/
    /*
     * STATIC_FULL is the total number of contexts to consider.
     */
    public static final int   m_staticFull = 1024;
    
    // Compressed input words, current word position and current code.
    int m_input[];
    int m_position;
    int m_code;

    /********************************************************************
     * Methods                                                          *
     ********************************************************************/
    public decoder() {
        // Call the super class.
        super();
        m_cm = new contextManager();
    }
    
    /********************************************************************
     * This method decodes the next symbol in the input stream for the  *
     * given context and returns it.                                    *
     ********************************************************************/
    private int   readSymbol (int i_context) {
        
        // The 16-bit code is only peeked: the position is saved, one bit plus 15 bits are read,
        // then the stream is rewound and later advanced by the bits renormalisation shifts out.
        int l_position = (m_position << 5) + m_dataBitOffset;
        m_code = readBit();        
        // The encoder writes pending underflow bits as the complement of the preceding bit, so
        // they carry nothing and are skipped here.
        m_dataBitOffset += m_underflowBits;  
        while (m_dataBitOffset >= 32)  {
            m_dataBitOffset -= 32; incrementPosition();
        }
        
        int tmp = read15Bits();
        m_code <<=  15;
        m_code  |= tmp;
        
        seekToBit (l_position);

        int symbol;        
        int totalCumFreq;
        // Given our context, get the zeroFrequency and the totalCumFreq.
        // This is that funny float-y step function that depends on whether
        // there has been any zeros input to the system yet and how many have been over the
        // total transmission.
        if (i_context == 0)
            totalCumFreq = 0;
        else if (i_context != -1)
             totalCumFreq = i_context;
        else { /* i_context == -1 */        
            // Context -1 codes escape (frequency m_numEscapes) against symbol 1 (frequency
            // m_numZeros); positive contexts are uniform with the context as total.
            if (m_numZeros == 0)
                totalCumFreq = 1;
            else 
                totalCumFreq = m_numZeros+m_numEscapes;        
        }
               
        // This is the meat of computing what symbol this input code represents.
        // You take the code (m_code really, which is summed with the value of
        // low at the time of calling), subtract low and then multiply that by
        // the totalCumFreq as a denominated float, and then divide that by the
        // total range provided.
        int range = m_high + 1 - m_low;
        // Scales the code's offset in the interval to a cumulative frequency, e.g. low 0, high
        // 65535, total 256, code 0x8000: (256*32769-1)/65536 = 128, so symbol 129.
        int codeCumFreq = ((totalCumFreq * (1 + m_code - m_low) - 1) / range);

        int valueCumFreq;
        int valueFreq;
        if (i_context > 0) {
            // Adjust by one because Backwards.
            symbol = codeCumFreq+1;
            valueCumFreq = codeCumFreq;
            valueFreq = 1;
            
        } else if (codeCumFreq < m_numEscapes) {
            // there's the escape symbol
            symbol = 0;
            valueCumFreq = 0;
            valueFreq = m_numEscapes;

            PsDebug.message("Code Cumulated Frequency = " + codeCumFreq +
							" < numEscapes = " + m_numEscapes + " < " + totalCumFreq + " -> Escape");

        } else {
            symbol = 1; // Add one for Backward.
            valueCumFreq = m_numEscapes;
            valueFreq = m_numZeros;

            if (codeCumFreq < m_numEscapes) {
                PsDebug.message("WARNING: Code Cumulated Frequency indicates ESCAPE symbol: " +
								codeCumFreq + " < " + m_numEscapes);
            } else {
                PsDebug.message(m_numEscapes + " <= Code Cumulated Frequency = " +
								codeCumFreq + " < " + totalCumFreq);
            }
        }
        int l_spot = m_low;                    

        // Adjust the high and low spots based on what this symbol we found says.
        m_high = -1 + l_spot + (range * (valueCumFreq + valueFreq) / totalCumFreq);
        m_low = l_spot + (range * valueCumFreq / totalCumFreq);

        // In the zero/escape context, count the decoded zero or escape symbol.
        if (i_context == -1) 
            if (symbol != 0)
                m_numZeros++;
            else
                m_numEscapes++;

        l_spot = m_low; 
        int l_nextLow = m_high; 

        // Unsqueezing the incoming ranges.
        int l_carries0 = l_spot >>> 12;
        int l_carries1 = l_nextLow >>> 12;

        int l_carries01 = l_carries0 ^ l_carries1;
        l_carries0 = (l_carries01) & 0xf;  

        // readCount, indexed by the top four bits of low XOR high, gives how many bits are shifted
        // out at once; the loop below shifts any further equal top bits one at a time, with high
        // taking 1s.
        int l_entropyBits = readCount[l_carries0];

        l_spot &= m_fastNotMask[l_entropyBits];
        l_nextLow &= m_fastNotMask[l_entropyBits];
        l_nextLow <<= l_entropyBits;
        l_spot <<= l_entropyBits;
        l_nextLow |= ((1 << l_entropyBits) - 1);

        int l_bit15 = m_halfMask & l_spot;
        int l_bit15Bar = m_halfMask & l_nextLow;

        while ( (l_bit15 | l_bit15Bar) == 0 || ((l_bit15 == m_halfMask) && (l_bit15Bar == m_halfMask)) ) {

            l_spot = (m_notHalfMask & l_spot) << 1;
            l_nextLow = ((m_notHalfMask & l_nextLow) << 1) | 1;
            l_bit15 = m_halfMask & l_spot;
            l_bit15Bar = m_halfMask & l_nextLow;
            l_entropyBits++;
        }
        
        // Bit 15 is saved so the underflow step can clear bits 14 and 15 and restore bit 15
        // afterwards.
        int l_temp = l_bit15;
        int l_temp2 = l_bit15Bar;

        // Remember the underflow bits.
        if (l_entropyBits > 0) {
            l_entropyBits += m_underflowBits;
            m_underflowBits = 0;
        }

        // The hairiest part of the underflow calculation.
        l_bit15 = m_quarterMask & l_spot;
        l_bit15Bar = m_quarterMask & l_nextLow;
        int l_underflowBits = 0;
        while (l_bit15 == 0x4000 && l_bit15Bar == 0x0) {

            // Just shift in a bit.            
            l_spot &= m_notThreeQuarterMask;
            l_nextLow &= m_notThreeQuarterMask;
            l_spot += l_spot;
            l_nextLow += l_nextLow;
            l_nextLow |= 1;

            l_bit15 = m_quarterMask & l_spot;
            l_bit15Bar = m_quarterMask & l_nextLow;
            l_underflowBits++;

        }
        m_underflowBits += l_underflowBits;
        l_spot |= l_temp;
        l_nextLow |= l_temp2;


        m_low = l_spot;
        m_high = l_nextLow;

        // Only now is the input advanced, by the bits actually shifted out.
        m_dataBitOffset += l_entropyBits;
        while (m_dataBitOffset >= 32) {
            m_dataBitOffset -= 32; incrementPosition();
        }
         
        return symbol;        
    }      
      
    
    private int readBit() {
        int value = 0;
        value = m_dataLocal >>> m_dataBitOffset;
        value &= 1;
        m_dataBitOffset++;
        if (m_dataBitOffset >= 32) {
            m_dataBitOffset -= 32; incrementPosition();
        }
        return value;
    }
      
   /**
   * Pulls in 15 bits from the data local, handling crossover between uInts
   */
     
    private int read15Bits() {
        int value = m_dataLocal >>> m_dataBitOffset;
        // At offsets above 17 fewer than 15 bits remain in m_dataLocal, so the rest comes from
        // m_dataLocalNext.
        if (m_dataBitOffset > 17) {
          value |=  (m_dataLocalNext << (32-m_dataBitOffset));
        }
        // Bits are stored from bit 0 upward; the doubling and the swap8 step rearrange them into
        // the 15 code bits below the first bit read. Only bits 0 to 15 of value are used.
        value += value;
        value = 
             (swap8[(value >>> 12)&0x0F]) | (swap8[(value >>> 8)&0x0F] << 4) |
               (swap8[(value >>> 4)&0x0F] << 8) | (swap8[value&0x0F] << 12);

        m_dataBitOffset += 15;
        if (m_dataBitOffset >= 32) {
            m_dataBitOffset -= 32; incrementPosition();
        }
        return value;
    }     
    
    /**
    * Move the input to the proper bit in m_dataLocal after updating m_position and
    * m_dataBitOffset.
    */
    private void seekToBit(int pos) {
        m_position = pos >>> 5;
        m_dataBitOffset = pos & 31;
        getLocal();
    }

    private void getLocal() {
        m_dataLocal = m_input[m_position];
        if (m_position < (m_input.length-1)) {
            m_dataLocalNext = m_input[m_position+1];
        }
    }
    
    /**
    * 
    * Increment m_position and set m_dataLocal as well as m_dataLocalNext.
    */
    private void incrementPosition() {
        m_position++;
        m_dataLocal = m_input[m_position];
        if (m_position < (m_input.length-1)) {
            m_dataLocalNext = m_input[m_position+1];
        } else {
            // Past the last word the look-ahead reads as 0.
            m_dataLocalNext = 0;
        }
    }
    
    // Reading Methods
    public int readCompressedU32 (int i_context) {
       
        int l_value = readSymbol(i_context);
        
        // An escape in context -1 is followed by the value as a raw U32; the encoder also counts
        // the escaped value in its context after writing it.
        if (l_value == 0 && i_context == -1) {
            l_value = readU32();
            m_numZeros++;
            
        } else {
            l_value--;
        }
        
        return l_value;
    }
    
    /*
    * Helper method for readCompressedU32 to read a U32 as a pair of U16s
    */
    protected int readU32() {
        // Low half first, matching encoder.writeU32.
        int l_low  = readU16();
        int l_high = readU16();

        /*Java can handle the high stuff. */
        int l_value = l_low | (l_high << 16);
        return l_value;
    }
    
    /**
     * Helper method for readU32() and others to read a U16.
     * This U16 is represented by two bytes, with something not
     * unlike a multiply and add.
     */
    protected int readU16() {
        int l_lowByte = readU8();
        int l_highByte= readU8();

        /*Java can handle the high stuff.  No need to mask for unwanted bits*/
        return (l_lowByte | (l_highByte << 8));
    }
    
    protected int readU8() {
        // Context 256 is uniform over symbols 1 to 256; after subtracting 1, swapBits8 reverses
        // the byte's bit order, undoing writeU8.
        int l_value = swapBits8(readSymbol(256)-1);
        return l_value;
    }
    
    protected int swapBits8( int uint ){

        return 
            ((0x0001 & uint)<<7) |  ((0x0002 & uint)<<5) | 
            ((0x0004 & uint)<<3) |  ((0x0008 & uint)<<1) |
              ((0x0010 & uint)>>>1) |  ((0x0020 & uint)>>>3) |
            ((0x0040 & uint)>>>5) | ((0x0080 & uint)>>>7) ;
    }         
}
