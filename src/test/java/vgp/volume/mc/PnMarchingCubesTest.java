/*
 * Samples |p|^2 on a 12^3 grid over [-1,1]^3, extracts its 0.5 level set with marching cubes and
 * checks that the result is a closed sphere of radius sqrt(0.5).
 */
package vgp.volume.mc;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import jv.geom.PgElementSet;
import jv.geom.PuCleanMesh;
import jv.vecmath.PdVector;

public class PnMarchingCubesTest {

	/** The level set |x|^2 = 1/2 on a grid over [-1,1]^3 is a closed sphere of radius 0.707. */
	@Test
	public void sphereIsClosed() {
		int n = 12;
		PdVector data = new PdVector(n*n*n);
		for (int z=0; z<n; z++)
			for (int y=0; y<n; y++)
				for (int x=0; x<n; x++) {
					// Grid spacing is 2/(n-1), so x=0 maps to -1 and x=11 maps to 1.
					PdVector p = new PdVector(-1.+2.*x/(n-1), -1.+2.*y/(n-1), -1.+2.*z/(n-1));
					// x runs fastest; corner (11,11,11) lands at 1727 = 12^3-1.
					data.m_data[x+n*(y+n*z)] = p.sqrLength();
				}
		PnMarchingCubes mc = new PnMarchingCubes();
		mc.setVectorGrid(new PdVector(-1., -1., -1.), new PdVector(1., 1., 1.), n, n, n);
		mc.setData(data);
		mc.setOrientate(true);
		PgElementSet geom = mc.startAlgorithm(0.5);
		// Coinciding vertices are merged first, so the boundary and Euler counts below see one
		// connected mesh.
		PuCleanMesh.identifyVertices(geom, 1.e-10);
		geom.makeNeighbour();
		assertEquals(0, geom.getNumBoundaryEdges());
		// V-E+F = 2 is the Euler characteristic of a sphere.
		assertEquals(2, geom.getNumVertices()-geom.getNumEdges()+geom.getNumElements());
		for (int i=0; i<geom.getNumVertices(); i++)
			assertEquals(Math.sqrt(0.5), geom.getVertex(i).length(), 0.02);
	}
}
