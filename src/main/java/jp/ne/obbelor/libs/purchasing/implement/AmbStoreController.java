/*
 * Bridges Google Play Billing to native game code through one static instance, and posts every
 * native callback to the Cocos2d-x GL thread. init splits a comma-separated list of product ids,
 * builds a BillingClient with this instance as its listener and starts the connection. A
 * successful setup queries owned in-app purchases and reports each one to native code. It then
 * requests product details for the configured ids, caches the response and sends it to native code
 * as a JSON array. initiatePurchase and initiateConsume hand cached details or a token to the
 * client, and the results arrive later through onPurchasesUpdated and onConsumeResponse.
 */
package jp.ne.obbelor.libs.purchasing.implement;

import android.util.Log;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.PendingPurchasesParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implementing all four listener interfaces lets the one instance receive the setup,
 * purchase-update, product-details and consume callbacks.
 */
public class AmbStoreController implements
		BillingClientStateListener,
		PurchasesUpdatedListener,
		ProductDetailsResponseListener,
		ConsumeResponseListener
{
	/**
	 * Product ids from init, in input order; onPurchasesResponse reads them to build the product
	 * details query.
	 */
	private List<String> _queryProductList;
	private BillingClient _billingClient;
	/**
	 * Set only by an OK product-details response and null until then, so before that response
	 * getProductDetails returns null and initiatePurchase returns false.
	 */
	private List<ProductDetails> _productDetailsList;

	private static AmbStoreController _instance = null;
	/**
	 * While an instance exists, a second call returns at once, so the product list can change only
	 * after deinit. Example: "coin_a,coin_b" becomes ["coin_a","coin_b"]; split does not trim, so
	 * "a, b" yields " b", and "a,b," drops the trailing empty entry.
	 */
	public static void init(String productList) {
		if (_instance != null){
			return;
		}
		_instance = new AmbStoreController();

		Log.d("AmbStoreController","init productList:" + productList);
		_instance._queryProductList = Arrays.asList(productList.split(","));
		_instance._billingClient = BillingClient.newBuilder(Cocos2dxHelper.getActivity())
				.setListener(_instance)
				.enablePendingPurchases(PendingPurchasesParams.newBuilder().enableOneTimeProducts().build())
				.build();

		// startConnection is asynchronous; its outcome arrives in onBillingSetupFinished or
		// onBillingServiceDisconnected.
		_instance._billingClient.startConnection(_instance);
	}

	/**
	 * Ends the connection and drops the instance, so a later init builds a fresh client and a
	 * fresh product list.
	 */
	public static void deinit(){
		Log.d("AmbStoreController","deinit");
		if (_instance == null){
			return;
		}
		// the client is cleared when billing setup fails
		if (_instance._billingClient != null){
			_instance._billingClient.endConnection();
		}
		_instance._billingClient = null;
		_instance._queryProductList = null;

		_instance = null;
	}

	/**
	 * Does nothing before init; the consume result is only logged in onConsumeResponse.
	 */
	public static void initiateConsume(String purchase_token) {
		Log.d("AmbStoreController","initiateConsume:" + purchase_token);
		if (_instance != null) {
			ConsumeParams consumeParams =
					ConsumeParams.newBuilder()
							.setPurchaseToken(purchase_token)
							.build();
			_instance._billingClient.consumeAsync(consumeParams, _instance);
		}
	}

	/**
	 * Returns true only when launchBillingFlow reports OK or ITEM_ALREADY_OWNED, and false before
	 * init or when the id is missing from the cached details; the purchase outcome itself arrives
	 * later in onPurchasesUpdated.
	 */
	public static boolean initiatePurchase(String productId) {
		Log.d("AmbStoreController","initiatePurchase" + productId);
		if (_instance == null){
			return false;
		}

		ProductDetails productDetails = _instance.getProductDetails(productId);
		if (productDetails == null){
			return false;
		}

		List<BillingFlowParams.ProductDetailsParams> productDetailsParamsList = new ArrayList<>();
		productDetailsParamsList.add(
				BillingFlowParams.ProductDetailsParams.newBuilder()
						// retrieve a value for "productDetails" by calling queryProductDetailsAsync()
						.setProductDetails(productDetails)
						.build()
		);

		BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
				.setProductDetailsParamsList(productDetailsParamsList)
				.build();

		BillingResult billingResult = _instance._billingClient.launchBillingFlow(Cocos2dxHelper.getActivity(), billingFlowParams);

		return
				billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK ||
						billingResult.getResponseCode() == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED;
	}

	public static void trackPurchase(String product_id){
		Log.d("AmbStoreController","trackPurchase:" + product_id);
		ProductDetails details = _instance.getProductDetails(product_id);
		if (details != null){
			// Converts micros to currency units, e.g. 1990000 / 1000000.0 = 1.99; requireNonNull
			// throws if the product has no one-time offer.
			double price = Objects.requireNonNull(details.getOneTimePurchaseOfferDetails()).getPriceAmountMicros() / 1000000.0;
			Log.d("AmbStoreController","trackPurchase:" + details.getName() + ":" + price);
		}
	}

	/**
	 * Linear search by exact product id that returns the first match.
	 */
	public ProductDetails getProductDetails(String productId) {
		Log.d("AmbStoreController","getProductDetails");
		if (_instance._productDetailsList == null){
			return null;
		}
		for (ProductDetails productDetails : _productDetailsList) {
			if (productDetails.getProductId().equals(productId)) {
				return productDetails;
			}
		}
		return null;
	}

	@Override
	public void onBillingServiceDisconnected() {
		Log.d("AmbStoreController","onBillingServiceDisconnected");
		// A disconnect reports initialization with null JSON, which native code receives as
		// failure; no reconnect is started here.
		eventInitializeFinished(null);
	}

	@Override
	public void onBillingSetupFinished(BillingResult billingResult) {
		Log.d("AmbStoreController","onBillingSetupFinished:" + billingResult.getDebugMessage());
		// On success, owned INAPP purchases are queried first, and the product details query
		// follows from onPurchasesResponse; on failure, native code gets null JSON and the client
		// is cleared.
		if (billingResult.getResponseCode() ==  BillingClient.BillingResponseCode.OK) {
			QueryPurchasesParams purchasesParams = QueryPurchasesParams.newBuilder()
					.setProductType(BillingClient.ProductType.INAPP).build();
			_instance._billingClient.queryPurchasesAsync(purchasesParams, new PurchasesResponseListener() {
				@Override
				public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> list) {
					if (billingResult.getResponseCode() ==  BillingClient.BillingResponseCode.OK) {
						onPurchasesResponse(list);
					}
					else {
						// A failed query still passes through onPurchasesResponse, so the product
						// details request runs either way.
						onPurchasesResponse(null);
					}
				}
			});
		}
		else{
			Log.d("AmbStoreController","onBillingSetupFinished failed");
			eventInitializeFinished(null);
			_instance._billingClient = null;
		}
	}

	@Override
	public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
		Log.d("AmbStoreController","onConsumeResponse:" + billingResult.getDebugMessage());
	}

	@Override
	public void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> list) {
		Log.d("AmbStoreController","onProductDetailsResponse:" + billingResult.getDebugMessage());
		if (billingResult.getResponseCode() ==  BillingClient.BillingResponseCode.OK) {
			// The cache is set before the JSON is built, so purchases can still find details even
			// if building the JSON fails.
			_instance._productDetailsList = list;
			try{
				JSONArray productDetailsMapArray = new JSONArray();
				for(ProductDetails productDetails: list){
					JSONObject productDetailsMap = new JSONObject();
					productDetailsMap.put("productId", productDetails.getProductId());
					// Each entry holds productId, price_amount_micros, the formatted price and the
					// currency code; a NullPointerException from requireNonNull is not a
					// JSONException, so it leaves this callback uncaught.
					productDetailsMap.put("price_amount_micros", Objects.requireNonNull(productDetails.getOneTimePurchaseOfferDetails()).getPriceAmountMicros());
					productDetailsMap.put("price", productDetails.getOneTimePurchaseOfferDetails().getFormattedPrice());
					productDetailsMap.put("price_currency_code", productDetails.getOneTimePurchaseOfferDetails().getPriceCurrencyCode());

					productDetailsMapArray.put(productDetailsMap);
				}

				String json = productDetailsMapArray.toString();
				Log.d("AmbStoreController","onProductDetailsResponse return json:" + json);
				eventInitializeFinished(json);
			}
			catch (JSONException e) {
				String message = e.getMessage();
				Log.e("AmbStoreController","onProductDetailsResponse:" + message);
				eventInitializeFinished(null);
			}
		}
		else{
			Log.d("AmbStoreController","onProductDetailsResponse failed");
			eventInitializeFinished(null);
		}
	}

	/**
	 * Reports each owned purchase, then always queries details for every id from init; a null list
	 * skips only the reporting.
	 */
	public void onPurchasesResponse(List<Purchase> purchases) {
		if (purchases != null) {
			for (Purchase purchase : purchases) {
				Log.d("AmbStoreController", "onPurchasesResponse purchase update:" + purchase.getOriginalJson());
				Log.d("AmbStoreController", "onPurchasesResponse Products:" + purchase.getProducts().toString());

				// Only the first product id of each purchase is forwarded.
				this.eventPurchaseUpdate(purchase.getProducts().get(0), purchase.getPurchaseToken(), purchase.getOriginalJson(), purchase.getSignature());
			}
		}
		Log.d("AmbStoreController", "AmbStoreController::onPurchasesResponse called eventPurchaseUpdate");

		ArrayList<QueryProductDetailsParams.Product> products = new ArrayList<>();
		for(String productId: _queryProductList){
			products.add(QueryProductDetailsParams.Product.newBuilder()
					.setProductType(BillingClient.ProductType.INAPP)
					.setProductId(productId)
					.build()
			);
		}
		QueryProductDetailsParams productDetailsParams =
				QueryProductDetailsParams.newBuilder()
					.setProductList(products)
					.build();
		// The answer arrives in onProductDetailsResponse on this same instance.
		_instance._billingClient.queryProductDetailsAsync(productDetailsParams, _instance);
	}

	@Override
	public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
		Log.d("AmbStoreController","onPurchasesUpdated:" + billingResult.getResponseCode());

		if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK
				&& purchases != null) {
			for (Purchase purchase : purchases) {
				Log.d("AmbStoreController","purchase:" + purchase.getOriginalJson());
				this.eventPurchaseFinished(purchase.getOriginalJson(), purchase.getSignature());
			}
		}
		else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
			this.eventPurchaseFinished(null, null);
		} else {
			this.eventPurchaseFinished(null, null);
		}
	}

	/**
	 * Captures the arguments and runs the native call on the GL thread; eventInitializeFinished
	 * and eventPurchaseFinished follow the same pattern, and a null json signals failure.
	 */
	private void eventPurchaseUpdate(final String purchase_id, final String purchase_token, final String json, final String signature)
	{
		Cocos2dxHelper.runOnGLThread(new Runnable() {
			@Override
			public void run() {
				googlePlayControllerPurchaseUpdate(purchase_id, purchase_token, json, signature);
			}
		});
	}

	private native void googlePlayControllerPurchaseUpdate(String purchase_id, String purchase_token, String json, String signature);

	private void eventInitializeFinished(final String json)
	{
		Cocos2dxHelper.runOnGLThread(new Runnable() {
			@Override
			public void run() {
				googlePlayControllerInitializeFinished(json);
			}
		});
	}

	private native void googlePlayControllerInitializeFinished(String json);

	private void eventPurchaseFinished(final String json, final String signature)
	{
		Cocos2dxHelper.runOnGLThread(new Runnable() {
			@Override
			public void run() {
				googlePlayControllerPurchaseFinished(json, signature);
			}
		});
	}

	private native void googlePlayControllerPurchaseFinished(String json, String signature);
}
