/*
 * Builds and maintains a closed surface of a chosen genus as a mesh of quads plus two closing
 * faces. The surface is laid out either as a slab with a row of rectangular holes or, for genus
 * three or more, as a disc with holes placed around its centre. Each shape value lives in a
 * PuInteger or PuDouble parameter whose parent is this object, so a change to any of them arrives
 * in update(). update() rebuilds the whole mesh via computeSurface() and can refit the displays.
 * setOrderingOfHoles() switches the layout, enabling the parameters that layout uses and disabling
 * the rest. In the row layout the x-size is kept proportional to the genus through the stored
 * ratio m_oldQuot.
 */
package jvx.surface;

import java.util.Enumeration;

import jv.geom.PgElementSet;
import jv.geom.PuCleanMesh;
import jv.number.PuDouble;
import jv.number.PuInteger;
import jv.object.PsConfig;
import jv.object.PsDebug;
import jv.project.PvDisplayIf;
import jv.vecmath.PiVector;

public class PgGenusSurface extends PgElementSet {

    /**
     * Layout codes accepted by setOrderingOfHoles(); any other value there only logs a warning and
     * changes nothing.
     */
    public static int TYPE_HOLES_IN_A_ROW = 0;
    public static int TYPE_HOLES_ON_A_CIRCLE = 1;

    protected PuInteger m_genus;
    protected PuDouble m_xSize;
    protected PuDouble m_ySize;
    protected PuDouble m_zSize;
    /**
     * Fraction h of one plate's width left solid on each side of its hole, so the hole spans h to
     * 1-h of the plate; with h = 0.35 the hole is 0.3 of the plate wide, and the bound below 0.5
     * keeps that width positive.
     */
    protected PuDouble m_holeBySize;

    /**
     * Same fraction across y: the hole spans ySizeOfHole*ySize to (1-ySizeOfHole)*ySize.
     */
    protected PuDouble m_ySizeOfHole;

    /**
     * Outer radius of the disc layout; m_radius1 and m_radius2 are fractions of it, not lengths,
     * giving the inner and outer hole borders.
     */
    protected PuDouble m_radius;
    protected PuDouble m_radius1;
    protected PuDouble m_radius2;
    /**
     * Default values copied into the parameters by init().
     */
    protected int m_defGenus;
    protected double m_defxSize;

    protected double m_defHoleBySize;

    protected double m_defYSizeOfHole;

    /**
     * Current layout, one of the TYPE_ constants; computeSurface() and update() branch on it.
     */
    protected int m_type;
    /**
     * Ratio xSize / genus used in the row layout to rescale xSize when the genus changes; starts
     * at 5/3, about 1.667.
     */
    protected double m_oldQuot;
    /**
     * When true, every recompute also calls fitSurface(); init() resets it to false.
     */
    protected boolean m_bfitSurface;


    /**
     * Construct a genus surface with default parameters.
     * init() is only called here if this object is exactly of this class, not of a subclass.
     */
    public PgGenusSurface() {
        // Vertices are three-dimensional.
        super(3);
        setTag(10);
        m_defGenus = 3;
        m_defxSize = 5.;
        m_defHoleBySize = 0.35;
        m_defYSizeOfHole = 0.35;
        m_oldQuot = m_defxSize / m_defGenus;
        m_type = TYPE_HOLES_IN_A_ROW;
        // Each parameter gets this object as parent, which is how its changes are routed into
        // update().
        m_genus = new PuInteger(PsConfig.getMessage(54341), this);
        m_holeBySize = new PuDouble(PsConfig.getMessage(54498), this);
        m_ySizeOfHole = new PuDouble(PsConfig.getMessage(54499), this);
        m_xSize = new PuDouble(PsConfig.getMessage(54342), this);
        m_ySize = new PuDouble(PsConfig.getMessage(54285), this);
        m_zSize = new PuDouble(PsConfig.getMessage(54286), this);
        m_radius = new PuDouble(PsConfig.getMessage(54399), this);
        m_radius1 = new PuDouble(PsConfig.getMessage(54400), this);
        m_radius2 = new PuDouble(PsConfig.getMessage(54401), this);
        // Compares the runtime class with the cached class object; for a subclass init() is not
        // run here, so the mesh stays empty until init() is called elsewhere.
        Class c = getClass();
        Class s = genusSurfaceClass;

        if (s == null) {
            try {
                s = Class.forName("jvx.surface.PgGenusSurface");
            } catch (ClassNotFoundException e) {
                // Rethrows a failed lookup as an Error so the constructor needs no checked
                // exception.
                throw new NoClassDefFoundError(e.getMessage());
            }
            genusSurfaceClass = s;
        }

        if (c == s) {
            init();
        }

    }

    /**
     * Filled on the first construction and reused afterwards.
     */
    static Class genusSurfaceClass;

    /**
     * Sets bounds and defaults before each parameter's own init(), so the value it resets to lies
     * in range; the mesh is computed twice, once inside setOrderingOfHoles() and again below.
     */
    public void init() {
        super.init();
        m_bfitSurface = false;
        m_genus.setDefBounds(1, 10, 1, 2);
        m_genus.setDefValue(3);
        m_genus.init();
        m_holeBySize.setDefBounds(0.01, 0.49, 0.01, 0.1);
        m_holeBySize.setDefValue(m_defHoleBySize);
        m_holeBySize.init();
        m_ySizeOfHole.setDefBounds(0.01, 0.49, 0.01, 0.1);
        m_ySizeOfHole.setDefValue(m_defYSizeOfHole);
        m_ySizeOfHole.init();
        m_xSize.setDefBounds(0., 20., 0.1, 0.5);
        m_xSize.setDefValue(m_defxSize);
        m_xSize.init();
        m_ySize.setDefBounds(0., 10., 0.1, 0.5);
        // Default y-diameter of a block.
        m_ySize.setDefValue(Math.round(10. / m_defGenus * m_defxSize) / 10.);
        m_ySize.init();
        m_zSize.setDefBounds(0., 10., 0.1, 0.5);
        // Default z-diameter of a block.
        m_zSize.setDefValue(Math.round(10. / m_defGenus / 3. * m_defxSize) / 10.);
        m_zSize.init();
        m_radius.setDefBounds(0., 20., 0.1, 1.);
        m_radius.setDefValue(m_defxSize);
        m_radius.init();
        m_radius1.setDefBounds(0., 1., 0.01, 0.1);
        m_radius1.setDefValue(0.3);
        m_radius1.init();
        m_radius2.setDefBounds(0., 1., 0.01, 0.1);
        m_radius2.setDefValue(0.5);
        m_radius2.init();
        setOrderingOfHoles(TYPE_HOLES_IN_A_ROW);
        computeSurface();
        if (m_bfitSurface)
            fitSurface();
    }

    /**
     * Calls fit() on each display registered in the inherited display list; nothing happens if
     * there is none.
     */
    protected void fitSurface() {
        if (m_displayList != null) {
            PvDisplayIf disp;
            Enumeration enm = m_displayList.elements();
            while (enm.hasMoreElements()) {
                disp = (PvDisplayIf) enm.nextElement();
                disp.fit();
            }
        }
    }

    /**
     * Update geometry, when parameter change.
     * @param event Object reporting the change.
     */
    public boolean update(Object event) {
        // Only events from this object's own parameters rebuild the mesh; everything else goes to
        // the base class.
        if (event == m_genus || event == m_xSize || event == m_ySize || event == m_zSize
                || event == m_holeBySize || event == m_ySizeOfHole
                || event == m_radius || event == m_radius1 || event == m_radius2) {
            // Update xSize coupled to Genus size if defined as so.
            int gen = m_genus.getValue();
            // Row layout only: genus 3 to 4 with ratio 5/3 sets xSize from 5 to about 6.67, so
            // plate width stays the same.
            if (event == m_genus && m_type == TYPE_HOLES_IN_A_ROW) {
                // Keep old relation: xSize = genus * something
                m_xSize.setValue(m_oldQuot * gen);
                // Refreshes xSize's panels so the displayed value matches the rescaled one.
                m_xSize.updatePanels(m_xSize);
            }
            // An explicit xSize change records a new ratio, e.g. xSize 6 at genus 3 gives 2.
            if (event == m_xSize && m_type == TYPE_HOLES_IN_A_ROW) {
                // Update new old relation: xSize = genus * something
                m_oldQuot = m_xSize.getValue() / gen;
            }
            computeSurface();
            // Passing this as event matches none of the parameters, so it goes to the base
            // update() and announces the new geometry.
            update(this);
            if (m_bfitSurface)
                fitSurface();
            return true;
        } else {
            return super.update(event);
        }
    }

    /**
     * Set xSize (xdiagonal) of ChainMail.
     * @param size double
     */
    public void setXSize(double size) {
        m_xSize.setValue(size);
    }

    /**
     * Get xSize (xdiagonal) of ChainMail.
     */
    public double getXSize() {
        return m_xSize.getValue();
    }

    /**
     * Set ySize (ydiagonal) of ChainMail.
     * @param size double
     */
    public void setYSize(double size) {
        m_ySize.setValue(size);
    }

    /**
     * Get ySize (y diagonal) of ChainMail.
     */
    public double getYSize() {
        return m_ySize.getValue();
    }

    /**
     * Set zSize (z diagonal) of ChainMail.
     * @param size double
     */
    public void setZSize(double size) {
        m_zSize.setValue(size);
    }

    /**
     * Get zSize (z diagonal) of ChainMail.
     */
    public double getZSize() {
        return m_zSize.getValue();
    }

    /**
     * Set genus of ChainMail.
     * @param genus int
     */
    public void setGenus(int genus) {
        m_genus.setValue(genus);
    }

    /**
     * Get genus of ChainMail.
     */
    public int getGenus() {
        return m_genus.getValue();
    }

    /**
     * Set size the radius of the surface for TYPE_HOLES_ON_A_CIRCLE.
     * @param radius double
     */
    public void setRadiusOfSurface(double radius) {
        // Read only by the disc layout, and only when the genus is at least 3.
        m_radius.setValue(radius);
    }

    /**
     * Get size the radius of the surface for TYPE_HOLES_ON_A_CIRCLE.
     */
    public double getRadiusOfSurface() {
        return m_radius.getValue();
    }

    /**
     * Set size of one hole in the loop chain mail.
     * @param size double
     */
    public void setSizeOfHoles(double size) {
        // Sets both the x and y hole fractions, while getSizeOfHoles() returns only the x
        // fraction.
        m_holeBySize.setValue(size);
        m_ySizeOfHole.setValue(size);
    }

    /**
     * Get size of one hole in the loop chain mail.
     */
    public double getSizeOfHoles() {
        return m_holeBySize.getValue();
    }

    /**
     * Set x size of one hole in the loop chain mail.
     * for Topology TYPE_HOLES_IN_A_ROW.
     * @param size double
     */
    public void setXSizeOfHoles(double size) {
        m_holeBySize.setValue(size);
    }

    /**
     * Get x size of one hole in the loop chain mail.
     * for Topology TYPE_HOLES_IN_A_ROW.
     */
    public double getXSizeOfHoles() {
        return m_holeBySize.getValue();
    }

    /**
     * Set y size of one hole in the loop chain mail.
     * for Topology TYPE_HOLES_IN_A_ROW.
     * @param size double
     */
    public void setYSizeOfHoles(double size) {
        m_ySizeOfHole.setValue(size);
    }

    /**
     * Get y size of one hole in the loop chain mail.
     * for Topology TYPE_HOLES_IN_A_ROW.
     */
    public double getYSizeOfHoles() {
        return m_ySizeOfHole.getValue();
    }

    /**
     * Set radius of inner border for holes of the loop chain mail.
     * for Topology TYPE_HOLES_ON_A_CIRCLE
     * @param size double
     */
    public void setInnerBorderOfHoles(double size) {
        // A fraction of the disc radius: the inner hole border lies at m_radius1 * m_radius.
        m_radius1.setValue(size);
    }

    /**
     * Get radius of inner border for holes of the loop chain mail.
     * for Topology TYPE_HOLES_ON_A_CIRCLE
     */
    public double getInnerBorderOfHoles() {
        return m_radius1.getValue();
    }

    /**
     * Set radius of outer border for holes of the loop chain mail.
     * for Topology TYPE_HOLES_ON_A_CIRCLE
     * @param size double
     */
    public void setOuterBorderOfHoles(double size) {
        m_radius2.setValue(size);
    }

    /**
     * Get radius of outer border for holes of the loop chain mail.
     * for Topology TYPE_HOLES_ON_A_CIRCLE
     */
    public double getOuterBorderOfHoles() {
        return m_radius2.getValue();
    }

    /**
     * Set ordering of holes;
     *  TYPE_HOLES_IN_A_ROW (default) or TYPE_HOLES_ON_A_CIRCLE
     * @param type int
     */
    public void setOrderingOfHoles(int type) {
        // zSize stays enabled in both layouts because both use it for the thickness.
        if (type == TYPE_HOLES_IN_A_ROW) {
            m_type = TYPE_HOLES_IN_A_ROW;
            if (!m_xSize.isEnabled())
                m_xSize.setEnabled(true);
            if (!m_ySize.isEnabled())
                m_ySize.setEnabled(true);
            if (!m_zSize.isEnabled())
                m_zSize.setEnabled(true);
            if (!m_holeBySize.isEnabled())
                m_holeBySize.setEnabled(true);
            if (!m_ySizeOfHole.isEnabled())
                m_ySizeOfHole.setEnabled(true);
            if (m_radius.isEnabled())
                m_radius.setEnabled(false);
            if (m_radius1.isEnabled())
                m_radius1.setEnabled(false);
            if (m_radius2.isEnabled())
                m_radius2.setEnabled(false);
            // The mesh is rebuilt at once, so switching layout needs no separate computeSurface()
            // call.
            computeSurface();
        } else if (type == TYPE_HOLES_ON_A_CIRCLE) {
            m_type = TYPE_HOLES_ON_A_CIRCLE;
            if (m_xSize.isEnabled())
                m_xSize.setEnabled(false);
            if (m_ySize.isEnabled())
                m_ySize.setEnabled(false);
            if (!m_zSize.isEnabled())
                m_zSize.setEnabled(true);
            if (m_holeBySize.isEnabled())
                m_holeBySize.setEnabled(false);
            if (m_ySizeOfHole.isEnabled())
                m_ySizeOfHole.setEnabled(false);
            if (!m_radius.isEnabled())
                m_radius.setEnabled(true);
            if (!m_radius1.isEnabled())
                m_radius1.setEnabled(true);
            if (!m_radius2.isEnabled())
                m_radius2.setEnabled(true);
            computeSurface();
        } else {
            // An unknown code leaves m_type, the enabled flags and the mesh unchanged.
            PsDebug.warning("Cannot set order of holes, unknown ordering.");
        }
    }

    /**
     * Get ordering of holes;
     *  TYPE_HOLES_IN_A_ROW or TYPE_HOLES_ON_A_CIRCLE
     */
    public int getOderingOfHoles() {
        return m_type;
    }

    /**
     * Compute surface of a chain mail, also named the loop surface.
     */
    public void computeSurface() {
        int genus = m_genus.getValue();
        // A non-positive genus leaves the previous mesh and normals untouched.
        if (genus <= 0) return;
        if (m_type == TYPE_HOLES_IN_A_ROW || genus < 3) {
            // For genus 3 this gives 40 vertices and 44 elements.
            int vpp = 12; // vertices per plate
            setNumVertices(4 + vpp * genus);
            int epp = 14; // elements per plate
            setNumElements(2 + epp * genus);
            double xmax = m_xSize.getValue();
            // Width of one plate, e.g. 5/3 for xSize 5 and genus 3.
            double deltax = 1. / genus * xmax;
            double ymax = m_ySize.getValue();
            double zmax = m_zSize.getValue();
            int i, j;
            // Corners of the left end at x = 0: vertex i has y = (i/2)*ymax and z = (i%2)*zmax, so
            // 0..3 are (y0,z0), (y0,zmax), (ymax,z0), (ymax,zmax).
            for (i = 0; i < 4; i++) {
                m_vertex[i].m_data[0] = 0.;
                m_vertex[i].m_data[1] = (i / 2) * ymax;
                m_vertex[i].m_data[2] = (i % 2) * zmax;
            }
            // Despite its name this is the solid width (1-h)*dx; the hole's x-edges lie at i*dx +
            // h*dx for j 0..3 and i*dx + (1-h)*dx for j 4..7; with dx 5/3 and h 0.35 that is about
            // 0.58 and 1.08 past the plate start.
            double holeBySize = (1. - m_holeBySize.getValue()) * deltax;
            double holeBySizeY = (1. - m_ySizeOfHole.getValue()) * ymax;
            // Each plate adds twelve vertices: four on each hole edge in x and four at the plate's
            // right end, which the next plate reuses as its left end.
            for (i = 0; i < genus; i++) {
                for (j = 0; j < 4; j++)
                    m_vertex[4 + vpp * i + j].m_data[0] = (i + 1) * deltax - holeBySize;

                for (j = 4; j < 8; j++)
                    m_vertex[4 + vpp * i + j].m_data[0] = i * deltax + holeBySize;
                for (j = 8; j < 12; j++)
                    m_vertex[4 + vpp * i + j].m_data[0] = (i + 1) * deltax;

                // j>>1 pairs vertices so both members of a pair share y and differ only in z,
                // bottom for even j and top for odd j.
                for (j = 0; j < vpp; j++) {
                    switch (j >> 1) {
                        case 0:
                        case 2:
                            // Equals ySizeOfHole*ymax, the lower hole edge; the following case
                            // gives the upper edge (1-ySizeOfHole)*ymax.
                            m_vertex[4 + vpp * i + j].m_data[1] = ymax - holeBySizeY;
                            break;
                        case 1:
                        case 3:
                            m_vertex[4 + vpp * i + j].m_data[1] = holeBySizeY;
                            break;
                        case 4:
                            m_vertex[4 + vpp * i + j].m_data[1] = 0;
                            break;
                        case 5:
                            m_vertex[4 + vpp * i + j].m_data[1] = ymax;
                            break;
                        default:
                            break;
                    }
                    m_vertex[4 + vpp * i + j].m_data[2] = (j % 2) * zmax;
                }
                // Assign elements for (half) plate
                setElement(i * epp, i * vpp + 0, i * vpp + 12, i * vpp + 13, i * vpp + 1);
                // The first two elements wall the plate at y = 0 and y = ymax, the next four line
                // the hole, then four bottom quads (even indices) and four top quads (odd
                // indices).
                setElement(i * epp + 1, i * vpp + 2, i * vpp + 3, i * vpp + 15, i * vpp + 14);
                setElement(i * epp + 2, i * vpp + 4, i * vpp + 5, i * vpp + 9, i * vpp + 8);
                setElement(i * epp + 3, i * vpp + 6, i * vpp + 10, i * vpp + 11, i * vpp + 7);
                setElement(i * epp + 4, i * vpp + 4, i * vpp + 6, i * vpp + 7, i * vpp + 5);
                setElement(i * epp + 5, i * vpp + 8, i * vpp + 9, i * vpp + 11, i * vpp + 10);
                setElement(i * epp + 6, i * vpp + 0, i * vpp + 4, i * vpp + 8, i * vpp + 12);
                setElement(i * epp + 7, i * vpp + 12, i * vpp + 8, i * vpp + 10, i * vpp + 14);
                setElement(i * epp + 8, i * vpp + 14, i * vpp + 10, i * vpp + 6, i * vpp + 2);
                setElement(i * epp + 9, i * vpp + 2, i * vpp + 6, i * vpp + 4, i * vpp + 0);
                setElement(i * epp + 10, i * vpp + 1, i * vpp + 13, i * vpp + 9, i * vpp + 5);
                setElement(i * epp + 11, i * vpp + 13, i * vpp + 15, i * vpp + 11, i * vpp + 9);
                setElement(i * epp + 12, i * vpp + 15, i * vpp + 3, i * vpp + 7, i * vpp + 11);
                setElement(i * epp + 13, i * vpp + 3, i * vpp + 1, i * vpp + 5, i * vpp + 7);
            }
            // Closes the left end at x = 0 and the right end at x = xmax with the last plate's end
            // corners.
            setElement(genus * epp, 0, 1, 3, 2);
            setElement(genus * epp + 1, genus * vpp, genus * vpp + 2, genus * vpp + 3, genus * vpp + 1);
            // Rebuilds adjacency for the new elements, since counts and indices change with the
            // genus.
            makeNeighbour();
        } // holes on a circle with genus < 3 are built as holes in a row.
        else if (m_type == TYPE_HOLES_ON_A_CIRCLE) {
            double radius = m_radius.getValue();
            // Each hole takes three angular steps; genus 3 gives 40 degrees per step, holes
            // between 40 and 80, 160 and 200, 280 and 320 degrees.
            double deltaPhi = 2 * Math.PI / (3 * genus);
            // Fixed inner hub radius of one tenth of the outer radius.
            double a0 = 0.1 * radius;
            double a1 = m_radius1.getValue() * radius;
            double a2 = m_radius2.getValue() * radius;
            double zmax = m_zSize.getValue();
            double sin, cos;
            int i;


            // Twelve vertices per sector plus four at angle zero; thirteen quads per sector plus
            // two hub faces.
            setNumVertices(12 * genus + 4);
            setNumElements(2 + genus * 13);
            // Angle zero lies on the +y axis because x uses sin and y uses cos; vertices 0..3 are
            // the hub and rim points there.
            m_vertex[0].m_data[0] = 0.;
            m_vertex[0].m_data[1] = a0;
            m_vertex[0].m_data[2] = 0.;
            m_vertex[1].m_data[0] = 0.;
            m_vertex[1].m_data[1] = a0;
            m_vertex[1].m_data[2] = zmax;
            m_vertex[2].m_data[0] = 0.;
            m_vertex[2].m_data[1] = radius;
            m_vertex[2].m_data[2] = 0.;
            m_vertex[3].m_data[0] = 0.;
            m_vertex[3].m_data[1] = radius;
            m_vertex[3].m_data[2] = zmax;            
            for (i = 0; i < genus; i++) {
              // First hole edge: vertices 4..7 at radii a1 and a2, bottom then top.
              sin = Math.sin((3 * i + 1) * deltaPhi);
              cos = Math.cos((3 * i + 1) * deltaPhi);
              m_vertex[4 + i * 12].m_data[0] = sin * a1;
              m_vertex[4 + i * 12].m_data[1] = cos * a1;
              m_vertex[4 + i * 12].m_data[2] = 0.;
              m_vertex[5 + i * 12].m_data[0] = sin * a1;
              m_vertex[5 + i * 12].m_data[1] = cos * a1;
              m_vertex[5 + i * 12].m_data[2] = zmax;
              m_vertex[6 + i * 12].m_data[0] = sin * a2;
              m_vertex[6 + i * 12].m_data[1] = cos * a2;
              m_vertex[6 + i * 12].m_data[2] = 0.;
              m_vertex[7 + i * 12].m_data[0] = sin * a2;
              m_vertex[7 + i * 12].m_data[1] = cos * a2;
              m_vertex[7 + i * 12].m_data[2] = zmax;
              sin = Math.sin((3 * i + 2) * deltaPhi);
              cos = Math.cos((3 * i + 2) * deltaPhi);
              m_vertex[8 + i * 12].m_data[0] = sin * a1;
              m_vertex[8 + i * 12].m_data[1] = cos * a1;
              m_vertex[8 + i * 12].m_data[2] = 0.;
              m_vertex[9 + i * 12].m_data[0] = sin * a1;
              m_vertex[9 + i * 12].m_data[1] = cos * a1;
              m_vertex[9 + i * 12].m_data[2] = zmax;
              m_vertex[10 + i * 12].m_data[0] = sin * a2;
              m_vertex[10 + i * 12].m_data[1] = cos * a2;
              m_vertex[10 + i * 12].m_data[2] = 0.;
              m_vertex[11 + i * 12].m_data[0] = sin * a2;
              m_vertex[11 + i * 12].m_data[1] = cos * a2;
              m_vertex[11 + i * 12].m_data[2] = zmax;
              // End of the sector at the hub and rim radius; these four become local indices 0..3
              // of the next sector, and for the last sector they land at 2*PI on top of vertices
              // 0..3.
              sin = Math.sin((3 * i + 3) * deltaPhi);
              cos = Math.cos((3 * i + 3) * deltaPhi);
              m_vertex[12 + i * 12].m_data[0] = sin * a0;
              m_vertex[12 + i * 12].m_data[1] = cos * a0;
              m_vertex[12 + i * 12].m_data[2] = 0.;
              m_vertex[13 + i * 12].m_data[0] = sin * a0;
              m_vertex[13 + i * 12].m_data[1] = cos * a0;
              m_vertex[13 + i * 12].m_data[2] = zmax;
              m_vertex[14 + i * 12].m_data[0] = sin * radius;
              m_vertex[14 + i * 12].m_data[1] = cos * radius;
              m_vertex[14 + i * 12].m_data[2] = 0.;
              m_vertex[15 + i * 12].m_data[0] = sin * radius;
              m_vertex[15 + i * 12].m_data[1] = cos * radius;
              m_vertex[15 + i * 12].m_data[2] = zmax;
              
              // Outer rim wall; then four hole walls, four top quads between hub and rim, and four
              // bottom quads.
              setElement(13 * i, i * 12+2, i * 12 + 3, i * 12 + 15, i * 12 + 14);
              setElement(1 + 13 * i, i * 12 + 4, i * 12 + 5, i * 12 + 9, i * 12 + 8);
              setElement(2 + 13*i, i * 12 +10,i * 12+  8, i * 12+ 9, i * 12+ 11);
              setElement(3 + 13*i, i * 12 +10,i * 12+  11, i * 12+ 7, i * 12+ 6);
              setElement(4 + 13*i, i * 12 +4,i * 12+  6, i * 12+ 7, i * 12+ 5);
              setElement(5 + 13*i, i * 12 +1,i * 12+  13, i * 12+ 9, i * 12+ 5);
              setElement(6 + 13*i, i * 12 +13,i * 12+  15, i * 12+ 11, i * 12+ 9);
              setElement(7 + 13*i, i * 12 +15,i * 12+  3, i * 12+ 7, i * 12+ 11);
              setElement(8 + 13*i, i * 12 +3,i * 12+  1, i * 12+ 5, i * 12+ 7);
              setElement(9 + 13*i, i * 12 +0,i * 12+  4, i * 12+ 8, i * 12+ 12);
              setElement(10 + 13*i, i * 12 +12,i * 12+  8, i * 12+ 10, i * 12+ 14);
              setElement(11 + 13*i, i * 12 +14,i * 12+  10, i * 12+6, i * 12+ 2);
              setElement(12 + 13*i, i * 12 +2,i * 12+  6, i * 12+ 4, i * 12+ 0);               
            }            
            // Hub bottom is a polygon through the genus vertices at radius a0 and angles 0,
            // 3*deltaPhi, and so on; genus 3 makes it a triangle.
            PiVector hvec = new PiVector(genus);
            for (i = 0; i < genus; i++)
                hvec.m_data[i] = i*12 +0;
            setElement(genus * 13, hvec);
            // Filled in reverse order so the top hub face is oriented opposite to the bottom one.
            for (i = genus-1; i >= 0 ; i--)
                hvec.m_data[genus-1-i] = i*12 + 1;
            setElement(genus * 13+1, hvec);
  
            makeNeighbour();

            // Merge coincident vertices.
            PuCleanMesh.identifyVertices(this, 1.e-10);
        }
        // Normals are recomputed after either layout, since positions and elements have all
        // changed.
        makeElementNormals();
        makeVertexNormals();
    }
}  // End_of_Class_PgGenusSurface
