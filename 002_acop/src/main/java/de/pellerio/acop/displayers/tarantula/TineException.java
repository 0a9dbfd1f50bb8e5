package de.pellerio.acop.displayers.tarantula;

import de.pellerio.tine.definitions.TErrorList;

/**
 * Is thrown if a TINE exception occurs.
 *
 */
class TineException extends ConnectionException {
  /**
   * Fixed so that serialized instances stay compatible when the class changes.
   */
  private static final long serialVersionUID = -4471923846094123839L;

  /**
   * Instantiates a new TINE exception.
   *
   * @param errorCode
   *          the original TINE error code
   */
  TineException(final int errorCode) {
    super(errorCode);
  }

  /**
   * Instantiates a new TINE exception.
   *
   * @param errorCode
   *          the original TINE error code
   * @param fullAddress
   *          the complete address
   */
  TineException(final int errorCode, final String fullAddress) {
    super(errorCode, fullAddress);
  }

  /**
   * Instantiates a new TINE exception.
   *
   * @param errorCode
   *          the original TINE error code
   * @param fullAddress
   *          the complete address
   * @param throwable
   *          defines the throwable which caused originally the exception
   */
  TineException(final int errorCode, final String fullAddress, final Throwable throwable) {
    super(errorCode, fullAddress, throwable);
  }

  /**
   * Instantiates a new TINE exception.
   *
   * @param errorCode
   *          the original TINE error code
   * @param throwable
   *          defines the throwable which caused originally the exception
   */
  TineException(final int errorCode, final Throwable throwable) {
    super(errorCode, throwable);
  }

  /**
   * Turns the stored numeric code into TINE's text message for that code.
   */
  @Override
  String getError() {
    return TErrorList.getErrorString(getErrorCode());
  }

  /**
   * Same text with the code added, e.g. code 36 gives "<message> (36)".
   */
  @Override
  String getErrorWithCode() {
    return TErrorList.getErrorString(getErrorCode()) + " (" + getErrorCode() + ')';
  }
}
