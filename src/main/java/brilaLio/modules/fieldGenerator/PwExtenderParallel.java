/*
 * Spreads frames from trusted triangles to the rest of the mesh with a Dijkstra-like greedy
 * search. start turns the geometry's trust weights into a boolean array and hands it to extend.
 * extend seeds the frame field from the sparse field and gives each untrusted element a
 * provisional frame taken from its own edge. It then takes elements out of a priority queue
 * ordered by accumulated edge cost, and rotates each neighbour's frame onto the current element's.
 * m_spreadByDistance chooses the cost: the distance between element centres, or the angle between
 * their normals.
 */
package brilaLio.modules.fieldGenerator;

import mineVik.PgFrameField;

import brilaLio.modules.PnModule;

import java.awt.Color;

import jv.geom.PgElementSet;
import jv.geom.PgVectorField;
import jv.number.PuBoolean;
import jv.object.PsDebug;
import jv.object.PsPanel;
import jv.project.PgGeometry;
import jv.vecmath.PbVector;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;
import jv.vecmath.PuVectorGeom;

import jvx.geom.PgUtil;
import jvx.util.PuPriorityQueue;
import jvx.vector.PwVectorField;

public class PwExtenderParallel extends PnModule 
{
	public boolean m_bColorElements;
	public double m_avgEdgeLength;
	

	/**
	 * Specifies whether the greedy search should try to minimize the angle
	 * between the normals or if it should minimize the path length.
	 */
	public PuBoolean m_spreadByDistance;


	public PwExtenderParallel() 
	{
		setName("Parallel extender");
		setStatusMessage("Parallel Extender");
		m_bColorElements = false;
		m_avgEdgeLength = 1;

		m_spreadByDistance = new PuBoolean("Spread by Distance", this, true);


		if(getClass() == PwExtenderParallel.class) {
			init();
		}
	}

	public boolean start() 
	{
		if(!super.start()) {
			return false;
		}


		// Without this frame field, extend would stop at its own missing-field check.
		if(m_geom.getFrameField() == null) {
			PsDebug.warning("missing frame field");
			PgFrameField frameField = new PgFrameField(m_geom.getCovering());
			frameField.setName("Frame Field");
			frameField.assureFields();
			m_geom.setFrameField(frameField);
		}

		PbVector bTrusted = new PbVector(m_geom.getNumElements());

		for(int i = 0; i < m_geom.getNumElements(); ++i) {
			// With no trust weights, every element counts as trusted; otherwise only a weight
			// above zero does, so zero or negative weights mark an element to be filled in.
			bTrusted.m_data[i] = 
				(m_geom.getTrustWeights() == null) || (m_geom.getTrustWeights().getEntry(i) > 0);
		}

		extend(bTrusted.m_data);

		m_geom.setFrameField(m_geom.getFrameField());
		return true;
	}

	public PsPanel getInfoPanel()
	{
		return m_spreadByDistance.getInfoPanel();
	}

	public PgFrameField extend(boolean[] trusted) 
	{
		PgVectorField sparseField = m_geom.getSparseField();
		PgFrameField field = m_geom.getFrameField();

		if(sparseField == null) {
			PsDebug.warning("missing sparse field");

			return null;
		}

		if(field == null) {
			PsDebug.warning("missing frame field");

			return null;
		}

		/****************************************************************************/
		/* setze initiale frameField's														*/
		/****************************************************************************/

		field.getField(0).setVectors(sparseField.getVectors());
		field.getField(1).setVectors(sparseField.getVectors());
		PwVectorField.rotateVectorField(field.getField(1));

		/****************************************************************************/
		/* setze initiale queue execution route												*/
		/****************************************************************************/

		PuPriorityQueue q = new PuPriorityQueue(m_geom.getNumElements());
		boolean[] touched = new boolean[m_geom.getNumElements()];

		m_avgEdgeLength = PgUtil.getEdgeLengths(m_geom, null, true).average();

		PdVector hues = m_bColorElements ? makeElementColorHues(m_geom) : null;
		for(int i = 0; i < m_geom.getNumElements(); ++i) {
			if(trusted[i]) {
				// Trusted elements start at key 0. No edge cost is negative, so no propagated key
				// can be lower.
				q.enqueue(i, 0.0);
				if(hues != null) m_geom.setElementColor(i, Color.getHSBColor((float)hues.m_data[i], 1.0f, 0.7f));
			}
			else {
				// orientiere undefinierte frames so gut es geht
				PiVector element = m_geom.getElement(i);

				// The untrusted frame's first vector becomes the unit edge v0→v1, replacing the
				// copied sparse vector. The second is the normal crossed with it, a perpendicular
				// in-plane direction.
				int v0 = element.m_data[0];
				int v1 = element.m_data[1];

				PdVector vector = field.getField(0).getVector(i);

				vector.sub(m_geom.getVertex(v1), m_geom.getVertex(v0));
				vector.normalize();

				field.getField(1).getVector(i).cross(m_geom.getElementNormal(i), vector);				
			}
		}

		/****************************************************************************/
		/* Start 																	*/
		/****************************************************************************/

		while(!q.isEmpty()) {
			int e = q.extractMin();

			// Keys add up along the path. With distance cost, a neighbour 0.3 away from a trusted
			// seed gets 0.3, and the next one, 0.4 further, gets 0.7 unless a shorter route
			// exists.
			double parentKey = q.getKey(e);

			touched[e] = true;

			for(int i = 0; i < 3; ++i) {
				int ne = m_geom.getNeighbour(e).m_data[i]; 

				// Extracted elements are final, and trusted elements never take a frame from a
				// neighbour.
				if(ne != -1 && touched[ne] == false && trusted[ne] == false) {
					double key = parentKey + getEdgeCost(m_geom, e, ne);

					// The transport repeats on every decrease, so the last transport into ne comes
					// from the parent that gave it the lowest key.
					if(q.enqueueOrDecrease(ne, key)) {
						if(hues != null) {
							if(trusted[e]) {
								m_geom.setElementColor(ne, Color.getHSBColor((float)hues.m_data[e], 0.3f, 1.0f));
							}
							else {
								m_geom.setElementColor(ne, m_geom.getElementColor(e));
							}
						}

						transportFrame(field, e, ne);
					}
				}
			}
		}

		return field;		
	}

	private static PdVector makeElementColorHues(PgElementSet geom)
	{
		PdVector colorVals = new PdVector(geom.getNumElements());

		geom.showElementColors(true);

		double[][] bb = PdVector.getEntries(geom.getBounds());

		for(int e = 0; e < geom.getNumElements(); ++e) {
			double[] coord = PgGeometry.getCenterOfElement(null, geom.getVertices(), geom.getElement(e).m_data).m_data;

			// The hue is 0.4 times the sum of the centre's normalised x, y and z inside the
			// bounds, so it ranges from 0 to 1.2. getHSBColor keeps only the fractional part, so
			// 1.2 shows as 0.2.
			colorVals.m_data[e] += 
				0.4 *
				((coord[0] - bb[0][0]) / 
				(bb[1][0] - bb[0][0]));

			colorVals.m_data[e] += 
				0.4 * 
				((coord[1] - bb[0][1]) / 
				(bb[1][1] - bb[0][1]));

			colorVals.m_data[e] += 
				0.4 * 
				((coord[2] - bb[0][2]) / 
				(bb[1][2] - bb[0][2]));
		}

		return colorVals;
	}

	private static void transportFrame(PgFrameField field, int e, int ne)
	{
		PgElementSet geom = field.getGeometry();

		double angle = PwVectorField.calcAngle(field.getField(0), e, ne);

		for(int i = 0; i < 2; ++i) {
			PdVector v = field.getField(i).getVector(ne);
			// Both frame vectors of ne turn about ne's normal by the negated angle that calcAngle
			// measures from the first vectors. Because both turn by the same amount, the pair
			// stays rigid.
			PuVectorGeom.rotatePointAroundVector(
					v,
					v,
					geom.getElementNormal(ne),
					-angle);
		}
	}

	private double getEdgeCost(PgElementSet geom, int e, int ne) 
	{
		if(m_spreadByDistance.getState()) {
			return geom.getCenterOfElement(null, e).dist(geom.getCenterOfElement(null, ne));
		}

		PdVector eNormal = geom.getElementNormal(e);
		PdVector neNormal = geom.getElementNormal(ne);

		// Rounding can push the dot of two unit normals just past ±1, where acos gives NaN.
		// Clamping keeps the cost between 0 and π; perpendicular normals, for example, cost π/2.
		return Math.acos(Math.max(-1.0, Math.min(1.0, PdVector.dot(eNormal, neNormal))));
	}

	public boolean update(Object event) 
	{
		if(event == m_spreadByDistance) {
			return true;
		}

		return super.update(event);
	}

}
