/*
 * Splits a triangle mesh, or a tetrahedral set, into patches called proxies. It seeds one root
 * element per proxy and grows regions with a priority queue keyed by a fit error. It then
 * recomputes each proxy's representative: an area-weighted normal, a mean curvature or a PCA
 * plane. The shared state is m_elem2proxy (element to proxy label), m_root (proxy to root element)
 * and m_nop (the live proxy count), with m_avNormal, m_avCurvature and m_proxyDist holding the
 * representative chosen by m_measure. A worker thread started by start() repeats an optional join
 * and split, a count adjustment and partitionStep for up to m_maxNumLoops rounds. computeModel
 * then turns patch boundaries into anchor vertices projected onto proxy planes and builds a coarse
 * triangle mesh over them; setGeometry must run first because it allocates the queue and the label
 * array.
 */
package dev.geom;

import dev.numeric.PnDunnValidityIndex;

import java.awt.Color;
import java.util.Random;

import jv.geom.PgElementSet;
import jv.geom.PgPointSet;
import jv.geom.PgPolygonSet;
import jv.geom.PgTetraSet;
import jv.geom.PuCleanMesh;
import jv.number.PuDouble;
import jv.number.PuInteger;
import jv.object.PsDebug;
import jv.project.PgGeometry;
import jv.vecmath.PdMatrix;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;

import jvx.geom.PgVertexStar;
import jvx.geom.PwCleanMesh;
import jvx.geom.PwShapeOperator;
import jvx.numeric.PnJacobi;
import jvx.numeric.PnPCA;
import jvx.project.PjWorkshop;
import jvx.util.PuPriorityQueue;

/**
 * <P>
 * <CODE>PwApprox</CODE> is a JavaView Workshop for shape approximation
 * of polygonal surfaces, following the algorithm described in
 * "Variational Shape Approximation".
 * The workshop can compute a partition of the surface in a number of 
 * easy-to-fit parts, for example planar parts. The partition algorithm is a 
 * variational partition approach, where a fit error is defined, for example, by 
 * the normals of triangles. A number of proxies are seeded on the surface and
 * a partition is computed by region growing on the surface. Based on an 
 * optimal fit the positions and normals of the proxies are computed. The 
 * approach is run iteratively to improve the partition. The workshop also 
 * allows to approximate the polygonal surface by the boundary of the partition.
 * </P>
 *
 * <P>
 *   Remark: If a model has bad triangles, such as degenerated triangles 
 *   (collapsed to an edge), or non manifold geometry, the topological 
 *   approximation might fail. In this case we use the workshops from the 
 *   jvx.geom package to fix the geometry.
 * </P>
 */
public class PwApprox extends PjWorkshop implements Runnable {
	
	/**
	 * Only the parameter objects are created here; init runs only when the runtime class is
	 * exactly PwApprox, so a subclass skips this call and must run init itself.
	 */
	public PwApprox() {
    super("Variational Shape Approximation");
    m_numProxies = new PuInteger("Number of Proxies",this);       //anfängliche Anzahl an Proxies
    m_splitValue = new PuDouble("Split Value",this); //voreingestellter Split-Wert in Grad
    m_joinValue = new PuDouble("Join Value",this);   //voreingestellter Join-Wert in Grad
    m_shiftValue = new PuDouble("Log Shift",this);
    m_dijkstraDistanceValue = new PuInteger("Smoothing Distance",this);
    m_curvedPolygonsThreshold = new PuDouble("Curved Poly Threshold",this);    
    
    if( getClass()==PwApprox.class)
      init();
	}

	/** Initialize Workshop.
	*/
	public void init() {

    // Sets parameter ranges and defaults, and sets m_nop to 10 to match the default of
    // m_numProxies.
    super.init();

    //Initialisiere Parameter
    m_numProxies.setDefBounds(1, 1000, 1, 10);
    m_numProxies.setDefValue(10);
    m_numProxies.init();
    m_nop=10;
    
    
    // The split and join values are angles in degrees for the ELEMENT_NORMAL measure, where they
    // are turned into cosines; the other measures compare against the raw number.
    m_splitValue.setDefBounds(0.,180.,1.,5.);
    m_splitValue.setDefValue(45.);
    m_splitValue.init();

    m_joinValue.setDefBounds(0.,180.,1.,5.);
    m_joinValue.setDefValue(5.);
    m_joinValue.init();
    
    // This tiny default is only a placeholder, because setGeometry replaces it with one
    // ten-thousandth of the mean absolute element curvature.
    m_shiftValue.setDefBounds(0.,10.,0.001,0.1);
    m_shiftValue.setDefValue(1.e-10);
    m_shiftValue.init();
    
    m_dijkstraDistanceValue.setDefBounds(0,20,1,5);
    m_dijkstraDistanceValue.setDefValue(5);
    m_dijkstraDistanceValue.init();
    
    m_curvedPolygonsThreshold.setDefBounds(0.,2.,0.05,0.2);
    m_curvedPolygonsThreshold.setDefValue(0.5);
    m_curvedPolygonsThreshold.init();

    // At this point m_geom is still null, so this only allocates the root vector and colors and
    // picks no random roots yet.
    assureNumProxies(m_numProxies.getValue());
    
    //setzt die maximale Anzahl an Berechnungdurchläufen, bis die Loop-Funktion stoppt
    m_maxNumLoops = 50;
    // run and start reset the counter to 1, and the join/split phase is skipped while it equals 1.
    m_currLoop=0; //aktuelle Schleife wird mit 0 initialisiert
  }

  /**
   * React on Events.
   * @param event the source of the event
   */
  public boolean update(Object event) {
    // Changes to the workshop's own parameters are absorbed without recomputing; their values are
    // read again at the next step of the loop.
    if( event == m_numProxies){
      return true;
    } else
    if( event == m_splitValue){
      return true;
    } else
    if( event == m_joinValue){
      return true;
    } else
    if( event == m_shiftValue){
      return true;
    } else
    if( event == m_dijkstraDistanceValue){
      return true;
    } else
    if( event == m_curvedPolygonsThreshold){
      return true;
    }
    return super.update(event);
  }


	/**
	 * Set the polygonal surface to be approximated.
	 * @param geom PgElementSet
	 */
	public void setGeometry(PgElementSet geom) {
		// Element sets are checked for manifoldness and repaired before any per-element arrays are
		// sized, because repairs can change element and vertex counts.
		super.setGeometry(geom);
		
		//cast Geometry als PgPointSet und verwalte sie als PgGeometry
		m_geom = geom;
    
                // Only element sets get repair, normals, curvature and seeding; a tetra set is
                // just stored, and later code reaches it through the getSimplices-style helpers at
                // the end.
                if (m_geom instanceof PgElementSet) {
                  m_elementSet = (PgElementSet)m_geom;
                  
                  // The repairs run in a fixed order, and the neighbour table is rebuilt after
                  // edge removal so that the vertex split and the later steps see the changed
                  // adjacency.
                  if ( !PwCleanMesh.checkManifold(m_elementSet, false) ) {
                    PsDebug.message("Geometry is not manifold - trying to heal.");
                    PuCleanMesh.removeDegenerateElements(m_elementSet);

                    PwCleanMesh.removeNonManifoldEdges(m_elementSet);

                    m_elementSet.makeNeighbour();
                    //knickt an nicht-Mannigfaltigen Stellen bei den non-manif-Vertices
                    PwCleanMesh.splitNonManifoldVertices(m_elementSet);
                    PwCleanMesh.removeNeighbourhoodDegenerations(m_elementSet);
                  }
                  
                  // Removing unused vertices keeps the vertex indices compact, which the
                  // per-vertex arrays in computeModel and smoothPatches rely on.
                  if ( m_elementSet.getNumUnusedVertices() > 0 ) {
                    PsDebug.message("Geometry contains unused vertices - removing those.");
                    m_elementSet.removeUnusedVertices();
                  }
                  
                  
                  // Element normals are needed by the ELEMENT_NORMAL measure, by initialPartition
                  // and by the boundary plane projection in setVertices.
                  if(!geom.hasElementNormals())
                    m_elementSet.makeElementNormals();
    // If the mesh has fewer elements than the requested proxies, the parameter falls back to a
    // single proxy.
    int noe = geom.getNumElements();
    	// init necessary variables
    if(noe<m_numProxies.getValue())
    	m_numProxies.setValue(1);
    int nov = geom.getNumVertices();
    // The queue is indexed by element, so its capacity equals the element count; the label vector
    // is reused when it already exists.
    m_queue = new PuPriorityQueue(noe);
    if(m_elem2proxy == null)
    	m_elem2proxy = new PiVector(noe);
    else
    	m_elem2proxy.setSize(noe);
      // Roots are drawn for the current m_nop, not for the parameter value.
      int nop = m_nop;
    randomRoots (0,nop);        // randomly chose the roots
    assureNumProxies(nop);
    
    PdVector curvatureValue[] = new PdVector[2];
    // Sets up nov vectors of length 2 to receive the two principal curvatures of each vertex.
    curvatureValue = PdVector.realloc(curvatureValue, nov, 2);
    // The two principal curvatures of each vertex.
    PwShapeOperator.makeVertexBasedPrincipalCurvatures(m_elementSet, curvatureValue, false);
    // Keeps in slot 0 the principal curvature of larger magnitude with its sign; for example (-3,
    // 1) stays -3, while (0.5, -2) becomes -2.
    for(int i=0; i<nov;i++)
    {
    	if(Math.abs(curvatureValue[i].m_data[0])<Math.abs(curvatureValue[i].m_data[1]))
			curvatureValue[i].m_data[0] = curvatureValue[i].m_data[1];
    }
    // Each element's curvature is the mean of the slot-0 values at its first three vertices; for
    // example vertex values 1, 2 and 6 give 3.
    m_elementMaxCurvature = new PdVector(noe);
    double min = Double.MAX_VALUE;
    double max = Double.MIN_VALUE;
    double mean = 0.;
    for(int i=0; i<noe;i++)
    {
    	PiVector element = geom.getElement(i);
    	m_elementMaxCurvature.m_data[i] = curvatureValue[element.m_data[0]].m_data[0];
    	m_elementMaxCurvature.m_data[i] += curvatureValue[element.m_data[1]].m_data[0];
    	m_elementMaxCurvature.m_data[i] += curvatureValue[element.m_data[2]].m_data[0];
    	m_elementMaxCurvature.m_data[i] /= 3.;
    	if (m_elementMaxCurvature.m_data[i]<min)
    		min = m_elementMaxCurvature.m_data[i];
    	if(m_elementMaxCurvature.m_data[i]>max)
    		max = m_elementMaxCurvature.m_data[i];
    		
    	// Sums absolute values so that concave and convex regions do not cancel; for example, a
    	// mean of 0.2 sets the log shift to 2e-5.
    	mean += Math.abs(m_elementMaxCurvature.m_data[i]);
    }
    mean /= (double) noe;
    m_shiftValue.setValue(mean/10000.);
    // Seeds each proxy's representative from its root element, so the first partition step has
    // something to measure against.
    if(m_measure == ELEMENT_NORMAL)
			for(int i=0; i<nop;i++)
				m_avNormal[i] = PdVector.copyNew(m_elementSet.getElementNormal(m_root.m_data[i]));
    else if(m_measure == MAX_PRINCIPAL_CURVATURE || m_measure == MAX_PRINCIPAL_CURVATURE_LOG)
    {
			m_avCurvature = new PdVector(nop);
			for(int i=0; i<nop;i++)
				m_avCurvature.m_data[i] = getElementCurvature(m_root.m_data[i]);
    }
		} else if(m_geom instanceof PgTetraSet) {
			m_tetraSet = (PgTetraSet)m_geom;
		}
  
	}
	
	/**
	 * Switching the measure reseeds the representatives from the current roots; calling it with
	 * the current measure does nothing.
	 */
	public void setMeasure(int measure)
	{
		if(measure == m_measure)
			return;
		else
			m_measure = measure;
		// assureNumProxies runs first so that the arrays for the new measure exist before they are
		// filled.
		int nop = m_nop;
    assureNumProxies(nop);
		if(m_measure == ELEMENT_NORMAL)
			for(int i=0; i<nop;i++)
			{
				m_avNormal[i] = PdVector.copyNew(m_elementSet.getElementNormal(m_root.m_data[i]));
			}
    else if(m_measure == MAX_PRINCIPAL_CURVATURE || m_measure == MAX_PRINCIPAL_CURVATURE_LOG)
    {
			for(int i=0; i<nop;i++)
				m_avCurvature.m_data[i] = getElementCurvature(m_root.m_data[i]);
    }
		
		
	}
	
	/**
	 * Returns the raw element curvature for MAX_PRINCIPAL_CURVATURE, and 0 for any other measure
	 * except the log one. The log variant returns log(|c+s|/s) with s the shift, optionally signed
	 * like c; for example c=0.01 and s=1e-5 give log(1001), about 6.91, while c=0 gives 0.
	 */
	private double getElementCurvature(int index)
	{
		if(m_measure == MAX_PRINCIPAL_CURVATURE)
			return m_elementMaxCurvature.m_data[index];
		else if(m_measure == MAX_PRINCIPAL_CURVATURE_LOG)
		{
			// With m_bKeepSign, a negative c flips the result; for example c=-0.01 and s=1e-5 give
			// -log(999), about -6.91.
			if(m_bKeepSign)
			{
				if(m_elementMaxCurvature.m_data[index]<0)
					return -Math.log(Math.abs(m_elementMaxCurvature.m_data[index]+m_shiftValue.getValue())/m_shiftValue.getValue());
				else
					return Math.log(Math.abs(m_elementMaxCurvature.m_data[index]+m_shiftValue.getValue())/m_shiftValue.getValue());
			}
			else
				return Math.log(Math.abs(m_elementMaxCurvature.m_data[index]+m_shiftValue.getValue())/m_shiftValue.getValue());
		}
		else
			return 0.;
	}
	/**
	 * Grows m_root to at least num entries and never shrinks it. Random roots are drawn only for
	 * the new slots, and only once a geometry is set. Colors are rebuilt on every call, and the
	 * per-measure representative arrays are sized to match.
	 */
	private void assureNumProxies(int num)
	{
		if(m_root == null)
		{
			m_root = new PiVector(num);
			if(m_geom != null)
				randomRoots(0,num);
		}
		else if(m_root.getSize()<num)
		{
			int oldSize = m_root.getSize();
			m_root.setSize(num);
			if(m_geom != null)
				randomRoots(oldSize,num);
		}
		assureProxyColors(num);
		// For normal and PCA measures, m_proxyDist is resized to exactly num.
		if(m_measure == ELEMENT_NORMAL || m_measure == PRINCIPAL_COMPONENT_ANALYSIS)
		{
			if(m_proxyDist == null)
				m_proxyDist = new PdVector(num);
			if(m_proxyDist.getSize()!=num)
				m_proxyDist.setSize(num);
			if(m_geom != null)
			{
				// Only the slots beyond the previous array length get a fresh normal from their
				// root, so existing proxies keep their representatives.
				int oldSize = (m_avNormal==null)?0:m_avNormal.length;
				m_avNormal = PdVector.realloc(m_avNormal, num, m_geom.getDimOfVertices());
				for(int i=oldSize; i<num; i++)
					setNormal(i);
			}
		}
		else if(m_measure == MAX_PRINCIPAL_CURVATURE || m_measure == MAX_PRINCIPAL_CURVATURE_LOG)
		{
			// The curvature array only grows, so a later shrink of the proxy count leaves spare
			// trailing entries.
			if(m_avCurvature==null)
				m_avCurvature = new PdVector(num);
			else if(m_avCurvature.getSize()<num)
				m_avCurvature.setSize(num);
		}
	}
	
	/**
	 * A new array is built on every call. Each color (r,g,b) is remapped to (255-b, 255-g, r); the
	 * comparison is by reference, so only the shared Color.white returned for a single proxy is
	 * left alone. For num=10 the first entry (255,255,255) becomes (0,0,255).
	 */
	protected void assureProxyColors(int num)
	{
		m_proxyColor = new Color[num];
		m_proxyColor = makeUniformDistributedColors(num,m_proxyColor);
		// make the colors more beautiful
		for(int i=0; i<num; i++)
			if(m_proxyColor[i] != Color.white && m_proxyColor[i] != Color.black)
				m_proxyColor[i] = new Color(255-m_proxyColor[i].getBlue(),255-m_proxyColor[i].getGreen(),m_proxyColor[i].getRed());
	}
	
	/**
	 * Keeps the parameter and the internal count m_nop equal; code that changes m_nop directly
	 * calls this afterwards so that adjustNumProxies does not see a mismatch.
	 */
	public void setNumProxies(int numProxies)
	{
		m_numProxies.setValue(numProxies);
		m_nop = numProxies;
		m_numProxies.update(m_numProxies);
	}
  
  public int getNumProxies()
  {
		return m_numProxies.getValue();
  }

	private void randomRoots(int start, int end)
	{
		// An empty range or a missing geometry leaves the roots untouched.
		if(end==start)
			return;
		if(m_geom == null)
			return;
                int noe = getNumSimplices();

		// The end index is clamped to the element count, so asking for more roots than elements
		// fills only the first noe slots.
		int numProx = end;
                
		if(numProx > noe) {
				end = noe;
		}

		// Elements already used as roots in slots [0,start) are blocked, so every root in the
		// range is distinct.
		boolean[] bUsed = new boolean[noe];
		for (int i=0; i<start; i++)
			bUsed[m_root.m_data[i]] = true;
		// A fresh generator seeded from the clock is created per call; the do-while draws again
		// until it hits an unused element.
		java.util.Random random = new Random(System.currentTimeMillis());
		int k;
		for (int i=start; i < end; i++) {
			do {
				k = Math.abs(random.nextInt()) % noe;
			} while (bUsed[k]);
      //Falls bereits benutzt, wird k noch einmal berechnet 
			m_root.m_data[i] = k;
			bUsed[k] = true;
		}
	}
	
	/*
	 * Adjust the number of proxies
	 */
	protected void adjustNumProxies()
	{
		// compute the new number of patches
		int numProx = m_numProxies.getValue();
	// Applies a changed proxy parameter. When shrinking, elements of removed proxies fall back to
	// proxy 0 and the removed roots lose their tag. All roots are then redrawn at random; when the
	// count already matches, it returns early and keeps the roots from computeRoots.
	int noe = getNumSimplices();

			if (numProx == m_nop)
					return;

		if (m_nop > numProx) {
			for (int i=0; i < noe; i++)
				if (m_elem2proxy.m_data[i] >= numProx)
					m_elem2proxy.m_data[i] = 0;

			// deselect extra roots
			for (int i=numProx; i < m_nop; i++)
				m_geom.clearTagElement(m_root.m_data[i],1);
		} 
		assureNumProxies(numProx);
		m_nop = numProx;
		// we need this for now, since we can not remove currently tagged roots :(
		randomRoots (0,m_nop);
	}


	/**
	 * Computes a partition of the surface based on the number of tracers
	 * on the surface.
	 */
        
	protected void partitionStep()
	{
		// Region growing needs at least one element per proxy, so more proxies than elements
		// aborts the step with a warning.
		int numProx = m_nop;
    int noe     = getNumSimplices();
    if(numProx>noe)
    {
        PsDebug.warning("Cannot compute partition of the surface. The number of Proxies is bigger than the number of triangles.");
        return;
    }
               
          // In selection mode the root tags are cleared first, so any element still carrying tag 1
          // was selected by the user and becomes a new proxy seed.
          if		(m_bAddProxiesBySelection)
		{
			int i;
			for(i=0; i<numProx; i++)
				m_geom.clearTagElement(m_root.m_data[i],1);
			int numNew = 0;
			boolean[] addProxyAtEl = new boolean[noe];
			for(i=0;i<noe;i++)
				if(m_geom.hasTagElement(i,1))
				{
					numNew++;
					addProxyAtEl[i] = true;
				}
				else
					addProxyAtEl[i] = false;
			if(numNew!=0)
			{									
				// The arrays must be grown before addProxy, which writes at index m_nop.
				assureNumProxies(m_nop+numNew);
				for(i=0;i<noe;i++)
					if(addProxyAtEl[i])
						addProxy(i);
				numProx = m_nop;
        setNumProxies(numProx);
			}
			// tag selected vertices as roots
			for(i=0;i<numProx;i++)
				m_geom.setTagElement(m_root.m_data[i],1);
		}
    
    // Resets the queue, marks every element unassigned with -1 and sets every key to the maximum,
    // so the first real energy always beats it.
    m_queue.emptyHeap();

		m_elem2proxy.setConstant(-1);

		// Keys are written straight into the array returned by getKeys, and the loop below
		// compares against that same array.
		double keys[] = m_queue.getKeys();
		for (int i=0; i < keys.length; i++)
			keys[i] = Double.MAX_VALUE;

		// Each root starts at key 0 with its own label, so roots are popped first and always keep
		// their proxy.
		for (int i=0; i < numProx; i++) {
			m_queue.enqueue(m_root.m_data[i], 0);
			m_elem2proxy.m_data[m_root.m_data[i]] = i;
		}            
    PiVector[] neigh = getNeighbours();

		// Tag 0 on an element's neighbour vector marks that element as finalized; it is set when
		// the element leaves the queue.
		int i; for (i=0; i < noe; i++)
			neigh[i].clearTag(0);

		int min;
                
		// Pops the cheapest element and offers each neighbour that is not yet finalized to the
		// popped element's proxy. The key is that neighbour's own fit error to the proxy, not an
		// accumulated path cost. Elements unreachable from every root stay at -1.
		while ((min = m_queue.extractMin()) >= 0) {
			neigh[min].setTag(0);
			int nSize = neigh[min].getSize();
			for (i=0; i < nSize; i++) {
				int nei = neigh[min].m_data[i];
				if (nei == -1) continue;
				double energy = evalEnergy (m_elem2proxy.m_data[min],nei);
				// !!! NOTE: Do not use  <= !!!
				if ((energy < keys[nei]) && !neigh[nei].hasTag(0)) {
					m_elem2proxy.m_data[nei] = m_elem2proxy.m_data[min];
					m_queue.enqueueOrDecrease(nei, energy);
				}
                }
            }
		
		// compute new root of the patch
		computeRoots(numProx);
		updateColors();
	}


	protected void initialPartition()
	{
		// Only the normal measure has this sign-based start-up partition.
		if(m_measure != ELEMENT_NORMAL)
			return;
		int noe = getNumSimplices();

		// Label -1 means unvisited and -2 means queued, which stops an element from being queued
		// twice.
		for(int i=0; i<noe; i++)
			m_elem2proxy.m_data[i] = -1;
		int nop = 0;
		// One array serves as the FIFO for every region in turn; maxEl keeps growing across
		// regions, and each element is added once, so noe slots suffice.
		int queue[] = new int[noe];
		int maxEl = 0;
		for(int i=0; i<noe; i++)
		{
			if(m_elem2proxy.m_data[i] == -1)
			{
				// start new region
				queue[maxEl] = i;
				int currIndex = maxEl;
				maxEl++;
				// Every candidate is compared with the seed's normal, not with the normal of the
				// element it is reached from, so a region cannot drift.
				PdVector normal1 = m_elementSet.getElementNormal(i);
				while(currIndex<maxEl)
				{
					m_elem2proxy.m_data[queue[currIndex]] = nop;
					PiVector neighbour = m_elementSet.getNeighbour(queue[currIndex]);
					int elSize = neighbour.getSize();
					for(int j=0; j<elSize; j++)
					{
						int neighIndex = neighbour.m_data[j];
						if(neighIndex != -1)
							if(m_elem2proxy.m_data[neighIndex] == -1)
							{
								// A zero product does not block growth; for example, seed
								// (0.6,0.8,0) rejects (0.5,-0.1,0.86) because the y product is
								// -0.08.
								PdVector normal2 = m_elementSet.getElementNormal(neighIndex);
								// only grow into neighbours whose normal has no component of opposite sign
								if(!(normal1.m_data[0]*normal2.m_data[0]<0.|| normal1.m_data[1]*normal2.m_data[1]<0.|| normal1.m_data[2]*normal2.m_data[2]<0. ))
								{
									queue[maxEl] = neighIndex;
									maxEl++;
									m_elem2proxy.m_data[neighIndex] = -2;
								}
							}
					}
					currIndex++;
				}
				nop++;
			}
		}
		// The proxy count becomes the number of regions found, and computeRoots then fits normals
		// and roots to them.
		assureNumProxies(nop);
		setNumProxies(nop);
		computeRoots(nop);
		updateColors();
	}

	/**
	 * @param numRoots the number of roots
	 */
	private void computeRoots(int numRoots) {
		// Refits each proxy's representative to its current elements and picks as root the element
		// that best matches it. It then rebuilds tag 1 so that exactly the roots carry it.
		int noe = getNumSimplices();
		// Normal measure: area-weighted sum of element normals per proxy, then normalized. For
		// example, normal (0,0,1) with area 2 and (1,0,0) with area 1 give about (0.447,0,0.894).
		if(m_measure == ELEMENT_NORMAL) {
			PdVector[] eNormals = m_elementSet.getElementNormals();
			PdVector hVec = new PdVector(m_geom.getDimOfVertices());
			int i; for(i=0; i < numRoots; i++)
				m_avNormal[i].setConstant(0);
			for(i=0; i < noe; i++) {
				hVec.copyArray(eNormals[i]);
				hVec.multScalar(m_elementSet.getAreaOfElement(i));
                                if (m_elem2proxy.m_data[i] !=-1) m_avNormal[m_elem2proxy.m_data[i]].add(hVec);
			}
			for(i=0; i < numRoots; i++)
				m_avNormal[i].normalize();

			// The root is the element whose normal has the smallest squared distance to the patch
			// average.
			double[] diff = new double[numRoots];
			for(i=0; i < numRoots; i++)
				diff[i] = Double.POSITIVE_INFINITY;
			for(i=0; i < noe; i++) {
				if (m_elem2proxy.m_data[i] != -1) {
          hVec.sub(eNormals[i], m_avNormal[m_elem2proxy.m_data[i]]);
          double hd = hVec.sqrLength();
          if(hd < diff[m_elem2proxy.m_data[i]]) {
            diff[m_elem2proxy.m_data[i]] = hd;
            m_root.m_data[m_elem2proxy.m_data[i]] = i;
          }
        }
			}
		}
		else if(m_measure == MAX_PRINCIPAL_CURVATURE || m_measure == MAX_PRINCIPAL_CURVATURE_LOG)
		{
			// Curvature measures: the proxy value is the plain mean of its element curvatures.
			m_avCurvature.setSize(numRoots);
			m_avCurvature.setConstant(0.);
			PiVector numPatchElements = new PiVector(numRoots);
			numPatchElements.setConstant(0);
			for(int i=0; i<noe;i++)
			{
				if (m_elem2proxy.m_data[i] != -1)
				{
					m_avCurvature.m_data[m_elem2proxy.m_data[i]] += getElementCurvature(i);
					numPatchElements.m_data[m_elem2proxy.m_data[i]]++;
				}
			}
			for(int i=0; i<numRoots; i++)
				m_avCurvature.m_data[i] *=1./numPatchElements.m_data[i];
			// The root moves to any element closer to the mean than the current root. For example,
			// curvatures 1, 2 and 6 give mean 3, and the element with 2 wins.
			for(int i=0; i < noe; i++)
			{
				if (m_elem2proxy.m_data[i] != -1)
				{
					if(Math.abs(getElementCurvature(i)-m_avCurvature.m_data[m_elem2proxy.m_data[i]]) <
						Math.abs(getElementCurvature(m_root.m_data[m_elem2proxy.m_data[i]])-m_avCurvature.m_data[m_elem2proxy.m_data[i]]))
						m_root.m_data[m_elem2proxy.m_data[i]] = i;
				}
			}
		}
    else if(m_measure == PRINCIPAL_COMPONENT_ANALYSIS)
    {
      // PCA measure: elements are bucketed per proxy by counting, allocating, resetting the counts
      // and filling again.
      int[] numProxyElements = new int[m_nop];
      int i;
			for(i=0; i<m_nop;i++)
				numProxyElements[i] = 0;
			int[][] proxyToElement = new int[m_nop][];
			for(i=0; i<noe;i++)
				if (m_elem2proxy.m_data[i] > -1 && m_elem2proxy.m_data[i] < noe) numProxyElements[m_elem2proxy.m_data[i]]++;
			for(i=0; i<m_nop;i++)
			{
				proxyToElement[i] = new int[numProxyElements[i]];
				numProxyElements[i] = 0;
			}
			for(i=0; i<noe;i++)
				if (m_elem2proxy.m_data[i] > -1 && m_elem2proxy.m_data[i] < noe)
				{
					proxyToElement[m_elem2proxy.m_data[i]][numProxyElements[m_elem2proxy.m_data[i]]] = i;
					numProxyElements[m_elem2proxy.m_data[i]]++;
				}
      // get all params for the Halfspaces
			PdVector[] center = new PdVector[m_nop];
			// Each proxy plane passes through the barycenter of its elements; its offset is
			// center·normal, the same form evalEnergy subtracts.
			for(i=0; i<m_nop;i++) {
				center[i] = getBarycenter(proxyToElement[i]);
                                
                                
                                m_avNormal[i] = getNormal(center[i], proxyToElement[i]);
                                m_proxyDist.m_data[i] = PdVector.dot(center[i], m_avNormal[i]);
			}
			double[] diff = new double[numRoots];
			for(i=0; i < numRoots; i++)
				diff[i] = Double.POSITIVE_INFINITY;
			// The root is the element whose center lies nearest to the proxy barycenter.
			for(i=0; i < noe; i++) {
          int proxy = m_elem2proxy.m_data[i];
          if(proxy != -1) {
            PdVector centerElement = new PdVector(3);
            jv.project.PgGeometry.getCenterOfElement(centerElement, m_geom.getVertices(),m_geom.getElement(i).getEntries());
            double hd = PdVector.dist(center[proxy], centerElement);
						if(hd < diff[proxy]) {
							diff[proxy] = hd;
							m_root.m_data[proxy] = i;
						}
          }
			}
    }
		// Tag 1 marks exactly the roots; splitBadPatches uses it to avoid seeding a split at a
		// root.
		PiVector[] elem = getSimplices();
		for(int i=0; i<noe; i++)
			elem[i].clearTag(1);
    
    for(int i=0; i<numRoots; i++)
			elem[m_root.m_data[i]].setTag(1);
	}

	/**
	 * Split bad patches.
	 */
	protected void splitBadPatches()
	{
		// For each proxy, finds at most one worst-fitting element beyond the split threshold and
		// adds a new proxy seeded there. At most m_nop proxies can appear per call.
		int nop = m_nop;
		int noe = getNumSimplices();
		double sp;
		PdVector minSP = new PdVector(nop);
		// For example, a split angle of 45 degrees gives a cosine threshold of about 0.707, so an
		// element at 60 degrees (dot 0.5) qualifies.
		if(m_measure == ELEMENT_NORMAL)
			minSP.setConstant(Math.cos(m_splitValue.getValue()*Math.PI/180.));
		else
			minSP.setConstant(m_splitValue.getValue());
		
                
		// Each proxy's threshold entry is tightened as worse elements are found, so the entry ends
		// on the worst one.
		PiVector newProxyInd = new PiVector(nop);
		newProxyInd.setConstant(-1);
		for(int i=0; i<noe; i++)
		{
			// Unassigned or out-of-range labels are skipped.
			if(m_elem2proxy.m_data[i]<0 || m_elem2proxy.m_data[i]>nop-1)
					continue;
                        if(m_measure == ELEMENT_NORMAL)
                        {
				sp =PdVector.dot(m_elementSet.getElementNormal(i),m_avNormal[m_elem2proxy.m_data[i]]); 
				if(sp < minSP.m_data[m_elem2proxy.m_data[i]] && !m_geom.hasTagElement(i,1))
			 	{
		  		newProxyInd.m_data[m_elem2proxy.m_data[i]] = i;
		  		minSP.m_data[m_elem2proxy.m_data[i]] = sp;
			 	}
                        }
			else if(m_measure == MAX_PRINCIPAL_CURVATURE || m_measure == MAX_PRINCIPAL_CURVATURE_LOG)
			{
				// For the curvature and PCA measures a larger error is worse, so the comparison is
				// the reverse of the normal case.
				sp = Math.abs(getElementCurvature(i)-m_avCurvature.m_data[m_elem2proxy.m_data[i]]);
				if(sp >minSP.m_data[m_elem2proxy.m_data[i]] && !m_geom.hasTagElement(i,1))
			 	{
		  		newProxyInd.m_data[m_elem2proxy.m_data[i]] = i;
		  		minSP.m_data[m_elem2proxy.m_data[i]] = sp;
			 	}
			}
			else if(m_measure == PRINCIPAL_COMPONENT_ANALYSIS)
			{
				// Dividing the integrated squared distance by area and taking the root gives an
				// RMS distance, with 1e-10 guarding against zero-area elements.
				sp = Math.sqrt(evalEnergy(m_elem2proxy.m_data[i], i)/(1.e-10+getVolumeOfSimplex(i)));
				if(sp > minSP.m_data[m_elem2proxy.m_data[i]] && !m_geom.hasTagElement(i,1))
			 	{
		  		newProxyInd.m_data[m_elem2proxy.m_data[i]] = i;
		  		minSP.m_data[m_elem2proxy.m_data[i]] = sp;
			 	}
			}
		}
		int numNew = 0;
		for(int i=0;i<nop;i++)
			if(newProxyInd.m_data[i]!=-1)
				numNew++;
		if(numNew!=0)
		{										
			// The arrays must be grown before addProxy writes at index m_nop; setNumProxies then
			// syncs the parameter to the grown count.
			assureNumProxies(m_nop+numNew);
			for(int i=0;i<nop;i++)
				if(newProxyInd.m_data[i]!=-1)
					addProxy(newProxyInd.m_data[i]);
      setNumProxies(m_nop);
		}
	}
	
	/**
	 * Appends proxy number m_nop seeded at elIndex. The caller must have grown the arrays first.
	 * Only the seed element is relabelled; the rest of the patch moves at the next partitionStep.
	 */
	private void addProxy(int elIndex)
	{
		m_elem2proxy.m_data[elIndex] = m_nop;
		m_root.m_data[m_nop] = elIndex;
    if(m_measure == ELEMENT_NORMAL || m_measure == PRINCIPAL_COMPONENT_ANALYSIS)
			setNormal(m_nop);
		else if(m_measure == MAX_PRINCIPAL_CURVATURE || m_measure == MAX_PRINCIPAL_CURVATURE_LOG)
			m_avCurvature.m_data[m_nop] = getElementCurvature(elIndex);
		// Tagging the seed prevents a later split in the same round from picking it again.
		m_geom.setTagElement(elIndex,1);
    
    
		m_nop++;
	}
	
	/**
	 * For triangles, uses the root element's normal as proxy normal and its first vertex for the
	 * plane offset n·x.
	 */
	private void setNormal(int i) {
		  int elIndex = m_root.m_data[i];
                  if (m_geom instanceof PgElementSet)
                  {
                    m_avNormal[i] = PdVector.copyNew(m_elementSet.getElementNormal(elIndex));

                    m_proxyDist.m_data[i] = PdVector.dot(m_elementSet.getVertex(m_geom.getElement(elIndex).m_data[0]), m_avNormal[i]);
                  }
                  else if (m_geom instanceof PgTetraSet)
                  {
                   // Tetra sets get a fixed x-axis normal and an offset through the tetra center,
                   // until the PCA refit in computeRoots replaces them.
                   m_avNormal[i]= new PdVector(1.,0.,0.); //arbitrary
                   PdVector center = new PdVector(3);
                   jv.project.PgGeometry.getCenterOfElement(center, m_tetraSet.getVertices(),m_tetraSet.getTetra(elIndex).getEntries());
                   
                   
                   m_proxyDist.m_data[i] = PdVector.dot(center, m_avNormal[i]);
                  }
	}
	
	/**
	 * join flat patches.
	 */
	protected void joinProxies()
	{
		// compute the new number of patches
		int noe = getNumSimplices();
                // bJoined lets each proxy take part in at most one join per call, so no more than
                // m_nop/2 pairs can form, which sizes proxy1 and proxy2.
                boolean bJoined[] = new boolean[m_nop];
		for(int i=0; i<m_nop; i++)
			bJoined[i] = false;
		double sp, maxSP;
		// For example, a join angle of 5 degrees gives a cosine threshold of about 0.9962, so only
		// nearly parallel patch normals merge.
		if(m_measure == ELEMENT_NORMAL)
			maxSP = Math.cos(m_joinValue.getValue()*Math.PI/180.);
		else
			maxSP = m_joinValue.getValue();
		PiVector proxy1 = new PiVector(m_nop/2);
		PiVector proxy2 = new PiVector(m_nop/2);
		int numJoins = 0;
		for(int i=0; i<noe; i++)
		{
			PiVector neighbour = getNeighbour(i);
			int elSize = neighbour.getSize();
			for(int j=0; j<elSize; j++)
			{
				if(neighbour.m_data[j] == -1)
					continue;
                                
				// Only neighbouring elements with different labels are considered, so only patches
				// that share an edge can merge.
				if(m_elem2proxy.m_data[i] != m_elem2proxy.m_data[neighbour.m_data[j]]
					 && !bJoined[m_elem2proxy.m_data[i]] && !bJoined[m_elem2proxy.m_data[neighbour.m_data[j]]])
				{
					if(m_measure == ELEMENT_NORMAL)
					{
						sp = PdVector.dot(m_avNormal[m_elem2proxy.m_data[i]], m_avNormal[m_elem2proxy.m_data[neighbour.m_data[j]]]);
						if(sp>maxSP)
						{
							// The lower index is stored in proxy1 and kept; the higher one goes in
							// proxy2 and is removed.
							if(m_elem2proxy.m_data[i]<m_elem2proxy.m_data[neighbour.m_data[j]])
							{
								proxy1.m_data[numJoins] = m_elem2proxy.m_data[i];
			    			proxy2.m_data[numJoins] = m_elem2proxy.m_data[neighbour.m_data[j]];
							}
							else
							{
				      		proxy2.m_data[numJoins] = m_elem2proxy.m_data[i];
			    			proxy1.m_data[numJoins] = m_elem2proxy.m_data[neighbour.m_data[j]];
                            }
				      numJoins++;
				      bJoined[m_elem2proxy.m_data[i]] = true;
				      bJoined[m_elem2proxy.m_data[neighbour.m_data[j]]] = true;
			    	}
					}
				else if(m_measure == MAX_PRINCIPAL_CURVATURE || m_measure == MAX_PRINCIPAL_CURVATURE_LOG)
					{
						sp = Math.abs(m_avCurvature.m_data[m_elem2proxy.m_data[i]]-m_avCurvature.m_data[m_elem2proxy.m_data[neighbour.m_data[j]]]);
						if(sp<maxSP)
						{
							if(m_elem2proxy.m_data[i]<m_elem2proxy.m_data[neighbour.m_data[j]])
							{
								proxy1.m_data[numJoins] = m_elem2proxy.m_data[i];
			    			proxy2.m_data[numJoins] = m_elem2proxy.m_data[neighbour.m_data[j]];
							}
							else
							{
				      		proxy2.m_data[numJoins] = m_elem2proxy.m_data[i];
			    			proxy1.m_data[numJoins] = m_elem2proxy.m_data[neighbour.m_data[j]];
                            }
				      numJoins++;
				      bJoined[m_elem2proxy.m_data[i]] = true;
				      bJoined[m_elem2proxy.m_data[neighbour.m_data[j]]] = true;
			    	}
					}
					else if(m_measure == PRINCIPAL_COMPONENT_ANALYSIS)
					{
						// PCA measure: the fit error of the other proxy's root element against
						// this proxy's plane, as an RMS distance.
						sp = Math.sqrt(evalEnergy(m_elem2proxy.m_data[i],m_root.m_data[m_elem2proxy.m_data[neighbour.m_data[j]]])/(1.e-10+getVolumeOfSimplex(m_root.m_data[m_elem2proxy.m_data[neighbour.m_data[j]]])));
						if(sp<maxSP)
						{
							if(m_elem2proxy.m_data[i]<m_elem2proxy.m_data[neighbour.m_data[j]])
							{
								proxy1.m_data[numJoins] = m_elem2proxy.m_data[i];
			    			proxy2.m_data[numJoins] = m_elem2proxy.m_data[neighbour.m_data[j]];
							}
							else
							{
				      		proxy2.m_data[numJoins] = m_elem2proxy.m_data[i];
			    			proxy1.m_data[numJoins] = m_elem2proxy.m_data[neighbour.m_data[j]];
                            }
				      numJoins++;
				      bJoined[m_elem2proxy.m_data[i]] = true;
				      bJoined[m_elem2proxy.m_data[neighbour.m_data[j]]] = true;
			    	}
				}
				}
			}
		}
		// The merge renumbers proxies without moving roots or normals, so computeRoots must run
		// afterwards to rebuild them from the labels.
		if(numJoins>0)
		{
			proxy1.setSize(numJoins);
			proxy2.setSize(numJoins);
                        joinProxies(proxy1, proxy2);
			computeRoots(m_nop);
			assureProxyColors(m_nop);
			updateColors();
                        setNumProxies(m_nop);
		}
	}
  
  	/**
  	 * Removes proxy2 by moving the last proxy into its slot and relabelling proxy2's elements as
  	 * proxy1. For example, with m_nop 5 and join(1,3): labels 3 become 1, labels 4 become 3, and
  	 * the root of 4 moves to slot 3. smoothPatches passes -1 as proxy1 for an empty patch.
  	 */
  	private void joinProxies(int proxy1, int proxy2)
	{
		m_nop--;
		int noe = getNumSimplices();
		if (m_measure == ELEMENT_NORMAL)
			m_avNormal[proxy2] = m_avNormal[m_nop];
    else if(m_measure == MAX_PRINCIPAL_CURVATURE || m_measure == MAX_PRINCIPAL_CURVATURE_LOG)
			m_avCurvature.m_data[proxy2] = m_avCurvature.m_data[m_nop];
		for(int i=0; i < noe; i++)
		{
			if(m_elem2proxy.m_data[i] == proxy2)
				m_elem2proxy.m_data[i] = proxy1;
			if (m_elem2proxy.m_data[i] == m_nop)
				m_elem2proxy.m_data[i] = proxy2;
    }
  	m_root.m_data[proxy2] = m_root.m_data[m_nop];
	}
  
  	/**
  	 * Builds a map in which surviving proxies are renumbered densely in their old order and each
  	 * removed proxy points to its partner's new index. For example, with m_nop 5 and pairs
  	 * (0,3),(1,4), the map is 0→0, 1→1, 2→2, 3→0, 4→1 and m_nop becomes 3.
  	 */
  	private void joinProxies(PiVector proxy1, PiVector proxy2)
	{
		int numJoins = proxy1.getSize();
		PiVector mapProxy = new PiVector(m_nop);
		boolean[] bRemoveProxy = new boolean[m_nop];
                int i;
		for (i=0; i < m_nop; i++)
			bRemoveProxy[i] = false;
		for (i=0; i < numJoins; i++)
			bRemoveProxy[proxy2.m_data[i]] = true;
		int numRemoved = 0;
		for (i=0; i < m_nop; i++) 
		if(bRemoveProxy[i]) {
			numRemoved++;
		} else {
			mapProxy.m_data[i] = i-numRemoved;
		}
		// This works because a proxy in proxy1 is never also in proxy2, so its own map entry is
		// already final.
		for (i=0; i < numJoins; i++)
			  mapProxy.m_data[proxy2.m_data[i]] = mapProxy.m_data[proxy1.m_data[i]];
    
		m_nop -= numJoins;

			int noe  = getNumSimplices();
			for(i=0; i < noe; i++) {
				if(m_elem2proxy.m_data[i] != -1)
					m_elem2proxy.m_data[i] = mapProxy.m_data[m_elem2proxy.m_data[i]];
   		}
  	}
	
	/**
	 * smooth patches.
	 */
	public void smoothPatches()
	{
		// Relabels elements so that each goes to the patch whose far region is farthest away. A
		// distance below 1 disables smoothing.
		int dist = m_dijkstraDistanceValue.getValue();
		if(dist<1)
			return;
		int noe = getNumSimplices();
		int nov = m_geom.getNumVertices();
		int nop = m_nop;
		// grownRegion[p][v] is a per-proxy vertex label, starting at 0 on every vertex of patch p
		// and -1 elsewhere.
		int grownRegion[][] = new int[nop][nov];
		// initialize
		for(int i=0; i<nop; i++)
			for(int j=0; j<nov; j++)
				grownRegion[i][j] = -1;
		PiVector element[] = m_elementSet.getElements();
		PiVector neigh[] = m_elementSet.getNeighbours();
		for(int i=0; i<noe; i++)
		{
			if(m_elem2proxy.m_data[i] != -1)
			{
				int elSize = element[i].getSize();
				for(int j=0; j<elSize; j++) {
					grownRegion[m_elem2proxy.m_data[i]][element[i].m_data[j]]=0;
				}
			}
		}

		// First pass: a Dijkstra over elements from each root gives each unlabelled vertex of a
		// popped element the smallest label on that element plus 1. The result is a ring count
		// away from the patch.
		for(int i=0; i<nop; i++)
		{
			// initialize the queue
			m_queue.emptyHeap();

			double keys[] = m_queue.getKeys();
			for (int j=0; j < keys.length; j++)
				keys[j] = Double.MAX_VALUE;

			m_queue.enqueue(m_root.m_data[i], 0);

			for (int j=0; j < noe; j++)
				neigh[j].clearTag(0);

			// Dijkstra
			int min;
			while ((min = m_queue.extractMin()) >= 0)
			{
					neigh[min].setTag(0);
				// The neighbour count also bounds the vertex loop, since a triangle has as many
				// neighbours as corners.
				int nSize = neigh[min].getSize();
				int minValue = Integer.MAX_VALUE;
				for(int j=0; j<nSize; j++)
				{
					if(grownRegion[i][element[min].m_data[j]]<minValue && grownRegion[i][element[min].m_data[j]] != -1 )
						minValue = grownRegion[i][element[min].m_data[j]];
				}
				for(int j=0; j<nSize; j++)
				{
					if(grownRegion[i][element[min].m_data[j]] == -1)
						grownRegion[i][element[min].m_data[j]] = minValue + 1;
				}
				// distance to the set (min) is also min to all vertices on min
				for (int j=0; j < nSize; j++) {
					int nei = neigh[min].m_data[j];
					if (nei == -1) continue;
					minValue = Integer.MAX_VALUE;
					int nNeighSize = neigh[nei].getSize();
					for(int k=0; k<nNeighSize; k++)
					{
						if(grownRegion[i][element[nei].m_data[k]]<minValue && grownRegion[i][element[nei].m_data[k]] != -1 )
							minValue = grownRegion[i][element[nei].m_data[k]];
					}
					// Neighbours are keyed by the smallest label already on their vertices and are
					// enqueued only if not yet finalized.
					if ((minValue < keys[nei]) && !neigh[nei].hasTag(0)) {
						m_queue.enqueueOrDecrease(nei, minValue);
					}
				}
			}
		}
		// All triangles on patch bnds are in forbidden region for now.
		for(int i=0; i<nop; i++)
		{
			for(int j=0; j<nov; j++)
			{
				// Vertices at least dist rings away from patch i become the new zero set, the
				// forbidden region, and all others are cleared to -1.
				if(grownRegion[i][j] >= dist)
					grownRegion[i][j] = 0;
				else
					grownRegion[i][j] = -1;
			}
			int j=0;
			// find an element with forbidden region

			int startEl = -1;
			// Searches for the first element whose vertices all lie in the forbidden region, to
			// seed the second pass.
			while(j<noe)
			{
				int elSize = element[j].getSize();
				boolean okElement = true;
				for(int k=0; k<elSize; k++)
				{
					if (grownRegion[i][element[j].m_data[k]] == -1)
					{
						okElement = false;
						break;
					}
				}
				if(!okElement)
					j++;
				else
				{
					startEl = j;
					break;
				}
			}
			// If some patch has no such element, smoothing stops here with the labels unchanged,
			// because reassignment has not started yet.
			if(startEl==-1)
			{
				PsDebug.warning("At least one patch ("+i+") does not have a forbidden region; break patch smoothing process.");
				return;
			}
			//start Dijkstra here
			m_queue.emptyHeap();

			double keys[] = m_queue.getKeys();
			for (int j1=0; j1 < keys.length; j1++)
				keys[j1] = Double.MAX_VALUE;

			m_queue.enqueue(startEl, 0);

			for (int j1=0; j1 < noe; j1++)
				neigh[j1].clearTag(0);

			// Dijkstra
			int min;
			// Second pass: the same growth, now measuring rings outward from the forbidden region,
			// so vertices deep inside patch i get the largest values.
			while ((min = m_queue.extractMin()) >= 0)
			{
				neigh[min].setTag(0);
				int nSize = neigh[min].getSize();
				int minValue = Integer.MAX_VALUE;
				// !!! Do not use the vertex distance of the patch boundaries
				for(int j1=0; j1<nSize; j1++)
				{
					if(grownRegion[i][element[min].m_data[j1]]<minValue && grownRegion[i][element[min].m_data[j1]] != -1 )
						minValue = grownRegion[i][element[min].m_data[j1]];
				}
				for(int j1=0; j1<nSize; j1++)
				{
					if(grownRegion[i][element[min].m_data[j1]] == -1)
						grownRegion[i][element[min].m_data[j1]] = minValue + 1;
				}
				// distance to the set (min) is also min to all vertices on min
				for (int j1=0; j1 < nSize; j1++) {
					int nei = neigh[min].m_data[j1];
					if (nei == -1) continue;
					minValue = Integer.MAX_VALUE;
					int nNeighSize = neigh[nei].getSize();
					for(int k=0; k<nNeighSize; k++)
					{
						if(grownRegion[i][element[nei].m_data[k]]<minValue && grownRegion[i][element[nei].m_data[k]] != -1 )
							minValue = grownRegion[i][element[nei].m_data[k]];
					}
					if ((minValue < keys[nei]) && !neigh[nei].hasTag(0)) {
						m_queue.enqueueOrDecrease(nei, minValue);
					}
				}
			}
		}
		// reassign all patches
		for(int i=0; i<noe; i++)
		{
			int elSize = element[i].getSize();
			int maxDist = Integer.MIN_VALUE;

			for(int j=0; j<nop; j++)
			{
				int currDist = 0;
				for(int k=0; k<elSize; k++)
				{
					currDist += grownRegion[j][element[i].m_data[k]];
				}
				currDist /= elSize;
				if(currDist > maxDist)
				{
					m_elem2proxy.m_data[i] = j;
					maxDist = currDist;
				}
			}
		}
		// check the number of patches now
		int[] patchElement = new int[nop];
		for(int i=0;i<nop;i++)
			patchElement[i] = -1;
		for(int i=0;i<noe;i++)
		{
			patchElement[m_elem2proxy.m_data[i]] = i;
		}
		// A root that is no longer inside its own patch moves to that patch's recorded element.
		for(int i=0;i<nop;i++)
			if(patchElement[i]!=-1&&m_elem2proxy.m_data[m_root.m_data[i]]!=i)
				m_root.m_data[i] = patchElement[i];
		// join all patches which are empty
		for(int i=0; i<nop; i++)
		{
			// An empty proxy is removed by moving the last proxy into slot i; i is stepped back so
			// the moved proxy is checked too, and the parameter is synced.
			if(patchElement[i]==-1)
			{
				joinProxies(-1, i);
				patchElement[i] = patchElement[nop-1];
				i--;
				nop--;
				setNumProxies(nop);

			}
		}
		computeRoots(nop);
		updateColors();
	}


	/**
	 * Fit error of an element with respect to a proxy.
	 * @return double
	 */
  	private double evalEnergy(int proxy, int elem) {
		// Fit error of one element against one proxy, whose scale depends on the measure.
		double d;
                if(m_measure == ELEMENT_NORMAL) {
			PdVector hvec = new PdVector(m_geom.getDimOfVertices());
			PdVector[] eNormals = m_elementSet.getElementNormals();
			// For unit vectors the squared difference equals 2-2cos, so parallel normals score 0
			// and perpendicular ones score 2.
			hvec.sub(m_avNormal[proxy], eNormals[elem]);
			d=hvec.sqrLength();
		}
			
		else if(m_measure == MAX_PRINCIPAL_CURVATURE || m_measure == MAX_PRINCIPAL_CURVATURE_LOG)
		{
			d = Math.abs(getElementCurvature(elem)-m_avCurvature.m_data[proxy]);
		}
		else if(m_measure == PRINCIPAL_COMPONENT_ANALYSIS)
		{
			// Signed plane distances of the first three vertices; the formula is the exact
			// integral of the squared linear distance over the element. For example, equal
			// distances d give area·d².
			double[] dd = new double[3];
			for(int i=0; i<3; i++)
				dd[i] = PdVector.dot(m_geom.getVertex(m_geom.getElement(elem).m_data[i]), m_avNormal[proxy])-m_proxyDist.m_data[proxy];
			d = (dd[0]*dd[0]+dd[1]*dd[1]+dd[2]*dd[2]+dd[0]*dd[1]+dd[1]*dd[2]+dd[2]*dd[0])*getVolumeOfSimplex(elem)/6.;
		}
		else
			d = 0.;
		return d;
	}


	/**
	 * Update colors.
	 */
	private void updateColors() {

    // Colors each element and sets its name to its proxy label; unassigned or out-of-range labels
    // are shown black.
    showElementColors(true);
    assureElementColors();
    Color[] elemCol = getElementColors();

    int noe=getNumSimplices();
    PiVector[] elem = getElements();
    int nop = m_nop;
    // MAX_PRINCIPAL_CURVATURE coloring maps the patch's absolute curvature linearly from yellow at
    // the minimum to red at the maximum. For example, min 1, max 5 and value 2 give (255,192,0);
    // if all patches are equal, every element is black.
    if(m_measure == MAX_PRINCIPAL_CURVATURE && m_bColorByPatchCurvature)
    {
    	double min = Double.MAX_VALUE;
    	double max = Double.MIN_VALUE;
    	for(int i=0; i<nop; i++)
    	{
    		if(Math.abs(m_avCurvature.m_data[i])>max)
    			max = Math.abs(m_avCurvature.m_data[i]);
    		if(Math.abs(m_avCurvature.m_data[i])<min)
    			min = Math.abs(m_avCurvature.m_data[i]);
     	}
    	for(int i=0; i<noe;i++)
			{
  			if(m_elem2proxy.m_data[i] >-1 && m_elem2proxy.m_data[i] <nop && max != min)
  			{
    			elemCol[i] = new Color(255,255-(int)(255.*(Math.abs(m_avCurvature.m_data[m_elem2proxy.m_data[i]])-min)/(max-min)),0);
	  		}
		    else
		     	elemCol[i] = Color.black;
   		  elem[i].setName(""+m_elem2proxy.m_data[i]);
    	}
    	return;
    }
    else if(m_measure == MAX_PRINCIPAL_CURVATURE_LOG && m_bColorByPatchCurvature)
    {
    	double min = Double.MAX_VALUE;
    	double max = -Double.MAX_VALUE;
    	for(int i=0; i<nop; i++)
    	{
    		if(m_avCurvature.m_data[i]>max)
    			max = m_avCurvature.m_data[i];
    		if(m_avCurvature.m_data[i]<min)
    			min = m_avCurvature.m_data[i];
     	}
    	for(int i=0; i<noe;i++)
			{
  			if(m_elem2proxy.m_data[i] >-1 && m_elem2proxy.m_data[i] <nop && max != min)
  			{
    			elemCol[i] = new Color(255,255-(int)(255.*(m_avCurvature.m_data[m_elem2proxy.m_data[i]]-min)/(max-min)),0);
	  		}
		    else
		     	elemCol[i] = Color.black;
   		  elem[i].setName(""+m_elem2proxy.m_data[i]);
    	}
    	return;
    }

		// Default coloring uses the per-proxy palette built by assureProxyColors.
		for(int i=0; i<noe;i++)
		{
			if(m_elem2proxy.m_data[i] >-1 && m_elem2proxy.m_data[i] <nop
 				&& m_proxyColor != null && m_proxyColor[m_elem2proxy.m_data[i]] != null)
     		elemCol[i] = m_proxyColor[m_elem2proxy.m_data[i]];
   		else
     		elemCol[i] = Color.black;
       elem[i].setName(""+m_elem2proxy.m_data[i]);
  	}
    }

  protected void computeModel() 
  {
		// Builds the coarse mesh in a fixed order, since each step reads what the previous one
		// produced: anchors in computeVertices, then anchor positions in setVertices, then
		// triangles in computeElements.
		if(m_vertStar==null)
			m_vertStar = new PgVertexStar();
		int nov = m_elementSet.getNumVertices();
		int noe = m_elementSet.getNumElements();

		// m_vert2elem stores, for each vertex, the first element that contains it; this gives
		// PgVertexStar a start element.
		if(m_vert2elem == null)
			m_vert2elem = new PiVector(nov);
		else if(m_vert2elem.m_data.length<nov)
			m_vert2elem.setSize(nov);
		m_vert2elem.setConstant(-1);

		// get vertex -> triangle array
		PiVector[] elements = m_elementSet.getElements();
		for(int i=0; i<noe; i++)
		{
			int[] elem = elements[i].m_data;
			for(int j=0; j<elem.length; j++)
			{
				if(m_vert2elem.m_data[elem[j]]==-1)
				{
					m_vert2elem.m_data[elem[j]]=i;
				}
			}
		}

		computeVertices();
		// A new output geometry is created on every call and added to the display when one exists.
		m_approxGeom = new PgElementSet(m_elementSet.getDimOfVertices());
		if(m_display!=null)
		 	m_display.addGeometry(m_approxGeom);
		setVertices();
		computeElements();
                m_approxGeom.makeNeighbour();
		m_approxGeom.makeVertexNormals();
                m_approxGeom.makeElementNormals();
                m_approxGeom.showEdges(false);
		m_approxGeom.update(m_approxGeom);
	}
	//show plane geometry
	public boolean m_bShowPlanes = false;
	/**
	 * Quad-per-proxy preview, created on first use.
	 */
	private PgElementSet m_planeGeom;
  	/**
  	 * Fit measures selected by m_measure; each method branches on these values to choose its
  	 * representative and its error.
  	 */
  	protected static final int ELEMENT_NORMAL = 0;
  	protected static final int MAX_PRINCIPAL_CURVATURE = 1;
  	protected static final int MAX_PRINCIPAL_CURVATURE_LOG = 2;
  	protected static final int PRINCIPAL_COMPONENT_ANALYSIS = 3;
	/**
	 * Starts as ELEMENT_NORMAL.
	 */
	private int m_measure = 0;

	protected void showPlaneGeometry(boolean bShow)
	{
		// Does nothing if the requested state is already set; showing builds or refreshes the
		// quads, and hiding only removes them from the display.
		if(bShow == m_bShowPlanes)
			return;
		m_bShowPlanes = bShow;
		if(bShow)
		{
			if(m_planeGeom == null)
			{
				m_planeGeom = new PgElementSet(m_geom.getDimOfVertices());
				m_planeGeom.showElementColors(true);
				m_planeGeom.showTransparency(true);
				m_planeGeom.setTransparency(0.75);
				m_planeGeom.showEdges(false);
			}
			computePlaneGeometry();
			if(m_display!=null)
			{
			 	m_display.addGeometry(m_planeGeom);
			 	m_display.setEnabledZBuffer(true);
			 	m_display.update(null);
			}
		}
		else
		{
			if(m_display!=null)
			{
			 	m_display.removeGeometry(m_planeGeom);
			 	m_display.update(null);
			}
		}
	}

	protected void computePlaneGeometry()
	{
		if(m_planeGeom == null)
		{
			m_planeGeom = new PgElementSet(m_geom.getDimOfVertices());
			m_planeGeom.showElementColors(true);
			m_planeGeom.showTransparency(true);
			m_planeGeom.setTransparency(0.75);
			m_planeGeom.showEdges(false);
		}
		// One quad with four vertices per proxy.
		m_planeGeom.setNumElements(m_nop);
		m_planeGeom.setNumVertices(4*m_nop);
		m_planeGeom.assureElementColors();
		int noe = getNumSimplices();
                
		// Bucketing by counting, allocating and filling, as in the PCA branch of computeRoots.
		int[] numProxyElements = new int[m_nop];
		for (int i=0; i<m_nop; i++) numProxyElements[i] = 0;
		int[][] proxyToElement = new int[m_nop][];
		for (int i=0; i < noe; i++)
			if (m_elem2proxy.m_data[i] > -1 && m_elem2proxy.m_data[i] < noe) numProxyElements[m_elem2proxy.m_data[i]]++;
		for (int i=0; i<m_nop; i++)
		{
			proxyToElement[i] = new int[numProxyElements[i]];
			numProxyElements[i] = 0;
		}
		for (int i=0; i < noe; i++)
			if (m_elem2proxy.m_data[i] > -1 && m_elem2proxy.m_data[i] < noe)
			{
				proxyToElement[m_elem2proxy.m_data[i]][numProxyElements[m_elem2proxy.m_data[i]]] = i;
				numProxyElements[(m_elem2proxy.m_data[i])]++;
			}
		PdVector[] center = new PdVector[m_nop];
		for (int i=0; i < m_nop; i++) {
			// Proxies with no elements are skipped, so their quad slot keeps whatever vertices it
			// had before.
			if (numProxyElements[i] == 0) continue;
			center[i] = getBarycenter(proxyToElement[i]);
			PdVector eValue = new PdVector(3);
			PdVector[] eVector = new PdVector[3];
			for (int j=0; j < 3; j++) eVector[j] = new PdVector(3);
			PnJacobi.computeEigenvectors(getCovarianceMatrix(center[i], proxyToElement[i]), 3, eValue, eVector);
			int smallestIndex, largestIndex, middleIndex;
			// Picks the eigenvalue indices. For example, eigenvalues (2,5,1) give smallest 2,
			// largest 1 and middle 3-2-1 = 0.
			smallestIndex = (((eValue.getEntry(0) < eValue.getEntry(1)) && (eValue.getEntry(0) < eValue.getEntry(2)))? 0
											: ((eValue.getEntry(1) < eValue.getEntry(2))? 1: 2));
			largestIndex = (((eValue.getEntry(0) >= eValue.getEntry(1)) && (eValue.getEntry(0) >= eValue.getEntry(2)))? 0
										 : ((eValue.getEntry(1) >= eValue.getEntry(2))? 1: 2));
			middleIndex = 3 - smallestIndex - largestIndex;

			// The two largest-variance directions span the fitted plane; the smallest one is its
			// normal.
			PdVector v1 = PdVector.copyNew(eVector[largestIndex]);
			PdVector v2 = PdVector.copyNew(eVector[middleIndex]);

			// Starting the extents at the center's projection guarantees that each range contains
			// the center.
			double v1min = v1.dot(center[i]);
	    	double v2min = v2.dot(center[i]);
	    	double v1max = v1.dot(center[i]);
	    	double v2max = v2.dot(center[i]);

	    	for (int j=0; j < numProxyElements[i]; j++) {
	        	PiVector elem = m_geom.getElement(proxyToElement[i][j]);
	        	for (int k=0; k < 3; k++) {
                    PdVector p = m_geom.getVertex(elem.getEntry(k));
	                double v1val = v1.dot(p);
	                double v2val = v2.dot(p);
	                v1min = Math.min(v1min, v1val);
	                v1max = Math.max(v1max, v1val);
	                v2min = Math.min(v2min, v2val);
	                v2max = Math.max(v2max, v2val);
				}
	    	}

			// After this, the extents are offsets from the center, with min ≤ 0 ≤ max along each
			// axis.
			v1min -= v1.dot(center[i]);
	    	v1max -= v1.dot(center[i]);

			v2min -= v2.dot(center[i]);
	    	v2max -= v2.dot(center[i]);

			PdVector d1min = PdVector.copyNew(v1);
	    	d1min.multScalar(v1min);
	    	PdVector d1max = PdVector.copyNew(v1);
	    	d1max.multScalar(v1max);
	    	PdVector d2min = PdVector.copyNew(v2);
	    	d2min.multScalar(v2min);
	    	PdVector d2max = PdVector.copyNew(v2);
	    	d2max.multScalar(v2max);

	    	// Corners go min/min, min/max, max/max and max/min, so the quad runs around the
	    	// rectangle without crossing itself.
	    	m_planeGeom.setVertex(4*i, PdVector.addNew(PdVector.addNew(d1min, d2min), center[i]));
	    	m_planeGeom.setVertex(4*i+1, PdVector.addNew(PdVector.addNew(d1min, d2max), center[i]));
	    	m_planeGeom.setVertex(4*i+2, PdVector.addNew(PdVector.addNew(d1max, d2max), center[i]));
	    	m_planeGeom.setVertex(4*i+3, PdVector.addNew(PdVector.addNew(d1max, d2min), center[i]));

			m_planeGeom.setElement(i, 4*i, 4*i+1, 4*i+2, 4*i+3);
		}

			m_planeGeom.setElementColors(m_proxyColor);
			m_planeGeom.makeVertexNormals();
                        m_planeGeom.makeElementNormals();
			m_planeGeom.update(m_planeGeom);
	}
	
	private PgElementSet m_elementSet;
	private PgTetraSet m_tetraSet;
	/**
	 * Per vertex, the first element containing it, or -1.
	 */
	private PiVector m_vert2elem;
	/**
	 * holds the averaged normals of a patch
	 * [0....m_NumProxies]
	 */
	protected PdVector[] m_avNormal;
	/**
	 * Per proxy plane offset d in n·x = d, used by the PCA energy and for anchor projection.
	 */
	protected PdVector m_proxyDist;
	/**
	 * Keyed by element index; it is shared by partitionStep and smoothPatches, which empty it
	 * before each use.
	 */
	protected PuPriorityQueue m_queue;
	/**
	 * When true, computeVertices adds the boundary polygon set to the display.
	 */
	private static boolean m_bShowPolygonSet = false;
	private PgVertexStar m_vertStar;
	private Color[] m_proxyColor;
	
	/**
	 * <code>m_anchorVert</code> holds the indices of all anchor vertices.
	 */
	private PiVector m_anchorVert;
	
	protected boolean m_bOptimizeNumProxies = false;
	/**
	 * Live proxy count; it can differ from m_numProxies until setNumProxies or adjustNumProxies
	 * syncs them.
	 */
	private int m_nop;
  
  
  /**
   * Requested proxy count as set in the interface; run copies it into m_nop at start.
   */
  protected PuInteger m_numProxies;	//speichert die Anzahl an Proxies

  protected PuDouble m_splitValue;
  protected PuDouble m_joinValue;
  /**
   * If flag is enabled, the algorithm adds those proxies in the next step of the
   * partition step process which were selected explicitly.
   */
  protected boolean m_bAddProxiesBySelection = false;
  protected PuDouble m_shiftValue;
  protected boolean m_bKeepSign = false;
  protected boolean m_bColorByPatchCurvature = false;
  protected PuDouble m_curvedPolygonsThreshold;
  protected PuInteger m_dijkstraDistanceValue;
  /**
   * When set, run reports a validity index of the final labels after the loop ends.
   */
  public boolean m_bComputeDunnIndex;
  
  
  protected PgPointSet m_geom;
  
  /**
   * <code>m_approxGeom</code> is a <code>PgElementSet</code> if a approximation
   * of the boundary of the partitions should be computed.
   */
  protected PgElementSet m_approxGeom;
  
  /**
   * 1-based round counter of the worker loop.
   */
  protected int m_currLoop;
  protected int m_maxNumLoops;
  /**
   * Cleared by stop; the loop exits once it sees null.
   */
  protected volatile Thread m_thread;
	
	/**
	* holds the index of the geometry elements, that act as the roots
	* of the generating segments [0..m_numProxies]
  */
  
  protected PiVector m_root;
  /**
   * holds the patch, that the roots belong to
   * [0...m_geomNumElements]
   */
  protected PiVector m_elem2proxy;
  
  /**
   * True for vertices on a mesh border edge or on an edge between two different proxies; it is
   * filled by computeVertices and read by computeElements.
   */
  private boolean[] m_vertexOnPatchBnd;
  
  /**
   * <code>m_elementMaxCurvature</code> holds the curvature value of the
   * elements.
   */
  protected PdVector m_elementMaxCurvature;
  /**
   * <code>m_avCurvature</code> holds for each proxy the average curvature of a
   * patch.
   */
  protected PdVector m_avCurvature;
  
  private static final boolean m_bProjectAnchors = true;

  private void computeVertices()
	{
		// Collects patch boundary edges as 2-vertex polygons, chains them and splits curved
		// chains. It then makes every chain endpoint an anchor vertex.
		int nov = m_elementSet.getNumVertices();
		int numAnchor = 0;
		if(m_anchorVert==null)
			m_anchorVert = new PiVector();
		m_vertexOnPatchBnd = new boolean[nov];
		for(int i=0; i<nov; i++)
			m_vertexOnPatchBnd[i] = false;
		PgPolygonSet polySet = new PgPolygonSet(m_elementSet.getDimOfVertices());
		polySet.setNumVertices(nov);
		// The polygon set gets copies of the vertices, so later changes to it do not move the
		// mesh.
		for (int i=0; i < nov; i++)
			polySet.setVertex(i, (PdVector )m_elementSet.getVertex(i).clone());

		int noe = m_elementSet.getNumElements();

		// compute first number of all polygons
		int numEdges = 0;
		// First pass counts edges: a border edge is one with no neighbour, and an edge between
		// proxies is counted only from the higher-indexed element (neighbour<i) so each appears
		// once.
		for(int i=0; i<noe; i++)
		{
			PiVector element = m_elementSet.getElement(i);
			int elSize = element.getSize();
			PiVector neighbour = m_elementSet.getNeighbour(i);
			for(int j=0; j<elSize; j++)
			{
				if(neighbour.m_data[j] == -1)
         {
          numEdges++;
          // Neighbour j lies across the edge opposite vertex j, so the edge runs between vertices
          // (j+1)%n and (j+2)%n.
          m_vertexOnPatchBnd[element.m_data[(j+1)%elSize]] = true;
          m_vertexOnPatchBnd[element.m_data[(j+2)%elSize]] = true;
				}
							else if(m_elem2proxy.m_data[i] != m_elem2proxy.m_data[neighbour.m_data[j]]
					&& neighbour.m_data[j]<i)
				{
					numEdges++;
					m_vertexOnPatchBnd[element.m_data[(j+1)%elSize]] = true;
					m_vertexOnPatchBnd[element.m_data[(j+2)%elSize]] = true;

				}
			}
		}
		// Second pass fills the polygons in the same order as the count.
		polySet.setNumPolygons(numEdges);
		numEdges = 0;
		for(int i=0; i<noe; i++)
		{
			PiVector element = m_elementSet.getElement(i);
			int elSize = element.getSize();
			PiVector neighbour = m_elementSet.getNeighbour(i);
			for(int j=0; j<elSize; j++)
			{
				if(neighbour.m_data[j] == -1 )
				{
					polySet.setPolygon(numEdges, new PiVector(
					element.m_data[(j+1)%elSize],
					element.m_data[(j+2)%elSize]
					));
							numEdges++;
				}
							else if(m_elem2proxy.m_data[i] != m_elem2proxy.m_data[neighbour.m_data[j]]
					&& neighbour.m_data[j]<i)
				{
					polySet.setPolygon(numEdges, new PiVector(
					element.m_data[(j+1)%elSize],
					element.m_data[(j+2)%elSize]
					));
					numEdges++;
				}
			}
		}
    
		PwCleanMesh.joinPolygons(polySet);
		// The threshold parameter decides where a chain is split, and each split adds endpoints,
		// and so anchors.
		PwCleanMesh.splitCurvedPolygons(polySet, m_curvedPolygonsThreshold.getValue());

		int numPolygons = polySet.getNumPolygons();
		
    Color[] polyColor = makeUniformDistributedColors(numPolygons,null);
		polySet.setPolygonColors(polyColor);
		polySet.showPolygonColors(true);
		polySet.showVertices(false);
		// the end points of all polygons become anchor vertices
		for(int i=0; i<numPolygons; i++)
		{
			PiVector polygon = polySet.getPolygon(i);
			polySet.setTagVertex(polygon.m_data[0], 1);
			polySet.setTagVertex(polygon.m_data[polygon.getSize()-1], 1);
		}

		// Anchors are stored in ascending vertex order; that order becomes the vertex numbering of
		// the coarse mesh.
		for(int i=0; i<nov;i++)
			if(polySet.hasTagVertex(i,1))
				numAnchor++;
		m_anchorVert.setSize(numAnchor);
		numAnchor = 0;
		for(int i=0; i<nov;i++)
		{
			if(polySet.hasTagVertex(i,1))
			{
				m_anchorVert.m_data[numAnchor] = i;
				numAnchor++;
			}
		}

		// Tags are cleared so the polygon set leaves no marks behind.
		for(int i=0; i<nov; i++)
			polySet.clearTagVertex(i,1);
		if(m_bShowPolygonSet && m_display!=null)
			m_display.addGeometry(polySet);
		polySet.update(polySet);
	}
	
	private void setVertices()
	{
		// One coarse vertex per anchor, in m_anchorVert order.
		int noav = m_anchorVert.getSize();
		m_approxGeom.setNumVertices(noav);
		PdVector[] vert = m_elementSet.getVertices();
		PdVector[] avert = m_approxGeom.getVertices();
		PdVector proxyDist = new PdVector(m_nop);
		proxyDist.setConstant(0.0);
		PdVector proxyArea = new PdVector(m_nop);
		proxyArea.setConstant(0.0);
		int noe = m_elementSet.getNumElements();
		// Each proxy's plane offset is the area-weighted mean of n·x over its elements' vertices.
		for(int i=0; i<noe; i++)
		{
			int proxyIndex = m_elem2proxy.m_data[i];
			if(proxyIndex == -1)
				continue;
			PiVector element = m_elementSet.getElement(i);
			int elSize = element.getSize();
			double area = m_elementSet.getAreaOfElement(i);
			proxyArea.m_data[proxyIndex] += area;
			
			for(int j=0; j<elSize; j++)
			{
				proxyDist.m_data[proxyIndex] += PdVector.dot(m_avNormal[proxyIndex], m_geom.getVertex(element.m_data[j]))*area/elSize;
			}
		}
		for(int i=0; i<m_nop; i++)
		{
			if(proxyArea.m_data[i] != 0.)
				proxyDist.m_data[i] /= (proxyArea.m_data[i]);
		}
		// The PCA measure keeps its own fitted offsets instead.
		if(m_measure == PRINCIPAL_COMPONENT_ANALYSIS)
			proxyDist = m_proxyDist;
		boolean[] bProxyTouched = new boolean[m_nop];
		for(int i=0; i<m_nop; i++)
			bProxyTouched[i] = false;
		// Each anchor is projected onto the plane of every distinct proxy around it, and the
		// projections are averaged. For example, planes z=0 and x=1 with anchor (0.8,0,0.1) give
		// (0.8,0,0) and (1,0,0.1), averaging to (0.9,0,0.05).
		for(int i=0; i<noav; i++)
		{
			m_vertStar.makeVertexStar(m_elementSet, m_anchorVert.m_data[i], m_vert2elem.m_data[m_anchorVert.m_data[i]]);
			PiVector element = m_vertStar.getElement();

			int elSize = element.getSize();
			int numTouchingProxies = 0;
			avert[i].setConstant(0.0);
			for(int j=0; j<elSize; j++)
			{
				int proxyIndex = m_elem2proxy.m_data[element.m_data[j]];
				if(proxyIndex == -1 || bProxyTouched[proxyIndex])
					continue;
				bProxyTouched[proxyIndex] = true;
				numTouchingProxies++;
				double p = proxyDist.m_data[proxyIndex]-PdVector.dot(m_elementSet.getVertex(m_anchorVert.m_data[i]), m_avNormal[proxyIndex]);
				avert[i].add(PdVector.blendNew(1.0, vert[m_anchorVert.m_data[i]], p, m_avNormal[proxyIndex]));
			}
			avert[i].multScalar(1.0/numTouchingProxies);
			// Only the flags this star set are reset, so the array can be reused without a full
			// clear.
			for(int j=0; j<elSize; j++)
				if(m_elem2proxy.m_data[element.m_data[j]] != -1)
					bProxyTouched[m_elem2proxy.m_data[element.m_data[j]]] = false;
		}
	}

	/**
	 * Gives every vertex a nearest anchor in two breadth-first passes. It then emits one coarse
	 * triangle for each element fan triangle whose three corners have three different anchors.
	 */
	private void computeElements()
	{
		int nov = m_elementSet.getNumVertices();
		int noe = m_elementSet.getNumElements();

		// for each vertex, store the index of the nearest anchor or -1
		int[] nearestAnchor = new int[nov];
		boolean[] bEnqueued  = new boolean[nov];
		// main queue for Dijkstra
		int numAnchors = m_anchorVert.getSize();
		if(numAnchors == 0)
		{
			PsDebug.warning("Anchor vertices are missing.");
			return;
		}
		int[] queue = new int[nov];
		//initialize the queue with anchorVert
		for (int i=0; i < nov; i++)
		{
			bEnqueued[i] = false;
			nearestAnchor[i] = -1;
			queue[i] = -1;
		}
		for (int i=0; i < numAnchors; i++)
		{
			bEnqueued[m_anchorVert.m_data[i]] = true;
			nearestAnchor[m_anchorVert.m_data[i]]  = m_anchorVert.m_data[i];
			queue[i] = m_anchorVert.m_data[i];
		}
		// The queue is a plain FIFO array; a -1 entry marks its end.
		int nextFreeIndex = numAnchors;

		// compute nearest anchor for the vertices on patch boundaries
		if(m_vertStar==null)
			m_vertStar = new PgVertexStar();
		
		// First pass walks only along patch boundary vertices, so each boundary vertex takes the
		// anchor of the chain it lies on.
		for(int i=0; i<nov; i++)
		{
			if(queue[i]==-1)
				break;
			m_vertStar.makeVertexStar(m_elementSet,queue[i],m_vert2elem.m_data[queue[i]]);
			PiVector starElement = m_vertStar.getElement();
			PiVector locInd = m_vertStar.getVertexLocInd();
			int starSize = starElement.getSize();

			// for each element in the star, check all edges for patch boundaries
			for (int j=0; j < starSize; j++) {
				PiVector element = m_elementSet.getElement(starElement.m_data[j]);

				int elSize = element.getSize();
				PiVector neighbour = m_elementSet.getNeighbour(starElement.m_data[j]);
				// the neighbours are ordered counter-clockwise, the union of the neighbours of
				//  two adjecand vertices is the third vertice. If one of the neighbours indices
				// is different of the other two, obviously only one edge is manifold. The third
				// vertex is then on an edge of the patch bnd
				for (int k=0; k < 1; k++) {
					// For a triangle at local index 0, this reads neighbour 2, across the edge
					// from vertex 0 to vertex 1, and vertex 1; if that edge borders another proxy
					// or the mesh edge, the walk continues to vertex 1.
					int neighIndex = neighbour.m_data[(locInd.m_data[j]+elSize-1-k)%elSize];
					int vertexIndex = element.m_data[(locInd.m_data[j]+elSize+1-2*k)%elSize];
					if(bEnqueued[vertexIndex] || !m_vertexOnPatchBnd[vertexIndex])
						continue;
					if(neighIndex == -1 || m_elem2proxy.m_data[starElement.m_data[j]] != m_elem2proxy.m_data[neighIndex])
					{
						bEnqueued[vertexIndex] = true;
						nearestAnchor[vertexIndex] = nearestAnchor[queue[i]];
						queue[nextFreeIndex] = vertexIndex;
						nextFreeIndex++;
					}
				}
			}
		}

		// reinitialize the queue
		for(int i=0; i<nov; i++)
		{
			bEnqueued[i] = false;
			queue[i] = -1;
		}
		for (int i=0; i < numAnchors; i++)
		{
			queue[i] = m_anchorVert.m_data[i];
			bEnqueued[m_anchorVert.m_data[i]] = true;
		}
		// grow the disc
		nextFreeIndex = numAnchors;
		// Second pass floods all vertices through vertex links; labels from the first pass are
		// kept. If the queue runs dry before all vertices are reached, some part has no anchor,
		// and the method stops without setting elements.
		for(int i=0; i<nov; i++)
		{
			if(queue[i]==-1)
			{
				PsDebug.warning("Disc growing from Anchor Vertices failed");
				return;
			}
			m_vertStar.makeVertexStar(m_elementSet,queue[i],m_vert2elem.m_data[queue[i]]);
			PiVector link = m_vertStar.getLink();
			int linkSize = link.getSize();
			// add all vertices in the link
			for(int j=0; j<linkSize; j++)
				if(!bEnqueued[link.m_data[j]])
				{
					bEnqueued[link.m_data[j]] = true;
					//if one vertex is equidistant to more than one anchor, take the first one
					if(nearestAnchor[link.m_data[j]] == -1)
						nearestAnchor[link.m_data[j]] = nearestAnchor[queue[i]];
					queue[nextFreeIndex] = link.m_data[j];
					nextFreeIndex++;
				}
		}

		// find elements with 3 different anchors on it and split them according to the number of anchors
		int newNoe = 0;
		// Counts first so the element array can be allocated at its exact size, then fills it in
		// the same order.
		for(int i=0; i<noe; i++)
		{
			PiVector element = m_elementSet.getElement(i);
			int elSize = element.getSize();
			for(int j=0; j<elSize-2; j++)
				if(nearestAnchor[element.m_data[0]] != nearestAnchor[element.m_data[j+1]] &&
					nearestAnchor[element.m_data[0]] != nearestAnchor[element.m_data[j+2]] &&
					nearestAnchor[element.m_data[j+1]] != nearestAnchor[element.m_data[j+2]])
					newNoe++;
		}
		PiVector[] newElements = PiVector.realloc(null, newNoe, 3);
		Color[] approxGeomElColor = new Color[newNoe];
		newNoe  = 0;
		// Maps an anchor's mesh vertex index to its index in the coarse mesh.
		int[] newIndex = new int[nov];
		for(int i=0; i<numAnchors; i++)
			newIndex[m_anchorVert.m_data[i]] = i;
		for(int i=0; i<noe; i++)
		{
			PiVector element = m_elementSet.getElement(i);
			int elSize = element.getSize();
			for(int j=0; j<elSize-2; j++)
				if(nearestAnchor[element.m_data[0]] != nearestAnchor[element.m_data[j+1]] &&
					nearestAnchor[element.m_data[0]] != nearestAnchor[element.m_data[j+2]] &&
					nearestAnchor[element.m_data[j+1]] != nearestAnchor[element.m_data[j+2]])
				{
					newElements[newNoe].m_data[0] = newIndex[nearestAnchor[element.m_data[0]]];
					newElements[newNoe].m_data[1] = newIndex[nearestAnchor[element.m_data[j+1]]];
					newElements[newNoe].m_data[2] = newIndex[nearestAnchor[element.m_data[j+2]]];
					approxGeomElColor[newNoe] = m_elementSet.getElementColor(i);
					newNoe++;
				}
		}
		m_approxGeom.setNumElements(newNoe);
		m_approxGeom.setElements(newElements);
		m_approxGeom.setElementColors(approxGeomElColor);
		m_approxGeom.showElementColors(true);
		m_approxGeom.setDimOfElements(3);
	}
  
  
  /////////////////// Runnable ///////////////////////////
  
	protected volatile boolean m_bRunning=false;
	/**
	 * True whenever no worker is active; run clears it and sets it again only when it ends.
	 */
	protected volatile boolean m_bStopped=true;
	
	public boolean isRunning()
	{
    return m_bRunning;
  }
  
  /**
   * Returns if the data show behavior is stopped.
   *
   * @return  true, if is stopped
   */
  public boolean isStopped() 
  {
    return m_bStopped;
  }
  
  /**
   * Starts the behavior thread.
   */
  public void start() {
    // A second start is refused while running or until the previous run has fully ended.
    if(!m_bStopped || m_bRunning )
      return;

    m_currLoop = 1;
    m_bRunning=true;
    m_bStopped=false;
    m_thread=new Thread(this,"JavaView: Shape Approximation");
    m_thread.setPriority(Thread.NORM_PRIORITY);
    m_thread.start();
    PsDebug.notify("Thread started");
  }
  
  /**
   * Stops the behavior thread.
   */  
  public void stop() 
  {
    // Only clears the flags; the worker finishes its current round and then exits.
    if(!m_bRunning)
      return;      

		m_bRunning=false;
	  m_thread=null;
    PsDebug.notify("Thread stopped");
  }
	
	public  void run()
	{
		// The loop starts from the requested count, so adjustNumProxies makes no change in the
		// first round.
		m_nop =m_numProxies.getValue();
    assureNumProxies(m_nop);
		m_bStopped=false;
		while(m_thread!=null&&m_bRunning) 
		{
			// Join and split are skipped in round 1, so the first partition runs on the initial
			// roots.
			if(m_bOptimizeNumProxies&&m_currLoop!=1)
			{
				joinProxies();
				splitBadPatches();
			}
			adjustNumProxies();
			partitionStep();
			if(m_bShowPlanes)
				computePlaneGeometry();
			m_geom.update(m_geom);
			update(this);
			// The loop ends after m_maxNumLoops rounds or when stop is called from outside.
			if(m_currLoop>=m_maxNumLoops)
			{
				stop();
			}
			else
				m_currLoop++;
		}
		if(m_bComputeDunnIndex)
		{
                  // Elements are grouped by label into one list per requested proxy.
                  int numProx = m_numProxies.getValue();
			PiVector[] segmentation = new PiVector[numProx];
			for(int i=0; i<numProx; i++)
				segmentation[i] = new PiVector();
			for(int i=0; i<m_elementSet.getNumElements(); i++)
				segmentation[m_elem2proxy.m_data[i]].addEntry(i);
			PsDebug.message("Dunn Validity Index after partition step: "+PnDunnValidityIndex.computeIndex(m_elementSet, segmentation));
		}
		// Only now can start launch a new run.
		m_bStopped = true;
		update(this);
	}
	
	
	
	/**
	 * Fills a cube of colors with numDim levels per channel, descending from 1 to 0, in r-g-b
	 * nested order, and takes the first numCols. For example, 10 colors give numDim 3 and step
	 * 0.5: (1,1,1), (1,1,0.5), (1,1,0), (1,0.5,1) and so on.
	 */
	public static Color[] makeUniformDistributedColors(int numCols, Color[] colors) {
		// A passed array of the wrong length gives a warning and null.
		if (colors == null) colors = new Color[numCols];
		else if (colors.length != numCols) { PsDebug.warning("invalid length of colors array"); return null;}
		// With fewer than two colors no step can be formed, so white is used.
		if (numCols < 2) {
			for (int c=0; c<numCols; c++) colors[c] = Color.white;
			return colors;
		}
		int ind = 0;
		int numDim = (int)Math.ceil(Math.pow(numCols, 1./3));
		float f = 1.f/(float)(numDim-1);
		for (int r=0; r<numDim; r++)
			for (int g=0; g<numDim; g++)
				for (int b=0; b<numDim; b++) {
					if (ind >= numCols) return colors;
					colors[ind] = new Color(1.f-(float)r*f, 1.f-(float)g*f, 1.f-(float)b*f);
					ind++;
				}
		return colors;    
	}
  
  	/**
  	 * Stops the worker and removes the plane preview from the display.
  	 */
  	public void cancel() {
		super.cancel();
		stop();
		if(m_display!=null && m_planeGeom!=null)
			m_display.removeGeometry(m_planeGeom);
  }
	
	// Utilities
	
	private int getNumSimplices() {
		// These helpers dispatch on the geometry type, so the partition code handles triangles and
		// tetras alike; other types get 0 or null.
		if (m_geom instanceof PgElementSet) {
			return ((PgElementSet)m_geom).getNumElements();
		} else if (m_geom instanceof PgTetraSet) {
			return ((PgTetraSet)m_geom).getNumTetras();
		}
		return 0;
	}
	
	private PiVector[] getNeighbours() {
		if (m_geom instanceof PgElementSet) {
			return ((PgElementSet)m_geom).getNeighbours();
		} else if (m_geom instanceof PgTetraSet) {
			return ((PgTetraSet)m_geom).getNeighbours();
		}
		return null;
	}
	
	private PiVector getNeighbour(int i) {
		if (m_geom instanceof PgElementSet) {
			return m_elementSet.getNeighbour(i);
		} else if (m_geom instanceof PgTetraSet) {
			return m_tetraSet.getNeighbour(i);
		}
		return null;
	}
	
	private PiVector[] getSimplices() {
		if (m_geom instanceof PgElementSet) {
			return m_elementSet.getElements();
		} else if (m_geom instanceof PgTetraSet) {
			return m_tetraSet.getTetras();
		}
		return null;
	}
	
	private double getVolumeOfSimplex(int i) {
		if (m_geom instanceof PgElementSet) {
			// Serves as the area weight for triangles and the volume weight for tetras.
			return m_elementSet.getAreaOfElement(i);
		} else if (m_geom instanceof PgTetraSet) {
			return m_tetraSet.getVolumeOfTetra(i);
		}
		return 0.;
	}
	
	private PdVector getBarycenter(int[] indices) {
		if (m_geom instanceof PgElementSet) {
			// For tetra sets the barycenter, covariance and normal are weighted by the set's first
			// vector field.
			return PnPCA.getBarycenter(m_elementSet, indices);
		} else if (m_geom instanceof PgTetraSet) {
			return PnPCA.getWeightedBarycenter(m_tetraSet, m_tetraSet.getVectorField(0), indices);
		}
		return null;
	}
	
	private PdMatrix getCovarianceMatrix(PdVector center, int[] indices) {
		if (m_geom instanceof PgElementSet) {
			return PnPCA.getCovarianceMatrix(m_elementSet, center, indices);
		} else if (m_geom instanceof PgTetraSet) {
			return PnPCA.getWeightedCovarianceMatrix(m_tetraSet, m_tetraSet.getVectorField(0), center, indices);
		}
		return null;
	}

	private PdVector getNormal(PdVector center, int[] indices) {
		if (m_geom instanceof PgElementSet) {
			return PnPCA.getNormal(m_elementSet, center, indices);
		} else if (m_geom instanceof PgTetraSet) {
			return PnPCA.getWeightedNormal(m_tetraSet, m_tetraSet.getVectorField(0), center, indices);
		}
		return null;
	}
  	
	private PiVector[] getElements() {
		if (m_geom instanceof PgElementSet) {
			return m_elementSet.getElements();
		} else if (m_geom instanceof PgTetraSet) {
			return m_tetraSet.getTetras();
		}
		return null;
	}

	private Color[] getElementColors() {
		if (m_geom instanceof PgElementSet) {
			return m_elementSet.getElementColors();
		} else if (m_geom instanceof PgTetraSet) {
			return m_tetraSet.getTetraColors();
		}
		return null;
	}

	private void assureElementColors() {
		if (m_geom instanceof PgElementSet) {
			m_elementSet.assureElementColors();
		} else if (m_geom instanceof PgTetraSet) {
			m_tetraSet.assureTetraColors();
		}
	}

	private void showElementColors(boolean b) {
		if (m_geom instanceof PgElementSet) {
			m_elementSet.showElementColors(b);
		} else if (m_geom instanceof PgTetraSet) {
			m_tetraSet.showTetraColors(b);
		}
	}
}
