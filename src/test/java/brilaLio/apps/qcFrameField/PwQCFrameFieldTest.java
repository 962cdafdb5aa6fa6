package brilaLio.apps.qcFrameField;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import org.junit.Test;

import brilaLio.geom.PgParamGeom;
import brilaLio.modules.fieldGenerator.PmRelaxEnergySmooth;

import jv.geom.PgElementSet;

public class PwQCFrameFieldTest {

	/**
	 * The frame field of the QuadCover frame field workshop on a flat square is smooth: across
	 * every inner edge the frames agree up to the matching.
	 */
	@Test
	public void frameFieldOnPlaneIsSmooth() {
		PgElementSet plane = new PgElementSet(3);
		plane.computePlane(6, 6, 0., 0., 1., 1.);
		PgElementSet.triangulate(plane);
		plane.makeNeighbour();
		PgParamGeom geom = new PgParamGeom();
		geom.copy(plane);
		PwQCFrameField workshop = new PwQCFrameField();
		workshop.setGeometry(geom);
		workshop.startAllUsed();
		assertNotNull(geom.getFrameField());
		PmRelaxEnergySmooth smooth = new PmRelaxEnergySmooth();
		smooth.setParameterizer(workshop);
		assertEquals(0., smooth.eval(), 1e-10);
	}
}
