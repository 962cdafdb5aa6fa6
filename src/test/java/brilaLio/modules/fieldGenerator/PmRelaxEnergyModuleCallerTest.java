/*
 * Runs QuadCover on a triangulated torus, then lets the relax energy module caller evaluate its
 * energy after the box of the gap estimator is cleared in the caller's panel. The energy must be
 * non-negative and finite.
 */
package brilaLio.modules.fieldGenerator;

import static org.junit.Assert.assertTrue;

import java.awt.Checkbox;
import java.awt.Component;

import org.junit.Test;

import brilaLio.apps.PwParameterizerBase;
import brilaLio.apps.PwQuadCover;
import brilaLio.geom.PgParamGeom;

import jv.geom.PgElementSet;
import jv.object.PsPanel;

public class PmRelaxEnergyModuleCallerTest {

	/**
	 * The module caller on a QuadCover torus with the gap estimator unchecked among the used
	 * modules: the first eval gives a finite energy.
	 */
	@Test
	public void evalWithoutGapEstimatorGivesAnEnergy() {
		PgElementSet torus = new PgElementSet(3);
		torus.computeTorus(20, 10, 2., 1.);
		PgElementSet.triangulate(torus);
		torus.makeNeighbour();
		PgParamGeom geom = new PgParamGeom();
		geom.copy(torus);
		PwQuadCover workshop = new PwQuadCover();
		workshop.setGeometry(geom);
		workshop.startAllUsed();
		PmRelaxEnergyModuleCaller caller = new PmRelaxEnergyModuleCaller();
		caller.setParameterizer(workshop);
		PsPanel panel = caller.getInfoPanel();
		// The box is found by its label, which must equal this module's name; if no label matches,
		// no box is cleared.
		String gapEstimator = workshop.getUsedModuleGlobalID(PwParameterizerBase.MODULE_GAP_ESTIMATOR).getName();
		for (Component c : panel.getComponents())
			if (c instanceof Checkbox && gapEstimator.equals(((Checkbox)c).getLabel()))
				((Checkbox)c).setState(false);
		// A NaN fails the test energy >= 0, so the assertion rejects it as well.
		double energy = caller.eval();
		assertTrue("energy " + energy, energy >= 0. && !Double.isInfinite(energy));
	}
}
