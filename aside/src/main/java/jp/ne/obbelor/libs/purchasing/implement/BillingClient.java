/*
 * Wraps a bound in-app billing service so callers can connect, fetch item details, list owned
 * purchases, consume a purchase and start a purchase, with results delivered through the small
 * listener interfaces below. startConnection must run first, and its setup callback must report
 * success before the other calls can reach the service; endConnection unbinds and clears the
 * shared service reference. The detail, consume and purchase queries each do their remote work on
 * a new thread and post the outcome to the main looper, reporting null to their listeners when the
 * service is absent or a remote call fails. A purchase started by launchBillingFlow completes only
 * when the host forwards the activity result to onActivityResult, which reports it through the
 * constructor's listener.
 */
package jp.ne.obbelor.libs.purchasing.implement;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.android.vending.billing.IInAppBillingService;

import java.util.ArrayList;
import java.util.List;

public class BillingClient implements PreferenceManager.OnActivityResultListener {
	// Volatile because the worker threads read it while endConnection or a disconnect clears it.
	private volatile IInAppBillingService _billingService = null;
	/**
	 * Set by startConnection while a bind is pending or held; endConnection uses it to decide
	 * whether unbindService is needed.
	 */
	private ServiceConnection _serviceConnection = null;

	private final String _packageName;
	/**
	 * Receives the outcome of every request-1001 activity result handled by onActivityResult.
	 */
	private final PurchasesUpdatedListener _purchasesUpdatedListener;

	/**
	 * コンストラクタ
	 */
	public BillingClient(@NonNull String packageName, @NonNull PurchasesUpdatedListener listener) {
		_packageName = packageName;
		_purchasesUpdatedListener = listener;
	}

	/**
	 * 課金アイテム詳細情報を取得
	 */
	public void querySkuDetailsAsync(@NonNull final List<String> skuList, @NonNull final SkuDetailsResponseListener listener) {
		// Runs the blocking remote query off the caller's thread; the listener is then invoked on
		// the main thread via a Handler, whichever thread called this method.
		new Thread(new Runnable() {
			@Override
			public void run() {
				final List<String> skuDetails = querySkuDetails(skuList);
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						listener.onSkuDetailsResponse(skuDetails);
					}
				});
			}
		}).start();
	}

	// 実際のクエリ処理
	// 20件ずつに対応
	private List<String> querySkuDetails(@NonNull List<String> skuList) {
		// Splits the ids into chunks of at most 20, one remote call per chunk; e.g. 45 ids give
		// two full chunks (indices 0-19 and 20-39) plus a remainder chunk of 5 (40-44), so three
		// calls.
		ArrayList<ArrayList<String>> packs = new ArrayList<>();
		int fullPackCount = skuList.size() / 20;
		int remainder = skuList.size() % 20;

		for (int i = 0; i < fullPackCount; i++) {
			ArrayList<String> tempList = new ArrayList<>();
			tempList.addAll(skuList.subList(i * 20, (i * 20) + 20));
			packs.add(tempList);
		}
		if (remainder != 0) {
			ArrayList<String> tempList = new ArrayList<>();
			tempList.addAll(skuList.subList(fullPackCount * 20, (fullPackCount * 20) + remainder));
			packs.add(tempList);
		}

		// Read once, so a connection ended mid-query cannot null it between packs.
		final IInAppBillingService service = _billingService;
		if (service == null) return null;
		// With an empty skuList no packs exist, no remote call is made, and an empty non-null list
		// is returned.
		List<String> result = new ArrayList<>();
		for (ArrayList<String> skuPartList : packs) {
			Bundle querySkus = new Bundle();
			querySkus.putStringArrayList("ITEM_ID_LIST", skuPartList);

			try {
				// A chunk lacking DETAILS_LIST, or a RemoteException, discards the details
				// gathered from earlier chunks and makes the whole query return null, so the
				// listener sees either every chunk's details or null.
				Bundle skuDetails = service.getSkuDetails(3, _packageName, "inapp", querySkus);

				if (!skuDetails.containsKey("DETAILS_LIST")) {
					result = null;
					break;
				}

				ArrayList<String> responseList = skuDetails.getStringArrayList("DETAILS_LIST");
				if (responseList != null) {
					result.addAll(responseList);
				} else {
					result = null;
					break;
				}
			} catch (RemoteException e) {
				e.printStackTrace();
				result = null;
				break;
			}
		}

		return result;
	}

	/**
	 * 消費処理
	 */
	public void consumePurchaseAsync(@NonNull final String purchaseToken, @NonNull final ConsumeResponseListener listener) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The token is echoed back to the listener on success and replaced by null
				// otherwise, letting the caller tell which purchase was consumed.
				final boolean consumed = consumePurchase(purchaseToken);
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						if (consumed) {
							listener.onConsumeResponse(purchaseToken);
						} else {
							listener.onConsumeResponse(null);
						}
					}
				});
			}
		}).start();
	}

	// 実際の消費処理
	private boolean consumePurchase(@NonNull String purchaseToken) {
		boolean consumed = false;
		final IInAppBillingService service = _billingService;
		if (service == null) return consumed;
		try {
			final int responseCode = service.consumePurchase(3, _packageName, purchaseToken);
			// Only response code 0 counts as consumed; any other code, a missing service or a
			// RemoteException leaves the result false.
			if (responseCode == 0) {
				consumed = true;
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return consumed;
	}

	/**
	 * 購入情報の照会
	 */
	public void queryPurchasesAsync(@NonNull final PurchasesResponseListener listener) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// queryPurchases fills these lists page by page and may leave partial pages in
				// them on failure, which is why they are passed on only when it returns true and
				// three nulls are sent otherwise.
				final List<String> ownedSkuList = new ArrayList<>();
				final List<String> purchaseDataList = new ArrayList<>();
				final List<String> dataSignatureList = new ArrayList<>();
				final boolean success = queryPurchases(ownedSkuList, purchaseDataList, dataSignatureList);
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						if (success) {
							listener.onPurchasesResponse(ownedSkuList, purchaseDataList, dataSignatureList);
						} else {
							listener.onPurchasesResponse(null, null, null);
						}
					}
				});
			}
		}).start();
	}

	// 実際の照会処理
	private boolean queryPurchases(@NonNull List<String> ownedSkuList, @NonNull List<String> purchaseDataList, @NonNull List<String> dataSignatureList) {
		boolean success = false;

		String continueToken = null;
		final IInAppBillingService service = _billingService;
		if (service == null) return success;
		// Pages through owned purchases: each call passes the continuation token from the previous
		// page (null on the first), and the loop ends once a response carries a missing or empty
		// token.
		do {
			try {
				Bundle ownedItems = service.getPurchases(3, _packageName, "inapp", continueToken);

				// A bundle without RESPONSE_CODE reads as 0 here, so it is treated as success.
				int responseCode = getResponseCodeFromBundle(ownedItems);
				if (responseCode != 0) {
					return success;
				}

				// Every page must carry all three lists; a page missing any of them aborts the
				// whole query with false, even after earlier pages were appended.
				if (!ownedItems.containsKey("INAPP_PURCHASE_ITEM_LIST")
						|| !ownedItems.containsKey("INAPP_PURCHASE_DATA_LIST")
						|| !ownedItems.containsKey("INAPP_DATA_SIGNATURE_LIST"))
				{
					return success;
				}

				ArrayList<String> inappPurchaseItemList = ownedItems.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
				ArrayList<String> inappPurchaseDataList = ownedItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
				ArrayList<String> inappDataSignatureList = ownedItems.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");

				if (inappPurchaseItemList == null || inappPurchaseDataList == null || inappDataSignatureList == null) {
					return success;
				}

				// The three lists are appended in the same order, so entries at one index across
				// them come from the same position of the same page.
				ownedSkuList.addAll(inappPurchaseItemList);
				purchaseDataList.addAll(inappPurchaseDataList);
				dataSignatureList.addAll(inappDataSignatureList);
				continueToken = ownedItems.getString("INAPP_CONTINUATION_TOKEN");
			} catch (RemoteException e) {
				e.printStackTrace();
				return success;
			}
		} while (!TextUtils.isEmpty(continueToken));

		//最後まで到達していれば成功フラグを有効化
		success = true;

		return success;
	}

	/**
	 * 決済処理の開始
	 */
	public boolean launchBillingFlow(@NonNull Activity activity, @NonNull String sku, @NonNull String payload) {
		boolean result = false;

		try {
			// A true return only means the purchase screen was started; the purchase outcome
			// arrives later through onActivityResult.
			Bundle buyIntentBundle = _billingService.getBuyIntent(3, _packageName, sku, "inapp", payload);
			int responseCode = getResponseCodeFromBundle(buyIntentBundle);

			if (responseCode == 0) {
				PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
				if (pendingIntent != null) {
					// This request code must match the one checked in onActivityResult, or the
					// result will never reach the purchases listener.
					activity.startIntentSenderForResult(pendingIntent.getIntentSender(), 1001, new Intent(), 0, 0, 0);
					result = true;
				}
			}

		} catch (RemoteException | IntentSender.SendIntentException e) {
			e.printStackTrace();
		}

		return result;
	}

	/**
	 * OnActivityResultリスナ
	 */
	@Override
	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		// Returns true for request code 1001 whether or not the purchase succeeded, telling the
		// caller the result was handled here; other request codes return false and no listener is
		// called.
		boolean result = true;

		if (requestCode == 1001) {
			if (data == null) {
				_purchasesUpdatedListener.onPurchasesUpdated(null, null);
			} else {
				int responseCode = getResponseCodeFromIntent(data);
				String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
				String dataSignature = data.getStringExtra("INAPP_DATA_SIGNATURE");
				// Purchase data and signature are passed only when the activity returned RESULT_OK
				// and the response code is 0; every other combination, including a null Intent,
				// reports (null, null).
				if (resultCode == Activity.RESULT_OK && responseCode == 0) {
					_purchasesUpdatedListener.onPurchasesUpdated(purchaseData, dataSignature);
				} else if (resultCode == Activity.RESULT_OK) {
					_purchasesUpdatedListener.onPurchasesUpdated(null, null);
				} else if (resultCode == Activity.RESULT_CANCELED) {
					_purchasesUpdatedListener.onPurchasesUpdated(null, null);
				} else {
					_purchasesUpdatedListener.onPurchasesUpdated(null, null);
				}
			}
		} else {
			result = false;
		}

		return result;
	}

	/**
	 * サービスとの接続
	 */
	public void startConnection(@NonNull Context context,@NonNull final BillingClientStateListener listener) {
		_serviceConnection = new ServiceConnection() {
			@Override
			public void onServiceDisconnected(ComponentName name) {
				// Clearing the reference makes the worker methods report failure instead of
				// calling a dead binder until a new connection is made.
				_billingService = null;
				listener.onBillingServiceDisconnected();
			}

			@Override
			public void onServiceConnected(ComponentName name, IBinder service) {
				// The reference is stored before the support check, so it stays set even when
				// setup then reports false.
				_billingService = IInAppBillingService.Stub.asInterface(service);

				try {
					int responseCode = _billingService.isBillingSupported(3, _packageName, "inapp");
					// Setup succeeds only when isBillingSupported returns 0; a RemoteException
					// also reports false.
					listener.onBillingSetupFinished(responseCode == 0);
				} catch (RemoteException e) {
					e.printStackTrace();
					listener.onBillingSetupFinished(false);
				}
			}
		};

		// Restricting the Intent to the store package makes queryIntentServices and bindService
		// resolve only that package's service.
		Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
		serviceIntent.setPackage("com.android.vending");

		//サービスクエリ
		List<ResolveInfo> intentServices = context.getPackageManager().queryIntentServices(serviceIntent, 0);

		//サービスが見つからない、または、サービスの実体が取得できない場合は「初期化に失敗」とする
		if (intentServices == null || intentServices.isEmpty()) {
			// Nothing was bound, so endConnection must not unbind this connection.
			_serviceConnection = null;
			listener.onBillingSetupFinished(false);
		} else {
			//サービスをバインド
			context.bindService(serviceIntent, _serviceConnection, Context.BIND_AUTO_CREATE);
		}
	}

	/**
	 * サービスの終了
	 */
	public void endConnection(Context context) {
		// Calling this when nothing was bound, or twice, skips unbindService because the
		// connection field is null; the service reference is cleared in every case.
		if (_serviceConnection != null) {
			context.unbindService(_serviceConnection);
			_serviceConnection = null;
		}
		_billingService = null;
	}

	// bundleからの応答コード取得
	private int getResponseCodeFromBundle(Bundle bundle) {
		// Accepts the code as Integer or Long (a Long is narrowed to int); a missing key counts as
		// 0, and any other type throws a RuntimeException that the callers' RemoteException
		// handlers do not catch.
		Object object = bundle.get("RESPONSE_CODE");
		int code = 0;
		if (object == null) {
			code = 0;
		} else if (object instanceof Integer) {
			code = ((Integer)object).intValue();
		} else if (object instanceof Long) {
			code = (int)((Long)object).longValue();
		} else {
			throw new RuntimeException("Unexpected type for bundle response code: " + object.getClass().getName());
		}
		return code;
	}

	// intentからの応答コード取得
	private int getResponseCodeFromIntent(Intent intent) {
		// Same conversion as getResponseCodeFromBundle, but read from the Intent's extras.
		Object object = intent.getExtras().get("RESPONSE_CODE");
		int code = 0;
		if (object == null) {
			code = 0;
		} else if (object instanceof Integer) {
			code = ((Integer)object).intValue();
		} else if (object instanceof Long) {
			code = (int)((Long)object).longValue();
		} else {
			throw new RuntimeException("Unexpected type for intent response code: " + object.getClass().getName());
		}
		return code;
	}
	
	/*************************************************************************************************************
	 * インターフェース
	 *************************************************************************************************************/
	
	/**
	 * 購入処理のローカルリスナ
	 */
	public interface PurchasesUpdatedListener {

		/**
		 * リスナ
		 *
		 * @param purchaseData 購入データ
		 * @param dataSignature データの署名
		 */
		void onPurchasesUpdated(@Nullable String purchaseData, @Nullable String dataSignature);
	}

	/**
	 * 商品詳細取得のローカルリスナ
	 */
	public interface SkuDetailsResponseListener {

		/**
		 * リスナ
		 *
		 * @param skuDetails 商品詳細のリスト
		 */
		void onSkuDetailsResponse(@Nullable List<String> skuDetails);
	}

	/**
	 * 消費処理のローカルリスナ
	 */
	public interface ConsumeResponseListener {

		/**
		 * リスナ
		 *
		 * @param purchaseToken 購入時に取得したトークン
		 */
		void onConsumeResponse(@Nullable String purchaseToken);
	}

	/**
	 * 購入照会のローカルリスナ
	 */
	public interface PurchasesResponseListener {

		/**
		 * リスナ
		 *
		 * @param ownedSkuList 所有する商品IDのリスト
		 * @param purchaseDataList 購入データ
		 * @param dataSignatureList データの署名
		 */
		void onPurchasesResponse(@Nullable List<String> ownedSkuList, @Nullable List<String> purchaseDataList, @Nullable List<String> dataSignatureList);
	}

	/**
	 * サービス登録ステータスリスナ
	 */
	public interface BillingClientStateListener {

		/**
		 * リスナ
		 */
		void onBillingSetupFinished(boolean result);

		/**
		 * リスナ
		 */
		void onBillingServiceDisconnected();
	}
}
