package sysaRix.apps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import sysaRix.PgParamGeom3D;

import jv.vecmath.PdMatrix;
import jv.vecmath.PdVector;

public class PjParam3DTest {

	/**
	 * PaParam3D on its pretzel of tetrahedra: the parameterization made by all modules of the
	 * workshop from the test frame field (gradients of x and y) keeps the orientation of every
	 * tetrahedron.
	 */
	@Test
	public void pretzelParameterizationKeepsOrientation() {
		PjParam3D project = new PjParam3D();
		PgParamGeom3D geom = (PgParamGeom3D)project.m_geom;
		assertEquals(864, geom.getNumTetras());
		project.m_pwParameterizer.startAllUsed();
		PdVector[][] tex = geom.m_data.m_textures.getTextureCoordinates();
		for (int t=0; t<geom.getNumTetras(); t++) {
			int[] tet = geom.getTetra(t).m_data;
			PdMatrix edges = new PdMatrix(3), texEdges = new PdMatrix(3);
			for (int i=0; i<3; i++) {
				for (int c=0; c<3; c++) {
					edges.m_data[c][i] = geom.getVertex(tet[i+1]).m_data[c]-geom.getVertex(tet[0]).m_data[c];
					texEdges.m_data[c][i] = tex[t][i+1].m_data[c]-tex[t][0].m_data[c];
				}
			}
			assertTrue(edges.det()*texEdges.det() > 0.);
		}
	}

	/**
	 * PaParam3D on its pretzel of tetrahedra (864 tetrahedra, 1444 edges): the table of the edges
	 * of each tetrahedron, made when the project loads the model, has one entry per tetrahedron.
	 */
	@Test
	public void pretzelEdgeTableHasOneEntryPerTetra() {
		PjParam3D project = new PjParam3D();
		PgParamGeom3D geom = (PgParamGeom3D)project.m_geom;
		assertEquals(geom.getNumTetras(), geom.m_data.m_tetEdges.length);
	}
}
