/*
 * Orders PjBox cells by x, then by y, then by z, and returns -1, 0 or 1. For example, (1,9,9)
 * comes before (2,0,0), and only equal x, y and z give 0.
 */
package zalveRel.Box;

import jvx.util.PuCompare_If;

public class boxComparator implements PuCompare_If
{
	@Override
	public int compare(Object object1, Object object2) {
		PjBox v1 = (PjBox) object1;
		PjBox v2 = (PjBox) object2;

		if(v1.m_x < v2.m_x)	
			return -1;
		else if(v1.m_x > v2.m_x)	
			return 1;
		else	{
			if(v1.m_y < v2.m_y)
				return -1;
			else if(v1.m_y > v2.m_y)
				return 1;
			else	{
				if(v1.m_z < v2.m_z)
					return -1;
				else if(v1.m_z > v2.m_z)
					return 1;
				else
					return 0;
			}
		} 
	}
}
