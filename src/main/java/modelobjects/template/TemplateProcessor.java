package modelobjects.template;

import com.bradetec.xqimpl.util.ClassUtils;

import java.io.PrintWriter;
import java.util.Dictionary;
import java.util.Enumeration;
import java.util.Stack;
import java.util.Vector;

import modelobjects.expr.PostEvalConverter;
import modelobjects.util.ObjectWrapper;
import modelobjects.util.PropertiesAccess;

/**
 * Runs parsed fragments in order, writing to outputSink. It also serves as the PropertiesAccess
 * that expressions evaluate against.
 */
public class TemplateProcessor implements PropertiesAccess, ObjectWrapper {
    public static final String TOP_LEVEL_OBJ_ID = new String(TemplateParser.DEFAULT_TOP_LEVEL_ID);

    /**
     * Construct a TemplateProcessor instance.
     * 
     * @param parsedTemplate The template source to process.
     * @param outputSink PrintWriter to stream replaced template source data to.
     * @param replacementData Replacement data object whose properties will be
     *                        accessed by the template.
     */
    public TemplateProcessor(ParsedTemplate parsedTemplate, PrintWriter outputSink, Object replacementData) {
        this(parsedTemplate.getTemplateSource(),
             parsedTemplate.getTemplateFragments(),
             parsedTemplate.getTemplateSourceFileName(),outputSink,replacementData);
    }

    /**
     * Construct a TemplateProcessor instance.
     * 
     * @param templateSource The template source to process.
     * @param parsedTemplate The parsed template representation.
     * @param templateSourceFileName A label identifying the template source (optional).
     * @param outputSink PrintWriter to stream replaced template source data to.
     * @param replacementData Replacement data object whose properties will be
     *                        accessed by the template.
     */
    public TemplateProcessor(char[] templateSource, TemplateFragment[] parsedTemplate,
                             String templateSourceFileName, PrintWriter outputSink, Object replacementData) {
        this.templateSource = ClassUtils.arrayCopy(templateSource); // defensive copy
        this.parsedTemplate = ClassUtils.arrayCopy(parsedTemplate); // defensive copy
        this.outputSink = outputSink;
        this.replacementData = replacementData;
        this.sourceFileName = templateSourceFileName;
        this.postEvalConverter = WrapperConverter.getInstance();
        this.fragmentIndex = 0;
        this.objectStack = new Stack();
        this.typeCheckingEnabled = false;
        // Dictionary data is read by key. Anything else, including null, is read as bean
        // properties through BeanWrapper.
        this.replacementDataWrapper = (replacementData instanceof Dictionary) ?
                                       new DictionaryWrapper((Dictionary)replacementData) :
                                       new BeanWrapper(replacementData);
    }

    //--- api ---- //
    /**
     * @return Whether type checking will be done on template variables.
     */
    public boolean isTypeCheckingEnabled() {
        return this.typeCheckingEnabled;
    }

    /**
     * @param status Whether or not to do type checking on template variables.
     */
    public void setTypeCheckingEnabled(boolean status) {
        this.typeCheckingEnabled = status;
    }

    /**
     * @return The default post-eval converter used to convert wrapped objects back to their
     *         "natural" representation for subsequent processing in an expression.
     */
    public static PostEvalConverter getDefaultPostEvalConverter() {
        return WrapperConverter.getInstance();
    }

    /**
     * @return The post-eval converter used to convert wrapped objects back to their
     *         "natural" representation for subsequent processing in an expression.
     */
    public PostEvalConverter getPostEvalConverter() {
        return this.postEvalConverter;
    }

    /**
     * @param converter The post-eval converter to use to convert wrapped
     *                  objects back to their "natural" representation for
     *                  subsequent processing in an expression.
     */
    public void setPostEvalConverter(PostEvalConverter converter) {
        this.postEvalConverter = converter;
    }

    /**
     * @return Whether a stack trace will be displayed upon experiencing an error
     *         processing template expressions. 
     */
    public static boolean isStackTraceOnErrorEnabled() {
        return stackTraceOnErrorEnabled;
    }

    /**
     * @param status Whether or not to display stack traces in the event of
     *               errors processing template expressions.
     */
    public static void setStackTraceOnErrorEnabled(boolean status) {
        stackTraceOnErrorEnabled = status;
    }

    /**
     * This method processes this TemplateProcessor's associated parsed template.
     */
    public void processTemplate() {
        // process from current fragmentIndex forward
        int numFrags = this.parsedTemplate.length;
        TemplateFragment frag;
        // The index lives in a field, not a local, so a fragment can jump by calling
        // setCurrentFragmentIndex. It is advanced before processFragment, so during processing it
        // already points at the following fragment. Calling processTemplate again resumes from the
        // stored index.
        while (this.fragmentIndex < numFrags) {
            frag = this.parsedTemplate[this.fragmentIndex++];
            // A TemplateException stops processing; later fragments are not run, but the output is
            // still flushed.
            try { frag.processFragment(this); }
            catch (TemplateException te) {te.printStackTrace();break;}
        }
        // done:
        this.outputSink.flush();
    }

    /**
     * ObjectWrapper protocol: get the actual wrapped object.
     * @return The actual object wrapped by this ObjectWrapper object.
     */
    public Object getWrappedObject() {
        return this.replacementData;
    }

    /**
     * This routine returns the replacementData object associated with the template.
     * 
     * @return Object The replacementData object passed to the constructor of this
     *                processor.
     */
    Object getReplacementData() {
        return this.replacementData;
    }

    /**
     * @return The index of the "current" fragment being processed.
     */
    int getCurrentFragmentIndex() {
        return this.fragmentIndex;
    }

    /**
     * @param index The index of the new "current" fragment.
     */
    void setCurrentFragmentIndex(int index) {
        this.fragmentIndex = index;
    }

    /**
     * This method is part of the PropertiesAccess protocol.  It is used to
     * retrieve a single named property.  The protocol allows a specific value
     * to be associated with a particular string key.  Any type of object can
     * be used as a value.  The value returned here will already have been wrapped
     * as needed.
     *
     * @param varName Property name.
     * @return Object The value associated with the property obtained from this object.
     * @throws NullPointerException If the specified name is null.
     */
    public Object getProperty(String varName) {
        // Lookup order: template variables, innermost first, shadow the top-level id, which
        // shadows properties of the replacement data. Both name comparisons ignore case.
        if (varName == null)
            throw new NullPointerException("null property name");
        VariableEntry varEntry = findVariable(varName);
        if (varEntry != null)
            return varEntry.getValue();
        else if (varName.equalsIgnoreCase(TOP_LEVEL_OBJ_ID)) {
            return this.replacementData;
        }
        else {
            return this.replacementDataWrapper.getProperty(varName);
        }
    }

    /**
     * Sometimes a template fragment will need the ability to add named objects to the
     * "scope" at its level.  This method allows for that behavior.
     * 
     * @param frag The TemplateFragment causing the request to add a variable.
     * @param varName The name of the variable to add.
     * @param varType The type of the variable to add.
     * @param value The value associated with the new variable name.
     */
    void recordVariable(TemplateFragment frag, String varName, String varType, Object value) {
        // A type mismatch only prints a warning; the variable is still pushed.
        this.typeCheck(value,varType,frag.getStartPosition());
        // The new entry goes on top, so it shadows any same-named variable until popScope removes
        // it.
        this.objectStack.push(new VariableEntry(varName,value));
    }

    /**
     * Test to see if a particular variable name is currently defined.
     *
     * @param varName Name of variable to test.
     * @return Boolean Indicates whether the specified variable is currently defined.
     */
    boolean isVariableDefined(String varName) {
        return (findVariable(varName) != null);
    }

    /**
     * This method is frequently used by template fragment classes that define a new
     * "scope" for a particular name.  At the end of their processing they will want
     * to undefine any names defined during the scope.  For example, if a <FOREACH>
     * tag defines a variable that ranges over some collection, this variable will
     * not exist beyond the scope of the <FOREACH>.
     * 
     * @param topVarName Name of the variable ending the scope; all variables pushed
     *                   after it, and the variable itself, are popped.
     */
    void popScope(String topVarName) {
        // Pops entries down to and including the most recent one whose name equals topVarName
        // exactly (case-sensitive). If none matches, the stack ends up empty.
        while (!this.objectStack.isEmpty()) {
            VariableEntry varEntry = (VariableEntry)this.objectStack.pop();
            if (varEntry.getName().equals(topVarName))
                break;
        }
    }

    /**
     * Assign a new value to a (previously defined) variable.
     * 
     * @param varName Name of the variable whose value should be changed.
     * @param value New value.
     */
    void setVariable(String varName, Object value) {
        if (varName == null)
            throw new NullPointerException("null variable name");
        // Only the innermost matching entry changes; outer entries with the same name keep their
        // values.
        VariableEntry varEntry = findVariable(varName);
        if (varEntry != null) {
            varEntry.setValue(value);
            return;
        }
        // An undefined name throws instead of creating a variable; recordVariable is the only way
        // to add one.
        throw new IllegalArgumentException("Unknown variable: "+varName);
    }

    /**
     * Write the corresponding literal text from the input template source (using the
     * specified offset and length) directly to the output PrintWriter.
     *
     * @param startPos Position of first character in input template to write.
     * @param length Length of section of input template to write.
     */
    void writeLiteral(int startPos, int length) {
        // Takes a length, not an end position: the literal 0..4 needs length 5.
        this.outputSink.write(this.templateSource,startPos,length);
    }

    /**
	 * Write the specified string to the output PrintWriter.
	 *
	 * @param val String whose contents should be written to the output PrintWriter.
     */
    void writeString(String val) {
        this.outputSink.write(val);
    }

    /**
     * Return true if obj is an instance of one of the supported collection types --
     * an array, a Vector, or an Enumeration.
     *
     * @param obj Object to test.
     * @return Boolean Whether obj is an instance of a supported collection type.
     */
    static boolean isCollectionValue(Object obj) {
        // Primitive arrays such as int[] are not Object[], and Lists other than Vector are not
        // matched, so neither counts as a collection here.
        return ((obj instanceof Object[]) ||
                (obj instanceof Vector) ||
                (obj instanceof Enumeration));
    }

    /**
     * If type-checking is enabled, make sure that the runtime type agrees with the
     * type specified in a VARIABLE tag or a FOREACH tag.
     *
     * @param obj Object to test.
     * @param type Expected object type.
     * @param fragPos Position of tag that defined the object (for error reporting).
     */
    void typeCheck(Object obj, String type, int fragPos) {
        // Checking is skipped for a null value, an undeclared type, or when checking is disabled.
        if ((obj == null) || (type == null) || !this.typeCheckingEnabled)
            return;
        String objTypeName = obj.getClass().getName();
        // Only the simple name is compared, ignoring case: java.lang.String becomes "String" and
        // matches type="string", and a nested a.B$C becomes "C".
        int dotPos = Math.max(objTypeName.lastIndexOf('.'),objTypeName.lastIndexOf('$'));
        if (dotPos >= 0)
            objTypeName = objTypeName.substring(dotPos+1);
        if (!objTypeName.equalsIgnoreCase(type)) {
            // signal mismatch
            typeMismatch(fragPos,"object of type "+objTypeName+" but expected "+type);
        }
    }

    /**
     * Produce an error message in the event of a type mismatch.
     *
     * @param fragPos Position of fragment in template generating the error (for error reporting).
     * @param msg Error message to produce.
     */
    void typeMismatch(int fragPos, String msg) {
        // Mismatches are reported, never thrown.
        System.err.println("***************************************************");
        System.err.println("Warning - type mismatch in tag on line "+TemplateParser.lineNumber(this.templateSource,fragPos)+"\n\t"+msg);
    }

    /**
     * Method clients may call to display a message resulting from (typically an expression)
     * evaluation errors.
     */
    void reportError(TemplateFragment fragment, Throwable exception) {
        reportError(fragment,exception,null);
    }

    /**
     * Method clients may call to display a message resulting from (typically an expression)
     * evaluation errors.
     */
    void reportError(TemplateFragment fragment, Throwable exception, String message) {
        // The line reported is that of the fragment's start.
        int lineNumber = TemplateParser.lineNumber(this.templateSource,fragment.getStartPosition());
        String source = (this.sourceFileName == null) ? "template" : "template file '"+this.sourceFileName+"'";
        String extra = message == null ? "" : " - "+message;
        System.err.println("***************************************************");
        System.err.println("Evaluation error in "+source+" on line "+lineNumber+extra);
        if (isStackTraceOnErrorEnabled())
            exception.printStackTrace(System.err);
        else
            System.err.println(exception);
    }

    //--- internals ---- //
    // object stack entries
    private final static class VariableEntry {
        String name;
        Object value;

        public VariableEntry(String name, Object value) {
            this.name = name;
            this.value = value;
        }

        public final String getName() {
            return this.name;
        }

        public final Object getValue() {
            return this.value;
        }

        public void setValue(Object newValue) {
            this.value = newValue;
        }
    }

    // locate stack entry for a named variable (case-insensitive, innermost first)
    private VariableEntry findVariable(String varName) {
        VariableEntry varEntry;
        // Scans from the top, so the innermost definition wins; names match ignoring case.
        for (int i = this.objectStack.size()-1; i >= 0; --i) {
            varEntry = (VariableEntry)this.objectStack.elementAt(i);
            if (varEntry.getName().equalsIgnoreCase(varName))
                return varEntry;
        }
        return null;
    }

    //--- state ---- //
    private static boolean stackTraceOnErrorEnabled = true;
    protected char[] templateSource;
    protected TemplateFragment[] parsedTemplate;
    protected String sourceFileName;
    protected int fragmentIndex;
    protected PostEvalConverter postEvalConverter;
    protected PrintWriter outputSink;
    protected Object replacementData;
    protected PropertiesAccess replacementDataWrapper;
    // "scope stack" for template variables
    protected Stack objectStack;
    // normally off; turn on for type-checking
    protected boolean typeCheckingEnabled;
}
