/*
 * Stand-in for java.rmi.activation.ActivationID, which JDK 17 no longer has (RMI activation was
 * removed), for Jini 2.2.2, whose JERI runtime refers to the class. It is compiled on its own and
 * patched into the java.rmi module: --patch-module java.rmi=target/rmi-patch
 * --add-exports java.rmi/java.rmi.activation=ALL-UNNAMED. Nothing activates objects here.
 */
package java.rmi.activation;

import java.io.Serializable;

public class ActivationID implements Serializable
{
    private static final long serialVersionUID = -4608673054848209235L;
}
