// Small stand-in for Apache WSIF's org.apache.wsif.providers.WSIFDynamicTypeMap (no registry
// serves WSIF): the map of XML types to Java classes, which this code only passes on.
package org.apache.wsif.providers;

public class WSIFDynamicTypeMap
{
}
