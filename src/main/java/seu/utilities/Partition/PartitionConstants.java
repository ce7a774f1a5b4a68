/*
 * Declares no members; MapPartition implements it.
 */
package seu.utilities.Partition;

public interface PartitionConstants {
	
}
