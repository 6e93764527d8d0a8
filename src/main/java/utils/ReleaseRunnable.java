package utils;

import app.unit.ElementFactory;

/**
 * The main-thread part of releasing a folder: drops the unit factory with its pooled units.
 */
public final class ReleaseRunnable implements Runnable {
    @Override
    public void run() {
        ElementFactory.instance = null;
    }
}
