package jalreTro.util;

import pelveRia.PnProjection;

import java.awt.Color;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Timer;
import java.util.TimerTask;

import jv.geom.PgElementSet;
import jv.geom.PgPointSet;
import jv.vecmath.PdBary;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;

import jvx.geom.PgVertexStar;
import jvx.util.PuPriorityQueue;

public class PuGeometry {
	
	/**
	 * Get neighbourhood vertex indices.
	 */
	public static int[] getNeighbourhood(
			PgElementSet geometry, Collection vertices, int order) {
		// Every element must be an Integer, or the cast throws.
		int[] verticesArray = new int[vertices.size()];
		int index = 0;
		for (Iterator i = vertices.iterator(); i.hasNext();)
			verticesArray[index++] = ((Integer) i.next()).intValue();
		return getNeighbourhood(geometry, verticesArray, order);
	}
	
	/**
	 * Get neighbourhood vertex indices.
	 */
	public static int[] getNeighbourhood(PgElementSet geometry,
			int[] vertices, int order) {
		// With order 0 the result is the input vertices without duplicates. In all cases the order
		// of the returned indices is unspecified.
		if (order < 0)
			throw new IllegalArgumentException();
		// copy vertices into a Set
		HashSet neighbourhoodSet = new HashSet(vertices.length);
		for (int v = 0; v < vertices.length; v++)
			neighbourhoodSet.add(new Integer(vertices[v]));
		// compute neighbourhood
		geometry.makeNeighbour();
		for (int i = 0; i < order; i++) {
			// New neighbours go into a separate set, because adding to neighbourhoodSet while
			// iterating it would throw ConcurrentModificationException.
			HashSet added = new HashSet();
			for (Iterator iterator = neighbourhoodSet.iterator(); iterator.hasNext();) {
				Integer current = (Integer) iterator.next();
				PiVector neighbours = PgVertexStar.makeVertexNeighbours(geometry)
					[current.intValue()];
				for (int n = 0; n < neighbours.getSize(); n++) {
					added.add(new Integer(neighbours.getEntry(n)));
				}
			}
			neighbourhoodSet.addAll(added);
		}
		// write results into an int array
		int[] neighbourhood = new int[neighbourhoodSet.size()];
		int i = 0;
		for (Iterator iterator = neighbourhoodSet.iterator(); iterator.hasNext();) {
			Integer value = (Integer) iterator.next();
			neighbourhood[i++] = value.intValue();
		}
		return neighbourhood;
	}
	
	/**
	 * Expands through edge neighbours of elements. Order 0 yields an empty array and order 1
	 * yields only the adjacent elements. From order 2 on, the start element reenters as a
	 * neighbour of its neighbours.
	 */
	public static int[] getElementNeighbourhood(PgElementSet geometry, int element, int order) 
	{
		if (order < 0) throw new IllegalArgumentException();
		
		// Unlike getNeighbourhood, this method does not call makeNeighbour, so the neighbour table
		// must already be built.
		PiVector[] neighbours = geometry.getNeighbours();

		HashSet neighbourhoodSet = new HashSet();
		HashSet<Integer> added = new HashSet<Integer>();
		HashSet add = new HashSet();
		added.add(new Integer(element));
				
		for (int o = 1; o < order+1; o++){
			
			// compute neighbourhood
			for (Iterator i = added.iterator(); i.hasNext();) {
				int e = ((Integer) i.next()).intValue();	
							
				PiVector elementNeighbours = neighbours[e];
				
				for (int n = 0; n < elementNeighbours.getSize(); n++) {
					
					// -1 marks an edge with no neighbouring element.
					if (elementNeighbours.getEntry(n) == -1) continue; // no neighbour
					
					Integer elementToCheck = new Integer(elementNeighbours.getEntry(n));

					if (!neighbourhoodSet.contains(elementToCheck)) {}
					add.add(elementToCheck);
				}
			}

			// The next pass expands from every element reached in this pass, including ones
			// already seen.
			added = add;
			neighbourhoodSet.addAll(added);
			add = new HashSet<Integer>();	
		}
		// write results into an int array
		int[] neighbourhood = new int[neighbourhoodSet.size()];
		int i = 0;
		for (Iterator iterator = neighbourhoodSet.iterator(); iterator.hasNext();) {
			Integer value = (Integer) iterator.next();
			neighbourhood[i++] = value.intValue();
		}
		return neighbourhood;
	}

	
	public static PiVector getElementsAround(PgElementSet geometry, int centerElement, double maxDistance, PdVector distances)
	{
		return getElementsAround(geometry, centerElement, maxDistance, null, distances);
	}
	
	/**
	 * This method is needed to obtain the vector of surrounding elements
	 * of a element (specified by its id). The values of maxDistance determines 
	 * the distance a point can be away from centerElement to be included. Hence maxDistance
	 * determines the density of the resulting vector of elements.
	 * @param geometry: the geometry containing the element and its surrounding
	 * @param centerElement: Element in this geometry to get its surrounding elements
	 * @param maxDistance: determines the density of the resulting element vector
	 * @param centers: array of centers with indices according to their corresponding elements's id,
	 *   i.e.: centers[elementId] = center of element
	 * @param distances: vector for storing of the distances of all found elements in the vector.
	 * @return PiVector of elements inside the disc centered at centerElement with radius maxDistance.
	 */
	public static PiVector getElementsAround(PgElementSet geometry, int centerElement, double maxDistance, PdVector[] centers, PdVector distances)
	{
		// use a priority queue for computation of distances
		// (will be extracted starting with lowest distance to centerElement)
		PuPriorityQueue distanceQueue =
			new PuPriorityQueue(geometry.getNumElements(), 1e6);
		
		// To store all found elements included is maxDistance
		HashSet visited = new HashSet(0);
		
		// add center element (distance modified by 'decreaseKey' below)
		distanceQueue.decreaseKey(centerElement, 0.0);
		
		int currentElement = distanceQueue.extractMin();
		
		// An extracted element's key stays readable and is its distance to the center. The loop
		// stops at the first element at maxDistance or beyond, so with maxDistance 0 or less even
		// the center is left out.
		while (distanceQueue.getKey(currentElement) < maxDistance) {
			PiVector neighbours = geometry.getNeighbour(currentElement);
			for (int i = 0; i < neighbours.getSize(); i++) {
				int element = neighbours.getEntry(i);
				// The search spreads only through elements inside the radius, so an element is
				// found only if a chain of such elements reaches it. Its key depends only on the
				// element and the center, so reaching it again sets the same key.
				if (element == -1 || visited.contains(new Integer(element)))
					continue;
				// compute current distance
				// or get image coords from optional input argument
				double distanceToCenter;
				// centers must hold an entry for every element reached, indexed by element id.
				if (centers == null) {
					distanceToCenter =
						(PdVector.subNew(geometry.getCenterOfElement(null, element),
									geometry.getCenterOfElement(null, centerElement))).length();
				} else {
					distanceToCenter = PdVector.subNew(centers[element], centers[centerElement]).length();
				}
				// add this element to the queue and
				// (subtle details, don't touch!)
				// it will be added/modified if the distance to the current element is shorter
				// than the distance to every other neighbouring element;
				// this assures that the elements are ordered from shortest distanceToCenter
				// to largest distanceToCenter
				distanceQueue.decreaseKey(element, distanceToCenter);
			}
			// An element counts as found only once it has been extracted and expanded.
			visited.add(new Integer(currentElement));
			currentElement = distanceQueue.extractMin();
		}
		
		
		// Elements come in HashSet order, not sorted by distance. distances[e] belongs to
		// elements[e].
		PiVector elements = new PiVector(visited.size());
		if (distances != null) {
			distances.setSize(visited.size());
			int e = 0;
			for (Iterator i = visited.iterator(); i.hasNext();) {
				int current = ((Integer) i.next()).intValue();
				elements.setEntry(e, current);
				distances.setEntry(e++, distanceQueue.getKey(current));
			}
			
			return elements;
		} else {
			int e = 0;
			for (Iterator i = visited.iterator(); i.hasNext();) {
				int current = ((Integer) i.next()).intValue();
				elements.setEntry(e++, current);
			}
			return elements;
		}
	}

	
	/**
	 * The start element is the one the point projects onto, but distances are measured from the
	 * point itself. If that element's center is maxDistance or more away, the result is empty.
	 */
	public static PiVector getElementsAroundPoint(PgElementSet geometry, PdVector point, double maxDistance, PdVector[] centers, PdVector distances)
	{
		// determine element in which point lies
		PgPointSet pointAsSet = new PgPointSet(3);
		pointAsSet.addVertex(point);
		PdBary[] projected = PnProjection.projectPointSetOntoElementSet(
				pointAsSet, geometry, false);
		int centerElement = projected[0].getElementInd();
		// This is the unprojected input point.
		PdVector projectedPoint = point;
	
		// use a priority queue for computation of distances
		// (will be extracted starting with lowest distance to centerElement)
		PuPriorityQueue distanceQueue =
			new PuPriorityQueue(geometry.getNumElements(), 1e6);
		
		// To store all found elements included is maxDistance
		HashSet visited = new HashSet(0);
		
		// add center element (distance modified by 'decreaseKey' below)
		double centerDistance = centers == null ? (PdVector.subNew(geometry.getCenterOfElement(null, centerElement),
									projectedPoint)).length() : PdVector.subNew(
											centers[centerElement], projectedPoint)
											.length();
		distanceQueue.decreaseKey(centerElement, centerDistance);
		
		int currentElement = distanceQueue.extractMin();
		while (distanceQueue.getKey(currentElement) < maxDistance) {
			PiVector neighbours = geometry.getNeighbour(currentElement);
			for (int i = 0; i < neighbours.getSize(); i++) {
				int element = neighbours.getEntry(i);
				if (element == -1 || visited.contains(new Integer(element)))
					continue;
				// compute current distance
				// or get image coords from optional input argument
				double distanceToCenter;
				if (centers == null) {
					distanceToCenter =
						(PdVector.subNew(geometry.getCenterOfElement(null, element),
									projectedPoint)).length();
				} else {
					distanceToCenter = PdVector.subNew(centers[element], point).length();
				}
				// add this element to the queue and
				// (subtle details, don't touch!)
				// it will be added/modified if the distance to the current element is shorter
				// than the distance to every other neighbouring element;
				// this assures that the elements are ordered from shortest distanceToCenter
				// to largest distanceToCenter
				distanceQueue.decreaseKey(element, distanceToCenter);
			}
			visited.add(new Integer(currentElement));
			currentElement = distanceQueue.extractMin();
		}
		
		
		PiVector elements = new PiVector(visited.size());
		if (distances != null) {
			distances.setSize(visited.size());
			int e = 0;
			for (Iterator i = visited.iterator(); i.hasNext();) {
				int current = ((Integer) i.next()).intValue();
				elements.setEntry(e, current);
				distances.setEntry(e++, distanceQueue.getKey(current));
			}
			
			return elements;
		} else {
			int e = 0;
			for (Iterator i = visited.iterator(); i.hasNext();) {
				int current = ((Integer) i.next()).intValue();
				elements.setEntry(e++, current);
			}
			return elements;
		}
	}
	
	
	public static PiVector getElementsAroundVertex(PgElementSet geometry, int vertex, double maxDistance, PdVector[] centers, PdVector distances)
	{
		// transform the vertex to a point
		PdVector point = geometry.getVertex(vertex);
		return getElementsAroundPoint(geometry, point, maxDistance, centers, distances);
	}
	
	
	/** Get the union of all elements incident to the given vertices. */ 
	public static int[] getStencil(PgElementSet geometry, int[] vertices) {
		// Duplicate vertices and shared elements count once. The result order is unspecified.
		HashSet stencilSet = new HashSet();
		for (int v = 0; v < vertices.length; v++) {
			PgVertexStar star = new PgVertexStar();
			star.makeVertexStar(geometry, vertices[v], -1);
			PiVector elements = star.getElement();
			for (int e = 0; e < elements.getSize(); e++) {
				stencilSet.add(new Integer(elements.getEntry(e)));
			}
		}
		// write results into an int array
		int[] stencil = new int[stencilSet.size()];
		int i = 0;
		for (Iterator iterator = stencilSet.iterator(); iterator.hasNext();) {
			Integer value = (Integer) iterator.next();
			stencil[i++] = value.intValue();
		}
		return stencil;
	}
	
	/** mark a set of vertices and unmark all others. */
	public static void setMarkedVertices(PgPointSet geometry, int[] vertices) {
		// null clears all marks. Tag 1 is the mark that getMarkedElements reads.
		if (vertices == null)
			vertices = new int[] {};
		// unmark all first
		for (int v = 0; v < geometry.getNumVertices(); v++)
			geometry.clearTagVertex(v, 1);
		// mark new ones
		for (int v = 0; v < vertices.length; v++)
			geometry.setTagVertex(vertices[v], 1);
	}
	
	/** Get the element indices of the marked elements. */
	public static int[] getMarkedElements(PgElementSet geometry) {
		int num = 0;
		int[] markedTemp = new int[geometry.getNumElements()];
		for (int e = 0; e < geometry.getNumElements(); e++)
			if (geometry.getElement(e).hasTag(1))
				markedTemp[num++] = e;
		// Trims the array to the marked count. Indices come in ascending order.
		int[] marked = Arrays.copyOf(markedTemp, num);
		return marked;
	}

	/** Mark a set of elements and unmark all others. */
	public static void setMarkedElements(PgElementSet geometry, int[] elements) {
		if (elements == null)
			elements = new int[] {};
		// unmark all first
		for (int e = 0; e < geometry.getNumElements(); e++)
			geometry.clearTagElement(e, 1);
		// mark new ones
		for (int e = 0; e < elements.length; e++)
			geometry.setTagElement(elements[e], 1);
	}

	/** Get (hopefully [almost surely]) unique hash code for vertices. */
	public static long getVertexHash(PgPointSet geometry) {
		// Sums at most 100 sampled vertex positions and hashes the length of that sum. Reordered
		// vertices, or any shapes with equal sum lengths, give equal hashes, and an empty set
		// hashes the length 0.0.
		PdVector hashVector = new PdVector(3);
		int numVertices = geometry.getNumVertices();
		if (numVertices < 100) {
			for (int v = 0; v < numVertices; v++)
				hashVector.add(geometry.getVertex(v));
		} else {
			// With 250 vertices the step is 2.5, sampling indices 0, 2, 5, 7, 10 and so on up to
			// 247.
			double increment = numVertices / 100.0;
			for (int v = 0; v < 100; v++)
				hashVector.add(geometry.getVertex((int)(v * increment)));
		}
		return Double.doubleToLongBits(hashVector.length());
	}
	
	/** Flash a set of elements in violet for a short time. */
	public static void flashElements(PgElementSet geometry, PiVector elements) {
		Color color = new Color(1.0f, 0.0f, 1.0f);
		flashElements(geometry, elements, color);
	}

	/** Flash a set of elements in the given colour for a short time. */
	public static void flashElements(PgElementSet geometry, PiVector elements, Color color) {
		final PgElementSet currentGeometry = geometry;
		// make the geometry's elements show different colours
		final PiVector flashedElements = elements;
		// Colours are saved before they are overwritten so the timer task can restore them.
		final Color[] originalColors = new Color[flashedElements.getSize()];
		for (int e = 0; e < flashedElements.getSize(); e++) {
			originalColors[e] = currentGeometry.getElementColor(flashedElements.getEntry(e));
			currentGeometry.setElementColor(flashedElements.getEntry(e), color);
		}
		currentGeometry.showElementColors(true);
		currentGeometry.update(currentGeometry);
		// return back to original colours after some time
		final Timer timer = new Timer(true);
		TimerTask todo = new TimerTask() {
			public void run() {
				for (int e = 0; e < flashedElements.getSize(); e++)
					currentGeometry.setElementColor(flashedElements.getEntry(e), originalColors[e]);
				// Element colours end up hidden even if they were shown before the flash.
				currentGeometry.showElementColors(false);
				currentGeometry.update(currentGeometry);
				timer.cancel();
			}
		};
		// Colours are restored after 700 ms on the timer's own thread. Each call starts a new
		// Timer.
		timer.schedule(todo, 700);
	}
	
	/** Distance between the centroids of two triangles. */
	public static double elementDistance(PgElementSet geom, int e, int ne) {
		PdVector center = new PdVector(3);
		for(int i = 0; i < 3; i++) {
			center.add(geom.getVertex(geom.getElement(e).m_data[i]));
		}
		PdVector nCenter = new PdVector(3);
		for(int i = 0; i < 3; i++) {
			nCenter.add(geom.getVertex(geom.getElement(ne).m_data[i]));
		}
		return center.dist(nCenter) / 3;
	}
}
