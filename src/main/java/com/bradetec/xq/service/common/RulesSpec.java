package com.bradetec.xq.service.common;

import com.bradetec.xqimpl.util.ClassUtils;
import com.bradetec.xqimpl.util.DOMUtils;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.util.ArrayList;

import modelobjects.template.ParsedTemplate;
import modelobjects.template.TemplateProcessor;
import modelobjects.util.NewlineFixerFilterWriter;

import org.apache.axis.utils.DOM2Writer;
import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * A model class representing rules.
 * Supports translation to/from JavaScript sources. 
 * Also supports translation back and forth to an XML representation.
 */
public class RulesSpec
{
    /**
     * The default helper file, containing useful functions in additon 
     * to the base EXtensible rule engine functions.
     * Currently: <code>sonicfs:///System/SonicESB/jsHelperFunctions.js</code>
     **/
    public static final String DEFAULT_HELPER_FILE = "sonicfs:///System/SonicESB/jsHelperFunctions.js";

    // A list of helper files URLs
    private String[] helperFileURLs;
    // Declarations in JavaScript
    private String declarations;
    // The rules that make up this RuleSpec
    private RoutingRule[] routingRules;


    /**
     * Classpath template that drives toJavaScript(), with this RulesSpec as its model.
     */
    private static final String TEMPLATE_FILE = "com/bradetec/xqimpl/service/cbr/CBRRules.template";

    /**
     * Namespace for Rule namespace.
     */
    protected static final String RULE_NS_URI = "http://www.bradetec.com/rule";

    /**
     * Namespace Prefix.
     */
    protected static final String RULE_PREFIX = "rule:";

    /**
     * XML local tag name for the RuleSet element.
     */
    protected static final String RULESPEC_ELEM = "ruleSpec";

    /**
     * XML local tag name for the Rule element.
     */
    protected static final String RULE_ELEM = "routingRule";

    /**
     * XML local tag name for the Condition element.
     */
    protected static final String CONDITION_ELEM = "condition";

    /**
     * XML local tag name for the End Point element.
     */
    protected static final String ENDPOINT_ELEM = "endpoint";

    /**
     * XML local tag name for the Declarations element.
     */
    protected static final String DECLARATIONS_ELEM = "declarations";

    /**
     * XML local tag name for the helper files element.
     */
    protected static final String HELPER_FILE_ELEM = "helperFile";

    /**
     * Unqualified attribute name for the helper file URL element.
     */
    protected static final String HELPER_URL_ATTR = "url";

    /**
     * Unqualified attribute name for the endpoint reference within a rule element.
     */
    protected static final String ENDPOINT_REF_ATTR = "endpoint_ref";

    /**
     * Unqualified attribute name for the End-Point type within a rule element.
     */
    protected static final String ENDPOINT_TYPE_ATTR = "type";

    /**
     * @return <code> new String[] {DEFAULT_HELPER_FILE} </code>
     */
    static String[] getInitialDefaultHelperFiles()
    {
        return new String[] {DEFAULT_HELPER_FILE};
    }

    /**
     * Construct an empty RulesSpec 
     * with no routingrules, no declarations, and only the
     * default helper file.
     **/
    public RulesSpec()
    {
        // Declarations start as an empty string rather than null.
        this(getInitialDefaultHelperFiles(), "", new RoutingRule[0]);
    }

    /**
     * Construct a RulesSpec with the specified values.
     * @param helperFileURLs the URLs referencing any helper files
     * @param declarations conventionally, any relevant variable declarations
     * @param routingRules the routing rules
     */
    public RulesSpec(String[] helperFileURLs, String declarations, RoutingRule[] routingRules)
    {
        this.helperFileURLs = ClassUtils.arrayCopy(helperFileURLs);
        this.declarations = declarations;
        this.routingRules = ClassUtils.arrayCopy(routingRules);
    }


    /**
     * Construct a RulesSpec from an XML represenation 
     * @param domTree a DOM Element node representing a rules document
     */
    public RulesSpec(Element domTree)
    {
        // Throws IllegalArgumentException if the root is not a ruleSpec element or if it has an
        // unexpected child element.
        DomTreeTranslator translator = new DomTreeTranslator(domTree);
        translator.translateDomTree(this);
    }

    /**
     * Translate to an XML represenation 
     * @return a DOM Element node representing this RulesSpec
     */
    public Element toDOM()
    {
        DomTreeBuilder treeBuilder = new DomTreeBuilder(declarations, routingRules, helperFileURLs);
        return treeBuilder.buildDomTree();
    }

    /**
     * @return a XML source representation of this RulesSpec Object
     */
    public String toXMLSource()
    {
        try
        {
            StringWriter writer = new StringWriter();
            // Any failure here is printed and reported as a null return rather than thrown.
            DOM2Writer.serializeAsXML(toDOM(), writer, true, true);
            return writer.toString();
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * @return a JavaScript source string representing this RulesSpec Object
     */
    public String toJavaScript() throws IOException
    {
        // Returns null only when there are no rules and no declarations; helper files alone
        // produce no script. getRule() treats this null as a reason to fall back to the plain rule
        // file parameter.
        if ( routingRules == null || routingRules.length == 0 )
        {
            if (declarations == null || declarations.length() == 0 )
                return null;
        }

        ParsedTemplate template = new ParsedTemplate(TEMPLATE_FILE);
        StringWriter stringWriter = new StringWriter();
        Writer writer = new NewlineFixerFilterWriter(stringWriter);
        PrintWriter outputSink = new PrintWriter(writer);
        TemplateProcessor templateProcessor = new TemplateProcessor(template, outputSink, this);
        templateProcessor.setTypeCheckingEnabled(true);
        // Called through the class, so this is a class-wide setting rather than one for this
        // processor.
        TemplateProcessor.setStackTraceOnErrorEnabled(true);
        templateProcessor.processTemplate();
        // Closing flushes the whole writer chain, so the StringWriter holds the complete output
        // before it is read.
        outputSink.close();
        return stringWriter.toString();
    }

    public String getDeclarations()
    {
        return declarations;
    }

    public void setDeclarations(String declarations)
    {
        this.declarations = declarations;
    }

    public String[] getHelperFileURLs()
    {
        return helperFileURLs;
    }

    public void setHelperFileURLs(String[] helperFileURLs)
    {
        this.helperFileURLs = helperFileURLs;
    }

    public RoutingRule[] getRoutingRules()
    {
        return routingRules;
    }

    public void setRoutingRules(RoutingRule[] routingRules)
    {
        this.routingRules = routingRules;
    }
////////////////////// Inner Classes //////////////////////////////////////////

    /**
     * Utility class for translating a RulesSpec instance to an DOM Tree
     */
    public static class DomTreeBuilder
    {
        private String declarations;
        private RoutingRule[] routingRules;
        private String[] helperFileURLs;


        /**
         * Create a new DomTreeBuilder
         * @param declarations any variable declrations
         * @param routingRules the routing rules
         * @param helperFileURLs the URLs referencing any helper files
         */
        DomTreeBuilder(String declarations, RoutingRule[] routingRules, String[] helperFileURLs)
        {
            this.declarations = declarations;
            this.routingRules = routingRules;
            this.helperFileURLs = helperFileURLs;
        }

        /**
         * Build the DOM tree for the given rules document
         * @return the DOM element representing the rules document
         */
        public Element buildDomTree() throws DOMException
        {
            Document document = DOMUtils.createDocument();
            // The root is created with the qualified name "rule:ruleSpec" in RULE_NS_URI. Children
            // use the same prefix and namespace.
            Element rootElement = document.createElementNS(RULE_NS_URI, RULE_PREFIX + RULESPEC_ELEM);
            document.appendChild(rootElement);

            // Add any helper file specs.
            int numHelperFiles = helperFileURLs == null ? 0 : helperFileURLs.length;
            for ( int i = 0; i < numHelperFiles; i++ )
            {
                String helperFileURL =  helperFileURLs[i];
                // Null or empty helper URLs are skipped, so they do not survive a round trip
                // through XML.
                if ( helperFileURL != null && ! "".equals(helperFileURL))
                {
                    Element helperFileElem = document.createElementNS(RULE_NS_URI, RULE_PREFIX + HELPER_FILE_ELEM);
                    helperFileElem.setAttribute(HELPER_URL_ATTR, helperFileURL);
                    rootElement.appendChild(helperFileElem);
                }
            }
            // Add the variable declarations, if there are any
            if ( declarations != null )
            {
                Element declElem = document.createElementNS(RULE_NS_URI, RULE_PREFIX + DECLARATIONS_ELEM);
                declElem.appendChild(document.createTextNode(declarations));
                rootElement.appendChild(declElem);
            }

            // add any rules to the documentElement
            int numRules = routingRules == null ? 0 : routingRules.length;
            for ( int i = 0; i < numRules; i++ )
            {
                RoutingRule rule = routingRules[i];
                String conditionExpr = rule.getConditionExpression();
                String endpointName = rule.getEndpointName();
                String endpointKind = rule.getEndpointKind();
                // A rule with any null or empty part is left out silently.
                if (    conditionExpr != null && ! "".equals(conditionExpr) &&
                        endpointName  != null && ! "".equals(endpointName)  &&
                        endpointKind  != null && ! "".equals(endpointKind) )
                {
                    Element conditionElem = document.createElementNS(RULE_NS_URI, RULE_PREFIX + CONDITION_ELEM);
                    conditionElem.appendChild(document.createTextNode(conditionExpr));

                    Element endpointElem = document.createElementNS(RULE_NS_URI, RULE_PREFIX + ENDPOINT_ELEM);
                    endpointElem.setAttribute(ENDPOINT_REF_ATTR, endpointName);
                    endpointElem.setAttribute(ENDPOINT_TYPE_ATTR, endpointKind);

                    Element ruleElem = document.createElementNS(RULE_NS_URI, RULE_PREFIX + RULE_ELEM);
                    // Condition comes before endpoint, though translateRuleElement() finds them by
                    // name rather than by position.
                    ruleElem.appendChild(conditionElem);
                    ruleElem.appendChild(endpointElem);

                    rootElement.appendChild(ruleElem);
                }
            }

            // The root element is returned rather than the Document. The Document stays reachable
            // through getOwnerDocument().
            return rootElement;
        }

    } // End class DomTreeBuilder


    /**
     * Utility class for translating a DOM Tree to a RulesSpec instance
     */
    private static class DomTreeTranslator
    {
        /**
         * Helper URLs and rules are collected in document order.
         */
        private ArrayList<String> helpersList = new ArrayList<String>();

        // The list of rules being translated
        private ArrayList<RoutingRule> rulesList = new ArrayList<RoutingRule>();

        // The document element of the rule/routing document being translated
        private Element ruleSetElem;

        /**
         * Constructs a new translator for the given document element
         * @param ruleSetElem the document element of the rules document being translated
         */
        DomTreeTranslator(Element ruleSetElem)
        {
            this.ruleSetElem = ruleSetElem;
        }

        /**
         * Performs the translation
         * @param rulesSpec the RulesSpec being filled in
         */
        void translateDomTree(RulesSpec rulesSpec) throws DOMException
        {
            String declarations = null;

            // Locking on the element keeps translations of the same node from interleaving. This
            // only holds if other users of the node lock it too.
            synchronized (ruleSetElem)
            {
                // Make sure the root element tag name can be translated
                String tagName = ruleSetElem.getTagName();
                // Matching is by local name only. Any prefix is accepted and the namespace is not
                // checked.
                if (!isTag(tagName, RULESPEC_ELEM))
                {
                    throw new IllegalArgumentException("not a ruleSpec element");
                }

                // Process the children of the root element
                NodeList childNodeList = ruleSetElem.getChildNodes();
                int num = childNodeList.getLength();
                for (int i = 0; i < num; i++)
                {
                    // Only interested in Elements
                    Node childNode = childNodeList.item(i);
                    if (childNode instanceof Element)
                    {
                        // A rule spec's children could be:
                        // A helper file spec
                        // A single declarations element
                        // Rule Elements
                        Element childElem = (Element) childNode;
                        String childTag = childElem.getTagName();
                        if (isTag(childTag, DECLARATIONS_ELEM))
                        {
                            // normalize() merges adjacent text nodes into one. A declarations
                            // element left with zero or several children, such as a comment next
                            // to text, leaves declarations null. If several declarations elements
                            // appear, the last one with a single child wins.
                            childElem.normalize();  // this helps any single Text Node.
                            NodeList declChildren = childElem.getChildNodes();
                            if (declChildren.getLength() == 1)
                            {
                                declarations = declChildren.item(0).getNodeValue();
                            }
                        }
                        else if (isTag(childTag, HELPER_FILE_ELEM))
                        {
                            // DOM getAttribute returns an empty string when the attribute is
                            // absent, so an empty URL can be stored here.
                            helpersList.add(childElem.getAttribute(HELPER_URL_ATTR));
                        }
                        else if (isTag(childTag, RULE_ELEM))
                        {
                            rulesList.add(translateRuleElement(childElem));
                        }
                        else
                        {
                            // Any other element rejects the whole document.
                            throw new IllegalArgumentException("Unexpected element: " + childTag);
                        }
                    }
                }
            }

            // copy all new RoutingRule objects that were created
            // into one collection.
            String[] helperFileURLs = new String[helpersList.size()];
            helpersList.toArray(helperFileURLs);

            RoutingRule[] routingRules = new RoutingRule[rulesList.size()];
            rulesList.toArray(routingRules);

            // Set all the rulesSpec values
            rulesSpec.setHelperFileURLs(helperFileURLs);
            rulesSpec.setDeclarations(declarations);
            rulesSpec.setRoutingRules(routingRules);
        }

        /**
         * Translate DOM Element representing a routing rule into a RoutingRule object
         * @param ruleElem a DOM Element presumably representing a rule
         * @return the RoutingRule summarizing the information held in 'ruleElem'
         */
        RoutingRule translateRuleElement(Element ruleElem)
        {
            // Unlike the root, these are matched by namespace URI, and matches may be any
            // descendant. Only the first match of each is used. If either is missing, item(0) is
            // null and the cast result is dereferenced below with NullPointerException.
            NodeList conditionNodeList = ruleElem.getElementsByTagNameNS(RULE_NS_URI, CONDITION_ELEM);
            NodeList endpointNodeList = ruleElem.getElementsByTagNameNS(RULE_NS_URI, ENDPOINT_ELEM);

            Element conditionElem = (Element) conditionNodeList.item(0);
            Element endpointElem = (Element) endpointNodeList.item(0);

            conditionElem.normalize();
            // An empty condition element has no child, so item(0) is null here.
            String condition = conditionElem.getChildNodes().item(0).getNodeValue();
            String endpointName = endpointElem.getAttribute(ENDPOINT_REF_ATTR);
            String endpointKind = endpointElem.getAttribute(ENDPOINT_TYPE_ATTR);
            // Case-sensitive mapping: "SERVICE" gives 1, "PROCESS" gives 2, "REPLY_TO" gives 3,
            // and anything else gives 0. The raw kind string is kept alongside the code.
            int endpointCode = 0;
            if(endpointKind.equals("SERVICE"))
            	endpointCode = 1;
            else if(endpointKind.equals("PROCESS"))
            	endpointCode = 2;
            else if(endpointKind.equals("REPLY_TO"))
            	endpointCode = 3;
            return new RoutingRule(condition, endpointName, endpointKind, endpointCode);
        }

        /**
         * Determine if a tag refers to a specified local name
         * @param elementTagName the tag name being tested
         * @param unqualifiedName the local name of some tag
         * @return true if the argument tag name seems to match the 
         * specified (localname) tag name.
         * Tag name can be of the form namespace:localname, e.g., rule:routingRule
         */
        private boolean isTag(String elementTagName, String unqualifiedName)
        {
            // For routingRule, both "routingRule" and "rule:routingRule" match, as does any other
            // prefix. "xroutingRule" does not match, because a colon must come before the local
            // name.
            return elementTagName.equals(unqualifiedName) || elementTagName.endsWith(":" + unqualifiedName);
        }

    } // End class DomTreeTranslator
}
