// Stand-in for android-color-picker's net.margaritov.preference.colorpicker.ColorPickerDialog: a
// dialog built in code with an A, R, G, B slider each, a preview of the old and the new colour, and
// OK / Cancel. OK hands the picked colour to the OnColorChangedListener. With the alpha slider hidden
// (the default) the picked colour is opaque.
package net.margaritov.preference.colorpicker;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

/**
 * Unlike the library's dialog, which picks with a hue bar and a saturation/value square and hands
 * over the colour when the new-colour preview is tapped, this one builds four 0–255 channel
 * sliders in code and hands over the colour only from its OK button.
 */
public class ColorPickerDialog extends Dialog implements SeekBar.OnSeekBarChangeListener {

    public interface OnColorChangedListener {
        void onColorChanged(int color);
    }

    private static final String[] CHANNELS = {"A", "R", "G", "B"};
    private static final int[] SHIFTS = {24, 16, 8, 0};

    private final SeekBar[] bars = new SeekBar[4];
    private final LinearLayout alphaRow;
    private final View newPanel;
    private boolean alphaVisible;
    private OnColorChangedListener listener;

    public ColorPickerDialog(Context context, int initialColor) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        int pad = dp(16);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(pad, pad, pad, pad);

        LinearLayout preview = new LinearLayout(context);
        View oldPanel = new View(context);
        oldPanel.setBackgroundColor(initialColor);
        newPanel = new View(context);
        preview.addView(oldPanel, new LinearLayout.LayoutParams(0, dp(48), 1));
        preview.addView(newPanel, new LinearLayout.LayoutParams(0, dp(48), 1));
        root.addView(preview);

        LinearLayout alpha = null;
        for (int i = 0; i < 4; i++) {
            LinearLayout row = new LinearLayout(context);
            row.setPadding(0, pad / 2, 0, 0);
            TextView label = new TextView(context);
            label.setText(CHANNELS[i]);
            label.setMinWidth(dp(24));
            row.addView(label);
            bars[i] = new SeekBar(context);
            bars[i].setMax(255);
            bars[i].setProgress((initialColor >>> SHIFTS[i]) & 0xFF);
            bars[i].setOnSeekBarChangeListener(this);
            row.addView(bars[i], new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            root.addView(row);
            if (i == 0)
                alpha = row;
        }
        alphaRow = alpha;

        LinearLayout buttons = new LinearLayout(context);
        buttons.setPadding(0, pad / 2, 0, 0);
        Button cancel = new Button(context);
        cancel.setText(android.R.string.cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        Button ok = new Button(context);
        ok.setText(android.R.string.ok);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null)
                    listener.onColorChanged(getColor());
                dismiss();
            }
        });
        buttons.addView(cancel, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        buttons.addView(ok, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        root.addView(buttons);

        setContentView(root);
        setAlphaSliderVisible(false);
    }

    private int dp(int v) {
        return Math.round(v * getContext().getResources().getDisplayMetrics().density);
    }

    private int getColor() {
        int a = alphaVisible ? bars[0].getProgress() : 0xFF;
        return Color.argb(a, bars[1].getProgress(), bars[2].getProgress(), bars[3].getProgress());
    }

    public void setAlphaSliderVisible(boolean visible) {
        alphaVisible = visible;
        alphaRow.setVisibility(visible ? View.VISIBLE : View.GONE);
        newPanel.setBackgroundColor(getColor());
    }

    public void setOnColorChangedListener(OnColorChangedListener listener) {
        this.listener = listener;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        newPanel.setBackgroundColor(getColor());
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
