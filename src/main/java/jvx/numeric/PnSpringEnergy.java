/*
 * A spring energy on surfaces. setSurface checks both element sets through PnEnergy, requires
 * domain and surface to match in conformality, and builds a PnStiffSpring from the domain.
 * initSurface then runs the superclass setup and fills that matrix from the domain. setSurface
 * must succeed before initSurface, or initSurface only warns. eval and evalGradient forward to
 * PnEnergy.
 */
package jvx.numeric;

import jv.geom.PgElementSet;
import jv.object.PsDebug;
import jv.vecmath.PdVector;


public class PnSpringEnergy extends PnEnergy {
  static Class cachedClass;


  public PnSpringEnergy() {
		super();
		Class ths, sub;
		ths = this.getClass();
		sub = cachedClass;
		if (sub == null) {
		    try {
		    	sub = Class.forName("jvx.numeric.PnSpringEnergy");
		    } catch (ClassNotFoundException e) {
			     throw new NoClassDefFoundError(e.getMessage());
		    }
		    cachedClass = sub;
		}
		// init runs only for exactly this class, so subclasses call it themselves.
		if (ths == sub) {
		    this.init();
		}
  }

  public void init() {
	super.init();
  }


  public void initSurface(PgElementSet domain, PgElementSet surface) {
	if (m_stiffMatrix==null) {
		PsDebug.warning ("missing m_stiffMatrix, call setSurface before.");
		return;
	}
	// The superclass setup runs before the stiffness matrix is filled from the domain.
	super.initSurface(domain, surface);
    m_stiffMatrix.init(domain);
  }

	public boolean setSurface( PgElementSet domain, PgElementSet surface ) {
		if (!super.setSurface(domain, surface)) {
			return false;
		}
		if (domain.isConforming() != surface.isConforming()) {
			PsDebug.error("domain and surface have different conformality",this);
			return false;
		}
		if (m_domain.isConforming()) {
			m_stiffMatrix = new PnStiffSpring(domain);
		} else {
			m_stiffMatrix = new PnStiffSpring(domain);
		}
		return true;
	}

 public double eval(PdVector coord) {
	  return super.eval(coord);
  }

  public PdVector evalGradient( PdVector coord, PdVector gradient ) {
	return super.evalGradient(coord, gradient);
}
}
