/*
 * A grid cell at fixed integer coordinates that collects the vertices falling inside it. The
 * collected vertices are kept as two parallel index lists, so entry i of m_scanIndex and entry i
 * of m_vertIndex together name one vertex of one scan.
 */
package dev.denoising.Box;

import jv.vecmath.PiVector;

public class PjBox
{
    
    protected int m_x = 0;
    protected int m_y = 0;
    protected int m_z = 0;
    
    public PiVector m_scanIndex=null;
    public PiVector m_vertIndex=null;
    
    public PjBox(int x, int y, int z)
    {
        m_x=x;
        m_y=y;
        m_z=z;
        m_scanIndex= new PiVector();
        m_vertIndex= new PiVector();
    }
    public void setPosition(int x, int y, int z) {
        m_x=x;
        m_y=y;
        m_z=z;
    }
    
    /**
     * Grows both vectors by one and writes into the new last slot, which keeps the two lists the
     * same length. A vertex added twice is stored twice.
     */
    public void addVertex(int scanIndex, int vertexIndex) {
        int size=m_scanIndex.getSize();
        m_scanIndex.setSize(size+1);
        m_vertIndex.setSize(size+1);
        m_scanIndex.m_data[size]=scanIndex;
        m_vertIndex.m_data[size]=vertexIndex;
    
    }
    
    

}
