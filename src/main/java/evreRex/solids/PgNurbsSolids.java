package evreRex.solids;

import java.awt.Color;

import jv.object.PsDebug;
import jv.object.PsUpdateIf;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;

import jvx.volume.PgCubeSet;

/**
 * NURBS Volume  <br>
 * 
 * This class is an extension of PgCubeSet. This means, a NURBS volume it self
 * is a cube set with a vector of control points, a vector of control point
 * weights and a knot vector. The control points form a three dimensional
 * lattice. It always generates the corresponding NURBS volume geometry in
 * addition, therefore it listens to itself as an PsUpdateListener. <br>
 * 
 * A big problem especially for large Nurbs models is the use of to much memory.
 * Therefore it is possible to save some time against memory. It is default set
 * on that mode, because on small models there will be few speed ups and the
 * model requires few memory, but large models need a lot of memory without
 * work. For details look on the {@link #eval eval} routine. <br>
 * 
 * TODO: Allow to insert and modify weight values, optionally alter multiple
 * control points. <br>
 * TODO: Show connection/adjacency as quads to show holes and visibility. <br>
 * TODO: To be cleaned up.
 * 
 */
public class PgNurbsSolids extends PgCubeSet implements PsUpdateIf {
	private static final long serialVersionUID = -2377188566640472773L;

	/** Fixed default values for detail. */
	protected static final int DEFAULT_DETAIL_X = 10;
	protected static final int DEFAULT_DETAIL_Y = 10;
	protected static final int DEFAULT_DETAIL_Z = 10;

	/** Indices of the parameter axes. */
	protected static final int X_AXIS = 0;
	protected static final int Y_AXIS = 1;
	protected static final int Z_AXIS = 2;
	/** Fixed default value for the order of the Nurbs volume. */
	protected static final int DEFAULT_ORDER = 2;

	/** The number of control quads per row */
	private int m_numControlRows;

	/** The number of control quads per column */
	private int m_numControlColumns;

	/** The number of control quads per level */
	private int m_numControlLevels;

	/** The degree of the Nurbs, at leas 2 for linear, 3 for quadratic Nurbs */
	private int[] m_order;

	/** This is the knot vector defining the actual nurbs volume */
	protected PdVector[] m_knotVector;

	/** This holds the weight for each control point. */
	protected PdVector m_controlPointWeights;

	/** The Quad set of control points holding the vertices of the actual grid. */
	protected PgCubeSet m_controlVolume;

	/** These values define the density of the actual volume quad mesh. */
	protected int m_detail_X;
	protected int m_detail_Y;
	protected int m_detail_Z;

	/**
	 * This is a speedup for the eval(...)-function with the sacrifice of a
	 * higher memory usage (in types of computing power nearly zero). Switchs on
	 * = true or off = false.
	 */
	protected boolean m_bMemSpeedUp;

	/** This is a buffer for speed up, it holds the basisfunctions */
	private double nBaseSave[][];

	/** Is u closed? */
	private boolean m_bIsClosedX;

	/** Is v closed? */
	private boolean m_bIsClosedY;

	/** Is w closed? */
	private boolean m_bIsClosedZ;

	/**
	 * Produces a standard volume with control points (0, 0, 0) ... (2, 2, 2)
	 * and weight vector 1, 1, ... , 1. <br>
	 * 
	 * @param aVertexDim
	 *            dimension of vertices. Must be bigger than 2.
	 */
	public PgNurbsSolids(int aVertexDim) {
		// The vertex dimension is raised to at least 3, because the control points and evaluated
		// points are 3D positions.
		super(aVertexDim < 3 ? 3 : aVertexDim);

		// plot style fields
		setTag(10);

		// Define layout of control mesh
		m_controlVolume = new PgCubeSet();
		m_controlVolume.addUpdateListener(this);
		m_controlVolume.setGlobalVertexSize(3.);
		m_controlVolume.setGlobalVertexColor(Color.red);
		m_controlVolume.setGlobalEdgeSize(1.);
		m_controlVolume.setGlobalEdgeColor(Color.white);
		m_controlVolume.setGlobalCubeColor(Color.white);
		m_controlVolume.setName("ControlVolume");
		m_controlVolume.showVertices(true);
		m_controlVolume.showCubes(false);
		m_controlVolume.showSmallCubes(false);
		m_bIsClosedX = false;
		m_bIsClosedY = false;
		m_bIsClosedZ = false;

		m_numControlRows = 0;
		m_numControlColumns = 0;
		m_numControlLevels = 0;

		m_detail_X = DEFAULT_DETAIL_X;
		m_detail_Y = DEFAULT_DETAIL_Y;
		m_detail_Z = DEFAULT_DETAIL_Z;

		// init knot vector properly, because it is going to be used immediately
		m_knotVector = new PdVector[3];
		for (int i = 0; i < m_knotVector.length; ++i)
			m_knotVector[i] = new PdVector();
		m_bMemSpeedUp = true;

		// empty weight vector
		m_controlPointWeights = new PdVector();

		// define order
		m_order = new int[3];
		for (int i = 0; i < m_order.length; ++i)
			m_order[i] = DEFAULT_ORDER;

		// Do that at the end for the right order of hierarchy.
		if (getClass() == PgNurbsSolids.class) {
			// Only the exact class runs init() here, so a subclass can finish setting its own
			// fields first and then call init() itself.
			init();
		}

	}

	/**
	 * Initializes geometry and knot vector and evaluates the corresponding
	 * volume.
	 */
	public void init() {
		// The order matters: addTestGeom sets the control counts and the number of evaluated
		// vertices, initKnotVector then sizes the base-function cache from those counts, and only
		// then can reevaluate fill the vertices.
		super.init();
		addTestGeom();
		initKnotVector();
		reevaluate();
		showVertices(false);
		showCubes(true);
		setName("Nurbs Solid");
	}

	/**
	 * Define the control geometry.
	 */
	private void addTestGeom() {
		m_numControlRows = 3;
		m_numControlColumns = 3;
		m_numControlLevels = 3;
		// generate some initial control points for a simple volume
		for (int i = 0; i < 3; ++i) {
			m_controlVolume.addVertex(new PdVector(0, 0, i));
			m_controlVolume.addVertex(new PdVector(0, 1, i));
			m_controlVolume.addVertex(new PdVector(0, 2, i));
			m_controlVolume.addVertex(new PdVector(1, 0, i));
			m_controlVolume.addVertex(new PdVector(1, 1, i));
			m_controlVolume.addVertex(new PdVector(1, 2, i));
			m_controlVolume.addVertex(new PdVector(2, 0, i));
			m_controlVolume.addVertex(new PdVector(2, 1, i));
			m_controlVolume.addVertex(new PdVector(2, 2, i));
		}
		// Connect the control points to cubes.
		initControlVolumeQuads();

		// define initial weights
		m_controlPointWeights
				.setSize(m_numControlColumns * m_numControlRows * m_numControlLevels);
		for (int i = 0; i < m_controlPointWeights.m_data.length; ++i)
			m_controlPointWeights.m_data[i] = 1.0;

		// define size of vertex arrays
		setNumVertices(m_detail_X * m_detail_Y * m_detail_Z);

		// Init the connectivity of the evaluated vertices and fill the list
		initQuads();
	}

	/**
	 * Adds a column of control points, extrapolated from the last two columns.
	 * 
	 * @return success of the operation
	 */
	public boolean addControlPointColumns() {

		// increase number of control columns
		m_numControlColumns++;

		// increase the number of control vertices
		m_controlVolume.setNumVertices(m_numControlColumns * m_numControlRows
				* m_numControlLevels);
		// Set size of weight vector
		m_controlPointWeights.setSize(m_numControlColumns * m_numControlRows
				* m_numControlLevels);

		// The loop runs from the top level down. For a new point, offset is (L+1)*rows, which
		// leads back to the same row in the old last column of level L. For a copied point it is
		// L*rows, the shift that level L gets because every level below it grew by one column.
		int counter = m_numControlRows;
		int offset = m_numControlLevels * m_numControlRows;
		int level = m_numControlRows * m_numControlColumns;
		PdVector[] controlVertices = m_controlVolume.getVertices();
		// Calculate the coordinates of the new matrices to keep the structure.
		// Array fills from 0 to end, so array has to work in the way backwards.
		for (int i = m_controlVolume.getNumVertices() - 1; i >= 0; --i) {
			// calculate the new vectors
			if (counter > 0) {
				// This code works only for top rows.
				controlVertices[i] = PdVector
						.subNew(controlVertices[i - offset],
								controlVertices[i - offset - m_numControlRows]);
				controlVertices[i].add(controlVertices[i - offset]);

				m_controlPointWeights.setEntry(i, 1.);
				--counter;
			}
			// Once the new column of this level is filled, counter becomes -1 and the rest of the
			// level is copied with offset reduced by one row.
			if (counter == 0) {
				--counter;
				offset -= m_numControlRows;
			} else if (counter == -1) {// copy the odd part.
				controlVertices[i] = PdVector
						.copyNew(controlVertices[i - offset]);

				m_controlPointWeights.setEntry(i, m_controlPointWeights
						.getEntry(i - offset));
			}

			// ToDo this is buggy, it modulo doesn't work right on top and
			// bottom
			if (i % level == 0) {
				counter = m_numControlRows;
			}
		}

		// add a knot to the knot vector
		initKnotVector();
		return true;
	}

	/**
	 * Removes the last column of the control volume.
	 * 
	 * @return always true
	 */
	public boolean removeControlPointColumns() {
		// Delete one column of points

		PdVector[] vertices = m_controlVolume.getVertices();

		int offset = 0;
		int n = (m_numControlColumns - 1) * m_numControlRows;
		// The copy runs forward because each kept point moves to a lower or equal index. Level j
		// moves down by j*rows, which is why offset grows by one row per level.
		for (int j = 0; j < m_numControlLevels; j++) {
			// From first on level to the one-before last column
			for (int i = 0; i < n; i++) {
				vertices[i + j * n] = PdVector
						.copyNew(vertices[i + j * n + offset]);
				m_controlPointWeights.m_data[i + j * n] = m_controlPointWeights.m_data[i
						+ j * n + offset];
			}
			offset += m_numControlRows;
		}

		m_numControlColumns--;
		m_controlVolume.setNumVertices(m_numControlColumns * m_numControlRows
				* m_numControlLevels);
		m_controlPointWeights.setSize(m_numControlColumns * m_numControlRows
				* m_numControlLevels);

		initKnotVector();
		return true;
	}

	/**
	 * Add one row of control points to the (Top, Right, Front)-side. Points will
	 * be added to the top.
	 * 
	 * @return always true
	 */
	public boolean addControlPointRows() {
		// increase number of control vertices
		m_numControlRows++;

		// increase the number of control vertices
		m_controlVolume.setNumVertices(m_numControlColumns * m_numControlRows
				* m_numControlLevels);
		PdVector[] controlVertices = m_controlVolume.getVertices();
		// Set size of weight vector
		m_controlPointWeights.setSize(m_controlVolume.getNumVertices());
		// Calculate the coordinates of the new matrices to keep the structure.
		// Array fills from 0 to end, so array has to work in the way backwards.
		int offset = m_numControlColumns * m_numControlLevels;
		for (int i = m_controlVolume.getNumVertices() - 1; i >= 0; --i) {
			// (i + 1) % rows == 0 marks the last row of a strip. That is where the new point goes,
			// extrapolated as 2a - b from the two rows below, which needs at least two old rows.
			if ((i + 1) % (m_numControlRows) == 0) {
				--offset;
				// This code works only for top rows. (i+1)
				controlVertices[i] = PdVector.subNew(
						controlVertices[i - 1 - offset], controlVertices[i
								- offset - 2]);
				controlVertices[i].add(controlVertices[i - offset - 1]);

				m_controlPointWeights.m_data[i] = 1;
			} else {
				m_controlPointWeights.m_data[i] = m_controlPointWeights.m_data[i
						- offset];
				controlVertices[i] = PdVector.copyNew(controlVertices[i
						- offset]);
			}
		}

		// Set new knot vector
		initKnotVector();
		return true;
	}

	/**
	 * Decrease number of rows in control point grid.
	 * 
	 * @return always true
	 */
	public boolean removeControlPointRows() {
		m_numControlRows--;
		int n = m_numControlRows * m_numControlColumns * m_numControlLevels;
		PdVector[] vertices = m_controlVolume.getVertices();
		int offset = 0;
		// The compaction runs forward, so a source is read before it is overwritten. After each
		// finished strip of the reduced row count, offset grows by one to skip the dropped top
		// point.
		for (int i = 0; i < n; ++i) {
			vertices[i] = PdVector.copyNew(vertices[i + offset]);
			m_controlPointWeights.setEntry(i, m_controlPointWeights
					.getEntry(i + offset));
			if ((i + 1) % m_numControlRows == 0)
				offset++;
		}
		m_controlVolume.setNumVertices(n);
		m_controlPointWeights.setSize(n);
		initKnotVector();
		return true;
	} // removeControlPointRows

	/**
	 * Removes a level of control points from the volume.
	 * @return always true
	 */
	public boolean removeControlPointLevel() {
		// Number of the levels of the volume
		m_numControlLevels--;

		// Levels are the outermost part of the index, so truncating the arrays drops exactly the
		// top level.
		m_controlVolume.setNumVertices(m_numControlColumns * m_numControlRows
				* m_numControlLevels);

		m_controlPointWeights.setSize(m_numControlColumns * m_numControlRows
				* m_numControlLevels);
		initKnotVector();
		return true;
	}// removeControlPointLevel

	/**
	 * Adds a level of control points to the volume.
	 * @return always true
	 */
	public boolean addControlPointLevel() {
		// Number of the levels of the volume
		m_numControlLevels++;

		m_controlVolume.setNumVertices(m_numControlColumns * m_numControlRows
				* m_numControlLevels);

		// increase the size of the weights array
		m_controlPointWeights.setSize(m_numControlColumns * m_numControlRows
				* m_numControlLevels);

		int level = m_numControlColumns * m_numControlRows;
		PdVector[] controlVertices = m_controlVolume.getVertices();
		// n is the first index of the new level, which is appended at the end without moving any
		// existing point.
		int n = m_numControlColumns * m_numControlRows
				* (m_numControlLevels - 1);
		for (int j = 0; j < m_numControlColumns; j++) {
			for (int i = 0; i < m_numControlRows; i++) {
				// Extrapolate the new level from the two levels below.
				controlVertices[i + j * m_numControlRows + n] = PdVector
						.subNew(controlVertices[i + j * m_numControlRows + n
								- level], controlVertices[i
								+ j * m_numControlRows + n - 2 * level]);

				controlVertices[i + j * m_numControlRows + n]
						.add(controlVertices[i + j * m_numControlRows + n
								- level]);

				m_controlPointWeights.m_data[i + j * m_numControlRows + n] = 1;
			}
		}

		// Set new knot vector
		initKnotVector();
		return true;
	}

	/**
	 * This is a very important routine. It works like the knot vector of a
	 * curve, this is called with: a,a,...,a, b, c, d, ... ,a ,a , ..., a, Note
	 * that a repeats knot form the first value at the last of the n-th time,
	 * where n is "betrag" of the order. <br>
	 * 
	 * If at any point of the volume we've got u = a or v = a, b = b, c = c we
	 * get s = 1, t = 1 and h = 1. i.e. the end of the base function. At that
	 * point the function gives s = 0, t = 0, h = 0, i.e. it starts again. If
	 * you take a standard knot vector of (0,0,1,1,2,2,...,n,n) where n is the
	 * number of controlquads - the order, you would get a discontinuous Nurb,
	 * which only use the first control quad. <br>
	 * 
	 * At the end there migth be a linear function, which needs for example u to
	 * be in the interval [4, 4] this is IMPOSSIBLE, as well as [3, 3] because
	 * this normaly is 0/0. Therefore NURBS enties from the back that there might
	 * be some functions which have domain only in one _point_ which is the last
	 * one.
	 */
	protected void initKnotVector() {

		// For an open axis with 3 control points and order 2 the vector has 3+2 = 5 entries,
		// [0,0,1,2,2]. For a closed axis with 3 control points it is [0,1,2,3].
		double actKnotVectorValue = 0.;

		// set size, this might be false for closed functions, where the size
		// differs from control points.
		m_knotVector[0].setSize(m_numControlColumns
				+ (isClosedX() ? 1 : m_order[X_AXIS]));
		m_knotVector[1].setSize(m_numControlRows
				+ (isClosedY() ? 1 : m_order[Y_AXIS]));
		m_knotVector[2].setSize(m_numControlLevels
				+ (isClosedZ() ? 1 : m_order[Z_AXIS]));

		int[] second = new int[] { m_numControlColumns, m_numControlRows,
				m_numControlLevels };

		for (int j = 0; j < m_knotVector.length; ++j) {
			// A closed axis gets uniform knots 0, 1, ..., size-1 with no repeated end knots.
			if (isClosed(j)) {
				for (int i = 0; i < m_knotVector[j].getSize(); i++)
					m_knotVector[j].setEntry(i, actKnotVectorValue++);
			} else {

				// The first order knots repeat the start value, which clamps the volume to the
				// first control point.
				for (int i = 0; i < m_order[j]; i++)
					m_knotVector[j].setEntry(i, actKnotVectorValue);

				for (int i = m_order[j]; i < second[j]; i++)
					m_knotVector[j].setEntry(i, ++actKnotVectorValue);
				// This extra increment puts the last inner knot and the clamped end value one unit
				// apart.
				actKnotVectorValue++;
				for (int i = second[j]; i < second[j] + m_order[j]; i++)
					m_knotVector[j].setEntry(i, actKnotVectorValue);
			}
			// RESET for all
			actKnotVectorValue = 0.0;
		}

		// The cache holds base values computed for the old knots, so it must be rebuilt whenever
		// the knots change.
		if (m_bMemSpeedUp)
			calcBaseFunctions();
	}

	/**
	 * Wrap the evaluated surface quads.
	 */
	private void initQuads() {

		// An open axis has detail-1 cells per axis. A closed axis gets one extra cell joining the
		// last sample layer to the first. The open default is 9*9*9 = 729 cubes.
		setNumCubes((isClosedX() ? m_detail_X : m_detail_X - 1)
				* (isClosedY() ? m_detail_Y : m_detail_Y - 1)
				* (isClosedZ() ? m_detail_Z : m_detail_Z - 1));
		PiVector[] tetras = getCubes();
		for (int k = 0; k < (isClosedZ() ? m_detail_Z - 0 : m_detail_Z - 1); k++) {
			for (int i = 0; i < (isClosedX() ? m_detail_X : m_detail_X - 1); i++) {
				for (int j = 0; j < (isClosedY() ? m_detail_Y : m_detail_Y - 1); j++) {

					PiVector tmp = new PiVector();
					tmp.setSize(8);
					// Corners 0-3 lie on layer k and corners 4-7 on layer k+1. Odd corners step
					// one column and corners 2,3,6,7 step one row. The modulo only takes effect on
					// a closed axis, where it wraps the last cell back to index 0.
					tmp.m_data[0] = (j) % m_detail_Y + (i) % m_detail_X
							* m_detail_Y + (k) % m_detail_Z
							* (m_detail_Y * m_detail_X);
					tmp.m_data[1] = (j) % m_detail_Y + (i + 1) % m_detail_X
							* m_detail_Y + (k) % m_detail_Z
							* (m_detail_Y * m_detail_X);
					tmp.m_data[2] = (j + 1) % m_detail_Y + (i) % m_detail_X
							* m_detail_Y + (k) % m_detail_Z
							* (m_detail_Y * m_detail_X);
					tmp.m_data[3] = (j + 1) % m_detail_Y + (i + 1) % m_detail_X
							* m_detail_Y + (k) % m_detail_Z
							* (m_detail_Y * m_detail_X);
					tmp.m_data[4] = (j) % m_detail_Y + (i) % m_detail_X
							* m_detail_Y + (k + 1) % m_detail_Z
							* (m_detail_Y * m_detail_X);
					tmp.m_data[5] = (j) % m_detail_Y + (i + 1) % m_detail_X
							* m_detail_Y + (k + 1) % m_detail_Z
							* (m_detail_Y * m_detail_X);
					tmp.m_data[6] = (j + 1) % m_detail_Y + (i) % m_detail_X
							* m_detail_Y + (k + 1) % m_detail_Z
							* (m_detail_Y * m_detail_X);
					tmp.m_data[7] = (j + 1) % m_detail_Y + (i + 1) % m_detail_X
							* m_detail_Y + (k + 1) % m_detail_Z
							* (m_detail_Y * m_detail_X);

					// The cube index is j + i*cellsY + k*cellsY*cellsX, the same order as the
					// vertex layout.
					tetras[i
							* (isClosedY() ? m_detail_Y : m_detail_Y - 1)
							+ j
							+ k
							* ((isClosedY() ? m_detail_Y : m_detail_Y - 1) * (isClosedX() ? m_detail_X
									: m_detail_X - 1))].copy(tmp);

				}
			}
		}
	}

	/**
	 * Wrap the control points to get a polyhedron.
	 */
	private void initControlVolumeQuads() {
		// These cubes follow the same corner and wrap rules as initQuads, counted in control
		// points instead of samples.
		m_controlVolume.setNumCubes((isClosedX() ? m_numControlColumns
				: m_numControlColumns - 1)
				* (isClosedY() ? m_numControlRows : m_numControlRows - 1)
				* (isClosedZ() ? m_numControlLevels : m_numControlLevels - 1));
		PiVector[] tetras = m_controlVolume.getCubes();
		for (int k = 0; k < (isClosedZ() ? m_numControlLevels
				: m_numControlLevels - 1); ++k) {
			for (int i = 0; i < (isClosedX() ? m_numControlColumns
					: m_numControlColumns - 1); i++) {
				for (int j = 0; j < (isClosedY() ? m_numControlRows
						: m_numControlRows - 1); j++) {

					PiVector tmp = new PiVector();
					tmp.setSize(8);
					tmp.m_data[0] = (j) % m_numControlRows + (i)
							% m_numControlColumns
							* m_numControlRows + (k) % m_numControlLevels
							* (m_numControlRows * m_numControlColumns);
					tmp.m_data[1] = (j) % m_numControlRows + (i + 1)
							% m_numControlColumns
							* m_numControlRows + (k) % m_numControlLevels
							* (m_numControlRows * m_numControlColumns);
					tmp.m_data[2] = (j + 1) % m_numControlRows + (i)
							% m_numControlColumns
							* m_numControlRows + (k) % m_numControlLevels
							* (m_numControlRows * m_numControlColumns);
					tmp.m_data[3] = (j + 1) % m_numControlRows + (i + 1)
							% m_numControlColumns
							* m_numControlRows + (k) % m_numControlLevels
							* (m_numControlRows * m_numControlColumns);
					tmp.m_data[4] = (j) % m_numControlRows + (i)
							% m_numControlColumns
							* m_numControlRows + (k + 1) % m_numControlLevels
							* (m_numControlRows * m_numControlColumns);
					tmp.m_data[5] = (j) % m_numControlRows + (i + 1)
							% m_numControlColumns
							* m_numControlRows + (k + 1) % m_numControlLevels
							* (m_numControlRows * m_numControlColumns);
					tmp.m_data[6] = (j + 1) % m_numControlRows + (i)
							% m_numControlColumns
							* m_numControlRows + (k + 1) % m_numControlLevels
							* (m_numControlRows * m_numControlColumns);
					tmp.m_data[7] = (j + 1) % m_numControlRows + (i + 1)
							% m_numControlColumns
							* m_numControlRows + (k + 1) % m_numControlLevels
							* (m_numControlRows * m_numControlColumns);

					tetras[k
							* (isClosedY() ? m_numControlRows
									: m_numControlRows - 1)
							* (isClosedX() ? m_numControlColumns
									: m_numControlColumns - 1)
							+ i
							* (isClosedY() ? m_numControlRows
									: m_numControlRows - 1) + j].copy(tmp);

				}
			}
		}
	}

	/** Set the control point weights. */
	public void setWeights(PdVector weightsVector) {
		// The given vector itself is kept, so later changes to it alter the weights.
		// initKnotVector is called so the base-function cache uses the new weights.
		m_controlPointWeights = weightsVector;
		initKnotVector();
	}

	/**
	 * Evaluate and sets the Nurbs volume at the position (s/t/h), with the
	 * initKnotVector and initControlPoints. <br>
	 * 
	 * This method calls RBase*** three times, which is not very good style. I
	 * programmed the RBaseDenominator and RBaseNumerator just to shorten the
	 * reevaluate method really long lines.
	 * 
	 * @param aVertex
	 *            receives the evaluated position
	 * 
	 * @param s
	 * @param t
	 * @param h
	 */
	public void eval(PdVector aVertex, double s, double t, double h) {
		// The target is cleared first, so a vanishing denominator leaves the point at the zero
		// vector.
		for (int i = 0; i < aVertex.getSize(); ++i)
			aVertex.m_data[i] = 0.;

		double denom = RBaseDenominator(m_order, s, t, h);

		if (isZero(denom)) {
			return;
		}

		// The point is the sum over all control points of R_i * P_i, where R_i = w_i*N_i /
		// denominator.
		for (int i = 0; i < m_controlVolume.getNumVertices(); ++i)
			aVertex.add((RBaseNumerator(i, m_order, s, t, h) / denom),
					m_controlVolume.getVertex(i));
	}

	/**
	 * Weighted sum of all base functions at (s/t/h), the denominator of R.
	 * 
	 * @param order
	 * @param s
	 * @param t
	 * @param h
	 * 
	 * @return the denominator
	 */
	public double RBaseDenominator(int[] order, double s, double t, double h) {
		double denominator = 0;
		// The sum runs over all control points: w_l times the product of the three axis base
		// values.
		for (int l = 0; l < m_controlVolume.getNumVertices(); ++l) {
			denominator += NBase(l, m_order[X_AXIS], s, 0)
					* NBase(l, m_order[Y_AXIS], t, 1)
					* NBase(l, m_order[Z_AXIS], h, 2)
					* m_controlPointWeights.m_data[l];
		}
		return denominator;
	}

	/**
	 * Rational base function R of one control point, 0 if the denominator
	 * vanishes.
	 * 
	 * @param index
	 * @param s
	 * @param t
	 * @param h
	 * @return
	 */
	public double evalBaseFunction(int index, double s, double t, double h) {
		double denominator = 0;
		for (int l = 0; l < m_controlVolume.getNumVertices(); ++l) {
			denominator += NBase(l, m_order[X_AXIS], s, 0)
					* NBase(l, m_order[Y_AXIS], t, 1)
					* NBase(l, m_order[Z_AXIS], h, 2)
					* m_controlPointWeights.m_data[l];
		}

		// A vanishing denominator gives 0 instead of a division by (near) zero.
		return isZero(denominator) ? 0. : RBaseNumerator(index, m_order, s, t,
				h)
				/ denominator;
	}

	/**
	 * Function R numerator. The R is all the equation melted together
	 * 
	 * @param i
	 * @param orders
	 * @param s
	 * @param t
	 * @param h
	 * @return
	 */
	protected double RBaseNumerator(int i, int[] orders, double s, double t,
			double h) {
		return NBase(i, orders[X_AXIS], s,
				0)
				* NBase(i, orders[Y_AXIS], t, 1)
				* NBase(i, orders[Z_AXIS], h,
						2) * m_controlPointWeights.m_data[i];
	}

	/**
	 * Since the two three formulas are different for one case only, which is
	 * mirrored in the function, i tried to implement this into one line only.
	 * 
	 * @param i
	 *            i'th control point index.
	 * @param order
	 * @param t
	 * @return
	 */
	private double NBase(int i, int order, double t, int axis) {
		// Get the row, column and level.
		int rowIndex = i % m_numControlRows;
		int colIndex = (i % (m_numControlRows * m_numControlColumns))
				/ m_numControlRows;
		int lvlIndex = i / (m_numControlRows * m_numControlColumns);
		// Set modulo to any.
		int modulo = 0;
		int j = 0;
		if (axis == 0) {
			modulo = m_numControlColumns;
			j = colIndex;
		} else if (axis == 1) {
			modulo = m_numControlRows;
			j = rowIndex;
		} else {
			modulo = m_numControlLevels;
			j = lvlIndex;
		}

		// Order 1 is the indicator of the half-open span [knot_j, knot_j+1), so at the very last
		// knot every base value is 0.
		if (order == 1) {
			if (isClosed(axis) && j >= m_knotVector[axis].getSize() - 1) {
				if (t >= m_knotVector[axis].m_data[j % modulo]
						&& t < m_knotVector[axis].m_data[(j + 1) % modulo])
					return 1;
				else
					return 0;
			} else {
				if (t >= m_knotVector[axis].m_data[j]
						&& t < m_knotVector[axis].m_data[j + 1])
					return 1;
				else
					return 0;
			}
		}
		double part1, part2;
		if (isClosed(axis)) {

			double a = t - m_knotVector[axis].m_data[j];
			double b = m_knotVector[axis].m_data[(j + order - 1) % modulo]
					- m_knotVector[axis].m_data[j % modulo];
			double c = m_knotVector[axis].m_data[(j + order) % modulo] - t;
			double d = m_knotVector[axis].m_data[(j + order) % modulo]
					- m_knotVector[axis].m_data[(j + 1) % modulo];

			// On a closed axis the knot indices wrap modulo the control count, and a negative
			// difference is lifted by the full knot range so spans across the seam stay positive.
			double dist = m_knotVector[axis].getLastEntry()
					- m_knotVector[axis].getFirstEntry();

			if (a < 0)
				a += dist;
			if (b < 0)
				b += dist;
			if (c < 0)
				c += dist;
			if (d < 0)
				d += dist;

			rowIndex = rowIndex % m_numControlRows;
			colIndex = colIndex % m_numControlColumns;
			lvlIndex = lvlIndex % m_numControlLevels;

			if (axis == 0) {
				// diff only in multiple of NumOfColumns
				part1 = isZero(b) ? 0.
						: a
								* NBase(lvlIndex
										* m_numControlColumns
										* m_numControlRows
										+ colIndex
										* m_numControlRows + rowIndex, order - 1, t, axis) / b;
				colIndex++;
				colIndex = colIndex % m_numControlColumns;
				part2 = isZero(d) ? 0.
						: c
								* NBase(lvlIndex
										* m_numControlColumns
										* m_numControlRows
										+ colIndex
										* m_numControlRows + rowIndex, order - 1, t, axis) / d;
			} else if (axis == 1) {
				// diff only in one
				// get first value ok.
				part1 = isZero(b) ? 0.
						: a
								* NBase(lvlIndex
										* m_numControlColumns
										* m_numControlRows
										+ colIndex
										* m_numControlRows + rowIndex, order - 1, t, axis) / b;
				rowIndex++;
				rowIndex = rowIndex % m_numControlRows;
				part2 = isZero(d) ? 0.
						: c
								* NBase(lvlIndex
										* m_numControlColumns
										* m_numControlRows
										+ colIndex
										* m_numControlRows + rowIndex, order - 1, t, axis) / d;
			} else {
				// diff only by the number of columns and rows.
				part1 = isZero(b) ? 0.
						: a
								* NBase(lvlIndex
										* m_numControlColumns
										* m_numControlRows
										+ colIndex
										* m_numControlRows + rowIndex, order - 1, t, axis) / b;
				lvlIndex++;
				lvlIndex = lvlIndex % m_numControlLevels;
				part2 = isZero(d) ? 0.
						: c
								* NBase(lvlIndex
										* m_numControlColumns
										* m_numControlRows
										+ colIndex
										* m_numControlRows + rowIndex, order - 1, t, axis) / d;
			}

		} else {
			// not closed, normal thoughts for this case
			double a = t - m_knotVector[axis].m_data[j];
			double b = m_knotVector[axis].m_data[j + order - 1]
					- m_knotVector[axis].m_data[j];
			double c = m_knotVector[axis].m_data[j + order] - t;
			double d = m_knotVector[axis].m_data[j + order]
					- m_knotVector[axis].m_data[j + 1];

			// This is the usual recursion on order. A term whose knot span is zero counts as 0,
			// which avoids 0/0 at repeated knots. With open-axis sizes, j + order never passes the
			// last knot.
			part1 = isZero(b) ? 0. : a * NBase(i, order - 1, t, axis) / b;
			// The neighbour in the parameter direction is +rows for a column, +1 for a row and
			// +rows*cols for a level.
			if (axis == 0) {
				// diff only in multiple of NumOfColumns
				part2 = isZero(d) ? 0.
						: c
								* NBase(i + m_numControlRows, order - 1, t,
										axis) / d;
			} else if (axis == 1) {
				part2 = isZero(d) ? 0.
						: c * NBase(i + 1, order - 1, t, axis) / d;
			} else {
				part2 = isZero(d) ? 0.
						: c
								* NBase(i + m_numControlRows
										* m_numControlColumns, order - 1, t,
										axis) / d;
			}
		}
		return (part1 + part2);
	}

	/**
	 * Updates all vertices according to the position of the control vertices.
	 * This method is called after each update, any drastically slow down
	 * effects can therefore be observed now.
	 */
	protected void reevaluate() {
		// update sets the vertex count to 0 when the control points are too few for the order.
		// This branch then leaves the volume empty.
		if (getNumVertices() == 0) {
			PsDebug.error("No vertices to be evaluated found.");
			return;
		}

		PdVector[] vertices = getVertices();
		int indexOffset = 0;

		// The fast path only mixes control points with the cached R values. It is valid only while
		// the cache matches the current knots, weights and sizes.
		if (m_bMemSpeedUp) {
			PdVector[] controlVertices = m_controlVolume.getVertices();
			for (int h = 0; h < m_detail_Z; ++h)
				for (int i = 0; i < m_detail_X; ++i)
					for (int j = 0; j < m_detail_Y; ++j) {
						// This is the same sample index as in calcBaseFunctions: h*detX*detY +
						// i*detY + j.
						indexOffset = h * m_detail_X * m_detail_Y + i
								* m_detail_Y + j;
						for (int k = 0; k < vertices[indexOffset].getSize(); ++k)
							vertices[indexOffset].m_data[k] = 0.;
						for (int k = 0; k < m_controlVolume.getNumVertices(); ++k)
							vertices[indexOffset].add(nBaseSave[indexOffset][k],
									controlVertices[k]);
					}
			return;
		}

		// to be faster
		double last_x = m_knotVector[0].getLastEntry();
		double last_y = m_knotVector[1].getLastEntry();
		double last_z = m_knotVector[2].getLastEntry();
		double s = m_knotVector[0].getFirstEntry();
		double t = m_knotVector[1].getFirstEntry();
		double h = m_knotVector[2].getFirstEntry();

		// For knots [0,0,1,2,2] and detail 10 the step is 2/9. A detail of 1 would divide by zero,
		// and setDetail keeps it at 4 or more.
		double delta_s = (last_x - s) / (m_detail_X - 1);
		double delta_t = (last_y - t) / (m_detail_Y - 1);
		double delta_h = (last_z - h) / (m_detail_Z - 1);

		for (int k = 0; k < m_detail_Z; ++k) {
			s = m_knotVector[0].getFirstEntry();
			for (int j = 0; j < m_detail_X; ++j) {
				t = m_knotVector[1].getFirstEntry();
				for (int i = 0; i < m_detail_Y; ++i) {

					// Now calculate the position for this vertex.
					eval(vertices[k * m_detail_X * m_detail_Y + j * m_detail_Y
							+ i], s, t, h);

					t += delta_t;
					// The last sample is pulled just inside the range. At the last knot itself
					// every order-1 base value is 0, the denominator vanishes, and the point would
					// collapse to zero.
					if (t >= last_y) {
						t = last_y - 1e-10;
					}
				}
				s += delta_s;
				if (s >= last_x) {
					s = last_x - 1e-10;
				}
			}
			h += delta_h;
			if (h >= last_z) {
				h = last_z - 1e-10;
			}
		}
	}

	/**
	 * Retrun true if a number is closed to zero. Therefore eps = 1e-10 is set
	 * in this method.
	 * 
	 * @param aNumber
	 * 
	 * @return
	 */
	private boolean isZero(double aNumber) {
		// 1e-10 is the same margin used to pull samples inside the knot range.
		if (Math.abs(aNumber) < (1E-10)) {
			return true;
		}
		return false;
	}

	/**
	 * Handle updates coming from contained control quads. <br>
	 * 
	 * @param event
	 * @return boolean
	 */
	public boolean update(Object event) {
		if (event == m_controlVolume) {
			
			// Each axis needs at least order control points for the open knot vector and its base
			// functions.
			if ((m_numControlColumns < m_order[0]) || (m_numControlRows < m_order[1]) || (m_numControlLevels < m_order[2]))
				// Not enough control points, so set to zero.
				setNumVertices(0);
			else if (getNumVertices() == 0)
				// Apply to new low, but enough amount of control points
				setNumVertices(m_detail_Y * m_detail_X * m_detail_Z);

			// These cube counts use the open-axis formulas and are rebuilt whenever they differ.
			if (m_controlVolume.getNumCubes() != (m_numControlRows - 1)
					* (m_numControlColumns - 1) * (m_numControlLevels - 1))
				initControlVolumeQuads();
			
			if (getNumCubes() != (m_detail_X - 1) * (m_detail_Y - 1)
					* (m_detail_Z - 1))
				initQuads();

			// && binds tighter than ||, so the second size is only checked when the cache has
			// rows.
			if (m_bMemSpeedUp
					&& (getNumVertices() != nBaseSave.length || nBaseSave.length > 0
							&& m_controlVolume.getNumVertices() != nBaseSave[0].length))
				// sizes may have changed
				calcBaseFunctions();

			// Knots and weights are repaired before reevaluate reads them. Both repairs rebuild
			// the cache through initKnotVector.
			repairKnotVector();
			repairWeightVector();
			reevaluate();
			// event is this object, not the control volume, so this call goes straight to
			// super.update and does not recurse.
			return update(this);
		}
		return super.update(event);
	}

	/**
	 * The vertex list is updated automatically all the time, do not add
	 * vertices any longer.
	 */
	public int addVertex(PdVector aVertex) {
		// The vertices are fully determined by the detail and the control volume, so external
		// additions are refused.
		return -1;
	}

	/** Do not add elements any longer. */
	public int addElement(PiVector anElement) {
		return -1;
	}

	/**
	 * Normally its not possible to remove vertices of a volume (no data/vertex
	 * to remove)
	 */
	public int[] removeElement(int aVertexIn) {
		return null;
	}

	/**
	 * Normally its not possible to remove vertices of a volume (no data/vertex
	 * to remove)
	 */
	public int[] removeVertex(int aVertexIn) {
		return null;
	}

	/**
	 * This function will calculate all N-Base functions for all s and t. This
	 * calculation will be precalculated and therefore needs more memory.
	 */
	protected void calcBaseFunctions() {
		// The cache holds one row per sample and one column per control point. The default is 1000
		// x 27 doubles.
		nBaseSave = new double[getNumVertices()][m_controlVolume
				.getNumVertices()];

		// to be faster
		double last_x = m_knotVector[0].getLastEntry();
		double last_y = m_knotVector[1].getLastEntry();
		double last_z = m_knotVector[2].getLastEntry();
		double s = m_knotVector[0].getFirstEntry();
		double t = m_knotVector[1].getFirstEntry();
		double h = m_knotVector[2].getFirstEntry();

		double delta_s = (last_x - s) / (m_detail_X - 1);
		double delta_t = (last_y - t) / (m_detail_Y - 1);
		double delta_h = (last_z - h) / (m_detail_Z - 1);

		for (int m = 0; m < m_detail_Z; ++m) {
			s = m_knotVector[0].getFirstEntry();

			for (int j = 0; j < m_detail_X; ++j) {
				t = m_knotVector[1].getFirstEntry();

				for (int i = 0; i < m_detail_Y; ++i) {

					double denominator = RBaseDenominator(m_order, s, t, h);
					// Where the denominator vanishes, all R values are stored as 0, the same
					// result eval gives.
					if (isZero(denominator)) {
						for (int k = 0; k < m_controlVolume.getNumVertices(); ++k) {

							nBaseSave[m * m_detail_X * m_detail_Y + j
									* m_detail_Y + i][k] = 0;
						}
					} else {
						for (int k = 0; k < m_controlVolume.getNumVertices(); ++k) {

							nBaseSave[m * m_detail_X * m_detail_Y + j * m_detail_Y
									+ i][k] = RBaseNumerator(k, m_order, s, t, h)
									/ denominator;
						}
					}
					t += delta_t;
					if (t >= last_y)
						t = last_y - 1e-10;
				}
				s += delta_s;
				if (s >= last_x)
					s = last_x - 1e-10;
			}
			h += delta_h;
			if (h >= last_z)
				h = last_z - 1e-10;
		}

	}

	/**
	 * Repares the knot vector if it is inconsistent to the actual number of
	 * controlpoint rows, columns and levels.
	 */
	protected void repairKnotVector() {
		if (m_numControlColumns
				+ (isClosedX() ? 1 : m_order[X_AXIS]) != m_knotVector[X_AXIS]
				.getSize()
				|| m_numControlRows
						+ (isClosedY() ? 1 : m_order[Y_AXIS]) != m_knotVector[Y_AXIS]
						.getSize()
				|| m_numControlLevels
						+ (isClosedZ() ? 1 : m_order[Z_AXIS])
						!= m_knotVector[Z_AXIS].getSize()) {
			initKnotVector();
		}
	}

	/**
	 * Check whether the vetor containing the weigths is coherent to the actual
	 * number of ctrlpoints. If not, we will reinit it, if possible keeping all
	 * values.
	 */
	protected void repairWeightVector() {

		if (m_controlPointWeights.getSize() != m_controlVolume.getNumVertices()) {
			// The existing weights are kept up to the new count and the rest are set to 1. For
			// example, 27 weights and 36 points keep 27 and add 9 ones.
			int maxNumWeights = m_controlPointWeights.getSize(), maxNumControlPoints = m_controlVolume
					.getNumVertices();
			int i;

			PdVector newWeights = new PdVector(maxNumControlPoints);

			for (i = 0; i < maxNumWeights && i < maxNumControlPoints; ++i) {
				newWeights.m_data[i] = m_controlPointWeights.m_data[i];
			}

			for (; i < maxNumControlPoints; ++i) {
				newWeights.m_data[i] = 1;
			}

			setWeights(newWeights);
			return;
		}
	}

	/**
	 * Sets the number of evaluated vertices in each direction. All components
	 * have to be higher than 3.
	 * 
	 * @param xDetail
	 * @param yDetail
	 * @param zDetail
	 */
	public void setDetail(int xDetail, int yDetail, int zDetail) {
		// A minimum of 4 keeps detail-1 above zero in the step sizes and leaves at least three
		// cells per axis.
		if (xDetail < 4)
			xDetail = 4;
		if (yDetail < 4)
			yDetail = 4;
		if (zDetail < 4)
			zDetail = 4;

		m_detail_X = xDetail;
		m_detail_Y = yDetail;
		m_detail_Z = zDetail;

		// Vertices and cubes are resized first, then update rebuilds the cache and re-evaluates
		// because the sizes changed.
		setNumVertices(m_detail_X * m_detail_Y * m_detail_Z);
		initQuads();
		update(m_controlVolume);
	}

	/** Returns the number of evaluated vertices. */
	public int getDetail() {
		return getNumVertices();
	}

	/**
	 * Return quad set holding control points for this Nurbs patch.
	 * 
	 * @return PgCubeSet holding the control points of this Nurbs object
	 */
	public PgCubeSet getControlVolume() {
		return m_controlVolume;
	}

	public int getNumControlRows() {
		return m_numControlRows;
	}

	public int getNumControlPoints() {
		return m_controlVolume.getNumVertices();
	}

	public int getNumControlColumns() {
		return m_numControlColumns;
	}

	public int getNumControlLevels() {
		return m_numControlLevels;
	}

	public PdVector getControlWeights() {
		return m_controlPointWeights;
	}

	public PdVector[] getControlPoints() {
		return m_controlVolume.getVertices();
	}

	public PdVector[] getKnotVector() {
		return m_knotVector;
	}

	public int[] getOrders() {
		return m_order;
	}

	/**
	 * Sets the order of one parameter axis. Only 2,...,6 are accepted.
	 */
	public void setOrder(int aOrder, int axis) {
		// Ensure that order smaller than 2 stays of (NO Straight lines)
		if (aOrder >= 2 && aOrder <= 6) {
			// Order 2 is linear. The knot vector and cache are rebuilt before the update
			// re-evaluates.
			m_order[axis] = aOrder;
			initKnotVector();
			// This triggers the control volume's update with the new order.
			m_controlVolume.update(m_controlVolume);
		} else
			PsDebug.warning("Entered order is to small/big. "
					+ "Only 2,...,6 are allowed.");
	}

	/** Is u-direction periodic? */
	public boolean isClosedX() {
		return m_bIsClosedX;
	}

	/** Set parameter direction to be periodic. */
	public void setClosedX(boolean isClosed) {
		// Closing an axis changes the knot size and the cube counts of both meshes, so all three
		// are rebuilt.
		m_bIsClosedX = isClosed;
		initKnotVector();
		initQuads();
		initControlVolumeQuads();
	}

	/** Is v-direction periodic? */
	public boolean isClosedY() {
		return m_bIsClosedY;
	}

	/** Set parameter direction to be periodic. */
	public void setClosedY(boolean isClosed) {
		m_bIsClosedY = isClosed;
		initKnotVector();
		initQuads();
		initControlVolumeQuads();
	}

	/** Is w-direction periodic? */
	public boolean isClosedZ() {
		return m_bIsClosedZ;
	}

	/** Set parameter direction to be periodic. */
	public void setClosedZ(boolean isClosed) {
		m_bIsClosedZ = isClosed;
		initKnotVector();
		initQuads();
		initControlVolumeQuads();
	}

	/** Returns if the actual patch is using memeroy-speedup or not. */
	public boolean isUsingMemSpeedup() {
		return m_bMemSpeedUp;
	}

	/**
	 * Any axis value other than 0, 1 or 2 counts as open.
	 */
	private boolean isClosed(int axis) {
		if (axis == X_AXIS && isClosedX())
			return true;
		if (axis == Y_AXIS && isClosedY())
			return true;
		if (axis == Z_AXIS && isClosedZ())
			return true;
		
		return false;
	}
}
