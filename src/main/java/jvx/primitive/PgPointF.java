package jvx.primitive;

import jv.function.PuFunction;
import jv.geom.PgPolygon;
import jv.object.PsConfig;
import jv.object.PsDebug;
import jv.object.PsObject;
import jv.vecmath.PdVector;

/**
 * A point that can be defined by a function.
 */

public class PgPointF extends PgPolygon {

	/** default point coordinates */
	 protected PdVector m_base;

	/** function which defines the point */
	 protected PuFunction m_baseF;

//_____________________________________________________________________
// constructors

	/** 
	 * Constructs a point in 2D space.
	 */
	 public PgPointF() {
		 this(2);
	 }

	 /** 
	  * Constructs a point in given space.
	  * @param dim geometric dimension.
	  */
	  public PgPointF(int dim) {		
		  // The function has zero variables and one component per coordinate, so the point is
		  // fixed by constant expressions and any global parameters.
		  super(dim);
		  setName(PsConfig.getMessage(true, 45000, "Point"));
		  setTag(10);
		  m_base		= new PdVector(dim);
		  m_baseF		= new PuFunction(0, dim);
		  // With this object as parent, edits of the function arrive in update() as event ==
		  // m_baseF and trigger a recompute.
		  m_baseF.setParent(this);
		  m_baseF.setName(PsConfig.getMessage(true, 45000, "Point"));
		  // subclasses call init() themselves
		  if (getClass() == PgPointF.class)
			  init();
	  }

//_____________________________________________________________________
// methods

	 /** Initializes the object.
	  */
	 public void init() {
		 // A point geometry always holds exactly one vertex, which compute() writes at index 0.
		 super.init();
		 // Define parameter for plotting
		 setNumVertices(1);
	 }

	 /**
	  * Define the sample point at the origin.
	  */
	 public void computeSample() {
		 int i;
		 // Every coordinate expression becomes "0.", so the sample point lies at the origin in any
		 // dimension.
		 for( i=0; i<m_dim; i++) {
			 m_baseF.setExpression(i,"0.");
		 }
		 compute();
	 }

	 /**
	  * Makes a clone of this geometry.
	  * @return the clone of this object.
	  */
	 public Object clone() {
		 PgPointF f = (PgPointF)super.clone();
		 if( f == null)
			 return null;
		 // The vector and function are deep-copied so the clone shares neither. Re-parenting makes
		 // the clone's function notify the clone instead of this point.
		 f.m_base		= (PdVector)m_base.clone();
		 f.m_baseF		= (PuFunction)m_baseF.clone();
		 f.m_baseF.setParent(f);
		 return f;
	 }

	 /** Copies all relevant fields from the given object to this object.
	  * @param obj object to be copied.
	  */
	 public void copy(PsObject obj) {
		 super.copy(obj);
		 // For an object of another class, only the superclass fields are copied.
		 if (!(obj instanceof PgPointF)) return;
		 PgPointF m = (PgPointF)obj;
		 m_base.copy(m.m_base);
		 m_baseF.copy(m.m_baseF);
	 }

	 /** 
	  * Print info about the object.
	  * @return string containing info about the object.
	  */
	 public String toString() {
		 StringBuffer strBuf;

		 strBuf = new StringBuffer("");
		 strBuf.append(super.toString());
		 strBuf.append("\t ******* "+"PgPointF"+" *********\n");
		 strBuf.append(m_baseF.toString());
		 return strBuf.toString();
	 }

	 /** 
	  * Gets notified about changes in observed objects.
	  * It is the central communication method, which other objects 
	  * notify about their changes. By default the update() method
	  * only has the choice to accept changes of observed objects and
	  * than correspondingly update itself or to throw the event further.
	  * @param event the object which got changed.
	  * @return true if submitted change is accepted.
	  */
	 public boolean update(Object event) {
		 PsDebug.notify("called");
		 if (event == null) {
			 return super.update(null);
		 } else if (event == this) {
			 compute();
			 return super.update(event);
		 } else if (event == getInspector("Info")) {// info panel edited
			 compute();
			 return super.update(event);
		 } else if (event == m_baseF) {	// function updated
			 // A function change takes the same path as a self-update, so the vertex is recomputed
			 // and listeners are notified.
			 return update(this);

		 } else {  	// Otherwise submit to parent.
			 return super.update(event);
		 }
	 }

	 // define or get m_base properties.

	 /**
	  * Get base point.
	  * @return the base point.
	  */
	 public PdVector getBase() {
		 // The function is evaluated again on every call and the field itself is returned. Changes
		 // made to the returned vector are overwritten by the next call.
		 m_baseF.eval(m_base.m_data);
		 return m_base;
	 }

	 /**
	  * Get base point function.
	  * @return the base point function.
	  */
	 public PuFunction getBaseF() {
		 return m_baseF;
	 }

	 /**
	  * Set base point function.
	  * @param f the base point function.
	  */
	 public void setBaseF(PuFunction f) {
		 if (f == null) {
			 PsDebug.warning("missing argument function");
			 return;
		 }
		 // Copying into the existing function keeps the field reference valid, including for
		 // panels built from it. The vertex is not recomputed until update() is called.
		 m_baseF.copy(f);
	 }

	 /** 
	  * Compute and construct the point geometry.
	  */
	 public void compute() {
		 // read function values
		 PdVector base = getBase();
		 setVertex(0, base);
	 }

}
