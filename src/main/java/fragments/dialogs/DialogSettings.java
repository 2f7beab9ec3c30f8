/*
 * Shows a dialog with two seek bars for the audio buffer and decoder values, in milliseconds, read
 * from and written back to StoreUserData. alertDialogView inflates the layout, loads both stored
 * values into valAudio, valDecoder and the bars, and shows the dialog. Only then does it attach
 * listeners, which copy each bar's progress into its field and label. The choose button writes
 * both fields to the store and closes the dialog. Cancel closes it without writing, so the next
 * call starts again from the stored values.
 */
package fragments.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import ru.talrario.pcradio.R;

import utils.AppUtils;
import utils.StoreUserData;

public class DialogSettings {

    /**
     * These fields hold the views and dialog from the latest alertDialogView call, and each call
     * replaces them.
     */
    private View layout;
    private TextView valueAudio, valueDecoder;
    private Button btnChoose, btnCancel;
    private SeekBar sbAudio, sbDecoder;
    private AlertDialog.Builder builder;
    private AlertDialog alertDialog;
    private LayoutInflater inflater;
    /**
     * The 500 initializers are overwritten from the store before either value is shown or saved.
     */
    private int valAudio = 500, valDecoder = 500;
    private StoreUserData storeUserData;
    private AppUtils appUtils;

    /**
     * Builds and shows the buffer settings dialog. The two bars are shown in milliseconds and start
     * from the stored values (500 when none is stored).
     */
    public void alertDialogView(final Activity activity) {
        storeUserData = StoreUserData.getInstance();
        appUtils = AppUtils.getInstance();

        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layout = inflater.inflate(R.layout.dialog_settings, null);
        valueAudio = (TextView) layout.findViewById(R.id.valueAudio);
        valueDecoder = (TextView) layout.findViewById(R.id.valueDecoder);
        btnChoose = (Button) layout.findViewById(R.id.btnChoose);
        btnCancel = (Button) layout.findViewById(R.id.btnCancel);
        sbAudio = (SeekBar) layout.findViewById(R.id.seekBarAudio);
        sbDecoder = (SeekBar) layout.findViewById(R.id.seekBarDecoder);
        // Every label is the number, a space, then this unit string, so a progress of 750 reads
        // "750 " followed by ms.
        final String ms = appUtils.getStringFromResource(activity, R.string.millisecond);
        valAudio = storeUserData.loadAudioBufValue();
        valDecoder = storeUserData.loadDecoderValue();
        // Both branches show the stored value, since the else branch uses valAudio, which was just
        // loaded from the store.
        if (storeUserData.loadAudioBufValue() != 500) {
            valueAudio.setText(storeUserData.loadAudioBufValue() + " " + ms);
            // SeekBar clamps progress to its range, so a stored value above the layout's max shows
            // as the max.
            sbAudio.setProgress(storeUserData.loadAudioBufValue());
        } else {
            valueAudio.setText(valAudio + " " + ms);
            sbAudio.setProgress(valAudio);
        }
        if (storeUserData.loadDecoderValue() != 500) {
            valueDecoder.setText(storeUserData.loadDecoderValue() + " " + ms);
            sbDecoder.setProgress(storeUserData.loadDecoderValue());
        } else {
            valueDecoder.setText(valDecoder + " " + ms);
            sbDecoder.setProgress(valDecoder);
        }
        // The dialog is built from the inflated layout alone, with no builder buttons, so closing
        // it relies on the two layout buttons.
        builder = new AlertDialog.Builder(activity).setView(layout);
        alertDialog = builder.create();
        alertDialog.show();
        // Listeners are attached after the initial setProgress calls, so valAudio and valDecoder
        // stay at the stored values until the user moves a bar.
        sbAudio.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // fromUser is not checked, so any progress change updates both the label and
                // valAudio.
                valueAudio.setText(String.valueOf(seekBar.getProgress()) + " " + ms);
                valAudio = seekBar.getProgress();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        sbDecoder.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Same as the audio bar: the label and valDecoder follow every progress change.
                valueDecoder.setText(String.valueOf(seekBar.getProgress()) + " " + ms);
                valDecoder = seekBar.getProgress();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        btnChoose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // What the bars show is saved, 500 included.
                storeUserData.saveAudioBufferValue(valAudio);
                storeUserData.saveDecoderValue(valDecoder);
                alertDialog.dismiss();
            }
        });
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The moved bar values are dropped here, and nothing is written to the store.
                alertDialog.dismiss();
            }
        });
    }
}
