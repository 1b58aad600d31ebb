package com.solnonia.vtlib.util

import android.content.Context
import android.util.Base64
import java.io.File
import java.io.FileNotFoundException
import java.security.KeyFactory
import java.security.PrivateKey
import java.security.spec.PKCS8EncodedKeySpec
import java.util.Properties

/**
 * Keeps each account's private key and certificate in a file of the app's private storage, filed
 * under the account id and valid only for the account token it was stored with.
 */
object PrivateKeyStore {
    private const val DIR = "account_keys"
    private const val KEY_TOKEN = "accountToken"
    private const val KEY_PRIVATE_KEY = "privateKey"
    private const val KEY_CERTIFICATE = "certificate"

    private fun file(context: Context, accountId: Long) = File(File(context.filesDir, DIR), "account_$accountId")

    private fun load(file: File): Properties {
        if (!file.exists()) throw FileNotFoundException(file.path)
        val props = Properties()
        file.inputStream().use { props.load(it) }
        return props
    }

    /**
     * The stored file for this account, or null when the one on disk was stored with another
     * token. Throws FileNotFoundException when nothing is stored for the account.
     */
    fun getAccountFile(context: Context, accountId: Long, accountToken: String): File? {
        val file = file(context, accountId)
        return if (load(file).getProperty(KEY_TOKEN) == accountToken) file else null
    }

    fun store(context: Context, accountId: Long, accountToken: String, privateKey: String, certificate: String) {
        val file = file(context, accountId)
        file.parentFile?.mkdirs()
        val props = Properties()
        props.setProperty(KEY_TOKEN, accountToken)
        props.setProperty(KEY_PRIVATE_KEY, privateKey)
        props.setProperty(KEY_CERTIFICATE, certificate)
        file.outputStream().use { props.store(it, null) }
    }

    /**
     * Reads the stored RSA key (PKCS#8, Base64, PEM armour allowed).
     */
    fun getPrivateKey(context: Context, accountId: Long, accountToken: String): PrivateKey {
        val file = getAccountFile(context, accountId, accountToken)
            ?: throw FileNotFoundException("No private key stored for this account token")
        val pem = load(file).getProperty(KEY_PRIVATE_KEY, "")
        val base64 = pem.lines().filter { !it.startsWith("-----") }.joinToString("")
        val spec = PKCS8EncodedKeySpec(Base64.decode(base64, Base64.DEFAULT))
        return KeyFactory.getInstance("RSA").generatePrivate(spec)
    }

    /**
     * Removes every stored key.
     */
    fun delete(context: Context) {
        File(context.filesDir, DIR).deleteRecursively()
    }
}
