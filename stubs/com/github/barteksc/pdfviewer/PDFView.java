// Stand-in for PDFView (com.github.barteksc.pdfviewer), a PDF rendering view, which no registry
// here serves. It keeps the document it is given and draws a plain placeholder instead of pages.
package com.github.barteksc.pdfviewer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A view for layouts. fromBytes(...).load() keeps the document; it is drawn as a light page with
 * a line naming its size.
 */
public class PDFView extends View {
    private final Paint pagePaint = new Paint();
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private byte[] document;

    public PDFView(Context context, AttributeSet attrs) {
        super(context, attrs);
        pagePaint.setColor(Color.rgb(250, 250, 245));
        textPaint.setColor(Color.DKGRAY);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(16 * getResources().getDisplayMetrics().scaledDensity);
    }

    public Configurator fromBytes(byte[] bytes) {
        return new Configurator(bytes);
    }

    /**
     * The document given to the last load(), or null before any.
     */
    public byte[] getDocument() {
        return document;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float margin = 16 * getResources().getDisplayMetrics().density;
        canvas.drawRect(margin, margin, getWidth() - margin, getHeight() - margin, pagePaint);
        String text = document == null ? "No PDF document" : "PDF document, " + document.length + " bytes";
        canvas.drawText(text, getWidth() / 2f, getHeight() / 2f, textPaint);
    }

    /**
     * Holds the document until load() hands it to the view.
     */
    public class Configurator {
        private final byte[] bytes;

        private Configurator(byte[] bytes) {
            this.bytes = bytes;
        }

        public void load() {
            document = bytes;
            invalidate();
        }
    }
}
