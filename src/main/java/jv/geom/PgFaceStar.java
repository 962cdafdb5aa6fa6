/*
 * Extends an integer vector of vertex indices (three or four when built by the index constructors)
 * with two parallel integer lists, element indices and local neighbour indices, whose used length
 * is the valence. addElement appends one pair by raising the valence through setValence, which
 * grows both lists via setMaxValence, while lowering the valence only shortens the used part. copy
 * and clone carry both lists along with the indices, and toString prints the used pairs after the
 * indices.
 */
package jv.geom;

import jv.object.PsConfig;
import jv.vecmath.PiVector;

public final class PgFaceStar extends PiVector {
	
    
    /**
     * Number of used pairs in the two lists; it can be below their allocated size, e.g. 0 against
     * 2 right after an index constructor.
     */
    protected int m_valence = 0;
    
    protected PiVector m_elementInd;
    
    protected PiVector m_neighbourLocInd;
    
    
    public PgFaceStar() {
	}

    /**
     * The index constructors allocate both lists with room for two pairs but leave the valence at
     * 0; the no-argument constructor leaves the lists null until a valence is first set.
     */
    public PgFaceStar(int v0, int v1, int v2) {
	    this(); 		
		setSize(3);
        set(v0, v1, v2);
        setMaxValence(2);
	}

    public PgFaceStar(int v0, int v1, int v2, int v3) {
        this(); 		
		setSize(4);
        set(v0, v1, v2, v3);
        setMaxValence(2);        
	}

    /**
     * Sizes itself to the source before copying its entries; a plain PiVector source copies only
     * the indices and leaves the lists and valence as they were.
     */
    public void copy(PiVector object) {
        if (object == null) {
            return;
        }
        setSize(object.getSize());
        super.copy(object);
        if (!(object instanceof PgFaceStar)) {
            return;
        }
        PgFaceStar face = (PgFaceStar) object;

        setValence(face.getValence());
        // A star without lists yet gets them created here at the copied valence, so the list
        // copies below have a target.
        if (m_elementInd == null || m_neighbourLocInd == null) {
            setMaxValence(m_valence);
        }
        m_elementInd.copy(face.m_elementInd);
        m_neighbourLocInd.copy(face.m_neighbourLocInd);
    }
    
    /**
     * Replaces the list references taken over by super.clone with clones of their own, so changing
     * the copy's lists does not touch the original's.
     */
    public Object clone() {
        PgFaceStar clone = (PgFaceStar) super.clone();
        if (clone == null) {
            return null;
        }
        if (m_elementInd != null) {
            clone.m_elementInd = (PiVector) m_elementInd.clone();
        }
        if (m_neighbourLocInd != null) {
            clone.m_neighbourLocInd = (PiVector) m_neighbourLocInd.clone();
        }
        return clone;
    }
	
	public String toString() {
        StringBuffer strBuf = new StringBuffer(super.toString());
        strBuf.append("\t ******* PgEdgeStar ***********\n");
        strBuf.append("\t " +PsConfig.getMessage(33001) +" = "
                  +m_valence +"\n");
        
        if (m_valence > 0) {
            strBuf.append("\t "+PsConfig.getMessage(33002) +" = ["+m_elementInd.m_data[0]);
            for (int i = 1; i < m_valence; i++) {
                strBuf.append(", "+m_elementInd.m_data[i]);
            }
            strBuf.append("]\n");
            strBuf.append("\t "+PsConfig.getMessage(33003) +" = ["+m_neighbourLocInd.m_data[0]);
            for (int i = 1; i < m_valence; i++) {
                strBuf.append(", "+m_neighbourLocInd.m_data[i]);
            }
            strBuf.append("]\n");
		}
		return strBuf.toString();		        
    }

    public int getValence() {
        return m_valence;
    }


    public void setValence(int val) {
        if (m_valence == val) {
            return;
        }
        // Only growth resizes the lists, so lowering the valence keeps their size and just
        // shortens the used part.
        if (val > m_valence) {
            setMaxValence(val);
        }
        m_valence = val;
    }

    /**
     * Sets both lists to exactly val entries, creating any that are missing; a val below the
     * current valence also cuts the valence down to it.
     */
    protected void setMaxValence(int val) {
        if (val < m_valence) {
            m_valence = val;
        }
        if (m_elementInd == null) {
            m_elementInd = new PiVector(val);
        } else {
            m_elementInd.setSize(val);
        }
        if (m_neighbourLocInd == null) {
            m_neighbourLocInd = new PiVector(val);
        } else {
            m_neighbourLocInd.setSize(val);
        }
    }

    /**
     * Raises the valence first so both lists have a slot at the new last position, then stores the
     * pair there; e.g. at valence 2 the pair lands at index 2 and the valence becomes 3.
     */
    public void addElement(int elemInd, int locNeighInd) {
        setValence(m_valence + 1);
        m_elementInd.m_data[m_valence - 1] = elemInd;
        m_neighbourLocInd.m_data[m_valence - 1] = locNeighInd;
    }
    

    public int getVertexInd(int ind) {
    	return getEntry(ind);
    }
	
	

    public PiVector getElementInd() {
        return m_elementInd;
    }

    public int getElementInd(int ind) {
    	return m_elementInd.m_data[ind];
    }


    public void setElementInd(int ind, int elemInd) {
        m_elementInd.m_data[ind] = elemInd;
    }


    public PiVector getNeighbourLocInd() {
        return m_neighbourLocInd;
    }

    public int getNeighbourLocInd(int ind) {
    	return m_neighbourLocInd.m_data[ind];
    }


    public void setNeighbourLocInd(int ind, int locNeighInd) {
        m_neighbourLocInd.m_data[ind] = locNeighInd;
    }
}
