package jvx.loader;

import java.util.BitSet;

import jv.geom.PgBndConstraint;
import jv.geom.PgElementSet;
import jv.geom.PgPolygon;
import jv.object.PsDebug;
import jv.object.PsObject;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;
import jv.vecmath.PuVectorGeom;

/**
 * This class contains information for one macro patch. It also is a helper class for PgElementSet. <p>
 */

// Quad Numbering:
//
//	     3
//	 2-------3
// 	 	 |   |
//	 	 |   |
//	   0-------1
//	     0

public class PgMacroPatch extends PsObject {
	protected PiVector[]	m_vertexType;
	protected PdVector[]	m_vertex;
	protected PiVector		m_element;
	protected BitSet[]		m_bndShapeBits;
	protected PiVector[]	m_bndShape;
	protected int			m_dim;
	protected int			m_bndType;
	protected int			m_orientation;

	protected int			m_numULines;
	protected int			m_numVLines;
	protected int			m_numUSubs;
	protected int			m_numVSubs;

//////////////////////////////////////////////////////////////////////////////
// Constructors
//////////////////////////////////////////////////////////////////////////////

	/**
	 * Constructs a patch whose vertices are of dimension aDim.
	 */
	public PgMacroPatch(int aDim) {
		m_dim= aDim;
		// Only an exact PgMacroPatch runs init() here, so a subclass constructor must call init()
		// itself.
		if(this.getClass() == PgMacroPatch.class)
 			init();
	}

	public void init() {
		super.init();
		m_orientation= 0;
		m_vertexType= null;
		m_vertex= null;
		m_element= new PiVector();
		m_bndShapeBits= null;
		m_bndShape= null;
	}

	public int getDimVertices() {
		return m_dim;
	}

	public int getNumVertices() {
		return m_element.getSize();
	}

	/**
	 * Must run before makePolygon or makeBndConstraint; it replaces all shape bits with empty
	 * 32-bit sets and sizes m_bndShape to aNum vectors of length 3.
	 */
	public void setNumVertices(int aNum) {
		m_element.setSize(aNum);
		m_bndShapeBits= new BitSet[aNum];
		for (int i= 0; i < aNum; i++) m_bndShapeBits[i]= new BitSet(32);
		m_bndShape= PiVector.realloc(m_bndShape, aNum, 3);
	}

	public int getBndType() { 
		return m_bndType;
	}

	public void setBndType(int aNum) {
		m_bndType= aNum;
	}

	public int getOrientation() { 
		return m_orientation;
	}

	public void setOrientation(int aNum) {
		m_orientation= aNum;
	}

	public void setVertexType(PiVector[] vertexType) {
		m_vertexType= vertexType;	
	}
	public void setVertex(PdVector[] vertex) {
		m_vertex= vertex;
	}

//////////////////////////////////////////////////////////////////////////////
//	Methods
//////////////////////////////////////////////////////////////////////////////

	// create PgPolygon sampling edge i of the patch.
	public PgPolygon makePolygon(PgPolygon aPolygon, int anInd) {
		// An out-of-range index returns the argument unchanged, so the result may be null.
		if(anInd < 0 || getNumVertices() <= anInd) {
			PsDebug.warning("polygon index="+anInd+" out of range");
			return aPolygon;
		}
		PdVector p, q;
		int nov= m_element.getSize();
		int	bndLen;
		// In a quad, edges 0 and 2 use m_numULines samples and edges 1 and 3 use m_numVLines;
		// other patches use m_numULines on every edge.
		if (nov == 4) {
			if (anInd == 0 || anInd == 2) bndLen=m_numULines;
			else bndLen=m_numVLines;
		}
		else	bndLen=m_numULines;

		if(aPolygon == null) aPolygon= new PgPolygon(m_dim);
		aPolygon.setNumVertices(bndLen);
		p= m_vertex[m_element.m_data[anInd]];
		// Edge anInd runs from corner anInd to the next corner, wrapping; edge 3 of a quad joins
		// corner 3 to corner 0.
		q= m_vertex[m_element.m_data[(anInd+1)%nov]];
		PiVector shapeVec= m_bndShape[anInd];
		PdVector[] aVertex= aPolygon.getVertices();

		double	v;
		int		j;

		// This method reads shape bits 7 to 10, while makeBndConstraint reads bits 3, 4, 5, 11 and
		// 12.
		if (m_bndShapeBits[anInd].get(7)) {		// line
			for (j=0; j<bndLen; j++) {
				// bndLen must be at least 2 so both ends are hit; with 5 samples v is 0, 0.25,
				// 0.5, 0.75, 1.
				v=j/(bndLen-1.0);
				aVertex[j].blend(1.0-v, p, v, q);
			}
		}
		else if (m_bndShapeBits[anInd].get(8)) {		// circle
			// Entries 1 and 2 of m_bndShape are indices into m_vertex, not coordinates.
			PdVector mid= m_vertex[shapeVec.m_data[1]];
			PdVector orient= m_vertex[shapeVec.m_data[2]];
			for (j=0; j<bndLen; j++) {
				v=j/(bndLen-1.0);
				PuVectorGeom.evalCircle(aVertex[j], mid, orient, p, q, v);
			}
		}
		else if (m_bndShapeBits[anInd].get(9)) {	// helix
			PdVector bot = m_vertex[shapeVec.m_data[1]];
			PdVector axisDir = m_vertex[shapeVec.m_data[2]];
			for (j=0; j<bndLen; j++) {
				v=j/(bndLen-1.0);
				PuVectorGeom.evalHelix(aVertex[j], bot, axisDir, p, q, v);
			}
		}
		else if (m_bndShapeBits[anInd].get(10)) {	// spline
			PsDebug.warning("evalSpline not yet written, use line instead");
		}
		else {
			PsDebug.warning("unrecognized edge type");
		}
		return aPolygon;
	}



	// create PgBndConstraint filled with edge i boundary data.
	public PgBndConstraint makeBndConstraint(PgBndConstraint aBndConstraint, int anInd) {
		if(anInd < 0 || getNumVertices() <= anInd) {
			PsDebug.warning("BndConstraint index="+anInd+" out of range");
			return aBndConstraint;
		}

		int nov= m_element.getSize();
		if(aBndConstraint == null) aBndConstraint= new PgBndConstraint(m_dim);
		// Set start and end of curve.
		aBndConstraint.m_start= m_vertex[m_element.m_data[anInd]];
		// Start, end and vec fields hold the patch's own vertex objects, not copies.
		aBndConstraint.m_end= m_vertex[m_element.m_data[(anInd+1)%nov]];
		aBndConstraint.setShape(m_bndShapeBits[anInd]);
		// get data for circle and helix
		aBndConstraint.m_vec1= m_vertex[m_bndShape[anInd].m_data[1]];
		aBndConstraint.m_vec2= m_vertex[m_bndShape[anInd].m_data[2]];
		
		// set direction at start and end of curve if not normal direction
		// This is currently done only in edge start and end point neignbours
		// when having a linear dependency onto the structured constraint
		// of the boundary as a plane. 
		
		// Start direction.
		if(aBndConstraint.m_startDir == null) aBndConstraint.m_startDir= new PdVector(m_dim);
		// A zero start or end direction means no direction is imposed at that end.
		aBndConstraint.m_startDir.setConstant(0.);
		// End direction.
		if(aBndConstraint.m_endDir == null) aBndConstraint.m_endDir= new PdVector(m_dim);
		aBndConstraint.m_endDir.setConstant(0.);

		if	(m_bndShapeBits[anInd].get(4)) {		// line
			aBndConstraint.m_dir= PdVector.subNew(aBndConstraint.m_end, aBndConstraint.m_start);
			aBndConstraint.m_dir.normalize();
		}
		else if (m_bndShapeBits[anInd].get(5)) {	// plane
			PdVector otherDir;
			// this edge normal
			aBndConstraint.m_dir= m_vertex[m_bndShape[anInd].m_data[2]];
			aBndConstraint.m_dir.normalize();
			// Normal at begin of an edge is modified, if  
			// we have a neighbour edge that has the same kind of 
			// constraint - being plane. For a plane the begin normal
			// of a curve gets modified with the one of the previous edge,
			// for a plane the end normal gets modified.
			// setting start direction for vertex m_element
			if (m_bndShapeBits[(anInd-1+nov)%nov].get(5))	{
				otherDir= m_vertex[m_bndShape[(anInd-1+nov)%nov].m_data[2]];
				aBndConstraint.m_startDir= PdVector.crossNew(aBndConstraint.m_dir, otherDir);
				aBndConstraint.m_startDir.normalize();
			}
			if (m_bndShapeBits[(anInd+1)%nov].get(5)) {
				otherDir= m_vertex[m_bndShape[(anInd+1)%nov].m_data[2]];
				aBndConstraint.m_endDir= PdVector.crossNew(aBndConstraint.m_dir, otherDir);
				aBndConstraint.m_endDir.normalize();
			}
		}
		else if (m_bndShapeBits[anInd].get(11) || m_bndShapeBits[anInd].get(12)) {	// circle or helix
			// We don't use a dir.
		}
		else if (m_bndShapeBits[anInd].get(3)) {	// spline
			aBndConstraint.m_dir= new PdVector(m_dim);
			aBndConstraint.m_dir.setConstant(0.);
		}
		else {
			PsDebug.warning("unrecognized edge type");
			aBndConstraint.m_dir.setConstant(0.);
		}

		return aBndConstraint;
	}


	/**
	 * Update geometry component to represent the information stored
	 * in this macropatch.
	 * Update vertices and edges.
	 */
	public PgElementSet buildElementSet(PgElementSet geom) {
		if (geom == null) {
			geom= new PgElementSet(m_dim);
		}
		// Each curve and constraint is built from a fresh object because the make methods fill in
		// and return the one passed.
		int		numVertices= getNumVertices();
			
		// construct curves.
		PgPolygon[] curve= new PgPolygon[numVertices];
		for(int i= 0; i < numVertices; i++) {
			curve[i]= new PgPolygon(m_dim);
			curve[i]= this.makePolygon(curve[i], i);
		}
		
		// construct linear constraints
		PgBndConstraint[] bndConstraint= new PgBndConstraint[numVertices];
		for(int i= 0; i < numVertices; i++) {
			bndConstraint[i]= new PgBndConstraint(m_dim);
			bndConstraint[i]= this.makeBndConstraint(bndConstraint[i], i);
		}


		// Build curved patch.
		switch(numVertices) {
			case 3:{
				geom.buildTriangleFromCurve(curve, bndConstraint);
				break;
			}
	
			case 4: {
				geom.buildQuadrFromCurve(curve, bndConstraint);
				break;
			}
		
			default: {
				PsDebug.warning("not supported, number of vertices = "+ String.valueOf(numVertices));
				break;
			}
		}
		return geom;
	}
}
