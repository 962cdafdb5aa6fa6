package brilaLio.modules.fieldGenerator;

import dev6.numeric.PnCSparseCholesky;
import dev6.numeric.PnConjugateGradientMatrixMT;

import mineVik.PgCovering;
import mineVik.PgFrameField;
import mineVik.PnCovering;
import mineVik.PnFrameField;
import mineVik.PnStiffMatrixOnCovering;

import jalmeNix.PgGraphOnElementSet;
import jalmeNix.PnGraphOnElementSet;

import brilaLio.apps.PwParameterizerBase;
import brilaLio.geom.PgParamGeom;

import jv.number.PuDouble;
import jv.object.PsDebug;
import jv.object.PsObject;
import jv.object.PsPanel;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;
import jv.vecmath.PuMath;

import jvx.numeric.PnSparseMatrix;

/**
 * This energy relaxes the matching of the frame field.
 */
public class PmRelaxEnergyCurl extends PsObject implements PmRelaxEnergyIf {
	protected PwParameterizerBase 	m_parameterizer;
	protected PgParamGeom			m_geom;
	private PdVector 				m_coord; 		// Per e: rotationAngle and scaling factor
	private PgFrameField 			m_curlFreeField;
	private PdVector 				m_rv;
	private PuDouble 				m_alignmentWeight;// Weight for the alignment term

	public PmRelaxEnergyCurl() {
		m_alignmentWeight = new PuDouble("Improve Alignment", this);
		// The weight ranges from 0 to 10 and defaults to 1.
		m_alignmentWeight.setDefBounds(0, 10, 0.1, 1);
		m_alignmentWeight.setDefValue(1);
		if (getClass() == PmRelaxEnergyCurl.class)
			init();
	}
	
	public void setParameterizer(PwParameterizerBase parameterizer) {
		m_parameterizer = parameterizer;
		m_geom = m_parameterizer.getGeometry();
		
		// Per e: rotationAngle and scaling factor
		m_coord = new PdVector(2 * m_geom.getNumEdges());
		
		m_curlFreeField = new PgFrameField(m_geom.getCovering());
		m_curlFreeField.assureFields();
	}
	
	public void cleanup() {
		m_coord = null;
		m_curlFreeField = null;
		m_rv = null;
		m_coord = null;
	}
	
	public void init() {
		m_alignmentWeight.init();
	}
	
	public boolean update(Object event) {
		// Weight changes are consumed here and not passed to the superclass.
		if(event == m_alignmentWeight){
			return true;
		}
		return super.update(event);
	}
	
	public PsPanel getInfoPanel() {
		PsPanel p = new PsPanel();
		p.add(m_alignmentWeight.getInfoPanel());
		
		return p;
	}
	
	public String toString() {
		return "Size of Curl";
	}

	/**
	 * Computes the energy which corresponds to the alignment of the frame field
	 * @param geom geometry of the frame field
	 * @param curlFreeField the curl free field to align the frame field with
	 * @return energy (0 if the frame field is aligned with a curl free field)
	 */
	public static double computeAlignment(PgParamGeom geom, PgFrameField curlFreeField){
		double alignment = 0;
		
		int noe = geom.getNumElements();
		for(int e = 0; e < noe; ++e){
			// Elements with zero trust weight add nothing.
			if(geom.getTrustWeights().m_data[e] != 0){ 
				PdVector direction = geom.getSparseField().getVector(e);
				PdVector vector0 = curlFreeField.getField(0).getVector(e);
				PdVector vector1 = curlFreeField.getField(1).getVector(e);
				double dist0 = Math.abs(PdVector.dot(direction, vector0));
				double dist1 = Math.abs(PdVector.dot(direction, vector1));
				// Uses the smaller absolute dot product, so the term is zero when the sparse
				// direction is orthogonal to either curl-free vector.
				double align = PuMath.sqr(Math.min(dist0, dist1)) / geom.getFrameScaleFactor();
				double area = geom.getAreaOfElement(e);
				
				alignment += geom.getTrustWeights().m_data[e]*area*align; // without trust weights, non empty sparse field is ignored
			}
		}
		
		return alignment;
	}

	private double computeEnergy() {
		m_geom.setUpdateField(true);
		PgCovering covering = m_geom.getCovering();
		PiVector[] vertexRotation = PnCovering.makeVertexRotation(covering);
		
		PnSparseMatrix matrix = PnStiffMatrixOnCovering.computeStiffnessMatrix(m_geom, covering, vertexRotation, false, null); 
		// A small diagonal shift regularizes the system before compression and solving.
		matrix.addDiagonal(1e-9);
		matrix.compress();
		
		m_rv = PnStiffMatrixOnCovering.computeRightVector(m_geom, m_geom.getFrameField(), vertexRotation, null, false, true, null);
		
		// Tries Cholesky first and falls back to conjugate gradients when no factor is returned.
		// Without a parameterizer it returns MAX_VALUE, which never counts as an improvement in
		// the relaxer.
		PnCSparseCholesky.PnCSparseCholeskyFactor factor = PnCSparseCholesky.solve(matrix, m_coord, m_rv);
		if( factor == null){
			PsDebug.messageWithoutNewline("Error");
			PnConjugateGradientMatrixMT cg = new PnConjugateGradientMatrixMT();
			if(m_parameterizer == null){
				PsDebug.warning("missing parameterizer workshop");
				return Double.MAX_VALUE;
			}
			cg.setThreadPool(m_parameterizer.getThreadPool());
			cg.solve(matrix, m_coord, m_rv);
		}
		double energy = Math.sqrt(m_coord.dot(m_rv));
		
		//improve alignment of field to triangles 
		if(m_alignmentWeight.getValue() > 0){
			updateCurlFreeField();
			energy += m_alignmentWeight.getValue() * computeAlignment(m_geom, m_curlFreeField);
		}
		
		return energy;
	}
	
	@Override
	public double eval() {
		// update parameterization
		PmVectorAngleSmoother smoother = m_parameterizer.getSmoother();
		// Restarting the smoother makes the frame field reflect the current matching before the
		// energy is assembled.
		smoother.start();
		return computeEnergy();
	}

	
	/**
	 * updates the curl free field which corresponds to the current parametrization. 
	 * This represents the vector towards which the curl free field of the frame field should be aligned.
	 */
	public void updateCurlFreeField() {
		int numElements = m_geom.getNumElements();
		PdVector[] curlVec = {new PdVector(3), new PdVector(3)};
		
		int numCurlFreeFields = m_curlFreeField.getNumFields();
		for (int e = 0; e < numElements; ++e) {
			PnStiffMatrixOnCovering.calcGradNonConf(m_geom, m_geom.getCovering(), e, m_coord, curlVec[0], curlVec[1], true);
			for(int i = 0; i < numCurlFreeFields; ++i){ 						// per field
				PdVector curlFreeVec = m_curlFreeField.getField(i).getVector(e);
				PdVector fieldVec = m_geom.getFrameField().getField(i).getVector(e);
				// Per field: frame scale times (field vector minus the gradient from m_coord).
				curlFreeVec.blend(m_geom.getFrameScaleFactor(), fieldVec, -m_geom.getFrameScaleFactor(), curlVec[i]);
			}
		}
	}

	public void show(double energyVal) {
		// Uses m_coord from the last eval() and writes into the temporary texture, so that texture
		// must already be set.
		updateCurlFreeField();
		// The element tree is built once and then reused.
		if (m_geom.getElementTree() == null){
			m_geom.setElementTree(new PgGraphOnElementSet(m_geom, 1));
			PnGraphOnElementSet.makeShortestPathTree(m_geom.getElementTree());
		}
		PnFrameField.integrate(m_geom, m_curlFreeField, m_geom.getTmpTexture(), m_geom.getElementTree());
		m_geom.setTmpTexture(m_geom.getTmpTexture()); //trigger textureUpdate()
		m_geom.showBranchPoints(false);
		m_geom.showBranchPoints(true);
		m_geom.update(m_geom);
	}
	
	/**
	 * Return the alignment weight of the alignment-based energy
	 */
	public double getAlignmentWeight() {
		return m_alignmentWeight.getValue();
	}
	/**
	 * Set the alignment weight. This controls if the branch points should be more aligned to the input frame field.
	 */
	public void setAlignmentWeight(double alignmentWeight) {
		m_alignmentWeight.setValue(alignmentWeight);
	}
}
