package com.bradetec.mf.common;

/**
 * The context a component of the bus runs in, such as the container and its configuration.
 */
public interface IComponentContext
{
}
