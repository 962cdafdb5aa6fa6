package brariZo.energy;

import brariZo.physical.PgPhysicalGeometry;

import jv.geom.PgElementSet;
import jv.geom.PgPointSet;
import jv.number.PuDouble;
import jv.object.PsDebug;
import jv.vecmath.PdMatrix;
import jv.vecmath.PdVector;

import jvx.numeric.PnEnergy;

/** Energy access by object of this class.
 *	This class summarizes several energies to the total energy.
 *	The vector field is the sum of the vector fields of its components.
 * System parameters as host surface, dimension of host surface, normal is taken
 * from superclass.
 */
public class PnTotalEnergy extends PnEnergy implements PnPhysicalEnergy_If {

	// ---------------------------------------------------------------
	// Instance variables.
	// ---------------------------------------------------------------	

	/** reference to the surface */
	protected PgPointSet		m_psSurface=null;
	protected PgPhysicalGeometry m_physicalGeom;
	
	/** own copy of dimension */
	protected int 				m_dim;

	/** number of energies */
	protected int 				m_numEnergies = 0;

	/** array of energies */
	protected PnEnergy[] 		m_energy = null;

	/** weights associated with the energies */
	protected PuDouble[] 		m_weight;

	/** internal gradient to sum up gradients to total gradient */
	private PdVector 			m_tmpGradient = new PdVector();
	
	/** flag whether vertices with mark should be fixed */
	protected boolean			m_bFixMarkedVertices = true;
	
	/** Optional gradient constraint applied to the total gradient **/
	protected PnGradientConstraint    m_constraint;

	// ---------------------------------------------------------------
	// Constructors / Initialization
	// ---------------------------------------------------------------
	/** Construct energy group with specified number of elements.
	 */
	public PnTotalEnergy(int numEnergies) {
		// The no-argument constructor runs first so init() happens before the arrays are sized.
		// All slots start with null energy and null weight.
		this();
		setNumEnergies(numEnergies);
	}

	/** Construct empty energy group, avoid calling init twice in subclass.
	 */
	public PnTotalEnergy() {
		// Only the exact class runs init() here, so a subclass constructor calls init() itself and
		// it never runs twice.
		if (this.getClass() == PnTotalEnergy.class) init();
	}

	/** Initialize total energy object.
	 */
	public void init() {
		super.init();
	}

	// ---------------------------------------------------------------
	// Standard Methods
	// ---------------------------------------------------------------

	/** Update method.
	 */
	public boolean update(Object event) {
		// Order matters: geometry events reset the inherited surface, events from our own weights
		// stop here with true, and anything else goes to the superclass.
		if (event == null) return super.update(null);
		
		// check geometry update
		if(event == m_physicalGeom)
			return super.setSurface(null,m_surface);
		
		// check weight updates
		for (int i = 0; i < m_numEnergies; i++)
			if (m_weight[i] != null && event == m_weight[i]) return true;
		
		return super.update(event);
	}
	
	/**	Set if to fix all vertices with mark!=0. 
	 * 	If not fixed, the vertices are projected to a plane normal to the gravitation
	 *	force at the respective vertices.
	 *	@param bFixMarkedVertices True or false.
	 **/
	public void setFixMarkedVertices( boolean bFixMarkedVertices )  {
		m_bFixMarkedVertices = bFixMarkedVertices;
	}
	
	/**	Get if to fix all vertices with mark!=0.
	 *	If not fixed, the vertices are projected to a plane normal to the gravitation
	 *	force at the respective vertices.
	 *	@return <em>true</em> if to fix vertices with mark!=0, else <em>false</em>.
	 **/
	public boolean getFixMarkedVertices() {
		return m_bFixMarkedVertices;
	}
	
	/** Obtain number of energies.
	 */
	public int getNumEnergies() {
		return m_numEnergies;
	}

	/** Create more or less energies.
	 */
	public void setNumEnergies(int numEnergies) {
		// allocate arrays
		PnEnergy[] tmpEnergies = new PnEnergy[numEnergies];
		// The first min(old, new) slots keep their energy and weight. Added slots start null and
		// are skipped by eval and evalGradient. Zero gives empty arrays.
		PuDouble[] tmpWeights = new PuDouble[numEnergies];

		// move possible old elements
		if (m_numEnergies < numEnergies) {
			for (int i = 0; i < m_numEnergies; i++) {
				tmpEnergies[i] = m_energy[i];
				tmpWeights[i] = m_weight[i];
			}
			for (int i = m_numEnergies; i < numEnergies; i++) {
				tmpEnergies[i] = null;
				tmpWeights[i] = null;
			}
		} else {
			for (int i = 0; i < numEnergies; i++) {
				tmpEnergies[i] = m_energy[i];
				tmpWeights[i] = m_weight[i];
			}
		}

		// copy data into new arrays and set pointers to new object
		m_numEnergies = numEnergies;
		// The arrays are replaced, so an array obtained earlier from getEnergies or getWeights no
		// longer follows later changes.
		m_energy = tmpEnergies;
		m_weight = tmpWeights;
	}

	/** Obtain energy group.
	 */
	public PnEnergy[] getEnergies() {
		return m_energy;
	}

	/** Obtain particular energy.
	 */
	public PnEnergy getEnergy(int ind) {
		// An index at or past the array length gives null rather than an exception. A negative
		// index is not checked.
		if (m_energy != null && m_energy.length > ind) return m_energy[ind];
		return null;
	}

	/** Allow user to set a particular energy, a weight with default bounds named after the energy is created for it.
	 */
	public void setEnergy(int index, PnEnergy energy) {
		// Only the upper bound is checked. The energy must not be null because its name labels the
		// new weight. Any earlier weight in the slot is replaced by one at 1.0 within [0, 1000].
		if (index >= m_numEnergies) {
			PsDebug.message("Warning: Energy index out of bounds. -> Energy not added.");
			return;
		}
		m_energy[index] = energy;
		m_weight[index] = new PuDouble(energy.getName(), this);
		m_weight[index].setDefBounds(0.0, 1000.0, 100.0, 1.0);
		m_weight[index].setDefValue(1.0);
		m_weight[index].init();
	}

	/** Obtain weight array associated with the energies.
	 */
	public PuDouble[] getWeights() {
		return m_weight;
	}

	/** Allow user to set a particular weight, create a new parameter system for it together with name, min, max, incr, page, defValue.
	 */
	public void setWeight(int index, String name, double val, 
			double min, double max, double incr, double page) {
		if (index >= m_numEnergies) {
			PsDebug.message("Warning: Weight index out of bounds. -> Weight not added.");
			return;
		}
		// This replaces the whole weight object, so listeners registered on the old one no longer
		// see changes.
		m_weight[index] = new PuDouble(name, this);
		m_weight[index].setDefBounds(min, max, incr, page);
		m_weight[index].setDefValue(val);
		m_weight[index].init();
	}

	/**	Add an energy.
	 *	@param energy energy to be added
	 */
	public void addEnergy(PnEnergy energy) {
		this.setNumEnergies(m_numEnergies + 1);
		// No weight is created here. The slot stays null, so this energy counts with factor 1
		// until a weight is set.
		m_energy[m_numEnergies - 1] = energy;
	}

	/** Remove all occurrences of the energy object in parameter from total energy.
	 */
	public boolean removeEnergy(PnEnergy energy) {
		boolean bFound = false;
		// The slot is nulled but the count and weight stay, so the energy is skipped from then on.
		// An energy added twice is removed in both slots.
		for (int i = 0; i < m_numEnergies; i++) if (m_energy[i] == energy) {
			m_energy[i] = null;
			bFound = true;
		}
		return bFound;
	}

	/** Initialize energy on surface.
	 *	Call this one time if you are sure that surface will never change
	 *	or that surface was initialized properly before.
	 */
	public void initSurface(PgElementSet domain, PgElementSet surface) {
		super.initSurface(domain, surface);
	}

	/** Reinitialise energy functional on surface.
	 *	This method can be changed by the user, call super method included. Contains
	 *	initialisation specific to particular surface.
	 .* @param domain parameter surface of the surface, can be null if not parametric
	 *	@param surface surface which is controlled by the energy functional system
	 */
	public boolean setSurface(PgElementSet domain, PgElementSet surface) {
		// If the superclass rejects the surface, nothing local changes.
		if (!super.setSurface(domain, surface)) return false;

		//update local information
		m_psSurface = surface;
		if (m_psSurface != null) {
			// initialise allocated data
			int dim = m_psSurface.getDimOfVectors();
			if (m_dim != dim) m_dim = dim;
			m_tmpGradient.setSize(m_dim * surface.getNumVertices());
		} else // m_surface==null
			m_dim = 0;

		// set surface to all energies in total energy sum
		boolean val = true;
		// The non-short-circuit &= hands the surface to every energy even after one has failed.
		for (int i = 0; i < m_numEnergies; i++) if (m_energy[i] != null)
			val &= m_energy[i].setSurface(domain, surface);
		return val;
	}
	
	
	/** needed to be implemented from the PnPhysicalEnergy_If interface
	 * if all energies in this totalenergy have implemented this interface themself
	 * all energies will be assigned the physical geometry
	 * otherwise only those energies that implement the interface will be assigned
	 * with the physical geometry
	 */
	public boolean setPhysicalGeometry(PgPhysicalGeometry geom){
		// A null geometry is rejected before any state changes.
		if(geom==null){
			PsDebug.warning("PnTotalEnergy.setPhysicalGeometry: geom is null");
			return false;
		}
		PgPointSet surface = geom.m_geometry;		
		
		// Only element sets reach the superclass. Any other point set still becomes m_psSurface.
		if(surface instanceof PgElementSet){
			if(!super.setSurface(null, (PgElementSet)surface))
				return false;
		}
		
		m_psSurface = surface;
        m_physicalGeom = geom;

		if (m_psSurface != null) {
			int dim = m_psSurface.getDimOfVectors();
			if (m_dim != dim) 
			    m_dim = dim;
			m_tmpGradient.setSize(dim * surface.getNumVertices());
		} else // m_surface==null
			m_dim = 0;

		// set surface to all energies in total energy sum
		boolean val = true;
		for (int i = 0; i < m_numEnergies; i++) {
		    if (m_energy[i] != null) {
				// Energies that accept a physical geometry get it whole. Others get the surface
				// only when it is an element set.
				if(m_energy[i] instanceof PnPhysicalEnergy_If){
					val &= ((PnPhysicalEnergy_If)m_energy[i]).setPhysicalGeometry(geom);
				}else{
					if(surface instanceof PgElementSet)
						val &= m_energy[i].setSurface(null, (PgElementSet)surface);
				}
			}
		}
		return val;
	}
	
	
	// ---------------------------------------------------------------
	// PnEnergy Interface    Overwrite if necessary
	// ---------------------------------------------------------------	

	/**	Evalate energy value of this energy on the given coordintates.
	 *	@param coord coordinates of vertices stored in one vector of length
	 *		   dim*m_surface.getNumVertices().
	 */
	public double eval(PdVector coord) {
		// This is the weighted sum. With energies 2.0 and 3.0 and weights 1.0 and 0.5, the result
		// is 2.0 + 1.5 = 3.5.
		double energy = 0.0;
		double tmpEnergy;
		for (int i = 0; i < m_numEnergies; i++) {
			tmpEnergy = 0.0;
			if (m_energy[i] != null) {
				tmpEnergy = m_energy[i].eval(coord);
				if (m_weight[i] != null) tmpEnergy *= m_weight[i].getValue();
			}
			energy += tmpEnergy;
		}
		return energy;
	}

	/**	Calculate the gradient.
	 *	@param	coord		coordinates
	 *	@param	gradient	array may have enough space for gradient, will be enlarged otherwise, if
	 *						null, new gardient will be created.
	 *	@return gradient vector as given or newly created if null has been submitted.
	 */
	public PdVector evalGradient(PdVector coord, PdVector gradient) {
		// It returns null and leaves the caller's vector untouched when there is no surface or no
		// coordinates.
		if (m_psSurface != null && coord != null) {
			// allocate space or overwrite previous settings
			if (gradient == null) gradient = new PdVector(m_dim * m_psSurface.getNumVertices());
			// Earlier contents are discarded because the components are added on top of zero.
			gradient.setConstant(0.0);
			// set values
			if (m_tmpGradient.getSize() != gradient.getSize()) m_tmpGradient.setSize(gradient.getSize());
			// The returned vector is kept because a component may return a different vector than
			// the one passed in. After summing, only one of m_constraint or the inherited
			// constraint is applied, never both.
			for (int i = 0; i < m_numEnergies; i++) {
				if (m_energy[i] != null) {
					m_tmpGradient = m_energy[i].evalGradient(coord, m_tmpGradient);
					if (m_weight[i] != null) m_tmpGradient.multScalar(m_weight[i].getValue());
					gradient.add(m_tmpGradient);
				}
			}
			
			// apply gradient constraints
			if (m_constraint == null)
				return constrainGradient(coord, gradient);
			else
				return m_constraint.constrainGradient(coord,gradient);			
			}
		return null;
	}

	/** Hessian matrix evaluation method, not implemented
	 */
	public PdMatrix evalHessian(PdMatrix hessian) {
		// not implemented
		return hessian;
	}
	
	
	/** Apply the inherited gradient constraint to the given gradient.
	 */
    public PdVector constrainGrad(PdVector coord, PdVector gradient) {
    		// This always uses the inherited constraint and ignores m_constraint.
    		return constrainGradient(coord,gradient);
    }
	
    /**
     * Set a constraint which is applied to the total gradient instead of the inherited one.
     */
	public void setConstrain(PnGradientConstraint c) {
		// Passing null restores the inherited constraint in evalGradient.
		m_constraint = c;
	}


	/**
	 * Only the first energy whose class matches exactly is changed, and subclasses do not match.
	 * The maximum is raised to fit a larger weight, but the minimum is never lowered.
	 */
	public boolean setWeight(Class energyClass,double weight) {
		boolean b = false;
		for (int i = 0; i < m_numEnergies; i++) 
			if ( m_energy[i] != null ) 
			if ( ( (m_energy[i].getClass()) == energyClass ) ) {
				b = true;
				if (m_weight[i] == null) setEnergy(i, m_energy[i]);
				if (weight > m_weight[i].getMax()) m_weight[i].setBounds(m_weight[i].getMin(), weight, m_weight[i].getDefLineIncr(), m_weight[i].getPageIncr());
				m_weight[i].setValue(weight);
				break;
			}
			
		return b;
	}


	/**
	 * If possible then set fitting of potential ellipsoid positions to the camera views.
	 * @param fit	
	 */
	public boolean setFitPotentialToCamera(boolean fit) {
		boolean b = false;
		for (int i = 0; i < m_numEnergies; i++) 
			if ( m_energy[i] != null ) {
				// This affects only the first energy of this type, subclasses included.
				if ( m_energy[i] instanceof PnHomogenPotentialEnergy ) {
					b = true;
					((PnHomogenPotentialEnergy) m_energy[i]).setFitToCamera(fit);				
					break;
				}
			}	
			
		return b;
	}


}
