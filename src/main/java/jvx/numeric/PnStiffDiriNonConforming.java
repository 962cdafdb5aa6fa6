/*
 * Builds a sparse cotangent stiffness matrix over the vertices of a triangulated surface, one row
 * per vertex. The constructor walks every element side and the neighbouring elements to count how
 * many entries each row may need, then sizes the per-row index and value vectors. init later
 * clears those rows and accumulates per-element cotangent terms into them through getIndex. The
 * constructor calls init only for an object of exactly this class, so a subclass must call init
 * itself. init fills the rows only when the surface still has the vertex and element counts the
 * constructor sized for.
 */
package jvx.numeric;

import jv.geom.PgElementSet;
import jv.object.PsDebug;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;
import jv.vecmath.PuVectorGeom;

/**
 * A non-conforming stiffness matrix with Dirichlet boundary.
 * 
 */
public class PnStiffDiriNonConforming extends PnStiffMatrix {
    /** Class for override testing. */
    static Class dirichletClass;

    /** A stiffness matrix for a surface to be solved with a Dirichlet boundary. */
    public PnStiffDiriNonConforming(PgElementSet surface) {
        // The base constructor calls init only for an object of exactly PnStiffMatrix, so for this
        // class it skips that call and the rows are first sized below.
        super(surface);
        // neighbour[i] entry j holds the index of the element adjacent to element i in local slot
        // j; the code treats any value of -1 or below as no neighbour.
        PiVector[] element = surface.getElements();
        PiVector[] neighbour = surface.getNeighbours();
        // Initialize.
        setSize(surface.getNumVertices());
        // m_noe keeps the element count the storage was sized for, which init compares against
        // before filling.
        m_noe = surface.getNumElements();
        // Count the number of entries "m_snoe[j]" needed for each index "j".
        m_snoe.setConstant(0);
        // For each elem-side we update the stiffness contributions.
        int i;
        // Counting pass: for each k the two other corners of element i gain one slot each, so
        // every corner gains two per element. For each existing neighbour across sides (k+1)%3 and
        // (k+2)%3, two neighbour vertices gain one more. A vertex is counted once per element
        // touching it, so a row's total can exceed its number of distinct columns.
        for (i = 0; i < m_noe; i++) {
            for (int k = 0; k < 3; k++) {
                // Both these vertices have one more opposite vertices than before.
                m_snoe.m_data[element[i].m_data[(k + 1) % 3]]++;
                m_snoe.m_data[element[i].m_data[(k + 2) % 3]]++;
                // We need to do the 2 other vertices on the opposite element.
                if (neighbour[i].getEntry((k + 1) % 3) > -1) {
                    int[] neigh = element[neighbour[i].getEntry((k + 1) % 3)].m_data;
                    // locInd is the neighbour's local index that getOppVertexLocInd reports for
                    // this side of element i; the two entries after it, mod 3, are the ones
                    // counted.
                    int locInd = surface.getOppVertexLocInd(i, (k + 1) % 3);
                    m_snoe.m_data[neigh[(locInd + 1) % 3]]++;
                    m_snoe.m_data[neigh[(locInd + 2) % 3]]++;
                }
                if (neighbour[i].getEntry((k + 2) % 3) > -1) {
                    int[] neigh = element[neighbour[i].getEntry((k + 2) % 3)].m_data;
                    int locInd = surface.getOppVertexLocInd(i, (k + 2) % 3);
                    m_snoe.m_data[neigh[(locInd + 1) % 3]]++;
                    m_snoe.m_data[neigh[(locInd + 2) % 3]]++;
                }
            }
        }
        // Finally, for every used index we add the
        // self dependency and reserve space.
        for (i = 0; i < m_iSize; i++) {
            // Adds the diagonal slot. Example: a lone triangle with no neighbours gives each
            // corner 2 from the loop above, then 3 here: the diagonal plus the two other corners,
            // which is what the VERSION_OLD branch of init writes. Rows still at 0 belong to
            // vertices in no element and get no storage.
            if (m_snoe.m_data[i] > 0)
                m_snoe.m_data[i]++;
        }
        // As we now know the number of entries needed for each
        // point "i", we reserve the appropriate amount of memory
        // if there isn't enough allocated so far. Here, this cares both
        // for the sindx[i] and the stiff[i] variables.
        for (i = 0; i < m_iSize; i++) {
            // Existing vectors are resized rather than replaced; rows with count 0 are left
            // untouched here, and init skips them as well.
            if (m_snoe.m_data[i] > 0) {
                if (m_sindx[i] == null)
                    m_sindx[i] = new PiVector(m_snoe.m_data[i]);
                else
                    m_sindx[i].setSize(m_snoe.m_data[i]);
                if (m_stiff[i] == null)
                    m_stiff[i] = new PdVector(m_snoe.m_data[i]);
                else
                    m_stiff[i].setSize(m_snoe.m_data[i]);
            }
        }
        // init is only called here if this object is exactly of this class;
        // subclasses have to call init themselves.
        Class thisClass = this.getClass();
        // Class.forName runs only while the static cache is null; later constructions compare
        // getClass() by identity against the cached Class.
        Class storedClass = dirichletClass;
        if (storedClass == null) {
            try {
                storedClass = Class.forName("jvx.numeric.PnStiffDiriNonConforming");
            } catch (ClassNotFoundException e) {
                // The checked ClassNotFoundException is rethrown as NoClassDefFoundError, so the
                // constructor need not declare it.
                throw new NoClassDefFoundError(e.getMessage());
            }
            dirichletClass = storedClass;
        }
        if (thisClass == storedClass)
            this.init(surface);
    }

    /** Initialization of the stiffness matrix with respect to a discrete surface 
     * to be solved. */
    public void init(PgElementSet surface) {
        // super.init() always runs first, and its result stays in place even when the size check
        // below returns early.
        super.init();
        // But we need more initializations.
        if (surface.getNumVertices() != m_iSize || surface.getNumElements() != m_noe) {
            // A surface whose vertex or element count differs from the sizes recorded by the
            // constructor leaves the rows untouched, since the reserved row storage was counted
            // for the other mesh.
            return;
        }
        PdVector[] vertex = surface.getVertices();
        PiVector[] element = surface.getElements();
        PiVector[] neighbour = surface.getNeighbours();
        int i;
        // Initialize the indices and the values to "-1" and "0".
        for (i = 0; i < m_iSize; i++) {
            if (m_snoe.m_data[i] > 0) {
                // Values must start at zero because every branch below only adds or subtracts;
                // without this, a second init call would stack new terms on top of the old ones.
                m_sindx[i].setConstant(-1);
                m_stiff[i].setConstant(0.);
            }
        }
        // One cotangent each to avoid constant new.
        PdVector vCtg1 = new PdVector(3);
        // ctg1 and ctg2 alias the data of vCtg1 and vCtg2, so maxAbs on the vectors sees what ctg
        // writes into the arrays; both are reused for every element.
        double[] ctg1 = vCtg1.m_data;
        PdVector vCtg2 = new PdVector(3);
        double[] ctg2 = vCtg2.m_data;
        // Lets the warning fire at most once per init call, naming the first element whose
        // cotangents exceed 10000 in magnitude, as happens for angles close to 0 or 180 degrees.
        boolean ctgOutOfRange = false;
        // Now compute the stiffness matrix for "m_noe" ctg elements.
        int VERSION_OLD = 0;
        int VERSION_JC = 1;
        int VERSION_JC_NEW = 2;
        // The branch run for every element is chosen by this local value, which is set to
        // VERSION_OLD, so init takes the first branch.
        int version = VERSION_OLD;
        // Elements are handled one at a time; contributions from elements sharing a vertex or edge
        // accumulate in the same entries.
        for (i = 0; i < m_noe; i++) {
            if (version == VERSION_OLD) {
                // Old solution.
                int[] elem = element[i].m_data;
                // ctg fills ctg1 for the three corners; the code pairs ctg1[j] with the side not
                // touching corner j, so ctg1[2] weighs edge elem[0]-elem[1].
                PuVectorGeom.ctg(ctg1, vertex[elem[0]], vertex[elem[1]], vertex[elem[2]]);
                if (!ctgOutOfRange && vCtg1.maxAbs() > 10000.) {
                    ctgOutOfRange = true;
                    PsDebug.warning("ctg out of range, first in elem = " + i);
                }
                // Each diagonal gains the cotangents at the other two corners and each edge's two
                // off-diagonal entries lose the cotangent opposite it, so one element's additions
                // to any row sum to zero and its block is symmetric. Example: an equilateral
                // triangle has all cotangents near 0.577, giving +1.155 on each diagonal and
                // -0.577 on each of six off-diagonal entries.
                m_stiff[elem[0]].m_data[getIndex(elem[0], elem[0])] += ctg1[1] + ctg1[2];
                m_stiff[elem[1]].m_data[getIndex(elem[1], elem[1])] += ctg1[0] + ctg1[2];
                m_stiff[elem[2]].m_data[getIndex(elem[2], elem[2])] += ctg1[1] + ctg1[0];
                m_stiff[elem[0]].m_data[getIndex(elem[0], elem[1])] -= ctg1[2];
                m_stiff[elem[1]].m_data[getIndex(elem[1], elem[0])] -= ctg1[2];
                m_stiff[elem[1]].m_data[getIndex(elem[1], elem[2])] -= ctg1[0];
                m_stiff[elem[2]].m_data[getIndex(elem[2], elem[1])] -= ctg1[0];
                m_stiff[elem[2]].m_data[getIndex(elem[2], elem[0])] -= ctg1[1];
                m_stiff[elem[0]].m_data[getIndex(elem[0], elem[2])] -= ctg1[1];
            } else if (version == VERSION_JC) {
                // This branch assembles per-side terms, and only for sides that have a
                // neighbouring element.
                int[] elem = element[i].m_data;
                PuVectorGeom.ctg(ctg1, vertex[elem[0]], vertex[elem[1]], vertex[elem[2]]);
                if (!ctgOutOfRange && vCtg1.maxAbs() > 10000.) {
                    ctgOutOfRange = true;
                    PsDebug.warning("ctg out of range, first in elem = " + i);
                }
                for (int k = 0; k < 3; k++) {
                    // Sides with neighbour entry -1 contribute nothing, so open boundary sides add
                    // no terms.
                    if (neighbour[i].getEntry(k) != -1) {
                        // With a = (sum1, -ctg1[(k+2)%3], -ctg1[(k+1)%3]) over rows elem[k],
                        // elem[k+1], elem[k+2] (mod 3), the nine updates below add the outer
                        // product of a with itself; since a sums to zero, each of these rows gains
                        // terms summing to zero.
                        double sum1 = ctg1[(k + 1) % 3] + ctg1[(k + 2) % 3];
                        m_stiff[elem[(k + 0) % 3]].m_data[getIndex(elem[(k + 0) % 3], elem[(k + 0) % 3])] += sum1 * sum1;
                        m_stiff[elem[(k + 0) % 3]].m_data[getIndex(elem[(k + 0) % 3], elem[(k + 1) % 3])] -= sum1
                                * ctg1[(k + 2) % 3];
                        m_stiff[elem[(k + 0) % 3]].m_data[getIndex(elem[(k + 0) % 3], elem[(k + 2) % 3])] -= sum1
                                * ctg1[(k + 1) % 3];
                        m_stiff[elem[(k + 1) % 3]].m_data[getIndex(elem[(k + 1) % 3], elem[(k + 0) % 3])] -= ctg1[(k + 2)
                                % 3]
                                * sum1;
                        m_stiff[elem[(k + 1) % 3]].m_data[getIndex(elem[(k + 1) % 3], elem[(k + 1) % 3])] += ctg1[(k + 2)
                                % 3]
                                * ctg1[(k + 2) % 3];
                        m_stiff[elem[(k + 1) % 3]].m_data[getIndex(elem[(k + 1) % 3], elem[(k + 2) % 3])] += ctg1[(k + 2)
                                % 3]
                                * ctg1[(k + 1) % 3];
                        m_stiff[elem[(k + 2) % 3]].m_data[getIndex(elem[(k + 2) % 3], elem[(k + 0) % 3])] -= ctg1[(k + 1)
                                % 3]
                                * sum1;
                        m_stiff[elem[(k + 2) % 3]].m_data[getIndex(elem[(k + 2) % 3], elem[(k + 1) % 3])] += ctg1[(k + 1)
                                % 3]
                                * ctg1[(k + 2) % 3];
                        m_stiff[elem[(k + 2) % 3]].m_data[getIndex(elem[(k + 2) % 3], elem[(k + 2) % 3])] += ctg1[(k + 1)
                                % 3]
                                * ctg1[(k + 1) % 3];
                        // Now the other part:
                        int[] neigh = element[neighbour[i].getEntry(k)].m_data;
                        // The neighbour's corners are taken starting at locInd, so ctg2[0] belongs
                        // to neigh[locInd] and sum2 plays the role of sum1 for the neighbour.
                        int locInd = surface.getOppVertexLocInd(i, k);
                        PuVectorGeom.ctg(ctg2, vertex[neigh[(locInd + 0) % 3]], vertex[neigh[(locInd + 1) % 3]],
                                vertex[neigh[(locInd + 2) % 3]]);
                        // The neighbour's cotangents are tested against the same threshold, but
                        // the warning still reports element i.
                        if (!ctgOutOfRange && vCtg2.maxAbs() > 10000.) {
                            ctgOutOfRange = true;
                            PsDebug.warning("ctg out of range, first in elem = " + i);
                        }
                        // b = (sum2, -ctg2[2], -ctg2[1]) over neigh[locInd], neigh[locInd+1],
                        // neigh[locInd+2] is the neighbour's counterpart of a; the updates below
                        // add products of entries of a and b.
                        double sum2 = ctg2[1] + ctg2[2];
                        // The pair elem[k], neigh[locInd] gets the full product a[0]*b[0] in row
                        // elem[k] only, while every other pair below gets half its product written
                        // into both mirrored entries.
                        m_stiff[elem[(k + 0) % 3]].m_data[getIndex(elem[(k + 0) % 3], neigh[(locInd + 0) % 3])] += sum1
                                * sum2;

                        // Half of a[0]*b[1] goes to each mirrored entry; a[0]*b[2] is split the
                        // same way just below.
                        m_stiff[elem[(k + 0) % 3]].m_data[getIndex(elem[(k + 0) % 3], neigh[(locInd + 1) % 3])] -= 0.5
                                * sum1 * ctg2[2];
                        m_stiff[neigh[(locInd + 1) % 3]].m_data[getIndex(neigh[(locInd + 1) % 3], elem[(k + 0) % 3])] -= 0.5
                                * sum1 * ctg2[2];
                        m_stiff[elem[(k + 0) % 3]].m_data[getIndex(elem[(k + 0) % 3], neigh[(locInd + 2) % 3])] -= 0.5
                                * sum1 * ctg2[1];
                        m_stiff[neigh[(locInd + 2) % 3]].m_data[getIndex(neigh[(locInd + 2) % 3], elem[(k + 0) % 3])] -= 0.5
                                * sum1 * ctg2[1];

                        // Half of a[1]*b[0] and of a[2]*b[0], each written into both mirrored
                        // entries.
                        m_stiff[elem[(k + 1) % 3]].m_data[getIndex(elem[(k + 1) % 3], neigh[(locInd + 0) % 3])] -= 0.5
                                * sum2 * ctg1[(k + 2) % 3];
                        m_stiff[neigh[(locInd + 0) % 3]].m_data[getIndex(neigh[(locInd + 0) % 3], elem[(k + 1) % 3])] -= 0.5
                                * sum2 * ctg1[(k + 2) % 3];
                        m_stiff[elem[(k + 2) % 3]].m_data[getIndex(elem[(k + 2) % 3], neigh[(locInd + 0) % 3])] -= 0.5
                                * sum2 * ctg1[(k + 1) % 3];
                        m_stiff[neigh[(locInd + 0) % 3]].m_data[getIndex(neigh[(locInd + 0) % 3], elem[(k + 2) % 3])] -= 0.5
                                * sum2 * ctg1[(k + 1) % 3];

                        // The last four pairs multiply the non-leading entries of a and b; both
                        // factors are negated cotangents, so the products are added.
                        m_stiff[elem[(k + 1) % 3]].m_data[getIndex(elem[(k + 1) % 3], neigh[(locInd + 1) % 3])] += 0.5
                                * ctg1[(k + 2) % 3] * ctg2[2];
                        m_stiff[neigh[(locInd + 1) % 3]].m_data[getIndex(neigh[(locInd + 1) % 3], elem[(k + 1) % 3])] += 0.5
                                * ctg1[(k + 2) % 3] * ctg2[2];
                        m_stiff[elem[(k + 1) % 3]].m_data[getIndex(elem[(k + 1) % 3], neigh[(locInd + 2) % 3])] += 0.5
                                * ctg1[(k + 2) % 3] * ctg2[1];
                        m_stiff[neigh[(locInd + 2) % 3]].m_data[getIndex(neigh[(locInd + 2) % 3], elem[(k + 1) % 3])] += 0.5
                                * ctg1[(k + 2) % 3] * ctg2[1];

                        m_stiff[elem[(k + 2) % 3]].m_data[getIndex(elem[(k + 2) % 3], neigh[(locInd + 1) % 3])] += 0.5
                                * ctg1[(k + 1) % 3] * ctg2[2];
                        m_stiff[neigh[(locInd + 1) % 3]].m_data[getIndex(neigh[(locInd + 1) % 3], elem[(k + 2) % 3])] += 0.5
                                * ctg1[(k + 1) % 3] * ctg2[2];
                        m_stiff[elem[(k + 2) % 3]].m_data[getIndex(elem[(k + 2) % 3], neigh[(locInd + 2) % 3])] += 0.5
                                * ctg1[(k + 1) % 3] * ctg2[1];
                        m_stiff[neigh[(locInd + 2) % 3]].m_data[getIndex(neigh[(locInd + 2) % 3], elem[(k + 2) % 3])] += 0.5
                                * ctg1[(k + 1) % 3] * ctg2[1];
                    }
                }
            } else if (version == VERSION_JC_NEW) {
                // This branch repeats the VERSION_JC assembly step for step: the outer product of
                // a for element i and the cross terms with b for each neighbour.
                int[] elem = element[i].m_data;
                PuVectorGeom.ctg(ctg1, vertex[elem[0]], vertex[elem[1]], vertex[elem[2]]);
                if (!ctgOutOfRange && vCtg1.maxAbs() > 10000.) {
                    ctgOutOfRange = true;
                    PsDebug.warning("ctg out of range, first in elem = " + i);
                }
                for (int k = 0; k < 3; k++) {
                    if (neighbour[i].getEntry(k) != -1) {
                        double sum1 = ctg1[(k + 1) % 3] + ctg1[(k + 2) % 3];
                        m_stiff[elem[(k + 0) % 3]].m_data[getIndex(elem[(k + 0) % 3], elem[(k + 0) % 3])] += sum1 * sum1;
                        m_stiff[elem[(k + 0) % 3]].m_data[getIndex(elem[(k + 0) % 3], elem[(k + 1) % 3])] -= sum1
                                * ctg1[(k + 2) % 3];
                        m_stiff[elem[(k + 0) % 3]].m_data[getIndex(elem[(k + 0) % 3], elem[(k + 2) % 3])] -= sum1
                                * ctg1[(k + 1) % 3];
                        m_stiff[elem[(k + 1) % 3]].m_data[getIndex(elem[(k + 1) % 3], elem[(k + 0) % 3])] -= ctg1[(k + 2)
                                % 3]
                                * sum1;
                        m_stiff[elem[(k + 1) % 3]].m_data[getIndex(elem[(k + 1) % 3], elem[(k + 1) % 3])] += ctg1[(k + 2)
                                % 3]
                                * ctg1[(k + 2) % 3];
                        m_stiff[elem[(k + 1) % 3]].m_data[getIndex(elem[(k + 1) % 3], elem[(k + 2) % 3])] += ctg1[(k + 2)
                                % 3]
                                * ctg1[(k + 1) % 3];
                        m_stiff[elem[(k + 2) % 3]].m_data[getIndex(elem[(k + 2) % 3], elem[(k + 0) % 3])] -= ctg1[(k + 1)
                                % 3]
                                * sum1;
                        m_stiff[elem[(k + 2) % 3]].m_data[getIndex(elem[(k + 2) % 3], elem[(k + 1) % 3])] += ctg1[(k + 1)
                                % 3]
                                * ctg1[(k + 2) % 3];
                        m_stiff[elem[(k + 2) % 3]].m_data[getIndex(elem[(k + 2) % 3], elem[(k + 2) % 3])] += ctg1[(k + 1)
                                % 3]
                                * ctg1[(k + 1) % 3];
                        // Now the other part:
                        int[] neigh = element[neighbour[i].getEntry(k)].m_data;
                        int locInd = surface.getOppVertexLocInd(i, k);
                        PuVectorGeom.ctg(ctg2, vertex[neigh[(locInd + 0) % 3]], vertex[neigh[(locInd + 1) % 3]],
                                vertex[neigh[(locInd + 2) % 3]]);
                        if (!ctgOutOfRange && vCtg2.maxAbs() > 10000.) {
                            ctgOutOfRange = true;
                            PsDebug.warning("ctg out of range, first in elem = " + i);
                        }
                        double sum2 = ctg2[1] + ctg2[2];
                        // As in VERSION_JC, this full-weight pair is written only in row elem[k].
                        m_stiff[elem[(k + 0) % 3]].m_data[getIndex(elem[(k + 0) % 3], neigh[(locInd + 0) % 3])] += sum1
                                * sum2;

                        m_stiff[elem[(k + 0) % 3]].m_data[getIndex(elem[(k + 0) % 3], neigh[(locInd + 1) % 3])] -= 0.5
                                * sum1 * ctg2[2];
                        m_stiff[neigh[(locInd + 1) % 3]].m_data[getIndex(neigh[(locInd + 1) % 3], elem[(k + 0) % 3])] -= 0.5
                                * sum1 * ctg2[2];
                        m_stiff[elem[(k + 0) % 3]].m_data[getIndex(elem[(k + 0) % 3], neigh[(locInd + 2) % 3])] -= 0.5
                                * sum1 * ctg2[1];
                        m_stiff[neigh[(locInd + 2) % 3]].m_data[getIndex(neigh[(locInd + 2) % 3], elem[(k + 0) % 3])] -= 0.5
                                * sum1 * ctg2[1];

                        m_stiff[elem[(k + 1) % 3]].m_data[getIndex(elem[(k + 1) % 3], neigh[(locInd + 0) % 3])] -= 0.5
                                * sum2 * ctg1[(k + 2) % 3];
                        m_stiff[neigh[(locInd + 0) % 3]].m_data[getIndex(neigh[(locInd + 0) % 3], elem[(k + 1) % 3])] -= 0.5
                                * sum2 * ctg1[(k + 2) % 3];
                        m_stiff[elem[(k + 2) % 3]].m_data[getIndex(elem[(k + 2) % 3], neigh[(locInd + 0) % 3])] -= 0.5
                                * sum2 * ctg1[(k + 1) % 3];
                        m_stiff[neigh[(locInd + 0) % 3]].m_data[getIndex(neigh[(locInd + 0) % 3], elem[(k + 2) % 3])] -= 0.5
                                * sum2 * ctg1[(k + 1) % 3];

                        m_stiff[elem[(k + 1) % 3]].m_data[getIndex(elem[(k + 1) % 3], neigh[(locInd + 1) % 3])] += 0.5
                                * ctg1[(k + 2) % 3] * ctg2[2];
                        m_stiff[neigh[(locInd + 1) % 3]].m_data[getIndex(neigh[(locInd + 1) % 3], elem[(k + 1) % 3])] += 0.5
                                * ctg1[(k + 2) % 3] * ctg2[2];
                        m_stiff[elem[(k + 1) % 3]].m_data[getIndex(elem[(k + 1) % 3], neigh[(locInd + 2) % 3])] += 0.5
                                * ctg1[(k + 2) % 3] * ctg2[1];
                        m_stiff[neigh[(locInd + 2) % 3]].m_data[getIndex(neigh[(locInd + 2) % 3], elem[(k + 1) % 3])] += 0.5
                                * ctg1[(k + 2) % 3] * ctg2[1];

                        m_stiff[elem[(k + 2) % 3]].m_data[getIndex(elem[(k + 2) % 3], neigh[(locInd + 1) % 3])] += 0.5
                                * ctg1[(k + 1) % 3] * ctg2[2];
                        m_stiff[neigh[(locInd + 1) % 3]].m_data[getIndex(neigh[(locInd + 1) % 3], elem[(k + 2) % 3])] += 0.5
                                * ctg1[(k + 1) % 3] * ctg2[2];
                        m_stiff[elem[(k + 2) % 3]].m_data[getIndex(elem[(k + 2) % 3], neigh[(locInd + 2) % 3])] += 0.5
                                * ctg1[(k + 1) % 3] * ctg2[1];
                        // After all three sides, element i has written into the rows of its own
                        // corners and of its neighbours' corners.
                        m_stiff[neigh[(locInd + 2) % 3]].m_data[getIndex(neigh[(locInd + 2) % 3], elem[(k + 2) % 3])] += 0.5
                                * ctg1[(k + 1) % 3] * ctg2[1];
                    }
                }

            }
        }
    }
}
