/*
 * Lets an energy bind to a physical geometry, returning success.
 */
package brariZo.energy;

import brariZo.physical.PgPhysicalGeometry;

public interface PnPhysicalEnergy_If {
	/**  Set geometry. */
	public boolean setPhysicalGeometry(PgPhysicalGeometry geom); 
}
