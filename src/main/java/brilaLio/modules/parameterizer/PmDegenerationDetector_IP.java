/*
 * Panel for PmDegenerationDetector that puts a Check button next to the module's merge toggle.
 * Pressing Check marks the elements whose texture orientation is negative and collects the branch
 * points on those elements. It then tags branch points that are joined by a path of vanishing
 * texture length and shows the count of negative elements as the status.
 */
package brilaLio.modules.parameterizer;

import brilaLio.geom.PgParamGeom;

import java.awt.Button;
import java.awt.GridLayout;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import jv.object.PsDebug;
import jv.object.PsPanel;
import jv.object.PsUpdateIf;
import jv.vecmath.PiVector;

public class PmDegenerationDetector_IP extends PsPanel implements ActionListener {

	protected PmDegenerationDetector m_pmDegenerationDetector;
	private Button m_check;

	/**
	 * Constructor
	 */
	public PmDegenerationDetector_IP() {
		super();
		if (this.getClass() == PmDegenerationDetector_IP.class)
			init();
	}

	/**
	 * This method gets called when the parent module is attached to this the
	 * interactive panel.
	 */
	public void setParent(PsUpdateIf parent) {
		if (parent == null)
			return;
		if (!(parent instanceof PmDegenerationDetector)) {
			PsDebug.warning("Parent has to be of type PmPositiveOrienter");
			return;
		}
		m_pmDegenerationDetector = (PmDegenerationDetector) parent;
		super.setParent(parent);
		makeLayout();
	}

	/**
	 * Make Layout for the panel.
	 */
	public void makeLayout() {
		removeAll();

		m_check = new Button("Check");
		m_check.addActionListener(this);
		
		Panel p = new Panel(new GridLayout(1, 2));
		p.add(m_check);
		p.add(m_pmDegenerationDetector.m_merge.getInfoPanel());
		add(p);

		setInsetSize(0);
	}

	/**
	 * This method listens to all changes.
	 */
	public boolean update(Object event) {
		if (m_pmDegenerationDetector == null) {
			PsDebug.notify("missing parent");
			return true;
		}
		return super.update(event);
	}

	public void actionPerformed(ActionEvent e) {
		
		if (e.getSource() == m_check) {
			PgParamGeom geom = m_pmDegenerationDetector.getGeometry();
			// Check does nothing unless a geometry, its covering and its texture all exist. The
			// covering supplies the branch points that the later steps read.
			if (geom == null || geom.getCovering() == null
					|| geom.getParamTexture() == null)
				return;

			// Marking has to come first, because getSingularitiesAtMarkedTriangles reads tag 1 on
			// the elements.
			int counter = PmPositiveOrienter.markNegativeTriangles(geom,
					geom.getParamTexture(), geom.getFrameScaleFactor());
			
			PiVector bp = m_pmDegenerationDetector.
					getSingularitiesAtMarkedTriangles();

			// Merge is passed as false, so unlike start the button only tags vertices and never
			// changes branch points, whatever the merge toggle says.
			m_pmDegenerationDetector.checkAndMerge(
					m_pmDegenerationDetector.getGeometry(), bp, true, false);
			PsDebug
					.showStatus(counter
							+ " elements have negative texture orientation.");

		}

	}
}
