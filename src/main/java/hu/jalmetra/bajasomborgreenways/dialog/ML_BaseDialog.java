/*
 * Provides a reusable confirm-style dialog with a title, an optional question, a container for
 * caller-supplied views and one or two buttons, all set in Roboto Light. Subclasses say what the
 * buttons do by implementing onSend and onNegativeButtonClicked, and the dialog dismisses itself
 * after either handler returns. Callers can add content with addView and show a question with
 * setQuestion once the constructor has looked up the views.
 */
package hu.jalmetra.bajasomborgreenways.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import hu.jalmetra.EContentViewer.Util.Toolkit;
import hu.jalmetra.bajasomborgreenways.R;
import hu.jalmetra.bajasomborgreenways.TypeFaceHandler;

public abstract class ML_BaseDialog extends Dialog {

   TextView tvTitle;
   LinearLayout layout;

   Button btnSend;
   Button btn2;

   TextView tvQuestion;

    TypeFaceHandler tfh;


    public ML_BaseDialog(Context context, String title,  String btnOkTitle, String btnCancelTitle) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.ml_dialog_base);
        getWindow().setLayout(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // Created before any text is styled, since every typeface call below reads from it.
        tfh = new TypeFaceHandler(context);

        tvTitle = (TextView) findViewById(R.id.tvTitle);
        tvQuestion = (TextView) findViewById(R.id.textView);
        layout = (LinearLayout) findViewById(R.id.layout);
        btnSend = (Button) findViewById(R.id.btnSend);
        btn2 = (Button) findViewById(R.id.btn2);


        // A null or empty title hides the title view instead of leaving an empty bar.
        if(Toolkit.isNullOrEmpty(title)){
            hideTitle();
        } else {
            tvTitle.setText(title);
            tvTitle.setTypeface(tfh.getRobotoLight());
        }



        btnSend.setText(btnOkTitle);
        btnSend.setTypeface(tfh.getRobotoLight());

        btnSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The handler runs before dismiss, so it still sees the dialog and any added views
                // showing.
                onSend();
                dismiss();
            }
        });

        // The second button shows only when a cancel label is given; otherwise it is GONE and
        // takes no space, leaving just the send button.
        if(!Toolkit.isNullOrEmpty(btnCancelTitle)){
            btn2.setVisibility(View.VISIBLE);
            btn2.setText(btnCancelTitle);
            btn2.setTypeface(tfh.getRobotoLight());

            btn2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onNegativeButtonClicked();
                    dismiss();
                }
            });
        } else {
            btn2.setVisibility(View.GONE);
        }


    }


    /**
     * Appends after any views already in the container, in call order.
     */
    public void addView(View view){
        layout.addView(view);
    }

    public void hideTitle(){
        tvTitle.setVisibility(View.GONE);
    }

    /**
     * Sets the question view visible on every call, so it shows even if the layout starts it
     * hidden.
     */
    public void setQuestion(String s){
        tvQuestion.setVisibility(View.VISIBLE);
        tvQuestion.setText(s);
        tvQuestion.setTypeface(tfh.getRobotoLight());
    }

    public abstract void onSend();
    public abstract void onNegativeButtonClicked();
}
