package com.bradetec.xqimpl.script;

import java.util.Arrays;
import java.util.List;

/**
 * The Java types and encodings of XML schema types.
 */
public class XMLTypeUtils
{
    /**
     * The simple schema types with a Java type, by their code (their index plus one).
     */
    private static final List<String> SIMPLE_TYPES = Arrays.asList("boolean", "byte", "short", "int", "integer", "long", "float", "double",
        "decimal", "string", "date", "dateTime", "time", "base64Binary", "hexBinary");

    /**
     * @param xsdLocalName the local name of a schema type, such as "int"
     * @return the code of its Java type, 1 to 15, or 16 when it is not a simple type
     */
    public static int getJavaType(String xsdLocalName)
    {
        int index = SIMPLE_TYPES.indexOf(xsdLocalName);
        return index < 0 ? 16 : index + 1;
    }

    /**
     * @param baseType a schema type, such as "base64Binary", "xsd:base64Binary" or with its
     *        namespace in braces; may be null
     */
    public static boolean isBase64Encoded(String baseType)
    {
        return "base64Binary".equals(localName(baseType));
    }

    /**
     * @see #isBase64Encoded(String)
     */
    public static boolean isHexEncoded(String baseType)
    {
        return "hexBinary".equals(localName(baseType));
    }

    private static String localName(String type)
    {
        return type == null ? null : type.substring(Math.max(type.lastIndexOf(':'), type.lastIndexOf('}')) + 1);
    }
}
