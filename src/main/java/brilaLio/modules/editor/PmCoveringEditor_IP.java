/*
 * Builds the info panel of the covering editor. Buttons forward to editor operations, a radio
 * group picks the edit mode, and a scrollable list shows one row per sharp constraint. setParent
 * accepts only a PmCoveringEditor and then builds the layout, which reads the editor's edit mode
 * and constraint display. An update whose event is the editor itself rebuilds the rows if the
 * constraint count changed and refills them from PgSharpConstraints. Checkbox changes write back
 * into those constraints and then update the geometry.
 */
package brilaLio.modules.editor;

import brilaLio.apps.PwParameterizerBase;
import brilaLio.geom.PgSharpConstraints;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Checkbox;
import java.awt.CheckboxGroup;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.ScrollPane;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import jv.object.PsDebug;
import jv.object.PsPanel;
import jv.object.PsStackLayout;
import jv.object.PsUpdateIf;

/**
 * Info panel to interactively add frame field constraints
 *
 */
public class PmCoveringEditor_IP extends PsPanel  implements ActionListener, ItemListener {

	/**
     * Reference to parent.
     */
	protected PmCoveringEditor 		m_pmCoveringEditor;
	
	protected Button				m_restartWithCurrentFramefieldButton;
	protected Button				m_makeFramesFromTextureGradientButton;
	protected Button				m_smoothCurrentFramefieldButton;
	protected Button				m_createSparseComplexButton;
	protected Button				m_pushVectorsFromIntsButton;

	protected Button				m_removeTrustButton;
	
	protected Button 				m_removeMarkedConstrButton;
	/**
	 * Holds one row per constraint, stacked vertically; it is emptied and refilled whenever the
	 * constraint count changes.
	 */
	protected Panel 				m_constraintPanel = new Panel(new PsStackLayout(0));
	/**
	 * The per-constraint widget arrays are indexed by constraint number and always replaced
	 * together, so their lengths match; they stay null until updateConstraints sees a nonzero
	 * count.
	 */
	private Checkbox[]				m_markBox;
	private Checkbox[]				m_hardBox;
	private Checkbox[]				m_enabledBox;
	private TextField[]				m_layerField;
	private TextField[]				m_editValueField;
	
	/**
	 * Radio boxes for edit modes 0, 1 and 2; itemStateChanged maps each to setEditModus.
	 */
	private Checkbox 				m_moveSingulsBox;
	private Checkbox 				m_addConstrBox;
	private Checkbox 				m_addSingulsBox;
	
    

    /**
     * init runs here only when the runtime class is exactly this one; a subclass constructor is
     * left to call it itself.
     */
    public  PmCoveringEditor_IP()    {
        super();
        if(this.getClass() == PmCoveringEditor_IP.class) {
            this.init();
        }
    }

    public void init() {
        super.init(); 
    }
    
    /**
     * A null or wrongly typed parent is ignored and m_pmCoveringEditor stays unset, so later
     * updates only report the missing parent.
     */
    public void setParent(PsUpdateIf parent) {
    	if(parent == null)
    		return;
        if ((parent instanceof PmCoveringEditor) == false) {
            PsDebug.warning("Parent has to be of type PmCoveringEditor");
            return;
        }    
        super.setParent(parent);
        m_pmCoveringEditor = (PmCoveringEditor) parent; 
        // The layout reads fields of the editor, so it can only be built once the parent is
        // stored.
        makeLayout();
    }
    
    public void makeLayout() {
        // Clears earlier children so that repeated calls do not stack duplicate widgets.
        this.removeAll();
        setInsetSize(0);
        
        addSubTitle("Trust Region");
        Panel p = new Panel();
        p.add(m_removeTrustButton = new Button("Remove marked elements from Trustregion"));
        m_removeTrustButton.addActionListener(this);
        add(p);
                
        
        addSubTitle("Initial Pick");
        p = new Panel(new GridLayout(1,3));
        // One shared CheckboxGroup makes the three boxes exclusive; the box whose mode equals
        // m_editModus starts selected, and none does if the mode is outside 0 to 2.
        CheckboxGroup g = new CheckboxGroup();
        p.add(m_moveSingulsBox = new Checkbox("Move Singularities", m_pmCoveringEditor.m_editModus == 0, g) );
        m_moveSingulsBox.addItemListener(this);
        p.add(m_addConstrBox = new Checkbox("Add Constraints", m_pmCoveringEditor.m_editModus == 1, g) );
        m_addConstrBox.addItemListener(this);
        p.add(m_addSingulsBox = new Checkbox("Add Singularities", m_pmCoveringEditor.m_editModus == 2, g) );
        m_addSingulsBox.addItemListener(this);
        add(p);
        
        p = new Panel();

        
        p.add(m_restartWithCurrentFramefieldButton = new Button("Restart (keep framefield and matching)"));
        m_restartWithCurrentFramefieldButton.addActionListener(this);

        p.add(m_makeFramesFromTextureGradientButton = new Button("Create framefield from texture gradient"));
        m_makeFramesFromTextureGradientButton.addActionListener(this);
        
        p.add(m_smoothCurrentFramefieldButton = new Button("Smooth current framefield"));
        m_smoothCurrentFramefieldButton.addActionListener(this);
  
        p.add(m_createSparseComplexButton = new Button("Create sparse complex"));
        m_createSparseComplexButton.addActionListener(this);

        p.setPreferredSize(new Dimension( p.getWidth(), 140));
        add(p);
        
        addSubTitle("Constraints");
        add(m_pmCoveringEditor.m_showConstraints.getInfoPanel());
       
        // The scroll pane gets 250 pixels of preferred height inside a 300-pixel panel, so a long
        // constraint list scrolls instead of growing the panel.
        ScrollPane sp = new ScrollPane();
        sp.setPreferredSize(new Dimension( sp.getWidth(), 250));
        sp.add(m_constraintPanel);
        
        p = new Panel(new BorderLayout());
        p.setPreferredSize(new Dimension( sp.getWidth(), 300));
        p.add(sp, BorderLayout.CENTER);
        p.add(new Label(), BorderLayout.SOUTH);
        
        add(p);
        
        p = new Panel(new BorderLayout());
        p.add(m_removeMarkedConstrButton = new Button("Remove marked constraints"));
        m_removeMarkedConstrButton.addActionListener(this);
                
        add(p);
    }
    

    
    /**
     * Overwritten superclass method.
     * Called by parent.
     */
    public  boolean update(Object event) {
        // Without a parent nothing can be refreshed, so true is returned without passing the event
        // to the superclass.
        if(m_pmCoveringEditor == null) {
            PsDebug.notify("missing parent");
            return true;
        }
        // Only an event from the editor itself refreshes the constraint rows; every event, that
        // one included, then goes on to the superclass.
        if(event == m_pmCoveringEditor) {
        	updateConstraints();
        }
		
        return super.update(event);
    }
    
    /**
     * Rows are rebuilt only when the count differs from the current array length; otherwise the
     * existing widgets are kept and only refilled. Example: going from 3 to 4 constraints removes
     * the listeners of the 3 old rows, empties the panel and creates 4 new rows, while staying at
     * 4 only rewrites states and text.
     */
    private void updateConstraints() {
    	if(m_pmCoveringEditor.getGeometry() == null)
    		return;
    	PgSharpConstraints constr = m_pmCoveringEditor.getGeometry().getSharpConstraints();
    	if(constr == null)
    		return;
    	int num = constr.getNumConstraints();
    	int oldNum = m_markBox == null ? 0 : m_markBox.length;
    	if(num != oldNum) {
    		// Listeners come off the old checkboxes before they are dropped, so discarded boxes no
    		// longer call back into this panel.
    		for(int k = 0; k < oldNum; ++k) {
    			m_markBox[k].removeItemListener(this);
    			m_hardBox[k].removeItemListener(this);
    			m_enabledBox[k].removeItemListener(this);
    		}
    		m_constraintPanel.removeAll();
    		m_markBox = new Checkbox[num];
    		m_hardBox = new Checkbox[num];
    		m_enabledBox = new Checkbox[num];
    		m_layerField = new TextField[num];
    		m_editValueField = new TextField[num];
    		
    		for(int k = 0; k < num; ++k) {
    			Panel p = new Panel(new FlowLayout(FlowLayout.LEFT));
    			p.add(m_markBox[k] = new Checkbox(k+""));
    			m_markBox[k].addItemListener(this);
    			p.add(new Label(constr.isBoundary(k) ? "B" : "I"));
    			p.add(m_hardBox[k] = new Checkbox("Hard"));
    			m_hardBox[k].addItemListener(this);
    			p.add(m_enabledBox[k] = new Checkbox("Enabled"));
    			m_enabledBox[k].addItemListener(this);
    			// The layer is shown read-only; the value field beside it is editable and is read
    			// back by setConstraintValues.
    			p.add(m_layerField[k] = new TextField(1));
    			m_layerField[k].setEditable(false);
    			p.add(m_editValueField[k] = new TextField(4));
    			m_constraintPanel.add(p);
    		}
    		// Invalidating the list and validating the enclosing container lays out the newly
    		// added rows.
    		m_constraintPanel.invalidate();
    		getParent().validate();
    	}
    	// In AWT, setState does not fire item events, so this refresh does not loop back into
    	// itemStateChanged.
    	for(int k = 0; k < num; ++k) {
    		m_markBox[k].setState(constr.isMarked(k));
    		m_hardBox[k].setState(constr.isHard(k));
    		m_enabledBox[k].setState(constr.isEnabled(k));
    		m_layerField[k].setText(constr.getLayer(k)+"");
    		m_editValueField[k].setText(constr.getConstraintValue(k)+"");
    	}
    	
    	// Passes the geometry's show-constraints state to the parameterizer so its display follows
    	// the refreshed list.
    	m_pmCoveringEditor.getParameterizer().showSharpConstraints(m_pmCoveringEditor.getGeometry().m_showSharpConstraints.getState());
    }
    
    /**
     * Copies each value field into the constraint with the same index, which assumes the rows were
     * built by updateConstraints for the current count. Double.valueOf throws
     * NumberFormatException on text that is not a number, such as an empty field.
     */
    private void setConstraintValues() {
    	if(m_pmCoveringEditor.getGeometry() == null)
    		return;
    	PgSharpConstraints constr = m_pmCoveringEditor.getGeometry().getSharpConstraints();
    	if(constr == null)
    		return;
    	int num = constr.getNumConstraints();
    	for(int k = 0; k < num; ++k) {
    		constr.setConstraintValue(k, Double.valueOf(m_editValueField[k].getText()));
    	}
    }
    
    /**
     * Each button maps to one editor operation; events that arrive before a parent is set are
     * ignored.
     */
    public void actionPerformed(ActionEvent event) {
        if ((m_pmCoveringEditor == null))
        	return;
            
        Object source = event.getSource();
        
        if(source == m_makeFramesFromTextureGradientButton) {
        	m_pmCoveringEditor.createFrameFieldFromTexture();
        }
        else if(source == m_restartWithCurrentFramefieldButton) {
        	// Typed values are written into the constraints first, so the restart works with them.
        	setConstraintValues();
        	m_pmCoveringEditor.restartWithCurrentFrameField();
        }
        else if(source == m_smoothCurrentFramefieldButton) {
        	m_pmCoveringEditor.smoothCurrentFrameField();
        }
        else if(source == m_createSparseComplexButton) {
        	m_pmCoveringEditor.createBaseComplex();
        }
        else if(source == m_removeTrustButton) {
        	m_pmCoveringEditor.removeTrust();
        }
        else if(source == m_pushVectorsFromIntsButton) {
        	m_pmCoveringEditor.moveVerticesFromInts();
        }
        else if(source == m_removeMarkedConstrButton) {
        	// After removal, the parameterizer is flagged to refresh its sharp constraints and
        	// then updated with itself as the event.
        	m_pmCoveringEditor.removeMarkedConstr();
        	PwParameterizerBase wParm = m_pmCoveringEditor.getParameterizer();
        	wParm.setUpdateSharpConstraints(true);
        	wParm.update(wParm);
        }
    }
    
    /**
     * Events from the three mode boxes map to modes 0, 1 and 2; any other source is matched by
     * identity against the per-constraint checkboxes.
     */
    public void itemStateChanged(ItemEvent e) {
    	Object source = e.getSource();
    	if(source == m_moveSingulsBox)
    		m_pmCoveringEditor.setEditModus(0);
    	else if(source == m_addConstrBox)
    		m_pmCoveringEditor.setEditModus(1);
    	else if(source == m_addSingulsBox)
    		m_pmCoveringEditor.setEditModus(2);
    	else {
    		int num = m_markBox == null ? 0 : m_markBox.length;
    		PgSharpConstraints constr = m_pmCoveringEditor.getGeometry().getSharpConstraints();
    		PwParameterizerBase wParm = m_pmCoveringEditor.getParameterizer();
    		for(int k = 0; k < num; ++k) {
    			// Marking or enabling a constraint also flags the parameterizer to refresh sharp
    			// constraints, while the hard flag changes only the constraint itself.
    			if(source == m_markBox[k]) {
    				constr.setMarked(k, m_markBox[k].getState());
    				wParm.setUpdateSharpConstraints(true);
    			}
    			else if(source == m_hardBox[k]) {
    				constr.setHard(k, m_hardBox[k].getState());
    			}
    			else if(source == m_enabledBox[k]) {
    				constr.setEnabled(k, m_enabledBox[k].getState());
    				wParm.setUpdateSharpConstraints(true);
    			}
    		}
    		// The geometry is updated after every non-mode checkbox event, even one that matches
    		// no row.
    		m_pmCoveringEditor.getGeometry().update(m_pmCoveringEditor.getGeometry());
    	}
    }
    

}
