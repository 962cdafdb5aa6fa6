package rentaNia;

import mineVik.PgFrameField;
import mineVik.PnFrameField;

import java.awt.Component;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import jv.geom.PgElementSet;
import jv.geom.PgVectorField;
import jv.object.PsDebug;
import jv.project.PgGeometry;
import jv.project.PgGeometryIf;
import jv.project.PvDisplayIf;
import jv.project.PvPickEvent;
import jv.project.PvPickListenerIf;
import jv.vecmath.PdBary;
import jv.vecmath.PdBaryDir;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;

import jvx.geom.PgPolygonOnElementSet;
import jvx.geom.PgPolygonSetOnElementSet;
import jvx.geom.PwBary;
import jvx.geom.PwCleanMesh;
import jvx.geom.PwShapeOperator;
import jvx.project.PjWorkshop;

/** Workshop to shoot geodesic or principal curvature lines on triangle meshes.
 */
public class PwShootLines extends PjWorkshop implements PvPickListenerIf, MouseListener {

	public static final int NUM_METHODS=2;
	public static final int METHOD_GEODESIC = 0;
	public static final int METHOD_PRINCIPAL_CURVATURE = 1;


	public static final String METHODNAMES[] = {
		"Geodesic",			// 0
		"Principal curvatures"		// 1
	};

	private static final int DEFAULT_METHOD = METHOD_GEODESIC;


	/**  Index of the method used for the line directions,
	 *   METHOD_GEODESIC or METHOD_PRINCIPAL_CURVATURE, or -1 if set by hand.
	 */
	protected int m_methodInd;


	/**
	* Handle to the geometry.
	*/
	protected PgElementSet m_geom = null;


	protected PnLineDirIf m_lineDir;
	protected PdBary m_initialBary;

	protected PgPolygonOnElementSet m_poly;
	protected PgPolygonSetOnElementSet m_polySet;
	protected static int m_polyNo;
	protected boolean m_firstTime;

	public static final int MAX_POLYGON_LEN = 2048;

	/**
	* Constructor using given name.
	*/
	public PwShootLines(String name) {
		super(name);
		// m_geom is still null at this point, so this only records the method index; setGeometry()
		// builds the line direction later.
		setMethod(DEFAULT_METHOD);
		// Only the exact class calls init() here; a subclass must call init() itself once its own
		// constructor has run.
		if (getClass() == PwShootLines.class) {
			init();
		}
	}

	/**
	* Constructor.
	* @param	name	workshop name.
	* @param	geom	element set.
	*/
	public PwShootLines(String name, PgElementSet geom) {
		this(name);
		setGeometry(geom);
	}




	/**
	* Initialize generic workshop. Recursively initialize adjoint object.
	*/
	public void init() {
		super.init();
	}


	/**
	* Set pointer to viewer.
	*/
	public void setDisplay(PvDisplayIf display) {
		// Move the polygon set from the old display to the new one, so it is never shown in both.
		if(m_display!=null && m_polySet!=null)
			m_display.removeGeometry(m_polySet);
		if(m_display!=null) {
			m_display.removePickListener(this);
			((Component)m_display).removeMouseListener(this);
		}
		super.setDisplay(display);
		display.addPickListener(this);
		((Component)display).addMouseListener(this);
		if(m_display!=null && m_polySet!=null)
			m_display.addGeometry(m_polySet);

	}

	/**
	* Set geometry, starts workshop.
	* @param	geom	geometry to work with
	*/
	public void setGeometry(PgGeometry geom) {
		if (geom == null || !(geom instanceof PgElementSet)) {
			PsDebug.warning("Geom is not an element set.");
			return;
		}
		// Preprocessing changes the mesh before it is accepted; on failure the workshop keeps its
		// previous geometry.
		if (!preprocessGeometry((PgElementSet)geom))
			return;
		
		super.setGeometry(geom);
		m_geom = (PgElementSet)geom;
		// The snapshot is taken after triangulation, so reset() restores the preprocessed mesh,
		// not the raw input.
		save();

		if(m_display!=null && m_polySet!=null)
			m_display.removeGeometry(m_polySet);
		
		// construct representation for polygon on geom
		m_polySet = new PgPolygonSetOnElementSet(m_geom);
		m_polySet.setName("Polygons");
		m_polySet.showVertices(false);

		
		if(m_display!=null)
			m_display.addGeometry(m_polySet);

		// Rebuild the line direction for the new mesh; -1 means a method set through
		// setLineDirMethod(), which is kept as it is.
		if (m_methodInd >= 0)
			setMethod(m_methodInd);
		update(this);
	}

	/**
	 * Checks if the geometry is manifold, and inits edge types.
	 * The geometry gets triangulated and oriented, and the global vector length is set
	 * from the average area of an element.
	 * @param geom
	 * @return if the preprocessing was succesful or not
	 */
	private static boolean preprocessGeometry(PgElementSet geom) {
		if (!PwCleanMesh.checkManifold(geom, false)) {
			PsDebug.warning("Geometry must be manifold.");
			return false;
		}
		// The line stepping below assumes three barycentric coordinates and per-element
		// neighbours, hence triangulation and edge stars.
		PgElementSet.triangulate(geom);
		PwCleanMesh.makeOrientation(geom);
		if (!geom.hasElementNormals())
			geom.makeElementNormals();
		geom.setEnabledEdges(true);
		geom.makeEdgeStars();
		
		// set global vector length to 1/2 the square root of the average
		// area of an element
		geom.setGlobalVectorLength(Math.sqrt(geom.getArea()/geom.getNumElements())/2);
		
		return true;
	}


	/**
	 * Reset the geometry.
	 */
	public void reset() {
		super.reset();
			if(m_geom==null || m_geomSave==null) return;
		m_geom.copy(m_geomSave);
	}

	/**
	 * Save the geometry.
	 */
	public void save() {
		if (m_geom == null) return;
		m_geomSave.copy(m_geom);
	}



	/**
	 * Update on geometry change.
	 */
	public boolean update(Object event) {

		return super.update(event);

	}


	/**
	*	Return name of workshop.
	*/
	public String getName() {
		return "ShootLines2 workshop";
	}

	public void selectGeometry(PgGeometryIf geom) {
	}

	public void pickDisplay(PvPickEvent pos) {
		// do nothing
	}
	public void dragDisplay(PvPickEvent pos) {
		// do nothing
	}

	
	public void pickInitial(PvPickEvent pos) {
		if (m_lineDir == null) {
			PsDebug.warning("No line dir method set.");
			return;
		}
		// cursor is placed in geometry
		int e = pos.getElementInd();
		PdBary bary = pos.getBary();
		bary.setElementInd(e);
		setFirstLinePoint(bary);
		
		m_polySet.update(m_polySet);
		m_poly.update(m_poly);
		
		// Arms mouseClicked(): a pick followed by a click without a drag shoots the whole line
		// both ways; dragInitial() disarms it.
		m_pickInitial = true;
	}
	
	public void dragInitial(PvPickEvent pos) {
		if(m_initialBary==null) {
			PsDebug.warning("Pick initial point first.");
			return;
		}
		m_pickInitial = false;
		int e = pos.getElementInd();
		PdBary bary = pos.getBary();
		bary.setElementInd(e);
		dragLineToPoint(bary);
		m_poly.update(m_poly);
	}
	

	
	public void pickVertex(PgGeometryIf geom, int index, PdVector vertex) {
		// do nothing
	}

	public void dragVertex(PgGeometryIf geom, int index, PdVector vertex) {
		// do nothing
	}

	public void markVertices(PvPickEvent pos) {
		// do nothing
	}

	public void unmarkVertices(PvPickEvent pos) {
		// do nothing
	}


	public void setLineDirMethod(PnLineDirIf method) {
		m_methodInd=-1;
		m_lineDir = method;
	}

	
	private void setFirstLinePoint(PdBary bary) {
		if (m_lineDir == null) {
			PsDebug.warning("No line dir method set.");
			return;
		}
		// Points off the mesh (negative element index) or with fewer than three coordinates are
		// ignored.
		if(bary.getElementInd()<0 || bary.m_data.length<3)
			return;
		m_initialBary = bary;
		
		m_firstTime = true;
		
		initNewPolygon();
		// The polygon starts as two coincident vertices: vertex 0 is the fixed start and vertex 1
		// the tip that updateShootLine() moves. It reads the last two vertices, so it needs at
		// least two.
		m_poly.setVertexBary(0, bary);
		m_poly.setVertexBary(1, bary);
				
	}
	private void initNewPolygon(){
		// The previous polygon moves into the polygon set, so only the current polygon is a
		// separate display geometry.
		m_display.removeGeometry(m_poly);
		if(m_poly!=null)
			m_polySet.addPolygonBary(m_poly);
		
		m_poly = new PgPolygonOnElementSet(m_geom);
		m_poly.showVertices(false);
		m_poly.setGlobalEdgeSize(2.);
		// m_polyNo is static, so the numbering is shared by all instances.
		m_poly.setName("Polygon "+(m_polyNo++));
		m_poly.setNumVertices(2);
		m_display.addGeometry(m_poly);
	}

	private void dragLineToPoint(PdBary endPointBary){
		if(m_initialBary==null) {
			PsDebug.warning("Call setFirstLinePoint() first");
			return;
		}
		PnLineDirIf lineDir = m_lineDir;
		PdVector endPoint;
		if(endPointBary==null){
			endPoint = null;
			// Without an end point the first shot after a pick starts in the default direction
			// of the picked point. Later drags keep it and only extend or shorten the line.
			if(m_firstTime){
				m_lineDir.initializeDirection(m_initialBary);
				m_firstTime = false;
			}
			// Free shooting with no end point stops after 1000 vertices, not MAX_POLYGON_LEN.
			updateShootLine(m_geom, m_poly, lineDir, endPoint, 1000);
		}
		else{
			if(endPointBary.getElementInd()<0 || endPointBary.m_data.length<3)
				return;
			endPoint = PwBary.getVertex(null, m_geom, endPointBary);
			if(m_firstTime){
				m_lineDir.initializeDirection(m_initialBary, endPoint);
				m_firstTime = false;
			}
			updateShootLine(m_geom, m_poly, lineDir, endPoint, MAX_POLYGON_LEN);
		}

	}









	/**
	 * Extends or shortens poly from its last vertex, following lineDir toward endPoint, or until
	 * it stops when endPoint is null. The last vertex must lie in the element lineDir currently
	 * points in.
	 */
	public static void updateShootLine(PgElementSet geom,PgPolygonOnElementSet poly, PnLineDirIf lineDir, PdVector endPoint, int maxPolygonLen){
		
		// geodesic using the first part of the polygon + lineDir.initialize.., which uses the last point of the polygon
		int vIdx = poly.getNumVertices()-1;		
		PdBary currentVertexBary = PdBary.copyNew(poly.getVertexBary(vIdx));
		PdVector currentVertex = PdVector.copyNew(poly.getVertex(vIdx));
		int e = currentVertexBary.getElementInd();
		PiVector element = geom.getElement(e);
		int prevE = poly.getVertexBary(vIdx-1).getElementInd();
		PdBaryDir currentDirBary = lineDir.getDirection(null);


		if(currentDirBary.getElementInd()!=e){
			PsDebug.warning("invalid polygon: it does not end on current element of lineDir");
			return;
		}

		PdVector currentDir = new PdVector(3);
		PdBaryDir.getVector(currentDir, currentDirBary, 
				geom.getVertex(element.m_data[0]),
				geom.getVertex(element.m_data[1]),
				geom.getVertex(element.m_data[2])
		);

		// check if we have to go forward, or shorten the polygon
		boolean shorten = false;
		if(endPoint!=null){
			PdVector lineEndPoint = (PdVector)poly.getVertex(poly.getNumVertices()-1);
			PdVector destDir = PdVector.subNew(endPoint, lineEndPoint);
			// The end point lies behind the tip when it is on the far side of the current
			// direction.
			shorten = destDir.dot(currentDir) < 0.;
		}
		// With only two vertices there is nothing to remove, so the line turns round and grows the
		// other way.
		if(shorten && poly.getNumVertices()==2){
			shorten = false;
			lineDir.reverse();
		}


		PdVector tmp = new PdVector(3);
		boolean stop=false;
		currentDirBary = new PdBaryDir(3);
		currentDir = new PdVector(3);

		// While shortening, the walk runs backward along the line; the direction is restored at
		// the end.
		if(shorten){
			lineDir.reverse();
		}

		while(!stop){ // if the polygon is not yet finished, or if we have to shorten the polygon

			int locIdx=-1;		
			stop=true;

			// establish current direction
			lineDir.getDirection(currentDirBary);
			PdBaryDir.getVector(currentDir, currentDirBary, 
					geom.getVertex(element.m_data[0]),
					geom.getVertex(element.m_data[1]),
					geom.getVertex(element.m_data[2])
			);

			// establish maximal time over which we can go
			double time=0.;
			if(endPoint!=null){
				tmp.sub(endPoint, currentVertex);
				double distEndPoint =  currentDir.dot(tmp)/currentDir.length();
				// Behind the tip: only in the first segment may the step go backward past the
				// start. Otherwise the tip stays where it is.
				if(distEndPoint<0.){
					if(vIdx==1){
						time = -distEndPoint;
						if(shorten){
							lineDir.reverse();
							shorten=false;
						}
						currentDirBary.multScalar(-1.);

					}
					else		
						time = 0.;
				}
				else
					time = distEndPoint;
			}
			else
				time = Double.MAX_VALUE;

			for (int i=0; i<3; i++) {
				// t is the time at which coordinate i reaches zero, i.e. the edge opposite vertex
				// i is hit. Example: coordinate 0.2, direction -0.5 gives t = 0.4.
				double t = -currentVertexBary.m_data[i]/currentDirBary.m_data[i];
				// When shortening, leave only through the edge shared with the previous element,
				// retracing the line.
				if (shorten && geom.getNeighbour(e).m_data[i]==prevE && t<time) {			
					// localIdx of the next element is given
					time = t; stop=false; locIdx = i;
				}
				// When growing, take the nearest edge ahead whose coordinate decreases.
				if (!shorten && currentDirBary.m_data[i]<0. && t>=0. && t<time) {
					// neighbour through i-th vertex (edge of locIdx).
					time = t; stop=false; locIdx = i;
				}
			}
			currentDirBary.multScalar(time);
			currentVertexBary.add(currentDirBary);
			poly.setVertexBary(vIdx, currentVertexBary);

			if (locIdx>=0) {				
				int ne = geom.getNeighbour(e).m_data[locIdx];
				if(ne==prevE && !shorten) break; // otherwise we would now never shorten

				// neighbour element
				if(!shorten){
					// Growing: the edge crossing just stored stays as a vertex, and a new tip
					// vertex is appended.
					poly.addVertex(new PdVector(3));
					vIdx++;
					poly.setVertexBary(vIdx, e, currentVertexBary);
					prevE = e;
				}
				else{
					// Shortening drops the tip. At vIdx 1 nothing is left to retrace, so growth
					// resumes with no previous element.
					poly.setNumVertices(poly.getNumVertices()-1);
					vIdx--;
					if(vIdx==1){
						shorten = false;
						prevE = -1;
					}
					else
						prevE = poly.getVertexBary(vIdx-1).getElementInd();

				}
				PiVector nElement = geom.getElement(ne);
				if (nElement==null) // boundary edge
					break;	

				// (2.1) go to this neighbour element
				// compute barycentric coord in new neighbour element,
				// first get two local ind of non-zero barycentric coord for e
				int idx1 = (locIdx+1)%3;
				int nIdx1 = nElement.getIndexOf(element.m_data[idx1]);
				int idx2 = (locIdx+2)%3;
				int nIdx2 = nElement.getIndexOf(element.m_data[idx2]);

				// create barycentric coordinates in neighbour element
				PdBary nBary = new PdBary(0., 0., 0.);
				nBary.m_data[nIdx1] = currentVertexBary.m_data[idx1];
				nBary.m_data[nIdx2] = currentVertexBary.m_data[idx2];
				currentVertexBary.copy(nBary);					
				//Set actual element index
				currentVertexBary.setElementInd(ne);
				currentVertexBary.getVertex(currentVertex,
						geom.getVertex(nElement.m_data[0]), 
						geom.getVertex(nElement.m_data[1]), 
						geom.getVertex(nElement.m_data[2]));
				e = ne;
				element = nElement;
				// Notify strip that we walk to another element				
				if(!lineDir.goToNeighbourElement(locIdx)){
					stop = true;
				}
			}
			if(vIdx>=maxPolygonLen){
				break;
			}

		} // for all elements
		poly.setVertexBary(vIdx, currentVertexBary);

		// Undo the reversal used for retracing so lineDir again points along the line.
		if(shorten)
			lineDir.reverse();

	}








	public static boolean shootLine(PgElementSet geom,PdBary startPoint, PnLineDirIf lineDir, double stepWidth,
			PgPolygonOnElementSet poly, PdBary outBary){
		return shootLine(geom, startPoint, null, lineDir, stepWidth, poly, outBary);
	}
	public static boolean shootLine(PgElementSet geom,PdBary startPoint, PdVector endPoint, PnLineDirIf lineDir, double stepWidth,
			PgPolygonOnElementSet poly){
		return shootLine(geom, startPoint, endPoint, lineDir, stepWidth, poly, null);
	}



	/**
	 * Walks from startPoint for stepWidth along lineDir, or until the projection onto endPoint is
	 * reached. Each edge crossing is appended to poly when poly is given. Returns false at a
	 * boundary or when lineDir cannot change element. If outBary is given, it is overwritten with
	 * the final position.
	 */
	public static boolean shootLine(PgElementSet geom,PdBary startPoint, PdVector endPoint, PnLineDirIf lineDir, double stepWidth,
			PgPolygonOnElementSet poly, PdBary outBary){

		// needed arrays
		PdBary currentVertexBary;
		if(outBary==null)
			currentVertexBary = (PdBary)PdBary.copyNew(startPoint); 
		else{
			currentVertexBary = outBary;
			currentVertexBary.copy(startPoint);			
		}
		PdVector currentVertex = new PdVector(3);

		int e = currentVertexBary.getElementInd();
		int prevE = -1;	
		PdBaryDir currentDirBary = (PdBaryDir)lineDir.getDirection(null);

		if(currentDirBary.getElementInd()!=e){
			PsDebug.warning("invalid polygon: it does not end on current element of lineDir");
			return false;
		}

		PdVector currentDir = new PdVector(3);
		PdVector tmp = new PdVector(3);

		if(poly!=null){
			poly.addVertex(new PdVector(3));
			poly.setVertexBary(0, currentVertexBary.getElementInd(), currentVertexBary);
		}

		int numV = 1;
		double len = 0.;
		int num=0;
		boolean stop=false;
		boolean firstLoop = true;
		while(!stop){
			PiVector element = geom.getElement(e);
			// A negative step width shoots backward. It is made positive, so the flip happens
			// once.
			if(stepWidth<0.){
				currentDirBary.multScalar(-1.);
				stepWidth = -stepWidth;
			}
			int locIdx=-1;		
			stop=true;
			// time is what remains of the step budget; len accumulates the time already used.
			double time=stepWidth-len;
			if(endPoint!=null){
				PwBary.getVertex(currentVertex, geom, currentVertexBary);

				tmp.sub(endPoint, currentVertex);

				PdBaryDir.getVector(currentDir, currentDirBary, 
						geom.getVertex(element.m_data[0]),
						geom.getVertex(element.m_data[1]),
						geom.getVertex(element.m_data[2])
				);

				// establish maximal time over which we can go
				double distEndPoint =  currentDir.dot(tmp)/currentDir.length();

				if(distEndPoint<time)
					time = distEndPoint;
			}
			if(time<0.){
				// Only on the first step is the end point allowed to lie behind; lineDir itself is
				// reversed, so the change persists.
				if(firstLoop){
					time = -time;
					lineDir.reverse();
					currentDirBary.multScalar(-1.);
				}
				else		
					time = 0.;
			}


			for (int i=0; i<3; i++) {
				double t = -currentVertexBary.m_data[i]/currentDirBary.m_data[i];
				if (currentDirBary.m_data[i]<0. && t<time) {
					// neighbour through i-th vertex (edge of locIdx).
					time = t; stop=false; locIdx = i;
				}
			}
			currentDirBary.multScalar(time);
			currentVertexBary.add(currentDirBary);

			if(poly!=null){
				poly.addVertex(new PdVector(3));
				poly.setVertexBary(numV++, e, currentVertexBary);	
			}

			if (locIdx>=0) {				
				int ne = geom.getNeighbour(e).m_data[locIdx];
				if(ne<0)
					return false;
				if(ne==prevE)
				{
					// do not walk back: move along the edge instead
					lineDir.getDirection(currentDirBary);
					// Walking back into the previous element is replaced by sliding along the
					// edge. The crossing component is zeroed and the rest split into equal and
					// opposite parts, so the components still sum to zero. Example: (-0.4, 0.1,
					// 0.3) at locIdx 0 gives (0, 0.2, -0.2).
					currentDirBary.m_data[locIdx]=0.;
					double x = (Math.abs(currentDirBary.m_data[(locIdx+1)%3])+Math.abs(currentDirBary.m_data[(locIdx+2)%3]))/2;
					if(currentDirBary.m_data[(locIdx+1)%3]>0.){
						currentDirBary.m_data[(locIdx+1)%3]=x;
						currentDirBary.m_data[(locIdx+2)%3]=-x;
					}
					else{
						currentDirBary.m_data[(locIdx+1)%3]=-x;
						currentDirBary.m_data[(locIdx+2)%3]=x;
					}
				}
				else
				{
					prevE = e;
					if(!lineDir.goToNeighbourElement(locIdx)){
						PsDebug.warning("Cannot change to neighbour element");
						return false;
					}
					e = ne;

					// neighbour element
					PiVector nElement = geom.getElement(e);

					// compute barycentric coord in new neighbour element,
					// first get two local ind of non-zero barycentric coord for e
					int idx1 = (locIdx+1)%3;
					int nIdx1 = nElement.getIndexOf(element.m_data[idx1]);
					int idx2 = (locIdx+2)%3;
					int nIdx2 = nElement.getIndexOf(element.m_data[idx2]);

					// create barycentric coordinates in neighbour element
					PdBary nBary = new PdBary(0., 0., 0.);
					nBary.m_data[nIdx1] = currentVertexBary.m_data[idx1];
					nBary.m_data[nIdx2] = currentVertexBary.m_data[idx2];
					currentVertexBary.copy(nBary);					
					//Set actual element index
					currentVertexBary.setElementInd(e);


					lineDir.getDirection(currentDirBary);

				}


			}

			len += time;
			num ++;
			// Hitting the step cap returns true even if the full length was not covered.
			if(num>=MAX_POLYGON_LEN)
				return true;

			firstLoop = false;
		} // for all elements
		return true;
	}


	public void setMethod(int methodInd) {
		m_methodInd = methodInd;
		// Without geometry only the index is kept; setGeometry() calls this again.
		if (m_geom == null)
			return;
		PnFrameFieldLineDir ld;
		switch (methodInd) {
		case METHOD_GEODESIC :
			PnGeodesicLineDir gld = new PnGeodesicLineDir();
			gld.setGeometry(m_geom);
			m_lineDir = gld;
			break;
		case METHOD_PRINCIPAL_CURVATURE :
			ld = new PnFrameFieldLineDir();
			ld.setGeometry(m_geom);
			int numE = m_geom.getNumElements();
			PdVector[] cValues = PdVector.realloc(null, numE, 2);
			// cValues receives two curvature values per element, in addition to the returned
			// principal direction fields.
			PgVectorField[] vf = PwShapeOperator.makeElementBasedPrincipalCurvatures(m_geom, cValues, true);
			PgFrameField field = PnFrameField.makeFrameFieldFromVectorFields(m_geom, vf[0], vf[1], 4);
			PnFrameField.makeCovering(field, cValues, 3);
			ld.setFrameField(field);
			m_lineDir = ld;
			break;	
		default:
			// Unknown index: no line direction, and picking only warns.
			m_lineDir = null;
			break;
		}

	}

	private boolean m_pickInitial;
	
	public void mouseClicked(MouseEvent event){
		if(m_display==null)
			return;
		if(!m_pickInitial)
			return;
		
		if (m_initialBary == null) {
			PsDebug.warning("No point picked.");
			return;
		}
		m_pickInitial = false;
			
		if(true){
			// shoot the line forward, then backward from the initial point
			dragLineToPoint(null);
			m_poly.update(m_poly);
						
			// The forward line is moved into the set. A second polygon starts at the same point
			// and is shot the opposite way; m_firstTime is cleared so the reversed direction is
			// not re-aimed.
			setFirstLinePoint(m_initialBary);
			m_lineDir.initializeDirection(m_initialBary);
			m_lineDir.reverse();
			m_firstTime = false;
			updateShootLine(m_geom, m_poly, m_lineDir, null, 1000);
			
			m_polySet.update(m_polySet);
			m_poly.update(m_poly);
			
		}
	}
	

	public void mousePressed(MouseEvent e) {}
	public void mouseReleased(MouseEvent e) {}
	public void mouseEntered(MouseEvent e) {}
	public void mouseExited(MouseEvent e) {}



}
