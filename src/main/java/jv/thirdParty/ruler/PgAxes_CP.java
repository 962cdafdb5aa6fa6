package jv.thirdParty.ruler;

import java.awt.Button;
import java.awt.Checkbox;
import java.awt.CheckboxGroup;
import java.awt.Choice;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import jv.object.PsConfig;
import jv.object.PsDebug;
import jv.object.PsPanel;
import jv.object.PsUpdateIf;
import jv.velroLin.PsSlotLayout;

/**
 * This class provides a control panel for the geometry Axes.
 */
public class PgAxes_CP extends PsPanel
							implements ActionListener, ItemListener {

   /**
     * Axes object for which interface is implemented.
     */
	protected PgAxes m_axes;

	// Check box to show axes.
	protected Checkbox m_cShowAxes;

	// Choice container model / mode.
	protected Choice m_cMode;
    
	// Check box for show XY-grid.
	protected Checkbox m_cShowXYGrid;
    
	// Check box for show YZ-grid.
	protected Checkbox m_cShowYZGrid;
    
	// Check box for show ZX-grid.
	protected Checkbox m_cShowZXGrid;
  
	// Radio buttons for switching local/world coordinate system.
	protected CheckboxGroup	m_gCoord;
	protected Checkbox []	m_cCoord;
    
	// Check boxes for selecting tick mode, units and total.
	protected CheckboxGroup	m_cbg;
	protected Checkbox []	m_cTickMode;

	// Check boxes for show axes names.
	protected Checkbox m_cName;

	// Check boxes for show boundaries.
	protected Checkbox m_cBoundary;

	// Check boxes for show arrows.
	protected Checkbox m_cArrows;

	// Check boxes for show major ticks.
	protected Checkbox m_cMajorTicks;

	// Check boxes for show minor ticks.
	protected Checkbox m_cMinorTicks;

	// Check boxes for show hash value numbers.
	protected Checkbox m_cNumbers;

	// Check box for switching on / off auto positioning boundaries.
	protected Checkbox m_cAutoBounds;

	// Check box for switching on / off auto layout.
	protected Checkbox m_cAutoLayout;

	// Check box for switching automatic hash mode.
	protected Checkbox m_cAutoTicks;

	// Panels for parameter scrolling slider.
		protected PsPanel m_pTick;
		protected PsPanel m_pBounds;
		protected PsPanel m_pColor;

	// Panel for bottom buttons.
	protected PsPanel m_pBottomButtons;

	// Reset button.
	protected Button m_bReset;

/**
 * Constructor.
 */
public PgAxes_CP() {
	// init runs only for this exact class, so a subclass can set up its own fields first and must
	// call init itself, or the panel stays empty.
	if (getClass() == PgAxes_CP.class) init();
	// CAUTION: When deriving from this class the subclass has to
	// execute init() in its constructor!
}

/**
 * Initialize all GUI elements and add them to panel.
 */
public void init() {
	super.init();
	setInsetSize(4);
	setBorderType(1);

	// Add title panel with title and check box.
	PsPanel pTitle = new PsPanel(new GridLayout(1,2));
	add(pTitle);
	Label lTitle = getTitle("", PsConfig.getFont(3));
	pTitle.add(lTitle);
	m_cShowAxes = new Checkbox(PsConfig.getMessage(24399));
	m_cShowAxes.addItemListener(this);
	pTitle.add(m_cShowAxes);
	
	// Add panel with check boxes to show axes names, boundary and labels.
	PsPanel pShow = new PsPanel(new GridLayout(3,3));
	pShow.setInsetSizeHorizontal(4);
	add(pShow);

	// Add check box to showing names.
	m_cName = new Checkbox(PsConfig.getMessage(24052));
	m_cName.addItemListener(this);
	pShow.add(m_cName);

	// Add check box to showing boundary.
	m_cBoundary = new Checkbox(PsConfig.getMessage(24026));
	m_cBoundary.addItemListener(this);
	// Boundary and arrows boxes start disabled, and nothing in this class enables them.
	m_cBoundary.setEnabled(false);
	pShow.add(m_cBoundary);

	// Add check box to showing arrows.
	m_cArrows = new Checkbox(PsConfig.getMessage(24400));
	m_cArrows.addItemListener(this);
	m_cArrows.setEnabled(false);
	pShow.add(m_cArrows);

	// Add check box to showing labels for hashings.
	m_cNumbers = new Checkbox(PsConfig.getMessage(24401));
	m_cNumbers.addItemListener(this);
	pShow.add(m_cNumbers);

	// Add check box to show major ticks.
	m_cMajorTicks = new Checkbox(PsConfig.getMessage(24402));
	m_cMajorTicks.addItemListener(this);
	pShow.add(m_cMajorTicks);

	// Add check box to show minor ticks.
	m_cMinorTicks = new Checkbox(PsConfig.getMessage(24403));
	m_cMinorTicks.addItemListener(this);
	pShow.add(m_cMinorTicks);

	// Add check box to switch on / off XY-grid.
	m_cShowXYGrid = new Checkbox(PsConfig.getMessage(24196));
	m_cShowXYGrid.addItemListener(this);
	pShow.add(m_cShowXYGrid);

	// Add check box to switch on / off YZ-grid.
	m_cShowYZGrid = new Checkbox(PsConfig.getMessage(24197));
	m_cShowYZGrid.addItemListener(this);
	pShow.add(m_cShowYZGrid);

	// Add check box to switch on / off ZX-grid.
	m_cShowZXGrid = new Checkbox(PsConfig.getMessage(24198));
	m_cShowZXGrid.addItemListener(this);
	pShow.add(m_cShowZXGrid);

	addLine(1);

	// Add panel for layout mode selection and setup.
	PsPanel pLayoutHeader = new PsPanel(new GridLayout(3,2));
	add(pLayoutHeader);
	pLayoutHeader.addSubTitle(PsConfig.getMessage(24404));
	
	// Add check box for auto layout on / off.
	m_cAutoLayout = new Checkbox(PsConfig.getMessage(24405));
	m_cAutoLayout.addItemListener(this);
	pLayoutHeader.add(m_cAutoLayout);

	// Add choice list of axes mode.
	Label lMode = new Label(PsConfig.getMessage(24406));
	pLayoutHeader.add(lMode);
	m_cMode = new Choice();
	m_cMode.addItemListener(this);
	pLayoutHeader.add(m_cMode);
    
	// Add check boxes for selecting coordinate mode (World, Local).
	Label lCoord = new Label(PsConfig.getMessage(24407));
	pLayoutHeader.add(lCoord);
	PsPanel pCoord = new PsPanel(new GridLayout(1,2));
	pLayoutHeader.add(pCoord);
	m_gCoord = new CheckboxGroup();
	// Index matches the coordinate system number from getCoordSystem, so update expects values 0
	// to 2.
	m_cCoord = new Checkbox[3];
	m_cCoord[0] = new Checkbox(PsConfig.getMessage(24408), m_gCoord, true);
	m_cCoord[0].addItemListener(this);
	pCoord.add(m_cCoord[0]);
	m_cCoord[1] = new Checkbox(PsConfig.getMessage(24231), m_gCoord, false);
	m_cCoord[1].addItemListener(this);
	pCoord.add(m_cCoord[1]);
	// The third coordinate option is created but not added to the panel.
	m_cCoord[2] = new Checkbox(PsConfig.getMessage(24117), m_gCoord, false);
	m_cCoord[2].addItemListener(this);
	addLine(1);
    
	// Add panel for boundaries definition.
	PsPanel pBoundsHeader = new PsPanel(new GridLayout(1, 2));
	add(pBoundsHeader);
	pBoundsHeader.addSubTitle(PsConfig.getMessage(24340));
	m_cAutoBounds = new Checkbox(PsConfig.getMessage(24409));
	m_cAutoBounds.addItemListener(this);
	pBoundsHeader.add(m_cAutoBounds);

	// Add panel to take slider for bounds in case of manual boundary mode.
	m_pBounds = new PsPanel();
	add(m_pBounds);

	addLine(1);

	// Add container for settings of hash mode.
	PsPanel pTicksHeader = new PsPanel( new GridLayout(1, 2));
	add(pTicksHeader);
	pTicksHeader.addSubTitle(PsConfig.getMessage(24410));
	m_cAutoTicks = new Checkbox(PsConfig.getMessage(24411));
	m_cAutoTicks.addItemListener(this);
	pTicksHeader.add(m_cAutoTicks);

	// Add container to select mode (units/total).
	PsPanel pStyle = new PsPanel(new PsSlotLayout(4));
	add(pStyle);

	// Add label.
	Label lTitle1 = new Label(PsConfig.getMessage(24412));
	pStyle.add("2", lTitle1);

	// Take check box to select space between majors instead of number of majors.
	m_cbg = new CheckboxGroup();
	// Index matches the hash mode: 0 selects unit spacing, 1 selects number of ticks. update
	// indexes this array with getHashMode, so other values throw.
	m_cTickMode = new Checkbox[2];
	m_cTickMode[0] = new Checkbox(PsConfig.getMessage(24200), m_cbg, true);
	m_cTickMode[0].addItemListener(this);
	pStyle.add("1", m_cTickMode[0]);

	// Take check box to select number of majors instead of space between.
	m_cTickMode[1] = new Checkbox(PsConfig.getMessage(24201), m_cbg, false);
	m_cTickMode[1].addItemListener(this);
	pStyle.add("1", m_cTickMode[1]);
	
	// Add slot for units or total depending on mode.
	m_pTick = new PsPanel(new GridLayout(2, 1));
	add(m_pTick);
	

	// Add container for color and line width.
	m_pColor = new PsPanel();
	m_pColor.addSubTitle(PsConfig.getMessage(true, 24000, "Style"));
	add(m_pColor);

	// Add bottom buttons for diverse funcionalities.
	m_pBottomButtons = new PsPanel(new FlowLayout(FlowLayout.CENTER));
	m_bReset = new Button(PsConfig.getMessage(24104));
	m_bReset.addActionListener(this);
	m_pBottomButtons.add(m_bReset);
	add(m_pBottomButtons);
}

/**
 * Set the parent Object which is modeled.
 */
public void setParent(PsUpdateIf parent) {
	super.setParent(parent);
    // The parent must be a PgAxes, or this cast throws ClassCastException.
    m_axes = (PgAxes)parent;
    
	// Add values to choicelist depending on axes dimensionality.
    if(m_axes.getDimOfVertices() == 2) {
        m_cMode.addItem(PsConfig.getMessage(24208));
        m_cMode.addItem(PsConfig.getMessage(24211));
    }
    else {
        m_cMode.addItem(PsConfig.getMessage(24205));
        m_cMode.addItem(PsConfig.getMessage(24206));
        m_cMode.addItem(PsConfig.getMessage(24207));
        m_cMode.addItem(PsConfig.getMessage(24208));
        m_cMode.addItem(PsConfig.getMessage(24209));
        m_cMode.addItem(PsConfig.getMessage(24210));
        m_cMode.addItem(PsConfig.getMessage(24211));
        m_cMode.addItem(PsConfig.getMessage(24212));
        m_cMode.addItem(PsConfig.getMessage(24213));
    }
	int dimAxes = m_axes.getDimOfVertices();
    if(dimAxes == 2) {
        // 2D mapping: mode 3 goes to index 0, and any other mode to index 1.
        if(m_axes.getMode() == 3) m_cMode.select(0);
        else     m_cMode.select(1);
    }
    else {
        m_cMode.select(m_axes.getMode());
    }
	// setGridCheckBoxesVisible reads the dimension from m_axes, so this call must come after
	// m_axes is set.
	selectGridBoxes(m_axes.getMode());
	int currTick = m_axes.getHashMode();
	showTickSlider(currTick);

	// Add sliders for all axes.
	m_pBounds.removeAll();
	for(int i = 0; i < dimAxes; i++) {
		m_pBounds.add(m_axes.m_bndMin[i].getInfoPanel());
		m_pBounds.add(m_axes.m_bndMax[i].getInfoPanel());
	}
	// Add color controls.
	m_pColor.add(m_axes.m_axesColor.getInfoPanel());
	// Add axes line width.
	m_pColor.add(m_axes.m_axesSize.getInfoPanel());

	// Update layout.
	validate();
}

/**
 * Notfication about changes from the selected geometry.
 */
public boolean update(Object event) {
	// With no parent set yet, the event is reported as handled rather than passed to super.
	if (m_axes == null) {
		PsDebug.warning("missing axes");
		return true;
	}
	if(m_axes == event) {
		// Needs m_axes.m_display to be set, because its name goes into the title.
		setTitle(PsConfig.getMessage(24195) + ": " + m_axes.m_display.getName());
		// In 2D the index is 0 or 1 while the mode is 3 or 6, so this branch runs on every update.
		// For example, mode 3 at index 0 gives 0 != 3.
		if(m_cMode.getSelectedIndex() != m_axes.getMode()) {
		    if(m_axes.getDimOfVertices() == 2) {
		        if(m_axes.getMode() == 3) 
		            m_cMode.select(0);
		        else
		            m_cMode.select(1);
		    }
		    else {
		        m_cMode.select(m_axes.getMode());
		    }
		
			selectGridBoxes(m_axes.getMode());
		}
		PsPanel.setState(m_cShowAxes, m_axes.isShowing());
		PsPanel.setState(m_cShowXYGrid, m_axes.isShowingXYGrid());
		PsPanel.setState(m_cShowYZGrid, m_axes.isShowingYZGrid());
		PsPanel.setState(m_cShowZXGrid, m_axes.isShowingZXGrid());
		PsPanel.setState(m_cMajorTicks, m_axes.isShowingMajorHashings());
		PsPanel.setState(m_cMinorTicks, m_axes.isShowingMinorHashings());
		PsPanel.setState(m_cNumbers, m_axes.isShowingLabels());
		PsPanel.setState(m_cName, m_axes.isShowingNames());
		PsPanel.setState(m_cAutoBounds, m_axes.isEnabledAutoBounds());
		PsPanel.setState(m_cAutoTicks, m_axes.isEnabledAutoHashing());
		PsPanel.setState(m_cAutoLayout, m_axes.isEnabledAutoLayout());
		int currTick = m_axes.getHashMode();
		// The slider panel is rebuilt only when the tick mode actually changed, which avoids
		// removeAll and validate on every update.
		if(m_cbg.getSelectedCheckbox() != m_cTickMode[currTick]) {
			m_cbg.setSelectedCheckbox(m_cTickMode[currTick]);
			showTickSlider(currTick);
		}
		int coordSystem = m_axes.getCoordSystem();
		if(m_gCoord.getSelectedCheckbox() != m_cCoord[coordSystem])
			m_gCoord.setSelectedCheckbox(m_cCoord[coordSystem]);
		return true;
	}
	return super.update(event);
}

/**
 * Handle button actions.
 */
public void actionPerformed(ActionEvent event) {
    PsDebug.notify("entered");
	// Check if model is selected.
	if (m_axes == null) return;
	// Retrieve source and command from event.
	Object source = event.getSource();
    
	// Check if reset button has been hit.
	if(source == m_bReset) {
		// Reset reinitialises the axes, then reconfigures with their current bounding box and view
		// vector, then updates the axes so the change spreads.
		m_axes.init();
		m_axes.configure(m_axes.m_bndbox, m_axes.m_viewVect);
		m_axes.update(m_axes);
	}
}

/**
 * Handle changes of check boxes and the mode choice.
 * @param event the selected event
 */
public void itemStateChanged(ItemEvent event) {
	// Check if model is selected.
	if (m_axes == null) return;
	// Retrieve source and command from event.
	Object source = event.getSource();

	// Check which component has changed.
	if (source == m_cShowAxes) {
		m_axes.setShowing(m_cShowAxes.getState());
	}
	else if (source == m_cShowXYGrid) {
		m_axes.showXYGrid(m_cShowXYGrid.getState());
	}
	else if (source == m_cShowYZGrid) {
		m_axes.showYZGrid(m_cShowYZGrid.getState());
	}
	else if (source == m_cShowZXGrid) {
		m_axes.showZXGrid(m_cShowZXGrid.getState());
	}
	else if (source == m_cMajorTicks) {
		m_axes.showMajorHashings(m_cMajorTicks.getState());
	}
	else if (source == m_cMinorTicks) {
		m_axes.showMinorHashings(m_cMinorTicks.getState());
	}
	else if (source == m_cNumbers) {
		m_axes.showLabels(m_cNumbers.getState());
	}
	else if (source == m_cName) {
		m_axes.showNames(m_cName.getState());
	}
	else if (source == m_cTickMode[0]) {
		showTickSlider(0);
		m_axes.setHashMode(0);
	}
	else if (source == m_cTickMode[1] ){
		showTickSlider(1);
		m_axes.setHashMode(1);
	}
	else if (source == m_cMode) {
		// Inverse of the 2D mapping in setParent and update: index 0 goes to mode 3, and index 1
		// to mode 6.
		int selInd = m_cMode.getSelectedIndex();
        if(m_axes.getDimOfVertices() == 2) {
            if(selInd == 0) m_axes.setMode(3);
            else            m_axes.setMode(6);
        }
        else {
            m_axes.setMode(selInd);
        }
		// Reads the mode back from the axes, so the grid boxes follow the stored mode rather than
		// the raw index.
		selectGridBoxes(m_axes.getMode());
	}
	else if (source == m_cAutoBounds) {
		m_axes.setEnabledAutoBounds(m_cAutoBounds.getState());
		// The axes are rebuilt only when auto bounds is turned on. Turning it off keeps the
		// current bounds, and configure gets null for both arguments, unlike reset.
		if (m_cAutoBounds.getState()) {
			m_axes.constructAxes();
			m_axes.configure(null, null);
		}
	}
	else if (source == m_cAutoTicks) {
		m_axes.setEnabledAutoHashing(m_cAutoTicks.getState());
		if (m_cAutoTicks.getState()) {
			m_axes.constructAxes();
			m_axes.configure(null, null);
		}
	}
	else if (source == m_cAutoLayout) {
		m_axes.setEnabledAutoLayout(m_cAutoLayout.getState());
		if(m_cAutoLayout.getState()) {
			m_axes.constructAxes();
			m_axes.configure(null, null);
		}
	}
	else if (source == m_cCoord[0]) {
		m_axes.setCoordSystem(0);
	}
	else if (source == m_cCoord[1]) {
		m_axes.setCoordSystem(1);
	}
	else if (source == m_cCoord[2]) {
		m_axes.setCoordSystem(2);
	}
	else return;

	// Update axes after setting values.
	m_axes.update(m_axes);
}

/**
 * Enable or show the grid check boxes that apply to the given axes mode.
 */
private void selectGridBoxes(int mode) {
    // Modes 0 to 2 allow all grids. Modes 3 and 6 allow XY only, 4 and 7 allow YZ only, and 5 and
    // 8 allow ZX only. Other modes leave the boxes unchanged.
    switch(mode) {
        case 0:
            setGridCheckBoxesVisible(true, true, true);
            break;
        case 1:
            setGridCheckBoxesVisible(true, true, true);
            break;
        case 2:
            setGridCheckBoxesVisible(true, true, true);
            break;
        case 3:
            setGridCheckBoxesVisible(true, false, false);
            break;
        case 4:
            setGridCheckBoxesVisible(false, true, false);
            break;
        case 5:
            setGridCheckBoxesVisible(false, false, true);
            break;
        case 6:
            setGridCheckBoxesVisible(true, false, false);
            break;
        case 7:
            setGridCheckBoxesVisible(false, true, false);
            break;
        case 8:
            setGridCheckBoxesVisible(false, false, true);
            break;
        default:
            return;
    }
}

/**
 * Uncheck unavailable grid check boxes; in 2D hide them, otherwise disable them.
 */
private void setGridCheckBoxesVisible(boolean xy, boolean yz, boolean zx) {
    // Only unavailable boxes are unchecked, and available ones keep their state. Calling setState
    // raises no item event, so no show*Grid call comes from here.
    if(!xy) m_cShowXYGrid.setState(xy);
    if(!yz) m_cShowYZGrid.setState(yz);
    if(!zx) m_cShowZXGrid.setState(zx);
    // In 2D the unavailable boxes are hidden. In 3D they stay visible but disabled.
    if(m_axes.getDimOfVertices() == 2) {
        m_cShowXYGrid.setVisible(xy);
	    m_cShowYZGrid.setVisible(yz);
	    m_cShowZXGrid.setVisible(zx);
	}
    else {
        m_cShowXYGrid.setEnabled(xy);
	    m_cShowYZGrid.setEnabled(yz);
	    m_cShowZXGrid.setEnabled(zx);
    }
}

/**
 * Show / hide the unit sliders according to command.
 * @param currTick selecting unit / total mode.
 */
protected void showTickSlider(int currTick) {
	// Clean Tickslider panel.
	m_pTick.removeAll();
	// Add proper sliders.
	if (currTick == 0) {
		// Mode 0 shows the spacing sliders. Any other value shows the tick count sliders.
		m_pTick.add(m_axes.m_majorHashUnits.getInfoPanel());
		m_pTick.add(m_axes.m_minorHashUnits.getInfoPanel());
	}
	else {
		m_pTick.add(m_axes.m_numMajorHashings.getInfoPanel());
		m_pTick.add(m_axes.m_numMinorHashings.getInfoPanel());
	}

	// Update layout.
	validate();
}

} /* end of class */
