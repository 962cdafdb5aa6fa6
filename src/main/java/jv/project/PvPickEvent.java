package jv.project;

import java.awt.Point;

import jv.vecmath.PdBary;
import jv.vecmath.PdVector;

/**
 * Event sent by a display to its pick listeners. It holds the picked location on the screen,
 * the picked geometry with vertex or element index and barycentric coordinates, and the
 * viewing ray through the picked location.
 */
public class PvPickEvent {
	/** Mouse location in the display. */
	protected Point m_location;
	/** Picked geometry. */
	protected PgGeometryIf m_geometry;
	/** Picked position in world coordinates. */
	protected PdVector m_vertex;
	/** Normal at picked position. */
	protected PdVector m_normal;
	/** Base and direction of viewing ray through the picked location. */
	protected PdVector m_viewBase, m_viewDir;
	/** Barycentric coordinates of picked position within picked element. */
	protected PdBary m_bary;
	/** Index of picked vertex, or -1. */
	protected int m_vertexInd = -1;
	/** Index of picked element, or -1. */
	protected int m_elementInd = -1;
	/** Index of picked sub element, e.g. edge within element, or -1. */
	protected int m_elementSubInd = -1;
	/** Distance of picked position along the viewing ray, and distance from the ray. */
	protected double m_distance, m_horDistance;

	/** Create pick event for vertices of given dimension. */
	public PvPickEvent(int dim) {
		m_vertex = new PdVector(dim);
	}
	/** Get mouse location in the display. */
	public Point getLocation() { return m_location; }
	/** Set mouse location in the display. */
	public void setLocation(Point location) { m_location = location; }
	/** Get picked geometry. */
	public PgGeometryIf getGeometry() { return m_geometry; }
	/** Set picked geometry. */
	public void setGeometry(PgGeometryIf geom) { m_geometry = geom; }
	/** Get picked position. */
	public PdVector getVertex() { return m_vertex; }
	/** Set picked position. */
	public void setVertex(PdVector vertex) { m_vertex = vertex; }
	/** Get index of picked vertex, or -1. */
	public int getVertexInd() { return m_vertexInd; }
	/** Set index of picked vertex. */
	public void setVertexInd(int ind) { m_vertexInd = ind; }
	/** Get index of picked element, or -1. */
	public int getElementInd() { return m_elementInd; }
	/** Set index of picked element. */
	public void setElementInd(int ind) { m_elementInd = ind; }
	/** Get index of picked sub element, or -1. */
	public int getElementSubInd() { return m_elementSubInd; }
	/** Set index of picked sub element. */
	public void setElementSubInd(int ind) { m_elementSubInd = ind; }
	/** Get barycentric coordinates within picked element. */
	public PdBary getBary() { return m_bary; }
	/** Set barycentric coordinates within picked element. */
	public void setBary(PdBary bary) { m_bary = bary; }
	/** Get normal at picked position. */
	public PdVector getNormal() { return m_normal; }
	/** Set normal at picked position. */
	public void setNormal(PdVector normal) { m_normal = normal; }
	/** Set distance of picked position along the viewing ray. */
	public void setDistance(double dist) { m_distance = dist; }
	/** Set distance of picked position from the viewing ray. */
	public void setHorDistance(double dist) { m_horDistance = dist; }
	/** Set base of viewing ray. */
	public void setViewBase(PdVector base) { m_viewBase = base; }
	/** Set direction of viewing ray. */
	public void setViewDir(PdVector dir) { m_viewDir = dir; }
}
