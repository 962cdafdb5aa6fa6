package devEZ.projects.meshingAlg;

import dev.util.kdtree.PuKdTree;

import devEZ.tools.C;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import jv.geom.PgElementSet;
import jv.geom.PgPointSet;
import jv.geom.PgPolygonSet;
import jv.loader.PjImportModel;
import jv.number.PuDouble;
import jv.number.PuInteger;
import jv.object.PsConfig;
import jv.object.PsDebug;
import jv.project.PgGeometryIf;
import jv.project.PjProject;
import jv.project.PvViewerIf;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;
import jv.vecmath.PuVectorGeom;

public class PjComplex extends PjProject implements ActionListener {
    
	 static String m_defFileName = "models/fandisk.obj";
	
	protected String m_fileName;
	protected PjImportModel m_import;
	
	protected PuInteger k;
	protected PuDouble queueFilter;
	protected boolean respectQueueFilter;
	protected boolean generateSegmentation;
	
	protected PgPointSet pts;
	protected PgElementSet complex;
	protected ArrayList<int []> faces;
	protected int [][] pointToPoint;
	protected int [] nptp;
	protected int [][] pointToFace;
	protected int [] nptf;
	protected boolean [] pointSaturated;
	
	protected PdVector p0;
	protected PdVector n0;
	protected PdVector proj = new PdVector(3);
	
	protected PdVector v;
	protected PdVector u1;
	protected PdVector u2;
	
	protected PiVector face;
	
	protected PdVector nH;
	protected double dH;
	
	protected double maxMinusValue;
	protected double minPlusValue;
	
	protected int maxMinusIndex;
	protected int minPlusIndex;
	
	protected int nvn;
	protected int latestFaceIndex;
	protected int [] validNeighbors;

	/**
	 * Candidate edge between points i and j, ordered by descending squared distance d.
	 * */
	class QueueEntry implements Comparable<QueueEntry> {
		int i;
		int j;
		Double d;
		
		public QueueEntry(int i, int j, double d) {
			this.i = i;
			this.j = j;
			this.d = d;
		}
		
		@Override
		public int compareTo(QueueEntry o) {
			// Reversed comparison, so sorting puts the longest candidate edges first and the
			// shortest last.
			return o.d.compareTo(this.d);
		}
	}
	
	public PjComplex() {
		this(PsConfig.getCodeBase() + m_defFileName);
	}
	
	public PjComplex(String fileName) {
		super(fileName);
		if (fileName == null) fileName = "Unknown file name";
		m_fileName = fileName;
		m_import = new PjImportModel();
		m_import.setTypeOfInfoPanel(1);
		m_import.setFileName(fileName);
		m_import.addActionListener(this);
		// Only the exact class initializes here, so that a subclass can finish its own setup
		// before init runs.
		if (getClass() == PjComplex.class) init();
	}
	
	/**
	 * Needs pts loaded and k and queueFilter initialized. Faces are built only from points of pts,
	 * and no new vertices are created.
	 */
	public void createComplex() {
		// Remove older complexes and segmentations from geometry list.
		for (PgGeometryIf g : m_display.getGeometries()) if ("Complex".equals(g.getName()) || g.getName().contains("Segment")) m_display.removeGeometry(g);
		
		// Starting the teeth pair generation.
		C.startTimer();
		
		int nov = pts.getNumVertices();		
		
		// Initializing fields.
		pointToPoint = new int[nov][];
		nptp = new int[nov];
		pointToFace = new int[nov][];
		nptf = new int[nov];
		pointSaturated = new boolean[nov];		
		faces = new ArrayList<int []>();
		
		// Global tooth pair generation.
		ArrayList<QueueEntry> queue = generateQueue(nov);
		int queueIndex = queue.size()-1;
		int e0;
		int e1;
		// Walks the sorted queue from its end, so the shortest candidate edges are tried first.
		while(queueIndex > -1) {
			e0 = queue.get(queueIndex).i;
			e1 = queue.get(queueIndex--).j;
			if (!pointSaturated[e0] && !pointSaturated[e1] && nptp[e0] < pointToPoint[e0].length && nptp[e1] < pointToPoint[e1].length) {
				// The edge must be acceptable from both endpoints' tangent planes, since each
				// check only uses the first point's normal and fan.
				if (oneSimplex(e0,e1) && oneSimplex(e1,e0)) {
					pointToPoint[e0][nptp[e0]++] = e1;
					pointToPoint[e1][nptp[e1]++] = e0;
					twoSimplices(e0,e1);
				}
			}
		}
		C.getTime("Complex created");
		
		// Base visualisation creation.
		pts.setVisible(false);
		m_display.update(pts);		
		// Shares the point set's vertex array, so face indices from the queue pass map directly to
		// these vertices.
		complex = new PgElementSet(3);
		complex.setName("Complex"); 
		complex.setGlobalElementColor(C.LIGHT_TEAL);
		complex.setNumVertices(nov);
		complex.setVertices(pts.getVertices());
		int nof = faces.size();
		complex.setNumElements(nof);
		for(int f = 0; f < nof; f++) {
			complex.setElement(f, faces.get(f));
		}
		m_display.addGeometry(complex);
		m_display.update(complex);
		C.getTime("Visualization created");
		
		if (generateSegmentation) getSegmentation();
	}
	
	
	/**
	 * Class intended to asynchronously generate the queue nearest neighborhoods in a concurrent system.
	 * */
	class NhdGen extends Thread {

		int startIndex;
		int endIndex;
		PuKdTree tree;
		PiVector [] nhd;
		
		public NhdGen(int startIndex, int endIndex, PuKdTree tree, PiVector [] nhd) {
			this.startIndex = startIndex;
			this.endIndex = endIndex;
			this.tree = tree;
			this.nhd = nhd;
		}
		@Override
		public void run() {
			int neighborCount = k.getValue();
			
			for (int i = startIndex; i < endIndex; i++) {
				// Normalizes the stored normal in place, so later dot products with it are
				// cosines.
				pts.getVertexNormal(i).normalize();
				// Each thread writes only its own index range of these shared arrays. Every row
				// gets k slots for neighbours and incident faces.
				pointToPoint[i] = new int[neighborCount];
				pointToFace[i] = new int[neighborCount];
				nhd[i] = tree.getNearestNeighbors(i, neighborCount, -1., false);
			}
		}
		
	}
	
	/**
	 * Generate the queue of tooth pair candidates. 
	 */
	protected ArrayList<QueueEntry> generateQueue(int nov){
		
		// Generating the pointers towards nearest neighbor point precursors.
		PuKdTree tree = new PuKdTree(pts);
		PiVector [] nhd = new PiVector[nov];
		
		int not = Runtime.getRuntime().availableProcessors();
		NhdGen [] gens = new NhdGen[not];
		for(int threadIndex = 0; threadIndex < not; threadIndex++) {
			// Integer split covers every index once with no overlap. For example, nov=10 and 4
			// threads give ranges 0-2, 2-5, 5-7 and 7-10.
			gens[threadIndex] = new NhdGen(threadIndex*nov/not, (threadIndex+1)*nov/not, tree, nhd);
			gens[threadIndex].start();
		}
		for(NhdGen gen: gens) {
			try {
				gen.join();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		C.getTime("Queue: Nhd created");
		
		// Generating the queue
		ArrayList<QueueEntry> queue = new ArrayList<QueueEntry>();
		int j;
		PdVector p;
		PdVector n;
		if (respectQueueFilter) {
			double filterValue = queueFilter.getValue();
			for(int i = 0; i < nov; i++) {
				p = PdVector.copyNew(pts.getVertex(i));
				n = PdVector.copyNew(pts.getVertexNormal(i));
				for(int neighborIndex: nhd[i].m_data) {
					j = neighborIndex;
					// Normals were normalized in NhdGen, so this is a cosine. The default 0.9
					// keeps pairs whose normals differ by at most about 25.8 degrees.
					if (PdVector.dot(n, pts.getVertexNormal(j)) >= filterValue) {
						queue.add(new QueueEntry(i, j, PdVector.sqrDist(p, pts.getVertex(j))));
						// Dropping i from j's list keeps the pair from being queued a second time
						// as (j, i) when j is processed.
						if (nhd[j].contains(i)) nhd[j].removeEntry(nhd[j].getIndexOf(i));
					}
				}
			}			
		} else {
			for(int i = 0; i < nov; i++) {
				p = PdVector.copyNew(pts.getVertex(i));
				for(int neighborIndex: nhd[i].m_data) {
					j = neighborIndex;
						queue.add(new QueueEntry(i, j, PdVector.sqrDist(p, pts.getVertex(j))));
						if (nhd[j].contains(i)) nhd[j].removeEntry(nhd[j].getIndexOf(i));
				}
			}			
		}
		C.getTime("Queue created");
		queue.sort(null);
		C.getTime("Queue sorted");		
		return queue;
	}
	
	
	/**
	 * Checks whether point e1 can be considered as one of perfect neighbors of point e0. 
	 * */
	protected boolean oneSimplex(int e0, int e1) {
		// Projecting point e1 on the tangent plane of point e0.
		p0 = PdVector.copyNew(pts.getVertex(e0));						// To shorten components obtention.
		n0 = PdVector.copyNew(pts.getVertexNormal(e0));				// To shorten components obtention.
		PuVectorGeom.projectPointToPlane(proj, pts.getVertex(e1), p0, n0);	// Projected vertex obtained.
		v = PdVector.subNew(proj, p0);									// Vector perpendicular to the normal.
		v.normalize();															// Normalizing it.
		
		// Checking whether the projected point lies in the same direction as another of the neighborhood vertices of e0.
		for(int oneNeighborIndex = 0; oneNeighborIndex < nptp[e0]; oneNeighborIndex++) {
			// Projecting current neighbor on the tangent plane of e0.
			PuVectorGeom.projectPointToPlane(proj, pts.getVertex(pointToPoint[e0][oneNeighborIndex]), p0, n0);				
			PdVector u = PdVector.subNew(proj, p0);
			u.normalize();
			// A dot product within ACCURACY of 1 means e1 projects onto the same ray as an
			// existing neighbour, which would create overlapping edges.
			if (Math.abs(PdVector.dot(u, v)-1.) < C.ACCURACY) return false;
		}
		
		// Projecting the other vertices of the faces incident to e0 in the tangent plane of e0.
		for(int incidentFaceIndex = 0; incidentFaceIndex < nptf[e0]; incidentFaceIndex++) {
			face = new PiVector(faces.get(pointToFace[e0][incidentFaceIndex]));
			face.removeEntry(face.getIndexOf(e0));
			
			// Checking whether the direction towards e1 lies inside the angle of an incident face.
			PuVectorGeom.projectPointToPlane(proj, pts.getVertex(face.getEntry(0)), p0, n0);				
			u1 = PdVector.subNew(proj, p0);
			u1.normalize();
			PuVectorGeom.projectPointToPlane(proj, pts.getVertex(face.getEntry(1)), p0, n0);				
			u2 = PdVector.subNew(proj, p0);
			u2.normalize();
			// Opposite-signed cross products put v between u1 and u2. The angle sum below pi rules
			// out the reflex side, so e1 is rejected only when its direction falls inside the
			// face's own angle.
			if (PdVector.dot(PdVector.crossNew(u1,v),PdVector.crossNew(u2,v)) < 0 && Math.acos(PdVector.dot(u1,v))+Math.acos(PdVector.dot(u2,v)) < Math.PI)
					return false;
		}
		return true;
	}	
	
	/**
	 * Generates at most two triangles on the edge between e0 and e1.
	 * */
	protected void twoSimplices(int e0, int e1) {
		// Getting all common neighbors of e0 and e1.
		validNeighbors = new int [nptp[e0]];
		nvn = 0;
		// Runs after e0 and e1 were linked, so e1 is in e0's list but e0 is not in its own. The
		// common neighbours therefore never include e0 or e1.
		for(int index0 = 0; index0 < nptp[e0]; index0++) {
			for(int index1 = 0; index1 < nptp[e1]; index1++) {
				if (pointToPoint[e0][index0] == pointToPoint[e1][index1]) {
					validNeighbors[nvn++] = pointToPoint[e0][index0];
				}
			}
		}

		// Getting the equation of the H helper plane.				
		p0 = PdVector.copyNew(pts.getVertex(e0));										// Will be used in the tangent plane projecting calculation.
		n0 = PdVector.copyNew(pts.getVertexNormal(e0));								// Will be used in the tangent plane projecting calculation.
		PuVectorGeom.projectPointToPlane(proj, pts.getVertex(e1), p0, n0);		// Projection of vertex e1 on the tangent plane in e0.
		// H contains p0 and is spanned by the projected edge direction and n0. The sign of a
		// point's distance to H tells which side of the edge it lies on.
		nH = PdVector.crossNew(PdVector.subNew(proj, p0), n0);					// Normal of H.				
		nH.normalize();																			// Normalizing of H normal vector				
		dH = PdVector.dot(p0, nH);														// Constant value for H helper plane equation.
		
		// Finding the nearest vertex to H on each side.
		maxMinusIndex = -1;
		minPlusIndex = -1;
		maxMinusValue = Double.NEGATIVE_INFINITY;
		minPlusValue = Double.POSITIVE_INFINITY;
		// Only the nearest common neighbour on each side of H is kept, so at most one triangle is
		// added per side. A neighbour lying exactly on H (value 0) is ignored.
		for (int j=0; j<nvn; j++) {
			PuVectorGeom.projectPointToPlane(proj, pts.getVertex(validNeighbors[j]), p0, n0);
			double value = PdVector.dot(nH, proj) - dH;
			if (value > 0 && value < minPlusValue) {
				minPlusValue = value;
				minPlusIndex = validNeighbors[j];
			} else if (value < 0 && value > maxMinusValue) {
				maxMinusValue = value;
				maxMinusIndex = validNeighbors[j];
			}
		}	
		
		// Adding generated triangle(s)(at most 2)
		if (maxMinusIndex != -1) {
			latestFaceIndex = faces.size();
			faces.add(new int[] {e0, e1, maxMinusIndex});
			pointToFace[e0][nptf[e0]++] = latestFaceIndex;
			pointToFace[e1][nptf[e1]++] = latestFaceIndex;
			pointToFace[maxMinusIndex][nptf[maxMinusIndex]++] = latestFaceIndex;
			updatePointSaturation(e0);
			updatePointSaturation(e1);
			updatePointSaturation(maxMinusIndex);
		}
		
		// Adding generated triangle(s)(at most 2)
		if (minPlusIndex != -1) {
			latestFaceIndex = faces.size();
			faces.add(new int[] {e0, e1, minPlusIndex});
			pointToFace[e0][nptf[e0]++] = latestFaceIndex;
			pointToFace[e1][nptf[e1]++] = latestFaceIndex;
			pointToFace[minPlusIndex][nptf[minPlusIndex]++] = latestFaceIndex;
			updatePointSaturation(e0);
			updatePointSaturation(e1);
			updatePointSaturation(minPlusIndex);
		}
	}
	
	/**
	 * Marks a point as saturated once its incident faces form a closed fan.
	 * */
	protected void updatePointSaturation(int index) {
		PiVector attachedTwoSimplices = new PiVector();
		for (int j = 0; j<nptf[index]; j++) {
			attachedTwoSimplices.concat(new PiVector(faces.get(pointToFace[index][j])));
		}
		attachedTwoSimplices.sort();
		attachedTwoSimplices.removeSuccessiveDuplicates();
		// A closed fan of n triangles around a point uses n+1 distinct vertices: the point plus n
		// ring vertices, for example 6 faces and 7 vertices. An open fan of n faces has n+2.
		if (attachedTwoSimplices.getSize() == nptf[index]+1) {
			pointSaturated[index] = true;
		}
	}
	
	/**
	 * Adds the generated segments, coloured, to the display.
	 * */
	protected void getSegmentation() {
		// Getting segmentation.
		PiVector [] segments = generateSegmentation();

		// Creating and adding visualizations
		int nos = segments.length-1;
		Color [] colors = C.colorInterpolation(C.LIGHT_TEAL, C.LIGHT_BEIGE, nos);
		PgElementSet segment;
		for (int s = 0; s < nos; s++) {
		    segment = new PgElementSet(3);
			segment.setName("Segment "+s); 
			segment.setNumVertices(pts.getNumVertices());
			segment.setVertices(pts.getVertices());
			for (int i: segments[s].m_data) segment.addElement(complex.getElement(i));
		    segment.removeUnusedVertices();
			segment.setGlobalElementColor(colors[s]);
			m_display.addGeometry(segment);
			m_display.update(segment);
		}
		
		// Creating and adding features visualization.
		PgPointSet features = new PgPointSet(3);
		features.setName("Segment Features"); 
		for(int pointIndex: segments[nos].m_data) features.addVertex(pts.getVertex(pointIndex));
		features.setGlobalVertexColor(C.DARK_BEIGE);
		m_display.addGeometry(features);
		m_display.update(features);
	}
	
	/*
	 * Generates an array of segments. Segments are arrays of face indices describing connected parts of the tooth pair complex.
	 * The last entry holds the indices of points not belonging to any face.
	 * */
	protected PiVector[] generateSegmentation() {
		// Initialization of future primary elements arrays.
		complex.makeNeighbour();
		ArrayList<PiVector> segments = new ArrayList<PiVector>();
		PiVector visited = new PiVector();
		PiVector faceIndices = new PiVector();
		int nof = complex.getNumElements();
		for (int i = 0; i < nof; i++) faceIndices.addEntry(i);		
		
		// Segments gathering.
		PiVector queue;
		int nbr = 0;
		// Each pass floods one edge-connected component, starting from the lowest remaining face
		// index.
		while(faceIndices.getSize() != 0) {
			// Seeds new queue into the next array index.
			segments.add(new PiVector());
			queue = new PiVector(new int[] {faceIndices.getEntry(0)});
			int elemIndex;
						
			// Traversing the neighboring faces starting from the seed face.
			while (queue.getSize() != 0) {
				// FIFO order makes this a breadth-first traversal.
				elemIndex = queue.getEntry(0);
				queue.removeEntry(0);
				segments.get(nbr).addEntry(elemIndex);
				faceIndices.removeEntry(faceIndices.getIndexOf(elemIndex));
				visited.addEntry(elemIndex);
				PiVector fnhd = PiVector.copyNew(complex.getNeighbour(elemIndex));
				// An index of -1 marks a face edge with no neighbouring face. Checking the queue
				// and the visited set keeps each face from being enqueued twice.
				for(int j: fnhd.m_data) if (!queue.contains(j) && !visited.contains(j) && j != -1) queue.addEntry(j);
			}
			
			nbr++;
		}
		
		// After the loop nbr equals the number of face segments, which is also the index of this
		// list of points with no face.
		segments.add(new PiVector());
		int nov = pts.getNumVertices();
		for(int i = 0; i < nov; i++) {
			int faceAtI = complex.getElementWithVertex(i);
			if (faceAtI == -1) segments.get(nbr).addEntry(i);
		}
		
		PiVector [] segmentArray = new PiVector[segments.size()];
		for(int i = 0; i <= nbr; i++) segmentArray[i] = PiVector.copyNew(segments.get(i));
		return segmentArray;
	}
	
	
	/**
	 * Checks whether the generated complex is a manifold.
	 * */
	public void checkManifold() {
		complex.makeNeighbour();
		ManifoldCheck.checkManifold(complex);
	}
	
	public void init() {
		super.init();
		k = new PuInteger("k");
		k.addUpdateListener(this);
		// The default k is 20 nearest neighbours per point. This also sets the capacity of each
		// point's neighbour and face rows.
		k.setDefBounds(1,100, 1, 1);
		k.setDefValue(20);
		k.init();
		queueFilter = new PuDouble("Queue Filter");
		queueFilter.addUpdateListener(this);
		// Bounds match the range of a cosine between unit normals.
		queueFilter.setDefBounds(-1,1, 0.1, 0.5);
		queueFilter.setDefValue(0.9);
		queueFilter.init();
	}
	
	public void start() {
		super.start();
		PvViewerIf viewer = getViewer();
		m_display.setBackgroundColor(Color.WHITE);
		if (viewer != null) {
			String model = viewer.getParameter("model");
			if (model != null) m_fileName = PsConfig.getCodeBase() + model; 
		}
		m_import.load(m_fileName);
		if (     m_import.getGeometry() instanceof PgElementSet 
			  || m_import.getGeometry() instanceof PgPointSet 
			  || m_import.getGeometry() instanceof PgPolygonSet) {
			addGeometry(m_import.getGeometry());
			fitDisplays();
		}
		afterGeomLoaded();		
	}
		
	public boolean setGeometry(PgGeometryIf geom) {
		m_geom = (PgPointSet)geom;
		return true;
	}
	
	public void actionPerformed(ActionEvent event) {
		if (event.getSource() == m_import) {
			PsDebug.notify("(m_import): called");
			if ( m_import.getConfirm() == 2) {
				if (  m_import.getGeometry() instanceof PgElementSet
					||m_import.getGeometry() instanceof PgPointSet
					||m_import.getGeometry() instanceof PgPolygonSet) {
						addGeometry(m_import.getGeometry());
						fitDisplays();
				}
			} else if ( m_import.getConfirm() == 1) {
				fitDisplays();
			} else if ( m_import.getConfirm() == 0) {
				m_geom = (PgPointSet)m_import.getGeometry();
				if (!addGeometry(m_geom)) return;
			}
			fitDisplays();
		}
		afterGeomLoaded();
	}
	
	public void afterGeomLoaded() {
		System.out.println("Loaded geometry: "+m_fileName);
		m_geom = (PgPointSet)m_import.getGeometry();
		pts = (PgPointSet) m_geom;
	}
	
	public void load(String filepath) {		
		m_fileName = filepath;
		m_import.load(m_fileName);
		if (     m_import.getGeometry() instanceof PgElementSet 
			  || m_import.getGeometry() instanceof PgPointSet 
			  || m_import.getGeometry() instanceof PgPolygonSet) {
			addGeometry(m_import.getGeometry());
			fitDisplays();
		}
		afterGeomLoaded();		
	}
	
	public boolean update(Object event) {
		if (event == k) {
			System.out.println(" Value k: " + k.getValue());
			return true;
		} else if (event == queueFilter) {
			System.out.println(" Value Queue Filter: " + queueFilter.getValue());
			return true;
		} else
		return super.update(event);
	}
	
	public void setRespectQueueAngle(boolean value) {
		respectQueueFilter = value;
		if(value) System.out.println(" Queue generation respects queue filter.");
		else System.out.println(" Queue generation does not respect queue filter.");
	}
	
	public void setGenerateSegmentation(boolean value) {
		generateSegmentation = value;
		if(value) System.out.println(" Segmentation activated.");
		else System.out.println(" Segmentation not activated.");
	}
}
