package de.pellerio.acop.displayers.tarantula;

/**
 * Per-node condition kept beside the link status. ConnectionModel.update copies it into existing
 * nodes and fires a change when it differs.
 */
enum ENodeCondition {
	/**
	 * ordinary node in a server tree
	 */
	ORDINARY_NODE,

	/** out of time */
	TIME_EXCEEDED,

	/** exceeded depth in a chain */
	DEPTH_EXCEEDED,

	/**
	 * the node should be omitted in the tree
	 */
	STOP_NODE,

	/**
	 * node in a loop which shouldn't be visiting the server again
	 */
	CYCLE_LOOP_NODE,

	/**
	 * node which will be ignored
	 */
	IGNORE_SERVER,

	/** initialization error on server connection */
	FAILURE_CONNECTION,

	/** internal error */
	FAILURE_INTERNAL;
}
