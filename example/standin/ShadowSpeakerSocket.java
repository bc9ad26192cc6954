package standin;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowBluetoothSocket;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The host's wiring, not the app's: a Bluetooth socket whose far end is the SbxSpeaker attached
 * (SbxSpeakerLink) to the device's address. Connecting starts the speaker on the socket's streams;
 * a device with no speaker refuses the connection. Closing ends the streams on both sides, as a
 * real socket does.
 */
@Implements(BluetoothSocket.class)
public class ShadowSpeakerSocket extends ShadowBluetoothSocket {
    @RealObject
    private BluetoothSocket realSocket;
    private Forwarder toApp;
    private OutputStream toSpeaker;

    @Implementation
    @Override
    protected void connect() throws IOException {
        BluetoothDevice device = realSocket.getRemoteDevice();
        // Looked up before super.connect, so a device without a speaker fails with IOException and
        // the socket stays unconnected.
        final SbxSpeaker speaker = device == null ? null : SbxSpeakerLink.find(device.getAddress());
        if (speaker == null) {
            throw new IOException("no speaker at " + (device == null ? null : device.getAddress()));
        }
        speaker.showOnBluzPart();
        super.connect();
        // Kept in toApp before the serving thread starts, so close can stop the forwarder.
        final Forwarder forwarder = new Forwarder(getInputStreamFeeder());
        toApp = forwarder;
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    speaker.serve(getOutputStreamSink(), forwarder);
                } catch (IOException e) {
                    // the app closed the socket
                }
            }
        }, "SbxSpeaker " + speaker.address);
        // Daemon, so a speaker still serving does not keep the JVM from exiting.
        thread.setDaemon(true);
        thread.start();
    }

    /** What the app writes goes out at once, as on a real socket (a piped stream waits for a flush). */
    @Implementation
    @Override
    protected OutputStream getOutputStream() {
        // Wrapped once, and every call returns the same stream, so close below closes the sink the
        // app wrote to.
        if (toSpeaker == null) {
            final OutputStream sink = super.getOutputStream();
            toSpeaker = new OutputStream() {
                @Override
                public void write(int b) throws IOException {
                    // A single byte goes through the array write, so it is flushed as well.
                    write(new byte[]{(byte) b}, 0, 1);
                }

                @Override
                public void write(byte[] b, int off, int len) throws IOException {
                    sink.write(b, off, len);
                    sink.flush();
                }

                @Override
                public void close() throws IOException {
                    sink.close();
                }
            };
        }
        return toSpeaker;
    }

    @Implementation
    @Override
    protected void close() throws IOException {
        super.close();
        // toApp is set only by connect and cleared here. Closing an unconnected or already closed
        // socket therefore does no more than super.close.
        if (toApp != null) {
            getInputStream().close();
            toApp.close();
            getInputStreamFeeder().close();
            getOutputStream().close();
            toApp = null;
        }
    }

    /**
     * Hands the speaker's bytes to the app's side from one thread that lives as long as the link,
     * since a piped stream fails its reader once the thread that last wrote to it has ended.
     */
    private static class Forwarder extends OutputStream {
        private final ExecutorService writer = Executors.newSingleThreadExecutor();
        private final OutputStream target;

        Forwarder(OutputStream target) {
            this.target = target;
        }

        @Override
        public void write(int b) {
            write(new byte[]{(byte) b}, 0, 1);
        }

        @Override
        public void write(byte[] b, int off, int len) {
            // Copied now because the caller may reuse its buffer after write returns, while the
            // write runs later on the writer thread.
            final byte[] data = Arrays.copyOfRange(b, off, off + len);
            // One thread keeps the bytes in the order they were written.
            writer.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        target.write(data);
                        target.flush();
                    } catch (IOException e) {
                        // the app's side is closed
                    }
                }
            });
        }

        @Override
        public void close() {
            // Queued writes still run; a write after this throws RejectedExecutionException.
            writer.shutdown();
        }
    }
}
