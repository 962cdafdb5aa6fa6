package jv.vecmath;

import jv.object.PsDebug;

public class PdVector extends P_Vector implements Cloneable {

	public double[] m_data;

	public Object clone() {
		PdVector clone = null;
		clone = (PdVector) super.clone();
		if (clone == null)
			return null;
		// super.clone() only gives a shallow copy, so duplicate the data array
		if (this.m_data != null)
			clone.m_data = (double[]) this.m_data.clone();
		return clone;
	}

	/**
	 * Extract array of double data from array of PdVectors.
	 */
	public static double[][] getEntries(PdVector[] vArr) {
		if (vArr == null)
			return null;
		int size = vArr.length;
		double[][] data = new double[size][];
		for (int i = 0; i < size; i++)
			data[i] = vArr[i].getEntries();
		return data;
	}
	
	/**
	 * allocate 2D PdVector array with sizeI x sizeJ entries.
	 */
	public static PdVector[][] alloc(int sizeI, int sizeJ, int vectorSize) {
		PdVector[][] data = new PdVector[sizeI][sizeJ];
		for (int i = 0; i < sizeI; i++)
			for (int j = 0; j < sizeJ; j++)
				data[i][j] = new PdVector(vectorSize);
		return data;
	}
	/**
	 * realloc PdVector array, allocation any missing entries of data incl.
	 * PdVectors.
	 */
	public static PdVector[] realloc(PdVector[] data, int arraySize, int vectorSize) {
		// When the length differs, a new array is returned that holds the same PdVector objects
		// for the common part, so callers must use the return value. With equal length, the array
		// itself is returned after its entries are fixed up.
		if (data == null || data.length != arraySize) {
			PdVector[] newData = new PdVector[arraySize];
			int commonSize = 0;// number of existing old data.
			if (data != null) {
				commonSize = Math.min(data.length, arraySize);
				System.arraycopy(data, 0, newData, 0, commonSize);
			}
			/* Realloc existing elements. */
			for (int i = 0; i < commonSize; i++) {
				if (newData[i] == null)
					newData[i] = new PdVector(vectorSize);
				else if ((newData[i].m_data == null) || (newData[i].m_data.length != vectorSize))
					newData[i].setSize(vectorSize);
			}
			/* Allocate new space. */
			for (int i = commonSize; i < arraySize; i++)
				newData[i] = new PdVector(vectorSize);
			data = newData;
		}
		else {
			/* Realloc existing elements. */
			for (int j = 0; j < data.length; j++) {
				if (data[j] == null)
					data[j] = new PdVector(vectorSize);
				else if ((data[j].m_data == null) || (data[j].m_data.length != vectorSize))
					data[j].setSize(vectorSize);
			}
		}
		return data;
	}

	/**
	 * allocate array.
	 */
	public static PdVector[] alloc(int arraySize, int vectorSize) {
		// Every entry is a new vector of vectorSize zeros.
		return realloc(null, arraySize, vectorSize);
	}
	/**
	 * realloc array of PdVectors with zero size, allocating any missing entries
	 * of data incl. PdVectors.
	 */
	public static PdVector[] realloc(PdVector[] data, int arraySize) {
		// Unlike the sized variant, existing vectors keep their size. Only null slots are filled,
		// with size-0 vectors.
		if (data == null || data.length != arraySize) {
			PdVector[] newData = new PdVector[arraySize];
			int commonSize = 0;// number of existing old data.
			// Copy any old entries into new array.
			if (data != null) {
				commonSize = Math.min(data.length, arraySize);
				System.arraycopy(data, 0, newData, 0, commonSize);
				/* Realloc existing elements. */
				for (int i = 0; i < commonSize; i++) {
					if (newData[i] == null)
						newData[i] = new PdVector(0);
				}
			}
			/* Allocate new space. */
			for (int i = commonSize; i < arraySize; i++)
				newData[i] = new PdVector(0);
			data = newData;
		}
		else {
			/* Allocate new space. */
			for (int j = 0; j < data.length; j++)
				if (data[j] == null)
					data[j] = new PdVector(0);
		}
		return data;
	}

	/**
	 * Create PdVector array and copy entries from array of double array.
	 */
	public static PdVector[] copyNew(double[][] data) {
		if (data == null) {
			PsDebug.warning("missing argument");
			return null;
		}
		int size = data.length;
		PdVector[] newData = new PdVector[size];
		for (int i = 0; i < size; i++) {
			// A null row yields a size-0 vector, since set only warns on null.
			newData[i] = new PdVector(data[i]);
		}
		return newData;
	}

	/**
	 * Create array of PdVectors and copy all data from an existing array.
	 */
	public static PdVector[] copyNew(PdVector[] data) {
		if (data == null) {
			PsDebug.warning("missing argument");
			return null;
		}
		return copyNew(data, data.length);
	}

	/**
	 * Create array of PdVectors and copy all data from an existing array.
	 */
	public static PdVector[] copyNew(PdVector[] data, int size) {
		if (data == null) {
			PsDebug.warning("missing argument");
			return null;
		}
		// size must not exceed data.length. Null entries stay null, because copyNew returns null
		// for them.
		PdVector[] newData = new PdVector[size];
		for (int i = 0; i < size; i++)
			newData[i] = copyNew(data[i]);
		return newData;
	}

	/**
	 * Copy an area of an array of PdVectors elementwise into another array.
	 */
	public static boolean copy(PdVector[] dataDest, int destInd, PdVector[] dataSrc, int srcInd, int size) {
		// A zero size succeeds before any argument is checked, even for null arrays.
		if (size == 0)
			return true;
		if (dataDest == null || dataDest.length < destInd + size) {
			PsDebug.warning("missing space in dataDest", dataDest);
			return false;
		} else if (dataSrc == null || dataSrc.length < srcInd + size) {
			PsDebug.warning("missing space in dataSrc", dataSrc);
			return false;
		}
		// Destination entries must be non-null. Each is overwritten in place by copy, not
		// replaced.
		for (int i = 0; i < size; i++)
			dataDest[destInd + i].copy(dataSrc[srcInd + i]);
		return true;
	}

	/**
	 * Check array for vectors of same size and return the size or -1 else.
	 */
	public static int getSameSize(PdVector[] vecArray, int numUsed) {
		// -1 stands for both empty input and differing sizes. A numUsed larger than the array is
		// clamped, and numUsed 0 or 1 gives the size of the first vector. Entries up to numUsed
		// must be non-null.
		if (vecArray == null || vecArray.length == 0)
			return -1;
		if (vecArray[0] == null)
			return -1;
		else if (vecArray.length < numUsed) {
			PsDebug.warning("used vectors larger than array size.");
			numUsed = vecArray.length;
		}
		int len = vecArray[0].getSize();
		for (int i = 1; i < numUsed; i++) {
			if (len != vecArray[i].getSize()) {
				len = -1;
				break;
			}
		}
		return len;
	}

	/**
	 * Scale (shift and stretch to fit) to geometry bounding box bnd[].
	 * 
	 * @param vecArr the geometry vectors.
	 * @param arrayLength the number of geometry vectors to be scaled.
	 * @param bnd two vertices specifying geometry bounding box.
	 * @return true on success, false on fail (e.g. single point or mismatching
	 *         dimension of bnd).
	 */
	public static final boolean scale(PdVector[] bnd, PdVector[] vecArr, int arrayLength) {
		if (arrayLength == 0)
			return true;
		if (vecArr == null || vecArr.length == 0 || vecArr.length < arrayLength || vecArr[0] == null) {
			PsDebug.warning("null pointer argument or array too small");
			return false;
		}
		else if (bnd == null || bnd.length == 0) {
			PsDebug.warning("missing bnd argument");
			return false;
		}
		
		int dim = vecArr[0].getSize(); // dimension
		// Only the size of bnd[0] is checked. bnd[1] and every vector up to arrayLength are read
		// with dim entries.
		if (dim != bnd[0].getSize()) {
			PsDebug.warning("first bnd and first vec have different size");
			return false;
		}

		// compute bounding box of vecArr
		PdVector min = new PdVector(dim);
		PdVector max = new PdVector(dim);
		min(min, vecArr, arrayLength);
		max(max, vecArr, arrayLength);
		
		// compute scaling factor for each dimension separately.
		double[] fac = new double[dim];	// scaling factor
		// The per-axis factor maps [min,max] onto [bnd[0],bnd[1]], so bnd needs two entries.
		// Example: x values from 2 to 6 and bnd x from 0 to 1 give fac 0.25, so x = 4 maps to
		// (4-2)·0.25 + 0 = 0.5.
		for (int k = 0; k < dim; k++) {
			double div = max.getEntry(k) - min.getEntry(k);
			// Any axis whose range is below 1e-10 fails the whole call. This includes flat data,
			// e.g. planar points in 3D with constant z. No vector has been changed at this point.
			if (div < 1.e-10) {
				PsDebug.warning("volume range of vectors is a single point, cannot scale.");
				return false;
			}
			else
				fac[k] = (bnd[1].getEntry(k) - bnd[0].getEntry(k)) / div;
		}
		
		// do scaling
		for (int i = 0; i < arrayLength;  i++) {
			// Unlike min and max, this loop does not skip null entries, so all vectors up to
			// arrayLength must be non-null.
			for (int k = 0; k < dim; k++) {
				vecArr[i].m_data[k] = (vecArr[i].m_data[k] - min.m_data[k]) * fac[k] 
						+ bnd[0].m_data[k];
			}
		}
		return true;
	}
	
	/**
	 * Compute vector min, containing the componentwise minimum of the vectors
	 * in vecArr.
	 */
	public static final boolean min(PdVector min, PdVector[] vecArr, int arrayLength) {
		if (vecArr == null || vecArr.length == 0 || vecArr.length < arrayLength || vecArr[0] == null) {
			PsDebug.warning("null pointer argument or array too small");
			return false;
		} else if (min == null || min.m_data == null) {
			PsDebug.warning("missing min argument");
			return false;
		}
		int minLen = min.getSize();
		double[] minData = min.m_data;
		// Starts at +Infinity so any finite entry replaces it. A component that no vector reaches,
		// because of shorter or null vectors, stays +Infinity. With arrayLength 0 all entries stay
		// +Infinity and the result is still true.
		min.setConstant(Double.POSITIVE_INFINITY);
		for (int i = 0; i < arrayLength; i++) {
			if (vecArr[i] == null || vecArr[i].m_data == null)
				continue;
			double[] vecData = vecArr[i].m_data;
			int commonLen = vecData.length;
			// Only the components shared by this vector and min are compared, so vectors of
			// different sizes can be mixed.
			if (commonLen > minLen)
				commonLen = minLen;
			for (int k = 0; k < commonLen; k++) {
				if (minData[k] > vecData[k])
					minData[k] = vecData[k];
			}
		}
		return true;
	}
	/**
	 * Compute vector max, containing maximal common bounding box of vectors in
	 * vectors vecArr.
	 */
	public static final boolean max(PdVector max, PdVector[] vecArr, int arrayLength) {
		if (vecArr == null || vecArr.length == 0 || vecArr.length < arrayLength || vecArr[0] == null) {
			PsDebug.warning("null pointer argument or array too small");
			return false;
		} else if (max == null || max.m_data == null) {
			PsDebug.warning("missing max argument");
			return false;
		} else if (arrayLength == 0) {
			max.setConstant(0);
			return false;
		}
		int maxLen = max.getSize();
		double[] maxData = max.m_data;
		// Starts at -Infinity. Components not reached by any vector stay -Infinity.
		max.setConstant(Double.NEGATIVE_INFINITY);
		for (int i = 0; i < arrayLength; i++) {
			if (vecArr[i] == null || vecArr[i].m_data == null)
				continue;
			double[] vecData = vecArr[i].m_data;
			int commonLen = vecData.length;
			if (commonLen > maxLen)
				commonLen = maxLen;
			for (int k = 0; k < commonLen; k++) {
				if (maxData[k] < vecData[k])
					maxData[k] = vecData[k];
			}
		}
		return true;
	}

	/**
	 * Change min in place to local min with vertex vec.
	 */
	public boolean min(PdVector vec) {
		if (vec == null) {
			PsDebug.warning("missing argument vector");
			return false;
		}
		int commonLen = Math.min(getSize(), vec.getSize());
		double[] vecData = vec.m_data;
		for (int k = 0; k < commonLen; k++) {
			if (m_data[k] > vecData[k])
				m_data[k] = vecData[k];
		}
		return true;
	}

	/**
	 * Change max in place to local max with vertex vec.
	 */
	public boolean max(PdVector vec) {
		if (vec == null) {
			PsDebug.warning("missing argument vector");
			return false;
		}
		int commonLen = Math.min(getSize(), vec.getSize());
		double[] vecData = vec.m_data;
		for (int k = 0; k < commonLen; k++) {
			if (m_data[k] < vecData[k])
				m_data[k] = vecData[k];
		}
		return true;
	}
	
	/**
	 * Set all elements of an PdVector array to a constant value.
	 */
	public static void setConstant(PdVector[] vecArr, double aValue) {
		if (vecArr == null || vecArr.length == 0 || vecArr[0] == null)
			return;
		for (int i = 0; i < vecArr.length; i++)
			vecArr[i].setConstant(aValue);
	}
	
	/**
	 * Set all entries of each PdVector to corresponding entry of data array.
	 */
	public static void setConstant(PdVector[] vecArr, double[] data) {
		if (vecArr == null || vecArr.length == 0 || vecArr[0] == null)
			return;
		// The length check uses only the first vector, so every vector must have at least that
		// many entries.
		int len = vecArr[0].m_data.length;
		if (len != data.length) {
			PsDebug.warning("arrays have different length");
			return;
		}
		for (int i = 0; i < vecArr.length; i++)
			for (int j = 0; j < len; j++)
				vecArr[i].m_data[j] = data[j];
	}
	
	/**
	 * Set all entries of each PdVector to corresponding entry of data array.
	 */
	public static void setConstant(PdVector[] vecArr, PdVector aVector) {
		if (aVector == null || aVector.m_data == null)
			return;
		setConstant(vecArr, aVector.m_data);
	}
	
	/**
	 * Set all elements of an PdVector to a constant value.
	 */
	public static void setConstant(PdVector v, double aValue) {
		if (v == null || v.m_data == null)
			return;
		int len = v.m_data.length;
		for (int i = 0; i < len; i++)
			v.m_data[i] = aValue;
	}

	/**
	 * Set all elements of an PdVector to a constant value.
	 */
	public void setConstant(double aValue) {
		if (m_data == null)
			return;
		int len = m_data.length;
		for (int i = 0; i < len; i++)
			m_data[i] = aValue;
	}

	/**
	 * Compute orientation of vertices. Determinant of matrix of vectors.
	 */
	public static double getOrientation(PdVector[] v) {
		return det(v);
	}
	
	/**
	 * Compute determinant of vectors v[0], .. v[dim]. Dimension is size of
	 * array.
	 */
	public static double det(PdVector[] v) {
		if (v == null || v.length == 0) {
			PsDebug.warning("missing argument vector array");
			return 0;
		}
		// The i-th vector becomes row i of a dim x dim matrix. Each needs at least dim entries,
		// and entries beyond dim are ignored.
		int dim = v.length;
		PdMatrix mat = new PdMatrix(dim);
		for (int i = 0; i < dim; i++) {
			if (v[i] == null || v[i].getSize() < dim) {
				PsDebug.warning("missing or invalid vector v[" + i + "]");
				return 0;
			}
			for (int j = 0; j < dim; j++)
				mat.m_data[i][j] = v[i].m_data[j];
		}
		return mat.det();
	}

	/**
	 * Determinant of vectors v, w, t.
	 */
	public static double det(PdVector v, PdVector w, PdVector t) {
		if (v == null || w == null || t == null) {
			PsDebug.warning("missing argument vector");
			return 0.;
		}
		if (v.m_data.length != 3 || w.m_data.length != 3 || t.m_data.length != 3) {
			PsDebug.warning("all vectors must have dimesion==3.");
			return 0.;
		}
		// Scalar triple product (v×w)·t. Example: the unit vectors e1, e2, e3 give 1.
		double det = ( v.m_data[1] * w.m_data[2] - v.m_data[2] * w.m_data[1]) * t.m_data[0]
				+ (-v.m_data[0] * w.m_data[2] + v.m_data[2] * w.m_data[0]) * t.m_data[1]
				+ ( v.m_data[0] * w.m_data[1] - v.m_data[1] * w.m_data[0]) * t.m_data[2];
		return det;
	}

	/**
	 * Compute area of triangle with the three arguments as vertices.
	 * The factor 0.5 is included.
	 */
	public static double area(PdVector p, PdVector q, PdVector r) {
		if (p == null || q == null || r == null) {
			PsDebug.warning("missing argument");
			return 0;
		}
		// The dimension comes from p. q and r must have at least as many entries.
		int k, dim = p.getSize();
		// Gram determinant: with a = q-p and b = r-p, a_11 a_22 - a_12² = |a|²|b|² - (a·b)², the
		// squared area of the parallelogram in any dimension. Example: p=(0,0), q=(2,0), r=(0,3)
		// gives 4·9 - 0 = 36 and area 0.5·6 = 3.
		double area = 0.0, a_11 = 0.0, a_12 = 0.0, a_22 = 0.0;
		for (k = 0; k < dim; k++) {
			a_11 += (q.m_data[k] - p.m_data[k]) * (q.m_data[k] - p.m_data[k]);
			a_12 += (q.m_data[k] - p.m_data[k]) * (r.m_data[k] - p.m_data[k]);
			a_22 += (r.m_data[k] - p.m_data[k]) * (r.m_data[k] - p.m_data[k]);
		}
		area = a_11 * a_22 - a_12 * a_12;
		// Rounding can make the determinant slightly negative for collinear points. The area is
		// then 0 instead of the square root of a negative number, which would be NaN.
		if (area <= 0.0)
			return 0.0;
		else
			return 0.5 * Math.sqrt(area);
	}

	/**
	 * Compute area of (projected) polygon using the array vertex as polygon vertices.
	 */
	static public double area(PdVector[] vertex) {
		if (vertex == null) {
			PsDebug.warning("missing points");
			return 0.;
		}
		else if (vertex.length < 3) {
			PsDebug.warning("array must have length >=3", vertex);
			return 0.;
		}
		double area = 0.0;
		// Fan of triangles from vertex 0. Triangle areas are unsigned, so the sum equals the
		// polygon area when each fan triangle lies inside the polygon, as for a convex polygon.
		for (int j = 2; j < vertex.length; j++)
			area += area(vertex[0], vertex[j - 1], vertex[j]);
		return area;
	}

	/**
	 * Compute angle in degrees at vertex p of triangle p, q, r.
	 */
	public static double angle(PdVector p, PdVector q, PdVector r) {
		if (p == null || q == null || r == null) {
			PsDebug.warning("missing argument");
			return 0;
		}
		double vlen = p.sqrDist(q); // sqr length of vector v.
		double wlen = p.sqrDist(r); // sqr length of vector w.
		if (vlen == 0 || wlen == 0) {
			PsDebug.notify("triangle is degenerated");
			return 0;
		}
		// Rounding can push the cosine slightly outside [-1,1], where Math.acos returns NaN.
		// Clamping avoids that.
		double angle = dot(p, q, r) / Math.sqrt(vlen * wlen);
		if (angle < -1.)
			angle = -1.;
		else if (angle > 1.)
			angle = 1.;
		return Math.acos(angle) * 180. / Math.PI;
	}
	
	/**
	 * Compute angles of triangle p, q, r.
	 */
	public static void angle(double[] angle, PdVector p, PdVector q, PdVector r) {
		angle(angle, new PdVector[]{ p, q, r });
	}
	
	/**
	 * Compute angles of (2D or 3D) polygon.
	 */
	public static void angle(double[] angle, PdVector[] p) {
		// angle must have at least p.length entries, and all vertices must be non-null.
		int i, len = p.length;
		PdVector[] av = new PdVector[len];
		
		for (i = 0 ; i < len; i++) {
			av[i] = subNew(p[(i + 1) % len], p[i]);
			av[i].normalize();
		}
		for (i = 0; i < len; i++) {
			// The interior angle is π minus the angle between successive edge directions, in
			// radians, unlike the degree result of the triangle version. Example: square edges are
			// perpendicular, so the dot is 0, acos gives π/2, and the interior angle is π/2.
			angle[i] = dot(av[(i-1+len)%len], av[i]);
			
			if (angle[i] < -1.)
				angle[i] = -1.;
			else if (angle[i] > 1.)
				angle[i] = 1.;
			angle[i] = Math.PI - Math.acos(angle[i]);
		}
	}
	
	/**
	 * Compute angles of (2D or 3D) polygon using orthogonal parts of the edges
	 * and sign changes to determine orientation.
	 * The returned angles depend on the orientation of the polygon.
	 * Each angle is between -Pi and +Pi.
	 * @return the turning angle over all vertices.
	 */
	public static double angleWithOrientation(double[] angle, PdVector[] p, int len) {
		if (angle == null || p == null) {
			PsDebug.warning("missing angle or vertex array.");
			return 0.;
		}
		else if (angle.length < len || p.length < len) {
			PsDebug.warning("angle or vertex array too small.");
			return 0.;
		}
		else if (p.length < 1 || p[0] == null) {
			PsDebug.warning("empty polygon, no vertex found.");
			return 0.;
		}
		// vSize is taken from p[0]. All vertices up to len must be non-null and have that size.
		int i, ip, in, vSize = p[0].getSize();
		PdVector[] av = new PdVector[len];
		PdVector jp = new PdVector(vSize);
		PdVector jn = new PdVector(vSize);
		
		// av[i] is the unit direction of the edge from p[i] to p[i+1], wrapping from the last
		// vertex back to p[0]. A zero-length edge becomes a unit vector along the last axis
		// through setLength.
		for (i = 0 ; i < len; i++) {
			av[i] = subNew(p[(i + 1) % len], p[i]);
			av[i].normalize();
		}
		double sum = 0.0;
		boolean bSign = true;
		// Walks the vertices once and takes the unsigned turn angle between the incoming and
		// outgoing edge directions. bSign holds the sign for the current vertex and is toggled
		// only after it, so a toggle first affects the next vertex.
		for (i = 0; i < len; i++) {
			ip = (i - 1 + len) % len;
			angle[i] = dot(av[ip], av[i]);
			if (angle[i] < -1.)
				angle[i] = -1.;
			else if (angle[i] > 1.)
				angle[i] = 1.;
			angle[i] = Math.acos(angle[i]);
			if (!bSign)
				angle[i] = -angle[i];
			sum += angle[i];
			in = (i + 1) % len;
			// jp and jn are the parts of the previous and next edge that are orthogonal to the
			// current edge. While the polygon keeps turning one way they point to opposite sides
			// (negative dot). When they point to the same side, the turn direction changes at this
			// edge, so the sign flips for the following vertex. Example: for the unit square run
			// counterclockwise, at edge (0,1) jp = (1,0) and jn = (-1,0), the dot is -1, and there
			// is no flip.
			jp = av[ip].orthogonalPart(jp, av[i]);
			jn = av[in].orthogonalPart(jn, av[i]);
			if (dot(jn, jp) > 1.e-10)
				bSign = !bSign;
		}
		// If the signed sum is negative, all angles are negated, so the returned sum is never
		// negative and does not depend on the traversal direction. A square gives four times π/2,
		// a sum of 2π.
		if (sum < 0) {
			for (i = 0; i < len; i++)
				angle[i] = -angle[i];
			sum = -sum;
		}
		return sum;
	}
	
	/**
	 * Angle in degrees between two vectors.
	 */
	public static double angle(PdVector v, PdVector w) {
		if (v == null || w == null) {
			PsDebug.warning("missing argument");
			return 0;
		}
		double vlen = v.sqrLength(); // sqr length of vector v.
		double wlen = w.sqrLength(); // sqr length of vector w.
		if (vlen == 0 || wlen == 0) {
			PsDebug.notify("vector with zero length");
			return 0;
		}
		double angle = dot(v, w) / Math.sqrt(vlen * wlen);
		if (angle < -1.)
			angle = -1.;
		else if (angle > 1.)
			angle = 1.;
		angle = Math.acos(angle) * 180. / Math.PI;
		return angle;
	}

	/**
	 * Angle in radians between two vectors, signed to match the specified
	 * orientation vector.
	 */
	public static double angleWithOrientation(PdVector v, PdVector w, PdVector orient) {
		if (v == null || w == null || orient == null) {
			PsDebug.warning("missing argument");
			return 0;
		}
		double vlen = v.length();
		double wlen = w.length();
		if (vlen < 1.e-10 || wlen < 1.e-10) {
			PsDebug.notify("vector with zero length");
			return 0;
		}
		double angle = dot(v, w) / vlen / wlen;
		if (angle < -1.)
			angle = -1.;
		else if (angle > 1.)
			angle = 1.;
		angle = Math.acos(angle);
		// In 3D the sign is that of det(v, w, orient), i.e. (v×w)·orient, which is positive when
		// the turn from v to w is counterclockwise seen from orient. Otherwise the 2D cross
		// product gives the sign and orient contributes only the sign of its third entry, so
		// orient needs at least three entries. The result is in radians, within [-π, π].
		if (v.getSize() == 3) {
			if (det(v, w, orient) < 0) 	angle = -angle;
		} else {
			if (v.m_data[0]*w.m_data[1] - v.m_data[1]*w.m_data[0] < 0) angle = -angle;
			if (orient.m_data[2] < 0) angle = -angle;
		}
		return angle;
	}

	/**
	 * Scalar product of two homogeneous N-vectors.
	 */
	public static double dot(PdVector v, PdVector w) {
		if (v == null || w == null) {
			PsDebug.warning("missing argument");
			return 0;
		}
		// Mismatched sizes give 0 with a warning, whereas the instance dot uses the common length.
		int len = v.m_data.length;
		if (len != w.m_data.length) {
			PsDebug.warning("vectors have different dimension");
			return 0.;
		}
		double sum = 0.0;
		for (int i = 0; i < len; i++)
			sum += v.m_data[i] * w.m_data[i];
		return sum;
	}

	/**
	 * Scalar product of the two N-vectors q[] - p[] and r[] - p[].
	 */
	public static double dot(PdVector p, PdVector q, PdVector r) {
		if (p == null || q == null || r == null) {
			PsDebug.warning("missing argument");
			return 0;
		}
		int len = p.m_data.length;
		if (len != q.m_data.length || len != r.m_data.length) {
			PsDebug.warning("vectors have incompatible size");
			return 0.;
		}
		double sum = 0.0;
		for (int i = 0; i < len; i++)
			sum += (q.m_data[i] - p.m_data[i]) * (r.m_data[i] - p.m_data[i]);
		return sum;
	}

	/**
	 * Scalar product of two homogeneous N-vectors v[] and (q[]-p[]), i.e. q-p as direction.
	 */
	public static double dotDir(PdVector v, PdVector q, PdVector p) {
		if (v == null || p == null || q == null) {
			PsDebug.warning("missing argument");
			return 0;
		}
		int len = v.m_data.length;
		if (len != p.m_data.length || len != q.m_data.length) {
			PsDebug.warning("vectors have incompatible size");
			return 0.;
		}
		double sum = 0.0;
		for (int i = 0; i < len; i++)
			sum += v.m_data[i] * (q.m_data[i] - p.m_data[i]);
		return sum;
	}

	/**
	 * Squared distance of two N-vectors.
	 */
	public static double sqrDist(PdVector v, PdVector w) {
		if (v == null || w == null) {
			PsDebug.warning("missing argument");
			return 0;
		}
		int len = v.m_data.length;
		if (len != w.m_data.length) {
			PsDebug.warning("vectors have incompatible size");
			return 0.;
		}
		double sum = 0.0;
		for (int i = 0; i < len; i++) {
			double tmp = v.m_data[i] - w.m_data[i];
			sum += tmp * tmp;
		}
		return sum;
	}
	
	/**
	 * Distance of two N-vectors.
	 */
	public static double dist(PdVector v, PdVector w) {
		return Math.sqrt(sqrDist(v, w));
	}
	
	/**
	 * Flatten array of PdVectors into one long PdVector module.
	 */
	public static PdVector flatten(PdVector[] data) {
		return flatten(data, null);
	}
	/**
	 * Flatten array of PdVectors into one long PdVector module.
	 */
	public static PdVector flatten(PdVector[] data, PdVector flat) {
		if (data == null) {
			PsDebug.warning("missing argument");
			return flat;
		}
		// Every entry must be non-null. The result concatenates entries in array order, e.g. (1,2)
		// and (3) give (1,2,3). A passed flat is resized and reused.
		int i, n = data.length, cnt = 0;
		for (i=0; i<n; i++)
			cnt += data[i].m_data.length;
		if (flat == null)
			flat = new PdVector(cnt);
		else
			flat.setSize(cnt);
		cnt = 0;
		for (i=0; i<n; i++) {
			for (int j=0, size=data[i].m_data.length; j<size; j++)
				flat.m_data[cnt++] = data[i].m_data[j];
		}
		return flat;
	}

	/**
	 * Constructor of abstract vector with zero dimension.
	 * 
	 * @see #PdVector(int)
	 */
	public PdVector() {
		this(0);
	}

	/**
	 * Constructor of abstract vector with given size.
	 */
	public PdVector(int aSize) {
		super();
		m_data = new double[aSize];
	}

	/**
	 * Constructor setting x component.
	 */
	public PdVector(double x) {
		this(1);
		m_data[0] = x;
	}

	/**
	 * Constructor setting x, y components.
	 */
	public PdVector(double x, double y) {
		this(2);
		m_data[0] = x;
		m_data[1] = y;
	}

	/**
	 * Constructor setting x, y, z components.
	 */
	public PdVector(double x, double y, double z) {
		this(3);
		m_data[0] = x;
		m_data[1] = y;
		m_data[2] = z;
	}

	/**
	 * Constructor setting x, y, z, w components.
	 */
	public PdVector(double x, double y, double z, double w) {
		this(4);
		m_data[0] = x;
		m_data[1] = y;
		m_data[2] = z;
		m_data[3] = w;
	}

	/**
	 * Constructor using values of specified double array.
	 */
	public PdVector(double[] x) {
		// Entries are copied one by one, so later changes to x do not affect this vector. A null x
		// leaves a size-0 vector.
		this();
		set(x);
	}

	/**
	 * Get size of vector.
	 * 
	 * @return size of vector (zero size vector has 0 size).
	 */
	public int getSize() {
		if (m_data == null)
			return 0;
		return m_data.length;
	}

	/**
	 * Specify size of vector.
	 */
	public int setSize(int aSize) {
		if (m_data == null)
			m_data = new double[aSize];
		else if (m_data.length != aSize) {
			m_data = PuData.realloc(m_data, aSize);
		}
		return aSize;
	}

	/**
	 * Get all entries in a double array.
	 * 
	 * @return all entries in a double array.
	 */
	public double[] getEntries() {
		// Returns a copy, so changing it does not affect the vector.
		return (double[]) m_data.clone();
	}

	/**
	 * Get entry at specified position.
	 * 
	 * @return entry at specified position.
	 */
	public double getEntry(int ind) {
		// Out-of-range reads warn and return 0 instead of throwing.
		if (ind < 0 || m_data.length <= ind) {
			PsDebug.warning("index out of range, index=" + ind);
			return 0.;
		}
		return m_data[ind];
	}
	
	/**
	 * Set entry at specified position, adjust vector size if necessary.
	 */
	public void setEntry(int ind, double value) {
		if (ind < 0) {
			PsDebug.warning("index out of range, index=" + ind);
			return;
		}
		// Writing past the end grows the vector to ind+1 entries.
		if (m_data.length <= ind)
			setSize(ind + 1);
		m_data[ind] = value;
	}
	
	/**
	 * Set entry at specified position, adjust vector size if necessary.
	 */
	public void setEntry(int ind, int value) {
		setEntry(ind, (double) value);
	}

	/**
	 * Get first entry.
	 * 
	 * @return first entry.
	 */
	public double getFirstEntry() {
		if (m_data == null || m_data.length == 0) {
			PsDebug.warning("empty vector.");
			return 0.;
		}
		return m_data[0];
	}

	/**
	 * Set first entry.
	 */
	public void setFirstEntry(double value) {
		if (m_data == null || m_data.length == 0) {
			PsDebug.warning("empty vector.");
			return;
		}
		m_data[0] = value;
	}

	/**
	 * Get last entry.
	 * 
	 * @return last entry.
	 */
	public double getLastEntry() {
		if (m_data == null || m_data.length == 0) {
			PsDebug.warning("empty vector.");
			return 0.;
		}
		return m_data[m_data.length - 1];
	}

	/**
	 * Set last entry.
	 */
	public void setLastEntry(double value) {
		if (m_data == null || m_data.length == 0) {
			PsDebug.warning("empty vector.");
			return;
		}
		m_data[m_data.length - 1] = value;
	}
	
	/**
	 * Add a single entry to the array.
	 * 
	 * @return new size of the vector
	 */
	public int addEntry(double val) {
		int size = setSize(getSize() + 1);
		m_data[size - 1] = val;
		return size;
	}

	/**
	 * Remove entry of specified index.
	 */
	public void removeEntry(int ind) {
		int size = getSize();
		if (ind < 0 || ind >= size) {
			PsDebug.warning("Index out of range." + " Cannot delete vector index " + ind);
			return;
		}
		// Shifts the tail down by one, then drops the last slot.
		for (int i = ind + 1; i < size; i++) {
			m_data[i - 1] = m_data[i];
		}
		setSize(size - 1);
	}
	
	/**
	 * Concatenate specified vector to end of this vector.
	 */
	public void concat(PdVector pdv) {
		int num = getSize();
		int num2 = pdv.getSize();
		setSize(num + num2);
		// pdv must be non-null.
		copy(num, pdv, 0, num2);
	}

	/**
	 * Set this vector to values from arguments elements.
	 */
	public void set(PdVector x, int from, int len) {
		if (x == null) {
			PsDebug.warning("missing argument");
			return;
		}
		if (x.getSize() < from + len) {
			PsDebug.warning("argument array too small.");
			return;
		}
		// This vector is resized to exactly len entries.
		if (m_data == null || m_data.length != len) {
			setSize(len);
		}
		for (int i = 0; i < len; i++) {
			m_data[i] = x.m_data[from+i];
		}
	}
	
	/**
	 * Set this vector to len entries of x starting at index from.
	 */
	public void set(double[] x, int from, int len) {
		if (x == null || x.length < from + len) {
			PsDebug.warning("argument array too small.");
			return;
		}
		if (m_data == null || m_data.length != len) {
			setSize(len);
		}
		for (int i = 0; i < len; i++) {
			m_data[i] = x[from+i];
		}
	}

	/**
	 * Set this vector to the first len entries of x.
	 */
	public void set(double[] x, int len) {
		set(x, 0, len);
	}

	/**
	 * Set this vector to all entries of x.
	 */
	public void set(double[] x) {
		if (x == null) {
			PsDebug.warning("missing argument array.");
			return;
		}
		set(x, 0, x.length);
	}
	/**
	 * Set this vector to len entries of x starting at index from.
	 */
	public void set(int[] x, int from, int len) {
		if (x == null || x.length < from + len) {
			PsDebug.warning("argument array too small.");
			return;
		}
		if (m_data == null || m_data.length != len) {
			setSize(len);
		}
		for (int i = 0; i < len; i++) {
			m_data[i] = x[from+i];
		}
	}
	
	/**
	 * Set this vector to the first len entries of x.
	 */
	public void set(int[] x, int len) {
		set(x, 0, len);
	}
	
	/**
	 * Set this vector to all entries of x.
	 */
	public void set(int[] x) {
		if (x == null) {
			PsDebug.warning("missing argument array.");
			return;
		}
		set(x, 0, x.length);
	}
	
	/**
	 * Set single component.
	 */
	public void set(double x) {
		// Grows only when shorter, so entries after the first keep their values.
		if (m_data == null || m_data.length < 1) {
			setSize(1);
		}
		m_data[0] = x;
	}

	/**
	 * Set first two components.
	 */
	public void set(double x, double y) {
		if (m_data == null || m_data.length < 2) {
			setSize(2);
		}
		m_data[0] = x;
		m_data[1] = y;
	}

	/**
	 * Set first three components.
	 */
	public void set(double x, double y, double z) {
		if (m_data == null || m_data.length < 3) {
			setSize(3);
		}
		m_data[0] = x;
		m_data[1] = y;
		m_data[2] = z;
	}

	/**
	 * Set first four components.
	 */
	public void set(double x, double y, double z, double w) {
		if (m_data == null || m_data.length < 4) {
			setSize(4);
		}
		m_data[0] = x;
		m_data[1] = y;
		m_data[2] = z;
		m_data[3] = w;
	}

	/**
	 * Find a value oldValue and change it to value newValue.
	 */
	public int changeValue(int usedSize, double oldValue, double newValue) {
		int k;
		int count = 0;
		// Only the first usedSize entries are scanned. The comparison is exact, so a NaN oldValue
		// never matches.
		for (k = 0; k < usedSize;  k++)
			if (m_data[k] == oldValue) {
				m_data[k] = newValue;
				count++;
			}
		return count;
	}

	/**
	 * Find a value oldValue and change it to value newValue.
	 */
	public int changeValue(double oldValue, double newValue) {
		int k;
		int count = 0;
		for (k = 0; k < m_data.length;  k++)
			if (m_data[k] == oldValue) {
				m_data[k] = newValue;
				count++;
			}
		return count;
	}
	
	/**
	 * Shift components elementwise by given amount.
	 */
	public void shift(int num) {
		int len = m_data.length;

		if (len < 2)
			return;
		// Reduces num to a cyclic shift within (-len, len). A positive num moves entries to higher
		// indices and wraps the tail to the front, e.g. (a,b,c,d,e) with num 1 gives (e,a,b,c,d).
		if (num > len - 1)
			num %= len;
		else if (num < 1 - len)
			num = -(Math.abs(num) % len);

		if (num == 0)
			return;
		// Picks the equivalent shift in the shorter direction, so the saved buffer holds at most
		// len/2 entries. Example: with len 5, num 7 becomes 2, and num 4 becomes -1, which gives
		// the same cyclic result.
		if (num > len / 2)
			num -= len;
		else if (num < -len / 2)
			num += len;

		if (num > 0) {
			// The num entries that wrap around are saved first. The remaining entries are moved
			// starting from the top, so none is overwritten before it is read.
			double[] sav = new double[num];
			for (int i = 0; i < num; i++)
				sav[i] = m_data[len - num + i];
			for (int i = len - 1; i > num - 1; i--)
				m_data[i] = m_data[i - num];
			for (int i = num - 1; i > -1; i--)
				m_data[i] = sav[i];
		} else {
			// Mirror case for a shift to lower indices: the first -num entries are saved and the
			// rest are moved starting from the bottom.
			double[] sav = new double[-num];
			for (int i = 0; i < -num; i++)
				sav[i] = m_data[i];
			for (int i = 0; i < len + num; i++)
				m_data[i] = m_data[i - num];
			for (int i = 0; i < -num; i++)
				m_data[len + num + i] = sav[i];
		}
	}

	/**
	 * Invert order of components elementwise.
	 */
	public void invert(int usedSize) {
		int k;
		// Reverses only the first usedSize entries; the rest stay in place.
		int nop = usedSize / 2;
		int kTop = usedSize - 1;
		for (k = 0; k < nop; k++) {
			double tmp = m_data[k];
			m_data[k] = m_data[kTop];
			m_data[kTop] = tmp;
			kTop--;
		}
	}

	/**
	 * Invert order of components elementwise.
	 */
	public void invert() {
		int k;
		int len = m_data.length;
		int nop = len / 2;
		int kTop = len - 1;
		for (k = 0; k < nop; k++) {
			double tmp = m_data[k];
			m_data[k] = m_data[kTop];
			m_data[kTop] = tmp;
			kTop--;
		}
	}
	
	/**
	 * Add scalar constant to each component elementwise.
	 */
	public void add(double val) {
		if (m_data == null)
			return;
		int len = m_data.length;
		for (int i = 0; i < len; i++)
			m_data[i] += val;
	}

	/**
	 * Add another PdVector elementwise.
	 */
	public void add(PdVector m) {
		if (m == null) {
			PsDebug.warning("missing argument");
			return;
		}
		// An empty vector takes m's size. Any other size mismatch leaves this vector unchanged.
		if (m_data == null || m_data.length == 0)
			setSize(m.m_data.length);
		int len = m_data.length;
		if (len != m.m_data.length) {
			PsDebug.warning("different size of this and argument");
			return;
		}
		for (int i = 0; i < len; i++)
			m_data[i] += m.m_data[i];
	}

	/**
	 * Add another PdVector elementwise.
	 */
	public void add(double scale, PdVector v) {
		if (v == null) {
			PsDebug.warning("missing argument");
			return;
		}
		if (m_data == null || m_data.length == 0) {
			setSize(v.m_data.length);
		}
		int len = m_data.length;
		if (len != v.m_data.length) {
			PsDebug.warning("different size of this and argument");
			return;
		}
		for (int i = 0; i < len; i++) {
			m_data[i] += scale * v.m_data[i];
		}
	}
	
	/**
	 * Copy sum of two other PdVectors to this one.
	 */
	public void add(PdVector m1, PdVector m2) {
		if (m1 == null || m2 == null) {
			PsDebug.warning("missing argument");
			return;
		}
		if (m_data == null || m_data.length == 0)
			setSize(m1.m_data.length);
		// Only m1's size is checked, so m2 must have at least as many entries.
		int len = m_data.length;
		if (len != m1.m_data.length) {
			PsDebug.warning("different size of this and argument");
			return;
		}
		for (int i = 0; i < len; i++)
			m_data[i] = m1.m_data[i] + m2.m_data[i];
	}

	/**
	 * Subtract another PdVector elementwise.
	 */
	public void sub(PdVector m) {
		if (m == null) {
			PsDebug.warning("missing argument");
			return;
		}
		if (m_data == null || m_data.length == 0)
			setSize(m.m_data.length);
		int len = m_data.length;
		if (len != m.m_data.length) {
			PsDebug.warning("different size of this and argument");
			return;
		}
		for (int i = 0; i < len; i++)
			m_data[i] -= m.m_data[i];
	}

	/**
	 * Subtract another PdVector elementwise.
	 */
	public void sub(PdVector m1, PdVector m2) {
		if (m1 == null || m2 == null) {
			PsDebug.warning("missing argument");
			return;
		}
		if (m_data == null || m_data.length == 0)
			setSize(m1.m_data.length);
		int len = m_data.length;
		if (len != m1.m_data.length) {
			PsDebug.warning("different size of this and argument");
			return;
		}
		for (int i = 0; i < len; i++)
			m_data[i] = m1.m_data[i] - m2.m_data[i];
	}

	/**
	 * Construct sum of two vectors.
	 */
	public static PdVector addNew(PdVector m1, PdVector m2) {
		if (m1 == null || m2 == null) {
			PsDebug.warning("missing argument");
			return null;
		}
		int minSize= m1.getSize();
		int size2  = m2.getSize();
		// Different sizes only warn, and the result has the smaller size.
		if (minSize != size2) {
			PsDebug.warning("different size of argument vectors");
			minSize = Math.min(minSize, size2);
		}
		PdVector v = new PdVector(minSize);
		v.add(m1, m2);
		return v;
	}

	/**
	 * Construct difference of two vectors.
	 */
	public static PdVector subNew(PdVector m1, PdVector m2) {
		if (m1 == null || m2 == null) {
			PsDebug.warning("missing argument");
			return null;
		}
		int minSize= m1.getSize();
		int size2  = m2.getSize();
		if (minSize != size2) {
			PsDebug.warning("different size of argument vectors");
			minSize = Math.min(minSize, size2);
		}
		PdVector v = new PdVector(minSize);
		v.sub(m1, m2);
		return v;
	}

	/**
	 * Create copy of another PdVector.
	 */
	public static PdVector copyNew(PdVector v) {
		if (v == null)
			return null;
		if (v.m_data == null) {
			PsDebug.warning("missing data of argument vector.");
			return null;
		}
		PdVector newVector = new PdVector(v.m_data.length);
		newVector.copy(v);
		return newVector;
	}

	/**
	 * Copy an area of an PdVector elementwise into another.
	 */
	public boolean copy(int destInd, PdVector dataSrc, int srcInd, int size) {
		// This vector must already hold destInd+size entries, otherwise false is returned. dataSrc
		// must hold srcInd+size entries, or System.arraycopy throws.
		if (m_data.length < destInd + size) {
			PsDebug.warning("missing space in this");
			return false;
		}
		else if (m_data == null || m_data.length < destInd + size)
			setSize(destInd + size);
		System.arraycopy(dataSrc.m_data, srcInd, m_data, destInd, size);
		return true;
	}
	
	/**
	 * Make this a copy of another PdVector with enough space.
	 */
	public void copy(PdVector v) {
		if (v == null) {
			PsDebug.warning("missing argument vector");
			return;
		}
		if (v.m_data == null) {
			PsDebug.warning("missing data of argument vector");
			return;
		}
		// Copies the entries first, then the inherited part of v.
		copyArray(v);
		super.copy(v);
	}

	/**
	 * Make this a copy of another PdVector's m_data array (with enough space)
	 */
	public void copyArray(PdVector v) {
		if (v == null) {
			PsDebug.warning("missing argument vector");
			return;
		}
		if (v.m_data == null) {
			PsDebug.warning("missing data of argument vector");
			return;
		}
		int argLen = v.m_data.length;

		// An empty vector takes the source length. A longer vector is zero-padded, and a shorter
		// one keeps its size and receives only the leading entries.
		if (m_data == null || m_data.length == 0)
			setSize(argLen);

		/* Special case of unequal sizes. */
		if (m_data.length > argLen) {
			for (int i = argLen; i < m_data.length; i++)
				m_data[i] = 0.;
		} else
			argLen = m_data.length;

		/* Copy the common entries. */
		switch (argLen) {
		case 3:
			if (m_data[2] != v.m_data[2]) {
				m_data[2] = v.m_data[2];
			}
		case 2:
			if (m_data[1] != v.m_data[1]) {
				m_data[1] = v.m_data[1];
			}
		case 1:
			if (m_data[0] != v.m_data[0]) {
				m_data[0] = v.m_data[0];
			}
			break;

		default:
			System.arraycopy(v.m_data, 0, m_data, 0, argLen);
			break;
		}
	}

	/**
	 * Make this a copy of another PdVector's m_data array (with enough space)
	 */
	public void copyArray_fastTmp(PdVector v) {
		// No null or size checks here: v must be non-null and this must have at least as many
		// entries as v.
		int argLen = v.m_data.length;

		/* Copy the entries without size checks. */
		switch (argLen) {
		case 4:
			m_data[3] = v.m_data[3];
		case 3:
			m_data[2] = v.m_data[2];
		case 2:
			m_data[1] = v.m_data[1];
		case 1:
			m_data[0] = v.m_data[0];
			break;
		case 0:
			break;
		default:
			System.arraycopy(v.m_data, 0, m_data, 0, argLen);
			break;
		}
	}

	/**
	 * Make this a copy of the first aSize entries of a double array.
	 */
	public void copy(double[] anArray, int aSize) {
		if (anArray == null) {
			PsDebug.warning("null vector 'anArray' passed");
			return;
		}
		// anArray needs at least min(aSize, size of this) entries. The rest of this vector is
		// zeroed.
		int argLen = aSize;
		if (m_data == null || m_data.length == 0)
			setSize(argLen);
		/* Special case of unequal sizes. */
		if (m_data.length > argLen) {
			for (int i = argLen; i < m_data.length; i++)
				m_data[i] = 0.;
		} else
			argLen = m_data.length;

		/* Copy the common entries. */
		switch (argLen) {
		case 3:
			m_data[2] = anArray[2];
		case 2:
			m_data[1] = anArray[1];
		case 1:
			m_data[0] = anArray[0];
			break;
		default:
			System.arraycopy(anArray, 0, m_data, 0, argLen);
			break;
		}
	}

	/**
	 * Make this a copy of aSize entries of a double array starting at srcPos.
	 */
	public void copy(double[] anArray, int srcPos, int aSize) {
		if (anArray == null) {
			PsDebug.warning("missing argument");
			return;
		}
		if (anArray.length < srcPos + aSize) {
			PsDebug.warning("ind+size is bigger than array");
			return;
		}
		if (m_data == null || m_data.length == 0)
			setSize(aSize);
		int len = m_data.length;
		// Copies min(size, aSize) entries and zeroes the tail, so the size does not change here
		// unless the vector was empty.
		int minLen = Math.min(len, aSize);
		System.arraycopy(anArray, srcPos, m_data, 0, minLen);
		for (int i = minLen; i < len; i++)
			m_data[i] = 0.;
	}
	
	/**
	 * Multiply each component by scalar.
	 */
	public void multScalar(double scalar) {
		int len = m_data.length;
		for (int i = 0; i < len; i++)
			m_data[i] *= scalar;
	}
	/**
	 * Copy product of other vector with scalar to this.
	 */
	public void multScalar(PdVector v, double scalar) {
		if (v == null) {
			PsDebug.warning("missing argument");
			return;
		}
		// A mismatch only warns, so v must have at least as many entries as this.
		int len = m_data.length;
		if (len != v.m_data.length)
			PsDebug.warning("different size of this and argument");
		for (int i = 0; i < len; i++)
			m_data[i] = v.m_data[i] * scalar;
	}

	/**
	 * Multiply this vector by a square matrix to the left. this = M*this.
	 */
	public PdVector leftMultMatrix(PdMatrix m) {
		if (m == null) {
			PsDebug.warning("missing argument");
			return this;
		} else if (m.m_iSize != m.m_jSize || m.m_iSize != m_data.length) {
			PsDebug.warning("argument not square or incompatible sizes");
			return this;
		}
		int len = m_data.length;
		// Each new entry needs all old entries, so the product reads from a copy.
		double[] tmp = (double[]) m_data.clone();
		for (int i = 0; i < len; i++) {
			m_data[i] = 0;
			for (int j = 0; j < len; j++)
				m_data[i] += m.m_data[i][j] * tmp[j];
		}
		return this;
	}

	/**
	 * Multiply each component by a N-dim. vector to the left. This = M*v. This
	 * differs from leftMultMatrix in not beeing the same vector as this for the
	 * sake of a faster algorithm.
	 */
	public void leftMultAffin(PdMatrix m, PdVector v, boolean bPoint) {
		// This vector keeps its size. m needs at least as many rows as this has entries; extra
		// rows are not read.
		if (v == null || m == null)
			PsDebug.warning("missing argument");
		else if (this == v)
			PsDebug.warning("this must be different from argument");
		else if (m.m_iSize < m_data.length || m.m_jSize - 1 != v.getSize())
			PsDebug.warning("argument matrix has incompatible sizes");
		else {
			int i, j;
			int size = m_data.length;
			int argSize = v.getSize();
			// Affine product with a homogeneous matrix, where m has one more column than v has
			// entries. A point (bPoint true) starts from the last column, which adds the
			// translation. A direction starts from zero and ignores it. Example: in 2D, a 3x3
			// matrix with identity upper block and last column (5,7,1) maps point (1,2) to (6,9)
			// but direction (1,2) to (1,2).
			if (bPoint)
				for (i = 0; i < size; i++)
					m_data[i] = m.m_data[i][argSize]; // last column if point.
			else
				setConstant(0);
			for (i = 0; i < size; i++)
				for (j = 0; j < argSize; j++)
					m_data[i] += m.m_data[i][j] * v.m_data[j];
		}
	}

	/**
	 * Copy product of other vector with another matrix to the left. This = M*v.
	 */
	public PdVector leftMultMatrix(PdMatrix m, PdVector v) {
		if (this == v) {
			PsDebug.warning("this vector must be different from argument vector");
			return this;
		}
		// Resizes this vector to the row count of m. v must not have more entries than m has
		// columns.
		if (m_data.length != m.m_iSize)
			setSize(m.m_iSize);
		for (int i = 0; i < m.m_iSize; i++) {
			m_data[i] = 0;
			for (int j = 0; j < v.m_data.length; j++) {
				m_data[i] += m.m_data[i][j] * v.m_data[j];
			}
		}
		return this;
	}

	/**
	 * Multiply this transposed vector by a square matrix to the right.
	 * this = this^T M.
	 */
	public void rightMultMatrix(PdMatrix m) {
		if (m == null) {
			PsDebug.warning("missing argument");
			return;
		}
		if (m.m_iSize != m.m_jSize || m.m_iSize != m_data.length) {
			PsDebug.warning("argument not square or incompatible sizes");
			return;
		}
		int i, j, len = m_data.length;
		// Each new entry needs all old entries, so the product reads from a copy.
		double[] tmp = (double[]) m_data.clone();
		for (j = 0; j < len; j++) {
			m_data[j] = 0;
			for (i = 0; i < len; i++) {
				m_data[j] += tmp[i] * m.m_data[i][j];
			}
		}
	}

	/**
	 * Multiply transposed vector v by a matrix to the right. this =
	 * v^T M. This differs from rightMultMatrix in not beeing the same vector
	 * as this for the sake of a faster algorithm.
	 */
	public void rightMultMatrix(PdVector v, PdMatrix m) {
		if (v == null || m == null)
			PsDebug.warning("missing argument");
		else if (this == v)
			PsDebug.warning("this vector must be different from argument vector");
		else {
			int i, j;
			// The result has one entry per column of m. v needs at least as many entries as m has
			// rows.
			if (m_data.length != m.m_jSize)
				setSize(m.m_jSize);
			for (j = 0; j < m.m_jSize; j++) {
				m_data[j] = 0;
				for (i = 0; i < m.m_iSize; i++)
					m_data[j] += v.m_data[i] * m.m_data[i][j];
			}
		}
	}

	/**
	 * Scalar product of two PdVectors V1, V2. dot returns <V1, V2>, the scalar
	 * product of V1 with V2.
	 */
	public double dot(PdVector v) {
		if (v == null) {
			PsDebug.warning("missing argument");
			return 0;
		}
		// Mismatched sizes only warn, and the product uses the shorter length.
		int len = m_data.length;
		if (len != v.m_data.length) {
			PsDebug.warning("different size of this and argument");
			len = Math.min(len, v.m_data.length);
		}
		double sum = 0.0;
		for (int i = 0; i < len; i++)
			sum += m_data[i] * v.m_data[i];
		return sum;
	}

	/**
	 * Compute squared length of vector.
	 */
	public double sqrLength() {
		double sum = 0.0;
		int len = m_data.length;
		for (int i = 0; i < len; i++)
			sum += m_data[i] * m_data[i];
		return sum;
	}
	
	/**
	 * Compute length of vector.
	 */
	public double length() {
		return length(m_data.length, m_data);
	}
	
	/**
	 * Compute length of vector.
	 */
	public static double length(int num, double[] data) {
		double sum = 0.0;
		for (int i = 0; i < num; i++)
			sum += data[i] * data[i];
		return Math.sqrt(sum);
	}

	/**
	 * Normalize in place.
	 */
	public boolean normalize() {
		return setLength(1.);
	}
	
	/**
	 * Compute a unit vector in the direction of another vector.  
	 */
	public boolean normalize(PdVector v) {
		if (v == null) {
			PsDebug.warning("missing argument");
			return false;		
		}
		copyArray(v);
		return normalize();
	}
	
	/**
	 * Set vector to new length. If the current length is (nearly) 0, the
	 * vector is set along the last axis.
	 */
	public boolean setLength(double aLength) {
		int size = getSize();
		if (size == 0)
			return false;
		double length = length();
		// A (nearly) zero vector has no direction, so it becomes aLength along the last axis and
		// the call returns false. Example: normalizing (0,0,0) gives (0,0,1).
		if (length < 1.e-10) {
			setConstant(0.);
			setEntry(size - 1, aLength);
			return false;
		}
		double fac = aLength / length;
		for (int i = 0; i < size; i++)
			m_data[i] *= fac;
		return true;
	}

	/**
	 * Compute blending between two vectors with given coefficients.
	 */
	public static PdVector blendNew(double a, PdVector v, double b, PdVector w) {
		if (v == null || w == null) {
			PsDebug.warning("missing argument");
			return null;
		}
		PdVector bv = new PdVector(v.getSize());
		bv.blend(a, v, b, w);
		return bv;
	}

	/**
	 * Compute blending between three vectors with given coefficients.
	 */
	public static PdVector blendNew(double a, PdVector u, double b, PdVector v, double c,
			PdVector w) {
		if (u == null || v == null || w == null) {
			PsDebug.warning("missing argument");
			return null;
		}
		PdVector bv = new PdVector(u.getSize());
		bv.blend(a, u, b, v, c, w);
		return bv;
	}

	/**
	 * Compute blending between four vectors with given coefficients.
	 */
	public static PdVector blendNew(double a, PdVector u, double b, PdVector v, double c,
			PdVector w, double d, PdVector x) {
		if (u == null || v == null || w == null || x == null) {
			PsDebug.warning("missing argument");
			return null;
		}
		PdVector bv = new PdVector(u.getSize());
		bv.blend(a, u, b, v, c, w, d, x);
		return bv;
	}

	/**
	 * Make this a weighted sum of two other vectors.
	 */
	public void blend(double a, PdVector v, double b, PdVector w) {
		if (v == null || w == null) {
			PsDebug.warning("missing argument");
			return;
		}
		if (m_data == null || m_data.length == 0)
			setSize(v.m_data.length);
		int len = m_data.length;
		if (len != v.m_data.length || len != w.m_data.length) {
			PsDebug.warning("different size of this and argument");
			return;
		}
		for (int i = 0; i < len; i++) {
			m_data[i] = a * v.m_data[i] + b * w.m_data[i];
		}
	}

	/**
	 * Make this a weighted sum of three other vectors.
	 */
	public void blend(double a, PdVector u, double b, PdVector v, double c, PdVector w) {
		if (u == null || v == null || w == null) {
			PsDebug.warning("missing argument");
			return;
		}
		if (m_data == null || m_data.length == 0)
			setSize(u.m_data.length);
		int len = m_data.length;
		if (len != u.m_data.length || len != v.m_data.length || len != w.m_data.length) {
			PsDebug.warning("different size of this and argument");
			return;
		}
		for (int i = 0; i < len; i++) {
			m_data[i] = a * u.m_data[i] + b * v.m_data[i] + c * w.m_data[i];
		}
	}

	/**
	 * Make this a weighted sum of four other vectors.
	 */
	public void blend(double a, PdVector u, double b, PdVector v, double c, PdVector w, double d,
			PdVector x) {
		if (u == null || v == null || w == null || x == null) {
			PsDebug.warning("missing argument");
			return;
		}
		if (m_data == null || m_data.length == 0)
			setSize(u.m_data.length);
		int len = m_data.length;
		if (len != u.m_data.length || len != v.m_data.length || len != w.m_data.length
				|| len != x.m_data.length) {
			PsDebug.warning("different size of this and argument");
			return;
		}
		for (int i = 0; i < len; i++) {
			m_data[i] = a * u.m_data[i] + b * v.m_data[i] + c * w.m_data[i] + d * x.m_data[i];
		}
	}

	/**
	 * this = u + b v.
	 */
	public void blendBase(PdVector u, double b, PdVector v) {
		if (u == null || v == null) {
			PsDebug.warning("missing argument");
			return;
		}
		if (m_data == null || m_data.length == 0)
			setSize(u.m_data.length);
		if (m_data.length != u.m_data.length || m_data.length != v.m_data.length) {
			PsDebug.warning("different size of this and argument");
			return;
		}
		for (int i = 0; i < m_data.length; i++) {
			m_data[i] = u.m_data[i] + b * v.m_data[i];
		}
	}

	/**
	 * this = u + b v + c w.
	 */
	public void blendBase(PdVector u, double b, PdVector v, double c, PdVector w) {
		if (u == null || v == null || w == null) {
			PsDebug.warning("missing argument");
			return;
		}
		if (m_data == null || m_data.length == 0)
			setSize(u.m_data.length);
		int len = m_data.length;
		if (len != u.m_data.length || len != v.m_data.length || len != w.m_data.length) {
			PsDebug.warning("different size of this and argument");
			return;
		}
		for (int i = 0; i < len; i++) {
			m_data[i] = u.m_data[i] + b * v.m_data[i] + c * w.m_data[i];
		}
	}

	/**
	 * Compute distance between two N-vectors.
	 */
	public double dist(PdVector v) {
		// No checks: v must have at least as many entries as this.
		double sum = 0.0;
		int len = m_data.length;
		for (int i = 0; i < len; i++) {
			double tmp = m_data[i] - v.m_data[i];
			sum += tmp * tmp;
		}
		return Math.sqrt(sum);
	}

	/**
	 * Compute squared distance between two N-vectors.
	 */
	public double sqrDist(PdVector v) {
		double sum = 0.0;
		int len = m_data.length;
		for (int i = 0; i < len; i++) {
			double tmp = m_data[i] - v.m_data[i];
			sum += tmp * tmp;
		}
		return sum;
	}

	/**
	 * Return maximum of components.
	 * 
	 * @return maximal entry or -Inf if vector has size 0.
	 */
	public double max() {
		int len = m_data.length;
		if (len == 0)
			return Double.NEGATIVE_INFINITY;
		double max = Double.NEGATIVE_INFINITY;
		for (int i = 0; i < len; i++) {
			if (m_data[i] > max)
				max = m_data[i];
		}
		return max;
	}

	/**
	 * Return maximum absolute value of components.
	 * 
	 * @return maximal absolute value of entry or 0 if vector has size 0.
	 */
	public double maxAbs() {
		int len = m_data.length;
		if (len == 0)
			return 0.0;
		// Absolute values are never negative, so the first entry always replaces the -Infinity
		// start.
		double max = Double.NEGATIVE_INFINITY;
		for (int i = 0; i < len; i++) {
			double absVal = Math.abs(m_data[i]);
			if (absVal > max)
				max = absVal;
		}
		return max;
	}

	/**
	 * Return minimum of components.
	 * 
	 * @return minimal entry or Inf if vector has size 0.
	 */
	public double min() {
		int len = m_data.length;
		if (len == 0)
			return Double.POSITIVE_INFINITY;
		double min = Double.POSITIVE_INFINITY;
		for (int i = 0; i < len; i++) {
			if (m_data[i] < min)
				min = m_data[i];
		}
		return min;
	}

	/**
	 * Find index of largest absolute valued component.
	 * 
	 * @return index of maximal absolute valued entry or -1 if vector has size 0.
	 */
	public int indexOfAbsMax() {
		int index = -1;
		// The start value -1 lies below any absolute value, so a non-empty vector always returns
		// an index. Ties keep the first index.
		double max = -1.;
		int len = m_data.length;
		for (int i = 0; i < len; i++) {
			double absVal = Math.abs(m_data[i]);
			if (absVal > max) {
				max = absVal;
				index = i;
			}
		}
		return index;
	}

	/**
	 * Find index of smallest absolute valued component.
	 * 
	 * @return index of minimal absolute valued entry or -1 if vector has size 0.
	 */
	public int indexOfAbsMin() {
		int index = -1;
		double min = Double.POSITIVE_INFINITY;
		int len = m_data.length;
		for (int i = 0; i < len; i++) {
			double absVal = Math.abs(m_data[i]);
			if (absVal < min) {
				min = absVal;
				index = i;
			}
		}
		return index;
	}

	/**
	 * Find index of largest component.
	 * 
	 * @return index of maximal entry or -1 if vector has size 0.
	 */
	public int indexOfMax() {
		int index = -1;
		double max = Double.NEGATIVE_INFINITY;
		int len = m_data.length;
		for (int i = 0; i < len; i++) {
			if (m_data[i] > max) {
				max = m_data[i];
				index = i;
			}
		}
		return index;
	}

	/**
	 * Find index of smallest component.
	 * 
	 * @return index of minimal entry or -1 if vector has size 0.
	 */
	public int indexOfMin() {
		int index = -1;
		double min = Double.POSITIVE_INFINITY;
		int len = m_data.length;
		for (int i = 0; i < len; i++) {
			if (m_data[i] < min) {
				min = m_data[i];
				index = i;
			}
		}
		return index;
	}

	/**
	 * Find the first entry of an ordered set which is not smaller than the
	 * argument value, using binary search.
	 * @param value the query value.
	 * @return index of that entry, the last index if value is larger than all
	 *         entries, or -1 if the vector is empty or value is smaller than the
	 *         first entry.
	 */
	public int indexOfValueInOrdering(double value) {
		int a, b, m, size = m_data.length;
		if (size == 0 || value < m_data[0]) return -1;
		// Loop invariant: m_data[a] <= value <= m_data[b], and every index the loop moves a to has
		// m_data[a] < value. The entries must be in ascending order.
		b = size - 1;
		if (value > m_data[b]) return b;
		a = 0;
		while (b - a > 1) {
			m = a + (b - a)/2;
			if (value > m_data[m]) {
				a = m;
			} else b = m;
		}
		// Only a = 0 can still hold an entry equal to value, because the loop never tested it.
		// Example with (1,3,5,7): value 4 gives 2, value 3 gives 1, value 1 gives 0, value 9 gives
		// 3.
		if (m_data[a] >= value) b = a;
		return b;
	}

	/**
	 * Sum of all elements.
	 */
	public double sum() {
		int size = getSize();
		double sum = 0.;
		for (int i = 0; i < size; i++)
			sum += m_data[i];
		return sum;
	}

	/**
	 * Average of all elements.
	 */
	public double average() {
		double totSum = sum();
		// A zero sum returns 0 directly, which also avoids 0/0 for an empty vector.
		if (totSum == 0.)
			return 0.;
		return totSum / getSize();
	}

	/**
	 * Variance of all elements.
	 */
	public double variance() {
		int size = getSize();
		if (size == 0)
			return 0.;
		int i;
		double var = 0., avg = average();
		for (i = 0; i < size; i++)
			var += PuMath.sqr(m_data[i] - avg);
		// Population variance, dividing by size. Example: (1,3) has average 2 and variance (1+1)/2
		// = 1.
		return var / size;
	}

	/**
	 * Sort vector in increasing order of components.
	 */
	public PdVector sort(PdVector vecOut) {
		int size = getSize();
		if (vecOut == null) {
			vecOut = new PdVector(size);
		} else if (vecOut.getSize() != size)
			vecOut.setSize(size);
		double[] data = vecOut.m_data;
		// Below 10 entries, a bubble sort runs on the copied values. Otherwise heapsort fills
		// index so that index[i] is the position of the i-th smallest entry. On that path vecOut
		// must not be this, since the result is written while m_data is still being read.
		if (size < 10) {
			int i, j;
			for (i = 0; i < size; i++)
				data[i] = m_data[i];
			for (i = size - 1; i > 0; i--) {
				for (j = 0; j < i; j++) {
					if (data[j] > data[j + 1]) {
						double d = data[j + 1];
						data[j + 1] = data[j];
						data[j] = d;
					}
				}
			}
		} else {
			int[] index = new int[size];
			PuMath.heapsort(size, m_data, index);
			for (int i = 0; i < size; i++)
				data[i] = m_data[index[i]];
		}
		return vecOut;
	}
	
	/**
	 * Sort in place in increasing order of components.
	 */
	public void sort() {
		int size = getSize();
		if (size < 10) {
			int i, j;
			for (i = size - 1; i > 0; i--) {
				for (j = 0; j < i; j++) {
					if (m_data[j] > m_data[j + 1]) {
						double d = m_data[j + 1];
						m_data[j + 1] = m_data[j];
						m_data[j] = d;
					}
				}
			}
		} else {
			// Sorts through a clone because the result is written into m_data while entries are
			// read by index.
			double[] data = (double[]) m_data.clone();
			int[] index = new int[size];
			PuMath.heapsort(size, data, index);
			for (int i = 0; i < size; i++)
				m_data[i] = data[index[i]];
		}
	}

	/**
	 * Make three-vector equal cross product of other vectors.
	 */
	public boolean cross(PdVector v, PdVector w) {
		if (v == null || w == null) {
			PsDebug.warning("missing argument");
			return false;
		}
		// This vector must already have exactly three entries; it is not resized.
		if (m_data.length != 3)
			return false;
		double a = 0., b = 0., c = 0.; // temporary values for m_data[0], [1], [2]
		int vSize = v.getSize();
		int wSize = w.getSize();
		// Arguments of size 2 are treated as having third component 0, and two 2D vectors give
		// only the z component. Results go to temporaries first, so this may be v or w.
		if (vSize == 3 && wSize == 3) {
			a = v.m_data[1] * w.m_data[2] - v.m_data[2] * w.m_data[1];
			b = -v.m_data[0] * w.m_data[2] + v.m_data[2] * w.m_data[0];
			c = v.m_data[0] * w.m_data[1] - v.m_data[1] * w.m_data[0];
		} else if (vSize == 2 && wSize == 3) {
			a = v.m_data[1] * w.m_data[2];
			b = -v.m_data[0] * w.m_data[2];
			c = v.m_data[0] * w.m_data[1] - v.m_data[1] * w.m_data[0];
		} else if (vSize == 3 && wSize == 2) {
			a = -v.m_data[2] * w.m_data[1];
			b = v.m_data[2] * w.m_data[0];
			c = v.m_data[0] * w.m_data[1] - v.m_data[1] * w.m_data[0];
		} else if (vSize == 2 && wSize == 2) {
			/* Special case 2D computes only third component. */
			c = v.m_data[0] * w.m_data[1] - v.m_data[1] * w.m_data[0];
		} else { // wrong dimensions
			PsDebug.warning("wrong dimension of arguments: vSize = " + vSize + " wSize = " + wSize, this);
			return false;
		}
		m_data[0] = a;
		m_data[1] = b;
		m_data[2] = c;
		return true;
	}

	/**
	 * Compute cross product of two PdVectors.
	 */
	public static PdVector crossNew(PdVector v, PdVector w) {
		if (v == null || w == null) {
			PsDebug.warning("missing argument");
			return null;
		}
		PdVector cv = new PdVector(3);
		cv.cross(v, w);
		return cv;
	}

	/**
	 * Inverse stereographic projection.
	 */
	public void invStereoProj(double x, double y) {
		if (m_data.length != 3)
			return;
		// Maps the plane onto the unit sphere, with h = 1 + x² + y². Example: (0,0) goes to
		// (0,0,1) and (1,0) to (1,0,0). This vector must have three entries, otherwise nothing
		// happens.
		double h = 1. + x * x + y * y;
		m_data[0] = 2.0 * x / h;
		m_data[1] = 2.0 * y / h;
		m_data[2] = (2.0 - h) / h;
	}

	/**
	 * Orthogonalize this wrt given other vector.
	 */
	public void orthogonalize(PdVector e) {
		if (e == null) {
			PsDebug.warning("missing argument");
			return;
		}
		// Subtracts the projection (this·e) e. This removes the e component only when e has length
		// 1.
		add(-dot(e), e);
	}

	/**
	 * Orthonormalize this wrt given normed other vector.
	 */
	public void orthonormalize(PdVector e) {
		if (e == null) {
			PsDebug.warning("missing argument");
			return;
		}
		add(-dot(e), e);
		normalize();
	}
	
	/**
	 * Compute orthogonalized part of this relative to e, save to vCompl, and
	 * return.
	 */
	public PdVector orthogonalPart(PdVector vCompl, PdVector e) {
		if (e == null) {
			PsDebug.warning("missing argument");
			return null;
		}
		if (vCompl == null)
			vCompl = new PdVector(getSize());
		// This vector is left unchanged and the result goes into vCompl, which is created when
		// null. vCompl must be empty or match the size of this. e should have length 1.
		vCompl.blendBase(this, -dot(e), e);
		return vCompl;
	}

	/**
	 * Compute orthogonalized part of this relative to an orthonormal base e1, e2
	 * and return orthogonalized part as new vector.
	 */
	public PdVector orthogonalPartWrtONB(PdVector e1, PdVector e2) {
		if (e1 == null || e2 == null) {
			PsDebug.warning("missing argument");
			return null;
		}
		// e1 and e2 must be orthonormal, because the two projections are subtracted independently.
		PdVector compl = new PdVector(m_data.length);
		double skp1 = dot(e1);
		double skp2 = dot(e2);
		for (int i = 0; i < m_data.length; i++)
			compl.m_data[i] = m_data[i] - skp1 * e1.m_data[i] - skp2 * e2.m_data[i];
		return compl;
	}
	
	/**
	 * Compute projection of vector this onto an orthonormal base e1, e2
	 * and return as new PdVector.
	 */
	public PdVector projectOntoONB(PdVector e1, PdVector e2) {
		if (e1 == null || e2 == null) {
			PsDebug.warning("missing argument");
			return null;
		}
		PdVector proj = new PdVector(m_data.length);
		// The sum of the two projections equals the projection onto their plane only for an
		// orthonormal pair.
		double skp1 = dot(this, e1);
		double skp2 = dot(this, e2);
		for (int i = 0; i < m_data.length; i++)
			proj.m_data[i] = skp1 * e1.m_data[i] + skp2 * e2.m_data[i];
		return proj;
	}

	/**
	 * Compute normal of a plane specified by three points.
	 */
	public boolean normalOfPlane(PdVector p, PdVector q, PdVector r) {
		if (p == null || q == null || r == null) {
			PsDebug.warning("missing argument");
			return false;		
		}
		// The normal is (p-q)×(p-r), and this vector must have three entries. For collinear points
		// normalize returns false and leaves the vector along the last axis.
		PdVector v = subNew(p, q);
		PdVector w = subNew(p, r);
		if (!cross(v, w))
			return false;
		return normalize();
	}

	/**
	 * Compute a normal to specified normal vector.
	 */
	public void normalToVector(PdVector v) {
		if (v == null) {
			PsDebug.warning("missing argument");
			return;		
		}
		// The argument is normalized in place when its squared length is off by more than 1e-10,
		// so the caller's vector may change.
		if (Math.abs(v.sqrLength() - 1.) > 1e-10) {
			PsDebug.warning("vector not normalized");
			v.normalize();
		}
		setSize(v.getSize());
		setConstant(1.);
		// The start vector is all ones, with the entry at v's largest absolute component set to
		// zero. It cannot be parallel to v, because that would need v to be zero at that index.
		// Orthonormalizing then yields a unit normal.
		m_data[v.indexOfAbsMax()] = 0.;
		orthonormalize(v);	
	}
	
	/**
	 * Construct a normal to specified normal vector.
	 */
	public static PdVector normalToVectorNew(PdVector v) {
		if (v == null) {
			PsDebug.warning("missing argument");
			return null;		
		}
		PdVector normal = new PdVector(v.getSize());
		normal.normalToVector(v);
		return normal;
	}

	/**
	 * Compares if all elements of given vector equal elements of this vector.
	 */
	public boolean equals(double[] list) {
		int len = getSize();
		// A null array equals an empty vector. The comparison is exact, so NaN entries never
		// match.
		if (list == null && len == 0)
			return true;
		else if (list == null)
			return false;
		if (len != list.length)
			return false;
		for (len--; len >= 0; len--)
			if (m_data[len] != list[len])
				return false;
		return true;
	}

	/**
	 * Returns true if the passed object is a PdVector or double array and has
	 * the same entries, otherwise uses the inherited comparison.
	 * 
	 * @return true or false.
	 */
	public boolean equals(Object obj) {
		if (obj instanceof PdVector)
			return equals((PdVector) obj);
		else if (obj instanceof double[])
			return equals((double[]) obj);
		else
			return super.equals(obj);
	}

	/**
	 * Returns true if the passed PdVector has the same entries, returns false
	 * otherwise.
	 * 
	 * @return true or false.
	 */
	public boolean equals(PdVector v) {
		if (v == null) {
			PsDebug.warning("missing argument");
			return false;
		}
		return equals(v.m_data);
	}

	/**
	 * Compares if all elements of given vector up to given accuracy eps equals
	 * elements of this vector.
	 */
	public boolean equals(PdVector v, double eps) {
		if (v == null) {
			PsDebug.warning("missing argument");
			return false;
		}
		if (getSize() != v.getSize())
			return false;
		// Compares the Euclidean distance against eps, not each component separately.
		if (sqrDist(this, v) <= eps * eps)
			return true;
		return false;
	}

	/**
	 * Compares if all elements of given vector are strictly greater than elements  
	 * of this vector.
	 */
	public boolean lesser(double[] list) {
		int len = getSize();
		if (list == null && len == 0)
			return true;
		else if (list == null)
			return false;
		if (len != list.length)
			return false;
		// Strict per component, so a single equal entry gives false.
		for (len--; len >= 0; len--)
			if (m_data[len] >= list[len])
				return false;
		return true;
	}
	
	/**
	 * Compares if all elements of given vector are strictly greater than elements
	 * of this vector.
	 */
	public boolean lesser(PdVector v) {
		if (v == null) {
			PsDebug.warning("missing argument");
			return false;
		}
		return lesser(v.m_data);
	}
	
	/**
	 * Print the state of the object to a string.
	 */
	public String toString() {

		StringBuffer strBuf = new StringBuffer("");
		strBuf.append(super.toString());
		strBuf.append("\t ******* PdVector ***********\n");
		int size = getSize();

		strBuf.append("\t size\t = " + size + "\n");
		if (size > 0) {
			strBuf.append("\t m_data = (" + String.valueOf(m_data[0]));
			for (int i = 1; i < size; i++)
				strBuf.append(", " + String.valueOf(m_data[i]));
			strBuf.append(")\n");
		} else if (m_data != null)
			strBuf.append("\t m_data = {}\n");
		else
			strBuf.append("\t m_data = null\n");
		return strBuf.toString();
	}

	/**
	 * Return a short info of the object.
	 * 
	 * @return short info string.
	 */
	public String toShortString() {
		StringBuffer strBuf = new StringBuffer("");
		int size = getSize();
		if (size > 0) {
			strBuf.append("\t {" + String.valueOf(m_data[0]));
			for (int i = 1; i < size; i++)
				strBuf.append(", " + String.valueOf(m_data[i]));
			strBuf.append("},");
		} else if (m_data != null)
			strBuf.append("\t m_data = {},");
		else
			strBuf.append("\t m_data = null,");
		strBuf.append("\t Attr = (" + getBits() + ")\n");
		return strBuf.toString();
	}

	/**
	 * Remove successive equal entries, keeping the first entry of each run.
	 */
	public void removeSuccessiveDuplicates() {
		// Keeps the first entry of each run, using exact comparison, e.g. (1,1,2,1) gives (1,2,1).
		// newSize starts at 1 because the first entry always stays.
		int i, size = getSize(), newSize = 1;
		if (size == 0)
			return;
		for (i = 1; i < size; i++) {
			if (m_data[i] != m_data[i - 1]) {
				m_data[newSize] = m_data[i];
				newSize++;
			}
		}
		setSize(newSize);
	}
}
