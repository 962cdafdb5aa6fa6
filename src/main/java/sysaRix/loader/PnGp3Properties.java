/*
 * Panel of save options for the tree format: binary output, a link to a geometry file name, and
 * whether to save the field and the covering. Each getter reads the widget state at call time, so
 * it returns what the user last set in the save dialog. Binary, field and covering start switched
 * on and the link starts switched off.
 */
package sysaRix.loader;

import java.awt.Checkbox;
import java.awt.TextField;

import jv.object.PsPanel;

public class PnGp3Properties extends PsPanel {

    private Checkbox m_binaryBox;
    private Checkbox m_linkBox;
    private Checkbox m_fieldBox, m_coveringBox;
    private TextField m_linkField;
    
    public PnGp3Properties() {
        // The widgets must exist before the defaults below can be set on them.
        makeLayout();
        
        // Set some defaults
        m_binaryBox.setState(true);
        m_linkBox.setState(false);
        m_fieldBox.setState(true);
        m_coveringBox.setState(true);
    }
    
    private void makeLayout() {
        
        add(m_binaryBox = new Checkbox("Binary"));
        
        addLine(1);
        addSubTitle("Save:");
        
        add(m_linkBox = new Checkbox("Link to geometry:"));
        add(m_linkField = new TextField());
        add(m_fieldBox = new Checkbox("Field"));
        add(m_coveringBox = new Checkbox("Covering"));
    }

    public boolean getBinary() {
        return m_binaryBox.getState();
    }
    
    public boolean getUseGeometryLink() {
        return m_linkBox.getState();
    }
    
    public String getGeometryLink() {
        return m_linkField.getText();
    }
    
    public boolean getSaveField() {
        return m_fieldBox.getState();
    }
    
    public boolean getSaveCovering() {
        return m_coveringBox.getState();
    }
}
