/*
 * Before each test, starts a JDK HttpServer on a free loopback port; its /upload/ handler stores
 * the body of each PUT under a temporary folder. The tests check the status that
 * HttpFileUploader.doPutFile returns and the bytes stored. The server is stopped after each test.
 */
package com.hp.cks.common.helper;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.File;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

/** PUT uploads to an HTTP server on this machine that stores what it is sent under /upload/. */
public class HttpFileUploaderTest {
	private HttpServer server;
	private File stored;
	private String base;

	@Before
	public void startServer() throws Exception {
		stored = Files.createTempDirectory("servers-put").toFile();
		// Port 0 lets the system choose a free port, so the real port is read after start to build
		// base.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/upload/", new HttpHandler() {
			public void handle(HttpExchange ex) throws java.io.IOException {
				// Any method but PUT gets 405 and nothing is stored.
				int status = 405;
				if ("PUT".equals(ex.getRequestMethod())) {
					// The path after "/upload/" becomes a path under the folder, e.g.
					// /upload/reports/weekly/r1.zip becomes reports/weekly/r1.zip.
					File target = new File(stored, ex.getRequestURI().getPath().substring("/upload/".length()));
					target.getParentFile().mkdirs();
					InputStream in = ex.getRequestBody();
					Files.copy(in, target.toPath(), StandardCopyOption.REPLACE_EXISTING);
					status = 200;
				}
				// A length of -1 sends the status with no response body.
				ex.sendResponseHeaders(status, -1);
				ex.close();
			}
		});
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort();
	}

	@After
	public void stopServer() {
		server.stop(0);
	}

	private static File file(String name, byte[] data) throws Exception {
		File f = new File(Files.createTempDirectory("servers-src").toFile(), name);
		Files.write(f.toPath(), data);
		return f;
	}

	@Test
	public void putStoresEachFileInTheRemoteFolder() throws Exception {
		// The 0xff byte and the zeros check that binary content comes through unchanged.
		byte[] zip = { 'P', 'K', 3, 4, 0, 1, 2, (byte) 0xff };
		byte[] csv = "id;name\n1;one\n".getBytes("UTF-8");
		assertEquals(200, HttpFileUploader.doPutFile(base + "/upload", "reports/weekly", file("r1.zip", zip), "application/zip"));
		// The test expects a base that ends in a slash and a space to give the same remote path as
		// a base with neither.
		assertEquals(200, HttpFileUploader.doPutFile(base + "/upload/ ", "reports/weekly", file("r1.csv", csv), "text/csv"));
		assertArrayEquals(zip, Files.readAllBytes(new File(stored, "reports/weekly/r1.zip").toPath()));
		assertArrayEquals(csv, Files.readAllBytes(new File(stored, "reports/weekly/r1.csv").toPath()));
	}

	@Test
	public void refusedOrUnreachableUploadsAnswerTheirStatus() throws Exception {
		File f = file("top.txt", "x".getBytes());
		assertEquals(200, HttpFileUploader.doPutFile(base + "/upload/", "", f, "text/plain"));
		// No context matches /elsewhere, so the server answers 404 and nothing is stored.
		assertEquals(404, HttpFileUploader.doPutFile(base + "/elsewhere", null, f, "text/plain"));
		assertFalse(new File(stored, "elsewhere").exists());
		// Binding port 0 and closing the socket gives a port with no listener, and for a refused
		// connection the uploader returns 0.
		ServerSocket free = new ServerSocket(0);
		int closed = free.getLocalPort();
		free.close();
		assertEquals(0, HttpFileUploader.doPutFile("http://127.0.0.1:" + closed, "reports", f, "text/plain"));
	}
}
