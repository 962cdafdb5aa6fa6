package jvx.util;

/**
* This is a sample implementation of the PuCompare_If interface 
* that can be used to compare two String objects.
*/
public class PuCompareStringsLexi implements PuCompare_If  {

	public int compare (Object obj1, Object obj2) {
		String comp1 = (String)obj1;
		String comp2 = (String)obj2;
		// Order is that of String.compareTo, by UTF-16 char values, so "Z" sorts before "a".
		return comp1.compareTo(comp2);
	}
}
