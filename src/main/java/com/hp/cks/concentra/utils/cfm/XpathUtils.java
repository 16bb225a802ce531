package com.hp.cks.concentra.utils.cfm;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Base64;
import java.util.Collection;

import javax.crypto.Cipher;
import javax.crypto.EncryptedPrivateKeyInfo;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Reads the metadata XML of the publishing systems and picks values out of it with XPath.
 */
public class XpathUtils {

	private static final String KEY_ALIAS = "concentra";

	/**
	 * Loads and parses an XML document (no validation, external DTDs not loaded).
	 * @param uri where the document is (http:, file:, ...)
	 * @return the document
	 */
	public static Document getDoc(String uri) throws ParserConfigurationException, SAXException, IOException {
		return newBuilder().parse(uri);
	}

	/**
	 * Evaluates an XPath expression that selects one node (e.g. //version_label/text()).
	 * @return the text of the first node selected, null if none
	 */
	public static String getSingleResult(Document doc, String xpath) throws XPathExpressionException {
		Node node = (Node) newXPath().evaluate(xpath, doc, XPathConstants.NODE);
		return nodeText(node);
	}

	/**
	 * Evaluates an XPath expression that selects one node on the document read from
	 * the input source. An input source made by getInputSouce can be evaluated again and again.
	 * @return the text of the first node selected, null if none
	 * @throws XPathExpressionException also if the document cannot be parsed
	 */
	public static String getSingleResult(InputSource source, String xpath) throws XPathExpressionException {
		InputStream in = source.getByteStream();
		if (in != null && in.markSupported()) {
			try {
				in.reset();
			} catch (IOException e) {
				throw new XPathExpressionException(e);
			}
		}
		Document doc;
		try {
			doc = newBuilder().parse(source);
		} catch (Exception e) {
			throw new XPathExpressionException(e);
		}
		return getSingleResult(doc, xpath);
	}

	/**
	 * Reads an XML document from an URL; for an https URL the client presents the
	 * certificate and private key given (if both are given).
	 * @param url the address of the document
	 * @param certFile file of the X.509 client certificate (chain), PEM or DER
	 * @param keyFile file of the private key of the certificate, PKCS#8 in PEM or DER, encrypted or not
	 * @param keyPassword the password of the private key (null or "" if not encrypted)
	 * @return the document read, as an input source that can be read again and again
	 * @throws IOException if the document cannot be read or the key or certificate cannot be used
	 */
	public static InputSource getInputSouce(String url, String certFile, String keyFile, String keyPassword)
			throws IOException {
		URLConnection connection = new URL(url).openConnection();
		if (connection instanceof HttpsURLConnection && certFile != null && keyFile != null) {
			((HttpsURLConnection) connection).setSSLSocketFactory(getSSLContext(certFile, keyFile, keyPassword)
					.getSocketFactory());
		}
		InputStream in = connection.getInputStream();
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		try {
			byte[] buf = new byte[4096];
			int len;
			while ((len = in.read(buf)) != -1) {
				bos.write(buf, 0, len);
			}
		} finally {
			in.close();
		}
		InputSource source = new InputSource(new ByteArrayInputStream(bos.toByteArray()));
		source.setSystemId(url);
		return source;
	}

	private static DocumentBuilder newBuilder() throws ParserConfigurationException {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setValidating(false);
		factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		return factory.newDocumentBuilder();
	}

	private static XPath newXPath() {
		return XPathFactory.newInstance().newXPath();
	}

	private static String nodeText(Node node) {
		if (node == null) {
			return null;
		}
		if (node.getNodeType() == Node.TEXT_NODE || node.getNodeType() == Node.CDATA_SECTION_NODE
				|| node.getNodeType() == Node.ATTRIBUTE_NODE) {
			return node.getNodeValue();
		}
		return node.getTextContent();
	}

	/**
	 * An SSL context whose key manager presents the client certificate.
	 */
	private static SSLContext getSSLContext(String certFile, String keyFile, String keyPassword) throws IOException {
		char[] password = (keyPassword == null) ? new char[0] : keyPassword.toCharArray();
		try {
			CertificateFactory cf = CertificateFactory.getInstance("X.509");
			Collection certs;
			InputStream in = new FileInputStream(certFile);
			try {
				certs = cf.generateCertificates(in);
			} finally {
				in.close();
			}
			Certificate[] chain = (Certificate[]) certs.toArray(new Certificate[certs.size()]);

			KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
			keyStore.load(null, null);
			keyStore.setKeyEntry(KEY_ALIAS, readPrivateKey(keyFile, password), password, chain);

			KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			kmf.init(keyStore, password);
			SSLContext context = SSLContext.getInstance("TLS");
			context.init(kmf.getKeyManagers(), null, null);
			return context;
		} catch (GeneralSecurityException e) {
			IOException ioe = new IOException("Cannot use the client certificate " + certFile + " with key " + keyFile
					+ ": " + e.getMessage());
			ioe.initCause(e);
			throw ioe;
		}
	}

	/**
	 * Reads a PKCS#8 private key (PEM "PRIVATE KEY" / "ENCRYPTED PRIVATE KEY", or DER).
	 */
	private static PrivateKey readPrivateKey(String keyFile, char[] password) throws IOException,
			GeneralSecurityException {
		byte[] data;
		InputStream in = new FileInputStream(keyFile);
		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int len;
			while ((len = in.read(buf)) != -1) {
				bos.write(buf, 0, len);
			}
			data = bos.toByteArray();
		} finally {
			in.close();
		}

		boolean encrypted;
		String text = new String(data, "ISO-8859-1");
		int begin = text.indexOf("-----BEGIN ");
		if (begin >= 0) {
			int headerEnd = text.indexOf("-----", begin + 11);
			int end = text.indexOf("-----END ", headerEnd + 5);
			if (headerEnd < 0 || end < 0) {
				throw new IOException("Bad PEM key file " + keyFile);
			}
			String header = text.substring(begin + 11, headerEnd);
			encrypted = header.startsWith("ENCRYPTED");
			data = Base64.getMimeDecoder().decode(text.substring(headerEnd + 5, end).trim());
		} else {
			encrypted = password.length > 0;
		}

		PKCS8EncodedKeySpec spec;
		if (encrypted) {
			EncryptedPrivateKeyInfo info = new EncryptedPrivateKeyInfo(data);
			String algorithm = info.getAlgName();
			if (algorithm.equalsIgnoreCase("PBES2") && info.getAlgParameters() != null) {
				algorithm = info.getAlgParameters().toString();
			}
			SecretKey pbeKey = SecretKeyFactory.getInstance(algorithm).generateSecret(new PBEKeySpec(password));
			Cipher cipher = Cipher.getInstance(algorithm);
			cipher.init(Cipher.DECRYPT_MODE, pbeKey, info.getAlgParameters());
			spec = info.getKeySpec(cipher);
		} else {
			spec = new PKCS8EncodedKeySpec(data);
		}

		String[] keyAlgorithms = { "RSA", "EC", "DSA" };
		GeneralSecurityException last = null;
		for (int i = 0; i < keyAlgorithms.length; i++) {
			try {
				return KeyFactory.getInstance(keyAlgorithms[i]).generatePrivate(spec);
			} catch (GeneralSecurityException e) {
				last = e;
			}
		}
		throw last;
	}
}
