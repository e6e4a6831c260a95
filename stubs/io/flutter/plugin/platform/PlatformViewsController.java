// Stand-in for Flutter's platform views controller: the stand-in engine draws no overlay surfaces.
package io.flutter.plugin.platform;

public class PlatformViewsController {
    public void destroyOverlaySurfaces() {
    }
}
