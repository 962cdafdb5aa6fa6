package pelveRia;

import jv.geom.PgElementSet;
import jv.geom.PgPointSet;
import jv.geom.PgPolygon;
import jv.number.PuBoolean;
import jv.object.PsDebug;
import jv.project.PgGeometry;
import jv.project.PgGeometryIf;
import jv.project.PvDisplayIf;
import jv.vecmath.PdVector;

import jvx.geom.PgPolygonOnElementSet;
import jvx.project.PjWorkshop;

public class PwProjection extends PjWorkshop {

	protected PgPointSet m_geom;
	protected PgPointSet m_domain;

	protected PuBoolean m_forceBoundaries;
	protected PuBoolean m_localProjectionMethod;
	protected PuBoolean m_projectIntrinsic;
	protected boolean    m_bKeepSelectedVertices = true;

	/**
	 * Standard constructor.
	 */
	public PwProjection() {
		super("Projection Workshop");

		m_geom = null;
		m_forceBoundaries = new PuBoolean("Force boundaries", null, false);
		m_projectIntrinsic = new PuBoolean("Project to intrinsic polygon",null, false);
		m_localProjectionMethod = new PuBoolean("Local projection",null, false);
		m_localProjectionMethod.setEnabled(false);
		// Only the exact class calls init() here, so a subclass can call init() itself once its
		// own fields exist and it does not run twice.
		if (getClass() == PwProjection.class)
			init();
	}

	/**
	 * Alternate constructor.
	 */
	public PwProjection(String name, PgElementSet geom) {
		this();
		setGeometry(geom);
	}

	/**
	 * Initialize workshop, its UI and link it to source.
	 */
	public void init() {
		super.init();
		m_forceBoundaries.init();
		m_projectIntrinsic.init();
		m_localProjectionMethod.init();
	}

	/**
	 * Register new geometry.
	 */
	public void setGeometry(PgGeometry geom) {
		// Null and non-point-set geometry are refused with a warning, and the geometry registered
		// before stays in place.
		if (geom == null || !(geom instanceof PgPointSet)) {
			PsDebug.warning("Geomerty is not an instance of jv.geom.PgPointSet.");
			return;
		}
		super.setGeometry(geom);
		m_geom = (PgPointSet)geom;
		// Saving right after registering lets reset() bring back the state the geometry had when
		// it was set. This copies only once the base class has a save slot.
		save();
	}

	/**
	 * Register the domain geometry.
	 */
	public void setDomainGeometry(PgPointSet domain) {
		m_domain = domain;
	}

	/**
	 * Register the display.
	 */
	public void setDisplay(PvDisplayIf display) {
		super.setDisplay(display);

	}

    public void setKeepSelected(boolean b) {
    	m_bKeepSelectedVertices = b;
    }
    public boolean isKeepingSelected() {
    	return m_bKeepSelectedVertices;
    }

	/** Reset geometry to initial state.
	 * If a reset is requested the stored geometry is restored.
	 */
	public void reset() {
		super.reset();

		// Restore previously stored geometry.
		if (m_geom == null || m_geomSave == null)
			return;
		// Copies into the existing object instead of swapping the reference, so every holder of
		// m_geom sees the restored vertices.
		m_geom.copy(m_geomSave);
	}


	/**
	 * Save geometry.
	 * If geometry is altered in workshop and a 'save' is requested
	 * the geometry is stored internally, to be restored with reset().
	 */
	public void save() {

		// Update saved internal geometry.
		if (m_geom == null)
			return;
		if (m_geomSave != null)
			m_geomSave.copy(m_geom);
	}


	/** Catch update events of source component.
	 * If a source component sends a change Event, this method
	 * will be triggered with the corresponding event attachments
	 * and an optional event object.
	 */
	public boolean update(Object event) {
		return super.update(event);
	}

	/**
	 * Retrieve workshop name.
	 */
	public String getName() {
		return "Projection workshop";
	}

	/**
	 * Project a point set to a domain point or element set
	 */
	public void projectToDomain() {
		// Only a newly built result geometry is added to the display. A null result means the
		// source was changed in place or nothing was done.
		PgGeometryIf projGeom = projectGeometry(m_geom, m_domain, m_localProjectionMethod.getState(),
				m_projectIntrinsic.getState(), m_forceBoundaries.getState(), m_bKeepSelectedVertices);
		if(projGeom != null)
			getDisplay().addGeometry(projGeom);
	}
	
	/**
	 * Static, so it needs no workshop instance. The domain must be non-null, and an element set
	 * domain must be made of triangles. The non-local method moves the vertices of geom in place
	 * and returns null. The local method builds a new polygon only for a polygon projected onto an
	 * element set. Every other combination warns and returns null.
	 */
	public static PgGeometryIf projectGeometry(PgPointSet geom, PgPointSet domain, boolean local,  boolean intrinsic, boolean forceBoundaries, boolean bKeepSelectedVertices) {
		if (domain == null) {
			PsDebug.warning("Domain geometry is null");
			return null;
		}
		// getDimOfElements() is the vertex count per element, so 3 means triangles.
		if (domain instanceof PgElementSet && ((PgElementSet)domain).getDimOfElements()!=3) {
			PsDebug.warning("Element set must be triangulated");
			return null;
		}
		if (!local) { //if we are allowing vertices to move without connectivity
			if (domain instanceof PgElementSet) 
				PnProjection.projectPointSetOntoElementSet(geom, (PgElementSet)domain, bKeepSelectedVertices);
			else
				PsDebug.warning("Can only project onto a PgElementSet with non-local method");
			// Always null here, because the result lives in geom itself.
			return null;
		}			
		else if (geom instanceof PgPolygon) { //local projection, polygon
			if (domain instanceof PgElementSet) {//local projection, polygon onto element set
				PgPolygon polygon;
				if(intrinsic) {
					polygon = (PgPolygon) geom;
					// The result is a new polygon bound to the domain, and the caller adds it to
					// the display.
					PgIntrinsicPolygon outPoly = new PgIntrinsicPolygon((PgElementSet)domain);
					new PnProjection().projectPolygonOntoElementSet((PgElementSet) domain, polygon, null, true, outPoly);
					return outPoly;
				}
				else {
					polygon = (PgPolygon) geom;
					PgPolygonOnElementSet outPoly = new PgPolygonOnElementSet((PgElementSet)domain);
					new PnProjection().projectPolygonOntoElementSet((PgElementSet) domain, polygon, null, true, outPoly);
					return outPoly;
				}
			}
			else if (domain instanceof PgPolygon) //local projection, polygon onto polygon
				PsDebug.warning("Feature is not implemented yet");
			else //can only project polygon onto polygon or elementset
				PsDebug.warning("Can only project a PgPolygon onto a PgPolygon or PgElementSet");
		}
		else {
			if (domain instanceof PgElementSet) //local projection, non-polygon onto element set
				PsDebug.warning("Feature is not implemented yet. Please unmark 'local projection' checkbox.");
			else if (domain instanceof PgPolygon) //local projection, non-polygon onto polygon
				PsDebug.warning("Feature is not implemented yet");
			else //can only project onto polygons or element sets
				PsDebug.warning("Can only project a PgPointSet onto a PgPolygon or PgElementSet");
		}
		
		return null;
	}

	/**
	 * Project a point set on the xy plane
	 */
	public void projectToXyPlane() {
		if (m_geom == null) {
			PsDebug.warning("No geometry set");
			return;
		}

		int num = m_geom.getNumVertices();

		boolean warningShown = false;

		for (int v=0; v<num; ++v) {
			// skip vertices with tag 1 if selected vertices are kept
			if (m_bKeepSelectedVertices && m_geom.hasTagVertex(v,1))
				continue;
			PdVector vertex = m_geom.getVertex(v);

			if (vertex != null) {
				int dim = vertex.getSize();

				// Zeroes every coordinate from index 2 up, so (1,2,3,4) becomes (1,2,0,0).
				// Vertices with fewer than 3 coordinates are left unchanged, with at most one
				// warning per call.
				if (dim >= 3) {
					for (int i=2; i<dim; ++i)
						vertex.m_data[i] = 0;
				} else if (!warningShown) {
					PsDebug.warning("Cannot project vertices with dim < 3");
					warningShown = true;
				}

			}

		}
	}

	/**
	 * Project a point set on the yz plane
	 */
	public void projectToYzPlane() {
		if (m_geom == null) {
			PsDebug.warning("No geometry set");
			return;
		}

		int num = m_geom.getNumVertices();

		boolean warningShown = false;

		for (int v=0; v<num; ++v) {
			if (m_bKeepSelectedVertices && m_geom.hasTagVertex(v,1))
				continue;
			
			PdVector vertex = m_geom.getVertex(v);

			if (vertex != null) {
				int dim = vertex.getSize();

				if (dim >= 3) {
					// Keeps y and z, so (1,2,3,4) becomes (0,2,3,0).
					vertex.m_data[0] = 0;
					for (int i=3; i<dim; ++i)
						vertex.m_data[i] = 0;
				} else if (!warningShown) {
					PsDebug.warning("Cannot project vertices with dim < 3");
					warningShown = true;
				}

			}

		}
	}

	/**
	 * Project a point set on the zx plane
	 */
	public void projectToZxPlane() {
		if (m_geom == null) {
			PsDebug.warning("No geometry set");
			return;
		}

		int num = m_geom.getNumVertices();

		boolean warningShown = false;

		for (int v=0; v<num; ++v) {
			if (m_bKeepSelectedVertices && m_geom.hasTagVertex(v,1))
				continue;
			
			PdVector vertex = m_geom.getVertex(v);

			if (vertex != null) {
				int dim = vertex.getSize();

				if (dim >= 3) {
					// Keeps x and z, so (1,2,3,4) becomes (1,0,3,0).
					vertex.m_data[1] = 0;
					for (int i=3; i<dim; ++i)
						vertex.m_data[i] = 0;
				} else if (!warningShown) {
					PsDebug.warning("Cannot project vertices with dim < 3");
					warningShown = true;
				}

			}

		}
	}

	/**
	 * Project a point set onto the unit sphere by normalizing its vertices
	 */
	public void projectToSphere() {
		if (m_geom == null) {
			PsDebug.warning("No geometry set");
			return;
		}

		int num = m_geom.getNumVertices();


		for (int v=0; v<num; ++v) {
			if (m_bKeepSelectedVertices && m_geom.hasTagVertex(v,1))
				continue;
			
			PdVector vertex = m_geom.getVertex(v);

			if (vertex != null) {
				// Scales in place about the origin, not about the geometry's centre, so (3,4,0)
				// becomes (0.6,0.8,0).
				vertex.normalize();
			}

		}
	}
}
