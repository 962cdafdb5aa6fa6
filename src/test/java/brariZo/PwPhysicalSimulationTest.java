package brariZo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.event.ItemEvent;

import org.junit.Test;

import brariZo.collisionShape.PgBigBoxGeom;
import brariZo.collisionShape.PgBoxCollGeom;
import brariZo.collisionShape.PgSampleBigPlaneCollGeom;
import brariZo.collisionShape.PgSampleOctaCollGeom;
import brariZo.collisionShape.PgSamplePlaneCollGeom;
import brariZo.physical.PgPhysicalGeometry;
import brariZo.physicalShape.*;

import jv.geom.PgElementSet;
import jv.geom.PgPointSet;
import jv.vecmath.PdVector;
import jv.viewer.PvDisplay;

public class PwPhysicalSimulationTest {

	/** Simulation of one free point at height z0 above the given collision surface. */
	private static PwPhysicalSimulation point(double z0, PgElementSet coll) {
		PgElementSet ps = new PgElementSet(3);
		ps.setNumVertices(1);
		ps.setVertex(0, 0., 0., z0);
		PwPhysicalSimulation sim = new PwPhysicalSimulation("test");
		sim.setDisplay(new PvDisplay());
		sim.setGeometry(PgPhysicalGeometry.createPhysical(ps));
		sim.setCollisionGeometry(coll);
		return sim;
	}

	/**
	 * A point under gravity falls as integrated: each step of size h = 0.001 damps the velocity by
	 * the default air friction, v = 0.1^h v - h g, then moves x += h v.
	 */
	@Test
	public void particleFallsAsIntegrated() {
		PwPhysicalSimulation sim = point(1., new PgEmptySurface());
		for (int i = 0; i < 200; i++)
			sim.m_iterator.step();
		PdVector g = sim.getTotalEnergy().evalGradient(new PdVector(0., 0., 1.), null);
		double h = 0.001, f = Math.pow(0.1, h), z = 1., v = 0.;
		for (int i = 0; i < 200; i++) {
			v = f*v - h*g.m_data[2];
			z += h*v;
		}
		assertTrue(g.m_data[2] > 0.);
		assertEquals(z, sim.getPhysicalGeometry().m_geometry.getVertex(0).m_data[2], 1e-12);
	}

	/** A point hitting the plane at z = -0.1 has its normal velocity reflected. */
	@Test
	public void planeReflectsNormalVelocity() {
		PwPhysicalSimulation sim = point(-0.0995, new PgSamplePlaneCollGeom());
		PgPhysicalGeometry geom = sim.getPhysicalGeometry();
		geom.m_vertexVelocity.setEntry(2, -1.);
		sim.m_iterator.step();
		PdVector g = sim.getTotalEnergy().evalGradient(new PdVector(0., 0., 0.), null);
		double h = 0.001, vIn = Math.pow(0.1, h)*(-1.) - h*g.m_data[2];
		assertEquals(-vIn, geom.m_vertexVelocity.getEntry(2), 1e-12);
		assertTrue(geom.m_geometry.getVertex(0).m_data[2] > -0.1);
	}

	/**
	 * The applets PaAuto ... PaWalkingTetra and PaRotor with their geometry and collision
	 * surface: started as their projects, the bodies move and do not fall through the floor; the Steffen
	 * sphere, with full friction and fixed center, stays at rest until dragged.
	 */
	@Test
	public void hostedAppletsSimulate() {
		Object[][] pairs = {
			{new PgAutoGeom(), new PgBigBoxGeom(), 0.},
			{new PgGoAround(), new PgSamplePlaneCollGeom(), -0.1},
			{new PgSpinningGyro(), new PgSamplePlaneCollGeom(), -0.1},
			{new PgRigidBall(), new PgSamplePlaneCollGeom(), -0.1},
			{new PgSampleBallGeom(), new PgSamplePlaneCollGeom(), -0.1},
			{new PgSpiderGeom(), new PgSampleBigPlaneCollGeom(), -0.1},
			{new PgSteffenSphere(), new PgEmptySurface(), -10.},
			{new PgSampleTetraGeom(), new PgSampleOctaCollGeom(), -1.},
			{new PgAutomobile(), new PgBoxCollGeom(), 0.},
			{new PgTowerGeom(), new PgSamplePlaneCollGeom(), -0.1},
			{new PgSampleWalkerGeom(), new PgBigBoxGeom(), 0.},
			{new PgWalkingTetra(), new PgSamplePlaneCollGeom(), -0.1},
			{new PgRotorGeom(), new PgEmptySurface(), -10.}};
		for (Object[] pair : pairs) {
			PjSpareParticle project = new PjSpareParticle((PgPhysicalGeometry)pair[0], (PgElementSet)pair[1]);
			project.setDisplay(new PvDisplay());
			project.start();
			PgPointSet geom = project.m_physGeom.m_geometry;
			PdVector[] start = PdVector.copyNew(geom.getVertices(), geom.getNumVertices());
			for (int i = 0; i < 1000; i++)
				project.m_simulation.m_iterator.step();
			double moved = 0.;
			for (int v = 0; v < geom.getNumVertices(); v++) {
				moved = Math.max(moved, PdVector.dist(start[v], geom.getVertex(v)));
				assertTrue(geom.getName(), geom.getVertex(v).m_data[2] > (Double)pair[2] - 0.2);
			}
			assertTrue(geom.getName(), pair[0] instanceof PgSteffenSphere ? moved < 1e-3 : moved > 1e-3);
		}
	}

	/** PaParticle: the preset "Vertex//Plane" chosen in the panel drops the point ball onto the plane. */
	@Test
	public void particlePresetFallsOntoPlane() {
		PjParticle project = new PjParticle();
		PvDisplay display = new PvDisplay();
		project.setDisplay(display);
		project.m_simulation.setDisplay(display);
		PjParticle_IP ip = (PjParticle_IP)project.assureInspector("Info", "_IP");
		ip.m_cSimulation.select(1);
		ip.itemStateChanged(new ItemEvent(ip.m_cSimulation, ItemEvent.ITEM_STATE_CHANGED, "", ItemEvent.SELECTED));
		assertTrue(project.m_coll instanceof PgSamplePlaneCollGeom);
		PdVector v = project.m_physGeom.m_geometry.getVertex(0);
		double z0 = v.m_data[2], zMin = z0;
		for (int i = 0; i < 1500; i++) {
			project.m_simulation.m_iterator.step();
			zMin = Math.min(zMin, project.m_physGeom.m_geometry.getVertex(0).m_data[2]);
		}
		assertTrue(zMin < z0 - 0.5 && zMin > -0.1);
	}
}
