/*
 * Rebuilds a polygon mesh from a compressed code object by reading the streams in a fixed order:
 * face degrees, vertex commands split by angle context, split ranks and quantised vertex
 * residuals. The public entry point unpacks these streams and then runs decode. decode grows each
 * connected component from one seed face, keeping a front of open vertices in a priority queue
 * keyed by angle and adding faces around the smallest-keyed vertex. Each new vertex is rebuilt as
 * a prediction from already known grid coordinates minus a stored residual. decompressAttributes
 * then restores the original vertex and element order, maps grid coordinates into the bounding box
 * and attaches colours, textures, normals and vector fields. The counters m_fdCounter, m_vdCounter
 * and m_vvCounter are shared read positions, so every call must consume symbols in the same order
 * as the stream was written.
 */
package evbeVio;

import java.awt.Color;

import jv.geom.PgElementSet;
import jv.geom.PgVectorField;
import jv.object.PsDebug;
import jv.object.PsObject;
import jv.project.PgJvxSrc;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;

import jvx.util.PuPriorityQueue;

/**
*  Decoder for compressed geometries in the JVZ format.
*/
public class PuJvzDecoder extends PsObject {
	
	/**
	 * Sums of two face sizes (parent face plus the previous vertex's incident face) for which
	 * freeLencePrediction uses its weighted formula instead of the parallelogram rule.
	 */
	protected final static PiVector m_FreelenceFaces= new PiVector(new int[]{5,6,7,8});
	/**
	 * Negative vertex symbols are commands; any symbol that is zero or more is a count of faces to
	 * add around the focus.
	 */
	protected final static int CLOSE_NARROW			= -1;
	protected final static int CLOSE_WIDE			= -2;
	protected final static int SPLIT				= -3;
	protected final static int BOUNDARY				= -4;
	protected final static int UNORIENTED_SPLIT		= -5;
	/**
	 * Degrees added to the processed angle of a vertex when a boundary passes through it, and
	 * added to the key while choosing the context of the boundary face count.
	 */
	protected final static int BND_ANGLE 			= 180;

	/**
	 * Holds the debug memory total read at the start of decoding.
	 */
	protected long m_mem= 0;

	protected PiVector	m_axisResolution;
	protected PdVector	m_bndBox[];
	protected PdVector m_boxSize;
	protected int		m_dim 			= 3;
	protected PgElementSet	m_geom;
	protected int		m_numVertices;
	protected int		m_maxNumVertices;
	protected int		m_numElements;
	protected int 		m_maxNumSplits;
	protected int		m_numSplits;

	/**
	 * One symbol stream per angle context; getVertexCode reads from the stream chosen by
	 * context().
	 */
	protected int[][]	m_vertexSymbols;
	protected int[] 	m_elementSymbols;
	protected int[] 	m_splitSymbols;
	protected int[]		m_vertexData;

	/**
	 * Ascending angle thresholds that split vertex keys into m_numVertexContexts contexts.
	 */
	protected int[]		m_contextThreshold;
	protected int		m_numVertexContexts;
	/**
	 * Vertex whose coordinates served as the prediction base of each vertex, or -1 for the first
	 * vertex of a component; the colour and texture decoders use it as a tree.
	 */
	protected int[]		m_parentVertex;
	/**
	 * Integer grid coordinates of every vertex, filled in decoding order before positions are
	 * computed.
	 */
	protected PiVector	m_discreteVertex[];
	protected PuPriorityQueue	m_queue;
	/**
	 * Front vertices indexed by queue slot: slots below m_numVertices belong to primary vertices,
	 * the slots after them to split copies in creation order.
	 */
	protected PuFrontVertex[] m_queueFront;
	/**
	 * Front entry of each vertex, indexed by vertex number; when that entry leaves the front it is
	 * replaced by its next split copy.
	 */
	protected PuFrontVertex[]	m_front;

	// Counters
	protected int			m_fdCounter;
	/**
	 * Read position within each context's vertex symbol stream.
	 */
	protected int[] 		m_vvCounter;
	/**
	 * Number of vertices whose residuals have been read; it doubles as the index of the next new
	 * vertex.
	 */
	protected int			m_vdCounter;

	/**
	 * Scratch buffers sized to m_dim and reused by each call; a returned buffer is overwritten by
	 * the next call of the same method.
	 */
	protected PiVector	m_prediction	= new PiVector(m_dim);
	private PiVector	m_data;
	protected PdVector	m_position		= new PdVector(m_dim);

	protected PiVector	m_vector1;
	protected PiVector	m_vector2;
	private PiVector	m_diff;
	private static final int m_angleFactor	= 10000;
	/**
	 * Descending table compared in discreteAngle against a squared cosine scaled by m_angleFactor;
	 * its 91 entries let the binary search return an angle from 0 to 90.
	 */
	private static final int[] m_sqrCos		= new int[] {
		9999,9993,9981,9963,9938,9908,9872,9830,9782,9728,
			9668,9603,9532,9455,9373,9286,9193,9096,8993,8886,8774,8657,
			8536,8410,8280,8147,8009,7868,7723,7575,7424,7270,7113,6954,
			6792,6628,6462,6294,6125,5954,5782,5609,5436,5262,5087,4912,
			4738,4564,4391,4218,4046,3875,3706,3538,3372,3208,3046,2887,
			2730,2576,2425,2277,2132,1991,1853,1720,1590,1464,1343,1226,
			1114,1007,904  ,  807,714  ,627  ,545  ,468  ,397  ,322  ,272  ,218
			,170  ,128  ,92  , 62 , 37 , 19 , 7 , 1 ,-1	};
			
	public PuJvzDecoder() { 
		m_data			= new PiVector(m_dim);
		m_vector1		= new PiVector(m_dim);
		m_vector2		= new PiVector(m_dim);
		m_diff			= new PiVector(m_dim); 
		// init() runs only for this exact class, not for subclasses.
		if(getClass() == PuJvzDecoder.class)  
			init();
	}


	/**
	 * Entry point: unpacks every stream of the code, decodes the connectivity and coordinates,
	 * then the attributes, and returns the result as a source object.
	 */
	public PgJvxSrc decodeGeometry(PgJvzCode geomCode) {
		System.currentTimeMillis();
		// Keeps the memory total from before decoding.
		m_mem		= PsDebug.getMemoryTotal();
		PsDebug.initMemory();
		m_geom		= new PgElementSet();
		
		m_dim		= geomCode.getDimOfVertices();
		m_bndBox	= geomCode.getBndBox();
		m_vertexSymbols	= PuCompress.decodeArray(geomCode.getVertexSymbolCode());
		m_elementSymbols= PuCompress.decode(geomCode.getElementSymbolCode());
		m_splitSymbols	= PuCompress.decode(geomCode.getSplitSymbolCode());
		
		// support fixed first coordinates
		byte[] vertexDataCode = geomCode.getVertexDataCode();
		// The first nine residuals are stored uncompressed as 2-byte little-endian values ahead of
		// the compressed rest; in three dimensions they are the absolute coordinates of the first
		// three vertices. For example bytes 0x34, 0x12 give 0x1234 = 4660.
		int[] firstCoordinates = new int[9];
		int bytesPerFirstCoordinate = 2;
		int bytesForFirstCoordinates = 9*bytesPerFirstCoordinate;
		for (int i=0; i<9; ++i)
			for (int j=0; j<bytesPerFirstCoordinate; ++j)
				firstCoordinates[i]|= (vertexDataCode[bytesPerFirstCoordinate*i+j]&0xff) << (8*j);
		
		// The compressed remainder starts after the 18 fixed bytes, so m_vertexData ends up as the
		// nine fixed values followed by the decoded ones, indexed by vertex as m_dim * vertex +
		// axis.
		byte[] partialVertexDataCode = new byte[vertexDataCode.length-bytesForFirstCoordinates];
		System.arraycopy(vertexDataCode, bytesForFirstCoordinates, partialVertexDataCode, 0, partialVertexDataCode.length);
		int[] tmp = PuCompress.decode(partialVertexDataCode);
		
		m_vertexData = new int[9+tmp.length];
		System.arraycopy(firstCoordinates, 0, m_vertexData, 0, 9);
		System.arraycopy(tmp, 0, m_vertexData, 9, tmp.length);
		
		m_axisResolution	= new PiVector(geomCode.getAxisResolution());
		m_numVertexContexts	= geomCode.getNumContexts();
		m_contextThreshold	= geomCode.getContextThresholds();
		m_numVertices		= geomCode.getNumStoredVertices();
		m_numElements		= geomCode.getNumStoredElements();

		// Sharing is enabled only around setJvx and is switched on again before getJvx returns the
		// result.
		m_geom.setEnabledInstanceSharing(true);
		m_geom.setJvx(geomCode.getJvx());
		m_geom.setEnabledInstanceSharing(false);
		m_geom.setNumVertices(m_numVertices);
		m_geom.setNumElements(m_elementSymbols.length);
		m_geom.setNumElements(m_numElements);

		decode();
		decompressAttributes(geomCode);
		m_geom.setEnabledInstanceSharing(true);
		return m_geom.getJvx();
	}

	/**
	 * Seeds a component, then processes focus vertices in queue order until the queue is empty,
	 * and repeats while face degree symbols remain. A queued vertex whose next link is null has
	 * already been closed off, so it is only unlinked and its slot cleared.
	 */
	private void decode() {
		initDecompression();
		decInitComponent();
		while(m_queue.getHeapSize() != 0) {
			while(m_queue.getHeapSize() != 0) {
				PuFrontVertex focus = m_queueFront[m_queue.extractMin()];
				if(focus.m_next == null) {
					focus.removeFromFrontLinks();
					m_queueFront[focus.m_queueIndex] = null;
					continue;
				} else
					decProcessFocus(focus);
			}
			decInitComponent();
		}
		// Vertices that belong to no face keep absolute coordinates read directly from the
		// residual stream.
		while(m_vdCounter < m_numVertices)	// decode all vertices not reached by the traversal
			decodeGeometry(-1, -1, m_vdCounter, true);
			
		// join all faces tagged as split (1) which have not been joined (2) yet
		for(int i = 0; i < m_geom.getNumElements(); i++)
			while((m_geom.hasTagElement(i,1)) && (!m_geom.hasTagElement(i,2))) {
				// Walks along neighbour 0 through the chain of faces tagged 1, then merges the
				// last face of the chain with its neighbour; tag 2 marks each face that was
				// absorbed.
				int faceInd = i;
				int neighInd = m_geom.getNeighbour(faceInd).m_data[0];
				while(m_geom.hasTagElement(neighInd, 1)) {
					faceInd = neighInd;
					neighInd = m_geom.getNeighbour(faceInd).m_data[0];
				}
				joinFace(faceInd, 0);
			}
		m_geom.removeMarkedElements();
		m_geom.assureDimOfElements();
	}

	//////////////////////////////////////////////////////////////////////////
	// DECOMPRESS
	//////////////////////////////////////////////////////////////////////////
	private void decompressAttributes(PgJvzCode geomCode) {
		// A null permutation or local index stream means the decoded order is kept.
		int[] originalVertexIndex = PuCompress.decodePermutation(geomCode.getVertexIndexCode());
		int[] elementIndex = PuCompress.decodePermutation(geomCode.getElementIndexCode());
		int[] parentElement = decMakeElementParentVector();
		int[] localIndex = PuCompress.decode(geomCode.getLocalIndexCode());
		if(localIndex != null) {		// restore the local start index of each face
			for(int i = 0; i < m_numElements; i++) {
				PiVector element = m_geom.getElement(i);
				PiVector neighbor = m_geom.getNeighbour(i);
				// Number of positions by which to rotate the face; e.g. size 4, smallest entry at
				// 2 and stored local index 1 give (1 - 2 + 4) % 4 = 3. The neighbour vector is
				// rotated by the same amount so that it stays aligned.
				int shift = (localIndex[i] - element.indexOfMin() + element.getSize()) % element.getSize();
				element.shift(shift);
				neighbor.shift(shift);
			}
		}
		if(originalVertexIndex != null) {
			for(int i = 0; i < m_numElements; i++) {
				PiVector element = m_geom.getElement(i);
				int size = element.getSize();
				for(int j = 0; j < size; j++)
					element.m_data[j] = originalVertexIndex[element.m_data[j]];
			}
		}
		else {
			originalVertexIndex = new int[m_numVertices];
			for(int i = 0; i < m_numVertices; i++)	originalVertexIndex[i] = i;
		}
		if(elementIndex !=  null) {
			// Each decoded element i moves to slot elementIndex[i] through a copy, and the
			// neighbours are rebuilt for the new order.
			PiVector[] oldElem = PiVector.copyNew(m_geom.getElements(),m_numElements);
			PiVector[] newElem = m_geom.getElements();
			for(int i = 0; i < m_numElements; i++)
				newElem[elementIndex[i]] = oldElem[i];
			m_geom.setElements(newElem);
			m_geom.makeNeighbour();
		}
		else {
			elementIndex = new int[m_numElements];
			for(int i = 0; i < m_numElements; i++)	elementIndex[i] = i;
		}
		// Without discretisation errors each position is the grid coordinate mapped into the box;
		// with them a sub-cell fraction is added per axis first.
		long[][] error = PuCompress.decodeLongArray(geomCode.getDiscrErrorCode());
		if(error == null) {		// compute approximated vertex positions
			for (int i = 0; i < m_numVertices; i++)
				m_geom.setVertex(originalVertexIndex[i], computeVertexPosition(m_discreteVertex[i]));
		}
		else {
			int extraBits = 42;
			for(int i = 0; i < m_numVertices; i++)
				m_geom.setVertex(originalVertexIndex[i], computeVertexPosition(m_discreteVertex[i],error[i],extraBits));
		}
		// Vertex attributes are decoded in decoding order with m_parentVertex as the reference
		// tree and written to the original vertex slot.
		Color[] vColors = PuCompress.decodeColors(m_parentVertex,geomCode.getVertexColorCode());
		if(vColors != null) {
			for(int i = 0; i < m_numVertices; i++)
				m_geom.setVertexColor(originalVertexIndex[i],vColors[i]);
		}
		PdVector[] vTex = PuCompress.decodeTextures(m_parentVertex,geomCode.getVertexTextureCode());
		if(vTex != null) {
			for(int i = 0; i < m_numVertices; i++)
				m_geom.setVertexTexture(originalVertexIndex[i],vTex[i]);
		}
		Color[] eColors = PuCompress.decodeColors(parentElement,geomCode.getElementColorCode());
		if(eColors != null) {
			for(int i = 0; i < m_numElements; i++)
				m_geom.setElementColor(elementIndex[i], eColors[i]);
		}
		Color[] ebColors = PuCompress.decodeColors(parentElement,geomCode.getElementBackColorCode());
		if(ebColors != null) {
			for(int i = 0; i < m_numElements; i++)
				m_geom.setElementBackColor(elementIndex[i], ebColors[i]);
		}
		byte[] code = geomCode.getElementTextureCode();
		if(code != null) {
			int counter = 0;
			PiVector[] elements = m_geom.getElements();
			// Element textures are one flat list consumed in the decoded element order; e.g.
			// element sizes 3 and 4 take coordinates 0 to 2 and 3 to 6.
			PdVector[] coordinates = PuCompress.PdVectorDecode(code);
			PdVector[][] textures = new PdVector[m_numElements][];
			for(int i = 0; i < m_numElements; i++) {
				int size = elements[elementIndex[i]].getSize();
				textures[elementIndex[i]] = new PdVector[size];
				for(int j = 0; j < size; j++)
					textures[elementIndex[i]][j] = coordinates[counter++];
			}
			m_geom.setElementTextures(textures);
		}
		// Normals are first computed from the geometry; stored normal streams are then added to
		// them as corrections.
		m_geom.makeVertexNormals();	m_geom.makeElementNormals();	// create normals
		PdVector[] normal = PuCompress.PdVectorDecode(geomCode.getVertexNormalCode());
		if(normal != null) {
			for(int i = 0; i < m_numVertices; i++)
				m_geom.getVertexNormal(originalVertexIndex[i]).add(normal[i]);
		}
		normal = PuCompress.PdVectorDecode(geomCode.getElementNormalCode());
		if(normal != null) {
			for(int i = 0; i < m_numElements; i++)
				m_geom.getElementNormal(elementIndex[i]).add(normal[i]);
		}
		int noVF = geomCode.getNumStoredVectorFields();
		for(int i = 0; i < noVF; i++) {
			PdVector[] vecs = PuCompress.PdVectorDecode(geomCode.getVectorFieldCode(i));
			PgVectorField vf = m_geom.getVectorField(i);
			vf.setVectors(vecs);
		}
		double factor = geomCode.getResizeFactor();
		// A factor of 1 or 0 leaves the vertices unchanged; e.g. factor 2 halves each coordinate.
		if(factor != 1.0 && factor != 0.0) {
			PdVector[] vertex = m_geom.getVertices();
			for (int i=0; i< m_numVertices; i++)
				vertex[i].multScalar(1.0/ factor);
		}
	}

	//////////////////////////////////////////////////////////////////////////	
	// INITIALIZATION OF A MANIFOLD COMPONENT
	//////////////////////////////////////////////////////////////////////////
	
	private void initDecompression() {
		// Sizes all per-vertex state; m_queueFront gets 2 * m_numVertices slots, while the queue
		// holds m_numVertices plus one entry for each split symbol.
		m_parentVertex 	= new int[m_numVertices];
		m_boxSize		= PdVector.subNew(m_bndBox[1],m_bndBox[0]);
		m_discreteVertex= PiVector.realloc(null,m_numVertices,m_dim);
		m_front			= new PuFrontVertex[m_numVertices];
		m_queueFront	= new PuFrontVertex[2*m_numVertices];
		
		m_maxNumSplits	= m_splitSymbols.length;
		m_maxNumVertices	= m_numVertices + m_maxNumSplits;
		m_numSplits		= 0;
		m_queue			= new PuPriorityQueue(m_maxNumVertices);
		m_vvCounter		= new int[m_numVertexContexts];
		m_fdCounter		= 0;
		m_vdCounter		= 0;
		// The scratch vectors are created with three components, so other dimensions resize them
		// here.
		if (m_dim != 3) {
			m_position.setSize(m_dim);
			m_vector1.setSize(m_dim);
			m_vector2.setSize(m_dim);
			m_prediction.setSize(m_dim);
			m_data.setSize(m_dim);
			m_diff.setSize(m_dim);
		}
	}

	/**
	 * Starts a new component from the next face degree: the face gets fresh consecutive vertices
	 * with absolute coordinates, chained in face order into a closed front loop. Each vertex gets
	 * its angle between its two face neighbours and is enqueued. Returns at once when all stored
	 * faces have been read.
	 */
	private void decInitComponent() {
		if(m_fdCounter >= m_numElements) return;		// all faces already decoded
		int elSize		= getFaceDegree();
		PiVector el		= new PiVector(elSize);
		int newVertex	= m_vdCounter;

		for(int i = 0; i < elSize; i++) {		// make vertices for first face
			el.m_data[i]= newVertex + i;
			m_front[newVertex+i] = new PuFrontVertex(newVertex+i);
			// getFaceDegree has already advanced m_fdCounter, so m_fdCounter - 1 is this seed
			// face.
			m_front[newVertex+i].m_incidentFaceIndex = m_fdCounter - 1;
			m_queueFront[newVertex+i] = m_front[newVertex+i];
			m_queueFront[newVertex+i].m_queueIndex = newVertex + i;
			decodeGeometry(-1, -1, newVertex + i, true);
			// The first seed vertex is a tree root; the other seed vertices hang below it.
			if(i == 0)
				m_parentVertex[el.m_data[i]] = -1;
			else
				m_parentVertex[el.m_data[i]] = el.m_data[0];
		}
		m_geom.setElement(m_fdCounter-1, el);	// store the face
		for(int i = 0; i < elSize; i++) {
			m_front[newVertex+i].setLinked(m_front[newVertex+((i+1) % elSize)]);
			m_front[newVertex+i].setAngle(discreteAngle(newVertex + i, newVertex + ((i+elSize-1) % elSize), newVertex + ((i+1) % elSize)));
			m_front[newVertex+i].computeKey();
			enqueue(m_front[newVertex+i]);
		}
	}

	//////////////////////////////////////////////////////////////////////////	
	// DECODING GEOMETRIC DATA
	//////////////////////////////////////////////////////////////////////////	

	private void decProcessFocus(PuFrontVertex focus) {
		// Reads one symbol from the stream of the focus's angle context and acts on it. Commands
		// close a neighbour, split the front or mark a boundary; a count adds that many faces
		// around the focus and then closes it.
		int context	= context(focus);
		int code	= getVertexCode(context);
		if(code== CLOSE_NARROW)	{
			// CLOSE_NARROW closes the neighbour with the larger key, CLOSE_WIDE the one with the
			// smaller key; e.g. keys 70 for next and 40 for previous make CLOSE_NARROW close next.
			if(focus.m_next.m_key > focus.m_previous.m_key)
				decCloseFocus(focus.m_next);
			else
				decCloseFocus(focus.m_previous);
			enqueue(focus);
		} else if(code== CLOSE_WIDE) {
			if(focus.m_next.m_key > focus.m_previous.m_key)
				decCloseFocus(focus.m_previous);
			else
				decCloseFocus(focus.m_next);
			enqueue(focus);
		} else if(code== SPLIT) {
			// A second symbol gives how many ordinary faces come before the face that reaches a
			// split vertex. At a boundary focus the faces attach to the previous vertex, since the
			// boundary side of the focus is already used.
			code		= getVertexCode(context);
			if(focus.m_bIsBoundary) {
				for(int i = 0; i < code; i++)
					decAddNewFace(false, false, true, focus.m_previous, false);
				decAddNewFace(false, true, true, focus.m_previous, false);
			} else {
				for(int i = 0; i < code; i++)
					decAddNewFace(false, false, true, focus, false);
				decAddNewFace(false, true, true, focus, false);
			}
			enqueue(focus);
		} else if(code== UNORIENTED_SPLIT) {
			code		= getVertexCode(context);
			if(focus.m_bIsBoundary) {
				for(int i = 0; i < code; i++)
					decAddNewFace(false,false,true,focus.m_previous,false);
				// Same as SPLIT, except the split face is flagged unoriented so that decAddNewFace
				// flips the front part behind the split vertex.
				decAddNewFace(false,true,false,focus.m_previous,false);
			} else {
				for(int i = 0; i < code; i++)
					decAddNewFace(false,false,true,focus,false);
				decAddNewFace(false,true,false,focus,false);
			}
			enqueue(focus);
		} else if(code== BOUNDARY) {
			// The face count after a boundary command is read from the context of the key raised
			// by BND_ANGLE; the key is restored before anything else uses it.
			focus.m_key += BND_ANGLE;
			context = context(focus);
			focus.m_key -= BND_ANGLE;
			code	= getVertexCode(context);
			for(int i = 0; i < code; i++)
				decAddNewFace(false, false, true, focus, false);
			focus.m_bIsBoundary = true;
			enqueue(focus);
			// Both ends of the boundary edge, the focus and its next vertex, count the open side
			// as processed.
			increaseProcessedAngle(focus,BND_ANGLE);
			updateKey(focus);
			increaseProcessedAngle(focus.m_next,BND_ANGLE);
			updateKey(focus.m_next);
		} else if(focus.m_bIsBoundary) {
			for(int i = 0; i < code; i++)
				decAddNewFace(false,false,true,focus.m_previous,false);
			decCloseBoundaryFocus(focus);
		} else  { //NOT AT A BOUNDARY
			// For a count c: c - 1 plain faces, then one more face if c is not 0, then a closing
			// face (or a boundary closure). E.g. c = 2 gives two open faces and one closing face.
			// Only the last open face may use the free-valence prediction.
			for(int i = 0; i < code-1; i++)
				decAddNewFace(false, false, true, focus, false);
			if(focus.m_previous.m_bIsBoundary) {
				if(code != 0)
					decAddNewFace(false, false, true, focus, false);
				decCloseBoundaryFocus(focus);
			} else  {//neither on a boundary, and neither the previous vertex : use simple face addition
				if(code != 0)
					decAddNewFace(false, false, true,focus,true);
				decCloseFocus(focus);
				// The focus has left the front, so its queue slot is cleared and it is not
				// enqueued again.
				m_queueFront[focus.m_queueIndex] = null;
			}
		}
	}
	
	/**
	 * Reads one face degree and builds a face on the edge focus-next, or, when closing, on
	 * previous-focus-next. Its missing corners are filled with newly decoded vertices or, when
	 * splitting, with a front vertex chosen by distance rank. The method then updates neighbours,
	 * front links, processed angles and queue keys.
	 */
	private void decAddNewFace(boolean bClose, boolean bSplit, boolean bSplitIsOriented, PuFrontVertex focus, boolean bNewPrediction) {
		//get faceSize
		int faceSize	= getFaceDegree();
		boolean bFaceReady = true;
		// A negative degree d stands for face size -d and tags the face for a later join. When
		// closing, a size above 3 also turns the face into a split face.
		if(faceSize < 0) {	// negative degree marks a face that is joined with a neighbour later
			if( (faceSize < -3) && bClose ) bSplit = true;
			faceSize		*= -1;
			bFaceReady		= false;
		}
		// Only triangles may use the free-valence prediction.
		if(faceSize != 3)
			bNewPrediction	= false;
		int newVertex		= m_vdCounter;

		PuFrontVertex splitVertex = null;

		if(bSplit){
			if(bClose)
				splitVertex = getVertexFromDistanceQueue(focus.m_previous, m_splitSymbols[m_numSplits]);
			else
				splitVertex = getVertexFromDistanceQueue(focus, m_splitSymbols[m_numSplits]);
		}

		//create new face with faceSize_i-2 new vertices, and a link for the previous elem if CLOSE
		PiVector face	= new PiVector(faceSize);
		int pFaceInd	= focus.m_incidentFaceIndex; // get the parent face index
		int split		= bSplit?1:0;
		int close		= bClose?1:0;
		if(bClose) {
			face.setEntry(0, focus.m_index);
			face.setEntry(1, focus.m_previous.m_index);
			face.setEntry(faceSize - 1, focus.m_next.m_index);
		} else {
			face.setEntry(0, focus.m_next.m_index);
			face.setEntry(1, focus.m_index);
		}
		for(int i = 0; i < faceSize - 2 - close - split; i++)
			face.setEntry(faceSize - 1 - close - i, newVertex + i);		
		if(bSplit)
			face.setEntry(2, splitVertex.m_index);
	
		//get orientation of face
		PiVector pFace	= m_geom.getElement(pFaceInd);
		int pLocalInd	= pFace.getIndexOf(focus.m_index);
		int pFaceSize	= pFace.getSize();
		boolean bPOriented = true;
		// The parent face is oriented with the front when next follows focus in it; this selects
		// the sign pattern of the parallelogram prediction.
		if(pFace.m_data[ (pLocalInd + 1) % pFaceSize ]!= focus.m_next.m_index) bPOriented = false;

		//compute the position of the new Vertices
		if(bNewPrediction)
			for(int i = 0; i < faceSize - 2 - close - split; i++)
				decodeGeometryFreeLencePrediction(pFaceInd, focus, newVertex + i);
		else
			for(int i = 0; i < faceSize - 2 - close - split; i++)
				decodeGeometry(pFaceInd, focus.m_index, newVertex+i, bPOriented);
		// Faces created by splits can make the count exceed the stored number, so the element
		// array grows on demand.
		if(m_fdCounter > m_numElements)
				m_geom.setNumElements(m_fdCounter);
		m_geom.setElement(m_fdCounter-1, face); //store the face
		if(!bFaceReady) m_geom.setTagElement(m_fdCounter - 1, 1);
		setNeighbour(pFaceInd, m_fdCounter - 1, focus.m_index, focus.m_next.m_index);	// set neighbour
		
		// insert vertices into front, assign new incident face to the focus and its previous vertex
		focus.m_incidentFaceIndex = m_fdCounter - 1;
		PuFrontVertex previous = focus.m_previous;
		int numNew		= faceSize - 2;
		if(bClose) {
			setNeighbour(previous.m_incidentFaceIndex, m_fdCounter - 1, previous.m_index, focus.m_index);
			previous.m_incidentFaceIndex = m_fdCounter - 1;
			numNew--;
		}
		PuFrontVertex newSplit = null;
		// numNew new front vertices are inserted after the focus, or after previous when closing.
		// With a split, the last slot is a new front copy of the split vertex instead of a fresh
		// vertex.
		for(int i = 0; i < numNew; i++) {
			if(!bSplit || (i < numNew - 1))	{
				if(bClose)
					m_front[newVertex] = previous.insertNewVertex(newVertex);
				else
					m_front[newVertex] = focus.insertNewVertex(newVertex);
				m_queueFront[newVertex] = m_front[newVertex];
				m_queueFront[newVertex].m_queueIndex = newVertex;
				m_front[newVertex].m_incidentFaceIndex = m_fdCounter - 1;
				newVertex++;
			} else {								// insert split vertex
				// Split copies take queue slots after all primary vertices, in the order they are
				// created.
				int newIndex	= m_numVertices + m_numSplits;
				if(bClose)
					newSplit	= previous.insertSplitVertex(splitVertex);
				else
					newSplit	= focus.insertSplitVertex(splitVertex);
				m_numSplits++;
				m_queueFront[newIndex]	= newSplit;
				newSplit.m_queueIndex	= newIndex;
				// The copy keeps the split vertex's old incident face and boundary flag, while the
				// original now borders the new face and is no longer a boundary vertex.
				newSplit.m_incidentFaceIndex = splitVertex.m_incidentFaceIndex;
				splitVertex.m_incidentFaceIndex = m_fdCounter - 1;
				if(splitVertex.m_bIsBoundary)
					newSplit.m_bIsBoundary	= true;
				splitVertex.m_bIsBoundary	= false;
				if(!bSplitIsOriented)
					splitVertex.flipFront(newSplit);
			}
		}
		
		//assign processed angles
		int focusLocInd = bClose ? 0 : 1;
		// The split copy is enqueued separately, so it is left out of the enqueue loop over new
		// face vertices.
		if(bSplit) numNew--;
		// Each face corner adds its own angle, measured between its two face neighbours, to that
		// vertex's processed angle.
		for(int i = 0; i < faceSize; i++)
			increaseProcessedAngle(m_front[face.m_data[(focusLocInd + i) % faceSize]], discreteAngle(face.m_data[(focusLocInd + i) % faceSize], face.m_data[(focusLocInd + i + faceSize - 1) % faceSize], face.m_data[(focusLocInd + i + 1) % faceSize]));
		
		//enqueue the new vertices
		for(int i = 0; i < numNew; i++)
			enqueue(m_front[face.m_data[(focusLocInd + faceSize - 2 - i) % faceSize]]);
		if(newSplit != null) enqueue(newSplit);
	
		//update the keys of all used vertices
		for(int i = 0; i < faceSize; i++)
			updateKey(m_front[face.m_data[(i+focusLocInd) % faceSize]]);
	}
	
	/**
	 * Adds the face that closes the focus, then removes the focus from the front.
	 */
	private void decCloseFocus(PuFrontVertex focus) {
		PuFrontVertex next = focus.m_next;
		PuFrontVertex prev = focus.m_previous;
		decAddNewFace(true, false, true, focus, true);
		focus.removeFromFront();
		if(m_front[focus.m_index] == focus)
			m_front[focus.m_index] = focus.m_split;	// if removed focus(originale primary) was front, replace by next split
		focus.removeFromFrontLinks();				// unlink front vertices
		// If only two vertices remain linked, the gap is one edge, so the faces on both of its
		// sides become neighbours and the list is deleted.
		if(next.m_next == prev) {					// for closing edge 1 face case
			if(m_front[prev.m_index] == prev)
				m_front[prev.m_index] = prev.m_split;
			if(m_front[next.m_index] == next)
				m_front[next.m_index] = next.m_split;
			prev.m_frontAngle = 0;
			next.m_frontAngle = 0;
			next.deleteList();
			setNeighbour(prev.m_incidentFaceIndex, next.m_incidentFaceIndex, prev.m_index, next.m_index);
		}
	}

	/**
	 * Ends the front at the focus with an open boundary instead of a face; its next vertex gets
	 * BND_ANGLE added only if the focus was not yet a boundary vertex.
	 */
	private void decCloseBoundaryFocus(PuFrontVertex focus) {
		PuFrontVertex prev = focus.m_previous;
		prev.m_bIsBoundary	= true;					// close the boundary
		if(!focus.m_bIsBoundary) {
			focus.m_bIsBoundary = true;
			increaseProcessedAngle(focus.m_next,BND_ANGLE);
			updateKey(focus.m_next);
		}
		if(m_front[focus.m_index] == focus)
			m_front[focus.m_index] = focus.m_split;	// if removed focus(originale primary) was front, replace by next split
		focus.removeFromFrontLinks();
	}

	// joins the neighbouring face at locInd into the given face, flipping the neighbour first if its orientation differs
	private void joinFace(int faceInd, int locInd) {
		PiVector face	= m_geom.getElement(faceInd);
		PiVector neigh	= m_geom.getNeighbour(faceInd);
		int faceSize	= face.getSize();
		int neighInd	= neigh.m_data[locInd];
		PiVector nFace	= m_geom.getElement(neighInd);
		PiVector nNeigh	= m_geom.getNeighbour(neighInd);
		int nFaceSize	= nFace.getSize();
		int nLocInd		= nFace.getIndexOf(face.m_data[(locInd + 1) % faceSize]);
		// flip neighbour
		if(nFace.m_data[(nLocInd + nFaceSize - 1) % nFaceSize] != face.m_data[(locInd + 2) % faceSize]) {
			PiVector newNFace	= new PiVector(nFaceSize);
			PiVector newNNeigh	= new PiVector(nFaceSize);
			for(int i = 0; i < nFaceSize; i++) {
				newNFace.m_data[(nLocInd + i) % nFaceSize] = nFace.m_data[(nLocInd + nFaceSize - i) % nFaceSize];
				newNNeigh.m_data[(nLocInd + i) % nFaceSize] = nNeigh.m_data[(nLocInd + nFaceSize * 2 - 3 - i) % nFaceSize];
			}
			nFace.copy(newNFace);
			nNeigh.copy(newNNeigh);
		}
		// join faces
		int newFaceSize		= faceSize + nFaceSize - 2;
		PiVector newFace	= new PiVector(newFaceSize);
		PiVector newNeigh	= new PiVector(newFaceSize);
		for(int i = 0; i < nFaceSize - 1; i++) {
			newFace.m_data[i + 1] = nFace.m_data[(nLocInd + i) % nFaceSize];
			newNeigh.m_data[i] = nNeigh.m_data[(nLocInd + nFaceSize + i - 1) % nFaceSize];
			// Faces adjacent to the absorbed face are redirected to point to faceInd.
			if(newNeigh.m_data[i] != -1) {
				int oppInd = m_geom.getOppVertexLocInd(neighInd, (nLocInd + nFaceSize + i - 1) % nFaceSize);
				m_geom.getNeighbour(newNeigh.m_data[i]).setEntry(oppInd,faceInd);
			}
		}
		for(int i = 0; i < faceSize - 1; i++) {
			newFace.m_data[(nFaceSize + i) % newFaceSize] = face.m_data[(locInd + 2 + i) % faceSize];
			newNeigh.m_data[nFaceSize + i - 1] = neigh.m_data[(locInd + 1 + i) % faceSize];
		}
		m_geom.setElement(faceInd, newFace);
		m_geom.getNeighbour(faceInd).copy(newNeigh);
		// Tag 2 stops the face from being joined again in decode.
		m_geom.setTagElement(neighInd, 2);
	}

	/**
	 * Sets newVertex to the free-valence prediction minus the next stored residual, with the focus
	 * as its tree parent.
	 */
	private void decodeGeometryFreeLencePrediction(int pFaceInd, PuFrontVertex focus, int newVertex) {
		if(focus == null) {
			PsDebug.message("Focus argument is null!"); return;
		}
		m_parentVertex[newVertex] = focus.m_index;
		int prev = focus.m_previous.m_index;
		int next = focus.m_next.m_index;
		PiVector diff = freeLencePrediction(pFaceInd, focus, prev, next);
		PiVector data = getVertexData();
		m_discreteVertex[newVertex].sub(diff, data);
	}


	/**
	 * When the two face sizes sum to a value in m_FreelenceFaces, each component is (2 prev + 2
	 * next + focus minus the other corners of both faces + 1) / 3 in integer arithmetic. Otherwise
	 * it is the parallelogram prev + next - focus.
	 */
	protected PiVector freeLencePrediction(int pFaceInd,PuFrontVertex focus,int prev,int next){
		PiVector pFace = m_geom.getElement(pFaceInd);
		PiVector ppFace = m_geom.getElement(focus.m_previous.m_incidentFaceIndex);
		if(m_FreelenceFaces.getIndexOf(pFace.getSize()+ppFace.getSize()) != -1){
			m_diff.blend(2,m_discreteVertex[prev],2,m_discreteVertex[next]);
			m_diff.add(m_discreteVertex[focus.m_index]);
			for(int i = 0; i < 3; i++)
				if((pFace.m_data[i] != focus.m_index) && (pFace.m_data[i] != next))
					m_diff.sub(m_discreteVertex[pFace.m_data[i]]);
			for(int i = 0; i < 3; i++)
				if((ppFace.m_data[i] != focus.m_index) && (ppFace.m_data[i] != prev))
					m_diff.sub(m_discreteVertex[ppFace.m_data[i]]);
			for(int i = 0; i < m_dim; i++)
				m_diff.m_data[i] = (m_diff.m_data[i] + 1) / 3;
		} else{
			m_diff.add(m_discreteVertex[prev], m_discreteVertex[next]);
			m_diff.sub(m_discreteVertex[focus.m_index]);
		}
		return m_diff;
	}

	/**
	 * A negative parent face means no prediction: the residual is taken as an absolute coordinate.
	 * Non-triangular parents and the earliest faces also use the raw residual.
	 */
	private void decodeGeometry(int pFaceInd, int focus, int newVertex, boolean bOriented) {
		if(focus!= -1)
			m_parentVertex[newVertex] = focus;
		if(pFaceInd < 0) {	m_discreteVertex[newVertex].copy(getVertexData());	return;	}
		PiVector pFace = m_geom.getElement(pFaceInd);
		int pFaceSize = pFace.getSize();
		if(pFaceSize == 3 && m_fdCounter > 1) {
			m_prediction	= predictVertexPosition(pFace,focus,bOriented);
			PiVector data	= getVertexData();
			m_discreteVertex[newVertex].sub(m_prediction,data);
		} else
			m_discreteVertex[newVertex].copy(getVertexData());
	}

	/**
	 * Parallelogram rule across the parent triangle. Oriented: focus + its successor - the third
	 * corner; otherwise focus - successor + third corner.
	 */
	protected PiVector predictVertexPosition(PiVector face, int focus, boolean bOriented) {
		int focusLocalInd = face.getIndexOf(focus);
		if(bOriented){
			m_prediction.add(m_discreteVertex[face.m_data[focusLocalInd]],
							 m_discreteVertex[face.m_data[(focusLocalInd + 1) % 3]]);
			m_prediction.sub(m_discreteVertex[face.m_data[(focusLocalInd + 2) % 3]]);
		}else{
			m_prediction.sub(m_discreteVertex[face.m_data[focusLocalInd]],
							 m_discreteVertex[face.m_data[(focusLocalInd + 1) % 3]]);
			m_prediction.add(m_discreteVertex[face.m_data[(focusLocalInd + 2) % 3]]);
		}
		return m_prediction;
	}

	//////////////////////////////////////////////////////////////////////////
	// GET COMPRESSED VALUES
	//////////////////////////////////////////////////////////////////////////
	
	private PiVector getVertexData() {
		// Reads m_dim consecutive values of the current vertex and advances m_vdCounter; the
		// returned buffer is shared and is overwritten by the next call.
		for(int i = 0; i < m_dim; i++)
			m_data.m_data[i] = m_vertexData[m_dim*m_vdCounter+i];
		m_vdCounter++;
		return m_data;
	}
	
	protected PdVector computeVertexPosition(PiVector vec) {
		// Maps a grid coordinate linearly into the bounding box; e.g. min 0, size 2, resolution
		// 1024 and grid value 512 give 1.0.
		for(int i = 0; i < m_dim; i++)
			m_position.m_data[i] = m_bndBox[0].m_data[i] + vec.m_data[i] * m_boxSize.m_data[i] / m_axisResolution.m_data[i];
		return m_position;
	}
	
	protected PdVector computeVertexPosition(PiVector vec, long error[], int extraBits) {
		double hiResGridPosition;
		double doubleError;
		for(int i = 0; i < m_dim; i++) {
			// Shifting the stored value right by 2 without sign leaves a number below 2^62, so the
			// added fraction lies in [0, 1) of a grid cell.
			doubleError									= (error[i] >>> 2) / (double)(((long)1)<<(62)); // keep sign bit off
			hiResGridPosition							= vec.m_data[i] + doubleError;
			m_position.m_data[i] = m_bndBox[0].m_data[i] + hiResGridPosition * m_boxSize.m_data[i] / m_axisResolution.m_data[i];
		}
		return m_position;
	}
	
	private int getFaceDegree() {
		// Symbols 0 and up mean sizes 3 and up (0 gives 3, 1 gives 4); negative symbols are moved
		// two further down (-1 gives -3, -2 gives -4) and mark faces to be joined.
		int fd = m_elementSymbols[m_fdCounter++];
		if(fd >= 0) fd += 3;
		if(fd < 0) fd -= 2;
		return fd;
	}

	//////////////////////////////////////////////////////////////////////////	
	// UTILITIES
	//////////////////////////////////////////////////////////////////////////

	// detect angle in degrees using integer arithmetic operations
	protected int discreteAngle(int v1, int v2, int v3) {
		m_vector1.sub(m_discreteVertex[v2],m_discreteVertex[v1]);
		m_vector2.sub(m_discreteVertex[v3],m_discreteVertex[v1]);
		// normalize vectors to avoid integer overflow
		while(m_vector1.maxAbs() > 1024.0) for (int i=0; i<m_dim; i++) m_vector1.m_data[i] /= 2;
		while(m_vector2.maxAbs() > 1024.0) for (int i=0; i<m_dim; i++) m_vector2.m_data[i] /= 2;
		long dot= PiVector.dot(m_vector1,m_vector2);
		if(dot == 0)
			return 90;
		long sqr1= m_vector1.sqrLength();
		long sqr2= m_vector2.sqrLength();
		// arg is the squared cosine scaled by m_angleFactor; the binary search below finds the
		// largest angle from 0 to 90 whose table entry is still at least arg.
		int arg	= (int)(m_angleFactor*dot*dot/(sqr1*sqr2));
		int angle= 0;
		for(int i= 64; i> 0; i>>= 1){
			if(angle-1+i <= 90)
				if(m_sqrCos[angle-1 + i] >= arg)
					angle+= i;
		}
		// The squared cosine loses the sign, so an obtuse angle is mirrored: e.g. 60 with a
		// negative dot product becomes 120.
		if(dot<0)
			angle= 180-angle;
		return angle;
	}

	protected void enqueue(PuFrontVertex v) {
		m_queue.enqueue(v.m_queueIndex,v.getAngle());
	}
	
	private int context(PuFrontVertex v) {
		if(m_numVertexContexts==1)
			return 0;
		int angle=v.m_key;
		if(m_contextThreshold[0]>angle)
			return 0;
		int context=m_numVertexContexts-1;			// search the context from the highest threshold downwards
		while(m_contextThreshold[context-1]>angle)
			context--;
		return context;
	}
	
	private int getVertexCode(int context) {
		m_vvCounter[context]++;
		return m_vertexSymbols[context][m_vvCounter[context]-1];
	}

	// update the key of a convex vertex, update its splits keys as well
	protected void updateKey(PuFrontVertex v) {
		// The queue key is only lowered, never raised; the same applies to every split copy
		// reached through the m_split ring, which leads back to v.
		int key				= v.getAngle();
		if(key < m_queue.getKey(v.m_queueIndex))
			m_queue.decreaseKey(v.m_queueIndex,key);		// update key
		PuFrontVertex s		= v.m_split;
		if(s != null) 
			for(s= v.m_split; s != v; s= s.m_split) {
			key= s.getAngle();
			if(key < m_queue.getKey(s.m_queueIndex)) 
				m_queue.decreaseKey(s.m_queueIndex,key);		// update key
		}
	}

	///////////////////////////////////////////////////////////////////////////
	// increase the processed angle of the given front vertex, update its key and
	// the key of all its splits
	protected void increaseProcessedAngle(PuFrontVertex vertex, int angle) {
		// After the angle change the front angle of the vertex and of each split copy in its ring
		// is recomputed, because these depend on their own neighbours.
		vertex.setAngle(vertex.m_angle+ angle);
		PuFrontVertex s;
		if(vertex.m_split!= null){
			computeSplitAngle(vertex);
			for(s= vertex.m_split; s != vertex; s= s.m_split)
				computeSplitAngle(s);
		}
		vertex.computeKey();						// recompute key of vertex
	}

	/**
	 * Orders every vertex still in the queue by squared grid distance to v1 and returns the one at
	 * rank position, with 0 meaning the nearest.
	 */
	private PuFrontVertex getVertexFromDistanceQueue(PuFrontVertex v1, int position) {
		int index=0;
		int nv				= m_queue.getHeapSize();
		int[] vertexIndex	= m_queue.getElements();
		PuPriorityQueue queue=new PuPriorityQueue(m_maxNumVertices);
		for(int i=0; i<nv; i++){
			int sqrDist= m_discreteVertex[m_queueFront[vertexIndex[i]].m_index].sqrDist(m_discreteVertex[v1.m_index]);
			queue.enqueue(vertexIndex[i],sqrDist);
		}
		for(int i=0; i<= position; i++)
			index= queue.extractMin();
		return m_queueFront[index];
	}

	// set neighbour information of two faces, oldFaceInd and newFaceInd, based on their common vertices, vertex1 and vertex2
	private void setNeighbour(int oldFaceInd, int newFaceInd, int vertex1, int vertex2) {
		// Both faces get neighbour vectors of their own size filled with -1 if they have none.
		// Entries are then set for the shared edge vertex1-vertex2: slot locInd - 1 if vertex2
		// follows vertex1, else locInd - 2. E.g. in a triangle with vertex1 at 1 and vertex2 at 2
		// the slot is 0.
		PiVector face		= m_geom.getElement(oldFaceInd);
		int locInd			= face.getIndexOf(vertex1);
		int size			= face.getSize();
		PiVector neighbour[]= m_geom.getNeighbours();
		if(neighbour[oldFaceInd] == null) {
			neighbour[oldFaceInd] = new PiVector(size);
			neighbour[oldFaceInd].setConstant(-1);
		} else if(neighbour[oldFaceInd].getSize()!= size) {
			neighbour[oldFaceInd].setSize(size);
			neighbour[oldFaceInd].setConstant(-1);
		}
		
		if(oldFaceInd == newFaceInd)			// avoid setting the opposite vertex of the neighbor of the new face to the new face
			return;
		if(face.m_data[(locInd + 1) % size] == vertex2)
			neighbour[oldFaceInd].setEntry((locInd - 1 + size) % size,newFaceInd);
		else
			neighbour[oldFaceInd].setEntry((locInd - 2 + size) % size,newFaceInd);
	
		face	= m_geom.getElement(newFaceInd);
		locInd	= face.getIndexOf(vertex2);
		size	= face.getSize();
		if(neighbour[newFaceInd] == null) {
			neighbour[newFaceInd]	= new PiVector(size);
			neighbour[newFaceInd].setConstant(-1);
		} else if(neighbour[newFaceInd].getSize()!= size){
			neighbour[newFaceInd].setSize(size);
			neighbour[newFaceInd].setConstant(-1);
		}
		if(face.m_data[(locInd + 1) % size] == vertex1)
			neighbour[newFaceInd].setEntry((locInd - 1 + size) % size,oldFaceInd);
		else
			neighbour[newFaceInd].setEntry((locInd - 2 + size) % size,oldFaceInd);
	}

	// compute the split angle
	private void computeSplitAngle(PuFrontVertex vertex) {
		PuFrontVertex pv	= vertex.m_previous;
		PuFrontVertex nv	= vertex.m_next;
		// Vertices without both links or on a boundary keep their current front angle.
		if(pv== null || nv== null)
			return;
		if(vertex.m_bIsBoundary)
			return;
		vertex.m_frontAngle = discreteAngle(vertex.m_index, pv.m_index, nv.m_index);
	}

	/**
	 * Each element's parent is its smallest-indexed neighbour, with missing neighbours (-1)
	 * ignored by turning them into Integer.MAX_VALUE. A face with no smaller neighbour gets -1;
	 * e.g. face 5 with neighbours [-1, 7, 2] gets 2, with [9, -1, 8] gets -1.
	 */
	private int[] decMakeElementParentVector() {
		PiVector neigh		= new PiVector();
		int parent[]		= new int[m_numElements];
		parent[0]			= -1;
		for( int i = 1; i < m_numElements; i++ ) {
			neigh.setSize(m_geom.getNeighbour(i).getSize());
			neigh.copy(m_geom.getNeighbour(i));
			neigh.changeValue(-1,Integer.MAX_VALUE);
			parent[i] = neigh.min();
			if(parent[i] > i)
				parent[i] = -1;
		}
		return parent;
	}

}
