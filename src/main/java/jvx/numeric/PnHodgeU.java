package jvx.numeric;

import jv.geom.PgElementSet;
import jv.geom.PgVectorField;
import jv.object.PsDebug;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;
import jv.vecmath.PuVectorGeom;

/**
 * Energy functional implementation for a U-residual of the Galerkin
 * formulation of the Hodge decomposition.
 */
public class PnHodgeU extends PnDiriEnergy {
    /**
     * Holds one vector per domain element; it is ignored unless its length equals the element
     * count.
     */
    protected PgVectorField m_vf;
    /**
     * Linear base function gradients in particular elements for gradient of energy functional.
     */
    protected PdVector[][] m_gradFi;
    /** Indices of boundary vertices. */
    protected PiVector m_bndInd;
    /**
     * Vector to store areas of the elements.
     */
	protected PdVector m_areas = new PdVector(0);
	
    /**
     * Constructor.
     */
    public PnHodgeU() {
        // Only the exact class runs init from its constructor.
        if (getClass() == PnHodgeU.class)
            init();
    }
    
    /**
     * Initialize members with default values.
     */
    public void init() {
        super.init();
    }
    /**
     * Optionally initialize with initial surface geometry, this is not needed here
     * it is required to set the domain first.
     * 
     * @param domain
     * @param surface
     */
    @Override
	public void initSurface(PgElementSet domain, PgElementSet surface) {
        // initSurface refuses to run until setSurface has produced m_stiffMatrix.
        if (m_stiffMatrix == null) {
            PsDebug.warning("Missing m_stiffMatrix, call setSurface before.");
            return;
        }
        super.initSurface(domain, surface);
    }

    /**
     * Set new domain, to be called prior to initSurface.
     * 
     * @param domain
     * @param surface
     */
    @Override
    public boolean setSurface(PgElementSet domain, PgElementSet surface) {
        super.setSurface(domain, surface);
        // Allocate the storage for the gradients.
        int noe = domain.getNumElements();
        int dim = domain.getDimOfVertices();
        // Storage is reallocated only when the element count changes.
        if (m_gradFi == null || m_gradFi.length != noe) {
            m_gradFi = new PdVector[noe][];
            for (int i = 0; i < noe; i++) {
                m_gradFi[i] = PdVector.realloc(null, 3, dim);
            }
        }
        computeGradients();
        // Set up boundary indices from inverse index array.
        m_bndInd = new PiVector(m_nop - m_noiv);
        int ind = 0;
        for (int i = 0; i < m_nop; i++) {
            if (m_invIndex[i] == -1) {
                m_bndInd.setEntry(ind, i);
                ind++;
            }
        }
        
        return true;
    }
    /**
     * Set vector field.
     * 
     * @param vf
     */
    public void setVectorField(PgVectorField vf) {
        m_vf = vf;
    }
    /**
     * Compute the gradients along domain.
     *
     */
    protected void computeGradients() {
        if (m_domain == null) {
            PsDebug.warning("Missing domain.");
            return;
        }
        int noe = m_domain.getNumElements();
        PiVector[] element = m_domain.getElements();
        // Get surface vertices.
        PdVector[] vertex = m_domain.getVertices();
        // Allocate temporary storage vector.
        double[] ctg = new double[3];
        PdVector[] edge = PdVector.realloc(null, 3, m_domain.getDimOfVertices());
        // The areas are cached here and reused by eval and evalGradient.
        m_areas.setSize(noe);
        // Loop over elements of the surface.
        for (int i = 0; i < noe; i++) {
            int[] elem = element[i].m_data;
            double area = m_domain.getAreaOfElement(i);
  		  	m_areas.setEntry(i, area);
            // Get the cotangents
            PuVectorGeom.ctg(ctg, vertex[elem[0]], vertex[elem[1]], vertex[elem[2]]);
            // Get the edges of element.
            int k;
            for (k = 0; k < 3; k++)
                edge[k].sub(vertex[elem[(k + 2) % 3]], vertex[elem[(k + 1) % 3]]);
            // Compute gradients of elements.
            for (k = 0; k < 3; k++) {
                // Gradient of the linear base function of vertex k: (ctg[k+1]*e[k+1] -
                // ctg[k+2]*e[k+2])/(2*area), where e[k] is the edge opposite vertex k.
                m_gradFi[i][k].blend(ctg[(k + 1) % 3], edge[(k + 1) % 3], -ctg[(k + 2) % 3], edge[(k + 2) % 3]);
                m_gradFi[i][k].multScalar(1/(2*area));
            }
        }
    }
    /**
     * Evaluate the energy.
     * 
     * @param coord coordinate vector
     * @return energy value
     */
    @Override
    public double eval(PdVector coord) {
        if (m_vf == null) {
            return super.eval(coord);
        }
        // The energy is the inherited energy minus the sum over elements of area * <grad u, v>.
        double energy = super.eval(coord);
        int noe = m_domain.getNumElements();
        PiVector[] elem = m_domain.getElements();
        PdVector[] vector = m_vf.getVectors();
        int dim = m_domain.getDimOfVertices();
        PdVector gradU = new PdVector(dim);
        
        if(vector != null && vector.length == noe) {
            for(int i = 0; i < noe; i++) {
                gradU.setConstant(0.0);
                for(int j = 0; j < 3; j++) {
                    int vInd = elem[i].m_data[j];
                    for(int k = 0; k < dim; k++) {
                        // Only the first entry of each vertex block is used as the scalar u, and
                        // grad u = sum of u_j * grad phi_j.
                        gradU.m_data[k] += coord.m_data[m_dim*vInd]*m_gradFi[i][j].m_data[k];
                    }
                }
                double area = m_areas.getEntry(i);
                energy -= PdVector.dot( gradU, vector[i])*area;
            }
              
      }
       return energy;
    }
    /**
     * Evaluate the gradient of the energy.
     * 
     * @param coord coordinates of varied surface
     * @return vector containing the gradient
     */
    @Override
    public PdVector evalGradient(PdVector coord, PdVector gradient) {
        gradient = super.evalGradient(coord, gradient);
        if (m_vf == null) {
            return gradient;
        }
        PdVector[] vector = m_vf.getVectors();
        int noe = m_domain.getNumElements();
        if(vector != null && vector.length == noe) {
            PiVector[] element = m_domain.getElements();
            // Loop over elements and add the gradient contribution.
            for (int i = 0; i < noe; i++) {
                int[] elem = element[i].m_data;
                double area = m_areas.getEntry(i);
                for (int j = 0; j < 3; j++) {
                    // The derivative of area*<grad u, v> with respect to u_j is area*<grad phi_j,
                    // v>.
                    gradient.m_data[m_dim*elem[j]] -= PdVector.dot(m_gradFi[i][j], vector[i])*area;
                }
            }
        }
        // Zero the gradient at boundary vertices.
        if (m_bZeroGradient) {
            // Zeroing happens after the vector-field term, so no boundary entry keeps a value from
            // that term.
            int num = m_bndInd.getSize();
            for (int i = 0; i < num; i++) {
                int l = m_dim * m_bndInd.getEntry(i);
                for (int k = 0; k < m_dim; k++)
                    gradient.m_data[l + k] = 0;
            }
            return gradient;
        }
        return gradient;
    }
    /**
     * Retrieve the computed gradients (array)
     */
    public PdVector[][] getGradFi() {
    	return m_gradFi;
    }

}
