package dev.numeric;

import jv.geom.PgPolygon;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;

import jvx.numeric.PnSparseMatrix;

/**
   PnDirichletCurve is an extension of PnSparseMatrix that provides a Dirichlet
   form for curves.

   For each vertex index i the matrix has the entries from vertex index i-1 to i+1.
   The entries are
   0: matrix[i,i-1] = -1./Ai; // Ai is the arc length for the edge from vertex i-1 to i.
   1: matrix[i,i] = 1./Ai + 1./Ai+1;
   2: matrix[i,i+1] =-1./Ai+1;
*/
public class PnDirichletCurve extends PnSparseMatrix {

	/**
	 * Builds the sparsity pattern: three entries per row, and two in the first and last row of an
	 * open curve. The curve needs at least two vertices.
	 */
	public PnDirichletCurve(PgPolygon curve) {
		super();
		// Set number of rows to number of vertices.
		this.setSize(curve.getNumVertices());
		if (m_snoe == null) m_snoe = new PiVector(m_iSize);
		else m_snoe.setSize(m_iSize);
		m_sindx = PiVector.realloc(m_sindx, m_iSize, 3);
		m_stiff = PdVector.realloc(m_stiff, m_iSize, 3);
		// Set entry numbers for all inner rows to 3 and prepare column number array.
		m_snoe.setConstant(3);
		for (int i=1; i<m_iSize-1; i++) {
			m_sindx[i].m_data[0] = i-1;
			m_sindx[i].m_data[1] = i;
			m_sindx[i].m_data[2] = i+1;
		}
		// Check if border rows need to be 2 entries long or 3 and prepare column number arrays.
		// Hard code index array for border nodes.
		m_sindx[0].m_data[0] = 1;
		// Row 0 stores columns in the order 1, 0, and then the last index when closed. init()
		// finds the slots through getIndex, not by position.
		m_sindx[0].m_data[1] = 0;
		m_sindx[m_iSize-1].m_data[0] = m_iSize-2;
		m_sindx[m_iSize-1].m_data[1] = m_iSize-1;
		// Closed curves couple the first and last vertex, so both border rows keep a third entry.
		if (curve.isClosed()) {
			// Add last index to first index array.
			m_sindx[0].m_data[2] = m_iSize-1;
			// Add first index to last index array.
			m_sindx[m_iSize-1].m_data[2] = 0;
		}
		else {
			// Set entry numbers for first and last row to 2.
			m_snoe.m_data[0] = 2;
			// Open curves set the border rows to two entries, overriding the constant 3 set above.
			m_snoe.m_data[m_iSize-1] = 2;
			// Resize index array for neighbours only.
			m_sindx[0].setSize(2);
			m_sindx[m_iSize-1].setSize(2);
			// Resize coefficient array for neighbours only.
			m_stiff[0].setSize(2);
			m_stiff[m_iSize-1].setSize(2);
		}
		// Only the exact class fills the values here, so a subclass can fill them with its own
		// init.
		if (getClass()==PnDirichletCurve.class) this.init(curve);
	}

	public void init(PgPolygon curve) {
		PdVector[] vertices = curve.getVertices();
		PdVector edge = new PdVector(curve.getDimOfVertices());
		double e0 = 0.;
		double e1 = 0.;
		edge.sub(vertices[1], vertices[0]);
		// Entries use inverse edge lengths. An edge of length 0 gives infinite entries.
		e0 = 1./edge.length();
		// Set matrix entries for boundary vertices.
		m_stiff[0].m_data[getIndex(0,1)] = -e0;
		m_stiff[0].m_data[getIndex(0,0)] = e0;
		// Find all inner vertices (not boundary vertices) and set corresponding matrix entries.
		for (int i=1; i<m_iSize-1; i++) {
			edge.sub(vertices[i+1], vertices[i]);
			e1 = 1./edge.length();
			// For vertices at 0, 1 and 3 on a line, e0 = 1 and e1 = 0.5, so row 1 is -1, 1.5,
			// -0.5.
			m_stiff[i].m_data[getIndex(i,i-1)] = -e0;
			m_stiff[i].m_data[getIndex(i,i  )] = e0 + e1;
			m_stiff[i].m_data[getIndex(i,i+1)] = -e1;
			e0 = e1;
		}
		// e0 holds the inverse length of the last edge.
		m_stiff[m_iSize-1].m_data[getIndex(m_iSize-1,m_iSize-2)] = -e0;
		m_stiff[m_iSize-1].m_data[getIndex(m_iSize-1,m_iSize-1)] = e0;
		// Adds the closing edge to the corner entries. Each row still sums to 0.
		if (curve.isClosed()) {
			// For closed curves add the closing edge between last and first vertex.
			edge.sub(vertices[0], vertices[m_iSize-1]);
			e1 = 1./edge.length();
			 m_stiff[m_iSize-1].m_data[getIndex(m_iSize-1,m_iSize-1)] += e1;
			 m_stiff[m_iSize-1].m_data[getIndex(m_iSize-1,0)] = -e1;
			m_stiff[0].m_data[getIndex(0,0)] += e1;
			m_stiff[0].m_data[getIndex(0,m_iSize-1)] = -e1;
		}
	}
}
