/*
 * Recolors or resizes only the tagged vertices, elements, polygons, tetrahedra or cubes of the
 * current geometry, and restores tag visibility when the workshop ends. setGeometry casts the
 * geometry to its specific set type, records its tag-display flags and loads its global colors
 * into the color parameters. update handles changes to those parameters: it creates per-item
 * attributes if they are missing, overwrites the tagged items and redraws. close, ok and cancel
 * each restore the recorded tag visibility through resetVisibility before redrawing and handing
 * control to the base workshop.
 */
package jvx.material;

import java.awt.Color;

import jv.geom.PgElementSet;
import jv.geom.PgPointSet;
import jv.geom.PgPolygon;
import jv.geom.PgPolygonSet;
import jv.geom.PgTetraSet;
import jv.number.PdColor;
import jv.number.PuDouble;
import jv.project.PgGeometry;

import jvx.project.PjWorkshop;
import jvx.volume.PgCubeSet;

/**
 * Each color and size parameter is built with this workshop as its parent, so update receives the
 * parameter itself as the event when its value changes.
 */
public class PwMaterial extends PjWorkshop 
						{

	/** Vertex size of selected vertices. */
	protected PuDouble			m_gVertexSize = new PuDouble("Vertex Size",this);
	/** Polygon linewidth of selected polygons. */
	protected PuDouble		m_gPolygonSize = new PuDouble("Polygon Size",this);
	/** Vertex color of selected vertices. */
	protected PdColor			m_gVertexColor = new PdColor("Vertex",this);
	/** Element face color of selected elements. */
	protected PdColor			m_gElementColor = new PdColor("Face",this);
	/** Element back color of selected elements. */
	protected PdColor			m_gElementBackColor = new PdColor("Backface",this);
	/** Polygon color of selected polygons. */
	protected PdColor			m_gPolygonColor = new PdColor("Polygon",this);
	/** Tetrahedron color of selected tetrahedra. */
	protected PdColor			m_gTetrahedronColor = new PdColor("Tetrahedron",this);
	/** Cube color of selected cubes. */
	protected PdColor			m_gCubeColor = new PdColor("Cube",this);

	/** current pointset. */
	protected PgPointSet			m_pointSet;
	/** current elementSet. */
	protected PgElementSet			m_elementSet;
	/** current polygon. */
	protected PgPolygon				m_polygon;
	/** current polygonset. */
	protected PgPolygonSet			m_polygonSet;
	/** current TetraSet. */
	protected PgTetraSet			m_tetraSet;
	/** current CubeSet. */
	protected PgCubeSet				m_cubeSet;

	/** Saved visibility of tags. */
	protected boolean	m_bSaveShowTaggedElements;
	/**
	 * Filled by setGeometry and written back to the geometry by resetVisibility.
	 */
	protected boolean	m_bSaveShowTaggedVertices;
	protected boolean	m_bSaveShowTaggedEdges;
	protected boolean	m_bSaveShowTaggedPolygons;
	protected boolean	m_bSaveShowTaggedTetrahedra;
	protected boolean	m_bSaveShowTaggedCubes;

/**
 * Default constructor.
 */
public PwMaterial() {
	// The class check keeps init from running during construction of a subclass.
	super("Individual Material");
	if (getClass() == jvx.material.PwMaterial.class) 
		init();
}
/** 
 * Called after creation to initialize the parameters with their defaults.
 */ 
public void init() {
	super.init();

	// Sizes range from 0 to 10. The default of 1.0 matches the fill size update uses when per-item
	// sizes are first created.
	m_gVertexSize.setDefBounds(0.0, 10.0, 0.1, 1.);
	m_gVertexSize.setDefValue(1.0);
	m_gVertexSize.init();
	m_gPolygonSize.setDefBounds(0.0, 10.0, 0.1, 1.);
	m_gPolygonSize.setDefValue(1.0);
	m_gPolygonSize.init();
	// Starting colors only. setGeometry replaces the vertex color, and the color of whichever set
	// type it detects, with the geometry's global color.
	m_gVertexColor.setColor(Color.red);
	m_gVertexColor.init();
	m_gElementColor.setColor(Color.blue);
	m_gElementColor.init();
	m_gElementBackColor.setColor(Color.orange);
	m_gElementBackColor.init();
	m_gPolygonColor.setColor(Color.black);
	m_gPolygonColor.init();
	m_gTetrahedronColor.setColor(Color.blue);
	m_gTetrahedronColor.init();
	m_gCubeColor.setColor(Color.blue);
	m_gCubeColor.init();
}
/**
 * Set current geometry.
 * @param geom geometry to be selected.
 */
public void setGeometry(PgGeometry geom)	{
	super.setGeometry(geom);

	// Every geometry is treated as a point set, so vertex visibility and color are always read
	// whatever the type.
	m_pointSet = (PgPointSet)geom;
	m_bSaveShowTaggedVertices = m_pointSet.isShowingTaggedVertices();
	m_gVertexColor.setColor(m_pointSet.getGlobalVertexColor());

	// Defaults of true apply when the geometry is not of the matching type. The tetrahedron and
	// cube flags get no default here and are set only in their own branch.
	m_bSaveShowTaggedElements	= true;
	m_bSaveShowTaggedEdges		= true;
	m_bSaveShowTaggedPolygons	= true;
	
	// Geometry types: 33 element set, 31 polygon, 32 polygon set, 34 tetra or cube set.
	if (geom.getType() == 33) {
		m_elementSet = (PgElementSet)geom;
		m_bSaveShowTaggedElements = m_elementSet.isShowingTaggedElements();
		m_bSaveShowTaggedEdges = m_elementSet.isShowingTaggedEdges();
		m_gElementColor.setColor(m_elementSet.getGlobalElementColor());
		m_gElementBackColor.setColor(m_elementSet.getGlobalElementBackColor());
	} else if (geom.getType() == 31) {
		// A single polygon is only stored. No visibility flag or color is read for it.
		m_polygon = (PgPolygon)geom;
	} else if (geom.getType() == 32) {
			m_polygonSet = (PgPolygonSet)geom;
			m_bSaveShowTaggedPolygons = m_polygonSet.isShowingTaggedPolygons();
			m_gPolygonColor.setColor(m_polygonSet.getGlobalPolygonColor());
	} else if (geom.getType() == 34) {
			// Only the exact PgCubeSet class is treated as a cube set. Any other geometry of this
			// type is cast to PgTetraSet.
			if(geom.getClass() == jvx.volume.PgCubeSet.class){
				m_cubeSet = (PgCubeSet)geom;
				m_bSaveShowTaggedCubes = m_cubeSet.isShowingTaggedCubes();
				m_gCubeColor.setColor(m_cubeSet.getGlobalCubeColor());}
			else{
				m_tetraSet = (PgTetraSet)geom;
				m_bSaveShowTaggedTetrahedra = m_tetraSet.isShowingTaggedTetras();
				m_gTetrahedronColor.setColor(m_tetraSet.getGlobalTetraColor());}}
}
/** Update method. 
 * @param event source that triggered update.
 * @return true on success.
 */
public boolean update(Object event) {

	if (event == m_gVertexColor) {
		Color color = m_gVertexColor.getColor();
		int nov = m_pointSet.getNumVertices();
		// When per-vertex colors are missing, they are created and first filled with the global
		// color so that untagged vertices keep their appearance. Example: 5 vertices with only
		// vertex 3 tagged: all five receive the global color, then vertex 3 receives the new
		// color.
		if (!m_pointSet.hasVertexColors()) {
			m_pointSet.assureVertexColors();
			Color globalColor = m_pointSet.getGlobalVertexColor();
			for (int i=0; i<nov; i++) 
				m_pointSet.setVertexColor(i, globalColor);
		}
		for (int i=0; i<nov; i++) {
			if (m_pointSet.hasTagVertex(i, 1)) 
				m_pointSet.setVertexColor(i, color);
		}
		// Turning on vertex display and per-vertex colors makes the change visible. The result of
		// the geometry's update is returned.
		m_pointSet.showVertices(true);
		m_pointSet.showVertexColors(true);
		return m_geom.update(m_geom);
	} else if (event == m_gElementColor) {
		Color color = m_gElementColor.getColor();
		int noe = m_elementSet.getNumElements();
		if (!m_elementSet.hasElementColors()) {
			m_elementSet.assureElementColors();
			Color globalColor = m_elementSet.getGlobalElementColor();
			for (int i=0; i<noe; i++) 
				m_elementSet.setElementColor(i, globalColor);
		}
		for (int i=0; i<noe; i++) {
			if (m_elementSet.hasTagElement(i, 1)) 
				m_elementSet.setElementColor(i, color);
		}
		m_elementSet.showElements(true);
		m_elementSet.showElementColors(true);
		return m_geom.update(m_geom);
	} else if (event == m_gElementBackColor) {
		Color color = m_gElementBackColor.getColor();
		int noe = m_elementSet.getNumElements();
		if (!m_elementSet.hasElementBackColors()) {
			m_elementSet.assureElementBackColors();
			Color globalColor = m_elementSet.getGlobalElementBackColor();
			for (int i=0; i<noe; i++) 
				m_elementSet.setElementBackColor(i, globalColor);
		}
		for (int i=0; i<noe; i++) {
			if (m_elementSet.hasTagElement(i, 1)) 
				m_elementSet.setElementBackColor(i, color);
		}
		m_elementSet.showElements(true);
		m_elementSet.showElementBackColors(true);
		return m_geom.update(m_geom);
	} else if (event == m_gPolygonColor) {
		Color color = m_gPolygonColor.getColor();
		int nop = m_polygonSet.getNumPolygons();
		if (!m_polygonSet.hasPolygonColors()) {
			m_polygonSet.assurePolygonColors();
			Color globalColor = m_polygonSet.getGlobalPolygonColor();
			for (int i=0; i<nop; i++) 
				m_polygonSet.setPolygonColor(i, globalColor);
		}
		for (int i=0; i<nop; i++) {
			if (m_polygonSet.hasTagPolygon(i, 1)) 
				m_polygonSet.setPolygonColor(i, color);
		}
		m_polygonSet.showPolygons(true);
		m_polygonSet.showPolygonColors(true);
		return m_geom.update(m_geom);
	} else if (event == m_gTetrahedronColor) {
		Color color = m_gTetrahedronColor.getColor();
		int noe = m_tetraSet.getNumTetras();
		if (!m_tetraSet.hasTetraColors()) {
			m_tetraSet.assureTetraColors();
			Color globalColor = m_tetraSet.getGlobalTetraColor();
			for (int i=0; i<noe; i++) 
				m_tetraSet.setTetraColor(i, globalColor);
		}
		for (int i=0; i<noe; i++) {
			if (m_tetraSet.hasTagTetra(i, 1)) 
				m_tetraSet.setTetraColor(i, color);
		}
		m_tetraSet.showTetras(true);
		m_tetraSet.showTetraColors(true);
		return m_geom.update(m_geom);
	} else if (event == m_gCubeColor) {
		Color color = m_gCubeColor.getColor();
		int noc = m_cubeSet.getNumCubes();
		if (!m_cubeSet.hasCubeColors()) {
			m_cubeSet.assureCubeColors();
			Color globalColor = m_cubeSet.getGlobalCubeColor();
			for (int i=0; i<noc; i++) 
				m_cubeSet.setCubeColor(i, globalColor);
		}
		for (int i=0; i<noc; i++) {
			if (m_cubeSet.hasTagCube(i, 1)) 
				m_cubeSet.setCubeColor(i, color);
		}
		m_cubeSet.showCubes(true);
		m_cubeSet.showCubeColors(true);
		return m_geom.update(m_geom);
	} else if (event == m_gVertexSize) {
		m_pointSet.showVertices(true);
		int nov = m_pointSet.getNumVertices();
		if (!m_pointSet.hasVertexSizes()) {
			m_pointSet.assureVertexSizes();
			double globalSize = 1.0;
			for (int i=0; i<nov; i++) 
				m_pointSet.setVertexSize(i, globalSize);
		}
		double size = m_gVertexSize.getValue();
		for (int i=0; i<nov; i++) {
			if (m_pointSet.hasTagVertex(i, 1)) 
				m_pointSet.setVertexSize(i, size);
		}
		m_pointSet.showVertexSizes(true);
		return m_geom.update(m_geom);
	} else if (event == m_gPolygonSize) {
		m_polygonSet.showPolygons(true);
		int nop = m_polygonSet.getNumPolygons();
		if (!m_polygonSet.hasPolygonSizes()) {
			m_polygonSet.assurePolygonSizes();
			double globalSize = 1.0;
			for (int i=0; i<nop; i++) 
				m_polygonSet.setPolygonSize(i, globalSize);
		}
		double size = m_gPolygonSize.getValue();
		for (int i=0; i<nop; i++) {
			if (m_polygonSet.hasTagPolygon(i, 1))
				m_polygonSet.setPolygonSize(i, size);
		}
		m_polygonSet.showPolygonSizes(true);
		return m_geom.update(m_geom);
	}   
	// Events other than these parameters go to the base workshop.
	return super.update(event); 
}
/**
 * Set original visibility of tags (saved).
 */
protected void resetVisibility() {
	// Vertex tag display is always restored. Element, edge, polygon, tetrahedron and cube tag
	// display is restored only if setGeometry assigned that set.
	m_pointSet.showTaggedVertices(m_bSaveShowTaggedVertices);
	if (m_elementSet != null) {
		m_elementSet.showTaggedElements (m_bSaveShowTaggedElements);
		m_elementSet.showTaggedEdges (m_bSaveShowTaggedEdges);
	}
	if (m_polygonSet != null) {
		m_polygonSet.showTaggedPolygons(m_bSaveShowTaggedPolygons);
	}
	if (m_tetraSet != null) {
		m_tetraSet.showTaggedTetras(m_bSaveShowTaggedTetrahedra);
	}
	if (m_cubeSet != null) {
		m_cubeSet.showTaggedCubes(m_bSaveShowTaggedCubes);
	}
}
/**  
 * Clear the selection tags of all items.
 */
protected void removeAllSelections() {

	// Clears tag 1 on every vertex, and on every item of each set that setGeometry assigned.
	int nov = m_pointSet.getNumVertices();
	for (int i=0; i<nov; i++) 
		m_pointSet.clearTagVertex(i, 1);

	if (m_elementSet != null) {
		int noe = m_elementSet.getNumElements();
		for (int i=0; i<noe; i++) 
			m_elementSet.clearTagElement(i, 1);
	}
	if (m_polygonSet != null) {
		int nop = m_polygonSet.getNumPolygons();
		for (int i=0; i<nop; i++) 
			m_polygonSet.clearTagPolygon(i, 1);
	}
	if (m_tetraSet != null) {
		int noe = m_tetraSet.getNumTetras();
		for (int i=0; i<noe; i++) 
			m_tetraSet.clearTagTetra(i, 1);
	}
	if (m_cubeSet != null) {
		int noc = m_cubeSet.getNumCubes();
		for (int i=0; i<noc; i++) 
			m_cubeSet.clearTagCube(i, 1);
	}
}
/**
 * Handling of CLOSE button.
 */
public void close() {
	// Tag visibility is restored and redrawn before the base class closes the workshop.
	resetVisibility();
	m_geom.update(m_geom);
	super.close();
}
/**
 * Handling of OK button.
 */
public void ok() {
	// Same restore and redraw as close, before the base class handles OK.
	resetVisibility();
	m_geom.update(m_geom);
	super.ok();
}
/**
 * Handling of CANCEL button, original visibility is reset.
 */
public void cancel() {
	// Same restore and redraw as close, before the base class handles cancel.
	resetVisibility();
	m_geom.update(m_geom);
	super.cancel();
}
}
