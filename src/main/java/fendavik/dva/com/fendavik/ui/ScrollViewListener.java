/*
 * Callback reporting the new and previous scroll offsets of an ObservableScrollView.
 */
package fendavik.dva.com.fendavik.ui;

public interface ScrollViewListener {
    void onScrollChanged(ObservableScrollView scrollView,
                         int x, int y, int oldx, int oldy);
}
