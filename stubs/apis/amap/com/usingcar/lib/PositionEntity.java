// Stand-in for the usingcar helper library's PositionEntity: a located position.
package apis.amap.com.usingcar.lib;

public class PositionEntity {
    public double latitue;
    public double longitude;

    public PositionEntity(double latitue, double longitude) {
        this.latitue = latitue;
        this.longitude = longitude;
    }
}
