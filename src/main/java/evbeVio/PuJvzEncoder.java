package evbeVio;

import java.awt.Color;

import jv.geom.PgElementSet;
import jv.geom.PgPointSet;
import jv.object.PsDebug;
import jv.project.PgJvxSrc;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;

import jvx.geom.PgVertexStar;
import jvx.geom.PwCleanMesh;
import jvx.loader.PsJvzConfig;
import jvx.util.PuPriorityQueue;

/**
 * This is the super class for all JVZ encoder classes and different compression
 * methods. It is itself also an encoder class.
 */
public class PuJvzEncoder extends PuJvzDecoder {

	/**
	 * Indicates whether geometry may be resized by a power of ten before
	 * compression.
	 */
	protected boolean m_bResizeDecimal = true;

	/**
	 * Number of bits to encode a signed axis.
	 */
	protected static final int m_resolutionBits = 12;

	/**
	 * 2^m_resolutionBits.
	 */
	protected static final int m_resolution = 1 << m_resolutionBits;

	/**
	 * Number of bits used to discretize positions. Bits above
	 * m_resolutionBits are stored as discretization errors.
	 */
	protected int m_doubleResolutionBits = m_resolutionBits;

	/**
	 * Factor used to resize geometry in case is is not well scaled. Factor is
	 * determined from an analysis of the positions of some (about 5%) of
	 * vertices. A good resizing factor would produce fewer bits to code the
	 * selected vertices of the original input geometry.
	 */
	protected double m_resizeFactor = 1.0;

	/**
	 * JVZCode geomCode containing resulting code.
	 */
	protected PgJvzCode m_geomCode = null;

	/**
	 * Free egdes corresponding to initial mesh.
	 */
	protected PiVector m_freeEdges = null;

	/**
	 * Vector used to store increasing output angle information during
	 * encoding.
	 */
	private PiVector m_outputAngle = null;

	/**
	 * Vector used to store vertex valences during encoding.
	 */
	private PiVector m_outputValue = null;

	/**
	 * Counts the number of vertices, which are output by encoding.
	 */
	private int m_numVertexOutputs = 0;

	/**
	 * original vertex index corresponding to new (mapped) indexing of
	 * vertices during compression
	 */
	protected int m_originalVertexIndex[] = null;

	/**
	 * new (mapped) element index. 
	 */
	protected int[] m_newElementIndex = null;

	/**
	 * Counts the number of encoded faces.
	 */
	protected int m_elIndexCounter;

	/**
	 * Variable used to increase size of vectors storing compression code.
	 */
	private int m_arrayIncrement;

	/**
	 * Number of different vertex symbols, which are used for coding
	 * vertexValences. Output values are shifted by 5 to obtain the symbol,
	 * larger values are contracted to the last symbol.
	 */
	private static final int m_numVertexSymbols = 13;

	/**
	 * Defines discrete interval length for discrete representation of angles.
	 * During compression angles are mapped to discrete values at the transition
	 * to the discrete representation of angles.
	 */
	private static final int m_discreteAngle = 1;

	/**
	 * Maximal angle supported for discrete representation of angles.
	 */
	private static final int m_maxAngle = 600;

	/**
	 * Penalty for every created frontVertex context. In algorithms involving
	 * partitioning of front vertices into contexts, this penalty is used to
	 * avoid greating overly many contexts.
	 */
	protected static final int m_contextPenalty = 64;

	/**
	 * Index from which the search for the first element of a new component
	 * starts.
	 */
	private int m_firstElement = 0;

	/**
	 * VertexStar.
	 */
	private PgVertexStar m_vs = new PgVertexStar();

	/**
	 * Constructor.
	 */
	public PuJvzEncoder() {
		// initialize only if this class is instantiated not subclass
		if (getClass() == PuJvzEncoder.class)
			init();
	}

	/**
	 * This returns the PgJvzCode containing compressed geometry. JVZCode is
	 * returned only if geometry is recognized and input geometry is manifold.
	 * Otherwise nothing is returned.
	 * 
	 * @param geom
	 *            geom geometry which is to be compressed.
	 * @return PgJvzCode PgJvzCode containg compressed geometry.
	 */
	public PgJvzCode encodeGeometry(PgJvxSrc geom) {
		// set time
		@SuppressWarnings("unused")
		long timeStart = System.currentTimeMillis();
		m_mem = PsDebug.getMemoryTotal();
		PsDebug.initMemory();

		// create PgElementSet geometry
		m_geom = new PgElementSet();
		m_geom.setEnabledInstanceSharing(true);
		m_geom.setJvx(geom);

		// finish PgElementSet geometry creation
		m_geom.setNeighbours(PiVector.copyNew(m_geom.getNeighbours(), m_geom
				.getNumElements()));
		// The encoder gets its own element and neighbour vectors. splitFace then changes these
		// while the copy kept in m_geomCode still holds the input faces.
		m_geom.setElements(PiVector.copyNew(m_geom.getElements(), m_geom
				.getNumElements()));

		// create and copy geometry to geomCode for saving geometry
		// and additional data in case compression fails (JVX is output)
		m_geomCode = new PgJvzCode();
		// Instance sharing is enabled only around the copy into m_geomCode and switched off again.
		m_geom.setEnabledInstanceSharing(true);
		m_geomCode.setEnabledInstanceSharing(true);
		m_geomCode.copy(geom);
		m_geomCode.setName(geom.getName());
		m_geom.setEnabledInstanceSharing(false);
		m_geomCode.setEnabledInstanceSharing(false);

		m_numVertices = m_geom.getNumVertices();
		m_numElements = m_geom.getNumElements();
		m_dim = m_geom.getDimOfVertices();
		// output JVX if input geometry is not manifold
		if (!PwCleanMesh.checkManifold(m_geom, false)) {
			// A null result tells the caller to write the input as JVX.
			PsDebug
					.message("Geometry must be manifold for compression. Geometry is saved as JVX.");
			return null;
		}

		// output JVX, if there are interior vertices of valence 2.
		if (hasValence2Vertices()) {
			PsDebug
					.message("Can't handle interior vertices of valence 2. Geometry is saved as JVX.");
			return null;
		}

		encode();

		PsDebug.message(m_geomCode.getDetailInfo());

		return m_geomCode;
	}

	/**
	 * This encodes geometry and fill jvzCode with resulting data.
	 */
	private void encode() {
		// set time
		long tStart = System.currentTimeMillis();

		// if geometry is to be resized it is done here
		if (m_bResizeDecimal && PsJvzConfig.getDoubleResolution() != 0)
			resizeGeometry();

		// set time
		tStart = System.currentTimeMillis();
		// init all new arrays and discretize vertices
		initCompression();
		// set time
		tStart = System.currentTimeMillis();

		// Initial element textures have to be saved
		// and output using element orientation of the initial mesh.
		PdVector[][] eTex = null;
		// Element textures are cloned before traversal, because splitting replaces element
		// vectors. They are reattached after the original elements are restored.
		if (m_geom.hasElementTextures()) {
			eTex = new PdVector[m_numElements][];
			for (int i = 0; i < m_numElements; i++)
				eTex[i] = (PdVector[])m_geom.getElementTexture(i).clone();
		}

		// initialize first element
		initComponent();

		// go through queue until no front vertex left
		while (m_queue.getHeapSize() != 0) {
			// go through queue until no front vertex left
			while (m_queue.getHeapSize() != 0) {
				// extract minimum key focus
				PuFrontVertex focus = m_queueFront[m_queue.extractMin()];
				// border vertex not yet processed
				if (focus.m_next != null)
					processFocus(focus);
				// border vertex already processed
				else {
					// border vertex is removed from Front data structures
					focus.removeFromFrontLinks();
					// An entry whose front vertex has already been removed (m_next null) is
					// cleared instead of processed.
					m_queueFront[focus.m_queueIndex] = null;
				}
			}
			// initialize new component
			initComponent();
		}

		// set time
		tStart = System.currentTimeMillis();
		// Vertices never reached from a face, such as isolated ones, are coded last with raw
		// coordinates.
		for (int i = 0; i < m_numVertices; i++)
			if (!m_geom.hasTagVertex(i, 0))
				encodeGeometry(-1, -1, i, true);

		// if number of elements changed restore original elements
		if (m_numElements != m_geomCode.getNumElements()) {
			// Face splits added elements, so the input faces are restored before attributes are
			// encoded against them.
			m_numElements = m_geomCode.getNumElements();
			m_geom.setNumElements(m_numElements);
			m_geom.setElements(m_geomCode.getElements());
			m_geom.setNeighbours(m_geomCode.getNeighbours());
			m_geom.assureDimOfElements();
		}
		
		// restore element texture information
		m_geom.setElementTextures(eTex);

		// output stored compressed data in jvzCode geomCode
		compressCode();
	}

	/**
	 * This compresses code stored in global member variables and fill geomCode
	 * with resulting data.
	 */
	private void compressCode() {
		// representative of old indexing calculated
		int[] elementOrder = invertPermutation(m_newElementIndex);
		// Parent indices are translated into the input vertex order for colour and texture coding.
		int[] parentVertex = makeVertexParentVector(m_parentVertex,
				m_originalVertexIndex);
		// representative of old indexing calculated
		int[] parentElement = makeElementParentVector(elementOrder);

		// store resolution for position and textures
		m_geomCode.setDoubleResolution(m_doubleResolutionBits);

		// improve changing of angle dependent vertexValence contexts
		improveThreshold();

		// make angle dependent vertexValence contexts
		makeContextArrays();

		// store axis resolution
		m_geomCode.setAxisResolution(m_axisResolution.m_data);

		// indicate whether geometry was resized before compression
		if (m_bResizeDecimal && m_doubleResolutionBits != 0)
			m_geomCode.setResizeFactor(m_resizeFactor);
		else
			m_geomCode.setResizeFactor(1.0);

		// store number of vertices, elements and contexts
		m_geomCode.setNumStoredVertices(m_numVertices);
		m_geomCode.setNumStoredElements(m_numElements);
		m_geomCode.setNumContexts(m_numVertexContexts);

		// store vertexValence context thresholds
		m_geomCode.setContextThresholds(m_contextThreshold);

		// store geometry bounding box
		m_geomCode.setBndBox(m_bndBox);

		// store vertexValences as compressed vertex symbols
		m_geomCode.setVertexSymbolCode(PuCompress.encode(m_vertexSymbols,
				m_vvCounter));
		// store face degrees as compressed face degrees
		m_geomCode.setElementSymbolCode(PuCompress.encode(m_elementSymbols,
				m_fdCounter));

		// store information about split vertices
		m_geomCode.setSplitSymbolCode(PuCompress.encode(m_splitSymbols,
				m_numSplits));

		// the first nine coordinate values are stored uncompressed
		// with two bytes each
		int bytesPerFirstCoordinate = 2;
		// Nine raw values are written: the first three coded vertices of the first component with
		// three coordinates each, 18 bytes in all. Entries missing from m_vertexData are
		// written as zero.
		int bytesForFirstCoordinates = 9 * bytesPerFirstCoordinate;
		int i, j;
		byte[] firstCoordinates = new byte[bytesForFirstCoordinates];
		// Only the low two bytes of each value are kept, low byte first. For example, 4096 becomes
		// the bytes 0x00 and 0x10.
		for (i = 0; i < 9; i++)
			for (j = 0; j < bytesPerFirstCoordinate; j++)
				firstCoordinates[bytesPerFirstCoordinate * i + j] = (byte) ((i < m_vertexData.length ? m_vertexData[i] : 0) >> j * 8);
		int[] tmp = new int[Math.max(0, m_vertexData.length - 9)];
		if (tmp.length > 0)
			System.arraycopy(m_vertexData, 9, tmp, 0, tmp.length);
		m_vertexData = tmp;
		byte[] partialVertexDataCode = PuCompress.encode(m_vertexData, m_vertexData.length);
		byte[] vertexDataCode = new byte[bytesForFirstCoordinates+partialVertexDataCode.length];
		System.arraycopy(firstCoordinates, 0, vertexDataCode, 0, bytesForFirstCoordinates);
		System.arraycopy(partialVertexDataCode, 0, vertexDataCode, bytesForFirstCoordinates, partialVertexDataCode.length);
		// store vertexData
		m_geomCode.setVertexDataCode(vertexDataCode);

		// store vertex colors
		if (PsJvzConfig.getStoreVertexColors() && m_geom.hasVertexColors()) {
			Color[] colors = m_geom.getVertexColors();
			byte[] code = PuCompress.encodeColors(parentVertex,
					m_originalVertexIndex, colors, m_doubleResolutionBits);
			m_geomCode.setVertexColorCode(code);
		}

		// store element colors
		if (PsJvzConfig.getStoreElementColors() && m_geom.hasElementColors()) {
			Color[] colors = m_geom.getElementColors();
			byte[] code = PuCompress.encodeColors(parentElement,
					elementOrder, colors, m_doubleResolutionBits);
			m_geomCode.setElementColorCode(code);
		}

		// store element back colors
		if (PsJvzConfig.getStoreElementBackColors() && m_geom.hasElementBackColors()) {
			Color[] colors = m_geom.getElementBackColors();
			byte[] code = PuCompress.encodeColors(parentElement,
					elementOrder, colors, m_doubleResolutionBits);
			m_geomCode.setElementBackColorCode(code);
		}

		// store vertex textures
		if (PsJvzConfig.getStoreVertexTextures() && m_geom.hasVertexTextures()) {
			PdVector[] textures = m_geom.getVertexTextures();
			byte[] code = PuCompress.encodeTextures(parentVertex,
					m_originalVertexIndex, textures, m_doubleResolutionBits);
			m_geomCode.setVertexTextureCode(code);
		}

		// store element textures
		if (PsJvzConfig.getStoreElementTextures() && m_geom.hasElementTextures()) {
			PdVector[][] textures = m_geom.getElementTextures();
			int numIndices = m_geom.getNumElementIndices();
			int counter = 0;
			// The array is sized to the total number of element indices, and textures are laid out
			// in the new element order.
			PdVector[] coordinates = new PdVector[numIndices];
			for (i = 0; i < m_numElements; i++)
				for (j = 0; j < textures[elementOrder[i]].length; j++)
					coordinates[counter++] = textures[elementOrder[i]][j];
			m_geomCode.setElementTextureCode(PuCompress.PdVectorEncode(
					coordinates, m_doubleResolutionBits, false));
		}

		// store vertex normals
		if (PsJvzConfig.getStoreVertexNormals()
				&& (m_geomCode.getVertexNormals() != null)) {
			// In 3D only the difference from recomputed normals is stored, since a decoder can
			// recompute them from positions. Entry i belongs to the i-th coded vertex.
			if (m_dim == 3) {
				PdVector[] originalNormal = PdVector.copyNew(m_geomCode
						.getVertexNormals(), m_numVertices);
				m_geom.makeVertexNormals();
				PdVector[] normal = m_geom.getVertexNormals();
				PdVector[] vn = new PdVector[m_numVertices];
				// compute difference vectors
				for (i = 0; i < m_numVertices; i++)
					originalNormal[i].sub(normal[i]);
				// Order difference vectors by traversal order
				for (i = 0; i < m_numVertices; i++)
					vn[i] = originalNormal[m_originalVertexIndex[i]];

				m_geomCode.setVertexNormalCode(PuCompress.PdVectorEncode(vn,
						m_doubleResolutionBits, false));
			} else {
				PdVector[] normals = m_geom.getVertexNormals();
				PdVector[] vn = new PdVector[m_numVertices];
				for (i = 0; i < m_numVertices; i++)
					vn[i] = normals[m_originalVertexIndex[i]];
				m_geomCode.setVertexNormalCode(PuCompress.PdVectorEncode(vn,
						m_doubleResolutionBits, false));
			}
		}

		// store element normals
		if (PsJvzConfig.getStoreElementNormals()
				&& (m_geomCode.getElementNormals() != null)) {
			if (m_dim == 3) {
				PdVector[] originalNormal = PdVector.copyNew(m_geomCode
						.getElementNormals(), m_numElements);
				m_geom.makeElementNormals();
				PdVector[] normal = m_geom.getElementNormals();
				PdVector[] en = new PdVector[m_numElements];
				// Order difference vectors by new element indexing
				// and take difference to computed normals
				for (i = 0; i < m_numElements; i++) {
					originalNormal[i].sub(normal[i]);
					// Each difference is placed at the element's new index.
					en[m_newElementIndex[i]] = originalNormal[i];
				}
				m_geomCode.setElementNormalCode(PuCompress.PdVectorEncode(en,
						m_doubleResolutionBits, false));
			} else {
				PdVector[] normals = m_geom.getElementNormals();
				// Order element normals by new element indexing
				PdVector[] en = new PdVector[m_numElements];
				for (i = 0; i < m_numElements; i++)
					en[m_newElementIndex[i]] = normals[i];
				m_geomCode.setElementNormalCode(PuCompress.PdVectorEncode(en,
						m_doubleResolutionBits, false));
			}
		}

		// store discretization errors here in case they are to be stored
		if ((m_doubleResolutionBits != 12)&&(m_doubleResolutionBits<=52)) {
			// Discretization errors are stored only when more than the 12 grid bits are requested.
			// The cap of 52 matches the fraction bits of a double.
			int extraBits = m_doubleResolutionBits - 12;
			double roundingTerm = .5 / (1L << extraBits);
			long[][] errors = new long[m_numVertices][m_dim];

			for (i = 0; i < m_numVertices; i++) {
				int ind = m_originalVertexIndex[i];
				PdVector vec = m_geom.getVertex(ind);
				for (j = 0; j < m_dim; j++){
					// The position is scaled by 2^extraBits so the bits below the 12-bit grid
					// become integer bits. Shifting left by 64 - extraBits drops the grid part and
					// keeps only the extra bits, left-aligned. For example, 20 bits give extraBits
					// 8 and a shift of 56.
					errors[i][j] = (long)((1L << extraBits)*(roundingTerm + (vec.m_data[j] - m_bndBox[0].m_data[j]) * m_axisResolution.m_data[j]/m_boxSize.m_data[j]));
					errors[i][j] <<= 64 - extraBits;
				}
			}
			int[] lengths = new int[m_numVertices];
			for (i = 0; i < m_numVertices; i++)
				lengths[i] = m_dim;
			m_geomCode.setDiscrErrorCode(PuCompress.encode(errors));
			
		}

		// store vector fields
		if (PsJvzConfig.getStoreVertexVF() || PsJvzConfig.getStoreElementVF()) {
			int noVF = m_geom.getNumVectorFields();
			// The number of stored fields is set before any field is written.
			int noStoredVF = 0;
			for (i = 0; i < noVF; i++) {
				if (PsJvzConfig.getStoreElementVF()
						&& m_geomCode.isVectorElementBased(i)
						|| PsJvzConfig.getStoreVertexVF()
						&& !m_geomCode.isVectorElementBased(i)) {
					noStoredVF++;
				}
			}
			m_geomCode.setNumStoredVectorFields(noStoredVF);

			int vfIndex = 0;
			for (i = 0; i < noVF; i++) {
				if (PsJvzConfig.getStoreElementVF()
						&& m_geomCode.isVectorElementBased(i)
						|| PsJvzConfig.getStoreVertexVF()
						&& !m_geomCode.isVectorElementBased(i)) {
					PdVector[] vectors = m_geom.getVectorField(i).getVectors();
					byte[] code = PuCompress.PdVectorEncode(vectors,
							m_doubleResolutionBits, true);
					m_geomCode.copyVectorFieldAttributes(vfIndex, m_geom
							.getVectorField(i));
					m_geomCode.setVectorFieldCode(vfIndex, code);
					vfIndex++;
				}
			}
		}

		// store vertex indices
		if (PsJvzConfig.getStoreVertexIndices()) {
			m_geomCode.setVertexIndexCode(PuCompress.encodePermutation(
					m_originalVertexIndex, m_numVertices));
		}

		// store element indices
		if (PsJvzConfig.getStoreElementIndices()) {
			m_geomCode.setElementIndexCode(PuCompress.encodePermutation(
					elementOrder, m_numElements));
		}

		// Recalc local element representation
		if (PsJvzConfig.getStoreLocalIndex()) {
			// For each element in new order, this stores the local position of its vertex with the
			// smallest new vertex index. For example, vertices with new indices 5, 2, 8 give 1.
			int[] newVertexIndex = invertPermutation(m_originalVertexIndex);
			int[] index = new int[m_numElements];
			for (i = 0; i < elementOrder.length; i++) {
				PiVector element = m_geom.getElement(elementOrder[i]);
				index[i] = 0;
				int min = newVertexIndex[element.m_data[0]];
				int elSize = element.getSize();
				for (j = 1; j < elSize; j++) {
					if (newVertexIndex[element.m_data[j]] < min) {
						index[i] = j;
						min = newVertexIndex[element.m_data[j]];
					}

				}
			}

			m_geomCode
					.setLocalIndexCode(PuCompress.encode(index, index.length));
		}
	}

	/**
	 * Quantize vertex data in the way that vertex coordinates are corrected by
	 * the geometry compressor in order to achieve the same quality as original
	 * compressor. Quality is defined by options in PsJvzConfig.
	 * 
	 * @param geom
	 *            PgPointSet geometry.
	 */
	public static void quantizeVertices(PgPointSet geom) {
		int dim = geom.getDimOfVertices();
		int numVertices = geom.getNumVertices();
		PdVector[] vertices = geom.getVertices();
		PdVector[] bndBox = calculateBoundingBox(geom);
		PdVector boxSize = PdVector.subNew(bndBox[1], bndBox[0]);
		int resolution = PsJvzConfig.getDoubleResolution();
		// -1 requests the same automatic resolution that calculateResolution uses for the encoder.
		if (resolution == -1)
			resolution = Math.max(12, (int) Math.log(numVertices) + 8);
		PdVector[] restored = new PdVector[numVertices];
		PdVector[] error = new PdVector[numVertices];
		for (int i = 0; i < numVertices; i++) {
			restored[i] = new PdVector(dim);
			for (int j = 0; j < dim; j++) {
				// Vertices are rounded to the 12-bit grid of the cubic box. Their residual errors
				// then go through an encode/decode round trip, so the result equals what a decoder
				// restores.
				int rounded = (int) (0.5 + ((vertices[i].m_data[j] - bndBox[0].m_data[j])
						* (double) m_resolution / boxSize.m_data[j]));
				restored[i].m_data[j] = bndBox[0].m_data[j]
						+ ((double) rounded * boxSize.m_data[j])
						/ (double) m_resolution;
			}
			error[i] = PdVector.subNew(vertices[i], restored[i]);
		}

		// errors are encoded and decoded to obtain their quantized values
		error = PuCompress.PdVectorDecode(PuCompress.PdVectorEncode(error,
				bndBox, resolution, true));

		// Each vertex is rebuilt as its grid position plus the quantized error.
		for (int i = 0; i < numVertices; i++)
			vertices[i].add(restored[i], error[i]);
	}

	/**
	 * Checks wether there are interior vertices of valence 2.
	 * 
	 * @return boolean
	 */
	private boolean hasValence2Vertices() {
		// count valence of vertices in m_freeEdges vector
		m_freeEdges = PgElementSet.getVertexValence(m_geom);
		// A vertex with valence 2 that lies in two faces is interior. A border vertex with valence
		// 2 lies in only one face.
		PiVector incidentElements = new PiVector(m_numVertices);
		for (int i = 0; i < m_numElements; i++) {
			PiVector el = m_geom.getElement(i);
			int elSize = el.getSize();
			for (int j = 0; j < elSize; j++) {
				if (el.m_data[j] != -1)
					incidentElements.m_data[el.m_data[j]]++;
			}
		}
		// check for vertices with valence 2 and two incident elements
		for (int i = 0; i < m_numVertices; i++)
			if (m_freeEdges.m_data[i] == 2 && incidentElements.m_data[i] == 2)
				return true;
		// m_freeEdges is recomputed in initCompression, so the counts left here are not relied on.
		return false;
	}

	/**
	 * Evaluates the resolution required to code using matrix compression.
	 * 
	 * @return int LOD resolution.
	 */
	private int calculateResolution() {
		// The logarithm is natural. Fewer than 149 vertices give the minimum of 12 bits; 10000
		// vertices give 9 + 8 = 17 bits.
		return Math.max(12, (int) Math.log(m_numVertices) + 8);
	}

	/**
	 * Returns the bounding box of the given geometry expanded to cubic form.
	 */
	private static PdVector[] calculateBoundingBox(PgPointSet geom) {
		PdVector[] bndBox = geom.getAmbientBounds();
		int dim = geom.getDimOfVertices();
		double maxWidth = Double.NEGATIVE_INFINITY;
		for (int i = 0; i < dim; i++) {
			double interval = bndBox[1].m_data[i] - bndBox[0].m_data[i];
			double width = 1;
			while (width / 2 > interval)
				width /= 2;
			if (interval != 0)
				while (width <= interval)
					width *= 2;
			width = interval;
			maxWidth = Math.max(maxWidth, width);
		}
		// Every axis gets the largest extent, so the box is a cube and one scale applies to all
		// axes.
		for (int i = 0; i < dim; i++)
			bndBox[1].m_data[i] = bndBox[0].m_data[i] + maxWidth;
		return bndBox;
	}

	/**
	 * Scales the geometry by the power of ten, which gives the shortest code
	 * for a sample of the vertices.
	 */
	private void resizeGeometry() {
		double factor = 1;
		int bestSize = Integer.MAX_VALUE;
		byte[] code = null;
		// The sample is the first max(n/20, 1000) vertices, capped at n. For example, 50000
		// vertices give 2500 samples, and 800 vertices give all 800.
		int numVerts = Math.max(m_numVertices / 20, 1000);
		numVerts = Math.min(numVerts, m_numVertices);
		PdVector[] geomVerts = m_geom.getVertices();
		PdVector[] vertices = PdVector.copyNew(geomVerts, numVerts);
		int i, j;
		for (i = 0; i < 10; i++) {
			for (j = 0; j < numVerts; j++)
				vertices[j].copy(geomVerts[j]);
			if (i != 0) {
				for (j = 0; j < vertices.length; j++)
					vertices[j].multScalar(factor);
			}
			code = PuCompress.PdVectorEncode(vertices, PsJvzConfig.getDoubleResolution(),
					false);
			// Factors 1, 10, ..., 10^9 are tried. Because the comparison is strict, a tie keeps
			// the smaller factor, and m_resizeFactor stays 1.0 if every code is null.
			if (code != null && code.length < bestSize) {
				bestSize = code.length;
				m_resizeFactor = factor;
			}
			factor *= 10;
		}
		// All vertices are scaled here, before the bounding box and discretization in
		// initCompression.
		PdVector[] vertex = m_geom.getVertices();
		for (i = 0; i < m_numVertices; i++)
			vertex[i].multScalar(m_resizeFactor);
	}

	/**
	 * This initializes new arrays, which are used for compression. It also
	 * discretizes the vertices.
	 */
	private void initCompression() {
		int i, j;

		// calculate bounding box
		m_bndBox = calculateBoundingBox(m_geom);
		m_boxSize = PdVector.subNew(m_bndBox[1], m_bndBox[0]);
		m_axisResolution = new PiVector(m_dim);
		m_axisResolution.setConstant(m_resolution);

		// get resolution in bits, at least m_resolutionBits
		m_doubleResolutionBits = PsJvzConfig.getDoubleResolution();
		if (m_doubleResolutionBits == -1)
			m_doubleResolutionBits = calculateResolution();
		if (m_doubleResolutionBits < m_resolutionBits)
			m_doubleResolutionBits = m_resolutionBits;

		// allocate arrays
		m_discreteVertex = new PiVector[m_numVertices];
		for (i = 0; i < m_numVertices; i++)
			m_discreteVertex[i] = new PiVector(m_dim);

		// clear vertex tags marking encoded vertices
		for (i = 0; i < m_numVertices; i++)
			m_geom.clearTagVertex(i, 0);
		m_numVertexContexts = 1;
		m_contextThreshold = new int[0];

		m_front = new PuFrontVertex[m_numVertices];
		m_queueFront = new PuFrontVertex[2 * m_numVertices];
		m_maxNumSplits = (int) (0.2 * m_numVertices + 100);
		m_maxNumVertices = m_numVertices + m_maxNumSplits;
		m_arrayIncrement = m_numVertices / 10 + 1;
		m_outputAngle = new PiVector(m_maxNumVertices);
		m_outputValue = new PiVector(m_maxNumVertices);
		m_numVertexOutputs = 0;
		m_numSplits = 0;

		m_queue = new PuPriorityQueue(m_maxNumVertices);
		PiVector[] neigh = m_geom.getNeighbours();
		if (neigh == null)
			m_geom.makeNeighbour();
		// valence (i.e., number of free edges) of vertices
		m_freeEdges = PgElementSet.getVertexValence(m_geom);

		m_vertexSymbols = new int[m_numVertexContexts][m_maxNumVertices];
		m_elementSymbols = new int[m_numElements];
		m_splitSymbols = new int[m_maxNumSplits];
		m_vvCounter = new int[m_numVertexContexts];
		m_vertexData = new int[m_numVertices * m_dim];

		m_originalVertexIndex = new int[m_numVertices];
		m_parentVertex = new int[m_numVertices];
		// all new indices are set to -1
		m_newElementIndex = new int[m_numElements];
		for (i = 0; i < m_numElements; i++)
			m_newElementIndex[i] = -1;

		m_fdCounter = 0;
		m_vdCounter = 0;
		m_elIndexCounter = 0;
		m_firstElement = 0;
		if (m_dim != 3) {
			m_position.setSize(m_dim);
			m_vector1.setSize(m_dim);
			m_vector2.setSize(m_dim);
			m_prediction.setSize(m_dim);
		}

		// discretize vertices
		int extraBits = m_doubleResolutionBits - m_resolutionBits;
		// The same rounding term is used when the errors are computed. Truncating x +
		// 0.5/2^extraBits therefore gives a grid value whose refinement by the error bits
		// reproduces x rounded at full resolution. With extraBits 0 it is ordinary rounding to the
		// nearest grid step.
		double roundingTerm = .5 / (1L << extraBits);
		PdVector vec;
		for (i = 0; i < m_numVertices; i++) {
			vec = m_geom.getVertex(i);
			for (j = 0; j < m_dim; j++) {
				// The offset from the lower bound is never negative, so the cast truncates toward
				// the bound. The largest coordinate maps to m_resolution, which is 4096.
				m_discreteVertex[i].m_data[j] = (int) (roundingTerm + (vec.m_data[j] - m_bndBox[0].m_data[j])
						* m_axisResolution.m_data[j] / m_boxSize.m_data[j]);
			}
		}
	}

	/**
	 * This inits a new connected component and computes first symbol code.
	 */
	private void initComponent() {
		// find first element not yet encoded
		while (m_firstElement < m_newElementIndex.length
				&& m_newElementIndex[m_firstElement] != -1)
			m_firstElement++;
		// m_firstElement only moves forward, so the search over all components is linear.
		// Returning here with an empty queue ends the outer loop in encode.
		if (m_firstElement == m_newElementIndex.length)
			return;
		int firstElement = m_firstElement;
		PiVector el = m_geom.getElement(firstElement);
		int i;
		int elSize = el.getSize();
		for (i = 0; i < elSize; i++) {
			// build up front
			m_front[el.m_data[i]] = new PuFrontVertex(el.m_data[i]);
			// The two edges inside the first face are already on the front.
			m_front[el.m_data[i]].m_freeEdges = m_freeEdges.m_data[el.m_data[i]] - 2;
			m_front[el.m_data[i]].m_incidentFaceIndex = firstElement;
			// initialize queue
			m_queueFront[el.m_data[i]] = m_front[el.m_data[i]];
			m_queueFront[el.m_data[i]].m_queueIndex = el.m_data[i];
			encodeGeometry(-1, -1, el.m_data[i], true);
			// Parent relation changed
			if (i == 0)
				m_parentVertex[el.m_data[i]] = -1;
			else
				m_parentVertex[el.m_data[i]] = el.m_data[0];
		}
		for (i = 0; i < elSize; i++) {
			// The face is linked in order as the initial front, and each angle is taken between
			// the two face neighbours.
			m_front[el.m_data[i]].setLinked(m_front[el.m_data[(i + 1)
					% elSize]]);
			m_front[el.m_data[i]].setAngle(discreteAngle(
					el.m_data[i],
					el.m_data[(i + elSize - 1) % elSize],
					el.m_data[(i + 1) % elSize]));
			m_front[el.m_data[i]].computeKey();
			enqueue(m_front[el.m_data[i]]);
		}
		// The seed face always receives the next new element index.
		m_newElementIndex[firstElement] = m_elIndexCounter;
		m_elIndexCounter++;

		// output face degree
		outputFaceDegree(elSize);
	}

	/**
	 * This checks wether a front vertex is incident to at least 1 free edge and
	 * has a full neighbor. In this case the front vertex is coded as a closing
	 * op. with the same criterion as in processFocus.
	 * 
	 * @param focus
	 *            PuFrontVertex to process.
	 * @return int Determines whether front vertex was coded as operation if yes
	 *         the type of operation is returned.
	 */
	private int closeFullNeighbour(PuFrontVertex focus) {
		// This returns 0 when neither neighbour qualifies. Otherwise it returns -1 or -2,
		// depending on which neighbour has the larger key relative to the side that was closed.
		int close = 0;
		if (getNextFace(focus.m_next) == -1 || focus.m_freeEdges <= 0
				|| focus.m_next.m_freeEdges != 0) {
			if (getNextFace(focus.m_previous) == -1 || focus.m_freeEdges <= 0
					|| focus.m_previous.m_freeEdges != 0) {
				return close;
			}
			if (focus.m_next.m_key > focus.m_previous.m_key)
				close = -2;
			else
				close = -1;
			closeFocus(focus.m_previous);
			return close;
		}
		if (focus.m_next.m_key > focus.m_previous.m_key)
			close = -1;
		else
			close = -2;
		closeFocus(focus.m_next);
		return close;
	}

	/**
	 * Puts angle and valence of vertex on corresponding output vectors.
	 * 
	 * @param angle
	 *            discrete angle value corresponding to vertex removal.
	 * @param val
	 *            vertex valence (value > 0) or vertex symbol (value < 0)
	 */
	private void storeOutput(int angle, int val) {
		// Both output vectors grow together by m_arrayIncrement (a tenth of the vertex count plus
		// one).
		if (m_numVertexOutputs == m_outputValue.getSize()) {
			m_outputValue.setSize(m_numVertexOutputs + m_arrayIncrement);
			m_outputAngle.setSize(m_numVertexOutputs + m_arrayIncrement);
		}
		// angle is stored negated
		m_outputAngle.m_data[m_numVertexOutputs] = -angle;
		// Angle and value stay at the same position so contexts can be assigned per output later.
		m_outputValue.m_data[m_numVertexOutputs] = val;
		m_numVertexOutputs++;
	}

	/**
	 * This is used to process a frontVertex. For a processed vertex one of the
	 * following three operations is performed: <br>
	 * S Close splitting angle before vertex<br>
	 * L close splitting angle behind vertex<br>
	 * V vertex wish<br>
	 * OT split op.<br>
	 * OR split op.
	 * 
	 * @param focus
	 *            PuFrontVertex to process.
	 */
	private void processFocus(PuFrontVertex focus) {
		// The angle is taken before any face is added, so every symbol of this step shares one
		// context angle.
		int angle = focus.getAngle();
		// check wether focus is a border vertex to be removed,
		// due to adjacent full vertex.
		int closeNeighbour = closeFullNeighbour(focus);
		if (closeNeighbour != 0) {
			// output information for closing operation
			storeOutput(angle, closeNeighbour);
			// reenqueue vertex, since its key is changed after processing
			// touching frontVertices.
			enqueue(focus);
			return;
		}

		// code vertex wish
		int i;
		PuFrontVertex next, prev;
		boolean bBoundary;
		// This snapshot is needed because focus.m_freeEdges changes inside the loop. The final V
		// symbol reports the count as it was when processing started.
		int freeEdges = focus.m_freeEdges;
		for (i = 0; i < freeEdges; i++) {
			// store next and previous vertex
			// since current focus might change during adding of vertex face
			next = focus.m_next;
			prev = focus.m_previous;

			// add new face or perform operations OT/OR
			bBoundary = focus.m_bIsBoundary;
			int faceType;
			if (bBoundary)
				faceType = addNewFace(false, prev, false);
			else {
				if (i == freeEdges - 1)
					faceType = addNewFace(false, focus, true);
				else
					faceType = addNewFace(false, focus, false);
			}

			// -4 means no face was added, so no free edge is consumed.
			if (faceType != -4) {
				// one less free edge for focus and corresponding vertex
				// border vertex
				focus.m_freeEdges--;
				if (bBoundary)
					prev.m_freeEdges--;
				else
					next.m_freeEdges--;
			}

			if (faceType != 0) {
				// reenqueue vertex, since its key is changed after
				// processing touching frontVertices.
				enqueue(focus);

				// A border was met inside the fan, so the front splits at 180 degrees. The focus
				// and its successor each take half of the turn.
				if (faceType == -4) {
					storeOutput(angle, -4);
					angle -= 180;
					increaseProcessedAngle(focus, 180);
					updateKey(focus);
					increaseProcessedAngle(focus.m_next, 180);
					updateKey(focus.m_next);
				} else
					storeOutput(angle, faceType);
				// output information for vertex wish operation
				storeOutput(angle, i);
				return;
			}
		}
		// front vertices with no free edges left are closed.

		// split angle before vertex is closed
		if (focus.m_bIsBoundary || focus.m_previous.m_bIsBoundary) {
			closeBoundaryFocus(focus);
		}

		else if (!closeFocus(focus)) {
			storeOutput(angle, -4);
			angle -= 180;
			increaseProcessedAngle(focus, 180);
			updateKey(focus);
			// increase processedAngle of next by 180 since previous splits
			// at angle of 180 degrees
			increaseProcessedAngle(focus.m_next, 180);
			updateKey(focus.m_next);
		} else
			m_queueFront[focus.m_queueIndex] = null;

		// output V_free_edges
		storeOutput(angle, freeEdges);
		return;
	}

	/**
	 * This is used to remove a FrontVertex, which is adjacent to a full vertex
	 * at the boundary. In this case it is not possible to add new edges and
	 * vertex is coded with one edge less.
	 * 
	 * @param focus
	 *            PuFrontVertex to close.
	 */
	private void closeBoundaryFocus(PuFrontVertex focus) {
		// mark previous as boundary vertex
		focus.m_previous.m_bIsBoundary = true;
		// border in the reverse way behind focus
		if (!focus.m_bIsBoundary) {
			focus.m_bIsBoundary = true;
			increaseProcessedAngle(focus.m_next, 180);
			updateKey(focus.m_next);
		}
		// switch split vertex to be new active vertex
		if (m_front[focus.m_index] == focus)
			m_front[focus.m_index] = focus.m_split;
		// remove vertex from doubly linked list of split vertices
		focus.removeFromFrontLinks();

	}

	/**
	 * This is used to remove a FrontVertex , which is incident to a border edge.
	 * 
	 * @param focus
	 *            PuFrontVertex to close.
	 * @return boolean This is set to false if no face could be added.
	 */
	private boolean closeFocus(PuFrontVertex focus) {
		PuFrontVertex next, prev;
		next = focus.m_next;
		prev = focus.m_previous;
		// add new face
		int type = addNewFace(true, focus, false);
		// OR type
		if (type == -4) {
			enqueue(focus);
			return false;
		}

		// border vertex is closed
		// remove all pointers
		focus.removeFromFront();
		if (m_front[focus.m_index] == focus)
			m_front[focus.m_index] = focus.m_split;
		focus.removeFromFrontLinks();
		// Once focus is removed, a front with only prev and next left means the component is
		// closed. Every front structure of it is discarded.
		if (next.m_next == prev) // border vertex represents gate of component
		// with single element.
		// Links to all front vertices are removed
		{
			if (m_front[prev.m_index] == prev)
				m_front[prev.m_index] = prev.m_split;
			if (m_front[next.m_index] == next)
				m_front[next.m_index] = next.m_split;
			prev.m_frontAngle = 0;
			next.m_frontAngle = 0;

			next.deleteList();
			// NOTE: all front vertex structures are now treated as invalid
			return true;
		}

		// Closing the focus consumes one edge at each of its front neighbours.
		prev.m_freeEdges--;
		next.m_freeEdges--;

		return true;
	}

	/**
	 * This is used to split a face into two parts along the edge between the
	 * vertices at locInd1 and locInd2. The free edge counts of both front
	 * vertices at the new edge are increased by 1.</br> All edges of the input
	 * face already incident to another element have their neighbor face index
	 * updated.
	 * 
	 * @param faceInd
	 *            index of face, which is to be splitted.
	 * @param locInd1
	 *            local index of first vertex of first resulting face.
	 * @param locInd2
	 *            local index of first vertex of second resulting face. Number of
	 *            vertices between locInd1 and locInd2 in the input face
	 *            orientation must be at least 2.
	 */
	private void splitFace(int faceInd, int locInd1, int locInd2) {
		PiVector face = m_geom.getElement(faceInd);
		PiVector neigh = m_geom.getNeighbour(faceInd);
		int faceSize = face.getSize();

		int vertex1 = face.m_data[locInd1];
		int vertex2 = face.m_data[locInd2];
		int i;

		// The two parts share vertex1 and vertex2, so their sizes add up to faceSize + 2. For
		// example, faceSize 6, locInd1 1 and locInd2 4 give f1Size (6+1-4+1)%6 = 4, which is local
		// vertices 4,5,0,1. They also give f2Size (6+4-1+1)%6 = 4, which is local vertices
		// 1,2,3,4. At least two vertices must lie between locInd1 and locInd2 on each side, or a
		// part drops below three vertices.
		int f1Size = (faceSize + locInd1 - locInd2 + 1) % faceSize;
		PiVector f1 = new PiVector(f1Size);
		PiVector n1 = new PiVector(f1Size);
		int f2Size = (faceSize + locInd2 - locInd1 + 1) % faceSize;
		PiVector f2 = new PiVector(f2Size);
		PiVector n2 = new PiVector(f2Size);

		// f2 runs from vertex1 to vertex2 in face order and is stored under the new index
		// m_numElements. Every face across one of its old edges must therefore be redirected to
		// that index.
		for (i = 0; i < f2Size; i++)
			f2.m_data[i] = face.m_data[(locInd1 + i) % faceSize];
		for (i = 0; i < f2Size - 2; i++) {
			n2.m_data[i] = neigh.m_data[(locInd1 + i) % faceSize];
			if (n2.m_data[i] != -1) {
				int ind = n2.m_data[i];
				// Neighbour entry k of a face belongs to the edge between its local vertices k+1
				// and k+2, the same convention getNextFace uses. The face across that edge gets a
				// fresh copy of its neighbour vector, and the entry pointing back to faceInd is
				// set to m_numElements.
				m_geom.setNeighbour(ind, PiVector.copyNew(m_geom
						.getNeighbour(ind)));
				m_geom.getNeighbour(ind)
						.m_data[m_geom.getOppVertexLocInd(faceInd,
								(locInd1 + i) % faceSize)] = m_numElements;
			}
		}
		// Entry f2Size-2 covers the edge from vertex2 back to vertex1, which is the new diagonal,
		// so its neighbour is faceInd (which becomes f1). Entry f2Size-1 covers the edge leaving
		// vertex1 and keeps the old neighbour.
		n2.m_data[f2Size - 2] = faceInd;
		n2.m_data[f2Size - 1] = neigh.m_data[(locInd1 + faceSize - 1)
				% faceSize];
		if (n2.m_data[f2Size - 1] != -1) {
			int ind = n2.m_data[f2Size - 1];
			m_geom.setNeighbour(ind, PiVector.copyNew(m_geom
					.getNeighbour(ind)));
			m_geom.getNeighbour(ind).m_data[m_geom.getOppVertexLocInd(
					faceInd, (locInd1 + faceSize - 1) % faceSize)] = m_numElements;
		}

		for (i = 0; i < f1Size; i++)
			f1.m_data[i] = face.m_data[(locInd2 + i) % faceSize];
		for (i = 0; i < f1Size - 2; i++)
			n1.m_data[i] = neigh.m_data[(locInd2 + i) % faceSize];
		n1.m_data[f1Size - 2] = m_numElements;
		n1.m_data[f1Size - 1] = neigh.m_data[(locInd2 + faceSize - 1)
				% faceSize];

		// Splits append elements beyond the original count. Those indices are at or above
		// m_newElementIndex.length and never receive a new element index of their own.
		m_numElements++;
		m_geom.setNumElements(m_numElements);
		m_geom.setElement(faceInd, f1);
		m_geom.setNeighbour(faceInd, n1);
		m_geom.setElement(m_numElements - 1, f2);
		m_geom.setNeighbour(m_numElements - 1, n2);

		// increase free edges of the matching front instance of each
		// vertex at the new edge
		if (m_front[vertex1].m_split != null)
			findSplitVertexInstance(vertex2, vertex1).m_freeEdges++;
		else
			m_front[vertex1].m_freeEdges++;
		if (m_front[vertex2].m_split != null)
			findSplitVertexInstance(vertex1, vertex2).m_freeEdges++;
		else
			m_front[vertex2].m_freeEdges++;
	}

	/**
	 * This is used to check a polygonal face for vertices of the front adjacent
	 * to the interior of this face. If such front vertices are found, the face
	 * is split into two parts. Return TRUE, if a split was performed and FALSE
	 * otherwise.
	 * 
	 * @param faceInd
	 *            index of face to check.
	 * @param focus
	 *            focus vertex of the face to check.
	 * @param bClose
	 *            boolean indicates whether new face is added to close fan.
	 * @return boolean True if face was split, otherwise false.
	 */
	private boolean checkForInteriorSplits(int faceInd, PuFrontVertex focus,
			boolean bClose) {
		boolean bSplitFace = false;

		PiVector face = m_geom.getElement(faceInd);
		int focusLocInd = face.getIndexOf(focus.m_index);
		int faceSize = face.getSize();

		// The face is counted as oriented when focus.m_next does not follow the focus in face
		// order. New vertices are then taken backwards from the focus.
		boolean bOriented = true;
		if (face.m_data[(focusLocInd + 1) % faceSize] == focus.m_next.m_index)
			bOriented = false;

		if (bOriented) {
			// new face is not used to close fan
			if (!bClose) {
				for (int i = faceSize - 2; i > 1; i--) {
					if (m_front[face.m_data[(focusLocInd + i) % faceSize]] != null) {
						splitFace(faceInd, focusLocInd, (focusLocInd + i)
								% faceSize);
						bSplitFace = true;
						return bSplitFace;
					}
				}
			}
			// close fan to the right side by splitting face
			else {
				// last vertex before close op. for V_next_next is no front
				// vertex
				if (m_front[face.m_data[(focusLocInd + faceSize - 2) % faceSize]] == null) {
					for (int i = faceSize - 3; i > 2; i--) {
						if (m_front[face.m_data[(focusLocInd + i) % faceSize]] != null) {
							splitFace(faceInd, (focusLocInd + 1) % faceSize,
									(focusLocInd + i) % faceSize);

							bSplitFace = true;
							break;
						}
					}
				}
				// last vertex before close op. for V_next_next is front vertex
				// therefore split face to reconstruct original face and allow
				// terminal vertex
				else {
					splitFace(faceInd, (focusLocInd + 1) % faceSize,
							(focusLocInd + faceSize - 1) % faceSize);
					bSplitFace = true;
				}
				// face is split for reconstruction of original fan
				if (!bSplitFace)
					if (m_front[face.m_data[(focusLocInd + 2) % faceSize]] != null) {
						splitFace(faceInd, (focusLocInd + 1) % faceSize,
								(focusLocInd + faceSize - 1) % faceSize);
						bSplitFace = true;
					}
			}
		} else {
			// new face is not used to close fan
			if (!bClose) {
				for (int i = 2; i < faceSize - 1; i++) {
					if (m_front[face.m_data[(focusLocInd + i) % faceSize]] != null) {
						splitFace(faceInd, focusLocInd, (focusLocInd + i)
								% faceSize);
						bSplitFace = true;

						return bSplitFace;
					}
				}
			}
			// close fan to the right side by splitting face
			else {
				// 2. vertex of face w.r.t. ori of focus not front vertex
				if (m_front[face.m_data[(focusLocInd + 2) % faceSize]] == null) {
					for (int i = 3; i < faceSize - 2; i++) {
						if (m_front[face.m_data[(focusLocInd + i) % faceSize]] != null) {
							splitFace(faceInd, (focusLocInd + faceSize - 1)
									% faceSize, (focusLocInd + i) % faceSize);
							bSplitFace = true;
							break;
						}
					}
				}
				// 2. vertex of face w.r.t. ori of focus is front vertex
				// therefore split face to reconstruct original face and allow
				// terminal vertex
				else {
					splitFace(faceInd, (focusLocInd + 1) % faceSize,
							(focusLocInd + faceSize - 1) % faceSize);
					bSplitFace = true;
				}
				// face is split for reconstruction of original fan
				if (!bSplitFace)
					if (m_front[face.m_data[(focusLocInd + faceSize - 2)
							% faceSize]] != null) {
						splitFace(faceInd, (focusLocInd + 1) % faceSize,
								(focusLocInd + faceSize - 1) % faceSize);
						bSplitFace = true;
					}
			}
		}
		return bSplitFace;
	}

	/**
	 * This is used to add a new face to the already decoded geometry. The face
	 * might be split in case the predicting border vertex has predecessor or
	 * successor, which belongs to the same front, but no edges, which are part
	 * of this.
	 * 
	 * @param bClose
	 *            boolean indicates wether new face is used to close fan.
	 * @param focus
	 *            Vertex representing focus of new face.
	 * @param bNewPrediction
	 *            boolean indicates wether freelence prediction scheme should be
	 *            used for encoding.
	 * @return int This returns information about the type of closing op, which
	 *         is used.
	 */
	private int addNewFace(boolean bClose, PuFrontVertex focus,
			boolean bNewPrediction) {
		int i, j;
		PiVector face;
		PuFrontVertex previous;
		int numNew, faceInd = getNextFace(focus);
		if (faceInd == -1) {
			// remove border from decoding
			focus.m_bIsBoundary = true;
			return -4;
		}
		face = m_geom.getElement(faceInd);

		int faceSize = face.getSize();
		// neighbour face does not exist
		if (faceSize > 3
				|| m_geom.getNeighbour(faceInd).m_data[face
						.getIndexOf(focus.m_next.m_index)] == -1)
			bNewPrediction = false;

		// check wether new face requires face split
		boolean bSplitFace = false;

		// assign new element index before the face may be split
		if (faceInd < m_newElementIndex.length
				&& m_newElementIndex[faceInd] < 0) {
			// The index is assigned before checkForInteriorSplits. The original face index then
			// carries the number, while a part split off under a higher index does not.
			m_newElementIndex[faceInd] = m_elIndexCounter;
			m_elIndexCounter++;
		}

		if (faceSize > 3) {
			bSplitFace = checkForInteriorSplits(faceInd, focus, bClose);
			if (bSplitFace) {
				faceInd = getNextFace(focus);
				face = m_geom.getElement(faceInd);
				faceSize = face.getSize();
			}
		}

		// store parent faceInformation
		int pFaceInd = focus.m_incidentFaceIndex;
		PiVector pFace = m_geom.getElement(pFaceInd);
		int pLocalInd = pFace.getIndexOf(focus.m_index);
		int pFaceSize = pFace.getSize();

		boolean bPOriented = true;
		if (pFace.m_data[(pLocalInd + 1) % pFaceSize] != focus.m_next.m_index)
			bPOriented = false;

		// check wether new face requires vertex split
		focus.m_incidentFaceIndex = faceInd;
		boolean bSplitVertex = false;
		boolean bSplitIsOriented = true;

		previous = focus.m_previous;
		numNew = faceSize - 2;
		int focusLocInd = face.getIndexOf(focus.m_index);
		boolean bOriented = true;
		if (face.m_data[(focusLocInd + 1) % faceSize] == focus.m_next.m_index)
			bOriented = false;
		// new vertex is added and border is updated using new vertex
		if (bClose) {
			numNew--;
			previous.m_incidentFaceIndex = faceInd;
		}
		PuFrontVertex newSplit = null;
		// add front vertices of polygonal face to front data structure
		// also encoding of these border vertices is performed here
		for (i = 0; i < numNew; i++) {
			int newVertex;
			if (bOriented)
				newVertex = face.m_data[(focusLocInd + faceSize - 2 - i)
						% faceSize];
			else
				newVertex = face.m_data[(focusLocInd + 2 + i) % faceSize];

			if (m_front[newVertex] == null) {
				if (bClose)
					m_front[newVertex] = previous.insertNewVertex(newVertex);
				else
					m_front[newVertex] = focus.insertNewVertex(newVertex);

				m_front[newVertex].m_freeEdges = m_freeEdges.m_data[newVertex] - 2;

				m_front[newVertex].m_queueIndex = newVertex;
				m_queueFront[newVertex] = m_front[newVertex];

				if (bNewPrediction)
					encodeGeometryFreelencePrediction(pFaceInd, focus,
							newVertex);
				else
					encodeGeometry(pFaceInd, focus.m_index, newVertex,
							bPOriented);
				m_front[newVertex].m_incidentFaceIndex = faceInd;
			} else {
				// one vertex of new face corresponds to an already treated
				// front vertex
				bSplitVertex = true;
				PuFrontVertex splitVertex;
				int distance, newIndex;
				if (bClose) {
					splitVertex = findSplitVertexInstance(previous.m_index,
							newVertex);
					distance = distanceQueueIndex(previous, splitVertex);
					// Split instances get queue indices after all vertex indices, so the first
					// split is m_numVertices. Its rank relative to the focus is written as the
					// split code.
					newIndex = m_numVertices + m_numSplits;
					m_numSplits++;
					newSplit = previous.insertSplitVertex(splitVertex);
				} else // bClose==false
				{
					splitVertex = findSplitVertexInstance(focus.m_index,
							newVertex);
					distance = distanceQueueIndex(focus, splitVertex);

					newIndex = m_numVertices + m_numSplits;
					m_numSplits++;
					newSplit = focus.insertSplitVertex(splitVertex);
				}
				m_queueFront[newIndex] = newSplit;
				newSplit.m_queueIndex = newIndex;
				newSplit.m_incidentFaceIndex = splitVertex.m_incidentFaceIndex;

				splitVertex.m_incidentFaceIndex = faceInd;
				if (splitVertex.m_bIsBoundary) {
					splitVertex.m_bIsBoundary = false;
					newSplit.m_bIsBoundary = true;
				}

				// if split vertex is not oriented appropriately it must be
				// flipped
				bSplitIsOriented = splitIsOriented(splitVertex, newSplit);
				if (!bSplitIsOriented)
					splitVertex.flipFront(newSplit);

				PiVector link = getLink(splitVertex.m_index);
				int linkSize = link.getSize();
				PiVector incFace = m_geom
						.getElement(splitVertex.m_incidentFaceIndex);
				int incFaceSize = incFace.getSize();
				int free, splitLocInd = incFace
						.getIndexOf(splitVertex.m_index);
				int pe;
				if (splitVertex.m_next.m_index == incFace
						.m_data[(splitLocInd + 1) % incFaceSize])
					pe = incFace
							.m_data[(splitLocInd + incFaceSize - 1)
									% incFaceSize];
				else
					pe = incFace.m_data[(splitLocInd + 1) % incFaceSize];

				// count free edges of split vertex between its neighbours
				// in the link
				if (link.m_data[(link.getIndexOf(splitVertex.m_next.m_index) + 1)
						% linkSize] == pe)
					free = (linkSize
							+ link.getIndexOf(splitVertex.m_next.m_index)
							- link
									.getIndexOf(splitVertex.m_previous.m_index) - 1)
							% linkSize;
				else
					free = (linkSize
							+ link
									.getIndexOf(splitVertex.m_previous.m_index)

							- link.getIndexOf(splitVertex.m_next.m_index) - 1)
							% linkSize;

				// The split vertex keeps only the free edges between its current front neighbours
				// in the link. The new instance loses those edges plus the two edges it now holds
				// on the front.
				splitVertex.m_freeEdges = free;
				newSplit.m_freeEdges -= free + 2;
				outputSplitCode(distance);
			}
		}
		// The split instance is enqueued separately below, so one fewer new face vertex is
		// enqueued by position.
		if (bSplitVertex)
			numNew--;

		// update processed angles of all face vertices
		if (bOriented) {
			for (j = 0; j < faceSize; j++) {
				int angle = discreteAngle(
						face.m_data[(focusLocInd + j) % faceSize],
						face.m_data[(focusLocInd + j + faceSize - 1)
								% faceSize],
						face.m_data[(focusLocInd + j + 1) % faceSize]);
				increaseProcessedAngle(m_front[face
						.m_data[(focusLocInd + j) % faceSize]], angle);
			}
		} else {
			for (j = 0; j < faceSize; j++) {
				int angle = discreteAngle(
					face.m_data[(focusLocInd + faceSize - j) %faceSize],
					face.m_data[(focusLocInd + faceSize - j - 1)%faceSize],
					face.m_data[(focusLocInd + faceSize - j + 1) % faceSize]);
				increaseProcessedAngle(m_front[face
						.m_data[(focusLocInd + faceSize - j) %faceSize]], angle);
			}
		}

		if (bOriented)
			for (j = 0; j < numNew; j++)
				enqueue(m_front[face.m_data[(focusLocInd + faceSize - 2 - j)
						% faceSize]]);
		else
			for (j = 0; j < numNew; j++)
				enqueue(m_front[face.m_data[(focusLocInd + 2 + j) % faceSize]]);

		if (newSplit != null)
			enqueue(newSplit);

		if (bOriented)
			for (j = 0; j < faceSize; j++)
				updateKey(m_front[face.m_data[(j + focusLocInd) % faceSize]]);
		else
			for (j = 0; j < faceSize; j++)
				updateKey(m_front[face.m_data[(focusLocInd + faceSize - j)
						% faceSize]]);
		// split faces are output with negative face degree
		if (bSplitFace)
			outputFaceDegree(-faceSize);
		else
			outputFaceDegree(faceSize);

		// additional splitCode
		if (bSplitVertex) {
			// Face codes are 0 for a plain face and -3 for a split vertex whose front kept its
			// orientation. -5 means the front was flipped. -4 is returned for a border edge with
			// no next face, and -1 and -2 come from closeFullNeighbour. Vertex valences are never
			// negative, so these codes never collide with them.
			if (bSplitIsOriented)
				return -3;
			return -5;
		}
		return 0;
	}

	/**
	 * This checks wether the sur. of a split vertex w.r.t. the split vertex is
	 * oriented appropriately. This means that it makes sense to split the link
	 * of vertex v by an arc between both split vertices.
	 * 
	 * @return boolean
	 */
	private boolean splitIsOriented(PuFrontVertex v, PuFrontVertex w) {
		PiVector link = getLink(v.m_index);
		int linkSize = link.getSize();
		int vnLocInd = link.getIndexOf(v.m_next.m_index);
		boolean vpFound = false, wpFound = false, wnFound = false;
		// Scanning the link from v.m_next, the neighbours of v and w must appear in alternating
		// order for the two arcs not to cross.
		for (int i = 1; i < linkSize; i++) {
			if (link.m_data[(vnLocInd + i) % linkSize] == v.m_previous.m_index) {
				if (wpFound != wnFound)
					return false;
				vpFound = true;
			}
			if (link.m_data[(vnLocInd + i) % linkSize] == w.m_previous.m_index) {
				if (wnFound != vpFound)
					return false;
				wpFound = true;
			}

			if (link.m_data[(vnLocInd + i) % linkSize] == w.m_next.m_index) {
				if (wpFound == vpFound)
					return false;
				wnFound = true;
			}
		}
		return true;

	}

	/**
	 * This is called in case a face being added adjacent to a split vertex at
	 * least one edge being adjacent to split vertex, which is not split vertex,
	 * but one of the original vertex. If there exist multiple instances of the
	 * same actual vertex, it must be determined, which image is required by the
	 * face to be added. In this case the image and its predecessor are linked,
	 * i.e., exist as two vertices on the front, which are incident to 2
	 * partially identical edge blocks. The other image has not this property.
	 * 
	 * @param linkVertex
	 *            index of linkVertex.
	 * @param centerVertex
	 *            index of centerVertex.
	 * @return PuFrontVertex The correct vertex.
	 */
	private PuFrontVertex findSplitVertexInstance(int linkVertex,
			int centerVertex) {
		PiVector link = getLink(centerVertex);
		PiVector el;
		PuFrontVertex center = m_front[centerVertex];
		int localIndex, elSize;
		int linkSize = link.getSize();

		boolean bFound;
		// This walks the chain of split instances until one has linkVertex in the arc of its link
		// between m_next and m_previous. Some instance must match, or the walk reaches the end of
		// the chain.
		while (true) {
			if (center.m_next != null) {
				el = m_geom.getElement(center.m_incidentFaceIndex);
				localIndex = el.getIndexOf(centerVertex);
				elSize = el.getSize();
				int pe = el.m_data[(localIndex + elSize - 1) % elSize];
				if (pe == center.m_next.m_index)
					pe = el.m_data[(localIndex + 1) % elSize];

				int locInd, end;
				if (link.getIndexOf(center.m_next.m_index) == (link
						.getIndexOf(pe) + 1)
						% linkSize) {
					locInd = link.getIndexOf(center.m_next.m_index);
					end = center.m_previous.m_index;
				} else {
					locInd = link.getIndexOf(center.m_previous.m_index);
					end = center.m_next.m_index;
				}

				bFound = false;
				for (int i = 0; i < linkSize; i++) {
					if (link.m_data[(locInd + i) % linkSize] == linkVertex) {
						bFound = true;
						break;
					} else if (link.m_data[(locInd + i) % linkSize] == end) {
						break;
					}
				}

				if (bFound)
					return center;
			}
			center = center.m_split;
		}
	}

	/**
	 * This is a utility function used determine a predecessor of the next face
	 * in the fan.
	 * 
	 * @param v
	 *            FrontVertex to use.
	 * @return int Index of next face.
	 */
	private int getNextFace(PuFrontVertex v) {
		PiVector el = m_geom.getElement(v.m_incidentFaceIndex);
		int locInd = el.getIndexOf(v.m_index);
		int elementSize = el.getSize();

		// If the next front vertex follows v in face order, the next face in the fan lies across
		// the edge before v; otherwise it lies two edges back. A value of -1 means a border edge.
		if (el.m_data[(locInd + 1) % elementSize] == v.m_next.m_index)
			return m_geom.getNeighbour(v.m_incidentFaceIndex).m_data[(locInd
					- 1 + elementSize)
					% elementSize];
		return m_geom.getNeighbour(v.m_incidentFaceIndex).m_data[(locInd - 2
				+ elementSize)
				% elementSize];
	}

	/**
	 * This is a utility function used to calculate link / vertex star of v.
	 * 
	 * @param vertex
	 *            Index of vertex to use.
	 * @return PiVector Link.
	 */
	private PiVector getLink(int vertex) {
		// The star starts at the front instance's incident face, so m_front[vertex] must be set.
		m_vs.makeVertexStar(m_geom, vertex, m_front[vertex].m_incidentFaceIndex);
		return m_vs.getLink();
	}

	/**
	 * This gives the index, which indicates how many vertices with smaller
	 * priority are in front of v2.
	 * 
	 * @param v1
	 *            PuFrontVertex origin of distance.
	 * @param v2
	 *            PuFrontVertex to check index.
	 * @return int Index of v2 w.r.t. origin given by v1.
	 */
	private int distanceQueueIndex(PuFrontVertex v1, PuFrontVertex v2) {
		// This ranks every vertex currently in the queue by squared discrete distance to v1. The
		// result is the number of them closer than v2.
		int index = 0, nv = m_queue.getHeapSize();
		int[] vertexIndex = m_queue.getElements();

		PuPriorityQueue queue = new PuPriorityQueue(m_maxNumVertices);

		for (int i = 0; i < nv; i++) {
			int sqrDist = m_discreteVertex[m_queueFront[vertexIndex[i]].m_index]
					.sqrDist(m_discreteVertex[v1.m_index]);
			queue.enqueue(vertexIndex[i], sqrDist);
		}

		// v2 must be in the queue; otherwise extraction runs past the last entry.
		while (queue.extractMin() != v2.m_queueIndex)
			index++;
		return index;
	}

	/**
	 * This is used to outputFaceDegree, which is represented by a negative
	 * integer symbol of type 3,-3,4,-4,5,-5,...
	 * 
	 * @param fd
	 *            int face degree to output.
	 */
	private void outputFaceDegree(int fd) {
		// This maps degrees to symbols as 3→0, 4→1, 5→2 and -3→-1, -4→-2, -5→-3. Split faces
		// (negative degrees) and plain faces therefore never share a symbol.
		if (fd >= 3)
			fd -= 3;
		else if (fd <= -3)
			fd += 2;
		else if (-3 < fd && fd < 3)
			PsDebug.warning("Illegal face degree of " + fd);

		if (m_elementSymbols.length == m_fdCounter) {
			int[] esn = new int[m_fdCounter + m_arrayIncrement];
			System.arraycopy(m_elementSymbols, 0, esn, 0, m_fdCounter);
			m_elementSymbols = esn;
		}
		m_elementSymbols[m_fdCounter] = fd;
		m_fdCounter++;
	}

	/**
	 * This outputs a given vector of integers as element of m_vertexData.
	 * Coordinates are stored successively and values at index i-th * m_dim are
	 * treated as first coordinate value of i-th vertex after compression.
	 * 
	 * @param data
	 *            PiVector to output.
	 */
	private void outputVertexData(PiVector data) {
		int i;
		for (i = 0; i < m_dim; i++)
			m_vertexData[m_dim * m_vdCounter + i] = data.m_data[i];
		m_vdCounter++;
	}

	/**
	 * This is used to output a integer in a vector such that future compression
	 * saves space.
	 * 
	 * @param distIndex
	 *            int Queue index of split vertex to be removed splitCode needed
	 *            for final decoding.
	 */
	private void outputSplitCode(int distIndex) {
		// m_numSplits has already been increased by the caller, so this split's slot is
		// m_numSplits - 1. The array grows by m_arrayIncrement only when that slot lies exactly
		// one past the end.
		if (m_splitSymbols.length == m_numSplits - 1) {
			int[] ssn = new int[m_numSplits + m_arrayIncrement];
			System.arraycopy(m_splitSymbols, 0, ssn, 0, m_numSplits - 1);
			m_splitSymbols = ssn;
		}
		m_splitSymbols[m_numSplits - 1] = distIndex;
	}

	/**
	 * This is used to predict the coordinates of a new vertex with freelence
	 * prediction method.
	 * 
	 * @param pFaceInd
	 *            index of parent face.
	 * @param focus
	 *            processed vertex.
	 * @param newVertex
	 *            index of vertex to be coded.
	 */
	private void encodeGeometryFreelencePrediction(int pFaceInd,
			PuFrontVertex focus, int newVertex) {
		if (focus == null) {
			PsDebug.message("Focus argument is null!");
			return;
		}
		m_parentVertex[newVertex] = focus.m_index;
		// Entry k records the input index of the k-th coded vertex, because m_vdCounter is
		// increased only in outputVertexData.
		m_originalVertexIndex[m_vdCounter] = newVertex;
		m_geom.setTagVertex(newVertex, 0);
		// vertex index of predecessor
		int prev, next;

		prev = focus.m_previous.m_index;
		next = focus.m_next.m_next.m_index;

		PiVector diff = freeLencePrediction(pFaceInd, focus, prev, next);
		diff.sub(m_discreteVertex[newVertex]);
		outputVertexData(diff);
	}

	/**
	 * This codes the position of a vertex.
	 * 
	 * @param pFaceInd
	 *            index of parent face.
	 * @param focus
	 *            processed vertex.
	 * @param newVertex
	 *            index of vertex to be coded.
	 * @param bOriented
	 *            boolean indicates whether parentFace and currently processed
	 *            face have same orientation.
	 */
	private void encodeGeometry(int pFaceInd, int focus, int newVertex,
			boolean bOriented) {
		if (focus != -1)
			m_parentVertex[newVertex] = focus;
		m_originalVertexIndex[m_vdCounter] = newVertex;
		m_geom.setTagVertex(newVertex, 0);

		if (pFaceInd < 0) {
			outputVertexData(m_discreteVertex[newVertex]);
			return;
		}

		PiVector pFace = m_geom.getElement(pFaceInd);
		int faceSize = pFace.getSize();
		// Prediction needs a triangular parent and at least one face degree already output;
		// otherwise raw grid coordinates are stored.
		if (faceSize != 3 || m_fdCounter == 0)
			outputVertexData(m_discreteVertex[newVertex]);
		else {
			PiVector diff = predictVertexPosition(pFace, focus, bOriented);
			diff.sub(m_discreteVertex[newVertex]);
			outputVertexData(diff);
		}
	}

	/**
	 * This method determines for each angle a, which vertex valences occur
	 * during shelling of the geometry. These values are integrated in order to
	 * speed up the threshold computation.
	 */
	private int[][] integrateValues() {
		// With m_maxAngle 600 and step 1 there are 601 angle columns, 0 to 600.
		int numDiscreteAngles = (m_maxAngle / m_discreteAngle) + 1;
		// output values from -5 to 7, larger values in last row
		int[][] numEntries = new int[m_numVertexSymbols][numDiscreteAngles];
		int i, pos;
		for (i = 0; i < m_numVertexOutputs; i++) {
			// storeOutput keeps the negated angle, so this index is the negated focus angle and
			// must not be negative. Anything above m_maxAngle falls into the last column.
			pos = m_outputAngle.m_data[i] / m_discreteAngle;
			if (pos > numDiscreteAngles - 1)
				pos = numDiscreteAngles - 1;
			// Symbols from -5 upward occupy rows 0 to 12. Larger valences share row 12.
			if (m_outputValue.m_data[i] + 5 < m_numVertexSymbols)
				numEntries[m_outputValue.m_data[i] + 5][pos]++;
			else
				numEntries[m_numVertexSymbols - 1][pos]++;
		}

		return numEntries;
	}

	/**
	 * This guesses how many different contexts to use and what angle splitting
	 * angles to choose, minimizing compressed size. This is done by greedy
	 * strategy, which adds new splitting angles as long as compressed size
	 * decreases.
	 */
	private void improveThreshold() {
		// The greedy search doubles the number of intervals while the estimated size keeps
		// shrinking. The first round always runs because oldSize starts at infinity.
		double size = Long.MAX_VALUE, oldSize = Double.POSITIVE_INFINITY;
		double optLeftSize;
		double optRightSize;
		int numIntervals = 1;
		int numDiscreteAngles = (m_maxAngle / m_discreteAngle) + 1;
		int[][] numEntries = integrateValues();
		int[] discreteThreshold = new int[numIntervals + 1];
		int[] nvLeft = new int[m_numVertexSymbols];
		int[] nvRight = new int[m_numVertexSymbols];

		discreteThreshold[0] = 0;
		discreteThreshold[numIntervals] = numDiscreteAngles - 1;

		while (size < oldSize) {
			oldSize = size;
			size = 0;
			// Each old interval is split in two by a candidate threshold. The candidate is placed
			// by the sweep below.
			numIntervals *= 2;
			int newDiscrThreshold[] = new int[numIntervals + 1];
			for (int i = 0; i < numIntervals / 2; i++) {
				newDiscrThreshold[2 * i] = discreteThreshold[i];
				newDiscrThreshold[2 * i + 1] = discreteThreshold[i + 1];
			}
			newDiscrThreshold[numIntervals] = numDiscreteAngles - 1;
			discreteThreshold = newDiscrThreshold;

			double optSize;
			optRightSize = 0;
			for (int i = 0; i < numIntervals - 1; i++) {
				for (int j = 0; j < m_numVertexSymbols; j++) {
					nvLeft[j] = 0;
					nvRight[j] = 0;
					for (int k = discreteThreshold[i]; k < discreteThreshold[i + 2]; k++)
						nvRight[j] += numEntries[j][k];
				}
				// Initially the whole range between thresholds i and i+2 is counted on the right
				// side. The threshold is then moved up one angle at a time.
				discreteThreshold[i + 1] = discreteThreshold[i];
				optLeftSize = 0;
				optSize = PuCompress.computeCompressedSize(nvRight)
						- m_contextPenalty;
				optRightSize = optSize + m_contextPenalty;
				double leftSize, rightSize;
				// This keeps the split with the smallest summed compressed size. If no split beats
				// one context (including the penalty subtracted above), the threshold stays at its
				// lower bound.
				for (int th = discreteThreshold[i] + 1; th < discreteThreshold[i + 2] - 1; th++) {
					for (int j = 0; j < m_numVertexSymbols; j++) {
						nvLeft[j] += numEntries[j][th - 1];
						nvRight[j] -= numEntries[j][th - 1];
					}
					leftSize = PuCompress.computeCompressedSize(nvLeft);
					rightSize = PuCompress.computeCompressedSize(nvRight);
					if (leftSize + rightSize < optSize) {
						discreteThreshold[i + 1] = th;
						optSize = leftSize + rightSize;
						optLeftSize = leftSize;
						optRightSize = rightSize;
					}
				}
				size += optLeftSize;
			}
			size += optRightSize;

			// Thresholds at 0 or equal to their successor produce empty intervals. They are
			// dropped, and the remaining count becomes the number of contexts.
			int count = 1;
			for (int i = 1; i < numIntervals; i++)
				if (discreteThreshold[i] > 0 && discreteThreshold[i] < discreteThreshold[i + 1])
					discreteThreshold[count++] = discreteThreshold[i];
			discreteThreshold[count] = numDiscreteAngles - 1;
			numIntervals = count;
			// add penalty for every additional context
			size += (double) ((count - 1) * m_contextPenalty);
		}

		m_numVertexContexts = numIntervals;
		m_contextThreshold = new int[m_numVertexContexts - 1];
		for (int i = 1; i < m_numVertexContexts; i++)
			m_contextThreshold[i - 1] = discreteThreshold[i]
					* m_discreteAngle;
	}

	/**
	 * This creates the arrays used as parameter during encoding, one array
	 * containing valences for each context.</br>
	 */
	private void makeContextArrays() {
		int context;
		m_vertexSymbols = new int[m_numVertexContexts][m_numVertexOutputs];
		m_vvCounter = new int[m_numVertexContexts];
		for (int i = 0; i < m_numVertexOutputs; i++) {
			// find correct context for current value
			// if angle is smaller than first threshold
			if (m_numVertexContexts == 1
					|| m_contextThreshold[0] > m_outputAngle.m_data[i])
				context = 0;
			else {
				// search for context
				context = m_numVertexContexts - 1;
				// A value goes to the highest context whose lower threshold does not exceed its
				// stored angle.
				while (m_contextThreshold[context - 1] > m_outputAngle.m_data[i])
					context--;
			}

			m_vertexSymbols[context][m_vvCounter[context]] = m_outputValue.m_data[i];
			m_vvCounter[context]++;
		}
	}

	/**
	 * This generates a vector like m_parentVertex in initial order of file.
	 * 
	 * @param parent
	 *            Vecor containing parent information.
	 * @param traversalOrder
	 *            Traversal order index of vertices.
	 * @return int Vector containing parent information in original order.
	 */
	private int[] makeVertexParentVector(int[] parent, int[] traversalOrder) {
		// Vertices never coded (negative entries) keep parent 0.
		int[] origParent = new int[m_numVertices];
		int[] inverse = invertPermutation(traversalOrder);
		for (int i = 0; i < m_numVertices; i++)
			if (traversalOrder[i] >= 0) {
				origParent[i] = -1;
				if (parent[traversalOrder[i]] >= 0)
					origParent[i] = inverse[parent[traversalOrder[i]]];
			}
		return origParent;
	}

	/**
	 * This is used to generate the element parent information vector.
	 * 
	 * @param elementOrder
	 *            int[] Vector representing input element order.
	 * @return int[] Vector containing parent information.
	 */
	private int[] makeElementParentVector(int[] elementOrder) {
		int[] parent = new int[m_numElements];
		// The first element in new order is the root.
		parent[0] = -1;
		for (int i = 1; i < m_numElements; i++) {
			int min = Integer.MAX_VALUE;
			PiVector neigh = m_geom.getNeighbour(elementOrder[i]);
			for (int j = 0; j < neigh.getSize(); j++) {
				// smallest new index among neighbour elements
				if (neigh.m_data[j] >= 0
						&& m_newElementIndex[neigh.m_data[j]] < min)
					min = m_newElementIndex[neigh.m_data[j]];
			}
			// Only neighbours coded earlier can be parents; otherwise -1 marks a new root.
			if (min > i)
				min = -1;
			parent[i] = min;
		}

		return parent;
	}

	/**
	 * @param index
	 *            int[] to be inverted.
	 * @return int[] Inverted vector.
	 */
	private static int[] invertPermutation(int[] index) {
		// The input must be a permutation of 0..length-1. For example, [2,0,1] inverts to [1,2,0].
		int[] inv = new int[index.length];
		for (int i = 0; i < index.length; i++)
			inv[index[i]] = i;
		return inv;
	}

}
