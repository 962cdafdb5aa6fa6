/*
 * Builds a fixed mesh of 43 vertices and 29 elements, binds 14 of its triangles into rigid units,
 * and attaches a stiff simulation descriptor. Vertices 0 to 8 give nine starting positions.
 * Vertices 9 to 17, 18 to 26 and 27 to 35 repeat those positions in the same order, 36 to 39
 * repeat the first four, 40 and 41 repeat vertex 8, and vertex 42 stands alone. The rigid
 * triangles take their corners from different copies, while most later elements tie copies of one
 * position back together.
 */
package brariZo.physicalShape;

import brariZo.physical.PgPhysicalElementSet;
import brariZo.physical.PgPhysicalGeometryDescriptor;
import brariZo.physical.PgRigidUnit;

import jv.vecmath.PiVector;

public class PgRigidSteffenSphere extends PgPhysicalElementSet {

    /**
     * Runs init only when this exact class is instantiated. A subclass constructor reaches here
     * with getClass() returning the subclass, so init is skipped and the overridden init is not
     * dispatched before the subclass's own fields are initialised.
     */
    public PgRigidSteffenSphere() {
        if (getClass() == PgRigidSteffenSphere.class) {
            this.init();
        }
    }

    @Override
    public void init() {
        // Runs the inherited setup first, before any vertices, elements or rigid units of this
        // shape are written.
        super.init();
        setName("Rigid Steffen Sphere");
        /*---------------
         * geometry data
         ---------------*/
        // vertices
        setNumVertices(43);
        setVertex(0, -8.500000000000000, 0.000000000000000, 0.000000000000000);
        setVertex(1, 8.500000000000000, 0.000000000000000, 0.000000000000000);
        setVertex(2, 0.000000000000000, -0.666129493046130, 8.444304086098100);
        setVertex(3, 0.000000000000000, -8.444304086098100, 0.666129493046130);
        setVertex(4, -4.796311626870000, -9.276686840180600, -0.475156504702720);
        setVertex(5, 4.796311626870000, 0.475156504702720, 9.276686840180600);
        setVertex(6, 0.834943371996630, -0.711064034612860, 3.514714807818200);
        setVertex(7, -0.834943371996630, -3.514714807818200, 0.711064034612860);
        setVertex(8, 0.000000000000000, -10.460722695081000, 10.460722695080000);
        setVertex(9, -8.500000000000000, 0.000000000000000, 0.000000000000000);
        setVertex(10, 8.500000000000000, 0.000000000000000, 0.000000000000000);
        setVertex(11, 0.000000000000000, -0.666129493046130, 8.444304086098100);
        setVertex(12, 0.000000000000000, -8.444304086098100, 0.666129493046130);
        setVertex(13, -4.796311626870000, -9.276686840180600, -0.475156504702720);
        setVertex(14, 4.796311626870000, 0.475156504702720, 9.276686840180600);
        setVertex(15, 0.834943371996630, -0.711064034612860, 3.514714807818200);
        setVertex(16, -0.834943371996630, -3.514714807818200, 0.711064034612860);
        setVertex(17, 0.000000000000000, -10.460722695081000, 10.460722695080000);
        setVertex(18, -8.500000000000000, 0.000000000000000, 0.000000000000000);
        setVertex(19, 8.500000000000000, 0.000000000000000, 0.000000000000000);
        setVertex(20, 0.000000000000000, -0.666129493046130, 8.444304086098100);
        setVertex(21, 0.000000000000000, -8.444304086098100, 0.666129493046130);
        setVertex(22, -4.796311626870000, -9.276686840180600, -0.475156504702720);
        setVertex(23, 4.796311626870000, 0.475156504702720, 9.276686840180600);
        setVertex(24, 0.834943371996630, -0.711064034612860, 3.514714807818200);
        setVertex(25, -0.834943371996630, -3.514714807818200, 0.711064034612860);
        setVertex(26, 0.000000000000000, -10.460722695081000, 10.460722695080000);
        setVertex(27, -8.500000000000000, 0.000000000000000, 0.000000000000000);
        setVertex(28, 8.500000000000000, 0.000000000000000, 0.000000000000000);
        setVertex(29, 0.000000000000000, -0.666129493046130, 8.444304086098100);
        setVertex(30, 0.000000000000000, -8.444304086098100, 0.666129493046130);
        setVertex(31, -4.796311626870000, -9.276686840180600, -0.475156504702720);
        setVertex(32, 4.796311626870000, 0.475156504702720, 9.276686840180600);
        setVertex(33, 0.834943371996630, -0.711064034612860, 3.514714807818200);
        setVertex(34, -0.834943371996630, -3.514714807818200, 0.711064034612860);
        setVertex(35, 0.000000000000000, -10.460722695081000, 10.460722695080000);
        setVertex(36, -8.500000000000000, 0.000000000000000, 0.000000000000000);
        setVertex(37, 8.500000000000000, 0.000000000000000, 0.000000000000000);
        setVertex(38, 0.000000000000000, -0.666129493046130, 8.444304086098100);
        setVertex(39, 0.000000000000000, -8.444304086098100, 0.666129493046130);
        setVertex(40, 0.000000000000000, -10.460722695081000, 10.460722695080000);
        setVertex(41, 0.000000000000000, -10.460722695081000, 10.460722695080000);
        setVertex(42, 0.000000000000000, -9.000000000000000, 9.000000000000000);
        // elements
        setNumElements(29);
        // Elements 0 to 13 are triangles that together use each vertex 0 to 41 exactly once, so no
        // two of them share a corner and vertex 42 is in none of them. Example: element 1 joins
        // 12, 4 and 9, which start at the positions of vertices 3, 4 and 0.
        setElement(0, new PiVector(0, 1, 3));
        setElement(1, new PiVector(12, 4, 9));
        setElement(2, new PiVector(5, 8, 2));
        setElement(3, new PiVector(13, 18, 6));
        setElement(4, new PiVector(27, 11, 15));
        setElement(5, new PiVector(17, 22, 24));
        setElement(6, new PiVector(10, 21, 7));
        setElement(7, new PiVector(30, 26, 16));
        setElement(8, new PiVector(14, 19, 25));
        setElement(9, new PiVector(39, 31, 35));
        setElement(10, new PiVector(28, 20, 36));
        setElement(11, new PiVector(37, 23, 29));
        setElement(12, new PiVector(40, 32, 34));
        setElement(13, new PiVector(33, 38, 41));
        // Elements 14 to 25 join only vertices that start at identical coordinates, such as 0, 9
        // and 18 at (-8.5, 0, 0). Positions 0, 1 and 2 have five copies each, chained by two
        // triangles that share the middle copy, for example 0-9-18 and 18-27-36. Positions 3 to 8
        // have four copies each, joined by one quad.
        setElement(14, new PiVector(0, 9, 18));
        setElement(15, new PiVector(18, 27, 36));
        setElement(16, new PiVector(1, 10, 19));
        setElement(17, new PiVector(19, 28, 37));
        setElement(18, new PiVector(2, 11, 20));
        setElement(19, new PiVector(20, 29, 38));
        setElement(20, new PiVector(3, 12, 21, 30));
        setElement(21, new PiVector(4, 13, 22, 31));
        setElement(22, new PiVector(5, 14, 23, 32));
        setElement(23, new PiVector(6, 15, 24, 33));
        setElement(24, new PiVector(7, 16, 25, 34));
        setElement(25, new PiVector(8, 17, 26, 35));
        // Elements 26 and 28 extend the same linking to the extra copies: 35, 40 and 41 all start
        // where vertex 8 does, and 30 and 39 both start where vertex 3 does.
        setElement(26, new PiVector(35, 40, 41));
        // Element 27 repeats index 41, so it links only vertex 41 and vertex 42, which starts at
        // (0, -9, 9) and belongs to no rigid unit.
        setElement(27, new PiVector(41, 42, 41));
        setElement(28, new PiVector(30, 39));


        // define rigid units
        setNumRigidUnits(14);
        // Each rigid unit reuses the vertex indices of the triangle element with the same number,
        // 0 to 13, and receives the geometry's vertex array, so the units are built only after
        // every position above has been set.
        setRigidUnit(0, new PgRigidUnit(3, new PiVector(0, 1, 3), m_geometry.getVertices()));
        setRigidUnit(1, new PgRigidUnit(3, new PiVector(12, 4, 9), m_geometry.getVertices()));
        setRigidUnit(2, new PgRigidUnit(3, new PiVector(5, 8, 2), m_geometry.getVertices()));
        setRigidUnit(3, new PgRigidUnit(3, new PiVector(13, 18, 6), m_geometry.getVertices()));
        setRigidUnit(4, new PgRigidUnit(3, new PiVector(27, 11, 15), m_geometry.getVertices()));
        setRigidUnit(5, new PgRigidUnit(3, new PiVector(17, 22, 24), m_geometry.getVertices()));
        setRigidUnit(6, new PgRigidUnit(3, new PiVector(10, 21, 7), m_geometry.getVertices()));
        setRigidUnit(7, new PgRigidUnit(3, new PiVector(30, 26, 16), m_geometry.getVertices()));
        setRigidUnit(8, new PgRigidUnit(3, new PiVector(14, 19, 25), m_geometry.getVertices()));
        setRigidUnit(9, new PgRigidUnit(3, new PiVector(39, 31, 35), m_geometry.getVertices()));
        setRigidUnit(10, new PgRigidUnit(3, new PiVector(28, 20, 36), m_geometry.getVertices()));
        setRigidUnit(11, new PgRigidUnit(3, new PiVector(37, 23, 29), m_geometry.getVertices()));
        setRigidUnit(12, new PgRigidUnit(3, new PiVector(40, 32, 34), m_geometry.getVertices()));
        setRigidUnit(13, new PgRigidUnit(3, new PiVector(33, 38, 41), m_geometry.getVertices()));

        /*-------------------
         * Geometry Settings
         -------------------*/
        PgPhysicalGeometryDescriptor d = new PgPhysicalGeometryDescriptor();

        // define behavior
        d.setIterationsPerFrame(300);
        d.setStepSize(0.00001);
        d.setAirFriction(1);
        d.setElementFriction(0);
        // The spring of 100000000 and step of 0.00001 match the tetrahedron sample, and this is
        // the only descriptor in these shapes that sets constrainCenter to 1.
        d.setSpring(100000000);
        d.setRestrictGradient(0);
        d.setConstrainCenter(1);
        d.setFitPotential(0);
        setGeometryDescriptor(d);
    }
}
