/*
 * Builds an AWT control panel for a PjRetargeting project and forwards user input to that project.
 * The constructor stacks every control in one GridBag column, one row per increment of gridy.
 * setParent binds the project, and init depends on that because it ends in
 * update(associatedProject), which copies the project's flags into the widgets and refills the
 * module chooser. actionPerformed and itemStateChanged dispatch on the event source and call the
 * matching project method. moduleTypeMapping links chooser positions to module type constants and
 * is rebuilt on every project refresh.
 */
package jalreTro;

import jalreTro.retargeting.RetargetingGeometry;
import jalreTro.retargeting.RetargetingModule;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Checkbox;
import java.awt.Choice;
import java.awt.FileDialog;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Label;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.LinkedList;

import jv.geom.PgElementSet;
import jv.loader.PjImportModel;
import jv.number.PuDouble;
import jv.object.PsConfig;
import jv.object.PsDebug;
import jv.object.PsPanel;
import jv.object.PsUpdateIf;
import jv.project.PjProject_IP;

/**
* PjRetargeting Interactive Panel (IP)
* 
* The interactive panel (IP) is the graphical presentation of
* the project (P) class.
* 
*/
public class PjRetargeting_IP extends PjProject_IP implements ActionListener, ItemListener {
	
	private static final long serialVersionUID = 1L;
	
	// associated project to display in this panel
    protected PjRetargeting    associatedProject;
    
    // components
    protected PjImportModel    importProject;
    /**
     * These four checkboxes mirror project flags: update copies the flags in, and itemStateChanged
     * writes each change back.
     */
    protected Checkbox          showGradients;
    protected Checkbox          showAxes;
    protected Checkbox          autoCamera;
    protected Checkbox          niceLooks;
    protected Button            useCurrentGeometry;
    protected Checkbox          preserveGeometryData;
    protected Button            setUserValues;
    protected Button            addUserValues;
    /**
     * Value in the range 0 to 1 (set in init) that both the set and append custom value buttons
     * pass to the project.
     */
    protected PuDouble          userValue;
    protected Button            setImportant;
    /**
     * Range 0.5 to 50 (set in init); edits reach the project through update, not through a button.
     */
    protected PuDouble          importance;
    
    protected Choice            moduleChooser;          // selects the active retargeting module
    /**
     * Stays null until the first update(associatedProject), so the chooser and the index
     * conversions must not be used before that call.
     */
    protected int[]             moduleTypeMapping;      // to be able to translate the constant returned by a module to an item's index in the chooser (and back)
    protected PsPanel           modulePanel;            // displays the interaction interface of the active module
    
    protected Checkbox          autoRetarget;
    protected Button            retarget;
    protected Button            restoreGeometry;
    protected Button            saveScreenshot;
    protected Button            reset;

    
    public PjRetargeting_IP() {
		super();
		// set title of dialog
		addTitle("Model Retargeting");
		
		// create components
		importProject = new PjImportModel();
		// The import project's events come back to actionPerformed, where getConfirm decides how
		// its geometry is taken over.
		importProject.setTypeOfInfoPanel(1);
		importProject.addActionListener(this);
		importProject.setBase(PsConfig.getCodeBase()+"models\\");
		importProject.setCategory("retargeting\\");
		
		// One constraints object is reused for every add; GridBagLayout stores a copy per
		// component, so later edits to c leave rows already added unchanged.
		GridBagLayout gb = new GridBagLayout();
		GridBagConstraints c = new GridBagConstraints();
		this.setLayout(gb);
		
		c.weightx = 1.0;
		// REMAINDER makes each control fill its whole row; only the module label and chooser row
		// below changes this.
		c.gridwidth = GridBagConstraints.REMAINDER; //end row
		c.gridx = 0;
		c.gridy = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.insets = new Insets(16, 0, 5, 0);
		this.add(new Label("1. Input"), c);
		// Each ++c.gridy moves to the next row, so the order of these blocks is the top-to-bottom
		// order on screen.
		++c.gridy;
		c.insets = new Insets(0, 0, 0, 0);
		this.add(importProject.getInfoPanel(), c);
		++c.gridy;
		useCurrentGeometry = new Button("Set current geometry as new input");
		useCurrentGeometry.addActionListener(this);
		c.fill = GridBagConstraints.NONE;
		c.insets = new Insets(15, 0, 0, 0);
		this.add(useCurrentGeometry, c);
		++c.gridy;
		preserveGeometryData = new Checkbox("Preserve measures of old geometry.");
		preserveGeometryData.addItemListener(this);
		c.insets = new Insets(0, 0, 0, 0);
		this.add(preserveGeometryData, c);
		
		
		++c.gridy;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.insets = new Insets(16, 0, 5, 0);
		this.add(new Label("2. General display options"), c);
		
		++c.gridy;
	    showGradients = new Checkbox("Show Gradient Fields", false);
		showGradients.addItemListener(this);
		c.fill = GridBagConstraints.NONE;
		c.insets = new Insets(0, 0, 0, 0);
		this.add(showGradients, c);
		++c.gridy;
		showAxes = new Checkbox("Show axes");
		showAxes.addItemListener(this);
		this.add(showAxes, c);
		++c.gridy;
		autoCamera = new Checkbox("Adjust camera automatically");
		autoCamera.addItemListener(this);
		this.add(autoCamera, c);
		++c.gridy;
		niceLooks = new Checkbox("Hide edges");
		niceLooks.addItemListener(this);
		this.add(niceLooks, c);

		
		++c.gridy;
		Label label3 = new Label("3. Output");
		c.fill = GridBagConstraints.HORIZONTAL;
		c.insets = new Insets(16, 0, 5, 0);
		this.add(label3, c);
				
		++c.gridy;
		setImportant = new Button("Set selected elements as important");
		setImportant.addActionListener(this);
		c.fill = GridBagConstraints.NONE;
		c.insets = new Insets(0, 0, 0, 0);
		this.add(setImportant, c);
		++c.gridy;
		// Registering this panel as parent sends value changes back through update with the
		// PuDouble as the event.
		importance = new PuDouble("Importance", this);
	    this.add(importance.newInspector("_IP"), c);
		++c.gridy;
		setUserValues = new Button("Set custom values for selected elements");
		setUserValues.addActionListener(this);
		c.fill = GridBagConstraints.NONE;
		c.insets = new Insets(12, 0, 0, 0);
		this.add(setUserValues, c);
		++c.gridy;
		addUserValues = new Button("Append custom values for selected elements");
		addUserValues.addActionListener(this);
		c.fill = GridBagConstraints.NONE;
		c.insets = new Insets(0, 0, 0, 0);
		this.add(addUserValues, c);
		++c.gridy;
		userValue = new PuDouble("Custom value", this);
	    this.add(userValue.newInspector("_IP"), c);
		 
		
	    // A width of 1 lets the label (gridx 0) and the chooser (gridx 1) share one row; REMAINDER
	    // is restored right after.
	    c.gridwidth = 1;
	    ++c.gridy;
	    Label labelRM = new Label("Retargeting Module:");
	    c.gridx = 0;
		c.insets = new Insets(16, 0, 0, 0);
	    this.add(labelRM, c);
	    
	    moduleChooser = new Choice();
	    moduleChooser.addItemListener(this);
	    c.gridx = 1;
	    this.add(moduleChooser, c);
	    
	    c.gridwidth = GridBagConstraints.REMAINDER; //end row
		c.gridx = 0;
		++c.gridy;
		// Starts empty; updateModulePanel swaps the selected module's info panel into it.
		modulePanel = new PsPanel(new BorderLayout());
		modulePanel.setInsetSizeVertical(10);
		modulePanel.setInsetSizeHorizontal(5);
		modulePanel.setBorderType(1);
		c.insets = new Insets(16, 0, 16, 0);
		this.add(modulePanel, c);
	    
		
	    ++c.gridy;
	    autoRetarget = new Checkbox("Auto-Retarget");
		autoRetarget.addItemListener(this);
		c.insets = new Insets(0, 0, 0, 0);
		this.add(autoRetarget, c);
	    ++c.gridy;
	    retarget = new Button("Retarget");
	    retarget.addActionListener(this);
	    c.insets = new Insets(0, 0, 0, 0);
	    this.add(retarget, c);
	    ++c.gridy;
	    restoreGeometry = new Button("Restore geometry");
	    restoreGeometry.addActionListener(this);
	    this.add(restoreGeometry, c);
	    
	    ++c.gridy;
	    saveScreenshot = new Button("Save a screenshot");
	    saveScreenshot.addActionListener(this);
	    saveScreenshot.setEnabled(true);
	    this.add(saveScreenshot, c);
	    
	    ++c.gridy;
	    reset = new Button("Reset");
	    reset.addActionListener(this);
		c.insets = new Insets(10, 0, 0, 0);
	    this.add(reset, c);
	    
	    // after adding all components, invoke layout manager
	    this.validate();
	}


	/**
	 * Set super class (usually a PjProject_IP) in which this inspector
	 * is used as information panel.
     * If this method is overwritten to obtain information about the geometry
     * or to set this geometry in the super class, the super method must be kept for 
     * inspectors to work properly.
     * @param parent super class in which this class is used for information display.
	 */
	public void setParent(PsUpdateIf parent) {
		super.setParent(parent);
	    // The cast throws ClassCastException when the parent is not a PjRetargeting.
	    associatedProject = (PjRetargeting)parent;
	}

	public void init() {
		super.init();
		
		// restrict lower bounds of user values
		importance.setDefBounds(0.5, 50.0, 0.5, 0.5);
		importance.setDefValue(10.0);
		importance.init();
		
		userValue.setDefBounds(0.0, 1.0, 0.05, 0.05);
		userValue.setDefValue(0.5);
		userValue.init();

		// Runs the full refresh branch of update, which also fills the module chooser for the
		// first time.
		update(associatedProject);
	}
	
    /**
     * This method is called to update the associated geometry.
     * Here, one also should check for events of inspectors in this panel.
     * @param event contains info about source of event
     * @return whether update was successful.
     */
	public boolean update(Object event) {	
		// The full refresh returns true at once and does not call super.update.
		if (event==associatedProject) {
			autoCamera.setState(associatedProject.isAutoCamera());
			showGradients.setState(associatedProject.isShowGradients());
			showAxes.setState(associatedProject.isShowAxes());
			niceLooks.setState(associatedProject.isNiceLooks());
			// The preserve option is cleared on every refresh instead of being read from the
			// project.
			preserveGeometryData.setState(false);
			importance.setValue(associatedProject.measureGeometry.getImportance());
			autoRetarget.setState(associatedProject.isAutoRetarget());
			
			// Chooser items and mapping are rebuilt in list order, e.g. modules of types 3 and 1
			// give mapping [3, 1], and a selected module of type 1 selects item 1.
			moduleChooser.removeAll();
			LinkedList<RetargetingModule> modules = associatedProject.modules;
			moduleTypeMapping = new int[modules.size()];
			int typeIndex = 0;
			for (RetargetingModule module : modules) {
				moduleChooser.add(module.getName());
				moduleTypeMapping[typeIndex++] = module.getType();
			}
			// Throws IllegalArgumentException when the selected module's type is not among the
			// listed modules.
			moduleChooser.select(moduleTypeToIndex(associatedProject.selectedModule.getType()));
			
			updateModulePanel();
			return true;
		} else if (event==importance) {
			// After passing the new importance on, control falls through to super.update.
			associatedProject.setImportance(importance.getValue());
		}
		return super.update(event);
	}

	public void actionPerformed(ActionEvent event) {
		Object source = event.getSource();
		
		if (source == importProject) {
			// Each handled confirm code first removes every displayed geometry, so at most the
			// geometry added afterwards is shown.
			switch (importProject.getConfirm()) {
			case 0 :
				if (associatedProject.getNumGeometries() != 0) {
					associatedProject.removeGeometries();
				}
				// Only a PgElementSet is accepted, and the project receives a clone of it;
				// otherwise the project's current geometry is added back so the view is not left
				// empty.
				if ((importProject.getGeometry()) != null && (importProject.getGeometry() instanceof PgElementSet)) {
					associatedProject.setGeometry((PgElementSet)importProject.getGeometry().clone());
				} else {
					PsDebug.warning("Geometry could not be loaded:\n The selected geometry must be an instance of PgElementSet.");

					if (associatedProject.getGeometry() != null) {
						associatedProject.addGeometry(associatedProject.getGeometry()); // maintain old geometry
					}
				}
				break;
			case 1 :
				if (associatedProject.getNumGeometries() != 0) {
					associatedProject.removeGeometries();
				}
				// This code changes no input and only redisplays the project's current geometry.
				if (associatedProject.getGeometry() != null) {
					associatedProject.addGeometry(associatedProject.getGeometry()); // maintain old geometry
				}
				break;
			case 2 :
				if (associatedProject.getNumGeometries() != 0) {
					associatedProject.removeGeometries();
				}
				if (importProject.getGeometry() != null) {
					// Unlike code 0, the importer's geometry is added directly, without cloning or
					// the PgElementSet check.
					associatedProject.addGeometry(importProject.getGeometry());
				}
				break;
			default :break;
			}
		}
		
		// The checks are separate ifs, but a source is one object, so at most one of them matches.
		if (source == useCurrentGeometry) {
			if (preserveGeometryData.getState()) {
				// With the preserve option the current geometry is wrapped in a new
				// RetargetingGeometry as input; without it the geometry is passed to setGeometry.
				associatedProject.setInputGeometry(new RetargetingGeometry(associatedProject.geometry));
			} else {
				associatedProject.setGeometry(associatedProject.geometry);
			}
		}
		if (source == setUserValues) {
			associatedProject.setUserValues(userValue.getValue());
		}
		if (source == addUserValues) {
			associatedProject.addUserValues(userValue.getValue());
		}
		if (source == setImportant) {
			associatedProject.setImportantElements();
		}
		
		if (source == retarget) {
			associatedProject.retarget();
		}
		
		if (source == restoreGeometry) {
			associatedProject.restoreGeometry();
		}
		
		if(source == saveScreenshot) {
			// A throwaway Frame serves as owner for the file dialog, and both are disposed once
			// the dialog returns.
			Frame imageSaverOwner = new Frame();
			FileDialog imageSaver = new FileDialog(imageSaverOwner, "Save the Result", FileDialog.SAVE);
			imageSaver.setDirectory(".\\images\\output");
			imageSaver.setFile("result");
			// setVisible blocks until the user closes this dialog, so getFile can be read right
			// after.
			imageSaver.setVisible(true);
			
			// getFile is null when the dialog is cancelled, and then no screenshot is written.
			if(imageSaver.getFile() != null)
				associatedProject.saveScreenshot(imageSaver.getDirectory() + imageSaver.getFile());
			imageSaver.dispose();
			imageSaverOwner.dispose();
		}
		
		if (source == reset) { 
			// Reset reinitialises the project itself; the panel's widgets are not touched here.
			associatedProject.init();
		}
	}

	/**
	 * This method is called if any item selection state has been changed. 
	 */
	public void itemStateChanged(ItemEvent event) {
		Object source = event.getSource();
		
		if (source == moduleChooser) {
			// The chooser position is turned into a module type, e.g. with mapping [3, 1]
			// selecting item 0 requests module type 3.
			associatedProject.setSelectedModule(moduleTypeMapping[moduleChooser.getSelectedIndex()]);
			updateModulePanel();
			
		} else if (source == showGradients) {
			associatedProject.setShowGradients(showGradients.getState());
			
		} else if (source == showAxes) {
			associatedProject.setShowAxes(showAxes.getState());
			
		} else if (source == autoCamera) {
			associatedProject.setAutoCamera(autoCamera.getState());
			
		} else if (source == niceLooks) {
			associatedProject.setNiceLooks(niceLooks.getState());
			
		} else if (source == preserveGeometryData) {
			// state is only read when the current geometry is set as input
			
		} else if (source == autoRetarget) {
			associatedProject.setAutoRetarget(autoRetarget.getState());
			
		}
	}
	
	/*
	 * Updates the modules panel.
	 */
	protected void updateModulePanel() {
		// The old module panel is removed first so only the selected module's info panel is shown.
		modulePanel.removeAll();
		modulePanel.add(associatedProject.selectedModule.getInfoPanel());
		modulePanel.validate();
		
		// Validation runs outward to the parent so the surrounding layout adapts to the new
		// panel's size; the parent is null while the panel is not attached.
		this.validate();
		if (this.getParent() != null)
			this.getParent().validate();
	}
	
	protected int moduleTypeToIndex(int moduleType) {
		// Linear search returning the first chooser position whose type matches; an unknown type
		// raises IllegalArgumentException.
		for (int i = 0; i < moduleTypeMapping.length; ++i) {
			if (moduleTypeMapping[i] == moduleType)
				return i;
		}
		throw new IllegalArgumentException();
	}
	
	protected int indexToModuleType(int index) {
		// Only the upper bound is checked here, and indices at or past the mapping length raise
		// IllegalArgumentException.
		if (index < moduleTypeMapping.length)
			return moduleTypeMapping[index];
		throw new IllegalArgumentException();
	}
}
