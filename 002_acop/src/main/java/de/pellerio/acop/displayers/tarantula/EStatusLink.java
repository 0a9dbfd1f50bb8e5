package de.pellerio.acop.displayers.tarantula;

/**
 * Status of one link in the tree. TineConnection.convertToStatus maps a TINE status code to it;
 * ASCENDING_WARNING marks the parents of a failing link.
 */
enum EStatusLink {
	SUCCESS,
	PENDING,
	ASCENDING_WARNING,
	FAILURE,
	FAILURE_BLACKLISTED,
	FAILURE_UNRESOLVED_ADDRESS,
	FAILURE_INVALID_DATA_REFERENCE,
	FAILURE_ILLEGAL_PROPERTY,
	STATUS_UNKNOWN,
	INTERNAL_ERROR;
}
