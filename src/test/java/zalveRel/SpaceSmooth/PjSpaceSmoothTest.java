package zalveRel.SpaceSmooth;

import static org.junit.Assert.assertTrue;

import java.awt.event.ActionEvent;

import org.junit.Test;

import jv.geom.PgElementSet;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;

public class PjSpaceSmoothTest {

	/**
	 * PaSpaceSmooth, after loading: Normal Processing PCA, Update face normal and Smoothing make
	 * a triangulated plane with noisy heights flatter.
	 */
	@Test
	public void smoothingFlattensNoisyPlane() {
		int n = 12;
		PgElementSet geom = new PgElementSet(3);
		geom.setNumVertices(n*n);
		for (int i=0; i<n; i++)
			for (int j=0; j<n; j++)
				geom.setVertex(i*n+j, new PdVector(i/(n-1.), j/(n-1.), 0.01*Math.sin(7.*i+13.*j)));
		geom.setNumElements(2*(n-1)*(n-1));
		int e = 0;
		for (int i=0; i<n-1; i++)
			for (int j=0; j<n-1; j++) {
				int v = i*n+j;
				geom.setElement(e++, new PiVector(v, v+n, v+n+1));
				geom.setElement(e++, new PiVector(v, v+n+1, v+1));
			}
		geom.makeNeighbour();
		double before = height(geom);
		PjSpaceSmooth p = new PjSpaceSmooth();
		p.addGeometry(geom);
		p.actionPerformed(new ActionEvent(this, 0, ""));
		p.faceNormProcPCA();
		p.changeFaceNormal();
		p.smoothingUpdate();
		assertTrue(height(geom) < before);
	}

	private static double height(PgElementSet geom) {
		double h = 0.;
		for (int i=0; i<geom.getNumVertices(); i++)
			h += Math.abs(geom.getVertex(i).m_data[2]);
		return h;
	}
}
