package sysaRix.util;

import dev.vecmath.PiDynVector;

import jv.vecmath.PiVector;
import jv.vecmath.PuMath;

/**
 * A special implementation of a set which is initialized after 
 * all elements have been added without ordering of elements.
 */
public class PgSet{
	/**
	 * Set data.
	 */
	protected PiDynVector m_data= new PiDynVector();

	/**
	 * Add element to set.
	 * @param element
	 */
	public void add( int element){
		m_data.appendEntry( element);
	}
	/**
	 * Returns the elements of the set sorted and without duplicates.
	 * Because of sorting of elements involved this can be an expensive operation.
	 * @return vector of distinct elements.
	 */
	public PiVector toPiVector() {
		// A null result from the dynamic vector is passed on as null.
		PiVector piv= m_data.toPiVector( new PiVector());
		if( piv==null) return null;
		
		int size= piv.getSize();
		// The empty case returns early because the code below always reads indx[0].
		if( size==0) return new PiVector( 0);
		
		int[] indx= new int[ size];
		
		// sort
		PuMath.heapsort( size, piv.m_data, indx);

		// count independent
		int cnt=1;
		// Equal values are adjacent in sorted order, so cnt counts the distinct values; for
		// example, 3,1,3 gives 2.
		for( int i=0; i<size-1; i++) if( piv.m_data[indx[i]]!=piv.m_data[indx[i+1]]) ++cnt;
	
		PiVector out= new PiVector( cnt);
		
		// The smallest value is always kept, and each later change of value appends one entry.
		out.m_data[0]= piv.m_data[indx[0]];;
		cnt=1;
		for( int i=0; i<size-1; i++) if( piv.m_data[indx[i]]!=piv.m_data[indx[i+1]]) out.m_data[cnt++]= piv.m_data[indx[i+1]];
		
		return out;
	}
}
