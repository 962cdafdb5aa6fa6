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
 * Simple class that allows the user to pick a direction in space form the current geometry. The class
 * displays a line-segment that represents the direction of the normal and returns the direction through
 * getDirection.
 */
public class NormalPicker extends PsObject {

	private static final long serialVersionUID = 1L;
	
	protected PgElementSet currentGeometry;
	protected BrushGeometry inputGeometry;
	protected PvDisplayIf display;
	protected boolean enabled;
	protected PdVector direction;
	
	protected PgPolygon visualizer;
	protected int lastPickedElement;
	protected boolean wasJustPicked;
	protected boolean aboutToTerminate;
	private Timer pickTimer;
	
	
	/**
	 * Starts disabled, so the visualizer is built but not added to the display until
	 * setEnabled(true).
	 */
	protected NormalPicker(PgElementSet currentGeometry, BrushGeometry inputGeometry) {
		this.currentGeometry = currentGeometry;
		this.inputGeometry = inputGeometry;
		enabled = false;
		initialze();
	}
	
	protected void initialze() {
		// On the first call from the constructor both visualizer and display are still null, and
		// the short-circuit keeps display from being touched. On later calls this removes the old
		// visualizer from the old display before display is re-read.
		if (visualizer != null && display.containsGeometry(visualizer)) {
			display.removeGeometry(visualizer);
		}
		lastPickedElement = -1;
		Vector disps = currentGeometry.getDisplayList();
		// The first display in the geometry's display list is used; an empty list throws here.
		display = (PvDisplayIf) disps.elementAt(0);
		
		// Placeholder direction returned by getDirection until the first pick or visualizer edit.
		direction = new PdVector(1,1,1);
		
		// initialize the visualizer
		visualizer = new PgPolygon(3);
		visualizer.setName("Normal Picker");
		visualizer.setNumVertices(2);
		visualizer.setGlobalEdgeSize(4);
		visualizer.setGlobalEdgeColor(new Color(1,0,0));
		visualizer.setGlobalVertexSize(10);
		visualizer.showVertices(true);
		visualizer.addUpdateListener(this);
		
		if (enabled) {
			display.addGeometry(visualizer);
		}
		display.update(visualizer);
	}
	
	/**
	 * Called by a PgVertex that is associated with this object. In this case, if the event came from one
	 * of the vertices the normal picker used as a visualizer, the direction of the picker is updated
	 * from the coordinates of the picked vertices
	 */
	@Override
	public boolean update(Object source) {
		if (source == visualizer) {
			wasJustPicked = true;
			// The vector runs from the element center (vertex 0) to the tip (vertex 1) and is not
			// normalized, so its length follows the user's edit.
			direction = PdVector.subNew(visualizer.getVertex(1), visualizer.getVertex(0));
			return true;
		}
		return super.update(source);
	}
	
	/**
	 * Is invoked by the current display
	 * @param event
	 */
	protected void processPickEvent(PvPickEvent event) {
		if (!enabled) return;
		int element = event.getElementInd();
		if (element == -1) {
			return; // we didn't pick anything.
		}
		if (element == lastPickedElement) {
			// we picked the same element and the visualizer is on top. We can assume the user picked a vertex of the visualizer.
			// he may want to manualy input the direction, so we set the last selected geometry to the visualizer and start the termination timer
			display.selectGeometry(visualizer);
			display.update(visualizer);
			startTimer();
			return;
		}
		lastPickedElement = element;
		// Clone so that the scaling and offset below do not change the normal stored in the
		// geometry; direction keeps the unscaled normal.
		PdVector normal = (PdVector)currentGeometry.getElementNormal(element).clone();
		direction = (PdVector)normal.clone();
		PdVector center = currentGeometry.getCenterOfElement(null, element);
		// The tip sits 10% of the input diameter from the center, e.g. diameter 5 gives 0.5 times
		// the normal's length.
		normal.multScalar(0.1*inputGeometry.getDiameter());
		normal.add(center);
		visualizer.setVertex(0, center);
		visualizer.setVertex(1, normal);
		display.selectGeometry(visualizer);
		display.update(visualizer);
		startTimer();
	}
	
	protected void startTimer() {
		// Cleared so that only visualizer edits made after this call count as activity.
		wasJustPicked = false;
		aboutToTerminate = false;
		if (pickTimer != null) {
			pickTimer.cancel();
		}
		final Timer timer = new Timer();
		pickTimer = timer;
		TimerTask todo = new TimerTask() {
			public void run() {
				if (wasJustPicked){
					wasJustPicked = false;
					aboutToTerminate = false;
				} else if (aboutToTerminate) {
					aboutToTerminate = false;
					display.selectGeometry(currentGeometry);
					timer.cancel();
				} else {
					aboutToTerminate = true;
				}
			}
		};
		// First tick after 2 s, then every 1 s. With no edit, one tick sets aboutToTerminate and
		// the next, at 3 s, reselects the geometry and cancels this timer. An edit in between
		// restarts that countdown.
		timer.schedule(todo, 2000, 1000);
	}
	
	public void setName(String name) {
		super.setName(name);
		visualizer.setName(name);
	}
	
	/**
	 * Retrieve the selected direction
	 * @return the direction selected by the user in the viewer.
	 */
	protected PdVector getDirection() {
		// A copy, so callers cannot change the stored direction.
		return (PdVector)direction.clone();
	}
	
	protected boolean isEnabled() {
		return enabled;
	}
	
	protected void setEnabled(boolean enabled) {
		if (enabled) {
			if (!display.containsGeometry(visualizer)) {
				display.addGeometry(visualizer);
			}
		} else {
			if (display.containsGeometry(visualizer)) {
				display.removeGeometry(visualizer);
				// Disabling returns the selection to the picked geometry.
				display.selectGeometry(currentGeometry);
			}
		}
		this.enabled = enabled;
		display.update(visualizer);
	}
	
	protected void setGeometries(PgElementSet currentGeometry, BrushGeometry inputGeometry) {
		this.currentGeometry = currentGeometry;
		this.inputGeometry = inputGeometry;
		initialze();
	}
	
	
}
