/*
 * Downloads one byte range of a URL into a local file through the libGDX network layer, and
 * resumes from whatever the file already holds. download() shifts the start of the range by the
 * existing file length and builds a GET or POST request with a Range header. It sends the request
 * through AssetsBundleManager.netImpl after calling initNetwork(). The response listener streams
 * the body into the file and updates the public progress and status fields as it goes. url, params
 * and usePost must be set before download() is called, because the request is built from them
 * then.
 */
package com.taltavik.ext_gamemanager;

import com.badlogic.gdx.Net;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.net.HttpParametersUtils;
import com.taltavik.ext_gamemanager.assetbundles.AssetsBundleManager;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;

class DownloadPart
{
	public String url;
	public int progress;
	public FileHandle file;
	// 1 = downloading, 2 = downloaded, 3 = failed
	public int status;
	public long rangeStart;
	public long rangeEnd;
	public Map<String, String> params;
	public boolean usePost;
	
	/**
	 * Set to true by download() when the file already exists. The listener appends to that file
	 * only if this is true and the server also answers 206.
	 */
	public boolean resuming = false;
	
	public DownloadPart(String url, final FileHandle file, long start, long end)
	{
		this.url = url;
		this.file = file;
		this.rangeStart = start;
		this.rangeEnd = end;
	}
	
	public void download()
	{
		if (!ExtensionGDX.isClientReady())
		{
			System.out.println("[ABM-E][CLD] DownloadPart->download:" + url + ", byte_range=" + rangeStart + "-"
					+ rangeEnd);
		}
		
		status = 1;
		resuming = false;
		
		try
		{
			if (file.exists())
			{
				if (!ExtensionGDX.isClientReady())
					System.out.println("[[ABM-E][CLD] DownloadPart file detected: resuming..." + file.length() );
				
				// rangeStart is updated in place. For example, a 0-1000 part with a 400-byte file
				// on disk becomes 400-1000, so only the missing bytes are requested.
				rangeStart += file.length();
				resuming = true;
				
				// The file already covers the whole range, so the part is marked done without any
				// network request.
				if (rangeStart >= rangeEnd)
				{
					progress = 100;
					status = 2;
					return;
				}
			}
			
			Net.HttpRequest httpGet = new Net.HttpRequest(usePost ? "POST" : "GET");
			httpGet.setHeader("Range", "Bytes=" + rangeStart + "-" + rangeEnd);
			httpGet.setUrl(url);
			httpGet.setTimeOut(30000);
			
			if (params != null)
			{
				httpGet.setContent(HttpParametersUtils.convertHttpParameters(params));
			}
			
			AssetsBundleManager.initNetwork();
			// The response arrives through the listener after download() has returned, so status
			// stays 1 until one of the callbacks below sets it.
			AssetsBundleManager.netImpl.sendHttpRequest(httpGet, new Net.HttpResponseListener()
			{
				
				@Override
				public void handleHttpResponse(Net.HttpResponse httpResponse)
				{
					InputStream is = null;
					OutputStream os = null;
					
					try
					{
						int code = httpResponse.getStatus().getStatusCode();
						if (code == 200 || code == 206)
						{
							// Progress is measured against the bytes still requested, not the
							// whole part. For example, 600 bytes left and 300 read gives progress
							// 50.
							long len = rangeEnd - rangeStart;
							
							long totalread = 0;
							is = httpResponse.getResultAsStream();
							// A 206 answer continues the partial file. A 200 answer, or a fresh
							// download, overwrites the file from its start.
							os = file.write(resuming && code == 206);
							
							byte[] buffer = new byte[1024];
							int bytesRead;
							while ((bytesRead = is.read(buffer, 0, buffer.length)) != -1)
							{
								os.write(buffer, 0, bytesRead);
								totalread += bytesRead;
								progress = (int) ((double) totalread / len * 100.0);
							}
							is.close();
							os.close();
							
							status = 2;
							
							if (!ExtensionGDX.isClientReady())
							{
								System.out.println("[ABM-E][CLD] bytes read " + totalread);
							}
						}
						else
						{
							if (!ExtensionGDX.isClientReady())
								System.out.println("[ABM-E][CLD] Response Failed exception " + url);
							status = 3;
						}
					}
					catch (Throwable e)
					{
						if (!ExtensionGDX.isClientReady())
						{
							System.out.println("ABM-E][CLD] Response Failed exception " + url);
						}
						e.printStackTrace();
						status = 3;
					}
					finally
					{
						try
						{
							if (is != null)
							{
								is.close();
							}
							if (os != null)
							{
								os.close();
							}
						}
						catch (IOException e)
						{
							e.printStackTrace();
						}
						
						// Any status other than 2 becomes 3 once a response has been handled, so
						// the part never stays at 1 after a response arrives.
						if (status == 2)
						{
							return;
						}
						else
						{
							status = 3;
						}
					}
				}
				
				@Override
				public void failed(Throwable t)
				{
					if (!ExtensionGDX.isClientReady())
						System.out.println("[ABM-E][CLD] Response Failed Failed " + url);
					t.printStackTrace();
					status = 3;
				}
				
				@Override
				public void cancelled()
				{
					// A cancelled request is treated as a failure.
					status = 3;
				}
			});
			
		}
		catch (Exception e)
		{
			// Errors while building or sending the request are logged and mark the part failed.
			e.printStackTrace();
			status = 3;
		}
	}
}
