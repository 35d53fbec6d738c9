/*
 * An HTTP failure carrying the status code, a user-facing message and an optional description.
 */
package seltedor.seatech.customproject.transport;

public class HttpException extends Exception {

	private static final long serialVersionUID = 5434322607529427494L;

	private int iCode;

	/**
	 * Stays null when the two-argument constructor is used.
	 */
	private String description;

	public HttpException(int code, String msg) {
		super(msg);
		iCode = code;
	}

	public HttpException(int code, String msg, String description) {
		this(code, msg);
		this.description = description;
	}

	public int getCode() {
		return iCode;
	}

	public String getDescription() {
		return description;
	}
}
