/*
 * Shows the premium subscription dialog and sends its four buy buttons to
 * BillingHelper.buySubscription with the matching SKU. alertDialogView must be called first,
 * because it stores the activity and callback, inflates the layout, shows the dialog and then
 * registers this object as the buttons' click listener. onClick depends on the activity and
 * billingHelper fields set there. Any dismissal notifies the stored callback. The promo SKU has no
 * button here.
 */
package fragments.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import billing.helper.BillingHelper;

import interfaces.callbacks.DialogOpenedCallback;

import ru.talrario.pcradio.R;

import utils.LocationData;

public class DialogPremium implements View.OnClickListener {
    private Activity activity;
    private AlertDialog.Builder builder;
    private AlertDialog alertDialog;
    private TextView header;
    private TextView bottom;
    private LayoutInflater inflater;
    private Button one_month, three_month, six_month, one_year;
    private BillingHelper billingHelper;

    private DialogOpenedCallback callback;

    LocationData locationData;
    private View layout;
    private Button btnCancel;

    /**
     * Each call inflates a new layout and builds a new dialog, replacing the previous field
     * values.
     */
    public void alertDialogView(Activity activity, final DialogOpenedCallback callback) {
        this.activity = activity;
        this.callback = callback;

        inflater = (LayoutInflater) this.activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        layout = inflater.inflate(R.layout.dialog_premium, null);

        btnCancel = (Button) layout.findViewById(R.id.btnCancel);
        header = (TextView) layout.findViewById(R.id.tvHeaderPreSet);
        bottom = (TextView) layout.findViewById(R.id.tvSubscription);
        one_month = (Button) layout.findViewById(R.id.btnByMonth);
        three_month = (Button) layout.findViewById(R.id.btnByThreeMonths);
        six_month = (Button) layout.findViewById(R.id.btnBySixMonth);
        one_year = (Button) layout.findViewById(R.id.btnByYear);
        btnCancel.setBackgroundResource(R.drawable.close_s);

        // This is the shared instance, so a setup that succeeded from an earlier dialog carries
        // over and lets a later purchase skip setup.
        billingHelper = BillingHelper.getInstance();

        builder = new AlertDialog.Builder(this.activity)
                .setView(layout);
        alertDialog = builder.create();
        alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {

            }
        });
        // Runs on any dismissal, whether from the cancel button or from the system closing the
        // dialog, and calls dialogOpened on the stored callback if one was given.
        alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                Log.d("pcradio", "dissmiss");
                if (DialogPremium.this.callback != null)
                    DialogPremium.this.callback.dialogOpened();
            }
        });
        alertDialog.show();

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });


        // This one object handles all four buttons and tells them apart in onClick by view id.
        one_month.setOnClickListener(this);
        three_month.setOnClickListener(this);
        six_month.setOnClickListener(this);
        one_year.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {

        // The dialog stays open after a buy click, and the purchase flow is started on top of it
        // from the stored activity.
        switch (view.getId()){
            case R.id.btnByMonth:
                Log.d("pcradio", "month");
                billingHelper.buySubscription(activity, BillingHelper.ONE_MONTH_SUBSCRIPTION);
                break;
            case R.id.btnByThreeMonths:
                Log.d("pcradio", "three month");
                billingHelper.buySubscription(activity, BillingHelper.THREE_MONTH_SUBSCRIPTION);
                break;
            case R.id.btnBySixMonth:
                Log.d("pcradio", "six month");
                billingHelper.buySubscription(activity, BillingHelper.SIX_MONTH_SUBSCRIPTION);
                break;
            case R.id.btnByYear:
                Log.d("pcradio", "year month");
                billingHelper.buySubscription(activity, BillingHelper.YEAR_SUBSCRIPTION);
                break;
            // Clicks from any other view are ignored.
            default:
                break;
        }
    }


}
