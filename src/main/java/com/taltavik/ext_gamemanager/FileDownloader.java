package com.taltavik.ext_gamemanager;

import com.badlogic.gdx.files.FileHandle;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Downloads a file of known size in parts of up to 1 MB (DownloadPart, HTTP byte ranges), at most
 * priority parts at a time, and joins them into the file. A part that fails is tried again from
 * where it stopped, up to 3 times. Part files stay next to the file until the join, so a later call
 * resumes them.
 */
public class FileDownloader {
    public static final long PART_SIZE = 1024 * 1024;
    public static final int MAX_TRIES = 3;

    /** Stops every download. */
    public static volatile boolean stopped;

    /** How many parts download at once: 1 in the background, 3 in the foreground. */
    public volatile int priority;
    public volatile boolean active = true;
    public String name;

    public FileDownloader(int priority) {
        this.priority = priority;
    }

    /** An inactive downloader gives up at its next check. */
    public void setActive(boolean active) {
        this.active = active;
    }

    public void setInBackground(String name, boolean inBackground) {
        this.name = name;
        priority = inBackground ? 1 : 3;
    }

    /**
     * Blocks until the file is complete (true) or the download failed, was stopped or was
     * deactivated (false).
     */
    public boolean downloadFile(String name, String url, FileHandle file, long size, boolean inBackground) {
        setInBackground(name, inBackground);
        int partCount = (int) Math.max(1, (size + PART_SIZE - 1) / PART_SIZE);
        DownloadPart[] parts = new DownloadPart[partCount];
        long[] starts = new long[partCount];
        long[] ends = new long[partCount];
        int[] tries = new int[partCount];
        for (int i = 0; i < partCount; i++) {
            starts[i] = i * PART_SIZE;
            ends[i] = Math.min(size, starts[i] + PART_SIZE);
            parts[i] = new DownloadPart(url, file.sibling(file.name() + ".part" + i), starts[i], ends[i]);
        }

        while (true) {
            if (stopped || !active)
                return false;
            int running = 0;
            boolean allDone = true;
            for (DownloadPart part : parts) {
                if (part.status == 1)
                    running++;
                if (part.status != 2)
                    allDone = false;
            }
            if (allDone)
                break;
            for (int i = 0; i < partCount && running < priority; i++) {
                if (parts[i].status == 0 || parts[i].status == 3) {
                    if (tries[i] == MAX_TRIES)
                        return false;
                    tries[i]++;
                    // A part tried again starts at its original range and skips what its file holds.
                    parts[i].rangeStart = starts[i];
                    parts[i].download();
                    running++;
                }
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return false;
            }
        }

        // A range request includes its end byte, so each part file holds one byte of the next
        // part at its end: only ends - starts bytes of it are joined.
        byte[] buffer = new byte[8192];
        try (OutputStream out = file.write(false)) {
            for (int i = 0; i < partCount; i++) {
                long remaining = ends[i] - starts[i];
                try (InputStream in = parts[i].file.read()) {
                    int n;
                    while (remaining > 0 && (n = in.read(buffer, 0, (int) Math.min(buffer.length, remaining))) > 0) {
                        out.write(buffer, 0, n);
                        remaining -= n;
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
        for (DownloadPart part : parts)
            part.file.delete();
        return true;
    }
}
