package jvx.vector;

import java.awt.Color;

import jv.anim.PsAnimation;
import jv.anim.PsTimeEvent;
import jv.anim.PsTimeListenerIf;
import jv.geom.PgElementSet;
import jv.geom.PgVectorField;
import jv.number.PuDouble;
import jv.number.PuInteger;
import jv.object.PsDebug;
import jv.project.PgGeometry;
import jv.project.PvDisplayIf;
import jv.vecmath.PdBary;

import jvx.geom.PgPointSetOnElementSet;
import jvx.numeric.PnVertexRK;
import jvx.project.PjWorkshop;

/**
* Workshop moving seeds along a surface driven by a tangential vector field.
*/

public class PwSeeds extends PjWorkshop implements PsTimeListenerIf {

// Parameter:
    protected PgElementSet			m_elementSet;
    private   PgVectorField			m_vectorField;
    private   PgPointSetOnElementSet		m_seeds;
    private   PnVertexRK			m_solver;
    private   PsAnimation			m_animation;
    private   boolean				m_bFirstOrder   = false;

    protected PuInteger         	m_vectorFieldIndex;
    protected PuInteger			m_numSeeds;
    protected PuDouble			m_stepSize;

    static private final double NUMFRAMES	= 40.0;
    static private final int	INITIAL_NUM_SEEDS= 1000;

/**
* Default constructor.
*/
    public PwSeeds() {

	super("Seeds");

	m_animation=new PsAnimation();
	m_animation.setName("Seeds");
	m_animation.addTimeListener(this);
	m_animation.setTimeInterval(0.0, NUMFRAMES*10.0, 10.0, 20.0);
	m_animation.setRepeat(1);

// Parameter:
	m_vectorFieldIndex	= new PuInteger ("Vector field", this);
	m_numSeeds    		= new PuInteger ("Number seeds", this);
	m_stepSize       	= new PuDouble  ("Step size", this);

	m_numSeeds.		setDefBounds(100, 50000, 100, INITIAL_NUM_SEEDS);
	m_numSeeds.		setDefValue(10000);
	m_numSeeds.		init();

	// Runs init only for this exact class, so subclasses can finish their own construction first.
	if(getClass() == PwSeeds.class) {
	    init();
	}
    }

/**
 * Initialize workshop. In addition to super class init, existing seeds
 * are moved to random positions and the step size parameter is reset.
 */
	public void init() {
		// Seeds are null until a geometry has been set, as on the first call from the constructor.
		if (m_seeds != null) {
			setToRandomPosition(m_seeds);
			m_seeds.update(null);
		}
		m_stepSize.setDefBounds(1.0e-10, 1.0, 0.01, 0.1);
		m_stepSize.setDefValue(0.1);
		m_stepSize.init();
		super.init();
	}

/**
 * Specify the geometry object to be handled by this workshop.
 * Geometries which are not triangulated element sets are rejected.
 * @see         jv.project.PjWorkshop# setGeometry(PgGeometry)
 */
	public void setGeometry(PgGeometry geom) {

// Check triangulation.
		if (!(geom instanceof PgElementSet)) {
			PsDebug.warning("geometry is no PgElementSet");
			return;
		}
		if (((PgElementSet)geom).getDimOfElements() != 3) {
			PsDebug.warning(	"Geometry is not triangulated - aborted.");
			return;
		}
// Stop animation.
		while (m_animation.isRunning()) {
			m_animation.stop();
		}
// Remove previous geometry.
		removeGeometry();
		super.setGeometry(geom);
		m_elementSet= (PgElementSet)geom;

// Initialize geometry.
		m_elementSet.setGlobalVectorColor(Color.black);
		m_elementSet.setGlobalElementColor(Color.white);
		m_elementSet.showVectorFields(false);
		m_elementSet.showEdges(false);
		m_elementSet.showElementTexture(false);
		m_elementSet.update(null);
		
// Init algorithm.
		m_solver= new PnVertexRK(m_elementSet);
		setStepSize(0.1);
		setFirstOrder(false);

// Init vector field.
		setVectorFieldIndex(0);
		m_vectorFieldIndex.setBounds(0, m_elementSet.getNumVectorFields()-1);

// Init seeds.
		m_seeds= new PgPointSetOnElementSet(m_elementSet);
		setNumSeeds(INITIAL_NUM_SEEDS);
		m_seeds.setName("Seeds");
		m_seeds.setGlobalVertexSize(2.0);
		m_seeds.setGlobalVertexColor(Color.red);
		m_seeds.showVertexOutline(false);
		m_seeds.showVertices(true);
	}
/**
* Return true if an animation object is available.
*/
	public boolean hasAnimation()	{
		if (m_animation != null) {
			return true;
		}
		else return false;
	}
/**
 * Access to animation object, holding the animation action.
 * @return 	animation object.
 */
	public PsAnimation getAnimation() {
		return m_animation;
	}
/**
 * Set animation object, holding the animation action.
 * @param	anAnimation 	new animation object.
 */
	public void setAnimation(PsAnimation anAnimation) {
		m_animation= anAnimation;
	}
/**
* Apply one step to seeds.
*/
	public boolean setTime(PsTimeEvent timeEvent)	{
		if (m_elementSet == null) return false;

		int n= m_seeds.getNumVertices();
		PdBary[] vertBary= m_seeds.getVertexBary();
		for (int i= 0; i < n; i++) {
			// Advances each seed one step in place, so the result overwrites its current position.
			// The time event is not used, which is why a null event also works.
			m_solver.solve(vertBary[i], m_stepSize.getValue(), 1, vertBary[i]);
		}
		// Recomputes the 3D vertices from the updated barycentric coordinates before the display
		// update.
		m_seeds.computeVertices();
		m_seeds.update(null);
		return true;
	}
/**
 * Access function for vector field index.
 * @return 	vector field index.
 */	
	public int getVectorFieldIndex() {
		return m_vectorFieldIndex.getValue();
	}
/**
 * Set new vector field.
 * @param fieldIndex new vector field index.
 */	
	public void setVectorFieldIndex(int fieldIndex) {
		if (m_elementSet == null) return;
		int numVF= m_elementSet.getNumVectorFields();
		if (fieldIndex < 0 || fieldIndex >= numVF) return;

		m_vectorFieldIndex.setValue(fieldIndex);
		m_vectorField= m_elementSet.getVectorField(fieldIndex);
		m_solver.setVectorField(m_vectorField);
		update(null);
	}
/**
 * Access function for number of seeds.
 * @return 	number of seeds.
 */	
	public int getNumSeeds() {
		return m_numSeeds.getValue();
	}
/**
 * Set new number of seeds.
 * @param numSeeds new number of seeds.
 */	
	public void setNumSeeds(int numSeeds) {
		// The parameter is stored even without geometry, so the count is applied once a geometry
		// is set.
		m_numSeeds.setValue(numSeeds);
		if (m_elementSet == null) return;

		int oldNumVertices= m_seeds.getNumVertices();			
		m_seeds.setNumVertices	(numSeeds);
		if (numSeeds > oldNumVertices) {
			// When shrinking, the surviving seeds keep their positions. When growing, only the new
			// seeds are placed randomly.
			setToRandomPosition(m_seeds, oldNumVertices, numSeeds);
		}
		m_seeds.update(null);
	}
/**
 * Access function for step size.
 * @return 	step size.
 */	
	public double getStepSize() {
		return m_stepSize.getValue();
	}
/**
 * Set new step size.
 * @param h new step size.
 */	
	public void setStepSize(double h) {
		m_stepSize.setValue(h);
	}
/**
* Return flag, if first or second order Euler is used.
*/
	public boolean usesFirstOrder()		{
		return m_bFirstOrder;
	}
/**
* Set flag, if first or second order Euler is used.
*/
	public void setFirstOrder(boolean firstOrder) {
		if (m_elementSet == null) return;

		// Without geometry the flag is not stored, and getters keep returning the previous value.
		m_bFirstOrder= firstOrder;
		m_solver.setFirstOrder(m_bFirstOrder);
	}
/**
 * Notification of user clicking on this workshops OK button.
 * Applies all changes it created to geometry and closes the Workshop.
 */
	public void ok() {
// Stop animation.
		while (m_animation.isRunning()) {
			m_animation.stop();
		}
		// Detaching the listener ensures later animation ticks no longer move the seeds.
		m_animation.removeTimeListener(this);
		super.ok();
	}
	
/**
* Reset this workshop to its original state.
*/
	public void reset() {
// Stop animation.
		while (m_animation.isRunning()) {
			m_animation.stop();
		}
		m_animation.removeTimeListener(this);

// Copy save geometry to original geometry.
		if (m_geom != null && m_geomSave != null) {
			m_geom.copy(m_geomSave);
			m_geom.update(m_geom);
		}
		super.reset();
		m_animation.addTimeListener(this);
	}
	
/**
 * Notification of user clicking on this workshops close button.
 * Removes the seeds and closes the Workshop.
 */
	public void cancel() {
// Stop animation.
		while (m_animation.isRunning()) {
			m_animation.stop();
		}
		m_animation.removeTimeListener(this);

// Remove seeds.
		removeSeeds();

		super.cancel();
	}	

/**
* Remove seeds from local and display.
*/
	public void removeSeeds()	{
		// Without a display the seeds are kept, not cleared.
		if (m_display  == null) return;
		if (m_seeds == null) return;

		m_display.removeGeometry(m_seeds);
		m_display.update(null);
		m_seeds= null;
	}
/**
* Remove geometry from local and display.
*/
	public void removeGeometry() {
		super.removeGeometry();

	}
/**
* Set display. The parameter d is the display to show results.
* Last active 3D display from jviewer is used as default.
*/
    public void setDisplay(PvDisplayIf display) {
    	super.setDisplay(display);

// Set display characteristics.
		if (m_display != null) {
			m_display.setBackgroundColor(Color.white);
			m_display.setEnabledZBuffer(true);
		}
// Add geometry to display.
		if (m_display != null && m_seeds != null) {
			m_display.addGeometry(m_seeds);
		}
    }

/**
* Update event called on attribute change, can be overwritten by subclass.
* @param	 event 	triggered event.
*/	
	public boolean update(Object event)	{

		if (event == m_numSeeds) {
			setNumSeeds(m_numSeeds.getValue());
		}
		else if (event == m_stepSize) {
			setStepSize(m_stepSize.getValue());
		}
		else if (event == m_vectorFieldIndex) {
			setVectorFieldIndex(m_vectorFieldIndex.getValue());
		}
		else if (event != this)	return	super.update(event);
		return true;
	}
/**
* Distribute seeds in the given index range randomly over the base surface,
* with element probability proportional to element area.
*/
	public static void setToRandomPosition(	PgPointSetOnElementSet	seeds,
											int						startIndex,
											int						endIndex) {
		if (seeds == null) {
			PsDebug.warning("missing seeds objects"); return;
		}

		PgElementSet geom= (PgElementSet)seeds.getGeometry();
		if (geom == null) {
			PsDebug.warning("missing base surface of seeds");		return;
		}
	
		int numElements= geom.getNumElements();
		double[] area= new double[numElements];
		double totalArea= 0.0;
		int i;
		for (i= 0; i < numElements;	i++) {
			area[i]= geom.getAreaOfElement(i);
			totalArea+= area[i];
		}
		// Guards the division below against a zero or near-zero total area; the seeds keep their
		// previous positions in that case.
		if (totalArea < 1.0e-10) {
			PsDebug.warning("Surface has zero surface area, cannot distribute seeds");
			return;
		}
		for (i= 0; i < numElements; i++) area[i]/= totalArea;

		// Only the range startIndex..endIndex-1 is written. The quota is scaled by this count, not
		// by the total number of seeds.
		int seedsToBeAdded= endIndex-startIndex;
		i= -1;
		double p= 1.0;
		PdBary[] vertBary= seeds.getVertexBary();
		// Area-proportional placement with a running quota p: each seed uses one unit, and when p
		// drops to 0 or below the loop moves to the next element and adds that element's share of
		// the seeds. For example, with areas 0.25 and 0.75 and 4 seeds, element 0 gets 1 seed and
		// element 1 gets 3. Elements whose share is below one seed may get none.
		for(int seedIndex= startIndex; seedIndex < endIndex; seedIndex++) {
			p-= 1.0;
			while(p <= 0) {
				// Wrapping back to element 0 keeps the index in range if rounding leaves the
				// summed quota just short of the seed count.
				if(++i == numElements) i= 0;
				p+= area[i]*seedsToBeAdded;
			}
			double x= Math.random();
			double y= Math.random();
			// Reflecting a point with x+y>1 into the lower triangle keeps it uniform inside the
			// element and keeps all three barycentric coordinates non-negative.
			if(x+y > 1.0) {
				x= 1.0-x;
				y= 1.0-y;
			}
			vertBary[seedIndex].set(i, x, y, 1.0-x-y);
		}
		seeds.computeVertices();
	}

	public static void setToRandomPosition(	PgPointSetOnElementSet	seeds) {
		setToRandomPosition(seeds, 0, seeds.getNumVertices());
	}
}
