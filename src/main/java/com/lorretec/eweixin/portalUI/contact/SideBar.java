/*
 * Draws 27 equal cells of letters down the view and maps a touch's height to one cell. While a
 * finger is down, the chosen letter is shown in the text view from setTextView and the list from
 * setListView jumps to that letter's section; lifting or cancelling hides the letter again. Either
 * view may be left unset, and each step that needs it is then skipped.
 */
package com.lorretec.eweixin.portalUI.contact;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.TextView;

/**
 * The A-Z index bar beside a list: touching a letter shows it in the floating text view and
 * scrolls the list to the row the list's SectionIndexer gives for that letter's code.
 */
public class SideBar extends View {
    private static final char[] LETTERS = "ABCDEFGHIJKLMNOPQRSTUVWXYZ#".toCharArray();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private TextView letterView;
    private ListView listView;

    public SideBar(Context context) {
        this(context, null);
    }

    public SideBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.rgb(0x66, 0x66, 0x66));
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public void setTextView(TextView letterView) {
        this.letterView = letterView;
    }

    public void setListView(ListView listView) {
        this.listView = listView;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Each letter gets height/27 pixels; e.g. a 540-pixel bar gives 20-pixel cells and puts
        // 'C' (i = 2) on a baseline at 56.
        float cell = getHeight() / (float) LETTERS.length;
        // 80% of the smaller of cell height and view width, so letters fit a bar that is narrow or
        // short.
        paint.setTextSize(Math.min(cell * 0.8f, getWidth() * 0.8f));
        for (int i = 0; i < LETTERS.length; i++) {
            canvas.drawText(String.valueOf(LETTERS[i]), getWidth() / 2f, cell * (i + 0.8f), paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Scales the touch height to a cell index, e.g. y = 100 on a 540-pixel bar gives
        // 100/540*27 = 5, the letter 'F'.
        int i = (int) (event.getY() / getHeight() * LETTERS.length);
        // Clamps drags above or below the bar to 'A' or '#'.
        i = Math.max(0, Math.min(LETTERS.length - 1, i));
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            if (letterView != null) {
                letterView.setVisibility(View.INVISIBLE);
            }
            return true;
        }
        if (letterView != null) {
            letterView.setText(String.valueOf(LETTERS[i]));
            letterView.setVisibility(View.VISIBLE);
        }
        ListAdapter adapter = listView == null ? null : listView.getAdapter();
        if (adapter instanceof SectionIndexer) {
            // The char is passed as its int code, e.g. 'A' as 65, so the adapter's sections must
            // be keyed that way; -1 means it has no row for it.
            int position = ((SectionIndexer) adapter).getPositionForSection(LETTERS[i]);
            if (position != -1) {
                listView.setSelection(position);
            }
        }
        // Returning true for every event keeps the view receiving the gesture's moves after the
        // down event.
        return true;
    }
}
