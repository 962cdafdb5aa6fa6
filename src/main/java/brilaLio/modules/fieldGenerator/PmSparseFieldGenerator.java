/*
 * Builds per-element sparse direction constraints and trust weights on a parameterized triangle
 * mesh from principal curvature directions, and stores them on the geometry for a later field
 * computation. setGeometry attaches a covering of the current symmetry order and clears cached
 * curvature state. start then computes curvatures, selects trusted elements by the trust threshold
 * (a fraction of elements or an absolute weight) and a mean-curvature cutoff, and writes the
 * weights and unit directions. Boundary or sharp-edge alignment can then overwrite single
 * elements. Sharp edges come from dihedral angles between element normals and can be previewed as
 * a polygon set in the display.
 */
package brilaLio.modules.fieldGenerator;

import mineVik.PgCovering;

import brilaLio.geom.PgParamGeom;
import brilaLio.modules.PnModule;

import jv.geom.PgElementSet;
import jv.geom.PgPolygonSet;
import jv.geom.PgVectorField;
import jv.number.PuBoolean;
import jv.number.PuDouble;
import jv.project.PvDisplayIf;
import jv.vecmath.PbVector;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;
import jv.vecmath.PuVectorGeom;

import jvx.geom.PgUtil;
import jvx.geom.PwShapeOperator;

/**
 * This module generates the sparse vector field and trust function used for computing the
 * direction field. The user can specify the threshold for the trust function
 * determining where the vector field is trusted to be good. Furthermore there are options for adding
 * soft constraints that align the field with the boundary of the parameter domain and/or sharp edges
 * of a given triangulation.
 */
public class PmSparseFieldGenerator extends PnModule {
	
	/**
	 * Multiplier used only in addSharpEdgesAlignment; addBoundaryAlignment uses a fixed weight of
	 * 2 instead.
	 */
	private static final double BOUNDARY_ALIGNMENT = 10.0;
	/**
	 * A radius of 0 selects the purely element-based curvature computation in
	 * computePrincipalCurvatures.
	 */
	private static final double DEFAULT_CURVATURE_RADIUS = 0.0;
	/**
	 * Passed to PwShapeOperator.enableAbsoluteValue only while curvatures are computed; the
	 * previous global setting is restored afterwards.
	 */
	private static final boolean USE_ABSOLUTE_CURVATURE_VALUES = false;
	
	/** primary parameters for computing the sparse field and trust weights */
	protected PuBoolean m_alignToBoundary;
	protected PuBoolean m_alignToSharpEdges;
	protected PuDouble m_trustFunctionThreshold;
	protected PuBoolean m_absoluteThreshold;
	
	
	/** parameters for fine-tuning the curvature and trust parameters */
	protected PuDouble m_meanCurvatureThreshold;
	protected PuDouble m_curvRadius;
	/**
	 * Records whether the trust slider currently holds an absolute weight or a fraction of
	 * elements, so the switch methods convert the slider value at most once per mode change.
	 */
	private boolean m_useAbsoluteThreshold;
	/**
	 * When set, threshold slider changes recompute immediately; setGeometry sets it, start clears
	 * it.
	 */
	protected PuBoolean m_link;
	
	/** computed parameters */
	private PgVectorField m_curvatureVectors;
	/**
	 * Support radius of the cached curvatures; -1 can never equal a slider value bounded below by
	 * 0, so it forces recomputation.
	 */
	private double m_currRadius;
	/**
	 * Raw smoothed trust function from computePrincipalCurvatures; the geometry receives a
	 * thresholded, scaled copy, while this array stays the source for thresholding.
	 */
	private PdVector m_trustWeights;
	
	/** parameters for displaying sharp edges */
	protected PuBoolean m_showSharpEdges;
	protected PuDouble m_sharpEdgeTheshold;
	/**
	 * Preview polygon set, or null when not shown.
	 */
	private PgPolygonSet m_sharpEdgesGeom;
	
	/** parameters for computing the field for different symmetries */
	private int m_symmetryOrder;
	
	/** standard constructor */
	public PmSparseFieldGenerator()	{
		setName("Sparse Field Generator");
		setStatusMessage("Generate sparse field");
		m_trustFunctionThreshold = new PuDouble("Trust function threshold",this);
		m_meanCurvatureThreshold = new PuDouble("Mean curvature threshold",this);
		m_absoluteThreshold = new PuBoolean ("Absolute Threshold", this);
		m_alignToBoundary = new PuBoolean ("Align to Boundary", this, false);
		m_alignToSharpEdges = new PuBoolean("Align to sharp edges", this, false);
		m_curvRadius = new PuDouble("Support radius");
		m_link = new PuBoolean("Link Slider to data");
		m_showSharpEdges = new PuBoolean("Show sharp edges",this);
		m_sharpEdgeTheshold = new PuDouble("Dihedral angle for sharp edges",this);
		// Used when setGeometry builds the covering.
		m_symmetryOrder = 4; // set default symmetry order to be 4
		// init runs here only for this exact class, not when a subclass is being constructed.
		if (getClass() == PmSparseFieldGenerator.class)
			init();
	}
	
	/** init methods sets default values */
	public void init() {
		super.init();
		m_trustFunctionThreshold.setDefBounds(0,1,0.01,0.1);
		m_trustFunctionThreshold.setDefValue(0.3);
		m_trustFunctionThreshold.init();
		m_absoluteThreshold.setDefState(false);
		m_absoluteThreshold.init();
		// Starts the mode flag from the default state (relative), matching the 0..1 slider bounds
		// above.
		m_useAbsoluteThreshold = m_absoluteThreshold.getState();

		m_alignToBoundary.init();
		m_alignToSharpEdges.init();

		m_meanCurvatureThreshold.setDefBounds(0,1,1,1);
		m_meanCurvatureThreshold.setDefValue(0.0);
		m_meanCurvatureThreshold.init();
		m_curvRadius.setDefBounds(0,1,0.01,0.1);
		m_curvRadius.setDefValue(DEFAULT_CURVATURE_RADIUS);
		m_curvRadius.init();
		m_link.setDefState(true);
		m_link.init();

		m_showSharpEdges.setDefState(false);
		m_showSharpEdges.init();
		m_sharpEdgeTheshold.setDefBounds(0.0,180.0,5.0,5.0);
		// With 180 the sharp-edge test in makeSharpEdges needs angle >= 180 and angle < 0 at once,
		// so by default no edge is sharp.
		m_sharpEdgeTheshold.setDefValue(180.0);
		m_sharpEdgeTheshold.init();
	}


	public boolean setGeometry(PgParamGeom geom){
		// The covering is rebuilt when missing or built for another symmetry order, before
		// super.setGeometry accepts the geometry.
		if (geom != null && (geom.getCovering() == null || geom.getCovering().getSymmetryOrder() != m_symmetryOrder)) {
			PgCovering covering = new PgCovering(geom, m_symmetryOrder);
			geom.setCovering(covering);
		}

		if (!super.setGeometry(geom))
			return false;
		
		double diameter = geom.getDiameter();
		
		// Bounds scale with mesh size; for diameter 2, max is 0.05 and the initial cutoff 0.05/64
		// ≈ 0.00078.
		double max = 0.1 / diameter;
		m_meanCurvatureThreshold.setBounds(0.0, max, max / 64.0, max / 16.0);
		m_meanCurvatureThreshold.setValue(max / 64.0);

		m_curvRadius.setBounds(0, 0.5 * diameter, diameter / 100, diameter / 10);

		// Clearing the caches makes the next updateSparseFieldAndTrustweights call recompute
		// curvatures (or zero weights if not allowed to).
		m_curvatureVectors = null;
		m_trustWeights = null;
		m_currRadius = -1;
		m_link.setState(true);

		updateSharpEdges();

		return true;
	}
	
	public boolean update(Object event){
		if (event == null)
			return super.update(event);
		if (event == m_trustFunctionThreshold) {
			// With the link off, a slider change is only stored and takes effect at the next
			// start.
			if (m_link.getState()) {
				updateSparseFieldAndTrustweights(false);
				m_geom.update(m_geom);
			}
			return true;
		} else if (event == m_absoluteThreshold) {
			if (m_absoluteThreshold.getState())
				switchToAbsoluteThreshold();
			else
				switchToRelativeThreshold();
			return true;
		} else if (event == m_meanCurvatureThreshold) {
			if (m_link.getState()) {
				updateSparseFieldAndTrustweights(false);
				m_geom.update(m_geom);
			}
			return true;
		} else if (event == m_alignToBoundary || event == m_alignToSharpEdges) {
			// These flags are read only in start and updateSparseFieldAndTrustweights, so nothing
			// is recomputed here.
			return true;
		} else if (event == m_showSharpEdges || event == m_sharpEdgeTheshold) {
			updateSharpEdges();
			return true;
		} else
			return super.update(event);
	}
	
	/**
	 * Switching mode first converts the slider bounds; the given value then replaces the converted
	 * one.
	 */
	public void setTrustThreshold(double thresh, boolean absolute) {
		if (absolute)
			switchToAbsoluteThreshold();
		else
			switchToRelativeThreshold();
		m_trustFunctionThreshold.setValue(thresh);
	}
	
	/*-----------------------------------------------------------------------------*/
	/* Sharp Edges */
	
	private void updateSharpEdges() {
		if (m_geom == null)
			return;
		// The old preview is removed before a new one is built, so at most one is in the display.
		if (m_sharpEdgesGeom != null && m_display != null) {
			m_display.removeGeometry(m_sharpEdgesGeom);
		}
		m_sharpEdgesGeom = null;
		if (m_showSharpEdges.getState()) {
			m_sharpEdgesGeom = new PgPolygonSet(3);
			m_sharpEdgesGeom.setName("Sharp Edges Preview");
			m_sharpEdgesGeom.setEnabledInstanceSharing(true);
			m_sharpEdgesGeom.setNumVertices(m_geom.getNumVertices());
			m_sharpEdgesGeom.setMaxNumVertices(m_geom.getMaxNumVertices());
			m_sharpEdgesGeom.setVertices(m_geom.getVertices());
			m_sharpEdgesGeom.setEnabledInstanceSharing(false);
			m_sharpEdgesGeom.showVertices(false);
			
			PbVector[] se = makeSharpEdges();
			int numE = m_geom.getNumElements();
			for (int e = 0; e < numE; e++) {
				PiVector neighb = m_geom.getNeighbour(e);
				for (int i = 0; i < 3; i++) {
					// Edge i lies opposite vertex i, hence the endpoints (i+1)%3 and (i+2)%3;
					// requiring neighbour > e adds each interior edge once and skips boundary
					// edges (-1).
					if (neighb.m_data[i] > e && se[e].m_data[i]){
						m_sharpEdgesGeom.addPolygon(new PiVector(
								m_geom.getElement(e).m_data[(i + 1) % 3],
								m_geom.getElement(e).m_data[(i + 2) % 3]));
					}
				}
			}
			if (m_display != null && m_sharpEdgesGeom != null) {
				m_display.addGeometry(m_sharpEdgesGeom);
			}
		}
		m_geom.update(m_geom);
	}
	
	public void setDisplay(PvDisplayIf display) {
		// Moves an existing preview from the old display to the new one.
		if (m_display != null && m_sharpEdgesGeom != null) {
			m_display.removeGeometry(m_sharpEdgesGeom);
		}
		super.setDisplay(display);
		if (m_display != null && m_sharpEdgesGeom != null) {
			m_display.addGeometry(m_sharpEdgesGeom);
		}
	}
	
	
	private PbVector[] makeSharpEdges() {
		double angleThreshold = m_sharpEdgeTheshold.getValue();
		int numE = m_geom.getNumElements();
		// One flag per edge of each element, all false until set below.
		PbVector[] se = PbVector.realloc(null, numE, 3);
		PdVector[] elemNormal = m_geom.getElementNormals();
		for (int e = 0; e < numE; e++) {
			PiVector neighb = m_geom.getNeighbour(e);
			for (int i = 0; i < 3; i++) { // for all three edges
				int ne = neighb.m_data[i]; // get neighboring element
				if (ne >= 0) { // not on the boundary
					double angle = PdVector.angle(elemNormal[e], elemNormal[ne]);
					// An edge is sharp when the normal angle lies in [t, 180 - t); with t = 30,
					// angles from 30 up to but not including 150 count, and each element flags its
					// own copy of the edge.
					if (Math.abs(angle) >= angleThreshold
							&& 
						Math.abs(angle) < 180.0 - angleThreshold) { // yes is sharpedge
						se[e].m_data[i] = true;
					}
				}
			}
		}
		return se;
	}
	
	/*-----------------------------------------------------------------------------*/
	/* "Absolute Threshold" Method */
	
	
	private void switchToRelativeThreshold(){
		if (!m_useAbsoluteThreshold)
			return;
		m_useAbsoluteThreshold = false;
		
		// Without computed weights only the mode flag changes; the slider keeps its bounds and
		// value.
		if (m_trustWeights == null)
			return;
		
		int numE = m_geom.getNumElements();
		double thresh = m_trustFunctionThreshold.getValue();
		int count = 0;
		// Converts the absolute cutoff to the fraction of elements at or above it; 250 of 1000
		// elements gives 0.25.
		for (int e = 0; e < numE; e++) {
			if (m_trustWeights.m_data[e] >= thresh)
				count++;
		}
		
		m_trustFunctionThreshold.setBounds(0, 1, 0.1, 0.1);
		m_trustFunctionThreshold.setValue(1.0 * count / numE);
	}
	
	private void switchToAbsoluteThreshold() {
		if (m_useAbsoluteThreshold)
			return;
		m_useAbsoluteThreshold = true;
		
		if (m_trustWeights == null)
			return;
		
		PdVector temp;
		double thresh;
		double max;
		int ind;
		
		temp = PdVector.copyNew(m_trustWeights);
		temp.sort();
		// Converts a fraction f to the weight at sorted index size*(1 - f); with 1000 weights and
		// f = 0.3 that is index 700, the clamp covers f = 0.
		ind = (int) (temp.getSize() * (1.0 - m_trustFunctionThreshold.getValue()));
		if (ind >= temp.getSize())
			ind = temp.getSize() - 1;
		thresh = temp.getEntry(ind);
		max = temp.getLastEntry(); // get maximum of trustweights
		m_trustFunctionThreshold.setBounds(0, max, max / 16, max / 16);
		m_trustFunctionThreshold.setValue(thresh);
	}
	
	/*-----------------------------------------------------------------------------*/
	/* Curvature Radius methods */
	
	public double getCurvRadius() {
		return m_curvRadius.getValue();
	}
	
	public void setCurvRadius(double radius) {
		m_curvRadius.setValue(radius);
	}
	
	public double getCurvRadiusTic() {
		return m_curvRadius.getLineIncr();
	}
	
	
	/*-----------------------------------------------------------------------------*/
	/* Methods for Computing Sparse Field and Trust Weights */
	
	/**
	 * Adds additional functionality to PnModule. This method generates here the sparse directional
	 * fields.
	 */
	public boolean start(){
		if (!super.start())
			return false;
		// Later slider moves no longer recompute automatically.
		m_link.setState(false);
		// true allows curvatures to be computed when the cache is stale.
		updateSparseFieldAndTrustweights(true);
		m_showSharpEdges.setState(false);
		updateSharpEdges();
		
		if (m_alignToSharpEdges.getState()) {
			// Runs after the curvature-based weights are written, so sharp-edge entries overwrite
			// them.
			m_geom.setSharpEdges(makeSharpEdges());
			addSharpEdgesAlignment(m_geom.getTrustWeights(), m_geom.getSparseField());
			m_geom.setUpdateTrustWeights(true);
			m_geom.setUpdateSparseField(true);
		}
		
		return true;
	}
	
	/** update sparse field and trust weights */
	protected void updateSparseFieldAndTrustweights(boolean computeCurvatures) {
		if (m_geom == null)
			return;
		double hMin;
		int e,numE;
		boolean[] trusted;
		double kMax, kMin, h, trustMin;
		PgVectorField sf;
		PdVector tw;
		
		numE = m_geom.getNumElements(); // get number of elements on geometry
		sf = m_geom.getSparseField();
		// A stored sparse field is reused only if it belongs to the current geometry.
		if (sf == null || sf.getGeometry() != m_geom) {
			sf = new PgVectorField(3,1);
			sf.setGeometry(m_geom);
			sf.setName("SparseConstraints");
		}
		tw = m_geom.getTrustWeights();
		if (tw == null) {
			tw = new PdVector(numE);
		}
		
		// On the slider path (computeCurvatures false) stale curvatures leave the weights zeroed
		// and nothing is stored on the geometry.
		if (m_curvatureVectors == null || m_geom.getCurvatureVectorField() == null || 
				m_curvRadius.getValue() != m_currRadius) {
			if (!computeCurvatures) {
				tw.setConstant(0);
				return;
			}
			computePrincipalCurvatures();
		}
		
		trustMin = m_trustFunctionThreshold.getValue();
		// if using relative,must check how many draw out of those with the highest m_trustweights
		trusted = findLargestEntries(m_trustWeights, trustMin, m_useAbsoluteThreshold).m_data;
		
		hMin = m_meanCurvatureThreshold.getValue();
		for (e = 0; e < numE; e++) {
			kMax=m_geom.getCurvatureValues()[e].m_data[0]; // get curvature at element e
			kMin=m_geom.getCurvatureValues()[e].m_data[1]; // get curvature at element e
			
			// The sum of the two principal curvatures, so their order in the array does not
			// matter; elements with small |h| are dropped.
			h = kMin + kMax;
			if (Math.abs(h) < hMin)
				trusted[e] = false;
		}
		
		/** updating */
		boolean somethingTrusted = false;
		// Trusted elements get their raw weight and unit first principal direction; all others get
		// zero weight and a zero vector.
		for (e = 0; e < numE; e++) {
			if (trusted[e]) {
				somethingTrusted = true;
				tw.m_data[e] = m_trustWeights.m_data[e];
				sf.getVector(e).copy(m_curvatureVectors.getVector(e));
				sf.getVector(e).normalize();
			} else {	
				tw.m_data[e] = 0;
				sf.getVector(e).setConstant(0);
			}
		}
		
		// If nothing passed and no boundary alignment follows, element 0 gets weight 1 and its
		// direction so at least one constraint exists.
		if (!somethingTrusted && !m_alignToBoundary.getState()) {
			tw.setFirstEntry(1.0);
			sf.getVector(0).copy(m_curvatureVectors.getVector(0));
			sf.getVector(0).normalize();
		}
		
		
		/** Scale trust weights by the average edge length */
		tw.multScalar(PgUtil.getEdgeLengths(m_geom, null, true).average());
		
		// Boundary entries are written after scaling, so their weight 2 is not scaled by edge
		// length.
		if (m_alignToBoundary.getState())
			addBoundaryAlignment(tw, sf);
		m_geom.setTrustWeights(tw);
		m_geom.setSparseField(sf);
	}
	
	private void addBoundaryAlignment(PdVector tw, /* out */ PgVectorField sf) {
		PiVector neigh;
		PiVector elem;
		PdVector v1, v2, edge;
		int numBoundaries;
		
		int noe = m_geom.getNumElements();
		edge = new PdVector(m_geom.getDimOfVertices());
		for (int e = 0; e < noe; e++) {
			neigh = m_geom.getNeighbour(e);
			elem = m_geom.getElement(e);
			// Replacing -1 by -1 leaves neigh unchanged; the return is used as the number of
			// boundary edges.
			numBoundaries = neigh.changeValue(-1, -1);
			// Only elements with exactly one boundary edge are aligned; elements with two or three
			// are left as computed.
			if (numBoundaries == 1) {
				int locInd = neigh.getIndexOf(-1);
				v1 = m_geom.getVertex(elem.getEntry((locInd + 1) % 3));
				v2 = m_geom.getVertex(elem.getEntry((locInd + 2) % 3));
				
				edge.sub(v1, v2);
				edge.normalize();
				// Normal cross edge direction gives the in-plane direction perpendicular to the
				// boundary edge.
				edge.cross(m_geom.getElementNormal(e), edge);
				sf.setVector(e, edge);
				tw.setEntry(e, 2);
			}
		}
		
	}

	
	private void addSharpEdgesAlignment(PdVector tw, /* out */ PgVectorField sf) {
		// Weight scale from the current maximum; max 0.6 with threshold 0.3 gives 2, so sharp-edge
		// weights become 20. With several sharp edges, the last edge checked sets the element.
		double avg = tw.max() / m_trustFunctionThreshold.getValue();
		PiVector elem;
		PdVector e1, e2, edge;
		int numE = m_geom.getNumElements(); // get number of elements on geometry
		// align the sparse field at e perpendicular to its sharp edges within the element
		for (int e = 0; e < numE; e++) {
			elem = m_geom.getElement(e);
			for (int i = 0; i < 3; i++)	{
				if (m_geom.getSharpEdges()[e].m_data[i]) { // sharp edge
					e1 = m_geom.getVertex(elem.getEntry((i + 1) % 3));
					e2 = m_geom.getVertex(elem.getEntry((i + 2) % 3));
					edge = PdVector.subNew(e1, e2);
					edge.normalize();
					edge.cross(m_geom.getElementNormal(e), edge);
					
					sf.setVector(e, edge);
					tw.setEntry(e, avg * BOUNDARY_ALIGNMENT);
				}
			}
		}
	}
	
	/**
	 * Each value becomes (dim·v + sum of neighbour values)·0.5/dim, a boundary side reusing v; for
	 * v = 1 with neighbours 0, 0 and one boundary, (3 + 0 + 0 + 1)·0.5/3 ≈ 0.667. Reading from the
	 * copy keeps the result independent of element order.
	 */
	private static void smoothFunction(PdVector values, PgElementSet geom) {
		int numE, dim;
		PdVector bValues;
		PiVector neigh;
		
		bValues = PdVector.copyNew(values);
		
		numE = geom.getNumElements();
		for (int e = 0; e < numE; e++) {
			dim = geom.getDimOfElement(e);
			values.m_data[e] *= dim;
			neigh = geom.getNeighbour(e);
			for (int j = 0; j < dim; j++) {
				int ne = neigh.getEntry(j);
				if (ne < 0)
					values.m_data[e] += bValues.m_data[e]; // increase with boundary values from e
				else
					values.m_data[e] += bValues.m_data[ne];
			}
			
			values.m_data[e] *= 0.5 / dim;
		}
		
		
	}
	
	
	/*-----------------------------------------------------------------------------*/
	/* Methods for Computing Principal Curvatures and Curvature Vector field */
	
	private void computePrincipalCurvatures() {
		PdVector[] curvatures;
		double kMin, kMax;
		PdVector normal;
		PgVectorField[] cf;
		PdVector w;
		PdVector u;
		double curvRadius;
		
		curvatures = PdVector.realloc(null, m_geom.getNumElements(), 2);
		curvRadius = m_curvRadius.getValue();
		cf = new PgVectorField[2];
		cf[0] = new PgVectorField(3,1);
		cf[0].setGeometry(m_geom);
		cf[1] = new PgVectorField(3,1);
		cf[1].setGeometry(m_geom);


		// The global absolute-value setting is saved here and restored after the curvature calls.
		boolean tmp = PwShapeOperator.isEnabledAbsoluteValue();

		PwShapeOperator.enableAbsoluteValue(USE_ABSOLUTE_CURVATURE_VALUES);
		// Radius 0 uses the element-based curvatures; otherwise the radius variant, falling back
		// to element-based if every curvature comes out zero.
		if (curvRadius == 0) {
			cf = PwShapeOperator.makeElementBasedPrincipalCurvatures(m_geom, curvatures, false);
		} else {
			cf = PwShapeOperator.makeElementBasedPrincipalCurvatures(m_geom, curvatures, curvRadius);
			if (PdVector.flatten(curvatures).maxAbs() == 0)
				cf = PwShapeOperator.makeElementBasedPrincipalCurvatures(m_geom, curvatures, false);
		}
		PwShapeOperator.enableAbsoluteValue(tmp);
		
		for (int e = 0; e < curvatures.length; e++) {
			kMin = curvatures[e].m_data[0]; // get curvature at element "e"
			kMax = curvatures[e].m_data[1]; // get curvature at element "e"
			// Near-equal curvatures give no preferred direction, so both direction fields are
			// rotated 45° in place about the element normal.
			if (Math.abs(kMax - kMin) < 1.0e-10) {
				// flat point
				normal = m_geom.getElementNormal(e);
				u = cf[0].getVector(e);
				PuVectorGeom.rotatePointAroundVector(u, u, normal, Math.PI * 0.25);
				w = cf[1].getVector(e);
				PuVectorGeom.rotatePointAroundVector(w, w, normal, Math.PI * 0.25);
			}
		}
		
		// Recording the radius marks the cache valid for the stale check in
		// updateSparseFieldAndTrustweights.
		m_currRadius = curvRadius;
		m_geom.setCurvatureValues(curvatures);
		m_curvatureVectors = new PgVectorField(3,1);
		m_curvatureVectors.setGeometry(m_geom);
		// The first principal direction field is what trusted elements copy into the sparse field.
		m_curvatureVectors.copy(cf[0]);
		m_geom.setCurvatureField(cf);
		m_geom.setCurvatureVectorField(m_curvatureVectors);


		// The trust function is smoothed once over element neighbours before thresholding.
		m_trustWeights = PwShapeOperator.makeTrustFunction(m_curvatureVectors, curvatures, true);
		smoothFunction(m_trustWeights,m_geom);
	}
	
	/*-----------------------------------------------------------------------------*/
	
	public PgVectorField getCurvatureVectors() {
		return m_curvatureVectors;
	}
	
	public void setCurvatureVectors(PgVectorField curvatureVectors) {
		// m_currRadius is not changed, so the stale check still compares against the last computed
		// radius.
		m_curvatureVectors = curvatureVectors;
	}
	
	public void setAlignToSharpEdges(boolean b) {
		m_alignToSharpEdges.setState(b);
	}
	
	public void setAlignToBoundary(boolean b) {
		m_alignToBoundary.setState(b);
	}
	
	public void showSharpEdges(boolean b) {
		m_showSharpEdges.setState(b);
		updateSharpEdges();
	}
	
	public int getSymmetryOrder() {
		return m_symmetryOrder;
	}
	
	public void setSymmetryOrder(int symmetryOrder) {
		// Takes effect at the next setGeometry, which rebuilds the covering.
		m_symmetryOrder = symmetryOrder;
	}

	/**
	 * In relative mode the threshold is a fraction: the value at sorted index size*(1 - fraction)
	 * becomes the absolute cutoff; 10 values and 0.3 give index 7, keeping the top 3 unless ties
	 * add more.
	 */
	public static PbVector findLargestEntries(PdVector vector, double threshold, boolean absoluteThreshold) {
		PdVector temp;
		PbVector largest;
		int ind, size;
		double thresh;
		if (!absoluteThreshold) {
			temp = PdVector.copyNew(vector);
			temp.sort();
			ind = (int) (temp.getSize() * (1.0 - threshold));
			if (ind >= temp.getSize()) {
				ind = temp.getSize() - 1;
			}
			thresh = temp.getEntry(ind);
			return findLargestEntries(vector, thresh, true);
		} else {
			largest = new PbVector(vector.getSize());
			size = vector.getSize();
			
			for (int e = 0; e < size; e++) {
				if (vector.m_data[e] >= threshold) {
					largest.m_data[e] = true;
				}
			}
			return largest;
		}
	}
	

}
