/*
 * Connects to the Play billing service, looks up the subscription "callfilter_monthly" and starts
 * a purchase flow for a given SkuDetails. startConnection must run first. It sets billingClient,
 * registers a receiver once and binds the service. On response code 0 its listener sets
 * connectionState to 1 and submits a details query that is given this manager to report to; a()
 * keeps the match in monthlyDetails. launchBillingFlow then checks the client's flags in a fixed
 * order, builds a Bundle of extras, waits up to five seconds for the buy response and starts
 * ProxyBillingActivity. It returns the int code of the result it settled on.
 */
package app.callfilter

import android.app.Activity
import android.app.PendingIntent
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.os.Bundle
import android.text.TextUtils
import android.util.Log

import billingbase.BaseBillingClient
import logging.BillingLogger
import state.BillingState

import com.android.billingclient.api.ProxyBillingActivity
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.d_2
import com.android.billingclient.api.e_2
import com.android.billingclient.api.f_2
import com.android.billingclient.api.g_2
import com.android.billingclient.api.k
import com.android.billingclient.api.l_2
import com.android.billingclient.api.m_2
import com.android.billingclient.api.n_2
import com.android.billingclient.api.p_2
import com.android.billingclient.api.r_2
import com.android.billingclient.api.t_2
import com.android.billingclient.api.u_2
import com.android.billingclient.api.b_2
import com.android.billingclient.api.c
import com.google.android.gms.internal.play_billing.zzu

import java.util.Objects
import java.util.concurrent.CancellationException
import java.util.concurrent.Future
import java.util.concurrent.TimeUnit
import java.util.concurrent.TimeoutException

/**
 * Implements g_2 through a(), and is passed as this@BillingManager into t_2 and u_2 when the
 * details query is submitted, so the query has this object to report back to.
 */
class BillingManager(context: Context) : g_2 {

    companion object {
        /**
         * Cached manager returned by getInstance; it is a public var, so other code can also
         * replace or clear it, after which the next getInstance call builds a new manager.
         */
        var instance:BillingManager? = null

        /** Returns the one manager, creating it on the first call. */
        fun getInstance(context: Context): BillingManager =
            instance ?: BillingManager(context).also { instance = it }
    }
    /**
     * Starts at 0; set to 1 by the connection listener on response code 0 and back to 0 by its
     * disconnect callback.
     */
    var connectionState = 0
    /**
     * Last SkuDetails whose a() equals "callfilter_monthly", written by a(); stays null until such
     * an entry arrives, and a later response with a null or non-matching list leaves the previous
     * value in place.
     */
    var monthlyDetails:SkuDetails? = null
    /**
     * Assigned only by startConnection; launchBillingFlow and the connection listener cast it to
     * b_2, so calling launchBillingFlow before startConnection throws
     * UninitializedPropertyAccessException.
     */
    lateinit var billingClient: BaseBillingClient
    val initialState = BillingState.INITIAL

    /**
     * The result is only logged. It walks the whole list, so if several entries match the monthly
     * id the last one wins, and a null list, as in the calls this class makes itself on failure,
     * changes nothing.
     */
    override fun a(billingResult: f_2?, skuDetailsList: MutableList<SkuDetails>?) {
        Log.d("Callfilter", "onSkuDetailsResponse called!")
        Log.d("Callfilter", "PurchasesUpdatedListener: $billingResult, $skuDetailsList")
        skuDetailsList?.forEach {
            if (it.a() == "callfilter_monthly") monthlyDetails = it
        }
    }

    /**
     * Builds a new b_2 on every call and stores it in billingClient before anything else, so the
     * listener below and launchBillingFlow use the newest client. The early checks report through
     * the listener and return without binding; otherwise it marks n as 1, binds, and on any bind
     * failure resets n to 0 and reports l_2.c.
     */
    fun startConnection(context: Context){
        val client = b_2(true, context, PurchaseListener(this, context, 0))
        billingClient = client
        // a() handles disconnection; b() handles a connection result and, only for response code
        // 0, starts the details query for the monthly id. It is called directly by the checks
        // below and also handed to k(...) for the bind path.
        val stateListener = object : c {
            override fun a() {
                Log.d("Callfilter","Billing service disconnected!")
                // Only connectionState changes on disconnect; monthlyDetails and billingClient
                // keep their values.
                connectionState = 0
            }

            override fun b(billingResult: f_2) {
                // Code 0 is the only value treated as a working connection; any other value only
                // logs and leaves connectionState as it was.
                if (billingResult.a == 0){
                    Log.d("Callfilter","Billing connection OK: " + billingResult.a)
                    connectionState = 1
                    val productIdList = ArrayList<String>()
                    productIdList.add("callfilter_monthly")
                    Log.d("Callfilter","querySkuDetails")
                    // Copies the single id into the list that is turned into m_2 entries below;
                    // with only "callfilter_monthly" present, one m_2 is built.
                    val skuList = ArrayList(productIdList)
                    Log.d("Callfilter","querySkuDetailsAsync")

                    // Reads billingClient again rather than using client; they are the same object
                    // unless startConnection has run again since this listener was made.
                    val bc = billingClient as b_2
                    // When A() is false the query is not submitted; a() is called with l_2.k and a
                    // null list, which leaves monthlyDetails unchanged.
                    if (!bc.A()){
                        this@BillingManager.a(l_2.k, null)
                    } else if (!TextUtils.isEmpty("subs")) {
                        val listCopy = ArrayList<m_2>()
                        for (sku in skuList){
                            // A blank id aborts the whole query with IllegalArgumentException
                            // before anything is submitted, so no partial list reaches t_2.
                            if (TextUtils.isEmpty(sku)) throw IllegalArgumentException("SKU must be set.")
                            listCopy.add(m_2(sku))
                        }
                        // Submits the query through F with a 30000L argument, u_2 built with this
                        // manager, and bc.B(); the t_2 task receives "subs", the m_2 list and this
                        // manager to report to.
                        val future = bc.F(t_2(bc, "subs", listCopy, this@BillingManager), 30000L, u_2(this@BillingManager, 0), bc.B())
                        // A null future means nothing was scheduled, so a() is called at once with
                        // bc.D() and a null list instead of waiting for a response.
                        if (future == null){
                            this@BillingManager.a(bc.D(), null)
                        }
                    } else
                    {
                        BillingLogger.warn("BillingClient", "Please fix the input params. SKU type can't be empty.")
                        this@BillingManager.a(l_2.f, null)
                    }
                } else
                {
                    Log.d("Callfilter","Billing connection NOT OK: " + billingResult.a)
                }
            }

        }

        // The order of these checks matters. A client whose A() is true reports l_2.j, one with n
        // equal to 1 reports l_2.d, and one with n equal to 3 reports l_2.k. Each returns before
        // the receiver is registered or n is changed.
        if (client.A()) {
            BillingLogger.info("BillingClient", "Service connection is valid. No need to re-initialize.")
            stateListener.b(l_2.j)
            return
        }
        if (client.n == 1) {
            BillingLogger.warn("BillingClient", "Client is already in the process of connecting to billing service.")
            stateListener.b(l_2.d)
            return
        }
        if (client.n == 3) {
            BillingLogger.warn("BillingClient", "Client was already closed and can't be reused. Please create another instance.")
            stateListener.b(l_2.k)
            return
        }
        // Set to 1 for the duration of the bind attempt; every path below that does not bind
        // successfully falls through to the reset to 0.
        client.n = 1
        val manager = client.q
        // Both values are pulled out of client.q by cast; a different runtime type there throws
        // ClassCastException before any receiver is registered.
        val receiver = manager.o as n_2
        val receiverContext = manager.n as Context
        val filter = IntentFilter("com.android.vending.billing.PURCHASES_UPDATED")

        // receiver.b guards the registration, so while it stays true the object taken from
        // receiver.c.o is not registered again for the PURCHASES_UPDATED filter.
        if (!receiver.b){
            receiverContext.registerReceiver(receiver.c.o as n_2, filter)
            receiver.b = true
        }
        BillingLogger.info("BillingClient", "Starting in-app billing setup.")
        // The listener is wrapped in k and stored in client.t before binding, because client.t is
        // the connection object passed to bindService; on a successful bind this method reports
        // nothing itself.
        client.t = k(client, stateListener)
        val intent = Intent("com.android.vending.billing.InAppBillingService.BIND")
        intent.setPackage("com.android.vending")
        // Only the first resolved service is considered. A null or empty result list, a null
        // serviceInfo, a package other than com.android.vending or a missing class name all skip
        // binding and end in the unavailable branch.
        val resolveInfos = client.r.packageManager.queryIntentServices(intent, 0)
        if (resolveInfos != null && !resolveInfos.isEmpty()){
            val serviceInfo = resolveInfos[0].serviceInfo
            if (serviceInfo != null){
                val packageName = serviceInfo.packageName
                val className = serviceInfo.name
                if ("com.android.vending" == packageName && className != null) {
                    val componentName = ComponentName(packageName, className)
                    // Copies the bind intent, pins it to the exact component found and adds the
                    // version string from client.o as an extra.
                    val serviceIntent = Intent(intent)
                    serviceIntent.setComponent(componentName)
                    serviceIntent.putExtra("playBillingLibraryVersion", client.o)
                    // A true return means the bind was accepted and the method returns with n
                    // still 1; false only logs and falls through to the reset.
                    if (client.r.bindService(serviceIntent, client.t, 1)) {
                        BillingLogger.info("BillingClient", "Service was bonded successfully.")
                        return
                    }
                    BillingLogger.warn("BillingClient", "Connection to Billing service is blocked.")
                } else {
                    BillingLogger.warn("BillingClient", "The device doesn't have valid Play Store.")
                }
            }
        }
        // Reached by every path that did not bind: n goes back to 0 so the client is not left
        // marked as connecting, and the listener gets l_2.c.
        client.n = 0
        BillingLogger.info("BillingClient", "Billing service unavailable on device.")
        stateListener.b(l_2.c)
    }

/**
 * Starts the purchase screen for one SkuDetails and returns an int response code. Each refusal
 * calls client.C with the chosen result before returning; the success path sets l_2.j without that
 * call. It needs startConnection to have set billingClient.
 */
fun launchBillingFlow(skuDetails:SkuDetails, activity: Activity):Int{
    // The list holds just the given SkuDetails; it is the list copied into builder.g and later
    // into flowSkuDetailsList.
    val skuDetailsList = java.util.ArrayList<SkuDetails?>()
        skuDetailsList.add(skuDetails)
    if (skuDetailsList.isEmpty()) {
        throw java.lang.IllegalArgumentException("Details of the products must be provided.")
    } else if (skuDetailsList.contains(null)) {
        throw java.lang.IllegalArgumentException("SKU cannot be null.")
    } else if (skuDetailsList.size > 1) {
        val firstDetails = skuDetailsList.get(0) as SkuDetails
        val skuType = firstDetails.b()
        var i = 0
        val j = skuDetailsList.size
        while (i < j) {
            val skuDetails2 = skuDetailsList.get(i) as SkuDetails
            if (skuType != "play_pass_subs"
                && skuDetails2.b() != "play_pass_subs"
                && skuType != skuDetails2.b()
            ) {
                throw java.lang.IllegalArgumentException("SKUs should have the same type.")
            }
            i++
        }
        val packageName = firstDetails.c()
        i = 0
        val size = skuDetailsList.size
        while (i < size) {
            val skuDetails3 = skuDetailsList.get(i) as SkuDetails
            if (skuType != "play_pass_subs"
                && skuDetails3.b() != "play_pass_subs"
                && packageName != skuDetails3.c()
            ) {
                throw IllegalArgumentException("All SKUs must have the same package name.")
            }
            i++
        }
    }

    // Flow parameters: b = accountId, c = oldSkuPurchaseToken, d = obfuscatedProfileId, e = prorationMode
    val builder = e_2()
    // builder.a is true when the first entry's c() is non-empty, and that alone is enough to
    // require client.w in the extra-params check below. Example: if c() returns "app.callfilter",
    // a is true, so with client.w false the flow stops with l_2.g.
    builder.a = !(skuDetailsList.get(0) as SkuDetails).c().isEmpty()
    // Starting b, c and d as null and e as 0 keeps them out of the bundle; b, d and e, along with
    // h and a, also feed the extra-params check below, while c does not.
    builder.b = null
    builder.d = null
    builder.c = null
    builder.e = 0
    // g holds a copy of the list; the launch path reads items from g, not from skuDetailsList.
    builder.g = ArrayList(skuDetailsList)
    builder.h = false
    val defaultList = zzu.o
    // f is read below as subscriptionUpdateParamsList: a non-empty f needs client.C, and its first
    // element, if any, is cast to d_2.
    builder.f = com.google.android.gms.internal.play_billing.a_2.r
    val client = billingClient as b_2
    // Each branch of the block below that finishes normally assigns result before control reaches
    // the final read; return@launch jumps straight to that read.
    lateinit var result: f_2
    run launch@{
        // Client not ready
        if (!client.A()) {
            result = l_2.k
            client.C(result)
        } else {
            val flowSkuDetailsList = java.util.ArrayList<SkuDetails>()
            flowSkuDetailsList.addAll(builder.g)
            val subscriptionUpdateParamsList = builder.f
            val skuIterator = flowSkuDetailsList.iterator()
            // Takes the first entry of each list, or null when a list is empty; requireNonNull
            // then throws NullPointerException for an empty sku list before any flag is checked.
            val firstSkuDetails = if (skuIterator.hasNext()) skuIterator.next() else null
            val productIterator = subscriptionUpdateParamsList.iterator()
            val productDetails = (if (productIterator.hasNext()) productIterator.next() else null) as d_2?
            Objects.requireNonNull(firstSkuDetails)
            val sku = firstSkuDetails!!.a()
            val skuType = firstSkuDetails.b()
            // The checks run in a fixed order and the first failing one decides the result.
            // Example: a "subs" item with client.u false ends with l_2.m even when client.w is
            // also false and the extra-params check would fail too.
            if ("subs" == skuType && !client.u) {
                BillingLogger.warn("BillingClient", "Current client doesn't support subscriptions.")
                result = l_2.m
                client.C(result)
            } else if ((builder.h
                        || builder.b != null
                        || builder.d != null
                        || builder.e != 0
                        || builder.a)
                && !client.w
            ) {
                BillingLogger.warn(
                    "BillingClient",
                    "Current client doesn't support extra params for buy intent."
                )
                result = l_2.g
                client.C(result)
            } else if (flowSkuDetailsList.size > 1 && !client.B) {
                BillingLogger.warn(
                    "BillingClient",
                    "Current client doesn't support multi-item purchases."
                )
                result = l_2.n
                client.C(result)
            } else if (!subscriptionUpdateParamsList.isEmpty() && !client.C) {
                BillingLogger.warn(
                    "BillingClient",
                    "Current client doesn't support purchases with ProductDetails."
                )
                result = l_2.p
                client.C(result)
            } else {
                // client.E is read once and used twice: here it requires client.w, and later it
                // adds enableAlternativeBilling to the bundle.
                val alternativeBillingEnabled = client.E
                if (alternativeBillingEnabled && !client.w) {
                    BillingLogger.warn(
                        "BillingClient",
                        "Current client doesn't support alternative billing."
                    )
                    result = l_2.q
                    client.C(result)
                } else {
                    val future: Future<*>
                    // With client.w true the full extras bundle is built and sent through p_2;
                    // otherwise only sku and skuType go through r_2, and none of the keys below
                    // are sent.
                    if (client.w) {
                        val containsKeySkuOfferIdToken: Boolean = client.x
                        val enableAlternativeBillingCallbackSupported: Boolean = client.D
                        val str = client.o
                        val logLevel = BillingLogger.level
                        val bundle = Bundle()
                        bundle.putString("playBillingLibraryVersion", str)
                        val prorationMode = builder.e
                        // prorationMode is added only when non-zero; with e left at 0 above the
                        // key is not present.
                        if (prorationMode != 0) {
                            bundle.putInt("prorationMode", prorationMode)
                        }
                        if (!TextUtils.isEmpty(builder.b)) {
                            bundle.putString("accountId", builder.b)
                        }
                        if (!TextUtils.isEmpty(builder.d)) {
                            bundle.putString("obfuscatedProfileId", builder.d)
                        }
                        if (builder.h) {
                            bundle.putBoolean(
                                "vr",
                                true
                            )
                        }
                        if (!TextUtils.isEmpty(null)) {
                            bundle.putStringArrayList(
                                "skusToReplace",
                                java.util.ArrayList(listOf(null as String?))
                            )
                        }
                        // oldSkuPurchaseToken comes from builder.c, which is null here, so the
                        // isEmpty check keeps the key out.
                        if (!TextUtils.isEmpty(builder.c)) {
                            bundle.putString(
                                "oldSkuPurchaseToken",
                                builder.c
                            )
                        }
                        if (!TextUtils.isEmpty(null)) {
                            bundle.putString(
                                "oldSkuPurchaseId",
                                null
                            )
                        }
                        if (!TextUtils.isEmpty(null)) {
                            bundle.putString(
                                "paymentsPurchaseParams",
                                null
                            )
                        }
                        // enablePendingPurchases needs both client.x and client.D; either one
                        // false leaves the key out.
                        if (containsKeySkuOfferIdToken && enableAlternativeBillingCallbackSupported) {
                            bundle.putBoolean(
                                "enablePendingPurchases",
                                true
                            )
                        }
                        if (alternativeBillingEnabled) {
                            bundle.putBoolean(
                                "enableAlternativeBilling",
                                true
                            )
                        }
                        val productDetailsList: List<*>
                        // For each SkuDetails, four parallel lists get one entry each, so position
                        // i in every list refers to the same item; skuDetailsTokens only collects
                        // non-empty tokens.
                        if (!flowSkuDetailsList.isEmpty()) {
                            val skusList = java.util.ArrayList<String>()
                            val skuOfferIdTokenList =
                                java.util.ArrayList<String>()
                            val skuOfferIdList =
                                java.util.ArrayList<String>()
                            val skuOfferTypeList: java.util.ArrayList<Int> =
                                java.util.ArrayList()
                            val skuSerializedDocidList =
                                java.util.ArrayList<String>()
                            var containsSkuOfferIdToken = false
                            var containsSkuOfferId = false
                            var containsSkuOfferType = false
                            var containsSkuSerializedDocid = false
                            // Each flag turns true once any item has a non-empty value, or a
                            // non-zero offer_type. A list is put into the bundle only if its flag
                            // is true, and then it keeps its empty entries too. Example: one item
                            // with both offer token keys empty adds "" and leaves the token list
                            // out of the bundle.
                            for (skuDetails4 in flowSkuDetailsList) {
                                if (!skuDetails4.b.optString("skuDetailsToken").isEmpty()) {
                                    skusList.add(
                                        skuDetails4.b.optString(
                                            "skuDetailsToken"
                                        )
                                    )
                                }
                                var skuOfferIdToken =
                                    skuDetails4.b.optString("offerIdToken")
                                // The camel-case key is tried first and "offer_id_token" only when
                                // it is empty; if both are empty the empty string is still stored
                                // so the lists stay aligned.
                                if (skuOfferIdToken.isEmpty()) {
                                    skuOfferIdToken = skuDetails4.b.optString("offer_id_token")
                                }
                                val skuOfferId =
                                    skuDetails4.b.optString("offer_id")
                                // An offer_type of 0 is treated as absent by the type flag below.
                                val skuOfferType =
                                    skuDetails4.b.optInt("offer_type")
                                val skuSerializedDocid =
                                    skuDetails4.b.optString("serializedDocid")
                                skuOfferIdTokenList.add(skuOfferIdToken)
                                containsSkuOfferIdToken = containsSkuOfferIdToken or !TextUtils.isEmpty(skuOfferIdToken)
                                skuOfferIdList.add(skuOfferId)
                                containsSkuOfferId = containsSkuOfferId or !TextUtils.isEmpty(skuOfferId)
                                skuOfferTypeList.add(skuOfferType)
                                containsSkuOfferType = containsSkuOfferType or (skuOfferType != 0)
                                containsSkuSerializedDocid =
                                    containsSkuSerializedDocid or !TextUtils.isEmpty(skuSerializedDocid)
                                skuSerializedDocidList.add(skuSerializedDocid)
                            }
                            // productDetailsList is f in both branches; it feeds the apiVersion
                            // choice below.
                            productDetailsList = subscriptionUpdateParamsList
                            // skuDetailsTokens is added only when at least one item had a
                            // non-empty skuDetailsToken.
                            if (!skusList.isEmpty()) {
                                bundle.putStringArrayList("skuDetailsTokens", skusList)
                            }
                            if (containsSkuOfferIdToken) {
                                bundle.putStringArrayList(
                                    "SKU_OFFER_ID_TOKEN_LIST",
                                    skuOfferIdTokenList
                                )
                            }
                            if (containsSkuOfferId) {
                                bundle.putStringArrayList(
                                    "SKU_OFFER_ID_LIST",
                                    skuOfferIdList
                                )
                            }
                            if (containsSkuOfferType) {
                                bundle.putIntegerArrayList(
                                    "SKU_OFFER_TYPE_LIST",
                                    skuOfferTypeList
                                )
                            }
                            if (containsSkuSerializedDocid) {
                                bundle.putStringArrayList(
                                    "SKU_SERIALIZED_DOCID_LIST",
                                    skuSerializedDocidList
                                )
                            }
                            if (flowSkuDetailsList.size > 1) {
                                val additionalSkuList: java.util.ArrayList<String> =
                                    java.util.ArrayList(flowSkuDetailsList.size - 1)
                                val additionalSkuTypeList: java.util.ArrayList<String> =
                                    java.util.ArrayList(flowSkuDetailsList.size - 1)
                                for (i in 1 until flowSkuDetailsList.size) {
                                    additionalSkuList.add((flowSkuDetailsList[i] as SkuDetails).a())
                                    additionalSkuTypeList.add((flowSkuDetailsList[i] as SkuDetails).b())
                                }
                                bundle.putStringArrayList(
                                    "additionalSkus",
                                    additionalSkuList
                                )
                                bundle.putStringArrayList(
                                    "additionalSkuTypes",
                                    additionalSkuTypeList
                                )
                            }
                        } else {
                            productDetailsList = subscriptionUpdateParamsList
                            val additionalSkuList =
                                java.util.ArrayList<String>(productDetailsList.size - 1)
                            val additionalSkuTypeList =
                                java.util.ArrayList<String>(productDetailsList.size - 1)
                            val skuDetailsTokenList =
                                java.util.ArrayList<String>()
                            val skuOfferIdTokenList = java.util.ArrayList<String>()
                            if (productDetailsList.size > 0) {
                                val firstProductDetails =
                                    productDetailsList[0] as d_2
                                throw NullPointerException()
                            }
                            bundle.putStringArrayList("SKU_OFFER_ID_TOKEN_LIST", skuOfferIdTokenList)
                            if (!skuDetailsTokenList.isEmpty()) {
                                bundle.putStringArrayList(
                                    "skuDetailsTokens",
                                    skuDetailsTokenList
                                )
                            }
                            if (!additionalSkuList.isEmpty()) {
                                bundle.putStringArrayList("additionalSkus", additionalSkuList)
                                bundle.putStringArrayList(
                                    "additionalSkuTypes",
                                    additionalSkuTypeList
                                )
                            }
                        }
                        // Checked after the bundle is built: once SKU_OFFER_ID_TOKEN_LIST is in
                        // it, a client with z false gets l_2.o and nothing is sent.
                        if (bundle.containsKey("SKU_OFFER_ID_TOKEN_LIST") && !client.z) {
                            result = l_2.o
                            client.C(result)
                            return@launch
                        }
                        val skuPackageNameSet: Boolean
                        // skuPackageName comes from the first item's c(); whether it was set
                        // decides between apiVersion 15 and the lower choices below.
                        if (!TextUtils.isEmpty(firstSkuDetails.c())) {
                            bundle.putString("skuPackageName", firstSkuDetails.c())
                            skuPackageNameSet = true
                        } else {
                            if (productDetails != null) {
                                throw NullPointerException()
                            }
                            skuPackageNameSet = false
                        }
                        if (!TextUtils.isEmpty(null)) {
                            bundle.putString("accountName", null)
                        }
                        // The calling activity's own intent may carry PROXY_PACKAGE. When it does,
                        // that name and its installed versionName are forwarded, and a missing
                        // package is recorded as "package not found" rather than failing the flow.
                        // A null intent only logs.
                        val intent = activity.intent
                        if (intent == null) {
                            BillingLogger.warn("BillingClient", "Activity's intent is null.")
                        } else if (!TextUtils.isEmpty(intent.getStringExtra("PROXY_PACKAGE"))) {
                            val proxyPackage = intent.getStringExtra("PROXY_PACKAGE")
                            bundle.putString("proxyPackage", proxyPackage)
                            try {
                                bundle.putString(
                                    "proxyPackageVersion",
                                    client.r.packageManager.getPackageInfo(proxyPackage, 0).versionName
                                )
                            } catch (e: PackageManager.NameNotFoundException) {
                                bundle.putString("proxyPackageVersion", "package not found")
                            }
                        }
                        // The first true condition picks the version. Example: with client.C true
                        // but f empty, client.A true and c() non-empty, it gives 15. With c()
                        // empty and client.x true, it gives 9. With every flag false and h false,
                        // it gives 6.
                        val apiVersion = if (client.C && !productDetailsList.isEmpty()) {
                            17
                        } else if (client.A && skuPackageNameSet) {
                            15
                        } else if (client.x) {
                            9
                        } else if (builder.h) {
                            7
                        } else {
                            6
                        }
                        // p_2 gets the client, version, sku, type, builder and bundle; F schedules
                        // it with a 5000L argument and client.p, and its return is the Future
                        // waited on below.
                        future = client.F(p_2(client, apiVersion, sku, skuType, builder, bundle), 5000L, null, client.p)
                    } else {
                        // Only sku and skuType are passed through r_2 here, so the builder fields
                        // and extras prepared above are not sent.
                        future = client.F(r_2(client, sku, skuType), 5000L, null, client.p)
                    }
                    try {
                        // Blocks the calling thread for up to 5000 ms waiting for the response
                        // Bundle; a timeout, a cancellation or any other failure is caught below.
                        val resultBundle = future.get(5000L, TimeUnit.MILLISECONDS) as Bundle
                        // Code and debug message are read from the returned bundle; any non-zero
                        // code is reported as a new f_2 carrying both, and no activity is started.
                        val responseCode = BillingLogger.getResponseCode(resultBundle, "BillingClient")
                        val debugMessage = BillingLogger.getDebugMessage(resultBundle, "BillingClient")
                        if (responseCode != 0) {
                            BillingLogger.warn(
                                "BillingClient",
                                StringBuilder(52).append("Unable to buy item, Error response code: ")
                                    .append(responseCode).toString()
                            )
                            val errorResult = f_2()
                            errorResult.a = responseCode
                            errorResult.b = debugMessage
                            result = errorResult
                            client.C(result)
                            return@launch
                        }
                        // On code 0 the BUY_INTENT PendingIntent from the response is forwarded to
                        // ProxyBillingActivity, started from the caller's activity; the method
                        // does not wait for the purchase to finish and reports l_2.j once
                        // startActivity returns.
                        val proxyIntent = Intent(activity, ProxyBillingActivity::class.java)
                        proxyIntent.putExtra("BUY_INTENT", resultBundle.getParcelable<PendingIntent>("BUY_INTENT"))
                        activity.startActivity(proxyIntent)
                    } catch (e: TimeoutException) {
                        BillingLogger.warnWithError("BillingClient", "Time out while launching billing flow. Try to reconnect", e)
                        result = l_2.l
                        client.C(result)
                        return@launch
                    } catch (e: CancellationException) {
                        BillingLogger.warnWithError("BillingClient", "Time out while launching billing flow. Try to reconnect", e)
                        result = l_2.l
                        client.C(result)
                        return@launch
                    } catch (e: Exception) {
                        BillingLogger.warnWithError("BillingClient", "Exception while launching billing flow. Try to reconnect", e)
                        result = l_2.k
                        client.C(result)
                        return@launch
                    }
                    // Only reached when no catch ran; unlike every failure path, this one does not
                    // call client.C.
                    result = l_2.j
                }
            }
        }
    }

    // The caller receives only the int code from result.a, not the debug message.
    val responseCode = result.a
    Log.d("Callfilter", "startFlow: " + responseCode)
    return responseCode
}

}
