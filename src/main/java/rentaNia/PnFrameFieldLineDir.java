/*
 * Steers a line over a surface of three-vertex elements along a two-field frame field, tracked as
 * one of four layers. Layers 0 and 1 follow fields 0 and 1, and layers 2 and 3 follow the same
 * fields negated. Stepping to a neighbour adds the covering's matching for that edge to the layer.
 * With a positive geodesic weight, a running vector m_actVector is carried across edges and
 * blended with the field, so setGeodesic must run before initializeDirection fills it.
 */
package rentaNia;

import mineVik.PgFrameField;

import jv.geom.PgElementSet;
import jv.object.PsDebug;
import jv.vecmath.PdBary;
import jv.vecmath.PdBaryDir;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;
import jv.vecmath.PuMath;

import jvx.geom.PwBary;

/**
 * Directional direction manager for frame fields.
 */
public class PnFrameFieldLineDir implements PnLineDirIf {
	protected PgElementSet m_geom;
	protected PgFrameField m_field;
	protected int m_element, m_layer;
	protected double m_geodesic;
	protected PdBaryDir m_actVector;

	public void setGeometry( PgElementSet geom ) {
		m_geom	= geom;
	}
	public void setFrameField (PgFrameField field) {
		m_field=field;
	}
	public void setGeodesic (double geodesic) {
		m_geodesic=geodesic;
		if (geodesic>0) m_actVector=new PdBaryDir(3);
		else m_actVector=null;
	}
	
	/**
	 * @param 	start ray start point.
	 * @param 	destination ray destination point.
	 */
	public void initializeDirection(PdBary start, PdVector destination) {
		PdVector vec=new PdVector(3);
		int e=start.getElementInd();
		PiVector element=m_geom.getElement(e);
		start.getVertex(vec,
						m_geom.getVertex(element.getEntry(0)),
						m_geom.getVertex(element.getEntry(1)),
						m_geom.getVertex(element.getEntry(2))
						);
		// vec becomes destination minus the start point, the ray toward the destination.
		vec.sub(destination); vec.multScalar(-1);
		// pick the layer whose field vector points most towards the destination
		int layer=0;
		double maxProduct=Double.NEGATIVE_INFINITY;
		for (int i=0; i<4; i++) {
			PdVector v= m_field.getField(i%2).getVector(e);
			double product=v.dot(vec)/v.length();
			// Layers 2 and 3 use the negated field, so their score flips sign; if field 0 scores
			// -0.7 and field 1 scores 0.2, layer 2 wins with 0.7.
			if (i>=2) product=-product;
			if (product>maxProduct) {
				maxProduct=product;
				layer=i;
			}
		}
		initializeDirection (e, layer);
	}

	@Override
	public void initializeDirection(PdBary point) {
		// The layer is set to 1.
		initializeDirection(point.getElementInd(), 1);
	}

	public void initializeDirection(int elementInd, int layer) {
		m_layer=layer;
		m_element=elementInd;
		if (m_actVector!=null) getFramefieldDirection(m_actVector);
	}

	public boolean goToNeighbourElement(int neighbIdx) {
		// The matching is read for the current element before m_element moves across edge
		// neighbIdx. The method returns false once the new element carries tag 1.
		m_layer=(m_layer+m_field.getCovering().getMatching(m_element, neighbIdx))%4;
		m_element= m_geom.getNeighbour(m_element).getEntry(neighbIdx);
		if (m_geodesic>0.) {
			PwBary.changeBarycentricOnEdge(m_geom, m_actVector, neighbIdx);
			PdBaryDir newDir=new PdBaryDir(3);
			getFramefieldDirection(newDir);
			// With m_geodesic 0.8, the new vector is 0.8 times the carried vector, moved onto the
			// new element, plus 0.2 times the field direction there.
			m_actVector.blend(m_geodesic, m_actVector, 1-m_geodesic, newDir);
		}
		return !(m_geom.hasTagElement(m_element, 1));
	}

	public void reverse() {
		// Adding 2 swaps a layer with its negated twin, so layer 1 becomes 3, and layer 3 becomes
		// 5 mod 4 = 1.
		m_layer=(m_layer+2)%4;
		if (m_actVector!=null) m_actVector.multScalar(-1);
	}
	public void copy(PnLineDirIf lineDir) {
		if (!(lineDir instanceof PnFrameFieldLineDir)) {
			PsDebug.warning("LineDir is no PnFrameFieldLineDir");
			return;
		}
		PnFrameFieldLineDir ld = (PnFrameFieldLineDir) lineDir;
		m_geom	= ld.m_geom;
		m_field	= ld.m_field;
		m_element=ld.m_element;
		m_layer=ld.m_layer;
		m_geodesic=ld.m_geodesic;
		// Geometry and field are shared by reference, while the running vector gets its own copy.
		if (ld.m_actVector==null) m_actVector=null;
		else m_actVector= PdBaryDir.copyNew(ld.m_actVector);
	}
	public PdBaryDir getDirection (PdBaryDir newDir) {
		if (newDir==null) newDir=new PdBaryDir(3);
		if (m_actVector!=null) {
			newDir.copy(m_actVector);
			return newDir;
		}
		return getFramefieldDirection(newDir);
	}
	
	private PdBaryDir getFramefieldDirection (PdBaryDir newDir) {
		PwBary.projectOntoElement( m_geom, m_element, m_field.getField(PuMath.modulo(m_layer, 2)).getVector(m_element), newDir );
		if (m_layer>=2) newDir.multScalar(-1);
		newDir.setElementInd(m_element);
		return newDir;
	}

	/**
	 * @param	lineDir line direction object to be copied.
	 * @return	new line direction which is a duplicate of the given object.
	 */
	public static PnFrameFieldLineDir copyNew( PnFrameFieldLineDir lineDir ) {
		PnFrameFieldLineDir newLd = new PnFrameFieldLineDir();
		newLd.copy(lineDir);
		return newLd;
	}


	public void setActVector(PdBaryDir vector) {
		m_actVector.copy(vector);
	}
}
