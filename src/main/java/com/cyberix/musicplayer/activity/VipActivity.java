/*
 * Offers the remove-ads product through a BillingProcessor. The processor is created and
 * initialized in onCreate, and its ready callback sets isBillingReady, which the buy button checks
 * before a purchase. After a purchase, the stored ad-free flag is set from billing's own purchased
 * state and the status text is refreshed. Activity results go to the processor first, and it is
 * released on destroy.
 */
package com.cyberix.musicplayer.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import app.music.core.util.PrefUtils;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.TransactionDetails;
import com.cyberix.musicplayer.R;

/**
 * The VIP offer: the ad-free product. Ads are stored as removed only when billing holds the
 * product as bought.
 */
public class VipActivity extends AppCompatActivity implements BillingProcessor.IBillingHandler, View.OnClickListener {

    public BillingProcessor billingHelper;
    /**
     * False until onBillingInitialized runs; a tap before then only shows a toast.
     */
    public boolean isBillingReady;
    public TextView stateText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vip);
        stateText = (TextView) findViewById(R.id.tvVipState);
        findViewById(R.id.btBuyVip).setOnClickListener(this);
        // Shows the stored state at once, before billing is ready.
        showState();
        // The BASE64 string is passed as the library's license key for checking purchases.
        billingHelper = BillingProcessor.newBillingProcessor(this, getString(R.string.BASE64), null, this);
        billingHelper.initialize();
    }

    public void showState() {
        stateText.setText(PrefUtils.isAdsRemoved(this) ? R.string.vip_ads_removed : R.string.vip_ads_on);
    }

    @Override
    public void onClick(View v) {
        if (isBillingReady) {
            billingHelper.purchase(this, getString(R.string.ID_REMOVE_ADS));
        } else {
            Toast.makeText(this, R.string.billing_not_initialized, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onProductPurchased(String productId, TransactionDetails details) {
        Toast.makeText(this, R.string.thank_you_purchased, Toast.LENGTH_SHORT).show();
        // Stores the processor's record for the product rather than assuming success, so the flag
        // follows what billing holds.
        PrefUtils.setRemoveAds(this, billingHelper.isPurchased(getString(R.string.ID_REMOVE_ADS)));
        showState();
    }

    @Override
    public void onPurchaseHistoryRestored() {
    }

    @Override
    public void onBillingError(int errorCode, Throwable error) {
        // Any billing error, including a cancelled purchase, shows the same purchase_cancel
        // message.
        Toast.makeText(this, R.string.purchase_cancel, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onBillingInitialized() {
        isBillingReady = true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The library consumes results of its own purchase flow; others go to the default
        // handling.
        if (!billingHelper.handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Opened from the main screen ("id" true), closing returns there; otherwise it opens it.
     */
    @Override
    public void onBackPressed() {
        if (!getIntent().getBooleanExtra("id", false)) {
            startActivity(new Intent(this, MainActivity.class));
        }
        // Runs after the optional start, so this screen still closes when the main screen is
        // opened.
        super.onBackPressed();
    }

    @Override
    public void onDestroy() {
        // Releases the billing connection before the activity is destroyed.
        billingHelper.release();
        super.onDestroy();
    }
}
