package com.misara.android.caraidex.network;

import android.net.Uri;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.misara.android.caraidex.app.ConstFun;

import java.io.UnsupportedEncodingException;

/**
 * Flight lookup: a GET of the URL built by FragmentAirQuery, sent to the app's server. Path and
 * query are kept; scheme, host and port are those of ConstFun.getServerUrl(). The raw body goes
 * to the listener, which sees it is no CarAid pack and hands the text to onSuccess.
 */
public class AirQueryRequest extends Request<String> {
	private final Response.Listener<String> _listener;

	public AirQueryRequest(String url, CarAidNetworkListener listener) {
		super(Method.GET, toServerUrl(url), listener);
		_listener = listener;
	}

	private static String toServerUrl(String url) {
		Uri server = Uri.parse(ConstFun.getServerUrl());
		return Uri.parse(url).buildUpon().scheme(server.getScheme())
				.encodedAuthority(server.getEncodedAuthority()).build().toString();
	}

	@Override
	protected Response<String> parseNetworkResponse(NetworkResponse response) {
		String str;
		try {
			str = new String(response.data, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			str = new String(response.data);
		}
		return Response.success(str, HttpHeaderParser.parseCacheHeaders(response));
	}

	@Override
	protected void deliverResponse(String response) {
		_listener.onResponse(response);
	}
}
