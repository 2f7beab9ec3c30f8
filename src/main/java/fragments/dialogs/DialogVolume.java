/*
 * Shows a custom alert dialog built around a seek bar that runs from 0 to maxVolume. The bar
 * starts at the stored volume, and a label under it shows the bar's number. The choose button
 * hands the bar's current value to the callback and closes the dialog; cancel only closes it.
 */
package fragments.dialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import interfaces.AlarmVolumeCallback;

import ru.talrario.pcradio.R;

import utils.StoreUserData;

/**
 * Alarm volume bar from 0 to the music stream maximum, starting at the stored volume. OK passes
 * the value to the callback, which stores it.
 */
public class DialogVolume {

    public void alertDialogView(final AlarmVolumeCallback callback, AppCompatActivity activity, int maxVolume) {
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.dialog_volume, null);
        final TextView valueVolume = (TextView) layout.findViewById(R.id.valueVolume);
        final SeekBar sbVolume = (SeekBar) layout.findViewById(R.id.seekBarVolume);
        Button btnChoose = (Button) layout.findViewById(R.id.btnChoose);
        Button btnCancel = (Button) layout.findViewById(R.id.btnCancel);

        // -1 means no volume was stored yet, which stands for the maximum.
        int volume = StoreUserData.getInstance().loadVolumeState();
        // The max is set before the progress, so the starting value is checked against the real
        // range and not the default one.
        sbVolume.setMax(maxVolume);
        // For example, with maxVolume 15 and nothing stored (-1), the bar starts at 15; SeekBar
        // keeps any stored value within 0..max.
        sbVolume.setProgress(volume == -1 ? maxVolume : volume);
        // The label reads from the bar, not from volume, so it shows the value after any clamping.
        valueVolume.setText(String.valueOf(sbVolume.getProgress()));

        final AlertDialog alertDialog = new AlertDialog.Builder(activity).setView(layout).create();
        alertDialog.show();
        // The listener is attached after the first setProgress, so only later moves update the
        // label through it.
        sbVolume.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                valueVolume.setText(String.valueOf(progress));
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
                // With no moves this is the starting value, the stored volume or the maximum.
                callback.volumeSelected(sbVolume.getProgress());
                alertDialog.dismiss();
            }
        });
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
    }
}
