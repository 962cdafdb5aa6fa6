package dev.velroLin;

import java.awt.datatransfer.DataFlavor;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.io.File;
import java.util.List;

import jv.object.PsDebug;
import jv.velroLin.PsDropListenerIf;

/**
 * Receives the drop target events of a component and hands dropped files
 * to a PsDropListenerIf.
 */
public class PsDropTargetListener implements DropTargetListener {

	/** Listener receiving the dropped files. */
	protected PsDropListenerIf	m_dropListener;

	/**
	 * @param dropListener listener receiving the dropped files.
	 */
	public PsDropTargetListener(PsDropListenerIf dropListener) {
		m_dropListener = dropListener;
	}

	/** Accepts a drag of a file list as copy, and rejects all others. */
	public void dragEnter(DropTargetDragEvent evt) {
		if (evt.isDataFlavorSupported(DataFlavor.javaFileListFlavor))
			evt.acceptDrag(DnDConstants.ACTION_COPY);
		else
			evt.rejectDrag();
	}

	public void dragOver(DropTargetDragEvent evt) {}

	public void dropActionChanged(DropTargetDragEvent evt) {}

	public void dragExit(DropTargetEvent evt) {}

	/** Hands the dropped files to the drop listener. */
	public void drop(DropTargetDropEvent evt) {
		if (!evt.isDataFlavorSupported(DataFlavor.javaFileListFlavor)) {
			evt.rejectDrop();
			return;
		}
		evt.acceptDrop(DnDConstants.ACTION_COPY);
		try {
			List<?> list = (List<?>)evt.getTransferable().getTransferData(DataFlavor.javaFileListFlavor);
			File [] files = list.toArray(new File[list.size()]);
			if (m_dropListener != null)
				m_dropListener.filesDropped(files);
			evt.getDropTargetContext().dropComplete(true);
		} catch (Exception e) {
			PsDebug.warning("PsDropTargetListener: drop failed, "+e.getMessage());
			evt.getDropTargetContext().dropComplete(false);
		}
	}
}
