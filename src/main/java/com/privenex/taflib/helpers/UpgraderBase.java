/*
 * Wraps a single one-time in-app product purchase in the Play Billing client and turns its results
 * into a saved "pro" state. The constructor starts a private HandlerThread and, on it, builds the
 * BillingClient and connects. When setup succeeds, owned purchases are queried. Both that query
 * and purchase-update callbacks feed handlePurchasesList, which acknowledges completed purchases
 * and decides whether the product is held. A change against getSavedProState is saved through
 * updateProState and followed by an activity restart. The mIsSetup and mInitialized flags, plus a
 * null handler check, gate every step, and release clears them before the thread is stopped.
 */
package com.privenex.taflib.helpers;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.PendingPurchasesParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryProductDetailsResult;
import com.android.billingclient.api.QueryPurchasesParams;
import com.privenex.taflib.Gtaf;
import com.privenex.taflib.R;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class UpgraderBase {

    static String TAG = UpgraderBase.class.getSimpleName();

    protected volatile HandlerThread mThread;
    protected volatile Handler mAsyncHandler;

    /**
     * Held weakly so this helper does not keep a finished activity alive; every use re-reads it
     * and gives up when it has been cleared.
     */
    WeakReference<AppCompatActivity> mActivityPtr;
    private BillingClient mBillingClient;
    Context mContext;
    /**
     * True only between a successful billing setup and a disconnect or release; upgrade and the
     * purchase handlers do nothing while it is false.
     */
    boolean mInitialized = false;
    boolean mPurchaseStarted = false;
    /**
     * Checked when setup finishes and when purchases are handled, but not by upgrade, so disabling
     * stops state updates rather than purchase launches.
     */
    boolean mEnabled = true;
    String mProductId;

    /**
     * Set on the background thread just before startConnection, and cleared first by release so
     * queued work returns early.
     */
    boolean mIsSetup = false;




    /**
     * Only the product id and activity reference are set synchronously; the client exists only
     * after the posted runnable runs, so isReady stays false until the connection callback reports
     * OK.
     */
    public UpgraderBase(AppCompatActivity activity, String productId) {
        mActivityPtr = new WeakReference<AppCompatActivity>(activity);
        mContext = activity.getApplicationContext();
        mProductId = productId;

        startBackgroundThread();

        mAsyncHandler.post(new Runnable() {
            @Override
            public void run() {


                mBillingClient = BillingClient.newBuilder(activity)
                        .setListener(mPurchasesUpdatedListener)
                        .enablePendingPurchases(PendingPurchasesParams.newBuilder().enableOneTimeProducts().build())
                        .build();
                mIsSetup = true;
                mBillingClient.startConnection(mBillingClientStateListener);
            }
        });
    }


    /***************************************************************************/


    public boolean isReady(){
        return mInitialized;
    }

    public void setEnabled(boolean enabled){
        mEnabled = enabled;
    }

    /**
     * Setup completion enables the helper and immediately syncs existing purchases; any non-OK
     * result leaves mInitialized false, so upgrade stays a no-op.
     */
    BillingClientStateListener mBillingClientStateListener = new BillingClientStateListener() {
        @Override
        public void onBillingSetupFinished(BillingResult billingResult) {
            if(Gtaf.isDebug())LogHelper.log(TAG, "onBillingSetupFinished " );

            if((mIsSetup && mEnabled) && mAsyncHandler !=null ){
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    // The BillingClient is ready. You can query purchases here.
                    mInitialized = true;
                    queryPurchasesAsync();
                }
            }
        }
        @Override
        public void onBillingServiceDisconnected() {
            if(Gtaf.isDebug())LogHelper.log(TAG, "onBillingServiceDisconnected" );

            // No reconnect is attempted here; the helper stays unusable until a new instance
            // connects.
            mInitialized = false;
        }
    };

    /**
     * Fires after a billing flow ends or a purchase changes; work is moved to the background
     * handler so list handling runs on the same thread as the other queued billing steps.
     */
    PurchasesUpdatedListener mPurchasesUpdatedListener = new PurchasesUpdatedListener() {
        @Override
        public void onPurchasesUpdated(BillingResult billingResult, @Nullable List<Purchase> purchases) {

            if(Gtaf.isDebug())LogHelper.log(TAG, "onPurchasesUpdated " );

            if(!mIsSetup || !mInitialized || mAsyncHandler ==null ){
                return;
            }

            mAsyncHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Cleared for any result, including cancellation, since the flow that set it
                    // has ended.
                    mPurchaseStarted = false;
                    if(!mIsSetup || !mInitialized || mAsyncHandler ==null ){
                        return;
                    }
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {

                        // Posted once more so the list is handled after work already queued, and
                        // the flags are re-checked at that time in case release ran in between.
                        mAsyncHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if(mIsSetup && mInitialized){
                                    handlePurchasesList(purchases);
                                }
                            }
                        });

                    } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {

                        // Restore here
                        updateProState(true);

                        alert(R.string.pro_upgradeAgainMessage);

                    }
                }
            });
        }
    };



    /************************/

    public void upgrade(){

        if(!mIsSetup || !mInitialized || mAsyncHandler ==null ){
            return;
        }

        mAsyncHandler.post(new Runnable() {
            @Override
            public void run() {
                // Re-checked inside the runnable because release or a disconnect may have happened
                // after posting.
                if(!mIsSetup || !mInitialized || !isReady())	return;

                Activity activity = mActivityPtr.get();
                if(activity == null)	return;

                // One INAPP product is queried, so the details list normally holds at most one
                // entry and at most one flow is launched.
                List<QueryProductDetailsParams.Product> skuList = new CopyOnWriteArrayList<>();
                skuList.add(QueryProductDetailsParams.Product.newBuilder()
                        .setProductId(mProductId)
                        .setProductType(BillingClient.ProductType.INAPP).build());


                QueryProductDetailsParams params = QueryProductDetailsParams.newBuilder().setProductList(skuList).build();
                 mBillingClient.queryProductDetailsAsync(
                        params,
                        new ProductDetailsResponseListener() {
                            @Override
                            public void onProductDetailsResponse(BillingResult billingResult, QueryProductDetailsResult reslt) {

                                if(Gtaf.isDebug())LogHelper.log(TAG, "onSkuDetailsResponse getResponseCode "+billingResult.getResponseCode()  );

                                List<ProductDetails> skuDetailsList = reslt.getProductDetailsList();

                                // A failed query or a null list ends silently; the user sees
                                // nothing.
                                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && skuDetailsList !=null) {

                                   for (ProductDetails productDetails: skuDetailsList
                                    ) {

                                       List<BillingFlowParams.ProductDetailsParams> mProductDetailsParamsList =  new  CopyOnWriteArrayList<BillingFlowParams.ProductDetailsParams>();
                                       mProductDetailsParamsList.add(
                                               BillingFlowParams.ProductDetailsParams.newBuilder()
                                                       // retrieve a value for "productDetails" by calling queryProductDetailsAsync()
                                                       .setProductDetails(productDetails)
                                                       .build()
                                       );

                                       BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                                               .setProductDetailsParamsList(mProductDetailsParamsList)
                                               .build();

                                       // The returned result only says whether the flow UI
                                       // started; the purchase outcome arrives later in
                                       // onPurchasesUpdated.
                                       BillingResult br = mBillingClient.launchBillingFlow(activity, billingFlowParams);

                                       int responseCode = br.getResponseCode();

                                       if (Gtaf.isDebug()) LogHelper.log(TAG, "upgrade responseCode " + responseCode);
                                       if (responseCode == BillingClient.BillingResponseCode.OK) {

                                           // Marks a flow in progress; onPurchasesUpdated clears
                                           // it.
                                           mPurchaseStarted = true;
                                       } else if (responseCode == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {

                                           // Restore here
                                           updateProState(true);

                                           alert(R.string.pro_upgradeAgainMessage);
                                       }
                                   }

                                }
                            }
                        }
                );

            }
        });

    }



    /**
     * Reads purchases the store already records for this app so a reinstall or another device
     * restores the pro state without buying again.
     */
    private void queryPurchasesAsync() {

        if(Gtaf.isDebug())LogHelper.log(TAG, "queryPurchasesAsync" );

        if(!mIsSetup || !mInitialized ){
            return;
        }

        mAsyncHandler.post(new Runnable() {
            @Override
            public void run() {
                if(!mIsSetup || !mInitialized ){
                    return;
                }
                try {
                    mBillingClient.queryPurchasesAsync(
                            QueryPurchasesParams.newBuilder()
                                    .setProductType(BillingClient.ProductType.INAPP)
                                    .build(),
                            new PurchasesResponseListener() {
                                @Override
                                public void onQueryPurchasesResponse(@NonNull BillingResult billingResult, @NonNull List<Purchase> purchases) {

                                    // An empty result is not passed on, so an empty query never
                                    // lowers a saved pro state; only the list size decides whether
                                    // it is handled, not the response code.
                                    int mNumberOfPuchases = purchases.size();

                                    if(mNumberOfPuchases > 0){
                                        handlePurchasesList(purchases);
                                    }
                                }
                            }
                    );

                }catch(Exception e){
                    // Exceptions from the client call are only logged; the pro state is left as it
                    // was.
                    LogHelper.logx(e);
                }
            }
        });

    }

    /********* Purchase handlers ********/


    private void handlePurchasesList(List<Purchase> purchasesList){

        if(Gtaf.isDebug())LogHelper.log(TAG, "handlePurchases  " );
        if((!mIsSetup || !mInitialized || !mEnabled) || mAsyncHandler == null )
            return;

        if(Gtaf.isDebug())LogHelper.log(TAG, "purchasesList.size  " + (purchasesList == null ? 0 : purchasesList.size()));

        List<Purchase> acknowledgePurchasesList =  new CopyOnWriteArrayList<>();
        List<Purchase> activePurcherases =  new CopyOnWriteArrayList<>();

        if(purchasesList != null && !purchasesList.isEmpty()) {

            for (Purchase purchase : purchasesList) {

                // Only acknowledge if the purchase is purchased and not yet acknowledged...
                //
                if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {

                    if(Gtaf.isDebug())LogHelper.log(TAG, "getPurchaseState PURCHASED " );

                    acknowledgePurchasesList.add(purchase);
                    activePurcherases.add(purchase);

                }else if (purchase.getPurchaseState() == Purchase.PurchaseState.PENDING) {

                    if(Gtaf.isDebug())LogHelper.log(TAG, "getPurchaseState PENDING " );

                    // A pending purchase still counts toward the pro state, since it goes into the
                    // active list that processActivePurchaseList checks.
                    activePurcherases.add(purchase);

                } else {
                    if(Gtaf.isDebug())LogHelper.log(TAG, "getPurchaseState Unspecified " );
                }
            }

            if(!acknowledgePurchasesList.isEmpty()){
                acknowledgeNonConsumablePurchasesAsync(acknowledgePurchasesList);
            }
        }

        // Reached even for a null or empty list; the active list is then empty, the computed state
        // is false, and a saved true state would be changed to false.
        processActivePurchaseList(activePurcherases);
    }


    /**
     * Each purchase not yet acknowledged gets its own request keyed by its purchase token; already
     * acknowledged ones are skipped so repeat syncs send nothing.
     */
    private void acknowledgeNonConsumablePurchasesAsync(List<Purchase> acknowledgePurchases) {

        if(!acknowledgePurchases.isEmpty()) {
            for (Purchase purchase : acknowledgePurchases) {
                if (!purchase.isAcknowledged()) {
                    AcknowledgePurchaseParams  acknowledgePurchaseParams =
                            AcknowledgePurchaseParams.newBuilder()
                                    .setPurchaseToken(purchase.getPurchaseToken())
                                    .build();

                    mBillingClient.acknowledgePurchase(acknowledgePurchaseParams, new AcknowledgePurchaseResponseListener(){
                        @Override
                        public void onAcknowledgePurchaseResponse(BillingResult billingResult) {

                            // The acknowledgement result is read but not acted on, so a failure
                            // neither retries nor changes the pro state.
                            billingResult.getResponseCode();
                        }
                    });
                }
            }
        }
    }

    /**
     * True when the purchase's product id list contains mProductId; a purchase for any other
     * product does not grant pro.
     */
    private boolean processActivePurchase(Purchase purchase){

        if(Gtaf.isDebug())LogHelper.log(TAG, "processActivePurchase  " );

        return (purchase.getProducts() != null) && (purchase.getProducts().contains(mProductId));
    }

    private void processActivePurchaseList(List<Purchase> purchaseList){

        if(Gtaf.isDebug())LogHelper.log(TAG, "purchaseList  " );

        // Stops at the first matching purchase; for example, active purchases for products "a" and
        // mProductId give true once the second is seen.
        boolean liteProState = false;
        for (Purchase purchase: purchaseList) {
            if(processActivePurchase(purchase)){
                // already pro, no need to further process the list.
                liteProState = true;
                break;
            }
        }

        // Saving and restarting happen only when the computed state differs from the saved one, so
        // repeated syncs with the same result do not recreate the activity.
        if(liteProState != getSavedProState()){
            updateProState(liteProState);
            restartActivity();
        }
    }


    /**
     * Base value is always false, so unless overridden, finding the product always counts as a
     * change.
     */
    protected boolean getSavedProState() {
        return false;
    }


    /**
     * Empty in the base class; persisting the state is up to an override.
     */
    protected void updateProState(boolean state) {

    }

    /*************** Helpers ***************/




    private void alert(int msgId, int responseCode){

        AppCompatActivity activity = mActivityPtr.get();
        if(activity ==null)			return;

        MsgHelper.alert(activity, ResHelper.getResString(activity, msgId)+" ["+responseCode+"]");
    }


    /**
     * Looks up the string through the activity rather than the stored application context and
     * shows nothing if the activity is gone.
     */
    private void alert(int msgId){

        AppCompatActivity activity = mActivityPtr.get();
        if(activity ==null)			return;
        MsgHelper.alert(activity, ResHelper.getResString(activity, msgId));
    }



    /**
     * All billing work is serialized on this one looper; if creation throws, the error is only
     * logged and mAsyncHandler stays null.
     */
    private void startBackgroundThread(){
        try {

            mThread = new HandlerThread("");
            mThread.start();
            mAsyncHandler = new Handler(mThread.getLooper());
        }catch(Exception e){
            LogHelper.logx(e);}
    }

    private void stopBackgroundThread(){
        try {

            if(mThread !=null){
                // quitSafely lets messages already due run before the looper stops; later posts
                // are dropped.
                mThread.quitSafely();
                mThread = null;
            }

            if(mAsyncHandler !=null){
                // Clearing the handler makes the null checks in the listeners and upgrade return
                // early afterwards.
                mAsyncHandler = null;
            }
        }catch(Exception e){
            LogHelper.logx(e);}
    }


    /**
     * Recreation is posted to the UI thread because the callers run on the billing background
     * thread.
     */
    protected void restartActivity() {
        final AppCompatActivity activity = mActivityPtr.get();
        if(activity == null)
            return;

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activity.recreate();
            }
        });

    }

    /**
     * Repeat calls return at once because mIsSetup is cleared first; the flags are dropped before
     * the thread stops so queued runnables see them and do nothing.
     */
    public void release() {
        if(!mIsSetup)
            return;

        mIsSetup = false;

        try {
            // The connection is ended only when setup had succeeded; an exception here is logged
            // and teardown continues.
            if (mInitialized)
                mBillingClient.endConnection();
        } catch (Exception e){
            LogHelper.logx(e);
        }
        mInitialized = false;

        stopBackgroundThread();
    }


}
