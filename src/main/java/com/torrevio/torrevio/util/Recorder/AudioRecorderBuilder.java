/*
 * A fluent builder for AudioRecorder: set the output path, an optional config and an optional
 * logging flag, then call build().
 */
package com.torrevio.torrevio.util.Recorder;

import android.content.Context;

/**
 * Builds an AudioRecorder for one output file.
 */
public class AudioRecorderBuilder {

    private String mFileName;
    /**
     * Defaults to 44100 Hz mono.
     */
    private AudioRecorder.AudioRecorderConfig mConfig = AudioRecorder.AudioRecorderConfig.DEFAULT;
    private boolean mLoggable;

    private AudioRecorderBuilder() {
    }

    public static AudioRecorderBuilder with(Context context) {
        return new AudioRecorderBuilder();
    }

    /**
     * Without a path the built recorder starts as UNKNOWN and never records.
     */
    public AudioRecorderBuilder fileName(String path) {
        mFileName = path;
        return this;
    }

    public AudioRecorderBuilder config(AudioRecorder.AudioRecorderConfig config) {
        mConfig = config;
        return this;
    }

    public AudioRecorderBuilder loggable() {
        mLoggable = true;
        return this;
    }

    public AudioRecorder build() {
        return new AudioRecorder(mFileName, mConfig, mLoggable);
    }
}
