/*
 * Tells builders whether a name is non-null and not just whitespace.
 */
package com.bradetec.esb.expression.el.builder;

public abstract class ExpressionBuilderBase
{
	boolean isDefined(String strValue)
	{
		return strValue != null && strValue.trim().length() > 0;
	}
}
