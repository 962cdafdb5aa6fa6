/*
 * Parameterizer that registers a fixed list of module IDs with its base class and otherwise
 * inherits all its behavior.
 */
package brilaLio.apps;

public class PwQuadCover extends PwParameterizerBase{

	private static final int[] USED_MODULES = {
			0, 1, 2, 4, 5, 6, 7, 8, 20, 3, 10, 11, 12, 13, 21, 14, 15, 16, 19, 17, 18
    };

    public PwQuadCover() {
		setUsedModuleIDs(USED_MODULES);

		if (getClass() == PwQuadCover.class) {
			init();
        }
	}

	public void init() {
		super.init();
	}
}
