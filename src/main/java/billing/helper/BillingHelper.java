/*
 * Wraps a single shared IabHelper-based billing setup that launches subscription purchases and
 * mirrors ownership of five subscription SKUs into StoreUserData. setUpHelper runs setup on a
 * newly built helper and, once setup finishes, queries the inventory with this object as listener,
 * so onQueryInventoryFinished writes a true or false value for each SKU. buySubscription runs
 * setup on first use, or again after a failed setup, and then calls makePurchased to open the
 * purchase flow. onIabPurchaseFinished then stores true for the SKU that was bought. The iabHelper
 * field and the isBillingInitSuccess flag are the state shared across these calls.
 */
package billing.helper;

import android.app.Activity;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import ru.talrario.pcradio.R;

import util.IabHelper;
import util.IabResult;
import util.Inventory;
import util.Purchase;

import utils.AppUtils;
import utils.StoreUserData;

public class BillingHelper implements IabHelper.OnIabPurchaseFinishedListener,IabHelper.QueryInventoryFinishedListener {
    private IabHelper iabHelper;
    /**
     * Set to true only after a successful setup inside buySubscription; setUpHelper never changes
     * it, so the first buySubscription call always runs setup.
     */
    private boolean isBillingInitSuccess;
    private StoreUserData storeUserData;
    /**
     * Created eagerly when the class loads, so the constructor reads the StoreUserData instance at
     * that point.
     */
    private static BillingHelper ourInstance = new BillingHelper();
    private List<String> listWithSubscriptions;

    public final static String PROMO_SUBSCRIPTION = "pcradio2016_promo";
    public final static String ONE_MONTH_SUBSCRIPTION = "pcradio2016_1_month";
    public final static String THREE_MONTH_SUBSCRIPTION = "pcradio2016_3_month";
    public final static String SIX_MONTH_SUBSCRIPTION = "pcradio2016_6_month";
    public final static String YEAR_SUBSCRIPTION = "pcradio2016_12_month";

    /**
     * Used in the constructor as the initial capacity of listWithSubscriptions.
     */
    public static final int NUMBER_OF_SUBSCRIPTIONS = 4;

    public static BillingHelper getInstance() {
        return ourInstance;
    }

    private BillingHelper() {
        Log.d("pcradio", "INIT BILLING");
        isBillingInitSuccess = false;
        storeUserData = StoreUserData.getInstance();
        listWithSubscriptions = new ArrayList<>(NUMBER_OF_SUBSCRIPTIONS);
    }

    public void setUpHelper(final Activity activity, final IabHelper iabHelper) {
        this.iabHelper = iabHelper;
        // The setup and inventory query run on a new helper from getIabHelper, not on the one just
        // stored in the field; buySubscription and makePurchased use the stored one.
        final IabHelper helperCheck = getIabHelper(activity);
        helperCheck.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            @Override
            public void onIabSetupFinished(IabResult result) {
                // A failed setup is only logged; the inventory query is still attempted, and any
                // exception it throws is swallowed.
                if(!result.isSuccess()) {
                    Log.d("pcradio", "Problem setting up In-app Billing: " + result);
                }
                try {
                    //CHECK SUBSCRIPTIONS VALUE
                    helperCheck.queryInventoryAsync(BillingHelper.this);
                    Log.d("pcradio", "No problem " + result);
                }catch (Exception ex){
                }
            }
        });
    }


    /**
     * Each call builds a separate IabHelper whose key is read from the publish_key string
     * resource.
     */
    public IabHelper getIabHelper(Activity activity){
        String key = AppUtils.getInstance().getStringFromResource(activity,
                R.string.publish_key);
        return new IabHelper(activity, key);
    }


    public void buySubscription(final Activity activity, final String type){
        // Setup is repeated on each call until one succeeds; a failed setup leaves the flag false,
        // so the next call tries again.
        if(!isBillingInitSuccess) {
            if(iabHelper == null){
                this.iabHelper = getIabHelper(activity);
            }
            try {
                iabHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
                    @Override
                    public void onIabSetupFinished(IabResult result) {

                        if (!result.isSuccess()) {
                            isBillingInitSuccess = false;
                            // Oh noes, there was a problem.
                            Log.d("pcradio", "Problem setting up In-app Billing: " + result);
                        } else {
                            // The purchase is launched from inside the setup callback, before the
                            // flag is set to true.
                            makePurchased(activity, type);
                            isBillingInitSuccess = true;
                            Log.d("pcradio", "No problem " + "Billing: " + result);

                        }
                    }
                });
            }catch (IllegalStateException es){
                // Retry the setup with a freshly created helper
                Log.d("pcradio", "EXX");
                // startSetup threw IllegalStateException, so the helper is replaced with a new one
                // and the same setup-then-purchase sequence is repeated on it.
                iabHelper = getIabHelper(activity);

                iabHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
                    @Override
                    public void onIabSetupFinished(IabResult result) {

                        if (!result.isSuccess()) {
                            isBillingInitSuccess = false;
                            // Oh noes, there was a problem.
                            Log.d("pcradio", "Problem setting up In-app Billing: " + result);
                        } else {
                            makePurchased(activity, type);
                            isBillingInitSuccess = true;
                            Log.d("pcradio", "No problem " + "Billing: " + result);

                        }
                    }
                });

            }
        } else {
            // Setup already succeeded, so the purchase flow opens directly on the existing helper.
            makePurchased(activity, type);
        }
    }

    private void makePurchased(Activity activity, String SKU){
        // Without an activity no purchase flow can be started, so the call does nothing.
        if (activity == null) return;

        if(iabHelper != null) {
            try{
                // Clears any async operation still flagged on the helper before starting a new
                // one; any throwable from this is ignored.
                iabHelper.flagEndAsync();
            }catch(Throwable e){

            }

            try {
                Log.d("pcradio", "MAKE PURCHASE = " + SKU);
                // This object is the listener, so the outcome is delivered to
                // onIabPurchaseFinished.
                iabHelper.launchPurchaseFlow(activity, SKU, 10001,
                        this);

            }catch(Throwable e){
                // On failure the error is logged and the async flag is cleared again, so a later
                // attempt is able to start.
                Log.d("pcradio", "ERROR PUR = " + e.toString());
                iabHelper.flagEndAsync();
            }
        }
    }


    @Override
    public void onIabPurchaseFinished(IabResult result, Purchase info) {
        // A null or failed result leaves every stored subscription value unchanged.
        if(result == null) return;
        if(result.isFailure()){
            Log.d("pcradio", "Error purchasing: " + result);
            return;
        }
        else if(info.getSku().equals(ONE_MONTH_SUBSCRIPTION)){
            Log.d("pcradio", "SUCCESS ONE MONTH");
            storeUserData.saveSubscriptionsValue(ONE_MONTH_SUBSCRIPTION, true);
        }
        else if(info.getSku().equals(THREE_MONTH_SUBSCRIPTION)){
            Log.d("pcradio", "SUCCESS THREE MONTH");
            storeUserData.saveSubscriptionsValue(THREE_MONTH_SUBSCRIPTION, true);

        }
        else if(info.getSku().equals(SIX_MONTH_SUBSCRIPTION)){
            Log.d("pcradio", "SUCCESS SIX MONTH");
            storeUserData.saveSubscriptionsValue(SIX_MONTH_SUBSCRIPTION, true);
        }
        else if(info.getSku().equals(YEAR_SUBSCRIPTION)){
            Log.d("pcradio", "SUCCESS YEA MONTH");
            storeUserData.saveSubscriptionsValue(YEAR_SUBSCRIPTION, true);

        }else if(info.getSku().equals(PROMO_SUBSCRIPTION)){
            Log.d("pcradio", "SUCCESS PROMO");
            storeUserData.saveSubscriptionsValue(PROMO_SUBSCRIPTION, true);

        }
    }

    @Override
    public void onQueryInventoryFinished(IabResult result, Inventory inv){
        // A failed query leaves the stored values as they were.
        if(result.isFailure()){

        }else{
            try {
                // Unlike the purchase callback, this writes every SKU, so a subscription missing
                // from the inventory is stored as false; for example, if only the year SKU is
                // owned, the year value becomes true and the other four become false. An exception
                // partway through stops later writes but keeps the earlier ones.
                boolean is_one_month = inv.hasPurchase(ONE_MONTH_SUBSCRIPTION);
                Log.d("pcradio", "ONE MONTH EXIST ? " + is_one_month);
                storeUserData.saveSubscriptionsValue(ONE_MONTH_SUBSCRIPTION, is_one_month);

                boolean is_three_month = inv.hasPurchase(THREE_MONTH_SUBSCRIPTION);
                Log.d("pcradio", "THREE MONTH EXIST ? " + is_three_month);
                storeUserData.saveSubscriptionsValue(THREE_MONTH_SUBSCRIPTION, is_three_month);

                boolean is_six_month = inv.hasPurchase(SIX_MONTH_SUBSCRIPTION);
                Log.d("pcradio", "SIX MONTH EXIST ? " + is_six_month);
                storeUserData.saveSubscriptionsValue(SIX_MONTH_SUBSCRIPTION, is_six_month);

                boolean is_year = inv.hasPurchase(YEAR_SUBSCRIPTION);
                Log.d("pcradio", "YEAR EXIST ? " + is_year);
                storeUserData.saveSubscriptionsValue(YEAR_SUBSCRIPTION, is_year);

                boolean is_promo = inv.hasPurchase(PROMO_SUBSCRIPTION);
                Log.d("pcradio", "PROMO EXIST ? " + is_promo);
                storeUserData.saveSubscriptionsValue(PROMO_SUBSCRIPTION, is_promo);

            }catch (Exception ex){
            }
        }
    }

}
