package jvx.loader;

import java.util.Vector;

/************************************************************************
 * This class compresses and encodes data.                              *
 ************************************************************************/
class encoder  {
    /********************************************************************
     * Class Attributes                                                 *
     ********************************************************************/
   
    /** m_output represents the current output bit stream. */
    protected Vector m_output;
    
    /** High represents the high water mark of a encoding stream. */
    protected int      m_high             = 65535;
    
    /** Low represents the low water mark of a encoding stream. */
    protected int      m_low              = 0;

    /** m_underflowBits keeps track of the underflow bits. */
    protected int      m_underflowBits    = 0;
    
    /** m_numZeros represents the number of zeroes that have been encountered so far. */
    protected int      m_numZeros         = 0;

    /** m_dataLocal represents the current data for this value class. */
    protected int      m_dataLocal        = 0; /* MSB left to LSB right */
    
    /** m_dataBitOffset represents the current bit offset into the data. */
    protected int      m_dataBitOffset    = 0;
    protected int      m_halfMask         = 0x8000;
    protected int      m_quarterMask      = 0x4000;
    
    /** This represents an encoder's context manager. */
    protected contextManager  m_cm;
    
    /** m_bUseContextManager switches the use of the context manager. */
    private static final  boolean m_bUseContextManager = true;

	// Makes the data compressed.
    protected boolean   m_bCompressed = true;

    /********************************************************************
     * Methods                                                          *
     ********************************************************************/
    /********************************************************************
     * encoder constructor                                              *
     ********************************************************************/
    public encoder() {
        // Call the super class.
        super();

        // Initialize the output data stream.
        m_output = new Vector();
        
        // Initialize some values of our class.
        m_high = 0xffff;
        m_low = 0;
        m_underflowBits = 0;
        m_numZeros = 0;
        m_dataLocal = 0;
        m_dataBitOffset = 0;

        // Initilaize our context manager.       
        m_cm = new contextManager();
    }
    
    /**
     * Returns true when the escape symbol was written instead of the value, in which case the
     * caller must still emit the value.
     */
    private boolean   writeSymbol ( int i_context, int i_valueToWrite) {

		// Symbol 0 is reserved for escape, so values are coded as value+1.
		i_valueToWrite++;  // Forward
        boolean bEscape = false;
        int totalCumFreq = 0;
        int valueCumFreq = 0;
        int valueFreq = 0;
 		// Contexts are offset by m_staticFull: contexts 0 and above land in contextManager's
 		// uniform range and never escape; only -1 down to -1023 are adaptive.
 		valueFreq = m_cm.getSymbolFrequency(i_context+contextManager.m_staticFull,i_valueToWrite);
 		if (valueFreq == 0) {
 			// Escape Value Case
	        i_valueToWrite = 0; 
    		valueFreq = m_cm.getSymbolFrequency(i_context+contextManager.m_staticFull,i_valueToWrite);
		}
		// In a uniform context c the total is c, so the value must be below c for its sub-range to
		// fit.
		totalCumFreq = m_cm.getTotalSymbolFrequency(i_context+contextManager.m_staticFull);
		valueCumFreq = m_cm.getCumulativeSymbolFrequency(i_context+contextManager.m_staticFull,i_valueToWrite);

		// Special-case : When received escape -- which means not know -- we should return bEscape as true
		if (i_valueToWrite == 0)
			bEscape = true;

        // Do the computation necessary to adjust our low and high water mark.
        int range = m_high + 1 - m_low;
        // After renormalisation high - low + 1 is at least 16386 and totals stay at most 16382, so
        // each symbol keeps a sub-range at least 1 wide and range times frequency fits an int.
        m_high = -1 + m_low + ((range * (valueCumFreq + valueFreq))/totalCumFreq);
        m_low = m_low + ((range * valueCumFreq)/totalCumFreq);
        
        // The model is updated only after narrowing with the old counts; the decoder likewise
        // narrows first and counts afterwards.
        m_cm.addSymbol(i_context+contextManager.m_staticFull,i_valueToWrite);

		// Write out top bits of low and high water marks if they match
		int l_firstBit;
		l_firstBit = m_low >> 15;
	
		// While low and high agree in bit 15 that bit is final: it is written, then any pending
		// underflow bits as its complement, and both are shifted left with high taking a 1.
		while( (m_high & m_halfMask) == (m_low & m_halfMask) ) {
			//Java can handle this
			m_high &= ~m_halfMask;
			m_high += m_high + 1;
	
			// Write first bit
			writeBit( l_firstBit );
	
			// Write Underflow Bits
			while (m_underflowBits > 0) {
				m_underflowBits--;
				writeBit( ~l_firstBit & 1 );
			}
	
			// Expose some more proven bits:
			m_low &= ~m_halfMask;
			m_low += m_low;
			l_firstBit = m_low >> 15;
		}
	
		// The hairy case: and underflow stuff.
		//Java can handle this
		while( ((m_high & m_quarterMask) == 0) && ((m_low & m_quarterMask) == m_quarterMask) ){
			// Here low is in 0x4000-0x7FFF and high in 0x8000-0xBFFF, so bit 14 is dropped and one
			// underflow bit is owed to the next final bit.
			m_high &= ~m_halfMask;
			m_high <<= 1;
			m_low  <<= 1;
	
			m_high |= m_halfMask;
			m_high |= 1;
	
			// Turn that second bit off:
			m_low &= ~m_halfMask;
	
			// Keep track of underflow bits
			m_underflowBits++;
		}
        
        // Return bEscape as written or not.
        return bEscape;
    }
    
    private void writeBit(int bit)
    {
        bit &= 1;
        
        // m_dataLocal is not cleared between words; each bit is cleared before it is set. Bits
        // fill from bit 0 upward.
        m_dataLocal &= ~(1 << m_dataBitOffset);
        m_dataLocal |= (bit << m_dataBitOffset );
        
        if( (++m_dataBitOffset) >= 32 ){
            m_dataBitOffset -= 32;
            incrementPosition();
        }

        return;
    }
   
    /*
    * Append the completed word to the output
    */
    private void incrementPosition()
    {
        m_output.addElement(new Integer(m_dataLocal));
    }
    
    /**
     * Returns completed words only; call finalize first so the partly filled word is flushed.
     */
    public int[] getCompressedData() {
        int [] l_carrierBuffer = null;
        
        int l_size = m_output.size();
        
        l_carrierBuffer = new int [l_size];
        
        for (int i = 0; i < l_size; i++) {
            l_carrierBuffer [i] = ((Integer) (m_output.elementAt(i))).intValue();
        }  
      
      return l_carrierBuffer;
    }
    
    public void finalize ()
    {
        if( m_bCompressed ){
            writeU32(0);
        }

        // Zero bits until the offset wraps, which hands the last word to m_output; nothing is
        // added when the offset is already 0.
        while( m_dataBitOffset != 0 ){
            writeBit(0);
        }
        
        return;
    }
    
    /*
    * Handles all output of compressed data so
    * returns void.
    */
    
    public void writeCompressedU32( int i_context, int i_uint32 ){
        
        if (i_context > 16382) {
            // Large contexts are written uncompressed.
            writeU32( i_uint32 );
            
        } else {

            // Escape occurs only in adaptive contexts; the value is then written raw and added to
            // the context so its next occurrence codes directly.
            boolean l_bEscape = writeSymbol(i_context,i_uint32);

            // Try to write this value as a symbol.
            if ( m_bUseContextManager && l_bEscape ) {  
                // Escape as symbol failed...
                writeU32( i_uint32 );            
                
                // Add it to the real context.
                m_cm.addSymbol(i_context+contextManager.m_staticFull,i_uint32+1);                
            }
        }          
        
        return;
    }
    
    /*
    * Helper method for writeCompressedU32 to write a U32 as a pair of U16s
    */
    protected void writeU32( int uint32 ){
        // Low 16 bits first, each half low byte first; readU32 and readU16 read in the same order.
        writeU16( uint32         & 0xFFFF );
        writeU16( (uint32 >> 16) & 0xFFFF );

        return;
    }
    
    /*
    * Helper method for writeU32() and others to write a U16.
    * This U16 is written as two bytes, with something not
    * unlike a multiply and add.
    */
    protected void writeU16( int uint16 ){

          writeU8( uint16        &  0xFF );
          writeU8( (uint16 >> 8) &  0xFF );      
        return;
    }
    
    protected void writeU8( int uint8 ){

        // Each byte is bit-reversed and coded in uniform context 256, where it never escapes.
        writeSymbol( 256, swapBits8(uint8));
        return;
    }    
    
    protected int swapBits8( int uint ){

        return 
            ((0x0001 & uint)<<7) |  ((0x0002 & uint)<<5) | 
            ((0x0004 & uint)<<3) |  ((0x0008 & uint)<<1) |
              ((0x0010 & uint)>>1) |  ((0x0020 & uint)>>3) |
            ((0x0040 & uint)>>5) | ((0x0080 & uint)>>7) ;
    }    
}
