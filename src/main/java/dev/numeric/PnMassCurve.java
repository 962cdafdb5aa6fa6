/*
 * Builds the P1 finite-element mass matrix of a polygon as a sparse matrix with one row per vertex
 * and up to three entries per row: the vertex and its two neighbours, wrapping around on a closed
 * curve. Static helpers give the diagonal lumped mass and its inverse. The constructor lays out
 * the sparsity pattern before filling values, because init locates each entry through getIndex on
 * that pattern.
 */
package dev.numeric;

import jv.geom.PgPolygon;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;

import jvx.numeric.PnSparseMatrix;

/**
 * Matrix to evaluate the mass of curve evaluating L_2 scalar product among P1
 * elements. 
 */
public class PnMassCurve extends PnSparseMatrix {

	/**
	 * Constructor to derive FEM mass matrix of a curve.
	 */
	public PnMassCurve(PgPolygon curve) {
		super();
		allocateArrays(curve);
		// Values are filled only for an exact PnMassCurve; for a subclass only the pattern is laid
		// out here.
		if (getClass() == PnMassCurve.class)
			init(curve);
	}

	//////////////////////////////////////////////////////////////////////
	//
	// Internal methods.
	//
	//////////////////////////////////////////////////////////////////////

	public void allocateArrays(PgPolygon curve) {
		int nVer = curve.getNumVertices();
		setSize(nVer);
		m_snoe.setConstant(3);
		m_sindx = PiVector.realloc(m_sindx, m_iSize, 3);
		m_stiff = PdVector.realloc(m_stiff, m_iSize, 3);

		// Fill secondary arrays, to avoid storage conflicts.
		for (int i = 1; i < m_iSize - 1; i++) {
			m_sindx[i].m_data[0] = i - 1;
			m_sindx[i].m_data[1] = i;
			m_sindx[i].m_data[2] = i + 1;
		}
		// Treat first and last vertex separately.
		// Prefill first and last vertex with row_az_Indexing and re-set for
		// closed curve..
		m_sindx[0].m_data[0] = 1;
		m_sindx[0].m_data[1] = 0;
		m_sindx[m_iSize - 1].m_data[0] = m_iSize - 2;
		m_sindx[m_iSize - 1].m_data[1] = m_iSize - 1;
		if (curve.isClosed()) {
			m_sindx[0].m_data[2] = (m_iSize - 1);
			m_sindx[m_iSize - 1].m_data[2] = 0;
		}
		else {
			// Open ends have a single neighbour, so both end rows hold two entries.
			m_snoe.m_data[0] = 2;
			m_snoe.m_data[m_iSize - 1] = 2;
			m_sindx[0].setSize(2);
			m_sindx[m_iSize - 1].setSize(2);
			m_stiff[0].setSize(2);
			m_stiff[m_iSize - 1].setSize(2);
		}
	}

	public void init(PgPolygon curve) {
		PdVector[] vertices = curve.getVertices();
		PdVector edge = new PdVector(curve.getDimOfVertices());

		double e0 = 0.;
		double e1 = 0.;

		// Get mass for first vertex.
		edge.sub(vertices[1], vertices[0]);
		// An edge of length L adds L/6 to the off-diagonal pair and L/3 (written 2·L/6) to both
		// diagonals; e.g. a vertex between edges 1 and 2 gets diagonal 2·(1/6+2/6)=1.
		e0 = edge.length() / 6.;
		m_stiff[0].m_data[getIndex(0, 1)] = e0;
		m_stiff[0].m_data[getIndex(0, 0)] = 2. * (e0);
		
		if (curve.isClosed()) {
			edge.sub(vertices[0], vertices[m_iSize - 1]);
			// The last row first takes the closing edge's share, so the += below adds the last
			// open edge on top.
			m_stiff[m_iSize - 1].m_data[getIndex(m_iSize - 1, m_iSize -1)] = 2. * edge.length() / 6.;
			m_stiff[m_iSize - 1].m_data[getIndex(m_iSize - 1, 0)] = edge.length() / 6.;
		}

		// Fill interior.
		for (int i = 1; i < m_iSize - 1; i++) {
			edge.sub(vertices[i + 1], vertices[i]);
			e1 = edge.length() / 6.;
			m_stiff[i].m_data[getIndex(i, i - 1)] = e0;
			m_stiff[i].m_data[getIndex(i, i)] = 2. * (e0 + e1);
			m_stiff[i].m_data[getIndex(i, i + 1)] = e1;
			e0 = e1;
		}

		// Get first mass only of last vertex if not closed. 
		m_stiff[m_iSize - 1].m_data[getIndex(m_iSize - 1, m_iSize - 2)] = e0;
		m_stiff[m_iSize - 1].m_data[getIndex(m_iSize - 1, m_iSize - 1)] += 2.
				* e0;
		if (curve.isClosed()) {
			edge.sub(vertices[0], vertices[m_iSize - 1]);
			// Row 0's diagonal was set from edge 0 alone, so the closing edge is added here.
			m_stiff[0].m_data[getIndex(0, 0)] += 2. * edge.length() / 6.;
			m_stiff[0].m_data[getIndex(0, m_iSize - 1)] = edge.length() / 6.;
		}
	}

	/**
	 * Each vertex gets half the length of each edge it touches: open edges 2 and 4 give 1, 3, 2,
	 * and a closing edge of 6 adds 3 to both ends, giving 4, 3, 5. A null mass is allocated and a
	 * wrong-sized one resized.
	 */
	public static PdVector getLumpedMassMatrix(PgPolygon poly, PdVector mass){
		int i, nov = poly.getNumVertices();
		double l1, l2;
		if (mass == null) mass = new PdVector(nov);
		else if (mass.m_data.length != nov) mass.setSize(nov);
		
		l2 = 0.5*poly.getLengthOfEdge(0);
		mass.m_data[0] = l2;
		for (i=1; i<nov-1; i++){
			l1 = l2;
			l2 = 0.5*poly.getLengthOfEdge(i);
			mass.m_data[i] = l1+l2;
		}
		mass.m_data[nov-1] = l2;

		if (poly.isClosed()) {
			l1 = 0.5*poly.getLengthOfEdge(nov-1);
			mass.m_data[0]   += l1;
			mass.m_data[nov-1] += l1;
		}
		return mass;
	}
	
	/**
	 * Inverts in place; entries at or below 1e-10 become 1 instead of a huge reciprocal.
	 */
	public static PdVector getInverseOfLumpedMassMatrix(PgPolygon poly, PdVector mass) {
		int i, nov = poly.getNumVertices();
		mass = getLumpedMassMatrix(poly, mass);
		for (i=0; i<nov; i++){
			if (mass.m_data[i] > 1.e-10)
				mass.m_data[i] = 1./mass.m_data[i];
			else mass.m_data[i] = 1.;
		}
		return mass;
	}
	
}
