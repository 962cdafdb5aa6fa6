package jv.project;

import jv.vecmath.PdVector;

/**
 * Listener of pick events of a display. A display sends the events of its pick modes
 * to all registered listeners.
 */
public interface PvPickListenerIf {
	/** Select a geometry of the display. */
	public void selectGeometry(PgGeometryIf geom);
	/** A location in the display was picked. */
	public void pickDisplay(PvPickEvent pos);
	/** A location in the display is dragged. */
	public void dragDisplay(PvPickEvent pos);
	/** The initial location of the geometry was picked. */
	public void pickInitial(PvPickEvent pos);
	/** The initial location of the geometry is dragged. */
	public void dragInitial(PvPickEvent pos);
	/** A vertex of a geometry was picked. */
	public void pickVertex(PgGeometryIf geom, int index, PdVector vertex);
	/** A vertex of a geometry is dragged. */
	public void dragVertex(PgGeometryIf geom, int index, PdVector vertex);
	/** Vertices within a marked region shall be marked. */
	public void markVertices(PvPickEvent pos);
	/** Vertices within a marked region shall be unmarked. */
	public void unmarkVertices(PvPickEvent pos);
}
