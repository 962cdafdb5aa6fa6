/*
 * Lets the user define a direction by picking two elements of the current geometry: the first pick
 * marks one element center, and the second adds another center and sets the direction to second
 * minus first. A red polygon in the geometry's first display draws the picked line, and a timer
 * hides it 1.5 seconds after the second pick. setGeometries must run before setEnabled or a pick,
 * since both use the display it stores. Callers read the result through getDirection.
 */
package valdeTro.brushes;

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

public class DirectionPicker extends PsObject {

	protected PgElementSet currentGeometry;

	protected PgBrushGeometry inputGeometry;

	protected PvDisplayIf display;

	protected boolean enabled = false;

	protected PdVector direction;

	protected PgPolygon visualizer = new PgPolygon(3);

	/**
	 * The timer hiding the last completed direction.
	 */
	private Timer hideTimer;

	protected DirectionPicker() {
		visualizer.setName("Direction Picker");
		// Default direction used until a second pick replaces it.
		direction = new PdVector(1, 1, 1);
		if (getClass() == DirectionPicker.class)
			init();
	}

	public void init() {
		super.init();
		visualizer.setGlobalEdgeSize(2);
		visualizer.setGlobalEdgeColor(new Color(1.f, 0.f, 0.f));
		visualizer.setGlobalVertexSize(5);
		visualizer.showVertices(true);
	}

	protected void setGeometries(PgElementSet currentGeometry,
			PgBrushGeometry inputGeometry) {
		this.currentGeometry = currentGeometry;
		this.inputGeometry = inputGeometry;
		Vector disps = currentGeometry.getDisplayList();
		if (disps == null)
			return;
		// Only the first display in the geometry's list gets the visualizer.
		display = (PvDisplayIf) disps.elementAt(0);
		// Add the picker to the display
		if (visualizer != null && display.containsGeometry(visualizer))
			display.removeGeometry(visualizer);
		if (enabled)
			display.addGeometry(visualizer);
		display.update(visualizer);
	}

	public void setName(String name) {
		super.setName(name);
		visualizer.setName(name);
	}

	protected PdVector getDirection() {
		return (PdVector) direction.clone();
	}

	protected boolean isEnabled() {
		return enabled;
	}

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

	protected void processPickEvent(PvPickEvent event) {
		if (!enabled)
			return;
		int element = event.getElementInd();
		if (element == -1)
			return;

		// Exactly one vertex means a line has been started; with zero or two vertices the pick
		// starts a new line instead.
		if (visualizer.getNumVertices() == 1) {
			// Set the second vertex
			PdVector secondVertex = (PdVector) currentGeometry
					.getCenterOfElement(null, element);
			visualizer.addVertex(secondVertex);
			// Calculate the direction
			direction.sub(visualizer.getVertex(1), visualizer.getVertex(0));
			// Remove the line after a certain while
			final Timer timer = new Timer(true);
			hideTimer = timer;
			TimerTask todo = new TimerTask() {
				@Override
				public void run() {
					display.removeGeometry(visualizer);
					display.update(visualizer);
					timer.cancel();
				}
			};
			// Execute after one and a half seconds
			long delay = 1500;
			timer.schedule(todo, delay);
		} else {
			// Reset the geometry and select the first vertex
			if (hideTimer != null)
				hideTimer.cancel();
			visualizer.setNumVertices(0);
			PdVector firstVertex = (PdVector) currentGeometry
					.getCenterOfElement(null, element);
			visualizer.addVertex(firstVertex);
			display.addGeometry(visualizer);
		}
		display.update(visualizer);
	}

}
