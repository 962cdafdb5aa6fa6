package jvx.primitive;

import java.awt.Color;
import java.util.Enumeration;

import jv.function.PuFunction;
import jv.geom.PgElementSet;
import jv.number.PuDouble;
import jv.object.PsConfig;
import jv.object.PsDebug;
import jv.object.PsObject;
import jv.project.PvDisplayIf;
import jv.vecmath.PdVector;

import jvx.surface.PgDomain;
import jvx.surface.PgDomainDescr;

/**
 * The geometry PgGraphF represents the graph of a real valued function.
 * The function must have two variables, i.e. it should be of the form
 * z = F(u,v).
 * The graph is generated over an underlying domain, which provides the
 * parameters u,v for the vertices of the graph.
 * The geometry PgGraphF can also copy its vertex and element colors
 * to the underlying domain.
 */
public class PgGraphF extends PgElementSet {

	/** Dimension of domain. */
	protected static final int		m_dimOfDomain	= 2;
	/** Dimension of scalar. */
	protected static final int		m_dimOfScalar	= 1;

	/** Domain of points from where to sample f(u,v) */
	protected PgDomain				m_domain;
	/** Scalar values for sampling points. */
	protected PgElementSet			m_scalar;
	/** Function to be plotted as graph. */
	protected PuFunction			m_function;
	/** Flag if domain should be displayed. */
	protected boolean				m_bShowDomain;
	/** Flag if colors of graph shall be copied to domain. */
	protected boolean				m_bSynchronize;

	/** Offset from zero plane. */
	protected PuDouble		m_offset;
	/** Scaling of function values. */
	protected PuDouble		m_scale;

	public PgGraphF() {
		// Graph vertices are 3D: u and v come from the domain, and the third coordinate holds the
		// function value.
		super(3);
		setName("GraphF");
		setTag(10);
		m_bShowDomain 	= false;
		m_bSynchronize 	= false;

		m_domain = new PgDomain(m_dimOfDomain);
		m_domain.setParent(this);
		m_domain.setName("Domain");
		m_domain.setVisible(m_bShowDomain);

		m_scalar = new PgElementSet(m_dimOfScalar);
		m_scalar.setParent(this);
		m_scalar.setName("Scalar");

		m_function = new PuFunction(m_dimOfDomain, m_dimOfScalar);
		m_function.setParent(this);
		m_function.setName("Graph");

		m_offset = new PuDouble(PsConfig.getMessage(true,54000, "Offset"),this);
		m_offset.setDefBounds(-5.,5.,0.1,1.0);
		m_offset.setDefValue(0.);

		m_scale = new PuDouble(PsConfig.getMessage(true,54000, "Scale"),this);
		m_scale.setDefBounds(0.,5.,0.1,1.0);
		m_scale.setDefValue(1.);

		// Only the exact class runs init here, so subclasses are not initialized before their own
		// constructors finish.
		if(getClass() == PgGraphF.class)
			init();
	}

	/**
	 * Initialization of instance variables.
	 * Invoked by constructor, invoke also after update of instance number
	 * of variables.
	 */
	public void init() {
		super.init();

		m_offset.init();
		m_scale.init();
		m_function.init();

		// Domain visibility is saved around m_domain.init() so a reset keeps the domain shown or
		// hidden as before.
		boolean bVis = m_domain.isVisible();
		m_domain.init();
		m_domain.setVisible(bVis);
		m_domain.setDimOfElements(4);
		m_domain.setGlobalElementColor(new Color(192, 140, 0));	   // Dark yellow.

		m_scalar.init();
		// This runs after m_domain.init() so the scalar set and the graph take the domain's new
		// vertex count.
		computeConnectivity();
	}

	public void computeSample() {
		// modify the function domain
		PgDomainDescr descr = m_domain.getDescr();
		// Sample is sin-based over [-PI,PI]x[-PI,PI] with 30x30 lines, inside a max range of
		// [-10,10] and discretization bounds of 2 to 50.
		descr.setMaxSize(-10., -10., 10., 10.);
		descr.setSize(-Math.PI, -Math.PI, Math.PI, Math.PI);
		descr.setDiscrBounds(2, 2, 50, 50);
		descr.setDiscr(30, 30);

		m_domain.compute();
		m_function.setVariables(new String[]{"u", "v"});
		m_function.setExpression("2.+sin(u*v)");

		compute();
	}

	/**
	 * Clone geometry.
	 */
	public Object clone() {
		PgGraphF clone = (PgGraphF) super.clone();
		// super.clone() may return null, and then there is nothing to deep-copy.
		if (clone == null) return null;
		clone.m_domain		= (PgDomain) m_domain.clone();
		// Each cloned part is re-parented so its updates reach the clone, not the original.
		clone.m_domain.setParent(clone);
		clone.m_scalar		= (PgElementSet) m_scalar.clone();
		clone.m_scalar.setParent(clone);
		clone.m_function	= (PuFunction) m_function.clone();
		clone.m_function.setParent(clone);
		clone.m_offset		= (PuDouble) m_offset.clone();
		clone.m_offset.setParent(clone);
		clone.m_scale		= (PuDouble) m_scale.clone();
		clone.m_scale.setParent(clone);
		return clone;
	}

	/**
	 * Copy geometry.
	 */
	public void copy(PsObject object) {
		super.copy(object);
		// Only another PgGraphF carries domain, function and sliders. Any other object copies just
		// the base element set.
		if (!(object instanceof PgGraphF)) return;
		PgGraphF geom	= (PgGraphF) object;
		m_domain.copy(geom.m_domain);
		m_scalar.copy(geom.m_scalar);
		m_function.copy(geom.m_function);
		m_bShowDomain	= geom.m_bShowDomain;
		m_bSynchronize	= geom.m_bSynchronize;
		m_offset.copy(geom.m_offset);
		m_scale.copy(geom.m_scale);
	}

	/**
	 * Append own information to string.
	 */
	public String toString()	{
		StringBuffer strBuf = new StringBuffer("");
		strBuf.append(super.toString());
		strBuf.append("\t ******* PgGraphF *********\n");
		strBuf.append(m_domain.toString());
		strBuf.append(m_scalar.toString());
		strBuf.append(m_function.toString());
		return strBuf.toString();
	}

	/**
	 * Receive update events from subcomponents.
	 * By default a notify() call is going through the call tree but
	 * sometimes components want to notify their parent directly because
	 * they well know that their parents want to know about the change and
	 * the changed component has a direct pointer to its parents.
	 */
	protected boolean m_bIsUpdateSender = false;
	public boolean update(Object event) {
		PsDebug.notify("called");
		// avoid reentrance problems when being sender of update calls.
		if (m_bIsUpdateSender) return true;

		// A null event is passed up unchanged, without a recompute.
		if (event == null) return super.update(null);

		if (event == this) {
			compute();

			// Check if we need to add the domain to the display.
			if ((m_bShowDomain != m_domain.isVisible()) && (getDisplays() != null)) {
				m_domain.setVisible(m_bShowDomain);
				Enumeration dispSet = getDisplays();
				while((dispSet != null) && dispSet.hasMoreElements()) {
					PvDisplayIf disp = (PvDisplayIf) dispSet.nextElement();
					if (m_bShowDomain) disp.addGeometry(m_domain);
					else 			   disp.removeGeometry(m_domain);
				}
			}

			// Check if we need to copy the colors of the graph to the domain.
			if (m_bSynchronize) {
				// Colors are pushed to the domain only when the graph has them. The domain is
				// updated once, after both kinds are set.
				boolean bChange = false ;
				if (hasVertexColors()) {
					m_domain.setVertexColors(getVertexColors());
					m_domain.showVertexColors(isShowingVertexColors());
					bChange = true;
				}
				if (hasElementColors()) {
					m_domain.setElementColors(getElementColors());
					m_domain.showElementColors(isShowingElementColors());
					bChange = true;
				}
				if (bChange) {
					m_bIsUpdateSender = true;
					m_domain.update(m_domain);
					m_bIsUpdateSender = false;
				}
			}
			return super.update(event);

		} else if (event == m_domain) return update(this);
		else if (event == m_scalar) return update(this);
		else if (event == m_function) return update(this);
		else if (event == m_scale) return update(this);
		else if (event == m_offset) return update(this);

		return super.update(event);
	}

	/**
	 * Get function domain points.
	 */
	public PgDomain getDomain() {
		return m_domain;
	}

	/**
	 * Get scalar values.
	 */
	public PgElementSet getScalar() {
		return m_scalar;
	}

	/**
	 * Get function representation.
	 */
	public PuFunction getFunction() {
		return m_function;
	}

	/**
	 * Set function representation.
	 */
	public void setFunction(PuFunction function) {
		// A graph needs exactly one value z per (u,v). Null or multi-component functions are
		// rejected and m_function is left as it was.
		if (function == null) {
			PsDebug.warning("missing argument function.");
			return;
		}
		if (function.getNumFunctions() != 1) {
			PsDebug.warning("number of functions must be 1"
							+ ", numFunctions = "+function.getNumFunctions()+".");
			return;
		}
		// Only the contents are copied; m_function itself and its parent link stay in place.
		m_function.copy(function);
	}


	/**
	 * Query if color synchronization between domain and graph is enabled.
	 */
	public boolean isEnabledSynchronization() {
		return m_bSynchronize;
	}

	/**
	 * Set color synchronization between domain and graph.
	 */
	public void setEnabledSynchronization(boolean flag) {
		// This only records the flag; colors are copied on the next update(this).
		m_bSynchronize = flag;
	}

	/**
	 * Query if domain should be displayed.
	 */
	public boolean isShowingDomain() {
		return m_bShowDomain;
	}

	/**
	 * Set if domain should be displayed.
	 */
	public void setShowingDomain(boolean flag) {
		// This only records the flag; displays change on the next update(this).
		m_bShowDomain = flag;
	}

	/**
	 * Get slider for offset of graph from zero plane.
	 */
	public PuDouble getOffsetSlider() {
		return this.m_offset;
	}

	/**
	 * Get the offset of the graph from zero plane.
	 */
	public double getOffset() {
		return this.m_offset.getValue();
	}

	/**
	 * Set the offset of the graph from zero plane.
	 */
	public void setOffset(double offset) {
		this.m_offset.setValue(offset);
	}

	/**
	 * Get slider for scaling of graph.
	 */
	public PuDouble getScalingSlider() {
		return this.m_scale;
	}

	/**
	 * Get the scaling of the graph.
	 */
	public double getScaling() {
		return this.m_scale.getValue();
	}

	/**
	 * Set the scaling of the graph.
	 */
	public void setScaling(double scaling) {
		this.m_scale.setValue(scaling);
	}

	/**
	 * Compute connectivity.
	 */
	private void computeConnectivity() {
		// Vertex and element sets.
		m_scalar.setNumVertices(m_domain.getNumVertices());
		// The scalar set and the graph share the domain's vertex count and elements, so index i
		// names the same (u,v) point in all three.
		m_scalar.copyElementSet(m_domain);
		setNumVertices(m_domain.getNumVertices());

		// Connectivity for graph.
		copyConnectivity(m_domain);
	}

	/**
	 * Compute function graph.
	 */
	public void compute() {

		// Compute connectivity of graph.
		computeConnectivity();

		// Local variables.
		PdVector	domainVertex[]	= m_domain.getVertices();
		PdVector	scalarVertex[]	= m_scalar.getVertices();
		PdVector	scalar			= new PdVector(m_dimOfScalar);

		// Vertices of graph.
		for (int i=0; i<m_numVertices; i++) {
			m_function.eval(scalar.m_data,domainVertex[i].m_data);
			// The scalar set keeps the raw f(u,v). Only the graph vertex is later shifted and
			// scaled.
			scalarVertex[i].setEntry(0, scalar.getEntry(0));
			m_vertex[i].copy(0, domainVertex[i], 0, m_dimOfDomain);
			m_vertex[i].copy(m_dimOfDomain, scalarVertex[i], 0, m_dimOfScalar);
		}

		// Apply offset/scaling.
		double offset = m_offset.getValue();
		double scale = m_scale.getValue();
		for (int i=0; i<m_numVertices; i++) {
			// The height is offset plus scale times f. For example, f=2.5 with offset 1 and scale
			// 2 gives height 6.
			m_vertex[i].m_data[m_dimOfDomain] = offset + scale * m_vertex[i].m_data[m_dimOfDomain];
		}

		// Compute normals.
		this.makeVertexNormals();
		this.makeElementNormals();

		// Make texture coordinates.
		this.makeVertexTextureFromUV();
	}

	/**
	 * Make vertex texture coordinates from u and v.
	 */
	public boolean makeVertexTextureFromUV() {
		// Return if there are no vertices.
		if(m_numVertices == 0) return true;

		// Get surface meta info.
		int numUCurves  = m_domain.getDescr().getNumULines();
		int numVCurves  = m_domain.getDescr().getNumVLines();

		return makeVertexTextureFromUV (numUCurves, numVCurves, 0);
	}
}
