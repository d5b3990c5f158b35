package com.zenvolix.financing.client.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenvolix.financing.client.utils.AudioRecorder;

/**
 * The panel shown while a voice message is recorded, drawn inside the screen's recording
 * container: a row of bars showing the microphone level and a hint saying whether releasing the
 * finger sends or cancels.
 */
public class RecordingDialog {

    private static final String HINT_SEND = "手指上滑，取消发送";
    private static final String HINT_CANCEL = "松开手指，取消发送";
    private static final int LEVEL_BARS = 7;
    private static final long LEVEL_INTERVAL_MS = 100;

    private final Context context;
    private final View container;
    private final AudioRecorder audioRecorder;
    private final Handler handler = new Handler(Looper.getMainLooper());

    private View panel;
    private View[] bars;
    private TextView hintView;
    private boolean showing;

    /**
     * This polls the level every 100 ms on the main thread while showing is true. It stops
     * rescheduling itself once dismiss has cleared the flag.
     */
    private final Runnable levelUpdater = new Runnable() {
        @Override
        public void run() {
            if (!showing) {
                return;
            }
            updateLevel();
            handler.postDelayed(this, LEVEL_INTERVAL_MS);
        }
    };

    public RecordingDialog(Context context, View container, AudioRecorder audioRecorder) {
        this.context = context;
        this.container = container;
        this.audioRecorder = audioRecorder;
    }

    public void show() {
        if (container == null) {
            return;
        }
        // The panel is built once and reused by later show calls. A container that is not a
        // ViewGroup gets no panel, so bars and hintView stay null and the updates do nothing.
        if (panel == null && container instanceof ViewGroup) {
            panel = buildPanel();
            ((ViewGroup) container).addView(panel, panelParams());
        }
        container.setVisibility(View.VISIBLE);
        updateHint(true);
        showing = true;
        // Removing before posting keeps repeated show calls from running two pollers at once.
        handler.removeCallbacks(levelUpdater);
        handler.post(levelUpdater);
    }

    public void dismiss() {
        // The flag is cleared first, so a run that is already dequeued returns without
        // rescheduling.
        showing = false;
        handler.removeCallbacks(levelUpdater);
        if (container != null) {
            // INVISIBLE keeps the container's layout space, so the screen does not reflow each
            // time a recording ends.
            container.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * true: releasing sends the message; false: the finger has slid up and releasing cancels.
     */
    public void updateHint(boolean send) {
        if (hintView == null) {
            return;
        }
        if (send) {
            hintView.setText(HINT_SEND);
            hintView.setBackgroundColor(Color.TRANSPARENT);
        } else {
            hintView.setText(HINT_CANCEL);
            hintView.setBackgroundColor(0xffd04040);
        }
    }

    private void updateLevel() {
        if (bars == null) {
            return;
        }
        int amplitude = 0;
        MediaRecorder recorder = audioRecorder == null ? null : audioRecorder.getMediaRecorder();
        if (recorder != null) {
            try {
                // getMaxAmplitude gives the peak since its previous call, so each 100 ms poll
                // shows the loudest sample of that interval.
                amplitude = recorder.getMaxAmplitude();
            } catch (RuntimeException e) {
                // not recording (any more)
                amplitude = 0;
            }
        }
        // getMaxAmplitude is 0 to 32767; the square root makes quiet speech light some bars.
        int lit = (int) Math.round(LEVEL_BARS * Math.sqrt(Math.max(0, amplitude) / 32767.0));
        // Bars with an index below lit are fully opaque. For example, amplitude 8192 gives 7 ×
        // √0.25 = 3.5, which rounds to 4 lit bars, and 32767 lights all 7.
        for (int i = 0; i < bars.length; i++) {
            bars[i].setAlpha(i < lit ? 1f : 0.25f);
        }
    }

    private View buildPanel() {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        int padding = dp(10);
        layout.setPadding(padding, padding, padding, padding);
        GradientDrawable background = new GradientDrawable();
        background.setColor(0xaa000000);
        background.setCornerRadius(dp(8));
        layout.setBackgroundDrawable(background);

        LinearLayout levelRow = new LinearLayout(context);
        levelRow.setOrientation(LinearLayout.HORIZONTAL);
        // Bars are bottom-aligned, so their rising heights form steps.
        levelRow.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        bars = new View[LEVEL_BARS];
        for (int i = 0; i < LEVEL_BARS; i++) {
            View bar = new View(context);
            bar.setBackgroundColor(Color.WHITE);
            bar.setAlpha(0.25f);
            // Heights are 8, 16, … 56 dp from left to right.
            LinearLayout.LayoutParams barParams = new LinearLayout.LayoutParams(dp(6), dp(8 + 8 * i));
            barParams.leftMargin = dp(2);
            barParams.rightMargin = dp(2);
            levelRow.addView(bar, barParams);
            bars[i] = bar;
        }
        layout.addView(levelRow, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        hintView = new TextView(context);
        hintView.setTextColor(Color.WHITE);
        hintView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        hintView.setGravity(Gravity.CENTER);
        hintView.setPadding(dp(4), dp(2), dp(4), dp(2));
        LinearLayout.LayoutParams hintParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        hintParams.topMargin = dp(12);
        layout.addView(hintView, hintParams);

        return layout;
    }

    /** Centres the panel in the container, whichever of the common layouts it is. */
    private ViewGroup.LayoutParams panelParams() {
        // The panel is a 150 dp square.
        int size = dp(150);
        if (container instanceof RelativeLayout) {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(size, size);
            params.addRule(RelativeLayout.CENTER_IN_PARENT);
            return params;
        }
        if (container instanceof LinearLayout) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
            params.gravity = Gravity.CENTER;
            ((LinearLayout) container).setGravity(Gravity.CENTER);
            return params;
        }
        return new FrameLayout.LayoutParams(size, size, Gravity.CENTER);
    }

    /**
     * The cast truncates. At density 1.5, dp(6) is 9 px and dp(8) is 12 px.
     */
    private int dp(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                context.getResources().getDisplayMetrics());
    }
}
