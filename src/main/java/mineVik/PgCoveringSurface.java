package mineVik;

import jv.geom.PgElementSet;
import jv.object.PsDebug;
import jv.object.PsObject;

/**
 * Element set with an attached covering object.
 */
public class PgCoveringSurface extends PgElementSet {

/**
* Reference to a covering object of this surface.
*/
    protected PgCovering m_covering;

//////////////////////Construktor/////////////////////////////////////////   

/**
* Basic constructor generates an empty surface.
*/
public PgCoveringSurface() {
  super(3);
  setName("Covering surface");
  setTag(10);		// Set tag of this object.
  // Runs only for this exact class, so a subclass must call init itself once its own fields are
  // set.
  if(getClass() == PgCoveringSurface.class)init();
}       
        
/**
* Initialize the surface.
*/
public void init() {
  super.init();
}  

/** 
 * Reset the covering object of this surface.
 */
public void reset() {
    // Requires a covering to exist, for example through assureCovering or setCovering.
    m_covering.reset();
}
//////////////////////Kopiermethoden//////////////////////////////////////
  
/**
 * Clone this surface object, i.e. produce a replication of this primitive 
 * with its own data. Note that the descendants of this class only have to 
 * overwrite the method copy(), clone() will call this specific copy method.
 */
public Object clone() {
    PgCoveringSurface clone = (PgCoveringSurface)super.clone();

    if (m_covering!=null){
	// copyNew binds the copy to this surface's geometry, so it is bound to the clone next.
	clone.m_covering = PgCovering.copyNew(m_covering);
	clone.m_covering.setGeometry(clone);
    }

    return clone;
}


/**
 * Copy routine for surface object, clearing and deleting the current 
 * content and replacing it with the content of the incoming geometry. 
 */
public void copy(PsObject object) {
    
    super.copy(object);
    // The element-set part is copied from any object; the covering only from covering surfaces.
    if (!(object instanceof PgCoveringSurface)) return;
    
    PgCoveringSurface surface = (PgCoveringSurface) object;
    if (surface.m_covering!=null){
	if (m_covering!=null){
	    m_covering.copy(surface.m_covering);
	}
	else{
	    m_covering = PgCovering.copyNew(surface.m_covering);
	    m_covering.setGeometry(this);
	}
    }
    else 
	m_covering=null;
}


//////////////////////Debugging//////////////////////////////////////
/**
* Get string description for this object.
* @return  String for identifying this object.
*/
public String toString()	{
  StringBuffer strBuf = new StringBuffer("");

  strBuf.append(super.toString());
  strBuf.append("\t ******* PgCoveringSurface *********\n");
  return strBuf.toString();
}
  
/** 
 * Event handling routine for geometries and other kind of data in JavaView, 
 * here not really used. 
 */
public boolean update(Object event) {
  PsDebug.notify("called");
  // Every branch passes the event unchanged to the superclass.
  if(event == null)	// Pass this event to owner
    return super.update(null);
  
  if(event == this) {	// This update called.
    return super.update(event);
  } 
  else return super.update(event);
}

  
//////////////////////Getter/Setter//////////////////////////////////////
/** Get currently stored covering object. */
public PgCovering getCovering() {
  return m_covering;
}
  
/**
* Set covering object, which is only stored, but not copied.
* @param covering covering object.
*/
public void setCovering(PgCovering covering) {
  if(covering == null)	{
    PsDebug.warning("missing covering.");
    return;
  }
  // The covering must already be bound to this surface; otherwise nothing is stored.
  if(covering.getGeometry() != this) {
    PsDebug.warning("missing geometry of covering, or not this geometry.");
    return;
  }
  m_covering = covering;
}

/**
   * Get associated covering object.
   * This method returns the covering object and assures its existence.
 * @param symmetryOrder symmetry order to be set.
 * @return covering object. 
 */
public PgCovering assureCovering(int symmetryOrder) {
  // symmetryOrder is used only when a new covering is created; an existing covering keeps its
  // order.
  if(m_covering == null)	
    m_covering = new PgCovering(this, symmetryOrder);
  return m_covering;
}

}
