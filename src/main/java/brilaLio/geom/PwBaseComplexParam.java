package brilaLio.geom;

import brilaLio.modules.parameterizer.PmAntiSpiraler;
import java.util.Vector;
import jv.number.PuDouble;
import jv.object.PsDebug;
import jv.project.PgGeometry;
import jv.project.PvDisplayIf;
import jv.vecmath.PdBary;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;
import jv.vecmath.PuMath;

import jvx.geom.PgPolygonOnElementSet;
import jvx.geom.PgPolygonSetOnElementSet;
import jvx.geom.PwCleanMesh;
import jvx.project.PjWorkshop;

public class PwBaseComplexParam extends PjWorkshop implements Runnable {
		protected  PgParamGeom m_geom;

		protected PgPolygonSetOnElementSet m_baseComplex;
		protected PiVector[][]		m_neighbor;
		/** Strip of the parametrization as collection of polygons.
		 */
		protected PiVector[] m_strip;
		protected final static double EPS = 1E-7;
		  protected PiVector[]	m_patch;

		  protected PiVector[]	m_patchNeighbor;
		  protected PuDouble	m_cutAngle;
		  protected PiVector[]	m_vertPatch;
		  protected PiVector[][] m_loop;
		  protected boolean 	m_hasPatchConnectivity;
		  protected boolean  	m_hasPatchNeighbor;
		  protected boolean  	m_hasPatchStrip;
		  protected boolean[][] m_edgeOrientation;
		  protected PvDisplayIf m_display;
		  protected  PdVector[] m_polygonsPerElement;

		  protected  Thread m_thread;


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
			  // The strip is built only on the first call and kept for later complexes.
			  if (m_strip == null) m_strip = makeStrip();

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

}
