/*
 * Forwards each pick callback to the kernel handler registered under the callback's own name and
 * runs it on the calling thread; perform skips callbacks that have no registered handler.
 */
package jvx.math;

import jv.project.PgGeometryIf;
import jv.project.PvPickEvent;
import jv.project.PvPickListenerIf;
import jv.vecmath.PdVector;

public class MathPickListener extends MathListener 
						implements PvPickListenerIf {


	public void selectGeometry(PgGeometryIf g) {
		perform(getHandler("selectGeometry"), g);
	}

	public void pickDisplay(PvPickEvent e) {
		perform(getHandler("pickDisplay"), e);
	}
	
	public void dragDisplay(PvPickEvent e) {
		perform(getHandler("dragDisplay"), e);
	}

	public void pickInitial(PvPickEvent e) {
		perform(getHandler("pickInitial"), e);
	}
	
	public void dragInitial(PvPickEvent e) {
		perform(getHandler("dragInitial"), e);
	}

	/**
	 * Only the picked position reaches the handler; the geometry and vertex index are ignored here
	 * and in dragVertex.
	 */
	public void pickVertex(PgGeometryIf g, int i, PdVector p) {
		perform(getHandler("pickVertex"), p);
	}
	
	public void dragVertex(PgGeometryIf g, int i, PdVector p) {
		perform(getHandler("dragVertex"), p);
	}

	public void markVertices(PvPickEvent e) {
		perform(getHandler("markVertices"), e);
	}
	
	public void unmarkVertices(PvPickEvent e) {
		perform(getHandler("unmarkVertices"), e);
	}

}
