/*
 * Orders PjBox cells lexicographically: first by x, then by y, then by z. It returns 0 only when
 * all three coordinates are equal. Both arguments are cast to PjBox, so any other type throws
 * ClassCastException.
 */
package dev.denoising.Box;

import jvx.util.PuCompare_If;

public class boxComparator implements PuCompare_If{

    
    @Override
    public int compare(Object p1, Object p2) {
        PjBox v1 = (PjBox)p1;
        PjBox v2 = (PjBox)p2;
        if(v1.m_x < v2.m_x) {
            return -1;
        }else if (v1.m_x > v2.m_x) {
            return 1;
        } else if (v1.m_y < v2.m_y) {
            return -1;
        }else if (v1.m_y > v2.m_y) {
            return 1;
        } else if (v1.m_z < v2.m_z) {
            return -1;
        }else if (v1.m_z > v2.m_z) {
            return 1; 
        }
        return 0;
    }

}
