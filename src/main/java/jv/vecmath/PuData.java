package jv.vecmath;

import java.io.Serializable;
import java.lang.reflect.Array;

/**
 * PuData contains utility methods for data arrays.
 * 
 */
public class PuData implements Serializable
{ 	

    /** Converts a double array into a String.
	* @param Data the double data containing double array.
	* @return the string containing all values separated by blanks.
	*/
    static public String toString( double[] Data)
	{	if(Data==null || Data.length==0) return null;
		// Values are separated by single blanks, e.g. {1.0, 2.5} gives "1.0 2.5". A null or empty
		// array gives null, not an empty string.
		StringBuffer strBuf= new StringBuffer(String.valueOf(Data[0]));
		for(int i=1; i<Data.length; i++)
			strBuf.append(new StringBuffer(" ").append(Data[i]).toString());
		return strBuf.toString();
	}

	/** Converts a float array into a String.
	* @param Data the float data containing float array.
	* @return the string containing all values separated by blanks.
	*/
    static public String toString( float[] Data)
	{	if(Data==null || Data.length==0) return null;
		// Same format as the double version. Null or empty gives null.
		StringBuffer strBuf= new StringBuffer(String.valueOf(Data[0]));
		for(int i=1; i<Data.length; i++)
			strBuf.append(new StringBuffer(" ").append(Data[i]).toString());
		return strBuf.toString();
	}

	/** Converts a int array into a String.
	* @param Data the int data containing int array.
	* @return the string containing all values separated by blanks.
	*/
    static public String toString( int[] Data)
	{	if(Data==null || Data.length==0) return null;
		// Same format as the double version. Null or empty gives null.
		StringBuffer strBuf= new StringBuffer(String.valueOf(Data[0]));
		for(int i=1; i<Data.length; i++)
			strBuf.append(new StringBuffer(" ").append(Data[i]).toString());
		return strBuf.toString();
	}

/**
 * Duplicate the array.
 * @param data array to copy.
 * @param size the new size of the array.
 */
static public double[] copy( double[] data, int size)
{	double[] newData= new double[size];
	// Reads data[i] for every i < size, so data must hold at least size entries. A new array is
	// always returned and there is no zero padding.
	for (int i=0; i<size; i++) 
		newData[i]= data[i];
	return newData;
}

/**
 * Duplicate the array.
 * @param data array to copy.
 * @param size the new size of the array.
 */
static public float[] copy( float[] data, int size)
{	float[] newData= new float[size];
	for (int i=0; i<size; i++) 
		newData[i]= data[i];
	return newData;
}

/**
 * Duplicate the array.
 * @param data array to copy.
 * @param size the new size of the array.
 */
static public int[] copy( int[] data, int size)
{	int[] newData= new int[size];
	for (int i=0; i<size; i++) 
		newData[i]= data[i];
	return newData;
}

/**
 * Method copy does copy data from a double array to a double array.
 * @param arrDest destination array.
 * @param arrSrc source array to copy.
 * @return double[] the destination array with copy of data.
 */
static public double[] copy( double[] arrDest, double[] arrSrc)
{	if(arrSrc==null) 
		return arrDest;
	// A null source returns arrDest unchanged, which may itself be null.
	int size= arrSrc.length;
	// && binds tighter than ||. So a new array is made only when arrDest is null, or empty while
	// the source is not. A non-empty arrDest is never reallocated.
	if(arrDest==null || arrDest.length==0 && size>0) 
		arrDest= new double[size];
	int len= Math.min(arrDest.length, size);
	// Destination length 5 and source length 3 copy 3 values and zero the last 2. Destination
	// length 2 and source length 3 copy only 2 values.
	System.arraycopy(arrSrc,0,arrDest,0,len);
	for (int i=len; i<arrDest.length ; i++) arrDest[i]= 0;
	return arrDest;
}

/**
 * Method copy does copy data from a float array to a float array.
 * @param arrDest destination array.
 * @param arrSrc source array to copy.
 * @return float[] the destination array with copy of data.
 */
static public float[] copy( float[] arrDest, float[] arrSrc)
{	if(arrSrc==null) 
		return arrDest;
	// Same rules as the double version: the destination keeps its length and any excess is zeroed.
	int size= arrSrc.length;
	if(arrDest==null || arrDest.length==0 && size>0) 
		arrDest= new float[size];
	int len= Math.min(arrDest.length, size);
	System.arraycopy(arrSrc,0,arrDest,0,len);
	for (int i=len; i<arrDest.length ; i++) arrDest[i]= 0;
	return arrDest;
}

/**
 * Method copy does copy data from a int array to a int array.
 * @param arrDest destination array.
 * @param arrSrc source array to copy.
 * @return int[] the destination array with copy of data.
 */
static public int[] copy( int[] arrDest, int[] arrSrc)
{	if(arrSrc==null) return arrDest;
	// Same rules as the double version.
	int size= arrSrc.length;
	if(arrDest==null || arrDest.length==0 && size>0) arrDest= new int[size];
	int len= Math.min(arrDest.length, size);
	System.arraycopy(arrSrc,0,arrDest,0,len);
	for (int i=len; i<arrDest.length ; i++) arrDest[i]= 0;
	return arrDest;
}

/**
 * Method copy does copy data from a boolean array to a boolean array.
 * @param arrDest destination array.
 * @param arrSrc source array to copy.
 * @return boolean[] the destination array with copy of data.
 */
static public boolean[] copy( boolean[] arrDest, boolean[] arrSrc)
{	if(arrSrc==null) return arrDest;
	// Same rules as the double version, with the excess set to false.
	int size= arrSrc.length;
	if(arrDest==null || arrDest.length==0 && size>0) arrDest= new boolean[size];
	int len= Math.min(arrDest.length, size);
	System.arraycopy(arrSrc,0,arrDest,0,len);
	for (int i=len; i<arrDest.length ; i++) arrDest[i]= false;
	return arrDest;
}

/**
 * Function does reallocate an array of arbitrary classes and copies
 * the old array entries that fit into the new size.
 * @param cl class of array elements.
 * @param data array to extend.
 * @param size new size for array.
 * @return Object[] resized array.
 */
static public Object[] realloc( Class cl, Object[] data, int size)
{	if(data==null) return (Object[])Array.newInstance(cl,size);
	// An equal length returns the same object, not a copy.
	if (data.length==size) return data;
	Object[] newData= (Object[])Array.newInstance(cl,size);
	int commonSize=Math.min(data.length, size);
	// References are copied, so old and new arrays share their elements.
	for(int i=0; i<commonSize; i++) newData[i]= data[i];
	return newData;
}

/**
 * Function does reallocate a double array and copies
 * the old array entries that fit into the new size.
 * @param data array to extend.
 * @param size new size for array.
 * @return double[] resized array.
 */
static public double[] realloc( double[] data, int size)
{	if(data==null) return new double[size];
	// An equal length returns data itself, so callers must not assume a fresh array. Entries past
	// the old length start at 0.
	if (data.length==size) return data;
	double[] newData= new double[size];
	int commonSize=Math.min(data.length, size);
	for(int i=0; i<commonSize; i++) 
		newData[i]= data[i];
	return newData;
}

/**
 * Function does reallocate a float array and copies
 * the old array entries that fit into the new size.
 * @param data array to extend.
 * @param size new size for array.
 * @return float[] resized array.
 */
static public float[] realloc( float[] data, int size)
{	if(data==null) return new float[size];
	if (data.length==size) return data;
	float[] newData= new float[size];
	int commonSize=Math.min(data.length, size);
	for(int i=0; i<commonSize; i++) 
		newData[i]= data[i];
	return newData;
}

/**
 * Function does reallocate an int array and copies
 * the old array entries that fit into the new size.
 * @param data array to extend.
 * @param size new size for array.
 * @return int[] resized array.
 */
static public int[] realloc( int[] data, int size)
{	int[] newData= new int[size];
	if(data==null) return new int[size];
	if (data.length==size) return data;
	int commonSize=Math.min(data.length, size);
	for(int i=0; i<commonSize; i++) 
		newData[i]= data[i];
	return newData;
}

/**
 * Function does reallocate a boolean array and copies
 * the old array entries that fit into the new size.
 * @param data array to extend.
 * @param size new size for array.
 * @return boolean[] resized array.
 */
static public boolean[] realloc( boolean[] data, int size)
{	if(data==null) return new boolean[size];
	if (data.length==size) return data;
	boolean[] newData= new boolean[size];
	int commonSize=Math.min(data.length, size);
	for(int i=0; i<commonSize; i++) newData[i]= data[i];
	return newData;
}

/**
 * Function does reallocate a String array and copies
 * the old array entries that fit into the new size.
 * @param data array to extend.
 * @param size new size for array.
 * @return String[] resized array.
 */
static public String[] realloc( String[] data, int size)
{	if(data==null) return new String[size];
	if (data.length==size) return data;
	String[] newData= new String[size];
	int commonSize=Math.min(data.length, size);
	for(int i=0; i<commonSize; i++) newData[i]= data[i];
	return newData;
}

/**
 * Function does reallocate a double array with new size. The entries in the 
 * increased region of the array entries are initialized to the given value.
 * @param data array to extend.
 * @param size new size for array.
 * @param initial. all new elements are set to the given initial value.
 * @return double[] resized array.
 */
static public double[] realloc( double[] data, int size, double initial)
{	int commonSize;
	// commonSize must be taken before realloc, because afterwards data.length equals size. For
	// example, length 3, size 5 and initial 7 set entries 3 and 4 to 7. When shrinking the loop
	// does not run.
	if(data==null)
		commonSize=0;
	else
		commonSize= Math.min(data.length, size);
	data= realloc(data, size);
	for(int i=commonSize; i<size; i++) 
		data[i]= initial;
	return data;
}

/**
 * Function does reallocate a float array with new size. The entries in the 
 * increased region of the array entries are initialized to the given value.
 * @param data array to extend.
 * @param size new size for array.
 * @param initial. all new elements are set to the given initial value.
 * @return float[] resized array.
 */
static public float[] realloc( float[] data, int size, float initial)
{	int commonSize;
	// Same order as the double version: measure first, then resize and fill.
	if(data==null)
		commonSize=0;
	else
		commonSize= Math.min(data.length, size);
	data= realloc(data, size);
	for(int i=commonSize; i<size; i++) 
		data[i]= initial;
	return data;
}

/**
 * Function does reallocate an int array with new size. The entries in the 
 * increased region of the array entries are initialized to the given value.
 * @param data array to extend.
 * @param size new size for array.
 * @param initial. all new elements are set to the given initial value.
 * @return int[] resized array.
 */
static public int[] realloc( int[] data, int size, int initial)
{	int commonSize;
	// Same order as the double version.
	if(data==null)
		commonSize=0;
	else
		commonSize= Math.min(data.length, size);
	data= realloc(data, size);
	for(int i=commonSize; i<size; i++) data[i]= initial;
	return data;
}

/**
 * Function does reallocate a boolean array with new size. The entries in the 
 * increased region of the array entries are initialized to the given value.
 * @param data array to extend.
 * @param size new size for array.
 * @param initial. all new elements are set to the given initial value.
 * @return boolean[] resized array.
 */
static public boolean[] realloc( boolean[] data, int size, boolean initial)
{	int commonSize;
	// Same order as the double version.
	if(data==null)
		commonSize=0;
	else
		commonSize= Math.min(data.length, size);
	data= realloc(data, size);
	for(int i=commonSize; i<size; i++) data[i]= initial;
	return data;
}

/**
 * Function does reallocate a String array with new size. The entries in the 
 * increased region of the array entries are initialized to the given value.
 * @param data array to extend.
 * @param size new size for array.
 * @param initial. all new elements are set to the given initial value.
 * @return String[] resized array.
 */
static public String[] realloc( String[] data, int size, String initial)
{	int commonSize;
	// Same order as the double version.
	if(data==null)
		commonSize=0;
	else
		commonSize= Math.min(data.length, size);
	data= realloc(data, size);
	for(int i=commonSize; i<size; i++) 
		data[i]= initial;
	return data;
}

/** This methods overwrites the array such that the data is inverted.
* @param data array to invert.
*/
static public void invert( Object[] data)
{	if(data==null || data.length<2) return;
	// Half the length, rounded down; an odd-length array keeps its middle element. For length 5
	// this swaps 0 with 4 and 1 with 3.
	int nop=data.length>>1;
	for(int k=0; k<nop; k++)
	{	Object tmp= data[k];
		data[k]= data[data.length-1-k];
		data[data.length-1-k]= tmp;
	}
}
}// end of class
