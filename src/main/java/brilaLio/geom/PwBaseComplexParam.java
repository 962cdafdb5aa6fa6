package brilaLio.geom;

import brilaLio.modules.parameterizer.PmAntiSpiraler;
import brilaLio.number.PuTransitionFunction;
import java.awt.Color;
import java.util.Vector;
import jv.geom.PgElementSet;
import jv.geom.PgPolygon;
import jv.number.PuBoolean;
import jv.number.PuDouble;
import jv.object.PsDebug;
import jv.project.PgGeometry;
import jv.project.PvDisplayIf;
import jv.vecmath.PdBary;
import jv.vecmath.PdBaryDir;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;
import jv.vecmath.PuMath;
import jv.vecmath.PuVectorGeom;

import jvx.geom.PgPolygonOnElementSet;
import jvx.geom.PgPolygonSetOnElementSet;
import jvx.geom.PgVertexStar;
import jvx.geom.PwBary;
import jvx.geom.PwCleanMesh;
import jvx.geom.PwGeodesic;
import jvx.project.PjWorkshop;

/**
 * This workshop stands for building the base complex that supports the
 * quad-mesh parameterization
 * Workshop building, straightening and subdividing the base complex of a parameterized geometry.
 * Workshop holding a base complex of polygons on an element set, the neighbor lists at each
 * polygon end point and a strip built from the complex.
 * Workshop that traces straightest paths across the triangles of a PgParamGeom, carrying the line
 * from chart to chart with the transition functions.
 */
public class PwBaseComplexParam extends PjWorkshop implements Runnable {
		//------------------------------------------------------------------------------
		// d a t a     m e m b e r s //
		//------------------------------------------------------------------------------
		/*----------------------------------------------------------------------------------------------
		ATTRIBUTES
		----------------------------------------------------------------------------------------------*/
		// geometric data
		// parameterized geometry
		// Members.
		/** Geometry to construct base complex */
		protected  PgParamGeom m_geom;

		/** Base complex structure */
		protected PgPolygonSetOnElementSet m_baseComplex;
		// connectivity data: for each polygon and each of its two endpoints the
		// polygons adjacent to that endpoint, ordered by angle around it.
		// array for the line neighbors
		/** This is a helper array containing for each polygon in the base complex the polygon
		 * right of the straight line connecting the first vertex of the polygon with the last vertex.
		 * If there is no such polygon at upper and lower side then the entries of the array are null.
		 */
		protected PiVector[][]		m_neighbor;
		/** Strip of the parametrization as collection of polygons.
		 * Strips of polygonal base complex (Strip @ elt, loc edge Ind)
		 */
		// array holding the "striping pattern"
		// For all poly inds, a convenient ring strip
		protected PiVector[] m_strip;
		protected final static double EPS = 1E-7;
		  // array of the patches of the base complex.
		  protected PiVector[]	m_patch;

		  protected PiVector[]	m_patchNeighbor;
		  protected PuDouble	m_cutAngle;
		  // vertices per patch.
		  protected PiVector[]	m_vertPatch;
		  protected PiVector[][] m_loop;
		  // true after calling makePatchConnectivity
		  /** Check if m_patch has been built */
		  protected boolean 	m_hasPatchConnectivity;
		  /** Check if patch has been built */
		  protected boolean  	m_hasPatchNeighbor;
		  /** Check if loop strips have been built */
		  protected boolean  	m_hasPatchStrip;
		  // orientation of the edge in the patch.
		  /** Orientation of loop strip */
		  protected boolean[][] m_edgeOrientation;
		  protected PvDisplayIf m_display;
		  /**  All polygons in m_basecomplex sorted by contained elements. For each element i there
		   * a vector PdVector[i] can be obtained, which contains (a multiple number of times) a
		   * triple (polygon index, index of the constant coordinate, index of the vector, which is
		   * parallel to the (global) parameter line in the same polygon and same element.
		   **/
		  protected  PdVector[] m_polygonsPerElement;

		  protected  Thread m_thread;

		  // --- Thread implementation ---

		  protected boolean		m_bRunning = false;
		  protected boolean		m_bStopped = true;


		/**
		 * Constructor.
		 */
		public PwBaseComplexParam()	{
			super("Base Complex");
			// Subclasses skip this call so that init does not run before their own construction is
			// done.
			if (getClass() == PwBaseComplexParam.class)
				init();
		}

		/**
		 * Initialize the workshop.
		 */
		@Override
		public void init()	{
			m_cutAngle			= new PuDouble("Cut angle");
			// The cut angle ranges from 10 to 720, with a default of 180.
			m_cutAngle.setDefBounds(10.0, 720.0, 5.0, 20.0);
			m_cutAngle.setDefValue(180.0);
			m_cutAngle.init();
			super.init();
		}

		  /**
		   * Set the geometry to work on.
		   */
		@Override
		public void setGeometry(PgGeometry geom) {
			m_geom = (PgParamGeom) geom;
			m_baseComplex = new PgPolygonSetOnElementSet(m_geom);
			m_baseComplex.setName("Base Complex");
		}


		/**
		 * Set the display.
		 */
		@Override
		public void setDisplay(PvDisplayIf disp)	{
			m_display = disp;
		}

		public void updateDisplay() {
			// Adds the base complex to the display only once, so repeated updates do not register
			// it twice.
			if (!m_display.containsGeometry(m_baseComplex)) {
				m_display.addGeometry(m_baseComplex);
			}
			m_baseComplex.update(m_baseComplex);
			m_display.selectGeometry(m_baseComplex);
			m_geom.update(m_geom);
		}

		public void baseComplexProperties() {
			  PgPolygonSetOnElementSet baseComplex = m_baseComplex;
			  baseComplex.showVertices(false);
			  baseComplex.setGlobalPolygonSize(2.0);
			  baseComplex.showVertices(false);

			  baseComplex.setName("Base Complex");
			  baseComplex.update(baseComplex);

		}

		public void setBaseComplex(PgPolygonSetOnElementSet baseComplex) {
			  if(baseComplex==null)	{
					PsDebug.error("The polygon line is null");
				   return;
			  }
			  if(baseComplex.getGeometry() != m_geom) {
				   PsDebug.error("The polygon line does not live on the same geometry");
				   return;
			  }
			  m_baseComplex = baseComplex;
			  // The strip and the neighbor lists are rebuilt for each new complex.
			  m_strip = makeStrip();
			  m_neighbor = null;

			  // Patch data derived from a previous complex no longer applies.
			  m_hasPatchConnectivity	= false;
			  m_hasPatchNeighbor	= false;
			  m_hasPatchStrip		= false;

		  }

		public boolean hasPatchConnectivity()	{
			return m_hasPatchConnectivity;
		}
		public boolean hasPatchNeighbor()	{
			return m_hasPatchNeighbor;
		}
		public boolean hasPatchStrip()	{
			return m_hasPatchStrip;
		}

		  /**	Start tracing a parameter line.
		   * @return true if the line ended at a singularity, or, for non-integrable
		   * parametrizations, if it closed up or reached maxTracing steps
		   */
		public static boolean traceParameterLine(PgParamGeom geom, PgPolygonOnElementSet poly, int element,
		            int vOpp, int constCoord, double niveau, PiVector singularity,  PdVector[][] tex,
		            PiVector[] indexSing, boolean[][] elementDir, int maxTracing, boolean integrable) {
					int noe = geom.getNumElements();
			  		// One flag per element and per layer, with 4 layers for the four quarter-turn
			  		// orientations.
			  		boolean[][] _visitedLayer 	= new boolean[noe][4];
			  		int _layer = 0;

			  	for(int i =0; i<maxTracing; i++)	 {

					int v1 = (vOpp+1) % 3;
					int v2 = (vOpp+2) % 3;
					int v=-1;
					int newElement	= -1;
					int vOppNew 	= -1;
					int thirdV 	= -1;

					int locInd= -1;
					// The line runs through vOpp or v1 within 1E-8. That vertex is a singularity
					// only if its branch type is not a multiple of the symmetry order. Otherwise
					// tracing goes on through it.
					if ( Math.abs( tex[element][vOpp].getEntry(constCoord)-niveau) <1E-8 ) 	{
						locInd = vOpp;
					} else if (Math.abs( tex[element][v1].getEntry(constCoord)-niveau) <1E-8 ) 	{
						locInd = v1;
					}

					if ( (locInd != -1) && 
					     (PuMath.modulo(geom.getCovering().getBranchType( geom.getElement(element).getEntry(locInd)),
					               geom.getCovering().getSymmetryOrder() ) != 0 ) ) {
						// We are at a singularity
						PdVector bary = new PdVector(3);
						bary.setEntry( locInd, 1);
						bary.setEntry((locInd+1)%3,0);
						bary.setEntry((locInd+2)%3,0);

						poly.setNumVertices(poly.getNumVertices()+1);
						poly.setVertexBary( poly.getNumVertices()-1, new PdBary( element, bary.getEntry(0),bary.getEntry(1),bary.getEntry(2)));
						// Entry 1 receives the global index of the end singularity. The caller
						// fills entry 0 with the start.
						singularity.m_data[1] = geom.getElement(element).getEntry(locInd);
						// Marks the end direction as traced so the caller does not trace the same
						// line back from the other singularity.
						elementDir[element][constCoord] = true;

						return true;
					}

					// Layer is the accumulated rotation in quarter turns, mod 4. Entering an
					// element again on the same layer means a non-integrable line has closed up,
					// which counts as a finished line.
					if (_visitedLayer[element][_layer] && !integrable) {
						return true;
					}

					_visitedLayer[element][_layer] = true;

					// A product <= 0 means the level crosses edge vOpp-v1, touching an endpoint
					// included, and the line leaves across the edge opposite v2. The v2 test below
					// is strict so a zero at vOpp is not taken twice. If neither edge is crossed,
					// the trace stops with false.
					if (  Math.signum( (tex[element][vOpp].getEntry(constCoord)-niveau)* (tex[element][v1].getEntry(constCoord)-niveau)) <= 0) {
						v = v1;
						vOppNew = geom.getOppVertexLocInd(element, v2);
						newElement = geom.getNeighbour(element).getEntry(v2);
						thirdV	= v2;
					} else if ( (Math.signum( (tex[element][vOpp].getEntry(constCoord)-niveau)* (tex[element][v2].getEntry(constCoord)-niveau)) < 0) ) {
						v = v2;
						vOppNew = geom.getOppVertexLocInd(element, v1);
						newElement = geom.getNeighbour(element).getEntry(v1);
						thirdV	= v1;
					} else {
						return false;
					}

					double val1 = (tex[element][v].getEntry(constCoord)-niveau);
					double val2 = (tex[element][vOpp].getEntry(constCoord)-niveau);

					if (val1>0) {
						double temp = val1;
						val1=val2;
						val2=temp;
						int tempInd = vOpp;
						vOpp=v;
						v=tempInd;
					}
					//val1 <= 0

					double a= -val1/(val2-val1);

					// Create a new vertex in element
					PdVector bary = new PdVector(3);
					bary.setEntry(v, 1-a);
					bary.setEntry(vOpp, a);
					bary.setEntry(thirdV, 0);

					poly.setNumVertices(poly.getNumVertices()+1);
					poly.setVertexBary( poly.getNumVertices()-1, new PdBary(element, bary.getEntry(0),bary.getEntry(1),bary.getEntry(2)));

					// -----------------------------------------------------------------------

					// Now compute texture coordinates for newElement

					int[] mutLocV   = PmAntiSpiraler.getMutualVertex(geom, element, newElement);
					// Matching is the quarter-turn rotation between the two element charts across
					// the shared edge. The layer adds it up, mod 4, for the revisit test.
					int matching 	= geom.getCovering().getMatching(element, thirdV);
					_layer = PuMath.modulo(_layer + matching,4);

					PdVector coords 	= PdVector.copyNew(tex[element][mutLocV[0]]);

					PdVector newCoords 	= PdVector.copyNew(tex[newElement][mutLocV[1]]);
					newCoords 			= PmAntiSpiraler.quarterRotationRight(newCoords,matching);

					// Gap is the offset between the shared vertex's coordinates in the two charts,
					// taken in this element's frame. Adding it and rotating back gives the level
					// value in newElement's chart.
					PdVector gap =  PdVector.subNew(newCoords, coords);

					PdVector niveauNew = new PdVector(2);
					niveauNew.setEntry(constCoord, niveau);

					niveauNew.add(gap);
					niveauNew = PmAntiSpiraler.quarterRotationLeft(niveauNew, matching);

					// An odd number of quarter turns swaps u and v, so the constant coordinate
					// changes index.
					if (PuMath.modulo( matching , 2) == 1) {
						constCoord = constCoord == 1 ? 0 : 1;
					}
					element = newElement;
					vOpp  	= vOppNew;
					niveau 	= niveauNew.getEntry(constCoord);
			  	} // end of for loop for max tracing

			  	// Running out of steps ends a non-integrable trace as success, but an integrable
			  	// one as failure.
			  	return integrable ? false : true;
		  }


		public static void createSparseComplexPolygons(	PgParamGeom m_geom, PgPolygonSetOnElementSet baseComplex, boolean isIntegrable, int maxTrace) {
			// Tracing and layers assume quarter-turn matchings, which only a 4-symmetric covering
			// provides.
			if (m_geom.getCovering().getSymmetryOrder() != 4) {
				PsDebug.warning("Sparse complex creation works only on 4-symmetric coverings!");
				return;
			}

			baseComplex.init();

			//dont touch the original parametrization
			PdVector[][] tex = new PdVector[m_geom.getNumElements()][3];
			PdVector[][] param = m_geom.getParamTexture();
			if (isIntegrable) {
				int noe = m_geom.getNumElements();

				for (int i=0;i<noe;i++)
					for (int j=0;j<3;j++) {
						// Clone so the scaling and the sanitization below leave the
						// parametrization texture unchanged.
						tex[i][j]=(PdVector)param[i][j].clone();
						tex[i][j].multScalar(m_geom.getPostScaleFactor());
					}
			} else
				tex = m_geom.getElementTextures();

			PwParamSanitization.sanitizeParametrization(m_geom, tex, 1e-7);


			PiVector bp			= m_geom.getCovering().getBranchPoints();

			PiVector[] connectivity					= new PiVector[m_geom.getNumVertices()];
			   		   PiVector.realloc(connectivity, m_geom.getNumVertices(), 0);

			int indPol = 0;
			   int noe = m_geom.getNumElements();
						PiVector[] visitedElement 	= new PiVector[noe];
								   PiVector.realloc(visitedElement, noe, 0);

					  	boolean[][] elementDir 		= new boolean[noe][2];
					  	boolean[][] singConnect 	= new boolean[m_geom.getNumVertices()][m_geom.getNumVertices()];

			  	boolean tracingLine		= false;

			  	PiVector tmp, elems;
				int numSingularity = bp.getSize();

				// Iterate over all branch points
				for (int i=0; i < numSingularity; i++) {
					// The result holds pairs of element index and local index of the vertex, hence
					// the step of 2 below.
					elems = PwBaseComplexParam.getElementWithVertex(m_geom, bp.getEntry(i));
					int eltSize = elems.getSize();

					// Iterate over all elements around the singular point
					for(int j=0; j< eltSize; j+=2) {

						int curEl		= elems.getEntry(j);
						int singLocIndex= elems.getEntry(j+1);
						for (int dir = 0; dir<=1; dir++)	{
						   	if (elementDir[curEl][dir]) continue;
						   		elementDir[curEl][dir] = true;	// Set as visited

							PiVector singularity 		= new PiVector(2);
							PgPolygonOnElementSet curPol 	= new PgPolygonOnElementSet(m_geom);

							PdVector bary = new PdVector(3);
							bary.setEntry( singLocIndex, 1);

							curPol.setNumVertices(1);
							curPol.setVertexBary( 0, new PdBary( curEl, bary.getEntry(0),bary.getEntry(1),bary.getEntry(2)));

							Vector<PiVector> interval = new Vector<PiVector>();

							// The trace starts at the singular vertex, with the following local
							// vertex as vOpp, at the level of its own coordinate dir.
							tracingLine = traceParameterLine(m_geom, curPol, curEl, (singLocIndex+1)%3 , dir,  tex[curEl][singLocIndex].getEntry(dir), singularity, tex, connectivity, elementDir,maxTrace, isIntegrable);

							if (tracingLine) {

								if (!isIntegrable) {
									baseComplex.addPolygonBary(curPol);
								} else {
								
									singularity.m_data[0] = bp.m_data[i];
									
									// Skip two-vertex lines between singularities that are already connected
									if (	((singConnect[singularity.m_data[0]][singularity.m_data[1]] || 
											  singConnect[singularity.m_data[1]][singularity.m_data[0]]) && 
											  curPol.getNumVertices() == 2)  ) continue;
									singConnect[singularity.m_data[0]][singularity.m_data[1]] = true;
									singConnect[singularity.m_data[1]][singularity.m_data[0]] = true;
									
									PdBary []vertex			= curPol.getVertexBary();
									
									PdVector _2DStart2 		= new PdVector(3);
									PdVector _2DEnd2		= new PdVector(3);
									
									Vector<PdBary> newVertex = new Vector<PdBary>();
									
									int numVert 		= curPol.getNumVertices();
									int size 			= curPol.getNumEdges();
									tmp 				= new PiVector();	
									tmp.addEntry(0);
									for	(int k=0; k<size; k++) {

										int start		= k;							// vertex start
										int end			= (k+1);         				// vertex end

										// -------------------------------------------------------
										// Get 2D representation of vertices start and end
										// -------------------------------------------------------
										
										PdBary v1 		= vertex[start];	
										PdBary v2 		= vertex[end];
										
										// Un-lift from different sheets 
										
										 int refElt = v2.m_elementInd;
									 
										 // Copies, because making a common description rewrites
										 // the barycentric data and must not change curPol.
										 v2      		= PdBary.copyNew(v2);
										 v1      		= PdBary.copyNew(v1);
												
										 // Both ends are expressed in v2's element so they can be
										 // evaluated with the single chart tex[refElt].
										 PwBaseComplexParam.makeCommonBarycenctricDescription(m_geom, v1, v2, 1E-8);
											
										 v1.getVertex(_2DStart2,  tex[refElt][0],  tex[refElt][1],  tex[refElt][2] );
										 v2.getVertex(_2DEnd2, tex[refElt][0],  tex[refElt][1],  tex[refElt][2] );											 

										 double min = -10000;
										 double max = 100000;

										boolean down=false;

										double dist_x = Math.abs(_2DStart2.m_data[0] - _2DEnd2.m_data[0]);
										double dist_y = Math.abs(_2DStart2.m_data[1] - _2DEnd2.m_data[1]);
								
										double errS_x = Math.abs( (int) (Math.round(_2DStart2.m_data[0])) - _2DStart2.m_data[0]);
										double errS_y = Math.abs( (int) (Math.round(_2DStart2.m_data[1])) - _2DStart2.m_data[1]);
									
										double errE_x = Math.abs( (int) (Math.round(_2DEnd2.m_data[0])) - _2DEnd2.m_data[0]);
										double errE_y = Math.abs( (int) (Math.round(_2DEnd2.m_data[1])) - _2DEnd2.m_data[1]);

											// When we have reached an integer point, we conclude
																
										if   (	errS_x < 1E-10 && 
												errS_y < 1E-10 &&  
												errE_x < 1E-10 &&  
												errE_y < 1E-10 & (k!= (size-1)) )	{
											
											tmp.addEntry(k+1); 						
											interval.addElement(tmp);
											
											visitedElement[refElt].addEntry(indPol);
											visitedElement[refElt].addEntry(tmp.getSize()-1);
											
											indPol++;		
											
										    tmp = new PiVector();
										    tmp.addEntry(k+1);
										   
										    visitedElement[refElt].addEntry(indPol);
										    visitedElement[refElt].addEntry(0);
									
										// Skip degenerate segments
										} else if ((dist_x < 1E-10) && (dist_y < 1E-10)) { 
											continue;
										} else {

											// ---------------------------------------
											// segment is parallel to u = constant 		
											// ---------------------------------------
											if (dist_x < 1E-10 )  {

												// Collects the integers strictly between the two
												// ends, excluding the start. Example: start 2.7, end
												// 0.3 gives max = 2, and vertices are inserted at 2
												// and 1.
												if (_2DStart2.m_data[1] > _2DEnd2.m_data[1]) {
													max = _2DStart2.m_data[1];
													min = _2DEnd2.m_data[1];

													if (_2DStart2.m_data[1] == Math.floor(_2DStart2.m_data[1])) max=max-1;
													else max = Math.floor(_2DStart2.m_data[1]);

													down=true;
												} else {
													min = _2DStart2.m_data[1];
													max = _2DEnd2.m_data[1];

													// Example going up: start 0.3, end 2.7 gives min =
													// 1, and vertices are inserted at 1 and 2. A start
													// already on an integer is skipped so it is not
													// duplicated.
													if (_2DStart2.m_data[1] == Math.ceil(_2DStart2.m_data[1])) min=min+1;
													else min = Math.ceil(_2DStart2.m_data[1]);

													down=false;
												}

												while (min<max) {
													PdBary newVert = new PdBary(3);

													if (!down) {
														PdBary.getBary(newVert, new PdVector(_2DStart2.m_data[0], min), tex[refElt]);
														min=Math.ceil(min + .5);
													} else {
														PdBary.getBary(newVert, new PdVector(_2DStart2.m_data[0], max), tex[refElt]);
														max=Math.floor(max - .5);
													}
							
													// Inserted vertices are numbered after curPol's own
													// vertices. This matches their storage order in
													// baseComplex below.
													tmp.addEntry(numVert);
													newVert.setElementInd(refElt);
													newVertex.addElement(newVert);
						
													// End the sub-curve : we need to an extra vertex to close it
													interval.addElement(tmp);	
												
													// visitedElement keeps, per element, pairs of
													// polygon index and local vertex index for each
													// sub-polygon end. mergeAtInteger later joins the
													// ends that share an element.
													visitedElement[refElt].addEntry(indPol);
													visitedElement[refElt].addEntry(tmp.getSize()-1);
													
													// Prepare for next sub-polygon
													tmp = new PiVector();
													tmp.addEntry(numVert); 
													
													visitedElement[refElt].addEntry(indPol+1);
													visitedElement[refElt].addEntry(0);
												
													indPol++;
											
													numVert++;
												}
											// ---------------------------------------
											// segment is parallel to v = constant 	
											// ---------------------------------------
											} else if (dist_y < 1E-10)	 {

												if (_2DStart2.m_data[0] > _2DEnd2.m_data[0])   {
													max = _2DStart2.m_data[0];
													min = _2DEnd2.m_data[0];

													if (_2DStart2.m_data[0] == Math.floor(_2DStart2.m_data[0])) max=max-1;
													else max = Math.floor(_2DStart2.m_data[0]);

													down=true;
												} else {
													max =_2DEnd2.m_data[0];
													min = _2DStart2.m_data[0];

													if (_2DStart2.m_data[0] == Math.ceil(_2DStart2.m_data[0])) min=min+1;
													else min = Math.ceil(_2DStart2.m_data[0]);

													down=false;
												}

												while( min < max ){
													PdBary newVert = new PdBary(3);

													if (!down){
														PdBary.getBary(newVert, new PdVector(min, _2DStart2.m_data[1]), tex[refElt]);
														min=Math.ceil(min + .5);
													} else {
														PdBary.getBary(newVert, new PdVector(max, _2DStart2.m_data[1]), tex[refElt]);
														max=Math.floor(max - .5);
													}
						
													tmp.addEntry(numVert);
													newVert.setElementInd(refElt);
													newVertex.addElement(newVert);
						
													// End the sub-curve : we need to an extra vertex to close it
													interval.addElement(tmp);	
												
													visitedElement[refElt].addEntry(indPol);
													visitedElement[refElt].addEntry(tmp.getSize()-1);
													
													// Prepare for next sub-polygon
													tmp = new PiVector();
													tmp.addEntry(numVert); 
													
													visitedElement[refElt].addEntry(indPol+1);
													visitedElement[refElt].addEntry(0);
												
													indPol++;
											
													numVert++;
												}
											}
										}

										// Save polygon, if the last vertex has been encountered 
										if (k == (size-1)) { 		
											// Size is used as the index of the last vertex, which
											// assumes the traced polygon is open with one more
											// vertex than edges.
											tmp.addEntry(size); 					
											interval.addElement(tmp);	
											
											visitedElement[refElt].addEntry(indPol);
											visitedElement[refElt].addEntry(tmp.getSize()-1);
										
											// Records this polygon end at the end singularity so
											// mergeAtInteger can unify all ends there.
											connectivity[singularity.m_data[1]].addEntry(indPol);
											connectivity[singularity.m_data[1]].addEntry(tmp.getSize()-1);
											
											indPol++;		
										}
										
										if (size == 2)
										PsDebug.message(tmp.toShortString());
									}

									// Create newly accumulated curves  
									int addnop 		= interval.size();

									int currnov		= baseComplex.getNumVertices();

									int nov 		= curPol.getNumVertices();
									int newVert   	= newVertex.size();
									baseComplex.setNumVertices(currnov + nov + newVert);
									for (int k=0; k<nov; k++) {
										baseComplex.setVertexBary(currnov+k, curPol.getVertexBary(k));
									} 
									
									// Save the vertices inserted at integer points
									for (int k=0; k<newVert; k++) 
										baseComplex.setVertexBary(currnov + nov + k, newVertex.get(k));
									
									int currnop 		= baseComplex.getNumPolygons();
									baseComplex.setNumPolygons(currnop + addnop);
									
									PiVector pol; 
									for (int k=0; k<addnop; k++) {
									   pol = interval.get(k);
										   // Shifts local indices to global ones. They are offset
										   // by the number of vertices baseComplex held before
										   // this line was appended.
										   pol.add(currnov);	
									   baseComplex.setPolygon(currnop+k, pol);
									}
								}
						}
						}
					}
				}
			m_geom.showElementTexture(false);

			if (isIntegrable) {
				mergeAtInteger(baseComplex, connectivity, visitedElement, bp);
			}
		}

		private static void mergeAtInteger(PgPolygonSetOnElementSet sparseC, PiVector[] connectivity, PiVector[] visitedElement, PiVector bp) {
			int size = bp.getSize();
						
			double eps = 1E-8; 
			
			PiVector[] polygon 	= sparseC.getPolygons();
			int noe	= sparseC.getGeometry().getNumElements();
			
			// Loop over the singular points
			for (int i=0; i<size; i++) {
				PiVector adjPolToSing 	= connectivity[bp.m_data[i]];
				
				int len = adjPolToSing.getSize();
				// The first recorded end at a singularity provides the shared vertex, and every
				// other end there is pointed to it.
				int vertIndex = polygon[adjPolToSing.m_data[0]].m_data[adjPolToSing.m_data[1]];
				
				for (int j=2;j<len;j+=2)
				polygon[adjPolToSing.m_data[j]].m_data[adjPolToSing.m_data[j+1]] = vertIndex;	 					
			}
			
			// Loop over all elements
			for (int i=0; i<noe; i++) {		
				PiVector info = visitedElement[i];
														
				int len = info.getSize();
				
				// Two polygon ends in this element: share the vertex
				if (len == 4) {
					int pol1 	= info.m_data[0];  
					int pol2 	= info.m_data[2];
					int locInd1 = info.m_data[1];
					int locInd2 = info.m_data[3];
					polygon[pol2].m_data[locInd2] = polygon[pol1].m_data[locInd1];
				}
				
				 
				// Merge polygon ends whose vertices coincide
				else if (len != 4) {
					
					for (int j=0;j<len;j+=2) {
						int currPol = info.m_data[j];
						int locInd 	= info.m_data[j+1];
						PdVector currVertex = sparseC.getVertex( polygon[currPol].m_data[locInd]);
												
						for (int k=0;k<len;k+=2) {
							if (k != j  )  {
								int nextPol 		= info.m_data[k];
								int nextlocInd 		= info.m_data[k+1];
								PdVector nextVertex = sparseC.getVertex( polygon[nextPol].m_data[nextlocInd]);

								// With any other count, only ends closer than eps are joined.
								if (PdVector.subNew(currVertex, nextVertex).length() < eps) {
									polygon[nextPol].m_data[nextlocInd] = polygon[currPol].m_data[locInd];
								} 
							}
						}
					}
				}	
			}
			
			// Redirected ends leave vertices unused. They are removed before polygons meeting at
			// shared ends are joined.
			sparseC.removeUnusedVertices();
			PwCleanMesh.joinPolygons(sparseC);

	}

	public int getOppositeLocIndex(int indPatch, int locIndex) {
		if (m_patchNeighbor == null) {
			PsDebug.error("Neighbor is not computed.");
			return -1;
		}
		// Finds where indPatch appears in its neighbor's list, which is the opposite side's local
		// index. Returns -1 while neighbors are not computed.
		return m_patchNeighbor[ m_patchNeighbor[indPatch].m_data[locIndex] ].getIndexOf(indPatch);
	}


	public PiVector[] getGlobalIndexOfVerticesOfPatch() {
		return m_vertPatch;
	}

	public void createSparseComplexPolygons() {
		// Sparse complex creation only runs on 4-symmetric coverings; any other order returns
		// before m_polygonsPerElement or the base complex is touched.
		if (m_geom.getCovering().getSymmetryOrder() != 4) {
			PsDebug.warning("Sparse complex creation works only on 4-symmetric coverings!");
			return;
		}
		m_baseComplex.showPolygonColors(false);
		m_polygonsPerElement = new PdVector[m_geom.getNumElements()];
		for (int i = 0; i < m_geom.getNumElements(); i++)
			m_polygonsPerElement[i] = new PdVector();
		// Sanitizing must come before the textures are read below, so that tracing starts from the
		// adjusted texture coordinates.
		PwParamSanitization.sanitizeParametrization(m_geom, m_geom.getElementTextures(), 1E-7);
		PiVector bp = m_geom.getCovering().getBranchPoints();
		PdVector[][] tex = m_geom.getElementTextures();
		int noe = m_geom.getNumElements();
		// Flags per element and per parameter direction (0 or 1) whether a line has already been
		// started there, so each element starts at most one line per direction from this loop.
		boolean[][] elementDir = new boolean[noe][2];
		int[] singVertexIndices = new int[bp.getSize()];
		for (int i = 0; i < bp.getSize(); i++) {
			PiVector elems = getElementWithVertex(m_geom, bp.getEntry(i));
			singVertexIndices[i] = m_baseComplex.addVertex(m_geom.getVertex(bp.getEntry(i)));
			// elems holds pairs of (element index, local vertex index of the branch point in that
			// element), hence the step of 2.
			for (int j = 0; j < elems.getSize(); j += 2) {
				int curEl = elems.getEntry(j);
				int singLocIndex = elems.getEntry(j + 1);
				for (int dir = 0; dir <= 1; dir++) {
					if (!elementDir[curEl][dir]) {
						elementDir[curEl][dir] = true;
						PgPolygonOnElementSet curPol = new PgPolygonOnElementSet(m_geom);
						PdVector bary = new PdVector(3);
						// A barycentric weight of 1 at the local index places the first polygon
						// vertex exactly on the branch point.
						bary.setEntry(singLocIndex, 1);
						curPol.setNumVertices(1);
						curPol.setVertexBary(0, new PdBary(curEl, bary.getEntry(0), bary.getEntry(1), bary.getEntry(2)));
						// Tracing starts towards the next local vertex, e.g. local index 2 gives
						// 0. The current polygon count is the index the polygon will get if it is
						// added.
						if(traceParameterLine(m_geom, curPol, curEl, (singLocIndex + 1) % 3, dir, tex[curEl][singLocIndex].getEntry(dir), elementDir, -1, m_baseComplex.getNumPolygons(), m_polygonsPerElement)) {
							int pInd = m_baseComplex.addPolygonBary(curPol);
							// pInd is the index of the polygon just added; lines that are not
							// accepted by the trace are dropped and never cut.
							cutPolygonsAlongPolygon(m_geom,m_baseComplex, m_neighbor, m_polygonsPerElement, pInd,0);
						}
					}
				}
			}
		}
//		 check whether end points of lines coincide and have to be connected
		for (int i = 0; i < m_baseComplex.getNumPolygons()  ; i++) {
			// Endpoints at exactly the same position (distance 0) are merged by reusing the vertex
			// index of the earlier polygon j < i, so later polygons always adopt earlier indices.
			PiVector p1 = m_baseComplex.getPolygon(i);
			PdVector b11 = m_baseComplex.getVertex(p1.getFirstEntry());
			PdVector b12 = m_baseComplex.getVertex(p1.getLastEntry());
			for (int j = 0; j < i  ; j++) {
				PiVector p2 = m_baseComplex.getPolygon(j);
				PdVector b21 = m_baseComplex.getVertex(p2.getFirstEntry());
				PdVector b22 = m_baseComplex.getVertex(p2.getLastEntry());
				if (PdVector.dist(b11, b21) == 0) p1.setEntry(0, p2.getEntry(0));
				if (PdVector.dist(b12, b22) == 0) p1.setEntry(p1.getSize()-1, p2.getEntry(p2.getSize()-1));
				if (PdVector.dist(b12, b21) == 0) p1.setEntry(p1.getSize()-1, p2.getEntry(0));
				if (PdVector.dist(b11, b22) == 0) p1.setEntry(0, p2.getEntry(p2.getSize()-1));
			}
		}
		m_geom.showElementTexture(false);
		// Runs after the endpoint merging, so it sees the unified endpoint indices.
		makeNeighbor();
	}


	/**
	 * Set for each line segment the neighboring line segments. The line segments
	 * needs to be in a canonical order starting in the first vertex and ending in the second.
	 * @param neighbor array which contains for each polygon first the vector of neighbors at
	 * the first vertex and second the vector of neighbors at the second endpoint
     */
	public void setNeighbor(PiVector[][] neighbor) {
		m_neighbor=neighbor;
	}

    /**
     *
     * @return return the neighbors of the base complex
     */

	 public PiVector[][] getNeighbors() {
		return m_neighbor;
	 }

	/**
	 * Return an PiVector containing the neighbors of polygon of indPol
	 * return null if m_neighbor has not been generated
     */

	 public PiVector[] getNeighbor(int indPol){
	  // Returns null when no neighbor entry exists for this polygon.
	  if(m_neighbor[indPol] == null){
		PsDebug.error("Neighbor array is not generated ");
		return null;
	  }
	  return m_neighbor[indPol];
	 }


	// Set strip ordering for the triangles
	/** Set sequentiell strip input,should have the same length as the number of polygon */
    public void setStrip(PiVector[] strip){
		// The strip array must have one entry per base complex polygon; otherwise the previous
		// strip is kept.
		if (strip.length != m_baseComplex.getNumPolygons()){
			PsDebug.error("Number of triangle run is not the same as the number of polygon");
			return;
		}
		m_strip=strip;
	}

	/** Make patch neighbor for each patch */
	public void makePatchNeighbor(){
		// Patch connectivity is built on demand.
		if(m_patch == null) makePatchConnectivity();
		int numPatch = m_patch.length;
		int numPol = m_baseComplex.getNumPolygons();
		//construct polygon to patch index array
		PiVector[] patchAdjToPol = new PiVector[numPol];
		// Every polygon gets an empty vector so the loop below can append to it.
		PiVector.realloc(patchAdjToPol,numPol,0);

		// Maps each polygon to the patches that contain it; entries 0 and 1 are read below as the
		// two patches on either side of the polygon.
		for (int i = 0; i < numPatch; i++)
			for (int k = 0; k < m_patch[i].getSize(); k++)
				patchAdjToPol[m_patch[i].m_data[k]].addEntry(i);

		m_patchNeighbor = new PiVector[numPatch];
		for (int i = 0; i < numPatch; i++) {
			m_patchNeighbor[i] = new PiVector();
			for (int j = 0; j < m_patch[i].getSize(); j++) {
				// The neighbor across side j is found through the polygon at position (j+1) mod
				// size, e.g. j = 3 in a four-sided patch uses position 0. Of the two patches on
				// that polygon, the one that is not i is taken.
				int indPatch = patchAdjToPol[m_patch[i].m_data[(j+1)%m_patch[i].getSize()]].m_data[0];
				if (indPatch == i)
					indPatch = patchAdjToPol[m_patch[i].m_data[(j+1)%m_patch[i].getSize()]].m_data[1];
				m_patchNeighbor[i].addEntry(indPatch);
			}
		}
		m_hasPatchNeighbor = true;
	}

	 /** building the dual strip loop in the base complex, now is working on 4-sym surface */
	public void makeLoopStripDual() {
        // This also builds m_patch if it is missing.
        if(m_patchNeighbor == null) makePatchNeighbor();
        Vector<Vector<PiVector>> loop = new Vector<>();
        int numPatch = m_patch.length;
        int nop = m_baseComplex.getNumPolygons();
        boolean[] visited = new boolean[nop];

        PiVector _loop = new PiVector(2);
        int polIndex = -1;
        for (int i =  0; i < numPatch; i++){
           // Each patch is taken to have four sides.
           for (int j = 0; j < 4; j++) {
                Vector<PiVector> _tmp = new Vector<>();
                int currPatch = i;
                int locCurrIndex = j;
                polIndex = m_patch[currPatch].m_data[(locCurrIndex+1)%4];
                // A polygon crossed by an earlier loop is skipped, so each dual loop is recorded
                // once.
                if(!visited[polIndex]) {
	                    _loop.m_data[0] = currPatch; _loop.m_data[1] = locCurrIndex;
	                    // _loop is reused as a buffer, so each stored entry must be a clone; every
	                    // entry is (patch, local side).
	                    _tmp.addElement((PiVector) _loop.clone());
	                    visited[polIndex] = true;

	                    int nextPatch = m_patchNeighbor[currPatch].m_data[locCurrIndex];
	                    // Adding 2 mod 4 selects the side across the quad from the one returned,
	                    // e.g. 3 gives 1, so the loop continues straight through the next patch.
	                    int locOppIndex = (getOppositeLocIndex(currPatch, locCurrIndex) + 2) % 4;
	                    int nextPolygon = m_patch[nextPatch].m_data[(locOppIndex+1)%4];
	                    int MAX_TRACE = 100;
	                    // The loop closes when it reaches the starting polygon again. MAX_TRACE
	                    // limits the walk to 100 steps.
	                    for (int iteration = 0; (nextPolygon != polIndex) && iteration < MAX_TRACE; iteration++){
	                        _loop.m_data[0] = nextPatch; _loop.m_data[1] = locOppIndex;
	                        _tmp.addElement((PiVector) _loop.clone());
	                        int _polIndex = m_patch[nextPatch].m_data[(locOppIndex+1)%4];
	                        visited[_polIndex] = true;
	                        currPatch = nextPatch;
	                        locCurrIndex = locOppIndex;
	                        nextPatch = m_patchNeighbor[currPatch].m_data[locCurrIndex];
	                        locOppIndex = (getOppositeLocIndex(currPatch, locCurrIndex) + 2) % 4;
	                        nextPolygon = m_patch[nextPatch].m_data[(locOppIndex+1)%4];
	                        if (iteration+1 > MAX_TRACE) { PsDebug.error("Strip loop exceed allowed maximal length"); break;}
	                    }
	                    loop.addElement(_tmp);
	                }

            }
        }
        int len = loop.size();
        m_loop = new PiVector[len][];
        for (int i = 0; i < len; i++){
            int len1 = loop.get(i).size();
            m_loop[i] = new PiVector[len1];
            for(int j = 0; j < len1; j++){
                m_loop[i][j] = loop.get(i).get(j);
            }
        }
		m_hasPatchStrip =true;
	}

	public PiVector[][] getLoopStrip() {
		return m_loop;
	}


	public PiVector[] getPatch(){
		return m_patch;
	}

	public PiVector[] getPatchNeighbor(){
		return m_patchNeighbor;
	}

	// Functions to create pseudo-strip in the base complex with barycentric description

	/** connect a line with only vertex description into a strip, no guarantee to win
	 * the status of being a strip with barycentric description
	 */
	public void makeConnectedStripFromPath(PgPolygonOnElementSet line, PiVector strip){
		PgPolygonSetOnElementSet tmp = new PgPolygonSetOnElementSet(line.getGeometry());
		tmp.addPolygonBary(line);
		makeConnectedStripFromPath(tmp, strip, 0);
	}

	/**
     * Make a connected strip from a line element with only vertex value, based on the 
     * vertex star.
     * The line goes along the direction of: 0->1->...-> end
     * If the strip is not empty, its first and last entry are used as the elements of the
     * barycentric description of the first and last vertex of the line.
     * @input: PgPolygonSetOnElementSet line, PiVector strip, int indPol
     */
	public static void makeConnectedStripFromPath(PgPolygonSetOnElementSet line, PiVector strip, int indPol){
	   // indPol of -1 is rejected like a missing line or strip.
	   if((line == null) || (strip == null) || indPol == -1 ){
		  PsDebug.error("Geometry or strip is missing in makeConnectedStrip");
		  return ;
		}

	   PgElementSet geom = line.getGeometry();
	   if (geom == null) {
		  PsDebug.error("PolygonSet does not live on the geometry");
		  return;
		}
		// patch: add first and last strip by untwisting the vertex value
		// with barycentric description
	    PiVector pol = line.getPolygon(indPol);
	    int numVert = pol.getSize();
	    // A non-empty strip only supplies the elements for rewriting the endpoint descriptions. It
	    // is cleared afterwards and rebuilt from the path.
	    if(strip.getSize() != 0){ // guarantees barycentric untwist
	        int start = strip.getFirstEntry();
	        int end = strip.getLastEntry();
	        //start from a strip entry
	        PwBary.makeBaryDescription(geom, line.getVertexBary(pol.m_data[0]), start, 1E-7);
	        // end from same element as last element of strip
	        PwBary.makeBaryDescription(geom, line.getVertexBary(pol.m_data[numVert-1]), end, 1E-7);
	    }
	    strip.setSize(0);
		PgVertexStar v1 = new PgVertexStar();
		PgVertexStar v2 = new PgVertexStar();
	  for (int i = 0; i < numVert -1 ; i++) {
	   	PdBary currVert = (PdBary)(line.getVertexBary(pol.m_data[i])).clone();
		PdBary nextVert = (PdBary)(line.getVertexBary(pol.m_data[i+1])).clone();
		int currElt = line.getVertexElemInd(pol.m_data[i]);
		int nextElt = line.getVertexElemInd(pol.m_data[i+1]);
		// isOnVertex gives the local vertex index within 1E-8, or -1.
		int currOnVertex = currVert.isOnVertex(1E-8);
		int nextOnVertex = nextVert.isOnVertex(1E-8);
		if (currOnVertex != -1) {
		// currVert is a vertex
		  if((currElt == nextElt) || geom.getNeighbour(currElt).contains(nextElt)) {
		// nextVert is in the same element, or in the neighboring elements of currVert
		  	if(strip.getSize() == 0 || strip.getLastEntry() != currElt)
				strip.addEntry(currElt);
		  } else {
		// currVert is at vertex, nextVert is not in the vertex star of currVert,
		// we add every elements in the vertex star of currVert until we reach one
		// that has the nextVert in it's neighbor
			v1.makeVertexStar(geom,geom.getElement(currElt).m_data[currOnVertex],currElt);
			PiVector eltStar_1 = v1.getElement();
			int indCurr = eltStar_1.getIndexOf(currElt);
			// Rotating the star puts currElt at index 0, so the index of nextElt counts the
			// elements to walk past.
			eltStar_1.shift(-indCurr);
			int indNext = eltStar_1.getIndexOf(nextElt);
            if(indNext == -1) { // NOT in the vertex star of currVert
			  if(nextOnVertex != -1) {
			  // nextVert is on vertex, the target-element should be the neighbor of nextElt
			    v2.makeVertexStar(geom, geom.getElement(nextElt).m_data[nextOnVertex], nextElt);
			    PiVector eltStar_2 = v2.getElement();

			  // Find a connectivity element between vertex star(currVert) and
			  // vertex star(nextVert)
				indNext = -1;
				for (int j = 0; j < eltStar_2.getSize(); j++ ){
				   indNext = eltStar_1.getIndexOf(eltStar_2.m_data[j]);
				   if(indNext != -1) {
				    nextElt = eltStar_1.m_data[indNext];
					PwBary.makeBaryDescription(geom, nextVert, nextElt, 1E-7);
					break;
				   }
				}
			  }
			  else {
			// ONLY nextVert is not at the vertex, the target-element should be the
			// neighbor of nextElt
			    PiVector neighbor = geom.getNeighbour(nextElt);
				for (int j = 0; j < neighbor.getSize(); j++ ) {
			       indNext = eltStar_1.getIndexOf(neighbor.m_data[j]);
				   if(indNext != -1) {
				     nextElt = eltStar_1.m_data[indNext];
					 if(PwBary.makeBaryDescription(geom, nextVert, nextElt, 1E-7))
					    break;
				   }
				}
			  }
			  if(indNext == -1) {
			  	PsDebug.error("No neighbor has been found");
				return;
			  }
			}
            // get the direction that connect currVert and nextVert as quick as possible
            // complement description:
			PiVector invStar_1 = PiVector.copyNew(eltStar_1);
			invStar_1.invert();
			invStar_1.shift(1);
			int indInvNext = invStar_1.getIndexOf(nextElt);
			PiVector star = eltStar_1;
			if(indNext > indInvNext) {
			  star = invStar_1;
			  indNext=indInvNext;
			}
		// add elements to the index array-strip
			for(int j = 0; j < indNext; j++)
			  if(strip.getSize() == 0 || strip.getLastEntry() != star.m_data[j])
			    strip.addEntry(star.m_data[j]);
		  }
		} else {
		// currVert is NOT at vertex
		  if((currElt == nextElt) || geom.getNeighbour(currElt).contains(nextElt)){
		// currVert and nextVert are on the common edge or in the neighboring triangle,
		// add currElt to the strip
			if(strip.getSize() == 0 || strip.getLastEntry() != currElt)
				strip.addEntry(currElt);
		  } else {
		// currVert and nextVert are NOT on the common edge or in the neighboring
		// triangle
			if(nextOnVertex != -1){
			// nextVert is on vertex
			// go along the vertex star of nextVert until reach
		    // the neighbor of currElt and get connected description
			  v2.makeVertexStar(geom, geom.getElement(nextElt).m_data[nextOnVertex], nextElt);
			  PiVector eltStar_2 = v2.getElement();
			  int indCurr = eltStar_2.getIndexOf(currElt);
			  int indNbCurr=-1; int nbCurrElt=-1;
			  // When currElt is not in the star of nextVert, a neighbor of currElt that lies in
			  // the star becomes the starting point of the walk.
			  if (indCurr == -1) {
				PiVector neighbor = geom.getNeighbour(currElt);
				for (int j = 0; j < neighbor.getSize(); j++ ) {
				  indNbCurr = eltStar_2.getIndexOf(neighbor.m_data[j]);
				  if(indNbCurr != -1) {
				    nbCurrElt = eltStar_2.m_data[indNbCurr];
                    break;
				   }
				}
				if (nbCurrElt == -1) {
				  PsDebug.error("No neighbor has been found");
				  return;
				}
			  } else {
			    indNbCurr = indCurr;
				nbCurrElt=currElt;
		      }
			  // re-indexing
			  eltStar_2.shift(-indNbCurr);
			  int indNext = eltStar_2.getIndexOf(nextElt);
			//complement description
			  PiVector invStar_2 = PiVector.copyNew(eltStar_2);
			  invStar_2.invert();
			  invStar_2.shift(1);
			  int indInvNext = invStar_2.getIndexOf(nextElt);
			  PiVector star = eltStar_2;
			  if(indNext>indInvNext) {
			    star = invStar_2;
			    indNext=indInvNext;
			  }
			// add elements to the index array-strip
			  if(strip.getSize() == 0 || strip.getLastEntry() != currElt)
			  	strip.addEntry(currElt);
			  for(int j = 0; j < indNext; j++)
		        if(strip.getSize() == 0 || strip.getLastEntry() != star.m_data[j])
			      strip.addEntry(star.m_data[j]);
			} else {
			// neither currVert nor nextVert lie at vertex
			// Search for the common neighbor of two elements and add one of them
			  PiVector nbh_1 = geom.getNeighbour(currElt);
			  PiVector nbh_2 = geom.getNeighbour(nextElt);
			  int indNext = -1;
		      for(int j= 0; j< nbh_2.getSize(); j++) {
			    indNext = nbh_1.getIndexOf(nbh_2.m_data[j]);
				if(indNext != -1 && PwBary.makeBaryDescription(geom, nextVert, nbh_1.m_data[indNext], 1E-7))
				    break;
			  }
			  if(indNext == -1) {
				PsDebug.error("No neighbor has been found");
				return;
			  }
			  if(strip.getSize() == 0 || strip.getLastEntry() != currElt)
			    strip.addEntry(currElt);
			}
		  }
		}
	  }
	  // add the last one to the strip
	  if(strip.getSize() == 0 || strip.getLastEntry() != line.getVertexElemInd(pol.getLastEntry()))
		strip.addEntry(line.getVertexElemInd(pol.getLastEntry()));
	}

    /**
     *  Get the local indexes in bary description of the common part of two polygon
     */
	public PiVector getLocIndexOfCommonVertex(int indPol_1, int indPol_2) {
		// The result holds a local vertex position in indPol_1, then one in indPol_2. Each
		// position is 0 for the first vertex or size-1 for the last.
		PiVector indCommonVert = new PiVector(2);
		// Line neighbors are built on demand.
		if (m_neighbor == null)
			makeLineNeighbor();
		if (m_neighbor[indPol_1][0].contains(indPol_2)) {
			indCommonVert.m_data[0] = 0;
			indCommonVert.m_data[1] = m_neighbor[indPol_2][0].contains(indPol_1) ? 0 : m_baseComplex.getPolygon(indPol_2).getSize()-1;
		 } else {
			if (m_neighbor[indPol_1][1].contains(indPol_2)) {
				indCommonVert.m_data[0] = m_baseComplex.getPolygon(indPol_1).getSize()-1;
				indCommonVert.m_data[1] = m_neighbor[indPol_2][0].contains(indPol_1) ? 0 : m_baseComplex.getPolygon(indPol_2).getSize()-1;
			} else {
				PsDebug.message("Polygon " + indPol_1 + " and " + indPol_2 + " does not have a common vertex at");
				return null;
			}
		}
		return indCommonVert;
	}

	/** Building strip for the polygon set based on an input polygon set and the base complex
     * 	make a baryecentric strip
	 */
	public PiVector[] makeStrip(PgPolygonSetOnElementSet baseComplex) {
		int nop = baseComplex.getNumPolygons();
		PiVector[] strip = new PiVector[nop];
		PiVector.realloc(strip, nop,0);
		for (int i = 0; i < nop; i++)
			makeConnectedStripFromPath(m_baseComplex, strip[i], i);
		return strip;
	}

    // building strip for the base complex
	public PiVector[] makeStrip() {
		// This gives one element per segment, taken from the common barycentric description of its
		// two ends. A segment that fails only logs a warning and adds nothing, so a strip can be
		// shorter than size-1.
		int nop = m_baseComplex.getNumPolygons();
		PiVector[] strip = new PiVector[nop];
		PiVector.realloc(strip, nop,0);
		for(int i = 0; i < nop; i++){
		  PiVector pol = m_baseComplex.getPolygon(i);
		  int size = pol.getSize();
		  for (int j = 0; j < size-1; j++){
			    // The copies keep the stored vertex descriptions unchanged while a common element
			    // is sought.
			    PdBary start = (PdBary)(m_baseComplex.getVertexBary(pol.m_data[j])).clone();
			    PdBary end = (PdBary)(m_baseComplex.getVertexBary(pol.m_data[j+1])).clone();
			// make sure start is stored in PdBary barycentric form here
			    if(!makeCommonBarycenctricDescription(m_geom, start, end, 1E-8))
					PsDebug.warning("Does not succeed to make common barycentric");
				else strip[i].addEntry(start.m_elementInd);
		  }
		}
		return strip;
	}
	
	
	
	/**
	 * Make line neighbor.
	 * This method defines for each elements at each vertex of the elements an order
	 * of their neighbors around that vertex.
	 */
	public void makeLineNeighbor(){

		int nop = m_baseComplex.getNumPolygons();
		int nov = m_baseComplex.getNumVertices();
		PiVector[] polygon = m_baseComplex.getPolygons();
		PdVector[] vertex = m_baseComplex.getVertices();

		if (m_neighbor == null){
			m_neighbor = new PiVector[nop][2]; // one per endpoint of each polygon
		}
		// the striping pattern decides the order of two polygons which take the same angle
		if (m_strip == null)
			m_strip = makeStrip();
		
		if (!m_geom.hasVertexNormals())
			m_geom.makeVertexNormals();

		// adjacent polygons of each vertex and their type
		// (index of the vertex inside the adjacent polygon)
		PiVector[] adjToVert = new PiVector[nov];
		PiVector[] adjType = new PiVector[nov];
		// Each vertex gets an empty list so addEntry can be used right away.
		PiVector.realloc(adjToVert, nov,0);
		PiVector.realloc(adjType, nov, 0);
		
		for (int i=0; i<nop; i++) {
			adjToVert[polygon[i].m_data[0]].addEntry(i);
			adjType[polygon[i].m_data[0]].addEntry(0);
			// A polygon whose first and last vertex coincide is added twice to that vertex, once
			// per end.
			adjToVert[ polygon[i].getLastEntry() ].addEntry(i);
			adjType[ polygon[i].getLastEntry() ].addEntry(polygon[i].getSize()-1);
			
		}// fill out adjToVert and adjType with information of each adjacent poly	

		for(int i=0; i<nop; i++){

			int[] ends = new int[2]; ends[1] = polygon[i].getSize()-1;
			for (int j : ends) { // only the endpoints !
				
				int indx = polygon[i].m_data[j];
					
					PiVector adj = adjToVert[indx];			 // adjacent to endpoint
					PiVector adjT = adjType[indx];
					
					PdBary node = m_baseComplex.getVertexBary(indx);
					int onVertex = node.isOnVertex(1.e-7);
					
					int numAdj = adj.getSize();
					double[] alpha_s = new double[numAdj];
					
					// surface normal is taken to be the normal of the element
					// containing the endpoint, or the vertex normal if it lies on a vertex
					PdVector normal = m_geom.getElementNormal( m_baseComplex.getVertexElemInd(indx) );

					if(onVertex != -1){ // on vertex
						int geomIndx = m_geom.getElement( m_baseComplex.getVertexElemInd(indx) ).m_data[onVertex];
						normal = m_geom.getVertexNormal( geomIndx );
					}
					// Returning here leaves m_neighbor non-null but only partly filled.
					if( normal == null ){ 
						PsDebug.error("Missing vertex normal");
						return;
					}
					normal.normalize();

					// create vector for endpoint to adjacent vertices
					PdVector[] pvs = new PdVector[numAdj];
					PdVector[] dir_s = new PdVector[numAdj];
					for (int k=0; k<numAdj; k++){
						// The vertex next to the endpoint inside the adjacent polygon: index 1 if
						// that polygon starts here, otherwise the one before its last entry.
						int indxAdj = adjT.m_data[k] == 0 ? 1 : adjT.m_data[k] - 1;
						dir_s[k] = PdVector.subNew( vertex[polygon[adj.m_data[k]].m_data[indxAdj]], vertex[indx]);
						pvs[k] = new PdVector(3);
						PuVectorGeom.projectOntoPlane(pvs[k], dir_s[k], normal);
					}

					// dirEdge is the vector from the endpoint to its neighboring vertex on this polygon
					PdVector dirEdge = PdVector.subNew(vertex[polygon[i].m_data[j == 0 ? 1 : j - 1]], vertex[indx]);
					PuVectorGeom.projectOntoPlane(dirEdge, normal);
						
					for (int k=0; k<numAdj; k++){
							
						alpha_s[k] = PdVector.angleWithOrientation(dirEdge, pvs[k], normal);
							
						// Angles are mapped into [0, 2π), so sorting gives the order around the
						// normal starting at this polygon's own edge.
						if(alpha_s[k] < 0)	alpha_s[k] += 2*Math.PI;
					}

					// sort alphas and adjacent polygons according to alpha
					int[] index = new int[numAdj];

					PuMath.heapsort(numAdj, alpha_s, index);
					PiVector sorted = new PiVector(numAdj);
					PiVector tmp = new PiVector(numAdj);
					for (int k=0; k<numAdj; k++) {
						sorted.m_data[k] = adj.m_data[index[k]];
						tmp.m_data[k] = adjT.m_data[index[k]];
					}
					adjToVert[indx].copy(sorted);
					adjT.copy(tmp);

					// in case two alphas turn out to be identical, the order of the two
					// polygons is decided by the striping pattern.
						for( int k=0; k<numAdj; ++k){
							// the "current index" is k, and the next index is k+1%ending
							int currIndex = k; 
							// The index wraps, so the last and the first neighbor are compared as
							// well.
							int nextIndex = (k+1)%numAdj;
							
							// check if the alphas of next is the same as of current
							if(  Math.abs( alpha_s[ currIndex ] - alpha_s[ nextIndex ]) < 1.e-10 ){
								int curr = adj.m_data[ currIndex ];
								int next = adj.m_data[ nextIndex ];
								//tie goes to the striping pattern.
								if(!isRight( this.m_baseComplex, this.m_strip, curr, next, adjT.m_data[currIndex], adjT.m_data[nextIndex] ) ){
									// switch the polygon order
									int d = adj.m_data[ nextIndex ];
									adj.m_data[ nextIndex ] = adj.m_data[currIndex];
									adj.m_data[currIndex] = d;	
									
									// switch the vertex type
									d = adjT.m_data[nextIndex];
									adjT.m_data[nextIndex]  = adjT.m_data[currIndex];
									adjT.m_data[currIndex] = d;

								}
							}
						}// finish checking if the alphas of a pair of adjacent polygons are the same
				
				// adj is the shared list of this vertex and is sorted again whenever another
				// polygon ending here is visited. The copy keeps the order taken relative to this
				// polygon's own edge.
				m_neighbor[i][j == 0 ? 0 : 1] = PiVector.copyNew(adj);
				
			} // endpoints
		} // polygons
		
	}


	
	/**
	 * Considers the provided set of polygons and make all possible patches, 
	 * that is all connected sets of polygons that form a rectangular patch 
	 */
	public void makePatchConnectivity() {
		if( m_neighbor == null){
			this.makeLineNeighbor();
		}

		Vector<PiVector> p = new Vector<PiVector>();
		Vector<PiVector> pIndx = new Vector<PiVector>(); // vertices at the corners along each patch
		int nop = this.m_baseComplex.getNumPolygons();
		PiVector[] polygon = m_baseComplex.getPolygons();
		
		// Each end of each polygon starts at most one walk, so each patch is traced once.
		boolean[][] check = new boolean[nop][2];
		
		final int MAX_SIDE = 6;
		
		for(int i=0; i<nop; i++)
		{
			int[] endPoint = new int[2]; endPoint[1] = polygon[i].getSize()-1;
			for (int j=0; j< 2; j++){ // the two endpoints of the polygon

				// tmp collects the polygons around the patch starting at endpoint endPoint[j]
				PiVector tmp = new PiVector();
				// tmp1 collects the corner vertices of the patch
				PiVector tmp1 = new PiVector();
				
				// if have already traveled along this side don't do it again
				if( !check[i][j] )
				{
					// mark that this side has been used
					check[i][j] = true;
					
					int endVert = polygon[i].m_data[ endPoint[j] ];
					// From here endPoint[j] is the slot 0 or 1 in m_neighbor, no longer a local
					// vertex index.
					endPoint[j] = ( endPoint[j] == 0 ? 0 : 1) ;
					
					int s = i;
					// The polygon itself normally lies at angle zero and sorts to slot 0, so slot
					// 1 is the next polygon around endVert in increasing angle.
					int sn = m_neighbor[i][ endPoint[j] ].m_data[1]; // next neighbor around endVert
					
					// store side number
					tmp.addEntry(s);
					tmp1.addEntry(endVert);
					
					int count = 0;
					// The walk turns at each corner to the next polygon and stops on returning to
					// s or after MAX_SIDE steps. A boundary not closed by then is still stored,
					// with MAX_SIDE+1 polygons.
					while( (sn!=s)&&(count<MAX_SIDE)) // go along the array to the next corner
					{
						tmp.addEntry(sn);
						
						// find out whether endVert is the first or last vertex of sn
						int indx = polygon[sn].getIndexOf(endVert);
						if(indx == -1){
							PsDebug.error("Neighbor is not right"); return;
						}
												
						endVert = (indx==0? polygon[sn].getLastEntry() : polygon[sn].getFirstEntry() );
						// check[p][e] records that a walk has turned at end e of polygon p. The
						// walk leaves sn through its other end, so that end is marked and no later
						// walk starts there.
						check[sn][indx == 0 ? 1: 0] = true;
						sn = m_neighbor[sn][indx == 0 ? 1 : 0 ].m_data[1];
						
						count++;
						tmp1.addEntry(endVert);
						if(count>MAX_SIDE){
							PsDebug.warning("Non rectangular patch.");
						}
						if(count > (MAX_SIDE+1) ){
							PsDebug.error("Neighbor is not correct."); return;
						}
					}
					p.add(tmp);
					pIndx.add(tmp1);
				}
				
			}			
		}// polygons
		
		int numPatch = p.size();
		m_patch = new PiVector[numPatch];
		m_vertPatch = new PiVector[numPatch];
		// collect to arrays.
		for(int i=0; i<numPatch; i++){
			m_patch[i] = p.get(i);
			m_vertPatch[i] = pIndx.get(i);
			// Both lists are reversed together, so polygon j and corner vertex j stay paired.
			m_patch[i].invert(); m_vertPatch[i].invert(); 
		}
		
		
		// for each patch store the edge orientation, i.e. whether the edges
		// go in positive direction or the negative.
		// boolean = true, indicates that edge goes in positive direction
		// boolean = false, indicates that edge goes in negative direction
		m_edgeOrientation = new boolean[numPatch][];
		for (int i=0; i<numPatch; i++){
			
			int size = m_patch[i].getSize();
			m_edgeOrientation[i] = new boolean[size];
			
			for (int j=0; j<size; j++) {
				int c = m_patch[i].m_data[j];
				int cn = m_patch[i].m_data[(j+1)%size];
				
				// The orientation is stored at the index of cn: true when entry 1 of the result is
				// 0, read as cn starting at the corner shared with c. It stays false when no
				// common vertex is found.
				PiVector comonVert = this.getLocIndexOfCommonVertex(	c, cn);
				if( comonVert != null){
					if( comonVert.m_data[1] == 0){
						m_edgeOrientation[i][(j+1)%size] = true;
					}else{ 
						m_edgeOrientation[i][(j+1)%size] = false;
					}
				}
			}
		}
		
		this.m_hasPatchConnectivity = true;
		
	}



	// Traces the line on which texture coordinate constCoord equals niveau, starting in
	// the given element at the side opposite to vOpp, and continues it recursively
	// through the neighboring elements. Optionally records for each element the lines
	// that pass through it in polygonsPerElement.
	public static boolean traceParameterLine(
			PgParamGeom geom,
			PgPolygonOnElementSet poly, 
			int element,
			int		vOpp,
			int		constCoord, 
			double 	niveau, 
			boolean[][] elementDir,
			int endAtElement,
			int addAtIndex,
			PdVector[] polygonsPerElement
	){
		
		
		int v1 = (vOpp + 1) % 3;
		int v2 = (vOpp + 2) % 3;
		
		PdVector[][] tex = geom.getElementTextures();
		int v = -1; // the index of other vertex at the side where to search
		int newElement= -1;
		int vOppNew = -1;
		int thirdV = -1;
		
		// first, check whether the line runs through a vertex
		int locInd = -1;
		// Only vOpp and v1 are tested for lying exactly on the line.
		if( Math.abs( tex[element][vOpp].getEntry(constCoord) - niveau) < 1.e-8 ){
			locInd = vOpp;
		}else if( Math.abs( tex[element][v1].getEntry(constCoord) - niveau) < 1.e-8 ){
			locInd = v1;
		}
		if( locInd != -1 ){
			// the line ends at a branch point

			if( PuMath.modulo(geom.getCovering().getBranchType( geom.getElement(element).getEntry( locInd ) ) , geom.getCovering().getSymmetryOrder()) != 0 ){
				PdVector bary = new PdVector(3);
				bary.setEntry(locInd, 1);
				bary.setEntry((locInd +1)%3, 0);
				bary.setEntry((locInd +2)%3, 0);
				
				poly.setNumVertices( poly.getNumVertices()+1 );
				poly.setVertexBary( poly.getNumVertices() -1, new PdBary(element, bary.getEntry(0), bary.getEntry(1), bary.getEntry(2) ) );
				if( elementDir != null) elementDir[element][constCoord] = true;
				return true;
			}
		}

		
		// now check which edge the line crosses: the values at the two vertices
		// of the edge, relative to niveau, must have different signs.
		if( Math.signum((tex[element][vOpp].getEntry(constCoord) - niveau)*(tex[element][v1].getEntry(constCoord) - niveau)) <= 0){
			// crosses the edge between vOpp and v1
			v = v1; vOppNew = geom.getOppVertexLocInd(element, v2);
		  newElement = geom.getNeighbour(element).getEntry(v2);
		  thirdV = v2;
		}else if( Math.signum((tex[element][vOpp].getEntry(constCoord) - niveau)*(tex[element][v2].getEntry(constCoord) - niveau)) < 0){
			// crosses the edge between vOpp and v2
			v = v2; vOppNew = geom.getOppVertexLocInd(element, v1);
		  newElement = geom.getNeighbour(element).getEntry(v1);
		  thirdV = v1;
		}else return false;	// the line does not cross this element
		
		// find barycentric coordinates
		double val1 = tex[element][v].getEntry(constCoord) - niveau;
		double val2 = tex[element][vOpp].getEntry(constCoord) - niveau;
		// avoid negative fractions ...
		if(val1>0){
			double temp = val1;
			val1 = val2; val2 = temp;
			int tempInd = vOpp;
			vOpp = v; v = tempInd;
		}

		
		// Example: val1 = -0.2 at v and val2 = 0.6 at vOpp give t = 0.25, so the point is 0.75 v +
		// 0.25 vOpp, where the interpolated value 0.75*(-0.2) + 0.25*0.6 is 0, i.e. niveau.
		double t = -val1/( val2 - val1);
		PdBary bary = new PdBary(3);
		bary.setEntry(v, 1-t);
		bary.setEntry(vOpp, t);
		bary.setEntry(thirdV, 0);
		
		// set index to parent element
		bary.setElementInd(element);
		
		poly.setNumVertices( poly.getNumVertices() +1 );
		poly.setVertexBary( poly.getNumVertices() -1, bary);
		
		// a line that leaves this element where it left it before has closed up without reaching
		// a branch point or the end element, and would be traced around forever
		for( int j = 1; j < poly.getNumVertices() -1; j++ ){
			if( poly.getVertexBary( j ).getElementInd() == element && PdBary.dist( poly.getVertexBary( j ), bary ) < 1.e-8 )
				return false;
		}
		
		// stop when the end element is reached
		if( newElement == endAtElement ){
			
			// closing criterium
			 if( poly.getVertexBary( 0 ).getElementInd() == endAtElement ){
			
				// add last vertex close
				PdVector curPos = new PdVector(3);
				PdVector[] curEl = geom.getElementVertices(bary.getElementInd());
				bary.getVertex(curPos, curEl[0], curEl[1], curEl[2] );
				PdVector[] nextEl = geom.getElementVertices(newElement);
				PdBary lastV = new PdBary(3);
				PdBary.getBary(lastV, curPos, nextEl);
				lastV.setElementInd(newElement);
			
				poly.setNumVertices( poly.getNumVertices() +1 );
				poly.setVertexBary( poly.getNumVertices() -1, lastV);
			
				poly.setClosed(true);
			 }
			
			 
			return true;
		}
		
		// transform the niveau into the texture coordinates of the neighboring element
		int[] mutLocV = PmAntiSpiraler.getMutualVertex(geom, element, newElement);
		// The matching of the shared edge gives the number of quarter turns between the texture
		// charts of the two elements.
		int matching = geom.getCovering().getMatching(element , thirdV);
		PdVector coords = PdVector.copyNew( tex[element][ mutLocV[0] ] );
		PdVector newCoords = PdVector.copyNew( tex[ newElement ][ mutLocV[1] ] );
		// the texture coordinates of both elements are related by the matching rotation
		newCoords = PmAntiSpiraler.quarterRotationRight(newCoords, matching);
		// then we can find out what the gap is between the two covers.
		PdVector gap = PdVector.subNew(newCoords , coords);
		
		// Only entry constCoord of niveauNew is used afterwards; the other entry just carries gap.
		PdVector niveauNew = new PdVector(2);
		niveauNew.setEntry(constCoord, niveau);
		niveauNew.add(gap);
		niveauNew = PmAntiSpiraler.quarterRotationLeft(niveauNew, matching);
		// an odd matching swaps the coordinates
		if( PuMath.modulo(matching, 2) == 1 ){
			constCoord = ( constCoord == 1 ? 0 : 1);
		}


		// continue tracing the line
		boolean success = 
			traceParameterLine(geom, 
				poly, 
				newElement,
				vOppNew,
				constCoord, niveauNew.getEntry( constCoord ),
				elementDir,
				endAtElement,
				addAtIndex,
				polygonsPerElement
			);
		// Bookkeeping runs after the recursive call returns. Only elements of a trace that reached
		// a branch point or endAtElement get an entry, added from the far end back to the start.
		if( success ){
			// no per-element bookkeeping requested
			if( polygonsPerElement == null ) return true;
			
			// each entry is a triple (addAtIndex, constCoord, niveau);
			// do not add the same line twice to this element
			for( int j = 0; j < polygonsPerElement[ element ].getSize(); j+=3 ){
				// Entries are triples (addAtIndex, constCoord, niveau) stored as doubles and
				// compared exactly. polygonsPerElement[element] must be non-null for every element
				// crossed.
				double addedTimes = polygonsPerElement[ element ].getEntry( j );
				double coord = polygonsPerElement[ element ].getEntry( j+1);
				if( addedTimes == addAtIndex 
					&&  coord == constCoord )
					return true;
			}

			polygonsPerElement[element].addEntry( addAtIndex );
			polygonsPerElement[element].addEntry( constCoord );
			polygonsPerElement[element].addEntry( niveau );
		
			return true;
		}
		
		else return false;	
	}

	/**
	 * @see #traceParameterLine(PgParamGeom, PgPolygonOnElementSet, int, int, int, double, boolean[][], int, int, PdVector[]) traceParameterLine(geom, poly, elnr, vOpp, constC, niveau, elementDir, -1, -1, null);
	 */
	public static boolean traceParameterLine(
			PgParamGeom geom,
			PgPolygonOnElementSet poly, 
			int element,
			int		vOpp,
			int		constCoord, 
			double 	niveau, 
			boolean[][] elementDir	){
		return traceParameterLine(geom, poly, element, vOpp, constCoord, niveau, elementDir, -1 , -1, null);
		
	}

	/**
	 * @see #traceParameterLine(PgParamGeom, PgPolygonOnElementSet, int, int, int, double, boolean[][], int, int, PdVector[]) traceParameterLine(geom, poly, elnr, vOpp, constC, niveau, null, endAtElement, addAtIndex, polygonsPerElement);
	 */
	public static boolean traceParameterLine(
			PgParamGeom geom, PgPolygonOnElementSet poly, 
			int element, 
			int		vOpp,int		constCoord, 
			double 	niveau, int endAtElement, int addAtIndex, PdVector[] polygonsPerElement
			){
		
		return traceParameterLine(geom, poly, element, vOpp, constCoord, niveau, null, endAtElement, addAtIndex, polygonsPerElement);
	}

	
	// returns the index of the zero coordinate if the triangle barycentric
	// coordinates lie inside one of the edges, otherwise -1
	public static int isInsideEdge( PdBary v, double eps){
		// Exactly one near-zero coordinate means the point lies inside an edge; two mean a vertex
		// and none the interior, both giving -1. Example: (0.3, 0, 0.7) returns 1.
		int numZero =0; 	int numNonZero= 0; 	int indZero = -1;

		for(int i=0; i < 3; i++){
			if( Math.abs( v.m_data[i] ) < eps ){
				indZero = i; numZero++;
			}
			else 
				numNonZero++;
		}
		if(!(numZero == 1 && numNonZero ==2) ){
			indZero = -1;
		}
		return indZero;
			

	}
	
	/**
	 * Expresses node and nextNode with respect to a common element, if one can be found.
	 */
	public static boolean makeCommonBarycenctricDescription(PgElementSet geom, PdBary node, PdBary nextNode, double eps){
		
		if( geom == null ){
			PsDebug.error("Missing geometry");
			return false;
		}
		if( node == null || nextNode == null ){
			PsDebug.error("Missing barycentric information");
			return false;
		}
		if( node.m_elementInd == -1 || nextNode.m_elementInd == -1 ){
			PsDebug.error("Missing element index");
			return false;
		}
		
		if( node.m_elementInd == nextNode.m_elementInd ) return true;

		int nElt = node.m_elementInd;
		int nnElt = nextNode.m_elementInd;
		
		// same element, nothing to do
		if( nElt == nnElt) return true;
		
		// are we using triangles or quads?
		boolean isTriangle = true;
		// Elements of dimension 4 are treated as quads, any other as triangles.
		if( geom.getDimOfElements() == 4 ) isTriangle = false;
				
		// Check whether the node lies on a vertex or not?
		int nIndVert = node.isOnVertex(eps);
		int nnIndVert = nextNode.isOnVertex(eps);
		
		int indCommonElt = -1;
		boolean  bNode = false, bNextNode = false;
		
		// Node on a vertex: if nnElt lies in that vertex star, only node is re-expressed in nnElt.
		// Otherwise both nodes are moved into the first star element that also lies around the
		// next node.
		if( nIndVert != -1){ 
						
			int indVert = geom.getElement(nElt).m_data[ nIndVert ];
			
			PgVertexStar starNode = new PgVertexStar();
			starNode.makeVertexStar(geom, indVert, nElt);
			PiVector nodeEltStar = starNode.getElement();

			int indNextInStar = nodeEltStar.getIndexOf(nnElt);
			if(indNextInStar != -1){ // element of the next node lies in the star of the node's vertex
				if(isTriangle) 
					return PwBary.makeBaryDescription(geom, node, nnElt, eps);
				else
					return  makeBaryDescriptionQuad(geom,node,nnElt, eps);	
			}
			
			// Find neighbors of the next point:
			// either neighbors of its element or the star of its vertex
			PiVector neighborArray;
			
			if( nnIndVert == -1){ // not on a vertex
				neighborArray = geom.getNeighbour(nnElt);
			}
			else{ // on a vertex of nextElement
				int indNextVert = geom.getElement(nnElt).m_data[ nnIndVert ];
				PgVertexStar starNextNode = new PgVertexStar();
				starNextNode.makeVertexStar(geom, indNextVert, nnElt);
				neighborArray = starNextNode.getElement();
			}

			// find common element
			for (int i = 0; i < neighborArray.getSize(); i++) {
				
				indCommonElt = nodeEltStar.getIndexOf( neighborArray.m_data[i] );
				if( indCommonElt != -1) 
					break;
			}
			if(indCommonElt == -1) { 
				PsDebug.error("Cannot find a common element");
				return false;
			}
			
			// now make barycentric coordinates with respect to this common element
			if(isTriangle){
				bNode = PwBary.makeBaryDescription(geom, node, nodeEltStar.m_data[ indCommonElt ], eps);
				bNextNode = PwBary.makeBaryDescription(geom, nextNode, nodeEltStar.m_data[ indCommonElt ], eps);
			}
			else {
				bNode = makeBaryDescriptionQuad( geom,node,nodeEltStar.m_data[ indCommonElt ], eps );
				bNextNode = makeBaryDescriptionQuad( geom,nextNode,nodeEltStar.m_data[ indCommonElt ], eps );
			}
			
			if( bNode 
					&& bNextNode ) return true;
								
			return false;
		}
		else{ 
			// node is not on a vertex

			int nOnEdge = -1;			// if lies on an edge
			if(isTriangle)
				nOnEdge = isInsideEdge( node, eps );
			else
				nOnEdge = isInsideEdgeQuad( node, eps );
			
			// Node inside an edge: for an adjacent nnElt, node is tried in nnElt first and,
			// failing that, nextNode in nElt.
			if(nOnEdge != -1) { 
				PiVector neighborNode = geom.getNeighbour(nElt);
				
				indCommonElt = neighborNode.getIndexOf(nnElt);
				// first check:
				// if an adjacent element
				if( indCommonElt != -1){
					if(isTriangle){
						bNode = PwBary.makeBaryDescription(geom, node,nnElt, eps);
					if( !bNode ){
						bNode= true;
						bNextNode = PwBary.makeBaryDescription(geom, nextNode,nElt, eps);
						return bNextNode;
					}
				}
				else{
					bNode = makeBaryDescriptionQuad(geom, node,nnElt, eps);
					if( !bNode ){
						bNode= true;
						bNextNode = makeBaryDescriptionQuad(geom, nextNode,nElt, eps);
						return bNextNode;
					}
			}
			return bNode;
		}
				// ===================
				// second check:
				// find all the neighbors of next element if they coincide with the 
				// neighbors of the current element

				PiVector neighborArray;
				if( nnIndVert != -1){
					int indNextVert = geom.getElement(nnElt).m_data[ nnIndVert ];
					PgVertexStar starNextNode = new PgVertexStar();
					starNextNode.makeVertexStar(geom, indNextVert, nnElt);
					neighborArray = starNextNode.getElement();
				}
				else
					neighborArray = geom.getNeighbour(nnElt);
				
				// a neighbor element
				if( neighborArray.contains(nElt)){
					if(isTriangle)
					bNextNode = PwBary.makeBaryDescription(geom, nextNode, nElt, eps);
				else
					bNextNode = makeBaryDescriptionQuad(geom, nextNode,nElt, eps);
				return bNextNode;
				}
				
				// look for a common neighbor
				for (int i = 0; i < neighborArray.getSize(); i++) {
					indCommonElt = neighborNode.getIndexOf(neighborArray.m_data[i]);
					if( indCommonElt != -1){ // common neighbor
							if(isTriangle){
								bNode = PwBary.makeBaryDescription(geom, node, neighborNode.m_data[indCommonElt], eps );
								bNextNode = PwBary.makeBaryDescription(geom, nextNode, neighborNode.m_data[indCommonElt], eps );
							}
							else{
								bNode = makeBaryDescriptionQuad(geom, node, neighborNode.m_data[indCommonElt], eps );
								bNextNode = makeBaryDescriptionQuad(geom, nextNode, neighborNode.m_data[indCommonElt], eps );
							}
							if( bNode 
									&& bNextNode ){
								if( bNode 
										&& bNextNode ) return true;
											
								return false;
							}
					}
				}
				
				if( bNode 
					&& bNextNode ) return true;
								
				return false;
			}
  
		// node lies inside its element: express the next node in that element
		if(isTriangle)
			return PwBary.makeBaryDescription(geom, nextNode, nElt, eps);
		else
			return makeBaryDescriptionQuad(geom, nextNode,nElt, eps);
		}
	}
	

	// Check whether the barycentric type of the specified vertex lies on one of the edges of the current element (quad)
	public static int isInsideEdgeQuad( PdBary node, double eps){
		
		// First requires isOnEdge with a fixed 1.e-10, then returns the first i whose coordinate
		// is within eps of zero while coordinate i+1 exceeds eps.
		if(node.isOnEdge(1.e-10) == -1) return -1;
		
		
		for(int i=0; i < 4; i++){
			if(node.m_data[i] <= eps
					&&
				node.m_data[i] >= -eps	
					){
				if(node.m_data[(i+1)%4] > eps)
						return i;
				}
		}
	return -1;
}//isInsideEdgeQuad


	/**
	 * Given a barycentric description compute a description
	 * for the new element. Barycentric description is specially for a quadriliteral in
	 * the form (0,t,1-t,0) across the two vertices with same index in both elements.
	 */
	public static boolean makeBaryDescriptionQuad(PgElementSet geom,  PdBary bary, int newElement, double eps) {
		if (bary.getElementInd() == newElement) return true;
		// locV is a local corner index, or negative when the point is on no corner within eps.
		int locV= bary.isOnVertex(eps);
		if (locV >=0) {
			//point is on vertex
			PiVector element= geom.getElement(bary.getElementInd());
			int v= element.m_data[locV];
			PiVector nElement= geom.getElement(newElement);
			int newLocV= nElement.getIndexOf(v);
			// The vertex must also be a corner of newElement. Otherwise bary is left unchanged and
			// false is returned.
			if (newLocV<0) return false;
			for (int i=0; i<bary.getSize(); i++) bary.m_data[i]=0;
			bary.m_data[newLocV]=1;
			bary.m_elementInd= newElement;
			return true;
		} else {
			// Only points inside an edge can move across; points strictly inside the element
			// return false.
			int locEdge= isInsideEdgeQuad(bary, eps);
			if (locEdge >=0) {
				PiVector neigh= geom.getNeighbour(bary.getElementInd());
				int ne= neigh.m_data[locEdge];
				// Conversion is possible only into the neighbour across that edge.
				if (ne!=newElement) return false;
				int indexOpp= geom.getOppVertexLocInd(bary.getElementInd(), locEdge);
				// Both edge weights are saved first, because writing the target slots may
				// overwrite them.
				double tmp1= bary.m_data[(locEdge+1)% 4];
				double tmp2= bary.m_data[(locEdge+2)% 4];
				bary.m_data[indexOpp]= 0;
				// tmp1 and tmp2 are placed in swapped order, because the neighbour lists the
				// shared edge's endpoints in reverse order.
				bary.m_data[(indexOpp+1)% 4]= tmp2;
				bary.m_data[(indexOpp+2)% 4]= tmp1;
				bary.m_data[(indexOpp+3)% 4]= 0;
				bary.m_elementInd= newElement;
				return true;
			} else {
				return false;
			}
		}
	}

	/**
	 * This returns flat pairs (element index, local corner index) for every element containing
	 * vertexInd. The result is empty if there are none.
	 */
	public static PiVector getElementWithVertex(PgElementSet geom, int vertexInd){
		PiVector elems = new PiVector(0);

		int numElements = geom.getNumElements();
		for(int i =0; i < numElements;i++){
			for(int j = 0; j < geom.getElement(i).getSize();j++ ){
				if(geom.getElement(i).getEntry(j) == vertexInd){
					elems.addEntry(i); //triangle id
					elems.addEntry(j); //id in triangle
				}
			}
		}

		return elems;
	}

	/**
	 * Polygon indPol of sc is replaced by the shortest path inside strip. Its endpoints keep their
	 * indices, and the interior points become new vertices of sc.
	 */
	public void localGeodesicStraighting(PgPolygonSetOnElementSet sc, PiVector strip, int indPol){
		PiVector polygon = sc.getPolygon(indPol);
		PgElementSet geom = sc.getGeometry();
		PgPolygonOnElementSet newPoly = new PgPolygonOnElementSet(geom);

		PdBary start = PdBary.copyNew(sc.getVertexBary(polygon.m_data[0]));
		PdBary end = PdBary.copyNew(sc.getVertexBary(polygon.getLastEntry()));
		int eltStart = start.m_elementInd;
		int eltEnd = end.m_elementInd;
		// getShortest needs start described in the first element of strip, and end in its last
		// element.
		if (eltStart != strip.m_data[0]) {
			eltStart = strip.m_data[0];
			PwBary.makeBaryDescription(geom, start, eltStart, 0);
		}
		if (eltEnd != strip.m_data[strip.getSize()-1]) {
			eltEnd = strip.m_data[strip.getSize()-1];
			PwBary.makeBaryDescription(geom, end, eltEnd, 0);
		}
		PwGeodesic.getShortest(geom, start, eltStart, end, eltEnd, strip, newPoly);

		int nov = sc.getNumVertices();
		int numPolyVert = newPoly.getNumVertices();
		// Only numPolyVert-2 vertices are added. For example, nov=10 and a 5-vertex path give 13.
		// The old interior vertices are not deleted.
		int newnov = nov + numPolyVert - 2;
		sc.setNumVertices(newnov);
		PiVector polIndex = new PiVector(numPolyVert);
		for (int i=1; i<numPolyVert-1; i++) {
			sc.setVertexBary(nov+i-1, newPoly.getVertexBary(i));
			polIndex.m_data[i] = nov+i-1;
		}
		polIndex.m_data[0] = polygon.m_data[0];
		polIndex.m_data[numPolyVert-1] = polygon.getLastEntry();
		sc.setPolygon(indPol, polIndex);

		strip.setSize(numPolyVert);
		for(int i = 0; i < numPolyVert;i++){
			strip.m_data[i] = newPoly.getVertexElemInd(i);
		}
	}

	/**
	 * Taking a given curve on a parametrized surface replaces the polygon with index indPol
	 * by a new (shortest) curve within the given strip of elements.
	 *
	 * @param geom - parametrized surface
	 * @param transition - transition functions between the elements
	 * @param line - given curve
	 * @param strip - strip of elements along the polygon
	 * @param indPol - index of the polygon in line
	 * @param singularityIndex - passed on to getShortest
	 */

	public void localFrameAlignGeodesicStraighting(PgParamGeom geom, PuTransitionFunction[][] transition, PgPolygonSetOnElementSet line, PiVector strip, int indPol, PiVector singularityIndex){

		if(geom == null ){
			PsDebug.error("Missing parametrized geometry");
			return;
		}
		if(line == null){
			PsDebug.error("Missing polygonal line");
			return;
		}
		if(strip == null){
			PsDebug.error("Missing strip");
			return;
		}
		if(indPol <0){
			PsDebug.error("Negative index");
			return;
		}

		PiVector polygon = line.getPolygon(indPol);
		PgPolygonOnElementSet newPoly = new PgPolygonOnElementSet(geom);
		PdBary start = PdBary.copyNew(line.getVertexBary(polygon.m_data[0]));
		PdBary end = PdBary.copyNew(line.getVertexBary(polygon.getLastEntry()));
		int eltStart = start.m_elementInd;
		int eltEnd = end.m_elementInd;

		//building connecting strip from line if necessary

		if (strip.getSize() != 0) {
			// Inverting twice lets addEntry prepend the connecting path. Entry 0 of extraStrip
			// already equals the strip's first element, so it is skipped.
			if (eltStart != strip.m_data[0]) {
				int[] extraStrip = PwGeodesic.getConnectingStrip(geom, strip.m_data[0], eltStart);
				strip.invert();
				for(int i=1;i<extraStrip.length;i++){
					strip.addEntry(extraStrip[i]);
				}
				strip.invert();
			}
			// Entry 0 of extraStrip equals the current last entry, so appending starts at 1.
			if (eltEnd != strip.getLastEntry()) {
				int[] extraStrip = PwGeodesic.getConnectingStrip(geom, strip.getLastEntry(), eltEnd);
				for(int i=1;i<extraStrip.length;i++){
					strip.addEntry(extraStrip[i]);
				}
			}
		}

		PgElementSet stripInDisco = new PgElementSet(3);
		// The null scratch buffers are allocated inside getShortest.
		getShortest(geom, transition,  start, eltStart, end, eltEnd, strip, newPoly, stripInDisco, null, null, null, null, null, null, null, null, indPol, false, null, singularityIndex);
		// An empty result leaves line unchanged.
		if(newPoly.getNumVertices() == 0){
			return;
		}

		int nov = line.getNumVertices();
		int numPolyVert = newPoly.getNumVertices();


		// The endpoints keep their old indices, so numPolyVert-2 vertices are added.
		int newnov = nov + numPolyVert - 2;
		line.setNumVertices(newnov);
		PiVector polIndex = new PiVector(numPolyVert);
		for (int i=1; i<numPolyVert-1; i++) {

			line.setVertexBary(nov+i-1, newPoly.getVertexBary(i));
			polIndex.m_data[i] = nov+i-1;
		}
		polIndex.m_data[0] = polygon.m_data[0];
		polIndex.m_data[numPolyVert-1] = polygon.getLastEntry();
		line.setPolygon(indPol, polIndex);

		makeConnectedStripFromPath(line, strip, indPol);
	}

	/**
	 * Return the corresponding shortest geodesic from start to end.
	 */
	public static PgPolygonOnElementSet getShortest(PgParamGeom geom,
			PuTransitionFunction[][] transition,
			PdBary start,	int startelem, PdBary end, int endelem, PiVector trianglerun,
			PgPolygonOnElementSet outpoly,
			PgElementSet unfolded, PgPolygon twoDpolygon,
			PiVector vertexlist, PiVector left, PiVector right,
			PdVector previous,PdVector next, PdVector t2d, PdBary tempbary, int indPol, boolean keepSingularity, PuBoolean isThroughSingularity) {
		if (geom == null) {
			PsDebug.warning("Missing geometry.");
			return null;
		}
		if (geom.getDimOfElements() != 3) {
			PsDebug.warning("No valid geometry.");
			return null;
		}
		if (start == null || end == null) {
			PsDebug.warning("missing PdBary argument.");
			return null;
		}
		int noe = geom.getNumElements();
		int nov = geom.getNumVertices();
		if (endelem >= noe
				|| startelem >= noe
				|| startelem < 0
				|| endelem < 0) {
			PsDebug.warning("No valid start and/or end element,"+
			"start="+   startelem +",end="+ endelem + ".");
			return null;
		}
		// build strip of elements.
		if (trianglerun == null ||
				trianglerun.getSize() == 0 ||
				trianglerun.m_data[0] != startelem ||
				trianglerun.m_data[trianglerun.getSize() - 1] != endelem) {

			// A missing run, or one not going from startelem to endelem, is replaced by a fresh
			// connecting strip. The caller's vector is not modified.
			int[] strip = PwGeodesic.getConnectingStrip(geom, startelem, endelem);
			if (strip == null || strip.length == 0) {
				PsDebug.error("Could not find a way at all.");
				return null;
			}
			trianglerun = new PiVector(strip);
		}
		if (unfolded == null) {
			unfolded = new PgElementSet(3);
		}
		if (outpoly == null) outpoly = new PgPolygonOnElementSet(geom);
		PiVector[] elem = geom.getElements();
		int cntV;
		// handle simpler cases first.
		cntV= 0;
		int runlength= trianglerun.getSize();
		// Start and end share one element, so the straight segment is the whole path.
		if (runlength == 1) {
			outpoly.setNumVertices(2);
			outpoly.setVertexBary(cntV++, startelem, start);
			outpoly.setVertexBary(cntV++, endelem, end);
			return outpoly;
		}
		PiVector _index= new PiVector();
		boolean bEndit=false;
		int count=0;
		// Each pass may reroute around one cone. Once count exceeds 5*nov an error is logged, and
		// the pass after that returns null.
		final int MAXCOUNT = 5*nov;
		if (left == null) left = new PiVector();
		if (right == null) right = new PiVector();
		if (previous == null) previous=new PdVector(2);
		// Reused buffers are forced to the sizes used below: 2D vectors and triangle barycentrics.
		previous.setSize(2);
		if (next == null) next=new PdVector(2);
		next.setSize(2);
		if (t2d == null) t2d= new PdVector(2);
		t2d.setSize(2);
		if (tempbary == null) tempbary= new PdBary(3);
		tempbary.setSize(3);
		int unoe = -1;
		PdVector[] uvert = null;
		PiVector[] uelem = null;
		PgVertexStar star= new PgVertexStar();
		PiVector itemp= new PiVector();
		PgElementSet unModified = new PgElementSet(3);

		// global vertex indices of start and end, if they lie on a vertex.
		int startVert = start.isOnVertex(1.e-8);
		int endVert = end.isOnVertex(1.e-8);
		if (startVert != -1){
			startVert = geom.getElement(startelem).m_data[startVert];
		}
		if (endVert != -1) {
			endVert = geom.getElement(startelem).m_data[endVert];
		}
		// normal stuff follows
		while (!bEndit) {
			// we have the strip of finished elements.
			// first check whether start point or end point is in same element.
			// we must then shorten the run ...
			endelem = findLastElementInStrip(end, endelem, trianglerun, elem);
			startelem= findFirstElementInStrip(start, startelem, trianglerun, elem);
			// Shortening the run at both ends can leave a single element.
			if (trianglerun.getSize() == 1) {
				outpoly.setNumVertices(2);
				outpoly.setVertexBary(cntV++, startelem, start);
				outpoly.setVertexBary(cntV++, endelem, end);
				return outpoly;
			}
			// complain, we have many errors here.
			if (++count > MAXCOUNT) PsDebug.error("Caught in loop.");
			if (count > MAXCOUNT+1) return null;
			// we now collect all vertices of the maximal cone.
			trianglerun =
				makeUnfoldedStripInDisco(geom, transition, trianglerun, unfolded, left, right);
			// This keeps a snapshot of this pass's unfolding, and the output positions below are
			// taken from it.
			unModified = new PgElementSet(3);
			unModified.copy(unfolded);
			if (trianglerun == null) return null;
			uvert = unfolded.getVertices();
			unoe = unfolded.getNumElements();
			uelem= unfolded.getElements();
			// update the start and end barycentric description.
			start.getVertex(uvert[left.m_data[0]], uvert[uelem[0].m_data[0]],
					uvert[uelem[0].m_data[1]], uvert[uelem[0].m_data[2]]);
			end.getVertex(uvert[left.m_data[left.getSize()-1]],
					uvert[uelem[unoe-1].m_data[0]],
					uvert[uelem[unoe-1].m_data[1]],
					uvert[uelem[unoe-1].m_data[2]]);
			// build shortest path in new unfolded case.
			vertexlist= PwGeodesic.getShortestInUnfoldedTriangleRun(
					unfolded,	left, right, vertexlist);
			// make new triangle strip according to vertexlist.
			// vertexlist consists of triples, index,1,2.
			int numvert= vertexlist.getSize()-2;
			// check for cones among our vertices.
			bEndit= true; // assume that we need no new run.
			// start with index 1, index 0 is the actual start.
			int act=1; // actual triple
			for (int i=0; (i<numvert) && bEndit; i++) {
				// first, second and last vertex.
				int firstVert, lastVert, midVert;
				if (vertexlist.m_data[i] >= 0) {
					firstVert= left.m_data[vertexlist.m_data[i]];
				} else {
					firstVert= right.m_data[-vertexlist.m_data[i]];
				}
				int index= vertexlist.m_data[act];
				boolean leftside;
				if (index >= 0) {
					leftside= true;
				} else {
					leftside= false;
					index= -index;
				}
				if (leftside) {
					midVert = left.m_data[index];
				} else {
					midVert= right.m_data[index];
				}
				if (vertexlist.m_data[i+2] >= 0) {
					lastVert= left.m_data[vertexlist.m_data[i+2]];
				} else {
					lastVert= right.m_data[-vertexlist.m_data[i+2]];
				}
				// Triangle index i lies between side entries i and i+1, hence the decrement.
				int firstelemind= index;
				firstelemind--;
				// the new elem index is trianglerun.m_data[firstelemind].
				int firstelem= trianglerun.m_data[firstelemind];
				// build small vertex star around midVert.
				int locvertind=-1;
				// compute local vertex index of midVert.
				for (int k=0; k<3; k++) {
					if (uelem[firstelemind].m_data[k] == midVert) {
						locvertind = k;
						break;
					}
				}
				star.makeVertexStar(geom, elem[firstelem].m_data[locvertind], firstelem);
				// determine whether we have a closed cone around our vertex.
				boolean isClosed = star.isClosed();
				// With keepSingularity set, a branch vertex is treated as open, so the path may
				// run through it. The caller is told this through isThroughSingularity.
				if ((geom.getCovering().getBranchType(elem[firstelem].m_data[locvertind])
						!= 0) && keepSingularity){
					isClosed = false;
					if(isThroughSingularity != null) isThroughSingularity.setState(true);
				}
				// A closed star means the path bends around an interior cone vertex, so a shorter
				// way may run around the other side.
				if (isClosed) {
					// not so good, we have brought ourselves into a trouble !
					// collect angle sum of 2d stuff and 3d stuff.
					// compute the two-dimensional angle between the three vertices above
					// in the unfolded strip.
					PdVector[][] eltTex = geom.getElementTextures();
					PiVector corner_p = star.getElement();
					PiVector locIndexInStar = star.getVertexLocInd();
					previous.sub(uvert[firstVert], uvert[midVert]);
					next.sub(uvert[lastVert], uvert[midVert]);
					// determine the angle between previous and next.
					double angle= PdVector.angle(previous, next)/180.*Math.PI;
					// check orientation.
					double eps= 1.e-8;
					// The sign of the 2D cross product shows the turn direction. When the turn
					// goes the other way, the angle at midVert is the reflex one, 2π minus angle.
					if (leftside) {
						if (previous.m_data[0]*next.m_data[1] - previous.m_data[1]*next.m_data[0] < -eps) {
							angle= 2*Math.PI - angle;
						}
					} else {
						if (next.m_data[0]*previous.m_data[1] - next.m_data[1]*previous.m_data[0] < -eps) {
							angle= 2*Math.PI - angle;
						}
					}
					// sum of angles from star.
					double vertexangle= 0;
					for (int j=0; j<locIndexInStar.getSize(); j++) {
						PdVector dir1= PdVector.subNew(
								eltTex[corner_p.m_data[j]][(locIndexInStar.m_data[j]+1)%3],
								eltTex[corner_p.m_data[j]][locIndexInStar.m_data[j]]
						);
						PdVector dir2= PdVector.subNew(
								eltTex[corner_p.m_data[j]][(locIndexInStar.m_data[j]+2)%3],
								eltTex[corner_p.m_data[j]][locIndexInStar.m_data[j]]
						);
						// where the wedge product of dir1 and dir2 is negative
						// the angle is subtracted instead of added.
						if(dir1.m_data[0] * dir2.m_data[1] - dir1.m_data[1] * dir2.m_data[0] < -eps){
							vertexangle -= PdVector.angle(dir1, dir2);
						}
						else
							vertexangle += PdVector.angle(dir1, dir2);
					}
					vertexangle*= Math.PI/180.;
					int lastelemind= firstelemind;
					if (leftside) {
						// This extends over the consecutive triangles sharing midVert on the same
						// side, which is the fan the path currently crosses.
						while (lastelemind < unoe && left.m_data[lastelemind+1] == left.m_data[firstelemind+1]) {
							lastelemind++;
						}
					} else {
						while (lastelemind < unoe && right.m_data[lastelemind+1] == right.m_data[firstelemind+1]) {
							lastelemind++;
						}
					}
					int lastelem= trianglerun.m_data[lastelemind];
					int size= star.getSize();
					// determine whether we only cross a wedge or a closed
					// hole around the vertex (whole cone).
					double defekt= vertexangle - angle;
					if (defekt<Math.PI-eps || (lastelemind-firstelemind+1 > size+eps)) {
						// we had a vertex throught which we went, most likely a big triangle.
						bEndit= false; // we need a new run from start to end.
						// shorten the trianglerun by two parts.
						// first the part of the cone, then the part in the (infamous)
						// lake of fire.
						if (lastelemind-firstelemind+1 <= size) {
							// search from lastelem backwards to firstelem.
							PiVector starelem= star.getElement();
							int[] tmp= new int[size];
							int otherlen=0;
							// extract lastelem from star.
							int ind = 0;
							// The walk through the star goes backwards on the left side and
							// forwards on the right, wrapping modulo size.
							do {
								if (leftside) {
									ind--;
								} else {
									ind++;
								}
								if (ind < 0) ind += size;
								else if (ind >= size) ind -= size;
								tmp[otherlen++]= starelem.m_data[ind];
							} while (starelem.m_data[ind] != lastelem);
							// This drops lastelem from tmp, since the copied tail already starts
							// at lastelemind.
							otherlen--;
							// now we must shorten the trianglerun
							// new length (removing cone elementstar).
							int newsize= unoe - (size-otherlen) + otherlen+2;
							itemp.setSize(newsize);
							// copy begin.
							System.arraycopy(trianglerun.m_data, 0, itemp.m_data, 0, firstelemind+1);
							// copy from star.
							System.arraycopy(tmp, 0, itemp.m_data, firstelemind+1, otherlen);
							// copy end.
							System.arraycopy(trianglerun.m_data, lastelemind, itemp.m_data, firstelemind+otherlen+1, unoe-lastelemind);
						} else {
							// use version with double vertex and no lake of fire.
							int newsize= unoe - size;
							itemp.setSize(newsize);
							// copy begin.
							System.arraycopy(trianglerun.m_data, 0, itemp.m_data, 0, firstelemind+1);
							// copy end.
							System.arraycopy(trianglerun.m_data, firstelemind+size+1, itemp.m_data, firstelemind+1, unoe-firstelemind-1-size);
						}
						// bEndit is false here, so the changed run is unfolded again in the next
						// pass.
						trianglerun.setSize(itemp.getSize());
						trianglerun.copy(itemp);
					}
				}
				act++;
			}
		}
		// finished, now build the outpoly.
		outpoly.setGeometry(geom);
		PgPolygon check= new PgPolygon(2);
		// Each crossed diagonal adds at most one vertex, plus the two endpoints, so unoe+1 is an
		// upper bound. Both sizes are trimmed to numv at the end.
		check.setNumVertices(unoe+1);
		PdVector[] vertex= new PdVector[unoe+1];
		PdVector.realloc(vertex, unoe+1, 2);
		PdVector[] pos;
		pos = unModified.getElementVertices(0);
		start.getVertex(vertex[0], pos[0], pos[1], pos[2]);
		check.setVertex(0, vertex[0]);
		_index.setSize(unoe+1);

		_index.m_data[0]= startelem;
		outpoly.setNumVertices(unoe+1);
		outpoly.setVertexBary(cntV++, startelem, start);
		// index 0 is trianglerun.m_data[0] -> startelem,
		// is trianglerun.m_data[unoe-1] -> endelem.
		int numv=1;
		int diag=1;
		int size= vertexlist.getSize();
		int prevVertIndex=  left.m_data[0];
		int thisVertIndex= -1;
		for (int i=1; i<size; i++) {
			int index= vertexlist.m_data[i];
			boolean leftside;
			if (index < 0) {
				index = -index;
				leftside = false;
			}
			else leftside = true;
			if (leftside) {
				thisVertIndex= left.m_data[index];
			} else {
				thisVertIndex= right.m_data[index];
			}
			// diagonals == triangle edges
			// walk from last vertex torwards actual vertex.
			// while doing so always insert diagonals into the vertexlist.
			next.sub(uvert[thisVertIndex], uvert[prevVertIndex]);
			next.normalize();
			// Every diagonal crossed before reaching the next bend gets a vertex at its
			// intersection with the straight segment.
			while (diag < index) {
				previous.sub(uvert[left.m_data[diag]], uvert[right.m_data[diag]]);
				double diagLen = previous.length();
				// A diagonal of near-zero length would make the division below blow up.
				if(diagLen < 1.e-10){
					PsDebug.error("Geometry degenerated");
					return null;
				}
				previous.multScalar(1./diagLen);
				double s;
				s= PuVectorGeom.intersectionOfLineAndLine(
						t2d,
						uvert[right.m_data[diag]], previous,
						uvert[prevVertIndex], next);
				// After scaling, s runs along the diagonal from 0 at the right end to 1 at the
				// left end.
				s/=diagLen;
				int locindex=-1;
				// s == 0 -> right, s == 1 -> left.
				// vertex index entry right or left ?
				int diagvert;
				// diagvert is the corner of triangle diag that is off this diagonal. It gets
				// weight 0, and s and 1-s go to the diagonal's ends.
				if (left.m_data[diag] != left.m_data[diag+1]) {
					diagvert= left.m_data[diag+1];
				} else {
					diagvert= right.m_data[diag+1];
				}
				for (int k=0; k<3; k++) {
					if (uelem[diag].m_data[k] == diagvert) {
						locindex= k;
						break;
					}
				}
				tempbary.m_data[locindex]= 0;
				tempbary.m_data[(locindex+1)%3]= s;
				tempbary.m_data[(locindex+2)%3]= (1.-s);

				pos = unModified.getElementVertices(diag);
				tempbary.getVertex(vertex[numv], pos[0], pos[1], pos[2]);
				check.setVertex(numv, vertex[numv]);

				outpoly.setVertexBary(cntV++, trianglerun.m_data[diag], tempbary);
				_index.m_data[numv]= trianglerun.m_data[diag];
				numv++;
				diag++;
			}
			// This skips the fan of triangles sharing the bend vertex, so the next crossing starts
			// after it.
			if (leftside) {
				while (index < unoe && left.m_data[index] == left.m_data[index+1]) {
					index++;
				}
			} else {
				while (index < unoe && right.m_data[index] == right.m_data[index+1]) {
					index++;
				}
			}
			// index is clamped to the last triangle of the run.
			if (index >= unoe) index= unoe-1;
			diag= index+1;
			int locindex=-1;
			// diag==index
			for (int k=0; k<3; k++) {
				if (uelem[index].m_data[k] == thisVertIndex) {
					locindex=k;
					break;
				}
			}
			tempbary.copy(PdBary.TRIANGLE_VERTEX[locindex]);
			pos = unModified.getElementVertices(index);
			tempbary.getVertex(vertex[numv], pos[0], pos[1], pos[2]);

			check.setVertex(numv, vertex[numv]);
			outpoly.setVertexBary(cntV++, trianglerun.m_data[index], tempbary);
			_index.m_data[numv]= trianglerun.m_data[index];
			numv++;
			prevVertIndex= thisVertIndex;
		}
		pos = (unfolded.getElementVertices(unfolded.getNumElements()-1));
		tempbary.getVertex(vertex[numv-1], pos[0], pos[1], pos[2]);
		check.setVertex(numv-1, vertex[numv-1]);
		// The last entry always holds end in endelem.
		outpoly.setVertexBary(numv-1, endelem, end);
		_index.m_data[numv-1]= endelem;
		_index.setSize(numv);
		outpoly.setNumVertices(numv);
		check.setNumVertices(numv);
		if (twoDpolygon != null) {
			twoDpolygon.copy(check);
		}
		return outpoly;
	}



	/**
	 * Internal: For a triangular elementSet this method calculates the shortest geodesic
	 * from single element (startelem,start) to (endelem,end) and puts the result into polygonOnElement outpoly.
	 * The result in 2D Disco is stored in polygon 'twoDpolygon'.
	 * 
	 * The triangles of the current trianglerun are unfolded into Disco coordinates via the transition functions.
	 * If the shortest path in the unfolded strip runs around a closed vertex on the wrong side,
	 * the strip is rerouted around the other side of the vertex star and the computation is repeated.
	 * 
	 * return value:
	 * return null on any error, return shortest polygon otherwise
	 * 
	 * All variable arguments are here for performance reasons and used for internal purpose.
	 * They do not have to be given. However, if given they will be internally modified.
	 * 
	 * @param	PgElementSet geom, the geometry
	 * @param start startpoint as PdBary
	 * @param startelem startelem index in element run
	 * @param end endpoint as PdBary
	 * @param endelem endelem index in element run
	 * @param	PiVector trianglerun, containing indices to elements; generated if null
	 * @param	PgPolygonOnElementSet outpoly; contains results; generated if null
	 * @param       unfolded; generated if null
	 * @param	PgPolygon twoDpolygon; returned result
	 * @param	PiVector vertextlist
	 * @param 	PiVector left	
	 * @param	PiVector right
	 * @param	PdVector previous
	 * @param	PdVector next
	 * @param   PdVector t2d
	 * @param   boolean keepSingularity
	 * @param   PuBoolean isThroughSingularity
	 * @param   PiVector singularityIndex
	 */
  public static PgPolygonOnElementSet getShortest(  PgElementSet geom,
													PuTransitionFunction[][] tempPhi,
                                                    PdBary start, 
                                                    int startelem,
                                                    PdBary end,
                                                    int endelem,
													PiVector trianglerun,
													PgPolygonOnElementSet outpoly,
													PgElementSet unfolded,
													PgPolygon twoDpolygon,
													PiVector vertexlist,
													PiVector left,
													PiVector right,
													PdVector previous,
													PdVector next,
													PdVector t2d,
													PdBary tempbary,
													int indPol,
			                                        boolean keepSingularity,
			                                        PuBoolean isThroughSingularity,
			                                        PiVector singularityIndex
	) { 
  	
    if(geom == null){
      PsDebug.warning("Missing geometry.");
      return null;
    }
    if(geom.getDimOfElements() != 3){
      PsDebug.warning("No valid geometry.");
      return null;
    }
    if(start == null || end == null){
    	PsDebug.warning("missing PdBary argument.");
    	return null;
    }
    int noe= geom.getNumElements();
    int nov= geom.getNumVertices();
    if( endelem>=noe || startelem>=noe || startelem<0 || endelem<0){
			PsDebug.warning("No valid start and/or end element,start="+startelem+",end="+endelem+".");
			return null;
		}
    // A given strip is reused only if it starts at startelem and ends at endelem.
    if(trianglerun == null || trianglerun.getSize()==0 || (trianglerun.m_data[0] != startelem) || (trianglerun.m_data[trianglerun.getSize()-1] != endelem)){
      // no valid strip given, find connecting strip
      int[] strip=PwGeodesic.getConnectingStrip(geom,startelem,endelem);
	  if(strip== null || strip.length == 0){
	    PsDebug.error("Could not find a way at all.");
	    return null;
	  }
	  trianglerun= new PiVector(strip);
    }
    // allocate needed memory
  	if(unfolded== null){
  		unfolded= new PgElementSet(3);
  	} 
	if(outpoly == null) outpoly= new PgPolygonOnElementSet(geom);
  	PiVector[] elem= geom.getElements();
    int runlength=trianglerun.getSize();
    // Inside one triangle the straight segment is the geodesic.
    if(runlength == 1){
      outpoly.setNumVertices(2);
      outpoly.setVertexBary(0,startelem,start);
      outpoly.setVertexBary(1,endelem,end);
      return outpoly;
    }
    PiVector outIndex = new PiVector();
    boolean bEndit=false;
    // Bounds the number of rerouting passes. For nov=100 the error is logged on pass 501 and the
    // loop stops on pass 502.
    int  count=0, MAXCOUNT=5*nov;
    if(left == null) left=new PiVector();
    if(right == null) right=new PiVector();
    // Caller-supplied buffers are resized because they may have another size.
    if(previous ==null) previous= new PdVector(2);
    previous.setSize(2);
	if(next == null) next= new PdVector(2);
	next.setSize(2);
	if(t2d == null) t2d= new PdVector(2);
	t2d.setSize(2);
	if(tempbary==null) tempbary = new PdBary(3);
	tempbary.setSize(3);
	PdVector vertex[];
	int unoe=-1;
    PdVector[] uvert= null;
    PiVector[] uelem=null;
	PgVertexStar     star             = new PgVertexStar();	
	PiVector 		itemp=new PiVector();
	PgElementSet unModified= new PgElementSet(3);

	int startVert = start.isOnVertex(1e-8); //are we on a PgVertex?
	int endVert = end.isOnVertex(1e-8);   //are we on a PgVertex?
	if (startVert !=-1)
		startVert = geom.getElement(startelem).m_data[startVert];//get the GLOBAL VERTEX index
	if (endVert != -1)
		endVert = geom.getElement(startelem).m_data[endVert];//get the GLOBAL VERTEX index
    while(!bEndit){
	  // Recomputed every pass because rerouting changes trianglerun.
	  endelem =findLastElementInStrip(end,endelem,trianglerun,elem);
	  startelem =findFirstElementInStrip(start,startelem,trianglerun,elem);
      // A strip of one triangle needs no unfolding; the geodesic is the straight segment.
      if (trianglerun.getSize()==1){
          outpoly.setNumVertices(2);
          outpoly.setVertexBary(0,startelem,start);
          outpoly.setVertexBary(1,endelem,end);
          return outpoly;          
      }
      count++;
	  if(count > MAXCOUNT) PsDebug.error("Caught in loop.");
	  if(count > MAXCOUNT+1) break;
      // create unfolded chain with left & right vectors
      trianglerun= makeUnfoldedStripInDisco(geom,tempPhi,trianglerun,unfolded,left,right);
      // Copy taken before start and end overwrite unfolded vertices; the output coordinates below
      // are computed from this copy.
      unModified = new PgElementSet(3);
      unModified.copy(unfolded);
      if(trianglerun == null) return null;
      // get start, end and find shortest path between them
      uvert= unfolded.getVertices();
      unoe=unfolded.getNumElements();
      uelem = unfolded.getElements();
      // Writes the start point into the first left vertex of the unfolded strip and the end point
      // into the last, so the shortest path runs between them; unModified keeps the strip as it
      // was before this.
      start.getVertex(uvert[left.m_data[0]],
                      uvert[uelem[0].m_data[0]],
                      uvert[uelem[0].m_data[1]],
                      uvert[uelem[0].m_data[2]]);
      end.getVertex(uvert[left.m_data[left.getSize()-1]],
                    uvert[uelem[unoe-1].m_data[0]],
                    uvert[uelem[unoe-1].m_data[1]],
                    uvert[uelem[unoe-1].m_data[2]]);

      vertexlist= PwGeodesic.getShortestInUnfoldedTriangleRun(unfolded,left,right,vertexlist);
      // Counts the interior corners, each tested with its two neighbours.
      int numvert=vertexlist.getSize()-2;
      bEndit=true;
      
      
      //now check for singularities that are closer than our path, and modify initial path if we're close enough
      //1st: get last corner not in one of our edges, and map this to non-local coordinates
      int vertA; //vertex before distortion
      int vertB; //distorted vertex
      int vertC; //vertex after distortion
      int firstelem;
      int locvertind;
      int firstelemind; //index wrt unfolded trianglerun
      int index;
      int lastelem;
      int lastelemind; //index wrt unfolded trianglerun
      int act=1;
      boolean leftside;
      // Each vertexlist entry is an index into left if >= 0, or minus an index into right. The
      // loop tests each interior corner vertB against its neighbours vertA and vertC.
      for(int i=0;i<numvert && bEndit;i++){
          if(vertexlist.m_data[i] >= 0)
              vertA = left.m_data[vertexlist.m_data[i]];
          else
              vertA = right.m_data[-vertexlist.m_data[i]];
    	  index = vertexlist.m_data[act];
          if(index >= 0){
              leftside=true;
          }
          else{
              leftside=false;
              index=-index;
          }
          //find distorted vertex inside the unfolded piecewise-linear path
          if(leftside)
              vertB = left.m_data[index];
          else
              vertB = right.m_data[index];
          //get last corner not in one of our edges, and map this to non-local coordinates
          if(vertexlist.m_data[i+2] >= 0)
              vertC = left.m_data[vertexlist.m_data[i+2]];
          else
              vertC = right.m_data[-vertexlist.m_data[i+2]];
          //find corresponding element for edge
          firstelemind = index;
          // Triangle k lies between diagonals k and k+1, so triangle index-1 already contains
          // vertB.
          firstelemind--; //correct triangle
          firstelem = trianglerun.m_data[firstelemind];
          locvertind = -1;          
          for (int k = 0; k < 3; k++){
        	  // Relies on unfolded triangle k keeping the corner order of trianglerun element k,
        	  // since locvertind is reused on elem[firstelem].
        	  if (uelem[firstelemind].m_data[k] == vertB){
        		  locvertind = k; //location of vertB WRT firstelem
        		  break;
        	  }
          }
          star.makeVertexStar(geom, elem[firstelem].m_data[locvertind], firstelem); //vertex star considering vertB
          boolean isClosed = star.isClosed(); //vertex inside?
          
          //singularities may lie not on the shortest path, so
          //we increase the smoothness of our path inside the homotopy class...
          if (singularityIndex != null && singularityIndex.getIndexOf(elem[firstelem].m_data[locvertind]) != -1 && keepSingularity) {
        	  //here the path runs through a singularity
        	  isClosed = false;
              if (isThroughSingularity != null) 
            	  isThroughSingularity.setState(true);
          }
          //CAREFUL WITH ERROR CONDITIONS: if we prohibit visiting a vertex twice, we can not invoke error state, since numerical cornercases could happen
          if(isClosed){ // we run around a closed vertex, check if our path really is > 2PI!
        	  //get vvv from vertex star
        	  PdVector[][] eltTex = geom.getElementTextures(); //TODO: MAKE ALL ASSUMING    NORMAL SURFACE MESH FOR NOW!!!!!!!
	          PiVector corner_p	   = star.getElement();
	          PiVector locIndexInStar =  star.getVertexLocInd();
	          previous.sub(uvert[vertA],uvert[vertB]);
	          next.sub(uvert[vertC],uvert[vertB]);
	          // PdVector.angle gives degrees; converted to radians to compare with vertexangle.
	          double angle= PdVector.angle(previous, next)/180.*Math.PI;
	          double eps=1.e-8;
	          if(leftside){
	              // A negative cross product means the path bends the other way around vertB, so
	              // the angle on this side is the reflex one.
	              if((previous.m_data[0]*next.m_data[1]-previous.m_data[1]*next.m_data[0]) < -eps) angle=2*Math.PI-angle;
	          }
	          else{
	              if((next.m_data[0]*previous.m_data[1]-next.m_data[1]*previous.m_data[0]) < -eps) angle=2*Math.PI-angle;
	          }
	          //sum over texture triangles the angle to obtain the vertex angle
	          double vertexangle=0;
	          // The total angle at vertB is the sum of its corner angles in the texture triangles
	          // of the star; a corner with flipped texture orientation counts negative.
	          for (int j = 0; j<locIndexInStar.getSize(); j++){
	      	    PdVector dir1 = PdVector.subNew(eltTex[corner_p.m_data[j]][(locIndexInStar.m_data[j]+1)%3], eltTex[corner_p.m_data[j]][locIndexInStar.m_data[j]]);
	      	    PdVector dir2 = PdVector.subNew(eltTex[corner_p.m_data[j]][(locIndexInStar.m_data[j]+2)%3], eltTex[corner_p.m_data[j]][locIndexInStar.m_data[j]]);
	      	    if (dir1.m_data[0] * dir2.m_data[1] - dir1.m_data[1] * dir2.m_data[0] < -eps)
	      		  vertexangle -= PdVector.angle(dir1, dir2);
	      	    else
	      		  vertexangle += PdVector.angle(dir1, dir2);
	          }
	          vertexangle *= Math.PI/180.;//transform to rad
	          lastelemind = firstelemind;
	          if(leftside){
	        	  // Extends over the fan of strip triangles that all share vertB on this side.
	        	  while (lastelemind < unoe && left.m_data[lastelemind+1] == left.m_data[firstelemind + 1])
	              lastelemind ++;
	          }
	          else{
	        	  while (lastelemind < unoe && right.m_data[lastelemind+1] == right.m_data[firstelemind + 1])
	              lastelemind ++;
	          }
	          lastelem = trianglerun.m_data[lastelemind];
	          int size = star.getSize(); //Vertex Star for non-texture mesh!!!!
	          //if we are in an closed ring in the first unfolded chain, get out, else take the complement of the edges inside the ring.....
	          double defekt;
	          // Reroute if the angle left on the far side is below PI, so a shorter path exists
	          // around it, or if the fan holds more triangles than the star, so the strip wraps
	          // around vertB. bEndit=false repeats the unfolding with the new strip.
	          if ((defekt = (vertexangle-angle)) < Math.PI-eps || lastelemind - firstelemind + 1 > size+eps){//In this case the path is too small to fit around the vertex, so take the other half
	        	  bEndit=false;
                  int otherlen=0;
                  int[]tmp=null;
                  int newsize;
	        	  // The fan fits inside the star, so it is replaced by the star triangles on the
	        	  // other side of vertB.
	        	  if (lastelemind - firstelemind + 1 <= size){//Überprüfe die äußere Strecke
	        		  PiVector starelem = star.getElement();
	        		  tmp=new int[size];
	        		  int ind = 0;
	        		  do{
	        			  // Walks the star cyclically, backwards for a left-side vertex and
	        			  // forwards for a right-side one, until lastelem is reached.
	        			  if (leftside) ind--; else ind++;
			        	  if(ind < 0){
			        		  ind = ind + size;
			        	  }
		        		  else if(ind >= size){
		        			  ind = ind - size;
		        		  }
		        		  tmp[otherlen] = starelem.m_data[ind];
		        		  otherlen ++;
	        		  }while(starelem.m_data[ind] != lastelem);
	        		  // Drops lastelem from tmp; it is copied from trianglerun at lastelemind.
	        		  otherlen--;
        			  newsize = unoe - (size - otherlen) + otherlen + 2;
	          	  }else{
	          		  // The strip wrapped around vertB; one full turn of size triangles is cut
	          		  // out.
	          		  newsize = unoe - size;
		          }
	        	  itemp.setSize(newsize);
	        	  // The prefix up to and including firstelem is kept unchanged.
	        	  System.arraycopy(trianglerun.m_data, 0, itemp.m_data, 0, firstelemind + 1);
	        	  if (lastelemind - firstelemind + 1 <= size){
		        	  System.arraycopy(tmp, 0, itemp.m_data, firstelemind+1, otherlen);
		        	  System.arraycopy(trianglerun.m_data, lastelemind, itemp.m_data, firstelemind + otherlen +1, unoe - lastelemind);
	        	  }else{
	        		  //here we copy the observed size between firstelemind+size+1 and lastelemind
	        		  System.arraycopy(trianglerun.m_data, firstelemind+size + 1, itemp.m_data, firstelemind + 1, unoe - firstelemind - 1 - size);
	        	  }
	        	  trianglerun.setSize(newsize);
	        	  trianglerun.copy(itemp);
	          }
          }
          act++;
      }
    }
    
    outpoly.setGeometry(geom);
    // A strip of unoe triangles has unoe-1 inner diagonals, so the path has at most unoe+1
    // vertices counting both ends.
    PgPolygon check = new PgPolygon(2);//starts with 2D for sizing, but will be modified later...
    check.setNumVertices(unoe+1);
    vertex = new PdVector[unoe+1];
    PdVector.realloc(vertex,unoe+1,2);
    // add first vertex
    PdVector[] pos= unModified.getElementVertices(0);
    start.getVertex(vertex[0], pos[0], pos[1], pos[2]);
    check.setVertex(0, vertex[0]);
    outIndex.setSize(unoe+1);
    outIndex.m_data[0]= startelem;
    outpoly.setNumVertices(unoe+1);
    outpoly.setVertexBary(0,startelem,start);
    int numv=1;
    int diag=1;
    int size=vertexlist.getSize();
    int prevVertIndex= left.m_data[0];
    int thisVertIndex= -1;
	for(int i=1; i<size; i++) {
		int index=vertexlist.m_data[i];
		boolean leftside;
    	if(index<0){
			index=-index;
			leftside=false;
		}
		else leftside=true;
		if(leftside) thisVertIndex =left.m_data[index];
		else thisVertIndex =right.m_data[index];
        next.sub(uvert[thisVertIndex],uvert[prevVertIndex]);
        next.normalize();
        while(true){
          // Once diag reaches index, the path corner at a strip vertex is reached.
          if(diag>=index) { // right maximum
            if(leftside){
              //cruise to the end of the strip
              while(index<unoe && left.m_data[index]==left.m_data[index+1]) {
                index++;
            } }
			else{
					while(index < unoe && right.m_data[index] == right.m_data[index+1])
						index++;
			}
            // Keeps index inside the strip triangles.
            if(index >= unoe) index= unoe-1;
            diag=index+1;
            int locindex = -1;
            for (int k = 0; k < 3; k++){
            	if (uelem[index].m_data[k] == thisVertIndex){
            		locindex = k; //location of thisVertIndex WRT index
            		break;
            	}
			  }
            tempbary.copy(PdBary.TRIANGLE_VERTEX[locindex]);
            pos=unModified.getElementVertices(index);
            tempbary.getVertex(vertex[numv], pos[0], pos[1], pos[2]);
            check.setVertex(numv, vertex[numv]);
            outpoly.setVertexBary(numv,trianglerun.m_data[index],tempbary);
            outIndex.m_data[numv]= trianglerun.m_data[index];
            numv++;
            prevVertIndex= thisVertIndex;
            break; // step in vert. is a maximum
          }
          // intersect right and left diags
          previous.sub(uvert[left.m_data[diag]],uvert[right.m_data[diag]]);
          double diagLen=previous.length();
          // A zero-length diagonal cannot be normalized.
          if(diagLen<1.e-10){
            PsDebug.error("Geometry degenerated");
            return null;
          }
          previous.multScalar(1./diagLen);
          double s= PuVectorGeom.intersectionOfLineAndLine(t2d, uvert[right.m_data[diag]],previous, uvert[prevVertIndex],next);
          // Turns the distance along the unit diagonal into a fraction. A hit 1.5 along a diagonal
          // of length 3 gives s=0.5.
          s /= diagLen;
          int locindex = -1;
          int diagvert;//diagvert is the vertex of the next diagonal that differs from this one
          if(left.m_data[diag] != left.m_data[diag + 1]) {
          	diagvert = left.m_data[diag+1];
          }
          else diagvert = right.m_data[diag + 1];
          for (int k = 0; k < 3; k++){
          	if (uelem[diag].m_data[k] == diagvert){
          		locindex = k; //location of diagvert WRT diag
          		break;
          	}
		  }
          // The crossing lies on the edge opposite diagvert, so that coordinate is 0 and s, 1-s
          // weigh the other two corners.
          tempbary.m_data[locindex] = 0.;
          tempbary.m_data[(locindex + 1) % 3] = s;
          tempbary.m_data[(locindex + 2) % 3] = 1-s;
          pos= unModified.getElementVertices(diag);
          tempbary.getVertex(vertex[numv], pos[0], pos[1], pos[2]);
          check.setVertex(numv, vertex[numv]);
          outpoly.setVertexBary(numv,trianglerun.m_data[diag],tempbary);
          outIndex.m_data[numv]= trianglerun.m_data[diag];
          numv++;
          diag++;
        }
    }
    // add last vertex
    pos=unfolded.getElementVertices(unfolded.getNumElements()-1);
    tempbary.getVertex(vertex[numv-1], pos[0], pos[1], pos[2]);
    check.setVertex(numv-1, vertex[numv-1]);
    // The end point is stored from its given barycentric coordinates in endelem.
    outpoly.setVertexBary(numv-1,endelem,end);
    outIndex.m_data[numv-1]= endelem;
    // outIndex was sized for the upper bound; trimmed to the vertices actually written.
    outIndex.setSize(numv);
    outpoly.setNumVertices(numv);
     check.setNumVertices(numv);
    if(twoDpolygon != null) twoDpolygon.copy(check);

    return outpoly;
  }
	
	/**
	 * Shortest path from start to end inside a triangle run, found in the unfolding made by
	 * makeUnfoldedStripInDisco. Returns outpoly, or null on bad input or a degenerate run. If
	 * _2dPolygon is given, it receives the path in texture coordinates.
	 */
	public static PgPolygonOnElementSet getShortestInStrip(PgParamGeom geom, PuTransitionFunction[][] tranistion,PdBary start, int startelem, PdBary end ,int endelem, PiVector triangleRun, PgPolygonOnElementSet outpoly, PgPolygon _2dPolygon){
				
		if (geom == null){
			PsDebug.warning("Missing geometry.");
			return null;
		}

		if(geom.getDimOfElements()!=3){
			PsDebug.warning("No valid geometry.");
			return null;
		}
		
		if(start == null || end == null){
			PsDebug.warning("missing PdBary argument.");
			return null;
		}
		
		int noe = geom.getNumElements();
		
		if( endelem >= noe || startelem >= noe ||
			startelem <0 || endelem<0){
			PsDebug.warning("No valid start and/or end element," +
							"start="+startelem+",end="+endelem+".");
			return null;
		}
				
		// A given run is reused only if it begins at startelem and ends at endelem; otherwise a
		// connecting strip is computed.
		if(triangleRun == null || triangleRun.getSize() == 0 || 
		   triangleRun.m_data[0] != startelem || triangleRun.m_data[triangleRun.getSize()-1] != endelem){
		
			// construct strip:
			int[] strip = PwGeodesic.getConnectingStrip(geom, startelem, endelem);
			
			if(strip == null || strip.length == 0 ){
				PsDebug.error("Could not find a way at all.");
				return null;
			}
			triangleRun = new PiVector(strip);
		}

		PgElementSet unfolded = new PgElementSet(3);

		if(outpoly == null){
			outpoly = new PgPolygonOnElementSet(geom);
		}
		
		PiVector[] elem = geom.getElements();
		int runlength = triangleRun.getSize();
		PdVector[][] tex  = geom.getElementTextures();
	
		// Both points lie in one element, so the path is a straight segment whose 2D endpoints
		// come from that element's textures.
		if(runlength == 1){
			outpoly.setNumVertices(2);
			outpoly.setVertexBary(0,startelem,start);
			outpoly.setVertexBary(1,endelem,end);
			if(_2dPolygon != null){
				_2dPolygon.setNumVertices(2);
				PdVector[] vert = _2dPolygon.getVertices();
				start.getVertex(vert[0],tex[triangleRun.m_data[0]][0],tex[triangleRun.m_data[0]][1],tex[triangleRun.m_data[0]][2]);
				end.getVertex(vert[1],tex[triangleRun.m_data[0]][0],tex[triangleRun.m_data[0]][1],tex[triangleRun.m_data[0]][2]);
			}			
			return outpoly;
		}
	
		PiVector _index = new PiVector();
		PiVector left  = new PiVector();
		PiVector right = new PiVector();
		PdVector previous = new PdVector(2); previous.setSize(2);
		PdVector next = new PdVector(2); next.setSize(2);
		PdVector t2d = new PdVector(2); t2d.setSize(2);
		PdBary tempbary = new PdBary(3);tempbary.setSize(3);
		
		// cache of current unfolding step
		int  unoe = -1;
		
		PdVector[] uvert = null;
		PiVector[] uelem = null;
		
		PiVector vertexlist = null;
		
		PgElementSet unModified = new PgElementSet(3);
		
		// Vertex indices are local (0..2) and are mapped to global vertex indices below.
		int startVert = start.isOnVertex(1e-8);
		int endVert = end.isOnVertex(1e-8);
	
		if(startVert != -1){
			startVert = geom.getElement(startelem).m_data[startVert];
		}
		if(endVert != -1){
			endVert = geom.getElement(startelem).m_data[endVert];
		}
	
	
		// Trimming can shorten the run at both ends and can rewrite start and end as corner
		// barycentrics.
		endelem = findLastElementInStrip(end,endelem,triangleRun,elem);
		startelem = findFirstElementInStrip(start,startelem,triangleRun,elem);
			
		// Trimming may leave a single element, which again gives a straight segment.
		if(triangleRun.getSize() == 1){
			outpoly.setNumVertices(2);
			outpoly.setVertexBary(0,startelem,start);
			outpoly.setVertexBary(1,endelem,end);
			return outpoly;
		}
		
		// unfold the triangle run
		triangleRun = makeUnfoldedStripInDisco(geom,tranistion,triangleRun,unfolded,left,right);
		unModified = new PgElementSet(3);
		unModified.copy(unfolded);
		if(triangleRun == null)
			return null;
		
		// get the unfolding 
		uvert = unfolded.getVertices();
		unoe = unfolded.getNumElements();
		uelem = unfolded.getElements();
	
		// get the startpoint:
		start.getVertex(uvert[left.m_data[0]],uvert[uelem[0].m_data[0]],uvert[uelem[0].m_data[1]],uvert[uelem[0].m_data[2]]);

		// get the endpoint:
		end.getVertex(uvert[left.m_data[left.getSize()-1]],
					  uvert[uelem[unoe-1].m_data[0]],
					  uvert[uelem[unoe-1].m_data[1]],
					  uvert[uelem[unoe-1].m_data[2]]);
	
		// compute the shortest geodesic in the triangle run
		vertexlist = PwGeodesic.getShortestInUnfoldedTriangleRun(unfolded,left,right,vertexlist);
		
		// gather all vertices:
		outpoly.setGeometry(geom);
		
		PgPolygon check = new PgPolygon(3);
		check.setNumVertices(unoe+1);
		
		// Upper bound on the point count: start, one point per inner diagonal (unoe-1 of them) and
		// the end. With 4 unfolded triangles this gives 5 slots.
		PdVector[] vertex = new PdVector[unoe+1];
		PdVector.realloc(vertex,unoe+1,2);
		PdVector[] pos = unModified.getElementVertices(0);
		start.getVertex(vertex[0],pos[0],pos[1],pos[2]);
		check.setVertex(0,vertex[0]);
		
		_index.setSize(unoe+1);
		_index.m_data[0] = startelem;
		
		outpoly.setNumVertices(unoe+1);
		outpoly.setVertexBary(0,startelem,start);
		int numv = 1;
		
		// Diagonal 0 is the start apex, so crossings begin at diagonal 1.
		int diag = 1;
		int size = vertexlist.getSize();
		
		double diagLen,s;
		int index;
		boolean leftside;
		int locindex;
		int prevVertIndex = left.m_data[0];
		int thisVertIndex = -1;
		int diagvert = -1;
		for (int i = 1; i < size ; ++i) {
		
			index = vertexlist.m_data[i];
			
			// negative entries denote vertices on the right side
			if(index <0){
				index = -index;
				leftside = false;
			}else{
				leftside = true;
			}
			
			if(leftside){
				thisVertIndex = left.m_data[index];
			}else{
				thisVertIndex = right.m_data[index];
			}
			
			next.sub(uvert[thisVertIndex],uvert[prevVertIndex]);
			next.normalize();
			// create all points on diagonals between:
			while(diag<index){
				
				// intersect 
				previous.sub(uvert[left.m_data[diag]],uvert[right.m_data[diag]]);
			
				diagLen = previous.length();
				if(diagLen < 1.e-10){
					PsDebug.error("Geometry degenerated");
					return null;
				}
				previous.multScalar(1./diagLen);
				s = PuVectorGeom.intersectionOfLineAndLine(t2d,
													   uvert[right.m_data[diag]],previous,
													   uvert[prevVertIndex],next); // interval parameters (p+sa)
				// The direction was normalized, so dividing by the length turns s into a fraction
				// of the diagonal. A hit 0.5 along a diagonal of length 2 gives s = 0.25.
				s/=diagLen;
				
				locindex = -1;
				// The boundary vertex that changes between diagonals diag and diag+1 is the vertex
				// of uelem[diag] that is off diagonal diag. Its barycentric coordinate is 0.
				if(left.m_data[diag] != left.m_data[diag+1]){
					diagvert = left.m_data[diag+1];
				}else{
					diagvert = right.m_data[diag+1];
				}
				for(int i2 = 0; i2 < 3; ++i2){
					if(uelem[diag].m_data[i2] == diagvert){
						locindex = i2;
						break;
					}
				}
				
				// the bary
				tempbary.m_data[locindex]  = 0.;
				tempbary.m_data[(locindex+1)%3] = s;
				tempbary.m_data[(locindex+2)%3] = 1.-s;
				pos = unModified.getElementVertices(diag);
				
				// compute position 
				tempbary.getVertex(vertex[numv],pos[0],pos[1],pos[2]);
				
				// set to real geometrical space
				check.setVertex(numv,vertex[numv]);
				outpoly.setVertexBary(numv,triangleRun.m_data[diag],tempbary);
				
				_index.m_data[numv]= triangleRun.m_data[diag];

				++numv;
				
				++diag;
			}
			
			// we reached an index point
			if(leftside){
				// look for the last element with similar left index:
				while(index<unoe && left.m_data[index] == left.m_data[index+1]){
					++index;
				}
			}else{
				// look for the last element with similar right index:
				while(index<unoe && right.m_data[index] == right.m_data[index+1]){
					++index;
				}
			}
			// Clamped so uelem[index] stays within the unoe elements.
			if(index >= unoe)
				index = unoe-1;
				
			// correct for the last point on the diagonal: 
			diag = index+1;
	
			locindex = -1;
			for(int i2 = 0; i2 < 3; ++i2){
				if(uelem[index].m_data[i2] == thisVertIndex){
					locindex = i2;
					break;
				}
			}
			tempbary.copy(PdBary.TRIANGLE_VERTEX[locindex]);
			
			pos = unModified.getElementVertices(index);
			tempbary.getVertex(vertex[numv],pos[0],pos[1],pos[2]);
			
			// set to real geometrical space
			check.setVertex(numv,vertex[numv]);
			outpoly.setVertexBary(numv,triangleRun.m_data[index],tempbary);
			
			_index.m_data[numv]= triangleRun.m_data[index];

			++numv;
			
			// update prev. vertex index:
			prevVertIndex =thisVertIndex;
				
		}
		
		// The last point is replaced by the exact end, given in the end element.
		pos   = unfolded.getElementVertices(unfolded.getNumElements()-1);

		tempbary.getVertex(vertex[numv-1],pos[0],pos[1],pos[2]);
			// set to real geometrical space
		check.setVertex(numv-1,vertex[numv-1]);
		outpoly.setVertexBary(numv-1,endelem,end);
		
		_index.m_data[numv-1]= endelem;

		_index.setSize(numv);
		
		outpoly.setNumVertices(numv);
		check.setNumVertices(numv);
		
		if(_2dPolygon != null){
			_2dPolygon.copy(check);
		}
		
		return outpoly;
		
	}
	
	/** Unfolds a chain of triangles with integrating the transitiation. 
 		You have neighbor relation on a surface and apply the transition matrices along to
 		compute the positions of the unfolded triangles. The Geometry must be imbedded in 
 		some disco textures.*/
	public static PiVector makeUnfoldedStripInDisco(PgElementSet geom,PuTransitionFunction[][] g,
													PiVector run, PgElementSet unfolded,
													PiVector left, PiVector right){
		// the local disco:
		PdVector[][] disco = geom.getElementTextures();
		PiVector[] elem = geom.getElements();
		PiVector[] neighb = geom.getNeighbours();
		int noe = run.getSize();
		int nov = noe+2;
			
		if (left == null)
			left = new PiVector();
		if (right == null)
			right = new PiVector();
			
		left.setSize(noe+1);
		right.setSize(noe+1);
	
		int boundsize = 0;
	
		if(unfolded == null){
			unfolded = new PgElementSet(2);
		}
	    
	    unfolded.setDimOfVertices(2);
		PgElementSet u = new PgElementSet(3);
		u.setNumElements(noe);
		u.setNumVertices(3*noe);

		unfolded.setNumElements(noe);
		unfolded.setNumVertices(nov);
		unfolded.setDimOfElements(3);
		PdVector[] uvert = unfolded.getVertices();
		PiVector[] uelem = unfolded.getElements();
		
		// set the first element:
		int currentElem = run.m_data[0];
		for (int i = 0; i < 3; i++) {
		    unfolded.setVertex(i,disco[currentElem][i]);
		    u.setVertex(i,disco[currentElem][i]);
		}
		unfolded.setElement(0,0,1,2);
		u.setElement(0,0,1,2);
		
		unfolded.getElement(0).setName(currentElem+"");
	

		int index  = 1;
		int vindex = 3;
		int previousElem = -1;
		int localIndex = -1;
		int localOppIndex = -1;
		int previousAddedVertexInGeom = -1;
		PuTransitionFunction tmp = PuTransitionFunction.identity();
		for (int i = 1; i < noe; ++i) {
		    // retrieve element number
		    int prepreviousElem = previousElem;
		    previousElem = currentElem;
		    currentElem = run.m_data[i];
		
			// An element equal to the one two steps back means the run stepped back. Otherwise the
			// element is appended at position index.
			if(currentElem != prepreviousElem){
				
			    // we alter the triangle run here
			    run.m_data[index]=run. m_data[i];
	
					localIndex = -1;
					// we need to find where currentElem is in the neighborhood of previousElem
					int n = neighb[previousElem].getSize();
					for (int j = 0; j < n; ++j) { // check all circulating
					    if (neighb[previousElem].m_data[j] == currentElem) { // match found
							localIndex = j;
							localOppIndex  = geom.getOppVertexLocInd( previousElem, localIndex);
							}
					} // of j
			
					// check for correct neighbor
					if (localIndex < 0) {
					    // error found
					    PsDebug.error("triangle run not connected");
					    PsDebug.error("Element "+currentElem+" is not neighbor to "+previousElem);
					    return null;
					}
	
						// transform to coordinates of the first triangle:
						tmp.concatLeft(g[currentElem][localOppIndex]);
						uvert[vindex] = tmp.evalNew(disco[currentElem][localOppIndex]);
						// create triangle
						uelem[index].m_data[localOppIndex] = vindex;
						// The shared edge is taken from the previous triangle in reverse order,
						// which keeps the orientation of neighboring triangles consistent.
						uelem[index].m_data[ ( localOppIndex+1)%3] = uelem[index-1].m_data[ (localIndex+2)%3];
						uelem[index].m_data[ (localOppIndex+2)%3] = uelem[index-1].m_data[(localIndex+1)%3];
						
						unfolded.getElement(index).setName(currentElem+"");
						
						// prepare diagonal
						if(previousAddedVertexInGeom != -1){
							// check on which side the previously added vertex lies:
							if(previousAddedVertexInGeom == elem[currentElem].m_data[(localOppIndex+1)%3]){
								left. m_data[boundsize] = vindex-1;
								right.m_data[boundsize] = right.m_data[boundsize-1];
								++boundsize;
							}else{
								left. m_data[boundsize] = left.m_data[boundsize-1];
								right.m_data[boundsize] = vindex-1;
								++boundsize;
							}
						}else{
						    // The first step fills diagonal 0 (the apex, same vertex on both
						    // sides) and diagonal 1 (the first shared edge).
						    left. m_data[0] = uelem[index-1].m_data[localIndex];
						    right.m_data[0] = left.m_data[0];
						    left. m_data[1] = uelem[index-1].m_data[(localIndex+2)%3];
						    right.m_data[1] = uelem[index-1].m_data[(localIndex+1)%3];
						    boundsize = 2;
						}
								
						previousAddedVertexInGeom = elem[currentElem].m_data[localOppIndex];
						++index;
						++vindex;
					
			}else{
			    // the run steps back into the previous element: undo the last step
			    --index;
			    --vindex;
			    currentElem = prepreviousElem;
			    
			    // After undoing a step, the previous element and the last added vertex are
			    // recovered from the boundary entry that differs between the last two diagonals.
			    if(index-2 >=0){
			    	previousElem = run.m_data[index-2];
			    }else{
			    	previousElem = -1;
			    }
			    --boundsize;
			    
			    if(index >= 2){
					int tmpind;
					if(left.m_data[boundsize] == left.m_data[boundsize-1])
						tmpind =right.m_data[boundsize];
					else
						tmpind = left.m_data[boundsize];
					
						for(int l = 0; l < 3; ++l){
							if(uelem[index-1].m_data[l] == tmpind){
								tmpind= l;
								break;
							}
						}
					previousAddedVertexInGeom = elem[currentElem].m_data[tmpind];
				}else{
					previousAddedVertexInGeom = -1;
				}
			}
		}
		// add last vertex
		left.m_data[boundsize] = vindex-1;
		right.m_data[boundsize] = vindex-1;
		
		
		left.setSize(boundsize+1);
		right.setSize(boundsize+1);
		
		run.setSize(index);
		unfolded.setNumElements(index);
		unfolded.setNumVertices(vindex);
		
		u.setName("Unfolded unmodified");
	
		return run;
		
	}
	
	
	/** Tries to find the last element in the strip where start is lying relative
	to this triangle run.
	*/
	private static int findFirstElementInStrip(PdBary start,int startelem,PiVector trianglerun,PiVector[] elem){
		if(start == null || trianglerun == null){
			PsDebug.warning("missing argument.");
			return -1;
		}else{
			int len = trianglerun.getSize();
			if(len >1){
				int ind  = PwBary.liesOnVertex(start);
				if(ind != -1){
					int locind = ind;
					ind = elem[startelem].m_data[ind];	
					int prevlocind = -1;
					int index = 0;
					while(locind != -1 && index < len-1){
						++index;
						prevlocind = locind;
						locind = -1;
						for(int i2 = 0; i2 < 3; ++i2){
							if(elem[trianglerun.m_data[index]].m_data[i2] == ind){
								locind = i2;
								break;
							}
						}
					}
					if(locind == -1){
						--index;
						start.copy(PdBary.TRIANGLE_VERTEX[prevlocind]);
					}else{
						start.copy(PdBary.TRIANGLE_VERTEX[locind]);
					}
					
					startelem = trianglerun.m_data[index];
					for(int i = index;i<len;++i){
						trianglerun.m_data[i-index] = trianglerun.m_data[i];
					}
					trianglerun.setSize(len-index);
				}
			}
		}
		return startelem;	
	}
	
	/**
	 * Mirror of findFirstElementInStrip for the run end. Trailing elements holding the end vertex
	 * are cut off.
	 */
	private static int findLastElementInStrip(PdBary end,int endelem,PiVector trianglerun,PiVector[] elem){
		int len = 0;
		len = trianglerun.getSize();
		if(len>1){
			int ind  = PwBary.liesOnVertex(end);
			if(ind != -1){
				int locind = ind;
				ind = elem[endelem].m_data[ind];
				
				int prevlocind = -1;
				
				while(locind != -1 && len>1){
					--len;
					prevlocind = locind;
					locind = -1;
					for(int i2 = 0; i2 < 3; ++i2){
						if(elem[trianglerun.m_data[len-1]].m_data[i2] == ind){
							locind = i2;
							break;
						}
					}
				}
				if(locind == -1){
					++len;
					end.copy(PdBary.TRIANGLE_VERTEX[prevlocind]);
				}else{
					
					end.copy(PdBary.TRIANGLE_VERTEX[locind]);
				}
				endelem = trianglerun.m_data[len-1];
				trianglerun.setSize(len);
			}
		}
		return endelem;
	}
	

	
	/**
	 * For each polygon end point, builds the list of polygons meeting at that vertex, sorted with
	 * isRight and rotated so the polygon itself comes first. m_neighbor[p][0] belongs to the first
	 * end point and m_neighbor[p][1] to the last.
	 */
	public void makeNeighbor(){
		
		// adjacency structure: from vertex to polygon and local index:
		PiVector[] adjToVert;
		PiVector[] adjType;
	
		// temporary
		int currPol;
		int first;
		int it;
	
		int i;
		
		// get dynamic size:
		int nop = m_baseComplex.getNumPolygons();
		int nov = m_baseComplex.getNumVertices();
	
		// the polygon
		PiVector[] polygon = m_baseComplex.getPolygons();
		
		// allocate memory:
		if(m_neighbor == null || m_neighbor.length != nop)
			m_neighbor = new PiVector[nop][2];
		
		// make strip:
		m_strip = makeStrip(m_baseComplex);
	
		adjToVert = new PiVector[nov];
		adjType   =new PiVector[nov];
		PiVector.realloc(adjToVert,nov,0);
		PiVector.realloc(adjType,nov,0);
	
		// build adjacency structure:
		for (i = 0; i < nop; ++i){
			// Only the end points of the polygons are registered. adjType records whether it is
			// the first entry (0) or the last entry (size-1).
			adjToVert[polygon[i].m_data[0]].addEntry(i);
			adjType  [polygon[i].m_data[0]].addEntry(0);
			
			adjToVert[polygon[i].getLastEntry()].addEntry(i);
			adjType  [polygon[i].getLastEntry()].addEntry(polygon[i].getSize()-1);
		}
		// Check if I know already the geometry of a vertex
		boolean[] check = new boolean[nov]; 
	
		// Build Neighborhood structure:
		for (i = 0; i < nop; ++i){
			for(int endPoint : new int[]{0,polygon[i].getSize()-1}) {  // both end points of the polygon:
				currPol = polygon[i].m_data[endPoint];
				
				// Each vertex is processed once. Its sorted list is handed out to every polygon
				// that meets there.
				if(!check[currPol]){
					// get info about the neighborhood
					PiVector adjToStart = adjToVert[currPol];
					final int size = adjToStart.getSize();
					
					// use a Bubble sort: low amount of data;	 
					for (int end = size - 1; end > 0; --end) {
						for (first = 0; first < end; ++first) {
							int curr = adjToStart.m_data[first];
							int next = adjToStart.m_data[first + 1];
							if(!isRight(m_baseComplex,m_strip,curr,next,adjType[currPol].m_data[first],adjType[currPol].m_data[first+1])){
								int d = next;
								adjToStart.m_data[first + 1] = curr;
								adjToStart.m_data[first] = next;
								
								d = adjType[currPol].m_data[first+1];
								adjType[currPol].m_data[first+1]=adjType[currPol].m_data[first];
								adjType[currPol].m_data[first]=d;
							} // of if
						} // of first
					}//of end
						

					// sorted, get polygon i to the first position
					int shift = adjToStart.getIndexOf(i);
					adjToStart.shift(-shift);
					adjType[currPol].shift(-shift);
					
					m_neighbor[i][endPoint == 0 ? 0 : 1] = PiVector.copyNew(adjToStart);
					
					check[currPol] = true;
					// from the first polygon shift it out and write it to the other polygons neigh
					for (it = 1; it < size; ++it) {
						// After each shift the list starts with indPol, so every polygon receives
						// the same cyclic order beginning with itself.
						int indPol = adjToStart.m_data[1];
						adjToStart.shift(-1);    // write current to beginning  
						adjType[currPol].shift(-1);
							
						m_neighbor[indPol][adjType[currPol].m_data[0] == 0 ? 0 : 1] = PiVector.copyNew(adjToStart);
						
						check[polygon[indPol].m_data[adjType[currPol].m_data[0]]] = true;
					} // of it
				} // of check
			} // of endPoint
		} // of i 
	
	}

    // Methods.

    /** Decides whether polygon indPol_2 is to the right of polygon indPol_1, both meeting at
     * their vertices s1 resp. s2.
     * @return true if the answer is affirmative. Otherwise false, also if the polygons do not
     * share the vertex.
     **/
    public boolean isRight(PgPolygonSetOnElementSet sc, PiVector[] strip, int indPol_1, int indPol_2, int s1, int s2){
        final PiVector[] polygon = sc.getPolygons();
        // Check the common vertex:
        if(polygon[indPol_1].m_data[s1] != polygon[indPol_2].m_data[s2]){
            PsDebug.error("Polygons do not share the same vertex");
            return false;
        }
        PiVector strip_1 = strip[indPol_1];
        PiVector strip_2 = strip[indPol_2];
        // Strip index of the shared vertex: the last strip entry when s1 is past the first polygon
        // vertex, otherwise s1 itself, so s1 is expected to be 0 or the polygon's last vertex.
        int s1_size = (s1>0)? (strip_1.getSize() - 1): s1;
        int s2_size = (s2>0)? (strip_2.getSize() - 1): s2;
        if(strip_1.m_data[s1_size] != strip_2.m_data[s2_size]){
            // To check, which strip is more right, we check the current orientations.
            PdBary vert = sc.getVertexBary(polygon[indPol_1].m_data[s1]);
            int locInd = vert.isOnVertex(1e-08);
            int indVert = m_geom.getElement(vert.m_elementInd).m_data[locInd];
            PgVertexStar v = new PgVertexStar();
            v.makeVertexStar(m_geom, indVert, -1);
            PiVector element = v.getElement();
            int indElt_1 = element.getIndexOf(strip_1.m_data[s1_size]);
            int indElt_2 = element.getIndexOf(strip_2.m_data[s2_size]);
            if(indElt_1 == -1 || indElt_2 == -1){
                PsDebug.error("Index of the strip element is not in the element star of the node at isRight()");
                return false;
            }
            // Both star positions move forward by one cyclically before comparing, so the result
            // changes when one of them wraps: with a star of 6 elements, positions 5 and 0 become
            // 0 and 1 and give true.
            indElt_1 = (indElt_1+1) % element.getSize();
            indElt_2 = (indElt_2+1) % element.getSize();
            if(indElt_2 > indElt_1)
                return true;
            else
                return false;
        }
        // Same vertex and same element on first entry:
        final int numWalk = Math.min(strip_1.getSize(), strip_2.getSize());
        int walk_1 = 0;
        int walk_2 = 0;
        boolean success = false;
        // Walks both strips away from the shared vertex, backwards from the last entry or forwards
        // from the first, until they first lie in different elements; the shorter strip limits the
        // walk.
        for(int i=1; i < numWalk; i++){
            walk_1 = (s1_size>0)? -i:i;
            walk_2 = (s2_size>0)? -i:i;
            final int elt_1 = strip_1.m_data[s1_size + walk_1];
            final int elt_2 = strip_2.m_data[s2_size + walk_2];
            if(elt_1 != elt_2){
                success = true;
                break;
            }
        }
        // The strips match over the whole shorter length, so the decision falls back to the signed
        // angle between the first edges at the shared vertex.
        if(!success){
            // Both polygon run into the same element, now we decide with the connecting vectors (orientation).
            PdVector normal;
            PdVector dir_1, dir_2; // Direction of the polygons emanating from the vertex indicated by the strip index.
            // The polygon vertex next to the shared one: s1-1 when the shared vertex is the end,
            // vertex 1 when it is the start.
            int ind_1 = (s1>0)? (s1-1):1;
            int ind_2 = (s2>0)? (s2-1):1;
            normal = m_geom.getElementNormal(sc.getVertexElemInd(polygon[indPol_1].m_data[ind_1]));
            PdVector node = sc.getVertex(polygon[indPol_1].m_data[s1]);
            dir_1 = PdVector.copyNew(sc.getVertex(polygon[indPol_1].m_data[ind_1]));
            dir_2 = PdVector.copyNew(sc.getVertex(polygon[indPol_2].m_data[ind_2]));
            dir_1.sub(node);
            dir_2.sub(node);
            // A positive angle from dir_1 to dir_2, oriented by the normal of the element holding
            // the first edge vertex, counts as right.
            double angle = PdVector.angleWithOrientation(dir_1, dir_2, normal);
            if(angle > 0){
                return true;
            }
            else
                return false;
        }
        else{
            int elt_1 = strip_1.m_data[s1_size + walk_1];
            int elt_2 = strip_2.m_data[s2_size + walk_2];
            // One step back towards the shared vertex, which is the last element both strips still
            // had in common; the sign of walk_1 gives the direction.
            int prevElt = strip_1.m_data[s1_size + walk_1 - (int)Math.signum(walk_1)];
            PiVector neighbor = m_geom.getNeighbour(prevElt);
            // The two strip indices walk_1,walk_2 lie in different elements. Check the neighbor information.
            if(neighbor.contains(elt_1) && neighbor.contains(elt_2)){
                int indElt_1 = neighbor.getIndexOf(elt_1);
                int indElt_2 = neighbor.getIndexOf(elt_2);
                // The index of polygon 2 must be the next index after polygon 1:
                if( (indElt_1+1)%3 == indElt_2){
                    return true;
                }
                else
                    return false;
            }
            else{
                PsDebug.error("Check strip connection in isRight(), polygon indices "+indPol_1+" and "+indPol_2);
                return false;
            }
        }
    }

    public void viewBaseComplex(){

        createSparseComplexPolygons();
        baseComplexProperties();
        updateDisplay();

    }

    /** Start the thread.
	 */
    public void startLocalGeodesicStraighting() {
        // Does nothing while a straightening thread is running or not marked as stopped.
        if(!m_bStopped || m_bRunning) return;
        m_bRunning = true;
        m_thread = new Thread(this, "JavaView: Smooth local straightning");
        m_thread.setPriority(Thread.NORM_PRIORITY);
        m_thread.start();
        PsDebug.notify("Thread started");
    }

    /** Execute the thread.
     */
    public void run() {
        PgPolygonSetOnElementSet smooth = new PgPolygonSetOnElementSet(m_geom);
        smooth.setName("smooth");
        m_display.addGeometry(smooth);
        // The strips are computed once from the base complex before the loop.
        PiVector [] strip = makeStrip(m_baseComplex);
        for(int i=0; i < m_baseComplex.getNumPolygons(); i++){
            localGeodesicStraighting(m_baseComplex, strip[i], i);
            smooth.showVertices(false);
            smooth.update(smooth);
            updateDisplay();
        }
        m_bRunning = false;
    }


    public void straightenSelected(){

        // Check each polygon if it is selected:
        final int nop = m_baseComplex.getNumPolygons();
        final PiVector[] polygon = m_baseComplex.getPolygons();
        // The strips are built on first use and reused on later calls.
        if(m_strip == null){
            m_strip = makeStrip(m_baseComplex);
        }
        for(int i=0; i < nop; i++){
            // Tag 1 marks a selected polygon; the elements of its strip are then tagged 1 as well.
            if(polygon[i].hasTag(1)){
                m_baseComplex.setPolygonColor(i, Color.white);

                localGeodesicStraighting(m_baseComplex, m_strip[i], i);
                for(int j=0; j < m_strip[i].getSize(); j++){
                    m_geom.getElement(m_strip[i].m_data[j]).setTag(1);
                }
            }
        }
        m_baseComplex.update(m_baseComplex);
        m_geom.update(m_geom);
    }

    /** Should be called after the base complex has been viewed and after straightening
     * big base complex polygons. Then subdivide the base complex depending on the current
     * value of the maximum cut angle value.
     */
    public void subdivideBaseComplex(){

        double cutAngle = m_cutAngle.getValue();

        // The neighbour array stays cleared while polygons are split and is rebuilt by
        // makeNeighbor afterwards.
        m_neighbor = null;

        m_baseComplex.showPolygonColors(true);
        int nop = m_baseComplex.getNumPolygons();
        m_baseComplex.showVertices(false);
        m_baseComplex.showVertexColors(true);
        m_baseComplex.showVertexSizes(true);
        for(int i=0; i < m_baseComplex.getNumVertices(); i++){
            m_baseComplex.setVertexSize(i, 2.0);
        }

        boolean didSubdivide = false;
        nop = m_baseComplex.getNumPolygons();
        for(int i=0; i < nop; i++){

            int cutTimes = 0;
            do{
                double curv = integratePolygonCurvature(m_geom, m_baseComplex, i, -1);

                // For example, curvature 100 with cutAngle 30 gives ceil(3.33) = 4 pieces of about
                // 25 each.
                cutTimes = (int)Math.ceil(curv/cutAngle);
                // A polygon whose curvature exceeds cutAngle by less than 5 is not split; for
                // example, cutAngle 30 and curvature 34 give 0.
                if(curv < cutAngle+5)
                    cutTimes = 0;

                if(cutTimes > 1){
                    System.out.println("deg: "+curv);
                    // i becomes the index of the second half, so the do-while keeps cutting the
                    // remainder; a result of -1 ends the loop.
                    int secondHalfInd = subdividePolygon(m_geom, m_baseComplex, i, curv/cutTimes);
                    if(secondHalfInd < 0)
                        break;
                    i = secondHalfInd;
                    didSubdivide = true;
                }
            }while(cutTimes > 1 && i >= 0);

            // Only the first polygon that gets subdivided is handled per call.
            if(didSubdivide)
                break;
        }
        // Have to create a fresh array:
        makeNeighbor();

        m_baseComplex.update(m_baseComplex);
        m_display.update(m_baseComplex);
    }

    /** @return index of the polygon containing the second part of subdivided polygon. */
    private int subdividePolygon(PgParamGeom geom, PgPolygonSetOnElementSet baseComplex, int pInd, double cutAngle) {

        final double EPS_COORDS = 9.99999993922529e-09;

        // Get polygon vertices:
        PiVector baseP = baseComplex.getPolygon(pInd);

        // Cuts at the first vertex where the curvature integrated up to that vertex reaches
        // cutAngle.
        for(int i=0; i < baseP.getSize()-1; i++){
            // First compute the curvature at the (current) parameter vertex:
            double curv = integratePolygonCurvature(geom, baseComplex, pInd, i+1);

            if(curv >= cutAngle){
                // Obtain 3D coordinates of the two opposite vertices:
                PdVector v1 = PdVector.copyNew(baseComplex.getVertex(baseP.getEntry(i)));
                PdVector v2 = PdVector.copyNew(baseComplex.getVertex(baseP.getEntry(i+1)));
                // Barycentric coordinates (maybe not consistent with v1 and/or v2):
                PdBary b1 = baseComplex.getVertexBary(baseP.getEntry(i));
                PdBary b2 = baseComplex.getVertexBary(baseP.getEntry(i+1));
                // Barycentric coordinates with respect to element of b1, that fit to v1 and v2:
                PdBary baryV1 = new PdBary(3);
                PdBary baryV2 = new PdBary(3);
                int elemInd = b1.getElementInd();

                // Both vertices are expressed in b1's element, so one element's texture
                // coordinates serve for both.
                PdBary.getBary(baryV1, v1, m_geom.getElementVertices(b1.getElementInd()));
                PdBary.getBary(baryV2, v2, m_geom.getElementVertices(b1.getElementInd()));

                // Element of b1 does not fit for baryV1 and/or baryV2. Compute barycentrics with b2's element:
                if(b1.getElementInd() != b2.getElementInd() &&
                        (baryV1.isOutside(-1e-07) >=0 || baryV2.isOutside(-1e-07) >= 0) ){
                    PdBary.getBary(baryV1, v1, m_geom.getElementVertices(b2.getElementInd()));
                    PdBary.getBary(baryV2, v2, m_geom.getElementVertices(b2.getElementInd()));
                    elemInd = b2.getElementInd();
                }

                // Texture coordinates of both vertices within the element:
                PdVector[] texCoordsEl = m_geom.getElementTexture(elemInd);
                PdVector texCoordsV1 = new PdVector(2);
                PdVector texCoordsV2 = new PdVector(2);
                // Linear interpolation: each texture coordinate is the bary weighted sum of the
                // element's three corner texture coordinates.
                for(int j=0; j < 3; j++){
                    texCoordsV1.add(baryV1.getEntry(j), texCoordsEl[j]);
                    texCoordsV2.add(baryV2.getEntry(j), texCoordsEl[j]);
                }

                // --- Basic parameter line procedure starts ---

                // Index of coordinate which is constant in the parameter line parameterized by a
                // coordinate in [0,1]
                int constCoord = 0;

                // If the first texture coordinate agrees within EPS_COORDS, the line keeps
                // coordinate 0 fixed; the code still sets constCoord to 1 in that case.
                if(Math.abs(texCoordsV1.getEntry(0) - texCoordsV2.getEntry(0)) < EPS_COORDS){
                    constCoord = 1;
                }

                double niveau = texCoordsV1.getEntry(constCoord);

                // First element edge whose endpoints lie on the same side of the niveau:
                int vIndOpp_1 = -1;
                // Looks for an element edge that the level line does not cross. An endpoint
                // exactly on the level gives signum 0 and matches only another 0.
                for(int j=0; j < 3; j++){
                    final int j_next = (j+1)%3;
                    if(Math.signum(texCoordsEl[j].getEntry(constCoord) - niveau) ==
                            Math.signum(texCoordsEl[j_next].getEntry(constCoord) - niveau)){
                        vIndOpp_1 = j;
                        break;
                    }
                }
                if(vIndOpp_1 == -1){
                    PsDebug.warning("Error while trying to trace subdeviding parameter-line!");
                    return -1;
                }

                // Split the polygon prior to tracing the parameter-line in order to provide
                // information on the split polygon (interrupting polygons) while the parameter-line
                // is traced.
                int secondHalfInd = PwBaseComplexParam.splitPolygon(m_baseComplex, m_polygonsPerElement, m_neighbor, baryV1, pInd, i-1, baseP.getEntry(i));
                m_baseComplex.getPolygon(secondHalfInd).removeSuccessiveDuplicates();

                // Creating a new polygon object, in order trace the parameter line on one side.
                PgPolygonOnElementSet poly = new PgPolygonOnElementSet(m_geom);
                poly.setNumVertices(1);
                poly.setVertexBary(0, elemInd, m_baseComplex.getVertexBary(m_baseComplex.getPolygon(secondHalfInd).getEntry(0)));
                // Use data of split polygons in order to find a path through already existent polygons:
                int newExpectedInd = m_baseComplex.getNumPolygons();
                if(!traceParameterLine(m_geom, poly, elemInd, vIndOpp_1, constCoord, niveau, elemInd, newExpectedInd, m_polygonsPerElement)){
                    PsDebug.error("Error while tracing parameter line!");
                    return -1;
                }

                // Now add the new polygon to the base complex.
                int newPInd	= m_baseComplex.addPolygonBary(poly);

                if(newPInd != newExpectedInd)
                    PsDebug.error("Wrong polygon indexing in per element information!");

                // Set correct vertices of the new polygon (the vertex bary has a consistent element index).
                int splitVertexInd = m_baseComplex.getPolygon(secondHalfInd).getEntry(0);
                if(splitVertexInd == 22) {
                    int stop = 1;
                }
                if(m_baseComplex.getVertexBary(splitVertexInd).isOutside(-1e-07) >= 0 )
                    PsDebug.warning("Wrong barycentric coordinates for intersection vertex!");
                PiVector newPoly = m_baseComplex.getPolygon(newPInd);
                // Both ends of the traced polygon are set to the split vertex, so it starts and
                // ends on the existing vertex instead of on a copy.
                newPoly.setEntry(0, splitVertexInd);
                newPoly.setEntry(newPoly.getSize()-1, splitVertexInd);

                // The new parameter line is then cut against every polygon it crosses.
                cutPolygonsAlongPolygon(m_geom, m_baseComplex, m_neighbor, m_polygonsPerElement, newPInd, 0);
                return secondHalfInd;
            }
        }
        return -1;
    }

    /** Static procedure that decides for a given polygon entry in baseComplex if
     * an edge of this poly runs through an already existent polygon. If this is the case it
     * splits the polygons at the intersection.
     * Applies recursively to the new tangent polygons.
     */
    public static int cutPolygonsAlongPolygon(PgParamGeom geom, PgPolygonSetOnElementSet baseComplex, PiVector[][] neighbor, PdVector [] polygonsPerElement, int pInd, int rec) {

        // Get polygon vertices:
        PiVector p = baseComplex.getPolygon(pInd);

        // Each edge of pInd is handled inside one element that both of its endpoints lie in,
        // within tolerance.
        for(int i=0; i < p.getSize()-1; i++){
            // Obtain 3D coordinates of the two opposite vertices:
            PdVector v1 = baseComplex.getVertex(p.getEntry(i));
            PdBary v1Bary = PdBary.copyNew(baseComplex.getVertexBary(p.getEntry(i)));

            int curEl = v1Bary.getElementInd();
            // Use the same element of v1 for the barycentrics of v2:
            PdVector v2 = baseComplex.getVertex(p.getEntry(i+1));
            PdBary v2Bary = new PdBary(3);
            PdBary.getBary(v2Bary, v2, geom.getElementVertices(v1Bary.getElementInd()));
            v2Bary.setElementInd(curEl);
            // Element of v1 does not work at the other vertex, use the element of v2 instead.
            if(v2Bary.isOutside(-1e-07) >= 0){
                v2Bary = PdBary.copyNew(baseComplex.getVertexBary(p.getEntry(i+1)));
                PdBary.getBary(v1Bary, v1, geom.getElementVertices(v2Bary.getElementInd()));
                curEl = v2Bary.getElementInd();
                v1Bary.setElementInd(curEl);
                if(v1Bary.isOutside(-1e-07) >= 0){
                    PsDebug.warning("Polygon with index "+pInd+" has two successive vertices which are " +
                            "not " +
                            "epsilon close (or inside) of a common triangle. " +
                            "(local v.inds.: "+i+" and "+(i+1)+", size: "+p.getSize() +")");
                    continue;
                }
            }

            // Get information on contained data list:
            PdVector polysInCurEl = polygonsPerElement[curEl];
            // More than one triple means at least one other polygon passes through this element.
            if(polysInCurEl.getSize() > 3){

                int ownConstCoord = -1;
                // The constant coordinate of pInd in this element; the last matching triple wins,
                // and it stays -1 if pInd is absent.
                for(int j=0; j < polysInCurEl.getSize(); j+=3){
                    if(polysInCurEl.getEntry(j) == pInd){
                        ownConstCoord = (int)polysInCurEl.getEntry(j+1);
                    }
                }

                for(int j=0; j < polysInCurEl.getSize(); j+=3){
                    if(polysInCurEl.getEntry(j) == pInd)
                        continue;

                    int otherPInd = (int)polysInCurEl.getEntry(j);
                    int otherConstCoord = (int)polysInCurEl.getEntry(j+1);

                    // Polygons with the same constant coordinate run parallel and are never
                    // intersected.
                    if(otherConstCoord != ownConstCoord){
                        // Only polygons, which do not share parameter edges are considered for
                        // intersection creation.

                        PiVector otherP = baseComplex.getPolygon((int)polysInCurEl.getEntry(j));
                        for(int e=0; e < otherP.getSize()-1; e++){
                            PdBary oV1Bary = baseComplex.getVertexBary(otherP.getEntry(e));
                            PdVector oV1 = baseComplex.getVertex(otherP.getEntry(e));
                            PdBary oV2Bary = baseComplex.getVertexBary(otherP.getEntry(e+1));
                            PdVector oV2 = baseComplex.getVertex(otherP.getEntry(e+1));

                            // If one of the vertices lies in the current element, compute the barycentric
                            // coordinates of both with respect to the current element.
                            if(oV1Bary.getElementInd() == curEl || oV2Bary.getElementInd() == curEl ){
                                oV1Bary = new PdBary(3);
                                PdBary.getBary(oV1Bary, oV1, geom.getElementVertices(curEl));
                                oV2Bary = new PdBary(3);
                                PdBary.getBary(oV2Bary, oV2, geom.getElementVertices(curEl));
                            }
                            else
                                continue;
                            // One of the vertices outside the current element:
                            if(oV1Bary.isOutside(-1e-07) >= 0 || oV2Bary.isOutside(-1e-07) >= 0)
                                continue;

                            // Edges should not be close to polygon vertices! --> Small degenerate faces
                            if(i == 0 && e == 0 && PdBary.dist(v1Bary, oV1Bary) < 1e-7)
                                continue;
                            if(i == p.getSize()-2 && e == 0 &&
                                    PdBary.dist(v2Bary, oV1Bary) < 1.0e-7)
                                continue;
                            if(i == 0 && e == otherP.getSize()-2 && PdBary.dist(v1Bary, oV2Bary)
                                    < 1.0e-7)
                                continue;
                            if(i == p.getSize()-2 && e == otherP.getSize()-2 &&
                                    PdBary.dist(v2Bary, oV2Bary) < 1.0e-7){
                                continue;
                            }

                            // Compute the intersection of these two edges:
                            PdBary intersect = getIntersection(v1Bary, v2Bary, oV1Bary, oV2Bary);
                            if(intersect != null){
                                // Set the element index of the intersection in order to compute
                                // the correct barycentric coordinates
                                intersect.setElementInd(curEl);

                                // Both polygons are split at the intersection; newPInds[0] is the
                                // part of pInd after the cut.
                                int [] newPInds = splitPolygons(baseComplex, polygonsPerElement, neighbor, intersect, pInd, i, otherPInd, e);

                                // Use the tangent polygon for the intersection in order to detect further intersections:
                                if(rec < 500)
                                    cutPolygonsAlongPolygon(geom, baseComplex, neighbor, polygonsPerElement, newPInds[0], rec+1);

                                // Only the first intersection is split here; later crossings are
                                // found by the recursive call on the remaining part.
                                return newPInds[0];
                            }
                        }
                    }
                }
            }
        }
        // -1 when no intersection was split.
        return -1;
    }

    /** Splits polygon pInd behind its local index i at the vertex ind (a new vertex is created
     * from intersect if ind is negative), adds the second part as a new polygon and updates
     * the per element information.
     * @return index of the new polygon.
     */
    private static int splitPolygon(PgPolygonSetOnElementSet baseComplex, PdVector [] polygonsPerElement, PiVector[][] neighbor, PdBary intersect, int pInd, int i, int ind) {
        // A negative ind creates a new vertex at intersect's 3D position in its element, shown
        // orange with size 2.
        if(ind < 0){
            PdVector pInter = new PdVector(3);
            int elInd = intersect.getElementInd();
            PdVector[] elVs = baseComplex.getGeometry().getElementVertices(elInd);
            intersect.getVertex(pInter, elVs[0], elVs[1], elVs[2]);
            ind	= baseComplex.addVertex(pInter);

            baseComplex.setVertexBary(ind, intersect);

            // Display the intersection vertex:
            baseComplex.setVertexSize(ind, 2.0);
            baseComplex.setVertexColor(ind, Color.orange);
        }

        // Build two polygons respectively connect them with the intersection points:
        PiVector p1 = baseComplex.getPolygon(pInd);
        // Set polygon 2:
        PiVector p3 = new PiVector();
        p3.addEntry(ind);
        p3.setSize(p1.getSize() - i);
        p3.copy(1, p1, i+1, p1.getSize()-i-1);

        // Set polygon 1:
        p1.setSize(i+1);
        p1.addEntry(ind);

        // Removes the repeat that appears when ind equals a neighbouring vertex of the split
        // position.
        p1.removeSuccessiveDuplicates();
        p3.removeSuccessiveDuplicates();

        // Actually add only the second part:
        int newPol	= baseComplex.addPolygon(p3);

        // Create a new polygon info block
        PdVector[] tempInfo = new PdVector[baseComplex.getGeometry().getNumElements()];

        // Compute all elements, in which p1 and newPol are contained. For each, take the triple
        // of the original polygon.

        final int [][] polyInds = new int [][]{{pInd, pInd}, {newPol, pInd}};
        for(int cp=0; cp < polyInds.length; cp++){
            PiVector curPol = baseComplex.getPolygon(polyInds[cp][0]);
            final int refPolyInd = polyInds[cp][1];
            for(int cv=0; cv < curPol.getSize(); cv++){
                int cElem = baseComplex.getVertexBary(curPol.getEntry(cv)).getElementInd();
                PdVector curInfo = polygonsPerElement[cElem];
                for(int j=0; j < curInfo.getSize(); j+=3){
                    // The correct triple for this polygon:
                    if(curInfo.getEntry(j) == refPolyInd){
                        if(tempInfo[cElem] == null)
                            tempInfo[cElem] = new PdVector();

                        int k = 0;
                        for(; k < tempInfo[cElem].getSize() && tempInfo[cElem].getEntry(k) != polyInds[cp][0]; k+=3){
                        }
                        if(k >= tempInfo[cElem].getSize()){
                            tempInfo[cElem].addEntry(polyInds[cp][0]);
                            tempInfo[cElem].addEntry(curInfo.getEntry(j+1));
                            tempInfo[cElem].addEntry(curInfo.getEntry(j+2));
                        }
                        break;
                    }
                }
            }
        }
        // Now set the updated per element information:
        for(int cElem = 0; cElem < tempInfo.length; cElem++){
            if(tempInfo[cElem] == null)
                continue;
            PdVector curInfo = polygonsPerElement[cElem];
            PdVector newInfo = new PdVector();

            // Add old data:
            for(int j=0; j < curInfo.getSize(); j+=3){
                if(curInfo.getEntry(j) == pInd) continue;
                newInfo.addEntry(curInfo.getEntry(j));
                newInfo.addEntry(curInfo.getEntry(j+1));
                newInfo.addEntry(curInfo.getEntry(j+2));
            }
            // Add new data:
            for(int j=0; j < tempInfo[cElem].getSize(); j++){
                newInfo.addEntry(tempInfo[cElem].getEntry(j));
            }
            polygonsPerElement[cElem] = newInfo;
        }
        baseComplex.update(baseComplex);
        return newPol;
    }
	
	/*----------------------------------------------------------------------------------------------
	TOPOLOGY - POLYGON
	----------------------------------------------------------------------------------------------*/
	/*----------------------------------------------------------------------------------------------
	QUADRILATERALIZATION - CLEAN UNUSED VALUES
	----------------------------------------------------------------------------------------------*/
	/**
	 * Split the polygon pInd at line i and the polygon otherPInd at
	 * line e at their common intersection point. An existing end vertex
	 * is reused if it lies at the intersection, otherwise a new vertex is added
	 */
	private static int[] splitPolygons(PgPolygonSetOnElementSet baseComplex, PdVector[] polygonsPerElement,
								PiVector[][] neighbor, PdBary intersect, int pInd, int i, int otherPInd, int e){
		PdVector pInter = new PdVector(3);
		int elInd = intersect.getElementInd();
		PdVector[] elVs = baseComplex.getGeometry().getElementVertices(elInd);
		intersect.getVertex(pInter, elVs[0], elVs[1], elVs[2]);
		
		// An existing endpoint of either segment within 1e-7 of the crossing is reused, checked in
		// this order. Only when none matches is a new orange vertex added, carrying the
		// intersection's barycentric position.
		int ind = -1;
		if(PdVector.dist(baseComplex.getVertex(baseComplex.getPolygon(pInd).getEntry(i)), pInter)<1e-7){
			ind = baseComplex.getPolygon(pInd).getEntry(i);
		} else if(PdVector.dist(baseComplex.getVertex(baseComplex.getPolygon(pInd).getEntry(i+1)), pInter)<1e-7){
			ind = baseComplex.getPolygon(pInd).getEntry(i+1);
		} else if(PdVector.dist(baseComplex.getVertex(baseComplex.getPolygon(otherPInd).getEntry(e)), pInter)<1e-7){
			ind = baseComplex.getPolygon(otherPInd).getEntry(e);
		} else if(PdVector.dist(baseComplex.getVertex(baseComplex.getPolygon(otherPInd).getEntry(e+1)), pInter)<1e-7){
			ind = baseComplex.getPolygon(otherPInd).getEntry(e+1);
		} else {
		ind = baseComplex.addVertex(pInter);
		baseComplex.setVertexBary(ind, intersect);
		baseComplex.setVertexSize(ind, 2.0);
		baseComplex.setVertexColor(ind, Color.orange);
		}
		
		// Both polygons are split at the same vertex index. The first entry belongs to pInd, the
		// second to otherPInd.
		return new int[]{splitPolygon(baseComplex, polygonsPerElement, neighbor, intersect, pInd, i, ind),
						splitPolygon(baseComplex, polygonsPerElement, neighbor, intersect, otherPInd, e, ind)};
	}
	
	/**
	 * Return the actual intersection of 2 lines defined by p and q
	 */
	public static PdBary getIntersection(PdBary p1, PdBary p2, PdBary q1, PdBary q2){
		double p1x, p1y, p2x, p2y, q1x, q1y, q2x, q2y, s, t;
		
		p1x = p1.getEntry(0);
		p1y = p1.getEntry(1);
		
		p2x = p2.getEntry(0);
		p2y = p2.getEntry(1);
		
		q1x = q1.getEntry(0);
		q1y = q1.getEntry(1);
		
		q2x = q2.getEntry(0);
		q2y = q2.getEntry(1);
		
		// Solves p1 + t(p2-p1) = q1 + s(q2-q1) on the first two barycentric entries, with s on q
		// and t on p. Example: p from (0,0) to (1,0) and q from (0.5,-0.5) to (0.5,0.5) give s =
		// 0.5 and t = 0.5.
		s = (p1y-q1y+(q1x-p1x)*(p2y-p1y)/(p2x-p1x))/(q2y-q1y-(q2x-q1x)*(p2y-p1y)/(p2x-p1x));
		t = (q1x-p1x+s*(q2x-q1x))/(p2x-p1x);
		
		// The result is null when the crossing lies outside either segment or the division
		// produced NaN. Only a hit within both segments yields a point.
		if(s<0||s>1||t<0||t>1||Double.isNaN(s)||Double.isNaN(t))
			return null;
		
		PdBary x = new PdBary(3);
		
		// The direction spans all three entries, so x = p1 + t(p2-p1) stays in p's element with
		// entries summing like p1's.
		PdBaryDir d = new PdBaryDir(p2x-p1x,p2y-p1y,p2.getEntry(2)-p1.getEntry(2));

		PdBary.add(p1, t, d, x);		

		return x;
	}
	
	/**
	 * Integrate the sum of the angle arising from successive edges of
	 * polygon pInd
	 */
	public static double integratePolygonCurvature(PgParamGeom geom, PgPolygonSetOnElementSet baseComplex,
												   int pInd, int toVInd){
		PiVector p = baseComplex.getPolygon(pInd);
		double curvSum = 0;
		
		if(p==null)
			return -1;
		
		if(toVInd == -1)
			toVInd = p.getSize()-1;
		
		if(toVInd > p.getSize()-1)
			return -1;
		int elem = -1;
		double edgeSum = 0;
		int numEdges = 0;
		double maxDist = 0;
		for(int i=0;i<=toVInd;i++){
			// Only a change from the previous vertex's element adds that element's three edges, so
			// a revisited element counts again.
			if(elem!=baseComplex.getVertexBary(p.getEntry(i)).getElementInd()){
				elem = baseComplex.getVertexBary(p.getEntry(i)).getElementInd();
				PiVector elInds = geom.getElement(elem);
				for(int j=0;j<3;j++){
					edgeSum += PdVector.dist(geom.getVertex(elInds.getEntry(j)), geom.getVertex(elInds.getEntry((j+1)%3)));
					numEdges++;
				}
			}
			double curDist = PdVector.dist(baseComplex.getVertex(p.getEntry(0)), baseComplex.getVertex(p.getEntry(i)));
			if(curDist>maxDist){
				maxDist = curDist;
			}
		}
		
		// Vertices closer than this are skipped so tiny segments do not add spurious angles. It is
		// the smaller of the mean edge length of the visited triangles and a third of the farthest
		// distance from vertex 0.
		double minEdgeLength = Math.min(edgeSum/numEdges, maxDist/3.);

		int v1Ind = 0;
		int v2Ind = 0;
		int v3Ind = 0;
	
		// Moves the first corner away from vertex 0 until it is at least minEdgeLength away, but
		// no further than toVInd-1.
		while(PdVector.dist(baseComplex.getVertex(p.getEntry(v1Ind)), 
							baseComplex.getVertex(p.getEntry(v2Ind)))<minEdgeLength && v2Ind<toVInd-1){
			v2Ind++;
		}
		
		while(true){
			v3Ind = v2Ind + 1;
			while(PdVector.dist(baseComplex.getVertex(p.getEntry(v2Ind)), 
					baseComplex.getVertex(p.getEntry(v3Ind)))<minEdgeLength && v3Ind<toVInd){
				v3Ind++;
			}
			
			PdVector e1 = PdVector.subNew(baseComplex.getVertex(p.getEntry(v2Ind)),baseComplex.getVertex(p.getEntry(v1Ind)));
			PdVector e2 = PdVector.subNew(baseComplex.getVertex(p.getEntry(v3Ind)), baseComplex.getVertex(p.getEntry(v2Ind)));
			curvSum += PdVector.angle(e1, e2);
			
			v1Ind = v2Ind;
			v2Ind = v3Ind;
			// Stops once the third corner reaches toVInd, so the last angle always ends at that
			// vertex.
			if(v3Ind>=toVInd){
				break;
			}
		}
		
		return curvSum;
	}
	
	/**
	 * Integrate the sum of the angle arising from successive edges of
	 * polygon pInd
	 */
	public static double integratePolygonCurvatureOld(PgPolygonSetOnElementSet baseComplex,
												   int pInd, int toVInd){
		PiVector p = baseComplex.getPolygon(pInd);
		double curvSum = 0;
		
		if(p==null)
			return -1;
		
		if(toVInd == -1)
			toVInd = p.getSize()-1;
		
		if(toVInd > p.getSize()-1)
			return -1;

		// Sums toVInd-1 turning angles, at vertices 1 through toVInd-1, with no spacing filter.
		for(int i=0;i<toVInd-1;i++){
			PdVector e1 = PdVector.subNew(baseComplex.getVertex(p.getEntry(i+1)), baseComplex.getVertex(p.getEntry(i+0)));
			PdVector e2 = PdVector.subNew(baseComplex.getVertex(p.getEntry(i+2)), baseComplex.getVertex(p.getEntry(i+1)));
			curvSum += PdVector.angle(e1, e2);
		}
		return curvSum;
	}
	
	/*----------------------------------------------------------------------------------------------
	MAKING PRIMAL AND DUAL LINES
	----------------------------------------------------------------------------------------------*/
	/** 
	 * Make dual line from a list of elements. These
	 * elements come form one strip of t-mesh
	 * 
	 * @return dual line stored as a polygon. This polygon is not added as poly-set
	 */
	public PgPolygonSetOnElementSet makeDualLineFromStrip(PiVector[] quadStrip,	PiVector singularityIndex){

		PgPolygonSetOnElementSet dual = new PgPolygonSetOnElementSet(m_geom);
		PgPolygonOnElementSet _dual = new PgPolygonOnElementSet(m_geom);
		
		PiVector[] patch = getPatch();
		PiVector[] currStrip = quadStrip;
		
		PdBary midEdgePrev, midEdgeCurr;
		PiVector stripPrev, stripCurr, stripNewEdge;
		PgVertexStar v1;
		int indEdgeCurr, indPatchPrev, indPatchCurr, locIndCurr, locIndPrev;

		int noe = m_geom.getNumElements();
		PuTransitionFunction[][] discoTransition = new PuTransitionFunction[noe][3];		
		m_geom.setElementTextures(m_geom.getElementTextures());
		for(int i=0; i< noe; i++)
			for(int j=0;j<3;j++)
				discoTransition[i][j] = new PuTransitionFunction(m_geom, i, j);

		midEdgePrev = new PdBary(3);
		stripPrev = new PiVector();
		// curr midpoint is the end of current prev
		
	
		getMidEdge(midEdgePrev, stripPrev, discoTransition, currStrip[0], patch);

		midEdgeCurr = new PdBary(3);
		stripCurr = new PiVector();				
		int stripLen = currStrip.length;		
		v1 = new PgVertexStar();
		int curr, prev;
		// i runs up to stripLen, so the last step pairs the final quad with currStrip[0] and
		// closes the dual loop.
		for(int i=1; i< stripLen+1; i++){
			curr = (i)%stripLen; // index of current vertex
			prev = i-1;

			getMidEdge(midEdgeCurr, stripCurr, discoTransition, currStrip[curr], patch);

			// The strip is cloned because entries are appended below, and stripPrev must stay
			// unchanged for this step.
			stripNewEdge = (PiVector)stripPrev.clone();// strip that connects prev,curr			

			indPatchCurr = currStrip[curr].m_data[0];
			locIndCurr = currStrip[curr].m_data[1];
			indEdgeCurr = patch[indPatchCurr].m_data[locIndCurr];

			indPatchPrev = currStrip[prev].m_data[0];
			locIndPrev = currStrip[prev].m_data[1];
			int startNext = m_strip[indEdgeCurr].getFirstEntry();
			if(!m_edgeOrientation[indPatchCurr][locIndCurr])
				startNext = m_strip[indEdgeCurr].getLastEntry();

			// fill from curr midpoint to curr begin vertex of current strip					
			int lastCurr = stripNewEdge.getLastEntry();
			// Where the element walk does not already reach the strip edge's start, the gap is
			// bridged through the vertex star at the shared vertex. The star is inverted and
			// shifted so lastCurr sits at index 0, and the elements strictly before startNext are
			// appended. If startNext is not in the star, indNext is -1 and nothing is added.
			if(lastCurr!=startNext){
				// take any vertex not belonging to current loop strip edge
				int indVert = m_baseComplex.getPolygon(patch[indPatchPrev].m_data[(locIndPrev+1)%4]).getFirstEntry();
				if(!m_edgeOrientation[indPatchPrev][(locIndPrev+1)%4])
					indVert = m_baseComplex.getPolygon(patch[indPatchPrev].m_data[(locIndPrev+1)%4]).getLastEntry();
				PdBary startBary = m_baseComplex.getVertexBary(indVert);
				PwBary.makeBaryDescription(m_geom, startBary, lastCurr, 1e-8);
				int onVertex = startBary.isOnVertex(1e-7);
				if(onVertex!=-1){
					v1.makeVertexStar(m_geom, m_geom.getElement(lastCurr).m_data[onVertex], lastCurr);
					PiVector eltStar = v1.getElement();
					eltStar.invert();
					int indCurr = eltStar.getIndexOf(lastCurr);
					eltStar.shift(-indCurr);
					int indNext = eltStar.getIndexOf(startNext);
					if(indNext == -1){
						PsDebug.warning("Star does not contain element");
					}
					for(int k=1;k<indNext;k++){
						stripNewEdge.addEntry(eltStar.m_data[k]);
					}
				} else
					PsDebug.warning("The strip cannot be connected, please check");
			}

			//This map the orientations differences between different strips
			int ind = -1;
			// fill from curr begin vertex of current strip to curr end vertex of current strip
			for(int j=0; j < m_strip[indEdgeCurr].getSize(); j++){

				ind = j; // assuming orientation true

				if(!m_edgeOrientation[indPatchCurr][locIndCurr])
					ind = m_strip[indEdgeCurr].getSize()-1-j;						

				// Skips an element equal to the last one so the element list has no consecutive
				// duplicates.
				if(stripNewEdge.getLastEntry() != m_strip[indEdgeCurr].m_data[ind])
					stripNewEdge.addEntry(m_strip[indEdgeCurr].m_data[ind]);
			}

			startNext = stripCurr.getLastEntry();
			// fill from curr end vertex of current strip to prev midpoint			
			lastCurr = stripNewEdge.getLastEntry();
			if(lastCurr!=startNext){
				// take the end vertex of current loop strip edge
				int indVert = m_baseComplex.getPolygon(patch[indPatchCurr].m_data[locIndCurr]).getLastEntry();
				if(!m_edgeOrientation[indPatchCurr][locIndCurr])
					indVert = m_baseComplex.getPolygon(patch[indPatchCurr].m_data[locIndCurr]).getFirstEntry();
				PdBary startBary = m_baseComplex.getVertexBary(indVert);
				PwBary.makeBaryDescription(m_geom, startBary, lastCurr, 1e-8);
				int onVertex = startBary.isOnVertex(1e-7);
				if(onVertex != -1){
					v1.makeVertexStar(m_geom, m_geom.getElement(lastCurr).m_data[onVertex], lastCurr);
					PiVector eltStar = v1.getElement();
					eltStar.invert();
					int indCurr = eltStar.getIndexOf(lastCurr);
					eltStar.shift(-indCurr);
					int indNext = eltStar.getIndexOf(startNext);
					if(indNext == -1){
						PsDebug.warning("Star does not contain element");
					}
					for(int k=1;k<indNext;k++){
						if(stripNewEdge.getLastEntry()!=eltStar.m_data[k])
							stripNewEdge.addEntry(eltStar.m_data[k]);
					}
				} else
					PsDebug.warning("The strip cannot be connected, please check");
			}

			// stripCurr starts at the midpoint element, so appending it reversed ends the list at
			// the element holding midEdgeCurr.
			for(int j=0; j < stripCurr.getSize(); j++)
				if(stripNewEdge.getLastEntry() != stripCurr.m_data[stripCurr.getSize()-j-1])
					stripNewEdge.addEntry(stripCurr.m_data[stripCurr.getSize()-j-1]);

			

			PgPolygonOnElementSet _poly = new PgPolygonOnElementSet(m_geom);	
			// poly is overriden by this function
			_poly = getShortest(m_geom, discoTransition, 
								midEdgePrev, midEdgePrev.m_elementInd, 
								midEdgeCurr, midEdgeCurr.m_elementInd,
								stripNewEdge, _poly, 
								null,null,null,null,null,null,null,null,
								null,
								i, false,
								null,singularityIndex);
			
			if(_poly != null){
				_dual.merge(_poly);
			}else{
				PsDebug.warning("Cannot compute geodesic "+i);				
		
				for(int k: stripNewEdge.m_data){
					m_geom.getElement(k).setTag(1);
				}
				System.out.println(stripNewEdge.toShortString());
				// On failure the elements of this strip are tagged 1 and printed. The loop stops,
				// so the dual holds only the segments built so far.
				break;
			}
			// getMidEdge empties stripCurr on the next call, so a copy is kept as the previous
			// strip.
			stripPrev = (PiVector)stripCurr.clone();
			midEdgePrev.copy(midEdgeCurr);		
		}
		dual.addPolygonBary(_dual);
		// All segments form one polygon, and appending vertex 0 closes it.
		dual.getPolygon(0).addEntry(0);
		return dual;
	}

	/** 
	 * Get mid-edge point that connects two a given loop strip in
	 * barycentric description. Plus showing evolution of triangles'
	 * list and return the whole strip of triangles as primal graph
	 */
	public void getMidEdge(PdBary midEdge, PiVector strip, 
							PuTransitionFunction[][] g, 
							PiVector index, PiVector[] patch){
		if(strip.getSize()!=0)
			strip.setSize(0);
		// The polygon used is the side after the strip's local edge, (loc+1) mod 4 of the quad.
		int indEdge = patch[index.m_data[0]].m_data[(index.m_data[1]+1)%4];
		PiVector triangleStrip = new PiVector();
		PiVector pol = m_baseComplex.getPolygon(indEdge);
		int size = pol.getSize();
		for(int j=0;j<size-1;j++){
			PdBary start = (PdBary)m_baseComplex.getVertexBary(pol.m_data[j]).clone();
			PdBary end = (PdBary)m_baseComplex.getVertexBary(pol.m_data[j+1]).clone();
			// Each segment of that side must lie in one common element. If any fails, the method
			// returns with strip empty and midEdge untouched.
			if(makeCommonBarycenctricDescription(m_geom, start, end, 1e-8)){
				triangleStrip.addEntry(start.m_elementInd);
			} else{
				PsDebug.warning("Does not succeed to make common barycentric");
				return;
			}
		}

		PgElementSet unfolded = new PgElementSet(3);
		makeUnfoldedStripInDisco(m_geom, g, triangleStrip, unfolded, null, null);

		PiVector polygon = m_baseComplex.getPolygon(indEdge);
		PdBary startBary = m_baseComplex.getVertexBary(polygon.getFirstEntry());
		PdBary endBary = m_baseComplex.getVertexBary(polygon.getLastEntry());

		// Express end points in the first and last element of the triangle strip
		if(startBary.m_elementInd != triangleStrip.m_data[0]){
			PwBary.makeBaryDescription(m_geom, startBary, triangleStrip.m_data[0], 1e-7);
		}
		if(endBary.m_elementInd != triangleStrip.getLastEntry()){
			PwBary.makeBaryDescription(m_geom, endBary, triangleStrip.getLastEntry(), 1e-7);
		}

		PdVector startPos = new PdVector(2);
		PdVector endPos = new PdVector(2);

		int sElt = 0;
		int eElt = unfolded.getNumElements()-1;

		PiVector[] unfoldedElt = unfolded.getElements();
		PdVector[] vertex = unfolded.getVertices();

		startBary.getVertex(startPos, vertex[unfoldedElt[sElt].m_data[0]], 
				vertex[unfoldedElt[sElt].m_data[1]],
				vertex[unfoldedElt[sElt].m_data[2]]);
		endBary.getVertex(endPos, vertex[unfoldedElt[eElt].m_data[0]], 
				vertex[unfoldedElt[eElt].m_data[1]],
				vertex[unfoldedElt[eElt].m_data[2]]);

		PdVector midPoint = new PdVector(2);
		// The midpoint is taken in the unfolded 2D chart, not on the surface. Ends (0,0) and (2,1)
		// give (1,0.5).
		midPoint.blend(0.5, startPos, 0.5, endPos);

		int noe = unfoldedElt.length;
		boolean found = false;
		int ind = -1;
		for(int i=0; i<noe;i++){	
			
			ind = i;				
		
			// When the side runs against its stored orientation, the unfolded elements are
			// searched from the far end.
			if(!m_edgeOrientation[index.m_data[0]][(index.m_data[1]+1)%4]){
				ind = noe-1-i;
			}
			PdBary.getBary(midEdge, midPoint, vertex[unfoldedElt[ind].m_data[0]],
					vertex[unfoldedElt[ind].m_data[1]],
					vertex[unfoldedElt[ind].m_data[2]]);

			strip.addEntry(triangleStrip.m_data[ind]);
			if(midEdge.isInside(1e-8)){
				midEdge.setElementInd(triangleStrip.m_data[ind]);
				found = true;
				break;
			}			
		}
		// Inverted so the first entry is the element containing the midpoint and the last is where
		// the walk began.
		strip.invert();
		// When nothing is found, midEdge keeps the coordinates from the last element tried.
		if(!found)
			PsDebug.warning("Midpoint barycentric coordinates is not found");
	}	
	
	/** 
	 * Restricted version of flattening a list of elements. These
	 * elements come form a straight run.
	 */
	public static void makeUnfoldedStripInDiscoPreservesRun(PgElementSet geom, 
			 													 PuTransitionFunction[][] g,
			 													 PiVector run, 
			 													 PgElementSet unfolded){
		PdVector[][] disco = geom.getElementTextures();
		PiVector[] neighb = geom.getNeighbours();
		int noe = run.getSize();
		// The first triangle gives three vertices, and each further distinct element adds one
		// opposite vertex. Four elements give six vertices.
		int nov =noe+2;

		if(unfolded==null)
			unfolded = new PgElementSet(2);
		unfolded.setDimOfVertices(2);
		unfolded.setNumElements(noe);
		unfolded.setNumVertices(nov);
		unfolded.setDimOfElements(3);
		PdVector[] uvert = unfolded.getVertices();
		PiVector[] uelem = unfolded.getElements();		

		int currentElem = run.m_data[0];
		for(int i =0;i<3;i++)
			unfolded.setVertex(i, disco[currentElem][i]);
		unfolded.setElement(0, 0, 1, 2);
		unfolded.getElement(0).setName(""+currentElem);
		int index = 1;
		int vindex = 3;
		int prepreviousElem = -1;
		int previousElem = -1;
		int localIndex = -1;
		int localOppIndex = -1;

		PuTransitionFunction tmp = PuTransitionFunction.identity();
		for(int i = 1; i<noe; i++){	
			prepreviousElem = previousElem;
			previousElem = currentElem;
			currentElem = run.m_data[i];
			// Consecutive repeats of an element are skipped, and the final counts below trim the
			// unused slots.
			if(currentElem!=previousElem){	
				localIndex = -1;		
				int n = neighb[previousElem].getSize();
				for(int j=0; j < n; j++)
					if(neighb[previousElem].m_data[j]==currentElem){
						localIndex = j;
						localOppIndex = geom.getOppVertexLocInd(previousElem, localIndex);
					}
				// A run with non-adjacent consecutive elements tags every run element 1 and
				// returns, leaving unfolded only partly filled.
				if(localIndex < 0){
					PsDebug.error("triangle run not connected");
					// Then fill this with something ugly, actually color elements in run differently
					for(int j=0; j < noe; j++){
						geom.getElement(run.m_data[j]).setTag(1);
						geom.update(geom);
					}		
					return;
				}
				// ath this stage tmp contains the transform from the specific affine
				// coordinates of the  current elem , to the coordinates of the first elem
				// in the run
				tmp.concatLeft(g[currentElem][localOppIndex]);							
				// transform the opposite vertex
				uvert[vindex] = tmp.evalNew(disco[currentElem][localOppIndex]);
				// make triangle
				uelem[index].m_data[localOppIndex] = vindex;
				// The two shared vertices come from the previous triangle in swapped order,
				// keeping the orientation consistent across the edge.
				uelem[index].m_data[(localOppIndex+1)%3] = uelem[index-1].m_data[(localIndex+2)%3];
				uelem[index].m_data[(localOppIndex+2)%3] = uelem[index-1].m_data[(localIndex+1)%3];
				uelem[index].setName(""+currentElem);

				index++;
				vindex++;
			}
		}
		unfolded.setNumElements(index);
		unfolded.setNumVertices(vindex);

	}
	
	/**
	 * Compute the dual complex to a given primal complex
	 */
	public void computeDualComplex(PgPolygonSetOnElementSet dual, PiVector singularityIndex){
		
		if(m_baseComplex==null){
			PsDebug.error("Missing primal complex");
			return;
		}
		
		// Patch connectivity, neighbours and loop strips are built on demand in this order before
		// the strips are read.
		if(!m_hasPatchConnectivity)
			makePatchConnectivity();
		if(!m_hasPatchNeighbor)
			makePatchNeighbor();
		if(!m_hasPatchStrip)
			makeLoopStripDual();

		PiVector[][] quadStrip = getLoopStrip();
		
		int numStrip = quadStrip.length;
		
		for(int i=0;i<numStrip;i++){
			// Each loop strip yields one closed dual polygon, merged into dual.
			dual.merge(makeDualLineFromStrip(quadStrip[i], singularityIndex));
		}
	}

  /**
   * Compute a straightest path from base to end in the complex params domain.
   * @param outPoly Poly that results from intersected poly with mesh in complex params domain.
   * @param unfolded A planar image of the tracing path.
   */
  public static boolean getStraightest(PgParamGeom geom, PuTransitionFunction[][] transitionParm, 
		  PdBary base, int elementInd, PdBary end, int elementInd2, PiVector run, 
          PgPolygonOnElementSet outPoly,
          PgElementSet unfolded, PgVertexStar[] vertexStar, PvDisplayIf m_display) {


	if(unfolded==null)
    	unfolded = new PgElementSet(2);
    makeUnfoldedStripInDiscoPreservesRun(geom, transitionParm, run, unfolded);
    unfolded.setName("Unfolded");
  
    //1st initialize the position and direction of the tracing.
    PdBary start = (PdBary)base.clone();
    PdVector pStart = new PdVector(2);
    PdVector pEnd = new PdVector(2);
    //start lies in the first triangle of the strip, end in the last one
    PdVector[] triS = unfolded.getElementVertices(0);
    PdVector[] triE = unfolded.getElementVertices(unfolded.getNumElements()-1);
    // The start point is evaluated in the first triangle of the unfolded strip and the end point
    // in the last, so both are in the strip's common planar frame.
    start.getVertex(pStart, triS[0], triS[1], triS[2]);
    end.getVertex(pEnd, triE[0], triE[1], triE[2]);
    int initElt = start.m_elementInd;
    PdBary bEnd = new PdBary(3);
    // bEnd holds the end point in barycentric coordinates of the first triangle, so its entries
    // may lie outside [0,1].
    PdBary.getBary(bEnd, pEnd, triS[0], triS[1], triS[2]);
    bEnd.m_elementInd = start.m_elementInd;
    if(outPoly==null)
    	outPoly = new PgPolygonOnElementSet (geom);
    double length = PdVector.subNew(pEnd, pStart).length();
    //direction from start to end, in barycentric coordinates of the start element
    PdBaryDir dir = new PdBaryDir(3);
    // Both points have barycentric coordinates summing to 1, so the components of dir sum to 0.
    dir.sub(bEnd, start);
    dir.setElementInd(start.m_elementInd);
    PdVector[][] disco = geom.getElementTextures();
    if (initElt == -1)
    	System.out.println("stop");
    //go to a triangle at start into which the direction shows
    int m = createVectorAtVertexThatShowsIntoElement(pStart, pEnd, initElt, start,
                       dir, transitionParm, disco, vertexStar, geom, m_display);
    // -1 means that no element around the start vertex takes the direction, and no path is traced.
    if (m == -1)
    	return false;
    // The call above may have mapped pStart and pEnd into another chart, so the length is taken
    // again from their current values.
    length = PdVector.subNew(pEnd, pStart).length();
    // evalNew gives up once the traced length exceeds this length plus 1.
    if (!evalNew(outPoly, start, pStart, pEnd, geom, length, transitionParm))
    	return false;
    return true;
  }

// ----------------------- Cylinder Chapter Methods --------------------------------

  /**
   * Trace the straight line from basePos towards endPos across the triangles of geom,
   * appending each crossed edge point to poly. Transition functions map the line into
   * the chart of each newly entered element.
   * Stops at a singular vertex, at a missing transition, or when the traced length
   * exceeds maxTracing.
   */
  private static boolean evalNew( PgPolygonOnElementSet poly, PdBary m_base, 
      PdVector basePos, PdVector endPos, PgParamGeom geom, double maxTracing, 
      PuTransitionFunction[][] transition) {
	 
    PdVector[][] tex = geom.getElementTextures();
    
    int element = m_base.m_elementInd;
    // When the base is not on a vertex this is -1 and vOpp becomes 0.
    int singLocIndex = m_base.isOnVertex(1.0e-8);
    // currBary below is set to 1 at (vOpp + 2) % 3, which equals singLocIndex. For example,
    // singLocIndex = 2 gives vOpp = 0 and the tracing begins at corner 2.
    int vOpp = (singLocIndex + 1) % 3;
    PdVector startPos = (PdVector)basePos.clone();
    PdVector lastPos = (PdVector)endPos.clone();
    PdVector dir = PdVector.subNew(endPos, startPos);
    PdVector Jdir = new PdVector(2);
    // Jdir is dir turned by 90 degrees. Its dot product with (vertex - start) is |dir| times the
    // signed distance of the vertex from the line, and the sign tells the side.
    Jdir.m_data[0] = -dir.m_data[1];
    Jdir.m_data[1] = dir.m_data[0];
    PdVector[] triangleDir= new PdVector[3];
    for(int i = 0; i < 3; i++)
      triangleDir[i] = PdVector.subNew(tex[element][i], startPos);
    PdVector currPoint = new PdVector(2);
    currPoint.copy(tex[element][(vOpp + 2) % 3]);
    PdVector nextPoint = new PdVector(2);
    PdBary nextBary = new PdBary(3);
    PdBary currBary = new PdBary(3);
    currBary.m_data[vOpp] = 0;
    currBary.m_data[(vOpp + 1) % 3] = 0;
    currBary.m_data[(vOpp + 2) % 3] = 1;
    currBary.m_elementInd = element;

    // MAX_COUNT simply ensures not to iterate over more than the total number of mesh elements.
    int MAX_COUNT = geom.getNumElements();
    poly.setNumVertices(1);
    poly.setVertexBary(0, m_base);
    double currLength = 0.0;
    
   	for (int i_bary = 0 ; i_bary < MAX_COUNT ; i_bary++){
   	  int v1 = (vOpp + 1) % 3;
      int v2 = (vOpp + 2) % 3;
      int v = -1;
      int newElement = -1;
      int vOppNew = -1;
      int thirdV = -1;
      int locInd = -1;
      // signed distances
      double a = PdVector.dot(Jdir, triangleDir[vOpp]);
      double b = PdVector.dot(Jdir, triangleDir[v1]);
      double c = PdVector.dot(Jdir, triangleDir[ v2]);
      
      // The 1e-8 tolerance applies to the product with Jdir, so the test depends on the length of
      // dir.
      if(Math.abs(a) < 1.0e-08)
        locInd = v1;
      else if(Math.abs(b) < 1.0e-08)
        locInd = vOpp;
      // check if ended up on a vertex
      if(locInd != -1){
        // check branch type and include singularity in poly if needed
        if(PuMath.modulo(
            geom.getCovering().getBranchType(geom.getElement(element).getEntry(locInd)),
        		geom.getCovering().getSymmetryOrder()) != 0){
          PdVector bary = new PdVector(3);
          bary.setEntry(locInd, 1 );
          bary.setEntry((locInd + 1) % 3, 0);
          bary.setEntry((locInd + 2) % 3, 0);
          poly.setNumVertices(poly.getNumVertices() + 1);
          poly.setVertexBary(poly.getNumVertices() - 1, new PdBary(element, bary.getEntry(0),
            bary.getEntry(1), bary.getEntry(2)));
          return true;
        }
         // traversed a vertex
        else
          PsDebug.warning("Path goes through a vertex");
      }
      // otherwise proceed to the neighbor that is intersected by the direction

      double val1 = -1.0;
      double val2 = a;
      // vOpp and v1 lie on opposite sides of the line, or one of them lies on it, so the line
      // crosses edge vOpp-v1. That edge is opposite v2, so the neighbour across v2 is entered.
      if(Math.signum(a * b) <= 0) { 
        v = v1;
        vOppNew = geom.getOppVertexLocInd(element, v2);
        newElement = geom.getNeighbour(element).getEntry(v2);
        thirdV = v2;
        val1 = b;
      }
      // switch the 2nd and 3rd vertex
      else if(Math.signum(a * c) < 0) {
        v = v2;
        vOppNew = geom.getOppVertexLocInd(element, v1);
        newElement = geom.getNeighbour(element).getEntry(v1);
        thirdV = v1;
        val1 = c;
      }
      else {
        // All three corners lie strictly on one side, so the line misses this triangle.
        PsDebug.warning("Cannot trace on the current triangle");
        return false;
      }
      // check orientation and change num and denom to ensure that val2 < 0
      if(val1 > 0) {
        double temp = val1;
        val1 = val2;
        val2 = temp;
        int tempInd = vOpp;
        vOpp = v;
        v = tempInd;
      }
      // val1 and val2 have different signs so that the following quotient lies between 0 and 1
      double d = -val1 / (val2 - val1);
      // Point on new edge is convex com. of v and vOpp, i.e., has local coordinates relative to
      // (v,vOpp,thirdV) of (1 - d, d, 0)
      PdVector bary = new PdVector(3);
      bary.setEntry(v, 1 - d);
      bary.setEntry(vOpp, d);
      bary.setEntry(thirdV, 0);
      poly.setNumVertices(poly.getNumVertices() + 1);
      poly.setVertexBary(poly.getNumVertices() - 1, new PdBary(element, bary.getEntry(0),
        bary.getEntry(1), bary.getEntry(2)));
      // bary coords of the edge point in the current triangle
      nextBary = new PdBary(3);
      nextBary.m_data[v] = 1-d;
      nextBary.m_data[vOpp] = d;
      nextBary.m_data[thirdV] = 0;
      nextBary.m_elementInd = element;
      // check if currlength > max tracing
      currBary.getVertex(currPoint, tex[element][0], tex[element][1], tex[element][2]);
      nextBary.getVertex(nextPoint, tex[element][0], tex[element][1], tex[element][2]);
      currLength += PdVector.subNew(currPoint, nextPoint).length();
      // The slack of 1 stops a path that would otherwise be cut short by rounding right at the end
      // point.
      if (maxTracing + 1 < currLength)
        return false;

      // transition across the crossed edge; none means the boundary is reached
      PuTransitionFunction trans = transition[element][thirdV];
      if(trans == null)
        return true;
      // Compute the coordinates of the edge point in the new element
      currBary.m_data[vOppNew] = 0;
      // After the swap above, vOpp may hold the former v. This orientation test decides how d is
      // laid onto the two shared corners of the new element.
      if(v == (vOpp + 1) % 3) { 
        currBary.m_data[(vOppNew + 1) % 3] = 1 - d; 
        currBary.m_data[(vOppNew + 2) % 3] = d; 
      }
      else {
        currBary.m_data[(vOppNew + 1) % 3] = d; 
        currBary.m_data[(vOppNew + 2) % 3] = 1 - d;
      }
      currBary.m_elementInd = newElement;
      element = newElement;
      vOpp = vOppNew;
      // map start and end of the line into the chart of the new element
      trans.eval(startPos);
      trans.eval(lastPos);
      dir = PdVector.subNew(lastPos, startPos);
      Jdir.m_data[0] = -dir.m_data[1];
      Jdir.m_data[1] = dir.m_data[0];
      for(int j = 0; j < 3; j++)
        triangleDir[j] = PdVector.subNew(tex[element][j], startPos);
    }
    // More edge crossings than mesh elements: the trace is abandoned.
    return false;
  }

  static final int eval(PdBary base, PdBaryDir dir,
      PgPolygonOnElementSet outPoly, PuTransitionFunction[][] g,
      PdVector[][] disco, PgVertexStar[] vertexStar, PvDisplayIf m_display) {
    // Precondition: a base on a vertex needs a direction that points into its element.
    int zero = PwBary.liesOnVertex(base);
    if(zero != -1 && !PwBary.showsIntoElement(dir, zero)) {
      PsDebug.error("Assure that direction point into element");
      return -1;
    }

    PgElementSet geom = outPoly.getGeometry();
    if(base.m_elementInd < 0)
      return -1;

    PdBary[] polyVertex = null;
    int numPolyVertices = 1;
    PdBary outPoint = null;
    PdBaryDir m_transformedDir = new PdBaryDir(3);
    final double m_accuracy = 1.e-10;

    PdBary m_intersectionPoint = new PdBary(3);
    outPoly.setMaxNumVertices(1000);
    outPoly.setNumVertices(2);
    polyVertex = outPoly.getVertexBary();
    PdBary transformedPoint = polyVertex[0];
    PdBaryDir transformedDir = m_transformedDir;
    boolean baseOutside = false;
    boolean baseOnEdge = false;
    boolean baseOnVertex = false;
    boolean dirPointsOutside = false;
    transformedPoint.copy(base);
    transformedDir.copy(dir);
    double p[] = transformedPoint.m_data;
    double d[] = transformedDir.m_data;
    // Coordinates within m_accuracy of 0 are snapped to 0. The removed amount is added to d, so
    // base + dir is unchanged. A second snapped coordinate marks a vertex.
    for(int i=0; i<3; ++i)  {
      if(p[i]<-m_accuracy) {
        baseOutside = true;
        break;
      }
      if( p[i]<=m_accuracy)  {
        d[i] += p[i];
        p[i] = 0;
        baseOnVertex = baseOnEdge;
        baseOnEdge = true;
        dirPointsOutside |= (d[i]<-m_accuracy);
      }
    }
    if(baseOnEdge)
      transformedPoint.validate();
    if(baseOnEdge)
      transformedDir.validate();

    if(baseOutside)
      return -1;

    // Only a base on an edge with the direction leaving the element keeps the endpoint in slot 0.
    // In every other case slot 0 holds the start and slot 1 holds base + dir.
    final boolean baseOnEdgeDirPointsOutside  = baseOnEdge && !baseOnVertex && dirPointsOutside;
    if(!baseOnEdgeDirPointsOutside)  {
      numPolyVertices = 2;
      polyVertex[0].copy(transformedPoint);
      transformedPoint = polyVertex[1];
      transformedPoint.add(polyVertex[0], transformedDir);
      transformedPoint.m_elementInd= polyVertex[0].m_elementInd;
      p = transformedPoint.m_data;
    }  else  {
      transformedPoint.add(transformedDir);
    }
    
    int result=1;

      PdBary intersectionPoint = m_intersectionPoint;
      PuTransitionFunction transition = PuTransitionFunction.identity();
      // current base triangle in 2D coordinates
      PdVector[] currTriangle = new PdVector[3];
      PdVector.realloc(currTriangle, 3, 2);
      for(int i = 0; i < 3; i++)
        currTriangle[i].copy(disco[transformedPoint.m_elementInd][i]);
      
      // transformed triangle
      PdVector[] nextTriangle = new PdVector[3];
      PdVector.realloc(nextTriangle, 3, 2);
      
      // planar strip of the triangles crossed by the path
      PgElementSet unfolded  = new PgElementSet(2);
  	  unfolded.setDimOfVertices(2);
  	  
  	  // The strip has fixed room for 1000 triangles and vertices. index and vindex grow by one per
  	  // crossed edge.
  	  int noe = 1000;
  	  int nov = 1000;
  	  unfolded.setNumElements(noe);
  	  unfolded.setNumVertices(nov);
  	  unfolded.setDimOfElements(3);
  	  
  	  // loop through new vertices and elements
      // and set new vertex coordinates and element indices
  	  int vindex = 3;
  	  int index = 1;
  	  	  
	// assign the first triangle
  	for(int i=0; i<3; ++i)
	  	unfolded.setVertex(i,currTriangle[i]);
  	   	 
  	unfolded.setElement(0, 0,1,2);
  	
	PdVector[] uvert = unfolded.getVertices();
	PiVector[] uelem = unfolded.getElements();
	
	PgPolygon gon = new PgPolygon(2);
    PdVector v = new PdVector(2);
    polyVertex[0].getVertex(v, currTriangle[0], currTriangle[1], currTriangle[2]);
	gon.addVertex(v);

    boolean finish = false;
    while(true) {
      int intersectionVertex = -1;
      double m = 0;
      int opposing = -1;
      // Find the intersections, d < 0 should assure the direction will leave the element
      for(int i = 0; i < 3; ++i)  {
        // A negative p[i] means the endpoint lies beyond edge i. m = p[i]/d[i] is how far back
        // along d that edge is met, and the largest m is the edge left first. Example: p[i] = -0.2
        // and d[i] = -0.5 give m = 0.4.
        if(p[i]<-m_accuracy && d[i] < 0.0)  {
          double m_temp = p[i]/ d[i];
          if(m_temp > m)  {
            m = m_temp;
            opposing = i;
          }
        }
      }
      
      /* Compute the coordinates of the next point (piecewise linear sum)
       * Here the next triangle is identified and transformed to its local coordinates.
       * And the straight line direction is computed and transformed to its local coordinates.
       */
      // no further edge crossing: snap the coordinates and stop
      if(m<1.e-8) {
        for(int j=0; j<3; ++j) {
          if(p[j]<1.e-8) p[j] = 0.;
          if(Math.abs(p[j]-1) < 1e-8) p[j]=1.0;
        }
        break;
      }

      if(opposing == -1) 
			break;
      
     // append the intersection point to the polygon
	 outPoly.setNumVertices(numPolyVertices+1);
      polyVertex = outPoly.getVertexBary();
      intersectionPoint = polyVertex[numPolyVertices];
      // The endpoint object stays in the last slot, and the reused intersection object moves one
      // slot before it.
      polyVertex[numPolyVertices] = transformedPoint;
      polyVertex[numPolyVertices-1] = intersectionPoint;
      ++numPolyVertices;
      
    /* Check whether the intersection lies on a vertex of the element,
     * i.e. one of (1,0,0)(0,1,0)(0,0,1) in barycentric coordinates.
     */
      boolean intersectionOnVertex = false;
      for(int i = 0; i < 3; ++i)  {
		    if( i!=opposing )
			{
				// p[i] - m*d[i] is coordinate i at the intersection. If it is near 0 while another
				// is also 0, the crossing hits a corner.
				if (p[i]<m_accuracy && Math.abs(p[i] - m*d[i]) < m_accuracy)
					intersectionOnVertex = true;
				else
					intersectionVertex = i;
			}
	    }
      
      if(intersectionOnVertex) {
        PsDebug.error("Intersection is on a vertex");
	      break;
      }
      
      int currElem = transformedPoint.m_elementInd;
      int nextElem = geom.getNeighbour(currElem).m_data[opposing];
      int localOppIndex = geom.getOppVertexLocInd(currElem, opposing);
      // accumulate the transition into the chart of the next element
      transition.concatLeft(g[nextElem][localOppIndex]);
          // Only the new opposite corner is mapped. The two shared corners are copied in reversed
          // order, matching the opposite run of the shared edge in the neighbour.
          nextTriangle[localOppIndex].copy(transition.evalNew(disco[nextElem][localOppIndex]));
          nextTriangle[(localOppIndex + 1)%3].copy(currTriangle[(opposing + 2) % 3]);
          nextTriangle[(localOppIndex + 2)%3].copy(currTriangle[(opposing + 1) % 3]);
	      // extend the unfolded strip by the next triangle
          uvert[vindex] = (PdVector)nextTriangle[localOppIndex].clone();
          uelem[index].m_data[localOppIndex] = vindex;
          // Reusing the previous triangle's vertex indices keeps the strip connected.
          uelem[index].m_data[(localOppIndex + 1)%3 ] = uelem[index - 1].m_data[(opposing + 2) % 3];
          uelem[index].m_data[(localOppIndex + 2)%3 ] = uelem[index - 1].m_data[(opposing + 1) % 3];
          uelem[index].setName(""+transformedPoint.m_elementInd);
          ++vindex;
          ++index;
          
          // for a nearly degenerate current triangle the intersection is computed
          // in the current triangle before moving on to the next one
          if(PdVector.area(currTriangle)<.001){
      
          	PdVector pt = new PdVector(2);
          	transformedPoint.getVertex(pt, currTriangle[0], currTriangle[1], currTriangle[2]);
          	// get transformedDir as a vector in coordinates of original triangle
          	PdBaryDir.getVector(pt, transformedDir, currTriangle[0], currTriangle[1], currTriangle[2]);
              PdBary.add(transformedPoint, -m, transformedDir, intersectionPoint);
              intersectionPoint.m_data[opposing] = 0;
              intersectionPoint.m_elementInd = transformedPoint.m_elementInd;
              //Add the polygon vertex
              intersectionPoint.getVertex(v, currTriangle[0], currTriangle[1], currTriangle[2]);
              gon.addVertex(v);
          	PdBary.getBary(transformedPoint, pt, nextTriangle[0], nextTriangle[1], nextTriangle[2]);
          	PdBaryDir.getBaryDir(transformedDir, pt, nextTriangle[0], nextTriangle[1], nextTriangle[2]);	
          	for(int j = 0; j < 3; ++j)
                  currTriangle[j].copy(nextTriangle[j]);
          }
          else{
          	PdVector pt = new PdVector(2);
          	transformedPoint.getVertex(pt, currTriangle[0], currTriangle[1], currTriangle[2]);
          	// get pt as barycenter in coordinates of next triangle
          	PdBary.getBary(transformedPoint, pt, nextTriangle[0], nextTriangle[1], nextTriangle[2]);
          	// get transformedDir as a vector in coordinates of original triangle
          	PdBaryDir.getVector(pt, transformedDir, currTriangle[0], currTriangle[1], currTriangle[2]);
          	// get transformedDir as a BaryDir in coordinates of new triangle
          	PdBaryDir.getBaryDir(transformedDir, pt, nextTriangle[0], nextTriangle[1], nextTriangle[2]);	
          	for(int j = 0; j < 3; ++j)
                  currTriangle[j].copy(nextTriangle[j]);
          
          	PdBary.add(transformedPoint, -m, transformedDir, intersectionPoint);
          	int ovli = geom.getOppVertexLocInd(transformedPoint.m_elementInd, opposing);
	        intersectionPoint.m_data[ovli] = 0;
	        intersectionPoint.m_elementInd = nextElem;
	        // debug output
        	if(gon.getNumVertices()==30){
        		System.out.println(PdVector.area(currTriangle));
        		System.out.println("debug");
        	}
        	intersectionPoint.getVertex(v, currTriangle[0], currTriangle[1], currTriangle[2]);
            gon.addVertex(v);
          	transformedPoint.m_elementInd = nextElem;
          }
        }
    
      if(result==0) {
         numPolyVertices--;
         outPoly.setNumVertices(numPolyVertices);
         polyVertex[numPolyVertices-1] = transformedPoint;
         polyVertex[numPolyVertices] = intersectionPoint;
        }
      outPoly.computeVertices();
      gon.setName("path");
      unfolded.setName("strip");
      // m_display must be non-null.
      m_display.addGeometry(unfolded);
      m_display.addGeometry(gon);
      return result;
  } 

  

  
  /**
   * Create an initial direction that shows into an element. 
   * If the starting position is a vertex and the direction does not show into iniElem,
   * the elements around that vertex are searched for one the direction shows into;
   * iniBary is then moved to that element.
   * Returns the element found, or -1 if there is none.
   */
   private static int createVectorAtVertexThatShowsIntoElement(PdVector startPos, PdVector
		   endPos, int iniElem, PdBary iniBary, PdBaryDir iniDir, 
		   PuTransitionFunction[][] g, PdVector[][] tex, PgVertexStar[] vertexStar,
		   PgElementSet geom, PvDisplayIf m_display) {

	   // Local index of the vertex the base lies on, or -1.
	   int zero = PwBary.liesOnVertex(iniBary);
		
		PdVector[] prevTriangle = new PdVector[3];
	    for(int i = 0; i < 3; i++)
	      prevTriangle[i] = (PdVector)tex[iniElem][i].clone();
	    
	    PgPolygon check = new PgPolygon(2);
	    PdVector start = new PdVector(2);
		iniBary.getVertex(start, prevTriangle[0], prevTriangle[1], prevTriangle[2]);
		PdVector end =  new PdVector(2);
		PdBary copy = new PdBary(3);
		copy.add(iniBary, iniDir);
		copy.getVertex(end, prevTriangle[0], prevTriangle[1], prevTriangle[2]);
		check.addVertex(start);
		check.addVertex(end);
		check.setName("dir");
		
		// The vertex star is searched only when the base is on a vertex and the direction does not
		// point into iniElem.
		if (!(zero == -1 || PwBary.showsIntoElement(iniDir, zero))){
	
			PiVector[] element = geom.getElements();
			PgVertexStar[] vstar = vertexStar;
			PgVertexStar vs = vstar[element[iniElem].m_data[zero]];
			PiVector adjElt = (PiVector)vs.getElement().clone();
			PiVector locIndx = (PiVector)vs.getVertexLocInd().clone();
			
			// Locate the vertex to follow as current triangle along adjElt
			int indeStar = adjElt.getIndexOf(iniElem);
			boolean isPositive = true;
			// The sign of this component decides which way the walk turns around the vertex.
			if(iniDir.m_data[(locIndx.m_data[indeStar] + 2) % 3] <= 0)
				isPositive = false;
			
			PdVector[] triangleDir = new PdVector[3];
			int size  = adjElt.getSize();
			int oppLocIndex = -1;
			int currElt = adjElt.m_data[indeStar];
			int nextElt = -1;
			//build the transitionF by following the path from iniElem to a usable adjElt
			PuTransitionFunction trans = PuTransitionFunction.identity();
			int vertInd  = -1;
			int vert = element[iniElem].m_data[zero];
			int currLoc = locIndx.m_data[indeStar];
			int nextLoc = -1;
			PdVector dir = null;
			PdVector Jdir = new PdVector(2);
			// At most one full turn around the vertex star.
			for( int i=0; i<size; i++) {
				currLoc = element[currElt].getIndexOf(vert);
				vertInd = (currLoc + 1 )%3;
			    if(!isPositive)
			    	vertInd = (currLoc + 2 )%3;
				nextElt = geom.getNeighbour(currElt).m_data[vertInd];
				oppLocIndex = geom.getOppVertexLocInd(currElt, vertInd);
				// startPos and endPos are mapped in place, so the caller's points end up in the
				// chart of the element returned.
				trans.concatLeft(g[currElt][vertInd]);
				trans.eval(startPos);
				trans.eval(endPos);
				dir = PdVector.subNew(endPos, startPos);
				Jdir.m_data[0] = -dir.m_data[1];
				Jdir.m_data[1] = dir.m_data[0];
				for(int j = 0; j < 3; j++)
					triangleDir[j] = PdVector.subNew(tex[nextElt][j], startPos);
				nextLoc = element[nextElt].getIndexOf(vert);
				int v1, v2, vOpp;
			    v2 = nextLoc;
				vOpp = (nextLoc + 1) % 3;
				v1 = (nextLoc + 2) % 3;
			    double a = PdVector.dot(Jdir, triangleDir[vOpp]);
			    double b = PdVector.dot(Jdir, triangleDir[v1]);
			    double c = PdVector.dot(Jdir, triangleDir[ v2]);
			    // check if direction shows into the current triangle
			    if(Math.signum(a * b) <= 0 || Math.signum(a * c) < 0){
			    	// The base is moved onto the shared vertex, expressed in nextElt.
			    	iniBary.m_data[v2] = 1;
					iniBary.m_data[vOpp] = 0;
					iniBary.m_data[v1] = 0;
					iniBary.m_elementInd = nextElt;
					return nextElt;
			    }
			    	
				currElt = nextElt;
			}
			return -1;
		} else {
			return iniElem;
		}
  }

}
