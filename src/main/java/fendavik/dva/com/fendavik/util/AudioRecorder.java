/*
 * Captures microphone audio on a background thread and writes it to a WAV file. startRecording
 * writes a header with zero sizes and starts the thread; record streams buffers to the file until
 * it is stopped or full; stop joins the thread and rewrites the header with the real byte count.
 * The recording flag and dataSize are shared by the caller's thread and the recording thread.
 * Second updates are called on the recording thread, while onTimeOut is posted to the main thread.
 */
package fendavik.dva.com.fendavik.util;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Records the microphone as mono 16-bit PCM into a WAV file. The RIFF header is written with the
 * final sizes on stop. Elapsed seconds are reported as each whole second of audio is written, and
 * recording ends by itself at MAX_DURATION_IN_SECONDS.
 */
public class AudioRecorder {

    public interface AudioRecorderListener {
        void onTimeOut();
        void onRecordDurationUpdated(long seconds);
    }

    /** The limit that VoiceRecorderFragment shows. */
    public static final int MAX_DURATION_IN_SECONDS = 180;
    /** The one rate every device records at. */
    private static final int SAMPLE_RATE = 44100;
    /**
     * Two bytes per mono 16-bit sample, so 88200 bytes hold one second.
     */
    private static final int BYTES_PER_SECOND = SAMPLE_RATE * 2;
    private static final int HEADER_SIZE = 44;

    private final AudioRecorderListener listener;
    private final String filename;
    private AudioRecord audioRecord;
    private RandomAccessFile file;
    private Thread thread;
    private volatile boolean recording;
    private long dataSize;

    public AudioRecorder(AudioRecorderListener listener, String filename) {
        this.listener = listener;
        this.filename = filename;
    }

    public void startRecording() throws IOException {
        // At least 4096 bytes; a negative error code from getMinBufferSize also leaves 4096.
        int bufferSize = Math.max(4096, AudioRecord.getMinBufferSize(SAMPLE_RATE,
                AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT));
        audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE,
                AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize);
        if (audioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
            audioRecord.release();
            audioRecord = null;
            throw new IOException("Could not open the microphone");
        }
        file = new RandomAccessFile(filename, "rw");
        // Cuts off any earlier take of the same name before the new header goes in.
        file.setLength(0);
        dataSize = 0;
        writeHeader();
        // Set before the thread starts, so its loop does not exit at once.
        recording = true;
        audioRecord.startRecording();
        final byte[] buffer = new byte[bufferSize];
        thread = new Thread(new Runnable() {
            @Override
            public void run() {
                record(buffer);
            }
        });
        thread.start();
    }

    private void record(byte[] buffer) {
        // 180 s × 88200 B/s = 15,876,000 bytes of audio.
        long maxSize = (long) MAX_DURATION_IN_SECONDS * BYTES_PER_SECOND;
        long reportedSeconds = 0;
        try {
            while (recording && dataSize < maxSize) {
                // Each read is cut to what is left below the limit, so the data ends exactly at
                // maxSize.
                int read = audioRecord.read(buffer, 0, (int) Math.min(buffer.length, maxSize - dataSize));
                // A negative result is an AudioRecord error code and ends the take.
                if (read < 0) {
                    break;
                }
                file.write(buffer, 0, read);
                dataSize += read;
                // Whole seconds only: after 100,000 bytes this is 1, and no further update comes
                // until 176,400 bytes.
                long seconds = dataSize / BYTES_PER_SECOND;
                if (seconds != reportedSeconds) {
                    reportedSeconds = seconds;
                    listener.onRecordDurationUpdated(seconds);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        // The time limit ends the take on the main thread, as a tap on stop would.
        if (recording && dataSize >= maxSize) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    listener.onTimeOut();
                }
            });
        }
    }

    /**
     * Ends the take and completes the file. Calling it again does nothing.
     */
    public void stop() {
        if (audioRecord == null) {
            return;
        }
        recording = false;
        try {
            // Waiting for the loop to leave keeps its writes from overlapping the header rewrite
            // and the close.
            thread.join();
            audioRecord.stop();
            writeHeader();
            file.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        audioRecord.release();
        audioRecord = null;
    }

    private void writeHeader() throws IOException {
        ByteBuffer header = ByteBuffer.allocate(HEADER_SIZE).order(ByteOrder.LITTLE_ENDIAN);
        // The RIFF chunk size counts everything after its first 8 bytes: 36 + dataSize, e.g. 88236
        // for one second.
        header.put("RIFF".getBytes("US-ASCII")).putInt((int) (HEADER_SIZE - 8 + dataSize));
        header.put("WAVEfmt ".getBytes("US-ASCII")).putInt(16);
        // Format 1 (PCM), 1 channel, the sample rate, then bytes per second; next come block align
        // 2 and 16 bits per sample.
        header.putShort((short) 1).putShort((short) 1).putInt(SAMPLE_RATE).putInt(BYTES_PER_SECOND);
        header.putShort((short) 2).putShort((short) 16);
        header.put("data".getBytes("US-ASCII")).putInt((int) dataSize);
        file.seek(0);
        file.write(header.array());
        // Leaves the file pointer after the data so later writes append, at byte 44 right after
        // start.
        file.seek(HEADER_SIZE + dataSize);
    }
}
