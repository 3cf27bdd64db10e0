// Stand-in for the Ebensz pen SDK's PenPanel (com.ebensz.penpanel), which is not served: the pen a
// pen picker hands out, and the callback it hands it to.
package com.ebensz.penpanel;

import android.content.Context;

public class PenPanel {
    public interface Callback {
        void sendPenChanged(Context context, Pen pen);
    }

    public static class Pen {
        private final int color;
        private final float width;

        public Pen(int color, float width) {
            this.color = color;
            this.width = width;
        }

        public int getPenColor() {
            return color;
        }

        public float getPenWidth() {
            return width;
        }
    }
}
