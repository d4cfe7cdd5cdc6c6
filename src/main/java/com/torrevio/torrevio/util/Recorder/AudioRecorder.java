/*
 * Records the microphone to a WAV file. start() opens the file once with a placeholder header,
 * then runs a Writer thread that copies PCM from an AudioRecord to the end of the file. pause()
 * stops that thread and releases the AudioRecord but keeps the file open, so a later start()
 * appends to it. stop() rewrites the header with the real data size and closes the file. The
 * synchronized methods are called from the app, while mWriting and mFile are shared with the
 * writer thread.
 */
package com.torrevio.torrevio.util.Recorder;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import com.torrevio.torrevio.util.Logger;

import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Records the microphone into a 16-bit PCM WAV file. Recording can be paused and resumed into
 * the same file; stop() writes the final header sizes.
 */
public class AudioRecorder {

    private static final String TAG = Logger.makeLogTag(AudioRecorder.class);
    /**
     * The data chunk starts at byte 44, so the data size is the file length minus 44.
     */
    static final int WAV_HEADER_SIZE = 44;

    public enum Status {
        STATUS_UNKNOWN,
        STATUS_READY_TO_RECORD,
        STATUS_RECORDING,
        STATUS_RECORD_PAUSED,
        STATUS_RECORD_STOPPED
    }

    public static class AudioRecorderConfig {
        public static final AudioRecorderConfig DEFAULT = new AudioRecorderConfig(44100, 1);

        public final int sampleRate;
        public final int channels;

        public AudioRecorderConfig(int sampleRate, int channels) {
            this.sampleRate = sampleRate;
            this.channels = channels;
        }
    }

    private final String mFilePath;
    private final AudioRecorderConfig mConfig;
    private final boolean mLoggable;
    /**
     * volatile so that getStatus on another thread sees the latest state.
     */
    private volatile Status mStatus;
    private RandomAccessFile mFile;
    private AudioRecord mAudioRecord;
    private Thread mWriter;
    /**
     * Cleared by stopWriter or by a failed write, and read by the writer loop on every pass.
     */
    private volatile boolean mWriting;

    AudioRecorder(String filePath, AudioRecorderConfig config, boolean loggable) {
        mFilePath = filePath;
        mConfig = config;
        mLoggable = loggable;
        // With no path the recorder stays UNKNOWN, and start() never records.
        mStatus = filePath == null ? Status.STATUS_UNKNOWN : Status.STATUS_READY_TO_RECORD;
    }

    public Status getStatus() {
        return mStatus;
    }

    /** Starts recording, or resumes a paused recording into the same file. */
    public synchronized void start() {
        // Only a ready or paused recorder can start. A failed start moves to UNKNOWN and a stop
        // moves to STOPPED, and both block any later start.
        if (mStatus != Status.STATUS_READY_TO_RECORD && mStatus != Status.STATUS_RECORD_PAUSED) {
            return;
        }
        try {
            // The file is set up only on the first start: an existing file is truncated and a
            // header with size 0 is written. A resume keeps appending after the existing data.
            if (mFile == null) {
                mFile = new RandomAccessFile(mFilePath, "rw");
                mFile.setLength(0);
                writeHeader(mFile, mConfig, 0);
            }
            int channelConfig = mConfig.channels == 1 ? AudioFormat.CHANNEL_IN_MONO : AudioFormat.CHANNEL_IN_STEREO;
            // The buffer is the device minimum or 4096 bytes, whichever is larger.
            int bufferSize = Math.max(AudioRecord.getMinBufferSize(mConfig.sampleRate, channelConfig,
                    AudioFormat.ENCODING_PCM_16BIT), 4096);
            mAudioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, mConfig.sampleRate, channelConfig,
                    AudioFormat.ENCODING_PCM_16BIT, bufferSize);
            mAudioRecord.startRecording();
            // The flag is set before the thread starts, so the loop's first check passes.
            mWriting = true;
            mWriter = new Thread(new Writer(mAudioRecord, bufferSize), "AudioRecorder");
            mWriter.start();
            mStatus = Status.STATUS_RECORDING;
        } catch (IOException | RuntimeException e) {
            log("start failed: " + e);
            mStatus = Status.STATUS_UNKNOWN;
        }
    }

    public synchronized void pause() {
        if (mStatus == Status.STATUS_RECORDING) {
            // The file stays open so that the next start() can continue it.
            stopWriter();
            mStatus = Status.STATUS_RECORD_PAUSED;
        }
    }

    /** Ends the recording and completes the WAV file. */
    public synchronized void stop() {
        if (mStatus == Status.STATUS_RECORDING) {
            stopWriter();
        }
        if (mFile != null) {
            try {
                // For 1 s of mono audio at 44100 Hz the file is 88244 bytes, so the header gets
                // 88200.
                writeHeader(mFile, mConfig, mFile.length() - WAV_HEADER_SIZE);
                mFile.close();
            } catch (IOException e) {
                log("stop failed: " + e);
            }
            mFile = null;
        }
        mStatus = Status.STATUS_RECORD_STOPPED;
    }

    private void stopWriter() {
        mWriting = false;
        try {
            // join waits for the writer to finish its current read and write, so the AudioRecord
            // is stopped and released only once nothing is using it.
            mWriter.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        mAudioRecord.stop();
        mAudioRecord.release();
        mAudioRecord = null;
    }

    private class Writer implements Runnable {
        private final AudioRecord mRecord;
        private final byte[] mBuffer;

        Writer(AudioRecord record, int bufferSize) {
            mRecord = record;
            mBuffer = new byte[bufferSize];
        }

        @Override
        public void run() {
            while (mWriting) {
                int read = mRecord.read(mBuffer, 0, mBuffer.length);
                if (read > 0) {
                    try {
                        // Seeking to the end before each write keeps the data appended after the
                        // header.
                        mFile.seek(mFile.length());
                        mFile.write(mBuffer, 0, read);
                    } catch (IOException e) {
                        log("write failed: " + e);
                        mWriting = false;
                    }
                }
            }
        }
    }

    /** Writes the 44-byte RIFF/WAVE header for 16-bit PCM at the start of the file. */
    static void writeHeader(RandomAccessFile file, AudioRecorderConfig config, long dataSize) throws IOException {
        // For the default 44100 Hz mono this is 44100 × 1 × 2 = 88200 bytes per second.
        int byteRate = config.sampleRate * config.channels * 2;
        byte[] h = new byte[WAV_HEADER_SIZE];
        ascii(h, 0, "RIFF");
        // The RIFF size counts everything after its own 8 bytes: 36 more header bytes plus the
        // data.
        int32(h, 4, dataSize + 36);
        ascii(h, 8, "WAVE");
        ascii(h, 12, "fmt ");
        // fmt chunk length 16 and format code 1, which is plain PCM.
        int32(h, 16, 16);
        int16(h, 20, 1);
        int16(h, 22, config.channels);
        int32(h, 24, config.sampleRate);
        int32(h, 28, byteRate);
        // Block align is the bytes per sample frame, 2 per channel at 16 bits.
        int16(h, 32, config.channels * 2);
        int16(h, 34, 16);
        ascii(h, 36, "data");
        int32(h, 40, dataSize);
        file.seek(0);
        file.write(h);
    }

    private static void ascii(byte[] b, int at, String s) {
        for (int i = 0; i < 4; i++) b[at + i] = (byte) s.charAt(i);
    }

    private static void int32(byte[] b, int at, long v) {
        // Little-endian, lowest byte first: 88200 is written as 0x88 0x58 0x01 0x00.
        for (int i = 0; i < 4; i++) b[at + i] = (byte) (v >> (8 * i));
    }

    private static void int16(byte[] b, int at, int v) {
        b[at] = (byte) v;
        b[at + 1] = (byte) (v >> 8);
    }

    private void log(String msg) {
        // Messages are dropped unless the builder called loggable().
        if (mLoggable) Logger.debug(TAG, msg);
    }
}
