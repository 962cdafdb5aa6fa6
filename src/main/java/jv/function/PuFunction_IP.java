/*
 * Shows a PuFunction's expressions as editable text rows and writes edited text back to it.
 * setParent must come first, since update and actionPerformed do nothing useful until m_function
 * is set. An update whose source is the function rebuilds one row per expression when the count
 * has changed, each a label such as x(u, v) plus a text field, and otherwise only refreshes the
 * field texts. Pressing Enter in a field parses its text into the matching expression and calls
 * the function's update with this panel as source.
 */
package jv.function;

import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import jv.object.PsDebug;
import jv.object.PsPanel;
import jv.object.PsUpdateIf;
import jv.velroLin.PsSlotLayout;

/**
 * This class defines an inspector panel for the PuFunction class.
 */

public class PuFunction_IP extends PsPanel implements ActionListener {

	/**
	 * Set only by setParent, which casts the parent, so a parent that is not a PuFunction fails
	 * there.
	 */
	protected PuFunction  m_function;
	protected int m_textLength = 10;
	protected TextField[] m_textExpr = null;
	/**
	 * Number of rows currently built; it starts at 0, so the first update builds the rows unless
	 * the function has no expressions.
	 */
	protected int m_numFunctions;
    protected PsPanel m_pFunction;
	protected int m_numSliders;
    protected PsPanel m_pSlider;


    /**
     * PuFunction_IP c'tor.
     */

    public PuFunction_IP() {
        // Only an exact PuFunction_IP initializes here; a subclass calls init itself.
        if (this.getClass() == PuFunction_IP.class) {
            this.init();
        }
    }


    /**
     * Initialize Panel.
     */

    public void init() {
        super.init();
        setInsetSizeVertical(2);
        addTitle("");
        m_pFunction = new PsPanel();
        add(m_pFunction);
        m_pSlider = new PsPanel();
        add(m_pSlider);
    }

    public void setParent(PsUpdateIf fun) {
        super.setParent(fun);

		m_function = (PuFunction)fun;
    }



    /**
     * Update this panel.
     */
	
	
	public boolean update(Object event) {
        PsDebug.notify("called");
        if(m_function == null) {
            PsDebug.warning("missing function");
            return false;
        }
		if( event == m_function) {
            setTitle(m_function.getName());

            // Init view with number of functions.
            int i, nov;
			nov = m_function.getNumVariables();

			// With variables u and v this yields "(u, v)"; with none it is "()".
			String argList = "(";
			if (nov >= 1) {
				argList += m_function.m_varName[0];	
			}
			for (i=1; i<nov; i++) {
				argList += ", "+m_function.m_varName[i];
			}
			argList += ")";
			int numFunctions = m_function.getNumFunctions();
            String exprName;
			String header;
            Panel pFun;
			
            if (m_numFunctions != numFunctions) {
                m_pFunction.removeAll();
			    m_pFunction.setLayout(new GridLayout(numFunctions, 1) );
                m_textExpr = new TextField[numFunctions];
                for (i=0; i<numFunctions; i++) {
                    pFun = new Panel(new PsSlotLayout(3));
					add(pFun);
                    header = "";
                    exprName = m_function.getExpressionName(i);
                    if ((exprName != null) && !exprName.equals("")) 
                        header = exprName+argList;
                    String expr = m_function.getExpression(i); 
                    // Records the shown text as default, so the function's init() restores it.
                    m_function.setDefExpression(i,expr);
                    pFun.add("1",new Label(header));
                    m_textExpr[i] = new TextField(expr,m_textLength);
                    m_textExpr[i].addActionListener(this);
					pFun.add("2",m_textExpr[i]);
					m_pFunction.add(pFun);
                }
                m_numFunctions = numFunctions;
				this.validate(); 
                return true;
            } else {
                // Update existing text panels.
                for (i=0; i<numFunctions; i++) {
                    // Same row count, so only the field texts follow the function's current
                    // expressions.
                    setText(m_textExpr[i], m_function.getExpression(i));
                }
                return true;
            }
        }
        return super.update(event);
    }



    /**
     * Pass an edited expression to the function and update it.
     */
    
    
    public void actionPerformed(ActionEvent event) {
        PsDebug.notify("entered");
        if(m_function == null) return;
        Object source = event.getSource();
        for (int i=0; i<m_numFunctions; i++) {
            if( source == m_textExpr[i]) {
                PsDebug.notify("expr["+i+"] changed");
                // On a syntax error the previous parsed expression stays in place, yet update
                // still runs.
                m_function.setExpression(i, m_textExpr[i].getText());
                m_function.update(this);
                return;
            }
        }
	}




}
