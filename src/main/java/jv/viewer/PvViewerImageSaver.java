/*
 * Saves the display's rendered image on its own thread: it polls the render canvas for an image,
 * then passes it with the viewer's pending file name to the viewer's loader and clears both
 * fields, so they must be set before the thread starts.
 */
package jv.viewer;

import java.awt.Image;

import jv.project.PvDisplayHandlerIf;

class PvViewerImageSaver extends Thread {
    final PvViewer viewer;

    PvViewerImageSaver(PvViewer viewer) {
        this.viewer = viewer;
    }

    public synchronized void run( ) {
        System.out.println("start: waiting for image, thread = "+ Thread.currentThread().getName());
        PvDisplay dispRun = (PvDisplay)viewer.m_display;
        PvDisplayHandlerIf rc = (PvDisplayHandlerIf)dispRun.m_renderCanvas;
        int cnt = 0;
        try {
            // Waits at most ten times, 100 ms each; the image is fetched afterwards even if none
            // appeared.
            while (rc.getImage(false) == null && cnt++ < 10) {
                System.out.println("      wait for image, cnt = "+ cnt+ ", thread = "+ Thread.currentThread().getName());
                Thread.yield();
                Thread.sleep(100);
            }
        } catch (Exception e) {}
        Image dispImageRun = rc.getImage( true);

        dispRun.setEnabledExternalRendering(false);		// Disable external rendering..
        viewer.m_thread_loader.saveImage(dispImageRun, viewer.m_thread_fileName);
        viewer.m_thread_fileName = null;
        viewer.m_thread_loader = null;
    }
}
