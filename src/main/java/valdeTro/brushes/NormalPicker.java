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

/**
 * 
 * Select a direction based on the normal of a polygon.
 * 
 *
 */
public class NormalPicker extends PsObject {

	protected PgElementSet currentGeometry;

	protected PgBrushGeometry inputGeometry;

	protected PvDisplayIf display;

	protected boolean enabled = false;

	protected PdVector direction;

	protected PgPolygon visualizer = new PgPolygon(3);

	protected int lastPickedElement;

	protected boolean wasJustPicked;

	protected boolean aboutToTerminate;

	private Timer pickTimer;

	protected NormalPicker() {
		visualizer.setName("Normal Picker");
		// Dragging the visualizer's vertices in the display calls update(), which recomputes the
		// direction.
		visualizer.addUpdateListener(this);
		direction = new PdVector(1, 1, 1);
		if (getClass() == NormalPicker.class)
			init();
	}

	public void init() {
		super.init();
		lastPickedElement = -1;
		// The visualizer always has exactly two vertices: the element center and the tip of the
		// normal.
		visualizer.setNumVertices(2);
		visualizer.setGlobalEdgeSize(4);
		visualizer.setGlobalEdgeColor(new Color(1.f, 0.f, 0.f));
		visualizer.setGlobalVertexSize(10);
		visualizer.showVertices(true);
	}

	protected void setGeometries(PgElementSet currentGeometry,
			PgBrushGeometry inputGeometry) {
		this.currentGeometry = currentGeometry;
		this.inputGeometry = inputGeometry;
		Vector disps = currentGeometry.getDisplayList();
		if (disps == null)
			return;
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
			if (display.containsGeometry(visualizer)) {
				display.removeGeometry(visualizer);
				// When disabling, selection is handed back to the edited geometry.
				display.selectGeometry(currentGeometry);
			}
		}
		this.enabled = enabled;
		display.update(visualizer);
	}

	public boolean update(Object source) {
		if (source == visualizer) {
			// Set a flag to indicate it was just picked
			wasJustPicked = true;

			// Recompute direction
			direction.sub(visualizer.getVertex(1),
					visualizer.getVertex(0));
		} else
			return super.update(source);
		return true;
	}

	protected void processPickEvent(PvPickEvent event) {
		if (!enabled)
			return;
		int element = event.getElementInd();
		if (element == -1)
			return;

		// Picking the same element again only reselects the visualizer and keeps any dragged
		// direction.
		if (element == lastPickedElement) {
			// The picker was already the last picked geometry
			// (see update()), but is now deselected
			// Select the visualizer again
			display.selectGeometry(visualizer);
			display.update(visualizer);
			// Start a timer to check when the geom is removed
			startTimer();
			return;
		} else {
			lastPickedElement = element;
		}

		/*
		 * Calculate a face normal
		 */
		PdVector normal = (PdVector) currentGeometry.getElementNormal(element)
				.clone();
		// The direction is the unscaled normal copy; the scaled copy below only places the tip.
		direction = (PdVector) normal.clone();
		PdVector center = (PdVector) currentGeometry.getCenterOfElement(null,
				element);
		// Calculate the second vertex
		normal.multScalar(0.1 * inputGeometry.getDiameter());
		normal.add(center);
		// Set vertices
		visualizer.setVertex(0, center);
		visualizer.setVertex(1, normal);
		// Show the picker
		display.selectGeometry(visualizer);
		display.update(visualizer);
		startTimer();
	}

	/**
	 * Every call creates a new Timer and task and cancels the earlier one.
	 */
	protected void startTimer() {
		wasJustPicked = false;
		aboutToTerminate = false;
		if (pickTimer != null)
			pickTimer.cancel();
		// Start a timer to notice if normal has just disappeared
		final Timer timer = new Timer();
		pickTimer = timer;
		TimerTask todo = new TimerTask() {
			@Override
			public void run() {
				if (wasJustPicked) {
					wasJustPicked = false;
					aboutToTerminate = false;
				} else if (aboutToTerminate) {
					aboutToTerminate = false;
					display.selectGeometry(currentGeometry);
					timer.cancel();
				} else
					aboutToTerminate = true;
			}
		};
		// First check after two seconds, then every second
		long delay = 2000;
		// Two consecutive ticks without an update reselect the geometry, so with no edits this
		// happens after about 3 s.
		timer.schedule(todo, delay, 1000);
	}

}
