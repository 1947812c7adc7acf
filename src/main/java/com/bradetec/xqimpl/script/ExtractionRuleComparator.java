/*
 * Orders extraction rules by ascending getIndex, so a rule with index 1 sorts before one with
 * index 3.
 */
package com.bradetec.xqimpl.script;

import java.util.Comparator;

public class ExtractionRuleComparator implements Comparator 
{
	public int	compare( Object o1, Object o2 )
	{
		// Any argument that is not an IExtractionRule yields -1, whichever side it is on.
		if( (( o1 instanceof IExtractionRule ) == false)
			|| (( o2 instanceof IExtractionRule ) == false) )
			return -1;
			
		IExtractionRule left = (IExtractionRule)o1;
		IExtractionRule right = (IExtractionRule)o2;
		
		int lidx = left.getIndex();
		int ridx = right.getIndex();
		
		if( lidx == ridx )
			return 0;
		else if( lidx < ridx )
			return -1;
		else
			return 1;
	}
}
