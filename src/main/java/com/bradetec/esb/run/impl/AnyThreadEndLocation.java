package com.bradetec.esb.run.impl;

/**
 * Implementation of 'Any' Thread End Location
 */
public class AnyThreadEndLocation extends ThreadEndLocation 
{
	private static final long serialVersionUID = -8521044781662688771L;

	/**
	 * Constructor for AnyThreadEndLocation.
	 */
	public AnyThreadEndLocation() 
	{
		super();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * A deep copy of the same class, so that a subclass's clone matches what the original does.
	 * 
	 * @see com.bradetec.esb.run.Location#clone()
	 */
	public Object clone() 
	{
		return super.clone();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.bradetec.esb.run.Location#same(com.bradetec.esb.run.Location)
	 */
	public boolean same(com.bradetec.esb.run.Location location) 
	{
		// Only ThreadEndLocation instances and their subclasses can match. Those are then passed
		// to ThreadEndLocation.same; every other kind of location is rejected.
		if (location instanceof ThreadEndLocation) 
		{
			return super.same(location);
		}
		return false;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Object#toString()
	 */
	public String toString() 
	{
		return "[AnyThreadEndLocation]";
	}

}
