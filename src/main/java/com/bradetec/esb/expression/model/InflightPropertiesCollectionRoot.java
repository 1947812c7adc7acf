package com.bradetec.esb.expression.model;

import com.bradetec.esb.expression.el.ExpressionActionExecutor;
import com.bradetec.esb.process.mapping.MappingContext;

import java.util.Properties;

import javax.el.ELContext;

public final class  InflightPropertiesCollectionRoot
{
    public Object get(Properties pc, String pattern)
    {
        // get MappingContext so we can cache the InflightPropertiesCollection for reuse
        ELContext ec = ExpressionActionExecutor.getThreadLocalELContext();
        // Without a MappingContext, each call builds a fresh, uncached collection.
        MappingContext mapCtx = (MappingContext) ec.getContext(MappingContext.class);
        
        if(mapCtx == null)
        {
            return new InflightPropertiesCollection(pc, pattern);
        }
        else
        {
            // The cache key is the class; a collection of other properties or another pattern
            // takes the place of the cached one.
            InflightPropertiesCollection ipc = (InflightPropertiesCollection) mapCtx.getObject(InflightPropertiesCollection.class, false);
            if(ipc == null || !ipc.selects(pc, pattern))
            {
                ipc = new InflightPropertiesCollection(pc, pattern);
                mapCtx.addObject(InflightPropertiesCollection.class, ipc);
            }
            
            return ipc;
        }
       
    }
}
