// Stand-in for the usingcar helper library's OnLocationGetListener.
package apis.amap.com.usingcar.lib;

public interface OnLocationGetListener {
    void onLocationGet(PositionEntity entity);

    void onRegecodeGet(PositionEntity entity);
}
