package com.fenvetra.alpha;

import com.fenvetra.alpha.impl.WAQueryImpl;
import com.fenvetra.alpha.impl.WAQueryParametersImpl;
import com.fenvetra.alpha.impl.WAQueryResultImpl;

import java.io.File;

import http.HttpClient;
import http.HttpClientHolder;

import httpimpl.HttpClientImpl;

/**
 * Query engine that builds the request URLs for the Wolfram|Alpha API
 * and creates query results from the returned data.
 */
public class WAEngine extends WAQueryParametersImpl
{
	private static final long serialVersionUID = -5237279408150019312L;
	private final String IMAGE_UPLOAD_PATH = "/v2/upload";

	private String appid;

	private String apiServer = "api.wolframalpha.com";
	private String path = "/v2/query";

	private String mImageUploadId;
	private String mImageQueryServer;
	private String mImageQueryHost;

	final HttpClient http;
	{
		// shared client instance, created on first use
		HttpClientImpl client;
		// Locking on the holder class makes every engine share one client, even when two engines
		// are created at the same time.
		synchronized (HttpClientHolder.class)
		{
			if (HttpClientHolder.instance == null)
			{
				HttpClientHolder.instance = new HttpClientImpl();
			}
			client = HttpClientHolder.instance;
		}
		http = client;
	}

	File downloadDir;

	/**
	 * @param appid
	 * @param server
	 * @param path
	 * @param downloadDir
	 * 			null, to use the system temporary directory
	 */
	public WAEngine(String appid, String server, String path, final File downloadDir)
	{
		if (downloadDir != null)
		{
			this.downloadDir = downloadDir;
		} else
		{
			String tmpdir = System.getProperty("java.io.tmpdir");
			// If java.io.tmpdir is unset, downloadDir stays null.
			if (tmpdir != null)
			{
				this.downloadDir = new File(tmpdir);
			}
		}

		this.appid = appid;
		this.apiServer = server;
		this.path = path;
	}

    public final HttpClient getHttp()
    {
    	return http;
    }

	/**
	 * A new query for the input, with this engine's defaults.
	 */
	public final WAQueryImpl createQuery(String input)
	{
		WAQueryImpl query = new WAQueryImpl(this, false);
		query.setInput(input);
		return query;
	}

	public final WAQueryResultImpl createQueryResult(WAQuery query, byte[] xml) throws WAException
	{
		return new WAQueryResultImpl(query, xml, http, downloadDir);
	}

	public final String buildUrl(WAQuery query, String url, int mode)
	{

		switch (mode)
		{
		case 0:
			// The query's string form is appended right after the appid, so it has to supply its
			// own separators.
			return "https://" + apiServer + path + "?appid=" + appid + query;
		case 1:
			return "https://" + apiServer + IMAGE_UPLOAD_PATH + "?appid=" + appid + "&dataformat=jpg";
		case 2:
			return mImageQueryHost + "/api" + path + "?appid=" + appid + query;
		case 3:
		case 4:
			return url;
		case 5:
		    // The url must already carry a query string, because the appid is joined with '&'.
		    return url + "&appid=" + appid;
		case 6:
			return mImageQueryHost + "/api" + IMAGE_UPLOAD_PATH +	"?appid=" + appid + "&uploadid=" + mImageUploadId + "&s=" + mImageQueryServer;
		case 7: // query sent to the host given in the query, if any
			{
				String partOfPath = null;
                if (((WAQueryParametersImpl) query).getHost() != null && false == ((WAQueryParametersImpl) query).getHost().isEmpty())
					{
						// A path that already contains "api" is used as is; otherwise "/api" goes
						// after the host, as in host + "/api/v2/query".
						if (path.contains("api"))
							partOfPath = 		  	((WAQueryParametersImpl) query).getHost() + 				path + "?appid=" + appid + query;
						else
							partOfPath = 		  	((WAQueryParametersImpl) query).getHost() + "/api" + 		path + "?appid=" + appid + query;
					}
					else
						partOfPath = "https://"		+ 			apiServer +  							path + "?appid=" + appid + query;
				return partOfPath;
			}
		}

		// Any mode outside 0 to 7 yields an empty string.
		return "";
	}

}
