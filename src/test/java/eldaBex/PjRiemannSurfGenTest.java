package eldaBex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assume.assumeFalse;

import java.awt.Button;
import java.awt.EventQueue;
import java.awt.GraphicsEnvironment;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import org.junit.After;
import org.junit.Test;

import jv.geom.PgElementSet;
import jv.object.PsConfig;
import jv.project.AppletRun;
import jv.vecmath.PdVector;

public class PjRiemannSurfGenTest {
	private final AppletRun m_run = new AppletRun();

	@After
	public void restore() {
		m_run.restore();
	}

	private static int nearest(PgElementSet geom, double x, double y) {
		int best = 0;
		PdVector p = new PdVector(x, y, 0.);
		for (int v=1; v<geom.getNumVertices(); v++)
			if (geom.getVertex(v).dist(p) < geom.getVertex(best).dist(p))
				best = v;
		return best;
	}

	private static void press(ActionListener l, Object button) {
		l.actionPerformed(new ActionEvent(button, ActionEvent.ACTION_PERFORMED, ""));
	}

	/**
	 * PaRiemannSurfGen from its main(): in the info panel, Add new Branch Cut, in its dialog the
	 * branch points at (-0.4, 0) and (0.4, 0) of the base disk with shift 1 and index 2 (the end
	 * shift -1 filled in by the dialog), Shortest Line, OK, then Compute Model. The model has two
	 * sheets over the disk, each triangle of the disk once on each sheet, and the sheets are glued
	 * crosswise along the cut: each triangle of sheet 0 beside one of the cut's edges meets
	 * sheet 1 across it, two for each edge, and nowhere else. Needs a display (run under Xvfb).
	 */
	@Test
	public void squareRootCutGluesTwoSheetsAlongTheCut() throws Exception {
		assumeFalse(GraphicsEnvironment.isHeadless());
		PaRiemannSurfGen.main(new String[0]);
		PjRiemannSurfGen p = (PjRiemannSurfGen)m_run.opened(PaRiemannSurfGen.class).viewer.getCurrentProject();
		PgElementSet base = p.m_baseGeom;
		PjRiemannSurfGen_IP ip = (PjRiemannSurfGen_IP)p.assureInspector("Info", "_IP");
		press(ip, ip.m_bAddBranchCut);
		PsAddBranchCutDlg dlg = ip.m_dlgAddBranchCut;
		dlg.m_tfStartBPVertex.setText(Integer.toString(nearest(base, -0.4, 0.)));
		dlg.m_tfStartBPType.setText("1");
		dlg.m_tfStartBPBasis.setText("2");
		press(dlg, dlg.m_bNext);
		dlg.m_tfEndBPVertex.setText(Integer.toString(nearest(base, 0.4, 0.)));
		press(dlg, dlg.m_bNext);
		press(dlg, dlg.m_bShortestLine);
		int cutEdges = dlg.m_lVertices.getItemCount()+1;
		press(dlg, AppletRun.find(dlg, Button.class, PsConfig.getMessage(24137)));
		// the panel reads the cut when the closed dialog's event arrives
		EventQueue.invokeAndWait(() -> {});
		press(ip, ip.m_bComputeModel);

		PgElementSet model = p.m_model;
		int nv = base.getNumVertices(), ne = base.getNumElements();
		assertEquals("Riemann Surface (2 sheets)", model.getName());
		assertEquals(2*nv, model.getNumVertices());
		assertEquals(2*ne, model.getNumElements());
		model.makeNeighbour();
		int across = 0;
		for (int e=0; e<ne; e++) {
			for (int j=0; j<3; j++) {
				assertEquals(base.getElement(e).m_data[j], model.getElement(e).m_data[j]%nv);
				assertEquals(base.getElement(e).m_data[j], model.getElement(ne+e).m_data[j]%nv);
			}
			for (int n : model.getNeighbour(e).m_data)
				if (n >= ne)
					across++;
		}
		assertEquals(2*cutEdges, across);
	}

	/**
	 * PaRiemannSurfGen from its main(): Add new Branch Cut twice, then in the first dialog the cut
	 * of the case above, Shortest Line and OK. The panel lists the cut of the dialog confirmed,
	 * not that of the second one still open.
	 */
	@Test
	public void cutOfConfirmedDialogIsListed() throws Exception {
		assumeFalse(GraphicsEnvironment.isHeadless());
		PaRiemannSurfGen.main(new String[0]);
		PjRiemannSurfGen p = (PjRiemannSurfGen)m_run.opened(PaRiemannSurfGen.class).viewer.getCurrentProject();
		PjRiemannSurfGen_IP ip = (PjRiemannSurfGen_IP)p.assureInspector("Info", "_IP");
		press(ip, ip.m_bAddBranchCut);
		PsAddBranchCutDlg dlg = ip.m_dlgAddBranchCut;
		press(ip, ip.m_bAddBranchCut);
		int start = nearest(p.m_baseGeom, -0.4, 0.), end = nearest(p.m_baseGeom, 0.4, 0.);
		dlg.m_tfStartBPVertex.setText(Integer.toString(start));
		dlg.m_tfStartBPType.setText("1");
		dlg.m_tfStartBPBasis.setText("2");
		press(dlg, dlg.m_bNext);
		dlg.m_tfEndBPVertex.setText(Integer.toString(end));
		press(dlg, dlg.m_bNext);
		press(dlg, dlg.m_bShortestLine);
		press(dlg, AppletRun.find(dlg, Button.class, PsConfig.getMessage(24137)));
		EventQueue.invokeAndWait(() -> {});
		assertEquals(1, ip.m_awtlBranchCuts.getItemCount());
		assertEquals(start + " (1/2) ---> " + end + " (-1/2)", ip.m_awtlBranchCuts.getItem(0));
	}
}
