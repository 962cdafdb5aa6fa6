package jvx.loader;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Checkbox;
import java.awt.Choice;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import jv.object.PsConfig;
import jv.object.PsPanel;
import jv.object.PsUpdateIf;
import jv.velroLin.PsMultiLineLabel;
import jv.project.PvViewerIf;
import jv.viewer.PvDisplay;

/**
 * Info panel to edit the JVZ compression settings.
 */
public class PsJvzConfig_IP extends PsPanel implements ActionListener
{

	/** Configuration object whose settings are edited. */
	protected PsJvzConfig	m_jvzConfig;

	/**
	 * The entry order of this choice is fixed by init and is the index used by both switches in
	 * update and actionPerformed.
	 */
	protected Choice	m_cResolution;
	protected Checkbox	m_cVertexIndices;
	protected Checkbox	m_cElementIndices;
	protected Button	m_bPreview;
	protected Button	m_bClose;
	protected PvDisplay	m_display;
	protected Frame		m_frame;

//-----------------------------------------------------------------------------
/**
 * Constructor of class. 
 */
public PsJvzConfig_IP() {
	// Subclasses skip init here and must call it themselves.
	if(getClass() == PsJvzConfig_IP.class) 
		init();
}

//-----------------------------------------------------------------------------
/**
 * Initialize panel: define GUI elements and set defaults.
 */
public void init()  {
	super.init();
	Panel panel;

	panel = new Panel(new GridLayout(1,2));
	m_cResolution = new Choice();
	// Indices 0 to 7 map to AUTOMATIC, MEDIUM, HIGH, INVISIBLE, FLOAT, OVERKILL, DOUBLE and
	// LOSSLESS; LOSSLESS is last although its value is 0.
	m_cResolution.add("Automatic");
	m_cResolution.add("12 (medium)");
	m_cResolution.add("16 (high)");
	m_cResolution.add("20 (invisible)");
	m_cResolution.add("24 (float)");
	m_cResolution.add("32 (overkill)");
	m_cResolution.add("52 (double)");
	m_cResolution.add("52+ (Lossless)");
	m_cResolution.select(0);
	panel.add(new Label("Quantization bits: "));
	panel.add(m_cResolution);
	add(panel);
		
	panel = new Panel(new GridLayout(1,2));
	// Both boxes start unchecked, matching the false defaults of the store-index flags.
	m_cVertexIndices   = new Checkbox("Keep Vertex Ordering", false);
	panel.add(m_cVertexIndices);
	m_cElementIndices = new Checkbox("Keep Element Ordering", false);
	panel.add(m_cElementIndices);
	add(panel);
	
	panel = new Panel(new FlowLayout());
	m_bPreview = new Button("Preview");
	m_bPreview.addActionListener(this);
	panel.add(m_bPreview);
	add(panel);
}
//-----------------------------------------------------------------------------
/**
 * Set the parent, which is the configuration object edited by this panel.
 *
 * @param parent	configuration object
 */
public void setParent(PsUpdateIf parent) {
	super.setParent(parent);
	// Throws ClassCastException if the parent is not a PsJvzConfig.
	m_jvzConfig = (PsJvzConfig) parent;
}
//-----------------------------------------------------------------------------
/**
 * Define an update method in which changes of the model or of the selection
 * are monitored. Change all GUI elements in response to the changes.
 *
 * @param event	Object enforcing the update
 */
public boolean update(Object event) {
	// special checks
	if(m_jvzConfig == null)
		return true;
	// Only updates from the configuration object refresh the widgets; other events go to the
	// superclass.
	if (event == m_jvzConfig) {
		// A resolution outside the listed constants matches no case and keeps the current
		// selection.
		switch(PsJvzConfig.getDoubleResolution()) 
		{
		case -1: m_cResolution.select(0); break;
		case 0:  m_cResolution.select(7); break;
		case 12: m_cResolution.select(1); break;
		case 16: m_cResolution.select(2); break;
		case 20: m_cResolution.select(3); break;
		case 24: m_cResolution.select(4); break;
		case 32: m_cResolution.select(5); break;
		case 52: m_cResolution.select(6); break;
		}
		setState(m_cVertexIndices, PsJvzConfig.getStoreVertexIndices());
		setState(m_cElementIndices, PsJvzConfig.getStoreElementIndices());
		return true;
	}
	return super.update(event);
}
//-----------------------------------------------------------------------------
/**
 * Retrieve the dialog title to be used in dialog or Frame.
 *
 * @return String dialog title
 */
public String getDialogTitle() {
	return "JVZ Compression Parameters";
}
//_____________________________________________________________________________
/**
 * Retrieve the notice text to be used in dialogs to be used on top of dialog.
 *
 * @return String notice text
 */
public String getNotice() {
	return "Configure the JavaView JVZ compression algorithm.";
}
//-----------------------------------------------------------------------------------------
/**
 * Retrieve the closing buttons combination to be used for dialogs.
 *
 * @return int closingButtons
 */
public int getDialogButtons() {
	return 5;
}
//-----------------------------------------------------------------------------------------
/**
 * Retrieve the default dimension to be used for dialogs.
 *
 * @return Dimension dimension.
 */
public Dimension getDialogSize() {
	return new Dimension(420, 340);
}
//-----------------------------------------------------------------------------------------
/**
 * Minimal ActionListener implementation to react on push buttons.
 *
 * @param	evt ActionEvent
 */
public void actionPerformed(ActionEvent evt) {
	if (m_jvzConfig == null)
		return;
	Object o = evt.getSource();
	// Buttons added here fire ActionEvent.ACTION_PERFORMED, so they never reach the ID 4 branch
	// and are told apart by source below.
	int event = evt.getID();
	// apply the chosen settings
	if(event == 4) {
		switch(m_cResolution.getSelectedIndex()) 
		{
			case 0: PsJvzConfig.setDoubleResolution(PsJvzConfig.RESOLUTION_AUTOMATIC);
					break;
			case 1: PsJvzConfig.setDoubleResolution(PsJvzConfig.RESOLUTION_MEDIUM);
					break;
			case 2: PsJvzConfig.setDoubleResolution(PsJvzConfig.RESOLUTION_HIGH);
					break;
			case 3: PsJvzConfig.setDoubleResolution(PsJvzConfig.RESOLUTION_INVISIBLE);
					break;
			case 4: PsJvzConfig.setDoubleResolution(PsJvzConfig.RESOLUTION_FLOAT);
					break;
			case 5: PsJvzConfig.setDoubleResolution(PsJvzConfig.RESOLUTION_OVERKILL);
					break;
			case 6: PsJvzConfig.setDoubleResolution(PsJvzConfig.RESOLUTION_DOUBLE);
					break;
			case 7: PsJvzConfig.setDoubleResolution(PsJvzConfig.RESOLUTION_LOSSLESS);
					break;
		}
		PsJvzConfig.setStoreElementIndices(m_cElementIndices.getState());
		// Local index storage follows the element ordering checkbox; there is no separate control
		// for it.
		PsJvzConfig.setStoreLocalIndex(m_cElementIndices.getState());
		PsJvzConfig.setStoreVertexIndices(m_cVertexIndices.getState());
	} else if(o == m_bPreview) {
		PvViewerIf viewer = (PvViewerIf) PsConfig.getViewer();
		// display new display for preview.
		m_display = (PvDisplay)(viewer.newDisplay("Preview", true, false));
		((PvDisplay)(viewer.getDisplay())).configure(m_display);
		m_display.addKeyListener(viewer);	// set keyListener.
		// modify Frame: delete menubar.
		m_frame = m_display.getFrame();
		m_frame.setMenuBar(null);
		// add notice information.
		String texNotice = PsConfig.getMessage(24015);
		PsPanel pNotice = new PsPanel();
		pNotice.setInsetSize(10);
		pNotice.setBorderType(3);
		pNotice.add(new PsMultiLineLabel(texNotice));
		m_frame.add(pNotice, BorderLayout.NORTH);

		// add button panel.
		Panel pButton = new Panel(new FlowLayout());
		// A new Close button and frame are created on every preview; m_frame holds only the
		// latest, and each Close button disposes the frame it belongs to.
		m_bClose = new Button(PsConfig.getMessage(24140));
		final Frame frame = m_frame;
		final PvDisplay display = m_display;
		m_bClose.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				frame.dispose();
				if (m_display == display)
					m_display = null;
			}
		});
		pButton.add(m_bClose);
		m_frame.add(pButton, BorderLayout.SOUTH);
		
		// Components were added after the frame was built, so validate lays them out before it is
		// shown.
		m_frame.validate();
		m_frame.setVisible(true);
	}
}

} // End of class
