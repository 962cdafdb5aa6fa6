package belbeLix.functions;

import jv.geom.PgElementSet;
import jv.geom.PgPolygonSet;

/**
 * The regular map of the planar map in space: its tiles on the sphere (genus 0) or on a torus
 * (genus 1), built by the map PuRMaps of the planar map together with the lines OM, MN, NO.
 */
public class Pu3Dmaps extends PuPlanarMaps {

	protected PuPlanarMaps	m_puPlanar;

	protected PgElementSet	m_3Dmap;
	protected PgElementSet	m_2Dmap;

	protected static PgPolygonSet	m_3DOM;
	/** Lines MN of the 3D map. */
	public PgPolygonSet		m_MN;
	protected static PgPolygonSet	m_3DNO;

	public Pu3Dmaps() {
		super();
		m_3Dmap = new PgElementSet(3);
		m_2Dmap = new PgElementSet(3);
		m_3DOM = new PgPolygonSet(3);
		m_MN = new PgPolygonSet(3);
		m_3DNO = new PgPolygonSet(3);
		m_3Dmap.setName("3D map");
		m_3DOM.setName("OM");
		m_MN.setName("MN");
		m_3DNO.setName("NO");
		if(getClass()==Pu3Dmaps.class)
			init();
	}

	public void setPlanarMap(PuPlanarMaps planar) {
		m_puPlanar = planar;
	}

	/**
	 * The map of the last computed planar map in space, and its lines.
	 */
	public void compute3DMap() {
		m_map.setGeometries(m_2Dmap, m_3Dmap, null, null);
		m_map.getTri3D();
		m_map.setLines(m_3DNO, m_3DOM, m_MN);
		m_map.makeNO3D();
		m_map.makeOM3D();
		m_map.makeMN3D();
	}

	public static PgPolygonSet get3DOM() {
		return m_3DOM;
	}

	public static PgPolygonSet getNO() {
		return m_3DNO;
	}

	public void setVisible(boolean flag) {
		m_3Dmap.setVisible(flag);
		m_isVisible = flag;
		m_3Dmap.update(m_3Dmap);
	}

	/**
	 * setPlanarMap and setDisplay must have been called before this is used; the 3D map replaces
	 * the planar map and the F-tube in the display.
	 */
	public void show() {
		m_3Dmap.showEdges(false);
		m_3Dmap.showElementColors(true);
		m_3Dmap.makeVertexNormals();
		m_3Dmap.showSmoothLighting(true);
		if (!m_display.containsGeometry(m_3Dmap))
			m_display.addGeometry(m_3Dmap);
		m_display.selectCamera(0);
		setVisible(true);
		m_puPlanar.setVisible(false);
		m_puPlanar.m_puFtube.setVisible(false);
		m_display.fit();
		m_display.update(m_display);
	}
}
