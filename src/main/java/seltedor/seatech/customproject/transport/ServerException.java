/*
 * Carries the server's message when a reply's status is not 1. HttpTransport passes it to the UI
 * handler as an error.
 */
package seltedor.seatech.customproject.transport;

public class ServerException extends Exception {

	private static final long serialVersionUID = 8464278796552238199L;

	public ServerException(String message) {
		super(message);
	}

}
