package jvx.numeric;

import jv.geom.PgBndConstraint;
import jv.geom.PgBndPolygon;
import jv.geom.PgElementSet;
import jv.object.PsDebug;
import jv.vecmath.PdMatrix;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;
import jv.vecmath.PuReflect;
import jv.vecmath.PuVectorGeom;

/**
 *	This class implements an energy which measures the alignment of the edge
 *	tangents of adjacent surface elements (triangles). Boundary components with
 *	a planar boundary constraint are handled by reflecting the tangents across
 *	the boundary.
 */

public class PnAlignmentEnergy extends	PnEnergy
{

// Protected Variables:
 /** For each element: edge tangents, in the order of their opposite vertices. */
	protected PdVector [][] m_Jc;

	/** reflection matrix to reflect a point across the boundary component. */
	protected PdMatrix[] m_rotMat;
	/** To which boundary component belongs a vertex. */
	protected PiVector m_bndCompOfVertex = new PiVector();

// Constructor:
	/**
	 * Creates a PnAlignmentEnergy.
	 */
	public PnAlignmentEnergy()
	{
		super ();
		// Subclasses are expected to call init themselves.
		if (getClass() == PnAlignmentEnergy.class)
			init (); 
	}

// Initialization:
	/**
	 * Initialize the energies local variables.
	 */
	public void init() 
	{	
		super.init();
	}
	/**
	 * Created helping structures from the surface.
	 * @param domain domain geometry, may be null 
	 * @param surface surface geometry
	 */
	public void initSurface(PgElementSet domain, PgElementSet surface)
	{
	}
	/**
	 * Compute the edge tangents for all surface elements from coord values
	 * and store them in m_Jc.
	 */
	public void initJc(PdVector coord)
	{
		PdVector vCtg = new PdVector (3);
		double [] ctg = vCtg.m_data;
		PdVector[] c    = PdVector.realloc (null, 3, 3);
		PdVector[] vert = PdVector.realloc (null, 3, 3);
		boolean bCtgOutOfRange = false;

		// Compute the Tangents.
		PiVector[] element   = m_surface.getElements();
		int noe = m_surface.getNumElements();
		for (int i = 0; i < noe; i++)
		{
			int[] elem = element[i].m_data;
			// Get vertices from coord values.
			for (int k = 0; k < 3; k++) {
				// Coordinates are packed as x,y,z per vertex, so vertex n starts at 3*n. Java
				// evaluates arguments left to right, so the three ipos++ reads give x, y and z in
				// that order.
				int ipos = 3*elem[k];
				vert[k].set (coord.m_data[ipos++],coord.m_data[ipos++],coord.m_data[ipos++]);
			}
			// Compute ctg of angles of element.
			PuVectorGeom.ctg (ctg, vert[0], vert[1], vert[2]);
			// Check.
			if (!bCtgOutOfRange && (vCtg.maxAbs() > 10000.))
			{
				// The warning is issued once per call, for the first element with a cotangent
				// above 10000 in magnitude, i.e. an angle near 0 or PI.
				bCtgOutOfRange = true;
				PsDebug.warning("ctg out of range, first in elem = " + i);
			}

			// Compute edges.
			for (int k = 0; k < 3; k++) {
				// c[k] is the edge facing vertex k, from vertex k+1 to vertex k+2. For k=0 this is
				// c0 = v2 - v1.
				c[k].sub (vert[(k+2)%3], vert[(k+1)%3]);
			}
			// Compute the tangents as cotangent weighted blend of the two other edges.
			for (int k = 0; k < 3; k++)	{
				// Tangent k = ctg[k+1]*c[k+1] - ctg[k+2]*c[k+2], all indices mod 3. m_Jc must
				// already hold three 3-vectors per element, as allocated in setSurface; initJc
				// allocates nothing.
				m_Jc[i][k].blend (ctg[(k+1)%3], c[(k+1)%3], -ctg[(k+2)%3], c[(k+2)%3]);
			}
		}
	}

// Methods:
	/**
	 * Set the surface for this class.
 	 * @param domain domain geometry
	 * @param surface surface geometry
	 */
 	public boolean setSurface(PgElementSet domain, PgElementSet surface)
	{
		if (domain == null) {
			PsDebug.warning("missing domain geometry.");
			return false;
		}
		if (surface == null) {
			PsDebug.warning("missing surface geometry.");
			return false;
		}
		// Call parent.
		if  (!super.setSurface(domain,  surface))
			return false;
		// Check conformality.
		if  (domain.isConforming() != surface.isConforming())
		{
			// Check conformality.
			PsDebug.error("domain and surface have different conformality",this);
			return false;
		}

		// If surface has wrong dimension triangulate it.
		if (domain.getDimOfElements()  != 3)
		{
			PsDebug.warning ("domain="+domain.getName()+" not triangulated");
			PgElementSet.triangulate (domain);
		}
		if (surface.getDimOfElements() != 3)
		{
			PsDebug.warning ("surface="+surface.getName()+" not triangulated");
			PgElementSet.triangulate (surface);
		}
		// These arrays are read after triangulation, so every element has 3 entries when m_Jc is
		// sized.
		PiVector[] element   = m_surface.getElements();
		int noe = m_surface.getNumElements();
		int dim = m_surface.getDimOfVertices();

		// Reallocate edge tangents, if necessary.
		if (m_Jc == null || m_Jc.length != noe) {
			m_Jc = new PdVector[noe][];
		}
		for (int i = 0; i < noe; i++) {
			m_Jc[i] = PdVector.realloc (m_Jc[i], element[i].getSize(), dim);
		}
		// Compute the reflection transformations of the boundary components.
		m_rotMat = computeBndReflections (m_rotMat, m_bndList);
		
		// Determine to which boundary component belongs a vertex, or Special.
		m_bndCompOfVertex.setSize (m_surface.getNumVertices());
		// -2 means the vertex is on no listed boundary component or only on a cap. -1 means a
		// boundary vertex when no list exists. Values >= 0 index m_bndList and m_rotMat.
		m_bndCompOfVertex.setConstant(-2);
		if (m_bndList != null)
		{
			// Loop over boundary polygons and find reflections and constraint
			// for boundary elements, which are on a boundary polygon.
			for (int bndInd = 0; bndInd < m_bndList.length; bndInd++)
			{
				// Test Caps.
				if (m_bndList[bndInd].hasTag(2)) {
					// Cap polygons (tag 2) are skipped, so their vertices keep -2.
					continue;
				}
				// Get vertex index array of polygon.
				int nobv = m_bndList[bndInd].getNumVertices();
				int[] vertexInd = m_bndList[bndInd].getVertexInd().m_data;
				// Set BC index for vertices.
				for (int i = 0; i < nobv; i++) {
					// A vertex shared by several polygons keeps the index of the last one.
					m_bndCompOfVertex.setEntry (vertexInd[i], bndInd);
				}
			}
		}
		else
		{
			// No boundary list, mark vertices on the boundary with -1.
			PiVector[] neighbour = m_surface.getNeighbours();
			for (int i = 0; i < noe; i++) {
				for (int k = 0; k < 3; k++) {
					// Entry k is the neighbour across the edge facing vertex k. So the vertex
					// marked here is the one opposite the free edge.
					if (neighbour[i].getEntry(k) == -1)
						m_bndCompOfVertex.setEntry (element[i].getEntry(k),-1);
				}
			}
		}
		return true;
	}

 	/**
	 * Evaluate the energy itself.
	 * @param coord coordinate values of vertices
	 * @return energy value 
	 */
	public double eval(PdVector coord)
	{
		// Compute the tangents.
		initJc(coord);
		// initJc must run before both terms, because they only read m_Jc.
		double energy = 0.;
		// Add energy values.
		energy += evalInteriorEnergy(coord);
		energy += evalBoundaryEnergy(coord);
		return energy;
	}
	/**
	 * Evaluate the gradient of the energy functional.
	 * @param coord coordinate values of vertices
	 * @param gradient preallocated gradient
	 * @return the gradient of the energy functional
	 */
	public PdVector evalGradient(PdVector coord, PdVector gradient)
	{
		if (gradient == null) {
			// && binds tighter than ||. The warning fires when m_store is null, or when m_store is
			// empty but coord is not.
			if (m_store == null || m_store.getSize() == 0 && coord.getSize() != 0)
			{
				PsDebug.warning("PnEnergy not initialized, cannot evaluate gradient");
				return null;
			}
			else
				gradient = m_store;
		}
		gradient.setConstant(0.);
		// On a vertex count mismatch the gradient is returned zeroed and constrainGradient is not
		// applied.
		if (m_surface.getNumVertices() != m_nop)
			return gradient;

		// Compute edge tangents.
		initJc(coord);

		// Loop over all elements. At each triangle add the gradients of the rim
		// vertice. As the energy for a triangle is a symmetric function in the
		// three rim vertices, we have to do only one pass over all the triangles.
		PiVector[] element   = m_surface.getElements();
		PiVector[] neighbour = m_surface.getNeighbours();


		// Auxiliary variables.
		PdVector vCtg = new PdVector (3);
		double [] ctg = vCtg.m_data;
		boolean bCtgOutOfRange = false;
		PdMatrix norMat = new PdMatrix (3);
		PdMatrix rotMat = new PdMatrix (3);
		PdMatrix tmpMat = new PdMatrix (3);
		PdVector tmpVec = new PdVector (3);
		PdVector bndVec = new PdVector (3);
		PdVector vec1 = new PdVector (3);
		PdVector vec2 = new PdVector (3);
		PdVector vec3 = new PdVector (3);
		PdVector vec4 = new PdVector (3);
		PdVector vec5 = new PdVector (3);
		PdVector normal = new PdVector (3);
		PdVector[] vert = PdVector.realloc (null, 3, 3);
		PdVector[] JcNeigh = PdVector.realloc (null, 3, 3);
		PdVector[] c    = PdVector.realloc (null, 3, 3);

		// Loop over all triangles.
		int noe = m_surface.getNumElements();
		for (int i = 0; i < noe; i++)
		{
			// Get vertices from coord values.
			int k;
			for (k = 0; k < 3; k++){
				int ipos = 3*element[i].getEntry(k);
				vert[k].set(coord.m_data[ipos++],coord.m_data[ipos++],coord.m_data[ipos++]);
			}

			// Compute ctg of angles of element.
			PuVectorGeom.ctg (ctg, vert[0], vert[1], vert[2]);
			// Check.
			if (!bCtgOutOfRange && (vCtg.maxAbs() > 10000.))
			{
				bCtgOutOfRange = true;
				PsDebug.warning("ctg out of range, first in elem = " + i);
			}

			// Compute edges.
			for (k = 0; k < 3; k++) {
				c[k].sub (vert[(k+2)%3], vert[(k+1)%3]);
			}

			// Get the adjacent tangents (copy or reflect).
			for (k = 0; k < 3; k++)
			{
				// Get neighbour of element.
				int neighElem = neighbour[i].getEntry(k);
				if (neighElem != -1) {
					// Neighbour exists, so just copy.
					int locInd = m_surface.getOppVertexLocInd(i,k);
					// The neighbour's tangent for the shared edge sits at the neighbour's local
					// index of that edge, not at k.
					JcNeigh[k].copyArray (m_Jc[neighElem][locInd]);
				} else if (m_bndList == null || m_bndList.length <= 0 ||
							  m_surface.isConforming())
					// Make no reflection at the boundary, or conformal surface.
					JcNeigh[k].setConstant (0.);
				else {
					// Get local index.
					int vertInd = element[i].getEntry(k);
					// Without a neighbour, the element's own tangent is mapped by the matrix of
					// the vertex's boundary component.
					int bndInd = m_bndCompOfVertex.getEntry (vertInd);
					// For non-matching surfaces have to reflect, so reflect.
					if (bndInd < 0)
						JcNeigh[k].setConstant (0.);
					else
						JcNeigh[k].leftMultMatrix (m_rotMat[bndInd], m_Jc[i][k]);
				}
			}

			// Compute stiffness matrix of elements.
			normal.cross (c[2], c[1]);
			normal.normalize();
			norMat.adjoint (normal);
			tmpMat.adjoint (c[1], c[2]);
			rotMat.adjoint (c[2], c[1]);
			rotMat.sub (rotMat, tmpMat);
			// ctg1+ctg2 equals |c0|^2/(2*area), so this factor is 1/(2*area). For an equilateral
			// triangle of side 1: 2/sqrt(3) = 1.155 = 1/(2*0.433).
			rotMat.multScalar ((ctg[1]+ctg[2])/c[0].sqrLength());

			// For each element add the gradients of the involved rim vertices.
			for (k = 0; k < 3; k++)
			{
				// Get neighbour of element.
				int neighElem = neighbour[i].getEntry(k);
				// -NormalMat(t^c'')(t^Jc'')
				if (neighElem != -1) {
					vec1.leftMultMatrix (norMat, JcNeigh[k]);
					vec1.multScalar (ctg[(k+1)%3]+ctg[(k+2)%3]);
				}else
					vec1.setConstant(0.);
				tmpVec.copyArray(vec1);
				// c'  
				bndVec.copyArray(c[(k+1)%3]);
				// RotMatt^R (Jc')
				vec2.leftMultMatrix(rotMat, JcNeigh[(k+1)%3]);
				bndVec.sub(vec2);
				// -ctg'' ( NormalMat(t^c'') Jc')
				vec3.leftMultMatrix(norMat, JcNeigh[(k+1)%3]);
				vec3.multScalar(ctg[(k+2)%3]);
				bndVec.sub(vec3);
				tmpVec.add(bndVec);

				// -c''
				bndVec.setConstant(0.);
				bndVec.sub(c[(k+2)%3]);
				// RotMatt^R Jc''
				vec4.leftMultMatrix(rotMat, JcNeigh[(k+2)%3]);
				bndVec.add(vec4);
				// +ctg' ( NormalMat(t^c'') Jc'')
				vec5.leftMultMatrix(norMat, JcNeigh[(k+2)%3]);
				vec5.multScalar(ctg[(k+1)%3]);
				bndVec.sub(vec5);
				tmpVec.add(bndVec);

				// Add result to respective place in gradient.
				int ipos = 3*element[i].getEntry(k);
				for (int m = 0; m < 3; m++) {
					// The factor 2 comes from differentiating a squared length.
					gradient.m_data[ipos++] += 2.*tmpVec.m_data[m];
				}
			}
		}
		// Hook to enforce constraints.
		return constrainGradient (coord, gradient);
	}

	/**
	 * Evaluate the interior energy.
	 * @param coord coordinates of surface vertices
	 * @return Returna interior energy value.
	 */
	protected double evalInteriorEnergy (PdVector coord)
	{
		// Compute interior energy.
		int noe = m_surface.getNumElements();
		PdVector sumJc = new PdVector (m_dim);
		PiVector[] neighbour = m_surface.getNeighbours();
		// Loop over triangles.
		double energy = 0.;
		for (int i = 0; i < noe; i++)	{
			// If we have symmetric energy over edge, then run only over one half.
			for (int k = 0; k < 3; k++)
			{
				int neigh = neighbour[i].getEntry(k);
				// Every interior edge is counted once, from the element with the lower index. Free
				// edges have neigh = -1, which is below every i, so they are skipped too.
				if (neigh < i)
					continue;
				// Get local index in neghbour.
				int locInd = neighbour[neigh].getIndexOf (i);
				sumJc.add (m_Jc[i][k], m_Jc[neigh][locInd]);
				// Interior energy is integral over sqr length of sum of edges.
				energy += sumJc.sqrLength();
			}
		}
		return energy;
	}
	/**
	 * Evaluate the boundary energy.
	 * @param coord coordinates of surface vertices
	 * @return Return the boundary energy value.
	 */
	protected double evalBoundaryEnergy (PdVector coord)
	{
		// Assume no boundary term.
		if (m_bndList == null || m_bndList.length == 0) {
			return 0.;
		}
		double energy = 0.;
		// Loop over boundary polygons.
		for (int bndInd = 0; bndInd < m_bndList.length; bndInd++)
		{
			// Test Caps.
			if (m_bndList[bndInd].hasTag(2)) {
				continue;
			}
			// Get associated boundary constraints.
			PgBndConstraint bndConstr = m_bndList[bndInd].getBndConstraint();
			if (bndConstr == null)
				continue;
			// Get the bndElem, bndVert and other arrays.
			int nobe = m_bndList[bndInd].getNumElements();
			int[] elementInd       = m_bndList[bndInd].getElementInd().m_data;
			int[] vertexInd        = m_bndList[bndInd].getVertexInd().m_data;
			PiVector[] element     = m_surface.getElements();

			// Process special cases.
			// Mirror wrt to plane through a point.
			PdVector rotJc = new PdVector (3);
			// Only plane constraints (shape 4) add a boundary term. Other shapes contribute
			// nothing.
			if (bndConstr.hasShape (4))
			{
				// Loop over elements on boundary component.
				for (int i = 0; i < nobe; i++)
				{
					// Get edge tangents.
					int elemInd = elementInd[i];
					// Get local index in element
					int locInd = element[elemInd].getIndexOf (vertexInd[i]);
					PdVector Jc = m_Jc[elemInd][locInd];
					rotJc.leftMultMatrix (m_rotMat[bndInd], Jc);
					// Energy is int ( Jc + rotJc)^2
					rotJc.add (Jc);
					// Add half energy value for boundary.
					energy += rotJc.sqrLength() / 2.;
				}
			}
		}
		return energy;
	}

	/**
	 * Compute the reflections transformations for the bounding planes.
	 */
	private static PdMatrix[] computeBndReflections (PdMatrix[] rotMat, 
																	 PgBndPolygon[] bndList)
	{
		// Null is returned when there are no boundaries. evalGradient reads m_rotMat only when
		// m_bndList is non-empty.
		if (bndList == null || bndList.length == 0)
			return null; 
		// Allocate matrices.
		rotMat = PdMatrix.realloc (rotMat, bndList.length, 3, 3); 
		// Loop over boundary polygons.
		for (int bndInd = 0; bndInd < bndList.length; bndInd++)
		{
			// Test Caps.
			if (bndList[bndInd].hasTag(2)) {
				// Cap matrices are left as realloc returned them.
				continue;
			}
			// Get boundary constraint.
			PgBndConstraint bndConstr = bndList[bndInd].getBndConstraint();
			if (bndConstr == null) {
				rotMat[bndInd].setConstant(0.);
			} else if (bndConstr.hasShape (4)) {
				// Compute mirror wrt Plane.
				PdVector dir = bndConstr.m_dir;
				// Angle PI gives a half turn about m_dir.
				PuReflect.makeRotation (rotMat[bndInd], dir,Math.PI);
			} else {
				// Not yet supported, so set rotation matrix to zero.
				rotMat[bndInd].setConstant(0.);
			}
		}
		return rotMat;
	}
}
