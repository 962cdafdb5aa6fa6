package jvx.util;

import jv.vecmath.PdVector;

/**
* This is a sample implementation of the PuCompare_If interface 
* that can be used to compare two PdVectors lexicographically.
*/
public class PuComparePdVectorsLexi implements PuCompare_If  {

	public int compare (Object obj1, Object obj2) {
		int k, result = 0;
		PdVector comp1 = (PdVector)obj1;
		PdVector comp2 = (PdVector)obj2;
		int size1 = comp1.getSize();
		int size2 = comp2.getSize();
		// Only the common prefix is compared, so vectors equal on the shorter length compare as 0
		// whatever their sizes, e.g. (1,2) and (1,2,5).
		int size = size1;
		if(size2 < size)
			size = size2;

		for(k=0; k<size; k++) {
			if(comp1.m_data[k]<comp2.m_data[k])
				return -1;
			else if(comp1.m_data[k]>comp2.m_data[k])
				return 1;
		}
		return result;
	}
}
