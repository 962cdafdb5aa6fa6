/*
 * Configures the 3D parameterizer workshop with module ids 0 to 8, running init itself only when
 * not subclassed.
 */
package sysaRix.apps;

import sysaRix.PwParameterizer3DIf;

public class PwParameterizer3D extends PwParameterizer3DIf {

	private final int[] USED_MODULES = new int[]{ 0, 1, 2, 3, 4, 5, 6, 7, 8};

public PwParameterizer3D() {
	if ( getClass() == PwParameterizer3D.class)
		init();
}

public int[] getUsedModules() {
	return USED_MODULES;
}

} // End of Class PwParameterizer3D
