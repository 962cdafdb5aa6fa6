package cyreRia;

import java.util.Enumeration;
import java.util.Vector;

import jv.function.PuFunction;
import jv.geom.PgElementSet;
import jv.object.PsDebug;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;

import jvx.numeric.PnFunction;
import jvx.numeric.PnRootFinder;

/**
 * The Class PnMarchingCubes is used to extract an isosurface of a scalar function
 * defined on a regular 3-dimensional grid. Each grid cell is decomposed into six
 * tetrahedra sharing a common cell diagonal. Edges of a tetrahedron which connect a
 * vertex with non-negative value to a vertex with negative value are intersected with
 * the isosurface, either by (weighted) linear interpolation or, if the root finder is
 * enabled, by using PnRootFinder on a PuFunction.
 *
 * The data can be made available to the algorithm in two ways:
 * 1) A PdVector is supplied via setData, holding one value per grid point,
 *     ordered with x varying fastest, then y, then z.
 * 2) A PnFunction is supplied via setFunction. It is evaluated at the points
 *     origin + x*baseX + y*baseY + z*baseZ for integer grid indices x, y, z.
 *     Optionally the values can be buffered so that each grid point is evaluated
 *     only once; this uses an XxY slab, an X row and two further values of working space.
 *
 * The grid is traversed with x varying fastest, then y, and then z.
 */

public class PnMarchingCubes {
	// -------------------------------------------------------------------------

	// grid parameters
	protected int m_dimX, m_dimY, m_dimZ;
	protected PdVector m_origin, m_baseX, m_baseY, m_baseZ;

	// data given either as array or function
	// non-trivial values only if data array set
	protected PdVector m_data;
	// non-trivial values only if function set
	protected PnFunction m_function;
	protected boolean m_weighted;
	protected boolean m_bufferData;
	protected boolean m_orientate;

	// created vertices and faces
	protected Vector m_vertexArray;
    protected Vector m_elementArray;

    protected double[][] m_dataBuffer1;
    protected double[] m_dataBuffer2;
    protected double m_dataBuffer3;
    protected double m_newValue;

    protected int m_dataBufferX, m_dataBufferY, m_dataBufferZ;

	// temporary variables to avoid inflation of garbage collection
	protected double[] m_value;
	protected PdVector[] m_coords;
	protected PdVector m_tmp, m_tmp2, m_tmp3; // 3 temps

	/**
	 * Instantiates a new marching cubes.
	 */
	public PnMarchingCubes() {
		m_dimX = m_dimY = m_dimZ = 0;
		m_data = null;
		m_dataBuffer1 = null;
		m_dataBuffer2 = null;
		m_bufferData  = false;
		m_weighted = true;
		m_orientate = true;
	}

	/**
	 * Sets the vector grid as an axis-aligned box between two corners.
	 *
	 * @param a first corner of the box
	 * @param b opposite corner of the box
	 * @param dx number of grid points in x-direction
	 * @param dy number of grid points in y-direction
	 * @param dz number of grid points in z-direction
	 */
	public  void setVectorGrid( PdVector a, PdVector b, int dx, int dy, int dz) {
		// Each count must be at least 2, because the corners become the first and last grid
		// points. For example, a.x=0, b.x=1 and dx=5 give a step of 0.25 in x.
		PdVector bx = new PdVector(3);
		bx.set((b.m_data[0]-a.m_data[0])/(dx-1),0, 0);
		PdVector by = new PdVector(3);
		by.set(0,(b.m_data[1]-a.m_data[1])/(dy-1), 0);
		PdVector bz = new PdVector(3);
		bz.set(0,0,(b.m_data[2]-a.m_data[2])/(dz-1));
		setVectorGrid(dx, dy, dz, a, bx, by, bz);
	}

	/**
	 * Sets the vector grid.
	 *
	 * @param dx number of grid points in x-direction
	 * @param dy number of grid points in y-direction
	 * @param dz number of grid points in z-direction
	 * @param o origin of the grid
	 * @param bx step vector in x-direction
	 * @param by step vector in y-direction
	 * @param bz step vector in z-direction
	 */
	public void setVectorGrid( int dx, int dy, int dz, PdVector o, PdVector bx, PdVector by, PdVector bz ) {
		// This clears any data array, because its length was checked against the old dimensions. A
		// function that was set before stays in place.
		m_dimX   = dx;
		m_dimY   = dy;
		m_dimZ   = dz;
		m_origin = PdVector.copyNew(o);
		m_baseX  = PdVector.copyNew(bx);
		m_baseY  = PdVector.copyNew(by);
		m_baseZ  = PdVector.copyNew(bz);
		m_data = null;
	}

	/**
	 * Sets the data. One value per grid point, ordered with x varying fastest, then y, then z.
	 *
	 * @param data the new data
	 */
	public void setData( PdVector data ) {
		// Call this only after setVectorGrid, since the length is checked against the current
		// grid. On a mismatch nothing changes, so earlier data or a function stays active.
		if (data.getSize()!= m_dimX*m_dimY*m_dimZ) {
			PsDebug.warning("data vector of length "+(m_dimX*m_dimY*m_dimZ)+" expected");
			return;
		}
		m_data = data;
		m_function = null;
		m_bufferData = false;
	}

	/**
	 * This replaces any data array. With bufferData set, each grid point is evaluated once per run
	 * instead of at every tetra corner that uses it.
	 */
	public void setFunction( PnFunction function, boolean bufferData ) {
		m_function = function;
		m_data = null;
		m_bufferData = bufferData;
	}

	public void setWeighted(boolean state) {
		m_weighted = state;
	}

	public boolean getWeighted() {
		return m_weighted;
	}

	public void setOrientate(boolean state) {
		m_orientate = state;
	}

	public boolean getOrientate() {
		return m_orientate;
	}

	/**
	 * The isosurface is where the value equals threshold. Vertices are created per tetra and never
	 * merged, so a point on an edge shared by several tetras is stored once for each of them.
	 */
	public PgElementSet startAlgorithm(double threshold) {
		if ((m_data == null)&&(m_function == null)) {
			PsDebug.warning("data not set");
			return null;
		}
		if ((m_origin == null) ||(m_baseX == null)||(m_baseY == null)||(m_baseZ == null)) {
			PsDebug.warning("vector grid not set");
			return null;
		}
		if ((m_data != null)&&(m_data.getSize() != m_dimX*m_dimY*m_dimZ)) {
			PsDebug.warning("wrong dimension of data");
			return null;
		}

		if((m_bufferData)&&(m_function == null)) {
			PsDebug.warning("no function set, data buffering will be disabled");
			m_bufferData = false;
		}

		PiVector v[] = new PiVector[4];
		for (int i=0; i<4; i++)
			v[i] = new PiVector(3);
		m_value = new double[4];
		m_coords = new PdVector[4];
		for (int i=0; i<4; i++)
			m_coords[i] = new PdVector(3);
		// m_tmp2 must exist before the first slab is buffered, because getValue uses it as
		// scratch.
		m_tmp = new PdVector(3);
		m_tmp2 = new PdVector(3);
		m_tmp3 = new PdVector(3);

		m_vertexArray = new Vector();
		m_elementArray  = new Vector();
		int i, j, k;

		// For cell (i,j,k), m_dataBuffer1[x][y] holds slab k, m_dataBuffer2[x] holds row j of slab
		// k+1, m_dataBuffer3 holds (i,j+1,k+1) and m_newValue holds (i+1,j+1,k+1). Each grid point
		// is evaluated once: dimX*dimY for slab 0, then per slab one row of dimX, one value per
		// row and one value per cell.
		if(m_bufferData) {
			m_dataBuffer1 = new double[m_dimX][m_dimY];
			m_dataBuffer2 = new double[m_dimX];

			// fill the data buffers with the values of the first XY slab
			for(i=0;i<m_dimX;i++) {
				for(j=0;j<m_dimY;j++) {
					m_dataBuffer1[i][j] = getValue(i, j, 0);
				}
			}
		}
		// parse for each z-slab and handle all tetras
		for (k=0; k < m_dimZ-1; k++) {

			if(m_bufferData) {
				// fill data buffer 2 with the first X row of the (k+1)-th slab
				for(i=0;i<m_dimX;i++) {
					m_dataBuffer2[i] = getValue(i, 0, k+1);
				}
				m_dataBufferZ = k;
			}

			for (j=0; j < m_dimY-1; j++) {

				if(m_bufferData) {
					// initialize data buffer with the first value of the next row in the (k+1)-th slab
					m_dataBuffer3 = getValue(0, j+1, k+1);
					m_dataBufferY = j;

				}

				for (i=0; i < m_dimX-1; i++) {

					if(m_bufferData){
						m_newValue = getValue(i+1, j+1, k+1);
						m_dataBufferX = i;
					}

				    // All six tetras share the cell diagonal from (i+1,j,k) to (i,j+1,k+1). The
				    // other two corners step around the ring of the six remaining cube corners, so
				    // consecutive tetras share a face and together they fill the cell. Every cell
				    // uses the same diagonal direction, so tetra faces on a face shared with a
				    // neighbouring cell coincide.
				    v[0].m_data[0]=i+1;
				    v[0].m_data[1]=j;
				    v[0].m_data[2]=k;
				    v[1].m_data[0]=i;
				    v[1].m_data[1]=j+1;
				    v[1].m_data[2]=k+1;
				    v[2].m_data[0]=i;
				    v[2].m_data[1]=j;
				    v[2].m_data[2]=k;
				    v[3].m_data[0]=i;
				    v[3].m_data[1]=j+1;
				    v[3].m_data[2]=k;
				    handleTetra(v, threshold);

					v[0].m_data[0]=	i+1;
				    v[0].m_data[1]= j;
				    v[0].m_data[2]= k;
				    v[1].m_data[0]=	i;
				    v[1].m_data[1]= j+1;
				    v[1].m_data[2]= k+1;
				    v[2].m_data[0]=	i;
				    v[2].m_data[1]= j+1;
				    v[2].m_data[2]= k;
				    v[3].m_data[0]=	i+1;
				    v[3].m_data[1]= j+1;
				    v[3].m_data[2]= k;
				    handleTetra(v, threshold);

				    v[0].m_data[0]=	i+1;
				    v[0].m_data[1]= j;
				    v[0].m_data[2]= k;
				    v[1].m_data[0]=	i;
				    v[1].m_data[1]= j+1;
				    v[1].m_data[2]= k+1;
				    v[2].m_data[0]=	i+1;
				    v[2].m_data[1]= j+1;
				    v[2].m_data[2]= k;
				    v[3].m_data[0]=	i+1;
				    v[3].m_data[1]= j+1;
				    v[3].m_data[2]= k+1;
				    handleTetra(v, threshold);

				    v[0].m_data[0]=	i+1;
				    v[0].m_data[1]=	j;
				    v[0].m_data[2]=	k;
				    v[1].m_data[0]=	i;
				    v[1].m_data[1]=	j+1;
				    v[1].m_data[2]=	k+1;
				    v[2].m_data[0]=	i+1;
				    v[2].m_data[1]=	j+1;
				    v[2].m_data[2]=	k+1;
				    v[3].m_data[0]=	i+1;
				    v[3].m_data[1]=	j;
				    v[3].m_data[2]=	k+1;
				    handleTetra(v, threshold);

				    v[0].m_data[0]=	i+1;
				    v[0].m_data[1]=	j;
				    v[0].m_data[2]=	k;
				    v[1].m_data[0]=	i;
				    v[1].m_data[1]=	j+1;
				    v[1].m_data[2]=	k+1;
				    v[2].m_data[0]=	i+1;
				    v[2].m_data[1]=	j;
				    v[2].m_data[2]=	k+1;
				    v[3].m_data[0]=	i;
				    v[3].m_data[1]=	j;
				    v[3].m_data[2]=	k+1;
				    handleTetra(v, threshold);

				    v[0].m_data[0]=	i+1;
				    v[0].m_data[1]=	j;
				    v[0].m_data[2]=	k;
				    v[1].m_data[0]=	i;
				    v[1].m_data[1]=	j+1;
				    v[1].m_data[2]=	k+1;
				    v[2].m_data[0]=	i;
				    v[2].m_data[1]=	j;
				    v[2].m_data[2]=	k+1;
				    v[3].m_data[0]=	i;
				    v[3].m_data[1]=	j;
				    v[3].m_data[2]=	k;
				    handleTetra(v, threshold);

				    // This shift must come after all six handleTetra calls, which still read the
				    // old values. (i,j,k) is not needed by later cells of slab k, so its slot
				    // takes (i,j,k+1). buffer2[i] moves on to row j+1 and buffer3 moves on to
				    // x=i+1.
				    if( m_bufferData) {
					    // shift the buffered data
						m_dataBuffer1[i][j] = m_dataBuffer2[i];
						m_dataBuffer2[i] = m_dataBuffer3;
						m_dataBuffer3 = m_newValue;
				    	}
					}


				// No cell starts at x=dimX-1, so its entries are shifted here. m_newValue now
				// holds (dimX-1,j+1,k+1).
				if(m_bufferData) {
				    // take care of the borderline case where the last X index has been reached
					m_dataBuffer1[m_dimX-1][j] = m_dataBuffer2[m_dimX-1];
					m_dataBuffer2[m_dimX-1] = m_newValue;
					}

				}

			// Row dimY-1 is never row j of a cell, so buffer2, which now holds that row of slab
			// k+1, is copied in. After this, m_dataBuffer1 holds all of slab k+1.
			if(m_bufferData) {
			    // reached max y, so place the corresponding values in the data buffer
				for(i=0;i<m_dimX;i++) {
					m_dataBuffer1[i][m_dimY-1] = m_dataBuffer2[i];
				}
			}


		} // end k-loop

		// garbage collection

		m_dataBuffer1 = null;
		m_dataBuffer2 = null;
		m_dataBuffer3 = 0;

		v = null;
		m_value = null;
		m_coords = null;
		m_tmp = null;
		m_tmp2 = null;

		// now copy vertices and elements from the temporary vectors
		PgElementSet geom = new PgElementSet(3);
		geom.setName("Isosurface (level "+threshold+")");
		int numVertices = m_vertexArray.size();
		Enumeration e = m_vertexArray.elements();
		geom.setNumVertices(numVertices);
		for (i=0; i<numVertices; i++)
			geom.setVertex(i, (PdVector) e.nextElement());

		int numElements = m_elementArray.size();
		e = m_elementArray.elements();
		geom.setNumElements(numElements);
		for (i=0; i<numElements; i++)
			geom.setElement(i, (PiVector) e.nextElement());

		return geom;
	}


	/**
	 * Creates the triangles approximating the isosurface inside one tetrahedron
	 * of the current cell. The function is called for 6 tetrahedra in each of the
	 * cells, all sharing the same cell diagonal.
	 *
	 * @param v Tetra vertices to treat.
	 * @param threshold Threshold value for isosurface generation
	 */
	protected void handleTetra(PiVector v[], double threshold) {

		getCoords(v, 0, m_coords);

		if(m_data == null) {
			if(m_function == null) {
				PsDebug.warning("No data array or function set.");
				return;
			}
			else {
				// data set by a function, probably buffered
				if(m_bufferData) {
					int[] ii;
					// The test order follows the buffer layout. z==k means slab k; otherwise y==j
					// means row j of slab k+1, x==i means (i,j+1,k+1), and the remaining corner is
					// (i+1,j+1,k+1). The order matters because a corner such as (i,j,k) also
					// matches the y and x tests.
					for(int i=0;i<4;i++) {
						ii=v[i].m_data;
						if(ii[2]==m_dataBufferZ)
							m_value[i]= m_dataBuffer1[ii[0]][ii[1]] - threshold;
						else if(ii[1]==m_dataBufferY)
							m_value[i]= m_dataBuffer2[ii[0]] - threshold;
						else if(ii[0]==m_dataBufferX)
							m_value[i]= m_dataBuffer3 - threshold;
						else
							m_value[i]= m_newValue - threshold;
					}
				}
				else {
					for (int i=0; i< 4; i++) {
						m_value[i] = m_function.eval(m_coords[i]) - threshold;
					}
				}
			}
		}
		else {
			// data set by an array
			for (int i=0; i<4; i++) {
				PiVector vi = v[i];
				// x varies fastest. For a 4x3x2 grid, point (1,2,1) is at 1*12 + 2*4 + 1 = 21.
				m_value[i] = m_data.m_data[vi.m_data[2] * m_dimX * m_dimY + vi.m_data[1] * m_dimX + vi.m_data[0]] - threshold;
			}
		}

		// count tetra vertices with non-negative value
		int test = 0;
		// A value exactly equal to threshold counts as non-negative, so a tetra lying wholly on
		// the level yields no triangles.
		test += (m_value[0]>=0) ? 1:0;
		test += (m_value[1]>=0) ? 1:0;
		test += (m_value[2]>=0) ? 1:0;
		test += (m_value[3]>=0) ? 1:0;

		int i = 0, i1, i2;

		switch (test) {
		case 0: return;
		// Cases 1 and 3 both cut off the one corner whose class differs from the other three;
		// handleTetra1 accepts either sign.
		case 1:   // single vertex with non-negative value
			while ( !(m_value[i] >= 0) ) i++;
			handleTetra1(m_coords, i);
			break;
		case 2:   // two vertices with non-negative value
			while ( !(m_value[i] >= 0) ) i++;
			i1 = i++;
			while ( !(m_value[i] >= 0) ) i++;
			i2 = i;
			handleTetra2(m_coords, i1, i2);
			break;
		case 3:   // single vertex with negative value
			while ( m_value[i] >= 0 ) i++;
			handleTetra1(m_coords, i);
			break;
		case 4: return;  // all vertices non-negative, no intersection
		default: PsDebug.error("internal error"); return;
		}
	}



    protected PuFunction m_puFunction;

    public void setPuFunction(PuFunction func){
        m_puFunction = func;
    }

	protected boolean m_rootFinder = false;
    /**
     * Adds one triangle whose corners lie on the three edges from the lone corner to the others.
     * With m_rootFinder set, m_puFunction must be set and m_weighted is ignored.
     */
    protected void handleTetra1(PdVector m_coords[], int inside) {
        // find the three vertices other than the special one
		int i = 0, o1, o2, o3;
		while (i == inside)
			i++;
		o1 = i++; // the first other point
		while (i == inside)
			i++;
		o2 = i++; // the second other point
		while (i == inside)
			i++;
		o3 = i;

		if(!m_rootFinder) {
	        // alpha*P_inside + (1 - alpha)*P_outside = 0
    	    // looking for alpha
			double a1, a2, a3;
			a1 = 0.5; a2 = 0.5 ; a3 = 0.5;
			if (m_weighted) {
				// The two values lie on opposite sides of zero, so the denominator is never zero
				// and a1 lies in [0,1]. For example, 1 at inside and -3 at o1 give a1 = 0.75, and
				// 0.75*1 + 0.25*(-3) = 0.
				a1 = m_value[o1] / (m_value[o1] - m_value[inside]);
				a2 = m_value[o2] / (m_value[o2] - m_value[inside]);
				a3 = m_value[o3] / (m_value[o3] - m_value[inside]);
			}
			PdVector p = PdVector.blendNew(a1, m_coords[inside], 1.0-a1,m_coords[o1]);
			int ri1 = m_vertexArray.size();
	    	m_vertexArray.addElement(p);
	    	p=PdVector.blendNew(a2, m_coords[inside], 1.0-a2,m_coords[o2]);
			int ri2=m_vertexArray.size();
			m_vertexArray.addElement(p);
			p=PdVector.blendNew(a3, m_coords[inside], 1.0-a3,m_coords[o3]);
			int ri3=m_vertexArray.size();
			m_vertexArray.addElement(p);

			boolean turnAround = false;
			// ri1..ri3 lie on the edges toward o1..o3 in that order, so the element keeps the
			// winding of (o1,o2,o3). After the flip, that winding's right-hand normal points to
			// the non-negative side.
			if (m_orientate) {
				// orientate element to "look" in the same direction as the tetra:
				// take the cross product of the triangle direction sides and test
				// the orientation of the inside vertex (when in the orientation
				// of the cross product vector) if this orientation disagrees with the
				// function signum the element is turned around
				m_tmp.sub(m_coords[o2], m_coords[o1]);
				m_tmp2.sub(m_coords[o3], m_coords[o1]);
				m_tmp3.cross(m_tmp, m_tmp2);
				m_tmp.sub(m_coords[inside], m_coords[o1]);
				boolean tmpSgn = (m_tmp.dot(m_tmp3) >= 0.0);
				// xor with function signum
				turnAround = tmpSgn ^ (m_value[inside] >= 0.0);
			}
			if (! turnAround)
    	    	m_elementArray.addElement(new PiVector(ri1, ri2, ri3));
    		else
    			m_elementArray.addElement(new PiVector(ri1, ri3, ri2));

		}
		else{
			// The root is sought between o1's corner and the lone corner using m_puFunction, not
			// the data or m_function. m_value still decides the orientation.
			double[] isoPnts = PnRootFinder.findZero(m_puFunction, m_coords[o1].m_data, m_coords[inside].m_data);
			PdVector p = new PdVector(isoPnts);
			int ri1=m_vertexArray.size();
	    	m_vertexArray.addElement(p);
	    	isoPnts = PnRootFinder.findZero(m_puFunction, m_coords[o2].m_data, m_coords[inside].m_data);
	    	p = new PdVector(isoPnts);
			int ri2=m_vertexArray.size();
			m_vertexArray.addElement(p);
	    	isoPnts = PnRootFinder.findZero(m_puFunction, m_coords[o3].m_data, m_coords[inside].m_data);
	    	p = new PdVector(isoPnts);
			int ri3=m_vertexArray.size();
			m_vertexArray.addElement(p);

			boolean turnAround = false;
			if (m_orientate) {
				// orientate element to "look" in the same direction as the tetra:
				// take the cross product of the triangle direction sides and test
				// the orientation of the inside vertex (when in the orientation
				// of the cross product vector) if this orientation disagrees with the
				// function signum the element is turned around
				m_tmp.sub(m_coords[o2], m_coords[o1]);
				m_tmp2.sub(m_coords[o3], m_coords[o1]);
				m_tmp3.cross(m_tmp, m_tmp2);
				m_tmp.sub(m_coords[inside], m_coords[o1]);
				boolean tmpSgn = (m_tmp.dot(m_tmp3) >= 0.0);
				// xor with function signum
				turnAround = tmpSgn ^ (m_value[inside] >= 0.0);
			}
			if (! turnAround)
    	    	m_elementArray.addElement(new PiVector(ri1, ri2, ri3));
    		else
    			m_elementArray.addElement(new PiVector(ri1, ri3, ri2));
    	}
	}

	/**
	 * Two corners lie on each side, so the surface cuts the four edges joining them. This gives a
	 * quad, split into two triangles.
	 */
	protected void handleTetra2(PdVector m_coords[], int inside1, int inside2) {
	    // find the coords of the two other points
		int i = 0, o1, o2;
		while (i==inside1 || i==inside2 )
			i++;
		o1 = i++; // the first other point
		while (i==inside1 || i==inside2)
			i++;
		o2 = i++; // the second other point
		int r1, r2, r3, r4;

		// alpha*P_inside + (1 - alpha)*P_outside = 0
	    // looking for alpha
		if(!m_rootFinder) {
			
			double a1, a2, a3, a4;
			a1 = 0.5; a2 = 0.5 ; a3 = 0.5 ; a4 = 0.5;
			if (m_weighted) {
				// The roles are swapped here: the point is a1*P_o1 + (1-a1)*P_inside1, whose value
				// a1*v_o1 + (1-a1)*v_inside1 is 0.
				a1 = m_value[inside1] / (m_value[inside1] - m_value[o1]);
				a2 = m_value[inside2] / (m_value[inside2] - m_value[o1]);
				a3 = m_value[inside1] / (m_value[inside1] - m_value[o2]);
				a4 = m_value[inside2] / (m_value[inside2] - m_value[o2]);
			}
			PdVector p = PdVector.blendNew(a1, m_coords[o1], 1.0-a1, m_coords[inside1]);
			r1 = m_vertexArray.size();
	    	m_vertexArray.addElement(p);
	    	p = PdVector.blendNew(a2, m_coords[o1], 1.0-a2, m_coords[inside2]);
			r2=m_vertexArray.size();
			m_vertexArray.addElement(p);
			p = PdVector.blendNew(a3, m_coords[o2], 1.0-a3, m_coords[inside1]);
			r3=m_vertexArray.size();
			m_vertexArray.addElement(p);
			p = PdVector.blendNew(a4, m_coords[o2], 1.0-a4, m_coords[inside2]);
			r4=m_vertexArray.size();
			m_vertexArray.addElement(p);
	    	

			boolean turnAround = false;
			// The normal here is (o2-o1)x(inside2-inside1), and the sign is taken at inside1,
			// which is in the same class as inside2.
			if (m_orientate) {
				// orientate element to "look" in the same direction as the tetra:
				// take the cross product of the triangle direction sides and test
				// the orientation of the inside vertex (when in the orientation
				// of the cross product vector) if this orientation disagrees with the
				// function signum the element is turned around
				m_tmp.sub(m_coords[o2], m_coords[o1]);
				m_tmp2.sub(m_coords[inside2], m_coords[inside1]);
				m_tmp3.cross(m_tmp, m_tmp2);
				m_tmp.sub(m_coords[inside1], m_coords[o1]);
				boolean tmpSgn = (m_tmp.dot(m_tmp3) >= 0.0);
				// xor with function signum
				turnAround = tmpSgn ^ (m_value[inside1] >= 0.0);
			}
			// r1, r2, r4, r3 go around the quad along edges in1-o1, in2-o1, in2-o2 and in1-o2.
			// Both triangles share the diagonal r2-r3 and have the same winding.
			if (! turnAround) {
        	    m_elementArray.addElement(new PiVector(r1, r3, r2));
        	    m_elementArray.addElement(new PiVector(r2, r3, r4));
        	} else {
        		m_elementArray.addElement(new PiVector(r1, r2, r3));
        	    m_elementArray.addElement(new PiVector(r2, r4, r3)); 
        	}
		} else {

			double[] r = PnRootFinder.findZero(m_puFunction, m_coords[o1].m_data, m_coords[inside1].m_data);
			PdVector p = new PdVector(r);
			r1=m_vertexArray.size();
	    	m_vertexArray.addElement(p);
	    	r = PnRootFinder.findZero(m_puFunction,  m_coords[o1].m_data, m_coords[inside2].m_data);
	    	p = new PdVector(r);
			r2=m_vertexArray.size();
			m_vertexArray.addElement(p);
			r = PnRootFinder.findZero(m_puFunction, m_coords[o2].m_data, m_coords[inside1].m_data);
			p = new PdVector(r);
			r3=m_vertexArray.size();
			m_vertexArray.addElement(p);
			r = PnRootFinder.findZero(m_puFunction, m_coords[o2].m_data, m_coords[inside2].m_data);
			p = new PdVector(r);
			r4=m_vertexArray.size();
			m_vertexArray.addElement(p);

			boolean turnAround = false;
			if (m_orientate) {
				// orientate element to "look" in the same direction as the tetra:
				// take the cross product of the triangle direction sides and test
				// the orientation of the inside vertex (when in the orientation
				// of the cross product vector) if this orientation disagrees with the
				// function signum the element is turned around
				m_tmp.sub(m_coords[o2], m_coords[o1]);
				m_tmp2.sub(m_coords[inside2], m_coords[inside1]);
				m_tmp3.cross(m_tmp, m_tmp2);
				m_tmp.sub(m_coords[inside1], m_coords[o1]);
				boolean tmpSgn = (m_tmp.dot(m_tmp3) >= 0.0);
				// xor with function signum
				turnAround = tmpSgn ^ (m_value[inside1] >= 0.0);
			}
			if (! turnAround) {
        	    m_elementArray.addElement(new PiVector(r1, r3, r2));
        	    m_elementArray.addElement(new PiVector(r2, r3, r4)); 
        	} else {
        		m_elementArray.addElement(new PiVector(r1, r2, r3)); 
        	    m_elementArray.addElement(new PiVector(r2, r4, r3)); 
        	}
		}
	}

	/**
	 * Computes the spatial coordinates of four grid vertices.
	 *
	 * @param v grid indices of the vertices
	 * @param start index of the first vertex in v
	 * @param coords receives the coordinates
	 */
	protected void getCoords(PiVector v[], int start, PdVector coords[]) {
		// coords[j] becomes origin + x*baseX + y*baseY + z*baseZ of v[start+j]. The four outputs
		// are reused buffers that are overwritten for each tetra.
		for (int j=0; j<4; j++) {
			coords[j].blendBase(m_origin, v[start + j].m_data[0], m_baseX);
			coords[j].blendBase(coords[j], v[start + j].m_data[1], m_baseY);
			coords[j].blendBase(coords[j], v[start + j].m_data[2], m_baseZ);
		}
	}

	/**
	 * Evaluates the function at a grid point.
	 *
	 * @param i grid index in x-direction
	 * @param j grid index in y-direction
	 * @param k grid index in z-direction
	 */
	protected double getValue(int i, int j, int k) {
		// This overwrites m_tmp2 and needs m_function to be set.
		m_tmp2.blendBase(m_origin, i, m_baseX);
		m_tmp2.blendBase(m_tmp2, j, m_baseY);
		m_tmp2.blendBase(m_tmp2, k, m_baseZ);
	   return m_function.eval(m_tmp2);
	}
}
