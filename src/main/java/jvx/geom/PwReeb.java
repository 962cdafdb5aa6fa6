package jvx.geom;

import java.awt.Color;

import jv.function.PuFunction;
import jv.geom.PgElementSet;
import jv.geom.PgPointSet;
import jv.geom.PgPolygonSet;
import jv.number.PuDouble;
import jv.object.PsConfig;
import jv.object.PsDebug;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;
import jv.vecmath.PuMath;

import jvx.project.PjWorkshop;
import jvx.vector.PwIsoline;

/**
* PwReeb provides a workshop to compute irregular vertices and Reeb graphs
* of scalar functions on triangulations, as well as isocurves for those functions.
* It works on PgElementSet geometries. The function may be a height function,
* a Dijkstra distance function, or an arbitrary function. The function must
* not have critical points on edges of the given triangulation.
* <p>
* In addition to computing the Reeb graph, it is possible to compute the irregular
* vertices and the isolines of the current function on the given geometry.
* 
* @see jvx.vector.PwIsoline
* 
* TODO in setDijkstraDistanceFunction don't use int computation, 
* but directly double.
*/
public class PwReeb extends PjWorkshop {

	/**
	 * The triangulated surface on which the Reeb graph is computed.
	 */
	protected PgElementSet	m_geom;
	/**
	 * The function on which the Reeb graph is calculated
	 */
	protected PdVector 		m_scalar;
	/**
	 * The graph is shown as given by this PgPolygonSet. It does not have to 
	 * align with the mesh on which it is calculated.
	 */
	protected PgPolygonSet	m_graph;
	/**
	 * Function given by an expression in the vertex coordinates, which
	 * is evaluated on the vertices of the triangulation.
	 */
	protected PuFunction	m_function;
	/**
	 * Default expression of m_function.
	 */
	protected String 		m_defFunc = "u";
	/**
	 * The level value for which isolines are shown.
	 */
	protected PuDouble 		m_val;
	/**
	 * This is set to the distance between the function values of
	 * different computed isolines.
	 */
	protected PuDouble 		m_discr;
	/**
	 * Selects which isolines are shown; values other than 1, 2, 3 show
	 * only the isoline of m_val.
	 */
	protected int 			m_showCurves = 0;
	/**
	 * The computed isocurves.
	 */
	protected PgPolygonSet	m_isoCurves;
	/**
	 * Isocurves through irregular vertices, created in setGeometry().
	 */
	protected PgPolygonSet	m_irrIsocurves;
	protected PdVector 		m_irrIsocurveValue;
	
	/**
	 * Point set of the irregular vertices, created in setGeometry().
	 */
	protected PgPointSet	m_irrVert;
	
	/**
	 * Point set of the vertices which have a given value.
	 */
	protected PgPointSet	m_vertWithValue;
	
	/**
	 * Sorted distinct function values of the irregular vertices.
	 */
	protected double[]		intervalPartition;
	/**
	 * The entry elemToReeb[i].m_data[0] is the first interval of the partition which
	 * element i touches and elemToReeb[i].m_data[1] is the last. The entries from index 2
	 * on correspond one to one with the parts of the element which lie in the
	 * corresponding interval.
	 * Such an entry is the index of the component in that interval, or -1 which means
	 * that this part has not been computed yet.
	 */
	protected PiVector[] 	elemToReeb;
	/**
	 * The ith entry is the number of components found in the ith interval.
	 * Even indices denote the levels of the partition, odd indices the open
	 * intervals between them.
	 */
	protected PiVector	   reebPoints;
	/**
	 * reebParents[i][j] contains the components of interval i+1 which are
	 * connected with component j of interval i.
	 */
	protected PiVector[][]	reebParents;
	/**
	 * reebChildren[i][j] contains the components of interval i-1 which are
	 * connected with component j of interval i. It is the reverse of reebParents.
	 */
	protected PiVector[][]	reebChildren;
	
	/**
	 * Constructs a Reeb Graph
	 */
	public PwReeb() {
		super(PsConfig.getMessage(48010));
		m_function = new PuFunction( 3, 1 );
		m_function.setParent( this );
		m_function.setName( PsConfig.getMessage(45038) );
		m_val = new PuDouble(PsConfig.getMessage(54456), this);
		m_discr = new PuDouble(PsConfig.getMessage(54097), this);
		// init is called only for this class, subclasses call it themselves.
		if (getClass() == PwReeb.class)
        	init();
	}
	
	public void init() {
		super.init();
		m_function.setExpression( m_defFunc );
		m_val.init();
		m_discr.setDefBounds(0.0, 10.0, 0.1, 1.0);
		m_discr.setDefValue(0.5);
		m_discr.init();
		
		
	}
	
	/**
	 * Set geometry of Reeb Graph
	 * @param geom the geometry
	 */

	public void setGeometry( PgElementSet geom ) {
		super.setGeometry( geom );
		// When the neighbour information fails the check, m_geom and the helper geometries keep
		// their earlier values.
		if (!geom.checkNeighbour(true)) {
			PsDebug.warning("Workshop surface smoothing can process geometry "+geom.getName()
					+". The neighbour infomation is incorrect. "
					+"Call makeNeighbour to creat new neighbour information.");
			return;
		}
		m_geom = geom;
		
		// All later code reads exactly three vertices per element, so other element sets are
		// triangulated in place first.
		if (m_geom.getDimOfElements() != 3)
		PgElementSet.triangulate(m_geom);
		m_geom.setTransparency(0.8);
		m_geom.showTransparency(true);
	
		
		// Create the geometries for isocurves and irregular vertices
		
		m_isoCurves = new PgPolygonSet(m_geom.getDimOfVertices());
		m_isoCurves.setName(PsConfig.getMessage(45039)+" "+m_geom.getName());
		
		
		m_irrIsocurves = new PgPolygonSet(m_geom.getDimOfVertices());
		m_irrIsocurves.setName(PsConfig.getMessage(45040));
		m_irrIsocurves.setGlobalPolygonColor(Color.red);
		m_irrIsocurves.showVertices(false);
		m_irrIsocurveValue = new PdVector(0);
		m_irrVert = new PgPointSet(m_geom.getDimOfVertices());
		m_irrVert.setName("Irregular Vertices of "+m_geom.getName());
		
	}
	/** 
	 * Remove the geometries from the display list, if they have been added.
	 */
	public void cancel() {
		if(m_display != null) {
			if(m_graph != null && m_display.containsGeometry(m_graph)) {
				m_display.removeGeometry(m_graph);
			}
			if(m_isoCurves != null && m_display.containsGeometry(m_isoCurves)) {
				m_display.removeGeometry(m_isoCurves);
			}
			if(m_irrIsocurves != null && m_display.containsGeometry(m_irrIsocurves)) {
				m_display.removeGeometry(m_irrIsocurves);
			}
			if(m_irrVert != null && m_display.containsGeometry(m_irrVert))  {
				m_display.removeGeometry(m_irrVert);
			}
			m_display.update(m_display);
		}
		// The transparency set in setGeometry is reset to the values of m_geomSave.
		PgElementSet geom=(PgElementSet)m_geomSave;
		if(geom!=null){
			m_geom.showTransparency(geom.isShowingTransparency());
			m_geom.setTransparency(geom.getTransparency());
			m_geom.update(m_geom);
		}
		super.cancel();
	}
	/**
	 * Is called whenever a parameter of the workshop is changed.
	 */
	public boolean update(Object event) {
		if(event == m_function) {
			// User has changed function definition, compute resulting dataset.
			setPuFunction();
			return true;
		} else if (event == m_scalar) {
			// The branch is chosen by identity with m_scalar, so the setters pass m_scalar itself.
			// The range covers every entry of the vector.
			double min = m_scalar.m_data[0];
			double max = min;
			int nov = m_scalar.getSize();
			for (int i = 1; i < nov; i++) {
				if (m_scalar.m_data[i]> max)
				max = m_scalar.m_data[i];
				if (m_scalar.m_data[i]< min)
				min = m_scalar.m_data[i];
			}
			// Step sizes are fractions of the value range. The slider for m_discr runs from 0 to
			// half the value range.
			m_val.setBounds(min, max, (max-min)/100, (max-min)/25);
			m_discr.setBounds(0.0, (max-min)/2, (max-min)/100, (max-min)/25);
			
			// The Reeb graph data are rebuilt before the level sliders are updated.
			makeReebGraph();
			m_val.update(m_val);
			m_discr.update(m_discr);
			return true;
		} else if (event == m_val || event == m_discr) {
			PdVector values = null;
			switch (m_showCurves) {
				case 1: // only values between minimum and val.getValue are shown.
				{
					double min = m_val.getMin();
					double d = m_discr.getValue();
					// Example: min 0, value 1.2 and d 0.5 give num = ceil(2.4) + 1 = 4 and levels
					// 0, 0.5, 1.0, 1.2. The last level is always the chosen value.
					int num = (int)Math.ceil((m_val.getValue()-min)/d)+1;
					// With d = 0 the quotient is infinite, the cast gives Integer.MAX_VALUE, and
					// the +1 wraps to a negative count, so nothing is drawn. If the value equals
					// min, 0/0 is NaN, which casts to 0 and yields one level.
					if (num <= 0)
							break;
					values = new PdVector(num);
					
					double val = min;
					for (int i = 0; i < num - 1; i++) {
						values.m_data[i] = val;
						val += d;
					}
					values.m_data[num - 1] = m_val.getValue();
					break;
				}
				case 2: // Only values between val.getValue() and maximum are shown.
				{
					double min = m_val.getMin();
					double max = m_val.getMax();
					double d = m_discr.getValue();
					// first compute the value min+k*d which is not smaller than val.getValue()
					int num = (int)Math.ceil((m_val.getValue()-min)/d);
					// Example: min 0, value 1.2 and d 0.5 give num 3 and firstLev 1.5. With max 3
					// the second count is ceil(3) + 1 = 4, so the levels are 1.2, 1.5, 2.0, 2.5.
					double firstLev = min + num * d;
					// Now count the levels up to the maximum
					num = (int)Math.ceil((max-firstLev)/d)+1;
					if (num <= 0)
						break;
					values = new PdVector(num);
					double val = firstLev;
					for (int i = 1; i < num; i++) {
						values.m_data[i] = val;
						val += d;
					}
					values.m_data[0] = m_val.getValue();
					break;
				}
				case 3:	// Shows all isocurves from minimum to maximum.
				{
					double min = m_val.getMin();
					double d = m_discr.getValue();
					// Example: min 0, max 3 and d 0.5 give 7 levels, 0 to 2.5 in steps of d and
					// then the maximum 3.
					int num = (int)Math.ceil((m_val.getMax()-min)/d)+1;
					if (num <= 0)
						break;
					values = new PdVector(num);
					double val = min;
					for (int i = 0; i < num - 1; i++) {
						values.m_data[i] = val;
						val += d;
					}
					values.m_data[num - 1] = m_val.getMax();
					break;
				}
				default:
				{
					values = new PdVector(1);
					values.m_data[0] = m_val.getValue();
					break;
				}
			}	// end switch
			if(values == null) return true;
			makeIsocurves(values, m_isoCurves);
			if (!m_isoCurves.isVisible()) {
				m_isoCurves.setVisible(true);
				m_isoCurves.update(m_isoCurves);
			}
			return true;
		} else
			return super.update(event);
	}

	public static int getVertexIndicesOfMorseFunction(PgElementSet geom, PiVector scalar, PiVector indices)
	{
		// Integer function values are copied into doubles, and the double variant does the work.
		PdVector hvec=new PdVector(scalar.getSize());
		hvec.set(scalar.m_data,0,scalar.getSize());
		return getVertexIndicesOfMorseFunction(geom, hvec, indices);
	}
	  
	/**
	 * This function computes the vertex indices of a function f which
	 * has only isolated critical points (on vertices). Regular vertices
	 * have vertex index 0, saddles have negative vertex index and
	 * maxima and minima have vertex index 1.
	 * @param geom 
	 * @param scalar the functions on the vertices of geom
	 * @param indices receives the vertex index of each vertex
	 * @return the number of all vertices with non zero index.
	 */
	public static int getVertexIndicesOfMorseFunction(PgElementSet geom, PdVector scalar, PiVector indices)
	{
		if (geom.getDimOfElements() != 3) {
			PsDebug.warning("Surface must be a triangulation.");
			return -1;
		}
		PiVector[] element = geom.getElements();
		PdVector[] vertex = geom.getVertices();	
		PgVertexStar vstar = new PgVertexStar();		// star of neighbour elems and verts
		int noiv = 0;
		PiVector link;   // link of the current vertex
		int noe = geom.getNumElements();
		int nov = geom.getNumVertices();
		// indices is grown to nov if too small and never shrunk. Entries past nov are left
		// unchanged.
		if(indices.getSize()<nov) {
		    indices.setSize(nov);
		} 
		for (int i = 0; i < nov; i++)
		    vertex[i].clearTag(0);
		
		for (int i = 0; i < noe; i++) {
		    PiVector elem = element[i];
		    for (int j = 0; j < 3; j++) {
		    	// Tag 0 marks a vertex whose star is done, so each vertex is handled once, from
		    	// the first element containing it. Tags are cleared before and after, so tag 0
		    	// holds nothing outside this method.
		    	if (!vertex[elem.m_data[j]].hasTag(0)) {
		    	    vertex[elem.m_data[j]].setTag(0);
		    	    int cvert=elem.m_data[j];
					vstar.makeVertexStar(geom, cvert, i);
		    	    link = vstar.getLink();
		    	    int size = link.getSize();
		    	    int firstInd = link.getFirstEntry();
		    	    int lastInd = link.getLastEntry();
		    	    int signCh = 0;
		    	    
		    	    // Count the changes between link vertices above and below cvert
		    	    // when walking around the link. Equal values are ordered by index.
		    	    boolean signa = ((scalar.m_data[lastInd] > scalar.m_data[cvert]) ||
							 (scalar.m_data[lastInd] == scalar.m_data[cvert]) &&
							  lastInd > cvert);
					for (int k = 0; k < size; k++) {
					    int runInd = link.m_data[k];
					    boolean signb = ((scalar.m_data[runInd] > scalar.m_data[cvert]) ||
					            (scalar.m_data[runInd] == scalar.m_data[cvert]) &&
								  runInd > cvert);
					    if (signa != signb)
							signCh++;
					    signa = signb;
					}

					// For a boundary vertex the change between the last and the
					// first link vertex is not counted.
					if (!vstar.isClosed()) {
					    signa = (scalar.m_data[lastInd] > scalar.m_data[cvert] ||
						     scalar.m_data[lastInd] == scalar.m_data[cvert] &&
						     lastInd > cvert);
					    boolean signb = (scalar.m_data[firstInd] > scalar.m_data[cvert] ||
							 scalar.m_data[firstInd] == scalar.m_data[cvert] &&
							 firstInd > cvert);
					    if (signa != signb)
							signCh--;
					    signCh *= 2;
					}
					// The index is 1 minus half the sign changes around the link. A minimum or
					// maximum has 0 changes and index 1, a regular vertex 2 and index 0, a simple
					// saddle 4 and index -1, a monkey saddle 6 and index -2. For a boundary vertex
					// signCh was doubled above, so 0, 1 and 2 changes give 1, 0 and -1.
					indices.m_data[cvert] = 1 - signCh / 2;
					if (indices.m_data[cvert] != 0)
					    noiv++;
				}
		    }
		}
		for(int i=0; i<nov; i++)
		    vertex[i].clearTag(0);
		
		return noiv;
	}

	/**
	 * This function computes the irregular vertices of a function f which
	 * has only isolated critical points (on vertices). Regular vertices
	 * have vertex index 0, so irregular means a non-zero vertex index.
	 * @param geom 
	 * @param scalar the functions on the vertices of geom
	 * @return Irregular vertices of the function on geom, sorted by function value
	 */
	public static PiVector getIrregularVerticesOfMorseFunction(PgElementSet geom, PdVector scalar)
	{
		if (geom.getDimOfElements() != 3) {
			PsDebug.warning("Surface must be a triangulation.");
			return null;
		}
		int nov=geom.getNumVertices();
		PiVector indices=new PiVector(nov);
		int noiv=getVertexIndicesOfMorseFunction(geom, scalar, indices);
		if(noiv==-1) return null;
		PiVector irrVert = new PiVector(noiv);
		PdVector funcIrr = new PdVector(noiv);
		int cnt = 0;
		for (int i = 0; i < nov; i++)
			if ( indices.m_data[i] != 0){
				irrVert.m_data[cnt] = i;
				funcIrr.m_data[cnt] = scalar.m_data[i];
				cnt++;
			}
		
		// data keeps the unsorted order because irrVert is overwritten while the permutation ind
		// is applied.
		int[] ind = new int[noiv];
		int[] data = new int[noiv]; 
		for (int i = 0; i < noiv; i++)
			data[i] = irrVert.m_data[i];
		PuMath.heapsort(noiv, funcIrr.m_data, ind);
		for (int i = 0; i < noiv; i++)
			irrVert.m_data[i] = data[ind[i]];
		return irrVert;
	}
	
	/**
	 * Shows the irregular vertices of the current function with their
	 * vertex indices as labels.
	 */
	protected void showIrrVertices() {
		PiVector indices = new PiVector(m_geom.getNumVertices());
		getVertexIndicesOfMorseFunction(m_geom, m_scalar, indices);
		int sumOfIndices= 0;
		
		PiVector irrVert = getIrregularVerticesOfMorseFunction(m_geom, m_scalar);
		int noiv = irrVert.getSize();
		PdVector[] vertex = m_geom.getVertices();
		
		m_irrVert.setNumVertices(noiv);
		
		
		for (int i = 0; i < noiv; i++) {

			m_irrVert.setVertex(i, vertex[irrVert.m_data[i]]);
			m_irrVert.getVertex(i).setName(Integer.toString(indices.m_data[irrVert.m_data[i]]));
			sumOfIndices = sumOfIndices + indices.m_data[irrVert.m_data[i]];

		}
		m_irrVert.showVertexLabels(true);
		m_irrVert.showVertices(true);

		if (m_display != null)
			m_display.addGeometry(m_irrVert);
		m_irrVert.update(m_irrVert);
		if (m_display != null)
			m_display.update(m_display);
		PsDebug.message("The sum of the indices of all irrgular vertices"
				+" of the current function on "+m_geom.getName()
				+" is: "+sumOfIndices);

	}
	/**
	 * Creates the point set for the vertices with a given value.
	 * The point set is left empty.
	 * @param value the function value
	 */
	protected void showVerticesWithValue(double value) {
		m_vertWithValue = new PgPointSet(3);
		
		int nov=m_geom.getNumVertices();
		
		
		m_vertWithValue.setNumVertices(nov);
		m_vertWithValue.setNumVertices(0);
		
		for (int i = 0; i < nov; i++){
			
		}

	}

	private void setPuFunction() {
		// construct function vector
		int nov = m_geom.getNumVertices();
		PdVector[] vertex = m_geom.getVertices();
		
		
		// m_scalar is replaced only when its length differs from the vertex count. Otherwise it is
		// overwritten in place, so holders of the vector from getFunction see the new values.
		if(m_scalar == null || m_scalar.m_data.length != nov ) {
			m_scalar = new PdVector(nov);
		}
		
		for(int i=0; i < nov; i++)
			m_scalar.m_data[i] = m_function.eval(0, vertex[i].m_data);
		update( m_scalar );
	}

	/**
	 * Sets the function used to construct the Reeb graph
	 * as a height function in z-direction.
	 */
	public void setHeightFunction(){
		setHeightFunction(new PdVector(0.0, 0.0, 1.0));
	}

	/**
	 * setHeightFunction projects the vertices onto the given direction.
	 * @param dir the given direction
	 */
	public void setHeightFunction(PdVector dir){
		int nov=m_geom.getNumVertices();
		PdVector[] vertex=m_geom.getVertices();
		
		if(m_scalar == null || m_scalar.getSize() < nov ) {
			m_scalar = new PdVector(nov);
		}
		for (int i=0; i<nov; i++) {
			m_scalar.m_data[i] = PdVector.dot(vertex[i], dir);
		}
		update(m_scalar);
		
		
	}
	/**
	 * Uses the Dijkstra distance from the vertices in the given array 'front'
	 * as function.
	 */
	public void setDijkstraDistanceFunction(PiVector front) {
		PiVector dist = PwGeodesic.getDijkstraDistance(m_geom, front);
		int nov = m_geom.getNumVertices();
		if (m_scalar == null || m_scalar.getSize() < nov) {
			m_scalar = new PdVector(nov);
		}
		for (int i = 0; i < nov; i++) {
			// The integer Dijkstra distances become double entries.
			m_scalar.m_data[i] = dist.m_data[i];
		}
		update(m_scalar);
		
	}
	/**
	 * This method allows to set an arbitrary scalar function to Reeb Graph.
	 * Be aware that the Reeb Graph is not correct if there are critical
	 * points on the edges (not vertices) of the manifold.
	 * Here a copy of the scalar is stored.
	 */
	public void setFunction(PdVector scalar) {
		if(scalar == null || m_geom == null || scalar.getSize() < m_geom.getNumVertices()) {
			PsDebug.warning("Cannot set function. Given PdVector either is null or does not contain enough elements.");
			return;
		}
		int nov=m_geom.getNumVertices();
		if(m_scalar == null || m_scalar.getSize() < nov) {
			m_scalar = new PdVector(nov);
		}
		m_scalar.copyArray(scalar);
		update(m_scalar);
	}
	/**
	 * Returns the scalar function used to compute the Reeb Graph.
	 * The stored vector itself is returned, not a copy.
	 */
	public PdVector getFunction(PdVector scalar) {
		return m_scalar;
	}

	protected void makeReebGraph(){
		PiVector[] element = m_geom.getElements();
		

		int noe = m_geom.getNumElements();
		// Compute the irregular vertices of the function f on the given geom
		PiVector irrVert = getIrregularVerticesOfMorseFunction(m_geom, m_scalar);
		
		// Create the partition from the function values of the irregular vertices.
		double dhelp = Double.NEGATIVE_INFINITY;
		int cnt = 0;
		int i, j, k, a, b, size;
		/*
		 * Count the distinct function values of the irregular vertices.
		 */
		size = irrVert.getSize();
		
		// irrVert is sorted by function value, so equal values are adjacent and one comparison
		// with the previous value counts distinct values. Starting from negative infinity makes
		// the first value count.
		for (i = 0; i < size; i++) {
			if (m_scalar.m_data[irrVert.m_data[i]] != dhelp)
				cnt++;
			dhelp = m_scalar.m_data[irrVert.m_data[i]];
		}
		// set the intervalPartition
		intervalPartition = new double[cnt];
		cnt = 0;
		dhelp = Double.NEGATIVE_INFINITY;
		for (i = 0; i < size; i++) {

			if (m_scalar.m_data[irrVert.m_data[i]] != dhelp) {
				intervalPartition[cnt] = m_scalar.m_data[irrVert.m_data[i]];
			
				cnt++;
			}
			
			dhelp = (m_scalar.m_data[irrVert.m_data[i]]);
		}	
		
		// Compute the table elemToReeb
		
		elemToReeb = new PiVector[noe];

		// For each element store the first and the last interval it touches.
		for (i = 0; i < noe; i++) {
			PiVector elem = element[i];
			double minVert = m_scalar.m_data[elem.m_data[0]];
			double maxVert = minVert;

			for (j = 1; j < 3; j++) {
				if (m_scalar.m_data[elem.m_data[j]] < minVert)
					minVert = m_scalar.m_data[elem.m_data[j]];
				if (m_scalar.m_data[elem.m_data[j]] > maxVert)
					maxVert = m_scalar.m_data[elem.m_data[j]];
			}

			// find the interval in which the minimum lies.
			for (j = 0; minVert > intervalPartition[j]; j++);

			int min;
			// Level j is interval 2j, and the open interval just below it is 2j-1. Under the index
			// tie-break, the global minimum has no sign changes and index 1, so
			// intervalPartition[0] is the smallest function value and neither scan leaves the
			// array. The same holds for the maximum and the last entry.
			if (minVert == intervalPartition[j])
				min = 2 * j;
			else
				min = 2 * j - 1;

			for (j = intervalPartition.length - 1; maxVert < intervalPartition[j]; j--);

			int max;
			// Example: with partition {0, 1, 3}, element values 0.5, 2, 3 give min = 1 (between 0
			// and 1) and max = 4 (the level 3). elemToReeb[i] then gets 4 - 1 + 3 = 6 entries,
			// slots 2..5 for intervals 1..4.
			if (maxVert == intervalPartition[j])
				max = 2 * j;
			else
				max = 2 * j + 1;

			// One entry for each touched interval, plus two leading entries
			// for the number of the first and the last interval.
			elemToReeb[i] = new PiVector(max - min + 3);
			elemToReeb[i].m_data[0] = min;
			elemToReeb[i].m_data[1] = max;

			// set to -1, so computation knows that this has not been computed yet
			for (j = 2; j < elemToReeb[i].m_data.length; j++)
				elemToReeb[i].m_data[j] = -1;
		}
		/*
		 * Assign component numbers: each part of an element which is not assigned
		 * yet starts a new component in its interval, which is spread with a stack
		 * over all neighbouring elements whose common edge meets the same interval.
		 * reebPoints counts the components of each interval.
		 */
		reebPoints = new PiVector(intervalPartition.length * 2 - 1);
		PiVector stack = new PiVector(Math.max((noe/32),20));
		int stackPointer = 0;
				
		PiVector[] neigh = m_geom.getNeighbours();
		
		for (i = 0; i < noe; i++) {
			PiVector elem = element[i];

			for (j = 2; j < elemToReeb[i].m_data.length; j++) {
				if(elemToReeb[i].m_data[j] == -1){
					// part of the current element which is not assigned yet
					int inter = elemToReeb[i].m_data[0] + j - 2;
					// Interval inter lies between intervalPartition[inter/2] and
					// intervalPartition[inter/2+1]. For even inter both bounds are the same level.
					// Example: inter 3 is the open interval between the second and third level.
					double ymin = intervalPartition[inter/2];
					double ymax;
					if (inter%2 == 0)
						ymax = ymin;
					else
					    	ymax = intervalPartition[inter/2 + 1];
					// The new component number is the count found so far in this interval, so
					// numbers in each interval run 0, 1, 2, ... without gaps.
					int indexOfComp = reebPoints.m_data[inter];
					elemToReeb[i].m_data[j] = indexOfComp;
					
					reebPoints.m_data[inter]++;
					
					// Push all adjacent elements which share this component
					for(k=0; k<3; k++) {
						
						if(neigh[i].m_data[k] != -1){
							// this edge exists
							// take a,b as the indices such that m_scalar.m_data[a] <= m_scalar.m_data[b]
							a = elem.m_data[(k+1)%3]; b= elem.m_data[(k+2)%3];
							//Swap a and b, if a and b are in the wrong order.
							if (m_scalar.m_data[a] > m_scalar.m_data[b]){
								b = a;
								a = elem.m_data[(k+2)%3];
							}
							// An edge meets an open interval if it crosses either bound, has an
							// endpoint strictly inside, or runs exactly from one bound to the
							// other. An edge that only touches a bound from outside does not. For
							// a level, the level must lie in [a, b]. Only elements joined through
							// such an edge share a component.
							if(		// the edge meets the open interval (inter odd)
									// or the level (inter even)
									    (inter%2==1 &&(m_scalar.m_data[a] < ymin && m_scalar.m_data[b] > ymin || 
									       m_scalar.m_data[a] < ymax && m_scalar.m_data[b] > ymax ||
									       m_scalar.m_data[a] > ymin && m_scalar.m_data[a] < ymax ||
									       m_scalar.m_data[b] > ymin && m_scalar.m_data[b] < ymax ||
									       (m_scalar.m_data[a] == ymin || m_scalar.m_data[a] == ymax)
									       && (m_scalar.m_data[b] == ymin || m_scalar.m_data[b] == ymax) &&
									       m_scalar.m_data[a] != m_scalar.m_data[b] )) ||
									    (inter%2==0 && ymin >= m_scalar.m_data[a] && ymin <= m_scalar.m_data[b])){
								// The interval number becomes the neighbour's local slot: inter
								// minus the neighbour's first interval plus 2. The shared edge
								// meets interval inter, so the neighbour's range covers it and the
								// slot is in bounds.
								int actInter = inter + 2 - elemToReeb[neigh[i].m_data[k]].m_data[0];
								// The -1 check puts each element part on the stack at most once,
								// so the walk ends.
								if(elemToReeb[neigh[i].m_data[k]].m_data[actInter] == -1){
									// this part has not been touched yet. We assign it
									// and push the element with the local index of the shared edge.
									elemToReeb[neigh[i].m_data[k]].m_data[actInter] = indexOfComp;
									// The stack holds pairs of element index and local edge index,
									// and it is doubled before the two pushes could overflow. The
									// initial size of at least 20 makes stackPointer*2 larger than
									// stackPointer+1 here.
									if(stack.getSize() <= stackPointer+1)
										stack.setSize(stackPointer*2);
									stack.setEntry(stackPointer, neigh[i].m_data[k]);
									stackPointer++;
									stack.setEntry(stackPointer, m_geom.getOppVertexLocInd(i, k));
									stackPointer++;
								}
							}
						}
					}
					
					// "walk" through the surface
					while(stackPointer > 1){
						// Pairs are popped in reverse push order: the edge index first, then the
						// element. The loop below skips edge locInd, the edge pushed with the
						// element.
						stackPointer--;
						int locInd = stack.m_data[stackPointer];
						stackPointer--;
						int actElem = stack.m_data[stackPointer];
						
						// Check the two edges other than the one we came from
						for(k=(locInd+1)%3; k != locInd; k = (k+1)%3) {
							
							if(neigh[actElem].m_data[k] != -1){
								// this edge exists
								// take a,b as the indices such that m_scalar.m_data[a] <= m_scalar.m_data[b]
								a = element[actElem].m_data[(k+1)%3]; b= element[actElem].m_data[(k+2)%3];
								//Swap a and b, if a and b are in the wrong order.
								if (m_scalar.m_data[a] > m_scalar.m_data[b]){
									b = a;
									a = element[actElem].m_data[(k+2)%3];
								}
								if(		// the edge meets the open interval (inter odd)
										// or the level (inter even)
								    (inter%2==1 &&(m_scalar.m_data[a] < ymin && m_scalar.m_data[b] > ymin || 
								       m_scalar.m_data[a] < ymax && m_scalar.m_data[b] > ymax ||
								       m_scalar.m_data[a] > ymin && m_scalar.m_data[a] < ymax ||
								       m_scalar.m_data[b] > ymin && m_scalar.m_data[b] < ymax ||
								       (m_scalar.m_data[a] == ymin || m_scalar.m_data[a] == ymax)
								       && (m_scalar.m_data[b] == ymin || m_scalar.m_data[b] == ymax) &&
								       m_scalar.m_data[a] != m_scalar.m_data[b] )) ||
								    (inter%2==0 && ymin >= m_scalar.m_data[a] && ymin <= m_scalar.m_data[b])){
									int actInter = inter + 2 - elemToReeb[neigh[actElem].m_data[k]].m_data[0];
									if(elemToReeb[neigh[actElem].m_data[k]].m_data[actInter] == -1){
										// this part has not been touched yet. We assign it
										// and push the element with the local index of the shared edge.
										elemToReeb[neigh[actElem].m_data[k]].m_data[actInter] = indexOfComp;
										if(stack.getSize() <= stackPointer+1)
											stack.setSize(stackPointer*2);
										stack.setEntry(stackPointer, neigh[actElem].m_data[k]);
										stackPointer++;
										stack.setEntry(stackPointer, m_geom.getOppVertexLocInd(actElem, k));
										stackPointer++;
									}
								}
							}
						}
						
					}
				}
			}
		}
		
		
		/*
		 * Now compute reebParents and reebChildren: two consecutive parts of
		 * an element connect their components in neighbouring intervals.
		 */
		size = reebPoints.getSize();
		
		reebParents =  new PiVector[size][];
		reebChildren =  new PiVector[size][];
		for(i=0; i<size; i++){
			// Each interval gets one slot more than it has components. The extra slot stays empty.
			reebParents[i] = new PiVector[reebPoints.m_data[i]+1];
			reebChildren[i] = new PiVector[reebPoints.m_data[i]+1];
			for (j=0; j< reebPoints.m_data[i]+1; j++) {
		    	reebChildren[i][j] = new PiVector(0);  
		    	reebParents[i][j] = new PiVector(0);
			}
		}
		int a0, b0, ind, parSize, chilSize;
		boolean isAdj = false;
		for(i=0; i<noe; i++){
			size = elemToReeb[i].getSize();
			// Slots j and j+1 are adjacent intervals, so component a0 of the lower interval links
			// to b0 of the one above. The scans over existing entries keep each link once. isAdj
			// must be reset after each use.
			for (j=2; j < (size-1); j++){
				a0 = elemToReeb[i].m_data[j];
				b0 = elemToReeb[i].m_data[j+1];

				// interval of the lower part
			    ind = j-2+elemToReeb[i].m_data[0];
		    	parSize = reebParents[ind][a0].getSize();
		    	for (k=0; k<parSize; k++) {
		    		if (reebParents[ind][a0].m_data[k] == b0)
					isAdj = true;
		    	}
		    	if (!isAdj)
		    		reebParents[ind][a0].addEntry(b0);
		    	isAdj = false;
		    	
		    	ind++;
		    	// interval of the upper part
		    	chilSize = reebChildren[ind][b0].getSize();
		    	for (k=0; k<chilSize; k++) {
		    		if (reebChildren[ind][b0].m_data[k] == a0)
					isAdj = true;
		    	}
		    	if (!isAdj)
		    		reebChildren[ind][b0].addEntry(a0);
		    	isAdj = false;
			}
		}
		
	}
	
	/**
	 * This method computes the necessary data to show the reeb graph and
	 * then calls showReebGraph().
	 * m_scalar is used as function.
	 */
	public PgPolygonSet computeReebGraph() {
		if (m_geom == null) {
		PsDebug.warning("Cannot compute Reeb graph. " +
				"No geom set. Use method setGeometry(PgElementSet) for this.");
		return null;
		}
		if (m_scalar == null) {
			PsDebug.warning("Cannot compute Reeb graph. " +
					"No function set. Use setHeightFunction" +
					", set DijstraFunction or setFunction/getFunction for this.");
			return null;
		}
		// makeReebGraph must run first, since showReebGraph reads reebPoints, elemToReeb and
		// reebParents.
		makeReebGraph();
		showReebGraph();
		return m_graph;
	}
	/**
	 * Builds m_graph from the stored reebPoints and reebParents. Each
	 * reeb point is placed at the average of the vertices of its elements.
	 */
	protected void showReebGraph() {
		int i, j, k, a, b, size;
		// number of reeb points
		int norp = 0;

		size = reebPoints.getSize();
		// reebPointsToGraph[i] is the index in m_graph of the first
		// reeb point of interval i.
		int[] reebPointsToGraph = new int[size];
		// Prefix sums: reebPoints {1, 2, 1} give {0, 1, 3} and norp = 4.
		for(i=0; i < size; i++){
			reebPointsToGraph[i] = norp;
			norp += reebPoints.m_data[i];
		}
		if(m_graph == null){
			m_graph = new PgPolygonSet(m_geom.getDimOfVertices());
			m_graph.setName(PsConfig.getMessage(45041)+" "+m_geom.getName());
			m_graph.setGlobalPolygonColor(Color.green);
		}
		m_graph.setNumVertices(norp);

		PiVector[] element = m_geom.getElements();
		PdVector[] vertex = m_geom.getVertices();
		
		int noe = m_geom.getNumElements();
		
		
		int[] rpCnt = new int[norp];
		
		for (i=0; i< rpCnt.length; i++)
			rpCnt[i] = 0;
		
		PdVector[] graphVert = m_graph.getVertices();
		for(i=0; i<norp; i++)
			graphVert[i].setConstant(0.0);
		
		// go through all elements
		// for every element we get its Reeb information as elemToReeb[i]
		for(i=0; i<noe; i++){		
			PiVector elem = element[i];
			// go through all parts of the element
			size = elemToReeb[i].getSize();
			for(j=2; j<size; j++){
				a = j-2+elemToReeb[i].m_data[0];
				b = reebPointsToGraph[a] + elemToReeb[i].m_data[j];
				// Every part adds all three element vertices. Each reeb point thus ends as the
				// average over the vertices of the elements in its component, a vertex counted
				// once per element.
				graphVert[b].add(vertex[elem.m_data[0]]);
				rpCnt[b]++;
				graphVert[b].add(vertex[elem.m_data[1]]);
				rpCnt[b]++;
				graphVert[b].add(vertex[elem.m_data[2]]);
				rpCnt[b]++;
			}
		}
		// rpCnt is never 0, since each component number was created from an element part, which
		// adds three vertices above.
		for(i=0; i<rpCnt.length; i++)
			graphVert[i].multScalar(1.0/rpCnt[i]);
		
		
		
		// reserve space for the edges, then start with an empty list
		m_graph.setNumPolygons(2*norp);
		m_graph.setNumPolygons(0);

		// Edges are drawn only upward through reebParents. The last interval has no higher
		// interval, and reebChildren is not used for drawing.
		for(i=0; i<reebParents.length-1; i++){
			for(j=0; j<reebParents[i].length; j++){
				a = reebPointsToGraph[i] + j;
				size = reebParents[i][j].getSize();
				for(k=0; k<size; k++){
					b = reebPointsToGraph[i+1] + reebParents[i][j].m_data[k];
					m_graph.addPolygon(new PiVector(a, b));
				}
			}
		}
				
		if (m_display != null)
			m_display.addGeometry(m_graph);
		m_graph.update(m_graph);
		if (m_display != null)
			m_display.update(m_display);
		return;
	}
	
	
	/**
	 * This method shows the isocurves for the given levels of the function.
	 * @param levels the function values of the isocurves
	 * @param isoCurves receives the isocurves
	 */
	protected void makeIsocurves(PdVector levels, PgPolygonSet isoCurves) {
		PwIsoline.makeIsolines(m_geom, levels, isoCurves, m_scalar);
		if(m_display != null) {
			m_display.addGeometry(isoCurves);
		}
		isoCurves.update(isoCurves);
	}
	
	public static PgPolygonSet makeIsocurves(PgElementSet geom, PdVector levels, PgPolygonSet isoCurves, PdVector scalar) {
		PwIsoline.makeIsolines(geom, levels, isoCurves, scalar);
		return isoCurves;
	}
	
	/** 
	 * Shows the values of the function as vertex labels,
	 * or the vertex numbers if tag is false.
	 */
	protected void showFunctionAsVertexLabels(boolean tag) {
		int i;
		int nov = m_geom.getNumVertices();
		PdVector[] vertex = m_geom.getVertices();
		if(tag) {
			for (i = 0; i < nov; i++) { 
				vertex[i].setName(Double.toString(m_scalar.getEntry(i)));
			}
		} else {
			for (i = 0; i < nov; i++) { 
				vertex[i].setName(Integer.toString(i));
			}
		}

		// The vertices themselves are shown only with function values. Labels are always switched
		// on.
		m_geom.showVertices(tag);
		m_geom.showVertexLabels(true);
		
	}
}
