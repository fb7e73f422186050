/*
 * Snapshot of a location fix built from a BDLocation, holding its coordinates plus country,
 * province, city, district, street and address text. isSameLocation decides whether a new fix
 * matches by comparing the address fields. When country is missing on either side, it uses the
 * great-circle distance instead. The coordinates and the text fields are stored in the
 * weather_data preferences, and loadFromPrefs rebuilds an instance from them. clearPrefs blanks
 * the coordinates, which is enough for a later load to return null.
 */
package com.bravimex.weather.location;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.baidu.location.BDLocation;

public class LocationInfo
{
	private double latitude;
	private double longitude;
	private String country;
	private String countryCode;
	private String province;
	private String city;
	private String cityCode;
	private String district;
	private String street;
	private String streetNumber;
	private String address;

	/**
	 * Used only by loadFromPrefs, which fills the fields directly.
	 */
	private LocationInfo()
	{
	}

	public LocationInfo(BDLocation bdLocation)
	{
		latitude = bdLocation.getLatitude();
		longitude = bdLocation.getLongitude();
		country = bdLocation.getCountry();
		countryCode = bdLocation.getCountryCode();
		province = bdLocation.getProvince();
		city = bdLocation.getCity();
		cityCode = bdLocation.getCityCode();
		district = bdLocation.getDistrict();
		street = bdLocation.getStreet();
		streetNumber = bdLocation.getStreetNumber();
		address = bdLocation.getAddrStr();
	}

	public boolean isSameLocation(BDLocation newInfo)
	{
		boolean sameLocation = false;
		// All five fields must be non-null and equal ignoring case. A null field on either side,
		// even on both, fails the match.
		if (isSameText(country, newInfo.getCountry()) && isSameText(province, newInfo.getProvince())
				&& isSameText(city, newInfo.getCity()) && isSameText(district, newInfo.getDistrict())
				&& isSameText(street, newInfo.getStreet()))
		{
			sameLocation = true;
		}
		else
		{
			// Distance decides only when either country is empty. For example, fixes 0.001 degrees
			// of latitude apart are about 111 m apart, under the 200 m limit, so they count as the
			// same place.
			if ((TextUtils.isEmpty(newInfo.getCountry()) || TextUtils.isEmpty(country))
					&& distance(longitude, latitude, newInfo.getLongitude(), newInfo.getLatitude()) < 200)
			{
				sameLocation = true;
			}
		}
		return sameLocation;

	}

	private boolean isSameText(String t1, String t2)
	{
		// Two nulls are not treated as equal here.
		return null != t1 && null != t2 && t1.equalsIgnoreCase(t2);
	}


	@Override
	public String toString()
	{
		StringBuilder builder = new StringBuilder();
		builder.append("mLatitude:").append(latitude).append(", mLongitude:").append(longitude);
		builder.append(", country:").append(country).append(", countryCode:").append(countryCode);
		builder.append(", province:").append(province).append(", city:").append(city).append(", cityCode:").append(cityCode);
		builder.append(", district:").append(district).append(", street:").append(street).append(", streetNumber:").append(streetNumber);
		builder.append(", address:").append(address);
		return builder.toString();
	}

	public void saveToPrefs(Context context)
	{
		// This file is shared with other app data, so only the location_ keys are written.
		SharedPreferences pref = context.getSharedPreferences("weather_data", Context.MODE_PRIVATE);
		SharedPreferences.Editor eDit = pref.edit();
		// The doubles are stored as strings and parsed back with Double.valueOf in loadFromPrefs.
		eDit.putString("location_latitude", String.valueOf(latitude));
		eDit.putString("location_longitude", String.valueOf(longitude));
		eDit.putString("location_country", country);
		eDit.putString("location_countryCode", countryCode);
		eDit.putString("location_province", province);
		eDit.putString("location_city", city);
		eDit.putString("location_city_code", cityCode);
		eDit.putString("location_district", district);
		eDit.putString("location_street", street);
		eDit.putString("location_streetNumber", streetNumber);
		eDit.putString("location_address", address);
		// commit writes synchronously on the calling thread.
		eDit.commit();

	}

	public static LocationInfo loadFromPrefs(Context context)
	{
		SharedPreferences pref = context.getSharedPreferences("weather_data", Context.MODE_PRIVATE);
		String strLat = pref.getString("location_latitude", "");
		String strLon = pref.getString("location_longitude", "");
		// Missing or blanked coordinates mean no saved location, and the text fields are then not
		// read.
		if (TextUtils.isEmpty(strLat) || TextUtils.isEmpty(strLon))
		{
			return null;
		}
		LocationInfo info = new LocationInfo();
		info.latitude = Double.valueOf(strLat);
		info.longitude = Double.valueOf(strLon);

		info.country = pref.getString("location_country", "");
		info.countryCode = pref.getString("location_countryCode", "");
		info.province = pref.getString("location_province", "");
		info.city = pref.getString("location_city", "");
		info.cityCode = pref.getString("location_city_code", "");
		info.district = pref.getString("location_district", "");
		info.street = pref.getString("location_street", "");
		info.streetNumber = pref.getString("location_streetNumber", "");

		return info;
	}

	public static void clearPrefs(Context context)
	{
		SharedPreferences pref = context.getSharedPreferences("weather_data", Context.MODE_PRIVATE);
		SharedPreferences.Editor eDit = pref.edit();
		// Only the coordinates are blanked. The text keys keep their values, but loadFromPrefs
		// ignores them until coordinates are saved again.
		eDit.putString("location_latitude", "");
		eDit.putString("location_longitude", "");
		eDit.commit();
	}

	/**
	 *  计算两点之间地理位置的距离
	 * @param lon1 第一个点的经度
	 * @param lat1 第一个点的纬度
	 * @param lon2 第二个点的经度
	 * @param lat2 第二个点的纬度
	 * @return 返回距离 单位：米
	 */
	public static double distance(double lon1, double lat1, double lon2, double lat2) {
		// Haversine formula, with R as the equatorial Earth radius in metres. The result is cut to
		// whole metres because Math.round returns a long and the division by 10000 is integer:
		// 123.456789 m becomes 1234567.89, rounds to 1234568 and divides to 123.
		double a, b, R;
		R = 6378137; // 地球半径
		lat1 = toRadians(lat1);
		lat2 = toRadians(lat2);
		a = lat1 - lat2;
		b = toRadians(lon1) - toRadians(lon2);
		double d;
		double s;
		d = 2 * Math.asin(Math.sqrt(Math.pow(Math.sin(a / 2), 2) + Math.cos(lat1) * Math.cos(lat2) * Math.pow(Math.sin(b / 2), 2)));
		s = d * R*10000;
		s =Math.round(s) /10000;
		return s;
	}

	/**
	 * 把角度转为弧度
	 */
	private static double toRadians(double d) {
		return d * Math.PI / 180;
	}
}
