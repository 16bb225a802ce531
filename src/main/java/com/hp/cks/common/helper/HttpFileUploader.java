/*
 * Uploads a local file with an HTTP PUT to an address built from a server address, an optional
 * folder and the file's name, and returns the response status. formCompleteURL builds the address,
 * and doPutFile streams the file as the request body.
 */
package com.hp.cks.common.helper;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.methods.InputStreamRequestEntity;
import org.apache.commons.httpclient.methods.PutMethod;
import org.apache.commons.httpclient.methods.RequestEntity;
import org.apache.commons.httpclient.params.HttpClientParams;

public class HttpFileUploader {

	/**
	 * Milliseconds passed to setConnectionManagerTimeout.
	 */
	private static final int TIME_OUT = 8000;

	public static int doPutFile(String sServerURL, String remoteFolder,
			File localFile, String contentType) {
		HttpClientParams params = new HttpClientParams();
		params.setConnectionManagerTimeout(TIME_OUT);
		HttpClient client = new HttpClient(params);
		String completeUrl = formCompleteURL(sServerURL, remoteFolder,
				localFile);
		PutMethod method = new PutMethod(completeUrl);
		// Stays 0 when any exception is thrown before a response, so callers get 0 instead of an
		// exception.
		int statusCode = 0;
		FileInputStream fileInputStream = null;
		try {
			fileInputStream = new FileInputStream(localFile);
			RequestEntity requestEntity = new InputStreamRequestEntity(
					fileInputStream, contentType);
			method.setRequestEntity(requestEntity);
			client.executeMethod(method);
			statusCode = method.getStatusCode();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// The connection is released and the file is closed whether or not the request
			// succeeded.
			method.releaseConnection();
			if (fileInputStream != null) {
				try {
					fileInputStream.close();
				} catch (IOException e) {
				}
			}
		}
		// Only 200 counts as success for the message; any other code is still returned.
		if (statusCode == 200) {
			System.out.println("File " + localFile.getAbsolutePath()
					+ " uploaded successfully to server " + sServerURL + "/"
					+ remoteFolder);

			return method.getStatusCode();
		} else {
			System.out.println("Failed to upload file "
					+ localFile.getAbsolutePath() + " to server " + sServerURL);
		}

		return statusCode;
	}

	private static String formCompleteURL(String sServerURL,
			String remoteFolder, File localFile) {
		String completeUrl = "";
		sServerURL = sServerURL.trim();
		// A null or blank folder puts the file straight under the server path. A slash is added
		// only when the server text lacks one, so base/ or base with folder docs and file a.zip
		// both give base/docs/a.zip.
		if (remoteFolder == null || remoteFolder.trim().equals("")) {

			if (sServerURL.endsWith("/")) {
				completeUrl = sServerURL + localFile.getName();
			} else {
				completeUrl = sServerURL + "/" + localFile.getName();
			}
		} else {

			if (sServerURL.endsWith("/")) {
				completeUrl = sServerURL + remoteFolder + "/"
						+ localFile.getName();
			} else {
				completeUrl = sServerURL + "/" + remoteFolder + "/"
						+ localFile.getName();
			}
		}

		return completeUrl;
	}

	/**
	 * Runs a single upload of a zip file with an empty folder.
	 */
	public static void main(String[] args) {
		String url = "http://upload-host.example:30052/cadence/app/reports/content/reportmetadata";
		String fileName = "C:\\mnt\\xdms\\deploy\\Concentra-dev\\tmp_ops_reports\\test_upload\\test_upload.zip";
		String folderName = "";
		doPutFile(url, folderName, new File(fileName), "application/zip");
	}

}
