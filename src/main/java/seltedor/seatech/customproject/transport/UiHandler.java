/*
 * A single callback through which transport tasks report start (with text), success, error (with
 * an exception) and cancel (with null).
 */
package seltedor.seatech.customproject.transport;

public interface UiHandler {
	
	enum Type {
		start,
		
		success,
		
		error,
		
		cancel
	}
	
	void onChange(Type type, Object object); 

}
