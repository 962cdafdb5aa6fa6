package tordaTia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeFalse;

import java.awt.GraphicsEnvironment;
import java.awt.event.ActionEvent;

import org.junit.After;
import org.junit.Test;

import zalveRel.robustDenoising.PaRobustDenoising;

import jv.geom.PgElementSet;
import jv.project.AppletRun;

public class PwRobustDenoisingTest {
	private final AppletRun m_run = new AppletRun();

	@After
	public void restore() {
		m_run.restore();
	}

	/**
	 * PaRobustDenoising from its main() opens its default model, the noisy closed cylinder of radius 1
	 * over 0 <= z <= 1, models/surfaces/fandisk_lowNoise.obj; RoFi in the workshop's panel, with
	 * one iteration set there, brings the vertices of its flat caps off their rims (radius below
	 * 0.75) to less than 0.6 of their mean distance from the planes z = 0 and z = 1. Needs a
	 * display (run under Xvfb).
	 */
	@Test
	public void rofiFlattensTheCapsOfTheDefaultCylinder() throws InterruptedException {
		assumeFalse(GraphicsEnvironment.isHeadless());
		PaRobustDenoising.main(new String[0]);
		PjRobustDenoising p = (PjRobustDenoising)AppletRun.project(m_run.opened(PaRobustDenoising.class));
		PgElementSet g = (PgElementSet)p.getGeometry();
		assertEquals(354, g.getNumVertices());
		assertEquals(704, g.getNumElements());
		boolean[] cap = new boolean[g.getNumVertices()];
		for (int i=0; i<cap.length; i++)
			cap[i] = Math.hypot(g.getVertex(i).m_data[0], g.getVertex(i).m_data[1]) < 0.75;
		double before = offCaps(g, cap);
		p.m_pwRobustDenoising.m_noItera.setValue(1);
		PwRobustDenoising_IP ip = (PwRobustDenoising_IP)p.m_pwRobustDenoising.assureInspector("Info", "_IP");
		ip.actionPerformed(new ActionEvent(ip.m_bRofi, ActionEvent.ACTION_PERFORMED, ""));
		assertTrue(offCaps(g, cap) < 0.6*before);
	}

	/** Mean distance of the marked vertices from the nearer of the planes z = 0 and z = 1. */
	private static double offCaps(PgElementSet g, boolean[] cap) {
		double e = 0.;
		int n = 0;
		for (int i=0; i<cap.length; i++)
			if (cap[i]) {
				e += Math.min(Math.abs(g.getVertex(i).m_data[2]), Math.abs(g.getVertex(i).m_data[2]-1.));
				n++;
			}
		return e/n;
	}
}
