package vgp.surface.common;

import jv.function.PuFunction;
import jv.number.PuDouble;

/**
* Surface description of a Lawson helicoid.
*/
public class  PgSurface_LawsonHelicoid extends PgSurfaceDescr {
	private double m_defTorsion=0.5;
	protected   PuDouble	    m_torsion; // torsion parameter

	private double m_defMove=1.0;
	protected   PuDouble	    m_move;    // move parameter

	static Class      cachedClass;

	public PgSurface_LawsonHelicoid() {
		this.setName("LawsonHelicoid");
   		m_defaultAmbientSpace = 7;
   		m_defaultAmbientProj  = 1;

		m_move		= new PuDouble( "Move", this );
		m_torsion	= new PuDouble( "Torsion", this );
		// Four output coordinates for the ambient space chosen above.
		m_function  = new PuFunction( 2, 4);
		m_function.setName("Coordinate Functions");

		/* if this is really this class, then init() */
		Class thisClass = this.getClass();
		Class cachedClass = PgSurface_LawsonHelicoid.cachedClass;

		if (cachedClass == null) {
			try { 
				cachedClass =
				Class.forName("vgp.surface.common.PgSurface_LawsonHelicoid");
			} catch(ClassNotFoundException e) {
				throw new NoClassDefFoundError(e.getMessage());
			}
			PgSurface_LawsonHelicoid.cachedClass = cachedClass;
		}
		if (thisClass == cachedClass) {
			init();
		}
	}

	/** Initialize the Lawson helicoid.*/
	public void init() {
		super.init(); // Initialize superclass.
		setSize( 0., 0., 2.*Math.PI, 2.*Math.PI);
		setDiscr(37, 37); // Set up it's standard parametrizatiion.
		setDiscrBounds(2,2, 149, 149); // Allow different discretizations.

		// set user values and register
		m_torsion.setDefBounds( 0, Math.PI/2., 0.02, 0.1 );
		m_torsion.setDefValue(m_defTorsion);
		m_torsion.init();
		addParameter(m_torsion);

		m_move.setDefBounds(0, 2.0, 0.1, 1.);
		m_move.setDefValue(m_defMove);
		m_move.init();
		addParameter(m_move);

		m_function.setExpression(0, "cos(u)*cos(v)");
		// m rotates coordinates 1 and 3 by m·π/4. m = 2 swaps them with a sign change. The squares
		// of all four coordinates sum to 1, so every point lies on the unit 3-sphere.
		m_function.setExpression(1, "cos(m*Pi/4)*cos(u)*sin(v)-sin(m*Pi/4)*sin(u)*cos(t*v)");
		m_function.setExpression(2, "sin(u)*sin(t*v)");
		m_function.setExpression(3, "sin(m*Pi/4)*cos(u)*sin(v)+cos(m*Pi/4)*sin(u)*cos(t*v)");

		// The names m and t must match the expressions and update().
		m_function.addParameter( "m", m_move.getValue() );
		m_function.addParameter( "t", m_torsion.getValue() );

		setFunction(m_function);
		useFunctionExpression(true);
	}

	/**
	* Method to update some Parameters.
	* Update sub object when parameters are updated  and
	* handle action of this object.
	*
	* @param event identifier of changed sub object
	* @return true, if update successful
	*/
	public boolean update(Object event) {
		if (event == m_torsion) {  
			// Push the new value into the function before super.update(null) recomputes the
			// surface.
			m_function.setParameter("t", m_torsion.getValue());
			return super.update(null);
		} else if (event == m_move) {  
			m_function.setParameter("m", m_move.getValue());
			return super.update(null);
		} 
		else 
			return super.update(event);
	}

	/** Method to overwrite modulo periodicity.
	* Get modulo periodicity to make geometry closed.
	* @return true, if surface description has no modulo parts,<br>
	* false, if surface has modulo parts.
	*/
	public boolean isUPeriodic() {
		if (getUMax() - getUMin() >= 2 * Math.PI)
			return true;
		else
		return false;
	}

	/** Method to overwrite modulo periodicity.
	* @return true, if surface description has no modulo parts,<br>
	* false, if surface has modulo parts.
	*/
	public boolean isVPeriodic() {
		if (getVMax() - getVMin() >= 2 * Math.PI)
			return true;
		else
			return false;
	}
}
