/*
 * Represents one entrance node of a MapPartition, together with the partition's paths that touch
 * that node and a score, EET, built as a weighted sum. The world is taken from the owning
 * partition. The node-based constructor asks that partition for the connected paths, so the
 * partition's paths must already be set. EET holds -1 until updateEET first runs.
 */
package seu.utilities.Partition;

import java.util.HashSet;

import rescuecore2.standard.entities.StandardWorldModel;

import seu.entities.Node;
import seu.entities.Path;

public class Entrance {
	
	private Node entranceNode;
	private HashSet<Path> connectedPaths;
	private double EET; // weighted sum of the alphas and valueArray
	private float[] valueArray;
	protected final StandardWorldModel world;
	private final MapPartition partitionBelongTo;
	public final int id;
	
	public Entrance(int id, Node entranceNode, MapPartition partition) {
		super();
		this.id = id;
		this.entranceNode = entranceNode;
		this.world = partition.world;
		this.partitionBelongTo = partition;
		this.EET = -1;
		
		// connectedPaths comes from MapPartition.getConnectedPaths, which returns null rather than
		// an empty set when no path matches, so with this constructor connectedPaths can be null;
		// the other constructor starts it as an empty set.
		initialConnectedPath();
	}
	
	public Entrance(int id, MapPartition partition){
		this.id = id;
		this.entranceNode = null;
		this.connectedPaths = new HashSet<Path>();
		this.EET = -1;
		this.partitionBelongTo = partition;
		this.world = partition.world;
	}
	
	private void initialConnectedPath() {
		connectedPaths = partitionBelongTo.getConnectedPaths(entranceNode);
	}
	

	public void updateEET(float[] alphas) {
		// EET is reset to 0 before the checks, so null or differently sized arrays leave it at 0,
		// not at its earlier value. Example: alphas {0.5, 2} and values {4, 1} give 0.5*4 + 2*1 =
		// 4.
		this.EET = 0;
		if(alphas==null || valueArray==null || alphas.length!=valueArray.length)
			return;
		for(int i=0; i<alphas.length; i++){
			this.EET += alphas[i] * valueArray[i];
		}
	}

	public void updateAlphas(float[] alphas){
	}
	
	
//////////////////////////////////////////////////////////////////////////////////////
/////////////////////// Getter & Setter Header ///////////////////////////////////
//////////////////////////////////////////////////////////////////////////////////////


	/**
	 * @return the connectedPath
	 */
	public HashSet<Path> getConnectedPath() {
		return connectedPaths;
	}

	/**
	 * @param connectedPath the connectedPath to set
	 */
	private void setConnectedPath(HashSet<Path> connectedPath) {
		this.connectedPaths = connectedPath;
	}

	/**
	 * @return the eET
	 */
	public double getEET() {
		return EET;
	}

	/**
	 * @param eET the eET to set
	 */
	private void setEET(double eET) {
		EET = eET;
	}

	/**
	 * @return the entanceNode
	 */
	public Node getEntanceNode() {
		return entranceNode;
	}

	/**
	 * @param entanceNode the entanceNode to set
	 */
	private void setEntanceNode(Node entanceNode) {
		this.entranceNode = entanceNode;
	}

	/**
	 * @return the id
	 */
	public int getId() {
		return id;
	}

	
}
