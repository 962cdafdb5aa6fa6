package jv.project;

import jv.object.PsUpdateIf;

/**
 * Interface of a workshop, which works on a geometry shown in a display.
 */
public interface PjWorkshopIf extends PsUpdateIf {
	/** Get the geometry of the workshop. */
	public PgGeometry getGeometry();
	/** Set the geometry of the workshop. */
	public void setGeometry(PgGeometry geom);
	/** Set the display of the workshop. */
	public void setDisplay(PvDisplayIf display);
	/** Set the viewer of the workshop. */
	public void setViewer(PvViewerIf viewer);
	/** Set mode of workshop. */
	public void setMode(int mode);
}
