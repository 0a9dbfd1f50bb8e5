package de.pellerio.acop.displayers.tarantula;

/**
 * Status of the tree's root, shown as the root's text: the refresh state, or which connections
 * the tree holds.
 */
enum EStatusRoot {
	/**
	 * NodeRoot shows the constant's name through toString, so renaming a constant changes the
	 * root's text.
	 */
	ROOT,
	ROOT_REFRESH_FINISHED,
	ROOT_REFRESH_CONNECTIONS,
	ROOT_REFRESH_PRESS_BUTTON_TO_REFRESH,
	ROOT_REFRESH_WAIT_FOR_REFRESH,
	ROOT_TIME_EXCEEDED,
	ROOT_ONLY_FAILED_CONNECTIONS,
	ROOT_NON_CONNECTION_FAILED;
}
