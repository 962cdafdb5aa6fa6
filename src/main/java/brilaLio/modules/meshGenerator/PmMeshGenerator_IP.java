package brilaLio.modules.meshGenerator;

import brilaLio.geom.PwRemesher;

import jv.object.PsDebug;
import jv.object.PsPanel;
import jv.object.PsUpdateIf;

public class PmMeshGenerator_IP extends PsPanel {
	private PmMeshGenerator m_pmMeshGenerator;

	/**
	 * Constructor
	 */
	public PmMeshGenerator_IP() {
		super();
		// Only the exact class runs init here, leaving it to subclasses otherwise.
		if (this.getClass() == PmMeshGenerator_IP.class)
			init();
	}

	/**
	 * This method gets called when the parent module is attached to this the
	 * interactive panel.
	 */
	public void setParent(PsUpdateIf parent) {
		if (parent == null)
			return;
		// Other parent types are ignored and leave the panel without a module.
		if (!(parent instanceof PmMeshGenerator)) {
			PsDebug.warning("Parent has to be of type PmMeshGenerator");
			return;
		}
		super.setParent(parent);
		m_pmMeshGenerator = (PmMeshGenerator) parent;
		makeLayout();
	}

	/**
	 * Make Layout for the panel.
	 */
	public void makeLayout() {
		setInsetSize(0);
		// Clearing first keeps a repeated layout from adding the same info panels twice.
		removeAll();

		// This reads the module's remesher, so a parent must already be set.
		PwRemesher remesher = m_pmMeshGenerator.m_pwRemesher;
		add(remesher.m_bAddLevelsAsVectorField.getInfoPanel());
		add(remesher.m_numHierarchyLevels.getInfoPanel());
		
	}

	/**
	 * This method listens to all changes.
	 */
	public boolean update(Object event) {
		// Without a parent, events are swallowed rather than passed on.
		if (m_pmMeshGenerator == null) {
			PsDebug.notify("missing parent");
			return true;
		} else if (event == m_pmMeshGenerator)
			return true;
		return super.update(event);
	}
}
