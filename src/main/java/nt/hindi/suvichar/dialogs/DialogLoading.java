/*
 * A ProgressDialog that shows the dialog_progress layout and lets callers set its message text and
 * typeface.
 */
package nt.hindi.suvichar.dialogs;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.widget.TextView;

import nt.hindi.suvichar.R;

public class DialogLoading extends ProgressDialog {

	public DialogLoading(Context context) {
		super(context);
	}
	
	private TextView loading_msg;
	
	/**
	 * loading_msg is bound only in onCreate, so call this and setMesssage after the dialog is
	 * shown.
	 */
	public void setTypeface(Typeface tf) {
		loading_msg.setTypeface(tf);
	}
	
	public void setMesssage(String message) {
		// Appending an empty string turns a null message into the text "null".
		loading_msg.setText(message+"");
	}
	
	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_progress);
        loading_msg = (TextView)findViewById(R.id.loading_msg);
    }

	public void show() {
		super.show();
	}

}
