/*
 * A transport task that also shows a loading view while the request runs and dismisses it when the
 * result arrives. Otherwise it behaves like the base task.
 */
package seltedor.seatech.customproject.transport;

import android.content.Context;
import android.util.Log;

import seltedor.seatech.customproject.misc.LoadingView;

public class HTTPSeltedorTransport extends HttpTransport {

    private Context context;
    private boolean cancelable;

    public HTTPSeltedorTransport(Context ctx, UiHandler uihandler, boolean cancelable) {
        super(uihandler);
        this.context = ctx;
        this.cancelable = cancelable;
    }

    @Override
    protected void onPreExecute() {
        if(iTransportHandler != null)
            Log.i(iTransportHandler.getClass().getSimpleName(), "Pre-Execute");
        // The view is shown before super.onPreExecute, so it is already up when the UI handler
        // gets its start event.
        LoadingView.getInstance().show(context, null, this, cancelable);
        super.onPreExecute();
    }

    @Override
    protected void onPostExecute(byte[] result) {
        if(iTransportHandler != null)
            Log.i(iTransportHandler.getClass().getSimpleName(), "Post-Execute");
        // The view is dismissed before the base class dispatches the result, so it is gone before
        // handle or the UI handler run.
        LoadingView.getInstance().dismiss();
        super.onPostExecute(result);
    }

}
