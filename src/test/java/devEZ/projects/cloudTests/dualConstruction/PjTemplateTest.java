package devEZ.projects.cloudTests.dualConstruction;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;

import devEZ.tools.C;
import jv.object.CodeBase;
import jv.geom.PgElementSet;
import jv.geom.PgPolygonSet;
import jv.project.PgGeometryIf;
import jv.vecmath.PdVector;
import jv.viewer.PvDisplay;

public class PjTemplateTest {

	/** The project finds its default model relative to the code base, the repository root. */
	@Rule
	public final CodeBase m_codeBase = new CodeBase();

	/**
	 * dualConstruction PaTemplate, Core Method on its default model models/cube.obj, 216 points on
	 * the faces of the cube [-1,1]^3: the 35 chosen clouds of a point and its 8 nearest neighbours
	 * cover every point, so all turn blue. The dual frame joins the barycentres of the clouds,
	 * which lie near the faces, by 52 edges where two clouds share points.
	 */
	@Test
	public void coreMethodBuildsDualFrame() {
		PjTemplate project = (PjTemplate)new PaTemplate().getProject();
		project.setDisplay(new PvDisplay());
		project.start();
		project.coreMethod();
		PgElementSet cube = (PgElementSet)project.getGeometry();
		assertEquals(216, cube.getNumVertices());
		for (int i = 0; i < 216; i++)
			assertEquals(C.DGD_BLUE, cube.getVertexColor(i));
		PgPolygonSet frame = null;
		for (PgGeometryIf g : project.getDisplay().getGeometries())
			if (g instanceof PgPolygonSet)
				frame = (PgPolygonSet)g;
		assertEquals(35, frame.getNumVertices());
		assertEquals(52, frame.getNumPolygons());
		for (int i = 0; i < 35; i++) {
			PdVector v = frame.getVertex(i);
			double max = Math.max(Math.abs(v.getEntry(0)), Math.max(Math.abs(v.getEntry(1)), Math.abs(v.getEntry(2))));
			assertTrue(v.toShortString(), max > 0.85 && max < 1.01);
		}
	}
}
