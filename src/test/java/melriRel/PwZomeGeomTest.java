package melriRel;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import jv.geom.PgElementSet;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;

public class PwZomeGeomTest {

	@Test
	public void blueAndGreenStrutsEndInTheHolesOfTheirDirection() {
		PwZomeGeom geom = new PwZomeGeom("Zome Geometry");
		for (int color = 2; color < 4; color++) {
			int nod = PnZomeSymmetry.m_numColDirs[color];
			for (int dir = 0; dir < nod; dir++) {
				PgZomeSet zome = new PgZomeSet();
				zome.setNumPolygons(1);
				zome.getEdgeInformation(0).copy(new PiVector(new int[] { -1, color, 0, dir, 0, 0 }));
				zome.buildFromTree();
				PgElementSet es = geom.computeGeometry(zome);
				PdVector d = PdVector.subNew(zome.getVertex(1), zome.getVertex(0));
				d.normalize();
				// The strut is appended last; its first and last element cap the holes of the two balls.
				int cap0 = es.getNumElements() - (color == 2 ? 22 : 40);
				PdVector n0 = holeNormal(es, es.getElement(cap0), zome.getVertex(0));
				PdVector n1 = holeNormal(es, es.getElement(es.getNumElements() - 1), zome.getVertex(1));
				// A blue hole faces the direction, a green one is the pentagon whose red axis is
				// nearest, and the green direction leans toward the middle one of its three rim
				// vertices.
				double phi = (1. + Math.sqrt(5.)) / 2.;
				double cos = color == 2 ? 1. : (phi + 1.) / Math.sqrt(2. * (phi * phi + 1.));
				assertEquals("color " + color + " dir " + dir, cos, PdVector.dot(n0, d), 1.e-6);
				assertEquals("color " + color + " dir " + dir, -cos, PdVector.dot(n1, d), 1.e-6);
				if (color == 3) {
					PdVector rim = PdVector.subNew(es.getVertex(es.getElement(cap0 + 11).getEntry(1)), zome.getVertex(0));
					rim.blend(1., rim, -PdVector.dot(rim, n0), n0);
					d.blend(1., d, -PdVector.dot(d, n0), n0);
					assertEquals("dir " + dir, 1., PdVector.dot(rim, d) / rim.length() / d.length(), 1.e-6);
				}
			}
		}
	}

	/** Unit direction from a ball center to the center of a hole cap. */
	private static PdVector holeNormal(PgElementSet es, PiVector cap, PdVector center) {
		PdVector n = new PdVector(3);
		for (int k = 0; k < cap.getSize(); k++)
			n.add(es.getVertex(cap.getEntry(k)));
		n.multScalar(1. / cap.getSize());
		n.sub(center);
		n.normalize();
		return n;
	}
}
