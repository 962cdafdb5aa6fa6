/*
 * Builds and runs an AWT inspector panel that shows and edits a PgRuler. init lays out the
 * controls and leaves the bounds, tick and style sub-panels empty; setParent binds the ruler and
 * fills those sub-panels with the ruler's own inspectors and info panels. update copies the
 * ruler's state into the controls, while actionPerformed and itemStateChanged push user edits back
 * and then call m_ruler.update(m_ruler). Until setParent runs, m_ruler is null, so update and both
 * listeners return early. showTickSlider is shared by setParent, update and itemStateChanged to
 * swap which pair of tick panels m_pTick holds.
 */
package jv.thirdParty.ruler;

import java.awt.Button;
import java.awt.Checkbox;
import java.awt.CheckboxGroup;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import jv.object.PsConfig;
import jv.object.PsDebug;
import jv.object.PsPanel;
import jv.object.PsUpdateIf;
import jv.velroLin.PsMultiLineLabel;
import jv.velroLin.PsSlotLayout;

/**
 * The inspector for rulers.
 * 
 */
public class PgRuler_CP extends PsPanel implements ActionListener, ItemListener {

	/**
	 * Associated ruler.
	 */
	protected PgRuler  m_ruler;

	/**
	 * Show/hide the ruler and name of ruler.
	 */
	protected Checkbox  m_cShowRuler;
	/**
	 * Name field; its text is applied to the ruler only when the field fires an action event,
	 * usually on Enter.
	 */
	protected TextField m_tName;

	/**
	 * Tick mode and display options.
	 */
	protected CheckboxGroup m_cbg;
	/**
	 * Radio pair in m_cbg whose index equals the ruler's hash mode: 0 selects the unit panels, 1
	 * the count panels, so update relies on getHashMode returning 0 or 1.
	 */
	protected Checkbox[]    m_cTickMode;
	protected Checkbox      m_cName;
	protected Checkbox      m_cBoundary;
	protected Checkbox      m_cArrows;
	protected Checkbox      m_cMajorTicks;
	protected Checkbox      m_cMinorTicks;
	protected Checkbox      m_cNumbers;
	protected Checkbox      m_cAutoBounds;
	protected Checkbox      m_cAutoTicks;

	/**
	 * More detailed settings.
	 */	
	protected PsPanel       m_pTick;
	/**
	 * Empty after init; setParent fills it with the min and max bound inspectors.
	 */
	protected PsPanel       m_pBounds;
	/**
	 * Rebuilt in setParent with a subtitle and the edge color and size inspectors.
	 */
	protected PsPanel       m_pColor;

	/**
	 * Buttons at bottom of panel.
	 */
	protected PsPanel  m_pBottomButtons;
	protected Button   m_bReset;
  
/**
 * Constructor for Ruler inspector.
 */
public PgRuler_CP() { 
	// Subclasses call init() themselves.
	if (getClass()==PgRuler_CP.class) init(); 
}

/**
 * Init Ruler inspector.
 */
public void init() {
	super.init();
	setInsetSize(4);
	setBorderType(1);
	String notice = PsConfig.getMessage(true, 24000, "Ruler measures distances in the display.");
	PsMultiLineLabel lNotice = new PsMultiLineLabel(notice);
	add(lNotice);

	// Name and text field with Ruler name.
	PsPanel pTitle = new PsPanel(new GridLayout(1,3));
	add(pTitle);
	Label lTitle = getTitle("", PsConfig.getFont(3));
	pTitle.add(lTitle);
	m_cShowRuler = new Checkbox(PsConfig.getMessage(true, 24000, "Show Ruler"));
	m_cShowRuler.addItemListener(this);
	pTitle.add(m_cShowRuler);
	m_tName = new TextField("", 7);
	m_tName.addActionListener(this);
	pTitle.add(m_tName);

	// General parameters
    PsPanel pShow = new PsPanel(new GridLayout(2,3));
	pShow.setInsetSizeHorizontal(4);
	add(pShow);
	m_cName = new Checkbox(PsConfig.getMessage(24052));
	m_cName.addItemListener(this);
	pShow.add(m_cName);
	m_cBoundary = new Checkbox(PsConfig.getMessage(24026));
	m_cBoundary.addItemListener(this);
	m_cBoundary.setEnabled(false);
	pShow.add(m_cBoundary);
	m_cArrows = new Checkbox(PsConfig.getMessage(24400));
	m_cArrows.addItemListener(this);
	m_cArrows.setEnabled(false);
	pShow.add(m_cArrows);
	m_cNumbers = new Checkbox(PsConfig.getMessage(24401));
	m_cNumbers.addItemListener(this);
	pShow.add(m_cNumbers);
	m_cMajorTicks = new Checkbox(PsConfig.getMessage(24402));
	m_cMajorTicks.addItemListener(this);
	pShow.add(m_cMajorTicks);
	m_cMinorTicks = new Checkbox(PsConfig.getMessage(24403));
	m_cMinorTicks.addItemListener(this);
	pShow.add(m_cMinorTicks);

	addLine(1);
	// Slider bounds
	PsPanel pBoundsHeader = new PsPanel(new GridLayout(1,2));
	add(pBoundsHeader);
	pBoundsHeader.addSubTitle(PsConfig.getMessage(true, 24000, "Slider Bounds"));
	m_cAutoBounds = new Checkbox(PsConfig.getMessage(24409));
	m_cAutoBounds.addItemListener(this);
	pBoundsHeader.add(m_cAutoBounds);
	m_pBounds = new PsPanel();
	add(m_pBounds);

	addLine(1);
	// Tick mode either given by units or by number of ticks
	PsPanel pTicksHeader = new PsPanel(new GridLayout(1,2));
	add(pTicksHeader);
	pTicksHeader.addSubTitle(PsConfig.getMessage(24410));
	m_cAutoTicks = new Checkbox(PsConfig.getMessage(24411));
	m_cAutoTicks.addItemListener(this);
	pTicksHeader.add(m_cAutoTicks);
	PsPanel pStyle = new PsPanel(new PsSlotLayout(4));
	add(pStyle);
	Label lTitle1 = new Label(PsConfig.getMessage(24412));
	pStyle.add("2", lTitle1);
	m_cbg         = new CheckboxGroup();
	m_cTickMode   = new Checkbox[2];
	// Index 0 starts selected; update later selects the box matching the ruler's mode.
	m_cTickMode[0]= new Checkbox(PsConfig.getMessage(24200),m_cbg,true);
	m_cTickMode[0].addItemListener(this);
	pStyle.add("1",m_cTickMode[0]);
	m_cTickMode[1]= new Checkbox(PsConfig.getMessage(24201),m_cbg,false);
	m_cTickMode[1].addItemListener(this);
	pStyle.add("1",m_cTickMode[1]);
	// Two rows, one per tick panel, filled by showTickSlider.
	m_pTick = new PsPanel(new GridLayout(2,1));
	add(m_pTick);

	// Ruler style
	m_pColor = new PsPanel();
	m_pColor.addSubTitle(PsConfig.getMessage(true, 24000, "Style"));
	add(m_pColor);
  
	// Reset button in bottom panel
	m_pBottomButtons= new PsPanel(new FlowLayout(FlowLayout.CENTER));
	m_bReset = new Button(PsConfig.getMessage(24104));
	m_bReset.addActionListener(this);
	m_pBottomButtons.add(m_bReset);
	add(m_pBottomButtons);
}

/**
 * Set parent.
 * @param parent PsUpdateIf
 */
public void setParent(PsUpdateIf parent) {
	super.setParent(parent);
	m_ruler= (PgRuler)parent;
	setTitle(PsConfig.getMessage(true, 24000, "Ruler"));
	// showTickSlider dereferences m_ruler, so it must run after the assignment above; it fills
	// m_pTick for the ruler's current mode.
	int currTick = m_ruler.getHashMode();
	showTickSlider(currTick);
	// Clearing first keeps repeated setParent calls from stacking duplicate inspectors.
	m_pBounds.removeAll();
	m_pBounds.add(m_ruler.m_bndMin.newInspector("_IP"));
	m_pBounds.add(m_ruler.m_bndMax.newInspector("_IP"));
	m_pColor.removeAll();
	// The subtitle from init is removed by removeAll, so it is added again here.
	m_pColor.addSubTitle(PsConfig.getMessage(true, 24000, "Style"));
	m_pColor.add(m_ruler.m_edgeColor.newInspector("_IP"));
	m_pColor.add(m_ruler.m_edgeSize.newInspector("_IP"));
	// Lays out the children added to the sub-panels.
	validate();
}

/**
 * Adapt inspector to state of ruler. The function is invoked automatically if any 
 * of the ruler components changes (is marked) or if the ruler itself issues an update. 
 * @param event Object
 * @return boolean
 */
public boolean update(Object event) {
	PsDebug.notify("called");

	// Returns true without delegating to the super class.
	if(m_ruler==null) {
		PsDebug.warning("missing ruler");
		return true;
	}

	// Only an event that is the ruler itself reloads the controls; any other event goes to
	// super.update below.
	if(event==m_ruler) {
		PsPanel.setText(m_tName, m_ruler.getRulerName());
		PsPanel.setState(m_cShowRuler, m_ruler.isVisible());
		PsPanel.setState(m_cMajorTicks, m_ruler.isShowingMajorHashings());
		PsPanel.setState(m_cMinorTicks, m_ruler.isShowingMinorHashings());
		PsPanel.setState(m_cNumbers, m_ruler.isShowingLabels());
		PsPanel.setState(m_cName, m_ruler.isShowingRulerName());
		PsPanel.setState(m_cAutoBounds, m_ruler.isEnabledAutoBounds());
		PsPanel.setState(m_cAutoTicks, m_ruler.isEnabledAutoHashing());
		int currTick = m_ruler.getHashMode();
		// The tick panels are rebuilt only when the mode differs from the selected box; e.g. mode
		// 1 while box 0 is selected selects box 1 and shows the count panels.
		if(m_cbg.getSelectedCheckbox()!=m_cTickMode[currTick]) {
			m_cbg.setSelectedCheckbox(m_cTickMode[currTick]);
			showTickSlider(currTick);
		}
		return true;
	}

	// Otherwise update by super class.
	return super.update(event);
}

/**
 * Button click action.
 * Generated from ActionListener interface. 
 * @param event Object
 */
public void actionPerformed(ActionEvent event) {
	PsDebug.notify("entered");
	if(m_ruler==null)
		return;

	Object source = event.getSource();
	// init restores the ruler's settings, and passing the ruler as event is the case that update
	// in this class answers by reloading every control.
	if(source==m_bReset) {
		m_ruler.init();	
		m_ruler.update(m_ruler);
	} else if(source==m_tName) {
		m_ruler.setRulerName(m_tName.getText());
		m_ruler.update(m_ruler);
	}
}

/**
 * Check boxes or list selection.
 * Generated from listeners of ItemListener interface.
 * @param event ItemEvent
 */
public void itemStateChanged(ItemEvent event) {
	if(m_ruler==null)
		return;

	Object source = event.getSource();
	// Each branch copies one checkbox state into the matching ruler setting; the shared update at
	// the end then runs once.
	if(source==m_cShowRuler) {
		m_ruler.setVisible(m_cShowRuler.getState());
	} else if(source==m_cMajorTicks) {
		m_ruler.showMajorHashings(m_cMajorTicks.getState());
	} else if(source==m_cMinorTicks) {
		m_ruler.showMinorHashings(m_cMinorTicks.getState());
	} else if(source==m_cNumbers) {
		m_ruler.showLabels(m_cNumbers.getState());
	} else if(source==m_cName) {
		m_ruler.showRulerName(m_cName.getState());
	} else if(source==m_cTickMode[0]) {
		// The slider pair is swapped before the ruler's mode changes, so m_pTick already matches
		// the newly selected radio box.
		showTickSlider(0);
		m_ruler.setHashMode(0);
	} else if(source==m_cTickMode[1]) {
		showTickSlider(1);
		m_ruler.setHashMode(1);
	} else if(source==m_cAutoBounds) {
		m_ruler.setEnabledAutoBounds(m_cAutoBounds.getState());
	} else if(source==m_cAutoTicks) {
		m_ruler.setEnabledAutoHashing(m_cAutoTicks.getState());
	} else {
		// Events from controls without a branch leave without updating the ruler.
		return;
	}
	m_ruler.update(m_ruler);
}

/**
 * Show the slider according to the current ruler tick mode.
 * @param showTicks int
 */
protected void showTickSlider(int showTicks) {
	// Clears the previous pair so only two panels are ever shown.
	m_pTick.removeAll();
	// Any value other than 0 shows the count panels.
	if(showTicks==0) {
		m_pTick.add(m_ruler.m_majorHashUnits.getInfoPanel());
		m_pTick.add(m_ruler.m_minorHashUnits.getInfoPanel());
	} else {
		m_pTick.add(m_ruler.m_numMajorHashings.getInfoPanel());
		m_pTick.add(m_ruler.m_numMinorHashings.getInfoPanel());
	}
	// Needed so the swapped panels are laid out and become visible.
	validate();
}
}
