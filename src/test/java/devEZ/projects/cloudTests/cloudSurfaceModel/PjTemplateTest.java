package devEZ.projects.cloudTests.cloudSurfaceModel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;

import jv.object.CodeBase;
import jv.geom.PgElementSet;
import jv.geom.PgPointSet;
import jv.project.PgGeometryIf;
import jv.vecmath.PdVector;
import jv.viewer.PvDisplay;

public class PjTemplateTest {

	/** The project finds its default model relative to the code base, the repository root. */
	@Rule
	public final CodeBase m_codeBase = new CodeBase();

	/**
	 * cloudSurfaceModel PaTemplate, Core Method on its default model models/hand_small.jvx, whose
	 * upper side is painted in five greys, the rest in the background colour. Every droplet rises
	 * on the unit normal of a painted vertex, between heights 3 and 6. A vertex of grey g gets
	 * round((765 - 3g)/10) tries, each kept with probability exp(-(t - 0.75)^2/0.15^2) for t
	 * uniform in [0,1), that is 0.2634 on average, at height 3 + 3t, 5.24 on average. The black
	 * pole and the four rings of 16 vertices in greys 9, 38, 84 and 140 get 77, 74, 65, 51 and 35
	 * tries each; their droplets are counted to within five standard deviations.
	 */
	@Test
	public void coreMethodRaisesDropletsAbovePaintedVertices() {
		PjTemplate project = (PjTemplate)new PaTemplate().getProject();
		project.setDisplay(new PvDisplay());
		project.start();
		PgElementSet hand = (PgElementSet)project.getGeometry();
		project.coreMethod();
		PgPointSet cloud = null;
		for (PgGeometryIf g : project.getDisplay().getGeometries())
			if ("Cloud Points".equals(g.getName()))
				cloud = (PgPointSet)g;
		int[] grey = {0, 9, 38, 84, 140};
		int[] tries = {77, 16*74, 16*65, 16*51, 16*35};
		int[] drops = new int[grey.length];
		double height = 0.;
		for (int j = 0; j < cloud.getNumVertices(); j++) {
			int vertex = -1;
			double h = 0.;
			for (int i = 0; i < hand.getNumVertices() && vertex < 0; i++) {
				PdVector d = PdVector.subNew(cloud.getVertex(j), hand.getVertex(i));
				h = d.dot(hand.getVertexNormal(i));
				if (h >= 3. && h <= 6.001 && PdVector.crossNew(d, hand.getVertexNormal(i)).length() < 1e-3*h)
					vertex = i;
			}
			assertTrue("droplet " + j, vertex >= 0);
			height += h;
			int g = 0;
			while (g < grey.length && grey[g] != hand.getVertexColor(vertex).getRed())
				g++;
			assertTrue("droplet above grey " + hand.getVertexColor(vertex), g < grey.length);
			drops[g]++;
		}
		double p = 0.2634;
		for (int g = 0; g < grey.length; g++)
			assertEquals("grey " + grey[g], tries[g]*p, drops[g], 5.*Math.sqrt(tries[g]*p*(1. - p)));
		assertEquals(5.24, height/cloud.getNumVertices(), 0.1);
	}
}
