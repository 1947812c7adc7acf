/*
 * Chooses the processor for an expression, either from its text or from the type of an existing
 * ExpressionDef. The text path trims the string and requires the shape X{...} with more than three
 * characters. For '$' it tries a dotted scheme first, then prefix tests on the body, and '#' goes
 * to the custom processor. When nothing matches, the caller gets null, or an ExpressionException
 * when conformance is enforced. The static helpers test a scheme name against the supported
 * prefixes.
 */
package com.bradetec.esb.expression.def.el;

import com.bradetec.esb.expression.ExpressionException;
import com.bradetec.esb.expression.def.ExpressionDef;
import com.bradetec.esb.expression.def.ExpressionDefProcessor;
import com.bradetec.esb.expression.def.ExpressionDefProcessorFactory;
import com.bradetec.esb.expression.def.ExpressionType;

import java.util.Arrays;

public class ELExpressionDefProcessFactory implements ExpressionDefProcessorFactory
{
	// Note: array should be kept sorted
	private static String[] s_expressionPrefixes = new String[] { "esbdl", "esbmsg", "esbp", "esbpStepInMsg", "esbpStepOutMsg", "mapctx" };
	/**
	 * When true, a string that matches no processor throws instead of returning null; the
	 * no-argument constructor sets it to true.
	 */
	private boolean m_enforceConformance;
	
	public ELExpressionDefProcessFactory()
	{
		this(true);		
	}
	
	public ELExpressionDefProcessFactory(boolean enforceConformance)
	{
		m_enforceConformance = enforceConformance;
	}

	public ExpressionDefProcessor getExpressionDefProcessor(String strExpression)
	{
		ExpressionDefProcessor exprProcessor = null;
		
		if ( strExpression != null )
		{
			// Strip whitespace
			String trimmedStr = strExpression.trim();		
			
			// The shortest accepted form is four characters, such as "${a}".
			if (  (trimmedStr.length() > 3 )
					&& ( trimmedStr.charAt(1) == '{' )
					&& ( trimmedStr.charAt(trimmedStr.length() - 1) == '}' ) 
				)
			{
				if ( trimmedStr.charAt(0) == '$' ) 
				{
					String scheme = null;
					String remaining = null;
					
					int dotIndex = trimmedStr.indexOf('.');
					
					int bracketIndex = trimmedStr.indexOf('[');
					
					// A scheme is taken only when a dot comes before any bracket.
					// "${esbdl.input['a']}" gives scheme "esbdl" and remaining "input['a']", while
					// "${container['a.b']}" has its bracket first, so no scheme is taken and it
					// reaches the prefix tests below.
					if ( dotIndex != -1 && ( bracketIndex == -1 || ( dotIndex < bracketIndex ) ) )
					{
						// Index 2 skips the leading "${", and dotIndex excludes the dot itself.
						scheme = trimmedStr.substring(2, dotIndex);					
						// Drops the closing brace, so the remaining text is everything between the
						// dot and the final '}'.
						remaining = trimmedStr.substring(dotIndex + 1, trimmedStr.length() - 1);				
					}
					
					if ( scheme != null )
					{
						// The XQMsg prefix test runs before the exact-name tests. A scheme that
						// equals none of these, such as "esbdlx", leaves the processor null and
						// falls through.
						if ( XQMsgExpressionDefProcessor.matchesPrefix(scheme) )
						{
							validateMultipleParts(dotIndex, strExpression);							
							exprProcessor = new XQMsgExpressionDefProcessor(scheme, remaining);
						}
						else if ( "esbdl".equals(scheme) )
						{
							validateMultipleParts(dotIndex, strExpression);							
							exprProcessor = new EsbdlExpressionDefProcessor(remaining);
						}
						else if ( "esbp".equals(scheme) )
						{
							validateMultipleParts(dotIndex, strExpression);							
							exprProcessor = new EsbpExpressionDefProcessor(remaining);
						}
						else if ( "mapctx".equals(scheme) )
						{
							validateMultipleParts(dotIndex, strExpression);							
							exprProcessor = new MapCtxExpressionDefProcessor(remaining);
						}
					}
					
					if ( exprProcessor == null )
					{
						// These processors receive the whole body without "${" and "}", for
						// example "system['a']", rather than just the text after a dot. Each test
						// is a startsWith match.
						trimmedStr = trimmedStr.substring(2, trimmedStr.length() - 1);
						
						if ( trimmedStr.startsWith("xq:getProperties") )
						{
							exprProcessor = new PropsExpressionDefProcessor(trimmedStr);
						}
						else if ( trimmedStr.startsWith("xq:runAction") )
						{
							exprProcessor = new RunActionExpressionDefProcessor(trimmedStr);
						}
						else if ( trimmedStr.startsWith("xq:readURL") )
						{
							exprProcessor = new URLReaderExpressionDefProcessor(trimmedStr);
						}
						else if ( trimmedStr.startsWith("system") )
						{
							exprProcessor = new SystemPropertyExpressionDefProcessor(trimmedStr);
						}
						else if ( trimmedStr.startsWith("container") )
						{
							exprProcessor = new ContainerPropertyExpressionDefProcessor(trimmedStr);
						}
						else if ( trimmedStr.startsWith("xq:strConcat") )
						{
							exprProcessor = new StrConcatExpressionDefProcessor(trimmedStr);
						}
					}
				}
				else if ( trimmedStr.charAt(0) == '#' ) {
					// Expressions starting with '#' skip scheme parsing and are handed over whole.
					exprProcessor = new CustomExpressionDefProcessor(trimmedStr);
				}
			}
		}
		
		// This branch is also reached for a null input string, which produces "Invalid expression
		// null".
		if ( exprProcessor == null && m_enforceConformance ) {
			throw new ExpressionException("Invalid expression " + strExpression);
		}
		
		return exprProcessor;
	}
	
	/**
	 * If the index of the dot is -1, the expression does not contain
	 * something exterior to the prefix, so throw an exception.  For 
	 * example, this is the case with ${esb}. 
	 * @throws ExpressionException
	 */
	private void validateMultipleParts(int dotIndex, String strExpression) {
	    if (dotIndex == -1) {
	        throw new ExpressionException("Invalid expression " + strExpression);
	    }
	}
	
	/**
	 * Gets the appropriate processor for the type of expression given
	 */
	public ExpressionDefProcessor getExpressionDefProcessor(ExpressionDef expression)
	{
		// Each branch returns a processor made with its no-argument constructor, holding no
		// remaining text. A type not listed here gives null, and a null expression fails on
		// getType.
		if (expression.getType() == ExpressionType.XQMSG )
		{
			return new XQMsgExpressionDefProcessor();
		}
		else if (expression.getType() == ExpressionType.ESBDL)
		{
			return new EsbdlExpressionDefProcessor();
		}
		else if (expression.getType() == ExpressionType.ESBP)
		{
			return new EsbpExpressionDefProcessor();
		}

		else if (expression.getType() == ExpressionType.MAPCTX)
		{
			return new MapCtxExpressionDefProcessor();
		}
		else if ( expression.getType() == ExpressionType.PROPS )
        {
            return new PropsExpressionDefProcessor();
        }
		else if ( expression.getType() == ExpressionType.URL )
		{
		    return new URLReaderExpressionDefProcessor();
		}
		else if ( expression.getType() == ExpressionType.SYSTEM )
		{
		    return new SystemPropertyExpressionDefProcessor();
		}
		else if ( expression.getType() == ExpressionType.CONTAINER )
		{
		    return new ContainerPropertyExpressionDefProcessor();
		}
        else if ( expression.getType() == ExpressionType.RUNACTION )
        {
            return new RunActionExpressionDefProcessor();
        }
        else if ( expression.getType() == ExpressionType.STRCONCAT )
        {
            return new StrConcatExpressionDefProcessor();
        }
		else if (expression.getType() == ExpressionType.CUSTOM)
		{
			return new CustomExpressionDefProcessor();
		}
		
		return null;
	}

	public boolean isValidExpression(String expression) {
        // The length test uses the trimmed string but the character tests read the original one,
        // so leading or trailing whitespace makes the check fail.
        return (expression != null) && (expression.trim().length() > 3)
            && ( (expression.charAt(0) == '$') || (expression.charAt(0) == '#') ) 
            && (expression.charAt(1) == '{')
            && (expression.charAt(expression.length() - 1) == '}');
	}
	
	public static boolean matchesSupportedExpressionPrefix(String scheme)
	{
	    // Arrays.binarySearch needs the array in String sort order; an entry added out of order
	    // can make lookups of present prefixes miss.
	    return Arrays.binarySearch(s_expressionPrefixes, scheme) >= 0;
	}

	public static boolean startWithSupportedExpressionPrefix(String scheme)
	{
		// These are prefix tests, so any name beginning with one of them matches, such as "esbpX"
		// through "esbp".
		return (scheme.startsWith("esbmsg") ||	// matches ${esbmsg..
				scheme.startsWith("esbpStepInMsg")  ||	// matches ${esbpStepInMsg..
				scheme.startsWith("esbpStepOutMsg") || // matches ${esbpStepOutMsg..
				scheme.startsWith("esbdl") ||	// matches ${esbdl.
				scheme.startsWith("esbp")  ||	// matches ${esbp.
				scheme.startsWith("mapctx") ||	// matches ${mapctx.
				scheme.startsWith("container") ||   // matches ${container[...
				scheme.startsWith("system") ||    // matches ${system[...
				scheme.startsWith("xq:strConcat") ||  // matches ${xq:strConcat...
				scheme.startsWith("xq:getProperties") || // matches ${xq:getProperties...
                scheme.startsWith("xq:readURL") || // matches ${xq:readURL...
				scheme.startsWith("xq:runAction")); // matches ${xq:runAction...
	}
}
