/*
 * Provides a static great-circle distance between two points given in degrees, modelling the Earth
 * as a 6371 km sphere and returning metres.
 */
package common;

import static java.lang.Math.atan2;
import static java.lang.Math.cos;
import static java.lang.Math.pow;
import static java.lang.Math.sin;
import static java.lang.Math.sqrt;
import static java.lang.Math.toRadians;

/**
 * 工具类：地理坐标系和相关数值
 */
public class GeoUtils
{
    // 半正矢公式计算两点间的球面距离
    public static double distance(double lat1, double lng1,
                                         double lat2, double lng2) {
        double R = 6371; // 地球半径(千米)
        Double dLat = toRadians(lat2 - lat1);
        Double dLng = toRadians(lng2 - lng1);
        double a = sin(dLat/2) * sin(dLat/2) + cos(toRadians(lat1)) * cos(toRadians(lat2)) * sin(dLng/2) * sin(dLng/2);
        double c = 2 * atan2(sqrt(a), sqrt(1-a));
        // Squaring then taking the root just gives the absolute value, and c is never negative, so
        // this equals c*R*1000; 0° to 1° of latitude gives c ≈ 0.017453 rad, about 111,195 m.
        return sqrt(pow(c*R*1000, 2)); // 返回单位： 米
    }
}
