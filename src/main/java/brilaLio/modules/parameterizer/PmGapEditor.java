package brilaLio.modules.parameterizer;

import mineVik.PgPathOnCovering;
import mineVik.PnFrameField;

import brilaLio.covering.PgTextureMapOnCovering;
import brilaLio.geom.PgParamGeom;
import brilaLio.modules.PnModule;

import java.awt.Color;
import java.util.Vector;

import jv.geom.PgPolygon;
import jv.geom.PgPolygonSet;
import jv.number.PuBoolean;
import jv.number.PuDouble;
import jv.number.PuInteger;
import jv.object.PsDebug;
import jv.project.PgGeometryIf;
import jv.project.PvPickEvent;
import jv.project.PvPickListenerIf;
import jv.vecmath.PdBary;
import jv.vecmath.PdMatrix;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;
import jv.vecmath.PuMath;

import jvx.geom.PgPolygonOnElementSet;
import jvx.geom.PgVertexStar;
import jvx.geom.PwGeodesic;

import org.netlib.lapack.Dgesvd;
import org.netlib.lapack.Dgetrf;
import org.netlib.lapack.Dgetrs;
import org.netlib.util.intW;

public class PmGapEditor extends PnModule implements PvPickListenerIf
{
	protected final Object m_continueWaiter;
	
	protected	PuInteger		m_index;
	protected	PuDouble 		m_gapX;
	protected	PuDouble 		m_gapY;
	
	protected	PdVector 		m_cutDirection;
	protected	PdMatrix		m_matrix;
	
	protected	PuDouble		m_cutDirX;
	protected	PuDouble		m_cutDirY;
	
	protected 	PuInteger		m_scaleMult;
	
	private final boolean m_bFullRank = true;
	protected PuBoolean m_bShiftSolution;
	
	private	PgPolygonSet 		m_cutPaths;

	public PmGapEditor()
	{
		setName("Gap Editor");
		m_continueWaiter = new Object();
		m_bShiftSolution = new PuBoolean("1/2 Shift Singularities",this, false);
		// init is run only for this exact class, so a subclass must call it itself.
		// m_bShiftSolution is built here rather than in init, so its state survives a reinit.
		if (getClass() == PmGapEditor.class) init();
	}

  /**
   * Reinitialize the module.
   */
  public void init()
  {
		super.init();
		m_index = new PuInteger("Path Index");
		m_index.setDefBounds(0, 1, 1, 10);
		m_index.setDefValue(0);
		m_index.init();
		m_index.addUpdateListener(this);
		
		m_gapX = new PuDouble("Gap X Value");
		m_gapX.setDefBounds(-100, 100, 1, 5);
		m_gapX.setDefValue(0);
		m_gapX.init();
		m_gapX.addUpdateListener(this);
		m_gapY = new PuDouble("Gap Y Value");
		m_gapY.setDefBounds(-100, 100, 1, 5);
		m_gapY.setDefValue(0);
		m_gapY.init();
		m_gapY.addUpdateListener(this);
		
		m_cutDirX = new PuDouble("Cut X Direction");
		m_cutDirX.setDefBounds(-100, 100, 0.5, 1);
		m_cutDirX.setDefValue(0);
		m_cutDirX.init();
		m_cutDirX.addUpdateListener(this);
		m_cutDirY = new PuDouble("Cut Y Direction");
		m_cutDirY.setDefBounds(-100, 100, 0.5, 1);
		m_cutDirY.setDefValue(0);
		m_cutDirY.init();
		m_cutDirY.addUpdateListener(this);
		
		// No update listener is attached; the value is read only in refine and coarsen.
		m_scaleMult = new PuInteger("Scale Multiplier");
		m_scaleMult.setDefBounds(1, 10, 1, 1);
		m_scaleMult.setDefValue(5);
		m_scaleMult.init();
		
		setEnabled(false);
  }

	/** 
	 * Operations after new geometry has been selected.
	 */
	public boolean setGeometry(PgParamGeom geom) {
		if(!super.setGeometry(geom))return false;	
		if(m_cutPaths!=null) {
			m_display.removeGeometry(m_cutPaths);
			m_display.removePickListener(this);
		}
		m_cutPaths = null;
		
		return true;
	}

	/** 
	 * This method is started when a new gap editor is initialized. 
	 * It visualises the cut paths and initializes gap x and y values.
	 */
	public boolean start(){
		// Runs its setup once per geometry. setGeometry resets m_cutPaths to null to allow a
		// rerun.
		if(m_cutPaths!=null) return true;

		// initialize m_index
		int numPaths = m_geom.getCutPaths().length;
		m_index.setDefBounds(0, numPaths-1, 1, 10);
		m_index.setBounds(0, numPaths-1);
		m_index.setValue(0);
		m_index.init();
		// initialize x and y values 
		setGapSliders();
		// initialize cutDirection field
		computeMatrix();
		// computeMatrix must come first, because it allocates m_cutDirection, which
		// gapsToCutDirection fills.
		gapsToCutDirection();
		// display cut paths
		m_cutPaths = showPaths();
		m_cutPaths.setTagPolygon(0,11);
		m_cutPaths.update(m_cutPaths);
		m_display.update(m_cutPaths);	

		return true;
	}

	/** 
	 * Compute geodesics that correspond to the cut paths of the geometry, add the geodesics to the display and return them via PgPolygonSet. 
	 */
	private PgPolygonSet showPaths() {
		PgPolygonSet cutPaths = new PgPolygonSet(3);
		cutPaths.showVertices(false);
		cutPaths.setGlobalPolygonColor(new Color(0,63,63));
		
		cutPaths.setGlobalPolygonSize(4);
			
		PgPathOnCovering path[] = m_geom.getCutPaths();
		int numPaths = path.length;
		cutPaths.setNumPolygons(numPaths);
		cutPaths.setName("Cut Path");
		for(int i=0;i<numPaths;i++){
			// initialize a vector of verrtices and a vector of elements for the actual path
			PiVector index = path[i].getVertexIndices();
			int length = 	index.getSize();
			// Only the first halfLength+1 vertex indices are used. Index halfLength is the end
			// point; for 7 indices, halfLength is 3.
			int halfLength = (length-1)/2;
			PiVector triangleStrip = new PiVector(0);
			int stripLength = 0;
			
			// create a strip of faces for the actual path
			for(int j=0;j<halfLength;j++){
				PiVector star = path[i].getElementNeighbours()[j];
				int starSize = star.getSize();
				// enlarge the strip and append the new elements
				triangleStrip.setSize(stripLength+starSize);
				// Consecutive stars share their last/first element, so each star adds all but its
				// last element, and only the final star adds its last one too. Stars of sizes 3
				// and 4 give a strip of 2+4 = 6.
				for(int k=0; k<starSize-1;k++)triangleStrip.m_data[stripLength+k]=star.m_data[k];
				if(j==halfLength-1) {
					triangleStrip.m_data[stripLength+starSize-1]=star.m_data[starSize-1];
					stripLength++;
				}
				stripLength+=starSize-1;
			}
				
			// compute barycentric coordinates of the start point and the end point of the path
			int index0 = triangleStrip.m_data[0];
			PdBary bary0 = new PdBary();
			bary0.setElementInd(index0);
			PiVector element = m_geom.getElement(index0);
			// The start point is placed at the element corner that equals the path's first vertex.
			// Any other case falls through to the third corner.
			if(element.m_data[0]==index.m_data[0]) bary0.set(1,0,0); else
			if(element.m_data[1]==index.m_data[0]) bary0.set(0,1,0); else
			bary0.set(0,0,1);
			int index1 = triangleStrip.m_data[stripLength-1];
			PdBary bary1 = new PdBary();
			bary1.setElementInd(index1);
			element = m_geom.getElement(index1);
			if(element.m_data[0]==index.m_data[halfLength]) bary1.set(1,0,0); else
			if(element.m_data[1]==index.m_data[halfLength]) bary1.set(0,1,0); else
			bary1.set(0,0,1);
			
			// compute shortest original path and a portion of the planar path
			PgPolygonOnElementSet poly = PwGeodesic.getShortest(m_geom,bary0, triangleStrip.m_data[0], 
				bary1, triangleStrip.m_data[stripLength-1], triangleStrip, null, null, null, null,null, null, null, null,null);
				
			// append the shortest path at the end of the existing polygon
      PgPolygon cp = poly.getPolygon();
      int nv  = cp.getNumVertices();
      int nov = cutPaths.getNumVertices();
      cutPaths.setNumVertices(nov + nv);
      PiVector polyIndex = new PiVector(nv);
      for(int j=0; j<nv; j++) {
				// The vertices of each geodesic are appended after those already stored, and
				// polygon i refers to them by these global indices.
				polyIndex.m_data[j] = nov+j;
				cutPaths.setVertex(nov+j, cp.getVertex(j));
      }
      cutPaths.setPolygon(i, polyIndex); 
		}
		m_display.addGeometry(cutPaths);
		m_display.selectGeometry(cutPaths);
		m_display.update(null);
		
		m_display.addPickListener(this);
		return cutPaths;
	}

	/** 
	 * This method is called when path index was changed or when an element was marked. It sets the gap slider values according to the gap values stored in the geometry.
	 */
	private void setGapSliders(){
		int index = m_index.getValue();
		
		// Gaps are stored as an x,y pair per path at 2*index and 2*index+1; cut directions use the
		// same layout.
		m_gapX.setValue(m_geom.getGaps().m_data[2*index+0]); 
		m_gapY.setValue(m_geom.getGaps().m_data[2*index+1]); 
	}

	/** 
	 * This method is called when path index was changed or when an element was marked. It sets the cut direction slider values according to the values stored in the cutDirection vector.
	 */
	private void setCutDirSliders(){
		int index = m_index.getValue();

		m_cutDirX.setValue(m_cutDirection.m_data[2*index+0]);
		m_cutDirY.setValue(m_cutDirection.m_data[2*index+1]);
	}
  
  
	/** Make module react on changes in `PnModule'. */
	public boolean update(Object event)
	{
		// shift option was toggled
		if(event==m_bShiftSolution)
		{
			// Toggling the shift only changes the right-hand side of the solve, so the gaps are
			// recomputed from the current directions without rebuilding the matrix.
			cutDirectionToGaps();
			setGapSliders();
			return true;
		}else
		// path index has changed, mark the corresponding polygon
		if(event == m_index){
			int selInd = m_index.getValue();
			// Tag 11 marks the selected path. It is cleared on all polygons first, so exactly one
			// polygon stays tagged.
			for(int i=0; i<m_cutPaths.getNumPolygons();i++){
				m_cutPaths.clearTagPolygon(i, 11);
			}
			m_cutPaths.setTagPolygon(selInd, 11);
			m_cutPaths.update(m_cutPaths);
			m_display.update(m_cutPaths);
			setGapSliders();
			setCutDirSliders();
		}else
		// x value of gap has changed 
		if(event == m_gapX){
			int index = m_index.getValue();
			m_geom.getGaps().m_data[2*index+0] = m_gapX.getValue(); 
			// A gap edit writes into the geometry's gap vector, then rebuilds the matrix, because
			// it depends on the gaps, and then the directions.
			computeMatrix();
			gapsToCutDirection();
			setCutDirSliders();
		}else
		// y value of gap has changed 
		if(event == m_gapY){
			int index = m_index.getValue();
			m_geom.getGaps().m_data[2*index+1] = m_gapY.getValue(); 
			computeMatrix();
			gapsToCutDirection();
			setCutDirSliders();
		}else
		// x value of cutDirection has changed 
		if(event == m_cutDirX){
			int index = m_index.getValue();
			// A direction edit keeps the current matrix and solves for new gaps.
			m_cutDirection.m_data[2*index+0] = m_cutDirX.getValue(); 

			cutDirectionToGaps();
			setGapSliders();
		}else
		// y value of cutDirection has changed 
		if(event == m_cutDirY){
			int index = m_index.getValue();
			m_cutDirection.m_data[2*index+1] = m_cutDirY.getValue(); 

			cutDirectionToGaps();
			setGapSliders();
		}
			else return super.update(event);
		
		return true;
	}
	
	/** 
	* Set cut directions vector according to the gap values
	*/
	private void gapsToCutDirection(){
		PdVector gap = m_geom.getGaps();
		
		int numPaths = m_geom.getCutPaths().length;
		int numGaps = gap.getSize();
		if(numGaps<numPaths) {
			PsDebug.warning("Missing gap variables.");
			return;
		}
			
		// Cut direction is the product of the first 2n rows of m_matrix with the gaps; the corner
		// rows are not used here.
		for(int i=0;i<2*numPaths; i++){
			m_cutDirection.m_data[i] = 0;
			for(int j=0;j<2*numPaths; j++)m_cutDirection.m_data[i]+=m_matrix.m_data[i][j]*gap.m_data[j];
		}		

		setCutDirSliders();
	}
	 
	/**
	* Set gaps according to the cut direction. We are solving for m_gap, s.t. m_matrix*m_gap = m_cutDir
	 */
	private void cutDirectionToGaps(){
		PdVector gap = m_geom.getGaps();
		
		int numPaths = m_geom.getCutPaths().length;
		int numGaps = gap.getSize();
		if(numGaps<numPaths) {
			PsDebug.warning("Missing gap variables.");
			return;
		}
		
		PdMatrix matrix = PdMatrix.copyNew(m_matrix);
		
		// this part only correct for full rank matrices!!!!
			
		// solve system of linear equation via LU
		intW info = new intW(0);
		int n = 2*numPaths;
		int m = 2*numPaths;
		// The normal equations A = MᵀM run over all 2n+2 rows of m_matrix, so the two corner rows
		// also enter the fit, and A is a square 2n×2n matrix. It is stored column-major (entry j,k
		// at j+k*n) as LAPACK expects. For two paths, M is 6×4 and A is 4×4.
		double A[] = new double[n*m];
		for (int j = 0; j < n; j++)
			for (int k = 0; k < m; k++){
				A[j+k*n] = 0;
				for (int i = 0; i < 2*numPaths+2; i++)
		 			A[j+k*n] += matrix.m_data[i][j]*matrix.m_data[i][k];
			}
			
		int ipiv[] = new int [m];
		Dgetrf.dgetrf(n,m,A,0,n,ipiv,0,info);
		if (info.val != 0) {
	  		System.err.println("LU failed: " + info.val);
			return;
		}

		// The right-hand side is Mᵀ times the target vector. The target holds m_cutDirection in
		// the first 2n rows and 0 in the two corner rows, or 0.5 in them when the shift option is
		// set.
		double rhs[][] = new double[1][m];
		for(int i=0;i<m;i++){
			rhs[0][i] = 0;
			// rhs = A^tv	
			for(int j=0;j<2*numPaths; j++) rhs[0][i] += m_cutDirection.m_data[j]*matrix.m_data[j][i];
			// if m_bShiftSolution is true, add half of the two fixed corner rows to the right hand side
			if(m_bShiftSolution.getState()){
				rhs[0][i] += matrix.m_data[2*numPaths][i]*0.5;
				rhs[0][i] += matrix.m_data[2*numPaths+1][i]*0.5;
			}
		}
		
		// The solution is then rounded into the gaps with Math.round, so halves go up: 2.5 becomes
		// 3 and -2.5 becomes -2.
		String trans = "N";
		Dgetrs.dgetrs(trans, n, 1, A, 0, m, ipiv, 0, rhs[0], 0, m, info);
		if (info.val != 0) {
			System.err.println("Solving from LU failed: " + info.val);
		}
		
		// round the solution into the gap variables
		for(int i=0;i<2*numPaths;i++)	gap.m_data[i] = Math.round(rhs[0][i]);
		
		// check if the gap variables solve the system of equation properly
		PdVector testCutDirection = new PdVector(2*numPaths);
		testCutDirection.setConstant(0);
		for(int i=0;i<2*numPaths; i++) for(int j=0;j<2*numPaths; j++)testCutDirection.m_data[i]+=m_matrix.m_data[i][j]*gap.m_data[j];
		for(int i=0;i<2*numPaths; i++) if(testCutDirection.m_data[i]!=m_cutDirection.m_data[i]){
			int index = i/2;
			String dir;
			if(i%2==0) dir="u"; else dir="v";
			PsDebug.message("Path "+index+" direction "+dir+" not correct, it is "+(testCutDirection.m_data[i])+" instead of "+(m_cutDirection.m_data[i])+".");
		}
	}
	
	/**
	* Compute a system, that connects gap variables with cutDirections, s.t. for the true gap values said system has shared-variables-solution, where prescribed variables are known boundary Jacobians. 
	 */
	private void computeMatrix() {
		
		PdVector gap = m_geom.getGaps();
		int numGaps = gap.getSize();

		PgPathOnCovering path[] = m_geom.getCutPaths();
		int numPaths = path.length;
		
		// Each row is an equation over 4n unknowns: the 2n gap variables first, then two
		// start-constraint variables per path at 2n+2i and 2n+2i+1. Only the gap part is kept in
		// the matrix, which has 2n+2 rows for 2n columns.
		m_matrix = new PdMatrix(2*numPaths+2,2*numPaths);
		m_cutDirection = new PdVector(2*numPaths);
		
		// m_matrix and m_cutDirection are allocated before this check, so an early return still
		// leaves zero-filled arrays of the right size for later callers.
		if(numGaps<numPaths) {
			PsDebug.warning("Missing gap variables.");
			return;
		}
		
		// initialize texture map
		PgTextureMapOnCovering texMap = new PgTextureMapOnCovering();
		texMap.setGeometry(m_geom);
		texMap.setCutPaths(m_geom.getCutPaths(), m_geom.getBridges(), m_geom.getSharpConstraints());
		// The symbolic summands depend on the gaps, so the matrix must be rebuilt whenever a gap
		// changes. The loop below mutates these summands, so later steps read what earlier steps
		// appended.
		texMap.makeSummandFromGaps(gap);
		
		Vector softConstraintsInds = new Vector();
		Vector softConstraintsVals = new Vector();
		int symmOrder = m_geom.getCovering().getSymmetryOrder();
		
		for(int i=0;i<numPaths;i++){
			// initialize a vector of verrtices and a vector of elements for the actual path
			PiVector index = path[i].getVertexIndices();
			int length = 	index.getSize();
			int halfLength = (length-1)/2;
			
			// set start constraint index and values for start of the actual path
			PiVector constrInd = new PiVector(2);
			constrInd.m_data[0] = 2*numPaths+2*i;
			constrInd.m_data[1] = 2*numPaths+2*i+1;
			PdVector constrVal[] = new PdVector[2];
			// Unit vectors (1,0) and (0,1) make the path's own start variables the u and v
			// coordinates at the path start.
			constrVal[0] = new PdVector(1,0);
			constrVal[1] = new PdVector(0,1);
			PiVector actSummandInds = null;
			PiVector elementIndex;
			PdVector actSummandVals[] = null; 
			PiVector layer = null;
			PiVector locInd;
			int starSize = 0;
			// compute equations for texture coordinates of the middle points of the polygon
			for(int j=0;j<halfLength;j++){
				elementIndex = path[i].getElementNeighbours()[j];
				layer = path[i].getElementLayers()[j];
				locInd = path[i].getVertexLocInd()[j];
				
				starSize = elementIndex.getSize();
				
				actSummandInds = texMap.getSymbolicSummandInds()[elementIndex.m_data[0]][locInd.m_data[0]];
				actSummandVals = texMap.getSymbolicSummandVals()[elementIndex.m_data[0]][locInd.m_data[0]];
				
				// For later steps, the difference between the carried constraint and the summand
				// at this vertex is appended to every element of the vertex star. It is rotated by
				// the difference of vertex rotations into each element's frame.
				if(j!=0) {
					int asLen = (actSummandInds==null)?0:actSummandInds.getSize();
					int cLen = (constrInd==null)?0:constrInd.getSize();
					PiVector diffInds = new PiVector(asLen+cLen);
					PdVector diffVals[] = new PdVector[asLen+cLen];
					// subtract actual equation from previous one
					for(int k=0; k<asLen; k++){
						diffInds.m_data[k] = actSummandInds.m_data[k];
						diffVals[k] = PdVector.copyNew(actSummandVals[k]);
						diffVals[k].multScalar(-1);
					}
					for(int k=0; k<cLen; k++){
						diffInds.m_data[asLen+k] = constrInd.m_data[k];
						diffVals[asLen+k] = PdVector.copyNew(constrVal[k]);
					}
					
					// append the rotated difference to the summands of all elements of the vertex star
					PgVertexStar star = new PgVertexStar();
					int v = m_geom.getElement(elementIndex.m_data[0]).m_data[locInd.m_data[0]];
      		star.makeVertexStar(m_geom, v, elementIndex.m_data[0]);
					PiVector elements = star.getElement();
					int vrot = texMap.getVertexRotation()[elementIndex.m_data[0]].m_data[locInd.m_data[0]];
					
      		int dim = diffInds.getSize();
      		int size = star.getSize();
					for(int ii=0; ii<size;ii++){
						
							int actE = elements.m_data[ii];
							int actLocInd = star.getVertexLocInd().m_data[ii];
							int actVr = texMap.getVertexRotation()[actE].m_data[actLocInd];
							int dimSummand = texMap.getSymbolicSummandInds()[actE][actLocInd]==null ? 0 : 
								texMap.getSymbolicSummandInds()[actE][actLocInd].getSize();

							// The summand lists grow by dim entries. A list that is null is
							// created at exactly dim.
							if(texMap.getSymbolicSummandInds()[actE][actLocInd]==null) 
								texMap.getSymbolicSummandInds()[actE][actLocInd] = new PiVector(dim);
							else
								texMap.getSymbolicSummandInds()[actE][actLocInd].setSize(dimSummand+dim);
							
							texMap.getSymbolicSummandVals()[actE][actLocInd] = 
								PdVector.realloc(texMap.getSymbolicSummandVals()[actE][actLocInd], dim+dimSummand, 2);
								
							for(int jj=0; jj<dim; jj++){
								texMap.getSymbolicSummandInds()[actE][actLocInd].m_data[dimSummand+jj] = diffInds.m_data[jj];
								PnFrameField.rot(
									diffVals[jj],  
									actVr-vrot, 
									symmOrder,
									texMap.getSymbolicSummandVals()[actE][actLocInd][dimSummand+jj]
								);
							}
					}
				}else{
					// Two calls with consecutive layers give the two coordinate equations, since
					// each call keeps the first component after rotating by its layer.
					addSoftConstraint(softConstraintsInds, softConstraintsVals, constrInd, constrVal, 
					actSummandInds, actSummandVals, PuMath.modulo(layer.m_data[0],symmOrder/2));
					addSoftConstraint(softConstraintsInds, softConstraintsVals, constrInd, constrVal, 
					actSummandInds, actSummandVals, PuMath.modulo(layer.m_data[0]+1,symmOrder/2));					
				}	
				
				// The next step differences against the summand at the far end of this star. With
				// a single-element star, the previous constraint is carried on unchanged.
				if(starSize>1) {
					constrInd = texMap.getSymbolicSummandInds()[elementIndex.m_data[starSize-1]][locInd.m_data[starSize-1]];
					constrVal = texMap.getSymbolicSummandVals()[elementIndex.m_data[starSize-1]][locInd.m_data[starSize-1]];
				}
			}//end for each equation in a polygon

			// add a equation for the texture coordinates at the very end of the polygon that contains the singularity
			elementIndex = path[i].getElementNeighbours()[halfLength];
			layer = path[i].getElementLayers()[halfLength];
			locInd = path[i].getVertexLocInd()[halfLength];

			actSummandInds = texMap.getSymbolicSummandInds()[elementIndex.m_data[0]][locInd.m_data[0]];
			actSummandVals = texMap.getSymbolicSummandVals()[elementIndex.m_data[0]][locInd.m_data[0]];

			addSoftConstraint(softConstraintsInds, softConstraintsVals, constrInd, constrVal, 
			actSummandInds, actSummandVals, PuMath.modulo(layer.m_data[0],symmOrder/2));
			addSoftConstraint(softConstraintsInds, softConstraintsVals, constrInd, constrVal, 
			actSummandInds, actSummandVals, PuMath.modulo(layer.m_data[0]+1,symmOrder/2));
			
			// construct equations from soft constraints, 0,1 belong to the start point, 2,3 belong to the end point
			PiVector indsStart0 = (PiVector)softConstraintsInds.elementAt(0);
			PdVector valsStart0 = (PdVector)softConstraintsVals.elementAt(0);
			PiVector indsStart1 = (PiVector)softConstraintsInds.elementAt(1);
			PdVector valsStart1 = (PdVector)softConstraintsVals.elementAt(1);
			PiVector indsEnd0 = (PiVector)softConstraintsInds.elementAt(2);
			PdVector valsEnd0 = (PdVector)softConstraintsVals.elementAt(2);
			PiVector indsEnd1 = (PiVector)softConstraintsInds.elementAt(3);
			PdVector valsEnd1 = (PdVector)softConstraintsVals.elementAt(3);
			
			PdVector equationStart0 = new PdVector(2*numPaths+2*numPaths);
			for(int j=0;j<indsStart0.getSize();j++) equationStart0.m_data[indsStart0.m_data[j]] += valsStart0.m_data[j];
			PdVector equationStart1 = new PdVector(2*numPaths+2*numPaths);
			for(int j=0;j<indsStart1.getSize();j++) equationStart1.m_data[indsStart1.m_data[j]] += valsStart1.m_data[j];
			PdVector equationEnd0 = new PdVector(2*numPaths+2*numPaths);
			for(int j=0;j<indsEnd0.getSize();j++) equationEnd0.m_data[indsEnd0.m_data[j]] += valsEnd0.m_data[j];
			PdVector equationEnd1 = new PdVector(2*numPaths+2*numPaths);
			for(int j=0;j<indsEnd1.getSize();j++) equationEnd1.m_data[indsEnd1.m_data[j]] += valsEnd1.m_data[j];

			if(i==0){
				// we need to fix a texture coordinate at a surface corner (to get 2*n+2 equations for 2*n variables)
				PdVector fixPosition0 = PdVector.copyNew(equationStart0);
				// The corner rows come from path 0's start equations, truncated to the gap columns
				// before elimination.
				fixPosition0.setSize(2*numPaths);
				m_matrix.setRow(2*numPaths+0,fixPosition0);				
				PdVector fixPosition1 = PdVector.copyNew(equationStart1);
				fixPosition1.setSize(2*numPaths);
				m_matrix.setRow(2*numPaths+1,fixPosition1);				
			}

			// the first part changes each equation, s.t. the part with gaps cancels out	
			if(equationStart0.m_data[2*numPaths+2*i]*equationEnd0.m_data[2*numPaths+2*i]!=0){
				// The end equation is scaled so that its coefficient on the start variable 2n+2i
				// equals the start equation's, and then subtracted, so that variable cancels. When
				// start0 and end0 share no such coefficient, start0 is paired with end1 and start1
				// with end0 instead.
				equationEnd0.multScalar(equationStart0.m_data[2*numPaths+2*i]/equationEnd0.m_data[2*numPaths+2*i]);
				equationStart0.sub(equationEnd0);	
				if(equationStart1.m_data[2*numPaths+2*i+1]*equationEnd1.m_data[2*numPaths+2*i+1]==0){
					PsDebug.message("Unexpected result of summing symbolic summands.");
					// Returning here leaves the remaining path rows at zero.
					return;
				}
					equationEnd1.multScalar(equationStart1.m_data[2*numPaths+2*i+1]/equationEnd1.m_data[2*numPaths+2*i+1]);
				equationStart1.sub(equationEnd1);
			}else	
			if(equationStart0.m_data[2*numPaths+2*i]*equationEnd1.m_data[2*numPaths+2*i]!=0){
				equationEnd1.multScalar(equationStart0.m_data[2*numPaths+2*i]/equationEnd1.m_data[2*numPaths+2*i]);
				equationStart0.sub(equationEnd1);	
				if(equationStart1.m_data[2*numPaths+2*i+1]*equationEnd0.m_data[2*numPaths+2*i+1]==0){
					PsDebug.message("Unexpected result of summing symbolic summands.");
					return;
				}
					equationEnd0.multScalar(equationStart1.m_data[2*numPaths+2*i+1]/equationEnd0.m_data[2*numPaths+2*i+1]);
				equationStart1.sub(equationEnd0);
			}

			// Truncating to 2n drops the start-constraint columns, so each row relates gaps only
			// to the cut direction.
			equationStart0.setSize(2*numPaths);
			m_matrix.setRow(2*i,equationStart0);
			equationStart1.setSize(2*numPaths);
			m_matrix.setRow(2*i+1,equationStart1);
			
			softConstraintsInds.removeAllElements();
			softConstraintsVals.removeAllElements();
		}
		// TODO: test if the function works for non-equilatteral cases!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!
	}

	/**
	 * Prints only the singular values of the matrix. The copy is column-major as LAPACK expects,
	 * and with jobvt "O" the copy is overwritten by Vᵀ.
	 */
	public static void testSVD(PdMatrix matrix){
		int n = matrix.getNumRows();
		int m = matrix.getNumCols();

		double data[] = new double[n*m];
		for (int j = 0; j < n; j++){
			for (int k = 0; k < m; k++){
				data[j+k*n] = matrix.m_data[j][k];
			}
		}

 		double singular_values[] = new double[Math.min(n,m)];

		String jobu  = "N";
		String jobvt = "O";

 		// This is the minimum work size dgesvd accepts. For 6×4: max(3*4+6, 5*4) = 20.
 		int lwork = Math.max(3*Math.min(m,n) + Math.max(m,n), 5*Math.min(m,n));
 		double work[] = new double[lwork];
		
		// Integer for any errors that occur
		intW info  = new intW(0);

		Dgesvd.dgesvd(jobu, jobvt, n, m, data, 0,n, singular_values, 0, null,0,n, null,0,m, work, 0, lwork, info);
    if (info.val != 0) {
	 		System.err.println("SVD orthonormalization failed: "+info.val);
    } 

		PdVector sv = new PdVector(singular_values);
		PsDebug.message("SVD result: "+sv.toShortString());	
	}

	/**
	 * Builds one equation from the two constraint lists, the first added and the second negated,
	 * rotated by layer steps when layer is positive. Its first component is appended; the second
	 * component is appended as well only when layer is negative.
	 */
	private void addSoftConstraint(Vector softConstraintsInds, Vector softConstraintsVals, PiVector constr1Ind, PdVector constr1Val[], PiVector constr2Ind, PdVector constr2Val[], int layer){
		int dim1 = (constr1Ind==null) ? 0 : constr1Ind.getSize();
		int dim2 = (constr2Ind==null) ? 0 : constr2Ind.getSize();
		PiVector inds = new PiVector(dim1+dim2);
		PdVector vals[] = new PdVector[dim1+dim2];
		for(int k=0; k<dim1; k++){
			inds.m_data[k] = constr1Ind.m_data[k];
			vals[k] = PdVector.copyNew(constr1Val[k]);
		}
		for(int k=0; k<dim2; k++){
			inds.m_data[dim1+k] = constr2Ind.m_data[k];
			vals[dim1+k] = PdVector.copyNew(constr2Val[k]);
			vals[dim1+k].multScalar(-1);
		}
		if(layer>0){
			int symmOrder = m_geom.getCovering().getSymmetryOrder();

			for(int k=0; k<dim1+dim2; k++){
				PnFrameField.rot(vals[k],layer,symmOrder);
			}
		}
		
		PdVector scVals = new PdVector(dim1+dim2);
		for(int k=0; k<dim1+dim2; k++){
			scVals.m_data[k] = vals[k].m_data[0];
		}
		
		softConstraintsInds.addElement(PiVector.copyNew(inds));
		softConstraintsVals.addElement(scVals);

		if(layer>=0) return;
		
		scVals = new PdVector(dim1+dim2);
		for(int k=0; k<dim1+dim2; k++){
			scVals.m_data[k] = vals[k].m_data[1];
		}
		
		softConstraintsInds.addElement(PiVector.copyNew(inds));
		softConstraintsVals.addElement(scVals);			
	}
	public void selectGeometry(PgGeometryIf geom) {
		System.out.println("test3");
	}
	public void pickDisplay(PvPickEvent pos) {
		System.out.println("test4");
	}
	public void dragDisplay(PvPickEvent pos) {
	}
	public void pickInitial(PvPickEvent pos) {
		// The picked element index of the cut path set is the polygon index, and is used directly
		// as the path index.
		if(pos.getElementInd()!=-1 && m_display.getSelectedGeometry() == m_cutPaths)
		{
			int selInd = pos.getElementInd();
			m_index.setValue(selInd);
			
			for(int i=0; i<m_cutPaths.getNumPolygons();i++){
				m_cutPaths.clearTagPolygon(i, 11);
			}
			m_cutPaths.setTagPolygon(selInd, 11);
			m_cutPaths.update(m_cutPaths);
			m_display.update(m_cutPaths);
			setGapSliders();
			setCutDirSliders();
		}
	}
	public void dragInitial(PvPickEvent pos) {
	}
	public void pickVertex(PgGeometryIf geom, int index, PdVector vertex) {
	}
	public void dragVertex(PgGeometryIf geom, int index, PdVector vertex) {
	}
	public void markVertices(PvPickEvent pos) {
		System.out.println("test");
	}
	public void unmarkVertices(PvPickEvent pos) {
	}
	///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
	// INTERACTION BUTTONS
	///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
	public void refine(){
		if(m_cutPaths==null) return;

		// The scale factor is multiplied by the multiplier. The directions are then recomputed
		// from the gaps with the matrix already in place.
		double curScaleFactor = ((PmGapEstimator)getParameterizer().getUsedModuleGlobalID(12)).getScaleFactor();
		((PmGapEstimator)getParameterizer().getUsedModuleGlobalID(12)).setScaleFactor(curScaleFactor*m_scaleMult.getValue());

		getParameterizer().getUsedModuleGlobalID(12).setEnabled(true);
		getParameterizer().startFFExtension();

		gapsToCutDirection();
		setGapSliders();
		setCutDirSliders();
	}
	public void coarsen(){
		if(m_cutPaths==null) return;
	
		double curScaleFactor = ((PmGapEstimator)getParameterizer().getUsedModuleGlobalID(12)).getScaleFactor();
		((PmGapEstimator)getParameterizer().getUsedModuleGlobalID(12)).setScaleFactor(curScaleFactor/m_scaleMult.getValue());

		// The directions are divided before solving: a direction of 10 with multiplier 5 becomes
		// 2, and the gaps are then solved from it and rounded.
		for(int i=0; i< m_cutDirection.getSize(); i++) m_cutDirection.setEntry(i,m_cutDirection.getEntry(i)/((double)m_scaleMult.getValue()));
		cutDirectionToGaps();
		
		getParameterizer().startModule(getParameterizer().getUsedModuleGlobalID(14));
		setGapSliders();
		setCutDirSliders();
	}
}
