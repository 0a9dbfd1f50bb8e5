package de.pellerio.acop.displayers.tarantula;

import java.util.Date;

/**
 * Root of the connection tree: it holds the refresh status and the time of the last finished
 * refresh; its children are the application's links.
 */
final class NodeRoot extends ANode {
	private static final long serialVersionUID = 2317553216840736815L;

	private EStatusRoot status;
	private ENodeCondition condition = ENodeCondition.ORDINARY_NODE;
	/**
	 * Starts at creation, so a root that never finished a refresh shows when it was made.
	 */
	private Date updateTime = new Date();

	NodeRoot(final EStatusRoot status) {
		super(ConnectionModel.ROOT_NODE);
		this.status = status;
	}

	EStatusRoot getStatus() {
		return this.status;
	}

	/**
	 * Leaves the update time as it is, unlike refreshTree.
	 */
	void setStatus(final EStatusRoot status) {
		this.status = status;
	}

	/**
	 * Sets the status; a finished refresh also stamps the update time.
	 */
	void refreshTree(final EStatusRoot status) {
		this.status = status;
		if (status == EStatusRoot.ROOT_REFRESH_FINISHED) {
			this.updateTime = new Date();
		}
	}

	Date getUpdateTime() {
		// Returns the Date itself. TarantulaPanel sets a copy's time in place, so a caller that
		// changes it changes this root.
		return this.updateTime;
	}

	@Override
	String getFullAddress() {
		return ConnectionModel.ROOT_NODE;
	}

	@Override
	ConnectionInfo getInfo() {
		return ConnectionInfo.UNKNOWN_CONNECTION_INFO;
	}

	@Override
	String getInfoString() {
		return Utility.EMPTY_STRING;
	}

	@Override
	void setCondition(final ENodeCondition condition) {
		this.condition = condition;
	}

	@Override
	ENodeCondition getCondition() {
		return this.condition;
	}

	@Override
	String getStatusLink() {
		return this.status.toString();
	}

	@Override
	int getStatusLinkCode() {
		// The root has no link of its own, so its code is always 0.
		return 0;
	}
}
