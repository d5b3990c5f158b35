// Stand-in for the android-pdfview library: shows a PDF file one page at a time, rendered with
// the platform's PdfRenderer and fitted to the view's width; a horizontal swipe shows the next or
// the previous page. Where the platform has no PDF renderer (a JVM host), the file's pages are
// counted from its page objects and shown blank.
package com.joanzapata.pdfview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.pdf.PdfRenderer;
import android.os.ParcelFileDescriptor;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.joanzapata.pdfview.listener.OnPageChangeListener;

import java.io.File;
import java.io.IOException;

/**
 * Unlike the library, there is no pinch or double-tap zoom; only horizontal swipes move between
 * pages.
 */
public class PDFView extends View {

    private PdfRenderer renderer;
    private int hostPageCount;
    private ParcelFileDescriptor descriptor;
    private OnPageChangeListener pageChangeListener;
    private int currentPage;
    private Bitmap pageBitmap;
    private final GestureDetector gestures;

    public PDFView(Context context) {
        this(context, null);
    }

    public PDFView(Context context, AttributeSet attrs) {
        super(context, attrs);
        gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                if (Math.abs(velocityX) > Math.abs(velocityY)) {
                    jumpTo(currentPage + (velocityX < 0 ? 1 : -1));
                    return true;
                }
                return false;
            }
        });
    }

    /** Starts describing which file to show and how; load() shows it. */
    public Configurator fromFile(File file) {
        return new Configurator(file);
    }

    public class Configurator {

        private final File file;
        private int defaultPage = 1;
        private OnPageChangeListener onPageChangeListener;

        private Configurator(File file) {
            this.file = file;
        }

        /** The page shown first, counting from 1. */
        public Configurator defaultPage(int page) {
            defaultPage = page;
            return this;
        }

        public Configurator onPageChange(OnPageChangeListener listener) {
            onPageChangeListener = listener;
            return this;
        }

        /**
         * The library decodes the file in the background and reports the end to an onLoad
         * listener; here the file opens at once on the calling thread.
         */
        public void load() {
            open(file, onPageChangeListener, defaultPage);
        }
    }

    private void open(File file, OnPageChangeListener listener, int defaultPage) {
        recycle();
        pageChangeListener = listener;
        try {
            descriptor = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
            renderer = new PdfRenderer(descriptor);
        } catch (IOException e) {
            throw new IllegalArgumentException("Cannot open PDF " + file, e);
        } catch (RuntimeException | LinkageError noRenderer) {
            // the renderer has given the descriptor up
            descriptor = null;
            hostPageCount = countPages(file);
        }
        currentPage = -1;
        jumpTo(defaultPage - 1);
    }

    public int getPageCount() {
        return renderer == null ? hostPageCount : renderer.getPageCount();
    }

    private static int countPages(File file) {
        try {
            String text = new String(java.nio.file.Files.readAllBytes(file.toPath()), "ISO-8859-1");
            return text.split("/Type\\s*/Page(?![s\\w])", -1).length - 1;
        } catch (IOException e) {
            throw new IllegalArgumentException("Cannot open PDF " + file, e);
        }
    }

    /**
     * Private and counting from 0 here; the library's jumpTo is public and counts from 1.
     */
    private void jumpTo(int page) {
        if (getPageCount() == 0) {
            return;
        }
        page = Math.max(0, Math.min(page, getPageCount() - 1));
        if (page == currentPage) {
            return;
        }
        currentPage = page;
        pageBitmap = null;
        invalidate();
        if (pageChangeListener != null) {
            pageChangeListener.onPageChanged(page + 1, getPageCount());
        }
    }

    private Bitmap renderCurrent(int width) {
        PdfRenderer.Page page = renderer.openPage(currentPage);
        try {
            int height = Math.max(1, (int) ((long) width * page.getHeight() / Math.max(1, page.getWidth())));
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(Color.WHITE);
            page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
            return bitmap;
        } finally {
            page.close();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (renderer == null || currentPage < 0 || getWidth() == 0) {
            return;
        }
        if (pageBitmap == null || pageBitmap.getWidth() != getWidth()) {
            pageBitmap = renderCurrent(getWidth());
        }
        canvas.drawBitmap(pageBitmap, 0, 0, null);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return gestures.onTouchEvent(event) || super.onTouchEvent(event);
    }

    private void recycle() {
        if (renderer != null) {
            renderer.close();
            renderer = null;
        }
        if (descriptor != null) {
            try {
                descriptor.close();
            } catch (IOException ignored) {
                // nothing more to release
            }
            descriptor = null;
        }
        pageBitmap = null;
        hostPageCount = 0;
    }

    @Override
    protected void onDetachedFromWindow() {
        recycle();
        super.onDetachedFromWindow();
    }
}
