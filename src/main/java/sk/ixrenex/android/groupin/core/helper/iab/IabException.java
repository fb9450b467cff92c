package sk.ixrenex.android.groupin.core.helper.iab;

/**
 * Exception thrown when something went wrong with in-app billing. An IabException has an associated
 * IabResult (an error). To get the IAB result that caused this exception to be thrown, call
 * {@link #getResult()}.
 */
public class IabException extends Exception {

	IabResult mResult;

	/**
	 * Every constructor ends in the (result, cause) one, which takes its message from the result,
	 * so the result must not be null.
	 */
	public IabException(final IabResult r) {
		this(r, null);
	}

	public IabException(final int response, final String message) {
		this(new IabResult(response, message));
	}

	public IabException(final IabResult r, final Exception cause) {
		super(r.getMessage(), cause);
		this.mResult = r;
	}

	public IabException(final int response, final String message, final Exception cause) {
		this(new IabResult(response, message), cause);
	}

	/**
	 * Returns the IAB result (error) that this exception signals.
	 */
	public IabResult getResult() {
		return this.mResult;
	}
}
