package dev6.vector;

import java.util.LinkedList;
import java.util.List;

import jv.geom.PgEdgeStar;
import jv.geom.PgElementSet;
import jv.geom.PgVectorField;
import jv.object.PsDebug;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;

import jvx.numeric.PnSparseMatrix;
import jvx.vector.PwVectorField;

/**
 * Provide utilities necessary for finding a harmonic (multi-)vector field.
 * 
 */
public class PuHMFUtil
{
	// Some constants.
	/** The l_1 norm. */
	public static final int NORM_L1 = 1;
	
	/** The l_2 norm. */
	public static final int NORM_L2 = 2;
	
	/** Indicates piecewise constant vector fields. */
	public static final int VF_TYPE_PCVF = 0;
	
	/** Indicates Lagrange gradient fields. */
	public static final int VF_TYPE_LAGRANGE_GRAD = 1;
	
	/** Indicates Crouzeix-Raviart cogradient fields. */
	public static final int VF_TYPE_CR_COGRAD = 2;
	
	
	/**
	 * Computes the given norm of a piecwise constant vector field. 
	 * 
	 * @param vf
	 * <ul><li> PgVectorField with geometry of type PgElementSet. </li>
	 * <li> Vector field must be element-based.</li></ul>
	 * 
	 * @param whichNorm
	 * <ul><li> Valid values: NORM_L1, NORM_L2.</li>
	 * <li> Note: </li>
	 * <ul><li> For l_2 norm, the square root is taken after the summation of 
	 * individual elements' weighted vector norms.</li></ul>
	 * </ul>
	 * 
	 * @return double
	 * <ul><li> The value of the \mathcal{l}_p norm of the 
	 * given piecewise constant vector field.</li>
	 * <li> Returns -1 in case of an error.</li></ul>
	 */
	public static double norm(PgVectorField vf, int whichNorm)
	{
		// Check norm.
		if (whichNorm != NORM_L1 && whichNorm != NORM_L2)
		{
			PsDebug.warning("Not a valid norm.");
			// A norm is never negative, so -1 can be told apart from a real result.
			return -1.0;
		}
				
		// Get geometry. Expect PgElementSet.
		PgElementSet geom = (PgElementSet)vf.getGeometry();
		
		// Check if vec. field is element based (basis type 1).
		int basisType = vf.getBasedOn();
		// Basis type 1 means one vector per element, which the loop below reads by element index.
		if (basisType != 1)
		{
			PsDebug.warning("Vector field is not element based.");
			return -1.0;
		}
		
		// Get number of elements.
		int noe = geom.getNumElements();
		
		// Iterate over all elements.
		double norm = 0.0;
		PdVector [] vectors = vf.getVectors();
		for (int i = 0; i < noe; ++i)
		{
			// Get area of given element. Note that geom has to be a PgElementSet.
			double area_i = 0.0;
			area_i = geom.getAreaOfElement(i);
						
			// Compute vector norm.
			double len_i = vectors[i].length();
			
			// Area-weighted sum: L1 adds area*|v| and L2 adds area*|v|^2. Example: areas 0.5 and 1
			// with lengths 2 and 1 give L1 = 2 and L2 = sqrt(3).
			switch (whichNorm)
			{
			case NORM_L1:
				norm += area_i * len_i;
				break;
				
			case NORM_L2:
				norm += area_i * len_i * len_i;
				break;
			}		
		}
		
		switch (whichNorm)
		{
		case NORM_L1:
			return norm;
		
		case NORM_L2:
			return Math.sqrt(norm);
			
		default:
			// Actually won't happen.
			return -1.0;
		}
		
	}
	
	/**
	 * Distributes the given vectors as internal data among vector fields of 
	 * the given type. 
	 * 
	 * @param geom
	 * <ul><li> PgElementSet that defines the vector fields' geometry.</li></ul>
	 * 
	 * @param vfCoeffs
	 * <ul><li> Vector of PdVectors of length noc (= number of components).</li>
	 * <li> The coordinate vectors are to be interpreted as correct coordinates in "vfType".</li></ul>
	 * 
	 * @param vfType
	 * <ul>
	 * <li> Allowed values are:</li>
	 * <ul><li> VF_TYPE_PCVF,</li>
	 * <li> VF_TYPE_LAGRANGE_GRAD, and</li>
	 * <li> VF_TYPE_CR_COGRAD.</li></ul>
	 * </ul>
	 * 
	 * @return PgVectorField []
	 * <ul><li> The PgVectorFields from the given coordinates. </li>
	 * <li> For an unknown type, the respective entries are null.</li></ul>
	 */
	public static PgVectorField [] vfFromData(PgElementSet geom, PdVector[] vfCoeffs, int vfType)
	{
		List<PgVectorField> vfs = new LinkedList<PgVectorField>();
		
		// Iterate over all vectors in the given coefficients.
		PgVectorField vf = null;
		for (PdVector v : vfCoeffs)
		{
			vf = null;
			
			switch (vfType)
			{
			case VF_TYPE_PCVF:
				vf = coeffsToPCVF(geom, v);
				break;

			case VF_TYPE_LAGRANGE_GRAD:
				vf = coeffsToLagrangeGradient(geom, v);
				break;

			case VF_TYPE_CR_COGRAD:
				vf = coeffsToCRCograd(geom, v);
				break;
			}
			// Unknown types add null, so the result always has one entry per input vector, in the
			// same order.
			vfs.add(vf);
		}
		
		PgVectorField [] vfArray = new PgVectorField[vfs.size()];
		return vfs.toArray(vfArray);
	}
	
	/**
	 * Constructs a vector field on the triangulated geom from the given coefficients.
	 * 
	 * @param geom
	 * <ul><li> PgElementSet that defines the vector fields' geometry.</li></ul>
	 * 
	 * @param coeffs
	 * <ul><li> Vector of double of length noc (= number of components).</li>
	 * <li> These coefficients are to be interpreted as correct coefficients.</li></ul>
	 * 
	 * @param conforming
	 * <ul><li> If true, creates gradient fields from the given coefficients by treating them
	 * as coefficients in the nodal (Lagrange) basis. </li>
	 * <li> If false, treats them as edge coordinates in the Crouzeix-Raviart basis.</li></ul>
	 * 
	 * @param cogradient
	 * <ul><li> If true, the resulting vector field is rotated in each element.</li></ul>
	 * 
	 * @return PgVectorField
	 * <ul><li> The PgVectorField defined by the given coordinates. </li>
	 * <li> Returns null in case of an error. </li></ul>
	 */
	public static PgVectorField coeffsToGradientField(PgElementSet geom, PdVector coeffs, boolean conforming, boolean cogradient)
	{
		// Only triangles are allowed, because the loop below reads exactly three vertices and
		// three edges per element.
		if (geom.getDimOfElements() != 3)
		{
			PsDebug.warning("Surface is not triangulated.");
			return null;
		}
		
		// By this, edge stars are computed if not already available. 
		if (geom.getElementEdges() == null)
		{
			geom.setEnabledEdges(true);
			geom.makeEdgeStars();
		}

		// Construct an empty element based vector field.
		PgVectorField vf = new PgVectorField (3 ,1);
		vf.setGeometry(geom);
		vf.setNumVectors(geom.getNumElements());
		
		PdVector [] vertices = geom.getVertices();
		
		// Iterate over all faces.
		int noe = geom.getNumElements();	
		
		PdVector vectorOnElement = new PdVector(3);
		PdVector basisVectorOnElement = new PdVector(3);
		for (int f = 0; f < noe; f++)
		{
			// The accumulator is reused across elements, so it is reset for each one.
			vectorOnElement.setConstant(0.0);
			PiVector elementEdges = geom.getElementEdges()[f];
			
			// Area of element.
			double doea = geom.getAreaOfElement(f);
			
			// The Lagrange hat function at vertex i has as its gradient the rotated opposite edge
			// over 2*area, with length |e|/(2A) = 1/height. The Crouzeix-Raviart function on the
			// edge opposite vertex i has -2 times that gradient, hence 1/area here and the sign
			// flip below.
			double weight = conforming ? (0.5/doea) : (1.0/doea);
			
			PiVector element = geom.getElement(f);
				
			// Iterate over local face edges.			
			for (int i = 0; i < 3; ++i)
			{
				// Vertex i and element edge i share the same opposite-edge vector, so element edge
				// i must be the edge opposite vertex i.
				int globalIdx = conforming ? element.m_data[i] : elementEdges.m_data[i];
				// Construct vector along the edge opposite the i-th vertex and
				// rotate it within the element plane.
				basisVectorOnElement.sub(vertices[element.m_data[(i+2)%3]], vertices[element.m_data[(i+1)%3]]);
				// Rotating by the element normal keeps the vector in the element plane and makes
				// it orthogonal to the edge.
				basisVectorOnElement.cross(geom.getElementNormal(f), basisVectorOnElement);
				
				if (!conforming)
				{
					basisVectorOnElement.multScalar(-1.0);
				}
				// Now multiply by factor.
				basisVectorOnElement.multScalar(weight);
				basisVectorOnElement.multScalar(coeffs.getEntry(globalIdx));
				
				vectorOnElement.add(basisVectorOnElement);
			}
			
			vf.setVector(f, vectorOnElement);
		}
		
		if (cogradient)
		{
			// The cogradient is the gradient rotated by 90 degrees within each element.
			PwVectorField.rotateVectorField(vf);
		}
		return vf;
	}
	
	/**
	 * Constructs a piecewise constant vector field from the given coefficients.
	 * 
	 * @param geom
	 * <ul><li> PgElementSet that defines the vector fields' geometry.</li></ul>
	 * 
	 * @param coeffs
	 * <ul><li> Vector of double of length 3*noe (= number of components)</li>
	 * <li> These coefficients are to be interpreted as correct coefficients.</li></ul>
	 * 
	 * @return PgVectorField
	 * <ul><li> The PgVectorField defined by the given coordinates. </li></ul>
	 */
	public static PgVectorField coeffsToPCVF(PgElementSet geom, PdVector coeffs)
	{
		// Construct an empty element based vector field.
		PgVectorField vf = new PgVectorField (3 ,1);
		vf.setGeometry(geom);
		
		int noe = geom.getNumElements();
		for (int i = 0; i < noe; ++i)
		{
			// Element i takes x, y, z from entries 3i, 3i+1 and 3i+2, so coeffs needs at least
			// 3*noe entries.
			PdVector v = new PdVector(coeffs.m_data[3*i], coeffs.m_data[3*i+1], coeffs.m_data[3*i+2]);
			vf.setVector(i, v);
		}
				
		return vf;
	}
	
	/**
	 * Constructs a Lagrange gradient field from the given coefficients.
	 * 
	 * @param geom
	 * <ul><li> PgElementSet that defines the vector fields' geometry.</li></ul>
	 * 
	 * @param coeffs
	 * <ul><li> Vector of double of length nov (= number of components).</li>
	 * <li> These coefficients are to be interpreted as correct coefficients.</li></ul>
	 * 
	 * @return PgVectorField
	 * <ul><li> The PgVectorField defined by the given coordinates. </li>
	 * <li> Returns null in case of an error. </li></ul>
	 */
	public static PgVectorField coeffsToLagrangeGradient(PgElementSet geom, PdVector coeffs)
	{
		return coeffsToGradientField(geom, coeffs, true, false);
	}
	
	/**
	 * Constructs a Crouzeix-Raviart cogradient field from the given coefficients.
	 * 
	 * @param geom
	 * <ul><li> PgElementSet that defines the vector fields' geometry.</li></ul>
	 * 
	 * @param coeffs
	 * <ul><li> Vector of double of length noe (= number of components).</li>
	 * <li> These coefficients are to be interpreted as correct coefficients.</li></ul>
	 * 
	 * @return PgVectorField
	 * <ul><li> The PgVectorField defined by the given coordinates. </li>
	 * <li> Returns null in case of an error. </li></ul>
	 */
	public static PgVectorField coeffsToCRCograd(PgElementSet geom, PdVector coeffs)
	{
		return coeffsToGradientField(geom, coeffs, false, true);
	}
	
	/**
	 * Collects the sorted, duplicate-free indices of all vertices on boundary edges.
	 */
	public static PiVector getBndVertexIndices(PgElementSet geom)
	{
		PgEdgeStar [] starVES = geom.makeEdgeStars();
		
		// Find all mesh boundary edges and (actually) their vertices.
		int noe = geom.getNumEdges();
		// Global vertex indices.
		int v1 = 0;
		int v2 = 0;
		PiVector bndVertexIndices = new PiVector();
		// Iterate over all edges.
		for (int e = 0; e < noe; ++e)
		{
			// Valence 1 means only one element contains the edge, so it lies on the boundary.
			int val = starVES[e].getValence();
			// If boundary edge.
			if (val == 1)
			{
				// Get the vertices.
				v1 = starVES[e].getFirstEntry();
				v2 = starVES[e].getLastEntry();
				
				// Add as boundary vertices.
				bndVertexIndices.addEntry(v1);
				bndVertexIndices.addEntry(v2);
			}
		}		
			
		// Post process list of boundary vertices.
		bndVertexIndices.sort();
		// Each boundary vertex is added once per boundary edge. removeSuccessiveDuplicates only
		// drops adjacent repeats, so the sort must come first. Example: edges (3,5),(5,7),(7,3)
		// give 3,5,5,7,7,3, sorted 3,3,5,5,7,7, result 3,5,7.
		bndVertexIndices.removeSuccessiveDuplicates();
		
		// A closed mesh yields an empty vector.
		return bndVertexIndices;
	}
	
	/**
	 * Collects the indices of all boundary edges.
	 */
	public static PiVector getBndEdgeIndices(PgElementSet geom)
	{
		PgEdgeStar [] starVES = geom.makeEdgeStars();
		
		// Find all mesh boundary edges.
		int noe = geom.getNumEdges();
		// Global edge indices.
		PiVector bndEdgeIndices = new PiVector();
		// Iterate over all edges.
		for (int e = 0; e < noe; ++e)
		{
			// Same boundary rule as for vertices. Indices come out ascending and duplicate-free
			// because edges are scanned in order.
			int val = starVES[e].getValence();
			// If boundary edge.
			if (val == 1)
			{
				// Add as boundary edge.
				bndEdgeIndices.addEntry(e);
			}
		}		
			
		return bndEdgeIndices;
	}
	
	/**
	 * Assembles the mixed stiffness matrix for solving \Delta f = div f.
	 * 
	 * @param geom
	 * 
	 * @param femType1
	 *   The coordiante type of the rows.
	 *    
	 * @param opType1
	 *   The operator (grad or cograd) applied to the row basis functions.
	 * 
	 * @param femType2
	 *   The coordiante type of the columns.
	 *    
	 * @param opType2
	 *   The operator (grad or cograd) applied to the column basis functions.
	 *    
	 * @return PnSparseMatrix
	 *  If null is returned, then something went wrong.
	 */
	public static PnSparseMatrix assembleMixedStiffnessMatrix(PgElementSet geom, 
			FemType femType1, OperatorType opType1, FemType femType2, OperatorType opType2)
	{
		// Get edges and extract vertex connectivities. That is, edge stars.
		geom.setEnabledEdges(true);
		geom.makeEdgeStars();
		geom.makeElementNormals();
		
		int numVertices = geom.getNumVertices();
		int numEdges = geom.getNumEdges();
		int numElements = geom.getNumElements();
		
		int [] dims = new int[2];
		FemType [] femTypes = {femType1, femType2};
		
		// Set the dimensions of the resulting stiffness matrix according to the
		// finite element coordinate types of rows and columns.
		for (int k = 0; k < 2; ++k)
		{
			// Rows follow femType1 and columns follow femType2: one per vertex for Lagrange, one
			// per edge for Crouzeix-Raviart.
			switch (femTypes[k])
			{
			case LAGRANGE:
				dims[k] = numVertices;
				break;
				
			case CROUZEIX_RAVIART:
				dims[k] = numEdges;
				break;
				
			default:
				PsDebug.warning("Not a valid FEM type.");
				return null;
			}
		}
				
		PnSparseMatrix stiff = new PnSparseMatrix(dims[0],dims[1],5);
		
		PdVector [] vertices = geom.getVertices();
		// Edge vectors opposite the respective vertex of the element.
		PdVector [] edges = {new PdVector(3), new PdVector(3), new PdVector(3)};
		// Vectors for testing other vectors against.
		PdVector leftVec = new PdVector(3);
		PdVector rightVec = new PdVector(3);
		
		int i = -1, j = -1;
		// Iterate over all elements.
        for (int f = 0; f < numElements; f++)
        {
        	PiVector element = geom.getElement(f);
	        double elementArea = geom.getAreaOfElement(f);
	        PiVector elementEdgeIndices = geom.getElementEdges()[f];
	        
	        // edges[k] is the edge opposite vertex k, running from vertex k+1 to vertex k+2 (mod
	        // 3).
	        edges[0].sub(vertices[element.m_data[2]], vertices[element.m_data[1]]);
            edges[1].sub(vertices[element.m_data[0]], vertices[element.m_data[2]]);
            edges[2].sub(vertices[element.m_data[1]], vertices[element.m_data[0]]);
            
            // Assemble stiffness matrix of given element.
	        for (int locI = 0; locI < 3; ++locI)
	        {
	        	// Lagrange functions are indexed by the element's vertices,
	        	// Crouzeix-Raviart functions by the element's edges.
	        	switch (femType1)
	        	{
	        	case LAGRANGE:
	        		i = element.m_data[locI];
	        		
	        		// Store in leftVec the vector that we test other vectors against.
	        		switch (opType1)
	        		{
	        		case GRADIENT:
	        			// The Lagrange gradient points along n x e. Its cogradient n x (n x e)
	        			// equals -e for an in-plane edge, hence the negated edge for COGRADIENT.
	        			leftVec.cross(geom.getElementNormal(f), edges[locI]);
	        			break;
	        			
	        		case COGRADIENT:
	        			leftVec.set(edges[locI], 0, 3);
	        			leftVec.multScalar(-1.0);
	        			break;
	        			
	        		default:
	        			break;
	        		}	        		
	        		
	        		// Scale by weight. First part.
	        		leftVec.multScalar(1.0/(2.0*elementArea));
	        		break;
	        		
	        	case CROUZEIX_RAVIART:
	        		i = elementEdgeIndices.m_data[locI];
	        		
	        		// Store in leftVec the vector that we test other vectors against.
	        		switch (opType1)
	        		{
	        		// Crouzeix-Raviart functions have -2 times the Lagrange gradient of the
	        		// opposite vertex. This gives the sign flip here and a weight of 1/area
	        		// instead of 1/(2*area).
	        		case GRADIENT:
	        			leftVec.cross(geom.getElementNormal(f), edges[locI]);
	        			leftVec.multScalar(-1.0);
	        			break;
	        			
	        		case COGRADIENT:
	        			leftVec.set(edges[locI], 0, 3);
	        			break;
	        			
	        		default:
	        			break;
	        		}	        		
	        		
	        		// Scale by weight. First part.
	        		leftVec.multScalar(1.0/elementArea);
	        		break;
	        	}
	        	
	        	for (int locJ = 0; locJ < 3; ++locJ)
	        	{
	        		switch (femType2)
	        		{
	        		case LAGRANGE:
	        			j = element.m_data[locJ];
	        			
	        			// Vector that we test our left vector (store in leftVec) against.
		        		switch (opType2)
		        		{
		        		case GRADIENT:
		        			rightVec.cross(geom.getElementNormal(f), edges[locJ]);
		        			break;
		        			
		        		case COGRADIENT:
		        			rightVec.set(edges[locJ], 0, 3);
		        			rightVec.multScalar(-1.0);
		        			break;
		        			
		        		default:
		        			break;
		        		}	        		
		        		
		        		// Scale by weight. Second part.
			        	rightVec.multScalar(1.0/(2.0*elementArea));
			        	break;	
			        	
	        		case CROUZEIX_RAVIART:
	        			j = elementEdgeIndices.m_data[locJ];
	        			
	        			// Vector that we test our left vector (store in leftVec) against.
		        		switch (opType2)
		        		{
		        		case GRADIENT:
		        			rightVec.cross(geom.getElementNormal(f), edges[locJ]);
		        			rightVec.multScalar(-1.0);
		        			break;
		        			
		        		case COGRADIENT:
		        			rightVec.set(edges[locJ], 0, 3);
		        			break;
		        			
		        		default:
		        			break;
		        		}	        		
		        		
		        		// Scale by weight. Second part.
			        	rightVec.multScalar(1.0/elementArea);
			        	break;	

	        		default:
	        			break;
	        		}
	        		
	        		// Stiffness matrix entry: integral of the product of the two
	        		// constant vectors over the element.
		        		double aij = elementArea * leftVec.dot(rightVec);
			        		        		
		        		// Insert entry.
		        		stiff.appendEntry(i, j, aij);	
	        	}
	        }
        }
		
        // Runs once after all elements have appended. The same (i, j) receives one appended entry
        // for each element containing both functions.
        stiff.validate();
				
		return stiff;
	}
	
	/**
	 * Applies homogeneous Dirichlet boundary conditions. Rows and columns of
	 * boundary indices are cleared, the diagonal entry is set to 1 and the
	 * respective entry of "b" to 0.
	 * 
	 * @param A
	 *   PnSparseMatrix to which the boundary conditions are applied.
	 * 
	 * @param b
	 *   Right-hand side to which the boundary conditions are applied.
	 * 
	 * @param geom
	 * <ul><li> PgElementSet that defines the boundary.</li></ul>
	 */
	public static void applyDirichletBC(PnSparseMatrix A, PdVector b, PgElementSet geom)
	{
		int numCols = A.getNumCols();
		int numRows = A.getNumRows();
		
		if (numCols != numRows)
		{
			PsDebug.warning("Not a square matrix.");
			return;
		}
		
		int nov = geom.getNumVertices();
		int noe = geom.getNumEdges();
		
		PiVector bndIndices;
		// If matrix uses nodal basis.
		if (nov == numCols)
		{
			bndIndices = getBndVertexIndices(geom);
		}
		else if (noe == numCols)
		{
			// In case of a matrix using Crouzeix-Raviart edge coordiantes.
			bndIndices = getBndEdgeIndices(geom);
		}
		else
		{
			PsDebug.warning("Cannot apply Dirichlet boundary condition."
					+"\nMatrix uses neither Lagrange nodal basis nor Crouzeix-Raviart edge basis.");
			return;
		}
		
		// Boundary vertex/ edge index.
		int bIdx = 0;
		// The number of boundary indices.
		int nobIdxs = bndIndices.getSize();
		// A closed mesh has no boundary indices, so A and b are left unchanged apart from
		// validation.
		for (int i = 0; i < nobIdxs; ++i)
		{	
			bIdx = bndIndices.getEntry(i);
			
			// Zero out any row/ column referring to the given vertex/ edge.
			A.clearRow(bIdx);
			// Clearing the column as well keeps a symmetric matrix symmetric. Other rhs entries
			// need no correction only because the boundary value is 0.
			A.clearColumn(bIdx);
			
			// Set row[column] to 1.0.
			A.setEntry(bIdx, bIdx, 1.0);

			// Set respective rhs entry to Dirichlet data.
			// For homogeneous Dirichlet BC, this is 0.0.
			b.setEntry(bIdx, 0.0);
		}
		
		A.validate();
	}

	/**
	 * Assembles the stiffness matrix of the Laplacian.
	 * 
	 * @param geom
	 * <ul><li> PgElementSet that defines the geometry.</li></ul>
	 * 
	 * @param conforming
	 *   If true, uses the Lagrange nodal basis, otherwise the Crouzeix-Raviart edge basis.
	 *      
	 * @return PnSparseMatrix
	 */
	public static PnSparseMatrix assembleStiffnessMatrix(PgElementSet geom, boolean conforming)
	{	
		// Get edges and extract vertex connectivities. That is, edge stars.
		if (!conforming)
		{
			// Edge indices are needed only for the Crouzeix-Raviart basis.
			geom.setEnabledEdges(true);
			geom.makeEdgeStars();
		}
		
		int numVariables = conforming ? geom.getNumVertices() : geom.getNumEdges();
		int noe = geom.getNumElements();
				
		// Square, with one row and column per vertex or per edge.
		PnSparseMatrix mA = new PnSparseMatrix(numVariables,numVariables,5);
		
		PdVector [] vertices = geom.getVertices();
		// Edge vectors opposite the respective vertex of the element.
		PdVector [] edges = {new PdVector(3), new PdVector(3), new PdVector(3)};
		
		// Iterate over all faces.
        for (int f = 0; f < noe; f++)
        {
        	PiVector element = geom.getElement(f);
	        // grad(lambda_i).grad(lambda_j)*area = (e_i.e_j)/(4*area), since both gradients are
	        // rotated edges over 2*area and rotation keeps dot products. Example: vertices
	        // (0,0),(1,0),(0,1) give area 0.5, e_0 = (-1,1) and a_00 = 0.5*2 = 1.
	        double weight = 0.25/geom.getAreaOfElement(f);
	        // Element edge k must be the edge opposite vertex k, matching edges[k] below.
	        PiVector elementEdges = conforming ? null : geom.getElementEdges()[f];
	        
	        edges[0].sub(vertices[element.m_data[2]], vertices[element.m_data[1]]);
            edges[1].sub(vertices[element.m_data[0]], vertices[element.m_data[2]]);
            edges[2].sub(vertices[element.m_data[1]], vertices[element.m_data[0]]);
            
            // Assemble stiffness matrix of given element.
	        for (int locI = 0; locI < 3; ++locI)
	        {
	        	// Find out which global index to multiply the given line element with.
	        	int i;        	
	        	if (conforming)
	        	{
	        		// If the trial function are Lagrange type, the index of
        			// the i-th line segment is just the index of the i-th element entry.
	        		i = element.m_data[locI];
	        	}
	        	else
	        	{
	        		// If the trial functions are Crouzeix-Raviart type, 
	        		// the index of the i-th line segment is the index of the i-th entry 
	        		// of the edge array.
	        		i = elementEdges.m_data[locI];
	        	}
	        	
	        	for (int locJ = 0; locJ < 3; ++locJ)
	        	{
	        		// Find out which global index the j-th function is associated with.
		        	int j;
		        	
		        	if (conforming)
		        	{
		        		j = element.m_data[locJ];
		        	}
		        	else
		        	{
		        		j = elementEdges.m_data[locJ];
		        	}
	        		
	        		// Stiffness matrix entry: scaled product of the edge vectors.
	        		double aij = weight * edges[locI].dot(edges[locJ]);
	        		
		        	// Insert entry.
	        		mA.appendEntry(i, j, aij);	        		
	        	}
	        }
        }
		
        // Validate.
        mA.validate();
        
        // Scale matrix.
        if (!conforming)
        {
        	// Crouzeix-Raviart gradients are twice as long as the Lagrange ones.
        	mA.multScalar(4.0);
        }
		
		return mA;	
	}
	
	/**
	 * Assembles the rhs from the given vector field for solving \Delta f = div F.
	 * 
	 * @param geom
	 * <ul><li> PgElementSet that defines the vector fields' geometry.</li></ul>
	 * 
	 * @param vf
	 *   Element based vector field.
	 *      
	 * @return PdVector
	 */
	public static PdVector assembleRHS(PgElementSet geom, PgVectorField vf, boolean conforming, boolean cogradient)
	{	
		// Get edges and extract vertex connectivities. That is, edge stars.
		if (!conforming)
		{
			geom.setEnabledEdges(true);
			geom.makeEdgeStars();
			geom.makeElementNormals();
		}
		
		int numVariables = conforming ? geom.getNumVertices() : geom.getNumEdges();
		int noe = geom.getNumElements();
		
		PdVector [] vertices = geom.getVertices();
		// Only used in the Crouzeix-Raviart branch.
		PiVector [] elementEdges = geom.getElementEdges();
				
		PdVector rhs = new PdVector(numVariables);
		
		PdVector edge = new PdVector(3);
		// Iterate over faces.
		for (int f = 0; f < noe; f++)
		{
			PiVector element = geom.getElement(f);
			// Just build rhs by integrating vector field along element edges.
	        for (int k = 0; k < 3; ++k)
	        {
	        	// Recomputed for each k, because the branches below overwrite edge in place.
	        	edge.sub(vertices[element.getEntry((k+2)%3)], vertices[element.getEntry((k+1)%3)]);
	        	// The index of the test function associated with the k-th edge.
	        	int i;
	        	if (conforming)
	        	{
	        		// In case of Lagrange type test functions, the index of
        			// the i-th line segment is the index of the i-th element entry.
		        	i = element.getEntry(k);
		        	
		        	if (cogradient)
		        	{
			        	edge.multScalar(-1.0);	        		
		        	}
		        	else
		        	{
			        	edge.cross(geom.getElementNormal(f), edge);	        		
		        	}
	        	}
	        	else
	        	{
	        		// In case of Crouzeix-Raviart type, the index of
        			// the i-th line segment is the index of the i-th entry of the edge array.
	        		i = elementEdges[f].getEntry(k);

	        		if (cogradient)
		        	{
		        		// Do nothing.
		        	}
		        	else
		        	{
			        	edge.cross(geom.getElementNormal(f), edge);	        		
			        	edge.multScalar(-1.0);
		        	}
	        	}
	        	
	        	// Each entry integrates the test function's gradient or cogradient against the
	        	// constant field. For Crouzeix-Raviart this is area*(-(n x e)/area).F = -(n x e).F
	        	// for the gradient and e.F for the cogradient.
	        	rhs.m_data[i] += edge.dot(vf.getVector(f));
	        }		
		}
		
		if (conforming)
		{
			// Lagrange gradients carry 1/(2*area) instead of 1/area, so the sum over elements is
			// halved at the end.
			rhs.multScalar(0.5);
		}

		return rhs;		
	}
	
	/**
	 * Nullspace of symmetric positive semidefinite matrix. Not implemented.
	 * 
	 * @param sA
	 *   The matrix.
	 *      
	 * @return 
	 *  Always null.
	 */
	public static PdVector [] sNullspace(PnSparseMatrix sA, int basisSize)
	{
		PsDebug.warning("Not implemented yet.");
		return null;
	}
	
	/**
	 * Finite element coordinate type. 
	 * 
	 * At the moment supported are Lagrange and Crouzeix-Raviart coordinates.
	 * 
	 */
	public static enum FemType
	{
		/**
		 * One unknown per mesh vertex.
		 */
		LAGRANGE,
		/**
		 * One unknown per mesh edge.
		 */
		CROUZEIX_RAVIART;
	}
	
	/**
	 * Defines the differential operator.
	 * 
	 * Note that in 2D the two operators are Hodge-duals of each other.
	 * 
	 */
	public static enum OperatorType
	{
		GRADIENT,
		/**
		 * In this file the cogradient is the gradient rotated by 90 degrees within the element
		 * plane.
		 */
		COGRADIENT;
	}

}
