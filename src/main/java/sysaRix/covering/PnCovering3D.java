/*
 * Helpers for matchings between the frames of neighbouring tetrahedra. A matching is a three-entry
 * PiVector whose entry a names the neighbour's axis that axis a maps to: 0–2 stand for +x, +y and
 * +z, and 3–5 for their negatives. Both null and (0,1,2) mean the identity. makeMatching and
 * makeMatching_ derive a matching by comparing the frame fields on either side of a face.
 * applyMatching, applyInverseMatching, invertMatching and concatMatching map axes and coordinates
 * and compose matchings. The two display builders turn non-identity matchings into colored face
 * and edge sets through getMatchingColor.
 */
package sysaRix.covering;

import sysaRix.PgParamGeom3D;
import sysaRix.PnParamData3D;

import java.awt.Color;

import jv.geom.PgElementSet;
import jv.geom.PgPolygonSet;
import jv.geom.PgTetraSet;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;

public class PnCovering3D {

	/**
	 * concatMatching compares its product against this vector to return null for an identity
	 * result.
	 */
	public  static final PiVector MATCHING_IDENTITY = new PiVector( 0,1,2);
	
	// ==========================================================================
	// Accessing
	// ==========================================================================
    
	public static PgElementSet makeMatchingGeometry(PgCovering3D covering){
		//only use non trivial matchings
		if (covering == null) return null;
		PgTetraSet geom = covering.getGeometry();
		if (geom == null) return null;
		
		// The face set is built on the tetra set's vertex list. Instance sharing is on only while
		// the vertices are set, and off again before faces are added.
		PgElementSet faces = new PgElementSet();
		faces.setEnabledInstanceSharing(true);
		faces.setNumVertices(geom.getNumVertices());
		faces.setVertices(geom.getVertices());
		faces.setEnabledInstanceSharing(false);
		faces.setName("Matching");
		faces.showElementColors(true);
		faces.showVertices(false);
		int numT = geom.getNumTetras();
		int ind;
		for (int t = 0; t < numT; t++){
			for (int i = 0; i < 4; i++){
				// Each interior face is visited once, from the tetra with the lower index. A
				// boundary neighbour of -1 always fails this test.
				if (geom.getNeighbour(t).m_data[i] >= t){
					PiVector m = covering.getMatching(t,i);
					if (m == null || matchingIsIdentity(m)){
						continue;
					}
					ind = faces.addElement(geom.getFace(t,i));
					faces.setElementColor(ind, PnCovering3D.getMatchingColor(m));
				}
			}
		}
		faces.makeElementNormals();
		return faces;
	}
	
	public static PgPolygonSet makeSingularityGeometry(PgCovering3D matching){
		if (matching == null) return null;
		PgParamGeom3D geom = matching.getGeometry();
		if (geom == null) return null;
		// Edges whose edge matching is neither null nor the identity become two-vertex polygons on
		// the geometry's vertex list.
		PgPolygonSet edges = new PgPolygonSet(3);
		edges.setEnabledInstanceSharing(true);
		edges.setNumVertices(geom.getNumVertices());
		edges.setVertices(geom.getVertices());
		edges.setEnabledInstanceSharing(false);
		edges.setName("Singularities");
		edges.showPolygonColors(true);
		edges.showVertices(false);
		PnParamData3D data = geom.m_data;
		int ind;
		int v0,v1;
		Color c;
		PiVector m;
		for (int edge = 0; edge < data.m_numEdges; edge++){
			m = matching.m_edgeMatching[edge];
			if (PnCovering3D.matchingIsIdentity(m)){
				continue;
			}
			v0 = data.m_edges[edge].m_data[0];
			v1 = data.m_edges[edge].m_data[1];
			c = PnCovering3D.getMatchingColor(m);
			ind = edges.addPolygon(new PiVector(v0,v1));
			edges.setPolygonColor(ind,c);			
		}
		return edges;
		
	}
    
    /**
     * Get a Color for a matching. 
     * E.g. the identity is mapped on white and
     * rotations around x are mapped on red.
     */
	public static Color getMatchingColor(PiVector matching){
		// The color family follows the fixed axis: x gives red, y green and z blue. The darker
		// shade marks the case where both other axes are negated, e.g. (0,4,5), (3,1,5) or
		// (3,4,2). (0,1,x) gives white, and anything else falls through to gray.
		if (matching.m_data[0] == 0){// x-axis 
			if (matching.m_data[1] == 1){// y axis
				return Color.white;
			} else if (matching.m_data[1] == 2){// z axis
				return Color.red;
			} else if (matching.m_data[1] == 4){// -y axis
				return Color.red.darker();
			} else if (matching.m_data[1] == 5){// -z axis
				return Color.red;
			}
		}
		
		if (matching.m_data[1] == 1){// y axis
			if (matching.m_data[2] == 3){// -x axis
				return Color.green;
			} else if (matching.m_data[2] == 5){// -z axis
				return Color.green.darker();
			} else if (matching.m_data[2] == 0){// x axis
				return Color.green;
			}
		}
		
		if (matching.m_data[2] == 2){// z axis
			if (matching.m_data[0] == 1){// y axis
				return Color.blue;
			} else if (matching.m_data[0] == 3){// -x axis
				return Color.blue.darker();
			} else if (matching.m_data[0] == 4){// -y axis
				return Color.blue;
			}
		}
		return Color.gray;
	}
	

	
	/**
	 * Invert a matching. If m is a matching from tetra A to tetra B, 
	 * then invert(m) is a matching from tetra b to tetra A.
	 * @param matching
	 */
	public static void invertMatching(PiVector matching){
		if (matching == null) return;
		int m0 = matching.m_data[0];
		int m1 = matching.m_data[1];
		int m2 = matching.m_data[2];
		// All three entries are read before any is written, because the writes land in slots
		// chosen by the data. For example, (4,0,2) becomes (1,3,2). Every slot is set only if the
		// entries cover all three axes, which is what matchingIsValid checks.
		matching.m_data[m0 % 3] = m0 < 3 ? 0 : 3;
		matching.m_data[m1 % 3] = m1 < 3 ? 1 : 4;
		matching.m_data[m2 % 3] = m2 < 3 ? 2 : 5;
	}
	
	/**
	 * Invert a matching. If m is a matching from tetra A to tetra B, 
	 * then invert(m) is a matching from tetra b to tetra A.
	 * @param matching
	 */
	public static PiVector invertMatching(PiVector matching, PiVector inverse){
		// The inversion works on a copy, so matching is left as it was. A null inverse is replaced
		// by a new vector.
		if (matching == null) return null;
		if (inverse == null) inverse = new PiVector(3);
		inverse.copy(matching);
		invertMatching(inverse);
		return inverse;
	}
	
	public static int applyInverseMatching(PiVector m, int axis){
		if (m == null) return axis;
		// An exact match in slot i returns i, and an entry on the same axis with the opposite sign
		// returns i+3. For (4,0,2) and axis 1, slot 0 holds 4, so the result is 3, and
		// applyMatching maps 3 back to 1. If no slot matches, the result is -1.
		for (int i = 0; i < 3; i++){
            if (m.m_data[i] == axis){
            	return i;
            } else if ((( 3 + m.m_data[i]) - axis) % 3 == 0){
            	return i + 3;
            }
    	}
		return -1;
	}
	
	/**
	 * Check whether a matching is identity.
	 * @param matching
	 * @return true if it is the identity.
	 */
	public static boolean matchingIsIdentity(PiVector matching){
		if (matching == null) return true; 
		for (int i = 0; i < 3; i++){
	        if (matching.m_data[i] != i){
	        	return false;
	        }
	    }
		return true;
	}

    /**
     * return the axis around which
     * the matching is a rotation, or
     * -1 if it is not. For null or
     * the identity return -2.
     */
	public static int matchingIsAxisRotation(PiVector m){
		if (m == null) return -2;
		int axis = -1;
		// The last slot that maps to itself is kept, or -1 if none does. Axis 2 together with a
		// fixed slot 0 is reported as -2, like null.
		for (int i = 0; i < 3; i++){
	           if (m.m_data[i] == i){
                   axis = i;
              }
		}
		if (axis == 2 && m.m_data[0] == 0) {
			return -2;
		}
		
		return axis;
    }
	
	
	public static PiVector concatMatching(PiVector m1, PiVector m2, PiVector result){
		// Entry i of the product is applyMatching(m2, m1[i]); for example, (1,2,0) composed with
		// itself gives (2,0,1). A single null argument causes the other one to be copied
		// unchanged. A computed identity returns null even though result has already been filled.
		if (m1 == null && m2 == null) return null;
        PiVector res = result;
        if (res == null) res = new PiVector(3);
        if (m1 == null) {
            res.copy(m2);
        } else if (m2 == null){
            res.copy(m1);
        } else {
		   for (int i = 0; i < 3; i++){
			   if (m1.m_data[i] < 3){
				    res.m_data[i] = m2.m_data[m1.m_data[i]];
			   } else {
				   res.m_data[i] = (m2.m_data[m1.m_data[i] -3 ] + 3) % 6;
			   }
		   }
		   if (res.equals(MATCHING_IDENTITY)) return null;
		}
		return res;
	}
	

	
	public static PiVector makeMatching(PgParamGeom3D geom, int t, int locInd){
		PgFrameField3D field = geom.m_data.m_field;
		int nt = geom.getNeighbour(t).m_data[locInd];
		// A negative neighbour index marks a boundary face, which has no matching.
		if ( nt < 0) {
            return null;
        }
		PdVector[] vec = new PdVector[3];
		PdVector[] nVec = new PdVector[3];
		for (int i = 0; i < 3; i++){
			vec[i] = field.getField(i).getVector(t);
		}
		PiVector matching = null;
		double angle = Double.MAX_VALUE;
		int sign;
		// The loops try all 24 right-handed target frames: i is the neighbour axis chosen for x,
		// and j is the one for y on a different axis. The candidate with the smallest sum of
		// squared angles against this tetra's three field vectors wins.
		for (int i = 0; i < 6; i++){
			if (i < 3){
				nVec[0] = field.getField(i).getVector(nt);
			} else {
				nVec[0] = PdVector.copyNew(field.getField(i%3).getVector(nt));
				nVec[0].multScalar(-1);
			}
			for (int j = 0; j < 6; j++ ){
				if (j%3 == i%3) continue;
				if (j < 3){
					nVec[1] = field.getField(j).getVector(nt);
				} else {
					nVec[1] = PdVector.copyNew(field.getField(j%3).getVector(nt));
					nVec[1].multScalar(-1);
				}
				int k = 3 - i % 3 - j % 3;
				// The sign starts at +1 for the cyclic order and flips once for each negated axis.
				// For example, i=1 and j=0 give k=2 with sign -1, so k becomes 5.
				sign = ( 6 + j - i) % 3 == 1 ? 1 : -1;
				sign *= i >= 3 ? -1 : 1;
				sign *= j >= 3 ? -1 : 1;
				if (sign < 0) k = k+3;
				if (k < 3){
					nVec[2] = field.getField(k).getVector(nt);
				} else {
					nVec[2] = PdVector.copyNew(field.getField(k%3).getVector(nt));
					nVec[2].multScalar(-1);
				}
				double sum = PdVector.angle(vec[0], nVec[0]) * PdVector.angle(vec[0], nVec[0]) + 
				           PdVector.angle(vec[1], nVec[1]) * PdVector.angle(vec[1], nVec[1]) + 
				           PdVector.angle(vec[2], nVec[2]) * PdVector.angle(vec[2], nVec[2]);
				if (sum < angle) {
					angle = sum;
					matching = new PiVector(i,j,k);
				}
			}
		}
		return matchingIsIdentity(matching) ? null : matching;
	}
	
	public static PiVector makeMatching_(PgParamGeom3D geom, int t, int locInd){
		PgFrameField3D field = geom.m_data.m_field;
		int nt = geom.getNeighbour(t).m_data[locInd];
		if ( nt < 0) {
            return null;
        }
		PiVector matching = new PiVector(3);
		int sign = 0;
		// This is a greedy variant: x takes the closest neighbour axis, y takes the closest of the
		// other two, and z gets the remaining axis.
		matching.m_data[0] = computeBestFit(field.getField(0).getVector(t), field, nt, -1);
		if (matching.m_data[0] >= 3 ) sign++;
		matching.m_data[1] = computeBestFit(field.getField(1).getVector(t), field, nt, matching.m_data[0] % 3);
		if (matching.m_data[1] >= 3 ) sign++;
		matching.m_data[2] = 3 - matching.m_data[0] % 3 - matching.m_data[1] % 3;
		// A non-cyclic order counts as one more flip; for example, x→y and y→x give z the value 5.
		if ((matching.m_data[1] + 1 ) % 3 == matching.m_data[0] % 3) sign++;
		if (sign % 2 != 0) matching.m_data[2] += 3;
		return matchingIsIdentity(matching) ? null : matching;
	}
	
	private static int computeBestFit(PdVector vector, PgFrameField3D field, int t, int forbiddenAxis){
		double minAngle = Double.MAX_VALUE;
		int minAxis = -1;
		for (int i = 0; i < 3; i++) {
			if (i == forbiddenAxis) continue;
			PdVector tVec = field.getField(i).getVector(t);
			int ind = i;
			// After scaling by pi/180, an angle above pi/2 means the negated axis fits better, so
			// 3+i is recorded with the supplementary angle.
			double angle = PdVector.angle(vector,tVec) * Math.PI / 180;
			if (angle > Math.PI / 2){
				angle = Math.PI - angle;
				ind = 3 + i;
			}
			if (angle < minAngle){
				minAngle = angle;
				minAxis = ind;
			}
		}
		return minAxis;
	}
	
	public static int applyMatching(PiVector m, int axis){
		if (m == null) return axis;
		if (axis < 3){
			return m.m_data[axis];
		} 
		// A negated axis reads the entry of its positive axis and flips that entry by adding 3 mod
		// 6; for example, (1,3,2) sends 4 to 0.
		return (3  + m.m_data[axis-3]) % 6;
	}
	
	public static void applyMatching(PiVector matching, PdVector coord, PdVector out){
		if (matching == null){
            out.copy(coord);
            return;
        }
		// The example (1,3,2) turns (a,b,c) into (b,-a,c). coord and out need to be distinct,
		// because each output component reads an input component that could already have been
		// overwritten.
		for (int i = 0; i < 3; i++){
			if (matching.m_data[i] < 3){
				out.m_data[i] = coord.m_data[matching.m_data[i]];
			} else {
				out.m_data[i] = -coord.m_data[matching.m_data[i]-3];
			}
		}
		return;
	}
	
	public static boolean matchingIsValid(PiVector mat){
		boolean[] dest = new boolean[3];
		for (int i = 0; i < 3; i++){
			// Each entry must lie in 0–5, and the entries must cover three different axes.
			// Handedness is not checked, so (0,1,5) passes.
			if (mat.m_data[i] < 0 || mat.m_data[i] >= 6) return false;
			dest[mat.m_data[i]%3] = true;		
		}
		for (int i = 0; i < 3; i++){
			if (!dest[i]) return false;		
		}
		return true;
		
	}
   
}
