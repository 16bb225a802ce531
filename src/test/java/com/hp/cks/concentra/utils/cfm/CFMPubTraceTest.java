package com.hp.cks.concentra.utils.cfm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLParameters;
import javax.net.ssl.TrustManagerFactory;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPathFactory;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.w3c.dom.Document;
import org.xml.sax.InputSource;

import com.hp.cks.concentra.DocbaseFixture;
import com.hp.cks.concentra.DocumentFixture;
import com.hp.cks.concentra.LocalSettings;
import com.hp.cks.concentra.core.document.CBaseObject;
import com.hp.cks.concentra.core.session.ConcentraSession;
import com.hp.cks.concentra.core.session.ConcentraSessionManager;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsParameters;
import com.sun.net.httpserver.HttpsServer;

/**
 * The publication trace against the publishing systems replaced on this machine: CDS+, Wildcat and ARC
 * by a local HTTP server, Astro by a local HTTPS server that asks for the client certificate, BSC's share by a
 * folder. Each answers from the metadata documents the test publishes to its folder (404 if none).
 */
public class CFMPubTraceTest {
	private static final SimpleDateFormat XML_DATE = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
	private static File root;
	private static HttpServer http;
	private static HttpsServer https;
	private static ConcentraSession s;

	/** Serves <root>/<system>/<docname>.xml for the docname in the query. */
	private static HttpHandler published(final String system) {
		return new HttpHandler() {
			public void handle(HttpExchange ex) throws IOException {
				String docname = null;
				String[] params = ex.getRequestURI().getRawQuery().split("&");
				for (int i = 0; i < params.length; i++)
					if (params[i].startsWith("docname="))
						docname = URLDecoder.decode(params[i].substring(8), "UTF-8");
				File doc = new File(new File(root, system), docname + ".xml");
				if (!doc.isFile()) {
					ex.sendResponseHeaders(404, -1);
				} else {
					byte[] body = Files.readAllBytes(doc.toPath());
					ex.getResponseHeaders().set("Content-Type", "text/xml");
					ex.sendResponseHeaders(200, body.length);
					ex.getResponseBody().write(body);
				}
				ex.close();
			}
		};
	}

	private static void publish(String system, String name, String xml) throws IOException {
		File f = new File(root, system + "/" + name + ".xml");
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), xml.getBytes("UTF-8"));
	}

	private static String pem(String type, byte[] der) {
		return "-----BEGIN " + type + "-----\n" + Base64.getMimeEncoder().encodeToString(der) + "\n-----END " + type + "-----\n";
	}

	@BeforeClass
	public static void startSystems() throws Exception {
		root = Files.createTempDirectory("servers-cfm").toFile();
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		http.createContext("/cdsplus/metadata", published("cdsplus"));
		http.createContext("/wildcat/ewfrf/wc/contentKiosk", published("wildcat"));
		http.createContext("/arc/ewfrf/wc/contentKiosk", published("arc"));
		http.start();

		// one key pair for localhost: the Astro server's certificate and Concentra's client certificate
		File ks = new File(root, "astro.p12");
		Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-alias", "concentra",
				"-keyalg", "RSA", "-keysize", "2048", "-dname", "CN=localhost", "-ext", "SAN=dns:localhost,ip:127.0.0.1",
				"-validity", "2", "-storetype", "PKCS12", "-keystore", ks.getPath(), "-storepass", "changeit", "-keypass", "changeit")
				.redirectErrorStream(true).start();
		assertEquals(0, p.waitFor());
		KeyStore keys = KeyStore.getInstance("PKCS12");
		InputStream in = new FileInputStream(ks);
		keys.load(in, "changeit".toCharArray());
		in.close();
		Certificate cert = keys.getCertificate("concentra");
		File certFile = new File(root, "concentra.crt");
		File keyFile = new File(root, "concentra.key");
		Files.write(certFile.toPath(), pem("CERTIFICATE", cert.getEncoded()).getBytes("US-ASCII"));
		Files.write(keyFile.toPath(), pem("PRIVATE KEY", keys.getKey("concentra", "changeit".toCharArray()).getEncoded()).getBytes("US-ASCII"));
		System.setProperty("javax.net.ssl.trustStore", ks.getPath());
		System.setProperty("javax.net.ssl.trustStorePassword", "changeit");
		System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");

		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(keys, "changeit".toCharArray());
		TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		tmf.init(keys);
		SSLContext tls = SSLContext.getInstance("TLS");
		tls.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);
		https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		https.setHttpsConfigurator(new HttpsConfigurator(tls) {
			public void configure(HttpsParameters params) {
				SSLParameters ssl = getSSLContext().getDefaultSSLParameters();
				ssl.setNeedClientAuth(true);
				params.setSSLParameters(ssl);
			}
		});
		https.createContext("/astro/", published("astro"));
		https.start();

		// the code adds http:// (Wildcat, ARC), https:// and :8005/webclient/ (Astro), file://///…/archive/support/ (BSC)
		String local = "127.0.0.1:" + http.getAddress().getPort();
		LocalSettings.use("CDSPLUS_SERVER_URL", "http://" + local + "/cdsplus", "WILDCAT_STAGING_SERVER", local + "/wildcat",
				"ARC_SERVER", local + "/arc", "ASTRO_SERVER", "localhost:" + https.getAddress().getPort() + "/astro/",
				"BSC_SERVER", root.getAbsolutePath() + "/bsc", "CONCENTRA_CERT", certFile.getPath(),
				"CONCENTRA_PRIVATE_KEY", keyFile.getPath(), "CONCENTRA_PRIVATE_KEY_PASSWD", "changeit");
		s = DocbaseFixture.login("jsmith", "jsmith1");
	}

	@AfterClass
	public static void stopSystems() throws Exception {
		ConcentraSessionManager.logout(s);
		http.stop(0);
		https.stop(0);
		System.clearProperty("javax.net.ssl.trustStore");
		System.clearProperty("javax.net.ssl.trustStorePassword");
		System.clearProperty("javax.net.ssl.trustStoreType");
		LocalSettings.reset();
	}

	private static String value(String xml, String xpath) throws Exception {
		DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
		f.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		Document d = f.newDocumentBuilder().parse(new InputSource(new java.io.StringReader(xml)));
		return XPathFactory.newInstance().newXPath().evaluate(xpath, d);
	}

	/** The STATUS column of an asset in the Publishing Summary ("" if the asset has no row). */
	private static String status(String xml, String asset) throws Exception {
		return value(xml, "//section[heading='Publishing Summary']//tbody/row[entry[1]/para='" + asset + "']/entry[2]/para");
	}

	@Test
	public void statusPageComparesWhatEachSystemHolds() throws Exception {
		CBaseObject doc = DocumentFixture.newDocument(s, "c_support_doc");
		String name = doc.getObjectName().toLowerCase();
		String label = doc.getVersionLabel()[0];
		String content = XML_DATE.format(doc.getContentUpdateDate());
		String property = XML_DATE.format(doc.getPropertyUpdateDate());
		Date later = new Date(System.currentTimeMillis() + 60000);
		publish("cdsplus", name, "<document><version_label>" + label + "</version_label><content_update_date>" + content
				+ "</content_update_date><property_update_date>" + property + "</property_update_date><extraction_date>"
				+ XML_DATE.format(later) + "</extraction_date><content_groups><content_group>printers</content_group></content_groups>"
				+ "<subscriptions><subscription>wildcat</subscription><subscription>arc</subscription><subscription>astro</subscription>"
				+ "<subscription>bsc</subscription></subscriptions></document>");
		// Wildcat still holds an older version
		publish("wildcat", name, "<doc><version_label><text>0.9</text></version_label><content_update_date><text>" + content
				+ "</text></content_update_date><property_update_date><text>" + property + "</text></property_update_date>"
				+ "<file_date><text>" + later.getTime() + "</text></file_date></doc>");
		publish("arc", name, "<page><page_content><row><col1><block><dataset><content><contentInfo><version_label><text><value>" + label
				+ "</value></text></version_label><content_update_date><text><value>" + content + "</value></text></content_update_date>"
				+ "<property_update_date><text><value>" + property + "</value></text></property_update_date><file_date><text><value>"
				+ later.getTime() + "</value></text></file_date></contentInfo></content></dataset></block></col1></row></page_content></page>");
		publish("astro", name, "<document><version_label>" + label + "</version_label><content_update_date>" + content
				+ "</content_update_date><property_update_date>" + property + "</property_update_date></document>");
		publish("bsc/archive/support/SupportDocument", name, "<document><version_label>" + label + "</version_label><content_update_date>"
				+ content + "</content_update_date><property_update_date>" + property + "</property_update_date></document>");

		String xml = new CFMPubTrace(s).getPubStatus(doc, "xml");
		assertEquals("NEW", status(xml, "Concentra"));
		assertEquals("OK", status(xml, "CDS+"));
		assertEquals("PENDING - NEW", status(xml, "Wildcat"));
		assertEquals("OK", status(xml, "ARC"));
		assertEquals("OK", status(xml, "Astro"));
		assertEquals("OK", status(xml, "BSC"));
		assertEquals("0.9", value(xml, "//section[heading='Wildcat Details (Staging)']//row[entry[1]/para='Version Label']/entry[2]/para"));
		assertEquals(label, value(xml, "//section[heading='ARC Details']//row[entry[1]/para='Version Label']/entry[2]/para"));
		assertEquals(label, value(xml, "//section[heading='BSC Details']//row[entry[1]/para='Version Label']/entry[2]/para"));
		assertEquals("printers", value(xml, "//section[heading='Content Groups']//tbody/row[1]/entry/para"));
	}

	@Test
	public void unpublishedDocumentIsPendingAndBadInputIsRefused() throws Exception {
		CBaseObject doc = DocumentFixture.newDocument(s, "c_support_doc");
		String xml = new CFMPubTrace(s).getPubStatus(doc, "pdf");
		assertEquals("NEW", status(xml, "Concentra"));
		assertEquals("PENDING", status(xml, "CDS+"));
		assertEquals("", status(xml, "Wildcat"));
		assertEquals("Not Available", value(xml, "//section[heading='CDS+ Details']//row[entry[1]/para='Version Label']/entry[2]/para"));

		// CDS+ sends it to BSC only, and BSC has nothing yet
		publish("cdsplus", doc.getObjectName().toLowerCase(), "<document><version_label>0.1</version_label>"
				+ "<subscriptions><subscription>bsc</subscription></subscriptions></document>");
		xml = new CFMPubTrace(s).getPubStatus(doc, "xml");
		assertEquals("PENDING", status(xml, "CDS+"));
		assertEquals("PENDING - NEW", status(xml, "BSC"));
		assertEquals("", status(xml, "ARC"));

		String error = new CFMPubTrace(s).getPubStatus(null, "xml");
		assertTrue(error, error.contains("CBaseObject not passed from Concentra to CFMPubTrace."));
	}
}
