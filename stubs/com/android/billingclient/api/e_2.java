// Stand-in for Play Billing's BillingFlowParams (e_2); Play Billing is not served. Java, so that BillingManager can
// store its list of nullable SkuDetails in g and read it back as SkuDetails.
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Purchase flow parameters: a = has extra params, b = account id, c = old purchase token, d = obfuscated profile id,
 * e = proration mode, f = ProductDetails params, g = SKU details, h = "vr" flag. */
public class e_2 {
    public boolean a;
    public String b;
    public String c;
    public String d;
    public int e;
    public List<Object> f = Collections.emptyList();
    public ArrayList<SkuDetails> g = new ArrayList<>();
    public boolean h;
}
