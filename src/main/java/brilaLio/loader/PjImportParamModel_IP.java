/*
 * AWT panel that drives a PjImportParamModel through a filename text field and the Load and "Save
 * as..." buttons. All three report to actionPerformed. setParent must bind the model before any
 * action, because every handler reads m_pjImportParamModel. A successful load shows the stored
 * file name in the field and fires action 1001 "OK" on the model. update calls from that model
 * refresh the field the same way.
 */
package brilaLio.loader;

import java.awt.Button;
import java.awt.FileDialog;
import java.awt.FlowLayout;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import jv.object.PsConfig;
import jv.object.PsDebug;
import jv.object.PsPanel;
import jv.object.PsUpdateIf;

public class PjImportParamModel_IP extends PsPanel implements ActionListener {

    // Instance Variables:
    // ===================

    /**
     * Pointer to corresponding modelling/editing project.
     */
    private PjImportParamModel m_pjImportParamModel;

    /**
     * Filename input text field.
     */
    private TextField m_filenameField;

    /**
     * Button for loading file.
     */
    private Button m_loadButton;

    /**
     * Button for saving file.
     */
    private Button m_saveButton;

    // Methods:
    // ========

    /**
     * Constructor of panel.
     */
    public PjImportParamModel_IP() {
	// init runs here only for this exact class, so a subclass has to call init after its own
	// setup.
	if (getClass() == PjImportParamModel_IP.class)
	    init();
    }

    /**
     * Overridden method to create user interface.
     */
    public void init() {
	super.init();
	
	// Create text field for filename.
	m_filenameField = new TextField(22);
	// Pressing Enter in the field triggers actionPerformed, which loads the typed path.
	m_filenameField.addActionListener(this);
	
	// Add text field.
	add(m_filenameField);
	Panel p=new Panel(new FlowLayout(FlowLayout.CENTER));

	// Create button for loading file.
	m_loadButton = new Button("Load");
	m_loadButton.addActionListener(this);
	// Add button.
	p.add(m_loadButton);
	
	// Create button for saving file.
	m_saveButton = new Button("Save as...");
	m_saveButton.addActionListener(this);
	// Add button.
	p.add(m_saveButton);
	add(p);
    }

    /**
     * Set corresponding parent project.
     */
    public void setParent(PsUpdateIf parent) {
	// A parent of another type is rejected, and m_pjImportParamModel keeps its previous value.
	if (!(parent instanceof PjImportParamModel)) {
	    PsDebug.warning("Parent must be instance of PjImportParamModel");
	    return;
	}
	super.setParent(parent);
	m_pjImportParamModel = (PjImportParamModel)parent;
    }

    /**
     * Update method should be called, when parent sends notification that it
     * was changed.
     */
    public boolean update(Object event) {
	// Only events whose source is the bound model refresh the field; null and other events go to
	// the superclass.
	if (event == null) {
	    return super.update((Object)null);
	} else if (event == m_pjImportParamModel) {
	    m_filenameField.setText(m_pjImportParamModel.getFileName());
	    return true;
	} else
	    return super.update(event);
    }

    /**
     * Action performed when a button or other components are pressed.
     */
    public void actionPerformed(ActionEvent e) {
	Object source = e.getSource();
	
	if (source == m_loadButton) {
	    FileDialog fileDialog = new FileDialog(PsConfig.getFrame(),
		    "Open parameterization", FileDialog.LOAD);
	    fileDialog.setDirectory(".");
	    // The ".gp" pattern is offered only when the model is in ".gp" save mode.
	    if (m_pjImportParamModel.m_saveAsGp)
		fileDialog.setFile("*.gp;*.jvx;*.obj;*.stl;*.wrl;*.byu");
	    else 
		fileDialog.setFile("*.jvx;*.obj;*.stl;*.wrl;*.byu");
	    
	    fileDialog.setVisible(true);
	    // A cancelled dialog leaves getFile null, so nothing is loaded.
	    if (fileDialog.getFile() == null) {
		fileDialog.dispose();
		return;
	    }
	    // Joins directory and file, adding "/" only if the directory lacks a separator: "data" and
	    // "a.gp" give "data/a.gp", and "data\" gives "data\a.gp".
	    String filename = fileDialog.getDirectory();
	    if (filename == null)
		filename = fileDialog.getFile();
	    else if (!filename.endsWith("/") && !filename.endsWith("\\"))
		filename += "/" + fileDialog.getFile();
	    else
		filename += fileDialog.getFile();
	    fileDialog.dispose();
	    if (filename == null)
		return;

	    if (m_pjImportParamModel.load(filename)) {
		m_filenameField.setText(m_pjImportParamModel.getFileName());
		// Action 1001 "OK" is fired only after a successful load.
		m_pjImportParamModel.fireAction(1001, "OK");
	    }
	} else if (source == m_filenameField) {
	    // Surrounding spaces are trimmed, and an empty field is ignored.
	    String filename = m_filenameField.getText().trim();
	    if ( filename.length() > 0 ){
		if (m_pjImportParamModel.load(filename)) {
		    m_filenameField.setText(m_pjImportParamModel.getFileName());
		    m_pjImportParamModel.fireAction(1001, "OK");
		}
	    }
	} else if (source == m_saveButton) {
	    if (m_pjImportParamModel.getGeometry() == null) {
		PsDebug.warning("No geometry available");
		return;
	    }
	    // Outside application mode no dialog is shown, and the geometry is saved to this default
	    // name.
	    String filename = ".obj";
	    if (PsConfig.isApplication()) {
		FileDialog fileDialog = new FileDialog(PsConfig.getFrame(),
			"Save parameterization", FileDialog.SAVE);
		fileDialog.setDirectory(".");
		String ext = m_pjImportParamModel.m_saveAsGp ? ".gp" : ".obj";
		fileDialog.setFile("*" + ext);
		fileDialog.setVisible(true);
		if (fileDialog.getFile() == null) {
		    fileDialog.dispose();
		    return;
		}
		// Here the directory and file are joined directly, without the separator check used for
		// loading.
		filename = fileDialog.getDirectory() + fileDialog.getFile();
		fileDialog.dispose();
		// The expected extension is appended if missing: "mesh" becomes "mesh.gp" in ".gp" mode.
		if (!filename.endsWith(ext))
		    filename += ext;
		if (m_pjImportParamModel.saveFile(filename)) {
		    m_filenameField.setText(filename);
		}
	    } else {
		// The result is ignored, and the text field is left unchanged.
		m_pjImportParamModel.saveFile(filename);
	    }
	}
    }
}
