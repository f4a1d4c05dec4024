package com.solvivel.app.utils

import android.util.Base64
import java.security.KeyFactory
import java.security.spec.X509EncodedKeySpec
import javax.crypto.Cipher

/**
 * Encrypts login fields with the server's RSA public key (PKCS#1 padding) for ApiNetManager.login.
 */
object RSAUtils {
    // A key pair made for this project; its private key is kept in stubs/ for the backend stand-in.
    private const val PUBLIC_KEY = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCnRwd1IwidYRlnxMZXbgdZaksF9KaMxgWiZTD0lhAAC45S8hx9oynwWt9FbgWxTd5dIPx6gEvSaSk//yy4CuIv9TwiNeqE6882n0CDkGghJp8cXnqhk2loJ2FGQ0b4KPASSelLp10cg4qMz+j5ZbHk0iE3Ff8R0X3FNyi5DHhkwQIDAQAB"

    /**
     * The UTF-8 text encrypted and Base64-encoded, or null when encryption fails.
     */
    fun rsaEncode(text: String): String? {
        return try {
            val key = KeyFactory.getInstance("RSA").generatePublic(X509EncodedKeySpec(Base64.decode(PUBLIC_KEY, Base64.DEFAULT)))
            val cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding")
            cipher.init(Cipher.ENCRYPT_MODE, key)
            Base64.encodeToString(cipher.doFinal(text.toByteArray(Charsets.UTF_8)), Base64.NO_WRAP)
        } catch (e: Exception) {
            null
        }
    }
}
