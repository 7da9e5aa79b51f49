package hu.jalmetra.EContentViewer;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckBox;

/**
 * Check box drawn with two images of the app. A tap toggles it; every change of the checked
 * state, setChecked included, shows the matching image and is passed to the listener.
 */
public class MyCheckBox extends CheckBox {

    public interface MyCheckBoxListener {
        void onChecked(boolean isChecked);
    }

    private MyCheckBoxListener listener;
    private int checkedRes;
    private int uncheckedRes;

    public MyCheckBox(Context context) {
        super(context);
    }

    public MyCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The images for the checked and the unchecked state.
     */
    public void setDrawable(int checkedRes, int uncheckedRes) {
        this.checkedRes = checkedRes;
        this.uncheckedRes = uncheckedRes;
        showState();
    }

    private void showState() {
        int res = isChecked() ? checkedRes : uncheckedRes;
        if (res != 0) {
            setButtonDrawable(res);
        }
    }

    /**
     * Also reached by a tap (toggle).
     */
    @Override
    public void setChecked(boolean checked) {
        super.setChecked(checked);
        showState();
        if (listener != null) {
            listener.onChecked(checked);
        }
    }

    public MyCheckBoxListener getListener() {
        return listener;
    }

    public void setListener(MyCheckBoxListener listener) {
        this.listener = listener;
    }
}
