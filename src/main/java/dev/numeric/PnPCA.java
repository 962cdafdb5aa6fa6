/*
 * Principal component analysis of a point set. A weighted barycenter and covariance-style sum are
 * built from all vertices or from an index subset, and the symmetric matrix is diagonalized with a
 * Jacobi solver. Eigenvectors or eigenvalues come back sorted by decreasing eigenvalue, so index 0
 * is the direction of largest spread. The transform methods move vertices in place into a given
 * frame, such as the principal axes centered at the barycenter.
 */
package dev.numeric;

import java.util.LinkedList;

import jv.geom.PgPointSet;
import jv.vecmath.PdMatrix;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;

import jvx.numeric.PnJacobi;


public class PnPCA
{

	/**
	 * Builds one unit weight per selected point, sized by indices when they are given and by the
	 * vertex count otherwise. The weighted overload then reduces to the plain mean and scatter.
	 */
	public static PdMatrix getCovarianceMatrix(PgPointSet geom, PiVector indices)
	{
		PdVector weights = new PdVector(geom.getNumVertices());
		if(indices!=null) {
			weights = new PdVector(indices.getSize());
		}
		for(int i=0; i<weights.getSize();i++) {
			weights.setEntry(i, 1);
		}

		return getCovarianceMatrix(geom, indices, weights);
	}

	/**
	 * Weights pair with points by loop position i, so with indices the weight vector must be as
	 * long as indices. The result is the sum of w times the outer product of each deviation from
	 * the weighted barycenter, and it is not divided by the total weight. For points (0,0) and
	 * (2,0) with unit weights, the barycenter is (1,0) and entry (0,0) is 2. With zero total
	 * weight the barycenter becomes non-finite.
	 */
	public static PdMatrix getCovarianceMatrix(PgPointSet geom, PiVector indices, PdVector weights)
	{
		int dim = geom.getDimOfVertices();
		PdMatrix covMat = new PdMatrix(dim);

		int nov = geom.getNumVertices();
		if(indices!=null) {
			nov = indices.getSize();
		} 
		PdVector bary = new PdVector(dim);
		PdVector vec = new PdVector(dim);
		double weightSum = 0.0;
		for(int i=0; i<nov; i++) {
			if(indices!=null) {	      
				vec.multScalar(geom.getVertex(indices.getEntry(i)), weights.getEntry(i));
				weightSum +=  weights.getEntry(i);
				bary.add(vec);
			} else {
				vec.multScalar(geom.getVertex(i), weights.getEntry(i));
				weightSum +=  weights.getEntry(i);
				bary.add(vec);
			}
		}
		bary.multScalar(1.0/weightSum);

		PdMatrix covTmp = new PdMatrix(dim);
		vec = new PdVector(dim);
		for(int i=0; i<nov; i++) {
			if(indices!=null) {
				vec.sub(bary, geom.getVertex(indices.getEntry(i)));
			} else {
				vec.sub(bary, geom.getVertex(i));
			}
			// Scaling by the square root lets the product of vec with itself, built by adjoint,
			// carry the full weight w.
			vec.multScalar(Math.sqrt(weights.getEntry(i)));
			covTmp.adjoint(vec);
			covMat.add(covTmp);
		}
		return covMat;
	}

	public static PdMatrix getCovarianceMatrix(PgPointSet geom)
	{
		return getCovarianceMatrix(geom, null);
	}

	public static PdVector[] getPrincipalComponents(PgPointSet geom)
	{
		PiVector indices = null;
		return getPrincipalComponents(geom, indices);
	}

	public static PdVector[] getPrincipalComponents(PgPointSet geom, PiVector indices)
	{
		PdVector weights = new PdVector(geom.getNumVertices());
		if(indices!=null) {
			weights = new PdVector(indices.getSize());
		}
		for(int i=0; i<weights.getSize();i++) {
			weights.setEntry(i, 1);
		}
		return getPrincipalComponents(geom, indices, weights);
	}

	/**
	 * The repeated adjacent-swap passes sort eigenvalues into decreasing order and move each
	 * eigenvector along with its value. Eigenvalues 1, 5, 3 end as 5, 3, 1, with their vectors in
	 * the same order.
	 */
	public static PdVector[] getPrincipalComponents(PgPointSet geom, PiVector indices, PdVector weights)
	{
		PdMatrix covariance = getCovarianceMatrix(geom , indices, weights);
		int dim = geom.getDimOfVertices();
		PdVector eigenVal = new PdVector(dim);
		PdVector[] eigenVec = new PdVector[dim];
		for(int i=0; i<dim; i++) {
			eigenVec[i] = new PdVector(dim);
		}
		PnJacobi.computeEigenvectors(covariance, dim, eigenVal, eigenVec);

		PdVector tmp;
		for(int i=0; i<dim; i++) {
			for(int j=0; j<dim-1; j++) {
				if(eigenVal.getEntry(j)< eigenVal.getEntry(j+1)) {
					tmp =  eigenVec[j];
					eigenVec[j] = eigenVec[j+1];
					eigenVec[j+1] = tmp;
					double t = eigenVal.m_data[j];
					eigenVal.m_data[j] = eigenVal.m_data[j+1];
					eigenVal.m_data[j+1] = t;
				}
			}
		}
		return eigenVec;
	}

	/**
	 * Takes the leading components; a count above the vertex dimension overruns the array.
	 */
	public static PdVector[] getPrincipalComponents(PgPointSet geom, int numberOfComponent)
	{
		PdVector[] components = getPrincipalComponents(geom);
		PdVector[] result = new PdVector[numberOfComponent];
		for(int i=0; i<numberOfComponent;i++) {
			result[i] = components[i];
		}
		return result;
	}

	public static PdVector getPrincipalComponent(PgPointSet geom)
	{
		PdVector result[] = getPrincipalComponents(geom); 
		return result[0];
	}
	/**
	 * The dimension is taken from the first point; a null or empty list gives an empty array.
	 */
	public static PdVector[] getPrincipalComponents(LinkedList<PdVector> points)
	{
		PgPointSet geom = null;

		if(points != null && points.size() > 0) {
			geom = new PgPointSet(points.get(0).getSize());
		} else {
			return new PdVector[0];
		}
		for (int i = 0; i < points.size(); i++) {
			geom.addVertex(points.get(i));
		}
		return(PnPCA.getPrincipalComponents(geom));
	}

	public static PdVector getPrincipalComponent(PgPointSet pointCloud, LinkedList<Integer> indices)
	{
		PdVector result[] = getPrincipalComponents(pointCloud, indices); 
		return result[0];
	}
	/**
	 * Copies the listed vertices into a new point set of dimension 3, so the vertices are taken to
	 * be 3D.
	 */
	public static PdVector[] getPrincipalComponents(PgPointSet pc, LinkedList<Integer> points)
	{
		PgPointSet geom = new PgPointSet(3);
		for(int i=0;i<points.size(); i++) {
			geom.addVertex(pc.getVertex(points.get(i)));	      
		}
		return(PnPCA.getPrincipalComponents(geom));
	}

	/**
	 * Unlike the other unit-weight overloads, this one reads indices directly, so indices must not
	 * be null.
	 */
	public static PdVector getPrincipalValues(PgPointSet geom, PiVector indices)
	{
		PdVector weights = new PdVector(0);
		for(int i=0;i<indices.getSize();i++) {
			weights.addEntry(1);
		}

		return getPrincipalValues(geom,indices,weights);
	}

	public static PdVector getPrincipalValues(PgPointSet geom, PiVector indices, PdVector weights)
	{
		PdMatrix covariance = getCovarianceMatrix(geom, indices, weights);

		int dim = geom.getDimOfVertices();
		PdVector eigenVal = new PdVector(dim);
		PdVector[] eigenVec = new PdVector[dim];
		for(int i=0; i<dim; i++) {
			eigenVec[i] = new PdVector(dim);
		}
		PnJacobi.computeEigenvectors(covariance, dim, eigenVal, eigenVec);

		PdVector tmp;
		for(int i=0; i<dim; i++) {
			for(int j=0; j<dim-1; j++) {
				if(eigenVal.getEntry(j)< eigenVal.getEntry(j+1)) {
					tmp =  eigenVec[j];
					eigenVec[j] = eigenVec[j+1];
					eigenVec[j+1] = tmp;
					double t = eigenVal.m_data[j];
					eigenVal.m_data[j] = eigenVal.m_data[j+1];
					eigenVal.m_data[j+1] = t;
				}
			}
		}
		return eigenVal;
	}

	/**
	 * Vertices are changed in place. Each is shifted by the origin, then multiplied by the inverse
	 * of the matrix whose columns are the basis vectors, which gives its coordinates in that
	 * basis.
	 */
	public static void transformCoordinateSystem(PgPointSet geom, 
			PdVector origin, 
			PdVector[] basis)
	{
		int dim = geom.getDimOfVertices();
		int nov = geom.getNumVertices();
		for(int i=0;i<nov;i++) {
			geom.getVertex(i).sub(origin);
		}  
		PdMatrix m = new PdMatrix(dim);
		for(int i=0; i<dim;i++) {
			System.arraycopy(basis[i].m_data, 0, m.m_data[i], 0, dim);      
		}
		m.transpose();
		m.invert();
		for(int i=0;i<nov;i++) {
			geom.getVertex(i).leftMultMatrix(m);
		}
	}
	/**
	 * The barycenter argument is evaluated before the transform runs, so the center comes from the
	 * untransformed vertices. Afterwards the first coordinate lies along the largest-eigenvalue
	 * axis.
	 */
	public static void transformToNormalPosition(PgPointSet geom)
	{
		int dim = geom.getDimOfVertices();
		PdVector[] eVector = getPrincipalComponents(geom);

		for(int i=0; i<dim;i++)
			eVector[i].normalize();

		transformCoordinateSystem(geom, getBarycenter(geom), eVector);
	} 
	public static PdVector getBarycenter(PgPointSet geom)
	{
		int dim = geom.getDimOfVertices();
		int nov = geom.getNumVertices();
		PdVector bary = new PdVector(dim);
		for(int i=0; i<nov; i++) {
			bary.add(geom.getVertex(i));
		}
		bary.multScalar(1.0/nov);
		return bary;
	}
	public static PdVector getBarycenter(PgPointSet geom, PiVector indices)
	{
		int dim = geom.getDimOfVertices();
		int nov = indices.getSize();
		PdVector bary = new PdVector(dim);
		for(int i=0; i<nov; i++) {
			bary.add(geom.getVertex(indices.getEntry(i)));
		}
		bary.multScalar(1.0/nov);
		return bary;
	}
}
