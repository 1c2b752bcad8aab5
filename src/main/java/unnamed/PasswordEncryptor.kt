/*
 * Hashes a password with MD5 through the String extension below, which digests the UTF-8 bytes and
 * prints each byte as two hex digits.
 */
package unnamed

import java.security.MessageDigest

/**
 * 密码加密：发送前取 MD5（32 位小写十六进制）
 */
object PasswordEncryptor {
    fun encrypt(password: String): String = password.md5()
}

fun String.md5(): String =
    MessageDigest.getInstance("MD5").digest(toByteArray(Charsets.UTF_8))
        .joinToString("") { "%02x".format(it) }
