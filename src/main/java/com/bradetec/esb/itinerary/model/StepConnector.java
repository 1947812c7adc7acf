package com.bradetec.esb.itinerary.model;

import com.bradetec.esb.process.model.ActivityNode;
import com.bradetec.esb.process.model.impl.DefaultActivityEdge;

/**
 * Edge linking a process step to another step.
 * 
 * To link a process step to another step, we use the NextAddressGuard
 * @see com.bradetec.esb.itinerary.model.NextAddressGuard
 *
 */
public class StepConnector extends DefaultActivityEdge
{
	public StepConnector(ActivityNode source, ActivityNode destination)
	{
		super(source, destination);
		
		this.setGuard(new NextAddressGuard(destination));
	}
}
