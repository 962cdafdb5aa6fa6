package jvx.geom;

import jv.geom.PgElementSet;
import jv.geom.PgPolygon;
import jv.object.PsDebug;
import jv.vecmath.PdBary;
import jv.vecmath.PdBaryDir;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;
import jv.vecmath.PuVectorGeom;

import jvx.numeric.PnStraightestGeodesic;

/**
 * Class provides routines to handle barycentric coordinates relative to
 * triangle elements.
 * <p>
 * The class provides means to compute geometric quantities such as vertex angles
 * of the given geometry and to compute a scalar product given two directions on a
 * triangle element.
 * <p>
 * On top the class provides methods to compute geometric manipulations of directions
 * given w.r.t. barycentric coordinates on a triangle element and associated geometry.
 * <p>
 * Methods for translation of a polygon on an element set along a discretely
 * given vector field are provided in this class.
 * <p>
 * Moreover some recurring operations such as a type-of-position test or a generalized
 * subtraction are implemented.
 * <p>
 * The metric of the last used element is cached to prevent repeated computation.
 * All the methods are static such that we do not need to create an instance for
 * usage.
 * 
 * @see PdBaryDir
 * @see PdBary
 */
public final class PwBary {

	// --------------------------------------------------------
	// scalar
	// --------------------------------------------------------
	private static PgElementSet	m_prevGeom = null;
	private static int			m_prevElement = -1;
	private static double		m_xx;
	private static double		m_yy;
	private static double		m_zz;
	/**
	 * This is an absolute tolerance for lengths and norms; it does not scale with the size of the
	 * geometry.
	 */
	private static final double	m_eps = 1.e-10;

	/**
	 * Compute scalar product of the two given directions relative to metric defined
	 * by underlying geometry at the given element.
	 * 
	 * @param geom
	 *            underlying geometry of vector field
	 * @param element
	 *            index of element where to compute metric of
	 * @param a
	 *            left argument of scalar product as direction of barycentric coords
	 * @param b
	 *            right argument of scalar product as direction of barycentric coords
	 * @param bGeometryChanged
	 *            set to <b>true</b> if geometry has been changed since last operation of
	 *            scalar product operation
	 * @return scalar product of the given directions (0 if the element index
	 *         is not valid)
	 */
	public static double scalar(PgElementSet geom, int element,
			PdBaryDir a, PdBaryDir b, boolean bGeometryChanged) {
		// An invalid index returns 0 without touching the cached metric.
		if (element <0 || element >= geom.getNumElements()) {
			PsDebug.warning("Not a valid element index "+element+".");
			return 0.;
		}

		// The metric lives in static fields shared by scalar, norm and every method that calls
		// them. It is recomputed only when the geometry object or the element index differs from
		// the last call, or when the caller passes true. After vertices of the same geometry
		// object have moved, the flag must therefore be set.
		if (bGeometryChanged
			|| m_prevGeom != geom
			|| m_prevElement != element) {
			// compute triangle weights
			PiVector elem = geom.getElement(element);
			PdVector p1 = geom.getVertex(elem.m_data[0]);
			PdVector p2 = geom.getVertex(elem.m_data[1]);
			PdVector p3 = geom.getVertex(elem.m_data[2]);
			int 	 dim = p1.getSize();
			double	 xx = 0.;
			double	 yy = 0.;
			double	 zz = 0.;
			double	 tmp;
			for (int i = 0; i < dim; i++) {
				tmp = p2.m_data[i] - p3.m_data[i];
				xx += tmp * tmp;
				tmp = p3.m_data[i] - p1.m_data[i];
				yy += tmp * tmp;
				tmp = p1.m_data[i] - p2.m_data[i];
				zz += tmp * tmp;
			}
			// The weights are the dot products of the two edges at each corner. m_xx = (yy + zz -
			// xx) / 2 equals (p2 - p1)·(p3 - p1), and likewise for the other corners. For the
			// right triangle (0,0), (1,0), (0,1) the squared edges are xx = 2, yy = 1 and zz = 1,
			// which gives m_xx = 0, m_yy = 1 and m_zz = 1.
			tmp = 0.5 * (xx + yy + zz);
			m_xx 		 = tmp - xx;
			m_yy 		 = tmp - yy;
			m_zz 		 = tmp - zz;
			m_prevGeom   = geom;
			m_prevElement= element;
		}
		double[] aData = a.m_data;
		double[] bData = b.m_data;
		// This diagonal form equals the Euclidean dot product of the mapped vectors only when both
		// directions have coordinates summing to zero. With the triangle above, a = b = (-1, 1, 0)
		// gives 0 + 1 + 0 = 1, the squared length of the edge from p1 to p2.
		double	 scalar= aData[0] * bData[0] * m_xx
					   + aData[1] * bData[1] * m_yy
					   + aData[2] * bData[2] * m_zz;
		return scalar;
	}

	/**
	 * Compute the length of the given direction relative to metric defined by
	 * underlying geometry.
	 *
	 * @param geom
	 * 			  underlying geometry of vector field
	 * @param element
	 *            index of element where to compute metric of
	 * @param a
	 *            direction whose length is to be computed
	 * @param bGeometryChanged
	 *            set to <b>true</b> if geometry has been changed since last operation of
	 *            scalar product operation
	 * @return length of direction a (0 if the element index is not valid)
	 */
	public static double norm(PgElementSet geom, int element,
			PdBaryDir a, boolean bGeometryChanged) {
		if (element <0 || element >= geom.getNumElements()) {
			PsDebug.warning("Not a valid element index "+element+".");
			return 0.;
		}

		if (bGeometryChanged
			|| m_prevGeom != geom
			|| m_prevElement != element) {
			// compute triangle weights
			PiVector   elem=  geom.getElement(element);
			double[]   p1 	= geom.getVertex(elem.m_data[0]).m_data;
			double[]   p2 	= geom.getVertex(elem.m_data[1]).m_data;
			double[]   p3 	= geom.getVertex(elem.m_data[2]).m_data;
			double	 xx = 0;
			double	 yy = 0;
			double	 zz = 0;
			double	 tmp;
			for (int i = 0, n = geom.getDimOfVertices(); i < n; i++) {
				tmp = p2[i] - p3[i];
				xx += tmp * tmp;
				tmp = p3[i] - p1[i];
				yy += tmp * tmp;
				tmp = p1[i] - p2[i];
				zz += tmp * tmp;
			}
			tmp = 0.5 * (xx + yy + zz);
			m_xx 		 = tmp - xx;
			m_yy 		 = tmp - yy;
			m_zz 		 = tmp - zz;
			m_prevGeom   = geom;
			m_prevElement= element;
		}
		double aData[] = a.m_data;

		double	px  = aData[0];
		double	py  = aData[1];
		double	pz  = aData[2];
		double	val = px * px * m_xx
					+ py * py * m_yy
					+ pz * pz * m_zz;
		// Rounding, or coordinates that do not sum to zero, can make the quadratic form slightly
		// negative. Such values give length 0 instead of NaN from Math.sqrt.
		return (val >0.) ? Math.sqrt(val) : 0.;
	}

	// --------------------------------------------------------
	// getVertexAngles
	// --------------------------------------------------------
	/**
	 * Compute the angles between the edges of the triangles of the given vertex-star
	 * and return their sum.
	 * The result will be stored in <b>outAngles</b>. If argument <b>outAngles</b> is
	 * <b>null</b> a new local instance is used, if it has wrong size it is resized.
	 *
	 * @param star
	 *            vertex-star whose angles are to be computed
	 * @param geom
	 *            underlying geometry of vertex star
	 * @param outAngles
	 *            vector to store the angles in
	 * @return sum of all angles
	 */
	private static PdBaryDir	m_tmpEdge1 	= new PdBaryDir(3);
	private static PdBaryDir	m_tmpEdge2 	= new PdBaryDir(3);
	public static double getVertexAngles(PgVertexStar star, PgElementSet geom, PdVector outAngles) {

		// in triangle(ABC) compute cos(alpha)=angle(AB ; AC)
		// = skal(AB;AC) / |AB| / |AC|
		PiVector elements	= star.getElement();
		PiVector localInd	= star.getVertexLocInd();
		int 	starSize 	= elements.m_data.length;
		// If outAngles is null, the angles go into a local vector that the caller never sees, and
		// only the sum is returned.
		if (outAngles == null) {
			outAngles = new PdVector(starSize);
		}
		else if (outAngles.m_data == null || outAngles.m_data.length != starSize) {
			outAngles.setSize(starSize);
		}
		double a;							// current angle
		double theta = 0.;					// sum of angles
		boolean bRecalc = true;
		for (int i = 0; i < starSize; i++) {
			int ind = localInd.m_data[i];

			// These are the edges from the star vertex to the next vertex of element i and to the
			// one after it. Both have coordinates summing to zero, as scalar requires.
			m_tmpEdge1.m_data[ ind			] = -1.;
			m_tmpEdge1.m_data[(ind+1) % 3	] =  1.;
			m_tmpEdge1.m_data[(ind+2) % 3 ] =  0.;

			m_tmpEdge2.m_data[ ind			] = -1.;
			m_tmpEdge2.m_data[(ind+1) % 3	] =  0.;
			m_tmpEdge2.m_data[(ind+2) % 3 ] =  1.;

			// Only the first call forces a metric refresh. The cache still reloads whenever the
			// element index changes, so later elements are computed fresh.
			a = scalar(geom, elements.m_data[i], m_tmpEdge1, m_tmpEdge2, bRecalc);
			if (bRecalc) {
				bRecalc = false;
			}

			a /= norm(geom, elements.m_data[i], m_tmpEdge1, bRecalc);
			a /= norm(geom, elements.m_data[i], m_tmpEdge2, bRecalc);
			// Rounding can push the cosine just outside [-1, 1], where Math.acos returns NaN and
			// would spoil the sum.
			if (a > 1) {
				a = 1;
			}
			else if(a < -1) {
				a = -1;
			}
			a = Math.acos(a);

			outAngles.m_data[i] = a;
			theta += a;
		}
		return theta;
	}

	// ========================================================
	// transformation methods
	// ========================================================

	// --------------------------------------------------------
	// getGeodRepresentation
	// --------------------------------------------------------
	/**
	 * Get the geodesic representation of origDir in barycentric
	 * coordinates in all elements of the vertex star around the vertex with
	 * local index localvertexindex of element origElem.
	 * The elements and local vertex indices of the star are stored
	 * in elements and localind.
	 *
	 * @param geom
	 *            underlying geometry of vertex star
	 * @param origElem
	 *            start element index of origDir in geom
	 * @param origDir
	 *            original direction in element origElem
	 * @param localvertexindex
	 *            local index of the star vertex in origElem
	 * @param elements
	 *            elements of the vertex star, assigned by the method
	 * @param localind
	 *            local vertex indices in the star elements, assigned by the method
	 * @return array of directions in star corresponding to origDir,
	 * 		   or null on error
	 */
	public static PdBaryDir[] getGeodRepresentation(PgElementSet geom,
			int origElem, PdBaryDir origDir, int localvertexindex,
			PiVector elements, PiVector localind) {
		if (geom == null) {
			PsDebug.warning("Missing geometry.");
			return null;
		}
		if (origDir == null || origDir.getSize() != 3) {
			PsDebug.warning("Missing vector.");
			return null;
		}
		if (origElem < 0 || origElem >= geom.getNumElements()) {
			PsDebug.warning("Invalid element.");
			return null;
		}
		if (localvertexindex < 0 || localvertexindex >= 3) {
			PsDebug.warning("Invalid vertex.");
			return null;
		}


		PgVertexStar star=new PgVertexStar();
		star.makeVertexStar(geom, geom.getElement(origElem).m_data[localvertexindex], origElem);
		elements.setSize(star.getElement().getSize());
		elements.copy(star.getElement());

		PdBaryDir outdir[] = new PdBaryDir[star.getSize()];

		//calculate norm of the orginal direction
		double dirabs=norm(geom, origElem, origDir, true);
		//if this norm is zero, the orignal direction is zero, then all
		//resulting directions are zero
		if (dirabs<m_eps) {
			// A zero direction has no angle to the edge, so every element gets a zero direction
			// instead of a rotated one.
			for (int i=0; i<outdir.length; i++) {
				outdir[i]=new PdBaryDir(0.,0.,0.);
			}
			return outdir;
		}

		//calculate all the angles, necessary to define the new direction
		PdVector angles = new PdVector();
		double theta=getVertexAngles(star, geom, angles);
		//K is the angle deficit at the vertex, for open stars the
		//directions are distributed over 2*pi
		double K=2.*Math.PI-theta;
		// K must be taken from the real angle sum before theta is replaced. For open stars, theta
		// then spreads the directions over 2*pi, and K is inserted once when the walk crosses the
		// boundary.
		if (!star.isClosed()) theta=2.*Math.PI;
		int actelem=star.getFirstElemInd();
		PdBaryDir edge=new PdBaryDir(3);

		//alpha is one angle of the orignal direction against the first edge
		//of the element, where we start
		edge.m_data[localvertexindex]	=  1.;
		edge.m_data[(localvertexindex+1) % 3]=  0.;
		edge.m_data[(localvertexindex+2) % 3]=  -1.;
		// The metric of origElem was just loaded by the forced norm call, so false is sufficient
		// here.
		double alpha  = scalar(geom, origElem, origDir, edge, false);
		alpha /= dirabs;
		double absval = norm(geom, origElem, edge, false);
		if (absval < m_eps) {
			PsDebug.warning("Edges degenerated in element set.");
			return null;
		}
		alpha /= absval;

		if (alpha > 1) alpha=1;
		else
		if (alpha < -1) alpha=-1;

		alpha=Math.acos(alpha);
		// acos only yields [0, pi]. A positive coordinate at the next vertex puts origDir on the
		// other side of the edge, so the angle is mirrored to 2*pi - alpha.
		if (origDir.m_data[(localvertexindex+1) % 3]>0) alpha=2.*Math.PI-alpha;
		outdir[actelem]=new PdBaryDir(3);
		outdir[actelem].copy(origDir);
		// localind must be filled before the loop below, which reads the local vertex index of
		// each star element from it.
		localind.setSize(star.getVertexLocInd().getSize());
		localind.copy(star.getVertexLocInd());

		// normal is perpendicular to the current edge within the element,
		// n is a helper for the normal component of the new direction
		PdBaryDir normal = new PdBaryDir(3);
		PdBaryDir n=new PdBaryDir(3);

		//beta accumulates the vertex angles of the elements already passed
		double beta=0;
		// k runs once around the star, starting after the origin element and wrapping with the
		// modulo. The origin element keeps the exact copy of origDir.
		for (int k=actelem+1; k<actelem+star.getSize(); k++) {
			int i=k % star.getSize();
			if (!star.isClosed() && (k == star.getSize()))
				beta+=K;
			// (for open stars the angle deficit is added when passing the boundary)

			//edge from the star vertex to the next vertex of the element
			int ind = localind.m_data[i];
			edge.m_data[ ind 			  ] 	=  -1;
			edge.m_data[(ind+1) % 3	] 	=   1;
			edge.m_data[(ind+2) % 3   ] 	=   0;

			// normalize the current edge
			absval = norm(geom, elements.m_data[i], edge, false);
			if (absval < m_eps) {
				PsDebug.warning("Edges degenerated in element set.");
				return null;
			}
			edge.multScalar(1. / absval);

			// the normal on the current edge is obtained by removing the
			// edge component from the second edge fiOp
			PdBaryDir fiOp = new PdBaryDir(3);

			fiOp.m_data[ ind 			] =  -1;
			fiOp.m_data[(ind+1) % 3	] 	=   0;
			fiOp.m_data[(ind+2) % 3	] 	=   1;

			normal		  =new PdBaryDir(3);
			normal.copy(edge);

			// This is a Gram-Schmidt step. Subtracting the component of fiOp along the unit edge
			// leaves a vector perpendicular to the edge inside the element.
			normal.multScalar(-1.*scalar(geom, elements.m_data[i], fiOp, edge, false));
			normal.m_data[0]+=fiOp.m_data[0];
			normal.m_data[1]+=fiOp.m_data[1];
			normal.m_data[2]+=fiOp.m_data[2];
			absval=norm(geom, elements.m_data[i], normal, false);

			if (Math.abs(absval) < m_eps) {
				PsDebug.warning("Edges degenerated in geometry.");
				return null;
			}

			normal.multScalar(1./absval);
			// This is the angle of the new direction against the current edge: half the angle sum,
			// minus the angles already passed and the start angle. With theta = 2*pi, beta = 0 and
			// alpha = pi/2 it gives pi/2, i.e. the normal.
			double a= theta/2.-beta-alpha;
			outdir[i]=new PdBaryDir(3);
			outdir[i].copy(edge);
			outdir[i].multScalar(Math.cos(a));
			n.copy(normal);
			n.multScalar(Math.sin(a));
			outdir[i].m_data[0]+=n.m_data[0];
			outdir[i].m_data[1]+=n.m_data[1];
			outdir[i].m_data[2]+=n.m_data[2];

			// The unit combination of edge and normal is scaled back to the length of origDir.
			outdir[i].multScalar(dirabs);
			//and then we prepare the next angle for the line in the next element
			beta+=angles.m_data[i];
		}
		return outdir;
	}

	// --------------------------------------------------------
	// getTransRepresentation
	// --------------------------------------------------------
	/**
	 * Get the transport representation of origDir in barycentric
	 * coordinates in all elements of the vertex star, where the angles
	 * are scaled such that the total vertex angle corresponds to 2*pi.
	 *
	 * @param geom
	 *            underlying geometry of vertex star
	 * @param origElem
	 *            start element index of origDir in geom
	 * @param origDir
	 *            original direction in element origElem
	 * @param localvertexindex
	 *            local index of the star vertex in origElem
	 * @param elements
	 *            elements of the vertex star in star order, assigned by the method
	 * @param locind
	 *            local vertex indices in star order, assigned by the method
	 * @return array of directions in star corresponding to origDir,
	 * 		   or null on error
	 */
	public static PdBaryDir[] getTransRepresentation(PgElementSet geom, int origElem,
			PdBaryDir origDir, int localvertexindex,PiVector elements,PiVector locind) {
		
		if (geom == null) {
			PsDebug.warning("Missing geometry.");
			return null;
		}
		if (origDir == null || origDir.getSize() != 3) {
			PsDebug.warning("Missing vector.");
			return null;
		}
		if (origElem < 0 || origElem >= geom.getNumElements()) {
			PsDebug.warning("Invalid element.");
			return null;
		}
		if (localvertexindex < 0 || localvertexindex >= 3) {
			PsDebug.warning("Invalid vertex.");
			return null;
		}
		
		
		// The call below reorders elements and locind so that index 0 is the start element, and
		// fills betaArr in the same order.
		PdVector betaArr=new PdVector(1);
		
		//compute the angles beta of origDir relative to the star elements
		double theta=getTransRepresentationValues(geom,origElem,origDir,localvertexindex,elements,locind,betaArr);
		// The last metric computed by getTransRepresentationValues is that of origElem, so false
		// is enough.
		double absdir=norm(geom,origElem,origDir,false);
		
		//compute a direction in each element of the star from its beta
		int num2=elements.getSize();
		PdBaryDir[] outdir=new PdBaryDir[num2];
		PdBaryDir edge=new PdBaryDir(3);
		PdBaryDir edge2=new PdBaryDir(3);
		for(int j=0; j<num2; j++) {
			//element, local vertex index and beta of the j-th star element
			int elem=(int)elements.getEntry(j);
			int vert=(int)locind.getEntry(j);
			double beta=betaArr.getEntry(j);
			
			edge.m_data[vert]=-1;
			edge.m_data[(vert+1) % 3]=1;
			edge.m_data[(vert+2) % 3]=0;
			edge2.m_data[vert]=-1;
			edge2.m_data[(vert+1) % 3]=0;
			edge2.m_data[(vert+2) % 3]=1;
			
			double abs=norm(geom,elem,edge,false);
			// A degenerate edge is only reported. The unnormalized edge is then rotated, so the
			// result's length no longer equals absdir.
			if(abs<m_eps) {
				PsDebug.warning("Edges degenerated.");
			}
			else {
				edge.multScalar(1./abs);
			}
			
			// This is half of the vertex angle of this element, measured from the unit edge to the
			// second edge.
			double angle=getOrientedAngle(geom,elem,edge,edge2,false)/2.;
			// This maps the summed angle onto a full turn. For a closed flat star, theta = 2*pi
			// and the expression reduces to -beta.
			double effectangle=angle-2.*Math.PI/theta*(beta+angle);
			outdir[j]=new PdBaryDir(3);
			// rotateInElement keeps the length of the unit edge, so multiplying by absdir restores
			// origDir's length. A zero origDir gives zero directions.
			rotateInElement(geom,elem,edge,(double)effectangle,outdir[j],false);
			outdir[j].multScalar(absdir);
		}
		return outdir;
	}

	// --------------------------------------------------------
	// getTransRepresentationValues
	// --------------------------------------------------------
	/**
	 * Get beta's for the directions on the triangles of the vertexstar
	 * for the orignal direction
	 *
	 * @param geom
	 *            geom
	 * @param origElem
	 *            orignal element
	 * @param origDir
	 *            original direction in element origElem
	 * @param localvertexindex
	 *            localvertexindex
	 * @param elements
	 *            elements of the vertex star in star order, assigned by the method
	 * @param locind
	 *            local vertex indices in star order, assigned by the method
	 * @param betas
	 *            direction of beta's
	 * @return sum of the vertex angles, 2*pi for open stars, 0 on error
	 */
	public static double getTransRepresentationValues(PgElementSet geom,
			int origElem, PdBaryDir origDir, int localvertexindex,
			PiVector elements, PiVector locind, PdVector betas) {
		if (geom == null) {
			PsDebug.warning("Missing geometry.");
			return 0.;
		}
		if (origDir == null || origDir.getSize() != 3) {
			PsDebug.warning("Missing vector.");
			return 0.;
		}
		if (origElem < 0 || origElem >= geom.getNumElements()) {
			PsDebug.warning("Invalid element.");
			return 0.;
		}
		//get the vertex star
		PgVertexStar star=new PgVertexStar();
		// Precondition: localvertexindex lies in 0..2.
		star.makeVertexStar(geom, geom.getElement(origElem).
				m_data[localvertexindex], origElem);
		
		//reorder elements and local vertex indices such that the star order
		//starts at the element containing origDir
		int actelem=star.getFirstElemInd();
		int size=star.getElement().getSize();
		locind.setSize(size);
		elements.setSize(size);
		// This rotates the star order so that entry 0 is the start element. Example: size 5 and
		// actelem 3 give the order 3, 4, 0, 1, 2.
		for(int k=0; k<size; k++) {
			elements.setEntry(k,star.getElement().getEntry((k+actelem) % size));
			locind.setEntry(k,star.getVertexLocInd().getEntry((k+actelem) % size));
		}
		PdVector angles = new PdVector();
		double theta=getVertexAngles(star,geom,angles);
		double K=2.*Math.PI-theta;
		// As in getGeodRepresentation, K uses the real sum before theta is replaced by 2*pi for
		// open stars.
		if (!star.isClosed()) theta=2.*Math.PI;
		
		PdBaryDir edge=new PdBaryDir(3);
		edge.m_data[(localvertexindex)]=-1.;
		edge.m_data[(localvertexindex+1) % 3]=0.;
		edge.m_data[(localvertexindex+2) % 3]=1.;
		
		//beta starts with the oriented angle between origDir and edge,
		//only in the case of empty origDir it stays zero
		double beta=0;
		double dirabs=norm(geom,origElem,origDir,true);
		// getOrientedAngle returns negative infinity for a degenerate vector, so a near-zero
		// direction keeps beta at zero instead.
		if(dirabs>=m_eps) {
			beta=getOrientedAngle(geom,origElem,origDir,edge,false);
		}
		
		// The start element's entry is the full angle sum minus its own vertex angle, plus the
		// angle of origDir.
		betas.setSize(size);
		//first beta
		betas.setEntry(0,theta-angles.m_data[actelem]+beta);
		// Each entry is stored before the element's own vertex angle is added, so it holds the
		// angles of the elements passed before it.
		for(int k=actelem+1; k<actelem+star.getSize(); k++) {
			int i=k % star.getSize();
			if (!star.isClosed() && (k == star.getSize())) {
				beta+=K;
			}
			//store beta for each element
			betas.setEntry(k-actelem,beta);
			//add the vertex angle of the i-th element
			beta+=angles.m_data[i];
		}
		return theta;
	}

	// --------------------------------------------------------
	// getProjRepresentation
	// --------------------------------------------------------
	/**
	 * Get the projected representation of origDir in barycentric coordinates
	 *
	 * @param geom
	 *            underlying geometry of vertex star
	 * @param origElem
	 *            start element index of origDir in geom
	 * @param origDir
	 *            original direction in element origElem
	 * @param localvertexindex
	 *            local index of the star vertex in origElem
	 * @param elements
	 *            elements of the vertex star, assigned by the method
	 * @param locind
	 *            local vertex indices in the star elements, assigned by the method
	 * @return array of directions in star corresponding to origDir,
	 * 		   or null on error
	 */
	public static PdBaryDir[] getProjRepresentation(PgElementSet geom,
			int origElem, PdBaryDir origDir, int localvertexindex,
			PiVector elements, PiVector locind) {
		if (geom == null) {
			PsDebug.warning("Missing geometry.");
			return null;
		}
		if (origDir == null || origDir.getSize() != 3) {
			PsDebug.warning("Missing vector.");
			return null;
		}
		if (origElem < 0 || origElem >= geom.getNumElements()) {
			PsDebug.warning("Invalid element.");
			return null;
		}
		if (localvertexindex < 0 || localvertexindex >= 3) {
			PsDebug.warning("Invalid vertex.");
			return null;
		}
		PgVertexStar star=new PgVertexStar();
		star.makeVertexStar(geom, geom.getElement(origElem).
				m_data[localvertexindex], origElem);
		
		int actelem=star.getFirstElemInd();
		elements.setSize(star.getElement().getSize());
		elements.copy(star.getElement());
		locind.setSize(star.getVertexLocInd().getSize());
		locind.copy(star.getVertexLocInd());
		
		PdBaryDir outdir[] = new PdBaryDir[star.getSize()];
		PiVector[] elem=geom.getElements();
		PdVector[] vertex=geom.getVertices();
		//direction in world coords
		int dim=geom.getDimOfVertices();
		PdVector dir=new PdVector(dim);
		for(int i=0; i<dim; i++) dir.m_data[i]=0.;
		// This builds the world vector sum_k origDir_k * p_k. For coordinates summing to zero it
		// is a difference of points, so no base point is needed. Example: (-1, 1, 0) gives p1 -
		// p0.
		for(int j=0; j<dim; j++) {
			for(int k=0; k<3; k++) {
				dir.m_data[j]+=origDir.m_data[k]*vertex[elem[origElem].m_data[k]].m_data[j];
			}
		}
		for(int i=0; i<outdir.length; i++) {
			// The start element keeps origDir exactly rather than a projected copy with rounding.
			if(i==actelem) {
				outdir[i]=new PdBaryDir(3);
				outdir[i].copy(origDir);
			}
			else {
				// project vector onto element, store as BarycentricVector
				outdir[i]=new PdBaryDir(3);
				// elements keeps the star's own order here, so outdir[i] belongs to elements[i].
				projectOntoElement(geom, elements.m_data[i], dir,outdir[i]);
			}
		}
		return outdir;
	}
	
	// --------------------------------------------------------
	// projectOntoElement
	// --------------------------------------------------------
	/**
	 * Project the given vector onto the plane of element elemInd of geom and
	 * store the result as barycentric direction.
	 *
	 * @param geom
	 *            geom
	 * @param elemInd
	 *            element's index of geom
	 * @param vector
	 *            vector to project
	 * @param outdir
	 *            the output direction in bary coords
	 * @return false if an argument is missing or the element is degenerated
	 */
	private static PdVector[] m_projVert = null;
	private static PdVector m_projN = new PdVector();
	public static boolean projectOntoElement(PgElementSet geom, int elemInd,
			PdVector vector, PdBaryDir outdir) {
		if (geom == null) {
			PsDebug.warning("Missing geometry.");
			return false;
		}
		if (vector == null) {
			PsDebug.warning("Missing vector.");
			return false;
		}
		if (outdir == null) {
			PsDebug.warning("Missing output variable.");
			return false;
		}
		PiVector[] elem=geom.getElements();
		PdVector[] vertex=geom.getVertices();
		int dim=geom.getDimOfVertices();

		// The scratch vectors are static and shared by all calls.
		if (m_projVert == null) {
			m_projVert = new PdVector[3];
			for (int i = 0; i < 3; i++) {
				m_projVert[i] = new PdVector(dim);
			}
		}

		// The scratch vertices are overwritten with edge vectors below, so they are recopied from
		// the geometry on every call. setSize adapts them to the current dimension.
		for(int j=0; j<3; j++) {
			m_projVert[j].setSize(vertex[elem[elemInd].m_data[j]].getSize());
			m_projVert[j].copy(vertex[elem[elemInd].m_data[j]]);
		}

		// From here on, m_projVert[1] and m_projVert[2] hold the edges e1 = p1 - p0 and e2 = p2 -
		// p0.
		m_projVert[1].sub(m_projVert[0]);
		m_projVert[2].sub(m_projVert[0]);
		m_projN.setSize(dim);
		for(int j=0; j<dim; j++) m_projN.m_data[j]=0.;
		double absval;
		double s;
		// In 3D the component along the unit normal is removed so the vector lies in the
		// triangle's plane. In lower dimensions the vector is taken as already lying in the plane
		// and is copied.
		if(dim==3) {
			m_projN.cross(m_projVert[1], m_projVert[2]);
			absval=m_projN.length();
			if(absval<m_eps) {
				PsDebug.warning("Elements degenerated in element set.");
				return false;
			}
			m_projN.multScalar(1./absval);
			s=PdVector.dot(m_projN, vector);
			m_projN.multScalar(-s);
			m_projN.add(vector);
		}
		else if(dim<3) {
			m_projN.copy(vector);
		}
		absval=m_projVert[1].sqrLength();
		if(absval<m_eps) {
			PsDebug.warning("Elements degenerated in element set.");
			return false;
		}
		// This is a Gram-Schmidt step. v1 is the coefficient along e1 and v3 is the e1 component
		// of e2. e2 is then replaced by e2' = e2 - v3*e1, which is perpendicular to e1.
		double v1=PdVector.dot(m_projN, m_projVert[1]) / absval;
		double v3=PdVector.dot(m_projVert[2], m_projVert[1]) / absval;
		m_projVert[1].multScalar(-v3);
		m_projVert[2].add(m_projVert[1]);

		absval=m_projVert[2].sqrLength();
		if(absval<m_eps) {
			PsDebug.warning("Elements degenerated in element set.");
			return false;
		}

		double v2=PdVector.dot(m_projN, m_projVert[2]) / absval;
		outdir.setSize(3);
		outdir.setElementInd(elemInd);
		// The vector equals v1*e1 + v2*e2' = (v1 - v2*v3)*e1 + v2*e2. These become weights on p1
		// and p2, with p0 carrying minus their sum, so the coordinates sum to zero. Example: e1 =
		// (1,0,0), e2 = (0,1,0) and vector (2,3,0) give v1 = 2, v3 = 0, v2 = 3 and the result (-5,
		// 2, 3).
		outdir.m_data[0] = -v1-v2+v2*v3;
		outdir.m_data[1] = v1-v2*v3;
		outdir.m_data[2] = v2;
		return true;
	}

	public static PdBary projectOntoElement(PgElementSet geom, int elementIdx, PdVector point, PdBary outBary) {
		// This projects along the element normal, i.e. orthogonally onto the triangle's plane.
		return projectOntoElement(geom, elementIdx, point, geom.getElementNormal(elementIdx), outBary);
	}

	/**
	 * Given a point and direction, compute a barycentric representation
	 * of the point relative to the triangle element, s.t. the result
	 * is the intersection of the line with the triangle as defined by the
	 * element index and vertex coordinates.
	 * If the intersection does not lie within the triangle (yet still in plane)
	 * the barycentric values are not in the range [0, 1] but someones may be
	 * greater than 1 or smaller than 0.
	 * If direction and the triangle are parallel null is returned.
	 * 
	 * @param geom
	 *            element set where to find element index
	 * @param elementIdx
	 *            element index of the triangle to project onto
	 * @param point
	 *            point to project
	 * @param dir
	 *            projection direction
	 * @param outBary
	 *            result, created if null
	 * @return result of the projection, or null if the element is not a
	 *         triangle or the direction is parallel to the triangle
	 */
	public static PdBary projectOntoElement(PgElementSet geom, int elementIdx,
	        PdVector point, PdVector dir, PdBary outBary) {
		PiVector element = geom.getElement(elementIdx);
		if (element.getSize() != 3) {
			PsDebug.warning("Dimension of element must be 3.");
			return null;
		}
		if (outBary == null) {
			outBary = new PdBary(3);
		}
		else {
			outBary.setSize(3);
		}
		int dim = geom.getDimOfVertices();
		// Each coordinate is the triple product (point - v1)·(dir × (v2 - v1)) for the edge
		// opposite vertex i. The index shifts spell out the 3D cross product componentwise. The
		// sum of the three does not depend on point: it is dir dotted with twice the area normal.
		for (int i = 0; i < 3; i++) {
			PdVector v1 = geom.getVertex(element.m_data[(i + 1) % 3]);
			PdVector v2 = geom.getVertex(element.m_data[(i + 2) % 3]);
			outBary.m_data[i] = 0;
			for (int j = 0; j < dim; j++) {
				outBary.m_data[i]
		                += (point.m_data[j] - v1.m_data[j])
							* (dir.m_data[(j + 1) % 3] * (v2.m_data[(j + 2) % 3] - v1.m_data[(j + 2) % 3])
							-  dir.m_data[(j + 2) % 3] * (v2.m_data[(j + 1) % 3] - v1.m_data[(j + 1) % 3]));
			}
		}
		double sum = outBary.m_data[0] + outBary.m_data[1] + outBary.m_data[2];
		// The test is absolute, so its effect scales with the triangle's area and the length of
		// dir. Example: the unit right triangle in the xy-plane with dir (0,0,1) has sum ±1, and
		// point (0.25, 0.25, 5) maps to (0.5, 0.25, 0.25).
		if (sum <= 1.e-10 && sum >= -1.e-10) {
			return null;
		}
		for (int i = 0; i < 3; i++) {
			outBary.m_data[i] /= sum;
		}
		outBary.setElementInd(elementIdx);
		return outBary;
	}

	/**
	 * Compute the exact projection of the given barycentric coordinates onto
	 * the triangles edge given by edgeInd, s.t. the opposite barycentric value
	 * wrt. edgeInd is zero.
	 * 
	 * @param geom
	 *            element set to find the edge to project to
	 * @param bary
	 *            input and output barycentric coordinates
	 * @param edgeInd
	 *            local edge index to project onto
	 */
	public static void projectOntoElementEdge(PgElementSet geom, PdBary bary, int edgeInd) {
		// setup indices
		int v0 = edgeInd;
		int v1 = (edgeInd + 1) % 3;
		int v2 = (edgeInd + 2) % 3;
		// collect triangle vertices
		PiVector element = geom.getElement(bary.getElementInd());
		PdVector vertex0 = geom.getVertex(element.m_data[v0]);
		PdVector vertex1 = geom.getVertex(element.m_data[v1]);
		PdVector vertex2 = geom.getVertex(element.m_data[v2]);
		// compute dot-product between projected vertex0 and edge
		double d = (bary.m_data[v0] * PdVector.dot(vertex1, vertex2, vertex0)
				 +  bary.m_data[v2] * PdVector.dot(vertex1, vertex2, vertex2));
		// compute squared edge length
		double sqrEdgeLength = PdVector.sqrDist(vertex1, vertex2);
		// check for degeneracy
		if (sqrEdgeLength <= 1.e-10) {
			// A degenerate edge leaves bary unchanged.
			PsDebug.warning("Degenerated triangle");
			return;
		}
		// normalize dot-product
		d /= sqrEdgeLength;
		// compose new barycentric coordinates
		bary.m_data[v0] =  0;
		// The two remaining coordinates sum to one. A d outside [0, 1] means the foot point lies
		// beyond the edge's ends; no clamping is done here.
		bary.m_data[v1] =  1 - d;
		bary.m_data[v2] =  d;
	}

	/**
	 * Project given barycentric coordinates to target if not already inside.
	 * The point is projected onto the edge opposite to its last negative
	 * coordinate, and if needed onto a second edge.
	 * 
	 * @param target
	 *            target where to project onto
	 * @param inOutBary
	 *            point to project on input and result on output
	 */
	public static void projectToInside(PgElementSet target, PdBary inOutBary) {
		int neg1;
		// Precondition: at least one coordinate is negative. Otherwise this scan runs past index
		// 0.
		for (neg1 = 2; inOutBary.m_data[neg1] >= 0; --neg1); // get last negative coordinate
		int neg2;
		for (neg2 = neg1 - 1; neg2 != -1 && inOutBary.m_data[neg2] >= 0; --neg2); // get previous negative coordinate
		projectOntoElementEdge(target, inOutBary, neg1); // project onto edge opposite to neg1
		inOutBary.projectToInside(); // ensure that inOutBary lies within proper element or at most at given vertex
		int vert = liesOnVertex(inOutBary);
		// A second projection happens only when two coordinates were negative and the first
		// projection ended on the vertex of the single non-negative coordinate.
		if (neg2 != -1 && vert != -1 && vert != neg1 && vert != neg2) {
			projectOntoElementEdge(target, inOutBary, neg2); // project onto edge opposite to neg2
			inOutBary.projectToInside(); // ensure that inOutBary lies within proper element or at most at given vertex
		}
	}

	/**
	 * Project the given barycentric coordinates onto the given edge index, i.e.,
	 * set the given edge index to 0.
	 * If the other values become negative normalization using the triangle area
	 * is not possible. Instead
	 * - positive components are projected to 1 and
	 * - negative components are set to 0.
	 * 
	 * @param edgeInd
	 *            index of the edge where to project to
	 * @param bary
	 *            barycentric coordinates to project
	 */
	public static void projectOntoElementEdge(int edgeInd, PdBary bary) {
		bary.m_data[edgeInd] = 0;
		int i = (edgeInd + 1) % 3;
		int j = (edgeInd + 2) % 3;
		// If the two remaining coordinates sum to zero, the scale is infinite. Example: (-0.2,
		// 0.9, 0.3) with edge 0 becomes (0, 0.75, 0.25). (0.5, 0.8, -0.3) first becomes (0, 1.6,
		// -0.6) and is then snapped to (0, 1, 0).
		double scale = 1 / (bary.m_data[i] + bary.m_data[j]);
		bary.m_data[i] *= scale;
		bary.m_data[j] *= scale;
		if (bary.m_data[i] < 0) {
			bary.m_data[i] = 0;
			bary.m_data[j] = 1;
		}
		else if (bary.m_data[j] < 0) {
			bary.m_data[j] = 0;
			bary.m_data[i] = 1;
		}
		bary.projectToInside();
	}

	// --------------------------------------------------------
	// projectOntoElementSet
	// --------------------------------------------------------
	/**
	 * Project the given point onto the closest element of the given elementSet.
	 * 
	 * @param geom
	 *            element set to project onto
	 * @param point
	 *            point to project
	 * @param outBary
	 *            output variable
	 * @return barycentric coordinates of the projection, or null if none found
	 */
	public static PdBary projectOntoElementSet(PgElementSet geom,
			PdVector point, PdBary outBary) {
		if (outBary == null) {
			outBary = new PdBary(3);
		}
		else {
			outBary.setSize(3);
		}
		int numElements = geom.getNumElements();
		double minDist = Double.POSITIVE_INFINITY;
		PdBary bary = new PdBary(3);
		PdVector p = new PdVector(3);
		for (int e = 0; e < numElements; ++e) {
			double dist = Math.abs(PuVectorGeom.distOfPointToPlane(point, geom.getVertex(geom.getElement(e).m_data[0]), geom.getElementNormal(e)));
			// The distance to an element's supporting plane is a lower bound on the distance to
			// the triangle. Elements whose plane is no closer than the best hit so far are
			// therefore skipped.
			if (dist >= minDist) continue;
			projectOntoElement(geom, e, point, bary); // project point onto supporting plane of element
			// If the foot point on the plane is outside the triangle, the distance is measured
			// again from the clamped point.
			if (!bary.isInside()) {
				bary.projectToInside(); // project result to inside of element if not yet inside
				PdVector v0 = geom.getVertex(geom.getElement(e).m_data[0]);
				PdVector v1 = geom.getVertex(geom.getElement(e).m_data[1]);
				PdVector v2 = geom.getVertex(geom.getElement(e).m_data[2]);
				bary.getVertex(p, v0, v1, v2);
				dist = p.dist(point);
			}
			if (dist < minDist) {
				minDist = dist;
				outBary.copy(bary);
			}
		}
		// minDist stays infinite when no element produced a distance, e.g. for an empty element
		// set.
		if (minDist == Double.POSITIVE_INFINITY) {
			return null;
		}
		return outBary;
	}

	/**
	 * Project the given point onto the polygon.
	 * Projecting means to find the point on the polygon which is closest to the given
	 * point.
	 * The result is computed w.r.t. the polygon's edges as barycentric coordinates.
	 * The value returned corresponds to the squared length of the projection.
	 * 
	 * @param vertex
	 *            point to project onto the polygon
	 * @param polygon
	 *            polygon to project onto
	 * @param bary2D
	 *            result as barycentric coordinates on polygon edges.
	 * @return squared length of projection
	 */
	public static double projectOntoPolygon(PdVector vertex, PgPolygon polygon, PdBary bary2D) {
		int 	numE = polygon.getNumEdges();
		int 	numV = polygon.getNumVertices();
		double	minDist = Double.MAX_VALUE;
		PdBary  bary = new PdBary(2);
		PdVector point = new PdVector(3);
		for (int e = 0; e < numE; e++) {
			// The modulo joins the last edge back to vertex 0 when the polygon has as many edges
			// as vertices.
			int ne = (e+1) % numV;
			PdVector v0 = polygon.getVertex(e);
			PdVector v1 = polygon.getVertex(ne);
			PdBary.getBary(bary, vertex, v0, v1);
			bary.projectToInside();
			bary.getVertex(point, v0, v1);
			double distance = point.sqrDist(vertex);
			if (distance < minDist) {
				minDist = distance;
				bary2D.copy(bary);
				bary2D.setElementInd(e);
			}
		}
		// This is a squared distance. With no edges it is Double.MAX_VALUE and bary2D is left
		// unchanged.
		return minDist;
	}

	// --------------------------------------------------------
	// getOrientedAngle
	// --------------------------------------------------------
	/**
	 * Get the signed angle between two vectors in barycentric coords
	 *
	 * @param geom
	 *            geom
	 * @param elemInd
	 *            index of element given
	 * @param a
	 *            first barycentric vector
	 * @param b
	 *            second barycentric vector
	 * @param bForceRecalc
	 *            force recalculation of intern metric matrix
	 * @return oriented angle between a and b in range [-PI,PI], or
	 *         Double.NEGATIVE_INFINITY if the edge or one of the vectors
	 *         is degenerated
	 */	
	private static PdBaryDir m_angleEdge 	= new PdBaryDir(3);
	private static double[]	 m_angleOriented= new double[2];
	private static PdBaryDir []m_angleVectors=new PdBaryDir[2];
	public static double getOrientedAngle(PgElementSet geom, int elemInd,
			PdBaryDir a, PdBaryDir b, boolean bForceRecalc) {
		double angle;
		double errorVal = Double.NEGATIVE_INFINITY;

		// use edge containing only first and second vertex
		m_angleEdge.m_data[ 0] =  0;
		// The reference edge runs from vertex 1 to vertex 2. Every direction along it has first
		// coordinate 0, so the sign of a vector's first coordinate tells on which side of the edge
		// it points.
		m_angleEdge.m_data[ 1] = -1;
		m_angleEdge.m_data[ 2] =  1;

		double edgenorm = norm(geom, elemInd, m_angleEdge, bForceRecalc);

		if (edgenorm < m_eps) {
			PsDebug.warning("Edges degenerated.");
			return errorVal;
		}
		m_angleEdge.multScalar(1./edgenorm);

		m_angleVectors[0]=a;
		m_angleVectors[1]=b;
		for (int i = 0; i < 2; i++) {
			// The metric was refreshed by the edge norm above if that was requested, so the loop
			// passes false.
			m_angleOriented[i] = scalar(geom, elemInd, m_angleVectors[i], m_angleEdge, false);
			double absval = norm(geom, elemInd, m_angleVectors[i], false);

			if (absval < m_eps) {
				PsDebug.warning("Vector degenerated no."+i+".");
				if (m_angleVectors[i] != null) {
					PsDebug.warning(m_angleVectors[i].toShortString());
				}
				return errorVal;
			}
			m_angleOriented[i] /= absval;

			if (m_angleOriented[i] > 1) {
				m_angleOriented[i] = 1;
			}
			else if(m_angleOriented[i] < -1) {
				m_angleOriented[i] = -1;
			}

			m_angleOriented[i] = Math.acos(m_angleOriented[i]);

			// Math.acos only yields [0, pi], and the side test turns this into a signed angle. The
			// edge itself gives 0 and its reverse gives pi.
			if (m_angleVectors[i].m_data[0] < 0) {
				m_angleOriented[i] *= -1;
			}
		}

		// The difference lies in [-2*pi, 2*pi] and is wrapped into [-pi, pi].
		angle = m_angleOriented[1] - m_angleOriented[0];
		while (angle > Math.PI) {
			angle -= 2 * Math.PI;
		}
		while (angle < -Math.PI) {
			angle += 2 * Math.PI;
		}

		return angle;
	}

	// --------------------------------------------------------------
	// getOrientedAngleAtVertex
	// --------------------------------------------------------------
	/**
	 * Get the oriented angle between the two given  directions dir1, dir2
	 * at the same given vertex wich is local indexed by localvertind1,2 in elemind1,2,
	 *
	 * @param geom
	 *            geom
	 * @param elemind1
	 *            index of the first element
	 * @param dir1
	 *            first direction in elemind1
	 * @param localvertind1
	 *            index of the given vertex in elemind1
	 * @param elemind2
	 *            index of the second element, may be neighbor of the first element or not
	 * @param dir2
	 *            second direction in elemind2
	 * @param localvertind2
	 *            index of the given vertex in elemind2
	 * @param recalc
	 *            should the edges and the angle be recalculated
	 * @return angle between dir1 and dir2
	 */	
	public static double getOrientedAngleAtVertex(PgElementSet geom,
			int elemind1,PdBaryDir dir1,int localvertind1,int elemind2,
			PdBaryDir dir2,int localvertind2,boolean recalc) {
		
		PgVertexStar star=new PgVertexStar();
		
		//the idea is: we rotate at first the first direction to the edge
		//of the first element, where it should lie
		//then we will give an angle to all triangles of the vertexstar between the first and
		//the second direction using function getVertexAngles
		//and finally we rotate at the last element to the second vector, here again to in proper
		//direction
		
		int vertind = geom.getElement(elemind1).getEntry(localvertind1);

		star.makeVertexStar(geom, vertind, elemind1);

		int starsize = star.getSize();
		PiVector starelem=star.getElement();
		int ind=0;

		boolean invOrient=false; //true if the two directions have been swapped

		if(!star.isClosed()) {
			//    for open stars find the positions of both elements in the star
			//    and swap them if they are in reverse order
			int ind1=-1, ind2=-1;
			// If elemind1 equals elemind2, only ind1 is set, so for an open star the method warns
			// and returns 0.
			for(int i=0; i<starsize; i++) {
				ind=starelem.getEntry(i);
				if(ind== elemind1)
					ind1=i;
				else
					if(ind == elemind2) ind2=i;
			}

			if(ind1==-1 || ind2==-1) {
				PsDebug.warning("wrong elem indices");
				return 0;
			}

			// Swapping makes the walk always go forward in star order. The sign is restored at the
			// end.
			if(ind2<ind1) {
				invOrient=true;
				PdBaryDir temp=dir1;
				dir1=dir2;
				dir2=temp;

				ind=elemind1;
				elemind1=elemind2;
				elemind2=ind;

				ind=localvertind1;
				localvertind1=localvertind2;
				localvertind2=ind;

				ind=ind2;
			}
			else
			{
				ind=ind1;
			}
		}

		//calculate the correct angles
		PdVector angles=new PdVector();
		double totangle=getVertexAngles(star,geom,angles);

		//now to the first rotation
		double angle=0.0;

		PdBaryDir temp=new PdBaryDir(3);
		temp.copy(PdBaryDir.TRIANGLE_EDGE[(localvertind1+1) % 3]);
		temp.multScalar(-1.0);
		double a=getOrientedAngle(geom,elemind1,dir1,temp,recalc);
		// Both end rotations are made non-negative so the total is a walk in one direction around
		// the vertex.
		if(a<0) {
			a+=2.0*Math.PI;
		}
		angle+=a;
		// The summing below stops at elemind2 or at the end of the star, with no wrap-around.
		ind++;

		//add the vertex angles of the elements between elemind1 and elemind2
		for(; ind<starsize && starelem.getEntry(ind) != elemind2; ind++) {
			angle+=angles.getEntry(ind);
		}

		//finally bring it to the right position in elemind2
		a=getOrientedAngle(geom,elemind2,PdBaryDir.TRIANGLE_EDGE[(localvertind2+2) % 3],dir2,false);
		if(a<0) a+=2.0*Math.PI;
		angle+=a;

		if(invOrient) {
			angle=-angle*2.0*Math.PI/totangle;
		}
		else
		{
			// This scales the real angle sum to a full turn: with totangle = 5.0, an angle of 2.5
			// becomes pi.
			angle*=2.0*Math.PI/totangle;
		}
		return angle;
	}

	// --------------------------------------------------------------
	// getOrientedAngleAtEdge
	// --------------------------------------------------------------
	/**
	 * Get the oriented angle between the two given  directions, dir1, dir2
	 *
	 * @param geom
	 *            geom
	 * @param elemind1
	 *            index of the first element
	 * @param dir1
	 *            first direction in elemind1
	 * @param localedgeind1
	 *            index of the given edge in elemind1
	 * @param elemind2
	 *            index of the second element, may be neighbor of the first element or not
	 * @param dir2
	 *            second direction in elemind2
	 * @param localedgeind2
	 *            index of the given edge in elemind2
	 * @param recalc
	 *            recalculation of edges and angles
	 * @return angle between dir1 and dir2
	 */	

	public static double getOrientedAngleAtEdge(PgElementSet geom,
			int elemind1,PdBaryDir dir1,int localedgeind1,int elemind2,
			PdBaryDir dir2,int localedgeind2,boolean recalc) {

		double angle=0.0;
		PdBaryDir temp=new PdBaryDir(3);
		temp.copy(PdBaryDir.TRIANGLE_EDGE[localedgeind1]);
		temp.multScalar(-1.0);

		double a=getOrientedAngle(geom,elemind1,dir1,temp,recalc);
		if(a<0.0) a+=2.0*Math.PI;
		angle+=a;

		a=getOrientedAngle(geom,elemind2,PdBaryDir.TRIANGLE_EDGE[localedgeind2],dir2,false);
		if(a<0.0) a+=2.0*Math.PI;
		angle+=a;

		// Each part lies in [0, 2*pi), so the sum lies in [0, 4*pi).
		return angle;
	}

	/**
	 * Rotate the given barycentric direction dir within the corresponding element
	 * about angle. If the value angle is greater than twice PI the angle value modulo
	 * twice PI is represented by the returned value of the vector field.
	 * 
	 * @param geom
	 *            element set
	 * @param elemInd
	 *            element index
	 * @param dir
	 *            input direction
	 * @param angle
	 *            rotation angle (in radians)
	 * @param outdir
	 *            output direction
	 * @param bForceRecalc
	 *            force recalculation of intern data such as scalar product matrix
	 */	
	private static PdBaryDir	m_tmpEdge3 	= new PdBaryDir(3);
	private static PdBaryDir	m_tmpEdge4 	= new PdBaryDir(3);
	public static void rotateInElement(PgElementSet geom, int elemInd,
			PdBaryDir dir, double angle, PdBaryDir outdir, boolean bForceRecalc) {
		if (geom == null) {
			PsDebug.warning("Missing geometry.");
			return;
		}
		if (elemInd < 0 || elemInd >= geom.getNumElements()) {
			PsDebug.warning("Wrong element index="+elemInd);
			return;
		}
		if (dir == null || dir.getSize() != 3) {
			PsDebug.warning("Wrong direction");
			return;
		}
		// if angle is greater than twice PI the vector field and the rotation direction result are
		// the same as for the angle modulus twice PI
		if (outdir == null) {
			PsDebug.warning("Missing output parameter");
			return;
		}

		// choose the triangle edge belonging to the smallest component of dir
		double val;
		int min=-1;
		double minval=1.;
		// Coordinates of a direction sum to zero, so at least one is below 1 and min is set for
		// such input. If all coordinates are at least 1, min stays -1.
		for (int i=0; i<3; i++) {
			if((val=dir.m_data[i]) < minval) {
				min=i;
				minval=val;
			}
		}

		double absdir=norm(geom, elemInd, dir, bForceRecalc);
		if (absdir < m_eps) {
			PsDebug.warning("Direction degenerated.");
			return;
		}
		// m_tmpEdge3 and m_tmpEdge4 are static scratch vectors shared across calls.
		m_tmpEdge3.copyArray(dir);
		outdir.setSize(3);
		outdir.copyArray(PdBaryDir.TRIANGLE_EDGE[min]);

		m_tmpEdge3.multScalar(1./absdir);

		m_tmpEdge4.copyArray(m_tmpEdge3);
		// This is a Gram-Schmidt step. The edge minus its component along the unit direction is
		// orthogonal to dir, and its normalized form becomes the sine axis.
		m_tmpEdge4.multScalar(-scalar(geom, elemInd, m_tmpEdge3, outdir, false));
		for(int i=0; i<3; i++) outdir.m_data[i]=outdir.m_data[i]+m_tmpEdge4.m_data[i];

		double absedge=norm(geom, elemInd, outdir, false);

		// An edge parallel to dir leaves nothing after the subtraction. On this return outdir
		// keeps the partial vector.
		if (absedge < m_eps) {
			PsDebug.warning("Edges degenerated.");
			return;
		}

		outdir.multScalar(1./absedge);

		// The result is |dir| * (cos(angle) * unit dir + sin(angle) * unit orthogonal), so the
		// length of dir is kept.
		m_tmpEdge3.multScalar(Math.cos(angle));
		outdir.multScalar(Math.sin(angle));

		for(int i=0; i<3; i++) outdir.m_data[i]=outdir.m_data[i]+m_tmpEdge3.m_data[i];

		//restore the length of the input direction
		outdir.multScalar(absdir);

		return;
	}


	// --------------------------------------------------------------
	// rotateAtVertex
	// --------------------------------------------------------------
	/**
	 * Rotate the given direction at the vertex with local index localvertexind
	 * of element elemind about angle around the vertex star. The angle is scaled
	 * by the total vertex angle such that a full turn corresponds to twice PI.
	 * The rotated direction is stored in outdir and bary is set to the vertex
	 * in the resulting element.
	 *
	 * @param geom
	 *            underlying geometry of vertex star
	 * @param elemind
	 *            the element containing the vertex
	 * @param localvertexind
	 *            the local index of the vertex around which will be rotated
	 * @param dir
	 *            the direction before rotation
	 * @param outdir
	 *            the rotated direction
	 * @param bary
	 *            position at the vertex in the resulting element
	 * @param angle
	 *            angle, by which should be rotated
	 * @return element index of the resulting element, -1 if the rotation leaves
	 *         an open star or the geometry is degenerated, 0 on invalid arguments
	 */

	private static PdBaryDir  m_rotVertEdge	  	= new PdBaryDir(3);
	private static PdBaryDir  m_rotVertHalf 	  	= new PdBaryDir(3);
	private static PdBaryDir  m_rotVertNormal 	= new PdBaryDir(3);
	private static PdVector   m_rotVertAngles 	= new PdVector();
	private static PgVertexStar m_rotVertStar   	= new PgVertexStar();

	public static int rotateAtVertex(PgElementSet geom, int elemind, int localvertexind,
			PdBaryDir dir, PdBaryDir outdir, PdBary bary, double angle) {
		if (geom == null) {
			PsDebug.warning("Missing geometry.");
			return 0;
		}
		if (elemind < 0 || elemind >= geom.getNumElements()) {
			PsDebug.warning("Wrong element index="+elemind);
			return 0;
		}
		if (dir == null || dir.getSize() != 3) {
			PsDebug.warning("Wrong direction");
			return 0;
		}
		if (outdir == null) {
			PsDebug.warning("Missing output parameter");
			return 0;
		}

		// Preconditions: localvertexind lies in 0..2, and bary is non-null with three coordinates.
		// bary is finally set to the star vertex in the resulting element.
		m_rotVertStar.makeVertexStar(geom,geom.getElement(elemind).m_data[localvertexind],elemind);
		double origtheta=getVertexAngles(m_rotVertStar,geom,m_rotVertAngles);

		//correct angles in cases of non-closed stars

		double theta;
		if (!m_rotVertStar.isClosed()) theta = 2.0 * Math.PI;
		else
			theta=origtheta;

		//make the angle non-negative and scale it to the vertex angle
		while(angle<0.0) angle+=2.0*Math.PI;
		double euklidangle=angle;
		// This maps a turn of 2*pi onto the real vertex angle. Example: a closed star with angle
		// sum 5.0 and angle pi/2 gives 1.25.
		euklidangle= theta/2.0/Math.PI * euklidangle;

		//actualElem as an index, in which triangle we are;
		//sum as a sum, how much we have rotated already and
		//alpha as an angle, how much we can rotate still
		// we go to rotate about alpha to new triangle

		int actelem = m_rotVertStar.getFirstElemInd();
		int ind = m_rotVertStar.getVertexLocInd().m_data[actelem];
		int elem = m_rotVertStar.getElement().m_data[actelem];
		m_rotVertEdge.m_data[(ind)]=-1.;
		m_rotVertEdge.m_data[(ind+1) % 3]=0.;
		m_rotVertEdge.m_data[(ind+2) % 3]=1.;
		// (to compute first alpha)
		double absdir=norm(geom, elem, dir, false);
		// alpha starts as the angle between dir and the edge of the first element, measured
		// through the metric of that element.
		double alpha=scalar(geom, elem, m_rotVertEdge, dir, false);
		double absval=norm(geom, elem,m_rotVertEdge,false);
		
		if (Math.abs(absval) < m_eps) {
			PsDebug.warning("Edges degenerated in geometry.");
			return -1;
		}
		if (Math.abs(absdir) < m_eps) {
			PsDebug.warning("Dir degenerated.");
			return -1;
		}
		alpha/=absval;
		alpha/=absdir;
		if (alpha<-1.)
			alpha=-1.;
		else
		if(alpha>1.)
			alpha=1.;

		alpha=Math.acos(alpha);

		// The loop compares with a tolerance of 1e-6 so that rounding does not step into the next
		// element when the target lies on an edge.
		double sum=0;

		// compare with a small tolerance to avoid round-off errors
		while(alpha+sum < euklidangle-1.e-6) {
			actelem++;

			// Crossing the boundary of an open star adds the angle missing to 2*pi. A target
			// inside that gap has no element, so the method returns -1.
			if (!m_rotVertStar.isClosed()
				&& ((actelem % m_rotVertAngles.m_data.length) == 0)
				&& actelem > 0) {

				//in case, if rotate further than the boundary of a
				//non closed star, the missing angle to 2*PI is passed

				sum=sum+alpha;
				alpha=2.0*Math.PI-origtheta;

				if(alpha+sum>=euklidangle+ 1.e-6) {
					//returning -1, as there is no valid element
					return -1;
				}
				alpha=Math.min(alpha,euklidangle-sum);
			}
			sum+=alpha;
			alpha=(double)m_rotVertAngles.m_data[actelem %
			                                   m_rotVertAngles.m_data.length];
		}

		//reset alpha to strength not more than rest rotation
		if(alpha+sum<euklidangle)
			euklidangle = alpha+sum;

		//as the index actualElem can be greater than the star's size,
		//we should use the mod function
		int localind = m_rotVertStar.getVertexLocInd().m_data[actelem %
		                                                    m_rotVertStar.getSize()];

		elem = m_rotVertStar.getElement().m_data[actelem % m_rotVertAngles.m_data.length];

		//make new barycentric direction to new elem
		if (actelem != m_rotVertStar.getFirstElemInd()) {
			// In a new element the direction is rebuilt from the unit edge leaving the vertex and
			// its unit normal, then rotated by the remaining angle.
			m_rotVertEdge.m_data[ localind 			 ] = -1.;
			m_rotVertEdge.m_data[(localind+1) % 3]=  1.;
			m_rotVertEdge.m_data[(localind+2) % 3]=  0.;
			absval=norm(geom, elem, m_rotVertEdge, false);
			if (Math.abs(absval) < m_eps) {
				PsDebug.warning("Edges degenerated in geometry.");
				return -1;
			}
			m_rotVertEdge.multScalar(1./absval);
			m_rotVertHalf.m_data[ localind 			   ] =  -1;
			m_rotVertHalf.m_data[(localind+1) % 3	   ] =  0;
			m_rotVertHalf.m_data[(localind+2) % 3	   ] =  1;
			m_rotVertNormal.copy(m_rotVertEdge);
			m_rotVertNormal.multScalar(
			-scalar(geom, elem, m_rotVertHalf, m_rotVertEdge, false));

			for(int k=0; k<3; k++) m_rotVertNormal.m_data[k]+=m_rotVertHalf.m_data[k];

			absval=norm(geom,elem,m_rotVertNormal,false);
			if (Math.abs(absval) < m_eps) {
				PsDebug.warning("Edges degenerated in geometry.");
				return -1;
			}
			m_rotVertNormal.multScalar(1./absval);
			outdir.copy(m_rotVertEdge);
			outdir.multScalar(Math.cos(euklidangle-sum));
			m_rotVertHalf.copy(m_rotVertNormal);
			m_rotVertHalf.multScalar(Math.sin(euklidangle-sum));
			for(int k=0; k<3; k++) outdir.m_data[k]+=m_rotVertHalf.m_data[k];

			outdir.multScalar(absdir);
		}
		else
		{
			// Still in the first element: dir is rotated directly by the remaining angle.
			outdir.setSize(3);
			rotateInElement(geom,elem,dir,euklidangle-sum,outdir,false);
		}

		// position at the vertex in the new element
		bary.m_data[(localind)]=1.;
		bary.m_data[(localind+1) % 3]=0.;
		bary.m_data[(localind+2) % 3]=0.;

		return elem;
	}

	// --------------------------------------------------------------
	// rotateAtEdge
	// --------------------------------------------------------------
	/**
	 * Rotate the given direction at the edge with local index localedgeind of
	 * element elem about angle. If the rotated direction crosses the edge,
	 * the rotation is continued in the neighbour element and the position is
	 * transferred to it.
	 *
	 * @param geom
	 *            underlying geometry, in which the scenario will be rotated about angle
	 * @param elem
	 *            element index to rotate from
	 * @param dir
	 *            direction to rotate in elem
	 * @param localedgeind
	 *            edge index to rotate at from elem
	 * @param out
	 *            direction rotated about angle in corresponding element
	 * @param pos
	 *            position rotated in corresponding element
	 * @param angle
	 *            angle, by which rotated
	 * @param recalc
	 *            force recalculation of the metric
	 * @return error = -1 or element index of the resulting element
	 */
	public static int rotateAtEdge(PgElementSet geom,int elem,
			PdBaryDir dir,int localedgeind,PdBaryDir out,PdBary pos,double angle,
			boolean recalc) {
		//at first correct the angle
		while (angle <0.0) angle += 2.0*Math.PI;
		while (angle > 2.0*Math.PI) angle -= 2.0*Math.PI;

		//angle between dir and the edge
		PdBaryDir temp=new PdBaryDir(3);
		temp.copy(PdBaryDir.TRIANGLE_EDGE[localedgeind]);
		temp.multScalar(-1.0);
		double angle1= getOrientedAngle(geom,elem,dir,temp,recalc);
		if(angle1<0.0) angle1 += 2.0*Math.PI;
		// An anglediff in (0, pi) means the rotated direction passes through the edge. The
		// remainder is then applied from the neighbour's edge, and pos is moved onto the
		// neighbour's numbering of that edge.
		double anglediff=angle-angle1;
		if(anglediff>0.0 && anglediff<Math.PI)
		{
			//rotate into the neighbour element
			angle-=angle1;
			//if no neighbour exists return an error
			int otherelem = geom.getNeighbour(elem).getEntry(localedgeind);
			// At a boundary edge, -1 is returned before out or pos are touched.
			if(otherelem==-1) return -1;

			int otheredge = geom.getOppVertexLocInd(elem,localedgeind);

			rotateInElement(geom,otherelem,PdBaryDir.TRIANGLE_EDGE[otheredge],angle,out,false);
			double norm = norm(geom,otherelem,out,false);
			if(norm < m_eps) {
				PsDebug.warning("degenerated edges");
				return -1;
			}
			out.multScalar(1.0/norm);

			// The result takes the length of dir as measured in the original element.
			norm = norm(geom,elem,dir,false);
			out.multScalar(norm);

			//corresponding to the edge will be the position recalculated
			changeBarycentricOnEdge(pos,localedgeind,otheredge);
			return otherelem;
		}
		else
		{
			//only a normal rotation inside the element is important
			rotateInElement(geom,elem,dir,angle,out,false);
		}
		return elem;
	}

	// ============================================================
	// tests and computations
	// ============================================================

	// --------------------------------------------------------------
	// showsIntoElement
	// --------------------------------------------------------------
	/**
	 * Check whether the given direction points into the element at the
	 * vertex with the given local index.
	 *
	 * @param dir
	 *            direction to test
	 * @param vertexindex
	 * 			  local index of the vertex
	 * @return true if dir points into the element
	 */
	public static boolean showsIntoElement(PdBaryDir dir, int vertexindex) {
		if (dir == null || dir.getSize() != 3) {
			PsDebug.warning("wrong direction");
			return false;
		}
		// The negated tests also reject NaN coordinates. A direction from vertex v points inside
		// only if its coordinate at v does not grow and the others do not shrink. Example: (-1,
		// 0.5, 0.5) at vertex 0 passes.
		if (!(dir.m_data[vertexindex] <= 0)) {
			return false;
		}
		if (!(dir.m_data[(vertexindex + 1) % 3] >= 0)) {
			return false;
		}
		if (!(dir.m_data[(vertexindex + 2) % 3] >= 0)) {
			return false;
		}
		return true;
	}

	// ---------------------------------------------------------------
	// liesOnVertex
	// --------------------------------------------------------------
	/**
	 * Return local index of vertex, if the position lies on vertex,
	 * else return -1
	 *
	 * @param pos
	 *            postion to test
	 * @return vertexIndex, or -1, if Position does not lie on Vertex
	 */
	public static int liesOnVertex(PdBary pos) {
		if (pos == null) {
			PsDebug.warning("missing bary position");
			return -1;
		}
		int size		= pos.getSize();
		int numZero		= 0;
		int indNotZero	= -1;
		for (int i = size - 1; i >= 0; --i) {
			if (pos.m_data[i] > 1.e-10 || pos.m_data[i] < -1.e-10) {
				indNotZero = i;
			}
			else {
				++numZero;
			}
		}
		// A vertex position has exactly size - 1 near-zero coordinates. (0, 1, 0) gives 1, while
		// an all-zero vector gives -1. The remaining coordinate need not be 1.
		return (numZero == size - 1) ? indNotZero : -1;
	}

	// -------------------------------------------
	// liesOnEdge
	// -------------------------------------------

	/**
	 * Return local index of edge, if the position lies on edge,
	 * else return -1
	 *
	 * @param pos
	 *            postion to test
	 * @return edgeindex, or -1, if Position does not lie on an edge
	 */
	public static int liesOnEdge(PdBary pos) {
		if (pos == null) {
			PsDebug.warning("missing bary position");
			return -1;
		}
		int size	= pos.getSize();
		int numZero	= 0;
		int indZero	= -1;
		for (int i = size - 1; i >= 0; --i) {
			if (Math.abs(pos.m_data[i]) < 1.e-10) {
				indZero = i;
				++numZero;
			}
		}
		// This requires exactly one near-zero coordinate. Vertex positions have two and return -1
		// here, unlike getEdgeIndex.
		return (numZero == 1) ? indZero : -1;
	}

	// ---------------------------------------------------------------
	// computeLambda
	// --------------------------------------------------------------
	/**
	 * Compute the smallest non-negative lambda such that pos+lambda*dir
	 * lies on the boundary of the element. Assume pos inside element.
	 *
	 * @param pos
	 * @param dir
	 * @return lambda, or Double.POSITIVE_INFINITY if none exists
	 */
	public static double computeLambda(PdBary pos, PdBaryDir dir) {
		int dim	 = pos.getSize();
		double lambda= Double.POSITIVE_INFINITY;
		for (int i = 0; i < dim; i++) {
			// Only decreasing coordinates can reach zero. Example: pos (0.2, 0.3, 0.5) and dir
			// (-0.4, 0.1, 0.3) give 0.5. A direction without negative coordinates gives positive
			// infinity.
			if (dir.m_data[i] < 0) {
				double temp = -pos.m_data[i] / dir.m_data[i];
				// This allows points a hair outside due to rounding, so lambda may be slightly
				// negative.
				if (temp >= -1.e-10) {
					if (temp < lambda) {
						lambda = temp;
					}
				}
			}
		}
		return lambda;
	}

	// ---------------------------------------------------------------
	// getEdgeIndex
	// --------------------------------------------------------------
	/**
	 * Return the first local index where pos has a zero coordinate, i.e. the
	 * index of an edge on which pos lies, else return -1
	 *
	 * @param pos
	 *            postion to test
	 * @return edgeIndex, or -1, if Position does not lie on an edge
	 */
	public static int getEdgeIndex(PdBary pos) {
		int zero	= -1;
		int len	= pos.getSize();
		for (int i = 0; i < len; i++) {
			// This returns the first near-zero coordinate, so a vertex position also yields an
			// edge index. Callers therefore test liesOnVertex first.
			if (pos.m_data[i] < 1.e-10 && pos.m_data[i] > -1.e-10) {
				zero = i;
				break;
			}
		}
		return zero;
	}

	// ---------------------------------------------------------------
	// computeNormals
	// --------------------------------------------------------------
	/**
	 * Compute the normals at all vertices of a polygon on an element set.
	 * At inner vertices the normal bisects the angle between the adjacent edges,
	 * at the first and last vertex it is perpendicular to the first resp. last edge.
	 *
	 * @param poly
	 *            tangential polygon over the elements
	 * @param out
	 *            array to store the normals in, created if null or of wrong size
	 * @param elementind
	 *            the corresponding array of elmentindices of the elements of the vertices
	 * @return array of normalized normals, or null on error
	 */
	public static PdBaryDir[] computeNormals(PgPolygonOnElementSet poly, 
			PdBaryDir[] out, PiVector elementind) {

		int nv=poly.getNumVertices();

		// get or create array for tangent representation
		if (out == null || out.length != nv) {
			out = new PdBaryDir[nv];
			for (int i=0; i<nv; i++) {
				out[i]=new PdBaryDir(3);
			}
		}
		// get or create array for elementindices
		if (elementind == null) {
			// When elementind is null a local vector is used, so the element of each normal is not
			// available to the caller.
			elementind = new PiVector(nv);
		}
		else if (elementind.getSize() != nv) {
			elementind.setSize(nv);
		}
		// if the vertex number is one, the normal is a zeroVector
		// the same for the case, where nv==0
		if (nv < 2) {
			if (nv == 1) out[0].setZero();
			return out;
		}

		PgElementSet elemset=poly.getGeometry();
		PdBary bary1 = new PdBary(3);
		PdBary bary2 = new PdBary(3);
		PdBary bary3 = new PdBary(3);
		PdBary bary4 = new PdBary(3);
		PdBaryDir   dir1 = new PdBaryDir(3);
		PdBaryDir   dir2 = new PdBaryDir(3);
		int lastvertex=0, elemind=0,vind,second=0;
		double angle,temp,norm=0.0;

		lastvertex=nv-1;
		second=0;

		//now find the first vertex with a non-degenerated edge
		do {
			// Coincident polygon vertices give zero-length edges, so the search skips ahead to the
			// first vertex with a nonzero difference. second == 1 forces the metric refresh on the
			// first norm call only.
			++second;
			elemind=equalizeElementIndex(poly,0,second,bary1,bary2);
			dir1.sub(bary2,bary1);
			if(elemind== -1) {
				PsDebug.warning("vertices must have common elements - wrong PgPolygonOnElementSet");
				return null;
			}
			norm=norm(elemset,elemind,dir1,second==1);
		} while(second < nv - 1 && norm<m_eps); //norm==0

		if (norm < m_eps) {
			PsDebug.warning("polygon is degenerated to point");
			return null;
		}

		// then create the first normal for the first edge
		// just by rotating it by 90 grad
		if ((vind = liesOnVertex(bary1)) != -1) {
			// if the edge lies on the vertex,then we use the rotateAtVertex-Method
			temp=rotateAtVertex(elemset,elemind,vind,dir1,out[0],bary1,Math.PI/2.0);
			// If rotating around the vertex fails, the code falls back to a rotation inside the
			// current element.
			if(temp<0){
				//rotation at the vertex failed
				rotateInElement(elemset,elemind,dir1,Math.PI/2.0,out[0],true);
				temp=elemind;
			}
			elementind.setEntry(0,(int)temp);
		}
		else if ((vind = getEdgeIndex(bary1)) != -1) {
			// if the edge lies on the edge, then use the rotateAtEdge-Method
			temp=rotateAtEdge(elemset,elemind,dir1,vind,out[0],bary1,Math.PI/2.0,true);
			if(temp<0){
				rotateInElement(elemset,elemind,dir1,Math.PI/2.0,out[0],false);
				temp=elemind;
			}
			elementind.setEntry(0,(int)temp);
		}
		else {
			// else simply rotate inner
			rotateInElement(elemset,elemind,dir1,Math.PI/2.0,out[0],true);
			elementind.setEntry(0,elemind);
		}


		// Vertices skipped as coincident copy the normal and element of the vertex before them.
		for(int j=1; j<second; j++) {
			elementind.setEntry(j,elementind.getEntry(0));
			out[j].copy(out[0]);
		}

		// now beginning from the next index+1,get the angle between the next edge-direction and the
		// previous one, and rotate in the same element only with the half angle.
		for(int i=second; i<nv-1; i=second-1,i++) {
			//now start from i to find the next not zeroVector vector and use the rotate method
			//from the last type.
			second=i;

			// The loop update sets i to second, so the next pass starts at the next distinct
			// vertex.
			do {
				++second;
				elemind=equalizeElementIndex(poly,i,second,bary1,bary2);
				dir1.sub(bary2,bary1);
				if(elemind== -1) {
					PsDebug.warning("vertices must have common elements - wrong PgPolygonOnElementSet");
					return null;
				}
				norm=norm(elemset,elemind,dir1,second==1);
			} while(second < nv - 1 && norm < m_eps);

			// If all remaining vertices coincide with vertex i, vertex i becomes the last vertex.
			if (norm < m_eps) {
				lastvertex=i;
				break;
			}

			// dir2 points back to the previous vertex. Turning dir1 by half the angle towards dir2
			// gives the bisecting normal.
			int elemind2= equalizeElementIndex(poly,i,i-1,bary3,bary4);
			dir2.sub(bary4,bary3);

			if(elemind2==-1) {
				PsDebug.warning("vertices must have common elements - wrong PgPolygonOnElementSet");
				return null;
			}

			if ((vind = liesOnVertex(bary1)) != -1) {
				angle = getOrientedAngleAtVertex(elemset,elemind,dir1,vind,elemind2,
						dir2,liesOnVertex(bary3),false);
				temp=rotateAtVertex(elemset,elemind,vind,dir1,out[i],bary1, angle/2.);
				if(temp<0){
					rotateInElement(elemset,elemind,dir1,angle/2.,out[i],false);
					temp=elemind;
				}
				elementind.setEntry(i,(int)temp);
			}
			else if ((vind = getEdgeIndex(bary1)) != -1) {
				angle = getOrientedAngleAtEdge(elemset,elemind,dir1,vind,elemind2,
						dir2,getEdgeIndex(bary3),false);
				temp=rotateAtEdge(elemset,elemind,dir1,vind,out[i],bary1,angle/2.0,false);
				if(temp<0) {
					rotateInElement(elemset,elemind,dir1,angle/2.,out[i],false);
					temp=elemind;
				}
				elementind.setEntry(i,(int)temp);
			}
			else {
				angle=getOrientedAngle(elemset,elemind,dir1,dir2,false);
				// The angle is brought to [0, 2*pi) like the vertex and edge variants before
				// halving.
				if(angle<0) angle+=2.*Math.PI;
				rotateInElement(elemset,elemind,dir1,angle/2.,out[i],false);
				elementind.setEntry(i,elemind);
			}

			for(int j=i+1; j<second; j++) {
				elementind.setEntry(j,elementind.getEntry(i));
				out[j].copy(out[i]);
			}
		}

		// compute the normal at the last vertex
		elemind=equalizeElementIndex(poly,lastvertex,lastvertex-1,bary1,bary2);

		// dir1 points from the last vertex back to its predecessor. Turning it by -pi/2 puts the
		// end normal on the same side as the start normal, which turns the forward edge by +pi/2.
		dir1.sub(bary2,bary1);
		if(elemind== -1) {
			PsDebug.warning("vertices must have common elements - wrong PgPolygonOnElementSet");
			return null;
		}

		if ((vind = liesOnVertex(bary1)) != -1) {
			// if the edge lies on the vertex,then we use the rotateAtVertex-Method
			temp=rotateAtVertex(elemset,elemind,vind,dir1,out[lastvertex],bary1,-(Math.PI/2.0));
			if(temp<0) {
				rotateInElement(elemset,elemind,dir1,-Math.PI/2.0,out[lastvertex],false);
				temp=elemind;
			}

			elementind.setEntry(lastvertex,(int)temp);
		}
		else if ((vind = getEdgeIndex(bary1)) != -1) {
			// if the edge lies on the edge, then use the rotateAtEdge-Method
			temp=rotateAtEdge(elemset,elemind,dir1,vind,out[lastvertex],bary1,-Math.PI/2.0,false);
			if(temp<0) {
				rotateInElement(elemset,elemind,dir1,-Math.PI/2.0,out[lastvertex],false);
				temp=elemind;
			}

			elementind.setEntry(lastvertex,(int)temp);
		}
		else {
			// else simply rotate inner
			rotateInElement(elemset,elemind,dir1,-Math.PI/2.0,out[lastvertex],false);

			elementind.setEntry(lastvertex,elemind);
		}

		// and copy it to all vertices after the last vertex
		for(int j=lastvertex+1; j<nv; j++) {
			elementind.setEntry(j,elementind.getEntry(lastvertex));
			out[j].copy(out[lastvertex]);
		}

		// Each normal is normalized in the element it was computed in. A degenerate one stays
		// unnormalized after the warning.
		for(int i=0; i<nv; i++) {
			norm=norm(elemset,elementind.getEntry(i),out[i],false);
			if(norm<m_eps) {
				PsDebug.warning("degenerated normal at position "+ i);
			}
			else
				out[i].multScalar(1.0/norm);
		}
		return out;
	}
	
	// --------------------------------------------------------------
	// translatePolygonOnElementSet
	// --------------------------------------------------------------
	/**
	 * translate Polygon each vertex by distField geodesically to the direction vf
	 *
	 * @param poly 
	 * 			  translated polygon, will be changed
	 * @param vf
	 *            translation vector field
	 * @param vfInd
	 * 			  element indices, to which any direction in vf belongs
	 * @param distField
	 * 			  distances for each vertex
	 */
	public static void translatePolygonOnElementSet(PgPolygonOnElementSet poly,
			PdBaryDir[] vf, PiVector vfInd, PdVector distField) {
		PgElementSet geom=poly.getGeometry();
		PnStraightestGeodesic exp=new PnStraightestGeodesic(geom,false);
		int nv=poly.getNumVertices();
		PdBary[] vert=poly.getVertexBary();
		PdBary tmpbary=new PdBary(3);
		PdBaryDir dir=new PdBaryDir(3);
		
		for(int i=0; i<nv; i++) {
			int elem=vfInd.getEntry(i);
			PdBary movedBary = vert[i];
			// The field's direction belongs to vfInd's element, so the vertex position is first
			// rewritten relative to that element into tmpbary. A negative field element leaves the
			// vertex unchanged.
			if (elem != vert[i].m_elementInd) {
				movedBary = tmpbary;
				if(elem<0) continue;
				if(!transformBary(geom,vert[i].m_elementInd,vert[i],elem,movedBary)) {
					// Vertices before this one have already been moved when the method returns
					// here.
					PsDebug.warning("incompatible vector field and polygon");
					return;
				}
			}
			//scale the direction by the distance and move the vertex along the straightest geodesic
			dir.multScalar(vf[i],distField.getEntry(i));
			// The new position is written into the polygon's own vertex array.
			exp.eval(movedBary,dir,vert[i]);
		}
	}
	
	// --------------------------------------------------------------
	// transformBary
	// --------------------------------------------------------------
	/**
	 * Transform the barycentric coordinates origBary given in element origElem
	 * to element destElem. This is only possible if origBary lies on a vertex
	 * of destElem or on the edge shared with the neighbour destElem.
	 *
	 * @param geom 
	 * 			  geom of one element set where all is done
	 * @param origElem
	 *            element of origBary
	 * @param origBary
	 *            position of the point in origElem, on a vertex or an edge
	 * @param destElem
	 * 			  the new element
	 * @param outBary
	 *            the transformed position
	 * @return false, if no transformation is possible, outBary invalid !
	 */
	public static boolean transformBary(PgElementSet geom, int origElem, 
			PdBary origBary, int destElem, PdBary outBary){
	
		if(destElem<0)	return false;
		
		//check, if we are on a vertex of this geom
		int vind;
		// The vertex test comes first, since getEdgeIndex also reports vertex positions as lying
		// on an edge.
		if ((vind = liesOnVertex(origBary)) != -1) {
			int vi = geom.getElement(origElem).getEntry(vind);
			// get the PiVector from the given elementset and find the same Vertex Index-Number vi
			PiVector elem = geom.getElement(destElem);
			if(elem==null) return false;
			// search the vertex vi in the destination element
			vind = -1;
			for(int i=elem.getSize()-1;i>=0;i--) {
				if(elem.getEntry(i) == vi)
				{
					vind=i;
					break;
				}
			}
			// vertex is not contained in destElem
			if(vind==-1) return false;
			outBary.copy(PdBary.TRIANGLE_VERTEX[vind]);
			return true;
		//on an edge the destination element must be the neighbour at this edge
		}else if ((vind = getEdgeIndex(origBary)) != -1) {
			// On an edge, only the neighbour across that edge qualifies.
			int neighb=geom.getNeighbour(origElem).getEntry(vind);
			if(destElem != neighb) return false;
			outBary.copy(origBary);
			changeBarycentricOnEdge(outBary,vind,geom.getOppVertexLocInd(origElem,vind));
			return true;
		}
		return false;
	}

	/**
	 * Find a common element of two vertices of a polygon on an element set and
	 * compute the barycentric coordinates of both vertices with respect to it.
	 *
	 * @param poly 
	 * 			  polygon on element set, where all is done
	 * @param index1
	 *            index of first vertex in poly
	 * @param index2
	 * 			  index of second vertex in poly
	 * @param out1,out2
	 *            barycentric positions of the corresponding vertices in the
	 *            common element
	 * @return element index of common element or -1 in case of non common element
	 */
	public static int equalizeElementIndex(PgPolygonOnElementSet poly, int index1, int index2, PdBary out1, PdBary out2) {
		PgElementSet geom = poly.getGeometry();
		PiVector[] elem=geom.getElements();
		PiVector[] neighb=geom.getNeighbours();
		int[] index = {index1, index2};
		PdBary[] out={out1,out2};

		PiVector[] indices = new PiVector[2];
		for (int i = 0; i < 2; i++) {
			indices[i] = new PiVector();
		}

		PgVertexStar[] star=new PgVertexStar[2];
		int[] edge={-1,-1};
		for(int i=0; i<2; i++) {
			// The candidates are the whole vertex star for a vertex, the element and its neighbour
			// for an edge, and only the own element otherwise. A missing neighbour appears as -1
			// and is ignored in the search.
			int elemind=poly.getVertexElemInd(index[i]);
			PdBary bary=poly.getVertexBary(index[i]);
			int vi;
			// does the position lie on a vertex ?
			if ((vi = liesOnVertex(bary)) >= 0) {
				star[i]=new PgVertexStar();
				star[i].makeVertexStar(geom,elem[elemind].m_data[vi],elemind);
				indices[i].setSize(star[i].getSize());
				indices[i].copyArray(star[i].getElement());
			}
			else if((edge[i]=getEdgeIndex(bary))!= -1){
				indices[i].setSize(2);
				indices[i].m_data[0]=elemind;
				indices[i].m_data[1]=neighb[elemind].m_data[edge[i]];
			}
			else
			{
				indices[i].setSize(1);
				indices[i].m_data[0]=elemind;
			}
		}

		// search a common element and store its positions in both candidate lists
		int[] ind ={-1,-1};
		int elementIndex= -1,n1,n2;

		n1=indices[0].getSize();
		n2=indices[1].getSize();

		for (int i=0; i<n1; i++) {
			for (int j=0; j<n2; j++) {
				if(indices[0].m_data[i]==indices[1].m_data[j] && indices[0].m_data[i]!=-1) {
					ind[0]=i;
					ind[1]=j;
					elementIndex=indices[0].m_data[i];
					// break leaves only the inner loop, so the last candidate of the first list
					// that has a match wins.
					break;
				}
			}
		}

		if (elementIndex < 0) return -1;

		for (int i=0; i<2; i++) {
			// For edge and interior positions, candidate 0 is the own element, so the coordinates
			// are copied unchanged.
			if(ind[i]==0) {
				out[i].copy(poly.getVertexBary(index[i]));
			}
			else {
				if(star[i] != null) {
					out[i].copy(PdBary.TRIANGLE_VERTEX[star[i].getVertexLocInd().getEntry(ind[i])]);
				}
				else
				{
					out[i].copy(poly.getVertexBary(index[i]));
					changeBarycentricOnEdge(out[i],edge[i],
											geom.getOppVertexLocInd( poly.getVertexElemInd(index[i]),edge[i]));
				} 
			}
		}
		return elementIndex;
	}

	/**
	 * Change the barycentric coords of one point relative to the vertex opposite
	 * to locind1 to this of locind2
	 *
	 * @param inOut
	 *            the Bary over the triangle of the edge locind1 must be
	 * @param locind1
	 *            locind1
	 * @param locind2
	 *            locind2
	 */
	public static void changeBarycentricOnEdge(PdBary inOut, int locind1, int locind2) {
		double temp1,
		temp2;
		temp1=inOut.m_data[(locind1+1)%3];
		temp2=inOut.m_data[(locind1+2)%3];

		// The two edge coordinates are swapped because the neighbour lists the shared edge in the
		// opposite direction, as consistently oriented triangles do. Example: (0, 0.3, 0.7) with
		// locind1 0 and locind2 1 becomes (0.3, 0, 0.7). The element index is not changed.
		inOut.m_data[ locind2 ] =   0;
		inOut.m_data[(locind2+1)%3] =  temp2;
		inOut.m_data[(locind2+2)%3] =  temp1;
	}

	/**
	 * Change the barycentric coordinate on the edge opposite to the vertex
	 * with local index locInd to the neighbouring face at this edge.
	 * If the neighbouring face does not exist (the edge of the old face
	 * is a surface edge) the method returns an invalid value.
	 * In this case the method has no effect.
	 *
	 * @param geom
	 *            element set
	 * @param inoutBary
	 *            barycentric position to change
	 * @param locInd
	 *            local index of the vertex opposite to the edge
	 * @return local index of resulting barycentric position
	 * 			(vertex number which is opposite to locind), or -1.
	 */
	public static int changeBarycentricOnEdge(
			PgElementSet geom, PdBary inoutBary, int locInd) {

		int e = inoutBary.getElementInd();
		PiVector element = geom.getElement(e);

		int v1 = element.m_data[(locInd+1) % 3];
		int v2 = element.m_data[(locInd+2) % 3];

		int ne = geom.getNeighbour(e).m_data[locInd];
		// At a boundary edge the position is left unchanged.
		if (ne < 0) return -1;

		PiVector nElement = geom.getElement(ne);

		// get local vertex indices
		int nV1Idx = nElement.getIndexOf(v1);
		int nV2Idx = nElement.getIndexOf(v2);
		// Local indices 0, 1 and 2 sum to 3, so the third one follows: 2 and 0 give 1. Looking up
		// the shared vertices by index avoids any assumption about orientation.
		int nV3Idx = 3 - nV1Idx - nV2Idx;

		// compute the helping variables
		double temp1 = inoutBary.m_data[(locInd+1) % 3];
		double temp2 = inoutBary.m_data[(locInd+2) % 3];

		// change the values of barycentric coordinates
		inoutBary.m_data[nV1Idx] = temp1;
		inoutBary.m_data[nV2Idx] = temp2;
		inoutBary.m_data[nV3Idx] = 0;

		// set the new elementInd to the corresponding bary
		inoutBary.m_elementInd = ne;
		inoutBary.validate();

		return nV3Idx;
	}

	/**
	 * Change the barycentric coordinates of the given direction to the
	 * neighbouring face at the edge opposite to the vertex with local index locInd.
	 * The direction is rotated about the edge into the plane of the neighbour.
	 * If the neighbouring face does not exist (the edge of the old face
	 * is a surface edge) the method returns false.
	 * In this case the method has no effect.
	 *
	 * @param geom
	 *            element set
	 * @param baryDir
	 *            direction to change
	 * @param locInd
	 *            local index of the vertex opposite to the edge
	 * @return false, if the neighbouring faces do not exist (the edge of the old
	 *         face is a surface edge)
	 */
	public static boolean changeBarycentricOnEdge(PgElementSet geom, PdBaryDir baryDir, int locInd) {
		PdVector vector = getVector(null, geom, baryDir);
		int e = baryDir.getElementInd();
		if (e < 0) {
			PsDebug.warning("No element index given");
			return false;
		}
		int ne = geom.getNeighbour(e).m_data[locInd];
		if (ne < 0) return false;
		PiVector element = geom.getElement(e);
		int v1 = element.m_data[(locInd + 1) % 3];
		int v2 = element.m_data[(locInd + 2) % 3];
		// unit vector along the common edge
		PdVector edge = PdVector.subNew(geom.getVertex(v2), geom.getVertex(v1));
		edge.normalize();
		// oriented angle between the direction and the edge
		double angle = -PdVector.angleWithOrientation(vector, edge, geom.getElementNormal(e));
		edge.multScalar(vector.length());
		// rotate the edge about the angle within the neighbour
		PuVectorGeom.rotatePointAroundVector(edge, edge, geom.getElementNormal(ne), angle);
		// project into the neighbour directly
		return projectOntoElement(geom, ne, edge, baryDir);
	}

	// -------------------------------------------
	// getBaryDescriptions
	// -------------------------------------------
	/**
	 * This method computes a list of all barycentric coordinates, which describe
	 * the given bary in the adjacent triangles.
	 *
	 * @param geom
	 *            the input geom variable
	 * @param bary
	 *            the input bary variable
	 * @param eps
	 *            tolerance below which a bary coordinate is treated as 0
	 * @return an array of barycentric coordinates with corresponding element indices
	 */
	public static PdBary[] getBaryDescriptions(PgElementSet geom, PdBary bary, double eps) {
		// check if bary lies on a vertex, then out should contain
		// all barycentric coordinates in the vertex star of this vertex
		int locIdx;
		if ((locIdx = bary.isOnVertex(eps)) >= 0) {
			PgVertexStar star = new PgVertexStar();
			// the actual vertex
			int v = geom.getElement(bary.getElementInd()).m_data[locIdx];
			star.makeVertexStar(geom, v, bary.getElementInd());
			PiVector elements = star.getElement();
			PiVector vertLocIdx = star.getVertexLocInd();
			int starSize = vertLocIdx.getSize();
			PdBary[] baries = new PdBary[starSize];
			for (int i = 0; i < starSize; ++i) {
				baries[i] = newVertexBary(
						elements.m_data[i], vertLocIdx.m_data[i]);
			}
			return baries;
		}
		// check if bary lies on one edge, then out should contain
		// two barycentric coordinates with different elemIdx, but the
		// same coordinates.
		locIdx = - 1;
		// Vertex positions returned above, so at most one coordinate is near zero here.
		for (int i = 0; i < 3; ++i) {
			if (Math.abs(bary.m_data[i]) < eps) {
				locIdx = i;
			}
		}
		if (locIdx < 0) {
			// lies strict in element
			PdBary[] baries = new PdBary[1];
			baries[0] = new PdBary(3);
			baries[0].copy(bary);
			return baries;
		}
		PdBary[] baries = new PdBary[2];
		baries[0] = new PdBary(3);
		baries[0].copy(bary);
		baries[1] = new PdBary(3);
		baries[1].copy(bary);
		// At a boundary edge this call has no effect, and both entries then describe the same
		// element.
		changeBarycentricOnEdge(geom, baries[1], locIdx);
		return baries;
	}

	// -------------------------------------------
	// makeBaryDescription
	// -------------------------------------------
	/**
	 * This method changes, if it is possible, the bary so that it lies in the second
	 * given triangle.
	 *
	 * @param geom
	 *            the input geom variable
	 * @param bary
	 *            the input bary variable
	 * @param newElement
	 *            the elementIndex of the new description
	 * @param eps
	 *            tolerance below which a bary coordinate is treated as 0
	 * @return true, if bary can be described relative to the element given by
	 *         newElement.
	 */
	public static boolean makeBaryDescription(PgElementSet geom, PdBary bary, int newElement, double eps) {
		if (bary.getElementInd() == newElement) return true;
		int locV;
		// bary is on a vertex, test if it is a vertex of neighbor, too
		if ((locV = bary.isOnVertex(eps)) >= 0) {
			PiVector element = geom.getElement(bary.getElementInd());
			int v = element.m_data[locV];
			PiVector nElement = geom.getElement(newElement);
			int newLocV = nElement.getIndexOf(v);
			// newLocV < 0, if v is not a vertex of the neighbour element
			if (newLocV < 0) return false;
			// build new bary
			bary.set(newElement, 0., 0., 0.);
			bary.m_data[newLocV] = 1;
			return true;
		}
		int locEdge = bary.isOnEdge(eps);
		if (locEdge >= 0) {
			PiVector element  = geom.getNeighbour(bary.getElementInd());
			int ne = element.m_data[locEdge];
			if (ne != newElement) return false;
			// neighbor has another numbering
			bary.m_data[locEdge] = 0;
			changeBarycentricOnEdge(geom, bary, locEdge);
			return true;
		}
		return false;
	}

	/**
	 * Change the two given barycentric coordinates such that both are described
	 * relative to a common element of geom. If no common description exists
	 * (can happen if neighborhoods changed to a not consistent state), the method
	 * returns false and makes no change.
	 *
	 * @param geom
	 *            the underlying element set
	 * @param bary1
	 *            first barycentric coordinate in the manipulated structure
	 * @param bary2
	 *            second barycentric coordinate in the manipulated structure
	 * @param eps
	 *            tolerance for (near a vertex or edge) information
	 * @return true, if the two given barycentric coords could be made in a
	 *         common element description, false else
	 */
	public static boolean makeCommonBaryDescription(PgElementSet geom, PdBary bary1,
			PdBary bary2, double eps) {
		PdBary[] baries1 = getBaryDescriptions(geom, bary1, eps);
		PdBary[] baries2 = getBaryDescriptions(geom, bary2, eps);
		int num1 = baries1.length;
		int num2 = baries2.length;
		// check if one description of pos2 lies in one element of pos1
		int e = bary1.getElementInd();
		// The order is to keep bary1 unchanged first, then bary2, and only then to rewrite both.
		for (int j = 0; j < num2; ++j) {
			if (baries2[j].m_elementInd == e) {
				bary2.copy(baries2[j]);
				return true;
			}
		}
		// check if one description of pos1 lies in one element of pos2
		e = bary2.getElementInd();
		for (int i = 0; i < num1; ++i) {
			if (baries1[i].m_elementInd == e) {
				bary1.copy(baries1[i]);
				return true;
			}
		}
		// check if there is a common description
		for (int i = 0; i < num1; ++i) {
			for (int j = 0; j < num2; ++j) {
				if (baries1[i].m_elementInd == baries2[j].m_elementInd) {
					bary1.copy(baries1[i]);
					bary2.copy(baries2[j]);
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Compute vertex position of bary relative to the triangle of the given geom.
	 * <p>
	 * The result of the vertex position computed is stored in the given output
	 * variable vertex.
	 * The method returns null if there was an error.
	 * 
	 * @param vertex
	 *            container to store result in
	 * @param geom
	 *            geometry to compute vertex of position of
	 * @param bary
	 *            bary centric position to compute vertex of.
	 * @return vertex position of bary relative to given geometry
	 */
	public static PdVector getVertex(PdVector vertex, PgElementSet geom, PdBary bary) {
		// check for element index, vector and geometry
		int e = bary.getElementInd();
		if (e < 0 || e >= geom.getNumElements()) {
			PsDebug.warning("Element index out of bounds.");
			return null;
		}
		PiVector element = geom.getElement(e);
		if (element.getSize() != 3) {
			PsDebug.warning("Element is not a triangle.");
			return null;
		}
		vertex = bary.getVertex(vertex, geom.getVertex(element.m_data[0]),
				geom.getVertex(element.m_data[1]), geom.getVertex(element.m_data[2]));
		return vertex;
	}

	/**
	 * Compute vertex position of bary relative to the edge of the given polygon.
	 * The method just calls the corresponding method of the class PdBary
	 * with the appropriate edge vertices.
	 * <p>
	 * The result of the vertex position computed is stored in the given output
	 * variable vertex.
	 * The method returns null if there was an error.
	 * 
	 * @param vertex
	 *            container to store result in
	 * @param polygon
	 *            geometry to compute vertex of position of
	 * @param bary
	 *            bary centric position to compute vertex of.
	 * @return vertex position of bary relative to given geometry
	 */
	public static PdVector getVertex(PdVector vertex, PgPolygon polygon, PdBary bary) {
		// check for element index, vector and geometry
		int edgeInd = bary.getElementInd();
		if (edgeInd < 0 || edgeInd >= polygon.getNumEdges()) {
			PsDebug.warning("Edge index out of bounds.");
			return null;
		}
		int polyLen = polygon.getNumVertices();
		if (polyLen < 2) {
			PsDebug.warning("Polygon has less than two vertices.");
			return null;
		}
		// The modulo closes the last edge back to vertex 0.
		vertex = bary.getVertex(vertex, polygon.getVertex(edgeInd), polygon.getVertex((edgeInd + 1) % polyLen));
		return vertex;
	}

	// -------------------------------------------
	// getVector
	// -------------------------------------------
	/**
	 * Compute the vector representation of the given direction relative
	 * to the given triangle.
	 * 
	 * @param dir
	 *            vector to store result in
	 * @param geom
	 *            the underlying triangle
	 * @param baryDir
	 *            the discrete direction to compute vector direction of
	 * @return vector defined relative to the element index of baryDir
	 */
	public static PdVector getVector(PdVector dir, PgElementSet geom, PdBaryDir baryDir) {
		// check for element index, vector and geometry
		int e = baryDir.getElementInd();
		if (e < 0 || e >= geom.getNumElements()) {
			PsDebug.warning("Element index out of bounds.");
			return null;
		}
		PiVector element = geom.getElement(e);
		if (element.getSize() != 3) {
			PsDebug.warning("Element is not a triangle.");
			return null;
		}
		dir = PdBaryDir.getVector(dir, baryDir, geom.getVertex(element.m_data[0]),
				geom.getVertex(element.m_data[1]), geom.getVertex(element.m_data[2]));
		return dir;
	}

	/**
	 * Create new vertex barycentric coordinates with the given element index
	 * where the given local vertex index is set to one.
	 * 
	 * @return the new barycentric coordinates
	 */
	public static PdBary newVertexBary(int element, int locVertInd) {
		PdBary bary = new PdBary(3);
		bary.setElementInd(element);
		bary.m_data[0] = 0;
		bary.m_data[locVertInd] = 1;
		return bary;
	}

	/**
	 * Compute the difference between the two given baries such that the result
	 * is the class PdBaryDir so neither the class <b>PdBary</b> nor
	 * <b>PdVector</b> are valid results.
	 * If the two given barycentric coordinates lie on the same edge or vertex but
	 * within different elements a common barycentric description will be made.
	 * The elements are changed as needed.
	 * If no common description exists the method returns null.
	 * @param b1
	 * 			the first barycentric coordinate (could be changed, if not in a common element)
	 * @param b2
	 * 			the second barycentric coordinate (could be changed, if not in a common element)
	 * @param outDir
	 *            output variable to store the difference in (the result of a
	 *            subtraction of two barycentric coords with the same elementInd is
	 *            not a new position but a direction - namely the one to a new position)
	 * @return the the class PdBaryDir result
	 */
	public static PdBaryDir subBary(PgElementSet geom, PdBary b1, PdBary b2,
		PdBaryDir outDir) {
		// get positions into common description
		if (!makeCommonBaryDescription(geom, b1, b2, m_eps)) {
			return null;
		}
		if (outDir == null) {
			outDir = new PdBaryDir(b1.getSize());
		}
		// The result is b1 - b2 in the common element; b1 or b2 may have been rewritten to it.
		outDir.sub(b1, b2);
		return outDir;
	}

	/**
	 * Compute barycentric coordinates relative to neighbourElement which
	 * are located at the given vertex.
	 * If the vertex does not belong to the neighbourElement the method
	 * returns null.
	 * 
	 * @param vertex
	 * 			  index of the vertex in question
	 * @param neighbourElement
	 *            index of the neighbouring element
	 * @return barycentric position at vertex
	 */
	public static PdBary vertexToBary(PgElementSet geom, int vertex, int neighbourElement) {
		PiVector element = geom.getElement(neighbourElement);
		int locInd = element.getIndexOf(vertex);
		if (locInd < 0) {
			PsDebug.warning("Given element is not adjacent to vertex");
			return null;
		}
		PdBary bary = new PdBary(3);
		bary.set(neighbourElement, 0., 0., 0.);
		bary.m_data[locInd] = 1;
		return bary;
	}
}
