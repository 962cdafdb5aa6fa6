package brilaLio.apps;

import brilaLio.geom.PgParamGeom;
import brilaLio.geom.PwRemesher;
import brilaLio.modules.fieldGenerator.PmConstraintsGenerator;
import brilaLio.modules.fieldGenerator.PmPrerelaxer;
import brilaLio.modules.fieldGenerator.PmRelaxAlongGradient;
import brilaLio.modules.fieldGenerator.PmRelaxEnergyCurl;
import brilaLio.modules.fieldGenerator.PmSparseFieldGenerator;
import brilaLio.modules.parameterizer.PmGapEstimator;

import welvoVo.PwCentroidRegularization;

import javax.swing.JOptionPane;

import jv.geom.PgElementSet;
import jv.object.PsDebug;
import jv.project.PgGeometry;
import jv.vecmath.PiVector;

/**
 * Demonstration workshop built upon a PwParameterizerBase workshop. It
 * specifies which modules will be used, sets their default parameters and
 * offers tunables for the edge length, the curvature alignment and the
 * refinement. Furthermore it can remesh the parameterized surface and relax
 * the remeshed geometry.
 */
public class PwParameterizerDemo extends PwParameterizerBase {

	public static final String			TEXTURE_IMAGE_4					= "images/quads.png";
	public static final String			TEXTURE_IMAGE_6					= "images/hexagons.png";
	protected final String[]			TIMING_STRINGS					= { "Fastest (< approx. 1min)", "Normal (< approx. 5min)", "Slow / Optimized" };

	/**
	 * Array defining the unique IDs of the modules to be included in the
	 * workshop.
	 */
	private static final int m_usedModules[] = { 0, 2, 6, 7, 8, 3, 10, 11, 12, 13, 14, 15, 16, 17 };

	/** Tune for the quadrangle extraction to obtain control over details */
	protected jv.number.PuDouble		m_edgeSize;
	/** Tune for the orientation to achieve aligned vertex cloud */
	protected jv.number.PuDouble		m_alignment;
	/** Tuner for the refinement of the post scale factor */
	protected jv.number.PuInteger		m_postScale;

	private static final double			DEFAULT_SCALE				= 40.0;

	protected boolean					m_newGeometry;

	private PjParameterizerDemo			m_project;
	
	protected boolean					m_running;

	
	/**
	 * Create the demonstration workshop for the given project.
	 */
	public PwParameterizerDemo(PjParameterizerDemo project) {
		setName("QuadCover Demonstration Workshop");
		m_project = project;
		setUsedModuleIDs(m_usedModules);

		// Create a tunable for the default grid edge size

		m_edgeSize = new jv.number.PuDouble("Edge length", this);
		m_edgeSize.setDefBounds(0.0, 12.0, 1.0, 1.0);
		m_edgeSize.setDefValue(1.0);

		// Create a tunable for the amount of alignment

		m_alignment = new jv.number.PuDouble("Curvature Alignment", this);
		m_alignment.setDefBounds(0.0, 1.0, 0.1, 0.1);
		m_alignment.setDefValue(0.1);

		// Create a tunable for the refinement

		m_postScale = new jv.number.PuInteger("Refinement", this);
		m_postScale.setDefBounds(0, 2, 1, 1);
		m_postScale.setDefValue(0);

		// init runs here only for this exact class, so a subclass constructor has to call it
		// itself.
		if (getClass() == PwParameterizerDemo.class)
			init();
	}

	/**
	 * Initialize workshop namely all properties.
	 */
	public void init() {
		super.init();

		m_edgeSize.init();
		m_alignment.init();
		m_postScale.init();
	}

	public void setGeometry(PgGeometry geom) {
		super.setGeometry(geom);

		// Over-ride defaults in rosy field generator and preview the result

		PmSparseFieldGenerator cg = (PmSparseFieldGenerator) createModule(0);
		cg.setAlignToBoundary(false);
		cg.setAlignToSharpEdges(false);
		cg.showSharpEdges(false);
		// The curvature radius is set to 1.5 tics.
		cg.setCurvRadius(1.5 * cg.getCurvRadiusTic());
		cg.setTrustThreshold(0.1, false);

		m_geom.setTextureImageName(TEXTURE_IMAGE_4);

		m_geom.showEdges(false);

		PmConstraintsGenerator cog = (PmConstraintsGenerator) createModule(9);
		cog.setMakeSharpEdgeConstraints(false);
		cog.setMakeBoundaryConstraints(false);

		PmGapEstimator ge = (PmGapEstimator) createModule(12);
		// This scale makes the diameter span about 20 units. For example, diameter 10 gives sc 2,
		// edge length bounds 0.05 to 5 and value 0.5.
		double sc = 20.0 / geom.getDiameter();
		ge.setScaleFactor(sc);

		m_edgeSize.setBounds(0.1 / sc, 10.0 / sc, 0.1 / sc, 0.1 / sc);
		m_edgeSize.setValue(1.0 / sc);
		m_postScale.setValue(0);
		// Refinement r gives post scale 2^(r+1): 0 gives 2, 1 gives 4 and 2 gives 8, within the
		// tuner bounds 0..2.
		m_geom.setPostScaleFactor((int) 1 << (m_postScale.getValue() + 1));

		// Initialize various prerelaxers

		m_alignment.init();
		final PmPrerelaxer rel0 = (PmPrerelaxer) createModule(6);
		final PmRelaxAlongGradient rel1 = (PmRelaxAlongGradient) createModule(7);
		final PmPrerelaxer rel2 = (PmPrerelaxer) createModule(8);
		rel0.setEnabled(true);
		rel1.setEnabled(true);
		rel2.setEnabled(true);
		rel2.setMinDist(0.0);
		createModule(16).setEnabled(true);

		// The flag is true only while the initial field is generated and displayed.
		m_newGeometry = true;
		((PmSparseFieldGenerator) createModule(0)).start();
		m_geom.showColors(1);
		update(this);

		m_newGeometry = false;
	}

	public void setTimings(int timing) {
		final PmPrerelaxer rel0 = (PmPrerelaxer) createModule(6);
		final PmRelaxAlongGradient rel1 = (PmRelaxAlongGradient) createModule(7);
		final PmPrerelaxer rel2 = (PmPrerelaxer) createModule(8);
		// The indices follow TIMING_STRINGS. Any other value leaves the current time limits
		// unchanged.
		switch (timing) {
			case 0:
				/* Quick, possibly coarse result */
				rel0.setTimeLimit(8000L);
				rel1.setTimeLimit(10000L);
				rel2.setTimeLimit(20000L);
				break;
			case 1:
				/* Normal result */
				rel0.setTimeLimit(30000L);
				rel1.setTimeLimit(60000L);
				rel2.setTimeLimit(180000L);
				break;
			case 2:
				/* Slow, optimized result */
				rel0.setTimeLimit(0L);
				rel1.setTimeLimit(0L);
				rel2.setTimeLimit(300000L);
				break;
		}
	}

	/**
	 * Update the content and display of the geometry.
	 * 
	 * @param event
	 *            Event causing the update.
	 */
	public boolean update(Object event) {
		PgParamGeom geom = getGeometry();

		if (event == m_edgeSize) {
			if (geom != null) {
				PmGapEstimator ge = (PmGapEstimator) createModule(12);
				// Scale is inversely proportional to edge length, so edge length 0.5 gives 2.0.
				// The gap estimator and the frame use the same factor.
				ge.setScaleFactor(1.0 / m_edgeSize.getValue());
				geom.setFrameScaleFactor(1.0 / m_edgeSize.getValue());
			}
			return true;
		} else if (event == m_alignment) {
			if (geom != null) {
				double v = m_alignment.getValue();

				// Tell the field generator which trust threshold to use

				PmSparseFieldGenerator curvGen = (PmSparseFieldGenerator) createModule(0);
				curvGen.setTrustThreshold(v, false);

				// Tell the energy functionals the alignment weight

				PmRelaxEnergyCurl relaxer2Energy = ((PmRelaxAlongGradient) createModule(7)).getEnergy();
				// The weight is ten times the alignment, so the default 0.1 gives 1.0.
				relaxer2Energy.setAlignmentWeight(10.0 * v);

				PmPrerelaxer relaxer3 = (PmPrerelaxer) createModule(8);
				PmRelaxEnergyCurl relaxer3Energy = (PmRelaxEnergyCurl) relaxer3.getEnergy();
				relaxer3Energy.setAlignmentWeight(10.0 * v);

				// Finally, adapt the smoothing factor to the alignment

				double c1 = m_alignment.getDefValue();
				double c2 = 0.7;
				// With c1 = 0.1 and c2 = 0.7, d = 7 * 0.9 / 0.3 = 21. c1 must lie strictly between
				// 0 and 1 for d to be finite and nonzero.
				double d = c2 / c1 * (1.0 - c1) / (1.0 - c2);

				// The factor falls from 1 at v = 0 to 0 at v = 1. At v = c1 it equals 1 - c2:
				// 21*0.1 / (1 + 20*0.1) = 0.7, giving 0.3.
				getSmoother().setSmoothingFactor(1.0 - d * v / (1.0 + (d - 1.0) * v));

				// And update the director fields

				curvGen.start();
				geom.update(geom);
			}
			return true;
		} else if (event == m_postScale) {
			if (geom != null) {
				geom.setPostScaleFactor((int) 1 << (m_postScale.getValue() + 1));
				geom.update(geom);
			}
			return true;
		}
		return super.update(event);
	}
	
	public void restart(){
		if (m_geom == null) {
			printError("No geometry loaded");
		} else if (m_geom.getParamTexture() == null){
			printError("No Parameterization. Click 'Start' first");
		} else {
			startFFExtension();
		}
	}

	
	public void remesh() {
		if (m_geom == null) {
			printError("No geometry loaded");
			return;
		} else if (m_geom.getParamTexture() == null){
			printError("No Parameterization. Click 'Start' first");
			return;
		}else{ 
			try{
				PwRemesher remesher = new PwRemesher();
				remesher.setGeometry(m_geom);
				remesher.setDisplay(getDisplay());
				m_remeshedGeom = remesher.remeshFromTexture(true, false);
				
				//clear marked faces
				if (m_remeshedGeom != null){
					int numE = m_remeshedGeom.getNumElements();
					for (int e = 0; e < numE; e++){
						m_remeshedGeom.clearTagElement(e,1);
					}
				}
				
				m_remeshedGeom.showVertices(false);
				PmConstraintsGenerator cg = (PmConstraintsGenerator) createModule(9);
				// Only in this case are elements with area below 0.01 tagged and removed.
				if (cg.getMakeBoundaryConstraints()){ // it is currently set to false by demo workshop
					int numE = m_remeshedGeom.getNumElements();
					for (int e = 0; e < numE; e++){
						double area = m_remeshedGeom.getAreaOfElement(e);
						if (area < 0.01){
							m_remeshedGeom.setTagElement(e,2);
						}
					}
					m_remeshedGeom.removeMarkedElements();
				}
				//set tags for vertices with valence<3
				int[] val = PgElementSet.getVertexValence(m_remeshedGeom).m_data;
				for (int j = 0; j< m_remeshedGeom.getNumVertices();j++){
					if (val[j] < 3){
						m_remeshedGeom.setTagVertex(j,1);
					}else{
						m_remeshedGeom.clearTagVertex(j,1);
					}
				}
				
				//remove tagged vertices from the faces, one at a time, rechecking the same face
				int numE = m_remeshedGeom.getNumElements();
				// numE stays valid because only vertex entries are removed, never elements. After
				// a removal j is decremented, so the same face is checked again until none of its
				// vertices carries tag 1. Adjacency and normals are rebuilt after each removal.
				for (int j = 0; j< numE;j++){
					PiVector elem = m_remeshedGeom.getElement(j);
					int index = -1;
					for (int k = 0; k < elem.getSize();k++){
						if (m_remeshedGeom.hasTagVertex(elem.getEntry(k),1))
								index = k;
					}
					if (index != -1){
						elem.removeEntry(index);
						j--;
						m_remeshedGeom.makeNeighbour();
						m_remeshedGeom.makeElementNormals();
					}
				}
				// Vertices left unreferenced by the removals are dropped.
				m_remeshedGeom.removeUnusedVertices();
				
					
				// relax remeshed mesh
				m_threadRelax = true;
				// run is called directly, not on a thread, so relaxation finishes before the mesh
				// is shown. The flag selects the relaxation branch and is reset there.
				run();
				
				if (m_display !=null){
					m_display.addGeometry(m_remeshedGeom);
					m_display.selectGeometry(m_remeshedGeom);
					m_geom.setVisible(false);
					m_geom.update(m_geom);
					m_display.update(m_display);
				}
			}catch (Exception e){
				m_remeshedGeom = null;
				printError("Cannot remesh surface");
			}
		}
        // This is reached after success and after a caught failure, but not when no
        // geometry or no parameterization exists.
        m_project.setRemesh(m_remeshedGeom);
	}
	
	protected void printError(String msg){
		JOptionPane.showMessageDialog(null, msg, "Error", JOptionPane.ERROR_MESSAGE);
	}
	
	// relaxation
	private boolean m_threadRelax;
	
	/** generated geometry that is modified by the remesher */
	protected PgElementSet m_remeshedGeom;

	
	/**
	 * The flag routes the new thread's run into relaxation instead of super.run.
	 */
	public void relax(){
		if (m_remeshedGeom != null){
			m_threadRelax = true;
			new Thread(this).start();
		}
		else{
			PsDebug.warning("No remeshed geometry generated.");
		}
	}
	
	
	public void run() {
		if (m_threadRelax) {
			m_threadRelax = false;
			PmConstraintsGenerator cg = (PmConstraintsGenerator) createModule(9);
			// With boundary constraints off, every vertex of an element that has a negative
			// neighbour index gets tag 1. All neighbours and vertices of the element are
			// examined.
			if (! cg.getMakeBoundaryConstraints()){
				int numE = m_remeshedGeom.getNumElements();
				for (int e = 0; e < numE; e++) {
					for (int i = 0; i < m_remeshedGeom.getNeighbour(e).getSize(); i++) {
						if (m_remeshedGeom.getNeighbour(e).m_data[i] < 0) {
							PiVector element = m_remeshedGeom.getElement(e);
							for (int j = 0; j < element.getSize(); j++) {
								m_remeshedGeom.setTagVertex(element.m_data[j],1);
							}
						}
					}

				}
			}
			try {
				PwCentroidRegularization mr = new PwCentroidRegularization();
				mr.setGeometry(m_remeshedGeom);
				// Eight projection and 24 smoothing iterations are used, with the original
				// geometry as target.
				mr.setProjectionIterations(8);
				mr.setSmoothingIterations(24);
				mr.setTarget(m_geom);
				mr.smoothCentroid(false);
			} catch (Exception f) {
				PsDebug.warning("Relaxation failed.");
			}
			// Tag 1 is cleared even after a failed relaxation, so later remeshing starts without
			// stale marks.
			int numV = m_remeshedGeom.getNumVertices();
			for (int v = 0; v < numV; v++) {
				m_remeshedGeom.clearTagVertex(v, 1);
			}
			m_remeshedGeom.update(m_remeshedGeom);
		} else {
			super.run();
		} 
	}
	
	
	
	public void discardRemeshedGeom(){
		if (m_remeshedGeom != null){
			getDisplay().removeGeometry(m_remeshedGeom);
			getDisplay().selectGeometry(m_geom);
			m_geom.setVisible(true);
			m_geom.update(m_geom);
		}
	}
}
