package jvx.loader;

/************************************************************************
 * This class defines a local cache of data that is kept in order to    *
 * adaptively process different incoming data.                          *
 ************************************************************************/
class contextManager  {
    /********************************************************************
     * Class Attributes                                                 *
     ********************************************************************/
    /** The symbol histograms and cumulative histograms of the contexts handled by this object. */
	private int[][] m_symbolCount = new int[1024][];
	/**
	 * m_cumulativeCount[c][i] holds the sum of m_symbolCount[c][j] for all j >= i, so index 0 is
	 * the context total. Symbol 0 is the escape symbol.
	 */
	private int[][] m_cumulativeCount = new int[1024][];
    
    /********************************************************************
     * Constant Declarations                                            *
     ********************************************************************/
    /** The total number of contexts to consider. */
    public static final int   m_staticFull = 1024;

    /** MAXIMUM_SYMBOL_IN_HISTOGRAM is the largest symbol value in the global histogram. */
    public static final int   m_maximumSymbolInHistogram = 0xffff;  

    /** Growth step of the histogram arrays. */
    public static final int   m_arraySizeIncr = 32;   
    
    /** Total frequency at which the histogram of a context is halved. */
    public static final int   m_elephant = 0x1fff;
    
    /********************************************************************
     * Methods                                                          *
     ********************************************************************/
    public contextManager() {
    }
    
    /*==================================================================*
     |  toolMethods                                                     |
     *==================================================================*/
    
    /********************************************************************
     * This method adds a symbol to the context map for the current     *
     * context.                                                         *
     ********************************************************************/
    public void  addSymbol (int i_context, int i_symbol)
    {
        // Context 0 and contexts from m_staticFull up keep no histogram; the getters treat them as
        // uniform models where every symbol has frequency 1.
        if (i_context >= m_staticFull || i_context == 0)
            return;
        
        // Symbols from 0xffff up are not counted, which bounds array growth.
        if (i_symbol >= m_maximumSymbolInHistogram)
            return;
        
        // Get a reference to the histogram and the cumulative histogram.
        int [] l_cumulativeCount = m_cumulativeCount [i_context];
        int [] l_symbolCount     = m_symbolCount [i_context];
        
        // See if the array is not long enough or even exists.
        if ((l_cumulativeCount == null) || (l_cumulativeCount.length <= i_symbol)) {

            // Create new arrays that are bigger, and fill the previous contents in there.
            l_symbolCount     = new int [i_symbol+m_arraySizeIncr];
            // New arrays hold i_symbol+32 entries, e.g. symbol 40 gives 72. Entries past the old
            // length stay 0, which keeps the suffix sums valid.
            l_cumulativeCount = new int [i_symbol+m_arraySizeIncr];
                
            // See if we need to create the arrays first.
            if (m_cumulativeCount [i_context] == null) {
                m_cumulativeCount [i_context] = l_cumulativeCount;
                // A fresh context starts with only the escape symbol counted once, matching what
                // the getters report for a context never added to.
                m_cumulativeCount [i_context] [0] = 1;
                m_symbolCount [i_context] = l_symbolCount;
                m_symbolCount [i_context] [0] = 1;
                for (int i=1; i < m_symbolCount [i_context].length; i++) {
                    m_symbolCount [i_context][i]     = 0;
                    m_cumulativeCount [i_context][i] = 0;
                }
              
            } else {
                // Copy the contents from the old arrays into the new arrays.
                for (int i=0; i<m_symbolCount [i_context].length; i++) {
                    l_symbolCount [i] = m_symbolCount [i_context] [i];
                    l_cumulativeCount [i] = m_cumulativeCount [i_context] [i];
                }
            }            
            m_cumulativeCount [i_context] = l_cumulativeCount;
            m_symbolCount [i_context]     = l_symbolCount;

        }
        
        // Once the total reaches m_elephant all counts are halved and the suffix sums rebuilt from
        // the top down, so a context total never exceeds 0x1fff.
        if (l_cumulativeCount [0] >= m_elephant) {
            
            int l_len = l_cumulativeCount.length;
            int tempAccum = 0;
            for (int i=(l_len-1); i >= 0; i--) {
                l_symbolCount[i] >>= 1;
                tempAccum += l_symbolCount[i];
                
                l_cumulativeCount[i] = tempAccum;                
            }
                
    		// Halving can drop the escape count to 0; adding 1 keeps it codable. Only index 0 of
    		// the sums includes symbol 0, so only that entry grows.
    		l_symbolCount[0]++;
    		l_cumulativeCount[0]++;            
        }

        l_symbolCount[i_symbol]++;
        // Adding symbol s raises every suffix sum from index 0 through s.
        for (int l_cumCount = 0; l_cumCount <= i_symbol; l_cumCount++) {
            l_cumulativeCount[l_cumCount]++;
        }
        
        return;  
    
    }
    
    /********************************************************************
     * This method returns the frequency that a symbol occurs in the    *
     * current context.                                                 *
     ********************************************************************/
    public int   getSymbolFrequency (int i_context, int i_symbol){
        
        int rValue = 1;
        if (i_context >= m_staticFull || i_context == 0)
            return rValue;

        rValue = 0;
        
        // See if there is a context defined for this context.
        if (m_symbolCount [i_context] != null) {    
            if (i_symbol < m_symbolCount [i_context].length)
                rValue = m_symbolCount [i_context] [i_symbol];
        } else {
            // An unseen context reports only the escape symbol, as a fresh histogram would.
            if (i_symbol == 0)
                rValue = 1;
        }
    
        return rValue;
    }
    
    /********************************************************************
     * This method returns the cumulative frequency of the symbols      *
     * preceding a symbol in the current context.                       *
     ********************************************************************/
    public int   getCumulativeSymbolFrequency (int i_context, int i_symbol){
        
        // In uniform contexts symbols start at 1 with frequency 1, so the frequency below symbol s
        // is s-1.
        int rValue = i_symbol-1;  // This is bad, but what to pass back?? 
        if (i_context >= m_staticFull || i_context == 0)
            return rValue;

        rValue = 0;
        
        // See if there is a context defined for this context.
        if (m_cumulativeCount [i_context] != null) {    
            // Total minus the suffix sum at s is the frequency of all symbols below s; beyond the
            // array that is the whole total.
            if (i_symbol < m_cumulativeCount [i_context].length)
                rValue = m_cumulativeCount [i_context] [0] - m_cumulativeCount [i_context] [i_symbol];
            else
                rValue = m_cumulativeCount[i_context] [0];
        }
    
        return rValue;
    }

    /********************************************************************
     * This method returns the total number of symbols in the current   *
     * context.                                                         *
     ********************************************************************/
    public int   getTotalSymbolFrequency(int i_context){
        
        if (i_context >= m_staticFull || i_context == 0) {
            // Context 0 totals 256; contexts from m_staticFull up total their offset above it,
            // e.g. 1280 gives 256.
            if (i_context == 0)
                return 256;
            else
                return  i_context-m_staticFull;  //This a bad, but what to pass back?
        } else { /* non-real cases */
        
            int rValue = 1;
    
            if (m_cumulativeCount [i_context] != null) 
                rValue = m_cumulativeCount[i_context] [0];
            
            return rValue;
        }
    }

    /********************************************************************
     * This symbol finds a symbol from the frequency passed in          *
     ********************************************************************/
    public int   getSymbolFromFrequency (int i_context, int i_symbolFrequency) {
        
        int rValue = 0;  // This is bad, but what to pass back?? 
        if (i_context >= m_staticFull || i_context == 0) {
            // Inverse of the uniform cumulative frequency s-1.
            rValue = i_symbolFrequency + 1;
            return rValue;
        }

        rValue = 0;
        
        // See if there is a context defined for this context.
        if (m_cumulativeCount [i_context] != null) {    
            // The result stays 0, the escape symbol, when the frequency is 0, exceeds the total,
            // or the context is unseen; otherwise it is the largest symbol whose lower cumulative
            // frequency is at most the given one.
            if (i_symbolFrequency != 0) {
                // Check for too-big of a symbol frequency.
                if (m_cumulativeCount[i_context][0] < i_symbolFrequency) return rValue;
                                
                int i = 0;
                while (i < m_cumulativeCount [i_context].length) {
                    if (getCumulativeSymbolFrequency (i_context, i) > i_symbolFrequency)
                        break;
                    else
                        rValue = i;
                    i++;
                }
            }
        }
    
        return rValue;
    }
    
  
}
