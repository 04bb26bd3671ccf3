/*
 * Creates one 2048-bit RSA key pair when these constants are first used and exposes both keys
 * Base64-encoded; each JVM run gets a new pair.
 */
package dev.miretec.framework.user.config;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.util.Base64;

public interface RSAKeys {
	/**
	 * 启动时生成的 RSA 密钥对，私钥不写在源码和构件里
	 */
	KeyPair KEY_PAIR = generate();

	/**
	 * RSA公钥
	 */
	String PUBLIC_KEY = Base64.getEncoder().encodeToString(KEY_PAIR.getPublic().getEncoded());

	/**
	 * RSA私钥
	 */
	String PRIVATE_KEY = Base64.getEncoder().encodeToString(KEY_PAIR.getPrivate().getEncoded());

	private static KeyPair generate() {
		try {
			final KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
			generator.initialize(2048);
			return generator.generateKeyPair();
		} catch (NoSuchAlgorithmException e) {
			// Thrown from the initializer, so first access to the constants fails with
			// ExceptionInInitializerError.
			throw new IllegalStateException(e);
		}
	}
}
