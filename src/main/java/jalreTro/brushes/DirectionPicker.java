package jalreTro.brushes;

import java.awt.Color;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import jv.geom.PgElementSet;
import jv.geom.PgPolygon;
import jv.object.PsObject;
import jv.project.PvDisplayIf;
import jv.project.PvPickEvent;
import jv.vecmath.PdVector;

/**
 * Class to pick a direction from a jv.geom.PgElementSet.
 * 
 * Detects clicks on a jv.project.PvDisplayIf for the given PgElementSet
 * (currentGeometry) and so provides methods to pick a direction from a
 * geometry.
 * 
 */

public class DirectionPicker extends PsObject {

	private static final long serialVersionUID = 1L;

	/**
	 * The geometry to be picked from.
	 */
	protected PgElementSet currentGeometry;

	/**
	 * The input geometry.
	 */
	protected BrushGeometry inputGeometry;

	/**
	 * The display on which the click is detected.
	 */
	protected PvDisplayIf display;

	/**
	 * The state.
	 */
	protected boolean enabled;

	/**
	 * The picked direction. Is only valid after two points are marked!
	 */
	protected PdVector direction;

	/**
	 * A PgPolygon visualizing marked points.
	 */
	protected PgPolygon visualizer;

	/**
	 * The timer hiding the last completed direction.
	 */
	private Timer hideTimer;

	/**
	 * The geometry must already be shown in at least one display, or initialze() fails on
	 * elementAt(0).
	 */
	protected DirectionPicker(PgElementSet currentGeometry,
			BrushGeometry inputGeometry) {

		this.currentGeometry = currentGeometry;
		this.inputGeometry = inputGeometry;
		enabled = false;

		initialze();
	}

	protected void initialze() {

		// The old visualizer is removed from the old display before the display and visualizer are
		// replaced.
		if (visualizer != null) {
			if (display.containsGeometry(visualizer))
				display.removeGeometry(visualizer);
		}

		/*
		 * find display
		 */
		Vector disps = currentGeometry.getDisplayList();
		// Only the first display the geometry is registered with receives picks and the
		// visualizer.
		display = (PvDisplayIf) disps.elementAt(0);

		/*
		 * direction
		 */
		direction = new PdVector(1, 1, 1);

		/*
		 * set up the visualizer
		 */

		/* create */
		visualizer = new PgPolygon(3);
		visualizer.setName("Direction Picker");

		/* appearance */
		visualizer.setGlobalEdgeSize(2.0);
		visualizer.setGlobalEdgeColor(new Color(1.0f, 0.0f, 0.0f));
		visualizer.setGlobalVertexSize(5);
		visualizer.showVertices(true);

		/* add to the display */
		if (enabled)
			display.addGeometry(visualizer);
		display.update(visualizer);

	}

	/**
	 * Clicks alternate: with one vertex marked, this click completes the direction; with none or
	 * two, it starts a new pick.
	 */
	protected void processPickEvent(PvPickEvent event) {

		if (!enabled)
			return;

		int element = event.getElementInd();

		// -1 means the pick missed every element.
		if (element == -1)
			return;

		if (visualizer.getNumVertices() == 1) {
			/*
			 * draw and compute direction
			 */

			/* find center */
			PdVector secondVertex = currentGeometry
					.getCenterOfElement(null, element);
			visualizer.addVertex(secondVertex);

			// Not normalized: centers (1,0,0) then (3,2,0) give direction (2,2,0).
			direction.copy(PdVector.subNew(visualizer.getVertex(1), visualizer
					.getVertex(0)));

			// A new Timer is created on every second click. The line is removed 1.5 s later on the
			// timer thread, while direction stays valid.
			final Timer timer = new Timer(true);
			hideTimer = timer;
			TimerTask todo = new TimerTask() {

				public void run() {

					display.removeGeometry(visualizer);
					display.update(visualizer);
					timer.cancel();
				}
			};
			timer.schedule(todo, 1500);

		} else {
			/*
			 * prepare for new pick, display the first pick point.
			 */

			if (hideTimer != null)
				hideTimer.cancel();
			visualizer.setNumVertices(0);

			/* find center */
			PdVector firstVertex = currentGeometry.getCenterOfElement(null,
					element);
			visualizer.addVertex(firstVertex);
			display.addGeometry(visualizer);

		}

		/*
		 * display it
		 */
		display.update(visualizer);
	}

	@Override
	public void setName(String name) {
		super.setName(name);
		// The visualizer carries the picker's name.
		visualizer.setName(name);
	}

	/**
	 * Getter method.
	 * 
	 * @return the last picked direction.
	 */
	protected PdVector getDirection() {

		return (PdVector) direction.clone();
	}

	/**
	 * @return rather this PickDirection instance is enabled.
	 */
	protected boolean isEnabled() {

		return enabled;
	}

	/**
	 * Enables or disables this instance.
	 * 
	 * @param enabled
	 */
	protected void setEnabled(boolean enabled) {

		if (enabled) {
			if (!display.containsGeometry(visualizer))
				display.addGeometry(visualizer);
		} else {
			if (display.containsGeometry(visualizer))
				display.removeGeometry(visualizer);
		}

		this.enabled = enabled;
		display.update(visualizer);
	}

	/**
	 * Sets new geometries. This has to be done in case that the input geometry
	 * has been modified.
	 * 
	 * @param currentGeometry
	 * @param inputGeometry
	 */
	protected void setGeometries(PgElementSet currentGeometry,
			BrushGeometry inputGeometry) {

		this.currentGeometry = currentGeometry;
		this.inputGeometry = inputGeometry;

		initialze();
	}
}
