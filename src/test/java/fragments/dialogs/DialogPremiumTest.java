/*
 * Drives the premium dialog through the real main screen under Robolectric. The dialog is opened
 * from the menu and both purchase buttons are tapped. After a pause, every subscription flag in
 * StoreUserData must still read false. Cancel must close the dialog, and the premium row on the
 * settings page must then open a second, separate dialog that has the same buttons.
 */
package fragments.dialogs;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import activities.MainActivity;

import android.app.AlertDialog;
import android.os.Looper;

import billing.helper.BillingHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import ru.talrario.pcradio.R;

import support.AppRun;

import utils.StoreUserData;

/**
 * The premium dialog opens from the main menu and from the settings; buying through the billing
 * stand-in ends unpaid and unlocks nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class DialogPremiumTest {

    @Test
    public void premiumDialogOpensAndPurchaseEndsUnpaid() throws Exception {
        MainActivity main = AppRun.startMain();
        // Runs whatever is already queued on the main looper, so the screen has finished setting
        // up before its menu is used.
        shadowOf(Looper.getMainLooper()).idle();

        shadowOf(main).clickMenuItem(R.id.premium_item);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.btnByMonth).performClick();
        dialog.findViewById(R.id.btnByYear).performClick();
        // The condition never holds, so the call just lets queued work run for its whole limit,
        // giving any purchase result time to arrive before the flags are read.
        AppRun.idleUntil(() -> false, 1000);
        String[] skus = {BillingHelper.PROMO_SUBSCRIPTION, BillingHelper.ONE_MONTH_SUBSCRIPTION, BillingHelper.THREE_MONTH_SUBSCRIPTION,
                BillingHelper.SIX_MONTH_SUBSCRIPTION, BillingHelper.YEAR_SUBSCRIPTION};
        for (String sku : skus) {
            assertFalse(sku, StoreUserData.getInstance().loadSubscriptionsValue(sku));
        }
        dialog.findViewById(R.id.btnCancel).performClick();
        assertFalse(dialog.isShowing());

        shadowOf(main).clickMenuItem(R.id.settings_item);
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.premium_settings_item).performClick();
        AlertDialog fromSettings = ShadowAlertDialog.getLatestAlertDialog();
        // The reference check requires the settings path to build a dialog of its own rather than
        // show the cancelled one again.
        assertTrue(fromSettings != dialog && fromSettings.isShowing());
        assertNotNull(fromSettings.findViewById(R.id.btnByMonth));
    }
}
