package com.bradetec.xqimpl.util.spring;

/**
 * <p>This is a "marker interface".  It exists for no other purpose than to let Spring know that
 * the containing bean can be autowired by Spring based on types.</p>
 *
 * <p>Any class that needs to be "autowired" by Spring must implement this interface.</p>
 *
 */
public interface AutoWireableByType {

}
