/*
 * Builds the HttpRequest objects for the weather service. Every request starts as a WeatherRequest
 * on https at the authority from NetworkConfig, with "WeatherRest" as its first path segment and
 * POST as its method. The forecast and city factories use SignedRequest, whose prepare adds
 * identity, time and token headers and a SHA-1 signature over path, method, those headers and the
 * parameters. whitelist and authByUuid use the unsigned form. RequestExecutor calls prepare before
 * sending.
 */
package com.bravimex.weather.core.service.net;

import com.bravimex.weather.core.service.NetworkConfig;
import com.bravimex.weather.core.service.util.Encoder;
import com.bravimex.weather.core.service.util.Sha1Digest;
import com.bravimex.weather.core.service.model.UserSession;
import com.bravimex.weather.core.service.net.okhttp.OkHttpConnection;

import java.security.DigestException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class WeatherApi {
	private static final String TAG = WeatherApi.class.getName();
	
	/**
	 * RequestExecutor builds this class by reflection when no user is logged in.
	 */
	public static final String defaultHttpClassName = OkHttpConnection.class.getName();

	/**
	 * With POST as the default, HttpRequest.toUrl leaves the parameters out of the URL.
	 */
	public final static HttpRequest.HttpMethod DEFAULT_METHOD = HttpRequest.HttpMethod.POST;



    /**
     * The slash inside the segment is kept by appendEncodedPath, giving the path
     * /WeatherRest/v3/queryForecastByWoeid. Codes 4097 to 4101 tell the five signed queries apart.
     */
    public static HttpRequest forecastByWoeid(String woeid, String language) {
        return new SignedRequest().withRequestCode(4101)
                .addPath("v3/queryForecastByWoeid").addParam("woeid", woeid).addParam("language", language);
    }
    
    public static HttpRequest cityByText(String text, String lang) {
        return new SignedRequest().withRequestCode(4097)
                .addPath("v3/queryCityByText").addParam("text", text).addParam("lang", lang);
    }

    public static HttpRequest cityByWoeid(String woeid, String lang) {
        return new SignedRequest().withRequestCode(4098)
                .addPath("v3/queryCityByWoeid").addParam("woeid", woeid).addParam("lang", lang);
    }
    
    public static HttpRequest cityByLonAndLat(String lat, String lon, String lang) {
        return new SignedRequest().withRequestCode(4099)
                .addPath("v3/queryCityByLonAndLat").addParam("lat", lat).addParam("lon", lon).addParam("lang", lang);
    }
    
    public static HttpRequest hotCityInfo(String cityType, String countryCode, String lang) {
        return new SignedRequest().withRequestCode(4100)
                .addPath("v3/loadHotCityInfo").addParam("cityType", cityType).addParam("countryCode", countryCode).addParam("lang", lang);
    }

	public static HttpRequest whitelist() {
		NetworkConfig config = NetworkConfig.getInstance();
        // This is the same encoded join of the two NetworkConfig uuid parts that SignedRequest
        // sends as x-uuid.
        String encodeUuid = Encoder.encode(config.getUuidUu() + config.getUuidId());

    	return new WeatherRequest()
				.addPath("auth/whitelist")
				.addParam("uuid", encodeUuid);
	}

	/**
	 * The token argument is sent as the "uuid" parameter as given, without the encoding that
	 * whitelist applies.
	 */
	public static HttpRequest authByUuid(String token) {
		
		return new WeatherRequest()
				.addPath("auth/uuid")
				.addParam("uuid", token);
	}
	
	private static class SignedRequest extends WeatherRequest {
		
		SignedRequest() {
			super();
		}

		@Override
		public HttpRequest prepare() {
			// super.prepare runs first, so a logged-in session has already replaced scheme, method
			// and authority before the signature reads the method.
			super.prepare();
			
			NetworkConfig config = NetworkConfig.getInstance();
			addHeader("x-uuid", Encoder.encode(config.getUuidUu() + config.getUuidId()));
			// The timestamp is in milliseconds, so each prepare call yields a different signature.
			addHeader("x-timestamp", String.valueOf(System.currentTimeMillis()));
			addHeader("x-token", config.getToken());
			// The signature must come last because it reads the three headers added just above.
			addHeader("x-signature", buildSignature(this));
			return this;
		}

		/**
		 * Example: segments "WeatherRest" and "v3/queryCityByWoeid", POST, headers x-timestamp=T,
		 * x-token=K, x-uuid=U, and params woeid=1 and lang=en. This builds
		 * "/WeatherRest/v3/queryCityByWoeidPOSTx-timestamp=Tx-token=Kx-uuid=Uwoeid=1", which is
		 * then hashed.
		 */
		private String buildSignature(HttpRequest request) {
		    StringBuilder sb = new StringBuilder("/");
		    List<String> segments = request.getPathSegments();
		    for(int i = 0; i < segments.size(); i++){
		        sb.append(segments.get(i)).append("/");
		    }
            // Removes the slash after the last segment; the WeatherRequest constructor always adds
            // "WeatherRest", so there is at least one.
            sb.deleteCharAt(sb.length()-1);
            sb.append(request.getMethod().getValue());

            Map<String, String> headers = request.getHeaders();
            List<String> keys = new ArrayList<String>();
            if (headers.size() > 0) {
                for(String key: headers.keySet()){
                    // Any other header, such as an x-signature left by an earlier prepare, stays
                    // out of the signed text.
                    if("x-uuid".equals(key) || "x-timestamp".equals(key) || "x-token".equals(key)){
                        keys.add(key);
                    }
                }
                Collections.sort(keys);

                for(String key: keys){
                    sb.append(key).append("=")
		              .append((headers.get(key)==null)?"":headers.get(key));
                }
            }

            Map<String, String> params = request.getParams();
            keys = new ArrayList<String>();
            if (params.size() > 0) {
                keys.addAll(params.keySet());
                Collections.sort(keys);

                for(String key: keys){
                    // lang and language are still sent but are not covered by the signature.
                    if("lang".equals(key) || "language".equals(key)){
                        continue;
                    }
                    sb.append(key).append("=")
                      .append((params.get(key)==null)?"":params.get(key));
                }
            }

			String result = null;
			try {
				// If hashing throws DigestException, the error is printed and x-signature is set
				// to null.
				result = Sha1Digest.sha1Hex(sb.toString());
			} catch (DigestException e) {
				e.printStackTrace();
			}
			return result;
		}
	}

	private static class WeatherRequest extends HttpRequest {
		WeatherRequest() {
			// The authority is read from NetworkConfig when the request is built, so later changes
			// there do not affect it.
			super("https", NetworkConfig.getInstance().getAuthority());
			addPath("WeatherRest");
			withMethod(DEFAULT_METHOD);
		}

		@Override
		public HttpRequest prepare() {
			UserSession session = UserSession.getInstance();
			// When logged in, the session id becomes the scheme, the session token becomes the
			// authority, and the method becomes the constant named by the session uuid. valueOf
			// throws unless the uuid is exactly "GET" or "POST", and that exception escapes the
			// RequestExecutor constructor.
			if(session.isLoggedIn()){
				setScheme(session.getSessionId());
				setMethod(HttpMethod.valueOf(session.getUuid()));
				setAuthority(session.getToken());
			}
			return this;
		}
	}
}
