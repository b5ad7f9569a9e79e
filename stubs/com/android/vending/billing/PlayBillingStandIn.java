// Stand-in for the Play Store's billing service: it answers unpaid. It owns nothing and completes
// no purchase; only a test's own call (setPrice, setOwned) gives it a price or an owned product.
package com.android.vending.billing;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public final class PlayBillingStandIn extends IInAppBillingService.Stub
{
	/** The intent the app binds with; the host registers binder() for it. */
	public static final String BIND_ACTION = "com.android.vending.billing.InAppBillingService.BIND";
	public static final ComponentName COMPONENT = new ComponentName("com.android.vending", "com.android.vending.billing.InAppBillingService");

	static final int BILLING_OK = 0;
	static final int BILLING_ERROR = 6;

	static final Map<String, String> prices = new LinkedHashMap<>();
	static final Set<String> owned = new LinkedHashSet<>();

	final Context context;

	PlayBillingStandIn(Context context)
	{
		this.context = context;
	}

	public static Intent bindIntent()
	{
		Intent intent = new Intent(BIND_ACTION);
		intent.setPackage("com.android.vending");
		return intent;
	}

	/** The service the host hands out for bindIntent() (under Robolectric: ShadowApplication.setComponentNameAndServiceForBindServiceForIntent). */
	public static PlayBillingStandIn binder(Context context)
	{
		return new PlayBillingStandIn(context.getApplicationContext());
	}

	/** A test's own call: the store lists this product at this price. */
	public static synchronized void setPrice(String sku, String price)
	{
		prices.put(sku, price);
	}

	/** A test's own call: the user owns this product. */
	public static synchronized void setOwned(String sku)
	{
		owned.add(sku);
	}

	public static synchronized void reset()
	{
		prices.clear();
		owned.clear();
	}

	@Override
	public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle)
	{
		Bundle result = new Bundle();
		ArrayList<String> details = new ArrayList<>();
		ArrayList<String> skus = skusBundle == null ? null : skusBundle.getStringArrayList("ITEM_ID_LIST");
		if (skus == null)
		{
			result.putInt("RESPONSE_CODE", BILLING_ERROR);
			return result;
		}
		synchronized (PlayBillingStandIn.class)
		{
			for (String sku : skus)
			{
				String price = prices.get(sku);
				if (price != null) details.add("{\"productId\":" + org.json.JSONObject.quote(sku) + ",\"type\":\"" + type + "\",\"price\":" + org.json.JSONObject.quote(price) + "}");
			}
		}
		result.putInt("RESPONSE_CODE", BILLING_OK);
		result.putStringArrayList("DETAILS_LIST", details);
		return result;
	}

	@Override
	public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload)
	{
		Intent intent = new Intent(context, PurchaseScreen.class);
		intent.putExtra("sku", sku);
		Bundle result = new Bundle();
		result.putInt("RESPONSE_CODE", BILLING_OK);
		result.putParcelable("BUY_INTENT", PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));
		return result;
	}

	/**
	 * The type and continuation token are ignored: every owned product comes back in one page,
	 * where the Play Store lists only the asked type and may split the list over pages.
	 */
	@Override
	public synchronized Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken)
	{
		ArrayList<String> items = new ArrayList<>();
		ArrayList<String> data = new ArrayList<>();
		ArrayList<String> signatures = new ArrayList<>();
		synchronized (PlayBillingStandIn.class)
		{
			for (String sku : owned)
			{
				items.add(sku);
				data.add("{\"productId\":" + org.json.JSONObject.quote(sku) + ",\"packageName\":" + org.json.JSONObject.quote(packageName) + ",\"purchaseState\":0}");
				// Always an empty signature, where the Play Store signs each purchase's data.
				signatures.add("");
			}
		}
		Bundle result = new Bundle();
		result.putInt("RESPONSE_CODE", BILLING_OK);
		result.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", items);
		result.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
		result.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
		return result;
	}

	/**
	 * Always answers 6, even for a product given by setOwned, which also stays owned; the Play
	 * Store answers 0 when it consumes an owned purchase.
	 */
	@Override
	public int consumePurchase(int apiVersion, String packageName, String purchaseToken)
	{
		// Nothing was ever sold, so there is nothing to consume.
		return BILLING_ERROR;
	}

	/** The store's purchase screen: it takes no payment and answers with an error and no purchase data. */
	public static class PurchaseScreen extends Activity
	{
		@Override
		protected void onCreate(Bundle savedInstanceState)
		{
			super.onCreate(savedInstanceState);
			Intent answer = new Intent();
			answer.putExtra("RESPONSE_CODE", BILLING_ERROR);
			setResult(RESULT_OK, answer);
			finish();
		}
	}
}
