package jv.project;

import java.awt.Color;

import jv.vecmath.PdMatrix;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;

/**
 * Interface of the geometry inside a display. A geometry transfers its settings and the
 * contents of its lists in PgGeometryIf.paint(PvGeometryIf) to the display geometry,
 * which then draws them. State keys are the integer flags the geometries pass in setState.
 */
public interface PvGeometryIf {
	/** Set dimension of vertices. */
	public void setDimOfVertices(int dim);
	/** Set this display geometry visible or invisible. */
	public void setVisible(boolean flag);
	/** Set a display flag. */
	public void setState(int key, boolean flag);
	/** Set center of geometry. */
	public void setCenter(PdVector center);
	/** Set the attributes of the seven label types. */
	public void setLabelAttributes(PiVector[] labelAttribute);
	/** Set the colors of the seven label types. */
	public void setLabelColors(Color[] labelColor);
	/** Set the sizes of the seven label types. */
	public void setLabelSizes(PdVector labelSize);
	/** Set the styles of the seven label types. */
	public void setLabelStyles(PiVector labelStyle);
	/** Set the fonts of the seven label types. */
	public void setLabelFonts(String[] labelFont);
	/** Set model of ambient space. */
	public void setAmbientSpace(int mode);
	/** Set projection mode from ambient space. */
	public void setAmbientProjection(int mode);
	/** Set modeling matrix, may be null. */
	public void setModelMatrix(PdMatrix modelMat);
	/** Set matrices to and from ambient space, may be null. */
	public void setAmbientMatrix(PdMatrix ambientMat, PdMatrix ambientInvMat);

	/** Set number of vertices. */
	public void setNumVertices(int num);
	/** Set vertex array, its first getNumVertices entries are used. */
	public void setVertices(PdVector[] vertex);
	/** Set vertex colors, may be null. */
	public void setVertexColors(Color[] color);
	/** Set vertex normals, may be null. */
	public void setVertexNormals(PdVector[] normal);
	/** Set global color of vertices. */
	public void setGlobalVertexColor(Color color);
	/** Set global color of tagged vertices. */
	public void setGlobalVertexTagColor(Color color);
	/** Set global size of vertices. */
	public void setGlobalVertexSize(double size);

	/** Set number of polygons. */
	public void setNumPolygons(int num);
	/** Set polygon array, each polygon is a list of vertex indices. */
	public void setPolygons(PiVector[] polygon);
	/** Set polygon colors, may be null. */
	public void setPolygonColors(Color[] color);
	/** Set global color of polygons. */
	public void setGlobalPolygonColor(Color color);
	/** Set global color of tagged polygons. */
	public void setGlobalPolygonTagColor(Color color);
	/** Set global size of polygons. */
	public void setGlobalPolygonSize(double size);

	/** Set number of elements. */
	public void setNumElements(int num);
	/** Set element array, each element is a list of vertex indices. */
	public void setElements(PiVector[] element);
	/** Set element colors, may be null. */
	public void setElementColors(Color[] color);
	/** Set element normals, may be null. */
	public void setElementNormals(PdVector[] normal);
	/** Set global color of elements. */
	public void setGlobalElementColor(Color color);
	/** Set global color of tagged elements. */
	public void setGlobalElementTagColor(Color color);
	/** Set global color of element backsides. */
	public void setGlobalElementBackColor(Color color);
	/** Set global color of edges. */
	public void setGlobalEdgeColor(Color color);
	/** Set global size of edges. */
	public void setGlobalEdgeSize(double size);
	/** Set global color of boundaries. */
	public void setGlobalBndColor(Color color);
	/** Set global color of tagged boundaries. */
	public void setGlobalBndTagColor(Color color);
	/** Set global size of boundaries. */
	public void setGlobalBndSize(double size);

	/** Set number and dimension of vectors of vector field 'ind'. */
	public void setNumVectors(int ind, int num, int dim);
	/** Set vectors of vector field 'ind'. */
	public void setVectors(int ind, PdVector[] vector);
	/** Set vector colors of vector field 'ind'. */
	public void setVectorColors(int ind, Color[] color);
	/** Set whether vector field 'ind' lives on elements instead of vertices. */
	public void setVectorElementBased(int ind, boolean flag);
	/** Show or hide vector field 'ind'. */
	public void showVectorField(int ind, boolean flag);
	/** Show or hide arrows of vector field 'ind'. */
	public void showVectorArrows(int ind, boolean flag);
	/** Show or hide colors of vector field 'ind'. */
	public void showVectorColors(int ind, boolean flag);
	/** Set global color of vector field 'ind'. */
	public void setGlobalVectorColor(int ind, Color color);
	/** Set global length of vector field 'ind'. */
	public void setGlobalVectorLength(int ind, double length);
	/** Set global size of vector field 'ind'. */
	public void setGlobalVectorSize(int ind, double size);
}
