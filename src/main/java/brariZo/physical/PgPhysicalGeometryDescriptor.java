package brariZo.physical;

/**
 * Geometry descriptor that is used for export/ import of physical geometries.
 * Holding default values. -1 means value not set or set to default value.
 */
public class PgPhysicalGeometryDescriptor {

	
	
	/**
	 * Default number of iterations per frame.
	 */
	protected int m_defaultIterationsPerFrame;
	
	
	
	/**
	 * Default step size.
	 */
	protected double m_defaultStepSize;
	
	
	
	/**
	 * Default air friction.
	 */
	protected double m_defaultAirFriction;
	
	
	
	/**
	 * Default element friction.
	 */
	protected double m_defaultElementFriction;
	
	
	
	/**
	 * Default potential.
	 */
	protected double m_defaultPotential;
	
	
	
	/**
	 * Default spring.
	 */
	protected double m_defaultSpring;
	
	
	
	/**
	 * Default restrict gradient.
	 */
	protected int m_defaultRestrictGradient;
	
	
	
	/**
	 * Default constrain center.
	 */
	protected int m_defaultConstrainCenter;
	
	
	
	/**
	 * Default fit potential.
	 */
	protected int m_defaultFitPotential;
	
	
	
	
	
	
	/**
	 * Every field starts at -1, meaning not set, so the default applies. For the double fields
	 * this reserves -1: an explicit value of -1 reads as not set.
	 */
	public PgPhysicalGeometryDescriptor()
	{
		m_defaultIterationsPerFrame = -1;
		m_defaultStepSize = -1;
		m_defaultAirFriction = -1;
		m_defaultElementFriction = -1;
		m_defaultPotential = -1;
		m_defaultSpring = -1;
		m_defaultRestrictGradient = -1;
		m_defaultConstrainCenter = -1;
		m_defaultFitPotential = -1;
	}
	
	
	
	/**
	 * Get number of iterations per frame.
	 * @return int Iterations per frame, -1 if not set/ default.
	 */
	public int getIterationsPerFrame()
	{  
		// Returned unchecked; callers must test for -1 before using the value.
		return m_defaultIterationsPerFrame; 
	}
	
	
	
	/**
	 * Set number of iterations per frame.
	 * @param i Iterations per frame, -1 if not set/ default.
	 */
	public void setIterationsPerFrame(int i)
	{
		m_defaultIterationsPerFrame = i;
	}
	
	
	
	/**
	 * Get default step size.
	 * @return double Step size.
	 */
	public double getStepSize()
	{
		return m_defaultStepSize;
	}
	
	
	
	/**
	 * Set default step size.
	 * @param stepSize Step size.
	 */
	public void setStepSize(double stepSize)
	{
		m_defaultStepSize = stepSize;
	}
	
	
	
	/**
	 * Get default air friction.
	 * @return double Air friction.
	 */
	public double getAirFriction()
	{
		return m_defaultAirFriction;
	}
	
	
	
	/**
	 * Set default air friction.
	 * @param friction Air friction.
	 */
	public void setAirFriction(double friction)
	{
		m_defaultAirFriction = friction;
	}
	
	
	
	/**
	 * Get default element friction.
	 * @return double Element friction.
	 */
	public double getElementFriction()
	{
		return m_defaultElementFriction;
	}
	
	
	
	/**
	 * Set default element friction.
	 * @param friction Element friction.
	 */
	public void setElementFriction(double friction)
	{
		m_defaultElementFriction = friction;
	}
	
	
	
	/**
	 * Get default potential.
	 * @return double Potential.
	 */
	public double getPotential()
	{
		return m_defaultPotential;
	}
	
	
	
	/**
	 * Set default potential.
	 * @param potential Potential.
	 */
	public void setPotential(double potential)
	{
		m_defaultPotential = potential;
	}
	
	
	
	/**
	 * Get default spring.
	 * @return double Spring.
	 */
	public double getSpring()
	{
		return m_defaultSpring;
	}
	
	
	
	/**
	 * Set default spring.
	 * @param spring Spring.
	 */
	public void setSpring(double spring)
	{
		m_defaultSpring = spring;
	}
	
	
	
	/**
	 * Get boolean for restrict gradient.
	 * @return int 1, value if set.
	 * -1, if not set/ default.
	 */
	public int getRestrictGradient()
	{
		// Not a boolean type: 1 means set and -1 means default; other ints are stored as given,
		// with no range check.
		return m_defaultRestrictGradient;
	}
	
	
	
	/**
	 * Set boolean value for restrict gradient.
	 * @param restrict Restrict gradient.
	 * 1, value if set.
	 * -1, if not set/ default.
	 */
	public void setRestrictGradient(int restrict)
	{
		m_defaultRestrictGradient = restrict;
	}
	
	
	
	/**
	 * Get boolean for constrain center.
	 * @return int 1, value if set.
	 * -1, if not set/ default.
	 */
	public int getConstrainCenter()
	{
		// Same 1 / -1 convention as getRestrictGradient.
		return m_defaultConstrainCenter;
	}
	
	
	
	/**
	 * Set boolean value for constrain center.
	 * @param constrain Constrain center.
	 * 1, value if set.
	 * -1, if not set/ default.
	 */
	public void setConstrainCenter(int constrain)
	{
		m_defaultConstrainCenter = constrain;
	}
	
	
	
	/**
	 * Get boolean for fit potential.
	 * @return int 1, value if set.
	 * -1, if not set/ default.
	 */
	public int getFitPotential()
	{
		// Same 1 / -1 convention as getRestrictGradient.
		return m_defaultFitPotential;
	}
	
	
	
	/**
	 * Set boolean value for fit potential.
	 * @param fit Fit potential.
	 * 1, value if set.
	 * -1, if not set/ default.
	 */
	public void setFitPotential(int fit)
	{
		m_defaultFitPotential = fit;
	}
	

}
