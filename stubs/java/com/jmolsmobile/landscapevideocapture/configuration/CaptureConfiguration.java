// Stand-in for the video capture library's CaptureConfiguration
// (com.jmolsmobile.landscapevideocapture.configuration): the capture limits, passed as an extra.
package com.jmolsmobile.landscapevideocapture.configuration;

import android.os.Parcel;
import android.os.Parcelable;

import com.jmolsmobile.landscapevideocapture.configuration.PredefinedCaptureConfigurations.CaptureQuality;
import com.jmolsmobile.landscapevideocapture.configuration.PredefinedCaptureConfigurations.CaptureResolution;

public class CaptureConfiguration implements Parcelable {
    private final CaptureResolution resolution;
    private final CaptureQuality quality;
    private final int maxDurationSecs;
    private final int maxFileSizeMb;
    private final boolean showTimer;

    public CaptureConfiguration(CaptureResolution resolution, CaptureQuality quality, int maxDurationSecs,
            int maxFileSizeMb, boolean showTimer) {
        this.resolution = resolution;
        this.quality = quality;
        this.maxDurationSecs = maxDurationSecs;
        this.maxFileSizeMb = maxFileSizeMb;
        this.showTimer = showTimer;
    }

    public int getMaxCaptureDuration() {
        return maxDurationSecs;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(resolution.ordinal());
        dest.writeInt(quality.ordinal());
        dest.writeInt(maxDurationSecs);
        dest.writeInt(maxFileSizeMb);
        dest.writeInt(showTimer ? 1 : 0);
    }

    public static final Creator<CaptureConfiguration> CREATOR = new Creator<CaptureConfiguration>() {
        @Override
        public CaptureConfiguration createFromParcel(Parcel in) {
            return new CaptureConfiguration(CaptureResolution.values()[in.readInt()],
                    CaptureQuality.values()[in.readInt()], in.readInt(), in.readInt(), in.readInt() == 1);
        }

        @Override
        public CaptureConfiguration[] newArray(int size) {
            return new CaptureConfiguration[size];
        }
    };
}
