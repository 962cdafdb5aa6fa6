package brilaLio.geom;

import brilaLio.modules.parameterizer.PmPositiveOrienter;
import brilaLio.number.PuTransitionFunction;

import jv.object.PsDebug;
import jv.project.PgGeometry;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;
import jv.vecmath.PuMath;

import jvx.geom.PgVertexStar;
import jvx.project.PjWorkshop;

/**
 * Parameterization workshop checker.
 * In order to draw the Texture Domain of a parameterized surface, 
 * you need 
 * 
 *   - a working parametrization 
 *   - nice texture coordinates at triangle corners which in particular do not contain corrupted vertices 
 *   
 *   The purpose of this workshop and of all of its insides is to make the parametrization usable and not corrupted. 
 */

public class PwParamSanitization extends PjWorkshop {
	
	// Instance variables
	protected PgParamGeom m_geom;
	
	public PwParamSanitization () {
		super("Repairing parametrization");
		
		// init runs here only when this exact class is built; for a subclass this constructor
		// leaves init to the subclass.
		if (getClass() == PwParamSanitization.class)
			init();
	}
	
	/**
	 * After object creation, this method should be called to initialize data.
	 */
	public void init () {
		super.init();
	}


	public void setGeometry(PgGeometry g_in) {
		// Any geometry that is not a PgParamGeom makes this cast throw ClassCastException.
		m_geom = (PgParamGeom) g_in;
	}
	
	public void start()
	{

		// The discontinuous texture is perturbed in place before it is written as the element
		// textures, so the separated corners are what gets stored.
		sanitizeDisco(m_geom, m_geom.getDiscontinuousTexture(), 0.01 );
		m_geom.setElementTextures(m_geom.getDiscontinuousTexture());
		m_geom.update(m_geom);
	}

	// GENERIC METHODS /////////////////////////////////////////////////////////////////
	/**
	 * Makes the interior triangles positively oriented. 
	 */
	public static void makePositiveOrientation(PgParamGeom geom)
	{
		PmPositiveOrienter pos = new PmPositiveOrienter();
		pos.setGeometry(geom);
		pos.makePositiveOrientation(false);
	}
	
	/**
	 * Glue a vertex star by working with transition functions instead of matrices. 
	 * @param geom
	 * @param indv
	 */
	public static void makeVertexStar(PgParamGeom geom, PdVector[][] eltTex, int indv)
	{
		int inde = geom.getElementWithVertex(indv);
		PiVector[] corner_p = getCornerOfVertex(indv, inde, geom);
		int size=corner_p.length;

		PuTransitionFunction[] g = new PuTransitionFunction[size];
		for(int j=0; j<size-1; j++)
		{
			int currElt = corner_p[j].m_data[1];
			// The first triangle is the reference chart, so the loop stops before wrapping onto it.
			int nextElt = corner_p[(j+1)%size].m_data[1];
			int indOpp = geom.getNeighbour(currElt).getIndexOf(nextElt);
			g[j] = new PuTransitionFunction(geom,currElt,indOpp);
			for (int k = 0; k < 3; k++) {
				// All three corners of the next triangle are mapped through the inverse edge
				// transition; the first triangle is left in its own chart.
				eltTex[nextElt][k] = g[j].evalInv(eltTex[nextElt][k]);
			}
		}
	}
	/**
	 * Separates the two texture corners of a triangle edge whose u or v coordinates differ by less than eps,
	 * moving them apart by a random amount in [0.1*eps, 1.1*eps) in opposite directions.
	 * @param geom
	 * @param eltTex
	 * @param eps
	 */
	public static void sanitizeDisco(PgParamGeom geom, PdVector[][] eltTex, double eps)
	{
		int noe = geom.getNumElements();

		for (int i = 0; i < noe; i++) {					
			PdVector t = new PdVector(2);
			for (int j = 0; j < 3; j++) {
				PdVector p1 = eltTex[i][j];
				PdVector p2 = eltTex[i][(j+1)%3];
				// p1 and p2 are the stored vectors themselves, so the v test below sees
				// coordinates already shifted by the u step.
				if(Math.abs(p1.m_data[0]-p2.m_data[0])<eps)
				{
					// The shift lies in [0.1*eps, 1.1*eps); with eps 0.01 that is [0.001, 0.011).
					// The two corners move in opposite directions, so their gap grows by twice the
					// shift.
					t.m_data[0]=(eps*0.1 + eps*Math.random());
					t.m_data[1]=(0);
					if(p1.m_data[0]<p2.m_data[0]) t.m_data[0]=-t.m_data[0];
					moveVertex(geom,eltTex,i,j,t);
					// The same vector is negated for the second corner; both components are set
					// again in each branch, so the sign does not carry over.
					t.multScalar(-1);
					moveVertex(geom,eltTex,i,(j+1)%3,t);
				}
				
				if(Math.abs(p1.m_data[1]-p2.m_data[1])<eps)
				{
					t.m_data[0]=(0);
					t.m_data[1]=(eps*0.1 + eps*Math.random());
					if(p1.m_data[1]<p2.m_data[1]) t.m_data[1]=-t.m_data[1];
					moveVertex(geom,eltTex,i,j,t);
					t.multScalar(-1);
					moveVertex(geom,eltTex,i,(j+1)%3,t);
				}
			}
		}
	}
	
	/**
	 * For every non-singular vertex, shifts by eps the first texture corner of its star
	 * which lies within eps of an integer coordinate.
	 * @param geom
	 * @param eltTex
	 * @param eps
	 */
	public static void sanitizeParametrization(PgParamGeom geom, PdVector[][] eltTex, double eps)
	{
		int nov = geom.getNumVertices();
		
		PiVector bp = geom.getCovering().getBranchPoints();
		PiVector elementPerVertex = PgVertexStar.getElementPerVertex(geom);

		for (int i = 0; i < nov; i++) {
			// For each vertex x
			if (!bp.contains(i)) {
				// If not singular
				PiVector[] corner_p = getCornerOfVertex(i,elementPerVertex.m_data[i],geom);
				int size=corner_p.length;

				// Look if exists a position with integer (type1.) coordinate			
				int ind_p=-1;
				boolean needToRound=false;

				int _case=-1; // Is case 1., 2., or both
				// Case 1.,2., or both ?
				PdVector t = new PdVector(2);
				for (int j = 0; j < size; j++) {
					PdVector p = eltTex[corner_p[j].m_data[1]][corner_p[j].m_data[0]]; // p = position [e_j, j_j] in [e_1, j_1 , ... ,e_k, j_k]
					// A coordinate counts as integer when it lies within eps of its rounded value,
					// e.g. 2.996 with eps 0.01 differs from 3 by 0.004.
					if(Math.abs((int) Math.round(p.m_data[0])-p.m_data[0]) < eps && 
						Math.abs((int) Math.round(p.m_data[1])-p.m_data[1]) < eps)
					{
						// if int_coord && int_coord
						_case=0;
						ind_p=j;
						t.m_data[0]= eps;
						t.m_data[1]= eps;
						moveVertex(geom,eltTex,corner_p[j].m_data[1],corner_p[j].m_data[0],t);
						// Only the first corner of the star found near an integer coordinate is
						// shifted.
						break;
					}
					else if(Math.abs((int) Math.round(p.m_data[0])-p.m_data[0]) < eps )
					{
						// if int_coord && !int_coord
						_case=1;
						ind_p=j;
						t.m_data[0]=eps;
						t.m_data[1]=0;
						moveVertex(geom,eltTex,corner_p[j].m_data[1],corner_p[j].m_data[0],t);						
						break;
					}
					else if(Math.abs((int) Math.round(p.m_data[1])-p.m_data[1]) < eps)
					{
						// if !int_coord && int_coord
						_case=2;
						ind_p=j;
						t.m_data[0]=0;
						t.m_data[1]=eps;
						moveVertex(geom,eltTex,corner_p[j].m_data[1],corner_p[j].m_data[0],t);						
						break;
					}
				}

				if (needToRound) {
					int inde = corner_p[ind_p].m_data[1];	
					int indv = corner_p[ind_p].m_data[0]; // local index
					// rounds the texture coordinate at inde, indv
					PdVector u_0 = eltTex[inde][indv];
					switch (_case) {
					case 0: u_0.m_data[0]+=eps; u_0.m_data[1]+=eps; break;
					case 1: u_0.m_data[0]+=eps;  break;
					case 2: u_0.m_data[1]+=eps;  break;
					}

					PuTransitionFunction[] g = new PuTransitionFunction[size];
					for(int j=0; j<size; j++)
					{
						int currElt = corner_p[j].m_data[1];
						int nextElt = corner_p[(j+1)%size].m_data[1];
						int indOpp = geom.getNeighbour(currElt).getIndexOf(nextElt);
						g[j] = new PuTransitionFunction(geom,currElt,indOpp);
					}

					// For i=indp, .., 2	
					for (int j = 0; j < ind_p; j++) {
						PdVector u_j = eltTex[corner_p[ind_p-j].m_data[1]][corner_p[ind_p-j].m_data[0]];
						PdVector u_jmin1 = eltTex[corner_p[ind_p-j-1].m_data[1]][corner_p[ind_p-j-1].m_data[0]];
						u_jmin1.copy(g[ind_p-j-1].evalInv(u_j));
					}
					for (int j = ind_p+1; j < size; j++) {
						PdVector u_j = eltTex[corner_p[j].m_data[1]][corner_p[j].m_data[0]];
						PdVector u_jmin1 = eltTex[corner_p[j-1].m_data[1]][corner_p[j-1].m_data[0]];
						u_j.copy(g[j-1].evalNew(u_jmin1));
					}
				}
			}
		}
	}
	
	/**
	 * Translates the texture corner (inde, locIndv) by t and propagates the new position
	 * around the vertex star using the transition functions.
	 */
	public static void moveVertex(PgParamGeom geom, PdVector[][] eltTex, int inde, int locIndv, PdVector t)
	{
		if(t.getSize()!=2){
			PsDebug.error("Translation vector is not of dimension 2 in moveVertex ");
			return;}
		
		// Translation of vertex corner mj of elt star T(v)
		PdVector u_0 = eltTex[inde][locIndv];
		u_0.add(t);

		// The local corner index is turned into a global vertex index so the star can be built;
		// the star starts at inde, so corner 0 is the corner just moved.
		int indv = geom.getElement(inde).m_data[locIndv]; // global index
		PiVector[] corner_p = getCornerOfVertex(indv,inde,geom);
		int size=corner_p.length;

		// For j = 1 to N(c(v))
		//		position[j] = g^j(position[j-1])
		PuTransitionFunction[] g = new PuTransitionFunction[size];
		for(int j=0; j<size; j++)
		{
			int currElt = corner_p[j].m_data[1];
			int nextElt = corner_p[(j+1)%size].m_data[1];
			int indOpp = geom.getNeighbour(currElt).getIndexOf(nextElt);
			if(indOpp!=-1)
				g[j] = new PuTransitionFunction(geom,currElt,indOpp);
		}

		// Each corner is built from the one before, starting at corner 0. The closing transition
		// g[size-1] is never applied, so corner 0 keeps exactly u_0 + t.
		for (int j = 1; j < size; j++) {
			PdVector u_j = eltTex[corner_p[j].m_data[1]][corner_p[j].m_data[0]];
			PdVector u_jmin1 = eltTex[corner_p[j-1].m_data[1]][corner_p[j-1].m_data[0]];
			u_j.copy(g[j-1].evalNew(u_jmin1));
		}
	}		
		
	/**
	 * Overloaded method
	 * @param t the translation vector
	 */
	public static void moveVertex(PgParamGeom geom, PdVector[][] eltTex, PuTransitionFunction[][] transFunction, int inde, int locIndv, PdVector t)
	{
		if(t.getSize()!=2){
			PsDebug.error("Translation vector is not of dimension 2 in moveVertex ");
			return;}
		
		// Translation of vertex corner mj of elt star T(v)
		PiVector[] element = geom.getElements();
		PdVector u_0 = eltTex[inde][locIndv];
		u_0.add(t);

		int nextLoc=-1;
		PuTransitionFunction trans = PuTransitionFunction.identity();
		int currLoc=-1;
		int vert=element[inde].m_data[locIndv];
		int vertInd=-1;
		int currElt=inde;
		int nextElt_m=-2;
		
		// To move the vertex, we have to run through the triangle around this one until we reach the initial triangle element.
		while(nextElt_m != -1){ // i.e. Stop if we are at the boundary
			currLoc = element[currElt].getIndexOf(vert);
			vertInd=(currLoc+1)%3;
			nextElt_m = geom.getNeighbour(currElt).m_data[vertInd];
			
			// Checked before composing, so the starting triangle keeps u_0 + t once the walk comes
			// back to it.
			if(nextElt_m == inde || nextElt_m == -1) break; // i.e. Stop if we have gone around

			// trans holds the composition of all transitions crossed so far, so each new corner is
			// an image of u_0 under the whole chain rather than of its predecessor.
			trans.concatRight(transFunction[currElt][vertInd]);
			nextLoc = element[nextElt_m].getIndexOf(vert);
			PdVector u = eltTex[nextElt_m][nextLoc];
			u.copy(trans.evalNew(u_0));
			
			currElt = nextElt_m;
		}
	}
	
	/**
	 * Rounds the texture of every non-singular vertex to the precision of the smallest power of two
	 * bounding its coordinates, snaps singular vertices with fixSingularPoint, and propagates
	 * the result around the vertex star.
	 */
	public static void sanitize(PgParamGeom geom)
	{
		int nov = geom.getNumVertices();
		PiVector bp = geom.getCovering().getBranchPoints();
		PdVector[][] eltTex = geom.getElementTextures();
		PiVector elementPerVertex = PgVertexStar.getElementPerVertex(geom);
		
		for (int i = 0; i < nov; i++) {		
			
			PiVector[] corner_p = getCornerOfVertex(i,elementPerVertex.m_data[i],geom);
			int size=corner_p.length;

			// For j = 1 to N(c(v))
			//		position[j] = g^j(position[j-1])
			PuTransitionFunction[] g = new PuTransitionFunction[size];
			for(int j=0; j<size; j++)
			{
				int currElt = corner_p[j].m_data[1];
				int nextElt = corner_p[(j+1)%size].m_data[1];
				int indOpp = geom.getNeighbour(currElt).getIndexOf(nextElt);
				g[j] = new PuTransitionFunction(geom,currElt,indOpp);
			}

			// Compute the smallest power of 2 bounding the absolute coordinates of the star
			double maxCoord = -10000f;
			for (int k = 0; k < size; k++) {
				PdVector u_k = eltTex[corner_p[k].m_data[1]][corner_p[k].m_data[0]];
				double currMax = Math.abs(u_k.m_data[u_k.indexOfAbsMax()]);
				if(maxCoord < currMax)
					maxCoord = currMax;
			}
			// delta is the smallest power of two at or above the largest absolute coordinate in
			// the star, e.g. maxCoord 5.3 gives log2 about 2.41, ceil 3, delta 8.
			double delta = Math.pow(2, Math.ceil(PuMath.log(2, maxCoord)));

			// Round u0 by signed maximal coordinate power of 2 keeping the sign of the grandient
			PdVector u_0 = eltTex[corner_p[0].m_data[1]][corner_p[0].m_data[0]];
			// The signs make delta move away from zero along each axis, so the sum grows in
			// magnitude instead of cancelling; a zero component gets signum 0 and is left as is.
			PdVector s = new PdVector(Math.signum(u_0.m_data[0]),Math.signum(u_0.m_data[1]));
			if (!bp.contains(i))
			{
				// Rounding the coordinate if the vertex is not singular
				PdVector delta_s = new PdVector(2);
				delta_s.add(delta,s);
				// Adding and then subtracting a power of two larger than |u_0| drops the low-order
				// bits in double arithmetic. With delta 8 each nonzero component ends on a
				// multiple of 2^-49 or coarser.
				u_0.add(delta_s);
				u_0.sub(delta_s);
			}
			else
			{
				// Singular vertices are not rounded per component; they are placed from the
				// composition of every transition around the star.
				fixSingularPoint(u_0, g);
			}

			// For i=1, .., n-1 :
			for (int j = 1; j < size; j++) {
				PdVector u_j = eltTex[corner_p[j].m_data[1]][corner_p[j].m_data[0]];
				PdVector u_jmin1 = eltTex[corner_p[j-1].m_data[1]][corner_p[j-1].m_data[0]];
				u_j.copy(g[j-1].evalNew(u_jmin1));
			}
		}
	}

	/**
	 * Rounds the u component of the texture function if the r_component is 0;
	 * Otherwise the closest half integer point is chosen depending on the corresponding r_component.
	 * this method remains work in progress
	 */
	public static void fixSingularPoint(PdVector u, PuTransitionFunction[] comp)
	{
		// The transitions around the vertex are composed; r_matching of the result selects the
		// placement, and any r other than 0 to 3 leaves u unchanged.
		PuTransitionFunction g = PuTransitionFunction.concat(comp);
		double t_1 = g.t_trans.m_data[0];
		double t_2 = g.t_trans.m_data[1];
		int r = g.r_matching;
		
		// In case of a singular point
		switch (r) {
		case 0: 
			// For r = 0 each component is snapped to its nearest integer.
			u.m_data[0]= (int) Math.round(u.m_data[0]);
			u.m_data[1]= (int) Math.round(u.m_data[1]);
			break;
		case 1: 
			// which k?	
			u.m_data[0]= t_1 - t_2;
			u.m_data[1]= t_2 + t_1;
			u.multScalar(0.5);
			break;
		case 2: 
			u.m_data[0]= t_1;
			u.m_data[1]= t_2;
			// For r = 2 the point becomes half the composed translation, e.g. t = (3, 1) gives
			// (1.5, 0.5).
			u.multScalar(0.5);
			break;
		case 3: 
			// which k?
			u.m_data[0]= t_1+t_2;
			u.m_data[1]= t_2-t_1;
			u.multScalar(0.5);
			break;
		}
	}
	
	/**
	 * Returns the corners of the vertex one-ring as pairs (local vertex index, element index),
	 * ordered around the vertex and starting at the element indElt.
	 */
	public static PiVector[] getCornerOfVertex(int indV, int indElt, PgParamGeom geom)
	{
		PgVertexStar v = new PgVertexStar();
		v.makeVertexStar(geom,indV,indElt);
		PiVector elems = v.getElement();
		int index = elems.getIndexOf(indElt);
		// The rotation is chosen so that indElt lands at position 0, which the callers rely on for
		// their corner 0.
		elems.shift(elems.getSize() - index);
		int size = elems.getSize(); 		

		PiVector[] elemVertex = new PiVector[size];
		for(int i=0; i<size;i++){
			// Each pair holds the local index in m_data[0] and the element in m_data[1]; callers
			// read textures as eltTex[m_data[1]][m_data[0]].
			elemVertex[i]	= new PiVector(geom.getElement(elems.m_data[i]).getIndexOf(indV),elems.m_data[i]);
		}
		return elemVertex;
	}

	/**
	 * Applies the transition function of the opposite edge to the texture of the opposite triangle,
	 * moves it into the adjacent transition functions of its neighbours and makes the edge transition trivial.
	 * @param geom geometry
	 * @param oppTexPos e.g. m_paramSurface.eltTex[nextElt]
	 * @param transition e.g. m_paramSurface.m_transition
	 * @param currElt the triangle index for which we apply the transformation
	 * @param localIndex the local index of the triangle element edge for which we apply the transformation
	 * @param oppElt the triangle index which contains the opposite edge
	 * @param localOppIndex the local index of the opposite triangle edge
	 * 
	 */
	public static void moveAdjacentToEdge(PgParamGeom geom, PdVector[] oppTexPos, PuTransitionFunction[][] transition, int currElt, int localIndex, int oppElt, int localOppIndex)
	{
		// Error checking
		if (currElt == -1 || oppElt == -1){
			PsDebug.error("Negative index.");
			return;
		}
		if(localOppIndex == -1){
			PsDebug.warning("Triangle is at a boundary");
			return;
		}
		if(oppTexPos == null){
			PsDebug.error("Missing texture coordinates");
			return;
		}
		if(transition == null || transition[currElt] == null){
			PsDebug.error("Missing transition functions");
			return;
		}

		// Lazy evaluation
		if(transition[oppElt][localOppIndex].r_matching == 0 && Math.abs(transition[oppElt][localOppIndex].t_trans.length()) < 1e-8)
			return;

		// Move the opposite triangle to e
		PdVector.copy(oppTexPos, 0,//copy to
				transition[oppElt][localOppIndex].eval(oppTexPos),0, //copy from
				3);
		
		int one=oppElt;
		int zero=currElt;
		int two=geom.getNeighbour(one).m_data[(localOppIndex+1)%3];
		int three=geom.getNeighbour(one).m_data[(localOppIndex+2)%3];

		int locTwoInOne = (localOppIndex + 1) % 3;
		int locOneInTwo = geom.getOppVertexLocInd(one,(localOppIndex + 1) % 3);
		transition[two][locOneInTwo].concatRight(transition[one][localOppIndex]);
		transition[one][locTwoInOne].concatLeft(transition[zero][localIndex]);

		int locThreeInOne = (localOppIndex + 2) % 3;
		int locOneInThree = geom.getOppVertexLocInd(one,(localOppIndex + 2) % 3);
		transition[three][locOneInThree].concatRight(transition[one][localOppIndex]);
		transition[one][locThreeInOne].concatLeft(transition[zero][localIndex]);

		// Set the transition function(s) as being trivial
		transition[zero][localIndex].makeTrivial();
		// These must be cleared only after the concatenations above, which read both edge
		// transitions; clearing them first would fold identities into the neighbours.
		transition[one][localOppIndex].makeTrivial();

	}
	
	/**
	 * Not implemented yet; leaves the textures unchanged.
	 */
	public static void adjustPrecision(PgParamGeom geom, PuTransitionFunction[][] m_transition, PdVector[][] tex)
	{
	}
	
	/**
	 * Moves the texture of every non-singular vertex by a random vector (a, -b) with a, b in [eps, 2*eps)
	 * and propagates it using the transition functions.
	 * @param geom
	 * @param tex
	 * @param m_transition
	 * @param eps
	 */
	public static void pertubeVertexTexture(PgParamGeom geom, PdVector[][] tex,
			PuTransitionFunction[][] m_transition, PgVertexStar[] vertexStar, double eps)
	{
		int nov = geom.getNumVertices();

		// Traverse the vertices
		for (int i = 0; i < nov; i++) {					
			if (!geom.getCovering().getBranchPoints().contains(i)) {
				PdVector t = new PdVector(2);
				// The shift is (a, -b) with a, b in [eps, 2*eps), e.g. eps 0.01 gives a in [0.01,
				// 0.02) and -b in (-0.02, -0.01].
				t.m_data[0]=(eps + Math.random()*eps );
				t.m_data[1]=(-eps - Math.random()*eps );

				// Find corresponding vertexStar index of the vertex i
				int elt = vertexStar[i].getElement().m_data[0];
				int locInd = vertexStar[i].getVertexLocInd().m_data[0];

				// Move the vertex texture u(mj) using the transition functions
				moveVertex(geom, tex, m_transition, vertexStar, elt, locInd, t);
			}
		}
	}
	
	private static void moveVertex(PgParamGeom geom, PdVector[][] tex,
			PuTransitionFunction[][] m_transition, PgVertexStar[] vertexStar,
			int inde, int locv, PdVector t) {
		tex[inde][locv].add(t);
		PdVector u_0 = new PdVector(tex[inde][locv].getSize());
		u_0.copy(tex[inde][locv]);

//		 c(v) = (T1, T2, ... , TN(v)) be the one-ring of triangles around v.
		int size = vertexStar[geom.getElement(inde).m_data[locv]].getSize();
		
//		A triangle traversal is the work done when moving from one triangle into the next one
//		Move the texture triangle according to the transition functions
		int currElt = inde;
		
//		final transition function from Tj to Tj+1
		PuTransitionFunction I1 = PuTransitionFunction.identity();
		I1.concatRight(m_transition[currElt][(locv+1) % 3]);
		
		for (int i = 0; i < size; i++) {
			
			int nextElt = geom.getNeighbour(currElt).m_data[(locv + 1) % 3];

			// boundary condition ?
			if (nextElt != -1) {
				int oppIndex = geom.getOppVertexLocInd(currElt, (locv + 1) % 3);
				
				PuTransitionFunction g = m_transition[currElt][(locv + 1) % 3];
				
				// copy the transition to the next triangle
				// The transition function moves the opposite vertex position of the current vertex position
				tex[nextElt][ (oppIndex + 1) %3].copy(g.evalNew(u_0));
				
				currElt = nextElt;
				// In the next triangle the vertex sits at (oppIndex+1)%3, which becomes the corner
				// crossed from in the next step.
				locv = (oppIndex + 1) % 3;

				// At the same time, store the new vertex image position in u_0
				// This position is then moved to the next triangle
				u_0.copy(tex[nextElt][ (oppIndex + 1) %3]);
			}
		}
	}
}
