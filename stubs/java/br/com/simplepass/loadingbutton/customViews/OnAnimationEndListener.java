// Stand-in for the loading button library (see CircularProgressButton).
package br.com.simplepass.loadingbutton.customViews;

public interface OnAnimationEndListener {
    void onAnimationEnd();
}
