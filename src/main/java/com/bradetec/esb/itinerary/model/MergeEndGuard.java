package com.bradetec.esb.itinerary.model;

import com.bradetec.esb.process.model.Guard;
import com.bradetec.esb.process.model.Token;

/**
 * Guard for the end-node of a merge: rejects fault and RME tokens and
 * accepts all others.
 */
public class MergeEndGuard implements Guard 
{

	/**
	 * A null token is accepted; only fault and RME tokens are rejected.
	 */
	public boolean evaluate(Token token) 
	{
		// reject if the token is a fault or RME token
		if (token != null &&
				(token.isTokenOfType(Token.Type.FAULT, false) || token.isTokenOfType(Token.Type.RME, false) ))
		{
			return false;
		}
		
		return true;
	}

}
