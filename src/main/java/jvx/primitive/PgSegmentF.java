package jvx.primitive;

import jv.function.PuFunction;
import jv.geom.PgPolygon;
import jv.object.PsConfig;
import jv.object.PsDebug;
import jv.object.PsObject;
import jv.vecmath.PdVector;

/**
 * A segment that can be defined by a function.
 */
public class PgSegmentF extends PgPolygon {

	/** default start of the segment */
	 protected PdVector m_base;

	/** function which defines the start of the segment */
	 protected PuFunction m_baseF;

	/** default tip of the segment */
	 protected PdVector m_tip;
	
	/** function which defines the tip of the segment */
	 protected PuFunction m_tipF;

//_____________________________________________________________________
// constructors

	 /** 
	  * Constructs a segment in 2D space.
	  */
	 public PgSegmentF() {
		 this(2);
	 }

	 /** 
	  * Constructs a segment in given space.
	  * @param dim geometric dimension.
	  */
	 public PgSegmentF(int dim) {		
		 super(dim);
		 setName(PsConfig.getMessage(true, 45000, "Segment"));
		 setTag(10);
		 // base point
		 m_base		= new PdVector(dim);
		 // Zero variables and one component per coordinate mean each end is fixed by constant
		 // expressions and global parameters.
		 m_baseF		= new PuFunction(0, dim);
		 // Both functions report to this segment, so their edits arrive in update() as m_baseF or
		 // m_tipF.
		 m_baseF.setParent(this);
		 m_baseF.setName(PsConfig.getMessage(true, 45000, "Start"));
		 // end point
		 m_tip		= new PdVector(dim);
		 m_tipF		= new PuFunction(0, dim);
		 m_tipF.setParent(this);
		 m_tipF.setName(PsConfig.getMessage(true, 45000, "End"));
		 // subclasses call init() themselves
		 if (getClass() == PgSegmentF.class)
			 init();
	 }

//_____________________________________________________________________
// methods

	 /** 
	  * Initialize the object.
	  */
	 public void init() {
		 // A segment always holds two vertices: index 0 is the start and index 1 is the tip.
		 super.init();
		 // Define parameter for plotting
		 setNumVertices(2);
	 }

	 /**
	  * Define sample segment from origin to (1,...,1).
	  */
	 public void computeSample() {
		 int i;
		 
		 // In 3D this gives a segment from (0,0,0) to (1,1,1).
		 for( i=0; i<m_dim; i++) {
			 m_baseF.setExpression(i,"0.");
			 m_tipF.setExpression(i, "1.");
		 }
		 compute();
	 }

	 /**
	  * Makes a clone of this geometry.
	  * @return the clone of this object.
	  */
	 public Object clone() {
		 PgSegmentF s = (PgSegmentF)super.clone();
		 if( s == null)
			 return null;
		 // Each vector and function is deep-copied and the functions are re-parented, so edits on
		 // the clone reach the clone and not this segment.
		 s.m_base		= (PdVector)m_base.clone();
		 s.m_baseF		= (PuFunction)m_baseF.clone();
		 s.m_baseF.setParent(s);
		 s.m_tip			= (PdVector)m_tip.clone();
		 s.m_tipF		= (PuFunction)m_tipF.clone();
		 s.m_tipF.setParent(s);
		 return s;
	 }

	 /** Copies all relevant fields from the given object to this object.
	  * @param obj object to be copied.
	  */
	 public void copy(PsObject obj) {
		 super.copy(obj);
		 // For an object of another class, only the superclass fields are copied.
		 if (!(obj instanceof PgSegmentF)) return;
		 PgSegmentF m = (PgSegmentF)obj;
		 m_base.copy(m.m_base);
		 m_baseF.copy(m.m_baseF);
		 m_tip.copy(m.m_tip);
		 m_tipF.copy(m.m_tipF);
	 }

	 /** 
	  * Print info about the polygon.
	  * @return string containing info about the polygon.
	  */
	 public String toString() {
		 StringBuffer strBuf;

		 strBuf = new StringBuffer("");
		 strBuf.append(super.toString());
		 strBuf.append("\t ******* "+"PgSegmentF"+" *********\n");
		 strBuf.append(m_baseF.toString());
		 strBuf.append(m_tipF.toString());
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
			 // A change to either function takes the self-update path, so both ends are recomputed
			 // together.
			 return update(this);

		 } else if (event == m_tipF) {	// function updated
			 return update(this);

		 } else {  	// Otherwise submit to parent.
			 return super.update(event);
		 }
	 }

	 // define or get m_tip properties.

	 /**
	  * Get end of the segment.
	  * @return the end of the segment.
	  */
	 public PdVector getTip() {
		 // The function is evaluated again on every call and the field itself is returned, so
		 // writes into it are lost on the next call.
		 m_tipF.eval(m_tip.m_data);
		 return m_tip;
	 }

	 /**
	  * Get end point function.
	  * @return the end point function.
	  */
	 public PuFunction getTipF() {
		 return m_tipF;
	 }

	 /**
	  * Set end point function.
	  * @param f the end point function.
	  */
	 public void setTipF(PuFunction f) {
		 if (f == null) {
			 PsDebug.warning("missing argument function");
			 return;
		 }
		 // Copying into the existing function keeps the reference held by panels valid. No
		 // recompute happens here.
		 m_tipF.copy(f);
	 }


	 // define or get m_base properties.

	 /**
	  * Get base point.
	  * @return the base point.
	  */
	 public PdVector getBase() {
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
		 m_baseF.copy(f);
	 }

	 /**
	  * Compute and construct the polygon geometry.
	  */
	 public void compute() {
		 // read function values
		 PdVector base = getBase();
		 // Both ends are evaluated before any vertex is set, so the two vertices come from the
		 // same function state.
		 PdVector tip = getTip();
		 
		 setVertex(0, base);
		 setVertex(1, tip);
	 }

}
