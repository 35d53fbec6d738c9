/*
 * Base for this app's requests. It posts the server action as a "keyword" form field instead of
 * adding it to the URL, and starts each request on an HttpTransport task that it keeps so it can
 * be cancelled.
 */
package seltedor.seatech.customproject.transport;

import android.content.Context;
import android.os.AsyncTask;

public abstract class HTTPTransportSeltedorHandler extends HttpTransportHandler {

	/**
	 * Holds the most recently started task, replaced on each execute call. cancel acts only on
	 * this one.
	 */
	private HttpTransport transport;
	
	protected HTTPTransportSeltedorHandler(String url, int numberofparam) {
		// An empty keyword leaves the URL at the root, and one extra slot is reserved for the
		// action name. For example, numberofparam 2 gives three slots, with "keyword" at index 2.
		super("", numberofparam + 1);
		setParam(numberofparam, "keyword", url);
	}
	
	public HTTPTransportSeltedorHandler(Context context, String url, int numberofparam) {
		this(url, numberofparam);
		setContext(context);
	}
	
	public HTTPTransportSeltedorHandler(Context context, String url, int numberofparam, UiHandler uihandler) {
		this(url, numberofparam);
		setContext(context);
		setUiHandler(uihandler);
	}
	
	/**
	 * Uses the loading-view transport. The context and UI handler must be set beforehand.
	 */
	public AsyncTask<?, ?, ?> executeTask(boolean cancelable) {
		transport = new HTTPSeltedorTransport(getContext(), getUiHandler(), cancelable);
		return transport.execute(this);
	}

    /**
     * A plain transport with no loading view, using whatever UI handler is currently set.
     */
    public AsyncTask<?, ?, ?> execute() {
        transport = new HttpTransport(getUiHandler());
        return transport.execute(this);
    }
	
	public AsyncTask<?, ?, ?> execute(Context context, UiHandler uiHandler) {
		setContext(context);
		setUiHandler(uiHandler);
		transport = new HttpTransport(uiHandler);
		return transport.execute(this);
	}
	
	@Override
	public boolean handle(byte[] data) {
		return isAlive();
	}
	
	protected boolean isAlive() {
		return !(getContext() == null || getUiHandler() == null);
	}
	
	public HttpTransport getTransport() {
		return transport;
	}
	
	public void cancel(boolean interrupt) {
		if(transport != null) {
			transport.cancel(interrupt);
		}
	}
	
}
