/*
 * Modeless dialog that edits one PdColor through a colour picker. Each picker change is written
 * straight into the colour and announced, while Cancel restores the colour the dialog started
 * with. The default colour is taken in init, so it is refreshed whenever setParent attaches a new
 * colour.
 */
package belbeLix.color;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.WindowEvent;

import jv.number.PuColorPicker;
import jv.object.PsConfig;
import jv.object.PsDialog;
import jv.object.PsStackLayout;
import jv.object.PsUpdateIf;


public class PdColor_Dialog extends PsDialog
{
    protected PdColor         m_color;

    protected PuColorPicker   m_picker;

    public PdColor_Dialog(PdColor parent) {
        super(PsConfig.getFrame(), parent.getName(), false);
        setLayout(new PsStackLayout(5));
        m_color = parent;
        super.setParent(m_color);
        if (m_color != null) m_picker = new PuColorPicker(m_color.getColor());
        else m_picker = new PuColorPicker(null);
        m_picker.setParent(this);
        Dimension dim = m_picker.getPreferredSize();
        // Leaves 100 pixels below the picker for the bottom button row.
        setSize(dim.width, dim.height + 100);
        add(m_picker);
        add(getBottomButtons(5));
        if (getClass() == PdColor_Dialog.class) init();
    } 
    
    public void init() {
        super.init();
        // The default stored here is what reset restores on Cancel.
        m_picker.setDefColor(m_color.getColor());
        m_picker.setColor(m_color.getColor());
    }
    public void setParent(PsUpdateIf object) {
        super.setParent(object);
        m_color = (PdColor)object;
        init();
    }
    public boolean update(Object event) {
        if (event == null)
            return true;
        if (event == m_picker) {
            m_color.setColor(m_picker.getColor());
            m_color.update(m_color);
            return true;
        }
        // Events other than null or the picker are not handled here.
        return false;
    } 
    public void reset() {
        m_color.setColor(m_picker.getDefColor());
        m_color.update(m_color);
    } 
    public void actionPerformed(ActionEvent event) {
        Object source = event.getSource();
        if (source == m_bCancel)
            reset();
        // Every button, not only Cancel, detaches the dialog from its colour before the superclass
        // handles the event.
        m_parent = null;
        super.actionPerformed(event);
    } 
    public void windowClosed(WindowEvent event) {
        m_parent = null;
        super.windowClosed(event);
    } 
}
