package com.bradetec.xq.service.cbr;

import com.bradetec.xq.XQParameters;
import com.bradetec.xq.XQServiceException;
import com.bradetec.xqimpl.util.XQFactory;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

/**
 * Creates pooled CBR instances and also offers reflective object creation.
 */
public class CBRFactory implements XQFactory
{
	protected static final String NameSeparator = ": ";
	protected static final String Constructor = "Constructor";
	protected static final String NotFound = " not found.";

	

	protected CBRFactory()
	{
	}

	/**
	 * A string type attribute that identifies this 
	 * class 
	 */	
	public String getType()
	{
		return "CBR";
	}

	
	/**
	 * Called by the object pool to create a new instance 
	 * and initialize any class members not set on the 
	 * constructor.
	 *
	 * @throws	XQServiceException if an error occurs initializing 
	 * object.
	 *
	 * @return	Object The created instance.
	 */
	public Object create() throws XQServiceException
	{
		CBR cbr = new CBR();
		// Each instance gets the parameters and cache flag from the last setInitInfo call, so
		// setInitInfo must be called first.
		cbr.init(m_initParams, m_isCacheEnabled);
		return cbr;
	}


	/**
	* A parameter set based on XQInitContext. This is part of the 
	* XQFactory to allow the ObjectPool to create objects 
	* not implementation specific
	*
	* @param	isCacheEnabled	The cached indicator.
	* @param	initParams The parameters from the config
	* object.
	*/
	public void setInitInfo(XQParameters initParams, boolean isCacheEnabled)
	{
		m_initParams = initParams;
		m_isCacheEnabled = isCacheEnabled;
	}


	/**
	 * Creates an Object using reflection. Reflection is used for 
	 * creation to allow for calling multiple parameter constructors 
	 * and methods that may end up taking Object's as input
	 * parameters.
	 * @param factoryClass The name of the class to invoke factory 
	 * method on.
	 * @param factoryMethod The name of the static method on the 
	 * factoryClass that creates the object. If this is null or 
	 * empty String then the constructor is called instead.
	 * @param parameters The parameters to pass to the 
	 * factoryMethod or constructor.
	 * @return the newly created object. 
	 */
	public Object create(String factoryClass, String factoryMethod, 
		Object[] parameters) throws ClassNotFoundException, 
			IllegalAccessException, NoSuchMethodException, 
			InvocationTargetException, Throwable
	{
		Class type = null; 
		Object object = null;
		
		try
		{
			// The class is loaded and initialised through this factory's class loader. A null
			// class name throws NullPointerException, which is reported below as
			// ClassNotFoundException.
			type = Class.forName(factoryClass, true, this.getClass().getClassLoader()); 
		}
		catch(ClassNotFoundException e)
		{
			throw new ClassNotFoundException(factoryClass + NameSeparator + e.getMessage());
		}
		catch(NullPointerException e)
		{
			throw new ClassNotFoundException(factoryClass + NameSeparator + e.getMessage());
		}

		try 
		{
			Class[] paramTypes = null; 
			// Null or empty parameters leave paramTypes null, which matches only no-argument
			// methods and constructors.
			if(parameters != null)
			{
				int paramCount = parameters.length;
				if(paramCount > 0)
				{
					paramTypes = new Class[paramCount];
				}
				
				while(paramCount-- > 0)
				{
					if(parameters[paramCount] != null)
					{
						// The runtime class of each argument is used, so a declared supertype or
						// interface still matches.
						paramTypes[paramCount] = parameters[paramCount].getClass();
					}
					else
					{
						paramTypes[paramCount] = null;
					}
				}
			}

			// now determine whether we have a constructor or method that matches
			boolean methodNotFound = true;
			if(factoryMethod != null && factoryMethod.length() > 0)
			{
				Method[] methods = type.getMethods();
				// Methods are scanned from last to first, and the first static method matching
				// both name and argument types is invoked. Among overloads, the one chosen depends
				// on the order returned by getMethods.
				for(int methodCount = methods.length; methodCount-- > 0;)
				{
					if(	factoryMethod.equals(methods[methodCount].getName()) && 
						Modifier.isStatic(methods[methodCount].getModifiers()) && 
						parametersMatch(paramTypes, methods[methodCount].getParameterTypes()) )
					{
						methodNotFound = false;
						object = methods[methodCount].invoke(null, parameters);
						break;
					}
				}
			}
			else
			{
				// Only public constructors are considered.
				Constructor[] constructors = type.getConstructors();
				for(int constructorCount = constructors.length; constructorCount-- > 0;)
				{
					if(parametersMatch(paramTypes, constructors[constructorCount].getParameterTypes()))
					{
						methodNotFound = false;
						object = constructors[constructorCount].newInstance(parameters);
						break;
					}
				}
			}

			if(methodNotFound)
			{
				String method;
				if(factoryMethod != null && factoryMethod.length() >= 1 )
				{
					method = factoryMethod;
				} 
				else
				{
					method = Constructor;
				}
				throw new NoSuchMethodException(method + NotFound);
			}
		}
		catch (SecurityException e)
		{
			throw new SecurityException(factoryClass + NameSeparator + e.getMessage());
		}
		catch (NoSuchMethodException e)
		{
			// Messages are prefixed with the class name, for example "com.x.Foo: bar not found.".
			throw new NoSuchMethodException(factoryClass + NameSeparator + e.getMessage());
		}
		catch (IllegalAccessException e)
		{
			throw new IllegalAccessException(factoryClass + NameSeparator + e.getMessage());
		}
		catch (InvocationTargetException e)
		{
			// The exception thrown inside the invoked method or constructor is rethrown unwrapped.
			throw (e.getTargetException());
		}

		return object;
	}

	/**
	 * A match requires the same number of parameters and each declared type assignable from the
	 * argument's runtime class. Primitive parameter types never match a boxed argument. A null
	 * argument matches any parameter type that is not primitive.
	 */
	private boolean parametersMatch(Class[] inputParams, Class[] actualParams)
	{
		boolean parametersMatch = true;
		
		int actualParamCount = actualParams == null ? 0 : actualParams.length;
		int inputParamCount = inputParams == null ? 0 : inputParams.length;
		
		if(actualParamCount == inputParamCount)
		{
			while(actualParamCount-- > 0)
			{
				if(inputParams[actualParamCount] == null ? actualParams[actualParamCount].isPrimitive() :
					actualParams[actualParamCount].isAssignableFrom(inputParams[actualParamCount]) == false)
				{
					parametersMatch = false;
					break;
				}
			}
		}
		else
		{
			parametersMatch = false;		
		}

		return parametersMatch;
	}

	
	// --- stuff for XQFactory
	protected XQParameters	m_initParams;
	private boolean			m_isCacheEnabled;
}
