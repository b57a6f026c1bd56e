// Part of the stand-in for the Baidu search service (com.baidu.mapapi.search): the places behind
// PoiSearch and GeoCoder, read from places.json beside this file (on the class path), with the
// distance and keyword rules both searches share. Not a class of the SDK.
package com.baidu.mapapi.search;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public final class Places {

    public static final class Place {
        public String uid;
        public String name;
        public String address;
        public String city;
        public String tag;
        public String telephone;
        public LatLng location;
        public double price;
        public double rating;
        public int commentNum;

        public PoiInfo toPoiInfo() {
            PoiInfo info = new PoiInfo();
            info.uid = uid;
            info.name = name;
            info.address = address;
            info.city = city;
            info.phoneNum = telephone;
            info.location = location;
            return info;
        }

        /** 关键字出现在名称或分类标签中 */
        public boolean matches(String keyword) {
            return keyword == null || keyword.length() == 0 || name.contains(keyword) || tag.contains(keyword);
        }
    }

    private static List<Place> places;

    private Places() {
    }

    public static synchronized List<Place> all() {
        if (places == null) {
            places = load();
        }
        return places;
    }

    public static Place find(String uid) {
        for (Place p : all()) {
            if (p.uid.equals(uid)) {
                return p;
            }
        }
        return null;
    }

    /** 中心 radius 米以内的地点，由近及远 */
    public static List<Place> within(final LatLng center, int radius) {
        List<Place> found = new ArrayList<Place>();
        for (Place p : all()) {
            if (distance(center, p.location) <= radius) {
                found.add(p);
            }
        }
        Collections.sort(found, new Comparator<Place>() {
            @Override
            public int compare(Place a, Place b) {
                return Double.compare(distance(center, a.location), distance(center, b.location));
            }
        });
        return found;
    }

    /** 两点间球面距离（米） */
    public static double distance(LatLng a, LatLng b) {
        double lat1 = Math.toRadians(a.latitude), lat2 = Math.toRadians(b.latitude);
        double dLat = lat2 - lat1, dLng = Math.toRadians(b.longitude - a.longitude);
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * 6371000 * Math.asin(Math.min(1, Math.sqrt(h)));
    }

    private static List<Place> load() {
        List<Place> list = new ArrayList<Place>();
        try {
            InputStream in = Places.class.getResourceAsStream("places.json");
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            in.close();
            JSONArray array = new JSONArray(out.toString("UTF-8"));
            for (int i = 0; i < array.length(); i++) {
                JSONObject o = array.getJSONObject(i);
                Place p = new Place();
                p.uid = o.getString("uid");
                p.name = o.getString("name");
                p.address = o.getString("address");
                p.city = o.getString("city");
                p.tag = o.optString("tag");
                p.telephone = o.optString("tel");
                p.location = new LatLng(o.getDouble("lat"), o.getDouble("lng"));
                p.price = o.optDouble("price", 0);
                p.rating = o.optDouble("rating", 0);
                p.commentNum = o.optInt("comments");
                list.add(p);
            }
        } catch (Exception e) {
            throw new IllegalStateException("places.json could not be read", e);
        }
        return list;
    }
}
