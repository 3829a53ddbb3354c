package com.torrofen.monitor;

/**
 * The orders in which the Extent view lists the types.
 */
public enum SortByValue {
	CARDINALITY_ASCENDING, CARDINALITY_DESCENDING, NAME, TYPE_IDENTIFIER
}
