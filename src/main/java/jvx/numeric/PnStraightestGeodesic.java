/*
 * Traces a straightest line over a triangle mesh in barycentric coordinates. eval starts at a
 * point in one element and aims at base plus dir. While that target has a negative coordinate, it
 * finds the edge crossed first, re-expresses point and direction in the neighbouring element, and
 * repeats until the target lies inside or a boundary stops it. Edge crossings use a 3x3 unfolding
 * matrix from computeTransformation, reached through getTransformation and optionally cached per
 * element edge. Passing exactly through a vertex instead turns the reversed direction by pi with
 * PwBary.rotateAtVertex.
 */
package jvx.numeric;

import jv.geom.PgEdgeStar;
import jv.geom.PgElementSet;
import jv.vecmath.PdBary;
import jv.vecmath.PdBaryDir;
import jv.vecmath.PdMatrix;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;

import jvx.geom.PgPolygonOnElementSet;
import jvx.geom.PwBary;

public class PnStraightestGeodesic {
	public static double BARYEPS		= 0.005;
	public double m_eps					= BARYEPS;
	protected PgElementSet 	m_geom;
	protected PiVector[]	m_opposingElement;
	protected PdMatrix[][]	m_edgeTransformation;
	/**
	 * Tolerance for treating a barycentric coordinate as zero or as clearly negative.
	 */
	protected double 		m_accuracy	= 1.0e-10;
	protected final boolean m_bPrecomputeMatrices;
	/**
	 * The final precompute flag only decides whether setGeometry fills the cache. This flag can
	 * change later through setSavingMatrices and decides whether getTransformation stores its
	 * results.
	 */
	protected boolean		m_bIsSavingMatrices;
	
	public PnStraightestGeodesic (PgElementSet geometry) {this(geometry,false);}

	public PnStraightestGeodesic (PgElementSet geometry, boolean precompute) {
		m_bIsSavingMatrices		= precompute;
		m_bPrecomputeMatrices	= precompute;
		setGeometry(geometry);
	}

	public int eval(PdBary basePoint, PdBaryDir dir, PdBary outPoint) { return eval(basePoint, dir, outPoint, null, null); }

	public int eval(PdBary basePoint, PdBaryDir dir, PdBary outPoint, PdBaryDir outDir) { return eval(basePoint, dir, outPoint, outDir, null);	}
	
	public int eval(PdBary basePoint, PdBaryDir dir, PgPolygonOnElementSet outPoly, PdBaryDir outDir) { return eval(basePoint, dir, null, outDir, outPoly); }
	
	public int eval(PdBary basePoint, PdBaryDir dir, PgPolygonOnElementSet outPoly) {return eval(basePoint, dir, null, null, outPoly);}
	
	/**
	 * Returns -1 if base has no element or lies outside it, 0 if the walk stopped at a mesh
	 * boundary, 1 otherwise.
	 * The target point is base plus dir.
	 */
	public int eval(PdBary base, PdBaryDir dir, PdBary outPoint, PdBaryDir outDir, PgPolygonOnElementSet outPoly) {
		if (base.m_elementInd < 0) {
			return -1;
		}
		PdBary[] polyVertex		= null;
		int numPolyVertices		= 1;
		
		if (outPoly != null) {
			outPoly.setMaxNumVertices(100);
			outPoly.setNumVertices(2);
			polyVertex = outPoly.getVertexBary();				
		}
		// Working point: the first polygon vertex, else the caller's outPoint, else a scratch
		// field. So with no polygon, outPoint is written directly during the walk.
		PdBary transformedPoint = (outPoly != null) ? polyVertex[0] : (outPoint != null) ? outPoint : m_transformedPoint;
		final PdBaryDir transformedDir = (outDir != null) ? outDir : m_transformedDir;
		boolean baseOutside		= false;
		boolean baseOnEdge		= false;
		boolean baseOnVertex		= false;
		boolean dirPointsOutside	= false;
		
		transformedPoint.copy(base);
		transformedDir.copy(dir);
		
		{
			double[] p	= transformedPoint.m_data;
			double[] d	= transformedDir.m_data;
			// Coordinates within m_accuracy of zero are snapped onto the element boundary; one
			// below -m_accuracy means the base lies outside its element.
			for (int i = 0; i < 3; i++) {
				if (p[i] < -m_accuracy) {
					baseOutside = true;
					break;
				}
				if (p[i] <= m_accuracy) {
					// Moving the small coordinate into d keeps p+d unchanged: p[i]=1e-12 and
					// d[i]=0.3 become 0 and 0.3+1e-12, the same target.
					d[i] += p[i];
					p[i] = 0.0;
					// The first near-zero coordinate marks an edge; a second one means a vertex.
					baseOnVertex = baseOnEdge;
					baseOnEdge = true;
					dirPointsOutside |= d[i] < -m_accuracy;
				}
			}
			if (baseOnEdge) {
				transformedPoint.validate();
				transformedDir.validate();
			}
			
			if (baseOutside) {
				return -1;
			}
			
			// This case can happen on surface boundaries, e.g. the mobius strip!
			if (baseOnVertex && dirPointsOutside) {
				// Turns the leaving direction into an adjacent element. A result of -1 means none
				// contains it, so the walk ends at the base with a zero direction and result 0.
				final int elem	= createVectorAtVertexThatShowsIntoElement(m_geom, transformedPoint.m_elementInd, transformedPoint, transformedDir);
				
				if ( elem == -1 ) {
					if (outPoly != null) {
						outPoly.setNumVertices(1);
						outPoly.setVertexBary(0, base);					
					}
					
					if (outDir != null) {
						outDir.setZero();
					}
					
					if (outPoint != null) {						
						outPoint.copy(base);
					}
					
					return 0;
				}
				
				transformedPoint.m_elementInd = elem;
			}
			
			// For a single point the direction stays unchanged, only the element index might change!
			// Since we add the transformed direction to the base point to have a new point on the line,
			// this does not apply when this vector is not used
			final boolean baseOnEdgeDirPointsOutside = baseOnEdge && !baseOnVertex && dirPointsOutside;
			if (outPoly != null && !baseOnEdgeDirPointsOutside) {
				numPolyVertices = 2;
				polyVertex[0].copy(transformedPoint);					
				transformedPoint = polyVertex[1];

				transformedPoint.add(polyVertex[0],transformedDir);
				transformedPoint.m_elementInd = polyVertex[0].m_elementInd;
				// p must follow the new working point, or the exit test below would read the start
				// point.
				p = transformedPoint.m_data;
			} else {
				transformedPoint.add(transformedDir);
			}
			
			int result = 1;
			
			PdBary intersectionPoint = m_intersectionPoint;
			mainloop:
				while (true) {
					int intersectionVertex	= -1;
					double m	= 0.0;
					int opposing = -1;
					
					// With p the target and d the step, m = p[i]/d[i] is the share of the step
					// lying beyond edge i, so the largest m is the edge met first. Example: start
					// 0.2 and d=-0.8 give target -0.6 and m=0.75, so the edge is met after a
					// quarter of the step.
					for (int i = 0; i < 3; i++) {
						if (p[i] < -m_accuracy && d[i] < 0) {
							double m_temp = p[i] / d[i];
							
							if (m_temp > m) {
								m			= m_temp;
								opposing	= i;
							}
						}
					}
					
					// No negative coordinate remains: the target lies in the current element.
					if (opposing == -1) {
						break;
					}
					// Keeps the working target object last and reuses the slot it displaced as
					// storage for this crossing point.
					if (outPoly != null) {
						outPoly.setNumVertices(numPolyVertices+1);
						polyVertex = outPoly.getVertexBary();
						intersectionPoint = polyVertex [numPolyVertices];
						polyVertex[numPolyVertices] = transformedPoint;
						polyVertex[numPolyVertices-1] = intersectionPoint;
						
						numPolyVertices ++;
					}
					
					// Find straight ray direction and the exit side
					boolean intersectionOnVertex = false;
					{
						for (int i = 0; i < 3; i++) {
							if (i != opposing) {
								// A remaining coordinate that is zero both at the target and at
								// the crossing p - m*d puts the crossing on a vertex; the other
								// index then names that vertex.
								if (p[i] < m_accuracy && Math.abs(p[i] - m*d[i]) < m_accuracy) {
									intersectionOnVertex = true;
								} else {
									intersectionVertex = i;
								}
							}
						}
					}
					// Given the entry side find the next element.
					int nextElem;
					if (intersectionOnVertex) {
						// I have to flip if I am on a vertex
						transformedDir.multScalar(-1.0);
						nextElem = PwBary.rotateAtVertex(m_geom, transformedPoint.m_elementInd, intersectionVertex, transformedDir, transformedDir, intersectionPoint, Math.PI);
						
						if (nextElem < 0) {
							// Vertex boundary: multiplying by -(1-m) undoes the flip and keeps the
							// share of the step actually travelled, with the point placed on the
							// vertex.
							transformedDir.multScalar(-(1.0 - m));
							
							final int elem	= transformedPoint.m_elementInd;
							transformedPoint.copy(PdBary.TRIANGLE_VERTEX[intersectionVertex]);
							transformedPoint.m_elementInd = elem;
							
							result = 0;
							
							break mainloop;
						} else {
							intersectionPoint.m_elementInd	= nextElem;
							// The remaining share m of the step continues from the crossing point
							// in the new element.
							PdBary.add(intersectionPoint,m,transformedDir,transformedPoint);
						}
					} else {
						nextElem = m_opposingElement[transformedPoint.m_elementInd].m_data[opposing];
						
						// A missing neighbour or a failed unfolding (null matrix) stops the walk
						// at this edge.
						final PdMatrix transformation = nextElem < 0 ? null : getTransformation(transformedPoint.m_elementInd, opposing);
						if (transformation == null) {
							result = 0;					
							
							// Steps back by m*d to the crossing on the edge and shortens the
							// direction to the travelled share 1-m.
							PdBary.add(transformedPoint,-m,transformedDir,transformedPoint);
							transformedDir.multScalar(1.0 - m);
							
							break mainloop;
						}
						// The element index is only updated after this branch, so
						// getOppVertexLocInd below still sees the old element.
						transformedPoint.leftMultMatrix(transformation);
						transformedDir.leftMultMatrix(transformation);
						
						if (outPoly != null) {
							PdBary.add(transformedPoint,-m,transformedDir,intersectionPoint);
							
							// Correct for inexactness
							final int ovli 	= m_geom.getOppVertexLocInd(transformedPoint.m_elementInd, opposing);
							// Rounding can leave the mapped crossing slightly off the shared edge;
							// zeroing this coordinate puts it back on the edge.
							intersectionPoint.m_data[ovli] = 0.0;
							
							intersectionPoint.m_elementInd 	= nextElem;
						}
					}
					transformedPoint.m_elementInd = nextElem;
				}
				// Set the exit point / the end of the polygon
				if (outPoly != null) {
					// The stop point lies on the crossed edge or vertex, so it takes the last
					// crossing slot and the count drops by one. The displaced object is kept just
					// past the count.
					if (result == 0) {
						numPolyVertices --;
						
						outPoly.setNumVertices(numPolyVertices);
						
						polyVertex[numPolyVertices-1]	= transformedPoint;
						polyVertex[numPolyVertices]		= intersectionPoint;
					}
					// Without a polygon, outPoint already served as the working point.
					if (outPoint != null)
						outPoint.copy(transformedPoint);
				}
			return result;
		}
	}

	/**
	 * Returns iniElem unchanged unless the point is on a vertex and iniDir leaves the element. In
	 * that case it returns the element reached by rotating iniDir, or -1 when no oriented angle
	 * exists.
	 */
	private static int createVectorAtVertexThatShowsIntoElement(PgElementSet geom, int iniElem, PdBary iniBary, PdBaryDir iniDir) {
		final int zero = PwBary.liesOnVertex(iniBary);

		if (zero != -1 && !PwBary.showsIntoElement(iniDir, zero)) {
			// Degenerate, due to numerical problems
			// Rotate the tangent vector slightly onto the surface
			final PdBaryDir dir	= new PdBaryDir(3);
			// Reference direction along an element edge, scaled to the length of iniDir.
			// rotateAtVertex then applies the angle to it, with iniDir as the receiving direction.
			dir.copyArray(PdBaryDir.TRIANGLE_EDGE[(zero+2)%3]);
			dir.multScalar(PwBary.norm(geom, iniElem, iniDir, true)/ PwBary.norm(geom, iniElem, dir, false));
			
			final double angle	= PwBary.getOrientedAngle(geom, iniElem, dir, iniDir, true);
			if (angle == Double.NEGATIVE_INFINITY) {
				return -1;
			}
			
			iniElem	= PwBary.rotateAtVertex(geom, iniElem, zero, dir, iniDir, iniBary, angle);
		}
		
		return iniElem;
	}
		

	public void setGeometry(PgElementSet geom) {
		final boolean preCompute = m_bPrecomputeMatrices;
		m_geom = geom;

		// Cache entries start null and are filled here (precompute) or on first use by
		// getTransformation.
		if (preCompute || m_bIsSavingMatrices) {
			final int numElements = geom.getNumElements();
			m_edgeTransformation			= new PdMatrix[numElements][3];
		}
		
		m_opposingElement	= geom.getNeighbours();
		
		final PgEdgeStar[]	edge	= geom.makeEdgeStars();
		final int	n		= geom.getNumEdgeStars();
		
		for (int i = 0; i < n; i++) {
			final PgEdgeStar	e	= edge[i];
			final int	edgeVal	= e.getValence();
						
			// Valence one is a boundary edge with nothing to unfold into; for larger valences only
			// the first two elements of the star are used.
			if (edgeVal == 1) {
				continue;
			} else {
				final int firstElem								= e.getElementInd(0);
				final int opposingOfFirst						=  e.getNeighbourLocInd(0);
				final int secondElem							= e.getElementInd(1);
				final int opposingOfSecond						=  e.getNeighbourLocInd(1);
				
				// Each side gets its own matrix, since computeTransformation writes into the one
				// it is given; a null result is stored as a cache miss.
				if (preCompute) {
					PdMatrix xform									= computeTransformation(firstElem, opposingOfFirst, new PdMatrix(3));
					m_edgeTransformation[ firstElem ][ opposingOfFirst ]	= xform;
					xform									= computeTransformation(secondElem, opposingOfSecond, new PdMatrix(3));
					m_edgeTransformation[ secondElem ][ opposingOfSecond ]	= xform;
				}
			}
		}
	}
	
	public PgElementSet getGeometry() {return m_geom;}
	
	private PdVector m_vector			= null;
	private PdVector m_thisVertex		= null;
	private PdVector m_otherVertex		= null;
	private PdVector m_edge				= null;
	private PdVector m_proj				= null;

	private PdBary m_transformedPoint		= new PdBary(3);
	private PdBaryDir m_transformedDir		= new PdBaryDir(3);
	private PdBary m_intersectionPoint		= new PdBary(3);
	private PdMatrix m_transformationMatrix	= null;

	/**
	 * Compute the matrix that maps barycentric coordinates from the element thisElem 
	 * to the element adjacent to its thisOppVertLocInd-th edge, by unfolding the
	 * opposite vertex into the plane of the adjacent element.
	 * 
	 * Input: thisElem - index of the current element
	 * 	thisOppVertLocInd - local index of the vertex opposite to the edge
	 * Output: outRotation, filled with the transformation, or null if there is no
	 * adjacent element or the unfolded vertex does not lie on the far side of the edge.
	 */
	private PdMatrix computeTransformation(final int thisElem, final int thisOppVertLocInd, PdMatrix outRotation) {
			final int otherElem = m_opposingElement[thisElem].m_data[thisOppVertLocInd];
			
			if (otherElem == -1)
				return null;
			
			final PdVector[] vertex = m_geom.getVertices();
			final PiVector[] elements = m_geom.getElements();
			
			if (m_vector == null) {
				final int n		= m_geom.getDimOfVertices();
				
				m_vector		= new PdVector(n);
				m_thisVertex	= new PdVector(n);
				m_otherVertex	= new PdVector(n);
				m_edge			= new PdVector(n);
				m_proj			= new PdVector(n);
			}
			
			final int thisVert1LocInd =
				(thisOppVertLocInd + 1) % 3;
			final int thisVert2LocInd =
				(thisOppVertLocInd + 2) % 3;
			
			final int[] thisElement = elements[thisElem].m_data;
			final int[] otherElement = elements[otherElem].m_data;
			
			final int v0 = thisElement[thisOppVertLocInd];
			final int v1 = thisElement[thisVert1LocInd];
			final int v2 = thisElement[thisVert2LocInd];

			// Linear search for the two shared vertices in the neighbour element.
			int otherVert1LocInd = 0;
			while (otherVert1LocInd < 3
					&&
					v1 != otherElement[otherVert1LocInd]) {
				otherVert1LocInd++;
			}
			
			int otherVert2LocInd = 0;
			while (otherVert2LocInd < 3
					&&
					v2 != otherElement[otherVert2LocInd]) {
				otherVert2LocInd++;
			}
			
			// Third local index: since 0+1+2 is divisible by 3, c = -(a+b) = 2a-b mod 3; for
			// example a=2 and b=0 give 7 mod 3 = 1.
			final int otherVertOppLocInd = (2*otherVert1LocInd
					- otherVert2LocInd + 3) % 3;
			
			// Columns follow this element's vertices and rows the neighbour's. The two shared
			// vertices map to themselves with weight 1, and only the opposite vertex's column is
			// filled below.
			outRotation.setConstant(0.0);
			outRotation.setEntry(otherVert1LocInd, thisVert1LocInd, 1.0);
			outRotation.setEntry(otherVert2LocInd, thisVert2LocInd, 1.0);
			
			// Unfolds v0: it keeps its foot point on the shared edge line (proj) and its distance
			// from that line (dist), but is placed on the side away from the neighbour's third
			// vertex.
			m_thisVertex.sub(vertex[v0],vertex[v1]);
			m_otherVertex.sub(vertex[otherElement[otherVertOppLocInd]],vertex[v1]);
			m_edge.sub(vertex[v2],vertex[v1]);
			m_edge.normalize();
			
			m_proj.multScalar(m_edge,m_thisVertex.dot(m_edge));
			
			final double dist = PdVector.dist(m_thisVertex,m_proj);
			
			m_otherVertex.orthonormalize(m_edge);
			m_otherVertex.multScalar(dist);
			m_vector.sub(m_proj,m_otherVertex);
			m_vector.add(vertex[v1]);
			
			final PdBary tmpBary = new PdBary(3);
			PdBary.getBary( tmpBary, m_vector, vertex[otherElement[0]], vertex[otherElement[1]], vertex[otherElement[2]]);
			
			// A proper unfolding lies beyond the shared edge, so the neighbour's opposite-vertex
			// coordinate must be negative; otherwise null is returned.
			if (tmpBary.m_data[otherVertOppLocInd] > -m_accuracy )
				return null;
			
			// This column holds the barycentric coordinates of the unfolded v0 in the neighbour,
			// so multiplying maps a point's coordinates linearly into the neighbour's frame.
			outRotation.setColumn(thisOppVertLocInd, new PdVector(tmpBary.m_data));
			
			return outRotation;
		}
	
	private PdMatrix getTransformation(final int elem, final int oppVertLoc) {
		PdMatrix	transformation	= null;
		
		// A cached matrix is returned directly; on a miss a fresh one is computed and stored, and
		// a stored null is recomputed on the next call.
		if (m_bIsSavingMatrices) {
			transformation	= m_edgeTransformation[elem][oppVertLoc];
			
			if (transformation != null) {
				return transformation;
			}
			
			transformation = new PdMatrix(3);
		} else {
			// Without saving, one scratch matrix is shared, so a returned matrix only holds until
			// the next call.
			if (m_transformationMatrix == null) {
				m_transformationMatrix = new PdMatrix(3);
			}
			
			transformation = m_transformationMatrix;
		}

		transformation	= computeTransformation(elem, oppVertLoc, transformation);
	
		if (m_bIsSavingMatrices) {
			m_edgeTransformation[elem][oppVertLoc]	= transformation;
		}
		
		return transformation;
	}

	/**
	 * Property "Accuracy".
	 */
	public double getAccuracy() {return m_accuracy;}
	public void setAccuracy(double accuracy) {	m_accuracy = accuracy;}
	
	/**
	 * Property "SavingMatrices".
	 */
	public boolean isSavingMatrices() {return m_bIsSavingMatrices;}
	public void setSavingMatrices(boolean bStoreMatrices) {
		// Turning saving off discards the cache. Turning it on keeps any existing cache and needs
		// a geometry already set.
		if (!bStoreMatrices) {
			m_edgeTransformation	= null;
		} else {
			if (m_edgeTransformation == null) {
				final int numElements = m_geom.getNumElements();
				m_edgeTransformation			= new PdMatrix[numElements][3];
			}
		}
		
		m_bIsSavingMatrices	= bStoreMatrices;
	}

}
