package jv.project;

/**
 * Listener of changes to the list of geometries of a display.
 */
public interface PvGeometryListenerIf {
	/** A geometry was added to the display. */
	public void addGeometry(PgGeometryIf geom);
	/** A geometry was removed from the display. */
	public void removeGeometry(PgGeometryIf geom);
	/** A geometry was selected in the display. */
	public void selectGeometry(PgGeometryIf geom);
}
