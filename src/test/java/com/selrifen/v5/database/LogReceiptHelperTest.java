/*
 * Round-trips purchase receipts through the LogReceiptHelper database. A lookup by signature
 * misses before anything is stored, finds the matching row among two afterwards, and misses again
 * for an unknown signature.
 */
package com.selrifen.v5.database;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LogReceiptHelperTest {

    @Test
    public void storesReceiptAndFindsItBySignature() {
        LogReceiptHelper db = new LogReceiptHelper(RuntimeEnvironment.getApplication());
        // Both quote kinds and trailing equals signs check that such text is stored and matched
        // back exactly.
        String signature = "sig'with\"quotes==";
        // A miss comes back as a receipt whose signature is empty, not as null, so getSignature is
        // called directly.
        assertEquals("", db.getLogReceipt(signature).getSignature());

        db.createLogReceipt(new LogReceipt("{\"productId\":\"p1\"}", "1", "username:a|userid:7", signature, "1700000000"));
        db.createLogReceipt(new LogReceipt("{\"productId\":\"p2\"}", "1", "username:b|userid:8", "other", "1700000001"));

        LogReceipt stored = db.getLogReceipt(signature);
        assertEquals(signature, stored.getSignature());
        assertEquals("{\"productId\":\"p1\"}", stored.getResponse());
        assertEquals("username:a|userid:7", stored.getTarget());
        assertEquals("", db.getLogReceipt("missing").getSignature());
    }
}
