package syvaNo.pointSetNormals;

import syvaNo.utils.consistentNormals.ConsistentNormals;
import syvaNo.utils.stopwatch.Stopwatch;
import syvaNo.utils.weightedMinSpanTree.Edge;

import java.awt.Color;

import jv.geom.PgPointSet;
import jv.geom.PgPolygonSet;
import jv.vecmath.PiVector;

import jvx.project.PjWorkshop;

public class PwPointSetNormals extends PjWorkshop {

    public PwPointSetNormals(final String aName) {
        super(aName);
    }

    /**
     * to compute normals to a point cloud using PCA
     */
    public void createNormalField(final int kPCA, final double epsPCA) {

        // Time measure
        final Stopwatch stopwatch = new Stopwatch();

        // Initialize pointsets from geometry and algorithm pointset.
        PgPointSet m_surfels = new PgPointSet();

        m_surfels.setName("Surfels");
        // The name set above belongs to the discarded instance. The normals are written into the
        // workshop's own geometry, which must be a PgPointSet or the cast throws.
        m_surfels = (PgPointSet) m_geom;

        // Compute the normals of the point set.
        syvaNo.utils.createPSNormals.CreatePSNormals.createPointSetNormals(m_surfels, kPCA, epsPCA);

        // Print time.
        stopwatch.getTimeSinceStart("Time(Create normal field, total time)", true);
    }

    /**
     * Makes the normal field of the point set consistent and adds the
     * resulting graph as a hidden geometry to the display.
     * 
     * @param kEdges
     *            : k for kNN-graph
     * @param epsEdges
     *            : eps for kNN-graph
     * @param useCKG
     *            : use connected k-graph method (True), else kNN-graph
     */
    public void makeNormalFieldConsistentAsWorkshop(final int kEdges, final double epsEdges, final boolean useCKG) {
        // Time measure
        final Stopwatch stopwatch = new Stopwatch();

        // Initialize pointsets from geometry and algorithm pointset.
        PgPointSet m_surfels = new PgPointSet();

        m_surfels.setName("Consistent surfels");
        // From here m_surfels is the displayed geometry itself. Flipped normals change it
        // directly.
        m_surfels = (PgPointSet) m_geom;

        // Normals must already exist, for example from createNormalField. Otherwise only a message
        // is printed and nothing changes.
        if (m_surfels.getVertexNormals() != null) {
            // Make the normals consistent.
            final ConsistentNormals cs = new ConsistentNormals(m_surfels, kEdges, epsEdges, useCKG);

            // Generate PolygonSet for rendering.
            final PgPolygonSet spanningTree = new PgPolygonSet();
            spanningTree.setName("WMST - Weights: Neighboring normals");
            spanningTree.setNumVertices(m_surfels.getNumVertices());
            // The graph shares the point coordinates, so edge indices u and v address the same
            // vertices as m_surfels.
            spanningTree.setVertices(m_surfels.getVertices());
            // Each graph edge becomes a two-vertex polygon, one line segment.
            for (final Edge e : cs.get_graph())
                spanningTree.addPolygon(new PiVector(e.m_index_u.intValue(), e.m_index_v.intValue()));

            // Rendering.
            this.m_display.addGeometry(spanningTree);
            // Render WMST but make invisible.
            spanningTree.setVisible(false);
            // The tree is added to the display but hidden, so it can be switched on later without
            // recomputation.
            spanningTree.showVertices(false);
            this.m_display.update(spanningTree);

            // Print time.
            stopwatch.getTimeSinceStart("Consistency part in total", true);

            // PointSet rendering. Toggle the normal stuff and cosmetics.
            cosmetics(m_surfels);
        } else
            System.out.println("Point set does not have attached normals.");
    }

    private void cosmetics(final PgPointSet m_points) {
        m_points.showVertices(true);
        m_points.showVertexNormals(true);
        m_points.showVertexNormalArrow(true);
        m_points.setGlobalVertexNormalColor(new Color(255, 120, 255));
        // m_geom and m_points are the same object when called from this class. Both updates
        // refresh that one geometry.
        this.m_display.update(this.m_geom);
        this.m_display.update(m_points);
    }

}
