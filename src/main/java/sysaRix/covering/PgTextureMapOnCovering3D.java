package sysaRix.covering;

import sysaRix.PgParamGeom3D;

import java.util.Vector;

import jv.object.PsDebug;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;

import jvx.geom.PgUtil;

/**
 * This class keeps texture map coordinates on the universal covering space 
 * for a tetrahedral mesh.
 * For each tetrahedra, a fattened structure (as the universal covering space) is kept 
 * by visiting each vertex (using m_vertexRotation) and introduce additional nodes 
 * via the basis functions defined over the 1-ring and additional 
 * nodes for each patch. A patch is the connected component of the set of cut faces 
 * of all interiour edges of the tetrahedral mesh.
 * <p> 
 * Be careful when changing the base of the texture basis, if wanted: 
 * the vertex dimension should stay constant.
 */
public class PgTextureMapOnCovering3D {
	
	/**
	 * The geometry.
	 */
	protected PgParamGeom3D m_geom;
	
	/**
	 * Coordinates of the texture map.
	 */
	private PdVector m_coord;
	
	/**
	 * Dimension of the basis of functions which are constant over each tetrahedron 
	 * and for which each vertex has a non-zero value (of the constant) at most once.
	 */
	private int m_dimVertexBasis;
	
	/**
	 * Find the vertex basis index for each vertex basis function on a vertex of a tetrahedron.
	 * These depend on m_vertexRotation. For all of them we have for,
	 * <dl>
	 * 	<dt>m_vertexBasisInd.getEntry(3 &middot; vInd + j) = -1:
	 * 		<dd> j-th coordinate basisInd function is zero on vertex vInd 
	 *     	<dt> m_vertexBasisInd.getEntry(3 &middot; vInd + j) = basisInd, with basisInd &ge; 0	
	 *      <dd> j-th coordinate of bInd-th basis function is 1 on vertex vInd
     * </dl>
	 */
	private PiVector m_vertexBasisInd;
	
	/**
	 * Find the vertex and coordinate for each basis function on a vertex of a tetrahedron.
	 * These depend on m_vertexRotation. For all of them we have for,
	 * <dl>
	 * 	<dt>basisInd &lt; m_dimVertexBasis:
		<dd> vInd = m_basisVertexInd.m_data[basisInd] / 3;
	 	<dd> coordinate = m_basisVertexInd.m_data[basisInd] % 3;
     	<dd> m_vertex[vInd] will be coorinate-th coordinate of ith basis function on coordinate-th coordinate.
     * </dl>
	 */
	private PiVector m_basisVertexInd;
	
	/**
	 * Dimension of the basis of functions which are constant over each tetrahedron 
	 * and for which vertices can attain different values.
	 */
	private int m_dimPatchBasis;
	
	/**
	 * For each vertex of each tetrahedron a (possibly empty) vector of patch basis function indices, 
	 *  counted from m_dimVertexBasis on.
	 */
	private PiVector[][] m_tetToPatchBasisInds;
	
	/**
	 * For each vertex of each tetrahedron a (possibly empty) vector of the patch basis values for a basis function at that vertex. 
	 *  m_tetToPatchBasisVals[t][locV].get(i) belongs to the basis entry m_tetToPatchBasisInds[t][locV].m_data[i].
	 */
	private Vector<PiVector>[][] m_tetToPatchBasisVals;
	
	/**
	 * Describes rotation for matching vertex-vertex across edges mapping from one tetrahedron to its neighbour HAS TO BE SET.
	 */
	protected PiVector[][] m_vertexRotation;
	
	/**
	 * Empty constructor for copy methods only.
	 */
	private PgTextureMapOnCovering3D() {
		
	}
	
	/**
	 * Construct with geometry.
	 * @param geom
	 */
	public PgTextureMapOnCovering3D(PgParamGeom3D geom) {
		m_geom = geom;
	}
	
	/**
	 * Copy via field references.
	 * @param tex
	 */
	public static PgTextureMapOnCovering3D copyNew(PgTextureMapOnCovering3D tex) {
		// m_coord gets its own vector through PdVector.copyNew. All basis tables and the rotation
		// are shared by reference with tex.
		PgTextureMapOnCovering3D newTex = new PgTextureMapOnCovering3D();
		
		newTex.m_geom = tex.m_geom;
		
		newTex.m_dimVertexBasis = tex.m_dimVertexBasis;
		newTex.m_dimPatchBasis = tex.m_dimPatchBasis;
		
		newTex.m_coord = PdVector.copyNew(tex.m_coord);
		
		newTex.m_vertexBasisInd = tex.m_vertexBasisInd;
		newTex.m_basisVertexInd = tex.m_basisVertexInd;
		
		newTex.m_tetToPatchBasisInds = tex.m_tetToPatchBasisInds;
		newTex.m_tetToPatchBasisVals = tex.m_tetToPatchBasisVals;
		
		newTex.m_vertexRotation = tex.m_vertexRotation;
		
		return newTex;
	}
	
	/**
	 * Set the patch basis for tetrahedral-vertex-pairs.
	 * Coordinates remain unchanged.
	 * @param vertexRotation the rotation for vertex-vertex matching for each pair of neighbouring tets
	 * @param dimVertexBasis the dimension of the basis being constant on tetrahedra and unique non-zero base value at a vertex.
	 * @param vertexBasisInd find the basis indices of the basis functions which evaluate to 1 on a vertex and are constant on a tetrahedron
	 * @param basisVertexInd find the vertex and coordinate for a basis index
	 * @param dimPatchBasis dimension of the basis being constant on tetrahedron and mixed base value at a vertex.
	 * @param tetToPatchBasisInds for each vertex of each tetrahedron a (possibly empty) vector of patch basis function indices
	 * @param tetToPatchBasisVals for each vertex of each tetrahedron a (possibly empty) vector of the patch basis values for a basis function at that vertex. 
     */
	public void setBasis(PiVector[][] vertexRotation,
						int dimVertexBasis,
						PiVector vertexBasisInd,
						PiVector basisVertexInd,
						int dimPatchBasis,
						PiVector[][] tetToPatchBasisInds,
						Vector<PiVector>[][] tetToPatchBasisVals) {
		m_vertexRotation = vertexRotation;
		
		m_dimVertexBasis = dimVertexBasis;
		m_vertexBasisInd = vertexBasisInd;
		m_basisVertexInd = basisVertexInd;
		
		m_dimPatchBasis = dimPatchBasis;
		m_tetToPatchBasisInds = tetToPatchBasisInds;
		m_tetToPatchBasisVals = tetToPatchBasisVals;
		
		// Allocated only when absent. An existing vector is kept as it is, whatever its size.
		if(m_coord == null)
			m_coord = new PdVector(getDimension());
	}
	
	/**
	 * Get a quantized texture coordinate.
	 * Round the coordinates and returns the texture coordinate.
	 * @param quantization the rounding value
	 * @return quantized texture coordinate
	 */
	public PdVector[][] getQuantizedTextureCoordinate(int quantization) {
		// m_coord is rounded in place, evaluated, then restored from the backup. For example, 0.26
		// with quantization 4 becomes 1, so results are in units scaled by quantization.
		PdVector coordBk = PdVector.copyNew(m_coord);
		
		int size = m_coord.getSize();
		for (int i = 0; i < size; ++i)
			m_coord.m_data[i] = Math.round(m_coord.m_data[i] * quantization);
		
		PdVector[][] val = getTextureCoordinates();
		
		m_coord.copy(coordBk);
		
		return val;
	}
	
	/**
	 * Get the texture coordinates for all vertices in the covering space
	 * @return tex
	 */
	public PdVector[][] getTextureCoordinates() {
		final int numT = m_geom.getNumTetras();
		// Each tet keeps its own vector per local vertex, so a vertex shared by several tets can
		// get different values on the covering.
		PdVector[][] tex = new PdVector[numT][4];
		for (int t = 0; t < numT; ++t)
			for (int i = 0; i < 4; ++i)
				tex[t][i] = new PdVector(3);
		
		// Vertex v has up to three basis functions, found at 3 * v + j for coordinate j. Zero
		// weights are skipped.
		if(m_dimVertexBasis > 0) {
			PdVector out = new PdVector(3);
			
			for (int t = 0; t < numT; ++t) {
				for (int i = 0; i < 4; ++i) {
					int v = m_geom.getTetra(t).m_data[i];
					
					for (int j = 0; j < 3; ++j) {
						int basis = m_vertexBasisInd.m_data[3 * v + j];
						if(basis < 0
							|| m_coord.m_data[basis] == 0)
							continue;
						
						getBasisFunction(t, i, basis, out);
						out.multScalar(m_coord.m_data[basis]);						
						tex[t][i].add(out);
					}
				}
			}
		}
	
		// Without patch basis tables, only the vertex part contributes.
		if(m_tetToPatchBasisInds == null)
			return tex;
		
		for (int t = 0; t < numT; ++t)
			for (int i = 0; i < 4; ++i) {
				PiVector basisInds = m_tetToPatchBasisInds[t][i];
				Vector<PiVector> vals = m_tetToPatchBasisVals[t][i];
	
				int num = 0;
				if(basisInds != null) { 
					num = basisInds.getSize();
					for (int j = 0; j < num; ++j) {
						// Patch basis indices are relative, so their weights start at
						// m_dimVertexBasis in m_coord.
						int b = basisInds.m_data[j];
						PiVector val = vals.get(j);
						for (int k = 0; k < 3; ++k)
							tex[t][i].m_data[k] += m_coord.m_data[m_dimVertexBasis + b] * val.m_data[k];
					}
				}
				
			}
		
		
		return tex;
	}
	
	/**
	 * Get the quantized texture coordinates to be set as vertex texture coordinates in m_geom.
	 * @param quantization quantization factor
	 * @return quantized texture coordinates, or null if quantization did not work
	 */
	public PiVector[][] getQuantizedTextureCoordinates(int quantization) {
		PdVector coordBackup = PdVector.copyNew(m_coord);
		
		m_coord.multScalar(quantization);
		
		int num = m_coord.getSize();		
		for (int i = 0; i < num; ++i) m_coord.m_data[i] = (int)Math.round(m_coord.m_data[i]);
		
		PdVector[][] tex = getTextureCoordinates();
		
		int numT = tex.length;
		PiVector[][] quantTex = new PiVector[numT][4];
		for (int t = 0; t < numT; ++t)
			for (int i = 0; i < 4; ++i) {
				quantTex[t][i] = new PiVector(3);
				for (int j = 0; j < 3; ++j) {
					// The cast truncates. Any difference means the value is not an integer even
					// after rounding the coordinates.
					int val = (int) tex[t][i].m_data[j];
					if(val - tex[t][i].m_data[j] != 0) {
						PsDebug.warning("Quantization did not work: " + tex[t][i].m_data[j]);
						m_coord.copy(coordBackup);
						return null;
					}
					
					quantTex[t][i].m_data[j] = val;
				}
			}
		
		m_coord.copy(coordBackup);
		
		return quantTex;
	}
	
	/**
	 * Evaluate a basis function of dimension one at a local vertex.
	 * @param t the index of the tetrahedron where to evaluate
	 * @param locVInd the localIndex of the vertex where to evaluate
	 * @param basisInd the tetrahedron basis index, where the first m_dimVertexBasis entries are the vertex basis 
	 * 			and entries dimVertexBasis to dimBasis entry the patchBasis.
	 * @param out vector of dimension 3 to store the result
	 */
	public void getBasisFunction(int t, int locVInd, int basisInd, PdVector out) {
		// Indices from m_dimVertexBasis on are patch functions, looked up relative to that offset.
		// A function not listed at this tet vertex evaluates to zero.
		if(basisInd >= m_dimVertexBasis) {
			int bInd = basisInd - m_dimVertexBasis;
			PiVector adjacentBases = m_tetToPatchBasisInds[t][locVInd];
			int i = adjacentBases == null ? -1 : adjacentBases.getIndexOf(bInd);
			if(i < 0) {
				out.setConstant(0);
				return;
			}
			
			PiVector vec = m_tetToPatchBasisVals[t][locVInd].get(i);
			for (int j = 0; j < 3; ++j)
				out.m_data[j] = vec.m_data[j];
			return;
		}
		
		// Entries encode 3 * vertex + coordinate. For example, 17 means vertex 5, coordinate 2.
		int basisV = m_basisVertexInd.m_data[basisInd] / 3;
		int v = m_geom.getTetra(t).m_data[locVInd];
		// A vertex function is nonzero only at the tet corner that is its own vertex.
		if(v != basisV) {
			out.setConstant(0);
			return;
		}
		
		int coordinate = m_basisVertexInd.m_data[basisInd] % 3;
		
		m_tmp.set(0, 0, 0);
		m_tmp.m_data[coordinate] = 1;
		
		PiVector rotation = m_vertexRotation[t][locVInd];
		
		// The unit vector is mapped by this tet corner's rotation, so one basis function can point
		// differently in different tets.
		PnCovering3D.applyMatching(rotation, m_tmp, out);
	}
	
	/**
	 * Scratch vector, so concurrent calls on one instance would share it.
	 */
	private PdVector m_tmp = new PdVector(3);
	
	/**
	 * Get a basis function as PgTextureMapOnCovering3D.
	 * @param basisInd the index of the basis function
	 * @return texture representing the basis function
	 */
	public PgTextureMapOnCovering3D getBasisFunction(int basisInd) {
		PgTextureMapOnCovering3D tex = PgTextureMapOnCovering3D.copyNew(this);
		// basisInd must lie in [0, getDimension()). The copy's own m_coord is changed, so this
		// instance keeps its weights.
		tex.m_coord.setConstant(0);
		tex.m_coord.m_data[basisInd] = 1;
		return tex;
	}
	
	/**
	 * Get the coordinate vector of a texture.
	 * The coordinate vector is the vector with the weights applied to the corresponding basis functions.
	 * @return coordinate vector of texture
	 */
	public PdVector getCoord() { return m_coord; }
	
	/**
	 * Get the dimension of the texture space.
	 * @return the dimension of the texture space
	 */
	public int getDimension() { return m_dimVertexBasis + m_dimPatchBasis; }
	
	/**
	 * Get dimension of the vertex basis.
	 * @return m_dimVertexBasis
	 */
	public int getVertexDimension() { return m_dimVertexBasis; }
	
	/**
	 * Get dimension of the patch basis.
	 * @return m_dimPatchBasis
	 */
	public int getPatchDimension() { return m_dimPatchBasis; }
	
	/**
	 * Get what is stored in m_vertexRotation
	 * @return m_vertexRotation
	 */
	public PiVector[][] getVertexRotation() { 
		return m_vertexRotation; 
	}
	
	/**
	 * Evaluate the energy measure of the current texture map coordinates.
	 * @return energy measure of m_geom and current texture coordinates
	 */
	public double evalEnergy() {
		double energy = 0;
		
		int numT = m_geom.getNumTetras();
		
		PdVector grad = new PdVector(3);
		PdVector f = new PdVector(4);
		
		PdVector[][] tex = getTextureCoordinates();
				
		for (int t = 0; t < numT; ++t) {
			for (int xyz = 0; xyz < 3; ++xyz) {
				
				for (int locV = 0; locV < 4; ++locV) {
					f.m_data[locV] = tex[t][locV].m_data[xyz];
				}
				
				PgUtil.calcLinearGradient(m_geom, t, f, grad);
				// The gradient is divided by the scale factor before it is compared with the
				// target field.
				grad.multScalar(1.0 / m_geom.m_data.m_scaleFactor);
				
				// Adds the squared distance between the gradient of coordinate xyz and the field
				// vector on tet t, weighted by tet volume.
				energy += grad.sqrDist(m_geom.m_data.m_field.getField(xyz).getVector(t)) * m_geom.getVolumeOfTetra(t);
			}
			
		}
		
		return energy;
	}
	
	public int getDimVertexBasis() {
		return m_dimVertexBasis;
	}
	
	public int getDimPatchBasis() {
		return m_dimPatchBasis;
	}
	
	public PiVector getVertexBasisInd() {
		return m_vertexBasisInd;
	}
	
	public PgParamGeom3D getGeom() {
		return m_geom;
	}
	
	public PiVector getBasisVertexInd() {
		return m_basisVertexInd;
	}
	
	public PiVector[][] getTetToPatchBasisInds() {
		return m_tetToPatchBasisInds;
	}
	
	public Vector<PiVector>[][] getTetToPatchBasisVals() {
		return m_tetToPatchBasisVals;
	}
}
