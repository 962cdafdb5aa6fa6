/*
 * Computes principal-axis data for polygon surfaces and tetrahedral volumes. It provides area- or
 * volume-weighted barycenters, second-moment (covariance) matrices built from exact per-triangle
 * or per-tetrahedron terms, and normals taken as the eigenvector with the smallest eigenvalue.
 * Each covariance method takes a center, which the one-argument overloads get from the matching
 * getBarycenter, and an optional index list that limits which elements count. getNormal passes a
 * covariance matrix to PnJacobi, and transformToNormalPosition chains barycenter, covariance,
 * eigen sorting and transformCoordinateSystem to move a surface into its principal-axis frame.
 * Every method is static and keeps no state between calls.
 */
package jvx.numeric;

import jv.geom.PgElementSet;
import jv.geom.PgTetraSet;
import jv.geom.PgVectorField;
import jv.object.PsDebug;
import jv.project.PgGeometry;
import jv.vecmath.PdMatrix;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;

/**
  * Methods to determine the Principal Component Analysis (PCA) of the vertices of an 
  * geometry, i.e. the eigenvectors and eigenvalues of the covariance matrix.
  */  

public class PnPCA {

  /**
   * The center is the area-weighted barycenter of the same surface, so the final subtraction of
   * center·centerᵀ yields the spread about the mean.
   */
  public static PdMatrix getCovarianceMatrix(PgElementSet geom) {
    return getCovarianceMatrix(geom, getBarycenter(geom));
  }

  /**
   * Null indices make the three-argument version visit every element.
   */
  public static PdMatrix getCovarianceMatrix(PgElementSet geom,  PdVector center) {
    return getCovarianceMatrix(geom, center, null);
  }
	
  /**
     * Computes the covariance matrix for the vertices of the elements
     * of the element set.  The entries are determined according to the
     * barycenter - but the mass matrix is not neglected.
     */
  public static PdMatrix getCovarianceMatrix(PgElementSet geom,  PdVector center,
				      int[] indices) {
    // Each polygon is fanned from its first vertex, so a quad a,b,c,d gives triangles (a,b,c) and
    // (a,c,d). For each triangle the code sums its spread about its own centroid plus
    // area·centroid·centroidᵀ, divides the sum by the total area and subtracts center·centerᵀ.
    // Elements with fewer than three vertices add nothing. A total area of zero makes every entry
    // NaN or infinite.
    double[] c = center.getEntries();
    // The six sums hold the symmetric matrix packed as xx, xy, yy, xz, yz, zz, which is the lower
    // triangle row by row.
    double[] covariance = new double[6];	
    covariance[5] = 0.0;covariance[4] = 0.0;covariance[3] = 0.0;
    covariance[2] = 0.0;covariance[1] = 0.0;covariance[0] = 0.0;		
    double sum_areas = 0.0;
    // These work vectors are reused for every triangle, so the loop allocates nothing.
    PdVector barycenter = new PdVector(3);
    PdVector e1Vec = new PdVector(3);
    PdVector e2Vec = new PdVector(3);
    // With indices given, only those element numbers are read, in array order, and a repeated
    // index is counted once per occurrence.
    int noe = indices == null ? geom.getNumElements() : indices.length;
    for(int j=0;j<noe;j+=1) {
      int i = indices == null ? j : indices[j];
      PiVector element = geom.getElement(i);
      for(int k = 2;k<element.getSize();k++){
	PdVector v_a = geom.getVertex(element.getEntry(0));
	PdVector v_b = geom.getVertex(element.getEntry(k-1));
	PdVector v_c = geom.getVertex(element.getEntry(k));
					
	double area = PdVector.area(v_a, v_b, v_c);
	sum_areas += area;
					
	barycenter.add(v_a, v_b); barycenter.add(v_c); barycenter.multScalar(1./3.);
	double[] c_t = barycenter.getEntries();
	e1Vec.sub(v_b,v_a);
	e2Vec.sub(v_c,v_a);
	double[] e1 = e1Vec.getEntries();
	double[] e2 = e2Vec.getEntries();
	// With edges e1, e2 from v_a, the term (area/18)(e1e1ᵀ+e2e2ᵀ) − (area/36)(e1e2ᵀ+e2e1ᵀ) is the
	// triangle's exact second moment about its own centroid.
	double c1 = 2*area/36.;
	double c2 = 2*area/-72.;
					
	// The mixed edge product appears in both orders, so diagonal entries carry 2*c2 while
	// off-diagonal entries add both cross terms once.
	covariance[0] += c1*(e1[0]*e1[0]+e2[0]*e2[0])+2*c2*e1[0]*e2[0];
	covariance[1] += c1*(e1[1]*e1[0]+e2[1]*e2[0])+ c2*(e1[1]*e2[0]+e1[0]*e2[1]);
	covariance[2] += c1*(e1[1]*e1[1]+e2[1]*e2[1])+2*c2*e1[1]*e2[1];
	covariance[3] += c1*(e1[2]*e1[0]+e2[2]*e2[0])+ c2*(e1[2]*e2[0]+e1[0]*e2[2]);
	covariance[4] += c1*(e1[2]*e1[1]+e2[2]*e2[1])+ c2*(e1[2]*e2[1]+e1[1]*e2[2]);
	covariance[5] += c1*(e1[2]*e1[2]+e2[2]*e2[2])+2*c2*e1[2]*e2[2];	

	// The parallel-axis term moves the triangle's central moment to the origin, so all triangles
	// sum in a common frame.
	covariance[0] += area*c_t[0]*c_t[0];
	covariance[1] += area*c_t[1]*c_t[0];
	covariance[2] += area*c_t[1]*c_t[1];
	covariance[3] += area*c_t[2]*c_t[0];
	covariance[4] += area*c_t[2]*c_t[1];
	covariance[5] += area*c_t[2]*c_t[2];
      }									
    }
    // After this division each entry is the area-mean of the matching product of x, y and z over
    // the surface.
    covariance[0] /= sum_areas;covariance[1] /= sum_areas;covariance[2] /= sum_areas;
    covariance[3] /= sum_areas;covariance[4] /= sum_areas;covariance[5] /= sum_areas;
				
    // Mean(x·xᵀ) − c·cᵀ equals mean((x−c)(x−c)ᵀ) only when c is the area-weighted mean position.
    covariance[0] -= c[0]*c[0];covariance[1] -= c[1]*c[0];covariance[2] -= c[1]*c[1];
    covariance[3] -= c[2]*c[0];covariance[4] -= c[2]*c[1];covariance[5] -= c[2]*c[2];
		
    // The last row of setEntry calls mirrors the upper entries, so the returned 3 by 3 matrix is
    // symmetric.
    PdMatrix mat = new PdMatrix(3);
    mat.setEntry(0, 0, covariance[0]);
    mat.setEntry(0, 1, covariance[1]);mat.setEntry(1, 1, covariance[2]);
    mat.setEntry(0, 2, covariance[3]);mat.setEntry(1, 2, covariance[4]);mat.setEntry(2, 2, covariance[5]);
    mat.setEntry(1, 0, covariance[1]);mat.setEntry(2, 0, covariance[3]);mat.setEntry(2, 1, covariance[4]);				
    return mat;	
  }
	
  public static PdMatrix getCovarianceMatrix(PgTetraSet geom) {
    return getCovarianceMatrix(geom, getBarycenter(geom));
  }

  public static PdMatrix getCovarianceMatrix(PgTetraSet geom,  PdVector center) {
    return getCovarianceMatrix(geom, center, null);
  }
	
  /**
   * Follows the surface version with volumes in place of areas: volume·centroid·centroidᵀ plus an
   * edge-based term per pass, divided by the summed volume, minus center·centerᵀ. A summed volume
   * of zero gives NaN or infinite entries.
   */
  public static PdMatrix getCovarianceMatrix(PgTetraSet geom,  PdVector center,
				      int[] indices) {
    double[] c = center.getEntries();
    double[] covariance = new double[6];	
    covariance[5] = 0.0;covariance[4] = 0.0;covariance[3] = 0.0;
    covariance[2] = 0.0;covariance[1] = 0.0;covariance[0] = 0.0;		
    double sum_vols = 0.0;
    PdVector barycenter = new PdVector(3);
    PdVector e1Vec = new PdVector(3);
    PdVector e2Vec = new PdVector(3);
    PdVector e3Vec = new PdVector(3);
    int noe = indices == null ? geom.getNumTetras() : indices.length;
    for(int j=0;j<noe;j+=1) {
      int i = indices == null ? j : indices[j];
      PiVector element = geom.getElement(i);
      PdVector v_a = geom.getVertex(element.getEntry(0));
      for(int k = 2;k<element.getSize();k++){

	PdVector v_b = geom.getVertex(element.getEntry(k-2));
	PdVector v_c = geom.getVertex(element.getEntry(k-1));
	PdVector v_d = geom.getVertex(element.getEntry(k));
					
	double vol = geom.getVolumeOfTetra(i);
	sum_vols += vol;
					
	PgGeometry.getCenterOfElement(barycenter,geom.getVertices(), element.getEntries());
	double[] c_t = barycenter.getEntries();
	e1Vec.sub(v_b,v_a);
	e2Vec.sub(v_c,v_a);
	e3Vec.sub(v_d,v_a);
	double[] e1 = e1Vec.getEntries();
	double[] e2 = e2Vec.getEntries();
	double[] e3 = e3Vec.getEntries();
	double c1 = 2*vol*17./1920;
	double c2 = 2*vol/1920;
					
	covariance[0] += c1*(e1[0]*e1[0]+e2[0]*e2[0]+e3[0]*e3[0])+
	  2*c2*(e1[0]*e2[0]+e2[0]*e3[0]+e3[0]*e1[0]);
	covariance[1] += c1*(e1[1]*e1[0]+e2[1]*e2[0]+e3[1]*e3[0])+
	  c2*(e1[1]*e2[0]+e1[0]*e2[1]+e2[1]*e3[0]+e2[0]*e3[1]+e3[1]*e1[0]+e3[0]*e1[1]);
	covariance[2] += c1*(e1[1]*e1[1]+e2[1]*e2[1]+e3[1]*e3[1])+
	  2*c2*(e1[1]*e2[1]+e2[1]*e3[1]+e3[1]*e1[1]);
	covariance[3] += c1*(e1[2]*e1[0]+e2[2]*e2[0]+e3[2]*e3[0])+
	  c2*(e1[2]*e2[0]+e1[0]*e2[2]+e2[2]*e3[0]+e2[0]*e3[2]+e3[2]*e1[0]+e3[0]*e1[2]);
	covariance[4] += c1*(e1[2]*e1[1]+e2[2]*e2[1]+e3[2]*e3[1])+
	  c2*(e1[2]*e2[1]+e1[1]*e2[2]+e2[2]*e3[1]+e2[1]*e3[2]+e3[2]*e1[1]+e3[1]*e1[2]);
	covariance[5] += c1*(e1[2]*e1[2]+e2[2]*e2[2]+e3[2]*e3[2])+
	  2*c2*(e1[2]*e2[2]+e2[2]*e3[2]+e3[2]*e1[2]);	

	// This is the same parallel-axis term as in the surface version, weighted by volume.
	covariance[0] += vol*c_t[0]*c_t[0];
	covariance[1] += vol*c_t[1]*c_t[0];
	covariance[2] += vol*c_t[1]*c_t[1];
	covariance[3] += vol*c_t[2]*c_t[0];
	covariance[4] += vol*c_t[2]*c_t[1];
	covariance[5] += vol*c_t[2]*c_t[2];
	

      }									
    }
    // Every pass adds its volume to sum_vols, so the division matches the weights used in the sums
    // above.
    covariance[0] /= sum_vols;covariance[1] /= sum_vols;covariance[2] /= sum_vols;
    covariance[3] /= sum_vols;covariance[4] /= sum_vols;covariance[5] /= sum_vols;
				
    covariance[0] -= c[0]*c[0];covariance[1] -= c[1]*c[0];covariance[2] -= c[1]*c[1];
    covariance[3] -= c[2]*c[0];covariance[4] -= c[2]*c[1];covariance[5] -= c[2]*c[2];
    PdMatrix mat = new PdMatrix(3);
    mat.setEntry(0, 0, covariance[0]);
    mat.setEntry(0, 1, covariance[1]);mat.setEntry(1, 1, covariance[2]);
    mat.setEntry(0, 2, covariance[3]);mat.setEntry(1, 2, covariance[4]);mat.setEntry(2, 2, covariance[5]);
    mat.setEntry(1, 0, covariance[1]);mat.setEntry(2, 0, covariance[3]);mat.setEntry(2, 1, covariance[4]);				
    return mat;	
  }
  	/**
  	 * Computes a weighted second moment of the listed tetrahedra about center. Each tetrahedron's
  	 * volume is multiplied by the first component of the field vector with the same tetra number.
  	 * Centroid offsets from center are used directly, and the sums are neither divided by the
  	 * total weight nor reduced by center·centerᵀ, so entries grow with the total weighted volume.
  	 * A positive overall scale leaves eigenvectors unchanged and scales eigenvalues. indices must
  	 * not be null, and exactly four vertices per tetrahedron are read.
  	 */
  	public static PdMatrix getWeightedCovarianceMatrix(PgTetraSet geom, PgVectorField vf, PdVector center, int[]indices){
  	  double[] c = center.getEntries();
  	  double[] covariance = new double[6];	
  	  covariance[5] = 0.0;covariance[4] = 0.0;covariance[3] = 0.0;
  	  covariance[2] = 0.0;covariance[1] = 0.0;covariance[0] = 0.0;		
  	  PdVector barycenter = new PdVector(3);
  	  PdVector e1Vec = new PdVector(3);
  	  PdVector e2Vec = new PdVector(3);
  	  PdVector e3Vec = new PdVector(3);
  	  int noe = indices.length;
  	  for(int j=0;j<noe;j+=1) {
  	 	  int i=indices[j];
  	      PiVector element = geom.getTetra(i);
  	      PdVector v_a = geom.getVertex(element.getEntry(0));
  	      PdVector v_b = geom.getVertex(element.getEntry(1));
  	      PdVector v_c = geom.getVertex(element.getEntry(2));
  	      PdVector v_d = geom.getVertex(element.getEntry(3));
  	      // The field is indexed by the tetra number i, not by the position j in indices, so it
  	      // needs a vector for every tetra number that occurs.
  	      double f = vf.getVector(i).getFirstEntry();
  	      double vol = geom.getVolumeOfTetra(i)*f;
  		
  	      PgGeometry.getCenterOfElement(barycenter,geom.getVertices(), element.getEntries());
  	      double[] c_t = barycenter.getEntries();
  	      e1Vec.sub(v_b,v_a);
  	      e2Vec.sub(v_c,v_a);
  	      e3Vec.sub(v_d,v_a);
  	      double[] e1 = e1Vec.getEntries();
  	      double[] e2 = e2Vec.getEntries();
  	      double[] e3 = e3Vec.getEntries();
  	      double c1 = 2*vol*17./1920;
  	      double c2 = 2*vol/1920;
  	 				
  	      covariance[0] += c1*(e1[0]*e1[0]+e2[0]*e2[0]+e3[0]*e3[0])+
  	        2*c2*(e1[0]*e2[0]+e2[0]*e3[0]+e3[0]*e1[0]);
  	      covariance[1] += c1*(e1[1]*e1[0]+e2[1]*e2[0]+e3[1]*e3[0])+
  	        c2*(e1[1]*e2[0]+e1[0]*e2[1]+e2[1]*e3[0]+e2[0]*e3[1]+e3[1]*e1[0]+e3[0]*e1[1]);
  	      covariance[2] += c1*(e1[1]*e1[1]+e2[1]*e2[1]+e3[1]*e3[1])+
  	        2*c2*(e1[1]*e2[1]+e2[1]*e3[1]+e3[1]*e1[1]);
  	      covariance[3] += c1*(e1[2]*e1[0]+e2[2]*e2[0]+e3[2]*e3[0])+
  	        c2*(e1[2]*e2[0]+e1[0]*e2[2]+e2[2]*e3[0]+e2[0]*e3[2]+e3[2]*e1[0]+e3[0]*e1[2]);
  	      covariance[4] += c1*(e1[2]*e1[1]+e2[2]*e2[1]+e3[2]*e3[1])+
  	        c2*(e1[2]*e2[1]+e1[1]*e2[2]+e2[2]*e3[1]+e2[1]*e3[2]+e3[2]*e1[1]+e3[1]*e1[2]);
  	      covariance[5] += c1*(e1[2]*e1[2]+e2[2]*e2[2]+e3[2]*e3[2])+
  	        2*c2*(e1[2]*e2[2]+e2[2]*e3[2]+e3[2]*e1[2]);	
  	      // Because offsets from center are taken here, no final subtraction is needed.
  	      covariance[0] += vol*(c_t[0]-c[0])*(c_t[0]-c[0]);
  	      covariance[1] += vol*(c_t[1]-c[1])*(c_t[0]-c[0]);
  	      covariance[2] += vol*(c_t[1]-c[1])*(c_t[1]-c[1]);
  	      covariance[3] += vol*(c_t[2]-c[2])*(c_t[0]-c[0]);
  	      covariance[4] += vol*(c_t[2]-c[2])*(c_t[1]-c[1]);
  	      covariance[5] += vol*(c_t[2]-c[2])*(c_t[2]-c[2]);
  		
  	  }
  	PdMatrix mat = new PdMatrix(3);
  	mat.setEntry(0, 0, covariance[0]);
      mat.setEntry(0, 1, covariance[1]);mat.setEntry(1, 1, covariance[2]);
      mat.setEntry(0, 2, covariance[3]);mat.setEntry(1, 2, covariance[4]);mat.setEntry(2, 2, covariance[5]);
      mat.setEntry(1, 0, covariance[1]);mat.setEntry(2, 0, covariance[3]);mat.setEntry(2, 1, covariance[4]);	
  	  return mat; 
  	}
	

  	/**
  	 * Each listed tetrahedron counts with its plain volume, but its centroid is mapped by
  	 * tensorField[i] before the centroid term, while the edge term uses the unmapped edges. The
  	 * sums are divided by the total volume and center·centerᵀ is subtracted. The result is
  	 * therefore a spread about center when center is the volume-weighted mean of the mapped
  	 * centroids, which getWeightedBarycenter(geom, tensorField, indices) returns.
  	 */
  	public static PdMatrix getWeightedCovarianceMatrix(PgTetraSet geom, PdMatrix[] tensorField, PdVector center, int[]indices){
  	  double[] c = center.getEntries();
  	  double[] covariance = new double[6];	
  	  covariance[5] = 0.0;covariance[4] = 0.0;covariance[3] = 0.0;
  	  covariance[2] = 0.0;covariance[1] = 0.0;covariance[0] = 0.0;		
  	  double sum_vols = 0.0;
  	  PdVector barycenter = new PdVector(3);
  	  PdVector e1Vec = new PdVector(3);
  	  PdVector e2Vec = new PdVector(3);
  	  PdVector e3Vec = new PdVector(3);
  	  int noe = indices.length;
  	  for(int j=0;j<noe;j+=1) {
  	 	  int i=indices[j];

  	      PiVector element = geom.getTetra(i);
  	      PdVector v_a = geom.getVertex(element.getEntry(0));
  	      PdVector v_b = geom.getVertex(element.getEntry(1));
  	      PdVector v_c = geom.getVertex(element.getEntry(2));
  	      PdVector v_d = geom.getVertex(element.getEntry(3));
  	      double vol = geom.getVolumeOfTetra(i);
  	      PdMatrix tensor = tensorField[i];
  	      sum_vols += vol;
  		
  	      PgGeometry.getCenterOfElement(barycenter,geom.getVertices(), element.getEntries());
  	      // The centroid is recomputed into barycenter on every pass, so each tensor is applied
  	      // once per tetrahedron and does not compound.
  	      barycenter.leftMultMatrix(tensor);
  	      double[] c_t = barycenter.getEntries();
  	      e1Vec.sub(v_b,v_a);
  	      e2Vec.sub(v_c,v_a);
  	      e3Vec.sub(v_d,v_a);
  	      double[] e1 = e1Vec.getEntries();
  	      double[] e2 = e2Vec.getEntries();
  	      double[] e3 = e3Vec.getEntries();
  	      double c1 = 2*vol*17./1920;
  	      double c2 = 2*vol/1920;
  	 				
  	      covariance[0] += c1*(e1[0]*e1[0]+e2[0]*e2[0]+e3[0]*e3[0])+
  	        2*c2*(e1[0]*e2[0]+e2[0]*e3[0]+e3[0]*e1[0]);
  	      covariance[1] += c1*(e1[1]*e1[0]+e2[1]*e2[0]+e3[1]*e3[0])+
  	        c2*(e1[1]*e2[0]+e1[0]*e2[1]+e2[1]*e3[0]+e2[0]*e3[1]+e3[1]*e1[0]+e3[0]*e1[1]);
  	      covariance[2] += c1*(e1[1]*e1[1]+e2[1]*e2[1]+e3[1]*e3[1])+
  	        2*c2*(e1[1]*e2[1]+e2[1]*e3[1]+e3[1]*e1[1]);
  	      covariance[3] += c1*(e1[2]*e1[0]+e2[2]*e2[0]+e3[2]*e3[0])+
  	        c2*(e1[2]*e2[0]+e1[0]*e2[2]+e2[2]*e3[0]+e2[0]*e3[2]+e3[2]*e1[0]+e3[0]*e1[2]);
  	      covariance[4] += c1*(e1[2]*e1[1]+e2[2]*e2[1]+e3[2]*e3[1])+
  	        c2*(e1[2]*e2[1]+e1[1]*e2[2]+e2[2]*e3[1]+e2[1]*e3[2]+e3[2]*e1[1]+e3[1]*e1[2]);
  	      covariance[5] += c1*(e1[2]*e1[2]+e2[2]*e2[2]+e3[2]*e3[2])+
  	        2*c2*(e1[2]*e2[2]+e2[2]*e3[2]+e3[2]*e1[2]);	
  	      covariance[0] += vol*c_t[0]*c_t[0];
  	      covariance[1] += vol*c_t[1]*c_t[0];
  	      covariance[2] += vol*c_t[1]*c_t[1];
  	      covariance[3] += vol*c_t[2]*c_t[0];
  	      covariance[4] += vol*c_t[2]*c_t[1];
  	      covariance[5] += vol*c_t[2]*c_t[2];
 
  	  }
  	  covariance[0] /= sum_vols;covariance[1] /= sum_vols;covariance[2] /= sum_vols;
  	    covariance[3] /= sum_vols;covariance[4] /= sum_vols;covariance[5] /= sum_vols;
  				
  	    covariance[0] -= c[0]*c[0];covariance[1] -= c[1]*c[0];covariance[2] -= c[1]*c[1];
  	    covariance[3] -= c[2]*c[0];covariance[4] -= c[2]*c[1];covariance[5] -= c[2]*c[2];
  	  PdMatrix mat = new PdMatrix(3);
  	  mat.setEntry(0, 0, covariance[0]);
  	  mat.setEntry(0, 1, covariance[1]);mat.setEntry(1, 1, covariance[2]);
  	  mat.setEntry(0, 2, covariance[3]);mat.setEntry(1, 2, covariance[4]);mat.setEntry(2, 2, covariance[5]);
  	  mat.setEntry(1, 0, covariance[1]);mat.setEntry(2, 0, covariance[3]);mat.setEntry(2, 1, covariance[4]);			
  	  return mat; 
  	}

  /**
   * Returns Σ areaᵢ·centerᵢ / Σ areaᵢ over all elements. For example, areas 1 and 3 with centers
   * (0,0,0) and (4,0,0) give (3,0,0). With no elements, or a total area of zero, the final scaling
   * by 1/0 leaves NaN or infinite entries.
   */
  public static PdVector getBarycenter(PgElementSet geom) {
    PdVector c = new PdVector(0.,0.,0.);
    double sum_areas = 0.0;
    // c_t is one scratch vector shared by all elements; it is scaled and added before the next
    // element is read.
    PdVector c_t = new PdVector(3);
    int noe = geom.getNumElements();
    for(int i=0;i<noe;i+=1){
      PiVector element = geom.getElement(i);
      double area = geom.getAreaOfElement(i);
      sum_areas += area;
      PgGeometry.getCenterOfElement(c_t,geom.getVertices(), element.getEntries());
      c_t.multScalar(area);
      c.add(c_t);
    }
    c.multScalar(1.0/sum_areas);
    return c;		
  }
	
  /**
   * Volume-weighted counterpart of the surface barycenter, using getVolumeOfTetra as each weight;
   * a total volume of zero gives NaN or infinite entries.
   */
  public static PdVector getBarycenter(PgTetraSet geom) {
    PdVector c = new PdVector(0.,0.,0.);
    double sum_vols = 0.0;
    PdVector c_t = new PdVector(3);
    int noe = geom.getNumTetras();
    for(int i=0;i<noe;i+=1){
      PiVector element = geom.getTetra(i);
      double vol = geom.getVolumeOfTetra(i);
      sum_vols += vol;
      PgGeometry.getCenterOfElement(c_t,geom.getVertices(), element.getEntries());
      c_t.multScalar(vol);
      c.add(c_t);
    }
    c.multScalar(1.0/sum_vols);
    return c;		
  }
	
  /**
   * Same area-weighted mean restricted to the listed elements; a repeated index counts its element
   * once per occurrence.
   */
  public static PdVector getBarycenter(PgElementSet geom, int[]indices) {
    PdVector c = new PdVector(0.,0.,0.);
    double sum_areas = 0.0;
    PdVector c_t = new PdVector(3);
    int noe = indices.length;
    for(int j=0;j<noe;j+=1){
      int i=indices[j];
      PiVector element = geom.getElement(i);
      double area = geom.getAreaOfElement(i);
      sum_areas += area;
      PgGeometry.getCenterOfElement(c_t,geom.getVertices(), element.getEntries());
      c_t.multScalar(area);
      c.add(c_t);
    }
    c.multScalar(1.0/sum_areas);
    return c;		
  }
	
	/**
	 * Volume-weighted mean over the listed indices only.
	 */
	public static PdVector getBarycenter(PgTetraSet geom, int[]indices) {
		PdVector c = new PdVector(0.,0.,0.);
		double sum_vols = 0.0;
		PdVector c_t = new PdVector(3);
		int noe = indices.length;
		for(int j=0;j<noe;j+=1){
		  int i=indices[j];
			PiVector element = geom.getElement(i);
			double vol = geom.getVolumeOfTetra(i);
			sum_vols += vol;
			PgGeometry.getCenterOfElement(c_t,geom.getVertices(), element.getEntries());
			c_t.multScalar(vol);
			c.add(c_t);
		}
		c.multScalar(1.0/sum_vols);
		return c;		
	}
	
	/**
	 * Each weight is the volume times the first field component of that tetrahedron, and the
	 * weights also form the divisor. For example, equal volumes with f = 1 and 3 and centers
	 * (0,0,0) and (4,0,0) give (3,0,0). Weights that sum to zero give NaN or infinite entries.
	 */
	public static PdVector getWeightedBarycenter(PgTetraSet geom, PgVectorField vf, int[]indices) {
		PdVector c = new PdVector(0., 0., 0.);
		double sum_vols = 0.0;
		PdVector c_t = new PdVector(3);
		int noe = indices.length;
		for (int j = 0; j < noe; j += 1){
	      int i=indices[j]; 	         
			PiVector element = geom.getTetra(i);

			double f = vf.getVector(i).getFirstEntry();
			double vol = geom.getVolumeOfTetra(i) * f;
			sum_vols += vol;

			PgGeometry.getCenterOfElement(c_t, geom.getVertices(), element
					.getEntries());
			c_t.multScalar(vol);
			c.add(c_t);
		}
		c.multScalar(1.0 / sum_vols);
		return c;
	}
	
	
  /**
   * Returns the unit eigenvector of the smallest covariance eigenvalue about center, which is the
   * direction of least spread. For a nearly planar surface this is the plane's normal direction.
   */
  public static PdVector getNormal(PgElementSet geom, PdVector center) {
    PdVector eValue = new PdVector(3);
    PdVector[] eVector = PdVector.realloc(null,3 ,3);
    PnJacobi.computeEigenvectors(getCovarianceMatrix(geom, center), 3, eValue, eVector);
    // Ties go to the later index: eigenvalues (2,2,5) pick 1 because 0<1 fails, and (1,1,1) pick
    // 2.
    int smallestIndex =
      (eValue.getEntry(0)<eValue.getEntry(1)) &&
      (eValue.getEntry(0)<eValue.getEntry(2)) ? 0 :
      eValue.getEntry(1)<eValue.getEntry(2) ? 1 : 2;
    PdVector normal = PdVector.copyNew(eVector[smallestIndex]);
    normal.normalize();
    return normal;
  }
	
	/**
	 * Volume counterpart: the axis along which the tetrahedra spread least about center.
	 */
	public static PdVector getNormal(PgTetraSet geom, PdVector center) {
		PdVector eValue = new PdVector(3);
		PdVector[] eVector = PdVector.realloc(null,3 ,3);
		PnJacobi.computeEigenvectors(getCovarianceMatrix(geom, center), 3, eValue, eVector);
		int smallestIndex =
			(eValue.getEntry(0)<eValue.getEntry(1)) &&
			(eValue.getEntry(0)<eValue.getEntry(2)) ? 0 :
						eValue.getEntry(1)<eValue.getEntry(2) ? 1 : 2;
		PdVector normal = PdVector.copyNew(eVector[smallestIndex]);
		normal.normalize();
		return normal;
	}
	
	/**
	 * Same selection, using only the listed elements for the covariance.
	 */
	public static PdVector getNormal(PgElementSet geom, PdVector center, int[]indices) {
		PdVector eValue = new PdVector(3);
		PdVector[] eVector = PdVector.realloc(null,3 ,3);
		PnJacobi.computeEigenvectors(getCovarianceMatrix(geom, center, indices), 3, eValue, eVector);
		int smallestIndex =
			(eValue.getEntry(0)<eValue.getEntry(1)) &&
			(eValue.getEntry(0)<eValue.getEntry(2)) ? 0 :
						eValue.getEntry(1)<eValue.getEntry(2) ? 1 : 2;
		PdVector normal = PdVector.copyNew(eVector[smallestIndex]);
		normal.normalize();
		return normal;
	}
	
	/**
	 * Same selection, using only the listed tetrahedra.
	 */
	public static PdVector getNormal(PgTetraSet geom, PdVector center, int[]indices) {
		PdVector eValue = new PdVector(3);
		PdVector[] eVector = PdVector.realloc(null,3 ,3);
		PnJacobi.computeEigenvectors(getCovarianceMatrix(geom, center, indices), 3, eValue, eVector);
		int smallestIndex =
			(eValue.getEntry(0)<eValue.getEntry(1)) &&
			(eValue.getEntry(0)<eValue.getEntry(2)) ? 0 :
						eValue.getEntry(1)<eValue.getEntry(2) ? 1 : 2;
		PdVector normal = PdVector.copyNew(eVector[smallestIndex]);
		normal.normalize();
		return normal;
	}
	
	/**
	 * Uses the unnormalized field-weighted covariance; the scale does not affect which eigenvector
	 * has the smallest eigenvalue when the weights are positive.
	 */
	public static PdVector getWeightedNormal(PgTetraSet geom, PgVectorField vf, PdVector center, int[]indices) {
		PdVector eValue = new PdVector(3);
		PdVector[] eVector = PdVector.realloc(null,3 ,3);
		PnJacobi.computeEigenvectors(getWeightedCovarianceMatrix(geom, vf, center, indices),3,eValue,eVector);
		int smallestIndex =
				(eValue.getEntry(0)<eValue.getEntry(1)) &&
						(eValue.getEntry(0)<eValue.getEntry(2)) ? 0 :
							eValue.getEntry(1)<eValue.getEntry(2) ? 1 : 2;
		PdVector normal = PdVector.copyNew(eVector[smallestIndex]);
		normal.normalize();
		return normal;					
	}
	
	
	/**
	 * Each mapped center is weighted by plain volume and the sum is divided by the total plain
	 * volume. A total of zero gives NaN or infinite entries.
	 */
	public static PdVector getWeightedBarycenter(PgTetraSet geom, PdMatrix[] tensorField, int[]indices) {
		PdVector c = new PdVector(0., 0., 0.);
		double sum_vols = 0.0;
		PdVector c_t = new PdVector(3);
		int noe = indices.length;
		for (int j = 0; j < noe; j += 1){
	      int i=indices[j]; 	         
			PiVector element = geom.getTetra(i);
			PdMatrix tensor = tensorField[i];
			double vol = geom.getVolumeOfTetra(i);
			sum_vols += vol;

			PgGeometry.getCenterOfElement(c_t, geom.getVertices(), element
					.getEntries());
			// The tensor is applied once, so each centre is mapped by the tensor before
			// weighting.
			c_t.leftMultMatrix(tensor);
			c_t.multScalar(vol);
			c.add(c_t);
		}
		c.multScalar(1.0 / sum_vols);
		return c;
	}

	/**
	 * Moves the surface so its barycenter is the origin and its coordinate axes follow the
	 * principal directions, largest spread first. Vector fields are then passed through the same
	 * transform.
	 */
	public static void transformToNormalPosition(PgElementSet geom) {
    int dim = geom.getDimOfVertices();
    // The covariance matrix here is always 3 by 3, while dim comes from the vertices.
    PdMatrix covariance = PnPCA.getCovarianceMatrix(geom);		
    PdVector eigenVal = new PdVector(dim);
    PdVector[] eigenVec = new PdVector[dim];
    for(int i=0;i<dim;i+=1) {
      eigenVec[i] = new PdVector(dim);
    }
    PnJacobi.computeEigenvectors(covariance, dim, eigenVal ,eigenVec);
			
    // sort eigenvectors by descending eigenvalue
    for(int i = 0;i<dim;i+=1){
      // This is a bubble sort of dim passes, and vectors move with their values so the pairs stay
      // matched. For values (1,3,2), the first pass gives (3,1,2) and then (3,2,1).
      for(int j = 0;j<dim-1;j+=1){
	if(eigenVal.getEntry(j)<eigenVal.getEntry(j+1)){
	  PdVector temp =eigenVec[j];
	  eigenVec[j] = eigenVec[j+1];
	  eigenVec[j+1] = temp;
	  // The values are swapped through m_data directly so they stay aligned with the swapped
	  // vectors.
	  double t = eigenVal.m_data[j];
	  eigenVal.m_data[j] = eigenVal.m_data[j+1];
	  eigenVal.m_data[j+1] = t;
	}
      }	
    }
    // Unit-length axes keep the new coordinates on the original length scale when the axes are
    // mutually orthogonal.
    for(int i = 0;i<dim;i+=1){
      eigenVec[i].normalize();
    }
    // The barycenter is evaluated before the call moves any vertex. After the call, coordinate 0
    // runs along the axis of largest spread.
    PnPCA.transformCoordinateSystem(geom, PnPCA.getBarycenter(geom) ,eigenVec , geom.getNumVertices(), geom.getNumElements());
		
    // Normals are rebuilt after the vertices move, so they match the new positions.
    geom.makeElementNormals();
    int numVf = geom.getNumVectorFields();

    for(int vf = 0;vf<numVf;vf+=1){
      PgVectorField field = geom.getVectorField(vf);
      PnPCA.transformCoordinateSystem(field, PnPCA.getBarycenter(geom),eigenVec , geom.getNumVertices(), geom.getNumElements());
    }
  }
	
	
  /**
   * Every one of the first nov vertices is translated by −origin in place, then mapped by the
   * inverse of the basis matrix. Element sets map their vertices. Vector fields map one vector per
   * element (noe) or per vertex (nov), depending on getBasedOn, and any other value leaves the
   * vectors unchanged. Other geometry types are only translated, and an error is reported.
   */
  public static void transformCoordinateSystem(PgGeometry geom,
					       PdVector origin, PdVector[] basis,
					       int nov, int noe) 
  {
     
     
    int dim = geom.getDimOfVertices();
    for(int i =0;i<nov;i+=1) {
      // The translation runs before the type check, so it applies to every geometry type,
      // including those that reach the error branch.
      geom.getVertex(i).sub(origin);
    }
    // Row i receives basis[i]; after the transpose the basis vectors are columns, and the inverse
    // maps world components to components along the basis. For an orthonormal basis each new
    // coordinate is the dot product with one basis vector. For example, the basis (0,1,0),
    // (1,0,0), (0,0,1) swaps x and y, so (2,5,0) becomes (5,2,0).
    PdMatrix m = new PdMatrix(dim);
    for(int i =0;i<dim;i+=1) {
      System.arraycopy(basis[i].m_data, 0, m.m_data[i], 0, dim);
    }
    m.transpose();
    // The basis vectors must be linearly independent for this inverse to exist.
    m.invert();	
     
    // Subclasses of PgElementSet or PgVectorField are matched as well.
    if(geom instanceof PgElementSet) {       
      // Only the first nov vertex positions are mapped; element normals are not touched here.
      for(int i =0;i<nov;i+=1) {
		geom.getVertex(i).leftMultMatrix(m);
      }
      return;
    }
    if(geom instanceof PgVectorField) {
      PgVectorField field = (PgVectorField) geom;
      // 1: vectors based on elements
      if(field.getBasedOn()==1){
		for(int e = 0;e<noe;e+=1) {
	  		field.getVector(e).leftMultMatrix(m);
		}
		return;
      }
      // 0: vectors based on vertices
      if(field.getBasedOn()==0){
			for(int v = 0;v<nov;v+=1) {
	  			field.getVector(v).leftMultMatrix(m);
			}
			return;
		}
    }
    else PsDebug.error("Was asked to transform a coordinate system of geometry " 
			+ geom.getClass() +  " which is neither a PgPointSet nor a PgElementSet nor a PgVectorField.");
  }
}
