/*
 * Abstract checked exception carrying an integer error code and the full address it concerns;
 * subclasses supply the error text, and toString joins them as "address - error with code".
 */
package de.pellerio.acop.displayers.tarantula;

@SuppressWarnings("PMD.SerialVersionUIDSet")
abstract class ConnectionException extends Exception {
	private static final long serialVersionUID = 9165224509169875311L;
	
	private final int errorCode;
	private final String fullAddress;

	ConnectionException(final int errorCode) {
		this.errorCode = errorCode;
		// Constructors without an address store the literal "unknown", so toString shows that text
		// rather than a missing address.
		this.fullAddress = "unknown";
	}

	ConnectionException(final int errorCode, final String fullAddress) {
		this.errorCode = errorCode;
		this.fullAddress = fullAddress;
	}

	ConnectionException(final int errorCode, final String fullAddress, final Throwable throwable) {
		super(throwable);
		this.errorCode = errorCode;
		this.fullAddress = fullAddress;
	}

	ConnectionException(final int errorCode, final Throwable throwable) {
		super(throwable);
		this.errorCode = errorCode;
		this.fullAddress = "unknown";
	}

	int getErrorCode() {
		return this.errorCode;
	}

	String getFullAddress() {
		return this.fullAddress;
	}

	abstract String getError();

	abstract String getErrorWithCode();

	@Override
	public String toString() {
		return this.getFullAddress() + " - " + this.getErrorWithCode();
	}
}
