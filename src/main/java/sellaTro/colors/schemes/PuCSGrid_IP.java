/*
 * Inspector panel whose content is built in setParent: it casts the parent to PuCSGrid and adds
 * one sub-panel holding the info panels of its m_novl, m_nohl and m_brightness members.
 */
package sellaTro.colors.schemes;

import jv.object.PsPanel;
import jv.object.PsUpdateIf;

public class PuCSGrid_IP extends PsPanel {
	private PuCSGrid m_grid;
	
	public PuCSGrid_IP() {
        if (getClass() == PuCSGrid_IP.class)
            init();
	}
	
	public void init() {
		super.init();
	}

    public void setParent(PsUpdateIf grid) {
        super.setParent(grid);
        // createPanel reads m_grid, so it must be assigned first; a parent that is not a PuCSGrid
        // throws ClassCastException here.
        m_grid = (PuCSGrid) grid;
        createPanel();
    }
	
    private void createPanel() {
		PsPanel panel= new PsPanel();
		
		panel.add(m_grid.m_novl    .getInfoPanel());
		panel.add(m_grid.m_nohl    .getInfoPanel());
		panel.add(m_grid.m_brightness.getInfoPanel());
        
		add(panel);
	}
}
