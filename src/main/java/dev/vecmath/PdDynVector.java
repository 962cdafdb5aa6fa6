/*
 * Stores a growable sequence of doubles in separately allocated pages, so growing keeps existing
 * entries in place and only rebuilds the outer array of page references. m_pages records where
 * each page starts and, as its last entry, the total capacity. Reads and writes map a logical
 * index to a page through these boundaries and then to an offset inside it. setSize and
 * appendEntry call assureBufferSize, which appends pages as needed and trims trailing pages only
 * when reduction is switched on; static helpers turn arrays of these vectors into PdVector arrays
 * or resize them.
 */
package dev.vecmath;

import jv.object.PsDebug;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;

/**
 * The class PdDynVector implements a dynamically resizable array of type double and size N.
 * The array of entries is separated by an array of pages, each containing values of one entry
 * block of the master data array. The size of small entry blocks are not increased. A new page
 * is simple added after the last entry block when the vector is expanded beyond the last block of data.
 * Only if size reduction is enabled and the new size lies more than 8 entries below the start
 * of the last page, trailing pages are dropped.
 */
public class PdDynVector 
{
	/**
	 * A first buffer has at least this many entries, even when a smaller size is requested.
	 */
	protected final static int FIRST_PAGE_SIZE=8;
	protected final static double PAGE_GROWTH_FACTOR=1.5;
	/**
	 * Also the margin below the last page's start that a shrunk size must clear before trailing
	 * pages are freed.
	 */
	protected final static int PAGE_GROWTH_MINIMUM=8;
	
	protected boolean m_reduceSize=false;
	protected int m_size;
	protected int m_numPages;
	/**
	 * Boundaries of the pages, with one more entry than there are pages; null while no buffer
	 * exists.
	 */
	protected PiVector m_pages;
	/**
	 * Page p holds the logical indices from boundary p up to, but not including, boundary p+1.
	 */
	protected double[][] m_data;
	
	public PdDynVector()
	{
		this(0, 0);
	}
	
	public PdDynVector(int initialSize)
	{
		this(initialSize, initialSize);
	}
	
	public PdDynVector(int initialSize, int initialBufferSize)
	{
		if (initialSize>initialBufferSize)
		{
			PsDebug.warning("Buffer size too small, set to initialSize");
			initialBufferSize=initialSize;
		}
		// With no buffer requested, m_data stays null until the size first grows.
		if (initialBufferSize>0)
			assureBufferSize(initialBufferSize);
		m_size=initialSize;
	}
	
	public PdDynVector(PdVector arr)
	{
		this(arr.getSize());
		int size=arr.getSize();
		for (int i=0; i< size; i++)
			setEntry(i, arr.m_data[i]);
	}
	
	/**
	 * Uses the found boundary when it equals ind, since that page begins there; otherwise ind
	 * falls in the previous page.
	 */
	private int getPageInd(int ind)
	{
		int i=m_pages.indexOfValueInOrdering(ind);
		return m_pages.m_data[i]==ind?i:i-1;
	}
	
	private int getIndex(int ind, int page)
	{
		return ind-m_pages.m_data[page];
	}
	
	protected void assureBufferSize(int size)
	{
		if (m_data==null)
		{
			if (size>0)
			{
				if (size<FIRST_PAGE_SIZE)
					size=FIRST_PAGE_SIZE;
				m_data=new double[1][size];
				m_pages=new PiVector(0, size);
				m_numPages=1;
			}
		}
		else if (size>m_pages.getLastEntry())
		{
			// add pages until the buffer holds size entries
			while (size>m_pages.getLastEntry())
			{
				int bufferSize=m_pages.getLastEntry();
				// Capacity grows by the larger of half its value and 8: 8 goes to 16, 16 to 24,
				// and 24 to 36.
				int newBufferSize=Math.max((int)(bufferSize*PAGE_GROWTH_FACTOR), bufferSize+PAGE_GROWTH_MINIMUM);
				int newPageSize=newBufferSize-bufferSize;
				m_numPages++;
				m_pages.setSize(m_numPages+1);
				double[][] newData=new double[m_numPages][];
				System.arraycopy(m_data, 0, newData, 0, m_numPages-1);
				m_data=newData;
				m_data[m_numPages-1]=new double[newPageSize];
				m_pages.m_data[m_numPages]=newBufferSize;
			}
		}
		else if (m_reduceSize && m_numPages>0 && size<m_pages.m_data[m_numPages-1]-PAGE_GROWTH_MINIMUM)
		{
			// Example: with boundaries 0,8,16,24,36 and size 10, 10 < 16, index 9 is in page 1, so
			// two pages are kept and capacity becomes 16.
			int p=size<=0?-1:getPageInd(size-1);
			m_numPages=p+1;
			m_pages.setSize(m_numPages+1);
			double[][] newData=new double[m_numPages][];
			System.arraycopy(m_data, 0, newData, 0, m_numPages);
			m_data=newData;
		}
	}
	
	public void setSize(int size)
	{
		assureBufferSize(size);
		m_size=size;
	}
	
	public int getSize()
	{
		return m_size;
	}
	
	public boolean reduceSize()
	{
		return m_reduceSize;
	}
	
	public void setReduceSize(boolean reduceSize)
	{
		m_reduceSize=reduceSize;
	}
	
	public double getEntry(int ind)
	{
		// Out-of-range reads log a warning and yield 0 instead of throwing.
		if (ind<0 || ind>=m_size)
		{
			PsDebug.warning("Index out of range");
			return 0;
		}
		int p=getPageInd(ind);
		int i=getIndex(ind, p);
		return m_data[p][i];
	}
	
	public void setEntry(int ind, double entry)
	{
		// The bound is the capacity, not m_size, which lets the PdVector constructor and
		// appendEntry write right after growing.
		if (ind<0 || ind>=m_pages.getLastEntry())
		{
			PsDebug.warning("Index out of range");
			return;
		}
		int p=getPageInd(ind);
		int i=getIndex(ind, p);
		m_data[p][i]=entry;
	}
	
	public void appendEntry(double entry)
	{
		// Grows before writing so the new index passes setEntry's capacity check.
		setSize(m_size+1);
		setEntry(m_size-1, entry);
	}
	
	public PdVector toPdVector()
	{
		return toPdVector(new PdVector());
	}

	public PdVector toPdVector(PdVector pdVector)
	{
		pdVector.setSize(m_size);
		int p=0;
		int locInd=0;
		for (int i=0; i<m_size; i++)
		{
			// Advances to the next page when the running index reaches its start boundary,
			// avoiding a boundary search per entry.
			if (i==m_pages.m_data[p+1])
			{
				p++;
				locInd=0;
			}
			pdVector.m_data[i]=m_data[p][locInd];
			locInd++;
		}
		return pdVector;
	}
	
	public static PdVector[] toPdVector(PdDynVector[] in)
	{
		int num=in.length;
		PdVector[] out=new PdVector[num];
		for (int i=0; i<num; i++)
			out[i]=in[i].toPdVector();
		return out;
	}
	
	public static PdDynVector[] realloc(PdDynVector[] data, int arraySize, int vectorSize)
	{
		// An array of the right length is reused: null slots get new vectors, and others are
		// resized to vectorSize.
		if (data!=null && data.length==arraySize)
		{
			for (int j=0; j<data.length; j++)
			{
				if (data[j]==null)
					data[j]=new PdDynVector(vectorSize);
				else if (data[j].m_data==null || data[j].m_size!=vectorSize)
					data[j].setSize(vectorSize);
			}
			return data;
		}
		
		PdDynVector[] newData=new PdDynVector[arraySize];
		
		int commonSize;
		if (data==null)
			commonSize=0;
		else 
		{
			commonSize=Math.min(data.length,  arraySize);
			// Copies references, not vectors, so the caller's vectors reappear in the result.
			System.arraycopy(data, 0, newData, 0, commonSize);
		}

		int i;
		for (i=0; i<commonSize; i++)
		{
			if (newData[i]==null)
				newData[i]=new PdDynVector(vectorSize);
			else if (newData[i].m_data==null || newData[i].m_size!=vectorSize)
				newData[i].setSize(vectorSize);
		}
		
		for (i=commonSize; i<arraySize; i++)
				newData[i]=new PdDynVector(vectorSize);
		
		return newData;
	}
	
	public static PdDynVector[] realloc(PdDynVector[] data, int arraySize)
	{
		// Existing vectors are not resized here; only missing slots get empty vectors.
		if (data!=null && data.length==arraySize)
		{
			for (int j=0; j<data.length; j++)
			{
				if (data[j]==null)
					data[j]=new PdDynVector(0);
			}
			return data;
		}
		
		PdDynVector[] newData=new PdDynVector[arraySize];
		
		int commonSize;
		if (data==null)
			commonSize=0;
		else 
		{
			commonSize=Math.min(data.length,  arraySize);
			System.arraycopy(data, 0, newData, 0, commonSize);
		}

		int i;
		for (i=0; i<commonSize; i++)
		{
			if (newData[i]==null)
				newData[i]=new PdDynVector(0);
		}
		
		for (i=commonSize; i<arraySize; i++)
				newData[i]=new PdDynVector(0);
		
		return newData;
	}
	
	@Override
	public String toString()
	{
		return toShortString();
	}
	
	public String toShortString()
	{
	    StringBuffer sb=new StringBuffer();
		sb.append('(');
		for (int i=0; i<m_size; i++)
		{ 
		    sb.append(getEntry(i));
			if (i<m_size-1)
			    sb.append(", ");
		}
		sb.append(')');
		return sb.toString();
	}

	public int indexOf(double element)
	{
		int idx=0;
		for (int page=0; page<m_numPages; page++)
		{
			int i=0;
			while (idx<m_size && i<m_data[page].length)
			{
				// Uses ==, so NaN is never found and -0.0 matches 0.0.
				if (m_data[page][i]==element)
					return idx;
				idx++;
				i++;
			}
		}
		return -1;
	}
}
