/*
 * Samples the microphone at 8000 Hz, 16-bit mono, on a background thread in blocks of 800 samples,
 * 0.1 s each, and posts each block's RMS level to the main thread for delivery. The thread loops
 * while running is true and it is not interrupted, and it stops and releases the recorder itself
 * when it leaves the loop.
 */
package detector;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import detectors.SensorDetector;
import util.TaskRunner;

/**
 * The microphone level ("blowDetector"): records on its own thread and hands the level of each
 * block of samples (root mean square, 0 to 1) to its delegates on the main thread. Without the
 * record permission it reads nothing.
 */
public final class BlowDetector extends SensorDetector {
    public static final int SAMPLE_RATE = 8000;
    public static final int BLOCK = 800;

    public Thread recorder;

    public BlowDetector(Context context) {
        super(context);
    }

    @Override
    protected void startReading() {
        final AudioRecord record;
        try {
            // The buffer holds at least one block in bytes (800 samples × 2 bytes = 1600), or the
            // device minimum if that is larger.
            record = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                    AudioFormat.ENCODING_PCM_16BIT, Math.max(BLOCK * 2, AudioRecord.getMinBufferSize(SAMPLE_RATE,
                    AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT)));
            record.startRecording();
        } catch (RuntimeException e) {
            // Clearing running means a later stop() skips stopReading, so no thread that was never
            // created is touched.
            running = false;
            return;
        }
        recorder = new Thread(new Runnable() {
            @Override
            public void run() {
                short[] samples = new short[BLOCK];
                while (running && !Thread.currentThread().isInterrupted()) {
                    int count = record.read(samples, 0, BLOCK);
                    // A read error or an empty read ends the loop and releases the recorder.
                    if (count <= 0) {
                        break;
                    }
                    double sum = 0;
                    for (int index = 0; index < count; index++) {
                        sum += (double) samples[index] * samples[index];
                    }
                    // Example: every sample at 16384 gives a level of about 0.5; silence gives 0.
                    final float level = (float) (Math.sqrt(sum / count) / Short.MAX_VALUE);
                    TaskRunner.post(new Runnable() {
                        @Override
                        public void run() {
                            deliver(level);
                        }
                    });
                }
                record.stop();
                record.release();
            }
        });
        recorder.start();
    }

    @Override
    protected void stopReading() {
        // stop() has already cleared running, so the loop ends after at most the current 0.1 s
        // read.
        recorder.interrupt();
    }
}
