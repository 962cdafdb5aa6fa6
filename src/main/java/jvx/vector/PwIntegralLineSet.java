package jvx.vector;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import jv.geom.PgElementSet;
import jv.geom.PgPolygonSet;
import jv.geom.PgVectorField;
import jv.number.PuDouble;
import jv.number.PuInteger;
import jv.object.PsActionSupport;
import jv.object.PsConfig;
import jv.object.PsDebug;
import jv.object.PsObject;
import jv.project.PgGeometry;
import jv.project.PvDisplayIf;
import jv.vecmath.PdBary;
import jv.vecmath.PiVector;

import jvx.geom.PgPolygonOnElementSet;
import jvx.numeric.PnElementRK;
import jvx.numeric.PnGeodesicRK;
import jvx.numeric.PnVertexRK;
import jvx.numeric.PnVertexRKIgnoreDirection;
import jvx.project.PjWorkshop;

/**
 * Workshop that traces integral lines of a vector field on a triangulated PgElementSet, one line
 * starting at the barycenter of every elemStep-th element, and shows them as a PgPolygonSet.
 */
public class PwIntegralLineSet extends PjWorkshop {
	
	protected PuInteger m_vfIndex;
	protected PuDouble m_stepsize;
	protected PuInteger m_numSteps;
	protected PuInteger m_whichElements;

	protected PgPolygonSet m_lines = null;
	protected PgElementSet m_elemset = null;
	private PsActionSupport m_actionSupport = new PsActionSupport();
	protected boolean m_bFast = false;
	protected boolean m_bBackward = false;
	protected boolean m_bLimitNumLinesPerElement= false;
	protected PuInteger m_maxNumLinesPerElement;
	
	protected boolean m_bIgnoreDir = false;

public PwIntegralLineSet() {
		super(PsConfig.getMessage(51067));
		setModal(false);

		// parameters, vector field index, step size, num steps
		m_vfIndex = new PuInteger(PsConfig.getMessage(54096), null);
		m_stepsize = new PuDouble(PsConfig.getMessage(54097), null);
		m_numSteps = new PuInteger(PsConfig.getMessage(54098), null);
		m_whichElements = new PuInteger(PsConfig.getMessage(54099), null);
		m_maxNumLinesPerElement= new PuInteger(PsConfig.getMessage(54300), null);

		// subclasses call init() themselves
		if (getClass() == PwIntegralLineSet.class)
			init();
	}
	public void init() {
		super.init(); 


		// The vector field index is 1-based; 0 means that no field is selected.
		m_vfIndex.setDefBounds(0, 0, 1, 2);
		m_vfIndex.setDefValue(0);
		m_vfIndex.init();
		
		// update Vector field index bounds if already setGeometry was called
		if (m_elemset != null)
			update(m_elemset);
			
		m_stepsize.setDefBounds(0.001, 1.0, 0.01, 0.1);
		m_stepsize.setDefValue(0.4);
		m_stepsize.init();
		
		m_numSteps.setDefBounds(1, 200, 1, 25);
		m_numSteps.setDefValue(20);
		m_numSteps.init();
		
		m_whichElements.setDefBounds(1, 1000, 1, 10);
		m_whichElements.setDefValue(1);
		m_whichElements.init();
		
		m_maxNumLinesPerElement.setDefBounds(1, 1000, 1, 5);
		m_maxNumLinesPerElement.setDefValue(3);
		m_maxNumLinesPerElement.init();

		// remove last integral lines
		removeIntegralLines();
	}

	public void setGeometry(PgGeometry geo) {
		if (!(geo instanceof PgElementSet)) {
			PsDebug.warning("geometry is no PgElementSet");
			return;
		}
		PgElementSet geom = (PgElementSet) geo;
		// Start points are barycenters with three equal weights, so only triangles are accepted.
		if (geom.getDimOfElements() != 3) {
			PsDebug.warning("Geometry is not triangulated - aborted.");
			return;
		}
		// Drop the listener on the previous geometry before registering on the new one.
		if (m_elemset !=null)
			removeGeometry();
		super.setGeometry(geom);
		m_elemset = geom;
		// register listener
		if (m_elemset!=null) {
			m_elemset.addUpdateListener(this);
			update(m_elemset);
		}
	}
	public void removeGeometry() {
		// unregister listener
		m_elemset.removeUpdateListener(this);
		m_elemset = null;
		super.removeGeometry();
	}
	public void setDisplay(PvDisplayIf disp) {
		if (m_display != null) {
			if (m_lines != null)
				m_display.removeGeometry(m_lines);
		}
		super.setDisplay(disp);
		if (m_display != null) {
			if (m_lines != null)
				m_display.addGeometry(m_lines);
		}
	}
	// update method called after project related event e.g. by initialization
	public boolean update(Object source) {
		if (source == null)
			return true;
		else if (source == m_elemset) {
			int nvf = m_elemset.getNumVectorFields();
			// Valid indices run from 1 to nvf. With no fields, bounds and value are forced to 0 so
			// makeIntegralLines() refuses to run.
			if (nvf > 0) {
				m_vfIndex.setBounds(1, nvf, 1,2);
				m_vfIndex.update(m_vfIndex);
			} else {
				m_vfIndex.setBounds(0, 0, 1,2);
				m_vfIndex.setValue(0);
				m_vfIndex.update(m_vfIndex);
			}
			return super.update(null);
		}
		return super.update(source);
	}
	public void setStepSize(double step) {
		m_stepsize.setValue(step);
	}
	public void setFast(boolean flag) {
		m_bFast = flag;
		update(this);
	}
	public boolean getFast () {
		return m_bFast;
	}
	public void setBackwardIntegration(boolean flag) {
		m_bBackward = flag;
		update(this);
	}
	public boolean getBackwardIntegration () {
		return m_bBackward;
	}
	public void setLimitNumLinesPerElement(boolean flag) {
		m_bLimitNumLinesPerElement = flag;
		update(this);
	}
	public boolean getLimitNumLinesPerElement () {
		return m_bLimitNumLinesPerElement;
	}
	public void setMaxNumLinesPerElement(int val) {
		// Negative values become 0, and the bounds are widened to include val before it is set.
		if (val < 0)
			val = 0;
		if (m_maxNumLinesPerElement.getMax() < val)
			m_maxNumLinesPerElement.setBounds(m_maxNumLinesPerElement.getMin(),val);
		if (m_maxNumLinesPerElement.getMin() > val)
			m_maxNumLinesPerElement.setBounds(val,m_maxNumLinesPerElement.getMax());
		m_maxNumLinesPerElement.setValue(val);
		m_maxNumLinesPerElement.update(null);
	}
	public int getMaxNumLinesPerElement () {
		return m_maxNumLinesPerElement.getValue();
	}
	public void setIgnoreDirection(boolean flag) {
		m_bIgnoreDir= flag;
		update(this);
	}
	public boolean getIgnoreDirection() {
		return m_bIgnoreDir;
	}
	public double getStepSize() {
		return  m_stepsize.getValue();
	}
	public void setNumSteps(int num) {
		m_numSteps.setValue(num);
	}

	public int getNumSteps() {
		return m_numSteps.getValue();
	}

	// set vector field index for mapping. Notice that index of PP is +1
	public void setVectorFieldIndex(int vfIndex) {
		m_vfIndex.setValue(vfIndex+1);
	}
	public int getVectorFieldIndex() {
		return m_vfIndex.getValue()-1;
	}

	// make integral lines on each element start at the corresponding 
	// barycenter
	public void makeIntegralLines() {
		if (m_elemset == null) {
			PsDebug.warning("no geometry, use setGeometry(...).");
			return;
		}
		// Rejects 0, meaning no field, and indices beyond the current number of fields.
		if (m_vfIndex.getValue() <= 0 || m_vfIndex.getValue() > m_elemset.getNumVectorFields()) {
			PsDebug.warning("no valid vector field selected");
			return;
		}
		boolean wasNull = (m_lines == null);
		PgVectorField vf = m_elemset.getVectorField(m_vfIndex.getValue()-1);
		double stepsize = m_stepsize.getValue();
		int numsteps = m_numSteps.getValue();
		int whichElements = m_whichElements.getValue();
		
		int [] elementCount = null;
		int maxNumLines=-1;
		// A fresh counter per call, so the per-element limit applies to one computation only.
		if (m_bLimitNumLinesPerElement) {
			elementCount=new int[m_elemset.getNumElements()];
			maxNumLines= m_maxNumLinesPerElement.getValue();
		}
	
		// m_lines is passed in so it is reused and overwritten. It is added to the display only
		// when it was first created.
		m_lines = makeIntegralLines(
			m_elemset,
			vf, 
			m_lines, 
			stepsize, 
			numsteps,
			whichElements,
			m_bFast,
			m_bIgnoreDir,
			m_bBackward,
			maxNumLines,
			elementCount
		);

		// add geometry at first experiment
		if (wasNull && (m_lines != null) && (m_display != null)) 
			m_display.addGeometry(m_lines);
		// regardless of whether there are results update it
		if (m_lines != null)
			m_lines.update(m_lines);
	}

	// get last computed integral lines 
	public PgPolygonSet getIntegralLines() {
		return m_lines;
	}

	// remove last created integral lines
	public void removeIntegralLines() {
		if (m_lines != null) {
			if (m_display != null) {
				m_display.removeGeometry(m_lines);
				m_display.update(null);
			}
			m_lines = null;
		}
	}

	// extended to fire events separately
	public void addActionListener(ActionListener listener) {
		m_actionSupport.addActionListener(listener);
	}

	// extended to fire events separately
	public void removeActionListener(ActionListener listener) {
		m_actionSupport.removeActionListener(listener);
	}

	/**
	 * Used by the inspector to announce a finished computation.
	 */
	protected void fireAction(ActionEvent event) {
		m_actionSupport.fireAction(event);
	}
		
	// method called by close-button in upper right corner
	public void cancel() {
		// unregister & remove integral lines
		removeIntegralLines();
		super.cancel();
	}
	public static PgPolygonSet makeIntegralLines(
		PgElementSet geom,
		PgVectorField vec,
		PgPolygonSet out,	// polygon output field
		double stepsize,	// integration step size
		int numSteps
	) {
		return makeIntegralLines(geom, vec, out, stepsize, numSteps, 1, false, false, false, -1, null);
	}
	public static PgPolygonSet makeIntegralLines(
		PgElementSet geom,
		PgVectorField vec,
		PgPolygonSet out,	// polygon output field
		double stepsize,	// integration step size
		int numSteps,		// number of integration steps forward/backward
		int elemStep		// element step 1=compute line on each element.
	) {
		return makeIntegralLines(geom, vec, out, stepsize, numSteps, elemStep, false, false, false, -1, null);
	}
	/**
	 * Builds all lines into out, creating out when null. If maxLinesPerElement > 0, an
	 * elementCount array passed in keeps counts from earlier calls; otherwise a new one is
	 * allocated.
	 */
	public static PgPolygonSet makeIntegralLines(
		PgElementSet geom,
		PgVectorField vec,
		PgPolygonSet out,	// polygon output field
		double stepsize,	// integration step size
		int numSteps,		// number of integration steps forward/backward
		int elemStep,		// element step 1=compute line on each element.
		boolean fast,		// use only one order Euler method if true
		boolean ignoreDir,	// ignore direction for integration
		boolean backward,	// integrate backward as well
		int maxLinesPerElement, // max number of lines touching one element, if < 1 ignore elementCount
		int [] elementCount	// if lines per element are limits, input array with element counter
	) {
		if (geom == null) {
			PsDebug.warning("missing geometry");
			return null;
		}
		// Only warns; the computation still runs.
		if (geom.getDimOfElements() != 3)
			PsDebug.warning("geometry is not triangulated");
		if (vec == null) {
			PsDebug.warning("missing vector field");
			return null;
		}
		int dim = geom.getDimOfVertices();
		if (out == null) {
			out = new PgPolygonSet(dim);
			out.setName(PsConfig.getMessage(45017) + " " + vec.getName() + " [" + PsObject.getNumObjects() + "]");
			out.setGlobalPolygonSize(1.0);
		}
			
		int numElements = geom.getNumElements();
		// Output is emptied on every call, so a reused set holds only the new lines.
		out.setNumVertices(0);
		out.setNumPolygons(0);
		out.showVertices(false);

		// start integration points are the barycenters of the elements
		PdBary mid = new PdBary(1.0/3.0, 1.0/3.0, 1.0/3.0);

		// Now compute integral line for each barycentric start point
		PnGeodesicRK rk;
		// basedOn 0: vector field given on vertices
		if (vec.getBasedOn() == 0) {
			if (ignoreDir) {
				rk = new PnVertexRKIgnoreDirection(geom);
				((PnVertexRKIgnoreDirection)rk).setVectorField(vec);
			} else {
				rk = new PnVertexRK(geom);
				((PnVertexRK)rk).setVectorField(vec);
			}
		} else {
			rk = new PnElementRK(geom);
			((PnElementRK)rk).setVectorField(vec);
		}
		rk.setFirstOrder(fast);
		
		if (maxLinesPerElement > 0 && elementCount==null)
			elementCount= new int[numElements];
		PgPolygonOnElementSet fwPolyOn = new PgPolygonOnElementSet(geom);
		PgPolygonOnElementSet bwPolyOn = null;
		PdBary bwVertex[] = null;
		PiVector bwAddPoly = null;
		if (backward)
			bwPolyOn= new PgPolygonOnElementSet(geom);
		int bwNumP = 0;
	
		// Index in out of the next vertex added. It must stay equal to out.getNumVertices() for
		// the polygon entries to be right.
		int vertexInd= 0;
		// i advances by elemStep at the end. For example, elemStep 3 starts lines in elements 0,
		// 3, 6 and so on.
		for (int i = 0; i < numElements;) {
			rk.solve(fwPolyOn, i, mid, stepsize, numSteps);
			PdBary [] fwVertex= fwPolyOn.getVertexBary();
			
			int fwNumP = fwPolyOn.getNumVertices();
			int maxNumP = fwNumP;
			PiVector fwAddPoly= new PiVector(0);
			if (backward) {
				// Direction is restored right away so the next element's forward solve runs
				// forward.
				rk.setInvertDirection(true);
				rk.solve(bwPolyOn, i, mid, stepsize, numSteps);
				rk.setInvertDirection(false);
				bwVertex= bwPolyOn.getVertexBary();
				bwNumP = bwPolyOn.getNumVertices();
				if (bwNumP > fwNumP)
					maxNumP = bwNumP;
				bwAddPoly= new PiVector(0);
			}
			// Forward and backward vertices are interleaved in out: forward j, then backward j.
			for (int j = 0; j < maxNumP; j++) {
				if (j < fwNumP) {
					out.addVertex(fwPolyOn.getVertex(j));
					int currentElem= fwVertex[j].m_elementInd;
					fwAddPoly.addEntry(vertexInd);
					vertexInd++;
					// An element is counted once for each run of consecutive vertices inside it,
					// so a line that re-enters an element counts again.
					if (maxLinesPerElement > 0 && (j==0 || fwVertex[j-1].m_elementInd != currentElem)) {
						//current element is a new one
						if (elementCount[currentElem] < maxLinesPerElement)
							elementCount[currentElem]++;
						else {
							//oh, tough, must remove last vertex and do not use current polygon anymore
							vertexInd--;
							// The vertex just added is dropped. fwNumP = -1 makes j < fwNumP
							// false, which ends the forward line, but its earlier vertices stay.
							out.setNumVertices(out.getNumVertices()-1);
							fwAddPoly.setSize(fwAddPoly.getSize()-1);
							fwNumP= -1;
						}
					}
				}
				if (backward) {
					if (j < bwNumP) {
						out.addVertex(bwPolyOn.getVertex(j));
						int currentElem= bwVertex[j].m_elementInd;
						bwAddPoly.addEntry(vertexInd);
						vertexInd++;
						if (maxLinesPerElement > 0 && (j==0 || bwVertex[j-1].m_elementInd != currentElem)
							&& (j != 0 || fwNumP == -1)) {
							//current element is a new one
							// start element is already counted by the fw line unless that one was rejected
							if (elementCount[currentElem] < maxLinesPerElement)
								elementCount[currentElem]++;
							else {
								vertexInd--;
								out.setNumVertices(out.getNumVertices()-1);
								bwAddPoly.setSize(bwAddPoly.getSize()-1);
								bwNumP= -1;
							}
						}
					}
				}
			}
			// Joins both halves into one polygon from the backward end to the forward end. The
			// backward start point is dropped because it repeats the forward start. Example: bw
			// [1,3,5] is inverted to [5,3,1], trimmed to [5,3], then fw [0,2,4] is appended to
			// give [5,3,0,2,4].
			if (backward && bwAddPoly.getSize() > 1) {
				bwAddPoly.invert(); 
				int bs= bwAddPoly.getSize()-1;
				int fs= fwAddPoly.getSize();
				bwAddPoly.setSize(bs + fs);
				for (int k= 0; k < fs; k++)
					bwAddPoly.m_data[bs+k]= fwAddPoly.m_data[k];
				fwAddPoly.setSize(bs + fs);
				fwAddPoly.copy(bwAddPoly);
			}
			// Single-vertex lines give no polygon; their vertices are removed by
			// removeUnusedVertices().
			if (fwAddPoly.getSize() > 1)
				out.addPolygon(fwAddPoly);
			i += elemStep;
		}
		out.removeUnusedVertices();

		return out;
	}

}
