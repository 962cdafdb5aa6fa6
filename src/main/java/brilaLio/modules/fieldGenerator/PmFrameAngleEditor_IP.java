/*
 * Builds the control panel for a frame-angle editor. It has four rotation buttons, a "+L" and a
 * "+R" for blue and for red, plus Load, Save and Continue buttons, and each one reports to this
 * panel's actionPerformed. setParent stores the editor and builds the layout, so it must succeed
 * before any button is pressed, since actionPerformed calls the editor directly. A rotation button
 * sets the arrow colour (true for blue) and the direction (true for left) on the editor, then asks
 * it to update. Continue wakes a thread waiting on the editor's m_continueWaiter, while Load and
 * Save pass the work to the editor.
 */
package brilaLio.modules.fieldGenerator;

import java.awt.Button;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Label;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;

import jv.object.PsDebug;
import jv.object.PsPanel;
import jv.object.PsUpdateIf;

public class PmFrameAngleEditor_IP extends PsPanel implements ActionListener {

    protected PmFrameAngleEditor        m_frameAngleEditor;
    protected Button                    m_bRotLeftBlue, m_bRotRightBlue, m_bRotLeftRed, m_bRotRightRed, m_continueButton;
    protected Button m_inFrameField;
    protected Button m_outFrameField;

    public PmFrameAngleEditor_IP() {
        m_bRotLeftBlue = new Button("+L");
        m_bRotRightBlue = new Button("+R");
        m_bRotLeftRed = new Button("+L");
        m_bRotRightRed = new Button("+R");
        m_continueButton = new Button("Continue");
        
        m_inFrameField = new Button("Load...");
        m_outFrameField = new Button("Save...");
        
        m_inFrameField.addActionListener(this);
        m_outFrameField.addActionListener(this);

        m_continueButton.addActionListener(this);
        
        m_bRotLeftBlue.addActionListener(this);
        m_bRotRightBlue.addActionListener(this);
        m_bRotLeftRed.addActionListener(this);
        m_bRotRightRed.addActionListener(this);

        // init runs only when this exact class is created, so a subclass can call it itself after
        // its own constructor has set up its fields.
        if (getClass() == PmFrameAngleEditor_IP.class) {
            init();
        }
    }

    public void init() {
        super.init();
        // A 20-pixel square keeps the short "+L"/"+R" labels compact inside their flow rows.
        int size = 20;
        m_bRotLeftBlue.setPreferredSize(new Dimension(size, size));
        m_bRotRightBlue.setPreferredSize(new Dimension(size, size));
        m_bRotLeftRed.setPreferredSize(new Dimension(size, size));
        m_bRotRightRed.setPreferredSize(new Dimension(size, size));
    }

    public void setParent(PsUpdateIf parent) {
        // A null parent is ignored, and a parent that is not an editor is rejected with a warning;
        // in both cases the stored editor and the layout stay as they were.
        if (parent == null)
            return;
        if (!(parent instanceof PmFrameAngleEditor)) {
            PsDebug.warning("Parent has to be of type PmFrameAngleEditor");
            return;
        }
        super.setParent(parent);
        m_frameAngleEditor = (PmFrameAngleEditor) parent;
        makeLayout();
    }

    public void makeLayout() {
        // Clearing first lets a repeated setParent rebuild the panel instead of adding the buttons
        // a second time.
        this.removeAll();
        this.setInsetSize(0);
        
        this.add(m_inFrameField);
        
        // Each colour row is a labelled flow panel that wraps a second flow panel holding that
        // colour's two rotation buttons.
        PsPanel blue = new PsPanel();
        blue.setLayout(new FlowLayout());
        blue.add(m_bRotLeftBlue);
        blue.add(m_bRotRightBlue);
        PsPanel blueLabel = new PsPanel();
        blueLabel.setLayout(new FlowLayout());
        blueLabel.add(new Label("Blue"));
        blueLabel.add(blue);
        this.add(blueLabel);

        PsPanel red = new PsPanel();
        red.setLayout(new FlowLayout());
        red.add(m_bRotLeftRed);
        red.add(m_bRotRightRed);
        PsPanel redLabel = new PsPanel();
        redLabel.setLayout(new FlowLayout());
        redLabel.add(new Label("Red"));
        redLabel.add(red);
        this.add(redLabel);

        PsPanel bcont = new PsPanel(new FlowLayout());
        bcont.add(m_inFrameField);
        bcont.add(m_outFrameField);
        bcont.add(m_continueButton);
        this.add(bcont);
    }

    public boolean update(Object event) {

        // Until an editor is attached, events are acknowledged with true and never reach the
        // superclass.
        if (m_frameAngleEditor == null) {
            PsDebug.notify("missing parent");
            return true;
        }
        return super.update(event);
    }

    public void actionPerformed(ActionEvent actionEvent) {
        Object event = actionEvent.getSource();
        // Passing the editor itself as the event to update tells it that its own arrow and
        // rotation settings have changed.
        if (event == m_bRotLeftBlue) {
            m_frameAngleEditor.setArrow(true);
            m_frameAngleEditor.setRotation(true);
            m_frameAngleEditor.update(m_frameAngleEditor);
        } else if (event == m_bRotRightBlue) {
            m_frameAngleEditor.setArrow(true);
            m_frameAngleEditor.setRotation(false);
            m_frameAngleEditor.update(m_frameAngleEditor);
        } else if (event == m_bRotLeftRed) {
            m_frameAngleEditor.setArrow(false);
            m_frameAngleEditor.setRotation(true);
            m_frameAngleEditor.update(m_frameAngleEditor);
        } else if (event == m_bRotRightRed)
	    {
            m_frameAngleEditor.setArrow(false);
            m_frameAngleEditor.setRotation(false);
            m_frameAngleEditor.update(m_frameAngleEditor);
        }
        // A separate if chain handles the non-rotation buttons; since each source matches at most
        // one button, only one branch runs per click.
        if (event == m_continueButton) {
            // notify is only legal while holding the object's monitor, and it wakes at most one
            // thread blocked in wait on it.
            synchronized (m_frameAngleEditor.m_continueWaiter) {
                m_frameAngleEditor.m_continueWaiter.notify();
            }
        }else if (event == m_inFrameField)
	    {
	    	try{
	    		m_frameAngleEditor.loadFrameField();
	    	}catch (IOException e){
	    		e.printStackTrace();
	    	}
	    	
	    }else if (event == m_outFrameField)
	    {
	    	m_frameAngleEditor.saveFrameField();
	    }
	}
	
}
