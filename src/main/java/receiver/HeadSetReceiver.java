/*
 * Maps media-button broadcasts to MediaController. The headset hook key calls
 * detectMediaStateWidget with a fixed code, and the next and previous keys call next and prev.
 */
package receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.KeyEvent;

import media.MediaController;

public class HeadSetReceiver extends BroadcastReceiver {

    public HeadSetReceiver()
    {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.e("pcradio", "HardButtonReceiver: Button press received");
        if(intent != null)
        {
            KeyEvent event = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
            // Only key releases act, so one press triggers one action instead of two.
            if(event.getAction() == KeyEvent.ACTION_UP) {
                MediaController media = MediaController.getInstance();
                // Other key codes fall through the switch with no effect.
                switch (event.getKeyCode()){
                    case KeyEvent.KEYCODE_HEADSETHOOK :
                        Log.d("pcradio", "PLAY");
                        media.detectMediaStateWidget((short) 1765);
                        break;
                    case KeyEvent.KEYCODE_MEDIA_NEXT :
                        Log.d("pcradio", "NEXT");
                        media.next();
                        break;
                    case KeyEvent.KEYCODE_MEDIA_PREVIOUS :
                        Log.d("pcradio", "PREV");
                        media.prev();
                        break;
                }
            }
        }
    }
}
