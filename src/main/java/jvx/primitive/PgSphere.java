package jvx.primitive;

import jv.function.PuFunction;
import jv.geom.PgElementSet;
import jv.number.PuDouble;
import jv.object.PsConfig;
import jv.object.PsDebug;
import jv.object.PsObject;
import jv.vecmath.PdVector;

import jvx.surface.PgDomainDescr;

/**
 * A geometry describing a sphere.
 */
public class PgSphere	extends	PgElementSet {

	/** domain (u,v). */
	protected PgDomainDescr m_domainDescr;

	/** sphere function. */
	protected PuFunction m_function;
	
   /** default origin. */
   protected PdVector m_baseDef;

	/** base point of sphere. */
   protected PdVector m_base;
   
   /** default radius of sphere */
   protected double m_radiusDef;

	/** radius of sphere. */
	protected PuDouble m_radius;   
   

//_____________________________________________________________________
// constructors

	/** 
	 * Constructs a sphere in 3D space.
	 */
	public PgSphere()	{
		super(3);
		setName("Sphere");
		setTag(10);
		// Define coordinate range of initial surface domain.	
		m_domainDescr = new PgDomainDescr(2);
		// The domain reports to this sphere, so domain edits arrive in update() and rebuild the
		// surface.
		m_domainDescr.setParent(this);
		m_domainDescr.setName(PsConfig.getMessage(true, 45000, "Domain"));
		m_domainDescr.setMaxSize(-10, -10, 10, 10);
		// u runs over a full turn [0, 2π] and v runs from -π/2 to π/2, which covers the whole
		// sphere once. The two v ends are the poles.
		m_domainDescr.setSize(0, -Math.PI/2., 2*Math.PI, Math.PI/2.);
		// 25 u lines times 15 v lines gives 375 vertices.
		m_domainDescr.setDiscr(25, 15);
		
		// Define function values depending on geometric parameters.
		m_function = new PuFunction(2, 3);
		// The function takes two variables (u,v) and returns three components (x,y,z).
		m_function.setParent(this);
		m_function.setName(PsConfig.getMessage(true, 45000, "Sphere"));
		m_function.setVariables (new String[] {"u","v"});
		// These parameter values are only starting values; compute() overwrites r1, x, y and z
		// from m_radius and m_base every time.
		m_function.addParameter("r1",1.0);
		m_function.addParameter("x",0.0);
		m_function.addParameter("y",0.0);
		m_function.addParameter("z",0.0);
		// For example, u = 0 and v = 0 give (x+r1, y, z), and v = π/2 gives the top pole (x, y,
		// z+r1).
		m_function.setExpression(0,"x+r1*cos(u)*cos(v)");
		m_function.setExpression(1,"y+r1*sin(u)*cos(v)");
		m_function.setExpression(2,"z+r1*sin(v)");
		
      m_baseDef = new PdVector(3);
      m_base = new PdVector(3);
      
      m_radiusDef = 1.0;
	   // The sphere is the radius's parent, so radius changes arrive in update() as subject ==
	   // m_radius.
	   m_radius = new PuDouble(PsConfig.getMessage(true, 54000, "Radius"), this); 
	   // subclasses call init() themselves
	   if (getClass() == PgSphere.class)
		   init();
	}


//_____________________________________________________________________
// methods

	/**
	 * Initialize the geometry.
	 */
	public void init()	{
		super.init();
		m_domainDescr.init();
	   // Reset restores the base from its default and the radius from m_radiusDef. With the
	   // default 1.0 the bounds become 0 and 10, and the other two arguments become 0.1 and 1.0.
	   m_base.copy(m_baseDef);
	   m_radius.setDefBounds(0.0, 10.*m_radiusDef, m_radiusDef/10., m_radiusDef);
	   m_radius.setDefValue(m_radiusDef);
	   m_radius.init();
	}

	/**
	 * Makes a clone of this geometry.
	 * @return the clone of this object.
	 */
	public Object clone() {
		PgSphere t = (PgSphere)super.clone();
		// Every helper object is deep-copied, and each one that notifies is re-parented to the
		// clone.
		t.m_domainDescr= (PgDomainDescr)m_domainDescr.clone();
		t.m_domainDescr.setParent(t);
		t.m_function	= (PuFunction)m_function.clone();
		t.m_function.setParent(t);

      t.m_base = (PdVector)m_base.clone();
      t.m_baseDef = (PdVector)m_baseDef.clone();
      
		t.m_radius = (PuDouble)m_radius.clone();
		t.m_radius.setParent(t);
		
		return t;
	}

	/**
	 * Copies fields of an existing geometry C to this.
	 * @param c object to be copied.
	 */
	public void copy(PsObject c) {
		super.copy(c);
		if (!(c instanceof PgSphere)) return;
		PgSphere t = (PgSphere)c;
		m_domainDescr.copy(t.m_domainDescr);
		m_function.copy(t.m_function);

      this.m_base.copy(t.m_base);
      this.m_baseDef.copy(t.m_baseDef);
      
      this.m_radius.copy(t.m_radius);
	}

	/** 
	 * Print info about the object.
	 * @return string containing object info. 
	 */
	public String toString() {
		StringBuffer strBuf;

		strBuf = new StringBuffer("");
		strBuf.append(super.toString());
		strBuf.append("\t ******* "+"PgSphere"+" *********\n");
		strBuf.append(m_domainDescr.toString());
      strBuf.append(m_base.toString());
      strBuf.append(m_radius.toString());

      return strBuf.toString();
	}

	/** 
	 * Gets notified about changes in observed objects.
	 * It is the central communication method, which other objects 
	 * notify about their changes. By default the update() method
	 * only has the choice to accept changes of observed objects and
	 * than correspondingly update itself or to throw the event further.
	 * @param subject the object which got changed.
	 * @return true if submitted change is accepted.
	 */
	public boolean update(Object subject) {
		PsDebug.notify("called");
		if (subject == null) { 
			return super.update(null);
		} else if (subject == this) { 
			compute();
			return super.update(subject);
		} else if (subject == m_domainDescr) { 	// domain updated
			// Domain, function and radius changes all go through the self-update branch, so
			// compute() runs once per change.
			return this.update(this);

		} else if (subject == m_function) { 	// function updated
			return this.update(this);

		} else if (subject == m_radius) { 	// sphere radius updated
			return this.update(this);

		} else { 													// Otherwise submit to parent.
			return super.update(subject);
		}
	}

	
	/**
	 * Set the domain of the surface. 
	 * @param domainDescr the parameters of the rectangular domain.
	 */
	public void setDomainDescr(PgDomainDescr domainDescr) {
		if (domainDescr == null) {
			PsDebug.warning("missing argument domainDescr");
			return;
		}
		m_domainDescr.copy(domainDescr);
	}
	
	/**
	 * Get the domain of the surface. 
	 * @return the parameters of the rectangular domain.
	 */
	public PgDomainDescr getDomainDescr() {
		return m_domainDescr;
	}

	
	//_________________________________________________________________
	// define or get radius properties.

	/** Set the radius of sphere.
	  * @param radius the default radius of the sphere.*/
	 public void setRadius(double radius) {
	   // The value is also stored as the default, so a later init() keeps it. The slider bounds
	   // follow it only at that init().
	   m_radiusDef = radius;
      m_radius.setValue(radius);
	 }

	/** Get the radius of sphere.
	  * @return the radius of the sphere.*/
	 public double getRadius() {
		 return m_radius.getValue();
	 }


	//_________________________________________________________________
	// define or get base point properties.

	 /** Get base point.
	  * @return base point of the sphere.*/
	 public PdVector getBase() {
       // Returns the field itself, and the control panel edits this vector directly.
       return m_base;
	 }

	 /** Set base point of sphere.
	  * @param base base point of the sphere.*/
	 public void setBase(PdVector base) {
       // Sets both the default and the current base. The surface is rebuilt only on the next
       // update.
       m_baseDef.copy(base);
       m_base.copy(base);
	 }

	
	/**
	 * Compute and construct the sphere.
	 */
	public void compute()	{

		
		// Set external parameters of sphere.
		m_function.setParameter("r1", m_radius.getValue());

      // m_base is created with three entries, one for each of these parameters.
      m_function.setParameter("x", m_base.getEntry(0));
      m_function.setParameter("y", m_base.getEntry(1));
      m_function.setParameter("z", m_base.getEntry(2));

      // Access Domain to get its size and discritization.
		int numULines = m_domainDescr.getNumULines();
		int numVLines = m_domainDescr.getNumVLines();

		// There is one vertex per grid line crossing, e.g. 25 × 15 = 375 with the default domain.
		setNumVertices(numULines * numVLines);
		// Compute surface geometry.
		double[] z = new double[2];
		PdVector point = new PdVector(m_dim);
		int ind = 0;
		// The vertex index is i*numVLines + j, with u outer and v inner. The connectivity and
		// texture calls get the same line counts, so this order must match theirs.
		for (int i=0; i<numULines; i++) {
			for (int j=0; j<numVLines; j++) {
				// Sample u,v in domain.
				m_domainDescr.eval(z,i,j);
				// Sample m_function(u,v) to get surface point.
				m_function.eval(point.m_data,z); 
				setVertex(ind,point);
				ind++;
			}
		}
		// Construct polygon boundaries of the surface grid.
		// Forms Quad elements.
		setDimOfElements(4);
		// Elements are built only after all vertices are placed, and the normals below need these
		// elements, so this order is fixed.
		makeQuadrConn(numULines, numVLines);
		makeQuadrBnd(numULines, numVLines);

		// compute element and vertex normals;
		makeElementNormals();
		makeVertexNormals();
		makeVertexTextureFromUV();
	}
	
	/**
	 * Compute (u,v) parameters ranging [0,1]x[0,1] of the vertices.
	 */
	public boolean makeVertexTextureFromUV() {
		// An empty geometry has nothing to map and returns true.
		if (m_numVertices == 0)
			return true;
		if (m_domainDescr == null)
			// error: geometry object has no uv-parameters
			return true;

		int numULines = m_domainDescr.getNumULines();
		int numVLines = m_domainDescr.getNumVLines();

		return makeVertexTextureFromUV(numULines, numVLines, 0);
	}
	
}
