// Stand-in for the loading button library (no registry here serves it): a plain button that,
// while animating, shows the progress given to it in place of its text and gives the text back
// on revert.
package br.com.simplepass.loadingbutton.customViews;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

public class CircularProgressButton extends AppCompatButton {
    private CharSequence savedText;

    public CircularProgressButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The library morphs the button into a circular spinner; this stub only swaps the text.
     */
    public void startAnimation() {
        if (savedText == null) {
            savedText = getText();
            setText("…");
        }
    }

    public void setProgress(int progress) {
        if (savedText != null) setText(progress + "%");
    }

    public void revertAnimation() {
        revertAnimation(null);
    }

    public void revertAnimation(OnAnimationEndListener listener) {
        if (savedText != null) {
            setText(savedText);
            savedText = null;
        }
        if (listener != null) new Handler(Looper.getMainLooper()).post(listener::onAnimationEnd);
    }
}
