/*
 * Checks that the preferences helper, set up on Robolectric's application, starts with the "vi"
 * language and keeps the quick-login password Base64-encoded. Decoding the stored value with
 * Base64.DEFAULT gives back the plain password, and clearing it leaves an empty string rather than
 * the encoded text.
 */
package com.selrifen.v5.commons;

import static org.junit.Assert.assertEquals;

import android.util.Base64;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GamotaPreferencesHelperTest {

    @Test
    public void quickLoginPasswordIsStoredAsBase64ThatLoginDecodes() {
        GamotaPreferencesHelper helper = GamotaPreferencesHelper.getInstance().init(RuntimeEnvironment.getApplication());
        // The login screen's language spinner starts on "vi"; any other default would close it.
        assertEquals("vi", helper.getLang());

        helper.setQuickLoginPassword("s3cret pass");
        assertEquals("s3cret pass", new String(Base64.decode(helper.getQuickLoginPassword(), Base64.DEFAULT)));
        helper.clearQuickLoginPassword();
        assertEquals("", helper.getQuickLoginPassword());
    }
}
