/*
 * Process-wide singleton that keeps at most one ProgressDialog and one optional AsyncTask. Each
 * show first dismisses the previous dialog and cancels the previous task. Cancelling the dialog
 * runs dismiss, which also cancels the task.
 */
package seltedor.seatech.customproject.misc;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.util.Log;

import seltedor.seatech.customproject.R;

public class LoadingView {
	public interface OnLoadingCancelListener{
		void onCancel(DialogInterface dialog);
	}
	
	private ProgressDialog loadingDialog;
	private AsyncTask<?, ?, ?> task;	
	
	private static LoadingView instance;
	public static LoadingView getInstance(){
		if(instance == null)
			instance = new LoadingView();

		
		return instance;
	}

	private LoadingView() {
		
	}
	
	public void show(Context context, String text, boolean cancelable){
		// Called first so a dialog left open by an earlier show is closed before a new one
		// replaces the reference.
		dismiss();
		loadingDialog = ProgressDialog.show(context, null, text, true, cancelable);
		loadingDialog.setContentView(R.layout.loading_view);
		loadingDialog.setMessage(text);
		loadingDialog.setCancelable(cancelable);
		loadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				dismiss();
			}
		});
		
		
	}

	public void show(Context context, String text) {
		show(context, text, false);	
	}	
	
	/**
	 * The task is stored only after the inner show, because that call's dismiss would otherwise
	 * cancel the task just passed in.
	 */
	public void show(Context context, String text, AsyncTask<?, ?, ?> task, boolean cancelable) {
		show(context, text, cancelable);
		this.task = task;
		Log.i("LOADING VIEW", "GIVEN TASK: " + this.task.getClass().getSimpleName());
	}
	
	public void show(Context context, String text, final OnLoadingCancelListener listener) {
		show(context, text, true);
		
		if(listener != null){
			// Replaces the default cancel listener set by show. The caller's listener runs before
			// the dialog is dismissed and the task is cancelled.
			loadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					listener.onCancel(dialog);
					dismiss();
				}
			});
		}
	}
	
	public void dismiss() {
		if(loadingDialog != null)
			loadingDialog.dismiss();
		
		if (task != null) {
			Log.i("LOADING VIEW", "CANCELED TASK: " + task.getClass().getSimpleName());
			// cancel(true) allows the running task to be interrupted. Clearing the field keeps a
			// later dismiss from cancelling it again.
			task.cancel(true);
			task = null;
		}
	}
}
