package jv.function;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import jv.number.PuDouble;
import jv.object.PsDebug;
import jv.object.PsObject;
import jv.thirdParty.expr.Expr;
import jv.thirdParty.expr.Parser;
import jv.thirdParty.expr.Syntax_error;
import jv.thirdParty.expr.Variable;

/**
 * The class PuFunction defines a scalar function with one or several  variable
 * u,v,w,.. and several expressions F, G,... to be evaluated. The number  of 
 * variables should be equal or less than the number of expressions.  Each
 * expressions contains the variables as well as some constants.  For example
 * the expressions can look like F=u&circ;2 + v + C.
 * 
 * The constants C appearing in the expressions are registered and can  be
 * modified by sliders.
 *<p> 
 */

public class PuFunction extends PsObject{
	
	/** number of variables (independent variables) **/
	protected int m_numVariables;
    /** number of expressions (functions to be evaluated for variable values.*/
	protected int m_numFunctions;

    /** number of parameters (dependent variables) **/
    protected int m_numParameters;
    
    /** One expression for each function to be evaluated. **/
	protected Expr[] m_expr;
    /** String containing expression before parsing. **/
    protected String[] m_exprString;
    /** String containing default expression, restored by init(). **/
    protected String[] m_defExprString;
	/** Name of expression (function), used for display. **/
	protected String[] m_exprName;
    /** Name of variable, used for display. **/
	protected String[] m_varName;
    /** Variables used for evaluation of expressions.  **/
    protected Variable[] m_var;
    /** List of parameters (registered variables.  **/
    protected Hashtable m_parm;

    /** List of sliders for parms of functions.  */
    protected Vector m_slider;


    /**
    * PuFunction constructor, creates a function without variables
    * and one real valued function x.
    */
    public  PuFunction() {
        // Delegates to the general constructor with zero variables and one function, so the single
        // expression gets the default name "x".
        this(0, 1);
    }


    /**
    * PuFunction constructor, creates a function with specified number of 
    * scalar variables (u,v,w,...) and specified number of real valued
    * functions.
    */
    public  PuFunction(int numVariables, int numFunctions)  {
        setTag(4);
        
        // Create variables.
        setNumVariables(numVariables);
        // With four or more variables the names are numbered; for 4 variables they are u0, u1, u2,
        // u3.
        if (m_numVariables>=4) { // create default variable names u0, u1, ...
            for (int j=0; j<m_numVariables; j++) 
                m_varName[j] = "u"+String.valueOf(j);
        } else {
            // The cases fall through on purpose: 3 variables set w, then v, then u. With 0
            // variables nothing is named, and m_varName stays null because setNumVariables does
            // not reallocate when the count is unchanged.
            switch (m_numVariables) { // default names are u,v,w
                case 3: m_varName[2] = "w";
                case 2: m_varName[1] = "v";
                case 1: m_varName[0] = "u"; break;
            }
        }
        // Creates the Variable objects in m_var. Without this call m_var holds only nulls and
        // every eval that sets a variable value would fail.
        setVariables(m_varName);

        // Create pre-defined constants.
        Variable.make("PI").setValue(Math.PI);
        // The three spellings PI, Pi and pi all get the value Math.PI, so expressions may use any
        // of them.
        Variable.make("Pi").setValue(Math.PI);
        Variable.make("pi").setValue(Math.PI);


        // Create independent functions.
        setNumFunctions(numFunctions);
        // With five or more functions the names are indexed, F[0] to F[4] for five. Fewer
        // functions get x, y, z, t through the fall-through below, for example y and x for two.
        if (m_numFunctions >= 5) {
            // create default expression names. F[0], F[1], ...
            for (int j=0; j<m_numFunctions; j++) 
                m_exprName[j] = "F["+String.valueOf(j)+"]";
        } else {
            // default names are x,y,z,t
            switch (m_numFunctions) {
                case 4: m_exprName[3] = "t";
                case 3: m_exprName[2] = "z";
                case 2: m_exprName[1] = "y";
                case 1: m_exprName[0] = "x"; break;
            }
        }   
        setExpressionNames(m_exprName);

        // init runs here only for an object of exactly this class, so an overriding init in a
        // subclass is not called before the subclass constructor has finished.
        if (this.getClass() == PuFunction.class) {
            this.init();
        }
    }


	/** 
 	* Initialize this object. 
 	*/
   public  void init()  {
        super.init();
        int i;
        // A stored default expression wins. Without one, function i falls back to the identity of
        // variable i, for example x=u and y=v. Functions past the number of variables that have no
        // default keep their current expression.
        for (i=0; i<m_numFunctions; i++) {
            if (m_defExprString[i] != null) {
                setExpression(i, m_defExprString[i]);
            } else if (i<m_numVariables) {
                setExpression(i, m_varName[i]);
            }
        }
        // Each slider is reset first, and its reset value is then written into the parameter of
        // the same symbol, so the expressions see the slider's value.
        if (m_slider != null) {
            PuDouble pd;
            Enumeration elements = m_slider.elements();
            while (elements.hasMoreElements()) {
                pd = (PuDouble)elements.nextElement();
                pd.init();
                setParameter(pd.getSymbol(), pd.getValue());
            }
        }
    }


    /** 
    * Clone this object. 
    * Notice that data arrays are duplicated, only attributed are cloned.
    */
    public Object clone() {
        // super.clone is shallow, so at this point the clone shares all arrays with this object.
        PuFunction clone = (PuFunction)super.clone();
        if (clone == null) return null;
        clone.m_parm = null;
        clone.m_numParameters = 0;
        clone.m_slider = null;
        // Setting the counts to 0 makes copy() see a different count and allocate new arrays. The
        // clone then no longer writes into the arrays of the original.
        clone.setNumVariables(0); // To avoid copying of big arrays.
        clone.setNumFunctions(0); // To avoid copying of big arrays.
        // copy() gives the clone its own slider list and registers it as an update listener of each slider.
        clone.copy(this);
		return clone;
    }


    /** 
    * Copy attributes of other object.
    */
    public void copy(PsObject o)  {
        super.copy(o);
        if (o == null)    return;
        if(!(o instanceof PuFunction)) return;
        PuFunction fun = (PuFunction)o;
        // The counts must be set before names and expressions, because setVariables,
        // setExpressions and setExpressionNames reject arrays whose length differs from the
        // current count. A changed function count also clears the default expressions.
        setNumVariables(fun.getNumVariables());
        setVariables(fun.getVariables());
        setNumFunctions(fun.getNumFunctions());
        setExpressions(fun.getExpressions());
        setExpressionNames(fun.getExpressionNames());
        if (fun.getNumParameters() > 0) {
            // copy parameter list.
            String symbol;
            Variable var;
            // Parameters are added by symbol. A symbol that is already registered here keeps its
            // current value, because addParameter ignores duplicates.
            Enumeration elem = fun.m_parm.keys();
            while (elem.hasMoreElements()) {
                symbol = (String)elem.nextElement();
                var = (Variable)fun.m_parm.get(symbol);
                if (var != null) 
                    addParameter(symbol, var.getValue());
            }
        }
        if (m_slider != null) 
            m_slider.removeAllElements();
        if (fun.m_slider != null) {
            Enumeration elements = fun.getParameters();
            while (elements.hasMoreElements()) 
                addParameter((PuDouble)elements.nextElement());
        }
    }


    /** 
    * toString method: creates a String that describes this object.
    */
    public String toString() {
        int i, numFun;
        StringBuffer strBuf = new StringBuffer("");    
        strBuf.append(super.toString());
        strBuf.append("\t ******* PuFunction ***********\n");  
        strBuf.append("\t m_numVariables    = "+getNumVariables()+"\n");  
        strBuf.append("\t m_numParameters   = "+getNumParameters()+"\n");  
        strBuf.append("\t m_numFunctions    = "+getNumFunctions()+"\n");  
        numFun = getNumFunctions();
        for (i=0; i<numFun; i++) {
            strBuf.append("\t\t f["+String.valueOf(i)+"] = "
                            +getExpression(i)+"\n");
        }
        return strBuf.toString();
    }


    /**
    * Update method, if anything has been changed, call this method by
    * <pre> update(this); </pre>
    * Update method will propagate new status to all dependent 
    * children objects by calling their update() method.
    * For observing the update you can add your object as listener using
    * addUpdateListener().
    * @param source PsObject: object with changed status. 
    * @return boolean: true, if update was successful.
    */
	public boolean update(Object source) {
        PsDebug.notify("called");
        if( source == null) 
            return super.update(null);
        // Changes coming from this object or from its Info inspector are passed on without the
        // slider handling below.
        if( (source == this) || (source == getInspector("Info")) ){
            return super.update(source); 
        }    
        if( m_slider != null) {
			// A registered slider changed. Its value is copied into the parameter of the same
			// symbol before dependents are notified.
			if (m_slider.contains(source)) {
	            PuDouble pd;
	            Variable var=null;
	            if (source instanceof PuDouble) {
	                pd = (PuDouble)source;
	                setParameter(pd.getSymbol(), pd.getValue());
	                var = (Variable)m_parm.get(pd.getSymbol());
                }
                // Dependents are updated only when at least one expression contains the slider's
                // variable. Otherwise the change is absorbed and true is returned without
                // propagation.
                if( m_expr != null){
                	if( var != null){
                    	boolean bUseSlider = false;
                    	for( int i=0; i<m_expr.length; i++){
                        	if( m_expr[i] != null && m_expr[i].contains(var)){
                            	bUseSlider = true;
                            	break;
      						}
    					}
    					if( !bUseSlider)
        					return true;
    					else	
	                        return super.update(null);
                    }
	            }
	            // Also reached when the source is not a PuDouble or there are no expressions. In
	            // that case nothing is propagated.
	            return true;
			} 
        }
    	return super.update(source);
    }
    
    
    /**
     * add slider to update list.
     */
    public void addParameter( PuDouble parm) {
    	if( parm == null) return;
        if (m_slider == null)
            m_slider = new Vector();
        // A slider is registered only once. A second add only logs a warning.
        if (m_slider.contains(parm)) {
            PsDebug.warning("parameter already registered in list"
                            +", parm = "+parm.getName());
            return;
        }
        m_slider.addElement(parm);
        // Registers the symbol with the slider's current value. If the symbol already exists, its
        // value stays as it is.
        addParameter(parm.getSymbol(), parm.getValue());
        // Makes slider changes reach update(), which copies the new value into the parameter.
        parm.addUpdateListener(this);
    }
                
                
    /**
     * get slider of specified parameter.
     */
    public PuDouble getParameter(String symbol) {
        if (symbol == null) {
            PsDebug.warning("missing symbol");
            return null;
        }
        if (m_slider == null) 
            return null;
        if (m_slider.isEmpty()) 
            return null;
        Enumeration elements = m_slider.elements();
        PuDouble n;
        while (elements.hasMoreElements()) {
            n = (PuDouble)elements.nextElement();
            // The search is linear, and the first slider with a matching symbol is returned.
            if (symbol.equals(n.getSymbol())) return n;
        }
        return null;
    }


    /**
     * get enumeration of parms with sliders.
     */
    public Enumeration getParameters() {
        // Returns null, not an empty enumeration, until the first slider has been added, so
        // callers must check for null.
        if (m_slider == null) 
            return null;
        return m_slider.elements();
    }


    /**
     * get number of registered parameters used in expressions (F).
     */
    public int getNumParameters() {
        return m_numParameters;
    }
                
                
    /**
    * Add parameter (dependent variable) to functions.  Dependent variables
    * can be set by sliders (PuDoubles), i.e. values in expressions which can
    * be changed interactively. Create a new parameter with specified symbol.
    * This symbol may appear in expressions to be evaluated.
    */ 
    public void addParameter(String symbol, double initialValue) {
        if (symbol == null) {
            PsDebug.warning("missing symbol");
            return;
        }
        if (m_parm == null) 
            m_parm = new Hashtable();
        Variable var = (Variable)m_parm.get(symbol);
        // A duplicate symbol keeps its existing Variable and value, ignores initialValue and does
        // not increase m_numParameters. So m_numParameters counts distinct symbols.
        if (var != null) return; // already created;
        var = Variable.make(symbol);
        var.setValue(initialValue);
        m_parm.put(symbol, var);
        m_numParameters++;
    }    
    
    
    /**
    * Change value of parameter with specified symbol.
    * @param  symbol: String, symbol of variable defined in expressions.
    * @param  value: double, new value of symbol.
    */
    public void setParameter(String symbol, double value) {
        if (symbol == null) {
            PsDebug.warning("missing symbol");
            return;
        }
        if (m_parm == null) {
            PsDebug.warning("empty parameter list");
            return;
        }
        // Only registered symbols can be set. An unknown symbol is reported and ignored.
        Variable var = (Variable)m_parm.get(symbol);// check if name is present 
        if (var == null) {
            PsDebug.warning("missing parameter, symbol not registered"
                                +", symbol = "+symbol);
            return;
        } else { // set new value
            var.setValue(value);
        }
    }


    
    /**
     * get number of independent variables (u,v,w,..) used to evaluate
     * functions.
     */
    public int getNumVariables () {
        return m_numVariables;
    }



    /**
     * set number of independent variables (u,v,w, ...) used to evaluate
     * functions.
     */
    public void setNumVariables (int numVariables) {
        // If the count is unchanged, the existing names and Variables are kept. Otherwise both
        // arrays are recreated with null entries until setVariables fills them.
        if (numVariables == m_numVariables) 
            return;
        m_numVariables = numVariables;
        m_varName = new String[numVariables];
        m_var = new Variable[numVariables];
    }



    /** 
     * get name of independent variable appearing in expressions for 
     * function F(u,v,w).
     */
    public String[] getVariables() {
        return m_varName;
    }


    /**
     * set name of independent variable appearing in expressions for
     * function F(u,v,w).
     */
    public void setVariables (String symbol[]) {
        if (symbol == null)
            return;
        // An array of the wrong length is ignored as a whole, so no partial renaming happens.
        if (symbol.length != getNumVariables()) {
            PsDebug.warning("length of array does not match number of variables");
            return;
        }
        for (int j=0; j<m_numVariables; j++) {
            m_var[j] = Variable.make(symbol[j]);
            m_varName[j] = symbol[j];
        }
    }



    /**
     * get number of real valued functions used to evaluate points.
     */
    public int getNumFunctions() {
        return m_numFunctions;
    }


    /**
     * set number of real valued functions used to evaluate points.
     */
    public void setNumFunctions (int numFunctions) {
        // A changed count discards all expressions, their strings, names and default expressions.
        if (numFunctions == m_numFunctions)
            return;
        m_numFunctions = numFunctions;
        m_expr = new Expr[m_numFunctions];
        m_exprName = new String[m_numFunctions];
        m_exprString = new String[m_numFunctions];
        m_defExprString = new String[m_numFunctions];
    }




	/**
	* Return the name of the function.
	*/
	public String getExpressionName() {
		return this.getExpressionName(0);
	}

	
	/**
	* Set the name of the function.
	*/
	public void setExpressionName(String name) {
		this.setExpressionName(0, name);
	}
	
	
	/**
  	* Return the name of the expressons at index.
  	*/
	public String getExpressionName(int ind) {
        if (ind >= m_numFunctions) {
            PsDebug.warning("index="+ind+" out of range");
            return null;
        }
		return m_exprName[ind];    
	}
	
	
	/**
	* Set the name of the expressions at index.
	*/
	public void setExpressionName(int ind, String name) {
        if ((ind < 0) || (m_numFunctions <= ind)) {
            PsDebug.warning("index="+ind+" out of range");
            return;
        }
		m_exprName[ind] = name;
	}


	/**
  	* Return the names of the expressons.
  	* Returned array is not a copy but the internally used array, do not 
  	* change!
  	*/
	public String[] getExpressionNames() {
		return m_exprName;
	}
	
	
	/**
	* Set the names of the expressions.
	*/
	public void setExpressionNames(String name[]) {
		// A null array or one of the wrong length leaves every name unchanged.
		if((name != null) && (name.length == m_numFunctions)) {
			for(int i=0; i<m_numFunctions; i++)		
				m_exprName[i] = name[i];
		} else {
		 	PsDebug.warning("argument array does not match m_numFunctions.");
		}
	}


    /**
     * get expressions as strings (internally used array).
     */
    public String[] getExpressions() {
        return m_exprString;
    }

    public String getExpression() {
        return this.getExpression(0);
    }
    public String getExpression(int ind) {
        if (ind >= m_numFunctions) {
            PsDebug.warning("index="+ind+" out of range");
            return null;
        }
        return m_exprString[ind];
    }
    
    
    public boolean setExpression(String str) {
        return setExpression(0, str);
    }
    
    
    /** Parse expression and store it in m_expr table. **/
    public boolean setExpression(int ind, String str) {
        if ((ind < 0) || (m_numFunctions <= ind)) {
            PsDebug.warning("index="+ind+" out of range");
            return false;
        }
        // null clears both the parsed expression and its string, and counts as success.
        if (str == null) {
            m_expr[ind] = null;
            m_exprString[ind] = null;
            return true;
        } else {
            str = str.trim();
        }
        try {
            // The string is stored only after parsing succeeds. On a syntax error the previous
            // Expr and string both remain, so m_expr and m_exprString stay consistent.
            m_expr[ind] = Parser.parse(str);
        } catch (Syntax_error e) {
            PsDebug.warning("Syntax error parsing string s["+ind+"]="+str+"\n"
                                +"\tSyntax error: "+e);
            return false;
        }
        m_exprString[ind] = str;
        return true;
    }
    
    /**
     * Only stores the string, without parsing it. It is parsed when init() passes it to
     * setExpression.
     */
    public boolean setDefExpression(int ind, String str) {
        if ((ind < 0) || (m_numFunctions <= ind)) {
            PsDebug.warning("index="+ind+" out of range");
            return false;
        }
        if (str != null) {
            str = str.trim();
        }
        m_defExprString[ind] = str;
        return true;
    }

    public boolean setExpression(String str, int ind) {
        return setExpression(ind, str);
    }

    public boolean setExpression(String expr[]) {
        return setExpressions(expr);
    }

    public boolean setExpressions(String expr[]) {
        if ((expr == null) || (expr.length == 0)) {
            PsDebug.warning("missing or empty expression array");
            return false;
        }
        if (m_numFunctions != expr.length) {
            PsDebug.warning("length of expression array does not match"
                                +" number of functions = "
                                +String.valueOf(m_numFunctions)+".");
            return false;
        }
        int j;
        for (j=0; j<m_numFunctions; j++) {
            // The result of each setExpression is not checked. True is returned even if some
            // entries fail to parse, and those entries keep their previous expression.
            setExpression(j, expr[j]);
        }
        return true;
    }


    
    /**
     * evaluate function with one expression at one scalar point.
     */
    public double eval(double arg) {
        // Error cases return 0.0 with a warning, which callers cannot tell apart from a computed
        // 0.0.
        if (m_numFunctions != 1) {
            PsDebug.warning("number of functions must be 1"
                                +", number = "
                                +String.valueOf(m_numFunctions)+".");
            return 0.0;
        }
        if (m_numVariables != 1) {
            PsDebug.warning("number of variables must be 1"
                                +", number = "
                                +String.valueOf(m_numVariables)+".");
            return 0.0;
        }
        // The expressions read the current values of the shared variables. The value set here also
        // persists for later calls to eval() or eval(int).
        m_var[0].setValue(arg);
        return eval(0);
    }


    /**
     * evaluate function with one expression at one vector point.
     */
    public double eval(double arg0, double arg1) {
        if (m_numFunctions != 1) {
            PsDebug.warning("number of functions must be 1"
                                +", number = "
                                +String.valueOf(m_numFunctions)+".");
            return 0.0;
        }
        if (m_numVariables != 2) {
            PsDebug.warning("number of variables must be 2"
                                +", number = "
                                +String.valueOf(m_numVariables)+".");
            return 0.0;
        }
        m_var[0].setValue(arg0);
        m_var[1].setValue(arg1);
        return eval(0);
    }


    /**
     * evaluate function with one expression at one vector point.
     */
    public double eval(double arg0, double arg1, double arg2) {
        if (m_numFunctions != 1) {
            PsDebug.warning("number of functions must be 1"
                                +", number = "
                                +String.valueOf(m_numFunctions)+".");
            return 0.0;
        }
        if (m_numVariables != 3)  {
            PsDebug.warning("number of variables must be 3"
                                +", number = "
                                +String.valueOf(m_numVariables)+".");
            return 0.0;
        }
        m_var[0].setValue(arg0);
        m_var[1].setValue(arg1);
        m_var[2].setValue(arg2);
        return eval(0);
    }



    /**
     * evaluate function with expression at index ind at scalar argument arg.
     */
    public double eval(int ind, double arg)  {
        if ((ind < 0) || (m_numFunctions <= ind)) {
            PsDebug.warning("index out of bounds"
                                +", number of functions = "
                                +String.valueOf(m_numFunctions)+".");
            return 0.0;
        }
        if (m_numVariables != 1) {
            PsDebug.warning("number of arguments must match number"
                                +" of variables"
                                +" = "
                                +String.valueOf(m_numVariables)+".");
            return 0.0;
        }
        m_var[0].setValue(arg);
        return eval(ind);
    }


    /**
     * evaluate function with all expressions for a scalar argument and store
     * result at corresponding index of result array.
     */
    public boolean eval(double result[], double arg) {
        int i;
        if (result == null)  {
            PsDebug.warning("missing result array", this);
            return false;
        }
        if (result.length != m_numFunctions) {
            PsDebug.warning("length of result array is not equal to number"
                                +" of functions"
                                +" = "
                                +String.valueOf(m_numFunctions)+".");
            return false;
        }
        if (m_numVariables != 1) {
            PsDebug.warning("number of arguments must match number"
                                +" of variables"
                                +" = "
                                +String.valueOf(m_numVariables)+".");
            return false;
        }
        // The variable is set once, and all functions are then evaluated at the same point.
        m_var[0].setValue(arg);
        for (i=0; i<m_numFunctions; i++) {
            result[i] = eval(i);
        }
        return true;
    }


    /**
     * evaluate function with expression at index ind with  vector argument
     * arg for all expressions and store result array.
     */
    public double eval(int ind, double arg[]) {
        if ((ind < 0) || (m_numFunctions <= ind)) {
            PsDebug.warning("index out of bounds"
                                +", number of functions = "
                                +String.valueOf(m_numFunctions)+".");
            return 0.0;
        }
        if (arg == null) {
            PsDebug.warning("missing argument array");
            return 0.0;
        }
        if (arg.length != m_numVariables) {
            PsDebug.warning("number of arguments must match number of"
                                +" variables"
                                +" = "
                                +String.valueOf(m_numVariables)+".");
            return 0.0;
        }
        int i;
        for (i=0; i<m_numVariables; i++) {
            m_var[i].setValue(arg[i]);
        }
        return eval(ind);
    }


    /**
     * evaluate function with all expressions for a vector argument and store
     * result at corresponding index of result array.
     */
    public boolean eval(double result[], double arg[]) {
        int i;

        if (result == null)     {
            PsDebug.warning("missing result array", this);
            return false;
        }
        if (result.length != m_numFunctions) {
            PsDebug.warning("length of result array is not equal to number of functions"
                                +" = "+String.valueOf(m_numFunctions)+".");
            return false;
        }
        if (arg == null)     {
            PsDebug.warning("missing argument array", this);
            return false;
        }
        if (arg.length != m_numVariables) {
            PsDebug.warning("number of arguments must match number"
                                +" of variables"
                                +" = "
                                +String.valueOf(m_numVariables)+".");
            return false;
        }
        // All variables are assigned before any expression is evaluated, so every result uses the
        // same argument vector.
        for (i=0; i<m_numVariables; i++) {
            m_var[i].setValue(arg[i]);
        }
        for (i=0; i<m_numFunctions; i++) {
            result[i] = eval(i);
        }
        return true;
    }


    /**
     * evaluate function with one expression at the current variable values.
     */
    public double eval() {
        if (m_numFunctions != 1) {
            PsDebug.warning("number of functions must be 1"
                                +", number = "
                                +String.valueOf(m_numFunctions)+".");
            return 0.0;
        }
        return eval(0);
    }


    /**
     * evaluate function with expression at index ind at the current
     * variable values.
     */
     public double eval(int ind)  {
        if ((ind < 0) || (m_numFunctions <= ind)) {
            PsDebug.warning("index out of bounds"
                                +", number of functions = "
                                +String.valueOf(m_numFunctions)+".");
            return 0.0;
        }
        if (m_expr[ind] == null) {
            PsDebug.warning("missing function expression"
                                +", ind = "+String.valueOf(ind));
            return 0.0;
        }
        // The result depends on the current values of the variables and of the registered
        // parameters.
        return m_expr[ind].getValue();
    }

    /**
     * evaluate function with all expressions at the current variable values
     * and store result at corresponding index of result array. 
     */
    public boolean eval(double result[]) {
        if (result == null)     {
            PsDebug.warning("missing result array", this);
            return false;
        }
        if (result.length != m_numFunctions) {
            PsDebug.warning("length of result array is not equal to number of functions"
                                +" = "+String.valueOf(m_numFunctions)+".");
            return false;
        }
        int i;
        for (i=0; i<m_numFunctions; i++) {
            result[i] = eval(i);
        }
        return true;
    }




}
