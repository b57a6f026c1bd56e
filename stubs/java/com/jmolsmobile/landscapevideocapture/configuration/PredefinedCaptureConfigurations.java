// Stand-in for the video capture library's PredefinedCaptureConfigurations
// (com.jmolsmobile.landscapevideocapture.configuration).
package com.jmolsmobile.landscapevideocapture.configuration;

public class PredefinedCaptureConfigurations {
    /**
     * Each enum holds a single value here, while the library offers several resolutions and
     * qualities.
     */
    public enum CaptureResolution {
        RES_480P
    }

    public enum CaptureQuality {
        LOW
    }
}
