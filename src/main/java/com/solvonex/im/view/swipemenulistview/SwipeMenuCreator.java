/*
 * Callback that fills a SwipeMenu before it is shown.
 */
package com.solvonex.im.view.swipemenulistview;

public interface SwipeMenuCreator {

    void create(SwipeMenu menu);
}
