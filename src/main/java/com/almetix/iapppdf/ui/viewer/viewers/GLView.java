/*
 * Reports a view height that is always zero, with no other state.
 */
package com.almetix.iapppdf.ui.viewer.viewers;

public class GLView {

    public int getHeight() {
        return 0;
    }
}
