/*
 * Inspector panel for PjImportParamModel3D with a file name field, a Load button and a "Save
 * as..." button. Its widgets are built only once setParent accepts a PjImportParamModel3D, so the
 * field and buttons exist only after that call. Loading through the dialog, or by pressing Enter
 * in the field, calls the model's load and, on success, shows the model's file name and fires
 * action 1001 with "OK". Saving asks for a target file with a PnGp3Properties panel attached to
 * the dialog and hands those settings to saveFile.
 */
package sysaRix.loader;

import sysaRix.util.PnFileDialogWithProperties;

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

public class PjImportParamModel3D_IP extends PsPanel implements ActionListener {
    
    private PjImportParamModel3D m_pjImportParamModel;
    private TextField m_filenameField;    
    private Button m_loadButton, m_saveButton;
        
    /**
     * init runs here only when the object is exactly this class, not a subclass.
     */
    public PjImportParamModel3D_IP() {
        if (getClass() == PjImportParamModel3D_IP.class)
            init();
    }

    /**
     * Initialize the inspector.
     */
    public void init() {
        super.init();
    }
    
    private void makeLayout() {
                
        add(m_filenameField = new TextField(22));
        // Before any load the model has no file name, so the field starts empty.
        m_filenameField.setText(m_pjImportParamModel.getFileName() == null ?
                                "" : m_pjImportParamModel.getFileName());
        m_filenameField.addActionListener(this);

        Panel p = new Panel(new FlowLayout(FlowLayout.CENTER));        
        p.add(m_loadButton = new Button("Load"));
        m_loadButton.addActionListener(this);        
        p.add(m_saveButton = new Button("Save as..."));
        m_saveButton.addActionListener(this);
        
        add(p);        
        
    } 
    
    /**
     * Set parent of this panel.
     * @param parent PsUpdateIf
     */
    public void setParent(PsUpdateIf parent) {

        // Any other parent is refused with a warning, and the panel then stays without widgets.
        if (!(parent instanceof PjImportParamModel3D)) {
            PsDebug.warning("Parent must be instance of PjImportParamModel3D");
            return;
        }
        
        super.setParent(parent);
        
        m_pjImportParamModel = (PjImportParamModel3D)parent;
        makeLayout();
    }

    /**
     * Update when called from parent.
     * @param event Object
     */
    public boolean update(Object event) {

        // A null event goes to the superclass; an event from the model refreshes the shown file
        // name.
        if (event == null) 
            return super.update((Object)null);
        else if (event == m_pjImportParamModel) {
            
            m_filenameField.setText(m_pjImportParamModel.getFileName());
            return true;
        }
        return super.update(event);
    }
    
    
    /** 
        Implementation of ActionListener interface. 
        @param e ActionEvent to be handled
     */
    public void actionPerformed(ActionEvent e){

        Object source = e.getSource();

        if (source == m_loadButton) {
            
            FileDialog fileDialog = new FileDialog(PsConfig.getFrame(), "Open parameterization", FileDialog.LOAD);
            fileDialog.setDirectory(".");
            fileDialog.setFile("*.gp3;*.gp;*.jvx;*.obj");
            fileDialog.setVisible(true);
            if (fileDialog.getFile() == null) {
                fileDialog.dispose();
                return;
            }
            // Joins directory and file, adding "/" only when no separator ends the directory, e.g.
            // "/data" and "a.gp3" give "/data/a.gp3"; a null directory leaves the file name alone.
            String filename = fileDialog.getDirectory();
            if (filename == null) 
                filename = fileDialog.getFile();
            else if (!filename.endsWith("/") && !filename.endsWith("\\"))
                filename = filename + "/" + fileDialog.getFile();
            else
                filename = filename + fileDialog.getFile();
            fileDialog.dispose();
            if (filename == null) return;
            
            if (m_pjImportParamModel.load(filename)) {
                m_filenameField.setText(m_pjImportParamModel.getFileName());
                m_pjImportParamModel.fireAction(1001, "OK");
            }
            
        } else if (source == m_filenameField) {
            
            String filename = m_filenameField.getText().trim();
            
            // Blank input is ignored instead of being passed to load.
            if ((filename.length() > 0) && m_pjImportParamModel.load(filename)) {
                m_filenameField.setText(m_pjImportParamModel.getFileName());
                m_pjImportParamModel.fireAction(1001, "OK");
            }
            
        } else if (source == m_saveButton) {
            
            // The same panel instance is shown in the dialog and then passed to saveFile, so the
            // options the user set there are the ones used.
            PnGp3Properties properties = new PnGp3Properties();
            
            PnFileDialogWithProperties fileDialog = new PnFileDialogWithProperties(PsConfig.getFrame(), "Save parameterization", FileDialog.SAVE);
            fileDialog.setCustomComponent(properties);
            fileDialog.setDirectory(".");
            fileDialog.setFile("*.gp3");
            fileDialog.setVisible(true);
            if (fileDialog.getFile() == null) {
                // dialog was cancelled
                fileDialog.dispose();
                return;
            }
            String filename = fileDialog.getDirectory() + fileDialog.getFile();
            fileDialog.dispose();
            
            // Appends the extension when missing, e.g. "model" becomes "model.gp3".
            if (!filename.endsWith(".gp3")) 
                filename += ".gp3";           
            
            if (m_pjImportParamModel.saveFile(filename, properties)) {
                m_filenameField.setText(m_pjImportParamModel.getFileName());
            }
        }
    }
}
