package com.bradetec.esb.itinerary.model;

import com.bradetec.esb.process.model.ActivityNode;
import com.bradetec.esb.process.model.impl.DefaultMainProcess;

import java.util.HashMap;
import java.util.Map;

/**
 * This class represents a SOA process within the ESB.  It acts largely as a 
 * container for process nodes.  This implementation extracts out some internal 
 * functionality (particularly for activity node lookups) to enable easier 
 * cloning.
 *
 */
public class ESBProcess extends DefaultMainProcess implements Cloneable
{
	// private member-variables
	private Map<String,ActivityNode> m_activityNodesByName;
	
	/**
	 * Constructor
	 */
	public ESBProcess(String processName, String definitionLocation)
	{
		super(processName, 0, definitionLocation);
		// Name index kept alongside the base class's node map.
		m_activityNodesByName = new HashMap<String,ActivityNode>();
		m_globalOnEntry = new WsRmEntryAction();
	}
	
	/**
	 * Constructor
	 * @param esbProcess esb process (used for cloning)
	 */
	protected ESBProcess(ESBProcess esbProcess)
	{
		// Starts from an empty process, then overwrites its fields from the source.
		this(null, null);

        // The group, node, edge and name maps are copied, so adding nodes to the clone leaves the
        // source's maps unchanged. The nodes themselves and all other fields are shared with the
        // source.
        m_activityGroups = new HashMap<>(esbProcess.m_activityGroups);
        m_activityNodes  = new HashMap<>(esbProcess.m_activityNodes);
        m_activityNodesByName  = new HashMap<String,ActivityNode>(esbProcess.m_activityNodesByName);		
		
        m_definitionLocation = esbProcess.m_definitionLocation;
        m_displayName = esbProcess.m_displayName;
        m_id = esbProcess.m_id;
        m_processName = esbProcess.m_processName;
        
        m_edges =  new HashMap<>(esbProcess.m_edges);
        m_endNode = esbProcess.m_endNode;
        m_globalOnEntry = esbProcess.m_globalOnEntry;
        m_globalOnExit = esbProcess.m_globalOnExit;
        m_incomingEdges = esbProcess.m_incomingEdges;
        m_outgoingEdges = esbProcess.m_outgoingEdges;
        m_initialNode = esbProcess.m_initialNode;
        m_onEntry = esbProcess.m_onEntry;
        m_onExit = esbProcess.m_onExit;
        m_outgoingEdges = esbProcess.m_outgoingEdges;
        m_outOfBandTokenHandler = esbProcess.m_outOfBandTokenHandler;
        m_parent = esbProcess.m_parent;
        m_process = esbProcess.m_process;
        m_processName = esbProcess.m_processName;
        m_processVersion = esbProcess.m_processVersion;
        m_scope = esbProcess.m_scope;
	}
	
	/**
	 * Gets the first step node.
	 * This is the node referred by the initial node
	 * @return first step node
	 */
	public EsbStepNode getFirstStepNode()
	{
		// Requires the initial node's first outgoing edge to lead to an EsbStepNode. Otherwise
		// this throws on the index or the cast.
		return (EsbStepNode)m_initialNode.getOutgoingEdges()[0].getDestination();
	}
	
	
	/**
	 * Gets the node that the first outgoing edge of a node leads to: the next step of a step.
	 * @return the node, or null when the node has no outgoing edge
	 */
	public static ActivityNode getNextNode(ActivityNode node)
	{
		return node.getOutgoingEdges().length == 0 ? null : node.getOutgoingEdges()[0].getDestination();
	}
	
	/**
	 * Add activity
	 */
	public void addActivityNode(ActivityNode activityNode)
	{
		// Keyed by display name, so a later node with the same display name replaces the earlier
		// one in this index only.
		m_activityNodesByName.put(activityNode.getDisplayName(), activityNode);
		super.addActivityNode(activityNode);
	}
	
	/**
	 * Gets an activity node by display name
	 * @param name activity display name
	 * @return activity
	 */
	public ActivityNode getActivityNodeByName(String name)
	{
		return m_activityNodesByName.get(name);
	}
	

	/**
	 * Display
	 */
	public String toString()
	{
		return m_displayName;
	}
	
	/**
	 * Clone this code
	 */
	public ESBProcess clone()
	{
		// Shallow copy through the copy constructor.
		return new ESBProcess(this);
	}
	

}
