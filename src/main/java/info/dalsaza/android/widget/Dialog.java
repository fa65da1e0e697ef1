/*
 * Static factories for a one-button alert that shows a message. The resource-ID and listener-less
 * overloads all funnel into create(Context, String, OnClickListener), which builds the dialog with
 * a single OK button.
 */
package info.dalsaza.android.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public class Dialog extends AlertDialog {
	
	protected Dialog(Context context) {
		
		super(context);
	}
	
	public static AlertDialog create(Context context, int messageID) {
		
		String message = context.getResources().getString(messageID);
		return create(context, message);
	}
	
	public static AlertDialog create(Context context, String message) {
		
		// Without a listener, OK gets a handler that does nothing, so the dialog simply closes.
		return create(context, message, new OnClickListener() {

			@Override
            public void onClick(DialogInterface dialog, int id) {}
		});
	}
	
	public static AlertDialog create(Context context, int messageID, OnClickListener operation) {
		
		String message = context.getResources().getString(messageID);
		return create(context, message, operation);
	}
	
	public static AlertDialog create(Context context, String message, OnClickListener operation) {
		
		// A null message is shown as an empty dialog body rather than passed on.
		if (message == null) {
			message = "";
		}
		Builder builder = new Builder(context);
		builder.setMessage(message);
		builder.setPositiveButton(android.R.string.ok, operation);
		return builder.create();
	}
}
