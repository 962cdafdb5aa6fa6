/*
 * Turns the texture coordinates of a parameterized geometry into integer coordinates on a grid of
 * step getQuantization(), then either writes them back onto the geometry or builds a new mesh from
 * them. A symmetry order of 4 builds a quad mesh through PwTex2Quad, and an order of 6 builds a
 * triangle mesh through PwTex2Triang. setGeometry must run before any other call, because it sets
 * m_geom and the quantization base that every later step reads. Both paths share
 * getQuantizedTextures, which quantizes, optionally removes negative triangles, applies the
 * post-scale and compacts the result.
 */
package brilaLio.geom;

import dev.geom.PwTex2Quad;
import dev.geom.PwTex2Triang;

import brilaLio.covering.PgIntTextureMapOnCovering;
import brilaLio.covering.PgTextureMapOnCovering;
import brilaLio.covering.PnTextureQuantizer;

import jv.geom.PgElementSet;
import jv.geom.PgVectorField;
import jv.number.PuBoolean;
import jv.number.PuInteger;
import jv.object.PsDebug;
import jv.project.PgGeometry;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;

import jvx.project.PjWorkshop;

public class PwRemesher extends PjWorkshop {

	public PgParamGeom m_geom;

	/**
	 * Stays 1 until setGeometry sees symmetry order 4 or 6, and keeps its old value if a later
	 * geometry has another order.
	 */
	protected int m_quantizationBase = 1;
	public PuInteger m_quantizationMult;

	/** Mode how the Hierarchy is subdivided: 0: power of two;   1: linear   */
	public int m_hierarchyMode = 0;

	public PuInteger m_numHierarchyLevels;

	public PuBoolean m_bAddLevelsAsVectorField;

	public PwRemesher() {
		super("Remesher workshop");

		m_quantizationMult = new PuInteger("Multiplier", this);
		m_quantizationMult.setDefBounds(1, 128, 1, 1);
		// With symmetry 4, the default gives 8*32 = 256 as the quantization.
		m_quantizationMult.setDefValue(32);

		m_bAddLevelsAsVectorField = 
			new PuBoolean("Add Hierarchy Levels as Vector Field", this, false);

		m_numHierarchyLevels = new PuInteger("# Hierarchy Levels:", this);
		m_numHierarchyLevels.setDefBounds(0, 5, 1, 1);
		m_numHierarchyLevels.setDefValue(0);  // 0 means no hierarchy

		// init is run only for this exact class, so a subclass constructor has to call it itself;
		// init needs both integer controls, so they are created first.
		if (getClass() == PwRemesher.class) {
			init();
		}
	}

	/**
	 * Initialize workshop when geometry is selected and component 
	 * is to be activated.
	 */
	public void init() {
		super.init();
		m_quantizationMult.init();
		m_numHierarchyLevels.init();
	}

	/**
	 * Set new geometry to process.
	 */
	public void setGeometry(PgGeometry geom) {
		if (!(geom instanceof PgParamGeom)) {
			PsDebug.warning("Geom is not a PgParamGeom.");
			return;
		}
		super.setGeometry(geom);
		m_geom = (PgParamGeom)geom;

		// Order 4 gives base 8 and order 6 gives base 12, so the grid step is always a multiple of
		// the symmetry order.
		switch (m_geom.getCovering().getSymmetryOrder()){
		case 4:
			m_quantizationBase = 8;
			break;
		case 6:
			m_quantizationBase = 12;
			break;
		default:
			PsDebug.warning("Only symmetry order of 4 or 6 supported.");
		}
	}

	/**
	 * Which update message has to be routed to the controller.
	 * @param event Object  originating command.
	 */
	public boolean update(Object event){
		if (event == null) {
			return super.update(null);
		}
		// Re-enters update with the workshop itself as the event, which falls through to
		// super.update, so that listeners see the changed quantization.
		if (event == m_quantizationMult) {
			update(this);
			return true;
		}
		// These two are only consumed here; their values are read when remeshing runs.
		if (   event == m_bAddLevelsAsVectorField
				|| event == m_numHierarchyLevels){
			return true;
		}

		return super.update(event);
	}

	public int getQuantization() {
		return m_quantizationBase*m_quantizationMult.getValue();
	}

	/**
	 * Cut paths, bridges and gaps must be given to the quantizer before makeQuantizedTextures. The
	 * texture map adds the geometry's parameter texture as a summand on the covering.
	 */
	protected PiVector[][] getQuantizedTextures(boolean removeNegTriangles) {
		int quantization = getQuantization();

		PnTextureQuantizer q = new PnTextureQuantizer(quantization);
		q.setGeometry(m_geom);
		PgTextureMapOnCovering tm = new PgTextureMapOnCovering();
		tm.setGeometry(m_geom);
		tm.setSummand(m_geom.getParamTexture());
		q.setTextureMap(tm);
		q.setPaths(m_geom.getCutPaths(), m_geom.getBridges());
		q.setGaps(m_geom.getGaps());

		PgIntTextureMapOnCovering intTexOC = q.makeQuantizedTextures();

		if (removeNegTriangles)
			PgIntTextureMapOnCovering.removeNegativeTriangles(m_geom, intTexOC);

		PiVector[][] quantTex = intTexOC.getTextureValues(null);

		// Scales after quantization, so every coordinate becomes a multiple of postScale. The
		// element dimension is read from element 0, so every element is assumed to have the same
		// number of vertices.
		int postScale = m_geom.getPostScaleFactor();
		if (postScale != 1) {
			int numE = quantTex.length;
			int dim = quantTex[0].length;
			for (int e=0; e < numE; e++) {
				for (int i=0; i < dim; i++) {
					quantTex[e][i].multScalar(postScale);
				}
			}
		}

		compactQuantizedTexture(quantTex, quantization);

		return quantTex;
	}

	/**
	 * Shift the quantized texture coordinates of each element by multiples of
	 * the quantization so that their mean coordinate values are as close as
	 * possible to zero. 
	 */
	protected static void compactQuantizedTexture(PiVector[][] texture, int quantization) {
		if (texture == null) {
			PsDebug.warning("no texture");
			return;
		}
		PdVector min = new PdVector(2);
		PdVector max = new PdVector(2);
		for (int i=0; i<texture.length; i++) {
			PiVector[] tex = texture[i];
			max.setConstant(Integer.MIN_VALUE);
			min.setConstant(Integer.MAX_VALUE);
			for (int k=0; k<tex.length; k++) {
				max.m_data[0] = Math.max(max.m_data[0], tex[k].m_data[0]);
				max.m_data[1] = Math.max(max.m_data[1], tex[k].m_data[1]);
				min.m_data[0] = Math.min(min.m_data[0], tex[k].m_data[0]);
				min.m_data[1] = Math.min(min.m_data[1], tex[k].m_data[1]);
			}
			// compute mean-value: (max + min) / 2.0
			max.add(min);
			max.multScalar(0.5);

			// floor gives 32*8 = 256 here, so x becomes -6, 6 and 14. Because floor rounds down, a
			// midpoint of -5 gives dx = -8 rather than 0, so the shift adds 8.
			int dx = (int)Math.floor(max.m_data[0] / quantization) * quantization;
			int dy = (int)Math.floor(max.m_data[1] / quantization) * quantization;

			for (int j=0; j<tex.length; j++) {
				tex[j].m_data[0] -= dx;
				tex[j].m_data[1] -= dy;
			}
		}
	}

	/**
	 * Quantize the texture coordinates of the param geometry.
	 * Assume integer coordinates
	 */
	public void quantizeTextures(boolean removeNegTriangles){

		int symmetryOrder = m_geom.getCovering().getSymmetryOrder();
		// Guards against the base still being 1, which happens when the symmetry is unsupported.
		if ((symmetryOrder != 4) && (symmetryOrder != 6)) {
			PsDebug.warning("Remeshing only possible if symmetryOrder is 4 or 6");
			return;
		}

		PiVector[][] quantTex = getQuantizedTextures(removeNegTriangles);
		int numElements = m_geom.getNumElements();
		// Assumes triangles, so only the first three vertices of each element are copied, as
		// doubles.
		PdVector[][] newTex = new PdVector[numElements][3];
		for (int e=0; e<numElements; e++) {
			for (int i=0; i<3; i++) {
				newTex[e][i] = new PdVector(2);
				newTex[e][i].m_data[0] = quantTex[e][i].m_data[0];
				newTex[e][i].m_data[1] = quantTex[e][i].m_data[1];
			}
		}
		m_geom.setElementTextures(newTex);
	}



	public PgElementSet remeshFromTexture(boolean removeNegTriangles, boolean addToDisplay) {

		PgElementSet geom = null;

		int symmetryOrder = m_geom.getCovering().getSymmetryOrder();
		if (symmetryOrder == 4) {
			geom = remeshFromTexture4(removeNegTriangles, addToDisplay);
		} else if (symmetryOrder == 6) {
			geom = remeshFromTexture6(removeNegTriangles, addToDisplay);
		} else {
			PsDebug.warning("Remeshing only possible if symmetryOrder is 4 or 6");
			return null;
		}

		return geom;
	}

	private PgElementSet remeshFromTexture4(boolean removeNegTriangles, boolean addToDisplay) {

		int quantization = getQuantization();
		PiVector[][] quantTex = getQuantizedTextures(removeNegTriangles);

		PgElementSet remeshed;
		// This is a static field, so the mode holds for every later quadrangulation until it is
		// set again.
		PwTex2Quad.m_hierarchyMode = m_hierarchyMode;

		if (   ! m_bAddLevelsAsVectorField.getState()
				&&  m_numHierarchyLevels.getValue() <= 0) {

			remeshed = PwTex2Quad.quantizedTex2Quad(
					m_geom,
					quantTex, quantization,
					0, null); // no hierarchy levels
		} else {

			// quantizedTex2Quad fills levels with one entry per vertex of the result, and the loop
			// below reads it by vertex index.
			PiVector levels = new PiVector();
			remeshed = PwTex2Quad.quantizedTex2Quad(
					m_geom,
					quantTex, quantization,
					m_numHierarchyLevels.getValue(), levels);

			if (remeshed != null && m_bAddLevelsAsVectorField.getState()) {
				// Holds one scalar per vertex of the remeshed mesh: the hierarchy level of that
				// vertex. It starts hidden.
				PgVectorField vf = new PgVectorField(1);
				vf.setBasedOn(0);
				int nov = remeshed.getNumVertices();
				vf.setNumVectors(nov);
				for (int i = 0; i < nov; i++) {
					vf.setVector(i, levels.m_data[i]);
				}
				vf.setName("vertexLevels");
				vf.setVisible(false);
				remeshed.addVectorField(vf);
			}

		}

		if (remeshed == null) {
			PsDebug.warning("Error during remeshing.");
		} else if (addToDisplay){
			getDisplay().addGeometry(remeshed);
			getDisplay().update(getDisplay());
		}

		return remeshed;
	}

	private PgElementSet remeshFromTexture6(boolean removeNegTriangles, boolean addToDisplay) {

		int quantization = getQuantization();
		PiVector[][] quantTex = getQuantizedTextures(removeNegTriangles);

		// set the textures
		int numElements = m_geom.getNumElements();
		PdVector[][] testTex = new PdVector[numElements][3];
		for (int e=0; e<numElements; e++) {
			// realloc replaces each row with three fresh 2D vectors before the quantized integers
			// are copied in.
			testTex[e] = PdVector.realloc(null, 3, 2);
			for (int i=0; i<3; i++) {
				for (int k=0; k<2; k++) {
					testTex[e][i].m_data[k] = quantTex[e][i].m_data[k] * 1.0;
				}
			}
		}

		// back up the texture maps vertex coordinate first
		int numE = m_geom.getNumElements();
		// tex2Triang reads the quantized coordinates from m_geom's element textures. The originals
		// are saved here and put back afterwards, so the parameter geometry keeps its own texture.
		PdVector[][] backupTex = new PdVector[numE][];
		for (int i=0; i<numE; i++) {
			backupTex[i] = PdVector.realloc(null, 3, 2);
			for (int j=0; j < 3; j++) {
				backupTex[i][j].copy(m_geom.getElementTexture(i)[j]);
			}
		}

		m_geom.setElementTextures(testTex);

		PgElementSet remeshed = PwTex2Triang.tex2Triang(m_geom, quantization);

		m_geom.setElementTextures(backupTex);

		if (remeshed == null) {
			PsDebug.warning("Error during remeshing.");
		} else if (addToDisplay) {
			getDisplay().addGeometry(remeshed);
			getDisplay().update(getDisplay());
		}

		return remeshed;
	}
}
