package jvx.vector;

import java.awt.Color;
import java.awt.Frame;
import java.util.Arrays;

import jv.geom.PgElementSet;
import jv.geom.PgPointSet;
import jv.geom.PgPolygonSet;
import jv.geom.PgVectorField;
import jv.number.PuDouble;
import jv.number.PuInteger;
import jv.object.PsConfig;
import jv.object.PsDebug;
import jv.project.PgGeometry;
import jv.project.PvDisplayIf;
import jv.project.PvViewerIf;
import jv.vecmath.PdBary;
import jv.vecmath.PdBaryDir;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;

import jvx.geom.PgVertexStar;
import jvx.geom.PwBary;
import jvx.numeric.PnEnergyMinimizer;
import jvx.numeric.PnHodgeU;
import jvx.numeric.PnHodgeW;
import jvx.project.PjWorkshop;
import jvx.surface.PgSurfaceGraph;

/**
 * Workshop to compute the Hodge decomposition of a discrete vector field. The
 * vector field is assumed to be element based. The functionals of u and v are
 * minimized using the energy minimizer PnEnergyMinimizer.
 * <p>
 * The vector field must be attached to a PgElementSet.
 */
public class PwHodge extends PjWorkshop {

	/**
	 * Number of minimisation loops each energy minimizer runs per call to minimize().
	 */
	private static final int M_NUM_LOOPS = 1;

	protected int m_dimOfDomain = 2;
	protected PgElementSet m_domain;
	protected PgElementSet m_decDomain[];
	/** Vector field to decompose. Must be element based. */
	protected PgVectorField m_vf;

	/** Energy minimizer for main potential u */
	protected PnEnergyMinimizer m_diriU;
	/** Potential u */
	protected PgElementSet m_u;
	/** Visual surface graph for potential u */
	protected PgSurfaceGraph m_uGraph;
	/** Rotation free field (Gradient of potential) */
	protected PgVectorField m_gradU;

	/** Energy minimizer for potential v */
	protected PnEnergyMinimizer m_diriV;
	/** Potential v */
	protected PgElementSet m_v;
	/** Visual surface graph for Potential v */
	protected PgSurfaceGraph m_vGraph;
	/** Divergence free vector field */
	protected PgVectorField m_coGradV;
	/** Harmonic vector field (smooth component) */
	protected PgVectorField m_harmW;

	/** The vector field determining the geometry for minimization */
	protected PuInteger m_selectedVF;
	/** Number of vector fields in last setGeometry */
	protected int m_numVF;

	/** Flag for the potential condition zero at boundaries */
	protected boolean m_bZeroBoundsU = false;
	/** Flag for the coPotential condition zero at boundaries */
	protected boolean m_bZeroBoundsV = false;
	/** Energy functional of u */
	protected PnHodgeU m_hodgeUEnergy;
	/** Energy functional of v */
	protected PnHodgeW m_hodgeVEnergy;

	protected boolean m_bAutoDecompose = false;
	/** Fit displays on Workshop update? */
	protected boolean m_bAutoFit = false;

	/**
	 * Is potential u already computed after last geometry setting or change of
	 * boundary condition?
	 */
	private boolean m_bUComputed = false;
	/**
	 * Is potential v already computed after last geometry setting or change of
	 * boundary condition?
	 */
	private boolean m_bVComputed = false;
	/**
	 * Triggered via selectVectorField to omit autodecompose during vector field
	 * selection.
	 */
	private boolean m_bLock = false;

	/** Is minimization of gradient and coGradient potentials running? */
	private boolean m_bMinimizing = false;

	/**
	 * Is it the first gradient or coGradient computation of current vector
	 * field?
	 */
	private boolean m_bFirstTime = true;

	/** Viewing displays for graphs of u and v. */
	protected PvDisplayIf m_display[];
	/** Window frames of displays. */
	protected Frame m_frames[];

	// visualisations:
	/** Set of points indicating singularities of Rotation free. */
	protected PgPolygonSet m_rotSing;
	/** Set of points indicating singularities of Divergence free. */
	protected PgPolygonSet m_divSing;
	protected PgPolygonSet m_rotIcon;
	protected PgPolygonSet m_divIcon;
	/** First principal direction at singularities of the coGradient potential */
	protected PgVectorField m_rotDir1;
	/** First principal direction at singularities of the gradient potential */
	protected PgVectorField m_divDir1;
	/** Second principal direction at singularities of the coGradient potential */
	protected PgVectorField m_rotDir2;
	/** Second principal direction at singularities of the gradient potential */
	protected PgVectorField m_divDir2;

	protected PuDouble m_offset;
	protected PuDouble m_scale;
	protected PuDouble m_scaleEmblem;
	private int m_detectionFlag = 0;

	/**
	 * Calls init();
	 */
	public PwHodge() {
		super(PsConfig.getMessage(51021));
		m_gradU = new PgVectorField(m_dimOfDomain);
		// 1: element based
		m_gradU.setBasedOn(1);
		m_gradU.setName(PsConfig.getMessage(45011) + " u");
		m_coGradV = new PgVectorField(m_dimOfDomain);
		m_coGradV.setBasedOn(1);
		m_coGradV.setName(PsConfig.getMessage(45013) + " v");
		m_harmW = new PgVectorField(m_dimOfDomain);
		m_harmW.setBasedOn(1);
		m_harmW.setName(PsConfig.getMessage(45014) + " w");
		// Potentials have one coordinate per vertex: the scalar value of u or v.
		m_u = new PgElementSet(1);
		m_u.setName("u");
		m_v = new PgElementSet(1);
		m_v.setName("v");
		m_decDomain = new PgElementSet[3];
		for (int i = 0; i < 3; i++) {
			m_decDomain[i] = new PgElementSet(m_dimOfDomain);
			m_decDomain[i].setName(PsConfig.getMessage(45015) + " " + i);
			m_decDomain[i].showElements(false);
			m_decDomain[i].showEdges(false);
			m_decDomain[i].showVectorArrows(true);
			m_decDomain[i].setGlobalVectorColor(Color.black);
			m_decDomain[i].setVisible(false);
		}
		m_decDomain[0].addVectorField(m_gradU);
		m_gradU.setGeometry(m_decDomain[0]);
		m_decDomain[1].addVectorField(m_coGradV);
		m_coGradV.setGeometry(m_decDomain[1]);
		m_decDomain[2].addVectorField(m_harmW);
		m_harmW.setGeometry(m_decDomain[2]);

		m_uGraph = new PgSurfaceGraph(m_dimOfDomain + 1);
		m_uGraph.setName(PsConfig.getMessage(45012) + " u");
		m_uGraph.setSurfaces(m_decDomain[0], m_u);
		// m_dimOfDomain is still 2 at construction, so the offset branch runs here. setGeometry
		// re-chooses once the real vertex dimension is known.
		if (m_dimOfDomain > 2)
			m_uGraph.showAsNormalVariation(true);
		else
			m_uGraph.setOffset(4.0);
		m_uGraph.showTransparency(true);
		m_uGraph.setVisible(false);

		m_vGraph = new PgSurfaceGraph(m_dimOfDomain + 1);
		m_vGraph.setName(PsConfig.getMessage(45012) + " v");
		m_vGraph.setSurfaces(m_decDomain[1], m_v);
		if (m_dimOfDomain > 2)
			m_vGraph.showAsNormalVariation(true);
		else
			m_vGraph.setOffset(4.0);
		m_vGraph.showTransparency(true);
		m_vGraph.setVisible(false);

		// build up discrete minimization problems for computing Hodge gradients
		m_hodgeUEnergy = new PnHodgeU();
		m_hodgeUEnergy.setZeroGradientAtBounds(m_bZeroBoundsU);
		m_hodgeVEnergy = new PnHodgeW();
		m_hodgeVEnergy.setZeroGradientAtBounds(m_bZeroBoundsV);
		m_diriU = new PnEnergyMinimizer();
		m_diriU.setName("u " + PsConfig.getMessage(45010));
		m_diriU.setParent(this);
		m_diriU.setEnergy(m_hodgeUEnergy);
		m_diriU.enableUpdateDomain(false);
		m_diriU.setNumLoops(M_NUM_LOOPS);
		m_diriV = new PnEnergyMinimizer();
		m_diriV.setName("v " + PsConfig.getMessage(45010));
		m_diriV.setParent(this);
		m_diriV.setEnergy(m_hodgeVEnergy);
		m_diriV.enableUpdateDomain(false);
		m_diriV.setNumLoops(M_NUM_LOOPS);

		m_rotSing = new PgPolygonSet(m_dimOfDomain + 1);
		m_rotSing.setName(PsConfig.getMessage(45060));
		m_rotSing.setVisible(false);
		m_divSing = new PgPolygonSet(m_dimOfDomain + 1);
		m_divSing.setName(PsConfig.getMessage(45061));
		m_divSing.setVisible(false);
		// 0: vertex based
		m_rotDir1 = new PgVectorField(m_dimOfDomain + 1);
		m_rotDir1.setName(PsConfig.getMessage(45062));
		m_rotDir1.setBasedOn(0);
		m_divDir1 = new PgVectorField(m_dimOfDomain + 1);
		m_divDir1.setName(PsConfig.getMessage(45063));
		m_divDir1.setBasedOn(0);
		m_rotDir2 = new PgVectorField(m_dimOfDomain + 1);
		m_rotDir2.setName(PsConfig.getMessage(45064));
		m_rotDir2.setBasedOn(0);
		m_divDir2 = new PgVectorField(m_dimOfDomain + 1);
		m_divDir2.setName(PsConfig.getMessage(45065));
		m_divDir2.setBasedOn(0);
		m_rotIcon = new PgPolygonSet(m_dimOfDomain);
		m_rotIcon.setName(PsConfig.getMessage(45066));
		m_rotIcon.setVisible(false);
		m_divIcon = new PgPolygonSet(m_dimOfDomain);
		m_divIcon.setName(PsConfig.getMessage(45067));
		m_divIcon.setVisible(false);

		m_selectedVF = new PuInteger(PsConfig.getMessage(54078), this);
		m_offset = new PuDouble(PsConfig.getMessage(54419), this);
		m_scale = new PuDouble(PsConfig.getMessage(54420), this);
		m_scaleEmblem = new PuDouble(PsConfig.getMessage(54421), this);

		// Subclasses are not initialised here; each subclass must call init() itself once its own
		// fields exist.
		if (getClass() == PwHodge.class)
			init();
	}

	/**
	 * Initialize the parameters of this workshop.
	 */
	public void init() {
		// Bounds start at -1 so that the value -1 can mean "no field selected yet". That way the
		// comparison in setGeometry always calls selectVectorField on the first geometry.
		m_selectedVF.setDefBounds(-1, Math.max(0, m_numVF - 1), 1, 2);
		m_selectedVF.setDefValue(Math.max(0, m_numVF - 1));
		m_selectedVF.init();
		m_selectedVF.setValue(-1);
		m_selectedVF.setEnabled(m_numVF > 0);
		m_offset.setDefBounds(-50., 50., 1., 5.);
		m_offset.setDefValue(4.);
		m_offset.init();
		m_scale.setDefBounds(0., 10., .001, .5);
		m_scale.setDefValue(1.);
		m_scale.init();
		m_scaleEmblem.setDefBounds(0., 10., .1, .5);
		m_scaleEmblem.setDefValue(1.);
		m_scaleEmblem.init();

		super.init();
	}

	/**
	 * No big initialization needed since workshop destroys only data and
	 * geometry.
	 */
	public void reset() {
	}

	/**
	 * Remove the geometry and the displays associated with the workshop.
	 */
	public void close() {
		removeGeometry();
		if (m_display != null) {
			PvViewerIf viewer = getViewer();
			for (int i = 0; i < 3; i++) {
				if (m_display[i] != null) {
					if (viewer != null)
						viewer.removeDisplay(m_display[i]);
					m_display[i] = null;
				}
			}
		}
		super.close();
	}

	/**
	 * Remove any geometry being worked on by the workshop. Overwrites
	 * PjWorkshop.removeGeometry().
	 */
	public void removeGeometry() {
		m_domain = null;
		super.removeGeometry();
	}

	/**
	 * Set the geometry that the workshop should work upon.
	 * 
	 * @param geom
	 *          geometry to work on. Must be a PgElementSet with an element based
	 *          vector field.
	 */
	public void setGeometry(PgGeometry geom) {
		// On any rejected geometry the previous domain, field selection and potentials stay
		// untouched.
		if (geom == null || !(geom instanceof PgElementSet)) {
			PsDebug.warning("geometry is no instance of PgElementSet");
			return;
		}
		PgElementSet domain = (PgElementSet) geom;

		int numVf = domain.getNumVectorFields();
		if (numVf <= 0) {
			PsDebug.warning("argument geom has no vector field");
			m_selectedVF.setBounds(-1, 0, 1, 2);
			m_selectedVF.setEnabled(false);
			return;
		}

		// The selected field of the geometry is preferred if it is element based; otherwise the
		// first element based field is taken.
		int indEB = -1;
		PgVectorField vf = domain.getSelectedVectorField();
		if (vf != null && vf.getBasedOn() == 1)
			indEB = domain.getIndexOfVectorField(vf);

		if (indEB == -1) {
			for (int i = 0; i < numVf; i++) {
				if (domain.getVectorField(i).getBasedOn() == 1) {
					indEB = i;
					break;
				}
			}
		}
		if (indEB == -1) {
			PsDebug.warning("missing element based vector field in geometry");
			m_selectedVF.setBounds(-1, 0, 1, 2);
			m_selectedVF.setEnabled(false);
			return;
		}

		// Only reached once an element based field exists, so m_numVF and the parent geometry are
		// never set for unusable input.
		m_numVF = numVf;
		super.setGeometry(geom);

		// computeGradient, computeJGradient and the vertex stars read exactly three corners per
		// element, so everything downstream requires triangles.
		if(domain.getDimOfElements()!=3){
			PsDebug.warning("Geometry not triangulated. Triangulating.");
			PgElementSet.triangulate(domain);
		}

		m_domain = domain;
		m_dimOfDomain = m_domain.getDimOfVertices();
		m_gradU.setDimOfVectors(m_dimOfDomain);
		m_coGradV.setDimOfVectors(m_dimOfDomain);
		m_harmW.setDimOfVectors(m_dimOfDomain);
		if (m_dimOfDomain > 2) {
			m_uGraph.showAsNormalVariation(true);
			m_vGraph.showAsNormalVariation(true);
		} else {
			m_uGraph.setOffset(m_offset.getValue());
			m_vGraph.setOffset(m_offset.getValue());
		}

		// passing vertices of geometry to potetential u and harmonic vector field
		m_u.setNumVertices(m_domain.getNumVertices());
		m_u.copyElementSet(m_domain);
		m_diriU.setSurface(m_domain, m_u);

		// passing vertices of geometry to potential v and coharmonic vector field
		m_v.setNumVertices(m_domain.getNumVertices());
		m_v.copyElementSet(m_domain);
		m_diriV.setSurface(m_domain, m_v);

		// Each component domain gets the full triangulation; the component fields are attached
		// again after copying so each one has its field.
		for (int i = 0; i < 3; i++)
			m_decDomain[i].copy(m_domain);

		m_gradU.setGeometry(m_decDomain[0]);
		m_decDomain[0].addVectorField(m_gradU);
		m_coGradV.setGeometry(m_decDomain[1]);
		m_decDomain[1].addVectorField(m_coGradV);
		m_harmW.setGeometry(m_decDomain[2]);
		m_decDomain[2].addVectorField(m_harmW);

		// Results of the previous geometry are invalid; both potentials must finish again before
		// the harmonic part is built.
		m_bUComputed = false;
		m_bVComputed = false;
		// selectVectorField also stops running minimizers and marks the next result as the first
		// of this field.
		if (indEB != m_selectedVF.getValue() || m_vf != m_domain.getVectorField(indEB))
			selectVectorField(indEB);

		// From now on -1 is no longer a legal selection.
		m_selectedVF.setBounds(0, Math.max(0, m_numVF - 1), 1, 2);
		m_selectedVF.setEnabled(true);

		if (m_bAutoFit && m_display != null) {
			m_display[0].fit();
			m_display[1].fit();
			m_display[2].fit();
		}

		// A minimisation already in progress is not restarted; its results arrive through
		// update(m_diriU / m_diriV).
		if (isEnabledAutoDecompose() && !m_bMinimizing)
			decompose();
	}

	/**
	 * Updating the displays
	 * 
	 * @param event
	 *          event to check for update.
	 */
	public synchronized boolean update(Object event) {
		// do nothing if geometry is modified manually elsewhere
		if (isUpdateSender())
			return true;

		// if update from parent
		else if (event == null)
			return super.update(null);

		// update from this workshop: force updates of display data
		// (update opengl buffers of geometries of independent displays)
		else if (event == this) {
			setUpdateSender(true);
			for (int i = 0; i < 3; i++) {
				if (m_decDomain[i] != null)
					m_decDomain[i].update(null);
			}
			if (m_divSing != null)
				m_divSing.update(null);
			if (m_divIcon != null)
				m_divIcon.update(null);
			if (m_rotSing != null)
				m_rotSing.update(null);
			if (m_rotIcon != null)
				m_rotIcon.update(null);
			setUpdateSender(false);
		}

		else if (event == m_diriU) {
			// Minimizers also report intermediate steps; the field is only rebuilt once the
			// minimizer has stopped.
			if (m_diriU.isStopped()) {
				computeGradient();
				computeFeatures(true);
				m_bUComputed = true;
				// The harmonic part needs both u and v, so whichever minimizer finishes second
				// completes the decomposition.
				if (m_bVComputed) {
					completeDecomposition();
					update(this);
				}
			}
			return true;
		}
		else if (event == m_diriV) {
			if (m_diriV.isStopped()) {
				computeJGradient();
				computeFeatures(false);
				m_bVComputed = true;
				if (m_bUComputed) {
					completeDecomposition();
					update(this);
				}
			}
			return true;
		}

		// parsing update from parameters in panel
		else if (event == m_selectedVF) {
			selectVectorField(m_selectedVF.getValue());
			setUpdateSender(true);
			update(this);
			setUpdateSender(false);
			return super.update(null);
		}
		else if (event == m_offset) {
			if (m_uGraph != null) {
				m_uGraph.setOffset(m_offset.getValue());
				m_uGraph.update(m_uGraph);
			}
			if (m_vGraph != null) {
				m_vGraph.setOffset(m_offset.getValue());
				m_vGraph.update(m_vGraph);
			}
			return super.update(null);
		}
		else if (event == m_scale) {
			if (m_uGraph != null) {
				m_uGraph.setScalingFactor(m_scale.getValue());
				m_uGraph.update(m_uGraph);
			}
			if (m_vGraph != null) {
				m_vGraph.setScalingFactor(m_scale.getValue());
				m_vGraph.update(m_vGraph);
			}
			return super.update(null);
		} else if (event == m_uGraph) {
			// Features are only recomputed once a decomposition of the current field has finished;
			// before that the potentials hold stale or zero values.
			if (alreadyGotSomething()) {
				computeFeatures(true);
				setUpdateSender(true);
				m_divSing.update(null);
				m_divIcon.update(null);
				m_decDomain[0].update(null);
				setUpdateSender(false);
			}
			if (m_bAutoFit)
				m_display[0].fit();
			return super.update(null);
		} 
		else if (event == m_vGraph) {
			if (alreadyGotSomething()) {
				computeFeatures(false);
				setUpdateSender(true);
				m_rotSing.update(null);
				m_rotIcon.update(null);
				m_decDomain[1].update(null);
				setUpdateSender(false);
			}
			if (m_bAutoFit)
				m_display[1].fit();
			return super.update(null);
		}
		else if (event == m_scaleEmblem) {
			if (alreadyGotSomething()) {
				computeFeatures(true);
				computeFeatures(false);
				setUpdateSender(true);
				m_divSing.update(null);
				m_divIcon.update(null);
				m_rotSing.update(null);
				m_rotIcon.update(null);
				m_decDomain[0].update(null);
				m_decDomain[1].update(null);
				setUpdateSender(false);
			}
			return super.update(null);
		}
		return super.update(event);
	}

	/**
	 * Return index of actually active basic vector field.
	 */
	public int getVectorFieldIndex() {
		if (m_vf != null && m_domain != null)
			return m_domain.getIndexOfVectorField(m_vf);
		else
			return -1;
	}

	/**
	 * Select vector field at given surface to decompose. Must be element based.
	 */
	public void selectVectorField(int vfIndex) {
		// A geometry without vector fields and index 0 is a silent no-op; any other index is
		// reported.
		if (m_domain == null) {
			PsDebug.warning("missing surface.");
			return;
		}
		int numVF = m_domain.getNumVectorFields();
		if (numVF == 0) {
			if (vfIndex != 0)
				PsDebug.warning("missing vector field, index=" + vfIndex + ".");
			return;
		}
		if (vfIndex < 0 || numVF <= vfIndex) {
			PsDebug.warning("vector field index out of range, index=" + vfIndex + ".");
			return;
		}
		if (m_domain.getVectorField(vfIndex).getBasedOn() != 1) {
			PsDebug.warning("selected vector field is not element based.");
			return;
		}

		// Minimizers are stopped before their energies switch to the new field; otherwise they
		// would keep working on the old one.
		stop();
		// m_bLock makes decompose() return during selection, in case setting m_selectedVF triggers
		// an automatic decomposition.
		m_bLock = true;
		// Clearing this suppresses feature updates from the graphs until a decomposition of the
		// new field completes.
		m_bFirstTime = true;
		m_selectedVF.setValue(vfIndex);
		m_vf = m_domain.getVectorField(vfIndex);
		m_domain.selectVectorField(m_vf);
		m_hodgeUEnergy.setVectorField(m_vf);
		m_hodgeVEnergy.setVectorField(m_vf);
		m_bLock = false;
	}

	/**
	 * Set the boundary condition for gradient and coGradient computation. True
	 * set gradient and coGradient at bounds to zero, false allows neumann
	 * boundary. Warning: default is allowing neumann boundary leading to
	 * ambigous coGradient.
	 * 
	 * @see PnHodgeU
	 * @see PnHodgeW
	 */
	public void setZeroBounds(boolean flag) {
		m_bZeroBoundsU = flag;
		m_bZeroBoundsV = flag;
		m_hodgeUEnergy.setZeroGradientAtBounds(flag);
		m_hodgeVEnergy.setZeroGradientAtBounds(flag);
		// u might have been computed already: then set u equal to zero at all
		// vertices.
		int num = m_u.getNumVertices();
		for (int i = 0; i < num; i++)
			m_u.setVertex(i, 0.);
		m_diriU.setSurface(m_domain, m_u);
		m_diriU.setEnergy(m_hodgeUEnergy);
		num = m_v.getNumVertices();
		for (int i = 0; i < num; i++)
			m_v.setVertex(i, 0.);
		m_diriV.setSurface(m_domain, m_v);
		m_diriV.setEnergy(m_hodgeVEnergy);
	}

	/**
	 * Set the boundary condition for gradient computation. True
	 * set gradient at bounds to zero, false allows neumann
	 * boundary. Warning: default is allowing neumann boundary leading to
	 * ambigous gradient.
	 * 
	 * @see PnHodgeU
	 */
	public void setZeroBoundsU(boolean flag) {
		m_bZeroBoundsU = flag;
		m_hodgeUEnergy.setZeroGradientAtBounds(flag);
		// u might have been computed already: then set u equal to zero at all vertices.
		int num = m_u.getNumVertices();
		for (int i = 0; i < num; i++)
			m_u.setVertex(i, 0.);
		m_diriU.setSurface(m_domain, m_u);
		m_diriU.setEnergy(m_hodgeUEnergy);
	}

	/**
	 * Get zero bound flag for potential u.
	 * @see #setZeroBoundsU(boolean)
	 */
	public boolean getZeroBoundsU() {
		return m_bZeroBoundsU;
	}

	/**
	 * Set the boundary condition for coGradient computation. True
	 * set coGradient at bounds to zero, false allows neumann
	 * boundary. Warning: default is allowing neumann boundary leading to
	 * ambigous coGradient.
	 * 
	 * @see PnHodgeW
	 */
	public void setZeroBoundsV(boolean flag) {
		m_bZeroBoundsV = flag;
		m_hodgeVEnergy.setZeroGradientAtBounds(flag);
		// v might have been computed already: then set v equal to zero at all
		// vertices.
		if (flag) {
			int num = m_v.getNumVertices();
			for (int i = 0; i < num; i++)
				m_v.setVertex(i, 0.);
		}
		m_diriV.setSurface(m_domain, m_v);
		m_diriV.setEnergy(m_hodgeVEnergy);

	}

	/**
	 * Get zero bound flag for potential v.
	 * @see #setZeroBoundsV(boolean)
	 */
	public boolean getZeroBoundsV() {
		return m_bZeroBoundsV;
	}

	public boolean isEnabledAutoDecompose() {
		return m_bAutoDecompose;
	}

	public void setEnabledAutoDecompose(boolean flag) {
		m_bAutoDecompose = flag;
	}

	/**
	 * Get vector field first component. It is the rotationfree vector field.
	 */
	public PgVectorField getRotationFree() {
		return m_gradU;
	}

	/**
	 * Get vector field second component. It is the divergencefree vector field.
	 */
	public PgVectorField getDivergenceFree() {
		return m_coGradV;
	}

	/**
	 * Get vector field third component. It is the harmonic vector field.
	 */
	public PgVectorField getHarmonic() {
		return m_harmW;
	}

	/**
	 * Get potential u.
	 */
	public PgElementSet getPotentialU() {
		return m_u;
	}

	/**
	 * Get potential v.
	 */
	public PgElementSet getPotentialW() {
		return m_v;
	}

	/**
	 * Get surface graph of potential u.
	 */
	public PgSurfaceGraph getUGraph() {
		return m_uGraph;
	}

	/**
	 * Get surface graph of potential v.
	 */
	public PgSurfaceGraph getWGraph() {
		return m_vGraph;
	}

	/**
	 * Set a component of the decomposition visible or invisible. Geometries and
	 * data are updated.
	 * 
	 * @param index
	 *          index specifying component. 0 is gradient, 1 is coGradient 2 is
	 *          harmonic part.
	 * @param visible
	 *          set visible flag.
	 * @see #getVisibleComponent
	 */
	public void setVisibleComponent(int index, boolean visible) {
		m_decDomain[index].setVisible(visible);
		setUpdateSender(true);
		m_decDomain[index].update(null);
		setUpdateSender(false);
	}

	/**
	 * Get a component set visible or invisible. For performance reasons
	 * components of decompositions are invisible on default. Use this method to
	 * get the visibility state.
	 * 
	 * @param index
	 *          specifying component. 0 is gradient, 1 is coGradient 2 is harmonic
	 *          part.
	 * @return true if component is visible.
	 * @see #setVisibleComponent
	 */
	public boolean getVisibleComponent(int index) {
		return m_decDomain[index].isVisible();
	}

	/**
	 * Set potential graph visible or not.
	 * 
	 * @param index
	 *          specifying potential index=0 is gradient, index=1 is coGradient.
	 * @param visible
	 *          switches visibility state on or off.
	 * @see #getVisibleGraph
	 */
	public void setVisibleGraph(int index, boolean visible) {
		if (index == 0) {
			m_uGraph.setVisible(visible);
			setUpdateSender(true);
			m_uGraph.update(null);
			setUpdateSender(false);
		} else if (index == 1) {
			m_vGraph.setVisible(visible);
			setUpdateSender(true);
			m_vGraph.update(null);
			setUpdateSender(false);
		}
	}

	/**
	 * Get potential graph visible or not.
	 * 
	 * @return true if plotted in scene.
	 * @see #setVisibleGraph
	 */
	public boolean getVisibleGraph(int index) {
		if (index == 0)
			return m_uGraph.isVisible();
		else if (index == 1)
			return m_vGraph.isVisible();
		return false;
	}

	/**
	 * Set visualization of singular features (icons and cusp sets).
	 * 
	 * @param index
	 *          which evaluation 0: divergence, 1: rotation.
	 * @param visible
	 *          set visible.
	 * @see #getVisibleFeat
	 */

	public void setVisibleFeat(int index, boolean visible) {
		if (index == 0) {
			m_divSing.setVisible(visible);
			m_divIcon.setVisible(visible);
			setUpdateSender(true);
			m_divSing.update(null);
			m_divIcon.update(null);
			setUpdateSender(false);
		} else if (index == 1) {
			m_rotSing.setVisible(visible);
			m_rotIcon.setVisible(visible);
			setUpdateSender(true);
			m_rotSing.update(null);
			m_rotIcon.update(null);
			setUpdateSender(false);
		}
	}

	/**
	 * Get visualization of singular features (icons and cusp sets).
	 * 
	 * @param index
	 *          which evaluation 0: divergence, 1: rotation.
	 * @return visibility state.
	 * @see #setVisibleFeat
	 */
	public boolean getVisibleFeat(int index) {
		if (index == 0)
			return m_divSing.isVisible();
		else if (index == 1)
			return m_rotSing.isVisible();
		return false;
	}

	/**
	 * Bit flags, combined with OR. Example: DETECT_SINKS_SOURCES | DETECT_SADDLES = 5. With the
	 * default 0 no features are computed at all.
	 */
	public static final int DETECT_SINKS_SOURCES = 1;
	public static final int DETECT_VORTICES = 2;
	public static final int DETECT_SADDLES = 4;

	/**
	 * Set the detection flag which determines what types of singulaties will be
	 * detected.
	 * 
	 * @param flag
	 *          flags to detect different types
	 * @see #getDetectionFlags
	 */
	public void setDetectionFlags(int flag) {
		m_detectionFlag = flag;
	}

	/**
	 * Get the detection flag which determines what types of singulaties will be
	 * detected.
	 * 
	 * @see #setDetectionFlags
	 */
	public int getDetectionFlags() {
		return m_detectionFlag;
	}

	/**
	 * Set a scaling factor for displaying singularity and principal direction
	 * icons. Default is 1.0
	 * 
	 * @param value
	 *          scaling factor.
	 */
	public void setIconScale(double value) {
		m_scaleEmblem.setValue(value);
	}

	/**
	 * Per triangle gradient of the piecewise linear u, as the sum of u at each corner times the
	 * gradient of that corner's basis function. Example: corner values 1, 2, 3 with basis
	 * gradients g0, g1, g2 give 1*g0 + 2*g1 + 3*g2. It returns without change while the energy has
	 * not yet produced basis gradients.
	 */
	protected void computeGradient() {
		PnHodgeU uFunctional = (PnHodgeU) m_diriU.getEnergy();

		PdVector[][] m_gradFi = uFunctional.getGradFi();
		if (m_gradFi == null)
			return;

		int noe, vInd;
		noe = m_domain.getNumElements();
		PiVector elem[] = m_domain.getElements();
		PdVector uVertex[] = m_u.getVertices();
		PdVector vector[] = m_gradU.getVectors();
		for (int i = 0; i < noe; i++) {
			vector[i].setConstant(0.);
			for (int j = 0; j < 3; j++) {
				vInd = elem[i].m_data[j];
				// Only the first m_dimOfDomain components are written.
				for (int k = 0; k < m_dimOfDomain; k++) {
					vector[i].m_data[k] += uVertex[vInd].m_data[0] * m_gradFi[i][j].m_data[k];
				}
			}
		}
	}

	/**
	 * Same sum as computeGradient, but over the rotated basis gradients of the v energy, which
	 * yields the co-gradient field.
	 */
	protected void computeJGradient() {
		PnHodgeW uFunctional = (PnHodgeW) m_diriV.getEnergy();
		PdVector m_JgradFi[][] = uFunctional.getJGradFi();
		if (m_JgradFi == null)
			return;

		int noe = m_domain.getNumElements();
		PiVector elem[] = m_domain.getElements();
		PdVector wVertex[] = m_v.getVertices();
		PdVector vector[] = m_coGradV.getVectors();
		PdVector.setConstant(vector, 0.);
		for (int i = 0; i < noe; i++) {
			for (int j = 0; j < 3; j++) {
				int vInd = elem[i].m_data[j];
				for (int k = 0; k < m_dimOfDomain; k++) {
					vector[i].m_data[k] += wVertex[vInd].m_data[0] * m_JgradFi[i][j].m_data[k];
				}
			}
		}
	}

	/**
	 * Harmonic remainder per element: w = field - grad u - cograd v. It is only meaningful after
	 * both potentials are computed.
	 */
	protected void computeHarmonic() {
		int noe = m_domain.getNumElements();
		PdVector vector[] = m_harmW.getVectors();
		for (int i = 0; i < noe; i++) {
			vector[i].sub(m_vf.getVector(i), m_gradU.getVector(i));
			vector[i].sub(m_coGradV.getVector(i));
		}
	}

	/**
	 * Gradient features use the u graph and the divergence sets; co-gradient features use the v
	 * graph and the rotation sets.
	 */
	protected void computeFeatures(boolean bGradientField) {
		if (bGradientField)
			computeFeatures(m_uGraph, m_decDomain[0], m_divSing, m_divIcon, m_divDir1, m_divDir2,
					bGradientField, m_detectionFlag);
		else {
			computeFeatures(m_vGraph, m_decDomain[1], m_rotSing, m_rotIcon, m_rotDir1, m_rotDir2,
					bGradientField, m_detectionFlag);
		}
	}

	/**
	 * This method computes the singularities for the computation of the principle
	 * directions and detects cut loci of vector fields.
	 * 
	 * @param graph
	 *          PgElementSet contains the surface graph of the function whose
	 *          gradients are computed
	 * @param domain
	 *          PgElementSet contains the surface itself (usually the same as the
	 *          graph but it may has 4 dimensions)
	 * @param polySet
	 *          PgPolygonSet describes the surface shape of the shown icons
	 * @param icon
	 *          PgPolygonSet describes the wireframe icon shown on the surface
	 * @param field1
	 *          PgVectorField is the first vectorfield describing the first
	 *          direction of the surface symmetry (concerning the Gauss Curvature)
	 *          displayed by a ellipse with individual major directions
	 * @param field2
	 *          same as 1) for perpendicular direction
	 * @param gradient
	 *          boolean describes wheather the gradient is represented by the
	 *          Hodge decomposition or the coGradient.
	 * @param detectionflags
	 *          integer describes the combination of feature types that should be
	 *          visualised
	 */
	private void computeFeatures(PgElementSet graph, PgElementSet domain, PgPolygonSet polySet,
			PgPolygonSet icon, PgVectorField field1, PgVectorField field2, boolean gradient,
			int detectionflags) {
		// Extrema are detected as sinks/sources for the gradient field and as vortices for the
		// co-gradient field. Saddles apply to both. With neither flag nothing is changed.
		boolean minmax = (gradient && ((DETECT_SINKS_SOURCES & detectionflags) != 0))
				|| (!gradient && ((DETECT_VORTICES & detectionflags) != 0));
		boolean saddles = ((DETECT_SADDLES & detectionflags) != 0);
		if (!minmax && !saddles)
			return;

		int i, j, vInd;
		int dimOfDomain = domain.getDimOfVertices();
		PdVector[] graphVert = graph.getVertices();
		PdVector[] domVert = domain.getVertices();

		// original point data and function values
		int numv = domain.getNumVertices();
		PdVector graphValues = new PdVector(numv);
		for (i = 0; i < numv; i++) {
			graphValues.m_data[i] = graphVert[i].m_data[dimOfDomain];
		}
		PgVertexStar star = new PgVertexStar();
		double s11, s12, s22, cos, sin;

		// auxilary data structures
		PiVector tempPoly = new PiVector();
		PdBaryDir tempBary1 = new PdBaryDir(3);
		PdBaryDir tempBary2 = new PdBaryDir(3);
		PdVector domTemp1 = new PdVector(dimOfDomain);
		PdVector graphTemp1 = new PdVector(dimOfDomain + 1);
		PdVector graphTemp2 = new PdVector(dimOfDomain + 1);
		PdVector laplace = new PdVector(dimOfDomain + 1);
		icon.setNumPolygons(0);
		icon.setNumVertices(0);
		icon.showVertices(false);
		icon.showPolygonColors(true);

		PdVector lapl = new PdVector(dimOfDomain + 1);
		PdVector Jc1 = new PdVector(dimOfDomain + 1);
		PdVector Jc2 = new PdVector(dimOfDomain + 1);

		// compute singularities
		PiVector crit[] = computeSingularities(graph, polySet, graphTemp1, minmax, saddles);
		int numSing = crit[0].getSize();

		// auxilary stuff for icons which have to be emptied
		polySet.removeAllVectorFields();
		// The previous discrete Laplacian field is removed here, so the graph holds only the one
		// added below.
		graph.removeAllVectorFields();
		field1.setGeometry(polySet);
		field2.setGeometry(polySet);

		// All arrows are zeroed first. Even indices, which are the graph points, and skipped
		// singularities then draw nothing.
		int numvec = field1.getNumVectors();
		graphTemp1.setConstant(0.);
		for (i = 0; i < numvec; i++) {
			field1.setVector(i, graphTemp1);
			field2.setVector(i, graphTemp1);
		}
		PgVectorField laplace1 = new PgVectorField(3);
		laplace.setName("laplacian discrete");
		computeLaplacianNormalDiscrete(graph, laplace1, star, graphTemp1, graphTemp2, lapl, Jc1, Jc2);

		int nvLink;
		// Heights are multiplied by SCALE and restored from graphcopy after the loop, so the graph
		// is left unchanged.
		double SCALE = 1.;
		PdVector eigv1 = new PdVector(2), eigv2 = new PdVector(2), temp2D = new PdVector(2);
		int previous, next, elem, type, locind;
		PdBaryDir[][] allBaryDirs = new PdBaryDir[2][numSing];
		int[][] allBaryElements = new int[2][numSing];
		double EV1, EV2, len1, len2;
		double theta;
		PdVector[] vNormals = graph.getVertexNormals();

		// scale function values, they are restored after the loop
		PdVector[] graphcopy = PdVector.copyNew(graphVert, numv);
		for (i = 0; i < numv; i++) {
			graphVert[i].m_data[dimOfDomain] *= SCALE;
		}

		// iterate over singularities stars and evaluate Gaussian Curvature
		for (i = 0; i < numSing; i++) {
			vInd = crit[0].m_data[i];
			star.makeVertexStar(domain, crit[0].m_data[i], -1);
			PiVector link = star.getLink();
			nvLink = link.getSize();

			s11 = 0.;
			s12 = 0.;
			s22 = 0.;
			PdVector angles = new PdVector(star.getSize());
			// theta is the total angle around the vertex. It normalises the per-triangle angles so
			// one turn around the star spans 2π.
			theta = PwBary.getVertexAngles(star, graph, angles);

			// u- and v-tangent vectors
			double orthoangle = Math.PI / 2.;

			// initialize projection direction of numerical integral of Gauss Curvature
			laplace.setConstant(0.);
			// next and previous are the cyclic neighbours of link entry j. Example: with 4 link
			// vertices, j = 0 uses next 1 and previous 3.
			next = 1;
			previous = nvLink - 1;
			for (j = 0; j < nvLink; j++) {
				rotate90(graphVert[vInd], graphVert[link.m_data[j]], graphVert[link.m_data[next]], Jc1,
						graphTemp1, graphTemp2);
				rotate90(graphVert[vInd], graphVert[link.m_data[j]], graphVert[link.m_data[previous]],
						Jc2, graphTemp1, graphTemp2);
				graphTemp2.add(Jc1, Jc2);
				graphTemp2.multScalar(.5);
				laplace.add(graphTemp2);
				next++;
				previous++;
				if (next == nvLink)
					next = 0;
				if (previous == nvLink)
					previous = 0;
			}

			// evaluate Gaussian Curvature numerical integral
			next = 1;
			previous = nvLink - 1;
			for (j = 0; j < nvLink; j++) {
				rotate90(graphVert[vInd], graphVert[link.m_data[j]], graphVert[link.m_data[next]], Jc1,
						graphTemp1, graphTemp2);
				rotate90(graphVert[vInd], graphVert[link.m_data[j]], graphVert[link.m_data[previous]],
						Jc2, graphTemp1, graphTemp2);
				graphTemp2.add(Jc1, Jc2);
				graphTemp2.multScalar(.5);
				// The length of the averaged cotangent vector is the curvature weight. It is
				// signed by projecting onto the accumulated Laplacian direction.
				double curvature = graphTemp2.length();
				graphTemp2.normalize();
				// projection direction to have sharper contrast of ellipse
				graphTemp1.copyArray(laplace);
				graphTemp1.normalize();

				// In a planar domain the projection axis is flipped to agree with the vertex
				// normal, so the curvature sign is consistent across vertices.
				if (dimOfDomain == 2 && vNormals != null
						&& PdVector.dot(graphTemp1, vNormals[vInd]) < 0.)
					graphTemp1.multScalar(-1.);
				curvature *= PdVector.dot(graphTemp2, graphTemp1);

				// s11, s12 and s22 accumulate a symmetric 2x2 form from directions at orthoangle,
				// starting at π/2. Example: 5 angles of 60° give theta = 300°, and each step
				// advances 72°.
				cos = Math.cos(orthoangle);
				sin = Math.sin(orthoangle);
				s11 += cos * cos * curvature;
				s12 += sin * cos * curvature;
				s22 += sin * sin * curvature;
				orthoangle += angles.m_data[j] / theta * 2. * Math.PI;
				next++;
				previous++;
				if (next == nvLink)
					next = 0;
				if (previous == nvLink)
					previous = 0;
			}

			// compute principle curvatures as Eigenvectors of shape operator
			compute2DEV(s11, s12, s22, domTemp1, eigv1, eigv2);
			EV1 = eigv1.length();
			EV2 = eigv2.length();

			// type of critical point:
			// -1 minimum
			// 1 maximum
			// >1 saddles
			if (!gradient && crit[1].m_data[i] > 1) {
				eigv1.normalize();
				eigv2.normalize();
				// we do this little swap to not destroy principle curvature directions
				// for visualization
				temp2D.copy(eigv1);
				eigv1.blend(Math.sqrt(Math.abs(EV2 / EV1)), temp2D, 1., eigv2);
				eigv2.blend(-Math.sqrt(Math.abs(EV2 / EV1)), temp2D, 1., PdVector.copyNew(eigv2));
			}
			eigv1.normalize();
			eigv2.normalize();

			// on this moment we obtain a 2D direction (u and v )
			// which defines a 2D rotation on the star which can be drawn as arrows
			// the following makes the actual link point of the vector and its length
			// the absolute value of the principle curvatures

			// compute rotation matrices and angles
			if (eigv1.m_data[0] <= 1)
				orthoangle = Math.acos(eigv1.m_data[0]);
			else
				orthoangle = 0.;
			if (eigv1.m_data[1] < 0.)
				orthoangle = -orthoangle + 2. * Math.PI;

			// The direction is found by rotating from an edge of the first triangle of the star by
			// orthoangle. The result may lie in another triangle, given by elem.
			locind = star.getVertexLocInd().m_data[0];
			tempBary1.copyArray(PdBaryDir.TRIANGLE_EDGE[(locind + 2) % 3]);
			elem = PwBary.rotateAtVertex(graph, star.getElement().m_data[0], locind, tempBary1,
					tempBary2, new PdBary(3), orthoangle);
			PiVector elemvert = graph.getElement(elem);
			PdBaryDir.getVector(domTemp1, tempBary2, domVert[elemvert.m_data[0]], domVert[elemvert.m_data[1]],
					domVert[elemvert.m_data[2]]);

			graphTemp1.copy(domTemp1);
			// Arrow length is sqrt(|EV1| * icon scale). Example: EV1 = 4 and scale 1 give length
			// 2. Index 2i+1 is the foot point of singularity i at height zero.
			graphTemp1.multScalar(Math.sqrt(Math.abs(EV1) * m_scaleEmblem.getValue()) / graphTemp1.length());
			field1.setVector(2 * i + 1, graphTemp1);
			allBaryDirs[0][i] = PdBaryDir.copyNew(tempBary2);
			allBaryElements[0][i] = elem;

			// do the same for the second direction
			if (eigv2.m_data[0] <= 1)
				orthoangle = Math.acos(eigv2.m_data[0]);
			else
				orthoangle = 0.;
			if (eigv2.m_data[1] < 0.)
				orthoangle = -orthoangle + 2. * Math.PI;

			locind = star.getVertexLocInd().m_data[0];
			tempBary1.copyArray(PdBaryDir.TRIANGLE_EDGE[(locind + 2) % 3]);
			elem = PwBary.rotateAtVertex(graph, star.getElement().m_data[0], locind, tempBary1,
					tempBary2, new PdBary(3), orthoangle);
			elemvert = graph.getElement(elem);
			PdBaryDir.getVector(domTemp1, tempBary2, domVert[elemvert.m_data[0]], domVert[elemvert.m_data[1]],
					domVert[elemvert.m_data[2]]);

			graphTemp1.copy(domTemp1);
			graphTemp1.multScalar(Math.sqrt(Math.abs(EV2) * m_scaleEmblem.getValue()) / graphTemp1.length());
			field2.setVector(2 * i + 1, graphTemp1);
			allBaryDirs[1][i] = PdBaryDir.copyNew(tempBary2);
			allBaryElements[1][i] = elem;

			// add ellipse at desired position
			if (dimOfDomain < 3) {
				type = crit[1].m_data[i];
				if (type <= 1) {
					domTemp1.copyArray(domVert[vInd]);
					eigv1.copy(field1.getVector(2 * i + 1));
					eigv2.copy(field2.getVector(2 * i + 1));
					len1 = eigv1.length();
					len2 = eigv2.length();
					if (len1 > 1.e-10 && len2 > 1.e-10) {
						// The shorter axis is scaled by (long/short)². Example: lengths 2 and 1
						// make the second axis 4 times longer, giving length 4.
						if (len1 > len2)
							eigv2.multScalar(len1 * len1 / len2 / len2);
						else
							eigv1.multScalar(len2 * len2 / len1 / len1);
					}

					addEllipse(icon, tempPoly, domVert[vInd], eigv1, eigv2, temp2D, type);
				}
			}
		}

		PdVector.copy(graphVert, 0, graphcopy, 0, numv);
		polySet.addVectorField(field1);
		polySet.addVectorField(field2);
		polySet.setGlobalVectorColor(Color.red);
		polySet.setGlobalVectorSize(3.);
		polySet.showVectorArrows(true);

	}

	/**
	 * Draws a closed outline of 41 points at angles kπ/20; point 40 repeats point 0 at 2π. It then
	 * draws two diameters. Only the first two coordinates are written.
	 */
	private void addEllipse(PgPolygonSet icon, PiVector tempPoly, PdVector center, PdVector axis1,
			PdVector axis2, PdVector temp2D, int type) {
		int iconVertIndex = icon.getNumVertices();
		tempPoly.setSize(41);
		double cos, sin;
		for (int k = 0; k < 41; k++) {
			tempPoly.m_data[k] = iconVertIndex++;

			cos = Math.cos((double) k * Math.PI / 20.);
			sin = Math.sin((double) k * Math.PI / 20.);
			temp2D.m_data[0] = center.m_data[0] + cos * axis1.m_data[0] + sin * axis2.m_data[0];
			temp2D.m_data[1] = center.m_data[1] + cos * axis1.m_data[1] + sin * axis2.m_data[1];
			icon.addVertex(temp2D);
		}
		icon.addPolygon(tempPoly);

		tempPoly.setSize(2);
		// Points 40 and 20, at angles 2π and π, span axis1; points 30 and 10 span axis2.
		tempPoly.m_data[0] = iconVertIndex - 1;
		tempPoly.m_data[1] = iconVertIndex - 1 - 20;
		icon.addPolygon(tempPoly);
		tempPoly.m_data[0] = iconVertIndex - 1 - 10;
		tempPoly.m_data[1] = iconVertIndex - 1 - 30;
		icon.addPolygon(tempPoly);
		Color col = Color.black;
		if (type == -1)
			col = Color.red;
		else if (type == 1)
			col = Color.green;
		// The three polygons just added are the outline and its two diameters.
		icon.setPolygonColor(icon.getNumPolygons() - 3, col);
		icon.setPolygonColor(icon.getNumPolygons() - 2, col);
		icon.setPolygonColor(icon.getNumPolygons() - 1, col);
	}

	/**
	 * Unit discrete Laplacian direction per vertex, from cotangent weights around each closed
	 * star. Boundary vertices keep their previous vectors. Near-zero sums below 1e-10 are left
	 * unnormalised.
	 */
	private void computeLaplacianNormalDiscrete(PgElementSet graph, PgVectorField field1,
			PgVertexStar star, PdVector graphTemp1, PdVector graphTemp2, PdVector laplace,
			PdVector Jc1, PdVector Jc2) {
		// surface points
		PdVector[] graphVert = graph.getVertices();

		// auxilary stuff
		int numv = graph.getNumVertices();
		int i, j;

		// discrete laplacian normal dir, vertex based
		field1.setBasedOn(0);
		field1.setGeometry(graph);

		// iterate over vertices for Laplacian
		for (i = 0; i < numv; i++) {
			star.makeVertexStar(graph, i, -1);
			if (star.isClosed()) {
				PiVector link = star.getLink();
				int nvLink = link.getSize();

				// evaluate Laplacian Normal
				int next = 1;
				int previous = nvLink - 1;
				laplace.setConstant(0.);
				for (j = 0; j < nvLink; j++) {
					rotate90(graphVert[i], graphVert[link.m_data[j]], graphVert[link.m_data[next]], Jc1,
							graphTemp1, graphTemp2);
					rotate90(graphVert[i], graphVert[link.m_data[j]], graphVert[link.m_data[previous]],
							Jc2, graphTemp1, graphTemp2);
					graphTemp2.add(Jc1, Jc2);
					graphTemp2.multScalar(.5);
					laplace.add(graphTemp2);

					// counter things again
					next++;
					previous++;
					// cyclic behavior around vertex
					if (next == nvLink)
						next = 0;
					if (previous == nvLink)
						previous = 0;
				}
				double norm = laplace.length();
				if(norm>1.e-10)
					laplace.multScalar(1./norm);
				field1.setVector(i, laplace);
			}
		}

		field1.setGeometry(graph);
		graph.addVectorField(field1);
		field1.setVisible(false);
		graph.setGlobalVectorSize(3.);
		graph.showVectorArrows(true);
	}

	/**
	 * Each kept critical point becomes a segment from its graph point to the same point with the
	 * last coordinate set to 0. Sets are sized for all candidates, then truncated to the kept
	 * count.
	 */
	private PiVector[] computeSingularities(PgElementSet graph, PgPolygonSet polySet,
			PdVector graphTemp1, boolean minmax, boolean saddles) {
		// surface points
		PdVector[] graphVert = graph.getVertices();

		// compute singularities
		PiVector crit[] = getZExtrema(graph, 1.e-10);
		int numSing = crit[0].getSize();
		PiVector realcrit[] = new PiVector[2];
		realcrit[0] = new PiVector(numSing);
		realcrit[1] = new PiVector(numSing);

		// prepare polySet for direction icon display emblems
		int count = 0;
		Color c;
		polySet.setNumVertices(numSing * 2);
		polySet.setNumPolygons(numSing);
		polySet.assurePolygonColors();
		polySet.assureVertexColors();
		polySet.setGlobalVertexSize(3.);
		polySet.showVertexColors(true);
		polySet.showPolygonColors(true);
		polySet.showVertexLabels(true);

		// count only advances for kept points, so polygon, vertex and realcrit indices stay dense.
		for (int i = 0; i < numSing; i++) // for each critical vertex
		{
			String lab;
			if (crit[1].m_data[i] == -1) {
				if (!minmax)
					continue;
				c = Color.red;
				lab = " -";
			}
			else if (crit[1].m_data[i] == 1) {
				if (!minmax)
					continue;
				c = Color.green;
				lab = " +";
			}
			else {
				if (!saddles)
					continue;
				c = Color.blue;
				lab = " " + crit[1].m_data[i];
			}

			// sign and line in graph for each critical value
			polySet.setPolygonColor(count, c);
			polySet.setVertexColor(2 * count, c);
			polySet.setVertexColor(2 * count + 1, c);

			graphTemp1.copyArray(graphVert[crit[0].m_data[i]]);
			graphTemp1.setName(lab);
			polySet.setVertex(2 * count, graphTemp1);
			graphTemp1.setEntry(graphTemp1.getSize() - 1, 0);
			polySet.setVertex(2 * count + 1, graphTemp1);
			polySet.setPolygon(count, new PiVector(2 * count, 2 * count + 1));
			realcrit[0].m_data[count] = crit[0].m_data[i];
			realcrit[1].m_data[count] = crit[1].m_data[i];

			count++;
		}

		polySet.setNumPolygons(count);
		polySet.setNumVertices(2 * count);
		realcrit[0].setSize(count);
		realcrit[1].setSize(count);

		// the real singularities are realcrit, a subset of crit
		return realcrit;
	}

	/**
	 * Eigen decomposition of the symmetric matrix [[s11, s12], [s12, s22]]. The eigenvector
	 * lengths are set to their eigenvalues, with the larger magnitude in eigv1. Example: s11 = s22
	 * = 2, s12 = 1 give EV1 = 3 along (1, 1) and EV2 = 1 along (1, -1).
	 */
	private static void compute2DEV(double s11, double s12, double s22, PdVector domTemp1,
			PdVector eigv1, PdVector eigv2) {
		// With s12 near zero the matrix is treated as diagonal. The axes come directly from s11
		// and s22, larger magnitude first.
		if (Math.abs(s12) < 1.e-10) {
			if (Math.abs(s11) >= Math.abs(s22)) {
				eigv1.set(s11, 0);
				eigv2.set(0, s22);
			}
			else {
				eigv1.set(0, s22);
				eigv2.set(s11, 0);
			}
		}
		else {
			double HALFs11PLUSss22 = (s11 + s22) / 2.;
			double EV1, EV2, sqrt;
			sqrt = HALFs11PLUSss22 * HALFs11PLUSss22 - s11 * s22 + s12 * s12;
			// A slightly negative radicand from rounding is clamped to a double eigenvalue.
			if (sqrt < 0.)
				sqrt = 0.;
			else
				sqrt = Math.sqrt(sqrt);
			EV1 = HALFs11PLUSss22 + sqrt;
			EV2 = HALFs11PLUSss22 - sqrt;
			if (Math.abs(EV1) < Math.abs(EV2)) {
				sqrt = EV1;
				EV1 = EV2;
				EV2 = sqrt;
			}

			eigv1.set(-(s22 - EV1) / s12, 1.);
			eigv2.set(1., -(s11 - EV2) / s12);

			eigv1.normalize();
			eigv1.multScalar(EV1);
			eigv2.normalize();
			eigv2.multScalar(EV2);
		}
	}

	/**
	 * Check if the critical point with index crit is the only critical point
	 * inside the closed polygon polyInd of set.
	 * 
	 * @param set
	 *          PgPolygonSet
	 * @param polyInd
	 *          int
	 * @param geom
	 *          PgElementSet
	 * @param critInd
	 *          PiVector
	 * @param crit
	 *          int
	 * @return boolean
	 */
	protected static boolean isOk2D(PgPolygonSet set, int polyInd, PgElementSet geom,
			PiVector critInd, int crit) {
		// The critical point must be inside the polygon, and no other critical point may be.
		if (!inside2D(set, polyInd, geom.getVertex(critInd.m_data[crit])))
			return false;

		int numCrit = critInd.getSize();
		for (int i = 0; i < numCrit; i++)
			if (i != crit
					&& inside2D(set, polyInd, geom.getVertex(critInd.m_data[i])))
				return false;
		return true;
	}
	/**
	 * Even-odd test with a ray towards +x. An odd number of edge crossings means inside. Open
	 * polygons never contain a point.
	 */
	protected static boolean inside2D(PgPolygonSet set, int polyInd, PdVector point) {
		if (!set.isClosed(polyInd))
			return false;
		int dim = set.getDimOfVertices();
		PdVector[] vert = set.getVertices();
		PiVector poly = set.getPolygon(polyInd);

		int i, npol;
		int cuts = 0;
		npol = poly.getSize() - 1; // last vertex is already equal to first.
		int nextIndex;
		PdVector vert1 = new PdVector(dim);
		PdVector vert2 = new PdVector(dim);
		for (i = 0; i < npol; i++) {
			nextIndex = i + 1;
			if (nextIndex >= npol)
				nextIndex -= npol;
			vert1.copyArray(vert[poly.m_data[i]]);
			vert2.copyArray(vert[poly.m_data[nextIndex]]);
			// Edges entirely left of, below or above the point cannot cross the ray.
			if (((vert1.m_data[0] < point.m_data[0]) && (vert2.m_data[0] < point.m_data[0]))
					|| // entirely left
					((vert1.m_data[1] < point.m_data[1]) && (vert2.m_data[1] < point.m_data[1]))
					|| // entirely below
					((vert1.m_data[1] > point.m_data[1]) && (vert2.m_data[1] > point.m_data[1]))
					// entirely above
					)
				continue;
			// x-coordinate where the edge meets the point's height; a crossing left of the point
			// does not count.
			if (vert2.m_data[0] - (vert2.m_data[1] - point.m_data[1])
					/ (vert2.m_data[1] - vert1.m_data[1]) * (vert2.m_data[0] - vert1.m_data[0]) < point.m_data[0])
				// crossing left of point?
				continue;
			// crossing
			cuts++;
		}
		if (cuts % 2 == 0)
			return false;
		return true;
	}
	/**
	 * Cotangent edge term at p1 for triangle p1, p2, p3. The result is cot(angle at p1)*(p3 - p2)
	 * + cot(angle at p2)*(p3 - p1). Example: an equilateral triangle gives both weights 1/√3 ≈
	 * 0.577. out, temp1 and temp2 are overwritten, so Jc1 and Jc2 need separate buffers.
	 */
	private PdVector rotate90(PdVector p1, PdVector p2, PdVector p3, PdVector out, PdVector temp1,
			PdVector temp2) {
		int dim = p1.getSize();
		if (out == null)
			out = new PdVector(dim);
		if (temp1 == null)
			temp1 = new PdVector(dim);
		if (temp2 == null)
			temp2 = new PdVector(dim);
		double angle1, angle2;
		temp1.sub(p3, p2);
		temp2.sub(p3, p1);
		out.sub(p2, p1);
		// compute angle1 between P2P1 and P3P1
		angle1 = PdVector.angle(temp2, out) * Math.PI / 180.;
		out.multScalar(-1.);
		// compute angle2 between P1P2 and P3P2
		angle2 = PdVector.angle(temp1, out) * Math.PI / 180.;
		// compute new normal
		temp1.multScalar(Math.cos(angle1) / Math.sin(angle1));
		temp2.multScalar(Math.cos(angle2) / Math.sin(angle2));
		out.add(temp1, temp2);
		return out;
	}

	public boolean isShowingDisplay(int dispIndex) {
		return m_frames[dispIndex].isVisible();
	}

	/**
	 * Switch on or off the view of plot display of potentials and components.
	 * 
	 * @param dispIndex
	 *          display index. 0: potential u and its components 1: potential v
	 *          and its components 2: harmonic component
	 * @param bVisible
	 *          switches window on or off.
	 */
	public void showDisplay(int dispIndex, boolean bVisible) {
		if (!allocateDisplays()) {
			PsDebug.warning("allocation of displays failed");
			return;
		}
		m_frames[dispIndex].setVisible(bVisible);
		if (!m_frames[dispIndex].isVisible())
			return;

		if (bVisible) {
			m_display[dispIndex].update(m_display[dispIndex]);
			m_display[dispIndex].fit();
			m_frames[dispIndex].toFront();
		}
	}

	/**
	 * Allocates displays and frames.
	 * 
	 * @return true if successfull.
	 */
	private boolean allocateDisplays() {
		// Displays are allocated only once and are reused afterwards. Without a viewer nothing is
		// allocated.
		if (m_display != null)
			return true;
		PvViewerIf viewer = getViewer();
		if (viewer == null) {
			PsDebug.warning("missing viewer to open displays (use setViewer)");
			return false;
		}

		m_display = new PvDisplayIf[3];
		m_display[0] = viewer.newDisplay(PsConfig.getMessage(54079), true);
		m_display[1] = viewer.newDisplay(PsConfig.getMessage(54080), true);
		m_display[2] = viewer.newDisplay(PsConfig.getMessage(54081), true);

		m_display[0].addGeometry(m_uGraph);
		m_display[1].addGeometry(m_vGraph);
		m_display[0].addGeometry(m_divSing);
		m_display[0].addGeometry(m_divIcon);
		m_display[1].addGeometry(m_rotSing);
		m_display[1].addGeometry(m_rotIcon);
		for (int i = 0; i < 3; i++) {
			m_display[i].addGeometry(m_decDomain[i]);
			m_display[i].fit();
		}

		int width = 350;
		int height = 270;
		m_frames = new Frame[3];
		for (int i = 0; i < 3; i++) {
			m_frames[i] = m_display[i].getFrame();
			// i / 3 is 0 for all three, so frames stack vertically at y = 10, 280 and 550.
			m_frames[i].setBounds((i / 3) * width + 10, (i % 3) * height + 10, width, height);
			m_frames[i].setVisible(false);
		}

		return true;
	}

	/**
	 * Access to displays.
	 * 
	 * @param dispIndex
	 *          display index. 0: potential u and its components
	 * @return display, or null if displays are not allocated.
	 */
	public PvDisplayIf getDisplay(int dispIndex) {
		if (m_display == null)
			return null;
		return m_display[dispIndex];
	}

	protected boolean alreadyGotSomething() {
		return !m_bFirstTime;
	}

	/**
	 * After computing potentials u and v we compute the harmonic part.
	 */
	private void completeDecomposition() {
		computeHarmonic();
		m_bMinimizing = false;
		m_bFirstTime = false;
	}

	/**
	 * Is potential minimization for simple Hodge decompostion already running?
	 */
	protected boolean isMinimizing() {
		return m_bMinimizing;
	}

	/**
	 * Compute Hodge decomposition.
	 */
	public void decompose() {
		if (m_domain == null || m_vf == null) {
			PsDebug.warning("missing domain or vector field.");
			return;
		}

		// Blocks decomposition while selectVectorField is switching fields.
		if (m_bLock)
			return;
		if (m_bMinimizing)
			return;
		m_bMinimizing = true;
		m_bUComputed = false;
		m_bVComputed = false;

		// Both minimizers run concurrently; their stopped notifications in update() assemble the
		// result.
		if (!m_diriU.isRunning())
			m_diriU.minimize();

		if (!m_diriV.isRunning())
			m_diriV.minimize();
	}

	/**
	 * Stop currently running Hodge decomposition.
	 */
	public void stop() {
		m_diriU.stop();
		m_diriV.stop();
		// Clearing the flag allows the next decompose() to start even if no result arrived.
		m_bMinimizing = false;
	}

	/**
	 * Compute set of all points where function has local extrema with respect to
	 * the vertex star of the triangulation. Critical points are classified as
	 * minimum (-1), maximum (1) and saddle (number of sign changes).
	 * 
	 */
	public static PgPointSet getZExtrema(PgElementSet surface, Color min, Color other, Color max,
			double eps) {
		// Returns null for vertex dimension below 3, because the last coordinate is the function
		// value. Every critical point adds exactly one vertex, so vertex index i matches crit
		// entry i.
		if (surface.getDimOfVertices() < 3)
			return null;
		PgPointSet p = new PgPointSet(surface.getDimOfVertices());
		p.setModelMatrix(surface.getModelMatrix());
		p.assureVertexColors();
		p.showVertexColors(true);
		p.setName(PsConfig.getMessage(45016) + " " + surface.getName());
		PdVector[] vert = surface.getVertices();
		PdVector point = new PdVector(surface.getDimOfVertices());
		PiVector[] crit = getZExtrema(surface, eps);
		int num = crit[0].getSize();
		for (int i = 0; i < num; i++) {
			point.copy(vert[crit[0].m_data[i]]);
			if (crit[1].m_data[i] == 1) {
				point.setName(" +");
				p.addVertex(point);
				p.setVertexColor(i, max);
			}
			else if (crit[1].m_data[i] == -1) {
				point.setName(" -");
				p.addVertex(point);
				p.setVertexColor(i, min);
			}
			else {
				point.setName(" " + crit[1].m_data[i]);
				p.addVertex(point);
				p.setVertexColor(i, other);
			}
		}
		return p;
	}

	/**
	 * Compute set of all points where function has local extrema with respect to
	 * the vertex star of the triangulation. Critical points are classified as
	 * minimum (-1), maximum (1) and saddle (number of sign changes).
	 * 
	 */
	protected static PiVector[] getZExtrema(PgElementSet surface, double eps) {
		// Returns null below dimension 3. The last coordinate is the height; only vertices with
		// closed stars are classified.
		if (surface.getDimOfVertices() < 3)
			return null;
		int maxIndex = surface.getDimOfVertices() - 1;
		int i, j, numv = surface.getNumVertices();
		PiVector crit = new PiVector();
		PiVector type = new PiVector();
		PgVertexStar star = new PgVertexStar();
		PdVector[] vert = surface.getVertices();
		double z, lower, higher, z2;
		int num;
		int numcrits = 0;
		PiVector link;
		int[] elemReference = new int[numv];
		Arrays.fill(elemReference, -1);
		PiVector[] elem = surface.getElements();
		int nume = surface.getNumElements();
		// Any element containing the vertex, here the last one visited, serves as start element of
		// its star.
		for (i = 0; i < nume; i++) {
			int localnumv = elem[i].getSize();
			for (j = 0; j < localnumv; j++)
				elemReference[elem[i].m_data[j]] = i;
		}
		boolean bAllBigger, bAllLower;
		int numChanges;
		for (i = 0; i < numv; i++) {
			star.makeVertexStar(surface, i, elemReference[i]);
			link = star.getLink();
			if (star.isClosed()) {
				z = vert[i].getEntry(maxIndex);
				// Neighbours within ±eps count as neither higher nor lower. They prevent both
				// extremum flags and never change the sign.
				lower = z - eps;
				higher = z + eps;
				num = link.getSize();
				bAllBigger = true;
				bAllLower = true;
				numChanges = 0;
				int sign = 0;
				int firstsign = 0;
				for (j = 0; j < num; j++) {
					z2 = vert[link.getEntry(j)].getEntry(maxIndex);
					if (z2 > lower)
						bAllLower = false;
					if (z2 < higher)
						bAllBigger = false;

					if (z2 > higher && sign < 0) {
						numChanges++;
						sign = 1;
					}
					else if (z2 < lower && sign > 0) {
						numChanges++;
						sign = -1;
					}
					else if (sign == 0) {
						if (z2 > higher)
							sign = 1;
						else if (z2 < lower)
							sign = -1;
						firstsign = sign;
					}
				}

				// Changes are counted cyclically, so the total is even and MIN = 3 effectively
				// requires 4. Example: neighbour signs +, -, +, - give 3 changes in the loop plus
				// 1 wrap, so type 4.
				final int MIN = 3;
				if (firstsign != sign)
					numChanges++;

				if (bAllLower || bAllBigger || (numChanges >= MIN)) {
					crit.addEntry(i);
					// All neighbours lower means a maximum (1); all higher means a minimum (-1).
					if (bAllLower)
						type.addEntry(1);
					else if (bAllBigger)
						type.addEntry(-1);
					else
						type.addEntry(numChanges);
					numcrits++;
				}
			}
		}

		return new PiVector[] { crit, type };
	}

}
