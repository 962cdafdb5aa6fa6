package devEZ.projects.cloudTests.dualConstruction;

import jv.geom.PgElementSet;
import jv.geom.PgPolygonSet;
import jv.vecmath.PdVector;

import jvx.geom.PgVertexStar;

/**
 * Performing dual Mesh/dual Wireframe construction
 */
public class Dual {

	/**
	 * Getting dual mesh
	 * 
	 * @param mesh
	 *            - source mesh
	 * @return - dual mesh
	 */
	public static PgElementSet getDualMesh(PgElementSet mesh) {

		// The dual has one vertex per face and one element per vertex of the source mesh.
		PgElementSet dualMesh = new PgElementSet(3);
		int nov = mesh.getNumVertices();
		int nof = mesh.getNumElements();
		PdVector vertex = new PdVector(3);

		// Step 1: generating vertices of dual mesh

		dualMesh.setNumVertices(nof);
		dualMesh.setName("dualMesh");

		for (int i = 0; i < nof; i++) {
			vertex = new PdVector(3);
			for (int j : mesh.getElement(i).m_data) {
				vertex.add(mesh.getVertex(j));
			}
			// Face barycenter, e.g. corners (0,0,0), (3,0,0) and (0,3,0) average to (1,1,0).
			vertex.multScalar(1.0 / (double) mesh.getElement(i).getSize());
			dualMesh.setVertex(i, vertex);
		}

		// Step 2: generating elements of dual mesh

		PgVertexStar vertexStar = new PgVertexStar();

		dualMesh.setNumElements(nov);

		for (int i = 0; i < nov; i++) {
			// The star's element is used as the dual face, so its entries must be source face
			// indices, matching the dual vertex numbering from Step 1.
			vertexStar.makeVertexStar(mesh, i, -1);
			dualMesh.setElement(i, vertexStar.getElement());
		}

		return dualMesh;
	}

	/**
	 * Getting dual wireframe
	 * 
	 * @param mesh
	 *            - source mesh
	 * @return - dual wireframe
	 */
	public static PgPolygonSet getDualWireframe(PgElementSet mesh) {

		// Same construction as getDualMesh, but the faces around each vertex are stored as
		// polygons, giving edges only.
		PgPolygonSet dualWireframe = new PgPolygonSet(3);
		int nov = mesh.getNumVertices();
		int nof = mesh.getNumElements();
		PdVector vertex = new PdVector(3);

		// Step 1: generating vertices of dual wireframe

		dualWireframe.setNumVertices(nof);
		dualWireframe.setName("dualWireframe");

		for (int i = 0; i < nof; i++) {
			vertex = new PdVector(3);
			for (int j : mesh.getElement(i).m_data) {
				vertex.add(mesh.getVertex(j));
			}
			vertex.multScalar(1.0 / (double) mesh.getElement(i).getSize());
			dualWireframe.setVertex(i, vertex);
		}

		// Step 2: generating polygons of dual wireframe

		PgVertexStar vertexStar = new PgVertexStar();

		dualWireframe.setNumPolygons(nov);

		for (int i = 0; i < nov; i++) {
			vertexStar.makeVertexStar(mesh, i, -1);
			dualWireframe.setPolygon(i, vertexStar.getElement());
		}

		return dualWireframe;
	}
}
