package jvx.numeric;

import jv.geom.PgElementSet;
import jv.geom.PgVectorField;
import jv.object.PsConfig;
import jv.object.PsDebug;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;

/**
 * PnStiffMatrix is the base class for all stiffness matrices.
 */
public class PnStiffMatrix extends PnSparseMatrix {
    /** number of elements for correct structure. */
    public int m_noe;

    /** Class for override testing. */
    static Class stiffClass;

    /** Stiffness matrix constructor for a surface or curve to be solved. */
    public PnStiffMatrix(PgElementSet surface) {
        setName(PsConfig.getMessage(45056) + " " + surface.getName());
        // init is virtual, so it runs here only for an exact PnStiffMatrix. A subclass init would
        // otherwise run before the subclass constructor has set up its fields.
        Class thisClass = this.getClass();
        Class storedClass = stiffClass;
        if (storedClass == null) {
            try {
                storedClass = Class.forName("jvx.numeric.PnStiffMatrix");
            } catch (ClassNotFoundException e) {
                // Rethrown as an unchecked error so the constructor needs no throws clause.
                throw new NoClassDefFoundError(e.getMessage());
            }
            stiffClass = storedClass;
        }
        if (thisClass == storedClass) {
            this.init(surface);
        }
    }

    /** Stiffness matrix initialization for a surface 
     * to be solved. */
    public void init(PgElementSet surface) {
        super.init();
    }

    /** Stiffness matrix initialization for a surface to be parametrized
     * over a domain surface.
     */
    public void init(
        PgElementSet domain,
        PgElementSet surface) {
        super.init();
    }

    /** Compute stiffness matrix for a surface to be solved, either conforming
     * (one variable per vertex) or non-conforming (one variable per edge).
     */
    public static PnSparseMatrix computeStiffnessMatrix(PgElementSet geom, boolean conforming, PdVector weights) {
        // There is one unknown per vertex when conforming and one per edge otherwise.
        int numVariables = conforming ? geom.getNumVertices() : geom.getNumEdges();
        int maxValency = 5;
        PnSparseMatrix stiff = new PnSparseMatrix(numVariables, numVariables, maxValency);
        PdVector[] vertex = geom.getVertices();

        // One edge vector each to avoid constant new.
        PdVector[] edge = { new PdVector(3), new PdVector(3), new PdVector(3) };

        int numElements = geom.getNumElements();
        for (int e = 0; e < numElements; e++) {
            // A null weights vector means every element has weight 1. Otherwise it is indexed by
            // element.
            double elementWeight = (weights == null) ? 1 : weights.m_data[e];
            PiVector neighbour = geom.getNeighbours()[e];
            PiVector element = geom.getElement(e);
            PiVector edges = conforming ? null : geom.getElementEdges()[e];
            double invArea = .5 / geom.getAreaOfElement(e);

            // edge[k] runs along the side opposite local vertex k in cyclic order. The three edges
            // sum to zero, so each local row sums to zero. For v0=(0,0), v1=(1,0), v2=(0,1) and
            // invArea 1, row 0 is 2, -1, -1.
            edge[0].sub(vertex[element.m_data[2]], vertex[element.m_data[1]]);
            edge[1].sub(vertex[element.m_data[0]], vertex[element.m_data[2]]);
            edge[2].sub(vertex[element.m_data[1]], vertex[element.m_data[0]]);
            for (int locInd = 0; locInd < 3; locInd++) {
                int i;
                if (conforming) {
                    i = element.m_data[locInd];
                } else if (neighbour.m_data[locInd] >= 0) {
                    // Boundary sides have no edge variable, so they are skipped as rows here and
                    // as columns below.
                    i = edges.m_data[locInd];
                } else {
                    continue;
                }
                for (int k = 0; k < 3; k++) {
                    int j;
                    if (conforming) {
                        j = element.m_data[k];
                    } else if (neighbour.m_data[k] >= 0) {
                        j = edges.m_data[k];
                    } else {
                        continue;
                    }
                    double value = elementWeight * invArea * edge[locInd].dot(edge[k]);
                    if (!conforming) {
                        // Edge unknowns take twice the vertex-based value.
                        value *= 2;
                    }
                    // The dot product is symmetric, so each pair is appended in both orientations
                    // over the k loop.
                    stiff.appendEntry(j, i, value);
                }
            }
        }
        stiff.validate();
        return stiff;

    }

    /** 
     * Compute the right hand side of the discretization of the Laplace equation.
     * If the discretization is conforming, the entries in the right hand side vector are computed for every vertex, otherwise they are computed for every edge.
     *
     * @param geom Triangulated surface
     * @param field Vector field that is to be approximated
     * @param conforming Boolean specifying whether the discretisation is a conforming one
     * @param rotateGradient Currently unused
     * @param weights Elementwise weights by which the integrands get multiplied. 
     */
    public static PdVector computeRightVector(PgElementSet geom, PgVectorField field, boolean conforming, boolean rotateGradient, PdVector weights) {
        if (geom.getDimOfElements() != 3) {
            PsDebug.warning("Surface is not triangulated.");
            // Callers must handle a null result for non-triangle elements.
            return null;
        }
        
        int numVariables = conforming ? geom.getNumVertices() : geom.getNumEdges();
        PdVector gradient = new PdVector(numVariables);

        PdVector[] vertex = geom.getVertices();
        PiVector[] neighbour = geom.getNeighbours();
        PiVector[] edgeIndices = geom.getElementEdges();

        int numElements = geom.getNumElements();
        PdVector vector = new PdVector(3);
        PdVector edge = new PdVector(3);
        for (int e = 0; e < numElements; e++) {
            double elementWeight = (weights == null) ? 1 : weights.m_data[e];
            PiVector element = geom.getElement(e);
            // vector holds the negated field on element e. The subtraction below flips the sign
            // back.
            vector.multScalar(field.getVector(e), -1);
            for (int k = 0; k < 3; k++) {
                int i;
                // edge is the side opposite vertex k, from vertex k+1 to vertex k+2.
                edge.sub(vertex[element.m_data[(k+2)%3]], vertex[element.m_data[(k+1)%3]]);
                if (conforming) {
                    i = element.m_data[k];
                    // Crossing with the element normal gives a vector perpendicular to the side
                    // and lying in the triangle's plane. Only the conforming form uses it.
                    edge.cross(geom.getElementNormal(e), edge);
                } else {
                    int ne = neighbour[e].m_data[k];
                    // Boundary sides have no edge variable.
                    if (ne == -1) {
                        continue;
                    }
                    i = edgeIndices[e].m_data[k];
                }
                // The net contribution is +weight * field·edge. A field of (1,0,0), an edge of
                // (2,0,0) and weight 1 add 2.
                gradient.m_data[i] -= elementWeight * vector.dot(edge);
            }
        }
        return gradient;

    }
}
