package jvx.geom;

import java.util.Random;

import jv.geom.PgElementSet;
import jv.geom.PgPointSet;
import jv.number.PuDouble;
import jv.number.PuInteger;
import jv.object.PsConfig;
import jv.object.PsDebug;
import jv.project.PgGeometry;
import jv.vecmath.PdVector;
import jv.vecmath.PuData;

import jvx.project.PjWorkshop;

/**
 * Add noise to point set.
 */

public class PwNoise extends PjWorkshop
{
	/**
	 * Ways newNoise draws noise vectors, selected through m_noiseMode.
	 */
	public final static int					UNIFORM_SPHERICAL		= 0,
											UNIFORM_BOX				= 1,
											GAUSSIAN				= 2;
	public int								m_noiseMode				= UNIFORM_SPHERICAL;

	protected PgPointSet					m_pointSet;
	protected PgElementSet					m_elemSet;
	protected PdVector[]					m_vertices;
	protected PdVector[]					m_normals;
	protected PdVector[]					m_noise;					// Noise vectors.
	protected boolean[]						m_bNoise;					// true for vertices to apply noise.
	protected PuInteger						m_frequency			= new PuInteger(PsConfig.getMessage(54311),this);
	protected PuDouble						m_eps				= new PuDouble(PsConfig.getMessage(54133),this);
	protected boolean						m_bKeepBoundary;			// keep boundary vertices fixed.
	protected boolean						m_bKeepSelected;			// keep selected vertices fixed.
	protected boolean						m_bTangential;				// apply random perturbations tangentially on surface.
	protected boolean						m_bNormal;					// apply random perturbations normally to surface.
	protected boolean						m_bUpdateNormals;			// update vertex normal vectors;
	protected boolean						m_bHasElementNormals;		// true for surface with element normals.
	protected boolean						m_bHasVertexNormals;		// true for surface with vertex normals.

	
/**
 * PwNoise constructor.
 */
    public PwNoise()
	{	super(PsConfig.getMessage(54128));	
		m_eps.setDefValue(0.);
		// Placeholder range used until reset rescales it to the geometry's diameter.
		m_eps.setDefBounds(0., 1., 0.001, 0.01);
		m_eps.init();
		if(getClass() == PwNoise.class)
			init();
	}
	
/**
 * Initialize.
 */
	public void init()
	{	super.init();
		m_bKeepBoundary		= false;
		m_bKeepSelected		= false;
		m_bTangential 		= false;
		m_bNormal 			= true;
		m_bUpdateNormals 	= true;
		m_bHasElementNormals= false;
		m_bHasVertexNormals	= false;
		// A frequency of f puts noise on about one vertex in f, so 1 perturbs every vertex.
		m_frequency.setDefBounds (1, 10, 1, 2);
		m_frequency.setDefValue (1);
		m_frequency.init();
	}
	
/**
 * Reset workshop.
 */
    public void reset()
	{	super.reset();
		if (m_pointSet != null)	{
			double diam = m_pointSet.getDiameter();
			m_eps.setDefValue(0.);
			// The range scales with the geometry. For a diameter of 10 the maximum is 2, with
			// steps of 0.01 and 0.1. Resetting the value to 0 shows a new geometry undeformed.
			m_eps.setDefBounds(0., diam/5., diam/1000., diam/100.);
			m_eps.init();
			m_bHasVertexNormals = m_pointSet.hasVertexNormals();
			if(!m_bHasVertexNormals) {
				m_normals	= null;
				// Without vertex normals the noise cannot be projected, so both directions are
				// forced on. noise() then takes the full-vector branch and never reads the null
				// m_normals.
				m_bNormal	= true;
				m_bTangential= true;
			}
		}
		if(m_elemSet != null)
			m_bHasElementNormals = m_elemSet.hasElementNormals();
		else
			m_bHasElementNormals= false;

		if(!m_bHasElementNormals && !m_bHasVertexNormals)
			m_bUpdateNormals = false;
		
		if (m_pointSet != null) {
			newNoise();
		}
	}

/**
 * Set a new geometry in the workshop.
 */
	public void setGeometry( PgGeometry geom)
	{	if (!(geom instanceof PgPointSet))	{
			PsDebug.warning("workshop requires instance of PgPointSet.");
			return;
		}

		super.setGeometry(geom);
		m_pointSet	= (PgPointSet) geom;
		m_pointSet.addUpdateListener(this);
		int nov	= m_pointSet.getNumVertices();
		int dim	= m_pointSet.getDimOfVertices();
		m_vertices = PdVector.realloc( m_vertices, nov, dim);
		// m_vertices is the unperturbed snapshot. noise() always offsets from it, so repeated
		// calls do not accumulate.
		PdVector.copy(m_vertices, 0, m_pointSet.getVertices(), 0, nov);
		m_bHasVertexNormals = m_pointSet.hasVertexNormals();

		if( m_bHasVertexNormals) {
			m_normals = PdVector.realloc( m_normals, nov, dim);
			PdVector.copy( m_normals, 0, m_pointSet.getVertexNormals(), 0, nov);
		} else {
			m_normals	= null;
			m_bNormal	= true;
			m_bTangential= true;
		}
		m_noise  = PdVector.realloc( m_noise, nov, dim);
		m_bNoise = PuData.realloc( m_bNoise, nov, true);

		if(geom instanceof PgElementSet) {
			m_elemSet = (PgElementSet)geom;
			m_elemSet.markBoundary();
		} else
			m_elemSet = null;

		reset();
	}

/**
  * Set noise amplitude.
  */
	public void setAmplitude(double value)
	{	m_eps.setValue(value);
	}

/**
 * Get noise amplitude.
 */
	public double getAmplitude()
	{	return m_eps.getValue();
	}
	
/**
  * Set the mode for Random noise generation.
  * UNIFORM_SPHERICAL = 0,
  * UNIFORM_BOX		= 1,
  * GAUSSIAN			= 2,
  */
	public void setNoiseMode(int mode)
	{	m_noiseMode	= mode;
	}

/**
 * Get the mode for Random noise generation.
 * UNIFORM_SPHERICAL	= 0,
 * UNIFORM_BOX		= 1,
 * GAUSSIAN			= 2,
 */
	public int getNoiseMode()
	{	return m_noiseMode;
	}

/**
  * Check if keeping boundary fixed.
  */
	public boolean isEnabledKeepBoundary()
	{	return  m_bKeepBoundary;
	}

/**
  * Enable/disable keeping boundary fixed.
  */
	public void setEnabledKeepBoundary(boolean  flag)
	{	m_bKeepBoundary	 = flag;
	}

/**
  * check if keeping selected vertices fixed.
  */
	public boolean isEnabledKeepSelected()
	{	return  m_bKeepSelected;
	}

/**
  * Enable/disable keeping selected vertices fixed.
  */
	public void setEnabledKeepSelected(boolean  flag)
	{	m_bKeepSelected	 = flag;
	}

/**
 * Check if tangential noise enabled.
  */
	public boolean isEnabledNoiseTangential()
	{	return  m_bTangential;
	}

/**
  * Enable/disable tangential noise.
  */
	public void setEnabledNoiseTangential(boolean  flag)
	{	m_bTangential	= flag;
	}

/**
 * Check if normal noise enabled.
  */
	public boolean isEnabledNoiseNormal()
	{	return  m_bNormal;
	}

/**
  * Enable/disable normal noise.
  */
	public void setEnabledNoiseNormal(boolean  flag)
	{	m_bNormal	= flag;
	}

/**
 * Check if update of normals enabled.
  */
	public boolean isEnabledUpdateNormals()
	{	return  m_bUpdateNormals;
	}

/**
  * Enable/disable update of normals.
  */
	public void setEnabledUpdateNormals(boolean  flag)
	{	m_bUpdateNormals	= flag;
	}

/**
  * Enable/disable keeping boundary fixed.
  */
	public void  keepBoundary( boolean flag)
	{	m_bKeepBoundary	 = flag;
	}

/**
  * Enable/disable fixing selected vertices.
  */
	public void  keepSelected( boolean flag)
	{	m_bKeepSelected	= flag;
	}

/**
  * enable/disable tangential noise mode.
  */
	public void  noiseTangential( boolean flag)
	{	m_bTangential	 = flag;
	}

/**
  * enable/disable normal noise mode.
  */
	public void  noiseNormal( boolean flag)
	{	m_bNormal		 = flag;
	}

/**
  * enable/disable update of normals.
  */
	public void  updateNormals( boolean flag)
	{	m_bUpdateNormals = flag;
	}

  /**
  * Method called by updater when the observed object has changed.
  */
	public boolean update(Object event)
	{
		if (event == m_pointSet) {
			// Ignores updates this workshop sent itself and updates during modal operation.
			// Without this, writing vertices in noise() would re-enter here.
			if (isUpdateSender())	 			
				return true;							

			if (isModal())
				return true;
			
			// An outside change re-snapshots the current positions as the new base and draws new
			// noise vectors.
			setGeometry(m_pointSet);	        
			
			noise();
			return super.update(this);
		}
		else
		if(event == m_frequency) {	
			// A frequency change reselects the perturbed vertices but keeps their noise vectors.
			newFrequence();
			noise();
			return super.update(this);
		} else
		if(event == m_eps) {	
			noise();
			return super.update(this);
		} else
			return super.update(event);
	}

/**
 * Remove update feature from point set that is view manipulated.
 */
	public void close() {
		if(m_pointSet != null)
			m_pointSet.removeUpdateListener(this);
		m_pointSet = null;
		m_elemSet = null;
		m_noise = null;
		m_normals = null;
		m_vertices = null;
	}

/**
 * Randomly choose the vertices to which noise is applied.
 */
	public void newFrequence() {
		int  nov = m_pointSet.getNumVertices();
		// Example: 100 vertices at frequency 3 perturb 33 vertices. At frequency 1, norv equals
		// nov, so every vertex is marked.
		int norv = nov/m_frequency.getValue();
		if(nov <= norv) {
			for(int i = 0; i < nov; i++)
				m_bNoise[i] = true;
			return;
		}
		Random random = new Random();
		for(int i = 0; i < nov; i++) 
			m_bNoise[i] = false;
		for(int i = 0; i < norv; i++) {
			int rnd = Math.abs(random.nextInt()) % nov;
			// Redraws until it hits an unmarked vertex. Here norv is less than nov, so a free
			// vertex always exists.
			while(m_bNoise[rnd])
				rnd = Math.abs(random.nextInt()) % nov;
			m_bNoise[rnd] = true;
		}
	}
	
/**
 * Compute new random noise vectors.
 */
	public void newNoise() {
		int nov = m_pointSet.getNumVertices();
		int dim = m_pointSet.getDimOfVertices();
		// set up noise vectors.
		for (int i = 0; i < nov; i++) {
			// Gaussian components are standard normal and unbounded, unlike the uniform modes.
			if(m_noiseMode == GAUSSIAN) {
				for(int j=0; j<dim; j++)		{
					Random r = new Random();
					m_noise[i].m_data[j] = r.nextGaussian();
				}
			} else {
				// Starting above 1 forces at least one draw. The loop is rejection sampling from
				// the cube [-1,1)^dim. Spherical mode accepts only points with squared length at
				// most 1, giving the unit ball. Box mode accepts the first draw, since every
				// component is below 1 in magnitude.
				double  radius = 2.;
				while (radius > 1.) {
					for(int j=0; j<dim; j++)
						m_noise[i].m_data[j] = 2.*(Math.random()-0.5);

					if(m_noiseMode == UNIFORM_SPHERICAL)
						radius = m_noise[i].sqrLength();
					else
						radius = m_noise[i].maxAbs();
				}
			}
		}
	}

/**
 * Does nothing.
 */
	public void noise( double factor, boolean bNormal, boolean bTangential, 
					   boolean bKeepBoundary, boolean bKeepSelected)
	{
	}

/**
 * Apply predefined amount of noise to mesh vertices.
 * Tangential, normal, fixed boundary and selected vertex options will be used.
 */
	public void noise()
	{
		double factor	= m_eps.getValue();
		int dim 		= m_pointSet.getDimOfVertices();
		PdVector v      = new PdVector(dim);
		PdVector noiseVec = new PdVector(dim);

		// With both directions allowed, the noise vector is used unprojected.
		boolean bFullNoise = m_bNormal && m_bTangential;

		int nov			= m_pointSet.getNumVertices();
		PdVector[] vertex= m_pointSet.getVertices();
		for(int i = 0; i < nov; i++) {
			PdVector newPos;
			if (m_bNoise[i] ) {
				// These vertices keep their original position. Vertices tagged 3 stay fixed
				// whatever the keep flags say.
				if( m_bKeepBoundary && m_pointSet.hasTagVertex( i, 14) 
					|| m_bKeepSelected && m_pointSet.hasTagVertex( i, 1) 
					|| m_pointSet.hasTagVertex( i, 3)) {
						newPos = m_vertices[i];
				} else if(bFullNoise || m_bNormal || m_bTangential) {
					if( bFullNoise )
						noiseVec.copyArray( m_noise[i]);
					else
					if( m_bNormal )	{
						// Normal part (n·e)n of noise vector e. This is the orthogonal projection
						// only when n has unit length.
						double norComp = PdVector.dot( m_normals[i], m_noise[i]);
						noiseVec.multScalar( m_normals[i], norComp);
					} else
					if( m_bTangential ) {
						double norComp = PdVector.dot( m_normals[i], m_noise[i]);
						// Tangential part e − (n·e)n, the noise with its normal component removed.
						noiseVec.blendBase( m_noise[i], -norComp, m_normals[i]);
					}
					// New position = original vertex + amplitude · chosen noise vector.
					v.blendBase( m_vertices[i], factor, noiseVec);
					newPos = v;
				} else // no noise direction allowed.
					newPos = m_vertices[i];
			} else
				newPos = m_vertices[i];

			// Overwrites the point set's own vertex vectors in place.
			vertex[i].copyArray( newPos);
		}

		// Recomputes only the normal kinds the geometry already had. reset turns m_bUpdateNormals
		// off when it has neither.
		if( m_bUpdateNormals && m_bHasVertexNormals)
			m_pointSet.makeVertexNormals();
		if( m_bUpdateNormals && m_bHasElementNormals && m_elemSet != null)
			m_elemSet.makeElementNormals();
	}
}
