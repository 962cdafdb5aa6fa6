package sellaTro.colors;

import jv.number.PuComplex;
import jv.object.PsObject;
import jv.vecmath.PdVector;

/**
 * Base class of color schemes. A change of a parameter of the scheme (a child object whose
 * parent is this scheme) is passed on as an update of the scheme itself.
 */
public abstract class PuAbstractColorScheme extends PsObject implements PuColorSchemeIf {

	/**
	 * Construct a color scheme of the given name.
	 * @param name name of the scheme.
	 */
	public PuAbstractColorScheme(String name) {
		super();
		setName(name);
	}

	/**
	 * Get the color of the point (x,y) of a vector taken as complex value x+iy.
	 * @param v vector with at least two entries.
	 * @return packed ARGB color.
	 */
	public int getColor(PdVector v) {
		return getColor(new PuComplex(v.m_data[0], v.m_data[1]));
	}

	/**
	 * Update the scheme: events of its parameters are sent on as event of this scheme.
	 */
	public boolean update(Object event) {
		if (event != this && event instanceof PsObject && ((PsObject)event).getFather() == this)
			return super.update(this);
		return super.update(event);
	}
}
