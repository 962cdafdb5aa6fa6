package jvx.vector;

import jv.geom.PgElementSet;
import jv.geom.PgPolygon;
import jv.geom.PgVectorField;
import jv.number.PuDouble;
import jv.number.PuInteger;
import jv.object.PsConfig;
import jv.object.PsDebug;
import jv.object.PsObject;
import jv.project.PgGeometry;
import jv.project.PgGeometryIf;
import jv.project.PvDisplayIf;
import jv.project.PvPickEvent;
import jv.project.PvPickListenerIf;
import jv.vecmath.PdBary;
import jv.vecmath.PdVector;

import jvx.geom.PgPolygonOnElementSet;
import jvx.numeric.PnElementRK;
import jvx.numeric.PnGeodesicRK;
import jvx.numeric.PnVertexRK;
import jvx.numeric.PnVertexRKIgnoreDirection;
import jvx.project.PjWorkshop;

/**
 * Integrates a vector field on a triangulated surface starting
 * from some initial barycentric point and draws the resulting line.
 */

public class PwIntegralLine extends PjWorkshop implements PvPickListenerIf{
	/** The index of the vectorfield used for the integration*/
	protected PuInteger		 	m_vfIndex;
	/** The stepsize used for the integration*/
	protected PuDouble 		 	m_stepsize;	
	/** The number of steps used for the integration*/
	protected PuInteger 	 	m_numSteps;	
	/** True if first order or false if second order Runge Kutta is used*/
	protected boolean 		 	m_bFast=false;	
	/** The PgPolygon created by the Runge Kutta Integration */
	protected PgPolygon         m_line=null;

	/** The input surface the integration is started on */
	protected PgElementSet	 	m_elemset=null;	
	/** The index of the element of the input surface the integration is started on*/
	protected int    						m_elemIndex=0;
	/** The barycentric coordinates of the point the integration is started on*/
	protected PdBary						m_bary=null;
	/** Attribute to store if the direction of the vector field should be ignored */
	protected boolean           m_bIgnoreDir=false;

	/**Constructor specifying the title of the workshop*/
	public PwIntegralLine() {
		super(PsConfig.getMessage(51027));
		setModal(false);
		// The vector field index is 1-based in the UI. getVectorFieldIndex and setVectorFieldIndex
		// convert it to and from 0-based.
		m_vfIndex=new PuInteger(PsConfig.getMessage(54096), this);
		m_stepsize=new PuDouble(PsConfig.getMessage(54097), this);
		m_numSteps=new PuInteger (PsConfig.getMessage(54098), this);

		if (getClass() == PwIntegralLine.class)
			init();
	}


	/**Initializes the workshop.*/
	public void init() {
		// Starts with a single allowed index; update(m_elemset) widens the range to the surface's
		// vector fields.
		m_vfIndex.setDefBounds(1,1,1,2);
		m_vfIndex.setDefValue(1);
		m_vfIndex.init();
		if (m_elemset!=null)
			update(m_elemset);	
		// The defaults give a longest path of 0.4 * 20 = 8 units.
		m_stepsize.setDefBounds(0.001, 1., 0.01, 0.1);
		m_stepsize.setDefValue(0.4);
		m_stepsize.init();
		m_numSteps.setDefBounds(1, 1000, 1 , 25);
		m_numSteps.setDefValue(20);
		m_numSteps.init();
		// The old line and start point are dropped, so nothing is drawn until the next pick.
		removeIntegralLine();
	}

	/** Overwrite this method so that only triangulated element sets are accepted. */
	public void setGeometry(PgGeometry geom) {
		// Only triangle meshes are accepted. Any other geometry leaves the workshop unchanged
		// apart from a warning.
		if (!(geom instanceof PgElementSet)) {
			PsDebug.warning("Geometry is no element set");
			return;
		}
		PgElementSet geomPG=(PgElementSet)geom;
		if(geomPG.getDimOfElements()!=3){
			PsDebug.warning("Geometry is not triangulated - aborted.");
			return;
		}

		// The previous surface is released before the new one is registered as an update source.
		if (m_elemset!=null) {
			removeGeometry();
		}

		super.setGeometry(geomPG);
		m_elemset=geomPG;
		m_elemset.addUpdateListener(this);
		int nvf=m_elemset.getNumVectorFields();
		if(nvf>0){
			m_vfIndex.setBounds(1, nvf, 1 , 2);
			m_vfIndex.setValue(1);
		}else{
			// With no vector fields the UI index is 0, so getVectorFieldIndex returns -1.
			// computeIntegralLine rejects that and returns null.
			m_vfIndex.setBounds(0,0, 1 , 2);
			m_vfIndex.setValue(0);
		}		
	}

	// on setting the display register as pick listener and add the integral line
	public void setDisplay( PvDisplayIf display) {
		// The pick listener moves from the old display to the new one, and an existing line is
		// shown there too.
		if (m_display!=null)
			m_display.removePickListener(this);
		super.setDisplay(display);
		if (m_display!=null)
			m_display.addPickListener(this);
		if (m_display!=null && m_line!=null) {
			m_display.addGeometry(m_line);
		}
	}

	/**
	 * True only while update notifies listeners after a recompute. Surface updates arriving during
	 * that time are ignored, so they do not reset the index bounds.
	 */
	private boolean m_bSkipGeomUpdate=false;

	/** Callback from properties PvParameterListenerIf.*/
	public boolean update(Object event) {
		if (event == null) {
			return true;
		}

		if (event == m_elemset){
			if(m_bSkipGeomUpdate)
				return true;

			int nvf=m_elemset.getNumVectorFields();
			if(nvf>0){
				m_vfIndex.setBounds(1, nvf, 1 , 2);
				m_vfIndex.update(m_vfIndex);
			}else{
				m_vfIndex.setBounds(0,0, 1 , 2);
				m_vfIndex.setValue(0);
				m_vfIndex.update(m_vfIndex);
			}

			return true;
		}
		if( event == m_vfIndex || event == m_numSteps ||
				event ==  m_stepsize){
			recompute();
			m_bSkipGeomUpdate=true;
			boolean b= super.update(this);
			m_bSkipGeomUpdate=false;
			return b;
		}
		return  false;
	}

	/**Sets the step size for the RK-integration.*/
	public void setStepSize(double stepSize) {
		m_stepsize.setValue(stepSize);
	}

	/**Returns the step size of the RK-integration.*/
	public double getStepSize() {
		return m_stepsize.getValue();
	}

	/**Sets the number of steps for the RK-integration.*/
	public void setNumSteps(int numSteps){
		m_numSteps.setValue(numSteps);
	}

	/**Returns the number of steps for the RK-integration.*/
	public int getNumSteps(){
		return m_numSteps.getValue();
	}	

	/**Sets the flag if first order RK - integration should be used */
	public void setFast( boolean bFast) {
		m_bFast=bFast;
	}

	/**Gets the flag if first order RK - integration should be used */
	public boolean getFast( ) {
		return m_bFast;
	}

	/**Sets the index of the vector field, which defines the integration.*/
	public void setVectorFieldIndex(int vfIndex) {
		// The public index is 0-based, while the stored UI value is 1-based.
		m_vfIndex.setValue(vfIndex+1);
		update(m_vfIndex);
	}

	/**Returns the index of the vector field, which defines the integration.*/
	public int getVectorFieldIndex( ){
		return m_vfIndex.getValue()-1;
	}

	/** returns the created integral curve*/
	public PgPolygon getIntegralLine() {
		return m_line;
	}

	/** removes the created integral curve*/
	public void removeIntegralLine() {
		if (m_line!=null) {
			if (m_display!=null) {
				m_display.removeGeometry(m_line);
				m_display.update(null);
			}
			m_line = null;
			// The start point is cleared as well, so recompute does nothing until a new pick.
			m_bary=null;
		}
	}

	public void close() {
		// Detaches the pick listener and the line's display before closing.
		setDisplay(null);
		super.close();
	}

	/**Remove immediately the current geometry on cancel.*/
	public void cancel() {
		removeIntegralLine();
		super.cancel();
	}

	// ================= empty interface methods of PvPickListenerIf ==========================

	public void markVertices(PvPickEvent e) {}

	public void selectGeometry(PgGeometryIf geom) {	}

	public void pickVertex(PgGeometryIf geom, int index, PdVector coord) {}

	public void pickDisplay(PvPickEvent e) {}

	public void unmarkVertices(PvPickEvent e) {}

	public void dragVertex(PgGeometryIf geom, int index, PdVector newCoord) {}

	public void dragDisplay(PvPickEvent e) {}

	// ================= end interface  PvPickListenerIf ==========================

	public void dragInitial(PvPickEvent e) {
		pickInitial(e);
	}
	
	public void pickInitial(PvPickEvent e) {
		// Picks on any other geometry are ignored. The barycentric point is copied, so later
		// changes to the event's value do not move the start point.
		if (e.getGeometry()!=m_geom)	return; // check for new element and update start point
		m_bary=PdBary.copyNew(e.getBary());
		m_elemIndex=e.getElementInd();
		recompute();
	}

	private void recompute(){
		// The line is added to the display only when first created. Later runs refill the same
		// polygon in place.
		boolean alreadythere=(m_line!=null);

		if(m_elemset!=null &&
				m_elemset.getNumVectorFields()>0 &&
				m_bary!=null){
			m_line=computeIntegralLine(m_elemset, m_vfIndex.getValue()-1, m_elemIndex, m_bary, m_numSteps.getValue(), 
					m_stepsize.getValue(), m_bFast, m_line, m_bIgnoreDir);
			if(!alreadythere && m_display!=null)
				m_display.addGeometry(m_line);
			m_line.update(null);
		}
	}

	public void setIgnoreDirection(boolean bIgnore) {
		m_bIgnoreDir=bIgnore;
		update(this);
		recompute();
	}

	public boolean getIgnoreDirection() {
		return m_bIgnoreDir;
	}

	/**This function computes an integral line on a triangulated surface with a vector field.  
	 * The RK- integration is done with a first or second order method;
	 * if bFast==false then the second order method is used.
	 * @param geom =the input triangulated surface
	 * @param vfIndex= the index of the vector field which defines the direction of the integration 
	 * @param elemIndex= the index of the element containing the starting point
	 * @param initBary = barycentric coordinates of the starting point for the
	 * 		integration
	 * @param stepNumber= the number of steps the integral line should have (longest path = stepSize*stepNumber)
	 * @param stepSize= the size of a single integration step
	 * @param bFast = flag indicating which order of method is used (First method faster but less accurate)
	 * @param poly= the PgPolygon which will receive the integral line, a new one is created if null
	 * @return the integral line, or null if input params are wrong
	 */
	public PgPolygon computeIntegralLine(PgElementSet geom, int vfIndex, int elemIndex,
			PdBary initBary, int stepNumber, double stepSize, boolean bFast, PgPolygon poly) {
		// This overload always follows the field direction.
		return computeIntegralLine(geom,vfIndex,elemIndex,initBary, stepNumber, stepSize, bFast, poly,false); 
	}

	public PgPolygon computeIntegralLine(PgElementSet geom, int vfIndex, int elemIndex,
			PdBary initBary, int stepNumber, double stepSize, boolean bFast, PgPolygon poly, boolean bIgnoreDir) {

		if(geom==null)
			return null;
		// Invalid input returns null instead of throwing. A step count of 0 passes this check.
		if(geom.getNumVectorFields()<=vfIndex)
			return null;
		if (vfIndex<0 )
			return null;
		if(geom.getNumElements()<=elemIndex)
			return null;
		// A triangle start point needs exactly three barycentric coordinates.
		if(initBary==null || initBary.getSize()!=3 )
			return null;
		if(stepNumber<0)
			return null;
		if(stepSize<=0)
			return null;

		if(poly==null){
			poly=new PgPolygon(geom.getDimOfVertices());
			// The name gets the current object count appended, for example "<message>[12]".
			poly.setName(new StringBuffer(String.valueOf(PsConfig.getMessage(45047))).
					append("[").
					append(PsObject.getNumObjects()).
					append("]").toString() );
		}
		PgVectorField vf=geom.getVectorField(vfIndex);
		PnGeodesicRK ode;
		// basedOn 0: vectors at the vertices, otherwise at the elements
		if(vf.getBasedOn()==0) {
			if (bIgnoreDir)
			{
				ode=new PnVertexRKIgnoreDirection(geom);
				((PnVertexRKIgnoreDirection)ode).setVectorField( vf);
			}
			else
			{
			ode=new PnVertexRK(geom);
			((PnVertexRK)ode).setVectorField( vf);	
			}
		}else{
			ode=new PnElementRK(geom);
			((PnElementRK)ode).setVectorField( vf);	
		}

		PgPolygonOnElementSet pol = new PgPolygonOnElementSet(geom);
		// true selects the first-order method, false the second-order one.
		ode.setFirstOrder(bFast);
		// The solver traces on the surface, and the result is then copied into the returned
		// polygon.
		ode.solve(pol, elemIndex, initBary, stepSize, stepNumber);
		pol.getPolygon(poly);

		return poly;
	}



}
