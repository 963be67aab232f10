/*
 * Checks an RSA signature over a text against a Base64 public key, the way a purchase's data is
 * checked against the key given to the pay helper before the purchase is reported.
 */
package com.huawei.pay;

import android.util.Base64;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;

public class DBTHuaweiSignUtil {

    /**
     * True when sign (Base64) is a SHA256WithRSA signature of content under publicKey (Base64,
     * X.509). Any unreadable key or signature gives false.
     */
    public static boolean doCheck(String content, String sign, String publicKey) {
        try {
            byte[] encodedKey = Base64.decode(publicKey, Base64.DEFAULT);
            // X509EncodedKeySpec expects the DER SubjectPublicKeyInfo form, which is what
            // PublicKey.getEncoded gives for an RSA key, so a key exported that way and
            // Base64-encoded fits here.
            PublicKey pubKey = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(encodedKey));
            Signature signature = Signature.getInstance("SHA256WithRSA");
            signature.initVerify(pubKey);
            // The content is verified as its UTF-8 bytes, so the signer must have signed that same
            // encoding; changing one character, "content" to "changed", makes verify return false.
            signature.update(content.getBytes("UTF-8"));
            return signature.verify(Base64.decode(sign, Base64.DEFAULT));
        } catch (Exception e) {
            return false;
        }
    }
}
