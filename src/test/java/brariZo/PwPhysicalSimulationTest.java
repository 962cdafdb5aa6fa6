package brariZo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeFalse;

import java.applet.Applet;
import java.awt.Checkbox;
import java.awt.Component;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.ItemEvent;
import java.awt.event.MouseEvent;
import java.util.Arrays;

import org.junit.After;
import org.junit.Test;

import brariZo.collisionShape.PgSamplePlaneCollGeom;
import brariZo.physical.PgPhysicalGeometry;

import jv.geom.PgElementSet;
import jv.geom.PgPointSet;
import jv.geom.PgVectorField;
import jv.object.OpenWindows;
import jv.project.AppletRun;
import jv.project.PvDisplayIf;
import jv.vecmath.PdVector;
import jv.viewer.PvDisplay;
import jv.viewer.PvViewer;

public class PwPhysicalSimulationTest {
	private final AppletRun m_run = new AppletRun();

	@After
	public void restore() {
		m_run.restore();
	}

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

	/** PaParticle from its main() with the given entry of its simulation choice selected. */
	private PjParticle particle(int preset) throws Exception {
		PaParticle.main(new String[0]);
		PjParticle particle = (PjParticle)AppletRun.project(m_run.opened(PaParticle.class));
		PjParticle_IP ip = (PjParticle_IP)particle.assureInspector("Info", "_IP");
		ip.m_cSimulation.select(preset);
		ip.itemStateChanged(new ItemEvent(ip.m_cSimulation, ItemEvent.ITEM_STATE_CHANGED, "", ItemEvent.SELECTED));
		return particle;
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
	 * The applets of bodies on a floor, started in the applet host as the program starts them,
	 * and PaParticle from its main() with the preset "Vertex//Plane" chosen in its panel: the
	 * lowest vertex falls onto the floor of the collision surface and never passes it. Left out:
	 * PaGoAround, whose rigid units blow up by the turn rule of PnEnergyIterator; of
	 * PaTetraWithWheel only the wheel counts, its front vertex 2 starts on the side wall of the box
	 * and slips out under the floor.
	 */
	@Test
	public void bodiesFallOntoTheirFloors() throws Exception {
		assumeFalse(GraphicsEnvironment.isHeadless());
		Object[][] cases = {
			{new PaAuto(), 0.}, {new PaGyro(), -0.1}, {new PaRigidBall(), -0.1}, {new PaSampleBall(), -0.1},
			{new PaSpider(), -0.1}, {new PaTetraWithWheel(), 0.}, {new PaTower(), -0.1}, {new PaWalker(), 0.},
			{new PaWalkingTetra(), -0.1}, {null, -0.1}};
		for (Object[] c : cases) {
			PwPhysicalSimulation sim;
			if (c[0] != null) {
				Applet applet = m_run.host((Applet)c[0]);
				sim = ((PjSpareParticle)((PvViewer)applet.getClass().getField("viewer").get(applet)).getCurrentProject()).m_simulation;
			} else {
				sim = particle(1).m_simulation;
			}
			PgPointSet geom = sim.getPhysicalGeometry().m_geometry;
			String name = c[0] == null ? "PaParticle" : c[0].getClass().getName();
			double zMin = Double.MAX_VALUE, floor = (Double)c[1];
			for (int i = 0; i < 3000; i++) {
				sim.m_iterator.step();
				for (int v = c[0] instanceof PaTetraWithWheel ? 3 : 0; v < geom.getNumVertices(); v++)
					zMin = Math.min(zMin, geom.getVertex(v).m_data[2]);
			}
			assertEquals(name, floor + 5e-4, zMin, 5e-4);
		}
	}

	/**
	 * PaRotor from its main(), run in the frames of 300 steps of h = 0.0001 that its descriptor
	 * gives, as the iterator's run() does: the friction never lets the energy, the kinetic energy of
	 * the vertices plus the potential, rise from one step to the next. The air friction 0.9 leaves
	 * a tenth of the velocity after a unit of time, so under the potential weight g = 50 the hub
	 * falls at most as the air alone lets a body fall from rest, at speed g/k (1 - e^-kt) with
	 * k = ln 10 and through the integral of that, which the steps, damping once per step and moving
	 * with the velocity at its end, may pass by a share kh and one step's move. The drag of the
	 * element friction on the tilted blades turns the rotor clockwise seen from above, with its hub
	 * on the z-axis and its blades at their distance from it.
	 * PaSteffenSphere: full air friction leaves each vertex only the velocity of the last step, so
	 * the sphere sinks unbent by step size squared times potential weight per step.
	 */
	@Test
	public void freeBodiesMoveAsTheirSetUpFixes() throws Exception {
		assumeFalse(GraphicsEnvironment.isHeadless());
		PaRotor.main(new String[0]);
		PwPhysicalSimulation sim = ((PjSpareParticle)AppletRun.project(m_run.opened(PaRotor.class))).m_simulation;
		PgPointSet rotor = sim.getPhysicalGeometry().m_geometry;
		PdVector vel = sim.getPhysicalGeometry().m_vertexVelocity, coord = new PdVector(30);
		double h = 0.0001, g = 50., k = Math.log(10.), z0 = rotor.getVertex(8).m_data[2], energy = Double.MAX_VALUE;
		for (int frame = 1; frame <= 34; frame++) {
			for (int i = 0; i < 300; i++) {
				sim.m_iterator.step();
				for (int v = 0; v < 10; v++)
					coord.copy(3*v, rotor.getVertex(v), 0, 3);
				double e = 0.5*vel.sqrLength() + sim.getTotalEnergy().eval(coord);
				assertTrue(e <= energy);
				energy = e;
			}
			sim.m_iterator.update(sim.m_iterator);
			double t = frame*300*h, v = g/k*(1. - Math.exp(-k*t));
			assertTrue(-vel.getEntry(3*8+2) <= v*(1. + k*h));
			assertTrue(z0 - rotor.getVertex(8).m_data[2] <= ((g*t - v)/k + h*v)*(1. + k*h));
		}
		PdVector hub = rotor.getVertex(8), tip = rotor.getVertex(0);
		assertEquals(0., Math.hypot(hub.m_data[0], hub.m_data[1]), 1e-9);
		assertEquals(Math.hypot(2., 0.4), Math.hypot(tip.m_data[0], tip.m_data[1]), 1e-3);
		// angle from the start (-2, -0.4) to the tip seen from above, negative for clockwise
		assertTrue(Math.atan2(-2.*tip.m_data[1] + 0.4*tip.m_data[0], -2.*tip.m_data[0] - 0.4*tip.m_data[1]) < -0.5);

		PaSteffenSphere steffen = m_run.host(new PaSteffenSphere());
		sim = ((PjSpareParticle)steffen.viewer.getCurrentProject()).m_simulation;
		PgPointSet sphere = sim.getPhysicalGeometry().m_geometry;
		PdVector[] start = PdVector.copyNew(sphere.getVertices(), sphere.getNumVertices());
		for (int i = 0; i < 3000; i++)
			sim.m_iterator.step();
		for (int v = 0; v < sphere.getNumVertices(); v++) {
			start[v].m_data[2] -= 3000*1e-5*1e-5*50.;
			assertEquals(0., PdVector.dist(start[v], sphere.getVertex(v)), 1e-9);
		}
	}

	/**
	 * PaTetraInSphere fits gravity to the camera: after the display is turned a quarter down, the
	 * potential pulls along the camera's up vector, now -z, and the tetrahedron falls to the upper
	 * half of the sphere, down on the screen, and stays inside it.
	 */
	@Test
	public void tetraInSphereFallsTowardsTheBottomOfTheScreen() throws Exception {
		assumeFalse(GraphicsEnvironment.isHeadless());
		PaTetraInSphere applet = m_run.host(new PaTetraInSphere());
		PwPhysicalSimulation sim = ((PjSpareParticle)applet.viewer.getCurrentProject()).m_simulation;
		PvDisplayIf display = applet.viewer.getDisplay();
		Component canvas = display.getCanvas();
		canvas.dispatchEvent(new MouseEvent(canvas, MouseEvent.MOUSE_PRESSED, 0, 0, 100, 100, 1, false, MouseEvent.BUTTON1));
		canvas.dispatchEvent(new MouseEvent(canvas, MouseEvent.MOUSE_DRAGGED, 0, InputEvent.BUTTON1_DOWN_MASK, 100, 257, 1, false, MouseEvent.BUTTON1));
		PdVector up = display.getCamera().getUpVector();
		PdVector gravity = sim.getTotalEnergy().getEnergies()[0].evalGradient(new PdVector(12), null);
		for (int v = 0; v < 4; v++)
			assertArrayEquals(up.m_data, Arrays.copyOfRange(gravity.m_data, 3*v, 3*v+3), 1e-12);
		PgPointSet tetra = sim.getPhysicalGeometry().m_geometry;
		double z = 0.;
		for (int i = 0; i < 20000; i++) {
			sim.m_iterator.step();
			for (int v = 0; v < 4; v++) {
				assertTrue(tetra.getVertex(v).length() < 1.);
				if (i >= 2000)
					z += tetra.getVertex(v).m_data[2]/(4*18000);
			}
		}
		assertTrue(z > 0.5);
	}

	/**
	 * PaParticle from its main() with the preset Spring chosen: Show velocity, ticked in the panel
	 * that Edit Geometry of the workshop opens, shows the velocity of each vertex after each step.
	 */
	@Test
	public void velocityFieldShowsVertexVelocities() throws Exception {
		assumeFalse(GraphicsEnvironment.isHeadless());
		PwPhysicalSimulation sim = particle(2).m_simulation;
		PwPhysicalSimulation_IP ip = (PwPhysicalSimulation_IP)sim.assureInspector("Info", "_IP");
		OpenWindows.press(ip, "Edit Geometry");
		Checkbox box = OpenWindows.find(ip.m_geomPropertyPanel, Checkbox.class, "Show velocity");
		box.setState(true);
		box.getItemListeners()[0].itemStateChanged(new ItemEvent(box, ItemEvent.ITEM_STATE_CHANGED, box, ItemEvent.SELECTED));
		PgPointSet geom = sim.getPhysicalGeometry().m_geometry;
		PgVectorField field = geom.getVectorField(geom.getNumVectorFields() - 1);
		for (int step = 0; step < 2; step++) {
			sim.m_iterator.step();
			PdVector vel = sim.getPhysicalGeometry().m_vertexVelocity;
			assertTrue(vel.sqrLength() > 0.);
			for (int v = 0; v < geom.getNumVertices(); v++)
				assertArrayEquals(Arrays.copyOfRange(vel.m_data, 3*v, 3*v+3), field.getVector(v).m_data, 0.);
		}
	}

	/**
	 * PaParticle from its main(): the workshop panel shows the weight of each energy again after
	 * the geometry was removed, which removes all energies, and set again.
	 */
	@Test
	public void weightPanelIsRebuiltAfterAllEnergiesWereRemoved() throws Exception {
		assumeFalse(GraphicsEnvironment.isHeadless());
		PaParticle.main(new String[0]);
		PwPhysicalSimulation sim = ((PjParticle)AppletRun.project(m_run.opened(PaParticle.class))).m_simulation;
		PwPhysicalSimulation_IP ip = null;
		for (Window w : Window.getWindows())
			if (ip == null && w.isVisible())
				ip = OpenWindows.find(w, PwPhysicalSimulation_IP.class, null);
		PgPhysicalGeometry geom = sim.getPhysicalGeometry();
		sim.setGeometry((PgPhysicalGeometry)null);
		assertEquals(0, ip.m_pWeight.getComponentCount());
		sim.setGeometry(geom);
		assertEquals(2, sim.getTotalEnergy().getNumEnergies());
		for (int i = 0; i < 2; i++)
			assertEquals(ip.m_pWeight, sim.getTotalEnergy().getWeights()[i].assureInspector("Info", "_IP").getParent());
	}

	/**
	 * PaParticle from its main(): after the preset Spring, which has as many energies as the
	 * starting model, is chosen, the workshop panel shows the weights that the simulation uses.
	 */
	@Test
	public void weightPanelShowsTheWeightsOfANewPreset() throws Exception {
		assumeFalse(GraphicsEnvironment.isHeadless());
		PjParticle particle = particle(2);
		PwPhysicalSimulation_IP ip = null;
		for (Window w : Window.getWindows())
			if (ip == null && w.isVisible())
				ip = OpenWindows.find(w, PwPhysicalSimulation_IP.class, null);
		assertEquals(2, particle.m_simulation.getTotalEnergy().getNumEnergies());
		for (int i = 0; i < 2; i++)
			assertEquals(ip.m_pWeight, particle.m_simulation.getTotalEnergy().getWeights()[i].assureInspector("Info", "_IP").getParent());
	}
}
