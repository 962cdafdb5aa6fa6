package dev.velroLin;

import java.awt.Component;
import java.awt.Container;
import java.awt.dnd.DropTarget;
import java.awt.event.HierarchyEvent;
import java.awt.event.HierarchyListener;
import java.util.TooManyListenersException;

import jv.object.PsDebug;
import jv.velroLin.PsDropHandlerIf;
import jv.velroLin.PsDropListenerIf;

/**
 *  This is a general class which controls drag-and-drop functionality on a GUI 
 *  Component. If the JVM does not provide the drag-and-drop classes, 
 *  it does nothing. Then drag-and-drop won't be available, but all other 
 *  functionality works without a problem.
 */
public class PsDropHandler implements PsDropHandlerIf {

	/** 
	 * Listener which receives the drop target events of the configured components.
	 */
	private transient PsDropTargetListener m_dropTargetListener;

	/**
	 * Indicates if drag and drop is supported.
	 */
	private static Boolean m_supportsDnD;

	/**
	 * If drag-and-drop is not supported nothing happens. Otherwise the component 
	 * is made a drop target.
	 * @param comp Component to be configured as DropTarget.
	 * @param bRecursive true if all components of a container are changed too.
	 * @param dropListener listening to drop events.
	 * @return true if drop listener is installed successfully.
	 */
	public boolean configure(Component comp, boolean bRecursive, PsDropListenerIf dropListener) {

		// Without the drag-and-drop classes the component is left untouched, and false tells the
		// caller that no listener was installed.
		if (!supportsDnD()) {
			log("PsDropHandler: Drag and drop is not supported with this JVM");
			return false;
		}

		// The hierarchy listeners read this field when they fire, so a later configure call also
		// changes the listener used for components configured earlier.
		m_dropTargetListener= new PsDropTargetListener(dropListener);

		makeDropTarget(comp, bRecursive);

		return true;
	}

	/**
	 * This gives a definitive answer as to whether or not drag-and-drop is supported 
	 * (passively!). The value is memorized to give the right result at
	 * subsequent queries.
	 * @return supportsDnD true if drag-n-drop is supported by JVM.
	 */
	private static boolean supportsDnD() {

		if(m_supportsDnD == null){
			boolean support = false;
			try {
				// Only loading the class is attempted. Any Exception from the lookup counts as no
				// support, and the static field caches the answer for all instances.
				Class.forName("java.awt.dnd.DnDConstants");
				support = true;
			} catch(Exception e) {
				support = false;
			}
			m_supportsDnD = new Boolean(support);
		}
		return m_supportsDnD;
	}

	/**
	 * Initiates a DropTarget for a component.
	 * @param comp Root component.
	 * @param bRecursive If true all subcomponents of root component get a drop target.
	 */
	private void makeDropTarget(Component comp, boolean bRecursive) {

		DropTarget dt = new DropTarget(); // DropTarget relegates many events 
									              // to the DropTargetListener...
		try{
			dt.addDropTargetListener(m_dropTargetListener);
		}catch (TooManyListenersException e){
			e.printStackTrace();
			log("PsDropHandler: Drop will not work due to previous error. Do you have another listener attached?");
		}

		// Add or clear the drop target whenever the component is attached to or detached from a parent
		comp.addHierarchyListener(new HierarchyListener() {
			public void hierarchyChanged(HierarchyEvent evt) {
				log("PsDropHandler: Hierarchy changed.");
				// Runs on every hierarchy change, not only on parent changes. The DropTarget
				// constructor registers itself on comp, replacing any earlier target.
				Component parent= comp.getParent();
				if (parent == null) {
					comp.setDropTarget(null);
					log("PsDropHandler: Drop target cleared from component.");
				} else {
					new DropTarget(comp, m_dropTargetListener);
					log("PsDropHandler: Drop target added to component.");
				}
			}
		});
		// The listener only reacts to later changes, so a component that already has a parent gets
		// its target now.
		if (comp.getParent() != null) {
			new DropTarget(comp, m_dropTargetListener);
		}
		// Only children present now are covered, and each gets its own hierarchy listener.
		if (bRecursive && (comp instanceof Container)) {
			Container cont= (Container)comp;
			Component[] comps= cont.getComponents();
			for (int i= 0; i < comps.length; i++)
				makeDropTarget(comps[i], bRecursive);
		}
	}

	/**
	 * Removes configure handler on given component.
	 * @param comp GUI component where drop target was used.
	 * @return true if drop handlers have been removed.
	 */
	public static boolean remove(Component comp) {
		return remove(comp, true);
	}

	/**
	 * Removes configure handler on given component.
	 * @param comp GUI component where drop target was used.
	 * @param bRecursive remove drop target from all subcomponents.
	 * @return true if drop handlers have been removed recursively from a container.
	 */
	public static boolean remove(Component comp, boolean bRecursive) {

		if (!supportsDnD())
			return false;

		log("PsDropHandler: Removing drag-and-drop hooks.");
		comp.setDropTarget(null);
		// Returns false for a non-container or a non-recursive call, even though the target of
		// comp was cleared.
		if (bRecursive && (comp instanceof Container)) {
			Component[] comps= ((Container)comp).getComponents();
			for (int i= 0; i < comps.length; i++)
				remove(comps[i], bRecursive);
		} else 
			return false;
		return true;
	}

	/**
	 * Issue message to debug output.
	 * @param message string message.
	 */
	private static void log(String message) {
		PsDebug.notify(message);
	}
}
