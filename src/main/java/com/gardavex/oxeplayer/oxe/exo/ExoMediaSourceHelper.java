/*
 * Process-wide singleton that names cached videos by the MD5 of their URL inside a subdirectory of
 * the app cache. setDataSource gives MediaPlayer the cached file when it exists; otherwise it
 * gives a CachingDataSource, whose background thread downloads into a temporary part file while
 * MediaPlayer reads from that same file through readAt. The reader and the downloader share the
 * length, the saved count and the done, closed and error flags under the source's monitor, and
 * notifyAll wakes waiting reads. A download that ends unclosed and complete is renamed to the
 * cache file, so the next setDataSource finds it.
 */
package com.gardavex.oxeplayer.oxe.exo;

import android.content.Context;
import android.media.MediaDataSource;
import android.media.MediaPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.RandomAccessFile;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Owns the video cache directory: a http(s) video played through it is saved there while it plays
 * and played from there next time.
 */
public class ExoMediaSourceHelper {
    private static ExoMediaSourceHelper sInstance;
    private final File mCacheDir;

    private ExoMediaSourceHelper(Context context) {
        // The application context keeps the singleton from holding an Activity; the first caller's
        // context fixes the directory for the whole process.
        mCacheDir = new File(context.getApplicationContext().getCacheDir(), "oxe-video-cache");
    }

    public static synchronized ExoMediaSourceHelper getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new ExoMediaSourceHelper(context);
        }
        return sInstance;
    }

    /**
     * Gives the player the saved copy of url when there is one, otherwise the stream, which is
     * saved into the cache as it downloads.
     */
    public void setDataSource(MediaPlayer player, String url) throws IOException {
        // The same URL always maps to the same file, and a download is renamed into that file only
        // once it has run to its end.
        File file = getCacheFile(url);
        if (file.exists()) {
            player.setDataSource(file.getPath());
        } else {
            // The directory may have been removed, for example by clearing the app cache, and
            // createTempFile in the source needs it to exist.
            mCacheDir.mkdirs();
            player.setDataSource(new CachingDataSource(url, file));
        }
    }

    /** Where the whole video of url is kept once saved. */
    public File getCacheFile(String url) {
        try {
            byte[] md5 = MessageDigest.getInstance("MD5").digest(url.getBytes(StandardCharsets.UTF_8));
            // The 16-byte digest is read as a positive BigInteger and printed as 32 hex digits
            // with leading zeros kept; for example, a digest that starts with the byte 0x0a gives
            // a name that starts with "0a".
            return new File(mCacheDir, String.format("%032x", new BigInteger(1, md5)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Deletes each file directly inside the cache directory; listFiles gives null when the
     * directory does not exist, which leaves nothing to do.
     */
    public void clearCache() {
        File[] files = mCacheDir.listFiles();
        if (files != null) {
            for (File file : files) {
                file.delete();
            }
        }
    }

    /**
     * Downloads the url into a part file and serves the player's reads from it, waiting for bytes
     * not downloaded yet; a complete download becomes the cache file. Closing stops it.
     */
    private static class CachingDataSource extends MediaDataSource implements Runnable {
        private final String mUrl;
        private final File mTarget;
        private final File mPart;
        private final FileOutputStream mOut;
        private final RandomAccessFile mIn;
        /**
         * -2 means the length is not known yet; after connecting, this holds the Content-Length,
         * or -1 when the server sends none.
         */
        private long mLength = -2;
        /**
         * Bytes written to the part file so far; readAt serves only positions below this count.
         */
        private long mSaved;
        /**
         * mDone is set when the download thread ends for any reason, and mClosed is set when the
         * player closes the source.
         */
        private boolean mDone, mClosed;
        /**
         * The download's failure, thrown to a reader that asks past the saved bytes, or for the
         * size before the size was known.
         */
        private IOException mError;

        CachingDataSource(String url, File target) throws IOException {
            mUrl = url;
            mTarget = target;
            // The part file gets a unique name next to the target, so two downloads of one URL
            // never write to the same file.
            mPart = File.createTempFile(target.getName(), ".part", target.getParentFile());
            mOut = new FileOutputStream(mPart);
            // A separate read handle on the same file lets readAt seek without disturbing the
            // writer's position.
            mIn = new RandomAccessFile(mPart, "r");
            // The download starts as soon as the source is built, before the player asks for any
            // bytes.
            new Thread(this, "video-cache").start();
        }

        @Override
        public void run() {
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(mUrl).openConnection();
                try (InputStream in = connection.getInputStream()) {
                    // Publishes the length under the monitor and wakes getSize, which waits while
                    // the length is -2.
                    synchronized (this) {
                        mLength = connection.getContentLengthLong();
                        notifyAll();
                    }
                    byte[] buffer = new byte[64 * 1024];
                    int n;
                    // Checks the closed flag before each read, so a closed source stops after at
                    // most the chunk already in progress.
                    while (!isClosed() && (n = in.read(buffer)) != -1) {
                        mOut.write(buffer, 0, n);
                        // The count is raised after the write, so a reader never sees a count
                        // ahead of the bytes in the file.
                        synchronized (this) {
                            mSaved += n;
                            notifyAll();
                        }
                    }
                } finally {
                    connection.disconnect();
                    mOut.close();
                }
                // Renamed only when the source is not closed and the download is complete: with a
                // known length the saved count must equal it, and with length -1 reaching the end
                // of the stream counts as complete. For example, length 1000 with 600 saved stays
                // a part file and is deleted.
                if (!isClosed() && (mLength < 0 || mSaved == mLength)) {
                    mPart.renameTo(mTarget);
                }
            } catch (IOException e) {
                synchronized (this) {
                    mError = e;
                }
            } finally {
                // This also runs after a rename; then the part path no longer exists and the
                // delete does nothing, otherwise it removes the partial download.
                mPart.delete();
                synchronized (this) {
                    mDone = true;
                    // Wakes readers that are waiting for bytes that will now never come.
                    notifyAll();
                }
            }
        }

        private synchronized boolean isClosed() {
            return mClosed;
        }

        @Override
        public synchronized int readAt(long position, byte[] buffer, int offset, int size) throws IOException {
            // Waits while the position is not downloaded yet, the download is still running and
            // the source is open; for example, position 70000 with 65536 bytes saved waits for the
            // next chunk.
            while (position >= mSaved && !mDone && !mClosed) {
                waitForData();
            }
            // Reaching here past the saved bytes means the download ended or the source closed:
            // this is end of stream, unless the download failed.
            if (position >= mSaved) {
                if (mError != null) {
                    throw mError;
                }
                return -1;
            }
            mIn.seek(position);
            // Reads at most size bytes and never past mSaved; for example, size 8192 at position
            // 65000 with 65536 saved reads at most 536 bytes.
            return mIn.read(buffer, offset, (int) Math.min(size, mSaved - position));
        }

        @Override
        public synchronized long getSize() throws IOException {
            // Waits until the connection reports a length, the download ends or the source closes.
            while (mLength == -2 && !mDone && !mClosed) {
                waitForData();
            }
            if (mError != null && mLength == -2) {
                throw mError;
            }
            // An unknown length, whether from the server or because the source closed first, is
            // reported as -1.
            return mLength < 0 ? -1 : mLength;
        }

        /**
         * Called only while holding the monitor; an interrupt becomes an InterruptedIOException,
         * which the IOException-throwing callers pass on.
         */
        private void waitForData() throws InterruptedIOException {
            try {
                wait();
            } catch (InterruptedException e) {
                throw new InterruptedIOException();
            }
        }

        @Override
        public synchronized void close() throws IOException {
            // Wakes waiting reads so they return; the writer stream is closed by the download
            // thread, which sees mClosed before its next chunk.
            mClosed = true;
            mIn.close();
            notifyAll();
        }
    }
}
