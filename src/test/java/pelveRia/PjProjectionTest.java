package pelveRia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import jv.geom.PgElementSet;
import jv.geom.PgPointSet;
import jv.geom.PgPolygon;
import jv.loader.PgLoader;
import jv.project.PgGeometry;
import jv.vecmath.PdBary;
import jv.vecmath.PdVector;
import jv.viewer.PvDisplay;
import jvx.geom.PgPointSetOnElementSet;
import jvx.geom.PgPointSetOnPolygon;
import jvx.geom.PwBary;

public class PjProjectionTest {

	/**
	 * PaProjection: the project loads its pretzel of 1408 and its domain of 1960 triangles;
	 * projecting the pretzel onto the domain moves its vertices onto the domain, so projecting
	 * again moves nothing.
	 */
	@Test
	public void projectsGeometryOntoDomain() {
		PjProjection project = new PjProjection();
		assertEquals(1408, ((PgElementSet)project.m_geom).getNumElements());
		assertEquals(1960, project.m_domain.getNumElements());
		PgPointSet geom = (PgPointSet)project.m_geom;
		PdVector[] before = PdVector.copyNew(geom.getVertices(), geom.getNumVertices());
		project.m_pwProjection.projectToDomain();
		assertTrue(PdVector.dist(before[0], geom.getVertex(0)) > 1e-3);
		PdVector[] once = PdVector.copyNew(geom.getVertices(), geom.getNumVertices());
		project.m_pwProjection.projectToDomain();
		double moved = 0.;
		for (int i = 0; i < once.length; i++)
			moved = Math.max(moved, PdVector.dist(once[i], geom.getVertex(i)));
		assertTrue("moved " + moved, moved < 1e-8);
	}

	/**
	 * PaProjection: the workshop panel offers the point sets of the display, the pretzel and the
	 * domain; once the domain is removed from the display, only the pretzel is left to choose.
	 */
	@Test
	public void panelDropsGeometryRemovedFromDisplay() {
		PjProjection project = new PjProjection();
		PvDisplay disp = new PvDisplay();
		project.setDisplay(disp);
		PwProjection_IP ip = (PwProjection_IP)project.m_pwProjection.assureInspector("Info", "_IP");
		ip.update(project.m_pwProjection);
		assertEquals(2, ip.m_projectToList.getItemCount());
		disp.removeGeometry(project.m_domain);
		// the panel's refresh by its workshop
		ip.update(project.m_pwProjection);
		assertEquals(1, ip.m_projectToList.getItemCount());
		assertEquals(project.m_geom.getName(), ip.m_projectToList.getItem(0));
	}

	/**
	 * PaProjection: on the domain, a polygon vertex inside triangle 0 is followed by one at the
	 * middle of the edge triangle 11 shares with it; the new vertex is kept in triangle 11, linked
	 * through neighbour 0 of triangle 0.
	 */
	@Test
	public void intrinsicVertexOnSharedEdgeOfNewElement() {
		PjProjection project = new PjProjection();
		PgIntrinsicPolygon poly = new PgIntrinsicPolygon(project.m_domain);
		poly.addVertexIntrinsic(new PdBary(0, 1./3, 1./3, 1./3));
		poly.addVertexIntrinsic(new PdBary(11, .5, .5, 0.));
		assertEquals(2, poly.getNumVertices());
		assertEquals(11, poly.getElements().m_data[1]);
		assertEquals(0, poly.getLocNeighbInd().m_data[0]);
	}

	/**
	 * PaProjection: on the domain, a polygon vertex inside triangle 0 is followed by the corner of
	 * triangle 7 at domain vertex 0, two triangles away around that vertex; the polygon crosses
	 * the two edges between and ends at domain vertex 0.
	 */
	@Test
	public void intrinsicVertexAtCornerAroundStar() {
		PjProjection project = new PjProjection();
		PgIntrinsicPolygon poly = new PgIntrinsicPolygon(project.m_domain);
		poly.addVertexIntrinsic(new PdBary(0, 1./3, 1./3, 1./3));
		poly.addVertexIntrinsic(new PdBary(7, 0., 0., 1.));
		assertEquals(4, poly.getNumVertices());
		assertEquals(7, poly.getElements().m_data[3]);
		assertTrue(PdVector.dist(project.m_domain.getVertex(0), poly.getVertex(3)) < 1e-10);
	}

	/**
	 * PaProjection: the local intrinsic projection of a segment from domain vertex 1 to a point
	 * off the domain leaves that vertex into triangle 84, the one of the two whose angle holds the
	 * point that is closer to parallel with the segment.
	 */
	@Test
	public void localProjectionLeavesVertexByMostParallelTriangle() {
		PjProjection project = new PjProjection();
		PgPolygon segment = new PgPolygon(3);
		segment.setNumVertices(2);
		segment.setVertex(0, project.m_domain.getVertex(1));
		segment.setVertex(1, new PdVector(-0.5028652200340932, -0.16701336766431146, -1.243915809699212));
		PgIntrinsicPolygon poly = (PgIntrinsicPolygon)PwProjection.projectGeometry(segment, project.m_domain,
				true, true, false, true);
		int n = poly.getNumVertices();
		assertEquals(84, poly.getElements().m_data[n-1]);
	}

	/**
	 * PaProjection: a point before the first vertex of the polygon (0,0,0), (1,0,0), (2,0,0)
	 * projects onto that first vertex, and a point past the last vertex onto the last vertex.
	 */
	@Test
	public void polygonProjectionClampsToNearEnd() {
		PgPolygon poly = new PgPolygon(3);
		poly.setNumVertices(3);
		poly.setVertex(0, new PdVector(0., 0., 0.));
		poly.setVertex(1, new PdVector(1., 0., 0.));
		poly.setVertex(2, new PdVector(2., 0., 0.));
		PdVector proj = new PdVector(3);
		PdBary bary = new PdBary(3);
		bary.setElementInd(0);
		PnProjection.projectLocal(new PdVector(-1., .5, 0.), poly, bary, proj);
		assertTrue(PdVector.dist(poly.getVertex(0), proj) < 1e-10);
		bary = new PdBary(3);
		bary.setElementInd(0);
		PnProjection.projectLocal(new PdVector(3., .5, 0.), poly, bary, proj);
		assertTrue(PdVector.dist(poly.getVertex(2), proj) < 1e-10);
	}

	/**
	 * PaProjection: the square of models/square.fe has a boundary, the domain has none; projecting
	 * the square onto the domain with boundaries mapped maps no boundary and puts all four vertices
	 * on the domain.
	 */
	@Test
	public void surfaceWithBoundaryOntoClosedDomain() {
		PjProjection project = new PjProjection();
		project.m_domain.makeElementNormals();
		PgElementSet square = (PgElementSet)new PgLoader().loadGeometry((PgGeometry[])null, "models/square.fe")[0];
		square.makeNeighbour();
		PgPointSetOnElementSet points = new PgPointSetOnElementSet(project.m_domain);
		points.setEnabledInstanceSharing(true);
		PgPointSetOnPolygon[] bnd = PnProjection.projectSurface(square, points, project.m_domain, null, true, 0, false);
		assertEquals(1, bnd.length);
		assertNull(bnd[0]);
		for (int v = 0; v < 4; v++)
			assertTrue(points.getVertexBary()[v].getElementInd() >= 0);
	}

	/**
	 * PaProjection: on the square of models/square.fe, a walk from the middle of triangle 0 toward
	 * the point (2, 0.5, 0) beyond the square's edge x = 1 that may not run along the boundary
	 * stops at that edge and reports false.
	 */
	@Test
	public void walkForbiddenAlongBoundaryStopsThere() {
		PgElementSet square = (PgElementSet)new PgLoader().loadGeometry((PgGeometry[])null, "models/square.fe")[0];
		square.makeNeighbour();
		square.makeElementNormals();
		PdBary out = new PdBary(3);
		assertFalse(new PnProjection().projectOntoElementSet(square, new PdBary(0, 1./3, 1./3, 1./3),
				new PdVector(2., .5, 0.), false, out));
		assertEquals(1., PwBary.getVertex(null, square, out).m_data[0], 1e-10);
	}

	/**
	 * PaProjection: on the domain, after a polygon vertex inside triangle 0, a vertex on the edge
	 * triangle 11 shares with it given with the wrong neighbour index 1 is refused with -1 and
	 * not kept, so the vertex appended next is linked to the first one.
	 */
	@Test
	public void intrinsicVertexWithWrongNeighbourIsRefused() {
		PjProjection project = new PjProjection();
		PgIntrinsicPolygon poly = new PgIntrinsicPolygon(project.m_domain);
		poly.addVertexIntrinsic(new PdBary(0, 1./3, 1./3, 1./3));
		assertEquals(-1, poly.addVertexIntrinsic(new PdBary(11, .5, .5, 0.), 1));
		assertEquals(1, poly.getNumVertices());
		poly.addVertexIntrinsic(new PdBary(11, .5, .5, 0.));
		assertEquals(2, poly.getNumVertices());
		assertEquals(11, poly.getElements().m_data[1]);
	}
}
