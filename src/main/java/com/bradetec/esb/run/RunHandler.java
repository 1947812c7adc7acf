package com.bradetec.esb.run;

import java.util.Map;

/**
 * Handlers extending this interface are responsible for the creation of new Run
 * objects.
 * <p>
 * Essentially, a run handler will be responsible for the creation of a new Run.
 * There are no restriction on what a particular new Run is but more typically
 * instances of Run will be observing different injection point type (i.e.
 * service handlers, process definition execution engine).
 */
public interface RunHandler
{
    /**
     * Keys looked up in the map passed to init. Values must be stored under these exact strings.
     */
    public static final String DOMAIN_INIT_PARAM = "DOMAIN_INIT_PARAM";

    public static final String BROKER_URL_INIT_PARAM = "BROKER_URL_INIT_PARAM";

    public static final String USERNAME_INIT_PARAM = "USERNAME_INIT_PARAM";

    /**
     * This credential is passed as an ordinary map entry, alongside the other init parameters.
     */
    public static final String PASSWORD_INIT_PARAM = "PASSWORD_INIT_PARAM";

    /**
     * Initializes the run handler.
     *
     * @param params  the initialization parameters
     */
    public void init(Map params) throws RunException;

    /**
     * Create a new run instance
     *
     * @return a Run
     */
    public Run createRun(Map params) throws RunException;

    /**
     * Destroy the run handler
     */
    public void destroy();
}
